/*
 * Runs a mail search inside one folder and shows the hits in a RecyclerView through
 * MailListingAdapter. A query submitted in the toolbar SearchView is posted as JSON (term, folder
 * name, page number) to one of two configured endpoints, chosen by the "type" argument. onFinish
 * routes replies by request code: 1 replaces the list, 2 appends a page loaded on scroll, and 3
 * handles a move-to-trash reply. onAttach, onCreateView and onActivityCreated must run first,
 * because they supply the activity, the views and the adapter that every search and reply uses.
 * Checked rows are joined into the shared comid string, which is sent to the trash endpoint and
 * later read back to remove the same rows.
 */
package com.mail.sendsafe.searchviews;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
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
import android.widget.Toast;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.MailListingAdapter;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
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
 * Acts both as the row-event listener for MailListingAdapter and as the IItemHandler that receives
 * HTTP replies through onFinish and onError.
 */
public class FolderSearchView extends ParentFragment implements MailListingAdapter.MessageAdapterListener, IItemHandler
{
	public static String columns[] = {"_id", "TITLE"};
	private String folderName;
	private String type;
	private SearchFeedResultsAdaptor mSearchViewAdapter = null;
	private SearchView searchView = null;

	/**
	 * Comma-separated compose ids from the last trash request; parseMoveToTrashResponse reads it
	 * when the reply arrives, so starting another move before then would change which rows get
	 * removed.
	 */
	private String comid = "";
	private Bsecure bsecure = null;
	private RecyclerOnScrollListener recycScollListener = null;
	private MailListingAdapter adapter = null;
	private View layout = null;
	private LinearLayout nodata_found;
	private LinearLayout mbottomProgressBar;
	private RecyclerOnScrollListener mRecyclerOnScrollListener;
	private SwipeRefreshLayout mSwipeRefreshLayout;

    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private RecyclerView recyclerView;
	/**
	 * Last submitted query, kept so that scroll paging repeats the same search for later pages.
	 */
	private String searchKeyvale = "";


	private Item item = null;

	@Override
	public String getFragmentName()
	{
		return "";
	}

	/**
	 * Starts the action mode if it is not running yet and toggles the
	 * selection of the given row.
	 */
	
	private void enableActionMode(int position) {
		// A running mode is reused, so only the first selection starts it; onDestroyActionMode
		// resets the field to null so the next selection starts a fresh one.
		if (actionMode == null) {
			actionMode = bsecure.startSupportActionMode(actionModeCallback);
		}
		toggleSelection(position);
	}

	/**
	 * Needs actionMode to be non-null, which enableActionMode ensures. With one row selected,
	 * toggling it gives count 0 and ends the mode; selecting a second row shows the title "2".
	 */
	private void toggleSelection(int position) {
		adapter.toggleSelection(position);
		int count = adapter.getSelectedItemCount();

		// finish the action mode once nothing is selected anymore
		if (count == 0) {
			actionMode.finish();
		} else {
			actionMode.setTitle(String.valueOf(count));
			actionMode.invalidate();
		}
	}

private class ActionModeCallback implements ActionMode.Callback {

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// inflate contextual menu
		mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_delete:
			// move all the selected messages to trash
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
		// Clearing selections and nulling the field here covers both ways of ending the mode: the
		// delete action and the user closing it.
		adapter.clearSelections();
		actionMode = null;

