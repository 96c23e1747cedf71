/*
 * Fragment that searches trashed mail on the server and lists the matches. The "type" attribute of
 * the "item" argument chooses between the "trash_nonsec_search" and "trash_sec_search" endpoints,
 * both for a submitted query and for scroll paging. Replies come back to onFinish: request id 1
 * replaces the list and id 2 appends a page. Each reply may also update countrow, which the scroll
 * listener reads to decide whether another page may be requested. Tapping a row tags the Item with
 * table "THREADS" and the server type and opens it in one of two compose views.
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
import com.mail.sendsafe.adapter.TrashAdapter;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.frgments.ParentFragment;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.utils.Utils;

import java.util.Vector;

import org.json.JSONObject;

/**
 * Search screen for trash. It works like SentSearchView, but paging stops when the server's
 * "nextpage" value is not "Yes".
 */
public class TrashSearchView extends ParentFragment implements TrashAdapter.MessageAdapterListener, IItemHandler {

    private RecyclerView recyclerView;
    private SearchFeedResultsAdaptor mSearchViewAdapter = null;
    private LinearLayout mbottomProgressBar;
    public static String[] columns = {BaseColumns._ID, "TITLE"};
    private LinearLayout nodata_found;
    private SearchView searchView = null;
    private Bsecure bsecure = null;
    private RecyclerOnScrollListener recycScollListener = null;
    private TrashAdapter adapter = null;
    private View layout = null;
    /**
     * Last submitted query. Paging reuses it, so every page belongs to the same search.
     */
    private String searchKeyvale = "";
    private Item item = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerOnScrollListener mRecyclerOnScrollListener;
    /**
     * countrow holds the latest "nextpage" value from the server. It starts as "No", so scrolling
     * fetches nothing before a reply has said "Yes". A reply without "nextpage" keeps the previous
     * value. For example, a search reply with "Yes" lets one page load; if that page's reply says
     * "No", paging stops.
     */
    private String type,countrow="No";
    /**
     * Posts a non-secure search to the URL stored under "trash_nonsec_search" with a body such as
     * {"searchemail":"x","pageno":"2"}, the page sent as a string. It creates the adapter only if
     * none exists yet. Exceptions are caught and ignored, in which case no request goes out and
     * onFinish is not called.
     */
    private void searchContent(int requestid, String content, int pageno) {
        // Hides the empty-result panel while waiting; onFinish shows it again when a fresh search
        // returns nothing.
        nodata_found.setVisibility(View.GONE);
        try {
            if (adapter == null) {
                adapter = new TrashAdapter(getActivity(),this);
                recyclerView.setAdapter(adapter);
            }
            String value = com.mail.sendsafe.common.AppSettings.getInstance(getActivity()).getPropertyValue("trash_nonsec_search");
            JSONObject json = new JSONObject();
            json.put("searchemail", content);
            json.put("pageno", pageno+"");
            com.mail.sendsafe.tasks.HTTPPostTask postTask = new com.mail.sendsafe.tasks.HTTPPostTask(getActivity(), this);
            postTask.disableProgress();
            postTask.userRequest("", requestid, value, json.toString(), 1);

        } catch (Exception e) {
        }
    }

