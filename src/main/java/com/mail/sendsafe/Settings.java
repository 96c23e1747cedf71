/*
 * Runs the settings screen: each row opens another screen, a share or store intent, or a dialog,
 * and two switches keep their state as booleans in the "bsecure" preferences file. The feedback,
 * wallet, business wallet and redeem actions send JSON requests, and every reply comes back
 * through onFinish with the request code given at send time. onError handles failures from all of
 * them. Two dialog fields carry state between steps: mDialogHelp must be open before feedback can
 * be submitted, and a wallet dialog from reply code 2 or 4 must exist before a redeem reply (code
 * 3) dismisses it.
 */
package com.mail.sendsafe;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.account.BusinessUsers;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.controls.ColorGenerator;
import com.mail.sendsafe.controls.TextDrawable;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;
import com.mail.sendsafe.web.AboutUs;
import com.mail.sendsafe.web.AllWebtypes;
import com.mail.sendsafe.web.UserGuide;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends AppCompatActivity implements View.OnClickListener, IItemHandler {
    private Switch             switch_btn, sec_sw_btn;
    private AudioManager       amanager;
    /**
     * Starts at 0 in every new instance and is only incremented on exit, so one visit through back
     * or Up stores 1 under "count", never a running total.
     */
    private int                count          = 0;
    /**
     * mDialogHelp is replaced on every help tap and read by feedBackReport and
     * parseRegistrationResponse; mWalletDialog is rebuilt on every wallet reply and dismissed by
     * the redeem reply.
     */
    private Dialog             mDialogHelp, mWalletDialog;
    /**
     * Configured once in onCreate and reused for every wallet reply to draw the round two-letter
     * avatar.
     */
    private TextDrawable.IBuilder builder         = null;
    private ColorGenerator     generator      = ColorGenerator.MATERIAL;

    /**
     * Shared by the feedback dialog's buttons and by the personal wallet dialog's signup row, so
     * the switch has to tolerate ids from both layouts.
     */
    View.OnClickListener dialogButtonListener = new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                                      // The keyboard is hidden before any branch runs, so
                                                      // it closes even when validation fails or the dialog
                                                      // stays open.
                                                      imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                                      switch (v.getId()) {
                                                      case R.id.submit:
                                                          if (isNetworkAvailable()) {
                                                              feedBackReport();
                                                          } else {
                                                              showToast("No network found...");
                                                          }
                                                          break;
                                                      case R.id.fl_cancel:
                                                          mDialogHelp.cancel();
                                                          break;

                                                      // The personal wallet dialog's signup_users row ends
                                                      // up here, so tapping it only hides the keyboard.
                                                      default:
                                                          break;
                                                      }

                                                  }
                                              };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.settings);
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uppercase white text on a round shape; the text and colour are supplied per email when a
        // wallet reply arrives.
        builder = TextDrawable.builder()
                              .beginConfig()
                              .toUpperCase()
                              .textColor(Color.WHITE)
                              .endConfig()
                              .round();

        /** Show change password only for accounts on the app's own mail domain ***/
        if (AppPreferences.getInstance(this).getFromStore("email").endsWith("@mail.example")) {
            findViewById(R.id.change_password).setVisibility(View.VISIBLE);
            findViewById(R.id.change_password).setOnClickListener(this);
        }

        findViewById(R.id.help_set).setOnClickListener(this);
        findViewById(R.id.userguid).setOnClickListener(this);
        findViewById(R.id.rateapp).setOnClickListener(this);
        findViewById(R.id.about_us).setOnClickListener(this);
        findViewById(R.id.invite_people).setOnClickListener(this);
        findViewById(R.id.profile).setOnClickListener(this);
        findViewById(R.id.share_app).setOnClickListener(this);
        findViewById(R.id.signature).setOnClickListener(this);
        findViewById(R.id.video_app).setOnClickListener(this);
        findViewById(R.id.wallet_opt).setOnClickListener(this);
        findViewById(R.id.sc_pop).setOnClickListener(this);
        findViewById(R.id.groups).setOnClickListener(this);
        findViewById(R.id.app_payment).setOnClickListener(this);
        
        /**To show Business Wallet**/
        findViewById(R.id.wallet_opt_business).setOnClickListener(this);

        switch_btn = (Switch) findViewById(R.id.notification_onoff);
        switch_btn.setOnClickListener(this);

        sec_sw_btn = (Switch) findViewById(R.id.secure_onoff);
        sec_sw_btn.setOnClickListener(this);
        amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The saved state is applied before the change listener below is attached, so restoring it
        // does not write the preference again.
        if (!getFromSP("swith_value")) {
            switch_btn.setChecked(false);
        } else {
            switch_btn.setChecked(true);
        }

        // Every toggle writes "swith_value"; onClick's notification_onoff case writes the same key
        // again from the click, and both give the same value.
        switch_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton switch_btn, boolean isChecked) {

                if (isChecked) {
                    saveInSp("swith_value", true);
                    // Setting the state the switch already has does not fire the listener again,
                    // so this call cannot recurse.
                    switch_btn.setChecked(true);

                } else {
                    saveInSp("swith_value", false);
                    switch_btn.setChecked(false);
                }

            }

        });

        // The secure switch has no case in onClick, so this listener is the only place its toggles
        // are saved, under "swith_value_secure".
        sec_sw_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton sec_sw_btn, boolean isChecked) {

                if (isChecked) {
                    saveInSp("swith_value_secure", true);
                    sec_sw_btn.setChecked(true);
                    Log.e("value", String.valueOf(isChecked));

                } else {
                    saveInSp("swith_value_secure", false);
                    sec_sw_btn.setChecked(false);
                    Log.e("value", String.valueOf(isChecked));
                }

            }
        });
        // Runs after the listener is attached, so these setChecked calls may fire it, and it
        // writes the same value again. While the stored "count" is 0 the switch is forced on.
        // After any back or Up exit has stored 1, the saved value is used instead, and a missing
        // key reads as false.
        boolean toneVal = getFromSP("swith_value_secure");
        if (AppPreferences.getInstance(this).getFromStoreInteger("count") == 0) {
            saveInSp("swith_value_secure", true);
            sec_sw_btn.setChecked(true);
        } else {
            if (!toneVal) {
                saveInSp("swith_value_secure", false);
                sec_sw_btn.setChecked(false);
            } else {
                saveInSp("swith_value_secure", true);
                sec_sw_btn.setChecked(true);
            }
        }

        // If the package info lookup fails, the name is empty and the label reads "Version ()".
        String version_code = applicationVName();
        TextView version_ = (TextView) findViewById(R.id.version_code);
        version_.setText("Version (" + version_code + ")");
    }

    /**
     * Looks up this package's own PackageInfo and returns its versionName. The exception is logged
     * rather than rethrown, so the caller always gets a string.
     */
    private String applicationVName() {
        PackageManager mgr  = getPackageManager();
        String        name  = "";
        PackageInfo   packageInfo=null;
       
            try {
                packageInfo = mgr.getPackageInfo(getPackageName(), 0);
                name = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        

        return name;
    }

    /**
     * Returns false when there is no connectivity service, no active network, or an active network
     * that is not connected. The submit button checks this before any feedback request is built.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The whole switch sits in one try/catch, so a failure in any action (for example, no activity
     * to handle an intent) is only logged and the screen stays up.
     */
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.wallet_opt:
                // Sends an empty JSON object to the "getWallet" URL with request code 2; onFinish
                // case 2 turns the reply into the personal wallet dialog.
                String link_ = AppSettings.getInstance(this).getPropertyValue("getWallet");
                JSONObject json_ = new JSONObject();
                HTTPNewPost rt_ = new HTTPNewPost(Settings.this, this);
                rt_.setContentType("application/json");
                rt_.userRequest("Please Wait...", 2, link_, json_.toString(), 1);
                break;
                
            case R.id.wallet_opt_business:
                // Same request shape as the personal wallet, but to "get_business_wallet" with
                // code 4, which onFinish case 4 handles.
                String linkw_ = AppSettings.getInstance(this).getPropertyValue("get_business_wallet");
                JSONObject json1_ = new JSONObject();
                HTTPNewPost rt1_ = new HTTPNewPost(Settings.this, this);
                rt1_.setContentType("application/json");
                rt1_.userRequest("Please Wait...", 4, linkw_, json1_.toString(), 1);
                break;
                
            case R.id.change_password:
                Intent changeintent = new Intent(getApplicationContext(), ChangePassword.class);
                startActivity(changeintent);
                break;
                
            case R.id.notification_onoff:
                Log.i("onToggleClicked", "ToggleClick Event Started");
                // Saves the switch's state at the moment of the click; the checked-change listener
                // writes the same key with the same value.
                saveInSp("swith_value", ((Switch) v).isChecked());
                break;

            case R.id.profile:
                launcherActivity(Profile_Activity.class);
                break;

            case R.id.share_app:
                // The text is "Refer Link:" followed by the stored "sharelink" value, sent as
                // plain text through a chooser so the user picks the target app.
                String msg = "Refer Link:" + AppPreferences.getInstance(Settings.this).getFromStore("sharelink");
                Intent intent_ = new Intent(Intent.ACTION_SEND);
                intent_.setType("text/plain");
                intent_.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent_.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(Intent.createChooser(intent_, "Tell your friends about Sendsafe Email"));
                break;

            case R.id.invite_people:
                launcherActivity(InviteActivity.class);
                break;

            case R.id.help_set:
                helpDialog();
                break;

            case R.id.signature:
                launcherActivity(Signatures.class);
                break;

            case R.id.rateapp:
                // Tries the store app's market: URI first; only if no activity handles it does the
                // catch open the web store page for the same package id.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;

            case R.id.about_us:
                launcherActivity(AboutUs.class);
                break;

            case R.id.userguid:
                launcherActivity(UserGuide.class);
                break;

            case R.id.groups:
                Intent i = new Intent(getApplicationContext(), GroupsViews.class);
                startActivity(i);
                break;

            // Only shows the sec_alert text with a single Ok button that cancels the dialog; no
            // setting changes here.
            case R.id.sc_pop:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Settings.this);
                alertDialogBuilder.setTitle("Alert!");
                alertDialogBuilder.setMessage(R.string.sec_alert)
                                  .setCancelable(true)
                                  .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface d, int which) {
                                            d.cancel();
                                        }

                                    });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                break;

            case R.id.video_app:
                Intent videolauncher = new Intent(getApplicationContext(), AllWebtypes.class);
                // AllWebtypes receives the "watch_videos" property as its "url" extra.
                videolauncher.putExtra("url", AppSettings.getInstance(Settings.this).getPropertyValue("watch_videos"));
                startActivity(videolauncher);
                break;
                
            case R.id.app_payment:

                // The SIM's country ISO code is passed to MPayment as the "country" extra.
                TelephonyManager tm1        = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String           simCountryIso = tm1.getSimCountryIso();

                Intent appLauncher = new Intent(getApplicationContext(), MPayment.class);
                appLauncher.putExtra("country", simCountryIso);
                startActivity(appLauncher);
                break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The first word may contain letters of either case, but each later part must start with
     * apostrophes or whitespace followed only by lowercase letters. So "anna marie" and "Anna
     * o'neil" match, while "Anna Marie" does not. An empty string also matches, which is why
     * feedBackReport checks for empty input first.
     */
    private boolean isValidName(String str) {
        CharSequence inputStr = str;
        String complIp = "[a-zA-Z]*(['\\s]+[a-z]*)*";
        Pattern pattern = Pattern.compile(complIp);
        Matcher matcher = pattern.matcher(inputStr);
        return matcher.matches();
    }

    @Override
    public void onBackPressed() {
        // Storing the count before the activity closes is what lets onCreate stop forcing the
        // secure switch on at later visits.
        count++;
        AppPreferences.getInstance(this).addToStoreInteger("count", count);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up closes the screen and stores the count just as back does, so both exits have the
            // same effect on the secure switch default.
            finish();
            count++;
            AppPreferences.getInstance(this).addToStoreInteger("count", count);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the feedback reply. Status "0" shows the server's description and closes the help
     * dialog; any other status shows the description and keeps the dialog open so the user can
     * resend. A null or empty response does nothing, and malformed JSON throws to onFinish, which
     * logs it.
     */
    private void parseRegistrationResponse(String response, int itemtype) throws JSONException {
        if (response != null && response.length() > 0) {
            response = response.trim();
            JSONObject responceObj = new JSONObject(response);

            if (responceObj.has("status") && responceObj.optString("status").equalsIgnoreCase("0")) {
                showToast(responceObj.optString("statusdescription"));
                mDialogHelp.cancel();
            } else {
                showToast(responceObj.optString("statusdescription"));
            }
        }
    }

    private void feedBackReport() {
        try {
            // Checks run in order and stop at the first failure, which also moves focus to the
            // faulty field: the name must be non-empty, then match isValidName, then the message
            // must be non-empty. The phone field is optional and is sent as typed.
            String name = ((EditText) mDialogHelp.findViewById(R.id.cont_uname)).getText().toString().trim();

            if (name.length() == 0) {
                showToast(R.string.peu);
                ((EditText) mDialogHelp.findViewById(R.id.cont_uname)).requestFocus();
            } else if (!isValidName(name)) {
                showToast(R.string.pechars);
                ((EditText) mDialogHelp.findViewById(R.id.cont_uname)).requestFocus();
            } else {
                String mobilen = ((EditText) mDialogHelp.findViewById(R.id.cont_mobile)).getText().toString().trim();
                String msg = ((EditText) mDialogHelp.findViewById(R.id.cont_message)).getText().toString().trim();

                if (msg.length() == 0) {
                    showToast(R.string.cn_msg);
                    ((EditText) mDialogHelp.findViewById(R.id.cont_message)).requestFocus();
                } else {
                    // The body carries the typed name, phone and message together with the stored
                    // account email, posted as JSON to the "queries" URL with request code 1.
                    String url = AppSettings.getInstance(this).getPropertyValue("queries");
                    JSONObject json = new JSONObject();
                    json.put("userName", name);
                    json.put("userEmail", getFromStore("email"));
                    json.put("userPhone", mobilen.toString());
                    json.put("userMsg", msg);
                    final HTTPostJson rt = new HTTPostJson(Settings.this, this, json.toString(), 1);
                    rt.setContentType("application/json");
                    rt.execute(url, "");
                    // The progress indicator opens after the request starts; onFinish and onError
                    // both dismiss it.
                    Utils.showProgress(getString(R.string.pwait), this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void helpDialog() {
        // A new title-less dialog is built on every tap and replaces the previous reference. Its
        // submit and cancel buttons both go through dialogButtonListener.
        mDialogHelp = new Dialog(this);

        mDialogHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialogHelp.setContentView(R.layout.feedback_activity);
        mDialogHelp.setCancelable(true);

        mDialogHelp.findViewById(R.id.submit)
                   .setOnClickListener(dialogButtonListener);
        mDialogHelp.findViewById(R.id.fl_cancel)
                   .setOnClickListener(dialogButtonListener);
        mDialogHelp.show();

    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG)
             .show();
    }

    /**
     * Takes a string resource id, unlike the private overload that takes text.
     */
    public void showToast(int meaasageResID) {
        Toast.makeText(this, meaasageResID, Toast.LENGTH_LONG)
             .show();

    }

    @Override
    public void onFinish(Object result, int itemtype) {
        // Progress is dismissed before the switch, so it closes for every request code, including
        // codes with no case.
        Utils.dismissProgress();
        JSONObject obj;
        switch (itemtype) {
        // Code 1 is the feedback reply; parse errors are only logged.
        case 1:
            try {
                parseRegistrationResponse((String) result, itemtype);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            break;
            
        // Code 2 builds the personal wallet dialog from the reply's email, redeem flag, credits,
        // refsgnup, refusers and phone fields. A null result shows nothing.
        case 2:
            if (result != null) {
                try {
                    obj = new JSONObject(result.toString());
                    String email_ = obj.optString("email");
                    int color = generator.getColor(email_);
                    // The avatar text is the first two characters of the email. An email shorter
                    // than two characters throws here, the catch logs it, and no dialog appears.
                    TextDrawable drawable_ = builder.build(email_.substring(0, 2), color);
                    String redeem_ = obj.optString("redeem");
                    String credits_ = obj.optString("credits");

                    mWalletDialog = new Dialog(this);
                    mWalletDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mWalletDialog.setContentView(R.layout.walletoption);
                    mWalletDialog.setCancelable(true);

                    mWalletDialog.findViewById(R.id.signup_users).setOnClickListener(dialogButtonListener);

                    ((TextView) mWalletDialog.findViewById(R.id.email_address)).setText(email_);
                    // The redeem section stays hidden unless "redeem" equals "Yes", ignoring case.
                    if (redeem_.equalsIgnoreCase("Yes")) {
                        mWalletDialog.findViewById(R.id.reedeem_option).setVisibility(View.VISIBLE);
                    }
                    ((TextView) mWalletDialog.findViewById(R.id.signup_users)).setText("Signup Users : " + obj.optString("refsgnup"));
                    ((TextView) mWalletDialog.findViewById(R.id.credits)).setText(obj.optString("credits"));
                    ((TextView) mWalletDialog.findViewById(R.id.refer_user)).setText(obj.optString("refusers"));
                    ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).setText(obj.optString("phone"));

                    ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).setCursorVisible(true);
                            }
                        });

                    ((ImageView) mWalletDialog.findViewById(R.id.user_image)).setImageDrawable(drawable_);
                    // The redeem tap sends the credits value captured from this same reply, not
                    // the value currently shown in the dialog.
                    mWalletDialog.findViewById(R.id.redim).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String mobilen_ = ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).getText().toString();
                                if (mobilen_.length() == 0) {
                                    showToast("Please Enter Mobile Number");
                                    ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).requestFocus();
                                } else if (mobilen_.length() != 10) {
                                    showToast("Please Enter Valid Mobile Number");
                                    ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).requestFocus();
                                } else {
                                    int itemtype = 1;
                                    // Type 1 chooses the personal redeem URL in
                                    // getUpdateMoblieReedm.
                                    getUpdateMoblieReedm(mobilen_, credits_, itemtype);
                                }

                            }
                        });
                    mWalletDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            
        // Code 3 is the redeem reply from either wallet. The description is shown whatever the
        // status, and the wallet dialog is then dismissed.
        case 3:
            try {
                if (result != null) {
                    obj = new JSONObject(result.toString());
                    String status = obj.optString("status");
                    if (status.equalsIgnoreCase("0")) {
                        showToast(obj.optString("statusdescription"));
                    } else {
                        showToast(obj.optString("statusdescription"));
                    }
                    // This assumes a wallet dialog from code 2 or 4 is still referenced, which
                    // holds because redeem can only be started from one.
                    mWalletDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        
        // Code 4 reuses the wallet layout for the business account. The redeem section is always
        // visible, the labels are renamed, and the signup row becomes an underlined link to the
        // business user list.
        case 4:
            try {
                if (result != null) {
                	obj = new JSONObject(result.toString());
                    String email_ = obj.optString("email");
                    int color = generator.getColor(email_);
                    TextDrawable drawable_ = builder.build(email_.substring(0, 2), color);
                    String credits_weeps = obj.optString("credits_gained");

                    mWalletDialog = new Dialog(this);
                    mWalletDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mWalletDialog.setContentView(R.layout.walletoption);
                    mWalletDialog.setCancelable(true);

                    // This opens BusinessUsers and dismisses the wallet dialog; the personal
                    // wallet's signup row has no such action.
                    mWalletDialog.findViewById(R.id.signup_users).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent listsUsers = new Intent(getApplicationContext(), BusinessUsers.class);
							startActivity(listsUsers);
							mWalletDialog.dismiss();
						}
					});

                    ((TextView) mWalletDialog.findViewById(R.id.email_address)).setText(email_);
                    // No flag is checked here, so business accounts can always request a redeem.
                    mWalletDialog.findViewById(R.id.reedeem_option).setVisibility(View.VISIBLE);
                    ((TextView) mWalletDialog.findViewById(R.id.w_one)).setText("Total Credit Earned");
                    ((TextView) mWalletDialog.findViewById(R.id.w_two)).setText("Credit Balance");
                    ((TextView) mWalletDialog.findViewById(R.id.signup_users)).setText(Html.fromHtml("<u>Users List</u>"));
                    ((TextView) mWalletDialog.findViewById(R.id.credits)).setText(obj.optString("credits_remain"));
                    ((TextView) mWalletDialog.findViewById(R.id.refer_user)).setText(obj.optString("credits_gained"));
                    ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).setText(obj.optString("phone"));

                    ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).setCursorVisible(true);
                            }
                        });

                    ((ImageView) mWalletDialog.findViewById(R.id.user_image)).setImageDrawable(drawable_);
                    mWalletDialog.findViewById(R.id.redim).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String mobilen_ = ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).getText().toString();
                                if (mobilen_.length() == 0) {
                                    showToast("Please Enter Mobile Number");
                                    ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).requestFocus();
                                } else if (mobilen_.length() != 10) {
                                    showToast("Please Enter Valid Mobile Number");
                                    ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).requestFocus();
                                } else {
                                    int itemtype = 2;
                                    // Type 2 selects the business redeem URL and sends the
                                    // "credits_gained" amount.
                                    getUpdateMoblieReedm(mobilen_, credits_weeps, itemtype);
                                }

                            }
                        });
                    mWalletDialog.show();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }
    }

    @Override
    public void onError(String error_description, int error_id) {
        Utils.dismissProgress();
        showToast(error_description);
    }

    /**
     * Type 1 posts to "setRedeem" and any other value to "setRedeem_bus". Both send the same
     * credits and phone body with request code 3, so onFinish case 3 handles the reply from either
     * wallet.
     */
    private void getUpdateMoblieReedm(String mobile_, String credits_, int itemtype) {
        try {
            String url="";
            if(itemtype==1){
            	 url = AppSettings.getInstance(this).getPropertyValue("setRedeem");
            }else{
	           	 url = AppSettings.getInstance(this).getPropertyValue("setRedeem_bus");
            }
            JSONObject json = new JSONObject();
            json.put("credits", credits_);
            json.put("phone", mobile_);
            HTTPNewPost rt = new HTTPNewPost(Settings.this, this);
            rt.userRequest("Please wait...", 3, url, json.toString(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void launcherActivity(Class<?> class1) {
        Intent intent = new Intent(this, class1);
        startActivity(intent);
    }

    /**
     * Writes one boolean to the "bsecure" file in private mode. commit writes synchronously, so a
     * following getFromSP sees the new value.
     */
    private void saveInSp(String par, boolean var) {
        Context             context   = getApplicationContext();
        SharedPreferences   getPrefs  = context.getSharedPreferences("bsecure", 0);
        SharedPreferences.Editor prefsEd = getPrefs.edit();
        prefsEd.putBoolean(par, var);
        prefsEd.commit();
    }

    /**
     * Reads from the same "bsecure" file; a key that was never saved reads as false.
     */
    private boolean getFromSP(String par) {
        Context           context   = getApplicationContext();
        SharedPreferences getPrefs  = context.getSharedPreferences("bsecure", 0);
        boolean           toneVal   = getPrefs.getBoolean(par, false);
        return toneVal;
    }
    
    private String getFromStore(String key) {
        return AppPreferences.getInstance(this).getFromStore(key);
    }
    
    /**
     * Asks the package manager for the preferred activities that handle MAIN with the HOME
     * category, and returns true at the first one from this package, otherwise false.
     */
    private boolean isMyAppLauncherDefault() {
        final IntentFilter  filter      = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        List<IntentFilter>  filters     = new ArrayList<IntentFilter>();
        filters.add(filter);
        String              myPackage   = getPackageName();
        List<ComponentName> activities  = new ArrayList<ComponentName>();
        final PackageManager packageManager = getPackageManager();
        packageManager.getPreferredActivities(filters, activities, null);
        for (ComponentName activity : activities) {
            if (myPackage.equals(activity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
