/*
 * Runs Dropbox backup and restore against a local folder that plays the cloud. Two system
 * properties name the request class and that folder, and each test starts from an empty copy of
 * it. Results are checked as files appearing there or in the app's storage. A stored
 * pref_dropboxToken marks the account as linked; without it a backup only shows messages. The work
 * runs off the main thread, so the await helpers poll the file system or the latest toast and idle
 * the main looper until the expected result shows.
 */
package com.RH.TypeNoteAdFree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Online backup and restore through the Dropbox SDK against the local stand-in server. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class DropboxTest {

    private static final File SERVER = new File("target/local-dropbox").getAbsoluteFile();
    private TypeNote main;

    @Before
    public void start() throws Exception {
        // Both properties are set before the app is launched, and the folder is wiped and
        // recreated so no file from an earlier test counts as a result.
        System.setProperty("typenote.dropbox.requestor", "localdropbox.LocalDropboxServer");
        System.setProperty("typenote.dropbox.folder", SERVER.getPath());
        FileHandler.deleteDirectory(SERVER);
        SERVER.mkdirs();
        main = (TypeNote) AppHost.launch().get();
    }

    /**
     * Polls up to 100 times at 50 ms (5 s in all) for the file, then sleeps 300 ms more and idles
     * the main looper so posted work runs before the assertion; the assertion fails only if the
     * file never appeared.
     */
    private static void await(File file) throws Exception {
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Thread.sleep(50);
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file + " is there", file.exists());
    }

    /**
     * Same 5 s budget as await, but the main looper is idled on every round so toasts posted to
     * the main thread get shown and recorded.
     */
    private static void awaitToast(String text) throws Exception {
        for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /** Linked (token stored): backup uploads databases and images; restore brings them back. */
    @Test
    public void onlineBackupAndRestore() throws Exception {
        long food = MainListTest.notes("Food").get(0)[0];
        File image = new File(Environment.getExternalStorageDirectory(), "TypeNote/" + food + ".jpg");
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {4, 2});
        // The token makes the app treat Dropbox as linked, so the backup asks for confirmation
        // instead of only showing messages as in notLinkedAsksToActivate.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_dropboxToken", "local-token").commit();
        Preferences settings = AppHost.openSettings(main);

        AppHost.tapPreference(settings, "pref_createDropboxBackup");
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Once the uploaded image is there, both database files must be there too and non-empty.
        await(new File(SERVER, "Images/" + food + ".jpg"));
        assertTrue(new File(SERVER, "note.db").length() > 0);
        assertTrue(new File(SERVER, "notes.db").length() > 0);

        // The note row and its image are removed locally so only the restore can bring them back.
        DBAdapter2 db2 = new DBAdapter2(main);
        db2.open();
        db2.deleteTitle(food);
        db2.close();
        Files.delete(image.toPath());
        AppHost.tapPreference(settings, "pref_restoreDropboxBackup");
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        await(image);
        // The image file alone does not show that the databases are back, so the finished toast is
        // awaited too before the note count is checked.
        awaitToast(settings.getString(R.string.preferences_finished_restoring));
        assertArrayEquals(new byte[] {4, 2}, Files.readAllBytes(image.toPath()));
        assertEquals(1, MainListTest.notes("Food").size());
    }

    /** A cloud error ends a backup or a restore with a message; the restore sets the alarms again. */
    @Test
    public void cloudErrorsAreReported() throws Exception {
        DBAdapter2 db2 = new DBAdapter2(main);
        db2.open();
        // Gives the Food note a time one hour (3,600,000 ms) ahead, so after the failed restore
        // the test can check that an alarm with a one-day interval is scheduled again.
        db2.updateTitle(MainListTest.notes("Food").get(0)[0], "Food", "2", "", "Milk", "empty", "1", "1", 0, "0", System.currentTimeMillis() + 3600000L, "Shop", 1, 1);
        db2.close();
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("pref_dropboxToken", "local-token").commit();
        Preferences settings = AppHost.openSettings(main);
        String failed = settings.getString(R.string.preferences_something_went_wrong);

        // A plain file named Images sits where the backup puts its images folder, and the backup
        // is expected to end with the error message.
        Files.write(new File(SERVER, "Images").toPath(), new byte[] {1});
        AppHost.tapPreference(settings, "pref_createDropboxBackup");
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        awaitToast(failed);
        // The latest dialog must be closed after the error as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Cleared so the second awaitToast cannot pass on the first error's toast.
        ShadowToast.reset();
        Files.delete(new File(SERVER, "Images").toPath());
        // Reached through the data/<package> link that AppHost.prepareDevice creates; the live
        // databases are copied to the server under the backup's file names.
        File databases = new File(Environment.getDataDirectory(), "data/com.RH.TypeNoteAdFree/databases");
        Files.copy(new File(databases, "note").toPath(), new File(SERVER, "note.db").toPath());
        Files.copy(new File(databases, "notes").toPath(), new File(SERVER, "notes.db").toPath());
        AppHost.tapPreference(settings, "pref_restoreDropboxBackup");
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        awaitToast(failed);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
    }

    /** Not linked: asking for a backup only says so; ticking Dropbox starts the SDK's sign-in. */
    @Test
    public void notLinkedAsksToActivate() {
        Preferences settings = AppHost.openSettings(main);
        ShadowAlertDialog.reset();
        AppHost.tapPreference(settings, "pref_createDropboxBackup");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(settings.getString(R.string.preferences_no_internet_connection_was_found), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.preferences_please_activate_online_backup)));

        Preference dropbox = settings.findPreference("pref_backupToDropbox");
        dropbox.getOnPreferenceChangeListener().onPreferenceChange(dropbox, true);
        assertEquals("com.dropbox.core.android.AuthActivity", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
