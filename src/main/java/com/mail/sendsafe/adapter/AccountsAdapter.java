/*
 * Binds each account Item's "email" attribute into an account_row view. Taps and long presses on
 * that text go to the listener with the row's current adapter position. The adapter keeps no
 * selection state of its own, and its rows come from ItemsAdapter.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mail.sendsafe.R;

/**
 * The user's mail accounts, one row per account showing its email; taps go to the listener.
 */
public class AccountsAdapter extends ItemsAdapter<AccountsAdapter.AccountHolder> {

	public interface MessageAdapterListener {
		void onMessageRowClicked(int position);

		void onRowLongClicked(int position);

		void onIconClicked(int position);
	}

	private final Context context;
	private final MessageAdapterListener listener;

	public AccountsAdapter(Context context, MessageAdapterListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Nothing is stored here to clear, so this only asks the RecyclerView to rebind every row.
	 */
	public void clearSelections() {
		notifyDataSetChanged();
	}

	@Override
	public AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AccountHolder(LayoutInflater.from(context).inflate(R.layout.account_row, parent, false));
	}

	@Override
	public void onBindViewHolder(final AccountHolder holder, int position) {
		holder.email.setText(items.get(position).getAttribute("email"));
		holder.email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getAdapterPosition is read at tap time, so the index reported follows the row
				// even if items moved after binding.
				listener.onMessageRowClicked(holder.getAdapterPosition());
			}
		});
		holder.email.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onRowLongClicked(holder.getAdapterPosition());
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}

	static class AccountHolder extends RecyclerView.ViewHolder {
		final TextView email;

		AccountHolder(View row) {
			super(row);
			email = (TextView) row.findViewById(R.id.account_email);
		}
	}
}
