/*
 * Logs elapsed time at error level for rough profiling, using static fields shared by all callers.
 * startTimer sets the reference point, and each getTime logs the total since start and the gap
 * since the previous getTime.
 */
package com.dalvelio.launcher2.util;

import com.dalvelio.android.common.util.Logger;

public class DebugTimer {
	
	private static long startNanos = 0;
	private static long lastNanos = 0;
	
	public static void startTimer() {
		startNanos = System.nanoTime();
		lastNanos = startNanos;
	}
	
	/**
	 * If startTimer was never called, startNanos is 0 and the logged total is meaningless.
	 */
	public static void getTime(String msg) {
		long currentNanos = System.nanoTime();
		long delta = currentNanos - lastNanos;
		lastNanos = System.nanoTime();
		Logger.error("----------------------", "------------------------------");
		Logger.error("----------------------", "------------------------------");
		Logger.error("----------------------", (msg + " - time: " + ((lastNanos-startNanos)/1000000) + " miliseconds -- +" + (delta/1000000) + "miliseconds"));
		Logger.error("----------------------", "------------------------------");
		Logger.error("----------------------", "------------------------------");
		Logger.error("----------------------", "------------------------------");
	}

}