    /**
     * Secure variant: reads "trash_sec_search" and trims the query before sending it, so " x "
     * becomes "x". It does not change the empty-result panel itself.
     */
    private void searchContentsecure(int requestid, String content, int pageno) {
        try {
            if (adapter == null) {
                adapter = new TrashAdapter(getActivity(),this);
                recyclerView.setAdapter(adapter);
            }
            String value = com.mail.sendsafe.common.AppSettings.getInstance(getActivity()).getPropertyValue("trash_sec_search");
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
     * Needs the layout from onCreateView and the Bsecure activity from onAttach, so both must have
     * run already.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(bsecure);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new com.mail.sendsafe.animations.DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Called by the scroll helper near the end of the list. It fetches only when there is a
        // network, when countrow allows it and for page numbers of 1 or more.
        recycScollListener = new com.mail.sendsafe.helper.RecyclerOnScrollListener(mLayoutManager)
        {
            @Override
            public void onLoadMoreData(int currentPage) {
                if(bsecure.checkNetworkAvailability()) {
                    // More pages are fetched only while the last response said
                    // "nextpage" is "Yes". Both search and page responses update countrow.
                    if (countrow.equalsIgnoreCase("Yes")) {
                        // Page 0 is always the submitted search itself, so scroll paging starts
                        // from 1 and uses request id 2 to make onFinish append.
                        if (currentPage >= 1) {
                            if (type.equalsIgnoreCase("No")) searchContent(2, searchKeyvale, currentPage);
                            else searchContentsecure(2, searchKeyvale, currentPage);
                            mbottomProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }else{
                    mbottomProgressBar.setVisibility(View.GONE);
                }
            }
        };

        recyclerView.addOnScrollListener(recycScollListener);
        // Replaces any adapter created earlier with a fresh empty one.
        adapter = new TrashAdapter(getActivity(),this);
        recyclerView.setAdapter(adapter);
        // Invalidating the menu after declaring it makes the activity call onCreateOptionsMenu,
        // which opens the search field.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Bsecure or this cast throws. The fragment relies on it for network
        // checks, drawer state and opening messages.
        bsecure = (Bsecure) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Nothing is added to the menu while the drawer is open.
        if (!bsecure.isDrawerOpen()) {
            // Inflate menu resource file.
            menu.clear();
            inflater.inflate(R.menu.search_file, menu);

            // Collapsing the search bar pops the back stack and forwards a back key to the
            // activity, closing this screen. Expanding it collapses the view and clears the list.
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

            // The listener is already set, so this programmatic expansion goes through it as well,
            // and the field opens on arrival.
            menuItem.expandActionView();

            searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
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
                    // Copies column 1 of the tapped suggestion into the field without submitting
                    // it, since the second argument of setQuery is false.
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
    @Override
    public void onError(String error, int requestId) {
        mbottomProgressBar.setVisibility(View.GONE);
    }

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
                        Object str2 = result.get("nextpage");
                        if (str2 != null) {
                            countrow = str2.toString();
                        }
                        if (str.toString().equalsIgnoreCase("-1")) {
                        }
                        Vector feeds = (Vector) result.get("mail_detail");
                        if (feeds != null && feeds.size() > 0) {
                            adapter.setItems(feeds);
                            adapter.notifyDataSetChanged();
                            // Leaving here skips the clearing code, which only runs when no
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

            // For id 2, the page is appended to the current rows, so 20 rows plus 10 give 30. An
            // empty page changes nothing except countrow.
            case 2:
                try {
                    Item result;
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    mbottomProgressBar.setVisibility(View.GONE);

                    if (content != null) {
                        result = (Item) content;
                        Object nextPage = result.get("nextpage");
                        if (nextPage != null) {
                            countrow = nextPage.toString();
                        }
                        Object str = result.get("status");
                        if (str.toString().equalsIgnoreCase("-1")) {
                        }
                        Vector feeds = (Vector) result.get("mail_detail");
                        if (feeds != null && feeds.size() > 0) {
                            // Extends the adapter's existing Vector in place and sets it back,
                            // keeping earlier rows where they were.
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

    @Override
    public void onMessageRowClicked(int position) {
        try {
            if (adapter.getSelectedItemCount() > 0) {
            } else {
                // Tags the tapped Item with table "THREADS" and the server type. A type of "Yes"
                // opens it with showComposeViewMessageTrash and any other type with
                // showComposeViewMessageTrashNew.
                Item e = (Item) adapter.getItems().get(position);
                e.setAttribute("tablename", "THREADS");
                e.setAttribute("server", type);
                if(type.equalsIgnoreCase("Yes")) {
                    bsecure.showComposeViewMessageTrash(e);
                }else{
                    bsecure.showComposeViewMessageTrashNew(e);
                }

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

    @Override
    public void swipeToUndo(int position) {

    }

}
