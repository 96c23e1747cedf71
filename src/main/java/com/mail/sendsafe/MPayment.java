/*
 * The paid state is read from Billing on creation and again after each purchase attempt, and the
 * pay button is hidden once paid. The country passed in the "country" extra is shown uppercased,
 * or blank when absent.
 */
package com.mail.sendsafe;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import billing.Billing;

/** The app's payment: shows whether the app is paid for and asks the store's billing to pay. */
public class MPayment extends BackActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.activity_mpayment, getText(R.string.app_payment));
		String country = getIntent().getStringExtra("country");
		((TextView) findViewById(R.id.pay_country)).setText(country == null ? "" : country.toUpperCase());
		findViewById(R.id.pay_now).setOnClickListener(this);
		showStatus();
	}

	private void showStatus() {
		boolean paid = Billing.isPaid(this);
		((TextView) findViewById(R.id.pay_status)).setText(paid ? R.string.paid : R.string.unpaid);
		findViewById(R.id.pay_now).setVisibility(paid ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// A false return from purchase shows the failure toast; the status is refreshed whatever
		// happened.
		if (!Billing.purchase(this))
			Toast.makeText(this, R.string.pay_failed, Toast.LENGTH_SHORT).show();
		showStatus();
	}
}
