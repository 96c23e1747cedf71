/*
 * Shows the signed-in account's non-secure sent mail as a list, filled from the local MESSAGESSENT
 * table and kept current from a server endpoint. Server replies and local query results all come
 * back through onFinish, keyed by a method code, and each one starts the next step: a fetched page
 * (1, 2 or 17) has its thread ids saved offline (104), its rows saved offline (100 or 102), and
 * then re-read locally (101), which is what finally fills the adapter. At startup, a sync status
 * row and the "sentsyncMail" preference decide between a full fetch from timestamp 0 and rendering
 * the saved rows. Pull-to-refresh asks for a sync feed (12) and for newer mail (17), and scrolling
 * to the end asks for older mail (2). In action mode, the composeids of the checked rows are
 * joined into comid, and that field must still hold them when the reply (3 or 5) is parsed.
 */
package com.mail.sendsafe.frgments;

import android.app.Dialog;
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
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.Settings;
import com.mail.sendsafe.adapter.FolderListAdapter;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.adapter.SentmailAdapter;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.model.Folder;
import com.mail.sendsafe.swipeviews.ItemTouchHelperCallbackSent;
import com.mail.sendsafe.swipeviews.ItemTouchHelperExtension;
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
 * Acts as the refresh listener, as the offline/online switch target for the Bsecure activity, as
 * the adapter's click listener, and as the IItemHandler that receives every request result through
 * onFinish and onError.
 */
public class SentMailsNormalListing extends ParentFragment implements SwipeRefreshLayout.OnRefreshListener, Bsecure.OfflineDataInterface, SentmailAdapter.MessageAdapterListener, IItemHandler {

    /**
     * Set in onAttach by casting the host context, so this fragment only works inside a Bsecure
     * activity; every request and store lookup below goes through it.
     */
    private Bsecure bsecure = null;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SentmailAdapter adapter = null;

    private RecyclerOnScrollListener recycScollListener = null;
    String outlookStatus;
    String gmailStatus;
    String othersStatus;
    /**
     * newcompId is built alongside comid in moveMailToTrash but keeps its leading comma;
     * parseMoveToTrashResponse strips that first character, and case 3 clears the field after the
     * reply.
     */
    private String total_pages = "0",newcompId;
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private MenuItem cm_filter;
    /**
     * comid holds the comma-joined composeids of the checked rows while a trash, restrict or allow
     * request is pending, because the reply parsers split it again to update rows. condition ends
     * up with the "server" attribute of the last checked row, since the selection loops overwrite
     * it on each hit.
     */
    private String comid = "",condition = null;
    private CoordinatorLayout coordinatorLayout;
    private List<Folder> folderlist;
    private FolderListAdapter cadapter = null;
    private Dialog dialog;
    private View layout = null;
    private App_Table table;
    public ItemTouchHelperExtension mItemTouchHelper;
    public ItemTouchHelperExtension.Callback mCallback;
    private SearchFeedResultsAdaptor mSearchViewAdapter = null;
    private SearchView searchView = null;
    private SearchView.SearchAutoComplete autoCompleteTextView = null;
    /**
     * Created lazily with method code 101 and then reused, so every local query result lands in
     * onFinish case 101 and replaces the adapter contents.
     */
    private PhoneComponent phncomp = null;
    /**
     * Passed as the "type" attribute of the Item handed to the search screen.
     */
    private String sec_tag = "No";
    /**
     * Used as the key for the sync status lookup, as the type column in the local where clause,
     * and as the mail-type argument of every OfflineTaskPost request.
     */
    String mailType = "sent";
    private String t_time = "0", timeStamp = "0", startTime = "0";
    private String sstime = "0", securetimeStamp = "0", securestartTime = "0";
    /**
     * While this is "No", onCreateActionMode hides the deny and allow menu items, so only delete
     * is offered.
     */
    private String secure_tag = "No";
    /**
     * Mirrors the "sentsyncMail" preference, which case 1 of onFinish sets to true after the first
     * full fetch returns mail; false leads to a full server fetch, and true leads to rendering the
     * local rows.
     */
    private boolean  sysnMailList = false;
    private boolean callSent = false;
    private boolean callOutlooksent = false;
    private boolean callotherssent = false;
    private String countrow="No";
    String blankText = "";
    /**
     * Accumulates ids in the form ",a,b" with a leading comma, which getSaveThreads drops by
     * taking substring(1); cases 2 and 17 reset it before building it again.
     */
    private String composeid="";


    public SentMailsNormalListing() {
    }

    /**
     * Takes no arguments; all state is set up later in onAttach, onCreateView and
     * onActivityCreated.
     */
    public static SentMailsNormalListing newInstance() {
        SentMailsNormalListing fragment = new SentMailsNormalListing();
        return fragment;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Runs after onCreateView, so layout is already inflated, and after onAttach, so bsecure is
     * set; both are needed here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this.bsecure);
        recyclerView = (RecyclerView) this.layout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Paging hook: online, any page of 1 or more requests older mail with code 2, using the
        // table's getendtimesent value as the timestamp. Offline, it re-renders the saved rows and
        // shows the no-network snackbar instead.
        recycScollListener = new RecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMoreData(int currentPage) {
                if (SentMailsNormalListing.this.bsecure.checkNetworkAvailability()) {
                    if (currentPage >= 1) {
                        SentMailsNormalListing.this.getDataNew(2, SentMailsNormalListing.this.getTableObject().getendtimesent());
                        SentMailsNormalListing.this.getView().findViewById(R.id.process_bar).setVisibility(View.VISIBLE);
                        SentMailsNormalListing.this.getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    }
                } else {
                    getSaveDataInbox();
                    swipeRefreshLayout.setRefreshing(false);
                    SentMailsNormalListing.this.getView().findViewById(R.id.process_bar).setVisibility(View.VISIBLE);
                    SentMailsNormalListing.this.getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    // The snackbar text colour is forced to white by finding the standard
                    // snackbar_text view inside its layout.
                    final Snackbar snackbar = Snackbar.make(SentMailsNormalListing.this.coordinatorLayout, SentMailsNormalListing.this.getString(R.string.notwork), Snackbar.LENGTH_LONG);

                    View view = snackbar.getView();

                    TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        };
        // Attaches the sent-specific swipe callback to the list; swipe actions reach this fragment
        // through swipeToDelete.
        mCallback = new ItemTouchHelperCallbackSent();
        mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);


