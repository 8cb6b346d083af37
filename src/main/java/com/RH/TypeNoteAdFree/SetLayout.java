/*
 * Lets the user preview and save how notes and note lists look: the note font size, three list
 * text sizes, and the note text and background colours. onCreate reads the stored values from the
 * default SharedPreferences and wires seek bars, toggles and colour buttons to a sample note field
 * and sample list texts. It then sets the controls to the stored state. Leaving through the
 * toolbar home button, the back key or clickBack runs saveData, which writes the controls back
 * under the same keys before finish. Separately, onPause stamps the time, and onResume, when a
 * pass code is enabled, opens Showcode if the pause outlasted the configured timeout.
 */
package com.RH.TypeNoteAdFree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Extends the support-library ActionBarActivity so setSupportActionBar can install the layout's
 * Toolbar as the action bar.
 */
public class SetLayout extends ActionBarActivity {

    /**
     * Request code passed with the Showcode launch in lockScreen.
     */
    private static final int ACTIVITY_CREATE = 0;
    private EditText noteEdittext;
	private SeekBar seekBarNote;
	private SeekBar seekBarMain;
	private SeekBar seekBarPreview;
	private SeekBar seekBarStatus;
	private TextView txtTitle;
	private TextView txtPreview;
	private TextView txtCount;
	private TextView txtDate;
    public int textSize;
    private Button cbButton;
    private Button ctButton;
    /**
     * The colour fields start as black and white and are replaced by stored values in onCreate and
     * by the picker callbacks. They are what saveData persists, whether or not their toggles are
     * checked.
     */
    public int noteTextColor = Color.BLACK;
    public int noteBackgroundColor = Color.WHITE;
    public Boolean noteBackgroundColorOn;
    public Boolean noteTextColorOn;
    public Boolean customFontSizeOn;
    public Boolean customListSizeOn;
    public int customFontSizeNote;
    public int customListSizeMain;
    public int customListSizePreview;
    public int customListSizeStatus;
    public String customFontSize;
    public String customListSize;
    private ToggleButton tbBackgroundColorOn;
    private ToggleButton tbTextColorOn;
    private ToggleButton tbTextSizeOn;
    private ToggleButton tbListSizeOn;
    
    
    public Boolean passCodeOn;
    public Boolean passCodeQuestionOn;
    /**
     * Time of the last pause in milliseconds, set by saveTime and stored under "time".
     */
    public Long mLastPause; 
    public float listTitle;
    public float listPreview;
    public float listDate;
    public float listCount;
	Toolbar toolbar;     
     
   @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        textSize = 14;
        
        // These defaults (22, 18, 13, 11) are the same sizes the toggle-off branches below fall
        // back to.
        SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(SetLayout.this);
        customFontSizeOn = Prefs.getBoolean("pref_CustomFontSizeOn", false);
        customFontSizeNote = Prefs.getInt("pref_CustomFontSizeNote", 22);
        customListSizeOn = Prefs.getBoolean("pref_CustomListSizeOn", false);
        customListSizeMain = Prefs.getInt("pref_CustomListSizeMain", 18);
        customListSizePreview = Prefs.getInt("pref_CustomListSizePreview", 13);
        customListSizeStatus = Prefs.getInt("pref_CustomListSizeStatus", 11);
        noteTextColorOn = Prefs.getBoolean("pref_noteTextColorOn", false);
        noteTextColor = Prefs.getInt("pref_noteTextColor", Color.BLACK);
        noteBackgroundColorOn = Prefs.getBoolean("pref_noteBackgroundColorOn", false);
        noteBackgroundColor = Prefs.getInt("pref_noteBackgroundColor", Color.WHITE);
        
        setContentView(R.layout.layoutsetup);
        setTitle(getResources().getString(R.string.app_fullname));
        
        toolbar = (Toolbar) findViewById(R.id.toolbarNew);
           
