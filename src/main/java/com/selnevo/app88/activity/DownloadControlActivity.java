/*
 * Hosts two download lists on one screen and switches between them with a pair of title tabs.
 * onCreate binds the views, builds both fragments through initFragemnt and fills the storage line
 * from Utils. The left tab shows the downloaded list with the storage line, and the right tab
 * shows the downloading list with start-all, stop-all and clear buttons. Bulk actions go out
 * through DownloadReciver's static senders, while the delete-mode toggle is sent as a local
 * broadcast under DEL_DOWNLOAD_BROAD.
 */
package com.selnevo.app88.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.fragment.DownloadedFragment;
import com.selnevo.app88.fragment.DownloadingFragment;
import com.selnevo.app88.reciver.DownloadReciver;
import com.selnevo.app88.util.DialogMag;
import com.selnevo.app88.util.NetworkUtil;
import com.selnevo.app88.util.Utils;

public class DownloadControlActivity extends BaseActivity {

	DownloadedFragment downloadedFragment;

	DownloadingFragment downloadingFragment;

	FragmentTransaction mFragmentTransaction;

	Button mDownloadTitleLeftButton;

	Button mDownloadTitleRightButton;

	/**
	 * Text colors for the selected tab (cslDown) and the unselected one (cslUp); each tab click
	 * swaps them between the two title buttons.
	 */
	ColorStateList cslDown;
	ColorStateList cslUp;

	Button mStartAllButton;

	Button mStopAllButton;

	Button mClearnButton;

	TextView mDeviceCountTextView;

	/**
	 * Action of the local broadcast sent each time delete mode is toggled, either by the
	 * title-right button or by leaving delete mode on a tab switch.
	 */
	public static String DEL_DOWNLOAD_BROAD = "del_download_broad";

	/**
	 * Delete mode as tracked here: the title-right button flips it, and either tab click resets it
	 * to false.
	 */
	boolean showDel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_layout);
		mDownloadTitleLeftButton = (Button) findViewById(R.id.down_title_left);
		mDownloadTitleRightButton = (Button) findViewById(R.id.down_title_right);
		mDeviceCountTextView = (TextView) findViewById(R.id.device_content);
		mStartAllButton = (Button) findViewById(R.id.start_all);
		mStopAllButton = (Button) findViewById(R.id.stop_all);
		mClearnButton = (Button) findViewById(R.id.clearn);
		Resources resource = getBaseContext().getResources();
		cslDown = resource.getColorStateList(R.color.main_bottom);
		cslUp = resource.getColorStateList(android.R.color.white);
		// The tab listeners below hide and show the two fragment fields that initFragemnt assigns
		// here.
		initFragemnt();
		// device_count has two placeholders: $var gets Utils.getAllSize() and $car gets
		// Utils.getAvailaleSize(), each turned into text by concatenating it with an empty string.
		mDeviceCountTextView
				.setText(MoFangApplication.application.getString(R.string.device_count)
						.replace("$var", Utils.getAllSize() + "").replace("$car", Utils.getAvailaleSize() + ""));
		findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDownloadTitleLeftButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDownloadTitleLeftButton.setBackgroundResource(R.drawable.title_button_left_down);
				mDownloadTitleRightButton.setBackgroundResource(R.drawable.title_button_right_up);
				mDownloadTitleLeftButton.setTextColor(cslDown);
				mDownloadTitleRightButton.setTextColor(cslUp);
				mStartAllButton.setVisibility(View.GONE);
				mStopAllButton.setVisibility(View.GONE);
				mClearnButton.setVisibility(View.GONE);
				mDeviceCountTextView.setVisibility(View.VISIBLE);
				mFragmentTransaction = getSupportFragmentManager().beginTransaction();
				mFragmentTransaction.hide(downloadingFragment);
				mFragmentTransaction.show(downloadedFragment);
				// commitAllowingStateLoss lets the switch go through even after the activity state
				// has been saved, but the change can then be lost on restore.
				mFragmentTransaction.commitAllowingStateLoss();
				// If delete mode is on, the flag is cleared and the same broadcast as the toggle
				// is sent, so the switch acts like one extra press of the title-right button.
				if (showDel) {
					showDel = false;
					LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(
							new Intent(DEL_DOWNLOAD_BROAD));
				}
			}
		});
		mDownloadTitleRightButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the left tab: downloading list shown, bulk buttons shown, storage line
				// hidden.
				mDownloadTitleLeftButton.setBackgroundResource(R.drawable.title_button_left_up);
				mDownloadTitleRightButton.setBackgroundResource(R.drawable.title_button_right_down);
				mDownloadTitleLeftButton.setTextColor(cslUp);
				mDownloadTitleRightButton.setTextColor(cslDown);
				mStartAllButton.setVisibility(View.VISIBLE);
				mStopAllButton.setVisibility(View.VISIBLE);
				mClearnButton.setVisibility(View.VISIBLE);
				mDeviceCountTextView.setVisibility(View.GONE);
				mFragmentTransaction = getSupportFragmentManager().beginTransaction();
				mFragmentTransaction.show(downloadingFragment);
				mFragmentTransaction.hide(downloadedFragment);
				mFragmentTransaction.commitAllowingStateLoss();
				if (showDel) {
					showDel = false;
					LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(
							new Intent(DEL_DOWNLOAD_BROAD));
				}
			}
		});

		mStartAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On Wi-Fi the start-all broadcast goes out at once; on any other connection a
				// two-button dialog with the down_3g message is shown, and the listener passed to
				// it sends the same broadcast.
				if (NetworkUtil.isWiFiActive(DownloadControlActivity.this)) {
					DownloadReciver.sendStartAllDownBoard(DownloadControlActivity.this);
				} else {
					DialogMag.build2ButtonDialog(DownloadControlActivity.this,
							getString(R.string.prompt), getString(R.string.down_3g),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							DownloadReciver.sendStartAllDownBoard(DownloadControlActivity.this);
						}
					}).show();
				}
			}
		});

		mStopAllButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DownloadReciver.sendStopAllDownBoard(DownloadControlActivity.this);
			}
		});

		mClearnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The clear-all broadcast is sent only from the listener given to this dialog.
				DialogMag.buildOKButtonDialog(DownloadControlActivity.this,
						getString(R.string.prompt), getString(R.string.del_all_download),
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DownloadReciver.sendClearnAllDownBoard(DownloadControlActivity.this);
					}
				});
			}
		});

		findViewById(R.id.title_btn_right).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the flag and broadcasts the toggle; the tab listeners read the flag later
				// to decide whether to send the broadcast again.
				showDel = !showDel;
				LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(
						new Intent(DEL_DOWNLOAD_BROAD));
			}
		});

	}

	/**
	 * 初始化下载中和已下载两个页面
	 */

	private void initFragemnt() {
		// Both fragments go into the same container in one transaction, and hiding the downloading
		// list while showing the downloaded one gives the same state that the left tab's listener
		// sets.
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		downloadingFragment = DownloadingFragment.newInstance();
		downloadedFragment = DownloadedFragment.newInstance();
		mFragmentTransaction.add(R.id.content, downloadingFragment);
		mFragmentTransaction.add(R.id.content, downloadedFragment);
		mFragmentTransaction.attach(downloadingFragment);
		mFragmentTransaction.attach(downloadedFragment);
		mFragmentTransaction.hide(downloadingFragment);
		mFragmentTransaction.show(downloadedFragment);
		mFragmentTransaction.commitAllowingStateLoss();
	}
}
