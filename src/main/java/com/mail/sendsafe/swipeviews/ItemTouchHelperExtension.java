/*
 * Keeps a swiped row partly open instead of dismissing it. The callback's three fields carry state
 * between calls: the single open row, the last offset drawn during a drag, and whether a swipe is
 * under way. onSelectedChanged closes any other open row, onChildDraw moves the content and
 * decides on release, and clearView sets the final offset.
 */
package com.mail.sendsafe.swipeviews;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.mail.sendsafe.R;

/**
 * Swipe a row to the start to reveal its action buttons: the row's content view
 * (view_list_main_content) slides over by the row's action width (Extension) and stays open until
 * it is swiped back or another row is swiped. A swipe never removes the row.
 */
public class ItemTouchHelperExtension extends ItemTouchHelper {

	public ItemTouchHelperExtension(Callback callback) {
		super(callback);
	}

	public abstract static class Callback extends ItemTouchHelper.Callback {

		private RecyclerView.ViewHolder open = null;
		private float lastX = 0;
		private boolean dragging = false;

		private static View content(RecyclerView.ViewHolder holder) {
			View view = holder.itemView.findViewById(R.id.view_list_main_content);
			return view == null ? holder.itemView : view;
		}

		private static float actionWidth(RecyclerView.ViewHolder holder) {
			return holder instanceof Extension ? ((Extension) holder).getActionWidth() : 0;
		}

		/**
		 * Both limits are infinite, so ItemTouchHelper never counts a swipe as finished and the
		 * row is never removed.
		 */
		@Override
		public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
			return Float.MAX_VALUE;
		}

		@Override
		public float getSwipeEscapeVelocity(float defaultValue) {
			return Float.MAX_VALUE;
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			super.onSelectedChanged(viewHolder, actionState);
			if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
				if (open != null && open != viewHolder) {
					content(open).setTranslationX(0);
					open = null;
				}
				dragging = true;
			}
		}

		@Override
		public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
								float dX, float dY, int actionState, boolean isCurrentlyActive) {
			if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
				super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
				return;
			}
			float width = actionWidth(viewHolder);
			// With a 200 px action width, an open row dragged +50 sits at -150, and a closed row
			// dragged -300 is clamped to -200.
			float base = viewHolder == open ? -width : 0;
			float x = Math.max(-width, Math.min(0, base + dX));
			if (isCurrentlyActive) {
				lastX = x;
			} else if (dragging) {
				dragging = false;
				// On the first frame after release, the row stays open only if it was dragged past
				// half the width: -120 of 200 opens it, -80 closes it.
				open = width > 0 && lastX < -width / 2 ? viewHolder : null;
			}
			// During the release animation an open row is held at -width.
			if (!isCurrentlyActive && viewHolder == open)
				x = -width;
			content(viewHolder).setTranslationX(x);
		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			content(viewHolder).setTranslationX(viewHolder == open ? -actionWidth(viewHolder) : 0);
		}
	}
}
