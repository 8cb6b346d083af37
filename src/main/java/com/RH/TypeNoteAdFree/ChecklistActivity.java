/*
 * Edits a checklist held in memory as a list of ChecklistObject rows, shown through a
 * CheckListAdapter in a RecyclerView. onCreate wires the floating button, the new-item row and an
 * item click that flips a row's checked flag between "0" and "1"; addNewItem appends rows to the
 * end. The hardware back key and the toolbar home button both lead to goBack. goBack either closes
 * the new-item row or, when there is a title and at least one item, serializes the list through
 * savelist and XmlCreatorChecklist and finishes with a result intent carrying mode, status, file
 * name and position.
 */
package com.RH.TypeNoteAdFree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Checklist editor
 */
public class ChecklistActivity extends AppCompatActivity {
    /**
     * Codes exchanged with the calling activity through intent extras: MODE takes one of the MODE_
     * values from the "activity" extra, and returnToMainActivity sends back LIST_MODE_CHECKLIST
     * together with a STATUS_ value.
     */
    private static int LIST_MODE_CHECKLIST = 2;
    private static int MODE_CHECKLIST_EDIT = 3;
    private static int MODE_CHECKLIST_NEW = 4;
    private static int STATUS_NEW = 1;
    private static int STATUS_CHANGED = 2;
    private static int STATUS_DELETED = 3;
    private static int STATUS_UNCHANGED = 4;
	CheckListAdapter rcAdapter;
	private LinearLayoutManager lLayout;
    private List<ChecklistObject> rowListItem;
	RecyclerView rView;
    EditText txtTitle;
    EditText editTextNewItem;
    Button buttonNewItem;
    TextView txtDate;
    Boolean logActive = true;
    /**
     * Overwritten in onCreate from the "activity" extra; goBack reports STATUS_NEW only when MODE
     * equals MODE_CHECKLIST_NEW, and STATUS_CHANGED for any other value.
     */
    public int MODE = MODE_CHECKLIST_NEW;
    public String filename;
    public String date;
    public boolean confirmSave;
    public boolean enableTrash;
	/**
	 * Taken from the "position" extra and passed back unchanged in the result intent.
	 */
	public int position;
    FloatingActionButton fab;
    LinearLayout itemLayout;
    NestedScrollView nestedScrollView;
/**
 * Initialize stuff
 */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editchecklist);
		Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
		setSupportActionBar(toolbar);

        if (logActive) {
            Log.w("SimpleNotes", "CheckListActivity started");
        }
        //Hide title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Set up floating button
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // Exactly one of fab and itemLayout is visible at a time. itemLayout is assigned further
        // down in onCreate, but the listener only runs on a click after onCreate has finished, so
        // the field is set by then. Opening the row focuses the input and shows the keyboard so
        // typing can start at once.
        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (itemLayout.getVisibility() == View.VISIBLE) {
                    itemLayout.setVisibility(View.GONE);
                    fab.setVisibility(View.VISIBLE);
                } else {
                    fab.setVisibility(View.GONE);
                    itemLayout.setVisibility(View.VISIBLE);
                    editTextNewItem.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextNewItem, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

		//Show back button
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    actionBar.setDisplayHomeAsUpEnabled(true);
		}

        rView = (RecyclerView)findViewById(R.id.check_list);
		lLayout = new LinearLayoutManager(this);

        try {
            rowListItem = getAll();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The click handler, addNewItem and deleteCheckedItems read rowListItem by index, so they
        // rely on the adapter working on this same list object.
        rcAdapter = new CheckListAdapter(this, rowListItem);

		rView.setAdapter(rcAdapter);
		rView.setLayoutManager(lLayout);

        //Load default preferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults apply when the keys were never stored: no save confirmation, trash enabled.
        confirmSave = sp.getBoolean("pref_confirmSave", false);
        enableTrash = sp.getBoolean("pref_useTrash", true);

        itemLayout = (LinearLayout) findViewById(R.id.new_item_linearlayout);
        // Hidden at start so only the floating button shows.
        itemLayout.setVisibility(View.GONE);
        txtDate = (TextView) findViewById(R.id.TextViewDate);
        txtTitle = (EditText) findViewById(R.id.EditTextTitle);
	    editTextNewItem = (EditText) findViewById(R.id.edittextNewItem);
        editTextNewItem.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key being pressed.
                if (event != null&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    addNewItem();
                }
                else if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addNewItem();
                }
                return true;
            }
        });

        buttonNewItem = (Button) findViewById(R.id.button_add);
        buttonNewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewItem();
            }
        });

        // The launching intent must carry extras. getInt yields 0 and getString yields null for a
        // missing key.
        MODE = getIntent().getExtras().getInt("activity");
        filename = getIntent().getExtras().getString("notefile");
        Toast.makeText(this, filename, Toast.LENGTH_SHORT).show();
		position = getIntent().getExtras().getInt("position");
        // The position parameter here shadows the position field. Any value other than "0" becomes
        // "0", so "0" toggles to "1" and "1" toggles back. notifyItemChanged redraws only that
        // row.
        rcAdapter.setOnItemClickListener(new CheckListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int id = rowListItem.get(position).getId();
                String name = rowListItem.get(position).getName();
                Toast.makeText(ChecklistActivity.this, name + " was Clicked! ID: " + id, Toast.LENGTH_SHORT).show();

                if (rowListItem.get(position).getChecked().equals("0")) {
                    rowListItem.get(position).setChecked("1");
                } else {
                    rowListItem.get(position).setChecked("0");
                }
                rcAdapter.notifyItemChanged(position);

            }
        });
	}
