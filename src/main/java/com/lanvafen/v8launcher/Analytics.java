/*
 * Static entry point that forwards pause, resume and event calls to one shared AnalyticsAgent.
 * onResume logs an error and returns early on a null context instead of forwarding it.
 */
package com.lanvafen.v8launcher;

import android.content.Context;

public class Analytics {
  private static final AnalyticsAgent agent = new AnalyticsAgent();

  public static void onPause(Context context) {
    agent.onPause(context);
  }

  
  public static void onEvent(Context context, String eventId) {
    agent.onEvent(context, eventId, null, -1, 1);
  }
  public static void onResume(Context context) {
    if (context == null) {
      Logger.error("MobclickAgent", "unexpected null context in onResume");
      return;
    }
    agent.onResume(context);
  }
}
