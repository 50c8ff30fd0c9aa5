// Plain stand-in for an outside advertising service that can't be had here: the interstitial is a
// short "广告" toast.
package com.feiwo.view;

import android.content.Context;
import android.widget.Toast;

public class FwInterstitialManager {

	private static Context appContext;

	private static String key;

	public static void init(Context context, String appKey) {
		appContext = context.getApplicationContext();
		key = appKey;
	}

	public static void showInterstitial() {
		if (appContext != null) {
			Toast.makeText(appContext, "广告", Toast.LENGTH_SHORT).show();
		}
	}
}
