/*
 * Listens for phone-state broadcasts and silences the app's speech when a call rings or is
 * answered, by calling MainActivity's static stopTTS; an idle state leaves playback alone.
 */
package com.raldero.android.justtalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.raldero.android.justtalk.MainActivity;
import com.raldero.android.justtalk.util.LogUtil;

/**
 * Broadcast receiver
 *
 *
 */
public class PhoneIntentReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "PhoneIntentReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.debug(LOG_TAG, "onReceive", "on Recieve called");
		// Only phone-state broadcasts are handled.
		if (null != intent && intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			// phone state changed
			LogUtil.debug(LOG_TAG, "ACTION_PHONE_STATE_CHANGED");

			// RINGING and OFFHOOK take the same path, so speech stops both on an incoming ring and
			// when a call goes off-hook; IDLE has no action.
			if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				LogUtil.debug(LOG_TAG, "onReceive", "***********CALL_STATE_RINGING");
				process();
			} else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				process();
			} else if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			}
		}
	}

	/**
	 * stopTTS is static, so no activity instance is needed here.
	 */
	private void process() {
		LogUtil.debug(LOG_TAG, "Try stopping talking");
		MainActivity.stopTTS();
	}
}
