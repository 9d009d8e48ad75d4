/*
 * Runnable that UpdateChecker posts to its Handler, so the update dialog is shown on that
 * Handler's thread.
 */
package com.lanvafen.v8launcher.utils;

import android.content.Context;

class ShowUpdateDialogTask implements Runnable {
	final UpdateChecker checker;
	private final Context context;

	ShowUpdateDialogTask(UpdateChecker checker, Context context) {
		this.checker = checker;
		this.context = context;
	}

	@Override
	public void run() {
		checker.showUpgradeDialog(context);
	}
}
