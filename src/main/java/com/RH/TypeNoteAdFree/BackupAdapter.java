/*
 * Moves the app's two database files, note and notes, between its private databases folder and a
 * TypeNoteBackup folder on external storage. It also keeps copies with a label suffix inside the
 * databases folder. Database backups and existence checks always act on the pair together.
 * Restoring a labelled copy takes two steps: InternalDbBackupRestore stages the note_ file and its
 * matching notes_ file under TypeNoteBackup/SysRestore, then InternalDbBackupRestoreSuccess
 * confirms that both staged files exist. Image folder copies, jpg/bak renames and zip helpers
 * complete the set, and unzip rebuilds the relative entry names that zipSubFolder writes under a
 * target folder.
 */
package com.RH.TypeNoteAdFree;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

//BACKUP REQURIED THESE PERMISSIONS 
//		<uses-permission android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
//		<uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE" />

public class BackupAdapter {

	public static String AppName = "TypeNote Pro";
	private static List<String> path = null;
	private static List<String> path2 = null;
	private static List<String> item2 = null;

	/**
	 * Backup dbs to external storage
	 * 
	 * @throws IOException
	 */
	static void DbBackup() throws IOException {

		// checkExternal also returns true when storage is mounted read-only, because it reports
		// readability rather than writability.
		boolean a = checkExternal();
		if (a) {
			// The source names note and notes carry no .db extension, while the external copies
			// add .db.
			final String inFileName = Environment.getDataDirectory().toString()
					+ "/data/com.RH.TypeNoteAdFree/databases/note";
			final String inFileName2 = Environment.getDataDirectory().toString()
					+ "/data/com.RH.TypeNoteAdFree/databases/notes";
			// File related
			File dbFile = new File(inFileName);
			File dbFile2 = new File(inFileName2);
			// Nothing is copied unless both database files exist.
			if (dbFile.exists() && dbFile2.exists()) {
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/TypeNoteBackup");
				// SDCard Path
				if (!dir.exists() || !dir.isDirectory()) {
					// mkdir creates only this one folder level under the external storage root.
					dir.mkdir();
				}

				File destFile = new File(
						Environment.getExternalStorageDirectory()
								+ "/TypeNoteBackup/note.db");
				File destFile2 = new File(
						Environment.getExternalStorageDirectory()
								+ "/TypeNoteBackup/notes.db");

				FileHandler.copyFile(dbFile, destFile);
				FileHandler.copyFile(dbFile2, destFile2);
			}
		}
	}

	/**
	 * Checks whether an InternalDbBackup copy with this label exists, and requires both files. For
	 * label "1" it looks for note_backup_1 and notes_backup_1.
	 */
	public static boolean internalDbExist(String timeLabel) {

		final String inFileName = Environment.getDataDirectory().toString()
				+ "/data/com.RH.TypeNoteAdFree/databases/note_backup_"
				+ timeLabel;

		final String inFileName2 = Environment.getDataDirectory().toString()
				+ "/data/com.RH.TypeNoteAdFree/databases/notes_backup_"
				+ timeLabel;

		File dbFile = new File(inFileName);
		File dbFile2 = new File(inFileName2);

		boolean tmp = false;
		if (dbFile.exists() && dbFile2.exists()) {

			tmp = true;
		}
		return tmp;

	}

	/**
	 * Copies both live databases next to themselves as note_backup_<label> and
	 * notes_backup_<label>, the same names that internalDbExist checks.
	 */
	static void InternalDbBackup(String timeLabel) throws IOException {

		final String inFileName = Environment.getDataDirectory().toString()
				+ "/data/com.RH.TypeNoteAdFree/databases/note";
		final String inFileName2 = Environment.getDataDirectory().toString()
				+ "/data/com.RH.TypeNoteAdFree/databases/notes";
		// File related
		File dbFile = new File(inFileName);
		File dbFile2 = new File(inFileName2);
		if (dbFile.exists() && dbFile2.exists()) {

			File destFile = new File(
					Environment.getDataDirectory().toString()
							+ "/data/com.RH.TypeNoteAdFree/databases/note_backup_"
							+ timeLabel);
			File destFile2 = new File(
					Environment.getDataDirectory().toString()
							+ "/data/com.RH.TypeNoteAdFree/databases/notes_backup_"
							+ timeLabel);

			FileHandler.copyFile(dbFile, destFile);
			FileHandler.copyFile(dbFile2, destFile2);

		}
	}

