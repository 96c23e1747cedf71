/*
 * Shows the account's trash folder as a paged list and lets the user permanently delete or restore
 * the selected mails. Requests go out through HTTPPostTask or HTTPostJson with a numeric request
 * id, and replies come back to onFinish or onError, which branch on that id: 1 replaces the list
 * with page 0, 2 appends a further page, 3 and 5 handle the delete and restore replies, 4 fills
 * search suggestions, 2000 handles account removal and 101 shows a reversed vector. Row selection
 * is kept in the adapter and mirrored by an ActionMode whose title shows the selected count. The
 * comid field carries the ids from each delete or restore request to its reply parser. onAttach
 * and onCreateView must run before onActivityCreated, which builds the list and issues the first
 * fetch.
 */
package com.mail.sendsafe.frgments;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.PublicDomains;
import com.mail.sendsafe.R;
import com.mail.sendsafe.Settings;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.adapter.TrashAdapter;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.helper.EndlessRecyclerOnScrollListener;
import com.mail.sendsafe.swipeviews.ItemTouchHelperCallbackTrash;
import com.mail.sendsafe.swipeviews.ItemTouchHelperExtension;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the host activity's observer (registered in onCreateView), as the adapter's row, icon
 * and swipe listener, and as the callback for every request it sends.
 */
