/*
 * signIn validates the fields and posts email, password and the stored regID as request 1, and
 * onFinish handles the reply. Status "0" and "2" both count as success: the lowercased email
 * becomes both the current and primary account, and the authid is stored before the PIN screen
 * opens in a fresh task. Status "2" also shows the server's message and stacks ConnectionFaild on
 * top. Any other status only shows the server's message.
 */
package com.mail.sendsafe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;

import org.json.JSONObject;

/**
 * Sign-in to an existing account: the server checks the email and password. Success stores the
 * session as registration does and goes on to the PIN; when the server reports that the
 * account's incoming server failed, its settings screen opens above the PIN screen. A new user
 * goes on to the registration form.
 */
public class Login extends AppCompatActivity implements View.OnClickListener, IItemHandler {

	/**
	 * Kept from the last signIn, lowercased and trimmed, so onFinish can store the address that
	 * was sent.
	 */
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.sign_in);
		setSupportActionBar(toolbar);
		findViewById(R.id.tv_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_login:
				signIn();
				break;
			case R.id.tv_register:
				startActivity(new Intent(this, WebRegister.class));
				break;
		}
	}

	private void signIn() {
		try {
			email = ((EditText) findViewById(R.id.et_email)).getText().toString().toLowerCase().trim();
			String password = ((EditText) findViewById(R.id.et_password)).getText().toString().trim();
			if (email.length() == 0) {
				showToast(R.string.peei);
			} else if (password.length() == 0) {
				showToast(R.string.pePswd);
			} else {
				JSONObject body = new JSONObject();
				body.put("email", email);
				body.put("password", password);
				body.put("regid", AppPreferences.getInstance(this).getFromStore("regID"));
				HTTPostJson task = new HTTPostJson(this, this, body.toString(), 1);
				task.setContentType("application/json");
				task.execute(AppSettings.getInstance(this).getPropertyValue("login"), "");
				// The progress is shown after the request starts, and onFinish dismisses it on
				// every reply, null included.
				Utils.showProgress(getString(R.string.pwait), this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(Object result, int requestId) {
		Utils.dismissProgress();
		try {
			// A null result gets the snr1 message instead of being parsed.
			if (result == null) {
				showToast(R.string.snr1);
				return;
			}
			JSONObject json = new JSONObject(result.toString());
			String status = json.optString("status");
			if (!status.equals("0") && !status.equals("2")) {
				showToast(json.optString("statusdescription"));
				return;
			}
			AppPreferences.getInstance(this).addToStore("email", email);
			AppPreferences.getInstance(this).addToStore("emailprimary", email);
			AppPreferences.getInstance(this).addToStore("authid", json.optString("authid"));
			// Clearing the task drops this sign-in screen and anything under it, so going back
			// from the PIN screen leaves the app.
			Intent pin = new Intent(this, GeneratePin.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			if (status.equals("2")) {
				showToast(json.optString("statusdescription"));
				// ConnectionFaild is last in the array, so it is shown above the PIN screen, which
				// is under it when it closes.
				startActivities(new Intent[]{pin, new Intent(this, ConnectionFaild.class)});
			} else {
				startActivity(pin);
			}
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String error, int requestId) {
	}

	private void showToast(int msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
