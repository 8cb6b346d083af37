package com.RH.TypeNoteAdFree;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes one note as an XML file into a folder, in the manner of XmlCreatorChecklist: a NOTE
 * element holding TITLE, TEXT, DATECREATED, DATEMODIFIED, REVISION, REMINDER and REMINDERTITLE.
 * The file is named after the cleaned title, e.g. "My list?" gives My_list.xml; a second note with
 * the same title gets its creation time appended.
 */
public class SaveToXML {

	public void saveFile(String title, String note, String dateCreated, String dateModified, String revision,
			String reminder, String reminderTitle, String dirPath) throws IOException {
		String fileName = title.replaceAll(" ", "_").replaceAll("[\"?/\\=\"+<!#%$\ufffd>:&;,*\\[\\]|]", "");
		File file = new File(dirPath, fileName + ".xml");
		if (file.exists()) {
			file = new File(dirPath, fileName + "_" + dateCreated + ".xml");
		}
		FileOutputStream os = new FileOutputStream(file);
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(os, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "NOTE");
			writeTag(serializer, "TITLE", title);
			writeTag(serializer, "TEXT", note);
			writeTag(serializer, "DATECREATED", dateCreated);
			writeTag(serializer, "DATEMODIFIED", dateModified);
			writeTag(serializer, "REVISION", revision);
			writeTag(serializer, "REMINDER", reminder);
			writeTag(serializer, "REMINDERTITLE", reminderTitle);
			serializer.endTag(null, "NOTE");
			serializer.endDocument();
			serializer.flush();
		} finally {
			os.close();
		}
	}

	private static void writeTag(XmlSerializer serializer, String tag, String text) throws IOException {
		serializer.startTag(null, tag);
		serializer.text(text == null ? "" : text);
		serializer.endTag(null, tag);
	}
}
