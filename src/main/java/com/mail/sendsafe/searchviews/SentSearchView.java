/*
 * Fragment that lets the user search sent mail on the server and page through the results in a
 * list. onCreateView reads the "type" attribute from the "item" argument, and on every submit and
 * every scroll-triggered page load that value selects either the "sent_nonsec_search" or the
 * "sent_sec_search" endpoint. Requests go through HTTPPostTask with this fragment as the handler;
 * onFinish treats request id 1 as a fresh search that replaces the list and id 2 as a further page
 * appended to it. onAttach and onCreateView must both run before onActivityCreated, which uses the
 * Bsecure activity and the inflated layout. Tapping a row tags the chosen Item and hands it to the
 * activity.
 */
package com.mail.sendsafe.searchviews;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.adapter.SentmailAdapter;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.frgments.ParentFragment;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.utils.Utils;

import java.util.Vector;

import org.json.JSONObject;

public class SentSearchView extends ParentFragment implements SentmailAdapter.MessageAdapterListener, IItemHandler {
    private RecyclerView recyclerView;
    private SearchFeedResultsAdaptor mSearchViewAdapter = null;
    private LinearLayout mbottomProgressBar;
    public static String[] columns = {BaseColumns._ID, "TITLE"};
    private LinearLayout nodata_found;
    private SearchView searchView = null;
    private Bsecure bsecure = null;
    private RecyclerOnScrollListener recycScollListener = null;
    private SentmailAdapter adapter = null;
    private View layout = null;
    /**
     * Last submitted query. Scroll paging reuses it, so later pages ask for the same text even if
     * the search field has been edited since.
     */
    private String searchKeyvale = "";
    private Item item = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerOnScrollListener mRecyclerOnScrollListener;
    /**
     * Taken from the "item" argument. "No" (any case) selects the non-secure search and any other
     * value the secure one, while onMessageRowClicked tests for "Yes". So a value that is neither
     * opens the secure search but the second message view.
     */
    private String type;


    private void searchContent(int requestid, String content, int pageno) {
        // Hides the empty-result panel while the request runs; onFinish shows it again if nothing
        // comes back.
        nodata_found.setVisibility(View.GONE);
        try {
            if (adapter == null) {
                adapter = new SentmailAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }
            String value = com.mail.sendsafe.common.AppSettings.getInstance(getActivity()).getPropertyValue("sent_nonsec_search");
            JSONObject json = new JSONObject();
            json.put("searchemail", content);
            json.put("pageno", pageno+"");
            com.mail.sendsafe.tasks.HTTPPostTask postTask = new com.mail.sendsafe.tasks.HTTPPostTask(getActivity(), this);
            // Turns off the task's own progress indicator. Page loads show the bottom progress bar
            // instead.
            postTask.disableProgress();
            postTask.userRequest("", requestid, value, json.toString(), 1);

        } catch (Exception e) {
        }
    }

    private void searchContentsecure(int requestid, String content, int pageno) {
        try {
            if (adapter == null) {
                adapter = new SentmailAdapter(getActivity(),this);
                recyclerView.setAdapter(adapter);
            }
            String value = com.mail.sendsafe.common.AppSettings.getInstance(getActivity()).getPropertyValue("sent_sec_search");
            JSONObject json = new JSONObject();
            String con=content.trim();
            json.put("searchemail", con);
            json.put("pageno", pageno+"");
            com.mail.sendsafe.tasks.HTTPPostTask postTask = new com.mail.sendsafe.tasks.HTTPPostTask(getActivity(), this);
            postTask.disableProgress();
            postTask.userRequest("", requestid, value, json.toString(), 1);

        } catch (Exception e) {
        }
    }

    @Override
    public String getFragmentName() {
        return "";
    }

