/*
 * Stores rows of three text values (rev, imageid, date) in one SQLite table through a
 * SQLiteOpenHelper that creates the table on first open. Callers construct the adapter, call
 * open() to get the writable database held in db, run the insert, delete, query and update
 * methods, then call close(). Every data method uses db, so calling one before open() throws a
 * NullPointerException. Rows are found either by the autoincrement _id or by imageid.
 */
package com.RH.TypeNoteAdFree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapterDropbox {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_REV = "rev";
	public static final String KEY_IMAGEID = "imageid";
	public static final String KEY_DATE = "date";
	
	private static final String TAG = "DBAdapter";
	
	private static final String DATABASE_NAME = "dropbox";
	private static final String DATABASE_TABLE = "revs";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Every data column is NOT NULL, so passing null for rev, imageid or date makes the insert or
	 * update fail.
	 */
	private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
					+ KEY_REV + " text not null, "
					+ KEY_IMAGEID + " text not null, "
					+ KEY_DATE + " text not null);";
	
	private final Context context; 
	
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapterDropbox(Context ctx) 
	{
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}
	        
	private static class DatabaseHelper extends SQLiteOpenHelper 
	{
		DatabaseHelper(Context context) 
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			// Only logs and leaves the table as it is, so raising DATABASE_VERSION by itself
			// changes no schema.
			Log.w(TAG, "Upgrading database from version " + oldVersion 
					+ " to "
					+ newVersion + ", which will NOT destroy all old data");
			
		}
	}    
	
	//---opens the database---
	public DBAdapterDropbox open() throws SQLException 
	{
		// On first use this creates the database file and runs onCreate; the handle is kept for
		// all later calls.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---    
	public void close() 
	{
		DBHelper.close();
	}
	
	//---insert a title into the database---
	public long insertTitle(String rev, String imageid, String date) 
	{
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REV, rev);
		initialValues.put(KEY_IMAGEID, imageid);
		initialValues.put(KEY_DATE, date);
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	//---deletes a particular title---
	public boolean deleteTitle(long rowId) 
	{
		// The id is quoted as text, such as '5'; the integer key column converts it back, so the
		// match still works. True means at least one row was removed.
		return db.delete(DATABASE_TABLE, KEY_ROWID + 
				"='" + rowId + "'", null) > 0;
	}

	//---retrieves all the titles---
	public Cursor getAllTitles() 
	{		
		String sortBy = KEY_REV;		
		return db.query
				(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_REV, KEY_IMAGEID,
				KEY_DATE}, null, null, null, null, sortBy);
	}

	//---query a particular title---
	public Cursor query(String id) 
	{
		// Matches on imageid, not _id, with the value bound as an argument. The cursor is moved to
		// its first row; with no match it is empty and moveToFirst returns false, so check before
		// reading columns.
		Cursor mCursor = db.query
			     (true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_REV, KEY_IMAGEID, KEY_DATE}, 
			     		KEY_IMAGEID + "=?" , new String[] {String.valueOf(id)},
			            null, null, null, null);
	    
	    if (mCursor != null) {
	        mCursor.moveToFirst();
	    }
		return mCursor;
	}
	
	//---retrieves a particular title---
	public Cursor getTitle(long rowId) throws SQLException 
	{
		Cursor mCursor =
				db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
						KEY_REV, KEY_IMAGEID, KEY_DATE}, KEY_ROWID + "='" + rowId + "'", null,
						null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}	

	//---updates a title---
	public boolean updateTitle(long rowId, String rev, String imageid, String date) 
	{
		ContentValues args = new ContentValues();
		args.put(KEY_REV, rev);
		args.put(KEY_IMAGEID, imageid);
		args.put(KEY_DATE, date);

		return db.update(DATABASE_TABLE, args, 
				KEY_ROWID + "='" + rowId + "'", null) > 0;
	}
}
