/*
 * Thin wrappers over android.util.Log that prefix every tag with "JustTalk." and join method and
 * message with " - "; each level writes only when its own flag is set.
 */
package com.raldero.android.justtalk.util;

import android.util.Log;

public class LogUtil {

	private static final String PREPEND_TAG = "JustTalk.";

	/**
	 * These flags are private and not assigned in this class, so they keep Java's default of
	 * false, and no level writes unless this code sets them.
	 */
	private static boolean ENABLE_INFO;

	private static boolean ENABLE_DEBUG;

	private static boolean ENABLE_ERROR;

	public static void info(String tag, String method, String message) {
		if (ENABLE_INFO)
			Log.i(PREPEND_TAG + tag, method + " - " + message);
	}

	public static void debug(String tag, String method, String message) {
		if (ENABLE_DEBUG)
			Log.d(PREPEND_TAG + tag, method + " - " + message);
	}

	public static void error(String tag, String method, String message) {
		if (ENABLE_ERROR)
			Log.e(PREPEND_TAG + tag, method + " - " + message);
	}

	public static void info(String tag, String message) {
		if (ENABLE_INFO)
			Log.i(PREPEND_TAG + tag, " - " + message);
	}

	public static void debug(String tag, String message) {
		if (ENABLE_DEBUG)
			Log.d(PREPEND_TAG + tag, " - " + message);
	}

	public static void error(String tag, String message) {
		if (ENABLE_ERROR)
			Log.e(PREPEND_TAG + tag, " - " + message);
	}
}
