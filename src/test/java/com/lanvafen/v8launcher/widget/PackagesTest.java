/*
 * Checks, under Robolectric, how the home screen reacts when packages come and go. Each test
 * installs fake apps with Device.install, starts the launcher through Home and sends the package
 * broadcast the system would send. It then compares the text of Home.describe(), where "[n]" is an
 * item's slot, both right away and after Home.restart(). This shows that placements and removals
 * are saved as well as shown.
 */
package com.lanvafen.v8launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;

import com.lanvafen.v8launcher.Device;
import com.wenyue.ios.nine.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PackagesTest {
  /**
   * The Robolectric application: every install, icon override and deletion below goes through its
   * shadow package manager.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  private void broadcast(Home home, String action, String pkg) {
    // The data URI has the form package:org.example.app5, the form ACTION_PACKAGE_ADDED and
    // ACTION_PACKAGE_REMOVED carry; idling afterwards lets the launcher handle it before the
    // screen is read.
    context.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
    home.idle(500);
  }

  private void install(int i) {
    // App i gets package org.example.app<i>, activity org.example.app<i>.Main, label "App i" and
    // colour 0xff204060 + i; for example, i = 5 gives 0xff204065, as a non-system app with no
    // extra filter.
    Device.install(context, "org.example.app" + i, "org.example.app" + i + ".Main", "App " + i, false, 0xff204060 + i, null);
  }

  /** Gives an installed app an adaptive icon, as current system versions do. */
  private void adaptive(int i) throws Exception {
    String pkg = "org.example.app" + i;
    // Reads the icon id Device.install stored, so the adaptive drawable replaces the one-colour
    // bitmap under that same id.
    int icon = context.getPackageManager().getApplicationInfo(pkg, 0).icon;
    shadowOf(context.getPackageManager()).addDrawableResolution(pkg, icon,
        new AdaptiveIconDrawable(new ColorDrawable(0xff204060), new ColorDrawable(0xff204060)));
  }

  @Test
  public void anInstalledAppAppearsInTheNextFreeSlotOrOnANewPageAndIsKept() throws Exception {
    for (int i = 0; i < 5; i++) {
      install(i);
    }
    adaptive(0);
    Home home = Home.start();
    assertTrue(home.describe().startsWith("page 0:"));
    install(5);
    broadcast(home, Intent.ACTION_PACKAGE_ADDED, "org.example.app5");
    // App 5 arrives after start and must take slot 19, the next free one.
    assertTrue(home.describe(), home.describe().contains("[19] App 5\n"));
    install(6);
    adaptive(6);
    broadcast(home, Intent.ACTION_PACKAGE_ADDED, "org.example.app6");
    // With slot 19 taken, App 6, which has an adaptive icon, must open page 1 and sit alone in its
    // slot 0.
    assertTrue(home.describe(), home.describe().contains("page 1: [0] App 6\n"));
    // A known app gets its bundled icon, as on a first start, and keeps it.
    Device.install(context, "com.android.chrome", "com.google.android.apps.chrome.Main", "Chrome", false, 0xff204060, null);
    broadcast(home, Intent.ACTION_PACKAGE_ADDED, "com.android.chrome");
    // The reference colour comes from the bundled app_chrome drawable, not from the flat bitmap
    // Device.install gave Chrome, so a match proves the bundled icon was chosen.
    int bundled = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_chrome).getPixel(60, 60);
    assertEquals(bundled, home.find("Chrome").getAppInfo().icon.getPixel(56, 56));
    // After a restart, App 5 must still hold slot 19 and Chrome must follow App 6 on page 1.
    String after = home.restart().describe();
    assertTrue(after, after.contains("[19] App 5\n") && after.contains("page 1: [0] App 6 [1] Chrome\n"));
    assertEquals(bundled, home.find("Chrome").getAppInfo().icon.getPixel(56, 56));
  }

  @Test
  public void appsInstalledWhileAnIconIsDraggedFillTheHomePage() {
    for (int i = 0; i < 5; i++) {
      install(i);
    }
    Home home = Home.start();
    // The long press starts a drag that is still held while the two installs arrive.
    home.longPress("Notes");
    for (int i = 5; i < 7; i++) {
      install(i);
      broadcast(home, Intent.ACTION_PACKAGE_ADDED, "org.example.app" + i);
    }
    // Releasing over Calculator ends the drag; neither the new apps nor the dragged Notes may be
    // lost.
    home.up(home.at("Calculator"));
    String screen = home.describe();
    assertTrue(screen, screen.contains("App 5") && screen.contains("App 6") && screen.contains("Notes"));
  }

  @Test
  public void aRemovedAppLeavesThePagesAndFoldersForGood() throws Exception {
    Home home = Home.start();
    for (String pkg : new String[] {"org.example.notes", "com.whatsapp", "com.android.dialer"}) {
      // Each package is deleted from the package manager before its broadcast, as the system does.
      shadowOf(context.getPackageManager()).deletePackage(pkg);
      broadcast(home, Intent.ACTION_PACKAGE_REMOVED, pkg);
    }
    String screen = home.describe();
    // "Phone" is the label of com.android.dialer in Device.APPS.
    assertFalse(screen, screen.contains("Notes") || screen.contains("WhatsApp") || screen.contains("Phone"));
    // The Social folder must survive with Facebook alone in it.
    assertTrue(screen, screen.contains("folder Social (Facebook)"));
    // The description after a restart must match exactly, so the removals were stored too.
    assertEquals(screen, home.restart().describe());
  }
}
