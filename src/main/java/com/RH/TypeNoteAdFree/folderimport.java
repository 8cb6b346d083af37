/*
 * onCreate walks external storage with findTextFolders, collecting the folders that directly hold
 * .txt files. It sorts their paths and lists them. A tap calls importFolder on that folder.
 * importFolder reads each .txt file with readText and inserts it through DBAdapter2 into the
 * folder id received as "_id". It then reports how many were imported, returns RESULT_OK and
 * closes the screen.
 */
package com.RH.TypeNoteAdFree;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Imports text files as notes, the mirror of the main list's export: it lists the folders on
 * external storage that hold .txt files (such as /TypeNoteExport/<folder>), and each .txt file of
 * the chosen folder becomes a note of the folder given as "_id" (the file name, underscores as
 * spaces, is the title; the content is the text).
 */
public class folderimport extends ActionBarActivity {

    /**
     * The target folder's id from the "_id" extra; 0 when the caller gave none.
     */
    private long folderId;
    /**
     * Absolute paths of folders holding .txt files, filled by findTextFolders and shown in the
     * list.
     */
    private final List<String> folders = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reminder list's layout: a toolbar, an empty label and a list.
        setContentView(R.layout.reminderlist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarNew);
        toolbar.setNavigationIcon(R.drawable.ic_chevron_left_white_36dp);
        toolbar.setTitle(getResources().getString(R.string.import_title));
        setSupportActionBar(toolbar);
        folderId = getIntent().getLongExtra("_id", 0);

        findTextFolders(Environment.getExternalStorageDirectory());
        // findTextFolders adds each folder only after its subfolders, so deeper folders come
        // first; sorting puts them in path order for display.
        Collections.sort(folders);
        TextView empty = (TextView) findViewById(R.id.empty);
        empty.setText(R.string.import_no_files);
        // The empty label shows only when no folder with text files was found.
        empty.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folders));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list shows the path strings themselves, so a position maps straight back to
                // the folder.
                importFolder(new File(folders.get(position)));
            }
        });
    }

    /**
     * Recursive depth-first search. Folders whose names start with "." are not entered, and an
     * unreadable folder, where listFiles returns null, is skipped.
     */
    private void findTextFolders(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        boolean hasText = false;
        for (File file : files) {
            if (file.isDirectory() && !file.getName().startsWith(".")) {
                findTextFolders(file);
            } else if (file.getName().endsWith(".txt")) {
                hasText = true;
            }
        }
        // Only .txt files directly inside count; a folder with only subfolders is not listed,
        // though its subfolders may be.
        if (hasText) {
            folders.add(dir.getAbsolutePath());
        }
    }

    private void importFolder(File dir) {
        int count = 0;
        DBAdapter2 db2 = new DBAdapter2(this);
        db2.open();
        for (File file : dir.listFiles()) {
            // Subfolders and files that are not .txt are ignored; only this folder's own text
            // files are imported.
            if (!file.isFile() || !file.getName().endsWith(".txt")) {
                continue;
            }
            try {
                String name = file.getName();
                // Drops the 4-character ".txt" and turns underscores into spaces:
                // "Shopping_list.txt" becomes the title "Shopping list".
                String title = name.substring(0, name.length() - 4).replace('_', ' ');
                String date = String.valueOf(System.currentTimeMillis());
                // Each note gets the chosen folder id and the file's text; the current time in
                // milliseconds, as text, is passed twice.
                db2.insertTitle(title, String.valueOf(folderId), "", readText(file), "empty", date, date, 0, "", 0, "0", 0, 0);
                count++;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        db2.close();
        // The count covers only the notes inserted, e.g. 3 of 4 files when one can't be read.
        Toast.makeText(this, count + " " + getResources().getString(R.string.note_suff), Toast.LENGTH_LONG).show();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8, so the note holds the file's full
     * content.
     */
    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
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
