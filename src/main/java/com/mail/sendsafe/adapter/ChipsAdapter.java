package com.mail.sendsafe.adapter;

import android.content.Context;

import com.mail.sendsafe.model.ChipsItem;
import com.tokenautocomplete.FilteredArrayAdapter;

import java.util.ArrayList;

/** Address suggestions for the chips field, kept while they start with the typed text. */
public class ChipsAdapter extends FilteredArrayAdapter<ChipsItem> {

	public ChipsAdapter(Context context, ArrayList<ChipsItem> items) {
		super(context, android.R.layout.simple_list_item_1, items == null ? new ArrayList<ChipsItem>() : items);
	}

	@Override
	protected boolean keepObject(ChipsItem item, String mask) {
		return item.toString().toLowerCase().startsWith(mask.toLowerCase());
	}
}
