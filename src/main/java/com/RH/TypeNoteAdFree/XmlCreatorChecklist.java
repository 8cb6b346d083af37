package com.RH.TypeNoteAdFree;

import android.content.Context;
import android.os.Environment;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a checklist as XML: a CHECKLIST element holding the title, creation date, revision and
 * done flag, then, still inside it, one ITEM per entry with NAME and CHECKED.
 */
public class XmlCreatorChecklist {

	Context context;

	public XmlCreatorChecklist(Context Context) {
		context = Context;
	}

	public void saveFile(String title, String dateCreated, String revision, String checked, List<ChecklistObject> checkList) throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		final ByteArrayOutputStream os1 = new ByteArrayOutputStream();

		serializer.setOutput(os1, "UTF-8");
		// UTF-8 comes from setOutput; true writes standalone='yes' in the declaration.
		serializer.startDocument(null, Boolean.valueOf(true));
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

		/// Open the list of items
		serializer.startTag(null, "CHECKLIST");		// Open Checklist tag		

		serializer.startTag(null, "TITLE");			// Open Title tag
		serializer.text(title);
		serializer.endTag(null, "TITLE");			// Close Title tag

		serializer.startTag(null, "DATECREATED");	// Open Date Created tag
		serializer.text(dateCreated);
		serializer.endTag(null, "DATECREATED");		// Close Date Created tag

		serializer.startTag(null, "REVISION");		// Open Revision tag
		serializer.text(revision);
		serializer.endTag(null, "REVISION");		// Close Revision tag		

		serializer.startTag(null, "DONE");	// Open Checked tag
		serializer.text(checked);
		serializer.endTag(null, "DONE");		// Close Checked tag

		// Create all the list entries

		for (int i = 0; i < checkList.size(); i++) {

			serializer.startTag(null, "ITEM");			// Open Item tag
			
			serializer.startTag(null, "NAME");			// Open Name tag			
			// toString is called on each name and checked value, so a null in any entry throws
			// NullPointerException and ends the write.
			serializer.text(checkList.get(i).getName().toString());
			serializer.endTag(null, "NAME");			// Close Name tag

			serializer.startTag(null, "CHECKED");	// Open Checked tag
			serializer.text(checkList.get(i).getChecked().toString());
			serializer.endTag(null, "CHECKED");		// Close Checked tag
		
			serializer.endTag(null, "ITEM");			// Close Item tag

		}

		serializer.endTag(null, "CHECKLIST");		// Close Checklist tag

		// endDocument closes any tags still open; flush then pushes the buffered text to the
		// stream.
		serializer.endDocument();
		
		serializer.flush();
		
		final byte[] bytes1 = os1.toByteArray();
		
		os1.close();

		// Written to the checklist file that XmlReaderChecklistItem reads.
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Temp/Checklist");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes1);
		} finally {
			out.close();
		}
	}

}
