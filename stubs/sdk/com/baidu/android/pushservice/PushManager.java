// Plain stand-in for an outside push service that can't be had here: binding makes its ids in
// memory and answers through a broadcast to the app's own push receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class PushManager {

	private static final Random random = new Random();

	private static boolean enabled;

	private static String apiKey, appId, userId, channelId;

	private static final ArrayList<String> tags = new ArrayList<String>();

	/**
	 * In this stub loginValue is ignored and the key is only stored, and the ids are random and
	 * made once per process. The real service binds with its servers using the key and login type.
	 */
	public static synchronized void startWork(Context context, int loginValue, String key) {
		apiKey = key;
		if (appId == null) {
			appId = String.valueOf(1000000 + random.nextInt(9000000));
			userId = String.valueOf(Math.abs(random.nextLong()));
			channelId = String.valueOf(Math.abs(random.nextLong()));
		}
		enabled = true;
		Intent intent = answer(context, "bind");
		intent.putExtra("app_id", appId);
		intent.putExtra("user_id", userId);
		intent.putExtra("channel_id", channelId);
		context.sendBroadcast(intent);
	}

	public static synchronized void setTags(Context context, List<String> newTags) {
		ArrayList<String> set = new ArrayList<String>();
		for (String tag : newTags) {
			if (!tags.contains(tag)) {
				tags.add(tag);
			}
			set.add(tag);
		}
		Intent intent = answer(context, "set_tags");
		intent.putStringArrayListExtra("tags", set);
		context.sendBroadcast(intent);
	}

	public static synchronized boolean isPushEnabled(Context context) {
		return enabled;
	}

	public static synchronized void resumeWork(Context context) {
		enabled = true;
	}

	private static Intent answer(Context context, String method) {
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("method", method);
		intent.putExtra("error_code", 0);
		intent.putExtra("request_id", UUID.randomUUID().toString());
		return intent;
	}
}
