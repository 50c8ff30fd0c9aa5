package com.selnevo.app88.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.selnevo.app88.Constant;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.activity.DownloadControlActivity;
import com.selnevo.app88.entity.DownloadingVideo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * 已下载的视频列表：点击播放本地的 v2.m3u8；DEL_DOWNLOAD_BROAD 切换每行的删除按钮，删除时连同文件夹一起删。
 */
public class DownloadedFragment extends BaseFragment {

	public static DownloadedFragment newInstance() {
		return new DownloadedFragment();
	}

	View view;
	ListView mListView;
	/**
	 * Created before initList and before the receiver is registered, because both call setData on
	 * it.
	 */
	DownloadedAdapter mAdapter;

	/**
	 * 删除模式，每收到一次 DEL_DOWNLOAD_BROAD 翻转一次
	 */
	boolean showDel = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.downloaded_fragment, container, false);
		mListView = (ListView) view.findViewById(R.id.downloaded_list);
		mAdapter = new DownloadedAdapter();
		mListView.setAdapter(mAdapter);
		// Fills the list once now; after this it changes only on broadcasts and deletions.
		initList();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// In delete mode a tap on the row does nothing; only the row's delete button acts.
				if (showDel) {
					return;
				}
				// The path is DOWNLOAD_MEDIA_PATH/<videoNamme>/v2.m3u8, inside the same folder
				// delLocalVideo removes; for a video named "a" it is
				// DOWNLOAD_MEDIA_PATH/a/v2.m3u8.
				File file = new File(Constant.DOWNLOAD_MEDIA_PATH + File.separator
						+ mAdapter.getItem(position).getVideoNamme() + File.separator + "v2.m3u8");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "video/*");
				startActivity(intent);
				// The analytics label is the video's folder name, not the title shown in the row.
				MoFangApplication.getGaTracker().send(
						MapBuilder.createEvent("已下载页面", "点击", mAdapter.getItem(position).getVideoNamme(), null).build());
			}
		});

		// A finished download and the delete toggle from DownloadControlActivity both lead to a
		// reload through initList.
		IntentFilter filter = new IntentFilter("down_load_video_success");
		filter.addAction(DownloadControlActivity.DEL_DOWNLOAD_BROAD);
		// Registered on the application's LocalBroadcastManager, so only broadcasts sent through
		// that local manager arrive here.
		LocalBroadcastManager.getInstance(MoFangApplication.application).registerReceiver(receiver, filter);
		MoFangApplication.getGaTracker().set("&cd", "已下载列表页面");
		return view;
	}

	/**
	 * Every action it hears reloads the list. Only the delete action also flips showDel, and the
	 * reload's notifyDataSetChanged makes getView redraw the buttons in the new mode, so two
	 * toggles in a row return the list to normal mode.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DownloadControlActivity.DEL_DOWNLOAD_BROAD.equals(intent.getAction())) {
				showDel = !showDel;
			}
			initList();
		}
	};

	void initList() {
		// Replaces the adapter's list with a new query result; setData turns a null result into an
		// empty list.
		mAdapter.setData(MoFangApplication.application.manager.queryLocalVideos());
	}

	/**
	 * 删除记录和 DOWNLOAD_MEDIA_PATH/<name> 文件夹（里面只有列表文件和分段文件）
	 */
	void delLocalVideo(DownloadingVideo video) {
		// The record is removed first and the folder after it. The list is reloaded at the end, so
		// the row disappears even when File.delete fails, because that call returns false and does
		// not throw.
		MoFangApplication.application.manager.delLocalVideo(video.getDownloadId());
		File dir = new File(Constant.DOWNLOAD_MEDIA_PATH + File.separator + video.getVideoNamme());
		// listFiles returns null when the folder is missing or unreadable, and the loop is then
		// skipped.
		File[] files = dir.listFiles();
		if (files != null) {
			// Only direct children are deleted, and dir.delete removes only an empty folder, so
			// this assumes the folder has no subfolders.
			for (File file : files) {
				file.delete();
			}
		}
		dir.delete();
		initList();
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView; otherwise the receiver would go on
		// reloading the adapter of a destroyed view.
		LocalBroadcastManager.getInstance(MoFangApplication.application).unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng page timing, ended under the same name in onPause.
		MobclickAgent.onPageStart("已下载列表页面");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("已下载列表页面");
	}

	/**
	 * Stored in each row's tag so that a recycled row skips findViewById.
	 */
	static class Holder {
		TextView name;
		Button del;
	}

	class DownloadedAdapter extends BaseAdapter {

		/**
		 * Replaced, not copied, by setData; it starts empty so getCount works before the first
		 * query.
		 */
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
			// The id is the position, so it changes when rows shift after a delete.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// final so that the delete listener below captures this row's video.
			final DownloadingVideo video = videos.get(position);
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.download_item, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.download_name);
				holder.del = (Button) convertView.findViewById(R.id.download_del);
				// 已下载的行没有进度
				convertView.findViewById(R.id.download_progress_layout).setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Shows getVideoParent; getVideoNamme is used only for the folder path.
			holder.name.setText(video.getVideoParent());
			holder.del.setVisibility(showDel ? View.VISIBLE : View.GONE);
			// A new listener is set on every bind, so a recycled row never deletes the video it
			// showed before.
			holder.del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delLocalVideo(video);
				}
			});
			return convertView;
		}
	}
}
