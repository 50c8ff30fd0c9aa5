/*
 * Shows a swipeable pager of picture URLs in one of two modes, chosen by the launching intent: a
 * picture set loaded asynchronously by its id, or an article's URL list passed in with a start
 * page. picUrls, picDescs and the pager's current item are state shared by the page counter, the
 * save button and the favourite button, and each of them only acts once picUrls is non-empty.
 * Saving hands the URL to the download broadcast. The receiver registered at the end of onCreate
 * and released in onDestroy reports success with a toast.
 */
package com.selnevo.app88.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.adapter.MainPagerAdapter;
import com.selnevo.app88.entity.MNewContent;
import com.selnevo.app88.entity.MPicture;
import com.selnevo.app88.entity.MPictureList;
import com.selnevo.app88.entity.NewsPicture;
import com.selnevo.app88.reciver.DownloadReciver;
import com.selnevo.app88.task.MediumTask;

import java.util.ArrayList;

/**
 * Pages through the pictures of a set ("picid") or of an article ("picUrls", "position", "news").
 * The current picture can be saved to the phone or kept as a favourite.
 */
public class PictureReadActivity extends BaseActivity {

	ViewPager mViewPager;
	MainPagerAdapter mAdapter;
	TextView mIndexTextView;
	TextView mDescTextView;
	/**
	 * Starts empty so the buttons and the counter do nothing until a set has loaded; both modes
	 * replace it with another list rather than filling this one.
	 */
	ArrayList<String> picUrls = new ArrayList<String>();
	/**
	 * Only the set mode fills this; in article mode it stays empty and the description view is
	 * never set.
	 */
	ArrayList<String> picDescs = new ArrayList<String>();
	String picId;
	String picName;
	MNewContent news;

	// The download service answers with a global broadcast once the file is written.
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			makeShortToast(R.string.detail_pic_saved, null);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_read_layout);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mViewPager = (ViewPager) findViewById(R.id.pic_pager);
		mIndexTextView = (TextView) findViewById(R.id.detail_pic_index);
		mDescTextView = (TextView) findViewById(R.id.detail_pic_desc);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});

		picId = getIntent().getStringExtra("picid");
		if (picId != null) {
			picName = getIntent().getStringExtra("picName");
			((TextView) findViewById(R.id.title_text)).setText(picName);
			mAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, "2");
			mViewPager.setAdapter(mAdapter);
			new MediumTask.GetMPictureListTask(this, new MediumTask.OnGetMPictureListListener() {

				@Override
				public void onGetMPictureList(MPictureList mPictureList) {
					// An empty list counts as a failed load: the pager gets no pages and the
					// counter stays blank.
					if (mPictureList.getPicUrls().size() == 0) {
						makeShortToast(R.string.detail_load_fail, null);
						return;
					}
					picUrls = mPictureList.getPicUrls();
					picDescs = mPictureList.getPicDescs();
					mAdapter.setPictureList(picUrls);
					// Any earlier showIndex call returned early on the empty list, so the counter
					// for the first page is set here once the data exists.
					showIndex(0);
				}
			}).execute(picId);
		} else {
			news = (MNewContent) getIntent().getSerializableExtra("news");
			((TextView) findViewById(R.id.title_text)).setText(news.getT());
			picUrls = getIntent().getStringArrayListExtra("picUrls");
			mAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, "1");
			mAdapter.setPictureList(picUrls);
			mViewPager.setAdapter(mAdapter);
			// Falls back to the first page when the caller passes no position.
			int position = getIntent().getIntExtra("position", 0);
			mViewPager.setCurrentItem(position);
			// The counter for the starting page is set directly here rather than left to the page
			// listener.
			showIndex(position);
		}

		findViewById(R.id.detail_save).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (picUrls.size() > 0) {
					String url = picUrls.get(mViewPager.getCurrentItem());
					// The file name is the text after the last slash, e.g. ".../img/a.jpg" saves
					// as "a.jpg"; a URL with no slash gives -1 + 1 = 0 and keeps the whole URL as
					// the name.
					DownloadReciver.sendDownLoadPicBoard(PictureReadActivity.this,
							url.substring(url.lastIndexOf("/") + 1), url);
				}
			}
		});
		findViewById(R.id.detail_collect).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (picUrls.size() == 0) {
					return;
				}
				int position = mViewPager.getCurrentItem();
				if (picId != null) {
					// For a set the whole set is the favourite: the first picture stands as its
					// cover and the count is the number of URLs loaded; saving again replaces the
					// earlier favourite row with the same id.
					MPicture mPicture = new MPicture();
					mPicture.setId(picId);
					mPicture.setT(picName);
					// Read from the launching intent at tap time, so it is null when the caller
					// passed no "classes".
					mPicture.setClasses(getIntent().getStringExtra("classes"));
					mPicture.setUrl(picUrls.get(0));
					mPicture.setHasPicCount(picUrls.size());
					MoFangApplication.application.manager.addMPictureHistory(mPicture, "favrate");
				} else {
					// A picture of an article goes to the saved pictures, one row per position.
					MoFangApplication.application.manager.addNewsPicture(new NewsPicture(news.getId() + "_"
							+ position, picUrls.get(position), news.getT()));
				}
				makeShortToast(R.string.detail_collect_success, null);
			}
		});
		// Stays registered for the activity's whole life so a save that finishes after swiping
		// still shows its toast; onDestroy must unregister it.
		registerReceiver(receiver, new IntentFilter("down_load_success"));
		MoFangApplication.getGaTracker().set("&cd", "图片详情页面");
	}

	/**
	 * Shows "n/count" and, for a set, the description of that picture.
	 */
	void showIndex(int position) {
		// Guards both the page listener firing before a set has loaded and an empty article list.
		if (picUrls.size() == 0) {
			return;
		}
		// Position is zero-based, so position 1 of 7 URLs passes 2 and 7 to the format string.
		mIndexTextView.setText(getString(R.string.detail_pic_index, position + 1, picUrls.size()));
		// The bounds check lets article mode, which has no descriptions, skip the description
		// view.
		if (position < picDescs.size()) {
			mDescTextView.setText(picDescs.get(position));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
	}
}
