/*
 * Shows the signed-in user's address book from a web service in a swipe-to-refresh list, and lets
 * the user delete, edit, compose to, block or unblock a contact, or upload the device's contacts.
 * Each action posts a JSON body through HTTPPostTask or HTTPNewPost with this fragment as the
 * IItemHandler, tagging the call with a request id: 1 loads the list, 2 deletes, 3 blocks, 4
 * unblocks and 5 imports. All replies come back to onFinish or onError, which branch on that id,
 * and the delete, block and unblock branches reload the list with id 1 when the server reports
 * status "0". The host activity, cast to Bsecure in onAttach, supplies the stored email, toasts,
 * the drawer state, the compose screen and action mode.
 */
package com.mail.sendsafe.frgments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.account.AddContacts;
import com.mail.sendsafe.account.Contact_Edit;
import com.mail.sendsafe.adapter.ContactNewAdapter;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.utils.Utils;

import java.util.Vector;

import org.json.JSONObject;

public class ViewContactFragment extends ParentFragment implements ContactNewAdapter.MessageAdapterListener, IItemHandler {
    /**
     * Root view inflated in onCreateView and used in onActivityCreated and onFinish to find child
     * views; it is nulled in onDestroyView.
     */
    private View layout = null;

    /**
     * Host activity, set in onAttach, so any context that is not a Bsecure makes attaching fail
     * with a ClassCastException.
     */
    private Bsecure bsecure = null;

    private RecyclerView mRecyclerView = null;

    /**
     * Starts disabled in onCreateView and is first enabled when a list reply or an error arrives,
     * so the user cannot pull to refresh before the first load finishes.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    private ContactNewAdapter adapter;

    private RecyclerOnScrollListener recycScollListener = null;

    /**
     * Row action dialog built in onMessageRowClicked; onFinish dismisses it after a delete reply,
     * so it must still be the dialog opened for that row when the reply arrives.
     */
    private Dialog mDialog;

    public static final int RequestPermissionCode  = 7 ;

    private ActionModeCallback actionModeCallback;

    /**
     * Non-null only while the contextual action bar is shown; onDestroyActionMode sets it back to
     * null.
     */
    private ActionMode actionMode;

    /**
     * Asks the activity for READ_CONTACTS under RequestPermissionCode (7).
     */
    private void RequestMultiplePermission() {
        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(getActivity(), new String[]
                {
                        Manifest.permission.READ_CONTACTS,
                }, RequestPermissionCode);

    }

