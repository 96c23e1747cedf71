/*
 * Sends a POST request on a background thread, saves any returned inbox messages into a local
 * table, and reports the outcome to an IItemHandler on the main thread. Callers may call
 * setHeaders and setContentType before userRequest. userRequest checks connectivity, adds device
 * headers, then opens the connection through getHTTPConnection, which retries once on a timeout.
 * It writes the parameter string as the body and parses the reply. The requestId, headers and obj
 * fields are shared by every call on one instance and are overwritten by each new request.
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

public class OfflineDraftTaskPost {

    private Context context = null;
    private IItemHandler callback = null;
    /**
     * Passed back unchanged to onError and onFinish so the caller can tell which request finished.
     */
    private int requestId = -1;
    /**
     * userRequest adds its X-* attributes to this same Item, so they stay on it for later requests
     * made with this instance.
     */
    private Item headers = null;
    private String contentType = "";
    /**
     * Holds the raw response string handed to onFinish; it is written on the worker thread and
     * read by the main-thread runnable.
     */
    private Object obj = null;

    private App_Table table = null;
    private String tableName = "";

    public OfflineDraftTaskPost(Context context, IItemHandler callback){
        this.context = context;
        this.callback = callback;
    }

    /*
     * Method to interact with data base
     */
    private App_Table getDataBaseObject(){
        // Created on first use and reused for every later database call on this instance.
        if(table == null){
            table = new App_Table(context);
        }
        return table;
    }

    /**
     * Method to get current state of network
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both make this return false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? false: info.isConnected();
    }

    /**
     * Method to post user action to main thread in sequence order
     */
    private void postUserAction(final int status, final String message) {
        // Posting through a Handler on the main looper runs callbacks on the UI thread, in the
        // order they were posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showUserActionResult(status, message);
            }
        });
    }

    /**
     * Method used to show user action result on current thread
     */
    private void showUserActionResult(int status, String message) {
        // -1 reports an error and 0 reports success; any other status is silently ignored.
        switch (status){
            case -1:
                callback.onError(message, requestId);
                break;
            case 0:
                callback.onFinish(obj, requestId);
                break;
        }
    }

    public static String urlEncode(String url) {
        String encodedUrl = "";
        // Only spaces are replaced. For example, "a b c" becomes "a%20b%20c", and every other
        // character is copied unchanged.
        for (int i = 0; i < url.length(); i++) {
            if (url.charAt(i) == ' '){ encodedUrl += "%20"; }
            else{ encodedUrl += url.charAt(i); }
        }
        return encodedUrl;
    }

    /**
     * Method to get http connection
     */
    public HttpURLConnection getHTTPConnection(String data_url, String param, String type) throws Exception {
        URL url = null;
        HttpURLConnection con = null;
        // At most two attempts (i = 0 and i = 1); only a SocketTimeoutException on the first
        // attempt leads to the second.
        for (int i = 0; i <= 1; i++) {
            try {
                url = new URL(data_url);
                con = (HttpURLConnection) url.openConnection();
                // Updates the security provider before connecting; if it throws, the generic catch
                // rethrows the error to userRequest.
                ProviderInstaller.installIfNeeded(context);
                if (con == null) {
                    continue;
                }
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setUseCaches(false);
                con.setRequestProperty("connection", "close");
                con.setRequestMethod("POST");
                if (headers != null) {
                    for (Enumeration e = headers.keys(); e.hasMoreElements(); ) {
                        String key = e.nextElement().toString();
                        String value = headers.get(key).toString();
                        con.setRequestProperty(key, value);
                        Log.e(key, ""+value);
                    }
                }
                // These are set after the caller's headers, and a later setRequestProperty
                // replaces an earlier value for the same key, so they override caller headers with
                // the same names.
                con.setRequestProperty("Connection", "Keep-Alive");
                con.setRequestProperty("Content-Type", type);
                // 2 * 1000 * 60 = 120000 ms, which is two minutes for both the read and the
                // connect timeouts.
                con.setReadTimeout(2 * 1000 * 60);
                con.setConnectTimeout(2 * 1000 * 60);
                con.setRequestProperty("X-BSECURE-UTIME", "" + TimeUtils.getDeviceDateTime("yyyy-MM-dd HH:mm:ss"));
                con.setRequestProperty("X-BSECURE-UZONE", "" + TimeUtils.getTimeZone());
                con.setRequestProperty("X-DOMAIN", "5");
                String authId = AppPreferences.getInstance(context).getFromStore("authid");
                con.setRequestProperty("X-AUTHID",  authId);
                // A successful connect leaves the loop at once, so there is no second attempt.
                con.connect();
                break;
            } catch (MalformedURLException ex) {
                throw ex;
            } catch (SocketTimeoutException ex) {
                // retry once on the first timeout
                if (i != 0)
                    throw ex;
            } catch (Exception ex) {
                throw ex;
            }
        }
        // Is null only if both attempts skipped via continue; userRequest treats null as a server
        // error.
        return con;
    }

    public void setContentType(String type){
        this.contentType = type;
    }

    /*
     * Method to set headers for every URL request
     */
    public void setHeaders(Item headers) {
        this.headers = headers;
    }

    /*
     * Method to post HttpPost request, details like URL, parameters can be set before sending request
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void userRequest(int requestId, String CONNECT_URL, String parameter, String tableName) {

        // Stored in fields rather than passed along, so concurrent calls on one instance would
        // overwrite each other's values.
        this.requestId = requestId;
        this.tableName = tableName;

        // When offline, the error goes straight to the callback on the calling thread and no
        // worker thread starts.
        if(!isNetworkAvailable()){
            showUserActionResult(-1, context.getString(R.string.nipcyns));
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                InputStream in = null;
                HttpURLConnection con = null;
                DataOutputStream out = null;

                try {
                    if(headers == null){
                        headers = new Item("");
                    }

                    headers.setAttribute("X-TYPE","android");
                    headers.setAttribute("X-DEVICEID", Utils.getDeviceId(context));
                    // Sends "init" when the local table has no records yet, otherwise an empty
                    // value.
                    headers.setAttribute("X-STATUS", getDataBaseObject().isRecordsAvailable(tableName) ? "" : "init");

                    String connectUrl = urlEncode(CONNECT_URL);
                    in = new ByteArrayInputStream(parameter.getBytes());
                    con = getHTTPConnection(connectUrl, parameter, contentType);
                    if (con == null) {
                        postUserAction(-1, context.getString(R.string.isr));
                        return;
                    }
                    if (in != null) {
                        out = new DataOutputStream(con.getOutputStream());
                        byte[] buffer = new byte[1024];
                        int length = -1;
                        // Copies the body in chunks of up to 1024 bytes until read returns -1.
                        while ((length = in.read(buffer)) != -1) {
                            out.write(buffer, 0, length);
                        }
                    }
                    int responseCode = con.getResponseCode();
                    String responseMessage = con.getResponseMessage();
                    // Only HTTP 200 counts as success; any other code reports the server's
                    // response message as the error.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        in = con.getInputStream();
                        final byte[] buffer = new byte[4096];
                        int size = 0;
                        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        // read returns -1 at the end of the stream, which ends the loop;
                        // zero-length reads just continue.
                        while ((size = in.read(buffer)) >= 0) {
                            bos.write(buffer, 0, size);
                        }
                        final byte[] bb = bos.toByteArray();
                        String response = new String(bb, "UTF-8");
                        Log.e("response ::-::", "" + response);


                        // A reply that is not valid JSON throws here and falls to the generic
                        // catch, so onFinish is not called.
                        JSONObject jsonObject = new JSONObject(response);

                        // Rows are inserted only when status is "0" and inbox_messages is present,
                        // one insert per array element in order. onFinish is still posted for any
                        // other status.
                        if(jsonObject.optString("status").equalsIgnoreCase("0")){
                            if(jsonObject.has("inbox_messages")){
                                JSONArray jsonArray = jsonObject.getJSONArray("inbox_messages");
                                if(jsonArray.length() > 0){
                                    for(int i = 0; i < jsonArray.length(); i++){
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        getDataBaseObject().insertOfflineData(object, tableName);
                                    }
                                }
                            }
                        }

                        // Assigned before posting, so the queued runnable hands this response to
                        // onFinish.
                        obj = response;
                        postUserAction(0, "");
                        return;
                    }
                    postUserAction(-1, responseMessage);
                    return;
                }
                catch (final MalformedURLException ex) {
                    postUserAction(-1, context.getString(R.string.iurl));
                }
                catch (final ConnectException ex) {
                    postUserAction(-1, context.getString(R.string.snr1));
                }
                catch (SocketException ex) {
                    postUserAction(-1, context.getString(R.string.snr2));
                } catch (SocketTimeoutException ex) {
                    postUserAction(-1, context.getString(R.string.sct));
                } catch (final Exception e) {
                    postUserAction(-1, context.getString(R.string.snr3));
                } finally {
                    // Close failures are ignored so the connection below is still disconnected.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {}
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {}
                    }
                    if (con != null)
                        con.disconnect();
                }
            }
        }).start();
    }
}
