/*
 * Negative-button handler for the update dialog; it dismisses the dialog and takes no other
 * action.
 */
package com.lanvafen.v8launcher.utils;

import android.content.DialogInterface;

class UpgradeCancelListener implements DialogInterface.OnClickListener {
	final UpdateChecker checker;

	UpgradeCancelListener(UpdateChecker checker) {
		this.checker = checker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
