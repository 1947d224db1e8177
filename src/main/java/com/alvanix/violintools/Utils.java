package com.alvanix.violintools;

public class Utils {

	/**
	 * Sleeps the calling thread; an interruption only ends the sleep early.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
