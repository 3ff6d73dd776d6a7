/*
 * Argument checks that throw IllegalArgumentException, with a default message when none is given;
 * a value equal to min or max passes the range check.
 */
package com.dalvelio.android.common.util;

public class ValidationUtils {

	public static void notNull(Object obj) {
		notNull(obj, null);
	}

	public static void notNull(Object obj, String msg) {
		if (obj == null) {
			if (msg == null) {
				msg = "Value cannot be null";
			}
			throw new IllegalArgumentException(msg);
		}
	}

	public static void isBetweenInclusive(int val, int min, int max) {
		isBetweenInclusive(val, min, max, null);
	}

	/**
	 * For example, (5, 1, 3) with no message fails with "Val '5' was not inclusively between 1 and
	 * 3".
	 */
	public static void isBetweenInclusive(int val, int min, int max, String msg) {
		if (val < min || val > max) {
			if (msg == null) {
				msg = "Val '" + val + "' was not inclusively between " + min + " and " + max;
			}
			throw new IllegalArgumentException(msg);
		}
	}
}
