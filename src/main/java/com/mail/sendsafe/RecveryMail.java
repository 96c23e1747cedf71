/*
 * Collects an optional recovery email and mobile number during account setup. It posts them, with
 * the device's IPv4 address and stored registration id, to a server endpoint, then moves on to the
 * PIN screen or the Bsecure screen. onCreate reads the account email and setup type from the
 * launching Intent and the auth id from AppPreferences, and these fields are shared by the click,
 * key and result handlers. Each HTTPostJson request here is given this activity as its
 * IItemHandler, and the integer flag passed to it comes back in onFinish or onError to choose how
 * the reply is handled. A successful save resets a set of sync preferences and fires a follow-up
 * download-status request before leaving the screen.
 */
package com.mail.sendsafe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * User can give Recovery Mail in this class.
 * Upon clicking this email will stored in server and above this server will also store details
 * like Contact, Ipaddress and Regid
 * </p>
 * 
 */
public class RecveryMail extends AppCompatActivity implements View.OnClickListener, IItemHandler {
    /* Declaration of variables */
    private String emailAddress, setuptype, authid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recovery_mail);
        // Either extra may be absent, leaving the field null; setuptype is later compared with "1"
        // to choose the next screen, and emailAddress is compared with the entered recovery
        // address.
        emailAddress = getIntent().getStringExtra("emailId");
        setuptype = getIntent().getStringExtra("addgmail");
        authid = AppPreferences.getInstance(this).getFromStore("authid");


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.recoverpin);
        setSupportActionBar(toolbar);
        // The toolbar shows no up arrow, so the screen is left through its two buttons, a
        // successful save, or the key handling in onKeyDown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        
        // Both buttons go through onClick, which switches on the clicked view's id.
        findViewById(R.id.set_recover).setOnClickListener(this);
        findViewById(R.id.set_skip).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_recover:
                setupRecoveryMail();
                break;
            case R.id.set_skip:
                // Setup type "1" opens GeneratePin and keeps this activity on the back stack; any
                // other value opens Bsecure and finishes this one.
                if (setuptype.equalsIgnoreCase("1")) {
                    startActivity(new Intent(getApplicationContext(), GeneratePin.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), Bsecure.class));
                    finish();
                }
                break;
        }
    }

    /**
     * <p>
     * This method will store the recovery mail and the device details like Contact, Ip address and Regid in server.
     */
    private void setupRecoveryMail() {
        try {
            // The text is lowercased and trimmed before validation, so leading or trailing spaces
            // do not fail the no-space rule, but spaces inside the address still do.
            final String altmail = ((EditText)findViewById(R.id.recoveryMail)).getText()
                    .toString().toLowerCase().trim();
            if (!emailValidation(altmail)) {
                showToast("Please Enter Your Recovery Email");
                ((EditText)findViewById(R.id.recoveryMail)).requestFocus();
            } else if (emailAddress.equalsIgnoreCase(altmail)) {
                showToast("Recovery Email And Your Email Same");
                ((EditText)findViewById(R.id.recoveryMail)).requestFocus();
            } else {
                String contact = ((EditText)findViewById(R.id.mobilenum)).getText().toString()
                        .toLowerCase().trim();
                // An empty number is allowed; otherwise only its length is checked, so a
                // ten-character entry such as "9876543210" passes while "12345" shows the error.
                if (contact.length() > 0 && contact.length() != 10) {
                    showToast("Please Enter Valid Mobile Number");
                    ((EditText)findViewById(R.id.mobilenum)).requestFocus();
                } else {
                    // Only an IPv4 address is looked up; when none is found getIPAddress returns
                    // an empty string and that is posted as the ip value.
                    String ip = getIPAddress(true);
                    // The endpoint URL is read from the settings property under the key spelled
                    // "revover", and the reply comes back to onFinish with flag 1.
                    String WmailPin = AppSettings.getInstance(this).getPropertyValue("revover");
                    JSONObject obj = new JSONObject();
                    obj.put("altemail", altmail);
                    obj.put("contact", contact);
                    obj.put("ip", ip);
                    obj.put("regid", AppPreferences.getInstance(this).getFromStore("regID"));
                    HTTPostJson setRecovery = new HTTPostJson(this, this, obj.toString(), 1);
                    setRecovery.setContentType("application/json");
                    setRecovery.execute(WmailPin, "");
                    // The progress dialog is shown after execute; onFinish and onError dismiss it.
                    Utils.showProgress(getString(R.string.pwait), this);
                }
            }
        } catch (Exception e) {
            // Any failure here, including a JSON error, is only printed; no toast is shown and the
            // user stays on this screen.
            e.printStackTrace();
        }
    }/**
     * this method include GET A list allMails from Gmail Inbox Url.
     */
    private void inboxTest(String authid) {
        String WmailPin = AppSettings.getInstance(this).getPropertyValue("fetchgmailmails");
        JSONObject obj = new JSONObject();
        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);
        item.setAttribute("X-FOLDER", "INBOX");
        HTTPostJson fetchgmailsInbox = new HTTPostJson(this, this, obj.toString(), 4);
        fetchgmailsInbox.setContentType("application/json");
        fetchgmailsInbox.setHeaders(item);
        fetchgmailsInbox.execute(WmailPin, "");
    }
    /**
     * this method include GET A list allMails from Gmail Sent Url.
     */
    private void sentTest(String authid) {
        String WmailPin = AppSettings.getInstance(this).getPropertyValue("fetchgmailmails");
        JSONObject obj = new JSONObject();
        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);
        item.setAttribute("X-FOLDER", "SENT");
        HTTPostJson fetchgmailsSent = new HTTPostJson(this, this, obj.toString(), 5);
        fetchgmailsSent.setContentType("application/json");
        fetchgmailsSent.setHeaders(item);
        fetchgmailsSent.execute(WmailPin, "");
    }
    /**
     * this method include GET A list allMails from Gmail Trash Url.
     */
    private void trashTest(String authid) {
        String WmailPin = AppSettings.getInstance(this).getPropertyValue("fetchgmailmails");
        JSONObject obj = new JSONObject();
        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);
        item.setAttribute("X-FOLDER", "TRASH");
        HTTPostJson fetchgmailsTrash = new HTTPostJson(this, this, obj.toString(), 6);
        fetchgmailsTrash.setContentType("application/json");
        fetchgmailsTrash.setHeaders(item);
        fetchgmailsTrash.execute(WmailPin, "");
    }

    private void getGmailCome() {
        try {
            String WeatherCheck = AppSettings.getInstance(this).getPropertyValue(
                    "get_gmailMails");
            JSONObject obj = new JSONObject();
            Item item = new Item("");
            item.setAttribute("X-AUTHID", authid);
            item.setAttribute("X-DEVICETYPE", "android");
            HTTPostJson getEmails = new HTTPostJson(this, this, obj.toString(), 4);
            getEmails.setContentType("application/json");
            getEmails.setHeaders(item);
            getEmails.execute(WeatherCheck, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <p>
     * this method include to get a list all folderName from Gmail Url.
     */
    private void folderTest(String authid) {
        String WmailPin = AppSettings.getInstance(this).getPropertyValue("fetchFolders");
        JSONObject obj = new JSONObject();
        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);
        HTTPostJson fetchgmailsFetchFolders = new HTTPostJson(this, this, obj.toString(), 101);
        fetchgmailsFetchFolders.setContentType("application/json");
        fetchgmailsFetchFolders.setHeaders(item);
        fetchgmailsFetchFolders.execute(WmailPin, "");
    }

    /**
     * Asks the server for the download status of all mail accounts.
     */
    private void checkDownloadStatus() {
        try {
            // Posts an empty JSON object with no extra headers; the reply arrives in onFinish as
            // flag 18, which stores the per-provider status strings.
            String statusUrl = AppSettings.getInstance(this).getPropertyValue("all_check_status");
            JSONObject obj = new JSONObject();
            HTTPostJson checkStatus = new HTTPostJson(this, this, obj.toString(), 18);
            checkStatus.setContentType("application/json");
            checkStatus.execute(statusUrl, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the Gmail status.
     */
    private void checkGmailStatus() {
        try {
            String checkUrl = AppSettings.getInstance(this).getPropertyValue("gcheckMails");
            JSONObject obj = new JSONObject();
            HTTPostJson checkMails = new HTTPostJson(this, this, obj.toString(), 2);
            checkMails.setContentType("application/json");
            checkMails.execute(checkUrl, "");
            Utils.showProgress(getString(R.string.pwait), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the old unread Gmail mails on the server.
     */
    private void upDateMails() {
        try {
            String updateUrl = AppSettings.getInstance(this).getPropertyValue("update_gmailoldmails");
            JSONObject obj = new JSONObject();
            Item item = new Item("");
            item.setAttribute("X-FOLDER", "UNREAD");
            HTTPostJson updateMails = new HTTPostJson(this, this, obj.toString(), 3);
            updateMails.setContentType("application/json");
            updateMails.setHeaders(item);
            updateMails.execute(updateUrl, "");
            Utils.showProgress(getString(R.string.pwait), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish(Object result, int flag) {
        // The progress dialog is dismissed first for every flag, including flags that have no case
        // in the switch below.
        Utils.dismissProgress();
        try {
            JSONObject obj = null;
            // Flag 1 is the recovery-mail save and 18 the download-status check; 2, 3 and 101
            // handle the other requests created with those flags.
            switch (flag) {
            case 1:
                if (result != null) {
                    obj = new JSONObject(result.toString());
                    String status = obj.optString("status");
                    // Status "0" means the save succeeded; any other status does nothing further,
                    // so the user stays here with no message.
                    if (status.equalsIgnoreCase("0")) {
                        AppPreferences.getInstance(this).saveInSp("syncMail", false);
                        AppPreferences.getInstance(this).saveInSp("sentsyncMail", false);
                        AppPreferences.getInstance(this).saveInSp("syncMailtrash", false);
                        AppPreferences.getInstance(this).saveInSp("callSent", false);
                        AppPreferences.getInstance(this).saveInSp("callOutlooksent", false);
                        AppPreferences.getInstance(this).saveInSp("callotherssent", false);
                        AppPreferences.getInstance(this).saveInSp("callInbox", false);
                        AppPreferences.getInstance(this).saveInSp("callOutlook", false);
                        AppPreferences.getInstance(this).saveInSp("callothers", false);
                        // The status request is sent before this activity finishes, and its reply
                        // is handled by case 18 of this same method.
                        checkDownloadStatus();
                        // Unlike the Skip button, both branches here finish this activity after
                        // starting the next screen.
                        if (setuptype.equalsIgnoreCase("1")) {
                            AppPreferences.getInstance(this).getFromStore("email");
                            startActivity(new Intent(getApplicationContext(), GeneratePin.class));
                            finish();
                        } else {
                            startActivity(new Intent(getApplicationContext(),
                                    Bsecure.class));
                            finish();
                        }
                    }
                }
                break;
            case 2:
                if (result != null) {
                    obj = new JSONObject(result.toString());
                }
                break;
            case 3:
                Utils.dismissProgress();
                if (result != null) {
                    obj = new JSONObject(result.toString());
                    String status = obj.optString("status");
                    if (status.equalsIgnoreCase("0")) {

                        // On success the PIN screen starts as the root of a fresh task. setFlags
                        // replaces the whole flag set on each call, so only the last call takes
                        // effect and the intent carries NEW_TASK with CLEAR_TASK, which clears the
                        // existing task first.
                        Intent startMain = new Intent(getApplicationContext(), GeneratePin.class);
                        startMain.setAction(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(startMain);
                        finish();
                    }
                }
                break;

            case 101:
                // This case has no null check; a null result throws here and is caught by the
                // outer catch, which only prints the stack trace.
                obj = new JSONObject(result.toString());
                String status = obj.optString("status");
                if (status.equalsIgnoreCase("0")) {
                    JSONArray details = obj.getJSONArray("folder_detail");
                    // One fetch request is sent per entry of folder_detail, each naming its folder
                    // in the X-FOLDER header and replying with flag 9; a reply listing three
                    // folders starts three requests.
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject object = details.getJSONObject(i);
                        String WmailPin = AppSettings.getInstance(this).getPropertyValue(
                                "fetchgmailmails");
                        JSONObject obj1 = new JSONObject();
                        Item item = new Item("");
                        item.setAttribute("X-AUTHID", authid);
                        item.setAttribute("X-FOLDER", object.getString("foldername"));
                        HTTPostJson fetchgmailsFetchFolders = new HTTPostJson(this, this, obj1.toString(), 9);
                        fetchgmailsFetchFolders.setContentType("application/json");
                        fetchgmailsFetchFolders.setHeaders(item);
                        fetchgmailsFetchFolders.execute(WmailPin, "");
                    }
                }
                break;
            case 18:
                obj = new JSONObject(result.toString());
                // status is the variable declared under case 101: all cases of a switch share one
                // scope, so it is visible here and is assigned before it is read.
                status = obj.optString("status");

                // Status "0" clears all three provider status strings to empty; any other status
                // sets only gmailstatus to "Yes" and leaves the other two as they were.
                if (status.equalsIgnoreCase("0")) {
                    AppPreferences.getInstance(this).addToStore("outlookstatus", "");
                    AppPreferences.getInstance(this).addToStore("othersmailtatus", "");
                    AppPreferences.getInstance(this).addToStore("gmailstatus", "");
                } else {
                    AppPreferences.getInstance(this).addToStore("gmailstatus", "Yes");

                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int flag) {
        // For any flag, an error dismisses the progress dialog and shows the error text as a long
        // toast; there is no navigation and no retry.
        Utils.dismissProgress();
        showToast(error);
    }

    /**
     * Takes a string resource id, which Toast resolves to its text.
     */
    public void showToast(int text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Walks the network interfaces and returns the first non-loopback address of the requested
     * family, in enumeration order. Text without ':' counts as IPv4. For IPv6 the zone suffix
     * after '%' is cut off and the rest uppercased, so "fe80::1%wlan0" becomes "FE80::1".
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;
                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%');
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim)
                                        .toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // An empty string is returned when no address matches, or when anything in the enumeration
        // throws, since the catch above swallows it.
        return "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // HOME, BACK and MENU are consumed here and open the skip dialog instead of their default
        // action; any other key returns false, reporting it as not handled, without calling the
        // superclass.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            System.out.println("KEYCODE_HOME");

            showSkipDialog("'HOME'");
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.out.println("KEYCODE_BACK");
            showSkipDialog("'BACK'");
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            System.out.println("KEYCODE_MENU");
            showSkipDialog("'MENU'");
        } else {
            result = false;
        }

        return result;

    }

    /**
     * Builds a cancelable confirmation naming the key, e.g. "You have pressed the 'BACK'
     * button...". Ok opens GeneratePin and finishes this activity whatever the setup type; Cancel
     * only closes the dialog.
     */
    void showSkipDialog(String value) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog
                .setMessage("You have pressed the "
                        + value
                        + " button. Would you like to Skip this action?")
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // close the dialog box and skip to the pin generation screen
                        dialog.cancel();
                        Intent generatePinIntent = new Intent(getApplicationContext(),
                                GeneratePin.class);
                        startActivity(generatePinIntent);
                        finish();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Hand-written address check that returns true only when every rule below passes; the address
     * is split at its first '@' into a local part and a domain.
     */
    public boolean emailValidation(String email) {
        boolean emailok = false;
        int atindex, ptindex;
        // Null, empty, '@'-less or space-containing input is rejected at once.
        if ((email == null) || (email.length() == 0) || (email.indexOf("@") == -1)
                || (email.indexOf(" ") != -1)) {
            emailok = false;
        } else {
            atindex = email.indexOf("@");
            int elength = email.length();
            String firsthalfemail = email.substring(0, atindex);
            String secondhalfemail = email.substring(atindex + 1, elength);
            int flength = firsthalfemail.length();
            int slength = secondhalfemail.length();
            if ((flength == 0) || (slength == 0) || (email.charAt(atindex - 1) == ('.'))
                    || (email.charAt(atindex + 1) == ('.')) || secondhalfemail.indexOf(".") == -1) {
                emailok = false;
            } else {

                char temp1 = '\0';
                char temp2 = '\0';
                // Two dots in a row anywhere in the domain, as in "a@b..com", return false
                // immediately.
                for (int i = 0; i < secondhalfemail.length(); i++) {

                    temp2 = temp1;
                    temp1 = secondhalfemail.charAt(i);
                    if (temp1 == '.' && temp1 == temp2) {
                        return emailok;
                    }
                }

                if (secondhalfemail.indexOf("@") == -1) {
                    ptindex = 0;
                    int temp = ptindex;

                    // find the position of the last '.' in the domain part
                    while (true) {
                        temp = ptindex;
                        ptindex = secondhalfemail.indexOf(".", (temp + 1));
                        if (ptindex == temp || ptindex == -1) {
                            break;
                        }
                    }
                    // For the domain "mail.example.com" the loop finds dots at 4 and 12, stops
                    // with temp at 12, and the extension taken here is "com".
                    String l_strext = secondhalfemail.substring(temp + 1);

                    int siglen = l_strext.length();
                    if (siglen <= 1 || siglen >= 25) {
                        emailok = false;
                    } else {
                        emailok = true;

                        char last = '\0', last2 = '\0';

                        for (int i = 0; i < firsthalfemail.length(); i++) {
                            last2 = last;
                            last = firsthalfemail.charAt(i);
                            if ((last < 48 || last > 57) && (last < 65 || last > 90)
                                    && (last < 97 || last > 122) && (last != 46) && (last != 45) && (last != 95)) {
                                emailok = false;
                                break;
                            } else if (((last >= 48 && last <= 57) || (last >= 65 && last <= 90)
                                    || (last >= 97 && last <= 122) || (last == 46) || (last == 45) || (last == 95))
                                    && last2 == 46 && last2 == last) {
                                emailok = false;
                                break;
                            } else {
                                emailok = true;
                            }
                        }
                    }
                }
            }
        }

        return emailok;
    }
}
