/*
 * Feeds a ListView with NewsItem rows, binding each row through a recycled view holder, and keeps
 * a second list so the visible rows can be filtered and restored. The constructor reads display
 * preferences once and copies the caller's items into that backup list. filter() rebuilds the
 * shown list from the backup, while getView reads only the shown list. Row selection is kept by
 * position in a sparse map, and each selection change is followed by notifyDataSetChanged().
 */
package com.RH.TypeNoteAdFree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CustomListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context c;
    /**
     * The caller's list object itself, not a copy: getCount and getView read it, and filter and
     * clearAdapter empty and refill that same object.
     */
    private ArrayList<NewsItem> listData;
    /**
     * Holds only the positions that are selected, because deselecting deletes the key, so size()
     * is the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Backup of every item, filled in the constructor; filter() reads from it, so emptying the
     * shown list does not lose items.
     */
    private List<NewsItem> arraylist = null;
    int layoutFile = R.layout.categories_row_normal;
    int layoutFileNormal = R.layout.categories_row_normal;
    public String customListSize;
    public Boolean customListSizeOn;
    public Boolean showPreview;
    public int customListSizeMain, customListSizePreview, customListSizeStatus;
    public CustomListAdapter(Context context, ArrayList<NewsItem> listData) {
        this.listData = listData;
        mSelectedItemsIds = new SparseBooleanArray();
        layoutInflater = LayoutInflater.from(context);
        c = context;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);

        // Read once here, so a preference change takes effect only in an adapter built afterwards;
        // the sizes default to 18, 13 and 11 sp.
        customListSizeOn = sp.getBoolean("pref_CustomListSizeOn", false);
        customListSize = sp.getString("pref_CustomListSize", "Normal");
        customListSizeMain = sp.getInt("pref_CustomListSizeMain", 18);
        customListSizePreview = sp.getInt("pref_CustomListSizePreview", 13);
        customListSizeStatus = sp.getInt("pref_CustomListSizeStatus", 11);
		showPreview = sp.getBoolean("pref_showPreview", true);

        arraylist = new ArrayList<NewsItem>();
        arraylist.addAll(listData);
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id refers to whatever row sits at that index now.
        return position;
    }

    public void add(NewsItem Item) {
        // Touches only the shown list: the backup that filter() reads does not get the item, and
        // no refresh is sent.
        listData.add(Item);
    }

    public void clearAdapter() {
        // The backup is kept, so a later filter with empty text brings every item back.
        listData.clear();
        notifyDataSetChanged();
    }

    public void remove(NewsItem object) {
        listData.remove(object);
        // Removed from both lists so that a later filter does not bring the item back.
        arraylist.remove(object);
        notifyDataSetChanged();
    }

    public ArrayList<NewsItem> getListData() {
        return listData;
    }

    public void toggleSelection(int position) {
        // An absent position reads as false, so the first toggle selects it and the second deletes
        // it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value) mSelectedItemsIds.put(position, value);
        else mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder as its tag, so the child lookups run once per
        // inflated view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(layoutFile, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.text1);
            holder.date = (TextView) convertView.findViewById(R.id.text2);
            holder.note = (TextView) convertView.findViewById(R.id.text3);
            holder.count = (TextView) convertView.findViewById(R.id.text4);
            holder.img = (ImageView) convertView.findViewById(R.id.icon);
            holder.remImg = (ImageView) convertView.findViewById(R.id.reminderIcon);
            convertView.setTag(holder);
        } else {
            // Get holder back...much faster than inflate
            holder = (ViewHolder) convertView.getTag();
        }

        // Sizes are set on every bind, not only on inflate, so recycled rows get them too; with
        // the switch off, the layout's own sizes stay.
        if (customListSizeOn) {
            layoutFile = layoutFileNormal;
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, customListSizeMain);
            holder.note.setTextSize(TypedValue.COMPLEX_UNIT_SP, customListSizePreview);
            holder.date.setTextSize(TypedValue.COMPLEX_UNIT_SP, customListSizeStatus);
            holder.count.setTextSize(TypedValue.COMPLEX_UNIT_SP, customListSizeStatus);
        }

        holder.title.setText(listData.get(position).getTitle());
        holder.date.setText(listData.get(position).getDate());

		// The preview is cut to the first 100 characters; for example, a 250-character text shows
		// characters 0 to 99.
		if (listData.get(position).getText().length() > 100) {
			holder.note.setText(listData.get(position).getText().substring(0, 100));
		} else {holder.note.setText(listData.get(position).getText());}

			if ("folder".equals(listData.get(position).getType())) {
				holder.note.setVisibility(View.GONE);
			} else {holder.note.setVisibility(View.VISIBLE);}
			// Runs after the folder check, so a disabled preview hides the note for every row
			// type.
			if (!showPreview) {holder.note.setVisibility(View.GONE);}


        holder.count.setText(listData.get(position).getCount());
        // The reminder icon shows only for non-folder rows whose count text is not empty.
        if ("".equals(listData.get(position).getCount()) || "folder".equals(listData.get(position).getType())) {
            holder.remImg.setVisibility(View.GONE);
        } else {
            holder.remImg.setVisibility(View.VISIBLE);
        }

        ImageView img=(ImageView)convertView.findViewById(R.id.fd_Icon1);
        String uri = "drawable/" + listData.get(position).getImage();
        // getIdentifier returns 0 when no drawable has the name stored in the item, and
        // getDrawable then throws Resources.NotFoundException.
        int imageResource = c.getResources().getIdentifier(uri, null, c.getPackageName());
        Drawable image = c.getResources().getDrawable(imageResource);
        holder.img.setImageDrawable(image);

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView date;
        TextView note;
        TextView count;
        ImageView img;
        ImageView remImg;
    }

    // Filters the list by title or by note content
    public void filter(String charText, boolean checkTitle) {
        // Both sides are lowercased with the default locale, so the match ignores case; for
        // example, "Shop" finds the title "My shopping".
        charText = charText.toLowerCase(Locale.getDefault());
        listData.clear();
        // Empty text restores every backup item in its stored order.
        if (charText.length() == 0) {
            listData.addAll(arraylist);
        } else {
            for (NewsItem wp : arraylist) {
                // checkTitle selects the title; otherwise getNote() is searched, not the getText()
                // string shown as the preview.
                if (checkTitle) {
                if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    listData.add(wp);}
                } else {
                    if (wp.getNote().toLowerCase(Locale.getDefault()).contains(charText)) {
                        listData.add(wp);}
                }
            }
        }
        notifyDataSetChanged();
    }

}