        recyclerView.addOnScrollListener(recycScollListener);

        // The adapter gets this fragment as its listener, so row taps, icon taps and long presses
        // come back to onMessageRowClicked, onIconClicked and onRowLongClicked.
        adapter = new SentmailAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        actionModeCallback = new ActionModeCallback();

        // Startup choice. Online with no sync status recorded yet: if the preference flag is
        // false, getData(1, 0) fetches everything from timestamp 0; otherwise the saved rows are
        // shown. Online with a sync status: show the saved rows at once, then fetch newer mail
        // since getSentStartTime with code 17. Offline: show the saved rows only. The three
        // address-domain branches run the same steps.
        if (this.bsecure.checkNetworkAvailability()){
            if (this.getTableObject().getCheckSyncStatus(mailType) == null) {
                if (bsecure.getFromStore("email").endsWith("gmail.com")) {
                    sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("sentsyncMail");
                    if (!sysnMailList) {
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }
                } else if (bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com")) {
                    sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("sentsyncMail");
                    if (!sysnMailList) {
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }
                } else {
                    sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("sentsyncMail");
                    if (!sysnMailList) {
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }

                }
            } else {
                getSaveDataInbox();
                SentMailsNormalListing.this.getData(17, SentMailsNormalListing.this.getTableObject().getSentStartTime());
            }
        } else{
            getSaveDataInbox();
        }
        // Registers for the options menu and forces it to rebuild, so onCreateOptionsMenu runs
        // with this fragment's items.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host activity that is not a Bsecure fails here with a ClassCastException.
        this.bsecure = (Bsecure) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The main menu is only inflated while the drawer is closed; menu.clear() first drops any
        // items other fragments added, so entries are not duplicated.
        if (!this.bsecure.isDrawerOpen()) {
            menu.clear();
            inflater.inflate(R.menu.menu_main, menu);

            MenuItem nn = menu.findItem(R.id.action_settings);
            nn.setVisible(true);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMessageRowClicked(int position) {
        // Once any row is selected, a tap extends or shrinks the selection instead of opening the
        // message.
        if (adapter.getSelectedItemCount() > 0) {
            enableActionMode(position);
        } else {
            // The item is tagged with the SENTTHREADS table name and server "No" before it is
            // handed to the message view page, which reads those attributes to know where the
            // message lives.
            Item itm = (Item) adapter.getItems().get(position);
            String status = itm.getAttribute("msgread");
            itm.setAttribute("tablename","SENTTHREADS");
            itm.setAttribute("server","No");
            this.bsecure.showSentViewMessagePagePageNew(itm);
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onIconClicked(int position) {
        // Action mode starts lazily on the first icon tap; toggleSelection calls methods on
        // actionMode, so it must be non-null before that call.
        if (actionMode == null) {
            actionMode = this.bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onRowLongClicked(int position) {
        enableActionMode(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because onActivityCreated, toggleSelection and
        // several onFinish cases look up views through it rather than through getView().
        this.layout = inflater.inflate(R.layout.activity_main, container, false);
        this.coordinatorLayout = (CoordinatorLayout) this.layout.findViewById(R.id.coordinator_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) this.layout.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,R.color.colorPrimaryDark,R.color.colorPrimaryDark,R.color.colorPrimaryDark,R.color.colorPrimaryDark);
        swipeRefreshLayout.setEnabled(true);
        // Pull-to-refresh first resets the scroll listener's paging, then online asks for the sync
        // feed (code 12) and for newer mail since getSentStartTime (code 17) and hides both
        // progress bars; the three domain branches do the same. Offline, it stops the spinner,
        // hides the bars and the empty-state view, and shows the no-network snackbar.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                SentMailsNormalListing.this.recycScollListener.resetValue();
                if (SentMailsNormalListing.this.bsecure.checkNetworkAvailability()) {
                    SentMailsNormalListing.this.getSyncMails();
                    if (SentMailsNormalListing.this.bsecure.getFromStore("email").endsWith("@gmail.com")) {
                        SentMailsNormalListing.this.getData(17, SentMailsNormalListing.this.getTableObject().getSentStartTime());
                        SentMailsNormalListing.this.getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                        SentMailsNormalListing.this.getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);

                    } else if (SentMailsNormalListing.this.bsecure.getFromStore("email").endsWith("@outlook.com") || SentMailsNormalListing.this.bsecure.getFromStore("email").endsWith("@hotmail.com")
                            || SentMailsNormalListing.this.bsecure.getFromStore("email").endsWith("@live.com")) {
                        SentMailsNormalListing.this.getData(17, SentMailsNormalListing.this.getTableObject().getSentStartTime());
                        SentMailsNormalListing.this.getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                        SentMailsNormalListing.this.getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    } else {
                        SentMailsNormalListing.this.getData(17, SentMailsNormalListing.this.getTableObject().getSentStartTime());
                        SentMailsNormalListing.this.getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                        SentMailsNormalListing.this.getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    }

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    SentMailsNormalListing.this.getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                    SentMailsNormalListing.this.getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    SentMailsNormalListing.this.layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
                    final Snackbar snackbar = Snackbar.make(SentMailsNormalListing.this.coordinatorLayout, SentMailsNormalListing.this.getString(R.string.notwork), Snackbar.LENGTH_LONG);
                    View view = snackbar.getView();
                    TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                }
            }
        });
        // The floating action button's clicks are handled by the host activity, not by this
        // fragment.
        this.layout.findViewById(R.id.fab).setOnClickListener(this.bsecure);
        // Registers with the activity so that it can call back into hideOfflineOptions,
        // showOptions, loadOfflineData and loadActualData.
        bsecure.addObserver(this);

        return this.layout;
    }

    @Override
    public void onDestroyView() {
        // With rows still selected, the view is torn down keeping the adapter: the selection is
        // cleared, the FAB is shown again, action mode ends and the list is redrawn. Otherwise the
        // adapter and view references are released.
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
            layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
            if (actionMode != null) {
                actionMode.finish();
            }
            actionMode = null;
            // Posting to the list delays the reset and redraw until the current layout pass is
            // done, so the adapter is not changed while the list is being drawn.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.resetAnimationIndex();
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            // Setting adapter to null lets getData, getDataNew and searchContent build a fresh one
            // when they are next called.
            adapter.clear();
            adapter.release();
            adapter.notifyDataSetChanged();
            adapter = null;
            recyclerView.removeAllViews();
            recyclerView = null;
            layout = null;
        }
        super.onDestroyView();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

    }

