/*
 * Shows the notes returned by the database's reminder query in a list. From there the user can
 * open a note, delete it, clear its reminder, remove expired reminders in bulk or pick a sort
 * order. getListData turns each row into a NewsItem for CustomListAdapter, and reloadNoteList
 * rebuilds the list after each change, saving and restoring the scroll position through the
 * "ListPos" preference. Opening a note first copies it into temp row 1 and then starts NoteEdit,
 * while clearing a reminder cancels its AlarmManager broadcast and rewrites the row with zeroed
 * reminder fields. A timestamp stored under "time" decides, on create and on resume, whether
 * Showcode is shown first.
 */
package com.RH.TypeNoteAdFree;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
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
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReminderList extends ActionBarActivity {
	/**
	 * Field adapter used by getListData and deleteOldReminders; other methods open their own
	 * DBAdapter2 instances for single-row reads and writes.
	 */
	DBAdapter2 db = new DBAdapter2(this);
	private DBAdapter mDb;

	// action menu IDs #####################
	private static final int DELETE_ID = Menu.FIRST + 2;
	/**
	 * Each menu id is a distinct offset from Menu.FIRST, so the context and options handlers can
	 * tell items apart in one switch; UPDATE is handled together with the toolbar's action_update
	 * item.
	 */
	private static final int REMOVE_REMINDER = Menu.FIRST + 3;
	private static final int BACK = Menu.FIRST + 1;
	private static final int UPDATE = Menu.FIRST + 4;
	private static final int DISMISS_OLD = Menu.FIRST + 5;
	private static final int SORTING = Menu.FIRST + 6;

	/**
	 * Request codes for startActivityForResult: 0 for the Showcode lock screen, 1 for NoteEdit;
	 * onActivityResult looks only at the result code, not at these.
	 */
	private static final int ACTIVITY_CREATE = 0;
	private static final int ACTIVITY_EDIT = 1;

	/**
	 * Static, so it is shared by every instance of this activity; getListData replaces it on each
	 * reload and a new adapter is built around the new list.
	 */
	static ArrayList<NewsItem> image_details;
	List<Item> notes = new ArrayList<Item>();
	ArrayList<String> move_list;
	Cursor d;

	int id = 0;

	String title = "";
	String subcat = "";
	String date = "";
	String text = "";
	String note = "";
	String count = "";

	private Cursor mCategoriesCursor;

	protected String imagePath;
	private Cursor notesCursor;

	private CustomListAdapter adapter;
	private ListView list;

	/**
	 * Set only when the launching intent carries a "passCodeResult" extra; while it stays null,
	 * onCreate may run the timeout check.
	 */
	private Long passCodeResult;

	private Boolean locked;
	/**
	 * Index of the first visible row, refreshed by saveListPosition and persisted as "ListPos".
	 */
	public int currentPosition;

	public Boolean useTrash;
	/**
	 * Sort key passed to getTitlesWithReminder, one of the eight keys handled by the sorting
	 * dialog; read from "pref_rm_sortOrder" and changed only through setSortOrder.
	 */
	public String sortOrder;

	Toolbar toolbar;

	TextView empty;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Falls back to alphabetical ascending when no order has been saved.
		sortOrder = sp.getString("pref_rm_sortOrder", "ABC_ASC");

		Boolean toolBar = sp.getBoolean("pref_toolBar", false);

		Boolean oButtons = sp.getBoolean("pref_button", false);

		// When true, deleteNote marks the row as trash instead of deleting it and its image files.
		useTrash = sp.getBoolean("pref_useTrash", true);

		// load xml file
		setContentView(R.layout.reminderlist);

		// set customized toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbarNew);
		// The toolbar is optional in the layout; without it no support action bar is set and no
		// title or back arrow is applied.
		if (toolbar != null) {
			// set back arrow
			toolbar.setNavigationIcon(R.drawable.ic_action_previous_item);

			// set title and subtitle
			toolbar.setTitle(getResources().getString(R.string.app_fullname));
			toolbar.setSubtitle(getResources().getString(
					R.string.reminder_reminders));

			setSupportActionBar(toolbar);
		}

		// note if empty
		empty = (TextView) findViewById(R.id.empty);
		empty.setTextColor(Color.parseColor("#505050"));

		// empty must already be bound at this point, because getListData toggles its visibility.
		image_details = getListData();

		adapter = new CustomListAdapter(this, image_details);
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		// A tap reads the NewsItem at that position and opens its note by the id stored as text in
		// the item.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				Object selected = list.getItemAtPosition(position);
				NewsItem newsData = (NewsItem) selected;

				openExisting(Long.valueOf(newsData.getId()));

			}

		});

		// ### Passcode code block begin ###

		// externals
		Bundle extras = getIntent().getExtras();
		if (getIntent().hasExtra("passCodeResult")) {

			// to check correct passcode for protected note
			passCodeResult = extras.getLong("passCodeResult");

		}

		// lock screen

		String passCode = sp.getString("pref_dialog", "0000");
		Boolean passOn = sp.getBoolean("pref_PassOn", false);
		locked = false;

		// if using passcodes and not cached
		if (passOn.equals(true)) {
			// The timeout check runs only when a non-empty passcode other than "0" is set and no
			// passcode result came with the intent; saveTime then restamps "time" either way, so
			// the next check counts from now.
			if ((!passCode.equals("0") && (!passCode.equals("")
					&& (!passCode.equals(null) && passCodeResult == null)))) {
				getTime();
			}
			// reset timeout
			saveTime();
		}
		// ### Passcode code block end ###

		registerForContextMenu(list);

	}

	private void checkListEmpty() {
	}

	/**
	 * Reads row columns 0 (id), 1 (title), 2 (subcategory), 4 (note text), 7 (date) and 10
	 * (reminder time in milliseconds). Uses the field db and the mCategoriesCursor field and
	 * closes both before returning.
	 */
	private ArrayList<NewsItem> getListData() {

		db.open();

		ArrayList<NewsItem> results = new ArrayList<NewsItem>();
		NewsItem newsData = new NewsItem();

		mCategoriesCursor = db.getTitlesWithReminder(sortOrder);

		if (mCategoriesCursor.moveToFirst()) {
			do {

				newsData = new NewsItem();
				newsData.setId(mCategoriesCursor.getString(0));
				newsData.setTitle(mCategoriesCursor.getString(1));

				String date = mCategoriesCursor.getString(7);

				// convert dates stored as milliseconds
				if (date.matches("[0-9]+") && date.length() > 2) {
					date = getDateTimeFromMilliseconds(Long.parseLong(date),
							"dd/MM/yyyy hh:mm:ss.SSS");
				}

				newsData.setDate(date);
				newsData.setSubCat(mCategoriesCursor.getString(2));

				String noteText = mCategoriesCursor.getString(4);

				newsData.setNote(noteText);
				newsData.setText(noteText);
				newsData.setCount("");
				newsData.setImage("iconnew");

				// load reminder
				long reminder = mCategoriesCursor.getLong(10);
				// A reminder of 0 means none is set, so the count text stays empty; any other
				// value is shown as the reminder time.
				if (reminder != 0) {

					String reminderDate = getDateTimeFromMilliseconds(reminder,
							"dd/MM/yyyy hh:mm:ss.SSS");

					newsData.setCount(reminderDate);

				} else {
					newsData.setCount("");

				}

				// add data to array
				results.add(newsData);

			} while (mCategoriesCursor.moveToNext());
		}
		mCategoriesCursor.close();

		db.close();

		// show "no notes" if list empty
		if (results.isEmpty()) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}
		return results;

	}

	// open note
	public void openExisting(long id) {
		// save scroll position
		saveListPosition();

		// create temp note
		DBAdapter2 db = new DBAdapter2(this);
		db.open();
		// The note is copied into the temp table before NoteEdit starts.
		saveTempNote(id);
		db.close();

		// retrieve category id
		DBAdapter2 dbNote = new DBAdapter2(this);
		dbNote.open();
		Cursor note = dbNote.getTitle(id);
		// Column 2 of the note row is passed to NoteEdit as "_id", and the note's own id is passed
		// as "_id2".
		long _id = note.getLong(2);
		note.close();
		dbNote.close();

		Intent i = new Intent(this, NoteEdit.class);
		i.putExtra("_id", _id);
		i.putExtra("_id2", id);
		i.putExtra("_new", "no");
		i.putExtra("_control", "yes");
		// onActivityResult reloads the list when NoteEdit returns RESULT_OK.
		startActivityForResult(i, ACTIVITY_EDIT);

	}

	/**
	 * Stores the first visible row so that scrollList can return there after a reload or when the
	 * activity comes back.
	 */
	private void saveListPosition() {

		currentPosition = list.getFirstVisiblePosition();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("ListPos", currentPosition);
		editor.commit();

	}

	/**
	 * The position is saved before the adapter is replaced, because a fresh adapter starts the
	 * list at the top; scrollList then restores it.
	 */
	private void reloadNoteList() {

		saveListPosition();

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

		int items = list.getCount();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		int listPos = sp.getInt("ListPos", 0);

		// in case item removed scrolls to last position
		if (listPos > items) {
			// When rows were removed, a saved position past the end is clamped to the row count;
			// for example, 12 saved with 8 rows gives 8.
			listPos = items;
		}

		list.setSelectionFromTop(listPos, 0);

	}

	public void goBack() {
		finish();
	}

	/**
	 * Opens Showcode with placeholder extras; its result comes back with request code 0.
	 */
	private void lockScreen() {
		// open empty locked screen
		Intent i = new Intent(this, Showcode.class);
		i.putExtra("_id", "searchDialog");
		i.putExtra("_note", "na");
		startActivityForResult(i, ACTIVITY_CREATE);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.add(Menu.NONE, REMOVE_REMINDER, Menu.NONE, getResources()
				.getString(R.string.reminder_remove_reminder));

		menu.add(Menu.NONE, DELETE_ID, Menu.NONE, getResources().getString(
				R.string.action_delete_note));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// get listview position
		Object selected = list.getItemAtPosition((int) info.id);
		NewsItem newsData = (NewsItem) selected;

		final String id = newsData.getId();
		String title = "";
		Cursor d;

		switch (item.getItemId()) {
		case DELETE_ID:
			// delete note dialog

			// retrieve note to delete
			DBAdapter2 db = new DBAdapter2(this);
			db.open();
			d = db.getTitle(Long.valueOf(id));
			// Column 1 holds the title, shown as the confirmation dialog's heading.
			title = d.getString(1);
			d.close();
			db.close();

			AlertDialog.Builder alert1 = new AlertDialog.Builder(this);

			alert1.setView(null);
			alert1.setTitle(title);
			alert1.setMessage(getResources().getString(
					R.string.action_delete_this_note));

			alert1.setPositiveButton(R.string.action_delete,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Deletion runs only from the positive button; deleteNote reloads the
							// list itself.
							deleteNote(Long.valueOf(id));

							adapter.notifyDataSetChanged();
							checkListEmpty();

						}
					});

			alert1.setNegativeButton(R.string.action_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			alert1.show();
			return true;

		case REMOVE_REMINDER:

			// retrieve note
			DBAdapter2 dbReminder = new DBAdapter2(this);
			dbReminder.open();
			d = dbReminder.getTitle(Long.valueOf(id));

			// retrieve reminder date
			long reminder = d.getLong(10);
			String noteTitle = d.getString(1);
			d.close();

			// close database
			dbReminder.close();

			String date = getDateTimeFromMilliseconds(reminder,
					"dd/MM/yyyy hh:mm:ss.SSS");
			String removeTitle = getResources().getString(
					R.string.reminder_remove_reminder);

			// create dialog
			AlertDialog.Builder alertReminder = new AlertDialog.Builder(this);

			alertReminder.setView(null);
			alertReminder.setTitle(removeTitle);

			alertReminder.setMessage(getResources().getString(
					R.string.reminder_note)
					+ ": "
					+ noteTitle
					+ "\n"
					+

					getResources().getString(R.string.reminder_reminder)
					+ ":" + date);

			// remove reminder
			alertReminder.setPositiveButton(R.string.reminder_remove,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// removeReminder cancels the alarm and zeroes the reminder fields,
							// then the list is read again from the database.
							removeReminder(Long.valueOf(id));
							reloadNoteList();
						}
					});

			// cancel
			alertReminder.setNegativeButton(R.string.action_cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});

			// show dialog
			alertReminder.show();
			return true;

		}

		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		// inflate options menu

		// Sort
		menu.add(Menu.NONE, SORTING, Menu.NONE,
				getResources().getString(R.string.action_sorting))
				.setIcon(android.R.drawable.ic_menu_sort_alphabetically);

		// delete old
		menu.add(Menu.NONE, DISMISS_OLD, Menu.NONE,
				getResources().getString(R.string.remove_expired))
				.setIcon(android.R.drawable.ic_menu_delete);

		// back
		menu.add(Menu.NONE, BACK, Menu.NONE,
				getResources().getString(R.string.action_back)).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);

		// actionbar menu
		getMenuInflater().inflate(R.menu.actionmenu_reminderlist, menu);

		return result;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {

		case BACK:

			finish();

			return true;

		case UPDATE:
		case R.id.action_update:

			reloadNoteList();

			return true;

		case DISMISS_OLD:

			openDeleteOldRemindersDialog();

			return true;

		case SORTING:

			int selectedItem = 0;

			// Maps the stored key to its index in items below, so the dialog opens with the
			// current order checked; an unknown key leaves index 0.
			switch (sortOrder) {
			case "ABC_ASC":
				selectedItem = 0;
				break;
			case "ABC_DESC":
				selectedItem = 1;
				break;
			case "M_TIME_ASC":
				selectedItem = 2;
				break;
			case "M_TIME_DESC":
				selectedItem = 3;
				break;
			case "C_TIME_ASC":
				selectedItem = 4;
				break;
			case "C_TIME_DESC":
				selectedItem = 5;
				break;
			case "R_TIME_ASC":
				selectedItem = 6;
				break;
			case "R_TIME_DESC":
				selectedItem = 7;
				break;
			}

			final String Alpha_asc = getResources().getString(
					R.string.alphabetically_asc);
			final String Alpha_desc = getResources().getString(
					R.string.alphabetically_desc);
			final String Mod_time_asc = getResources().getString(
					R.string.modified_time_asc);
			final String Mod_time_desc = getResources().getString(
					R.string.modified_time_desc);
			final String Created_asc = getResources().getString(
					R.string.created_time_asc);
			final String Created_desc = getResources().getString(
					R.string.created_time_desc);
			final String Reminder_time_asc = getResources().getString(
					R.string.reminder_time_asc);
			final String Reminder_time_desc = getResources().getString(
					R.string.reminder_time_desc);

			// The order here must match the indexes set in the switch above.
			final CharSequence[] items = { Alpha_asc, Alpha_desc, Mod_time_asc,
					Mod_time_desc, Created_asc, Created_desc, Reminder_time_asc,
					Reminder_time_desc };

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(
					getResources().getString(R.string.sort_notes_by))
					.setSingleChoiceItems(items, selectedItem,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int item) {
									Toast.makeText(getApplicationContext(),
											items[item], Toast.LENGTH_SHORT)
											.show();

								}
							});
			// Maps the chosen label back to its key by text comparison, stores it through
			// setSortOrder and closes the dialog.
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (items[item].equals(Alpha_asc)) {
						setSortOrder("ABC_ASC");
						dialog.dismiss();
					}
					if (items[item].equals(Alpha_desc)) {
						setSortOrder("ABC_DESC");
						dialog.dismiss();
					}
					if (items[item].equals(Mod_time_asc)) {
						setSortOrder("M_TIME_ASC");
						dialog.dismiss();
					}
					if (items[item].equals(Mod_time_desc)) {
						setSortOrder("M_TIME_DESC");
						dialog.dismiss();
					}
					if (items[item].equals(Created_asc)) {
						setSortOrder("C_TIME_ASC");
						dialog.dismiss();
					}
					if (items[item].equals(Created_desc)) {
						setSortOrder("C_TIME_DESC");
						dialog.dismiss();
					}
					if (items[item].equals(Reminder_time_asc)) {
						setSortOrder("R_TIME_ASC");
						dialog.dismiss();
					}
					if (items[item].equals(Reminder_time_desc)) {
						setSortOrder("R_TIME_DESC");
						dialog.dismiss();
					}

				}
			});
			AlertDialog sortAlert = builder.create();
			sortAlert.show();

			return true;
		// The toolbar's navigation arrow arrives as android.R.id.home.
		case android.R.id.home:

			goBack();

			return true;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes the key to the same preference onCreate reads, so the order survives restarts, then
	 * reloads the list with it.
	 */
	private void setSortOrder(String sOrder) {

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("pref_rm_sortOrder", sOrder);
		editor.commit();

		sortOrder = sOrder;
		reloadNoteList();

	}

	/**
	 * Confirmation dialog; only the positive button calls deleteOldReminders.
	 */
	private void openDeleteOldRemindersDialog() {
		String title = getResources().getString(R.string.action_delete);
		String text = getResources().getString(R.string.remove_expired) + "?";

		AlertDialog.Builder alertReminder = new AlertDialog.Builder(this);

		alertReminder.setTitle(title);

		alertReminder.setMessage(text);

		// yes
		alertReminder.setPositiveButton(R.string.reminder_remove,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteOldReminders();

					}
				}).setNegativeButton(R.string.action_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();

					}
				});

		alertReminder.show();

	}

	/**
	 * Walks every reminder row and clears those whose time has already passed and whose type
	 * column (index 12) reads "0"; rows of any other type are kept. For example, a row at 1000 ms
	 * with type "0" is cleared once the clock is past 1000.
	 */
	private void deleteOldReminders() {
		db.open();

		mCategoriesCursor = db.getTitlesWithReminder(sortOrder);
		if (mCategoriesCursor.moveToFirst()) {
			do {

				String reminderType = mCategoriesCursor.getString(12);

				// Stored in the reminderLoaded field, which loadFromDatabase also overwrites for
				// each row that removeReminder clears.
				reminderLoaded = mCategoriesCursor.getLong(10);

				long nowLong = System.currentTimeMillis();

				if (((nowLong > reminderLoaded) && ("0").equals(reminderType))) {
					removeReminder(Long.valueOf(mCategoriesCursor.getString(0)));

				}
			} while (mCategoriesCursor.moveToNext());
			// Closed before the reload puts a new cursor in its place.
			mCategoriesCursor.close();

			// The reload and the toast happen only when at least one reminder row existed, whether
			// or not any row was cleared.
			reloadNoteList();
			popMessage(getResources().getString(R.string.reminder_done));
		} else {
			mCategoriesCursor.close();
		}

		db.close();
	}

	/**
	 * Clears the reminder, then either moves the note to trash or deletes it along with its image
	 * files, and finally reloads the list.
	 */
	private void deleteNote(Long id) {

		// The alarm is cancelled while the row still holds the reminder.
		removeReminder(id);

		DBAdapter2 db = new DBAdapter2(this);

		db.open();

		if (useTrash) {

			// place in trash
			Cursor d = db.getTitle(id);

			Long _rowId = d.getLong(0);
			String titleId = d.getString(1);
			String note = d.getString(4);
			String dateCreated = d.getString(6);

			String dateNow = d.getString(7);
			String extra = d.getString(5);
			String sub = d.getString(2);

			int trash = d.getInt(8);

			String rev = d.getString(9);
			d.close();

			long reminder = 0;
			String reminderTitle = "0";
			int reminderType = 0;
			int reminderActive = 0;

			// The trash path keeps the row, rewrites it with 1 in the trash column, and zeroes the
			// reminder fields. Image files are kept.
			db.updateTitle(_rowId, titleId, sub, "", note, extra,
					dateCreated, dateNow, 1, rev, reminder,
					reminderTitle, reminderType, reminderActive);

		} else {

			// delete only

			if (!(db.deleteTitle(id))) {

				// A failed delete only shows a toast; image removal still runs.
				Toast.makeText(this,
						getResources().getString(R.string.action_delete_failed),
						Toast.LENGTH_LONG).show();

			}

			// delete images
			imagePath = Environment.getExternalStorageDirectory() + "/"
					+ "TypeNote" + "/";

			// Image files are named by note id under TypeNote on external storage: for id 42 this
			// removes 42.jpg, 42_0.jpg and 42_1.jpg.
			FileHandler.deletefile(imagePath + id.toString() + ".jpg");

			FileHandler.deletefile(imagePath + id.toString() + "_0" + ".jpg");
			FileHandler.deletefile(imagePath + id.toString() + "_1" + ".jpg");

		}
		db.close();

		reloadNoteList();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Any RESULT_OK, whether from NoteEdit or Showcode, reloads the list; other result codes
		// leave it as it is.
		if ((resultCode == RESULT_OK) || (resultCode == RESULT_OK)) {
			reloadNoteList();
		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Copies one note row into the temp table, reading columns by name; temp row 1 is updated if
	 * it exists, otherwise a new row is inserted.
	 */
	private void saveTempNote(Long id) {

		DBAdapter2 dbNote = new DBAdapter2(this);

		// retrieve data & store in vars
		dbNote.open();
		Cursor noteTemp = dbNote.getTitle(id);

		String Title = noteTemp.getString(noteTemp
				.getColumnIndexOrThrow("title"));
		String Category = noteTemp.getString(noteTemp
				.getColumnIndexOrThrow("category"));
		String Note = noteTemp.getString(noteTemp
				.getColumnIndexOrThrow("note"));
		String Date = noteTemp.getString(noteTemp
				.getColumnIndexOrThrow("date"));
		String Extra = noteTemp.getString(noteTemp
				.getColumnIndexOrThrow("extra"));
		String DateCreated = noteTemp.getString(noteTemp
				.getColumnIndexOrThrow("datecreated"));
		String DateModified = noteTemp.getString(noteTemp
				.getColumnIndexOrThrow("datemodified"));
		long Reminder = noteTemp.getLong(noteTemp
				.getColumnIndexOrThrow("reminder"));

		String ReminderTitle = noteTemp.getString(noteTemp
				.getColumnIndexOrThrow("remindertitle"));
		int ReminderType = noteTemp.getInt(noteTemp
				.getColumnIndexOrThrow("reminderrepeat"));

		int ReminderActive = noteTemp.getInt(noteTemp
				.getColumnIndexOrThrow("reminderactive"));

		noteTemp.close();
		dbNote.close();

		// insert values in temp note
		DBAdapterTemp dbTemp = new DBAdapterTemp(this);
		dbTemp.open();
		Cursor c;

		c = dbTemp.getTitle((long) 1);

		Boolean found = false;
		// if temp note found
		if ((c.moveToFirst()) && (c.getCount() != 0)) {
			found = true;
			dbTemp.updateTitle((long) 1, Title, Category, Date, Note, Extra,
					DateCreated, DateModified, Reminder, ReminderTitle,
					ReminderType, ReminderActive);
			// if not found create temp note
		} else {
			found = false;
			dbTemp.insertTitle(Title, Category, Date, Note, Extra, DateCreated,
					DateModified, Reminder, ReminderTitle, ReminderType,
					ReminderActive);
		}

		dbTemp.close();
		c.close();

	}

	/**
	 * Builds a Date from the milliseconds in the default time zone and returns
	 * Date.toLocaleString, so the text layout follows the device locale.
	 */
	public static String getDateTimeFromMilliseconds(long milliSeconds,
			String dateFormat) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);

		// create a calendar object
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);

		// date/time string
		Date today = calendar.getTime();
		return today.toLocaleString();

	}

	// ### method for timeout ###

	public long mLastPause;

	// save timeout time
	private void saveTime() {
		// Stamps the current time under "time"; getTime measures the timeout from this value.
		mLastPause = new Date().getTime();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("time", mLastPause);
		editor.commit();
	}

	// check if timeout expired
	private void getTime() {
		// Elapsed time since the last stamp is compared in milliseconds with "pref_timeout". With
		// the default of 10000, a stamp at 5000 and a current time of 20000 give 15000, which
		// locks.
		Long mLastPause = new Date().getTime();
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		Long time = sp.getLong("time", 0);
		Long time2 = mLastPause - time;

		String passCode = sp.getString("pref_dialog", "0");

		String passTimeout = sp.getString("pref_timeout", "10000");

		// try to convert to int
		int timeOut = 10000;
		try {
			// A non-numeric timeout string keeps the 10000 ms default.
			timeOut = Integer.parseInt(passTimeout);
		}

		catch (NumberFormatException nfe) {
			System.out.println("Could not parse " + nfe);
		}

		// if time timeout expired lock
		if ((mLastPause - time) > timeOut && !(passCode.equals("0"))) {

			// Restamping before Showcode opens means a check made right after does not lock again
			// until the timeout has passed once more.
			saveTime();

			lockScreen();
		}

	}

	private void popMessage(String message) {

		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	// #### save/restore with rotate start ####

	// save state onPause
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveState();
	}

	// end save/restore with rotate ######

	// ### Activity states ###
	@Override
	protected void onPause() {
		super.onPause();
		// Saving the position and the time on pause lets onResume restore the scroll and measure
		// how long the user was away.
		saveListPosition();
		saveTime();

	}

	@Override
	protected void onResume() {

		super.onResume();

		// Reloading on every resume picks up changes made in NoteEdit or elsewhere while this list
		// was hidden.
		reloadNoteList();

		backClick = false;

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);

		Boolean passOn = sp.getBoolean("pref_PassOn", false);

		// if using passcodes and not cached
		if ((passOn.equals(true))) {

			getTime();
		}

	}

	private void saveState() {

	}

	private Boolean backClick;

	private int mYear;

	private int mMonth;

	private int mDay;

	private int mMinute;

	private int mHour;

	String Notetxt;

	public String reminderTitle;

	public long reminderLoaded;

	public void setCalendar() {
		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.DATE, mDay);
		cal.set(Calendar.HOUR_OF_DAY, mHour);
		cal.set(Calendar.MINUTE, mMinute);
		cal.set(Calendar.SECOND, 0);

	}

	// remove reminder
	public void removeReminder(long id) {

		// load from database
		loadFromDatabase(id);

		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.MONTH, mMonth);
		cal.set(Calendar.YEAR, mYear);
		cal.set(Calendar.DATE, mDay);
		cal.set(Calendar.HOUR_OF_DAY, mHour);
		cal.set(Calendar.MINUTE, mMinute);
		cal.set(Calendar.SECOND, 0);

		// The broadcast targets AlarmReceiver with the note id as request code.
		// AlarmManager.cancel matches pending intents by request code and intent filter, not by
		// extras, so an alarm set with the same receiver and id is cancelled.
		Intent alarmintent = new Intent(this, AlarmReceiver.class);
		alarmintent.putExtra("title", reminderTitle);
		alarmintent.putExtra("note", Notetxt);
		alarmintent.putExtra("_id", id);

		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), (int) id, alarmintent,
				PendingIntent.FLAG_UPDATE_CURRENT + 2);
		AlarmManager mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		mAlarmManager.cancel(sender);
		// Cancelling the PendingIntent as well makes it unusable for every holder of it.
		sender.cancel();

		// save to database
		long reminder = 0;
		Boolean reset = true;

		// save to database
		saveToDatabase(id, reminder, reset);

	}

	/**
	 * Reads the note text (column 4) into Notetxt, the reminder time (10) into reminderLoaded and
	 * the reminder title (11) into reminderTitle, then splits the reminder time into local
	 * calendar fields. removeReminder relies on these fields to build its intent.
	 */
	private void loadFromDatabase(long id2) {

		// read note
		DBAdapter2 dbNote = new DBAdapter2(this);

		// retrieve data & store in vars
		dbNote.open();
		Cursor noteDUP = dbNote.getTitle(id2);

		String titleDUP = noteDUP.getString(1);
		String category = noteDUP.getString(2);
		String date = noteDUP.getString(3);
		String textDUP = noteDUP.getString(4);
		Notetxt = noteDUP.getString(4);
		String dateCreated = noteDUP.getString(6);
		String dateModified = noteDUP.getString(7);
		String rev = noteDUP.getString(9);
		reminderLoaded = noteDUP.getLong(10);
		reminderTitle = noteDUP.getString(11);
		noteDUP.close();
		dbNote.close();

		// set up a new calendar with reminder time from loaded reminder
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(reminderLoaded);

		// date/time string
		Date today = calendar.getTime();

		mMonth = today.getMonth();

		// Calendar fields use the default zone, and MONTH is zero-based, so March gives 2.
		mMonth = calendar.get(Calendar.MONTH);
		mYear = calendar.get(Calendar.YEAR);
		mDay = calendar.get(Calendar.DATE);
		mHour = calendar.get(Calendar.HOUR_OF_DAY);
		mMinute = calendar.get(Calendar.MINUTE);

	}

	/**
	 * Rewrites the note with its title, category, text, dates and rev kept, but with an empty date
	 * column, extra "empty", trash 0, the given reminder value, reminder title "0", type 0 and
	 * active 0.
	 */
	private void saveToDatabase(long id2, long reminder, Boolean reset) {
		// write note back without reminder

		DBAdapter2 dbNote = new DBAdapter2(this);

		// retrieve data & store in vars
		dbNote.open();
		Cursor noteDUP = dbNote.getTitle(id2);

		String titleDUP = noteDUP.getString(1);
		String category = noteDUP.getString(2);

		String date = noteDUP.getString(3);
		String textDUP = noteDUP.getString(4);
		String extra = "empty";
		String dateCreated = noteDUP.getString(6);
		String dateModified = noteDUP.getString(7);
		String rev = noteDUP.getString(9);
		noteDUP.close();

		// Also resets the reminderTitle field that loadFromDatabase filled in.
		reminderTitle = "0";

		int reminderActive = 0;

		dbNote.updateTitle(id2, titleDUP, category, "", textDUP, extra,
				dateCreated, dateModified, 0, rev, reminder, reminderTitle, 0,
				reminderActive);

		dbNote.close();

	}
}
