/*
 * Shows the mail of one named folder as a list with a non-secure tab and a secure tab, and lets
 * the user search, page down, pull to refresh, and move selected mails to trash or back to the
 * inbox. Every server request is built with this fragment as its callback and a request-type
 * number, and onFinish switches on that number to replace the adapter's items, append to them,
 * update suggestions or finish a move. onError handles failures. The fields secure_tag, the
 * timestamp strings, countrow and comid are shared between the request builders and onFinish, and
 * they decide what the next scroll, refresh or reply does. onCreateView must run before
 * onActivityCreated starts the first load, and the options menu must exist before paging or
 * refreshing read the search text.
 */
package com.mail.sendsafe.frgments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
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
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.Login;
import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.MailListingAdapter;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts both as the row-event listener of MailListingAdapter and as the IItemHandler
 * that receives HTTP replies, so list events and network results meet in the same object and share
 * its fields.
 */
public class FolderMessageList extends ParentFragment implements MailListingAdapter.MessageAdapterListener, IItemHandler {

    /**
     * Root view from onCreateView; listeners and onFinish look up child views through it, and
     * onDestroyView nulls it only when no rows are selected.
     */
    private View layout = null;
    private Bsecure bsecure = null;
    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private MailListingAdapter adapter = null;

    private String total_pages = "0";
    /**
     * Set by refresh() and used once by onHiddenChanged, which clears it before reloading.
     */
    private boolean isRefresh = false;
    private int tempId = -1;

    /**
     * Comma-joined compose ids of the selected mails. The move methods build it, the parse methods
     * split it when the reply arrives, and it is cleared after a move reply or any error.
     */
    private String comid = "";
    private SearchView searchView = null;

    /**
     * Text field inside the SearchView, assigned only in onCreateOptionsMenu; paging and refresh
     * check its length to choose between list requests and search requests.
     */
    private SearchView.SearchAutoComplete autoCompleteTextView = null;
    private SearchFeedResultsAdaptor mSearchViewAdapter = null;
    private RecyclerOnScrollListener recycScollListener = null;
    private Item item = null;

    /**
     * End timestamp of the last non-secure page, taken from a reply's endtimestamp. While it is
     * "0", scrolling asks for no older non-secure mail. For example, endtimestamp " 1500 " is
     * trimmed to "1500", and the next page is requested with 1500.
     */
    private String timeStamp = "0";
    /**
     * Sent as the timestamp of a non-secure pull-to-refresh; nothing in this class changes it from
     * "0".
     */
    private String startTime = "0";
    /**
     * Secure counterpart of timeStamp, written by reply types 7 and 8; "0" stops secure paging.
     */
    private String securetimeStamp = "0";
    /**
     * Filled from starttimestamp by reply types 1, 2, 7 and 8, and sent by a secure
     * pull-to-refresh.
     */
    private String securestartTime = "0";

    /**
     * Active tab as "No" (non-secure) or "Yes" (secure), always compared case-insensitively;
     * onDestroyView resets it to "No" when no rows are selected.
     */
    private String secure_tag = "No";
    /**
     * Folder name given to the local table when mails go back to the inbox; nothing here changes
     * it.
     */
    private String type = "inbox";
    /**
     * nextpage value of the last search reply; only while it equals "Yes" does scrolling request
     * another search page.
     */
    private String countrow = "No";
    /**
     * Created on first use by getTableObject.
     */
    private App_Table table;

    private ActionModeCallback actionModeCallback;
    /**
     * Non-null while the selection bar is shown. onIconClicked starts it only when it is null, and
     * onDestroyActionMode and onDestroyView set it back to null.
     */
    private ActionMode actionMode;

