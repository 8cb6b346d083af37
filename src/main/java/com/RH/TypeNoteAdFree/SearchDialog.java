/*
 * Each edit of the search box, and each toggle of the check box, reruns search. search queries
 * DBAdapter2 afresh and rebuilds hits and the list adapter from scratch. hits is shared with the
 * click handler, which maps a tapped position back to its note. Opening a note hands off to
 * NoteEdit and closes this screen.
 */
package com.RH.TypeNoteAdFree;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Finds notes whose title (or, with the check box, whose text) holds the typed words; trashed
 * notes are left out. Tapping a hit opens it in NoteEdit the way the main list does.
 */
public class SearchDialog extends ActionBarActivity {

    private EditText searchText;
    private CheckBox searchContent;
    /**
     * Replaced, not cleared, on each search; list positions always index the latest hits.
     */
    private ArrayList<NewsItem> hits = new ArrayList<NewsItem>();
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarNew);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);
        toolbar.setTitle(getResources().getString(R.string.main_search));
        setSupportActionBar(toolbar);

        searchText = (EditText) findViewById(R.id.searchText);
        searchContent = (CheckBox) findViewById(R.id.searchContent);
        list = (ListView) findViewById(R.id.list);
        searchText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void afterTextChanged(Editable s) {
                // Runs after every keystroke, so each character typed triggers a new database
                // query.
                search();
            }
        });
        searchContent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Rerun so the hits switch between a title search and a text search at once.
                search();
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNote(hits.get(position));
            }
        });
    }

    private void search() {
        hits = new ArrayList<NewsItem>();
        String words = searchText.getText().toString().trim();
        // Blank or space-only input skips the database and leaves an empty list.
        if (words.length() > 0) {
            DBAdapter2 db2 = new DBAdapter2(this);
            db2.open();
            // The check box chooses between the text query and the title query.
            Cursor c = searchContent.isChecked() ? db2.queryContent(words) : db2.query(words);
            while (c.moveToNext()) {
                // A nonzero value in column 8 marks a trashed note, which is skipped.
                if (c.getInt(8) != 0) {
                    continue;
                }
                NewsItem item = new NewsItem();
                item.setType("note");
                item.setId(c.getString(0));
                item.setTitle(c.getString(1));
                // Column 2 is the note's folder id, read back in openNote as the "_id" extra.
                item.setSubCat(c.getString(2));
                item.setNote(c.getString(4));
                // The note text (column 4) fills both the note and the text shown in the row.
                item.setText(c.getString(4));
                item.setImage("iconnew");
                hits.add(item);
            }
            c.close();
            db2.close();
        }
        // A new adapter is set each time so the list always matches the replaced hits.
        list.setAdapter(new CustomListAdapter(this, hits));
    }

    /**
     * TypeNote.saveTempNote gets the note id before NoteEdit starts. NoteEdit receives the folder
     * id as "_id" and the note id as "_id2", marked as an existing note. finish() then drops the
     * search screen from the back stack.
     */
    private void openNote(NewsItem item) {
        long noteId = Long.parseLong(item.getId());
        TypeNote.saveTempNote(this, noteId);
        Intent i = new Intent(this, NoteEdit.class);
        i.putExtra("_id", Long.parseLong(item.getSubCat()));
        i.putExtra("_id2", noteId);
        i.putExtra("_new", "no");
        i.putExtra("_control", "yes");
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
