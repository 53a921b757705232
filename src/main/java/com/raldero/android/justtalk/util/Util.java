/*
 * Static helpers for opening app screens and store pages, checking and prompting for
 * text-to-speech language data, and finding a float in an array. promtTTSInstall builds the
 * install-data intent and hands it to showConfirmationDialog, which starts it only when the user
 * taps yes. The two storage methods are instance methods, so a Util object is needed to call them.
 * getMediaStorageDir checks isExternalStorageWritable first.
 */
package com.raldero.android.justtalk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.speech.tts.TextToSpeech;

import com.raldero.android.justtalk.HelpActivity;
import com.raldero.android.justtalk.MainActivity;
import com.raldero.android.justtalk.R;
import com.raldero.android.justtalk.SettingsActivity;

import java.io.File;
import java.util.Locale;

public class Util {

	private static final String LOG_TAG = "Util";

	public static void openRatingURL(Activity activity) {

		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_RATE_APP));
		activity.startActivity(viewIntent);
	}

	public static void openHelpView(Activity activity) {

		Intent intent = new Intent(activity, HelpActivity.class);
		activity.startActivity(intent);
	}

	public static void openSettingsView(Activity activity) {

		Intent intent = new Intent(activity, SettingsActivity.class);
		activity.startActivity(intent);
	}

	public static void openHome(Activity activity) {

		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
	}

	public static void openMoreAppsURL(Activity activity) {

		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_MORE_APPS));
		activity.startActivity(viewIntent);
	}

	/**
	 * Walks every locale the JVM knows and returns true at the first one the engine reports as
	 * exactly LANG_AVAILABLE. A locale that reports only country-level availability does not
	 * match, and a null engine gives false.
	 */
	public static boolean isTTSLanguagePackAvailable(TextToSpeech ttsEngine) {
		if (null == ttsEngine) {
			return false;
		}

		Locale[] supportedLocals = Locale.getAvailableLocales();
		for (Locale locale : supportedLocals) {
			if (ttsEngine.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Prompt TTS engine install
	 *
	 * @param actContext
	 * @param act
	 */
	public static void promtTTSInstall(final Context actContext, final Activity act) {

		try {
			final Intent tryInstall = new Intent();
			// The intent is started through a Context, which need not be an Activity, so it asks
			// for a new task.
			tryInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			tryInstall.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
			showConfirmationDialog(
					actContext,
					actContext.getString(R.string.missing_lang),
					actContext.getString(R.string.missing_lang_download_prompt),
					tryInstall,
					act
					);
		} catch (Exception e) {
			LogUtil.debug(LOG_TAG, e.toString());
		}
	}

	/**
	 * Show confirmationdialog
	 *
	 * @param context
	 * @param title
	 * @param message
	 * @param start
	 * @param activity
	 */
	public static void showConfirmationDialog(
			final Context context,
			final String title,
			final String message,
			final Intent start,
			final Activity activity) {

		try {
			// The dialog is built on the activity so it has a window to attach to. Any exception
			// while building or showing it is logged and dropped, so callers see no failure.
			new AlertDialog.Builder(activity)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title).setMessage(message)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(start);
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();

		} catch (Exception e) {
			LogUtil.debug(LOG_TAG, e.toString());
		}
	}

	/**
	 * Returns the first index whose value equals val exactly, or -1. With {1.0, 2.0, 0.5} and 0.5
	 * it returns 2, while a near value like 0.50001, or NaN, finds nothing.
	 */
	public static int getArrayIndex(float[] array, float val) {
		for (int i = 0; i < array.length; i++) {
			if (val == array[i]) {
				return i;
			}
		}

		return -1;
	}

	/*
	 * Checks if external storage is available for read and write
	 */
	public boolean isExternalStorageWritable() {
	    String state = Environment.getExternalStorageState();
	    // Only MEDIA_MOUNTED counts; a read-only mount returns false.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    }
	    return false;
	}

	public File getMediaStorageDir(String name) {
		if (!isExternalStorageWritable()) {
			return null;
		}
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
				name);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.mkdirs() && !mediaStorageDir.isDirectory()) {
			LogUtil.error(LOG_TAG, "Directory not created");
			return null;
		}
		return mediaStorageDir;
	}
}
