/*
 * Looks up an app's category in a bundled SQLite database and maps raw category names to localized
 * display labels. init must run before findByAppId, which returns null while the shared handle is
 * unset. openDatabase copies the asset over the files-dir copy on every call and then opens it.
 * closeDatabase clears the handle, so lookups return null until init runs again.
 */
package com.lanvafen.v8launcher.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvafen.v8launcher.LaucherApplication;
import com.wenyue.ios.nine.launcher.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppCategory {
	public int id;
	public String category;
	public String appId;
	/**
	 * Shared handle that init sets and closeDatabase clears; while it is null, every lookup
	 * returns null.
	 */
	private static SQLiteDatabase database;
	private static String databaseName = "appcat.db";
	private static String tableName = "t_app_category";
	
	public static void init(Context context) {
		database = openDatabase(context);
	}
	// Copies the bundled category database from the assets into the files dir and opens it
	public static SQLiteDatabase openDatabase(Context context) {
	     String databaseFilename = context.getFilesDir().getPath() + File.separator + databaseName;
	     
	     File database = new File(databaseFilename);
	     SQLiteDatabase result = null;
	     
	     // The asset is copied every time and overwrites any existing file, so changes written to
	     // the opened database are lost at the next open.
	     try (InputStream is = context.getAssets().open(databaseName);
	    		 FileOutputStream fos = new FileOutputStream(database)) {
	    	 byte[] buffer = new byte[1024];
	    	 int readN = 0;
	    	 // read returns -1 at end of stream, which stops the copy; data moves in chunks of up
	    	 // to 1024 bytes.
	    	 while ((readN = is.read(buffer)) > 0) {
	    		 fos.write(buffer, 0, readN);
	    	 }
	    	 fos.flush();
	    	 // The database is opened only after the whole copy has been written and flushed, so
	    	 // SQLite never opens a half-copied file.
	    	 result = SQLiteDatabase.openOrCreateDatabase(database, null);
	     } catch (IOException e) {
	    	 // A partly written copy is not left behind.
	    	 database.delete();
	    	 e.printStackTrace();
	     }
	     
	     // Null when the copy throws an IOException.
	     return result;
	}
	
	public static void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}
	
	public static AppCategory findByAppId(String appId) {
		AppCategory result = null;
		if (database != null) {
			String[] columns = {"id", "category", "appid"};
			String whereClause = "appid=?";
            // appId is bound as a query parameter; String.valueOf turns a null appId into the text
            // "null".
            Cursor cursor = database.query(tableName, columns, whereClause, new String[]{String.valueOf(appId)}, null, null, null);
            // Only the first matching row is used, and any further rows for the same appid are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
            	result = new AppCategory();
            	result.id = cursor.getInt(cursor.getColumnIndex("id"));
            	result.category = mapCategoryName(cursor.getString(cursor.getColumnIndex("category")));
            	result.appId = cursor.getString(cursor.getColumnIndex("appid"));
            }
            cursor.close();
		}
		return result;
	}
	
	/**
	 * Raw names must match exactly, case included, and unlisted names are returned unchanged. For
	 * example, "news" becomes the cat_read string while "weather" stays "weather". Likewise
	 * "Finance" lands in the shopping group while lowercase "finance" lands in lifestyle.
	 */
	private static String mapCategoryName(String category) {
		String result = category;
		Context context = LaucherApplication.getContext();
		if ("Productivity".equals(category)||"Photography".equals(category)||"tools".equals(category)) {
			// Labels come from string resources, so they follow the device locale.
			result = context.getResources().getString(R.string.cat_tool);
		} else if ("books".equals(category)||"education".equals(category)||"news".equals(category)) {
			result = context.getResources().getString(R.string.cat_read);
		} else if ("media".equals(category)||"music andio".equals(category)||"entertainment".equals(category)) {
			result = context.getResources().getString(R.string.cat_media);
		} else if ("social".equals(category)||"communication".equals(category)) {
			result = context.getResources().getString(R.string.cat_social);
		} else if ("shopping".equals(category)||"Finance".equals(category)) {
			result = context.getResources().getString(R.string.cat_shopping);
		} else if ("transportation".equals(category)||"travel local".equals(category)) {
			result = context.getResources().getString(R.string.cat_travel);
		} else if ("lifestyle".equals(category)||"health".equals(category)||"busniness".equals(category)||"finance" .equals(category)) {
			result = context.getResources().getString(R.string.cat_lifestyle);
		} else if ("personalition".equals(category)) {
			result = context.getResources().getString(R.string.cat_theme);
		} else if ("games".equals(category)) {
			result = context.getResources().getString(R.string.cat_games);
		} else if ("system".equals(category)) {
			result = context.getResources().getString(R.string.cat_system);
		}
		return result;
	}
}
