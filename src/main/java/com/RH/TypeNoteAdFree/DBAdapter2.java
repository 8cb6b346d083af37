/*
 * Stores notes in one SQLite table whose fourteen columns hold the title, category id, note text,
 * timestamps, a trash flag and reminder fields, all declared as text. A nested SQLiteOpenHelper
 * creates the table or adds later columns on upgrade. open() must be called before any other
 * method, because the database handle is null until then. insertTitle and updateTitle write every
 * column. The read methods return cursors over all fourteen columns, filtered by category, trash
 * flag, reminder, id or a LIKE search, and the caller must close them.
 */
package com.RH.TypeNoteAdFree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter2 {

    public static final String KEY_ROWID = "_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_DATE = "date";
    public static final String KEY_NOTE = "note";
    public static final String KEY_EXTRA = "extra";
    public static final String KEY_DATE_CREATED = "datecreated";
    public static final String KEY_DATE_MODIFIED = "datemodified";
    public static final String KEY_TRASH = "trash";
    public static final String KEY_REV = "rev";
    public static final String KEY_REMINDER = "reminder";
    public static final String KEY_REMINDER_TITLE = "remindertitle";
    public static final String KEY_REMINDER_REPEAT = "reminderrepeat";
    public static final String KEY_REMINDER_ACTIVE = "reminderactive";

    private static final String TAG = "DBAdapter";

    private static final String DATABASE_NAME = "notes";
    private static final String DATABASE_TABLE = "notes";
    /**
     * Raising this triggers onUpgrade with the stored version, and a matching case must then add
     * the new columns.
     */
    private static final int DATABASE_VERSION = 8;

    /**
     * Runs only for a new file, so its column list must agree with what the ALTER steps in
     * onUpgrade produce.
     */
    private static final String DATABASE_CREATE =
            "create table notes (_id integer primary key autoincrement, "
                    + "title text not null, category text not null, date text not null, note text not null, extra text not null, "
                    + "datecreated text not null, datemodified text not null, trash text not null, rev text not null, "
                    + "reminder text not null, remindertitle text not null, reminderrepeat text not null, reminderactive text not null);";

    private final Context context;

    private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public DBAdapter2(Context ctx)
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
            // Cases fall through so older versions get every later column
            switch (oldVersion) {
                // Example: a database at version 5 enters at case 5 and gets trash, rev and the
                // four reminder columns, six ALTERs in all; one at version 7 gets only the four
                // reminder columns. Each new column is NOT NULL, so the default 0 fills the
                // existing rows.
                case 1:
                case 2:
                case 3:
                case 4:
                    db.execSQL("ALTER TABLE notes ADD COLUMN datecreated text not null default 0;");
                    db.execSQL("ALTER TABLE notes ADD COLUMN datemodified text not null default 0;");
                case 5:
                    db.execSQL("ALTER TABLE notes ADD COLUMN trash text not null default 0;");
                case 6:
                    db.execSQL("ALTER TABLE notes ADD COLUMN rev text not null default 0;");
                case 7:
                    db.execSQL("ALTER TABLE notes ADD COLUMN reminder text not null default 0;");
                    db.execSQL("ALTER TABLE notes ADD COLUMN remindertitle text not null default 0;");
                    db.execSQL("ALTER TABLE notes ADD COLUMN reminderrepeat text not null default 0;");
                    db.execSQL("ALTER TABLE notes ADD COLUMN reminderactive text not null default 0;");
            }
        }
    }

    //---opens the database---
    public DBAdapter2 open() throws SQLException
    {
        // On first open this triggers onCreate or onUpgrade; it throws SQLException if the file
        // cannot be opened for writing.
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close()
    {
        DBHelper.close();
    }

    //---insert a title into the database---
    public long insertTitle(String title, String category, String date, String note, String extra, String datecreated, String datemodified,
                            int trash, String rev, long reminder, String remindertitle, int reminderrepeat, int reminderactive)
    {
        // The int and long arguments go into text columns, and SQLite's text affinity stores them
        // as decimal text, so trash 1 is kept as '1'.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_CATEGORY, category);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_NOTE, note);
        initialValues.put(KEY_EXTRA, extra);
        initialValues.put(KEY_DATE_CREATED, datecreated);
        initialValues.put(KEY_DATE_MODIFIED, datemodified);
        initialValues.put(KEY_TRASH, trash);
        initialValues.put(KEY_REV, rev);
        initialValues.put(KEY_REMINDER, reminder);
        initialValues.put(KEY_REMINDER_TITLE, remindertitle);
        initialValues.put(KEY_REMINDER_REPEAT, reminderrepeat);
        initialValues.put(KEY_REMINDER_ACTIVE, reminderactive);
        // Returns the new _id, or -1 when the insert fails.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular title---
    public boolean deleteTitle(long rowId)
    {
        // True when at least one row with that id was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID +
                "=" + rowId, null) > 0;
    }

    //---deletes a particular category notes---
    public boolean deleteCategoryNotes(Long rowId)
    {
        // Removes every note whose category equals the id, trashed or not. The id is a boxed Long,
        // so a null builds category=null, which matches no row and returns false.
        return db.delete(DATABASE_TABLE, KEY_CATEGORY +
                "=" + rowId, null) > 0;
    }

    //---deletes all notes in the trash---
    public boolean deleteTrashNotes()
    {
        // Empties the trash across all categories; returns true only if some row had the flag 1.
        return db.delete(DATABASE_TABLE, KEY_TRASH +
                "=1" , null) > 0;
    }

    //---retrieves all the titles---
    public Cursor getAllTitles()
    {
        // Unlike the single-row readers, this cursor is not moved and starts before the first row;
        // titles sort by byte value, so upper case comes before lower case.
        String SortBy = "title";
        return db.query(DATABASE_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_TITLE,
                        KEY_CATEGORY,
                        KEY_DATE,
                        KEY_NOTE,
                        KEY_EXTRA,
                        KEY_DATE_CREATED,
                        KEY_DATE_MODIFIED,
                        KEY_TRASH,
                        KEY_REV,
                        KEY_REMINDER,
                        KEY_REMINDER_TITLE,
                        KEY_REMINDER_REPEAT,
                        KEY_REMINDER_ACTIVE},
                null,
                null,
                null,
                null,
                SortBy);
    }

    //---retrieves all the titles depending on User Query---
    public Cursor query(String title)
    {
        String SortBy = "title";
        // The search text is bound, not spliced, and wrapped in %, so it may sit anywhere in the
        // title. SQLite's LIKE ignores ASCII case, and results sort without regard to case.
        // Trashed notes are included.
        return db.query(DATABASE_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_TITLE,
                        KEY_CATEGORY,
                        KEY_DATE,
                        KEY_NOTE,
                        KEY_EXTRA,
                        KEY_DATE_CREATED,
                        KEY_DATE_MODIFIED,
                        KEY_TRASH,
                        KEY_REV,
                        KEY_REMINDER,
                        KEY_REMINDER_TITLE,
                        KEY_REMINDER_REPEAT,
                        KEY_REMINDER_ACTIVE},
                KEY_TITLE + " LIKE ?",
                new String[] {"%" + title + "%"},
                null,
                null,
                SortBy + " COLLATE NOCASE ASC");
    }

    //---retrieves all the titles depending on User Query in Note Content---
    public Cursor queryContent(String title)
    {
        String SortBy = "title";
        // The same LIKE search, but against the note column; the order by title has no NOCASE, so
        // it is case-sensitive, and the cursor is left before the first row.
        return db.query(DATABASE_TABLE, new String[] {
                        KEY_ROWID,
                        KEY_TITLE,
                        KEY_CATEGORY,
                        KEY_DATE,
                        KEY_NOTE,
                        KEY_EXTRA,
                        KEY_DATE_CREATED,
                        KEY_DATE_MODIFIED,
                        KEY_TRASH,
                        KEY_REV,
                        KEY_REMINDER,
                        KEY_REMINDER_TITLE,
                        KEY_REMINDER_REPEAT,
                        KEY_REMINDER_ACTIVE},
                KEY_NOTE + " LIKE ?",
                new String[] {"%" + title + "%"},
                null,
                null,
                SortBy);
    }

    //---retrieves all the titles in Trash---
    public Cursor getTitlesTrash(int trashId) throws SQLException
    {
        // Lists notes from all categories whose trash value equals trashId; 1 selects the rows
        // deleteTrashNotes would remove, and 0 the ones getRootTitles can show. DISTINCT removes
        // nothing, because each row carries its unique _id.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                                KEY_ROWID,
                                KEY_TITLE,
                                KEY_CATEGORY,
                                KEY_DATE,
                                KEY_NOTE,
                                KEY_EXTRA,
                                KEY_DATE_CREATED,
                                KEY_DATE_MODIFIED,
                                KEY_TRASH,
                                KEY_REV,
                                KEY_REMINDER,
                                KEY_REMINDER_TITLE,
                                KEY_REMINDER_REPEAT,
                                KEY_REMINDER_ACTIVE},
                        KEY_TRASH + "=" + trashId,
                        null,
                        null,
                        null,
                        KEY_TITLE,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //---retrieves all the titles with reminders---
    public Cursor getTitlesWithReminder(String sOrder) throws SQLException
    {
        String SortBy = "datecreated";
        String SortOrder = " ASC";
        // Unknown keys keep the datecreated ascending default, and a null sOrder throws
        // NullPointerException; the R_TIME keys are accepted here but not by getRootTitles.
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
                SortBy = "datemodified";
                SortOrder = " ASC";
                break;
            case "M_TIME_DESC":
                SortBy = "datemodified";
                SortOrder = " DESC";
                break;
            case "C_TIME_ASC":
                SortBy = "datecreated";
                SortOrder = " ASC";
                break;
            case "C_TIME_DESC":
                SortBy = "datecreated";
                SortOrder = " DESC";
                break;
            case "R_TIME_ASC":
                SortBy = "reminder";
                SortOrder = " ASC";
                break;
            case "R_TIME_DESC":
                SortBy = "reminder";
                SortOrder = " DESC";
                break;
        }
        // A reminder of 0 means the note has none, so the condition picks every other note,
        // trashed ones included, from all categories.
        long rem = 0;
        // Example: R_TIME_DESC orders by "reminder COLLATE NOCASE DESC". The value is stored as
        // text, so values of equal length compare like numbers, but in ascending order '10' comes
        // before '9'.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                                KEY_ROWID,
                                KEY_TITLE,
                                KEY_CATEGORY,
                                KEY_DATE,
                                KEY_NOTE,
                                KEY_EXTRA,
                                KEY_DATE_CREATED,
                                KEY_DATE_MODIFIED,
                                KEY_TRASH,
                                KEY_REV,
                                KEY_REMINDER,
                                KEY_REMINDER_TITLE,
                                KEY_REMINDER_REPEAT,
                                KEY_REMINDER_ACTIVE},
                        KEY_REMINDER + "!=" + rem,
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

    //---retrieves all the titles of a particular category---
    public Cursor getTitles(long rowId) throws SQLException
    {
        // Returns every note of the category, trashed ones included, ordered by title in
        // case-sensitive byte order, with the cursor moved to the first row if there is one.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                                KEY_ROWID,
                                KEY_TITLE,
                                KEY_CATEGORY,
                                KEY_DATE,
                                KEY_NOTE,
                                KEY_EXTRA,
                                KEY_DATE_CREATED,
                                KEY_DATE_MODIFIED,
                                KEY_TRASH,
                                KEY_REV,
                                KEY_REMINDER,
                                KEY_REMINDER_TITLE,
                                KEY_REMINDER_REPEAT,
                                KEY_REMINDER_ACTIVE},
                        KEY_CATEGORY + "=" + rowId,
                        null,
                        null,
                        null,
                        KEY_TITLE,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }



    //---retrieves all the titles from selected category---
    public Cursor getRootTitles(long cat, String sOrder) throws SQLException
    {
        // Unknown keys fall back to creation time ascending; a null sOrder throws
        // NullPointerException.
        String SortBy = "datecreated";
        String SortOrder = " ASC";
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
                SortBy = "datemodified";
                SortOrder = " ASC";
                break;
            case "M_TIME_DESC":
                SortBy = "datemodified";
                SortOrder = " DESC";
                break;
            case "C_TIME_ASC":
                SortBy = "datecreated";
                SortOrder = " ASC";
                break;
            case "C_TIME_DESC":
                SortBy = "datecreated";
                SortOrder = " DESC";
                break;
        }
        // Trace: cat 3 with ABC_DESC builds the condition category=3 AND trash=0 and the order
        // "title COLLATE NOCASE DESC", so trashed notes never appear here.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                                KEY_ROWID,
                                KEY_TITLE,
                                KEY_CATEGORY,
                                KEY_DATE,
                                KEY_NOTE,
                                KEY_EXTRA,
                                KEY_DATE_CREATED,
                                KEY_DATE_MODIFIED,
                                KEY_TRASH,
                                KEY_REV,
                                KEY_REMINDER,
                                KEY_REMINDER_TITLE,
                                KEY_REMINDER_REPEAT,
                                KEY_REMINDER_ACTIVE},
                        KEY_CATEGORY + "=" + cat + " AND " + KEY_TRASH + "=0",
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

    //---retrieves a particular title---
    public Cursor getTitle(long rowId) throws SQLException
    {
        // Selects the single note with this _id; an unknown id yields an empty cursor on which
        // moveToFirst returns false, so check the count before reading.
        Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                                KEY_ROWID,
                                KEY_TITLE,
                                KEY_CATEGORY,
                                KEY_DATE,
                                KEY_NOTE,
                                KEY_EXTRA,
                                KEY_DATE_CREATED,
                                KEY_DATE_MODIFIED,
                                KEY_TRASH,
                                KEY_REV,
                                KEY_REMINDER,
                                KEY_REMINDER_TITLE,
                                KEY_REMINDER_REPEAT,
                                KEY_REMINDER_ACTIVE},
                        KEY_ROWID + "=" + rowId,
                        null,
                        null,
                        null,
                        null,
                        null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    //---updates a title---
    public boolean updateTitle(long rowId, String title, String category, String date, String note, String extra, String datecreated,
                               String datemodified, int trash, String rev, long reminder, String remindertitle, int reminderrepeat, int reminderactive)
    {
        // Every column is overwritten, so callers must pass the current values of fields they
        // keep; the numeric arguments are stored as text, as in insertTitle.
        ContentValues args = new ContentValues();
        args.put(KEY_TITLE, title);
        args.put(KEY_CATEGORY, category);
        args.put(KEY_DATE, date);
        args.put(KEY_NOTE, note);
        args.put(KEY_EXTRA, extra);
        args.put(KEY_DATE_CREATED, datecreated);
        args.put(KEY_DATE_MODIFIED, datemodified);
        args.put(KEY_TRASH, trash);
        args.put(KEY_REV, rev);
        args.put(KEY_REMINDER, reminder);
        args.put(KEY_REMINDER_TITLE, remindertitle);
        args.put(KEY_REMINDER_REPEAT, reminderrepeat);
        args.put(KEY_REMINDER_ACTIVE, reminderactive);
        // True when a row with the id existed and was updated; false for an unknown id.
        return db.update(DATABASE_TABLE, args,
                KEY_ROWID + "=" + rowId, null) > 0;
    }

}
