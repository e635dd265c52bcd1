package com.daltatro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's one database file. The tables are created by their users (see Device), so
 * onCreate and onUpgrade have nothing to do.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	static final String DatabaseName = "device.db";

	public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, DatabaseName, factory, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
