/*
 * onCreate first lets AddContacts build the form, then reads abid and loads the contact silently
 * as request 2. onFinish takes request 2 itself and passes every other id, such as the save reply,
 * to AddContacts. Saving reuses the parent's validation and body, with abid added and the key
 * changed.
 */
package com.mail.sendsafe.account;

import android.os.Bundle;

import com.mail.sendsafe.R;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPNewPost;

import org.json.JSONObject;

/**
 * Edits the contact named by the String extra "abid": loads it (request 2) into the add form, and
 * Done posts the changes under edit_contact.
 */
public class Contact_Edit extends AddContacts {

    /**
     * Read once in onCreate and sent both in the load and in every save.
     */
    private String abid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        abid = getIntent().getStringExtra("abid");
        try {
            JSONObject params = new JSONObject();
            params.put("abid", abid);
            HTTPNewPost request = new HTTPNewPost(this, this);
            request.disableProgress();
            request.userRequest("", 2, AppSettings.getInstance(this).getPropertyValue("view_singlecontact"), params.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.edit_contact);
    }

    @Override
    protected String getSaveKey() {
        return "edit_contact";
    }

    @Override
    protected void addRequestFields(JSONObject params) throws Exception {
        params.put("abid", abid);
    }

    @Override
    public void onFinish(Object data, int requestId) {
        if (requestId != 2) {
            super.onFinish(data, requestId);
            return;
        }
        try {
            JSONObject json = new JSONObject(data.toString());
            // A failed load toasts the server's msg and leaves the fields empty.
            if (!json.optString("status").equals("0")) {
                showToast(json.optString("msg"));
                return;
            }
            // Only the first entry of contact_detail is used; an empty array throws and is only
            // logged.
            JSONObject contact = json.getJSONArray("contact_detail").getJSONObject(0);
            fname.setText(contact.optString("fname"));
            lname.setText(contact.optString("lname"));
            email.setText(contact.optString("emailid"));
            phone.setText(contact.optString("phoneno"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
