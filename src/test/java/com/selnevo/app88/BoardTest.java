/*
 * Robolectric tests of the board screen and everything it opens: the bottom tabs and their lists,
 * paging, ad rows, the video banners, the left topic menu with subscriptions and drag sorting, the
 * link page, the right menu and quitting. Each test boots a fresh app through board, which also
 * expects the update offer. The tests drive views directly, or call private listeners obtained by
 * reflection. Expected counts, titles and ids are those the server returns for these requests,
 * such as 10 items on page one and 12 after paging up.
 */
package com.selnevo.app88;

import static org.junit.Assert.*;
import static android.view.View.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.handmark.pulltorefresh.library.*;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.mobeta.android.dslv.DragSortListView;
import com.selnevo.app88.activity.*;
import com.selnevo.app88.adapter.*;
import com.selnevo.app88.db.DBManager;
import com.selnevo.app88.entity.*;
import com.selnevo.app88.fragment.LeftMenuFragment;

import java.util.*;

import org.junit.Test;
import org.robolectric.shadows.*;

public class BoardTest extends AppTest {

	/**
	 * The link tab's page, on the local server at the port AppTest uses.
	 */
	static String PAGE = "http://localhost:18088/files/page.html";

	/**
	 * Reflection helper that reaches listeners the views keep in private fields.
	 */
	static java.lang.reflect.Field f(Class<?> c, String n) throws Exception {
		java.lang.reflect.Field f = c.getDeclaredField(n);
		f.setAccessible(true);
		return f;
	}

