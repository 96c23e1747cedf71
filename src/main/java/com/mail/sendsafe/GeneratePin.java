/*
 * The PIN is taken in two passes through the same field and button. The first accepted entry is
 * held in firstPin, and the second entry must match it. A mismatch resets to the first pass. A
 * match stores the PIN and picks which mail-import status key to check from the stored email's
 * domain.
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
 * Sets the app's PIN: entered twice, stored as "authpin", then the main screen opens, with the
 * mail import's status above it while the account's mails are still loading.
 */
public class GeneratePin extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Null while waiting for the first entry; set once an entry of exactly four characters is
	 * accepted.
	 */
	private String firstPin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		((TextView) findViewById(R.id.pin_title)).setText(R.string.pin_choose);
		findViewById(R.id.tv_pin_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		EditText field = (EditText) findViewById(R.id.et_pin);
		String pin = field.getText().toString().trim();
		field.setText("");
		if (firstPin == null) {
			if (pin.length() != 4) {
				Toast.makeText(this, R.string.pin_digits, Toast.LENGTH_LONG).show();
				return;
			}
			firstPin = pin;
			((TextView) findViewById(R.id.pin_title)).setText(R.string.pin_again);
		} else if (!firstPin.equals(pin)) {
			firstPin = null;
			((TextView) findViewById(R.id.pin_title)).setText(R.string.pin_choose);
			Toast.makeText(this, R.string.pin_mismatch, Toast.LENGTH_LONG).show();
		} else {
			AppPreferences prefs = AppPreferences.getInstance(this);
			prefs.addToStore("authpin", pin);
			String email = prefs.getFromStore("email");
			String state = email.endsWith("@gmail.com") ? "gmailstatus"
					: email.endsWith("@outlook.com") || email.endsWith("@hotmail.com") || email.endsWith("@live.com")
					? "outlookstatus" : "othersmailtatus";
			Intent main = new Intent(this, Bsecure.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			if (prefs.getFromStore(state).equalsIgnoreCase("Yes")) {
				startActivity(main);
			} else {
				// Both screens start together, so Configdatastatus is on top, and going back from
				// it lands on the main screen in the fresh task.
				startActivities(new Intent[]{main, new Intent(this, Configdatastatus.class)});
			}
			finish();
		}
	}
}
