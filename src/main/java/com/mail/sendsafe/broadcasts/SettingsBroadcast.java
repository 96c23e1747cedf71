package com.mail.sendsafe.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the com.mail.sendsafe.SETTINGS broadcast; the screen that waits for it subclasses
 * this and does its work in onReceive.
 */
public class SettingsBroadcast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
