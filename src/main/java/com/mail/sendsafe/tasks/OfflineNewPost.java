/*
 * Sends a POST request on a background thread and stores the folder rows it returns in the local
 * table. userRequest checks connectivity, fills the shared headers with device and auth values,
 * opens the connection through getHTTPConnection, writes the body, reads the reply and, when it
 * holds a folder_detail array, updates or inserts each folder through App_Table. The outcome goes
 * back to the IItemHandler on the main thread through postUserAction. The headers and contentType
 * fields are read when the request is built, so setHeaders and setContentType must be called
 * before userRequest.
 */
package com.mail.sendsafe.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.security.ProviderInstaller;
import com.mail.sendsafe.R;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.utils.TimeUtils;
import com.mail.sendsafe.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineNewPost {

	private Context context = null;
	private IItemHandler callback = null;
	private int requestId = -1;
	/**
	 * Extra request headers; userRequest creates it if unset and adds its own keys, so one set of
	 * headers persists across calls on the same instance.
	 */
	private Item headers = null;
	private String contentType = "";
	/**
	 * The reply text of the last successful request, written by the worker thread and handed to
	 * onFinish.
	 */
	private Object obj = null;
	private App_Table table=null;
	private String tableName="";
	private String postData;

	public OfflineNewPost(Context context, IItemHandler callback) {
		this.context = context;
		this.callback = callback;
	}
	
	
	/**
	 * Creates the App_Table on first use and reuses it for the rest of this instance's life.
	 */
	private App_Table getDataBaseObject()
	{
		if(table ==null)
		{
			table = new App_Table(context);
		}
		return table;
	}

	/*
	 * Checks if Network Connectivity is available or not.
	 */

	private boolean isNetworkAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean netAvail = false;
		if (conMgr == null)
			return netAvail;
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null)
			netAvail = activeNetwork.isConnected();
		return netAvail;
	}


	/**
	 * Moves the result onto the main looper so the callback runs on the UI thread, not on the
	 * worker thread that produced it.
	 */
	private void postUserAction(final int val, final String msg) {
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			public void run() {
				showUserActionResult(val, msg);
			}
		});
	}
	
	private void showUserActionResult(int action, String msg) {
		// Only -1 (onError) and 0 (onFinish) reach the callback; any other value is silently
		// dropped.
		switch (action) {
		case -1:
			callback.onError(msg, requestId);
			break;
		case 0:
			callback.onFinish(obj, requestId);
			break;
		}
	}

	/**
	 * Only spaces are replaced, so "a b/c" becomes "a%20b/c" and every other character passes
	 * through unchanged; a null string throws.
	 */
	public static String urlEncode(String s) {
		String encodedUrl = "";
		for(int i=0;i<s.length();i++)
		{
			if(s.charAt(i)==' ')
			{
				encodedUrl+="%20";
			}
			else
			{
				encodedUrl+=s.charAt(i);
			}
		}
		return encodedUrl;
	}

	public HttpURLConnection getHTTPConnection(String urlString, String action,
			String type) {
		HttpURLConnection conn = null;
		// At most two attempts: a read or connect timeout on the first pass retries once, while a
		// timeout on the second pass or any other failure is thrown to the caller.
		for (int i = 0; i <= 1; i++) {
			try {
				URL url = new URL(urlString);
				conn = (HttpURLConnection) url.openConnection();
				ProviderInstaller.installIfNeeded(context);
				// A null connection moves on to the next attempt; after both, the method returns
				// null.
				if (conn == null)
					continue;
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("connection", "close");

				conn.setRequestMethod("POST");
				// Each caller header is copied onto the request before the fixed headers below are
				// set.
				if (headers != null) {
					Enumeration enumKey = headers.keys();
					while (enumKey.hasMoreElements()) {
						String key = enumKey.nextElement().toString();
						String value = headers.get(key).toString();
						conn.setRequestProperty(key, value);
						// The auth id is a credential and is kept out of the log
						if (!"X-AUTHID".equalsIgnoreCase(key))
							Log.e(key, "" + value);
					}
				}

				conn.setRequestProperty("Connection", "Keep-Alive");

				conn.setRequestProperty("Content-Type", type);
				conn.setReadTimeout(2 * 60 * 1000);
				conn.setConnectTimeout(2 * 60 * 1000);

				conn.setRequestProperty("X-BSECURE-UTIME", ""
						+ TimeUtils.getDeviceDateTime("yyyy-MM-dd HH:mm:ss"));
				conn.setRequestProperty("X-BSECURE-UZONE", ""
						+ TimeUtils.getTimeZone());
				conn.setRequestProperty("X-DOMAIN", "5");

				// The auth id is read from the preference store on every connection, independently
				// of the copy userRequest puts in headers.
				String x_authid = AppPreferences.getInstance(context)
						.getFromStore("authid");
				conn.setRequestProperty("X-AUTHID", x_authid);
				conn.connect();
				return conn;
			} catch (MalformedURLException mfe) {
				// The sneaky rethrow lets checked exceptions reach userRequest's catch blocks
				// without a throws clause, so it maps them to its own error messages.
				throw rethrow(mfe);
			} catch (SocketTimeoutException soe) {
				if (i == 0)
					continue;
				else
					throw rethrow(soe);
			} catch (Exception e) {
				throw rethrow(e);
			}
		}
		return null;
	}

	// Rethrows a checked exception without declaring it on the caller
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	

	public void setContentType(String type) {
		this.contentType = type;
	}

	public void setHeaders(Item values) {
		this.headers = values;
	}

	public void userRequest(final int reqid, final String url, final String args,
            final String TABLENAME) {
        // requestId and tableName are instance fields, so a second call before the first finishes
        // changes the id reported to the callback.
        requestId = reqid;
        tableName = TABLENAME;
        // With no connected network the request is not sent and onError is called.
        if (!isNetworkAvailable()) {
            postUserAction(-1, context.getString(R.string.nipcyns));
            return;
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
            	InputStream in = null;
				DataOutputStream writer = null;
				HttpURLConnection conn = null;
                try {
                	// These values are written into the shared headers object, which
                	// getHTTPConnection then copies onto the connection.
                	if (headers == null)
        				headers = new Item("");
        			headers.setAttribute("X-TYPE", "android");
        			headers.setAttribute("X-MSGTYPE", "inbox");
        			String x_authid = AppPreferences.getInstance(context)
        					.getFromStore("authid");
        			headers.setAttribute("X-AUTHID", x_authid);
        			headers.setAttribute("X-DEVICEID", Utils.getDeviceId(context));
        			String encodedUrl = urlEncode(url);
					
					in = new ByteArrayInputStream(args.getBytes());
					conn =getHTTPConnection(encodedUrl,args,contentType);
					// A null connection means both attempts produced no connection, reported with
					// R.string.isr.
					if (conn == null) {
						postUserAction(-1,
								context.getString(R.string.isr));
						return;
					}
					if(in!=null)
					{
						// The body bytes are copied to the connection in 1024-byte chunks before
						// the response code is read.
						writer = new DataOutputStream(conn.getOutputStream());
						byte[] buffer = new byte[1024];
	                	int len;
	                	while ((len = in.read(buffer)) != -1) {
	                		writer.write(buffer, 0, len);
						}
					}
					
					
					// Reading the response code sends the request and waits for the reply.
					int responseCode = conn.getResponseCode();
					String response = conn.getResponseMessage();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        in = conn.getInputStream();
                        // The whole body is collected in memory in 4096-byte reads until read
                        // returns -1, then decoded as UTF-8.
                        int bufLen = 4096;

                        byte[] tempArr = new byte[bufLen];
                        int m = 0;
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        while (true) {
                            m = in.read(tempArr);
                            if (m < 0) {
                                break;
                            } else {

                                bos.write(tempArr, 0, m);
                            }

                        }
                        byte[] myJson = bos.toByteArray();

                        String retV = new String(myJson, "UTF-8");
                        Log.e("response ::-::", retV + "");
                        if (retV != null)
                        {
                            // A body that is not a JSON object throws and is reported through the
                            // final catch with R.string.snr3.
                            JSONObject respObj = new JSONObject(retV);
                            if(respObj.has("folder_detail"))
                            {
                                JSONArray folder_detail = respObj.getJSONArray("folder_detail");
                                if(folder_detail.length() > 0)
                                {
                                    for(int i =0 ; i<folder_detail.length(); i++)
                                    {
                                        JSONObject mObject = folder_detail.getJSONObject(i);
                                        // The stored id for the folder name is compared with the
                                        // server's fid without regard to case; when they match the
                                        // row is updated, otherwise a new row is inserted.
                                        String folderId = getDataBaseObject().folderId(TABLENAME,mObject.optString("foldername"));
                                        String fid = mObject.optString("fid");
                                        if(fid.equalsIgnoreCase(folderId))
                                        {
                                            getDataBaseObject().updateFolderData(mObject,TABLENAME,fid);
                                        }
                                        else {
                                            getDataBaseObject().insertOfflineFolderData(mObject, TABLENAME);
                                        }
                                    }
                                }
                            }
                        }
                        // obj is set only after all folder rows are written, so onFinish receives
                        // the raw reply text.
                        obj = retV;
                        postUserAction(0, "");

                    } else {
                    	// A status other than 200 reports the server's status message as the error
                    	// text.
                    	postUserAction(-1, response);
                    }
                } catch (MalformedURLException me) {

                    postUserAction(-1, context.getString(R.string.iurl));
                } catch (ConnectException e) {
					postUserAction(-1, context.getString(R.string.snr1));
				} catch (SocketException e) {
					postUserAction(-1, context.getString(R.string.snr2));
				} catch (SocketTimeoutException e) {
					postUserAction(-1, context.getString(R.string.sct));
				} catch (Exception e) {
					postUserAction(-1, context.getString(R.string.snr3));
				} finally {
					// in may be the request body stream or, after a 200 reply, the response
					// stream; closing errors are ignored so disconnect still runs.
					if (in != null)
						try {
							in.close();
						} catch (IOException e) {
						}
					if (writer != null)
						try {
							writer.close();
						} catch (IOException e) {
						}
					if (conn != null)
						conn.disconnect();
				}
            }
        });
        t.start();
    }
	
}
