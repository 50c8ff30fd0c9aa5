/*
 * Acts as an invisible dispatcher. It either closes every activity, or turns a push payload of
 * type, ids and classes into an intent for the matching detail screen, and then always finishes
 * itself.
 */
package com.selnevo.app88.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Has no screen. "quit" true ends all of the app's activities; from a push notification it opens
 * the pushed item by "type" and "ids" the way a banner tap does.
 */
public class QuitActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getBooleanExtra("quit", false)) {
			BaseActivity.finishAll();
		} else if ("from_push_string".equals(intent.getStringExtra("from"))) {
			String type = intent.getStringExtra("type");
			String ids = intent.getStringExtra("ids");
			String classes = intent.getStringExtra("classes");
			// Stays null for any other type, so an unknown push only closes this activity.
			Intent i = null;
			if ("1".equals(type)) {
				i = new Intent(this, NewsViewActivity.class);
				i.putExtra("newsID", ids);
			} else if ("2".equals(type)) {
				// The picture screen shows picName as its title, so the push's classes becomes the
				// title.
				i = new Intent(this, PictureReadActivity.class);
				i.putExtra("picid", ids);
				i.putExtra("picName", classes);
			} else if ("4".equals(type)) {
				i = new Intent(this, VideoActivity.class);
				i.putExtra("ids", ids);
			} else if ("10".equals(type) || "11".equals(type)) {
				i = new Intent(this, NewsViewActivity.class);
				// For these types the ids value is used as a page URL, and "show" is set to false.
				i.putExtra("url", ids);
				i.putExtra("show", false);
			}
			if (i != null) {
				i.putExtra("classes", classes);
				startActivity(i);
			}
		}
		// Runs on every path, including an intent with neither flag, so this activity never stays
		// on screen.
		finish();
	}
}
