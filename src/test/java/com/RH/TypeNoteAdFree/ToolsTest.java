/*
 * Tests five tools reached from the main list's options menu: search, text-folder import, help,
 * XML export and the checklist. Each test clicks a menu item on the launched main activity and
 * takes the intent it started. Most then build the target activity from that intent under
 * Robolectric. Results are checked through the MainListTest helpers, which read screen rows and
 * database rows, or through files under external storage. The tests depend on seeded data: folders
 * Shopping, Hobby and My work notes, a Food note in Shopping holding Milk, Bread and Butter, and a
 * Meetings note.
 */
package com.RH.TypeNoteAdFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Search, import, help, export to XML and the checklist, from the main list's menu. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * The main list activity, launched fresh before every test, so no test sees another's menu
     * clicks or started intents.
     */
    private TypeNote main;

    @Before
    public void start() throws Exception {
        main = (TypeNote) AppHost.launch().get();
    }

    /**
     * The item ids are offsets from Menu.FIRST, for example FIRST + 3 for search. The click must
     * come first, because getNextStartedActivity only returns intents already started, oldest
     * first, and each one only once.
     */
    private Intent menu(int itemId) {
        shadowOf(main).clickMenuItem(itemId);
        return shadowOf(main).getNextStartedActivity();
    }

    /** By title, by text, trashed notes left out; a hit opens in the editor. */
    @Test
    public void searchFindsNotesAndOpensHit() {
        SearchDialog search = Robolectric.buildActivity(SearchDialog.class, menu(Menu.FIRST + 3)).setup().get();
        EditText words = (EditText) search.findViewById(R.id.searchText);
        // Lower-case "food" still lists the title "Food", so the title match ignores case.
        words.setText("food");
        assertEquals(Arrays.asList("Food"), MainListTest.rowTitles(search));
        // "bread" occurs only in Food's text, so nothing is listed until searching note content is
        // switched on.
        words.setText("bread");
        assertTrue(MainListTest.rowTitles(search).isEmpty());
        ((CheckBox) search.findViewById(R.id.searchContent)).setChecked(true);
        assertEquals(Arrays.asList("Food"), MainListTest.rowTitles(search));

        MainListTest.openRow(search, "Food");
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals(NoteEdit.class.getName(), open.getComponent().getClassName());
        // The hit's intent carries the folder id in "_id" and the note id in "_id2". Each row from
        // MainListTest.notes holds the note id at index 0 and its folder id at index 1.
        assertEquals(MainListTest.folderId("Shopping"), open.getLongExtra("_id", 0));
        assertEquals(MainListTest.notes("Food").get(0)[0], open.getLongExtra("_id2", 0));

        DBAdapter2 db2 = new DBAdapter2(main);
        db2.open();
        // The Food row is rewritten with the text "Milk" and other changed flags. The content box
        // is still ticked from above, yet "milk" finds nothing, so the changed flags are what take
        // the note out of the results.
        db2.updateTitle(MainListTest.notes("Food").get(0)[0], "Food", "2", "", "Milk", "empty", "1", "1", 1, "0", 0, "0", 0, 0);
        db2.close();
        words.setText("milk");
        assertTrue(MainListTest.rowTitles(search).isEmpty());
    }

    /** The .txt files of a chosen folder become notes of the folder shown. */
    @Test
    public void importTextFolder() throws Exception {
        File trip = new File(Environment.getExternalStorageDirectory(), "Exports/Trip");
        trip.mkdirs();
        // The underscore in the file name becomes a space in the note title ("Day one"). The .jpg
        // next to it shows that non-.txt files are skipped.
        Files.write(new File(trip, "Day_one.txt").toPath(), "Left at dawn".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(trip, "photo.jpg").toPath(), new byte[] {1});
        // Opening Hobby first makes it the folder shown, and that is where the imported notes must
        // land.
        MainListTest.openRow(main, "Hobby");
        folderimport importer = Robolectric.buildActivity(folderimport.class, menu(Menu.FIRST + 5)).setup().get();
        ListView list = (ListView) importer.findViewById(R.id.list);
        // The importer lists folders, not files, so the single Trip folder gives one row.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(importer.isFinishing());
        assertEquals(MainListTest.folderId("Hobby"), MainListTest.notes("Day one").get(0)[1]);
        // Robolectric does not deliver the importer's result by itself. It is fed to the main
        // activity here so the list reloads, and afterwards it shows only the imported note.
        shadowOf(main).receiveResult(new Intent(main, folderimport.class), android.app.Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Day one"), MainListTest.rowTitles(main));
    }

    /** Help opens from the main menu and shows the help page. */
    @Test
    public void helpScreen() {
        HelpScreen help = Robolectric.buildActivity(HelpScreen.class, menu(Menu.FIRST + 9)).setup().get();
        assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    /** Folders are exported as XML files under /TypeNote/Notes/<folder title>/. */
    @Test
    public void exportFoldersToXml() throws Exception {
        DBAdapter db = new DBAdapter(main);
        db.open();
        Cursor shopping = db.getTitle(MainListTest.folderId("Shopping"));
        // The second folder is titled Shopping and copies the fifth column of the existing
        // Shopping row. Its returned row id is used below as a directory name that must not
        // appear.
        long twin = db.insertTitle("Shopping", "1", "", shopping.getString(4), "1");
        db.close();
        DBAdapter2 db2 = new DBAdapter2(main);
        db2.open();
        // The Tea note goes into the twin folder, which has the same title as Shopping.
        db2.insertTitle("Tea", String.valueOf(twin), "", "Green", "empty", "1", "1", 0, "0", 0L, "0", 0, 0);
        db2.close();
        // The export finishes inside the click, since the files are checked right after it.
        shadowOf(main).clickMenuItem(Menu.FIRST + 11);
        File notes = new File(Environment.getExternalStorageDirectory(), "TypeNote/Notes");
        assertTrue(new File(notes, "Shopping/Tea.xml").exists());
        // Export names directories by folder title, so both Shopping folders write into one
        // Shopping directory and no directory is named after the id.
        assertFalse(new File(notes, String.valueOf(twin)).exists());
        String xml = new String(Files.readAllBytes(new File(notes, "Shopping/Food.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<TITLE>Food</TITLE>"));
        // Each line of the note's text is written with a trailing space before its newline.
        assertTrue(xml, xml.contains("Milk \nBread \nButter"));
        assertTrue(new File(notes, "My work notes/Meetings.xml").exists());
        // Hobby has no notes at this point, but its directory is still created.
        assertTrue(new File(notes, "Hobby").isDirectory());
    }

    /** A checklist gets a title and items, an item is ticked, and back saves its XML and leaves. */
    @Test
    public void checklistBuildsXml() {
        // visible() attaches the window so the RecyclerView can be laid out below.
        ChecklistActivity checklist = Robolectric.buildActivity(ChecklistActivity.class, menu(Menu.FIRST + 12)).setup().visible().get();
        ((EditText) checklist.findViewById(R.id.EditTextTitle)).setText("Camping");
        EditText item = (EditText) checklist.findViewById(R.id.edittextNewItem);
        for (String name : new String[] {"Rope", "Lamp"}) {
            item.setText(name);
            checklist.findViewById(R.id.button_add).performClick();
        }
        RecyclerView rows = (RecyclerView) checklist.findViewById(R.id.check_list);
        // A manual measure and layout plus idling the main looper make the adapter bind its rows.
        // Without them findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((CheckedTextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).isChecked());

        // Going back saves the checklist and shows the saved XML as a toast. Ticked items are
        // written as CHECKED 1 and the others as 0, in the order they were added.
        MainListTest.back(checklist);
        String xml = ShadowToast.getTextOfLatestToast();
        assertTrue(xml, xml.startsWith("<?xml"));
        assertTrue(xml, xml.contains("<TITLE>Camping</TITLE>"));
        assertTrue(xml, xml.replaceAll("\\s", "").endsWith("<ITEM><NAME>Rope</NAME><CHECKED>1</CHECKED></ITEM><ITEM><NAME>Lamp</NAME><CHECKED>0</CHECKED></ITEM></CHECKLIST>"));
        assertTrue(checklist.isFinishing());
        // A new reader gets the same names and ticks, so they were saved and not only shown.
        List<ChecklistObject> saved = new XmlReaderChecklistItem().getList();
        assertEquals("Rope 1 Lamp 0", saved.get(0).getName() + " " + saved.get(0).getChecked() + " " + saved.get(1).getName() + " " + saved.get(1).getChecked());
    }
}