	/**
	 * Takes a full snapshot file name, not just the label. For "note_backup_1" the prefix selects
	 * the staged name note.db and the file is copied to TypeNoteBackup/SysRestore/note.db. The
	 * method then calls itself with "notes_backup_1", which stages notes.db and stops, because
	 * notes_ names do not recurse. A missing snapshot file is only logged.
	 */
	static void InternalDbBackupRestore(String timeLabel) throws IOException {

		String filename = null;
		if (timeLabel.startsWith("note_")) {
			filename = "note.db";
		}
		if (timeLabel.startsWith("notes_")) {
			filename = "notes.db";
		}
		String dbDir2 = "/data/com.RH.TypeNoteAdFree/databases/" + timeLabel;
		String dbDir = Environment.getDataDirectory() + dbDir2;
		File dbFile = new File(dbDir);

		if (dbFile.exists()) {

			File currentDb = new File(
					Environment.getExternalStorageDirectory()
							+ "/TypeNoteBackup/SysRestore");
			File currentDb2 = new File(
					Environment.getExternalStorageDirectory()
							+ "/TypeNoteBackup/SysRestore/" + filename);
			// SDCard Path
			if (!currentDb.exists() || !currentDb.isDirectory()) {
				// mkdirs also creates TypeNoteBackup if it is absent, unlike the single-level
				// mkdir calls elsewhere.
				currentDb.mkdirs();

			}

			FileHandler.copyFile(dbFile, currentDb2);
			Log.i("COPY", "To path : " + timeLabel);
			if (timeLabel.startsWith("notes_")) {
			} else {
				// Also copy the matching notes_ backup
				String notesTimeLabel = timeLabel.replace("note_", "notes_");
				InternalDbBackupRestore(notesTimeLabel);
			}
		} else {
			Log.i("COPY", "Not found : " + dbFile.getAbsolutePath().toString());
		}
	}

	/**
	 * Returns true only when both staged files, note.db and notes.db, exist. Each missing file is
	 * logged separately.
	 */
	static boolean InternalDbBackupRestoreSuccess(String timeLabel)
			throws IOException {

		boolean tmp = false;

		String filename = "note.db";

		String filename2 = "notes.db";

		File alternateCheck = new File(
				Environment.getExternalStorageDirectory()
						+ "/TypeNoteBackup/SysRestore/" + filename);
		File alternateCheck2 = new File(
				Environment.getExternalStorageDirectory()
						+ "/TypeNoteBackup/SysRestore/" + filename2);

		if (alternateCheck.exists() && alternateCheck2.exists()) {

			Log.i("System restore", "File exist : " + alternateCheck.toString());
			Log.i("System restore", "File exist : "
					+ alternateCheck2.toString());
			tmp = true;
		} else {
			if (!alternateCheck.exists()) {
				Log.i("System restore", "File DONT exist : "
						+ alternateCheck.toString());
			}
			if (!alternateCheck2.exists()) {
				Log.i("System restore", "File DONT exist : "
						+ alternateCheck2.toString());
			}
		}

		return tmp;
	}

	private static final int BUFFER = 1024;

