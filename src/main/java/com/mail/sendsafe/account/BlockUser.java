/*
 * Lets the user block an email address. On creation it fetches an address list from the server and
 * offers it as suggestions in the AutoCompleteTextView. The done menu action checks the typed
 * address and posts it. Both replies come back through onFinish, which uses request code 11 for
 * the suggestion list and 2 for the block submission. A block reply with status "0" closes the
 * screen.
 */
package com.mail.sendsafe.account;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.mail.sendsafe.R;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPostJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockUser extends AppCompatActivity implements IItemHandler {

	/**
	 * Suggestion addresses for the text field. Stays empty until a list reply arrives with status
	 * "0" and a non-empty addressbook_detail array.
	 */
	private ArrayList<String> list = new ArrayList<>();

	private void parseBlockUnBlockResponse(String res, int what) throws JSONException {
		if (res != null && res.length() > 0) {
			JSONObject object = new JSONObject(res);
			// finish() only schedules the activity to close, so the status description toast below
			// still shows after a successful block. On any other status the screen stays open and
			// only the message appears.
			if (object.optString("status").equalsIgnoreCase("0")) {
				finish();
			}
			showToast(object.optString("statusdescription"));
		}
	}
	private void parseToBlock(String res, int what) throws JSONException {
		if (res != null && res.length() > 0) {
			JSONObject object = new JSONObject(res.toString());
			if (object.has("status")) {// For Sucessfull Responce
				if (object.optString("status").equalsIgnoreCase("0")) {
					JSONArray array = object
							.getJSONArray("addressbook_detail");

					if (array != null && array.length() > 0) {
						list = new ArrayList<>();
						for (int i = 0; i < array.length(); i++) {
							String emailid = array.getJSONObject(i).optString("emailid");
							emailid = emailid.trim();
							if (emailid.length() > 0) {
								list.add(emailid);
							}
						}
					}
				}
			}
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	private void submitBlockUser() {
		try {
			String email = ((AutoCompleteTextView) findViewById(R.id.cmttxt))
					.getText().toString().trim();
			// Empty input and malformed input get different messages. Only an address that passes
			// emailValidation is sent.
			if (email.length() == 0) {
				showToast(R.string.peei);
			} else if (!emailValidation(email)) {
				showToast(R.string.peavei);
			} else {
				try {
					String url = AppSettings.getInstance(this).getPropertyValue("unsubUser");
					JSONObject parameters = new JSONObject();
					parameters.put("unsubscribeemail", email);

					// Request code 2 is what onFinish matches to send the reply to
					// parseBlockUnBlockResponse.
					HTTPostJson mTask = new HTTPostJson(this, this, parameters.toString(), 2);
					mTask.setContentType("application/json");
					mTask.execute(url, "");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean emailValidation(String a) {
		boolean result = false;
		int i = 0;
		char temp = '\0';
		if (a != null && a.length() != 0 && a.indexOf("@") != -1
				&& a.indexOf(" ") == -1) {
			int len = a.length();
			int atindx = a.indexOf("@");
			String name = a.substring(0, atindx);
			String domain = a.substring(atindx + 1, len);
			if (name.length() != 0 && domain.length() != 0
					&& a.charAt(atindx - 1) != '.'
					&& a.charAt(atindx + 1) != '.' && domain.indexOf(".") != -1) {
				char ch = '\0';
				for (i = 0; i < domain.length(); i++) {
					ch = domain.charAt(i);
					if (ch == '.' && ch == temp) {
						return result;
					}
					temp = ch;
				}
				// A second '@' inside the domain skips this block and ends in false.
				if (domain.indexOf("@") == -1) {
					int prev = 0;
					int current = 0;
					// Walks forward to the last '.' in the domain. For "mail.ex.com", prev ends at
					// 7, so sub is "com".
					while (true) {
						current = domain.indexOf(".", prev + 1);
						if (current != prev && current != -1) {
							prev = current;
						} else {
							break;
						}
					}
					int subend = domain.length();
					String sub = domain.substring(prev + 1, subend);

					if (sub.length() <= 1 || sub.length() >= 6) {
						return false;
					}
					temp = '\0';
					for (i = 0; i < name.length(); i++) {
						ch = name.charAt(i);
						// 48-57, 65-90 and 97-122 are the ASCII digit, uppercase and lowercase
						// ranges. 46, 45 and 95 are '.', '-' and '_'.
						if (!((ch >= 48 && ch <= 57) || (ch >= 65 && ch <= 90)
								|| (ch >= 97 && ch <= 122) || (ch == 46)
								|| (ch == 45) || (ch == 95))
								|| (ch == 46 && ch == temp)) {
							return result;
						}
						temp = ch;
					}

					return true;
				}
			}
		}
		return result;
	}


/**
 * Sends an empty JSON body. Request code 11 routes the reply to the suggestion branch of onFinish.
 */
public void getSearchblock() {
		try {

			String url = AppSettings.getInstance(this).getPropertyValue(
					"block_user_list");

			JSONObject parameters = new JSONObject();
			HTTPostJson mTask = new HTTPostJson(this, this,
					parameters.toString(), 11);
			mTask.setContentType("application/json");
			mTask.execute(url, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.blockunblock_popup);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.blockusers);
		toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Starts the fetch as soon as the views exist, so suggestions can be ready while the user
		// types.
		getSearchblock();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_reply, menu);
		// Reuses the reply menu with only the done action visible. That action calls
		// submitBlockUser.
		menu.findItem(R.id.action_reply).setVisible(false);
		menu.findItem(R.id.action_done).setVisible(true);
		menu.findItem(R.id.action_attachments).setVisible(false);
		return true;
	}

	@Override
	public void onError(String url, int viewId) {

	}

	@Override
	public void onFinish(Object response, int what) {

		switch (what) {
			case 11:
				try {
					parseToBlock((String) response, what);
					// setThreshold(1) below makes suggestions appear after the first typed
					// character.
					ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
							android.R.layout.select_dialog_singlechoice, list);
					((AutoCompleteTextView) findViewById(R.id.cmttxt))
							.setAdapter(adapter);
					((AutoCompleteTextView) findViewById(R.id.cmttxt))
							.setThreshold(1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				break;
			// For Block Call Webservice
			case 2:
				try {
					parseBlockUnBlockResponse((String) response, what);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_done:
				submitBlockUser();

				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showToast(int stringId) {
		Toast.makeText(this, stringId, Toast.LENGTH_LONG).show();

	}
}
