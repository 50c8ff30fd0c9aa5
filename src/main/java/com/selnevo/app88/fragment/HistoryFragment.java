/*
 * Shows a locally stored list of browsed or saved items of one content kind, with an empty-state
 * picture when nothing is stored. newInstance fixes the kind code and the save type. onCreateView
 * picks the adapter for that code, and initList queries the matching store through
 * MoFangApplication.application.manager and pushes the result into that adapter. The list is
 * rebuilt on every resume, each time the fragment is shown again, and on each local
 * DEL_HISTORY_STRING broadcast; the receiver registered in onCreateView is removed in
 * onDestroyView.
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
import android.widget.ImageView;
import android.widget.ListView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.adapter.BaseContentAdapter;
import com.selnevo.app88.adapter.MNewListviewAdapter;
import com.selnevo.app88.adapter.MPictureListviewAdapter;
import com.selnevo.app88.adapter.MVideoListviewAdapter;
import com.selnevo.app88.adapter.MovePicCangAdapter;
import com.selnevo.app88.adapter.MpartListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class HistoryFragment extends BaseFragment {

	/**
	 * Numeric content kind kept as text; it is parsed with Integer.valueOf on each use, so it must
	 * hold a decimal integer or both switches throw NumberFormatException.
	 */
	String dataType;
	/**
	 * Compared case-insensitively with "favrate" and "history" in initList to choose the
	 * empty-state picture; it is also passed to every query except the one for code 101.
	 */
	String saveType;

	/**
	 * Both values must be set before onCreateView runs, since it reads dataType at once.
	 */
	public static HistoryFragment newInstance(String type, String saveType) {
		HistoryFragment sf = new HistoryFragment();
		sf.dataType = type;
		sf.saveType = saveType;
		return sf;
	}

	int nowPage = 1;
	View view;
	ListView mListView;
	PullToRefreshListView mPullToRefreshListView;

	BaseContentAdapter mBaseContentAdapter;
	ArrayList dataList = new ArrayList();
	BroadcastReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.content_fragment_layout, null);

		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.content_list);
		// Pull-to-refresh is switched off, so the wrapper only supplies the inner ListView;
		// reloads come from lifecycle calls and the broadcast instead.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Only codes 1, 2, 4, 6 and 101 select an adapter, and initList handles the same codes.
		switch (Integer.valueOf(dataType)) {
		case 1:
			mBaseContentAdapter = new MNewListviewAdapter(getActivity());
			break;
		case 2:
			mBaseContentAdapter = new MPictureListviewAdapter(getActivity());
			break;
		case 4:
			mBaseContentAdapter = new MVideoListviewAdapter(getActivity());
			break;
		case 6:
			mBaseContentAdapter = new MpartListAdapter(getActivity());
			break;
		case 101:
			mBaseContentAdapter = new MovePicCangAdapter(getActivity());
			break;
		}

		// initList runs before setAdapter, so the adapter already holds data when the list first
		// binds to it.
		initList();
		mListView.setAdapter(mBaseContentAdapter);
		// The screen name carries both codes, so each kind and save type combination is reported
		// as its own screen.
		MoFangApplication.getGaTracker().set("&cd", "浏览历史或者收藏列表页面" + dataType + "__" + saveType);

		// Reloads on a local DEL_HISTORY_STRING broadcast, so deletions made elsewhere show up
		// without leaving the page, until the view is destroyed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				initList();
			}
		}, new IntentFilter(DEL_HISTORY_STRING));

		return view;
	}

	@Override
	public void onDestroyView() {
		// Without this, a fragment whose view is gone would still be reloaded by later broadcasts.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("浏览历史或者收藏列表页面" + dataType + "__" + saveType);

		// Reloading on every resume picks up entries added or removed while another screen was in
		// front.
		initList();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("浏览历史或者收藏列表页面" + dataType + "__" + saveType);
	}

	/**
	 * Action of the local broadcast that makes each HistoryFragment with a live view reload its
	 * list.
	 */
	public static final String DEL_HISTORY_STRING = "del_history_string";

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Going from hidden to shown does not call onResume, so the list is reloaded here too.
		if (!hidden) {
			initList();
		}
	}

	/**
	 * Replaces dataList with a fresh query result, hands it to the adapter, then switches between
	 * the list and the empty layout. For example, saveType "History" with zero rows takes the
	 * second branch, shows null_history and hides list_null.
	 */
	void initList() {
		switch (Integer.valueOf(dataType)) {
		case 1:
			dataList = MoFangApplication.application.manager.quareMNewHistory(saveType);
			break;
		case 2:
			dataList = MoFangApplication.application.manager.quareMPictureHistory(saveType);
			break;
		case 4:
			dataList = MoFangApplication.application.manager.quareMvideoHistory(saveType);
			break;
		case 6:
			dataList = MoFangApplication.application.manager.quareMPartHistory(saveType);
			break;
		case 101:
			dataList = MoFangApplication.application.manager.quareNewsPicture();
			break;
		}
		mBaseContentAdapter.setData(dataList);
		if (dataList.size() == 0) {
			// Any other saveType shows no empty layout, though the list is still hidden below.
			if (saveType.equalsIgnoreCase("favrate")) {
				view.findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(R.id.null_image)).setImageResource(R.drawable.null_collect);
				((ImageView) view.findViewById(R.id.null_image)).setColorFilter(MoFangApplication.application.getResources().getColor(
						R.color.main_bottom));
			} else if (saveType.equalsIgnoreCase("history")) {
				view.findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
				view.findViewById(R.id.list_null).setVisibility(View.GONE);
				((ImageView) view.findViewById(R.id.null_image)).setImageResource(R.drawable.null_history);
			}

			mListView.setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.null_layout).setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
		}
	}
}
