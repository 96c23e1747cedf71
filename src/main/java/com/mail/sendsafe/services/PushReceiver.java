/*
 * Relays a push broadcast: its NotificationData string is forwarded as the message extra to
 * PushIntentService, which builds the notification, and RESULT_OK is set as the broadcast result.
 */
package com.mail.sendsafe.services;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String message = intent.getStringExtra("NotificationData");

        Intent intentService = new Intent(context, PushIntentService.class);
        intentService.putExtra("message", message);
        context.startService(intentService);

        setResultCode(Activity.RESULT_OK);
    }
}
