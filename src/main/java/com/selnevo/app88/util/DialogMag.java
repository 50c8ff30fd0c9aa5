/*
 * Builds AlertDialogs with fixed Chinese button labels, where ok is called for the confirm button.
 * The two-button dialog is returned without being shown, while the one-button dialog is shown at
 * once.
 */
package com.selnevo.app88.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogMag {

	/**
	 * 确定和取消两个按钮，不显示，由调用者show()
	 */
	public static AlertDialog build2ButtonDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok) {
		// The cancel button has no listener and only closes the dialog.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("确定", ok)
				.setNegativeButton("取消", null).create();
	}

	/**
	 * 只有确定按钮，直接显示
	 */
	public static AlertDialog buildOKButtonDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", ok).create();
		// Shown here, so the context must be an activity that can still show a window.
		dialog.show();
		return dialog;
	}
}
