/*
 * Shows the user's trash folder as a scrolling list, loaded page by page from a server, and lets
 * the user select rows to delete them for good or restore them. Each request goes out through
 * HTTPPostTask or HTTPostJson with this fragment as the callback. Every reply comes back to
 * onFinish, which picks the handling by a numeric code: 1 is the first page, 2 a further page, 3 a
 * delete, 4 search suggestions, 5 a restore, 101 local database rows and 2000 account removal. The
 * field comid holds the checked ids between a delete or restore request and its reply, so that the
 * reply handler knows which rows to drop. The host activity must be a Bsecure, attached in
 * onAttach, because onCreateView and onActivityCreated both call it, and onActivityCreated reads
 * the layout that onCreateView inflated.
 */
package com.mail.sendsafe.frgments;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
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
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.PublicDomains;
import com.mail.sendsafe.R;
import com.mail.sendsafe.Settings;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.adapter.TrashAdapter;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.helper.EndlessRecyclerOnScrollListener;
import com.mail.sendsafe.swipeviews.ItemTouchHelperCallbackTrash;
import com.mail.sendsafe.swipeviews.ItemTouchHelperExtension;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrashSecureFragment extends ParentFragment implements
		Bsecure.OfflineDataInterface, TrashAdapter.MessageAdapterListener,IItemHandler {
	/**
	 * Column names for the cursor that convertToCursor builds: a row id first, then the suggestion
	 * text, matching the two-element rows it adds.
	 */
	public static String[] columns = {"_id", "TITLE"};
	private View layout = null;
	private Bsecure bsecure = null;
	private RecyclerView mRecyclerView = null;

	private SwipeRefreshLayout mSwipeRefreshLayout = null;
	private TrashAdapter adapter = null;
	private ActionModeCallback actionModeCallback;
	private ActionMode actionMode;
	private String total_pages = "0";
	private int tempId = -1;
	/**
	 * When true, the next time the fragment is shown, onHiddenChanged resets this flag and reloads
	 * the first page.
	 */
	private boolean isRefresh = false;
	/**
	 * Comma-joined composeid values of the checked rows, built by moveMailFromTrash and
	 * moveMailUndo. After the server confirms, parseMoveToTrashResponse and
	 * parseUndoToTrashResponse split this value to remove those rows. It is reset to "" after each
	 * reply and in onError.
	 */
	private String comid = "";
	private App_Table table;
	private SearchView searchView = null;
	private SearchFeedResultsAdaptor mSearchViewAdapter = null;
	private SearchView.SearchAutoComplete autoCompleteTextView = null;
	private CoordinatorLayout coordinatorLayout;
	private EndlessRecyclerOnScrollListener recycScollListener = null;
	/**
	 * Created lazily in showOfflineData with response code 101, so rows read from the local
	 * "MESSAGES" table come back through case 101 of onFinish.
	 */
	private PhoneComponent phncomp = null;
	/**
	 * Set to false when there is no network or in hideOfflineOptions, and to true in showOptions;
	 * each change is followed by invalidating the options menu.
	 */
	private boolean showOptions = true;
	/**
	 * Used in the local database where clause to select only rows of this folder type.
	 */
	private String type = "trash";
	private String composeId = null;
	private String countrow = "No";
	/**
	 * Read from the preference "syncMailtrash". Case 1 of onFinish sets that preference to true
	 * after a list reply, so once a load has succeeded the sync banner is no longer shown on later
	 * creations.
	 */
	private boolean sysnMailList=false;
    /**
     * Passed as the "type" attribute when the search view is opened from the menu.
     */
    private String sec_tag = "Yes";


    /**
     * Read from the preference store. If any of the three equals "Yes" (ignoring case), an empty
     * trash list shows the plain no-data view; otherwise it shows a syncing message.
     */
    String outlookStatus,gmailStatus,othersMailStatus;

    /**
     * Builds the fragment with no argument bundle, so it starts with only the field defaults
     * above.
     */
    public static TrashSecureFragment newInstance() {

		TrashSecureFragment fragment = new TrashSecureFragment();

		return fragment;

	}

	/**
	 * Turns a list of strings into a two-column cursor with row ids counting from 1. For example,
	 * ["a","b"] gives the rows (1,"a") and (2,"b"). An empty list gives a cursor with no rows.
	 */
	private MatrixCursor convertToCursor(ArrayList<String> entries) {
		MatrixCursor cursor = new MatrixCursor(columns);
		int rowId = 0;
		for (int lv = 0; lv < entries.size(); lv++) {
			String[] row = new String[2];
			rowId++;
			row[0] = Integer.toString(rowId);
			row[1] = entries.get(lv);
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public int getFragmentActionBarColor() {
		return R.color.red;
	}

	@Override
	public String getFragmentName() {
		return "Trash";
	}

    /**
     * Swipe handling for list rows, attached to the list in onActivityCreated using
     * ItemTouchHelperCallbackTrash.
     */
    public ItemTouchHelperExtension mItemTouchHelper;
    public ItemTouchHelperExtension.Callback mCallback;
	/**
	 * Sets up the list, its divider, swipe support and endless scrolling, then starts the first
	 * load if the network is up; otherwise it shows an offline message and turns the options off.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(bsecure);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Requests further pages with code 2, so onFinish appends them instead of replacing the
        // list. getDataNew shows the middle spinner, so it must be hidden after that call; the
        // bottom bar is shown in its place.
        recycScollListener=new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMoreData(int pageNo) {
                if (bsecure.checkNetworkAvailability()) {
                    getDataNew(2,pageNo);
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar).setVisibility(View.VISIBLE);
                }else {
                    getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                    getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
                }
            }
        };
        mCallback=new ItemTouchHelperCallbackTrash();
        mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(recycScollListener);
		adapter = new TrashAdapter(getActivity(), this);
		mRecyclerView.setAdapter(adapter);
		// Both branches fetch page 0 with code 1. The only difference is the sync banner, which is
		// shown while the "syncMailtrash" preference is still false.
		if (bsecure.checkNetworkAvailability()) {
            sysnMailList = AppPreferences.getInstance(getActivity()).getFromSP("syncMailtrash");
            if(!sysnMailList) {
                getData(1, 0);
                layout.findViewById(R.id.sync_mail).setVisibility(View.VISIBLE);
            }else{
                getData(1, 0);
            }
		} else {

            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
            TextView textView=(TextView)layout.findViewById(R.id.mail_no);
            textView.setText("Check Your Internet Connection...");
            showOptions = false;

		}
		// Needed for onCreateOptionsMenu to be called for this fragment; the invalidate then
		// rebuilds the menu right away.
		setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The context must be a Bsecure; any other activity makes this cast throw a
		// ClassCastException.
		this.bsecure = (Bsecure) context;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The fragment menu is inflated only while the navigation drawer is closed.
		if (!bsecure.isDrawerOpen()) {
			inflater.inflate(R.menu.menu_main, menu);
			menu.findItem(R.id.action_settings).setVisible(true);

		}
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the layout and reads the three mail status values, then wires pull-to-refresh,
		// the floating button and the action mode callback. It also registers this fragment as an
		// observer of the activity.
		layout = inflater.inflate(R.layout.activity_main, container, false);
		coordinatorLayout = (CoordinatorLayout) layout.findViewById(R.id.coordinator_layout);


        outlookStatus = AppPreferences.getInstance(getActivity()).getFromStore("outlookstatus");
        gmailStatus = AppPreferences.getInstance(getActivity()).getFromStore("gmailstatus");
        othersMailStatus = AppPreferences.getInstance(getActivity()).getFromStore("othersmailtatus");

		mSwipeRefreshLayout = (SwipeRefreshLayout) layout
				.findViewById(R.id.swipe_refresh_layout);

		// set the color of progress bar
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
				R.color.colorPrimaryDark, R.color.colorPrimaryDark,
				R.color.colorPrimaryDark, R.color.colorPrimaryDark);

		// set refresh is enable
		mSwipeRefreshLayout.setEnabled(true);

		mSwipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
                        // The scroll listener is reset before page 0 is reloaded, since the reload
                        // replaces the list it was paging through.
                        recycScollListener.resetValue();
						if (bsecure.checkNetworkAvailability()) {
                            getData(1, 0);
                            // For accounts ending in "@gmail.com", this also posts to
                            // "newmailrecevie". Its reply code 1005 has no case in onFinish, so
                            // the reply is ignored.
                            if(bsecure.getFromStore("email").endsWith("@gmail.com"))
                                inboxTest(bsecure.getFromStore("authid"));
							getView().findViewById(R.id.process_bar_middile)
									.setVisibility(View.GONE);
							getView().findViewById(R.id.no_data_found)
									.setVisibility(View.GONE);
						} else {
							// With no network, no request is sent, so no reply will stop the
							// refresh spinner; it is stopped here instead.
							mSwipeRefreshLayout.setRefreshing(false);
							getView().findViewById(R.id.process_bar_middile)
									.setVisibility(View.GONE);
							getView().findViewById(R.id.no_data_found)
									.setVisibility(View.GONE);
						}
					}
				});

		layout.findViewById(R.id.fab).setOnClickListener(bsecure);

		actionModeCallback = new ActionModeCallback();
		bsecure.addObserver(this);
		return layout;
	}

    /**
     * Posts an empty JSON body with the auth id in the X-AUTHID header; the reply comes back with
     * code 1005.
     */
    private void inboxTest(String authid) {
        String url = AppSettings.getInstance(getActivity()).getPropertyValue(
                "newmailrecevie");
        JSONObject jsonObject = new JSONObject();
        Item headers = new Item("");
        headers.setAttribute("X-AUTHID",authid);
        HTTPostJson httPostJson=new HTTPostJson(this,getActivity(),jsonObject.toString(),1005);
        httPostJson.setContentType("application/json");
        httPostJson.setHeaders(headers);
        httPostJson.execute(url, "");
    }

    /**
     * Shows the middle spinner and posts the stored email and page number to "trash_secure_list",
     * with X-LIST-TYPE set to "new". The reply reaches onFinish under responseCode. The adapter is
     * rebuilt if it is null, because onDestroyView can clear it.
     */
    private void getData(int responseCode,int pageNo) {
		getView().findViewById(R.id.process_bar_middile).setVisibility(
				View.VISIBLE);

		try {
            if (adapter == null) {
                adapter = new TrashAdapter(getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }

			String url = AppSettings.getInstance(getActivity())
					.getPropertyValue("trash_secure_list");
			Item headers = new Item("");

			headers.setAttribute("X-LIST-TYPE", "new");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("email", bsecure
					.getFromStore("email"));
            jsonObject.put("pageno", pageNo);
			HTTPPostTask httppost = new HTTPPostTask(getActivity(), this);
			httppost.disableProgress();
			httppost.setHeaders(headers);
			httppost.userRequest("", responseCode, url, jsonObject.toString(),
					1);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}


    /**
     * Sends the same request as getData; the load-more listener calls it with code 2.
     */
    private void getDataNew(int responseCode,int pageNo) {
        getView().findViewById(R.id.process_bar_middile).setVisibility(
                View.VISIBLE);
        try {
            if (adapter == null) {
                adapter = new TrashAdapter(getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }

            String url = AppSettings.getInstance(getActivity())
                    .getPropertyValue("trash_secure_list");
            Item headers = new Item("");

            headers.setAttribute("X-LIST-TYPE", "new");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("email", bsecure
                    .getFromStore("email"));
            jsonObject.put("pageno", pageNo);
            HTTPPostTask httppost = new HTTPPostTask(getActivity(), this);
            httppost.disableProgress();
            httppost.setHeaders(headers);
            httppost.userRequest("", responseCode, url, jsonObject.toString(),
                    1);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

	/**
	 * Starts the contextual action bar only once per selection session; each later call just
	 * toggles the row.
	 */
	private void enableActionMode(int position) {
		if (actionMode == null) {
			actionMode = bsecure
					.startSupportActionMode(actionModeCallback);
		}
		toggleSelection(position);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * If rows are still selected, only the selection is cleared and the list is redrawn on its
	 * message queue. Otherwise the adapter, list and layout are released and set to null, so a
	 * later getData has to build a new adapter.
	 */
	@Override
	public void onDestroyView() {

		if (adapter.getSelectedItemCount() > 0) {
			adapter.clearSelections();
			actionMode = null;
			mRecyclerView.post(new Runnable() {
				@Override
				public void run() {
					adapter.resetAnimationIndex();
					adapter.notifyDataSetChanged();
				}
			});
		} else {
			adapter.clear();
			adapter.release();
			adapter.notifyDataSetChanged();
			adapter = null;
			mRecyclerView.removeAllViews();
			mRecyclerView = null;
			layout = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}

	/**
	 * Stops every spinner and re-enables pull-to-refresh. The error text is shown only when the
	 * network is up, so errors while offline stay silent. comid is cleared so that a failed
	 * request's ids are not applied to a later reply.
	 */
	@Override
	public void onError(String err, int responseCode) {
		mSwipeRefreshLayout.setRefreshing(false);
		mSwipeRefreshLayout.setEnabled(true);
		Utils.dismissProgress();
		if (getView() != null) {
			getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
			getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
		}
		if (bsecure.checkNetworkAvailability()) {
			bsecure.showToast(err);
		}
		comid = "";
	}

	@Override
	public void onFinish(Object responseBytes, int responseCode) {
		switch (responseCode) {

			case 1:

				try {
					layout.findViewById(R.id.no_data_found).setVisibility(
							View.GONE);
                    // Marks the trash list as synced, so later creations of the fragment no longer
                    // show the sync banner.
                    AppPreferences.getInstance(getActivity()).saveInSp(
                            "syncMailtrash", true);
					mSwipeRefreshLayout.setRefreshing(false);
					layout.findViewById(R.id.sync_mail).setVisibility(View.GONE);
					getView().findViewById(R.id.process_bar_middile)
							.setVisibility(View.GONE);
					getView().findViewById(R.id.no_data_found).setVisibility(
							View.GONE);
					if (responseBytes != null) {

						Item item = null;
						item = (Item) responseBytes;
						// A status of "-1" ends the session. If the stored email equals the text
						// "emailprimary", the account-removal request is sent; otherwise the
						// stored pin is cleared, the app restarts at PublicDomains and this
						// activity finishes.
						if (item.get("status").toString()
								.equalsIgnoreCase("-1")) {
							if (bsecure
									.getFromStore("email")
									.equalsIgnoreCase("emailprimary")) {
								getDeleteAccount();

							} else {
								AppPreferences
										.getInstance(getActivity())
										.addToStore(
												"authpin",
												"");
								launcherActivity(PublicDomains.class);
								getActivity().finish();
								bsecure.showToast(R.string.pvt_session);
							}
							return;
						}

						Object object = item
								.get("mail_detail");
						if (object == null) {
							object = item
									.get("mail_detail");
						}
						// A non-empty "mail_detail" vector replaces the whole list. An empty or
						// missing one clears the list and shows a no-data state.
						if (object != null && ((Vector) object).size() > 0) {
							adapter.setItems((Vector<Item>) object);

							adapter.notifyDataSetChanged(); // Notify the
															// Recycler
							// Adapter

						} else {
							// The status values are read again because they may have changed since
							// onCreateView read them.
							outlookStatus = AppPreferences.getInstance(getActivity()).getFromStore("outlookstatus");
					        gmailStatus = AppPreferences.getInstance(getActivity()).getFromStore("gmailstatus");
					        othersMailStatus = AppPreferences.getInstance(getActivity()).getFromStore("othersmailtatus");

				            if (gmailStatus.equalsIgnoreCase("Yes") || outlookStatus.equalsIgnoreCase("Yes") || othersMailStatus.equalsIgnoreCase("Yes")) {
				                adapter.clear();
				                adapter.notifyDataSetChanged(); // Notify the Recycler
				                // Adapter
				                layout.findViewById(R.id.no_data_found).setVisibility(
				                        View.VISIBLE);

				            } else  {

				            	adapter.clear();
				                adapter.notifyDataSetChanged(); // Notify the Recycler
				                // Adapter
				                TextView textView=(TextView)layout.findViewById(R.id.mail_no);
				                textView.setText("Your Mails Are Syncing...");
				                layout.findViewById(R.id.no_data_found).setVisibility(
				                        View.VISIBLE);

							}
						}
					} else {
					    // A null reply is treated the same as an empty list.
					    outlookStatus = AppPreferences.getInstance(getActivity()).getFromStore("outlookstatus");
					    gmailStatus = AppPreferences.getInstance(getActivity()).getFromStore("gmailstatus");
					    othersMailStatus = AppPreferences.getInstance(getActivity()).getFromStore("othersmailtatus");

				        if (gmailStatus.equalsIgnoreCase("Yes") || outlookStatus.equalsIgnoreCase("Yes") || othersMailStatus.equalsIgnoreCase("Yes")) {
				            adapter.clear();
				            adapter.notifyDataSetChanged(); // Notify the Recycler
				            // Adapter
				            layout.findViewById(R.id.no_data_found).setVisibility(
				                    View.VISIBLE);

				        } else  {

				        	adapter.clear();
				            adapter.notifyDataSetChanged(); // Notify the Recycler
				            // Adapter
				            TextView textView=(TextView)layout.findViewById(R.id.mail_no);
				            textView.setText("Your Mails Are Syncing...");
				            layout.findViewById(R.id.no_data_found).setVisibility(
				                    View.VISIBLE);
						}

					}
				} catch (Exception e) {

					e.printStackTrace();

				}

				break;

			// Appends a further page to the adapter's current vector. For example, 20 shown rows
			// plus a page of 10 gives 30. An empty or missing page leaves the list unchanged.
			case 2:
                try {
                    mSwipeRefreshLayout.setRefreshing(false);
                    getView().findViewById(R.id.process_bar).setVisibility(View.GONE);

                    getView().findViewById(R.id.process_bar_middile)
                            .setVisibility(View.GONE);
                    if (responseBytes != null) {
                        Object obj = ((Item) responseBytes)
                                .get("mail_detail");
                        if (obj != null && ((Vector) obj).size() > 0) {
                            Vector vector = (Vector) ((Vector<Item>) obj);
                            Vector items = adapter.getItems();
                            items.addAll(vector);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged(); // Notify the
                            // Recycler
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

			// Reply to a permanent delete. The parse step must run before comid is cleared,
			// because it reads comid to know which rows to remove; page 0 is then reloaded.
			case 3:
				try {

					parseMoveToTrashResponse(responseBytes);
					comid = "";
					getData(1,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Builds search suggestions from the "useremails" field of each "emails_det" entry,
			// only when status is "0". Values are trimmed and blank ones are skipped: for example,
			// ["a", " ", "b "] gives "a" and "b". The dropdown opens only if the array is
			// non-empty.
			case 4:
				try {
					if (responseBytes != null) {
						JSONObject jsonObject = new JSONObject(responseBytes.toString());
						if (jsonObject.has("status")) {
							if (jsonObject.optString("status")
									.equalsIgnoreCase("0")) {
								JSONArray jsonArray = jsonObject.getJSONArray("emails_det");

								if (jsonArray != null && jsonArray.length() > 0) {
									ArrayList<String> cursorArray = new ArrayList<String>();
									for (int lv = 0; lv < jsonArray.length(); lv++) {
										String useremail = jsonArray
												.getJSONObject(lv).optString("useremails")
												.trim();
										if (useremail.length() > 0) {
											cursorArray.add(useremail);
										}

									}

									MatrixCursor matrixCursor = convertToCursor(cursorArray);
									mSearchViewAdapter.changeCursor(matrixCursor);
									mSearchViewAdapter.notifyDataSetChanged();
									autoCompleteTextView.showDropDown();

								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
				break;
			// Reply to a restore. It first dismisses the progress dialog that moveMailUndo showed,
			// then handles the reply the same way as a delete.
			case 5:
				try {
					Utils.dismissProgress();
					parseUndoToTrashResponse(responseBytes);
					comid = "";
					getData(1,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Rows read from the local database arrive as a vector and are reversed before
			// display. A toast warns when offline. An empty result shows the connection message
			// instead of a list.
			case 101:
				try {
					mSwipeRefreshLayout.setRefreshing(false);
					mSwipeRefreshLayout.setEnabled(true);
					getView().findViewById(R.id.process_bar).setVisibility(View.GONE);

					getView().findViewById(R.id.process_bar_middile)
							.setVisibility(View.GONE);
					if (responseBytes != null) {
						Vector<Item> vector = (Vector<Item>) responseBytes;
						Collections.reverse(vector);
						if (!bsecure.checkNetworkAvailability()){

							bsecure.showToast(R.string.notwork);
						}

						if (vector.size() > 0 && !vector.isEmpty()) {
							adapter.setItems(vector);
							adapter.notifyDataSetChanged();
							// Notify the Recycler Adapter
						} else {
							layout.findViewById(R.id.no_data_found)
									.setVisibility(View.VISIBLE);
							TextView textView=(TextView)layout.findViewById(R.id.mail_no);
							textView.setText("Check Your Internet Connection...");

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Reply to account removal: a status of "0" deletes the app's local data.
			case 2000:
				try {
					Utils.dismissProgress();
					if (responseBytes != null) {
						JSONObject jsonObject = new JSONObject(
								responseBytes.toString());
						if (jsonObject.optString("status").equalsIgnoreCase("0")) {
							Utils.deleteAppData(getActivity());
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Posts the stored primary email and the current email to "remove_account" with code 2000. The
	 * progress dialog shown here is dismissed in case 2000 of onFinish.
	 */
	private void getDeleteAccount() {
		try {
			String url = AppSettings.getInstance(getActivity())
					.getPropertyValue("remove_account");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("primaryemail", bsecure
					.getFromStore("emailprimary"));
			jsonObject.put("accountemail", bsecure
					.getFromStore("email"));
			HTTPostJson httPostJson = new HTTPostJson(this, getActivity(),
					jsonObject.toString(), 2000);
			httPostJson.setContentType("application/json");
			httPostJson.execute(url, "");
			Utils.showProgress(getString(R.string.pwait), getActivity());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Tags the tapped item with tablename "THREADS" before passing the click on to ParentFragment.
	 */
	@Override
	public void onFragmentChildClick(View view) {
		int childPosition = mRecyclerView.getChildLayoutPosition(view);
		Item item = (Item) adapter.getItems().get(childPosition);
		item.setAttribute("tablename", "THREADS");
		super.onFragmentChildClick(view);
	}

	@Override
	public void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);

		// Reloads only when the fragment becomes visible and a refresh is pending; the flag is
		// reset first so that one reload happens per request.
		if (!isHidden && isRefresh) {
			isRefresh = false;
			getData(1,0);
		}
	}

	/**
	 * Starts selection mode if needed, then toggles the tapped row, just as enableActionMode does.
	 */
	@Override
	public void onIconClicked(int position) {
		if (actionMode == null) {
			actionMode = bsecure.startSupportActionMode(actionModeCallback);
		}

		toggleSelection(position);
	}

	/**
	 * Stops the pull-to-refresh animation 3000 ms later, through a Handler bound to the calling
	 * thread's looper.
	 */
	public void onItemsLoadComplete() {
		// Stop refresh animation
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Stop animation (This will be after 3 seconds)
				mSwipeRefreshLayout.setRefreshing(false);
			}
		}, 3000); // Delay in millis
	}

	@Override
	public void onMessageRowClicked(int position) {
		// verify whether action mode is enabled or not
		// if enabled, change the row state to activated
		try {
			// While any row is selected, a tap changes the selection instead of opening the row.
			// Otherwise the item is tagged with its table, a server flag and its position, and
			// shown through the activity. Any exception is ignored.
			if (adapter.getSelectedItemCount() > 0) {
				enableActionMode(position);
			} else {
				Item msg = (Item) adapter.getItems().get(position);
				msg.setAttribute("tablename", "THREADS");
				msg.setAttribute("server", "Yes");
				msg.setAttribute("positionview", String.valueOf(position));
				bsecure.showComposeViewMessageTrash(msg);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item opens the Settings activity and consumes the event.
		if (id == R.id.action_settings) {

			Intent activityChangeIntent = new Intent(getActivity(),
					Settings.class);
			startActivity(activityChangeIntent);

			return true;
		}

        // The search item opens the activity's trash search with sec_tag as its type, then still
        // falls through to the superclass handler.
        if(id == R.id.action_search){
            Item object=new Item("");
            object.setAttribute("type",sec_tag);
            bsecure.showSearchViewTrash(object);
        }

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onRowLongClicked(int position) {
		enableActionMode(position);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void refreshItems() {
		onItemsLoadComplete();
	}

	/**
	 * Removes the row with the given mail id, if the adapter still exists.
	 */
	public void removeItem(String mailId) {
		if (this.adapter != null) {
			this.adapter.removeItem(mailId);
			if (this.adapter.getCount() == 0) {
			}
		}
	}

	/**
	 * Removes the row for mailId; value is not used here.
	 */
	public void updateView(String mailId, String value) {
		removeItem(mailId);
	}

    /**
     * The swipe position is not used. The delete acts on every row whose "checked" attribute is
     * "y", just like the action-bar delete.
     */
    @Override
    public void swipeToDelete(int position){

        moveMailFromTrash(true);
    }

    @Override
    public void swipeToUndo(int position){
        moveMailUndo();

    }

	/**
	 * Joins the composeid of each checked row and sends the list to "removeMailFromTrash" in the
	 * X-BSECURE-IDS header, with reply code 3. For example, checked ids 7 and 9 build ",7,9", and
	 * substring(1) turns that into "7,9". If no row is checked, no request is sent.
	 */
	private void moveMailFromTrash(boolean movemailfromtrash) {

		try {
			adapter.resetAnimationIndex();
			comid = "";
			for (int i = 0; i < adapter.getItems().size(); i++) {
				Item item = ((Item) adapter.getItems().get(i));
				if (item.getAttribute("checked").equalsIgnoreCase("y")) {
					comid = comid + "," + item.getAttribute("composeid");
				}
			}
			comid = comid.trim();
			// comid is cleared before the rows are collected, so a second call before the reply
			// sends only the ids checked now.
			if (comid.length() != 0) {
				comid = comid.substring(1);
				String urlAddress = AppSettings.getInstance(getActivity())
						.getPropertyValue(
								"removeMailFromTrash");
				JSONObject jsonObject = new JSONObject();
				Item headers = new Item("");
				headers.setAttribute("X-BSECURE-IDS", comid);
				HTTPostJson httPostJson = new HTTPostJson(this, getActivity(),
						jsonObject.toString(), 3);
				httPostJson.setContentType("application/json");
				httPostJson.setHeaders(headers);
				httPostJson.execute(urlAddress, "");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Works the same way as moveMailFromTrash, but posts to the "moveMailFromTrash" setting with
	 * reply code 5 and shows a progress dialog until case 5 dismisses it. For example, checked ids
	 * 4 and 5 send "4,5".
	 */
	private void moveMailUndo() {

		try {
			adapter.resetAnimationIndex();
			comid = "";
			for (int i = 0; i < adapter.getItems().size(); i++) {
				Item item = ((Item) adapter.getItems().get(i));
				if (item.getAttribute("checked").equalsIgnoreCase("y")) {
					comid = comid + "," + item.getAttribute("composeid");
				}
			}
			comid = comid.trim();
			if (comid.length() != 0) {
				comid = comid.substring(1);
				String urlAddress = AppSettings.getInstance(getActivity())
						.getPropertyValue(
								"moveMailFromTrash");
				JSONObject jsonObject = new JSONObject();
				Item headers = new Item("");
				headers.setAttribute("X-BSECURE-IDS", comid);
				HTTPostJson httPostJson = new HTTPostJson(this, getActivity(),
						jsonObject.toString(), 5);
				httPostJson.setContentType("application/json");
				httPostJson.setHeaders(headers);
				httPostJson.execute(urlAddress, "");
				Utils.showProgress(getString(R.string.pwait), getActivity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

    /**
     * Runs the contextual action bar for selected rows. Pull-to-refresh is turned off while it is
     * open, so a reload cannot replace the list under the selection.
     */
    private class ActionModeCallback implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(android.support.v7.view.ActionMode mode,
				Menu menu) {

			mode.getMenuInflater().inflate(R.menu.mode_trash_icons, menu);
			mSwipeRefreshLayout.setEnabled(false);
			return true;
		}

		@Override
		public boolean onActionItemClicked(android.support.v7.view.ActionMode mode,
				MenuItem item) {
			// Each action builds comid before mode.finish() clears the selection, so the ids are
			// already fixed when the rows are cleared.
			switch (item.getItemId()) {
				case R.id.action_delete:
					moveMailFromTrash(true);
					mode.finish();
					return true;
				case R.id.action_undo_mail:
					moveMailUndo();
					mode.finish();
					return true;
				default:
					break;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {
			adapter.clearSelections();
            layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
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
		public boolean onPrepareActionMode(android.support.v7.view.ActionMode mode,
				Menu menu) {
			// Returning false tells the framework the menu was not changed when the mode is
			// invalidated.
			return false;
		}
	}


    /**
     * Toggles one row and updates the action bar. A count of 0 ends the mode and shows the
     * floating button again; otherwise the title shows the count, so three selected rows give the
     * title "3".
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


	/**
	 * Called through Bsecure.OfflineDataInterface. It turns the options off and rebuilds the menu.
	 */
	@Override
	public void hideOfflineOptions() {
		try {
			showOptions = false;
			getActivity().supportInvalidateOptionsMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the no-data view and hides the middle spinner, then requests page 0; getData shows the
	 * spinner again until the reply.
	 */
	@Override
	public void loadActualData() {
		try {
			layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
			getData(1,0);

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

    /**
     * Requests page 0 from the server and also reads local "MESSAGES" rows for the stored email,
     * this folder type and status 'Yes'. The local rows return with code 101.
     */
    private void showOfflineData(){
        getData(1,0);
        if (this.phncomp == null) {
            this.phncomp = new PhoneComponent(this, getActivity(), 101);
            this.phncomp.isReorder(true);
        }
        this.phncomp.defineWhereClause("email='"+bsecure
                .getFromStore("email")+"' and type='" + this.type
                + "'and status='Yes'");
        this.phncomp.executeLocalDBInBackground("MESSAGES");

    }


	/**
	 * Clears the list and shows the middle spinner, then requests page 0 from the server.
	 */
	@Override
	public void loadOfflineData() {
		try {
			adapter.clear();
			adapter.notifyDataSetChanged(); // Notify the Recycler
			// Adapter
			layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
			layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
			getData(1,0);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Turns the options back on and rebuilds the menu.
	 */
	@Override
	public void showOptions() {
		try {
			showOptions = true;
			getActivity().supportInvalidateOptionsMenu();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On status "0", removes each id in comid from the adapter. For example, "7,9" removes "7" and
	 * then "9"; an empty comid splits into a single empty id. The server's "statusdescription" is
	 * shown in a white-text snackbar whatever the status.
	 */
	private void parseUndoToTrashResponse(Object response) throws JSONException {

		if (response != null) {
			JSONObject jsonObject = new JSONObject(response.toString());
			if (jsonObject.optString("status").equalsIgnoreCase("0")) {
				String[] ids = comid.split(",");
				if (ids.length > 0) {
					for (int lv = 0; lv < ids.length; lv++) {
						adapter.removeTrashItem(ids[lv]);
					}
				}
				adapter.notifyDataSetChanged();
			}
			Snackbar snackbar = Snackbar.make(coordinatorLayout,
					jsonObject.optString("statusdescription"),
					Snackbar.LENGTH_LONG);
			View sbView = snackbar.getView();
			TextView textView = (TextView) sbView
					.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
			snackbar.show();
		}
	}

	/**
	 * Handles a delete reply with the same steps as parseUndoToTrashResponse: on status "0" it
	 * removes the comid rows, then shows the status description in a snackbar.
	 */
	private void parseMoveToTrashResponse(Object response) throws JSONException {

		if (response != null) {
			JSONObject jsonObject = new JSONObject(response.toString());
			if (jsonObject.optString("status").equalsIgnoreCase("0")) {
				String[] ids = comid.split(",");
				if (ids.length > 0) {
					for (int lv = 0; lv < ids.length; lv++) {
						adapter.removeTrashItem(ids[lv]);
					}
				}
				adapter.notifyDataSetChanged();
			}
			Snackbar snackbar = Snackbar.make(coordinatorLayout,
					jsonObject.optString("statusdescription"),
					Snackbar.LENGTH_LONG);
			View sbView = snackbar.getView();
			TextView textView = (TextView) sbView
					.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
			snackbar.show();
		}
	}

	/**
	 * Each setFlags call replaces the flags set before it, so the intent ends with only
	 * FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK. Those flags clear the task before the
	 * target activity starts.
	 */
	private void launcherActivity(Class<?> cls) {
		Intent mainIntent = new Intent(getActivity(), cls);
		mainIntent.setAction("android.intent.action.MAIN");
		mainIntent.addCategory("android.intent.category.HOME");
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(mainIntent);
		getActivity().finish();
	}

    /**
     * Creates the App_Table on first use and returns the same instance on later calls.
     */
    private App_Table getTableObject() {
        if (table == null) {
            table = new App_Table(bsecure);
        }
        return table;

    }

	/**
	 * Posts the stored email, the search text and the page number (as a string) to
	 * "searchInTrash", with no extra headers. The reply arrives under the caller's responseCode,
	 * and any exception is ignored.
	 */
	private void searchContent(int responseCode, String search_sting,int pageNo) {
		getView().findViewById(R.id.process_bar_middile).setVisibility(
				View.VISIBLE);

		try {
            if (adapter == null) {
                adapter = new TrashAdapter(getActivity(), this);
                mRecyclerView.setAdapter(adapter);
            }
			String url = AppSettings.getInstance(getActivity())
					.getPropertyValue("searchInTrash");
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("email", bsecure
					.getFromStore("email"));
			jsonObject.put("searchemail",search_sting);
			jsonObject.put("pageno", ""+pageNo);
			HTTPPostTask httppost = new HTTPPostTask(getActivity(), this);
			httppost.disableProgress();
			httppost.userRequest("", responseCode, url, jsonObject.toString(),
					1);

		} catch (Exception e) {

		}
	}
}
