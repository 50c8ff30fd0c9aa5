/*
 * Base screen that records every live screen in a static list so finishAll can close them all, and
 * offers title and toast helpers. Subclasses must call super in onCreate and onDestroy to keep the
 * list accurate.
 */
package com.selnevo.app88.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevo.app88.R;

import java.util.ArrayList;

public class BaseActivity extends FragmentActivity {

	/**
	 * 还活着的界面，finishAll用来退出程序
	 */
	private static final ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		activities.remove(this);
		super.onDestroy();
	}

	public static void finishAll() {
		// Iterates over a copy so that the list changing while screens finish cannot disturb the
		// loop.
		for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
			activity.finish();
		}
	}

	/**
	 * 设置标题栏文字
	 */
	public void setTitleTextView(int resId) {
		((TextView) findViewById(R.id.title_text)).setText(resId);
	}

	/**
	 * 短提示，s不为null时接在资源文字后面
	 */
	public void makeShortToast(int resId, String s) {
		Toast.makeText(this, s == null ? getString(resId) : getString(resId) + s, Toast.LENGTH_SHORT).show();
	}
}
