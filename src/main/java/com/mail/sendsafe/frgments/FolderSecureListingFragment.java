/*
 * Shows the mail list of one secure folder, fetched from the server in pages keyed by timestamps,
 * and lets the user select rows to move to trash or back to the inbox. Each HTTPPostTask or
 * HTTPostJson request carries a request code, and the result comes back through onFinish or
 * onError, where that code decides how the response changes the adapter: replace the list, append
 * an older page, prepend newer mails, or drop moved rows. The folder name is a static field set
 * through ItemsData, and the list, search and move requests all send it, so it has to be set
 * before the fragment loads. timeStamp carries the end timestamp of the last response into the
 * next page request. comid holds the comma-joined ids of a pending move until its response is
 * parsed.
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
 * Acts as the adapter's row listener and as the IItemHandler that every request in this class
 * reports back to.
 */
public class FolderSecureListingFragment extends ParentFragment implements MailListingAdapter.MessageAdapterListener, IItemHandler {

    private View layout=null;
    private Bsecure bsecure=null;
    private RecyclerView mRecyclerView=null;
    private SwipeRefreshLayout mSwipeRefreshLayout=null;
    private MailListingAdapter adapter=null;
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    /**
     * Holds the end timestamp of the newest list response and is sent as the token when the next,
     * older page is requested on scroll.
     */
    private String total_pages="0";



    /**
     * Set by refresh() and cleared when the fragment is shown again in onHiddenChanged.
     */
    private boolean isRefresh=false;

    private int tempId=-1;

    /**
     * Comma-separated composeid values of the rows sent in a move request. It stays filled until
     * onFinish or onError clears it, because the response parser splits it to know which rows to
     * remove.
     */
    private String comid="";


    private SearchView searchView=null;
    private SearchView.SearchAutoComplete autoCompleteTextView=null;
    /**
     * Static, so one value is shared by every instance of this fragment and outlives any single
     * instance.
     */
    private static String folderName;
    /**
     * Cursor columns for search suggestions: an _ID, which a cursor adapter requires, plus the
     * suggestion text.
     */
    public static String[] columns={ BaseColumns._ID,"TITLE" };
    private SearchFeedResultsAdaptor mSearchViewAdapter=null;
    private RecyclerOnScrollListener recycScollListener=null;


    private Item item=null;

    /**
     * Starts at "0", the same token getData sends for a first-page load, and falls back to "0"
     * when a response has no endtimestamp.
     */
    private String timeStamp="0";
    /**
     * Take the starttimestamp of a response, both on a full reload and when newer mails are merged
     * in.
     */
    private String startTime="0";
    private String securetimeStamp="0";
    private String securestartTime="0";
    private String secure_tag="No";
    private String foldername;
    /**
     * Target folder passed to the local table when rows are moved back to the inbox.
     */
    private String type="inbox";
    private String countrow="No";
    /**
     * Sent as the "type" attribute when the folder search view opens.
     */
    private String sec_tag="Yes";

    private App_Table table;

    /**
     * Creates the App_Table on first use with the host activity and reuses it for every later
     * local update.
     */
    private App_Table getTableObject(){

        if(table==null) {
            table = new App_Table(bsecure);
        }
        return table;
    }

    /**
     * Stores the item's "foldername" attribute in the shared static field and returns the same
     * item unchanged, so a caller can set the folder while passing the item along.
     */
    public static Item ItemsData(Item item){

        folderName=item.getAttribute("foldername");

        return item;
    }


    public static FolderSecureListingFragment newInstance() {
        FolderSecureListingFragment fragment = new FolderSecureListingFragment();

        return fragment;
    }



    @Override
    public String getFragmentName() {
        return "";
    }

