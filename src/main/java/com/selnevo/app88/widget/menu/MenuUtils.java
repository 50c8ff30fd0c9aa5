/*
 * Shows a login prompt at the bottom of the screen in a PopupWindow, whose button starts
 * LoginActivity and then closes the popup. One shared instance comes from getinstenes; it keeps no
 * state, so each call builds a new popup.
 */
package com.selnevo.app88.widget.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.selnevo.app88.R;
import com.selnevo.app88.activity.LoginActivity;

/**
 * 未登录时从底部弹出的登录提示，按钮打开 LoginActivity。
 */
public class MenuUtils {

	private static MenuUtils menuUtils;

	public static MenuUtils getinstenes() {
		if (menuUtils == null) {
			menuUtils = new MenuUtils();
		}
		return menuUtils;
	}

	/**
	 * anchor 只用来找到它所在的窗口，弹窗显示在窗口底部
	 */
	public void initLoginPopuWindows(final Activity activity, View anchor) {
		View view = LayoutInflater.from(activity).inflate(R.layout.login_popup, null);
		// Full width and content height; focusable so the popup receives key events such as back.
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// 有背景时点外面才能关掉
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside the popup close it, which needs the background set above.
		popupWindow.setOutsideTouchable(true);
		view.findViewById(R.id.login_popup_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, LoginActivity.class));
				popupWindow.dismiss();
			}
		});
		// Gravity.BOTTOM with offsets 0, 0 places it flush with the bottom edge of the anchor's
		// window.
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
