/*
 * A settings screen for the passcode lock, which keeps everything in the default
 * SharedPreferences. onCreate reads the stored values; when the lock is already on, the current
 * passcode must be entered in a dialog before populateFields fills the widgets. Every way out
 * (back key, toolbar home, the Close menu item, clickBack) goes through checkFields, which calls
 * saveData and finishes only when the input passes its checks. Separately, onPause stores a
 * timestamp under "time" and onResume compares the elapsed time with "pref_timeout" to decide
 * whether to launch Showcode.
 */
package com.RH.TypeNoteAdFree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Date;

public class SetPasscode extends ActionBarActivity {

	private static final int ACTIVITY_EDIT=1;
	/**
	 * Item id of the Close entry added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int CLOSE = Menu.FIRST;
    /**
     * Request code passed when lockScreen starts Showcode.
     */
    private static final int ACTIVITY_CREATE=0;

    private EditText passcodeText;
    private EditText passcodeReText;
    private EditText passcodeQuestion;
    private EditText passcodeAnswer;
	private CheckBox checkBoxPasscode;
    private CheckBox checkBoxQuestion;

    private Spinner spinner1;
    /**
     * Copies of the stored preferences, loaded once in onCreate; passTimeout holds milliseconds as
     * a string.
     */
    public Boolean passCodeOn;
    public Boolean passCodeQuestionOn;
    private String passCode;
    private String passCodeQuestion;
    private String passCodeAnswer;
    private String passTimeout;
    // Last time app was used;
    public Long mLastPause;
    Toolbar toolbar;

