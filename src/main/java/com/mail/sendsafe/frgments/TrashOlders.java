/*
 * Shows the older messages of one compose thread, passed in as an Item under the "item" argument.
 * When the network is up, it posts the stored email and the item's composeid to the URL configured
 * as "innerthreds_secure" and fills the adapter from the reply's "older_messages" vector. When
 * offline, it queries the local table named by the item's "tablename" attribute for rows with the
 * same groupid. Both paths end in onFinish, which the HTTP task and PhoneComponent call with their
 * request code (1, 2 or 101). Clicked rows are tagged with attributes and handed to the host
 * activity's compose view.
 */
package com.mail.sendsafe.frgments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.TrashOlderAdapter;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;

import java.util.Vector;

import org.json.JSONObject;

public class TrashOlders extends ParentFragment implements Bsecure.OfflineDataInterface, TrashOlderAdapter.MessageAdapterListener,IItemHandler {
    /**
     * Copied from the item's "server" attribute in getData and stamped onto rows clicked while
     * online; it stays null until getData has run.
     */
    String serverName;
    private App_Table table;
    private View layout = null;
    private Bsecure bsecure = null;
    private Item item = null;
    private TrashOlderAdapter adapter = null;
    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerOnScrollListener recycScollListener = null;
    private boolean isRefresh = false;
    /**
     * Page count kept as a string for the scroll listener. With "0", parseInt gives 0, so
     * currentPage <= -1 never holds and no further page is requested; no method here assigns it
     * another value.
     */
    private String total_pages = "0";
    /**
     * Copied onto rows clicked while online as their "forwardprotected" attribute.
     */
    private String forwardprotected = "";
    /**
     * Set by the offline-data callbacks, and each change is followed by a menu invalidation.
     */
    private boolean showOptions = true;
    private PhoneComponent phncomp = null;
    private String comId = null;

