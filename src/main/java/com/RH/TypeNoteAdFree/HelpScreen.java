/*
 * Reuses the change log layout: the toolbar gets a back chevron and the help title, and the web
 * view loads the bundled help page. Both the toolbar's back arrow and clickBack close the screen.
 */
package com.RH.TypeNoteAdFree;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

/**
 * Shows the help page (assets/help.html) in the change log's layout.
 */
public class HelpScreen extends ActionBarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changelog);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarNew);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);
        toolbar.setTitle(getResources().getString(R.string.action_help));
        // The icon and title are set before the toolbar becomes the action bar; the chevron then
        // arrives as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        WebView wv = (WebView) findViewById(R.id.webView1);
        wv.loadUrl("file:///android_asset/help.html");
    }

    public void clickBack(View v) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back chevron closes the screen; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
