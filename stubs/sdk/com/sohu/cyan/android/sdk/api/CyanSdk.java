// Plain stand-in for an outside comment and sign-in service that can't be had here: the signed-in
// user and each topic's comments are kept in memory; listeners are called on the calling thread.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.UserInfoResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps the signed-in user and every topic's comments only in this process's memory, so they are
 * gone when it ends, unlike the hosted service, which keeps them on its servers.
 */
public class CyanSdk {

	private static CyanSdk instance;

	private String accessToken;

	private UserInfoResp user;

	private long lastCommentId;

	/** Each topic's comments, newest first. */
	private final HashMap<Long, ArrayList<Comment>> comments = new HashMap<Long, ArrayList<Comment>>();

	private CyanSdk() {
	}

	public static synchronized CyanSdk getInstance(Context context) {
		if (instance == null) {
			instance = new CyanSdk();
		}
		return instance;
	}

	public synchronized String getAccessToken() {
		return accessToken;
	}

	/**
	 * Signs in under the given name (an empty name is refused) and answers the user.
	 */
	public void login(String nickname, String imgUrl, CyanRequestListener<UserInfoResp> listener)
			throws CyanException {
		if (TextUtils.isEmpty(nickname)) {
			listener.onRequestFailed(new CyanException("昵称为空"));
			return;
		}
		UserInfoResp resp;
		synchronized (this) {
			user = new UserInfoResp();
			user.nickname = nickname;
			user.img_url = imgUrl;
			accessToken = UUID.randomUUID().toString();
			resp = copy(user);
		}
		listener.onRequestSucceeded(resp);
	}

	public void getUserInfo(CyanRequestListener<UserInfoResp> listener) throws CyanException {
		UserInfoResp resp;
		synchronized (this) {
			resp = user == null ? null : copy(user);
		}
		if (resp == null) {
			listener.onRequestFailed(new CyanException("未登录"));
		} else {
			listener.onRequestSucceeded(resp);
		}
	}

	public synchronized void logOut() throws CyanException {
		accessToken = null;
		user = null;
	}

	/**
	 * Only topicId and content reach the stored comment; replyId, title, from, rate and metadata
	 * are ignored here, so a reply is stored like a plain comment.
	 */
	public void submitComment(long topicId, String content, long replyId, String title, int from, float rate,
			String metadata, CyanRequestListener<SubmitResp> listener) throws CyanException {
		SubmitResp resp = null;
		String error = null;
		synchronized (this) {
			if (user == null) {
				error = "未登录";
			} else if (content == null || content.trim().length() == 0) {
				error = "评论内容为空";
			} else {
				Comment comment = new Comment();
				comment.comment_id = ++lastCommentId;
				comment.content = content;
				comment.nickname = user.nickname;
				comment.create_time = System.currentTimeMillis();
				ArrayList<Comment> list = comments.get(topicId);
				if (list == null) {
					list = new ArrayList<Comment>();
					comments.put(topicId, list);
				}
				list.add(0, comment);
				resp = new SubmitResp();
				resp.id = comment.comment_id;
			}
		}
		if (error != null) {
			listener.onRequestFailed(new CyanException(error));
		} else {
			listener.onRequestSucceeded(resp);
		}
	}

	/**
	 * Answers the topic's comments, newest first (an empty list when it has none).
	 */
	public void loadTopicComments(long topicId, CyanRequestListener<ArrayList<Comment>> listener)
			throws CyanException {
		ArrayList<Comment> list;
		synchronized (this) {
			ArrayList<Comment> stored = comments.get(topicId);
			list = stored == null ? new ArrayList<Comment>() : new ArrayList<Comment>(stored);
		}
		listener.onRequestSucceeded(list);
	}

	private static UserInfoResp copy(UserInfoResp from) {
		UserInfoResp to = new UserInfoResp();
		to.nickname = from.nickname;
		to.img_url = from.img_url;
		return to;
	}
}
