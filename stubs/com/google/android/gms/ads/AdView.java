/*
 * Stand-in for the ad SDK's AdView, which no registry here serves. No ad network is reached:
 * loadAd tells the listener that no ad loaded, and the screens hide the view.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	/**
	 * The code the listener gets when no ad could be had.
	 */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
		}
	}
}
