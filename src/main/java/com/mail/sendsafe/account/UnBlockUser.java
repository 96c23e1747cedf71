/*
 * Request 11 fetches the whole address book from view_contacts. It keeps the addresses whose
 * blockflag is "1" and attaches them as suggestions to the text field. Done posts the typed
 * address to unblockUser as request 2; the reply's message is shown, and status "0" closes the
 * screen. Errors from either request are ignored.
 */
package com.mail.sendsafe.account;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.mail.sendsafe.BackActivity;
import com.mail.sendsafe.R;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPostJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unblocks a user: the blocked contacts are offered as the address is typed; Done sends it.
 */
public class UnBlockUser extends BackActivity implements IItemHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.blockunblock_popup, getText(R.string.unblockusers));
		// Id 11 is what onFinish uses to tell the contact list apart from the unblock reply.
		post("view_contacts", new JSONObject(), 11);
	}

	private void post(String key, JSONObject body, int id) {
		HTTPostJson task = new HTTPostJson(this, this, body.toString(), id);
		task.setContentType("application/json");
		task.execute(AppSettings.getInstance(this).getPropertyValue(key), "");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_reply, menu);
		menu.findItem(R.id.action_reply).setVisible(false);
		menu.findItem(R.id.action_attachments).setVisible(false);
		// Done stays visible from the inflated menu, while reply and attachments are hidden.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			String email = ((AutoCompleteTextView) findViewById(R.id.cmttxt)).getText().toString().trim();
			if (email.length() == 0) {
				Toast.makeText(this, R.string.peei, Toast.LENGTH_LONG).show();
			} else {
				try {
					// The typed text is sent as is; it need not be one of the suggested addresses.
					post("unblockUser", new JSONObject().put("unblockemail", email), 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFinish(Object result, int id) {
		try {
			JSONObject json = new JSONObject(String.valueOf(result));
			if (id == 11) {
				ArrayList<String> blocked = new ArrayList<>();
				JSONArray rows = json.optJSONArray("addressbook_detail");
				// A missing addressbook_detail gives an empty suggestion list.
				for (int i = 0; rows != null && i < rows.length(); i++) {
					if (rows.getJSONObject(i).optString("blockflag").equals("1")) {
						blocked.add(rows.getJSONObject(i).optString("emailid"));
					}
				}
				AutoCompleteTextView field = (AutoCompleteTextView) findViewById(R.id.cmttxt);
				field.setAdapter(new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice, blocked));
				// Suggestions appear after one typed character.
				field.setThreshold(1);
			} else {
				Toast.makeText(this, json.optString("statusdescription"), Toast.LENGTH_LONG).show();
				if (json.optString("status").equals("0")) {
					finish();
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
