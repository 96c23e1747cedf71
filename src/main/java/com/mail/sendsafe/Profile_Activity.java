/*
 * Request 1 fills the form from get_profile, and Save validates and posts update_profile as
 * request 2. onReply handles request 1 itself and passes the rest to FormActivity, which toasts
 * and closes on status "0".
 */
package com.mail.sendsafe;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

/** The signed-in user's profile: address shown, name and mobile number editable. */
public class Profile_Activity extends FormActivity {

	private EditText name, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpForm(R.layout.activity_profile, R.string.profile, R.id.pf_save);
		name = (EditText) findViewById(R.id.pf_name);
		phone = (EditText) findViewById(R.id.pf_phone);
		post("get_profile", new JSONObject(), 1);
	}

	@Override
	public void onClick(View v) {
		String n = name.getText().toString().trim();
		String p = phone.getText().toString().trim();
		if (n.length() == 0) {
			showToast(getString(R.string.peu));
		} else if (p.length() != 0 && !p.matches("\\d{10}")) {
			showToast(getString(R.string.pf_bad_phone));
		} else {
			try {
				post("update_profile", new JSONObject().put("name", n).put("phone", p), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onReply(JSONObject obj, int requestId) {
		// Request 1 only fills the fields: no toast, and the screen stays open whatever the
		// status.
		if (requestId != 1) {
			super.onReply(obj, requestId);
			return;
		}
		((TextView) findViewById(R.id.pf_email)).setText(obj.optString("email"));
		name.setText(obj.optString("name"));
		phone.setText(obj.optString("phone"));
	}
}
