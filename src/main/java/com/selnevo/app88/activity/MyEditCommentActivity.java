/*
 * Reads the topic id from the intent and hands the send button, the input box and that id to
 * CommentUtil, which does the sending. The screen holds no other logic.
 */
package com.selnevo.app88.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.util.CommentUtil;

/**
 * 发表评论：发送成功后关闭（isFinish 为 true）。
 */
public class MyEditCommentActivity extends BaseActivity {

	long topicId;

	EditText mCommentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_comment_layout);
		// A missing extra gives 0.
		topicId = getIntent().getLongExtra("topic_id", 0);
		setTitleTextView(R.string.misc_edit_comment_title);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCommentEditText = (EditText) findViewById(R.id.comment_edit);
		CommentUtil.setTalkButtonListener(findViewById(R.id.comment_send), this, topicId, mCommentEditText, true);
		MoFangApplication.getGaTracker().set("&cd", "发表评论页面");
	}
}
