/*
 * Provides a sleep that lasts the full requested time and size queries for external storage in
 * megabytes.
 */
package com.selnevo.app88.util;

import android.os.Environment;
import android.os.StatFs;

public class Utils {

	/**
	 * 睡满ms毫秒，被中断也继续
	 */
	public static void RealSleep(long ms) {
		// Sleeps toward a fixed deadline, so after an interrupt only the remaining time is slept;
		// zero or negative ms returns at once.
		long end = System.currentTimeMillis() + ms;
		long left;
		while ((left = end - System.currentTimeMillis()) > 0) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 外部存储总大小（MB）
	 */
	public static long getAllSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The cast to long comes before the multiply so large volumes do not overflow int:
		// 4096-byte blocks times 1,000,000 blocks is 4,096,000,000 bytes, which the integer
		// divisions turn into 3906 MB.
		return (long) stat.getBlockSize() * stat.getBlockCount() / 1024 / 1024;
	}

	/**
	 * 外部存储可用大小（MB）
	 */
	public static long getAvailaleSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Same arithmetic as getAllSize, using available blocks instead of all blocks.
		return (long) stat.getBlockSize() * stat.getAvailableBlocks() / 1024 / 1024;
	}
}
