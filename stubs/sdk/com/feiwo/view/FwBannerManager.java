// Plain stand-in for an outside advertising service that can't be had here: the banner is a plain
// placeholder text view.
package com.feiwo.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class FwBannerManager {

	private static String key;

	public static void init(Context context, String appKey) {
		key = appKey;
	}

	/**
	 * Sets the parent's banner: one placeholder replaces what the parent holds; a null parent gets nothing.
	 */
	public static void setParentView(ViewGroup parent) {
		if (parent == null) {
			return;
		}
		TextView banner = new TextView(parent.getContext());
		banner.setText("广告");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		banner.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		int height = (int) (50 * parent.getResources().getDisplayMetrics().density);
		parent.removeAllViews();
		parent.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}
}
