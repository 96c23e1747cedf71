/*
 * Shows the user's smart folders in a list with pull-to-refresh, loaded from the
 * "view_smartfolders" service when the network is up or read from a local SMARTFOLDERS table when
 * it is not. Network and local-database replies come back through onFinish, keyed by request code:
 * 1 is the list fetch, 2 is a delete reply and 101 is the local read, while onError handles
 * failures under any code. The hosting Bsecure activity drives online and offline switching
 * through the OfflineDataInterface callbacks, which reload the list and show or hide the options
 * menu. A swipe on a row asks to delete the folder or opens its update screen, and a tap opens the
 * folder's messages.
 */
package com.mail.sendsafe.frgments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.SmartFolder;
import com.mail.sendsafe.UpdateSmartFolders;
import com.mail.sendsafe.adapter.SmartFolderAdapter;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.OutBoxPhoneComponent;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.swipeviews.ItemTouchHelperCallbackSmartFolder;
import com.mail.sendsafe.swipeviews.ItemTouchHelperExtension;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.tasks.OfflineNewPost;
import com.mail.sendsafe.utils.Utils;

import java.util.Vector;

import org.json.JSONObject;

public class SmartFolderFragment extends ParentFragment implements Bsecure.OfflineDataInterface, SmartFolderAdapter.MessageAdapterListener, IItemHandler {
    private View layout = null;
    private Bsecure bsecure = null;
    private SmartFolderAdapter adapter = null;
    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerOnScrollListener recycScollListener = null;
    private boolean isRefresh = false;
    /**
     * Upper page bound for scroll paging, kept as text; while it holds "0", onLoadMoreData would
     * need currentPageNo <= -1, so no further page is requested.
     */
    private String total_pages = "0";
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private int tempId = -1;
    /**
     * Comma-joined folder ids that removeFolder builds and sends as the "fid" field of its delete
     * request.
     */
    private String fid = "";
    public ItemTouchHelperExtension.Callback mCallback;
    public ItemTouchHelperExtension mItemTouchHelper;
    /**
     * Read by onCreateOptionsMenu to decide whether the folders menu is inflated; it is set to
     * false when the fragment starts offline.
     */
    private boolean showOptions = true;
    /**
     * Created on the first offline load and reused afterwards, so later offline loads only rebuild
     * its where clause.
     */
    private OutBoxPhoneComponent phncomp = null;

