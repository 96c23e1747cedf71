/*
 * Shows the signed-in account's inbox as a swipeable, selectable list and keeps a local
 * MESSAGESINBOX table in step with the server. Requests go out through several task classes, each
 * tagged with a numeric id, and every reply comes back into onFinish, whose switch on that id
 * decides what to store, what to request next and how to update the views; onError resets the
 * progress views for any id. Most flows end in getSaveDataInbox, whose local query returns under
 * id 101 and replaces the adapter's list, so the rows shown come from the database rather than
 * straight from server replies. Three broadcast receivers start refreshes on push notifications,
 * read events and count changes, and an action mode lets the user move checked rows to trash or to
 * a folder. The fields comid and newcompId carry the comma-joined compose ids of a pending move
 * from its request to the handling of its reply.
 */
package com.mail.sendsafe.frgments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.Settings;
import com.mail.sendsafe.adapter.FolderListAdapter;
import com.mail.sendsafe.adapter.MailListingAdapter;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.broadcasts.CountUpdateBroadcast;
import com.mail.sendsafe.broadcasts.MessageReadReceiver;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.model.Folder;
import com.mail.sendsafe.swipeviews.ItemTouchHelperCallback;
import com.mail.sendsafe.swipeviews.ItemTouchHelperExtension;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.tasks.OfflineTaskPost;
import com.mail.sendsafe.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interfaces supply the callbacks overridden below: task results arrive in onFinish and
 * onError, row gestures in onIconClicked, onRowLongClicked, onMessageRowClicked, swipeToDelete and
 * swipeToFolder, and the host activity drives loadOfflineData, loadActualData, showOptions and
 * hideOfflineOptions.
 */
public class NormalMailListing extends ParentFragment implements Bsecure.OfflineDataInterface, IItemHandler, MailListingAdapter.MessageAdapterListener {

    /**
     * Column names for the MatrixCursor built by convertToCursor; the first column gets a 1-based
     * row number and the second the text.
     */
    public static String[] columns = {
            "_id",
            "TITLE"};

    /**
     * nodata_found appears when the local query returns no rows, syncMailProcess is hidden once an
     * offline save or a refresh completes, and sync_mail_status is a tappable banner shown while
     * the stored provider status is not "Yes".
     */
    private LinearLayout nodata_found, syncMailProcess, sync_mail_status;
    /**
     * actionModeCallback is created once in onActivityCreated; actionMode is non-null only while a
     * selection is active and is reset to null in onDestroyActionMode.
     */
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private App_Table table;
    private CoordinatorLayout coordinatorLayout;
    private ProgressBar mProgressBar, mbottomProgressBar;
    /**
     * Created in onActivityCreated, recreated by getData and getDataNew if it is null, and
     * released and set to null in onDestroyView.
     */
    private MailListingAdapter adapter = null;
    private MailListingFragment mailListingFragment = null;
    private RecyclerOnScrollListener recycScollListener = null;
    /**
     * Comma-joined compose ids built with a leading comma by MoveToFolderFromInbox and
     * moveMailToTrash. For checked ids 11 and 12 both become ",11,12"; comid is then cut to
     * "11,12" and sent, while newcompId keeps the comma and is stored for undo.
     */
    private String comid = "", newcompId = "";
    private FolderListAdapter cadapter = null;
    private Bsecure bsecure = null;
    /**
     * Replaced by a new empty list at the start of every onFinish call; only case 5 fills it.
     */
    private List<Folder> folderlist;
    private RecyclerView recyclerView;
    /**
     * Set by refresh together with refreshId; onHiddenChanged reads isRefresh when the fragment is
     * shown again.
     */
    private boolean isRefresh = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Folder key passed to every App_Table and offline-task call made for this list.
     */
    String inboxFolder = "inbox";
    private Dialog dialog;
    String refreshId = null;
    private String foldername;
    private String timeStamp = "0", startTime = "0";
    /**
     * Built lazily by getSaveDataInbox and reused, so each local reload goes through one component
     * that reports back under id 101.
     */
    private PhoneComponent phncomp = null;
    JSONObject pendingJson = null;
    private SearchFeedResultsAdaptor mSearchViewAdapter = null;
    private SearchView searchView = null;
    private SearchView.SearchAutoComplete autoCompleteTextView = null;
    /**
     * gmailstatus, outlookcon and othersstatus are read from preferences in cases 1 and 101; a
     * value of "Yes" hides sync_mail_status for the matching provider.
     */
    private String sstime = "0", gmailstatus, outlookcon, othersstatus;
    /**
     * Mirrors the "syncMail" preference, which case 1 sets to true after the first full load;
     * while it is false, startup requests everything from timestamp 0.
     */
    private boolean sysnMailList = false;
    private boolean callInbox = false, callOutlook = false, callothers = false;
    private View layout = null;
    /**
     * sec_tag is passed as the "type" of the search page; composeid gathers the comma-joined
     * compose ids of fetched mails so their threads can be downloaded.
     */
    private String sec_tag = "No", composeid ="";
    /**
     * Sync cursor sent as the X-TIMESTAMP header by getSyncMails and replaced by the server's
     * "timestamp" in case 12, so each sync continues from the previous one.
     */
    private String t_time = "0";
    private boolean undoMessage = false;

    /**
     * Swipe gesture helper; onActivityCreated attaches it to the recycler view.
     */
    public ItemTouchHelperExtension.Callback mCallback;
    public ItemTouchHelperExtension mItemTouchHelper;

    public NormalMailListing() {
    }

    /**
     * Factory used in place of the constructor; it takes no arguments and the fragment sets its
     * state in onAttach, onCreateView and onActivityCreated.
     */
    public static NormalMailListing newInstance() {
        return new NormalMailListing();
    }

    /*
     * Reloads the inbox when a push notification arrives for the signed-in account.
     */

