// The start command's host (README): runs the launcher under Robolectric on the device stand-in,
// with the update server stand-in, twice, printing each page and the dock and saving a picture
// of the home screen as target/home.png. Not part of the test command.
package com.lanvafen.v8launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceActivityManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {
  @Test
  public void start() throws Exception {
    UpdateServer.start(UpdateServer.DEFAULT_RELEASE);
    Device.installApps(RuntimeEnvironment.getApplication());
    for (int run = 1; run <= 2; run++) {
      ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      System.out.println("== start " + run);
      System.out.print(Screen.describe(controller.get()));
      if (run == 1) {
        Screen.save(controller.get(), "target/home.png");
        System.out.println("screenshot: target/home.png");
        for (int i = 0; i < 100 && UpdateServer.requests.isEmpty(); i++) {
          Thread.sleep(20);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("update offered: " + (offer == null ? "none" : shadowOf(offer).getMessage()));
      }
      controller.pause().stop().destroy();
    }
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsAgent")) {
      System.out.println("analytics: " + item.msg);
    }
  }
}
