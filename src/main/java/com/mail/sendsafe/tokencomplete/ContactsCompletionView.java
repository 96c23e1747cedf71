/*
 * Shows each chosen address as a chip in the group members field, and turns text typed without a
 * suggestion into an address chip.
 */
package com.mail.sendsafe.tokencomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mail.sendsafe.R;
import com.mail.sendsafe.model.ChipsItem;

/**
 * The group members field: each address becomes a chip; typed text becomes an address chip.
 */
public class ContactsCompletionView extends TokenCompleteTextView<ChipsItem> {

	public ContactsCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View getViewForObject(ChipsItem item) {
		// Passing the parent supplies layout params, while false keeps the chip out of the view
		// tree.
		TextView chip = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.contact_token, (ViewGroup) getParent(), false);
		chip.setText(item.toString());
		return chip;
	}

	@Override
	protected ChipsItem defaultObject(String completionText) {
		return new ChipsItem(completionText.trim());
	}
}