    private IntentFilter filter;
    /**
     * Registered in onCreateView with a filter of priority 1 and unregistered in onDestroyView, so
     * it listens for as long as the view exists, whether or not the fragment is resumed.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // The payload is a JSON string in the "NotificationData" extra; a broadcast
                // without that extra is ignored, and malformed JSON is caught below.
                String val = intent.getStringExtra("NotificationData");
                if (val != null) {
                    JSONObject object = new JSONObject(val);

                    String emailName = object.optString("to");

                    String single_account = bsecure.getFromStore("email");

                    // Only a notification whose "to" field matches the stored account email,
                    // ignoring case, starts a refresh; mail for other accounts leaves the list
                    // alone.
                    if (single_account.equalsIgnoreCase(emailName)) {

                        // Whatever the account's domain, the start time of the stored inbox is
                        // read and a type-17 request asks only for mails newer than it; the reply
                        // is handled in case 17.
                        if (single_account.endsWith("@outlook.com") || single_account.endsWith("@hotmail.com") || single_account.endsWith("@live.com")) {
                            int time_Stamp = getTableObject().getStartTime("MESSAGESINBOX", inboxFolder);

                            getData(17, time_Stamp);
                        } else if (single_account.endsWith("@gmail.com")) {
                            int time_Stamp = getTableObject().getStartTime("MESSAGESINBOX", inboxFolder);
                            getData(17, time_Stamp);
                        } else {
                            int time_Stamp = getTableObject().getStartTime("MESSAGESINBOX", inboxFolder);
                            getData(17, time_Stamp);
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /*
     * Marks a mail as read after it has been opened and refreshes the inbox counts.
     */
    private IntentFilter intentFilter;
    /**
     * Registered in onResume and unregistered in onPause, so read events are handled only while
     * the fragment is in the foreground.
     */
    private final MessageReadReceiver messageReadReceiver = new MessageReadReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (intent.getAction().equals("com.mail.sendsafe.CUSTOMNTE_INT")) {

                    // mPostion is the row index as a string; a value that is not a number, or that
                    // lies past the adapter's list, throws and is caught below without changing
                    // anything.
                    String pos = intent.getStringExtra("mPostion");
                    String compid = intent.getStringExtra("composeid");
                    String mailcount = intent.getStringExtra("mailcount");
                    String grp_id = intent.getStringExtra("groupid");

                    if (pos != null) {

                        // Only a "No" tag marks the row read locally and updates the stored
                        // counts; for any other tag only the activity's inbox count is refreshed.
                        // A missing "tag" extra throws and is caught.
                        if (intent.getStringExtra("tag").equalsIgnoreCase("No")) {
                            int time_Stamp = getTableObject().getStartTime("MESSAGESINBOX", inboxFolder);
                            getData(17, time_Stamp);

                            // The item is updated in place and the adapter redrawn, so the row
                            // shows as read without waiting for a reload.
                            Item item = (Item) adapter.getItems().get(Integer.parseInt(pos));

                            item.setAttribute("flag", "read");

                            // Updates the stored row by compose id and writes the new mail count
                            // for the group, keeping the database in step with the row just
                            // changed on screen.
                            getTableObject().updateValues(compid);
                            getTableObject().updateInboxCount(grp_id, mailcount);
                            adapter.notifyDataSetChanged();
                        }
                         bsecure.getInboxCount();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /*
     * Reloads the stored inbox when the mail count of a row changes.
     */
    private IntentFilter countfilter;
    /**
     * Registered and unregistered together with messageReadReceiver in onResume and onPause.
     */
    private final CountUpdateBroadcast messagecountReceiver = new CountUpdateBroadcast() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.mail.sendsafe.MAILCOUNT")) {

                    String pos = intent.getStringExtra("mPostion");

                    if (pos != null) {
                        // The position is used both as a list index and, plus one, as a 1-based
                        // key: mPostion "0" reads row 0 of the adapter and asks the table for
                        // count value "1". An index past the list throws and is caught.
                        int newpo = Integer.parseInt(pos);
                        Item item = (Item) adapter.getItems().get(newpo);
                        getTableObject().getCountValue(String.valueOf(Integer.parseInt(pos) + 1));

                        // Reloads the whole inbox from the database; the rows arrive later through
                        // onFinish case 101 and replace the list.
                        getSaveDataInbox();

                        adapter.notifyDataSetChanged();

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Posts an empty JSON body to the "all_check_status" URL with result id 18; case 18 stores the
     * provider's download status from the reply. The domain checks all read the same property key.
     */
    private void checkDownloadStatus() {
        try {
            String url = "";
            if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com")) {

                url = AppSettings.getInstance(getActivity()).getPropertyValue("all_check_status");
            } else if (bsecure.getFromStore("email").endsWith("@gmail.com")) {
                url = AppSettings.getInstance(getActivity()).getPropertyValue("all_check_status");
            } else {
                url = AppSettings.getInstance(getActivity()).getPropertyValue("all_check_status");
            }
            JSONObject json = new JSONObject();
            HTTPostJson task = new HTTPostJson(NormalMailListing.this, getActivity(), json.toString(), 18);
            task.setContentType("application/json");
            // Async call
            task.execute(new String[]{url, ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the given activity as a home-category launch in a new, cleared task and finishes the
     * host activity, so Back does not return to the list.
     */
    private void launcherActivity(Class activity) {

        Intent i = new Intent(getActivity(), activity);

        i.setAction(Intent.ACTION_MAIN);

        i.addCategory(Intent.CATEGORY_HOME);

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);

        getActivity().finish();
    }

    /**
     * Moves the checked emails to the given folder.
     *
     * @param folname target folder name
     */
    private void MoveToFolderFromInbox(String folname) {

        try {
            // Walks every adapter row and collects the compose ids of those whose "checked"
            // attribute is "y"; a row without that attribute throws and the catch abandons the
            // move.
            int count = adapter.getItems().size();

            for (int i = 0; i < count; i++) {

                Item item = (Item) adapter.getItems().get(i);
                String checked = item.getAttribute("checked");
                if (checked.equalsIgnoreCase("y")) {
                    // Ids are appended to comid's current value, so comid must be empty
                    // beforehand; the handlers for ids 3 and 6 reset it.
                    comid = comid + "," + item.getAttribute("composeid");
                    newcompId = newcompId + "," + item.getAttribute("composeid");
                }
            }
            // With no checked row nothing is sent; otherwise the leading comma is dropped before
            // the ids go out in the X-BSECURE-IDS header.
            if (comid.trim().length() != 0) {
                comid = comid.substring(1);

                String url = AppSettings.getInstance(getActivity()).getPropertyValue("InboxTofolder");

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("foldername", folname);
                Item item = new Item("");

                item.setAttribute("X-BSECURE-IDS", comid);

                // Result id 6 routes the reply to onFinish case 6, which finishes the action mode
                // and calls parseToFolderMove; that step reads comid, so comid must still hold
                // these ids when the reply arrives.
                HTTPostJson task = new HTTPostJson(NormalMailListing.this, getActivity(), jsonObj.toString(), 6);
                task.setContentType("application/json");
                task.setHeaders(item);

                // async call
                task.execute(new String[]{url, ""});

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The folder dialog is shown before the request goes out because onFinish case 5 looks up its
     * ListView through the dialog field to fill in the folder names.
     */
    private void folderBox() {
        try {
            popUpFolders();
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("view_folder");

            JSONObject jsonObj = new JSONObject();
            HTTPostJson task = new HTTPostJson(NormalMailListing.this, getActivity(), jsonObj.toString(), 5);
            task.setContentType("application/json");
            // Async call
            task.execute(new String[]{url, ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the primary and account emails with result id 2000 and shows a wait dialog that case
     * 2000 dismisses; a reply with status "0" wipes the app's data.
     */
    private void getDeleteAccount() {
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("remove_account");

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("primaryemail", bsecure.getFromStore("emailprimary"));
            jsonObj.put("accountemail", bsecure.getFromStore("email"));
            HTTPostJson task = new HTTPostJson(NormalMailListing.this, getActivity(), jsonObj.toString(), 2000);
            task.setContentType("application/json");
            // Async call
            task.execute(new String[]{url, ""});
            Utils.showProgress(getString(R.string.pwait), getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the complete "new" list from timestamp 0 through the offline task, which stores it
     * in MESSAGESINBOX under the inbox folder; its completion id 100 then reloads the list from
     * the database.
     */
    private void getOfflineDataNSave() {
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("getnoninboxlist");

            JSONObject jsonObj = new JSONObject();

            jsonObj.put("timestamp", 0);

            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "new");
            // offline base call
            OfflineTaskPost task = new OfflineTaskPost(getActivity(), NormalMailListing.this);
            task.setHeaders(item);
            task.userRequest(100, url, jsonObj.toString(), "MESSAGESINBOX", inboxFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same request as getOfflineDataNSave, but from the stored inbox start time, so only mails
     * newer than those already saved are fetched and stored.
     */
    private void getOfflineDataRefresh() {
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("getnoninboxlist");

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("timestamp", getTableObject().getStartTime("MESSAGESINBOX", inboxFolder));

            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "new");
            // offline base call
            OfflineTaskPost task = new OfflineTaskPost(getActivity(), NormalMailListing.this);
            task.setHeaders(item);
            task.userRequest(100, url, jsonObj.toString(), "MESSAGESINBOX", inboxFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the mails newer than the given timestamp from the server.
     *
     * @param timestamp
     */
    public void getData(int type, int timestamp) {
        // The type argument becomes the result id in onFinish: startup passes 1 for a first full
        // load and refreshes pass 17. The middle spinner stays on until those cases hide it, and
        // the adapter is recreated if onDestroyView has cleared it.
        try {
            nodata_found.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new MailListingAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("getnoninboxlist");

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("timestamp", timestamp);
            Item item = new Item("");
            // "new" asks for mails after the timestamp; getDataNew sends "old" for mails before
            // it.
            item.setAttribute("X-LIST-TYPE", "new");
            HTTPPostTask task = new HTTPPostTask(getActivity(), NormalMailListing.this);
            task.disableProgress();
            task.setHeaders(item);
            // The task's own progress dialog is disabled, so the middle spinner set above is the
            // only loading indicator.
            task.userRequest("", type, url, jsonObj.toString(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the mails older than the given timestamp from the server.
     *
     * @param timestamp
     */
    private void getDataNew(int type, int timestamp) {
        // Used for paging to older mails, with the end time of the stored rows; the middle spinner
        // is hidden because the scroll listener shows the bottom one, and case 2 hides it again
        // for an empty page.
        try {
            nodata_found.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MailListingAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("getnoninboxlist");

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("timestamp", timestamp);
            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "old");
            HTTPPostTask task = new HTTPPostTask(getActivity(), NormalMailListing.this);
            task.disableProgress();
            task.setHeaders(item);
            task.userRequest("", type, url, jsonObj.toString(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to check the Gmail inbox for messages.
     */
    private void getCalltwentyMails() {
        // Asks the server to check the INBOX folder of a Gmail account, with result id 7.
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("checkGmailMessages");

            JSONObject jsonObj = new JSONObject();

            jsonObj.put("folder", "INBOX");

            HTTPostJson task = new HTTPostJson(NormalMailListing.this, getActivity(), jsonObj.toString(), 7);
            task.setContentType("application/json");
            // Async call
            task.execute(new String[]{url, ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the INBOX check of accounts other than Gmail and Outlook; it shares result id 18
     * with checkDownloadStatus, so case 18 handles its reply the same way.
     */
    private void getOthersMailview() {
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("checkOtherMessages");

            JSONObject jsonObj = new JSONObject();

            jsonObj.put("folder", "INBOX");

            HTTPostJson task = new HTTPostJson(NormalMailListing.this, getActivity(), jsonObj.toString(), 18);
            task.setContentType("application/json");
            // Async call
            task.execute(new String[]{url, ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same INBOX check for Outlook-family accounts, with result id 8.
     */
    private void getOutlookmessages() {
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("checkOutlookMessages");

            JSONObject jsonObj = new JSONObject();

            jsonObj.put("folder", "INBOX");

            HTTPostJson task = new HTTPostJson(NormalMailListing.this, getActivity(), jsonObj.toString(), 8);
            task.setContentType("application/json");
            // Async call
            task.execute(new String[]{url, ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSyncMails() {
        try {

            // The initial cursor "0" goes out as an empty X-TIMESTAMP value; after a successful
            // reply, case 12 stores the server's timestamp here instead.
            if (t_time == "0") {
                t_time = "" ;
            }
            Item item = new Item("");
            item.setAttribute("X-TIMESTAMP", t_time);

            String url = AppSettings.getInstance(getActivity()).getPropertyValue("sync_mail");

            JSONObject jsonObj = new JSONObject();


            // The body is empty; the server reads the cursor from the header and returns the
            // activities since then under result id 12.
            HTTPostJson task = new HTTPostJson(NormalMailListing.this, getActivity(), jsonObj.toString(), 12);
            task.setContentType("application/json");

            task.setHeaders(item);
            // Async call
            task.execute(new String[]{url, ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the older mails into the offline database when scrolling.
     */
    private void getSvaescloll() {
        // Stores the page of mails older than the oldest saved row, found through getendtime;
        // completion id 102 reloads the list from the database.
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("getnoninboxlist");

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("timestamp", getTableObject().getendtime());
            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "old");
            // offline base call
            OfflineTaskPost task = new OfflineTaskPost(getActivity(), NormalMailListing.this);
            task.setHeaders(item);
            task.userRequest(102, url, jsonObj.toString(), "MESSAGESINBOX", inboxFolder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadOfflineData() {
        if (getTableObject().getCheckSyncStatus(inboxFolder) == null) {
            if (bsecure.getFromStore("email").endsWith("gmail.com")) {
                sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("syncMail");
                if (sysnMailList == false) {
                    getData(1, 0);
                } else {
                    getSaveDataInbox();
                }
            } else if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com")) {
                sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("syncMail");
                if (sysnMailList == false) {
                    getData(1, 0);
                } else {
                    getSaveDataInbox();
                }
            } else {
                sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("syncMail");
                if (sysnMailList == false) {
                    getData(1, 0);
                } else {
                    getSaveDataInbox();
                }

            }
        } else {

            // Otherwise the stored rows are shown together with a no-network message in white
            // text.
            getSaveDataInbox();
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.notwork), Snackbar.LENGTH_LONG);
            View sn = snackbar.getView();
            TextView tV = (TextView) sn.findViewById(R.id.snackbar_text);
            tV.setTextColor(Color.WHITE);
            snackbar.show();

        }
    }

    /**
     * Builds a two-column cursor with a running number: the list ["a", "b"] gives rows ("1", "a")
     * and ("2", "b"); an empty list gives an empty cursor.
     */
    private MatrixCursor convertToCursor(ArrayList<String> list) {
        MatrixCursor cursor = new MatrixCursor(columns);
        int star = 0;
        for (int i = 0; i < list.size(); i++) {
            String[] temp = new String[2];
            star++;
            temp[0] = Integer.toString(star);
            temp[1] = list.get(i);
            cursor.addRow(temp);
        }
        return cursor;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, which has set layout, and after onAttach, which has set
        // bsecure; both are used below.
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(bsecure);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Loads the next older page when the listener reports page 1 or later and the network is
        // up, asking from the end time of the stored rows with result id 2; offline, all spinners
        // are hidden and nothing is requested.
        recycScollListener = new RecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMoreData(int currentPage) {

                if (bsecure.checkNetworkAvailability()) {

                    if (currentPage >= 1) {
                        getDataNew(2, getTableObject().getendtime());
                        mbottomProgressBar.setVisibility(View.VISIBLE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                } else {

                    mbottomProgressBar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    nodata_found.setVisibility(View.GONE);
                }
            }
        };

        // The swipe helper and the paging listener are attached before the adapter is set, so
        // gestures and scrolling work as soon as rows appear.
        mCallback = new ItemTouchHelperCallback();
        mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(recycScollListener);

        adapter = new MailListingAdapter(getActivity(), this);

        recyclerView.setAdapter(adapter);

        actionModeCallback = new ActionModeCallback();
        // Online, the startup choice is the same as in loadOfflineData: with no sync status
        // stored, the "syncMail" preference picks a full load from timestamp 0 or the stored rows.
        // With a status stored, or with no network, the stored rows are shown.
        if (bsecure.checkNetworkAvailability()) {
            if (getTableObject().getCheckSyncStatus(inboxFolder) == null) {
                if (bsecure.getFromStore("email").endsWith("gmail.com")) {
                    sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("syncMail");
                    if (sysnMailList == false) {
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }
                } else if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com")) {
                    sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("syncMail");
                    if (sysnMailList == false) {
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }
                } else {
                    sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("syncMail");
                    if (sysnMailList == false) {
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }

                }
            } else {

                getSaveDataInbox();
            }
        } else {
            getSaveDataInbox();
        }

        // Asks the activity to rebuild its options menu so onCreateOptionsMenu adds this
        // fragment's items.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Bsecure activity, or this cast throws; the fragment then uses it for
        // stored values, network checks, the action mode and navigation.
        bsecure = (Bsecure) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        // The menu is cleared and this fragment's menu inflated only while the drawer is closed,
        // so the drawer's own menu is not replaced.
        if (!bsecure.isDrawerOpen()) {
            menu.clear();
            // Inflate the menu; this adds items to the action bar if it is present.
            menuInflater.inflate(R.menu.menu_main, menu);
            MenuItem itm = menu.findItem(R.id.action_settings);
            itm.setVisible(true);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The notification filter has priority 1, which sets this receiver's place among receivers
        // of an ordered broadcast; the other two filters are created here but only registered in
        // onResume.
        filter = new IntentFilter("com.mail.sendsafe.BROADCAST_NOTIFICATION");
        filter.setPriority(1);
        intentFilter = new IntentFilter("com.mail.sendsafe.CUSTOMNTE_INT");
        countfilter = new IntentFilter("com.mail.sendsafe.MAILCOUNT");
        // Registered here and unregistered in onDestroyView; the other two receivers follow
        // onResume and onPause.
        getActivity().registerReceiver(mBroadcastReceiver, filter);
        layout = inflater.inflate(R.layout.activity_main, container, false);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        coordinatorLayout = (CoordinatorLayout) layout.findViewById(R.id.coordinator_layout);
        nodata_found = (LinearLayout) layout.findViewById(R.id.no_data_found);
        sync_mail_status = (LinearLayout) layout.findViewById(R.id.sync_mail_status);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.process_bar_middile);  // this is for middle progress bar.....
        mbottomProgressBar = (ProgressBar) layout.findViewById(R.id.process_bar);// this is for bottom progress bar.....
        syncMailProcess = (LinearLayout) layout.findViewById(R.id.sync_mail);
        // A new MailListingFragment is kept in mailListingFragment; no call in this class reads it
        // again.
        mailListingFragment = new MailListingFragment();

        swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark,
                R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        swipeRefreshLayout.setEnabled(true);
        // Pull-to-refresh first resets the paging listener so scrolling starts again from the
        // first page.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                recycScollListener.resetValue();

                if (bsecure.checkNetworkAvailability()) {

                    // Online, the refresh syncs remote activity (id 12), reloads stored rows (id
                    // 101), asks for mails newer than the stored start time (id 17), and starts a
                    // provider-specific fetch tagged with the account's auth id.
                    getSyncMails();
                    getSaveDataInbox();
                    if (bsecure.getFromStore("email").endsWith("@gmail.com")) {
                        getData(17, getTableObject().getStartTime("MESSAGESINBOX", inboxFolder));
                        inboxTest(bsecure.getFromStore("authid"));

                    } else if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com")) {
                        getData(17, getTableObject().getStartTime("MESSAGESINBOX", inboxFolder));
                        outboxinboxTest(bsecure.getFromStore("authid"));
                        inboxTestoutlook(bsecure.getFromStore("authid"));

                    } else {
                        getData(17, getTableObject().getStartTime("MESSAGESINBOX", inboxFolder));
                        inboxNewTest(bsecure.getFromStore("authid"));
                    }
                    // The spinners are hidden right away; the pull-to-refresh indicator keeps
                    // turning until one of the handlers calls setRefreshing(false).
                    mbottomProgressBar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    nodata_found.setVisibility(View.GONE);
                } else {
                    getSaveDataInbox();
                    mbottomProgressBar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    nodata_found.setVisibility(View.GONE);

                    Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.notwork), Snackbar.LENGTH_LONG);
                    View sn = snackbar.getView();
                    TextView tV = (TextView) sn.findViewById(R.id.snackbar_text);
                    tV.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        });

        // The floating button's clicks go to the host activity, which is the listener.
        layout.findViewById(R.id.fab).setOnClickListener(bsecure);

        // Tapping the sync banner starts the download-status check and swaps the refresh icon for
        // a spinner; case 18 swaps them back when the server reports status "0".
        sync_mail_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusMailView();
                layout.findViewById(R.id.sync_refresh).setVisibility(View.GONE);
                layout.findViewById(R.id.process_bar_state).setVisibility(View.VISIBLE);
            }
        });
        // Registers this fragment with the activity so the activity can call the offline-data
        // callbacks.
        bsecure.addObserver(this);
        return layout;
    }

    /**
     * Every domain branch ends in the same checkDownloadStatus call.
     */
    private void statusMailView() {
        if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com")) {

            checkDownloadStatus();
        } else if (bsecure.getFromStore("email").endsWith("@gmail.com")) {
            checkDownloadStatus();

        } else {
            checkDownloadStatus();

        }

    }

    /**
     * Fetches new mail for the account's INBOX using its auth id in the X-AUTHID header, with
     * result id 115 and no progress dialog.
     */
    private void inboxNewTest(String authid) {

        String soap = AppSettings.getInstance(getActivity()).getPropertyValue("folderFetchNewmails");
        JSONObject jsonObj = new JSONObject();
        Item item = new Item("");

        item.setAttribute("X-AUTHID", authid);
        item.setAttribute("X-FOLDER", "INBOX");

        HTTPNewPost task = new HTTPNewPost(getActivity(), NormalMailListing.this);
        task.setContentType("application/json");

        task.setHeaders(item);
        task.disableProgress();
        // async call
        task.userRequest("", 115, soap, jsonObj.toString(), 1);
    }

    /**
     * Tells the server that the group has been read, with result id 120; the progress dialog is
     * disabled, so the message text passed in is not shown.
     */
    private void getReadMessage(String grpid) {

        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("readview");
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("groupid", grpid);
            HTTPNewPost task = new HTTPNewPost(getActivity(), NormalMailListing.this);
            task.disableProgress();
            // async call
            task.userRequest("Contacts syncing...", 120, url, jsonObj.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gmail part of pull-to-refresh: asks for newly received mail for the auth id, with result id
     * 1005.
     */
    private void inboxTest(String authid) {
        String soap = AppSettings.getInstance(getActivity()).getPropertyValue("newmailrecevie");
        JSONObject jsonObj = new JSONObject();

        Item item = new Item("");
        item.setAttribute("X-AUTHID", authid);

        HTTPNewPost task = new HTTPNewPost(getActivity(), NormalMailListing.this);
        task.setContentType("application/json");
        task.setHeaders(item);
        task.disableProgress();

        // async call
        task.userRequest("", 1005, soap, jsonObj.toString(), 1);
    }

    /**
     * Outlook part of pull-to-refresh: fetches the INBOX folder with result id 1008;
     * outboxinboxTest sends a similar request for new mails with result id 1009.
     */
    private void inboxTestoutlook(String authid) {
        String soap = AppSettings.getInstance(getActivity()).getPropertyValue("folderFetchOutlookmails");
        JSONObject jsonObj = new JSONObject();
        Item item = new Item("");

        item.setAttribute("X-AUTHID", authid);
        item.setAttribute("X-FOLDER", "INBOX");

        HTTPNewPost task = new HTTPNewPost(getActivity(), NormalMailListing.this);
        task.setContentType("application/json");

        task.setHeaders(item);
        task.disableProgress();
        // async call
        task.userRequest("", 1008, soap, jsonObj.toString(), 1);
    }

    private void outboxinboxTest(String authid) {

        String soap = AppSettings.getInstance(getActivity()).getPropertyValue("folderFetchOutlookNewmails");
        JSONObject jsonObj = new JSONObject();

        Item item = new Item("");

        item.setAttribute("X-AUTHID", authid);
        item.setAttribute("X-FOLDER", "INBOX");

        HTTPNewPost task = new HTTPNewPost(getActivity(), NormalMailListing.this);
        task.setContentType("application/json");

        task.setHeaders(item);
        task.disableProgress();
        // async call
        task.userRequest("", 1009, soap, jsonObj.toString(), 1);
    }

    /**
     * Records that a refresh for the given group is wanted; only the flags are set here and no
     * request is made.
     */
    public void refresh(String groupId) {
        isRefresh = true;
        refreshId = groupId;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Empties and releases the adapter before dropping it, and clears the recycler and layout
        // references so the destroyed view is not kept alive.
        adapter.clear();
        adapter.release();
        adapter.notifyDataSetChanged();
        adapter = null;
        recyclerView.removeAllViews();
        recyclerView = null;
        layout = null;
        // Pairs with the registration in onCreateView; the read and count receivers have already
        // been unregistered in onPause.
        getActivity().unregisterReceiver(this.mBroadcastReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Sends the account email and the search text with result id 4.
     */
    private void getSearchContacts(String key) {
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("searchContacts");
            final JSONObject jsonObj = new JSONObject();
            jsonObj.put("email", bsecure.getFromStore("email"));

            jsonObj.put("searchdata", key);

            HTTPostJson task = new HTTPostJson(NormalMailListing.this, getActivity(), jsonObj.toString(), 4);
            task.setContentType("application/json");
            task.execute(new String[]{url, ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the leading-comma form built in onFinish: ",a1,b2" becomes "a1,b2" before it is sent
     * as composeid. An empty string sends nothing, and the offline task stores the replies in the
     * THREADS table.
     */
    private void getSaveThreads(String composid) {

        try {
            if (composid.trim().length() != 0) {
                composid = composid.substring(1);
                String url = AppSettings.getInstance(getActivity()).getPropertyValue("innerthreds_nonsecure");

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("composeid", composid.trim());

                OfflineTaskPost task = new OfflineTaskPost(getActivity(), NormalMailListing.this);
                task.setContentType("application/json");
                task.userRequest(104, url, jsonObj.toString(), "THREADS", inboxFolder);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call this method for deleting the messages from Inbox to Trash.
     */
    private void moveMailToTrash() {
        try {
            // Resets the adapter's animation index before selection state changes, then collects
            // the checked rows the same way MoveToFolderFromInbox does.
            adapter.resetAnimationIndex();
            int count = adapter.getItems().size();
            for (int i = 0; i < count; i++) {

                Item item = (Item) adapter.getItems().get(i);
                String Checked = item.getAttribute("checked");
                if (Checked.equalsIgnoreCase("y")) {
                    comid = comid + "," + item.getAttribute("composeid");
                    newcompId = newcompId + "," + item.getAttribute("composeid");
                }
            }

            if (comid.trim().length() != 0) {
                comid = comid.substring(1);
                String url = AppSettings.getInstance(getActivity()).getPropertyValue("inboxTotrash");

                final JSONObject jsonObj = new JSONObject();

                Item item = new Item("");

                // The ids travel in the X-BSECURE-IDS header and the JSON body is empty; result id
                // 3 leads to parseMoveToTrashResponse, which reads comid, so comid must still hold
                // these ids then.
                item.setAttribute("X-BSECURE-IDS", comid);
                HTTPNewPost task = new HTTPNewPost(getActivity(), NormalMailListing.this);
                task.setContentType("application/json");

                task.setHeaders(item);
                task.disableProgress();
                // async call
                task.userRequest("", 3, url, jsonObj.toString(), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error, int id) {
        // On any failure the spinners stop; pull-to-refresh is enabled again only if no action
        // mode is open, matching what onCreateActionMode and onDestroyActionMode do.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(actionMode == null);
        mProgressBar.setVisibility(View.GONE);
        mbottomProgressBar.setVisibility(View.GONE);
        syncMailProcess.setVisibility(View.GONE);

    }

    @Override
    public void onFinish(Object result, int id) {
        try {
            Vector mailsList;
            Item item;
            Vector itemsList;
            JSONArray jsonArray;
            int jsonLength;
            // A new list on each call lets case 5 build the folder list from scratch; the click
            // listener in case 5 keeps its own reference to the list it was built with.
            folderlist = new ArrayList<Folder>();
            switch (id) {
                case 1:
                    // Case 1 is the first full load: the provider statuses are read so the sync
                    // banner can be set once the mails are queued for saving.
                    outlookcon = AppPreferences.getInstance(getActivity()).getFromStore("outlookstatus");
                    gmailstatus = AppPreferences.getInstance(getActivity()).getFromStore("gmailstatus");
                    othersstatus = AppPreferences.getInstance(getActivity()).getFromStore("othersmailtatus");
                    swipeRefreshLayout.setRefreshing(false);
                    mbottomProgressBar.setVisibility(View.GONE);
                    nodata_found.setVisibility(View.GONE);
                    // Inserts a MAILSEXIST marker row for the inbox folder as soon as the first
                    // full load returns.
                    getTableObject().insertSyncDataEmail("MAILSEXIST", inboxFolder, "");
                    item = (Item) result;
                    // The reply is an Item whose "mail_detail" entry is a Vector of mails; each
                    // mail's compose id is appended with a leading comma to composeid.
                    itemsList = (Vector) item.get("mail_detail");
                    jsonArray = new JSONArray(itemsList);
                    jsonLength = jsonArray.length();

                    // Above API level 19 the ids are read from the Vector wrapped as a JSONArray
                    // of JSONObjects; on older levels the elements are cast straight to Item. Both
                    // paths build the same ",id1,id2" string.
                    if (Build.VERSION.SDK_INT > 19) {

                        for (int i = 0; i < jsonLength; i++) {
                            JSONObject jObj = jsonArray.getJSONObject(i);
                            Item item2 = new Item("");
                            item2.setAttribute("composeid", jObj.optString("composeid"));

                            composeid = composeid + "," + item2.getAttribute("composeid");

                        }

                    } else {
                        for (int i = 0; i < itemsList.size(); i++) {
                            Item item2 = (Item) itemsList.get(i);
                            composeid = composeid + "," + item2.getAttribute("composeid");
                        }
                    }

                    // Downloads the threads of the fetched mails, sets "syncMail" so later
                    // startups show stored rows instead of loading everything again, and stores
                    // the full list offline; that save completes under id 100 and reloads the
                    // list.
                    getSaveThreads(composeid);
                    AppPreferences.getInstance(getActivity()).saveInSp("syncMail", true);
                    getOfflineDataNSave();
                    // The banner is hidden only when the stored status for the account's provider
                    // is "Yes"; any other value, including the empty string written by case 18,
                    // shows it.
                    if (bsecure.getFromStore("email").endsWith("@gmail.com")) {

                        if (gmailstatus.equalsIgnoreCase("Yes")) {
                            sync_mail_status.setVisibility(View.GONE);
                        } else {
                            sync_mail_status.setVisibility(View.VISIBLE);

                        }

                    } else if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com")) {

                        if (outlookcon.equalsIgnoreCase("Yes")) {
                            sync_mail_status.setVisibility(View.GONE);
                        } else {
                            sync_mail_status.setVisibility(View.VISIBLE);

                        }
                    } else {
                        if (othersstatus.equalsIgnoreCase("Yes")) {
                            sync_mail_status.setVisibility(View.GONE);
                        } else {
                            sync_mail_status.setVisibility(View.VISIBLE);
                        }

                    }
                    break;

                case 2:
                    // Case 2 is a page of older mails from scrolling; composeid is reset first so
                    // only this page's ids are sent for threads.
                    composeid = "";
                    swipeRefreshLayout.setRefreshing(false);
                    itemsList = (Vector) ((Item) result).get("mail_detail");
                    jsonArray = new JSONArray(itemsList);
                    if (jsonArray.length() > 0) {

                        if (Build.VERSION.SDK_INT > 19) {

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObj = jsonArray.getJSONObject(i);
                                Item itemss = new Item("");
                                itemss.setAttribute("composeid", jObj.optString("composeid"));

                                composeid = composeid + "," + itemss.getAttribute("composeid");

                            }

                        } else {
                            for (int i = 0; i < itemsList.size(); i++) {
                                Item itemss = (Item) itemsList.get(i);
                                composeid = composeid + "," + itemss.getAttribute("composeid");
                            }
                        }

                        // A non-empty page fetches its threads and stores itself offline; the
                        // bottom spinner then stays on until the reload under id 101 hides it. An
                        // empty page hides it here.
                        getSaveThreads(composeid);
                        getSvaescloll();
                        break;
                    }
                    mbottomProgressBar.setVisibility(View.GONE);
                    break;

                // Case 101 is the local database result from getSaveDataInbox; it sets the sync
                // banner and then replaces the whole list.
                case 101:
                    swipeRefreshLayout.setEnabled(true);
                    swipeRefreshLayout.setRefreshing(false);
                    nodata_found.setVisibility(View.GONE);
                    outlookcon = AppPreferences.getInstance(getActivity()).getFromStore("outlookstatus");
                    gmailstatus = AppPreferences.getInstance(getActivity()).getFromStore("gmailstatus");
                    othersstatus = AppPreferences.getInstance(getActivity()).getFromStore("othersmailtatus");
                    if (bsecure.getFromStore("email").endsWith("@gmail.com")) {

                        if (gmailstatus.equalsIgnoreCase("Yes")) {
                            sync_mail_status.setVisibility(View.GONE);
                        } else {
                            sync_mail_status.setVisibility(View.VISIBLE);
                        }

                    } else if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com")) {

                        if (outlookcon.equalsIgnoreCase("Yes")) {
                            sync_mail_status.setVisibility(View.GONE);
                        } else {
                            sync_mail_status.setVisibility(View.VISIBLE);

                        }
                    } else {
                        if (othersstatus.equalsIgnoreCase("Yes")) {
                            sync_mail_status.setVisibility(View.GONE);
                        } else {
                            sync_mail_status.setVisibility(View.VISIBLE);
                        }

                    }

                    if (result != null) {
                        mbottomProgressBar.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                        mailsList = (Vector) result;
                        // The stored rows arrive in reverse of display order, so the Vector is
                        // reversed in place: rows [a, b, c] are shown as [c, b, a].
                        Collections.reverse(mailsList);
                        if (mailsList.size() > 0) {
                            adapter.setItems(mailsList);
                            adapter.notifyDataSetChanged();

                        } else {

                            // An empty result shows the no-data panel with the "No Mails Found"
                            // text; a null result leaves the list and panel as they were.
                            nodata_found.setVisibility(View.VISIBLE);
                            ((TextView) layout.findViewById(R.id.mail_no)).setText("No Mails Found");

                        }
                    }

                    break;


                // Case 103 appends a reversed Vector to the rows already shown instead of
                // replacing them, and the adapter is given back the same, now longer, Vector.
                case 103:
                    swipeRefreshLayout.setRefreshing(false);
                    mbottomProgressBar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    if (result != null) {
                        mailsList = (Vector) result;
                        Collections.reverse(mailsList);
                        if (mailsList.size() > 0) {

                            Vector searchResults = adapter.getItems();
                            searchResults.addAll(mailsList);
                            adapter.setItems(searchResults);
                            adapter.notifyDataSetChanged();

                        }

                    }
                    break;
                // Offline saves started by getOfflineDataNSave and getOfflineDataRefresh (id 100)
                // and by getSvaescloll (id 102) have finished, so the banner is hidden and the
                // list reloaded from the database.
                case 100:
                    syncMailProcess.setVisibility(View.GONE);
                    getSaveDataInbox();
                    break;
                case 102:
                    syncMailProcess.setVisibility(View.GONE);
                    getSaveDataInbox();
                    break;

                case 3:
                    // Case 3 is the trash reply. The selection is cleared and the reply parsed
                    // while comid still holds the sent ids; only then is comid cleared.
                    adapter.clearSelections();
                    adapter.notifyDataSetChanged();
                    parseMoveToTrashResponse(result);

                    comid = "";
                    // The leading-comma ids are stored as "undocomId" so the Undo action in the
                    // trash snackbar can read them back after newcompId has been cleared.
                    bsecure.addToStore("undocomId", newcompId);
                    newcompId = "";
                    getSaveDataInbox();
                    break;

                // Case 19 is the undo reply: the stored rows are reloaded so the restored mails
                // reappear, and newcompId is cleared.
                case 19:
                    Utils.dismissProgress();
                    getSaveDataInbox();
                    newcompId = "";
                    break;

                // Case 5 fills the folder dialog opened by folderBox: status "0" lists each
                // folder_detail entry's name, and status "1" closes the dialog.
                case 5:

                    Utils.dismissProgress();
                    if (result != null) {
                        JSONObject jResultObj = new JSONObject(result.toString());

                        if (jResultObj.has("status")) {
                            String status = jResultObj.optString("status");
                            if (status.equalsIgnoreCase("0")) {
                                JSONArray jnsArray = jResultObj.getJSONArray("folder_detail");

                                for (int j = 0; j < jnsArray.length(); j++) {
                                    Folder folder = new Folder();

                                    JSONObject object = jnsArray.getJSONObject(j);
                                    String folder_name = object.getString("foldername");
                                    folder.setFolderName(folder_name);
                                    folderlist.add(folder);
                                }

                                final List<Folder> folders = folderlist;
                                ListView folderList = (ListView) dialog.findViewById(R.id.folder_list);
                                cadapter = new FolderListAdapter(getActivity(), folderlist);
                                folderList.setAdapter(cadapter);

                                folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        // Tapping a folder starts the move of the checked rows
                                        // into it and closes the dialog; the reply comes back
                                        // under id 6.
                                        foldername = folders.get(position).getFolderName();
                                        MoveToFolderFromInbox(foldername);
                                        dialog.cancel();
                                    }

                                });
                            } else if (status.equalsIgnoreCase("1")) {
                                dialog.dismiss();
                            }
                        }
                    }

                    break;

                case 6:

                    Utils.dismissProgress();
                    // Case 6 is the folder-move reply: the action mode ends if it is still open,
                    // the reply is parsed while comid still holds the moved ids, and then both id
                    // strings are cleared and the list reloaded.
                    if (actionMode != null)
                        actionMode.finish();
                    adapter.clearSelections();
                    parseToFolderMove(result);

                    comid = "";
                    newcompId = "";
                    getSaveDataInbox();
                    adapter.notifyDataSetChanged();
                    break;

                case 17:

                    // Case 17 is the refresh for newer mails: the spinners stop, and a non-null
                    // reply stores the new mails offline from the stored start time (completing
                    // under id 100) and queues their threads.
                    swipeRefreshLayout.setRefreshing(false);
                    mbottomProgressBar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    composeid ="";
                    if (result != null) {
                        item = (Item) result;
                        getOfflineDataRefresh();
                        itemsList = (Vector) item.get("mail_detail");
                        jsonArray = new JSONArray(itemsList);
                        jsonLength = jsonArray.length();
                        if (jsonArray.length() > 0) {

                            if (Build.VERSION.SDK_INT > 19) {

                                for (int i = 0; i < jsonLength; i++) {
                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                    Item itemss = new Item("");
                                    itemss.setAttribute("composeid", jObj.optString("composeid"));

                                    composeid = composeid + "," + itemss.getAttribute("composeid");

                                }

                            } else {
                                for (int i = 0; i < itemsList.size(); i++) {
                                    Item itemss = (Item) itemsList.get(i);
                                    composeid = composeid + "," + itemss.getAttribute("composeid");
                                }
                            }

                            getSaveThreads(composeid);

                        }
                    }


                    break;

                case 12:

                    if (result != null) {

                        // Case 12 is the sync reply. The activity's inbox count is refreshed for
                        // any non-null reply, and only status "0" moves the sync cursor on to the
                        // server's timestamp.
                        bsecure.getInboxCount();
                        JSONObject mailObject = new JSONObject(result.toString());
                        if (mailObject.has("status") && mailObject.optString("status").equalsIgnoreCase("0")) {
                            t_time = mailObject.optString("timestamp");

                            // An "online" value of JSON null reads as the text "null" and is
                            // skipped; a missing key makes getJSONArray throw, which ends onFinish
                            // in its catch.
                            if (!mailObject.optString("online").equalsIgnoreCase("null")) {
                                JSONArray online = mailObject.getJSONArray("online");

                                if (online.length() > 0 && online != null) {
                                    for (int i = 0; i < online.length(); i++) {
                                        JSONObject object2 = online.getJSONObject(i);
                                        String activitytype = object2.optString("activitytype");
                                        String comppid = object2.optString("composeid");
                                        String foldername = object2.optString("foldername");


                                        // Each activity replays one remote change on the stored
                                        // row with that compose id: read, moves between inbox,
                                        // trash and folders, removal from trash, or a sent mail
                                        // read. Any other activity type is ignored.
                                        if (activitytype.equalsIgnoreCase("read")) {

                                            getTableObject().getReadQuiry("MESSAGESINBOX", comppid);
                                        } else if (activitytype.equalsIgnoreCase("inboxtotrash")) {
                                            getTableObject().getInboxtoTrash("MESSAGESINBOX", comppid);
                                        } else if (activitytype.equalsIgnoreCase("trashtoinbox")) {
                                            getTableObject().getTrashtoInbox("MESSAGESINBOX", comppid, inboxFolder, "0");
                                        } else if (activitytype.equalsIgnoreCase("inboxtofolder")) {
                                            getTableObject().getInboxtoFolder("MESSAGESINBOX", comppid, inboxFolder);
                                        } else if (activitytype.equalsIgnoreCase("foldertoinbox")) {
                                            getTableObject().getFoldertoInbox("MESSAGESINBOX", comppid, foldername);
                                        } else if (activitytype.equalsIgnoreCase("foldertotrash")) {
                                            getTableObject().getFoldertoTrash("MESSAGESINBOX", comppid, foldername);
                                        } else if (activitytype.equalsIgnoreCase("removetrash")) {
                                            getTableObject().removeFromTrash("MESSAGESINBOX", comppid);
                                        } else if (activitytype.equalsIgnoreCase("sentmessageread")) {
                                            getTableObject().getReadQuirySent("MESSAGESINBOX", comppid, "sent");
                                        }

                                    }

                                }
                            }
                        }
                    }


                    break;

                // Case 18 is the download-status reply. Status "0" empties the stored provider
                // status, so later reloads show the banner, loads an older page and restores the
                // refresh icon; any other status stores "Yes" and hides the banner.
                case 18:
                    Utils.dismissProgress();
                    // A null result throws on toString here and is caught, which leaves the
                    // banner's spinner showing.
                    JSONObject jResultObj = new JSONObject(result.toString());
                    String status = jResultObj.optString("status");
                    if (status.equalsIgnoreCase("0")) {

                        if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com"))
                            AppPreferences.getInstance(getActivity()).addToStore("outlookstatus", "");
                        else if (bsecure.getFromStore("email").endsWith("@gmail.com")) {
                            AppPreferences.getInstance(getActivity()).addToStore("gmailstatus", "");
                        } else {
                            AppPreferences.getInstance(getActivity()).addToStore("othersmailtatus", "");
                        }
                        getDataNew(2, getTableObject().getendtime());

                        layout.findViewById(R.id.sync_refresh).setVisibility(View.VISIBLE);
                        layout.findViewById(R.id.process_bar_state).setVisibility(View.GONE);
                    } else {

                        if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com"))
                            AppPreferences.getInstance(getActivity()).addToStore("outlookstatus", "Yes");
                        else if (bsecure.getFromStore("email").endsWith("@gmail.com")) {
                            AppPreferences.getInstance(getActivity()).addToStore("gmailstatus", "Yes");
                        } else {
                            AppPreferences.getInstance(getActivity()).addToStore("othersmailtatus", "Yes");
                        }
                        sync_mail_status.setVisibility(View.GONE);
                    }

                    break;

                // Case 2000 is the account-removal reply; the app data is deleted only when the
                // status is "0".
                case 2000:
                    Utils.dismissProgress();
                    if (result != null && new JSONObject(result.toString()).optString("status").equalsIgnoreCase("0")) {
                        Utils.deleteAppData(getActivity());
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private App_Table getTableObject() {
        // Created on first use with the host activity, then reused for every table call this
        // fragment makes.
        if (table == null) {
            table = new App_Table(bsecure);
        }
        return table;
    }

    private void getSaveDataInbox() {
        if (phncomp == null) {
            // The component reports its query result to onFinish under id 101; isReorder(true) is
            // set once, when it is created.
            phncomp = new PhoneComponent(this,
                    getActivity(), 101);
            phncomp.isReorder(true);
        }

        // quotes in the address are doubled so they stay inside the SQL literal
        String email = String.valueOf(bsecure.getFromStore("email")).replace("'", "''");
        // Selects the account's rows of type inbox that are neither in trash nor in a folder,
        // which is exactly the set this list shows.
        phncomp.defineWhereClause("emailid='" + email
                + "' and type='inbox' and trash='No' and folders='No'");
        // Runs the query in the background; the rows arrive later in case 101, so callers must not
        // expect the adapter to change on return.
        phncomp.executeLocalDBInBackground("MESSAGESINBOX");
    }

    /**
     * This method handles the response from server after trash the mesgaes.
     *
     * @param response
     * @throws JSONException
     */
    private void parseMoveToTrashResponse(Object response) throws JSONException {
        if (response != null) {

            final JSONObject messageJson = new JSONObject(response.toString());
            String status = messageJson.optString("status");
            // Only status "0" applies the move locally: each id in comid is marked trashed in the
            // table and removed from the adapter by compose id.
            if (status.equalsIgnoreCase("0")) {
                String[] array = comid.split(",");

                newcompId.substring(1);

                for (int p = 0; p < array.length; p++) {
                    getTableObject().getInboxtoTrash("MESSAGESINBOX", array[p]);
                    adapter.removeItem(array[p]);
                }

                adapter.notifyDataSetChanged();
            }
            // The snackbar shows the server's statusdescription whatever the status; its Undo
            // action reads "undocomId", which case 3 stores right after this method returns.
            Snackbar snackbar = Snackbar.make(coordinatorLayout, messageJson.optString("statusdescription"), Snackbar.LENGTH_LONG)

                    .setAction("Undo", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Undo moves each stored id back to the inbox in the table and then
                            // asks the server to do the same through getUndoMail.
                            newcompId = bsecure.getFromStore("undocomId");

                            String[] array = newcompId.split(",");
                            for (int p = 0; p < array.length; p++) {
                                getTableObject().getTrashtoInbox("MESSAGESINBOX", array[p], inboxFolder, "0");
                            }
                            getUndoMail();
                            adapter.notifyDataSetChanged();
                        }
                    });
            snackbar.show();

            // Changing snackbar text color
            View sn = snackbar.getView();
            TextView tV = (TextView) sn.findViewById(R.id.snackbar_text);
            tV.setTextColor(Color.WHITE);
            snackbar.show();


        }
    }

    /**
     * Call this method for un-deleting the messages from Trash to Inbox.
     */
    private void getUndoMail() {

        String url = AppSettings.getInstance(getActivity()).getPropertyValue("moveMailFromTrash");

        // newcompId holds the stored ",11,12" form, so its first character is dropped to send
        // "11,12"; an empty value sends nothing.
        newcompId = newcompId.trim();

        if (newcompId.length() != 0) {
            newcompId = newcompId.substring(1);


        JSONObject jsonObj = new JSONObject();
        Item item = new Item("");

        item.setAttribute("X-BSECURE-IDS", newcompId);

        // Result id 19 reloads the stored rows once the server confirms the undo.
        HTTPostJson task = new HTTPostJson(NormalMailListing.this, getActivity(), jsonObj.toString(), 19);
        task.setContentType("application/json");

        task.setHeaders(item);
        // async call
        task.execute(new String[]{url, ""});
        }
    }

    /**
     * This method handles the response from server after moving the messages to a folder.
     *
     * @param response
     * @throws JSONException
     */
    private void parseToFolderMove(Object response) throws JSONException {
        if (response != null) {

            final JSONObject messageJson = new JSONObject(response.toString());

            if (messageJson.has("status")) {
                String status = messageJson.optString("status");

                // Status "0" moves each id in comid out of the inbox in the table and removes its
                // row from the adapter; the snackbar shows the reply's "currentversion" text.
                // Status "1" cancels the folder dialog.
                if (status.equalsIgnoreCase("0")) {
                    String[] array = comid.split(",");

                    newcompId.substring(1);


                    for (int p = 0; p < array.length; p++) {
                        getTableObject().getInboxtoFolder("MESSAGESINBOX", array[p], inboxFolder);
                        adapter.removeItem(array[p]);
                    }
                    Snackbar snackbar = Snackbar.make(coordinatorLayout, messageJson.optString("currentversion"), Snackbar.LENGTH_LONG);

                    View sn = snackbar.getView();
                    TextView tV = (TextView) sn.findViewById(R.id.snackbar_text);
                    tV.setTextColor(Color.WHITE);
                    snackbar.show();

                } else if (status.equalsIgnoreCase("1")) {
                    dialog.cancel();
                }
            }
        }
    }


    private void popUpFolders() {
        // Builds the folder-picker dialog titled with R.string.ftomv in the Raleway font from
        // assets and keeps it in the dialog field, where onFinish case 5 fills it and
        // parseToFolderMove may cancel it.
        Typeface tfase = Typeface.createFromAsset(getActivity().getAssets(),
                "Raleway-Regular.ttf");
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.fold_listview);

        dialog.findViewById(R.id.textfolder_title).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.toolbar).setVisibility(View.GONE);
        dialog.findViewById(R.id.textfolder_title).setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.textfolder_title))
                .setText(R.string.ftomv);
        ((TextView) dialog.findViewById(R.id.textfolder_title))
                .setTypeface(tfase);
        // The dialog can be cancelled by Back or by a touch outside it; either way the move is
        // abandoned and the checked rows stay selected.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.cancel();
            }
        });
    }

    @Override
    public void onIconClicked(int position) {
        // Tapping a row's icon starts the selection mode if needed and toggles that row;
        // long-pressing a row does the same through enableActionMode.
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onRowLongClicked(int position) {
        enableActionMode(position);
    }


    @Override
    public void onResume() {
        // The read and count receivers are registered only between onResume and onPause, so events
        // that arrive while the fragment is paused are missed.
        super.onResume();

        getActivity().registerReceiver(messageReadReceiver,
                intentFilter);
        getActivity().registerReceiver(messagecountReceiver,
                countfilter);

    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(messageReadReceiver);
        getActivity().unregisterReceiver(messagecountReceiver);
        super.onPause();
    }

    @Override
    public void onMessageRowClicked(int position) {

        try {
            // While any row is selected, a tap toggles selection instead of opening the mail.
            if (adapter.getSelectedItemCount() > 0) {
                enableActionMode(position);
            } else {
                Item item = (Item) adapter.getItems().get(position);
                // Otherwise the server is told that the group has been read, and the row is marked
                // to be opened from the stored THREADS table with its list position attached.
                getReadMessage(item.getAttribute("groupid"));
                item.setAttribute("tablename", "THREADS");

                item.setAttribute("server", "No");
                item.setAttribute("positionview", String.valueOf(position));
                // Show page for view the messages.

                bsecure.showComposeViewMessagePageNormal(item);
                // Any exception while opening is silently ignored, so a failed open leaves the
                // list unchanged.
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);


        // Only runs when the fragment becomes visible again while a refresh has been requested.
        if (hidden == false && isRefresh) {
            isRefresh = true;
        }
    }


    /**
     * Drives the selection toolbar: opening it turns off pull-to-refresh, its items trash or move
     * the checked rows, and closing it clears the selection and turns pull-to-refresh back on.
     */
    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Pull-to-refresh is off while rows are selected, so a pull cannot reload the list
            // under the current selection.
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            swipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu never changes after it has been created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:

                    // Trash requests are built from the checked rows before the mode is finished,
                    // since finishing it clears the selection.
                    moveMailToTrash();
                    mode.finish();

                    return true;

                case R.id.action_folder_move:
                    // The mode stays open while the folder dialog is up; onFinish case 6 finishes
                    // it once the move reply arrives.
                    folderBox();

                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();

            layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
            // Clearing actionMode lets the next icon tap or long press start a new mode, and lets
            // onError enable pull-to-refresh again.
            actionMode = null;

            // The redraw is posted to the recycler view so it runs after the current layout pass
            // instead of during it.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.resetAnimationIndex();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Requires an active actionMode, which every caller makes sure of first.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();

        // Deselecting the last row ends the mode and shows the floating button again; otherwise
        // the title shows the number of selected rows, for example "2".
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
    public void swipeToDelete(int position) {
        // The position is not used; the trash request covers every row whose "checked" attribute
        // is "y".
        moveMailToTrash();
    }

    @Override
    public void swipeToFolder(int position) {
        // The position is not used; the folder dialog moves every checked row.
        folderBox();
    }

    @Override
    public void showOptions() {
        try {
            // Both offline callbacks only ask the activity to rebuild the options menu, so
            // onCreateOptionsMenu runs again.
            getActivity().supportInvalidateOptionsMenu();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideOfflineOptions() {
        try {
            getActivity().supportInvalidateOptionsMenu();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:

                // Opens the search page with sec_tag, which is "No", as the type.
                Item itemspr = new Item("");
                itemspr.setAttribute("type", sec_tag);
                // Show page for search.
                bsecure.showSearchView(itemspr);

                return true;

            case R.id.action_settings:
                Intent isemail = new Intent(getActivity(), Settings.class);
                startActivity(isemail);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void loadActualData() {
        try {
            // Hides the sync banner, requests mails newer than the stored start time under id 17,
            // and reloads the stored rows at once so the list shows something while the request
            // runs.
            syncMailProcess.setVisibility(View.GONE);
            getData(17, getTableObject().getStartTime("MESSAGESINBOX", inboxFolder));
            getSaveDataInbox();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
