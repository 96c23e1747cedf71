/*
 * The entered text, trimmed, is compared as a string with the stored "authpin". A match replaces
 * the whole task with the main screen. A miss clears the field and shows an error, with no limit
 * on retries.
 */
package com.mail.sendsafe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.common.AppPreferences;

/**
 * Asks for the app's PIN; the stored "authpin" opens the main screen, any other is refused.
 */
public class LoginInWithPin extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		((TextView) findViewById(R.id.pin_title)).setText(R.string.pin_enter);
		findViewById(R.id.tv_pin_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		EditText field = (EditText) findViewById(R.id.et_pin);
		if (field.getText().toString().trim().equals(AppPreferences.getInstance(this).getFromStore("authpin"))) {
			// Clearing the task keeps this PIN screen out of the back stack once the main screen
			// is open.
			startActivity(new Intent(this, Bsecure.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
			finish();
		} else {
			field.setText("");
			Toast.makeText(this, R.string.pin_wrong, Toast.LENGTH_LONG).show();
		}
	}
}