        // The toolbar is only configured when the layout provides one; as the support action bar,
        // its navigation icon reports as android.R.id.home in onOptionsItemSelected.
        if (toolbar != null) {
           		toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);
        		toolbar.setTitle("TypeNote Pro");
           		setSupportActionBar(toolbar);
           }
        noteEdittext = (EditText) findViewById(R.id.editText1);	
        // Starts white to match the untoggled state; the stored colour is applied further down
        // only when its toggle was saved as on.
        noteEdittext.setBackgroundColor(Color.WHITE);
        seekBarNote = (SeekBar) findViewById(R.id.seekBarNote);
        seekBarMain = (SeekBar) findViewById(R.id.seekBarMain);
        seekBarPreview = (SeekBar) findViewById(R.id.seekBarPreview);
        seekBarStatus = (SeekBar) findViewById(R.id.seekBarStatus);
        txtTitle = (TextView) findViewById(R.id.txtNote);
        txtPreview = (TextView) findViewById(R.id.txtPreview);
        txtCount = (TextView) findViewById(R.id.txtCount);
        txtDate = (TextView) findViewById(R.id.txtDate);
        
        // Sample timestamp for the status line, whose size seekBarStatus controls.
        long date = System.currentTimeMillis();
        txtDate.setText(getDateTimeFromMilliseconds(date,"dd/MM/yyyy hh:mm:ss.SSS"));
        
        tbBackgroundColorOn = (ToggleButton) findViewById(R.id.toggleButton1);
        tbTextColorOn = (ToggleButton) findViewById(R.id.toggleButton2);
        tbTextSizeOn = (ToggleButton) findViewById(R.id.toggleButton3);
        tbListSizeOn = (ToggleButton) findViewById(R.id.toggleButton4);
        
        // Each seek bar previews its size live and is kept at a minimum of 5
        seekBarNote.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Only progress changes matter here; touch start and stop are ignored.
            @Override       
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override                       
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            		int MIN = 5;
                	// Example: a drag to 3 calls setProgress(5), which fires this method again
                	// with 5 and sets the note preview to 5 sp; values of 5 or more are used
                	// directly as sp.
                	if(progress < MIN) {
                	seekBarNote.setProgress(5);
                    }else {
                    	noteEdittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
                	}
            }
        });
        
        seekBarMain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override       
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override                       
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            		int MIN = 5;
                	if(progress < MIN) {
                	seekBarMain.setProgress(5);
                    }else {
                    	txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
                	}    
               }
        });
        
        seekBarPreview.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override       
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override                       
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	int MIN = 5;
            	if(progress < MIN) {
               		seekBarPreview.setProgress(5);
                }else {
                   	txtPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
                 }
            }
        });
        
        seekBarStatus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override       
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override                       
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	int MIN = 5;
            	if(progress < MIN) {
               		seekBarStatus.setProgress(5);
                }else {
                   	// One status size drives both the date and count samples together.
                   	txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
                   	txtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
                 }
            }
        });
        
        tbBackgroundColorOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// isChecked already reflects the new state when onClick runs, so checked applies
            	// the chosen colour and unchecked restores white.
            	if (tbBackgroundColorOn.isChecked()) {
            		noteEdittext.setBackgroundColor(noteBackgroundColor);
            	}else {
            		noteEdittext.setBackgroundColor(Color.WHITE);
            	}
            }
        });
        
        tbTextColorOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (tbTextColorOn.isChecked()) {
            		noteEdittext.setTextColor(noteTextColor);
            	}else {
            		noteEdittext.setTextColor(Color.BLACK);
            	}
            }
        });
        
        tbTextSizeOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (tbTextSizeOn.isChecked()) {       		
            		// On reads the seek bar's current value; off restores 22 sp, the default of
            		// pref_CustomFontSizeNote.
            		noteEdittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, seekBarNote.getProgress());
            	}else {
            		noteEdittext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            	}
            }
        });
        
        tbListSizeOn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Checked applies all three list seek bars, with the status bar used for both date
            	// and count. Unchecked restores 18, 13 and 11 sp, the defaults read in onCreate.
            	if (tbListSizeOn.isChecked()) {
            		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, seekBarMain.getProgress());
            		txtPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, seekBarPreview.getProgress());
            		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, seekBarStatus.getProgress());
            		txtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, seekBarStatus.getProgress());
            	}else {
            		txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            		txtPreview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            		txtDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            		txtCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            	}
            }
        });
        
        // Listeners are attached before these calls, so each setProgress that changes the value
        // runs onProgressChanged and resizes the preview views to the stored sizes, independent of
        // the size toggles.
        seekBarNote.setProgress(customFontSizeNote);
        seekBarMain.setProgress(customListSizeMain);
        seekBarPreview.setProgress(customListSizePreview);
        seekBarStatus.setProgress(customListSizeStatus);
     
        cbButton = (Button) findViewById(R.id.colorNoteBackgroundButton);
        cbButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setNoteBackgroundColor();
            }
        });
        
        ctButton = (Button) findViewById(R.id.colorNoteTextButton);
        ctButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	setNoteTextColor();
            }
        });
    
    	// setChecked does not fire the OnClickListeners above, so the toggles only show the stored
    	// state here. The colour branches therefore apply their colours themselves.
    	if (customListSizeOn){
    		tbListSizeOn.setChecked(true); 	
    	}else {
    		tbListSizeOn.setChecked(false);
    	}
    	
    	if (noteBackgroundColorOn){
    		noteEdittext.setBackgroundColor(noteBackgroundColor);
    		tbBackgroundColorOn.setChecked(true);
    	}else {
    		tbBackgroundColorOn.setChecked(false);
    	}
    	
    	if (noteTextColorOn){
    		noteEdittext.setTextColor(noteTextColor);
    		tbTextColorOn.setChecked(true);
    	}else {
    		tbTextColorOn.setChecked(false);
    	}      	
    	
    	if (customFontSizeOn){
    		tbTextSizeOn.setChecked(true);
    	}else {
    		tbTextSizeOn.setChecked(false);
    	}	
    }
   
    // The date is returned in the locale's default form; dateFormat is only parsed
    public static String getDateTimeFromMilliseconds(long milliSeconds, String dateFormat) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        Date today = calendar.getTime();
        		
        return today.toLocaleString();
}
    
	public void populateFields() {		
	}
  
	 /**
	  * Opens a ColorPickerDialog seeded with the current background colour. A selection is
	  * previewed at once and kept in noteBackgroundColor for saveData, even while
	  * tbBackgroundColorOn is off.
	  */
	 private void setNoteBackgroundColor(){
		 int initialColor = noteBackgroundColor;
		 ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, initialColor, new ColorPickerDialog.OnColorSelectedListener() {
	          
	             @Override
	             public void onColorSelected(int color) {
	                 noteEdittext.setBackgroundColor(color);
	                 noteBackgroundColor = color; 
	             }                
	     });
	     colorPickerDialog.show();
	
	}

	 /**
	  * Same flow as setNoteBackgroundColor, but for the note text colour and noteTextColor.
	  */
	 private void setNoteTextColor(){
		 int initialColor = noteTextColor;
		 ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, initialColor, new ColorPickerDialog.OnColorSelectedListener() {
	          
	             @Override
	             public void onColorSelected(int color) {
	                 noteEdittext.setTextColor(color);
	                 noteTextColor = color; 
	             }                
	     });
	     colorPickerDialog.show();
	
	}
	 
	 /**
	  * Formats the colour's red, blue and green components, each 0 to 255 as returned by Color,
	  * into a short toast.
	  */
	 private void showToast(int color){
	     String toastMsg ="R: " + Color.red(color) + " B: " + Color.blue(color) + " G: " + Color.green(color);
	     Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	 }
	      
	 /**
	  * Scans every item and keeps the last case-insensitive match of myString against each item's
	  * toString. It returns 0 when nothing matches, the same result as a match at the first
	  * position.
	  */
	 private int getIndex(Spinner spinner1, String myString)
	 {
	      int index = 0;
	      for (int i=0;i<spinner1.getCount();i++){
	      if (spinner1.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
	      index = i;
	      }
	 }
	      return index;
	 }
	  
	 /**
	  * Starts at 20 and replaces it when Size is == to one of the label literals: Micro 12, Small
	  * 14, Medium 18, Normal 22, Big 26, Very big 30. The Micro test stands apart from the else-if
	  * chain, but since the labels differ, at most one branch assigns.
	  */
	 private float textSize(String Size){
		  float result = 20;
		  if (Size == "Micro") {
			  result = 12;
		  }
		  
		  if (Size == "Small") {
			  result = 14;
		  }else if (Size == "Medium") {
			  result = 18;
		  }else if (Size == "Normal") {
			  result = 22;
		  }else if (Size == "Big") {
			  result = 26;
		  }else if (Size == "Very big") {
			  result = 30;
		  }
		  
		  return result;
	  }
	   
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     switch (item.getItemId()) {
	 
	         // Home, the toolbar's navigation button, saves before finishing; it is the same exit
	         // path as clickBack and the back key.
	         case android.R.id.home:
	         	  saveData();
	              finish();
	             return true;
	 
	         default:
	             return super.onOptionsItemSelected(item);
	     }
	   }
	
    private void saveData() {
    	
    	// Writes under the same keys onCreate reads, so the next launch restores these controls.
    	// Seek bar progress is stored even when its toggle is off.
    	SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(SetLayout.this);
    	SharedPreferences.Editor e1 = Prefs.edit();
    	    	
    	e1.putBoolean("pref_CustomFontSizeOn", tbTextSizeOn.isChecked());	
      	e1.putInt("pref_CustomFontSizeNote", seekBarNote.getProgress());
      	e1.putBoolean("pref_CustomListSizeOn", tbListSizeOn.isChecked());
      	e1.putInt("pref_CustomListSizeMain", seekBarMain.getProgress());
      	e1.putInt("pref_CustomListSizePreview", seekBarPreview.getProgress());
      	e1.putInt("pref_CustomListSizeStatus", seekBarStatus.getProgress());
      	e1.putBoolean("pref_noteTextColorOn", tbTextColorOn.isChecked());
      	e1.putBoolean("pref_noteBackgroundColorOn", tbBackgroundColorOn.isChecked());
      	e1.putInt("pref_noteTextColor", noteTextColor);
      	e1.putInt("pref_noteBackgroundColor", noteBackgroundColor);  	
      	// commit writes synchronously, so the values are stored before the callers reach finish.
      	e1.commit();
    }
    
    /**
     * Public with a single View parameter, the signature an android:onClick attribute requires.
     */
    public void clickBack(View v) {
        saveData();
  	    finish();
    }   

 private void popMessage(String text){
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }   
    
 private void saveState() {
 }

 /**
  * Records the current time as the pause stamp that getTime compares against on the next resume.
  */
 private void saveTime() {
	 	mLastPause = new Date().getTime();
		SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(SetLayout.this);
		SharedPreferences.Editor e1 = Prefs.edit();
		e1.putLong("time", mLastPause);
		e1.commit();
 }
 
 // Locks the screen when the pass code timeout has passed since the last pause
 private void getTime() {
	    // This local shadows the field and holds the current time, not a pause time.
	    Long mLastPause = new Date().getTime();	  	
	    SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(SetLayout.this);
		// A missing stamp reads as 0, which makes the gap the whole current epoch time and so
		// exceeds any realistic timeout.
		Long time = Prefs.getLong("time", 0);
		String passCode = Prefs.getString("pref_dialog", "");
		String passTimeout = Prefs.getString("pref_timeout", "10000");
		
		// pref_timeout is a string of milliseconds; if it fails to parse, the 10000 ms default
		// stays in force.
		int timeOut = 10000;
		    try {  
		    	timeOut = Integer.parseInt(passTimeout);
		    }catch(NumberFormatException nfe) {  
		      System.out.println("Could not parse " + nfe);  
		    }
		// Example: stamp 1,000,000, now 1,012,000 and timeout 10000 give a gap of 12000, so the
		// screen locks unless the pref_dialog value is "0". saveTime restamps first, so a resume
		// within the timeout afterwards does not lock again.
		if (mLastPause - time > timeOut ){
			if (!passCode.equals("0")) {
		    	saveTime();
		    	lockScreen();
			}
		}	
 }
 
 @Override
 protected void onResume() {
     super.onResume();
     
     SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(SetLayout.this);
     // The timeout check runs only when pref_PassOn is set; otherwise resuming never locks.
     Boolean passOn = Prefs.getBoolean("pref_PassOn", false);
     
     if (passOn.equals(true)){
    	 getTime();
     }
 }
 
 @Override
 protected void onPause() {	
     super.onPause();
	 // Runs on each pause, including the one caused by starting Showcode, so the stamp reflects
	 // the latest time the activity left the foreground.
	 saveTime();
 }
    
 @Override
 protected void onSaveInstanceState(Bundle outState) {
     super.onSaveInstanceState(outState);
     saveState();
 }

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
     // Back saves and finishes here and returns true to consume the key, so the default back
     // handling does not run; other keys go to the superclass.
     if (keyCode == KeyEvent.KEYCODE_BACK) {
       	  saveData();
          finish();
         return true;
     }

     return super.onKeyDown(keyCode, event);
 }

 
 private void lockScreen() {
   // Launches Showcode for a result with request code ACTIVITY_CREATE (0).
   Intent i = new Intent(this, Showcode.class);
   startActivityForResult(i, ACTIVITY_CREATE);
 }
 
    
}
