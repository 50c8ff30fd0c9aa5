/*
 * Reports whether an active network is available and, when none is, shows an alert asking the user
 * to turn on mobile data or Wi-Fi.
 */
package com.selnevo.app88.util;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtils {

	public static boolean checkNetWork(Context mContext) {
		boolean available = false;
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			available = true;
		} else {
			// Building and showing a dialog needs a context that can show windows, such as an
			// Activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("没有可用的网络");
			builder.setMessage("请开启GPRS、3G或WIFI无线网络连接").create().show();
		}
		return available;
	}
}
