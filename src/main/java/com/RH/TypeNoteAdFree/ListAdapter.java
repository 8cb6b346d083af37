/*
 * Works like FileArrayAdapter. A row is inflated from the given layout or recycled, then filled
 * from the Item at that position: title, date, text and count in four text fields. The icon is a
 * drawable named by the item, and the reminder icon is hidden on every row.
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
 * Draws the folders of the move screen (CategoryList) in the given row layout.
 */
public class ListAdapter extends ArrayAdapter<Item> {
    private final Context c;
    private final int id;

    public ListAdapter(Context context, int textViewResourceId, List<Item> objects) {
        super(context, textViewResourceId, objects);
        c = context;
        id = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = LayoutInflater.from(c).inflate(id, null);
        }
        final Item o = getItem(position);
        // With a null item a recycled row keeps the previous folder's content.
        if (o != null) {
            ((TextView) v.findViewById(R.id.text1)).setText(o.getTitle());
            ((TextView) v.findViewById(R.id.text2)).setText(o.getDate());
            ((TextView) v.findViewById(R.id.text3)).setText(o.getText());
            ((TextView) v.findViewById(R.id.text4)).setText(o.getCount());
            // Hidden on every bind, so a recycled row can never show the reminder icon in this
            // list.
            v.findViewById(R.id.reminderIcon).setVisibility(View.GONE);
            // The image string must name a drawable resource, looked up by name at run time.
            int image = c.getResources().getIdentifier("drawable/" + o.getImage(), null, c.getPackageName());
            ((ImageView) v.findViewById(R.id.icon)).setImageResource(image);
        }
        return v;
    }
}
