/*
 * Shows a message above a masked text field; OK runs the listener through xToastDialog.withOk.
 */
package com.daltatro.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.bravodex.cam.R;

/** A message with a password field (R.id.msg_edit); OK runs the listener. */
public class xToastEditDialog {
	public static Dialog createDialog(Context context, int msgId, View.OnClickListener listener) {
		EditText edit = new EditText(context);
		// The fixed id is how the listener finds the field to read what was typed.
		edit.setId(R.id.msg_edit);
		edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		return xToastDialog.withOk(new AlertDialog.Builder(context).setMessage(msgId)
				.setView(edit), listener);
	}
}
