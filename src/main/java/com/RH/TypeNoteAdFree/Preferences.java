/*
 * Settings screen that wires each preference entry to an action: info dialogs, passcode and layout
 * screens, local backup and restore through BackupAdapter, and Dropbox backup and restore through
 * the v2 client. Long jobs run on plain threads and report back through Handlers created on the UI
 * thread, which dismiss pd or advance a per-job progress dialog. Cloud backup and restore keep
 * images in step by comparing each cloud file's rev and local modification time with rows kept by
 * DBAdapterDropbox. Restores cancel reminder alarms before the notes database is replaced and
 * schedule them again afterwards. Pausing stamps the time, and resuming can open the lock screen.
 */
package com.RH.TypeNoteAdFree;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.WriteMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class Preferences extends PreferenceActivity
{
    private static final String TAG = "Preferences ";
    private static final String ACCOUNT_PREFS_NAME = "prefs";
    private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    private static final boolean USE_OAUTH1 = false;
    Handler updateBarHandler;
    ProgressDialog barProgressDialog;
    DropboxAPI<AndroidAuthSession> mDBApi;
    private ProgressDialog pd;
    private ProgressBar progress;
    private String pdBackup;
    private String pdRestore;
    private Boolean backClick;
    /**
     * Set during each cloud backup from the root listing; true once a folder named exactly
     * "Images" is seen there, so the backup knows whether it must create that folder first.
     */
    public boolean imagesFolderExist = false;
    public boolean backupToDropbox = false;
    private static final int ACTIVITY_CREATE=0;
    private static final int ACTIVITY_EDIT=1;
    public Long mLastPause;
    private DBAdapter mDb;

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Repeat type codes as stored in the reminder column that loadNewReminders reads at index 12;
     * each reminder branch and the alarm interval choice compare against these values.
     */
    int ONE_TTIME_EVENT = 0;
    int DAILY = 1;
    int WEEKLY = 2;
    int MONTHLY = 3;
    int YEARLY = 4;
    public Boolean logActive = false;

    /**
     * Starts false, so calls log nothing unless logActive is set to true before them.
     */
    public void showLog( String title, String message ) {
			/* Displays log entries when true. */
        if (logActive) Log.i(title, message);
    }

    /**
     * Shared by the cloud backup and restore threads and the helpers they call; each run assigns
     * it from PreferencesDropboxClientFactory before its first call, so the helpers must only run
     * after that assignment.
     */
    private static DbxClientV2 sDbxClient;

    /**
     * Built during construction on the UI thread, so it runs there; worker threads send it an
     * empty message to dismiss pd when a local backup or restore ends.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            pd.dismiss();
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference tree must be loaded before any findPreference call below, which would
        // otherwise return null and fail on the listener call.
        addPreferencesFromResource(R.xml.preferences);
        // ProgressDialog
        pd = new ProgressDialog(this);
        // Read once when the screen is created; later changes to the checkbox go through the
        // change listener at the end of onCreate, not through this field.
        backupToDropbox = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_backupToDropbox", false);
        backClick = false;

        pdBackup = getResources().getString(R.string.preferences_creating_backup_please_wait);
        pdRestore = getResources().getString(R.string.preferences_restoring_backup_please_wait);

        String versionLine = getResources().getString(R.string.app_version) + "\n";
        String suggestionsLine = getResources().getString(R.string.preferences_any_suggestions) + "\n";
        String mailLine = getResources().getString(R.string.app_mail) + "\n";
        String copyrightLine = getResources().getString(R.string.app_copyright) + "\n";
        String aboutText = versionLine + "\n" + suggestionsLine + mailLine + "\n" + copyrightLine;
        final AlertDialog.Builder alert2 = new AlertDialog.Builder(this);
        alert2.setView(null);
        alert2.setTitle(getResources().getString(R.string.app_fullname));
        alert2.setMessage(aboutText);
        alert2.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        String backupAlertLine1 = getResources().getString(R.string.preferences_backup_alert_1);
        String backupAlertLine2 = getResources().getString(R.string.preferences_backup_alert_2) + "\n";
        String autoBackupText = backupAlertLine1 + "\n" + backupAlertLine2;
        final AlertDialog.Builder alert3 = new AlertDialog.Builder(this);
        alert3.setView(null);
        alert3.setTitle(getResources().getString(R.string.preferences_auto_backup_title));
        alert3.setMessage(autoBackupText);
        alert3.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        Preference AboutPref3 = findPreference("AboutPref3");
        AboutPref3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                alert2.show();
                // Each click overwrites the same fixed string under myCustomPref in the separate
                // "myCustomSharedPrefs" file; nothing in this class reads it back.
                SharedPreferences customSharedPreference = getSharedPreferences("myCustomSharedPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = customSharedPreference.edit();
                editor.putString("myCustomPref","The preference has been clicked");
                editor.commit();
                return true;
            }
        });

        Preference pref_rate = findPreference("pref_rate");
        pref_rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                rateThisApp();
                return true;
            }
        });

        Preference pref_changeLog = findPreference("pref_changeLog");
        pref_changeLog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                openChangelog();
                return true;
            }
        });

        Preference pref_setPasscode = findPreference("pref_setPasscode");
        pref_setPasscode.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                opensetPasscode();
                return true;
            }
        });

        Preference pref_setLayout = findPreference("pref_setLayout");
        pref_setLayout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                opensetLayout();
                return true;
            }
        });

        Preference pref_backup = findPreference("pref_backup");
        pref_backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                checkBackup();
                return true;
            }
        });

        Preference pref_autoBackup = findPreference("pref_autoBackup");
        pref_autoBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                alert3.show();
                return true;
            }
        });

        Preference pref_backupPath = findPreference("pref_backupPath");
        pref_backupPath.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                showBackupPath();
                return true;
            }
        });

        Preference pref_restore = findPreference("pref_restore");
        pref_restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                startRecovery();
                return true;
            }
        });

        Preference pref_delete = findPreference("pref_delete");
        pref_delete.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                deleteBackup();
                return true;
            }
        });

        Preference FeedbackPref = findPreference("FeedbackPref");
        FeedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {


            // Builds a send intent with a fixed recipient and subject and an empty body, then lets
            // the user pick the mail app through a chooser with an empty title.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"support@app.example"});
            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback TypeNote Pro (Please don't change)");
            i.putExtra(android.content.Intent.EXTRA_TEXT   , "");
            startActivity(Intent.createChooser(i, ""));

                SharedPreferences customSharedPreference = getSharedPreferences("myCustomSharedPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = customSharedPreference.edit();
                editor.putString("myCustomPref","The preference has been clicked");
                editor.commit();
                return true;
            }
        });

        Preference pref_learnMore = findPreference("pref_learnMore");
        pref_learnMore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                openHelpScreen();
                return true;
            }
        });

        Preference pref_createDropboxBackup = findPreference("pref_createDropboxBackup");
        pref_createDropboxBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                // When offline or not linked, two toasts are shown and no dialog appears.
                if (hasDataConnection() && hasToken()) {

                    String s1 = "" + getResources().getString(R.string.preferences_create_or_update_online_backup);
                    AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                    alert.setTitle(getResources().getString(R.string.preferences_online_backup));
                    alert.setMessage(s1);
                    alert.setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                // Runs on the UI thread; createDropBoxBackup only shows its dialog
                                // and starts a worker thread, so the click returns at once. A
                                // DropboxException escaping it is only printed.
                                createDropBoxBackup();
                            } catch (DropboxException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alert.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    alert.show();
                }else{
                    popMessage(getResources().getString(R.string.preferences_please_activate_online_backup));
                    popMessage(getResources().getString(R.string.preferences_no_internet_connection_was_found));
                }

                return true;
            }
        });

        Preference pref_restoreDropboxBackup = findPreference("pref_restoreDropboxBackup");
        pref_restoreDropboxBackup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {

                // Same gate as the backup entry: both a live network and a stored token are
                // needed, and when either is missing both toasts are shown regardless of which
                // check failed.
                if (hasDataConnection() && hasToken()) {
                    String s1 = (getResources().getString(R.string.preferences_restore_backup_from_dropbox) + "\n");
                    String s2 = (s1 + "\n" + getResources().getString(R.string.preferences_warning) + "\n" + getResources().getString(R.string.preferences_backup_will_be_replaced));
                    AlertDialog.Builder alert = new AlertDialog.Builder(Preferences.this);
                    alert.setTitle(getResources().getString(R.string.preferences_online_backup));
                    alert.setMessage(s2);
                    alert.setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                restoreDropboxBackup();
                            } catch (DropboxException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alert.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    alert.show();
                }else{
                    popMessage(getResources().getString(R.string.preferences_please_activate_online_backup));
                    popMessage(getResources().getString(R.string.preferences_no_internet_connection_was_found));
                }

                return true;
            }
        });

        Preference DropboxPref = findPreference("pref_backupToDropbox");
        DropboxPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // newValue is the checkbox's new state. Turning it on starts the OAuth2 flow; the
                // token only arrives when the screen resumes and onResume collects it. Turning it
                // off changes nothing here, and returning true lets the new value be saved.
                Boolean checked = Boolean.valueOf( newValue.toString() );
                if (checked) {
                    Auth.startOAuth2Authentication(Preferences.this, APP_KEY);
                }
                return true;
            }
        });

    }

    /**
     * Syncs the local image folder and the two database files to the cloud. The dialog and
     * handler2 are made on the UI thread; the worker thread sends handler2 one message per
     * uploaded file, and handler2 advances the bar on the UI thread. Any cloud error not caught
     * per file ends the run through onlineBackupFailed.
     */
    private void createDropBoxBackup() throws DropboxException {

        final ProgressDialog dialog = new ProgressDialog(Preferences.this);
        dialog.setMessage(getResources().getString(R.string.preferences_uploading_to_dropbox));
        dialog.setTitle(getResources().getString(R.string.preferences_please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(2);
        dialog.show();

        final Handler handler2 = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dialog.incrementProgressBy(1);
            }
        };

        Runnable runnable = new Runnable()
        {
            public void run()
            {
                // Local database files named "note" and "notes" inside the app's private databases
                // folder; they are uploaded as "/note.db" and "/notes.db", the names
                // restoreDropboxBackup looks for.
                String _tmpDB = Environment.getDataDirectory().toString() + "/data/com.RH.TypeNoteAdFree/databases/note";
                String _tmpNotes = Environment.getDataDirectory().toString() + "/data/com.RH.TypeNoteAdFree/databases/notes";
                File dbfile = new File(_tmpDB);
                File dbfile2 = new File(_tmpNotes);

                try {

                String backupPath = Environment.getExternalStorageDirectory() + "/TypeNote/";
                final List<String> fileListToUpdate = new ArrayList<String>();
                final List<String> fileListToDeleteFromCloud = new ArrayList<String>();

                File backupPathDirectory = new File(backupPath);
                // mkdir creates only the last folder level and its result is not checked; if the
                // folder still does not exist, listFiles below returns null and no image is
                // queued.
                if(!backupPathDirectory.exists() || !backupPathDirectory.isDirectory()) { // check if folder exists
                    backupPathDirectory.mkdir(); // if folder already exists will do nothing
                }

                File directory = new File(backupPath);
                // Every entry name in the local folder starts as an upload candidate; the cloud
                // loop below removes the ones whose stored rev and modification time still match.
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File file : files) {
                        fileListToUpdate.add(file.getName());
                    }
                }

                imagesFolderExist = false;

                // Create Dropbox client
                sDbxClient = PreferencesDropboxClientFactory.getClient();

                    // Only the root listing is read here, and only to see whether the Images
                    // folder exists; files in the root are logged and otherwise ignored.
                    for (Metadata metadata : sDbxClient.files().listFolder("").getEntries()) {
                        showLog("File name", metadata.getName());
                        if (metadata instanceof FolderMetadata) {
                            if ( "Images".equals(metadata.getName()) ) imagesFolderExist = true;
                        }
                    }

                if (!imagesFolderExist) {
                    sDbxClient.files().createFolderV2("/Images");
                    showLog("Created folder", " Images");
                }

                String dropboxPath = "/Images/";
                // Example: local a.jpg, b.jpg, c.jpg and cloud a.jpg, d.jpg, with a.jpg matching
                // its stored rev and time. Then a.jpg leaves the upload list, d.jpg has no local
                // copy and goes to the delete list, and b.jpg and c.jpg are uploaded.
                for (Metadata metadata : sDbxClient.files().listFolder(dropboxPath).getEntries()) {
                    showLog( "File name: ", metadata.getName());
                    if (metadata instanceof FileMetadata) {
                        showLog( "Image: ", metadata.getName());
                        if (FileHandler.checkFileExistsFullPath( backupPath + metadata.getName() ) ) { // local file exists
                            showLog("Local file found", " Check rev nr for: " + backupPath + metadata.getName() );
                            String fileWithoutExtention = removeExtention(metadata.getName());
                            // The stored row is keyed by the name without extension, the same key
                            // uploadImagetoDropbox writes after each upload.
                            if ( revIsSame( fileWithoutExtention, ((FileMetadata) metadata).getRev(), backupPath+metadata.getName() ) ) { // rev and timestamp is the same
                                fileListToUpdate.remove(metadata.getName());
                                showLog( "Local file found", " Rev and mod date is same" );
                            }else{
                                // KEEP FILE IN UPDATE LIST!
                                showLog("Local file found", " Rev or mod date is NOT same");
                            }
                        } else { // Local file has been deleted
                            showLog("No local file found", " Deleting from cloud: " + metadata.getName() );
                            fileListToDeleteFromCloud.add(metadata.getName());
                        }
                    }
                }

                // DELETE IMAGES THAT ARE NOT IN LIST
                showLog( "-----------", " FILES TO BE DELETED: ");
                // Deletions run before any upload. Only FileNotFoundException is caught per file;
                // a cloud error while deleting reaches the outer catch and stops the whole backup
                // before anything is uploaded.
                for(int i=0;i<fileListToDeleteFromCloud.size();i++) {
                    try {
                        deleteFileDropbox( fileListToDeleteFromCloud.get(i) ); // delete files from cloud
                    } catch(FileNotFoundException e){
                        e.printStackTrace();
                    }
                    showLog("Files to be deleted. ", " Deleting from cloud: " + fileListToDeleteFromCloud.get(i));
                }

                // DATABASE FILES
                showLog( "-----------", " FILES TO BE UPDATED: ");
                // The bar is rescaled to the number of queued images, replacing the initial
                // maximum of 2 that was set before the work was known.
                dialog.setMax(fileListToUpdate.size());
                dialog.setProgress(0);
                // UPDATE DATABASE FILES
                if ( dbfile.exists() && dbfile2.exists() ) {
                // Two extra steps for the databases. Example: three queued images give a maximum
                // of 3 + 2 = 5.
                dialog.setMax( dialog.getMax()+2 );
                    FileInputStream inputStream = new FileInputStream(dbfile);
                    FileInputStream inputStream2 = new FileInputStream(dbfile2);
                    try {
                        // OVERWRITE replaces any earlier cloud copy. An IOException is printed and
                        // the second upload is still attempted; cloud errors leave through the
                        // outer catch.
                        sDbxClient.files().uploadBuilder("/note.db").withMode(WriteMode.OVERWRITE)
				                .uploadAndFinish(inputStream);
                        inputStream.close();
                    } catch(IOException e){
                        e.printStackTrace();
                    }

                    try {
                        sDbxClient.files().uploadBuilder("/notes.db").withMode(WriteMode.OVERWRITE)
                                .uploadAndFinish(inputStream2);
                        inputStream2.close();
                    } catch(IOException e){
                        e.printStackTrace();
                    }
                    // One progress step per database file, sent after both uploads have been
                    // attempted.
                    handler2.sendMessage(handler2.obtainMessage());
                    handler2.sendMessage(handler2.obtainMessage());
                    showLog("UPLOADING : ", " TO DROPBOX : " + dbfile.getName());
                    showLog("UPLOADING : ", " TO DROPBOX : " + dbfile2.getName());
                }

                // UPDATE IMAGES
                for(int i=0;i<fileListToUpdate.size();i++) {
                    File dxFile = new File( backupPath + fileListToUpdate.get(i) );
                    try {
                        uploadImagetoDropbox(dxFile);
                        handler2.sendMessage(handler2.obtainMessage());
                        if ( dialog.getProgress() == dialog.getMax() )
                        dialog.dismiss();
                    } catch(FileNotFoundException e){
                        e.printStackTrace();
                    }
                    showLog("Files to be updated. ", " Upload to the cloud: " + fileListToUpdate.get(i));
                }

                dialog.dismiss();
                handler2.sendEmptyMessage(0);

                } catch(DropboxException e){
                    e.printStackTrace();
                    onlineBackupFailed(dialog);
                } catch(FileNotFoundException e){
                    e.printStackTrace();
                    onlineBackupFailed(dialog);
                } catch(ListFolderErrorException e) {
                    e.printStackTrace();
                    onlineBackupFailed(dialog);
                } catch(DbxException e) {
                    e.printStackTrace();
                    onlineBackupFailed(dialog);
                }
            }
        };
        new Thread(runnable).start();
    }

    /** Closes the progress dialog of an online backup or restore that failed, and says so. */
    private void onlineBackupFailed(ProgressDialog dialog) {
        dialog.dismiss();
        showToast(getResources().getString(R.string.preferences_something_went_wrong));
    }

    /** As onlineBackupFailed; the alarms that the restore removed are set again from the database. */
    private void onlineRestoreFailed(ProgressDialog dialog) {
        loadNewReminders();
        onlineBackupFailed(dialog);
    }

    /**
     * Looks up the row for id and returns true only when its rev equals dropboxRev and its stored
     * date equals the local file's lastModified as a string. No row gives false, so the file
     * counts as changed.
     */
    private boolean revIsSame(String id, String dropboxRev, String dxFile) {
        boolean result = false;
        File dxFileCheck = new File(dxFile);

        String fileModifiedDate = String.valueOf( dxFileCheck.lastModified() );
        DBAdapterDropbox dbHelper = new DBAdapterDropbox(this);
        dbHelper.open();
        Cursor cursor = dbHelper.query(id);
        showLog("Cursor size: ", String.valueOf(cursor.getCount()));
        if( (cursor!=null) && cursor.moveToFirst()) {
            String dbRev = cursor.getString(cursor.getColumnIndexOrThrow("rev"));
            String dbModifiedDate = cursor.getString(cursor.getColumnIndexOrThrow("date"));
            showLog("Comparing rev. ", dbRev + "=" + dropboxRev + "");
            // Example: stored rev "r1" and date "5000", cloud rev "r1", local lastModified 5000
            // gives true; a local edit that changes lastModified to 6000 gives false, even with
            // the same rev.
            if ( dropboxRev.equals(dbRev) && fileModifiedDate.equals(dbModifiedDate) ) {
                dbHelper.close();
                result = true;
            }else{
                dbHelper.close();
                result = false;
            }
        } else {
            dbHelper.close();
        }
        return result;
    }

    /**
     * Drops the last dot and what follows in the name part, keeping any parent path. Example:
     * "photo.jpg" gives "photo", "a.b.c" gives "a.b". A name whose only dot is its first
     * character, such as ".nomedia", or a name with no dot comes back unchanged.
     */
    public static String removeExtention(String filePath) {
        File f = new File(filePath);

        // if it's a directory, don't remove the extention
        if (f.isDirectory()) return filePath;

        String name = f.getName();

        final int lastPeriodPos = name.lastIndexOf('.');
        if (lastPeriodPos <= 0)
        {
            // No period after first character - return name as it was passed in
            return filePath;
        }
        else
        {
            // Remove the last period and everything after it
            File renamed = new File(f.getParent(), name.substring(0, lastPeriodPos));
            return renamed.getPath();
        }
    }

    /**
     * After uploading, stores the new cloud rev and the local modification time under the name
     * without extension, which revIsSame checks on the next backup. A failed upload stores nothing:
     * a cloud error is passed on to the backup, a local read error only logged.
     */
    private void uploadImagetoDropbox(File dxFile) throws FileNotFoundException, DropboxException, DbxException {
        showLog("UPLOADING : ", " TO DROPBOX : " + dxFile.getName());
        FileInputStream inputStream3 = new FileInputStream(dxFile);
        try {
            sDbxClient.files().uploadBuilder("/Images/" + dxFile.getName()).withMode(WriteMode.OVERWRITE)
                    .uploadAndFinish(inputStream3);
            inputStream3.close();
        } catch(IOException e){
            // The stored rev is left as it was, so the next backup uploads the file again.
            e.printStackTrace();
            return;
        } catch(UploadErrorException e){
            e.printStackTrace();
            throw e;
        }catch(DbxException e){
            e.printStackTrace();
            throw e;
        }
        showLog("File" , "Uploading: " + dxFile.getName());

        String fileWithoutExtention = removeExtention(dxFile.getName());

        // The rev is read back from the cloud after the upload, because the next backup compares
        // the stored value with the rev that the folder listing reports.
        FileMetadata newFileMetadata = (FileMetadata) sDbxClient.files().getMetadata("/Images/" + dxFile.getName());
        String dbxFileRev = newFileMetadata.getRev();
        String date = String.valueOf( dxFile.lastModified() );
        updateRevDatabase(fileWithoutExtention, dbxFileRev, date);
    }

    /**
     * Removes /Images/ plus the given name from the cloud. Any failure is thrown to the backup
     * thread, where only FileNotFoundException is caught per file.
     */
    private void deleteFileDropbox(String dxFile) throws FileNotFoundException, DropboxException, DbxException {
        showLog("DELETING : ", " FROM DROPBOX : " + dxFile);
        String file = "/Images/" + dxFile;
        showLog("Delete file: ", file );
        sDbxClient.files().deleteV2(file);
    }

    /**
     * Upsert keyed by note name: updates the first matching row by its id in column 0, or inserts
     * a new row when none matches, so each key keeps one current rev and date.
     */
    private void updateRevDatabase(String note, String rev, String lastModified) {
        DBAdapterDropbox dbHelper = new DBAdapterDropbox(this);
        dbHelper.open();
        Cursor cursor = dbHelper.query(note);
        if( (cursor!=null) && cursor.moveToFirst()) {
            Long Id =  cursor.getLong(0); //Get ID
            dbHelper.updateTitle(Id, rev , note , lastModified);
            showLog("Database ", "Updating rev: Id: " + Id +"NoteId:"+note+" Rev:"+rev + "");
        } else {
            dbHelper.insertTitle(rev, note , lastModified);
            showLog("Database ", "Creating new rev: Id: NoteId:"+note+" Rev:"+rev + "");
        }
        dbHelper.close();
        cursor.close();
    }
    /**
     * Restores both databases and brings the local image folder in line with the cloud's /Images
     * folder on a worker thread. handler2 runs on the UI thread and advances the bar once per
     * image handled. Failures go through onlineRestoreFailed, which schedules alarms again from
     * whatever database is then in place.
     */
    private void restoreDropboxBackup() throws DropboxException {

        final ProgressDialog dialog = new ProgressDialog(Preferences.this);
        dialog.setMessage(getResources().getString(R.string.preferences_restoring_backup));
        dialog.setTitle(getResources().getString(R.string.preferences_please_wait));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setProgress(0);
        dialog.setMax(2);
        dialog.show();

        final Handler handler2 = new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                dialog.incrementProgressBy(1);
            }
        };

        Runnable runnable = new Runnable()
        {
            public void run()
            {
                boolean noteExist = false;
                boolean notesExist = false;

                try {

                // Alarms are cancelled while the old database still describes them, since the
                // downloaded database may hold different reminders.
                removeOldReminders(); // Remove pending alarms
                // Create Dropbox client
                sDbxClient = PreferencesDropboxClientFactory.getClient();

                for (Metadata metadata : sDbxClient.files().listFolder("").getEntries()) {
                    showLog("File name: ", metadata.getName());
                    if (metadata instanceof FileMetadata) {
                        if ("note.db".equals(metadata.getName())) { noteExist = true; showLog("Setting noteExist:", "true");}
                        if ("notes.db".equals(metadata.getName())) { notesExist = true; showLog("Setting notesExist:", "true");}
                    }
                }

                // Both database files must be in the cloud root; if either is missing nothing is
                // downloaded and the user is told no backup was found.
                if ( noteExist && notesExist ) { // databases exists
                    showLog("Restoring :", "note.db");
                    showLog("Restoring :", "notes.db");
                    downloadDatabaseFilesDropbox();
                    dialog.setProgress(2);
                    //DATABASES restored

                    String backupPath = Environment.getExternalStorageDirectory() + "/TypeNote/";
                    ListFolderResult onlineFilesImages = sDbxClient.files().listFolder("/Images/");
                    // Example: five entries under /Images gives a maximum of 2 + 5 = 7, the first
                    // 2 already counted for the databases. Folder entries count toward the maximum
                    // but send no progress step.
                    dialog.setMax( 2 + onlineFilesImages.getEntries().size() );

                    for (Metadata metadata : onlineFilesImages.getEntries()) {
                            if (metadata instanceof FileMetadata) {
                                showLog( "File name: ", metadata.getName());
                                // An image is downloaded when it is missing locally or when its
                                // stored rev or local modification time differs from what the
                                // cloud reports; otherwise the local copy is kept.
                                if (FileHandler.checkFileExistsFullPath( backupPath + metadata.getName() ) ) { // local file exists
                                    showLog("Local file found", " Check rev nr for: " + metadata.getName() );
                                    String fileWithoutExtention = removeExtention(metadata.getName());
                                    if ( revIsSame( fileWithoutExtention, ((FileMetadata) metadata).getRev(), backupPath+metadata.getName() ) ) { // rev and timestamp is the same
                                        showLog( "Local file found", " Rev and mod date is same. Ignoring" );
                                    }else{
                                        showLog("Local file found", " Rev or mod date is NOT same. Downloading!");
                                        downloadImagefileDropbox(metadata.getName());
                                    }
                                } else { // Local file has been deleted
                                    showLog("No local file found", " Downloading from cloud: " + metadata.getName() );
                                    downloadImagefileDropbox(metadata.getName());
                                }
                                handler2.sendMessage(handler2.obtainMessage());
                            }
                    }

                    // Collect local images that are not in the cloud
                    List<String> deleteFilesOnDevice = new ArrayList<String>();
                    // Every local entry name starts on the delete list; names of cloud files are
                    // then removed from it, so only local images with no cloud copy are deleted
                    // below.
                    File directory = new File(backupPath);
                    File[] files = directory.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            deleteFilesOnDevice.add(file.getName());
                        }
                    }

                    for (Metadata metadata : onlineFilesImages.getEntries()) {
                        if (metadata instanceof FileMetadata) {
                            deleteFilesOnDevice.remove(metadata.getName());
                        }
                    }

                    // DELETE IMAGES NOT IN THE CLOUD
                    showLog("-----------", " IMAGES TO BE DELETED WHEN RESTORING BACKUP: ");
                    for(int i=0;i<deleteFilesOnDevice.size();i++) {
                        FileHandler.deletefile( backupPath + deleteFilesOnDevice.get(i) ); // delete files from device
                        showLog("Files to be deleted. ", " Deleting from device: " + deleteFilesOnDevice.get(i));
                    }

                    // Runs only after the new database is in place, so alarms are built from the
                    // restored reminders.
                    loadNewReminders(); // Load all new reminders

                    dialog.dismiss();
                    handler2.sendEmptyMessage(0);
                    showToast( getResources().getString(R.string.preferences_finished_restoring) );
                }else{ // Databases dont exists
                    dialog.dismiss();
                    handler2.sendEmptyMessage(0);
                    showToast( getResources().getString(R.string.preferences_no_backup_was_found) );
                }

                } catch(DropboxException e){
                    e.printStackTrace();
                    onlineRestoreFailed(dialog);
                } catch(FileNotFoundException e){
                    e.printStackTrace();
                    onlineRestoreFailed(dialog);
                } catch(ListFolderErrorException e) {
                    e.printStackTrace();
                    onlineRestoreFailed(dialog);
                } catch(DbxException e) {
                    e.printStackTrace();
                    onlineRestoreFailed(dialog);
                } catch(IOException e){
                    e.printStackTrace();
                    onlineRestoreFailed(dialog);
                }
            }
        };
        new Thread(runnable).start();
    }
    /**
     * Posts the toast to the UI thread, so worker threads such as the backup and restore runs can
     * call it.
     */
    public void showToast(final String toast)
    {
        runOnUiThread(new Runnable() {
            public void run()
            {
                Toast.makeText(Preferences.this, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Downloads "/note.db" and "/notes.db" over the local files "note" and "notes" in the app's
     * databases folder, in that order; an error on the first stops the second from being fetched.
     */
    private void downloadDatabaseFilesDropbox() throws DropboxException, IOException, DbxException {

        String _tmpDB = Environment.getDataDirectory().toString() + "/data/com.RH.TypeNoteAdFree/databases/note";
        String _tmpNotes = Environment.getDataDirectory().toString() + "/data/com.RH.TypeNoteAdFree/databases/notes";
        File dbfile = new File(_tmpDB);
        File dbfile2 = new File(_tmpNotes);

        FileOutputStream outputStream = new FileOutputStream(dbfile);
        showLog("DLDatabase", "Testing file 1");
        sDbxClient.files().downloadBuilder("/note.db").download(outputStream);
        outputStream.close();

        FileOutputStream outputStream2 = new FileOutputStream(dbfile2);
        showLog("DLDatabase", "Testing file 2");
        sDbxClient.files().downloadBuilder("/notes.db").download(outputStream2);
        outputStream2.close();
    }

    /**
     * Makes sure the single TypeNote folder exists on external storage, then writes /Images/dxFile
     * from the cloud into a file of the same name there, replacing any existing copy.
     */
    private void downloadImagefileDropbox(String dxFile) throws DropboxException, IOException, DbxException {

        File imagesDirDestination = new File( Environment.getExternalStorageDirectory() + "/TypeNote");
        if (!imagesDirDestination.exists() || !imagesDirDestination.isDirectory()) { // check if folder doesnt exists
            imagesDirDestination.mkdir(); // if folder already exists will do nothing
        }

        String backupPath = Environment.getExternalStorageDirectory() + "/TypeNote/" + dxFile;
        File path = new File(backupPath);
        FileOutputStream outputStream = new FileOutputStream(path);
        showLog("DownImage: ", "Downloading file: " + dxFile);
        sDbxClient.files().downloadBuilder("/Images/" + dxFile).download(outputStream);
        outputStream.close();
    }

    /**
     * Unlinks the older-API session held in mDBApi, wipes the stored keys and token through
     * clearKeys, and tells the user.
     */
    private void logOut() {
        mDBApi.getSession().unlink();

        clearKeys();
        popMessage( getResources().getString(R.string.preferences_dropbox_deactivated) );

    }

    /**
     * Closes the screen when the key or secret begins with "CHANGE", or when no activity answers a
     * view intent for the "db-" plus key URL scheme that the authentication callback needs.
     */
    private void checkAppKeySetup() {
        // Check to make sure that we have a valid app key
        if (APP_KEY.startsWith("CHANGE") ||
                APP_SECRET.startsWith("CHANGE")) {
            popMessage("App-key is missing");
            finish();
            return;
        }

        // Check if the app has set up its manifest properly.
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        String scheme = "db-" + APP_KEY;
        String uri = scheme + "://1/test";
        testIntent.setData(Uri.parse(uri));
        PackageManager pm = getPackageManager();
        if (pm.queryIntentActivities(testIntent, 0).isEmpty()) {
            popMessage("URL scheme in your app's " +
                    "manifest is not set up correctly. You should have a " +
                    "com.dropbox.client2.android.AuthActivity with the " +
                    "scheme: " + scheme);
            finish();
        }
    }
    /**
     * The key "oauth2:" marks the stored secret as an OAuth2 access token; any other non-empty key
     * and secret pair is handed to the session as an OAuth1 token pair. Missing or empty values
     * leave the session unauthenticated.
     */
    private void loadAuth(AndroidAuthSession session) {
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        String key = prefs.getString(ACCESS_KEY_NAME, null);
        String secret = prefs.getString(ACCESS_SECRET_NAME, null);
        if (key != null && secret != null && key.length()!=0 && secret.length()!= 0) {

            if ( key.equals("oauth2:") ) {
                Toast.makeText(this, "OAUTH 2, GET, Success", Toast.LENGTH_SHORT).show();
                session.setOAuth2AccessToken(secret);
            } else {
                // Still support using old OAuth 1 tokens.
                session.setAccessTokenPair(new AccessTokenPair(key, secret));
            }
        }
    }

    /**
     * Writes the same "oauth2:" marker and token layout that loadAuth expects; a session without
     * an OAuth2 token stores nothing and leaves earlier values in place.
     */
    private void storeAuth(AndroidAuthSession session) {
        // Store the OAuth 2 access token, if there is one.
        String oauth2AccessToken = session.getOAuth2AccessToken();
        if (oauth2AccessToken != null) {
            Toast.makeText(this, "Oauth 2, STORE, Success", Toast.LENGTH_SHORT).show();
            SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(ACCESS_KEY_NAME, "oauth2:");
            edit.putString(ACCESS_SECRET_NAME, oauth2AccessToken);
            edit.commit();

        }
    }

    /**
     * Clears the whole account preference file and removes the token that onResume reads.
     */
    private void clearKeys() {
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.commit();

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = sp.edit();
        e.remove("pref_dropboxToken");
        e.commit();
    }

    /**
     * Creates an older-API session from the app key pair and fills it with any tokens saved by
     * storeAuth.
     */
    private AndroidAuthSession buildSession() {

        AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
        AndroidAuthSession session = new AndroidAuthSession(appKeyPair);
        loadAuth(session);
        return session;
    }

    private void openHelpScreen() {
        Intent i = new Intent(this, HelpScreen.class);
        startActivityForResult(i, ACTIVITY_EDIT);
    }
    private void openChangelog() {
        Intent i = new Intent(this, ChangeLog.class);
        startActivityForResult(i, ACTIVITY_EDIT);
    }
    /**
     * Tries the store app first; when no activity handles the market scheme the
     * ActivityNotFoundException sends the user to the web page for the same package instead.
     */
    private void rateThisApp() {
        final String appName = "com.RH.TypeNoteAdFree";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
        }
    }
    private void opensetPasscode() {
        Intent i = new Intent(this, SetPasscode.class);
        startActivityForResult(i, ACTIVITY_EDIT);
    }
    private void opensetLayout() {
        Intent i = new Intent(this, SetLayout.class);
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    private void showSystemBackups() {
        Intent i = new Intent(this, SystemBackups.class);
        startActivityForResult(i, ACTIVITY_EDIT);
    }

    /**
     * Inserts a note row through DBAdapter2 with the current time in milliseconds passed in three
     * places, the literal title "empty", and all reminder and repeat values set to zero.
     */
    public void addNote(String cat, String name, String content) {
        String theTime = GetTimeInMilli().toString();
        long reminderLoaded = 0L;
        String title = "empty";
        String reminderTitle = "0";
        int repeatType = 0;
        int repeatActive = 0;
        DBAdapter2 db2= new DBAdapter2(this);
        db2.open();
        db2.insertTitle(name, cat, theTime, content, title, theTime, theTime, 0, "0", reminderLoaded, reminderTitle, repeatType, repeatActive);
        db2.close();
    }

    public Long GetTimeInMilli() {
        long ms = System.currentTimeMillis();
        return ms;
    }

    public String GetDate() {
        String currentDate = DateFormat.getDateInstance().format(new Date());
        return currentDate;
    }

    /**
     * Restore order matters. Alarms are cancelled before DbRestore replaces the database and
     * rescheduled after it, or, if DbRestore throws, from the database as it stands. The image folder is
     * deleted before ImagesRestore, then the images are renamed with "RenameToJPG", the
     * counterpart of "RenameToBAK" in startBackupImages.
     */
    private void startRecovery() {
        if(BackupAdapter.dbExist()) {
            String createdOn = BackupAdapter.backupLastModified().toString();
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setView(null);
            alert.setTitle(getResources().getString(R.string.preferences_restore_question));
            alert.setMessage(getResources().getString(R.string.preferences_restore_local_backup) + createdOn);
            alert.setPositiveButton(getResources().getString(R.string.action_restore), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    pd.setMessage(pdRestore);
                    pd.show();
                    // The restore runs off the UI thread; pd stays visible until handler receives
                    // the message at the end of the run.
                    new Thread(new Runnable() {
                        public void run() {
                            resetCatUpdate();
                            resetDateUpdate();
                            // A one-element array so the UI runnable below can read a message that
                            // may be changed after the runnable is created.
                            final String[] result = { getResources().getString(R.string.preferences_restored_all_data) };
                            try {
                                removeOldReminders(); // Remove all pending alarms
                                BackupAdapter.DbRestore();
                                loadNewReminders();
                            } catch(IOException e){
                                e.printStackTrace();
                                loadNewReminders();
                                result[0] = getResources().getString(R.string.preferences_something_went_wrong);
                            }
                            // The image folder is removed and refilled whatever the database step
                            // did; image errors are only printed, so the final message reflects
                            // the database step alone.
                            BackupAdapter.deleteImageFolder();
                            try {
                                BackupAdapter.ImagesRestore();
                            } catch(IOException e){
                                e.printStackTrace();
                            }
                            try {
                                BackupAdapter.renameImages("RenameToJPG");
                            } catch(IOException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showDialog( result[0] );
                                }
                            });
                            handler.sendEmptyMessage(0);
                        }
                    }).start();
                }
            });
            alert.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alert.show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.preferences_no_backup_exists), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancels the alarm of every note that has a reminder. The loop reads a row before advancing,
     * so the cursor returned by getTitlesWithReminder must already sit on its first row.
     */
    public void removeOldReminders() {
        showLog( TAG, "Reminders: removing all" );
        DBAdapter2 db2 = new DBAdapter2(this);
        db2.open();
        String sortOrder = "ABC_ASC";
        Cursor mNotesCursor = db2.getTitlesWithReminder(sortOrder);
        if(mNotesCursor != null && mNotesCursor.getCount() > 0) {
            do {
                int id = mNotesCursor.getInt(0);
                long _id = Long.valueOf(id);
                removeReminder(_id);
            } while (mNotesCursor.moveToNext());
        }
        db2.close();
    }
    /**
     * Reads the note at the cursor's current position, as the method itself never moves it, and
     * rebuilds the broadcast intent that loadNewReminders registered for this id.
     */
    public void removeReminder( long reminderId ) {
        DBAdapter2 db4= new DBAdapter2(this);
        db4.open();
        Cursor noteDUP = db4.getTitle(reminderId);
        String titleDUP = noteDUP.getString(1);
        String category = noteDUP.getString(2);
        String dateViewHeader = noteDUP.getString(3);
        String textDUP = noteDUP.getString(4);
        String Notetxt = noteDUP.getString(4);
        String dateCreated = noteDUP.getString(6);
        String dateModified = noteDUP.getString(7);
        String rev = noteDUP.getString(9);
        Long reminderLoaded = noteDUP.getLong(10);
        String reminderTitle = noteDUP.getString(11);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(reminderLoaded);
        Date today = calendar.getTime();
        today.getMonth();
        int mMonth = calendar.get(Calendar.MONTH);
        int mYear = calendar.get(Calendar.YEAR);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MONTH, mMonth);
        cal.set(Calendar.YEAR, mYear);
        cal.set(Calendar.DAY_OF_MONTH, mDay);
        cal.set(Calendar.HOUR_OF_DAY, mHour);
        cal.set(Calendar.MINUTE, mMinute);
        cal.set(Calendar.SECOND, 0);
        int _id = (int)(long) reminderId;
        Intent alarmintent = new Intent(this, AlarmReceiver.class);
        alarmintent.putExtra("title", reminderTitle);
        alarmintent.putExtra("note", Notetxt);
        alarmintent.putExtra("_id", reminderId);
        // The request code is the id cast to int, and the target class and flags match those in
        // loadNewReminders, so this finds that broadcast; extras play no part in the match. Both
        // the alarm and the PendingIntent are then cancelled.
        PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), _id, alarmintent, 134217730 );
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(sender);
        sender.cancel();
        db4.close();
    }
    /**
     * Schedules one alarm per note with a reminder. Past one-time reminders are skipped; past
     * repeating ones are moved to their next occurrence and written back before the alarm is set.
     */
    public void loadNewReminders() {
        showLog( TAG, "Reminders: Adding new" );
        DBAdapter2 db2 = new DBAdapter2(this);
        db2.open();
        String sortOrder = "ABC_ASC";
        Cursor mNotesCursor = db2.getTitlesWithReminder(sortOrder);
        if(mNotesCursor != null && mNotesCursor.getCount() > 0) {
            do {
                showLog("TypeNote, restore:", "Found reminders.");
                int id = mNotesCursor.getInt(0);
                long _id = Long.valueOf(id);
                String titleDUP = mNotesCursor.getString(1);
                String category = mNotesCursor.getString(2);
                String dateViewHeader = mNotesCursor.getString(3);
                String textDUP = mNotesCursor.getString(4);
                String title = "empty";
                String dateCreated = mNotesCursor.getString(6);
                String dateModified = mNotesCursor.getString(7);
                String rev = mNotesCursor.getString(9);
                long reminderLoaded = mNotesCursor.getLong(10);
                String reminderTitle = mNotesCursor.getString(11);
                int repeatType = mNotesCursor.getInt(12);
                int repeatActive = mNotesCursor.getInt(13);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(reminderLoaded);
                Boolean older = (System.currentTimeMillis() > reminderLoaded);
                // A one-time reminder whose moment has passed gets no alarm and its row is left
                // unchanged.
                if ( (older) && (ONE_TTIME_EVENT == repeatType) ){ // one time reminder that is already overdue
                    showLog("Restore, reminder:", "Note:" + _id + " Old, not active. Ignored");
                    showLog("Restore, reminder:", "Alarm is OVERDUE and NOT active: " + _id + "\nIGNORED!");
                } else {
                    if (older) showLog("Restore, reminder:", "Older: " + older + "\nRepeat type: " + repeatType + "\nRepeat active: " + repeatActive);
                    showLog("TypeNote, reminder:", "Note:" + _id + " Active");
                    Intent alarmintent = new Intent( this, AlarmReceiver.class );
                    alarmintent.putExtra("title", reminderTitle);
                    alarmintent.putExtra("note", textDUP);
                    alarmintent.putExtra("_id", _id);
                    PendingIntent sender = PendingIntent.getBroadcast(this, id, alarmintent, 134217730 );
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // DEFINE NEW TIMES FOR ALARMS IF EXPIRED
                    Calendar cNow = Calendar.getInstance();
                    // Example for a daily reminder last due at 08:00 three days ago with the time
                    // now 10:00: adding one day at a time stops at 08:00 tomorrow, the first
                    // occurrence not before now.
                    if (older) {
                        if (ONE_TTIME_EVENT == repeatType) repeatActive = 0;
                        if (DAILY == repeatType) {
                            showLog("TypeNote, bootreceiver:", "Note:" + _id + " Daily.");
                            while(c.before(cNow)) {
                                c.add(Calendar.DATE, 1);
                            }
                            // D2MS sets only year, month, day, hour and minute on a fresh
                            // calendar, so the seconds and milliseconds of the result come from
                            // the current time.
                            reminderLoaded = D2MS(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) );
                        }
                        else if (WEEKLY == repeatType) {
                            showLog("TypeNote, bootreceiver:", "Note:" + _id + " Weekly.");
                            while(c.before(cNow)) {
                                c.add(Calendar.DATE, 7);
                            }
                            reminderLoaded = D2MS(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) );
                        }
                        else if (MONTHLY == repeatType) {
                            showLog( "TypeNote, bootreceiver:", "Note:"+_id+" Monthly." );
                            while(c.before(cNow)) {
                                // Calendar clamps the day when adding months, so a reminder on the
                                // 31st moves to the last day of a shorter month.
                                c.add(Calendar.MONTH, 1);
                            }
                            reminderLoaded = D2MS(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) );

                        }
                        else if (YEARLY == repeatType) {
                            while(c.before(cNow)) {
                                c.add(Calendar.YEAR, 1);
                            }
                            reminderLoaded = D2MS(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE) );
                        }
                        // Writes the rolled-forward time and repeat flag back to the note row, so
                        // the next load starts from the new occurrence.
                        db2.updateTitle(_id, titleDUP, category, "", textDUP, title, dateCreated, dateModified, 0, rev, reminderLoaded, reminderTitle, repeatType, repeatActive);
                    }

                    // One-time reminders use a single alarm; repeating ones use setRepeating with
                    // a fixed interval in milliseconds, where one day is 86400000 and one week
                    // 604800000.
                    if ( ONE_TTIME_EVENT == repeatType ) am.set(AlarmManager.RTC_WAKEUP, reminderLoaded, sender);
                    else if (DAILY==repeatType) {
                        long day = 86400000L;
                        am.setRepeating(AlarmManager.RTC_WAKEUP, reminderLoaded, day, sender);
                    }
                    else if (WEEKLY==repeatType) {
                        long week = 604800000L;
                        am.setRepeating(AlarmManager.RTC_WAKEUP, reminderLoaded, week, sender);
                    }
                    else if (MONTHLY==repeatType) {
                        int currentMonth = c.get(Calendar.MONTH);
                        // The interval follows the month of the next occurrence: months 0, 2, 4,
                        // 6, 7, 9 and 11 use 31 x 86400000 = 2678400000, months 3, 5, 8 and 10 use
                        // 30 days, and February uses 29 or 28 days depending on a leap year.
                        if (currentMonth==0 || currentMonth==2 || currentMonth==4 || currentMonth==6 || currentMonth==7 || currentMonth==9 || currentMonth==11) am.setRepeating(AlarmManager.RTC_WAKEUP, reminderLoaded, 2678400000L, sender);
                        if (currentMonth==3 || currentMonth==5 || currentMonth==8 || currentMonth==10) am.setRepeating(AlarmManager.RTC_WAKEUP, reminderLoaded, 2592000000L, sender);
                        if (currentMonth==1) {
                            GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
                            if (cal.isLeapYear(c.get(Calendar.YEAR))) {
                                am.setRepeating(AlarmManager.RTC_WAKEUP, reminderLoaded, 2505600000L, sender);
                            } else {
                                am.setRepeating(AlarmManager.RTC_WAKEUP, reminderLoaded, 2419200000L, sender);
                            }
                        }
                    }
                    else if (YEARLY==repeatType) {
                        // 366 x 86400000 and 365 x 86400000 milliseconds; the choice depends on
                        // whether the year of the next occurrence is a leap year.
                        long leapYear = 31622400000L;
                        long normalYear = 31536000000L;
                        GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
                        if (cal.isLeapYear(c.get(Calendar.YEAR))) {
                            am.setRepeating(AlarmManager.RTC_WAKEUP, reminderLoaded, leapYear, sender);
                        } else {
                            am.setRepeating(AlarmManager.RTC_WAKEUP, reminderLoaded, normalYear, sender);
                        }
                    }
                    showLog("TypeNote, reminder:", "Note:" + _id + " Setting new alarm..");
                    getDateTimeFromMilliseconds( reminderLoaded, "dd/MM/yyyy hh:mm:ss.SSS");
                    showLog("TypeNote, reminder:", "Setting NEW alarm for note: " + _id);
                }
            } while (mNotesCursor.moveToNext());
        }
        db2.close();
    }

    /**
     * Returns the instant as Date.toLocaleString renders it in the device locale.
     */
    public static String getDateTimeFromMilliseconds( long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat( dateFormat );
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        Date today = calendar.getTime();
        String sDate = today.toLocaleString();
        return sDate;
    }

    /**
     * The month is zero-based as in Calendar, so 0 is January. Seconds and milliseconds are not
     * set and keep the values of the current time.
     */
    public long D2MS(int month, int day, int year, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * Stores false under pref_datesCorrected in the default preferences, done before a local
     * restore.
     */
    private void resetDateUpdate() {
        SharedPreferences sp1 = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e1 = sp1.edit();
        e1.putBoolean("pref_datesCorrected", false);
        e1.commit();
    }

    /**
     * Without external storage nothing is written. With a backup already present, askBackup asks
     * before replacing it; otherwise the databases are copied and then the images, which are
     * started even if the database copy threw.
     */
    private void checkBackup() {
        Boolean ext = BackupAdapter.checkExternal();
        if(ext) {
            if(BackupAdapter.dbExist()) {
                askBackup();
            } else {
                try {
                    BackupAdapter.DbBackup();
                    showDialog( getResources().getString(R.string.preferences_databases_were_backed_up) );
                } catch(IOException e){
                    e.printStackTrace();
                }
                startBackupImages();
            }
        } else {
            showDialog( getResources().getString(R.string.preferences_external_memory_not_found) + "\n" + getResources().getString(R.string.preferences_cant_make_backup) );
        }
    }

    /**
     * Shows when the existing backup was last modified. On yes the whole backup folder is deleted
     * before the new database copy, and the image backup still starts if that copy fails.
     */
    private void askBackup() {
        String createdOn = BackupAdapter.backupLastModified().toString();
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(null);
        alert.setTitle(getResources().getString(R.string.preferences_backup));
        alert.setMessage(getResources().getString(R.string.preferences_older_backup_exist) + createdOn);
        alert.setPositiveButton(getResources().getString(R.string.action_yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    BackupAdapter.deleteBackupFolder();
                    BackupAdapter.DbBackup();
                    showDialog( getResources().getString(R.string.preferences_databases_were_backed_up) );
                } catch(IOException e) {
                    popMessage( getResources().getString(R.string.preferences_something_went_wrong) );
                    e.printStackTrace();
                }
                startBackupImages();
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Offers an image-only backup with fixed English texts; yes starts startBackupImages, no just
     * closes the dialog.
     */
    private void askAboutImages() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setView(null);
        alert.setTitle("Backup?");
        alert.setMessage("Do you also want to backup the images? They are already saved on the external memory!");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startBackupImages();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Copies the images and renames them with "RenameToBAK" on a worker thread; each step's
     * IOException is only printed, the success dialog is still shown on the UI thread, and handler
     * then dismisses pd.
     */
    private void startBackupImages() {
        pd.setMessage(pdBackup);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    BackupAdapter.ImagesBackup();
                } catch(IOException e) {
                    e.printStackTrace();
                }
                try {
                    BackupAdapter.renameImages("RenameToBAK");
                } catch(IOException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        showDialog( getResources().getString(R.string.preferences_images_were_backed_up) );
                    }
                });
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Shows the message as the dialog title with "!" appended, and only an OK button that does
     * nothing beyond closing.
     */
    private void showDialog(String message) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(message + "!")
                .setPositiveButton( getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    private void popMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * A token in the default preferences wins; without one, the token left by a just-finished
     * OAuth2 flow is saved there. Either way the client factory is set up, and with neither the
     * cloud entries stay blocked by hasToken.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String accessToken = prefs.getString("pref_dropboxToken", null);
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                prefs.edit().putString("pref_dropboxToken", accessToken).apply();
                initAndLoadData(accessToken);
            }
        } else {
            initAndLoadData(accessToken);
        }

        // Save the user's current Dropbox ID.
        String uid = Auth.getUid();
        // The Dropbox user id is written only when present and different from the stored one.
        String storedUid = prefs.getString("user-id", null);
        if (uid != null && !uid.equals(storedUid)) {
            prefs.edit().putString("user-id", uid).apply();
        }

        backClick = false;

        // With a passcode enabled, getTime may open the lock screen before the user sees the
        // settings.
        Boolean passOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_PassOn", false);
        if (passOn.equals(true)) {
            getTime();
        }
    }

    /**
     * PreferencesDropboxClientFactory.init must run before any getClient call; the backup and
     * restore threads depend on it having run here.
     */
    private void initAndLoadData(String accessToken) {
        PreferencesDropboxClientFactory.init(accessToken);
        DbxClientV2 mDbxClient = PreferencesDropboxClientFactory.getClient();
        loadData();
    }

    protected void loadData() {
        // Override to reload data from specific API endpoints.
    }

    /**
     * Reads the default preferences, where onResume stores pref_dropboxToken.
     */
    protected boolean hasToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String accessToken = prefs.getString("pref_dropboxToken", null);
        return (accessToken != null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveTime();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        saveState();
    }

    private void saveState() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {

        // Back opens the main TypeNote screen with passCodeResult 1 and closes this one, instead
        // of the default back behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick = true;
            Intent i = new Intent(this, TypeNote.class);
            i.putExtra("passCodeResult", 1L);
            startActivityForResult(i, ACTIVITY_EDIT);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void lockScreen() {
        Intent i = new Intent(this, Showcode.class);
        startActivityForResult(i, ACTIVITY_CREATE);
    }

    /**
     * Stored under "time" on every pause; getTime measures the time away from this stamp.
     */
    private void saveTime() {
        mLastPause = new Date().getTime();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = sp.edit();
        e.putLong("time", mLastPause);
        e.commit();
    }
    /**
     * Locks when more than the configured timeout has passed since the last pause and the stored
     * passcode is not "0". Example: timeout "10000" and a resume 15000 ms after pausing opens
     * Showcode. A timeout that does not parse falls back to 10000 ms.
     */
    private void getTime() {
        Long mLastPause = new Date().getTime();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        Long time = sp.getLong("time", 0);
        String passCode = sp.getString("pref_dialog", "");
        String passTimeout = sp.getString("pref_timeout", "10000");
        int timeOut = 10000;
        try {
            timeOut = Integer.parseInt(passTimeout);
        } catch(NumberFormatException nfe) {
            System.out.println("Could not parse " + nfe);
        }
        if( (mLastPause - time > timeOut) && ( ! passCode.equals("0") ) ) {
            // The stamp is renewed before locking, so returning from the lock screen does not
            // trigger a second lock straight away.
            saveTime();
            lockScreen();
        }
    }
    /**
     * The text typed in the dialog decides the action: Delete passes it to checkDelPass when a
     * backup exists, and Cancel passes it to checkRestoreOld, which opens SystemBackups for one
     * fixed word.
     */
    private void deleteBackup() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        alert.setView(input);
        alert.setTitle(getResources().getString(R.string.action_delete));
        alert.setMessage(getResources().getString(R.string.preferences_delete_backup));
        alert.setPositiveButton(getResources().getString(R.string.action_delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String title = input.getText().toString();
                if(BackupAdapter.dbExist()) {
                    checkDelPass(title);
                }
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                String title = input.getText().toString();
                checkRestoreOld(title);
            }
        });
        alert.show();
    }

    /**
     * Compares the typed text with a fixed code; on a match the backup folder is deleted only if a
     * backup exists, otherwise a wrong-code toast is shown.
     */
    private void checkDelPass(String code) {
        if(code.equals("1479")) {
            if(BackupAdapter.dbExist()) {
                BackupAdapter.deleteBackupFolder();
                showDialog(getResources().getString(R.string.preferences_backup_was_deleted));
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.passcode_wrong_code), Toast.LENGTH_LONG).show();
        }
    }

    private void checkRestoreOld(String code) {
        if(code.equals("restoreold")) {
            showSystemBackups();
        }
    }

    /**
     * Stores true under pref_countCategory in the default preferences, done at the start of a
     * local restore.
     */
    public void resetCatUpdate() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean("pref_countCategory", true);
        e.commit();
    }

    /**
     * Shows the folder path reported by BackupAdapter.backupPath under the backup title.
     */
    public void showBackupPath() {
        String t1 = getResources().getString(R.string.preferences_backup);
        String m1 = getResources().getString(R.string.preferences_your_backup_path_is);
        String p1 = BackupAdapter.backupPath();
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(t1)
                .setMessage(m1 + "\n\n" + p1)
                .setPositiveButton( getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * True only when there is an active network that reports itself both available and connected;
     * the cloud entries check this before offering backup or restore.
     */
    private boolean hasDataConnection() {
        boolean status = false;
        ConnectivityManager connectivityMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        if((connectivityMgr.getActiveNetworkInfo() != null) &&
                (connectivityMgr.getActiveNetworkInfo().isAvailable()) &&
                (connectivityMgr.getActiveNetworkInfo().isConnected())
                ) {
            status = true;
        }

        return status;
    }
}
