/*
 * Shows one level of a folder tree of notes as a single list, folders first and then notes,
 * reading folders through DBAdapter and notes through DBAdapter2, and lets the user open, create,
 * delete, move, rename, copy, share and export them. Navigation state lives in currentFolderId,
 * where 9999999 stands for the top level, and in the folderPath text; getListData rebuilds both
 * the list and the path and is reached from listClick, goBack, reloadList and onActivityResult. At
 * the top level the notes of a dedicated quick-notes folder are listed, while that folder itself
 * is hidden. onCreate reads the preferences, seeds sample folders and notes when no database
 * exists, makes sure the quick-notes folder exists and runs a one-time conversion of stored dates
 * to milliseconds. With a passcode enabled, saveTime stamps the clock on pause and stop, and
 * getTime opens the lock screen on start or resume once the configured timeout has passed.
 */
package com.RH.TypeNoteAdFree;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TypeNote extends ActionBarActivity {



	/**
	 * Items currently shown; each call to getListData builds a fresh list, which is stored here
	 * and wrapped in a new CustomListAdapter. Being static, it is shared by every instance of this
	 * activity.
	 */
	static ArrayList<NewsItem> image_details;

	/**
	 * Request codes for the started activities. onActivityResult does not look at the code, so
	 * every return from any of them rebuilds the list the same way.
	 */
	private static final int ACTIVITY_CREATE = 0;

	private static final int ACTIVITY_EDIT = 1;
	/**
	 * Ids of the menu items added in onCreateOptionsMenu, offset from Menu.FIRST; HELP sits at
	 * FIRST + 9 further down. onOptionsItemSelected switches on these together with R.id values
	 * from the inflated menu, so they must stay distinct from each other.
	 */
	private static final int INSERT_ID = Menu.FIRST;
	private static final int SETTINGS = Menu.FIRST + 1;
	private static final int QUIT = Menu.FIRST + 2;
	private static final int SEARCH = Menu.FIRST + 3;
	private static final int RESET = Menu.FIRST + 4;
	private static final int IMPORT_TXT = Menu.FIRST + 5;
	private static final int SORTING = Menu.FIRST + 6;
	private static final int SORTING_FOLDERS = Menu.FIRST + 7;
	private static final int TRASH_STATUS = Menu.FIRST + 8;

	private static final int REMINDERS= Menu.FIRST + 10;
	private static final int TEST_CONVERT = Menu.FIRST + 11;
	private static final int CHECK_TEST= Menu.FIRST + 12;

	private static final int IMPORT_FROM_DROPBOX = Menu.FIRST + 13;


	public boolean backupToDropbox = false;
	public boolean checkDeadImagesBool = true;

	/**
	 * 9999999 marks the top level and is compared with equals throughout; because the field is a
	 * boxed Long, == would compare references rather than values. subFolderId holds the parent of
	 * the open folder, set by listClick and goBack.
	 */
	public Long currentFolderId = 9999999L;
	public Long subFolderId = 9999999L;
	/**
	 * Set by goBack so that the next getListData trims the last name from folderPath instead of
	 * appending one; getListData clears it again.
	 */
	public boolean folderGoBack = false;

	private static final int HELP = Menu.FIRST + 9;
	/**
	 * True while the multi-select action mode is showing; goBack then finishes actionmode instead
	 * of leaving the folder.
	 */
	public boolean contextMenuIsActive= false;
	ActionMode actionmode;
	/**
	 * Name of the open folder, refreshed by getListData each time it descends into a folder.
	 */
	public String title = ""; 
	

	/**
	 * Computed in onItemCheckedStateChanged and applied in onPrepareActionMode, which runs after
	 * mode.invalidate().
	 */
	public boolean hideShareItem = false;
	public boolean hideCopyItem = false;

	/**
	 * When true, the next getListData for a folder below the top level keeps folderPath unchanged
	 * instead of appending the folder name, and then resets the flag. It is set by actions that
	 * reload the same folder: creating or deleting folders and changing a sort order.
	 */
	public boolean createNewFolder = false;

	/**
	 * Present only when the starting intent carried "passCodeResult"; when non-null, onCreate
	 * skips the timeout check.
	 */
	private Long passCodeResult;
	private Cursor mNotesCursor;
	private Cursor mCategoriesCursor;

	private CustomListAdapter adapter;
	int monthNr;

	ArrayList<String> move_list;

	/**
	 * folderdisplay shows folderPath; empty is made visible when the list has no items.
	 */
	TextView folderdisplay, empty;
	/**
	 * folderPath is a "/"-separated chain of folder names, e.g. "/Work/Projects"; it is reset to
	 * "" at the top level. sortOrder and sortOrderFolder hold keys such as "ABC_ASC" or
	 * "M_TIME_DESC" that are handed to the database queries.
	 */
	public String folderPath, sortOrder, sortOrderFolder;
	public Boolean aNote, countUpdate, locked=false, showPreview, customListSizeOn, useTrash, datesCorrected, hidePathView, hideNewButton;
	/**
	 * mLastPause is the time of the last saveTime in milliseconds. quickFolderId is the folder row
	 * id whose notes appear at the top level; 99999 is the preference default used when none has
	 * been stored.
	 */
	public long mLastPause, quickFolderId;

	private ListView list;
	/**
	 * currentPosition mirrors the "ListPos" preference written by saveListPosition;
	 * lastFolderPosition is the index of the last folder row, or -1 when no folder is listed.
	 */
	public int currentPosition, lastFolderPosition, customListSizeMain;
	protected String imagePath;
	
	Toolbar toolbar;
	
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before the content view is set, so this comes ahead
		// of setContentView.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.maintoolbar);


		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		getDefaultSharedPreferencesName(this);
		aNote = sp.getBoolean("pref_viewNote", false);
		countUpdate = sp.getBoolean("pref_countCategory", true);
		showPreview = sp.getBoolean("pref_showPreview", true);
		customListSizeOn = sp.getBoolean("pref_CustomListSizeOn", false);
		customListSizeMain = sp.getInt("pref_CustomListSizeMain", 18);
		datesCorrected = sp.getBoolean("pref_datesCorrected", false);
		sortOrder = sp.getString("pref_sortOrder", "ABC_ASC");
		sortOrderFolder = sp.getString("pref_sortOrderFolder", "ABC_ASC");
		hidePathView = sp.getBoolean("pref_pathView", false);
		hideNewButton = sp.getBoolean("pref_newButton", false);
		useTrash = sp.getBoolean("pref_useTrash", true);
		backupToDropbox = sp.getBoolean("pref_backupToDropbox", false);
		checkDeadImagesBool = sp.getBoolean("pref_deadImages", true);
		
		// Once the toolbar is the support action bar, its navigation icon reports
		// android.R.id.home, which onOptionsItemSelected turns into goBack(false).
		toolbar = (Toolbar) findViewById(R.id.toolbarNew);
		if (toolbar != null) {
			toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);
			toolbar.setTitle(R.string.app_fullname);
			setSupportActionBar(toolbar);
		}
		
		empty = (TextView) findViewById(R.id.empty);
		empty.setTextColor(Color.parseColor("#505050"));

		
		RelativeLayout display = (RelativeLayout) findViewById(R.id.folderdisplay);

		folderdisplay = (TextView) findViewById(R.id.foldername);

		// Hides the whole row that shows folderPath, not just its text.
		if (hidePathView) {
			display.setVisibility(View.GONE);

		}
		// The floating button opens the note-or-folder chooser. It can be hidden by preference and
		// is also hidden while the selection action mode is active.
		ImageButton fabImageButton = (ImageButton) findViewById(R.id.fab_image_button);
		
		 fabImageButton.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  createNew();
		      }
		    });
		    
		 if (hideNewButton) {
			fabImageButton.setVisibility(View.GONE);
		 }

		// hasExtra guards the read, because extras is null when the intent carries none.
		Bundle extras = getIntent().getExtras();
		if (getIntent().hasExtra("passCodeResult")) {
			passCodeResult = extras.getLong("passCodeResult");
		}
		String passCode = sp.getString("pref_dialog","0000");
		Boolean passOn= sp.getBoolean("pref_PassOn",false);
		// 99999 is the default returned when no quick-notes folder id has been stored yet; the
		// block below replaces it with a real folder id.
		quickFolderId= sp.getLong("pref_quickFolderId", 99999L);

		// Unless the intent carried passCodeResult, and when the passcode is non-empty and not "0",
		// the timeout is checked here. The current time is saved either way, so later checks
		// measure from this start.
		if (passOn.equals(true)){
			if (passCode.equals("0") || passCode.equals("") || passCode.equals(null) || (passCodeResult !=null)){
			}else{
				getTime();
			}
			saveTime();
		}

		// One internal copy of the database is kept per app version code: when none exists for the
		// current versionCode, makeInternalBackup makes one, and only if a database already
		// exists.
		if (!BackupAdapter.internalDbExist(Integer.toString(checkVersionNumber()))) {
			makeInternalBackup();
		}

		// First run with usable external storage and no database: five sample folders are created
		// at the top level, because addCategory files each new folder under currentFolderId, which
		// still holds 9999999 here.
		boolean ext = FileHandler.checkExternal();
		if (ext) {
			if (!FileHandler.dbExist()) {
				getResources();
				addCategory("My work notes", GetTimeInMilli().toString(), "0");
				addCategory("Shopping", GetTimeInMilli().toString(), "0");
				addCategory("Packing", GetTimeInMilli().toString(), "0");
				addCategory("Private Notes", GetTimeInMilli().toString(), "0");
				addCategory("Hobby", GetTimeInMilli().toString(), "0");
				
				long idLong = 6;
				String subCat = Long.toString(idLong);
				
				String date = GetTimeInMilli().toString();
				// The two sample notes are filed under category "1" and "2"; both dates come from
				// the same timestamp.
				addNote("1", "Meetings", "Some details.", date, date);
				addNote("2", "Food", "Milk " + '\n' + "Bread " + '\n' + "Butter", date,date);
				
				// Asks the Android backup service for a restore; the observer reloads the list
				// when it finishes.
				requestRestore();


				
			} 
		}

		// Makes sure the quick-notes folder exists. findIdName looks the folder up by its fixed
		// name and returns its id as text, or "" when there is none; findId checks that the stored
		// id is a real folder row. When the stored id is not a folder, e.g. the default 99999, a
		// folder found by name, say id "7", becomes the new preference; without one, a folder
		// named "TypeNoteQuickNotes" with extra "empty" is created and its id stored.
		String idNameResult = findIdName(quickFolderId);
		Boolean idExist = findId(quickFolderId);
		if (("99999".equals(quickFolderId)) || !idExist || idNameResult=="")
		{
			if (idNameResult!="") {
				Long newID = Long.valueOf(idNameResult);
				setQuickFolderID(newID);
				quickFolderId= sp.getLong("pref_quickFolderId", 99999L);
			} else {
				Long id = addCategory("TypeNoteQuickNotes", GetTimeInMilli().toString(), "empty");
				setQuickFolderID(id);

				quickFolderId= sp.getLong("pref_quickFolderId", 99999L);
			}

		}

		// Note images live here, named after the note id, e.g. "12.jpg", "12_0.jpg" and
		// "12_1.jpg".
		java.io.File sd = Environment.getExternalStorageDirectory();
		imagePath = sd + "/TypeNote/";


		// One-time conversion of stored text dates to milliseconds. The flag is committed before
		// the conversion runs, so it is attempted at most once even if it stops partway.
		if (datesCorrected.equals(false)) {
			SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor e = sp2.edit();
			e.putBoolean("pref_datesCorrected", true);
			e.commit();

			cleanDatesNotes();
			cleanDatesFolders();
		} else {
			Log.i("Dates pref","Dates are ok!");
		}


		// The first list is the top level, since currentFolderId still holds the 9999999 marker.
		image_details = getListData(currentFolderId, false);
		adapter = new CustomListAdapter(this, image_details);

		list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);

		// A long press starts the contextual action mode; the listener below keeps the selection
		// and menu state in step with the checked rows.
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

		list.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				// The action mode title shows how many rows are checked, e.g. "3 selected".
				int checkedCount = list.getCheckedItemCount();

				mode.setTitle(checkedCount + " " + getResources().getString(R.string.main_selected));
				actionmode = mode;
				contextMenuIsActive = true;

				// The adapter keeps its own selection array keyed by list position; all action
				// handlers below read it back through getSelectedIds.
				adapter.toggleSelection(position);
				NewsItem selecteditem = (NewsItem) adapter.getItem(position);

				// The loop stops at the first selected folder, so folderQuantity ends as either 0
				// or 1.
				int folderQuantity = 0;
		            for (int i = (adapter.getSelectedIds().size() - 1); i >= 0; i--) {
		                if (adapter.getSelectedIds().valueAt(i)) {
		                    NewsItem selecteditemlocal = (NewsItem) adapter.getItem(adapter.getSelectedIds().keyAt(i));
		                    if ("folder".equals(selecteditemlocal.getType().toString())) {
		                    	folderQuantity = folderQuantity + 1;
		                    	break;
		                   }
		                }
		            }
				
				// Share is hidden when a folder or more than one item is selected. Copy is hidden
				// only when a folder is selected.
				if (folderQuantity >0 || (adapter.getSelectedCount()>1)){
					if (folderQuantity== 0) {
						hideShareItem = true;
						hideCopyItem = false;
					} else {
						hideShareItem = true;
						hideCopyItem = true;
					}
				} else {
					hideShareItem = false;
					hideCopyItem = false;
				}


				if (!showPreview) {
				}
				// invalidate makes the framework call onPrepareActionMode, which applies the hide
				// flags just computed.
				mode.invalidate();

			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// Each case walks the selection from its last entry to its first and maps each
				// position back to its NewsItem through the adapter.
				SparseBooleanArray selected = adapter .getSelectedIds();
				switch (item.getItemId()) 
				{
				// Only a single note can be shared: more than one selected entry shows a message
				// and ends the mode, and a selected folder ends it silently.
				case R.id.action_share:
		                for (int i = (selected.size() - 1); i >= 0; i--) {
							if (selected.size()>1)
							{
								popMessage(getResources().getString(R.string.main_please_select_only_one_note));
								mode.finish();
								return true;
							}
							if (selected.valueAt(i)) {
								NewsItem selecteditem = (NewsItem) adapter.getItem(selected.keyAt(i));

								if ("folder".equals(selecteditem.getType().toString())) {
									mode.finish();
									return true;
								}

								if ("note".equals(selecteditem.getType().toString())) {						
									shareNote(Integer.parseInt(selecteditem.getId()));
								}
							}
						}
		                mode.finish();
		                break;

			

				case R.id.action_delete:
		            // Each entry is encoded as "type:id", e.g. "note:42" or "folder:5";
		            // startDelete splits it back on ':'.
		            move_list = new ArrayList<String>();
		                for (int i = (selected.size() - 1); i >= 0; i--) {
		                    if (selected.valueAt(i)) {
		                        NewsItem selecteditem = (NewsItem) adapter.getItem(selected.keyAt(i));
		                        move_list.add(selecteditem.getType()+":"+ selecteditem.getId());                       

		                    }
		                }
		                if (move_list.size()>0 && move_list!=null)
		                deleteItems(move_list);
		                mode.finish();
		                break;	                

				// The same encoded list goes to CategoryList, where the target folder is chosen;
				// the list here is rebuilt afterwards in onActivityResult.
				case R.id.action_move:
		            move_list = new ArrayList<String>();
		                for (int i = (selected.size() - 1); i >= 0; i--) {
		                    if (selected.valueAt(i)) {
		                        NewsItem selecteditem = (NewsItem) adapter.getItem(selected.keyAt(i));
		                        move_list.add(selecteditem.getType()+":"+ selecteditem.getId());                       

		                    }
		                }
		                if (move_list.size()>0 && move_list!=null)
		                moveItems(move_list);
		                
		                mode.finish();
		                break;

				// A selected folder exports every note returned for that folder id, a note exports
				// one text file; the finished message is shown after the loop whatever each export
				// did.
				case R.id.action_export:
		                for (int i = (selected.size() - 1); i >= 0; i--) {
		                    if (selected.valueAt(i)) {
		                        NewsItem selecteditem = (NewsItem) adapter.getItem(selected.keyAt(i));
		                    if ("folder".equals(selecteditem.getType().toString())) {
		       			  exportCat(Long.valueOf(selecteditem.getId()));
		                    }

		                    if ("note".equals(selecteditem.getType().toString())) {
		                 		  exportNote(Long.valueOf(selecteditem.getId()));
		                    }
		                    }
		                }
		                popMessage(getResources().getString(R.string.action_export_finished));
		                mode.finish();
		                break;	                

				// Each selected item opens its own rename dialog, so several selections stack
				// several dialogs.
				case R.id.action_rename:
			
		                for (int i = (selected.size() - 1); i >= 0; i--) {
		                    if (selected.valueAt(i)) {
		                        NewsItem selecteditem = (NewsItem) adapter.getItem(selected.keyAt(i));
			if ("folder".equals(selecteditem.getType().toString())) {
					renameCategory(Long.parseLong(selecteditem.getId()));
			}	
			if ("note".equals(selecteditem.getType().toString())) {
					renameNote(Long.valueOf(selecteditem.getId()));
			}    
				

		                    }
		                }
		                mode.finish();
		                break;	                

				// Only notes are duplicated; selected folders are passed over.
				case R.id.action_copy:
			
		                for (int i = (selected.size() - 1); i >= 0; i--) {
		                    if (selected.valueAt(i)) {
		                        NewsItem selecteditem = (NewsItem) adapter.getItem(selected.keyAt(i));
			if ("folder".equals(selecteditem.getType().toString())) {

			}	
			if ("note".equals(selecteditem.getType().toString())) {
					duplicateNote(Long.valueOf(selecteditem.getId()));
			}    
				

		                    }
		                }
		     
		                mode.finish();
		                break;	                                
		            // Returning false leaves an unknown action to the framework.
		            default:
		                return false;
		        }
		        return true;
			}



			// The share and copy flags start cleared so a new mode shows the full menu, and the
			// floating button is hidden while rows are being selected unless the preference
			// already hides it.
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.actionmenu_main_context, menu);	
				hideShareItem = false;
				hideCopyItem = false;
				if (!hideNewButton) {
					 fabImageButton.setVisibility(View.GONE);
				}
				return true;
			}

			// Brings the floating button back, clears the adapter's selection and lets goBack
			// navigate again instead of finishing the mode.
			public void onDestroyActionMode(ActionMode mode) {
				if (!hideNewButton) {
					 fabImageButton.setVisibility(View.VISIBLE);
				}
				adapter.removeSelection();
				contextMenuIsActive = false;
			}

			// Runs after every mode.invalidate(), so the share and copy items follow the current
			// selection each time.
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				if (hideShareItem) {
					MenuItem item = menu.findItem(R.id.action_share);
					item.setVisible(false);
				}else{
					MenuItem item = menu.findItem(R.id.action_share);
					item.setVisible(true);
				}
				if (hideCopyItem) {
					MenuItem item2 = menu.findItem(R.id.action_copy);
					item2.setVisible(false);
				}else{
					MenuItem item2 = menu.findItem(R.id.action_copy);
					item2.setVisible(true);
				}


				return true;
			}

         
});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				Object o = list.getItemAtPosition(position);
				NewsItem newsData = (NewsItem) o;

				// For a folder the subcat value is its parent folder id, for a note it is its
				// folder id; both are parsed as numbers.
				listClick(newsData.getType(), Long.valueOf(newsData.getId()), Long.valueOf(newsData.getSubCat()));
			}

		});
		AppRater.app_launched(this);
        
        registerForContextMenu(list);
        
	}

	
	/**
	 * Builds the default preference file name from the package, e.g.
	 * "com.RH.TypeNoteAdFree_preferences".
	 */
	private static String getDefaultSharedPreferencesName(Context context) {
		return context.getPackageName() + "_preferences";
	}

	
	/**
	 * Deletes image files whose note no longer exists: a file name without extension that parses
	 * as a number is looked up as a note id, and the file is removed when no row comes back. Names
	 * with a suffix such as "12_0.jpg" become "12_0", which is not numeric, so those files are
	 * left alone. Afterwards pref_deadImages is stored as false.
	 */
	private void checkDeadImages() {
		Log.i("CHECKING DEAD IMAGES","__");

		File picDir = new File(imagePath);
        File[] directoryListing = picDir.listFiles();
        if (directoryListing != null) {
	      for (File child : directoryListing) {
	    	  
            // "12.jpg" becomes "12"; a name without an extension stays as it is.
            String newFileName = removeExtention(child.getName());
	        
	         if (isNumeric(newFileName)) {
				 DBAdapter2 db2 = new DBAdapter2(TypeNote.this);
				 db2.open();
				 Cursor note = db2.getTitle(Long.parseLong(newFileName));
				 db2.close();
			
				 if (note != null && note.getCount()>0)
                		Log.i("IMAGE:",child.getName()+" Note exist.");
                 else {
					 Log.i("IMAGE:", child.getName() + " Note not existing. Deleting file.");
					 FileHandler.deletefile(imagePath + child.getName().toString());
                 }
	         }
	         
	         
	      }
	    }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean("pref_deadImages", false);
		e.commit();		
	  }


	
	
	/**
	 * True whenever Double.parseDouble accepts the text, so "12" and "3.5" pass while "" and
	 * "12_0" do not.
	 */
	public static boolean isNumeric(String str)
	{
	    try
	    {
	        double d = Double.parseDouble(str);
	    }
	    catch(NumberFormatException nfe)
	    {
	        return false;
	    }
	    return true;
	}
	
	 /**
	  * Examples: "/x/TypeNote/12.jpg" gives "/x/TypeNote/12", a bare "12.jpg" gives "12", and
	  * ".nomedia" is returned unchanged because its only period is at position 0.
	  */
	 public static String removeExtention(String filePath) {
		    File f = new File(filePath);

		    // if it's a directory, don't remove the extention
		    if (f.isDirectory()) return filePath;

		    String name = f.getName();

		    final int lastPeriodPos = name.lastIndexOf('.');
		    if (lastPeriodPos <= 0)
		    {
		        // No period after first character - return name as it was passed in
		        return filePath;
		    }
		    else
		    {
		        // Remove the last period and everything after it
		        File renamed = new File(f.getParent(), name.substring(0, lastPeriodPos));
		        return renamed.getPath();
		    }
		}	
	 
	 
		
			
	/**
	 * Deletion only starts from the positive button of this confirmation; cancel just closes the
	 * dialog.
	 */
	private void deleteItems(ArrayList<String> move_list) {
	                    	
	  	AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setView(null);
	    alert.setTitle(getResources().getString(R.string.action_delete));
	    alert.setIcon(android.R.drawable.ic_menu_delete);
	    
	    alert.setMessage(getResources().getString(R.string.main_all_selected_will_be_deleted));
	    alert.setPositiveButton(getResources().getString(R.string.action_delete), new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {					
	  				
		    	startDelete(move_list);
	      }

	 
	    });
		    
	    alert.setNegativeButton(getResources().getString(R.string.action_cancel),
			                   new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,
					  int whichButton) {
				  dialog.cancel();					  					  
			  }
		});

	  
	  alert.show();
	  
	  
}
	

	



		/**
		 * Deletes each "type:id" entry in list order and reloads the list once at the end. After
		 * each folder delete, cleanCategories removes folders left without a parent, and
		 * createNewFolder keeps folderPath from growing on the reload.
		 */
		private void startDelete(ArrayList<String> move_list) {

	
		for(int index=0;move_list.size()>index;index++){
		  System.out.println(move_list.get(index));
       // namepass[0] is the type and namepass[1] the id; an entry without ':' would fail here on
       // namepass[1].
       String[] namepass = move_list.get(index).toString().split(":");
       String t = namepass[0];
       String id = namepass[1];		
	
       if ("folder".equals(t)) {	
  	 deleteCategory(Long.valueOf(id));
  	 cleanCategories();
  	 createNewFolder= true;
       }
       	
       if ("note".equals(t)) {	
  	deleteNote(Long.valueOf(id));
       }


		}
		reloadList();		
			

		
	}


	
		/**
		 * Hands the encoded selection to CategoryList; the result comes back through
		 * onActivityResult, which reloads the list.
		 */
		private void moveItems(ArrayList<String> move_list) {
			Intent i = new Intent(this, CategoryList.class);		
			i.putStringArrayListExtra("move_list", move_list);
			
			startActivityForResult(i, ACTIVITY_EDIT);
		}





	/**
	 * Saves the scroll position first. A folder becomes the open folder and the list is rebuilt
	 * with returnedFromNote false, so getListData appends its name to folderPath. A note is copied
	 * into the temp table and opened in NoteEdit.
	 */
	public void listClick(String type, long id, long subId){
		saveListPosition();
		
		if ("folder".equals(type)) {
			currentFolderId = id;
			subFolderId = subId;
			adapter.clearAdapter();

	    	image_details = getListData(currentFolderId, false);
	    	adapter=new CustomListAdapter(this, image_details); 
	    	list=(ListView)findViewById(R.id.list);
		    list.setAdapter(adapter);
		    adapter.notifyDataSetChanged();
		} else {
			// The note's columns are copied into the temp table before NoteEdit starts.
			saveTempNote(this, id);
			

			DBAdapter2 db2 = new DBAdapter2(TypeNote.this);
			db2.open();
			Cursor note = db2.getTitle(id);
			// Column 2 of a note row is its folder id, passed as "_id" alongside the note id in
			// "_id2".
			long _id = note.getLong(2);
			db2.close();


			Intent i = new Intent(this, NoteEdit.class);

	        i.putExtra("_id", _id); //Category
	        i.putExtra("_id2", id); //Note id
	        i.putExtra("_new","no");
	        i.putExtra("_control", "yes");

	          startActivityForResult(i, ACTIVITY_EDIT);
		}
	}
	
	
	private void openChecklist() {
		Intent i = new Intent(this, ChecklistActivity.class);
        i.putExtra("activity", 4); //New checklist
        i.putExtra("notefile", ""); //No file yet
        i.putExtra("position", 0);

          startActivityForResult(i, ACTIVITY_EDIT);
		
	}

	
	/**
	 * The first visible index is stored as "ListPos" so scrollList can return to it after the list
	 * is rebuilt.
	 */
	private void saveListPosition() {

			currentPosition = list.getFirstVisiblePosition();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor e = sp.edit();
			e.putInt("ListPos", currentPosition);
			e.commit();
	}

	

		/**
		 * Restores the saved top row, capped at the current item count: a saved 30 with 12 items
		 * gives 12.
		 */
		public void scrollList() {
			int items = list.getCount();
			int listPos = PreferenceManager.getDefaultSharedPreferences(this).getInt("ListPos", 0);
			if (listPos > items) {
				listPos = items;
			}

			list.setSelectionFromTop(listPos, 0);
		}		

	

	/**
	 * The backup is named after the version code; a failed copy is only logged.
	 */
	private void makeInternalBackup() {
		if (FileHandler.dbExist()) {
			try {
				BackupAdapter.InternalDbBackup(Integer.toString(checkVersionNumber()));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * Takes a View so it fits the shape of a view click handler; it behaves like the hardware back
	 * key.
	 */
	public void clickBack(View v) {
		goBack(true);

	}

		/**
		 * Commits the id and reads it back into quickFolderId so the field and the preference
		 * agree.
		 */
		public void setQuickFolderID(long id){
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();

		e.putLong("pref_quickFolderId", id);
		e.commit();

		quickFolderId = sp.getLong("pref_quickFolderId", 99999L);
	}

	/**
	 * True when the folder table returns a row for this id; the parameter shadows the field of the
	 * same name.
	 */
	public boolean findId(long quickFolderId){
		DBAdapter db = new DBAdapter(TypeNote.this);
		db.open();
		Cursor c = db.getTitle(quickFolderId);
		Boolean result;
		if (c.moveToFirst() && c.getCount() != 0) {
			 result = true;
		} else {
			 result = false;
		}
		db.close();
		c.close();
		return result;
	}

	/**
	 * Looks up the folder named "TypeNoteQuickNotes" and returns the id of the first match as
	 * text, or "" when there is none.
	 */
	public String findIdName(Long quickFolderId){
		DBAdapter db = new DBAdapter(TypeNote.this);
		db.open();
		Cursor e = db.findFolder("TypeNoteQuickNotes");
		String result;
		if (e.moveToFirst() && e.getCount() != 0) {
			Long newID =  e.getLong(0);
			 result = newID.toString();
		} else {
			 result = "";
		}
		db.close();
		return result;
	}


	/**
	 * Wall-clock milliseconds; the folder and note rows store dates as this number in decimal
	 * text.
	 */
	public Long GetTimeInMilli() {
		long time = System.currentTimeMillis();
		return time;
	}

	public void openSearchDialog() {
		Intent i = new Intent(this, SearchDialog.class);
		startActivityForResult(i, ACTIVITY_CREATE);
	}

	public String checkVersionName() throws PackageManager.NameNotFoundException {
		PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		String version = pInfo.versionName;
		return version;
	}

	/**
	 * The version code keys the internal database backup in onCreate.
	 */
	public int checkVersionNumber() {
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		int versionNumber = pInfo.versionCode;
		return versionNumber;
	}

	/**
	 * Opens the passcode screen; on its return onActivityResult rebuilds the list.
	 */
	private void lockScreen() {
		Intent i = new Intent(this, Showcode.class);
		i.putExtra("_id", "TypeNote");
		i.putExtra("_note", "na");
		startActivityForResult(i, ACTIVITY_CREATE);
	}

	/**
	 * Items added here are handled by number in onOptionsItemSelected; action_new and
	 * action_search come from the inflated actionmenu and share cases with INSERT_ID and SEARCH.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		menu.add(0, INSERT_ID, 0, getResources().getString(R.string.reminder_add_new)).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, SEARCH, 0, getResources().getString(R.string.main_search)).setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, IMPORT_TXT, 0, getResources().getString(R.string.import_title)).setIcon(android.R.drawable.ic_menu_upload);
		menu.add(0, SORTING, 0, getResources().getString(R.string.sort_notes)).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
		menu.add(0, SORTING_FOLDERS, 0, getResources().getString(R.string.sort_folders)).setIcon(android.R.drawable.ic_menu_sort_alphabetically);
		menu.add(0, REMINDERS, 0, getResources().getString(R.string.reminder_reminders)).setIcon(android.R.drawable.ic_lock_idle_alarm);
		
		menu.add(0, HELP, 0, getResources().getString(R.string.action_help)).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, SETTINGS, 0, getResources().getString(R.string.action_settings)).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, TRASH_STATUS, 0, getResources().getString(R.string.trash_can)).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, CHECK_TEST, 0, getResources().getString(R.string.menu_checklist));
		menu.add(0, TEST_CONVERT, 0, getResources().getString(R.string.menu_export_xml));
		
		getMenuInflater().inflate(R.menu.actionmenu, menu);
		
		
    	// At the top level the navigation icon becomes the phone icon, inside a folder the back
    	// chevron. getListData calls invalidateOptionsMenu, so this runs again after every
    	// navigation.
    	if (currentFolderId.equals(9999999L)) {
    		toolbar.setNavigationIcon(R.drawable.ic_action_phone);

    	} else {
		toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);
    	}

		return result;
	}

	

	  
	/**
	 * Handled ids return true; anything else goes to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case INSERT_ID:
		case R.id.action_new: {
			createNew();
			return true;
		}

		case CHECK_TEST:
			openChecklist();
			return true;
			
		case IMPORT_FROM_DROPBOX:
			return true;
			
		case TEST_CONVERT:
			convertToFiles();
			return true;
			
		case REMINDERS:
			showReminders();
		return true;

		case HELP: {
			Intent iH = new Intent(this, HelpScreen.class);
			startActivityForResult(iH, ACTIVITY_EDIT);
			return true;
		}





		// The activity finishes right after starting Preferences, so no onActivityResult reload
		// happens here and the preferences are read again only in onCreate.
		case SETTINGS: {
        	Intent iT = new Intent(this, Preferences.class);
            startActivityForResult(iT, ACTIVITY_EDIT);
            finish();
            return true;
		}

		case SEARCH:
		case R.id.action_search: {
			openSearchDialog();
			return true;
		}

		// The toolbar arrow goes up one folder; at the top level goBack(false) does nothing.
		case android.R.id.home:
			goBack(false);
			return true;

		case RESET:
			return true;

		case QUIT:
			finish();

			return true;

		// At the top level imports go into the quick-notes folder, otherwise into the open folder.
		case IMPORT_TXT: {
			Intent i2 = new Intent(this, folderimport.class);
			
				if (currentFolderId.equals(9999999L)) {
					i2.putExtra("_id", quickFolderId);
				} else {
					i2.putExtra("_id", currentFolderId);
				}

					
			
			startActivityForResult(i2, ACTIVITY_EDIT);
			return true;
		}
		
		case TRASH_STATUS: {
        	Intent i = new Intent(this, Trash.class);
            startActivityForResult(i, ACTIVITY_EDIT);
            return true;
		}         
		
		// The stored key is mapped to a list index so the current order starts checked; an unknown
		// key falls back to index 0.
		case SORTING: {
			int selectedItem = 0;
			
			switch (sortOrder){
			case "ABC_ASC": selectedItem = 0; break;
			case "ABC_DESC": selectedItem = 1;break;
			case "M_TIME_ASC": selectedItem = 2;break;
			case "M_TIME_DESC": selectedItem = 3;break;
			case "C_TIME_ASC": selectedItem = 4;break;
			case "C_TIME_DESC": selectedItem = 5;break;
			default: break;
			}
			
			// The order of these labels matches the indexes 0 to 5 used above.
			final CharSequence[] items = {
					getResources().getString(R.string.alphabetically_asc),
					getResources().getString(R.string.alphabetically_desc), 
					getResources().getString(R.string.modified_time_asc), 
					getResources().getString(R.string.modified_time_desc), 
					getResources().getString(R.string.created_time_asc),
					getResources().getString(R.string.created_time_desc)    
				};			 			

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			 
			builder.setTitle(getResources().getString(R.string.sort_notes_by))			  
			   .setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialogInterface, int item) {
			    	   
			           Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();

			       }
			   }); 			
			
			// The tapped label is compared with each resource string to pick the sort key, which
			// setSortOrder stores and uses to reload.
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {				     
				     if (items[item].equals(getResources().getString(R.string.alphabetically_asc))){
							setSortOrder("ABC_ASC");
					    	 dialog.dismiss();
					     }
				     if (items[item].equals(getResources().getString(R.string.alphabetically_desc))){
				    		setSortOrder("ABC_DESC");
				    		dialog.dismiss();
					     }
				     if (items[item].equals(getResources().getString(R.string.modified_time_asc))){
				    	 	setSortOrder("M_TIME_ASC");
				    	 	dialog.dismiss();
					     }
				     if (items[item].equals(getResources().getString(R.string.modified_time_desc))){
				    		setSortOrder("M_TIME_DESC"); 
				    		dialog.dismiss();
					     }
				     if (items[item].equals(getResources().getString(R.string.created_time_asc))){
				     	setSortOrder("C_TIME_ASC"); 
				     	dialog.dismiss();
				     }
				     if (items[item].equals(getResources().getString(R.string.created_time_desc))){
				      	setSortOrder("C_TIME_DESC"); 
				      	dialog.dismiss();
				     }
			    }
			}); 			
			final AlertDialog alert = builder.create();

			alert.show();      
			return true;
		}   		

		
		// Folders offer only name and modification-time orders, four in all, so the created-time
		// keys fall to the default index 0 here.
		case SORTING_FOLDERS: {
			int selectedItemFolder = 0;
			
			switch (sortOrderFolder){
			case "ABC_ASC": selectedItemFolder = 0; break;
			case "ABC_DESC": selectedItemFolder = 1;break;
			case "M_TIME_ASC": selectedItemFolder = 2;break;
			case "M_TIME_DESC": selectedItemFolder = 3;break;
			default: break;
			}
			
			final CharSequence[] items2 = {
					getResources().getString(R.string.alphabetically_asc),
					getResources().getString(R.string.alphabetically_desc), 
					getResources().getString(R.string.modified_time_asc), 
					getResources().getString(R.string.modified_time_desc)
				};			 			

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			 
			builder2.setTitle(getResources().getString(R.string.sort_folders_by))			  
			   .setSingleChoiceItems(items2, selectedItemFolder, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialogInterface, int item) {
			    	   
			           Toast.makeText(getApplicationContext(), items2[item], Toast.LENGTH_SHORT).show();

			       }
			   }); 			
			
			builder2.setItems(items2, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {				     
				     if (items2[item].equals(getResources().getString(R.string.alphabetically_asc))){
							setSortOrderFolder("ABC_ASC");
					    	 dialog.dismiss();
					     }
				     if (items2[item].equals(getResources().getString(R.string.alphabetically_desc))){
				    		setSortOrderFolder("ABC_DESC");
				    		dialog.dismiss();
					     }
				     if (items2[item].equals(getResources().getString(R.string.modified_time_asc))){
				    	 	setSortOrderFolder("M_TIME_ASC");
				    	 	dialog.dismiss();
					     }
				     if (items2[item].equals(getResources().getString(R.string.modified_time_desc))){
				    		setSortOrderFolder("M_TIME_DESC"); 
				    		dialog.dismiss();
					     }				 
			    }
			}); 			
			final AlertDialog alert2 = builder2.create();

			alert2.show();      
			return true;
		}   		
		
		
		}

		return super.onOptionsItemSelected(item);
		
	}

	private void showReminders() {
		Intent i = new Intent(this, ReminderList.class);

        startActivityForResult(i, ACTIVITY_CREATE);		
	}

	/**
	 * Asks for a folder name, forcing the soft keyboard up when the field gains focus. The new
	 * folder is filed under the open folder, createNewFolder keeps folderPath unchanged on the
	 * reload, and a backup is requested.
	 */
	private void addNewCategory() {
		
		 AlertDialog.Builder alert = new AlertDialog.Builder(this);
		  final EditText input = new EditText(this); 
		  input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES); 
		  input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	            @Override
	            public void onFocusChange(View v, boolean hasFocus) {
	                if (hasFocus) {
	                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	                }
	            }
	        });		  
		  
		  
		  alert.setView(input);

		  alert.setTitle(getResources().getString(R.string.reminder_add_new_folder));
		  
		  alert.setPositiveButton(getResources().getString(R.string.reminder_add), new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		    
		    // The name is trimmed and used as is; an empty name is not rejected.
		    String title = input.getText().toString().trim();
		    
			addCategory(title, GetTimeInMilli().toString(), "0");
			
			createNewFolder = true;
		    reloadList();
			requestBackup();

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			

		  }
		 

		  });
		  
		  alert.setNegativeButton(getResources().getString(R.string.action_cancel),
				   new DialogInterface.OnClickListener() {
				     public void onClick(DialogInterface dialog,
				       int whichButton) {
				     				     
				    	 InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				    	 
				     dialog.cancel();

				   }
				 });

				 	 
		  alert.show();
		
	}


	
	/**
	 * Clears the temp row first so the editor starts blank. At the top level the note goes into
	 * the quick-notes folder.
	 */
	public void addNewNote(){
		resetTempNote();

		Intent i = new Intent(this, NoteEdit.class);
		
		if (currentFolderId.equals(9999999L)) {
			i.putExtra("_id", quickFolderId);
		} else {
			i.putExtra("_id", currentFolderId);
		}
		
        // A note id of 0 is passed in place of an existing note id.
        i.putExtra("_id2", 0L);

		startActivityForResult(i, ACTIVITY_CREATE);
       
		
	}


	/**
	 * Copies the title (column 1) and text (column 4) into a new row with fresh created and
	 * modified dates and no reminder. The copy lands in the open folder, or the quick-notes folder
	 * at the top level, not necessarily in the original's folder; the two branches differ only in
	 * that folder id.
	 */
	private void duplicateNote(long id) {
		String date = GetTimeInMilli().toString();
		String extra = "empty";

		DBAdapter2 db4 = new DBAdapter2(TypeNote.this);
		db4.open();
		Cursor noteDUP = db4.getTitle(id);
		String titleDUP = noteDUP.getString(1);
		String textDUP = noteDUP.getString(4);

		long reminder = 0;
		String reminderTitle = "0";
		int reminderType = 0;
		int reminderActive = 0;

		if (currentFolderId.equals(9999999L)) {
			long DUPid = db4.insertTitle(titleDUP, String.valueOf(quickFolderId), "", textDUP, extra, date, date, 0, "", reminder, reminderTitle, reminderType, reminderActive);

			// Copy the images of the original note to the duplicate
			File imageFrom = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + id + ".jpg");
			File imageToo = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + DUPid + ".jpg");
			File imageFrom0 = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + id + "_0.jpg");
			File imageToo0 = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + DUPid + "_0.jpg");
			File imageFrom1 = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + id + "_1.jpg");
			File imageToo1 = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + DUPid + "_1.jpg");
			// Images follow the naming "<id>.jpg", "<id>_0.jpg" and "<id>_1.jpg"; each is copied
			// separately, so a missing one does not stop the others.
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
		} else {
			long DUPid = db4.insertTitle(titleDUP, String.valueOf(currentFolderId), "", textDUP, extra, date, date, 0, "", reminder, reminderTitle, reminderType, reminderActive);

			File imageFrom = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + id + ".jpg");
			File imageToo = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + DUPid + ".jpg");
			File imageFrom0 = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + id + "_0.jpg");
			File imageToo0 = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + DUPid + "_0.jpg");
			File imageFrom1 = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + id + "_1.jpg");
			File imageToo1 = new File(Environment.getExternalStorageDirectory() + "/TypeNote/" + DUPid + "_1.jpg");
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

		db4.close();
		reloadList();
	}


	/**
	 * Offers note or folder; the tapped label is compared with the resource strings to choose
	 * addNewNote or addNewCategory.
	 */
	private void createNew() {
		final CharSequence[] items = {
				getResources().getString(R.string.reminder_note),
				getResources().getString(R.string.reminder_folder)
				};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.reminder_add_new);
		builder.setIcon(android.R.drawable.ic_menu_add);
		
		
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {	
			     if (items[item].equals(getResources().getString(R.string.reminder_note))){
			    	 				    	addNewNote();
			     }
			     if (items[item].equals(getResources().getString(R.string.reminder_folder))){
			    		
			    	 addNewCategory();
			     }			     
		    }
		}); 
		
		AlertDialog alert = builder.create();
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alert.show();		
	}


	/**
	 * With external storage the user can share as text or as a file; without it, text is shared
	 * directly.
	 */
	public void shareNote(int id2){		
		int id = id2;

		boolean ext = checkExternal();
		if (ext){
		  	final CharSequence[] items = {
					getResources().getString(R.string.sharedialog_as_text),
					getResources().getString(R.string.sharedialog_as_file)
					};
			 
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			builder.setTitle(R.string.sharedialog_share_note);
			builder.setIcon(android.R.drawable.ic_menu_share);
			
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {	
			    	
				     if (items[item].equals(getResources().getString(R.string.sharedialog_as_text))){
				     	shareNoteText(id);
				     }
				     if (items[item].equals(getResources().getString(R.string.sharedialog_as_file))){
				    	 shareNoteFile(id);				    		
				     }
			    }
			}); 
			
			AlertDialog alert = builder.create();
			alert.show();		

		}else{
				shareNoteText(id);
		}
	}


	/**
	 * The shared body is the title, a newline, then the note text; the subject is always
	 * "TypeNoteFile.txt".
	 */
	public void shareNoteText(int id2){
	int id = id2;		
		
			DBAdapter2 db3 = new DBAdapter2(this);
  		    db3.open();
		    Cursor note = db3.getTitle(id);
		    db3.close();
	  		      
	  		  String title = note.getString(1);
	  		  String noteText = note.getString(4);

			  String body = "" ;
			  body = title + "\n" + noteText;

				Intent share = new Intent(Intent.ACTION_SEND);
				  share.setType("text/plain");
				  
				  share.putExtra(Intent.EXTRA_TEXT, body);
				  share.putExtra(Intent.EXTRA_SUBJECT, "TypeNoteFile." + "txt");
				  startActivity(Intent.createChooser(share,
						  getResources().getString(R.string.sharedialog_share_as_text)));
					
		
	
	}
	
	
	public void shareNoteFile(int id2){
		int id = id2;		
		DBAdapter2 db3 = new DBAdapter2(this);
		db3.open();
		Cursor note = db3.getTitle(id);
		db3.close();
			      
			  String title = note.getString(1);
			  String noteText = note.getString(4);
			  String _titleSpaces = title;
				String _note = noteText;
				  // Spaces become underscores and characters in the class such as ?, /, :, *,
				  // quotes and brackets are dropped, so "My note?" becomes "My_note".
				  String _titleIllegal = _titleSpaces.replaceAll(" ", "_");
				  String _title = _titleIllegal.replaceAll("[\"?/\\=\"+<!#%$\ufffd>:&;,*\\[\\]|]", "");
				  
				  String fileName = _title;

				  File file = new File(getExternalCacheDir() + "/" + fileName + ".txt" );
				  File cachDir = new File(getExternalCacheDir() + "/" );

				  if (!cachDir.exists()) {
				    cachDir.mkdir();
				  }
				  // The cache directory is emptied first. createNewFile runs only when deleteDir
				  // reports a deletion; otherwise FileOutputStream below creates the file when it
				  // opens it.
				  if ( deleteDir(cachDir)) {
					  try {
					    file.createNewFile();
					  } catch (IOException e) {
					    throw new IllegalStateException("Failed to create " + file.toString());
					  }
				  }
				  try {
				     Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
				     out.append(_note);
				     out.flush();
				     out.close();
				  } catch (Throwable e) 
				  {
				     Log.e("FileExport", "Export Failed");
				  }  

				 
				
				  // The share intent is sent only when the file exists after writing.
				  if (file.exists())
				  {
				    Intent intent = new Intent(Intent.ACTION_SEND);
				    intent.setType("*/*");
				    intent.putExtra("EXTRA_FILENAME", file.toString());
				    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file) );				    
				    
				    startActivity(Intent.createChooser(intent,
							  getResources().getString(R.string.sharedialog_share_choose_app)));				  
				    
				  }				
						          

	}

	// Deletes the files inside dir; true only if at least one was deleted and none failed
	public static boolean deleteDir(File dir) {
	    // Not recursive: only files directly inside dir are deleted, and an empty directory
	    // returns false.
	    boolean result = false;
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = new File(dir, children[i]).delete();
	            if (!success) {
	                return false;
	            }
	            result = true;
	        }
	    }

	    return result;
	}


	
	/**
	 * Mounted read-only also counts as available here, even though the callers go on to write
	 * files.
	 */
	private boolean checkExternal() {

		boolean mExternalStorageAvailable;
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state)) {
			    // We can read and write the media
			    mExternalStorageAvailable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			    // We can only read the media
			    mExternalStorageAvailable = true;
			} else {
			    // Something else is wrong. It may be one of many other states, but all we need
			    //  to know is we can neither read nor write
			    mExternalStorageAvailable = false;
			}

			return mExternalStorageAvailable;


	}


    
    /**
     * Converts each folder's text date to milliseconds and stores it through updateCategory.
     */
    public void cleanDatesFolders(){
    	DBAdapter db = new DBAdapter(TypeNote.this);
    	db.open();
    	Long newDate = GetTimeInMilli();
    	final List<folderOwn> subcatList = new ArrayList<folderOwn>();
    	
    	Cursor c = db.getAllTitles();
        c.moveToPosition(-1);
    		while (c.moveToNext()) {            	                                

    			int id = c.getInt(c.getColumnIndex("_id"));
    			String title = c.getString(c.getColumnIndex("title"));
    			String subcat = c.getString(c.getColumnIndex("mainfolder"));
   			 String date = c.getString(c.getColumnIndex("date"));
   			 // The first folder whose date is already all digits ends the whole pass, leaving
   			 // later rows as they are.
   			 if (date.matches("[0-9]+")){
   				 c.close();
   				 db.close();
   				 return;
   			 }
   			 try {
   				newDate = convertFolderDateToLong(date);
   				 // A negative result such as a date before 1970 has a "-" and fails the digit
   				 // test, so the current time is used instead.
   				 if (!newDate.toString().matches("[0-9]+")) {
   					newDate = GetTimeInMilli();
   				 }
   			} catch (Exception e) {
   				e.printStackTrace();
   			}

				updateCategory(id, title, newDate.toString(),"empty", subcat, "0");
    		}
    		c.close();
    		db.close();
    }

	public Long convertFolderDateToLong(String input){
		String folderYear = "";
		int folderMonth = 15;
		String folderMonthText = "";
		String folderDate = "";
		
		String t1hour = "10";
		String t1minute = "10";
		String t1second = "10";
		
		//Find year
		Pattern p1 = Pattern.compile("([0-9][0-9][0-9][0-9])");
		// The last run of four digits is taken as the year.
		Matcher m2 = p1.matcher(input);
		while (m2.find()) {
			folderYear = m2.group();
		}
		
		// Month name: the input without year, separators and digits
		folderMonthText = input.replace(folderYear, "");
		folderMonthText = folderMonthText.replaceAll("[-+.^:\\ ,/]","");
		folderMonthText = folderMonthText.replaceAll("[0-9]","");
		
		// Month names are parsed in the device's default locale, first with a trailing period and
		// then without. If neither parse works, folderMonth stays at 15.
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");		
		String dateInString = "7 "+folderMonthText+". 2013";
		try {
		        Date date = formatter.parse(dateInString);
		        folderMonth = date.getMonth() + 1;
		    } catch (ParseException e) {
		    	try{
		    		
					dateInString = "7 "+folderMonthText+" 2013";
			        Date date = formatter.parse(dateInString);
			        folderMonth = date.getMonth() + 1;
			        
		    	} catch (ParseException e1) {
		    	}
		        
		    }
		
		// What remains after removing the year, the month text and the separators is taken as the
		// day. "Mar 5, 2014" gives year 2014, month 3 in an English locale and day 5.
		input = input.replace(folderYear, "");
		input = input.replace(folderMonthText, "");
		input = input.replaceAll("[-+.^:\\ ,/]","");
		input = input.replaceAll(" ","");
		folderDate = input;
				

		// The time of day is fixed at 10:10:10.
		Long testDate1 = getLongAsDate( Integer.parseInt(t1hour), Integer.parseInt(t1minute),Integer.parseInt(t1second), Integer.parseInt(folderYear) , folderMonth, Integer.parseInt(folderDate), "" );		
		
		String s = folderYear + " " + folderMonth + " " + folderDate;
		return testDate1 ;	
	}

	
    
    /**
     * Converts every note's text date to milliseconds and writes it back as both created and
     * modified date, with the separate date column set to "" and all reminder fields reset to zero
     * values.
     */
    public void cleanDatesNotes(){
    	DBAdapter2 db2 = new DBAdapter2(TypeNote.this);
    	db2.open();
    	Cursor d = db2.getAllTitles();
    	d.moveToFirst();
    	
    	Long newDate = GetTimeInMilli();
    	d.moveToPosition(-1);
    	while (d.moveToNext()) {
        	
    		int id = d.getInt(d.getColumnIndex("_id"));
    		String title = d.getString(d.getColumnIndex("title"));
    		String subcat = d.getString(d.getColumnIndex("category"));
    		String date = d.getString(d.getColumnIndex("date"));
    		int trash = d.getInt(d.getColumnIndex("trash"));
    		String rev = d.getString(d.getColumnIndex("rev"));
    		
    		long reminder = 0;
    		String reminderTitle= "0";
    	    int reminderType = 0;
    	    int reminderActive = 0;
    	    
    		// The first note whose date is an empty string ends the whole pass.
    		if (date != null && date.length() == 0 ){
    			db2.close();
 	    		return;
			}
			try {
				newDate = convertDateToLong(date);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		String note = d.getString(d.getColumnIndex("note"));
    		String extra = d.getString(d.getColumnIndex("extra"));
    		
    		// When the conversion throws, newDate keeps the value from the previous row, or the
    		// current time for the first row.
    		db2.updateTitle(id, title, subcat, "", note, extra, String.valueOf(newDate), String.valueOf(newDate), trash, rev, reminder,reminderTitle, reminderType, reminderActive );
    		
    	}
    	d.close();
    	db2.close();
    }
   
	/**
	 * Scratch fields filled by convertDateToLong; every call overwrites them.
	 */
	public String OriginalDate, AMPM;
	public String Hour = "";
	public String Minute= "";
	public String Second= "";
	public String Year= "";
	public String Date= ""; 
	public String Month= "";
	
	/**
	 * DateFormater.changeDateFormat splits the stored text into an array read as hour, minute,
	 * second, year, AM/PM marker, day and month at indexes 0 to 6.
	 */
	public Long convertDateToLong(String insertString ){
		
		String noteDate = insertString;
		OriginalDate = noteDate;

		String[] myNewDate = DateFormater.changeDateFormat(OriginalDate, getApplicationContext());


		Hour = myNewDate[0].trim();
		Minute = myNewDate[1].trim();
		Second = myNewDate[2].trim();

		Year = myNewDate[3].trim();
		AMPM = myNewDate[4].trim();
		Date = myNewDate[5].trim();
		Month = myNewDate[6].trim();



		//Correct 24 hours time
		if (!"".equals(AMPM)) {

			// A non-empty marker turns a 12-hour time into a 24-hour hour, e.g. 3:15 PM gives Hour
			// "15"; a parse failure keeps the hour as it was.
			SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
			SimpleDateFormat parseFormat = new SimpleDateFormat("hh:mm a");

			try {
				Date date = parseFormat.parse(Hour + ":" + Minute + " " + AMPM);

				Hour = String.valueOf(date.getHours());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}


		// "15" for the month is replaced with the current month, 1-based.
		if (Month.equals("15")) {
			Month = String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
		}


		// Hour is already on the 24-hour clock here, so no AM/PM goes with it.
		Long testDate3 = getLongAsDate(Integer.parseInt(Hour), Integer.parseInt(Minute),Integer.parseInt(Second),Integer.parseInt(Year) ,Integer.parseInt(Month), Integer.parseInt(Date),"");

		return testDate3 ;
	}
	
	
	
	
	/**
	 * Starts from the current time and overwrites the given fields, so the milliseconds of the
	 * moment of the call stay in the result. month is 1-based: year 2014, month 3, date 5 with
	 * 10:10:10 gives 5 March 2014 10:10:10 local time.
	 */
	public long getLongAsDate(int hour, int minute,int second, int year , int month, int date , String AMPM) {
		
		Calendar calendar = new GregorianCalendar();
		
		// A non-empty marker sets the 12-hour HOUR field, otherwise HOUR_OF_DAY.
		if (!"".equals(AMPM)) {
			calendar.set(Calendar.HOUR, hour );
		} else {
			calendar.set(Calendar.HOUR_OF_DAY, hour ); // 24hours
		}
		calendar.set(Calendar.MINUTE, minute );
		calendar.set(Calendar.SECOND, second  );
		calendar.set(Calendar.DATE, date);
		// Calendar months count from 0, so 3 becomes 2 for March.
		calendar.set(Calendar.MONTH, month-1);
		calendar.set(Calendar.YEAR, year);

		return calendar.getTimeInMillis();
	}
	

	
	
	
	    /**
	     * The result comes from Date.toLocaleString, so it follows the device's default locale.
	     */
	    public static String getDateTimeFromMilliseconds(long milliSeconds,String dateFormat)
	    {
	        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
	         
	        // Create a calendar object that will convert the date and time value in milliseconds to date. 
	         Calendar calendar = Calendar.getInstance();
	         calendar.setTimeInMillis(milliSeconds);
	         
	        
	         Date today = calendar.getTime();
	         return today.toLocaleString();
	    }
	    

	    /**
	     * The output always uses "MMM d, yyyy", e.g. "Mar 5, 2014".
	     */
	    public static String getShortDateFromMilliseconds(long milliSeconds,String dateFormat)
	    {
	       
	         Date date = new Date();
	         date.setTime(milliSeconds);
	         SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy");
	         String formattedDate = sdf.format(date);
	         
	         return formattedDate;
	    }	    
	    
	    

	    
	    
	    /**
	     * The reminder alarm is cancelled first. With the trash on, the row is rewritten with
	     * trash flag 1 and cleared reminder fields and the images are kept; with it off, the row
	     * and its three image files are removed. Either way a backup is requested.
	     */
	    private  void deleteNote(Long id) {
	    	DBAdapter2 db = new DBAdapter2(TypeNote.this);
	    	db.open();		
	    	
	    	// Note rows are read by position: 0 id, 1 title, 2 folder id, 4 text, 5 extra, 6
	    	// created, 7 modified, 8 trash, 9 rev, 10 to 13 reminder time, title, repeat and
	    	// active.
	    	removeReminder(id);
	    	
	  	  if (useTrash) {
	  		  Cursor c = db.getTitle(id);
	  		  
				
				  Long noteId = c.getLong(0);
				  String noteTitle = c.getString(1);
				  String note = c.getString(4);
				  String dateCreated = c.getString(6);
				  String dateNow = c.getString(7);
				  String extra = c.getString(5);
				  String sub = c.getString(2);
				  int trash = c.getInt(8);
				  String rev = c.getString(9);
				  long reminder = 0;
				  String reminderTitle = "0";
				  int reminderType = 0;
				  int reminderActive = 0;
					
				  db.updateTitle(noteId, noteTitle, sub, "", note, extra, dateCreated, dateNow, 1, rev, reminder ,reminderTitle, reminderType, reminderActive );
	  	  	
	  	  		requestBackup();

	    } else{	
	    	
			  	if (db.deleteTitle(id)) {	    		
			  		if(currentFolderId.equals(9999999L)) {
			  		}
			  	} else {
			  		Toast.makeText(TypeNote.this, getResources().getString(R.string.action_delete_failed), Toast.LENGTH_LONG).show();
			  	} 
		  	db.close();
		  	
            // The image directory is set again here before the files are removed.
            imagePath = Environment.getExternalStorageDirectory()  + "/TypeNote/";
			FileHandler.deletefile(imagePath + id.toString() + ".jpg");
            FileHandler.deletefile(imagePath + id.toString() + "_0.jpg");
            FileHandler.deletefile(imagePath + id.toString() + "_1.jpg");

		  	
		  	requestBackup();
	    }  	  	
    	db.close();
	    	
	  }


    

	
  	/**
  	 * Every note row returned for this folder id is written as its own text file through
  	 * createTxt.
  	 */
  	private void exportCat(Long id) {
    	DBAdapter2 db2 = new DBAdapter2(TypeNote.this); 
        
  		
  		db2.open();
  		Cursor c = db2.getTitles(id);  

  		if (c.moveToFirst()) {
          	do {	
      			createTxt(c);          		
          	} while (c.moveToNext());
  	   } 
  		
  		db2.close();

	}
  	
    /**
     * Without external storage only a message is shown and nothing is written.
     */
    private void exportNote(Long _id) {
		boolean ext2 = checkExternal();
		if (!ext2) {
			Toast.makeText(TypeNote.this, getResources().getString(R.string.preferences_external_memory_not_found), Toast.LENGTH_LONG).show();
		} else {
			saveSingleNote(_id);
			
		}
    }
  	
  	private void saveSingleNote(Long id) {
  		
  		DBAdapter2 db2 = new DBAdapter2(this);
  		db2.open();		  		
  		Cursor Savenote = db2.getTitle(id); 
  		db2.close();
  		createTxt(Savenote);
  
  }
  	/**
  	 * Writes the note text as UTF-8 to /TypeNoteExport/<folder>/<title>.txt on external storage,
  	 * creating both directories when missing; folder and title are cleaned the same way as in
  	 * shareNoteFile.
  	 */
  	private void createTxt(Cursor c) {
		File dir = new File(Environment.getExternalStorageDirectory() +"/TypeNoteExport");
	
		if(!dir.exists()||!dir.isDirectory()){
		    dir.mkdir();
		}

    
		
		String _titleSpaces = c.getString(1); 
		Long _catId = c.getLong(2);
		String _note = c.getString(4);

	    
	    // "My note?" becomes "My_note".
	    String _titleIllegal = _titleSpaces.replaceAll(" ", "_");
	    String _title = _titleIllegal.replaceAll("[\"?/\\=\"+<!#%$\ufffd>:&;,*\\[\\]|]", "");
	    
	    
	    DBAdapter db = new DBAdapter(this); 
	    db.open(); 
        Cursor _catCursor = db.getTitle(_catId);  
        String _catSpaces = _catCursor.getString(1);
        db.close();
        
	    String _catIllegal = _catSpaces.replaceAll(" ", "_");
	    String _cat = _catIllegal.replaceAll("[\"?/\\=\"+<!#%$\ufffd>:&;,*\\[\\]|]", "");
        
        // The folder name is read from the folder table using column 2 of the note row.
        File dir2 = new File(Environment.getExternalStorageDirectory() +"/TypeNoteExport/"+_cat);
        
		if(!dir2.exists()||!dir2.isDirectory()){
		    dir2.mkdir();
		}

        
	    String fileName = _title;
	   File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TypeNoteExport/" + _cat + "/" + fileName  + ".txt");
       
        
	    // The first free name of "<title>1.txt", "<title>2.txt" ... is taken.
	    int copy = 1;
	    while(file.exists()) {
		   file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TypeNoteExport/" + _cat + "/" + fileName  + copy++  + ".txt");
       }
        
	  		  try {
				    file.createNewFile();
				  } catch (IOException e) {
				    throw new IllegalStateException("Failed to create " + file.toString());
				  }
				  try {
				     Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
				     out.append(_note);
				     out.flush();
				     out.close();
				  } catch (Throwable e) 
				  {
				     Log.e("FileExport", "Export Failed");
				  }  
  
  }
    /**
     * The folder row is deleted first. Each note's reminder is cancelled; the notes are then either
     * moved to the trash (flag 1) or, with the trash off, their image files and rows are removed.
     */
    private  void deleteCategory(Long id) {
		DBAdapter db = new DBAdapter(this); 
		db.open(); 
        

        Cursor cCat = db.getTitle(id);

      	// The folder row goes first; a failed delete only shows a message and the notes below are
      	// still processed.
      	if (db.deleteTitle(id)) {
      		
      	} else {
      		popMessage(getResources().getString(R.string.action_delete_failed));
      	}
      	db.close();
  	  // Only notes filed directly under this folder are handled here; subfolders lose their parent
  	  // and are removed by cleanCategories in startDelete.
  	  DBAdapter2 db2 = new DBAdapter2(TypeNote.this); 
	    db2.open();
	    
      	Cursor c = db2.getTitles(id);

      	// Each note's reminder alarm is cancelled before the note is moved to the trash or its
      	// images are deleted.
      	if (c.moveToFirst()) {
            do {
            	removeReminder(c.getLong(0));
            	if (useTrash) {
            				
      				  Long noteId = c.getLong(0);
      				  String noteTitle = c.getString(1);
      				  String note = c.getString(4);
      				  String dateCreated = c.getString(6);
      				  String dateNow = c.getString(7);
      				  String extra = c.getString(5);
      				  String sub = c.getString(2);
      				  int trash = c.getInt(8);
      				  String rev = c.getString(9);
      				  long reminder = 0;
      				  String reminderTitle = "0";
      				  int reminderType = 0;
      				  int reminderActive = 1;
      					
      				  db2.updateTitle(noteId, noteTitle, sub, "", note, extra, dateCreated, dateNow, 1, rev, reminder ,reminderTitle, reminderType, reminderActive );   	            		
            	} else 
					{
						// Image files are named after the note id, so the three known names are
						// removed.
						String data = c.getString(c.getColumnIndex("_id"));
						FileHandler.deletefile(imagePath+data.toString() + ".jpg");
		                FileHandler.deletefile(imagePath+data.toString() + "_0.jpg");
		                FileHandler.deletefile(imagePath+data.toString() + "_1.jpg");

					}
            

            } while (c.moveToNext());
 	   } 

      	// Without the trash, the note rows are removed in one call after their images.
      	if (useTrash) {
      			  
      	 } else {
      		 db2.deleteCategoryNotes(id);	
      	 }

      	c.close();      	
      	db2.close();
      	
      	requestBackup();

    }  

  
	/**
	 * The dialog starts with the current name fully selected. Saving refreshes the folder date and
	 * keeps the folder under the open folder, since only folders listed there can be renamed.
	 */
	private void renameCategory(long id) {
  	String title = getFolderTitle(String.valueOf(id));
		      final long  oldId = id;
			  AlertDialog.Builder alert = new AlertDialog.Builder(this);
			  final EditText input = new EditText(this); 
			  input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES); 
			  input.setText(title);
			  input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		            @Override
		            public void onFocusChange(View v, boolean hasFocus) {
		                if (hasFocus) {
		                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		                }
		            }
		        });					  
			  
			  
			  alert.setView(input);

			  alert.setTitle(getResources().getString(R.string.action_rename_folder));

			  alert.setPositiveButton(getResources().getString(R.string.action_rename), new DialogInterface.OnClickListener() {
			
			  public void onClick(DialogInterface dialog, int whichButton) {

			    String title = input.getText().toString().trim();
			    
			    // The parent is passed as currentFolderId, the folder whose contents are on
			    // screen.
			    updateCategory(oldId, title, GetTimeInMilli().toString(),"empty", currentFolderId.toString(), "0");

			    reloadList();
			  }
 
			  });

			  alert.setNegativeButton(getResources().getString(R.string.action_cancel),
					   new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog,
					       int whichButton) {			 			    
			    	 input.clearFocus();
			    	 InputMethodManager imm = (InputMethodManager) getSystemService(
				              Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);			    	 
			     dialog.cancel();				     			    
			   }
			  
			 });
			
			 		  
			  alert.show();
			  input.selectAll();
		}
  
		


	/**
	 * Opens the note database when the dialog is built and closes it in the rename handler. Saving
	 * keeps every column except the title and modified time, sets the trash flag to 0, then
	 * reloads and requests a backup.
	 */
	private void renameNote(long _id) {	

			DBAdapter2 db2 = new DBAdapter2(TypeNote.this); 
			db2.open();
			final long id = _id;
			String title = getNoteTitle(String.valueOf(_id));
			  AlertDialog.Builder alert = new AlertDialog.Builder(this);
			  final EditText input = new EditText(this); 
			  input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES); 
			  input.setText(title);
			  input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		            @Override
		            public void onFocusChange(View v, boolean hasFocus) {
		                if (hasFocus) {
		                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		                }
		            }
		        });					  
			  
			  
			  alert.setView(input);

			  alert.setTitle(getResources().getString(R.string.action_rename_note));

			  alert.setPositiveButton(getResources().getString(R.string.action_rename), new DialogInterface.OnClickListener() {
			
			  public void onClick(DialogInterface dialog, int whichButton) {

			    String newTitle = input.getText().toString().trim();
				  // The row is read again at save time, so edits made while the dialog was open
				  // are kept.
				  Cursor c = db2.getTitle(id);
			    
				  String noteTitle = input.getText().toString().trim();
				  String note = c.getString(4);
				  String dateCreated = c.getString(6);
				  String dateNow = GetTimeInMilli().toString();
				  String extra = c.getString(5);
				  String sub = c.getString(2);
				  int trash = c.getInt(8);
				  String rev = c.getString(9);
				  long reminderLoaded = c.getLong(10);
				  String reminderTitle = c.getString(11);
				  int reminderType = c.getInt(12);
				  int reminderActive = c.getInt(13);
					
				  db2.updateTitle(id, noteTitle, sub, "", note, extra, dateCreated, dateNow, 0, rev, reminderLoaded ,reminderTitle, reminderType, reminderActive );

				  db2.close();
			    reloadList();
			    requestBackup();
			  }
 
			  });

			  alert.setNegativeButton(getResources().getString(R.string.action_cancel),
					   new DialogInterface.OnClickListener() {
			     public void onClick(DialogInterface dialog,
					       int whichButton) {			 			    
			    	 input.clearFocus();
			    	 InputMethodManager imm = (InputMethodManager) getSystemService(
				              Context.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);			    	 
			     dialog.cancel();				     			    
			   }
			  
			 });
			 		  
			  alert.show();
			  input.selectAll();
			  
			  
	}
	

	/**
	 * Writes the folder row, then rebuilds the list so the change shows at once.
	 */
	private void updateCategory(long id, String title, String date, String extra, String mainfolder, String count){
		DBAdapter db = new DBAdapter(TypeNote.this); 
		db.open();
	    db.updateTitle(id, title, date, extra, mainfolder, count);
	    db.close();

	    reloadList();
	}
	

    
	/**
	 * Copies a note's columns, read by name, into the single temp row with id 1, updating that row
	 * when it exists and inserting it otherwise. It takes a Context and is static, so it needs no
	 * instance of this activity.
	 */
	static void saveTempNote(Context context, Long id) {
			DBAdapter2 db2 = new DBAdapter2(context); 
			db2.open();
			Cursor noteTemp = db2.getTitle(id);
			
			
			String Title = noteTemp.getString(noteTemp.getColumnIndexOrThrow("title"));
			String Category =  noteTemp.getString(noteTemp.getColumnIndexOrThrow("category"));
			String Note = noteTemp.getString(noteTemp.getColumnIndexOrThrow("note"));
			String Date = noteTemp.getString(noteTemp.getColumnIndexOrThrow("date"));
			String Extra = noteTemp.getString(noteTemp.getColumnIndexOrThrow("extra"));
			String DateCreated = noteTemp.getString(noteTemp.getColumnIndexOrThrow("datecreated"));
			String DateModified = noteTemp.getString(noteTemp.getColumnIndexOrThrow("datemodified"));
			long reminder = noteTemp.getLong(noteTemp.getColumnIndexOrThrow("reminder"));
			String remindertitle = noteTemp.getString(noteTemp.getColumnIndexOrThrow("remindertitle"));
			int reminderType = noteTemp.getInt(noteTemp.getColumnIndexOrThrow("reminderrepeat"));
			int reminderActive = noteTemp.getInt(noteTemp.getColumnIndexOrThrow("reminderactive"));
			
			noteTemp.close();
			db2.close();
			
			// Row 1 is the only temp row read or written here.
			DBAdapterTemp dbTemp = new DBAdapterTemp(context);
			dbTemp.open();
			Cursor c = dbTemp.getTitle(1);
			
			Boolean result;
			if (c.moveToFirst() && c.getCount() != 0) {
				result = true;
			} else {
				result = false;
			}
			
			if (result) {			
				dbTemp.updateTitle(1, Title, Category, Date, Note, Extra, DateCreated, DateModified, reminder, remindertitle, reminderType, reminderActive );
			} else {
				dbTemp.insertTitle(Title, Category, Date, Note, Extra, DateCreated, DateModified, reminder, remindertitle, reminderType, reminderActive );
			}		
			dbTemp.close();
			c.close();
		  
	}

	/**
	 * Overwrites temp row 1 with empty fields, reminder title "0" and zero reminder values, or
	 * inserts such a row when none exists.
	 */
	private void resetTempNote() {
		String Title = "";
		String Category = "";
		String Note = "";
		String Date = "";
		String Extra = "";
		String DateCreated = "";
		String DateModified = "";
		long Reminder = 0;
		String ReminderTitle = "0";
	    int ReminderType = 0;
	    int ReminderActive = 0;
			DBAdapterTemp dbTemp = new DBAdapterTemp(TypeNote.this);
			dbTemp.open();
			Cursor c = dbTemp.getTitle(1);
			
			Boolean result;
			if (c.moveToFirst() && c.getCount() != 0) {
				result = true;
			} else {
				result = false;
			}
			
			if (result) {				
				dbTemp.updateTitle(1, Title, Category, Date, Note, Extra, DateCreated, DateModified, Reminder, ReminderTitle, ReminderType, ReminderActive );
			} else {
				dbTemp.insertTitle(Title, Category, Date, Note, Extra, DateCreated, DateModified, Reminder, ReminderTitle, ReminderType, ReminderActive );
			}		
			dbTemp.close();
			c.close();
		  
	}
	


    	
    	
    	
	/**
	 * Whatever the request or result code, the open folder is rebuilt with returnedFromNote true,
	 * so folderPath does not grow, and the saved scroll position is restored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
	    super.onActivityResult(requestCode, resultCode, intent);

	    	saveListPosition();
	    	adapter.clearAdapter();

	    	image_details = getListData(currentFolderId, true);
	    	adapter=new CustomListAdapter(this, image_details); 
	    	list=(ListView)findViewById(R.id.list);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			scrollList();
          
	}
	
    /**
     * New folders are filed under currentFolderId with a count of "0"; the returned value is the
     * new row id from insertTitle.
     */
    public long addCategory(String title, String date, String extra){
		long id = 0;
		DBAdapter db = new DBAdapter(TypeNote.this);
		db.open();
		id = db.insertTitle(title, date, extra, currentFolderId.toString(), "0");
		db.close();	
		return id;	
	}


    
   /**
    * The note is stored with an empty date column, extra "empty", trash 0 and no reminder;
    * datecreated and datemodified come from the caller.
    */
   public void addNote(String category, String title, String note, String datecreated, String datemodified){
		String date = GetTimeInMilli().toString();
		String extra = "empty";
		
		long reminder = 0;
		String reminderTitle= "0";
	    int reminderType = 0;
	    int reminderActive = 0;
		
		
		DBAdapter2 db2 = new DBAdapter2(TypeNote.this);
		db2.open();
		db2.insertTitle(title, category, "", note, extra, datecreated, datemodified, 0, "" , reminder ,reminderTitle, reminderType, reminderActive );
		
		db2.close();
	}
    
	/**
	 * Builds the rows for one folder level and, as side effects, updates folderPath, the path
	 * label, the empty-view visibility and the toolbar icon.
	 */
	private ArrayList<NewsItem> getListData(Long folderId, boolean returnedFromNote) {

		if (customListSizeOn) {

		}
		// Rebuilds the options menu so onCreateOptionsMenu can switch the navigation icon for the
		// level being shown.
		invalidateOptionsMenu();		
	
		Long notesFolderId;
		
		// At the top level the notes shown are those of the quick-notes folder.
		if (folderId.equals(9999999L)) {
			notesFolderId = quickFolderId;
		} else {
			notesFolderId = folderId;
		}
		
        
                               
        DBAdapter db = new DBAdapter(TypeNote.this); 
	    DBAdapter2 db2 = new DBAdapter2(TypeNote.this); 
	    db.open(); 
	    db2.open();
	    
	    ArrayList<NewsItem> foldertList = new ArrayList<>();
	    ArrayList<NewsItem> notesList = new ArrayList<>();
	    ArrayList<NewsItem> listFinal = new ArrayList<>();
	    NewsItem foldertData = new NewsItem();
	    NewsItem notesData = new NewsItem();
	    

	    
	    // Child folders of folderId in the folder sort order; the quick-notes folder is left out
	    // of the list.
	    mCategoriesCursor = db.getTitleById(Long.valueOf(folderId), sortOrderFolder);
        
        if (mCategoriesCursor.moveToFirst()) {
        	   do
        	   {
        		   if (Long.valueOf(mCategoriesCursor.getString(0))==quickFolderId) {

        		   } else {

	        	   foldertData = new NewsItem();
					foldertData.setType("folder");
					foldertData.setId(mCategoriesCursor.getString(0));
					foldertData.setTitle(mCategoriesCursor.getString(1));
					 String date = mCategoriesCursor.getString(2);
					 // Numeric dates longer than two digits are milliseconds and are turned into
					 // display text; other dates are shown as stored.
					 if (date.matches("[0-9]+") && date.length() > 2) {
					 	date = getDateTimeFromMilliseconds(Long.parseLong(date), "dd/MM/yyyy hh:mm:ss.SSS");
					 }
					foldertData.setDate(date);
					// Column 4 of a folder row is its parent folder id.
					foldertData.setSubCat(mCategoriesCursor.getString(4));
					foldertData.setNote("");
					foldertData.setText("");
					// The count text covers the whole subtree below the folder, from
					// countFolderAndNotesTotal.
					foldertData.setCount(countFolderAndNotesTotal(Integer.valueOf(mCategoriesCursor.getString(0))));
					foldertData.setImage("catnew");
					foldertList.add(foldertData);           		   
	        	   
        	   }  
           } while (mCategoriesCursor.moveToNext());
		}

		
		
		// With no folders this is -1.
		lastFolderPosition = (foldertList.size()-1);


        // Note rows read by position: 7 is the modified date and 10 the reminder time.
        mNotesCursor = db2.getRootTitles(notesFolderId, sortOrder );

        if (mNotesCursor.moveToFirst()) {
    	   do
    	   { 
            notesData = new NewsItem();
            notesData.setType("note");
            notesData.setId(mNotesCursor.getString(0));
            notesData.setTitle(mNotesCursor.getString(1));
			String date = mNotesCursor.getString(7);

			if (date.matches("[0-9]+") && date.length() > 2) {
			date = getDateTimeFromMilliseconds(Long.parseLong(date), "dd/MM/yyyy hh:mm:ss.SSS");
        }
			notesData.setDate(date);

           notesData.setSubCat(mNotesCursor.getString(2));
           String noteText = mNotesCursor.getString(4);
           notesData.setNote(noteText);
           notesData.setText(noteText);
			  // For notes the count field carries the reminder date, or "" when no reminder is
			  // set.
			  long reminder = mNotesCursor.getLong(10);
			if (reminder!= 0) {
				String reminderDate = getDateTimeFromMilliseconds(reminder, "dd/MM/yyyy hh:mm:ss.SSS");
				notesData.setCount(reminderDate);
			} else {
				notesData.setCount("");
			}
           notesData.setImage("iconnew");
           notesList.add(notesData);                      
    	   } while (mNotesCursor.moveToNext());
    	   
		}

	    
	    

	    // Notes are appended after the folders, so folders always come first.
	    foldertList.addAll(notesList);
	       
	    // Top level clears the path. Going back trims the last segment, e.g. "/Work/Projects"
	    // becomes "/Work". Going forward appends the folder name unless the list was rebuilt after
	    // returning from an activity or after createNewFolder was set.
	    if(currentFolderId.equals(9999999L)) {
	    	folderdisplay.setText("");
	    	folderPath = "";
	    	folderGoBack = false;
	    	createNewFolder = false;
	    } else if (folderGoBack) {
	    		if(folderPath!=null && folderPath.length()>0){

	    		int endIndex = folderPath.lastIndexOf("/");
	    		if (endIndex != -1) {
	    			folderPath = folderPath.substring(0, folderPath.lastIndexOf("/"));
				}
	    	}
	    	folderdisplay.setText(folderPath);
	    	folderGoBack = false;

	    } else {
	    	// title is the name of the folder now open.
	    	title = getFolderTitle(String.valueOf(currentFolderId));
	    	if (!returnedFromNote && !createNewFolder) {
    	    	folderPath += "/" + title;
    	    	folderdisplay.setText(folderPath);
    	    	toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);

	    	} else {

		    		createNewFolder = false;
	    	}
	    }


        
        // The "empty" text shows exactly when neither folders nor notes were found.
        if (foldertList.isEmpty()){
        	empty.setVisibility(View.VISIBLE);        	
        } else {
        	empty.setVisibility(View.GONE);
        }
        
    	db.close();
    	db2.close();
        
        return foldertList;

	}

	
	
