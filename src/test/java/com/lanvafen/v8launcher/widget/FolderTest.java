package com.lanvafen.v8launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderTest {
  @Test
  public void firstStartGroupsAppsIntoCategoryFolders() {
    Home home = Home.start();
    String screen = home.describe();
    assertTrue(screen, screen.contains("folder Social (Facebook, WhatsApp)"));
    assertTrue(screen, screen.contains("folder Games (Candy Crush)"));
    assertTrue(screen, screen.contains("folder Media (Spotify)"));
    DesktopItem social = home.find("Social");
    assertEquals(social.getShortcutInfo().icon, social.icon);
  }

  @Test
  public void holdingAnAppOverAnotherMakesAFolderThatIsKept() throws Exception {
    Home home = Home.start();
    int[] from = home.at("Notes");
    int[] to = home.at("Weather");
    home.longPress("Notes");
    home.dragTo(from, to);
    // Weather has made room by moving into Notes' old slot: follow it there and hold.
    home.dragTo(to, from);
    home.idle(1500);
    home.up(from);
    String screen = home.describe();
    assertTrue(screen, screen.contains("[10] folder New Folder (Weather, Notes)"));
    home.launcher.onBackPressed();
    home.restart().tap("New Folder");
    assertEquals("Weather", home.workspace.folderLayer.getFocusPage().getFirstItem().getAppInfo().title);
    assertEquals(2, home.workspace.folderLayer.getItemCount());
  }

  @Test
  public void droppingAnAppOnAFolderAddsIt() throws Exception {
    Home home = Home.start();
    int[] from = home.at("Notes");
    int[] to = home.at("Games");
    home.longPress("Notes");
    home.dragTo(from, to);
    home.idle(1500);
    home.up(to);
    home.launcher.onBackPressed();
    assertTrue(home.describe(), home.restart().describe().contains("folder Games (Candy Crush, Notes)"));
  }

  @Test
  public void tapOpensTheFolderItsAppLaunchesAndATapOutsideClosesIt() {
    Home home = Home.start();
    home.tap("Social");
    assertTrue(home.workspace.inFolder);
    assertEquals(View.INVISIBLE, home.workspace.pageContainer.getVisibility());
    assertEquals(View.VISIBLE, home.workspace.folderLayer.pageIndicator.getVisibility());
    assertEquals(2, home.workspace.folderLayer.getItemCount());
    home.tap("WhatsApp");
    assertEquals("com.whatsapp", shadowOf(home.launcher).getNextStartedActivity().getComponent().getPackageName());
    home.tap(new int[] {20, 20});
    assertFalse(home.workspace.inFolder);
    assertEquals(View.VISIBLE, home.workspace.pageContainer.getVisibility());
    assertEquals(View.INVISIBLE, home.workspace.folderLayer.getVisibility());
    assertTrue(home.describe().contains("folder Social (Facebook, WhatsApp)"));
  }

  @Test
  public void renameInEditModeIsKept() throws Exception {
    Home home = Home.start();
    home.longPress("Notes");
    home.up(home.at("Weather"));
    home.tap("Social");
    FolderLayer folder = home.workspace.folderLayer;
    assertTrue(folder.folderNameEditor.isEnabled());
    assertEquals(View.VISIBLE, folder.clearButton.getVisibility());
    folder.clearButton.performClick();
    assertEquals("", folder.folderNameEditor.getText().toString());
    folder.folderNameEditor.setText("Friends");
    folder.folderNameEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
    home.idle(1500);
    assertFalse(home.workspace.inFolder);
    assertTrue(home.describe(), home.describe().contains("folder Friends (Facebook, WhatsApp)"));
    home.launcher.onBackPressed();
    assertTrue(home.restart().describe().contains("folder Friends (Facebook, WhatsApp)"));
  }

  @Test
  public void anAppDraggedOutLandsOnTheHomePageAndAnEmptiedFolderGoes() throws Exception {
    Home home = Home.start();
    home.tap("Games");
    int[] from = home.at("Candy Crush");
    home.longPress("Candy Crush");
    assertTrue(home.workspace.shaking);
    int[] out = new int[] {from[0], 1000};
    home.dragTo(from, out);
    home.idle(1500);
    assertFalse(home.workspace.inFolder);
    home.move(new int[] {300, 1000});
    home.up(new int[] {300, 1000});
    String screen = home.describe();
    assertNull(screen, home.find("Games"));
    assertTrue(screen, screen.contains("Candy Crush"));
    home.launcher.onBackPressed();
    String after = home.restart().describe();
    assertFalse(after, after.contains("Games"));
    assertTrue(after, after.contains("Candy Crush"));
  }

  @Test
  public void savingAFolderAppKeepsTheFolderInTheSameSlotOfTheHomePage() throws Exception {
    Home home = Home.start();
    home.tap("Social");
    home.tap(new int[] {20, 20});
    int[] from = home.at("Social");
    int[] to = home.at("Calculator");
    home.longPress("Social");
    home.dragTo(from, to);
    home.up(to);
    home.launcher.onBackPressed();
    home.idle(1000);
    home.tap("Games");
    home.tap(new int[] {20, 20});
    assertTrue(home.restart().describe().contains("[0] folder Social (Facebook, WhatsApp)"));
  }
}
