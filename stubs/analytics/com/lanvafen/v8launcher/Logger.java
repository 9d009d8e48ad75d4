// Stand-in for the analytics SDK's logger: writes to the Android log.
package com.lanvafen.v8launcher;

import android.util.Log;

public class Logger {
  public static void error(String tag, String message) {
    Log.e(tag, message);
  }
}
