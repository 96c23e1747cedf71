package com.mail.sendsafe.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import com.mail.sendsafe.common.Item;

/** Item rows that can be selected; a selected row is marked "checked" = "y". */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends ItemsAdapter<VH> {

	final SparseBooleanArray selectedItems = new SparseBooleanArray();

	public int getCount() {
		return getItemCount();
	}

	public void toggleSelection(int pos) {
		if (selectedItems.get(pos, false))
			selectedItems.delete(pos);
		else
			selectedItems.put(pos, true);
		items.get(pos).setAttribute("checked", selectedItems.get(pos, false) ? "y" : "");
		notifyItemChanged(pos);
	}

	public int getSelectedItemCount() {
		return selectedItems.size();
	}

	public void clearSelections() {
		selectedItems.clear();
		if (items != null)
			for (Item item : items)
				item.setAttribute("checked", "");
		notifyDataSetChanged();
	}

	/** The rows have no selection animation to reset. */
	public void resetAnimationIndex() {
	}
}