	/**
	 * Writes a zip at toLocation. For a directory, entry names are taken relative to the source's
	 * parent: zipping /sdcard/TypeNoteBackup gives the entry /TypeNoteBackup/note.db, which keeps
	 * the folder name and a leading separator. A single file becomes one entry named by its full
	 * sourcePath. Any exception is printed and swallowed, so callers receive no failure signal.
	 */
	static void zipFileAtPath(String sourcePath, String toLocation) {

		File sourceFile = new File(sourcePath);
		try {
			BufferedInputStream origin = null;

			FileOutputStream dest = new FileOutputStream(toLocation);

			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
					dest));
			if (sourceFile.isDirectory()) {
				zipSubFolder(out, sourceFile, sourceFile.getParent().length());
			} else {

				byte data[] = new byte[BUFFER];
				FileInputStream fi = new FileInputStream(sourcePath);
				origin = new BufferedInputStream(fi, BUFFER);

				ZipEntry entry = new ZipEntry(sourcePath);
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}

			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Recursive walk that cuts basePathLength characters off each file path. Folders produce no
	 * entries of their own, only the files inside them.
	 */
	static void zipSubFolder(ZipOutputStream out, File folder, int basePathLength)
			throws IOException {

		File[] fileList = folder.listFiles();
		BufferedInputStream origin = null;
		for (File file : fileList) {
			if (file.isDirectory()) {
				zipSubFolder(out, file, basePathLength);
			} else {
				byte data[] = new byte[BUFFER];
				String unmodifiedFilePath = file.getPath();
				String relativePath = unmodifiedFilePath
						.substring(basePathLength);

				Log.i("ZIP SUBFOLDER", "Relative Path : " + relativePath);

				FileInputStream fi = new FileInputStream(unmodifiedFilePath);
				origin = new BufferedInputStream(fi, BUFFER);

				ZipEntry entry = new ZipEntry(relativePath);
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
		}
	}

	/**
	 * Extracts zipFile by appending each entry name directly to location. With "/sdcard/r/" the
	 * entry "/TypeNoteBackup/note.db" becomes /sdcard/r//TypeNoteBackup/note.db, which File treats
	 * as /sdcard/r/TypeNoteBackup/note.db. Despite the throws clause, failures are logged and
	 * swallowed.
	 */
	static void unzip(String zipFile, String location) throws IOException {
		try {
			File f = new File(location);
			if (!f.isDirectory()) {
				f.mkdirs();
			}
			// The containment root is location itself when it ends in a separator. Otherwise it is
			// the parent folder, because an appended name then extends the last segment:
			// "/sdcard/r" plus "x" gives /sdcard/rx.
			File baseDir = location.endsWith(File.separator) ? f : f
					.getAbsoluteFile().getParentFile();
			String basePath = baseDir.getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			ZipInputStream zin = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(zipFile)));
			try {
				ZipEntry ze = null;
				while ((ze = zin.getNextEntry()) != null) {
					// Example: location "/sdcard/r/" with the entry "../x" gives /sdcard/r/../x,
					// whose canonical form /sdcard/x fails the prefix test, so the entry is
					// skipped.
					String path = location + ze.getName();
					// Skip entries that would escape the target directory
					if (!new File(path).getCanonicalPath().startsWith(basePath)) {
						continue;
					}

					if (ze.isDirectory()) {
						File unzipFile = new File(path);
						if (!unzipFile.isDirectory()) {
							unzipFile.mkdirs();
						}
					} else {
						byte[] buffer = new byte[2048];

						// Existing files are overwritten. Parent folders are made here, since
						// zipSubFolder writes file entries only.
						new File(path).getParentFile().mkdirs();
						FileOutputStream fout = new FileOutputStream(path,
								false);
						BufferedOutputStream bufferOut = new BufferedOutputStream(
								fout, buffer.length);
						int size;
						while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
							bufferOut.write(buffer, 0, size);
						}

						bufferOut.flush();
						bufferOut.close();
						fout.close();
					}
					zin.closeEntry();
				}
			} finally {
				zin.close();
			}
		} catch (Exception e) {
			Log.i("Unzip exception", e.toString());
		}
	}

	/**
	 * True only when both external backup files exist.
	 */
	public static boolean dbExist() {

		final String inFileName = Environment.getExternalStorageDirectory()
				+ "/TypeNoteBackup/note.db";
		final String inFileName2 = Environment.getExternalStorageDirectory()
				+ "/TypeNoteBackup/notes.db";
		// File related
		File dbFile = new File(inFileName);
		File dbFile2 = new File(inFileName2);
		boolean tmp = false;
		if (dbFile.exists() && dbFile2.exists()) {
			tmp = true;
		}
		return tmp;

	}

	/**
	 * Dates the external backup by notes.db alone and returns null when that file is absent, so
	 * callers must handle null.
	 */
	public static Date backupLastModified() {

		final String inFileName = Environment.getExternalStorageDirectory()
				+ "/TypeNoteBackup/notes.db";
		// File related
		File backupFile = new File(inFileName);

		Date lastModDate = null;
		if (backupFile.exists()) {

			lastModDate = new Date(backupFile.lastModified());
		}
		return lastModDate;
	}

	/**
	 * Copies the external TypeNote image folder into TypeNoteBackup/TypeNote. A missing source is
	 * skipped silently, and copy errors are printed rather than thrown.
	 */
	static void ImagesBackup() throws IOException {

		File imagesDirLocation = new File(
				Environment.getExternalStorageDirectory() + "/TypeNote");

		File imagesDirDestination = new File(
				Environment.getExternalStorageDirectory()
						+ "/TypeNoteBackup/TypeNote");

		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/TypeNoteBackup");
		// SDCard Path
		if (!dir.exists() || !dir.isDirectory()) {
			dir.mkdir();
		}

		if (imagesDirLocation.exists() && imagesDirLocation.isDirectory()) {
			// Directory exists
			try {
				FileHandler.copyDirectory(imagesDirLocation,
						imagesDirDestination);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies TypeNoteBackup/TypeNote back to TypeNote, the reverse of ImagesBackup. A missing
	 * backup folder is first created empty, so the copy still runs.
	 */
	static void ImagesRestore() throws IOException {

		File imagesDirDestination = new File(
				Environment.getExternalStorageDirectory() + "/TypeNote");
		// File related
		File imagesDirLocation = new File(
				Environment.getExternalStorageDirectory()
						+ "/TypeNoteBackup/TypeNote");

		// SDCard Path
		if (!imagesDirLocation.exists() || !imagesDirLocation.isDirectory()) {
			imagesDirLocation.mkdir();

		}

		try {
			FileHandler.copyDirectory(imagesDirLocation, imagesDirDestination);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Overwrites the live note and notes databases with the external note.db and notes.db. This
	 * happens only when storage is readable and both backup files exist.
	 */
	static void DbRestore() throws IOException {

		boolean a = checkExternal();
		if (a) {
			final String inFileName = Environment.getExternalStorageDirectory()
					+ "/TypeNoteBackup/note.db";
			final String inFileName2 = Environment
					.getExternalStorageDirectory()
					+ "/TypeNoteBackup/notes.db";
			// File related
			File dbFile = new File(inFileName);
			File dbFile2 = new File(inFileName2);
			if (dbFile.exists() && dbFile2.exists()) {

				File dir = new File(Environment.getDataDirectory().toString()
						+ "/data/com.RH.TypeNoteAdFree/databases");
				// Phone file path
				if (!dir.exists() || !dir.isDirectory()) {
					dir.mkdir();

				}

				FileInputStream in = null;
				FileOutputStream out = null;
				try {
					in = new FileInputStream(inFileName);
					out = new FileOutputStream(dir + "/note");

					// Copies one byte at a time. The finally block closes both streams even when a
					// read or write throws, and the exception still reaches the caller.
					while (true) {
						int c = in.read();
						if (c == -1) {
							break;
						}
						out.write(c);
					}
				} finally {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				}
				FileInputStream in2 = null;
				FileOutputStream out2 = null;
				try {
					in2 = new FileInputStream(inFileName2);
					out2 = new FileOutputStream(dir + "/notes");

					while (true) {
						int c = in2.read();
						if (c == -1) {
							break;
						}
						out2.write(c);
					}
				} finally {
					if (in2 != null) {
						in2.close();
					}
					if (out2 != null) {
						out2.close();
					}
				}
			}
		}
	}

	static void deleteImageFolder() {
		File path = new File(Environment.getExternalStorageDirectory()
				+ "/TypeNote");
		FileHandler.deleteDirectory(path);
	}

	static void deleteBackupFolder() {
		File path = new File(Environment.getExternalStorageDirectory()
				+ "/TypeNoteBackup");
		FileHandler.deleteDirectory(path);
	}

	static void renameImages(String todo) throws IOException {

		if (todo.equals("RenameToBAK")) {
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/TypeNoteBackup/TypeNote");
			String path = dir.toString();

			File images = new File(Environment.getExternalStorageDirectory()
					+ "/TypeNoteBackup/TypeNote");
			File[] sdDirList = images.listFiles();

			if (sdDirList != null) {

				String[] list = new String[sdDirList.length];

				for (int i = 0; i < sdDirList.length; i++) {

					String title = sdDirList[i].getName();

					// remove the file extension if present
					int dotIndex = title.lastIndexOf('.');
					if (dotIndex >= 0) {
						title = title.substring(0, dotIndex);
					}

					String oldName = title + ".jpg";
					String newName = title + ".bak";
					File oldFile = new File(path + "/" + oldName);
					File newFile = new File(path + "/" + newName);
					oldFile.renameTo(newFile);

				}
			}
		}

		else if (todo.equals("RenameToJPG")) {
			File dir = new File(
					Environment.getExternalStorageDirectory() + "/TypeNote");
			String path = dir.toString();

			File images = new File(Environment.getExternalStorageDirectory()
					+ "/TypeNote");
			File[] sdDirList = images.listFiles();

			if (sdDirList != null) {

				String[] list = new String[sdDirList.length];

				for (int i = 0; i < sdDirList.length; i++) {

					String title = sdDirList[i].getName();

					// remove the file extension if present
					int dotIndex = title.lastIndexOf('.');
					if (dotIndex >= 0) {
						title = title.substring(0, dotIndex);
					}

					String oldName = title + ".bak";
					String newName = title + ".jpg";
					File oldFile = new File(path + "/" + oldName);
					File newFile = new File(path + "/" + newName);
					oldFile.renameTo(newFile);

				}
			}
		}

	}

	/**
	 * Returns true for MEDIA_MOUNTED and MEDIA_MOUNTED_READ_ONLY and false for every other state.
	 * The writability flag is computed but is not part of the result.
	 */
	static boolean checkExternal() {
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		boolean auxi;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = mExternalStorageWriteable = true;
			auxi = mExternalStorageAvailable;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			auxi = mExternalStorageAvailable;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need to know is
			// we can neither read nor write
			mExternalStorageAvailable = mExternalStorageWriteable = false;
			auxi = mExternalStorageAvailable;
		}
		return auxi;
	}

	/**
	 * Only builds the path string; the folder is not created here.
	 */
	public static String backupPath() {
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/TypeNoteBackup");

		return dir.getPath();
	}

}
