/*
 * Stand-in for the ad SDK's AdListener, which no registry here serves: the callbacks AdView
 * makes.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
