/*
 * Shows the signed-in user's invite list fetched from a server, lets them pick contacts to invite
 * or invite everyone, and refreshes the list after each send. Every network call reports back
 * through onFinish with a request code. Code 1 loads the list (on create, on pull-to-refresh, and
 * after each send), code 2 sends invites to the selected rows, and code 3 is invite-all. Row taps
 * toggle selection in the adapter and show a bottom bar whose tap builds the address string in
 * emailAddress. That string is cleared at the start of each send and when the code 2 response arrives.
 */
package com.mail.sendsafe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.adapter.InviteAdapter;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;

import java.util.Vector;

import org.json.JSONObject;

public class InviteActivity extends AppCompatActivity implements View.OnClickListener,InviteAdapter.MessageAdapterListener ,IItemHandler {

    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private ProgressBar mProgressBar ;
    /**
     * Built up as a comma-prefixed list such as ",a@x,b@y" by inviteSendToPeople, and reset to
     * empty in onFinish case 2.
     */
    private String emailAddress ="" ;
    private RecyclerView mRecyclerView = null;
    private InviteAdapter inviteAdapter = null;
    private LinearLayout bottom_ll;
    private TextView tv_count,listof_contacts,inviteall;
    private LinearLayout tv_nodata;
    private Vector<Item> items1;
    /**
     * Holds the server's "allinvited" value from the last list response; the value "Yes" hides the
     * invite-all button.
     */
    private String inviteAllPeople = "";
    /**
     * Mirrors the adapter's selected-row count after each toggle; it drives the bottom bar's
     * visibility and label.
     */
    private int count;
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;

