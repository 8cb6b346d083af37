/*
 * Each row is inflated from the layout id given to the constructor, or a recycled row is reused.
 * The row is filled from the ItemFile at that position: name, size and date in three text fields.
 * The icon is a drawable looked up by the name the item holds.
 */
package com.RH.TypeNoteAdFree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Draws the backup files of SystemBackups in the given row layout (file_view).
 */
public class FileArrayAdapter extends ArrayAdapter<ItemFile> {
    private final Context c;
    private final int id;

    public FileArrayAdapter(Context context, int textViewResourceId, List<ItemFile> objects) {
        super(context, textViewResourceId, objects);
        c = context;
        id = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            // Inflated without a parent only when no recycled row is offered; reused rows are
            // refilled below.
            v = LayoutInflater.from(c).inflate(id, null);
        }
        final ItemFile o = getItem(position);
        // With a null item the row is returned unchanged, so a recycled row would keep its
        // previous file's text.
        if (o != null) {
            ((TextView) v.findViewById(R.id.text1)).setText(o.getName());
            ((TextView) v.findViewById(R.id.text2)).setText(o.getSize());
            ((TextView) v.findViewById(R.id.text3)).setText(o.getDate());
            // Resolves the drawable by name at run time; the image string must match a drawable
            // resource name without extension.
            int image = c.getResources().getIdentifier("drawable/" + o.getImage(), null, c.getPackageName());
            ((ImageView) v.findViewById(R.id.fd_Icon1)).setImageResource(image);
        }
        return v;
    }
}
