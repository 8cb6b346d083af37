package com.RH.TypeNoteAdFree;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers shared by the screens: external storage state, the image folder /TypeNote, and
 * copying, renaming and deleting files and folders.
 */
public class FileHandler {

	/**
	 * True when external storage is mounted and writable.
	 */
	public static boolean checkExternal() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * True when both app databases ("note" and "notes") exist in the app's databases folder, the
	 * same place BackupAdapter copies them from.
	 */
	public static boolean dbExist() {
		String dbDir = Environment.getDataDirectory() + "/data/com.RH.TypeNoteAdFree/databases/";
		return new File(dbDir + "note").exists() && new File(dbDir + "notes").exists();
	}

	/**
	 * Makes <external>/TypeNote when it is missing; true when the folder is there afterwards.
	 */
	public static boolean checkFolderExist() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/TypeNote");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir.isDirectory();
	}

	public static boolean checkFileExistsFullPath(String path) {
		return new File(path).exists();
	}

	/**
	 * Deletes the file if it is there; a missing file is fine.
	 */
	public static void deletefile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Renames a file within its folder to newBaseName + ".jpg".
	 */
	public static boolean renameFile(String fullPath, String newBaseName) {
		File from = new File(fullPath);
		File to = new File(from.getParentFile(), newBaseName + ".jpg");
		return from.renameTo(to);
	}

	public static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			dst.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Copies a folder tree into target, creating target and merging into what is already there.
	 */
	public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdirs();
			}
			String[] children = sourceLocation.list();
			for (String child : children) {
				copyDirectory(new File(sourceLocation, child), new File(targetLocation, child));
			}
		} else {
			copyFile(sourceLocation, targetLocation);
		}
	}

	/**
	 * Deletes a folder and everything in it.
	 */
	public static boolean deleteDirectory(File path) {
		File[] files = path.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		return path.delete();
	}

	public static boolean renameDirectory(String fromPath, String toPath) {
		return new File(fromPath).renameTo(new File(toPath));
	}
}
