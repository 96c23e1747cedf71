/*
 * Collects a new mail account's details from a form, checks them on the device, posts them as JSON
 * to the configured "new_accountsetup" URL, and then reacts to the server's replies. Every network
 * call is an HTTPostJson task that reports back through onFinish with the integer id it was
 * created with, and onFinish switches on that id to choose the next step. A successful
 * registration (id 1) stores the email and authid in AppPreferences. It may also start a folder
 * fetch (id 2) that leads to a send call (id 3), and it shows a dialog whose OK button opens
 * GeneratePin in a fresh task. The authid field is the shared state: follow-up requests send it as
 * the X-AUTHID header, so they only work after response 1 has set it.
 */
package com.mail.sendsafe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.mail.sendsafe.animations.TooltipWindow;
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

/*
*This activity class used to register a mail account */
public class WebRegister extends AppCompatActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, IItemHandler {
    /**
     * The two spinners are backed by the fixed porttype and ssltype arrays, so whatever is
     * selected is always one of those strings.
     */
    private Spinner port_type, ssl_type;
    private CheckBox remberMe;
    /**
     * Holds the SSL spinner's selection. When the manual setup box is checked, mailSetup maps it
     * to the server's wire value ("ssl" or "notls"). Otherwise it keeps the display text, but that
     * value is not sent.
     */
    String sslMode = null;
    private String[] porttype, ssltype;
    private ArrayAdapter<String> port_adapter, ssl_adapter;
    private TooltipWindow tipWindow;
    /**
     * Null until a status "0" registration reply sets it in onFinish case 1. Every follow-up
     * request copies it into its X-AUTHID header.
     */
    private String authid = null;
    /**
     * Set from the registration reply. Only the value "New User" (compared ignoring case) triggers
     * the folder fetch.
     */
    private String newuser;


    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The layout must be set before any findViewById call below, or those lookups return null
        // and the casts and listener calls fail.
        setContentView(R.layout.activity_add_account);
        //initailze the views
        tipWindow = new TooltipWindow(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Setup Mail Account");
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //set the views Typeface as raleway
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
        ((EditText) findViewById(R.id.et_fname)).setTypeface(typeface);
        ((EditText) findViewById(R.id.et_lname)).setTypeface(typeface);
        ((EditText) findViewById(R.id.et_email)).setTypeface(typeface);
        ((EditText) findViewById(R.id.et_password)).setTypeface(typeface);
        ((EditText) findViewById(R.id.et_cahnge_password)).setTypeface(typeface);
        ((EditText) findViewById(R.id.et_email_recovery)).setTypeface(typeface);
        ((EditText) findViewById(R.id.et_icome_server)).setTypeface(typeface);
        ((EditText) findViewById(R.id.et_conatct)).setTypeface(typeface);
        // Both clickable views route to this activity's onClick, which tells them apart by view
        // id.
        findViewById(R.id.tv_connect_btn).setOnClickListener(this);
        findViewById(R.id.et_tooltip).setOnClickListener(this);

        port_type = (Spinner) findViewById(R.id.et_port);
        ssl_type = (Spinner) findViewById(R.id.et_ssl);
        remberMe = (CheckBox) findViewById(R.id.check_rember);
        //here set the port types
        porttype = new String[]{"110", "143", "993"};

        //here set the ssl types
        ssltype = new String[]{"SSL/TLS", "NOTLS"};

        // Each spinner shows its closed state with spinner_textcolor_item and its open list with
        // custom_spinner_dropdown_item.
        ssl_adapter = new ArrayAdapter<String>(this, R.layout.spinner_textcolor_item, ssltype);
        ssl_adapter
                .setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        ssl_type.setAdapter(ssl_adapter);

        port_adapter = new ArrayAdapter<String>(this, R.layout.spinner_textcolor_item, porttype);
        port_adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        port_type.setAdapter(port_adapter);

        // The checkbox only toggles the manual server panel. mailSetup reads isChecked again later
        // to decide whether to validate and send the server fields.
        remberMe.setOnCheckedChangeListener(this);

    }

