/*
 * Robolectric tests of the app's core, run against the stub server and the application set up by
 * AppTest: splash-screen bookkeeping, the DataHelper schema and its upgrades, DBManager's
 * download, history and topic-order rules, HttpClients on failure, and the entity parsers. Tests
 * share the static application, its setupTime preferences and its manager. localDataUpgrades
 * deletes mofang.db before each step, so it needs no rows from earlier tests.
 */
package com.selnevo.app88;

import static com.selnevo.app88.MoFangApplication.application;
import static java.text.MessageFormat.format;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.selnevo.app88.activity.BoardActivity;
import com.selnevo.app88.activity.WelcomActivity;
import com.selnevo.app88.db.DBManager;
import com.selnevo.app88.db.DataHelper;
import com.selnevo.app88.entity.*;
import com.selnevo.app88.http.HttpClients;

import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CoreTest extends AppTest {

	@Test // splash: layout, Constant, version and start count, then the board after ~3 s; a new day's open is noted
	public void launchOpensBoard() throws Exception {
		// Cleared so the assertion below proves the splash screen set the key from resources.
		Constant.WEIBOKEY = null;
		Activity w = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		long t0 = System.currentTimeMillis();
		ArrayList<View> vs = new ArrayList<View>();
		w.getWindow().getDecorView().findViewsWithText(vs, w.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, vs.size());
		assertEquals(w.getString(R.string.weibo_api_key), Constant.WEIBOKEY);
		assertEquals(w.getString(R.string.mobi_id), Constant.MOBI_ID);
		// setupTime holds the version name, a launch counter and the date of the last open; a
		// first launch counts 1.
		SharedPreferences p = application.setupTime;
		assertEquals("1.0", p.getString("versionName", null));
		assertEquals(1, p.getInt("setuptime", 0));
		// Polls in 100 ms steps, at most 80 times, until the splash starts an activity. The next
		// line then requires that at least 2 s have passed.
		for (int i = 0; i < 80 && shadowOf(w).peekNextStartedActivity() == null; i++) settle(100);
		assertTrue(System.currentTimeMillis() - t0 >= 2000);
		assertTrue(follow(w) instanceof BoardActivity);
		// A backdated OpenTime makes the next launch the first of a new day, which must store
		// today's date and raise the counter to 2.
		p.edit().putString("OpenTime", "2000-01-01").commit();
		assertTrue(launch() instanceof WelcomActivity);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), p.getString("OpenTime", null));
		assertEquals(2, p.getInt("setuptime", 0));
	}

	@Test // version 9 schema; files of versions 1-8 upgrade to it and keep their rows
	public void localDataUpgrades() {
		// n[i][v-1] is the column count of t[i] at schema version v, and 0 means the table is
		// absent. A short row keeps its last count for later versions: MDownload {0,10} is absent
		// at version 1 and has 10 columns from version 2 on, and MPartHistory appears at version 8
		// with 18 columns and has 22 at version 9.
		String[] t = { "topic", "MVideoHistory", "MNewHistory", "MPictureHistory", "MNewsPicture", "MDownload",
				"MLocalVideo", "MPartHistory" };
		int[][] n = { { 7, 7, 8 }, { 15, 15, 15, 15, 15, 18 }, { 12, 12, 12, 12, 12, 12, 16, 18, 21 }, { 9 },
				{ 0, 0, 0, 3, 4 }, { 0, 10 }, { 0, 5 }, { 0, 0, 0, 0, 0, 0, 0, 18, 22 } };
		// A fresh file from DataHelper is the reference: it must hold exactly these eight tables,
		// each with the last count in its row.
		application.deleteDatabase("mofang.db");
		SQLiteDatabase d = new DataHelper(application).getWritableDatabase();
		Map<String, List<String>> v9 = cols(d);
		d.close();
		assertEquals(t.length, v9.size());
		for (int i = 0; i < t.length; i++) {
			assertEquals(t[i], n[i][n[i].length - 1], v9.get(t[i]).size());
		}
		for (int v = 1; v < 9; v++) {
			application.deleteDatabase("mofang.db");
			// Built directly, not through DataHelper, so reopening it with DataHelper must upgrade
			// from version v.
			d = SQLiteDatabase.openOrCreateDatabase(application.getDatabasePath("mofang.db"), null);
			for (int i = 0; i < t.length; i++) {
				int k = n[i][Math.min(v, n[i].length) - 1];
				if (k > 0) {
					// An old table is the first k columns of its version 9 definition, with the
					// first INTEGER column made the autoincrement key.
					List<String> cs = v9.get(t[i]).subList(0, k);
					d.execSQL("CREATE TABLE " + t[i] + " (" + String.join(",", cs).replaceFirst("INTEGER", "INTEGER PRIMARY KEY AUTOINCREMENT") + ")");
					// Only the last old column is filled, with 'r' plus v. The read after the
					// upgrade then shows both that the row survived and that its value stayed in
					// the right column.
					d.execSQL("INSERT INTO " + t[i] + " (" + cs.get(k - 1).split(" ")[0] + ") VALUES ('r" + v + "')");
				}
			}
			d.setVersion(v);
			d.close();
			d = new DataHelper(application).getWritableDatabase();
			assertEquals("v" + v, v9, cols(d));
			for (int i = 0; i < t.length; i++) {
				int k = n[i][Math.min(v, n[i].length) - 1];
				if (k > 0) {
					Cursor c = d.rawQuery("SELECT " + v9.get(t[i]).get(k - 1).split(" ")[0] + " FROM " + t[i], null);
					assertTrue(t[i] + v, c.moveToFirst() && c.getCount() == 1);
					assertEquals(t[i] + v, "r" + v, c.getString(0));
					c.close();
				}
			}
			d.close();
		}
	}

	private static Map<String, List<String>> cols(SQLiteDatabase d) {
		Map<String, List<String>> m = new TreeMap<String, List<String>>();
		Cursor t = d.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null);
		while (t.moveToNext()) {
			List<String> l = new ArrayList<String>();
			Cursor p = d.rawQuery("PRAGMA table_info(" + t.getString(0) + ")", null);
			while (p.moveToNext()) {
				l.add(p.getString(1) + " " + p.getString(2));
			}
			p.close();
			m.put(t.getString(0), l);
		}
		t.close();
		return m;
	}

	@Test // download progress to completion and move to local; history by saveType, newest first; topic order
	public void dbManagerRules() {
		DBManager m = application.manager;
		// queryCanDownVideo turns true once the id is queued and stays true after the video moves
		// to the local table.
		assertFalse(m.queryCanDownVideo("4001"));
		// 2 is the total and 0 the count done. Each updataDownloadVideoDownCount adds one, so
		// completion shows only after the second call.
		assertTrue(m.addDownLoadVideo("4001", "v", 2, 0, "u", "4", 1, "p", 0));
		assertTrue(m.queryCanDownVideo("4001"));
		m.updataDownloadVideoDownCount("4001");
		assertFalse(m.queryDownloadVideoComplete("4001"));
		m.updataDownloadVideoDownCount("4001");
		assertTrue(m.queryDownloadVideoComplete("4001"));
		assertEquals(2, m.queryDownloadingVideos().get(0).getDownCount());
		m.addLocalVideo("4001", "v", "p", "4");
		m.delDownloadingVideo("4001");
		assertTrue(m.queryDownloadingVideos().isEmpty());
		assertEquals("4001", m.queryLocalVideos().get(0).getDownloadId());
		assertTrue(m.queryCanDownVideo("4001"));
		// Adding 1, 2, then 1 again as history gives [1, 2]: a repeat of the same id and type is
		// stored once and moves to the front. favrate is a separate list, also newest first.
		for (String s : new String[] { "1|history", "2|history", "1|favrate", "3|favrate", "1|history" }) {
			MNew a = new MNew();
			a.setId(s.split("\\|")[0]);
			m.addMNewHistory(a, s.split("\\|")[1]);
		}
		assertEquals("[1, 2]", ids(m.quareMNewHistory("history")));
		assertEquals("[3, 1]", ids(m.quareMNewHistory("favrate")));
		// The reversal only tests anything with at least two subscribed topics; the unsubscribed
		// list must keep its order.
		ArrayList<Topic> ts = m.queryTopicByTypeidAndRss("1", "true");
		ArrayList<Topic> off = m.queryTopicByTypeidAndRss("1", "false");
		assertTrue(ts.size() > 1);
		Collections.reverse(ts);
		m.addSortTopics(ts, "1", "true");
		assertEquals(tids(ts), tids(m.queryTopicByTypeidAndRss("1", "true")));
		assertEquals(tids(off), tids(m.queryTopicByTypeidAndRss("1", "false")));
	}

	private static String ids(List<? extends MNew> l) {
		List<String> r = new ArrayList<String>();
		for (MNew a : l) r.add(a.getId());
		return r.toString();
	}

	private static String tids(List<Topic> l) {
		List<String> r = new ArrayList<String>();
		for (Topic a : l) r.add(a.getId());
		return r.toString();
	}

	@Test // raw spaces and Chinese reach the server; null on 404 and when the server is down
	public void httpClients() {
		// Raw spaces and Chinese in the query must reach the stub, which records mail, content and
		// topic joined by |.
		assertNotNull(HttpClients.doGetStrings(server.base() + "feedback?mail=a b@c.d&content=你好 世界&topic=88"));
		assertTrue(server.feedback.contains("a b@c.d|你好 世界|88"));
		assertNull(HttpClients.doGetBytes(server.base() + "nothing"));
		assertNull(HttpClients.doGetStrings("http://localhost:1/news"));
	}

	@Test // each parser on the server's own answers
	public void parsers() {
		String b = server.base();
		// List answers carry no body, so content is null. In the detail answer, image blocks are
		// marked "p" and their paths are made absolute against the base.
		ArrayList<?> l = MNew.parseTopics(get(format(Constant.GET_NEWS_BY_PAGE, b, "11", "1", "10", "", "88", "要闻")));
		assertEquals("11", ((MNew) l.get(0)).getCategoryid());
		assertNull(((MNew) l.get(0)).getContent());
		MNew d = (MNew) MNew.parseTopics(get(format(Constant.GET_NEWS_DETAILS, b, "1001"))).get(0);
		assertEquals("科技公司发布新款手机", d.getContent().getT());
		assertEquals(b + "files/n1.png", d.getContent().getContentsArrayList().get(1).getContent());
		assertEquals("p", d.getContent().getContentsArrayList().get(1).getClasse());
		MPicture p = (MPicture) MPicture.parsePictures(get(format(Constant.GET_PICTURES_BY_PAGE, b, "21", "1", "10", "", "88", "x"))).get(0);
		assertEquals(4, p.getHasPicCount());
		MPictureList pl = MPictureList.parseMPictureList(get(format(Constant.GET_PICTURES_DETAILS, b, p.getId())));
		assertEquals(4, pl.getPicUrls().size());
		assertEquals("清晨的山谷", pl.getPicDescs().get(0));
		MVideo v = (MVideo) MVideo.parseMVideos(get(format(Constant.GET_MOVIE_DETAILS, b, "4001"))).get(0);
		assertEquals(b + "files/v4001.m3u8", v.getUrl());
		assertEquals("1024", v.getViewCount());
		assertNull(((MVideo) MVideo.parseMVideos(get(format(Constant.GET_MOVIE_BY_PAGE, b, "41", "1", "10", "", "88", "x"))).get(0)).getUrl());
		MPart t = (MPart) MPart.parseParts(get(format(Constant.GET_PART_DETAILS, b, "6001"))).get(0);
		assertEquals(2, t.getContent().getContentsArrayList().size());
		assertEquals(2, MPart.parseParts(get(format(Constant.GET_PART_BY_PAGE, b, "61", "1", "2", "", "88", "x"))).size());
		VideoBannerBean vb = VideoBannerBean.parseBanners(get(format(Constant.GET_VIDEO_BANNER, b, "88"))).get(0);
		assertEquals("1|1001", vb.getClasses() + "|" + vb.getLink());
		AdVersion a = AdVersion.parseadAdType(get(format(Constant.GET_ANDROID_HAVE_AD_VERSION, b, "88")));
		assertEquals("2|" + b + "files/app88.apk", a.getAndroidHaveAdVersion() + "|" + a.getAndroidHaveAdUrl());
		// A null answer gives an AdVersion with no version, and an HTML page gives an empty list;
		// neither throws.
		assertNull(AdVersion.parseadAdType(null).getAndroidHaveAdVersion());
		assertTrue(MNew.parseTopics("<html>".getBytes()).isEmpty());
	}

	private static byte[] get(String url) {
		return HttpClients.doGetBytes(url);
	}
}
