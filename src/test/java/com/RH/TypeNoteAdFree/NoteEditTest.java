/*
 * Drives the note editor under Robolectric by opening the Food note from the main list, then
 * checks results by reading the note's row through DBAdapter2 or by looking at files on external
 * storage. A new main activity and the Food id are set up before each test. Most tests build the
 * editor from the intent the list queued, so it gets the list's own extras. The tests cover
 * saving, view mode, discarding, autosave and confirm-save on back, delete to trash, camera and
 * album images, the lock after a returned result, and shared text arriving as a new note.
 */
package com.RH.TypeNoteAdFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The note editor as the main list opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoteEditTest {

    /**
     * Main activity each test starts from; the editor's intent is taken from its queue of started
     * activities.
     */
    private TypeNote main;
    /**
     * Row id of the first note titled Food; it is compared against stored rows and used to name
     * image files such as food + ".jpg".
     */
    private long food;

    @Before
    public void start() throws Exception {
        main = (TypeNote) AppHost.launch().get();
        // Element [0] of the first match is the note id; if no Food note exists, get(0) throws and
        // setup fails.
        food = MainListTest.notes("Food").get(0)[0];
    }

    /**
     * Food is inside Shopping, so the folder row is opened first; setup() takes the editor through
     * create, start and resume, so its views are ready.
     */
    private ActivityController<NoteEdit> openFood() {
        MainListTest.openRow(main, "Shopping");
        MainListTest.openRow(main, "Food");
        return Robolectric.buildActivity(NoteEdit.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Opens its own adapter and joins columns 1, 4 and 8 with "|", so one assertEquals checks the
     * title, the body and the flag that the delete test expects to change from 0 to 1.
     */
    private static String storedNote(long id) {
        DBAdapter2 db2 = new DBAdapter2(RuntimeEnvironment.getApplication());
        db2.open();
        Cursor c = db2.getTitle(id);
        String note = c.getString(1) + "|" + c.getString(4) + "|" + c.getInt(8);
        db2.close();
        return note;
    }

    /** Save, view mode, and discard back to the saved text. */
    @Test
    public void editSaveViewAndDiscard() {
        ActivityController<NoteEdit> editor = openFood();
        NoteEdit edit = editor.get();
        // The title field is filled from the stored row when the editor opens.
        assertEquals("Food", text(edit, R.id.txtTitle));
        ((EditText) edit.findViewById(R.id.txtNote)).setText("Milk and eggs");
        // Menu item 3 acts as save here: the row's body changes and the "saved" toast appears.
        shadowOf(edit).clickMenuItem(3);
        assertEquals("Food|Milk and eggs|0", storedNote(food));
        assertEquals(edit.getString(R.string.action_saved), ShadowToast.getTextOfLatestToast());

        // Item 7 switches to view mode, where text2 shows the saved body; the second click
        // switches back, so the next setText goes into txtNote.
        shadowOf(edit).clickMenuItem(7);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.text2).getVisibility());
        assertEquals("Milk and eggs", text(edit, R.id.text2));
        shadowOf(edit).clickMenuItem(7);

        ((EditText) edit.findViewById(R.id.txtNote)).setText("scribble");
        // Item 8 discards after confirmation; even after a full teardown, where leaving could
        // save, the row still holds "Milk and eggs" and not "scribble".
        shadowOf(edit).clickMenuItem(8);
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        editor.pause().stop().destroy();
        assertEquals("Food|Milk and eggs|0", storedNote(food));
    }

    /** Autosave on leaving, and with pref_confirmSave the back key asks first. */
    @Test
    public void autosaveAndConfirmSaveOnBack() {
        ActivityController<NoteEdit> editor = openFood();
        ((EditText) editor.get().findViewById(R.id.txtTitle)).setText("Food shop");
        // Back is pressed without using save, yet after teardown the new title is stored next to
        // the untouched original body.
        MainListTest.back(editor.get());
        editor.pause().stop().destroy();
        assertEquals("Food shop|Milk \nBread \nButter|0", storedNote(food));

        // commit() writes synchronously, so the editor built next already sees pref_confirmSave.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pref_confirmSave", true).commit();
        TypeNote.saveTempNote(main, food);
        // A hand-built intent with _id set to the Shopping folder id and _id2 set to the note id
        // is expected to open the same Food note.
        Intent open = new Intent(main, NoteEdit.class).putExtra("_id", MainListTest.folderId("Shopping")).putExtra("_id2", food);
        editor = Robolectric.buildActivity(NoteEdit.class, open).setup();
        ((EditText) editor.get().findViewById(R.id.txtTitle)).setText("Food hall");
        MainListTest.back(editor.get());
        // With pref_confirmSave on, back shows a dialog instead of finishing; only the positive
        // button finishes the editor and stores "Food hall".
        assertFalse(editor.get().isFinishing());
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.get().isFinishing());
        editor.pause().stop().destroy();
        assertEquals("Food hall|Milk \nBread \nButter|0", storedNote(food));
    }

    /** Delete from the editor sends the note to the trash. */
    @Test
    public void deleteFromEditor() {
        ActivityController<NoteEdit> editor = openFood();
        // Delete is chosen by its resource id rather than by a position number.
        shadowOf(editor.get()).clickMenuItem(R.id.action_delete);
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.get().isFinishing());
        // The row still exists after the delete, and its last field is now 1.
        assertEquals("Food|Milk \nBread \nButter|1", storedNote(food));
    }

    /** The gallery's answer to a content Uri: its MediaStore DATA column, the file's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test can change the answer between picks without reaching the provider
         * instance; it is null until set.
         */
        static String path;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.DATA});
            c.addRow(new Object[] {path});
            return c;
        }
        /**
         * Only query matters to the test; the other operations return fixed values and change
         * nothing.
         */
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Writes a 60x40 bitmap in one colour as a JPEG at quality 90; mkdirs first, because DCIM or
     * the camera output folder may not exist yet.
     */
    private static void writeJpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Polls up to 100 times at 50 ms each (about 5 s) until the imported file exists, waits
     * another 200 ms, then runs any pending main-looper work; a file still missing fails with its
     * path in the message.
     */
    private static void awaitImage(File file) throws Exception {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file + " imported", file.exists());
    }

    /** Camera and album images fill the strip; a tap opens the viewer; long press deletes. */
    @Test
    public void imagesFromCameraAndAlbum() throws Exception {
        NoteEdit edit = openFood().get();
        // Imported images are expected in TypeNote on external storage: food.jpg for the camera
        // shot, food_0.jpg for the album pick.
        File images = new File(Environment.getExternalStorageDirectory(), "TypeNote");

        // Item 6 opens a source chooser; entry 1 is expected to start ACTION_IMAGE_CAPTURE and
        // entry 0 the album.
        shadowOf(edit).clickMenuItem(6);
        shadowOf(MainListTest.latestDialog()).clickOnItem(1);
        Intent camera = shadowOf(edit).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Nothing takes a photo under Robolectric, so the test writes a JPEG to the EXTRA_OUTPUT
        // path itself before returning RESULT_OK.
        writeJpeg(new File(output.getPath()), 0xFF3366CC);
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, new Intent());
        awaitImage(new File(images, food + ".jpg"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.image1).getVisibility());

        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        writeJpeg(picked, 0xFFCC9933);
        Gallery.path = picked.getAbsolutePath();
        // The path is set before registering, so Gallery's first query already returns beach.jpg.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(edit).clickMenuItem(6);
        shadowOf(MainListTest.latestDialog()).clickOnItem(0);
        Intent album = shadowOf(edit).getNextStartedActivity();
        // A Uri under the media authority, so the lookup is answered by Gallery and points to
        // beach.jpg.
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        awaitImage(new File(images, food + "_0.jpg"));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.image2).getVisibility());

        // Tapping the first image should start ImageViewer with the note id in _id2 and an empty
        // _ext.
        edit.findViewById(R.id.image1).performClick();
        Intent viewer = shadowOf(edit).getNextStartedActivity();
        assertEquals(ImageViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(food, viewer.getLongExtra("_id2", 0));
        assertEquals("", viewer.getStringExtra("_ext"));
        Robolectric.buildActivity(ImageViewer.class, viewer).setup();

        // Long press, list entry 1, then confirm: food_0.jpg is deleted and image2 is hidden.
        edit.findViewById(R.id.image2).performLongClick();
        shadowOf(MainListTest.latestDialog()).clickOnItem(1);
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(images, food + "_0.jpg").exists());
        assertEquals(View.GONE, edit.findViewById(R.id.image2).getVisibility());

        // DATA now names a file that was never written; the test still expects food_0.jpg to
        // appear and no dialog left open.
        Gallery.path = new File(Environment.getExternalStorageDirectory(), "DCIM/gone.jpg").getAbsolutePath();
        shadowOf(edit).clickMenuItem(6);
        shadowOf(MainListTest.latestDialog()).clickOnItem(0);
        album = shadowOf(edit).getNextStartedActivity();
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        awaitImage(new File(images, food + "_0.jpg"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** After another screen returns to the editor, leaving it past the timeout still locks it. */
    @Test
    public void editorLocksAgainAfterReturnedResult() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(main);
        // Turns on pref_PassOn with a stored pref_dialog value, so leaving the editor for long
        // enough should require Showcode.
        sp.edit().putBoolean("pref_PassOn", true).putString("pref_dialog", "1234").commit();
        ActivityController<NoteEdit> editor = openFood();
        // Item 5 starts the reminder screen; the lifecycle below imitates leaving for it and
        // coming back.
        shadowOf(editor.get()).clickMenuItem(5);
        Intent reminder = shadowOf(editor.get()).getNextStartedActivity();
        editor.pause().stop().restart().start();
        // The result is delivered after restart and start but before resume, which is where
        // Android delivers it on a device.
        shadowOf(editor.get()).receiveResult(reminder, Activity.RESULT_CANCELED, null);
        editor.resume().pause().stop();
        // "time" is moved 60 s into the past before the next restart, so the editor is expected to
        // start Showcode.
        sp.edit().putLong("time", System.currentTimeMillis() - 60000).commit();
        editor.restart().start();
        assertEquals(Showcode.class.getName(), shadowOf(editor.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Text shared from another app becomes a note in the quick folder. */
    @Test
    public void sharedTextBecomesQuickNote() {
        // An ACTION_SEND text/plain intent; the test first checks that the package manager
        // resolves it to NoteEdit.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Call Bob. About the boat\nsoon");
        String handler = main.getPackageManager().resolveActivity(send, 0).activityInfo.name;
        assertEquals(NoteEdit.class.getName(), handler);
        ActivityController<NoteEdit> editor = Robolectric.buildActivity(NoteEdit.class, send).setup();
        // Confirms the dialog the editor shows for the shared text, then leaves with back.
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        MainListTest.back(editor.get());
        // The new note, found by "Call Bob", must have the quick folder id in field [1], and
        // leaving must start TypeNote.
        assertEquals(main.quickFolderId, MainListTest.notes("Call Bob").get(0)[1]);
        assertEquals(TypeNote.class.getName(), shadowOf(editor.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
