/*
 * Lists the topics of one type read from the local database. A tap toggles a topic's subscription,
 * writes it back at once and refreshes the row. The type comes from the "count" extra and is used
 * by the query, the update, the menu cache reset and the analytics page name. Both the title
 * button and the back key go through back(), so the caller always receives RESULT_OK.
 */
package com.selnevo.app88.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.entity.Topic;
import com.selnevo.app88.fragment.LeftMenuFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Lists every topic of the type in "count" with its subscribed state; a tap subscribes or
 * unsubscribes and stores it. Always finishes with RESULT_OK so the left menu reloads.
 */
public class RssActivity extends BaseActivity {

	String type;
	/**
	 * Loaded once in onCreate in _id order. Taps change these objects in place, so the on-screen
	 * order stays as loaded even though the database moves a toggled topic.
	 */
	ArrayList<Topic> topics;
	RssAdapter mRssAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_layout);
		setTitleTextView(R.string.board_rss_title);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});

		type = getIntent().getStringExtra("count");
		topics = MoFangApplication.application.manager.queryTopicByTypeid(type);

		ListView listView = (ListView) findViewById(R.id.rss_list);
		mRssAdapter = new RssAdapter();
		listView.setAdapter(mRssAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Topic topic = topics.get(position);
				// Only a case-insensitive "true" counts as subscribed; a null or any other value
				// becomes "true" on the tap.
				String rss = "true".equalsIgnoreCase(topic.getRss()) ? "false" : "true";
				topic.setRss(rss);
				// The database deletes and reinserts the row, so the topic goes to the end of its
				// new state's list the next time that list is queried.
				MoFangApplication.application.manager.updateTopicRss(topic.getId(), type, rss);
				// The remembered menu position of this type may no longer exist.
				LeftMenuFragment.showCountMap.remove(type);
				// Redraws the rows so the check box follows the new value.
				mRssAdapter.notifyDataSetChanged();
			}
		});
		MoFangApplication.getGaTracker().set("&cd", "订阅页面" + type);
	}

	void back() {
		// The result must be set before finish so it reaches the caller.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause must stay paired with the same page name.
		MobclickAgent.onPageStart("订阅页面" + type);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("订阅页面" + type);
	}

	class RssAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return topics.size();
		}

		@Override
		public Topic getItem(int position) {
			return topics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled row is given; the title and the check box are set on
			// every bind, so reused rows show the right topic.
			if (convertView == null) {
				convertView = LayoutInflater.from(RssActivity.this).inflate(R.layout.rss_item, parent, false);
			}
			Topic topic = topics.get(position);
			((TextView) convertView.findViewById(R.id.rss_title)).setText(topic.getTitle());
			((CheckBox) convertView.findViewById(R.id.rss_check)).setChecked("true".equalsIgnoreCase(topic.getRss()));
			return convertView;
		}
	}
}
