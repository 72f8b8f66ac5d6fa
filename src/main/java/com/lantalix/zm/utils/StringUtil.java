package com.lantalix.zm.utils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * False for null and for text that is only blanks.
	 */
	public static boolean isNotNull(String str) {
		return str != null && str.trim().length() > 0;
	}

	/** Sine of an angle given in degrees. */
	public static double sin(double degree) {
		return Math.sin(Math.toRadians(degree));
	}

	/** Cosine of an angle given in degrees. */
	public static double cos(double degree) {
		return Math.cos(Math.toRadians(degree));
	}
}
