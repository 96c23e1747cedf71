/*
 * Shows the older messages of one mail thread in a RecyclerView, for the thread Item passed in the
 * "item" argument. onCreateView reads the argument and the views. onActivityCreated then either
 * asks the server for the thread or, when offline, shows a snackbar and backs out. Every
 * asynchronous result returns through onFinish, keyed by request code: 1 is the server thread
 * list, 101 a local database query and 3 a mark-read reply. getData stores secure_tag,
 * itemsPosition and messagedate from the Item. Row clicks and the code 3 broadcast read those
 * fields, so a server load must come before either.
 */
package com.mail.sendsafe.frgments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.OlderAdapter;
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

public class OlderGrop  extends ParentFragment  implements Bsecure.OfflineDataInterface, OlderAdapter.MessageAdapterListener,IItemHandler  {
    private CoordinatorLayout coordinatorLayout = null;
    private View layout						= null;
    private Bsecure bsecure					= null;
    private Item item						= null;
    private OlderAdapter adapter			= null;
    private RecyclerView mRecyclerView		= null;
    private SwipeRefreshLayout mSwipeRefreshLayout	= null;
    private RecyclerOnScrollListener recycScollListener = null;
    private boolean isRefresh				= false;
    /**
     * Parsed in the load-more callback: with "0" the limit is 0-1 = -1, so no later page is ever
     * requested.
     */
    private String total_pages				= "0";
    /**
     * Set from the last server thread response and copied onto every message opened from the list.
     */
    private String forwardprotected			="";
    private boolean showOptions				= true;
    private String secure_tag,itemsPosition,messagedate;
    private App_Table table                 = null;
    private PhoneComponent  phncomp         = null;
    private String comId                    = null;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Layout Managers:
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(bsecure);

        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        recycScollListener = new RecyclerOnScrollListener(linearLayoutManager){@Override
        public void onLoadMoreData(int current_page) {
            // Pages are zero-based and capped at total_pages-1. For example, "5" allows
            // current_page 0 to 4, while an empty string skips the request.
            if(total_pages.length() > 0 && current_page <= (Integer.parseInt(total_pages)-1)){
                getData(2, current_page);
            }
        }};
        mRecyclerView.addOnScrollListener(recycScollListener);
        adapter = new OlderAdapter(getActivity(),this);
        mRecyclerView.setAdapter(adapter);
        // Load the older messages of this thread
        if(bsecure.checkNetworkAvailability()){
            getData(1, 0);
        }else{
            // coordinatorLayout comes from onCreateView, which runs before onActivityCreated, so
            // the snackbar has a parent.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.notwork), Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
            // The synthetic back key press closes this screen when there is no network.
            bsecure.onKeyDown(KeyEvent.KEYCODE_BACK,null);}
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * which is the request code that onFinish later receives. The body is always {"composeid":
     * ...}. A "server" attribute equal to "Yes" (any case) chooses the secure URL property, and
     * anything else the non-secure one. Any exception is printed and swallowed, so that request is
     * simply never sent.
     */
    private void getData(int which, int current_page) {
        try{
            String composeid			= item.getAttribute("composeid");
            // These attributes are kept in fields because onMessageRowClicked and the code 3
            // branch of onFinish read them later.
            secure_tag=  item.getAttribute("server");
            messagedate=  item.getAttribute("messagedate");
            itemsPosition=  item.getAttribute("positionview");

            String url;
            if( secure_tag.equalsIgnoreCase("Yes")){
                url					= AppSettings.getInstance(getActivity()).getPropertyValue("innerthreds_secure");
                JSONObject job		= new JSONObject();
                job.put("composeid", composeid);
                HTTPPostTask post_task = new HTTPPostTask(getActivity(),this);
                post_task.disableProgress();
                post_task.userRequest( "", which, url, job.toString(), 1);
            }else{
                url					= AppSettings.getInstance(getActivity()).getPropertyValue("innerthreds_nonsecure");
                JSONObject job		= new JSONObject();
                job.put("composeid", composeid);
                HTTPPostTask post_task = new HTTPPostTask(getActivity(),this);
                post_task.disableProgress();
                post_task.userRequest( "", which, url, job.toString(), 1);
            }
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The "item" argument is required; without arguments this line throws
        // NullPointerException.
        item					= (Item) 	getArguments().getSerializable("item");
        layout		= inflater.inflate(R.layout.activity_main, container, false);
        coordinatorLayout = (CoordinatorLayout)layout.findViewById(R.id.coordinator_layout);
        mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
        //Setting the color scheme of the SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryDark);
        // Swipe-to-refresh starts disabled; onError enables it, so the user can retry by swiping
        // only after a failed request.
        mSwipeRefreshLayout.setEnabled(false);
        // Setting a listener which will be called when the user performs a swipe-to-refresh gesture
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The scroll listener's paging is reset so that load-more starts again
                        // from page 0 after the reload.
                        recycScollListener.resetValue();
                        getData(1, 0);
                    }
                }
        );
        layout.findViewById(R.id.fab).setVisibility(View.GONE);
        return layout;
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    @Override
    public String getFragmentName() {
        return "";
    }

    public void refresh() {
        isRefresh			= true;
    }
    @Override
    public void loadActualData() {
    }
    @Override
    public void hideOfflineOptions() {
        showOptions			= false;
        getActivity().supportInvalidateOptionsMenu();
    }
    @Override
    public void showOptions() {
        showOptions			= true;
        getActivity().supportInvalidateOptionsMenu();
    }
    @Override
    public void loadOfflineData() {
        // The adapter is emptied and the middle spinner shown here; onFinish hides the spinner
        // when the local query returns with code 101.
        adapter.clear();
        adapter.notifyDataSetChanged();
        layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
        layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        showOfflineData();
    }
    private void showOfflineData(){
        // Code 101 routes the local query's result to the matching case in onFinish.
        phncomp         = new PhoneComponent(this,bsecure,101);
        String GrpId= item.getAttribute("groupid");
        // Escape quotes so the id cannot break out of the SQL literal
        phncomp.defineWhereClause("groupid"+"='"+String.valueOf(GrpId).replace("'", "''")+"'");
        phncomp.isReorder(true);
        String table = item.getAttribute("tablename");
        comId = item.getAttribute("composeid");
        // The query runs against the table named by the item's "tablename" attribute, and rows are
        // reordered as requested above.
        phncomp.executeLocalDBInBackground(table);
    }

    @Override
    public void onFinish(Object result, int which) {
        try{
            // When a result arrives after the view is gone, getView() is null, and the exception
            // is caught below, so the result is dropped.
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            switch(which) {
                case 1:
                    mSwipeRefreshLayout.setRefreshing(false);
                    if( result != null  ){
                        Item returnData		= (Item) result;
                        // A status of "1" is handled as failure: the server's statusdescription is
                        // shown as a toast and the screen is closed.
                        if(returnData.get("status").toString().equalsIgnoreCase("1")){
                            Object message = returnData.get("statusdescription");
                            bsecure.showToast(message.toString());
                            bsecure.onKeyDown(KeyEvent.KEYCODE_BACK,null);
                        }else{
                            forwardprotected = returnData.getAttribute("forwardprotected");
                            // A non-empty older_messages vector replaces the list. If the vector
                            // is missing or empty, the list is cleared instead.
                            Vector<?> item_list		   = (Vector<?>) returnData.get("older_messages");
                            if(item_list != null && item_list != null && item_list.size()>0){
                                adapter.setItems(item_list);
                                adapter.notifyDataSetChanged();
                            }else{
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }else{
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 101:
                    if(result != null){
                        Vector<?> item_list		   = (Vector<?>) result;
                        // An empty local result leaves the list empty, as loadOfflineData already
                        // cleared it.
                        if(item_list != null && item_list != null && item_list.size()>0){
                            adapter.setItems(item_list);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 3:
                    if(result != null) {
                        JSONObject job = new JSONObject(result.toString());
                        // Only a status of "0" sends the broadcast, which carries the thread's
                        // list position and server tag.
                        if (job.optString("status").equalsIgnoreCase("0")) {
                            Intent intent = new Intent();
                            intent.setAction("com.mail.sendsafe.CUSTOMNTE_INT");
                            intent.putExtra("mPostion", itemsPosition);
                            intent.putExtra("tag", secure_tag);
                            getActivity().sendBroadcast(intent);
                        }
                    }

            }
        }catch(Exception e){ e.printStackTrace();}
    }
    @Override
    public void onError(String msg, int which) {
        // Stops any refresh spinner and enables swipe-to-refresh so the user can retry by hand.
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setEnabled(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
        // inflate menu
        if(!bsecure.isDrawerOpen()){
            // The menu is cleared only when the drawer is closed; menu_main is then inflated with
            // search and settings hidden.
            menu.clear();
        }

        inflater.inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The toolbar home button behaves like the back key.
                bsecure.onKeyDown(KeyEvent.KEYCODE_BACK,null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		bsecure		= (Bsecure) activity;
	}

    @Override
    public void onDestroy() {
        layout		= null;
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        // Releases the adapter and the list before dropping the references; later callbacks that
        // touch adapter after this point would fail.
        adapter.clear();
        adapter.release();
        adapter.notifyDataSetChanged();
        adapter				= null;
        mRecyclerView.removeAllViews();
        mRecyclerView		= null;
        layout				= null;
        super.onDestroyView();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private App_Table getTableObject(){
        if(table == null)
            table = new App_Table(bsecure);
        return table;
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onFragmentChildClick(View view) {
        super.onFragmentChildClick(view);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible after refresh() set the flag, the thread reloads from
        // page 0 once and the flag is cleared.
        if(!hidden){
            if(isRefresh){
                isRefresh = false;
                getData(1, 0);
            }
        }
    }
    @Override
    public void onMessageRowClicked(int position) {
        if(bsecure.checkNetworkAvailability()) {
            Item items = (Item) adapter.getItems().get(position);
            items.setAttribute("forwardprotected", ""+forwardprotected);
            items.setAttribute("server", items.getAttribute("server"));
            items.setAttribute("type", "inbox");
            items.setAttribute("froms", items.getAttribute("from"));
            items.setAttribute("messagedate", messagedate);
            items.setAttribute("mPostion", itemsPosition);
            getReadInnerMessage(items.getAttribute("composeid"));
            if (secure_tag.equalsIgnoreCase("Yes")) {
                items.setAttribute("flag", "read");
                bsecure.showComposeViewMessagePageView(items);
            } else {
                items.setAttribute("server", "Yes");
                items.setAttribute("flag", "read");
                bsecure.showComposeViewMessagePageView(items);
            }
            adapter.notifyDataSetChanged();
        }else {
            Item items = (Item) adapter.getItems().get(position);
            items.setAttribute("server", "Yes");
            adapter.notifyDataSetChanged();
            bsecure.showComposeViewMessagePageView(items);
        }
    }
    @Override
    public void onRowLongClicked(int position) {
    }

    @Override
    public void onIconClicked(int position) {

    }
    /**
     * Sends an empty JSON object as the body, with the compose id in the X-COMPOSEID header. The
     * reply returns to onFinish with code 3.
     */
    private void getReadInnerMessage(String composeid){
        String url					= AppSettings.getInstance(bsecure).getPropertyValue("inner_read");
        JSONObject job				= new JSONObject();
        Item headers	      		= new Item("");
        headers.setAttribute("X-COMPOSEID",composeid);
        HTTPostJson postJson  	    = new HTTPostJson(this,getActivity(),job.toString(), 3);
        postJson.setContentType("application/json");
        postJson.setHeaders(headers);
        postJson.execute( url,"");
    }

}
