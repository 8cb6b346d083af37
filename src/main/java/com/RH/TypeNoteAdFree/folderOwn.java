package com.RH.TypeNoteAdFree;

/**
 * Element type of the folder list in TypeNote.cleanDatesFolders; no member of it is called.
 */
public class folderOwn {
}
