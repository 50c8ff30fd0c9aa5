/*
 * Robolectric tests of DownloadService and DownloadReciver against the stub server. They cover
 * video downloads from an m3u8 playlist, picture saves, the update package, the download manager
 * screen, and stop/start-all bookkeeping in DBManager. Work starts through the DownloadReciver
 * broadcast helpers or rows written directly. Results are awaited by polling the database, files,
 * received broadcasts or started activities, and names that would leave the download folders must
 * be refused.
 */
package com.selnevo.app88;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.selnevo.app88.Constant.*;
import static com.selnevo.app88.reciver.DownloadReciver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.*;
import com.selnevo.app88.activity.*;
import com.selnevo.app88.db.DBManager;
import com.selnevo.app88.entity.DownloadingVideo;
import com.selnevo.app88.reciver.DownloadReciver;
import com.selnevo.app88.service.DownloadService;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class DownloadTest extends AppTest {

	/**
	 * rec adds the action, then picName, for each broadcast, so one broadcast adds two entries.
	 */
	List<String> got = new ArrayList<>();
	BroadcastReceiver rec = new BroadcastReceiver() {
		public void onReceive(Context c, Intent i) {
			got.add(i.getAction());
			got.add(i.getStringExtra("picName"));
		}
	};

	private static MoFangApplication a() { return MoFangApplication.application; }
	private static DBManager db() { return a().manager; }
	private static String f(String n) { return server.base() + "files/" + n; }
	private static byte[] b(Object f) throws Exception { return Files.readAllBytes(Paths.get("" + f)); }
	private static byte[] s(String n) throws Exception { return b("stubs/server/files/" + n); }
	private static void ok() { ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick(); }
	private static void svc() { Robolectric.buildService(DownloadService.class).create(); }
	/**
	 * Queues the stub's v<id>.m3u8 under name n; the upper-cased name is the title the manager
	 * rows show, such as V1.
	 */
	private static void v(String id, String n) { sendDownLoadVideoBoard(a(), id, "", n, f("v" + id + ".m3u8"), n.toUpperCase(), true, 0); }
	/**
	 * Writes a downloading row directly: c is the total, d the count done, now the downloading
	 * flag, and nc the third number rows() prints.
	 */
	private static void row(String id, String n, int c, int d, int now, int nc) { db().addDownLoadVideo(id, n, c, d, f("v" + id + ".m3u8"), n.toUpperCase(), now, "", nc); }

	/**
	 * One "id:xyz " entry per row, with downNow, downCount and downNowCount run together: 4001:022
	 * means 0, 2, 2. It reads right only while each value is one digit.
	 */
	private static String rows() {
		String r = "";
		for (DownloadingVideo x : db().queryDownloadingVideos()) r += x.getDownloadId() + ":" + x.getDownNow() + x.getDownCount() + x.getDownNowCount() + " ";
		return r;
	}

	private static void until(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 50 && !c.getAsBoolean(); i++) settle(200);
		assertTrue(c.getAsBoolean());
	}

	/**
	 * Drains started activities each round and returns the first whose action or component
	 * contains s. The others are consumed, so a later call won't see them.
	 */
	private static Intent to(String s) throws Exception {
		for (int i = 0; i < 50; i++, settle(200)) {
			Intent n;
			while ((n = shadowOf(a()).getNextStartedActivity()) != null)
				if ((n.getAction() + n.getComponent()).contains(s)) return n;
		}
		throw new AssertionError(s);
	}

	/**
	 * Collects visible text only, depth first, with a space after each TextView; hidden subtrees
	 * add nothing.
	 */
	private static String txt(View v) {
		String s = "";
		if (v.getVisibility() != View.VISIBLE) return s;
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += txt(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test // started by the app; listens
	public void service() throws Exception {
		assertEquals(DownloadService.class.getName(), shadowOf(a()).getNextStartedService().getComponent().getClassName());
		svc();
		assertTrue(shadowOf(a()).getReceiversForIntent(new Intent("down_load_service")).get(0) instanceof DownloadReciver);
	}

	@Test // fetch, local list, segments; again: error; "../x" out
	public void video() throws Exception {
		boot();
		IntentFilter fl = new IntentFilter("down_load_error");
		fl.addAction("down_load_video_success");
		LocalBroadcastManager.getInstance(a()).registerReceiver(rec, fl);
		v("4001", "v1");
		until(() -> got.contains("down_load_video_success"));
		File d = new File(DOWNLOAD_MEDIA_PATH, "v1");
		// v.m3u8 is the playlist as served, still naming server segments. v2.m3u8 is rewritten to
		// the local files 1 to 3, each identical to its stub segment.
		assertTrue(new String(b(d + "/v.m3u8")).contains(f("seg3.ts")));
		String v2 = new String(b(d + "/v2.m3u8"));
		for (int i = 1; i < 4; i++) {
			assertTrue(v2.contains(d + "/" + i));
			assertArrayEquals(s("seg" + i + ".ts"), b(d + "/" + i));
		}
		assertEquals("", rows());
		assertEquals("v1", db().queryLocalVideos().get(0).getVideoNamme());
		// The same id again, and a name leading out of the folder. At least one error must arrive,
		// and ../x must never appear.
		v("4001", "v1");
		v("4009", "../x");
		until(() -> got.contains("down_load_error"));
		settle(1500);
		assertFalse(new File(DOWNLOAD_MEDIA_PATH, "../x").exists());
	}

	@Test // a part (by a relative URL) that fails: the video pauses; start all fetches it again
	public void partFails() throws Exception {
		int[] n = { 0 };
		HttpServer h = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The playlist names one relative segment, s.ts. The first segment request gets 404 and
		// later ones 200, so the row pauses as 4001:000 and start all then completes it.
		h.createContext("/", x -> {
			boolean list = x.getRequestURI().getPath().endsWith(".m3u8");
			byte[] b = (list ? "#EXTM3U\n#EXTINF:10.0,\ns.ts\n" : "ts").getBytes();
			x.sendResponseHeaders(list || n[0]++ > 0 ? 200 : 404, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		h.start();
		boot();
		sendDownLoadVideoBoard(a(), "4001", "", "e1", "http://localhost:" + h.getAddress().getPort() + "/v.m3u8", "E1", true, 0);
		until(() -> rows().equals("4001:000 "));
		sendStartAllDownBoard(a());
		until(() -> db().queryLocalVideos().size() == 1);
		h.stop(0);
	}

	@Test // tabs, rows titled by parent, play, delete mode, stop/start/clear all
	public void manager() throws Exception {
		BoardActivity bo = boot();
		v("4002", "v2");
		until(() -> db().queryLocalVideos().size() == 1);
		// v1 is downloading with 1 of 3 parts done; v3 is paused with 0 of 2.
		row("4001", "v1", 3, 1, 1, 0);
		row("4003", "v3", 2, 0, 0, 0);
		click(bo.findViewById(R.id.title_btn_right));
		click(shadowOf(a()).getLatestPopupWindow().getContentView().findViewById(R.id.board_menu_download));
		DownloadControlActivity d = open(to("DownloadControl"));
		TextView dev = d.findViewById(R.id.device_content);
		ListView done = d.findViewById(R.id.downloaded_list), doing = d.findViewById(R.id.downloading_list);
		assertTrue(dev.isShown() && done.isShown() && !doing.isShown());
		assertTrue(txt(dev).matches("总空间\\d+MB，可用\\d+MB "));
		done.performItemClick(done.getChildAt(0), 0, 0);
		Intent v = to("VIEW");
		assertEquals("file://" + DOWNLOAD_MEDIA_PATH + "/v2/v2.m3u8", v.getDataString());
		assertEquals("video/*", v.getType());
		View del = d.findViewById(R.id.title_btn_right), stop = d.findViewById(R.id.stop_all), go = d.findViewById(R.id.start_all);
		// The title button toggles delete mode, which adds a delete button to each row.
		click(del);
		assertEquals("V2 删除 ", txt(done));
		click(done.getChildAt(0).findViewById(R.id.download_del));
		assertEquals("", txt(done));
		assertFalse(new File(DOWNLOAD_MEDIA_PATH, "v2").exists());
		click(d.findViewById(R.id.down_title_right));
		assertTrue(doing.isShown() && !dev.isShown());
		assertEquals("V1 1/3 下载中 V3 0/2 已暂停 ", txt(doing));
		click(del);
		click(doing.getChildAt(1).findViewById(R.id.download_del));
		assertEquals("V1 1/3 下载中 删除 ", txt(doing));
		click(del);
		click(stop);
		assertEquals("V1 1/3 已暂停 ", txt(doing));
		// Before the network is set to Wi-Fi, start all resumes only after the dialog's OK.
		// Afterwards, start all resumes without a dialog.
		click(go);
		assertEquals("V1 1/3 已暂停 ", txt(doing));
		ok();
		until(() -> txt(doing).isEmpty() && db().queryLocalVideos().size() == 1);
		row("4003", "v3", 2, 0, 0, 0);
		shadowOf(d.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		click(go);
		until(() -> db().queryLocalVideos().size() == 2);
		row("4005", "v5", 2, 1, 1, 0);
		click(stop);
		click(d.findViewById(R.id.clearn));
		assertEquals("V5 1/2 已暂停 ", txt(doing));
		ok();
		settle(500);
		assertEquals("", txt(doing));
		assertEquals("", rows());
	}

	@Test // saved, broadcast; "../x" refused
	public void picture() throws Exception {
		boot();
		a().registerReceiver(rec, new IntentFilter("down_load_success"));
		sendDownLoadPicBoard(a(), "p1.png", f("p1.png"));
		sendDownLoadPicBoard(a(), "../x", f("p2.png"));
		until(() -> got.contains("p1.png"));
		assertArrayEquals(s("p1.png"), b(DOWNLOAD_PIC_PATH + "/p1.png"));
		settle(1500);
		assertFalse(new File(DOWNLOAD_PIC_PATH, "../x").exists());
		assertEquals(2, got.size());
	}

	@Test // newer: fetched, install; back twice: quit; else nothing
	public void update() throws Exception {
		boot();
		Intent u = to("UpdataPackage");
		// On boot the stub offers a newer package. It is saved as the app name plus 2.apk, and the
		// update screen starts with its path.
		File apk = new File(DOWNLOAD_PACKAGE_PATH, a().getString(R.string.app_name) + "2.apk");
		assertEquals("" + apk, u.getStringExtra("package_path"));
		assertArrayEquals(s("app88.apk"), b(apk));
		Activity up = open(u);
		click(up.findViewById(R.id.updata_package));
		Intent i = to("VIEW");
		assertEquals("file://" + apk, i.getDataString());
		assertEquals("application/vnd.android.package-archive", i.getType());
		up.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		up.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(to("Quit").getBooleanExtra("quit", false));
		// With the installed code raised to 2, a version check must fetch and start nothing.
		shadowOf(a().getPackageManager()).getInternalMutablePackageInfo(a().getPackageName()).setLongVersionCode(2);
		apk.delete();
		server.requests.clear();
		sendCheckVersionBoard(a());
		until(() -> server.requests.contains("GET /version?topic=88"));
		settle(1500);
		assertFalse(apk.exists());
		assertNull(shadowOf(a()).getNextStartedActivity());
	}

	@Test // isInsideDir: prefix sibling out, dots in a name in
	public void insideDir() throws Exception {
		svc();
		// pic2 is a sibling whose path begins with the picture folder's path, so a bare prefix
		// test would let ../pic2/x.png in. ../media2 tests the same for videos, and a..b.png, with
		// dots inside a name, must be accepted.
		new File(DOWNLOAD_PIC_PATH + "2").mkdirs();
		sendDownLoadPicBoard(a(), "../pic2/x.png", f("p1.png"));
		v("4009", "../media2");
		sendDownLoadPicBoard(a(), "a..b.png", f("p1.png"));
		until(() -> new File(DOWNLOAD_PIC_PATH, "a..b.png").exists());
		settle(1500);
		assertFalse(new File(DOWNLOAD_PIC_PATH + "2/x.png").exists());
		assertFalse(new File(DOWNLOAD_MEDIA_PATH + "2").exists());
	}

	@Test // stop all bookkeeping; start all: stopped rows only
	public void stopStartAll() throws Exception {
		svc();
		row("4001", "a", 3, 2, 1, 0);
		row("4002", "b", 2, 1, 1, 2);
		sendStopAllDownBoard(a());
		settle(300);
		// Stop all clears downNow on both rows. 4001's third number goes from 0 to 2, its count
		// done, while 4002 keeps 2.
		assertEquals("4001:022 4002:012 ", rows());
		// Marks 4002 as downloading again, so it is no longer a stopped row.
		db().updataDownVideoDownNowById(1, "4002");
		server.requests.clear();
		sendStartAllDownBoard(a());
		// After one main-looper task both rows are flagged. Only 4001, the stopped one, is
		// fetched: its playlist is requested and it finishes, while 4002's playlist never is.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("4001:122 4002:112 ", rows());
		until(() -> db().queryLocalVideos().size() == 1);
		assertEquals("4002:112 ", rows());
		assertTrue(server.requests.contains("GET /files/v4001.m3u8"));
		assertFalse(server.requests.contains("GET /files/v4002.m3u8"));
	}
}