    public SmartFolderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must be a Bsecure, or this cast throws ClassCastException.
        bsecure = (Bsecure) context;
    }

    @Override
    public String getFragmentName() {
        return "Smart Folders";
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.activity_main, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        // Pull-to-refresh starts disabled; onFinish and onError turn it on once the first reply or
        // failure arrives.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The scroll listener's paging state is reset first, so that after a page-1
                // reload, paging starts again from the beginning.
                recycScollListener.resetValue();
                getData(1, 0);
                getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
            }
        });
        layout.findViewById(R.id.fab).setVisibility(View.GONE);
        // Registration happens in onCreateView, so it repeats each time the view is recreated.
        bsecure.addObserver(this);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The same layout manager is handed to the scroll listener, which tracks position through
        // it.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(bsecure);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        recycScollListener = new RecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMoreData(int currentPageNo) {
                if (total_pages.length() > 0) {
                    // Example: if total_pages is "3", pages 1 and 2 pass this check (each is at
                    // most 3 - 1 = 2), and page 3 does not.
                    if (currentPageNo <= (Integer.parseInt(total_pages) - 1)) {
                        getData(2, currentPageNo);
                        getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        mCallback = new ItemTouchHelperCallbackSmartFolder();
        mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
        // Swipe gestures on rows are handled by this helper together with the smart-folder
        // callback.
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(recycScollListener);


        adapter = new SmartFolderAdapter(getActivity(), this);
        mRecyclerView.setAdapter(adapter);
        actionModeCallback = new ActionModeCallback();

        // When offline, the menu is hidden and rows come from the local SMARTFOLDERS table under
        // request code 101.
        if (bsecure.checkNetworkAvailability()) {
            getData(1, 0);
        } else {
            showOptions = false;
            loadOfflineData();
        }


        setHasOptionsMenu(true);
        // Forces the menu to be rebuilt so that the showOptions value set above takes effect.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the navigation drawer is open, the menu is left untouched.
        if (!bsecure.isDrawerOpen()) {
            menu.clear();
            if (showOptions) {
                inflater.inflate(R.menu.folders_menu, menu);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_folder) {
            startActivity(new Intent(getActivity(), SmartFolder.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onMessageRowClicked(int position) {
        Item item = adapter.getItems().get(position);
        // The item is tagged with the table name before it is handed to the activity's message
        // viewer.
        item.setAttribute("tablename", "FOLDERS");
        bsecure.SmartFolderViewMessage(item);
    }

    @Override
    public void onIconClicked(int position) {

    }

    @Override
    public void onRowLongClicked(int position) {
    }

    /**
     * Starts the contextual action mode only on the first selection; later calls just toggle the
     * row.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * Drives the multi-select action bar: delete is its only visible action, and pull-to-refresh
     * is off while the bar is shown.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode_folder, menu);
            menu.findItem(R.id.action_edit).setVisible(false);
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the action menu is not changed when it is invalidated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    removeFolder();
                    // Finishing the mode runs onDestroyActionMode, which clears the selections and
                    // re-enables refresh.
                    mode.finish();
                    return true;
                case R.id.action_edit:
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();
            mSwipeRefreshLayout.setEnabled(true);
            actionMode = null;
            // The reset and redraw are posted so that they run on a later pass of the main
            // thread's message loop, after the action mode teardown.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.resetAnimationIndex();
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }

    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();

        // Deselecting the last row closes the action mode; otherwise the selected count becomes
        // its title.
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    /**
     * Collects the fid of every row whose "checked" attribute equals "y" in any case, joins the
     * ids with commas, and posts them with the user's email to "delete_folder" under code 2. The
     * reply is then handled in onFinish case 2.
     */
    private void removeFolder() {

        try {

            adapter.resetAnimationIndex();
            int emailsize = adapter.getItems().size();
            for (int i = 0; i < emailsize; i++) {
                Item item_data = adapter.getItems().get(i);
                if (item_data.getAttribute("checked").equalsIgnoreCase("y")) {
                    fid = fid + "," + item_data.getAttribute("fid");
                }
            }

            // When no row is checked, nothing is sent and no progress dialog is shown.
            if(fid.trim().length() == 0){
                return;
            }

            // Drops the leading comma. Example: for checked fids 4 and 9, ",4,9" becomes "4,9".
            fid = fid.substring(1);

            String webservice = AppSettings.getInstance(getActivity()).getPropertyValue("delete_folder");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", bsecure.getFromStore("email"));
            jsonObject.put("fid", fid);

            HTTPostJson httPostJson = new HTTPostJson(this, getActivity(), jsonObject.toString(), 2);
            httPostJson.setContentType("application/json");
            httPostJson.execute(webservice, "");
            Utils.showProgress(getString(R.string.pwait),getActivity());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Releases the adapter and drops the view references; getData recreates the adapter if it
     * finds it null.
     */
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
    public void onError(String error, int mailCode) {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        // The layout may already be gone if the view was destroyed before the request failed.
        if (layout != null) {
            layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
        }
        bsecure.showToast(error);
    }

    @Override
    public void onFinish(Object data, int mailCode) {
        try {

            // If the view has been destroyed, getView() returns null; the resulting exception is
            // caught below and the rest of the handling is skipped.
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);

            switch (mailCode) {
                case 1:
                    // Each list reply first issues a separate code-100 request tied to the
                    // SMARTFOLDERS table, before the reply itself is examined.
                    getOfflineDataNSave();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    if (data != null) {
                        Item dataDetails = (Item) data;
                        // The reply Item holds the folder rows as a Vector under "folder_details".
                        Vector<Item> vectorList = (Vector<Item>) dataDetails.get("folder_details");
                        if (vectorList != null && vectorList.size() > 0) {
                            adapter.setItems(vectorList);
                            adapter.notifyDataSetChanged();
                            // This break skips the empty-state handling below, which runs only for
                            // a null reply or an empty or missing row list.
                            break;
                        }
                    }
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    ((TextView) layout.findViewById(R.id.mail_no)).setText("No Smart Folders Found");
                    getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // The delete reply arrives as text and is parsed as a JSON object.
                    JSONObject dataDetails = new JSONObject(data.toString());
                    // The status "0" reply reloads the list. The description toast shows once
                    // for every status.
                    if (dataDetails.optString("status").equalsIgnoreCase("0")) {
                        getData(1, 0);
                        bsecure.showToast(dataDetails.optString("statusdescription"));
                    } else {
                        bsecure.showToast(dataDetails.optString("statusdescription"));
                    }
                    break;
                // Local-database rows arrive as a Vector. An empty result leaves the list as
                // loadOfflineData cleared it and shows no empty-state message.
                case 101:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    Vector<Item> listData = null;
                    if (data != null) {
                        listData = (Vector) data;
                        if (listData.size() > 0) {
                            adapter.setItems(listData);
                            adapter.notifyDataSetChanged();
                        }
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

    /**
     * Sends the list request with mailCode as its request code, so the reply reaches onFinish
     * under that same code. The built-in progress dialog is turned off; the swipe spinner and the
     * middle progress bar show loading instead.
     */
    private void getData(int mailCode, int pageNo) {
        try {

            // The adapter is null after onDestroyView, so a late call rebuilds it and attaches it
            // again.
            if (adapter == null) {
                adapter = new SmartFolderAdapter(getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }

            String webservice = AppSettings.getInstance(getActivity()).getPropertyValue("view_smartfolders");
            HTTPPostTask httpPostTask = new HTTPPostTask(getActivity(), this);
            httpPostTask.disableProgress();
            httpPostTask.userRequest("", mailCode, webservice, "", 1);

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    /**
     * Posts {"sfid": sfid} to "delete_smartfolder" under code 2, so the reply follows the same
     * path as removeFolder's: status "0" reloads the list.
     */
    private void getDeleteFolder(String sfid) {
        try {
            String webservice = AppSettings.getInstance(getActivity()).getPropertyValue("delete_smartfolder");
            HTTPNewPost httpPostTask = new HTTPNewPost(getActivity(), this);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sfid", sfid);
            httpPostTask.setContentType("application/json");
            httpPostTask.userRequest("Please Wait...", 2, webservice, jsonObject.toString(), 1);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Performs a reload that was deferred by refresh(): the next time the fragment is shown, the
     * list is fetched once and the flag is cleared.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isRefresh) {
                isRefresh = false;
                getData(1, 0);
            }
        }
    }

    public void refresh() {
        isRefresh = true;
    }

    /**
     * Asks for confirmation under the folder's name; only the positive button sends the delete,
     * using the row's "sfid".
     */
    @Override
    public void swipeToDelete(int position) {
        // The item is final so that the dialog's click listener can still read it after this
        // method returns.
        final Item item = adapter.getItems().get(position);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(item.getAttribute("foldername"));
        alertDialogBuilder
                .setMessage("Are you sure delete ?")
                .setCancelable(true)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        getDeleteFolder(item.getAttribute("sfid"));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void swipeToUpdate(int position) {
        Item item = adapter.getItems().get(position);
        Intent intent = new Intent(getActivity(), UpdateSmartFolders.class);
        // The update screen receives only the folder's sfid as an extra.
        intent.putExtra("sfid", item.getAttribute("sfid"));
        startActivity(intent);
    }


    /**
     * Clears the current rows first so that local rows replace them. The progress bar shown here
     * is hidden when onFinish receives the code-101 result.
     */
    @Override
    public void loadOfflineData() {
        try {

            adapter.clear();
            adapter.notifyDataSetChanged();

            layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
            showOfflineData();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void loadActualData() {
        try {
            // Reloads page 1 from the server under code 1, with the middle progress bar visible
            // until onFinish or onError.
            layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
            getData(1, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getOfflineDataNSave() {
        try {
            String webservice = AppSettings.getInstance(getActivity()).getPropertyValue("view_smartfolders");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", bsecure.getFromStore("email"));

            OfflineNewPost httpPostTask = new OfflineNewPost(getActivity(), this);
            // Code 100 with the SMARTFOLDERS table name; onFinish has no case for code 100.
            httpPostTask.userRequest(100, webservice, "", "SMARTFOLDERS");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void showOfflineData() {
        if (phncomp == null) {
            // Request code 101 routes the local query's result to onFinish case 101.
            phncomp = new OutBoxPhoneComponent(this, getActivity(), 101);
            phncomp.isReorder(true);
        }
        // Quotes in the address are doubled so they cannot end the SQL literal
        phncomp.defineWhereClause("emailid='" + String.valueOf(bsecure.getFromStore("email")).replace("'", "''") + "'");
        phncomp.executeLocalDBInBackground("SMARTFOLDERS");
    }

    @Override
    public void showOptions() {

        try {
            showOptions = true;
            // If the fragment is detached, getActivity() returns null and the exception is caught
            // and printed.
            getActivity().supportInvalidateOptionsMenu();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void hideOfflineOptions() {

        try {
            showOptions = false;
            getActivity().supportInvalidateOptionsMenu();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private Dialog mDialog;

    /**
     * Cancels mDialog when the clicked view has the id fl_cancel; any other id is ignored.
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_cancel:
                    mDialog.cancel();
                    break;


            }
        }

    };







}
