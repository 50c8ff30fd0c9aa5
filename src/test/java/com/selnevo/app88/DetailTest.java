/*
 * Robolectric tests of the screens reached from the board: news, part, picture and video details,
 * the picture reader, favourites and the scan-history WebView. They also cover adapter rules and
 * the detail tasks on empty answers. The helpers accept either an Activity or a View, render list
 * rows straight from the adapter, and chain taps into the activities those taps start.
 */
package com.selnevo.app88;

import static android.view.View.*;
import static com.selnevo.app88.MoFangApplication.application;
import static com.selnevo.app88.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnevo.app88.activity.*;
import com.selnevo.app88.adapter.*;
import com.selnevo.app88.entity.*;
import com.selnevo.app88.task.MediumTask.*;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

public class DetailTest extends AppTest {

	private static View v(Object o) {
		return o instanceof View ? (View) o : ((Activity) o).getWindow().getDecorView();
	}

	/**
	 * Boards use a PullToRefreshListView with header rows, and detail screens a plain ListView. i
	 * counts data rows, so the header count is added before asking the adapter.
	 */
	private static View row(Object o, int i) {
		View p = v(o).findViewById(content_list);
		ListView l = p != null ? ((PullToRefreshListView) p).getRefreshableView() : v(o).findViewById(news_list);
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	private static View child(Object o, int id, int i) {
		return ((ViewGroup) v(o).findViewById(id)).getChildAt(i);
	}

	private static String text(Object o, int id) {
		return ((TextView) v(o).findViewById(id)).getText().toString();
	}

	/**
	 * Clicks, then opens the activity the click started; the caller's variable fixes the result
	 * type.
	 */
	private static <T extends Activity> T tap(Activity a, View v) throws Exception {
		click(v);
		return open(next(a));
	}

	/**
	 * Boots the board, picks bottom tab i and waits a second for its list to load.
	 */
	private static BoardActivity tab(int i) throws Exception {
		var b = boot();
		click(child(b, board_bottom, i));
		settle(1000);
		return b;
	}

	@Test // news row: topic title, blocks, GIF badge; a picture opens the reader at its position
	public void readArticle() throws Exception {
		var b = boot();
		var n = tap(b, row(b, 0));
		assertTrue(server.requests.contains("GET /news/detail?id=1001"));
		assertEquals("要闻", text(n, title_text));
		assertEquals(5, ((ListView) n.findViewById(news_list)).getCount());
		assertTrue(text(row(n, 0), textView1).contains("记者"));
		assertEquals(GONE, row(n, 1).findViewById(gif_icon).getVisibility());
		// Row 3 is the second picture block. The reader therefore gets only the two picture URLs,
		// in block order, and opens at item 1, shown as 2/2.
		var gif = row(n, 3);
		assertEquals(VISIBLE, gif.findViewById(gif_icon).getVisibility());
		var p = tap(n, gif.findViewById(imageView1));
		var i = p.getIntent();
		assertEquals(List.of(server.base() + "files/n1.png", server.base() + "files/anim.gif"), i.getStringArrayListExtra("picUrls"));
		assertEquals("1001", ((MNewContent) i.getSerializableExtra("news")).getId());
		assertEquals(1, ((ViewPager) p.findViewById(pic_pager)).getCurrentItem());
		assertEquals("2/2", text(p, detail_pic_index));
	}

	@Test // part row: topic title, blocks; a scanned link: WebView
	public void readPartAndPage() throws Exception {
		var b = tab(3);
		var n = tap(b, row(b, 0));
		assertTrue(server.requests.contains("GET /parts/detail?id=6001"));
		assertEquals("段子", text(n, title_text));
		assertEquals(2, ((ListView) n.findViewById(news_list)).getCount());
		String url = server.base() + "files/page.html";
		// A scan-history entry is the timestamp directly followed by the URL; opening it must load
		// that URL in the WebView.
		application.setSaoHisSp("2014-05-22 09:41" + url);
		click(b.findViewById(title_btn_right));
		var s = tap(b, shadowOf(application).getLatestPopupWindow().getContentView().findViewById(board_menu_sao));
		n = tap(s, s.findViewById(sao_his_layout));
		WebView w = n.findViewById(news_web);
		assertEquals(VISIBLE, w.getVisibility());
		assertEquals(url, shadowOf(w).getLastLoadedUrl());
	}

	@Test // picture row: the set; save stores the file, toasts; favourite
	public void pictureSet() throws Exception {
		var b = tab(1);
		var p = tap(b, row(b, 0));
		assertEquals("春日山野风光", text(p, title_text));
		ViewPager v = p.findViewById(pic_pager);
		assertTrue(v.getAdapter() instanceof MainPagerAdapter);
		assertEquals(4, v.getAdapter().getCount());
		assertEquals("清晨的山谷", text(p, detail_pic_desc));
		click(p.findViewById(detail_save));
		settle(1500);
		assertTrue(new File(Constant.DOWNLOAD_PIC_PATH, "p1.png").length() > 0);
		assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
		click(p.findViewById(detail_collect));
		assertEquals("2001", application.manager.quareMPictureHistory("favrate").get(0).getId());
	}

	@Test // video row: details, stream plays, download; favourite
	public void video() throws Exception {
		var b = tab(2);
		var v = tap(b, row(b, 0));
		assertTrue(server.requests.contains("GET /videos/detail?id=4001"));
		assertEquals("时长：00:30", text(v, video_time));
		// The server's view count 1024 is shown with a thousands separator.
		assertEquals("播放：1,024", text(v, video_view_count));
		var s = shadowOf((VideoView) v.findViewById(video_view));
		assertEquals(server.base() + "files/v4001.m3u8", s.getVideoURIString());
		assertEquals(ShadowVideoView.START, s.getCurrentVideoState());
		click(v.findViewById(detail_download));
		var l = shadowOf(application).getBroadcastIntents();
		var d = l.get(l.size() - 1);
		// A download goes out as a broadcast with action type 200 and the new-download flag, after
		// which DBManager knows the id.
		assertEquals(200, d.getIntExtra("down_load_service_action_type", 0));
		assertTrue(d.getBooleanExtra("down_load_is_new", false));
		assertTrue(application.manager.queryCanDownVideo("4001"));
		click(v.findViewById(detail_collect));
		assertEquals("4001", application.manager.quareMvideoHistory("favrate").get(0).getId());
	}

	@Test // article and its picture kept; collect tabs, empty look, saved picture
	public void favourites() throws Exception {
		var b = boot();
		var n = tap(b, row(b, 0));
		click(n.findViewById(detail_collect));
		var p = tap(n, row(n, 3).findViewById(imageView1));
		click(p.findViewById(detail_collect));
		// The collected picture's id joins the article id and 1, the position the reader opened
		// at.
		assertEquals("1001_1", application.manager.quareNewsPicture().get(0).getPicId());
		var c = tap(b, b.findViewById(composer_button_shou));
		assertEquals(5, ((ViewGroup) c.findViewById(main_bottom)).getChildCount());
		var news = child(c, content, 0);
		assertEquals("科技公司发布新款手机", text(row(news, 0), new_title));
		click(child(c, main_bottom, 1));
		var pics = child(c, content, 1);
		// No picture set was collected, so the pictures tab shows its empty layout and image.
		assertEquals(VISIBLE, pics.findViewById(null_layout).getVisibility());
		assertEquals(R.drawable.null_collect, shadowOf(((ImageView) pics.findViewById(null_image)).getDrawable()).getCreatedFromResId());
		click(child(c, main_bottom, 4));
		var saved = child(c, content, 4);
		var m = tap(c, row(saved, 0));
		assertEquals(server.base() + "files/anim.gif", m.getIntent().getStringExtra("pic_url"));
		assertEquals("科技公司发布新款手机", text(m, pic_content_desc));
	}

	@Test // start position, ad rows, pic_id_head
	public void rules() throws Exception {
		var a = Robolectric.buildActivity(Activity.class).setup().get();
		MNewContent c = new MNewContent();
		// Two picture blocks whose contents differ only in letter case, then text blocks t1 to t9.
		// Each block takes its first letter as the class and the rest as the content.
		for (String s : "pA pa t1 t2 t3 t4 t5 t6 t7 t8 t9".split(" "))
			c.getContentsArrayList().add(new MNewContentItem(s.substring(0, 1), s.substring(1)));
		NewsViewNativeAdapter n = new NewsViewNativeAdapter(a);
		n.setNews(c);
		// The counts fit an ad row at every nonzero multiple of ten. 11 blocks give an ad at 10
		// and the ninth text at 11, 12 rows in all; 29 blocks give ads at 10, 20 and 30, 32 rows.
		// Text rows are indented by four spaces.
		assertEquals(12, n.getCount());
		assertEquals(VISIBLE, n.getView(10, null, null).findViewById(list_ads).getVisibility());
		assertEquals("    9", text(n.getView(11, null, null), textView1));
		// The second picture block opens the reader at position 0.
		n.getView(1, null, null).findViewById(imageView1).performClick();
		assertEquals(0, next(a).getIntExtra("position", -1));
		for (int k = 11; k < 29; k++)
			c.getContentsArrayList().add(new MNewContentItem("t", "" + k));
		n.setNews(c);
		assertEquals(32, n.getCount());
		assertEquals("    28", text(n.getView(31, null, null), textView1));
		MovePicCangAdapter m = new MovePicCangAdapter(a);
		for (String id : new String[] { "a_b_c", "abc" }) {
			m.setData(new ArrayList<>(List.of(new NewsPicture(id, "u", "d"))));
			m.getView(0, null, null).performClick();
			// pic_id_head is the id's last three characters: b_c for a_b_c, and abc for abc.
			assertEquals(id.substring(id.length() - 3), next(a).getStringExtra("pic_id_head"));
		}
	}

	@Test // server down, or no item for the id
	public void emptyAnswers() throws Exception {
		// A local server answering every path with an empty JSON array. Each base is tried in
		// turn, starting with an unreachable port.
		HttpServer h = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		h.createContext("/", x -> {
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write("[]".getBytes());
			x.close();
		});
		h.start();
		for (String base : new String[] { "http://localhost:1/", "http://localhost:" + h.getAddress().getPort() + "/" }) {
			Constant.BASE_URL_STRING = base;
			// Starts at 1, so a callback that never runs is told apart from one that delivers
			// null.
			Object[] r = { 1, 1, 1, 1 };
			new GetMNewTask(application, o -> r[0] = o).execute("9");
			new GetVideoTask(application, o -> r[1] = o).execute("9");
			new GetMPartTask(application, o -> r[2] = o).execute("9");
			new GetMPictureListTask(application, o -> r[3] = o).execute("9");
			settle(1500);
			// Restored before the asserts, so a failing assert still leaves the stub server as the
			// base.
			Constant.BASE_URL_STRING = server.base();
			// News and video deliver null, while part and picture list deliver empty objects.
			assertNull(r[0]);
			assertNull(r[1]);
			assertNull(((MPart) r[2]).getContent());
			assertEquals(0, ((MPictureList) r[3]).getPicUrls().size());
		}
		h.stop(0);
	}
}
