/*
 * Side menu that lists the topics of the current content type, lets the user reorder them by
 * dragging, and holds buttons for search, subscription, favourites, history, sorting and the login
 * header. A local broadcast receiver drives it. A "show_count_string" action loads the topics for
 * a type and announces one of them. "show_left_string" animates the buttons as the menu opens or
 * closes and refreshes the user header, and "user_login_success" reloads that header. Picking a
 * topic sends a SHOW_CONTENT_STRING broadcast through sendContentBroad, and the static
 * showCountMap remembers the picked position per type, so switching back to a type restores it.
 */
package com.selnevo.app88.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.activity.CollectActivity;
import com.selnevo.app88.activity.HistoryActivity;
import com.selnevo.app88.activity.LoginActivity;
import com.selnevo.app88.activity.RssActivity;
import com.selnevo.app88.activity.SearchActivity;
import com.selnevo.app88.adapter.LeftMenuAdapter;
import com.selnevo.app88.entity.Topic;
import com.selnevo.app88.util.DialogMag;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.selnevo.app88.widget.jumpmenu.animation.ComposerButtonAnimation;
import com.selnevo.app88.widget.jumpmenu.animation.InOutAnimation;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.UserInfoResp;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class LeftMenuFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Action of the local broadcast that sendContentBroad emits for the chosen topic.
	 */
	public static final String SHOW_CONTENT_STRING = "show_content_string";

	/**
	 * Current type id, set only from the "count" extra of a show_count_string broadcast;
	 * sendContentBroad, the sort button and the subscription button all read it, so that broadcast
	 * must arrive first.
	 */
	String type;

	public static LeftMenuFragment newInstance(Bundle bundle) {
		return new LeftMenuFragment();
	}

	int nowPage = 1;

	View view;

	ViewGroup composerButtonsWrapper;
	private DragSortListView mListView;
	private DragSortController mController;
	ImageView loginHead;
	TextView userName;

	/**
	 * Drags start only from the view with id drag_handle once a drag gesture is seen; swipe
	 * removal is off, and the floating row is drawn on a transparent background.
	 */
	public DragSortController buildController(DragSortListView dslv) {
		DragSortController controller = new DragSortController(dslv);
		controller.setDragHandleId(R.id.drag_handle);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(DragSortController.ON_DRAG);
		controller.setBackgroundColor(Color.TRANSPARENT);
		return controller;
	}

	LeftMenuAdapter mLeftMenuAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.left_menu_layout, null);

		composerButtonsWrapper = (ViewGroup) view.findViewById(R.id.composer_buttons_wrapper);

		mListView = (DragSortListView) view.findViewById(R.id.left_list);

		mController = buildController(mListView);
		// The same controller is needed both as float view manager and as touch listener for
		// dragging to work.
		mListView.setFloatViewManager(mController);
		mListView.setOnTouchListener(mController);
		mListView.setDragEnabled(true);

		mListView.setDropListener(onDrop);

		loginHead = (ImageView) view.findViewById(R.id.login_head);
		userName = (TextView) view.findViewById(R.id.user_name);

		// Every child of the button wrapper sends its clicks to onClick, which tells them apart by
		// view id.
		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
			composerButtonsWrapper.getChildAt(i).setOnClickListener(this);
		}

		mLeftMenuAdapter = new LeftMenuAdapter(getActivity(), true);

		mListView.setAdapter(mLeftMenuAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 关闭左边
				sendContentBroad(mLeftMenuAdapter.getItem(position), true);
				// Stores the position for the current type, so a later show_count_string for this
				// type reselects it.
				showCountMap.put(type, position);
				mLeftMenuAdapter.setSelectItem(position);
				MoFangApplication.getGaTracker().set("&cd", "左侧列表_" + getString(R.string.app_name) + "_" + type + "_" + mLeftMenuAdapter.getItem(position).getTitle());

			}
		});

		// The receiver field is built at field initialisation, so it already exists here;
		// onDestroyView unregisters it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("left_menu_broad_string"));

		MoFangApplication.getGaTracker().set("&cd", "左侧列表菜单");
		return view;
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Intents without an "action" extra are ignored.
			if (!intent.hasExtra("action")) {
				return;
			}
			String action = intent.getStringExtra("action");

			if (action.equalsIgnoreCase("show_count_string")) {
				if (intent.hasExtra("count")) {
					type = intent.getStringExtra("count");
					// Reloads the adapter with the topics queried for this type with the "true"
					// flag. The saved position for the type is reused if present, otherwise the
					// first topic; either way the content broadcast asks to close the menu. For
					// example, if showCountMap maps "3" to 2, switching to type 3 re-sends topic
					// 2.
					mLeftMenuAdapter.setTopics(MoFangApplication.application.manager.queryTopicByTypeidAndRss(type, "true"));

					if (mLeftMenuAdapter.getCount() > 0) {
						if (showCountMap.get(type) != null) {
							sendContentBroad(mLeftMenuAdapter.getItem(showCountMap.get(type)), true);
							mLeftMenuAdapter.setSelectItem(showCountMap.get(type));
						} else {
							sendContentBroad(mLeftMenuAdapter.getItem(0), true);
							mLeftMenuAdapter.setSelectItem(0);
						}
					}

				}

			} else if (action.equalsIgnoreCase("show_left_string")) {
				if (intent.hasExtra("open")) {
					if (intent.getBooleanExtra("open", false)) {
						// The button group is animated in only outside sort mode; in sort mode it
						// is left as it is.
						if (!mLeftMenuAdapter.isSort()) {
							ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.IN);
						}
						// Profile loading runs only when an access token exists; on success the
						// avatar is loaded if its URL is non-empty, and the nickname is shown.
						if (MoFangApplication.cyanSdk.getAccessToken() != null) {
							try {
								MoFangApplication.cyanSdk.getUserInfo(new CyanRequestListener<UserInfoResp>() {

									@Override
									public void onRequestSucceeded(UserInfoResp userInfo) {
										if (!TextUtils.isEmpty(userInfo.img_url)) {
											Picasso.with(getActivity()).load(userInfo.img_url).into(loginHead);
										}
										userName.setText(userInfo.nickname);
										view.findViewById(R.id.left_head).setOnClickListener(LeftMenuFragment.this);
									}

									@Override
									public void onRequestFailed(CyanException e) {
										Toast.makeText(getActivity(), getString(R.string.login_faild), Toast.LENGTH_SHORT).show();
									}
								});
							} catch (CyanException e) {
								e.printStackTrace();
							}
						}

						// The header gets its click listener whether or not a token exists, so it
						// can open either login or logout.
						view.findViewById(R.id.left_head).setOnClickListener(LeftMenuFragment.this);
					} else {
						if (!mLeftMenuAdapter.isSort()) {
							ComposerButtonAnimation.startAnimations(composerButtonsWrapper, InOutAnimation.Direction.OUT);
						}
					}
				}
			} else if (action.equalsIgnoreCase("user_login_success")) {
				// After a login the profile is fetched again; a failed request leaves the header
				// unchanged without a message.
				try {
					MoFangApplication.cyanSdk.getUserInfo(new CyanRequestListener<UserInfoResp>() {

						@Override
						public void onRequestSucceeded(UserInfoResp userInfo) {
							if (!TextUtils.isEmpty(userInfo.img_url)) {
								Picasso.with(getActivity()).load(userInfo.img_url).into(loginHead);
							}
							userName.setText(userInfo.nickname);
							view.findViewById(R.id.left_head).setOnClickListener(LeftMenuFragment.this);
						}

						@Override
						public void onRequestFailed(CyanException e) {

						}
					});
				} catch (CyanException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		public void drop(int from, int to) {
			// Dropping a row where it started changes nothing.
			if (from != to) {
				// The selected index is shifted to follow the selected topic. Moving the selected
				// row takes it to "to". Moving a row from above it to at or below it shifts it up
				// by one. Moving from below to at or above shifts it down by one. Example: with
				// selection 2, a drag from 0 to 3 gives 1, and a drag from 4 to 1 gives 3.
				int selecteItem = mLeftMenuAdapter.getSelecteItem();
				if (selecteItem == from) {
					mLeftMenuAdapter.setSelectItem(to);
				} else if (selecteItem > from && selecteItem <= to) {
					mLeftMenuAdapter.setSelectItem(selecteItem - 1);
				} else if (selecteItem < from && selecteItem >= to) {
					mLeftMenuAdapter.setSelectItem(selecteItem + 1);
				}

				// The saved position follows the selected topic too.
				showCountMap.put(type, mLeftMenuAdapter.getSelecteItem());
				// Removing first and then inserting at "to" leaves the moved topic at index "to"
				// in the shortened-then-restored list.
				Topic item = mLeftMenuAdapter.getItem(from);
				mLeftMenuAdapter.remove(item);
				mLeftMenuAdapter.insert(item, to);
			}
		}
	};

	/**
	 * Sends the topic's title and id, the current type and the close flag. The link extra is added
	 * only for types "10" and "11", compared case-insensitively. type must be non-null, or
	 * equalsIgnoreCase throws.
	 */
	public void sendContentBroad(Topic topic, boolean close) {
		Intent intent = new Intent(SHOW_CONTENT_STRING);
		intent.putExtra("classes", topic.getTitle());
		intent.putExtra("type", type);
		intent.putExtra("close", close);
		intent.putExtra("id", topic.getId());
		if (type.equalsIgnoreCase("10") || type.equalsIgnoreCase("11")) {
			intent.putExtra("link", topic.getLink());
		}
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 100 is handled. The topics are queried again and the
		// first is announced with close false, so the content changes while the menu stays open.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 100:
				mLeftMenuAdapter.setTopics(MoFangApplication.application.manager.queryTopicByTypeidAndRss(type, "true"));
				if (mLeftMenuAdapter.getCount() > 0) {
					sendContentBroad(mLeftMenuAdapter.getItem(0), false);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Static, so it is shared by every instance and kept for the life of the process. It maps a
	 * type id to an adapter position.
	 */
	public static HashMap<String, Integer> showCountMap = new HashMap<String, Integer>();

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("左侧列表菜单");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("左侧列表菜单");
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left_head:
			// A null token means no user is logged in, so the login screen opens; otherwise a
			// dialog asks before logging out.
			if (MoFangApplication.cyanSdk.getAccessToken() == null) {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				DialogMag.build2ButtonDialog(getActivity(), getActivity().getString(R.string.login_out), getActivity().getString(R.string.login_out_now), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							// After logout the header shows the login text and default icon; if
							// logOut throws, the header is left as it was.
							MoFangApplication.cyanSdk.logOut();
							userName.setText(getString(R.string.login_in));
							Picasso.with(getActivity()).load(R.drawable.icon_denglu).into(loginHead);
						} catch (CyanException e) {
							e.printStackTrace();
						}
					}
				}).show();
			}
			break;
		case R.id.composer_button_sou:
			intent = new Intent(getActivity(), SearchActivity.class);
			startActivity(intent);
			MoFangApplication.getGaTracker().send(MapBuilder.createEvent("左侧搜索", "点击", getString(R.string.right_line2), null).build());
			break;
		case R.id.composer_button_ding:
			intent = new Intent(getActivity(), RssActivity.class);
			intent.putExtra("count", type);
			// Started through the hosting activity with code 1086, so the result goes to that
			// activity's onActivityResult rather than this fragment's.
			getActivity().startActivityForResult(intent, 1086);
			break;
		case R.id.composer_button_shou:
			intent = new Intent(getActivity(), CollectActivity.class);
			startActivity(intent);
			MoFangApplication.getGaTracker().send(MapBuilder.createEvent("左侧收藏", "点击", getString(R.string.right_line12), null).build());
			break;
		case R.id.composer_button_his:
			intent = new Intent(getActivity(), HistoryActivity.class);
			startActivity(intent);
			MoFangApplication.getGaTracker().send(MapBuilder.createEvent("左侧历史", "点击", getString(R.string.right_line7), null).build());
			break;
		case R.id.composer_button_pai:
			// Leaving sort mode saves the adapter's current topic order for this type, restores
			// the sort icon and label, and animates the other buttons back in. Entering it shows
			// the check icon and confirm label and animates the other buttons out.
			if (mLeftMenuAdapter.isSort()) {
				mLeftMenuAdapter.setSort(false);
				MoFangApplication.application.manager.addSortTopics(mLeftMenuAdapter.getTopics(), type, "true");
				((ImageView) view.findViewById(R.id.composer_button_4)).setImageResource(R.drawable.icon_paixu);
				((TextView) view.findViewById(R.id.composer_text_pai)).setText(R.string.sort);
				ComposerButtonAnimation.startAnimationsOtherIn(composerButtonsWrapper, R.id.composer_button_pai);
			} else {
				mLeftMenuAdapter.setSort(true);
				((ImageView) view.findViewById(R.id.composer_button_4)).setImageResource(R.drawable.choose_checked);
				((TextView) view.findViewById(R.id.composer_text_pai)).setText(R.string.dialog_ok);
				ComposerButtonAnimation.startAnimationsOtherOut(composerButtonsWrapper, R.id.composer_button_pai);
			}
			MoFangApplication.getGaTracker().send(MapBuilder.createEvent("左侧排序", "点击", "排序", null).build());
			break;
		default:
			break;
		}
	}

}
