/*
 * Holds process-wide static settings and lazily caches the channel and device id on first lookup.
 * getChannel asks DeviceInfo first and falls back to ChannelManager only when that gives an empty
 * value. A value is looked up again on every call while its cache is still null or empty, so an
 * empty result is retried rather than remembered.
 */
package com.lanvafen.v8launcher;

import android.content.Context;
import android.text.TextUtils;

public class AppConfig {
  private static String cachedChannel = null;
  private static String cachedDeviceId = null;

  public static String appKey = null;
  public static String channelId = null;
  public static String sessionId = "";
  public static String userId = "";
  public static boolean debugMode = false;
  public static int buildType = 0;
  public static int versionType = 0;
  public static String getVersionName() {
    // A versionType of 1 selects the four-part version name; any other value gives the three-part
    // one.
    return versionType == 1 ? "5.6.1.0" : "5.6.1";
  }
  private static double[] cachedLocation = null;
  public static boolean eventsEnabled = true;
  public static boolean statsEnabled = true;
  public static boolean updateEnabled = true;
  public static boolean crashReportEnabled = true;
  /**
   * 30 * 1000 = 30000 ms, that is 30 seconds.
   */
  public static long sessionTimeoutMs = 30 * 1000;

  public static String getChannel(Context context) {
    if (TextUtils.isEmpty(cachedChannel)) {
      cachedChannel = DeviceInfo.getChannel(context);

      if (TextUtils.isEmpty(cachedChannel)) {
        cachedChannel = ChannelManager.getInstance(context).getChannel();
      }
    }

    return cachedChannel;
  }

  public static String getDeviceId(Context context) {
    if (TextUtils.isEmpty(cachedDeviceId)) {
      cachedDeviceId = DeviceInfo.getDeviceId(context);
    }
    return cachedDeviceId;
  }

  public static double[] getLocation() {
    // Returns the stored array itself rather than a copy, so callers share it.
    return cachedLocation;
  }
}
