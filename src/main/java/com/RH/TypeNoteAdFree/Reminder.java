/*
 * Lets the user schedule, or remove, an alarm-based reminder for one note row, whose id comes in
 * as the "_note" extra. On start, cal gets a default time five minutes ahead, and then
 * loadFromDatabase reads the row. A non-zero stored reminder time replaces cal and locks the
 * pickers, so only dismissing is offered. The quick-pick list and the time and date dialogs all
 * edit cal and then call updateTime to relabel the buttons. setReminder writes cal, the title and
 * REMINDER_TYPE back into the row and registers an AlarmReceiver broadcast with AlarmManager.
 * removeReminder cancels that same broadcast, keyed by the row id as request code, and zeroes the
 * row's reminder fields.
 */
package com.RH.TypeNoteAdFree;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class Reminder extends ActionBarActivity {

	private Button mPickFast;
	private Button mPickDate;
	private Button mPickTime;
	private Button mDismiss;
	private Button mCancel;
	private Button mFinished;
	private Button repeatButton;
	
	private EditText txtTitle;
	private EditText txtNote;
	private TextView textStatus;
	private TextView textNoteLabel;

	/**
	 * Wall-clock millis of the last onPause, also written to shared preferences under "time" for
	 * the passcode check in lockIt.
	 */
	public long mLastPause;
	/**
	 * Written to the row as 1 when a reminder is saved and 0 when it is cleared.
	 */
	public int reminderActive;
	public String reminderTitle;
	/**
	 * Repeat choice as an index 0..4, in the same order as the repeat dialog's items and the
	 * ONE_TTIME_EVENT..YEARLY constants, so a dialog index can be stored directly.
	 */
	public int REMINDER_TYPE = 0;
	/**
	 * Passed to TimePickerDialog as its 24-hour flag, following the device setting read in
	 * onCreate.
	 */
	private Boolean timeFormat;
	private Boolean backClick;
	public String format;
	/**
	 * Stored reminder time in millis; 0 means the row has no reminder.
	 */
	public long reminderLoaded;
    public boolean reminderIsSet;
	
	private static final int ACTIVITY_CREATE = 0;
	private static final int CLOSE = Menu.FIRST;
	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;
	/**
	 * Repeat codes compared against REMINDER_TYPE in setReminder.
	 */
	private static int ONE_TTIME_EVENT = 0;
	private static int DAILY = 1;
	private static int WEEKLY = 2;
	private static int MONTHLY = 3;
	private static int YEARLY = 4;		
	Calendar c1;
	/**
	 * The pending reminder time that every picker edits and setReminder schedules.
	 */
	Calendar cal;
	/**
	 * Note row id; it keys the database row and is also the PendingIntent request code.
	 */
	private Long mRowId2;

	Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reminder);

		// Set up the Toolbar or the ActionBar
		toolbar = (Toolbar) findViewById(R.id.toolbarNew);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);
			toolbar.setTitle(getResources().getString(R.string.reminder_reminder));
			setSupportActionBar(toolbar);
		}
		
		Bundle extras = getIntent().getExtras();
		// getLong yields 0 when the "_note" key is absent.
		mRowId2 = extras.getLong("_note");

		mPickFast = (Button) findViewById(R.id.pickFast);
		mDismiss = (Button) findViewById(R.id.dismissButton);
		// Hidden until loadFromDatabase finds a stored reminder.
		mDismiss.setVisibility(View.GONE);
		mPickDate = (Button) findViewById(R.id.pickDate);
		mPickTime = (Button) findViewById(R.id.pickTime);
		mCancel = (Button) findViewById(R.id.btnCancel);
		repeatButton = (Button) findViewById(R.id.repeatButton);
		repeatButton.setText(getResources().getString(R.string.reminder_one_time_event));
		mFinished = (Button) findViewById(R.id.btnFinished);
		txtTitle = (EditText) findViewById(R.id.txtTitle);
		txtNote = (EditText) findViewById(R.id.txtNote);
		textStatus = (TextView) findViewById(R.id.textView1);
		textNoteLabel = (TextView) findViewById(R.id.textView3);
		// The note text is hidden and not editable here, but it is still copied into the alarm
		// intent's "note" extra.
		txtNote.setEnabled(false);
		txtNote.setVisibility(View.GONE);
		textNoteLabel.setVisibility(View.GONE);
		
		mPickFast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickFast();
			}
		});
		
		mDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    removeReminder();
				finish();
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPickTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});

		mPickDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		mFinished.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setReminder();
			}
		});

		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				repeatButtonClick();
			}
		});


		if (DateFormat.is24HourFormat(this)) {
			Log.i("Time", "Format 24");
			format = "24";
			timeFormat = true;
		} else {
			Log.i("Time", "Format 12");
			format = "12";
			timeFormat = false;
		}

		c1 = Calendar.getInstance();
		cal = Calendar.getInstance();
		// Default reminder time: now plus five minutes.
		cal.add(Calendar.MINUTE, 5);

		// updateTime labels the buttons from the default cal first; loadFromDatabase may then
		// replace cal with a stored time and relabel them.
		fillData();
		// Runs after fillData, so the fast-pick button shows the five-minute text even when a
		// stored reminder was loaded.
		setFastPickerText(getResources().getString(R.string.reminder_in_5_minutes));

	}

	private void repeatButtonClick() {
		// Item order must match the REMINDER_TYPE codes, because the click index is stored as the
		// type.
		final CharSequence[] items = { getResources().getString(R.string.reminder_one_time_event),
				getResources().getString(R.string.reminder_daily),
				getResources().getString(R.string.reminder_weekly),
				getResources().getString(R.string.reminder_monthly),
				getResources().getString(R.string.reminder_yearly)};
		AlertDialog.Builder builder = new AlertDialog.Builder(Reminder.this);
		builder.setTitle(getResources().getString(R.string.reminder_repeat));
		builder.setIcon(android.R.drawable.ic_menu_add);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				REMINDER_TYPE = item;
				repeatButton.setText(items[item].toString());
			}
		}); // builder.setItems
		AlertDialog alert = builder.create();
		alert.show();

	}

	private void popMessage(String body) {
		String txt = body;
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(this, txt, duration);
		toast.show();
	}
	
	private void setFastPickerText(String text) {
		mPickFast.setText(text);
	}

	private void setPickerButtonText(long milliseconds) {

		// Relative label for the fast-pick button. TimeUnit truncates toward zero, so a time 30
		// seconds in the past gives 0 minutes and reads "in 0 minutes", not "in the past".
		long timeDiff = milliseconds - System.currentTimeMillis();

		long minutes = TimeUnit.MILLISECONDS.toMinutes(timeDiff);
		long hours = TimeUnit.MILLISECONDS.toHours(timeDiff);
		long days = TimeUnit.MILLISECONDS.toDays(timeDiff);
		
		String charSeq;
		
		// Under an hour shows minutes. Otherwise hours are shown, switching to whole days once
		// hours pass 25. For example, 90 minutes gives "in 1 hours", 25 hours stays "in 25 hours",
		// and 30 hours gives "in 1 days".
		if (minutes < 60) {
			charSeq = getResources().getString(R.string.reminder_in)+ " " + 
			String.valueOf(minutes) + " "+
			getResources().getString(R.string.reminder_minutes);
			if (minutes < 0) {
				charSeq = getResources().getString(R.string.reminder_in_the_past);
			}
		} else {
			charSeq = getResources().getString(R.string.reminder_in)+ " "
					+ String.valueOf(hours) + " "+
					getResources().getString(R.string.reminder_hours);
			if (hours > 25) {
				charSeq = getResources().getString(R.string.reminder_in)+ " " + 
				String.valueOf(days) + " "+
				getResources().getString(R.string.reminder_days);
			}
		}
		setFastPickerText(charSeq);
	}
	
	// Fast date picker
	 public void pickFast() {
	  
		 	final String In = 	getResources().getString(R.string.reminder_in);
			final String Minutes = getResources().getString(R.string.reminder_minutes);
			final String Hour = getResources().getString(R.string.reminder_hour);
			final String Hours = getResources().getString(R.string.reminder_hours);
	   	 	final String In5Minutes = In+" 5 "+Minutes;
	   	 	final String In10Minutes = In+" 10 "+Minutes;
	   	 	final String In15Minutes = In+" 15 "+Minutes;
	   	 	final String In20Minutes = In+" 20 "+Minutes;
	   	 	final String In25Minutes = In+" 25 "+Minutes;
	   	 	final String In30Minutes = In+" 30 "+Minutes;
	   	 	final String In45Minutes = In+" 45 "+Minutes;
	   	 	final String In1Hour = In+" 1 "+Hour;
	   	 	final String In2Hour = In+" 2 "+Hours;
	   	 	final String In3Hour = In+" 3 "+Hours;
	   	 	final String In6Hour = In+" 6 "+Hours;
	   	 	final String In12Hour = In+" 12 "+Hours;
	   	 	final String In24Hour = In+" 24 "+Hours;
		
		// Thirteen quick offsets, from 5 minutes up to 24 hours.
		final CharSequence[] items = { In5Minutes,
				In10Minutes, In15Minutes, In20Minutes, In25Minutes, In30Minutes, In45Minutes,
				In1Hour, In2Hour, In3Hour, In6Hour, In12Hour, In24Hour };

		AlertDialog.Builder builder = new AlertDialog.Builder(Reminder.this);
		builder.setTitle(getResources().getString(R.string.reminder_when));
		builder.setIcon(android.R.drawable.ic_menu_add);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The chosen label is matched against each string; the labels differ by their
				// number, so exactly one branch runs. Each branch rebuilds cal from the current
				// time before adding its offset, which discards any date or time picked earlier.
				if (items[item].equals(In5Minutes)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.MINUTE, 5);
					updateTime();
				}
				if (items[item].equals(In10Minutes)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.MINUTE, 10);
					updateTime();
				}
				if (items[item].equals(In15Minutes)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.MINUTE, 15);
					updateTime();
				}
				if (items[item].equals(In20Minutes)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.MINUTE, 20);
					updateTime();
				}
				if (items[item].equals(In25Minutes)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.MINUTE, 25);
					updateTime();
				}
				if (items[item].equals(In30Minutes)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.MINUTE, 30);
					updateTime();
				}
				if (items[item].equals(In45Minutes)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.MINUTE, 45);
					updateTime();
				}
				if (items[item].equals(In1Hour)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.HOUR, 1);
					updateTime();
				}
				if (items[item].equals(In2Hour)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.HOUR, 2);
					updateTime();
				}
				if (items[item].equals(In3Hour)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.HOUR, 3);
					updateTime();
				}
				if (items[item].equals(In6Hour)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.HOUR, 6);
					updateTime();
				}
				if (items[item].equals(In12Hour)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.HOUR, 12);
					updateTime();
				}
				if (items[item].equals(In24Hour)) {
					resetToCurrentDateTime();
					resetCalCalendar();
					cal.add(Calendar.HOUR, 24);
					updateTime();
				}
			 }

		 }); // builder.setItems

		AlertDialog alert = builder.create();
		alert.show();
	} //pickFast

	 public void resetCalCalendar() {
		 // A fresh Calendar at the current moment, replacing whatever the pickers had set.
		 cal = Calendar.getInstance();	
	 }
	
	 public void resetToCurrentDateTime() {
		c1 = Calendar.getInstance();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		boolean result = super.onCreateOptionsMenu(menu);

		// Adds a Close entry with id CLOSE; onOptionsItemSelected handles only the toolbar's home
		// arrow itself and passes other ids to the superclass.
		menu.add(0, CLOSE, 0, getResources().getString(R.string.action_close)).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);

		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);

		}
		return result;
	}

	private void fillData() {
		updateTime();
		loadFromDatabase();
	}

	private void updateTime() {

		// Refreshes all three labels from cal: relative text, short-style time and long-style
		// date.
		setPickerButtonText(cal.getTimeInMillis());

		Date today = cal.getTime();

		// Time
		java.text.DateFormat TimeDF = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);
		String time = TimeDF.format(today);
		setTimeButtonText(time);

		// Date
		java.text.DateFormat DateDF = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG);
		String date = DateDF.format(today);
		setDateButtonText(date);
	}

	// display one digit as two, i.e. 2 as 02
	private static String pad(int c) {
		// Any value under 10 takes the zero branch, so 7 becomes "07" and -3 becomes "0-3".
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// get access to all children -- Hour spinner, Minute spinner, text view representing
			// the AM-PM value
			ViewGroup vg = (ViewGroup) view.getChildAt(0);

			// Only hour and minute change; the date already in cal is kept.
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);

			updateTime();
		}
	};

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored unchanged.
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateTime();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Activity.showDialog calls this only the first time for each id and reuses the dialog
		// afterwards, so the initial picker values come from cal at first opening.
		switch (id) {
		case TIME_DIALOG_ID:
			return new TimePickerDialog(this, mTimeSetListener, cal.get(Calendar.HOUR_OF_DAY),
					cal.get(Calendar.MINUTE), timeFormat);
		case DATE_DIALOG_ID:
			return new DatePickerDialog(this, mDateSetListener, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		}
		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads the row id from the intent extras, not from this bundle.
		outState.putSerializable("_id2", mRowId2);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Records the pause time so that the next onResume can measure how long the screen was
		// away.
		saveTime();
		saveState();
	}

	@Override
	protected void onResume() {
		super.onResume();
		backClick = false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Reminder.this);
		Boolean passOn = prefs.getBoolean("pref_PassOn", false);

		// The passcode check runs only when the "pref_PassOn" preference is on.
		if (passOn.equals(true)) { // Check for secure is set
			lockIt();
		}
	}

	private void saveTime() {
		Date date = new Date();
		mLastPause = date.getTime(); // Miliseconds (Since January 1,
											// 1970)

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Reminder.this);
		SharedPreferences.Editor e1 = settings.edit();
		e1.putLong("time", mLastPause);
		e1.commit();
	}

	private void lockIt() {

		long codePause = 0;

		Date date = new Date();
		Long currenttime = date.getTime(); // Miliseconds (Since January
													// 1, 1970)

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(Reminder.this);
		Long time = settings.getLong("time", 0);

		// Elapsed time since the last stored pause, in millis.
		codePause = (currenttime - time);

		String passCode = settings.getString("pref_dialog", "0");

		// Locks only when more than 5000 ms passed and a passcode other than "0" is stored. For
		// example, a 3-second pause gives 3000 and no lock, while 6 seconds gives 6000 and a lock.
		// If "time" was never stored, the default 0 makes the gap huge, so the lock shows.
		if ((currenttime - time) > 5000 && !passCode.equals("0")) {
			lockScreen();
		}
	} // lockIt()

	private void saveState() {
	} // saveState()

	// Lock card with password
	private void lockScreen() {

		// Activity to enter password is called
		Intent i = new Intent(this, Showcode.class);
		// Showcode receives the caller tag "NoteEdit" and the note row id.
		i.putExtra("_id", "NoteEdit");
		i.putExtra("_note", mRowId2);
		startActivityForResult(i, ACTIVITY_CREATE);

	} // lockScreen

	/**
	 * Current date and time rendered by the deprecated Date.toLocaleString in the default locale.
	 */
	public String GetTime() {
		Calendar now = Calendar.getInstance();

		Date today = now.getTime();

		// To get the time in the format as shown in the required output
		String time = today.toLocaleString();
		return time;
	}

	public String GetDate() {
		// Current date in the default locale format
		String date = java.text.DateFormat.getDateInstance().format(new Date());

		return date;
	}

	public void setReminder() {

		  // A reminder time before now is refused.
		  if (cal.getTimeInMillis() < System.currentTimeMillis()) {
		    String message = getString(R.string.reminder_is_in_the_past);
		    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		  } else {

			  	// Zeroing seconds comes after the past check. With now at 10:05:30 and cal at
			  	// 10:05:45, the check passes, but the scheduled time becomes 10:05:00, already
			  	// behind now; AlarmManager delivers such an alarm at once.
			  	cal.set(Calendar.SECOND, 0);
				// Get the milliseconds from cal yyyy-mm-dd hh:mm:00(00)
				Long reminderInMilli = cal.getTimeInMillis();

				// The row is updated before the alarm is registered, with reset false so the title
				// and active flag are filled.
				saveToDatabase(reminderInMilli, false);

				getDateTimeFromMilliseconds(reminderInMilli, "dd/MM/yyyy hh:mm:ss.SSS");

				// Create pending intent and wrap our intent
				Intent alarmintent = new Intent(this, AlarmReceiver.class);
				alarmintent.putExtra("title", txtTitle.getText().toString());
				alarmintent.putExtra("note", txtNote.getText().toString());
				alarmintent.putExtra("_id", mRowId2);
				// Request code is the row id cast to int. removeReminder builds an equal intent
				// with the same code to find this PendingIntent. FLAG_UPDATE_CURRENT replaces the
				// extras of an existing one instead of creating a second.
				PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), (int) mRowId2
						.longValue(), alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

				if (REMINDER_TYPE == ONE_TTIME_EVENT) {
					am.set(AlarmManager.RTC_WAKEUP, reminderInMilli, sender);
					finish();
				} else {
					long repeatTime;

					if (REMINDER_TYPE == DAILY) {
						// INTERVAL_DAY is 86,400,000 ms, and weekly uses seven times that.
						repeatTime = AlarmManager.INTERVAL_DAY;
						am.setRepeating(AlarmManager.RTC_WAKEUP, reminderInMilli, repeatTime,
								sender);
					} else if (REMINDER_TYPE == WEEKLY) {
						repeatTime = AlarmManager.INTERVAL_DAY * 7;
						am.setRepeating(AlarmManager.RTC_WAKEUP, reminderInMilli, repeatTime,
								sender);
					} else if (REMINDER_TYPE == MONTHLY) {
						// Repeat interval depends on the length of the reminder's month
						int currentMonth = cal.get(Calendar.MONTH);

						if (currentMonth == 0 || currentMonth == 2 || currentMonth == 4
								|| currentMonth == 6 || currentMonth == 7 || currentMonth == 9
								|| currentMonth == 11) {
							// 2,678,400,000 ms is 31 × 86,400,000.
							am.setRepeating(AlarmManager.RTC_WAKEUP, reminderInMilli, 2678400000L,
									sender); // 31 DAYS
						}

						if (currentMonth == 3 || currentMonth == 5 || currentMonth == 8
								|| currentMonth == 10) {
							// 2,592,000,000 ms is 30 days.
							am.setRepeating(AlarmManager.RTC_WAKEUP, reminderInMilli, 2592000000L,
									sender); // 30 days
						}

						// Check if it is leap year
						if (currentMonth == 1) {
							GregorianCalendar cal1 = ((GregorianCalendar) GregorianCalendar
									.getInstance());
							// Leap-year test uses the reminder's year: 29 days is 2,505,600,000 ms
							// and 28 days is 2,419,200,000 ms.
							if (cal1.isLeapYear(cal.get(Calendar.YEAR))) {
								am.setRepeating(AlarmManager.RTC_WAKEUP, reminderInMilli,
										2505600000L, sender); // 29 Days
							} else {
								am.setRepeating(AlarmManager.RTC_WAKEUP, reminderInMilli,
										2419200000L, sender); // 28 Days
							}
						}
					} else if (REMINDER_TYPE == YEARLY) {
						// Check if it is leap year
						GregorianCalendar cal1 = ((GregorianCalendar) GregorianCalendar
								.getInstance());
						// The interval is 366 days when the reminder's own year is a leap year,
						// otherwise 365 days, computed in long arithmetic.
						if (cal1.isLeapYear(cal.get(Calendar.YEAR))) {
							repeatTime = 366L * 24 * 60 * 60 * 1000; // 1 year
																	// with leap
																	// year
							am.setRepeating(AlarmManager.RTC_WAKEUP, reminderInMilli, repeatTime,
									sender);
						} else {
							repeatTime = 365L * 24 * 60 * 60 * 1000; // 1 year
																	// regular
							am.setRepeating(AlarmManager.RTC_WAKEUP, reminderInMilli, repeatTime,
									sender);
						}
					} // Yearly
				}
				finish();
		}
	} // setReminder


	private void saveToDatabase(long reminder, Boolean reset) {

		// Rewrites the whole row, since updateTitle takes every column. Values read from the
		// cursor are passed back unchanged, while the fourth argument is an empty string and extra
		// and encrypted are fixed values.
		DBAdapter2 db4 = new DBAdapter2(this);
		db4.open();

		// I just need the info from the exiting row to insert it back again
		Cursor noteDUP = db4.getTitle(mRowId2);
		// Cursor indexes follow the row layout used by loadFromDatabase: 1 title, 2 category, 4
		// text, 6 and 7 creation and modification dates, 9 rev.
		String titleDUP = noteDUP.getString(1);
		String category = noteDUP.getString(2);
		noteDUP.getString(3);
		String textDUP = noteDUP.getString(4);
		String extra = "empty";
		// Encrypted
		Integer encrypted = 0;
		String dateCreated = noteDUP.getString(6);
		String dateModified = noteDUP.getString(7);
		String rev = noteDUP.getString(9);
		noteDUP.close();

		// reset true clears the reminder fields: title "0", type 0 and active 0. Otherwise the
		// title comes from the edit field and the reminder is marked active.
		if (reset == true) {
			reminderTitle = "0";
			REMINDER_TYPE = 0;
			reminderActive = 0;
		} else {
			reminderTitle = txtTitle.getText().toString();
			reminderActive = 1;
		}
		db4.updateTitle(mRowId2, titleDUP, category, "", textDUP, extra,
				dateCreated, dateModified, encrypted, rev, reminder, reminderTitle, REMINDER_TYPE,reminderActive);
		db4.close();
	}

	private void loadFromDatabase() {

		DBAdapter2 db4 = new DBAdapter2(this);
		db4.open();
		Cursor noteDUP = db4.getTitle(mRowId2);
		db4.close();

		String titleDUP = noteDUP.getString(1);
		String textDUP = noteDUP.getString(4);

		// Pull the reminder info
		reminderLoaded = noteDUP.getLong(10);
		reminderTitle = noteDUP.getString(11);
		REMINDER_TYPE = noteDUP.getInt(12);
		reminderActive = noteDUP.getInt(13);
		noteDUP.close();

		setTitleText(titleDUP);
		setNoteText(textDUP);

		// Labels the repeat button from the type just loaded.
		String remType = getReminderText();
		repeatButton.setText(remType);

		// No reminder set
		if (reminderLoaded == 0) {
			reminderIsSet = false;
			
			textStatus.setText(getResources().getString(R.string.reminder_when));
			//Button remove hide
			mDismiss.setVisibility(View.GONE);
			//Buttons show
			mPickFast.setEnabled(true);
			mPickDate.setEnabled(true);
			mPickTime.setEnabled(true);
			mFinished.setVisibility(View.VISIBLE);
			mCancel.setVisibility(View.VISIBLE);
			txtTitle.setEnabled(true);
			repeatButton.setEnabled(true);
			
		} else {
			
			// With a reminder stored, the title field shows the reminder's saved title instead of
			// the note title, and the controls are locked so only Dismiss remains.
			setTitleText(reminderTitle);
			reminderIsSet = true;
			
			textStatus.setText(getResources().getString(R.string.reminder_is_set_To));
			//Button remove show
			mDismiss.setVisibility(View.VISIBLE);
			//Buttons hide
			mPickFast.setEnabled(false);
			mPickDate.setEnabled(false);
			mPickTime.setEnabled(false);
			mFinished.setVisibility(View.GONE);
			mCancel.setVisibility(View.GONE);
			txtTitle.setEnabled(false);
			repeatButton.setEnabled(false);
			
			// cal takes the stored time so that the labels show when the reminder fires.
			cal = Calendar.getInstance();
			cal.setTimeInMillis(reminderLoaded);
			updateTime();
		}
	}

	public String getReminderText() {
		// Any type outside 0..4 falls back to the one-time label.
		String result = getResources().getString(R.string.reminder_one_time_event);
		if (REMINDER_TYPE == 0) {
			result = getResources().getString(R.string.reminder_one_time_event);
		} else if (REMINDER_TYPE == 1) {
			result = getResources().getString(R.string.reminder_daily);
		} else if (REMINDER_TYPE == 2) {
			result = getResources().getString(R.string.reminder_weekly);
		} else if (REMINDER_TYPE == 3) {
			result = getResources().getString(R.string.reminder_monthly);
		} else if (REMINDER_TYPE == 4) {
			result = getResources().getString(R.string.reminder_yearly);
		}
		return result;
	}

	public String getDate(Date date) {
		// Format date according to phone's locale
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(getApplicationContext());
		String dateText = dateFormat.format(date);
		return dateText;
	}

	public String getTime(Date date) {
		// Format time according to the default locale
		java.text.DateFormat timeInstance = java.text.DateFormat.getTimeInstance();
		String timeText = timeInstance.format(date);
		return timeText;
	}

	public void setDateButtonText(String text) {
		mPickDate.setText(text);
	}

	public void setTimeButtonText(String text) {
		mPickTime.setText(text);
	}

	public void setTitleText(String text) {
		txtTitle.setText(text);
	}

	public void setNoteText(String text) {
		txtNote.setText(text);
	}

	/**
	 * Method to get the time in a readable format from the milliseconds gotten
	 * from DateTimer Picker
	 * 
	 * @param milliSeconds
	 * @param dateFormat
	 * @return String representing date in the default locale format
	 * */
	public static String getTimeFromMilliseconds(long milliSeconds, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);

		Date today = calendar.getTime();

		String time = today.toLocaleString();

		return time;
	}

	/**
	 * Method to get the time in a readable format from the milliseconds gotten
	 * from DateTimer Picker
	 * 
	 * @param milliSeconds
	 * @param dateFormat
	 * @return String representing date in the default locale format
	 * */
	public static String getDateTimeFromMilliseconds(long milliSeconds, String dateFormat) {
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in
		// milliseconds to date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);

		Date today = calendar.getTime();
		// The result uses the default locale through Date.toLocaleString.
		String dateAndTime = today.toLocaleString();

		return dateAndTime;
	}


	public void addCalendar() {
		// This local cal shadows the field, so the event starts at the current time, not at the
		// picked reminder time.
		Calendar cal = Calendar.getInstance();
		// An ACTION_EDIT intent with the event item type opens a calendar app's event editor,
		// prefilled with a yearly rule and the note title.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", D2MS(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal
				.get(Calendar.YEAR), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
		intent.putExtra("allDay", false);
		intent.putExtra("rrule", "FREQ=YEARLY");
		intent.putExtra("endTime", D2MS(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal
				.get(Calendar.YEAR), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)) + 60 * 60 * 1000);
		intent.putExtra("title", txtTitle.getText().toString());
		startActivity(intent);
	}

	public long D2MS(int month, int day, int year, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		// Arguments arrive as month, day, year and are reordered for Calendar.set; month stays
		// zero-based. set does not clear MILLISECOND, so the current millis remain in the result.
		c.set(year, month, day, hour, minute, 0);
		return c.getTimeInMillis();
	}


	public void removeReminder() {	
		    
		    // Reloads the row first, so the title field holds the stored reminder title before the
		    // intent is built.
		    loadFromDatabase();
			Intent alarmintent = new Intent(this, AlarmReceiver.class);
			alarmintent.putExtra("title", txtTitle.getText().toString());
			alarmintent.putExtra("note", txtNote.getText().toString());
			alarmintent.putExtra("_id", mRowId2);

			// Same target class and request code as in setReminder, so this refers to the
			// scheduled PendingIntent; extras take no part in that match. Both the alarm and the
			// PendingIntent itself are cancelled.
			PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), (int) mRowId2
					.longValue(), alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
			sender.cancel();
			
		    Toast.makeText(this, getResources().getString(R.string.reminder_removed), Toast.LENGTH_LONG).show();
		    long reminder = 0;
		    // Time 0 with reset true clears the row's reminder fields.
		    saveToDatabase(reminder, true);
		    resetToCurrentDateTime();
		    // Reloading after the reset takes the reminderLoaded == 0 path, which re-enables the
		    // pickers.
		    loadFromDatabase();    
	}



}
