/*
 * In-app browser for the "url" extra, titled with the "classes" extra, with back, forward and
 * reload buttons. Page loads and link taps all go through NetUtil.loadUrl. A progress view is
 * shown when a page starts and hidden when it finishes or fails; a failed load shows a bundled
 * error page. Downloads go to DownloadManager and their ids are kept. A receiver registered in
 * onCreate and unregistered in onDestroy opens a finished download of this activity in the package
 * installer.
 */
package com.selnevo.app88.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.util.NetUtil;

import java.util.ArrayList;

public class WebViewActivity extends BaseActivity {

	WebView mWebView;
	ImageView mBackImageView;
	ImageView mPreImageView;
	ImageView mRefImageView;
	TextView mTitleTextView;
	DownloadManager manager;
	/**
	 * Ids this activity enqueued; the receiver ignores completions of any other download.
	 */
	ArrayList<Long> downloadIds = new ArrayList<Long>();
	View progress;

	// Opens the package installer when one of our downloads completes
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			// A missing id extra gives -1, and the receiver acts only if the id is in this
			// activity's list.
			if (downloadIds.contains(id)) {
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(id);
				// manager is set in onDownloadStart before any id is added to downloadIds, so it
				// is already set when a listed id arrives.
				Cursor cursor = manager.query(query);
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					Intent installIntent = new Intent();
					installIntent.setAction(Intent.ACTION_VIEW);
					// The finished file's local URI is handed to the installer as an APK, whatever
					// file was fetched.
					installIntent.setDataAndType(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))),
							"application/vnd.android.package-archive");
					startActivity(installIntent);
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.web_view_layout);

		mWebView = (WebView) findViewById(R.id.my_web);
		mBackImageView = (ImageView) findViewById(R.id.btn_back);
		mPreImageView = (ImageView) findViewById(R.id.btn_pre);
		mRefImageView = (ImageView) findViewById(R.id.btn_ref);
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		progress = findViewById(R.id.progressBar);

		mTitleTextView.setText(getIntent().getStringExtra("classes"));
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_btn_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		mPreImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});
		mRefImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		mWebView.setWebViewClient(client);
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// The service is only fetched once a download starts, which is what makes manager
				// ready for the receiver.
				manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				Toast.makeText(WebViewActivity.this, R.string.start, Toast.LENGTH_SHORT).show();
				DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
				down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
				down.setShowRunningNotification(true);
				// Progress shows in a notification, but the file is left out of the system
				// Downloads list.
				down.setVisibleInDownloadsUi(false);
				// The file name is the text after the last "/": ".../app.apk" is saved as
				// "app.apk" in the app's external files directory, with no subfolder since the
				// type is null.
				down.setDestinationInExternalFilesDir(WebViewActivity.this,
						null, url.substring(url.lastIndexOf("/") + 1));
				// enqueue returns the id that the completion broadcast will carry later.
				downloadIds.add(manager.enqueue(down));
			}
		});
		NetUtil.initWebView(mWebView);
		NetUtil.loadUrl(mWebView, getIntent().getStringExtra("url"));
		MoFangApplication.getGaTracker().set("&cd", "webview页面");

		// Registered last; onDestroy unregisters it, so every create has one matching removal.
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	WebViewClient client = new WebViewClient() {

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (progress != null && progress.getVisibility() == View.VISIBLE) {
				progress.setVisibility(View.GONE);
			}
			// Loading the local error page replaces the failed content in the same view.
			view.loadUrl("file:///android_asset/error.html");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading through NetUtil keeps every link inside this WebView
			// instead of handing it to another app.
			NetUtil.loadUrl(mWebView, url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (progress != null && progress.getVisibility() == View.VISIBLE) {
				progress.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each check on visibility only changes the progress view when it is in the other
			// state.
			if (progress != null && progress.getVisibility() == View.GONE) {
				progress.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must pair with the registerReceiver call in onCreate; leaving it out leaks the receiver.
		unregisterReceiver(receiver);
		// Child views are removed before destroy so the WebView is torn down empty.
		mWebView.removeAllViews();
		mWebView.destroy();
	}
}
