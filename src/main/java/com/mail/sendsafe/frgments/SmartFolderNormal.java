/*
 * Shows the mail list of one smart folder, loaded from a server by its sfid, and lets the user
 * move selected messages to trash or to the inbox. Each request goes out through HTTPPostTask or
 * HTTPostJson with an integer id, and the reply comes back through onFinish or onError, which
 * switch on that id: 1 and 9 replace the list, 2 and 15 append a page, 17 puts new mail first, 3
 * and 5 finish a move, and 4 fills contact suggestions. The static folderName must be set through
 * ItemsData before the view is created, because the first load runs in onActivityCreated.
 * Selection runs through an ActionMode whose callback starts the moves and clears the selection
 * when it ends, while comid carries the chosen ids from a move request to its reply.
 */
package com.mail.sendsafe.frgments;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.BaseColumns;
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
import com.mail.sendsafe.Login;
import com.mail.sendsafe.PublicDomains;
import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.MailListingAdapter;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.helper.EndlessRecyclerOnScrollListener;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is both the adapter's row listener and the network callback for every request it
 * sends, so onFinish and onError can tell replies apart only by their integer id.
 */
public class SmartFolderNormal extends ParentFragment implements MailListingAdapter.MessageAdapterListener, IItemHandler {

    private View layout = null;
    private Bsecure bsecure = null;

    private RecyclerView mRecyclerView = null;

    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    private MailListingAdapter adapter = null;

    private String total_pages = "0";

    /**
     * Set by refresh and cleared in onHiddenChanged once the fragment is shown again.
     */
    private boolean isRefresh = false;
    /**
     * Static, so one sfid is shared by every instance. ItemsData writes it, and every folder
     * request and move reads it.
     */
    private static  String folderName ;
    private int tempId = -1;

    /**
     * Comma-joined compose ids collected for a pending move. It is reset to "" at the start of each
     * selection pass, in onError and after a type 3 or 5 reply.
     */
    private String comid = "";

    private SearchView searchView = null;
    private SearchView.SearchAutoComplete autoCompleteTextView = null;
    private SearchFeedResultsAdaptor mSearchViewAdapter = null;

    private EndlessRecyclerOnScrollListener recycScollListener = null;
    private String foldername;
    private Item item = null;
    private App_Table table;
    private String timeStamp = "0";
    /**
     * Written, together with securestartTime, from the starttimestamp of a type 17 reply.
     */
    private String startTime = "0";
    private String securetimeStamp = "0";
    private String securestartTime = "0";
    private String secure_tag = "No";
    /**
     * Passed as the last argument to getInboxtoFolder when a move to the inbox succeeds. Inside
     * onFinish this field is hidden by the method's own type parameter.
     */
    private String type = "inbox";
    private String countrow = "No";

    //ACTION BAR

    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;

    /**
     * Column layout of the suggestion cursor built by convertToCursor: a numeric _ID, which
     * Android cursor adapters require, plus the address in TITLE.
     */
    public static String[] columns = new String[] { BaseColumns._ID, "TITLE" };
    /**
     * Sent as the "type" attribute when the search view is opened. Nothing in this class changes
     * it from "No".
     */
    private String sec_tag = "No";

    /**
     * Rows are numbered from 1 in list order, so ["first", "second"] gives the rows (1, first) and
     * (2, second). An empty list gives an empty cursor.
     */
    private MatrixCursor convertToCursor(ArrayList<String> items) {
        MatrixCursor cursor = new MatrixCursor(columns);
        int i = 0;
        for (int aj = 0; aj < items.size(); aj++) {
            i++;
            String name = items.get(aj);
            String[] temp = new String[] { Integer.toString(i), name };
            cursor.addRow(temp);
        }
        return cursor;
    }

    /**
     * Posts an empty JSON body with the auth id in the X-AUTHID header under request id 1008.
     * onFinish has no branch for 1008, so its reply only hides the middle progress bar there.
     */
    private void folderTest(final String authId) {
        String url = AppSettings.getInstance(getActivity()).getPropertyValue("newmailrecevie");
        JSONObject jobj = new JSONObject();
        Item item = new Item("");
        item.setAttribute("X-AUTHID", authId);
        HTTPostJson httpPostJson = new HTTPostJson(this, getActivity(), jobj.toString(), 1008);
        httpPostJson.setContentType("application/json");
        httpPostJson.setHeaders(item);
        httpPostJson.execute(url, "");
    }

