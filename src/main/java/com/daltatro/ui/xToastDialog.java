package com.daltatro.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A message with an OK button; OK runs the listener, or closes the dialog when there is none. */
public class xToastDialog {
	public static Dialog createDialog(Context context, int titleId, int msgId,
			View.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(msgId);
		if (titleId != 0) {
			builder.setTitle(titleId);
		}
		return withOk(builder, listener);
	}

	/**
	 * The listener replaces OK's own closing, so it decides itself whether the dialog stays open.
	 */
	static Dialog withOk(AlertDialog.Builder builder, final View.OnClickListener listener) {
		final AlertDialog dialog = builder.setPositiveButton(android.R.string.ok, null).create();
		if (listener != null) {
			dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setOnClickListener(listener));
		}
		return dialog;
	}
}
