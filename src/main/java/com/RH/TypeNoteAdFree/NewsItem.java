package com.RH.TypeNoteAdFree;

/**
 * One row of the main list, the reminder list and the trash: a folder or a note.
 * Every field starts as "" so rows that never set one still draw.
 */
public class NewsItem {
    private String id = "";
    private String title = "";
    private String date = "";
    private String subCat = "";
    private String note = "";
    private String text = "";
    private String count = "";
    private String image = "";
    private String type = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getSubCat() { return subCat; }
    public void setSubCat(String subCat) { this.subCat = subCat; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getCount() { return count; }
    public void setCount(String count) { this.count = count; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
}
