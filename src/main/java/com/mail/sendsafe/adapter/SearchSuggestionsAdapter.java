/*
 * A cursor adapter for search suggestions that builds each row from the platform's one-line list
 * layout. It fills the row with the same text it hands back as the completed query.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Suggestion rows for a search box, one text line each (the cursor's second column). */
public class SearchSuggestionsAdapter extends CursorAdapter {

	public SearchSuggestionsAdapter(Context context) {
		// Starts with no cursor and flags 0, so rows appear only once a cursor is supplied later.
		super(context, null, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list attaches the row view itself.
		return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(android.R.id.text1)).setText(convertToString(cursor));
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// A two-column cursor such as (_id, TITLE) yields TITLE; with a single column the first
		// column is used.
		return cursor.getString(cursor.getColumnCount() > 1 ? 1 : 0);
	}
}
