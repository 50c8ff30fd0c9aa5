/*
 * Plays one video whose id comes either from a list item or from a bare id extra, shows its
 * details, and wires the download, favourite and comment buttons. A list item lets the details
 * appear at once. A details fetch always runs, though, and only its result, stored in mVideo,
 * starts playback and attaches the button listeners. The local receiver set up in onCreate reports
 * the download service's start or error, and onDestroy stops playback and removes the receiver.
 */
package com.selnevo.app88.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.entity.MVideo;
import com.selnevo.app88.reciver.DownloadReciver;
import com.selnevo.app88.task.MediumTask;
import com.selnevo.app88.util.CommentUtil;
import com.sohu.cyan.android.sdk.entity.Comment;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Plays one video ("video" from a list, or "ids" from a banner or a push). The details call gives
 * the stream URL; download, favourite and comments work once it has answered.
 */
public class VideoActivity extends BaseActivity {

	VideoView mVideoView;
	String id;
	/**
	 * Null until the fetch returns a video with a URL; the click listeners and onResume rely on it
	 * being set.
	 */
	MVideo mVideo;

	// The download service tells by local broadcast whether the video was queued.
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter admits only the start and error actions, so anything other than start
			// here is the error case.
			if (intent.getAction().equals("down_load_start")) {
				makeShortToast(R.string.detail_down_start, null);
			} else {
				makeShortToast(R.string.detail_down_error, null);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.detail_download).setVisibility(View.VISIBLE);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setMediaController(new MediaController(this));

		MVideo video = (MVideo) getIntent().getSerializableExtra("video");
		if (video != null) {
			id = video.getId();
			// Fills the fields from the list item before the network answers; showVideo later
			// overwrites them with the fetched data.
			showDetails(video);
		} else {
			id = getIntent().getStringExtra("ids");
		}
		// Runs in both cases with the id, so playback always waits for this fetch.
		new MediumTask.GetVideoTask(this, new MediumTask.OnGetMvideoListener() {

			@Override
			public void onGetMvideo(MVideo result) {
				showVideo(result);
			}
		}).execute(id);

		IntentFilter filter = new IntentFilter("down_load_start");
		filter.addAction("down_load_error");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		MoFangApplication.getGaTracker().set("&cd", "视频详情页面");
	}

	void showDetails(MVideo video) {
		((TextView) findViewById(R.id.title_text)).setText(video.getT());
		((TextView) findViewById(R.id.video_title)).setText(video.getT());
		((TextView) findViewById(R.id.video_time)).setText(getString(R.string.detail_duration, video.getDuration()));
		((TextView) findViewById(R.id.video_published)).setText(getString(R.string.detail_published,
				video.getPublished()));
		String count;
		try {
			// Formats with grouping for the Chinese locale, e.g. "1234567" shows as "1,234,567"; a
			// null or non-numeric count raises NumberFormatException and shows "0".
			count = NumberFormat.getInstance(Locale.CHINA).format(Long.valueOf(video.getViewCount()));
		} catch (NumberFormatException e) {
			count = "0";
		}
		((TextView) findViewById(R.id.video_view_count)).setText(getString(R.string.detail_view_count, count));
	}

	/**
	 * A failed fetch gives null: only a toast then.
	 */
	void showVideo(MVideo result) {
		// On this path no button gets a listener, so download, favourite and comments do nothing.
		if (result == null || result.getUrl() == null) {
			makeShortToast(R.string.detail_load_fail, null);
			return;
		}
		mVideo = result;
		showDetails(mVideo);
		mVideoView.setVideoURI(Uri.parse(mVideo.getUrl()));
		mVideoView.start();
		// Points the shared comment id at this video now that it has loaded.
		MoFangApplication.commentId = id;

		findViewById(R.id.detail_download).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The id names the download's folder, the title is shown as its parent.
				DownloadReciver.sendDownLoadVideoBoard(VideoActivity.this, mVideo.getId(), mVideo.getP(),
						mVideo.getId(), mVideo.getUrl(), mVideo.getT(), true, 0);
			}
		});
		findViewById(R.id.detail_collect).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves under "favrate"; a repeated tap replaces the earlier row for this id.
				MoFangApplication.application.manager.addMovieHistory(mVideo, "favrate");
				makeShortToast(R.string.detail_collect_success, null);
			}
		});
		// The comment helpers take the id as a long, so the id must be a decimal number here.
		long topicId = Long.parseLong(id);
		CommentUtil.setTalkButtonListener(findViewById(R.id.detail_talk), this, topicId);
		CommentUtil.setTalkNumListener(findViewById(R.id.detail_talk_num), this, topicId, mVideo.getT(),
				new ArrayList<Comment>());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sending a comment clears the id, so it is set again when the video is back in view.
		if (mVideo != null) {
			MoFangApplication.commentId = id;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the stream before the view goes away; the receiver removal pairs with the
		// registration in onCreate.
		mVideoView.stopPlayback();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
}
