package com.raldero.android.justtalk.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Util class for showing toast message
 *
 *
 */
public class ToastUtil {

	/**
	 * Always uses the long duration. Call it on the main thread, because Toast needs a Looper.
	 */
	public static void show(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
