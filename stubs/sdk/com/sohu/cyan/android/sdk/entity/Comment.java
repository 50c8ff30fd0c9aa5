// Plain stand-in for an outside comment and sign-in service that can't be had here: one comment.
package com.sohu.cyan.android.sdk.entity;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	public long comment_id;

	public String content;

	public String nickname;

	public long create_time;
}
