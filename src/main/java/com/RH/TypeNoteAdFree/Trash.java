/*
 * Shows the notes in the trash as a list and lets the user restore or permanently delete them, one
 * at a time through a tap dialog or long-press menu, or all at once. getListData reads trashed
 * rows from DBAdapter2 into NewsItem objects for CustomListAdapter. After each restore or delete,
 * reloadNoteList rebuilds the adapter and scrolls back to the position that saveListPosition
 * stored under "ListPos". Restoring moves a note into the quick-notes folder, whose id onCreate
 * checks against a folder named TypeNoteQuickNotes. When the passcode option is on, saveTime
 * stores a timestamp on create and pause, and getTime compares it with the current time on create
 * and resume, opening Showcode once the gap exceeds the timeout.
 */
package com.RH.TypeNoteAdFree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Trash extends ActionBarActivity {

	/**
	 * Notes database helper, built at field initialisation with the activity as context and opened
	 * before each query in getListData and emptyTrash.
	 */
	DBAdapter2 db = new DBAdapter2(this);		// For notes
	private DBAdapter mDb;

	List<Item> notes = new ArrayList<Item>();		// For notes

	private CustomListAdapter adapter;
	/**
	 * Rows currently shown; being static, it is shared by all instances of this class and replaced
	 * on each reload.
	 */
	static ArrayList<NewsItem> image_details;
	/**
	 * Set in onCreate; deleteNote and emptyTrash build image file paths from it, so they rely on
	 * onCreate having run first.
	 */
	protected String imagePath;
	private ListView list;

	/**
	 * Epoch milliseconds of the last saveTime call, also written to the "time" preference that
	 * getTime reads.
	 */
	public long mLastPause;

	private CheckBox checkBoxNote;
	private CheckBox checkBoxTitle;

	private Cursor mCategoriesCursor;
	private Cursor notesCursor;

	private Boolean backClick;

	/**
	 * Folder id that restoreNote gives restored notes, read from "pref_quickFolderId" with 99999
	 * as the fallback when unset.
	 */
	public long quickFolderId;

	public int currentPosition;

	private Button emptyButton;
	TextView empty;
	private Boolean locked;
	ArrayList<String> move_list;
	Cursor cursor;
	int id = 0;
	String title = "", subcat = "", date = "", text = "", note = "",
			count = "";

	/**
	 * Non-null only when the launching intent carries a "passCodeResult" extra, in which case
	 * onCreate skips the lock check.
	 */
	private Long passCodeResult;	
	
	private static final int INSERT_ID = Menu.FIRST;
	/**
	 * Menu ids are offsets from Menu.FIRST, so they stay distinct within the options and context
	 * menus.
	 */
	private static final int BACK = Menu.FIRST+2;
	/**
	 * Request code for the Showcode lock screen; onActivityResult reloads on RESULT_OK whatever
	 * the code.
	 */
	private static final int ACTIVITY_CREATE = 0;
	private static final int ACTIVITY_EDIT = 1;
	private static final int DELETE_ID = Menu.FIRST + 3;
	private static final int RESTORE_ID = Menu.FIRST + 4;

	Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ActionBar
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Boolean toolBarSetting = sp.getBoolean("pref_toolBar", false);
		Boolean buttonSetting = sp.getBoolean("pref_button", false);
		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.trash);
		
		toolbar = (Toolbar) findViewById(R.id.toolbarNew);		
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_action_previous_item);
			toolbar.setTitle(R.string.app_fullname);
			toolbar.setSubtitle(R.string.action_trash);
			setSupportActionBar(toolbar);
		}
				
		empty = (TextView) this.findViewById(R.id.empty);
		empty.setTextColor(Color.parseColor("#505050"));
		
		emptyButton = (Button) findViewById(R.id.emptyButton);
		emptyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The result is set before the dialog opens, so a caller that started this
				// activity for a result sees RESULT_OK even if the user cancels.
				setResult(RESULT_OK);
				emptyTrashConfirm();				
			}
		});

		imagePath = Environment.getExternalStorageDirectory() + "/TypeNote/";

		// getListData sets the visibility of empty, so it must run after empty is bound above.
		image_details = getListData();
		adapter = new CustomListAdapter(this, image_details);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Object o = list.getItemAtPosition(position);
				NewsItem newsData = (NewsItem) o;
				// Ids are held as strings in NewsItem; Long.valueOf throws NumberFormatException
				// on a non-numeric one.
				openExisting(Long.valueOf(newsData.getId()));
			}
		});
		
		Bundle extras = getIntent().getExtras();
		if (getIntent().hasExtra("passCodeResult")) {
			passCodeResult = extras.getLong("passCodeResult");
		} 
		
		String passCode = sp.getString("pref_dialog", "0000");
		Boolean passOn = sp.getBoolean("pref_PassOn", false);

		locked = false;

		if (passOn.equals(true)) {
			// The lock check runs only for a passcode that is neither "0" nor empty, and only when
			// no passCodeResult came with the intent.
			if ((!passCode.equals("0")) && (!passCode.equals("")) && (!passCode.equals(null))) {
				if (passCodeResult != null) {
					// DO NOTHING
				} else {
					getTime();
				}
			}
			// Stored whenever the passcode option is on, so the next timeout is measured from this
			// start.
			saveTime();
		}
		
		// Set Quick Note folder check
		quickFolderId = sp.getLong("pref_quickFolderId", 99999L);
		// findIdName looks up the folder named TypeNoteQuickNotes; findId checks whether the
		// stored id still matches a folder row.
		String idNameResult = findIdName(quickFolderId);
		Boolean idExist = findId(quickFolderId);
						
		if (("99999").equals(quickFolderId) || !idExist || idNameResult == "") {
			// When a TypeNoteQuickNotes folder exists, its id replaces the stored preference; with
			// no such folder, the stored id is kept.
			if (!idNameResult.toString().equals("")) {
				Long newID = Long.valueOf(idNameResult);
				setQuickFolderID(newID);
				
				quickFolderId = sp.getLong("pref_quickFolderId", 99999);
			}
		}

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(list);

	} // OnCreate

	public void setQuickFolderID(long id) {		// Changes the Quick Notes Default Folder ID
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		SharedPreferences.Editor e1 = sp.edit();
		e1.putLong("pref_quickFolderId", id);
		e1.commit();
		// Reads the committed value back so the field matches the stored preference.
		quickFolderId = sp.getLong("pref_quickFolderId", 99999L);
	}

	public boolean findId(long quickFolderId) {		// Find ID of Quick Note Folder
		Boolean result;
		DBAdapter db = new DBAdapter(this);
		
		db.open();
		Cursor c = db.getTitle(quickFolderId);
	 	// moveToFirst fails on an empty cursor, so an id with no folder row yields false; the
	 	// count check inside repeats that test.
	 	if  (c.moveToFirst()) {
	 		if (c.getCount() == 0){
	 			result = false;
		 	} else {
		 		result = true;
		 	}
	 	} else {
	 		result = false;
	 	}
		db.close();
		c.close();

		return result;
	}
	
	public String findIdName(Long quickFolderId) {
		String result;
		DBAdapter db = new DBAdapter(this);

		db.open();
		Cursor folder = db.findFolder("TypeNoteQuickNotes");
		
	 	if  (folder.moveToFirst()) {
			if (folder.getCount() == 0){
			 	result = "";
		 	} else {
		 		// Takes the first column of the first matching folder, so if several folders share
		 		// the name, the rest are ignored.
		 		Long newID = folder.getLong(0);
		 		result = newID.toString();
		 	}
	 	} else {
	 		result = "";
	 	}
		folder.close();
		db.close();
		
		return result;
	}

	private void emptyTrashConfirm() {	
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		
	    alert.setView(null);  
	    alert.setTitle(R.string.action_delete);           
	    alert.setMessage(R.string.trash_delete_all);      

		alert.setPositiveButton(R.string.action_delete, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int whichButton) {
	    		// Only the positive button deletes; cancelling leaves the trash unchanged.
	    		emptyTrash();
	    	}  
	    });
	    alert.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				dialog.cancel(); 
			}
	    });  
	    alert.show();		
	}
	
	private void emptyTrash() {
		Log.i("Trash", "Emptying the trash.");		
		
		DBAdapter2 db2 = new DBAdapter2(this);
		db2.open();
		db.open();
		// Column 0 of each trashed row is its note id, which also names that note's image files.
		mCategoriesCursor = db.getTitlesTrash(1);

		if (mCategoriesCursor.moveToFirst() == true) {
			do {
				// Each note may have up to three images; for id 42 these are TypeNote/42.jpg,
				// 42_0.jpg and 42_1.jpg on external storage. Files are removed before the rows,
				// while their ids can still be read from the cursor.
				FileHandler.deletefile(this.imagePath + mCategoriesCursor.getString(0) + ".jpg");
				FileHandler.deletefile(this.imagePath + mCategoriesCursor.getString(0) + "_0.jpg");
				FileHandler.deletefile(this.imagePath + mCategoriesCursor.getString(0) + "_1.jpg");
			} while (mCategoriesCursor.moveToNext()); // Loop through all trash items

		}

		// Removes all trashed rows in a single call rather than one note at a time.
		db2.deleteTrashNotes();
		db2.close();

		reloadNoteList();
	} // emptyTrash

	private void checkListEmpty() {
		
	}

	private ArrayList<NewsItem> getListData() {

		Log.i("Trash", "Loading list!");		
		
		db.open();		// Open Note database

		ArrayList<NewsItem> results = new ArrayList<NewsItem>();
		NewsItem newsData = new NewsItem();
		
		// Call Note database to populate list
		mCategoriesCursor = db.getTitlesTrash(1);	// Open trashed notes

		if (mCategoriesCursor.moveToFirst()) {
			do {
				newsData = new NewsItem();
				// Column layout used here: 0 id, 1 title, 2 folder, 4 note text, 7 date.
				// openExisting and restoreNote read the same indexes.
				newsData.setId(mCategoriesCursor.getString(0));
				newsData.setTitle(mCategoriesCursor.getString(1));
				
				String date = mCategoriesCursor.getString(7);	// Get date and convert to a readable date if it's a long value 
				// An all-digit value longer than two characters is treated as epoch milliseconds
				// and converted to a date string. For example, "1400000000000" is converted,
				// while "12" or text dates are shown as stored.
				if ((date.matches("[0-9]+")) && (date.length() > 2)) {
					date = getDateTimeFromMilliseconds(Long.parseLong(date), "dd/MM/yyyy hh:mm:ss.SSS");							
				}
				newsData.setDate(date);
				
				newsData.setSubCat(mCategoriesCursor.getString(2));
				String noteText = mCategoriesCursor.getString(4);				
				newsData.setNote(noteText);
				// The note body fills both the note and text fields of the item.
				newsData.setText(noteText);
				newsData.setCount("");
				// Every trashed row gets the same icon name and an empty count.
				newsData.setImage("iconnew");
				
				results.add(newsData);
			} while (mCategoriesCursor.moveToNext());
		}
		mCategoriesCursor.close();
		db.close();

		// Shows the empty-state text only when no trashed rows were found.
		if (results.isEmpty()) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}
		
		return results;
	}

	public void openExisting(long id) {		// Open Existing note
		// Stores the scroll position first so that reloadNoteList can return to it after a restore
		// or delete.
		saveListPosition();

		// Open note, get details
		DBAdapter2 db2 = new DBAdapter2(this);
		db2.open();
		Cursor c1 = db2.getTitle(id);
		// Id, title and body are copied out before the cursor closes; they are final so the button
		// listeners can use them.
		final long noteId = c1.getLong(0);
		final String noteTitle  = c1.getString(1);
		final String text = c1.getString(4);
		c1.close();
		db2.close();
		
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(noteTitle);      
		alert.setMessage(text);      

		alert.setPositiveButton(R.string.action_restore, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				restoreNote(noteId); 
				reloadNoteList();
			}  
	    });
	    alert.setNeutralButton(R.string.action_cancel, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				dialog.cancel(); 
			}
	    });  		
		// The dialog's buttons are restore, cancel and delete, in the positive, neutral and
		// negative slots; delete and restore each refresh the list.
		alert.setNegativeButton(R.string.action_delete, new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int whichButton) {  
				deleteNote(noteId); 
				reloadNoteList();
				dialog.cancel();
			}
	    });  
		alert.show();		

	}

	private void restoreNote(long id) {
		Log.i("Trash", "Restoring note.");
		DBAdapter2 db = new DBAdapter2(this);
		db.open();

		// Execute query
		String dateNow;
		String dateCreated;

		// updateTitle rewrites the whole row, so the kept fields are read first: title, body,
		// extra (column 5), the created and modified dates (columns 6 and 7) and rev (column 9).
		Cursor c = db.getTitle(id);
		Long noteId = c.getLong(0);
		String noteTitle = c.getString(1);
		String note = c.getString(4);		
		dateCreated = c.getString(6);
		dateNow = c.getString(7);
		
		String extra = c.getString(5);
		c.getInt(5);

		String rev = c.getString(9);
		c.close();
		long reminder = 0;
		String reminderTitle = "0";
		int reminderType = 0;
		int reminderActive = 0;

		// The note goes into the quick-notes folder whatever folder it had, and its reminder is
		// reset to zero values with the title "0".
		db.updateTitle(noteId, noteTitle, String.valueOf(quickFolderId), "", note, extra, dateCreated, dateNow, 0, rev, reminder, reminderTitle, reminderType, reminderActive);

		db.close();

	}

	private void deleteNote(long id) {
		
		Log.i("Trash", "Deleting note!");
	
		DBAdapter2 db = new DBAdapter2(this);
		db.open();
		
		// Delete note from database
		if (!db.deleteTitle(id)) {
			Toast t = Toast.makeText(this,this.getResources().getString(R.string.action_delete_failed), Toast.LENGTH_LONG);
			t.show();
		}
		db.close();
		
		// Delete images
		FileHandler.deletefile(this.imagePath + String.valueOf(id) + ".jpg");
		FileHandler.deletefile(this.imagePath + String.valueOf(id) + "_0.jpg");
		FileHandler.deletefile(this.imagePath + String.valueOf(id) + "_1.jpg");
	}

	private void saveListPosition() {
		Log.i("Trash", "Saving list position!");

		// Index of the first visible row, which scrollList restores after a reload.
		currentPosition = list.getFirstVisiblePosition();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e1 = sp.edit();
		e1.putInt("ListPos", currentPosition);
		e1.commit();

	}

	private void reloadNoteList() {
		// Redraws the list after a note is restored or deleted.
		
		Log.i("Trash", "Reloading list");		
		
		// A fresh adapter is built over newly queried data and attached to the ListView.
		adapter.clearAdapter();		
		image_details = getListData();
		adapter = new CustomListAdapter(this, image_details);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		checkListEmpty();

		scrollList();
	}

	public void scrollList() {
		// Scrolls ListView
		int items = list.getCount();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		int listPos = sp.getInt("ListPos", 0); 

		// Clamps to the current row count; for example, a saved position of 12 with 5 rows left
		// becomes 5.
		if (listPos > items) {
			listPos = items;
		}
		// An offset of 0 places the chosen row at the top of the list.
		list.setSelectionFromTop(listPos, 0);

	}

	public void goBack() {
		finish();
	}

	private void lockScreen() {
		Log.i("Trash", "Locking screen!");
		Intent i1 = new Intent(Trash.this, Showcode.class);
		i1.putExtra("_id", "searchDialog");
		i1.putExtra("_note", "na");
		// Started for a result, so onActivityResult reloads the list when Showcode returns
		// RESULT_OK.
		startActivityForResult(i1, ACTIVITY_CREATE);	
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.add(0, RESTORE_ID, 0, R.string.action_restore);
		menu.add(0, DELETE_ID, 0, R.string.action_delete);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info1 = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The menu info's id is used as the list position to fetch the NewsItem, and that item's
		// stored id selects the note.
		Object o = list.getItemAtPosition((int) info1.id);
		NewsItem newsData = (NewsItem) o;
		String id = newsData.getId();

		switch (item.getItemId()) {
			case DELETE_ID:
				deleteNote(Long.valueOf(id));

				reloadNoteList();

				return true;
			case RESTORE_ID:
				restoreNote(Long.valueOf(id));
			
				reloadNoteList();
	
				return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, BACK, 0, R.string.action_back).setIcon(android.R.drawable.ic_menu_close_clear_cancel);

		return result;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			
		case BACK:
			finish();
			return true;
		// android.R.id.home is the toolbar's navigation icon set in onCreate.
		case android.R.id.home:
			goBack();
			return true;	
		}

		return super.onOptionsItemSelected(item);

	}

	private boolean checkExternal() {
		// Checks if external storage is available for reading
	    String state = Environment.getExternalStorageState();

	    // Both the mounted and the read-only mounted states count as readable.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	return true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    } else {
	        return false;
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);	

		if (resultCode == RESULT_OK) {
			reloadNoteList();
		}

		super.onActivityResult(requestCode, resultCode, intent);		
		
	}

	/**
	 * Writes folder fields through DBAdapter, the same helper used for the folder lookups, opening
	 * and closing it on each call.
	 */
	private void updateCategory(long id, String title, String date, String extra, String mainfolder, String count) {
		DBAdapter db = new DBAdapter(this);
		db.open();
		db.updateTitle(id,title,date,extra,mainfolder,count);
		db.close();
			
	}

	public Long GetTimeInMilli() {
	    long time= System.currentTimeMillis();
	    return time;
	}

	public String GetTimeNote() {
		Calendar todayC = Calendar.getInstance();
		Date today = todayC.getTime();

		// Formatted in the device's default locale.
		return today.toLocaleString();
	}

	public static String getDateTimeFromMilliseconds(long milliSeconds, String dateFormat) {
		// Uses the default locale and time zone; with UTC, 0 ms gives "01/01/1970 12:00:00.000",
		// because hh is a 12-hour field.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		
		Date today = calendar.getTime();

		return formatter.format(today);
	}

	private void saveTime() {
		mLastPause = (new Date()).getTime();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor e1 = sp.edit();
	    e1.putLong("time", mLastPause);
	    e1.commit();

	}

	private void getTime() {
		Long mLastPause = (new Date()).getTime();
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Long time = sp.getLong("time", 0);
		// Milliseconds since the last saveTime; for example, a stored 1,000,000 and a current
		// 1,015,000 give 15000.
		Long ans = mLastPause - time;
		String passCode = sp.getString("pref_dialog", "0");
		// The timeout is stored as a string of milliseconds, defaulting to "10000".
		String passTimeout = sp.getString("pref_timeout", "10000");
		int timeOut = 10000;
		
		  try {
			   timeOut = Integer.parseInt(passTimeout);
		  } catch (NumberFormatException nfe) {
			   System.out.println("Could not parse " + nfe);
		  } 		
		
		// The passcode defaults to "0" here, so with no stored passcode the screen never locks. In
		// the example above, 15000 exceeds 10000 and the screen locks.
		if (ans > timeOut && !passCode.equals("0")) {
			// Resets the stored time so the next gap is measured from the moment the screen locks.
			saveTime();
			lockScreen();
		}
	}
	
    private void popMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState();
    }

    private void saveState() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("Trash", "onPause!");
        
        // Position and time are saved on every pause so that onResume can check the timeout and a
        // reload can scroll back.
        saveListPosition();
    	saveTime(); 
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("Trash", "onResume.");		
		
		backClick = false;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);			 
		Boolean passOn = sp.getBoolean("pref_PassOn", false);

		if (passOn.equals(true)) {
			getTime();				// Check if last access was long enough to lock			
		}

    }

}
