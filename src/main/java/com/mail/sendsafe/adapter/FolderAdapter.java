/*
 * Binds folder Items to folder_grid_item tiles and reports taps to the listener. The selection
 * itself lives in selectedItems from SelectableAdapter, keyed by position. Each bind copies that
 * selection into the Item's "checked" attribute and paints selected tiles light gray. removeItem
 * takes a folder out by its "fid" attribute.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.R;

/**
 * The folder grid: one tile per folder with its name. A tap opens the folder, a long press (or a
 * tap while folders are selected) selects it for deleting; selected tiles carry "checked"="y".
 */
public class FolderAdapter extends SelectableAdapter<FolderAdapter.MyViewHolder> {

	public interface MessageAdapterListener {
		void onCheckIon(int position);

		void onIconClicked(int position);

		void onRowLongClicked(int position);

		void onMessageRowClicked(int position);
	}

	private final MessageAdapterListener listener;

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView name;

		public MyViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.folder_name);
		}
	}

	public FolderAdapter(Context context, MessageAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_grid_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		Item item = items.get(position);
		boolean selected = selectedItems.get(position, false);
		item.setAttribute("checked", selected ? "y" : "");
		holder.name.setText(item.getAttribute("foldername"));
		// The TRANSPARENT branch is needed because a recycled tile would otherwise keep the gray
		// of an earlier selected row.
		holder.itemView.setBackgroundColor(selected ? Color.LTGRAY : Color.TRANSPARENT);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check runs at tap time, not at bind time, so while any tile is selected
				// every tap goes to onCheckIon instead of onIconClicked.
				if (selectedItems.size() > 0)
					listener.onCheckIon(holder.getAdapterPosition());
				else
					listener.onIconClicked(holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onCheckIon(holder.getAdapterPosition());
				return true;
			}
		});
	}

	public void removeItem(String fid) {
		// Only the first tile whose "fid" equals the id exactly, case included, is removed. No
		// notify call is made here, so the grid changes only on the caller's next notification.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getAttribute("fid").equals(fid)) {
				items.remove(i);
				break;
			}
		}
	}
}
