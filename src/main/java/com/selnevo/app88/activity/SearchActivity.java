/*
 * Search screen with a text box and a history list. A trimmed, non-empty query is added to the
 * application's search history, opens SearchResultActivity with the query as the "title" extra,
 * and sends an analytics event. Tapping a history row opens results for that entry without adding
 * it again. The clear button empties the history through the application. After each change the
 * adapter is told to redraw the list.
 */
package com.selnevo.app88.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.adapter.SearchHistoryAdapter;

public class SearchActivity extends BaseActivity {
	EditText mSearchEditText;
	Button mSearchOkButton;
	ListView mSearchListView;
	SearchHistoryAdapter mSearchHistoryAdapter;
	Button mClearnHisButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);

		mSearchEditText = (EditText) findViewById(R.id.search_text);
		mSearchOkButton = (Button) findViewById(R.id.search_ok);
		mSearchListView = (ListView) findViewById(R.id.search_history);
		mSearchHistoryAdapter = new SearchHistoryAdapter(this);
		mSearchListView.setAdapter(mSearchHistoryAdapter);

		mClearnHisButton = (Button) findViewById(R.id.clearn_history);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);

		mSearchOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty, so it gets the toast and
				// nothing is saved.
				String search = mSearchEditText.getText().toString().trim();
				if (search.length() > 0) {
					MoFangApplication.application.addSearchHistory(search);
					Intent i = new Intent(SearchActivity.this, SearchResultActivity.class);
					i.putExtra("title", search);
					startActivity(i);
					// The list is refreshed after the result screen starts, so the new entry is
					// already in place when the user comes back.
					mSearchHistoryAdapter.notifyDataSetChanged();
					MoFangApplication
							.getGaTracker()
							.send(MapBuilder.createEvent("搜索页面", "点击", search, null)
									.build());
				} else {
					Toast.makeText(SearchActivity.this, R.string.search_not_null, Toast.LENGTH_SHORT).show();
				}
			}
		});

		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(SearchActivity.this, SearchResultActivity.class);
				// The history entry at this position becomes the query, and the same text is used
				// as the event label below.
				i.putExtra("title", mSearchHistoryAdapter.getItem(position));
				startActivity(i);
				MoFangApplication
						.getGaTracker()
						.send(MapBuilder.createEvent("搜索页面", "点击", mSearchHistoryAdapter.getItem(position),
								null).build());
			}
		});

		mClearnHisButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing goes through the application, and the list redraws right after so the
				// rows vanish at once.
				MoFangApplication.application.clearnSearchHis();
				mSearchHistoryAdapter.notifyDataSetChanged();
				MoFangApplication
						.getGaTracker()
						.send(MapBuilder.createEvent("搜索页面", "点击", "清除历史", null).build());
			}
		});

		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleTextView(R.string.right_line2);
		// Redraws the list once at startup after all listeners are set.
		mSearchHistoryAdapter.notifyDataSetChanged();
		MoFangApplication.getGaTracker().set("&cd", "搜索页面");
	}
}
