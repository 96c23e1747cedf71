package com.mail.sendsafe.adapter;

import android.content.Context;

import com.mail.sendsafe.database.App_Table;

/**
 * The Outbox list: OUTBOXMSGS rows with the queued mail as JSON text in "messagedata". removeItem
 * deletes the stored row too, so a deleted mail is never sent.
 */
public class OutboxListingAdapter extends DraftNewAdapter {

	public interface MessageAdapterListener extends DraftNewAdapter.MessageAdapterListener {
	}

	public OutboxListingAdapter(Context context, MessageAdapterListener listener) {
		super(context, listener);
	}

	@Override
	String dataColumn() {
		return "messagedata";
	}

	@Override
	public void removeItem(String messageid) {
		drop("messageid", messageid);
		new App_Table(mContext).removeOutboxData(Integer.parseInt(messageid));
	}
}
