/*
 * Lets the user re-enter their incoming mail server settings. On start it requests the stored user
 * details (tag 1) and fills the password and server fields from the reply. On the connect button
 * it checks the fields, turns the spinner labels into request codes and posts the update (tag 2).
 * Both requests use HTTPNewPost with this activity as the callback, and onFinish picks its branch
 * from the tag given to userRequest.
 */
package com.mail.sendsafe;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPNewPost;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConnectionFaild extends AppCompatActivity implements View.OnClickListener,IItemHandler {
    /**
     * The first four hold values read from the details reply; portt_type and ssll_type hold the
     * values sent with the update.
     */
    private String password,incoming,incomingport,incomingsecure,portt_type;
    private String ssll_type = null;
    private Spinner port_type;
    private ArrayAdapter<String> port_adapter;
    private Spinner ssl_type;
    private ArrayAdapter<String> ssl_adapter;
    /**
     * Backing lists for the two spinners, filled once in onCreate and reused when the adapters are
     * rebuilt in onFinish, so spinner positions index into these lists.
     */
    private ArrayList<String> porttype,ssltype;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_server_pass);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.update_test12);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(false);
        port_type = (Spinner) findViewById(R.id.et_port);
        ssl_type = (Spinner) findViewById(R.id.et_ssl);
        // The connect button is the only view wired to onClick.
        findViewById(R.id.tv_connect_btn).setOnClickListener(this);
        porttype = new ArrayList<String>();
        porttype.add("110");
        porttype.add("143");
        porttype.add("993");
        ssltype = new ArrayList<String>();
        ssltype.add("SSL/TLS");
        ssltype.add("NOTLS");
        ssl_adapter = new ArrayAdapter<String>(this, R.layout.spinner_textcolor_item, ssltype);
        ssl_adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        ssl_type.setAdapter(ssl_adapter);
        port_adapter = new ArrayAdapter<String>(this, R.layout.spinner_textcolor_item, porttype);
        port_adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        port_type.setAdapter(port_adapter);
        // The details request sends an empty JSON object. Tag 1 sends its reply to the first case
        // of onFinish. Any exception is only printed, leaving the fields empty.
        try {
            String url = AppSettings.getInstance(this).getPropertyValue("get_userdetails");
            JSONObject params = new JSONObject();
            HTTPNewPost datafetcherThread=new HTTPNewPost(this,this);
            datafetcherThread.disableProgress();
            datafetcherThread.userRequest("Loading...",1, url, params.toString(), 1);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_connect_btn:
                updateServer();
                break;
        }

    }
    /**
     * Checks run in a fixed order: password, then incoming server, then port. The first failure
     * shows a toast, focuses that field and sends nothing.
     */
    private void updateServer()
    {
        try
        {
            String Password,Icome_Server;

            Password = ((EditText) findViewById(R.id.et_password)).getText().toString().trim();
            if (Password.length() == 0) {
                showToast(R.string.pePswd);
                ((EditText) findViewById(R.id.et_password)).requestFocus();
            } else {
                Icome_Server = ((EditText) findViewById(R.id.et_icome_server)).getText().toString().trim();
                if (Icome_Server.length() == 0) {
                    showToast("Please Enter Incoming Mail Server");
                    ((EditText) findViewById(R.id.et_icome_server)).requestFocus();
                } else {
                    ssll_type = ssl_type.getSelectedItem().toString();
                    // Maps the label to the code the server gets, e.g. "SSL/TLS" becomes "ssl" and
                    // "NOTLS" becomes "notls". The second check then sees the already mapped
                    // value, which matches neither label, so nothing is mapped twice.
                    if (ssll_type.equalsIgnoreCase("SSL/TLS")) {
                        ssll_type = "ssl";
                    }
                    if (ssll_type.equalsIgnoreCase("NOTLS")) {
                        ssll_type = "notls";
                    }
                    portt_type = port_type.getSelectedItem().toString();
                    if (portt_type.length() == 0) {
                        showToast("Please Select Port");
                        ((Spinner) findViewById(R.id.et_port)).requestFocus();
                    } else {

                        // Every value goes out as a string, including the port, e.g. "993".
                        String url = AppSettings.getInstance(this).getPropertyValue("update_userdetails");
                        JSONObject params = new JSONObject();
                        params.put("password", Password);
                        params.put("incoming", Icome_Server);
                        params.put("incomingport", portt_type);
                        params.put("incomingsecure", ssll_type);

                        HTTPNewPost datafetcherThread=new HTTPNewPost(this,this);
                        datafetcherThread.setContentType("application/json");
                        // Tag 2 sends the reply to the second case of onFinish.
                        datafetcherThread.userRequest(getString(R.string.pwait),2, url, params.toString(), 1);

                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    public void onFinish(Object response, int tag) {
        // The tag is the second argument that was passed to userRequest.
        switch (tag) {
            case 1:
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // optString returns an empty string for a missing key, so an absent field
                        // clears its EditText instead of throwing.
                        incoming=jsonObject.optString("incoming");
                        incomingport=jsonObject.optString("incomingport");
                        incomingsecure=jsonObject.optString("incomingsecure");
                        password=jsonObject.optString("password");
                        ((EditText) findViewById(R.id.et_password)).setText(password);
                        ((EditText) findViewById(R.id.et_icome_server)).setText(incoming);
                        int position = porttype.indexOf(incomingport);
                        // Each spinner gets a new adapter over the same list. No dropdown resource
                        // is set on it, so the dropdown uses the item layout rather than the
                        // custom one set in onCreate.
                        port_type.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.spinner_textcolor_item, porttype));
                        port_type.setSelection(position);
                        ssl_type.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.spinner_textcolor_item, ssltype));
                        ssl_type.setSelection(incomingsecure.equalsIgnoreCase("notls") ? 1 : 0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The activity closes only if the reply is non-null and parses; otherwise the screen
            // stays open and no message is shown.
            case 2:
                try {
                    if (response != null) {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        showToast(jsonObject.optString("statusdescription"));
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    }

    /**
     * Request errors are ignored: no message appears and the activity stays open.
     */
    @Override
    public void onError(String errorDescription, int errcode) {

    }
    /**
     * The resource-id overload shows local validation messages; the String overload shows literal
     * text or server text.
     */
    public void showToast(int resId) {
        android.widget.Toast.makeText(this, resId, android.widget.Toast.LENGTH_LONG).show();
    }

    public void showToast(String text) {
        android.widget.Toast.makeText(this, text, android.widget.Toast.LENGTH_LONG).show();
    }
}