    /**
     * Reloads the first page each time the fragment becomes visible, but only once its view
     * exists. Swipe refresh stays off until case 1 of onFinish, or onError, turns it back on.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser&&getView()!=null){
            mSwipeRefreshLayout.setEnabled(false);

            getData(1,"0");
        }
    }



    /**
     * Runs after onCreateView, so layout is already inflated. An adapter kept by onDestroyView,
     * while rows were still selected, is attached again here and not rebuilt.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RecyclerView.LayoutManager mLayoutManager=new LinearLayoutManager(bsecure);
        mRecyclerView=(RecyclerView)layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        if(adapter!=null){
            mRecyclerView.setAdapter(adapter);
        }

        // Loads the next, older page as the list nears its end, using the end timestamp of the
        // last response. Without a network it only hides the middle progress bar, so no page is
        // requested.
        recycScollListener=new RecyclerOnScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMoreData(int currentPage) {

                if(bsecure.checkNetworkAvailability()){

                    if(currentPage>=1){

                        getDataNew(2,timeStamp);
                        getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
                    }
                }
                else{

                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                }

            }
        };

        mRecyclerView.addOnScrollListener(recycScollListener);

        setHasOptionsMenu(true);

        // First load sends request code 1 with token "0", so the response replaces whatever the
        // adapter holds.
        getData(1,"0");



        // callback for action mode
        actionModeCallback = new ActionModeCallback();

        getActivity().supportInvalidateOptionsMenu();

    }



    /**
     * The host must be a Bsecure activity; the cast throws ClassCastException otherwise. Every
     * network call and navigation here goes through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bsecure=(Bsecure)context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout=inflater.inflate(R.layout.activity_main,container,false);
        mSwipeRefreshLayout=(SwipeRefreshLayout)layout.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,R.color.colorPrimaryDark,R.color.colorPrimaryDark);
        // Stays off until the first response or error arrives, which stops a pull-to-refresh while
        // the initial load is still running.
        mSwipeRefreshLayout.setEnabled(false);


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                    // Resets the scroll listener's paging state so that loading more starts again
                    // from the freshly loaded first page.
                    recycScollListener.resetValue();

                if(bsecure.checkNetworkAvailability()){

                    getData(1,"0");

                    // Sends request code 1008, which no case in onFinish handles, so its response
                    // only hides the middle progress bar.
                    folderTest(bsecure.getFromStore("authid"));
                    getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);

                }

                else{

                    // With no network nothing is requested, so the spinner has to be stopped here
                    // or it would keep turning.
                    mSwipeRefreshLayout.setRefreshing(false);
                    bsecure.showToast("No network found");
                }
            }
        });

        // The floating button's clicks go to the host activity, not to this fragment.
        layout.findViewById(R.id.fab).setOnClickListener(bsecure);

        return layout;
    }


    /**
     * Replaces the menu with the main menu only while the navigation drawer is closed, so the
     * drawer's own menu is not overwritten.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        if(!bsecure.isDrawerOpen()){

            menu.clear();
            inflater.inflate(R.menu.menu_main, menu);
        }

        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * The search action hands the folder name and sec_tag to the activity's folder search view and
     * reports the event consumed; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean returnValues=true;

        final int idSearch=R.id.action_search;

        if(item.getItemId()==idSearch){


            Item item1=new Item("");
            item1.setAttribute("type",sec_tag);
            item1.setAttribute("foldername", this.folderName);
            bsecure.showFolderSearchView(item1);

        }else{

            returnValues=super.onOptionsItemSelected(item);
        }
        return returnValues;
    }

    @Override
    public void onFragmentChildClick(View v) {

        // Maps the clicked child view to its adapter position, which is used as an index into the
        // adapter's item vector.
        int position = mRecyclerView.getChildLayoutPosition(v);
        Item item = (Item) adapter.getItems().get(position);

        bsecure.showComposeViewMessagePage(item);

        super.onFragmentChildClick(v);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        if(!hidden&&isRefresh){

            isRefresh=false;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {


        // With rows still selected, the selection is cleared, the action mode ends and the adapter
        // and views are kept. The cleanup in the else branch runs only when nothing is selected.
        if(adapter.getSelectedItemCount()>0){

            adapter.clearSelections();
            layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
            if(actionMode!=null){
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

        }
        else{

            adapter.clear();
            adapter.notifyDataSetChanged();
            adapter=null;
            mRecyclerView.removeAllViews();
            mRecyclerView=null;
            secure_tag="No";
            tempId=-1;



            getActivity().supportInvalidateOptionsMenu();

            layout=null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Stops the refresh spinner and turns swipe refresh back on, so the user can retry after any
     * failed request.
     */
    @Override
    public void onError(String errorMsg, int errorCode) {

        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
        bsecure.showToast(errorMsg);
        // Codes 3 and 5 are the request codes of the two move calls, and those calls are the only
        // ones here that open the progress dialog.
        if(errorCode==3||errorCode==5){
            Utils.dismissProgress();
        }
        if(getView()!=null){
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
        }
        // Forgets the ids of a failed move so the next selection starts from an empty string.
        comid="";


    }




