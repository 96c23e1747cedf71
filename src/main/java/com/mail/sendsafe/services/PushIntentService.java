/*
 * Turns a push payload into a status-bar notification. The message extra is parsed as JSON: its
 * email becomes the title, and its subject, rendered from HTML, becomes the text. Tapping the
 * notification opens LoginInWithPin.
 */
package com.mail.sendsafe.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.mail.sendsafe.LoginInWithPin;
import com.mail.sendsafe.R;

import org.json.JSONObject;

public class PushIntentService extends IntentService {

    private String email;
    private String subject;
    private String messageer;
    int del = 0;

    public PushIntentService() {
        super("Rececive");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        handleNotification(extras);
    }

    private void handleNotification(Bundle data) {

        // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent,
        // updated in place.
        Intent intent = new Intent(new Intent(PushIntentService.this, LoginInWithPin.class));
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(NOTIFICATION_SERVICE);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String msssage = data.getString("message");
        // A push without a message extra shows nothing.
        if (msssage != null) {

            try {
                JSONObject jsonObject = new JSONObject(msssage.toString());
                // optString yields an empty string for a missing key.
                email = jsonObject.optString("email", "");
                subject = jsonObject.optString("subject", "");
                messageer = jsonObject.optString("secure", "");
            } catch (Exception e) {
                // On a parse failure the fields keep the values they held before, from an earlier
                // push or null.
                e.printStackTrace();
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    PushIntentService.this);
            // Lollipop and later get a tinted small icon; older versions fall back to the launcher
            // icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setColor(32768);
                builder.setSmallIcon(R.mipmap.small_pushicon);
            } else {
                builder.setSmallIcon(R.mipmap.ic_launcher);
            }

            builder.setContentIntent(resultPendingIntent);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            builder.setContentTitle(email);

            // The subject is read as HTML for both the collapsed text and the expanded big-text
            // style.
            builder.setContentText(Html.fromHtml(subject));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(Html.fromHtml(subject)));
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setAutoCancel(true);

            Notification notify = builder.build();
            // The fixed tag and id 1 make each new push replace the previous notification instead
            // of adding another.
            notificationManager.notify("default-push", 1, notify);
        }
    }

}
