/*
 * Shows the mail list of one non-secure folder. It keeps the list in step with the server and a
 * local database. The folder is chosen through the static ItemsData before the fragment loads. On
 * start it either requests the first page from the server or reads stored rows through
 * PhoneComponent. Each network task and local query reports back to onFinish or onError with a
 * numeric call id. For example, call 1 stores the page offline and fetches its threads, which
 * leads to call 100 and then to the local reload, call 101, that fills the adapter. Selected rows
 * are collected into the shared comid string, sent for trash (3) or inbox (5), applied to the
 * local tables when the response arrives, and then the first page is requested again.
 */
package com.mail.sendsafe.frgments;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.MailListingAdapter;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.swipeviews.ItemTouchHelperCallback;
import com.mail.sendsafe.swipeviews.ItemTouchHelperExtension;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.tasks.OfflineTaskPost;
import com.mail.sendsafe.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the adapter's row-event listener and as the IItemHandler that receives every task
 * result. The integer call id passed to each request selects the branch taken in onFinish.
 */
public class FolderNormalListing extends ParentFragment implements
        MailListingAdapter.MessageAdapterListener, IItemHandler {
    /**
     * Static, so it is shared by every instance and survives view rebuilds. It is set only by
     * ItemsData and sent as "foldername" in each server request.
     */
    private static String folderName;
    /**
     * Holds the same value as folderName, taken from the same attribute. It is used as the key for
     * local table reads and writes and in the PhoneComponent where clause.
     */
    private static String type;
    /**
     * Column layout of the suggestion cursor built by convertToCursor. Android's CursorAdapter
     * needs the "_id" column.
     */
    public static String[] columns = {"_id", "TITLE"};
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private View layout = null;
    private Bsecure bsecure = null;
    private String foldername;
    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private MailListingAdapter adapter = null;
    private ProgressBar mProgressBar, mbottomProgressBar;
    private String total_pages = "0";
    /**
     * Set by refresh() and consumed once in onHiddenChanged, which reloads the list the next time
     * the fragment becomes visible.
     */
    private boolean isRefresh = false;
    /**
     * Reset to -1 in onDestroyView.
     */
    private int tempId = -1;
    /**
     * Comma-joined compose ids of the checked rows, such as "7,9". moveMailToTrash or moveToInbox
     * fills it, the parse methods read it, and it is cleared afterwards.
     */
    private String comid = "";
    /**
     * Gathered alongside comid on the trash path only. It is cleared in onFinish case 3 and in
     * onError for calls 3 and 5.
     */
    private String newcompId;
    private SearchView searchView = null;
    private SearchView.SearchAutoComplete autoCompleteTextView = null;
    private SearchFeedResultsAdaptor mSearchViewAdapter = null;
    private RecyclerOnScrollListener recycScollListener = null;
    private Item item=null;
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout nodata_found, sync_mail_status;
    private String timeStamp = "0", startTime = "0", securetimeStamp = "0", securestartTime = "0";
    /**
     * sec_tag must stay "No" for scroll paging to request older mail. It is also passed to the
     * search screen as "type".
     */
    private String secure_tag = "No", countrow = "No", sec_tag = "No";
    private String t_time = "0";
    /**
     * composeid gathers ids from server pages in onFinish cases 1, 2 and 17, with each id prefixed
     * by a comma. The result is handed to getSaveThreads.
     */
    private String gmailstatus, outlookcon, othersstatus,composeid = "";
    /**
     * Created once on the first local load and reused, so isReorder(true) is applied a single
     * time.
     */
    private PhoneComponent phncomp = null;
    private boolean sysnMailList = false;
    private boolean callInbox = false, callOutlook = false, callothers = false;
    /**
     * Swipe handling attached to the list in onActivityCreated. Swipe actions come back through
     * swipeToDelete and swipeToFolder.
     */
    public ItemTouchHelperExtension.Callback mCallback;
    public ItemTouchHelperExtension mItemTouchHelper;
    private LinearLayout syncMailProcess;

    /**
     * Must run before the fragment issues any request, because every request body and local query
     * reads the two static fields set here. The item is returned unchanged.
     */
    public static Item ItemsData(Item item){
        folderName=item.getAttribute("foldername");
        type=item.getAttribute("foldername");
        return item;
    }
    /**
     * Takes no arguments; which folder is shown comes only from the static fields set by
     * ItemsData.
     */
    public static FolderNormalListing newInstance() {
        FolderNormalListing fragment = new FolderNormalListing();
        return fragment;
    }
    private MatrixCursor convertToCursor(ArrayList<String> listMigrations) {
        MatrixCursor matrixCursor = new MatrixCursor(columns);
        int count = 0;
        for (int index = 0; index < listMigrations.size(); index++) {
            matrixCursor.addRow(new String[]{Integer.toString(++count), listMigrations.get(index)});
        }
        return matrixCursor;
    }
    private App_Table table;

    /**
     * Posts an empty JSON object with the account email in the X-AUTHID header. The result returns
     * as call 1008, which no case in onFinish handles.
     */
    private void folderTest(String email) {
        String folders_url = AppSettings.getInstance(getActivity()).getPropertyValue("newmailrecevie");
        JSONObject jsonObject = new JSONObject();
        Item signature = new Item("");
        signature.setAttribute("X-AUTHID", email);
        HTTPostJson httpPost = new HTTPostJson(FolderNormalListing.this, getActivity(), jsonObject.toString(), 1008);
        httpPost.setContentType("application/json");
        httpPost.setHeaders(signature);
        httpPost.execute(new String[]{folders_url, ""});
    }
    /**
     * Lazily creates one App_Table bound to the host activity. Every later local read and write
     * reuses it.
     */
    private App_Table getTableObject() {
        if (table == null)
            table = new App_Table(bsecure);
        return table;
    }
    /**
     * Requests the newest page of the folder, with X-LIST-TYPE "new" and the given offset as
     * "timestamp". It creates the adapter if the view was rebuilt. The result returns through
     * onFinish under call_id. Exceptions inside the try are discarded without reaching onError, so
     * the progress indicators keep their state.
     */
    private void getData(int call_id, int offset) {
        getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
        try {
            if (adapter == null) {
                adapter = new MailListingAdapter(bsecure,FolderNormalListing.this);
                mRecyclerView.setAdapter(adapter);
            }
            HTTPPostTask threadPage = null;
            String node_url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_nonsecure");
            JSONObject nodeObj = new JSONObject();
            nodeObj.put("email", bsecure.getFromStore("email"));
            nodeObj.put("foldername", folderName);
            nodeObj.put("timestamp", offset);
            Item becureItem=new Item("");
            becureItem.setAttribute("X-LIST-TYPE","new");
            threadPage = new HTTPPostTask(getActivity(),FolderNormalListing.this);
            threadPage.disableProgress();
            threadPage.setHeaders(becureItem);
            threadPage.userRequest("", call_id, node_url, nodeObj.toString(), 1);
        } catch (Exception e) {
        }
    }
    /**
     * Requests an older page, with X-LIST-TYPE "old", from the given timestamp. Unlike getData,
     * the body carries no email. Scroll paging uses it with call 2, and onHiddenChanged uses it
     * with call 1.
     */
    private void getDataNew(int call_id, int offset) {
        try {
            getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MailListingAdapter(getActivity(),this);
                mRecyclerView.setAdapter(adapter);
            }
            HTTPPostTask threadPage = null;
            String node_url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_nonsecure");
            JSONObject nodeObj = new JSONObject();
            nodeObj.put("foldername", folderName);
            nodeObj.put("timestamp", offset);
            Item becureItem=new Item("");
            becureItem.setAttribute("X-LIST-TYPE","old");
            threadPage = new HTTPPostTask(getActivity(),this);
            threadPage.disableProgress();
            threadPage.setHeaders(becureItem);
            threadPage.userRequest("", call_id, node_url, nodeObj.toString(), 1);
        } catch (Exception e) {
              e.printStackTrace();
        }
    }
    /**
     * Fetches the folder from timestamp 0 through OfflineTaskPost, which stores rows in
     * MESSAGESFOLDER under type. Its call 100 then triggers a reload from the local table.
     */
    private void getOfflineDataNSave(){
        try {
            OfflineTaskPost offlinetask = null;
            String node_url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_nonsecure");
            JSONObject nodeObj = new JSONObject();
            nodeObj.put("email", bsecure.getFromStore("email"));
            nodeObj.put("foldername", folderName);
            nodeObj.put("timestamp", 0);
            Item becureItem=new Item("");
            becureItem.setAttribute("X-LIST-TYPE","new");
            offlinetask = new OfflineTaskPost(getActivity(),this);
            offlinetask.setHeaders(becureItem);
            offlinetask.userRequest(100,node_url, nodeObj.toString(),"MESSAGESFOLDER", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Like getOfflineDataNSave, but it starts from the stored start time of this folder. That
     * limits the download to mail newer than what is already saved. It also ends in call 100 and a
     * local reload.
     */
    private void getOfflineDataRefresh(){
        try {
            OfflineTaskPost offlinetask = null;
            String node_url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_nonsecure");
            JSONObject nodeObj = new JSONObject();
            nodeObj.put("email", bsecure.getFromStore("email"));
            nodeObj.put("foldername", folderName);
            nodeObj.put("timestamp",getTableObject().getStartTime("MESSAGESFOLDER", type));
            Item becureItem=new Item("");
            becureItem.setAttribute("X-LIST-TYPE","new");
            offlinetask = new OfflineTaskPost(getActivity(),FolderNormalListing.this);
            offlinetask.setHeaders(becureItem);
            offlinetask.userRequest(100,node_url, nodeObj.toString(),"MESSAGESFOLDER", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored rows of this account and folder that are not trashed and are marked as
     * folder mail. The query runs in the background and its rows arrive in onFinish case 101.
     */
    private void getSaveDataInbox() {
        if (phncomp == null) {
            phncomp = new PhoneComponent(FolderNormalListing.this, getActivity(), 101);
            phncomp.isReorder(true);
        }
        // quotes are doubled so the values stay inside their SQL literals
        phncomp.defineWhereClause("emailid='" + String.valueOf(bsecure.getFromStore("email")).replace("'", "''")
                + "' and foldername='" + String.valueOf(type).replace("'", "''") + "' and trash='No' and folders='Yes'");
        phncomp.executeLocalDBInBackground("MESSAGESFOLDER");
    }

    /**
     * Gets threads for the given comma-prefixed compose ids
     */
    private void getSaveThreads(String threadids) {
        try {
            // An empty or blank string sends nothing.
            if(threadids.trim().length()!=0){
                // Drops the leading comma, so ",7,9" becomes "7,9".
                threadids=threadids.substring(1);
            String url= AppSettings.getInstance(getActivity()).getPropertyValue("innerthreds_nonsecure");
            JSONObject obj=new JSONObject();
            obj.put("composeid", threadids.trim().toString());
            OfflineTaskPost task=new OfflineTaskPost(getActivity(),FolderNormalListing.this);
            task.setContentType("application/json");
            // Stores the threads in FOLDERTHREADS under type. The call id 104 has no case in
            // onFinish, so nothing is redrawn.
            task.userRequest(104, url, obj.toString(),"FOLDERTHREADS", type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Results come back as call 4, where non-blank addresses become drop-down suggestions.
     */
    private void getSearchContacts(String query) {
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("searchContacts");
            JSONObject obj = new JSONObject();
            obj.put("email", bsecure.getFromStore("email"));
            obj.put("searchdata", query);
            HTTPostJson task = new HTTPostJson(FolderNormalListing.this, getActivity(), obj.toString(), 4);
            task.setContentType("application/json");
            task.execute(new String[]{url, ""});
        } catch (Exception e) {
           e.printStackTrace();
        }
    }
    /**
     * Saves the older folder mails after the last stored end time
     */
    private void getSvaescloll() {
        try {
            OfflineTaskPost scroll = null;
            String node_url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_nonsecure");
            JSONObject nodeObj = new JSONObject();
            nodeObj.put("email", bsecure.getFromStore("email"));
            nodeObj.put("foldername", folderName);
            nodeObj.put("timestamp",  getTableObject().getendtimefolders());
            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "old");
            scroll = new OfflineTaskPost(getActivity(), this);
            scroll.setHeaders(item);
            scroll.userRequest(102, node_url, nodeObj.toString(),"MESSAGESFOLDER", type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*
    *Get Sync_Mails
    */
    private void getSyncMails() {
        try {
            // The initial "0" is sent as an empty X-TIMESTAMP header.
            if (t_time == "0")
                t_time = "";
            Item item = new Item("");
            item.setAttribute("X-TIMESTAMP", t_time);
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("sync_mail");
            JSONObject obj = new JSONObject();
            // The body is an empty JSON object. Call 12 is not handled in onFinish.
            HTTPostJson task = new HTTPostJson(this, getActivity(), obj.toString(), 12);
            task.setContentType("application/json");
            task.setHeaders(item);
            task.execute(new String[]{url, ""});
        } catch (Exception e) {
          e.printStackTrace();
        }
    }
    /**
     * Finishes the host after starting the target, so back navigation does not return here.
     */
    private void launcherActivity(Class<?> activityClass) {
        Intent goinbox = new Intent(getActivity(), activityClass);
        startActivity(goinbox);
        getActivity().finish();
    }
    /**
     * Gathers the composeid of every row whose "checked" attribute is "y" into comid as ",7,9",
     * then strips the leading comma to get "7,9". comid is reset at the start of each pass, in
     * onFinish case 3 and in onError. Nothing is sent when no row is checked.
     */
    private void moveMailToTrash() {
        try {
            // The animation index is reset before the selection is read.
            adapter.resetAnimationIndex();
            comid = "";
            int icount = adapter.getItems().size();
            for (int i = 0; i < icount; i++) {
                Item musere = (Item) adapter.getItems().get(i);
                // The comparison ignores case, so both "y" and "Y" count as checked.
                if (musere.getAttribute("checked").equalsIgnoreCase("y")) {
                    comid = comid + "," + musere.getAttribute("composeid");
                    newcompId = newcompId + "," + musere.getAttribute("composeid");
                }
            }
            if(comid.trim().length()!=0){
                comid= comid.substring(1);
            // Ids travel in the X-BSECURE-IDS header, not the body. The progress dialog opened
            // here is dismissed in onFinish case 3 or in onError.
            String node_url = AppSettings.getInstance(bsecure).getPropertyValue("foldertotrash");
            JSONObject nodeObj = new JSONObject();
            nodeObj.put("email", bsecure.getFromStore("email"));
            nodeObj.put("foldername", folderName);
            Item item = new Item("");
            item.setAttribute("X-BSECURE-IDS", comid);
            HTTPostJson task = new HTTPostJson(FolderNormalListing.this, getActivity(), nodeObj.toString(), 3);
            task.setContentType("application/json");
            task.setHeaders(item);
            task.execute(new String[]{node_url, ""});
            Utils.showProgress(getString(R.string.pwait),getActivity());
             }
        } catch (Exception e) {
         e.printStackTrace();
        }
    }
    /**
     * Collects checked rows the same way as moveMailToTrash, into comid only. It posts to
     * folderToInbox with call 5, and the result is handled by parseMoveToInboxResponse.
     */
    private void moveToInbox() {
        try {
            adapter.resetAnimationIndex();
            comid = "";
            int icount = adapter.getItems().size();
            for (int i = 0; i < icount; i++) {
                Item musere = (Item) adapter.getItems().get(i);
                if (musere.getAttribute("checked").equalsIgnoreCase("y"))
                    comid = comid + "," + musere.getAttribute("composeid");
            }
            if(comid.trim().length()!=0){
                // For example, ",4,12" becomes "4,12".
                comid=comid.substring(1);
            String node_url = AppSettings.getInstance(bsecure).getPropertyValue("folderToInbox");
            JSONObject nodeObj = new JSONObject();
            nodeObj.put("email", bsecure.getFromStore("email"));
            nodeObj.put("foldername", folderName);
            Item item = new Item("");
            item.setAttribute("X-BSECURE-IDS", comid);
            HTTPostJson task = new HTTPostJson(FolderNormalListing.this, getActivity(), nodeObj.toString(), 5);
            task.setContentType("application/json");
            task.setHeaders(item);
            task.execute(new String[]{node_url, ""});
            // The dialog is dismissed in onFinish case 5 or in onError.
            Utils.showProgress(getString(R.string.pwait),getActivity());
            }
        } catch (Exception e) {
         e.printStackTrace();
        }
    }

    /**
     * Parses Move To Inbox Requests
     *
     * @param response
     * @throws JSONException
     */

    private void parseMoveToInboxResponse(Object response) throws JSONException {
        // Status "0" means success. For each id in comid, the row is moved between MESSAGESFOLDER
        // and MESSAGESINBOX for this folder and removed from the adapter. This depends on comid
        // still holding the ids, which onFinish case 5 clears only after this returns. The
        // currentversion toast is shown whatever the status.
        if (response != null) {
            JSONObject json = new JSONObject(response.toString());
            if (json.optString("status").equalsIgnoreCase("0")) {
                String[] com_ids = comid.split(",");
                for (int i = 0; i < com_ids.length; i++) {
                    getTableObject().getFoldertoInbox("MESSAGESFOLDER", com_ids[i], type);
                    getTableObject().getInboxtoFolder("MESSAGESINBOX", com_ids[i], type);
                    adapter.removeItem(com_ids[i]);
                }
                adapter.notifyDataSetChanged();
            }
            bsecure.showToast(json.optString("currentversion"));
            }
    }
    /**
     * On status "0", each id in comid is marked trashed in MESSAGESFOLDER under folderName and
     * removed from the list. For example, comid "7,9" splits into ["7","9"]. The toast is shown
     * for any non-null response.
     */
    private void parseMoveToTrashResponse(Object response) throws JSONException {
        if (response != null) {
            JSONObject json = new JSONObject(response.toString());
            if (json.optString("status").equalsIgnoreCase("0")) {
                String[] com_ids = comid.split(",");
                newcompId.substring(1);
                String key = folderName;
                for (int i = 0; i < com_ids.length; i++) {
                    getTableObject().getFoldertoTrash("MESSAGESFOLDER", com_ids[i], key);
                    adapter.removeItem(com_ids[i]);
                }
                adapter.notifyDataSetChanged();
            }
            bsecure.showToast(json.optString("currentversion"));
        }
    }
    /**
     * Shows the middle spinner; onFinish hides it for any call id. The page number is sent as a
     * string under "pagno".
     */
    private void searchContent(int call_id, String query, int offset) {
        getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        try {
            if (adapter == null) {
                adapter = new MailListingAdapter(bsecure,FolderNormalListing.this);
                mRecyclerView.setAdapter(adapter);
            }
            HTTPPostTask threadPage = null;
            String node_url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_nonsearch");
            JSONObject nodeObj = new JSONObject();
            nodeObj.put("email", bsecure.getFromStore("email"));
            nodeObj.put("foldername", folderName);
            nodeObj.put("searchemail", query);
            nodeObj.put("pagno", offset + "");
            threadPage = new HTTPPostTask(getActivity(),FolderNormalListing.this);
            threadPage.disableProgress();
            threadPage.userRequest("", call_id, node_url, nodeObj.toString(), 1);
        } catch (Exception e) {
        }
    }
    /**
     * Select the view at given position and update the CAB title
     *
     * @param position position of clicked view
     */
    private void toggleSelection(int position) {
        // When the count drops to 0, finishing the action mode runs onDestroyActionMode, which
        // clears selections and nulls actionMode. actionMode must already be non-null here, which
        // onIconClicked ensures.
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

    /**
     * Requests mail between two timestamps from the details endpoint. It authenticates with the
     * stored authid in X-AUTHID and uses list type "new". Results go to onFinish under call_id.
     */
    public void getData(int call_id, String starttime, String newtime) {
        try {
            getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MailListingAdapter(bsecure,FolderNormalListing.this);
                mRecyclerView.setAdapter(adapter);
            }
            HTTPPostTask threadPage = null;
            String node_url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_newnonsecuredetails");
            JSONObject nodeObj = new JSONObject();
            nodeObj.put("starttimestamp", starttime);
            nodeObj.put("newtimestamp", newtime);
            nodeObj.put("foldername", folderName);
            Item becureItem=new Item("");
            becureItem.setAttribute("X-LIST-TYPE","new");
            becureItem.setAttribute("X-AUTHID", AppPreferences.getInstance(getActivity()).getFromStore("authid"));
            threadPage = new HTTPPostTask(getActivity(),FolderNormalListing.this);
            threadPage.disableProgress();
            threadPage.setHeaders(becureItem);
            threadPage.userRequest("", call_id, node_url, nodeObj.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getFragmentName() {
        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager mMailListingLayoutManager = new LinearLayoutManager(bsecure);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mMailListingLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.VERTICAL));
        recycScollListener = new RecyclerOnScrollListener(mMailListingLayoutManager) {
            @Override
            public void onLoadMoreData(int currentPage) {
                if (bsecure.checkNetworkAvailability()) {
                    // Paging triggers only from page 1 onward, only while online, and only while
                    // sec_tag is "No".
                    if (currentPage >= 1) {
                        if(sec_tag.equalsIgnoreCase("No")){
                        // The oldest stored time is the offset, so the server returns older mail.
                        // The response arrives as call 2.
                        getDataNew(2,getTableObject().getendtimefolders());
                        mbottomProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                      }
                   }
                }
            }
        };
        mCallback = new ItemTouchHelperCallback();
        mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(recycScollListener);
        adapter = new MailListingAdapter(getActivity(),this);
        mRecyclerView.setAdapter(adapter);
        setHasOptionsMenu(true);
        if (bsecure.checkNetworkAvailability()) {
            // A null sync status means this folder has not been fetched yet, so it is loaded from
            // the server. Otherwise it is read from the local table.
            if(getTableObject().getCheckSyncStatusFolders("folders",folderName)==null){
                sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("syncMail");
                // With the flag set to false here, each provider branch below calls getData(1, 0).
                sysnMailList =false;
                if (bsecure.getFromStore("email").endsWith("@gmail.com")) {
                    if(!sysnMailList) {
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }
                } else if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com")) {
                    if(!sysnMailList) {
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }
                } else {
                    if (!sysnMailList){
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }
                }
            }else{
                // When the folder is already synced, the stored rows are shown.
                getSaveDataInbox();
            }
        }else{
            // When offline, only the local table is read.
            getSaveDataInbox();
        }
        // Created after the first load is started; onIconClicked needs it to open the selection
        // bar.
        actionModeCallback = new ActionModeCallback();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a Bsecure, otherwise the cast throws ClassCastException.
        bsecure = (Bsecure) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the drawer is open, the current menu is left as it is.
        if (!bsecure.isDrawerOpen()) {
            menu.clear();
            inflater.inflate(R.menu.menu_main, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.activity_main, container, false);
        coordinatorLayout = (CoordinatorLayout) layout.findViewById(R.id.coordinator_layout);
        nodata_found = (LinearLayout) layout.findViewById(R.id.no_data_found);
        sync_mail_status= (LinearLayout) layout.findViewById(R.id.sync_mail_status);
        mProgressBar = (ProgressBar) layout
                .findViewById(R.id.process_bar_middile);
        mbottomProgressBar = (ProgressBar) layout
                .findViewById(R.id.process_bar);
        syncMailProcess=(LinearLayout)layout.findViewById(R.id.sync_mail);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        // Stays disabled until the first response re-enables it, in cases 1, 17 and 101 or in
        // onError.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the paging state so scroll loading starts again from the first page.
                recycScollListener.resetValue();
                if (bsecure.checkNetworkAvailability()) {
                    // Shows the stored rows at once while the server refresh runs. The refresh
                    // asks from the newest stored time and arrives as call 17.
                    getSaveDataInbox();
                    if (bsecure.getFromStore("email").endsWith("@gmail.com")) {
                        getData(17,getTableObject().getStartTime("MESSAGESFOLDER", type));
                        mProgressBar.setVisibility(View.GONE);
                    } else if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com")) {
                        getData(17,getTableObject().getStartTime("MESSAGESFOLDER", type));
                        mProgressBar.setVisibility(View.GONE);
                    } else {
                        getData(17,getTableObject().getStartTime("MESSAGESFOLDER", type));
                        mProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    // When offline, hides every indicator and only shows the no-network snackbar.
                    // The refresh spinner is stopped as well.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mbottomProgressBar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    nodata_found.setVisibility(View.GONE);
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.notwork), 0); // Snackbar.LENGTH_LONG
                    View sbView = snackbar.getView();
                    TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        });

        // Clicks on the action button are handled by the host activity.
        layout.findViewById(R.id.fab).setOnClickListener(bsecure);
        return layout;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        // If items are still selected, the adapter is kept, the selection is cleared and redrawn
        // after layout, and the action mode ends. Otherwise every view reference is dropped, so
        // the next onCreateView/onActivityCreated pair rebuilds them.
        if (adapter.getSelectedItemCount() > 0) {
            // Selections are cleared before the action mode ends, and the adapter stays in place.
            adapter.clearSelections();
            layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
            if (actionMode != null) {
                actionMode.finish();
            }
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
            adapter.notifyDataSetChanged();
            adapter = null;
            mRecyclerView.removeAllViews();
            mRecyclerView = null;
            secure_tag = "No";
            tempId = -1;
            getActivity().supportInvalidateOptionsMenu();
            layout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onError(String result, int call_id) {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
        mbottomProgressBar.setVisibility(View.GONE);
        if (call_id == 3 || call_id == 5) {
            Utils.dismissProgress();
            comid = "";
            newcompId = "";
        }
    }

    @Override
    public void onFinish(Object result, int call_id) {
        try {
            // Hides the middle spinner for every call id before the switch.
            getView().findViewById(R.id.process_bar_middile).setVisibility(
                    View.GONE);
            switch (call_id) {
                case 1:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    mProgressBar.setVisibility(View.GONE);
                    // Marks the folder as synced before the list is parsed, so it is recorded even
                    // when the page is empty.
                    getTableObject().insertSyncDataEmail("MAILSEXIST","folders",folderName);
                    Vector data = (Vector) ((Item) result).get("mail_detail");
                    // The mail_detail Vector is wrapped in a JSONArray only to measure and read
                    // it.
                    JSONArray jlist =  new JSONArray(data);
                    if(jlist.length()>0){
                    // Above API 19, entries are read as JSON objects. Otherwise each entry is cast
                    // to Item.
                    if (android.os.Build.VERSION.SDK_INT > 19) {
                        for(int l=0;l<jlist.length();l++){
                        JSONObject  reader = jlist.getJSONObject(l);
                        Item conponse=new Item("");
                        conponse.setAttribute("composeid",reader.optString("composeid"));
                        // composeid is not reset before case 1, so it grows. For example, ids 7
                        // and 9 appended to "" give ",7,9".
                        composeid=composeid+","+conponse.getAttribute("composeid");
                        composeid.substring(1);
                        }
                    }else{
                        for (int l = 0; l < data.size(); l++) {
                            Item conponse = (Item) data.get(l);
                            composeid=composeid+","+conponse.getAttribute("composeid");
                        }
                    }
                    // Fetches threads for these ids, sets the syncMail flag, then saves the folder
                    // offline. That save ends in call 100 and a local reload.
                    getSaveThreads(composeid);
                    AppPreferences.getInstance(getActivity()).saveInSp("syncMail", true);
                     getOfflineDataNSave();
                    }else{
                        // An empty first page empties the list and shows the no-data panel.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    // Reset so only this page's ids go to getSaveThreads.
                    composeid="";
                    mSwipeRefreshLayout.setRefreshing(false);
                    mbottomProgressBar.setVisibility(View.GONE);
                    data = (Vector) ((Item) result).get("mail_detail");
                    jlist =  new JSONArray(data);
                    if(jlist.length()>0){
                    if (android.os.Build.VERSION.SDK_INT > 19) {
                        for(int l=0;l<jlist.length();l++){
                            JSONObject  reader = jlist.getJSONObject(l);
                            Item conponse=new Item("");
                            conponse.setAttribute("composeid",reader.optString("composeid"));
                            composeid=composeid+","+conponse.getAttribute("composeid");
                        }
                    }else{
                        for (int l = 0; l < data.size(); l++) {
                            Item conponse = (Item) data.get(l);
                            composeid=composeid+","+conponse.getAttribute("composeid");
                        }
                    }
                    getSaveThreads(composeid);
                    // Stores the older block locally. Its call 102 reloads the list.
                    getSvaescloll();
                   }
                    break;
                case 17:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    mbottomProgressBar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    nodata_found.setVisibility(View.GONE);
                    composeid="";
                    if (result != null) {
                        Item mainitem = (Item) result;
                        // Saves mail newer than the stored start time. Its call 100 redraws from
                        // the local table, while the ids of this page are collected for thread
                        // fetching.
                        getOfflineDataRefresh();
                         data = (Vector) mainitem.get("mail_detail");
                         jlist =  new JSONArray(data);
                         if(jlist.length()>0){
                        if (android.os.Build.VERSION.SDK_INT > 19) {
                            for(int l=0;l<jlist.length();l++){
                                JSONObject  reader = jlist.getJSONObject(l);
                                Item conponse=new Item("");
                                conponse.setAttribute("composeid",reader.optString("composeid"));
                                composeid=composeid+","+conponse.getAttribute("composeid");
                            }
                        }else{
                            for (int l = 0; l < data.size(); l++) {
                                Item conponse = (Item) data.get(l);
                                composeid=composeid+","+conponse.getAttribute("composeid");
                            }
                        }
                        getSaveThreads(composeid);
                    }
                  }
                    break;
                case 3:
                    // The dialog closes first. The parse runs while comid still holds the ids,
                    // then the ids are cleared and the first page is requested again.
                    Utils.dismissProgress();
                    parseMoveToTrashResponse(result);
                    comid = "";
                    newcompId = "";
                    getData(1, 0);
                    break;
                case 4:
                    if (result != null) {
                        JSONObject js = new JSONObject(result.toString());
                        if (js.has("status") && js.optString("status").equalsIgnoreCase("0")) {
                            JSONArray emails = js.getJSONArray("emails_det");
                            ArrayList<String> suggestions = null;
                            if (emails != null && emails.length() > 0) {
                                suggestions = new ArrayList<String>();
                                for (int index = 0; index < emails.length(); index++) {
                                    JSONObject iobj = emails.getJSONObject(index);
                                    String sugest = iobj.optString("useremails").trim();
                                    if (sugest.length() > 0) {
                                        suggestions.add(sugest);
                                    }
                                }
                                MatrixCursor cursor = convertToCursor(suggestions);
                                mSearchViewAdapter.changeCursor(cursor);
                                mSearchViewAdapter.notifyDataSetChanged();
                                autoCompleteTextView.showDropDown();

                            }
                        }
                    }
                    break;
                case 5:
                    // Same order as case 3: close the dialog, apply the move locally, clear comid,
                    // reload page one.
                    Utils.dismissProgress();
                    parseMoveToInboxResponse(result);
                    comid = "";
                    getData(1, 0);
                    break;
                case 100:
                    // Offline save finished, so the list is rebuilt from the local table.
                    getSaveDataInbox();
                    break;
                case 101:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    mbottomProgressBar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    nodata_found.setVisibility(View.GONE);
                    if (result != null) {
                        Vector vector =(Vector) result;
                        // Local rows are reversed before display. An empty result leaves the
                        // adapter as it was.
                        Collections.reverse(vector);
                         if (vector== null) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            mbottomProgressBar.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                            nodata_found.setVisibility(View.GONE);
                        } else {
                            if(vector.size()>0){
                            // Replaces the whole adapter content with the stored rows.
                            adapter.setItems(vector);
                            adapter.notifyDataSetChanged();
                        }
                      }
                    }
                    break;
                case 102:
                  getSaveDataInbox();
                    break;
                case 103:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mbottomProgressBar.setVisibility(View.GONE);
                    if (result != null) {
                        Vector raw =(Vector) result;
                        // Rows are reversed, then appended after the items already shown rather
                        // than replacing them.
                        Collections.reverse(raw);
                        if (raw.size()>0) {
                            Vector data1=adapter.getItems();
                            data1.addAll(raw);
                            adapter.setItems(data1);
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
    public void onFragmentChildClick(View child) {
        // Uses the layout position of the clicked child view to find its item, then opens it in
        // the compose view.
        int position = mRecyclerView.getChildLayoutPosition(child);
        Item getItem=(Item) adapter.getItems().get(position);
        bsecure.showComposeViewMessagePage(getItem);
        super.onFragmentChildClick(child);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible after refresh() set the flag; the flag is
        // cleared first so this happens once.
        if (!hidden && isRefresh) {
            isRefresh = false;
            getDataNew(1, 0);
        }
    }

    @Override
    public void onIconClicked(int position) {
        // The first icon click opens the selection bar. Later clicks only toggle rows.
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onMessageRowClicked(int position) {
        // A plain row click opens the message view and leaves the selection unchanged.
        Item getItem=(Item) adapter.getItems().get(position);
        bsecure.showComposeViewMessagePageNormal(getItem);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean resultflag = true;
        final int id = item.getItemId();
        // Opens the host's folder search with the current folder and sec_tag. Other items go to
        // the parent class.
        if (id == R.id.action_search) {
            Item item_back=new Item("");
            item_back.setAttribute("type", sec_tag);
            item_back.setAttribute("foldername",folderName);
            bsecure.showFolderSearchView(item_back);

        } else {
            resultflag = super.onOptionsItemSelected(item);
        }
        return resultflag;
    }

    @Override
    public void onRowLongClicked(int position) {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only sets a flag; the reload happens in onHiddenChanged.
     */
    public void refresh() {
        isRefresh = true;
    }

    /**
     * Does nothing when the view is gone and the adapter is null.
     */
    public void removeItem(String compid) {
        if (adapter != null) {
            adapter.removeItem(compid);
            if (adapter.getCount() == 0) {
            }
        }
    }

    @Override
    public void swipeToDelete(int position) {
        moveMailToTrash();
    }
    @Override
    public void swipeToFolder(int position) {

    }
    /**
     * trash_text is not used; the row with that compose id is removed from the list.
     */
    public void updateView(String compId, String trash_text) {
        removeItem(compId);

    }
    /**
     * Drives the selection bar. Delete and move both read the checked rows before finishing the
     * mode, because finishing clears the selections.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // comid is built here, before mode.finish() clears the selections.
                    moveMailToTrash();
                    mode.finish();
                    return true;
                case R.id.action_folder_move:
                    moveToInbox();
                    mode.finish();
                    return true;
                default:
                    return false;
            }

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            // Pull-to-refresh is disabled while rows are selected and enabled again in
            // onDestroyActionMode.
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();
            mSwipeRefreshLayout.setEnabled(true);
            actionMode = null;
            // The redraw is posted so it runs after the current layout pass.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.resetAnimationIndex();
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }
    }
}
