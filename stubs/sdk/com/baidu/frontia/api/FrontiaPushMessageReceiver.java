// Plain stand-in for an outside push service that can't be had here: the receiver the app extends
// takes the stand-in's broadcasts and hands each to the method its "method" extra names.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.selnevo.pushstandin.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String method = intent.getStringExtra("method");
		int errorCode = intent.getIntExtra("error_code", 0);
		String requestId = intent.getStringExtra("request_id");
		List<String> tags = intent.getStringArrayListExtra("tags");
		if (tags == null) {
			tags = new ArrayList<String>();
		}
		String custom = intent.getStringExtra("custom_content");
		if ("bind".equals(method)) {
			onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
					intent.getStringExtra("channel_id"), requestId);
		} else if ("set_tags".equals(method)) {
			// failTags is always empty in this stub, whereas the real service lists the tags it
			// could not set.
			onSetTags(context, errorCode, tags, new ArrayList<String>(), requestId);
		} else if ("del_tags".equals(method)) {
			onDelTags(context, errorCode, tags, new ArrayList<String>(), requestId);
		} else if ("list_tags".equals(method)) {
			onListTags(context, errorCode, tags, requestId);
		} else if ("message".equals(method)) {
			onMessage(context, intent.getStringExtra("message"), custom);
		} else if ("notification_clicked".equals(method)) {
			onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
		} else if ("unbind".equals(method)) {
			onUnbind(context, errorCode, requestId);
		}
	}

	public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId,
			String requestId);

	public abstract void onMessage(Context context, String message, String customContentString);

	public abstract void onNotificationClicked(Context context, String title, String description,
			String customContentString);

	public abstract void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId);

	public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

	public abstract void onUnbind(Context context, int errorCode, String requestId);
}
