package com.mail.sendsafe.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Told that secure mail was removed by its sender (com.mail.sendsafe.ADMESSAGE); screens subclass it. */
public class AutoDeleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
