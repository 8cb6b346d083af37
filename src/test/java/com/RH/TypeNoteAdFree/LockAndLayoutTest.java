/*
 * Drives the trash, the passcode lock and the layout settings through their activities, building
 * each one from the intent the previous screen starts. Every test starts from a freshly launched
 * main list with the seeded folders and notes. Results are read back from the database through
 * MainListTest.notes, from SharedPreferences, or from the views of a newly built activity. The
 * trash and openTrash helpers repeat a user's steps: check a row, pick delete in the action mode
 * and confirm; open the menu item that starts Trash.
 */
package com.RH.TypeNoteAdFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Trash, passcode lock and layout settings. */
@RunWith(RobolectricTestRunner.class)
public class LockAndLayoutTest {

    private TypeNote main;

    @Before
    public void start() throws Exception {
        main = (TypeNote) AppHost.launch().get();
    }

    /** Deletes a note of the list shown (to the trash, its default). */
    private void trash(String note) {
        ListView list = (ListView) main.findViewById(R.id.list);
        // Checking the row starts the action mode that main.actionmode refers to; the row must be
        // in the folder currently shown, or row() fails the test.
        list.setItemChecked(MainListTest.row(main, note), true);
        main.actionmode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private Trash openTrash() {
        // Trash is built from the intent this menu click starts, so it runs with whatever the app
        // puts into that intent.
        shadowOf(main).clickMenuItem(android.view.Menu.FIRST + 8);
        return Robolectric.buildActivity(Trash.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Trashed notes are listed, one restored to the quick folder, one deleted, then emptied. */
    @Test
    public void trashRestoreDeleteAndEmpty() throws Exception {
        long meetings = MainListTest.notes("Meetings").get(0)[0];
        // An image file for Meetings, so the test can see that deleting the note from the trash
        // also removes its image.
        File image = new File(Environment.getExternalStorageDirectory(), "TypeNote/" + meetings + ".jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1});
        MainListTest.openRow(main, "Shopping");
        trash("Food");
        MainListTest.back(main);
        MainListTest.openRow(main, "My work notes");
        trash("Meetings");
        MainListTest.back(main);
        // Rewrites the quick folder's row with the title Quick notes, keeping the other four
        // values as read from columns 2 to 5.
        DBAdapter db = new DBAdapter(main);
        db.open();
        Cursor quick = db.getTitle(main.quickFolderId);
        db.updateTitle(main.quickFolderId, "Quick notes", quick.getString(2), quick.getString(3), quick.getString(4), quick.getString(5));
        quick.close();
        db.close();

        Trash bin = openTrash();
        assertEquals(Arrays.asList("Food", "Meetings"), MainListTest.rowTitles(bin));
        MainListTest.openRow(bin, "Food");
        // Positive restores: the note's category becomes the quick folder, not Shopping, and its
        // trash flag (index 2 of {id, category, trash}) drops to 0.
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.quickFolderId, MainListTest.notes("Food").get(0)[1]);
        assertEquals(0, MainListTest.notes("Food").get(0)[2]);
        MainListTest.openRow(bin, "Meetings");
        // Negative deletes for good: the row and its image file are gone, and with both notes
        // handled the trash list is empty.
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(MainListTest.notes("Meetings").isEmpty());
        assertFalse(image.exists());
        assertTrue(MainListTest.rowTitles(bin).isEmpty());

        // Main receives the Trash result so it reloads its list, where the restored Food must be
        // found for trash() to work.
        shadowOf(main).receiveResult(new Intent(main, Trash.class), Activity.RESULT_OK, null);
        trash("Food");
        bin = openTrash();
        // Emptying removes the trashed notes from the database, here the one Food row.
        bin.findViewById(R.id.emptyButton).performClick();
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MainListTest.notes("Food").isEmpty());
        assertTrue(MainListTest.rowTitles(bin).isEmpty());
    }

    /** The passcode is set up, locks a cold start, unlocks with the code, resets only by the secret answer. */
    @Test
    public void passcodeLocksAndUnlocks() {
        Preferences settings = AppHost.openSettings(main);
        SetPasscode setup = Robolectric.buildActivity(SetPasscode.class, AppHost.tapPreference(settings, "pref_setPasscode")).setup().get();
        ((CheckBox) setup.findViewById(R.id.checkBoxCustomText)).setChecked(true);
        ((EditText) setup.findViewById(R.id.editText1)).setText("1234");
        ((EditText) setup.findViewById(R.id.editText2)).setText("1234");
        ((Spinner) setup.findViewById(R.id.spinner1)).setSelection(5);
        ((CheckBox) setup.findViewById(R.id.checkBoxQuestion)).setChecked(true);
        ((EditText) setup.findViewById(R.id.editText3)).setText("Pet?");
        ((EditText) setup.findViewById(R.id.editText4)).setText("Rex");
        // Back saves the code, question and answer; spinner position 5 is stored as 60000 ms,
        // which shows as 1 minute below.
        MainListTest.back(setup);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals("60000", sp.getString("pref_timeout", ""));

        // Built without an intent, SetPasscode asks for the existing code in a dialog before its
        // fields can be used.
        setup = Robolectric.buildActivity(SetPasscode.class).setup().get();
        AlertDialog ask = MainListTest.latestDialog();
        ((EditText) shadowOf(ask).getView()).setText("1234");
        MainListTest.press(ask, DialogInterface.BUTTON_POSITIVE);
        // The saved timeout is read back into the spinner; changing it to position 1 stores 10000
        // ms, shown as 10 seconds.
        assertEquals("1 minute", ((Spinner) setup.findViewById(R.id.spinner1)).getSelectedItem());
        ((Spinner) setup.findViewById(R.id.spinner1)).setSelection(1);
        MainListTest.back(setup);
        setup = Robolectric.buildActivity(SetPasscode.class).setup().get();
        ask = MainListTest.latestDialog();
        ((EditText) shadowOf(ask).getView()).setText("1234");
        MainListTest.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals("10 seconds", ((Spinner) setup.findViewById(R.id.spinner1)).getSelectedItem());
        MainListTest.back(setup);
        assertEquals("10000", sp.getString("pref_timeout", ""));

        // Sets the stored time 120,000 ms back, past the 10,000 ms timeout, so a cold start of the
        // main list starts Showcode first.
        sp.edit().putLong("time", System.currentTimeMillis() - 120000).commit();
        TypeNote cold = Robolectric.buildActivity(TypeNote.class).setup().get();
        Intent lock = shadowOf(cold).getNextStartedActivity();
        assertEquals(Showcode.class.getName(), lock.getComponent().getClassName());

        Showcode code = Robolectric.buildActivity(Showcode.class, lock).setup().get();
        ((EditText) code.findViewById(R.id.txtResultId)).setText("1299");
        // A wrong code leaves the lock open; typing the right one finishes it without any button
        // press.
        assertFalse(code.isFinishing());
        ((EditText) code.findViewById(R.id.txtResultId)).setText("1234");
        assertTrue(code.isFinishing());

        // A fresh lock screen hides the answer button until the menu item asks the secret
        // question.
        code = Robolectric.buildActivity(Showcode.class, lock).setup().get();
        assertFalse(code.findViewById(R.id.button1).isShown());
        shadowOf(code).clickMenuItem(android.view.Menu.FIRST);
        assertTrue(code.findViewById(R.id.button1).isShown());
        ((EditText) code.findViewById(R.id.txtAnswerId)).setText("Cat");
        code.findViewById(R.id.button1).performClick();
        // A wrong answer sets RESULT_CANCELED and hides the button again, so the menu must be used
        // once more.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(code).getResultCode());
        assertFalse(code.findViewById(R.id.button1).isShown());
        shadowOf(code).clickMenuItem(android.view.Menu.FIRST);
        ((EditText) code.findViewById(R.id.txtAnswerId)).setText("Rex");
        code.findViewById(R.id.button1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        // Confirming the reset dialog turns the passcode off; the default true in getBoolean makes
        // a missing key fail the check.
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(sp.getBoolean("pref_PassOn", true));
    }

    /** Background colour from the picker and text sizes show in the editor and the list. */
    @Test
    public void layoutColoursAndSizes() {
        Preferences settings = AppHost.openSettings(main);
        SetLayout layout = Robolectric.buildActivity(SetLayout.class, AppHost.tapPreference(settings, "pref_setLayout")).setup().get();
        layout.findViewById(R.id.toggleButton1).performClick();
        layout.findViewById(R.id.colorNoteBackgroundButton).performClick();
        // The picker dialog's view holds the sliders; children 1 to 3 are set to 255, 235 and 59,
        // which the editor shows below as Color.rgb(255, 235, 59).
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ViewGroup sliders = (ViewGroup) shadowOf(picker).getView();
        ((SeekBar) sliders.getChildAt(1)).setProgress(255);
        ((SeekBar) sliders.getChildAt(2)).setProgress(235);
        ((SeekBar) sliders.getChildAt(3)).setProgress(59);
        MainListTest.press(picker, DialogInterface.BUTTON_POSITIVE);
        // toggleButton3 with seekBarNote at 30 and toggleButton4 with seekBarMain at 24 give the
        // note and list text sizes asserted later.
        layout.findViewById(R.id.toggleButton3).performClick();
        ((SeekBar) layout.findViewById(R.id.seekBarNote)).setProgress(30);
        layout.findViewById(R.id.toggleButton4).performClick();
        ((SeekBar) layout.findViewById(R.id.seekBarMain)).setProgress(24);
        // Back stores the layout; new activities are built afterwards so they read the stored
        // values.
        MainListTest.back(layout);

        TypeNote list = Robolectric.buildActivity(TypeNote.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        // getView with no recycled view inflates row 0 directly, so its title size can be read
        // without laying out the list.
        TextView title = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.text1);
        assertEquals(24f, title.getTextSize(), 0.01f);

        MainListTest.openRow(list, "Shopping");
        MainListTest.openRow(list, "Food");
        // The editor is built from the intent the Food row starts, so it opens that note.
        NoteEdit edit = Robolectric.buildActivity(NoteEdit.class, shadowOf(list).getNextStartedActivity()).setup().get();
        EditText note = (EditText) edit.findViewById(R.id.txtNote);
        assertEquals(Color.rgb(255, 235, 59), ((ColorDrawable) note.getBackground()).getColor());
        assertEquals(30f, note.getTextSize(), 0.01f);
    }
}
