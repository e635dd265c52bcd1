package com.daltatro.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

/** A question: OK runs the listener, Cancel closes the dialog. */
public class xToastCancelDialog {
	public Dialog createDialog(Context context, int msgId, View.OnClickListener listener) {
		return xToastDialog.withOk(new AlertDialog.Builder(context).setMessage(msgId)
				.setNegativeButton(android.R.string.cancel, null), listener);
	}
}
