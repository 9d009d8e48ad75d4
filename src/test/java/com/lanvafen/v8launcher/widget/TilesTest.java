/*
 * Tests the launcher's tiles on a device whose memory the DeviceActivityManager shadow keeps, with
 * native graphics so that bitmaps hold real drawn pixels. The memory test calls TaskUtil directly.
 * The boost, wallpaper, clock and calendar tests tap or inspect the tiles of a Home-started
 * launcher. The clock and calendar test also changes the shadow's memory and waits real time plus
 * idle time, so that the periodic refresh redraws the clock and recomputes the percent.
 */
package com.lanvafen.v8launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanvafen.v8launcher.DeviceActivityManager;
import com.lanvafen.v8launcher.utils.DeviceUtil;
import com.lanvafen.v8launcher.utils.BoostRecord;
import com.lanvafen.v8launcher.utils.TaskUtil;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TilesTest {
  @Test
  public void memoryInUseIsAPercentAndBoostFreesOtherAppsBackgroundMemory() {
    Context context = RuntimeEnvironment.getApplication();
    // Resets the shadow's static process map and memory, since a previous test may have drained
    // them.
    DeviceActivityManager.boot();
    // The phone has 3072 MB in total with 1024 MB free, so 2048 / 3072 = 66.7 % is used, truncated
    // to 66.
    assertEquals(66, TaskUtil.getMemoryInfo().usedPercent);
    BoostRecord freed = TaskUtil.boost(context);
    // Three background packages hold 150 + 220 + 180 = 550 MB between them.
    assertEquals(3, freed.count);
    assertEquals(550, freed.releasedMemory);
    // Free memory is now 1574 MB, so 1498 / 3072 = 48.8 % is used, which becomes 48.
    assertEquals(48, TaskUtil.getInstance().usedPercent);
    // The process map is empty after the first boost, so nothing more is freed.
    assertEquals(0, TaskUtil.boost(context).releasedMemory);
  }

  @Test
  public void boostTapDrainsBoostsToastsWhatWasFreedAndShowsTheNewPercent() throws Exception {
    Home home = Home.start();
    BoostItem boost = home.workspace.boostItem;
    assertEquals(66, boost.percent);
    home.tap("Boost");
    assertEquals("Boosting…", boost.title);
    // Polls at most 50 times, sleeping 20 ms and idling 100 each round, and stops as soon as the
    // boost animation ends.
    for (int i = 0; i < 50 && boost.animating; i++) {
      Thread.sleep(20);
      home.idle(100);
    }
    assertEquals("Freed 550 MB of memory", ShadowToast.getTextOfLatestToast());
    assertEquals(48, boost.percent);
    assertEquals("Boost", boost.title);
    assertTrue(ShadowLog.getLogsForTag("AnalyticsAgent").stream().anyMatch(l -> l.msg.startsWith("event BOOST_CLICK")));
    home.tap("Boost");
    for (int i = 0; i < 50 && boost.animating; i++) {
      Thread.sleep(20);
      home.idle(100);
    }
    // The second boost frees 0 MB, which picks the "already at its best" toast instead of a byte
    // count.
    assertEquals("Memory is already at its best", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void wallpaperTileOpensTheWallpaperChooser() {
    Home home = Home.start();
    home.tap("Wallpaper");
    Intent chooser = shadowOf(home.launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Choose wallpaper", chooser.getStringExtra(Intent.EXTRA_TITLE));
    // The chooser wraps an ACTION_SET_WALLPAPER intent as its EXTRA_INTENT.
    assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    assertTrue(ShadowLog.getLogsForTag("AnalyticsAgent").stream().anyMatch(l -> l.msg.startsWith("event WALLPAPER_CLICK")));
  }

  @Test
  public void clockShowsTheTimeCalendarTheDayAndTheIdleRefreshKeepsThemAndTheMemoryCurrent() throws Exception {
    Home home = Home.start();
    assertTrue(home.find("Clock") instanceof ClockWidget);
    assertTrue(home.find("Calendar") instanceof CalendarIcon);
    assertHandsAt(home.workspace.clockItem.icon, Calendar.getInstance());
    assertTrue(hasRed(home.workspace.calendarItem.icon));
    assertEquals("Monday", DeviceUtil.getDayName(Calendar.MONDAY));

    // A snapshot to compare with after waiting.
    Bitmap before = Bitmap.createBitmap(home.workspace.clockItem.icon);
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    memory.totalMem = 1000;
    memory.availMem = 100;
    // With 1000 total and 100 available, 900 / 1000 gives the 90 % the refresh must show.
    shadowOf((ActivityManager) home.launcher.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    // The real sleep lets the wall-clock time move on, so the redrawn hands differ; idling then
    // runs the refresh the launcher has posted.
    Thread.sleep(1100);
    home.idle(5000);
    Thread.sleep(100);
    home.idle(100);
    assertTrue(!before.sameAs(home.workspace.clockItem.icon));
    assertHandsAt(home.workspace.clockItem.icon, Calendar.getInstance());
    assertEquals(90, home.workspace.boostItem.percent);
  }

  private static boolean hasRed(Bitmap icon) {
    // Scans only the top half of the icon for an exact Color.RED pixel.
    for (int y = 0; y < icon.getHeight() / 2; y++) {
      for (int x = 0; x < icon.getWidth(); x++) {
        if (icon.getPixel(x, y) == Color.RED) {
          return true;
        }
      }
    }
    return false;
  }

  /** The minute hand's tip is dark, and the opposite point is not. */
  private static void assertHandsAt(Bitmap clock, Calendar now) {
    // The minute hand turns 6 degrees per minute, with seconds as a fraction; for example, 15:30
    // gives 15.5 × 6 = 93 degrees.
    double angle = Math.toRadians((now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60.0) * 6);
    int c = clock.getWidth() / 2;
    float r = clock.getWidth() * 0.24f;
    // Screen y grows downward, so the angle measured from 12 o'clock maps to (c + sin·r, c −
    // cos·r); the back point mirrors it through the centre at the same radius of 24 % of the
    // width.
    int tip = clock.getPixel(c + (int) (Math.sin(angle) * r), c - (int) (Math.cos(angle) * r));
    int back = clock.getPixel(c - (int) (Math.sin(angle) * r), c + (int) (Math.cos(angle) * r));
    assertTrue(Integer.toHexString(tip), Color.red(tip) < 80);
    assertTrue(Integer.toHexString(back), Color.red(back) > 150);
  }
}
