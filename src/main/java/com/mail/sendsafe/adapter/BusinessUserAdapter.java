/*
 * Fills one business_user_row per Item from its "email" and "credits" attributes; rows have no
 * listeners and no selection.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mail.sendsafe.R;
import com.mail.sendsafe.common.Item;

import java.util.Vector;

/** The users who joined through the business account: address and credits each brought. */
public class BusinessUserAdapter extends ItemsAdapter<BusinessUserAdapter.Holder> {

	private final Context mContext;

	public BusinessUserAdapter(Context context) {
		mContext = context;
	}

	@Override
	public void clear() {
		// ItemsAdapter.clear empties the current Vector in place, but this swaps in a new one, so
		// a Vector handed in through setItems keeps its contents. No notify call is made, so the
		// screen changes only on the next rebind.
		items = new Vector<>();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(mContext).inflate(R.layout.business_user_row, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		Item item = items.get(position);
		holder.email.setText(item.getAttribute("email"));
		holder.credits.setText(item.getAttribute("credits"));
	}

	static class Holder extends RecyclerView.ViewHolder {
		final TextView email, credits;

		Holder(View view) {
			super(view);
			email = (TextView) view.findViewById(R.id.bu_email);
			credits = (TextView) view.findViewById(R.id.bu_credits);
		}
	}
}
