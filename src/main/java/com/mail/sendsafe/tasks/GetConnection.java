/*
 * Builds and connects an HttpURLConnection for one request. Callers set the method, content type
 * and extra headers, then getHTTPConnection opens the URL, applies fixed timeouts and the device,
 * time and auth headers, and connects. The last connection is kept so clearConn can disconnect it
 * when the caller is done.
 */
package com.mail.sendsafe.tasks;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.utils.TimeUtils;
import com.mail.sendsafe.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;

/**
 * Opens the connection for HTTPNewPost and HTTPostJson with the caller's headers and the app's
 * identification headers (the same set the Offline* tasks send), and connects it.
 */
public class GetConnection {

	private Context context = null;
	private String requestMethod = "POST";
	/**
	 * An empty or null content type sends no Content-Type header.
	 */
	private String contentType = "";
	private Item headers = null;
	private HttpURLConnection conn = null;

	public GetConnection(Context context) {
		this.context = context;
	}

	public void setRequestMethod(String requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setRequestHeaders(Item headers) {
		this.headers = headers;
	}

	public HttpURLConnection getHTTPConnection(String url) throws Exception {
		conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn == null)
			return null;
		ProviderInstaller.installIfNeeded(context);
		conn.setDoInput(true);
		// Output is enabled so callers can write a request body after connect returns.
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod(requestMethod);
		// Both timeouts are 120000 ms, two minutes each for reading and for connecting.
		conn.setReadTimeout(120000);
		conn.setConnectTimeout(120000);
		conn.setRequestProperty("Connection", "Keep-Alive");
		if (contentType != null && contentType.length() > 0)
			conn.setRequestProperty("Content-Type", contentType);
		conn.setRequestProperty("X-TYPE", "android");
		conn.setRequestProperty("X-DEVICETYPE", "android");
		conn.setRequestProperty("X-WEBTYPE", "web");
		conn.setRequestProperty("X-DEVICEID", Utils.getDeviceId(context));
		conn.setRequestProperty("X-BSECURE-UTIME", TimeUtils.getDeviceDateTime("yyyy-MM-dd HH:mm:ss"));
		conn.setRequestProperty("X-BSECURE-UZONE", TimeUtils.getTimeZone());
		conn.setRequestProperty("X-DOMAIN", "5");
		conn.setRequestProperty("X-AUTHID", AppPreferences.getInstance(context).getFromStore("authid"));
		// Caller headers are applied last, so one with the same name as a fixed header replaces
		// it.
		if (headers != null) {
			Enumeration<String> keys = headers.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				conn.setRequestProperty(key, headers.get(key).toString());
			}
		}
		conn.connect();
		return conn;
	}

	/**
	 * Disconnects and forgets the kept connection; a second call finds null and does nothing.
	 */
	public void clearConn() {
		if (conn != null)
			conn.disconnect();
		conn = null;
	}
}
