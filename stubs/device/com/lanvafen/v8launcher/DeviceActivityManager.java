// Part of the device stand-in: the phone's memory and the background processes that hold some
// of it. Killing a package's background processes gives their memory back.
package com.lanvafen.v8launcher;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class DeviceActivityManager extends ShadowActivityManager {
  private static final long MB = 1024 * 1024;
  /** Memory held by each running background package, in MB. */
  private static final Map<String, Long> held = new HashMap<>();

  /** A 3 GB phone with 1 GB free and a few apps left running in the background. */
  public static void boot() {
    held.clear();
    held.put("com.whatsapp", 150L);
    held.put("com.facebook.katana", 220L);
    held.put("com.spotify.music", 180L);
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    memory.totalMem = 3072 * MB;
    memory.availMem = 1024 * MB;
    setMemory(memory);
  }

  private static void setMemory(ActivityManager.MemoryInfo memory) {
    new ShadowActivityManager().setMemoryInfo(memory);
  }

  @Implementation
  @Override
  protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
    List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    // Lists only the held packages, each as a cached process, and never the caller's own process,
    // which Android's list includes.
    for (String pkg : held.keySet()) {
      ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1000 + processes.size(), new String[] {pkg});
      process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
      processes.add(process);
    }
    return processes;
  }

  @Implementation
  @Override
  protected void killBackgroundProcesses(String packageName) {
    super.killBackgroundProcesses(packageName);
    Long freed = held.remove(packageName);
    if (freed != null) {
      ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
      getMemoryInfo(memory);
      memory.availMem += freed * MB;
      setMemory(memory);
    }
  }
}
