/*
 * Wires the home screen together through local broadcasts. onCreate registers the content receiver
 * before adding the left menu fragment, then builds the tab bar from the configured items, the
 * popup menu and the ad bar, and starts the network and version checks. Tab and panel changes go
 * to the menu as "left_menu_broad_string" broadcasts keyed by an "action" extra. The menu's reply
 * arrives through the receiver, which swaps the content fragment or opens a web page.
 */
package com.selnevo.app88.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.entity.DIYItem;
import com.selnevo.app88.fragment.ContentFragment;
import com.selnevo.app88.fragment.LeftMenuFragment;
import com.selnevo.app88.reciver.DownloadReciver;
import com.selnevo.app88.util.AdUtil;
import com.selnevo.app88.util.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * The main board: a bottom tab per content type, a left menu of the type's topics, the chosen
 * topic's list in the middle and an ad bar. A tab asks the menu for its topic; the menu answers
 * with SHOW_CONTENT_STRING and the board shows that topic.
 */
public class BoardActivity extends BaseActivity {

	LeftMenuFragment mLeftMenuFragment;
	View leftMenuLayout;
	TextView titleTextView;
	PopupWindow rightMenu;
	/**
	 * Time of the last back press that showed the quit hint; 0 means there has been none yet.
	 */
	long clickTime = 0;
	/**
	 * Makes onStart pick the first tab only on the first start, not each time the screen comes
	 * back.
	 */
	boolean firstShow = true;

