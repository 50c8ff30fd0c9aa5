// Plain stand-in for an outside comment and sign-in service that can't be had here: the signed-in
// user.
package com.sohu.cyan.android.sdk.http.response;

public class UserInfoResp {

	public String img_url;

	public String nickname;
}