    /** Called when the activity is first created. */
    @Override
	 public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.passcodesetup);
        setTitle("TypeNote Pro");
        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbarNew);
        // findViewById returns null when the layout has no such id, so the toolbar is only
        // configured if present.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);
            toolbar.setTitle("TypeNote Pro");
            setSupportActionBar(toolbar);
        }
        // Get passcode preference if existing
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		passCodeOn = sp.getBoolean("pref_PassOn", false);
		passCode = sp.getString("pref_dialog", "");
		passCodeQuestionOn = sp.getBoolean("pref_passcodeQuestionOn", false);
		passCodeQuestion = sp.getString("pref_passcodeQuestion", "");
		passCodeAnswer = sp.getString("pref_passcodeAnswer", "");
		// Default "10000" agrees with the 10-second fallback used by populateFields and
		// getTimeoutValue.
		passTimeout = sp.getString("pref_timeout", "10000");
        // Initiate parts of screen
        passcodeText = (EditText) findViewById(R.id.editText1);
        passcodeReText = (EditText) findViewById(R.id.editText2);
        passcodeQuestion = (EditText) findViewById(R.id.editText3);
        passcodeAnswer = (EditText) findViewById(R.id.editText4);
	    checkBoxPasscode = (CheckBox) findViewById(R.id.checkBoxCustomText);
		checkBoxQuestion = (CheckBox) findViewById(R.id.checkBoxQuestion);
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		// With the lock on, the widgets stay empty until the Unlock button in checkPasscode
		// accepts the code.
		if (passCodeOn) { checkPasscode();}
			else { populateFields();}
	 }

	// Populate fields back to check-boxes etc.
	public void populateFields() {
		if (passCodeOn) { checkBoxPasscode.setChecked(true);}
		else { checkBoxPasscode.setChecked(false);}
		passcodeText.setText(passCode);
		passcodeReText.setText(passCode);
		if (passCodeQuestionOn) { checkBoxQuestion.setChecked(true);}
		else { checkBoxQuestion.setChecked(false);}
        // Maps the stored millisecond string to a spinner label, e.g. "30000" gives "30 seconds";
        // any value not listed keeps "10 seconds".
        String timeoutString = "10 seconds";
        if (passTimeout.equals("5000")) { timeoutString = "5 seconds";};
        if (passTimeout.equals("15000")) { timeoutString = "15 seconds";};
        if (passTimeout.equals("30000")) { timeoutString = "30 seconds";};
        if (passTimeout.equals("45000")) { timeoutString = "45 seconds";};
        if (passTimeout.equals("60000")) { timeoutString = "1 minute";};
        if (passTimeout.equals("120000")) { timeoutString = "2 minutes";};
		// getIndex returns position 0 when no spinner entry matches the label.
		spinner1.setSelection(getIndex(spinner1,timeoutString));
        passcodeQuestion.setText(passCodeQuestion);
        passcodeAnswer.setText(passCodeAnswer);
	}

	/*Creates the menu items*/																
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(0, CLOSE, 0, "Close").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return result;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
	        // Close and the toolbar navigation icon (android.R.id.home) both fall through to
	        // checkFields, so leaving by either route validates and saves.
	        case CLOSE:
	        case android.R.id.home:
                checkFields();
                break;
            default:
            	result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    
    private int getIndex(Spinner spinner1, String myString)
    {
    	// Compares ignoring case; if several entries match, the last match wins, and 0 is returned
    	// when none match.
    	int index = 0;
    	for (int i=0;i<spinner1.getCount();i++){
			if (spinner1.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
				index = i;
			}
    	}
    	return index;
   	}


    /**
     * Writes all six passcode keys straight from the widgets; commit() writes synchronously, so
     * the values are stored before finish() runs in checkFields.
     */
    private void saveData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pref_PassOn", checkBoxPasscode.isChecked());
        editor.putString("pref_dialog", passcodeText.getText().toString());
        editor.putBoolean("pref_passcodeQuestionOn", checkBoxQuestion.isChecked());
        editor.putString("pref_passcodeQuestion", passcodeQuestion.getText().toString());
        editor.putString("pref_passcodeAnswer", passcodeAnswer.getText().toString());
        // Converts the selected label back to milliseconds, the inverse of the mapping in
        // populateFields.
        editor.putString("pref_timeout", getTimeoutValue(spinner1.getSelectedItem().toString()));
        editor.commit();
    }
    
    /**
     * For example "1 minute" becomes "60000"; any label not listed becomes "10000".
     */
    private String getTimeoutValue(String input) {
    	String output = "10000";
    	if (input.equals("5 seconds")) {output = "5000"; };
    	if (input.equals("15 seconds")) {output = "15000"; };
    	if (input.equals("30 seconds")) {output = "30000"; };
    	if (input.equals("45 seconds")) {output = "45000"; };
    	if (input.equals("1 minute")) {output = "60000"; };
    	if (input.equals("2 minutes")) {output = "120000"; };
    	return output;
    }
    
	/**
	 * Takes the same validated exit path as the back key.
	 */
	public void clickBack(View v) {
        checkFields();
	}
  
    private void popMessage(String text) {
    	Toast.makeText(SetPasscode.this, text, Toast.LENGTH_LONG).show();
     }
    
    /** Get timestamp, save passcode lock to preferences */
    
    private void saveTime() {
        // Epoch milliseconds stored under "time"; getTime here and in the other activities read
        // this key as the last-activity mark.
        mLastPause = new Date().getTime();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("time",mLastPause);
        editor.commit();	
	}
	
	/**
	 * Locks when more than the timeout has passed since the stored "time". Example: stored 1000,
	 * now 12500, timeout "10000" gives 11500 > 10000, so it locks. An unparsable timeout keeps
	 * 10000, and a stored passcode of exactly "0" never locks.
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
                // The timestamp is refreshed before Showcode is launched.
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
	 // The elapsed-time check runs only while "pref_PassOn" is true.
	 if (passOn.equals(true)) { getTime(); };
 }

 @Override
 protected void onPause() {
     // Recording the time whenever the screen leaves the foreground gives onResume its reference
     // point.
     super.onPause();
     // Remember timestamp
     saveTime();
 }

 @Override
 protected void onSaveInstanceState(Bundle outState) {
     super.onSaveInstanceState(outState);
     // saveState has an empty body, so nothing is added to the bundle.
     saveState();
 }
 
 private void saveState() {
 }

 @Override 
 public boolean onKeyDown(int keyCode, KeyEvent event) {
	 boolean result = true;
	 // Back is consumed (returns true) and does not finish the screen unless checkFields lets it.
	 if(keyCode == KeyEvent.KEYCODE_BACK) {
		 checkFields();
	 } else {result = super.onKeyDown(keyCode, event);} 
	 return result;
 }

 /**
  * Saves and finishes only when both passcode entries are equal; two empty entries count as equal.
  */
 private void checkFields() {
     String p1 = passcodeText.getText().toString();
     String p2 = passcodeReText.getText().toString();
     if (p1.equals(p2)) {
    	 // If the secret question is enabled, an empty answer blocks saving even when the codes
    	 // match.
    	 if (checkBoxQuestion.isChecked() && passcodeAnswer.getText().toString().equals("")) {
    		popMessage("Please fill in an answer to your Secret Question!");
    	 }
    	 else {
	         saveData();
	         finish();
    	 }
     } else {
    	 popMessage("The codes don't match. Please try again.");
     }
	 
 }
 
 /**
  * Yes finishes without writing any preferences; No only dismisses the dialog.
  */
 private void exitWithoutSave() {
	 AlertDialog.Builder alert = new AlertDialog.Builder(this);
	 alert.setView(null); 
	 alert.setTitle("Exit");
	 alert.setIcon(android.R.drawable.ic_dialog_alert);
	 alert.setMessage("Do you want to exit without saving the changes?");
	 alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) {
             finish();
	     }
	 });
	 alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int whichButton) {
	         // Canceled.
	         dialog.cancel();
	     }});
	 alert.show(); 
 } 
 
 /**
  * Asks for the current passcode in a numeric password field. setCancelable(false) stops back or
  * an outside tap from dismissing the dialog, so the user must press Unlock or Cancel.
  */
 private void checkPasscode() {
	 AlertDialog.Builder alert = new AlertDialog.Builder(this);
	 final EditText input;
	 input = new EditText(this);
	 input.setInputType(InputType.TYPE_CLASS_NUMBER 
	         | InputType.TYPE_NUMBER_FLAG_SIGNED
	         | InputType.TYPE_NUMBER_FLAG_DECIMAL
	         | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	 
	 alert.setView(input); 
	 alert.setTitle("Passcode");
	 alert.setMessage("Please enter your passcode:");
	 alert.setCancelable(false); 
	 alert.setPositiveButton("Unlock", new DialogInterface.OnClickListener() {
	 public void onClick(DialogInterface dialog, int whichButton) {
	     // Compared with the passCode value loaded in onCreate, not a fresh read of the
	     // preferences.
	     if (passCode.toString().equals(input.getText().toString())) {
	    	 populateFields();
	     } else {
	    	 popMessage("Wrong code!");
	    	 // A wrong code opens a new dialog, so the prompt repeats until the code matches or
	    	 // Cancel is pressed.
	    	 checkPasscode();
	     }
	 };});
	 alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	     public void onClick(DialogInterface dialog, int whichButton) {
	         // Canceled.
	         dialog.cancel();
	         // Cancel closes the whole settings screen, so the stored values are never shown
	         // without the passcode.
	         finish();
	     }});
	 alert.show();
 }
	
 private void lockScreen() {
	 // Opens the Showcode lock screen on top of this one.
	 Intent i = new Intent(this, Showcode.class);
	 startActivityForResult(i, ACTIVITY_CREATE);
 }
 
}
