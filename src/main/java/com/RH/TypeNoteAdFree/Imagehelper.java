package com.RH.TypeNoteAdFree;

/**
 * Type of NoteEdit's imageHelper field; no member of it is called.
 */
public class Imagehelper {
}
