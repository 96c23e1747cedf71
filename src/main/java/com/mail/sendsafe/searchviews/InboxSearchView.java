/*
 * Runs an inbox search screen: the query typed into the action-bar SearchView is posted as JSON
 * with a page number to one of two configured search URLs, chosen by the "type" attribute of the
 * Item passed in the fragment arguments. Replies come back through onFinish, keyed by task code: 1
 * replaces the list with the first page, 2 appends further pages that the scroll listener
 * requests, and 3 handles a move-to-trash reply by removing the trashed rows. Checked rows are
 * collected into a comma-separated id list and sent to a trash URL, either from the contextual
 * action mode or from a swipe. The lifecycle order matters: onAttach sets bsecure, onCreateView
 * reads the arguments and inflates the layout, and onActivityCreated builds the recycler and
 * adapter before the options menu is created.
 */
package com.mail.sendsafe.searchviews;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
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
import com.mail.sendsafe.adapter.MailListingAdapter;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.adapter.SearchSuggestionsAdapter;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.frgments.ParentFragment;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's row-event listener and IItemHandler, so the HTTP tasks created here
 * report their replies back to onFinish and onError.
 */
public class InboxSearchView extends ParentFragment implements MailListingAdapter.MessageAdapterListener, IItemHandler {
    /**
     * Column names for a two-column cursor, with _id in position 0 and TITLE in position 1.
     */
    public static String[] columns = new String[]{"_id", "TITLE"};
    private RecyclerView recyclerView;
    private SearchFeedResultsAdaptor mSearchViewAdapter = null;
    private SearchView searchView = null;
    private LinearLayout nodata_found;
    /**
     * Comma-separated composeids of the rows being trashed, for example "12,40". moveMailToTrash
     * writes it and parseMoveToTrashResponse splits it.
     */
    private String comid = "";
    private Bsecure bsecure = null;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerOnScrollListener recycScollListener = null;
    private MailListingAdapter adapter = null;
    private View layout = null;
    private LinearLayout mbottomProgressBar;
    /**
     * Last submitted query, kept so the scroll listener can request later pages of the same
     * search.
     */
    private String searchKeyvale = "";
    /**
     * Copied from the "type" attribute of the argument Item. Search paging tests it against "No"
     * and row opening tests it against "Yes".
     */
    private String type;
    private Item item = null;
    private ActionModeCallback actionModeCallback;
    /**
     * Non-null only while the contextual selection mode is showing. enableActionMode sets it and
     * onDestroyActionMode clears it.
     */
    private ActionMode actionMode;
    private RecyclerOnScrollListener mRecyclerOnScrollListener;

