/*
 * Shows a screen of mail-provider choices and sends each button press to the matching screen.
 * onCreate inflates the layout and makes this activity the click listener for five views, so
 * onClick handles every press. The Gmail and Outlook screens open only when a connected active
 * network is found; otherwise a long toast appears.
 */
package com.mail.sendsafe;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.mail.sendsafe.callbacks.IItemHandler;

public class PublicDomains extends AppCompatActivity implements
		View.OnClickListener, IItemHandler {

    /**
     * Checks for active network
     *
     * @return boolean
     */
	private boolean isNetworkAvailable() {
		// If the connectivity service is null, the method returns false, so callers treat it as
		// offline.
		ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			NetworkInfo activeNetwork = connectivityManager
					.getActiveNetworkInfo();
			// The network must both be present and connected; a missing or still-connecting
			// network counts as unavailable.
			return activeNetwork != null && activeNetwork.isConnected();
		}
	}

    /**
     * Calls an activity
     *
     * @param calssName class to call
     * @param requestCode
     */
	private void launcherActivity(Class<?> calssName, int requestCode) {
		Intent i = new Intent(getApplicationContext(), calssName);
		// Every screen opened here gets the extra "addac" with the string value "2".
		i.putExtra("addac", "2");
		startActivity(i);
	}

    /**
     * Take toast message
     *
     * @param message Integer
     */
	private void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

    /**
     * Take toast message
     *
     * @param message String
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

	@Override
	public void onClick(View v) {
		// Both login_in and sendsafe_register open Login, while yahoo_ping only shows the
		// commingsoon message and starts nothing.
		switch (v.getId()) {
		case R.id.login_in:
			launcherActivity(Login.class, 1001);
			break;
		case R.id.sendsafe_register:
			launcherActivity(Login.class, 1001);
			break;
		case R.id.google_ping:
			if (isNetworkAvailable())
				launcherActivity(GmailSetup.class, 1001);
			else
				showToast(R.string.nipcyns);;
			break;
		case R.id.outlook_ping:
            if (isNetworkAvailable())
			    launcherActivity(OutlookPage.class, 1002);
            else
			    showToast(R.string.nipcyns);
			break;
		case R.id.yahoo_ping:
			showToast(R.string.commingsoon);
			break;
		}
	}

	/**
	 * The IItemHandler callbacks do nothing in this activity.
	 */
	@Override
	public void onFinish(Object result, int requestCode) {
	}

	@Override
	public void onError(String error, int requestCode) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain all five ids below, or findViewById returns null and setting the
		// listener throws.
		setContentView(R.layout.publicdomainslist);
		findViewById(R.id.login_in).setOnClickListener(this);
		findViewById(R.id.sendsafe_register).setOnClickListener(this);
		findViewById(R.id.google_ping).setOnClickListener(this);
		findViewById(R.id.outlook_ping).setOnClickListener(this);
		findViewById(R.id.yahoo_ping).setOnClickListener(this);

	}
}