    /**
     * Runs after onCreateView, because it looks up the list inside the layout that method
     * inflated.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(bsecure);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new com.mail.sendsafe.animations.DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        // Loads a further page when the list is scrolled near its end. Page numbers from 1 go out
        // as request id 2, because the first search is always page 0. When there is no network,
        // nothing is fetched and the bottom bar is hidden.
        recycScollListener = new com.mail.sendsafe.helper.RecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMoreData(int currentPage) {
                if(bsecure.checkNetworkAvailability()) {
                    if(currentPage>=1) {
                        if (type.equalsIgnoreCase("No")) {
                            searchContent(2, searchKeyvale, currentPage);
                            mbottomProgressBar.setVisibility(View.VISIBLE);
                        }else{
                            searchContentsecure(2, searchKeyvale, currentPage);
                            mbottomProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    mbottomProgressBar.setVisibility(View.GONE);
                }
            }
        };

        recyclerView.addOnScrollListener(recycScollListener);
        // Installs a fresh, empty adapter. The lazy creation in the search methods therefore only
        // applies if adapter is still null when they run.
        adapter = new SentmailAdapter(getActivity(),this);
        recyclerView.setAdapter(adapter);
        // Declaring an options menu and then invalidating it makes the activity call
        // onCreateOptionsMenu, which builds and opens the search field.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a Bsecure, otherwise this cast throws. The reference is needed
        // for the network check, the drawer state and opening messages.
        bsecure = (Bsecure) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search menu is built only while the navigation drawer is closed; otherwise the
        // current menu is left untouched.
        if (!bsecure.isDrawerOpen()) {
            // Inflate menu resource file.
            menu.clear();
            inflater.inflate(R.menu.search_file, menu);

            // Collapsing the search action pops the fragment back stack and then passes a back key
            // to the activity, so closing the search bar leaves this screen.
            android.support.v4.view.MenuItemCompat.OnActionExpandListener expandListener = new android.support.v4.view.MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    try {
                        getActivity().getSupportFragmentManager().popBackStack();
                        bsecure.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    try {
                        searchView.onActionViewCollapsed();
                        if (searchView != null) {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            };

            // Find the MenuItem that we know has the SearchView
            MenuItem menuItem = menu.findItem(R.id.action_search);

            // Set the expand Listener
            android.support.v4.view.MenuItemCompat.setOnActionExpandListener(menuItem, expandListener);

            // The expand listener is registered first, so it also applies to this programmatic
            // expansion that opens the search bar as soon as the screen appears.
            menuItem.expandActionView();

            searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            // Shows the text field open instead of as a search icon.
            searchView.setIconified(false);
            // Set a listener to know when the user clicks the search button.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextChange(final String newText) {
                    // called when the query text is changed
                    if (newText.length() < 1) {
                        if(newText.contains("@")){
                        }
                    } else {
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // called when the query is submitted
                    searchKeyvale = query;
                    if (type.equalsIgnoreCase("No")) {
                        searchContent(1, searchKeyvale, 0);
                    } else {
                        searchContentsecure(1, searchKeyvale, 0);
                    }
                    return false;
                }
            });

            // Define the listener
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    // handling query text view when search view is closed
                    searchView.onActionViewCollapsed();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    return false;
                }
            });

            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                // Handlingsuggestions events
                @Override
                public boolean onSuggestionSelect(int position) {
                    // Reads column 1 of the tapped suggestion row. Because the second argument of
                    // setQuery is false, the text is only placed in the field and not submitted.
                    Cursor cur = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
                    String txt = cur.getString(1); // get string
                    searchView.setQuery(txt, false); // show selected item as query text
                    searchView.clearFocus(); //close keypad
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    Cursor cur = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
                    String txt = cur.getString(1); // get string
                    searchView.setQuery(txt, false); // show selected item as query text
                    searchView.clearFocus(); //close keypad
                    return false;
                }
            });

        }
    }
    @Override
    public void onError(String error, int requestId) {

    }
    /**
     * Reads the "item" argument, which must be present and hold a "type" attribute because type is
     * used on every search and row tap. The empty-result panel starts visible until a first reply
     * arrives, and swipe refresh starts idle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        item = (Item) getArguments().getSerializable("item");
        type=item.getAttribute("type");
        layout = inflater.inflate(R.layout.search_mainview, container, false);
        nodata_found = (LinearLayout) layout.findViewById(R.id.no_data_found);
        nodata_found.setVisibility(View.VISIBLE);
        mbottomProgressBar = (LinearLayout) layout.findViewById(R.id.m_processbar_bottom);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setRefreshing(false);
        return layout;
    }

    /**
     * Routes server replies by request id. For id 1, the global progress and both bars are
     * cleared. A non-empty "mail_detail" Vector replaces the list, so 3 mails give 3 rows. A null
     * reply, a missing list or an empty list all clear the list and show the empty-result panel.
     */
    @Override
    public void onFinish(Object content, int requestId) {
        switch (requestId) {
            case 1:
                try {
                    Item result;
                    Utils.dismissProgress();
                    mSwipeRefreshLayout.setRefreshing(false);
                    mbottomProgressBar.setVisibility(View.GONE);
                    nodata_found.setVisibility(View.GONE);
                    if (content != null) {
                        result = (Item) content;
                        Object str = result.get("status");
                        if (str.toString().equalsIgnoreCase("-1")) {
                        }
                        Vector feeds = (Vector) result.get("mail_detail");
                        if (feeds != null && feeds.size() > 0) {
                            adapter.setItems(feeds);
                            adapter.notifyDataSetChanged();
                            // Returning here skips the clearing below, which runs only when no
                            // results came back.
                            return;

                        }
                    }
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    nodata_found.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // A page reply for id 2 appends to the rows already shown, so 20 existing rows plus 10
            // new ones give 30. An empty or missing page leaves the list unchanged.
            case 2:
                try {
                    Item result;
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    mbottomProgressBar.setVisibility(View.GONE);

                    if (content != null) {
                        result = (Item) content;
                        Object str = result.get("status");
                        if (str.toString().equalsIgnoreCase("-1")) {
                        }
                        Vector feeds = (Vector) result.get("mail_detail");
                        if (feeds != null && feeds.size() > 0) {
                            // The adapter's own Vector is extended in place and then set back, so
                            // the earlier rows keep their positions.
                            Vector pvector = adapter.getItems();
                            pvector.addAll(feeds);
                            adapter.setItems(pvector);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

    }

    @Override
    public void onIconClicked(int position) {

    }

    /**
     * While any rows are selected, a tap does nothing.
     */
    @Override
    public void onMessageRowClicked(int position) {
            try {
                if (adapter.getSelectedItemCount() > 0) {
                } else {
                    // The tapped Item is tagged with the table "SENTTHREADS", the server type and
                    // its list position as text, so position 4 becomes "4". A type of "Yes" opens
                    // it with showSentViewMessagePagePage and any other type with
                    // showSentViewMessagePagePageNew.
                    Item e= (Item) adapter.getItems().get(position);
                    e.setAttribute("tablename", "SENTTHREADS");
                    e.setAttribute("server", type);
                    e.setAttribute("positionview",String.valueOf(position));
                    if(type.equalsIgnoreCase("Yes")) {
                        bsecure.showSentViewMessagePagePage(e);
                    }else {
                        bsecure.showSentViewMessagePagePageNew(e);
                    }
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

    }
    @Override
    public void onRowLongClicked(int position) {

    }
    @Override
    public void swipeToDelete(int position) {

    }
}
