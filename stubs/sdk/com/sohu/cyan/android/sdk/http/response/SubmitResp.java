// Plain stand-in for an outside comment and sign-in service that can't be had here: the answer to
// a submitted comment.
package com.sohu.cyan.android.sdk.http.response;

public class SubmitResp {

	public long id;
}
