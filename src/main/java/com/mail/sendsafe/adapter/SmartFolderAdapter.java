/*
 * Feeds a RecyclerView with folder rows. Each row shows the Item's foldername attribute beside a
 * fixed folder icon. Taps, long presses and the swipe-revealed delete and update buttons go to a
 * MessageAdapterListener supplied by the owner. The owner hands in the backing Vector through
 * setItems and drives selection with toggleSelection and clearSelections. Every bind then copies
 * the selection into each Item's checked attribute, which the owner can read back through
 * getItems. The swipe buttons mark the row's Item as checked before they notify the listener.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mail.sendsafe.R;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.controls.ColorGenerator;
import com.mail.sendsafe.controls.TextDrawable;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.swipeviews.Extension;

import java.util.Vector;

public class SmartFolderAdapter extends RecyclerView.Adapter<SmartFolderAdapter.MyViewHolder> {
    /**
     * View type reported for every row; onCreateViewHolder maps it to the swipe holder that
     * carries the delete and update buttons.
     */
    public static final int ITEM_TYPE_ACTION_WIDTH = 1001;
    /**
     * Backing list, shared by reference with whoever calls setItems or getItems; every position in
     * this adapter is an index into it.
     */
    Vector<Item> items = new Vector<>();
    private TextDrawable.IBuilder builder = null;
    private ColorGenerator generator = ColorGenerator.MATERIAL;
    private android.content.Context mContext;
    private MessageAdapterListener listener;
    /**
     * Positions currently selected; a position is present only while selected, because
     * toggleSelection deletes it when it is deselected.
     */
    private SparseBooleanArray selectedItems;
    /**
     * Static, so one value is shared by every SmartFolderAdapter instance; -1 means no row was
     * just toggled.
     */
    private static int currentSelectedIndex = -1;

    private boolean reverseAllAnimations = false;
    private boolean isChecked = false;

    private SparseBooleanArray animationItemsIndex;
    private App_Table table = null;


    /**
     * Holds the views of one folder row. The item view's own long press sends getAdapterPosition,
     * read at press time rather than captured at bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView email_address, primary;
        public ImageView imgProfile;
        public LinearLayout messageContainer;
        public RelativeLayout iconBack, iconFront;
        public View mActionContainer;
        public View mViewContent;
        public RelativeLayout iconContainer;


        /**
         * Reads mContext from the enclosing adapter, so the adapter must have been built with a
         * non-null context before any row is created; the font is loaded from assets for each new
         * holder.
         */
        public MyViewHolder(View view) {
            super(view);
            Typeface medium = Typeface.createFromAsset(mContext.getAssets(), "Raleway-Regular.ttf");
            email_address = (TextView) view.findViewById(R.id.tokenName);
            email_address.setTypeface(medium);
            imgProfile = (ImageView) view.findViewById(R.id.user_grp);
            messageContainer = (LinearLayout) view.findViewById(R.id.message_container);
            mActionContainer = itemView.findViewById(R.id.view_list_repo_action_container);
            mViewContent = itemView.findViewById(R.id.view_list_main_content);
            view.setOnLongClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onRowLongClicked(getAdapterPosition());
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }


    /**
     * Row holder that adds the delete and update buttons and reports the action container width
     * through Extension.
     */
    class ItemSwipeWithActionWidthViewHolder extends MyViewHolder implements Extension {
        View deleteAction;
        View updateAction;

        public ItemSwipeWithActionWidthViewHolder(View view) {
            super(view);
            deleteAction = view.findViewById(R.id.view_list_repo_action_delete);
            updateAction = view.findViewById(R.id.view_list_repo_action_update);
        }

        @Override
        public float getActionWidth() {
            // A view's width is 0 until it has been laid out, so this matches the real button area
            // only after the first layout pass.
            return mActionContainer.getWidth();
        }
    }


    public SmartFolderAdapter(Context mContext, MessageAdapterListener listener) {
        this.mContext = mContext;
        this.listener = listener;
        selectedItems = new SparseBooleanArray();
        animationItemsIndex = new SparseBooleanArray();
    }


    /**
     * Ids are the position plus one, e.g. row 0 gets id 1, so an item's id shifts when rows before
     * it are removed.
     */
    @Override
    public long getItemId(int i) {
        return (long) (i + 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the boxed index itself, not the Item at that index.
     */
    public Object getItem(int i) {
        return i;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_swipe_list_item, parent, false);
        switch (viewType) {
            case ITEM_TYPE_ACTION_WIDTH:
                return new ItemSwipeWithActionWidthViewHolder(itemView);
            default:
                return new SmartFolderAdapter.MyViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_ACTION_WIDTH;
    }

    /**
     * Any exception, such as a position past the end of the list, is printed and skips the rest of
     * the bind, so a reused holder keeps the listeners from its previous binding.
     */
    @Override
    public void onBindViewHolder(final SmartFolderAdapter.MyViewHolder holder, final int position) {
        try {
            Item item = items.get(position);

            String sender = item.getAttribute("foldername");
            holder.email_address.setText(sender);
            holder.imgProfile.setImageResource(R.mipmap.folder_main_view);

            // Mirrors the selection into the Item: checked becomes "y" for a selected position and
            // empty otherwise, so a deselected row is cleared on its next bind.
            if (selectedItems.get(position)) {
                items.get(position).setAttribute("checked", "y");
            } else {
                items.get(position).setAttribute("checked", "");
            }

            applyClickEvents(holder, position);
            appDeleteEvents(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetAnimationIndex() {
        reverseAllAnimations = false;
        animationItemsIndex.clear();
    }

    /**
     * The listeners capture the position at bind time; RecyclerView rebinds rows after
     * notifyItemChanged or notifyDataSetChanged, which refreshes the captured value.
     */
    private void applyClickEvents(SmartFolderAdapter.MyViewHolder holder, final int position) {
        holder.messageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessageRowClicked(position);
            }
        });

        holder.messageContainer.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onRowLongClicked(position);
                view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                return true;
            }
        });
    }

    /**
     * Only swipe holders get button listeners. The Item is marked at the adapter position read at
     * click time, while the listener receives the position captured when the row was bound.
     */
    private void appDeleteEvents(final SmartFolderAdapter.MyViewHolder holder, final int position) {
        if (holder instanceof ItemSwipeWithActionWidthViewHolder) {
            ItemSwipeWithActionWidthViewHolder viewHolder = (ItemSwipeWithActionWidthViewHolder) holder;
            viewHolder.updateAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doUpdate(holder.getAdapterPosition());
                    listener.swipeToUpdate(position);
                }
            });

            viewHolder.deleteAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDelete(holder.getAdapterPosition());
                    listener.swipeToDelete(position);
                }
            });
        }
    }

    /**
     * Marks the row checked and asks RecyclerView to animate its removal; a position of -1, which
     * getAdapterPosition returns while the row has no position, throws, is printed and skips the
     * notification.
     */
    private void doDelete(int position) {
        try {
            items.get(position).setAttribute("checked", "y");
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doUpdate(int position) {
        try {
            items.get(position).setAttribute("checked", "y");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips one position in or out of the selection and rebinds only that row, so onBindViewHolder
     * rewrites its checked attribute. Example: toggling 2 twice leaves 2 unselected and
     * currentSelectedIndex at 2.
     */
    public void toggleSelection(int pos) {
        currentSelectedIndex = pos;
        if (selectedItems.get(pos, false)) {
            selectedItems.delete(pos);
            animationItemsIndex.delete(pos);
        } else {
            selectedItems.put(pos, true);
            animationItemsIndex.put(pos, true);
        }
        notifyItemChanged(pos);
    }

    /**
     * Empties the selection and rebinds every row, which resets each bound Item's checked
     * attribute to empty.
     */
    public void clearSelections() {
        reverseAllAnimations = true;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Deselected positions are deleted, so this equals the number of rows currently toggled on.
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }


    public Vector<Item> getItems() {
        return items;
    }

    /**
     * Sets currentSelectedIndex back to -1; it changes neither the items list nor the selection.
     */
    public void removeData(int position) {
        // reset the current selected index when the item at that position is being deleted
        resetCurrentIndex();
    }

    private void resetCurrentIndex() {
        currentSelectedIndex = -1;
    }

    /**
     * Replaces the list by reference without notifying RecyclerView, so the caller must call a
     * notify method for the change to show.
     */
    public void setItems(Vector<Item> items) {
        this.items = items;
    }

    /**
     * Implemented by the owner to react to row taps, long presses and the swipe buttons; each
     * position is an index into items.
     */
    public interface MessageAdapterListener {
        void onIconClicked(int position);

        void onMessageRowClicked(int position);

        void onRowLongClicked(int position);

        void swipeToDelete(int position);

        void swipeToUpdate(int position);

    }

    /**
     * Empties the shared Vector in place, so the caller's own reference sees it empty too;
     * RecyclerView is not notified.
     */
    public void clear() {
        this.items.clear();
    }

    /**
     * Leaves items null, so getItemCount or any bind throws NullPointerException until setItems
     * supplies a new list.
     */
    public void release() {
        this.items.clear();
        this.items = null;
    }
}
