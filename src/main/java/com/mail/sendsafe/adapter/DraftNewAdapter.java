package com.mail.sendsafe.adapter;

import android.content.Context;
import android.view.View;

import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.utils.Utils;

import org.json.JSONObject;

/**
 * The Drafts list. A DRAFT row keeps the composed mail as JSON text in "draftdata"; removeItem
 * deletes the stored row too, so a deleted draft stays deleted.
 */
public class DraftNewAdapter extends MailRowAdapter {

	public interface MessageAdapterListener extends MailRowAdapter.MessageAdapterListener {
	}

	public DraftNewAdapter(Context context, MessageAdapterListener listener) {
		super(context, listener);
	}

	/** The row's column that holds the mail JSON. */
	String dataColumn() {
		return "draftdata";
	}

	@Override
	void show(MyViewHolder holder, Item item) {
		JSONObject mail;
		try {
			mail = new JSONObject(item.getAttribute(dataColumn()));
		} catch (Exception e) {
			mail = new JSONObject();
		}
		holder.from.setText(mail.optString("to"));
		holder.subject.setText(mail.optString("subject"));
		holder.timestamp.setText(Utils.fullDate(mail.optString("messagedate")));
		holder.mailcount.setVisibility(View.GONE);
		holder.attachment.setVisibility(mail.optJSONArray("attachments") != null
				&& mail.optJSONArray("attachments").length() > 0 ? View.VISIBLE : View.GONE);
	}

	public void removeItem(String draftid) {
		drop("draftid", draftid);
		new App_Table(mContext).removeDraftData(Integer.parseInt(draftid));
	}
}
