/*
 * Validates one address in onClick and posts it as iemail through FormActivity. FormActivity's
 * reply handling toasts the server's message and closes the screen on status "0".
 */
package com.mail.sendsafe;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/** Invites one person by address, whether or not they are in the address book. */
public class InvitePeople extends FormActivity {

	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpForm(R.layout.activity_invite_people, R.string.invite_peple, R.id.ip_send);
		email = (EditText) findViewById(R.id.ip_email);
	}

	@Override
	public void onClick(View v) {
		String address = email.getText().toString().trim();
		if (address.length() == 0) {
			showToast(getString(R.string.peei));
		} else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
			showToast(getString(R.string.peavei));
		} else {
			try {
				post("invitemail_send", new JSONObject().put("iemail", address), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
