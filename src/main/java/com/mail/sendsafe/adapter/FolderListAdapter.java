/*
 * Feeds a list view from a List of Folder objects, drawing each one as the platform's
 * simple_list_item_1 with getFolderName in its text1 view.
 */
package com.mail.sendsafe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mail.sendsafe.model.Folder;

import java.util.List;

/** The folder picker's rows: one folder name each. */
public class FolderListAdapter extends BaseAdapter {

	private final Context context;
	private final List<Folder> folders;

	public FolderListAdapter(Context context, List<Folder> folders) {
		this.context = context;
		// The list is kept by reference, so later changes to it show after notifyDataSetChanged.
		this.folders = folders;
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id does not stay with a folder when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused with only its text rewritten; a new row is inflated only when
		// none is offered.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) row.findViewById(android.R.id.text1)).setText(folders.get(position).getFolderName());
		return row;
	}
}
