/*
 * Keeps notes with reminder fields in a SQLite table of eleven text columns, managed through a
 * SQLiteOpenHelper that creates the version-3 schema on a fresh install and adds columns when an
 * older database is opened. Callers construct the adapter, call open() before any other method so
 * that db is set, and call close() when done. Rows are addressed only by their autoincrement _id
 * for reading, updating and deleting.
 */
package com.RH.TypeNoteAdFree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapterTemp {
	public static final String KEY_ROWID = "_id";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_DATE = "date";
	public static final String KEY_NOTE = "note";
	public static final String KEY_EXTRA = "extra";
	public static final String KEY_DATE_CREATED = "datecreated";
	public static final String KEY_DATE_MODIFIED = "datemodified";
	public static final String KEY_REMINDER = "reminder";
	public static final String KEY_REMINDER_TITLE = "remindertitle";
	public static final String KEY_REMINDER_REPEAT = "remindertype";
	public static final String KEY_REMINDER_ACTIVE = "reminderactive";
	
	private static final String TAG = "DBAdapterTemp";
	
	private static final String DATABASE_NAME = "tempnote";
	private static final String DATABASE_TABLE = "notes";
	/**
	 * Raising this number makes the helper call onUpgrade with the stored version on the next
	 * open.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * Already holds every column, so a fresh database at version 3 never runs onUpgrade.
	 */
	private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
					+ KEY_TITLE + " text not null, "
					+ KEY_CATEGORY + " text not null, "
					+ KEY_DATE + " text not null, "
					+ KEY_NOTE + " text not null, "
					+ KEY_EXTRA + " text not null, "
					+ KEY_DATE_CREATED + " text not null, "
					+ KEY_DATE_MODIFIED + " text not null, "
					+ KEY_REMINDER + " text not null, " 
					+ KEY_REMINDER_TITLE + " text not null, "
					+ KEY_REMINDER_REPEAT + " text not null, "
					+ KEY_REMINDER_ACTIVE + " text not null);";
	
	private final Context context; 
	
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public DBAdapterTemp(Context ctx) 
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
			Log.w(TAG, "Upgrading database from version " + oldVersion 
					+ " to "
					+ newVersion + ", which will NOT destroy all old data");
			// Each case falls through so that older databases receive every later column
			switch (oldVersion){
			// A version-1 database lacks the two date columns; entering here runs these two
			// statements and then every statement under case 2. An oldVersion that matches no case
			// leaves the table unchanged.
			case 1:
				// SQLite allows ADD COLUMN with NOT NULL only when a non-null default is given;
				// existing rows receive the value 0.
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE + " ADD COLUMN " + KEY_DATE_CREATED + " text not null default 0;");
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE + " ADD COLUMN " + KEY_DATE_MODIFIED + " text not null default 0;");
			case 2:
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE + " ADD COLUMN " + KEY_REMINDER + " text not null default 0;");
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE + " ADD COLUMN " + KEY_REMINDER_TITLE + " text not null default 0;");
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE + " ADD COLUMN " + KEY_REMINDER_REPEAT + " text not null default 0;");
				db.execSQL("ALTER TABLE "+ DATABASE_TABLE + " ADD COLUMN " + KEY_REMINDER_ACTIVE + " text not null default 0;");
			}
		}
	}    
	
	//---opens the database---
	public DBAdapterTemp open() throws SQLException 
	{
		// Runs onCreate or onUpgrade as needed, then keeps the handle used by every later call.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	//---closes the database---    
	public void close() 
	{
		DBHelper.close();
	}
	
	//---insert a title into the database---
	public long insertTitle(String title, String category, String date, String note, String extra, String datecreated, String datemodified, long reminder, String remindertitle, int remindertype, int reminderactive) 
	{
		// The numeric reminder, remindertype and reminderactive values go into text columns, so
		// SQLite stores them as text: a reminderactive of 1 is read back as "1".
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_TITLE, title);
		initialValues.put(KEY_CATEGORY, category);
		initialValues.put(KEY_DATE, date);
		initialValues.put(KEY_NOTE, note);
		initialValues.put(KEY_EXTRA, extra);
		initialValues.put(KEY_DATE_CREATED, datecreated);
		initialValues.put(KEY_DATE_MODIFIED, datemodified);
		initialValues.put(KEY_REMINDER, reminder);
		initialValues.put(KEY_REMINDER_TITLE, remindertitle);
		initialValues.put(KEY_REMINDER_REPEAT, remindertype);
		initialValues.put(KEY_REMINDER_ACTIVE, reminderactive);
		// Returns the new _id, or -1 if the insert fails, for instance when a string argument is
		// null and breaks a NOT NULL rule.
		return db.insert(DATABASE_TABLE, null, initialValues);
	}

	//---deletes a particular title---
	public boolean deleteTitle(long rowId) 
	{
		return db.delete(DATABASE_TABLE, KEY_ROWID + 
				"=" + rowId, null) > 0;
	}

	//---retrieves a particular title---
	public Cursor getTitle(long rowId) throws SQLException 
	{
		// The cursor is moved to its first row; with no row for that id it is empty and
		// moveToFirst returns false, so callers check before reading columns.
		Cursor mCursor =
				db.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
						KEY_TITLE, KEY_CATEGORY, KEY_DATE, KEY_NOTE, KEY_EXTRA,
						KEY_DATE_CREATED, KEY_DATE_MODIFIED, KEY_REMINDER, KEY_REMINDER_TITLE,
						KEY_REMINDER_REPEAT, KEY_REMINDER_ACTIVE}, KEY_ROWID + "=" + rowId, null,
						null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	//---updates a title---
	public boolean updateTitle(long rowId, String title, String category, String date, String note, String extra, String datecreated, String datemodified, long reminder, String remindertitle, int remindertype, int reminderactive) 
	{
		// Every column is overwritten, so callers pass current values for the fields they keep.
		// True means a row with that _id was found and changed.
		ContentValues args = new ContentValues();
		args.put(KEY_TITLE, title);
		args.put(KEY_CATEGORY, category);
		args.put(KEY_DATE, date);
		args.put(KEY_NOTE, note);
		args.put(KEY_EXTRA, extra);
		args.put(KEY_DATE_CREATED, datecreated);
		args.put(KEY_DATE_MODIFIED, datemodified);
		args.put(KEY_REMINDER, reminder);
		args.put(KEY_REMINDER_TITLE, remindertitle);
		args.put(KEY_REMINDER_REPEAT, remindertype);
		args.put(KEY_REMINDER_ACTIVE, reminderactive);
		return db.update(DATABASE_TABLE, args, 
				KEY_ROWID + "=" + rowId, null) > 0;
	}
}
