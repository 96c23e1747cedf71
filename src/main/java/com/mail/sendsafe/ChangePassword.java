/*
 * Checks the three password fields in order and shows the first rule that fails as a toast. Only
 * when all of them pass does it send the old and new passwords through the inherited post under
 * the name change_password. setUpForm, called in onCreate, supplies the layout, the title and the
 * submit button whose click reaches onClick.
 */
package com.mail.sendsafe;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;

/** Changes the signed-in account's password: the current one, then the new one twice. */
public class ChangePassword extends FormActivity {

	private EditText oldPassword, newPassword, confirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpForm(R.layout.activity_change_password, R.string.change_password, R.id.cp_submit);
		oldPassword = (EditText) findViewById(R.id.cp_old);
		newPassword = (EditText) findViewById(R.id.cp_new);
		confirmPassword = (EditText) findViewById(R.id.cp_confirm);
	}

	@Override
	public void onClick(View v) {
		String old = oldPassword.getText().toString();
		String pass = newPassword.getText().toString();
		// Fields are not trimmed, so every character counts in these checks.
		if (old.length() == 0) {
			showToast(getString(R.string.cp_enter_old));
		} else if (pass.length() < 6) {
			showToast(getString(R.string.cp_short));
		} else if (!pass.equals(confirmPassword.getText().toString())) {
			showToast(getString(R.string.cp_mismatch));
		} else {
			try {
				// Any exception while building or posting is only printed, with no toast.
				post("change_password", new JSONObject().put("oldpassword", old).put("newpassword", pass), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
