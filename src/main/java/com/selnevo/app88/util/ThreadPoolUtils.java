/*
 * Runs background work on one shared cached pool, which reuses idle threads and starts new ones
 * without limit when all are busy.
 */
package com.selnevo.app88.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {

	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
