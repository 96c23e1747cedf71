/*
 * Shows the signed-in account's outbox messages from the local database in a list and lets the
 * user select rows and remove them. loadOfflineData clears the adapter, shows the spinner and
 * starts a background query. Its result arrives in onFinish or onError, which fill the list or
 * show the empty state and re-enable pull-to-refresh. A local broadcast, pull-to-refresh, a delete
 * and a deferred refresh flag set by refresh() all end in that same reload. Tapping a row's icon
 * starts a contextual action mode whose callback keeps the adapter selection, the swipe layout and
 * the actionMode field in step.
 */
package com.mail.sendsafe.frgments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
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

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.Settings;
import com.mail.sendsafe.adapter.OutboxListingAdapter;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.OutBoxPhoneComponent;

import java.util.Collections;
import java.util.Vector;

public class OutboxMailsListing extends ParentFragment implements OutboxListingAdapter.MessageAdapterListener, IItemHandler {


    public static String[] columns = new String[]{"_id", "TITLE"};
    private View layout = null;
    private int tempId = -1;

    private Bsecure bsecure = null;
    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private OutboxListingAdapter adapter = null;

    private boolean isRefresh = false;

    private String comid = "";

    private SearchView searchView = null;
    private SearchView.SearchAutoComplete autoCompleteTextView = null;
    private OutBoxPhoneComponent phncomp = null;
    private App_Table table = null;

    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;

    public OutboxMailsListing() {
        // Required empty public constructor
    }