	/**
	 * Type string of each shown tab, in tab order; buttons holds the matching button at the same
	 * index.
	 */
	ArrayList<String> types = new ArrayList<String>();
	ArrayList<Button> buttons = new ArrayList<Button>();

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String type = intent.getStringExtra("type");
			String classes = intent.getStringExtra("classes");
			// Types "10" and "11" carry a "link" and open in WebViewActivity, leaving the content
			// area as it is. Every other type replaces the content fragment and sets the title to
			// the topic's classes.
			if ("10".equals(type) || "11".equals(type)) {
				Intent i = new Intent(BoardActivity.this, WebViewActivity.class);
				i.putExtra("url", intent.getStringExtra("link"));
				i.putExtra("classes", classes);
				startActivity(i);
			} else {
				Bundle args = new Bundle();
				args.putString("type", type);
				args.putString("id", intent.getStringExtra("id"));
				args.putString("classes", classes);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.board_content, ContentFragment.newInstance(args)).commitAllowingStateLoss();
				titleTextView.setText(classes);
			}
			// The panel is hidden only when the sender asks with "close"; showLeftMenu does
			// nothing if the panel is already hidden.
			if (intent.getBooleanExtra("close", false)) {
				showLeftMenu(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board_layout);
		titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText(R.string.app_name);
		leftMenuLayout = findViewById(R.id.board_left_menu);

		// Registered in onCreate so it is in place before onStart sends the first tab request,
		// which the menu answers.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter(LeftMenuFragment.SHOW_CONTENT_STRING));

		mLeftMenuFragment = LeftMenuFragment.newInstance(null);
		getSupportFragmentManager().beginTransaction().add(R.id.board_left_menu, mLeftMenuFragment).commit();

		findViewById(R.id.title_btn_left).setBackgroundResource(R.drawable.board_menu);
		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the panel: an open panel closes and a hidden one opens.
				showLeftMenu(leftMenuLayout.getVisibility() != View.VISIBLE);
			}
		});
		((ImageView) findViewById(R.id.title_image_right)).setImageResource(R.drawable.board_more);
		initRightMenu();
		findViewById(R.id.title_btn_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightMenu.showAsDropDown(v);
			}
		});

		initBottom((LinearLayout) findViewById(R.id.board_bottom));

		AdUtil adUtil = new AdUtil((LinearLayout) findViewById(R.id.board_ad_bar), this);
		adUtil.initAd();
		adUtil.addBanner();
		adUtil.addPoster();

		DeviceUtils.checkNetWork(this);
		DownloadReciver.sendCheckVersionBoard(this);
		MoFangApplication.getGaTracker().set("&cd", "主页面");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The menu's view (and its receiver) exists only once the activity has started, so the
		// first tab is chosen here, once.
		if (firstShow && types.size() > 0) {
			firstShow = false;
			selectTab(0);
		}
	}

	private void initBottom(LinearLayout bottomLayout) {
		ArrayList<DIYItem> items = DIYItem.parseItemList(this, "content_item", "content", true, true);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < items.size(); i++) {
			DIYItem diyItem = items.get(i);
			if (diyItem.isShow()) {
				// Taken from types.size() before the add, so the index matches this tab's position
				// in types and buttons even when earlier items are hidden. For example, items that
				// are shown, hidden and shown get indexes 0 and 1.
				final int index = types.size();
				View view = inflater.inflate(R.layout.content_bottom_text, null);
				Button button = (Button) view.findViewById(R.id.button);
				// The type must be a key of bottomPicMap; element 2 of its entry is the label
				// resource.
				button.setText(MoFangApplication.bottomPicMap.get(diyItem.getTypeString())[2].intValue());
				types.add(diyItem.getTypeString());
				buttons.add(button);
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectTab(index);
					}
				});
				// A weight of 1 gives every tab an equal share of the bar's width.
				bottomLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
			}
		}
	}

	/**
	 * Colours the tab and asks the left menu to show its type's topic.
	 */
	void selectTab(int index) {
		// Every button is recoloured, so exactly one tab shows the selected icon (element 1) and
		// colour while the rest use element 0.
		for (int k = 0; k < buttons.size(); k++) {
			Integer[] pics = MoFangApplication.bottomPicMap.get(types.get(k));
			buttons.get(k).setCompoundDrawablesWithIntrinsicBounds(0, k == index ? pics[1] : pics[0], 0, 0);
			buttons.get(k).setTextColor(getResources().getColor(k == index ? R.color.main_bottom : R.color.gray_text));
		}
		Intent intent = new Intent("left_menu_broad_string");
		intent.putExtra("action", "show_count_string");
		// The tab's type string goes out under the "count" extra.
		intent.putExtra("count", types.get(index));
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		MoFangApplication.getGaTracker().send(MapBuilder.createEvent("底部标签", "点击", types.get(index), null).build());
	}

	/**
	 * Shows or hides the menu panel and tells the menu, which animates its buttons.
	 */
	void showLeftMenu(boolean open) {
		// Returns early when the panel is already in the requested state, so the menu gets no
		// duplicate open or close broadcast.
		if (open == (leftMenuLayout.getVisibility() == View.VISIBLE)) {
			return;
		}
		leftMenuLayout.setVisibility(open ? View.VISIBLE : View.GONE);
		Intent intent = new Intent("left_menu_broad_string");
		intent.putExtra("action", "show_left_string");
		intent.putExtra("open", open);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void initRightMenu() {
		View menuView = LayoutInflater.from(this).inflate(R.layout.board_right_menu, null);
		// The popup is focusable so it takes the back key. A background drawable is set because a
		// PopupWindow without one does not dismiss on an outside touch on older Android versions.
		rightMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		rightMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		rightMenu.setOutsideTouchable(true);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissed before the next screen starts so it is not still showing on return.
				rightMenu.dismiss();
				Class<?> target;
				switch (v.getId()) {
				case R.id.board_menu_sao:
					target = SaoActivity.class;
					break;
				case R.id.board_menu_download:
					target = DownloadControlActivity.class;
					break;
				// Any other id, which here can only be the feedback item, opens FeedbackActivity.
				default:
					target = FeedbackActivity.class;
					break;
				}
				startActivity(new Intent(BoardActivity.this, target));
				// The event label is the item's text, so each item view must be a TextView.
				MoFangApplication.getGaTracker().send(MapBuilder.createEvent("右侧菜单", "点击", ((TextView) v).getText().toString(), null).build());
			}
		};
		menuView.findViewById(R.id.board_menu_sao).setOnClickListener(listener);
		menuView.findViewById(R.id.board_menu_download).setOnClickListener(listener);
		menuView.findViewById(R.id.board_menu_feedback).setOnClickListener(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RssActivity is started by the menu through this activity; its result goes back to the
		// menu as request 100.
		if (requestCode == 1086) {
			mLeftMenuFragment.onActivityResult(100, resultCode, data);
		}
	}

	// Back pressed twice within three seconds quits the app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second press less than 3000 ms after the one that showed the hint quits the app.
			// Presses at 10000 and 12500 ms quit; presses at 10000 and 13500 ms show the hint
			// again, because that second press resets clickTime.
			if (System.currentTimeMillis() - clickTime < 3000) {
				Intent i = new Intent(this, QuitActivity.class);
				i.putExtra("quit", true);
				// CLEAR_TOP removes the screens above QuitActivity when it is already in the task.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else {
				Toast.makeText(this, R.string.click_quit, Toast.LENGTH_SHORT).show();
				clickTime = System.currentTimeMillis();
			}
			// Back is always consumed here, so the default back handling never finishes this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("主页面");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("主页面");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered to match the registration in onCreate, so the destroyed screen receives no
		// further content requests.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
}
