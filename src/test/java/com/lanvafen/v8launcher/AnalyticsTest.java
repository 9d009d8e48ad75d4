/*
 * Robolectric tests on a 360x640 dp xhdpi screen. They cover the analytics session and event log,
 * channel lookup and caching, the version name string and LogReaderThread's line reading. The
 * analytics test reads what the agent logged under its tag, so the order of calls fixes the order
 * of entries. The channel test clears the static cache by reflection before each lookup that must
 * be read afresh. The version test puts the static versionType back to 0 at the end.
 */
package com.lanvafen.v8launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

import com.lanvafen.v8launcher.utils.DeviceUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AnalyticsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private static List<String> agentLog() {
    // Keeps only the message text of each AnalyticsAgent entry, in the order logged.
    return ShadowLog.getLogsForTag("AnalyticsAgent").stream().map(l -> l.msg).collect(Collectors.toList());
  }

  @Test
  public void sessionsAndEventsReachTheAgent() {
    Device.installApps(context);
    // setup runs create, start and resume, and pause then ends the session, giving the start and
    // end entries.
    Robolectric.buildActivity(Launcher.class).setup().pause();
    // A null context adds no agent entry and only logs a warning under a second tag, which is
    // checked last.
    Analytics.onResume(null);
    com.lanvafen.v8launcher.utils.StatisticHelper.reportEvent("BOOST_CLICK");
    List<String> log = agentLog();
    assertEquals("session start com.lanvafen.v8launcher.Launcher", log.get(0));
    assertEquals("session end com.lanvafen.v8launcher.Launcher", log.get(1));
    assertEquals("event BOOST_CLICK label=null value=-1 count=1", log.get(2));
    // Exactly three entries, showing that the null-context resume added none.
    assertEquals(3, log.size());
    assertEquals("unexpected null context in onResume", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
  }

  @Test
  public void channelComesFromTheManifestThenTheChannelManagerAndIsKept() throws Exception {
    java.lang.reflect.Field cached = AppConfig.class.getDeclaredField("cachedChannel");
    cached.setAccessible(true);
    // Clearing the static cache makes the next getChannel read the sources again.
    cached.set(null, null);
    assertEquals("web", AppConfig.getChannel(context));

    cached.set(null, null);
    shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = new Bundle();
    // With empty meta-data and no stored preference, the lookup falls back to unknown.
    assertEquals("unknown", AppConfig.getChannel(context));
    cached.set(null, null);
    DeviceUtil.putPrefString(context, "channel", "store");
    assertEquals("store", AppConfig.getChannel(context));
    DeviceUtil.putPrefString(context, "channel", "other");
    // Once store is read it stays cached, so changing the preference to other is not seen.
    assertEquals("store", AppConfig.getChannel(context));
  }

  @Test
  public void versionNameHasFourPartsOnlyForVersionTypeOne() {
    AppConfig.versionType = 1;
    assertEquals("5.6.1.0", AppConfig.getVersionName());
    AppConfig.versionType = 2;
    assertEquals("5.6.1", AppConfig.getVersionName());
    AppConfig.versionType = 0;
  }

  @Test
  public void logReaderCollectsEachLineOfTheStream() throws Exception {
    List<String> lines = new ArrayList<>();
    // The input has a blank line and no final newline, and both the empty line and "three" must
    // still be collected.
    LogReaderThread reader = new LogReaderThread("su", new ByteArrayInputStream("one\ntwo\n\nthree".getBytes(StandardCharsets.UTF_8)), lines);
    reader.start();
    // join waits up to 5 s for the stream to be drained before the checks.
    reader.join(5000);
    assertEquals(List.of("one", "two", "", "three"), lines);
    // Each line is also logged with the reader's name in brackets, so "three" from "su" appears as
    // [su] three.
    assertTrue(ShadowLog.getLogsForTag("DebugLog").stream().anyMatch(l -> l.msg.equals("[su] three")));
  }
}
