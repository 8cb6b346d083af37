/*
 * Lets the user pick a destination folder for the folders and notes listed in the "move_list"
 * intent extra, then moves them there. Browsing starts at the root, marked by the sentinel id
 * 9999999 in currentFolderId. Tapping a row descends through listClick, and back or home climbs
 * through goBack and getSubId; both paths end in fillData, which rebuilds the list and the toolbar
 * subtitle. Accept runs moveAll, which sends each entry to moveFolder or moveNote so its parent
 * becomes currentFolderId. Pause and resume share a stored timestamp that decides whether the
 * passcode screen is shown.
 */
package com.RH.TypeNoteAdFree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CategoryList extends ActionBarActivity{

    private TextView Title;
    private android.widget.ListAdapter adapter;

    TextView empty;
    private Long _id;

    /**
     * Folder being browsed. 9999999 means the root, and fillData, goBack, the menu and the
     * subtitle all test for that exact value.
     */
    public Long currentFolderId = 9999999L;
    /**
     * Parent of the folder being browsed, taken from the tapped item or from getSubId when going
     * back.
     */
    public Long subFolderId = 9999999L;
    private static final int ACTIVITY_CREATE=0;
    private static final int ACTIVITY_EDIT=1;
    private static final int ACCEPT = Menu.FIRST +1;
    private static final int CANCEL = Menu.FIRST +2;
    int layoutFile = R.layout.categories_row_normal;
    private DBAdapter mDb;
    public Boolean isNote;
    public int lastFolderPosition;
    /**
     * Id of the quick-notes folder, read from preferences with 99999 when unset. It is hidden from
     * the list, and notes moved to the root are sent here.
     */
    public long quickFolderId;
    public long mLastPause;
    private ListView list;
    Toolbar toolbar;

    /**
     * Looks the list view up on first call and caches it in list, which onCreate also sets
     * directly.
     */
    protected ListView getListView() {
        if (list == null) {
            list = (ListView) findViewById(android.R.id.list);
        }
        return list;
    }

    protected void setListAdapter(android.widget.ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    /**
     * A list with header or footer views wraps its adapter, so the wrapper is removed to return
     * the adapter this class installed.
     */
    protected android.widget.ListAdapter getListAdapter() {
        android.widget.ListAdapter adapter = getListView().getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        } else {
            return adapter;
        }
    }

    /**
     * Entries in the form "type:id", such as "folder:12" or "note:5", naming the items to move.
     */
    ArrayList<String> move_list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move);

        toolbar = (Toolbar) findViewById(R.id.toolbarNew);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_action_previous_item);
            toolbar.setTitle(getResources().getString(R.string.move_to));
            toolbar.setSubtitle("/");
            setSupportActionBar(toolbar);
        }
        // Row taps go to listClick, which opens the tapped folder.
        list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listClick(position, id);
            }
        });


        DBAdapter2 db = new DBAdapter2(this);
        db.open();

        Intent intent = getIntent();
        String type = intent.getStringExtra("_type");
        // The extra must be present: fillData and moveAll both loop over this list.
        move_list = intent.getStringArrayListExtra("move_list");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        quickFolderId = sharedPref.getLong("pref_quickFolderId", 99999);


        Title = (TextView)findViewById(R.id.title);
        empty = (TextView) findViewById(R.id.empty);


        // Shows the root folder's children, since currentFolderId still holds the 9999999 sentinel
        // here.
        fillData(currentFolderId);
        registerForContextMenu(getListView());


        db.close();
        db.close();

        mLastPause = new Date().getTime();


    }

    /**
     * Runs again whenever fillData calls invalidateOptionsMenu, so the navigation icon stays in
     * step with the folder: a phone icon at the root and a back arrow inside a folder.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(0, ACCEPT, 0, getResources().getString(R.string.action_accept)).setIcon(R.drawable.ic_action_accept);
        menu.add(0, CANCEL, 0, getResources().getString(R.string.action_cancel)).setIcon(R.drawable.ic_menu_close_clear_cancel);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.actionmenu_move, menu);
        if(currentFolderId.equals(9999999L)) {
            toolbar.setNavigationIcon(R.drawable.ic_action_phone);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_action_previous_item);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The items added in code (ACCEPT, CANCEL) and the inflated action ids map to the same
        // actions, whichever ones the menu ends up showing.
        switch (item.getItemId()) {
            case ACCEPT:
            case R.id.action_accept:
                moveAll();
                break;

            case CANCEL:
            case R.id.action_cancel:
                finish();
                break;
            case android.R.id.home:
                goBack();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Moves every listed item into currentFolderId. Entries whose type is neither "folder" nor
     * "note" are skipped.
     */
    public void moveAll() {

        for(int i = 0; move_list.size()>i; i++){
            System.out.println(move_list.get(i));
            String passLine = move_list.get(i).toString();

            // Splits "type:id" into its two parts. For example, "folder:42" yields "folder" and
            // "42", and then moveFolder(42) runs.
            String[] namepass = passLine.split(":");

            String t = namepass[0];
            String id = namepass[1];
            if("folder".equals(t)) {
                moveFolder(Long.valueOf(id));

            }
            if("note".equals(t)) {
                moveNote(Long.valueOf(id));
            }
        }

    }




    /**
     * Opens the tapped folder: it becomes currentFolderId, its subcat (the row's mainfolder value)
     * becomes subFolderId, and the list is refilled.
     */
    private void listClick(int position, long id) {

        Item o = (Item) adapter.getItem(position);
        DBAdapter db = new DBAdapter(this);
        db.open();
        Cursor c = db.getTitle(o.getId());
        c.close();
        db.close();

        currentFolderId = (long) o.getId();
        subFolderId = Long.valueOf(o.getSubcat());
        fillData(currentFolderId);


    }

    /**
     * Returns true only when a folder row with this id exists, that is, when the cursor can move
     * to a first row.
     */
    public boolean findId(long quickFolderId) {

        Boolean quickFolderExists;
        DBAdapter db = new DBAdapter(this);
        db.open();
        Cursor c = db.getTitle(quickFolderId);
        if (c.moveToFirst()) {
            if (c.getCount() != 0) {
                quickFolderExists = true;
            } else {
                quickFolderExists = false;
            }
        } else {
            quickFolderExists = false;
        }

        db.close();
        c.close();

        return quickFolderExists;
    }


    /**
     * Looks the folder up by the fixed name "TypeNoteQuickNotes", not by the argument. Returns its
     * id as text, or "" when no such folder exists.
     */
    public String findIdName(Long quickFolderId) {
        String quickFolderExists = "";
        DBAdapter db = new DBAdapter(this);
        db.open();
        Cursor c = db.findFolder("TypeNoteQuickNotes");
        if (c.moveToFirst()) {
            if (c.getCount() != 0) {

                Long newID = c.getLong(0);

                quickFolderExists = newID.toString();
            } else {
                quickFolderExists = "";
            }
        } else {
            quickFolderExists = "";
        }

        db.close();
        return quickFolderExists;
    }


    /**
     * commit writes synchronously, so the value read straight back into quickFolderId is the one
     * just stored.
     */
    public void setQuickFolderID(long id) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("pref_quickFolderId", id);
        editor.commit();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        quickFolderId = sharedPref.getLong("pref_quickFolderId", 99999);


    }


    /**
     * Inserts a new folder under the current folder with a count of "0" and returns the id from
     * insertTitle.
     */
    public long addCategory(String title, String date, String extra) {
        String fID = currentFolderId.toString();
        DBAdapter db = new DBAdapter(this);
        db.open();
        long category = db.insertTitle(title, date, extra, fID, "0");
        db.close();
        return category;
    }

    private void popMessage(String msg) {

        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }





    /**
     * Rewrites a note row with every column copied unchanged except the category, which becomes
     * the destination folder, and the trash flag, which is cleared.
     */
    public void moveNote(long id) {



            String _title;

        String _date;
        String _note;
        String _extra;
        String _datecreated;
        String _datemodified;
        Long _category;
        String _rev;
        int _reminderrepeat;
        long _reminder;
        String _remindertext;
        int _reminderon;
        int _trashedCheck;

            DBAdapter2 db2 = new DBAdapter2(this);
            db2.open();
            Cursor c = db2.getTitle(id);


            _title = c.getString(1);

            // At the root, notes cannot sit at the root folder, so they go to the quick-notes
            // folder. For example, with quickFolderId 15, a note moved while at root gets category
            // "15".
            _category = currentFolderId;
            if (_category.equals(9999999L)) {

                _category = quickFolderId;//get quick folder ID for this situation

            }
            _date = c.getString(3);
            _note = c.getString(4);
            _extra = c.getString(5);
            _datecreated = c.getString(6);
            _datemodified = c.getString(7);
            // A moved note is always stored as not trashed (0), whatever its previous trash state.
            _trashedCheck = 0;
        _rev = c.getString(9);
        _reminder = c.getLong(10);
        _remindertext = c.getString(11);
        _reminderrepeat = c.getInt(12);
        _reminderon = c.getInt(13);

            // An empty cursor updates nothing and shows "No title found" instead.
            if (c.moveToFirst()) {


                db2.updateTitle(id, _title, _category.toString(), _date,
                        _note, _extra, _datecreated, _datemodified, _trashedCheck, _rev, _reminder, _remindertext, _reminderrepeat, _reminderon);

                finish();

            } else popMessage("No title found");

            c.close();
            db2.close();
            setResult(RESULT_OK);



    }



    /**
     * Moves a folder by rewriting its row: the title is kept, the date becomes now, extra becomes
     * "empty", the count becomes "0", and the parent becomes currentFolderId. At the root, that
     * parent is the text "9999999".
     */
    public void moveFolder(long id) {

        DBAdapter db = new DBAdapter(this);
        db.open();
        Cursor c = db.getTitle(id);
        String title = c.getString(1);
        c.close();


        db.close();
        updateCategory(id, title, GetTimeInMilli().toString(), "empty", currentFolderId.toString(), "0");

        setResult(RESULT_OK);
        finish();



    }


    /**
     * Refreshes the list after any started activity returns, such as the passcode screen from
     * lockScreen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        fillData(currentFolderId);

    }


    /**
     * Rebuilds the list for folderId, showing only subfolders, sorted and with their note and
     * folder counts. Folders being moved and the quick-notes folder are left out.
     */
    public void fillData(Long folderId) {

        if (folderId.equals(9999999L)) {
            invalidateOptionsMenu();
        } else {
            invalidateOptionsMenu();
        }
        DBAdapter db = new DBAdapter(this);
        db.open();
        List<Item> category = new ArrayList<Item>();
        List<Item> notes = new ArrayList<Item>();

        // Folders in move_list cannot be chosen as a destination, so a folder can never be moved
        // into itself. For example, ["folder:12","note:5"] forbids only id 12.
        ArrayList<Integer> forbiddenItems = new ArrayList<Integer>();

        for(int i = 0; move_list.size()>i; i++){

            String passLine = move_list.get(i).toString();

            String[] namepass = passLine.split(":");

            String t = namepass[0];
            String id = namepass[1];
            if("folder".equals(t)) {
                forbiddenItems.add(Integer.parseInt(id));

            }
        }


            // Child folders of folderId, in the "ABC_ASC" order. Rows are read by column name.
            Cursor c = db.getTitleById(folderId, "ABC_ASC");

            c.moveToPosition(-1);

            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndex("_id"));
                String title = c.getString(c.getColumnIndex("title"));
                String subcat = c.getString(c.getColumnIndex("mainfolder"));
                String date = c.getString(c.getColumnIndex("date"));
                String text = "";
                String count = countFoldersAndNotes(id);
                String cat = "catnew";
                // A date made only of digits and longer than two characters is treated as epoch
                // milliseconds and formatted. Any other text is shown unchanged.
                if (date.matches("[0-9]+") && date.length() > 2) {
                    date = getShortDateFromMilliseconds(Long.parseLong(date), "MMM d, yyyy");

                }


                try {
                    // Comparing an int id with the long quickFolderId widens the int, so the
                    // quick-notes folder is matched by value.
                    if (id != (quickFolderId) && !(forbiddenItems.contains(id))) {

                        category.add(new Item(id, title, date, subcat, cat, text, count));
                    }
                } catch (Exception e) {
                    Log.e("Item list bug", "Error " + e.toString());

                }

            }

            c.close();


        // Index of the last folder row, or -1 when the folder has no visible subfolders.
        lastFolderPosition = category.size() - 1;
            Collections.sort(category);

        Collections.sort(notes);

        // Nothing is ever added to notes here, so the list holds folders only.
        category.addAll(notes);

        adapter = new ListAdapter(this, layoutFile, category);

        setListAdapter(adapter);


        // The subtitle shows "/" at the root, or "/" followed by the current folder's title.
        if (currentFolderId.equals(9999999L)) {
            toolbar.setSubtitle("/");
        } else {

            Cursor title = db.getTitle(currentFolderId);
            String t = title.getString(1);
            title.close();
            toolbar.setSubtitle("/" + t);
        }

        db.close();
    }


    /**
     * Formats with the fixed pattern "MMM d, yyyy" in the default locale and time zone, whatever
     * dateFormat is passed.
     */
    public static String getShortDateFromMilliseconds(long milliSeconds, String dateFormat) {
        Date date = new Date();

        date.setTime(milliSeconds);
        String formattedDate = new SimpleDateFormat("MMM d, yyyy").format(date);
        return formattedDate;


    }


    public void clickBack(View v) {
        this.goBack();
    }

    /**
     * Back is always consumed. It climbs one folder level and never closes the screen; at the root
     * it does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            handled = true;
            this.goBack();

        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Sets the current folder to its parent and refills the list. At the root (9999999) it does
     * nothing, so only Cancel leaves the screen.
     */
    public void goBack() {

        if (!(currentFolderId.equals(9999999L))) {
            subFolderId = getSubId(currentFolderId);
            currentFolderId = subFolderId;
            fillData(currentFolderId);


        }
    }

    /**
     * Reads column 4 of the folder's row and parses it as a long. A parent value of "9999999"
     * returns navigation to the root.
     */
    public long getSubId(long id) {
        long subId;

        DBAdapter db = new DBAdapter(this);
        db.open();
        Cursor c = db.getTitle(id);
        subId = Long.valueOf(c.getString(4));
        c.close();
        db.close();
        return subId;


    }



    public Long GetTimeInMilli() {
        long currentTime = System.currentTimeMillis();
        return currentTime;
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState();



    }

    /**
     * Stores the pause time so that getTime can measure how long the app was away.
     */
    @Override
    protected void onPause() {
        super.onPause();
        saveState();
        saveTime();
    }

    /**
     * The lock check runs only when the "pref_PassOn" preference is true.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean passOn = sharedPref.getBoolean("pref_PassOn", false);

        if (passOn.equals(true)) {

            getTime();
        }


    }

    private void saveState() {


    }

    private void saveTime() {
        mLastPause = new Date().getTime();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("time", mLastPause);

        editor.commit();

    }

    /**
     * Opens the passcode screen with request code ACTIVITY_CREATE. On return, onActivityResult
     * refills the list.
     */
    private void lockScreen() {

        //lock screen
        Intent i = new Intent(CategoryList.this, Showcode.class);
        i.putExtra("_id", "TypeNote");
        i.putExtra("_note", "na");
        startActivityForResult(i, ACTIVITY_CREATE);
    }

    /**
     * Measures the time since the last stored pause. "pref_timeout" is text; if it does not parse,
     * 10000 ms is used. The missing-time default of 0 makes dif the full current epoch time, so
     * that case exceeds any normal timeout.
     */
    private void getTime() {
        long mLastResume = new Date().getTime();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Long mLastPause = sp.getLong("time", 0);

        Long dif = mLastResume - mLastPause;

        String passCode;
        passCode = sp.getString("pref_dialog", "0");

        String passTimeout = sp.getString("pref_timeout", "10000");
        int timeout = 10000;

        try {
            timeout = Integer.parseInt(passTimeout);
        } catch (NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }
        // Locks only when a passcode mode is set (not "0") and the gap exceeds the timeout. For
        // example, a pause at 1000 and a resume at 12000 give 11000 > 10000, so the lock screen
        // opens.
        if (dif > timeout && !passCode.equals("0")) {


            lockScreen();
            //lock screen if set

        }

    }


    /**
     * Rewrites a folder row with its count set to the number of notes from getRootTitles and its
     * date set to now. Title, extra and parent are kept.
     */
    private void updateCategoryCount(long id) {
        String _title;
        String _date;
        String _extra;
        String _count;
        String _folder;

        DBAdapter db = new DBAdapter(this);
        DBAdapter2 db2 = new DBAdapter2(this);
        db.open();
        db2.open();

        Cursor c2 = db2.getRootTitles(id, "ABC_ASC");

        c2.moveToFirst();
        int noteCountInt = c2.getCount();

        _count = String.valueOf(noteCountInt);

        Cursor c = db.getTitle(id);
        _title = c.getString(c.getColumnIndex("title"));
        _date = GetTimeInMilli().toString();
        _extra = c.getString(c.getColumnIndex("extra"));
        _folder = c.getString(c.getColumnIndex("mainfolder"));

        updateCategory(id, _title, _date, _extra, _folder, _count);

        c2.close();
        db.close();
        db2.close();


    }

    private void updateCategory(long id, String title, String date, String extra, String mainfolder, String count) {
        DBAdapter db = new DBAdapter(this);
        db.open();
        db.updateTitle(id, title, date, extra, mainfolder, count);
        db.close();


    }


    /**
     * Builds the row's count label from two queries. For example, 3 notes and 2 subfolders give "3
     * Note(s) - 2 Folder(s)".
     */
    private String countFoldersAndNotes(int id) {
        DBAdapter2 db2 = new DBAdapter2(this);
        db2.open();
        Cursor c2 = db2.getRootTitles(id, "ABC_ASC");
        int noteCountInt = c2.getCount();

        DBAdapter db = new DBAdapter(this);
        db.open();
        Cursor c = db.getTitleById(Long.valueOf(id), "ABC_ASC");
        int foldCountInt = c.getCount();

        String s = noteCountInt + " Note(s) - " + foldCountInt + " Folder(s)";
        c.close();
        c2.close();
        db.close();
        db2.close();
        return s;


    }


    /**
     * Today's date in the default locale's medium date style.
     */
    public String GetDateAsText() {
        DateFormat currentDate = DateFormat.getDateInstance();
        //get the current date

        String dateOutput = currentDate.format(new Date());
        //format the date

        return dateOutput;
    }


}
