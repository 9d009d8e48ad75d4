/*
 * Drives the home screen through Home's simulated finger to check edit mode. A long press lifts an
 * icon, makes the workspace shake and adds an empty page; drops then move icons between slots,
 * pages and the dock. Layouts are checked with describe(), and again after restart() to confirm
 * what was saved. The badge test draws the workspace into a bitmap and reads the pixels where the
 * delete badge sits.
 */
package com.lanvafen.v8launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.lanvafen.v8launcher.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditModeTest {
  @Test
  public void longPressStartsEditModeAndLiftsTheIcon() {
    Home home = Home.start();
    home.longPress("Notes");
    // After the long press the icon is held by the dragging layer and can no longer be found on
    // the pages, and an extra empty page brings the total to two.
    assertTrue(home.workspace.shaking);
    assertEquals(2, home.workspace.pageContainer.getTotalPages());
    assertEquals("Notes", home.workspace.draggingLayer.dragItem.getAppInfo().title);
    assertNull(home.find("Notes"));
    assertTrue(home.workspace.handler.hasMessages(6));
    // Leaving edit mode on the empty page added for it shows the page before.
    home.up(home.at("Weather"));
    // A swipe from three quarters of the width to one eighth moves to page 1, the empty page added
    // for edit mode.
    int w = home.workspace.getWidth();
    home.down(new int[] {w * 3 / 4, 400});
    home.dragTo(new int[] {w * 3 / 4, 400}, new int[] {w / 8, 400});
    home.up(new int[] {w / 8, 400});
    assertEquals(1, home.workspace.pageContainer.getFocusIndex());
    home.launcher.onBackPressed();
    home.idle(1000);
    // Leaving edit mode removes the empty page and scrolls back to page 0.
    assertEquals(1, home.workspace.pageContainer.getTotalPages());
    assertEquals(0, home.workspace.pageContainer.getScrollX());
  }

  @Test
  public void dragToAnotherSlotIsKeptAfterARestart() throws Exception {
    Home home = Home.start();
    int[] from = home.at("Notes");
    int[] to = home.at("Calculator");
    home.longPress("Notes");
    // Dropping 40 px left of Calculator's centre puts Notes in slot 1, before Calculator, so
    // Calculator and Calendar shift one slot to the right.
    home.dragTo(from, new int[] {to[0] - 40, to[1]});
    home.up(new int[] {to[0] - 40, to[1]});
    assertNull(home.workspace.draggingLayer.dragItem);
    assertTrue(home.describe(), home.describe().startsWith("page 0: [0] Notes [1] Calculator [2] Calendar"));
    // A tap at (300, 1000) ends edit mode and removes the extra page.
    home.tap(new int[] {300, 1000});
    assertFalse(home.workspace.shaking);
    assertEquals(1, home.workspace.pageContainer.getTotalPages());
    assertTrue(home.restart().describe().startsWith("page 0: [0] Notes [1] Calculator [2] Calendar"));
  }

  @Test
  public void dragToTheScreenEdgeTurnsThePageAndDropsThere() throws Exception {
    Home home = Home.start();
    int[] from = home.at("Weather");
    home.longPress("Weather");
    // Holding the icon 5 px from the right edge for 1.5 s turns the workspace to page 1.
    int[] edge = new int[] {home.workspace.getWidth() - 5, from[1]};
    home.dragTo(from, edge);
    home.idle(1500);
    assertEquals(1, home.workspace.pageContainer.getFocusIndex());
    // Dropped on the new page, the icon takes slot 0, as the second line of describe() shows.
    home.move(new int[] {200, 300});
    home.up(new int[] {200, 300});
    assertEquals("page 1: [0] Weather", home.describe().split("\n")[1]);
    home.launcher.onBackPressed();
    home.idle(1000);
    assertFalse(home.workspace.shaking);
    assertTrue(home.restart().describe().contains("page 1: [0] Weather"));
  }

  @Test
  public void theDockTakesAnIconAndGivesItsLastOneBackThenGivesItsIconsBack() throws Exception {
    Home home = Home.start();
    int[] from = home.at("Notes");
    int[] phone = home.at("Phone");
    home.longPress("Notes");
    // Dropping Notes onto Phone inserts it at dock slot 1. Browser, the last of the four dock
    // icons, is pushed back to the pages.
    home.dragTo(from, phone);
    home.up(phone);
    String screen = home.describe();
    assertTrue(screen, screen.contains("dock: [0] Messaging [1] Notes [2] Phone [3] Settings"));
    assertTrue(screen, screen.contains("Browser"));
    int[] browser = home.at("Browser");
    int[] settings = home.at("Settings");
    home.longPress("Settings");
    // Moving Settings out of the dock onto Browser leaves three dock icons. The trailing newline
    // in the check confirms that nothing follows Phone.
    home.dragTo(settings, browser);
    home.up(browser);
    assertTrue(home.describe(), home.describe().contains("dock: [0] Messaging [1] Notes [2] Phone\n"));
    // A new MAIN intent, as a home press would deliver, also ends edit mode.
    home.controller.newIntent(new Intent(Intent.ACTION_MAIN));
    home.idle(1000);
    assertFalse(home.workspace.shaking);
    String after = home.restart().describe();
    assertTrue(after, after.contains("dock: [0] Messaging [1] Notes [2] Phone\n"));
    assertTrue(after, after.contains("Settings") && after.contains("Browser"));
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void onlyOrdinaryAppsShowADeleteBadgeWhichAsksToUninstallTheApp() {
    Home home = Home.start();
    home.longPress("Notes");
    home.up(home.at("Weather"));
    // With edit mode still on, the workspace is drawn on black so the badge colours can be read.
    Bitmap screen = Screen.frame(home.workspace, Color.BLACK);
    // Only the ordinary app shows a red badge; Calculator and Wallpaper do not.
    assertTrue(isBadgeRed(badgeColour(home, screen, "Weather")));
    assertFalse(isBadgeRed(badgeColour(home, screen, "Calculator")));
    assertFalse(isBadgeRed(badgeColour(home, screen, "Wallpaper")));
    // In edit mode a tap on Calculator starts nothing, so the next started activity is the
    // uninstall request.
    home.tap("Calculator");
    int[] notes = home.at("Notes");
    DesktopItem item = home.find("Notes");
    // The tap lands 2 px inside the top left corner of Notes' hit rectangle, where its badge is
    // drawn.
    home.tap(new int[] {notes[0] - item.getHitRect().width() / 2 + 2, notes[1] - item.getHitRect().height() / 2 + 2});
    Intent intent = shadowOf(home.launcher).getNextStartedActivity();
    assertEquals(Intent.ACTION_DELETE, intent.getAction());
    assertEquals("package:org.example.notes", intent.getDataString());
  }

  /**
   * Counts as red only when red is above 180 and green and blue are both below 80, so a white or
   * grey pixel fails.
   */
  private static boolean isBadgeRed(int colour) {
    return Color.red(colour) > 180 && Color.green(colour) < 80 && Color.blue(colour) < 80;
  }

  /** The colour just inside the top left corner of an icon, where the delete badge sits. */
  private static int badgeColour(Home home, Bitmap screen, String title) {
    int[] centre = home.at(title);
    Rect icon = home.find(title).getHitRect();
    // Reads the pixel 3 px right of and 5 px below the icon's top left corner, using the same hit
    // rectangle as the touch handling.
    return screen.getPixel(centre[0] - icon.width() / 2 + 3, centre[1] - icon.height() / 2 + 5);
  }
}
