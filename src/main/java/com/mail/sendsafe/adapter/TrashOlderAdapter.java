package com.mail.sendsafe.adapter;

import android.content.Context;

/** The messages of a trashed secure thread; rows look and click like the inbox's secure thread. */
public class TrashOlderAdapter extends OlderAdapter {

	public interface MessageAdapterListener extends OlderAdapter.MessageAdapterListener {
	}

	public TrashOlderAdapter(Context context, MessageAdapterListener listener) {
		super(context, listener);
	}
}
