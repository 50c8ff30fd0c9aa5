/*
 * Base for Robolectric tests that boot the app and drive its activities against a local
 * ContentServer on port 18088. The server runs once per class, and the local broadcast singleton
 * is reset before every test. The helpers chain boot, launch, follow and open, each ending with
 * settle so the app's background threads can finish and their results reach the main looper.
 * Robolectric only records started activities, so tests read them with next and open them
 * themselves.
 */
package com.selnevo.app88;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import androidx.test.platform.app.InstrumentationRegistry;

import com.selnevo.app88.activity.BoardActivity;
import com.selnevo.app88.service.DownloadService;

import contentserver.ContentServer;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the app under Robolectric (its host here) against the content server stand-in on R.string.base_url_sting's port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server for the whole class, so its requests list builds up across tests and a test
		// clears it before counting.
		server = new ContentServer(18088);
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The support library's broadcast manager is a static singleton: each test's app starts with its own, as a fresh process does. */
	@Before
	public void freshBroadcasts() throws Exception {
		// Depends on the support library's private field name mInstance, which getInstance fills
		// again on its next call.
		Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** The app's start: the service the app starts (Robolectric only records it), the launcher activity, the splash, the board. */
	protected static BoardActivity boot() throws Exception {
		return follow(launch());
	}

	protected static Activity launch() throws Exception {
		Robolectric.buildService(DownloadService.class).create();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Finds the launcher activity from the manifest instead of naming a class.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return open(launch);
	}

	/** Waits out the splash and opens what it starts. */
	protected static <T extends Activity> T follow(Activity welcome) throws Exception {
		// Polls up to 40 times 200 ms, that is 8 s, for the splash to start something; if nothing
		// was started, open fails on the null intent.
		for (int i = 0; i < 40 && shadowOf(welcome).peekNextStartedActivity() == null; i++) {
			settle(200);
		}
		return open(next(welcome));
	}

	/** Builds the activity an intent names, as the system would, and lets its loading finish. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		// Works only for explicit intents, since the class comes from the component name.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, postCreate, resume and visible in order.
		T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
		settle(1500);
		return activity;
	}

	/** Closes an activity for good, as the system does. */
	protected static void destroy(Activity activity) throws InterruptedException {
		// Runs onDestroy through instrumentation, so the activity's receivers and fragments tear
		// down as they would for real.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
		settle(300);
	}

	protected static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void click(View view) throws InterruptedException {
		view.performClick();
		settle(500);
	}

	/** Lets the app's own threads (tasks, pools, Picasso) finish and delivers their results. */
	protected static void settle(long ms) throws InterruptedException {
		// Each 100 ms step sleeps in real time so other threads can run, then runs the main-looper
		// work due in that step; settle(1500) does 15 rounds, and any ms below 100 still does one.
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