    /**
     * Set by refresh() while the fragment may be hidden; onHiddenChanged uses it to reload once
     * when the fragment is shown again.
     */
    private boolean isRefresh = false;
    @Override
    public String getFragmentName() {
        return "Contacts";
    }
    /**
     * Despite its name this checks READ_CONTACTS. From API 23 on, it returns true if the
     * permission is already held; otherwise it starts a permission request with request code 1 and
     * returns false at once, without waiting for the user's answer. Older versions grant
     * permissions at install time, so it returns true.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, 1);
                return false;
            }
        }
        else {
            return true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(bsecure);;
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The load-more hook only hides the no-data view; paging is never requested, because the
        // whole address book comes back in one reply.
        recycScollListener = new RecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMoreData(int currentPage) {
                getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
            }
        };
        adapter = new ContactNewAdapter(getActivity(), this);
        mRecyclerView.setAdapter(adapter);
        actionModeCallback = new ActionModeCallback();
        viewContactWebserviceCall(1,0);
        setHasOptionsMenu(true);
        // Menu setup is requested after setHasOptionsMenu so that onCreateOptionsMenu runs and
        // adds the contacts menu.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bsecure=(Bsecure)context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(!bsecure.isDrawerOpen())
            menu.clear();
        inflater.inflate(R.menu.contacts,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater
                .inflate(R.layout.activity_main, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark,R.color.colorPrimaryDark,R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recycScollListener.resetValue();
                viewContactWebserviceCall(1,0);
                getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
            }
        });
        View mFabButton = layout.findViewById(R.id.fab);

        mFabButton.setVisibility(View.GONE);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        adapter.clear();
        adapter.release();
        adapter.notifyDataSetChanged();
        adapter = null;
        mRecyclerView.removeAllViews();
        mRecyclerView = null;
        layout = null;
        super.onDestroyView();
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onError(String error, int requestId) {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        bsecure.showToast(error);
        if (getView() != null)
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
    }
    @Override
    public void onFinish(Object mObject, int requestId) {
        try {
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            switch (requestId)
            {
                // List reply: a Vector of Item rows under "addressbook_detail". A null reply, a
                // missing key or an empty vector all clear the adapter and show "No Contacts
                // Found".
                case 1:

                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    if(mObject != null)
                    {
                        Item mItem = (Item)mObject;
                        Vector<Item> mVector = (Vector<Item>)mItem.get("addressbook_detail");
                        if(mVector != null && mVector.size() > 0)
                        {
                            adapter.setItems(mVector);
                            adapter.notifyDataSetChanged();
                        }
                        else
                        {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            ((TextView)layout.findViewById(R.id.mail_no)).setText("No Contacts Found");
                            getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        ((TextView)layout.findViewById(R.id.mail_no)).setText("No Contacts Found");
                        getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                    }
                    break;

                // Delete reply: status "0" shows the message, reloads the list and closes the row
                // dialog, while status "1" only shows the message and closes it. Any other status
                // leaves the dialog open.
                case 2:
                    if(mObject != null)
                    {

                        JSONObject mJsonObject = new JSONObject(mObject.toString());
                                                if(mJsonObject.has("status") && mJsonObject.optString("status").equalsIgnoreCase("0") ) {

                                                    showToast(mJsonObject.optString("msg"));
                            viewContactWebserviceCall(1,0);
                                                    mDialog.dismiss();
                                                }

                                                if(mJsonObject.has("status") && mJsonObject.optString("status").equalsIgnoreCase("1") ) {
                                                    showToast(mJsonObject.optString("msg"));
                            mDialog.dismiss();
                                                }


                    }
                    break;
                // Block reply: the list is reloaded only on status "0", and "statusdescription" is
                // toasted whatever the status.
                case 3:
                    if(mObject != null){
                       JSONObject bObject = new JSONObject(mObject.toString());
                        if(bObject.optString("status").equalsIgnoreCase("0")){
                            viewContactWebserviceCall(1,0);
                        }
                        showToast(bObject.optString("statusdescription"));

                    }
                    break;

                // Unblock reply, handled the same way as the block reply.
                case 4:
                    if(mObject != null){
                        JSONObject bObject = new JSONObject(mObject.toString());
                        if(bObject.optString("status").equalsIgnoreCase("0")){
                            viewContactWebserviceCall(1,0);
                        }
                        showToast(bObject.optString("statusdescription"));
                    }
                    break;
                // Import reply: only the "statusdescription" toast; the list is not reloaded here.
                case 5:
                    if(mObject != null){
                        JSONObject bObject = new JSONObject(mObject.toString());
                        showToast(bObject.optString("statusdescription"));
                     }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onFragmentChildClick(View v) {
        super.onFragmentChildClick(v);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden && isRefresh)
        {
            isRefresh = false;
            viewContactWebserviceCall(1,0);
        }
    }
    @Override
    public void onIconClicked(int position) {

    }
    @Override
    public void onIconImportantClicked(int position) {

    }
    @Override
    public void onMessageRowClicked(int position) {

        final Item item = (Item) adapter.getItems().get(position);
        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialogbox);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();
        // The font is loaded from the assets on every row tap and applied to each action label.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "Raleway-Regular.ttf");
        TextView delete = (TextView)mDialog.findViewById(R.id.delete_contact1);
        delete.setTypeface(typeface);
        TextView edit = (TextView) mDialog.findViewById(R.id.edit_contact1);
        edit.setTypeface(typeface);

        TextView compose = (TextView) mDialog.findViewById(R.id.compose_contact1);
        compose.setTypeface(typeface);

        TextView blockUser = (TextView) mDialog.findViewById(R.id.block_user1);
        blockUser.setTypeface(typeface);

        TextView unblockUser = (TextView) mDialog.findViewById(R.id.unblock_user1);
        unblockUser.setTypeface(typeface);
       String block = item.getAttribute("blockflag");
        RelativeLayout relativedelete = (RelativeLayout) mDialog.findViewById(R.id.delete_contact);
        RelativeLayout relativeedit = (RelativeLayout) mDialog.findViewById(R.id.edit_contact);
        RelativeLayout relativeCompose = (RelativeLayout) mDialog.findViewById(R.id.compose_contact);
        final RelativeLayout relativeblockUser = (RelativeLayout) mDialog.findViewById(R.id.block_user);
        final RelativeLayout relativeunblockUser = (RelativeLayout) mDialog.findViewById(R.id.unblock_user);
        // A "blockflag" of "1" marks an already blocked contact, so only Unblock is offered; any
        // other value offers only Block.
        if(block.equalsIgnoreCase("1")){
           relativeunblockUser.setVisibility(View.VISIBLE);
            relativeblockUser.setVisibility(View.GONE);
        }else{
            relativeunblockUser.setVisibility(View.GONE);
            relativeblockUser.setVisibility(View.VISIBLE);
        }


        // Delete leaves the action dialog open and asks for confirmation. The dialog is closed
        // later in onFinish, once the delete reply arrives.
        relativedelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAlertData(item);
            }
        });
        relativeedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent(getActivity(), Contact_Edit.class);
                // The edit screen gets the contact's "abid" to identify the row to edit.
                intent.putExtra("abid", item.getAttribute("abid"));
                startActivity(intent);
            }

        });
        relativeCompose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            // These flags are written on the adapter's own Item, so they stay on that row after
            // the compose screen opens.
            item.setAttribute("contact_compose","yes");
                item.setAttribute("server","No");
                bsecure.showUserContactCompose(item);

            }

        });
        relativeblockUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                blockUser(item);
            }

        });

        relativeunblockUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                unBlockUser(item);
            }

        });

    }
    @Override
    public void onRowLongClicked(int position) {


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.new_contact:
                startActivity(new Intent(getActivity(), AddContacts.class));
                break;
            case R.id.sync_contacts:
                if (Build.VERSION.SDK_INT >= 23) {
                    if (isStoragePermissionGranted()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                importContacts();
                            }
                        }).start();
                    }
                    else
                    {
                        isStoragePermissionGranted();
                    }
                }
                else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            importContacts();
                        }
                    }).start();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    importContacts();
                }
            }).start();


        } else {
            Toast.makeText(getActivity(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    /**
     * Only marks the list as stale. The reload waits for onHiddenChanged to report that the
     * fragment is visible again.
     */
    public void refresh(){
        isRefresh = true;
    }

