/*
 * Shared base for mail-row lists. A subclass only implements show to fill the text fields from an
 * Item; this class adds the letter icon, the selection display and the click wiring. Listeners are
 * set once per holder in its constructor and read getAdapterPosition at tap time, so binding never
 * has to reset them. Selection lives in selectedItems from SelectableAdapter, and drop lets
 * subclasses take a row out by any column.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mail.sendsafe.R;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.controls.ColorGenerator;
import com.mail.sendsafe.controls.TextDrawable;
import com.mail.sendsafe.swipeviews.Extension;


/**
 * The rows of the Sent, Drafts and Outbox lists (layout list_item_main). A tap on the icon or a long
 * press selects a row, and a selected row is marked "checked" = "y" for the lists' actions.
 */
public abstract class MailRowAdapter extends SelectableAdapter<MailRowAdapter.MyViewHolder> {

	public interface MessageAdapterListener {
		void onMessageRowClicked(int position);

		void onIconClicked(int position);

		void onRowLongClicked(int position);
	}

	/**
	 * Package-visible so subclasses can use it; DraftNewAdapter passes it to App_Table.
	 */
	final Context mContext;
	final MessageAdapterListener listener;
	private final TextDrawable.IBuilder builder = TextDrawable.builder().beginConfig().toUpperCase().textColor(Color.WHITE).endConfig().round();

	MailRowAdapter(Context context, MessageAdapterListener listener) {
		this.mContext = context;
		this.listener = listener;
	}

	/** Fills the row: the address in from, the subject, the date, and the count and attachment marks. */
	abstract void show(MyViewHolder holder, Item item);

	public class MyViewHolder extends RecyclerView.ViewHolder implements Extension {
		public TextView from, subject, timestamp, mailcount;
		public ImageView imgProfile, attachment;
		public View iconBack, iconFront, mActionContainer, mViewContent, deleteAction;

		MyViewHolder(View view) {
			super(view);
			from = (TextView) view.findViewById(R.id.from);
			subject = (TextView) view.findViewById(R.id.txt_primary);
			timestamp = (TextView) view.findViewById(R.id.timestamp);
			mailcount = (TextView) view.findViewById(R.id.mail_count);
			imgProfile = (ImageView) view.findViewById(R.id.icon_profile);
			attachment = (ImageView) view.findViewById(R.id.icon_star);
			iconBack = view.findViewById(R.id.icon_back);
			iconFront = view.findViewById(R.id.icon_front);
			mActionContainer = view.findViewById(R.id.view_list_repo_action_container);
			mViewContent = view.findViewById(R.id.view_list_main_content);
			deleteAction = view.findViewById(R.id.view_list_repo_action_delete);
			// The icon area and the message area get separate listeners, so an icon tap reports
			// onIconClicked while a tap elsewhere reports onMessageRowClicked.
			view.findViewById(R.id.icon_container).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onIconClicked(getAdapterPosition());
				}
			});
			View container = view.findViewById(R.id.message_container);
			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onMessageRowClicked(getAdapterPosition());
				}
			});
			container.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					listener.onRowLongClicked(getAdapterPosition());
					v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
					return true;
				}
			});
		}

		@Override
		public float getActionWidth() {
			return mActionContainer.getWidth();
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_main, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// show must run first, because the letter below is read back from the from text that it
		// sets.
		show(holder, items.get(position));
		String letter = holder.from.getText().length() > 0 ? holder.from.getText().subSequence(0, 1).toString() : "B";
		holder.imgProfile.setImageDrawable(builder.build(letter, ColorGenerator.MATERIAL.getColor(letter)));
		boolean selected = selectedItems.get(position, false);
		// Selected rows swap the front icon for the back one. Both visibilities are set on every
		// bind, so a recycled row does not keep an old state.
		holder.iconFront.setVisibility(selected ? View.GONE : View.VISIBLE);
		holder.iconBack.setVisibility(selected ? View.VISIBLE : View.GONE);
		holder.itemView.setActivated(selected);
	}

	@Override
	public void clear() {
		super.clear();
		selectedItems.clear();
	}

	@Override
	public void release() {
		// Unlike ItemsAdapter.release, this keeps the same Vector, now empty, and does not replace
		// it.
		clear();
	}

	/** Takes the row whose column key holds id out of the list; true when one was found. */
	boolean drop(String key, String id) {
		// Matching ignores case and stops at the first row found; DraftNewAdapter calls this with
		// draftid before it deletes the stored draft.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getAttribute(key).equalsIgnoreCase(id)) {
				items.remove(i);
				notifyDataSetChanged();
				return true;
			}
		}
		// Nothing matched, so nothing changed and no notify is sent.
		return false;
	}
}
