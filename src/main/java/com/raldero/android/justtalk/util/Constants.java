/*
 * Shared compile-time values: speech rate and pitch multipliers, SharedPreferences file and key
 * names, store URIs opened by Util, and build flags.
 */
package com.raldero.android.justtalk.util;

import java.util.Locale;

public class Constants {

	public static final String EULA_KEY = "EULA_KEY_JUSTTALK";

	/**
	 * Rates and pitches are multipliers where 1.0 is normal; 2.0 doubles it and 0.5 halves it.
	 * Settings starts from the NORMAL values.
	 */
	public static final float SPEECH_RATE_NORMAL = 1.0f;

	public static final float SPEECH_RATE_FAST = 2.0f;

	public static final float SPEECH_RATE_SLOW = 0.5f;

	public static final float SPEECH_RATE_SLOWER = 0.3f;

	public static final float SPEECH_PITCH_NORMAL = 1.0f;

	public static final float SPEECH_PITCH_HIGH = 2.0f;

	public static final float SPEECH_PITCH_LOW = 0.5f;

	public static final float SPEECH_PITCH_LOWER = 0.3f;

	/**
	 * Language code of Locale.US, used by Settings as its starting language.
	 */
	public static final String LANGUAGE_DEFAULT = Locale.US.getLanguage();

	public static final String ANALYTICS_TRACKER_NUMBER = "UA-00000000-0";

	/**
	 * The keys from here down are plain string identifiers; changing one makes anything stored
	 * under the old string unreachable by the new key.
	 */
	public static final String UNIQUE_KEY = "UNIQUE_KEY";

	public static final String SPEECH_RATE = "SPEECH_RATE";

	public static final String SPEECH_PITCH = "SPEECH_PITCH";

	public static final String LANGUAGE_SELECTION = "LANGUAGE_SELECTION";

	public static final String URL_RATE_APP = "market://details?id=com.raldero.android.justtalk";

	public static final String URL_GET_PAID_APP = "market://details?id=com.raldero.android.justtalk";

	public static final String URL_MORE_APPS = "market://search?q=com.raldero.android";

	public static final String SHARED_PREFERENCES = "justtalk_shared_preferences";

	public static final String SETTINGS_DATA = "SETTINGS_DATA";

	public static final String REPEAT_COUNT = "REPEAT_COUNT";

	public static final String IS_STOP_TALKING = "IS_STOP_TALKING";

	public static final String READ_FROM_CURSOR = "READ_FROM_CURSOR";

	public static final boolean isFreeApp = true;

	public static final boolean isHideAd = false;
}