/**
 * Add a new item at the end of the recyclerview
 */
    private void addNewItem() {
	    // Only the empty string is rejected, so whitespace-only text is still added. With 3 items,
	    // the new one goes to index 3 and the list scrolls to getItemCount()-1 = 3.
	    if (!editTextNewItem.getText().toString().equals("")) {
            ChecklistObject newItem = new ChecklistObject();
            newItem.setName(editTextNewItem.getText().toString());
            newItem.setChecked("0");
            rcAdapter.addItem(newItem, rowListItem.size());
            editTextNewItem.setText("");
            rView.getLayoutManager().smoothScrollToPosition(rView, null, rcAdapter.getItemCount()-1);
        }
    }

/**
 * Delete all current checked items in checklist
 */
    private void deleteCheckedItems() {
	    List<Integer> selectedItems = new ArrayList<>();
	    int items = rowListItem.size();
	    for (int i = 0; i < items; i++) {
	        if (rowListItem.get(i).getChecked().equals("1")) {
	            selectedItems.add(i);
            }
        }
        // Indexes are removed from the highest down so that each removal leaves the lower pending
        // indexes valid. With rows 1 and 3 checked, removing 1 first would shift the old row 3 to
        // index 2, and the later removal at 3 would hit the wrong row or run past the end.
        Collections.sort(selectedItems, Collections.reverseOrder());
        int lSize = selectedItems.size();
	    for (int k = 0; k < lSize; k++) {
	        Toast.makeText(this, "Selected: " + rowListItem.get(selectedItems.get(k)).getName(), Toast.LENGTH_SHORT).show();
	        rcAdapter.removeItem(selectedItems.get(k));
        }
    }

    /**
     * Returns a positive number when d1 > d, so as a comparator it orders larger values first. For
     * example, compare(2, 5) = 3, which places 5 before 2.
     */
    public int compare(int d, int d1) {
        return d1 - d; // descending order
    }
/**
 * Load selected xml file into checklist
 * @param checkFile file to load
 */
    private void loadFields(File checkFile) throws FileNotFoundException {
        if (logActive) {
            Log.w("TypeNote", "Running loadFieldsTest");
        }
			XmlReaderChecklistItem myXML = new XmlReaderChecklistItem();
    }
/**
 * Load xml file into list
 * @param checkFile file to load
 * @throws FileNotFoundException
 */
    private void loadList(File checkFile) throws FileNotFoundException {
        if (logActive) {
            Log.w("SimpleNotes", "Running loadFile");
        }
        Toast.makeText(this, "Running: loadFile", Toast.LENGTH_SHORT).show();

        List<ChecklistObject> notes= new ArrayList<>();
        XmlReaderChecklistItem xmlReader = new XmlReaderChecklistItem();
        // The list comes from XmlReaderChecklistItem.getList; checkFile is not passed to the
        // reader.
        notes = xmlReader.getList();

        //Clear list and Adapter otherwise displays twice
        rowListItem.clear();
        rcAdapter.clear();

        //Reload xml into list
        rowListItem = notes;
        // A new adapter is needed because rowListItem now points at a different list object than
        // the one the old adapter was built on. The item click listener set in onCreate is
        // attached only to the old adapter.
        rcAdapter = new CheckListAdapter(this, rowListItem);
        rView.setAdapter(rcAdapter);
        rView.setLayoutManager(lLayout);
    }