    /**
     * Loads a page of the smart folder with the X-LIST-TYPE header "new" and creates and attaches
     * the adapter on first use. The type argument becomes the reply id, so getData(1, "0") makes
     * onFinish replace the whole list. getView() is read outside the try, so the view must exist.
     * Exceptions from building or sending the request are caught and ignored.
     */
    private void getData(final int type, final String pageNo) {
        View view = getView();
        // The no-data label is hidden before the request. A type 1 reply with no rows shows it
        // again.
        view.findViewById(R.id.no_data_found).setVisibility(View.GONE);
        try {
            if (adapter == null) {
                adapter = new MailListingAdapter(bsecure, this);
                mRecyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("smartfolder_search");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("sfid", folderName);
            jsonObj.put("server", "Yes");
            jsonObj.put("pageno", pageNo);
            Item headerItem = new Item("");
            headerItem.setAttribute("X-LIST-TYPE", "new");
            HTTPPostTask httpPostTask = new HTTPPostTask(getActivity(), this);
            httpPostTask.disableProgress();
            httpPostTask.setHeaders(headerItem);
            httpPostTask.userRequest("", type, url, jsonObj.toString(), 1);
        } catch (Exception ec) {
        }
    }

    /**
     * Sends the same request as getData, but with X-LIST-TYPE "old" and an integer page number.
     * The scroll listener calls it with id 2, so the reply is appended instead of replacing the
     * list. Here the view lookup is inside the try, so a failure is printed instead of thrown.
     */
    private void getDataNew(final int type, final int pageNo) {
        try {
            View view = getView();
            view.findViewById(R.id.no_data_found).setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MailListingAdapter(getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("smartfolder_search");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("sfid", folderName);
            jsonObj.put("server", "Yes");
            jsonObj.put("pageno", pageNo);
            Item headerItem = new Item("");
            headerItem.setAttribute("X-LIST-TYPE", "old");
            HTTPPostTask httpPostTask = new HTTPPostTask(getActivity(), this);
            httpPostTask.disableProgress();
            httpPostTask.setHeaders(headerItem);
            httpPostTask.userRequest("", type, url, jsonObj.toString(), 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the user's email and the typed filter to the contact search under id 4. The type 4
     * branch of onFinish turns the "emails_det" entries into dropdown suggestions.
     */
    private void getSearchContacts(String filterQuery) {
        try {
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("searchContacts");
            JSONObject searchQuery = new JSONObject();
            searchQuery.put("email", bsecure.getFromStore("email"));
            searchQuery.put("searchdata", filterQuery);
            HTTPostJson httpPostJson = new HTTPostJson(this, getActivity(), searchQuery.toString(), 4);
            httpPostJson.setContentType("application/json");
            httpPostJson.execute(url, "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the local table helper on first use. Only the move replies need it.
     */
    private App_Table getTableObject() {
        if (table == null) {
            table = new App_Table(bsecure);
        }
        return table;
    }

    /**
     * Starts clz and finishes the hosting activity, which takes the fragment with it. onFinish
     * calls it when the server reports status "-1".
     */
    private void launcherActivity(Class clz) {
        Intent i = new Intent(getActivity(), clz);
        startActivity(i);
        getActivity().finish();
    }

    /**
     * Joins the composeid of every row whose "checked" attribute is "y" into comid. If any were
     * found, it posts them in the X-BSECURE-IDS header under id 3. Each id is added with a leading
     * comma and the first comma is cut off: ids 12 and 40 give ",12,40", then "12,40". With
     * nothing checked, no request is sent and no progress dialog opens.
     */
    private void moveMailToTrash() {
        try {
            adapter.resetAnimationIndex();
            comid = "";
            final int len = adapter.getItems().size();
            for (int i = 0; i < len; i++) {
                Item item = (Item) adapter.getItems().get(i);
                if (item.getAttribute("checked").equalsIgnoreCase("y")) {
                    comid += "," + item.getAttribute("composeid");
                }
            }
            if (comid.trim().length() != 0) {
                comid = comid.substring(1);
                String url = AppSettings.getInstance(bsecure).getPropertyValue("foldertotrash");
                JSONObject json = new JSONObject();
                json.put("email", bsecure.getFromStore("email"));
                json.put("foldername",folderName);
                Item headers = new Item("");
                headers.setAttribute("X-BSECURE-IDS", comid);
                HTTPostJson httpPostJson = new HTTPostJson(this, getActivity(), json.toString(), 3);
                httpPostJson.setContentType("application/json");
                httpPostJson.setHeaders(headers);
                httpPostJson.execute(url, "");
                // The progress dialog opened here is closed by the type 3 branch of onFinish.
                // An error reply goes to onError, which also closes it.
                Utils.showProgress(getString(R.string.pwait), getActivity());
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    /**
     * Works the same way as moveMailToTrash but posts to the folderToInbox address under id 5, so
     * the reply goes to parseMoveToInboxResponse.
     */
    private void moveToInbox() {
        try {
            adapter.resetAnimationIndex();
            comid = "";
            final int len = adapter.getItems().size();
            for (int i = 0; i < len; i++) {
                Item item = (Item) adapter.getItems().get(i);
                if (item.getAttribute("checked").equalsIgnoreCase("y")) {
                    comid += "," + item.getAttribute("composeid");
                }
            }
            if (comid.trim().length() != 0) {
                comid = comid.substring(1);
                String url = AppSettings.getInstance(bsecure).getPropertyValue("folderToInbox");
                JSONObject json = new JSONObject();
                json.put("email", bsecure.getFromStore("email"));
                json.put("foldername",folderName);
                Item headers = new Item("");
                headers.setAttribute("X-BSECURE-IDS", comid);
                HTTPostJson httpPostJson = new HTTPostJson(this, getActivity(), json.toString(), 5);
                httpPostJson.setContentType("application/json");
                httpPostJson.setHeaders(headers);
                httpPostJson.execute(url, "");
                // Closed by the type 5 branch of onFinish or by onError.
                Utils.showProgress(getString(R.string.pwait), getActivity());
            }
        } catch (Exception ec) {
            ec.printStackTrace();
        }
    }

    /**
     * Creates the fragment with no arguments. folderName has to be set separately through
     * ItemsData.
     */
    public static SmartFolderNormal newInstance() {
        SmartFolderNormal view = new SmartFolderNormal();
        return view;
    }

    /**
     * On status "0", each id in comid is moved in the local MESSAGES table with getInboxtoFolder,
     * using the type field ("inbox"), and its row is removed from the adapter. The
     * "currentversion" text is shown as a toast whatever the status is, and a null reply does
     * nothing. It must run before comid is cleared, because the ids come from that field.
     */
    private void parseMoveToInboxResponse(Object response) throws JSONException {
        if (response != null) {
            JSONObject jsonObject = new JSONObject(response.toString());
            String status = jsonObject.optString("status");
            if (status.equalsIgnoreCase("0")) {
                String[] array = comid.split(",");
                for (int i = 0; i < array.length; i++) {
                    getTableObject().getInboxtoFolder("MESSAGES", array[i], type);
                    adapter.removeItem(array[i]);

                }
                adapter.notifyDataSetChanged();
            }
            bsecure.showToast(jsonObject.optString("currentversion"));
        }
    }

    /**
     * Mirrors parseMoveToInboxResponse but calls getFoldertoTrash with the folder name. For comid
     * "12,40" there are two local updates and two row removals, then one redraw.
     */
    private void parseMoveToTrashResponse(Object response) throws JSONException {
        if (response != null) {
            JSONObject jsonObject = new JSONObject(response.toString());
            String status = jsonObject.optString("status");
            if (status.equalsIgnoreCase("0")) {
                String[] array = comid.split(",");
                for (int i = 0; i < array.length; i++) {
                    getTableObject().getFoldertoTrash("MESSAGES", array[i], folderName);
                    adapter.removeItem(array[i]);
                }
                adapter.notifyDataSetChanged();
            }
            bsecure.showToast(jsonObject.optString("currentversion"));
        }
    }

    /**
     * Posts an email search within the folder to "folder_sce_search", with the page number sent as
     * a string. The id picks the onFinish branch. The middle progress bar shown here is hidden at
     * the start of onFinish or in onError.
     */
    private void searchContentSecure(int id, String searchEmail, int page) {
        View view = getView();
        view.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        try {
            if (adapter == null) {
                adapter = new MailListingAdapter(getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_sce_search");
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("email", bsecure.getFromStore("email"));
            jsonObj.put("foldername",folderName);
            jsonObj.put("searchemail", searchEmail);
            jsonObj.put("pageno", page + "");
            HTTPPostTask httpPostTask = new HTTPPostTask(getActivity(), this);
            httpPostTask.disableProgress();
            httpPostTask.userRequest("", id, url, jsonObj.toString(), 1);
        } catch (Exception ec) {
        }
    }

    //ACTION BAR

    private void toggleSelection(int position) {
        // Requires actionMode to be set, which onIconClicked does first. When the last selected
        // row is cleared, the FAB comes back and finishing the mode runs onDestroyActionMode.
        // Otherwise the mode title shows the count, such as "3" for three rows.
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

    @Override
    public String getFragmentName() {
        return "";
    }

    /**
     * Runs after onCreateView, so layout is already set. It builds the list, attaches a scroll
     * listener that fetches further pages, and starts the first load with getData(1, "0").
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final LinearLayoutManager llm = new LinearLayoutManager(bsecure);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // onLoadMoreData requests the page number the listener passes in under id 2, so onFinish
        // appends the rows. Without network, the bar is hidden and no request is sent.
        recycScollListener = new EndlessRecyclerOnScrollListener(llm) {

            @Override
            public void onLoadMoreData(int page) {
                if (bsecure.checkNetworkAvailability()) {
                    getDataNew(2, page);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
                } else
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            }
        };
        mRecyclerView.addOnScrollListener(recycScollListener);
        // An adapter that onDestroyView kept because a selection was active is attached to the new
        // RecyclerView. getData then keeps using it instead of creating another.
        if (adapter != null) {
            mRecyclerView.setAdapter(adapter);
        }
        setHasOptionsMenu(true);
        getData(1, "0");

        //ACTION BAR
        actionModeCallback = new SmartFolderNormal.ActionModeCallback();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onAttach(Context context) {
        // The host must be Bsecure, or the cast throws ClassCastException. Almost every method
        // here uses bsecure afterwards.
        super.onAttach(context);
        bsecure = (Bsecure) context;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final android.view.MenuInflater inflater) {
        // Replaces the menu with menu_main only while the drawer is closed. While the drawer is
        // open, the current menu is left as it is.
        if (bsecure.isDrawerOpen() == false) {
            menu.clear();
            inflater.inflate(R.menu.menu_main, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the list layout and sets up pull-to-refresh, which starts disabled and is enabled
     * by the first list reply or by an error. A refresh resets the scroll listener, reloads page 0
     * with id 1 and sends folderTest. Without network it stops the spinner and shows a toast.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.activity_main, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark,
                R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
        mSwipeRefreshLayout.setEnabled(false);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                recycScollListener.resetValue();
                if (bsecure.checkNetworkAvailability()) {
                    getData(1, "0");
                    folderTest(bsecure.getFromStore("authid"));
                    getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                    bsecure.showToast("No network found");
                }
            }
        });
        // FAB clicks go to the host activity, which must therefore implement View.OnClickListener.
        layout.findViewById(R.id.fab).setOnClickListener(bsecure);
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // With a selection still active, the adapter and views are kept, the selection is cleared
        // and the action mode ends. Otherwise everything is released, and adapter, mRecyclerView and layout become
        // null.
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
            layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
            if (actionMode != null) {
                actionMode.finish();
            }
            actionMode = null;
            // The redraw is posted to the RecyclerView's queue, so it runs after the current pass
            // and not in the middle of teardown.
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

    /**
     * Ends any pull-to-refresh and enables it again, then shows the message. It closes the move
     * progress dialog only for ids 3 and 5, and clears comid so a failed move leaves no old ids
     * behind. The view is checked for null because a reply can arrive after the view is gone.
     */
    @Override
    public void onError(final String message, final int type) {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        bsecure.showToast(message);
        if (type == 3 || type == 5) {
            Utils.dismissProgress();
        }
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
        }
        comid = "";
    }

    @Override
    public void onFinish(Object data, final int type) {
        try {
            // Every reply hides the middle bar first. An exception in any branch, including one
            // from a missing view, is printed, and the rest of that branch is skipped.
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            switch (type) {
                // Full reload. Status "-1" opens PublicDomains, finishes the activity and shows
                // the session message. Otherwise the "mail_detail" vector replaces the list. An
                // empty or missing list clears the rows and shows the no-data label.
                case 1:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    if (data != null) {
                        Item item = (Item) data;
                        if (item.get("status").toString().equalsIgnoreCase("-1")) {
                            launcherActivity(PublicDomains.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                        } else {
                            Vector vector = (Vector) item.get("mail_detail");
                            if (vector != null && vector.size() > 0) {
                                adapter.setItems(vector);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
                    }
                    break;
                // Next page from scrolling. The rows are added to the end of the adapter's current
                // vector, and an empty page leaves the list unchanged.
                case 2:
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    if (data != null) {
                        Item item = (Item) data;
                        if (item.get("status").toString().equalsIgnoreCase("-1")) {
                            launcherActivity(PublicDomains.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                        } else {
                            Vector vector = (Vector) item.get("mail_detail");
                            if (vector != null && vector.size() > 0) {
                                Vector vctr = adapter.getItems();
                                vctr.addAll(vector);
                                adapter.setItems(vctr);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Contact suggestions. The dropdown changes only for status "0" with a non-empty
                // "emails_det" array. Blank "useremails" entries are dropped, and the rest become
                // cursor rows through convertToCursor.
                case 4:
                    if (data != null) {
                        JSONObject jsonObject = new JSONObject(data.toString());
                        if (jsonObject.has("status")) {
                            String status = jsonObject.optString("status");
                            if (status.equalsIgnoreCase("0")) {
                                JSONArray array = jsonObject.getJSONArray("emails_det");
                                if (array != null && array.length() > 0) {
                                    ArrayList<String> autoContacts = new ArrayList<String>();
                                    for (int a = 0; a < array.length(); a++) {
                                        String emailId = array.getJSONObject(a).optString("useremails").trim();
                                        if (emailId.length() > 0) {
                                            autoContacts.add(emailId);
                                        }
                                    }
                                    MatrixCursor matrixCursor = convertToCursor(autoContacts);
                                    mSearchViewAdapter.changeCursor(matrixCursor);
                                    mSearchViewAdapter.notifyDataSetChanged();
                                    autoCompleteTextView.showDropDown();
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    // The dialog opened by moveMailToTrash is closed before parsing, so it closes
                    // even if parsing throws.
                    Utils.dismissProgress();
                    parseMoveToTrashResponse(data);
                    // comid is cleared only after the parse that reads it. If the parse throws,
                    // the catch skips this line, and the next selection pass resets comid.
                    comid = "";
                    // A full reload with id 1 follows, so the list shows the server's state after
                    // the move.
                    getData(1, "0");
                    break;
                case 5:
                    // The dialog opened by moveToInbox is closed first. The parse then updates the
                    // local table and rows, and a full reload follows.
                    Utils.dismissProgress();
                    parseMoveToInboxResponse(data);
                    comid = "";
                    getData(1, "0");
                    break;
                // Handles a reply like case 2, appending rows, but status "-1" opens Login instead
                // of PublicDomains.
                case 15:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    if (data != null) {
                        Item item = (Item) data;
                        if (item.get("status").toString().equalsIgnoreCase("-1")) {
                            launcherActivity(Login.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                        } else {
                            Vector vector = (Vector) item.get("mail_detail");
                            if (vector != null && vector.size() > 0) {
                                Vector vctr = adapter.getItems();
                                vctr.addAll(vector);
                                adapter.setItems(vctr);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Handles a reply like case 1, but status "-1" opens Login. When the list is
                // empty, the current rows stay and the no-data label is not shown.
                case 9:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    if (data != null) {
                        Item item = (Item) data;
                        if (item.get("status").toString().equalsIgnoreCase("-1")) {
                            launcherActivity(Login.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                        } else {
                            Vector vector = (Vector) item.get("mail_detail");
                            if (vector != null && vector.size() > 0) {
                                adapter.setItems(vector);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // New-mail merge. The reply is used only when it carries "starttimestamp". A
                // non-empty value is stored in both start times, the mail counts are updated, and
                // new rows go before the existing ones, so existing [A, B] with new [C] gives [C,
                // A, B]. On "-1" the activity is only finished.
                case 17:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    if (data != null) {
                        Item item = (Item) data;
                        if (item.get("status").toString().equalsIgnoreCase("-1")) {
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                        } else {
                            Object obj = item.get("starttimestamp");
                            if (obj != null) {
                                if (obj != null && obj.toString().length() > 0) {
                                    securestartTime = obj.toString().trim();
                                    startTime = securestartTime;
                                }
                                bsecure.updateMailCounts(item);
                                Vector vector = (Vector) item.get("mail_detail");
                                if (vector != null && vector.size() > 0) {
                                    if(adapter.getCount()>0){
                                        vector.addAll(adapter.getItems());
                                    }
                                    adapter.setItems(vector);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFragmentChildClick(final View view) {
        // The row is found from the clicked view's layout position, and its Item is opened with
        // showComposeViewMessagePage.
        int position = mRecyclerView.getChildLayoutPosition(view);
        Item item = (Item) adapter.getItems().get(position);
        bsecure.showComposeViewMessagePage(item);
        super.onFragmentChildClick(view);
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Clears the flag that refresh set once the fragment is shown again. No reload happens
        // here.
        if (hidden == false && isRefresh) {
            isRefresh = false;
        }
    }

    @Override
    public void onIconClicked(int position) {
        // The action mode starts only on the first icon click, and later clicks reuse it.
        // toggleSelection then updates the mode or finishes it.
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    @Override
    public void onMessageRowClicked(int position) {
        // The Item held in the adapter's list gets "server" = "No" and its list position as
        // "positionview" before it is opened, so these attributes stay on the row afterwards.
        Item item = (Item) adapter.getItems().get(position);
        item.setAttribute("server", "No");
        item.setAttribute("positionview", String.valueOf(position));
        bsecure.showComposeViewMessagePageNormal(item);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean selectedItem = false;
        // Search opens the folder search view with sec_tag and the current folderName. Other items
        // go to the parent class.
        if (item.getItemId() == R.id.action_search) {
            Item mItem = new Item("");
            mItem.setAttribute("type",sec_tag);
            mItem.setAttribute("foldername",folderName);
            bsecure.showFolderSearchView(mItem);
            selectedItem = true;
        } else
            selectedItem = super.onOptionsItemSelected(item);
        return selectedItem;
    }

    @Override
    public void onRowLongClicked(int position) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void refresh() {
        // Only sets the flag and does not reload anything.
        isRefresh = true;
    }

    public void removeItem(final String composeId) {
        // Removes the row with that compose id. Before an adapter exists, the call does nothing.
        if (adapter != null) {
            adapter.removeItem(composeId);
            if (adapter.getCount() == 0)
                ;
        }
    }

    @Override
    public void setUserVisibleHint(final boolean visible) {
        super.setUserVisibleHint(visible);
        // Each time the fragment becomes visible while its view exists, pull-to-refresh is
        // disabled and page 0 is reloaded with id 1. The reply enables refresh again. Before the
        // view exists, the first load is left to onActivityCreated.
        if (visible) {
            if (getView() != null) {
                mSwipeRefreshLayout.setEnabled(false);
                getData(1, "0");
            }
        }
    }

    @Override
    public void swipeToDelete(int position) {

    }

    @Override
    public void swipeToFolder(int position) {

    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onActionItemClicked(ActionMode action, MenuItem item) {
            // The move runs before action.finish(), so the checked rows are read before
            // onDestroyActionMode clears the selection.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    moveMailToTrash();
                    action.finish();
                    return true;
                case R.id.action_folder_move:
                    moveToInbox();
                    action.finish();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode action, Menu menu) {
            // Pull-to-refresh stays disabled for as long as the mode is open, and
            // onDestroyActionMode enables it again.
            action.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs whenever the mode ends, whether after a move, after toggleSelection empties the
            // selection or when the user closes it. Setting actionMode to null lets the next icon
            // click start a new mode.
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

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }
    }

    public void updateView(String sfid,String subfolderid){
        // Only sfid reaches removeItem, so the row whose compose id equals it is removed.
        // subfolderid is not read.
        removeItem(sfid);
    }

    public static Item ItemsData(Item item){
        // Writes the static folderName from the item's "sfid" and returns the same item. It has to
        // run before the view is created so that the first getData sends the right folder.
        folderName = item.getAttribute("sfid");
        return item;
    }
}
