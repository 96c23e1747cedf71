/*
 * Shows the public domains list layout and holds no other logic or state.
 */
package com.mail.sendsafe;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SetupActivity extends AppCompatActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicdomainslist);
	}
}