    /**
     * Posts the user's stored email to the "view_contacts" address from AppSettings. Progress
     * display is turned off because the swipe spinner and centre bar show progress here, and the
     * reply reaches onFinish or onError tagged with requestId. The count argument is not put into
     * the request.
     */
    private void viewContactWebserviceCall(int requestId, int count)
    {

        try
        {
            // Get Authentication URL.
            String authenticateURL = AppSettings.getInstance(getActivity()).getPropertyValue("view_contacts");

            // Set input JSON Object.
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("email", bsecure.getFromStore("email"));

            // Set HTTP Post Request object.
            HTTPPostTask mReleaseAgreementHttpPostTask = new HTTPPostTask(
                    getActivity(), this);
            mReleaseAgreementHttpPostTask.disableProgress();
            mReleaseAgreementHttpPostTask.userRequest("", requestId,
                    authenticateURL, mJsonObject.toString(), 1);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts the contextual action bar on first use and reuses it afterwards, then toggles the
     * given row.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * Finishing the action mode when the last selection is removed triggers onDestroyActionMode,
     * which clears selections and resets actionMode. Otherwise the title shows the selected count,
     * for example "3".
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);

            // disable swipe refresh if action mode is enabled
            menu.findItem(R.id.action_folder_move).setVisible(false);
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    mode.finish();
                    break;
                case R.id.action_folder_move:
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();
            mSwipeRefreshLayout.setEnabled(true);
            actionMode = null;
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.resetAnimationIndex();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the user's email and the contact's "emailid" as "unblockemail" to the "unblockUser"
     * address with a JSON content type. The pwait string is shown while waiting, and the reply
     * comes back as request id 4.
     */
    private void unBlockUser(Item item){
        try
        {
            // Get Authentication URL.
            String authenticateURL = AppSettings.getInstance(getActivity()).getPropertyValue("unblockUser");

            // Set input JSON Object.
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("email", bsecure.getFromStore("email"));
            mJsonObject.put("unblockemail",item.getAttribValue("emailid"));
            // Set HTTP Post Request object.
            HTTPNewPost mReleaseAgreementHttpPostTask = new HTTPNewPost(
                    getActivity(),this);
            mReleaseAgreementHttpPostTask.setContentType("application/json");
            mReleaseAgreementHttpPostTask.userRequest(getString(R.string.pwait), 4,authenticateURL,mJsonObject.toString(), 1);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Blocking goes to the "unsubUser" address, with the contact's "emailid" sent as
     * "unsubscribeemail". Its reply returns as request id 3 and is handled like an unblock.
     */
    private void blockUser(Item item)
    {
        try
        {
            // Get Authentication URL.
            String authenticateURL = AppSettings.getInstance(getActivity()).getPropertyValue("unsubUser");

            // Set input JSON Object.
            JSONObject mJsonObject = new JSONObject();
            mJsonObject.put("email", bsecure.getFromStore("email"));
            mJsonObject.put("unsubscribeemail",item.getAttribValue("emailid"));
            // Set HTTP Post Request object.
            HTTPNewPost mReleaseAgreementHttpPostTask = new HTTPNewPost(
                    getActivity(),this);
            mReleaseAgreementHttpPostTask.setContentType("application/json");
            mReleaseAgreementHttpPostTask.userRequest(getString(R.string.pwait), 3,authenticateURL,mJsonObject.toString(), 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the contact's "abid" together with the user's email, with no waiting message. The
     * reply comes back as request id 2 and closes the row dialog.
     */
    private void deleteContact(Item item) {
        // Get Delete Contact URL.
        try
        {
            String createFolderWebService = AppSettings.getInstance(getActivity()).
                    getPropertyValue("contact_delete");


            // Set input JSON Object.
            JSONObject mJsonObject = new JSONObject();
            String email =  bsecure.getFromStore("email");
            mJsonObject.put("email",email);
            mJsonObject.put("abid",item.getAttribute("abid"));

            // Set HTTP Post Request object.
            HTTPNewPost mReleaseAgreementHttpPostTask = new HTTPNewPost(
                    getActivity(),this);
            mReleaseAgreementHttpPostTask.setContentType("application/json");
            mReleaseAgreementHttpPostTask.userRequest("", 2, createFolderWebService,
                    mJsonObject.toString(), 1);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Confirmation step between the row dialog's Delete action and deleteContact. Cancel or a tap
     * outside does nothing further, leaving the row dialog open.
     */
    private void getAlertData(final Item item){
        AlertDialog.Builder alertDialogbuilder = new AlertDialog.Builder(
                getActivity());
        alertDialogbuilder.setMessage("Are you sure delete?").setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The confirmation dialog is closed before the request is sent; the row
                        // dialog stays open until the reply.
                        dialog.cancel();
                        deleteContact(item);

                    }
                })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });


        AlertDialog alert = alertDialogbuilder.create();
        alert.show();

    }

    /**
     * Meant to run on a worker thread, as all callers start one. It builds the request body from
     * the device contacts returned by Utils.getContacts, which needs READ_CONTACTS, and posts it
     * to the "import_contacts" address. The reply comes back as request id 5 and is only toasted.
     */
    private void importContacts() {
        // Get import contacts URL.
        try
        {
            String mailsWebService = AppSettings.getInstance(getActivity()).
                    getPropertyValue("import_contacts");

            // Set HTTP Post Request object.
            HTTPNewPost mHttpPostTask = new HTTPNewPost(getActivity(), this);
            mHttpPostTask.disableProgress();
            mHttpPostTask.userRequest("Contacts syncing...", 5,
                    mailsWebService, Utils.getContacts(getActivity()).toString(), 1);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }


}
