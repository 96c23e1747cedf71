/*
 * Lists the accounts linked to the primary email and lets the user remove one, sync the device
 * contacts to the server, or open the block, unblock and folder screens. Server calls go through
 * HTTP task classes that report back to onFinish with a function code: 1 fills the list from the
 * get_accounts reply, 2 reports the contact sync result, and 4 handles an account removal. The
 * emailId field carries the row picked in onMessageRowClicked through to the removal reply, so it
 * is set before that request goes out. A successful removal stores removeAccount=Yes in
 * preferences, and onDestroy reads that flag to decide where to go next.
 */
package com.mail.sendsafe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.account.BlockUser;
import com.mail.sendsafe.account.UnBlockUser;
import com.mail.sendsafe.adapter.AccountsAdapter;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.PermissionUtils;
import com.mail.sendsafe.utils.Utils;

import java.io.File;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is its own click listener, adapter row listener and HTTP result handler, so every
 * button, row and request callback comes back into this one instance.
 */
public class ManageAccounts extends AppCompatActivity implements View.OnClickListener, AccountsAdapter.MessageAdapterListener, IItemHandler {
    private AccountsAdapter adapter;
    private RecyclerView recyclerView;
    private ActionMode actionMode;
    /**
     * Built at the end of onCreate. When an action mode ends, it clears the adapter's selections
     * and resets actionMode to null.
     */
    private ActionModeCallback actionModeCallback;
    /**
     * Used only by requestPermission. The sync button instead asks with code 14, which is the code
     * onRequestPermissionsResult reacts to.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Created lazily by getTableObject, so the database helper is only built once the first
     * cleanup needs it.
     */
    private App_Table table = null;
    /**
     * Email of the row last tapped. onFinish case 4 compares it with the stored primary email to
     * choose between a full wipe and a per-account cleanup.
     */
    private String emailId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_accounts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.manage_account);
        setSupportActionBar(toolbar);
        // Up navigation is turned off, so the user leaves this screen with the back key or by the
        // navigation that launcherActivity performs.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        findViewById(R.id.sync_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A result of 1 means READ_CONTACTS is already granted. Otherwise checkPermission
                // has opened the system prompt, and the import resumes in
                // onRequestPermissionsResult under code 14.
                if (checkPermission(android.Manifest.permission.READ_CONTACTS, 14) == 1) {
                    findViewById(R.id.sync_progress).setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "Please Wait Contacts Syncing Process...", Toast.LENGTH_LONG).show();
                    // The import runs on a new thread so that reading the device contacts does not
                    // block the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            importContacts();
                        }
                    }).start();
                }
            }
        });
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "segoeuisl.ttf");
        findViewById(R.id.blockuser).setOnClickListener(this);
        findViewById(R.id.unblockuser).setOnClickListener(this);
        findViewById(R.id.foldermanage).setOnClickListener(this);

        // The Raleway font is loaded once from assets and shared by the four section labels.
        Typeface typeface1 = Typeface.createFromAsset(getAssets(), "Raleway-Regular.ttf");
        ((TextView) findViewById(R.id.mng_flder)).setTypeface(typeface1);
        ((TextView) findViewById(R.id.sync_contacts_txt)).setTypeface(typeface1);
        ((TextView) findViewById(R.id.blockuser_txt)).setTypeface(typeface1);
        ((TextView) findViewById(R.id.unblockuser_txt)).setTypeface(typeface1);
        recyclerView = (RecyclerView) findViewById(R.id.accounts_list);
        adapter = new AccountsAdapter(this, this);
        LinearLayoutManager mgr = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mgr);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Fetches the account list right away. The reply arrives in onFinish under function 1 and
        // fills the adapter.
        getAccountsData(1, 0);
        actionModeCallback = new ActionModeCallback();
    }

    @Override
    protected void onDestroy() {

        // The flag is written in onFinish case 4 after a successful removal and is not cleared in
        // this class. While it reads Yes, closing this screen opens Bsecure.
        if (AppPreferences.getInstance(this).getFromStore("removeAccount").equalsIgnoreCase("Yes"))
            launcherActivity(Bsecure.class);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Returns true when the READ_CONTACTS check gives 0, which is the value of
     * PackageManager.PERMISSION_GRANTED.
     */
    private boolean checkPermission() {
        int permissionState = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_CONTACTS);
        return permissionState == 0 && permissionState == 0;
    }

    // Clears all app data through the package manager, then opens the domain selection screen
    private void deleteAppData() {
        try {
            String packageName = getApplicationContext().getPackageName();
            Runtime runtime = Runtime.getRuntime();
            // Runs the package manager's clear command for this app's own package, which erases
            // its stored data. exec does not wait for the command, so the navigation below runs at
            // once.
            runtime.exec("pm clear " + packageName);
            launcherActivity(PublicDomains.class);
        } catch (Exception e) {
            e.printStackTrace();
            // Navigation still happens when exec throws, so the user always leaves this screen.
            launcherActivity(PublicDomains.class);
        }
    }

    /**
     * Any exception from the recursive delete is swallowed, so callers get no signal of failure.
     */
    public static void deleteCache(Context context) {
        try {
            deleteDirApp(context.getCacheDir());
        } catch (Exception e) {
        }
    }

    /**
     * Deletes depth-first. Each child goes through deleteDir, and the directory itself is removed
     * only after all children are gone. The first child that fails stops the walk and returns
     * false, leaving the rest in place. For example, cache holding a.txt and sub/b.txt deletes
     * a.txt, b.txt, sub and then cache. A plain file is deleted directly; any other path returns
     * false.
     */
    public static boolean deleteDirApp(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Recurses like deleteDirApp, but falls through to dir.delete() for both files and emptied
     * directories, so one call handles either kind of path.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Returns 1 when the permission is already granted. Otherwise both rationale branches launch
     * the same system request with requestCode and return 0, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public int checkPermission(final String permission, final int requestCode) {
        int result = 1;
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                    result = 0;
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
                    result = 0;
                }
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * The cache directory's parent is the app's data directory, and every entry in it except lib
     * is deleted. For example, cache, databases, shared_prefs and lib leave only lib behind.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Block and unblock start their screens on top of this one, so back returns here. Folder
        // management goes through launcherActivity, which finishes this screen.
        switch (v.getId()) {
            case R.id.blockuser:
                Intent privateIntent = new Intent(getApplicationContext(), BlockUser.class);
                startActivity(privateIntent);
                break;
            case R.id.unblockuser:
                Intent publicIntent = new Intent(getApplicationContext(), UnBlockUser.class);
                startActivity(publicIntent);
                break;
            case R.id.foldermanage:
                launcherActivity(ManageFolders.class);
                break;
        }
    }

    private void importContacts() {
        try {
            findViewById(R.id.sync_progress).setVisibility(View.VISIBLE);
            String menuurl = AppSettings.getInstance(this).getPropertyValue("import_contacts");
            HTTPNewPost httpPostTask = new HTTPNewPost(this, this);
            httpPostTask.disableProgress();
            // Sends Utils.getContacts as a string body to the import_contacts URL under function
            // 2, so onFinish case 2 handles the reply. The task's own progress is disabled because
            // the inline sync_progress spinner is shown instead.
            httpPostTask.userRequest("Contacts syncing...", 2, menuurl, Utils.getContacts(this).toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish(Object object, int function) {

        // Each case matches the function code passed when the request was made: 1 from
        // getAccountsData, 2 from importContacts and 4 from getDeleteAccount.
        switch (function) {
            case 1:
                try {
                    if (object != null) {
                        // The reply is an Item whose authid_details entry is a Vector of account
                        // rows. A missing or empty vector leaves the current list unchanged.
                        Vector items = (Vector) ((Item) object).get("authid_details");
                        if (items != null && items.size() > 0) {
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // The spinner is hidden before parsing, so it goes away even when the reply
                    // cannot be read.
                    findViewById(R.id.sync_progress).setVisibility(View.GONE);
                    if (object != null) {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        // The server's statusdescription is shown whatever its status value is.
                        showToast(jsonObject.optString("statusdescription"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 4: {
                try {
                    // Closes the progress shown while getDeleteAccount's request ran, before the
                    // reply is examined.
                    Utils.dismissProgress();
                    if (object != null) {
                        JSONObject jobj = new JSONObject(object.toString());
                        // Only status "0" leads to cleanup. Any other status shows nothing and
                        // changes no stored state.
                        if (jobj.optString("status").equalsIgnoreCase("0")) {
                            // Sends this device's regid to the removeaccountdeviceid URL under
                            // function 5. onFinish has no case for 5, so that reply is not acted
                            // on.
                            getDeviceIdEmpty();
                            showToast(jobj.optString("statusdescription"));
                            // Marks that an account was removed, so onDestroy routes to Bsecure
                            // when this screen closes.
                            AppPreferences.getInstance(this).addToStore("removeAccount", "Yes");
                            String email = AppPreferences.getInstance(this).getFromStore("emailprimary");
                            // Removing the primary account wipes all local app data. Removing any
                            // other account only clears the cached mail rows of the removed
                            // account and then reloads the list.
                            if (email.equalsIgnoreCase(emailId)) {
                                deleteAppData();
                            } else {
                                // Stores the authid returned by the server, and makes the primary
                                // email the current email again.
                                AppPreferences.getInstance(this).addToStore("authid", jobj.optString("authid"));
                                AppPreferences.getInstance(this).addToStore("email", email);
                                // Clears the removed account's rows from six message and thread
                                // tables. MAILSEXIST is reset through a separate call instead of
                                // being deleted.
                                getTableObject().deletetUserData(emailId, "MESSAGESINBOX");
                                getTableObject().deletetUserData(emailId, "MESSAGESSENT");
                                getTableObject().deletetUserData(emailId, "MESSAGESFOLDER");
                                getTableObject().deletetUserData(emailId, "THREADS");
                                getTableObject().deletetUserData(emailId, "SENTTHREADS");
                                getTableObject().deletetUserData(emailId, "FOLDERTHREADS");
                                getTableObject().deletetUserDataReset(emailId, "MAILSEXIST");
                                // Reloads the list, so the removed account drops out when function
                                // 1 returns.
                                getAccountsData(1, 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
        }

    }

    /**
     * Lazily creates one App_Table per activity instance and reuses it for all the table cleanups
     * in onFinish.
     */
    private App_Table getTableObject() {
        if (table == null) {
            table = new App_Table(this);
        }
        return table;
    }

    /**
     * Errors reported by the request tasks are not acted on here.
     */
    @Override
    public void onError(String error, int function) {

    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the target screen and then finishes this one, taking it off the back stack. Finishing
     * also runs onDestroy and its removeAccount check.
     */
    private void launcherActivity(Class<?> nextClass) {
        Intent Login = new Intent(this, nextClass);
        startActivity(Login);
        finish();
    }

    /**
     * The body is a JSON object holding only the stored regID. It is posted with a JSON content
     * type.
     */
    private void getDeviceIdEmpty() {
        try {
            String menuUrl = AppSettings.getInstance(this).getPropertyValue("removeaccountdeviceid");
            JSONObject jObjectb = new JSONObject();
            jObjectb.put("regid", AppPreferences.getInstance(this).getFromStore("regID"));
            HTTPostJson httpTask = new HTTPostJson(this, this, jObjectb.toString(), 5);
            httpTask.setContentType("application/json");
            httpTask.execute(menuUrl, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores null or empty input. Otherwise it parses the reply as a JSON object and toasts its
     * statusdescription, and it throws JSONException when the text is not valid JSON.
     */
    private void parseImportResponse(String inResp, int function) throws JSONException {
        if (inResp != null && inResp.length() > 0) {
            JSONObject jObject = new JSONObject(inResp);
            String status = "";
            status = jObject.optString("status");
            if (status.equalsIgnoreCase("0")) {
                showToast(jObject.optString("statusdescription"));
            }
            showToast(jObject.optString("statusdescription"));
        }
    }

    public String getFromStore(String key) {
        return AppPreferences.getInstance(this).getFromStore(key);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Posts {"primaryemail": stored primary} to the get_accounts URL under function 1 with the
     * task's progress disabled. Any failure while building the request is only logged.
     */
    private void getAccountsData(int function, int emailIndex) {
        try {
            String menuurl = AppSettings.getInstance(this).getPropertyValue("get_accounts");
            JSONObject jobj = new JSONObject();
            jobj.put("primaryemail", getFromStore("emailprimary"));
            HTTPPostTask httpPostTask = new HTTPPostTask(this, this);
            httpPostTask.disableProgress();
            httpPostTask.userRequest(getString(R.string.loading), 1, menuurl, jobj.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageRowClicked(int position) {
        // The position indexes adapter.getItems(). The email saved into emailId here is what
        // onFinish case 4 later compares with the primary.
        Item item = (Item) adapter.getItems().get(position);
        emailId = item.getAttribute("email");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The two branches differ only in the warning text. Removing the primary account is
        // described as deleting all account data, which matches the full wipe done in onFinish.
        if ((getFromStore("emailprimary")).equalsIgnoreCase(emailId)) {
            builder.setTitle(item.getAttribute("email"));
            builder.setMessage("Are you sure delete All Accounts Data?").setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    getDeleteAccount(item.getAttribute("email"));
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else {
            builder.setTitle(item.getAttribute("email"));
            builder.setMessage("Are you sure delete this Account?").setCancelable(true).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    getDeleteAccount(item.getAttribute("email"));
                }
            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the primary email, the email being removed and the device regID to the remove_account
     * URL under function 4. Unlike the other requests, this one keeps the task's progress enabled.
     */
    private void getDeleteAccount(String email) {

        try {
            String menuurl = AppSettings.getInstance(this).getPropertyValue("remove_account");
            JSONObject jobj = new JSONObject();
            jobj.put("primaryemail", AppPreferences.getInstance(this).getFromStore("emailprimary"));
            jobj.put("accountemail", email);
            jobj.put("regid", AppPreferences.getInstance(this).getFromStore("regID"));
            HTTPNewPost httpPostTask = new HTTPNewPost(this, this);
            httpPostTask.userRequest("Please Wait...Account Removing... ", 4, menuurl, jobj.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Long presses and icon taps on rows do nothing on this screen. Only a normal row tap, which
     * opens the removal dialog, has an effect.
     */
    @Override
    public void onRowLongClicked(int position) {
    }

    @Override
    public void onIconClicked(int position) {
    }

    private void enableActionMode(int position) {
    }

    private void toggleSelection(int position) {
    }

    /**
     * Inflates the shared action-mode menu and hides its move-to-folder entry. Delete only ends
     * the mode, and ending the mode clears the adapter's selections.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            menu.findItem(R.id.action_folder_move).setVisible(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    mode.finish();
                    return true;
                case R.id.action_folder_move:
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();
            actionMode = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Code 14 matches the request made by the sync button. When granted, the spinner shows
        // and the import runs off the main thread, as from the button; otherwise it is hidden.
        switch (requestCode) {
            case 14:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (requestCode == 14) {
                        findViewById(R.id.sync_progress).setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                importContacts();
                            }
                        }).start();
                    }
                } else {
                    if (requestCode == 14) {
                        findViewById(R.id.sync_progress).setVisibility(View.GONE);
                        // When READ_CONTACTS is denied, the sync spinner is hidden and the pid
                        // string is shown as a toast.
                        showToast(R.string.pid);
                    }
                }
                break;
            case 3:
                if (requestCode == 8) {
                    if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(ManageAccounts.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            PermissionUtils.showPermissionDeclineDialog(ManageAccounts.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.tdnaccess));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Asks for READ_CONTACTS under code 200. This differs from the 14 that the sync button uses.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE);
    }
}
