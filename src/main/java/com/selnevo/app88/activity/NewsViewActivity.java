/*
 * Chooses one of three sources from the intent. A "url" shows the web view alone. Otherwise
 * "partID", when present, is fetched as a part, or else "newsID" as an article, both through
 * MediumTask into showNew. showNew fills the adapter and only then attaches the favourite and
 * comment listeners, so none are attached here before a successful load. The loaded id is also
 * written to the shared MoFangApplication.commentId.
 */
package com.selnevo.app88.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.adapter.NewsViewNativeAdapter;
import com.selnevo.app88.entity.MNew;
import com.selnevo.app88.entity.MPart;
import com.selnevo.app88.task.MediumTask;
import com.selnevo.app88.util.CommentUtil;
import com.selnevo.app88.util.NetUtil;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.ArrayList;

/**
 * Shows an article ("newsID") or a text item ("partID") block by block, or a page ("url") in a web
 * view. Favourite and comments work once the item has loaded.
 */
public class NewsViewActivity extends BaseActivity {

	ListView mListView;
	WebView mWebView;
	NewsViewNativeAdapter mAdapter;
	/**
	 * String id of the shown item; it stays null for a web page.
	 */
	String id;
	/**
	 * The loaded item, set only by a successful showNew. It is an MPart when partID was used,
	 * because the part is passed where an MNew is expected.
	 */
	MNew mNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_view_layout);
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("classes"));
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.news_list);
		mWebView = (WebView) findViewById(R.id.news_web);

		String url = getIntent().getStringExtra("url");
		if (url != null) {
			// A page has no id, so no favourite and no comments.
			mListView.setVisibility(View.GONE);
			findViewById(R.id.detail_bar).setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
			// A plain WebViewClient keeps clicked links inside this web view instead of handing
			// them to a browser.
			mWebView.setWebViewClient(new WebViewClient());
			NetUtil.initWebView(mWebView);
			NetUtil.loadUrl(mWebView, url);
		} else {
			mAdapter = new NewsViewNativeAdapter(this);
			mListView.setAdapter(mAdapter);
			// partID takes precedence when both ids are given.
			if (getIntent().getStringExtra("partID") != null) {
				id = getIntent().getStringExtra("partID");
				new MediumTask.GetMPartTask(this, new MediumTask.OnGetPartListener() {

					@Override
					public void onGetPart(MPart mPart) {
						showNew(mPart);
					}
				}).execute(id);
			} else {
				id = getIntent().getStringExtra("newsID");
				new MediumTask.GetMNewTask(this, new MediumTask.OnGetMNewListener() {

					@Override
					public void onGetMNew(MNew droidNew) {
						showNew(droidNew);
					}
				}).execute(id);
			}
		}
		MoFangApplication.getGaTracker().set("&cd", "新闻详情页面");
	}

	/**
	 * A failed fetch gives null, or for a part an item without content: only a toast then.
	 */
	void showNew(MNew item) {
		if (item == null || item.getContent() == null) {
			makeShortToast(R.string.detail_load_fail, null);
			return;
		}
		mNew = item;
		mAdapter.setNews(item.getContent());
		mAdapter.notifyDataSetChanged();
		MoFangApplication.commentId = id;

		findViewById(R.id.detail_collect).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Parts and articles go to different history methods under the same "favrate" tag
				// that CollectActivity passes to its tabs.
				if (mNew instanceof MPart) {
					MoFangApplication.application.manager.addMPartHistory((MPart) mNew, "favrate");
				} else {
					MoFangApplication.application.manager.addMNewHistory(mNew, "favrate");
				}
				makeShortToast(R.string.detail_collect_success, null);
			}
		});
		// The id must be a decimal number string, because it becomes the comment topic id.
		long topicId = Long.parseLong(id);
		CommentUtil.setTalkButtonListener(findViewById(R.id.detail_talk), this, topicId);
		CommentUtil.setTalkNumListener(findViewById(R.id.detail_talk_num), this, topicId, mNew.getT(),
				new ArrayList<Comment>());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sending a comment clears the id, so it is set again when the item is back in view.
		if (mNew != null) {
			MoFangApplication.commentId = id;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy. The web view exists in every mode, so it is destroyed even
		// when it was not used.
		mWebView.destroy();
	}
}
