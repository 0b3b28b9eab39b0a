/*
 * Opens the app's SQLite database through SQLiteOpenHelper under the fixed name "heritageadmin" at
 * schema version 4, whatever arguments reach the private constructor.
 */
package com.dalbenia.heritageadmin.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = DatabaseHelper.class.getName();

	/**
	 * Delegates to the private constructor with a null cursor factory, so SQLiteOpenHelper uses
	 * its default cursor.
	 */
	public DatabaseHelper(Context context) {
		this(context, "heritageadmin", null, 4);
	}

	// name and version are ignored; the fixed database name and version 4 are always used
	private DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, "heritageadmin", factory, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
