/*
 * Lists the videos still downloading, read from the application's manager, showing a progress bar,
 * a downloaded/total count and a running or paused state for each. initList runs the query again
 * on creation, on any local broadcast about a new, started, finished or failed download, on the
 * delete toggle and after a row is deleted. The progress shown therefore changes only on those
 * events, not continuously. showDel is flipped only by the delete broadcast and read by getView to
 * show each row's delete button. The receiver is registered from onCreateView until onDestroyView.
 */
package com.selnevo.app88.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.activity.DownloadControlActivity;
import com.selnevo.app88.entity.DownloadingVideo;
import com.selnevo.app88.reciver.DownloadReciver;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 下载中的视频列表：显示进度和状态，随下载服务的本地广播刷新；DEL_DOWNLOAD_BROAD 切换每行的删除按钮。
 */
public class DownloadingFragment extends BaseFragment {

	public static DownloadingFragment newInstance() {
		return new DownloadingFragment();
	}

	View view;
	ListView mListView;
	DownloadingAdapter mAdapter;

	/**
	 * 删除模式，每收到一次 DEL_DOWNLOAD_BROAD 翻转一次
	 */
	boolean showDel = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.downloading_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.downloading_list);
		mAdapter = new DownloadingAdapter();
		mListView.setAdapter(mAdapter);
		initList();

		// Each of these actions causes a full reload, no matter what the intent carries.
		IntentFilter filter = new IntentFilter("down_load_new_video");
		filter.addAction("down_load_video_success");
		filter.addAction("down_load_start");
		filter.addAction("down_load_error");
		filter.addAction(DownloadControlActivity.DEL_DOWNLOAD_BROAD);
		LocalBroadcastManager.getInstance(MoFangApplication.application).registerReceiver(receiver, filter);
		MoFangApplication.getGaTracker().set("&cd", "正在下载列表页面");
		return view;
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Flips delete mode, so two toggles in a row return to normal mode; the reload below
			// redraws the buttons.
			if (DownloadControlActivity.DEL_DOWNLOAD_BROAD.equals(intent.getAction())) {
				showDel = !showDel;
			}
			initList();
		}
	};

	void initList() {
		// Asks for the downloading set; a null result becomes an empty list in setData.
		mAdapter.setData(MoFangApplication.application.manager.queryDownloadingVideos());
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView.
		LocalBroadcastManager.getInstance(MoFangApplication.application).unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("正在下载列表页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("正在下载列表页面");
	}

	/**
	 * Stored in each row's tag; it reuses the same download_item layout as the downloaded list,
	 * with the progress views filled in this time.
	 */
	static class Holder {
		TextView name;
		ProgressBar progressBar;
		TextView count;
		TextView state;
		Button del;
	}

	class DownloadingAdapter extends BaseAdapter {

		ArrayList<DownloadingVideo> videos = new ArrayList<DownloadingVideo>();

		void setData(ArrayList<DownloadingVideo> list) {
			videos = list == null ? new ArrayList<DownloadingVideo>() : list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public DownloadingVideo getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// final so the delete listener captures this row's video.
			final DownloadingVideo video = videos.get(position);
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.download_item, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.download_name);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_progress);
				holder.count = (TextView) convertView.findViewById(R.id.download_count);
				holder.state = (TextView) convertView.findViewById(R.id.download_state);
				holder.del = (Button) convertView.findViewById(R.id.download_del);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(video.getVideoParent());
			// The bar's maximum is the total count and its progress is the downloaded count; with
			// 3 of 10 done it is 30% full and the text reads 3/10.
			holder.progressBar.setMax(video.getCount());
			holder.progressBar.setProgress(video.getDownCount());
			holder.count.setText(video.getDownCount() + "/" + video.getCount());
			// Only getDownNow equal to 1 counts as downloading; every other value is shown as
			// paused.
			holder.state.setText(video.getDownNow() == 1 ? R.string.misc_downloading : R.string.misc_paused);
			holder.del.setVisibility(showDel ? View.VISIBLE : View.GONE);
			// A new listener on every bind keeps a recycled row tied to its current video.
			holder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 先让服务停掉这个视频的下载，再删掉记录
					DownloadReciver.sendStopDownBoard(getActivity(), video.getVideoNamme());
					// The record is removed by download id, while the stop message names the video
					// by getVideoNamme.
					MoFangApplication.application.manager.delDownloadingVideo(video.getDownloadId());
					// Reloads at once instead of waiting for a broadcast from the service.
					initList();
				}
			});
			return convertView;
		}
	}
}
