/*
 * An immutable row of five display strings and a path, set once in the constructor. compareTo
 * orders rows by name, ignoring case.
 */
package com.RH.TypeNoteAdFree;

/**
 * A backup file row of SystemBackups; sorted by name.
 */
public class ItemFile implements Comparable<ItemFile> {
    private final String name;
    private final String size;
    private final String date;
    private final String path;
    private final String image;

    public ItemFile(String name, String size, String date, String path, String image) {
        this.name = name;
        this.size = size;
        this.date = date;
        this.path = path;
        this.image = image;
    }

    public String getName() { return name; }
    public String getSize() { return size; }
    public String getDate() { return date; }
    public String getPath() { return path; }
    public String getImage() { return image; }

    @Override
    public int compareTo(ItemFile o) {
        // "backup_b" sorts after "Backup_a", since case is ignored.
        return name.compareToIgnoreCase(o.name);
    }
}
