/*
 * A list screen of database backup files whose names start with "note_backup", read from the app's
 * databases directory. Tapping an entry asks for confirmation and then restores through
 * BackupAdapter, reporting the result in a toast. It shares the passcode-timeout scheme: onPause
 * stores the time, and onResume starts Showcode when more than "pref_timeout" has passed.
 */
package com.RH.TypeNoteAdFree;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SystemBackups extends ListActivity {

	private static final int ACTIVITY_CREATE=0;

	public Long mLastPause;
	// Color of note from preference and default which are black and white.	
	public int noteTextColor = Color.BLACK;
	public int noteBackgroundColor = Color.WHITE;
	public String customListSize;
	
	public float listTitle;
	public float listDate;
	public float listCount;
	public float listPreview;
	
	public Boolean customListSizeOn;
	public Boolean noteTextColorOn;
	public Boolean noteBackgroundColorOn;
	public int textSize;
	public Boolean passCodeOn;
	public Boolean passCodeQuestionOn;
	public String customFontSize;
	public Boolean customFontSizeOn;
	
	private TextView txtTitle;
	private TextView txtDate;
	private TextView txtPreview;
	private TextView txtCount;
    private FileArrayAdapter adapter;
    private EditText noteEdittext;
	private List<String> item = null;
    private List<String> path = null;

    private Button ctButton;
    private Button cbButton;
	
	/** Called when the activity is first created. */ 
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.systembackup);
		setTitle("TypeNote");
		fillSpinner();
    }
    
  // Lists the internal database backups
  public void fillSpinner() {
	  // Environment.getDataDirectory() is the device data root, so the full path points at this
	  // package's databases folder.
	  String path = "/data/com.RH.TypeNoteAdFree/databases/";
	  String full = Environment.getDataDirectory() + path;
	  File f = new File(full);
	  // listFiles returns null if the folder cannot be listed; the loop then throws and the catch
	  // block leaves the list empty.
	  File[] dirs = f.listFiles();
	  List<ItemFile> dir = new ArrayList<ItemFile>();
	  List<ItemFile> fls = new ArrayList<ItemFile>();
 	 try{
 		 
 		for(File ff: dirs)
 	 	{
 		    Date lastModDate = new Date(ff.lastModified());
 		    String date_modify = DateFormat.getDateTimeInstance().format(lastModDate);
	 	   if(!ff.isDirectory())
	 	   {
	 	    
	 	        File file = ff;
	 	        String[] filenameArray = file.getName().split("\\.");
	 	        String s = filenameArray[filenameArray.length - 1];

	 	        // s is replaced with the whole file name, so the prefix test below checks the full
	 	        // name.
	 	        s = file.getName().toString();

	 	        if (s.startsWith("note_backup")) {
	 	            // The size uses integer division, e.g. 3000 bytes gives "2 Kb"; the label is
	 	            // the name without its extension.
	 	            fls.add(new ItemFile(getFileName(ff.getName()),  file.length()/1024 + " Kb", date_modify, ff.getAbsolutePath(),"icondb"));
	 	        }
	 	     }
 		}
      }catch(Exception e)
      {   
          
      }
     // Sorted by ItemFile's natural ordering; only files are added, directories are skipped.
     Collections.sort(fls);
     dir.addAll( fls );
     adapter = new FileArrayAdapter(SystemBackups.this,R.layout.file_view,dir);
	 setListAdapter(adapter);

  }
  
  /**
   * Cuts at the last dot, e.g. "a.b.db" gives "a.b"; a name with no dot is returned unchanged.
   */
  public String getFileName(String fullPath) {
      String newName = fullPath;
      int dotIndex = newName.lastIndexOf('.');
      if (dotIndex >= 0) {
          newName = newName.substring(0, dotIndex);
      }
      return newName;
  }  
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	      ItemFile o = adapter.getItem(position);
	      // restore receives the item's name as built in fillSpinner.
	      final String path = o.getName().toString();
	      String title = "Restore file";
	      AlertDialog.Builder alert = new AlertDialog.Builder(this);
	      alert.setView(null); 
	      alert.setTitle(title);
	      alert.setIcon(android.R.drawable.ic_dialog_alert);
	      alert.setMessage("Please confirm that you want to restore this file.");
	      alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {
	    	  restore(path);
	      }});
	      alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int whichButton) {
	         dialog.cancel();
	      }});
	      alert.show();     
	
  }
  
  
  
	/**
	 * Runs the restore and then checks it with BackupAdapter's success test; an IOException
	 * reports a failure.
	 */
	public void restore(String path) {
		
		try {
			BackupAdapter.InternalDbBackupRestore(path);
			if (BackupAdapter.InternalDbBackupRestoreSuccess(path)) {
		  	popMessage("Restored two files.");  	
			}
			else {
			  	popMessage("Restore FAILED!");    	
			}

		} catch (IOException e) {
			e.printStackTrace();
			popMessage("Restore FAILED!");
		}
		
	}
		
 public void clickBack(View v) {
	 finish();
 }	

 private void popMessage(String text) {
 	Toast.makeText(SystemBackups.this, text, Toast.LENGTH_LONG).show();
  }
 
 /** Get timestamp, save passcode lock to preferences */
 
 private void saveTime() {
     mLastPause = new Date().getTime();
     SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
     SharedPreferences.Editor editor = sp.edit();
     editor.putLong("time",mLastPause);
     editor.commit();	
 }
	
 /**
  * Same rule as in SetPasscode: lock when more than the parsed timeout (default 10000 ms) has
  * passed since "time", unless the passcode is exactly "0".
  */
 private void getTime() {		
 Long mLastPause = new Date().getTime();
 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
 Long time = sp.getLong("time",0);
 String passCode = sp.getString("pref_dialog", "");
 String passTimeout = sp.getString("pref_timeout", "10000");
 
 int timeOut = 10000;
 
 try
 {
 	timeOut = Integer.parseInt(passTimeout);
 }
 catch(NumberFormatException nfe)
 {
   System.out.println("Could not parse " + nfe);
 }
     if (mLastPause - time > timeOut) {
		    // Save time again and lock the screen
			if (passCode.equals("0")) { } else {
           saveTime();
				lockScreen(); 
			}
      };
	 }
 
 
@Override
protected void onResume() {
  super.onResume();
	 // Check Passcode Lock
	 Boolean passOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_PassOn", false);
	 // The timeout check runs only when the lock is enabled.
	 if (passOn.equals(true)) { getTime(); };
}

@Override
protected void onPause() {
   super.onPause();
   // Remember timestamp
   saveTime();
}

@Override
protected void onSaveInstanceState(Bundle outState) {
   super.onSaveInstanceState(outState);
   saveState();
}

private void saveState() {
}

@Override 
public boolean onKeyDown(int keyCode, KeyEvent event) {
	 boolean result = true;
	 if(keyCode == KeyEvent.KEYCODE_BACK) {
		 // Back closes the list directly, without a confirmation.
		 finish();
	 } else {result = super.onKeyDown(keyCode, event);} 
	 return result;
}

private void lockScreen() {
	 // Starts the Showcode lock screen over this list.
	 Intent i = new Intent(this, Showcode.class);
	 startActivityForResult(i, ACTIVITY_CREATE);
}


	
}
