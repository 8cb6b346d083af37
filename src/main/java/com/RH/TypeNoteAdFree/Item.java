/*
 * An immutable row of seven values set once in the constructor, each read back by its getter.
 * compareTo orders rows by title, ignoring case.
 */
package com.RH.TypeNoteAdFree;

/**
 * A folder row of the move screen (CategoryList); sorted by title.
 */
public class Item implements Comparable<Item> {
    private final int id;
    private final String title;
    private final String date;
    private final String subcat;
    private final String image;
    private final String text;
    private final String count;

    public Item(int id, String title, String date, String subcat, String image, String text, String count) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.subcat = subcat;
        this.image = image;
        this.text = text;
        this.count = count;
    }

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getDate() { return date; }
    public String getSubcat() { return subcat; }
    public String getImage() { return image; }
    public String getText() { return text; }
    public String getCount() { return count; }

    @Override
    public int compareTo(Item o) {
        // Case is ignored, so "apple" sorts before "Banana", and two titles that differ only in
        // case compare as equal.
        return title.compareToIgnoreCase(o.title);
    }
}
