/*
 * Exports notes from the database into a directory tree under /TypeNote/Notes on external storage.
 * startConvert picks every folder row other than quickFolderId that has no child folders. For each
 * one it builds the chain of ancestor ids with getFolderPath, creates that nested directory and
 * passes it to copyNotes. copyNotes climbs from the deepest level upward: at each level it writes
 * the folder's notes through SaveToXML and renames the id-named directory to the folder title, or
 * merges it into an existing directory of that title. The fields file and myList are used only by
 * moveFilesFolders.
 */
package com.RH.TypeNoteAdFree;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ConvertToFileTest {
    private File file;
    private List<String> myList;
    private static final String APP_PNAME = "com.RH.TypeNoteAdFree";
    private static final String APP_TITLE = "TypeNote Pro";

    public void startConvert(long quickFolderId, long currentFolderId, Context mContext) {

        //Open database
        final DBAdapter db = new DBAdapter(mContext);
        db.open();
        Cursor mCategoriesCursor = db.getAllTitles();

        if (mCategoriesCursor.moveToFirst()) {
            do {
                // Only leaf folders start a walk; their ancestors are handled on the way up in
                // copyNotes. Example: folder 12 with parent chain 12 → 5 → 9999999 yields fPath1
                // "5/12" and the directory /TypeNote/Notes/5/12.
                if (Long.valueOf(mCategoriesCursor.getString(0)) != quickFolderId && !folderHasSubs(mContext, mCategoriesCursor.getString(0))) {
                    //Get path of folder name using id
                    String foldersGenRaw = mCategoriesCursor.getString(0);
                    String fPath = "/TypeNote/Notes/";
                    String fPath1 = getFolderPath(mContext, foldersGenRaw);
                    String folderFullPath = fPath + fPath1;

                    //create folder
                    File savePath = new File(Environment.getExternalStorageDirectory() + folderFullPath);

                    String pathString = savePath.getAbsolutePath();
                    // mkdirs creates every missing level of the nested path.
                    boolean result = savePath.mkdirs();
                    copyNotes(mContext, pathString);
                }
            } while (mCategoriesCursor.moveToNext());
        }
        mCategoriesCursor.close();
        db.close();
    }


    private void copyNotes(Context mContext, String pathString) {
        /*Export notes of each folder in the path and rename the folders to their titles */
        String tempPath = Environment.getExternalStorageDirectory() + "/TypeNote/Notes";
        if (pathString != null && pathString.length() > 0) {
            int items = 1;
            int m= 0;
            // Each pass strips one segment until pathString equals the Notes directory, and every
            // stripped segment is parsed as an id. Trace for .../Notes/5/12: notes of 12 go to
            // .../Notes/5/12, which is renamed to .../Notes/5/<title of 12>; then notes of 5 go to
            // .../Notes/5, which is renamed to .../Notes/<title of 5>; then the path equals
            // tempPath and the loop stops.
            while (items > m) {
                if (pathString.equals(tempPath)) {
                    m++;
                } else {
                    int index = pathString.lastIndexOf("/");
                    if (index != -1) {
                        //Get current folder id
                        String currId = pathString.substring(index + 1, pathString.length());
                        String currPath = pathString;
                        //Get previous folder path name
                        pathString = pathString.substring(0, index);

                        try {
                            //Copy notes
                            exportNotes(mContext, Long.valueOf(currId), pathString + "/" + currId);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        //////Fix folder name set to title
                        String folderTitle = getFolderTitle(mContext, Long.valueOf(currId));
                        String dirName = pathString + "/" + folderTitle;
                        File tempFile = new File(dirName);
                        // A later leaf under the same parent recreates the id-named directory,
                        // because an earlier pass renamed it. The title directory then already
                        // exists, so its content is merged instead of renamed.
                        if (!tempFile.exists()) {
                            FileHandler.renameDirectory(currPath, dirName);
                        } else {
                            moveFilesFolders(mContext, currPath, dirName);
                            popMessage(mContext, "Moving folder contet to: " + pathString + "/" + folderTitle);
                        }
                    }
                }
            }
        }
    }

    public void moveFilesFolders(Context mContext, String sourcePath, String destinationPath) {
        /*Move folder content to destinationPath when it holds sub folders */
        myList = new ArrayList<String>();
        file = new File(sourcePath);
        // The loop assumes sourcePath is an existing directory so that listFiles returns an array.
        File[] list = file.listFiles();

        for (int i = 0; i < list.length; i++) {
            if (list[i].isFile()) {
                popMessage(mContext, "File: " + list[i].getAbsolutePath());
            } else if (list[i].isDirectory()) {
                popMessage(mContext, "Dir: " + list[i].getAbsolutePath() + "\n To" + destinationPath);
            }
            try {
                // Each entry, file or directory, is merged into destinationPath under its own name
                // and then removed from the source.
                FileHandler.copyDirectory(list[i], new File(destinationPath, list[i].getName()));
                FileHandler.deleteDirectory(list[i]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The emptied source directory goes as well.
        FileHandler.deleteDirectory(file);


    }

    private boolean folderHasSubs(Context mContext, String folderId) {
        final DBAdapter db = new DBAdapter(mContext);
        db.open();
        boolean hasSubItem;
        // A folder counts as having sub folders when getTitleById returns at least one row for its
        // id.
        Cursor c = db.getTitleById(Long.valueOf(folderId), "ABC_ASC");
        if (c != null && c.moveToFirst()) {
            c.close();
            //There is sub items
            hasSubItem = true;
        } else {
            c.close();
            //No sub items
            hasSubItem = false;
        }
        db.close();
        return hasSubItem;
    }

    public String getFolderPath(Context mContext, String folderId) {
        String folders = String.valueOf(folderId);
        String currId = folderId;
        long idNum = 9999999;

        String mainf = String.valueOf(getMainFolderId(mContext, Long.valueOf(currId)));
        // The loop keeps prepending parent ids until getMainFolderId returns 9999999. Example: for
        // "12" with parent 5, whose parent lookup gives 9999999, the result is "5/12"; if 12's own
        // parent gives 9999999, the result is just "12".
        if (String.valueOf(idNum).equals(mainf)) {

        } else {
            int items = 1;
            int m = 0;
            while (items > m) {
                currId = String.valueOf(getMainFolderId(mContext, Long.valueOf(currId)));
                if (String.valueOf(idNum).equals(currId)) {
                    //Stop loop
                    m++;
                } else {
                    folders = currId + "/" + folders;
                }
            }
        }
        return folders;

    }

    public String getFolderTitle(Context mContext, long id) {
        String detailName = null;
        DBAdapter db = new DBAdapter(mContext);
        db.open();
        Cursor c = db.getTitle(id);
        // The title is taken from column 1 of the getTitle row.
        detailName = c.getString(1);
        c.close();
        db.close();
        return detailName;
    }

    /*Find folder path of id, does not scan the entire file system*/
    public String findFolderPath(Context mContext, String id) {
        String fPath = "/TypeNote/Notes/";

        final String dirName      = Environment.getExternalStorageDirectory() + fPath;
        String folderToFind = id;
        String result = "Not found";
        popMessage(mContext, "Searching for: " + folderToFind);
        File dir                  = new File(dirName);

        FileFilter dirFilter = new FileFilter() {
            public boolean accept(File dir) {
                return dir.isDirectory();
            }
        };

       // Only directories directly under Notes are checked, and the match is a substring test.
       // Searching for "5" therefore also matches a directory named 15. If nothing matches, the
       // method returns "Not found".
       File[] files = dir.listFiles(dirFilter);
        int i = 0;
        // The directories directly under Notes are examined; result takes the path of the last one
        // whose path contains the id.
        for (; i < files.length; i++) {
            if (files[i].getAbsolutePath().contains(folderToFind)) {
                System.out.println("directory path : " + files[i].getAbsolutePath());
                result = String.valueOf(files[i].getAbsolutePath());
                popMessage(mContext, "Found:" + result);
            }
        }

        return result;
    }

    public long getMainFolderId(Context mContext, long id) {
        String detailName = null;
        long subId = 0 ;
        DBAdapter db = new DBAdapter(mContext);
        db.open();
        Cursor c = db.getTitle(id);
        // The parent id is read from column 4 as a decimal string, the same column
        // ConvertToFile.getSubId reads.
        detailName = c.getString(4);
        subId = Long.valueOf(detailName);
        c.close();
        db.close();
        return subId;
    }

    public void popMessage(Context mContext, String text) {

        Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
    }

    private void exportNotes(Context mContext, Long id, String savePath) throws IOException {
        //Export selected notes to specified directory
        DBAdapter2 db2 = new DBAdapter2(mContext);
        db2.open();
        Cursor c = db2.getTitles(id);
        SaveToXML sXML = new SaveToXML();

        // Every note row of the folder is written to the same savePath. Title, text, creation and
        // modification dates and the two reminder fields come from columns 1, 4, 6, 7, 10 and 11,
        // and revision is fixed at "0".
        if (c.moveToFirst()) {
            do {
                String Title = c.getString(1);
                String Note = c.getString(4);
                String dateCreated = c.getString(6);
                String dateModified = c.getString(7);
                String revision = "0";
                String reminder = c.getString(10);
                String reminderTitle = c.getString(11);

                sXML.saveFile(Title, Note, dateCreated, dateModified, revision, reminder, reminderTitle, savePath);
            } while (c.moveToNext());
                }
        c.close();

        db2.close();


    }

}
