/*
 * Shows search results for the query in the "title" extra, split into bottom tabs with one tab per
 * content type that DIYItem marks as shown. Each tab owns a ContentFragment built with that type
 * and the query. All fragments are added hidden in one transaction, and the first is then shown in
 * a second one. Tapping a tab begins a new transaction in the shared field t that shows its
 * fragment, hides the rest and highlights its button.
 */
package com.selnevo.app88.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.entity.DIYItem;
import com.selnevo.app88.fragment.ContentFragment;

import java.util.ArrayList;

public class SearchResultActivity extends BaseActivity {
	/**
	 * Holds one fragment per shown tab, at the same index as its button in buttons.
	 */
	ContentFragment mSearchResultFragments[];
	String titleString;
	ArrayList<Button> buttons = new ArrayList<Button>();
	/**
	 * The transaction currently in use; each tab click replaces it with a fresh one.
	 */
	FragmentTransaction t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_layout);

		titleString = getIntent().getStringExtra("title");
		initBottom(this, (LinearLayout) findViewById(R.id.main_bottom));

		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		setTitleTextView(R.string.search_result);
		MoFangApplication.getGaTracker().set("&cd", "搜索结果页面");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	// Builds one bottom tab per visible content type, each backed by its own result fragment
	private void initBottom(final FragmentActivity context, LinearLayout bottomLayout) {
		final ArrayList<DIYItem> items = DIYItem.parseItemList(context, "content_item", "content", true, false);
		if (items.size() > 0) {
			// Sized for every item, hidden ones too; only the first buttons.size() slots ever get
			// a fragment.
			mSearchResultFragments = new ContentFragment[items.size()];
			t = context.getSupportFragmentManager().beginTransaction();

			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = 0; i < items.size(); i++) {
				// A hidden type gets no tab: button and fragment share the slot of the shown types
				final int j = buttons.size();
				final DIYItem diyItem = items.get(i);
				String type = diyItem.getTypeString();
				if (diyItem.isShow()) {
					View view = inflater.inflate(R.layout.content_bottom_text, null);
					final Button button = (Button) view.findViewById(R.id.button);
					// Index 2 of the bottomPicMap entry for this type is used as the string
					// resource id for the tab label.
					button.setText(MoFangApplication.bottomPicMap.get(diyItem.getTypeString())[2].intValue());
					buttons.add(button);
					Bundle args = new Bundle();
					args.putString("type", type);
					args.putString("title", titleString);
					mSearchResultFragments[j] = ContentFragment.newInstance(args);
					// Add, attach and hide place each fragment in the content container without
					// showing it until its tab is picked.
					t.add(R.id.content, mSearchResultFragments[j]);
					t.attach(mSearchResultFragments[j]);
					t.hide(mSearchResultFragments[j]);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A committed transaction cannot be reused, so each click begins its
							// own.
							t = context.getSupportFragmentManager().beginTransaction();
							for (int k = 0; k < buttons.size(); k++) {
								// j is fixed when the listener is made, so each tab compares the
								// loop index with its own slot: with three tabs, tapping the
								// second shows slot 1 and hides slots 0 and 2.
								if (k == j) {
									t.show(mSearchResultFragments[k]);
									buttons.get(k).setTextColor(SearchResultActivity.this.getResources().getColor(R.color.main_bottom));
								} else {
									t.hide(mSearchResultFragments[k]);
									buttons.get(k).setTextColor(SearchResultActivity.this.getResources().getColor(R.color.gray_text));
								}
							}
							// commitAllowingStateLoss lets the switch go through even after the
							// activity state has been saved.
							t.commitAllowingStateLoss();
						}
					});
					bottomLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
				}
			}
			// The adds are committed first, and showing the first tab goes in a separate
			// transaction after them.
			t.commitAllowingStateLoss();
			t = context.getSupportFragmentManager().beginTransaction();
			t.show(mSearchResultFragments[0]);
			t.commitAllowingStateLoss();
			// Only the first tab starts highlighted, matching the fragment shown just above.
			buttons.get(0).setTextColor(getResources().getColor(R.color.main_bottom));
		}
	}
}
