/*
 * Watches connectivity broadcasts after initialize registers it. On each change it starts
 * DownloadService with the connected action, but only when the state goes from down to up.
 * Repeated "connected" reports do not start it again. onDestroy unregisters it.
 */
package com.mail.sendsafe.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Listens for connectivity changes; when the network is up (its first report too) it tells
 * DownloadService to send what waits in the outbox.
 */
public class NetworkInfoAPI extends BroadcastReceiver {

	private Context context = null;
	/**
	 * Starts false, so the first report after registering counts as a change if the network is
	 * already up.
	 */
	private boolean connected = false;

	public void initialize(Context context) {
		this.context = context;
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		boolean was = connected;
		connected = isConnected(ctx);
		// Fires only on the down-to-up edge; a second connected broadcast while already up does
		// nothing.
		if (connected && !was) {
			Intent service = new Intent("com.mail.sendsafe.action.net.connected");
			// Targets the service by class name, so only that service receives the intent.
			service.setClassName(ctx, "com.mail.sendsafe.services.DownloadService");
			ctx.startService(service);
		}
	}

	private static boolean isConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as disconnected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void onDestroy() {
		// unregisterReceiver throws if the receiver is not registered, for example when onDestroy
		// runs twice; that exception is ignored.
		try {
			if (context != null)
				context.unregisterReceiver(this);
		} catch (Exception e) {
		}
		context = null;
	}
}
