/*
 * Builds all tabs in one fragment transaction, with each tab's button and HistoryFragment sharing
 * one index, then shows tab 0 in a second transaction. Switching tabs only shows and hides
 * fragments that are already added, so each keeps its loaded state. The last tab is always type
 * 101 and is present even when no content type is shown.
 */
package com.selnevo.app88.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.entity.DIYItem;
import com.selnevo.app88.fragment.HistoryFragment;

import java.util.ArrayList;

/**
 * Shows the favourites: one HistoryFragment ("favrate") per shown content type, and a last tab of
 * the pictures saved from articles (type 101), switched by the bottom buttons.
 */
public class CollectActivity extends BaseActivity {

	/**
	 * The fragment and button lists stay parallel: index k in one belongs with index k in the
	 * other.
	 */
	ArrayList<HistoryFragment> mHistoryFragments = new ArrayList<HistoryFragment>();
	ArrayList<Button> buttons = new ArrayList<Button>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_layout);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleTextView(R.string.right_line12);
		initBottom((LinearLayout) findViewById(R.id.main_bottom));
		MoFangApplication.getGaTracker().set("&cd", "收藏页面");
	}

	private void initBottom(LinearLayout bottomLayout) {
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		for (DIYItem diyItem : DIYItem.parseItemList(this, "content_item", "content", true, false)) {
			if (diyItem.isShow()) {
				addTab(t, bottomLayout, diyItem.getTypeString(),
						getString(MoFangApplication.bottomPicMap.get(diyItem.getTypeString())[2].intValue()));
			}
		}
		// Added after the loop, so it is always the last tab. For example, three shown types give
		// tabs 0 to 2, and this tab becomes 3.
		addTab(t, bottomLayout, "101", getString(R.string.detail_collect_pic));
		// Every fragment is added hidden; then the first one is shown.
		t.commitAllowingStateLoss();
		// Transactions run in the order they are committed, so this show follows the adds above.
		showTab(0);
	}

	private void addTab(FragmentTransaction t, LinearLayout bottomLayout, String type, String label) {
		// Read before the add, so it equals this tab's position in both lists.
		final int index = mHistoryFragments.size();
		View view = LayoutInflater.from(this).inflate(R.layout.content_bottom_text, null);
		Button button = (Button) view.findViewById(R.id.button);
		button.setText(label);
		buttons.add(button);
		HistoryFragment fragment = HistoryFragment.newInstance(type, "favrate");
		mHistoryFragments.add(fragment);
		t.add(R.id.content, fragment);
		t.hide(fragment);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTab(index);
			}
		});
		bottomLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
	}

	private void showTab(int index) {
		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		// Exactly one fragment is shown and its button highlighted; every other tab is hidden and
		// greyed.
		for (int k = 0; k < mHistoryFragments.size(); k++) {
			if (k == index) {
				t.show(mHistoryFragments.get(k));
				buttons.get(k).setTextColor(getResources().getColor(R.color.main_bottom));
			} else {
				t.hide(mHistoryFragments.get(k));
				buttons.get(k).setTextColor(getResources().getColor(R.color.gray_text));
			}
		}
		t.commitAllowingStateLoss();
	}
}
