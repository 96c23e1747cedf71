/*
 * Binds each message Item of a thread to a list_item_older card and hands every action to the
 * listener: reply, reply-all, forward, the more menu, contact import and viewing the sender. The
 * adapter only chooses between server and stored field names and renders the HTML body. Building
 * the attachment views is left to the listener's showAttachments, which fills the card's layout.
 * There is no selection state.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mail.sendsafe.R;
import com.mail.sendsafe.common.Item;

/**
 * The messages of a normal thread, each with its body, attachments and reply actions. Server rows
 * name the fields from/to/datetime, stored thread rows mfrom/mto/messagedate.
 */
public class NewOlderAdapter extends ItemsAdapter<NewOlderAdapter.MyViewHolder> {

	public interface MessageAdapterListener {
		void onMessageRowClicked(int position);

		void onIconClicked(int position);

		void onRowLongClicked(int position);

		void pageStyles(DisplayMetrics dm);

		void showAttachments(Object attachmentDetail, LinearLayout holder);

		void onForward(Item item);

		void onReply(Item item);

		void onReplyAll(Item item);

		void ContactsImport();

		void ContactView(String email);

		void onMessageAll(Item item, View anchor);

		void createWebPrintJob(Item item);
	}

	private final MessageAdapterListener listener;

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView from, to, timestamp, message;
		public LinearLayout ll_attachments_layout;

		public MyViewHolder(View view) {
			super(view);
			from = (TextView) view.findViewById(R.id.from);
			to = (TextView) view.findViewById(R.id.older_to);
			timestamp = (TextView) view.findViewById(R.id.timestamp);
			message = (TextView) view.findViewById(R.id.older_message);
			ll_attachments_layout = (LinearLayout) view.findViewById(R.id.ll_attachments_layout);
		}
	}

	public NewOlderAdapter(Context context, MessageAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_older, parent, false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		final Item item = items.get(position);
		// The sender falls back to mfrom when from is empty, and the chosen value is captured for
		// the sender tap.
		final String from = item.getAttribute("from").length() > 0 ? item.getAttribute("from") : item.getAttribute("mfrom");
		holder.from.setText(from);
		// The recipient, preferring to over mto, is the format argument of the c1_to string
		// resource.
		holder.to.setText(holder.itemView.getContext().getString(R.string.c1_to, item.getAttribute("to").length() > 0 ? item.getAttribute("to") : item.getAttribute("mto")));
		// datetime is shown as it is, and so is messagedate, unlike MailListingAdapter, which
		// formats messagedate as a date.
		holder.timestamp.setText(item.getAttribute("datetime").length() > 0 ? item.getAttribute("datetime") : item.getAttribute("messagedate"));
		// The body is HTML, so markup becomes styled text instead of showing as tags.
		holder.message.setText(Html.fromHtml(item.getAttribute("message")));
		// A recycled card still holds the previous message's attachment views; removing them first
		// keeps attachments from piling up across rows.
		holder.ll_attachments_layout.removeAllViews();
		// The raw attachment_detail object is passed on unchanged, and reading it is left to the
		// listener.
		listener.showAttachments(item.get("attachment_detail"), holder.ll_attachments_layout);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the position at tap time, unlike the buttons below, which act on the Item
				// captured at bind time.
				listener.onMessageRowClicked(holder.getAdapterPosition());
			}
		});
		holder.from.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.ContactView(from);
			}
		});
		holder.itemView.findViewById(R.id.older_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pressed view goes along as the anchor for whatever the listener shows.
				listener.onMessageAll(item, v);
			}
		});
		holder.itemView.findViewById(R.id.older_reply).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onReply(item);
			}
		});
		holder.itemView.findViewById(R.id.older_replyall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onReplyAll(item);
			}
		});
		holder.itemView.findViewById(R.id.older_forward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onForward(item);
			}
		});
		holder.itemView.findViewById(R.id.older_import).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No row data is passed, so this action is the same on every card.
				listener.ContactsImport();
			}
		});
	}

}
