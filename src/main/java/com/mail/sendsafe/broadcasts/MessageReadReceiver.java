package com.mail.sendsafe.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Told that a mail was opened and read (com.mail.sendsafe.CUSTOMNTE_INT); screens subclass it. */
public class MessageReadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
