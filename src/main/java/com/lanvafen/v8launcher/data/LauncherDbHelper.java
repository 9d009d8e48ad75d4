/*
 * Creates the SQLite schema at version 1: one table for app entries and one for folders, both with
 * autoincrement ids, page and position columns and a blob icon. onUpgrade reruns onCreate unless
 * the old version is 1, and the IF NOT EXISTS clauses leave any existing tables as they are.
 */
package com.lanvafen.v8launcher.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class LauncherDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "laucher.db";
	private Context context;

	public LauncherDbHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS appinfo_table " + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "package VARCHAR, activity VARCHAR, title VARCHAR, folder_id LONG, page INTEGER, position INTEGER, issystem INTEGER, icon BLOB)");

        db.execSQL("CREATE TABLE IF NOT EXISTS folderinfo_table "
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "folder_id LONG, title VARCHAR, page INTEGER, position INTEGER, icon BLOB)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion != 1) {
			onCreate(db);
		}
	}
}
