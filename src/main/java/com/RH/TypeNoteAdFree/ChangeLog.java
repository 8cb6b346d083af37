/*
 * Shows the changelog page bundled in the app assets in a zoomable WebView, with a toolbar whose
 * back icon, Close item and back key all finish the screen. On each resume the page reloads, and,
 * when the passcode preference is on, the time since the last pause decides whether the passcode
 * screen opens. The pause time is stored under the shared "time" preference key, the same one the
 * other screens use.
 */
package com.RH.TypeNoteAdFree;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import java.util.Date;

public class ChangeLog extends ActionBarActivity {

    private Long mRowId;
    private Long mRowId2;
    private static final int ACTIVITY_CREATE=0;
    private static final int ACTIVITY_EDIT=1;
    private static final int CLOSE = Menu.FIRST;
    private Boolean backClick;
    public long mLastPause;
    protected String path;
    Toolbar toolbar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changelog);
        toolbar = (Toolbar) findViewById(R.id.toolbarNew);
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);
            toolbar.setTitle(getResources().getString(R.string.app_fullname));
            setSupportActionBar(toolbar);
        }

        // Saved instance state is read first; the intent extras are used only when no saved value
        // exists.
        mRowId = (savedInstanceState == null) ? null :
                (Long) savedInstanceState.getSerializable("_id");
        mRowId2 = (savedInstanceState == null) ? null :
                (Long) savedInstanceState.getSerializable("_id2");

        if (mRowId == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // With neither saved state nor extras, onCreate stops here and neither row id is
                // set. The page is still loaded later by onResume.
                return;
            }
            // Bundle.getLong returns 0 when the "_id" key is absent, so mRowId is 0 rather than
            // null in that case.
            mRowId = (extras != null) ? extras.getLong("_id") : null;
        }

        if (mRowId2 == null) {
            Bundle extras = getIntent().getExtras();
            mRowId2 = (extras != null) ? extras.getLong("_id2") : null;
        }



    }

    public void clickBack(View v) {
        this.finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(0, CLOSE, 0, getResources().getString(R.string.action_close)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        return result;
    }


    /**
     * The Close menu item and the toolbar's home arrow both just finish the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case CLOSE:
            case android.R.id.home:
                finish();
                break;


            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    /**
     * Loads the bundled asset page and turns on zoom controls, overview mode and wide viewport so
     * the page fits the screen. The "file" string built from path is not used for loading.
     */
    private void fillData() {

        String file;
        backClick = false;

        file = "file:///" + path;
        WebView wv = (WebView)findViewById(R.id.webView1);
        wv.loadUrl("file:///android_asset/changelog.html");

        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);


    }



    @Override
    protected void onPause() {
        super.onPause();
        saveTime();
    }

    /**
     * Reloading here means the page is loaded on every return to the screen, not only once in
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        backClick = false;
        fillData();
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Boolean passOn = sharedPref.getBoolean("pref_PassOn", false);

        if(passOn.equals(true)) {

            getTime();
        }



    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState();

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
     * The elapsed time since the stored pause decides whether to lock. "pref_timeout" is stored as
     * text and falls back to 10000 ms if it does not parse. For example, a 15000 ms gap with a
     * passcode set (not "0") opens the lock screen.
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

        try
        {
            timeout = Integer.parseInt(passTimeout);
        }
        catch (NumberFormatException nfe)
        {
            System.out.println("Could not parse " + nfe);
        }
        if (dif > timeout && !passCode.equals("0")) {


            lockScreen();
            //lock screen if set

        }

    }


    /**
     * Back sets backClick, closes the screen, and is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick = true;
            finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }


    /**
     * Starts the passcode screen with "_id" set to "NoteList" and "_note" set to "na".
     */
    private void lockScreen() {
        //lock screen

        Intent i = new Intent(ChangeLog.this, Showcode.class);
        i.putExtra("_id", "NoteList");
        i.putExtra("_note", "na");
        startActivityForResult(i, ACTIVITY_CREATE);

    }

}
