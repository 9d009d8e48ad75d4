/*
 * Model for one launcher grid item, such as an app, a shortcut or a built-in tile, stored in the
 * Provider's app-info table. loadAll reads every row into new objects, deleteItem removes the row
 * in a given slot, and save inserts or updates the row keyed by package and activity. save then
 * evicts whatever else holds the same slot, including a home-page folder. The boost and wallpaper
 * tiles use one fixed marker string as both package and activity, and isBoostAdded and
 * isWallpaperAdded check for that pair.
 */
package com.lanvafen.v8launcher.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvafen.v8launcher.LaucherApplication;
import com.lanvafen.v8launcher.utils.ScreenMetrics;
import com.wenyue.ios.nine.launcher.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class ItemInfo {

    public static int TYPE_APP = 1;
    public static int TYPE_SHORTCUT = 2;
    public static int TYPE_BOOST = 3;
    public static int TYPE_CALENDAR = 4;
    public static int TYPE_CLOCK = 5;
    public static int TYPE_THEME = 6;
    public static int TYPE_WALLPAPER = 7;

    public static String BOOST_PACKAGE = "boost";
    public static String WALLPAPER_PACKAGE = "wallpaper";

    /**
     * -1 means no folder, page or position yet; itemType stays 0, which matches none of the TYPE_
     * values.
     */
    public ItemInfo() {
        packageName = null;
        activityName = null;
        title = null;
        folderId = -1;
        page = -1;
        position = -1;
        lastPage = -1;
        lastPosition = -1;
        isSystem = 0;
        icon = null;
    }

    /**
     * Requires non-null packageName, activityName and title, because new String throws
     * NullPointerException on null; the icon bitmap is shared, not copied.
     */
    public ItemInfo(ItemInfo other) {
        packageName = new String(other.packageName);
        activityName = new String(other.activityName);
        title = new String(other.title);
        folderId = other.folderId;
        page = other.page;
        position = other.position;
        lastPage = other.lastPage;
        lastPosition = other.lastPosition;
        isSystem = other.isSystem;
        icon = other.icon;
    }

    public String packageName;

    public String activityName;

    public int itemType;
    public String title;
    /**
     * Slot index within the page; -1 means not placed, and save evicts other occupants only when
     * both page and position are set.
     */
    public int position;

    public int page;

    /**
     * loadAll sets lastPosition and lastPage equal to the stored position and page.
     */
    public int lastPosition;

    public int lastPage;

    /**
     * -1 means the item sits on a home page rather than in a folder; save uses this to decide
     * whether a folder must be cleared from the slot.
     */
    public long folderId;

    /**
     * Set to 1 for the built-in items created here.
     */
    public int isSystem;

    public Bitmap icon;

    /**
     * Projection for queries; loadAll reads columns by name, so every column it uses must stay in
     * this list.
     */
    private static String[] COLUMNS = {
            "_id", "title", "activity", "package", "icon", "issystem", "page", "position",
            "folder_id"
    };

    public static ItemInfo createBoostItem() {
        Context context = LaucherApplication.getContext();
        ItemInfo boostInfo = new ItemInfo();
        boostInfo.title = context.getResources().getString(R.string.item_boost_title);
        boostInfo.itemType = TYPE_BOOST;
        boostInfo.activityName = BOOST_PACKAGE;
        boostInfo.packageName = BOOST_PACKAGE;
        boostInfo.isSystem = 1;

        // Blank, fully transparent ARGB_8888 bitmap at the current icon size.
        boostInfo.icon = Bitmap.createBitmap(ScreenMetrics.getIconWidth(),
                ScreenMetrics.getIconHeight(), Bitmap.Config.ARGB_8888);
        return boostInfo;
    }

    public static ItemInfo createWallpaperItem() {
        Context context = LaucherApplication.getContext();
        ItemInfo wallpaperInfo = new ItemInfo();
        wallpaperInfo.title = context.getResources().getString(R.string.item_wallpaper_title);
        wallpaperInfo.itemType = TYPE_WALLPAPER;
        wallpaperInfo.activityName = WALLPAPER_PACKAGE;
        wallpaperInfo.packageName = WALLPAPER_PACKAGE;
        wallpaperInfo.isSystem = 1;

        wallpaperInfo.icon = Bitmap.createBitmap(ScreenMetrics.getIconWidth(),
                ScreenMetrics.getIconHeight(), Bitmap.Config.ARGB_8888);
        return wallpaperInfo;
    }

    public static ArrayList loadAll(Context context) {
        ArrayList appInfo = null;
        // No selection is given, so every row of the table is returned.
        Cursor cursor = context.getContentResolver().query(Provider.APP_INFO_URI,
                COLUMNS, null, null, null);
        if (cursor == null) {
            return null;
        }
        // An empty table gives null, not an empty list, so callers must handle null for both a
        // missing cursor and no rows.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        appInfo = new ArrayList();
        do {
            ItemInfo info = new ItemInfo();
            info.title = cursor.getString(cursor.getColumnIndex("title"));

            info.packageName = cursor.getString(cursor.getColumnIndex("package"));
            info.activityName = cursor.getString(cursor.getColumnIndex("activity"));

            info.folderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
            info.isSystem = cursor.getInt(cursor.getColumnIndex("issystem"));
            info.page = cursor.getInt(cursor.getColumnIndex("page"));
            info.position = cursor.getInt(cursor.getColumnIndex("position"));

            info.lastPage = info.page;
            info.lastPosition = info.position;

            // Each row must carry an icon blob; a null blob throws NullPointerException at
            // data.length.
            byte[] data = cursor.getBlob(cursor.getColumnIndex("icon"));
            info.icon = BitmapFactory.decodeByteArray(data, 0, data.length);
            appInfo.add(info);

        }
        while (cursor.moveToNext());
        cursor.close();

        return appInfo;
    }

    public static void deleteItem(Context context, int page, int position, long folderId) {
        ContentResolver r = context.getContentResolver();
        // The slot numbers are written into the SQL text, e.g. page 2, position 5, folder -1 gives
        // "page=2 and position=5 and folder_id=-1".
        String where = "page=" + page + " and position=" + position + " and folder_id=" + folderId;
        r.delete(Provider.APP_INFO_URI,
                where, null);
    }

    public static void save(Context context, ItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("title", itemInfo.title);
        values.put("package", itemInfo.packageName);
        values.put("activity", itemInfo.activityName);
        values.put("folder_id", itemInfo.folderId);
        values.put("issystem", itemInfo.isSystem);
        values.put("page", itemInfo.page);
        values.put("position", itemInfo.position);
        ContentResolver r = context.getContentResolver();

        // The package and activity pair identifies the item; this finds out whether a row for it
        // already exists.
        Cursor c = r.query(Provider.APP_INFO_URI,
                COLUMNS, "package=? and activity=?",
                        new String[]{itemInfo.packageName, itemInfo.activityName}, null);
        if (c == null) {
            values.put("icon", toPngBytes(itemInfo.icon));
            r.insert(Provider.APP_INFO_URI, values);
        } else {
            // An existing row is updated without its icon, since values has no icon key at this
            // point; only newly inserted rows get the PNG bytes.
            if (c.getCount() != 0) {
                r.update(Provider.APP_INFO_URI, values,
                        "package=? and activity=?",
                        new String[]{itemInfo.packageName, itemInfo.activityName});
            } else {
                values.put("icon", toPngBytes(itemInfo.icon));
                r.insert(Provider.APP_INFO_URI, values);
            }
            c.close();

            // Remove whatever else occupied the same slot
            if (itemInfo.page != -1 && itemInfo.position != -1) {
                // Example: page 1, position 3, folder -1 deletes every row at that slot except the
                // saved item's own row, which the "not (...)" clause keeps.
                String where = "page=" + itemInfo.page
                        + " and position=" + itemInfo.position + " and folder_id="
                        + itemInfo.folderId + " and not (package=? and activity=?)";
                r.delete(Provider.APP_INFO_URI, where,
                        new String[]{itemInfo.packageName, itemInfo.activityName});
                // An app in a folder has a slot of the folder's pages, not of the home pages.
                if (itemInfo.folderId == -1) {
                    // A home-page slot can also hold a folder, which is removed here so the saved
                    // item does not overlap it.
                    FolderInfo.deleteAt(context, itemInfo.page, itemInfo.position);
                }
            }

        }
    }

    /**
     * icon must be non-null; PNG is lossless, so the quality value 100 has no effect.
     */
    private static byte[] toPngBytes(Bitmap icon) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] buffer = out.toByteArray();
        try {
            // Closing a ByteArrayOutputStream has no effect; the bytes were already copied out by
            // toByteArray.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public static boolean isBoostAdded() {
        return AppLoader.getInstance()
                .isPackageForActivity(BOOST_PACKAGE, BOOST_PACKAGE);
    }

    public static boolean isWallpaperAdded() {
        return AppLoader.getInstance()
                .isPackageForActivity(WALLPAPER_PACKAGE, WALLPAPER_PACKAGE);
    }
}
