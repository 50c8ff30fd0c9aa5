/*
 * Sets up the comment buttons and posts comments through the Cyan SDK. A missing SDK access token
 * sends the user to the login popup; otherwise the first listener opens the comment editor, and
 * the second submits the EditText text directly. submitComment reports the result with toasts. On
 * success it sends one extra request for a stored MoFangApplication.commentId, then either
 * finishes the activity or sends the SEND_COMMENT_SUCCESS local broadcast.
 */
package com.selnevo.app88.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.selnevo.app88.Constant;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.activity.BaseActivity;
import com.selnevo.app88.activity.MyCommentListActivity;
import com.selnevo.app88.activity.MyEditCommentActivity;
import com.selnevo.app88.http.HttpClients;
import com.selnevo.app88.widget.menu.MenuUtils;
import com.sohu.cyan.android.sdk.api.CyanSdk;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;

import java.text.MessageFormat;
import java.util.ArrayList;

public class CommentUtil {
	
	/**
	 * Action of the local broadcast sent after a successful submit when isFinish is false;
	 * receivers must register through LocalBroadcastManager to get it.
	 */
	public static final String SEND_COMMENT_SUCCESS = "send_comment_success";

	/**
	 * 点击发表评论按钮的回调函数
	 */
	public static void setTalkButtonListener(View mTalkImageView,
			final Activity activity, final long topicId) {
		mTalkImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null access token is treated as logged out. The login popup is anchored to the
				// R.id.new_content view, so the activity's layout must contain that view.
				if (MoFangApplication.cyanSdk.getAccessToken() == null) {
					MenuUtils
					.getinstenes()
					.initLoginPopuWindows(activity,
							activity.findViewById(R.id.new_content));
				} else {					
					Intent intent = new Intent(activity,
							MyEditCommentActivity.class);
					intent.putExtra("topic_id", topicId);
					activity.startActivity(intent);
				}
			}
		});
	}

	/**
	 * 点击发表评论按钮的回调函数
	 */
	public static void setTalkButtonListener(View mTalkImageView,
			final BaseActivity activity, final long topicId,
			final EditText editCommentPic, final boolean isFinish) {
		mTalkImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MoFangApplication.cyanSdk.getAccessToken() == null) {					
					// Unlike the first overload, this one asks in a two-button dialog before
					// opening the login popup.
					DialogMag.build2ButtonDialog(
							activity,
							activity.getString(R.string.login_null),
							activity.getString(R.string.login_now),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									MenuUtils
											.getinstenes()
											.initLoginPopuWindows(activity,
													activity.findViewById(R.id.new_content));
								}
							}).show();
				} else {					
					submitComment(activity, 0, 0, editCommentPic,
							topicId, isFinish);
				}

			}
		});
	}

	/**
	 * 提交评论
	 * @param replyId
	 * @param rate
	 * @param editCommentPic
	 * @param mTopicId
	 * @param isFinish
	 */
	public static void submitComment(final BaseActivity activity, long replyId, float rate,
			EditText editCommentPic, long mTopicId, final boolean isFinish) {

		String editTxt = editCommentPic.getText().toString();
		// Text made only of whitespace, such as "   ", trims to "", so it shows the comment_null
		// toast and nothing is sent.
		if (editTxt == null || editTxt.trim().equals("")) {
			activity.makeShortToast(R.string.comment_null, null);
		} else {
			// Both callbacks use the captured activity to show toasts, and a success may finish
			// that activity.
			CyanRequestListener<SubmitResp> submitListener = new CyanRequestListener<SubmitResp>() {
				
				@Override
				public void onRequestSucceeded(SubmitResp data) {					
					// Only when an id is stored: the id is taken and cleared here so it is sent once,
					// and the extra request runs on a pool thread.
					if (MoFangApplication.commentId != null) {
						final String commentId = MoFangApplication.commentId;
						MoFangApplication.commentId = null;
						Runnable net = new Runnable() {
							
							@Override
							public void run() {
								// The response of this request is ignored; only the request itself
								// is made.
								String url = MessageFormat.format(Constant.ADD_ITIONAL_OPERATION, 
										Constant.BASE_URL_STRING,"6","4",commentId,"");
								HttpClients.doGetBytes(url);
							}
						};
						ThreadPoolUtils.execute(net);
					}
					activity.makeShortToast(R.string.comment_success, null);
					// isFinish chooses the path: true closes the posting screen, false keeps it
					// and notifies receivers through the broadcast.
					if (isFinish) {
						activity.finish();
					} else {
						LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(SEND_COMMENT_SUCCESS));
					}
				}
				
				@Override
				public void onRequestFailed(CyanException e) {					
					activity.makeShortToast(R.string.comment_error, null);
				}
			};
			String title = "";
			try {
				// The result arrives later through submitListener; a CyanException thrown here at
				// once gets the same error toast as onRequestFailed.
				CyanSdk.getInstance(activity).submitComment(mTopicId,
						editTxt, replyId, title, 42, rate, "metadata",
						submitListener);
			} catch (CyanException e) {
				activity.makeShortToast(R.string.comment_error, null);
			}
		}

	}

	/**
	 * 评论列表点击事件
	 * @param mTalkNumRelativeLayout
	 * @param activity
	 * @param topicId
	 * @param name
	 * @param hots 热评
	 */
	public static void setTalkNumListener(View mTalkNumRelativeLayout,
			final Activity activity, final long topicId, final String name,
			final ArrayList<Comment> hots) {
		mTalkNumRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click reads the topicId, name and hots captured when the listener was set.
				gotoCommentListActivity(activity, topicId, name, hots);
			}
		});
	}

	/**
	 * 跳转到评论列表
	 * @param activity
	 * @param topicId
	 * @param name
	 * @param hots 热评
	 */
	public static void gotoCommentListActivity(final Activity activity,
			long topicId, String name, final ArrayList<Comment> hots) {
		Intent intent = new Intent(activity, MyCommentListActivity.class);
		intent.putExtra("topic_id", topicId);
		intent.putExtra("name", name);
		// The list goes in through the Serializable overload of putExtra under the key "hot".
		intent.putExtra("hot", hots);
		activity.startActivity(intent);
	}

}
