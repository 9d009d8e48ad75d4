/*
 * Positive-button handler for the update dialog: it asks UpdateChecker to open the stored download
 * link with the Context the dialog was built with.
 */
package com.lanvafen.v8launcher.utils;

import android.content.Context;
import android.content.DialogInterface;

class UpgradeConfirmListener implements DialogInterface.OnClickListener {
	final UpdateChecker checker;
	private final Context context;

	UpgradeConfirmListener(UpdateChecker checker, Context context) {
		this.checker = checker;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		checker.openApkUrl(context);
	}
}
