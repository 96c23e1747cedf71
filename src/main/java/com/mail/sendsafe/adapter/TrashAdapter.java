/*
 * Feeds a RecyclerView with trashed mail rows. Each bind reads the sender, time, subject,
 * attachment marker, thread count and read state from an Item's string attributes and draws a
 * round letter avatar, which flips to its back face while the row is selected. Selection lives in
 * two SparseBooleanArrays plus a static index of the row just toggled. toggleSelection,
 * clearSelections and resetAnimationIndex change that state, and applyIconAnimation reads it on
 * the next bind to decide whether to play a flip. Every row gets Undo and delete buttons that mark
 * the Item checked, signal a removal and then call the MessageAdapterListener; removeItem and
 * removeTrashItem drop an Item by composeid.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.mail.sendsafe.animations.FlipAnimator;
import com.mail.sendsafe.common.AppFonts;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.controls.ColorGenerator;
import com.mail.sendsafe.controls.TextDrawable;
import com.mail.sendsafe.swipeviews.Extension;
import com.mail.sendsafe.utils.Utils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TrashAdapter extends RecyclerView.Adapter<TrashAdapter.MyViewHolder> {
    /**
     * Single view type reported for every position; it selects the holder with the Undo and delete
     * buttons.
     */
    public static final int ITEM_TYPE_ACTION_WIDTH = 1001;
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
     * Static, so shared by every TrashAdapter instance; holds the last toggled position until a
     * flip animation uses it and sets it back to -1.
     */
    private static int currentSelectedIndex = -1;

    /**
     * Set by clearSelections so that rows still listed in animationItemsIndex flip back on their
     * next bind; resetAnimationIndex clears it.
     */
    private boolean reverseAllAnimations = false;
    private boolean isChecked = false;

    // index is used to animate only the selected row
    private SparseBooleanArray animationItemsIndex;


    /**
     * Holds the views of one mail row; the item view's own long press sends getAdapterPosition,
     * read at press time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
        public TextView from, subject, timestamp, iconText, uname;
        public ImageView iconImp, imgProfile, message;
        public android.widget.RelativeLayout iconBack, iconFront;
        public LinearLayout messageContainer;
        public android.widget.RelativeLayout iconContainer, row_message_layout;
        public View mActionContainer, mViewContent;
        public TextView mailcount;
        public ImageView secure;


        public MyViewHolder(View view) {
            super(view);
            from = (TextView) view.findViewById(R.id.from);
            subject = (TextView) view.findViewById(R.id.txt_primary);
            uname = (TextView) view.findViewById(R.id.uname);
            message = (ImageView) view.findViewById(R.id.txt_secondary);
            iconText = (TextView) view.findViewById(R.id.icon_text);
            timestamp = (TextView) view.findViewById(R.id.timestamp);
            iconBack = (android.widget.RelativeLayout) view.findViewById(R.id.icon_back);
            iconFront = (android.widget.RelativeLayout) view.findViewById(R.id.icon_front);
            iconImp = (ImageView) view.findViewById(R.id.icon_star);
            imgProfile = (ImageView) view.findViewById(R.id.icon_profile);
            mailcount = (TextView) view.findViewById(R.id.mail_count);
            messageContainer = (LinearLayout) view.findViewById(R.id.message_container);
            iconContainer = (RelativeLayout) view.findViewById(R.id.icon_container);
            row_message_layout = (RelativeLayout) view.findViewById(R.id.row_message_layout);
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
     * Reuses the update action view as the Undo button: it is made visible and its text replaced,
     * so that view must be a TextView or the cast throws while the row is being created.
     */
    class ItemSwipeWithActionWidthViewHolder extends MyViewHolder implements Extension {
        View deleteAction;
        View undoAction;

        public ItemSwipeWithActionWidthViewHolder(View view) {
            super(view);
            deleteAction = view.findViewById(R.id.view_list_repo_action_delete);
            undoAction = view.findViewById(R.id.view_list_repo_action_update);
            undoAction.setVisibility(View.VISIBLE);
            TextView tvText = (TextView) view.findViewById(R.id.view_list_repo_action_update);
            tvText.setText("Undo");
        }

        @Override
        public float getActionWidth() {
            // Reports the action container width through Extension; the width is 0 until the row
            // has been laid out.
            return mActionContainer.getWidth();
        }
    }

    class ItemSwipeWithActionWidthNoSpringViewHolder extends ItemSwipeWithActionWidthViewHolder implements Extension {
        public ItemSwipeWithActionWidthNoSpringViewHolder(View view) {
            super(view);
        }

        @Override
        public float getActionWidth() {
            return mActionContainer.getWidth();
        }
    }

    public TrashAdapter(Context mContext, MessageAdapterListener listener) {
        this.mContext = mContext;
        this.listener = listener;
        selectedItems = new SparseBooleanArray();
        animationItemsIndex = new SparseBooleanArray();
    }

    /**
     * Ids are the position plus one, so they shift when earlier rows are removed.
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
     * Returns the boxed index itself, not the Item.
     */
    public Object getItem(int i) {
        return i;
    }

    /**
     * Rebuilds the shared avatar builder on every row creation with round shape, white text and
     * upper-casing. onBindViewHolder relies on this builder, which is set in time because
     * RecyclerView creates a holder before binding it.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_main, parent, false);
        builder = TextDrawable.builder().beginConfig().toUpperCase().textColor(Color.WHITE).endConfig().round();
        switch (viewType) {
            case ITEM_TYPE_ACTION_WIDTH:
                return new ItemSwipeWithActionWidthViewHolder(itemView);

            default:
                return new TrashAdapter.MyViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_ACTION_WIDTH;
    }

    /**
     * Every step reads Item attributes as strings. An exception anywhere is printed and skips the
     * later steps, including selection state and listener wiring, so a reused holder keeps the
     * listeners from its previous row.
     */
    @Override
    public void onBindViewHolder(final TrashAdapter.MyViewHolder holder, final int position) {
        try {
            Item item = items.get(position);
            String from = item.getAttribute("address");
            // An empty address falls back to the from attribute, so a row with no address but a
            // non-empty from shows the from value.
            if (from.length() == 0) {
                from = item.getAttribute("from");
            }

            holder.from.setText(from);

            // Only the user name and the avatar get the "B" placeholder; the from view has already
            // been set to the empty text.
            if (from.length() == 0) {
                from = "B";
            }
            // uname shows the text before the first @, or the whole string when it has no @.
            String[] fromParts = from.split("@");

            holder.uname.setText(fromParts[0]);

            // A preformatted datetime wins; otherwise messagedate is formatted as epoch seconds.
            String timestamp = item.getAttribute("datetime");
            if (timestamp.length() == 0) {
                timestamp = getDateFormat(item.getAttribute("messagedate"));
            }

            // Handle subject - explode emoji from string
            holder.subject.setText(Html.fromHtml(Utils.getEmojiFromString(item.getAttribute("subject"))));


            holder.timestamp.setText(timestamp);
            holder.iconImp.setVisibility(View.GONE);
            String isAttach = item.getAttribute("attachment");
            // Falls back from attachment to attachments. Only a case-insensitive "yes" shows the
            // marker, which was hidden just above so a reused row does not keep it.
            if (isAttach.length() == 0) {
                isAttach = item.getAttribute("attachments");
            }

            if (isAttach.equalsIgnoreCase("yes")) {
                holder.iconImp.setVisibility(View.VISIBLE);
            }

            // Display profile pic with first character of sender
            int color = generator.getColor(from);
            // The avatar letter is the sender's first character, upper-cased by the builder;
            // substring(0, 1) cannot fail because an empty sender was replaced by "B".
            TextDrawable ic1 = builder.build(from.substring(0, 1), color);
            holder.imgProfile.setImageDrawable(ic1);

            // Writes the selection into the Item as checked "y" or empty, so getItems reflects the
            // selection after each bind.
            if (selectedItems.get(position)) {
                items.get(position).setAttribute("checked", "y");
            } else {
                items.get(position).setAttribute("checked", "");
            }

            String mails = item.getAttribute("mailcount");
            // The count is shown only when it is above 1. If the attribute is empty, the
            // count is hidden. Text that is not a
            // number throws and ends the bind in the catch.
            holder.mailcount.setVisibility(View.GONE);
            if (mails.length() > 0) {
                int nmails = Integer.parseInt(mails);
                if (nmails > 1) {
                    holder.mailcount.setVisibility(View.VISIBLE);
                    holder.mailcount.setText(Html.fromHtml(item.getAttribute("mailcount")));
                } else {
                    holder.mailcount.setVisibility(View.GONE);
                }
            }

            // Read state is a case-insensitive match of flag against "read", which gives a black,
            // normal-weight time and sender. Any other flag, including an empty one, gives a blue,
            // bold time and a bold sender.
            if (item.getAttribute("flag").equalsIgnoreCase("read")) {
                holder.iconContainer.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                holder.timestamp.setTextColor(Color.BLACK);
                holder.timestamp.setTypeface(AppFonts.getInstance(mContext).getFutureStdBookFont(), Typeface.NORMAL);
                holder.from.setTypeface(AppFonts.getInstance(mContext).getFutureStdBookFont(), Typeface.NORMAL);
            } else {
                holder.iconContainer.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                holder.timestamp.setTextColor(Color.BLUE);
                holder.timestamp.setTypeface(AppFonts.getInstance(mContext).getFutureStdBookFont(), Typeface.BOLD);
                holder.from.setTypeface(AppFonts.getInstance(mContext).getFutureStdBookFont(), Typeface.BOLD);
            }

            // apply selection effect for the group profile pic
            holder.itemView.setActivated(selectedItems.get(position, false));

            // apply click events

            applyIconAnimation(holder, position);
            // Listeners are rebound on each bind so they capture the row's current position.
            applyClickEvents(holder, position);
            appDeleteEvents(holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the first Item whose composeid matches, ignoring case, then signals that single
     * removal and also forces a full refresh. With no match, only the full refresh runs, and later
     * duplicates stay in the list.
     */
    public void removeItem(String composeid) {
        for (int i = 0; i < items.size(); i++) {
            Item temp = items.get(i);
            if (temp.getAttribute("composeid").equalsIgnoreCase(composeid)) {
                items.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same search as removeItem, but it signals only the full refresh, so no removal animation
     * runs.
     */
    public void removeTrashItem(String composeid) {
        for (int i = 0; i < items.size(); i++) {
            Item temp = items.get(i);
            if (temp.getAttribute("composeid").equalsIgnoreCase(composeid)) {
                items.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /*
     Formats a Unix timestamp in seconds: the date for items older than
     12 hours, otherwise the time of day
     */

    private String getDateFormat(String d_time) {
        String s_timestamp = "";
        try {
            // Fractional seconds are truncated, e.g. "1700000000.9" becomes 1700000000; text that
            // does not parse goes to the catch and is returned unchanged.
            long timestamp = (long) Double.parseDouble(d_time);
            Date date = new Date(timestamp * 1000);
            // diffe is the age in seconds, and 43200 seconds is 12 hours. An item 50000 seconds
            // old shows as month and day, while one 3600 seconds old shows as a clock time. A
            // future timestamp has a negative age and also shows as a clock time. Both patterns
            // use the default locale and time zone.
            long diff = System.currentTimeMillis() / 1000L;
            long diffe = diff - timestamp;

            SimpleDateFormat sdf;
            if (diffe > 43200) {  // more than 12 hrs
                sdf = new SimpleDateFormat("MMM d");
            } else
                sdf = new SimpleDateFormat("h:mm a");
            s_timestamp = sdf.format(date);
        } catch (Exception e) {
            s_timestamp = d_time;
        }
        return s_timestamp;
    }

    // As the views will be reused, sometimes the icon appears as
    // flipped because older view is reused. Reset the Y-axis to 0
    private void resetIconYAxis(View view) {
        // Skips the write when the view is already upright.
        if (view.getRotationY() != 0) {
            view.setRotationY(0);
        }
    }

    /**
     * Must follow clearSelections once its rebinds have run. Otherwise reverseAllAnimations stays
     * true, and each later bind of a row still in animationItemsIndex replays the reverse flip.
     */
    public void resetAnimationIndex() {
        reverseAllAnimations = false;
        animationItemsIndex.clear();
    }

    /**
     * Shows the face that matches the selection and straightens any rotation left on a reused
     * view. It animates only when the row was just toggled or is being reverted after
     * clearSelections. Trace: toggleSelection(3) sets the index to 3 and adds 3 to both sets. The
     * rebind of row 3 takes the selected branch, flips, and sets the index back to -1, so a rebind
     * during scrolling does not replay the flip.
     */
    private void applyIconAnimation(TrashAdapter.MyViewHolder holder, int position) {
        if (selectedItems.get(position, false)) {
            holder.iconFront.setVisibility(View.GONE);
            resetIconYAxis(holder.iconBack);
            holder.iconBack.setVisibility(View.VISIBLE);
            holder.iconBack.setAlpha(1);
            if (currentSelectedIndex == position) {
                FlipAnimator.flipView(mContext, holder.iconBack, holder.iconFront, true);
                resetCurrentIndex();
            }
        } else {
            holder.iconBack.setVisibility(View.GONE);
            resetIconYAxis(holder.iconFront);
            holder.iconFront.setVisibility(View.VISIBLE);
            holder.iconFront.setAlpha(1);
            // After clearSelections, row 3 is no longer selected but is still in
            // animationItemsIndex, so while reverseAllAnimations is true it flips back to the
            // front.
            if ((reverseAllAnimations && animationItemsIndex.get(position, false)) || currentSelectedIndex == position) {
                FlipAnimator.flipView(mContext, holder.iconBack, holder.iconFront, false);
                resetCurrentIndex();
            }
        }
    }

    /**
     * The icon tap, row tap and row long press each pass the bound position; the long press
     * returns true and consumes the event, so no tap follows it.
     */
    private void applyClickEvents(TrashAdapter.MyViewHolder holder, final int position) {
        holder.iconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onIconClicked(position);
            }
        });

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
     * Undo and delete each mark the Item at the adapter position read at click time, then hand the
     * listener the position captured at bind.
     */
    private void appDeleteEvents(final TrashAdapter.MyViewHolder holder, final int position) {
        if (holder instanceof ItemSwipeWithActionWidthViewHolder) {
            ItemSwipeWithActionWidthViewHolder viewHolder = (ItemSwipeWithActionWidthViewHolder) holder;
            viewHolder.undoAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doUndoMail(holder.getAdapterPosition());
                    listener.swipeToUndo(position);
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
     * Marks the Item checked and animates its removal; a position of -1 from getAdapterPosition
     * throws, is printed and skips the notification.
     */
    private void doDelete(int position) {
        try {
            items.get(position).setAttribute("checked", "y");
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as doDelete: the row is marked checked and animated away before swipeToUndo
     * reaches the listener.
     */
    private void doUndoMail(int position) {
        try {
            items.get(position).setAttribute("checked", "y");
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or removes pos in both sets and stores it as the last toggled row, then rebinds just
     * that row so applyIconAnimation plays the matching flip.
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
     * Leaves animationItemsIndex intact because applyIconAnimation needs it to know which rows to
     * flip back, then rebinds all rows.
     */
    public void clearSelections() {
        reverseAllAnimations = true;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Returns the selected positions in ascending order, since SparseBooleanArray keeps its keys
     * sorted; deselected keys are deleted, so every key here is selected.
     */
    public List<Integer> getSelectedItems() {
        List<Integer> itemSelected = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            itemSelected.add(selectedItems.keyAt(i));
        }
        return itemSelected;
    }

    public Vector<Item> getItems() {
        return items;
    }


    /**
     * Sets currentSelectedIndex back to -1; the list and the selection are unchanged.
     */
    public void removeData(int position) {
        // reset the current selected index when the item at that position is being deleted
        resetCurrentIndex();
    }

    private void resetCurrentIndex() {
        currentSelectedIndex = -1;
    }

    /**
     * Swaps the list by reference with no notification to RecyclerView.
     */
    public void setItems(Vector<Item> items) {
        this.items = items;
    }

    /**
     * Implemented by the owner to react to row taps, long presses and the Undo and delete buttons.
     */
    public interface MessageAdapterListener {
        void onIconClicked(int position);

        void onMessageRowClicked(int position);

        void onRowLongClicked(int position);

        void swipeToDelete(int position);

        void swipeToUndo(int position);

    }

    /**
     * Empties the shared Vector in place without notifying RecyclerView.
     */
    public void clear() {
        this.items.clear();
    }

    /**
     * Leaves items null, so counts and binds throw until setItems provides a list.
     */
    public void release() {
        this.items.clear();
        this.items = null;
    }
}
