package com.mail.sendsafe.account;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.ChipsAdapter;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.model.ChipsItem;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.tokencomplete.ContactsCompletionView;
import com.mail.sendsafe.tokencomplete.TokenCompleteTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroups extends AppCompatActivity implements IItemHandler {
    private ContactsCompletionView group_mails;
    private EditText groupName;
    private ArrayList<ChipsItem> mSendsafeList;
    private ChipsAdapter mChipsAdapter;
    private String groupname, emailids, gid, editview = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_groups);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
        setSupportActionBar(toolbar);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
        group_mails = (ContactsCompletionView) findViewById(R.id.groups_email);
        group_mails.setTypeface(typeface);
        groupName = (EditText) findViewById(R.id.group_name);
        groupName.setTypeface(typeface);

        Intent intent = getIntent();
        if (intent != null) {
            emailids = intent.getStringExtra("emailids");
            groupname = intent.getStringExtra("groupname");
            gid = intent.getStringExtra("gid");
            if (gid != null) {
            editview = intent.getStringExtra("editview");

            groupName.setText(groupname);
            String[] split = emailids.split(",");
            for (int i = 0; i < split.length; i++) {
                String emailiddetail = split[i];
                group_mails.addObject(new ChipsItem(emailiddetail.toString()));
            }
            }
        }
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getDropDownContacts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_reply, menu);
        menu.findItem(R.id.action_attachments).setVisible(false);
        menu.findItem(R.id.action_reply).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_done:
                if (editview.equalsIgnoreCase("2")){
                    updateGroup();
                }
                else {
                    addGroups();
                }
                break;
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void addGroups() {
        try {
            String groupname = groupName.getText().toString().trim();
            if (groupname.length() == 0) {
                showToast("Enter Group Name");
                groupName.requestFocus();
                return;
            } else {
                group_mails.handleDone();
                String emailids = group_mails.getObjects().toString();
                if (emailids.startsWith("[") & emailids.endsWith("]")) {
                    emailids = emailids.replace("[", "");
                    emailids = emailids.replace("]", "");
                    if (emailids.length() == 0) {
                        showToast(getString(R.string.peei));
                        return;
                    } else if (emailids.contains(",")) {
                        String[] emailid = emailids.split(",");
                        boolean emailvalidation = false;
                        for (String email : emailid) {
                            email = email.trim();
                            if (emailValidation(email)) {
                                emailvalidation = false;
                            } else {
                                emailvalidation = true;
                                showToast(email + " " + getString(R.string.invalid_email));
                                return;
                            }
                        }
                        if (emailvalidation) {
                            return;
                        }
                    } else {
                        if (!emailValidation(emailids)) {
                            showToast(getString(R.string.peavei));
                            return;
                        }
                    }
                }
                String url = AppSettings.getInstance(this).getPropertyValue("add_group");
                HTTPNewPost httpPost = new HTTPNewPost(this, this);
                JSONObject values = new JSONObject();
                values.put("groupname", groupname);
                values.put("emailids", emailids);
                httpPost.setContentType("application/json");
                httpPost.userRequest("Please Wait...", 1, url, values.toString(), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateGroup() {
        try {
            String groupname = groupName.getText().toString().trim();
            if (groupname.length() == 0) {
                showToast("Enter Group Name");
                groupName.requestFocus();
                return;
            } else {
                group_mails.handleDone();
                String emailids = group_mails.getObjects().toString();
                if (emailids.startsWith("[") & emailids.endsWith("]")) {
                    emailids = emailids.replace("[", "");
                    emailids = emailids.replace("]", "");
                    if (emailids.length() == 0) {
                        showToast(getString(R.string.peei));
                        return;
                    } else if (emailids.contains(",")) {
                        String[] emailid = emailids.split(",");
                        boolean emailvalidation = false;
                        for (String email : emailid) {
                            email = email.trim();
                            if (emailValidation(email)) {
                                emailvalidation = false;
                            } else {
                                emailvalidation = true;
                                showToast(email + " " + getString(R.string.invalid_email));
                                return;
                            }
                        }
                        if (emailvalidation) {
                            return;
                        }
                    } else {
                        if (!emailValidation(emailids)) {
                            showToast(getString(R.string.peavei));
                            return;
                        }
                    }
                }
                String url = AppSettings.getInstance(this).getPropertyValue("edit_groups");
                HTTPNewPost httpPost = new HTTPNewPost(this, this);
                JSONObject values = new JSONObject();
                values.put("groupname", groupname);
                values.put("emailids", emailids);
                values.put("gid", gid);
                httpPost.setContentType("application/json");
                httpPost.userRequest("Please Wait...", 1, url, values.toString(), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getDropDownContacts() {
        try {
            String url = AppSettings.getInstance(this).getPropertyValue("drop_contacts");
            JSONObject values = new JSONObject();
            HTTPostJson post = new HTTPostJson(this, this, values.toString(), 5);
            post.setContentType("application/json");
            post.execute(url, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseToContacts(String getResult, int requestCode) throws JSONException {
        if (getResult != null && getResult.length() > 0) {
            JSONObject jsonObject = new JSONObject(getResult.toString());
            if (jsonObject.has("status")) {
                if (jsonObject.optString("status").equalsIgnoreCase("0")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("addressbook_detail");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            mSendsafeList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                String mail = jsonObject1.optString("emailid").trim();
                                ChipsItem item = new ChipsItem(mail);
                                mSendsafeList.add(item);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFinish(Object result, int requestCode) {
        switch (requestCode) {
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.optString("status").equalsIgnoreCase("0")) {
                        finish();
                    }
                    showToast(jsonObject.optString("statusdescription"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    parseToContacts((String) result, requestCode);
                    mChipsAdapter = new ChipsAdapter(this, mSendsafeList);
                    group_mails.setAdapter(mChipsAdapter);
                    group_mails.allowCollapse(true);
                    group_mails.setThreshold(1);
                    group_mails.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
                    group_mails.setDeletionStyle(TokenCompleteTextView.TokenDeleteStyle.Clear);
                    try {
                        //setting cursor color
                        Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
                        f.setAccessible(true);
                        f.set(group_mails, R.drawable.cursor_black);
                    } catch (Exception ignored) {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(String result, int requestCode) {

    }

    public boolean emailValidation(String email) {
        if (email == null || email.length() == 0 || email.indexOf("@") == -1 || email.indexOf(" ") != -1) {
            return false;
        }
        int emailLen = email.length();
        int firstAtIndex = email.indexOf("@");
        String strLocal = email.substring(0, firstAtIndex);
        String strDomain = email.substring(firstAtIndex + 1, emailLen);
        if ((strLocal.length() == 0) || (strDomain.length() == 0)) {
            return false;
        }
        if ((email.charAt(firstAtIndex - 1) == '.') || (email.charAt(firstAtIndex + 1) == '.')) {
            return false;
        }
        if (strDomain.indexOf(".") == -1) {
            return false;
        }
        char prevChar = '\u0000';
        for (int printableCharLen = 0; printableCharLen < strDomain.length(); printableCharLen++) {
            char currentChar = strDomain.charAt(printableCharLen);
            if ((currentChar == '.') && (currentChar == prevChar)) {
                return false;
            }
            prevChar = currentChar;
        }
        if (strDomain.indexOf("@") != -1) {
            return false;
        }
        int prevIndex = 0;
        int nextIndex = 0;
        while ((nextIndex = strDomain.indexOf(".", nextIndex + 1)) != prevIndex) {
            if (nextIndex == -1)
                break;
            prevIndex = nextIndex;
        }
        String strServerTLD = strDomain.substring(prevIndex + 1);
        if ((strServerTLD.length() <= 1) || (strServerTLD.length() >= 25))
            return false;
        char prevChar2 = '\u0000';
        for (int set = 0; set < strLocal.length(); set++) {
            char currentChar = strLocal.charAt(set);
            if (!((currentChar >= '0') && (currentChar <= '9') || (currentChar >= 'A') && (currentChar <= 'Z') || (currentChar >= 'a') && (currentChar <= 'z') || (currentChar == '.') || (currentChar == '-') || (currentChar == '_')))
                return false;
            if ((currentChar == '.') && (currentChar == prevChar2))
                return false;
            prevChar2 = currentChar;
        }
        return true;
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
