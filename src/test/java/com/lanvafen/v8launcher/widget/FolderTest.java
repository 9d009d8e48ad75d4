/*
 * Checks folders on the home screen through Home's simulated finger. It covers the category
 * folders made on first start, new folders made by holding one app over another, and apps flying
 * into an existing folder. It also covers opening, renaming and leaving folders. Each change is
 * checked with describe() and again after restart() reloads from storage. One test also counts
 * folder rows through the provider to confirm that a rename updates the existing row.
 */
package com.lanvafen.v8launcher.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanvafen.v8launcher.Device;
import com.lanvafen.v8launcher.data.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FolderTest {
  @Test
  public void firstStartGroupsAppsIntoCategoryFolders() throws Exception {
    Home home = Home.start();
    String screen = home.describe();
    // First start groups the installed apps by category into Social, Games and Media folders, each
    // listed with its apps.
    assertTrue(screen, screen.contains("folder Social (Facebook, WhatsApp)"));
    assertTrue(screen, screen.contains("folder Games (Candy Crush)"));
    assertTrue(screen, screen.contains("folder Media (Spotify)"));
    DesktopItem social = home.find("Social");
    // The folder's drawn icon is the same object its FolderInfo holds.
    assertEquals(social.getFolderInfo().icon, social.icon);
    // A folder gone from storage is gone from the next load of the same process too.
    home.restart();
    RuntimeEnvironment.getApplication().getContentResolver().delete(Provider.FOLDER_INFO_URI, "title=?", new String[] {"Media"});
    String after = home.restart().describe();
    assertFalse(after, after.contains("Media"));
  }

  @Test
  public void holdingAnAppOverAnotherOpensANewFolderThatStandsInItsSlotAndIsKept() throws Exception {
    Home home = Home.start();
    int[] from = home.at("Weather");
    int[] to = home.at("Notes");
    home.longPress("Weather");
    home.dragTo(from, to);
    // Holding Weather over Notes for 1.5 s opens a new folder before the finger lifts. The app
    // held over comes first in it and the dragged app second.
    home.idle(1500);
    home.up(to);
    FolderLayer folder = home.workspace.folderLayer;
    assertTrue(home.workspace.inFolder);
    assertEquals("Notes", folder.getFocusPage().getFirstItem().getAppInfo().title);
    assertEquals(2, folder.getItemCount());
    // The new folder's name can be edited at once; a tap at (20, 20) closes the folder and keeps
    // the typed name.
    assertTrue(folder.folderNameEditor.isEnabled());
    folder.folderNameEditor.setText("Daily");
    home.tap(new int[] {20, 20});
    String screen = home.describe();
    // The new folder takes the slot Notes held, slot 10.
    assertTrue(screen, screen.contains("[10] folder Daily (Notes, Weather)"));
    home.launcher.onBackPressed();
    assertTrue(home.restart().describe().contains("[10] folder Daily (Notes, Weather)"));
  }

  @Test
  public void holdingAnAppOverAFolderOpensItAndTheAppFliesIn() throws Exception {
    for (int i = 0; i < 8; i++) {
      // Eight extra apps, each with its own colour, are installed before the start so they are
      // placed on the home screen.
      Device.install(RuntimeEnvironment.getApplication(), "org.example.app" + i, "org.example.app" + i + ".Main", "App " + i, false, 0xff204060 + i, null);
    }
    Home home = Home.start();
    // Eight apps fill the first page of Games.
    for (int i = 0; i < 8; i++) {
      // Each app is held over Games until the folder opens, dropped in, and the folder is closed
      // by a tap at (20, 20).
      int[] app = home.at("App " + i);
      home.longPress("App " + i);
      home.dragTo(app, home.at("Games"));
      home.idle(1500);
      home.up(home.at("Games"));
      home.tap(new int[] {20, 20});
    }
    int[] from = home.at("Notes");
    int[] to = home.at("Games");
    home.longPress("Notes");
    home.dragTo(from, to);
    // Waits up to 100 steps of 20 ms for Games to open under Notes.
    for (int i = 0; i < 100 && !home.workspace.inFolder; i++) {
      home.idle(20);
    }
    // While Notes flies in, the finger lifts and a new press does not lift another app.
    assertTrue(home.workspace.folderLayer.isDragActive());
    // The raw ACTION_UP is sent without settling, so the fly-in is still running when the next
    // long press arrives.
    home.touch(MotionEvent.ACTION_UP, to);
    home.longPress("Candy Crush");
    // No drag item is taken while the folder layer's own drag is still active.
    assertFalse(home.workspace.hasDragItem);
    home.up(home.at("Candy Crush"));
    // The first page is full: Notes is on the next.
    assertEquals("Notes", home.workspace.folderLayer.pageContainer.getPage(1).getFirstItem().getAppInfo().title);
    home.tap(new int[] {20, 20});
    home.launcher.onBackPressed();
    home.restart().tap("Games");
    // After the restart Games holds its first app, the eight added apps and Notes: ten items in
    // all.
    assertEquals(10, home.workspace.folderLayer.getItemCount());
  }

  @Test
  public void tapOpensTheFolderItsAppLaunchesAndATapOutsideClosesIt() {
    Home home = Home.start();
    home.tap("Social");
    assertTrue(home.workspace.inFolder);
    // An open folder hides the page container and shows the folder's own page indicator.
    assertEquals(View.INVISIBLE, home.workspace.pageContainer.getVisibility());
    assertEquals(View.VISIBLE, home.workspace.folderLayer.pageIndicator.getVisibility());
    assertEquals(2, home.workspace.folderLayer.getItemCount());
    // The count shown on screen matches the number of items in the FolderInfo.
    assertEquals(2, home.workspace.folderLayer.getFolderInfo().items.size());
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
    // Lifting the finger leaves edit mode on, so Social opens with its name editable and a Clear
    // button shown.
    home.up(home.at("Weather"));
    home.tap("Social");
    FolderLayer folder = home.workspace.folderLayer;
    assertTrue(folder.folderNameEditor.isEnabled());
    assertEquals(View.VISIBLE, folder.clearButton.getVisibility());
    assertEquals("Clear", ((TextView) folder.clearButton).getText().toString());
    // Adds the folder's, the title frame's and the button's left and top offsets to reach the
    // centre of the button in workspace coordinates.
    home.tap(new int[] {folder.getLeft() + folder.titleFrame.getLeft() + folder.clearButton.getLeft() + folder.clearButton.getWidth() / 2,
        folder.getTop() + folder.titleFrame.getTop() + folder.clearButton.getTop() + folder.clearButton.getHeight() / 2});
    assertEquals("", folder.folderNameEditor.getText().toString());
    folder.folderNameEditor.setText("Friends");
    // The done action closes the folder after its animation, which the 1.5 s idle waits out.
    folder.folderNameEditor.onEditorAction(EditorInfo.IME_ACTION_DONE);
    home.idle(1500);
    assertFalse(home.workspace.inFolder);
    assertTrue(home.describe(), home.describe().contains("folder Friends (Facebook, WhatsApp)"));
    home.launcher.onBackPressed();
    assertTrue(home.restart().describe().contains("folder Friends (Facebook, WhatsApp)"));
    // Saved again, the folder keeps its one row: three folders, three rows.
    Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(Provider.FOLDER_INFO_URI, null, null, null, null);
    assertEquals(3, rows.getCount());
    rows.close();
  }

  @Test
  public void anAppDraggedOutLandsOnTheHomePageAndAFolderOfOneOrNoneGoes() throws Exception {
    Home home = Home.start();
    home.tap("Games");
    int[] from = home.at("Candy Crush");
    home.longPress("Candy Crush");
    assertTrue(home.workspace.shaking);
    // The point at y = 1000 is below the open folder; holding the app there for 1.5 s closes the
    // folder, and the drop then lands on the home page.
    int[] out = new int[] {from[0], 1000};
    home.dragTo(from, out);
    home.idle(1500);
    assertFalse(home.workspace.inFolder);
    home.move(new int[] {300, 1000});
    home.up(new int[] {300, 1000});
    String screen = home.describe();
    // Games held a single app, so taking that app out removes the folder.
    assertNull(screen, home.find("Games"));
    assertTrue(screen, screen.contains("Candy Crush"));
    // Weather held over Notes, then dragged out of the new folder: Notes stays on its own, and
    // is kept when the icons before it move.
    int[] notes = home.at("Notes");
    from = home.at("Weather");
    home.longPress("Weather");
    home.dragTo(from, notes);
    home.idle(1500);
    home.up(notes);
    from = home.at("Weather");
    home.longPress("Weather");
    // Dragging Weather out of the two-app folder leaves Notes on its own as an app. Weather is
    // dropped at Calculator's slot and ends up in slot 0.
    home.dragTo(from, out);
    home.idle(1500);
    home.move(home.at("Calculator"));
    home.up(home.at("Calculator"));
    home.launcher.onBackPressed();
    String after = home.restart().describe();
    assertFalse(after, after.contains("Games") || after.contains("New Folder"));
    assertTrue(after, after.contains("Candy Crush") && after.contains("[0] Weather") && after.contains("Notes"));
  }

  @Test
  public void savingAFolderAppKeepsTheFolderInTheSameSlotOfTheHomePage() throws Exception {
    Home home = Home.start();
    home.tap("Social");
    home.tap(new int[] {20, 20});
    // The folder is moved onto Calculator's slot. After another folder is opened and closed and
    // the launcher restarts, Social is still at slot 0.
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
