/*
 * Checks the push receiver, sign-in and comments against the in-memory push and comment SDKs and
 * the test server. The @Before hook signs out and clears the recorded operations, so every test
 * starts signed out. detail signs in through the news detail's popup and returns that detail
 * screen, which the comment tests build on. push builds the broadcasts the push SDK sends, and
 * signIn completes whichever LoginActivity a step starts.
 */
package com.selnevo.app88;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnevo.app88.activity.*;
import com.selnevo.app88.util.CommentUtil;
import com.sohu.cyan.android.sdk.entity.Comment;
import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PushCommentTest extends AppTest {

	@Before
	public void out() throws Exception {
		// cyanSdk is static and keeps its signed-in user across tests, so it is signed out here
		// before each test.
		MoFangApplication.cyanSdk.logOut();
		server.operations.clear();
	}

	/**
	 * Builds the same broadcast PushManager sends: the receiver action, the app's own package, and
	 * the method extra that picks the callback.
	 */
	private static Intent push(String m) {
		return new Intent(FrontiaPushMessageReceiver.ACTION).setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra("method", m);
	}

	/**
	 * The intent must target LoginActivity; a non-empty name signs in, and the login screen
	 * finishes.
	 */
	private static void signIn(Intent i) throws Exception {
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		Activity l = open(i);
		((EditText) l.findViewById(R.id.login_name)).setText("小明");
		click(l.findViewById(R.id.login_button));
		assertTrue(l.isFinishing());
	}

	private static NewsViewActivity detail() throws Exception {
		BoardActivity b = boot();
		ListView lv = ((PullToRefreshListView) b.findViewById(R.id.content_list)).getRefreshableView();
		// Clicks the first data row, past the pull-to-refresh headers, to open its detail.
		click(lv.getChildAt(lv.getHeaderViewsCount()));
		NewsViewActivity d = open(next(b));
		// While signed out, the talk button only shows a login popup, and the popup's button leads
		// to LoginActivity.
		click(d.findViewById(R.id.detail_talk));
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		click(p.getContentView().findViewById(R.id.login_popup_button));
		signIn(next(d));
		return d;
	}

	// bind reports ids and tags; a click opens the pushed item through QuitActivity; unbind binds again
	@Test
	public void push() throws Exception {
		BoardActivity b = boot();
		Application a = b.getApplication();
		// On boot the app reports its bind ids to the server as 88|appId|channerId|userId. It also
		// sets the tag 88, which shows up among the application's sent broadcasts.
		assertTrue(server.binds.contains("88|" + MoFangApplication.appId + "|" + MoFangApplication.channerId + "|" + MoFangApplication.userId));
		boolean tag = false;
		for (Intent i : shadowOf(a).getBroadcastIntents()) {
			tag |= "set_tags".equals(i.getStringExtra("method")) && i.getStringArrayListExtra("tags").equals(asList("88"));
		}
		assertTrue(tag);
		// A clicked notification first starts QuitActivity with quit false and from set to
		// from_push_string. QuitActivity then opens the item the custom content names, here type 1
		// with id 1001, as news 1001, and finishes.
		a.sendBroadcast(push("notification_clicked").putExtra("title", "要闻").putExtra("custom_content", "{\"type\":\"1\",\"ids\":\"1001\"}"));
		settle(300);
		Intent q = next(b);
		assertFalse(q.getBooleanExtra("quit", true));
		assertEquals("from_push_string", q.getStringExtra("from"));
		QuitActivity qa = open(q);
		Intent n = next(qa);
		assertEquals(NewsViewActivity.class.getName(), n.getComponent().getClassName());
		assertEquals("1001", n.getStringExtra("newsID"));
		assertTrue(qa.isFinishing());
		// Custom content that is not JSON still starts QuitActivity.
		a.sendBroadcast(push("notification_clicked").putExtra("custom_content", "{bad"));
		settle(300);
		assertEquals(QuitActivity.class.getName(), next(b).getComponent().getClassName());
		// Unbinding makes the app bind again, which adds exactly one bind entry.
		int k = server.binds.size();
		a.sendBroadcast(push("unbind"));
		settle(500);
		assertEquals(k + 1, server.binds.size());
	}

	// the header signs in through LoginActivity, shows the nickname, and signs out after asking
	@Test
	public void signInOut() throws Exception {
		BoardActivity b = boot();
		// The header sits in the left panel, so the left title button is clicked first.
		click(b.findViewById(R.id.title_btn_left));
		View h = b.findViewById(R.id.left_head);
		click(h);
		signIn(next(b));
		TextView u = b.findViewById(R.id.user_name);
		assertEquals("小明", u.getText().toString());
		// Clicking the header while signed in asks before signing out. Confirming restores the
		// sign-in label and drops the SDK token.
		click(h);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(b.getString(R.string.login_out_now), shadowOf(d).getMessage().toString());
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(b.getString(R.string.login_in), u.getText().toString());
		assertNull(MoFangApplication.cyanSdk.getAccessToken());
	}

	// popup login, editor (empty, submit, operation, close), then the list with its inline send
	@Test
	public void comments() throws Exception {
		NewsViewActivity d = detail();
		// detail leaves the user signed in, so the talk button now opens the editor for topic 1001
		// instead of the popup.
		click(d.findViewById(R.id.detail_talk));
		Intent e = next(d);
		assertEquals(1001L, e.getLongExtra("topic_id", 0));
		MyEditCommentActivity ed = open(e);
		// An empty send only toasts. A real send toasts success, logs operation 6|4|1001| on the
		// server and closes the editor.
		click(ed.findViewById(R.id.comment_send));
		assertEquals(d.getString(R.string.comment_null), getTextOfLatestToast());
		((TextView) ed.findViewById(R.id.comment_edit)).setText("好文");
		click(ed.findViewById(R.id.comment_send));
		assertEquals(d.getString(R.string.comment_success), getTextOfLatestToast());
		assertEquals(asList("6|4|1001|"), server.operations);
		assertTrue(ed.isFinishing());
		// The comment list is newest first, so the editor's comment is row 0, and the inline send
		// adds one row above it.
		click(d.findViewById(R.id.detail_talk_num));
		MyCommentListActivity l = open(next(d));
		ListView lv = l.findViewById(R.id.comment_list);
		int n = lv.getAdapter().getCount();
		assertEquals("好文", ((Comment) lv.getAdapter().getItem(0)).content);
		((TextView) l.findViewById(R.id.comment_edit)).setText("再来");
		click(l.findViewById(R.id.comment_send));
		assertEquals(n + 1, lv.getAdapter().getCount());
		assertEquals("再来", ((Comment) lv.getAdapter().getItem(0)).content);
	}

	// two quick submits send the operation once; a refused submit toasts comment_error
	@Test
	public void commentRules() throws Exception {
		NewsViewActivity d = detail();
		click(d.findViewById(R.id.detail_talk_num));
		MyCommentListActivity l = open(next(d));
		EditText t = l.findViewById(R.id.comment_edit);
		View s = l.findViewById(R.id.comment_send);
		// Both sends are clicked with no settle between them. Only one operation may be logged,
		// and commentId must be null once both are done.
		t.setText("一");
		s.performClick();
		t.setText("二");
		s.performClick();
		settle(1000);
		assertEquals(asList("6|4|1001|"), server.operations);
		assertNull(MoFangApplication.commentId);
		// Once signed out, the SDK refuses the submit, and submitComment must turn that failure
		// into the comment_error toast.
		MoFangApplication.cyanSdk.logOut();
		t.setText("三");
		CommentUtil.submitComment(l, 0, 0, t, 1001, false);
		assertEquals(l.getString(R.string.comment_error), getTextOfLatestToast());
	}
}
