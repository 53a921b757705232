package com.raldero.android.justtalk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen: shows the app's help text.
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
