/*
 * Android screen that asks for a recovery email and an optional mobile number after mail setup,
 * posts them to a server endpoint read from AppSettings, then moves on to either GeneratePin or
 * Bsecure depending on the "addoutlook" intent extra. Button taps arrive in onClick, and each
 * network call is an HTTPostJson built with an integer id that comes back, with the response,
 * through onFinish or onError on this same object. onFinish switches on that id, so each request
 * helper and its case in the switch must agree on the number. A successful recovery post (id 1)
 * starts a status check (id 18) whose answer writes status flags into AppPreferences. onCreate
 * fills the three shared fields that the click handlers and request headers read later.
 */
package com.mail.sendsafe.setupMailothers;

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

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.GeneratePin;
import com.mail.sendsafe.R;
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

public class OutLookRecovery extends AppCompatActivity implements View.OnClickListener, IItemHandler {
    /**
     * emailAddress is the account being set up and is compared against the entered recovery
     * address; setuptype decides where the flow goes next, with "1" meaning GeneratePin; authid is
     * sent as the X-AUTHID header on the folder and mail requests.
     */
    private String emailAddress, setuptype,authid;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.set_recover:
                setupRecoveryMail();
                break;
            case R.id.set_skip:
               // With setuptype "1" the skip path opens GeneratePin without finish(), so this
               // screen stays on the back stack; any other value opens Bsecure and closes this
               // screen.
               if(setuptype.equalsIgnoreCase("1")){
                  Intent intent=new Intent(getApplicationContext(),GeneratePin.class);
                   startActivity(intent);
               }else {
                   Intent instart = new Intent(getApplicationContext(), Bsecure.class);
                   startActivity(instart);
                   finish();
               }
                break;
        }
    }

    @Override
    public void onFinish(Object json, int methodId) {
        // Progress is dismissed here for every id, including ids that have no case below, so a
        // dialog shown by any request is always cleared when its result arrives.
        Utils.dismissProgress();

        try {
            switch (methodId) {
                // Result of the recovery post from setupRecoveryMail. Only status "0" starts the
                // status check and leaves the screen; any other status, or a null response, leaves
                // the user here with no message.
                case 1:
                   if(json != null){
                       JSONObject output = new JSONObject(json.toString());
                        String status=output.optString("status");
                       if(status.equalsIgnoreCase("0")) {
                          checkDownloadStatus();
                           // Navigation and finish() run straight after checkDownloadStatus
                           // starts, so the id 18 result arrives after this activity has begun
                           // finishing, though the callback still targets this object.
                           if(setuptype.equalsIgnoreCase("1")){
                               Intent intent=new Intent(getApplicationContext(),GeneratePin.class);
                               startActivity(intent);
                               finish();
                           }else {
                               Intent instart = new Intent(getApplicationContext(), Bsecure.class);
                               startActivity(instart);
                               finish();
                           }
                       }
                   }

                    break;
                // Result of upDateMails; on status "0" the nine sync and fetch flags are all reset
                // to false in AppPreferences.
                case 3:
                    try {
                        Utils.dismissProgress();
                        if (json != null) {
                            JSONObject output = new JSONObject(json.toString());
                            String status = output.optString("status");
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
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Result of checkDownloadStatus. Status "0" blanks the three mail status entries,
                // and any other status marks only outlookstatus as "Yes". A null json throws
                // inside this try and is caught by the inner catch.
                case 18:

                    try {

                        JSONObject output = new JSONObject(json.toString());

                        if (output.optString("status").equalsIgnoreCase("0")) {
                            AppPreferences.getInstance(this).addToStore("outlookstatus","");
                            AppPreferences.getInstance(this).addToStore("othersmailtatus","");
                            AppPreferences.getInstance(this).addToStore("gmailstatus","");
                        } else {
                            AppPreferences.getInstance(this).addToStore("outlookstatus","Yes");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Result of folderTest: for each entry in folder_detail one fetch request is
                // posted, carrying that entry's foldername as the X-FOLDER header and the shared
                // authid, all with id 9.
                case 101:

                    try {
                        JSONObject output = new JSONObject(json.toString());
                        String status = output.optString("status");
                        if (status.equalsIgnoreCase("0")) {
                            JSONArray folderDetails = output.getJSONArray("folder_detail");
                            for (int i = 0; i < folderDetails.length(); i++) {
                                JSONObject foldersDetail = folderDetails.getJSONObject(i);

                                String url = AppSettings.getInstance(this).getPropertyValue("folderFetchOutlookmails");

                                JSONObject param = new JSONObject();

                                Item header = new Item("");
                                header.setAttribute("X-AUTHID", authid);
                                header.setAttribute("X-FOLDER", foldersDetail.getString("foldername"));

                                HTTPostJson task = new HTTPostJson(this, this, param.toString(), 9);
                                task.setContentType("application/json");
                                task.setHeaders(header);
                                task.execute(url, "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 112:
                    try {
                        JSONObject output = new JSONObject(json.toString());
                        String status = output.optString("status");
                        if (status.equalsIgnoreCase("0")) {

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the "emailId" and "addoutlook" extras and the stored authid before the buttons are
     * wired, so both click paths find their fields already set.
     */
    @Override
           protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recovery_mail);
        emailAddress=getIntent().getStringExtra("emailId");
        setuptype=getIntent().getStringExtra("addoutlook");
        authid= AppPreferences.getInstance(this).getFromStore("authid");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.recoverpin);


        setSupportActionBar(toolbar);
        // The up arrow is hidden, which leaves the hardware keys handled in onKeyDown as the only
        // way back out of this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        findViewById(R.id.set_recover).setOnClickListener(this);
        findViewById(R.id.set_skip).setOnClickListener(this);
          }

    /**
     * Posts an empty JSON body to the all_check_status URL with id 18; no progress dialog is
     * shown, because the caller is already leaving the screen.
     */
    private void checkDownloadStatus() {
        try {
            AppSettings appSettings = AppSettings.getInstance(this);
            String url = appSettings.getPropertyValue("all_check_status");
            JSONObject param = new JSONObject();
            HTTPostJson task = new HTTPostJson(this, this, param.toString(), 18);
            task.setContentType("application/json");
            task.execute(url, "");
        } catch (Exception e) {
                   e.printStackTrace();
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast and
     * focus: email format, then that the recovery address differs from the account address
     * (ignoring case), then the mobile number, which may be empty or exactly 10 characters. For
     * example "12345" is refused, while "" and "9876543210" both send the request.
     */
    private void setupRecoveryMail() {
        try {
            String altmail=((EditText)findViewById(R.id.recoveryMail)).getText().toString().toLowerCase().trim();
            if(!emailValidation(altmail)){
               showToast("Please Enter Your Recovery Email");
               ((EditText)findViewById(R.id.recoveryMail)).requestFocus();
            }else {
                if(emailAddress.equalsIgnoreCase(altmail)){
                 showToast("Recovery Email And Your Email Same");
                   ((EditText)findViewById(R.id.recoveryMail)).requestFocus();
                }else {
                    String mobilenum=((EditText)findViewById(R.id.mobilenum)).getText().toString().toLowerCase().trim();
                    // Both branches build the same request; when the field is empty the contact
                    // value is sent as an empty string.
                    if(mobilenum.length()>0){
                        if(mobilenum.length()!=10){
                            showToast("Please Enter Valid Mobile Number");
                            ((EditText)findViewById(R.id.mobilenum)).requestFocus();
                        }else {
                               // Asks for an IPv4 address, which is the empty string when the
                               // device has none.
                               String ip      = getIPAddress(true);
                            AppSettings appSettings = AppSettings.getInstance(this);
                            String url = appSettings.getPropertyValue("revover");
                            JSONObject param = new JSONObject();
                            param.put("altemail",altmail);
                            param.put("contact",mobilenum);
                            param.put("ip",ip);
                            param.put("regid",AppPreferences.getInstance(this).getFromStore("regID"));
                            HTTPostJson task = new HTTPostJson(this, this, param.toString(), 1);
                            task.setContentType("application/json");
                            task.execute(url, "");
                             // The progress dialog opened after the request starts is closed by
                             // onFinish or onError.
                             Utils.showProgress(getString(R.string.pwait),this);
                        }
                    }else {
                        String ip      = getIPAddress(true);
                        AppSettings appSettings = AppSettings.getInstance(this);
                        String url = appSettings.getPropertyValue("revover");
                        JSONObject param = new JSONObject();
                        param.put("altemail",altmail);
                        param.put("contact",mobilenum);
                        param.put("ip",ip);
                        param.put("regid",AppPreferences.getInstance(this).getFromStore("regID"));
                        HTTPostJson task = new HTTPostJson(this, this, param.toString(), 1);
                        task.setContentType("application/json");
                        task.execute(url, "");
                        Utils.showProgress(getString(R.string.pwait),this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Walks every network interface and returns the first non-loopback address of the requested
     * family, treating any address that contains ':' as IPv6. An IPv6 result loses its zone suffix
     * and is uppercased, e.g. "fe80::1%wlan0" becomes "FE80::1". When nothing matches, or an
     * exception is thrown, the result is "".
     */
    public static String getIPAddress(boolean useIPv4) {
        String sAddr = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)

                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
            // no matching address found
            sAddr = "";
        } catch (Exception e) {
            sAddr = "";
        }
        return sAddr;
    }
    public boolean emailValidation(String email) {

        boolean flag = false;

        // basic empty check
        if (email == null || email.length() == 0 || email.indexOf("@") == -1 || email.indexOf(" ") != -1) {
            return flag;
        }

        // get the total size of email
        int len = email.length();

        // get the position of @
        int index = email.indexOf("@");

        // local part and domain part; no dot may stand right next to the @
        // and the domain needs at least one dot
        final String subString = email.substring(0, index);
        final String finalString = email.substring(index + 1, len);

        if (subString.length() == 0 || finalString.length() == 0 || email.charAt(index - 1) == '.' || email.charAt(index + 1) == '.'
                || finalString.indexOf(".") == -1) {
            return flag;
        }

        char pe = '\0';
        for (int i = 0; i < finalString.length(); i++) {

            char e = finalString.charAt(i);
            // pe holds the previous character, so a domain such as "x..com" is refused at its
            // second dot.
            if (e == '.' && e == pe) {
                return flag;
            }
            pe = e;
        }

        // a second @ is not allowed
        if (finalString.indexOf("@") != -1) {
            return flag;
        }

        // So far everything seems to be ok so lets change the flag value so that
        // we can test rest of the email
        flag = true;

        // find the last dot of the domain; the top-level part after it
        // must have between 2 and 24 characters
        int i = 0;
        int lastDotAt = 0;

        // Hops from dot to dot until indexOf returns -1, leaving i on the last dot. For
        // "mail.example.com", i goes 0 to 4 to 12 and then stops; the domain cannot start with a
        // dot, since that was refused above, so starting the search at i + 1 loses nothing.
        for (; i <= finalString.length(); i++) {

            i = (lastDotAt == i) ? 0 : lastDotAt;
            lastDotAt = finalString.indexOf(".", (i + 1));

            if ((lastDotAt == i) || (lastDotAt == -1)) {
                break;
            } else {
                i = lastDotAt;
            }
        }

        {
            final String topString = finalString.substring(i + 1, finalString.length());
            // The part after the last dot must be 2 to 24 characters long: "a.b" gives "b" and is
            // refused, while "a.io" passes.
            if (topString.length() <= 1 || topString.length() >= 25) {
                return false;
            }
        }

        // local part: only 0-9 / A-Z / a-z / . / - / _ and no two dots in a row
        char pe1 = '\0';
        // Every local character must be a letter, a digit, '.', '-' or '_', and pe1 refuses
        // doubled dots such as "a..b".
        for (i = 0; i < subString.length(); i++) {

            char l = subString.charAt(i);

            if (!((l >= '0' && l <= '9') || (l >= 'A' && l <= 'Z') || (l >= 'a' && l <= 'z') || (l == '.') || (l == '-') || (l == '_'))
                    || (l == '.' && l == pe1)) {
                return false;
            }
            pe1 = l;
        }

        return flag;

    }
    /**
     * Long toasts from either a literal string or a string resource id.
     */
    public void showToast(String msg){ Toast toast =  Toast.makeText(this, msg, Toast.LENGTH_LONG); toast.show(); }

    public void showToast(int msgId){ Toast toast =  Toast.makeText(this, msgId, Toast.LENGTH_LONG); toast.show(); }

    /**
     * Any failed request, whatever its id, closes the progress dialog and shows the error text as
     * a toast.
     */
    @Override
    public void onError(String error, int methodId) {
        Utils.dismissProgress();
        showToast(error);
    }

    /**
     * Posts to the shared folderFetchOutlookmails URL with X-FOLDER "Sent Items" and id 5;
     * inboxTest and trashTest differ from it only in the folder name and the id.
     */
    private void sentTest(String authid) {
        String url = AppSettings.getInstance(this).getPropertyValue("folderFetchOutlookmails");
        JSONObject param = new JSONObject();
        Item header = new Item("");
        header.setAttribute("X-AUTHID",authid);
        header.setAttribute("X-FOLDER","Sent Items");
        HTTPostJson task = new HTTPostJson(OutLookRecovery.this, this, param.toString(), 5);
        task.setContentType("application/json");
        task.setHeaders(header);
        task.execute(url,"");
    }

    /**
     * Requests mail data with the authid and an X-DEVICETYPE header of "android"; the answer comes
     * back as id 112.
     */
    private void getOutlookData() {
        String url = AppSettings.getInstance(this).getPropertyValue("get_outlookmails");
        JSONObject param = new JSONObject();
        Item header = new Item("");
        header.setAttribute("X-AUTHID",authid);
        header.setAttribute("X-DEVICETYPE","android");
        HTTPostJson task = new HTTPostJson(OutLookRecovery.this, this, param.toString(), 112);
        task.setContentType("application/json");
        task.setHeaders(header);
        task.execute(url,"");
    }
    /**
     * Starts the update request that comes back as id 3 and shows a progress dialog, which
     * onFinish or onError closes.
     */
    private void upDateMails() {
        try {
            AppSettings appSettings = AppSettings.getInstance(this);
            String url = appSettings.getPropertyValue("update_outlookoldmails");
            JSONObject param = new JSONObject();
            Item header = new Item("");
            header.setAttribute("X-AUTHID",authid);
            HTTPostJson task = new HTTPostJson(this, this, param.toString(), 3);
            task.setContentType("application/json");
            task.setHeaders(header);
            task.execute(url, "");
            Utils.showProgress(getString(R.string.pwait),this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as sentTest but for "Inbox", coming back as id 4.
     */
    private void inboxTest(String authid) {
        String url = AppSettings.getInstance(this).getPropertyValue("folderFetchOutlookmails");
        JSONObject param = new JSONObject();
        Item header = new Item("");
        header.setAttribute("X-AUTHID",authid);
        header.setAttribute("X-FOLDER","Inbox");
        HTTPostJson task = new HTTPostJson(OutLookRecovery.this, this, param.toString(), 4);
        task.setContentType("application/json");
        task.setHeaders(header);
        task.execute(url,"");
    }


    /**
     * Same request as sentTest but for "Deleted Items", coming back as id 6.
     */
    private void trashTest(String authid) {
        String url = AppSettings.getInstance(this).getPropertyValue("folderFetchOutlookmails");
        JSONObject param = new JSONObject();
        Item header = new Item("");
        header.setAttribute("X-AUTHID",authid);
        header.setAttribute("X-FOLDER","Deleted Items");
        HTTPostJson task = new HTTPostJson(OutLookRecovery.this, this, param.toString(), 6);
        task.setContentType("application/json");
        task.setHeaders(header);
        task.execute(url,"");
    }
    /**
     * Posts to the URL stored under "outlookstatus" with id 2; no case in onFinish handles that
     * id, but the dismissProgress at its top still closes the dialog opened here.
     */
    private void checkGmailStatus() {
        try {
            AppSettings appSettings = AppSettings.getInstance(this);
            //url form properties file
            String url = appSettings.getPropertyValue("outlookstatus");

            JSONObject param = new JSONObject();

            HTTPostJson task = new HTTPostJson(this, this, param.toString(), 2);
            task.setContentType("application/json");
            task.execute(url, "");
            Utils.showProgress(getString(R.string.pwait),this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the fetch_outlook URL for the folder list as id 101, and that case in onFinish then
     * fans out one fetch per folder.
     */
    private void folderTest(String authid) {
        String url = AppSettings.getInstance(this).getPropertyValue("fetch_outlook");

        JSONObject param = new JSONObject();

        Item header = new Item("");
        header.setAttribute("X-AUTHID", authid);

        HTTPostJson task = new HTTPostJson(OutLookRecovery.this, this, param.toString(), 101);
        task.setContentType("application/json");
        task.setHeaders(header);
        task.execute(url,"");
    }

    /**
     * Home, Back and Menu each return true and ask for confirmation instead of the default action;
     * every other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        if(keyCode == KeyEvent.KEYCODE_HOME) {
            res = true;
            System.out.println("KEYCODE_HOME");
            showDialog("'HOME'");
        } else if(keyCode == KeyEvent.KEYCODE_BACK) {
            res = true;
            System.out.println("KEYCODE_BACK");
            showDialog("'BACK'");
        } else if(keyCode == KeyEvent.KEYCODE_MENU) {
            res = true;
            System.out.println("KEYCODE_MENU");
            showDialog("'MENU'");
        }
        return res;
    }

    /**
     * Ok always opens GeneratePin and finishes this screen, whatever setuptype holds, unlike the
     * skip button; Cancel, or dismissing the dialog since it is cancelable, just closes the dialog
     * and leaves the user here.
     */
    public void showDialog(String mesg)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You have pressed the " + mesg + " button. Would you like to Skip this action?").setCancelable(true).setPositiveButton("Ok",

                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,
                                        final int id)
                    {
                        dialog.cancel();
                        Intent intent=new Intent(getApplicationContext(),GeneratePin.class);
                        startActivity(intent);
                        finish();
                    }
                });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {

            public void onClick(final DialogInterface dialog, final int id)
            {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }
}
