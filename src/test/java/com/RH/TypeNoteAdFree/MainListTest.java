/*
 * Tests the main folder list of a freshly launched app against the folders and notes a first start
 * seeds, and holds static helpers that the other test classes reuse. Rows are found by title
 * through the list adapter and clicked or checked through Robolectric shadows. Dialog buttons are
 * pressed with the main looper idled after each click, so posted work finishes before any check.
 * Results are read from the two databases directly: DBAdapter for folders, and DBAdapter2 for
 * notes, whose rows notes() turns into {id, category, trash} triples.
 */
package com.RH.TypeNoteAdFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main list as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    private TypeNote main;

    @Before
    public void start() throws Exception {
        main = (TypeNote) AppHost.launch().get();
    }

    /**
     * Titles in adapter order, read from the NewsItem at each position; an empty folder gives an
     * empty list.
     */
    static List<String> rowTitles(android.app.Activity activity) {
        ListView list = (ListView) activity.findViewById(R.id.list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((NewsItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    static int row(android.app.Activity activity, String title) {
        // Uses the first match only; a missing title fails the test here instead of clicking
        // position -1.
        int position = rowTitles(activity).indexOf(title);
        assertTrue(title + " is listed", position >= 0);
        return position;
    }

    static void openRow(android.app.Activity activity, String title) {
        shadowOf((ListView) activity.findViewById(R.id.list)).performItemClick(row(activity, title));
    }

    /** Long-presses the rows (multi-choice selection) and taps an item of the action mode. */
    void selectAndAct(int actionId, String... titles) {
        ListView list = (ListView) main.findViewById(R.id.list);
        for (String title : titles) {
            // Checking a row starts the action mode; performIdentifierAction then runs the chosen
            // item on the checked rows.
            list.setItemChecked(row(main, title), true);
        }
        main.actionmode.getMenu().performIdentifierAction(actionId, 0);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Types into the dialog's text field and presses its positive button. */
    static void answerDialog(String text) {
        AlertDialog dialog = latestDialog();
        // The dialog's custom view is itself the EditText that receives the text.
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses the back key in activity. */
    static void back(android.app.Activity activity) {
        // Calls onKeyDown directly, so only the activity's own back handling runs, not a dispatch
        // through the window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** Presses a dialog button and lets the main looper run what it posts. */
    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs what the click posted to the main looper, such as list reloads, before the
        // caller checks anything.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static long folderId(String title) {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        // Matches by title, so if two folders share a title the first row returned wins.
        Cursor c = db.findFolder(title);
        assertTrue(title + " exists", c.moveToFirst());
        long id = c.getLong(0);
        db.close();
        return id;
    }

    /** The note rows whose title is given: {id, category, trash}. */
    static List<long[]> notes(String title) {
        // Reads column 1 as the title and columns 0, 2 and 8 as id, category and trash flag;
        // titles must match exactly, and an absent title gives an empty list rather than a
        // failure.
        DBAdapter2 db2 = new DBAdapter2(RuntimeEnvironment.getApplication());
        db2.open();
        Cursor c = db2.getAllTitles();
        List<long[]> found = new ArrayList<long[]>();
        while (c.moveToNext()) {
            if (title.equals(c.getString(1))) {
                found.add(new long[] {c.getLong(0), c.getLong(2), c.getLong(8)});
            }
        }
        db2.close();
        return found;
    }

    private String pathBar() {
        return ((TextView) main.findViewById(R.id.foldername)).getText().toString();
    }

    /** A first start seeds five folders and the quick folder, which the root hides. */
    @Test
    public void firstStartShowsSeededFolders() {
        assertEquals(Arrays.asList("Hobby", "My work notes", "Packing", "Private Notes", "Shopping"), rowTitles(main));
        // The quick folder is not among the five rows, but its id still resolves to a non-empty
        // name.
        assertTrue(main.findIdName(main.quickFolderId).length() > 0);
    }

    /** The first start's date migration splits stored dates into {h, m, s, year, AM/PM, day, month}. */
    @Test
    public void dateFormaterSplitsDates() {
        // Seven fields per result, empty where the input has none: 12.03.2013 gives year 2013, day
        // 12 and month 3 and no time; 10:05:00 PM gives only h, m, s and PM.
        assertEquals("|||2013||3|12", String.join("|", DateFormater.changeDateFormat("12.03.2013", main)));
        assertEquals("10|05|00||PM||", String.join("|", DateFormater.changeDateFormat("10:05:00 PM", main)));
        assertEquals("|||||12|3", String.join("|", DateFormater.changeDateFormat("12 Mar", main)));
        // Under the en-GB locale 2013/12/03 yields the same day 12 and month 3; the application
        // context is passed after the qualifier change.
        RuntimeEnvironment.setQualifiers("en-rGB");
        assertEquals("|||2013||12|3", String.join("|", DateFormater.changeDateFormat("2013/12/03", RuntimeEnvironment.getApplication())));
    }

    /** Folders open with the path bar; back climbs to the parent, and at the root leaves. */
    @Test
    public void browseFoldersAndBack() {
        openRow(main, "My work notes");
        assertEquals("/My work notes", pathBar());
        assertEquals(Arrays.asList("Meetings"), rowTitles(main));
        back(main);
        assertEquals("", pathBar());
        // Back from a subfolder rebuilds the five root rows; a second back at the root finishes
        // the activity.
        assertEquals(5, rowTitles(main).size());
        back(main);
        assertTrue(main.isFinishing());
    }

    /** FAB, Folder, a name: the folder appears in the folder shown, and the path stays. */
    @Test
    public void newFolderInCurrentFolder() {
        openRow(main, "Hobby");
        main.findViewById(R.id.fab_image_button).performClick();
        // In the FAB's dialog item 1 creates a folder and item 0 a note.
        shadowOf(latestDialog()).clickOnItem(1);
        answerDialog("Guitar");
        assertEquals(Arrays.asList("Guitar"), rowTitles(main));
        assertEquals("/Hobby", pathBar());
        openRow(main, "Guitar");
        assertEquals("/Hobby/Guitar", pathBar());
    }

    /** FAB, Note: the editor opens empty and what is typed is saved into the folder on leaving. */
    @Test
    public void newNoteSavedIntoCurrentFolder() {
        openRow(main, "Packing");
        main.findViewById(R.id.fab_image_button).performClick();
        shadowOf(latestDialog()).clickOnItem(0);
        Intent edit = shadowOf(main).getNextStartedActivity();
        // The editor runs from the intent main started, and the saved note is checked below to
        // have landed in Packing.
        ActivityController<NoteEdit> editor = Robolectric.buildActivity(NoteEdit.class, edit).setup();
        ((EditText) editor.get().findViewById(R.id.txtTitle)).setText("Tent");
        ((EditText) editor.get().findViewById(R.id.txtNote)).setText("poles and pegs");
        back(editor.get());
        // Back saves the typed text; the rest of the lifecycle is run so the editor is torn down
        // before the database is read.
        editor.pause().stop().destroy();
        assertEquals(folderId("Packing"), notes("Tent").get(0)[1]);
        // Handing the editor's result back makes main reload the folder, so Tent shows as a row.
        shadowOf(main).receiveResult(edit, android.app.Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Tent"), rowTitles(main));
    }

    /**
     * With the trash on, a deleted note is flagged, and a deleted folder trashes its notes and
     * cancels their reminders; with the trash off a deleted folder takes its notes along.
     */
    @Test
    public void deleteNoteToTrashAndFolderWithNotes() {
        openRow(main, "Shopping");
        selectAndAct(R.id.action_delete, "Food");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Index 2 is the trash flag: 1 means the note row is kept but no longer listed in its
        // folder.
        assertEquals(1, notes("Food").get(0)[2]);
        assertTrue(rowTitles(main).isEmpty());

        back(main);
        openRow(main, "My work notes");
        openRow(main, "Meetings");
        NoteEdit edit = Robolectric.buildActivity(NoteEdit.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Editor menu item 5 opens Reminder; the quick pick's first item and Finished schedule an
        // alarm for Meetings.
        shadowOf(edit).clickMenuItem(5);
        Reminder reminder = Robolectric.buildActivity(Reminder.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        reminder.findViewById(R.id.pickFast).performClick();
        shadowOf(latestDialog()).clickOnItem(0);
        reminder.findViewById(R.id.btnFinished).performClick();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        back(main);
        selectAndAct(R.id.action_delete, "My work notes");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting the folder flags its note as trashed and cancels its alarm, leaving none
        // scheduled.
        assertEquals(1, notes("Meetings").get(0)[2]);
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pref_useTrash", false).commit();
        // A new TypeNote reads pref_useTrash as false; deleting Shopping then removes its Food
        // note outright instead of flagging it.
        main = (TypeNote) Robolectric.buildActivity(TypeNote.class).setup().get();
        selectAndAct(R.id.action_delete, "Shopping");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(rowTitles(main).contains("Shopping"));
        assertTrue(notes("Food").isEmpty());
    }

    /** Selected note and folder move to the folder picked in CategoryList. */
    @Test
    public void moveNoteAndFolder() {
        openRow(main, "Shopping");
        selectAndAct(R.id.action_move, "Food");
        Intent move = shadowOf(main).getNextStartedActivity();
        CategoryList picker = Robolectric.buildActivity(CategoryList.class, move).setup().get();
        ListView targets = (ListView) picker.findViewById(R.id.list);
        int hobby = -1;
        // Finds Hobby's position among the picker's folder rows.
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            if ("Hobby".equals(((Item) targets.getAdapter().getItem(i)).getTitle())) {
                hobby = i;
            }
        }
        shadowOf(targets).performItemClick(hobby);
        // Accepting moves the checked note into the picked folder and closes the picker.
        shadowOf(picker).clickMenuItem(R.id.action_accept);
        assertEquals(folderId("Hobby"), notes("Food").get(0)[1]);
        assertTrue(picker.isFinishing());
    }

    /** A folder is exported as .txt files under /TypeNoteExport/<folder>/. */
    @Test
    public void exportFolderAsText() throws Exception {
        selectAndAct(R.id.action_export, "Shopping");
        File file = new File(Environment.getExternalStorageDirectory(), "TypeNoteExport/Shopping/Food.txt");
        // Compared as exact UTF-8 text, including the space before each line break; the file is
        // named after the note and sits in a folder named after its folder.
        assertEquals("Milk \nBread \nButter", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** A note and a folder are renamed. */
    @Test
    public void renameNoteAndFolder() {
        openRow(main, "Shopping");
        selectAndAct(R.id.action_rename, "Food");
        answerDialog("Groceries");
        assertEquals(Arrays.asList("Groceries"), rowTitles(main));
        // Renaming keeps the note out of the trash and the path bar on Shopping.
        assertEquals(0, notes("Groceries").get(0)[2]);
        assertEquals("/Shopping", pathBar());

        back(main);
        selectAndAct(R.id.action_rename, "Hobby");
        answerDialog("Hobbies");
        assertTrue(rowTitles(main).contains("Hobbies"));
    }

    /** A copied note keeps its text and gets copies of its images. */
    @Test
    public void copyNoteWithImage() throws Exception {
        long food = notes("Food").get(0)[0];
        File images = new File(Environment.getExternalStorageDirectory(), "TypeNote");
        images.mkdirs();
        // Images of a note are named <id>_<n>.jpg in the TypeNote folder; the copy must get its
        // own file under its new id, taken here as the second row of notes("Food").
        Files.write(new File(images, food + "_0.jpg").toPath(), new byte[] {1, 2, 3});
        openRow(main, "Shopping");
        selectAndAct(R.id.action_copy, "Food");
        List<long[]> copies = notes("Food");
        assertEquals(2, copies.size());
        assertEquals(Arrays.asList("Food", "Food"), rowTitles(main));
        assertTrue(new File(images, copies.get(1)[0] + "_0.jpg").exists());
    }

    /** A note is shared as text through ACTION_SEND. */
    @Test
    public void shareNoteAsText() {
        openRow(main, "Shopping");
        selectAndAct(R.id.action_share, "Food");
        shadowOf(latestDialog()).clickOnItem(0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its text is the title, a line
        // break, then the body.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Food\nMilk \nBread \nButter", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Folders sorted Z-A, and the order persists in the settings. */
    @Test
    public void sortFoldersDescending() {
        // The sort menu item's dialog lists the orders by position; item 1 is Z-A, stored as
        // ABC_DESC.
        shadowOf(main).clickMenuItem(android.view.Menu.FIRST + 7);
        shadowOf(latestDialog()).clickOnItem(1);
        assertEquals(Arrays.asList("Shopping", "Private Notes", "Packing", "My work notes", "Hobby"), rowTitles(main));
        assertEquals("ABC_DESC", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_sortOrderFolder", ""));
    }
}
