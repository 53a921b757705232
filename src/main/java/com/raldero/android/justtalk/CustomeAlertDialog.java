/*
 * An AlertDialog subclass whose three constructors hand their arguments to the platform dialog
 * unchanged, and whose onCreate only adds log lines before and after the platform setup runs.
 */
package com.raldero.android.justtalk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.raldero.android.justtalk.util.LogUtil;

public class CustomeAlertDialog extends AlertDialog{
	private static final String LOG_TAG="CustomeAlertDialog";
	protected CustomeAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	protected CustomeAlertDialog(Context context) {
		super(context);
	}

	protected CustomeAlertDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.debug(LOG_TAG,"super onCreate before");
		super.onCreate(savedInstanceState);
		LogUtil.debug(LOG_TAG,"super onCreate after");
	}

	
	/**
	 * Only logs the view it receives; it leaves the dialog unchanged, and editSaveText below does
	 * the same.
	 */
	public void removeSaveText(View v){
		LogUtil.debug(LOG_TAG,v.toString());
	}
	public void editSaveText(View v){
		LogUtil.debug(LOG_TAG,v.toString());
	}
	
}