    /**
     * Request type 1 is a first load and 2 comes from the scroll listener; the reply reaches
     * onFinish with the same code. Any exception, such as a JSON put failure, is printed and
     * swallowed, so neither onFinish nor onError runs.
     */
    private void getData(int request_type, int page) {
        try {
            item.getAttribute("composeid");
            serverName = item.getAttribute("server");
            String URL = AppSettings.getInstance(getActivity()).getPropertyValue("innerthreds_secure");
            JSONObject param = new JSONObject();
            param.put("email", bsecure.getFromStore("email"));
            param.put("composeid", item.getAttribute("composeid"));
            HTTPPostTask task = new HTTPPostTask(getActivity(), this);
            task.disableProgress();
            task.userRequest("", request_type, URL, param.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getReadInnerMessage(String composeId) {
        // Posts an empty JSON object with the composeid in an X-COMPOSEID header; request code 3
        // has no case in onFinish, so its reply is ignored there.
        String serverURI = AppSettings.getInstance(bsecure).getPropertyValue("inner_read");
        JSONObject params = new JSONObject();
        Item headers = new Item("");
        headers.setAttribute("X-COMPOSEID", composeId);
        HTTPostJson async = new HTTPostJson(this, getActivity(), params.toString(), 3);
        async.setContentType("application/json");
        async.setHeaders(headers);
        async.execute(serverURI, "");
    }

    /**
     * Creates the App_Table on bsecure once and returns the same instance afterwards.
     */
    private App_Table getTableObject() {
        if (table == null) {
            table = new App_Table(bsecure);
        }
        return table;
    }

    /**
     * Loads the messages of this item's group from the local database.
     */
    private void showOfflineData() {
        // Code 101 sends the database result to the matching case in onFinish.
        phncomp = new PhoneComponent(this, bsecure, 101);
        String groupId = item.getAttribute("groupid");
        // quotes are doubled so the value stays inside the SQL literal
        phncomp.defineWhereClause("groupid='" + (groupId == null ? null : groupId.replace("'", "''")) + "'");
        phncomp.isReorder(true);
        String tabla_name = item.getAttribute("tablename");
        // comId is kept from the same item whose groupid drives the query.
        comId = item.getAttribute("composeid");
        phncomp.executeLocalDBInBackground(tabla_name);
    }

    @Override
    public String getFragmentName() {
        return "";
    }

    @Override
    public void hideOfflineOptions() {
        // Invalidating makes the activity rebuild the options menu after the flag changes.
        showOptions = false;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void loadActualData() {

    }

    @Override
    public void loadOfflineData() {
        // Clears the current rows first, so online rows are not mixed with database rows; the
        // middle progress bar is hidden again in onFinish or onError.
        adapter.clear();
        adapter.notifyDataSetChanged();
        layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        showOfflineData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(bsecure);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        recycScollListener = new RecyclerOnScrollListener(mLayoutManager) {

            @Override
            public void onLoadMoreData(int currentPage) {
                // For example, with total_pages "3", pages 0 to 2 are fetched and page 3 is
                // refused; an empty string skips parseInt.
                if (total_pages.length() > 0 && currentPage <= (Integer.parseInt(total_pages) - 1)) {
                    getData(2, currentPage);
                    layout.findViewById(R.id.process_bar).setVisibility(View.VISIBLE);
                }
            }

        };
        mRecyclerView.addOnScrollListener(recycScollListener);

        adapter = new TrashOlderAdapter(bsecure, this);
        mRecyclerView.setAdapter(adapter);

        // Online loads the first page from the server; offline hides the options and reads the
        // local database instead.
        if (bsecure.checkNetworkAvailability()) {
            getData(1, 0);
        } else {
            showOptions = false;
            loadOfflineData();
        }
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host activity is a Bsecure; any other host throws ClassCastException here,
        // before the other callbacks use bsecure.
        bsecure = (Bsecure) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The "item" argument must be present, since getData and showOfflineData read its
        // attributes.
        item = (Item) getArguments().getSerializable("item");
        layout = (View) inflater.inflate(R.layout.activity_main, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        // Pull-to-refresh stays off until onError turns it on, so it works only as a retry after a
        // failed request.
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets the listener's paging before reloading page 0, so later scrolling counts
                // from the start again.
                recycScollListener.resetValue();
                getData(1, 0);
            }
        });
        layout.findViewById(R.id.fab).setVisibility(View.GONE);

        return layout;
    }

    @Override
    public void onDestroy() {
        layout = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases the adapter and drops the view references; a reply arriving after this fails
        // inside onFinish's try block and is only printed.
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
    public void onError(String errorMessage, int request_type) {
        // Stops the spinner and enables swipe so the user can retry.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        bsecure.showToast(errorMessage);
        if (getView() != null) {
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
        }
    }

    @Override
    public void onFinish(Object data, int request_type) {
        try {
            mSwipeRefreshLayout.setRefreshing(false);
            // The middle bar is hidden for every request code, including codes with no case.
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            switch (request_type) {
                case 1:
                    if (data != null) {
                        Item result = (Item) data;
                        Vector vector = (Vector) result.get("older_messages");
                        if (vector != null && vector.size() > 0) {
                            adapter.setItems(vector);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 101: {
                    if (data != null) {
                        Vector<Item> items = (Vector<Item>) data;
                        // An empty database result adds nothing; the list was already cleared in
                        // loadOfflineData.
                        if (items.size() > 0) {
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onFragmentChildClick(View view) {
        // The position is taken from the clicked view's layout position in the RecyclerView.
        int position = mRecyclerView.getChildLayoutPosition(view);

        if (bsecure.checkNetworkAvailability()) {
            Item i = (Item) adapter.getItems().get(position);
            i.setAttribute("forwardprotected","" + forwardprotected);
            i.setAttribute("server", serverName);
            i.setAttribute("type", "inbox");
            getReadInnerMessage(i.getAttribute("composeid"));
            bsecure.showComposeViewMessagePageView(i);
        } else {
            Item i = (Item) adapter.getItems().get(position);
            // Offline child clicks mark "server" as "Yes", while online ones copy serverName and
            // set type "inbox".
            i.setAttribute("server", "Yes");
            bsecure.showComposeViewMessagePageView(i);
        }
        super.onFragmentChildClick(view);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads only once after refresh() set the flag, and only when the fragment becomes
        // visible.
        if (!hidden && isRefresh) {
            isRefresh = false;
            getData(1, 0);
        }
    }

    @Override
    public void onIconClicked(int position) {

    }

    @Override
    public void onMessageRowClicked(int position) {
        if (bsecure.checkNetworkAvailability()) {
            Item i = (Item) adapter.getItems().get(position);
            i.setAttribute("forwardprotected","" + forwardprotected);
            // Row clicks always set "server" to "No", online or offline; only the online path also
            // posts to "inner_read" and sets the type.
            i.setAttribute("server", "No");
            i.setAttribute("type", "inbox");
            getReadInnerMessage(i.getAttribute("composeid"));
            bsecure.showComposeViewMessagePageView(i);
        } else {
            Item i = (Item) adapter.getItems().get(position);
            i.setAttribute("server", "No");
            bsecure.showComposeViewMessagePageView(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button is sent to the activity as a back key press.
                bsecure.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRowLongClicked(int position) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void refresh() {
        // Only marks a reload as pending; onHiddenChanged performs it the next time the fragment
        // is shown.
        isRefresh = true;
    }

    @Override
    public void showOptions() {
        showOptions = true;
        getActivity().supportInvalidateOptionsMenu();
    }
}
