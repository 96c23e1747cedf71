/*
 * Shows the mails of one smart folder as a paged, selectable list and moves selected mails out of
 * it. The folder id is first stored statically through ItemsData. onActivityCreated then builds
 * the list and asks for page "0", and the scroll listener fetches later pages. Every HTTP task
 * reports back to onFinish or onError with the request id it was started with, and that id picks
 * the branch that handles the reply. Selecting rows starts an action mode whose trash or move
 * actions send the checked compose ids kept in comid, then remove those rows once the reply
 * arrives.
 */
package com.mail.sendsafe.frgments;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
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
 * Acts both as the list adapter's row listener and as the IItemHandler that receives every network
 * reply sent from this fragment.
 */
public class SmartFolderSecure extends ParentFragment implements
		MailListingAdapter.MessageAdapterListener, IItemHandler {

	private String foldername;
	/**
	 * Static, so it is shared by every instance; request bodies and move requests read it, and
	 * only ItemsData writes it.
	 */
	private static String folderName;
	/**
	 * Column layout of the suggestion cursor built in convertToCursor: a running row id, then the
	 * suggestion text.
	 */
	public static String[] columns = { "_id", "TITLE" };
	private View layout = null;
	private Bsecure bsecure = null;
	private RecyclerView mRecyclerView = null;
	private SwipeRefreshLayout mSwipeRefreshLayout = null;
	private MailListingAdapter adapter = null;
	private String total_pages = "0";
	private boolean isRefresh = false;
	private int tempId = -1;
	/**
	 * Comma-separated compose ids of the checked rows, kept between sending a move request and
	 * parsing its reply; emptied after either a reply or an error.
	 */
	private String comid = "";
	private ActionModeCallback actionModeCallback;
	private ActionMode actionMode;
	private SearchView searchView = null;
	private SearchView.SearchAutoComplete autoCompleteTextView = null;
	private SearchFeedResultsAdaptor mSearchViewAdapter = null;
	private EndlessRecyclerOnScrollListener recycScollListener = null;
	private App_Table table;
	private Item item=null;

	/** Time stamp variables for paging and conditionally refesh */
	private String timeStamp = "0";
	private String startTime = "0";

	/**
	 * Set from the reply's "starttimestamp" in onFinish case 17 and copied into startTime.
	 */
	private String securetimeStamp = "0";
	private String securestartTime = "0";
	private String secure_tag = "No";

	/**
	 * Passed to getInboxtoFolder as the target when mails are moved out of this folder.
	 */
	private String type = "inbox";

	private String countrow="No";
	/**
	 * Sent as the "type" attribute when the search view is opened.
	 */
	private String sec_tag="Yes";


	/**
	 * Takes no arguments; the folder to show must already have been set through ItemsData, because
	 * the list requests read the static folderName.
	 */
	public static SmartFolderSecure newInstance() {
		SmartFolderSecure fragment = new SmartFolderSecure();
		return fragment;
	}


	/**
	 * Stores the item's "sfid" in the static folder field and returns the same item, so it must
	 * run before the fragment's first load.
	 */
	public static Item ItemsData(Item item){
		folderName = item.getAttribute("sfid");
		return item;

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The hosting activity must be a Bsecure, or this cast throws ClassCastException.
		bsecure = (Bsecure) context;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(
				bsecure);
		// layout was inflated in onCreateView, which runs before this callback, so it is set here.
		mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.addItemDecoration(new DividerItemDecoration(
				getActivity(), LinearLayoutManager.VERTICAL));
		// Each time the listener asks for more, the next page is requested with id 2, and the
		// middle spinner stays visible until onFinish hides it.
		recycScollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
			@Override
			public void onLoadMoreData(int current_page) {

				/** For paging concept */
				if (bsecure.checkNetworkAvailability()) {
					getDataNew(2, current_page);
					getView().findViewById(R.id.process_bar_middile)
							.setVisibility(View.VISIBLE);
				} else
					getView().findViewById(R.id.process_bar_middile)
							.setVisibility(View.GONE);
			}
		};
		mRecyclerView.addOnScrollListener(recycScollListener);
		// Reattaches an adapter that outlived onDestroyView, which keeps it when rows were still
		// selected.
		if (adapter != null)
			mRecyclerView.setAdapter(adapter);
		setHasOptionsMenu(true);
		// The first load asks for page "0" with id 1, so its reply replaces the list contents.
		getData(1, "0");

		actionModeCallback = new ActionModeCallback();
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The main menu replaces the current items only while the drawer is closed.
		if (!bsecure.isDrawerOpen()) {
			menu.clear();
			inflater.inflate(R.menu.menu_main, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.activity_main, container, false);
		mSwipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark, R.color.colorPrimaryDark);
		// Pull-to-refresh stays off until the first list reply turns it on again in onFinish.
		mSwipeRefreshLayout.setEnabled(false);
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Resets the paging state so that scrolling after the refresh starts counting
				// pages again from the start.
				recycScollListener.resetValue();

				if (bsecure.checkNetworkAvailability()) {
					getData(1, "0");
					// Its reply comes back with id 1008, which matches no case in onFinish, so
					// that reply only hides the middle spinner.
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
		// Clicks on the floating button are handled by the activity.
		layout.findViewById(R.id.fab).setOnClickListener(bsecure);
		return layout;
	}

	/**
	 * Posts an empty JSON object to the "newmailrecevie" URL and carries the auth id only in the
	 * X-AUTHID header.
	 */
	private void folderTest(String authid) {

		String url = AppSettings.getInstance(getActivity()).getPropertyValue("newmailrecevie");
		JSONObject json = new JSONObject();
		Item item = new Item("");
		item.setAttribute("X-AUTHID",authid);
		HTTPostJson post_json = new HTTPostJson(this, getActivity(), json.toString(),1008);
		post_json.setContentType("application/json");
		post_json.setHeaders(item);
		String inputs[] = new String[] { url, "" };
		post_json.execute(inputs);
	}

	/**
	 * Requests a page of the folder listing with the "new" list type and a page number sent as a
	 * string; the adapter is created on first use so the reply has a list to fill.
	 */
	private void getData(int requestId, String page_sno) {
		getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
		// Exceptions thrown while building the request are dropped without a log, so the list
		// simply stays as it is.
		try {
			if (adapter == null) {
				adapter = new MailListingAdapter(bsecure, this);
				mRecyclerView.setAdapter(adapter);
			}
			String url = AppSettings.getInstance(getActivity())
					.getPropertyValue("smartfolder_search");
			JSONObject json = new JSONObject();
			json.put("sfid", folderName);
			json.put("server", "No");
			json.put("pageno", page_sno);

			Item item = new Item("");
			item.setAttribute("X-LIST-TYPE", "new");

			HTTPPostTask hTTPPostTask = new HTTPPostTask(getActivity(), this);
			hTTPPostTask.disableProgress();
			hTTPPostTask.setHeaders(item);
			hTTPPostTask.userRequest("", requestId, url, json.toString(), 1);

		} catch (Exception e) {
		}
	}

	/**
	 * Same endpoint and body as getData, but with the "old" list type and the page number stored
	 * as a JSON number.
	 */
	private void getDataNew(int requestId, int page_sno) {
		try {
			getView().findViewById(R.id.no_data_found).setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new MailListingAdapter(getActivity(), this);
				mRecyclerView.setAdapter(adapter);
			}
			String url = AppSettings.getInstance(getActivity())
					.getPropertyValue("smartfolder_search");
			JSONObject json = new JSONObject();
			json.put("sfid", folderName);
			json.put("server", "No");
			json.put("pageno", page_sno);

			Item item = new Item("");
			item.setAttribute("X-LIST-TYPE", "old");

			HTTPPostTask hTTPPostTask = new HTTPPostTask(getActivity(), this);
			hTTPPostTask.disableProgress();
			hTTPPostTask.setHeaders(item);
			hTTPPostTask.userRequest("", requestId, url, json.toString(), 1);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(Object obj, int reqType) {
		Item item;
		try {
			getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
			switch (reqType) {
				case 1:
					mSwipeRefreshLayout.setRefreshing(false);
					mSwipeRefreshLayout.setEnabled(true);
					if (obj != null) {
						item = (Item) obj;
						// A status of "-1" opens PublicDomains, finishes the activity and shows
						// the session toast without touching the list.
						if (item.get("status").toString()
								.equalsIgnoreCase("-1")) {
							launcherActivity(PublicDomains.class);
							getActivity().finish();
							bsecure.showToast(R.string.pvt_session);
							return;
						}
						Vector items = (Vector) item.get("mail_detail");
						// A non-empty "mail_detail" vector replaces the rows. A null reply or an
						// empty or missing vector falls through to clearing the list and showing
						// no_data_found.
						if (items != null && items.size() > 0) {
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
							return;
						}
					}
					adapter.clear();
					adapter.notifyDataSetChanged();
					getView().findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
					break;
				case 2:
					getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
					if (obj != null) {
						item = (Item) obj;
						if (item.get("status").toString()
								.equalsIgnoreCase("-1")) {
							launcherActivity(PublicDomains.class);
							getActivity().finish();
							bsecure.showToast(R.string.pvt_session);
							return;
						}
						Vector items = (Vector) item.get("mail_detail");
						if (items != null && items.size() > 0) {
							// Appends the new page after the rows already shown; an empty page
							// leaves the list as it is.
							Vector<Item> recentItems = adapter.getItems();
							recentItems.addAll(items);
							adapter.setItems(recentItems);
							adapter.notifyDataSetChanged();
							return;
						}
					}
					break;

				case 3:
					Utils.dismissProgress();
					// comid is read while the reply is parsed, so it is cleared only afterwards;
					// the first page is then reloaded.
					parseMoveToTrashResponse(obj);
					comid = "";
					getData(1, "0");
					break;

				case 5:
					Utils.dismissProgress();
					parseMoveToInboxResponse(obj);
					comid = "";
					getData(1, "0");
					break;
				case 9:
					mSwipeRefreshLayout.setRefreshing(false);
					mSwipeRefreshLayout.setEnabled(true);
					if (obj != null) {
						item = (Item) obj;
						if (item.get("status").toString()
								.equalsIgnoreCase("-1")) {
							launcherActivity(Login.class);
							getActivity().finish();
							bsecure.showToast(R.string.pvt_session);
							return;
						}
						Vector items = (Vector) item.get("mail_detail");
						if (items != null && items.size() > 0) {
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
							return;
						}
					}
					break;

				case 15:
					mSwipeRefreshLayout.setRefreshing(false);
					mSwipeRefreshLayout.setEnabled(true);
					if (obj != null) {
						item = (Item) obj;
						if (item.get("status").toString()
								.equalsIgnoreCase("-1")) {
							launcherActivity(Login.class);
							getActivity().finish();
							bsecure.showToast(R.string.pvt_session);
							return;
						}

						Vector items = (Vector) item.get("mail_detail");
						if (items != null && items.size() > 0) {
							Vector<Item> oldItems = adapter.getItems();
							oldItems.addAll(items);
							adapter.setItems(oldItems);
							adapter.notifyDataSetChanged();
							return;
						}
					}
					break;

				case 4:
					if (obj != null) {
						// The reply is a JSON string. Only status "0" with a non-empty
						// "emails_det" array fills the suggestions.
						JSONObject jsonobiect = new JSONObject(obj.toString());
						if (jsonobiect.has("status")
								&& jsonobiect.optString("status")
										.equalsIgnoreCase("0")) {
							JSONArray jsonArray = jsonobiect
									.getJSONArray("emails_det");

							if (jsonArray != null && jsonArray.length() > 0) {
								ArrayList<String> userdata = new ArrayList<String>();
								for (int i = 0; i < jsonArray.length(); i++) {
									String userEmail = jsonArray
											.getJSONObject(i)
											.optString("useremails").trim();
									// Blank addresses are dropped. For example, three entries with
									// one blank give a cursor with rows 1 and 2.
									if (userEmail.length() > 0)
										userdata.add(userEmail);
								}
								MatrixCursor cursor = convertToCursor(userdata);
								mSearchViewAdapter.changeCursor(cursor);
								mSearchViewAdapter.notifyDataSetChanged();
								autoCompleteTextView.showDropDown();
								return;
							}
						}
					}
					break;

				case 17:
					mSwipeRefreshLayout.setRefreshing(false);
					mSwipeRefreshLayout.setEnabled(true);
					if (obj != null) {
						item = (Item) obj;
						if (item.get("status").toString().equalsIgnoreCase("-1")) {
							getActivity().finish();
							bsecure.showToast(R.string.pvt_session);
							return;
						}

						// Nothing changes unless the reply carries "starttimestamp".
						Object stime=item.get("starttimestamp");
						if (stime != null) {

							if (stime != null && stime.toString().length() > 0) {
								/** Variables for paging */
							     securestartTime = stime.toString().trim();
								startTime=securestartTime;
							}
							bsecure.updateMailCounts(item);
							Vector items = (Vector) item.get("mail_detail");
							if (items != null && items.size() > 0) {
								if (adapter.getCount() > 0) {
									Vector<Item> oldItems = adapter.getItems();
									// New rows are placed before the existing ones: with rows
									// [A,B] shown and reply [C], the list becomes [C,A,B].
									items.addAll(oldItems);
								}
								adapter.setItems(items);
								adapter.notifyDataSetChanged();
								return;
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
	public void onError(String errMsg, int reqType) {
		mSwipeRefreshLayout.setRefreshing(false);
		mSwipeRefreshLayout.setEnabled(true);
		bsecure.showToast(errMsg);
		if (reqType == 3 || reqType == 5)
			Utils.dismissProgress();
		if (getView() != null)
			getView().findViewById(R.id.process_bar_middile)
					.setVisibility(View.GONE);
		// Cleared so that a failed move leaves no ids behind for the next one.
		comid = "";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		boolean flag=true;

		if (id == R.id.action_search) {

			// Hands the folder and sec_tag to the activity, which shows its own search view.
			Item seraItem=new Item("");
			seraItem.setAttribute("type",sec_tag);
			seraItem.setAttribute("foldername",folderName);
			bsecure.showFolderSearchView(seraItem);

		} else {
			flag = super.onOptionsItemSelected(item);
		}
		return flag;
	}



	/**
	 * If rows are selected, the selection is cleared, the action mode ends, and the adapter and
	 * views are kept.
	 * Otherwise the adapter, list and layout are dropped and the menu is rebuilt.
	 */
	@Override
	public void onDestroyView() {
		if(adapter.getSelectedItemCount()>0){
			adapter.clearSelections();
			layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
			if (actionMode != null)
				actionMode.finish();
			actionMode=null;
			// Posting defers the animation reset and redraw to the list's message queue instead of
			// doing them inside the teardown call.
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
		adapter = null;
		mRecyclerView.removeAllViews();
		// onActivityCreated looks the list up again, so dropping the reference here does not stop
		// the view from being rebuilt.
		mRecyclerView = null;
			secure_tag="No";
		tempId = -1;
		getActivity().supportInvalidateOptionsMenu();
		layout=null;
		}
		super.onDestroyView();
	}

	public void refresh() {
		isRefresh = true;
	}

	/**
	 * Removes the row whose compose id matches; updateView passes its mode argument as that id.
	 */
	public void removeItem(String composeid){
		if (adapter != null) {
			adapter.removeItem(composeid);
			if (adapter.getCount() == 0) {
			}
		}
	}

	public void updateView(String mode, String data) {
		removeItem(mode);

	}

	@Override
	public void swipeToDelete(int position) {

	}

	@Override
	public void swipeToFolder(int position) {

	}


	@Override
	public void onMessageRowClicked(int position) {
		// Marks the row with its position and "server" = "Yes" before the activity opens it.
		Item mailFront = (Item) adapter.getItems().get(position);
		mailFront.setAttribute("positionview", String.valueOf(position));
		mailFront.setAttribute("server", "Yes");
		bsecure.showComposeViewMessagePage(mailFront);

	}

	@Override
	public void onRowLongClicked(int position) {
	}

	@Override
	public void onFragmentChildClick(View clickedView) {
		// Converts the clicked child view back to its adapter position to find the mail.
		int position = mRecyclerView.getChildLayoutPosition(clickedView);
		Item mailFront = (Item) adapter.getItems().get(position);
		bsecure.showComposeViewMessagePage(mailFront);
		super.onFragmentChildClick(clickedView);
	}

	/**
	 * Starts the given screen and finishes the hosting activity.
	 */
	private void launcherActivity(Class<?> actvity) {
		startActivity(new Intent(getActivity(), actvity));
		getActivity().finish();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Each time the fragment becomes visible with a view, it reloads page "0" and turns swipe
		// off until the reply arrives.
		if (isVisibleToUser && getView() != null) {
			mSwipeRefreshLayout.setEnabled(false);
			getData(1, "0");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (isRefresh) {
				isRefresh = false;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onIconClicked(int position) {
		// Only the first icon click starts the action mode; later clicks only toggle rows.
		if (actionMode == null) {
			actionMode = bsecure.startSupportActionMode(actionModeCallback);
		}

		toggleSelection(position);
	}

	private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
			// Pull-to-refresh is turned off while rows are being selected.
			mSwipeRefreshLayout.setEnabled(false);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the action menu was not changed here.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_delete:
					// The checked ids are collected before mode.finish(), whose
					// onDestroyActionMode clears the adapter's selections.
					moveMailToTrash();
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

		@Override
		public void onDestroyActionMode(ActionMode mode) {

			// Clearing actionMode lets the next icon click start a new mode; swipe is turned back
			// on.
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
	 * Relies on actionMode already being set by onIconClicked. With 0 selected rows the mode ends
	 * and the button returns; otherwise the button hides and the title shows the count, for
	 * example "3".
	 */
	private void toggleSelection(int position) {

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
	 * Joins the compose ids of the checked rows and, if there are any, sends them to
	 * "foldertotrash" with id 3. A modal progress dialog stays up until onFinish or onError
	 * dismisses it. With nothing checked, no request is sent.
	 */
	private void moveMailToTrash() {
		try {
			adapter.resetAnimationIndex();
			comid = "";

			int count = adapter.getItems().size();
			for (int j = 0; j < count; j++) {
				Item item = (Item) adapter.getItems().get(j);
				// A row counts as checked when its "checked" attribute equals "y", in either case.
				if (item.getAttribute("checked").equalsIgnoreCase("y")) {
					comid = comid + ","
							+ item.getAttribute("composeid");
				}
		}

		if (comid.trim().length() != 0) {
			// Strips the leading comma: checked ids 11 and 12 build ",11,12", which becomes
			// "11,12".
			comid = comid.substring(1);

			String url = AppSettings.getInstance(bsecure).getPropertyValue("foldertotrash");

			JSONObject json = new JSONObject();
			json.put("email", bsecure.getFromStore("email"));
			json.put("foldername", folderName);
			Item item = new Item("");
			// The ids go in the X-BSECURE-IDS header, while the body names only the account email
			// and the folder.
			item.setAttribute("X-BSECURE-IDS", comid);
			HTTPostJson post_json = new HTTPostJson(this, getActivity(), json.toString(),3);
			post_json.setContentType("application/json");
			post_json.setHeaders(item);
			String inputs[] = new String[] { url, "" };
			post_json.execute(inputs);

			Utils.showProgress(getString(R.string.pwait), getActivity());

		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	/**
	 * Same steps as moveMailToTrash, but the ids go to the "folderToInbox" URL and the reply comes
	 * back with id 5.
	 */
	private void moveToInbox() {
		try {
			adapter.resetAnimationIndex();
			comid = "";

			int count = adapter.getItems().size();
			for (int j = 0; j < count; j++) {
				Item item = (Item) adapter.getItems().get(j);
				if (item.getAttribute("checked").equalsIgnoreCase("y")) {
					comid = comid + ","
							+ item.getAttribute("composeid");
				}
			}

			if (comid.trim().length() != 0) {
				comid = comid.substring(1);

				String url = AppSettings.getInstance(bsecure).getPropertyValue("folderToInbox");

				JSONObject json = new JSONObject();
				json.put("email", bsecure.getFromStore("email"));
				json.put("foldername", folderName);
				Item item = new Item("");
				item.setAttribute("X-BSECURE-IDS", comid);
				HTTPostJson post_json = new HTTPostJson(this, getActivity(),
						json.toString(),5);
				post_json.setContentType("application/json");
				post_json.setHeaders(item);
				String inputs[] = new String[] { url, "" };
				post_json.execute(inputs);

				Utils.showProgress(getString(R.string.pwait), getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On status "0", moves each id in comid out of this folder in the local MESSAGES table and
	 * drops its row; "11,12" splits into two updates. The "currentversion" text is shown as a
	 * toast on any non-null reply.
	 */
	private void parseMoveToTrashResponse(Object obj) throws JSONException {
		if (obj != null) {
			JSONObject json = new JSONObject(obj.toString());

			if (json.optString("status").equalsIgnoreCase("0")) {

				String[] composeids = comid.split(",");
				for (int i = 0; i < composeids.length; i++) {
					getTableObject()
							.getFoldertoTrash(
									"MESSAGES",
									composeids[i],
									folderName);

					adapter.removeItem(composeids[i]);
				}
				adapter.notifyDataSetChanged();

			}
			bsecure.showToast(json.optString("currentversion"));
		}
	}

	private void parseMoveToInboxResponse(Object obj) throws JSONException {
		if (obj != null) {
			JSONObject json = new JSONObject(obj.toString());

			if (json.optString("status").equalsIgnoreCase("0")) {

				// Each id is moved in the local table to the target named by the type field and
				// then removed from the list.
				String[] composeids = comid.split(",");
				for (int i = 0; i < composeids.length; i++) {
					getTableObject()
							.getInboxtoFolder("MESSAGES",
									composeids[i], type);
									adapter.removeItem(composeids[i]);
					}
				adapter.notifyDataSetChanged();
				}
			bsecure.showToast(json.optString("currentversion"));
		}
	}

	/**
	 * Sends the account email and the typed text with id 4; onFinish case 4 turns the reply into
	 * dropdown suggestions.
	 */
	private void getSearchContacts(String newText) {
		try {

			String url = AppSettings.getInstance(getActivity())
					.getPropertyValue("searchContacts");

			JSONObject json = new JSONObject();
			json.put("email", bsecure.getFromStore("email"));
			json.put("searchdata", newText);

			HTTPostJson post_json = new HTTPostJson(this, getActivity(),
					json.toString(),4);
			post_json.setContentType("application/json");
			String inputs[] = new String[] { url, "" };
			post_json.execute(inputs);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


		/**
		 * Numbers the rows from 1: ["a","b"] becomes rows (1,"a") and (2,"b").
		 */
		private MatrixCursor convertToCursor(ArrayList<String> results) {
		MatrixCursor cursor = new MatrixCursor(columns);
		int i = 0;
		for (int j = 0; j < results.size(); j++) {
			cursor.addRow(new String[] { Integer.toString(++i),
					results.get(j) });
		}
		return cursor;
	}


	/**
	 * Creates the table helper lazily and reuses it for later local updates.
	 */
	private App_Table getTableObject() {
		if (table == null)
			table = new App_Table(bsecure);
		return table;
	}

	/**
	 * Shows the middle spinner before sending, and sends the search text and the page number as a
	 * string to "folder_sce_search", without extra headers.
	 */
	private void searchContentSecure(int requestId,String query,int pageno) {
		getView().findViewById(R.id.process_bar_middile)
				.setVisibility(View.VISIBLE);
		try {
			if (adapter == null) {
				adapter = new MailListingAdapter(getActivity(), this);
				mRecyclerView.setAdapter(adapter);
			}
			String url = AppSettings.getInstance(getActivity())
					.getPropertyValue("folder_sce_search");
			JSONObject json = new JSONObject();
			json.put("email", bsecure.getFromStore("email"));
			json.put("foldername",folderName);
			json.put("searchemail", query);
			json.put("pageno", ""+pageno);

			HTTPPostTask hTTPPostTask = new HTTPPostTask(getActivity(), this);
			hTTPPostTask.disableProgress();
			hTTPPostTask.userRequest("", requestId, url, json.toString(), 1);

		} catch (Exception e) {
		}
	}

}
