/*
 * Done in the menu runs saveContact, which checks the address, builds a JSON body and posts it to
 * the URL under getSaveKey as request 1. onFinish toasts the reply's msg and closes on status "0".
 * Subclasses change the title, the save key and extra body fields through getTitleText, getSaveKey
 * and addRequestFields, and may take other request ids in onFinish.
 */
package com.mail.sendsafe.account;

import android.os.Bundle;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.mail.sendsafe.BackActivity;
import com.mail.sendsafe.R;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPNewPost;

import org.json.JSONObject;

/**
 * Adds one address-book contact (key single_cont); Contact_Edit reuses the form to change one.
 */
public class AddContacts extends BackActivity implements IItemHandler {

    /**
     * Protected so a subclass can fill them from loaded data.
     */
    protected EditText fname, lname, email, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTitleText is called here during onCreate, so an override must not depend on fields
        // the subclass sets later in its own onCreate.
        setUpScreen(R.layout.activity_add_contacts, getTitleText());
        fname = (EditText) findViewById(R.id.ct_fname);
        lname = (EditText) findViewById(R.id.ct_lname);
        email = (EditText) findViewById(R.id.ct_email);
        phone = (EditText) findViewById(R.id.ct_phone);
    }

    protected String getTitleText() {
        return getString(R.string.add_contact);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reply, menu);
        // The shared reply menu is reused with only Done left visible.
        menu.findItem(R.id.action_attachments).setVisible(false);
        menu.findItem(R.id.action_reply).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done)
            saveContact();
        return super.onOptionsItemSelected(item);
    }

    /** Checks the address, then posts the form; the reply comes back as request 1. */
    private void saveContact() {
        try {
            String mail = email.getText().toString().trim();
            if (mail.length() == 0) {
                // Only the address is required; first name, last name and phone may be blank and
                // are sent as empty strings.
                showToast(getString(R.string.peei));
                email.requestFocus();
                return;
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                showToast(getString(R.string.peavei));
                email.requestFocus();
                return;
            }
            JSONObject params = new JSONObject();
            // "email" carries the signed-in account, while the contact's own address goes in
            // "emailid".
            params.put("email", AppPreferences.getInstance(this).getFromStore("email"));
            params.put("fname", fname.getText().toString().trim());
            params.put("lname", lname.getText().toString().trim());
            params.put("emailid", mail);
            params.put("phoneno", phone.getText().toString().trim());
            // Runs after the common fields are set, so a subclass can add keys or overwrite any of
            // them.
            addRequestFields(params);
            HTTPNewPost request = new HTTPNewPost(this, this);
            request.setContentType("application/json");
            request.userRequest(getString(R.string.pwait), 1, AppSettings.getInstance(this).getPropertyValue(getSaveKey()), params.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected String getSaveKey() {
        return "single_cont";
    }

    /**
     * Does nothing here, so the body is sent with just the common fields.
     */
    protected void addRequestFields(JSONObject params) throws Exception {
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish(Object data, int requestId) {
        try {
            JSONObject json = new JSONObject(data.toString());
            // A reply that is not JSON is only logged, and the screen stays open.
            showToast(json.optString("msg"));
            if (json.optString("status").equals("0")) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int requestId) {
        showToast(error);
    }
}
