package com.daltatro.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.bravodex.cam.R;

/** A spinner with a message, shown while the app waits for a device. */
public class xLoadingDialog {
	public static Dialog createLoadingDialog(Context context) {
		return createLoadingDialog(context, R.string.loading);
	}

	public static Dialog createLoadingDialog(Context context, int msgId) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(msgId));
		return dialog;
	}
}
