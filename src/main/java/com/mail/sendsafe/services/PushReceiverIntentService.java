/*
 * Relays a push payload to the app as an ordered broadcast that only this package receives.
 * onHandleIntent forwards a Notification that is already parcelled in the extras. Otherwise it
 * parses the "message" extra as JSON with email, subject and secure fields, saves secure under
 * notification_tag and builds a Notification from the three fields. Both paths end in the
 * two-argument sendNotification, which packs the Notification, the message text and the other
 * extras into one intent.
 */
package com.mail.sendsafe.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.model.Notification;

import org.json.JSONObject;

public class PushReceiverIntentService extends IntentService {

	private Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	};

	public PushReceiverIntentService() {
		super("PushWorker");
	}

	private void sendNotification(Notification notification) {
		// With this empty bundle, getString("message") returns null, so a forwarded Notification
		// is broadcast with a null NotificationData extra.
		Bundle overrideData = new Bundle();
		sendNotification(notification, overrideData);
	}

	private void sendNotification(Notification notification, Bundle overrideInfo) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("NotificationData", overrideInfo.getString("message"));
		broadcastIntent.putExtras(overrideInfo);
		broadcastIntent.putExtra("notification", notification);
		broadcastIntent.setAction("com.mail.sendsafe.BROADCAST_NOTIFICATION");
		broadcastIntent.setPackage(getPackageName());
		// The bundle is also passed as the initial result extras, and the handler's callback
		// returns false for every message.
		sendOrderedBroadcast(broadcastIntent, null, null, new Handler(callback), -1, null, overrideInfo);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Intent request = intent;
		Bundle b = request.getExtras();
		Notification notification = (Notification) b.getParcelable("notification");
		if (b.getParcelable("notification") != null) {
			sendNotification(notification);
		} else {
			String message = b.getString("message");
			try {
				// If the message is missing or any of the three JSON fields is absent, the call
				// throws into the catch, so nothing is broadcast and notification_tag keeps its
				// old value.
				JSONObject notificationData = new JSONObject(message.toString());
				String notiemail = notificationData.getString("email");
				String notisub = notificationData.getString("subject");
				String securetag = notificationData.getString("secure");
				AppPreferences.getInstance(this).addToStore("notification_tag", securetag);
				sendNotification(new Notification(notiemail, notisub, securetag), b);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
