/*
 * Content provider for the launcher's app and folder tables, stored through LauncherDbHelper. Each
 * operation builds a QueryParams from the URI, and where given the selection, to choose the table
 * and the where clause. It then runs the operation on the writable database. Inserts, deletes and
 * updates that change rows notify observers unless the URI's notify parameter is present and not
 * "true"; query cursors register for change notifications on the request URI.
 */
package com.lanvafen.v8launcher.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class Provider extends ContentProvider {
  private SQLiteOpenHelper dbHelper;
  /**
   * Both URIs carry notify=true, so writes made through them notify observers.
   */
  public static final Uri APP_INFO_URI = Uri.parse("content://com.lanvafen.v8Launcher.provider/appinfo_table?notify=true");
  public static final Uri FOLDER_INFO_URI = Uri.parse("content://com.lanvafen.v8Launcher.provider/folderinfo_table?notify=true");

  @Override
  public boolean onCreate() {
    dbHelper = new LauncherDbHelper(getContext());
    return true;
  }

  private void notifyChangeIfNeeded(Uri uri) {
    String notify = uri.getQueryParameter("notify");
    // A missing notify parameter also notifies; only an explicit other value, such as
    // notify=false, stops the notification.
    if (notify == null || "true".equals(notify)) {
      getContext().getContentResolver().notifyChange(uri, null);
    }
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    QueryParams params = new QueryParams(uri, selection, selectionArgs);

    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
    queryBuilder.setTables(params.table);
    // The writable database serves reads too; SQLiteOpenHelper creates or upgrades the database on
    // first use.
    Cursor result = queryBuilder.query(dbHelper.getWritableDatabase(),
        projection, params.where, params.args, null, null, sortOrder);
    result.setNotificationUri(getContext().getContentResolver(), uri);
    return result;
  }

  @Override
  public String getType(Uri uri) {
    QueryParams params = new QueryParams(uri, null, null);
    // An empty where clause means the URI names a whole table, giving the directory MIME type;
    // otherwise the single-item type is returned.
    if (TextUtils.isEmpty(params.where)) {
      return "vnd.android.cursor.dir/" + params.table;
    } else {
      return "vnd.android.cursor.item/" + params.table;
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    QueryParams params = new QueryParams(uri);

    long rowID = dbHelper.getWritableDatabase().insert(params.table, null, values);
    // SQLite returns -1 when an insert fails; on success the id is appended as a path segment,
    // e.g. row 42 gives .../appinfo_table/42?notify=true, so the notification still fires.
    if (rowID > 0) {
      Uri nUri = ContentUris.withAppendedId(uri, rowID);
      notifyChangeIfNeeded(nUri);
      return nUri;
    }
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    QueryParams params = new QueryParams(uri, selection, selectionArgs);

    int count = dbHelper.getWritableDatabase().delete(params.table, params.where, params.args);
    // Observers are notified only when at least one row was actually removed.
    if (count > 0) {
      notifyChangeIfNeeded(uri);
    }
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    QueryParams params = new QueryParams(uri, selection, selectionArgs);

    int count = dbHelper.getWritableDatabase().update(params.table, values,
        params.where, params.args);
    if (count > 0) {
      notifyChangeIfNeeded(uri);
    }
    return count;
  }
}
