// Stand-in for the analytics SDK's debug log: writes to the Android log.
package com.lanvafen.v8launcher;

import android.util.Log;

public class DebugLog {
  public static void log(String message) {
    Log.d("DebugLog", message);
  }
}
