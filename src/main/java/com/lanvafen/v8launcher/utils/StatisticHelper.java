/*
 * Sends a named event to Analytics with the application context, so callers need no Context of
 * their own.
 */
package com.lanvafen.v8launcher.utils;

import com.lanvafen.v8launcher.Analytics;
import com.lanvafen.v8launcher.LaucherApplication;

public class StatisticHelper {

    private static String tag = "Statistic";

    public static void reportEvent(String event) {
	Analytics.onEvent(LaucherApplication.getInstance()
		.getApplicationContext(), event);
    }
}
