// Stand-in for the analytics SDK's channel manager: the fallback channel, kept in this app's
// preferences under "channel" ("unknown" until one is stored).
package com.lanvafen.v8launcher;

import android.content.Context;

import com.lanvafen.v8launcher.utils.DeviceUtil;

public class ChannelManager {
  private final Context context;

  private ChannelManager(Context context) {
    this.context = context;
  }

  public static ChannelManager getInstance(Context context) {
    return new ChannelManager(context);
  }

  public String getChannel() {
    return DeviceUtil.getPrefString(context, "channel", "unknown");
  }
}