    /**
     * Dispatches each response by its request code. The whole switch sits in one try block, so a
     * missing key, a bad cast or a null view in any case is printed and the rest of that case is
     * skipped.
     */
    @Override
    public void onFinish(Object result, int reqCode) {

        try{

            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);

            switch (reqCode){



                // Full reload. A status of "-1" ends the session and the break leaves the switch
                // at once. A non-empty mail_detail replaces the list and breaks before the
                // empty-state code below it.
                case 1:

                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);

                    if (result != null) {
                        Item item1 = (Item) result;
                        if (item1.get("status").toString().equalsIgnoreCase("-1")) {

                            launcherActivity(PublicDomains.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                            break;
                        }

                        // A missing endtimestamp resets the paging token to "0". An empty one
                        // leaves the previous token as it was.
                        Object obj = item1.get("endtimestamp");
                        if (obj == null) {

                            timeStamp = "0";
                        }

                        if (obj != null && obj.toString().length() > 0) {

                            timeStamp = obj.toString().trim();
                        }

                        Object obj1 = item1.get("starttimestamp");
                        if (obj1 == null) {

                            securestartTime = "0";
                        }

                        if (obj1 != null && obj1.toString().length() > 0) {

                            securestartTime = obj1.toString().trim();
                            startTime = securestartTime;
                        }

                        // Lets the activity update its folder counters from the same response.
                        bsecure.updateMailCounts(item1);

                        Vector maildetail = (Vector) item1.get("mail_detail");
                        if (maildetail != null && maildetail.size() > 0) {


                            adapter.setItems(maildetail);
                            adapter.notifyDataSetChanged();
                            break;
                        }

                    }

                    // no response or no mails: show the empty state
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);

                    break;

                // Older page from scrolling. The paging token moves forward to the new
                // endtimestamp, and the mails are added after the current rows. For example, rows
                // [A,B] plus the page [C,D] become [A,B,C,D].
                case 2:

                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    if (result != null) {
                        Item item = (Item) result;
                        if (item.get("status").toString().equalsIgnoreCase("-1")) {

                            launcherActivity(PublicDomains.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);

                        } else {

                            // Nothing from this response is used unless it has an endtimestamp,
                            // not even its mails.
                            Object object = item.get("endtimestamp");

                            if (object != null) {


                                if (object != null && object.toString().length() > 0) {

                                    securetimeStamp = object.toString().trim();
                                    timeStamp = securetimeStamp;
                                }

                                Vector mailDetail = (Vector) item.get("mail_detail");
                                if (mailDetail != null && mailDetail.size() > 0) {


                                    Vector newV = adapter.getItems();
                                    newV.addAll(mailDetail);
                                    adapter.setItems(newV);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                    }

                    break;

                // Move-to-trash result. comid is cleared only after the parser has used it, then
                // the first page is reloaded from the server.
                case 3:

                    Utils.dismissProgress();
                    try{
                        parseMoveToTrashResponse(result);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    comid="";
                    getData(1,"0");


                    break;

                // Turns a status "0" response into search suggestions: each non-blank "useremails"
                // value becomes one row of a MatrixCursor, which is swapped into the suggestion
                // adapter and opened as a dropdown.
                case 4:

                    try {

                        if (result != null) {

                            JSONObject jObj1 = new JSONObject(result.toString());
                            if (jObj1.has("status") && jObj1.optString("status").equalsIgnoreCase("0")) {


                                JSONArray emails_det = jObj1.getJSONArray("emails_det");
                                if (emails_det != null && emails_det.length() > 0) {

                                    ArrayList<String> contacts = new ArrayList<>();

                                    for (int i = 0; i < emails_det.length(); i++) {

                                        String emails = emails_det.getJSONObject(i).optString("useremails").trim();
                                        if (emails.length() > 0) {
                                            contacts.add(emails);

                                        }
                                    }


                                    MatrixCursor cursor = convertToCursor(contacts);

                                    mSearchViewAdapter.changeCursor(cursor);
                                    mSearchViewAdapter.notifyDataSetChanged();
                                    autoCompleteTextView.showDropDown();
                                }
                            }
                        }

                    }catch (Exception e){

                        e.printStackTrace();
                    }

                    break;

                // Move-to-inbox result, handled the same way as case 3 but with the inbox parser.
                case 5:

                    Utils.dismissProgress();
                    try{
                        parseMoveToInboxResponse(result);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    comid="";
                    getData(1,"0");

                    break;

                // Search results replace the list when mail_detail is non-empty. An empty result
                // leaves the current rows shown. A status of "-1" sends the user to Login, not to
                // PublicDomains.
                case 9:

                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    Item item10=(Item)result;

                    if(item10!=null){

                        if(item10.get("status").toString().equalsIgnoreCase("-1")){

                            launcherActivity(Login.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);

                        }

                        else{

                            Vector mail_det=(Vector)item10.get("mail_detail");

                            if(mail_det!=null&&mail_det.size()>0){

                                adapter.setItems(mail_det);
                                adapter.notifyDataSetChanged();


                            }
                        }
                    }

                    break;

                // Next page of search results, added after the rows already shown.
                case 15:

                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);
                    Item item17=(Item)result;

                    if(item17!=null){

                        if(item17.get("status").toString().equalsIgnoreCase("-1")){

                            launcherActivity(Login.class);
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                        }
                        else{

                            Vector mail_data=(Vector)item17.get("mail_detail");

                            if(mail_data!=null&&mail_data.size()>0){

                                Vector vector=adapter.getItems();
                                vector.addAll(mail_data);
                                adapter.setItems(vector);
                                adapter.notifyDataSetChanged();

                            }
                        }
                    }

                    break;

                // Newer mails go in front of the existing rows: the response vector gets the
                // current items added after it and then becomes the adapter's list. For example,
                // new [C] with existing [A,B] gives [C,A,B].
                case 17:
                    mSwipeRefreshLayout.setRefreshing(false);
                    mSwipeRefreshLayout.setEnabled(true);

                    if(result!=null){
                        Item item4=(Item)result;
                        if(item4.get("status").toString().equalsIgnoreCase("-1")){
                            getActivity().finish();
                            bsecure.showToast(R.string.pvt_session);
                        }

                        else{
                            Object obj=item4.get("starttimestamp");
                            if(obj!=null){

                                if(obj!=null&&obj.toString().length()>0){

                                    securestartTime = obj.toString().trim();
                                    startTime = securestartTime;
                                }
                                bsecure.updateMailCounts(item4);
                                Vector mail_detail=(Vector)item4.get("mail_detail");

                                if(mail_detail!=null&&mail_detail.size()>0){


                                    if(adapter.getCount()>0){
                                        mail_detail.addAll(adapter.getItems());
                                    }

                                    adapter.setItems(mail_detail);
                                    adapter.notifyDataSetChanged();
                                }
                            }

                        }
                    }
                    break;
            }
        }catch (Exception e){

            e.printStackTrace();
        }



    }

    /**
     * Opens the given activity and finishes the host, so the user cannot navigate back to this
     * list.
     */
    private void launcherActivity(Class<?> cls) {

        Intent intent=new Intent(getActivity(),cls);
        startActivity(intent);
        getActivity().finish();

    }

    public void refresh() {
        isRefresh=true;
    }

    /**
     * The first icon click starts the action mode; later clicks reuse it and only toggle the row.
     */
    @Override
    public void onIconClicked(int pos) {
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }

        toggleSelection(pos);
    }

    /**
     * Marks the item with server "Yes" before the activity opens it.
     */
    @Override
    public void onMessageRowClicked(int pos) {
        Item item = (Item)adapter.getItems().get(pos);

        item.setAttribute("server","Yes");

        bsecure.showComposeViewMessagePage(item);

    }

    @Override
    public void onRowLongClicked(int pos) {
    }



    // Handler on action mode
    private class ActionModeCallback implements android.support.v7.view.ActionMode.Callback {
        /**
         * While rows are selected, swipe refresh is off, so a reload cannot replace the rows being
         * acted on.
         */
        @Override
        public boolean onCreateActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            // disable swipe refresh if action mode is enabled
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {

                case R.id.action_delete:

                    // The selected ids are read and the request is sent before mode.finish(),
                    // because finishing runs onDestroyActionMode, which clears the adapter's
                    // selections.
                    FolderSecureListingFragment.this.moveMailToTrash();
                    mode.finish();
                    return true;

                case R.id.action_folder_move:

                    moveToInbox();
                    mode.finish();
                    return true;

                default:
                    return false;
            }
        }

        /**
         * Returning false tells the action mode that its menu did not change.
         */
        @Override
        public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode, Menu menu) {
            return false;
        }

