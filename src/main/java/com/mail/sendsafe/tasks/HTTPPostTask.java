/*
 * Runs one JSON POST off the main thread and reports the result on it. userRequest shows the
 * shared progress dialog and checks the network; a worker thread then writes the body through
 * GetConnection, reads the whole reply and converts it with toItem. Every outcome goes through
 * post, which hops to the main looper, closes the dialog and calls onFinish or onError with the
 * request id.
 */
package com.mail.sendsafe.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.mail.sendsafe.R;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Posts a body like HTTPNewPost, but hands onFinish the JSON reply parsed into an Item: objects
 * become Items, arrays Vectors, other values Strings (nulls are left out).
 */
public class HTTPPostTask {

	private Context context = null;
	private IItemHandler callback = null;
	/**
	 * Read both when showing and when dismissing the dialog, so disableProgress must be called
	 * before userRequest.
	 */
	private boolean progressFlag = true;
	private Item headers = null;

	public HTTPPostTask(Context context, IItemHandler handler) {
		this.context = context;
		this.callback = handler;
	}

	public void disableProgress() {
		progressFlag = false;
	}

	public void setHeaders(Item headers) {
		this.headers = headers;
	}

	public void userRequest(String message, final int requestId, final String url, final String data, int cacheType) {
		if (progressFlag)
			Utils.showProgress(message, context);
		// Without a connected network the error is posted at once and no thread starts; post still
		// closes the dialog shown above.
		if (!isNetworkAvailable()) {
			post(false, context.getString(R.string.nipcyns), requestId);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				GetConnection getConn = new GetConnection(context);
				try {
					getConn.setRequestMethod("POST");
					getConn.setRequestHeaders(headers);
					// Only spaces are escaped, as %20; other characters go through unchanged.
					HttpURLConnection conn = getConn.getHTTPConnection(url.replace(" ", "%20"));
					if (conn == null) {
						post(false, context.getString(R.string.isr), requestId);
						return;
					}
					OutputStream out = conn.getOutputStream();
					out.write((data == null ? "" : data).getBytes("UTF-8"));
					out.close();
					// Any status other than 200 reports the server's reason phrase as the error
					// text.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						post(false, conn.getResponseMessage(), requestId);
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) >= 0; )
						bytes.write(buf, 0, n);
					in.close();
					// The reply must be a JSON object; an array or a non-JSON body throws and ends
					// in the snr3 message.
					post(true, toItem(new JSONObject(bytes.toString("UTF-8"))), requestId);
				} catch (MalformedURLException e) {
					post(false, context.getString(R.string.iurl), requestId);
				} catch (ConnectException e) {
					// This clause must come before SocketException, its superclass, or it would be
					// unreachable.
					post(false, context.getString(R.string.snr1), requestId);
				} catch (SocketTimeoutException e) {
					post(false, context.getString(R.string.sct), requestId);
				} catch (SocketException e) {
					post(false, context.getString(R.string.snr2), requestId);
				} catch (Exception e) {
					post(false, context.getString(R.string.snr3), requestId);
				} finally {
					// Runs on every path, including the early returns, so the connection is always
					// disconnected.
					getConn.clearConn();
				}
			}
		}).start();
	}

	private void post(final boolean ok, final Object result, final int requestId) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (progressFlag)
					Utils.dismissProgress();
				if (ok)
					callback.onFinish(result, requestId);
				else
					callback.onError(String.valueOf(result), requestId);
			}
		});
	}

	/**
	 * Example: {"a":1,"b":[{"c":null},"x"],"d":null} gives a="1", b=[empty Item, "x"] and no d;
	 * numbers and booleans become their text.
	 */
	private static Object parse(Object value) throws Exception {
		if (value instanceof JSONObject)
			return toItem((JSONObject) value);
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			Vector<Object> list = new Vector<Object>();
			for (int i = 0; i < array.length(); i++)
				if (!array.isNull(i))
					list.add(parse(array.get(i)));
			return list;
		}
		return value.toString();
	}

	private static Item toItem(JSONObject object) throws Exception {
		Item item = new Item("");
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (!object.isNull(key))
				item.put(key, parse(object.get(key)));
		}
		return item;
	}

	/**
	 * A missing connectivity service counts as offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
}
