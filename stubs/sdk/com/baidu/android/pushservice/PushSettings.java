// Plain stand-in for an outside push service that can't be had here: it only remembers the
// debug switch.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

	private static boolean debug;

	public static void enableDebugMode(Context context, boolean on) {
		debug = on;
	}
}
