/*
 * Keeps the list in two parts. The hot comments passed in the intent stay fixed, while the loaded
 * comments are replaced as a whole by each successful load. loadComments runs once from onCreate
 * and again whenever the send-success broadcast arrives, which also empties the input box. The
 * receiver is registered on the application's broadcast manager and removed in onDestroy.
 */
package com.selnevo.app88.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.util.CommentUtil;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 一个话题的评论列表：先是带来的热评，再是从评论服务读到的评论；底部可以直接发表（isFinish 为 false），
 * 发表成功的广播 SEND_COMMENT_SUCCESS 会重新读列表。
 */
public class MyCommentListActivity extends BaseActivity {

	long topicId;

	ArrayList<Comment> hots;

	ListView mListView;

	CommentAdapter mAdapter;

	EditText mCommentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_layout);
		// A missing "topic_id" extra gives 0.
		topicId = getIntent().getLongExtra("topic_id", 0);
		hots = (ArrayList<Comment>) getIntent().getSerializableExtra("hot");
		// A missing "hot" extra becomes an empty list, so the adapter can always count and index
		// the hot comments.
		if (hots == null) {
			hots = new ArrayList<Comment>();
		}
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = (ListView) findViewById(R.id.comment_list);
		mAdapter = new CommentAdapter();
		mListView.setAdapter(mAdapter);
		mCommentEditText = (EditText) findViewById(R.id.comment_edit);
		// Passing false keeps this screen open after sending, so the list can refresh in place.
		CommentUtil.setTalkButtonListener(findViewById(R.id.comment_send), this, topicId, mCommentEditText, false);

		LocalBroadcastManager.getInstance(MoFangApplication.application).registerReceiver(receiver,
				new IntentFilter(CommentUtil.SEND_COMMENT_SUCCESS));
		loadComments();
		MoFangApplication.getGaTracker().set("&cd", "评论列表页面");
	}

	/**
	 * Created by a field initialiser, so it already exists when onCreate registers it.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mCommentEditText.setText("");
			loadComments();
		}
	};

	void loadComments() {
		try {
			// A failed request leaves the current list as it is; only a successful one replaces
			// it.
			MoFangApplication.cyanSdk.loadTopicComments(topicId, new CyanRequestListener<ArrayList<Comment>>() {

				@Override
				public void onRequestSucceeded(ArrayList<Comment> data) {
					mAdapter.setData(data);
				}

				@Override
				public void onRequestFailed(CyanException e) {
				}
			});
		} catch (CyanException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(MoFangApplication.application).unregisterReceiver(receiver);
		super.onDestroy();
	}

	static class Holder {
		TextView nickname;
		TextView hot;
		TextView time;
		TextView content;
	}

	/**
	 * 前 hots.size() 行是热评，后面是读到的评论
	 */
	class CommentAdapter extends BaseAdapter {

		/**
		 * Starts empty, so only the hot comments show until the first load succeeds.
		 */
		ArrayList<Comment> comments = new ArrayList<Comment>();

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		void setData(ArrayList<Comment> list) {
			// A null result clears the loaded part rather than keeping the old comments.
			comments = list == null ? new ArrayList<Comment>() : list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return hots.size() + comments.size();
		}

		@Override
		public Comment getItem(int position) {
			// Positions below hots.size() index the hot list; the rest are shifted down by that
			// size. With 2 hot and 5 loaded comments there are 7 rows, and position 3 gives loaded
			// comment 1.
			return position < hots.size() ? hots.get(position) : comments.get(position - hots.size());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled row reuses the view lookups stored in its Holder tag instead of finding
			// them again.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(MyCommentListActivity.this).inflate(R.layout.comment_item, parent, false);
				holder.nickname = (TextView) convertView.findViewById(R.id.comment_nickname);
				holder.hot = (TextView) convertView.findViewById(R.id.comment_hot);
				holder.time = (TextView) convertView.findViewById(R.id.comment_time);
				holder.content = (TextView) convertView.findViewById(R.id.comment_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Comment comment = getItem(position);
			holder.nickname.setText(comment.nickname);
			// Set on every bind, so a recycled row from the hot part loses its label when it is
			// reused lower down.
			holder.hot.setVisibility(position < hots.size() ? View.VISIBLE : View.GONE);
			holder.time.setText(format.format(comment.create_time));
			holder.content.setText(comment.content);
			return convertView;
		}
	}
}
