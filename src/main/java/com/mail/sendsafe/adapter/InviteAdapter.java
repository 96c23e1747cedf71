/*
 * Binds invite Items to invite_list_row views and keeps the selection inside the Items themselves,
 * in the "checked" attribute, rather than in a position map. toggleSelection flips that attribute,
 * records the row in flipIndex and rebinds it. The bind then shows a check mark in the icon and
 * plays a one-time flip. getSelectedItemCount and clearSelections walk the whole list.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mail.sendsafe.R;
import com.mail.sendsafe.common.Item;

import java.util.Vector;

/**
 * The invite list: one row per contact with its address and whether it was invited. A row's
 * "checked" attribute ("y"/"n") says whether it is picked for the next invite.
 */
public class InviteAdapter extends ItemsAdapter<InviteAdapter.Holder> {

	public interface MessageAdapterListener {
		void onMessageRowClicked(int position);

		void onIconClicked(int position);

		void onIconImportantClicked(int position);

		void onRowLongClicked(int position);
	}

	private final Context mContext;
	private final MessageAdapterListener listener;
	/** The row toggled last; its icon turns over once when it is bound again. */
	private int flipIndex = -1;

	public InviteAdapter(Context context, MessageAdapterListener listener) {
		mContext = context;
		this.listener = listener;
	}

	@Override
	public void clear() {
		// Swaps in a new Vector rather than emptying the current one, so a Vector passed in
		// through setItems keeps its contents; nothing is notified.
		items = new Vector<>();
	}

	public void toggleSelection(int position) {
		Item item = items.get(position);
		// Any value other than "y" in either case, including empty, counts as unchecked, so the
		// first toggle of a fresh row always stores "y".
		item.setAttribute("checked", isChecked(item) ? "n" : "y");
		flipIndex = position;
		notifyItemChanged(position);
	}

	public void clearSelections() {
		for (Item item : items) {
			item.setAttribute("checked", "n");
		}
		notifyDataSetChanged();
	}

	public int getSelectedItemCount() {
		int count = 0;
		for (Item item : items) {
			if (isChecked(item)) {
				count++;
			}
		}
		return count;
	}

	public void resetAnimationIndex() {
		flipIndex = -1;
	}

	private static boolean isChecked(Item item) {
		return item.getAttribute("checked").equalsIgnoreCase("y");
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(mContext).inflate(R.layout.invite_list_row, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, final int position) {
		Item item = items.get(position);
		String email = item.getAttribute("email");
		String inviteid = item.getAttribute("inviteid");
		// A row counts as invited when inviteid is non-empty and is not the text "null" in any
		// case: "42" is invited, while "" and "NULL" are not.
		boolean invited = !(inviteid.isEmpty() || inviteid.equalsIgnoreCase("null"));
		holder.email.setText(email);
		holder.state.setText(invited ? R.string.invited : R.string.not_invited);
		holder.icon.setText(isChecked(item) ? "\u2713" : email.substring(0, Math.min(1, email.length())).toUpperCase());
		holder.icon.setEnabled(!invited);
		// The icon is set to 180 degrees and animated back to 0. Clearing flipIndex afterwards
		// means a later rebind of the same row does not flip it again.
		if (position == flipIndex) {
			holder.icon.setRotationY(180);
			holder.icon.animate().rotationY(0).start();
			flipIndex = -1;
		}
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onIconClicked(position);
			}
		});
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
				return true;
			}
		});
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView icon, email, state;

		Holder(View view) {
			super(view);
			icon = (TextView) view.findViewById(R.id.inv_icon);
			email = (TextView) view.findViewById(R.id.inv_email);
			state = (TextView) view.findViewById(R.id.inv_state);
		}
	}
}
