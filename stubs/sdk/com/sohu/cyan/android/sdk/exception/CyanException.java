// Plain stand-in for an outside comment and sign-in service that can't be had here: the error it
// reports.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

	private static final long serialVersionUID = 1L;

	public CyanException(String message) {
		super(message);
	}
}
