/*
 * Exercises the item and folder storage inside a Robolectric application. Launcher items are saved
 * through ItemInfo and read back with loadAll. Folder rows are inserted and queried through the
 * content resolver, using both the table URI and a single-row URI.
 */
package com.lanvafen.v8launcher;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.lanvafen.v8launcher.data.ItemInfo;
import com.lanvafen.v8launcher.data.Provider;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
  @Test
  public void savedItemComesBackWithItsIcon() {
    Context context = RuntimeEnvironment.getApplication();
    ItemInfo item = new ItemInfo();
    item.title = "Notes";
    item.packageName = "org.example.notes";
    item.activityName = "org.example.notes.NotesActivity";
    item.page = 1;
    item.position = 3;
    item.icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    item.icon.eraseColor(Color.RED);
    // Saving the same item again with a new position updates its row rather than adding one, so
    // loadAll below finds a single item at position 4.
    ItemInfo.save(context, item);
    item.position = 4;
    ItemInfo.save(context, item);

    ArrayList all = ItemInfo.loadAll(context);
    assertEquals(1, all.size());
    ItemInfo back = (ItemInfo) all.get(0);
    assertEquals("Notes", back.title);
    assertEquals(1, back.page);
    assertEquals(4, back.position);
    // An item given no folder comes back with folderId -1.
    assertEquals(-1, back.folderId);
    // The icon is stored and restored pixel for pixel: the centre of the 8 by 8 red bitmap is
    // still red.
    assertEquals(Color.RED, back.icon.getPixel(4, 4));

    // Another activity of the same package saved into that slot takes it.
    ItemInfo other = new ItemInfo(item);
    other.activityName = "org.example.notes.ListActivity";
    ItemInfo.save(context, other);
    all = ItemInfo.loadAll(context);
    assertEquals(1, all.size());
    assertEquals("org.example.notes.ListActivity", ((ItemInfo) all.get(0)).activityName);
  }

  @Test
  public void aRowUriNarrowsToThatRow() {
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ContentValues values = new ContentValues();
    values.put("title", "Games");
    // Both rows share folder_id 7, so the selection alone would match two rows; only the row id in
    // the URI narrows the result to Media.
    values.put("folder_id", 7L);
    resolver.insert(Provider.FOLDER_INFO_URI, values);
    values.put("title", "Media");
    Uri media = resolver.insert(Provider.FOLDER_INFO_URI, values);
    // The table URI reports a dir MIME type, and a row URI reports an item type for the same
    // table.
    assertEquals("vnd.android.cursor.dir/folderinfo_table", resolver.getType(Provider.FOLDER_INFO_URI));
    assertEquals("vnd.android.cursor.item/folderinfo_table", resolver.getType(media));
    Cursor row = resolver.query(media, new String[] {"title"}, "folder_id=?", new String[] {"7"}, null);
    assertEquals(1, row.getCount());
    row.moveToFirst();
    assertEquals("Media", row.getString(0));
    row.close();
  }
}
