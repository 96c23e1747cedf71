/*
 * Holds the row list for the subclasses, which read and replace it directly. setItems stores the
 * caller's Vector itself, not a copy. None of these methods notify the RecyclerView.
 */
package com.mail.sendsafe.adapter;

import android.support.v7.widget.RecyclerView;

import com.mail.sendsafe.common.Item;

import java.util.Vector;

/** A list adapter over a Vector of Item rows. */
public abstract class ItemsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	Vector<Item> items = new Vector<>();

	@Override
	public int getItemCount() {
		// items can be null after ContactNewAdapter.release, hence the 0.
		return items == null ? 0 : items.size();
	}

	public Vector<Item> getItems() {
		return items;
	}

	public void setItems(Vector items) {
		this.items = items;
	}

	public void clear() {
		if (items != null)
			items.clear();
	}

	public void release() {
		items = new Vector<>();
	}
}
