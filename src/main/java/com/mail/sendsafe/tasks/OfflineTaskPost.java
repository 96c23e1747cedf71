/*
 * Posts a request body to a URL on a background thread, writes the JSON reply into local tables
 * through App_Table, and reports the outcome to an IItemHandler on the main thread. userRequest
 * records the request id, table name and type, checks connectivity, then starts a worker thread.
 * The worker adds fixed headers to the shared headers Item, opens a connection through
 * getHTTPConnection, streams the body and, on status 200, reads and parses the reply. The reply's
 * type and keys pick which App_Table update or insert methods run for each array element.
 * postUserAction then hands a result code to showUserActionResult on the main looper, which calls
 * onFinish with the stored result or onError.
 */
package com.mail.sendsafe.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.security.ProviderInstaller;
import com.mail.sendsafe.R;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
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

/**
 * Posts a request body on a background thread, stores the parsed JSON reply in local tables chosen
 * by type and table name, and reports back to the callback on the main thread. One instance keeps
 * the request id and result in fields, so each new call to userRequest
 * overwrites them for any request still running.
 */
public class OfflineTaskPost {

    private Context context = null;
    private IItemHandler callback = null;
    /**
     * Stays -1 until the first userRequest call. It is read again when each callback runs, and is
     * the id passed to onFinish and onError.
     */
    private int requestId = -1;
    /**
     * The worker thread adds its X- attributes to this same Item with setAttribute on every run.
     * They therefore remain on it for later requests, and on any Item the caller passed to
     * setHeaders.
     */
    private Item headers = null;
    private String contentType = "";
    private String postData;
    /**
     * Set to the raw reply String only after a 200 reply has been stored. On an error path it
     * keeps whatever an earlier request left there.
     */
    private Object result = null;
    /**
     * Created lazily by getDataBaseObject, on the worker thread, the first time a reply needs
     * storing.
     */
    private App_Table table = null;
    /**
     * Overwritten by every userRequest call. The worker's Runnable copies both into its own final
     * fields so a running request keeps the values it started with.
     */
    private String tableName = "", type = "";

