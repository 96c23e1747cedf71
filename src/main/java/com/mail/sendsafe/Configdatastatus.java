/*
 * Shows and drives server-side mail setup for the account email kept in AppPreferences, in up to
 * three stages: configuration, download and update. The email's domain picks one of three request
 * families (Outlook-type, Gmail, other), and each request posts an empty JSON body through
 * HTTPostJson with a numeric caller id. HTTPostJson reports back to onFinish, which switches on
 * that id to update the matching title, counter text and progress bar. A status of "0" means the
 * stage is still running; any other status either starts the next stage or ends the flow by
 * storing a completion flag, broadcasting com.mail.sendsafe.OUTLOOK and finishing the activity. A
 * SETTINGS broadcast whose "myset" extra is "Yes" restarts the first stage.
 */
package com.mail.sendsafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.broadcasts.SettingsBroadcast;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPostJson;

import org.json.JSONObject;

/**
 * Serves both as the click listener for the three action texts and as the IItemHandler that
 * HTTPostJson reports to, so every request result returns through onFinish tagged with the caller
 * id the request was built with.
 */
public class Configdatastatus extends AppCompatActivity implements View.OnClickListener, IItemHandler {

    /**
     * mProgressBar belongs to the configuration panel, mProgressBar1 to the download counts and
     * mProgressBar2 to the update counts.
     */
    private ProgressBar mProgressBar,mProgressBar1,mProgressBar2;
    private IntentFilter filter;
    String userEmail;
    private TextView tv_dwn,tv_ok,tv_update;
    private TextView titel,countvalutext, downloadtext,updatetxt,title2;
    private TextView title3;
    /**
     * Written only in onFinish case 4, from the "updateoutlook" flag that was just saved as true.
     */
    private boolean updateoutlook = false;
    /**
     * Holds this activity so the title-bar spinner enabled in onCreate can be toggled from the
     * click and result handlers.
     */
    final Activity activity = this;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives while this screen
     * exists.
     */
    private final SettingsBroadcast mSettingRecever = new SettingsBroadcast() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the SETTINGS action leads to any work; the registered filter admits only that
            // action anyway.
            if (intent.getAction().equals("com.mail.sendsafe.SETTINGS")) {

                String set;
                set = intent.getStringExtra("myset");

                // Compares without regard to case, so "yes" also restarts; any other value leaves
                // the screen as it is.
                if (set.equalsIgnoreCase("Yes")) {

                    // Reads the email again rather than using the field, so a changed stored
                    // address selects the matching branch.
                    userEmail = AppPreferences.getInstance(getApplicationContext()).getFromStore("email");
                    if (userEmail.endsWith("@outlook.com") || userEmail.endsWith("@hotmail.com")||userEmail.endsWith("@live.com")) {
                        getUpdateCoutOutlook();
                    } else if (userEmail.endsWith("@gmail.com")) {
                        getGmailCount();
                    }else {
                        getotherDownload();
                    }
                }

            }
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // content is set. It is what makes setProgressBarIndeterminateVisibility show a spinner.
        getWindow().requestFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.update_count_outlook);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.status);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The receiver is registered before the first request goes out, so a settings broadcast
        // sent while that request is running is still caught.
        filter = new IntentFilter("com.mail.sendsafe.SETTINGS");
        registerReceiver(mSettingRecever, filter);

        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        countvalutext = (TextView) findViewById(R.id.count11);

        mProgressBar1 = (ProgressBar) findViewById(R.id.progress11);

        downloadtext = (TextView) findViewById(R.id.count12);

        mProgressBar2 = (ProgressBar) findViewById(R.id.progress12);
        updatetxt = (TextView) findViewById(R.id.count13);

        titel = (TextView) findViewById(R.id.titel);
        title2 = (TextView) findViewById(R.id.titel2);
        title3 = (TextView) findViewById(R.id.titel12);
        tv_ok = (TextView) findViewById(R.id.ok_update);
        tv_ok.setOnClickListener(this);

        tv_dwn = (TextView) findViewById(R.id.ok_update1);
        tv_dwn.setOnClickListener(this);

        tv_update = (TextView) findViewById(R.id.ok_update12);
        tv_update.setOnClickListener(this);
        // Same domain routing as the broadcast handler, so opening the screen immediately starts
        // the first stage for the stored account.
        userEmail = AppPreferences.getInstance(this).getFromStore("email");
        if (userEmail.endsWith("@outlook.com") || userEmail.endsWith("@hotmail.com")||userEmail.endsWith("@live.com")) {
            getUpdateCoutOutlook();
        } else if (userEmail.endsWith("@gmail.com")) {
            getGmailCount();
        }else {
            getotherDownload();
        }

    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate; leaving the receiver registered after
        // destruction would leak this activity.
        unregisterReceiver(mSettingRecever);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Each button shows the title-bar spinner before its request; onFinish hides it again when
        // a result is handled.
        switch (v.getId()) {

            // Re-runs the configuration or count request, chosen by domain exactly as in onCreate.
            case R.id.ok_update: {

                activity.setProgressBarIndeterminateVisibility(true);

                if (userEmail.endsWith("@outlook.com") || userEmail.endsWith("@hotmail.com")||userEmail.endsWith("@live.com")) {
                    getUpdateCoutOutlook();
                } else if (userEmail.endsWith("@gmail.com")) {
                    getGmailCount();
                }else {
                    getotherDownload();
                }
                break;
            }
            // Any non-Outlook address, other domains included, goes to the Gmail download request
            // (id 6).
            case R.id.ok_update1: {

                activity.setProgressBarIndeterminateVisibility(true);

                if (userEmail.endsWith("@outlook.com") || userEmail.endsWith("@hotmail.com")||userEmail.endsWith("@live.com")) {
                    downloadMails();
                } else {
                    gmailDownloadMails();
                }
                break;
            }
            // Outlook-type addresses use update request id 3; every other address uses the Gmail
            // update request id 8.
            case R.id.ok_update12: {

                activity.setProgressBarIndeterminateVisibility(true);

                if (userEmail.endsWith("@outlook.com") || userEmail.endsWith("@hotmail.com")||userEmail.endsWith("@live.com")) {
                    updateMail();
                } else {
                    updateGmailMails();
                }
                break;

            }
        }

    }

    /**
     * Posts "{}" as JSON to the URL stored under "outlookdownloadcount" in AppSettings. The result
     * comes back to onFinish as case 1. The other request methods below differ only in the
     * settings key and the caller id.
     */
    private void getUpdateCoutOutlook() {

        String url = AppSettings.getInstance(this).getPropertyValue("outlookdownloadcount");
        JSONObject adtObj = new JSONObject();
        String jsnobj = adtObj.toString();
        HTTPostJson poster = new HTTPostJson(this, this, jsnobj, 1);
        poster.setContentType("application/json");
        poster.execute(url, "");


    }

    /**
     * Outlook download progress request; its result is handled in onFinish case 2.
     */
    private void downloadMails() {

        String url = AppSettings.getInstance(this).getPropertyValue("outlookmailsdownloadcount");
        JSONObject adtObj = new JSONObject();
        String jsnobj = adtObj.toString();
        HTTPostJson poster = new HTTPostJson(this, this, jsnobj, 2);
        poster.setContentType("application/json");
        poster.execute(url, "");

    }

    /**
     * Outlook update progress request; its result is handled in onFinish case 3.
     */
    private void updateMail() {
        String url = AppSettings.getInstance(this).getPropertyValue("outlookmailsupdatecount");
        JSONObject adtObj = new JSONObject();
        String jsnobj = adtObj.toString();
        HTTPostJson poster = new HTTPostJson(this, this, jsnobj, 3);
        poster.setContentType("application/json");
        poster.execute(url, "");

    }

    /**
     * Gmail configuration request; onFinish case 5 handles it and chains to gmailDownloadMails
     * once the status is not "0".
     */
    private void getGmailCount() {

        String url = AppSettings.getInstance(this).getPropertyValue("gmailmailscount");
        JSONObject adtObj = new JSONObject();
        String jsnobj = adtObj.toString();
        HTTPostJson poster = new HTTPostJson(this, this, jsnobj, 5);
        poster.setContentType("application/json");
        poster.execute(url, "");


    }

    /**
     * Single-stage request for other domains; onFinish case 7 reports its counts on the
     * configuration panel.
     */
    private void getotherDownload() {

        String url = AppSettings.getInstance(this).getPropertyValue("othersmailsdownloadcount");
        JSONObject adtObj = new JSONObject();
        String jsnobj = adtObj.toString();
        HTTPostJson poster = new HTTPostJson(this, this, jsnobj, 7);
        poster.setContentType("application/json");
        poster.execute(url, "");


    }



    /**
     * Gmail download progress request; its result is handled in onFinish case 6.
     */
    private void gmailDownloadMails() {

        String url = AppSettings.getInstance(
                this).getPropertyValue("gmailmailsdownloadcount");
        JSONObject adtObj = new JSONObject();
        String jsnobj = adtObj.toString();
        HTTPostJson poster = new HTTPostJson(this, this, jsnobj, 6);
        poster.setContentType("application/json");
        poster.execute(url, "");

    }

    /**
     * Gmail update progress request; its result is handled in onFinish case 8.
     */
    private void updateGmailMails() {
        String url = AppSettings.getInstance(this).getPropertyValue("gmailmailsupdatecount");

        JSONObject adtObj = new JSONObject();
        String jsnobj = adtObj.toString();
        HTTPostJson poster = new HTTPostJson(this, this, jsnobj, 8);
        poster.setContentType("application/json");
        poster.execute(url, "");

    }

    /**
     * Short duration for literal text.
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes a string resource id rather than text and shows it for the long duration.
     */
    public void showToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Dispatches on the caller id given to HTTPostJson: 1, 2 and 3 are the Outlook configuration,
     * download and update stages; 5, 6 and 8 are the Gmail ones; 7 is the other-domain stage; 4
     * resets the sync flags. Every branch catches any exception and only prints it. A bad or null
     * result therefore leaves the screen as it was.
     */
    @Override
    public void onFinish(Object result, int callerId) {
        JSONObject resultObj;
        String status, total;
        String downloaded;
        switch (callerId) {

            // Status "0" means configuration is still being prepared, so the first panel stays.
            // Any other status hides that panel, shows the download panel and starts the download
            // request.
            case 1:
                try {
                    resultObj = new JSONObject(result.toString());
                    status = resultObj.optString("status");
                    if (status.equalsIgnoreCase("0")) {
                        titel.setText("Mails Configuration Initialized. This might take a few minutes...");
                        activity.setProgressBarIndeterminateVisibility(false);
                    } else {
                        // The download request is chained here, so the next stage starts reporting
                        // without a tap on the download button.
                        downloadMails();
                        tv_ok.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        findViewById(R.id.statusl1).setVisibility(View.GONE);
                        findViewById(R.id.statusl2).setVisibility(View.VISIBLE);
                        activity.setProgressBarIndeterminateVisibility(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    resultObj = new JSONObject(result.toString());
                    status = resultObj.optString("status");
                    if (status.equalsIgnoreCase("0")) {
                        findViewById(R.id.statusl2).setVisibility(View.VISIBLE);
                        // The keys are read exactly as spelled here. optString returns an empty
                        // string for a missing key, and parseInt then throws, which the catch
                        // below absorbs.
                        downloaded = resultObj.optString("dowloaded_mails");
                        total = resultObj.optString("totalmails");
                        int j = Integer.parseInt(total);
                        int i = Integer.parseInt(downloaded);
                        // Fraction downloaded. For example, 25 of 100 gives k = 0.25f, and (int) k
                        // is 0 until the two counts are equal.
                        float k = (float) i / j;

                        // A count of "0" shows the initializing message; otherwise, for example,
                        // "25 out of 100 have been downloaded..." is shown.
                        if (downloaded.equalsIgnoreCase("0")) {
                            title2.setText("Mails Downloading Initialized. This might take a few minutes...");
                        } else {
                            title2.setText("Mails Downloading started...");
                            downloadtext.setText(downloaded + " out of " + total + " have been downloaded...");
                        }

                        // The bar gets the downloaded fraction scaled to the maximum set in the
                        // layout. With total "100", the loop runs for j1 = 0 and then 2,
                        // because j1 goes up twice per pass. That makes two calls adding (int) k.
                        mProgressBar1.setProgress((int) (k * mProgressBar1.getMax()));
                        for (int j1 = 0; j1 < total.length(); j1++) {
                            j1++;
                            mProgressBar1.incrementProgressBy((int) k);
                        }
                        activity.setProgressBarIndeterminateVisibility(false);
                    } else {
                        showToast("Mails Loaded Successfully...");
                        // finish() only schedules the activity to close, so the view updates, the
                        // stored flag and the broadcast below still run.
                        finish();
                        tv_dwn.setVisibility(View.GONE);
                        mProgressBar1.setVisibility(View.GONE);
                        title2.setText("Mails download completed");
                        // Stores "outlookstatus" as "Yes" through AppPreferences, the same store
                        // the "email" key is read from.
                        AppPreferences.getInstance(Configdatastatus.this).addToStore("outlookstatus", "Yes");
                        findViewById(R.id.statusl2).setVisibility(View.GONE);
                        activity.setProgressBarIndeterminateVisibility(false);
                        Intent intent = new Intent();
                        // Tells any receiver of com.mail.sendsafe.OUTLOOK that the mail load is
                        // done, passing "codeok" as "Yes".
                        intent.setAction("com.mail.sendsafe.OUTLOOK");
                        intent.putExtra("codeok", "Yes");
                        sendBroadcast(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same logic as case 2 for the update panel, with the roles of i and j swapped: here i
            // is the total and j the downloaded count.
            case 3:
                try {
                    resultObj = new JSONObject(result.toString());
                    status = resultObj.optString("status");
                    if (status.equalsIgnoreCase("0")) {
                        downloaded = resultObj.optString("dowloaded_mails");
                        total = resultObj.optString("totalmails");
                        int i = Integer.parseInt(total);
                        int j = Integer.parseInt(downloaded);
                        float k = (float) j / i;

                        if (downloaded.equalsIgnoreCase("0")) {
                            title3.setText("Mails Updation Initialized. This might take a few minutes...");
                        } else {
                            title3.setText("Mails Updation started...");
                            updatetxt.setText(downloaded + " out of " + total + " have been updated...");
                        }

                        mProgressBar2.setProgress((int) (k * mProgressBar2.getMax()));
                        for (int j1 = 0; j1 < total.length(); j1++) {
                            j1++;
                            mProgressBar2.incrementProgressBy((int) k);
                        }
                        activity.setProgressBarIndeterminateVisibility(false);
                    } else {

                        // Finishes as the download branch does, then records the same
                        // "outlookstatus" flag and sends the same broadcast.
                        finish();
                        tv_update.setVisibility(View.GONE);
                        mProgressBar2.setVisibility(View.GONE);
                        title3.setText("Mails Loaded Successfully...");
                        AppPreferences.getInstance(Configdatastatus.this).addToStore("outlookstatus", "Yes");
                        activity.setProgressBarIndeterminateVisibility(false);
                        Intent intent = new Intent();
                        intent.setAction("com.mail.sendsafe.OUTLOOK");
                        intent.putExtra("codeok", "Yes");
                        sendBroadcast(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Only this branch checks result for null before parsing. With status "0" it resets
            // the saved sync flags and broadcasts OUTLOOK.
            case 4:
                try {
                    if (result != null) {
                        resultObj = new JSONObject(result.toString());
                        status = resultObj.optString("status");
                        if (status.equalsIgnoreCase("0")) {
                            // reset the sync flags so the mail lists are fetched again
                            AppPreferences.getInstance(this).saveInSp("updateoutlook", true);
                            // Reads back the value just saved, so the field matches the stored
                            // flag.
                            updateoutlook = AppPreferences.getInstance(this).getFromSP("updateoutlook");
                            AppPreferences.getInstance(this).saveInSp("syncMail", false);
                            AppPreferences.getInstance(this).saveInSp("sentsyncMail", false);
                            AppPreferences.getInstance(this).saveInSp("syncMailtrash", false);
                            AppPreferences.getInstance(this).saveInSp("callSent", false);
                            AppPreferences.getInstance(this).saveInSp("callOutlooksent", false);
                            AppPreferences.getInstance(this).saveInSp("callotherssent", false);
                            AppPreferences.getInstance(this).saveInSp("callInbox", false);
                            AppPreferences.getInstance(this).saveInSp("callOutlook", false);
                            AppPreferences.getInstance(this).saveInSp("callothers", false);
                            // Sent after all the flags are written, so whoever receives it sees
                            // the reset values.
                            Intent intent = new Intent();
                            intent.setAction("com.mail.sendsafe.OUTLOOK");
                            intent.putExtra("codeok", "Yes");
                            sendBroadcast(intent);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Gmail counterpart of case 1. On a non-"0" status it starts the Gmail download and
            // switches from the configuration panel to the download panel.
            case 5:
                try {
                    resultObj = new JSONObject(result.toString());
                    status = resultObj.optString("status");
                    if (status.equalsIgnoreCase("0")) {
                        downloaded = resultObj.optString("dowloaded_mails");
                        titel.setText("Mails Configuration Initialized. This might take a few minutes...");
                        activity.setProgressBarIndeterminateVisibility(false);
                    } else {
                        gmailDownloadMails();
                        tv_ok.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        findViewById(R.id.statusl1).setVisibility(View.GONE);
                        findViewById(R.id.statusl2).setVisibility(View.VISIBLE);
                        activity.setProgressBarIndeterminateVisibility(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Gmail download progress, computed as in case 2. On completion it stores
            // "gmailstatus" and, unlike the Outlook branch, sends no OUTLOOK broadcast.
            case 6:
                try {
                    resultObj = new JSONObject(result.toString());
                    status = resultObj.optString("status");
                    if (status.equalsIgnoreCase("0")) {
                        downloaded = resultObj.optString("dowloaded_mails");
                        total = resultObj.optString("totalmails");
                        int i = Integer.parseInt(total);
                        int j = Integer.parseInt(downloaded);
                        float k = (float) j / i;

                        if (downloaded.equalsIgnoreCase("0")) {
                            title2.setText("Mails Downloading Initialized. This might take a few minutes...");
                        } else {
                            title2.setText("Mails Downloading started...");
                            downloadtext.setText(downloaded + " out of " + total + " have been downloaded...");
                        }

                        mProgressBar1.setProgress((int) (k * mProgressBar1.getMax()));
                        for (int j1 = 0; j1 < total.length(); j1++) {
                            j1++;
                            mProgressBar1.incrementProgressBy((int) k);
                        }
                        activity.setProgressBarIndeterminateVisibility(false);
                    } else {

                        showToast("Mails Loaded Successfully...");
                        finish();
                        tv_dwn.setVisibility(View.GONE);
                        mProgressBar1.setVisibility(View.GONE);
                        title2.setText("Mails Loaded Successfully...");
                        findViewById(R.id.statusl2).setVisibility(View.GONE);
                        AppPreferences.getInstance(Configdatastatus.this).addToStore("gmailstatus", "Yes");
                        activity.setProgressBarIndeterminateVisibility(false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Other-domain accounts have a single stage shown on the configuration panel:
            // countvalutext is made visible only once some mails have been downloaded.
            case 7:
                try {
                    resultObj = new JSONObject(result.toString());
                    status = resultObj.optString("status");
                    if (status.equalsIgnoreCase("0")) {
                        downloaded = resultObj.optString("dowloaded_mails");
                        total = resultObj.optString("totalmails");
                        int j = Integer.parseInt(total);
                        int i = Integer.parseInt(downloaded);
                        float k = (float) i / j;

                        if (downloaded.equalsIgnoreCase("0")) {
                            titel.setText("Mails Configuration Initialized. This might take a few minutes...");
                        } else {
                            titel.setText("Downloading Mails...");
                            countvalutext.setVisibility(View.VISIBLE);
                            countvalutext.setText(downloaded + " out of " + total + " have been downloaded...");
                        }
                        activity.setProgressBarIndeterminateVisibility(false);
                    } else {

                        // Completion stores the "othersmailtatus" key as spelled and broadcasts
                        // OUTLOOK, like the Outlook branches.
                        finish();
                        activity.setProgressBarIndeterminateVisibility(false);
                        titel.setText("Mails Loaded Successfully...");
                        tv_ok.setVisibility(View.GONE);
                        AppPreferences.getInstance(Configdatastatus.this).addToStore("othersmailtatus", "Yes");
                        Intent intent = new Intent();
                        intent.setAction("com.mail.sendsafe.OUTLOOK");
                        intent.putExtra("codeok", "Yes");
                        sendBroadcast(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            // Gmail update progress, computed as in case 3.
            case 8:
                try {
                    resultObj = new JSONObject(result.toString());
                    status = resultObj.optString("status");
                    if (status.equalsIgnoreCase("0")) {
                        downloaded = resultObj.optString("dowloaded_mails");
                        total = resultObj.optString("totalmails");
                        int i = Integer.parseInt(total);
                        int j = Integer.parseInt(downloaded);
                        float k = (float) j / i;

                        if (downloaded.equalsIgnoreCase("0")) {
                            title3.setText("Mails Updation Initialized. This might take a few minutes...");
                        } else {
                            title3.setText("Mails Updation started...");
                            updatetxt.setText(downloaded + " out of " + total + " have been updated...");
                        }

                        mProgressBar2.setProgress((int) (k * mProgressBar2.getMax()));
                        for (int j1 = 0; j1 < total.length(); j1++) {
                            j1++;
                            mProgressBar2.incrementProgressBy((int) k);
                        }
                        activity.setProgressBarIndeterminateVisibility(false);
                    } else {

                        // This completion path does not call finish(). It hides the update
                        // widgets, stores "gmailstatus" and broadcasts OUTLOOK, leaving the screen
                        // open.
                        showToast("Mails Loaded Successfully...");
                        tv_update.setVisibility(View.GONE);
                        updatetxt.setVisibility(View.GONE);
                        mProgressBar2.setVisibility(View.GONE);
                        title3.setText("Mails Loaded Successfully...");
                        AppPreferences.getInstance(Configdatastatus.this).addToStore("gmailstatus", "Yes");
                        activity.setProgressBarIndeterminateVisibility(false);
                        Intent intent = new Intent();
                        intent.setAction("com.mail.sendsafe.OUTLOOK");
                        intent.putExtra("codeok", "Yes");
                        sendBroadcast(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }

    }

    /**
     * Request failures reported here change nothing on screen; the title-bar spinner keeps
     * whatever visibility it had.
     */
    @Override
    public void onError(String errorMessages, int callerId) {

    }


}
