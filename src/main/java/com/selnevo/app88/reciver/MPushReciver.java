/*
 * Handles push SDK callbacks. After the SDK binds, onBind stores the returned ids in static fields
 * of MoFangApplication, reports them to the app server on a pool thread, and subscribes the device
 * to one tag, the app's topic_id string. A tapped notification opens QuitActivity with fields
 * copied from the notification's JSON custom content. An unbind either resumes push or binds
 * again. The message and tag callbacks do nothing. The ids are written to the static fields before
 * the background task is queued, and the task reads them back from those fields when it runs.
 */
package com.selnevo.app88.reciver;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.selnevo.app88.Constant;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.activity.QuitActivity;
import com.selnevo.app88.http.HttpClients;
import com.selnevo.app88.util.ThreadPoolUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MPushReciver extends FrontiaPushMessageReceiver {

	/**
	 * 调用PushManager.startWork后，sdk将对push server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 * @return none
	 */
	@Override
	public void onBind(Context context, int errorCode, final String appid, String userId, String channelId,
			String requestId) {
		// Tests userId rather than errorCode; per the SDK notes above, userId is null when binding
		// failed, so then nothing is stored, reported or tagged.
		if (userId != null) {
			MoFangApplication.userId = userId;
			MoFangApplication.channerId = channelId;
			MoFangApplication.requestId = requestId;
			MoFangApplication.appId = appid;
			
			ThreadPoolUtils.execute(new Runnable() {
				@Override
				public void run() {
					// The template is filled with the base URL, topic id, app id, channel id and
					// user id, in that order; the response is not read.
					String url = MessageFormat.format(Constant.ADD_BAIDU_CLOUD_INFO, Constant.BASE_URL_STRING , MoFangApplication.application.getString(R.string.topic_id), MoFangApplication.appId, MoFangApplication.channerId, MoFangApplication.userId);
					HttpClients.doGetStrings(url);
				}
			});
			
			// The tag list holds the single topic_id entry; the SDK's answer arrives in onSetTags,
			// which ignores it.
			List<String> tags = new ArrayList<String>();
			tags.add(MoFangApplication.application.getString(R.string.topic_id));
			PushManager.setTags(MoFangApplication.application, tags);
		}
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
	}

	/**
	 * 接收通知点击的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		Intent intent = new Intent(context,QuitActivity.class);
		// Null or empty custom content skips parsing, so the activity then gets no type or ids
		// extras.
		if (!(null == customContentString || "".equals(customContentString))) {
			try {
				JSONObject customJson = new JSONObject(customContentString);
				// isNull is true both for a missing key and for a JSON null, so only present
				// values are copied; getString coerces numbers, so {"ids":42} yields the extra
				// "42".
				if (!customJson.isNull("type")) {
					intent.putExtra("type", customJson.getString("type"));
				}
				if (!customJson.isNull("ids")) {
					intent.putExtra("ids", customJson.getString("ids"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// These extras are set on every tap, whatever the JSON held: quit false, the push origin
		// marker, and the notification title under "classes".
		intent.putExtra("quit", false);
		intent.putExtra("from", "from_push_string");
		intent.putExtra("classes", title);
		// NEW_TASK is required because a receiver's Context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * setTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经设置成功；非0表示所有tag的设置均失败。
	 * @param sucessTags
	 *            设置成功的tag
	 * @param failTags
	 *            设置失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
	}

	/**
	 * delTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示某些tag已经删除成功；非0表示所有tag均删除失败。
	 * @param sucessTags
	 *            成功删除的tag
	 * @param failTags
	 *            删除失败的tag
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags,
			String requestId) {
	}

	/**
	 * listTags() 的回调函数。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示列举tag成功；非0表示失败。
	 * @param tags
	 *            当前应用设置的所有tag。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}

	/**
	 * 接收调用PushManager.unbindChannelId(Context)接口的结果。
	 * <p>
	 * 推送未开启时恢复推送，否则重新调用startWork绑定。
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// If push is switched off it is resumed; otherwise binding starts again with the API key,
		// which leads to a fresh onBind.
		if (!PushManager.isPushEnabled(MoFangApplication.application)) {
			PushManager.resumeWork(MoFangApplication.application);
		} else {
			PushSettings.enableDebugMode(context, false);
			PushManager.startWork(context, 0, context.getString(R.string.baidu_api_key));
		}
	}

}
