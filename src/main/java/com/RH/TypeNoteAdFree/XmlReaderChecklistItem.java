/*
 * getList parses the checklist file with a pull parser in one pass. An ITEM start tag creates a
 * ChecklistObject, and TEXT events fill its name or checked state by the tag last opened. The
 * matching ITEM end tag appends it to the list. Any failure is printed and the list built so far
 * is returned; with no file the list is empty.
 */
package com.RH.TypeNoteAdFree;

import android.os.Environment;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the ITEM entries (NAME, CHECKED) of a checklist in the XML that XmlCreatorChecklist
 * writes, from the checklist file named in ChecklistActivity (/Temp/Checklist on external storage).
 */
public class XmlReaderChecklistItem {

	public List<ChecklistObject> getList() {
		List<ChecklistObject> list = new ArrayList<ChecklistObject>();
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Temp/Checklist";
		try {
			InputStream in = new FileInputStream(path);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				ChecklistObject item = null;
				// The name of the element whose text is being read; null between elements.
				String tag = null;
				for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG) {
						tag = parser.getName();
						if ("ITEM".equals(tag)) {
							// Each ChecklistObject draws a new id from its static counter, so ids
							// keep rising across reads.
							item = new ChecklistObject();
						}
					} else if (event == XmlPullParser.TEXT && item != null) {
						if ("NAME".equals(tag)) {
							item.setName(parser.getText());
						} else if ("CHECKED".equals(tag)) {
							item.setChecked(parser.getText());
						}
					} else if (event == XmlPullParser.END_TAG) {
						if ("ITEM".equals(parser.getName()) && item != null) {
							list.add(item);
							item = null;
						}
						// Clearing the tag at each end tag keeps the whitespace between elements
						// from overwriting NAME or CHECKED.
						tag = null;
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Errors are swallowed; items read before the failure are still returned.
			e.printStackTrace();
		}
		return list;
	}
}
