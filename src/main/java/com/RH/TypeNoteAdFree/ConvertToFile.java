/*
 * Scans the folder table outward from a starting folder id. startConvert opens DBAdapter and
 * DBAdapter2 and makes sure /TypeNote/Temp exists on external storage. It then builds
 * allCategories breadth-first: every row that getTitleById returns for a listed id is appended and
 * later scanned itself. A second pass drops entries whose lookup returns no rows, both adapters
 * are closed, and a toast reports the ids. Progress is reported through popMessage toasts.
 */
package com.RH.TypeNoteAdFree;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ConvertToFile {
    private static final String APP_PNAME = "com.RH.TypeNoteAdFree";
    private static final String APP_TITLE = "TypeNote Pro";
    public long quickFolderId;
    public String sortOrder;
    public String sortOrderFolder;

    public void startConvert(long quickFolderId, long currentFolderId, Context mContext) {
        File savePath = new File(Environment.getExternalStorageDirectory() + "/TypeNote/Temp");

        // load the default preferences
        SharedPreferences sharedPref= PreferenceManager.getDefaultSharedPreferences(mContext);

        //Setup for debugging mode
        String message = "";

        //Open database
        final DBAdapter db = new DBAdapter(mContext);
        final DBAdapter2 db2 = new DBAdapter2(mContext);
        db.open();
        db2.open();

        List<Item> allCategories = new ArrayList<Item>();

            //load all folders
        allCategories.add(new Item((int) currentFolderId,"","","","","",""));

//create main folder "/TypeNote/Temp"
        if (savePath.exists() && savePath.isDirectory()) {
            popMessage(mContext, "Main folder exist");
        } else {
            // mkdir creates only the last directory, so it succeeds only when /TypeNote already
            // exists.
            savePath.mkdir();
            popMessage(mContext, "Created MAIN folder");
        }

        //Save all sub folders to allCategories
        //counter represents how many items in array of folders that are scanned to the system for subfolders
        int counter = 0;
        int items = allCategories.size();
        File folder = new File(Environment.getExternalStorageDirectory() + "/TypeNote/Temp");
        // items grows inside the loop as children are appended, so newly added entries get scanned
        // too. Example: the list starts as [5]; if folder 5 has children 7 and 8, it becomes
        // [5,7,8] with items 3, and counter goes on to 1 and 2.
        while (items > counter) {
                Cursor d = db.getTitleById(allCategories.get(counter).getId(), "ABC_ASC");
                if (d.getCount() != 0) {
                    // The cursor is rewound before the first moveToNext so the first row is not
                    // skipped.
                    d.moveToPosition(-1);
                    while (d.moveToNext()) {
                        String folderTitle = d.getString(d.getColumnIndex("title"));
                        int newId = d.getInt(d.getColumnIndex("_id"));
                        String subcat = d.getString(d.getColumnIndex("mainfolder"));

                        File savePath1 = new File(Environment.getExternalStorageDirectory() + "/TypeNote/Temp" + "/" + folderTitle);
                        popMessage(mContext, "Created folder: \n" + savePath1);

                        allCategories.add(new Item(newId,"","",subcat,"","",""));
                        items++;
                }
            }
            d.close();
            counter++;
        }

        //Remove folders that have no sub folders
        items = allCategories.size();
        // After a removal, k and items are both decremented, so the element that shifted into slot
        // k is checked next. Example: in [5,7,8], if 7 has no rows it is removed and 8, now at
        // index 1, is checked on the next pass.
        for (int k=0; items > k; k++) {
            getSubId(mContext, allCategories.get(k).getId());
            Cursor cursor = db.getTitleById(allCategories.get(k).getId(), "ABC_ASC");
            if (!cursor.moveToFirst() || cursor.getCount() == 0) {
                popMessage(mContext, String.valueOf(allCategories.get(k).getId()));
                allCategories.remove(k);
                k--;
                items--;
            }
        }

        db.close();
        db2.close();

        Toast.makeText(mContext, "Result: " + message + ". Folder id:" + quickFolderId + ". Curr:" + currentFolderId, Toast.LENGTH_LONG).show();

    }

    public void findAndMove() {

    }

    public void moveDirectory(Context context, String dirSource, String dirDest) {
        popMessage(context, "Moving: " + dirSource + " to " + dirDest);
    }

    public String setSavePath() {

        return null;
    }

    /**
     * Reads column 4 of the getTitle row as a decimal string and parses it with Long.valueOf; a
     * non-numeric value throws NumberFormatException.
     */
    public long getSubId(Context mContext, long id) {
        String detailName = null;
        long subId = 0 ;
        DBAdapter db = new DBAdapter(mContext);
        db.open();
        Cursor c = db.getTitle(id);
        detailName = c.getString(4);
        subId = Long.valueOf(detailName);
        db.close();
        return subId;
    }

    public void popMessage(Context mContext, String text) {

        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }
}
