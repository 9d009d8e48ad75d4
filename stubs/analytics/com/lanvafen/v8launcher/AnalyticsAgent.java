// Stand-in for the analytics SDK's agent: the analytics service can't be had here, so this
// reports to no server and only logs each session and event call it gets (tag AnalyticsAgent).
package com.lanvafen.v8launcher;

import android.content.Context;
import android.util.Log;

public class AnalyticsAgent {
  static final String TAG = "AnalyticsAgent";

  public void onResume(Context context) {
    Log.i(TAG, "session start " + context.getClass().getName());
  }

  public void onPause(Context context) {
    Log.i(TAG, "session end " + context.getClass().getName());
  }

  public void onEvent(Context context, String eventId, String label, int value, int count) {
    Log.i(TAG, "event " + eventId + " label=" + label + " value=" + value + " count=" + count);
  }
}
