/*
 * Shows the signed-in user's mail folders in a three-column grid. When online the grid is filled
 * from the view_folder endpoint, and when offline it comes from the local FOLDERS table. The user
 * can create a folder through a dialog and delete checked folders through an action mode. Every
 * network or database call reports back to onFinish or onError with a request code that picks the
 * handler: 1 is the folder list, 2 is delete, 3 is create and 101 is the local read. The host
 * activity, cast to Bsecure on attach, supplies the stored email and authid, the network check,
 * toasts and the action mode.
 */
package com.mail.sendsafe.frgments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.FolderAdapter;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.OutBoxPhoneComponent;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.tasks.OfflineNewPost;
import com.mail.sendsafe.utils.Utils;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the host's offline-data observer, the folder adapter's click listener and the receiver
 * of every request result, and all three roles share the adapter and the fid and showOptions
 * fields.
 */
public class FoldersFragments extends ParentFragment implements Bsecure.OfflineDataInterface, FolderAdapter.MessageAdapterListener, IItemHandler{

	private View layout = null;
	private Bsecure bsecure=null;
	private FolderAdapter adapter=null;
	private RecyclerView mRecyclerView=null;
	private SwipeRefreshLayout mSwipeRefreshLayout=null;
	/**
	 * Drives scroll paging, and onRefresh resets it before page one is fetched again.
	 */
	private RecyclerOnScrollListener recycScollListener=null;
	/**
	 * Set by refresh() and consumed in onHiddenChanged, so a reload asked for while hidden runs
	 * the next time the fragment is shown.
	 */
	private boolean isRefresh=false;
	/**
	 * Upper bound checked in onLoadMoreData; it is kept as text and must parse as an int there.
	 */
	private String total_pages="0";
	private int tempId=-1;
	/**
	 * Comma-joined ids of the folders in the delete request now in flight; it is empty when there
	 * is none.
	 */
	private String fid="";
	private ActionMode actionMode;
	private ActionModeCallback actionModeCallback;
	/**
	 * Whether the create-folder menu item is shown; it is false while the grid comes from the
	 * local table.
	 */
	private boolean showOptions=true;
	/**
	 * Created on the first offline read and reused for later ones.
	 */
	private OutBoxPhoneComponent phncomp=null;
	/**
	 * The create-folder dialog; createFolder reads its text field and onFinish case 3 closes it,
	 * so folderDialog must have built it first.
	 */
	private Dialog mDialog=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout =inflater.inflate(R.layout.activity_main, container,false);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark,R.color.colorPrimaryDark);
		// Pull-to-refresh starts disabled and is enabled only when a load result or error arrives,
		// so it cannot be pulled before the first load reports back.
		mSwipeRefreshLayout.setEnabled(false);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		    @Override
		    public void onRefresh() {
		    	recycScollListener.resetValue();	
		        getData(1,0);
		    }
		});
		layout.findViewById(R.id.fab).setVisibility(View.GONE);
		// bsecure was set in onAttach, which runs before onCreateView.
		bsecure.addObserver(this);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		GridLayoutManager mLayoutManager=null;
		mLayoutManager = new GridLayoutManager(bsecure, 3);
		mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		recycScollListener= new RecyclerOnScrollListener(mLayoutManager) {
			
			@Override
			public void onLoadMoreData(int page) {
				// The length test keeps an empty string away from parseInt; a page is requested
				// only while it is below total_pages, and the middle bar stays visible until
				// onFinish or onError hides it.
				if (total_pages.length()>0 && page < Integer.parseInt(total_pages))
				{
					getData(2,page);
					getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
				}
			}
		};
		mRecyclerView.addOnScrollListener(recycScollListener);
		adapter=new FolderAdapter(getActivity(),this);
		mRecyclerView.setAdapter(adapter);
		actionModeCallback = new ActionModeCallback();

		// Online, the list is fetched with request code 1; offline, the create-folder item is
		// hidden and the FOLDERS table is read instead.
		if (bsecure.checkNetworkAvailability())
			getData(1,0);
		else
		{
			showOptions=false;
			loadOfflineData();
		}
		// Needed for onCreateOptionsMenu to run at all, and the invalidate rebuilds the menu with
		// the current showOptions value.
		setHasOptionsMenu(true);
		getActivity().supportInvalidateOptionsMenu();
		
	}

	/**
	 * The contextual mode is started only on the first checked item; later checks reuse it and
	 * only toggle the selection.
	 */
	private void enableActionMode(int position) {
        if (actionMode == null) {
            actionMode = bsecure.startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }
	
	/**
	 * When the count falls to 0, finishing the mode runs onDestroyActionMode, which clears the
	 * selections; otherwise the title shows the count, so two checked folders give the title "2".
	 */
	private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }
	
	// deleting the selected folders
    private void removeFolder() {
    	try
    	{
    		adapter.resetAnimationIndex();
    		int size = adapter.getItems().size();
            // Collects every row whose checked attribute is "y": rows with fid 4 and 9 build
            // ",4,9", and the substring below drops the leading comma to give "4,9".
            for (int idx = 0; idx < size; idx++) {
                Item item = (Item) adapter.getItems().get(idx);
                if(item.getAttribute("checked").equalsIgnoreCase("y"))
                {
                	fid += "," + item.getAttribute("fid");
                }
            }

            // With nothing checked, fid stays empty and neither the request nor the progress
            // dialog is started.
            if(fid.trim().length()!=0){
            	// fid is a field, not a local, because parseDeleteFolder splits this same string
            	// to drop the deleted rows once the reply arrives; it is reset to "" after that
            	// reply or its error.
            	fid = fid.substring(1);
            	final String url = AppSettings.getInstance(getActivity()).getPropertyValue("delete_folder");
            	JSONObject jobj = new JSONObject();
            	jobj.put("email", bsecure.getFromStore("email"));
            	jobj.put("fid", fid);
            	// Request code 2 routes the reply to parseDeleteFolder through onFinish, and
            	// onError uses the same code to dismiss the progress dialog and clear fid.
            	HTTPostJson post = new HTTPostJson(this,getActivity(),jobj.toString(),2);
        		post.setContentType("application/json");
        		post.execute(url,"");
        		Utils.showProgress(getString(R.string.pwait), getActivity());
       	 	}
    	}catch(Exception e)
    	{
    		// A JSONException from put ends up here, so no request is sent.
    		e.printStackTrace();
    	}
       
    }
	
    @Override
	public void onCheckIon(int position) {
		enableActionMode(position);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// While the navigation drawer is open, the menu is left as it is.
		if(!bsecure.isDrawerOpen())
		{
			menu.clear();
			inflater.inflate(R.menu.folders_menu, menu);
			menu.findItem(R.id.action_folder).setVisible(showOptions);
		}
	}

	@Override
	public void loadActualData() {
		try {
			// Shows the middle bar and fetches the list again as code 1; onFinish or onError hides
			// the bar.
			layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
			getData(1,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void loadOfflineData() {
		try {
			// The adapter is emptied first because the local read (code 101) replaces items only
			// when it returns rows, so an empty table leaves an empty grid instead of the earlier
			// server rows.
			adapter.clear();
			adapter.notifyDataSetChanged();
			layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
			showOfflineData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getFragmentName() {
		return "Folders";
	}

	@Override
	public void showOptions() {
		try{
			// Invalidating makes onCreateOptionsMenu run again and apply the new flag to the
			// create-folder item.
			showOptions=true;
			getActivity().supportInvalidateOptionsMenu();
		}catch(Exception e)
		{e.printStackTrace();}
	}

	@Override
	public void hideOfflineOptions() {
		try{
			showOptions=false;
			getActivity().supportInvalidateOptionsMenu();
		}catch(Exception e)
		{e.printStackTrace();}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onDestroyView() {
		// The adapter and views are dropped here; getData builds a new adapter and the action-mode
		// callbacks check for null, because results and mode events can still arrive after this
		// point.
		adapter.clear();
		adapter.release();
		adapter.notifyDataSetChanged();
		adapter=null;
		mRecyclerView.removeAllViews();
		mRecyclerView=null;
		layout=null;
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException if the host is not a Bsecure, and every host call in this
		// class goes through this reference.
		bsecure=(Bsecure)context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void getOfflineDataNSave()
	{
		try
		{
			// Runs after each successful list load (code 1): (EMAIL) in the configured URL is
			// replaced by the stored address, and that URL goes to OfflineNewPost with code 100
			// and table name FOLDERS.
			final String url = AppSettings.getInstance(getActivity()).getPropertyValue("view_folder").replace("(EMAIL)", bsecure.getFromStore("email"));
			JSONObject obj = new JSONObject();
			obj.put("email", bsecure.getFromStore("email"));
			new OfflineNewPost(getActivity(),this).userRequest(100,url,"","FOLDERS");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode_folder, menu);
            // Only delete is offered; the edit item is hidden.
            menu.findItem(R.id.action_edit).setVisible(false);
            // Pull-to-refresh is off while folders are selected, so a code 1 reload cannot replace
            // the rows under the selection.
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                	// removeFolder reads the checked rows before mode.finish() triggers
                	// onDestroyActionMode and its clearSelections.
                	removeFolder();
                	mode.finish();
                    return true;

                case R.id.action_edit:
                	mode.finish();
                	return true;
                    
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The mode can end after onDestroyView has nulled the adapter; in that case only the
            // reference is dropped.
            if (adapter == null) {
                actionMode = null;
                return;
            }
            adapter.clearSelections();
            mSwipeRefreshLayout.setEnabled(true);
            actionMode = null;
            // The redraw is posted to a later pass of the view's queue, so it checks the adapter
            // again in case the view was destroyed in between.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                	if (adapter == null)
                		return;
                	adapter.resetAnimationIndex();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
 
	
	/**
	 * flag is handed to HTTPPostTask as the request code, so it chooses the onFinish case that
	 * handles the reply.
	 */
	private void getData(int flag, int page) {
		try
		{
			// Rebuilds the adapter if onDestroyView dropped it.
			if(adapter==null)
			{
				adapter=new FolderAdapter(getActivity(),this);
				mRecyclerView.setAdapter(adapter);
			}
			final String url = AppSettings.getInstance(getActivity()).getPropertyValue("view_folder").replace("(EMAIL)", bsecure.getFromStore("email"));												
			HTTPPostTask request = new HTTPPostTask(getActivity(),this);
			request.disableProgress();
			request.userRequest("", flag, url,"", 1);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Status "0" counts as success: each id in fid is removed from the adapter, so "4,9" removes 4
	 * and 9. The server's statusdescription is shown either way, and a null reply removes nothing
	 * and shows no toast.
	 */
	private void parseDeleteFolder(Object obj) throws JSONException {
		if(obj!=null)
        {
			JSONObject jobj = new JSONObject(obj.toString());
			if(jobj.optString("status").equalsIgnoreCase("0"))
			{
				String[] fids = fid.split(",");
				for(int i=0; i < fids.length;i++){
					adapter.removeItem(fids[i]);
				}
                adapter.notifyDataSetChanged();
			}
			bsecure.showToast(jobj.optString("statusdescription"));
        }
	}

	private void showOfflineData()
	{
		if(phncomp==null)
		{
			// Code 101 sends the rows read from the table to onFinish case 101.
			phncomp = new OutBoxPhoneComponent(this, getActivity(),101);
			phncomp.isReorder(true);
		}
			
		// The stored address is passed as a bound argument, not quoted into the where clause.
		phncomp.defineWhereClause("emailid=?");
		phncomp.defineWhereClauseArg(new String[]{bsecure.getFromStore("email")});
		phncomp.executeLocalDBInBackground("FOLDERS");
	}
	
	@Override
	public void onError(String message, int requestCode) {
		// Every error stops the swipe spinner and re-enables the pull, whatever request failed.
		mSwipeRefreshLayout.setRefreshing(false);
		mSwipeRefreshLayout.setEnabled(true);
		try{
			// Only the delete request (code 2) opened the progress dialog and set fid, so only it
			// undoes them.
			if (requestCode == 2) {
				Utils.dismissProgress();
				fid = "";
			}
			bsecure.showToast(message);
            // getView() returns null once the view is gone, and the catch absorbs the resulting
            // exception.
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
		}catch(Exception exp)
		{exp.printStackTrace();}
	}
	
	@Override
	public void onFinish(Object output, int requestCode) {
		try
		{
			// Codes 5, 6, 1015, 1018 and 1019 from the folder-open requests match no case below,
			// so for them this line is all that runs.
			getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
			switch(requestCode)
	        {
				case 101:
				mSwipeRefreshLayout.setRefreshing(false);
				mSwipeRefreshLayout.setEnabled(true);
				if(output!=null)
	        	 {
					Vector<Item> de_folders=(Vector<Item>)output;
					// A local read with no rows leaves the adapter as loadOfflineData cleared it.
					if(de_folders.size()>0)
					{
						adapter.setItems(de_folders);
						adapter.notifyDataSetChanged();
					}
				 }
				break;
				case 1:
				// A fresh server load also starts the OfflineNewPost request before its reply is
				// parsed.
				getOfflineDataNSave();
				mSwipeRefreshLayout.setRefreshing(false);
				mSwipeRefreshLayout.setEnabled(true);
				if(output!=null)
	        	 {
	        		 Item o_item=(Item) output;
	        		 // The reply is an Item whose folder_detail entry holds the folder rows; a
	        		 // missing, empty or null result clears the grid.
	        		 Vector<Item> de_folders=(Vector<Item>)o_item.get("folder_detail");
	        		 
	        		 if(de_folders!=null){
	        			 if(de_folders.size()>0)
	        			 {
	        				 adapter.setItems(de_folders);
	        				 adapter.notifyDataSetChanged();
	        			 }
	        			 else
	        			 {
	        				 adapter.clear();
	        				 adapter.notifyDataSetChanged();
	        			 }
	        		 }
	        		 else
	        		 {
        				 adapter.clear();
        				 adapter.notifyDataSetChanged();
        				 }
	        	 }
				else
				{
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
				break;
	        		 
	        	case 2:
	        			Utils.dismissProgress();
	        			// parseDeleteFolder splits fid, so fid is cleared only after it returns.
	        			parseDeleteFolder(output);
	        			fid = "";
	        			break;
	        	case 3:
	            if(output!=null)
	            {
	            	JSONObject jobj = new JSONObject(output.toString());
	    			// Only status "0" reloads the list, and every status closes the dialog and
	    			// shows statusdescription; a null reply leaves the dialog open.
	    			if(jobj.optString("status").equalsIgnoreCase("0"))
	    			{
	    				getData(1,0);
	    				bsecure.showToast(jobj.optString("statusdescription"));    				
	    				mDialog.cancel();
	    			}
	    			else if(jobj.optString("status").equalsIgnoreCase("1"))
	    			{
	    				bsecure.showToast(jobj.optString("statusdescription"));
	    				mDialog.cancel();
	    			}
	    			else
					{
						mDialog.cancel();
						bsecure.showToast(jobj.optString("statusdescription"));
					}
	            }
	        	break;
	        	
	        }
		}catch(Exception e)
		{e.printStackTrace();}
			
	}

	@Override
	public void onFragmentChildClick(View v) {
		// Marks the tapped row with tablename FOLDERS and sends both folder requests (codes 5 and
		// 6) before the parent class handles the click.
		int itemPosition = mRecyclerView.getChildLayoutPosition(v);
		Item  messageItem=(Item) adapter.getItems().get(itemPosition);
		messageItem.setAttribute("tablename", "FOLDERS");
		folderTest(bsecure.getFromStore("authid"),messageItem.getAttribute("foldername"));
		folderTestNew(messageItem.getAttribute("foldername"));
		super.onFragmentChildClick(v);
	}
	
		private void folderTest(String authID,String folderInboxMessages) {
		        final String url = AppSettings.getInstance(getActivity()).getPropertyValue("folderFetchmails");
		        JSONObject jobj = new JSONObject();
		        Item obj=new Item("");
		        // The folder name is appended to "INBOX.", so "Work" gives "INBOX.Work"; the auth
		        // id and folder go as headers, and the body is the empty object "{}".
		        String tempstring = "INBOX."+folderInboxMessages.toString();
		        obj.setAttribute("X-AUTHID", authID);
		        obj.setAttribute("X-FOLDER",tempstring);
		        HTTPNewPost request = new HTTPNewPost(getActivity(), this);
		        request.disableProgress();
		        request.setContentType("application/json");
		        request.setHeaders(obj);
		        request.userRequest(getString(R.string.pwait),5, url,jobj.toString(), 1);
		    }

	@Override
	public void onIconClicked(int position) {
		Item messageItem=(Item) adapter.getItems().get(position);
		messageItem.setAttribute("tablename", "FOLDERS");
		// The stored address picks the requests: gmail.com gets inboxTest (1015); outlook.com,
		// hotmail.com and live.com get codes 1019 and 1018; any other address gets folder requests
		// 5 and 6. endsWith is case-sensitive, so an upper-case domain falls to the last branch,
		// and FolderViewMessage then runs in every case.
		if (bsecure.getFromStore("email").endsWith("@gmail.com")) {
			inboxTest(bsecure.getFromStore("authid"));
		} else if(bsecure.getFromStore("email").endsWith("@outlook.com")||bsecure.getFromStore("email").endsWith("@hotmail.com")||bsecure.getFromStore("email").endsWith("@live.com")) {
			outboxinboxTest(bsecure.getFromStore("authid"));
			inboxTestoutlook(bsecure.getFromStore("authid"));
		}
		else
			{
				folderTest(bsecure.getFromStore("authid"),messageItem.getAttribute("foldername"));
				folderTestNew(messageItem.getAttribute("foldername"));
			}
		bsecure.FolderViewMessage(messageItem);
	}

	@Override
	public void onRowLongClicked(int position) {
		
	}

	/**
	 * Sends the same headers as folderTest but to the fetchFolders URL, under request code 6.
	 */
	private void folderTestNew(String folName)
	{
        final String url = AppSettings.getInstance(getActivity()).getPropertyValue("fetchFolders");
        JSONObject jobj = new JSONObject();
        Item obj=new Item("");
        String tempstring = "INBOX."+folName.toString();
        obj.setAttribute("X-AUTHID",bsecure.getFromStore("authid"));
        obj.setAttribute("X-FOLDER",tempstring);
        HTTPNewPost request = new HTTPNewPost(getActivity(), this);
        request.disableProgress();
        request.setContentType("application/json");
        request.setHeaders(obj);
        request.userRequest(getString(R.string.pwait),6, url,jobj.toString(), 1);
    }
	
	/**
	 * Posts through HTTPostJson with code 1017, fixing the folder header to plain INBOX.
	 */
	private void gmailinboxTest(String authID) {
	        final String url =AppSettings.getInstance(getActivity()).getPropertyValue("fetchgmailmails");
	        JSONObject jobj = new JSONObject();
	        Item obj=new Item("");
	        obj.setAttribute("X-AUTHID",authID);
	        obj.setAttribute("X-FOLDER", "INBOX");
	        HTTPostJson post = new HTTPostJson(this,getActivity(),jobj.toString(),1017);
	        post.setContentType("application/json");
	        post.setHeaders(obj);
	        post.execute(url,"");
	        
	    }
	 /**
	  * Sends only the auth id header, with no folder, under code 1015.
	  */
	 private void inboxTest(String authID) {
	        final String url = AppSettings.getInstance(getActivity()).getPropertyValue("newmailrecevie");
	        JSONObject jobj = new JSONObject();
	        Item obj = new Item("");
	        obj.setAttribute("X-AUTHID", authID);
	        HTTPNewPost request = new HTTPNewPost(getActivity(), this);
	        request.disableProgress();
	        request.setContentType("application/json");
	        request.setHeaders(obj);
	        request.userRequest(getString(R.string.pwait), 1015, url, jobj.toString(), 1);
	    }

	    /**
	     * Sends the auth id with folder INBOX to folderFetchOutlookmails under code 1018.
	     */
	    private void inboxTestoutlook(String authID) {
	        final String url = AppSettings.getInstance(getActivity()).getPropertyValue("folderFetchOutlookmails");
	        JSONObject jobj = new JSONObject();
	        Item obj=new Item("");
	        obj.setAttribute("X-AUTHID", authID);
	        obj.setAttribute("X-FOLDER","INBOX");
	        HTTPNewPost request = new HTTPNewPost(getActivity(),this);
	        request.disableProgress();
	        request.setContentType("application/json");
	        request.setHeaders(obj);
	        request.userRequest(getString(R.string.pwait), 1018, url, jobj.toString(), 1);
	    }

	    /**
	     * Same headers as inboxTestoutlook, but to folderFetchOutlookNewmails under code 1019.
	     */
	    private void outboxinboxTest(String authID) {
	        final String url =AppSettings.getInstance(getActivity()).getPropertyValue("folderFetchOutlookNewmails");
	        JSONObject jobj = new JSONObject();
	        Item obj=new Item("");
	        obj.setAttribute("X-AUTHID", authID);
	        obj.setAttribute("X-FOLDER","INBOX" );
	        HTTPNewPost request = new HTTPNewPost(getActivity(), this);
	        request.disableProgress();
	        request.setContentType("application/json");
	        request.setHeaders(obj);
	        request.userRequest(getString(R.string.pwait), 1019, url, jobj.toString(), 1);
	    }
	
	
	/**
	 * Hides the soft keyboard with the clicked button's window token before either creating the
	 * folder or closing the dialog.
	 */
	View.OnClickListener dialogClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),0);
			switch (v.getId()) {
			case R.id.fl_create:
				createFolder();
			break;
			case R.id.fl_cancel:
				mDialog.cancel();
			break;
			default:
			break;
			}
		}
	};
	
	@Override
	public void onMessageRowClicked(int position) {
		
	}
	  
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	  	if(item.getItemId()==R.id.action_folder) {
	  	  folderDialog();
	  	  return true;
	  	} else {
	  	return super.onOptionsItemSelected(item);
	  	}
	  	
	  }
	  
  	private void folderDialog()
	{
		// Each tap on the menu item builds a new dialog and replaces mDialog.
		mDialog = new Dialog(getActivity());
		mDialog.setContentView(R.layout.folder);
		mDialog.findViewById(R.id.fl_create).setOnClickListener(dialogClickListener);
		mDialog.findViewById(R.id.fl_cancel).setOnClickListener(dialogClickListener);
		mDialog.show();
}
  	private void createFolder() {
		try{
			// A blank or all-space name shows a toast, refocuses the field and sends nothing,
			// leaving the dialog open.
			String folderName=((EditText)mDialog.findViewById(R.id.cr_folder)).getText().toString().trim();
			if(folderName.length()==0)
			{
				bsecure.showToast(R.string.fnef);
				((EditText)mDialog.findViewById(R.id.cr_folder)).requestFocus();
				return;
			}
			
			final String url = AppSettings.getInstance(getActivity()).getPropertyValue("folder_cr");
			JSONObject jobj = new JSONObject();
			jobj.put("foldername", folderName);
			
			HTTPNewPost request =new HTTPNewPost(getActivity(), this);
			// Code 3 sends the reply to onFinish case 3, which reloads the list on success and
			// closes the dialog; unlike the fetch requests, disableProgress is not called here.
			request.userRequest(getString(R.string.pwait), 3, url,jobj.toString(), 1);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	
  public void refresh() {
	  // Only sets the flag; the reload itself waits for onHiddenChanged.
	  isRefresh=true;
  }

  @Override public void onHiddenChanged(boolean hidden) {
  super.onHiddenChanged(hidden);
  if (!hidden) {
  // The flag is cleared before the reload so a later show does not fetch again.
  if (isRefresh) {
  isRefresh=false;
  getData(1,0);
  }

  }
  }
}
