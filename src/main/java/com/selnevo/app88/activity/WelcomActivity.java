/*
 * Splash screen: a background thread sleeps three seconds, then messages a handler that opens
 * BoardActivity with a push animation. While that runs, onCreate copies ids, keys and base URLs
 * from string resources into static Constant fields. It also sets an analytics screen name that
 * marks the launch as a new install, a first open today of the same version, or a version update,
 * using the versionName, OpenTime and updataTime values in setupTime. It then calls addSetupTime
 * and resets LeftMenuFragment.showCountMap.
 */
package com.selnevo.app88.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.selnevo.app88.Constant;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.fragment.LeftMenuFragment;
import com.selnevo.app88.util.Utils;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class WelcomActivity extends BaseActivity {

	SharedPreferences.Editor editor;
	/**
	 * Built on the main thread, so handleMessage runs there and may start activities.
	 */
	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent i = new Intent(WelcomActivity.this, BoardActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			overridePendingTransition(R.anim.push_in, R.anim.push_out);
		}
	};

	// Shows the splash screen for three seconds before moving on
	Thread startTh = new Thread(new Runnable() {

		@Override
		public void run() {
			Utils.RealSleep(3000);
			// The sleeping thread cannot touch the UI itself, so it only posts a message to the
			// handler.
			msgHandler.sendMessage(new Message());
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		startTh.start();

		Constant.MOBI_ID = MoFangApplication.application.getString(R.string.mobi_id);
		Constant.ADMOB_ID = MoFangApplication.application.getString(R.string.admob_id);
		Constant.ADMOB_POSTER_ID = MoFangApplication.application.getString(R.string.admob_poster_id);
		Constant.BASE_URL_HEAD = MoFangApplication.application.getString(R.string.base_url_head);
		Constant.BASE_NATIVE_URL_HEAD = MoFangApplication.application.getString(R.string.base_native_url_head);
		Constant.BASE_URL_STRING = MoFangApplication.application.getString(R.string.base_url_sting);
		Constant.WEIXINKEY = MoFangApplication.application.getString(R.string.weixin_api_key);
		Constant.WEIBOKEY = MoFangApplication.application.getString(R.string.weibo_api_key);

		MoFangApplication.getGaTracker().set("&cd", "启动页面");

		// Track new installs, daily opens of the same version, and version updates
		try {
			String versionNameString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// No stored versionName means first launch: the current version is saved and the
			// new-install label is used.
			if (MoFangApplication.application.setupTime.getString("versionName", null) == null) {
				editor = MoFangApplication.application.setupTime.edit();
				editor.putString("versionName", versionNameString);
				editor.commit();
				MoFangApplication
						.getGaTracker()
						.set("&cd",
								"总计_新增_" + WelcomActivity.this.getString(R.string.app_name) + "_" + versionNameString + "_FeiWo");
			} else if (versionNameString.equalsIgnoreCase(MoFangApplication.application.setupTime.getString(
					"versionName", null))) {
				// Days are compared as "yyyy-MM-dd" text, so this branch runs at most once per
				// calendar day; a missing OpenTime gives null, which never matches, so the first
				// open also counts.
				if (!new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()).equalsIgnoreCase(MoFangApplication.application.setupTime.getString("OpenTime", null))) {
					editor = MoFangApplication.application.setupTime.edit();
					editor.putString("OpenTime", new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()));
					editor.commit();
					MoFangApplication
							.getGaTracker()
							.set("&cd",
									"总计_老用户_" + WelcomActivity.this.getString(R.string.app_name) + "_"
											+ versionNameString + "_FeiWo_"
											+ MoFangApplication.application.setupTime.getInt("setuptime", 0));
				}
			} else if (!versionNameString.equalsIgnoreCase(MoFangApplication.application.setupTime.getString(
					"versionName", null))) {
				editor = MoFangApplication.application.setupTime.edit();
				editor.putString("versionName", versionNameString);
				// The count is committed before the label below reads it, so the label has the new
				// value: a stored 0 gives 1.
				editor.putInt("updataTime", MoFangApplication.application.setupTime.getInt("updataTime", 0) + 1);
				editor.commit();
				MoFangApplication
						.getGaTracker()
						.set("&cd",
								"总计_更新_" + WelcomActivity.this.getString(R.string.app_name) + "_" + versionNameString + "_FeiWo_"
										+ MoFangApplication.application.setupTime.getInt("updataTime", 0));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Thrown only if the app's own package cannot be found; the launch goes on without an
			// analytics label.
			e.printStackTrace();
		}
		MoFangApplication.application.addSetupTime();
		// A new empty map each launch means no counts carry over from an earlier run in the same
		// process.
		LeftMenuFragment.showCountMap = new HashMap<String, Integer>();
	}
}