    /**
     * Registered in onCreateOptionsMenu and unregistered in onDetach, so refresh broadcasts only
     * reach this fragment between those calls.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case, and any other action is ignored.
            if (intent.getAction().equalsIgnoreCase("com.mail.sendsafe.fragments.outbox.refresh")) {
                loadOfflineData();
            }
        }
    };


    /**
     * Gathers the messageid of every row whose "checked" attribute is "y" into comid, removes
     * those rows from the adapter, then reloads the list from the local database. For example,
     * checked ids 7 and 9 build ",7,9", and the substring step trims that to "7,9", which splits
     * into ["7","9"].
     */
    private void moveMailToTrash() {
        try {
            int size = adapter.getItems().size();
            String id = "";
            for (int i = 0; i < size; i++) {
                Item item = (Item) adapter.getItems().get(i);

                // getAttribute must return a non-null value for every row here; a null leads to an
                // exception that the catch below swallows, and any ids already gathered stay in
                // comid.
                if (item.getAttribute("checked").equalsIgnoreCase("y")) {
                    id = item.getAttribute("messageid");
                    comid = comid + "," + id;
                }
            }

            // When nothing is checked, comid stays empty and neither the adapter nor the reload is
            // touched.
            if (comid.trim().length() != 0) {
                comid = comid.substring(1);
                String[] ids = comid.split(",");
                for (int ai = 0; ai < ids.length; ai++) {
                    adapter.removeItem(ids[ai]);
                }
                // comid is a field, so it is reset before the reload to keep the next delete from
                // reusing these ids.
                comid = "";
                adapter.notifyDataSetChanged();
                loadOfflineData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Dialog dialog;


    /**
     * The component is built once with request code 101, which is the id onFinish switches on, and
     * is reused for every later query.
     */
    private void showOfflineData() {
        if (phncomp == null) {
            phncomp = new OutBoxPhoneComponent(this, getActivity(), 101);
            phncomp.isReorder(true);

        }
        // Quotes are doubled so the stored address can't break the SQL literal
        String email = String.valueOf(bsecure.getFromStore("email")).replace("'", "''");
        phncomp.defineWhereClause("email='" + email + "'");
        phncomp.executeLocalDBInBackground("OUTBOXMSGS");
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * actionMode must already be non-null; onIconClicked starts it before calling here.
     */
    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            // Finishing runs onDestroyActionMode, which clears the selection and sets actionMode
            // back to null.
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }

    }

    @Override
    public String getFragmentName() {
        return "Outbox";
    }

    /**
     * Returns early while the adapter is null, which is the case before onActivityCreated and
     * after a view teardown with no selection.
     */
    public void loadOfflineData() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        adapter.notifyDataSetChanged();
        // This spinner is hidden again only by onFinish or onError.
        layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        showOfflineData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(bsecure);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Must run before the first reload so the adapter exists when loadOfflineData checks it.
        setHasOptionsMenu(true);
        adapter = new OutboxListingAdapter(getActivity(), this);
        mRecyclerView.setAdapter(adapter);
        actionModeCallback = new ActionModeCallback();
        loadOfflineData();
        getActivity().supportInvalidateOptionsMenu();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a Bsecure, or this cast throws a ClassCastException; the field
        // is used for the toast, the action mode and the outbox count.
        bsecure = (Bsecure) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt only while the drawer is closed; the refresh receiver is registered
        // either way.
        if (bsecure.isDrawerOpen() == false) {
            menu.clear();
            inflater.inflate(R.menu.menu_main, menu);
            menu.findItem(R.id.action_settings).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
        IntentFilter iff = new IntentFilter();
        iff.addAction("com.mail.sendsafe.fragments.outbox.refresh");
        LocalBroadcastManager.getInstance(bsecure).registerReceiver(broadcastReceiver, iff);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.activity_main, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark);
        // Pull-to-refresh stays off until the first query answers in onFinish or onError.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    public void onRefresh() {
                        loadOfflineData();
                        layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
                    }
                }
        );

        // Fab clicks go to the host activity rather than to this fragment.
        layout.findViewById(R.id.fab).setOnClickListener(bsecure);
        return layout;
    }

    @Override
    public void onDestroyView() {

        // If rows are still selected, only the selection is reset and the view fields are kept.
        // Otherwise the adapter, list and layout are released, and loadOfflineData does nothing
        // until onActivityCreated runs again.
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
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
            layout = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            LocalBroadcastManager.getInstance(bsecure).unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String msg, int rid) {
        // Re-enables pull-to-refresh so the user can retry after a failed query.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        bsecure.showToast(msg);
        // This reads getView() while onFinish reads the layout field; both hold the inflated
        // layout while the view exists, and the spinner is skipped once the view is gone.
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
        }
        // Clears any ids left over from a delete that did not finish.
        comid = "";
    }

    @Override
    public void onFinish(Object result, int id) {
        try {

            // Runs before the switch, so the spinner is hidden for any request id, not just 101.
            layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            switch (id) {
                case 101:
                    if (result != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setEnabled(true);
                        Vector tmp = (Vector) result;
                        // The rows are reversed in place before they are shown, so the list order
                        // is the opposite of what the query returned.
                        Collections.reverse(tmp);
                        // The outbox count is refreshed on every non-null result, even when it
                        // holds no rows.
                        bsecure.ouboxCount();
                        if (tmp.size() > 0) {
                            layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
                            adapter.setItems(tmp);
                            adapter.notifyDataSetChanged();
                        } else {//User don't have offline data
                            layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                        }


                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setEnabled(true);
                        layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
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
        // Reloads only when refresh() set the flag while the fragment was hidden; the flag is
        // cleared first so a reload happens once per request.
        if (hidden == false && isRefresh == true) {
            isRefresh = false;
            loadOfflineData();
        }
    }

    @Override
    public void onIconClicked(int position) {
        if (actionMode == null) {
            // The action mode starts on the first icon tap only; later taps just toggle rows.
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);

    }

    @Override
    public void onMessageRowClicked(int position) {

    }

    @Override
    public void onRowLongClicked(int position) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(getActivity(), Settings.class));
                break;
            // The search item is consumed by returning true without doing anything.
            case R.id.action_search: {
                break;
            }
            default:
                ret = super.onOptionsItemSelected(item);
                break;

        }
        return ret;
    }


    @Override
    public void onResume() {
        // The host updates the outbox count each time the fragment resumes.
        bsecure.ouboxCount();
        super.onResume();
    }

    /**
     * Removes the row with the given id; the value argument plays no part.
     */
    public void updateView(String id, String value) {
        removeItem(id);
    }

    /**
     * Only sets a flag; the reload runs on the next onHiddenChanged with hidden false.
     */
    public void refresh() {
        isRefresh = true;
    }

    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode_sent, menu);
            menu.findItem(R.id.action_allow).setVisible(false);
            menu.findItem(R.id.action_deny).setVisible(false);
            // Pull-to-refresh is off while rows are selected so a reload cannot clear the list
            // during a selection.
            mSwipeRefreshLayout.setEnabled(false);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    moveMailToTrash();
                    // Finishing after the delete runs onDestroyActionMode, which clears the
                    // selection and resets the animation index.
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
            // The adapter refresh is posted to the list's queue, so it runs after the action mode
            // has finished tearing down.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.resetAnimationIndex();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    public void removeItem(String id) {
        // The adapter is null once onDestroyView has released it, and then the call does nothing.
        if (adapter != null) {
            adapter.removeItem(id);
            if (adapter.getCount() == 0) {

            }
        }
    }

}
