package com.mail.sendsafe.swipeviews;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;

import com.mail.sendsafe.adapter.TrashAdapter;

/**
 * Swipe for the trash rows: a swipe to the start slides the row content aside, no further than the
 * width of its restore and delete buttons. Rows cannot be dragged.
 */
public class ItemTouchHelperCallbackTrash extends ItemTouchHelperCallback {

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		if (!(viewHolder instanceof TrashAdapter.MyViewHolder)) {
			return;
		}
		TrashAdapter.MyViewHolder holder = (TrashAdapter.MyViewHolder) viewHolder;
		holder.mViewContent.setTranslationX(Math.max(dX, -holder.mActionContainer.getWidth()));
	}
}