    /**
     * Column layout of the suggestion cursor. Android's CursorAdapter needs a column named "_id",
     * and the suggestion listeners read column 1, TITLE.
     */
    public static String[] columns = new String[] { "_id", "TITLE" };
    /**
     * Set only by getFragmentName; moveToInbox sends this field, while the other requests read the
     * folder name from item directly.
     */
    private String foldername;
    @Override
    public String getFragmentName() {
        item = (Item) getArguments().getSerializable("item");
        foldername=item.getAttribute("foldername");
        return foldername;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(bsecure);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recycScollListener = new RecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMoreData(int currentPage) {
                if (secure_tag.equalsIgnoreCase("No") && !timeStamp.equalsIgnoreCase("0")) {
                    if (autoCompleteTextView.getText().length() == 0) {
                        if (bsecure.checkNetworkAvailability()) {
                            // The stored timestamp must parse as an int; otherwise parseInt throws
                            // here, outside any try block.
                            getDataNew(2, Integer.parseInt(timeStamp));
                            getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
                        } else {
                            // Offline: no request is sent and the middle progress bar is hidden.
                            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                        }
                    }
                    if ((autoCompleteTextView.getText().length() > 0) && bsecure.checkNetworkAvailability() && countrow.equalsIgnoreCase("Yes")) {
                        searchContent(15, autoCompleteTextView.getText().toString(), currentPage);
                        getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
                    }
                }
                // Same decision for the secure tab, using securetimeStamp; older secure pages come
                // back as type 8.
                if (secure_tag.equalsIgnoreCase("Yes") && !securetimeStamp.equalsIgnoreCase("0")) {

                    if (autoCompleteTextView.getText().length() == 0) {
                        if (bsecure.checkNetworkAvailability()) {
                            getDataNewSecure(8, Integer.parseInt(securetimeStamp));
                            getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
                        } else {
                            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                        }
                    }
                    if ((autoCompleteTextView.getText().length() > 0) && bsecure.checkNetworkAvailability() && countrow.equalsIgnoreCase("Yes")) {
                        searchContentSecure(15, autoCompleteTextView.getText().toString(), currentPage);
                        getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
                    }
                }

            }
        };
        mRecyclerView.addOnScrollListener(recycScollListener);
        // Without this, onCreateOptionsMenu would not run, and searchView and
        // autoCompleteTextView, which paging and refresh read, would stay null.
        setHasOptionsMenu(true);
        getData(1, 0);

