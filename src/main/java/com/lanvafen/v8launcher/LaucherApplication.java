/*
 * Holds the running Application in a static field set in onCreate, so static helpers can reach the
 * application context.
 */
package com.lanvafen.v8launcher;

import android.app.Application;
import android.content.Context;

public class LaucherApplication extends Application {
	private static LaucherApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Application getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance.getApplicationContext();
	}
}
