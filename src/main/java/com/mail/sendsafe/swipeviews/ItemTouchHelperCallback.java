/*
 * Sets the swipe rules the list rows share: rows slide toward the start only and are never dragged
 * or reordered.
 */
package com.mail.sendsafe.swipeviews;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/** Rows swipe to the start only, to reveal their actions; rows are not moved. */
public class ItemTouchHelperCallback extends ItemTouchHelperExtension.Callback {

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		return makeMovementFlags(0, ItemTouchHelper.START);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		return false;
	}

	/**
	 * Left empty because the parent callback's infinite thresholds keep a swipe from ever
	 * completing.
	 */
	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}
}