        actionModeCallback = new ActionModeCallback();
        // Rebuilds the activity's menu so this fragment's search menu is inflated.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a Bsecure activity, or this cast throws ClassCastException. Toasts,
        // network checks, navigation and stored values all go through this reference.
        bsecure = (Bsecure) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt only while the drawer is closed. With the drawer open, the existing
        // menu and the search fields from an earlier build are left as they are.
        if (!bsecure.isDrawerOpen()) {
            menu.clear();
            inflater.inflate(R.menu.menu_main, menu);

            final MenuItem item = menu.findItem(R.id.action_search);
            searchView = (SearchView) MenuItemCompat.getActionView(item);
            // Starts with no cursor; a type 4 reply later supplies one through convertToCursor and
            // changeCursor.
            mSearchViewAdapter = new SearchFeedResultsAdaptor(getActivity(), R.layout.abc_search_dropdown_item_icons_2line, null, columns, null, -1000);
            autoCompleteTextView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            searchView.setSuggestionsAdapter(mSearchViewAdapter);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String arg0) {
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String arg0) {
                    // The non-secure search is sent as type 9, so its reply replaces the list. The
                    // secure search is sent as type 1, so its reply goes through the case 1 branch
                    // of onFinish.
                    if (secure_tag.equalsIgnoreCase("No")) {
                        searchContent(9, arg0, 0);
                    } else {
                        searchContentSecure(1, arg0, 0);
                    }
                    return false;
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    return false;
                }
            });

            searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

                @Override
                public boolean onSuggestionSelect(int index) {
                    // Column 1 of the suggestion row is TITLE. setQuery with false puts the
                    // address in the box without submitting it, and clearFocus takes focus off the
                    // field.
                    Cursor c = (Cursor) searchView.getSuggestionsAdapter().getItem(index);
                    String txt = c.getString(1);
                    searchView.setQuery(txt, false);
                    searchView.clearFocus();
                    return false;
                }

                @Override
                public boolean onSuggestionClick(int index) {
                    Cursor c = (Cursor) searchView.getSuggestionsAdapter().getItem(index);
                    String txt = c.getString(1);
                    searchView.setQuery(txt, false);
                    searchView.clearFocus();
                    return false;
                }
            });

        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        item = (Item) getArguments().getSerializable("item");
        layout = inflater.inflate(R.layout.activity_main, container, false);
        layout.findViewById(R.id.message_bar).setVisibility(View.VISIBLE);
        // These two blocks give the tab pair one of two colour schemes, chosen by secure_tag; the
        // click handlers below apply the same schemes.
        if (secure_tag.equalsIgnoreCase("No")) {
            LinearLayout nonsecureL = (LinearLayout) layout.findViewById(R.id.ll_nonsecure);
            nonsecureL.setBackground(getResources().getDrawable(R.drawable.left_viewshape));

            TextView no_se_tx = (TextView) layout.findViewById(R.id.non_secure_text);
            no_se_tx.setTextColor(getResources().getColor(R.color.black));

            TextView no_co_tx = (TextView) layout.findViewById(R.id.non_count);
            no_co_tx.setTextColor(getResources().getColor(R.color.black));

            TextView se_txt = (TextView) layout.findViewById(R.id.secure_txt);
            se_txt.setTextColor(getResources().getColor(R.color.white));

            TextView se_co_txt = (TextView) layout.findViewById(R.id.sec_count);
            se_co_txt.setTextColor(getResources().getColor(R.color.white));

            LinearLayout secureL = (LinearLayout) layout.findViewById(R.id.ll_secure);
            secureL.setBackground(getResources().getDrawable(R.drawable.right_shape_back));
        }

        if (secure_tag.equalsIgnoreCase("Yes")) {
            LinearLayout secureL = (LinearLayout) layout.findViewById(R.id.ll_secure);
            secureL.setBackground(getResources().getDrawable(R.drawable.right_view));

            TextView se_txt = (TextView) layout.findViewById(R.id.secure_txt);
            se_txt.setTextColor(getResources().getColor(R.color.black));

            TextView se_co_txt = (TextView) layout.findViewById(R.id.sec_count);
            se_co_txt.setTextColor(getResources().getColor(R.color.black));

            TextView no_se_tx = (TextView) layout.findViewById(R.id.non_secure_text);
            no_se_tx.setTextColor(getResources().getColor(R.color.black));

            TextView no_co_tx = (TextView) layout.findViewById(R.id.non_count);
            no_co_tx.setTextColor(getResources().getColor(R.color.black));

            LinearLayout nenL = (LinearLayout) layout.findViewById(R.id.ll_nonsecure);
            nenL.setBackground(getResources().getDrawable(R.drawable.left_shap_dark));
        }

        LinearLayout ll = (LinearLayout) layout.findViewById(R.id.ll_nonsecure);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setBackgroundColor(getResources().getColor(R.color.white));

                LinearLayout nonsecureL = (LinearLayout) layout.findViewById(R.id.ll_nonsecure);
                nonsecureL.setBackground(getResources().getDrawable(R.drawable.left_viewshape));

                LinearLayout secureL = (LinearLayout) layout.findViewById(R.id.ll_secure);
                secureL.setBackground(getResources().getDrawable(R.drawable.right_shape_back));

                TextView no_se_tx = (TextView) layout.findViewById(R.id.non_secure_text);
                no_se_tx.setTextColor(getResources().getColor(R.color.black));

                TextView no_co_tx = (TextView) layout.findViewById(R.id.non_count);
                no_co_tx.setTextColor(getResources().getColor(R.color.black));

                TextView se_txt = (TextView) layout.findViewById(R.id.secure_txt);
                se_txt.setTextColor(getResources().getColor(R.color.white));

                TextView se_co_txt = (TextView) layout.findViewById(R.id.sec_count);
                se_co_txt.setTextColor(getResources().getColor(R.color.white));
                if (bsecure.checkNetworkAvailability()) {
                    getData(1, 0);
                } else {
                    bsecure.showToast("No Connection Found");
                }
                secure_tag = "No";
            }
        });

        LinearLayout ls = (LinearLayout) layout.findViewById(R.id.ll_secure);
        ls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                LinearLayout secureL = (LinearLayout) layout.findViewById(R.id.ll_secure);
                secureL.setBackground(getResources().getDrawable(R.drawable.right_view));

                LinearLayout nenL = (LinearLayout) layout.findViewById(R.id.ll_nonsecure);
                nenL.setBackground(getResources().getDrawable(R.drawable.left_shap_dark));

                TextView se_txt = (TextView) layout.findViewById(R.id.secure_txt);
                se_txt.setTextColor(getResources().getColor(R.color.black));

                TextView se_co_txt = (TextView) layout.findViewById(R.id.sec_count);
                se_co_txt.setTextColor(getResources().getColor(R.color.black));

                TextView no_se_tx = (TextView) layout.findViewById(R.id.non_secure_text);
                no_se_tx.setTextColor(getResources().getColor(R.color.white));

                TextView no_co_tx = (TextView) layout.findViewById(R.id.non_count);
                no_co_tx.setTextColor(getResources().getColor(R.color.white));
                if (bsecure.checkNetworkAvailability()) {
                    getSecure(7, 0);
                } else {
                    bsecure.showToast("No Connection Found");
                }
                secure_tag = "Yes";
            }
        });

        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        // The same colour is given five times, so each stage of the spinner uses colorPrimaryDark.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recycScollListener.resetValue();
                if (secure_tag.equalsIgnoreCase("No")) {
                    if (autoCompleteTextView.getText().length() == 0) {
                        getData(1, Integer.parseInt(startTime));
                        // Also posts folderTest with the stored auth id. Its reply type, 1008,
                        // matches no case in onFinish, so that reply only hides the middle
                        // progress bar.
                        folderTest(bsecure.getFromStore("authid"));
                        getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                        getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
                    }
                    if (autoCompleteTextView.getText().length() > 0) {
                        searchContent(9, autoCompleteTextView.getText().toString(), 0);
                        getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
                    }
                }
                if (secure_tag.equalsIgnoreCase("Yes")) {
                    if (autoCompleteTextView.getText().length() == 0) {
                        getSecure(7, Integer.parseInt(securestartTime));
                        getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                        getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
                    }
                    if (autoCompleteTextView.getText().length() > 0) {
                        searchContentSecure(9, autoCompleteTextView.getText().toString(), 0);
                        getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
                    }

                }
            }
        });
        // setOnClickListener needs a View.OnClickListener, so the Bsecure activity itself handles
        // taps on the floating button.
        layout.findViewById(R.id.fab).setOnClickListener(bsecure);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
            layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
            actionMode = null;
            // Posting the reset and redraw runs them after the recycler's current layout pass.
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
            // A null adapter makes the next request create a fresh one and attach it to the new
            // recycler.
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
    public void onError(String errorMsg, int reqType) {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        bsecure.showToast(errorMsg);
        if (getView() != null) {
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
        }
        comid = "";
    }

    @Override
    public void onFinish(Object obj, int reqType) {
        try {

            // getView() is null once the view is destroyed; a late reply still closes the move's
            // progress dialog.
            if (getView() != null) {
                getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            }
            // Reply types: 1 is the first non-secure page (replace), 2 an older non-secure page
            // (append), 7 the first secure page (replace), 8 an older secure page (append), 9 the
            // first search page (replace), 15 the next search page (append), 3 trash, 5 inbox, and
            // 4 address suggestions.
            switch (reqType) {
                case 1:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    if (obj != null) {
                        Item ite = (Item) obj;
                        String status = ite.get("status").toString();
                        // Status "-1" opens the login screen, finishes the host and shows the
                        // session message; the break skips the rest of the reply.
                        if (status.equalsIgnoreCase("-1")) {
                            launcherActivity(Login.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                            break;
                        }
                        // A missing endtimestamp sets "0", which stops paging. A present but empty
                        // value leaves the previous timestamp as it was.
                        Object timee = ite.get("endtimestamp");
                        if (timee == null) {
                            timeStamp = "0";
                        }
                        if (timee != null && timee.toString().length() > 0) {
                            timeStamp = timee.toString().trim();
                        }
                        // This non-secure reply stores starttimestamp in securestartTime.
                        Object start = ite.get("starttimestamp");
                        if (start == null) {
                            securestartTime = "0";
                        }
                        if (start != null && start.toString().length() > 0) {
                            securestartTime = start.toString().trim();
                        }
                        // The reply goes to the activity for its mail counts before the list is
                        // replaced.
                        bsecure.updateMailCounts(ite);
                        Vector<Item> v = (Vector<Item>) ite.get("mail_detail");
                        // Replaces the whole list; an empty or missing mail_detail clears it and
                        // shows the no-data view.
                        if (v != null && v.size() > 0) {
                            adapter.setItems(v);
                            adapter.notifyDataSetChanged();
                        }else {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                        }
                    } else {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                    }

                    break;
                case 7:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    if (obj != null) {
                        Item ite = (Item) obj;
                        String status = ite.get("status").toString();
                        // On status "-1", this secure branch only finishes the host and shows the
                        // message; unlike the other branches, it does not start the login screen.
                        if (status.equalsIgnoreCase("-1")) {
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                            break;
                        }
                        Object timee = ite.get("endtimestamp");
                        if (timee == null) {
                            securetimeStamp = "0";
                        }
                        if (timee != null && timee.toString().length() > 0) {
                            securetimeStamp = timee.toString().trim();
                        }
                        Object start = ite.get("starttimestamp");
                        if (start == null) {
                            securestartTime = "0";
                        }
                        if (start != null && start.toString().length() > 0) {
                            securestartTime = start.toString().trim();
                        }
                        bsecure.updateMailCounts(ite);
                        Vector<Item> v = (Vector<Item>) (ite.get("mail_detail"));
                        if (v != null && v.size() > 0) {
                            adapter.setItems(v);
                            adapter.notifyDataSetChanged();
                        }else if(v != null && v.size() == 0){
                            getSecure(9,0);
                        }else {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                        }
                    } else {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                    }
                    break;
                case 8:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    if (obj != null) {
                        Item ite = (Item) obj;
                        String status = ite.get("status").toString();
                        if (status.equalsIgnoreCase("-1")) {
                            launcherActivity(Login.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                            break;
                        }
                        // icount becomes the secure-count label. If icount is absent, toString
                        // throws, and the catch below skips the rest of this reply.
                        Object count = ite.get("icount");
                        TextView ss = (TextView) layout.findViewById(R.id.sec_count);
                        ss.setText(count.toString());
                        Object timee = ite.get("endtimestamp");
                        if (timee == null) {
                            securetimeStamp = "0";
                        }
                        if (timee != null && timee.toString().length() > 0) {
                            securetimeStamp = timee.toString().trim();
                        }
                        Object start = ite.get("starttimestamp");
                        if (start == null) {
                            securestartTime = "0";
                        }
                        if (start != null && start.toString().length() > 0) {
                            securestartTime = start.toString().trim();
                        }
                        Vector<Item> v = (Vector<Item>) (ite.get("mail_detail"));
                        if (v != null && v.size() > 0) {
                            // Appends by taking the adapter's own vector, adding the new rows and
                            // handing it back. For example, 20 shown rows plus a page of 20 gives
                            // 40. An empty page leaves the rows unchanged, but the timestamps have
                            // already moved.
                            Vector<Item> v1 = adapter.getItems();
                            v1.addAll(v);
                            adapter.setItems(v1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 2:
                    // This page was started by scrolling, so the refresh spinner is not touched
                    // here.
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    if (obj != null) {
                        Item ite = (Item) obj;
                        String status = ite.get("status").toString();
                        if (status.equalsIgnoreCase("-1")) {
                            launcherActivity(Login.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                            break;
                        }
                        Object timee = ite.get("endtimestamp");
                        if (timee == null) {
                            timeStamp = "0";
                        }
                        if (timee != null && timee.toString().length() > 0) {
                            timeStamp = timee.toString().trim();
                        }
                        Object start = ite.get("starttimestamp");
                        if (start == null) {
                            securestartTime = "0";
                        }
                        if (start != null && start.toString().length() > 0) {
                            securestartTime = start.toString().trim();
                        }
                        Vector<Item> v = (Vector<Item>) (ite.get("mail_detail"));
                        if (v != null && v.size() > 0) {
                            Vector<Item> v1 = adapter.getItems();
                            v1.addAll(v);
                            adapter.setItems(v1);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    break;
                case 9:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    if (obj != null) {
                        Item ite = (Item) obj;
                        String status = ite.get("status").toString();
                        if (status.equalsIgnoreCase("-1")) {
                            launcherActivity(Login.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                            break;
                        }
                        // Search paging continues only while nextpage is "Yes"; a missing nextpage
                        // keeps the previous value.
                        Object page = ite.get("nextpage");
                        if (page != null) {
                            countrow = page.toString();
                        }
                        Vector<Item> v = (Vector<Item>) (ite.get("mail_detail"));
                        // Search results replace the list, and an empty result shows the no-data
                        // view.
                        if (v != null && v.size() > 0) {
                            adapter.setItems(v);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                case 15:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    if (obj != null) {
                        Item ite = (Item) obj;
                        String status = ite.get("status").toString();
                        if (status.equalsIgnoreCase("-1")) {
                            launcherActivity(Login.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                            break;
                        }
                        Object page = ite.get("nextpage");
                        if (page != null) {
                            countrow = page.toString();
                        }
                        // Adds the next search page to the rows already shown.
                        Vector<Item> v = (Vector<Item>) (ite.get("mail_detail"));
                        if (v != null && v.size() > 0) {
                            Vector<Item> v1 = adapter.getItems();
                            v1.addAll(v);
                            adapter.setItems(v1);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
				
				case 3:
					// Closes the dialog opened by moveMailToTrash, then removes the moved rows
					// using comid. comid is cleared only after the parse has read it.
					Utils.dismissProgress();
					parseMoveToTrashResponse(obj);
					comid="";
					break;
                case 5:
                    Utils.dismissProgress();
                    parseMoveToInboxResponse(obj);
                    comid="";
                    break;

                case 4:
                    // The reply is JSON text. Only status "0" with a non-empty emails_det updates
                    // the suggestions, and blank useremails entries are skipped. For example,
                    // entries "a@x", " " and "b@y" give two suggestion rows.
                    if (obj != null) {
                        JSONObject jsonObject = new JSONObject(obj.toString());
                        if (jsonObject.has("status") && jsonObject.optString("status").equalsIgnoreCase("0")) {
                            JSONArray emails_det = jsonObject.getJSONArray("emails_det");
                            if (emails_det != null && emails_det.length() > 0) {
                                ArrayList<String> values = new ArrayList<String>();
                                for (int i = 0; i < emails_det.length(); i++) {
                                    String notSplit = jsonObject.getJSONArray("emails_det").getJSONObject(i).optString("useremails").trim();
                                    if (notSplit.length() > 0) {
                                        values.add(notSplit);
                                    }
                                }
                                MatrixCursor cursor = convertToCursor(values);
                                mSearchViewAdapter.changeCursor(cursor);
                                mSearchViewAdapter.notifyDataSetChanged();
                                autoCompleteTextView.showDropDown();
                            }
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
        // Maps the tapped child view to its adapter position and opens that message.
        int position = mRecyclerView.getChildLayoutPosition(child);
        Item item = (Item) adapter.getItems().get(position);
        bsecure.showComposeViewMessagePage(item);

        super.onFragmentChildClick(child);
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        // Reloads once after refresh() flagged it and the fragment is shown again. The secure tab
        // sends an "old" secure request whose reply is handled as type 7 and replaces the list.
        // The non-secure tab sends an "old" request handled as type 1.
        super.onHiddenChanged(isHidden);
        if (!isHidden && isRefresh) {
            isRefresh = false;
            if (secure_tag.equalsIgnoreCase("Yes")) {
                getDataNewSecure(7, 0);
            } else {
                getDataNew(1, 0);
            }
        }
    }

    @Override
    public void onIconClicked(int position) {
        // The first icon tap opens the selection bar; later taps only toggle rows.
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onMessageRowClicked(int position) {
        // On the secure tab, the row's own Item gets server="Yes" before it opens, so the
        // adapter's copy keeps that attribute.
        Item item = (Item) adapter.getItems().get(position);
        if (secure_tag.equalsIgnoreCase("No")) {
            bsecure.showComposeViewMessagePage(item);
        } else {
            item.setAttribute("server", "Yes");
            bsecure.showComposeViewMessagePage(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes taps on the search item; the SearchView action view does the searching.
        int id = item.getItemId();
        if (id == R.id.action_search) {
            return true;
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

    /**
     * Only sets a flag; the reload waits until onHiddenChanged reports the fragment visible again.
     */
    public void refresh() {
        isRefresh = true;
    }

    /**
     * Removes the row with this compose id; does nothing when the adapter is not there.
     */
    public void removeItem(String id) {
        if (adapter != null) {
            adapter.removeItem(id);
            if (adapter.getCount() == 0) {
            }
        }
    }

    @Override
    public void swipeToDelete(final int position) {
    }

    @Override
    public void swipeToFolder(final int position) {
    }

    /**
     * Removes the mail with this compose id; the folder name argument is not used.
     */
    public void updateView(String compo, String flName) {
        removeItem(compo);
    }

    /**
     * Drives the selection bar. Pull-to-refresh is disabled while the bar is open, so a reload
     * cannot replace the rows that are being selected.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu did not change.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each action first builds its request from the rows marked "checked", then finishes
            // the mode. Finishing runs onDestroyActionMode, which clears the selections, so the
            // ids must be read first.
            switch (item.getItemId()) {
                case R.id.action_folder_move:
                    moveToInbox();
                    mode.finish();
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
            // Clears selections, enables pull-to-refresh again and posts a redraw after the
            // current layout pass.
            adapter.clearSelections();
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
    }

    /**
     * Collects the selected compose ids and posts them as reply type 3 to the trash URL. A
     * progress dialog opens after the request starts, and case 3 closes it. With no row selected,
     * nothing is sent.
     */
    private void moveMailToTrash() {
        try {
            adapter.resetAnimationIndex();
            comid = "";
            int count = adapter.getItems().size();
            // collect the compose ids of all checked mails
            for (int i = 0; i < count; i++) {
                Item net = (Item) adapter.getItems().get(i);
                // A row counts as selected when its "checked" attribute is "y" in any case.
                if (net.getAttribute("checked").equalsIgnoreCase("y")) {
                    comid = comid + "," + net.getAttribute("composeid");
                }
            }
			if (comid.trim().length() != 0) {
                // Drops the leading comma. For example, ids 12 and 40 build ",12,40", which
                // becomes "12,40".
                comid = comid.substring(1);
                // The URL template's (EMAIL) and (FLNAME) parts are replaced with the stored email
                // and this folder's name.
                String url = AppSettings.getInstance(bsecure).getPropertyValue("foldertotrash").replace("(EMAIL)", bsecure.getFromStore("email")).replace("(FLNAME)",item.getAttribute("foldername"));
                JSONObject jObj = new JSONObject();
                jObj.put("email",bsecure.getFromStore("email"));
                jObj.put("foldername", item.getAttribute("foldername"));
                Item ss = new Item("");
                // The ids travel in the X-BSECURE-IDS header; the JSON body carries only email and
                // folder name.
                ss.setAttribute("X-BSECURE-IDS",comid);
				HTTPostJson http = new HTTPostJson(FolderMessageList.this,getActivity(),jObj.toString(),3);
				http.setContentType("application/json");
                http.setHeaders(ss);
                http.execute(new String[] { url, "" });
                Utils.showProgress(getString(R.string.pwait), getActivity());
			}
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same selection walk as moveMailToTrash, sent as reply type 5. The URL is used without
     * substitution, and the body's folder name comes from the foldername field.
     */
    private void moveToInbox() {
        try {
            adapter.resetAnimationIndex();
            comid = "";
            int count = adapter.getItems().size();
            // collect the compose ids of all checked mails
            for (int i = 0; i < count; i++) {
                Item net = (Item) adapter.getItems().get(i);
                if (net.getAttribute("checked").equalsIgnoreCase("y")) {
                    comid = comid + "," + net.getAttribute("composeid");
                }
            }
            if (comid.trim().length() != 0) {
                comid = comid.substring(1);
                String url = AppSettings.getInstance(bsecure).getPropertyValue("folderToInbox");

                JSONObject jObj = new JSONObject();
                jObj.put("email",bsecure.getFromStore("email"));
                jObj.put("foldername", foldername);
                Item ss = new Item("");
                ss.setAttribute("X-BSECURE-IDS",comid);
                HTTPostJson http = new HTTPostJson(FolderMessageList.this,getActivity(),jObj.toString(),5);
                http.setContentType("application/json");
                http.setHeaders(ss);
                http.execute(new String[] { url, "" });
                Utils.showProgress(getString(R.string.pwait), getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void toggleSelection(int position) {
        // Needs actionMode to be non-null, which onIconClicked ensures. When the last row is
        // deselected, the button shows again and the mode ends; otherwise the bar title becomes
        // the selected count, for example "3".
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
     * Requests the newest non-secure page with X-LIST-TYPE "new" and a body of email, folder name
     * and timestamp. The adapter is created here on first use. An exception while building the
     * request is dropped without logging, so neither onFinish nor onError follows.
     */
    private void getData(int reqType, int time) {
        // Outside the try block, so it needs the fragment's view to exist.
        getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
        try {
            if (adapter == null) {
                adapter = new MailListingAdapter(bsecure, this);
                mRecyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_nonsecure");

            JSONObject jObj = new JSONObject();
            jObj.put("email", bsecure.getFromStore("email"));
            jObj.put("foldername",item.getAttribute("foldername"));
            jObj.put("timestamp", time);

            Item head = new Item("");
            head.setAttribute("X-LIST-TYPE", "new");

            HTTPPostTask hp = new HTTPPostTask(getActivity(), this);
            hp.disableProgress();
            hp.setHeaders(head);

            hp.userRequest("", reqType, url, jObj.toString(), 1);
        } catch (Exception e) {

        }

    }

    /**
     * Requests an older non-secure page, marked X-LIST-TYPE "old"; unlike getData, the body has no
     * email.
     */
    private void getDataNew(int reqType, int time) {
        try {
            getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MailListingAdapter(getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }

            String url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_nonsecure");

            JSONObject jObj = new JSONObject();
            jObj.put("foldername",item.getAttribute("foldername"));
            jObj.put("timestamp", time);

            // The folder name above came from the field item; from here on, item names this local
            // header object.
            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "old");

            HTTPPostTask hp = new HTTPPostTask(getActivity(), this);
            hp.disableProgress();
            hp.setHeaders(item);
            hp.userRequest("", reqType, url, jObj.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Like getDataNew, but against the secure folder URL; onLoadMoreData uses it as type 8, and
     * onHiddenChanged uses it as type 7.
     */
    private void getDataNewSecure(int reqType, int time) {
        try {
            getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MailListingAdapter(getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_secure");

            JSONObject jObj = new JSONObject();
            jObj.put("foldername", item.getAttribute("foldername"));
            jObj.put("timestamp", time);

            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "old");

            HTTPPostTask hp = new HTTPPostTask(getActivity(), this);
            hp.disableProgress();
            hp.setHeaders(item);
            hp.userRequest("", reqType, url, jObj.toString(), 1);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Requests the newest secure page with X-LIST-TYPE "new". It is used by the tab switch, by
     * refresh, and by the empty-list fallback of reply type 7.
     */
    private void getSecure(int reqType, int time) {
        try {
            getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MailListingAdapter(getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_secure");

            JSONObject jObj = new JSONObject();
            jObj.put("foldername",item.getAttribute("foldername"));
            jObj.put("timestamp", time);

            Item item = new Item("");
            item.setAttribute("X-LIST-TYPE", "new");

            HTTPPostTask hp = new HTTPPostTask(getActivity(), this);
            hp.disableProgress();
            hp.setHeaders(item);
            hp.userRequest("", reqType, url, jObj.toString(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the middle bar first, then posts the search with the page number as a string and no
     * extra headers. Type 9 asks for the first page and type 15 for the next.
     */
    private void searchContent(int reqType, String search_data, int pagno) {
        getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        try {
            if (adapter == null) {
                adapter = new MailListingAdapter(bsecure, this);
                mRecyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_nonsearch");

            JSONObject jObj = new JSONObject();
            jObj.put("email", bsecure.getFromStore("email"));
            jObj.put("foldername", item.getAttribute("foldername"));
            jObj.put("searchemail", search_data);
            jObj.put("pagno", ""+pagno);

            HTTPPostTask hp = new HTTPPostTask(getActivity(), this);
            hp.disableProgress();

            hp.userRequest("", reqType, url, jObj.toString(), 1);
        } catch (Exception e) {

        }

    }

    /**
     * Secure search. Its page key is spelled "pageno", while the non-secure search sends "pagno".
     */
    private void searchContentSecure(int reqType, String search_data, int pageno) {
        getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        try {
            if (adapter == null) {
                adapter = new MailListingAdapter(getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_sce_search");

            JSONObject jObj = new JSONObject();
            jObj.put("email", bsecure.getFromStore("email"));
            jObj.put("foldername",item.getAttribute("foldername"));
            jObj.put("searchemail", search_data);
            jObj.put("pageno",""+pageno);

            HTTPPostTask hp = new HTTPPostTask(getActivity(), this);
            hp.disableProgress();

            hp.userRequest("", reqType, url, jObj.toString(), 1);
        } catch (Exception e) {


        }

    }

    /**
     * Posts the typed text as searchdata; the reply comes back as type 4 and fills the suggestion
     * dropdown.
     */
    private void getSearchContacts(String search_data) {
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("searchContacts");
            JSONObject jObj = new JSONObject();
            jObj.put("email", bsecure.getFromStore("email"));
            jObj.put("searchdata", search_data);

            HTTPostJson http = new HTTPostJson(FolderMessageList.this,getActivity(),jObj.toString(),4);
            http.setContentType("application/json");
            http.execute(new String[] { url, "" });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Numbers the rows from 1. For example, ["a@x", "b@y"] gives rows (1, a@x) and (2, b@y); an
     * empty list gives an empty cursor.
     */
    private MatrixCursor convertToCursor(ArrayList<String> values) {
        MatrixCursor cursor = new MatrixCursor(columns);
        int j = 0;
        for (int i = 0; i < values.size(); i++) {
            j++;
            cursor.addRow(new String[] { Integer.toString(j),
                    values.get(i) });
        }
        return cursor;
    }

    /**
     * Starts the given activity, then finishes the host.
     */
    private void launcherActivity(Class<?> class1) {
        startActivity(new Intent(getActivity(), class1));
        getActivity().finish();
    }

    /**
     * Creates the table helper on first use and reuses it afterwards.
     */
    private App_Table getTableObject() {
        if (table == null) {
            table = new App_Table(bsecure);
        }
        return table;
    }

	/**
	 * On status "0", each id in comid is marked as trashed in the local MESSAGES table and its row
	 * is removed, with a single redraw at the end. For example, "12,40" handles two mails. The
	 * reply's currentversion text is shown in any case; org.json's optString gives "" when the key
	 * is missing.
	 */
	private void parseMoveToTrashResponse(Object obj) throws JSONException {
		if(obj != null) {
			JSONObject jsonObject = new JSONObject(obj.toString());
            if (jsonObject.optString("status").equalsIgnoreCase("0")) {
                String[] all_comm = comid.split(",");
                for (int i = 0; i < all_comm.length; i++) {
                    getTableObject().getFoldertoTrash("MESSAGES", all_comm[i], item.getAttribute("foldername"));
                    adapter.removeItem(all_comm[i]);
                }
                adapter.notifyDataSetChanged();
            }
			bsecure.showToast(jsonObject.optString("currentversion"));
		}
    }

    /**
     * Same as the trash parse, but each id is moved in the local table to the folder held in type.
     */
    private void parseMoveToInboxResponse(Object obj) throws JSONException {
        if(obj != null) {
            JSONObject jsonObject = new JSONObject(obj.toString());
            if (jsonObject.optString("status").equalsIgnoreCase("0")) {
                String[] all_comm = comid.split(",");
                for (int i = 0; i < all_comm.length; i++) {
                    getTableObject().getInboxtoFolder("MESSAGES", all_comm[i], type);
                    adapter.removeItem(all_comm[i]);
                }
                adapter.notifyDataSetChanged();
            }
            bsecure.showToast(jsonObject.optString("currentversion"));
        }
    }

    /**
     * Posts an empty JSON object with the auth id in the X-AUTHID header as reply type 1008;
     * onFinish has no case for that type.
     */
    private void folderTest(String authId) {
        String url = AppSettings.getInstance(getActivity()).getPropertyValue("newmailrecevie");
        JSONObject jObj = new JSONObject();
      Item ss = new Item("");
        ss.setAttribute("X-AUTHID",authId);

        HTTPostJson http = new HTTPostJson(FolderMessageList.this,getActivity(),jObj.toString(),1008);
        http.setContentType("application/json");
        http.setHeaders(ss);
        http.execute(new String[] { url, "" });
    }
}