    @Override
    public void onClick(View v) {
        // count_mode is the bottom bar's send label and sends to the selected rows; invite_all
        // first asks for confirmation.
        switch (v.getId()){
            case R.id.count_mode:
                inviteSendToPeople();
                break;

            case R.id.invite_all:
                AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog1.setTitle("Invite People");
                // Setting Dialog Message
                alertDialog1.setMessage("Are You Sure You Want Invite All?")
                        .setCancelable(true)
                        .setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                // The dialog is closed before the request starts; getSentAll
                                // reports back under request code 3.
                                dialog.cancel();
                                getSentAll();
                            }
                        })

                        .setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alertDialog = alertDialog1.create();
                // Showing Alert Message
                alertDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.invite_peple);
        toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tv_nodata =  (LinearLayout)findViewById(R.id.no_data_found);
        bottom_ll = (LinearLayout)findViewById(R.id.bottom_carter);
        tv_count = (TextView)findViewById(R.id.count_mode);
        listof_contacts = (TextView)findViewById(R.id.listof_contacts);
        inviteall  = (TextView)findViewById(R.id.invite_all);


        tv_count.setOnClickListener(this);
        inviteall.setOnClickListener(this);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mProgressBar = (ProgressBar)findViewById(R.id.process_bar_middile);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        // Pull-to-refresh stays off until the first list response, because onFinish case 1 turns
        // it on.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reuses request code 1, so its response follows the same path as the
                // initial load.
                viewContactWebserviceCall(1,0);
            }
        });

        // onFinish case 1 uses inviteAdapter, which is only assigned below, so this result must
        // arrive after onCreate returns.
        viewContactWebserviceCall(1,0);

        inviteAdapter = new InviteAdapter(this, this);
        mRecyclerView.setAdapter(inviteAdapter);



        actionModeCallback = new ActionModeCallback();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt from the contacts menu with sync_contacts hidden,
        // leaving new_contact, which onOptionsItemSelected handles.
        menu.clear();
        getMenuInflater().inflate(R.menu.contacts, menu);
        MenuItem searchItem = menu.findItem(R.id.sync_contacts);
        searchItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Errors for every request code hide the progress bar, progress dialog and refresh spinner and
     * show the error message. The selection and emailAddress stay as they were.
     */
    @Override
    public void onError(String errorMsg, int requestCode) {
        mProgressBar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        Utils.dismissProgress();
        showToast(errorMsg);
    }

    @Override
    public void onFinish(Object result, int requestCode) {
        // Request codes: 1 is the list load, 2 is the send to selected rows, 3 is invite-all.
        switch (requestCode) {
            case 1:
                try {
                    // Every list response, empty or not, hides the middle spinner, stops the
                    // refresh animation and enables pull-to-refresh.
                    mProgressBar.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    Item item = (Item)result;
                    // A status of "1" is treated as having no contacts: the all_invite section and
                    // the invite-all button are hidden and the no-data view is shown.
                    if (item.get("status").toString().equalsIgnoreCase("1")) {
                        findViewById(R.id.all_invite).setVisibility(View.GONE);
                        inviteAdapter.clear();
                        inviteAdapter.notifyDataSetChanged();
                        tv_nodata.setVisibility(View.VISIBLE);
                        inviteall.setVisibility(View.GONE);
                    }
                    else
                    {
                        findViewById(R.id.all_invite).setVisibility(View.VISIBLE);
                        tv_nodata.setVisibility(View.GONE);
                         inviteAllPeople = item.get("allinvited").toString();
                        if (inviteAllPeople.equalsIgnoreCase("Yes"))
                            inviteall.setVisibility(View.GONE);
                        else
                            inviteall.setVisibility(View.VISIBLE);

                        // The "invite_list" value is cast to a Vector of Item. A missing key or a
                        // different type throws, and the catch below absorbs it.
                        items1 = (Vector<Item>) item.get("invite_list");
                        listof_contacts.setText("You have "+items1.size() +" Contacts");
                        // With one contact the button reads "Invite", with several it reads
                        // "Invite all", and with none the adapter is emptied and the no-data view
                        // is shown. For example, 3 items give "You have 3 Contacts" and "Invite
                        // all".
                        if (items1.size() == 1)
                        {
                            inviteall.setText("Invite");
                            inviteAdapter.setItems(items1);
                            inviteAdapter.notifyDataSetChanged();
                        }
                        else if (items1!= null && items1.size() >0){
                            inviteall.setText("Invite all");

                            inviteAdapter.setItems(items1);
                            inviteAdapter.notifyDataSetChanged();
                        }
                        else{
                            inviteAdapter.clear();
                            inviteAdapter.notifyDataSetChanged();
                            tv_nodata.setVisibility(View.VISIBLE);
                            inviteall.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    // Any exception stops the update partway, leaving the views in whatever state
                    // was set before it.
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // Dismisses the dialog opened in inviteSendToPeople, drops the selection,
                    // hides the bottom bar and reloads the list. It then empties emailAddress so
                    // the next send starts with no earlier addresses.
                    Utils.dismissProgress();
                    inviteAdapter.clearSelections();
                    bottom_ll.setVisibility(View.GONE);
                    viewContactWebserviceCall(1, 0);
                    emailAddress = "";

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    if (result != null)
                    {
                        // The invite-all result Item is read as a JSON object. Only status "0"
                        // reloads the list and shows the success toast; any other status is
                        // silently ignored.
                        JSONObject obj = new JSONObject((java.util.Map) result);
                        String status = obj.optString("status");
                        if (status.equalsIgnoreCase("0"))
                        {
                            viewContactWebserviceCall(1,0);
                            showToast("Invitation has been sent Successfully");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Posts the stored user email to the "invitemail_sendall" address under request code 3, with
     * the task's own progress display turned off.
     */
    private void getSentAll() {
        try {
            AppSettings mAppSettings = AppSettings.getInstance(this);
            String href = mAppSettings.getPropertyValue("invitemail_sendall");
            JSONObject obj = new JSONObject();
            obj.put("email", AppPreferences.getInstance(this).getFromStore("email"));
            HTTPPostTask mHTTPPostTask = new HTTPPostTask(this, this);
            mHTTPPostTask.disableProgress();
            mHTTPPostTask.userRequest("", 3, href, obj.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inviteSendToPeople() {
        try {
            inviteAdapter.resetAnimationIndex();
            emailAddress = "";
            int items = inviteAdapter.getItems().size();
            // Every row whose "checked" attribute is "y" (ignoring case) appends ",email". For
            // example, checked a@x and b@y make ",a@x,b@y", and substring(1) below gives
            // "a@x,b@y".
            for (int index = 0; index < items; index++) {
                Item item = (Item) inviteAdapter.getItems().get(index);
                if (item.getAttribute("checked").equalsIgnoreCase("y"))
                {
                    emailAddress = emailAddress+","+item.getAttribute("email");
                }
            }
            // If no row is checked, the string stays empty, so no request is sent and no progress
            // dialog is shown.
            if(emailAddress.trim().length()!=0){
                String email_name = emailAddress.substring(1);
            AppSettings mAppSettings = AppSettings.getInstance(this);
            String href = mAppSettings.getPropertyValue("invitemail_send");
            JSONObject obj = new JSONObject();
            obj.put("iemail", email_name.trim());
            // Sends {"iemail": "a@x,b@y"} as JSON under request code 2. The progress dialog shown
            // after it is dismissed in onFinish case 2.
            HTTPostJson changePassword = new HTTPostJson(this, this, obj.toString(), 2);
            changePassword.setContentType("application/json");
            changePassword.execute(new String[]{href,""});
            Utils.showProgress(getString(R.string.pwait), this);
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageRowClicked(int position) {

    }

    @Override
    public void onIconClicked(int position) {

        int items = inviteAdapter.getItems().size();
        for (int index = 0; index < items; index++) {
            Item item = (Item) inviteAdapter.getItems().get(index);
            // Only the row at the clicked position is toggled, and only when its "inviteid"
            // attribute is the text "null" or empty.
            if ((item.getAttribute("inviteid").equalsIgnoreCase("null")||item.getAttribute("inviteid").isEmpty() )&& position == index) {
                toggleSelection(index);
            }
        }
    }

    @Override
    public void onIconImportantClicked(int position) {

    }

    @Override
    public void onRowLongClicked(int position) {

        int items = inviteAdapter.getItems().size();
        for (int index = 0; index < items; index++) {
            Item item = (Item) inviteAdapter.getItems().get(index);
            // Unlike a tap, a long press toggles the row only when "inviteid" is the text "null";
            // an empty value does not qualify here.
            if (item.getAttribute("inviteid").equalsIgnoreCase("null") && position == index)
            {
                toggleSelection(index);
            }
        }

    }

    /**
     * Flips the row in the adapter and then reads back the new total. Zero selected hides the
     * bottom bar; otherwise, for example, 2 selected shows "Send 2 Invites".
     */
    private void toggleSelection(int pos) {
        inviteAdapter.toggleSelection(pos);
        count = inviteAdapter.getSelectedItemCount();
        if (count == 0) {
            bottom_ll.setVisibility(View.GONE);
        } else {
            bottom_ll.setVisibility(View.VISIBLE);
            tv_count.setText("Send "+String.valueOf(count)+" Invites");
        }
    }

    /**
     * Posts the stored user email to the "invite_list" address. The response reaches onFinish with
     * task as its request code, and folderPos is not read.
     */
    private void viewContactWebserviceCall(int task, int folderPos) {
        try {
            AppSettings mAppSettings = AppSettings.getInstance(this);
            String href = mAppSettings.getPropertyValue("invite_list");
            JSONObject obj = new JSONObject();
            obj.put("email", AppPreferences.getInstance(this).getFromStore("email"));
            HTTPPostTask mHTTPPostTask = new HTTPPostTask(this, this);
            mHTTPPostTask.disableProgress();
            mHTTPPostTask.userRequest("", task, href, obj.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes the screen and new_contact opens InvitePeople. Both cases still
            // return the superclass result.
            case android.R.id.home:
                finish();
                break;
            case R.id.new_contact:
                startActivity(new Intent(this, InvitePeople.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Takes a string resource id; the overload below takes literal text.
     */
    public void showToast(int msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * While the action mode is open, pull-to-refresh is disabled and the folder-move item is
     * hidden. Closing it clears the selection and turns refresh back on.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            item.getItemId();
            // Returns false, so no action item is reported as handled.
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            MenuItem menuItem = menu.findItem(R.id.action_folder_move);
            menuItem.setVisible(false);
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            inviteAdapter.clearSelections();
            mSwipeRefreshLayout.setEnabled(true);

            actionMode = null;
            // The rebind is posted to the RecyclerView's queue and runs after the current
            // callback, once the selection has already been cleared.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    inviteAdapter.resetAnimationIndex();
                    inviteAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false, so the menu is reported as unchanged.
            return false;
        }
    }
}
