/*
 * Drives the app's history, search, feedback and scan screens through Robolectric and checks both
 * the views and the stored state behind them. The static helpers work inside a page's
 * PullToRefreshListView: list reaches the inner ListView, tap builds and clicks a row at a data
 * position, and data reads the rows held by the content adapter. menu opens a screen from the
 * title bar's left panel or right popup and returns the activity that screen starts. Each test
 * boots the board first, then reads the test server, the application's manager and the search or
 * scan history after the UI has acted on them.
 */
package com.selnevo.app88;

import static android.app.Activity.RESULT_OK;
import static com.selnevo.app88.MoFangApplication.application;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnevo.app88.activity.*;
import com.selnevo.app88.adapter.*;
import com.selnevo.app88.entity.*;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.*;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Extends AppTest for boot, click, open, next, settle, destroy and the test server these tests
 * use.
 */
public class HistorySearchTest extends AppTest {

	/**
	 * The rows live in the ListView that the PullToRefreshListView wraps, and the adapter and
	 * header lookups need that inner view.
	 */
	private static ListView list(View v) {
		return ((PullToRefreshListView) v.findViewById(R.id.content_list)).getRefreshableView();
	}

	/**
	 * i counts data rows only, so the header count is added because headers come first in the
	 * list's adapter. The row view is built fresh with no convertView and clicked directly,
	 * without being attached or scrolled into view.
	 */
	private static void tap(View root, int i) throws Exception {
		ListView l = list(root);
		click(l.getAdapter().getView(l.getHeaderViewsCount() + i, null, l));
	}

	/**
	 * Once headers are added, the list adapter is a HeaderViewListAdapter. It is unwrapped so that
	 * the cast to BaseContentAdapter reaches the adapter that actually holds the rows.
	 */
	private static ArrayList<?> data(View v) {
		Adapter a = list(v).getAdapter();
		return ((BaseContentAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a)).getData();
	}

	/**
	 * side picks where the item is found. The left title button reveals a panel inside the same
	 * activity, so the item is looked up there; any other button shows a popup window, and the
	 * item comes from that popup's content view. The caller's declared type must match the
	 * activity the item starts, or the returned value fails its cast.
	 */
	private static <T extends Activity> T menu(Activity b, int side, int id) throws Exception {
		click(b.findViewById(side));
		View m = side == R.id.title_btn_left ? b.findViewById(id)
				: shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
		click(m);
		return open(next(b));
	}

	/**
	 * Reads the id from whichever row entity the list holds; anything that is not an MNew or an
	 * MPicture is cast to MVideo.
	 */
	private static String id(Object o) {
		return o instanceof MNew ? ((MNew) o).getId() : o instanceof MPicture ? ((MPicture) o).getId() : ((MVideo) o).getId();
	}

	// History: rows opened per tab show under their type's tab newest first; delete asks and clears only the visible type
	@Test
	public void history() throws Exception {
		BoardActivity b = boot();
		View bc = b.findViewById(R.id.board_content);
		// Two news rows are opened in order, so the news history lists 1002 before 1001, newest
		// first.
		tap(bc, 0);
		tap(bc, 1);
		// k runs over the other three bottom tabs. settle lets each tab's list load before its
		// first row is opened, which gives exactly one history entry per type.
		for (int k = 1; k < 4; k++) {
			click(((ViewGroup) b.findViewById(R.id.board_bottom)).getChildAt(k));
			settle(1500);
			tap(bc, 0);
		}
		HistoryActivity h = menu(b, R.id.title_btn_left, R.id.composer_button_his);
		ViewGroup c = (ViewGroup) h.findViewById(R.id.content);
		ArrayList<?> news = data(c.getChildAt(0));
		assertEquals(asList("1002", "1001"), asList(id(news.get(0)), id(news.get(1))));
		String[] ids = { "1002", "2001", "4001", "6001" };
		// Each history tab k must show its page and hide the page before it. (k + 3) % 4 wraps
		// around, so k = 0 checks page 3 and k = 3 checks page 2. The loop ends with page 3, the
		// parts page, on screen, and the delete below acts on that page.
		for (int k = 0; k < 4; k++) {
			click(((ViewGroup) h.findViewById(R.id.main_bottom)).getChildAt(k));
			assertEquals(View.VISIBLE, c.getChildAt(k).getVisibility());
			assertEquals(View.GONE, c.getChildAt((k + 3) % 4).getVisibility());
			assertEquals(ids[k], id(data(c.getChildAt(k)).get(0)));
		}
		// Delete acts on the visible type only. With page 3 shown, the message and the cleared
		// table are both the parts history, while news keeps its 2 rows and videos its 1.
		click(h.findViewById(R.id.title_btn_right));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除全部段子浏览历史吗？", shadowOf(d).getMessage().toString());
		click(d.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(application.manager.quareMPartHistory("history").isEmpty());
		assertEquals(2, application.manager.quareMNewHistory("history").size());
		assertEquals(1, application.manager.quareMvideoHistory("history").size());
		// The emptied page swaps its list for the null layout, which shows the null_history image.
		View p = c.getChildAt(3);
		assertEquals(View.VISIBLE, p.findViewById(R.id.null_layout).getVisibility());
		ImageView n = (ImageView) p.findViewById(R.id.null_image);
		assertEquals(R.drawable.null_history, shadowOf(n.getDrawable()).getCreatedFromResId());
		// nv is kept past destroy so that a page of a destroyed HistoryActivity can be checked
		// against the delete broadcast.
		View nv = c.getChildAt(0);
		destroy(h);
		// The news history is cleared in the manager and the delete broadcast is sent by hand. The
		// old page still lists 2 rows, which shows it no longer reloads once its activity is
		// destroyed.
		application.manager.delNewHistory("history");
		LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("del_history_string"));
		settle(300);
		assertEquals(2, data(nv).size());
	}

