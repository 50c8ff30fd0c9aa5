/*
 * Checks the typed nickname and sends it to the comment service through the shared CyanSdk. On
 * success it broadcasts to the left menu, shows a toast and closes. Any failure only shows a toast
 * and leaves the screen open for another try.
 */
package com.selnevo.app88.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.UserInfoResp;

/**
 * 用昵称登录评论服务，成功后通知左侧菜单（user_login_success）刷新头像和昵称。
 */
public class LoginActivity extends BaseActivity {

	EditText mNameEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		setTitleTextView(R.string.misc_login_title);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNameEditText = (EditText) findViewById(R.id.login_name);
		findViewById(R.id.login_button).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		MoFangApplication.getGaTracker().set("&cd", "登录页面");
	}

	void login() {
		// The name is trimmed first, so a name of only spaces counts as empty and no request is
		// sent.
		String nickname = mNameEditText.getText().toString().trim();
		if (nickname.length() == 0) {
			makeShortToast(R.string.misc_nickname_null, null);
			return;
		}
		try {
			// The second argument is passed empty. A thrown CyanException and a failed callback
			// end in the same toast.
			MoFangApplication.cyanSdk.login(nickname, "", new CyanRequestListener<UserInfoResp>() {

				@Override
				public void onRequestSucceeded(UserInfoResp data) {
					Intent intent = new Intent("left_menu_broad_string");
					intent.putExtra("action", "user_login_success");
					// Sent before the toast and finish. The "action" extra tells the menu which
					// case this is.
					LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(intent);
					makeShortToast(R.string.misc_login_success, null);
					finish();
				}

				@Override
				public void onRequestFailed(CyanException e) {
					makeShortToast(R.string.login_faild, null);
				}
			});
		} catch (CyanException e) {
			makeShortToast(R.string.login_faild, null);
		}
	}
}
