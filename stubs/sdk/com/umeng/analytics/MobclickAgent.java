// Plain stand-in for an outside page statistics service that can't be had here: it only keeps in
// memory which pages are open.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	private static final List<String> openPages = new ArrayList<String>();

	/**
	 * Umeng's agent times and reports each page; this stub times nothing and sends nothing.
	 */
	public static synchronized void onPageStart(String page) {
		openPages.add(page);
	}

	public static synchronized void onPageEnd(String page) {
		openPages.remove(page);
	}
}
