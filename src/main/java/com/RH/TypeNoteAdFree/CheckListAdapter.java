/*
 * Binds a list of ChecklistObject items to RecyclerView rows, each a card holding a
 * CheckedTextView. An item whose checked value is "1" is shown ticked, grey and struck through.
 * The list is held by reference, and addItem, removeItem, clear and addAll change it and send the
 * matching notification to the RecyclerView. Click and long-click callbacks are kept in static
 * fields, so the listener set most recently on any instance is the one every row of every instance
 * calls.
 */
package com.RH.TypeNoteAdFree;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Toast;

import java.util.List;

public class CheckListAdapter extends RecyclerView.Adapter<CheckListAdapter.ViewHolder> {

    ContextMenu.ContextMenuInfo info;

    String[] mDataset = {"Data"};
    public List<ChecklistObject> itemList;
    /**
     * Static, so these listeners are shared by all adapter instances and read by the static
     * ViewHolder class.
     */
    private static OnItemClickListener listener;
    private static OnItemLongClickListener longListener;
    private Context context;
    int position;


    public CheckListAdapter(Context context, List<ChecklistObject> itemList) {

        this.itemList = itemList;
        this.context = context;

    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;

    }

    public void setOnItemLongClickListener(OnItemLongClickListener longListener) {
        this.longListener = longListener;

    }





    /**
     * Static nested class, which is why it can reach only the static listener fields and not the
     * adapter's instance data.
     */
    static public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cView;
        public CheckedTextView title;

        private Context context;


        public ViewHolder(final View itemView) {

            super(itemView);
            cView = (CardView)itemView.findViewById(R.id.card_view);
            title = (CheckedTextView) itemView.findViewById(R.id.title);
            context = context;



            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {

                        // getLayoutPosition gives the row's current position in the laid-out list,
                        // which is passed to the listener as the index.
                        listener.onItemClick(itemView, getLayoutPosition());

                    }
                }

            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    if (longListener != null) {

                        longListener.onItemLongClick(itemView, getLayoutPosition());

                    }
                    // Returning false leaves the long click unconsumed, so other handling of the
                    // long press can still run.
                    return false;
                }
            });

        }



    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }





    @Override
    public CheckListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.check_list_content, parent, false);

        // Return a new holder instance
        CheckListAdapter.ViewHolder viewHolder = new CheckListAdapter.ViewHolder(contactView);
        return viewHolder;
    }




    /**
     * The position must lie from 0 to the list size, inclusive, or List.add throws. A toast
     * reports the index used.
     */
    public void addItem(ChecklistObject newItem, int position) {
        itemList.add(position, newItem);
        Toast.makeText(context, "Inserted at id: " + String.valueOf(position), Toast.LENGTH_SHORT).show();
        notifyItemInserted(position);
    }

    /**
     * The position must be a valid index. notifyItemRemoved animates only that row away.
     */
    public void removeItem(int position) {
        itemList.remove(position);
        notifyItemRemoved(position);
    }

    public void clear() {
        itemList.clear();
        notifyDataSetChanged();
    }


    public void addAll(List<ChecklistObject> list) {
        itemList.addAll(list);
        notifyDataSetChanged();
    }


    /**
     * Both branches set the strike-through flag, colour and check state because holders are
     * recycled, and a row must not keep the previous item's look. For example, a "1" item is
     * struck through and grey, while a "0" item is black and unstruck.
     */
    @Override
    public void onBindViewHolder(final CheckListAdapter.ViewHolder holder, int position) {


        ChecklistObject contact = itemList.get(position);

        holder.title.setText(contact.getName());
        if(contact.getChecked().equals("1")) {
            holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


            holder.title.setTextColor(Color.LTGRAY);
            holder.title.setChecked(true);
        } else {
            // Clears only the strike-through bit and leaves the other paint flags as they were.
            holder.title.setPaintFlags(holder.title.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            holder.title.setTextColor(Color.BLACK);
            holder.title.setChecked(false);
        }

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


}
