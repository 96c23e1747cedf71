package com.mail.sendsafe.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push from the push host (com.google.android.c2dm.intent.RECEIVE, its data in the
 * extras, the payload JSON under "message") and hands the extras to PushReceiverIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, PushReceiverIntentService.class).putExtras(intent));
	}
}
