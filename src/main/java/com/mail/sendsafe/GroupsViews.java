/*
 * The group list is fetched again on every onResume, so edits made in AddGroups show on return.
 * The fetched rows are kept in groups, and their display strings are built in the same order. A
 * list position therefore indexes straight into groups when opening the editor.
 */
package com.mail.sendsafe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mail.sendsafe.account.AddGroups;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.tasks.HTTPPostTask;

import java.util.ArrayList;
import java.util.Vector;

/** The user's mail groups: tap one to edit it in AddGroups, or add a new one. */
public class GroupsViews extends BackActivity implements IItemHandler, AdapterView.OnItemClickListener {

	private Vector<Item> groups = new Vector<>();
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.activity_groups_views, getText(R.string.groups));
		list = (ListView) findViewById(R.id.groups_list);
		list.setOnItemClickListener(this);
		findViewById(R.id.new_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GroupsViews.this, AddGroups.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		HTTPPostTask task = new HTTPPostTask(this, this);
		task.disableProgress();
		// Request id 1 with an empty progress text and the progress dialog off, so the refresh
		// runs silently.
		task.userRequest("", 1, AppSettings.getInstance(this).getPropertyValue("view_groups"), "{}", 1);
	}

	@Override
	public void onFinish(Object result, int requestId) {
		Object rows = ((Item) result).get("group_list");
		// A missing or non-list group_list becomes an empty list, which shows the no-groups view.
		groups = rows instanceof Vector ? (Vector<Item>) rows : new Vector<Item>();
		ArrayList<String> names = new ArrayList<>();
		for (Item g : groups)
			names.add(g.getAttribute("groupname") + " (" + g.getAttribute("emailids").split(",").length + ")");
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		findViewById(R.id.no_groups).setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item g = groups.get(position);
		Intent edit = new Intent(this, AddGroups.class);
		edit.putExtra("gid", g.getAttribute("gid"));
		edit.putExtra("groupname", g.getAttribute("groupname"));
		edit.putExtra("emailids", g.getAttribute("emailids"));
		// Passes the group's id, name and addresses, and sets editview to "2", which the new-group
		// button never sends.
		edit.putExtra("editview", "2");
		startActivity(edit);
	}

	@Override
	public void onError(String error, int requestId) {
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}
}
