/*
 * Lists the signed-in user's saved drafts in a RecyclerView. The drafts are read from the local
 * DRAFT table by a PhoneComponent query with request code 101, and the result comes back through
 * onFinish or onError. A row tap opens the draft in the host's compose screen. A long press or
 * icon tap starts a support action mode in which rows are toggled as selected, and its delete
 * action removes the checked drafts from the adapter and then reloads from the table. The host
 * activity, cast to Bsecure in onAttach, supplies the action mode, toasts, stored email and draft
 * count, so onAttach must run before the other methods.
 */
package com.mail.sendsafe.frgments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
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
import com.mail.sendsafe.adapter.DraftNewAdapter;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftMailsListing extends ParentFragment implements DraftNewAdapter.MessageAdapterListener, IItemHandler {

    /**
     * Column names for convertToCursor; the first is named _id, which Android cursor adapters
     * require.
     */
    public static String[] columns = new String[]{"_id", "TITLE"};
    private ActionModeCallback actionModeCallback;
    private View layout = null;
    private int tempId = -1;
    private Bsecure bsecure = null;
    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private ActionMode actionMode = null;
    private DraftNewAdapter adapter = null;
    /**
     * Set by refresh() and consumed by onHiddenChanged, which reloads once when the fragment is
     * next shown.
     */
    private boolean isRefresh = false;
    /**
     * Comma-separated draft ids of the checked rows, built by moveMailToTrash, read by
     * parseMoveToTrashResponse and cleared in onError.
     */
    private String comid = "";
    private SearchFeedResultsAdaptor mSearchViewAdapter = null;
    private SearchView searchView = null;
    private SearchView.SearchAutoComplete autoCompleteTextView = null;
    /**
     * Created lazily on the first showOfflineData and then reused, so every load goes through one
     * component with request code 101.
     */
    private PhoneComponent phncomp = null;
    private Dialog dialog = null;

    private App_Table table = null;

    /**
     * Turns each string into a row with a 1-based _id, for example ["a","b"] gives rows (1,"a")
     * and (2,"b"); an empty list gives a cursor with no rows.
     */
    private MatrixCursor convertToCursor(ArrayList<String> arr) {
        MatrixCursor cursor = new MatrixCursor(columns);
        int c = 0;
        for (int i = 0; i < arr.size(); i++) {
            c++;
            String[] temp = new String[]{Integer.toString(c), arr.get(i)};
            cursor.addRow(temp);
        }
        return cursor;
    }

    /**
     * Starts the action mode only if none is active, then toggles the row; toggleSelection needs
     * actionMode to be non-null, so the order here matters.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public String getFragmentName() {
        return "Drafts";
    }

    /**
     * Creates the App_Table lazily on first use; bsecure is set only in onAttach, so this must not
     * run before it.
     */
    private App_Table getTableObject() {
        if(table == null) {
            table = new App_Table(bsecure);
        }
        return table;
    }

    /**
     * Finishes the host after starting the new activity, so Back does not return to it.
     */
    private void launcherActivity(Class clzz) {
        Intent intent = new Intent(getActivity(), clzz);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Builds comid from the draftid of each item whose "checked" attribute equals "y" in any case.
     * For example, checked ids 7 and 9 give ",7,9", and dropping the leading comma leaves "7,9",
     * which is split into the ids to remove.
     */
    private void moveMailToTrash() {
        try {
            adapter.resetAnimationIndex();
            comid = "";
            for (int i = 0, size = adapter.getItems().size(); i < size; i++) {
                Item item = (Item) adapter.getItems().get(i);
                if (item.getAttribute("checked").equalsIgnoreCase("y")) {
                    comid = comid + "," + item.getAttribute("draftid");
                }
            }
            // With nothing checked, it returns before any toast or reload.
            if (comid.trim().length() == 0)
                return;
            comid = comid.substring(1);
            String[] do_messs = comid.split(",");
            for (int i = 0; i < do_messs.length; i++) {
                adapter.removeItem(do_messs[i]);
            }
            bsecure.showToast("Permanently Deleted");
            adapter.notifyDataSetChanged();
            // The reload empties the adapter and queries the local DRAFT table again.
            loadOfflineData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a JSON object as text and uses the comid left by moveMailToTrash. The ids are
     * removed only when status is "0", but the status description is shown for any status. A null
     * response does nothing, and text that is not a JSON object throws JSONException.
     */
    private void parseMoveToTrashResponse(Object responseObject) throws JSONException {
        if (responseObject != null) {
            JSONObject resiObject = new JSONObject(responseObject.toString());
            if (resiObject.optString("status").equalsIgnoreCase("0")) {
                String[] do_messs = comid.split(",");
                for (int i = 0; i < do_messs.length; i++) {
                    adapter.removeItem(do_messs[i]);
                }
                adapter.notifyDataSetChanged();
            }
            bsecure.showToast(resiObject.optString("statusdescription"));
        }
    }

    public void loadOfflineData() {
        // Clears the old rows first so they are not shown while the query runs; onFinish or
        // onError hides the progress bar again.
        adapter.clear();
        adapter.notifyDataSetChanged();
        layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        showOfflineData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView has inflated layout. The adapter must exist before
        // loadOfflineData, which calls adapter.clear().
        super.onActivityCreated(savedInstanceState);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(bsecure);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        setHasOptionsMenu(true);
        adapter = new DraftNewAdapter(getActivity(), this);
        mRecyclerView.setAdapter(adapter);
        actionModeCallback = new ActionModeCallback();
        loadOfflineData();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Bsecure, or this cast throws ClassCastException.
        bsecure = (Bsecure) context;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is replaced only while the drawer is closed; settings stays visible and search
        // is hidden.
        if (!bsecure.isDrawerOpen()) {
            menu.clear();
            inflater.inflate(R.menu.menu_main, menu);
            menu.findItem(R.id.action_settings).setVisible(true);
            menu.findItem(R.id.action_search).setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.activity_main, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        // Pull-to-refresh stays disabled until the first onFinish with a result, or onError,
        // enables it.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOfflineData();
                layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
            }
        });
        // Clicks on the floating button are handled by the host activity.
        layout.findViewById(R.id.fab).setOnClickListener(bsecure);
        return layout;
    }


    @Override
    public void onDestroyView() {
        // While rows are selected, it only clears the selection and finishes the mode, and keeps
        // the adapter and views. Otherwise it drops the adapter, list and layout references, which
        // only onCreateView and onActivityCreated rebuild.
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
            if (actionMode != null) {
                actionMode.finish();
            }
            actionMode = null;
            // The redraw is posted to the list's message queue, so it runs after the current pass.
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
    public void onError(String errorString, int requestCode) {
        // Errors re-enable pull-to-refresh so the user can retry the load.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        bsecure.showToast(errorString);
        // Uses getView rather than layout, and skips the progress bar once the view is gone.
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
        }
        comid = "";
    }

    @Override
    public void onFinish(Object responseObject, int requestCode) {
        try {
            layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            // Only request 101, the draft load, is handled; other codes just hide the progress
            // bar.
            switch (requestCode) {
                case 101:
                    if (responseObject != null) {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setEnabled(true);
                        Vector vector = (Vector) responseObject;
                        // Reverses the Vector in place, for example [A,B,C] becomes [C,B,A],
                        // before the adapter gets it.
                        Collections.reverse(vector);
                        // The draft count is refreshed only when a result arrived.
                        bsecure.draftCount();
                        if (vector.size() > 0) {
                            adapter.setItems(vector);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty or null result shows the no-data view instead of rows.
                            layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                        }
                    } else {
                        layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // A result that is not a Vector throws ClassCastException here; it is printed and the
            // list stays empty.
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentChildClick(View v) {
        // Tags the clicked item as a draft before the parent class handles the click.
        int itemPosition = mRecyclerView.getChildLayoutPosition(v);
        Item item = (Item) adapter.getItems().get(itemPosition);
        item.setAttribute("tablename", "DRAFT");
        item.setAttribute("drafts_values", "yes");
        super.onFragmentChildClick(v);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only when the fragment becomes visible and refresh() asked for it.
        if (!hidden && isRefresh) {
            isRefresh = false;
            loadOfflineData();
        }
    }

    @Override
    public void onIconClicked(int position) {
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onMessageRowClicked(int position) {
        // While any row is selected, a tap extends the selection instead of opening the draft.
        if (adapter.getSelectedItemCount() > 0) {
            enableActionMode(position);
        } else {
            Item item = (Item) adapter.getItems().get(position);
            item.setAttribute("tablename", "DRAFT");
            item.setAttribute("drafts_values", "yes");
            bsecure.showDraftComposeMail(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(getActivity(), Settings.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Updates the host's draft count on each resume, before super.onResume().
        bsecure.draftCount();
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


    /**
     * Reloads now and also sets isRefresh, so the list reloads again the next time it is shown.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
        loadOfflineData();
        isRefresh = true;
    }

    public void removeItem(String messId) {
        // adapter is null after onDestroyView tears the list down, so the call is skipped then.
        if (adapter != null) {
            adapter.removeItem(messId);
            if (adapter.getCount() == 0) {

            }
        }
    }

    private void showOfflineData() {
        // Hides the no-data view from any earlier load before the new query starts.
        layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
        if (phncomp == null) {
            phncomp = new PhoneComponent(this, getActivity(), 101);
            phncomp.isReorder(true);
        }
        // The stored email is placed into the SQL where clause with its quotes doubled.
        phncomp.defineWhereClause("sessonemail='" + bsecure.getFromStore("email").replace("'", "''") + "'");
        // Queries in the background; this fragment, as IItemHandler, gets the result in onFinish
        // or onError with code 101.
        phncomp.executeLocalDBInBackground("DRAFT");
    }

    private void toggleSelection(int pos) {
        adapter.toggleSelection(pos);
        // With a count of zero, the floating button returns and the mode is finished, which runs
        // onDestroyActionMode. Otherwise the button is hidden and the title shows the count, for
        // example "3".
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
     * Removes the row by its id; kind is not used.
     */
    public void updateView(String element, String kind) {
        removeItem(element);
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    moveMailToTrash();
                    mode.finish();
                    return true;
                case R.id.action_deny:
                    actionMode.finish();
                    return true;
                case R.id.action_allow:
                    actionMode.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode_sent, menu);
            menu.findItem(R.id.action_deny).setVisible(false);
            menu.findItem(R.id.action_allow).setVisible(false);
            // Pull-to-refresh is off while rows are selected, so a pull cannot run
            // loadOfflineData, which clears the adapter.
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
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

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }
    }
}
