package com.teldemex.isharesync.util;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Dialog helpers.
 */
public class AlertDialogUtil {

	/**
	 * Shows a message with a title and an OK button that just closes it.
	 */
	public static void alert(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
