/*
 * Shows search suggestions from a cursor, one text line per row. bindView and the search box's
 * query text both go through convertToString, so the displayed row and the completed query always
 * match.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.TextView;

/** The search box's suggestions: each row shows the cursor's second column (e.g. TITLE). */
public class SearchFeedResultsAdaptor extends SimpleCursorAdapter {

	public SearchFeedResultsAdaptor(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Rows inflated from a layout without android.R.id.text1 are left unbound rather than
		// failing.
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		if (text != null)
			text.setText(convertToString(cursor));
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// Uses column 1 when there are at least two columns, so a cursor of (_id, TITLE) shows
		// TITLE; a one-column cursor falls back to column 0.
		return cursor.getString(cursor.getColumnCount() > 1 ? 1 : 0);
	}
}
