// Plain stand-in for an outside comment and sign-in service that can't be had here: the answer of
// a request.
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {

	void onRequestSucceeded(T data);

	void onRequestFailed(CyanException e);
}
