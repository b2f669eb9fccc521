package com.caltetec.android.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A helper to SQLiteOpenHelper to create the database and retrieve the database by
 *  getWritableDatabase() and getReadableDatabase() methods.
 *
 */
public abstract class BTSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Create a new BTSQLiteOpenHelper instance.
	 */
	public BTSQLiteOpenHelper(Context context, String name, int version) {
		// Passing null for the CursorFactory means the default cursors are used.
		super(context, name, null, version);
	}


	/**
	 * Get all persistent classes for the database.
	 */
	public abstract Class<?>[] getClasses();


	/**
	 * This method is overriden to create the tables of all persistent classes automatically.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		if (getClasses() != null) {
			for (Class<?> c : getClasses()) {
				database.execSQL(SQLiteUtils.getCreateSql(c));
			}
		}
	}


	/**
	 * This method is overriden to update the table for upgrade.
	 * 
	 * It drops all the table, and create them again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Every table is dropped and recreated on any version change, so all stored rows are lost.
		if (getClasses() != null && oldVersion != newVersion) {
			for (Class<?> c : getClasses()) {
				// Only tables of classes still returned by getClasses() are dropped; a table whose
				// class left that list stays in the database.
				database.execSQL("DROP TABLE IF EXISTS " + SQLiteUtils.getTableName(c));
			}
			onCreate(database);
		}
	}

}
