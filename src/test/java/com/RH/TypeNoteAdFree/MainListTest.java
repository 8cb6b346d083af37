package com.RH.TypeNoteAdFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainListTest {

    private static List<String> rowTitles(TypeNote main) {
        ListView list = (ListView) main.findViewById(R.id.list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((NewsItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** J1: a first start seeds five folders and the quick folder, which the root hides. */
    @Test
    public void firstStartShowsSeededFolders() throws Exception {
        TypeNote main = (TypeNote) AppHost.launch().get();
        assertEquals(java.util.Arrays.asList("Hobby", "My work notes", "Packing", "Private Notes", "Shopping"), rowTitles(main));
        assertTrue(main.findIdName(main.quickFolderId).length() > 0);
    }
}