	/** The content configuration with its first type, news, hidden. */
	@Implements(DIYItem.class)
	public static class NewsHidden {
		@Implementation
		protected static ArrayList<DIYItem> parseItemList(Context c, String tag, String xml, boolean content, boolean link) {
			ArrayList<DIYItem> items = reflector(Items.class).parseItemList(c, tag, xml, content, link);
			ReflectionHelpers.setField(items.get(0), "show", false);
			return items;
		}
	}

	@ForType(DIYItem.class)
	interface Items {
		@Static @Direct
		ArrayList<DIYItem> parseItemList(Context c, String tag, String xml, boolean content, boolean link);
	}

	// A hidden type takes no tab: history and search results switch over the shown ones; delete names the first shown
	@Test
	@Config(shadows = NewsHidden.class, instrumentedPackages = "com.selnevo.app88.entity")
	public void hiddenType() throws Exception {
		// instrumentedPackages is needed because Robolectric only applies shadows to classes it
		// instruments, and DIYItem sits in the app's entity package.
		BoardActivity b = boot();
		HistoryActivity h = menu(b, R.id.title_btn_left, R.id.composer_button_his);
		// With news hidden, the first shown type is pictures, so the delete message names pictures
		// before any tab is touched.
		click(h.findViewById(R.id.title_btn_right));
		assertEquals("确定删除全部图片浏览历史吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		SearchActivity s = menu(b, R.id.title_btn_left, R.id.composer_button_sou);
		((EditText) s.findViewById(R.id.search_text)).setText("科技");
		click(s.findViewById(R.id.search_ok));
		// The same checks run on the history screen and on the result screen opened by the search:
		// there are three tabs, and tab 2 shows page 2, hides page 0 and takes the selected
		// main_bottom text color.
		for (Activity a : new Activity[] { h, open(next(s)) }) {
			ViewGroup bar = (ViewGroup) a.findViewById(R.id.main_bottom), c = (ViewGroup) a.findViewById(R.id.content);
			assertEquals(3, bar.getChildCount());
			click(bar.getChildAt(2));
			assertEquals(View.VISIBLE, c.getChildAt(2).getVisibility());
			assertEquals(View.GONE, c.getChildAt(0).getVisibility());
			assertEquals(a.getResources().getColor(R.color.main_bottom), ((Button) bar.getChildAt(2).findViewById(R.id.button)).getCurrentTextColor());
		}
	}

	// Search: empty toasts, a word is kept (newest first, once) and searched per type; history rows search again; clear
	@Test
	public void search() throws Exception {
		SearchActivity s = menu(boot(), R.id.title_btn_left, R.id.composer_button_sou);
		EditText e = (EditText) s.findViewById(R.id.search_text);
		while (next(s) != null);
		click(s.findViewById(R.id.search_ok));
		assertEquals("搜索内容不能为空", getTextOfLatestToast());
		assertNull(next(s));
		// A repeated word moves to the front instead of being stored twice. The history goes from
		// [科技] to [城市, 科技] to [科技, 城市].
		for (String w : new String[] { "科技", "城市", "科技" }) {
			e.setText(w);
			click(s.findViewById(R.id.search_ok));
		}
		assertEquals(asList("科技", "城市"), application.getSearchHistory());
		Intent i = next(s);
		assertEquals("科技", i.getStringExtra("title"));
		// Requests are cleared only now, so every request checked below comes from opening the
		// result screen. Each of the four types must be fetched with the word as its keyword, and
		// each request line is URL-decoded so the Chinese keyword can be matched as text.
		server.requests.clear();
		SearchResultActivity r = open(i);
		for (String t : new String[] { "news", "pictures", "videos", "parts" }) {
			assertTrue(t, server.requests.stream().map(q -> URLDecoder.decode(q, UTF_8))
					.anyMatch(q -> q.startsWith("GET /" + t + "?") && q.contains("keyword=科技")));
		}
		// Page 2 of the result screen is the video type, listed through the single-column video
		// adapter.
		View v = ((ViewGroup) r.findViewById(R.id.content)).getChildAt(2);
		assertTrue(((HeaderViewListAdapter) list(v).getAdapter()).getWrappedAdapter() instanceof MVideoSingleListviewAdapter);
		assertEquals("4001", ((MVideo) data(v).get(0)).getId());
		// Position 1 is the second history row, 城市, which is searched again.
		ListView l = (ListView) s.findViewById(R.id.search_history);
		l.performItemClick(null, 1, 1);
		assertEquals("城市", next(s).getStringExtra("title"));
		click(s.findViewById(R.id.clearn_history));
		assertEquals(0, l.getAdapter().getCount());
		assertTrue(application.getSearchHistory().isEmpty());
	}

	// Feedback: empty content sends nothing; with and without a mail ("空") it reaches the server intact (& # + %), thanks and closes
	@Test
	public void feedback() throws Exception {
		BoardActivity b = boot();
		// The server's feedback log is cleared so the final assertion sees only these two sends.
		server.feedback.clear();
		// The text carries &, #, + and %, all of which form or URL encoding would alter if sent
		// unescaped. The server entry therefore proves the content arrives unchanged.
		String t = "广告太多 & 希望减少；#话题页 打不开 1+1 100%";
		// The second pass sends an empty mail, which the server records as 空. Each pass opens a
		// fresh FeedbackActivity from the right popup, because the previous one finishes.
		for (String m : new String[] { "lin+app@example.com", "" }) {
			FeedbackActivity f = menu(b, R.id.title_btn_right, R.id.board_menu_feedback);
			click(f.findViewById(R.id.title_right_layout));
			assertEquals("请输入反馈内容", getTextOfLatestToast());
			((EditText) f.findViewById(R.id.feed_content)).setText(t);
			((EditText) f.findViewById(R.id.feed_mail)).setText(m);
			click(f.findViewById(R.id.title_right_layout));
			// settle lets the send complete before the thanks toast and the finish are checked.
			settle(1000);
			assertEquals("感谢您的反馈！", getTextOfLatestToast());
			assertTrue(f.isFinishing());
		}
		// Each entry reads mail|content|88, in send order.
		assertEquals(asList("lin+app@example.com|" + t + "|88", "空|" + t + "|88"), server.feedback);
	}

	// Scan: a QR frame returns its URL, kept as the last scan and opened; the last scan reopens; a non-URL toasts
	@Test
	public void scan() throws Exception {
		BoardActivity b = boot();
		SaoActivity s = menu(b, R.id.title_btn_right, R.id.board_menu_sao);
		assertEquals(View.GONE, s.findViewById(R.id.sao_his_layout).getVisibility());
		click(s.findViewById(R.id.sao_button));
		Intent ci = next(s);
		CaptureActivity c = open(ci);
		// The capture screen's camera is private, so it is read by reflection. The test needs it
		// to learn the preview size and to feed a frame through its shadow.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera cam = (Camera) f.get(c);
		Camera.Size z = cam.getParameters().getPreviewSize();
		String url = server.base() + "files/page.html";
		BitMatrix m = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, 200, 200);
		// Preview frames are NV21-sized: width × height luma bytes plus half as many again for
		// chroma, so a 640×480 preview needs 460800 bytes. Only the luma plane is written, and the
		// chroma bytes stay 0. The preview must be at least 200 pixels each way, or the code is
		// cut off.
		byte[] y = new byte[z.width * z.height * 3 / 2];
		// k walks the luma plane row by row, with x = k % width and r = k / width, so on a
		// 640-wide frame k = 641 is column 1 of row 1. Dark modules become 0 and all else 255, and
		// the bounds check keeps m.get inside the 200×200 matrix.
		for (int k = 0; k < z.width * z.height; k++) {
			int x = k % z.width, r = k / z.width;
			y[k] = x < 200 && r < 200 && m.get(x, r) ? 0 : (byte) 255;
		}
		// Invoking the preview callback runs the decode. A readable code must finish the capture
		// screen with RESULT_OK and the decoded text under result.
		shadowOf(cam).invokePreviewCallback(y);
		assertTrue(c.isFinishing());
		assertEquals(RESULT_OK, shadowOf(c).getResultCode());
		Intent res = shadowOf(c).getResultIntent();
		assertEquals(url, res.getStringExtra("result"));
		// The result is handed back under the same request intent ci. A URL result is opened under
		// url and appended to the stored scan history.
		shadowOf(s).receiveResult(ci, RESULT_OK, res);
		assertEquals(url, next(s).getStringExtra("url"));
		assertTrue(application.getSaoHis().endsWith(url));
		// A new scan screen shows the stored history minus the URL in new_content, and its
		// last-scan row reopens that URL.
		SaoActivity s2 = open(new Intent(s, SaoActivity.class));
		assertEquals(application.getSaoHis().replace(url, ""), ((TextView) s2.findViewById(R.id.new_content)).getText().toString());
		click(s2.findViewById(R.id.sao_his_layout));
		assertEquals(url, next(s2).getStringExtra("url"));
		// A result that is not a URL only toasts, and nothing else is checked.
		shadowOf(s).receiveResult(ci, RESULT_OK, new Intent().putExtra("result", "abc"));
		assertEquals("无法识别的二维码", getTextOfLatestToast());
	}
}
