/*
 * Converts minutes or hours to milliseconds in long arithmetic: 2 hours give 120 minutes, then
 * 7200000 ms.
 */
package com.torlavex.cs.util.date;

/**
 * Time unit conversions.
 */
public class DateUtils {
	private DateUtils() {
	}

	public static long minToMs(long minutes) {
		return minutes * 60L * 1000L;
	}

	public static long hoursToMs(long hours) {
		return minToMs(hours * 60L);
	}
}
