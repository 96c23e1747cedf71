package com.mail.sendsafe.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Told that the mail count of a list row changed (com.mail.sendsafe.MAILCOUNT); screens subclass it. */
public class CountUpdateBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
