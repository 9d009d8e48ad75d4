// Stand-in for the analytics SDK's device info: the channel from the UMENG_CHANNEL meta-data and
// the device id.
package com.lanvafen.v8launcher;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lanvafen.v8launcher.utils.DeviceUtil;

public class DeviceInfo {
  public static String getChannel(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager()
          .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  public static String getDeviceId(Context context) {
    return DeviceUtil.getDeviceId(context);
  }
}
