package com.selnevo.app88.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;

public class NetUtil {

	private Context context;

	private static NetUtil instance;

	private NetUtil(Context context) {
		this.context = context;
	}

	public static NetUtil getInstance(Context context) {		
		if (instance == null) {
			// The argument is ignored: the single instance always holds the application context,
			// and only the first call creates it.
			instance = new NetUtil(MoFangApplication.application);
		}
		return instance;
	}

	/**
	 * 检查网络
	 * 
	 * @return 网络是否可用
	 */
	public boolean checkNetwork() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info means no network, so the method returns false.
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		return flag;
	}

	/**
	 * 配置webview
	 * 
	 * @param wb
	 */
	public static void initWebView(WebView wb) {
		wb.getSettings().setPluginState(WebSettings.PluginState.ON);

		// 设置支持JavaScript脚本
		wb.getSettings().setJavaScriptEnabled(true);

		wb.getSettings().setAppCacheEnabled(true);
		// The app cache goes in the application's cache directory.
		wb.getSettings().setAppCachePath(
				MoFangApplication.application.getCacheDir().getAbsolutePath());
		// 设置缓存模式
		wb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wb.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wb.getSettings().setDomStorageEnabled(true);

		wb.getSettings().setSupportZoom(true);
	}

	/**
	 * 网络判定后加载地址
	 * 
	 * @param view
	 * @param url
	 */
	public static void loadUrl(WebView view, String url) {
		if (getInstance(MoFangApplication.application).checkNetwork()) {
			if (!(url.startsWith("oauth") || url.startsWith("http"))) {
				url = "http://" + url;
			}
			view.loadUrl(url);
		} else {
			Toast.makeText(MoFangApplication.application, MoFangApplication.application.getString(R.string.no_network),
					Toast.LENGTH_LONG).show();
		}
	}
}
