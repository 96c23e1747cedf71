/*
 * Presents a screen of account-setup choices and sends each tap to a setup or sign-in activity.
 * onCreate wires five views to the one onClick handler. That handler checks connectivity before
 * opening the Gmail or Outlook setup screens and shows a toast instead when offline. Every launch
 * passes the "addac" extra and then finishes this activity, so it does not stay on the back stack.
 * The toolbar's up arrow also closes the screen.
 */
package com.mail.sendsafe;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.mail.sendsafe.setupMailothers.AddGmailAccount;
import com.mail.sendsafe.setupMailothers.AddoutLook;

public class AddSendSafeAccounts extends AppCompatActivity implements View.OnClickListener {

    /**
     * Returns true only when the connectivity service exists and its active network reports
     * connected; a missing service or no active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isLive = false;
        if (connectivityManager == null) {
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isLive = activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }

        return isLive;
    }


    /**
     * Starts kl with the "addac" extra set to "1", then calls finish so that back navigation from
     * the launched screen skips this one.
     */
    private void launcherActivity(Class kl, int reqCode) {
        Intent intent = new Intent(getApplicationContext(), kl);
        intent.putExtra("addac", "1");
        startActivity(intent);
        finish();
    }

    /**
     * The resource-id variant shows a long toast, while the String variant below shows a short
     * one.
     */
    private void showToast(int msgId) {
        Toast.makeText(AddSendSafeAccounts.this, msgId
                , Toast.LENGTH_LONG).show();
    }

    private void showToast(String msg) {
        Toast.makeText(AddSendSafeAccounts.this, msg
                , Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {

        // Yahoo only shows a notice, and Gmail and Outlook need a network or fall back to the
        // nipcyns toast. Register and login open without any network check.
        switch (v.getId()) {

            case R.id.yahoo_ping:
                showToast(R.string.commingsoon);
                break;
            case R.id.google_ping:
                if (isNetworkAvailable()) {
                    launcherActivity(AddGmailAccount.class, 1001);
                } else {
                    showToast(R.string.nipcyns);
                }
                break;
            case R.id.outlook_ping:
                if (isNetworkAvailable()) {
                    launcherActivity(AddoutLook.class, 1002);
                } else {
                    showToast(R.string.nipcyns);
                }
                break;
            case R.id.sendsafe_register:
                launcherActivity(AddAccount.class, 1000);
                break;
            case R.id.login_in:
                launcherActivity(Login.class, 1001);
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_send_safe_accounts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.add_account);
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
        // The toolbar becomes the support action bar before getSupportActionBar is read on the
        // next line, which dereferences its result.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.login_in).setOnClickListener(this);
        findViewById(R.id.sendsafe_register).setOnClickListener(this);
        findViewById(R.id.google_ping).setOnClickListener(this);
        findViewById(R.id.outlook_ping).setOnClickListener(this);
        findViewById(R.id.yahoo_ping).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow arrives as android.R.id.home; finishing returns to the previous screen,
            // and the return value still comes from the superclass.
            case android.R.id.home:
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }
}
