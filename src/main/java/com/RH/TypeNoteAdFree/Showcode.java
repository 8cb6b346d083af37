/*
 * A lock screen that finishes itself once the typed text equals the stored passcode. A TextWatcher
 * runs the check on each edit while the text is at most 4 characters long; a wrong 4-character
 * entry is cleared and a warning label is shown. When the secret question is enabled, a Recover
 * menu item swaps the passcode bar for an answer bar. A correct answer opens a dialog that clears
 * every passcode preference. Back sends the task to the background instead of closing the lock.
 */
package com.RH.TypeNoteAdFree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

public class  Showcode extends ActionBarActivity implements View.OnClickListener {

    private int result = 0;
    private String inStr = "0";
    private char lastOperator = ' ';
    
    private EditText txtResult;
    private EditText txtAnswer;
    private TextView txtWrongCode;
    private TextView txtWrongAnswer;
    private boolean _always;
    private String _id;
    private Long _cat;
    
    private static final int ACTIVITY_EDIT=1;
    private static final int ACTIVITY_CREATE=0;
    private static final int RECOVER = Menu.FIRST;
    protected ImageView image;
    private RelativeLayout recoverBar;
    private RelativeLayout EditBar;
   
     /** Called when the activity is first created. */
    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarNew);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.app_fullname));
            toolbar.setSubtitle(getResources().getString(R.string.pass_message));
            setSupportActionBar(toolbar);
        }

        // Extras are optional; without them _always stays false and _id and _cat stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) { _always = extras.getBoolean("_always"); }
        _id = extras != null ? extras.getString("_id") : null;
        _cat = extras != null ? extras.getLong("_cat") : null;
        
        txtResult = (EditText) findViewById(R.id.txtResultId);
        txtWrongCode= (TextView) findViewById(R.id.TextView02);
        // The wrong-code label stays hidden until resetText shows it after a failed 4-character
        // entry.
        txtWrongCode.setVisibility(View.GONE);
        txtResult.setText("");
        
        EditBar= ((RelativeLayout) findViewById(R.id.EditBar));
        recoverBar= ((RelativeLayout) findViewById(R.id.RecoverBar));
        // The answer bar stays hidden until the Recover menu item is chosen.
        recoverBar.setVisibility(View.GONE);
        txtAnswer = (EditText) findViewById(R.id.txtAnswerId);
        txtAnswer.setText("");
        
        Button btnAdd = (Button) findViewById(R.id.button1);
        
        // add Button Listener
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // A correct answer leads to the reset dialog. A wrong one clears the answer,
                 // switches back to the passcode bar and shows a toast.
                 if (checkSecurityQuestion()) {
                	 setResult(RESULT_OK);
                	 resetPasscode();
                 } else {
                	 // Message
                	 txtAnswer.setText("");
                     recoverBar.setVisibility(View.GONE);
                     popMessage(getResources().getString(R.string.passcode_wrong_answer));
                     EditBar.setVisibility(View.VISIBLE);
                 }	
            }});
        
       txtResult.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on every change while the text has at most 4 characters; longer
                // text is never compared.
                if (txtResult.getText().length() <= 4) {
                    saveState();
                }
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

        });
    }

     /*Creates the menu items*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Recover is added only when the secret question is enabled.
        Boolean secretQuestion = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_passcodeQuestionOn", false);
		if (secretQuestion) { menu.add(0, RECOVER, 0, getResources().getString(R.string.action_recover)).setIcon(android.R.drawable.ic_menu_revert); }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result = true;
        switch (item.getItemId()) {
	        case RECOVER:
	    		 // The stored question is shown as the hint of the answer field, and the answer
	    		 // bar replaces the passcode bar.
	    		 String secretQuestion = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_passcodeQuestion", "");
	    		 txtAnswer.setHint(secretQuestion);
	     	     recoverBar.setVisibility(View.VISIBLE);
	     	     EditBar.setVisibility(View.GONE);
	     	    result = true;
                break;
            default:
            	result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private Boolean checkPass() {
    	// Falls back to "0000" when no passcode is stored; a mismatch goes through resetText.
    	String passCode = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_dialog", "0000");
    	if (passCode.toString().equals(txtResult.getText().toString())) {
       	 return true;	   }
        else {
       	 resetText();
       	 return false;}
    }
    
    private Boolean checkSecurityQuestion() {
    	String Answer = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_passcodeAnswer", "");
    	
    	// Exact, case-sensitive comparison; an empty stored answer matches an empty input.
    	if (Answer.toString().equals(txtAnswer.getText().toString())) {
    		return true;
      	 	} else {
      	 		return false;
      	 	}
    }
    
    @Override 
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    private void saveTime() {
        Long mLastPause = new Date().getTime();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("time",mLastPause);
        editor.commit();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void saveState() {
    	// The time is saved before finishing, so the getTime check in the activity underneath sees
    	// a short gap when it resumes and does not lock again at once.
    	if (checkPass()) { this.saveTime(); finish(); };
   }
    
    private void resetText() {
        txtWrongCode.setVisibility(View.GONE);
        // Clears only at exactly 4 characters, e.g. stored "1234" and typed "1235". setText("")
        // fires the watcher again, which reaches resetText and hides the label, so the label is
        // made visible only after clearing.
        if (txtResult.getText().length() == 4) {txtResult.setText(""); txtWrongCode.setVisibility(View.VISIBLE);};
   }
    
    private void resetPasscode() {
   	 AlertDialog.Builder alert = new AlertDialog.Builder(this);
   	 alert.setView(null); 
   	 alert.setTitle(getResources().getString(R.string.passcode_reset));
   	 alert.setIcon(android.R.drawable.ic_dialog_alert);
   	 alert.setMessage(getResources().getString(R.string.passcode_reset_passcode_msg));
   	 alert.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
   	 public void onClick(DialogInterface dialog, int whichButton) {
   		 // The dialog has only an OK button; dismissing it leaves the lock screen in place.
   		 doResetPasscode();
   	    }
   	 });
     alert.show();
   } 
     
    /**
     * Turns off the lock and the question, empties the code, question and answer, and sets the
     * timeout to "5000". With "pref_PassOn" false, the onResume checks in the other activities
     * skip getTime.
     */
    private void doResetPasscode() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("pref_PassOn", false);
        editor.putString("pref_dialog", "");
        editor.putBoolean("pref_passcodeQuestionOn", false);
        editor.putString("pref_passcodeQuestion", "");
        editor.putString("pref_passcodeAnswer", "");
        editor.putString("pref_timeout", "5000");
        editor.commit();
        finish();
   }
   
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 boolean result = true;
       if(keyCode == KeyEvent.KEYCODE_BACK) {
    	 // Back sends the app to the background instead of leaving the lock screen
    	 this.moveTaskToBack(true);
       } else {result = super.onKeyDown(keyCode, event);} 
       return result;
    }

    @Override
	public void onClick(View v) {
	
	}
    
    private void popMessage(String text) {
    	Toast.makeText(Showcode.this, text, Toast.LENGTH_LONG).show();
     }
	
}
