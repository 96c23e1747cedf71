/*
 * Runs the app's first screen. It asks for storage, contacts and coarse-location permissions if
 * any is missing, styles the labels with bundled fonts and starts a background GCM registration.
 * Stored preferences decide whether the user moves on at once: after "sp_call" is set, a saved
 * "authpin" leads to PIN login, and an email without a PIN leads to PIN creation. Registration
 * runs on an AsyncTask whose result is written back to the preferences on the main thread, and
 * that step is what sets "sp_call". The two buttons open the public domains screen or a web view
 * of videos.
 */
package com.mail.sendsafe;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.helper.PolicyManager;
import com.mail.sendsafe.web.AllWebtypes;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class SpalshNew extends AppCompatActivity implements View.OnClickListener {
    private ComponentName mAdminName;
    private DevicePolicyManager mDPM;
    private static final int REQUEST_CODE = 0;
    private PolicyManager policyManager;
    private  GoogleCloudMessaging gcm;
    private String regId;
    /**
     * Request code that ties the permission request to its callback; onRequestPermissionsResult
     * switches on it.
     */
    public static final int RequestPermissionCode = 7;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashnew);
        // Requesting is asynchronous, so onCreate carries on and the user's answer arrives later
        // in onRequestPermissionsResult.
        if (!CheckingPermissionIsEnabledOrNot()) {
            RequestMultiplePermission();
        }
        Typeface type = Typeface.createFromAsset(getAssets(),"segoeuisl.ttf");
        Typeface type1 = Typeface.createFromAsset(getAssets(),"Raleway-Regular.ttf");
        ((TextView)findViewById(R.id.matter)).setTypeface(type);
        ((TextView)findViewById(R.id.sdf)).setTypeface(type1);
        ((TextView)findViewById(R.id.get_start)).setTypeface(type1);
        ((TextView)findViewById(R.id.watch_videos)).setTypeface(type1);
        // "sp_call" stays empty until a registration task has reached onPostExecute once, so on a
        // first launch the screen stays and waits for a button.
        if(AppPreferences.getInstance(this).getFromStore("sp_call").length() == 0){
           registerGCM();
        }else{
            registerGCM();
            String encode = AppPreferences.getInstance(this).getFromStore("authpin");
            String encodeemail = AppPreferences.getInstance(this).getFromStore("email");
            // Example: an email stored with an empty authpin goes to GeneratePin, any non-empty
            // authpin goes to LoginInWithPin whatever the email, and with neither stored this
            // screen remains.
            if(encode.length() == 0 && encodeemail.length() > 0){
                launchActivty(GeneratePin.class);
            }else if(encode.length() > 0){
                launchActivty(LoginInWithPin.class);
            }
        }
        findViewById(R.id.get_start).setOnClickListener(this);
        findViewById(R.id.watch_videos).setOnClickListener(this);
    }

    private void RequestMultiplePermission() {
        ActivityCompat.requestPermissions(SpalshNew.this, new String[]
                {
                        WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE,
                        READ_CONTACTS,
                        ACCESS_COARSE_LOCATION
                }, RequestPermissionCode);

    }
    /**
     * Starts the target and finishes this activity, so Back does not return to the splash.
     */
    private void launchActivty(Class activity){
        startActivity(new Intent(this,activity));
        finish();
    }

    /**
     * Makes the same choice as onCreate, with one more outcome: when neither value is stored, it
     * relaunches this activity.
     */
    private void navigateToNextScreen(){
        String encode = AppPreferences.getInstance(this).getFromStore("authpin");
        String encodeemail = AppPreferences.getInstance(this).getFromStore("email");
        if(encode.length() == 0 && encodeemail.length() == 0){
            launchActivty(SpalshNew.class);
        }else if(encode.length() == 0){
            launchActivty(GeneratePin.class);
        }else{
            launchActivty(LoginInWithPin.class);
        }
    }

    /**
     * The anonymous AsyncTask keeps a reference to the enclosing activity, and the lint warning
     * about that is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return registerDevice(params);
            }

            protected String registerDevice(Void...voids) {
                String msg;
                try {
                    // Reuses the client that registerGCM set and fetches one here only if the
                    // field is still null.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    regId = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regId;
                    AppPreferences.getInstance(getApplicationContext()).addToStore("regID", regId);
                } catch (Exception e) {
                    msg = "Error :" + e.getMessage();
                }
                return msg;
            }

            // Runs on the main thread through onPostExecute. It writes regId when one is set and
            // marks "sp_call" whether or not registration succeeded, and the result text is not read.
            protected void onRegisterResult(String result) {
                if (regId != null) {
                    AppPreferences.getInstance(getApplicationContext()).addToStore("regID", regId);
                }
                AppPreferences.getInstance(getApplicationContext()).addToStore("sp_call", "1");

            }

            @Override
            protected void onPostExecute(String msg) {
                onRegisterResult(msg);
            }
        }.execute(null, null, null);
    }

    /**
     * Returns regId as it stands when called, while the background task sets it later, so a first
     * call usually returns null.
     */
    public String registerGCM() {
        gcm = GoogleCloudMessaging.getInstance(this);
        registerInBackground();
        return regId;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String PermissionsList[], int[] grantResults) {

        switch (requestCode) {

            case RequestPermissionCode:

                // Results come in the order the permissions were requested: write storage, read
                // storage, contacts, then coarse location.
                if (grantResults.length > 0) {

                    boolean writePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean contactpermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean smsPermission = grantResults[3] == PackageManager.PERMISSION_GRANTED;

                }

                break;

        }

    }
    /**
     * True only when all four permissions are granted; a single denied permission makes onCreate
     * request all of them again.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), READ_CONTACTS);
        int FouthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_COARSE_LOCATION);

        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED &&
                FouthPermissionResult == PackageManager.PERMISSION_GRANTED ;
    }

    @Override
    public void onClick(View view) {
        // Exceptions from either launch are printed, and the click then has no further effect.
        try {
            switch (view.getId()) {
                case R.id.get_start:
                    // Unlike the video button, this also finishes the splash.
                    launchActivty(PublicDomains.class);
                    break;
                case R.id.watch_videos:
                    Intent intent = new Intent(getApplicationContext(), AllWebtypes.class);
                    // The video URL is read from the "watch_videos" app setting and passed to
                    // AllWebtypes under the "url" extra.
                    intent.putExtra("url", AppSettings.getInstance(this).getPropertyValue("watch_videos"));
                    startActivity(intent);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