    @Override
    public String getFragmentName() {
        return "Sent";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings opens the settings activity, and search opens the sent-mail search view with an
        // Item whose "type" is sec_tag; any other item goes to the parent, and true means the
        // event was consumed.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            Intent orderinfo = new Intent(getActivity(), Settings.class);
            startActivity(orderinfo);
        } else if (id == R.id.action_search) {
            Item sitem = new Item("");
            sitem.setAttribute("type", sec_tag);
            this.bsecure.showSearchViewSent(sitem);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Only rebuilds the options menu; if the fragment is detached, getActivity() returns null and
     * the resulting exception is printed instead of thrown.
     */
    @Override
    public void hideOfflineOptions() {
        try {
            this.getActivity().supportInvalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same menu rebuild as hideOfflineOptions; the visible items depend on onCreateOptionsMenu and
     * the drawer state at that moment.
     */
    @Override
    public void showOptions() {
        try {
            this.getActivity().supportInvalidateOptionsMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        this.getData(1, 0);
    }


    /**
     * Starts action mode only if it is not running, then toggles the row, the same as
     * onIconClicked.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = this.bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * The adapter's selected count drives action mode: at 0 the mode finishes, which triggers
     * onDestroyActionMode, and the FAB reappears; otherwise the FAB is hidden and the title shows
     * the count, for example 3 selected rows give the title "3".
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

    /**
     * Called by the activity when it switches to offline mode. It repeats the startup decision,
     * but without a network check: with no sync status it may still call getData(1, 0); with one,
     * it shows the saved rows and the no-network snackbar. Any exception is printed.
     */
    @Override
    public void loadOfflineData() {

        try {

            if (this.getTableObject().getCheckSyncStatus(mailType) == null) {
                if (this.bsecure.getFromStore("email").endsWith("gmail.com")) {
                    sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("sentsyncMail");
                    if (!sysnMailList) {
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }
                } else if (this.bsecure.getFromStore("email").endsWith("@outlook.com") || bsecure.getFromStore("email").endsWith("@hotmail.com") || bsecure.getFromStore("email").endsWith("@live.com")) {
                    sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("sentsyncMail");
                    if (!sysnMailList) {
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }
                } else {
                    sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("sentsyncMail");
                    if (!sysnMailList) {
                        getData(1, 0);
                    } else {
                        getSaveDataInbox();
                    }
                }
            } else {
                getSaveDataInbox();
                final Snackbar snackbar = Snackbar.make(SentMailsNormalListing.this.coordinatorLayout, SentMailsNormalListing.this.getString(R.string.notwork), Snackbar.LENGTH_LONG);
                View view = snackbar.getView();
                TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.show();
            }
        } catch (Exception a) {
            a.printStackTrace();
        }

    }

    /**
     * Called by the activity when the connection returns: asks for mail newer than
     * getSentStartTime (code 17) and re-renders the saved rows meanwhile.
     */
    @Override
    public void loadActualData() {
        try {
            this.getData(17, SentMailsNormalListing.this.getTableObject().getSentStartTime());
            getSaveDataInbox();
        } catch (Exception a) {
            a.printStackTrace();
        }
    }



    /**
     * Pull-to-refresh is re-enabled only when no action mode is active, matching
     * onCreateActionMode, which disables it; getView() can be null after the view is destroyed, so
     * the bars are hidden only when it exists.
     */
    @Override
    public void onError(String error, int errorcode) {
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(actionMode == null);
        if (getView() != null) {
            getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
        }
    }

    /**
     * Single dispatch point for every request and local query this fragment starts, keyed by the
     * method code the request was created with. Each case is wrapped in one try block, so an
     * exception partway through a case leaves the later steps of that case undone and is only
     * printed.
     */
    @Override
    public void onFinish(Object responseBody, int methodCode) {
        try {
           folderlist = new ArrayList<Folder>();
            Utils.dismissProgress();
            switch (methodCode) {
                // Reply to the full fetch: it records a MAILSEXIST sync status for "sent" first,
                // so the next startup takes the local-rows path, then gathers the composeids of
                // the returned mail.
                case 1:
                    swipeRefreshLayout.setRefreshing(false);
                    this.getTableObject().insertSyncDataEmail("MAILSEXIST",mailType,"");
                    Item itemRf = (Item) responseBody;
                    Vector outValue = (Vector) itemRf.get("mail_detail");
                    JSONArray js = new JSONArray(outValue);
                    if (js.length() > 0) {
                        // Two ways to gather the same ids: on SDK above 19, through a JSONArray
                        // built from the vector; otherwise by casting each element to Item.
                        if (Build.VERSION.SDK_INT > 19) {
                            int k = 0;
                            while (k < js.length()) {
                                JSONObject obj = js.getJSONObject(k);
                                Item mailItem = new Item("");
                                mailItem.setAttribute("composeid", obj.optString("composeid"));
                                // Each id is appended after a comma; for ids 7 and 9 composeid
                                // becomes ",7,9", and getSaveThreads later turns that into "7,9".
                                composeid = composeid +","+mailItem.getAttribute("composeid");
                                composeid.substring(1);
                                k++;
                            }
                        }else{
                            for (int i = 0; i < outValue.size(); i++) {
                                Item itm = (Item) outValue.get(i);
                                composeid = composeid +","+itm.getAttribute("composeid");
                            }
                        }
                        // Chain after a non-empty first page: save the thread rows (104), mark the
                        // first sync done in preferences, then save all mail from timestamp 0
                        // offline (100), whose reply renders the list.
                        getSaveThreads(composeid);
                        AppPreferences.getInstance(getActivity()).saveInSp("sentsyncMail", true);
                        getOfflineDataNSave();
                    } else {
                        // An empty first fetch shows the empty-state view and stops the middle
                        // progress bar; the sync flag stays false, so the next start fetches
                        // again.
                        layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                        SentMailsNormalListing.this.getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    }

                    break;
                // Older page from scrolling: composeid is reset first, so only this page's ids are
                // sent to getSaveThreads; then getSvaescloll saves the older rows offline (102),
                // whose reply re-renders the list.
                case 2:
                    composeid = "";
                    swipeRefreshLayout.setRefreshing(false);

                    Item itemRF = (Item) responseBody;
                    Vector <Item> outValueList = (Vector<Item>) itemRF.get("mail_detail");
                    JSONArray jn = new JSONArray(outValueList);
                    if (Build.VERSION.SDK_INT > 19) {
                        int k = 0;
                        while (k < jn.length()) {
                            JSONObject obj = jn.getJSONObject(k);
                            Item mailItem = new Item("");
                            mailItem.setAttribute("composeid", obj.optString("composeid"));
                            composeid = composeid +","+mailItem.getAttribute("composeid");


                            k++;
                        }
                    }else{
                        for (int i = 0; i < outValueList.size(); i++) {
                            Item itm = (Item) outValueList.get(i);
                            composeid = composeid +","+itm.getAttribute("composeid");
                        }
                    }
                    getSaveThreads(composeid);
                    getSvaescloll();
                    break;
                // Trash reply: the parser still reads comid and newcompId, so they are cleared
                // only after it returns.
                case 3:
                    parseMoveToTrashResponse(responseBody);
                    comid = "";
                    newcompId="";
                    break;
                // Both restrict and allow requests use code 5, so one parser handles both replies.
                case 5:
                    parseRestrictResponse(responseBody);
                    comid = "";
                    break;
                // Folder-move reply; the ids in comid are removed from the adapter and the list is
                // redrawn.
                case 6:
                    parseToFolderMove(responseBody);
                    comid = "";
                    adapter.notifyDataSetChanged();
                    break;
                // Sync feed reply: with status "0", the server timestamp is saved under "time",
                // and getSyncMails sends it back as X-TIMESTAMP on the next refresh. Each entry of
                // "online" is then applied to MESSAGESSENT by its activitytype.
                case 12:
                    if (responseBody != null) {
                        JSONObject obj = new JSONObject(responseBody.toString());
                        if (obj.has("status") && obj.optString("status").equalsIgnoreCase("0")) {
                            t_time = obj.optString("timestamp");
                            AppPreferences.getInstance(getActivity()).addToStore("time", t_time);
                            // The server can send the literal text "null" for "online", which
                            // getJSONArray would reject, so that value is skipped.
                            if (!(obj.optString("online").equalsIgnoreCase("null"))) {
                                JSONArray jArray = obj.getJSONArray("online");
                                if (jArray.length() > 0 && jArray != null) {
                                    for (int qu = 0; qu < jArray.length(); qu++) {
                                        JSONObject jsonObject = jArray.getJSONObject(qu);
                                        String activitytype = jsonObject.optString("activitytype");
                                        String composeid = jsonObject.optString("composeid");
                                        String foldername = jsonObject.optString("foldername");
                                        String msgReadSync = jsonObject.optString("msgread");
                                        // "nonsentread" is checked on its own, outside the else-if
                                        // chain, and is the only type that passes the msgread
                                        // value from the feed.
                                        if (activitytype.equalsIgnoreCase("nonsentread")) {
                                            this.getTableObject().getReadQuiryData("MESSAGESSENT", composeid, msgReadSync);
                                        }

                                        if (activitytype.equalsIgnoreCase("read")) {
                                            this.getTableObject().getReadQuiry("MESSAGESSENT", composeid);
                                        } else if (activitytype.equalsIgnoreCase("inboxtotrash")) {
                                            this.getTableObject().getInboxtoTrash("MESSAGESSENT", composeid);
                                        } else if (activitytype.equalsIgnoreCase("trashtoinbox")) {
                                            this.getTableObject().getTrashtoInbox("MESSAGESSENT", composeid, mailType, "1");
                                        } else if (activitytype.equalsIgnoreCase("inboxtofolder")) {
                                            this.getTableObject().getInboxtoFolder("MESSAGESSENT", composeid, mailType);
                                        } else if (activitytype.equalsIgnoreCase("foldertoinbox")) {
                                            this.getTableObject().getFoldertoInbox("MESSAGESSENT", composeid, foldername);
                                        } else if (activitytype.equalsIgnoreCase("foldertotrash")) {
                                            this.getTableObject().getFoldertoTrash("MESSAGESSENT", composeid, foldername);
                                        } else if (activitytype.equalsIgnoreCase("removetrash")) {
                                            this.getTableObject().removeFromTrash("MESSAGESSENT", composeid);
                                        }else if (activitytype.equalsIgnoreCase("sentmessageread")) {
                                            this.getTableObject().getReadQuirySent("MESSAGESSENT", composeid, "sent");

                                        }



                                    }
                                }
                            }
                        }
                    }
                    break;
                // Newer-mail reply: progress and empty-state views are hidden first.
                // getOfflineDataRefresh then saves rows since the start time (100, which
                // re-renders), and any returned ids go to getSaveThreads.
                case 17:
                    swipeRefreshLayout.setRefreshing(false);
                    getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
                    composeid = "";
                    if (responseBody != null) {
                        Item itm = (Item) responseBody;
                        getOfflineDataRefresh();
                        Vector<Item> newvector = (Vector<Item>) itm.get("mail_detail");
                        JSONArray ja = new JSONArray(newvector);
                        if (ja.length() > 0) {
                            if (Build.VERSION.SDK_INT > 19) {
                                for (int k = 0; k < ja.length(); k++) {
                                    JSONObject obj = ja.getJSONObject(k);
                                    Item mailItem = new Item("");
                                    mailItem.setAttribute("composeid", obj.optString("composeid"));
                                    composeid = composeid +","+mailItem.getAttribute("composeid");
                                }
                            }else{
                                for (int k = 0; k < newvector.size(); k++) {
                                    Item mailItem = (Item) newvector.get(k);
                                    composeid = composeid +","+mailItem.getAttribute("composeid");
                                }
                            }
                            getSaveThreads(composeid);
                        }
                    }
                    break;
                // Offline save finished: re-query the local table, which reports back as case 101.
                case 100:
                    getSaveDataInbox();
                    break;
                // Local query result: the rows are reversed, so rows [a, b, c] show as [c, b, a],
                // then replace the adapter contents. An empty or null result leaves the previous
                // list on screen. The three provider status values are re-read from preferences
                // each time.
                case 101:
                    swipeRefreshLayout.setRefreshing(false);
                    getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
                    outlookStatus=AppPreferences.getInstance(getActivity()).getFromStore("outlookstatus");
                    gmailStatus=AppPreferences.getInstance(getActivity()).getFromStore("gmailstatus");
                    othersStatus=AppPreferences.getInstance(getActivity()).getFromStore("othersmailtatus");
                    if (responseBody != null) {
                        Vector<Item> vitm = (Vector<Item>) responseBody;
                        Collections.reverse(vitm);
                        if (vitm != null && vitm.size() > 0) {
                            adapter.setItems(vitm);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // The older-page save from getSvaescloll finished; the full local list is
                // re-queried and replaces the adapter contents through case 101.
                case 102:
                    getSaveDataInbox();
                    break;
                // Appends the reversed rows after the current adapter items instead of replacing
                // them.
                case 103:
                    swipeRefreshLayout.setRefreshing(false);
                    getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
                    if (responseBody != null) {
                        Vector<Item> vitm = (Vector<Item>) responseBody;
                        Collections.reverse(vitm);
                        if (vitm.size() > 0) {
                            Vector vt = adapter.getItems();
                            vt.addAll(vitm);
                            adapter.setItems(vt);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Account removal reply: status "0" wipes the app's local data through
                // Utils.deleteAppData.
                case 2000:
                    Utils.dismissProgress();
                    if (responseBody != null) {
                        JSONObject obj = new JSONObject(responseBody.toString());
                        if (obj.optString("status").equalsIgnoreCase("0")) {
                            Utils.deleteAppData(getActivity());
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a two-column cursor (see columns) with 1-based _id values; the list ["x", "y"] gives
     * rows (1, x) and (2, y), and an empty list gives an empty cursor.
     */
    private MatrixCursor convertToCursor(ArrayList<String> list) {
        MatrixCursor cursor = new MatrixCursor(columns);
        int id = 0;
        for (int i = 0;
                i < list.size(); i++) {
            String[] temp = new String[2];
            id++;
            temp[0] = Integer.toString(id);
            temp[1] = list.get(i);
            cursor.addRow(temp);

        }
        return cursor;
    }

    /**
     * Each setFlags call replaces the flags set before it, so only NEW_TASK | CLEAR_TASK is in
     * effect when the activity starts; this fragment's activity is then finished.
     */
    private void launcherActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Gathers checked rows whose "checked" attribute is "y"; for checked ids 4 and 8, comid goes
     * from ",4,8" to "4,8" and is sent as the X-BSECURE-IDS header with an empty JSON body, and
     * the reply arrives as code 3. A row without a "checked" attribute throws, and the exception
     * is printed.
     */
    private void moveMailToTrash() {
        try {
            adapter.resetAnimationIndex();
            this.comid = "";
            this.newcompId = "";
            int size = this.adapter.getItems().size();
            for (int i = 0; i < size; i++) {
                Item item = (Item) this.adapter.getItems().get(i);
                if (item.getAttribute("checked").equalsIgnoreCase("y")) {
                    this.comid = this.comid + "," + item.getAttribute("composeid");
                    this.newcompId = this.newcompId + "," + item.getAttribute("composeid");
                }
            }
            // With nothing checked, no request is sent and comid stays empty.
            if (this.comid.trim().length() != 0) {
                this.comid = this.comid.substring(1);
                String wired = AppSettings.getInstance(getActivity()).getPropertyValue("sentTotrash");
                JSONObject jsonObj = new JSONObject();
                Item item1 = new Item("");
                item1.setAttribute("X-BSECURE-IDS", this.comid);
                HTTPostJson jobj = new HTTPostJson(this, getActivity(), jsonObj.toString(), 3);
                jobj.setContentType("application/json");
                jobj.setHeaders(item1);
                jobj.execute(new String[]{wired, ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same selection walk as moveMailToTrash, sent to the restrict_mail endpoint with code 5;
     * condition keeps the server flag of the last checked row for parseRestrictResponse.
     */
    private void restrictMails() {
        try {


            adapter.resetAnimationIndex();
            this.comid = "";
            int size = this.adapter.getItems().size();
            for (int i = 0; i < size; i++) {
                Item item = (Item) this.adapter.getItems().get(i);
                if (item.getAttribute("checked").equalsIgnoreCase("y")) {
                    this.comid = this.comid + "," + item.getAttribute("composeid");
                    this.condition = item.getAttribute("server");

                }
            }
            if (this.comid.trim().length() != 0) {
                this.comid = this.comid.substring(1);
                String guardedBy = AppSettings.getInstance(getActivity()).getPropertyValue("restrict_mail");
                JSONObject jsonObj = new JSONObject();
                Item item1 = new Item("");
                item1.setAttribute("X-BSECURE-IDS", this.comid);

                HTTPostJson jobj = new HTTPostJson(this, getActivity(), jsonObj.toString(), 5);
                jobj.setContentType("application/json");
                jobj.setHeaders(item1);
                jobj.execute(new String[]{guardedBy, ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Identical to restrictMails except for the allow_mail endpoint; it shares code 5, so its
     * reply goes through parseRestrictResponse too.
     */
    private void allowViewMails() {
        try {
            adapter.resetAnimationIndex();
            this.comid = "";
            int size = this.adapter.getItems().size();
            for (int i = 0; i < size; i++) {
                Item item = (Item) this.adapter.getItems().get(i);
                if (item.getAttribute("checked").equalsIgnoreCase("y")) {
                    this.comid = this.comid + "," + item.getAttribute("composeid");
                    this.condition = item.getAttribute("server");

                }
            }
            if (this.comid.trim().length() != 0) {
                this.comid = this.comid.substring(1);
                String guardedBy = AppSettings.getInstance(getActivity()).getPropertyValue("allow_mail");
                JSONObject jsonObj = new JSONObject();
                Item item1 = new Item("");
                item1.setAttribute("X-BSECURE-IDS", this.comid);

                HTTPostJson jobj = new HTTPostJson(this, getActivity(), jsonObj.toString(), 5);
                jobj.setContentType("application/json");
                jobj.setHeaders(item1);
                jobj.execute(new String[]{guardedBy, ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On status "0", each id in comid is moved to trash in the local MESSAGESSENT table and
     * removed from the adapter before one redraw; the server's statusdescription is shown in a
     * snackbar whatever the status.
     */
    private void parseMoveToTrashResponse(Object obj) throws JSONException {
        if (obj != null) {
            JSONObject j = new JSONObject(obj.toString());
            if (j.optString("status").equalsIgnoreCase("0")) {
                String[] ids = this.comid.split(",");
                String comimoveid = this.newcompId.substring(1);
                for (int i = 0; i < ids.length; i++) {
                    this.getTableObject().getInboxtoTrash("MESSAGESSENT", ids[i]);
                    this.adapter.removeItem(ids[i]);

                }
                this.adapter.notifyDataSetChanged();
            }
            Snackbar snackbar = Snackbar.make(this.coordinatorLayout, j.optString("statusdescription"), Snackbar.LENGTH_LONG);

            View view = snackbar.getView();

            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * Status "0" removes each id in comid from the adapter; status "1" cancels the dialog held in
     * the dialog field.
     */
    private void parseToFolderMove(Object obj) throws JSONException {
        if (obj != null) {
            JSONObject json = new JSONObject(obj.toString());
            if (json.has("status") && json.optString("status").equalsIgnoreCase("0")) {
                String[] idss = this.comid.split(",");
                for (int i = 0; i < idss.length; i++) {
                    this.adapter.removeItem(idss[i]);
                }
            } else if (json.has("status") && json.optString("status").equalsIgnoreCase("1")) {
                this.dialog.cancel();
            }
        }
    }

    /**
     * On status "0", a "Yes" condition only shows a toast and returns early, skipping the
     * snackbar. Otherwise each id's row is reset through adapter.clearValue and redrawn. Other
     * statuses show only the server's statusdescription.
     */
    private void parseRestrictResponse(Object obj) throws JSONException {
        if (obj != null) {
            JSONObject j = new JSONObject(obj.toString());
            if (j.optString("status").equalsIgnoreCase("0")) {
                if (condition.equalsIgnoreCase("Yes")) {
                 this.bsecure.showToast(R.string.resnotm);
                 return;
                }else {

                    String[] ids = this.comid.split(",");
                    for (int i = 0; i < ids.length; i++) {
                        this.adapter.clearValue(ids[i]);
                    }
                    this.adapter.notifyDataSetChanged();
                }
            }
            Snackbar snackbar = Snackbar.make(this.coordinatorLayout, j.optString("statusdescription"), Snackbar.LENGTH_LONG);
            View view = snackbar.getView();
            TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }


    /**
     * Asks for the "INBOX.Sent" folder with code 18; onFinish has no case 18, so its reply reaches
     * the default branch.
     */
    private void getOthersMailview() {

        try {


            String url = AppSettings.getInstance(getActivity()).getPropertyValue("checkOtherMessages");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("folder", "INBOX.Sent");
            HTTPostJson jobj = new HTTPostJson(this, getActivity(), jsonObj.toString(), 18);
            jobj.setContentType("application/json");

            jobj.execute(new String[]{url, ""});

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the given id as the X-AUTHID header with an empty JSON body; its reply carries code
     * 1007.
     */
    private void gmailinboxTest(String id) {
        String url = AppSettings.getInstance(getActivity()).getPropertyValue("fetchgmailmails");
        JSONObject obj = new JSONObject();

        Item item = new Item("");
        item.setAttribute("X-AUTHID", id);

        HTTPostJson jobj = new HTTPostJson(this, getActivity(), obj.toString(), 1007);
        jobj.setContentType("application/json");
        jobj.setHeaders(item);

        jobj.execute(new String[]{url, ""});
    }

    /**
     * Same request shape as gmailinboxTest against the newmailrecevie endpoint, with reply code
     * 1008.
     */
    private void sentTest(String id) {
        String url = AppSettings.getInstance(getActivity()).getPropertyValue("newmailrecevie");
        JSONObject obj = new JSONObject();

        Item item = new Item("");
        item.setAttribute("X-AUTHID", id);

        HTTPostJson jobj = new HTTPostJson(this, getActivity(), obj.toString(), 1008);
        jobj.setContentType("application/json");
        jobj.setHeaders(item);

        jobj.execute(new String[]{url, ""});
    }

    /**
     * Requests the "SENT" folder with code 7; exceptions from building or starting the request are
     * printed.
     */
    private void getCalltwentyMails() {
        try {
            String wired = AppSettings.getInstance(getActivity()).getPropertyValue("checkGmailMessages");
            JSONObject object = new JSONObject();
            object.put("folder", "SENT");
            HTTPostJson hp = new HTTPostJson(this, getActivity(), object.toString(), 7);
            hp.setContentType("application/json");
            hp.execute(new String[]{wired, ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the "INBOX" folder with code 8.
     */
    private void getOutlookmessages() {
        try {
            String wired = AppSettings.getInstance(getActivity()).getPropertyValue("checkOutlookMessages");
            JSONObject object = new JSONObject();
            object.put("folder", "INBOX");
            HTTPostJson hp = new HTTPostJson(this, getActivity(), object.toString(), 8);
            hp.setContentType("application/json");
            hp.execute(new String[]{wired, ""});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects the leading-comma form built in onFinish: ",7,9" is sent as composeid "7,9". A blank
     * string sends nothing. The thread rows are saved offline into SENTTHREADS under code 104.
     */
    private void getSaveThreads(String ids) {

        try {
            if(ids.trim().length()!=0) {
                String value = ids.substring(1);
                String wired = AppSettings.getInstance(getActivity()).getPropertyValue("innerthreds_nonsecure");
                JSONObject object = new JSONObject();
                object.put("composeid", value.trim());
               OfflineTaskPost optask = new OfflineTaskPost(getActivity(), this);
                optask.setContentType("application/json");
                optask.userRequest(104, wired, object.toString(), "SENTTHREADS", mailType);
            }

        } catch (Exception a) {
            a.printStackTrace();
        }

    }

    /**
     * Shows the middle progress bar, rebuilds the adapter if onDestroyView released it, and posts
     * the timestamp with X-LIST-TYPE "new". The reply carries methodCode, so 1 with timestamp 0
     * means a full load and 17 with the start time means newer mail.
     */
    private void getData(int methodCode, int timestamp) {

        try {

            this.getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);

            if (adapter == null) {
                adapter = new SentmailAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("getSentnonsecure");
            JSONObject obj = new JSONObject();
            obj.put("timestamp", timestamp);
            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "new");
            HTTPPostTask hp = new HTTPPostTask(getActivity(), this);
            hp.disableProgress();
            hp.setHeaders(item);
            hp.userRequest("", methodCode, url, obj.toString(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request as getData but with X-LIST-TYPE "old", used by scrolling with code 2 to fetch
     * mail older than the given timestamp.
     */
    private void getDataNew(int methodCode, int timestamp) {

        try {
            this.getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new SentmailAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("getSentnonsecure");
            JSONObject obj = new JSONObject();
            obj.put("timestamp", timestamp);
            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "old");
            HTTPPostTask hp = new HTTPPostTask(getActivity(), this);
            hp.disableProgress();
            hp.setHeaders(item);
            hp.userRequest("", methodCode, url, obj.toString(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the account email and the search text to the contact search endpoint with code 4.
     */
    private void getSearchContacts(String data) {
        try {
            String wired = AppSettings.getInstance(getActivity()).getPropertyValue("searchContacts");
            JSONObject object = new JSONObject();
            object.put("email", this.bsecure.getFromStore("email"));
            object.put("searchdata", data);
            HTTPostJson hp = new HTTPostJson(this, getActivity(), object.toString(), 4);
            hp.setContentType("application/json");
            hp.execute(new String[]{wired, ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the timestamp saved by the last sync reply (case 12) as the X-TIMESTAMP header with an
     * empty body; the reply arrives as code 12.
     */
    private void getSyncMails() {
        try {
            this.t_time = AppPreferences.getInstance(getActivity()).getFromStore("time");
            if (this.t_time == "0") {
                this.t_time = "";
            }
            Item ht = new Item("");
            ht.setAttribute("X-TIMESTAMP", this.t_time);
            String wired = AppSettings.getInstance(getActivity()).getPropertyValue("sync_mail");
            JSONObject object = new JSONObject();
            HTTPostJson hp = new HTTPostJson(this, getActivity(), object.toString(), 12);
            hp.setContentType("application/json");
            hp.setHeaders(ht);
            hp.execute(new String[]{wired, ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the page older than getendtimesent into MESSAGESSENT offline; the reply code 102 then
     * re-queries the local list.
     */
    private void getSvaescloll() {

        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("getSentnonsecure");
            JSONObject obj = new JSONObject();
            obj.put("timestamp", this.getTableObject().getendtimesent());
            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "old");
            OfflineTaskPost optask = new OfflineTaskPost(getActivity(), this);
            optask.setHeaders(item);
            optask.userRequest(102, url, obj.toString(), "MESSAGESSENT", mailType);
        }
        catch (Exception a){
            a.printStackTrace();
        }

    }

    private void getSaveDataInbox() {

        // The PhoneComponent is created once and reports with code 101, which replaces the adapter
        // contents with the query result.
        if (this.phncomp == null) {
            this.phncomp = new PhoneComponent(this, getActivity(), 101);
            this.phncomp.isReorder(true);
        }

        // The email comes from the store and is placed into the SQL text with its quotes doubled.
        this.phncomp.defineWhereClause("emailid='" + this.bsecure.getFromStore("email").replace("'", "''") + "' and type='"+mailType+"' and trash='No'");
        // The query runs off the main thread against MESSAGESSENT and only returns rows for this
        // account and type that are not trashed.
        this.phncomp.executeLocalDBInBackground("MESSAGESSENT");
    }

    /**
     * Saves every sent mail from timestamp 0 offline into MESSAGESSENT; completion arrives as code
     * 100, which re-renders the list.
     */
    private void getOfflineDataNSave() {
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("getSentnonsecure");
            JSONObject obj = new JSONObject();
            obj.put("timestamp", 0);
            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "new");
            OfflineTaskPost optask = new OfflineTaskPost(getActivity(), this);
            optask.setHeaders(item);
            optask.userRequest(100, url, obj.toString(), "MESSAGESSENT", mailType);
        }
        catch (Exception a){
            a.printStackTrace();
        }

    }

    /**
     * Like getOfflineDataNSave, but starts from getSentStartTime, so only mail newer than the
     * saved start is stored.
     */
    private void getOfflineDataRefresh() {
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("getSentnonsecure");
            JSONObject obj = new JSONObject();
            obj.put("timestamp", this.getTableObject().getSentStartTime());
            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "new");
            OfflineTaskPost optask = new OfflineTaskPost(getActivity(), this);
            optask.setHeaders(item);
            optask.userRequest(100, url, obj.toString(), "MESSAGESSENT", mailType);
        }
        catch (Exception a){
            a.printStackTrace();
        }

    }

    /**
     * Queries the MESSAGES table for rows with status "Yes"; the result also arrives as code 101
     * and replaces the adapter contents.
     */
    private void showOfflineData() {
        if (this.phncomp == null) {
            this.phncomp = new PhoneComponent(this, getActivity(), 101);
            this.phncomp.isReorder(true);
        }

        this.phncomp.defineWhereClause("email='" + this.bsecure.getFromStore("email") + "' and type='"+mailType+"'and status='Yes'");
        this.phncomp.executeLocalDBInBackground("MESSAGES");
    }

    //==================DELETE ACCOUNT=============================================================

    private void getDeleteAccount() {
        // Sends the primary and current account emails to the removal endpoint with code 2000 and
        // shows a wait dialog, which onFinish dismisses.
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("remove_account");
            JSONObject obj = new JSONObject();
            obj.put("primaryemail", this.bsecure.getFromStore("emailprimary"));
            obj.put("accountemail", this.bsecure.getFromStore("email"));
            HTTPostJson hp = new HTTPostJson(this, getActivity(), obj.toString(), 2000);
            hp.setContentType("application/json");
            hp.execute(new String[]{url, ""});
            Utils.showProgress(this.getString(R.string.pwait), getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //======================SEARCH======================================================
    private void searchContent(int methodcode,String dta, int page) {
        // Posts the account email, the trimmed search text and the page number as a string; the
        // reply code is methodcode, and any exception is dropped without being printed.
        this.getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        try {

            if (adapter == null) {
                adapter = new SentmailAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("sent_nonsec_search");
            JSONObject object = new JSONObject();
            object.put("email", this.bsecure.getFromStore("email"));
            object.put("searchemail", dta.trim());
            object.put("pageno", page+"");
            HTTPPostTask hp = new HTTPPostTask(getActivity(), this);
            hp.disableProgress();
            hp.userRequest("", methodcode, url, object.toString(), 1);


        } catch (Exception e) { }


    }

    /**
     * Drives the multi-select bar: menu setup, the three batch actions, and cleanup when the bar
     * closes.
     */
    private class ActionModeCallback implements ActionMode.Callback {


        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The pull-to-refresh gesture is disabled while selecting, and onDestroyActionMode
            // turns it back on.
            mode.getMenuInflater().inflate(R.menu.menu_action_mode_sent, menu);
            if(secure_tag.equalsIgnoreCase("No")) {
                menu.findItem(R.id.action_deny).setVisible(false);
                menu.findItem(R.id.action_allow).setVisible(false);
            }
            swipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Each action builds its request from the checked rows before finishing the mode,
                // because finishing runs onDestroyActionMode, which clears the selections that
                // request needs.
                case R.id.action_deny:
                    restrictMails();
                    actionMode.finish();
                    return true;
                case R.id.action_allow:
                    allowViewMails();
                    actionMode.finish();
                    return true;
                case R.id.action_delete:
                    moveMailToTrash();
                    mode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears selections, shows the FAB and re-enables refresh; nulling actionMode lets the
            // next tap or long press start a new mode, and the redraw is posted to run after the
            // current frame.
            adapter.clearSelections();
            layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(true);
            actionMode = null;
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
     * The swiped position is not used; this trashes whatever rows are currently checked, through
     * the same request as the delete action.
     */
    @Override
    public void swipeToDelete(int swipedPosition) {
        moveMailToTrash();
    }

    /**
     * Creates the table helper on first use with the host activity and reuses it afterwards;
     * callers must run after onAttach, because it needs bsecure.
     */
    private App_Table getTableObject() {
        if (this.table == null) {
            this.table = new App_Table(this.bsecure);
        }
        return this.table;
    }

    /**
     * Column names for the cursor built by convertToCursor: a numeric _id, as cursor adapters
     * expect, and one text column.
     */
    public static String[] columns = new String[]{"_id", "TITLE"};

}
