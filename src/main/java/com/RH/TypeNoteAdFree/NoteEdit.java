/*
 * Activity that shows and edits one note stored through DBAdapter2. It also manages up to three
 * JPEG images for the note, kept on external storage as TypeNote/<noteId>.jpg, <noteId>_0.jpg and
 * <noteId>_1.jpg. onCreate reads preferences and intent extras, picks edit or view mode and calls
 * fillData to load the row and its images. Edits are written by saveNote, which many paths, such
 * as back navigation, leave to saveState in onPause and onStop. Two baselines decide whether
 * anything changed: NoteOld/TitleOld, reset on every saveState, and row 1 of DBAdapterTemp, copied
 * by saveTempNote after explicit saves and used for discard. Camera and gallery results pass
 * through onActivityResult into importAndRotateImage, which writes the next free image slot on a
 * worker thread; a pause longer than the configured timeout leads to a passcode screen on return.
 */
package com.RH.TypeNoteAdFree;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class NoteEdit extends ActionBarActivity  {

	/**
	 * Editable widgets used in edit mode. The TextView widgets below show the same content
	 * read-only in view mode, and editMode and viewMode keep only one of the two sets visible at a
	 * time.
	 */
	private EditText txtTitle;
	private EditText txtNote;
	private TextView txtDate;
	private TextView txtReminder;
	/**
	 * Read-only mirrors of the editable fields. fillData fills both sets, and viewMode copies the
	 * current edit text into these before showing them.
	 */
	private TextView txtTitleView;
	private TextView txtNoteView;
	private TextView txtDateView;
	private TextView txtReminderView;
	protected ImageView reminderIcon;
	protected ImageView reminderIconView;
	private DBAdapter mDb;
	private DBAdapter2 mDb2;
	/**
	 * Id of the folder row in DBAdapter that the note belongs to. saveNote stores it as the note's
	 * category and updates that row's date and count. For shared text, findIdName may replace it
	 * with the id of the TypeNoteQuickNotes folder.
	 */
	private Long mRowId;
	/**
	 * Id of the note row in DBAdapter2, and the stem of the image file names. A value of 0 marks a
	 * note not yet inserted; many methods test mRowId2.toString().equals("0") for this. saveNote
	 * replaces it with the id that insertTitle returns.
	 */
	private Long mRowId2;
	private String mOriginalContent;
	/**
	 * Cursor offset in the note text. It is restored from the saved state under "nPosition",
	 * applied by fillData through setSelection and refreshed by saveState.
	 */
	private int notePosition = 0;
	private Cursor mCategoriesCursor;
	/**
	 * True only when the activity was started with ACTION_SEND. The activity then stays in edit
	 * mode, fillData uses the shared text, and leaving always saves.
	 */
	private Boolean mExternal;
	private String cancelLabel;
	private int saveStatus = 0;
	/**
	 * Set to true by the discard dialog of a new note. While it is true, saveNote skips the
	 * insert, so the save that follows finish() through onPause does not create the note.
	 */
	public Boolean cancelNote;
	/**
	 * Set by onActivityResult and cleared by the next onResume. It keeps the passcode check from
	 * firing when returning from the camera, gallery or another started activity.
	 */
	private Boolean fromCamera = false;
	private Boolean backClick;
	protected String imagePath;

	public long mLastPause;
	public Boolean locked = false;
	public Boolean reminder = false;
	/**
	 * False when the note was opened for a reminder or from shared text. Leaving the screen then
	 * starts the TypeNote main activity before finishing.
	 */
	public Boolean cameFromMainActivity = true;

	public Boolean toolBar, timeFormat, timeFormatSelected;
	public Boolean linkOn, noteTextColorOn, noteBackgroundColorOn, customTextSizeOn, autoBackup, confirmSave, viewMode,useTrash,compressImages;
	public String imageQuality;
	/**
	 * Color ints in ARGB. -16777216 is opaque black (Color.BLACK) and -1 is opaque white. onCreate
	 * overwrites both with the stored preferences.
	 */
	public int noteTextColor =  -16777216;
	public int noteBackgroundColor =  -1;
	public int customFontSizeNote;


	/**
	 * ACTIVITY_EDIT, PICK_IMAGE and RESULT_LOAD_IMAGE all equal 1. The gallery pick is started
	 * with PICK_IMAGE and handled in onActivityResult under the RESULT_LOAD_IMAGE test.
	 */
	private static final int ACTIVITY_EDIT=1;
	private static final int PICK_IMAGE=1;
	/**
	 * Menu.FIRST is 1, so this is 4. That keeps it apart from the ids 3, 5, 6, 7 and 8 that
	 * onCreateOptionsMenu adds.
	 */
	private static final int DELETE_ID = Menu.FIRST + 3;
	private static final int EDIT_MODE = 1;
	private static final int VIEW_MODE = 0;
	private static final int ACTIVE=1, INACTIVE=0;
	private static int RESULT_LOAD_IMAGE = 1;
	private Imagehelper imageHelper;
	private int NOTE_MODE;
	/**
	 * Request code of the plain capture intent that startCameraActivity uses on Samsung devices
	 * above API 24. onActivityResult answers it by reading MediaStore.
	 */
	private static final int CAMERA_IMAGE_CAPTURE = 0;

	LinearLayout linearL;
	ImageView img1, img2, img3;
	int CAMERA_PIC_REQUEST = 1337;  
	Bitmap thumbnail=null;
	String name = null;
	/**
	 * Set when an image is deleted. The next update in saveNote then writes rev as "0" instead of
	 * keeping the stored revision.
	 */
	public Boolean imageHasChanged = false;
	Toolbar toolbar;
	byte[] imageBytes;
	Uri pendingUri;
	ImageView imgview;
	private boolean imgCapFlag = false;

	protected static final String PHOTO_TAKEN = "photo_taken";
	protected String path, path0, path1;
	public Uri mImageUri;
	public Uri tempFileUri;

	Uri uriLargeImage;
	Uri uriThumbnailImage;
	Cursor myCursor;

	public String tempTitle, tempNote;
	String largeImagePath="";
	protected boolean  taken;
	protected String tempFileString;
	private String note, title;
	private String NoteOld, TitleOld;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Get user settings
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Preferences are read once per onCreate. A change made in settings while this screen is
		// open takes effect the next time the activity is created.
		autoBackup = sp.getBoolean("pref_autoBackup", false);
		viewMode = sp.getBoolean("pref_viewNote", false);		
		linkOn = sp.getBoolean("pref_autoLink", true); //sets layout
		confirmSave =  sp.getBoolean("pref_confirmSave", false); 
		customTextSizeOn =  sp.getBoolean("pref_CustomFontSizeOn", false); 
		customFontSizeNote =  sp.getInt("pref_CustomFontSizeNote", 22); 
		noteTextColorOn =  sp.getBoolean("pref_noteTextColorOn", false); 
		noteTextColor =  sp.getInt("pref_noteTextColor", -16777216); 
		noteBackgroundColorOn =  sp.getBoolean("pref_noteBackgroundColorOn", false); 
		noteBackgroundColor =  sp.getInt("pref_noteBackgroundColor", -1); 
		useTrash = sp.getBoolean("pref_useTrash", true); 
		compressImages =  sp.getBoolean("pref_compressImages", true); 
		// Stored as a string and parsed with Integer.parseInt when an imported image is
		// compressed. The default "80" gives JPEG quality 80.
		imageQuality =  sp.getString("pref_imageQuality", "80"); 


		//Set layout according to the auto link setting
		if (linkOn){
			setContentView(R.layout.edittbauto);
		}
		else{
			setContentView(R.layout.edittb);
		}



		//Set toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbarNew);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);
			toolbar.setTitle(R.string.app_fullname);
			if (viewMode){
				toolbar.setSubtitle(getResources().getString(R.string.edit_viewmode));
			}
			else{
				toolbar.setSubtitle(getResources().getString(R.string.edit_editmode));
			}

			setSupportActionBar(toolbar);
		}


		//Init 
		linearL = (LinearLayout) findViewById(R.id.imageTable);		
		// Tapping an image opens it in ImageViewer. Indexes 0, 1 and 2 map to the file suffixes
		// "", "_0" and "_1" in showImage.
		img1 = (ImageView) findViewById(R.id.image1);
		img1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showImage(0);
			}	
		});

		img2 = (ImageView) findViewById(R.id.image2);
		img2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showImage(1);
			}	
		});

		img3 = (ImageView) findViewById(R.id.image3);
		img3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showImage(2);
			}	
		});

		this.txtTitle = (EditText) findViewById(R.id.txtTitle);
		this.txtNote = (EditText) findViewById(R.id.txtNote);
		this.txtDate = (TextView) findViewById(R.id.txtDate);
		this.txtReminder = (TextView) findViewById(R.id.txtReminder);
		this.reminderIcon = (ImageView) findViewById(R.id.reminderIcon);

		this.txtTitleView = (TextView) findViewById(R.id.text1);
		this.txtNoteView = (TextView) findViewById(R.id.text2);
		this.txtDateView = (TextView) findViewById(R.id.text3);		
		this.txtReminderView =  (TextView) findViewById(R.id.txtReminderView);
		this.reminderIconView = (ImageView) findViewById(R.id.reminderIconView);


		//Copy and Share View
		txtNoteView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {  //Listener for copy and share action bar
			@Override
			public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
				menu.removeItem(android.R.id.selectAll);
				menu.removeItem(android.R.id.cut);			 
				menu.removeItem(android.R.id.copy);
				menu.removeItem(android.R.id.paste );
				// menu.clear() empties whatever the system added, including anything the
				// removeItem calls left, so only the copy item added next remains.
				menu.clear();
				menu.add(0, 9, 0, R.string.action_copy).setIcon(R.drawable.ic_content_copy_white_24dp);
				return true;
			}		
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				menu.add(0, 9, 0, R.string.action_copy).setIcon(R.drawable.ic_content_copy_white_24dp);
				return true;
			}
			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}
			@Override
			public boolean onActionItemClicked(android.view.ActionMode mode,	
					MenuItem item) {
				switch (item.getItemId()) {
				case 9:
					// By default the whole text is copied. With focus, the selection is
					// normalised: a backward selection from 10 to 4 copies characters 4 to 10. No
					// selection (-1, -1) is clamped to 0 and 0, which gives an empty copy.
					int min = 0;
					int max = txtNoteView.getText().length();
					if (txtNoteView.isFocused()) {
						final int selStart = txtNoteView.getSelectionStart();
						final int selEnd = txtNoteView.getSelectionEnd();
						min = Math.max(0, Math.min(selStart, selEnd));
						max = Math.max(0, Math.max(selStart, selEnd));
					}
					final CharSequence selectedText = txtNoteView.getText().subSequence(min, max);
					// android.content.ClipboardManager and ClipData need API 11, so older devices
					// use the text-only android.text.ClipboardManager.
					if(Build.VERSION.SDK_INT < 11) {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						clipboard.setText(selectedText);		
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(NoteEdit.CLIPBOARD_SERVICE); 
						ClipData clip = ClipData.newPlainText(getResources().getString(R.string.action_copied_text), selectedText);
						clipboard.setPrimaryClip(clip);
					}
					mode.finish();
					return true;
				}
				return false;

			} });



		//Determine what todo on create
		mRowId = (savedInstanceState == null) ? null :
			(Long) savedInstanceState.getSerializable("_id");

			mRowId2 = (savedInstanceState == null) ? null :
				(Long) savedInstanceState.getSerializable("_id2");

				// Ids come from the saved state first and otherwise from the intent extras.
				// onSaveInstanceState stores "_id2" but not "_id", so after a restore mRowId is
				// read from the extras again. Without extras onCreate returns early, before the
				// mode is chosen and fillData runs.
				if (mRowId == null) {
					Bundle extras = getIntent().getExtras();
					if (extras == null) { return; }
					mRowId = extras != null ? extras.getLong("_id") : null;
				}
				if (mRowId2 == null) {
					Bundle extras = getIntent().getExtras();
					if (extras == null) { return; }
					mRowId2 = extras != null ? extras.getLong("_id2") : null;
				}

				// onSaveInstanceState does not write "reminder", so the flag is in effect read
				// from the extras, where a missing key gives false.
				reminder =  (savedInstanceState == null) ? null :
					(Boolean) savedInstanceState.getSerializable("reminder");	
				if (reminder == null) {
					Bundle extras = getIntent().getExtras();
					if (extras == null) { return; }
					reminder = extras != null ? extras.getBoolean("reminder") : null;
				}
				// Opened for a reminder: the stored note is copied into the temp table, giving
				// compareToOriginal and discard a baseline. locked makes onStart run the passcode
				// check, and leaving the screen returns to the main list.
				if (reminder.equals(true)){			
					cameFromMainActivity = false;
					saveTempNote(mRowId2);
					locked = true;
				}

				if(savedInstanceState != null){
					notePosition = savedInstanceState.getInt("nPosition");
				}

				if (!hasCamera()){
					toolbar.findViewById(R.id.action_camera).setVisibility(View.GONE);
				}

				//Determine if the note is shared from another application
				mExternal = false;			
				Intent intent = getIntent();
				String action = intent.getAction();
				// Shared text becomes the note body. The proposed title is the text up to the
				// first line break, then up to the first period, cut to 30 characters. For
				// example, "Buy milk. Eggs too\nLater" becomes "Buy milk". The dialog lets the
				// user accept that title or start with an empty one.
				if (Intent.ACTION_SEND.equals(action)) {		
					locked = true;
					cameFromMainActivity = false;
					mExternal = true;
					mRowId2 = (long) 0;		
					note =intent.getStringExtra(Intent.EXTRA_TEXT);
					title = intent.getStringExtra(Intent.EXTRA_TEXT);
					title = title.split("[\\r\\n]+")[0];
					title = title.split("\\.")[0];
					if (title.length() > 30){
						title = title.substring(0, 30);
					}
					AlertDialog.Builder alert = new AlertDialog.Builder(this);						 
					alert.setView(null);
					alert.setTitle(getResources().getString(R.string.edit_title_external));
					alert.setMessage(getResources().getString(R.string.edit_message_external)+"\nThe title will be:\n" + title);							
					alert.setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
						public void onClick (DialogInterface dialog, int whichButton) {
							txtTitle.setText(title);
							txtTitleView.setText(title);	
							dialog.cancel();
						}});
					alert.setNegativeButton(getResources().getString(R.string.action_no), new DialogInterface.OnClickListener() {
						public void onClick (DialogInterface dialog, int whichButton) {
							txtTitle.setText("");
							txtTitleView.setText("");
							dialog.cancel();
						}});						     	 						 
					alert.show();						 

					// findIdName looks up the folder named TypeNoteQuickNotes. If that folder
					// exists, mRowId ends up as its id, so the shared note is filed there. If it
					// does not exist, mRowId keeps the value from the extras.
					String idNameResult = findIdName(mRowId);
					Boolean idExist = findId(mRowId);
					if ("99999".equals(mRowId) || idExist != true || idNameResult == ""){
						if (idNameResult != ""){
							Long newID = Long.valueOf(idNameResult);
							mRowId = newID;
						}
					} 						
					else{
						mRowId =  Long.valueOf(idNameResult); 
					}	
		
				}

				// Set mode of note
				if (viewMode.equals(false)||"0".equals(mRowId2.toString())||mExternal.equals(true)){
					toolbar.setSubtitle(R.string.edit_editmode); //Set title of toolbar
					NOTE_MODE = EDIT_MODE;
					txtTitle.setVisibility(View.VISIBLE);			
					txtNote.setVisibility(View.VISIBLE);
					txtDate.setVisibility(View.VISIBLE);
					txtReminder.setVisibility(View.VISIBLE);
					reminderIcon.setVisibility(View.VISIBLE);
					txtTitleView.setVisibility(View.GONE);			
					txtNoteView.setVisibility(View.GONE);
					txtDateView.setVisibility(View.GONE);
					txtReminderView.setVisibility(View.GONE);	
					reminderIconView.setVisibility(View.GONE);
					viewMode = false;
					txtDateView.requestFocus();
					invalidateOptionsMenu();
				}
				else{
					toolbar.setSubtitle(R.string.edit_viewmode); //Set title of toolbar
					NOTE_MODE = VIEW_MODE;
					txtTitle.setVisibility(View.GONE);
					txtNote.setVisibility(View.GONE);
					txtDate.setVisibility(View.GONE);
					txtReminder.setVisibility(View.GONE);
					reminderIcon.setVisibility(View.GONE);
					txtTitleView.setVisibility(View.VISIBLE);		
					txtNoteView.setVisibility(View.VISIBLE);
					txtDateView.setVisibility(View.VISIBLE);
					txtReminderView.setVisibility(View.VISIBLE);
					reminderIconView.setVisibility(View.VISIBLE);
					viewMode = true;
					invalidateOptionsMenu();
				}



				// fillData has to run after the mode, mExternal, title and note are set, because
				// it reads them. It also sets the NoteOld/TitleOld baseline that ifChanged
				// compares against.
				fillData(); //Get all the data first from the database

				// imagePath is the folder that holds every image slot. These assignments come
				// after fillData and replace the path it set; updateLayout and fillData recompute
				// path on their next run.
				imagePath = Environment.getExternalStorageDirectory()+"/TypeNote/";
				path =  Environment.getExternalStorageDirectory()+"/TypeNote/" +"tempTypeNotePic1242"+".jpg";

				NoteOld = txtNote.getText().toString(); //Save original text
				TitleOld = txtTitle.getText().toString(); //Save original title
				backClick = false;
				cancelNote = false;
				// This is the same TypeNote/temp.jpg file that startCameraActivity passes as
				// EXTRA_OUTPUT. onActivityResult imports from it, and the import's handler deletes
				// it afterwards.
				tempFileString = Environment.getExternalStorageDirectory()+"/TypeNote/" +"temp"+".jpg";

				//Initialize the listeners
				//****************************************************************************************

				//Long click
				img1.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						imageAction(0);
						return true;
					}
				});
				img2.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						imageAction(1);
						return true;
					}
				});
				img3.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						imageAction(2);
						return true;
					}
				});


				// Colors are applied to both widget sets, so switching between edit and view mode
				// keeps the same styling.
				if (noteBackgroundColorOn){
					txtTitle.setBackgroundColor(noteBackgroundColor);
					txtNote.setBackgroundColor(noteBackgroundColor);
					txtTitleView.setBackgroundColor(noteBackgroundColor);
					txtNoteView.setBackgroundColor(noteBackgroundColor);
				}

				if (noteTextColorOn){
					txtTitle.setTextColor(noteTextColor);
					txtNote.setTextColor(noteTextColor);
					txtTitleView.setTextColor(noteTextColor);
					txtNoteView.setTextColor(noteTextColor);
				}




	} /* end on create  */

	//*************************************************************************************
	@Override
	public void onStart() {
		super.onStart();	//On Start
		backClick = false;
		Boolean passOn =  PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_PassOn", false);
		// locked is set on pause and stop and when opened for a reminder or shared text; it is
		// checked once on return, then cleared. fromCamera is set by onActivityResult for a
		// returned activity and cleared by the onResume that follows it.
		if (passOn.equals(true)&& locked&&!fromCamera){		
			getTime();
			locked = false;
		}	
	}


	/**
	 * Marks the screen locked, stores the pause time read by getTime and saves edits. onPause does
	 * the same, so both run when the activity stops. The second saveState normally finds nothing
	 * changed, because the first one reset the baseline.
	 */
	protected void onStop() {
		super.onStop();
		locked = true;
		saveTime();
		saveState();
	}


	//*************************************************************************************	
	public boolean findId(long quickFolderId) { 
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor c = db.getTitle(quickFolderId);
		Boolean result;
		if ((c.moveToFirst())&&(c.getCount()!=0)) {
			result = true;
		} else {
			result = false;
		}
		db.close();
		c.close();
		return result;
	}

	/**
	 * Returns the id of the folder named TypeNoteQuickNotes as a string, or "" if there is none.
	 * As a side effect it also assigns that id to mRowId when the folder is found.
	 */
	public String findIdName(Long quickFolderId) { 
		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor e = db.findFolder("TypeNoteQuickNotes");
		String result;
		if ((e.moveToFirst())&&(e.getCount()!=0)) {
			Long newID = e.getLong(0);
			result = newID.toString();
			mRowId = newID;
		} else {
			result = "";
		}

		db.close();
		return result;
	}
	//*************************************************************************************	
	//Menu from toolbar
	public void clickMenu(View view) {
		openOptionsMenu();

	}


	//************************************************************************************
	private float textSize(String Size){

		float result = 20f;
		if ("Micro".equals(Size)){
			result = 12f;
		}
		else if ("Small".equals(Size)){
			result = 14f;
		}		
		else if ("Medium".equals(Size)){
			result = 18f;
		}
		else if ("Normal".equals(Size)){
			result = 22f;
		}
		else if ("Big".equals(Size)){
			result = 26f;
		}
		else if ("Very big".equals(Size)){
			result = 30f;
		}

		return result;
	} 

	//Edit mode from toolbar
	//************************************************************************************
	public void clickEdit(View v) {
		if(NOTE_MODE == VIEW_MODE){
			editMode();
		}
		else{
			viewMode();
		}
	}

	//************************************************************************************
	private void imageAction(final int image) {
		final CharSequence[] items = {getResources().getString(R.string.action_open), getResources().getString(R.string.action_delete)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.edit_image));
		builder.setIcon(android.R.drawable.ic_menu_add);
		builder.setItems(items, new DialogInterface.OnClickListener() { //set the items onclick
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equals(getResources().getString(R.string.action_open))) { //open image
					showImage(image);
				}
				if (items[item].equals(getResources().getString(R.string.action_delete))) { //delete image
					askDeleteImage(image);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();                                                 
	}

	//************************************************************************************
	private void editMode(){
		toolbar.setSubtitle(R.string.edit_editmode); //Update the toolbar subtitle
		NOTE_MODE = EDIT_MODE;	
		txtTitle.setVisibility(View.VISIBLE);			
		txtNote.setVisibility(View.VISIBLE);
		txtDate.setVisibility(View.VISIBLE);
		txtTitleView.setVisibility(View.GONE);			
		txtNoteView.setVisibility(View.GONE);
		txtDateView.setVisibility(View.GONE);
		reminderIconView.setVisibility(View.GONE);
		txtReminderView.setVisibility(View.GONE);
		reminderIcon.setVisibility(View.VISIBLE);
		txtReminder.setVisibility(View.VISIBLE);	
		viewMode = false;
		invalidateOptionsMenu();
	}

	//************************************************************************************
	private void viewMode(){
		toolbar.setSubtitle(R.string.edit_viewmode); //Update the toolbar subtitle
		NOTE_MODE = VIEW_MODE;
		txtTitle.setVisibility(View.GONE);
		txtNote.setVisibility(View.GONE);
		txtDate.setVisibility(View.GONE);
		txtTitleView.setVisibility(View.VISIBLE);		
		txtNoteView.setVisibility(View.VISIBLE);
		txtDateView.setVisibility(View.VISIBLE);
		txtTitleView.setText(txtTitle.getText());
		txtNoteView.setText(txtNote.getText());
		reminderIconView.setVisibility(View.VISIBLE);
		txtReminderView.setVisibility(View.VISIBLE);
		reminderIcon.setVisibility(View.GONE);
		txtReminder.setVisibility(View.GONE);
		viewMode = true;
		invalidateOptionsMenu();
	}

	//************************************************************************************
	public void showImage(int image) {
		String ext = "";
		if (image == 0){
			ext = "";
		}
		else if (image == 1){
			ext = "_0";
		}
		else if (image == 2){
			ext = "_1";
		}
		Intent i = new Intent(NoteEdit.this, ImageViewer.class);
		i.putExtra("_id", mRowId);
		i.putExtra("_id2", mRowId2);
		i.putExtra("_ext", ext);
		startActivityForResult(i, ACTIVITY_EDIT);
	}

	//Share
	//************************************************************************************
	public void clickShare(View v) {	
		share();
	}
	//************************************************************************************
	public void share(){	
		if(FileHandler.checkExternal()){ //check if external is there
			final CharSequence[] items = {getResources().getString(R.string.sharedialog_as_text), getResources().getString(R.string.sharedialog_as_file)};
			AlertDialog.Builder builder = new AlertDialog.Builder(NoteEdit.this);
			builder.setTitle(R.string.sharedialog_share_note);
			builder.setIcon(android.R.drawable.ic_menu_share);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (items[item].equals(getResources().getString(R.string.sharedialog_as_text))) { //share as text
						shareNoteText();
					}
					if (items[item].equals(getResources().getString(R.string.sharedialog_as_file))) { //share as file
						shareNoteFile();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else{ //no external memory
			shareNoteText();
		}
	}

	//************************************************************************************
	public void shareNoteText(){ //share note as text

		String ShareText = txtTitle.getText().toString()+"\n"+txtNote.getText().toString();
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, ShareText);
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sharedialog_share_as_text)));

	}

	//************************************************************************************
	public void shareNoteFile(){ //share note as file

		String title = txtTitle.getText().toString();
		String text = txtNote.getText().toString();
		String _titleSpaces = title;
		String _note = text;
		String _title =_titleSpaces.replaceAll(" ", "_").replaceAll("[\"?/\\=\"+<!#%$\ufffd>:&;,*\\[\\]|]", ""); //Remove special characters	
		String fileName = _title;

		File file = new File(getExternalCacheDir()+"/"+fileName+".txt"); //Get cache folder
		File cachDir = new File(getExternalCacheDir()+"/");

		if(!cachDir.exists())
		{
			cachDir.mkdir();			
		}

		//delete old files
		boolean deleted; //delete cache files
		// Empties the cache folder so only the new file is shared. On an empty folder deleteDir
		// returns false and createNewFile is skipped, but the FileOutputStream below creates the
		// file anyway.
		deleted = deleteDir(cachDir); 
		if (deleted) {

			try {
				file.createNewFile();
			}
			catch (IOException e) {
				throw new IllegalStateException("Failed to create " + file.toString());
			}
		}

		try { //write file
			// "UTF8" is a Java alias for the UTF-8 charset. Any failure while writing is only
			// logged, and the share below then depends on whether the file exists.
			Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
			out.append(_note);
			out.flush();
			out.close();
		} catch (Throwable t) { // No file written
			Log.e("FileExport", "Export Failed");
		}

		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("*/*");
			intent.putExtra("EXTRA_FILENAME", file.toString());
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file));
			startActivity(Intent.createChooser(intent, ""));
		}
	}

	//************************************************************************************
	//Deletes the files in the folder; true only if at least one file was deleted and none failed
	public static boolean deleteDir(File dir) {
		// A path that is not a directory returns false. The loop stops at the first file that
		// cannot be deleted, so files after it stay in place.
		boolean result = false;
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				boolean success = new File(dir, children[i]).delete();
				if (!success) {
					return false;
				}
				result = true;
			}
		}
		return result;
	}


	//Delete
	//************************************************************************************
	//Clicked delete in toolbar
	public void clickDelete() {

		// New note: confirming sets cancelNote and finishes. finish() leads to onPause and
		// saveState, where cancelNote keeps saveNote from inserting the row.
		if (mRowId2.toString().equals("0")){ //if new note

			//Binary confirmation Dialog
			String cancelLabel = getResources().getString(R.string.action_cancel);
			AlertDialog.Builder alert = new AlertDialog.Builder(this);			                    
			alert.setView(null);
			alert.setTitle(getResources().getString(R.string.edit_discard));
			alert.setMessage(getResources().getString(R.string.edit_cancel_this_note));
			alert.setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int whichButton) {
					cancelNote = true;
					finish();        			   
				}
			});
			alert.setNegativeButton(getResources().getString(R.string.action_no), new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int whichButton) {
					cancelNote = false;
					dialog.cancel();
				}
			});						     	 						 
			alert.show();

		}
		else{ //existing note

			// Existing note: after confirmation, deleteNote either moves the note to the trash or
			// removes it. RESULT_OK then tells the caller that the list changed.
			final DBAdapter2 db = new DBAdapter2(NoteEdit.this);
			db.open();                
			Cursor c = db.getTitle(mRowId2);
			startManagingCursor(c);

			String cancelLabel = c.getString(1);
			db.close();

			AlertDialog.Builder alert = new AlertDialog.Builder(this);			                    
			alert.setView(null);
			alert.setTitle(getResources().getString(R.string.action_delete));
			alert.setMessage(getResources().getString(R.string.action_delete_this_note));
			alert.setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int whichButton) {	
					deleteNote(mRowId2); 
					setResult(RESULT_OK);   
					finish();
				}
			});
			alert.setNegativeButton(getResources().getString(R.string.action_no), new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});						     	 						 
			alert.show();
		}

	}

	//************************************************************************************
	public void clickBack(View v) {
		goBack();
	}

	//************************************************************************************
	public void clickCamera(View v) {
		addImage(); //add image
	}

	//************************************************************************************
	public void addImage(){
		Boolean f1 = FileHandler.checkFileExistsFullPath (imagePath+mRowId2.toString() + ".jpg");
		Boolean f2 = FileHandler.checkFileExistsFullPath (imagePath+mRowId2.toString() + "_0.jpg");
		Boolean f3 = FileHandler.checkFileExistsFullPath (imagePath+mRowId2.toString() + "_1.jpg");

		if((f1 && f2 && f3)){
			AlertDialog.Builder alert = new AlertDialog.Builder(this);			                    
			alert.setView(null);
			alert.setTitle(getResources().getString(R.string.preferences_warning));
			alert.setMessage(getResources().getString(R.string.edit_note_has_image));							
			alert.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
				public void onClick (DialogInterface dialog, int whichButton) {
				}});												   					 						 
			alert.show();
		}
		else{
			addImageDialog();
		}
	}

	//************************************************************************************
	public void addImageDialog(){ //Dialog to decide gallery or camera
		if(FileHandler.checkFileExistsFullPath (imagePath+mRowId2.toString()+ ".jpg")){
			final CharSequence[] items = {getResources().getString(R.string.imagedialog_album), getResources().getString(R.string.imagedialog_camera)};
			AlertDialog.Builder builder = new AlertDialog.Builder(NoteEdit.this);
			builder.setTitle(getResources().getString(R.string.imagedialog_add_picture_from));
			builder.setIcon(android.R.drawable.ic_menu_add);
			builder.setItems(items, new DialogInterface.OnClickListener() { //set the items onclick
				public void onClick(DialogInterface dialog, int item) { 
					if (items[item].equals(getResources().getString(R.string.imagedialog_album))) { //if album
						addImageFromAlbum(); //go to add image
					}
					if (items[item].equals(getResources().getString(R.string.imagedialog_camera))) {
						startCameraActivity();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();                                                
		}
		else{			
			final CharSequence[] items = {getResources().getString(R.string.imagedialog_album), getResources().getString(R.string.imagedialog_camera)};
			AlertDialog.Builder builder = new AlertDialog.Builder(NoteEdit.this);
			builder.setTitle(getResources().getString(R.string.imagedialog_add_picture_from));
			builder.setIcon(android.R.drawable.ic_menu_add);
			builder.setItems(items, new DialogInterface.OnClickListener() { //set the items onclick
				public void onClick(DialogInterface dialog, int item) {
					if (items[item].equals(getResources().getString(R.string.imagedialog_album))) { //if album
						addImageFromAlbum(); //go to add image
					}
					if (items[item].equals(getResources().getString(R.string.imagedialog_camera))) {
						startCameraActivity();
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();                                                
		}


	}

	//************************************************************************************
	public void addImageFromAlbum(){//from gallery
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.imagedialog_select_picture)),PICK_IMAGE);
	}

	//************************************************************************************
	public void askDeleteImage(final int image){
		
		// Same index-to-suffix mapping as showImage. The suffix is copied into a final variable so
		// that the dialog callback can use it.
		String ext = "";
		if (image == 0){
			ext = "";
		}
		else if (image == 1){
			ext = "_0";
		}
		else if (image == 2){
			ext = "_1";
		}
		
		final String finalExt = ext;

		AlertDialog.Builder alert = new AlertDialog.Builder(this);			                    
		alert.setView(null);
		alert.setTitle(getResources().getString(R.string.imagedialog_delete_image));
		alert.setMessage(getResources().getString(R.string.imagedialog_are_you_sure_delete_image));							
		alert.setPositiveButton(getResources().getString(R.string.action_delete), new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int whichButton) {
				// After the file is deleted, the matching view is hidden, and updateLayout
				// recomputes the shared height so the remaining images fill the row.
				// imageHasChanged makes the next saveNote reset rev.
				imageHasChanged = true;			
				FileHandler.deletefile (imagePath+mRowId2.toString() + finalExt + ".jpg");
				if (image == 0){
					if(img1.isShown()){ //if image is showing
						img1.setVisibility(View.GONE);
					}
					updateLayout();
				}	
				
				else if (image == 1){
					if(img2.isShown()){ //if image is showing
						img2.setVisibility(View.GONE);
					}
					updateLayout();
				}
				
				else if (image == 2){
					if(img3.isShown()){ //if image is showing
						img3.setVisibility(View.GONE);
					}
					updateLayout();
				}		
			}});

		alert.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
			public void onClick (DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});						     	 						 
		alert.show();
	}

	//************************************************************************************
	public Boolean hasCamera(){
		Boolean camera = true;
		getPackageManager();
		if (camera){
			Log.i("camera", "This device has camera!");
			return true;
		}else{
			Log.i("camera", "This device has no camera!");
			return false;
		}
	}

	//************************************************************************************
	private void fillData() { 
		final DBAdapter2 db = new DBAdapter2(NoteEdit.this);
		db.open();

		// Shared text: 0.jpg is the image slot for a note that has no row id yet. It is shown if a
		// file with that name exists.
		if(mExternal){
			txtTitle.setText(title);
			txtTitleView.setText(title);
			NoteOld = txtNote.getText().toString(); //Save original text
			TitleOld = txtTitle.getText().toString(); //Save original title
			txtNote.setText(note);
			txtNoteView.setText(note);	
			txtDate.setText(GetDateAsText());
			txtDateView.setText(GetDateAsText());
			txtReminderView.setText(getResources().getString(R.string.reminder_not_set));
			txtReminder.setText(getResources().getString(R.string.reminder_not_set));  
			path = Environment.getExternalStorageDirectory()+"/TypeNote/" +"0"+".jpg";
			txtTitle.requestFocus();
			if ((FileHandler.checkFileExistsFullPath(path))){
				img1.setImageBitmap(ImageScale.decodeImage(path));
				img1.setVisibility(View.VISIBLE);
			}	
		}else{

			// New note: only the date and the "not set" reminder labels are filled; title and text
			// stay empty.
			if (mRowId2.toString().equals("0")){
				txtDate.setText(GetDateAsText());
				txtDateView.setText(GetDateAsText());
				txtReminderView.setText(getResources().getString(R.string.reminder_not_set));
				txtReminder.setText(getResources().getString(R.string.reminder_not_set));
				path = Environment.getExternalStorageDirectory()+"/TypeNote/" +"0"+".jpg";
				txtTitle.requestFocus();
				if ((FileHandler.checkFileExistsFullPath(path))){
					img1.setImageBitmap(ImageScale.decodeImage(path));
					img1.setVisibility(View.VISIBLE);
				}
			}
			else{

				Cursor note = db.getTitle(mRowId2); 
				startManagingCursor(note);


				txtTitle.setText(note.getString(
						note.getColumnIndexOrThrow("title")));
				txtTitleView.setText(txtTitle.getText());


				txtNote.setText(note.getString(
						note.getColumnIndexOrThrow("note")));
				// If the EditText keeps fewer characters than the stored string, for instance
				// because of a length limit on the field, the user is told that the note is too
				// big to show in full.
				int stringLength = note.getString(
						note.getColumnIndexOrThrow("note")).length();
				int noteLength =txtNote.getText().length();


				if (stringLength>noteLength){
					popMessage(getResources().getString(R.string.import_file_too_big));
				}

				txtNoteView.setText(txtNote.getText());

				String date = note.getString(note.getColumnIndexOrThrow("datemodified")) ; //set the date
				// A value made of digits only and longer than two characters is read as epoch
				// milliseconds; anything else is shown as stored. With the pattern used, "hh" is
				// the 12-hour clock, so 13:05 shows as 01:05.
				if (date.matches("[0-9]+")&&date.length()>2){
					date = getDateTimeFromMilliseconds(Long.parseLong(date),"dd/MM/yyyy hh:mm:ss.SSS");
				}
				txtDate.setText(date);
				txtDateView.setText(txtDate.getText());

				// A reminder value of 0 means that no reminder is set.
				long reminder = note.getLong(note.getColumnIndexOrThrow("reminder")) ;
				if (reminder != 0) { 
					txtReminderView.setText(getDateTimeFromMilliseconds(reminder,"dd/MM/yyyy hh:mm:ss.SSS"));
					txtReminder.setText(getDateTimeFromMilliseconds(reminder,"dd/MM/yyyy hh:mm:ss.SSS"));  
				}
				else{
					txtReminderView.setText(getResources().getString(R.string.reminder_not_set));
					txtReminder.setText(getResources().getString(R.string.reminder_not_set));  
				}

				stopManagingCursor(note);

				txtNote.setSelection(notePosition);

				// Each of the three slot files controls one view. A view is shown with the decoded
				// file when the file exists and hidden when it does not.
				path = Environment.getExternalStorageDirectory()+"/TypeNote/" + mRowId2.toString() + ".jpg";
				path0 = Environment.getExternalStorageDirectory()+"/TypeNote/" + mRowId2.toString() + "_0.jpg";
				path1 = Environment.getExternalStorageDirectory()+"/TypeNote/" + mRowId2.toString() + "_1.jpg";

				if ((FileHandler.checkFileExistsFullPath(path))){
					img1.setImageBitmap(ImageScale.decodeImage(path));
					img1.setVisibility(View.VISIBLE);

				}
				else{
					img1.setVisibility(View.GONE);
				}
				if ((FileHandler.checkFileExistsFullPath(path0))){
					img2.setImageBitmap(ImageScale.decodeImage(path0));
					img2.setVisibility(View.VISIBLE);

				}
				else{
					img2.setVisibility(View.GONE);
				}
				if ((FileHandler.checkFileExistsFullPath(path1))){
					img3.setImageBitmap(ImageScale.decodeImage(path1));
					img3.setVisibility(View.VISIBLE);

				}
				else{
					img3.setVisibility(View.GONE);
				}
				// Posted so it runs later on the UI thread, when linearL normally has a measured
				// width. Called directly inside onCreate, getWidth would still return 0.
				linearL.post(new Runnable() {
					@Override
					public void run() {
						updateLayout();
					}
				});

				// Existing notes open without the soft keyboard; new notes ask for focus on the
				// title instead.
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			}
		}
		db.close();

		NoteOld = txtNote.getText().toString(); //Save original text
		TitleOld = txtTitle.getText().toString(); //Save original title

		//find my note textSize pref and set it
		if (customTextSizeOn){
			txtTitle.setTextSize (TypedValue.COMPLEX_UNIT_SP, customFontSizeNote+1);
			txtNote.setTextSize (TypedValue.COMPLEX_UNIT_SP, customFontSizeNote);
			txtTitleView.setTextSize (TypedValue.COMPLEX_UNIT_SP, customFontSizeNote+1);
			txtNoteView.setTextSize (TypedValue.COMPLEX_UNIT_SP, customFontSizeNote);
		}

	}




	//************************************************************************************
	private void updateLayout() {

		// Hides any view whose slot file is gone, then gives all views the same height so that
		// their widths, height times aspect factor, add up to the row width.
		path = Environment.getExternalStorageDirectory()+"/TypeNote/" + mRowId2.toString() + ".jpg";
		path0 = Environment.getExternalStorageDirectory()+"/TypeNote/" + mRowId2.toString() + "_0.jpg";
		path1 = Environment.getExternalStorageDirectory()+"/TypeNote/" + mRowId2.toString() + "_1.jpg";

		if (!(FileHandler.checkFileExistsFullPath(path))){
			img1.setVisibility(View.GONE);
		}
		if (!(FileHandler.checkFileExistsFullPath(path0))){
			img2.setVisibility(View.GONE);
		}
		if (!(FileHandler.checkFileExistsFullPath(path1))){
			img3.setVisibility(View.GONE);
		}


		int tblWidth;
		tblWidth =  linearL.getWidth();     
		float f1 = 0;
		float f2 = 0;
		float f3 = 0;
		//-------------------------------------

		if (img1.getVisibility()==View.VISIBLE){
			f1 = getImageFactor(img1);
		}

		if (img2.getVisibility()==View.VISIBLE){
			f2 = getImageFactor(img2);
		}

		if (img3.getVisibility()==View.VISIBLE){
			f3 = getImageFactor(img3);
		}

		//Same height for all images so that together they fill the width
		float fTotal = f1 + f2 + f3;
		// Example: a row 900 px wide with factors 1.5 and 0.75 gives a sum of 2.25 and a height of
		// 400, so the widths are 600 and 300. With no visible image the sum is 0, the float
		// division gives infinity and the cast yields Integer.MAX_VALUE; all images are GONE in
		// that case.
		float newHeight = ((int)(tblWidth / fTotal));	 

		img1.getLayoutParams().height = (int) newHeight;
		img2.getLayoutParams().height = (int) newHeight;
		img3.getLayoutParams().height = (int) newHeight;

		img1.requestLayout();
		img2.requestLayout();
		img3.requestLayout();


	}

	//************************************************************************************
	private float getImageFactor(ImageView imv) {
		RectF bitmapRect;
		float factor;
		if (imv == null) {
			factor = 0.0f;
		} else {            
			bitmapRect = new RectF();
			bitmapRect.right = imv.getDrawable().getIntrinsicWidth();
			bitmapRect.bottom = imv.getDrawable().getIntrinsicHeight();
			Matrix m = imv.getImageMatrix();
			m.mapRect(bitmapRect); 
			float width = bitmapRect.width();
			float height = bitmapRect.height();
			factor = width/height;
		}
		return factor;
	}

	//************************************************************************************
	public void getNewTitle(Long _newTitle){

		DBAdapter db = new DBAdapter(this);
		db.open();
		Cursor c = db.getTitle(_newTitle);
		if ((c.moveToFirst())) {
			String _new = c.getString(1);
			setTitle("TypeNote" + " " + _new);
		} else {
			Toast.makeText(NoteEdit.this, "getNewTitle: No title found", Toast.LENGTH_LONG).show();
		}
		db.close();
	}

	//Menu in toolbar
	//************************************************************************************
	public boolean onCreateOptionsMenu(Menu menu) {	
		boolean result = super.onCreateOptionsMenu(menu);
		menu.add(0, 3, 0, getResources().getString(R.string.action_save)).setIcon(android.R.drawable.ic_menu_save);
		if (!mRowId2.toString().equals("0")){
			menu.add(0, DELETE_ID, 0, getResources().getString(R.string.action_delete)).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(0, 8, 0, getResources().getString(R.string.edit_discard_changes)).setIcon(android.R.drawable.ic_menu_revert);
		}
		menu.add(0, 5, 0, getResources().getString(R.string.reminder_reminder));
		menu.add(0, 6, 0, getResources().getString(R.string.imagedialog_add_image)).setIcon(android.R.drawable.ic_menu_camera);
		menu.add(0, 7, 0, getResources().getString(R.string.edit_edit_view)).setIcon(android.R.drawable.ic_menu_edit);

		if (viewMode){
			getMenuInflater().inflate(R.menu.actionmenu_edit_viewmode, menu);
		}
		else{
			getMenuInflater().inflate(R.menu.actionmenu_edit, menu);
		}

		toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);
		return result;
	}

	//Menu actions	
	//************************************************************************************
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case android.R.id.home: //back to parent
			goBack();
			result = true;
			break;
		case 3: //save
			// Shared text is saved and the screen closes. A stored note is saved only if it
			// differs from the temp snapshot; a new note is saved only if ifChanged reports a
			// change. After saving, saveTempNote refreshes the snapshot, so a later discard
			// returns to this version.
			if (mExternal){
				saveNote();
				saveStatus = 0;
				finish();
			}
			else if (!mRowId2.toString().equals("0")){
				if (compareToOriginal().equals("yes")){
					saveStatus = 0;
					saveNote();
					saveTempNote(mRowId2);
					popMessage(getResources().getString(R.string.action_saved));
				}
			}
			else if ("yes".equals(ifChanged())){
				saveStatus = 0;
				saveNote();
				saveTempNote(mRowId2);
				popMessage(getResources().getString(R.string.action_saved));
			}
			result = true;
			break;
		case 8: //discard
			// Discard restores the title and text from the temp snapshot. Close also finishes the
			// activity, and Edit keeps it open with the restored text.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.preferences_warning));
			builder.setMessage(getResources().getString(R.string.edit_discard_changes_msg));
			builder.setPositiveButton(getResources().getString(R.string.action_close), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					resetNote("true");
				}
			});	         
			builder.setNeutralButton(getResources().getString(R.string.action_edit), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					resetNote("false");
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}); 
			builder.show();  
			result = true;
			break;
		case DELETE_ID: //delete
		case R.id.action_delete: //delete
			clickDelete();
			result = true;
			break;
		case 5: //edit reminder
			// Saves first so that a new note gets a row id the Reminder activity can attach to.
			// The message is shown only if the id is still 0 afterwards.
			saveNote();
			saveTempNote(mRowId2);		

			if (mRowId2.toString().equals("0")){
				popMessage("Title or text is empty.\nCan\u00b4t create a reminder without a note");
			}
			else{
				createReminder(mRowId2);
			}

			result = true;
			break;
		case 6: //add image
		case R.id.action_camera: //action camera
			addImage();
			result = true;
			break;

		case 7: //edit mode/ view mode
		case R.id.action_edit: //edit
			if(NOTE_MODE == VIEW_MODE){
				editMode();
			}
			else{
				viewMode();
			}
			result = true;
			break;

		case 10: //from action bar	-remove reminder
			// Removes the alarm of this note. Id 10 is not added in onCreateOptionsMenu, so it can
			// only come from the inflated menu resource.
			removeReminder(mRowId2);
			result = true;
			break;

		case R.id.action_share: //share
			share();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}


	//************************************************************************************
	private void resetNote(String Finish){

		DBAdapterTemp dbTemp = new DBAdapterTemp(this);
		dbTemp.open();

		Cursor noteTemp = dbTemp.getTitle((long) 1); 
		startManagingCursor(noteTemp); // get the stuff

		String Title = noteTemp.getString(noteTemp.getColumnIndexOrThrow("title"));
		String Category = noteTemp.getString(noteTemp.getColumnIndexOrThrow("category"));
		String Note = noteTemp.getString(noteTemp.getColumnIndexOrThrow("note"));
		String Date= noteTemp.getString(noteTemp.getColumnIndexOrThrow("datecreated"));
		String Extra = noteTemp.getString(noteTemp.getColumnIndexOrThrow("extra"));

		dbTemp.close(); // Close temp database

		txtTitle.setText(Title);
		txtNote.setText(Note);
		txtTitleView.setText(txtTitle.getText());
		txtNoteView.setText(txtNote.getText());

		if (Finish.equals("true")){
			finish();
		}
	}


	//************************************************************************************
	private void createReminder(Long noteId){

		Intent i = new Intent(this, Reminder.class);
		i.putExtra("_note", noteId);
		startActivityForResult(i, 0);

	}


	//Delete note
	//************************************************************************************
	private void deleteNote(Long id) {

		removeReminder(id);

		final DBAdapter2 db = new DBAdapter2(NoteEdit.this);
		db.open();
		if (useTrash){			
			sendNoteToTrash(id);
		} 
		else if (db.deleteTitle(id)){
			FileHandler.deletefile (imagePath+mRowId2.toString() + ".jpg");
			FileHandler.deletefile (imagePath+mRowId2.toString() + "_0.jpg");
			FileHandler.deletefile (imagePath+mRowId2.toString() + "_1.jpg");
		} 
		else {
			Toast.makeText(NoteEdit.this, "Delete failed.", Toast.LENGTH_LONG).show();
		}
		db.close();
		requestBackup(); 
	}

	//************************************************************************************
	private void sendNoteToTrash(Long id) {

		final DBAdapter2 db = new DBAdapter2(NoteEdit.this);
		db.open();                
		Cursor c = db.getTitle(id);

		//Set values
		Long noteId = c.getLong(0);
		String noteTitle = c.getString(1);
		String note = c.getString(4);
		String dateCreated =  c.getString(6);
		String dateNow = c.getString(7);
		String extra = c.getString(5);
		String sub = c.getString(2);
		int checkItem = c.getInt(5);
		String rev = c.getString(9);
		long reminder = 0;
		String reminderTitle = "0";
		int reminderType = 0;
		int  reminderActive = INACTIVE;

		// Same columns as saveNote's update, except for an empty third field, a 1 where saveNote
		// passes 0 after the modified date, and the reminder fields cleared to 0, "0", 0 and
		// INACTIVE. The modified date is kept as stored.
		db.updateTitle(noteId, noteTitle, sub, "", note, extra, dateCreated, dateNow, 1, rev, reminder, reminderTitle, reminderType, reminderActive);
		db.close();

	}



	//OnSave, Resume, Paused_______________________________________________________________________________

	//************************************************************************************
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves pending edits and then stores the note id, the photo flag, the cursor offset and
		// the camera Uris, so a recreated activity can carry on. onCreate and
		// onRestoreInstanceState read these keys back.
		super.onSaveInstanceState(outState);
		saveState();
		outState.putSerializable("_id2", mRowId2);
		outState.putBoolean(PHOTO_TAKEN, taken);
		outState.putInt("nPosition", txtNote.getSelectionStart());

		if(mImageUri != null) {
			outState.putString("cameraImageUri", mImageUri.toString());
		}

		if(tempFileUri != null) {
			outState.putString("tempFile", tempFileUri.toString());
		}
		outState.putString("message", largeImagePath);

	}

	//************************************************************************************
	@Override
	protected void onPause() {
		// saveTime runs before saveState, so the stored pause time is there even if saving takes
		// long. The locked flag makes the next onStart or onResume consider the passcode.
		super.onPause();
		locked = true;
		saveTime();
		saveState();
	}

	//************************************************************************************
	@Override
	protected void onResume() {
		super.onResume();
		// When onStart already ran the check, it cleared locked, so this check only fires when
		// onStart did not run, such as after a pause without a stop. It runs before fromCamera is
		// cleared, so a camera return still skips it.
		backClick = false;
		Boolean passOn =  PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_PassOn", false);
		if (passOn.equals(true)&& locked&&!fromCamera){ //if a camera was clicked in the edit screen			
			getTime();
			locked = false;
		}		
		fromCamera = false;
		
	}



	//************************************************************************************
	private void saveTime() {
		// Stores the moment of leaving under "time". getTime measures the elapsed time from this
		// value.
		mLastPause = new Date().getTime();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e1 = sp.edit();
		e1.putLong("time", mLastPause);
		e1.commit();
	}


	//************************************************************************************
	private void getTime() {
		// Elapsed time is now minus the stored "time". A missing value counts as 80000 ms ago,
		// which is more than the 10000 ms default timeout. Example: back 15000 ms later with
		// timeout "10000" locks the screen; back 5000 ms later does not. An unparsable timeout
		// keeps 10000.
		Long mLastPause = new Date().getTime();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Long time = sp.getLong("time", mLastPause-80000);
		Long mLastValue = mLastPause-time ;	
		String passCode = sp.getString("pref_dialog", "0");

		String aTemp =  sp.getString("pref_timeout", "10000");
		int timeOut = 10000;

		try {
			timeOut = Integer.parseInt(aTemp);
		}
		catch(NumberFormatException nfe) {
			System.out.println("Could not parse " + nfe);
		}
		// A pref_dialog value of "0", the default, skips the lock. saveTime resets the stamp
		// before the passcode screen opens, so the elapsed time counts from that moment.
		if (((mLastPause-time)>timeOut)&&(!passCode.equals("0"))){
			saveTime();
			lockScreen();
		}
	}



	//************************************************************************************
	private void saveState() { //save note if changed
		// Saves only when ifChanged reports a change and saveStatus is 0. The baseline and cursor
		// offset are then reset, so repeated calls from onPause, onStop and onSaveInstanceState do
		// not write the same content again.
		if (ifChanged()=="yes" && saveStatus == 0) {
			saveNote();		
		}
		NoteOld = txtNote.getText().toString(); //Save original text
		TitleOld = txtTitle.getText().toString(); //Save original title
		notePosition = txtNote.getSelectionStart();
	}



	//For camera**********************************************************************************
	//**********************************************************************************
	protected void startCameraActivity() {  //Start camera intent and save to external folder

		if((Build.MANUFACTURER.equalsIgnoreCase("samsung"))&&(Build.VERSION.SDK_INT > 24)){

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, CAMERA_IMAGE_CAPTURE);


		}
		else{

			//define the file-name to save photo taken by Camera activity
			File tempFile = new File(Environment.getExternalStorageDirectory(),  "/TypeNote/temp.jpg" );
			tempFileUri = Uri.fromFile(tempFile);

			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, tempFileUri);
			startActivityForResult(cameraIntent, CAMERA_PIC_REQUEST);
		}
	}



	//************************************************************************************
	public void onConfigurationChanged(Configuration newConfig) {
		// Registers a one-shot global layout listener so that updateLayout runs after the new
		// orientation has given the image row its width. The listener removes itself after the
		// first call.
		super.onConfigurationChanged(newConfig);

		final View view = findViewById(R.id.imageTable);
		ViewTreeObserver observer = view.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {                  
				updateLayout();
				// removeOnGlobalLayoutListener exists from API 16 on; older versions only have the
				// deprecated removeGlobalOnLayoutListener.
				if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}           
			} });
	}





	//On activity result************************************************************************************
	//******************************************************************************************************************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// WHICH ACTIVITY?
		fromCamera = true;
		if(requestCode == CAMERA_IMAGE_CAPTURE)
			// IF CAMERA ACTIVITY...
			// RESULT IS OK?
			if(resultCode == RESULT_OK){ 

				// Newest mini thumbnail first; only its image id is kept, to build uriLargeImage.
				String[] projection = { MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.KIND, MediaStore.Images.Thumbnails.DATA };     String selection = MediaStore.Images.Thumbnails.KIND + "=" + MediaStore.Images.Thumbnails.MINI_KIND; 
				String sort = MediaStore.Images.Thumbnails._ID + " DESC"; 

				myCursor = NoteEdit.this.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, selection, null, sort);        

				long imageId = 0l; long thumbnailImageId = 0l;

				if (myCursor.getCount() > 0) { try { myCursor.moveToFirst();

				// THUMBNAIL DATA
				// retrieve the thumbnail's path and id
				imageId = myCursor.getLong(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.IMAGE_ID));
				thumbnailImageId = myCursor.getLong(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails._ID));
				String thumbnailPath = myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA)); } finally { myCursor.close(); } }

				// ORIGINAL IMAGE DATA
				String[] largeFileProjection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA }; 
				String largeFileSort = MediaStore.Images.ImageColumns._ID + " DESC"; 

				// Newest full-size image in MediaStore, by _ID descending. Its file path is
				// imported as the photo just taken.
				myCursor = NoteEdit.this.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, largeFileProjection, null, null, largeFileSort); 
				largeImagePath = "";


				myCursor.moveToFirst();

				// large image's path
				largeImagePath = myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
				// large image's URI
				uriLargeImage = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imageId);

				// import the large image if available
				if(largeImagePath!= null){
					System.gc();
					try {
						importAndRotateImage(largeImagePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} 


		// Result of the capture that was given EXTRA_OUTPUT. The "data" test reads the activity's
		// own intent extras.
		if(requestCode == CAMERA_PIC_REQUEST && resultCode==RESULT_OK ){ //from camera


			Bundle extras = getIntent().getExtras();
			Log.i("Image from ", "Camera");
			if (extras.keySet().contains("data")){

				Log.i("Contains data ", "true");
				thumbnail = (Bitmap) extras.get("data");
				if (thumbnail != null){
					Log.i("Thumbnail ", "not null");
					BitmapFactory.Options options=new BitmapFactory.Options();
					Uri testURI = data.getData();
					if (testURI != null){
						Log.i("Thumbnail testURI", "not null");
						String test = getRealPathFromURI(testURI);
						try {
							importAndRotateImage(test);
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
					else{
						Log.i("Thumbnail ", "testURI is null");
					}
				}
			}
			else{
				// This branch imports the EXTRA_OUTPUT file, TypeNote/temp.jpg.
				Log.i("Contains data ", "false");
				getIntent().getData();
				try {

					importAndRotateImage(tempFileString);

				} catch (IOException e) {
					e.printStackTrace();
				}
				System.gc();
			}

			super.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == RESULT_LOAD_IMAGE&& resultCode == RESULT_OK && data != null){ //from gallery

			// Gallery result: the content Uri is resolved to a file path through the DATA column,
			// and that file is imported into the next free slot.
			FileHandler.checkFolderExist();
			Uri _uri = data.getData();
			if (_uri != null) { //If an uri has been found
				//User had pick an image.
				Cursor cursor = getContentResolver().query(_uri,new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null,null);
				cursor.moveToFirst(); //Get the selected image
				//Link to the image
				String imageFilePath = cursor.getString(0); //Assign the path to a Sting
				cursor.close();

				File sourceFile = new File(imageFilePath); //Set the source path
				String fName = getFileName();
				File dest = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+fName+".jpg"); //Set the destination path

				try { //try to import the file
					importAndRotateImage(imageFilePath);
				} catch (IOException e) { //If import fails
					e.printStackTrace();
				}
			}
		}   


		// Runs at once and shows the current files. The import thread may still be writing, and
		// its handler calls fillData again when the new image is on disk.
		fillData();
		if (autoBackup){
			startAutoBackupImage(mRowId2);
		}


	}




	//************************************************************************************
	private void importAndRotateImage(final String sourceFile) throws IOException {

		// The Handler is created here on the UI thread, so handleMessage runs there and can touch
		// views. It sets the progress bar to full, reloads the note and images, deletes temp.jpg
		// and closes the dialog.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.edit_preparing_image));
		dialog.setTitle(getResources().getString(R.string.preferences_please_wait));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setProgress(0);
		dialog.setMax(1);dialog.show();
		final Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				dialog.setProgress(1);  
				fillData();
				FileHandler.deletefile(imagePath+"temp.jpg");

				dialog.dismiss();}
		};
		final Runnable runnable = new Runnable()
		{
			// Runs off the UI thread. It decodes the file, turns it upright per its EXIF
			// orientation and writes it into the next free image slot. The message is sent once
			// the bitmap has been written, or when none could be decoded.
			public void run()
			{


				ExifInterface exif = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
				// memory for a full-size photo.
				options.inPreferredConfig = Bitmap.Config.RGB_565; 
				options.inDither = true;
				Bitmap bmRotated = BitmapFactory.decodeFile(sourceFile, options);




				try {
					exif = new ExifInterface(sourceFile);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A file without an orientation tag, or whose EXIF can't be read, counts as
				// ORIENTATION_NORMAL.
				int orientation = exif == null ? ExifInterface.ORIENTATION_NORMAL : exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				Matrix matrix = getMatrix(orientation);

				// getMatrix returns null for an upright photo, so no second full-size bitmap is
				// made for it; nor is one made when nothing could be decoded.
				if (matrix != null && bmRotated != null) {
					try {
						// If the rotated copy cannot be allocated, the unrotated bitmap is written
						// instead.
						bmRotated = Bitmap.createBitmap(bmRotated, 0, 0, bmRotated.getWidth(), bmRotated.getHeight(), matrix, true);
					}catch (OutOfMemoryError e) {  
						e.printStackTrace();   
					}
				}



				// Next free slot at the time of writing. addImage refuses to start an import when
				// all three slots are full.
				String fName = getFileName();
				File dst = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+fName+".jpg");
				FileOutputStream os = null;
				try {
					os = new FileOutputStream(dst);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// With compression on, the stored quality is used (80 by default); otherwise
				// quality 90. Each branch, including the one with no bitmap, sends the message, so
				// the dialog is always dismissed.
				if (bmRotated !=null & compressImages){	
					bmRotated.compress(Bitmap.CompressFormat.JPEG, Integer.parseInt(imageQuality), os);			
					handler.sendEmptyMessage(0);
				}
				else  if (bmRotated !=null){	
					bmRotated.compress(Bitmap.CompressFormat.JPEG, 90, os); 			
					handler.sendEmptyMessage(0);
				}
				else {
					handler.sendEmptyMessage(0);
				}
				try {
					if (os != null) os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}


				// Recycled after the file is closed, freeing the pixel memory without waiting for
				// garbage collection.
				if (bmRotated !=null){		
					bmRotated.recycle();
					bmRotated = null; }
			}
		};
		new Thread(runnable).start();


	}

	//************************************************************************************
	public static Matrix getMatrix(int orientation) {
		// Returns null for ORIENTATION_NORMAL, so the caller skips making a second bitmap. Any
		// value without a case, such as ORIENTATION_UNDEFINED, gets the identity matrix. Example:
		// ROTATE_90 turns a 4000x3000 bitmap into 3000x4000. FLIP_VERTICAL is a 180 degree turn
		// followed by a horizontal mirror, which together mirror top to bottom.
		Matrix matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			return null;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			try {
				matrix.setScale(-1, 1);
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			try {
				matrix.setRotate(180);
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			try {
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			try {
				matrix.setRotate(90);
				matrix.postScale(-1, 1);
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			try {
				matrix.setRotate(90);
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			try {
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			try {
				matrix.setRotate(-90);
			} catch (OutOfMemoryError e) {  
			}
			break;
		default:
			return matrix;
		}
		return matrix;
	}





	//************************************************************************************
	public String getFileName(){
		// Returns the first missing slot name in the order "<id>", "<id>_0", "<id>_1". For
		// example, with 42.jpg present and 42_0.jpg missing it returns "42_0". It returns null
		// when all three exist.
		String fName = null;
		File f1 = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+mRowId2.toString()+ ".jpg");
		File f2 = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+mRowId2.toString()+ "_0.jpg");
		File f3 = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+mRowId2.toString()+ "_1.jpg");
		if(!f1.exists()){
			fName = mRowId2.toString();	}
		else if(!f2.exists()){
			fName = mRowId2.toString()+ "_0";		}
		else if(!f3.exists()){
			fName = mRowId2.toString()+ "_1";		}
		return fName;
	}


	//************************************************************************************
	private void resizeImageFile() throws FileNotFoundException {

		try {
			FileHandler.renameFile(Environment.getExternalStorageDirectory()+"/TypeNote/"+mRowId2+".jpg", mRowId2+"_");
			String sourceFile =  Environment.getExternalStorageDirectory()+"/TypeNote/"+mRowId2.toString() + "_.jpg";
			Bitmap bitmap = BitmapFactory.decodeFile(sourceFile);
			File dst = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+mRowId2.toString()+ ".jpg");
			FileOutputStream os = new FileOutputStream(dst);

			bitmap.compress(Bitmap.CompressFormat.JPEG, Integer.parseInt(imageQuality), os);
			FileHandler.deletefile(imagePath+mRowId2.toString() + "_.jpg");


		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//************************************************************************************
	public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) { 
		// Uses the same orientation cases as getMatrix, but applies the matrix. NORMAL and unknown
		// values return the input unchanged. On success the input is recycled and the new bitmap
		// returned. When allocation fails it returns null and leaves the input intact.
		Matrix matrix = new Matrix();
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL:
			return bitmap;
		case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
			try {
				matrix.setScale(-1, 1);
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			try {
				matrix.setRotate(180);
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_FLIP_VERTICAL:
			try{
				matrix.setRotate(180);
				matrix.postScale(-1, 1);
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_TRANSPOSE:
			try {
				matrix.setRotate(90);
				matrix.postScale(-1, 1); 
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			try {
				matrix.setRotate(90);   
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_TRANSVERSE:
			try {
				matrix.setRotate(-90);
				matrix.postScale(-1, 1);
			} catch (OutOfMemoryError e) {  
			}
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			try {
				matrix.setRotate(-90); 
			} catch (OutOfMemoryError e) {  
			}
			break;
		default:
			return bitmap;
		}   
		try {
			Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
			bitmap.recycle();
			return bmRotated;
		}
		catch (OutOfMemoryError e) {  
			e.printStackTrace();   
			return null;
		}
	}


	//************************************************************************************
	public String getRealPathFromURI(Uri contentUri) {
		// Path of a MediaStore image from its DATA column. managedQuery lets the activity manage
		// the cursor's life.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	//************************************************************************************
	public void imageCam(Bitmap thumbnail){

		// Keeps a JPEG copy of the bitmap in imageBytes at the configured quality and shows the
		// bitmap in the first image view, without writing a file.
		Bitmap photo = thumbnail;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, Integer.parseInt(imageQuality), bos); 
		imageBytes = bos.toByteArray();
		img1.setImageBitmap(photo);
		img1.setVisibility(View.VISIBLE);

	}
	//************************************************************************************
	protected void moveImage(String fileSrc){

		// Copies the given file into the first slot of this note, <id>.jpg.
		FileHandler.checkFolderExist();
		File src = new File(fileSrc);
		File dst = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+mRowId2.toString()+ ".jpg");
		try {
			FileHandler.copyFile(src, dst);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//************************************************************************************
	protected void onPhotoTaken() { //on photo taken then set the image in the imageview
		// Renames the file at path, and 0.jpg if present, to the next free slot name, then shows
		// an image in the first view. Without external storage only a toast is shown.
		taken = true;
		imgCapFlag = true;

		if (FileHandler.checkExternal()){ //Check if external is there			
			if (FileHandler.checkFolderExist()){
				String nFileName = getFileName();
				FileHandler.renameFile(path, nFileName);
				if (FileHandler.checkFileExistsFullPath(Environment.getExternalStorageDirectory()+"/TypeNote/"+"0"+".jpg")){
					FileHandler.renameFile(Environment.getExternalStorageDirectory()+"/TypeNote/"+"0"+".jpg", nFileName);
				}

			}	
		}
		else{
			Toast.makeText(this, getResources().getString(R.string.preferences_external_memory_not_found), Toast.LENGTH_LONG).show();
		}

		if (mRowId2.toString().equals("0")){
			path = Environment.getExternalStorageDirectory()+"/TypeNote/" +"0"+".jpg";
			System.gc();
			img1.setImageBitmap(ImageScale.decodeImage(path));
			img1.setVisibility(View.VISIBLE);

		}
		else{
			System.gc();
			img1.setImageBitmap(ImageScale.decodeImage(path));
			img1.setVisibility(View.VISIBLE);

		}

	}


	//************************************************************************************
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("AndroidProgrammerGuru", "onRestoreInstanceState()");
		// Runs onPhotoTaken again when the saved state says a photo was taken, and restores both
		// camera Uris so a recreated activity can still handle the capture result.
		if (savedInstanceState.getBoolean(NoteEdit.PHOTO_TAKEN)) {
			onPhotoTaken();
		}
		if(savedInstanceState.containsKey("cameraImageUri")) {
			mImageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
		}

		if(savedInstanceState.containsKey("tempFile")) {
			tempFileUri = Uri.parse(savedInstanceState.getString("tempFile"));
		}
	}


	//Exit triggers
	//************************************************************************************
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through goBack, so the same save and navigation
		// rules apply as for the toolbar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick = true;
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//************************************************************************************
	private void lockScreen(){
		// Opens the passcode screen Showcode, telling it the caller is "NoteEdit" and passing the
		// note id.
		Intent i = new Intent(this, Showcode.class);
		i.putExtra("_id", "NoteEdit");	
		i.putExtra("_note", mRowId2);
		startActivityForResult(i, 0);

	}



	//Save note
	//************************************************************************************
	private void saveNote(){

		// Saves to two tables: the note row in DBAdapter2 and the folder row in DBAdapter, whose
		// date, and for a new note its count, are updated.
		DBAdapter db = new DBAdapter(NoteEdit.this);
		db.open();
		DBAdapter2 db2 = new DBAdapter2(NoteEdit.this);
		db2.open();

		// For a stored note, the folder id is taken from column 2 of its row, so mRowId follows
		// the note's current category.
		Cursor note2 = db2.getTitle(mRowId2); 
		if (note2 !=null){
			if ((note2.moveToFirst())) {  
				mRowId = note2.getLong(2);	
			}
			note2.close();
		}

		// Folder row fields that are written back unchanged, apart from the date and, for a new
		// note, the count.
		Cursor c = db.getTitle(mRowId);
		String cTitle = c.getString(1);
		String cDate= GetTimeDateInMilli().toString(); 
		String cExtra = c.getString(3);
		String cSub = c.getString(4);
		int cCount = c.getInt(5);
		c.close();

		String title = txtTitle.getText().toString();
		String note = txtNote.getText().toString();
		String date = GetTimeDateInMilli().toString();
		String extra = "empty";

		if (mRowId2.toString().equals("0")){ //Add new title
			if(!cancelNote){
				title = txtTitle.getText().toString();
				note = txtNote.getText().toString();
				date = GetTimeDateInMilli().toString();
				extra = "empty";
				// New row: category is the folder id, extra is "empty", and both created and
				// modified dates are now in milliseconds. Rev is "0" and the reminder fields are
				// cleared. A positive returned id becomes mRowId2, so later saves update this row
				// instead of inserting again.
				long id = db2.insertTitle(title, mRowId.toString(), "" , note, extra, date, date, 0, "0", 0L, "0", 0, 0);
				if (id > 0) {
					mRowId2 = id;

				}
				setResult(RESULT_OK);
				// One more note in the folder. For example, a stored count of 5 becomes "6".
				db.updateTitle(mRowId, cTitle, cDate , cExtra, cSub, String.valueOf(cCount+1));
				if (FileHandler.checkFolderExist()){
					path = Environment.getExternalStorageDirectory()+"/TypeNote/" +"0"+".jpg";
					if ((FileHandler.checkFileExistsFullPath(path))){
						// An image added before the first save sits in 0.jpg. It is renamed to the
						// new id, such as 57.jpg, so that it belongs to the inserted row.
						FileHandler.renameFile(path, mRowId2.toString()+ "");   
					}
				}

				if(autoBackup){
					startAutoBackupData(id);				 
				}
			}
		}
		else{ //Update

			// An update keeps the created date, rev and all reminder fields from the stored row
			// and writes the current title, text and modified time.
			Cursor noteDUP = db2.getTitle(mRowId2);
			String datecreated =noteDUP.getString(6);
			String rev = noteDUP.getString(9);
			Long reminder = noteDUP.getLong(10);
			String reminderTitle = noteDUP.getString(11);
			int reminderType = noteDUP.getInt(12);
			int reminderActive = noteDUP.getInt(13);
			noteDUP.close();


			if (imageHasChanged){
				rev = "0";
			}


			db2.updateTitle(mRowId2, title, mRowId.toString(), "" , note, extra, datecreated, date, 0, rev, reminder,reminderTitle, reminderType, reminderActive);
			// Updating an existing note keeps the folder count and only refreshes the folder's
			// date.
			db.updateTitle(mRowId, cTitle, cDate, cExtra, cSub, String.valueOf(cCount));

			if(autoBackup){
				startAutoBackupData(mRowId2);				 
			}

		}

		db.close();
		db2.close();
		// BackupManager.dataChanged asks Android to schedule a backup pass for this app.
		requestBackup();

	}

	//************************************************************************************
	public void requestBackup(){
		// Called after saves and deletes so the platform backup picks up the new data.
		BackupManager bm = new BackupManager(this);
		bm.dataChanged();
	}

	//************************************************************************************
	private void startAutoBackupData(long noteId){		
		// Backs up the database through BackupAdapter, then copies each of the three slot files to
		// TypeNoteBackup/TypeNote as <id>.bak, <id>_0.bak and <id>_1.bak. Each copy has its own
		// try, so a missing slot does not stop the others.
		Boolean ext = BackupAdapter.checkExternal();	
		if(ext){			
			try {
				BackupAdapter.DbBackup();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			File imageFrom = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+noteId +".jpg");
			File imageFrom0 = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+noteId +"_0.jpg");
			File imageFrom1 = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+noteId +"_1.jpg");
			File imageToo = new File(	Environment.getExternalStorageDirectory()+"/TypeNoteBackup/TypeNote/"+noteId+".bak");	
			File imageToo0 = new File(	Environment.getExternalStorageDirectory()+"/TypeNoteBackup/TypeNote/"+noteId+"_0.bak");	
			File imageToo1 = new File(	Environment.getExternalStorageDirectory()+"/TypeNoteBackup/TypeNote/"+noteId+"_1.bak");	
			try {
				FileHandler.copyFile(imageFrom, imageToo);
			} catch (IOException e) {
				e.printStackTrace();
			}	
			try {
				FileHandler.copyFile(imageFrom0, imageToo0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				FileHandler.copyFile(imageFrom1, imageToo1);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		else{
			popMessage(getResources().getString(R.string.preferences_external_memory_not_found)+"\n" + getResources().getString(R.string.preferences_cant_make_backup));
		}
	}

	//************************************************************************************
	private void startAutoBackupImage(long noteId){		
		// Same image copies as startAutoBackupData, without the database backup. It runs after
		// every activity result.
		Boolean ext = BackupAdapter.checkExternal();	
		if(ext){		
			File imageFrom = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+noteId +".jpg");
			File imageFrom0 = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+noteId +"_0.jpg");
			File imageFrom1 = new File(Environment.getExternalStorageDirectory()+"/TypeNote/"+noteId +"_1.jpg");
			File imageToo = new File(	Environment.getExternalStorageDirectory()+"/TypeNoteBackup/TypeNote/"+noteId+".bak");	
			File imageToo0 = new File(	Environment.getExternalStorageDirectory()+"/TypeNoteBackup/TypeNote/"+noteId+"_0.bak");	
			File imageToo1 = new File(	Environment.getExternalStorageDirectory()+"/TypeNoteBackup/TypeNote/"+noteId+"_1.bak");	
			try {
				FileHandler.copyFile(imageFrom, imageToo);
			} catch (IOException e) {
				e.printStackTrace();
			}	
			try {
				FileHandler.copyFile(imageFrom0, imageToo0);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				FileHandler.copyFile(imageFrom1, imageToo1);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		else{
			popMessage(getResources().getString(R.string.preferences_external_memory_not_found)+"\n" + getResources().getString(R.string.preferences_cant_make_backup));
		}
	}

	//************************************************************************************
	private void popMessage(String text){
		int duration = Toast.LENGTH_LONG;
		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
	}	

	//************************************************************************************
	private void startMainActivity() {
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing TypeNote instance to the top and finishes the
		// activities above it.
		Intent intent = new Intent(this, TypeNote.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);		
	}





	//************************************************************************************
	private void goBack(){
		// Shared text is always saved directly. The Save button of the confirm dialog and the
		// "changed" branch only finish; the actual write happens in onPause through saveState.
		// When the note was not opened from the main list, the main activity is started first.
		if(mExternal){
			saveNote();
			saveStatus = INACTIVE;
			if (!cameFromMainActivity){
				startMainActivity();
				finish();
			}
			else{
				finish();
			}
		}
		else if(confirmSave&&!mRowId2.toString().equals("0")){	
			if(compareToOriginal().equals("yes")){
				AlertDialog.Builder alert = new AlertDialog.Builder(this);			                    
				alert.setView(null);
				alert.setTitle(getResources().getString(R.string.action_save));
				alert.setMessage(getResources().getString(R.string.edit_save_changes));
				alert.setPositiveButton(getResources().getString(R.string.action_save), new DialogInterface.OnClickListener() {
					public void onClick (DialogInterface dialog, int whichButton) {
						saveStatus = INACTIVE;
						if (!cameFromMainActivity){
							startMainActivity();
							finish();
						}
						else{
							finish();
						}
					}
				});
				alert.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
					// Cancel restores the temp snapshot and finishes, and onPause then writes the
					// restored text, undoing edits that autosave had stored.
					public void onClick (DialogInterface dialog, int whichButton) {
						resetNote("true");
						dialog.cancel();
					}
				});						     	 						 
				alert.show();  
			}
			else{
				finish();
			}
		} 
		else if("yes".equals(ifChanged())){
			saveStatus = INACTIVE;
			if (!cameFromMainActivity){
				startMainActivity();
				finish();
			}
			else{
				finish();
			}
		}
		else{
			if (!cameFromMainActivity){
				startMainActivity();
				finish();
			}
			else{
				finish();
			}
		}
	}


	//************************************************************************************
	private String compareToOriginal(){
		// Returns "yes" when the title or text differs from temp row 1, which saveTempNote filled
		// on opening for a reminder or after an explicit save. Images are not compared.
		String result = "no";

		DBAdapterTemp dbTemp = new DBAdapterTemp(NoteEdit.this);
		dbTemp.open();
		Cursor noteTemp = dbTemp.getTitle((long) 1); 
		String Title = noteTemp.getString(noteTemp.getColumnIndexOrThrow("title"));
		String Category = noteTemp.getString(noteTemp.getColumnIndexOrThrow("category"));
		String Note = noteTemp.getString(noteTemp.getColumnIndexOrThrow("note"));
		String Date= noteTemp.getString(noteTemp.getColumnIndexOrThrow("date"));
		String Extra = noteTemp.getString(noteTemp.getColumnIndexOrThrow("extra"));
		String titleChanged, noteChanged;

		noteTemp.close();
		dbTemp.close();
		if (Title.equals(txtTitle.getText().toString())){
			titleChanged = "no";
		}
		else{
			titleChanged = "yes";
		}
		if (Note.equals(txtNote.getText().toString())){
			noteChanged = "no";
		}
		else{
			noteChanged = "yes";
		}

		if (!titleChanged.equals("yes") && !noteChanged.equals("yes")){
			result = "no";
		}
		else{
			result = "yes";
		}

		return result;
	}

	//************************************************************************************
	private String ifChanged(){

		// Returns "yes" when the title or text differs from the NoteOld/TitleOld baseline, or when
		// TypeNote/0.jpg exists. A new note that only has a photo therefore still counts as
		// changed and gets saved.
		String result = "no";
		String fFile =  Environment.getExternalStorageDirectory()+"/TypeNote/" +"0"+".jpg";	
		String noteChanged, titleChanged, newImage;

		//Check if title has changed
		if (TitleOld.equals(txtTitle.getText().toString())){
			titleChanged = "no";
		}
		else{
			titleChanged = "yes";
		}

		//Check if note has changed
		if (NoteOld.equals(txtNote.getText().toString())){
			noteChanged = "no";
		}
		else{
			noteChanged = "yes";
		}

		//Check if image has changed
		if ((FileHandler.checkFileExistsFullPath(fFile))){
			newImage = "yes";
		}
		else{
			newImage = "no";
		}

		//Result
		if (!titleChanged.equals("yes") && !noteChanged.equals("yes") && !newImage.equals("yes")){
			result = "no";
		}
		else{
			result = "yes";
		}
		return result;
	}

	//Current time in milliseconds
	//************************************************************************************
	public Long GetTimeDateInMilli(){
		// Milliseconds since the epoch. saveNote stores these as strings in the date columns,
		// which fillData later recognises by the digits-only test.
		long time= System.currentTimeMillis();
		return time ;
	}

	//Get date-time
	//*************************************************************************************
	public String GetDateAsText(){			

		// Today's date in the default locale's medium format, used for new and shared notes before
		// a timestamp exists.
		String currentDate = DateFormat.getDateInstance().format(new Date());

		return currentDate;
	}


	//Format date-time
	//*************************************************************************************
	public static String getDateTimeFromMilliseconds(long milliSeconds,String dateFormat)
	{
		// Example: 0 with "dd/MM/yyyy hh:mm:ss.SSS" gives 01/01/1970 12:00:00.000 in a UTC time
		// zone, because "hh" is the 12-hour clock. Other time zones shift the result.
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

		// Create a calendar object that will convert the date and time value in milliseconds to date. 
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		Date today = calendar.getTime();
		return formatter.format(today);
	}


	//************************************************************************************
	private void updateCategoryCount(long id){  
		//Update item count of the category
		DBAdapter db = new DBAdapter(this);
		DBAdapter2 db2 = new DBAdapter2(this);
		db.open();
		db2.open();

		Cursor c = db2.getRootTitles(id , "ABC_ASC"); 
		c.moveToFirst();
		String count = String.valueOf(c.getCount());

		Cursor d = db.getTitle(id); 
		String title = d.getString(d.getColumnIndex("title"));
		String date = GetTimeDateInMilli().toString();
		String extra = d.getString(d.getColumnIndex("extra"));
		String folder = d.getString(d.getColumnIndex("mainfolder"));

		updateCategory(id, title, date, extra, folder, count);

		db.close();
		db2.close();
	}

	//Update category
	//************************************************************************************
	private void updateCategory(long id, String title, String date, String extra, String mainfolder, String count) {  
		//update categories in database
		DBAdapter db = new DBAdapter(this);
		db.open();
		db.updateTitle(id, title, date, extra, mainfolder, count);
		db.close();
	}

	//Dialogues
	//************************************************************************************
	private void showDialog(String message){
		new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(message + "!").setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
			}
		}).show();
	}

	//Other
	//***********************************************************************************
	private void saveNoteState(String ID, String Title, String Note) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e1 = sp.edit();
		e1.putString("pref_noteID", ID);
		e1.putString("pref_noteTile", Title);
		e1.putString("pref_noteText", Note);
		e1.commit();
	}

	//*************************************************************************************
	private void restoreNoteState() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this); 
		String nID = sp.getString("pref_NoteID", ""); 
		String nTitle = sp.getString("pref_noteTitle", ""); 
		String nText= sp.getString("pref_noteText", "");  
	}

	//************************************************************************************
	private void saveTempNote(Long id){
		//save values in temp db

		//Get note 2 values
		DBAdapter2 db2 = new DBAdapter2(this);
		db2.open();
		// Copies all note columns into row 1 of the temp table, updating it when it exists and
		// inserting a row otherwise. compareToOriginal and resetNote read that row as the last
		// explicitly saved version.
		Cursor noteTemp = db2.getTitle(id); 
		String Title = noteTemp.getString(noteTemp.getColumnIndexOrThrow("title"));
		String Category = noteTemp.getString(noteTemp.getColumnIndexOrThrow("category"));
		String Note = noteTemp.getString(noteTemp.getColumnIndexOrThrow("note"));
		String Date= noteTemp.getString(noteTemp.getColumnIndexOrThrow("date"));
		String Extra = noteTemp.getString(noteTemp.getColumnIndexOrThrow("extra"));
		String DateCreated = noteTemp.getString(noteTemp.getColumnIndexOrThrow("datecreated"));
		String DateModified = noteTemp.getString(noteTemp.getColumnIndexOrThrow("datemodified"));
		long reminder = noteTemp.getLong(noteTemp.getColumnIndexOrThrow("reminder"));
		String reminderTitle = noteTemp.getString(noteTemp.getColumnIndexOrThrow("remindertitle"));
		int reminderType = noteTemp.getInt(noteTemp.getColumnIndexOrThrow("reminderrepeat"));
		int reminderActive = noteTemp.getInt(noteTemp.getColumnIndexOrThrow("reminderactive"));

		noteTemp.close();
		db2.close(); //Close display database


		DBAdapterTemp dbTemp = new DBAdapterTemp(this);
		dbTemp.open();
		Cursor c = dbTemp.getTitle((long) 1);
		Boolean exist = false;
		if ((c.moveToFirst()) && (c.getCount() != 0)) {
			exist = true;
		} else {
			exist = false;
		}

		if (exist == true){
			long rowID = 1;
			dbTemp.updateTitle(rowID, Title , Category, Date, Note, Extra, DateCreated, DateModified, reminder, reminderTitle, reminderType, reminderActive); 
		}
		else{
			dbTemp.insertTitle(Title , Category, Date, Note, Extra, DateCreated, DateModified, reminder, reminderTitle, reminderType,reminderActive);
		}


		dbTemp.close();
		c.close();
	}

	//Remove reminder
	private void removeReminder(long noteId){
		
		//Get note data from database
        DBAdapter2 db4 = new DBAdapter2(this);
        db4.open();                
        // Reads the text, title and reminder time of the note. Only a non-zero reminder leads to
        // cancelling an alarm.
        Cursor noteDUP = db4.getTitle(noteId);  
        db4.close();        
        noteDUP.getString(1);//title
        noteDUP.getString(2);//category
        noteDUP.getString(3);//date
        String textDUP = noteDUP.getString(4);   
        noteDUP.getString(6);//datecreated
        noteDUP.getString(7);//lastmodified
        noteDUP.getString(9);//rev
        Long reminderLoaded = noteDUP.getLong(10); 
        String reminderTitle = noteDUP.getString(11);
        noteDUP.getInt(12);
        noteDUP.getInt(13);
        if (reminderLoaded != 0) {

        	Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(reminderLoaded);
            calendar.getTime();
            int mMonth = calendar.get(Calendar.MONTH);
    		int mYear =  calendar.get(Calendar.YEAR) ;
    		int mDay = calendar.get(Calendar.DAY_OF_MONTH);;
    		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
    		int mMinute =  calendar.get(Calendar.MINUTE) ;

        	Calendar cal = Calendar.getInstance();                    
        	cal.set(Calendar.MONTH, mMonth);
        	cal.set(Calendar.YEAR, mYear);
        	cal.set(Calendar.DAY_OF_MONTH, mDay);  
        	cal.set(Calendar.HOUR_OF_DAY, mHour);
        	cal.set(Calendar.MINUTE, mMinute);
        	cal.set(Calendar.SECOND, 0);
            // The alarm is matched by an Intent to AlarmReceiver with request code (int) noteId.
            // PendingIntent matching ignores extras, so the extras do not affect which alarm is
            // found.
            Intent alarmintent = new Intent( this, AlarmReceiver.class); 
            alarmintent.putExtra("title", reminderTitle);
            alarmintent.putExtra("note", textDUP);
            alarmintent.putExtra("_id", noteId);
    		PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), (int) noteId, alarmintent,
    				PendingIntent.FLAG_UPDATE_CURRENT | 2);

    		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
    		
    		//Cancel the alarm
            am.cancel(sender);
            sender.cancel();

        }		
	}




}