		// Posted to the RecyclerView's queue so the reset and full rebind run after the current
		// event has been handled, not during it.
		recyclerView.post(new Runnable() {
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



/**
 * Builds the id list from items whose "checked" attribute is "y". The adapter's selection count is
 * not consulted here.
 */
private void moveMailToTrash() 
{
	try
	{
		comid = "";
		adapter.resetAnimationIndex();
		int count = adapter.getItems().size();
		
		
		for(int i=0;i<count;i++)
		{
			Item item = adapter.getItems().get(i);
			 
			 // Every item needs a "checked" attribute. A missing one throws, which the catch below
			 // absorbs, and no request is sent.
			 if(item.getAttribute("checked").equalsIgnoreCase("y"))
			 {
				 comid = comid + "," + item.getAttribute("composeid");
			 }
		 }
		 
		 // With no checked rows, comid stays empty and no request goes out.
		 if(comid.trim().length() == 0)
        	 return;
		 
		 // Drops the leading comma left by the loop. For example, ids 12 and 15 build ",12,15",
		 // which becomes "12,15".
		 comid = comid.substring(1);
         String url_move = AppSettings.getInstance(getActivity()).getPropertyValue("inboxTotrash");
         JSONObject jsonparam = new JSONObject();
         Item item = new Item("");
         // The ids travel in the X-BSECURE-IDS header. The JSON body is an empty object, and
         // request code 3 routes the reply to parseMoveToTrashResponse.
         item.setAttribute("X-BSECURE-IDS", comid);
         HTTPostJson task = new HTTPostJson(this,getActivity(),jsonparam.toString(),3);
         task.setContentType("application/json");
         task.setHeaders(item);
         String postParams[] = {url_move, ""}; // {url,params};
         task.execute(postParams);
	
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	
}

/**
 * A null reply removes nothing. A body that is not JSON throws JSONException, which the caller in
 * onFinish catches.
 */
private void parseMoveToTrashResponse(Object status) throws JSONException 
{
	if (status == null) {
	
		return;
	}
		
	JSONObject sResponse = new JSONObject(status.toString());
	
	 String replyValue = sResponse.optString("status");
	 // Only status "0" counts as success. Any other value, or a missing one (optString returns
	 // ""), leaves the list as it is.
	 if(replyValue.equalsIgnoreCase("0"))
	 {
		 // Splits the same comid that was sent, so "12,15" removes the rows whose ids are 12 and
		 // 15.
		 String [] delete_array = comid.split(",");
			int count = delete_array.length;
		

			for(int i=0;i<count;i++)
			{
				adapter.removeItem(delete_array[i]);
			}
	 }
}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses the activity stored in onAttach and the layout inflated in onCreateView, so it
		// relies on both having run.
		LinearLayoutManager layoutManager = new LinearLayoutManager(bsecure);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

		actionModeCallback = new ActionModeCallback();

		recycScollListener = new RecyclerOnScrollListener(layoutManager) {
			@Override
			public void onLoadMoreData(int pageNo) {
				if(bsecure.checkNetworkAvailability())
				{
					// Page 0 is the first search, sent from onQueryTextSubmit with code 1. Scroll
					// pages of 1 and above use code 2, so onFinish appends them instead of
					// replacing the list.
					if(pageNo>=1) {
						// A "type" of "No" (in any case) selects the plain search endpoint; any
						// other value selects the secure one. This check matches the one in
						// onQueryTextSubmit.
						if (type.equalsIgnoreCase("No")){
							searchContent(2, searchKeyvale, pageNo);
							mbottomProgressBar.setVisibility(View.VISIBLE);
						}

						else {

							searchContentSecure(2, searchKeyvale, pageNo);
							mbottomProgressBar.setVisibility(View.VISIBLE);
						}
					}


				}
				else
					mbottomProgressBar.setVisibility(View.GONE);
			}

		};

		recyclerView.addOnScrollListener(recycScollListener);

		adapter = new MailListingAdapter(getActivity(), this);
		recyclerView.setAdapter(adapter);

		setHasOptionsMenu(true);

		
		// Rebuilds the options menu so that onCreateOptionsMenu runs for this fragment.
		getActivity().supportInvalidateOptionsMenu();
	}
	/**
	 * Hides the no-data panel before the request. The code is 1 for a new search and 2 for the
	 * next page; that code becomes requestType in onFinish. Any exception while building the
	 * request is dropped, so nothing is sent.
	 */
	private void searchContent(int code,String quary,int pageno)
	{
		nodata_found.setVisibility(View.GONE);
		try
		{
			if (adapter == null) {
				adapter = new MailListingAdapter(getActivity(), this);
				recyclerView.setAdapter(adapter);

			}
			String url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_nonsearch");
			JSONObject jsonparam = new JSONObject();

			jsonparam.put("searchemail",quary);
			jsonparam.put("foldername",folderName);
			// The page number is sent as a string; for example, page 2 becomes "2".
			jsonparam.put("pageno",pageno+"");

			HTTPPostTask loadNodesTask = new HTTPPostTask(getActivity(), this);
			loadNodesTask.disableProgress();
			loadNodesTask.userRequest("",code, url, jsonparam.toString(), 1);

		}
		catch (Exception e)
		{


		}
	}
/**
 * Same request as searchContent, but sent to the secure folder-search endpoint.
 */
private void searchContentSecure(int code,String quary,int pageno)
	{
		nodata_found.setVisibility(View.GONE);
		try
		{
			if (adapter == null) {
				adapter = new MailListingAdapter(getActivity(), this);
				recyclerView.setAdapter(adapter);

			}
			String url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_sce_search");
			JSONObject jsonparam = new JSONObject();

			jsonparam.put("searchemail",quary);
			jsonparam.put("foldername",folderName);
			jsonparam.put("pageno",pageno+"");

			HTTPPostTask loadNodesTask = new HTTPPostTask(getActivity(), this);
			loadNodesTask.disableProgress();
			loadNodesTask.userRequest("",code, url, jsonparam.toString(), 1);

		}
		catch (Exception e)
		{
		e.printStackTrace();

		}
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host must be a Bsecure activity; any other context makes this cast throw.
		this.bsecure = (Bsecure) context;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// While the drawer is open, the menu is left unchanged.
		if (!bsecure.isDrawerOpen()) {
			menu.clear();
			inflater.inflate(R.menu.search_file, menu);
		
			MenuItemCompat.OnActionExpandListener menuItemOnActionExpandListener = new MenuItemCompat.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					try
					{
						getActivity().getSupportFragmentManager().popBackStack();
						bsecure.onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					return true;
				}
				@Override
				public boolean onMenuItemActionExpand(MenuItem item)
				{
					try
					{
						searchView.onActionViewCollapsed();
						if (searchView!=null)
						{
							// Expanding the search action starts from an empty result list.
							adapter.clear();
							adapter.notifyDataSetChanged();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					return true;
				}
			};
			MenuItem searchItem = menu.findItem(R.id.action_search);
			MenuItemCompat.setOnActionExpandListener(searchItem, menuItemOnActionExpandListener);
			// Expands the search action as soon as the menu is built, so the screen opens in
			// search mode.
			searchItem.expandActionView();
			
			searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
			searchView.setIconified(false);
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextChange(String newText) 
				{
					if (newText.length() < 1 && newText.contains("@")) {
					}
					return false;
				}

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Stored before the search starts so that later scroll pages reuse this query.
					searchKeyvale = query;
					if (type.equalsIgnoreCase("No")){
						// Page 0 with code 1, so the reply replaces the current list.
						searchContent(1,query,0);
					}

					else
						searchContentSecure(1,query,0);

					// Returning false leaves the SearchView's default submit handling in place.
					return false;
				}
				
			});
		
			searchView.setOnCloseListener(new SearchView.OnCloseListener()
			{
				@Override
				public boolean onClose() {
					Toast.makeText(getActivity(), "close", Toast.LENGTH_SHORT).show();
					adapter.clear();
					adapter.notifyDataSetChanged();
					return false;
				}
			});
			
			searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

				@Override
				public boolean onSuggestionSelect(int p)
				{
					// Reads column index 1 of the suggestion cursor row and puts it in the query
					// box without submitting it.
					Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(p);
					String term = cursor.getString(1);
					searchView.setQuery(term, false);
					searchView.clearFocus();
					return false;
				}
				
				@Override
				public boolean onSuggestionClick(int p)
				{
					Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(p);
					String query = cursor.getString(1);
					searchView.setQuery(query, false);
					searchView.clearFocus();
					return false;
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Expects a Serializable Item under "item" in the arguments, carrying the "type" and
		// "foldername" attributes.
		item = (Item) getArguments().getSerializable("item");
		type = item.getAttribute("type");
		folderName = item.getAttribute("foldername");
		layout =  inflater.inflate(R.layout.search_mainview, container,false);
		nodata_found = (LinearLayout)layout.findViewById(R.id.no_data_found);
		// The no-data panel stays visible until the first search starts.
		nodata_found.setVisibility(View.VISIBLE);
		mbottomProgressBar = (LinearLayout)layout.findViewById(R.id.m_processbar_bottom);
		mSwipeRefreshLayout = (SwipeRefreshLayout)layout.findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setRefreshing(false);
		return layout;

	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onError(String error, int requestType) {

	}

	@Override
	public void onFinish(Object responseObject, int requestType) {
		// Codes 1 and 2 come from the search methods, and 3 comes from moveMailToTrash.
		switch (requestType)
		{
			case 1:
				try {
					Utils.dismissProgress();
					mSwipeRefreshLayout.setRefreshing(false);
					mbottomProgressBar.setVisibility(View.GONE);
					nodata_found.setVisibility(View.GONE);
					if(responseObject != null) {
						Item itemObj = (Item)responseObject;
						// The reply must contain a "status" entry; if it is missing, the exception
						// is caught and the list is left unchanged.
						String status = itemObj.get("status").toString();
						if (status.equalsIgnoreCase("-1"))
						{
							//TODO Code For status is -1
						}

						// Hits are read from "mail_detail" as a Vector of Item. A null or empty
						// vector clears the list and shows the no-data panel.
						Vector<Item> items = (Vector<Item>) itemObj.get("mail_detail");
						if (items != null && items.size() > 0) {
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
						} else
							{
								adapter.clear();
								adapter.notifyDataSetChanged();
								nodata_found.setVisibility(View.VISIBLE);
							}
					}
					else
					{
						adapter.clear();
						adapter.notifyDataSetChanged();
						nodata_found.setVisibility(View.VISIBLE);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					mSwipeRefreshLayout.setRefreshing(false);
					mSwipeRefreshLayout.setEnabled(true);
					mbottomProgressBar.setVisibility(View.GONE);
					if(responseObject != null) {
						Item itemObj = (Item)responseObject;
						String status = itemObj.get("status").toString();
						if (status.equalsIgnoreCase("-1"))
						{
							//TODO Code For status is -1
						}

						Vector<Item> items = (Vector<Item>) itemObj.get("mail_detail");
						if (items != null && items.size() > 0) {
							// Appends the new page to the adapter's own vector and sets it back.
							// An empty page leaves the list unchanged and does not show the
							// no-data panel.
							Vector<Item> model = adapter.getItems();
							model.addAll(items);
							adapter.setItems(model);
							adapter.notifyDataSetChanged();
						}
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					parseMoveToTrashResponse(responseObject);

				} catch (Exception e) {
					e.printStackTrace();
				}

				try{
					// Runs in its own try block, so the list is refreshed even when parsing the
					// trash reply fails.
					adapter.notifyDataSetChanged();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onIconClicked(int position) {

	}

	@Override
	public void onMessageRowClicked(int position) {
		try
		{
			// rows are only opened while nothing is selected
			if (adapter.getSelectedItemCount() > 0) {

			} else {
				Item msgObject = adapter.getItems().get(position);
				// Tags the item before handing it to the activity: it reads from the THREADS
				// table, carries "type" as "server", and stores its list position.
				msgObject.setAttribute("tablename", "THREADS");
				msgObject.setAttribute("server", type);
				msgObject.setAttribute("positionview", String.valueOf(position));
				// "Yes" (in any case) opens the secure message page; any other value opens the
				// normal page.
				if (type.equalsIgnoreCase("Yes"))
					bsecure.showComposeViewMessagePage(msgObject);
				else
					bsecure.showComposeViewMessagePageNormal(msgObject);

				adapter.notifyDataSetChanged();
			}
		}
		catch(Exception e)
		{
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
	public void swipeToFolder(int position) {

	}
}