public class TrashNormalFrgment extends ParentFragment implements
        Bsecure.OfflineDataInterface, TrashAdapter.MessageAdapterListener,
        IItemHandler {
    /**
     * Column layout of the suggestion cursor built by convertToCursor: a numeric _id, which
     * Android cursor adapters require, followed by the suggestion text.
     */
    public static String[] columns = {
            "_id", "TITLE"
    };
    /**
     * Swipe support for the list; the callback and the helper are created and attached to the
     * RecyclerView in onActivityCreated.
     */
    public ItemTouchHelperExtension.Callback mCallback;
    public ItemTouchHelperExtension mItemTouchHelper;
    /**
     * Account flags read from preferences. When page 0 comes back empty, onFinish case 1 reads
     * them again to decide between the plain empty view and the "syncing" text.
     */
    String outlookStatus, gmailStatus, othersMailStatus;
    /**
     * Non-null only while a selection is active. It is set by enableActionMode and onIconClicked
     * and cleared in onDestroyActionMode and in onDestroyView.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    private CoordinatorLayout coordinatorLayout;
    private View layout = null;
    private Bsecure bsecure = null;
    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private TrashAdapter adapter = null;
    private String total_pages = "0";
    private int tempId = -1;
    private App_Table table;
    private boolean isRefresh = false;
    /**
     * Comma-separated compose ids of the mails being deleted or restored. It is written just
     * before the request and split again by the reply parser, so it must not change until that
     * reply arrives; it is emptied afterwards and in onError.
     */
    private String comid = "";
    private String newcompId = "";
    private SearchView searchView = null;
    private SearchFeedResultsAdaptor mSearchViewAdapter = null;
    private SearchView.SearchAutoComplete autoCompleteTextView = null;
    private EndlessRecyclerOnScrollListener recycScollListener = null;
    private PhoneComponent phncomp = null;
    /**
     * Set false when the host reports offline mode or the first load finds no network, and true
     * again in showOptions; every change is followed by a menu invalidation.
     */
    private boolean showOptions = true;
    /**
     * Passed to getTrashtoInbox as the folder the restored mails leave.
     */
    private String type = "trash";
    private String composeId = null;
    private String countrow = "No";
    /**
     * Mirrors the "syncMailtrash" preference, which onFinish case 1 sets to true after the first
     * successful trash load.
     */
    private boolean sysnMailList = false;
    /**
     * Sent as the "type" attribute when the trash search view is opened.
     */
    private String sec_tag = "No";

    /**
     * Numbers the rows from 1 in list order, so ["a@x", "b@y"] becomes rows (1, "a@x") and (2,
     * "b@y"). An empty list gives an empty cursor, which clears the suggestions.
     */
    private MatrixCursor convertToCursor(ArrayList<String> arrayList) {
        MatrixCursor cursor = new MatrixCursor(columns);
        int i = 0;
        for (int index = 0; index < arrayList.size(); ++index) {
            cursor.addRow(new String[]{
                    Integer.toString(++i), arrayList.get(index)});
        }
        return cursor;
    }

    /**
     * Starts the action mode only when none is active, so repeated long presses reuse the same
     * mode and just toggle one more row.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * Requests one page of trash and shows the centre spinner. The reply goes to onFinish under
     * requestId: 1 replaces the whole list and 2 appends to it. The spinner lookup sits outside
     * the try, so the fragment view must exist when this is called.
     */
    private void getData(int requestId, int pageNumber) {
        getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        try {
            // The adapter is recreated lazily here because onDestroyView may have set it to null.
            if (adapter == null) {
                adapter = new TrashAdapter(this.getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }
            // The endpoint is read from app settings by key. The JSON body carries the account
            // email and page number, and X-LIST-TYPE "new" is sent as a header.
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("gettrashmaillist");
            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "new");
            JSONObject requestObt = new JSONObject();
            requestObt.put("email", bsecure.getFromStore("email"));
            requestObt.put("pageno", pageNumber);
            HTTPPostTask request = new HTTPPostTask(getActivity(), this);
            // The task's own progress UI is turned off because this fragment shows its own
            // spinners.
            request.disableProgress();
            request.setHeaders(item);
            request.userRequest("", requestId, url, requestObt.toString(), 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sends the same request as getData but leaves the spinners alone. The endless-scroll listener
     * calls it and shows the bottom progress bar itself.
     */
    private void getDataNew(int requestId, int pageNumber) {
        try {
            if (adapter == null) {
                adapter = new TrashAdapter(this.getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("gettrashmaillist");
            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "new");
            JSONObject requestObt = new JSONObject();
            requestObt.put("email", bsecure.getFromStore("email"));
            requestObt.put("pageno", pageNumber);
            HTTPPostTask request = new HTTPPostTask(getActivity(), this);
            request.disableProgress();
            request.setHeaders(item);
            request.userRequest("", requestId, url, requestObt.toString(), 1);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Asks the server to unlink the current account email from the stored primary email. The reply
     * arrives as request 2000, where status "0" wipes the app data. The blocking progress dialog
     * is dismissed in onFinish 2000 or in onError.
     */
    private void getDeleteAccount() {
        try {
            String domainurl = AppSettings.getInstance(getActivity()).getPropertyValue("remove_account");
            JSONObject regInfo = new JSONObject();
            regInfo.put("primaryemail", bsecure.getFromStore("emailprimary"));
            regInfo.put("accountemail", bsecure.getFromStore("email"));
            HTTPostJson jsonObj = new HTTPostJson(this, getActivity(), regInfo.toString(), 2000);
            jsonObj.setContentType("application/json");
            jsonObj.execute(domainurl, "");
            Utils.showProgress(getString(R.string.pwait), getActivity());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Creates the local mail table helper on first use and reuses it on later calls.
     */
    private App_Table getTableObject() {
        if (table == null) {
            table = new App_Table(bsecure);
        }
        return table;
    }

    /**
     * Asks the server to fetch new mail for the account. The auth id goes in the X-AUTHID header
     * and the JSON body is empty. The reply comes back as request 1005, which onFinish passes to
     * its default branch and ignores.
     */
    private void inboxTest(String authId) {
        String domainurl = AppSettings.getInstance(getActivity()).getPropertyValue("newmailrecevie");
        JSONObject regInfo = new JSONObject();
        Item item = new Item("");
        item.setAttribute("X-AUTHID", authId);
        HTTPostJson jsonObj = new HTTPostJson(this, getActivity(), regInfo.toString(), 1005);
        jsonObj.setContentType("application/json");
        jsonObj.setHeaders(item);
        jsonObj.execute(domainurl, "");
    }

    /**
     * Opens cls as the root of a fresh task and finishes the current activity. Each setFlags call
     * replaces the flags set before it, so only NEW_TASK together with CLEAR_TASK reaches
     * startActivity.
     */
    private void launcherActivity(Class<?> cls) {
        Intent mIntent = new Intent(getActivity(), cls);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_HOME);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mIntent);
        this.getActivity().finish();
    }

    /**
     * Collects the compose ids of every row whose "checked" attribute is "y" and asks the server
     * to remove them from trash; the reply comes back to onFinish as request 3. Ids are appended
     * to comid with a leading comma, so checked ids 12 and 34 build ",12,34", and substring(1)
     * turns that into "12,34". comid is cleared here before the ids are collected, and it is also
     * reset in onFinish cases 3 and 5 and in onError. The isSwipe flag is not read.
     */
    private void moveMailFromTrash(boolean isSwipe) {
        try {
            adapter.resetAnimationIndex();
            comid = "";
            int size = adapter.getItems().size();
            for (int i = 0; i < size; ++i) {
                Item item = (Item) adapter.getItems().get(i);
                if (item.getAttribute("checked").equalsIgnoreCase("y")) {
                    comid = comid + "," + item.getAttribute("composeid");
                }
            }
            comid = comid.trim();
            if (comid.length() != 0) {
                comid = comid.substring(1);
                String domainurl = AppSettings.getInstance(getActivity()).getPropertyValue("removeMailFromTrash");
                JSONObject regInfo = new JSONObject();
                Item item = new Item("");
                item.setAttribute("X-BSECURE-IDS", comid);
                HTTPostJson jsonObj = new HTTPostJson(this, getActivity(), regInfo.toString(), 3);
                jsonObj.setContentType("application/json");
                jsonObj.setHeaders(item);
                jsonObj.execute(domainurl, "");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Restores the checked mails from trash. It builds comid the same way moveMailFromTrash does,
     * so checked ids 7 and 9 give "7,9", sends it as X-BSECURE-IDS and shows a progress dialog.
     * The reply arrives as request 5. When no row is checked, nothing is sent and no dialog
     * appears.
     */
    private void moveMailUndo() {
        try {
            adapter.resetAnimationIndex();
            comid = "";
            int size = adapter.getItems().size();
            for (int i = 0; i < size; ++i) {
                Item item = (Item) adapter.getItems().get(i);
                if (item.getAttribute("checked").equalsIgnoreCase("y")) {
                    comid = comid + "," + item.getAttribute("composeid");
                    newcompId = newcompId + "," + item.getAttribute("composeid");
                }
            }
            comid = comid.trim();
            if (comid.length() != 0) {
                comid = comid.substring(1);
                String domainurl = AppSettings.getInstance(getActivity()).getPropertyValue("moveMailFromTrash");
                JSONObject regInfo = new JSONObject();
                Item item = new Item("");
                item.setAttribute("X-BSECURE-IDS", comid);
                HTTPostJson jsonObj = new HTTPostJson(this, getActivity(), regInfo.toString(), 5);
                jsonObj.setContentType("application/json");
                jsonObj.setHeaders(item);
                jsonObj.execute(domainurl, "");
                Utils.showProgress(getString(R.string.pwait), getActivity());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public static TrashNormalFrgment newInstance() {
        TrashNormalFrgment mFragment = new TrashNormalFrgment();
        return mFragment;
    }

    /**
     * Handles the permanent-delete reply. On status "0" each id in comid is deleted from the local
     * inbox and sent tables and removed from the adapter. Any other status leaves both untouched.
     * The server's statusdescription is shown in a snackbar in every case. comid must still hold
     * the ids that were sent, which is why onFinish clears it only after this call.
     */
    private void parseMoveToTrashResponse(Object object) throws JSONException {
        if (object != null) {
            JSONObject jsonObject = new JSONObject(object.toString());
            if (jsonObject.optString("status").equalsIgnoreCase("0")) {
                // For comid "12,34" this gives ["12", "34"]; an empty comid gives one empty
                // string.
                String trashMailIds[] = comid.split(",");
                for (int i = 0; i < trashMailIds.length; ++i) {
                    getTableObject().inboxmessagedelete("MESSAGESINBOX", trashMailIds[i]);
                    getTableObject().sentmessagedelete("MESSAGESSENT", trashMailIds[i]);
                    adapter.removeTrashItem(trashMailIds[i]);
                }
                adapter.notifyDataSetChanged();
            }
            Snackbar snackbar = Snackbar.make(coordinatorLayout, jsonObject.optString("statusdescription"), Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            // The snackbar text colour is forced to white.
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Handles the restore reply. On status "0" each id is taken out of trash in the inbox, sent
     * and folder tables, each with its own trailing code, and is dropped from the adapter. This
     * method does not call notifyDataSetChanged; onFinish case 5 reloads page 0 straight after it.
     */
    private void parseUndoToTrashResponse(Object object) throws JSONException {
        if (object != null) {
            JSONObject jsonObject = new JSONObject(object.toString());
            if (jsonObject.optString("status").equalsIgnoreCase("0")) {
                String trashMailIds[] = comid.split(",");
                newcompId.substring(1);
                for (int i = 0; i < trashMailIds.length; ++i) {
                    getTableObject().getTrashtoInbox("MESSAGESINBOX", trashMailIds[i], type, "0");
                    getTableObject().getTrashtoInbox("MESSAGESSENT", trashMailIds[i], type, "1");
                    getTableObject().getTrashtoInbox("MESSAGESFOLDER", trashMailIds[i], type, "2");
                    adapter.removeTrashItem(trashMailIds[i]);
                }
            }
            Snackbar snackbar = Snackbar.make(coordinatorLayout, jsonObject.optString("statusdescription"), Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Posts a trash search with the account email, the search text and the page number as a
     * string, and the reply comes back under requestId. Any exception is swallowed without a
     * trace.
     */
    private void searchContent(int requestId, String searchTxt, int pageNumber) {
        getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        try {
            if (adapter == null) {
                adapter = new TrashAdapter(this.getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("searchInTrash");
            JSONObject requestObt = new JSONObject();
            requestObt.put("email", bsecure.getFromStore("email"));
            requestObt.put("searchemail", searchTxt);
            requestObt.put("pageno", "" + pageNumber);
            HTTPPostTask request = new HTTPPostTask(getActivity(), this);
            request.disableProgress();
            request.userRequest("", requestId, url, requestObt.toString(), 1);
        } catch (Exception exception) {
        }
    }

    /**
     * Flips one row's selection and keeps the UI in step. When the count falls to 0, the floating
     * button returns and the action mode ends, which makes onDestroyActionMode clear the
     * selections. Otherwise the button is hidden and the title shows the count, for example "3".
     * actionMode must already be set, so callers start it first.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();
        if (count == 0) {
            layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
            actionMode.finish();
        } else {
            layout.findViewById(R.id.fab).setVisibility(View.GONE);
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    @Override
    public int getFragmentActionBarColor() {
        return R.color.red;
    }

    @Override
    public String getFragmentName() {
        return "Trash";
    }

    /**
     * Called when the app goes offline; invalidating the menu makes it be rebuilt.
     */
    @Override
    public void hideOfflineOptions() {
        try {
            showOptions = false;
            getActivity().supportInvalidateOptionsMenu();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Shows the no-data view while page 0 is fetched. onFinish case 1 hides it again when the
     * reply arrives.
     */
    @Override
    public void loadActualData() {
        try {
            layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            getData(1, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Empties the list first so old rows are not shown while page 0 reloads.
     */
    @Override
    public void loadOfflineData() {
        try {
            adapter.clear();
            adapter.notifyDataSetChanged();
            layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
            layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
            getData(1, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Sets up the list, the swipe helper and endless scrolling, then starts the first load. It
     * relies on onAttach having set bsecure and on onCreateView having set layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(bsecure);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Each page it loads is fetched as request 2, so onFinish appends it to the rows already
        // shown. When offline, the page is not requested and both spinners are hidden.
        recycScollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMoreData(int currentPage) {
                if (bsecure.checkNetworkAvailability()) {
                    getDataNew(2, currentPage);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar).setVisibility(View.VISIBLE);
                } else {
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                }
            }
        };
        mCallback = new ItemTouchHelperCallbackTrash();
        mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(recycScollListener);
        // A fresh adapter is made here every time, replacing any adapter that getData created
        // lazily.
        adapter = new TrashAdapter(this.getActivity(), this);
        mRecyclerView.setAdapter(adapter);
        if (bsecure.checkNetworkAvailability()) {
            sysnMailList = AppPreferences.getInstance(this.getActivity()).getFromSP("syncMailtrash");
            // Both branches fetch page 0. The sync banner appears only before the first trash load
            // has succeeded; onFinish case 1 hides it and records that the sync is done.
            if (sysnMailList == false) {
                getData(1, 0);
                layout.findViewById(R.id.sync_mail).setVisibility(View.VISIBLE);
            } else {
                getData(1, 0);
            }
        } else {
            // With no network, only the connection message is shown and the menu options are
            // hidden; nothing is fetched.
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
            ((TextView) layout.findViewById(R.id.mail_no)).setText("Check Your Internet Connection...");
            showOptions = false;
        }
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a Bsecure, or this cast throws.
        bsecure = (Bsecure) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated only while the navigation drawer is closed.
        if (!bsecure.isDrawerOpen()) {
            inflater.inflate(R.menu.menu_main, menu);
            menu.findItem(R.id.action_settings).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.activity_main, container, false);
        coordinatorLayout = (CoordinatorLayout) layout.findViewById(R.id.coordinator_layout);
        // Initial values of the account flags; onFinish reads them again on an empty load.
        outlookStatus = AppPreferences.getInstance(this.getActivity()).getFromStore("outlookstatus");
        gmailStatus = AppPreferences.getInstance(this.getActivity()).getFromStore("gmailstatus");
        othersMailStatus = AppPreferences.getInstance(this.getActivity()).getFromStore("othersmailtatus");
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        mSwipeRefreshLayout.setEnabled(true);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recycScollListener.resetValue();
                // Online, the refresh fetches page 0 as request 1. For addresses ending in
                // "@gmail.com" it also asks for new mail using the stored auth id. Only the
                // pull-to-refresh indicator shows progress; onFinish or onError stops it.
                if (bsecure.checkNetworkAvailability()) {
                    getData(1, 0);
                    if (bsecure.getFromStore("email").endsWith("@gmail.com")) {
                        inboxTest(bsecure.getFromStore("authid"));
                    }
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
                } else {
                    // Offline, no reply will ever come, so the refresh indicator is stopped here.
                    mSwipeRefreshLayout.setRefreshing(false);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
                }
            }
        });
        // Clicks on the floating button are handled by the host activity.
        layout.findViewById(R.id.fab).setOnClickListener(bsecure);
        actionModeCallback = new ActionModeCallback();
        // Registers this fragment with the host activity, which uses the OfflineDataInterface
        // methods below.
        bsecure.addObserver(TrashNormalFrgment.this);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * When a selection is active, the adapter is kept and only the selection is cleared; the rows
     * are redrawn on the next frame. Otherwise the adapter is released and the list and layout
     * references are dropped, so a later getData creates a new adapter.
     */
    @Override
    public void onDestroyView() {
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
            actionMode = null;
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.resetAnimationIndex();
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            adapter.clear();
            adapter.release();
            adapter.notifyDataSetChanged();
            adapter = null;
            mRecyclerView.removeAllViews();
            mRecyclerView = null;
            layout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs for every failed request. It stops all progress UI and shows the message only when a
     * network is present. It also clears comid, so a failed delete or restore leaves no ids for
     * the next reply parser.
     */
    @Override
    public void onError(String messages, int requestId) {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        Utils.dismissProgress();
        // layout may already be null here if onDestroyView released it.
        if (layout != null) {
            layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            layout.findViewById(R.id.process_bar).setVisibility(View.GONE);
        }
        if (bsecure.checkNetworkAvailability()) {
            bsecure.showToast(messages);
        }
        comid = "";
    }

    /**
     * Sends each reply to the code for the request id it was sent with. Each branch catches its
     * own exceptions, so a bad reply for one request does not stop the others.
     */
    @Override
    public void onFinish(Object object, int requestId) {
        switch (requestId) {
            case 1:
                try {
                    layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
                    // Records that the first trash load has finished, which stops the sync banner
                    // from appearing on later visits.
                    AppPreferences.getInstance(getActivity()).saveInSp("syncMailtrash", true);
                    mSwipeRefreshLayout.setRefreshing(false);
                    layout.findViewById(R.id.sync_mail).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
                    if (object != null) {
                        Item mItem = (Item) object;
                        // A status of "-1" leaves the list: the account-removal path runs when its
                        // condition holds; otherwise the stored auth pin is cleared, PublicDomains
                        // opens as a new task and the session message is shown.
                        if (mItem.get("status").toString().equalsIgnoreCase("-1")) {
                            if (bsecure.getFromStore("email").equalsIgnoreCase("emailprimary")) {
                                getDeleteAccount();
                                return;
                            }
                            AppPreferences.getInstance(this.getActivity()).addToStore("authpin", "");
                            launcherActivity(PublicDomains.class);
                            this.getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                            return;
                        }
                        Vector mResponse = (Vector) mItem.get("mail_detail");
                        if (mResponse == null) {
                            mResponse = (Vector) mItem.get("mail_detail");
                        }
                        // A non-empty mail_detail vector replaces the whole list. A null object or
                        // an empty list falls through to the empty-state handling below.
                        if (mResponse != null && mResponse.size() > 0) {
                            adapter.setItems(mResponse);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    outlookStatus = AppPreferences.getInstance(this.getActivity()).getFromStore("outlookstatus");
                    gmailStatus = AppPreferences.getInstance(this.getActivity()).getFromStore("gmailstatus");
                    othersMailStatus = AppPreferences.getInstance(this.getActivity()).getFromStore("othersmailtatus");
                    // If any account flag is "Yes", the empty view keeps its current text;
                    // otherwise it reports that mails are still syncing.
                    if (gmailStatus.equalsIgnoreCase("Yes") || outlookStatus.equalsIgnoreCase("Yes") || othersMailStatus.equalsIgnoreCase("Yes")) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                    } else {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        ((TextView) layout.findViewById(R.id.mail_no)).setText("Your Mails Are Syncing...");
                        layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            // Appends a further page: the new rows are added after the vector from getItems and
            // set back on the adapter. For example, 20 rows shown plus a page of 20 gives 40. An
            // empty page changes nothing.
            case 2:
                try {
                    mSwipeRefreshLayout.setRefreshing(false);
                    getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    if (object != null) {
                        Item mItem = (Item) object;
                        Vector mVector = (Vector) mItem.get("mail_detail");
                        if (mVector != null && mVector.size() > 0) {
                            Vector tempVector = adapter.getItems();
                            tempVector.addAll(mVector);
                            adapter.setItems(tempVector);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            // Reply to getDeleteAccount. Only status "0" deletes the app data; the progress dialog
            // is dismissed in every case.
            case 2000:
                try {
                    Utils.dismissProgress();
                    if (object != null) {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        if (jsonObject.optString("status").equalsIgnoreCase("0")) {
                            Utils.deleteAppData(this.getActivity());
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            // Reply to the permanent delete. comid is cleared only after the parser has used it,
            // and page 0 is then reloaded so the list matches the server.
            case 3:
                try {
                    parseMoveToTrashResponse(object);
                    comid = "";
                    getData(1, 0);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            // Fills the search suggestions from emails_det. Each useremails value is trimmed and
            // blanks are skipped, so "a@x", " " and "b@y" give two rows. The drop-down opens only
            // when the array has at least one entry.
            case 4:
                try {
                    if (object != null) {
                        JSONObject jsonObject = new JSONObject(object.toString());
                        if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("0")) {
                            JSONArray useremails = jsonObject.getJSONArray("emails_det");
                            if (useremails != null && useremails.length() > 0) {
                                ArrayList<String> arrayList = new ArrayList<>();
                                for (int index = 0; index < useremails.length(); ++index) {
                                    String toAddress = useremails.getJSONObject(index).optString("useremails").trim();
                                    if (toAddress.length() > 0) {
                                        arrayList.add(toAddress);
                                    }
                                }
                                MatrixCursor mCursor = convertToCursor(arrayList);
                                mSearchViewAdapter.changeCursor(mCursor);
                                mSearchViewAdapter.notifyDataSetChanged();
                                autoCompleteTextView.showDropDown();
                            }
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            // Reply to the restore. The dialog shown by moveMailUndo is dismissed, then the same
            // parse, clear and reload order as case 3 follows.
            case 5:
                try {
                    Utils.dismissProgress();
                    parseUndoToTrashResponse(object);
                    comid = "";
                    getData(1, 0);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            // Here the object is itself a vector of rows. It is reversed in place before being
            // shown, so the last element appears first. An empty vector shows the connection
            // message instead.
            case 101:
                try {
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    if (object != null) {
                        Vector mResponse = (Vector) object;
                        Collections.reverse(mResponse);
                        if (!bsecure.checkNetworkAvailability()) {
                            bsecure.showToast(R.string.notwork);
                        }
                        if (mResponse.size() > 0) {
                            adapter.setItems(mResponse);
                            adapter.notifyDataSetChanged();
                        } else {
                            layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                            ((TextView) layout.findViewById(R.id.mail_no)).setText("Check Your Internet Connection...");
                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFragmentChildClick(View view) {
        // Marks the clicked row as a THREADS item before the parent class handles the click.
        int pos = mRecyclerView.getChildLayoutPosition(view);
        ((Item) adapter.getItems().get(pos)).setAttribute("tablename", "THREADS");
        super.onFragmentChildClick(view);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads page 0 once when the fragment becomes visible again and isRefresh is set;
            // the flag is cleared first, so the reload happens only once.
            if (isRefresh) {
                isRefresh = false;
                getData(1, 0);
            }
        }
    }

    /**
     * Behaves like enableActionMode: it starts the mode if needed, then toggles the row.
     */
    @Override
    public void onIconClicked(int position) {
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * Stops the refresh indicator after 3000 ms. The Handler is bound to the looper of the calling
     * thread, so this must be called from a thread that has a looper, such as the UI thread.
     */
    public void onItemsLoadComplete() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 3000);
    }

    /**
     * While any row is selected, a tap changes the selection. Otherwise the row is tagged as a
     * THREADS item with server "No" and its list position, then opened in the trash message view.
     * Exceptions are swallowed.
     */
    @Override
    public void onMessageRowClicked(int position) {
        try {
            if (adapter.getSelectedItemCount() > 0) {
                enableActionMode(position);
            } else {
                Item mItem = (Item) adapter.getItems().get(position);
                mItem.setAttribute("tablename", "THREADS");
                mItem.setAttribute("server", "No");
                mItem.setAttribute("positionview", String.valueOf(position));
                bsecure.showComposeViewMessageTrashNew(mItem);
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Settings opens as a new activity, and search hands the sec_tag value to the host's trash
        // search view. Other items go to the parent class.
        if (id == R.id.action_settings) {
            Intent mIntent = new Intent(getActivity(), Settings.class);
            startActivity(mIntent);
        } else if (id == R.id.action_search) {
            Item sendItem = new Item("");
            sendItem.setAttribute("type", sec_tag);
            bsecure.showSearchViewTrash(sendItem);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRowLongClicked(int position) {
        enableActionMode(position);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void refreshItems() {
        onItemsLoadComplete();
    }

    /**
     * Removes the row with this mail id if the adapter still exists; after onDestroyView has
     * released the adapter, this does nothing.
     */
    public void removeItem(String mailId) {
        if (adapter != null) {
            adapter.removeItem(mailId);
            if (adapter.getCount() == 0) {
            }
        }
    }

    @Override
    public void showOptions() {
        try {
            showOptions = true;
            getActivity().supportInvalidateOptionsMenu();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The swiped position is not used: moveMailFromTrash deletes whichever rows have checked "y".
     */
    @Override
    public void swipeToDelete(int position) {
        moveMailFromTrash(true);
    }

    /**
     * As with delete, the position is ignored and the checked rows are restored.
     */
    @Override
    public void swipeToUndo(int position) {
        moveMailUndo();
    }

    /**
     * Only the mail id is used; tableName is ignored.
     */
    public void updateView(String mailid, String tableName) {
        removeItem(mailid);
    }

    /**
     * Runs the selection mode's menu. Finishing the mode always goes through onDestroyActionMode,
     * which resets the selection and the UI.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // The request is built before mode.finish() because finishing runs
                // onDestroyActionMode, which clears the adapter's selections.
                case R.id.action_delete:
                    moveMailFromTrash(true);
                    mode.finish();
                    return true;
                case R.id.action_undo_mail:
                    moveMailUndo();
                    mode.finish();
                    return true;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.mode_trash_icons, menu);
            // Pull-to-refresh is turned off while rows are selected, because a refresh would
            // reload page 0 under the selection; onDestroyActionMode turns it back on.
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the selection, brings back the floating button and pull-to-refresh, and
            // forgets the mode. The adapter is redrawn in a post so that it runs after the current
            // layout pass.
            adapter.clearSelections();
            layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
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

        /**
         * Returns false because the menu needs no change after it is created.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }
}