/**
 * Same rebuild as opening a folder, but with returnedFromNote true so folderPath stays as it is,
 * and the saved scroll position restored.
 */
private void reloadList() {
	saveListPosition();

	adapter.clearAdapter();

	image_details = getListData(currentFolderId, true);
	adapter = new CustomListAdapter(this, image_details);
	list = (ListView) findViewById(R.id.list);
	list.setAdapter(adapter);
	adapter.notifyDataSetChanged();
	scrollList();
}


	private void checkListEmpty() {
	}

	/**
	 * Deletes every folder whose parent is neither the top-level marker nor an existing folder,
	 * along with its notes via deleteCategory. A second scan looks for parents still missing and,
	 * when any remain, the method calls itself, because a deletion can leave deeper folders
	 * without a parent. Example: deleting A, with child B and grandchild C, removes B in the first
	 * pass; if C was scanned before B was gone, the recursion removes it.
	 */
	private void cleanCategories(){
		DBAdapter db = new DBAdapter(TypeNote.this); 
        db.open(); 
        final ArrayList<Integer> sublist = new ArrayList<Integer>();
        Cursor c = db.getAllTitles();
        c.moveToPosition(-1);
    		while (c.moveToNext()) {        	    
    			int subid =  c.getInt(c.getColumnIndex("mainfolder"));
    			int id = c.getInt(c.getColumnIndex("_id"));

    			try {  	

    			
    				// 9999999 marks a top-level folder, which never counts as orphaned.
    				if (subid==9999999) {
    					
    				} else if (findId(subid)) {
    				} else {
    					// Parent folder no longer exists
    					sublist.add(subid);
    					deleteCategory((long) id);
    				}
    				
    			} catch (Exception e) {
    				Log.e("Item list bug", "Error " + e.toString());
    			}

    			
    		}
    	c.close();		

        // slist gathers each distinct missing parent id once; a non-empty list triggers another
        // pass.
        final ArrayList<Integer> slist = new ArrayList<Integer>();
        Cursor d = db.getAllTitles();
        d.moveToPosition(-1);
    		while (d.moveToNext()) {        	    
    			int subid =  d.getInt(d.getColumnIndex("mainfolder"));
    			int id = d.getInt(d.getColumnIndex("_id"));
    			
    			try{  	

    			
    				if (subid==9999999) {
    					
    				} else if (findId(subid)) {
    					
    				} else {
    					if (slist.contains(subid)) {

    	    			} else {
  	    					slist.add(subid);
    	    			}
    				}
    				
    			} catch (Exception e) {
    				Log.e("Item list bug", "Error " + e.toString());
    			}

    		}
        d.close();
    	db.close();
    	
    	if (!slist.isEmpty()) {
    		cleanCategories();	
    	}
	}   	

	
	public void getAllSubCategories(Long folderId){
		DBAdapter db = new DBAdapter(TypeNote.this); 
        db.open(); 
        final ArrayList<Integer> sublist = new ArrayList<Integer>();

        Cursor c = db.getTitleById(Long.valueOf(folderId), "ABC_ASC");
        c.moveToPosition(-1);
    		while (c.moveToNext()) {        	    
    			
    			int id = c.getInt(c.getColumnIndex("_id"));

    			try {  	

    				sublist.add(id);
    				Cursor cNew = db.getTitleById(id, "ABC_ASC");

    				
    			} catch (Exception e) {
    				Log.e("Item list bug", "Error " + e.toString());
    			}

    			
    		}
    	c.close();				
		db.close();

	}


	 /**
	  * Stamps the current time in the field and in the "time" preference that getTime reads.
	  */
	 private void saveTime()
	    {
	  
	        mLastPause = new Date().getTime();

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	        SharedPreferences.Editor e = sp.edit();

			e.putLong("time", mLastPause);
			e.commit();

	    }
	    
	 /**
	  * Opens the lock screen when more than the timeout has passed since the stored "time" and the
	  * passcode is not "0".
	  */
	 private void getTime()
	    {
	        Long mLastPause= new Date().getTime();
			
	        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	        // With no stored time the default is 80 seconds ago, so the 10-second default timeout
	        // counts as passed.
	        Long time = sp.getLong("time", (mLastPause -80000));

	        long difference = (mLastPause - time);

	        String passCode =  sp.getString("pref_dialog","0");
			// The timeout is milliseconds stored as text; text that does not parse keeps 10000.
			// Example: stored 12:00:00, now 12:00:15 gives 15000 > 10000, so the screen locks.
			String passTimeout = sp.getString("pref_timeout","10000");
			int timeOut = 10000;
			try {
				timeOut = Integer.parseInt(passTimeout);
			} catch (NumberFormatException nfe) {
				System.out.println("Could not parse " + nfe);

			}
	        // Lock again when the app was away longer than the timeout
	        if ((mLastPause - time > timeOut) && !(passCode.equals("0"))) 
	        {
	        	// The time is saved before the lock screen opens, so a second check right
	        	// afterwards, such as onResume following onStart, does not open it again.
	        	saveTime();
	        	
	        	lockScreen();
	        	
	            
	        }
	        
	    }
	    
	

	    private void popMessage(String messagePop)   {
			Toast.makeText(TypeNote.this, messagePop, Toast.LENGTH_LONG).show();
		}	    
	    
	  	private void showDialog(String message)   {
	        new AlertDialog.Builder(this)
	        .setIcon(R.drawable.icon)
	        .setTitle(message + "!")
	        .setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        })
	        .show();
	    }


		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);

			 saveState();
		}
			
		 /**
		  * Pause and stop both stamp the time, which the next start or resume compares against.
		  */
		 @Override
	    protected void onPause()
	    {
	        super.onPause();
	        locked = true;	        	
	        saveTime();
	        
	       }
		 
		/**
		 * Both onStart and onResume run the timeout check; the saveTime inside getTime keeps the
		 * lock screen from opening twice.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			Boolean passOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_PassOn", false);

			if (passOn.equals(true)){
				getTime();				
				locked = false;
			}
			
		}

		@Override
		public void onStart() {
			super.onStart();
			
			Boolean passOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_PassOn", false);
			if (passOn.equals(true)){
	        	getTime();

				locked = false;
			}			
		}
		
		@Override
		protected void onStop() {
			super.onStop();
			locked = true;	        	
			saveTime();

		}	    
	    
		private void saveState() {
		}

		/**
		 * Back is consumed here and moves up one folder through goBack, leaving the app only at
		 * the top level; other keys go to the superclass.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				goBack(true);
		    } else {
		    	return super.onKeyDown(keyCode, event);
		    }
		    return true;

		    
		}

	/**
	 * Reads a folder's parent id from column 4 of its row.
	 */
	public long getSubId(long id) {
		DBAdapter db = new DBAdapter(TypeNote.this);
		db.open();
		Cursor c = db.getTitle(id);
			Long f = Long.parseLong(c.getString(4));
		db.close();
		return f ;
	}

	/**
	 * An active selection mode is closed first. At the top level only the back key leaves the
	 * activity, the toolbar arrow does nothing. Inside a folder the parent becomes the open folder
	 * and folderGoBack makes getListData trim folderPath.
	 */
	public void goBack(boolean backButton){
			if (contextMenuIsActive) {
				actionmode.finish();
			} else {


				if(currentFolderId.equals(9999999L)) {
					if (backButton) {
						super.onBackPressed();
					}

				} else {
					// The parent id from column 4 becomes the new current folder; 9999999 there
					// means back at the top level.
					folderGoBack = true;
					subFolderId = getSubId(currentFolderId);
					currentFolderId = subFolderId;
					listClick("folder", currentFolderId, 0);
				}
			}

    	}
    	
    	
    	/**
    	 * Shows a folder row as a toast; columns 0 to 5 hold id, title, date, extra, parent folder
    	 * and count.
    	 */
    	public void DisplayTitle(Cursor c) {  		
    	  Toast.makeText(this, 
    			"id: " + c.getString(0) + "\n" + 
    	        "TITLE: " + c.getString(1) + "\n" + 
    	        "DATE: " + c.getString(2) + "\n" +
    	        "EXTRA:  " + c.getString(3) + "\n" + 
    	        "SUBCATEGORY " + c.getString(4) + "\n" +
    	        "COUNT " + c.getString(5), Toast.LENGTH_LONG).show();
    	}
	
	/**
	 * Column 1 of the folder row is its title.
	 */
	public String getFolderTitle(String id) {
		String title;

		DBAdapter db = new DBAdapter(TypeNote.this);
		db.open();
		Cursor c = db.getTitle(Long.parseLong(id));
		title = c.getString(1);		
		db.close();
		
		return title;		
	}

	
	public String getNoteTitle(String id) {
		String name; 
		DBAdapter2 db2 = new DBAdapter2(TypeNote.this); 
		db2.open();
		Cursor c = db2.getTitle(Long.parseLong(id));
		name = c.getString(1);
		db2.close();
		
		return name;	    
	}

	
	/**
	 * Stores the key, updates the field, sets createNewFolder so folderPath does not grow, and
	 * reloads.
	 */
	private void setSortOrder(String sOrder){
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();

		e.putString("pref_sortOrder", sOrder);
		e.commit();	
		createNewFolder = true;
		sortOrder = sOrder;
		reloadList();
	}

	private void setSortOrderFolder(String sOrderFolder){
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = sp.edit();

		e.putString("pref_sortOrderFolder", sOrderFolder);
		e.commit();		
		sortOrderFolder = sOrderFolder;
		createNewFolder = true;
		reloadList();
	}
	

	
	/**
	 * Cancels the alarm for a note that has a reminder time in column 10. AlarmManager.cancel
	 * matches a pending intent by request code and by intent equality, which compares component,
	 * action, data, type and categories but not extras, so the AlarmReceiver intent with request
	 * code noteId identifies the note's alarm.
	 */
	private void removeReminder(long noteId) {
    	DBAdapter2 db4 = new DBAdapter2(TypeNote.this);
  	    db4.open();
  	    Cursor noteDUP = db4.getTitle(noteId);
  	    db4.close();
  	    
  	  String title = noteDUP.getString(1);
	      String cat = noteDUP.getString(2);
	      String noteDate = noteDUP.getString(3);
	      String textDUP = noteDUP.getString(4);

	      String dateCreated = noteDUP.getString(6);
	      String dateModified = noteDUP.getString(7);
	      String rev = noteDUP.getString(9);
	      Long reminderLoaded = noteDUP.getLong(10);
	      String reminderTitle = noteDUP.getString(11);
	      int reminderType = noteDUP.getInt(12);

	    if (reminderLoaded!=0) {

			  Calendar calendar = Calendar.getInstance();
			  calendar.setTimeInMillis(reminderLoaded);
			  Date date = calendar.getTime();	
			  int mMonth = calendar.get(Calendar.MONTH);
			  int mYear = calendar.get(Calendar.YEAR);
			  int mDay = calendar.get(Calendar.DAY_OF_MONTH);
			  int mHour = calendar.get(Calendar.HOUR_OF_DAY);
			  int mMinute = calendar.get(Calendar.MINUTE);	    	
			
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.MONTH, mMonth);
			cal.set(Calendar.YEAR, mYear);
			cal.set(Calendar.DAY_OF_MONTH, mDay);
			cal.set(Calendar.HOUR_OF_DAY, mHour);
			cal.set(Calendar.MINUTE, mMinute);
			cal.set(Calendar.SECOND, 0);		

			
			Intent alarmintent = new Intent(this, AlarmReceiver.class);
			alarmintent.putExtra("title", reminderTitle);
			alarmintent.putExtra("note", textDUP);
			alarmintent.putExtra("_id", noteId);
			// The note id, cast to int, is the request code that ties the alarm to this note.
			PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), (int)noteId, alarmintent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_DATA);

			   AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			   am.cancel(sender);
			   sender.cancel();

			    Log.i("TypeNote","Reminder was removed.");

		  }
	  	    
    }


		/**
		 * Hands the quick-notes folder id and the top-level marker to ConvertToFileTest.
		 */
		private void convertToFiles(){
			popMessage("Converting to new structure!");

			ConvertToFileTest converter = new ConvertToFileTest();
			converter.startConvert(quickFolderId, 9999999L, this);
		}

		public void resetCatUpdate() {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(TypeNote.this);
			SharedPreferences.Editor e = sp.edit();

			e.putBoolean("pref_countCategory", true);
			e.commit();
		}


	/**
	 * Counts notes and folders in the whole subtree below a folder, breadth first, and formats the
	 * totals.
	 */
	public String countFolderAndNotesTotal(int id){
			String  message = "";
		int numberOfFolders = 0, numberOfNotes = 0;
		
		DBAdapter db = new DBAdapter(TypeNote.this); 
		DBAdapter2 db2 = new DBAdapter2(TypeNote.this);
		db.open();
		db2.open();

		Cursor notes, d;
		final List<Item> allCategories = new ArrayList<Item>();
		// The list grows while it is walked and size grows with it, so every subfolder found is
		// visited in turn, grandchildren included.
		allCategories.add(new Item(id, "", "", String.valueOf(getSubId(id)),"","",""));
		int size =  allCategories.size();
		// Walks the folder tree; subfolders found are appended and visited too
    	for  (int i = 0; size > i ; i++) {   		    		
    		// Each visited folder adds its own notes and the number of its direct subfolders to
    		// the totals.
    		d = db.getTitleById(allCategories.get(i).getId(), sortOrderFolder);
    		notes = db2.getRootTitles( allCategories.get(i).getId(), sortOrder);

    		numberOfNotes = numberOfNotes + notes.getCount();
    		notes.close();
    		
    		if (d.getCount() != 0) {
    	        d.moveToPosition(-1);
    	    		while (d.moveToNext()) {
    	    			int newId = d.getInt(d.getColumnIndex("_id"));
    	    			String subcat = d.getString(d.getColumnIndex("mainfolder"));
    	    			
    	    			allCategories.add(new Item(newId, "", "", subcat, "","",""));
    	    			size++;

    	    		}    	    		
    	    		
    	        }
    		
    		numberOfFolders = numberOfFolders + d.getCount();
    		d.close();
    	}
    	
		db.close();
		db2.close();
		

		// Example: 3 notes and 1 folder give "3 <note suffix> - 1 <folder suffix>"; only folders
		// give just the folder part; nothing gives the empty string resource.
		if (numberOfFolders == 0 && numberOfNotes== 0) {
			message = getResources().getString(R.string.empty);
		} else {
    		if (numberOfNotes > 0) {
    				message = numberOfNotes + " " + getResources().getString(R.string.note_suff); 
    		}
    		
    		
    		if (numberOfNotes > 0 && numberOfFolders > 0) {
    			message = message + " - " + numberOfFolders + " " + getResources().getString(R.string.folder_suff); 
    		} else if (numberOfFolders > 0) {
    			message = numberOfFolders + " " + getResources().getString(R.string.folder_suff); 
		    }

		}
		return message;
		}

	/**
	 * Tells the Android backup service that data changed so a backup pass gets scheduled.
	 */
	public void requestBackup(){
		BackupManager bm = new BackupManager(this);
		bm.dataChanged();
	}

	/**
	 * The observer logs the restore result and rebuilds the list with what was restored.
	 */
	public void requestRestore() {
		BackupManager bm = new BackupManager(this);
		bm.requestRestore(
				new RestoreObserver() {
					public void restoreFinished(int error) {
						Log.v( "TypeNote", "Restore finished, error = " + error );

						reloadList();
					}
				}
		);
	}
	
	
	}
