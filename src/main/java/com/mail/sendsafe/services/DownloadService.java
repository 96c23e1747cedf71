/*
 * Sends queued outgoing mails, one at a time, from a service that can be both started and bound.
 * Start intents either add a mail or, on connectivity, pull the next mail from the outbox table. A
 * mail's attachments are uploaded first through FileUploader and counted down in onStateChange;
 * then HTTPostJson posts the mail JSON. onFinish and onError drop the request, report to the bound
 * client through a Messenger, and then chain the next outbox mail or stop the service.
 * requestData, jsonObject and attachCounter are shared state that allow only one mail in flight.
 */
package com.mail.sendsafe.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.widget.Toast;

import com.mail.sendsafe.callbacks.IDownloadCallback;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.NetworkInfoAPI;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.tasks.FileUploader;
import com.mail.sendsafe.tasks.HTTPostJson;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadService extends Service implements IDownloadCallback, IItemHandler {

    /* Msg from to UI */
    public static final int DWL_STOP = -2;
    /**
     * Message.what codes sent to the registered client by sendMessageToUI; for start, complete and
     * failed, arg1 is the request id and obj is null, the mail JSON or the error text.
     */
    public static final int DWL_START = 3;
    public static final int DWL_PROGS = 4;
    public static final int DWL_CANCEL = 5;
    public static final int DWL_FAILED = 6;
    public static final int DWL_COMPLT = 7;
    public static final int DWL_INFO = 8;

    /* Msg from UI */
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_INFO_CLIENT = 9;
    public static final int MSG_UNREGISTER_CLIENT = 2;

    private Messenger mMessenger = new Messenger(new IncomingHandler());
    /**
     * Only one client is held: each register message replaces it, and sendMessageToUI drops
     * messages while it is null.
     */
    private Messenger client = null;
    /**
     * Holds the uploader created last, so onDestroy cancels that one.
     */
    private FileUploader task = null;
    private App_Table table = null;

    private NetworkInfoAPI networkInfoAPI = null;
    private JSONObject jsonObject = null;
    private JSONArray attachments = null;
    /**
     * Number of attachment uploads still awaited for the current mail; -1 when no batch is
     * running, as set by sendMailBody.
     */
    private int attachCounter = -1;

    /* requestData[BulkId, JsonObject] */
    private Hashtable<Integer, JSONObject> requestData =
            new Hashtable<Integer, JSONObject>();

    @Override
    public void onCreate() {
        super.onCreate();
        networkInfoAPI = new NetworkInfoAPI();
        networkInfoAPI.initialize(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMessenger = null;
        client = null;
        if (networkInfoAPI != null)
            networkInfoAPI.onDestroy();
        networkInfoAPI = null;
        if (task != null) {
            task.cancelRequest();
            task = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // START_STICKY lets the system restart the service with a null intent, which this
            // check skips; an intent with no action throws inside the try and is only logged.
            if (intent != null) {
                if (intent.getAction().equals("com.mail.sendsafe.action.addcontent")) {
                    // Offline, the new mail is not started here; a later net.connected start picks
                    // up the next outbox mail instead.
                    if (isOnline(DownloadService.this))
                        startUpload(intent.getIntExtra("requestId", -1),
                                intent.getStringExtra("messagedata"));

                } else if (intent.getAction().equals(
                        "com.mail.sendsafe.action.removecontent")) {
                    removeDownloadingContent(intent.getIntExtra("requestId", -1));

                } else if (intent.getAction().equals(
                        "com.mail.sendsafe.action.net.connected")) {
                    checkDBNStartUploading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return START_STICKY;
    }

    private void removeDownloadingContent(int downloadId) {
    }

    private void checkDBNStartUploading() {
        // A non-empty requestData means a mail is in flight, so nothing new is read from the
        // table.
        if (requestData.size() > 0)
            return;

        table = getDataBaseObject();
        JSONObject object = table.getOutboxMail();
        // The row's messageid becomes the request id, so removeOutboxData in onFinish later
        // deletes the same row.
        if (object != null)
            startUpload(object.optInt("messageid"), object.optString("messagedata"));
        else {
            if (requestData.size() == 0)
                stopSelf();
        }
    }

    private App_Table getDataBaseObject() {
        if (table == null)
            table = new App_Table(this);
        return table;
    }

    private void startUpload(int requestId, String message) {
        try {
            /* Skip when a request is already pending */
            if (requestData.size() > 0)
                return;

            // jsonObject and attachments are single fields, so only one request runs at a time.
            jsonObject = new JSONObject(message);
            // The key is the request id passed on to every uploader and post, so the callbacks can
            // find and remove it.
            requestData.put(requestId, jsonObject);

            if (jsonObject.has("attachments")) {
                attachments = jsonObject.getJSONArray("attachments");
                attachCounter = attachments.length();
                if (attachCounter > 0) {
                    attachCounter = attachCounter--;
                    // One FileUploader is started per attachment, all tagged with the same request
                    // id as bulkId.
                    for (int i = 0; i < attachCounter; i++)
                        startAttachmentUploading(requestId, attachments.getJSONObject(i));
                    // Returning here leaves the mail body to onStateChange, which sends it when the
                    // last attachment upload reports state 0.
                    return;
                }
            }
            // Without an attachments key, or with an empty array, the body is posted at once.
            sendMailBody(requestId);

        } catch (Exception e) {
            // Invalid JSON is only logged; because the put comes after parsing, no request stays
            // pending.
            e.printStackTrace();
        }
    }

    private void startAttachmentUploading(int bulkId, JSONObject jsonObject) {
        // The upload endpoint comes from the upload_file application setting, not from the mail
        // JSON.
        String url = AppSettings.getInstance(DownloadService.this).getPropertyValue("upload_file");
        task = new FileUploader(DownloadService.this, this);
        task.setFileName(jsonObject.optString("attachorgname"),
                jsonObject.optString("attachname"));
        task.userRequest("", bulkId, url,
                jsonObject.optString("filepath"));
        // The client gets one DWL_START per attachment.
        sendMessageToUI(DWL_START, bulkId, 0, null);
    }

    /**
     * Clears attachment tracking, then posts the full mail JSON, attachments array included, as
     * application/json to the URL in its sendurl field, tagged with bulkId.
     */
    private void sendMailBody(int bulkId) {
        attachCounter = -1;
        attachments = null;
        HTTPostJson url_json = new HTTPostJson(DownloadService.this,
                DownloadService.this, jsonObject.toString(), bulkId);
        url_json.setContentType("application/json");
        url_json.execute(jsonObject.optString("sendurl"), "");
    }

    @Override
    public void onStateChange(int arg0, int arg1, int arg2, Object arg3,
                              int downloadId) {
        // Only state 0 is acted on. Example: with three attachments attachCounter starts at 3; the
        // first two state-0 calls leave 2 and 1 and break, and the third reaches 0 and sends the
        // body.
        switch (arg0) {
            case 0:
                try {
                    // Each finished upload counts down; the body goes once, after the last one.
                    if (--attachCounter > 0)
                        break;
                    sendMailBody(downloadId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onFinish(Object arg0, int downloadId) {
        try {
            // A download id of -1 is ignored. A null response only ends the pending request, so the
            // outbox row stays for a later try and no next mail is started.
            if (downloadId != -1)
                if (arg0 == null)
                    requestData.remove(downloadId);
                else {
                    // The reply text must be JSON and its statusdescription is shown as a toast; a
                    // parse error falls to the catch before the row is removed.
                    JSONObject response = new JSONObject(arg0.toString());
                    showToast(response.optString("statusdescription"));
                    requestData.remove(downloadId);
                    table = getDataBaseObject();
                    // Removing the outbox row by the same id keeps a sent mail from being picked
                    // up again.
                    table.removeOutboxData(downloadId);
                    // jsonObject still holds the mail just sent, because only the startUpload
                    // below replaces it.
                    sendMessageToUI(DWL_COMPLT, downloadId, 0, jsonObject);
                    // Chaining the next outbox mail lets one run drain the outbox one mail at a
                    // time.
                    JSONObject object = table.getOutboxMail();
                    if (object != null)
                        startUpload(object.optInt("messageid"), object.optString("messagedata"));
                    else {
                        if (requestData.size() == 0)
                            stopSelf();
                    }
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String arg0, int downloadId) {
        // The failed mail leaves requestData but keeps its outbox row; the client gets DWL_FAILED
        // with the error text as obj.
        requestData.remove(downloadId);
        table = getDataBaseObject();
        sendMessageToUI(DWL_FAILED, downloadId, 0, arg0);
        showToast(arg0);
        JSONObject object = table.getOutboxMail();
        // Skipping the mail whose id just failed avoids retrying it at once; the service stops
        // instead when nothing else is pending.
        if (object != null && object.optInt("messageid") != downloadId)
            startUpload(object.optInt("messageid"), object.optString("messagedata"));
        else {
            if (requestData.size() == 0)
                stopSelf();
        }
    }

    /**
     * Stops the service, first sending DWL_STOP to a registered client.
     */
    private void stopIt() {
        if (client == null)
            stopSelf();
        if (client != null) {
            sendMessageToUI(DownloadService.DWL_STOP, 0, 0, null);
            stopSelf();

        } else
            sendMessageToUI(DownloadService.DWL_STOP, 0, 0, null);
    }

    /**
     * Handles messages from bound clients: register keeps msg.replyTo as the client for status
     * messages, and unregister clears it.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    client = msg.replyTo;
                    if (jsonObject != null) {
                    }
                    break;
                case MSG_UNREGISTER_CLIENT:
                    client = null;
                    break;
                case MSG_INFO_CLIENT:
                    int index = msg.arg1;
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Message.obtain fills what, arg1, arg2 and obj; any send failure, such as a dead client, is
     * only logged.
     */
    private void sendMessageToUI(int action, int requestId, int len, Object value) {
        try {
            if (client != null) {
                client.send(Message.obtain(null, action, requestId, len, value));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the text at the bottom of the screen; used for server status descriptions and error
     * texts.
     */
    public void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }
}
