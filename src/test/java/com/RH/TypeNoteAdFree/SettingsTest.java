/*
 * Tests the preference screen opened from the main activity: every key is present, entries start
 * the expected screens and intents, and the TypeNoteBackup folder on external storage can be
 * backed up to, restored from and deleted. Backup and restore finish later, so awaitWorker keeps
 * running the main looper until a dialog with the expected title appears. State moves through real
 * files, the DBAdapter2 database and the shadow AlarmManager, and alarms are checked again after
 * restoring. Auto backup on save and copying a system backup into SysRestore are covered as well.
 */
package com.RH.TypeNoteAdFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The settings screen, local backups and restores, system backups, about. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsTest {

    private TypeNote main;
    private Preferences settings;
    /**
     * Root of external storage; backups go to TypeNoteBackup here and note images to TypeNote.
     */
    private final File sd = Environment.getExternalStorageDirectory();

    @Before
    public void start() throws Exception {
        main = (TypeNote) AppHost.launch().get();
        settings = AppHost.openSettings(main);
    }

    /** Waits for a backup or restore thread: it ends by showing its dialog and closing the progress. */
    private static void awaitWorker(String doneTitle) throws Exception {
        // Up to 100 rounds of a 50 ms sleep plus looper idle, about 5 s. The titles are compared
        // exactly, so callers add the "!" the dialogs show, and if none matches in time an
        // AssertionError names the title.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog last = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (last != null && doneTitle.equals(shadowOf(last).getTitle().toString())) {
                return;
            }
        }
        throw new AssertionError("no dialog " + doneTitle);
    }

    /** Every preference is there; entries open their screens and intents. */
    @Test
    public void everyPreferenceOpensOrToggles() {
        for (String key : new String[] {"pref_useTrash", "pref_showPreview", "pref_autoLink", "pref_compressImages", "pref_imageQuality",
                "pref_confirmSave", "pref_viewNote", "pref_pathView", "pref_newButton", "pref_autoBackup", "pref_backupToDropbox"}) {
            // The key is passed as the failure message, so a missing preference is named.
            assertNotNull(key, settings.findPreference(key));
        }
        CheckBoxPreference trash = (CheckBoxPreference) settings.findPreference("pref_useTrash");
        trash.setChecked(!trash.isChecked());
        // The default passed to getBoolean is true, so this passes only if the toggle stored
        // false, which means the box started checked.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("pref_useTrash", true));

        assertEquals(HelpScreen.class.getName(), AppHost.tapPreference(settings, "pref_learnMore").getComponent().getClassName());
        Intent changes = AppHost.tapPreference(settings, "pref_changeLog");
        ChangeLog log = Robolectric.buildActivity(ChangeLog.class, changes).setup().get();
        assertEquals("file:///android_asset/changelog.html", shadowOf((WebView) log.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertEquals("market://details?id=com.RH.TypeNoteAdFree", AppHost.tapPreference(settings, "pref_rate").getData().toString());
        // The started intent carries the ACTION_SEND message in its EXTRA_INTENT.
        Intent feedback = AppHost.tapPreference(settings, "FeedbackPref").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, feedback.getAction());
        AppHost.tapPreference(settings, "AboutPref3");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith(settings.getString(R.string.app_version)));
    }

    /** Backup copies databases and images (.bak); restore brings them and the alarms back. */
    @Test
    public void localBackupAndRestore() throws Exception {
        long food = MainListTest.notes("Food").get(0)[0];
        DBAdapter2 db2 = new DBAdapter2(main);
        db2.open();
        // An active daily reminder one hour ahead, so after restore there is an alarm whose daily
        // interval can be checked.
        db2.updateTitle(food, "Food", "2", "", "Milk", "empty", "1", "1", 0, "0", System.currentTimeMillis() + 3600000L, "Shop", 1, 1);
        db2.close();
        File image = new File(sd, "TypeNote/" + food + ".jpg");
        image.getParentFile().mkdirs();
        // A 2-byte image, so the size check after restore shows the same bytes came back.
        Files.write(image.toPath(), new byte[] {7, 7});

        AppHost.tapPreference(settings, "pref_backup");
        awaitWorker(settings.getString(R.string.preferences_images_were_backed_up) + "!");
        assertTrue(new File(sd, "TypeNoteBackup/note.db").exists());
        assertTrue(new File(sd, "TypeNoteBackup/notes.db").exists());
        // Images are backed up under TypeNoteBackup/TypeNote with the extension .bak instead of
        // .jpg.
        assertTrue(new File(sd, "TypeNoteBackup/TypeNote/" + food + ".bak").exists());
        AppHost.tapPreference(settings, "pref_backupPath");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("/TypeNoteBackup"));

        db2.open();
        // The note and its image are removed first, so anything present afterwards must have come
        // from the restore.
        db2.deleteTitle(food);
        db2.close();
        Files.delete(image.toPath());
        AppHost.tapPreference(settings, "pref_restore");
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        awaitWorker(settings.getString(R.string.preferences_restored_all_data) + "!");
        assertEquals(1, MainListTest.notes("Food").size());
        assertEquals(2, Files.size(image.toPath()));
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());

        AppHost.tapPreference(settings, "pref_delete");
        AlertDialog ask = MainListTest.latestDialog();
        ((EditText) shadowOf(ask).getView()).setText("1479");
        MainListTest.press(ask, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(sd, "TypeNoteBackup").exists());

        // Directories now stand where both database files are expected, so the restore is expected
        // to end in the "something went wrong" dialog.
        new File(sd, "TypeNoteBackup/note.db").mkdirs();
        new File(sd, "TypeNoteBackup/notes.db").mkdirs();
        AppHost.tapPreference(settings, "pref_restore");
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        awaitWorker(settings.getString(R.string.preferences_something_went_wrong) + "!");
        // Even after the failed restore, an alarm with the daily interval is found scheduled.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getNextScheduledAlarm().getIntervalMs());
    }

    /** With auto backup on and no backup folder yet, saving a note backs it up with its image. */
    @Test
    public void autoBackupOnSave() throws Exception {
        long food = MainListTest.notes("Food").get(0)[0];
        File image = new File(sd, "TypeNote/" + food + ".jpg");
        image.getParentFile().mkdirs();
        // A 1-byte image, so the auto backup has an image to copy.
        Files.write(image.toPath(), new byte[] {7});
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pref_autoBackup", true).commit();
        // pref_autoBackup is committed before the main activity is built again, so the new
        // instance reads it.
        main = Robolectric.buildActivity(TypeNote.class).setup().get();
        MainListTest.openRow(main, "Shopping");
        MainListTest.openRow(main, "Food");
        NoteEdit edit = Robolectric.buildActivity(NoteEdit.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.txtNote)).setText("Tea");
        shadowOf(edit).clickMenuItem(3);
        // Checked right after save with no waiting, so the test expects the auto backup to have
        // finished by then.
        assertTrue(new File(sd, "TypeNoteBackup/notes.db").exists());
        assertTrue(new File(sd, "TypeNoteBackup/TypeNote/" + food + ".bak").exists());
    }

    /** A second start snapshots the databases; SystemBackups copies one to SysRestore. */
    @Test
    public void systemBackupCopiedToSysRestore() {
        // A second start of the main activity, which the test relies on to create note_backup_1.
        Robolectric.buildActivity(TypeNote.class).setup();
        AppHost.tapPreference(settings, "pref_delete");
        AlertDialog ask = MainListTest.latestDialog();
        ((EditText) shadowOf(ask).getView()).setText("restoreold");
        MainListTest.press(ask, DialogInterface.BUTTON_NEGATIVE);
        Intent open = shadowOf(settings).getNextStartedActivity();
        SystemBackups backups = Robolectric.buildActivity(SystemBackups.class, open).setup().get();
        ListView list = backups.getListView();
        assertEquals(1, list.getAdapter().getCount());
        TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text1);
        assertEquals("note_backup_1", name.getText().toString());
        // Selecting the only entry and confirming copies both databases into SysRestore and shows
        // a toast naming two files.
        shadowOf(list).performItemClick(0);
        MainListTest.press(MainListTest.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(sd, "TypeNoteBackup/SysRestore/note.db").exists());
        assertTrue(new File(sd, "TypeNoteBackup/SysRestore/notes.db").exists());
        assertEquals("Restored two files.", ShadowToast.getTextOfLatestToast());
    }
}
