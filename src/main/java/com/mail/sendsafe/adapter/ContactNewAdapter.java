/*
 * Binds address-book Items to contact_list_row views and keeps its own selection, keyed by row
 * position. toggleSelection flips one position and rebinds just that row. Each bind then copies
 * the selection into the Item's "checked" attribute and the row's activated state, so an Item
 * reflects a change only once its row is bound again. Row taps, long presses and icon taps report
 * to the listener the position captured when the row was bound.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mail.sendsafe.R;
import com.mail.sendsafe.common.Item;

/**
 * Address-book rows (addressbook_detail items): name, address and a "Blocked" label when the
 * row's blockflag is "1". Clicks go to the MessageAdapterListener.
 */
public class ContactNewAdapter extends ItemsAdapter<ContactNewAdapter.MyViewHolder> {

    private MessageAdapterListener listener;
    /**
     * Only selected positions are stored, because deselecting deletes the key; that is what lets
     * size() count the selections.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, email, blocked;
        public ImageView icon;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.contact_name);
            email = (TextView) view.findViewById(R.id.contact_email);
            blocked = (TextView) view.findViewById(R.id.contact_blocked);
            icon = (ImageView) view.findViewById(R.id.icon_profile);
        }
    }

    public ContactNewAdapter(Context mContext, MessageAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        Item item = items.get(position);
        // For example, fname "Ann" with an empty lname gives "Ann ", trimmed to "Ann". With both
        // empty the result is " ", trimmed to "", and the row falls back to emailid.
        String name = (item.getAttribute("fname") + " " + item.getAttribute("lname")).trim();
        holder.name.setText(name.length() > 0 ? name : item.getAttribute("emailid"));
        holder.email.setText(item.getAttribute("emailid"));
        // Only the exact string "1" shows the label; any other value hides it with GONE, so it
        // takes no space.
        holder.blocked.setVisibility(item.getAttribute("blockflag").equals("1") ? View.VISIBLE : View.GONE);
        holder.icon.setImageResource(R.drawable.contact_avatar);
        item.setAttribute("checked", selectedItems.get(position) ? "y" : "");
        holder.itemView.setActivated(selectedItems.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onRowLongClicked(position);
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onIconClicked(position);
            }
        });
    }

    @Override
    public void release() {
        items.clear();
        // After this items is null; ItemsAdapter.getItemCount answers 0 for null, so the list
        // reads as empty until setItems supplies a new Vector.
        items = null;
    }

    public void toggleSelection(int pos) {
        // The false default treats a position that was never stored as unselected.
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
        } else {
            selectedItems.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    public void clearSelections() {
        selectedItems.clear();
        // Rebinding every row is what rewrites their "checked" attributes to "" and drops the
        // activated state.
        notifyDataSetChanged();
    }

    /** Rows have no flip animation, so there is no animation state to reset. */
    public void resetAnimationIndex() {
    }

    public interface MessageAdapterListener {
        void onIconClicked(int position);

        void onIconImportantClicked(int position);

        void onMessageRowClicked(int position);

        void onRowLongClicked(int position);
    }
}