    public OfflineTaskPost(Context context, IItemHandler callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Returns the one App_Table this instance creates and reuses for all later replies.
     */
    private App_Table getDataBaseObject() {
        if (table == null)
            table = new App_Table(context);

        return table;
    }

    /**
     * Returns true only when the connectivity service exists, an active network is reported, and
     * that network is connected. A null service or null network info gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null)
                return false;
            if (info.isConnected() == true) {
                return true;
            }
        }
        return false;
    }

    private void postUserAction(final int resultCode, final String message) {
        // Posting through a Handler on the main looper makes the callback run on the UI thread
        // even though the worker thread calls this method. result and requestId are read when the
        // Runnable runs, not when it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showUserActionResult(resultCode, message);
            }
        });
    }

    private void showUserActionResult(int resultCode, String message) {
        // Code 0 calls onFinish and code -1 calls onError. Any other code reaches no case, so no
        // callback is made.
        switch (resultCode) {
            case 0:
                callback.onFinish(result, requestId);
                break;

            case -1:
                callback.onError(message, requestId);
                break;
        }
    }

    /**
     * This function modifies the URL so that it doesn't have any spaces. Spaces
     * are replaced by their Hex value %20.
     *
     * @param original Pass in a URL
     * @return Returns the URL with any spaces replaced by %20
     */
    public static String urlEncode(String original) {

        // Builds the string by repeated concatenation, changing only spaces. For example, "a
        // b?c=1" becomes "a%20b?c=1", and every other character is copied unchanged. A null
        // argument throws NullPointerException at original.length().
        String urlValue = "";

        for (int i = 0; i < original.length(); i++) {
            if (original.charAt(i) == ' ') {
                urlValue += "%20";
            } else {
                urlValue += original.charAt(i);
            }
        }

        return urlValue;
    }

    /**
     * Only opens and connects the connection; the caller writes the body itself. Checked
     * exceptions are rethrown unchanged through sneakyThrow, so the worker's catch blocks still
     * see their real types, such as SocketTimeoutException. null is returned only if
     * openConnection gave null on both attempts.
     */
    public HttpURLConnection getHTTPConnection(String url, String body, String contentType) {
        String requestType = "POST";
        HttpURLConnection httpConn = null;

        // one retry is made when the first attempt times out
        for (int retry = 0; retry <= 1; retry++) {
            try {

                URL requestUrl = new URL(url);

                httpConn = (HttpURLConnection) requestUrl.openConnection();
                // ProviderInstaller updates the security provider through Google Play services. If
                // that fails it throws a Play services exception, which the generic catch
                // rethrows.
                ProviderInstaller.installIfNeeded(context);
                // A null connection skips to the next attempt. After the second attempt the loop
                // ends and the method returns null.
                if (httpConn == null)
                    continue;

                httpConn.setDoInput(true);
                httpConn.setDoOutput(true);
                httpConn.setUseCaches(false);

                httpConn.setRequestProperty("connection", "close");

                httpConn.setRequestMethod(requestType);

                // The Item is walked like a Hashtable, and each value's toString becomes the
                // header value. Because this runs before the fixed Connection, Content-Type and
                // X-DOMAIN properties are set, an Item entry with one of those exact names is
                // replaced by the later value.
                if (headers != null) {
                    Enumeration e = headers.keys();
                    while (e.hasMoreElements()) {
                        String key = e.nextElement().toString();
                        String value = headers.get(key).toString();
                        httpConn.setRequestProperty(key, value);
                    }
                }

                httpConn.setRequestProperty("Connection", "Keep-Alive");
                httpConn.setRequestProperty("Content-Type", contentType);
                // Both timeouts are 120000 ms, which is two minutes. A connect timeout is retried
                // once, so a failing connect can take about four minutes. A read timeout occurs
                // later in the worker and is not retried.
                httpConn.setReadTimeout(120000);
                httpConn.setConnectTimeout(120000);
                httpConn.setRequestProperty("X-DOMAIN", "5");

                httpConn.connect();

                return httpConn;

            } catch (MalformedURLException exception) {
                // A bad URL fails at once, with no second attempt.
                throw sneakyThrow(exception);
            } catch (SocketTimeoutException e) {
                // Only the first timeout leads to a new attempt, which builds a fresh URL and
                // connection. A timeout on the second attempt is rethrown.
                if (retry == 0)
                    continue;
                throw sneakyThrow(e);
            } catch (Exception e) {
                throw sneakyThrow(e);
            }
        }
        return null;
    }

    /**
     * Read by the worker thread when it opens the connection, so it applies only if set before
     * then. It defaults to an empty string.
     */
    public void setContentType(String type) {
        this.contentType = type;
    }

    /**
     * Replaces the shared Item that the worker extends with its fixed X- attributes.
     */
    public void setHeaders(Item headers) {
        this.headers = headers;
    }

    public void userRequest(int requestId, final String query, final String body, String tableNa, String type) {

        // These fields are set before the network check, so even the offline error reports the new
        // requestId.
        this.requestId = requestId;
        this.tableName = tableNa;
        this.type = type;

        // When no network is connected, nothing runs and onError is called.
        if (isNetworkAvailable()) {
            // Every call starts its own thread, so several requests can run at once against the
            // same fields.
            new Thread(new Runnable() {
                private final String tableName = tableNa;
                private final String type = OfflineTaskPost.this.type;

                public void run() {
                    int responseCode = 0;
                    String responseMessage = "Failed";

                    DataOutputStream outputStream = null;
                    InputStream is = null;
                    InputStream inStream = null;
                    HttpURLConnection httpConn = null;

                    try {

                        // When no Item was supplied, one is created here and kept in the field, so
                        // later requests reuse it.
                        if (headers == null)
                            headers = new Item("");

                        headers.setAttribute("X-TYPE", "android");
                        headers.setAttribute("X-DEVICEID", Utils.getDeviceId(context));
                        String authid = "";
                        // The auth id is read from AppPreferences on every request, so a value
                        // stored since the last call is sent.
                        authid = AppPreferences.getInstance(context).getFromStore("authid");
                        headers.setAttribute("X-AUTHID", authid);
                        headers.setAttribute("X-DEVICETYPE", "android");
                        headers.setAttribute("X-WEBTYPE", "web");

                        // Only spaces are encoded; any other character in the query goes into new
                        // URL unchanged.
                        String url = urlEncode(query);
                        int bufferSize = 1024;

                        int bytesRead;

                        byte[] buffer;
                        is = new ByteArrayInputStream(body.getBytes());

                        httpConn = getHTTPConnection(url, body, contentType);

                        // With no connection the thread ends here without posting a result, so
                        // neither callback is called.
                        if (httpConn == null)
                            return;

                        if (is != null) {
                            outputStream = new DataOutputStream(httpConn.getOutputStream());
                            bufferSize = 1024;
                            buffer = new byte[bufferSize];
                            // Copies the in-memory body to the connection 1024 bytes at a time
                            // until read returns -1.
                            while ((bytesRead = is.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, bytesRead);
                            }
                        }

                        // getResponseCode sends the request and waits for the status. Timeouts and
                        // socket errors from here on go straight to the catch blocks below.
                        responseCode = httpConn.getResponseCode();
                        responseMessage = httpConn.getResponseMessage();

                        // Only exactly 200 is stored. Any other status, such as 201 or 404, goes
                        // to onError with the server's status message.
                        if (responseCode == 200) {
                            inStream = httpConn.getInputStream();
                            int len = 4096;
                            int length = 0;
                            byte[] writeBuf = new byte[len];
                            ByteArrayOutputStream writer = new ByteArrayOutputStream();
                            // The whole reply is buffered in memory in 4096-byte reads before it
                            // is decoded as UTF-8.
                            while ((length = inStream.read(writeBuf)) >= 0) {
                                writer.write(writeBuf, 0, length);
                            }

                            writeBuf = writer.toByteArray();
                            String dataString = new String(writeBuf, "UTF-8");

                            if (dataString != null) {
                                // A reply that is not a JSON object throws here and falls into the
                                // catch, so onError is called even though the HTTP status was 200.
                                JSONObject jobject = new JSONObject(dataString);
                                // type is compared ignoring case: "inbox" and "sent" have their
                                // own branches, and any other value uses the folder branch. In
                                // every branch nothing is stored unless status is "0". mail_detail
                                // is checked first, so a reply holding both arrays stores only
                                // mail_detail.
                                if (type.equalsIgnoreCase("inbox")) {
                                    if (jobject.optString("status").equalsIgnoreCase("0")) {
                                        if (jobject.has("mail_detail")) {
                                            JSONArray array = jobject.getJSONArray("mail_detail");
                                            if (array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject object = array.getJSONObject(i);
                                                    // The stored group id is fetched again for each
                                                    // element. An element whose groupid matches it,
                                                    // ignoring case, is updated in place; any other
                                                    // element is inserted.
                                                    String Get_groupid = getDataBaseObject().gruopIds();
                                                    if (object.optString("groupid").equalsIgnoreCase(Get_groupid)) {
                                                        getDataBaseObject().updateInboxMails(tableName, Get_groupid, object);
                                                    }else {
                                                        getDataBaseObject().insertOfflineData(object,tableName);
                                                    }
                                                }
                                            }
                                        } else if (jobject.has("older_messages")) {
                                            JSONArray array = jobject.getJSONArray("older_messages");
                                            if (array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject object = array.getJSONObject(i);
                                                    // Both stored ids are looked up by the element's
                                                    // timestamp. The row is updated only when groupid
                                                    // and composeid both match, ignoring case; otherwise
                                                    // the element is inserted.
                                                    String get_gruop_ids_threads = getDataBaseObject().gruopIdsthreads(object.optString("timestamp"));
                                                    String get_composeids_threads = getDataBaseObject().threadsCompId(object.optString("timestamp"));
                                                    String groupid = object.optString("groupid");
                                                    String composeid = object.optString("composeid");
                                                    if (groupid.equalsIgnoreCase(get_gruop_ids_threads) && composeid.equalsIgnoreCase(get_composeids_threads)) {
                                                        getDataBaseObject().updateOfflineThreads(tableName, get_gruop_ids_threads, get_composeids_threads, object);
                                                    }else{
                                                        getDataBaseObject().insertOfflineThreads(object,tableName);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else if (type.equalsIgnoreCase("sent")) {
                                    if (jobject.optString("status").equalsIgnoreCase("0")) {
                                        if (jobject.has("mail_detail")) {
                                            JSONArray array_sent = jobject.getJSONArray("mail_detail");
                                            if (array_sent.length() > 0) {
                                                for (int i = 0; i < array_sent.length(); i++) {
                                                    JSONObject object_sent = array_sent.getJSONObject(i);
                                                    String Get_from_groups = getDataBaseObject().gruopIdsSent();
                                                    // Three outcomes per element: a groupid matching the
                                                    // stored sent group id updates that row. A null
                                                    // lookup by composeid first deletes by the server's
                                                    // groupid and then inserts. Any other case just
                                                    // inserts.
                                                    String is_result_exist = getDataBaseObject().gruopIdsSentExist(object_sent.optString("composeid"));
                                                    String Get_from_server_groups = object_sent.optString("groupid");
                                                    if (Get_from_server_groups.equalsIgnoreCase(Get_from_groups)) {
                                                        getDataBaseObject().updateSentMails(tableName, Get_from_groups, object_sent);
                                                    } else if (is_result_exist == null) {
                                                        getDataBaseObject().deletethreadssent(Get_from_server_groups, tableName);
                                                        getDataBaseObject().insertOfflineDataSent(object_sent, tableName);
                                                    } else {
                                                        getDataBaseObject().insertOfflineDataSent(object_sent, tableName);
                                                    }
                                                }
                                            }
                                        }
                                        else if (jobject.has("older_messages")) {
                                            JSONArray array = jobject.getJSONArray("older_messages");
                                            if (array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject object = array.getJSONObject(i);
                                                    // The same two-key match as the inbox threads, but
                                                    // the lookups and writes use the sent-thread table
                                                    // methods.
                                                    String get_gruop_ids_threads = getDataBaseObject().gruopIdsthreadsSent(object.optString("timestamp"));
                                                    String get_composeids_threads = getDataBaseObject().SentthreadsCompId(object.optString("timestamp"));
                                                    String groupid = object.optString("groupid");
                                                    String composeid = object.optString("composeid");
                                                    if (groupid.equalsIgnoreCase(get_gruop_ids_threads) && composeid.equalsIgnoreCase(get_composeids_threads)) {
                                                        getDataBaseObject().updateOfflinesentThreads(tableName, get_gruop_ids_threads, get_composeids_threads, object);
                                                    }else{
                                                        getDataBaseObject().insertOfflinesentThreads(object,tableName);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }else {
                                    if (jobject.optString("status").equalsIgnoreCase("0")) {
                                        if (jobject.has("mail_detail")) {
                                            JSONArray array = jobject.getJSONArray("mail_detail");
                                            if (array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject object = array.getJSONObject(i);
                                                    // For mail_detail, the folder branch also passes
                                                    // type, so the folder name reaches both the update
                                                    // and the insert calls.
                                                    String Get_groupid = getDataBaseObject().gruopIdsFolder();
                                                    String Get_from_server_groups = object.optString("groupid");
                                                    if (Get_from_server_groups.equalsIgnoreCase(Get_groupid)) {
                                                        getDataBaseObject().updateInboxMailsFolder(tableName, Get_groupid, object,type);
                                                    }else{
                                                        getDataBaseObject().insertOfflineDataFolders(object,tableName,type);
                                                    }
                                                }
                                            }
                                        } else if (jobject.has("older_messages")) {
                                            JSONArray array = jobject.getJSONArray("older_messages");
                                            if (array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject object = array.getJSONObject(i);
                                                    // For older_messages, the folder branch uses the
                                                    // same timestamp lookups as the inbox branch, but
                                                    // writes through the Folder thread methods.
                                                    String get_gruop_ids_threads = getDataBaseObject().gruopIdsthreads(object.optString("timestamp"));
                                                    String get_composeids_threads = getDataBaseObject().threadsCompId(object.optString("timestamp"));
                                                    String groupid = object.optString("groupid");
                                                    String composeid = object.optString("composeid");
                                                    if (groupid.equalsIgnoreCase(get_gruop_ids_threads) && composeid.equalsIgnoreCase(get_composeids_threads)) {
                                                        getDataBaseObject().updateOfflineThreadsFolder(tableName, get_gruop_ids_threads, get_composeids_threads, object);
                                                    }else{
                                                        getDataBaseObject().insertOfflineThreadsFolder(object,tableName);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // onFinish receives the raw reply String, not the parsed JSONObject. A
                            // 200 reply with status other than "0" still ends here, with nothing
                            // stored.
                            result = dataString;
                            postUserAction(0, "");
                        } else {
                            postUserAction(-1, responseMessage);

                        }

                    } catch (MalformedURLException e) {
                        // failures end the request with an error callback
                        postUserAction(-1, responseMessage);
                    } catch (ConnectException e) {
                        // responseMessage is still "Failed" when the exception comes before the
                        // status line is read, for example when connecting fails. Otherwise it
                        // carries the server's message.
                        postUserAction(-1, responseMessage);
                    } catch (SocketException e) {
                        postUserAction(-1, responseMessage);
                    } catch (SocketTimeoutException e) {
                        postUserAction(-1, responseMessage);
                    } catch (Exception e) {
                        postUserAction(-1, responseMessage);
                    } finally {
                        // Each stream is closed on its own and close errors are ignored, so one
                        // failing close does not stop the others or the disconnect.
                        if (is != null)
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        if (inStream != null)
                            try {
                                inStream.close();
                            } catch (IOException e) {
                            }
                        if (outputStream != null)
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                            }
                        if (httpConn != null)
                            httpConn.disconnect();
                    }
                }
            }).start();
        } else {
            // Even the offline error is posted through the main looper, so onError never runs
            // inside the userRequest call itself.
            postUserAction(-1, context.getString(R.string.nipcyns));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no check happens and the checked exception leaves unchanged.
        // The RuntimeException return type only lets callers write throw sneakyThrow(e); the
        // method itself never returns.
        throw (T) thrown;
    }
}
