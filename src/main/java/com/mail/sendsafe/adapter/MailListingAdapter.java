/*
 * Binds mail Items to list_item_mail rows, taking each field from whichever key the row carries.
 * Icon, row, long-press and swipe-action taps go to the listener with the holder's current adapter
 * position. Selection lives in selectedItems from SelectableAdapter, and each bind copies it into
 * the Item's "checked" attribute, the activated state and the icon color. removeItem, clear and
 * release also empty that selection, since positions stop matching rows once the list changes.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mail.sendsafe.R;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.controls.ColorGenerator;
import com.mail.sendsafe.controls.TextDrawable;
import com.mail.sendsafe.swipeviews.Extension;
import com.mail.sendsafe.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rows of a mail list: server rows (from, to, datetime) or stored rows (mfrom, mto, messagedate).
 * Unread rows are bold; a swiped row shows Trash and Folder actions.
 */
public class MailListingAdapter extends SelectableAdapter<MailListingAdapter.MyViewHolder> {

	public interface MessageAdapterListener {
		void onIconClicked(int position);

		void onMessageRowClicked(int position);

		void onRowLongClicked(int position);

		void swipeToDelete(int position);

		void swipeToFolder(int position);
	}

	private final MessageAdapterListener listener;
	/**
	 * The builder makes round letter icons with white upper-case text; it is built once and reused
	 * for every row.
	 */
	private final TextDrawable.IBuilder builder = TextDrawable.builder().beginConfig().toUpperCase().textColor(Color.WHITE).endConfig().round();
	private final ColorGenerator generator = ColorGenerator.MATERIAL;

	public class MyViewHolder extends RecyclerView.ViewHolder implements Extension {
		public TextView from, subject, timestamp, mailcount;
		public ImageView imgProfile;
		public View attachment, mViewContent, mActionContainer;

		public MyViewHolder(View view) {
			super(view);
			from = (TextView) view.findViewById(R.id.from);
			subject = (TextView) view.findViewById(R.id.txt_primary);
			timestamp = (TextView) view.findViewById(R.id.timestamp);
			mailcount = (TextView) view.findViewById(R.id.mail_count);
			imgProfile = (ImageView) view.findViewById(R.id.icon_profile);
			attachment = view.findViewById(R.id.attach_mark);
			mViewContent = view.findViewById(R.id.mail_content);
			mActionContainer = view.findViewById(R.id.mail_actions);
		}

		@Override
		public float getActionWidth() {
			return mActionContainer.getWidth();
		}
	}

	public MailListingAdapter(Context context, MessageAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_mail, parent, false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		Item item = items.get(position);
		item.setAttribute("checked", selectedItems.get(position) ? "y" : "");
		// The sender is the first non-empty value of address, from and mfrom.
		String from = item.getAttribute("address");
		if (from.length() == 0)
			from = item.getAttribute("from");
		if (from.length() == 0)
			from = item.getAttribute("mfrom");
		holder.from.setText(from);
		holder.subject.setText(Html.fromHtml(Utils.getEmojiFromString(item.getAttribute("subject"))));
		String time = item.getAttribute("datetime");
		// Server rows bring a ready "datetime" string; stored rows have only messagedate, which
		// dateOf formats.
		holder.timestamp.setText(time.length() > 0 ? time : dateOf(item.getAttribute("messagedate")));
		String count = item.getAttribute("mailcount");
		// Counts of "", "0" and "1" show nothing, while "3" shows "3", so only rows with several
		// mails carry a number.
		holder.mailcount.setText(count.length() > 0 && !count.equals("1") && !count.equals("0") ? count : "");
		holder.attachment.setVisibility(item.getAttribute("attachment").equalsIgnoreCase("yes") ? View.VISIBLE : View.GONE);
		// Only a flag of "read", in any case, gives normal weight; every other value, including
		// empty, is bold.
		int style = item.getAttribute("flag").equalsIgnoreCase("read") ? Typeface.NORMAL : Typeface.BOLD;
		holder.from.setTypeface(null, style);
		holder.subject.setTypeface(null, style);
		holder.itemView.setActivated(selectedItems.get(position));
		// A row with no sender shows "?", and a selected row turns its circle gray instead of the
		// sender's color.
		holder.imgProfile.setImageDrawable(builder.build(from.length() > 0 ? from.substring(0, 1) : "?",
				selectedItems.get(position) ? Color.GRAY : generator.getColor(from)));
		holder.imgProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onIconClicked(holder.getAdapterPosition());
			}
		});
		holder.mViewContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMessageRowClicked(holder.getAdapterPosition());
			}
		});
		holder.mViewContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onRowLongClicked(holder.getAdapterPosition());
				return true;
			}
		});
		holder.itemView.findViewById(R.id.action_trash).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = holder.getAdapterPosition();
				// Before the swipe action reports, the row is marked "checked" = "y" so it is
				// treated like a selected row; getAdapterPosition gives its index at tap time.
				items.get(pos).setAttribute("checked", "y");
				listener.swipeToDelete(pos);
			}
		});
		holder.itemView.findViewById(R.id.action_folder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = holder.getAdapterPosition();
				items.get(pos).setAttribute("checked", "y");
				listener.swipeToFolder(pos);
			}
		});
	}

	/** Epoch seconds as a short date; anything else as it is. */
	private static String dateOf(String seconds) {
		try {
			// Seconds are multiplied by 1000 to get Date's milliseconds: "1500000000" becomes
			// 1500000000000 and prints as a month abbreviation and a day. Non-numeric or empty
			// input throws NumberFormatException and is returned unchanged.
			return new SimpleDateFormat("MMM d").format(new Date(Long.parseLong(seconds) * 1000));
		} catch (Exception e) {
			return seconds;
		}
	}

	@Override
	public void clear() {
		// Empties the row list in place, then drops the selected positions so they cannot point at
		// rows of the next list.
		super.clear();
		selectedItems.clear();
	}

	@Override
	public void release() {
		// clear runs first, so the old Vector, which may be the caller's from setItems, is emptied
		// before super.release replaces it with a new one.
		clear();
		super.release();
	}

	public void removeItem(String composeid) {
		for (int i = 0; i < items.size(); i++) {
			// Matching ignores case and removes only the first match. The selections are then
			// cleared, because the removal shifts every later position.
			if (items.get(i).getAttribute("composeid").equalsIgnoreCase(composeid)) {
				items.remove(i);
				break;
			}
		}
		selectedItems.clear();
		notifyDataSetChanged();
	}
}