        /**
         * Runs on every exit from selection mode: a menu action, the back button, or
         * toggleSelection at count zero. The adapter refresh is posted to the RecyclerView so it
         * runs after the current callback returns.
         */
        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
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
     * Keeps the action mode in step with the selection: at zero it shows the floating button and
     * ends the mode; otherwise it hides the button and shows the count as the title, for example
     * "3".
     */
    private void toggleSelection(int pos) {
        adapter.toggleSelection(pos);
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

    //For feed data in cursor
    private MatrixCursor convertToCursor(ArrayList<String> keys) {
        // Numbers rows from 1. For example, ["a@x","b@y"] becomes (1,"a@x") and (2,"b@y").
        int key = 0;

        MatrixCursor cursor = new MatrixCursor(columns);

        for (int i = 0; i < keys.size(); i++) {

            key++;
            String[] temp = new String[2];
            temp[0] = Integer.toString(key);
            temp[1] = keys.get(i);
            cursor.addRow(temp);
        }
        return cursor;
    }

    /**
     * Gathers the composeid of every row whose "checked" attribute is "y", then posts the ids to
     * the folder-to-trash URL with request code 3, and opens the wait dialog that onFinish or
     * onError closes.
     */
    private void moveMailToTrash(){

        try{

            adapter.resetAnimationIndex();

            int size=adapter.getItems().size();
            for (int i=0;i<size;i++){

                Item item=(Item)adapter.getItems().get(i);
                if(item.getAttribute("checked").equalsIgnoreCase("y")){

                    // Each id is added with a leading comma. For example, ids 12 and 40 build
                    // ",12,40".
                    comid+=","+item.getAttribute("composeid");
                }
            }

            if(comid.trim().length()!=0){

                // Removes the leading comma, so ",12,40" becomes "12,40".
                comid=comid.substring(1);

                String folder = AppSettings.getInstance(bsecure).getPropertyValue("foldertotrash");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", bsecure.getFromStore("email"));
                jsonObject.put("foldername", this.folderName);

                Item item1=new Item("");
                // The ids travel in the X-BSECURE-IDS header; the JSON body carries only the email
                // and the folder name.
                item1.setAttribute("X-BSECURE-IDS",comid);
                HTTPostJson httPostJson = new HTTPostJson(this,getActivity(), jsonObject.toString(), 3);
                httPostJson.setContentType("application/json");
                httPostJson.setHeaders(item1);
                httPostJson.execute(folder, "");
                Utils.showProgress(getString(R.string.pwait), getActivity());
            }
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Same as moveMailToTrash, but it uses the folderToInbox URL and request code 5.
     */
    private void moveToInbox() {

        try{

            adapter.resetAnimationIndex();

            int size=adapter.getItems().size();
            for (int i=0;i<size;i++){

                Item item=(Item)adapter.getItems().get(i);
                if(item.getAttribute("checked").equalsIgnoreCase("y")){

                    comid+=","+item.getAttribute("composeid");
                }
            }

            if(comid.trim().length()!=0){

                comid=comid.substring(1);

                String folder = AppSettings.getInstance(bsecure).getPropertyValue("folderToInbox");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("email", bsecure.getFromStore("email"));
                jsonObject.put("foldername", this.folderName);

                Item item1=new Item("");
                item1.setAttribute("X-BSECURE-IDS",comid);
                HTTPostJson httPostJson = new HTTPostJson(this,getActivity(), jsonObject.toString(), 5);
                httPostJson.setContentType("application/json");
                httPostJson.setHeaders(item1);
                httPostJson.execute(folder, "");
                Utils.showProgress(getString(R.string.pwait), getActivity());
            }
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Posts an empty JSON body with the auth id header to the newmailrecevie URL.
     */
    private void folderTest( String authid){

        String test=AppSettings.getInstance(getActivity()).getPropertyValue("newmailrecevie");
        JSONObject jsonBody=new JSONObject();
        Item item=new Item("");
        item.setAttribute("X-AUTHID",authid);
        HTTPostJson json=new HTTPostJson(this,getActivity(),jsonBody.toString(),1008);
        json.setContentType("application/json");
        json.setHeaders(item);
        json.execute(test,"");

    }
    /**
     * Requests the next older page: the body sends the folder and the timestamp token without the
     * email, and the X-LIST-TYPE header is "old". The request's own progress display is turned
     * off, because the caller shows the middle progress bar.
     */
    private void getDataNew(int reqCode, String Token) {
        try{

            getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);


            // A destroyed view leaves adapter null, so it is rebuilt and attached here before any
            // response can use it.
            if(adapter==null){
                adapter=new MailListingAdapter(getActivity(),this);
                mRecyclerView.setAdapter(adapter);

            }

            String project = AppSettings.getInstance(getActivity()).getPropertyValue("folder_secure");


            JSONObject jsonBody = new JSONObject();
            jsonBody.put("foldername", this.folderName);
            jsonBody.put("timestamp",Token);
            Item item=new Item("");
            item.setAttribute("X-LIST-TYPE","old");
            HTTPPostTask httpPostTask = new HTTPPostTask(getActivity(),this);
            httpPostTask.disableProgress();
            httpPostTask.setHeaders(item);
            httpPostTask.userRequest("",reqCode, project, jsonBody.toString(), 1);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the newest mails of the folder with X-LIST-TYPE "new", sending the email, the
     * folder and the token. Any exception while building the request is dropped without a trace.
     */
    private void getData(int reqCode, String Token) {

        getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);

            try{

                if(adapter==null){

                    adapter=new MailListingAdapter(bsecure,this);
                    mRecyclerView.setAdapter(adapter);
                }

                String projet = AppSettings.getInstance(getActivity()).getPropertyValue("folder_secure");


                JSONObject jsonBody = new JSONObject();
                jsonBody.put("email", bsecure.getFromStore("email"));
                jsonBody.put("foldername", this.folderName);
                jsonBody.put("timestamp",Token);
                Item item=new Item("");
                item.setAttribute("X-LIST-TYPE","new");
                HTTPPostTask httpPostTask = new HTTPPostTask(getActivity(),this);
                httpPostTask.disableProgress();
                httpPostTask.setHeaders(item);
                httpPostTask.userRequest("",reqCode, projet, jsonBody.toString(), 1);

            }
            catch(Exception e) {
            }

    }

    /**
     * Searches the folder for an email address, one page at a time, with the given request code.
     * The response cases handle a first search page by replacing the list and a later page by
     * adding to it.
     */
    private void searchContentSecure(int reqCode, String searchTag, int pageNo) {

        getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);

        try{

            if(adapter==null){
                adapter=new MailListingAdapter(getActivity(),this);
                mRecyclerView.setAdapter(adapter);
            }

            String project = AppSettings.getInstance(getActivity()).getPropertyValue("folder_sce_search");


            JSONObject jsonBody = new JSONObject();
            jsonBody.put("email", bsecure.getFromStore("email"));
            jsonBody.put("foldername", this.folderName);
            jsonBody.put("searchemail",searchTag);
            jsonBody.put("pageno",""+pageNo);

            HTTPPostTask httpPostTask = new HTTPPostTask(getActivity(),this);
            httpPostTask.disableProgress();
            httpPostTask.userRequest("",reqCode, project, jsonBody.toString(), 1);
        }
        catch(Exception e) {
        }

    }

    /**
     * On status "0", each id in comid is moved to trash in the local MESSAGES table and its row is
     * removed from the adapter. For example, "12,40" updates two rows. The server's currentversion
     * text is shown as a toast whatever the status.
     */
    private void parseMoveToTrashResponse(Object result) throws JSONException {

        if(result!=null){

            JSONObject jObj = new JSONObject(result.toString());


            String status=jObj.optString("status");
            if(status.equalsIgnoreCase("0")) {

                String[] arr = comid.split(",");

                for (int i = 0; i < arr.length; i++) {

                    getTableObject().getFoldertoTrash("MESSAGES", arr[i],folderName);
                    adapter.removeItem(arr[i]);
                }

                adapter.notifyDataSetChanged();
            }

            String currentversion = jObj.optString("currentversion");
            bsecure.showToast(currentversion);
        }
    }

    private void parseMoveToInboxResponse(Object result) throws JSONException {

        if(result!=null){

            JSONObject jObj = new JSONObject(result.toString());


            String status=jObj.optString("status");
            if(status.equalsIgnoreCase("0")) {

                String[] arr = comid.split(",");

                for (int i = 0; i < arr.length; i++) {

                    // Records locally that the message moved to the folder held in type, which is
                    // "inbox".
                    getTableObject().getInboxtoFolder("MESSAGES", arr[i],type);
                    adapter.removeItem(arr[i]);
                }

                adapter.notifyDataSetChanged();
            }

            String currentversion = jObj.optString("currentversion");
            bsecure.showToast(currentversion);
        }
    }

    /**
     * Only the first argument is used: it is the id of the row to remove.
     */
    public void updateView(String inbox,String folder){

        this.removeItem(inbox);
    }

    /**
     * Does nothing after onDestroyView has set adapter to null, so a late call from outside cannot
     * fail.
     */
    public void removeItem(String id){
        if(adapter!=null){
            adapter.removeItem(id);
            if(adapter.getCount()==0){
            }

        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void swipeToFolder(int position) {

    }

    @Override
    public void swipeToDelete(int position) {

    }
}
