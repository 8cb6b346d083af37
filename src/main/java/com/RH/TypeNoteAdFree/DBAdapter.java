/*
 * Wraps a SQLite database that holds one table of folder rows, each with a title, a date, an extra
 * value, a parent folder id and a count, all declared as text. A nested SQLiteOpenHelper creates
 * the table or adds the newer columns on upgrade. open() must run before any query or write,
 * because the database handle stays null until then. Reads return cursors that the caller must
 * close; getTitle, getTitleById and findFolder move theirs to the first row first.
 */
package com.RH.TypeNoteAdFree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DATE = "date";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_MAINFOLDER = "mainfolder";
    public static final String KEY_COUNT = "count";

    private static final String TAG = "DBAdapter";

    private static final String DATABASE_NAME = "note";
    private static final String DATABASE_TABLE = "categories";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     */
    private static final int DATABASE_VERSION = 5;

    /**
     * Runs only when the file is new; an existing file is changed through onUpgrade instead.
     */
    private static final String DATABASE_CREATE =
        "create table categories (_id integer primary key autoincrement, "
        + "title text not null, date text not null, extra text not null, mainfolder text not null, count text not null);";

    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public DBAdapter(Context ctx)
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
        // Cases fall through so older versions get every later column
        switch (oldVersion) {
            // A database at version 4 gets mainfolder here and then count below. An oldVersion
            // other than 4 or 5 matches no case and leaves the table as it is.
            case 4:
            Log.w(TAG, "Upgrading database from version " + oldVersion
                    + " to "
                    + newVersion + ", without destroying the data");
                    // The column is NOT NULL, so existing rows need a default; each one gets
                    // 9999999.
                    db.execSQL("ALTER TABLE categories ADD COLUMN mainfolder text not null default 9999999;");

            case 5:
                Log.w(TAG, "Upgrading database from version " + oldVersion
                        + " to "
                        + newVersion + ", without destroying the data");
                db.execSQL("ALTER TABLE categories ADD COLUMN count text not null default 0;");
        }
    }
}

    //---opens the database---
    public DBAdapter open() throws SQLException
    {
        // On first call this creates the file or runs onCreate/onUpgrade; it throws SQLException
        // if the database cannot be opened for writing.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close()
    {
        // Closes the helper's database; call open() again before any further use.
        DBHelper.close();
    }

    //---insert a title into the database---
    public long insertTitle(String title, String date, String extra, String mainfolder, String count)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_EXTRA, extra);
        initialValues.put(KEY_MAINFOLDER, mainfolder);
        initialValues.put(KEY_COUNT, count);
        // Returns the new row id, or -1 if the insert fails.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular title---
    public boolean deleteTitle(long rowId)
    {
        // The id is a long, so appending it to the where text yields a plain number; true means at
        // least one row was deleted.
        return db.delete(DATABASE_TABLE, KEY_ROWID +
                "=" + rowId, null) > 0;
    }

    //---retrieves all the titles---
    public Cursor getAllTitles()
    {
        // No collation is given, so titles sort by byte value and upper case letters come before
        // lower case ones.
        String SortBy = "title";
        return db.query(DATABASE_TABLE, new String[] {
                KEY_ROWID,
                KEY_TITLE,
                KEY_DATE,
                KEY_EXTRA,
                KEY_MAINFOLDER,
                KEY_COUNT},
                null,
                null,
                null,
                null,
                SortBy);
    }

    //---retrieves a particular title---
    public Cursor getTitle(long rowId) throws SQLException
    {
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_TITLE,
                        KEY_DATE,
                        KEY_EXTRA,
                        KEY_MAINFOLDER,
                        KEY_COUNT},
                        KEY_ROWID + "=" + rowId,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            // moveToFirst returns false on an empty result, so the caller must check the count
            // before reading columns.
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //---retrieves the titles inside a folder, sorted---
    public Cursor getTitleById(long rowId, String sOrder) throws SQLException
    {
        String SortBy = "title";
        String SortOrder = " ASC";
        // Any other sOrder keeps the title-ascending default; a null sOrder throws
        // NullPointerException in the string switch.
        switch (sOrder) {
            case "ABC_ASC":
                SortBy = "title";
                SortOrder = " ASC";
                break;
            case "ABC_DESC":
                SortBy = "title";
                SortOrder = " DESC";
                break;
            case "M_TIME_ASC":
                SortBy = "date";
                SortOrder = " ASC";
                break;
            case "M_TIME_DESC":
                SortBy = "date";
                SortOrder = " DESC";
                break;
        }

        // Trace: rowId 12 with M_TIME_DESC gives the condition mainfolder=12 and the order "date
        // COLLATE NOCASE DESC"; the date is text, so it sorts by characters.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                                KEY_ROWID,
                                KEY_TITLE,
                                KEY_DATE,
                                KEY_EXTRA,
                                KEY_MAINFOLDER,
                                KEY_COUNT},
                        KEY_MAINFOLDER + "=" + rowId,
                        null,
                        null,
                        null,
                        (SortBy + " COLLATE NOCASE " + SortOrder),
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //---updates a title---
    public boolean updateTitle(long rowId, String title, String date, String extra, String mainfolder, String count)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_TITLE, title);
        args.put(KEY_DATE, date);
        args.put(KEY_EXTRA, extra);
        args.put(KEY_MAINFOLDER, mainfolder);
        args.put(KEY_COUNT, count);
        // Every column is overwritten, so callers must pass the current values of fields they do
        // not change; true means a row with that id was updated.
        return db.update(DATABASE_TABLE, args,
                KEY_ROWID + "=" + rowId, null) > 0;
    }

    //---finds the folders whose title contains the given text---
    public Cursor findFolder(String title) throws SQLException
    {
        // The text is bound as an argument and wrapped in %, so it matches anywhere in the title;
        // % or _ inside the text still act as wildcards, and SQLite's LIKE ignores ASCII case.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                                KEY_ROWID,
                                KEY_TITLE,
                                KEY_DATE,
                                KEY_EXTRA,
                                KEY_MAINFOLDER,
                                KEY_COUNT},
                        KEY_TITLE + " LIKE ?",
                        new String[] {"%" + title + "%"},
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

}
