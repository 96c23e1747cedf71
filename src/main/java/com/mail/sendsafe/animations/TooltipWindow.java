/*
 * Wraps a focusable popup that shows the tooltip layout below an anchor view. Tapping outside
 * closes it, and callers can check or close it directly.
 */
package com.mail.sendsafe.animations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mail.sendsafe.R;

/**
 * A help bubble shown below a view; a tap outside it closes it.
 */
public class TooltipWindow {

	private final PopupWindow tipWindow;

	public TooltipWindow(Context context) {
		View content = LayoutInflater.from(context).inflate(R.layout.tooltip_layout, null);
		// The last argument makes the popup focusable; together with outside touch this lets a tap
		// elsewhere dismiss it.
		tipWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		tipWindow.setOutsideTouchable(true);
	}

	public boolean isTooltipShown() {
		return tipWindow.isShowing();
	}

	public void showToolTip(View anchor) {
		// Places the bubble directly below the anchor, aligned with its left edge.
		tipWindow.showAsDropDown(anchor);
	}

	public void dismissTooltip() {
		tipWindow.dismiss();
	}
}
