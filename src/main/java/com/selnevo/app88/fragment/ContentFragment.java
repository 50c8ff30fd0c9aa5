/*
 * Shows one paged list whose adapter is chosen by the type argument, loading pages through
 * MediumTask.GetMediumTask and passing the results to that adapter. onCreateView reads the
 * arguments, builds the views and adapter, and wires pull-to-refresh before it starts the first
 * load, so every field is set before loadPage runs. nowPage is the only paging state: a pull up
 * asks for nowPage + 1, and nowPage advances only when that page brings items. For the video list
 * without a keyword, a banner header is fetched on a pool thread and applied on the UI thread.
 */
package com.selnevo.app88.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnevo.app88.Constant;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.adapter.BaseContentAdapter;
import com.selnevo.app88.adapter.MNewListviewAdapter;
import com.selnevo.app88.adapter.MPictureListviewAdapter;
import com.selnevo.app88.adapter.MVideoListviewAdapter;
import com.selnevo.app88.adapter.MVideoSingleListviewAdapter;
import com.selnevo.app88.adapter.MpartListAdapter;
import com.selnevo.app88.adapter.VideoPagerAdapter;
import com.selnevo.app88.entity.VideoBannerBean;
import com.selnevo.app88.http.HttpClients;
import com.selnevo.app88.task.MediumTask;
import com.selnevo.app88.util.ThreadPoolUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * One topic's list (or one type's search results when "title" holds a keyword). Pull down reloads
 * page 1, pull up appends the next page. Videos on the board get a banner pager on top.
 */
public class ContentFragment extends BaseFragment {

	String type;
	String id;
	String classes;
	String keyword;

	/**
	 * Bundle{type, id (topic id), classes (topic title), title (search keyword, absent on the board)}
	 */
	public static ContentFragment newInstance(Bundle bundle) {
		ContentFragment sf = new ContentFragment();
		sf.setArguments(bundle);
		return sf;
	}

	/**
	 * Starts at 1 and goes back to 1 whenever page 1 returns, so a pull down after several pages
	 * restarts the count.
	 */
	int nowPage = 1;
	View view;
	ListView mListView;
	PullToRefreshListView mPullToRefreshListView;
	ProgressBar progressBar;
	BaseContentAdapter mBaseContentAdapter;
	ViewPager bannerPager;
	VideoPagerAdapter mVideoPagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		type = args.getString("type");
		id = args.getString("id");
		classes = args.getString("classes");
		keyword = args.getString("title");

		view = inflater.inflate(R.layout.content_fragment_layout, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.content_list);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullToRefreshListView.getRefreshableView();

		// Integer.valueOf throws when type is null or not a number, so that argument is required;
		// any number not listed falls through to the article adapter.
		switch (Integer.valueOf(type)) {
		case 2:
			mBaseContentAdapter = new MPictureListviewAdapter(getActivity());
			break;
		case 4:
			// With no keyword the list uses MVideoListviewAdapter and gets the banner header,
			// while a search uses MVideoSingleListviewAdapter and no banner.
			if (TextUtils.isEmpty(keyword)) {
				mBaseContentAdapter = new MVideoListviewAdapter(getActivity());
				// initBanner adds a list header, and here it runs before setAdapter below; older
				// ListView releases reject addHeaderView once an adapter is set.
				initBanner(inflater);
			} else {
				mBaseContentAdapter = new MVideoSingleListviewAdapter(getActivity());
			}
			break;
		case 6:
			mBaseContentAdapter = new MpartListAdapter(getActivity());
			break;
		case 1:
		default:
			mBaseContentAdapter = new MNewListviewAdapter(getActivity());
			break;
		}
		mListView.setAdapter(mBaseContentAdapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPage(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Asks for the page after the last one that brought items. An empty answer leaves
				// nowPage unchanged, so nowPage 3 requests 4, gets nothing, and the next pull up
				// asks for 4 again.
				loadPage(nowPage + 1);
			}
		});

		// The first load runs on every view creation, so a recreated view reloads page 1.
		loadPage(1);
		MoFangApplication.getGaTracker().set("&cd", "内容列表页面" + type + "_" + classes);
		return view;
	}

	/**
	 * Page 1 replaces the list (an empty answer shows the empty look); a later page is appended
	 * and becomes the current page only when it brought items.
	 */
	void loadPage(final int page) {
		// The task gets type, id, page, a page size of 10, keyword and classes in that order, with
		// a null id, keyword or classes sent as an empty string.
		new MediumTask.GetMediumTask(getActivity(), new MediumTask.OnGetDataListener() {

			@Override
			public void onGetData(ArrayList<?> data) {
				// The refresh indicator is stopped for every result, null or empty included, so a
				// failed pull does not leave it spinning.
				mPullToRefreshListView.onRefreshComplete();
				if (page == 1) {
					nowPage = 1;
					// Page 1 always replaces the adapter's data, even with null or empty data, and
					// only then is the empty layout shown or hidden.
					mBaseContentAdapter.setData(data);
					if (data == null || data.size() == 0) {
						view.findViewById(R.id.null_layout).setVisibility(View.VISIBLE);
					} else {
						view.findViewById(R.id.null_layout).setVisibility(View.GONE);
					}
				} else if (data != null && data.size() > 0) {
					nowPage = page;
					mBaseContentAdapter.addData(data);
				}
			}
		}, progressBar).execute(type, id == null ? "" : id, "" + page, "10", keyword == null ? "" : keyword,
				classes == null ? "" : classes);
	}

	/**
	 * The banner pager is a list header, shown once the server sent banners.
	 */
	private void initBanner(LayoutInflater inflater) {
		// Inflating against the list with attach false gives the header the list's layout params
		// without adding it to the list a second time.
		View header = inflater.inflate(R.layout.board_video_banner, mListView, false);
		bannerPager = (ViewPager) header.findViewById(R.id.board_banner_pager);
		mVideoPagerAdapter = new VideoPagerAdapter(getActivity());
		bannerPager.setAdapter(mVideoPagerAdapter);
		mListView.addHeaderView(header);

		// Fills the GET_VIDEO_BANNER pattern with the base URL as {0} and the topic_id string
		// resource as {1}.
		final String url = MessageFormat.format(Constant.GET_VIDEO_BANNER, Constant.BASE_URL_STRING,
				getString(R.string.topic_id));
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread; parseBanners returns an empty list rather than null when
				// anything fails, so beans needs no null check below.
				final ArrayList<VideoBannerBean> beans = VideoBannerBean.parseBanners(HttpClients.doGetBytes(url));
				Activity activity = getActivity();
				// getActivity is null once the fragment is detached, in which case the banners are
				// dropped.
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The pager keeps its layout visibility until at least one banner
							// arrives; with none, nothing changes.
							if (beans.size() > 0) {
								mVideoPagerAdapter.setBeans(beans);
								bannerPager.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause build the same name from type and classes, so
		// each start pairs with its end.
		MobclickAgent.onPageStart("内容列表页面" + type + "_" + classes);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("内容列表页面" + type + "_" + classes);
	}
}