    @Override
    protected void onDestroy() {
        // The tooltip is dismissed before super.onDestroy so its popup is not left attached to an
        // activity that is going away.
        if (tipWindow != null && tipWindow.isTooltipShown()) {
            tipWindow.dismissTooltip();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_connect_btn:
                mailSetup();
                break;

            case R.id.et_tooltip:
                // The isTooltipShown guard means repeated taps do not stack a second tooltip over
                // the first.
                if (!tipWindow.isTooltipShown()) {
                    tipWindow.showToolTip(v);
                }
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.check_rember:
                // VISIBLE shows the incoming server, port and SSL fields. GONE hides them and also
                // removes their space from the layout.
                if (isChecked) {
                    ((LinearLayout) findViewById(R.id.mail_manual_setup)).setVisibility(View.VISIBLE);
                } else {
                    ((LinearLayout) findViewById(R.id.mail_manual_setup)).setVisibility(View.GONE);
                }
                break;

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The toast is created with the short duration, and a Handler on the calling thread cancels it
     * after time milliseconds. onFinish uses 5000 for server error descriptions.
     */
    public void showToast(String msg, int time) {
        final Toast toast = Toast.makeText(WebRegister.this, msg, Toast.LENGTH_SHORT);
        toast.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, time);
    }

    public void showToast(int msg) {
        Toast.makeText(WebRegister.this, msg, Toast.LENGTH_LONG).show();
    }

    public void showToast(String msg) {
        Toast.makeText(WebRegister.this, msg, Toast.LENGTH_LONG).show();
    }

    // android mail setup
    @SuppressWarnings("static-access")
    private void mailSetup() {
        // Each check below shows a message, focuses the offending field and returns early, so no
        // request is sent until every rule passes. Any exception, for example from building the
        // JSON, is only printed.
        try {

            String uname = "";
            uname = ((EditText) findViewById(R.id.et_fname)).getText().toString().trim();
            if (uname.length() == 0) {
                showToast("Please Enter Your First Name");
                ((EditText) findViewById(R.id.et_fname)).requestFocus();
                return;
            }
            String lname = "";
            lname = ((EditText) findViewById(R.id.et_lname)).getText().toString().trim();

            if (lname.length() == 0) {
                showToast("Please Enter Your Last Name");
                ((EditText) findViewById(R.id.et_lname)).requestFocus();
                return;
            }
            String email = "";
            email = ((EditText) findViewById(R.id.et_email)).getText().toString().toLowerCase()
                    .trim();

            if (email.length() == 0) {
                showToast(R.string.peei);
                ((EditText) findViewById(R.id.et_email)).requestFocus();
                return;
            } else {
                if (!emailValidation(email)) {
                    showToast(R.string.peavei);
                    ((EditText) findViewById(R.id.et_email)).requestFocus();
                    return;
                }
            }
            String pwd = "";
            pwd = ((EditText) findViewById(R.id.et_password)).getText().toString().trim();

            if (pwd.length() == 0) {
                showToast(R.string.pePswd);
                ((EditText) findViewById(R.id.et_password)).requestFocus();
                return;
            }

            String cpwd = "";
            cpwd = ((EditText) findViewById(R.id.et_cahnge_password)).getText().toString()
                    .trim();

            if (cpwd.length() == 0) {
                showToast(R.string.conform_passss);
                ((EditText) findViewById(R.id.et_cahnge_password)).requestFocus();
                return;
            }
            // Both passwords are compared after trimming, so leading or trailing spaces never
            // cause a mismatch.
            if (!pwd.equals(cpwd)) {
                showToast(R.string.cpmm);
                ((EditText) findViewById(R.id.et_cahnge_password)).requestFocus();
                return;
            }
            String email_rcv = "";
            email_rcv = ((EditText) findViewById(R.id.et_email_recovery)).getText().toString()
                    .toLowerCase().trim();
            // The recovery address is optional. An empty value skips both checks and is sent as
            // "altemail": "".
            if (email_rcv.length() > 0) {
                if (!emailValidation(email_rcv)) {
                    showToast(R.string.peavei);
                    ((EditText) findViewById(R.id.et_email_recovery)).requestFocus();
                    return;
                } else if (email.equals(email_rcv)) {
                    showToast("Recovery Email Address Cannot Be Same As User Email Address");
                    ((EditText) findViewById(R.id.et_email_recovery)).requestFocus();
                    return;
                }
            }

            String mobile = "";

            mobile = ((EditText) findViewById(R.id.et_conatct)).getText().toString().trim();

            if (mobile.length() > 0) {
                // The mobile number is optional, but any non-empty value must be exactly 10
                // characters long. Only the length is checked here.
                if (mobile.length() != 10) {
                    showToast("Please Enter Valid Mobile Number");
                    ((EditText) findViewById(R.id.et_conatct)).requestFocus();
                    return;
                }
            }
            String incomServer = ((EditText) findViewById(R.id.et_icome_server)).getText().toString().trim();

            String portType = port_type.getSelectedItem().toString();

            sslMode = ssl_type.getSelectedItem().toString();

            // The server, port and SSL values are validated and converted only when the manual
            // setup box is checked. Otherwise they are read but replaced with empty strings in the
            // JSON.
            if (remberMe.isChecked()) {
                if (incomServer.length() == 0) {
                    showToast("Please Enter Incoming Mail Server");
                    ((EditText) findViewById(R.id.et_icome_server)).requestFocus();
                    return;
                }

                if (portType.length() == 0) {
                    showToast("Please Select Port");
                    ((Spinner) findViewById(R.id.et_port)).requestFocus();
                    return;
                }

                // The spinner's display text is mapped to the lowercase token the server expects,
                // so "SSL/TLS" becomes "ssl" and "NOTLS" becomes "notls".
                if (sslMode.equalsIgnoreCase("SSL/TLS"))
                    sslMode = "ssl";

                if (sslMode.equalsIgnoreCase("NOTLS"))
                    sslMode = "notls";
            }


            // Passing true asks for the first non-loopback IPv4 address. If none is found, the
            // value is "" and "ip" is sent empty.
            String IP = getIPAddress(true);

            String url = AppSettings.getInstance(this).getPropertyValue("new_accountsetup");

            JSONObject object = new JSONObject();

            object.put("uname", uname.trim());
            object.put("lname", lname.trim());
            object.put("email", email.trim());
            object.put("altemail", email_rcv.trim());
            object.put("password", pwd.trim());

            if (remberMe.isChecked()) {
                object.put("incoming", incomServer.trim());
                object.put("incomingport", portType.trim());
                object.put("incomingsecure", sslMode.trim());
            } else {
                object.put("incoming", "");
                object.put("incomingport", "");
                object.put("incomingsecure", "");
            }

            object.put("ip", IP);
            object.put("contact", mobile.trim());
            // The registration id previously saved under "regID" is included so the server can
            // link this account to the device.
            object.put("regid", AppPreferences.getInstance(this).getFromStore("regID"));

            // Request id 1 sends the reply to onFinish case 1. The last constructor argument must
            // match that case label.
            HTTPostJson postJobTask = new HTTPostJson(this, this, object.toString(),
                    1);
            postJobTask.setContentType("application/json");
            postJobTask.execute(url, "");

            String msg = getString(R.string.pwait);

            // The progress dialog is shown after the task starts and is dismissed at the top of
            // onFinish for every response.
            Utils.showProgress(msg, this);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean emailValidation(String email) {
        boolean isValid = false;

        if (email != null && email.length() != 0) {

            // An address with no '@' or with any space is rejected at once. Only the first '@' is
            // used to split the address.
            if (email.indexOf("@") == -1 || email.indexOf(" ") != -1) {
                return isValid;
            }
            int lindx = email.length();
            int ch5 = email.indexOf("@");
            String as = email.substring(0, ch5);
            String as1 = email.substring(ch5 + 1, lindx);
            if (as.length() == 0 || as1.length() == 0) {
                return isValid;
            }
            // A dot directly before or after the '@' fails. Both indexes are in range because the
            // local and domain parts were just shown to be non-empty.
            if ((email.charAt(ch5 - 1)) == '.'
                    || (email.charAt(ch5 + 1)) == '.') {
                return isValid;
            }

            if (as1.indexOf(".") == -1) {
                return isValid;
            }
            char ch = '\0';
            for (int i = 0; i < as1.length(); i++) {
                char cr = as1.charAt(i);
                // ch remembers the previous character, so "a..b" in the domain is caught when the
                // second dot meets the first.
                if (cr == '.' && cr == ch) {
                    return isValid;
                }
                ch = cr;

            }
            if (as1.indexOf("@") != -1) {
                return isValid;
            }

            // find the last dot of the domain part
            ch5 = 0;
            // Walks forward from each dot to the next one to reach the last dot. For
            // "mail.host.net" ch5 moves 4, then 9, and stops when indexOf returns -1. Starting the
            // search at index 1 is safe because a leading dot was already rejected.
            while (true) {
                int ch6 = as1.indexOf(".", ch5 + 1);
                if (ch6 == ch5) {
                    break;
                }
                if (ch6 == -1) {
                    break;
                }
                ch5 = ch6;

            }
            as1 = as1.substring(ch5 + 1);

            // The top label after the last dot must be 2 to 24 characters long, so "x.c" fails and
            // "x.co" passes.
            if (as1.length() <= 1 || as1.length() >= 25) {
                return isValid;
            }

            ch = '\0';
            // Only the local part is limited to letters, digits, '.', '-' and '_'. Consecutive
            // dots there are rejected the same way as in the domain.
            for (int i = 0; i < as.length(); i++) {
                char cr = as.charAt(i);
                if (((cr < '0' || cr > '9') && (cr < 'A' || cr > 'Z') && (cr < 'a' || cr > 'z')
                        && cr != '.' && cr != '-' && cr != '_')
                        || (cr == '.' && cr == ch)) {
                    return isValid;
                }
                ch = cr;

            }
            isValid = true;
        }

        return isValid;

    }

    // getting the IPAddress
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces and their addresses are scanned in the order the platform lists them, and
            // the first non-loopback match for the requested family wins.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();

                        // IPv6 text always contains ':' and IPv4 text never does, so the colon
                        // alone decides the family.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // The zone suffix is removed and the text is upper-cased, so
                                // "fe80::1%wlan0" is returned as "FE80::1".
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Returned when no address matches or when enumerating the interfaces throws. Callers get
        // "" rather than null.
        return "";
    }

    // posts to the otherssend service
    private void callSend() {
        // Sends an empty JSON body and passes the account only through the X-AUTHID header. Its
        // request id 3 has no case in onFinish, so the reply only dismisses the progress dialog.
        String url = AppSettings.getInstance(this).getPropertyValue("otherssend");
        JSONObject iparm = new JSONObject();

        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);

        HTTPostJson postJobTask = new HTTPostJson(this, this, iparm.toString(),
                3);

        postJobTask.setContentType("application/json");
        postJobTask.setHeaders(item);
        postJobTask.execute(url, "");
    }

    // requests the other ids mails
    private void callotherIds() {
        // Uses request id 4, so its reply goes to onFinish case 4, which then fetches every mail
        // folder.
        String url = AppSettings.getInstance(this).getPropertyValue("getOtherids_mails");
        JSONObject iparm = new JSONObject();

        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);

        HTTPostJson postJobTask = new HTTPostJson(this, this, iparm.toString(),
                4);

        postJobTask.setContentType("application/json");
        postJobTask.setHeaders(item);
        postJobTask.execute(url, "");
    }

