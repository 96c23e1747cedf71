/*
 * The folders come from view_folder as request 1. They are kept in two parallel lists, names for
 * the adapter and fids for the server ids, filled together so one index addresses both. Adding
 * (request 3) and deleting (request 2) both reply with JSON whose message is toasted. Status "0"
 * clears the name field and reloads the list.
 */
package com.mail.sendsafe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONObject;

/**
 * The user's mail folders: lists them, adds one by name, and deletes one after a confirmation.
 */
public class ManageFolders extends AppCompatActivity implements IItemHandler {

	/**
	 * The adapter holds this same list, so it is changed in place and notifyDataSetChanged redraws
	 * it.
	 */
	private final ArrayList<String> names = new ArrayList<>();
	/**
	 * Entry i is the server id of the folder at names entry i.
	 */
	private final ArrayList<String> fids = new ArrayList<>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_folders);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.manage_folders);
		setSupportActionBar(toolbar);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
		ListView list = (ListView) findViewById(R.id.folder_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(ManageFolders.this).setMessage(getString(R.string.delete_folder, names.get(position)))
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The position is captured when the row is tapped, but fids is
								// read only when OK is pressed.
								deleteFolder(fids.get(position));
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
		});
		findViewById(R.id.tv_add_folder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFolder(((EditText) findViewById(R.id.et_folder)).getText().toString().trim());
			}
		});
		loadFolders();
	}

	private String url(String key) {
		return AppSettings.getInstance(this).getPropertyValue(key);
	}

	private void loadFolders() {
		HTTPPostTask task = new HTTPPostTask(this, this);
		task.disableProgress();
		// Request 1 with the progress dialog turned off and an empty body.
		task.userRequest(getString(R.string.loading), 1, url("view_folder"), "", 1);
	}

	private void addFolder(String name) {
		try {
			// An empty name is refused locally with the fnef toast, and nothing is sent.
			if (name.length() == 0) {
				Toast.makeText(this, R.string.fnef, Toast.LENGTH_LONG).show();
				return;
			}
			new HTTPNewPost(this, this).userRequest(getString(R.string.pwait), 3, url("folder_cr"),
					new JSONObject().put("foldername", name).toString(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteFolder(String fid) {
		try {
			JSONObject body = new JSONObject();
			// Delete sends the current account's email with the folder id; add sends only the
			// name.
			body.put("email", AppPreferences.getInstance(this).getFromStore("email"));
			body.put("fid", fid);
			HTTPostJson task = new HTTPostJson(this, this, body.toString(), 2);
			task.setContentType("application/json");
			task.execute(url("delete_folder"), "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(Object result, int id) {
		try {
			if (id == 1) {
				// Both lists are cleared first so a reload replaces rather than appends; a missing
				// folder_detail leaves the list empty.
				names.clear();
				fids.clear();
				Vector rows = (Vector) ((Item) result).get("folder_detail");
				for (int i = 0; rows != null && i < rows.size(); i++) {
					names.add(((Item) rows.get(i)).getAttribute("foldername"));
					fids.add(((Item) rows.get(i)).getAttribute("fid"));
				}
				adapter.notifyDataSetChanged();
			} else {
				// Any id other than 1 is treated as a JSON add or delete reply.
				JSONObject json = new JSONObject(String.valueOf(result));
				Toast.makeText(this, json.optString("statusdescription"), Toast.LENGTH_LONG).show();
				// On failure the typed name stays in the field and the list is not reloaded.
				if (json.optString("status").equals("0")) {
					((EditText) findViewById(R.id.et_folder)).setText("");
					loadFolders();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String error, int id) {
	}
}
