package com.mail.sendsafe.adapter;

import android.graphics.Color;
import android.graphics.Typeface;
import android.content.Context;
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

/** The messages of a secure thread: sender, subject and date per row; unread rows are bold. */
public class OlderAdapter extends ItemsAdapter<OlderAdapter.MyViewHolder> {

	public interface MessageAdapterListener {
		void onMessageRowClicked(int position);

		void onRowLongClicked(int position);

		void onIconClicked(int position);
	}

	private final MessageAdapterListener listener;
	private final TextDrawable.IBuilder builder = TextDrawable.builder().beginConfig().toUpperCase().textColor(Color.WHITE).endConfig().round();

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView from, subject, timestamp;
		public ImageView imgProfile;

		public MyViewHolder(View view) {
			super(view);
			from = (TextView) view.findViewById(R.id.from);
			subject = (TextView) view.findViewById(R.id.txt_primary);
			timestamp = (TextView) view.findViewById(R.id.timestamp);
			imgProfile = (ImageView) view.findViewById(R.id.icon_profile);
		}
	}

	public OlderAdapter(Context context, MessageAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_thread, parent, false));
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		Item item = items.get(position);
		String from = item.getAttribute("from").length() > 0 ? item.getAttribute("from") : item.getAttribute("mfrom");
		holder.from.setText(from);
		holder.subject.setText(Html.fromHtml(item.getAttribute("subject")));
		holder.timestamp.setText(item.getAttribute("datetime"));
		holder.from.setTypeface(null, item.getAttribute("flag").equalsIgnoreCase("unread") ? Typeface.BOLD : Typeface.NORMAL);
		holder.imgProfile.setImageDrawable(builder.build(from.length() > 0 ? from.substring(0, 1) : "?", ColorGenerator.MATERIAL.getColor(from)));
		holder.imgProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onIconClicked(holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMessageRowClicked(holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onRowLongClicked(holder.getAdapterPosition());
				return true;
			}
		});
	}

}