    /**
     * Starts the action mode only once and then toggles the row, so actionMode is non-null before
     * toggleSelection dereferences it.
     */
    private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    /**
     * Delete the selected messages
     */
    private void moveMailToTrash() {
        try {
            // The list is reset before collecting ids. Each request keeps its own copy of the ids
            // and puts it back into this field before its reply is handled.
            comid = "";
            adapter.resetAnimationIndex();
            int size = adapter.getItems().size();
            // Builds the id list with a leading comma: checked rows with composeids 12 and 40 give
            // ",12,40", and the substring below strips it to "12,40".
            for (int s = 0; s < size; s++) {
                Item it = (Item) adapter.getItems().get(s);
                if (it.getAttribute("checked").equalsIgnoreCase("y")) {
                    comid = comid + "," + it.getAttribute("composeid");
                }
            }
            // With no checked rows the string stays empty and no request is sent.
            if (comid.trim().length() != 0) {
                comid = comid.substring(1);
                final String ids = comid;
                String url = AppSettings.getInstance(getActivity()).getPropertyValue("inboxTotrash");
                // The body is an empty JSON object; the ids travel instead in the X-BSECURE-IDS
                // header, set on a throwaway Item passed to setHeaders.
                JSONObject json = new JSONObject();
                Item item = new Item("");
                item.setAttribute("X-BSECURE-IDS", comid);
                HTTPostJson task = new HTTPostJson(new IItemHandler() {
                    @Override
                    public void onFinish(Object data, int taskCode) {
                        comid = ids;
                        InboxSearchView.this.onFinish(data, taskCode);
                    }

                    @Override
                    public void onError(String message, int taskId) {
                        InboxSearchView.this.onError(message, taskId);
                    }
                }, getActivity(), json.toString(), 3);
                task.setContentType("application/json");
                task.setHeaders(item);
                task.execute(url, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parsing the delete response
     *
     * @param hs
     * @throws JSONException
     */
    private void parseMoveToTrashResponse(Object hs) throws JSONException {
        // A null reply does nothing. Rows are removed only when status equals "0"; a missing
        // status gives an empty string from optString, so nothing is removed.
        if (hs != null) {
            JSONObject jo = new JSONObject(hs.toString());
            String status = jo.optString("status");
            if (status != null && status.equalsIgnoreCase("0")) {
                // Splitting "12,40" gives ["12", "40"], and each id is removed from the adapter by
                // composeid.
                String[] composeids = comid.split(",");
                for (int i = 0; i < composeids.length; i++) {
                    adapter.removeItem(composeids[i]);
                }
            }
        }
    }

    /**
     * @param taskId
     * @param searchString
     * @param pageNo       squence wise page loading for incrementing value
     */
    private void searchContent(int taskId, String searchString, int pageNo) {
        // Hides the no-data view before the request; onFinish shows it again if the first page
        // comes back empty.
        nodata_found.setVisibility(View.GONE);
        try {
            // Creates the adapter lazily if none exists, so the reply always has a list to fill.
            if (adapter == null) {
                adapter = new MailListingAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }
            String nonseacheurl = AppSettings.getInstance(getActivity()).getPropertyValue("inbox_nonsec_search");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("searchemail", searchString);
            // The page number is sent as a string: 0 for a submitted query, and the scroll
            // listener's currentPage for each later page.
            jsonObj.put("pageno", "" + pageNo);
            HTTPPostTask mThread = new HTTPPostTask(getActivity(), this);
            // No progress dialog is shown; the bottom progress bar stands in while paging.
            mThread.disableProgress();
            // The taskId, 1 or 2, decides in onFinish whether the reply replaces the list or is
            // appended to it.
            mThread.userRequest("", taskId, nonseacheurl, jsonObj.toString(), 1);
        } catch (Exception e) {
        }
    }

    /**
     * @param taskId
     * @param searchString
     * @param pageNo       squence wise page loading for incrementing value
     */
    private void searchContentSecure(int taskId, String searchString, int pageNo) {
        // Same request as searchContent except that the URL comes from the "inbox_sec_search"
        // setting.
        nodata_found.setVisibility(View.GONE);
        try {
            if (adapter == null) {
                adapter = new MailListingAdapter(getActivity(), this);
                recyclerView.setAdapter(adapter);
            }
            String secseacheurl = AppSettings.getInstance(getActivity()).getPropertyValue("inbox_sec_search");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("searchemail", searchString);
            jsonObj.put("pageno", "" + pageNo);
            HTTPPostTask mThread = new HTTPPostTask(getActivity(), this);
            mThread.disableProgress();
            mThread.userRequest("", taskId, secseacheurl, jsonObj.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggle the selection state of an item.
     * <p/>
     * If the item was the last one in the selection and is unselected, the selection is stopped.
     * Note that the selection must already be started (actionMode must not be null).
     *
     * @param position Position of the item to toggle the selection state
     */
    private void toggleSelection(int position) {
        // The remaining count becomes the mode title. A count of 0 finishes the mode, and
        // onDestroyActionMode then clears the selections.
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    @Override
    public String getFragmentName() {
        return "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same layout manager is given to the scroll listener, which uses it to tell when the
        // list nears its end.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(bsecure);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        actionModeCallback = new ActionModeCallback();
        // Loads pages only when online and only for currentPage 1 or above, so page 0 comes only
        // from a submitted query. Task 2 appends the result. Offline, the bottom bar is hidden and
        // nothing is requested.
        recycScollListener = new RecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMoreData(int currentPage) {
                boolean isOnline = bsecure.checkNetworkAvailability();
                if (isOnline) {
                    if (currentPage >= 1) {
                        if (type.equalsIgnoreCase("No")) {
                            searchContent(2, searchKeyvale, currentPage);
                            mbottomProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            searchContentSecure(2, searchKeyvale, currentPage);
                            mbottomProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    mbottomProgressBar.setVisibility(View.GONE);
                }
            }
        };
        recyclerView.addOnScrollListener(recycScollListener);
        // A fresh adapter is set each time the activity is created, replacing any earlier list.
        adapter = new MailListingAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        // Requesting an options menu and invalidating it makes the activity call
        // onCreateOptionsMenu, which sets up the SearchView.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bsecure = (Bsecure) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the navigation drawer is open, the menu is left as the activity built it.
        if (!bsecure.isDrawerOpen()) {
            menu.clear();
            inflater.inflate(R.menu.search_file, menu);
            searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            // Opens the search field at once instead of showing only the icon.
            searchView.setIconified(false);
            SearchSuggestionsAdapter suggestionAdapter = new SearchSuggestionsAdapter(getActivity());
            searchView.setSuggestionsAdapter(suggestionAdapter);
            MenuItemCompat.OnActionExpandListener onActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    try {
                        // Collapsing the search item leaves the screen: it pops the back stack and
                        // forwards a back key to the activity.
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
            MenuItem searchMenuItem = menu.findItem(R.id.action_search);
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, onActionExpandListener);
            // Expands the search item as soon as the menu is built, so the user can type straight
            // away.
            searchMenuItem.expandActionView();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    if (newText.length() < 1 && newText.contains("@")) {
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Stores the query for paging, then requests page 0 with task 1, which
                    // replaces the current list.
                    searchKeyvale = query;
                    if (type.equalsIgnoreCase("No")) {
                        InboxSearchView.this.searchContent(1, query, 0);
                    } else {
                        InboxSearchView.this.searchContentSecure(1, query, 0);
                    }
                    // Drops focus from the field once the query is sent.
                    searchView.clearFocus();
                    return true;
                }
            });
            // Closing the field collapses it and empties the result list.
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    searchView.onActionViewCollapsed();
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    return true;
                }
            });

            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int position) {
                    // This local adapter is the suggestions CursorAdapter. The text is read from
                    // cursor column 1 and put into the field with submit set to false, so no
                    // search runs until the user submits.
                    CursorAdapter adapter = searchView.getSuggestionsAdapter();
                    Cursor cursor = (Cursor) adapter.getItem(position);
                    String txt = cursor.getString(1);
                    searchView.setQuery(txt, false);
                    searchView.clearFocus();
                    // Returning false leaves the SearchView's default suggestion handling in place
                    // as well.
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    CursorAdapter adapter = searchView.getSuggestionsAdapter();
                    Cursor cursor = (Cursor) adapter.getItem(position);
                    String txt = cursor.getString(1);
                    searchView.setQuery(txt, false);
                    searchView.clearFocus();
                    return false;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments must hold a serializable "item" carrying a "type" attribute; without it
        // this throws before the layout is inflated.
        item = (Item) getArguments().getSerializable("item");
        type = item.getAttribute("type");
        layout = inflater.inflate(R.layout.search_mainview, container, false);
        nodata_found = (LinearLayout) layout.findViewById(R.id.no_data_found);
        // The no-data view starts visible and is hidden once a search is sent.
        nodata_found.setVisibility(View.VISIBLE);
        mbottomProgressBar = (LinearLayout) layout.findViewById(R.id.m_processbar_bottom);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        // The swipe layout is only kept stopped here; no refresh listener is attached in this
        // class.
        mSwipeRefreshLayout.setRefreshing(false);
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onError(String message, int taskId) {
        // A failed request only hides the bottom bar; the list keeps what it already showed.
        mbottomProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFinish(Object data, int taskCode) {
        try {
            switch (taskCode) {
                // First page: an empty or null reply clears the list and shows the no-data view;
                // otherwise the "mail_detail" vector replaces the items.
                case 1:
                    try {
                        Utils.dismissProgress();
                        mSwipeRefreshLayout.setRefreshing(false);
                        mbottomProgressBar.setVisibility(View.GONE);
                        nodata_found.setVisibility(View.GONE);
                        if (data != null) {
                            Item item = (Item) data;
                            if (item.get("status").toString().equalsIgnoreCase("-1")) {
                            }
                            Vector results = (Vector) item.get("mail_detail");
                            if (results != null && results.size() > 0) {
                                adapter.setItems(results);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                nodata_found.setVisibility(View.VISIBLE);
                            }
                        } else {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            nodata_found.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Later page: the results are appended to the adapter's current vector. An empty
                // page leaves the list as it was and the no-data view hidden.
                case 2:
                    try {
                        mSwipeRefreshLayout.setRefreshing(false);
                        mSwipeRefreshLayout.setEnabled(true);
                        mbottomProgressBar.setVisibility(View.GONE);
                        if (data != null) {
                            Item mItem = (Item) data;
                            if (mItem.get("status").toString().equalsIgnoreCase("-1")) {
                            }
                            Vector results = (Vector) mItem.get("mail_detail");
                            if (results != null && results.size() > 0) {
                                Vector items = adapter.getItems();
                                // Adds the new rows to the vector the adapter already holds, then
                                // hands it back with setItems.
                                items.addAll(results);
                                adapter.setItems(items);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Trash reply: the list is refreshed in its own try block, so a parse failure
                // still triggers a redraw.
                case 3:
                    try {
                        parseMoveToTrashResponse(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIconClicked(int position) {

    }

    @Override
    public void onMessageRowClicked(int position) {
        try {
            // While any row is selected, a tap opens nothing.
            if (adapter.getSelectedItemCount() > 0) {
            } else {
                Item mailbox = (Item) adapter.getItems().get(position);
                // Marks the row for the message page with the THREADS table, the server type and
                // its list position. A "Yes" type opens the secure page and anything else opens
                // the normal page.
                mailbox.setAttribute("tablename", "THREADS");
                mailbox.setAttribute("server", type);
                mailbox.setAttribute("positionview", String.valueOf(position));
                if (type.equalsIgnoreCase("Yes")) {
                    bsecure.showComposeViewMessagePage(mailbox);
                } else {
                    bsecure.showComposeViewMessagePageNormal(mailbox);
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
        // Trashes whichever rows are marked checked; the swiped position is not passed on.
        moveMailToTrash();
    }

    @Override
    public void swipeToFolder(int position) {
    }


    /**
     * Drives the contextual selection bar: it inflates the delete menu, and on teardown it clears
     * the selections and redraws the list.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true lets the action mode be created with the inflated delete menu.
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed on each refresh.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Sends the trash request and then finishes the mode, which calls
                    // onDestroyActionMode to clear the selections.
                    moveMailToTrash();
                    mode.finish();
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelections();
            actionMode = null;
            // Posted to the recycler's queue so the animation reset and redraw run after this
            // teardown callback returns.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    adapter.resetAnimationIndex();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