    // requests the inbox mails
    private void inboxTest(String authid) {
        // Folder fetches share one URL and differ only in the X-FOLDER header. "INBOX" here is the
        // root that the other folder names are built on with a '.' separator.
        String url = AppSettings.getInstance(this).getPropertyValue("folderFetchmails");
        String folder = "INBOX";

        JSONObject iparm = new JSONObject();

        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);
        item.setAttribute("X-FOLDER", folder);

        // Ids 7, 8, 5 and 6 have no case in onFinish, so replies to these folder fetches are not
        // read in this class.
        HTTPostJson postJobTask = new HTTPostJson(this, this, iparm.toString(),
                7);

        postJobTask.setContentType("application/json");
        postJobTask.setHeaders(item);
        postJobTask.execute(url, "");

    }

    // requests the drafts mails
    private void drafts(String authid) {
        String url = AppSettings.getInstance(this).getPropertyValue("folderFetchmails");
        String folder = "INBOX.Drafts";

        JSONObject iparm = new JSONObject();

        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);
        item.setAttribute("X-FOLDER", folder);

        HTTPostJson postJobTask = new HTTPostJson(this, this, iparm.toString(),
                8);

        postJobTask.setContentType("application/json");
        postJobTask.setHeaders(item);
        postJobTask.execute(url, "");

    }

    // requests the trash mails
    private void trashTest(String authid) {
        String url = AppSettings.getInstance(this).getPropertyValue("folderFetchmails");
        String folder = "INBOX.Trash";

        JSONObject iparm = new JSONObject();

        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);
        item.setAttribute("X-FOLDER", folder);

        HTTPostJson postJobTask = new HTTPostJson(this, this, iparm.toString(),
                5);

        postJobTask.setContentType("application/json");
        postJobTask.setHeaders(item);
        postJobTask.execute(url, "");

    }

    // requests the sent mails
    private void sentTest(String authid) {
        // Unlike the other folders, the sent folder is read from its own "sentFetchmails" URL, and
        // it reuses request id 4.
        String url = AppSettings.getInstance(this).getPropertyValue("sentFetchmails");
        String folder = "INBOX.Sent";

        JSONObject iparm = new JSONObject();

        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);
        item.setAttribute("X-FOLDER", folder);

        HTTPostJson postJobTask = new HTTPostJson(this, this, iparm.toString(),
                4);

        postJobTask.setContentType("application/json");
        postJobTask.setHeaders(item);
        postJobTask.execute(url, "");

    }

    // requests the mail folders
    private void folderTest(String authid) {
        String url = AppSettings.getInstance(this).getPropertyValue("fetchFolders");

        JSONObject iparm = new JSONObject();

        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);

        // Id 2 leads to onFinish case 2, which calls callSend whatever status comes back.
        HTTPostJson postJobTask = new HTTPostJson(this, this, iparm.toString(),
                2);

        postJobTask.setContentType("application/json");
        postJobTask.setHeaders(item);
        postJobTask.execute(url, "");

    }

    /*
   * launcherActivity starts the given activity as a new task and closes this one
   */
    private void launcherActivity(Class<?> ser) {
        // ACTION_MAIN with CATEGORY_HOME marks the target as an entry screen, and finish removes
        // this form so Back does not return to it.
        Intent myIntent = new Intent(this, ser);
        myIntent.setAction(Intent.ACTION_MAIN);
        myIntent.addCategory(Intent.CATEGORY_HOME);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // setFlags replaces rather than adds, so only CLEAR_TASK with NEW_TASK take effect.
        // Together they clear the existing back stack and start the target at the root of a new
        // task.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
        finish();
    }

    // Options menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the form the same way Back does. The event is still
            // handed to super afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // OnFinish it's a callback method for every HttpPostJson task
    @Override
    public void onFinish(Object result, int requestId) {
        // The progress dialog is dismissed first for every request id, including ids that have no
        // case below.
        Utils.dismissProgress();


        try {

            switch (requestId) {
                case 1:

                    // A null result for registration produces no message; only the progress dialog
                    // goes away.
                    if (result != null) {
                        JSONObject json = new JSONObject(result.toString());

                        String status = json.optString("status");

                        // Status "0" means success. The email is read back from the field
                        // (trimmed, not lower-cased) and stored under both "email" and
                        // "emailprimary", together with the authid.
                        if (status.equalsIgnoreCase("0")) {
                            authid = json.optString("authid");
                            newuser = json.optString("newuser");

                            String useremail = ((EditText) findViewById(R.id.et_email)).getText().toString().trim();
                            AppPreferences.getInstance(WebRegister.this).addToStore("email", useremail);
                            AppPreferences.getInstance(WebRegister.this).addToStore("emailprimary", useremail);
                            AppPreferences.getInstance(WebRegister.this).addToStore("authid", json.optString("authid"));
                            // The folder fetch starts before the dialog is shown, so it runs in
                            // the background while the user reads the message.
                            if (newuser.equalsIgnoreCase("New User")) {
                                folderTest(authid);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(this);

                            // The server's description is rendered as HTML. The dialog cannot be
                            // cancelled, so OK is the only way out, and it leaves for GeneratePin.
                            builder.setMessage(android.text.Html.fromHtml(json.optString("statusdescription").toString())).setCancelable(false)
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            launcherActivity(GeneratePin.class);
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();

                        } else {
                            // Failure descriptions are shown in a toast that is cancelled after
                            // 5000 ms.
                            showToast(json.optString("statusdescription"), 5000);
                        }
                    }
                    break;

                case 2:

                    try {
                        // A null or non-JSON result throws here and is caught by the inner catch,
                        // so callSend is skipped in that case.
                        JSONObject json = new JSONObject(result.toString());
                        String status = json.optString("status");
                        if (status.equalsIgnoreCase("0")) {
                            callSend();
                        } else {
                            callSend();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 4:

                    // This case has no inner try, so a null result throws and is only printed by
                    // the outer catch.
                    JSONObject json = new JSONObject(result.toString());

                    String status = json.optString("status");
                    // On success the four fixed folders are requested first, followed by one
                    // request per sub folder saved under "folder_detail".
                    if (status.equalsIgnoreCase("0")) {

                        inboxTest(authid);

                        sentTest(authid);

                        trashTest(authid);

                        drafts(authid);

                        String json_folder_detail = AppPreferences.getInstance(WebRegister.this)
                                .getFromStore("folder_detail");

                        // "folder_detail" must hold a JSON array of objects with a "foldername"
                        // key. A missing or malformed value throws, and the per-folder requests
                        // are skipped.
                        JSONArray jsonarray = new JSONArray(json_folder_detail);

                        // request the mails of every stored sub folder
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jobj = jsonarray.getJSONObject(i);

                            // Sub folder names are nested under the inbox, so a stored "Work" is
                            // requested as "INBOX.Work".
                            StringBuffer fFolder = new StringBuffer().append("INBOX").append('.').append(jobj.getString("foldername"));

                            String url = AppSettings.getInstance(this).getPropertyValue("folderFetchmails");
                            String folder = fFolder.toString();

                            JSONObject iparm = new JSONObject();

                            Item item = new Item("");
                            item.setAttribute("X-AUTHID", authid);
                            item.setAttribute("X-FOLDER", folder);

                            // Each sub folder gets its own task with id 6. Replies fall to
                            // default, so none of them are read here.
                            HTTPostJson postJobTask = new HTTPostJson(this, this, iparm.toString(),
                                    6);

                            postJobTask.setContentType("application/json");
                            postJobTask.setHeaders(item);
                            postJobTask.execute(url, "");

                        }


                    }

                    break;

                default:
                    break;
            }


        } catch (Exception e) {
            // Any exception while handling a reply is printed and swallowed, so the user sees no
            // error message.
            e.printStackTrace();
        }

    }

    // OnError callBack
    @Override
    public void onError(String what, int requestID) {

    }
}
