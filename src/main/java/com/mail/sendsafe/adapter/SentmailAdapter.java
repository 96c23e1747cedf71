package com.mail.sendsafe.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.utils.Utils;

/**
 * The Sent lists and the sent search: rows from the server (to, subject, datetime, ...) or from
 * MESSAGESSENT (mto, ...). A swipe reveals delete, which marks the row checked and asks the list
 * to trash it.
 */
public class SentmailAdapter extends MailRowAdapter {

	public interface MessageAdapterListener extends MailRowAdapter.MessageAdapterListener {
		void swipeToDelete(int position);
	}

	public SentmailAdapter(Context context, MessageAdapterListener listener) {
		super(context, listener);
	}

	@Override
	void show(MyViewHolder holder, Item item) {
		// stored sent rows keep no recipient (mto is left empty), so they show the sender
		String to = item.getAttribute("to") + item.getAttribute("mto");
		holder.from.setText(to.length() > 0 ? to : item.getAttribute("mfrom"));
		holder.subject.setText(Html.fromHtml(Utils.getEmojiFromString(item.getAttribute("subject"))));
		String date = item.getAttribute("datetime");
		holder.timestamp.setText(date.length() > 0 ? date : Utils.fullDate(item.getAttribute("messagedate")));
		String count = item.getAttribute("mailcount");
		holder.mailcount.setText(count);
		holder.mailcount.setVisibility(count.matches("[0-9]+") && Integer.parseInt(count) > 1 ? View.VISIBLE : View.GONE);
		holder.attachment.setVisibility(item.getAttribute("attachment").equalsIgnoreCase("yes")
				|| item.getAttribute("attachments").equalsIgnoreCase("yes") ? View.VISIBLE : View.GONE);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final MyViewHolder holder = super.onCreateViewHolder(parent, viewType);
		holder.deleteAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = holder.getAdapterPosition();
				items.get(position).setAttribute("checked", "y");
				holder.mViewContent.setTranslationX(0);
				((MessageAdapterListener) listener).swipeToDelete(position);
			}
		});
		return holder;
	}

	public void removeItem(String composeid) {
		drop("composeid", composeid);
	}

	/** After restrict or allow: the row leaves the selection. */
	public void clearValue(String composeid) {
		for (Item item : items)
			if (item.getAttribute("composeid").equalsIgnoreCase(composeid))
				item.setAttribute("checked", "");
	}
}
