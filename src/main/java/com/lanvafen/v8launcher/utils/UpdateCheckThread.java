/*
 * Thread that runs UpdateChecker.checkUpdate, keeping its blocking HTTP request off the thread
 * that starts it.
 */
package com.lanvafen.v8launcher.utils;

import android.content.Context;

class UpdateCheckThread extends Thread {
	final UpdateChecker checker;
	private final Context context;

	UpdateCheckThread(UpdateChecker checker, Context context) {
		this.checker = checker;
		this.context = context;
	}

	@Override
	public void run() {
		checker.checkUpdate(context);
	}
}