	static PullToRefreshListView ptr(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.content_list);
	}

	static BaseContentAdapter list(Activity a) {
		// The pull list adds header views, so its adapter is a HeaderViewListAdapter that wraps
		// the app's own adapter.
		return (BaseContentAdapter) ((HeaderViewListAdapter) ptr(a).getRefreshableView().getAdapter()).getWrappedAdapter();
	}

	static void pull(Activity a, boolean up) throws Exception {
		// Calls the list's private two-way refresh listener directly: up loads the next page and
		// down reloads page one, as the asserts in browseByType show.
		OnRefreshListener2 l = (OnRefreshListener2) f(PullToRefreshBase.class, "mOnRefreshListener2").get(ptr(a));
		if (up) l.onPullUpToRefresh(ptr(a)); else l.onPullDownToRefresh(ptr(a));
		settle(1500);
	}

	static void tab(Activity b, int i) throws Exception {
		// Clicks the i-th child of the bottom bar, in the label order checked in browseByType.
		click(((ViewGroup) b.findViewById(R.id.board_bottom)).getChildAt(i));
		settle(1500);
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.title_text)).getText().toString();
	}

	static void is(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	static DragSortListView menu(Activity b) {
		return (DragSortListView) b.findViewById(R.id.left_list);
	}

	static void net(NetworkInfo n) {
		// Sets the shadow's active network; null makes the app see no network at all.
		shadowOf((ConnectivityManager) MoFangApplication.application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(n);
	}

	static DBManager db() {
		return MoFangApplication.application.manager;
	}

	// boot(), no earlier board listening; takes the update offer.
	static BoardActivity board() throws Exception {
		BoardActivity b = boot();
		// Waits up to 30 rounds of 100 ms for the board to start the update offer.
		for (int i = 0; i < 30 && shadowOf(b).peekNextStartedActivity() == null; i++) settle(100);
		is(UpdataPackageActivity.class, next(b));
		return b;
	}

	// Tabs, lists, paging, adapters, ad row (one banner when drawn again), a tap.
	@Test
	public void browseByType() throws Exception {
		BoardActivity b = board();
		ViewGroup bar = (ViewGroup) b.findViewById(R.id.board_bottom);
		String s = "";
		for (int i = 0; i < bar.getChildCount(); i++) {
			s += ((Button) bar.getChildAt(i).findViewById(R.id.button)).getText();
		}
		// The labels joined together must match the bar's order exactly.
		assertEquals("新闻图片视频段子链接", s);
		ListView lv = ptr(b).getRefreshableView();
		// Row 10 is drawn twice, the second time reusing the first view, to check that a redrawn
		// ad row still holds only one banner.
		View ad = list(b).getView(10, list(b).getView(10, null, lv), lv).findViewById(R.id.list_ads);
		assertEquals(VISIBLE, ad.getVisibility());
		assertEquals(1, ((ViewGroup) ad).getChildCount());
		// Paging up gives 12 items, and pulling down returns to page one's 10.
		pull(b, true);
		assertEquals(12, list(b).getData().size());
		pull(b, false);
		assertEquals(10, list(b).getData().size());
		Class<?>[] as = {MNewListviewAdapter.class, MPictureListviewAdapter.class, MVideoListviewAdapter.class, MpartListAdapter.class};
		Class<?>[] to = {NewsViewActivity.class, PictureReadActivity.class, VideoActivity.class, NewsViewActivity.class};
		String[] t = {"要闻", "美图", "热门", "段子"}, keys = {"newsID", "picid", "video", "partID"};
		// For each of the first four tabs, the title, the adapter class, the activity opened by
		// row 0 and the extra it carries must all match.
		for (int k = 0; k < 4; k++) {
			tab(b, k);
			assertEquals(t[k], title(b));
			assertTrue(as[k].isInstance(list(b)));
			click(list(b).getView(0, null, lv));
			Intent i = next(b);
			is(to[k], i);
			assertTrue(i.hasExtra(keys[k]));
		}
		// The news row and part row opened above are now the first entries in history.
		assertEquals("1001", db().quareMNewHistory("history").get(0).getId());
		assertEquals("6001", db().quareMPartHistory("history").get(0).getId());
	}

	// Banners from the server; a tap opens by classes.
	@Test
	public void videoBanners() throws Exception {
		BoardActivity b = board();
		tab(b, 2);
		ViewPager p = (ViewPager) b.findViewById(R.id.board_banner_pager);
		// The video tab shows three banners, and each opens its own class with the id under the
		// key that activity reads.
		assertEquals(3, p.getAdapter().getCount());
		Class<?>[] to = {NewsViewActivity.class, PictureReadActivity.class, VideoActivity.class};
		String[] keys = {"newsID", "picid", "ids"}, ids = {"1001", "2001", "4001"};
		for (int k = 0; k < 3; k++) {
			click((View) p.getAdapter().instantiateItem(p, k));
			Intent i = next(b);
			is(to[k], i);
			assertEquals(ids[k], i.getStringExtra(keys[k]));
		}
	}

	// Open/close, a topic, composer targets, subscriptions.
	@Test
	public void leftMenuAndSubscriptions() throws Exception {
		BoardActivity b = board();
		View m = b.findViewById(R.id.board_left_menu), btn = b.findViewById(R.id.title_btn_left);
		View c = b.findViewById(R.id.composer_button_sou);
		// Two clicks open and then close the left menu; the composer buttons are INVISIBLE once it
		// is closed and VISIBLE again after a third click.
		click(btn);
		click(btn);
		assertEquals(GONE, m.getVisibility());
		assertEquals(INVISIBLE, c.getVisibility());
		click(btn);
		assertEquals(VISIBLE, c.getVisibility());
		// Choosing the menu's second row sets the title to that topic, closes the menu and loads
		// its two items.
		menu(b).performItemClick(null, 1, 1);
		settle(1500);
		assertEquals("科技", title(b));
		assertEquals(GONE, m.getVisibility());
		assertEquals(2, list(b).getData().size());
		int[] ids = {R.id.composer_button_sou, R.id.composer_button_ding, R.id.composer_button_shou, R.id.composer_button_his};
		Class<?>[] to = {SearchActivity.class, RssActivity.class, CollectActivity.class, HistoryActivity.class};
		Intent[] in = new Intent[4];
		for (int k = 0; k < 4; k++) {
			click(b.findViewById(ids[k]));
			is(to[k], in[k] = next(b));
		}
		RssActivity r = open(in[1]);
		ListView l = (ListView) r.findViewById(R.id.rss_list);
		assertEquals(3, l.getCount());
		assertFalse(((CheckBox) l.getAdapter().getView(2, null, l).findViewById(R.id.rss_check)).isChecked());
		// Tapping the unchecked third topic subscribes to it, so the third entry of the subscribed
		// query becomes id 13.
		l.performItemClick(null, 2, 2);
		assertEquals("13", db().queryTopicByTypeidAndRss("1", "true").get(2).getId());
		r.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
		// Returning RESULT_OK to the board makes it reload the menu, which now has three topics.
		shadowOf(b).receiveResult(in[1], Activity.RESULT_OK, null);
		settle(500);
		assertEquals(3, menu(b).getInputAdapter().getCount());
	}

	// Sort stands after a restart; drop rule {from, to, sel, new}.
	@Test
	public void sortModeAndDropRule() throws Exception {
		BoardActivity b = board();
		click(b.findViewById(R.id.title_btn_left));
		View pai = b.findViewById(R.id.composer_button_pai);
		click(pai);
		LeftMenuAdapter a = (LeftMenuAdapter) menu(b).getInputAdapter();
		// The drop listener is private in DragSortListView, so it is read by reflection and called
		// as a finished drag would call it.
		DragSortListView.DropListener d = (DragSortListView.DropListener) f(DragSortListView.class, "mDropListener").get(menu(b));
		// Dropping row 0 on row 1 while in sort mode puts topic 12 first once sort mode ends.
		d.drop(0, 1);
		click(pai);
		assertEquals("12", db().queryTopicByTypeidAndRss("1", "true").get(0).getId());
		destroy(b);
		server.requests.clear();
		// After destroy and a new boot the board opens on 科技, the new first topic; a split into
		// two parts means page one was requested exactly once.
		assertEquals("科技", title(board()));
		assertEquals(2, server.requests.toString().split("category=12&page=1").length);
		// With {1,4,3,2}, moving row 1 to 4 shifts rows 2 to 4 up, so the selected row 3 becomes
		// 2. With {1,4,1,4} the selected row moves with the drag, and with {4,1,2,3} moving 4 up
		// pushes 2 down to 3. Rows outside the moved range, 0 and 5, keep their index, and {2,2}
		// changes nothing.
		for (int[] c : new int[][] {{1, 4, 3, 2}, {1, 4, 1, 4}, {4, 1, 2, 3}, {1, 4, 0, 0}, {1, 4, 5, 5}, {2, 2, 2, 2}}) {
			ArrayList<Topic> t = new ArrayList<>();
			for (int i = 0; i < 6; i++) {
				t.add(new Topic("" + i, "" + i, "", "1", "true"));
			}
			a.setTopics(t);
			a.setSelectItem(c[2]);
			d.drop(c[0], c[1]);
			assertEquals(c[3], a.getSelecteItem());
			// The selection must still point at the same topic, whose id equals its original
			// index.
			assertEquals("" + c[2], a.getItem(c[3]).getId());
		}
	}

	// Link page: navigation, download, error, no network.
	@SuppressWarnings("unchecked")
	@Test
	public void webPage() throws Exception {
		BoardActivity b = board();
		tab(b, 4);
		WebViewActivity w = open(next(b));
		assertEquals("专题", title(w));
		WebView v = (WebView) w.findViewById(R.id.my_web);
		ShadowWebView s = shadowOf(v);
		assertEquals(PAGE, s.getLastLoadedUrl());
		// Two history entries, so that back and forward both have somewhere to go.
		s.pushEntryToHistory(PAGE);
		s.pushEntryToHistory(PAGE + "?2");
		for (int id : new int[] {R.id.btn_back, R.id.btn_pre, R.id.btn_ref}) {
			click(w.findViewById(id));
		}
		assertEquals(1, s.getGoBackInvocations());
		assertEquals(1, s.getGoForwardInvocations());
		assertEquals(1, s.getReloadInvocations());
		// Starts a download through the page's listener. The id WebViewActivity records is
		// completed by broadcast, and the page must then open the package-archive type.
		s.getDownloadListener().onDownloadStart(server.base() + "files/app88.apk", "", "", "", 0);
		long id = ((ArrayList<Long>) f(WebViewActivity.class, "downloadIds").get(w)).get(0);
		w.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra("extra_download_id", id));
		settle(500);
		assertEquals("application/vnd.android.package-archive", next(w).getType());
		String err = "file:///android_asset/error.html";
		// Error -2 loads the local error page. Without a network, the link is refused with a toast
		// and the error page stays.
		s.getWebViewClient().onReceivedError(v, -2, "", PAGE);
		assertEquals(err, s.getLastLoadedUrl());
		net(null);
		s.getWebViewClient().shouldOverrideUrlLoading(v, PAGE);
		assertEquals(w.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(err, s.getLastLoadedUrl());
		// After destroy a completion broadcast must start nothing, which shows the activity's
		// receiver is gone.
		destroy(w);
		MoFangApplication.application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra("extra_download_id", id));
		settle(500);
		assertNull(next(w));
	}

	// Ad banner, network check; right menu; quit.
	@Test
	public void adsRightMenuQuit() throws Exception {
		// With no network at boot, the board shows the no-network dialog.
		net(null);
		BoardActivity b = board();
		assertEquals("广告", ((TextView) ((ViewGroup) b.findViewById(R.id.board_ad_bar)).getChildAt(0)).getText());
		assertEquals("没有可用的网络", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		int[] ids = {R.id.board_menu_sao, R.id.board_menu_download, R.id.board_menu_feedback};
		Class<?>[] to = {SaoActivity.class, DownloadControlActivity.class, FeedbackActivity.class};
		for (int k = 0; k < 3; k++) {
			// The right popup is reopened in each round, because choosing an item starts an
			// activity.
			click(b.findViewById(R.id.title_btn_right));
			click(shadowOf(MoFangApplication.application).getLatestPopupWindow().getContentView().findViewById(ids[k]));
			is(to[k], next(b));
		}
		// The first back shows the press-again toast; the second starts QuitActivity with
		// quit=true, and opening it finishes the board.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(b.getString(R.string.click_quit), ShadowToast.getTextOfLatestToast());
		b.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		Intent i = next(b);
		is(QuitActivity.class, i);
		assertTrue(i.getBooleanExtra("quit", false));
		open(i);
		assertTrue(b.isFinishing());
	}

	// {items, rows}: rows 10, 20, 30 are ads, the rest items.
	@Test
	public void adRowRule() throws Exception {
		Context b = MoFangApplication.application;
		BaseContentAdapter[] as = {new MNewListviewAdapter(b), new MpartListAdapter(b), new MPictureListviewAdapter(b), new MVideoListviewAdapter(b)};
		Class<?>[] cs = {MNew.class, MPart.class, MPicture.class, MVideo.class};
		for (int k = 0; k < 4; k++) {
			// {10, 11}: ten items plus one ad row at 10. 25 items give 27 rows with ads at 10 and
			// 20, and 29 items give 32 rows with ads at 10, 20 and 30.
			for (int[] c : new int[][] {{10, 11}, {25, 27}, {29, 32}}) {
				ArrayList<Object> d = new ArrayList<>(), rows = new ArrayList<>();
				for (int i = 0; i < c[0]; i++) {
					d.add(cs[k].newInstance());
				}
				as[k].setData(d);
				assertEquals(c[1], as[k].getCount());
				for (int r = 0; r < c[1]; r++) {
					// Row 0 is an item even though 0 % 10 is 0; every other multiple of ten is an
					// ad and is skipped.
					if (r == 0 || r % 10 != 0) {
						rows.add(as[k].getItem(r));
					}
				}
				// The rows that are not ads must give back the data list in its original order.
				assertEquals(d, rows);
			}
		}
	}

	// Empty later page keeps the list; empty page 1: null_layout.
	@Test
	public void pagingRule() throws Exception {
		server.requests.clear();
		BoardActivity b = board();
		// Page 3 is empty, so the list keeps its 12 items and the page number does not advance;
		// the third pull asks for page 3 again, which makes two requests for it.
		pull(b, true);
		pull(b, true);
		pull(b, true);
		assertEquals(12, list(b).getData().size());
		assertEquals(3, server.requests.toString().split("category=11&page=3").length);
		// Adds a subscribed topic whose page one is empty; the first tab then shows null_layout
		// instead of a list.
		db().addSortTopics(new ArrayList<>(Arrays.asList(new Topic("19", "空", "", "1", "true"))), "1", "true");
		tab(b, 0);
		assertEquals(VISIBLE, b.findViewById(R.id.null_layout).getVisibility());
	}
}