//Returns an empty list
	private List<ChecklistObject> getAll() throws FileNotFoundException {
        List<ChecklistObject> notes= new ArrayList<>();
    	XmlReaderChecklistItem xmlReader = new XmlReaderChecklistItem();
    	String	s = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Temp/Checklist";
        return notes;
    }

    /*Save xml file to memory*/
    private void saveFile() throws IOException {
        if (logActive) {
            Log.w("SimpleNotes", "started saveFile");
        }
        String title = txtTitle.getText().toString();
		// The creation stamp is the current epoch milliseconds as a decimal string, so every save
		// writes a fresh value. Revision and DONE are always "0" here. savelist and
		// XmlCreatorChecklist.saveFile receive identical arguments.
		String dateCreated = String.valueOf(System.currentTimeMillis());
        String revision = "0";
        String checked = "0";
		savelist(title, dateCreated, revision, checked, rowListItem);
        XmlCreatorChecklist checkList = new XmlCreatorChecklist(this);
        checkList.saveFile(title, dateCreated, revision, checked, rowListItem);
    }

    public void savelist(String title, String dateCreated, String revision, String checked,
                             List<ChecklistObject> checkList) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        // Output goes to an in-memory buffer. The XML is built in UTF-8 with standalone set to
        // true and indentation turned on.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int ListLeght = checkList.size();
        serializer.setOutput(bos, "UTF-8");
        serializer.startDocument(null, Boolean.valueOf(true));
        serializer.setFeature(
                "http://xmlpull.org/v1/doc/features.html#indent-output", true);

        // Layout example: title "Shop" with one unchecked item "Milk" gives CHECKLIST containing
        // TITLE Shop, DATECREATED, REVISION 0 and DONE 0, followed by ITEM with NAME Milk and
        // CHECKED 0.
        serializer.startTag(null, "CHECKLIST");

        serializer.startTag(null, "TITLE");
        serializer.text(title);
        serializer.endTag(null, "TITLE");

        serializer.startTag(null, "DATECREATED");
        serializer.text(dateCreated);
        serializer.endTag(null, "DATECREATED");

        serializer.startTag(null, "REVISION");
        serializer.text(revision);
        serializer.endTag(null, "REVISION");

        //Todo: Setup check marker when checklist is completed
		serializer.startTag(null, "DONE");
        serializer.text(checked);
        serializer.endTag(null, "DONE");

        // Each entry becomes an ITEM with NAME and CHECKED children, in list order, inside CHECKLIST.
        for (int i = 0; i < ListLeght; i++) {
            serializer.startTag(null, "ITEM");

            serializer.startTag(null, "NAME");
            // getName and getChecked must be non-null for each item, since toString is called on
            // them.
            serializer.text(checkList.get(i).getName().toString());
            serializer.endTag(null, "NAME");

            serializer.startTag(null, "CHECKED");
            serializer.text(checkList.get(i).getChecked().toString());
            serializer.endTag(null, "CHECKED");

            serializer.endTag(null, "ITEM");
        }
        serializer.endTag(null, "CHECKLIST");
        // endDocument and flush must run before the buffer is read; otherwise part of the output
        // may still be held by the serializer.
        serializer.endDocument();
        serializer.flush();
        // convert the contents of the buffer to a String variable
        // The serialized text is shown only in a toast.
        String s = new String(bos.toByteArray(), "UTF-8");
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
        bos.close();
    }

    //Method for return result to main activity
    private void returnToMainActivity(int status, String filename, int position) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("activity",LIST_MODE_CHECKLIST);
        returnIntent.putExtra("status",status);
        returnIntent.putExtra("notefile", filename);
        returnIntent.putExtra("position", position);
        // setResult has to come before finish so the caller receives RESULT_OK with these extras.
        setResult(RESULT_OK,returnIntent);
        finish();
    }

    /*Close new item input, or save or exit*/
    public void goBack() {
        // Back first closes an open new-item row; only a later back press saves (when there is a
        // title and an item) and returns to the list.
        if (itemLayout.getVisibility() == View.VISIBLE) {
            itemLayout.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
        } else {
            if (logActive) {
                Log.w("SimpleNotes", txtTitle.getText().toString());
            }
            //Exit without saving if empty title or no list items present
            if (txtTitle.getText().toString().equals("") || rcAdapter.getItemCount() == 0) {
                finish();
            } else {
                try {
                    // The result intent is sent only after saveFile succeeds. On IOException the
                    // stack trace is printed and the activity stays open.
                    saveFile();
                    returnToMainActivity(MODE == MODE_CHECKLIST_NEW ? STATUS_NEW : STATUS_CHANGED, filename, position);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*Override back button*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;
		// Back is always consumed and routed to goBack, so the default back handling never runs.
		// Other keys fall through to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	goBack();
              handled = true;
	    } else {
 	    	handled = super.onKeyDown(keyCode, event);
	    }
    return handled;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the toolbar carries only the home button.
		return true;
	}

/*Set Back button Actions*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
     boolean handled = false;
		switch (item.getItemId()) {
        // This is the id of the up arrow enabled in onCreate. It takes the same path as the
        // hardware back key.
        case android.R.id.home:
        	goBack();
            handled = true;
            break;
        default:
        	handled = super.onOptionsItemSelected(item);
        }
     return handled;
	}

    /*Get time and date stamp*/
    public Long GetTimeDateInMilli() {
        // Current epoch time in milliseconds, boxed as a Long.
        long LTime;
        //Get current time and date in milliseconds
        LTime = System.currentTimeMillis();
        return LTime;
    }

}
