/*
 * Shows the account's sent secure mails in a swipeable list whose rows can be selected, filled
 * from the server and held in a SentmailAdapter. Each network call passes this fragment as its
 * callback, and onFinish and onError branch on the integer request id. The id tells onFinish
 * whether to replace the list, append an older page, prepend newer rows, act on the ids gathered
 * in comid, or fill contact suggestions. The fields comid, timeStamp, startTime and adapter carry
 * state between the methods that build requests and the handling of their replies. A list reply
 * with status -1 ends the session through getDeleteAccount or Utils.deleteAppData.
 */
package com.mail.sendsafe.frgments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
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
import com.mail.sendsafe.adapter.FolderListAdapter;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.adapter.SentmailAdapter;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.model.Folder;
import com.mail.sendsafe.swipeviews.ItemTouchHelperCallbackSent;
import com.mail.sendsafe.swipeviews.ItemTouchHelperExtension;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's sent secure mails.
 */
public class SentSecureListingFragment extends ParentFragment implements
		SwipeRefreshLayout.OnRefreshListener, Bsecure.OfflineDataInterface,
		SentmailAdapter.MessageAdapterListener, IItemHandler {
	/**
	 * Swipe support for the rows, created in onActivityCreated and attached to the recycler view
	 * there.
	 */
	public ItemTouchHelperExtension.Callback mCallback;
	public ItemTouchHelperExtension mItemTouchHelper;
	/**
	 * Holds the displayed mail Items. onDestroyView sets it to null when no row is selected, so
	 * getSecure, getDataNewSecure and searchContent build a new one first if it is null.
	 */
	private SentmailAdapter adapter = null;
	private RecyclerView recyclerView;
	private List<Folder> folderlist;
	private RecyclerOnScrollListener recycScollListener = null;
	private String total_pages = "0";
	/**
	 * Comma-separated composeid values of the checked rows for the pending trash, restrict or
	 * allow request. The request builders append to it, and it is reset to "" only after request
	 * 3, 5 or 6 finishes or fails, so the parse methods can still split it to find the affected
	 * rows.
	 */
	private String comid = "";
	/**
	 * Server attribute of the last checked row seen by restrictMails or allowViewMails.
	 */
	private String condition = null;
	private FolderListAdapter cadapter = null;
	private CoordinatorLayout coordinatorLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private View layout = null;
	private Dialog dialog;
	private MenuItem cm_filter;

	private ActionModeCallback actionModeCallback;
	private ActionMode actionMode;
	private Bsecure bsecure = null;
	private App_Table table;
	/**
	 * Mail type handed to the search screen in onOptionsItemSelected.
	 */
	private String sec_tag = "Yes";
	private SearchFeedResultsAdaptor mSearchViewAdapter = null;
	private SearchView searchView = null;
	private SearchView.SearchAutoComplete autoCompleteTextView = null;
	/**
	 * Column names of the suggestion cursor built by convertToCursor; cursor adapters look rows up
	 * by the _id column.
	 */
	public static String[] columns = new String[] { "_id", "TITLE" };

	private PhoneComponent phncomp = null;
	/**
	 * Mail type used in the local database filter in showOfflineData.
	 */
	String mailType = "sent";

	/**
	 * Paging position for older mails. Replies to requests 1 and 2 set it from endtimestamp, and
	 * onLoadMoreData passes it to getDataNewSecure.
	 */
	private String timeStamp = "0";
	/**
	 * Set from starttimestamp in replies to requests 1 and 17; sstime copies its last non-empty
	 * value.
	 */
	private String startTime = "0";
	private String sstime = "0";

	private String securetimeStamp = "0";
	private String securestartTime = "0";
	private String secure_tag = "Yes";

	private boolean sysnMailList = false;
	private String countrow = "No";
	String placeholder = "";

	/**
	 * Asks the server to remove the current account from the primary account.
	 */
	private void getDeleteAccount() {
		try {
			String url = AppSettings.getInstance(getActivity()).getPropertyValue("remove_account");

			JSONObject commandObject = new JSONObject();
			// Both addresses come from the host activity's store. The reply comes back as request
			// 2000, which clears app data when its status is "0".
			commandObject.put("primaryemail", bsecure.getFromStore("emailprimary"));
			commandObject.put("accountemail", bsecure.getFromStore("email"));

			HTTPostJson jsonPost = new HTTPostJson(this, getActivity(), commandObject.toString(), 2000);
			jsonPost.setContentType("application/json");
			jsonPost.execute(url, "");

			// The dialog opens after execute; Utils.dismissProgress at the start of onFinish or
			// onError closes it.
			Utils.showProgress(getString(R.string.pwait), getActivity());

		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Starts the given activity as the new home task and finishes the current one.
	 */
	private void launcherActivity(final Class<?> activity) {
		Intent i = new Intent(getActivity(), activity);
		i.setAction(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// setFlags replaces the whole flag set on each call, so only this last call counts:
		// NEW_TASK with CLEAR_TASK starts the target in a fresh task and clears the activities of
		// the old one.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		startActivity(i);

		getActivity().finish();
	}

	@Override
	public void showOptions() {
		try {
			// Invalidating makes the framework build the menu again through onCreateOptionsMenu.
			getActivity().supportInvalidateOptionsMenu();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public void hideOfflineOptions() {
		try {
			getActivity().supportInvalidateOptionsMenu();
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Loads the stored sent messages of the current account from the local database.
	 */
	private void showOfflineData() {
		// The component is created on first use and kept for later calls.
		if (phncomp == null) {
			phncomp = new PhoneComponent(this, getActivity(), 101);
			phncomp.isReorder(true);
		}
		// Selects MESSAGES rows for the stored email with type "sent" and status "Yes"; the query
		// runs in the background and its result goes to this fragment as callback.
		phncomp.defineWhereClause("email='" + bsecure.getFromStore("email") + "' and type='" + mailType
				+ "'and status='Yes'");
		phncomp.executeLocalDBInBackground("MESSAGES");
	}

	@Override
	public void loadActualData() {
		try {

			// With a network, page one is requested as request 1 from timestamp "0". Without one,
			// only a snackbar appears and the current rows stay on screen.
			if (bsecure.checkNetworkAvailability()) {
				getSecure(1, "0");
			} else {
				Snackbar snackbar = Snackbar.make(coordinatorLayout,
						getString(R.string.notwork), Snackbar.LENGTH_LONG);
				((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
						.setTextColor(Color.WHITE);
				snackbar.show();
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}

	}

	@Override
	public void loadOfflineData() {
		try {

			if (bsecure.checkNetworkAvailability()) {
				getSecure(1, "0");
			} else {
				// Unlike loadActualData, going offline here empties the list and shows the
				// empty-state view with the no-network text.
				adapter.clear();
				adapter.notifyDataSetChanged();
				layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.mail_no)).setText(R.string.notwork);

				Snackbar snackbar = Snackbar.make(coordinatorLayout,
						getString(R.string.notwork), Snackbar.LENGTH_LONG);

				((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
						.setTextColor(Color.WHITE);

				snackbar.show();
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Setup recyclerView
		LinearLayoutManager layoutManager = new LinearLayoutManager(bsecure);

		// layout was inflated in onCreateView, which runs before this method.
		recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
				LinearLayoutManager.VERTICAL));

		// When loadmoredata is at least 1 and the network is up, the page older than timeStamp is
		// requested as request 2, and onFinish appends its rows. Offline, both spinners are hidden
		// and nothing is requested.
		recycScollListener = new RecyclerOnScrollListener(layoutManager) {
			@Override
			public void onLoadMoreData(final int loadmoredata) {
				if (bsecure.checkNetworkAvailability()) {
					if (loadmoredata >= 1) {
						getDataNewSecure(2, timeStamp);
						// The bottom spinner shows paging progress, and the middle spinner that
						// getDataNewSecure just turned on is hidden again.
						getView().findViewById(R.id.process_bar).setVisibility(View.VISIBLE);
						getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
					}
				} else {
					getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
					getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
				}
			}
		};

		mCallback = new ItemTouchHelperCallbackSent();
		mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
		mItemTouchHelper.attachToRecyclerView(recyclerView);

		recyclerView.addOnScrollListener(recycScollListener);

		// The adapter gets this fragment as its listener, so row clicks, icon clicks and long
		// presses come back to the methods below.
		adapter = new SentmailAdapter(getActivity(), this);
		recyclerView.setAdapter(adapter);

		// Must exist before any row can be long-pressed, because enableActionMode passes it to
		// startSupportActionMode.
		actionModeCallback = new ActionModeCallback();

		// First load: request 1 with timestamp "0" fills the list. Offline, the empty-state view
		// stays hidden.
		if (bsecure.checkNetworkAvailability()) {
			getSecure(1, "0");
		} else {
			getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
			getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
			layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
		}

		setHasOptionsMenu(true);
		getActivity().supportInvalidateOptionsMenu();
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);

		// The host must be a Bsecure activity; any other context throws ClassCastException here.
		bsecure = (Bsecure) context;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {

		// While the drawer is open the existing menu is left as it is. Otherwise it is cleared and
		// replaced by menu_main with settings visible.
		if (!bsecure.isDrawerOpen()) {

			menu.clear();

			inflater.inflate(R.menu.menu_main, menu);
			menu.findItem(R.id.action_settings).setVisible(true);

		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		layout = inflater.inflate(R.layout.activity_main, container, false);
		coordinatorLayout = (CoordinatorLayout) layout.findViewById(R.id.coordinator_layout);

		// SwipeRefreshLayout
		swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh_layout);
		// The same color is given for every slot, so the spinner keeps one color.
		swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark,
				R.color.colorPrimaryDark, R.color.colorPrimaryDark,
				R.color.colorPrimaryDark, R.color.colorPrimaryDark);
		swipeRefreshLayout.setEnabled(true);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The scroll listener is reset first, because request 1 replaces the whole
						// list.
						recycScollListener.resetValue();
						if (bsecure.checkNetworkAvailability()) {
							getSecure(1, "0");

							// For Gmail addresses sentTest also runs. Its reply id 1008 has no
							// case in onFinish, so the reply is ignored.
							if ((bsecure.getFromStore("email").endsWith("@gmail.com"))) {
								sentTest(bsecure.getFromStore("authid"));
							}

							getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
							getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
							layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
						} else {
							// Offline, no reply will ever stop the spinner, so it is stopped here.
							swipeRefreshLayout.setRefreshing(false);
							getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
							getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
							layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);
						}
					}
				});

		// Clicks on the floating button go to the host activity.
		layout.findViewById(R.id.fab).setOnClickListener(bsecure);
		bsecure.addObserver(this);

		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// While rows are selected, the adapter and views are kept and only the selection and
		// action mode are cleared. Otherwise the adapter is released, and adapter, recyclerView
		// and layout are set to null.
		if (adapter.getSelectedItemCount() > 0) {
			adapter.clearSelections();
			layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
			if (actionMode != null) {
				actionMode.finish();
			}
			actionMode = null;
			// The refresh is posted, so it runs on a later turn of the main thread's message queue
			// instead of during teardown.
			recyclerView.post(new Runnable() {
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

			recyclerView.removeAllViews();
			recyclerView = null;
			layout = null;
		}

		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onError(final String err, final int reqid) {

		// A failed request closes the progress dialog and hides both spinners. Pull-to-refresh
		// is turned back on unless rows are selected.
		Utils.dismissProgress();
		// Requests 3, 5 and 6 used comid, so it is cleared here; otherwise the next selection
		// would add its ids to the stale ones.
		if (reqid == 3 || reqid == 5 || reqid == 6) {
			comid = "";
		}
		// layout is null after onDestroyView, so the spinners are hidden only while it exists.
		if (layout != null) {
			layout.findViewById(R.id.process_bar).setVisibility(View.GONE);
			layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
		}
		swipeRefreshLayout.setRefreshing(false);
		// Pull-to-refresh stays off while an action mode is active.
		swipeRefreshLayout.setEnabled(actionMode == null);

	}

	@Override
	public void onFinish(final Object output, final int reqid) {

		try {

			// A new empty folder list replaces the old one on every reply.
			folderlist = new ArrayList<Folder>();

			// The progress dialog is closed for every request id, including ones that never opened
			// it.
			Utils.dismissProgress();

			// Request ids: 1 and 9 replace the list, 2 and 15 append, 17 prepends, 3, 5 and 6 act
			// on comid, 4 fills suggestions, 2000 handles account removal, and any other id is
			// ignored.
			switch (reqid) {

			case 1:

				// Any reply to request 1 sets sentsyncMail to true in shared preferences.
				AppPreferences.getInstance(getActivity()).saveInSp("sentsyncMail", true);

				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setEnabled(true);

				layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
				layout.findViewById(R.id.sync_mail).setVisibility(View.GONE);

				if (output != null) {
					Item item = (Item) output;

					// Status -1 ends the session. One branch asks the server to remove the
					// account; the other deletes app data, clears the stored pin and email, opens
					// PublicDomains and shows a toast.
					if (item.get("status").toString().equalsIgnoreCase("-1")) {

						if (bsecure.getFromStore("email").equalsIgnoreCase("emailprimary")) {

							getDeleteAccount();

						} else {
							Utils.deleteAppData(getActivity());

							AppPreferences.getInstance(getActivity()).saveInSp("sentsyncMail", false);

							AppPreferences.getInstance(getActivity()).addToStore("authpin", "");
							AppPreferences.getInstance(getActivity()).addToStore("email", "");
							launcherActivity(PublicDomains.class);
							getActivity().finish();
							bsecure.showToast(R.string.pvt_session);
						}
					} else {
						// A missing endtimestamp resets timeStamp to "0", and an empty one leaves
						// it unchanged. A value " 12345 " is trimmed to "12345".
						Object timeStamps = item.get("endtimestamp");

						if (timeStamps == null) {
							timeStamp = "0";
						}

						if ((timeStamps != null) && (timeStamps.toString().length() > 0)) {
							timeStamp = timeStamps.toString().trim();
						}

						Object startStamps = item.get("starttimestamp");

						if (startStamps == null) {
							startTime = "0";
						}

						if ((startStamps != null) && (startStamps.toString().length() > 0)) {
							startTime = startStamps.toString().trim();
							sstime = startTime;
						}

						// mail_detail replaces the adapter's items. A missing or empty list clears
						// the adapter and shows no_data_found.
						Vector<Item> items = (Vector<Item>) item.get("mail_detail");

						if ((items != null) && (items.size() > 0)) {
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
						} else {
							adapter.clear();
							adapter.notifyDataSetChanged();

							layout.findViewById(R.id.no_data_found).setVisibility(
									View.VISIBLE);
						}
					}
				} else {
					// A null reply is handled like an empty list.
					adapter.clear();
					adapter.notifyDataSetChanged();

					layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
				}

				break;
			// Unlike request 1, this branch keeps the rows already shown and does not touch
			// timeStamp or the sync flag.
			case 17:

				swipeRefreshLayout.setRefreshing(false);

				layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
				layout.findViewById(R.id.sync_mail).setVisibility(View.GONE);

				if (output != null) {
					Item item = (Item) output;

					if (item.get("status").toString().equalsIgnoreCase("-1")) {

						if (bsecure.getFromStore("email").equalsIgnoreCase("emailprimary")) {

							getDeleteAccount();

						} else {
							Utils.deleteAppData(getActivity());

							AppPreferences.getInstance(getActivity()).saveInSp("sentsyncMail", false);

							AppPreferences.getInstance(getActivity()).addToStore("authpin", "");
							AppPreferences.getInstance(getActivity()).addToStore("email", "");
							launcherActivity(PublicDomains.class);
							getActivity().finish();
							bsecure.showToast(R.string.pvt_session);
						}
					} else {
						Object startStamps = item.get("starttimestamp");

						// A reply without starttimestamp is ignored.
						if (startStamps != null) {

							if ((startStamps != null) && (startStamps.toString().length() > 0)) {
								startTime = startStamps.toString().trim();
								sstime = startTime;
							}

							Vector<Item> items = (Vector<Item>) item.get("mail_detail");

							if ((items != null) && (items.size() > 0)) {

								// The rows already shown go after the new ones, so new [a, b] and
								// shown [c, d] become [a, b, c, d].
								if (adapter.getCount() > 0) {
									items.addAll(adapter.getItems());
								}

								adapter.setItems(items);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}

				break;
			// Reply to getDataNewSecure: the next older page.
			case 2:

				swipeRefreshLayout.setRefreshing(false);

				layout.findViewById(R.id.process_bar).setVisibility(View.GONE);

				if (output != null) {
					Item item = (Item) output;

					if (item.get("status").toString().equalsIgnoreCase("-1")) {

						if (bsecure.getFromStore("email").equalsIgnoreCase("emailprimary")) {

							getDeleteAccount();

						} else {
							Utils.deleteAppData(getActivity());

							AppPreferences.getInstance(getActivity()).saveInSp("sentsyncMail", false);

							AppPreferences.getInstance(getActivity()).addToStore("authpin", "");
							AppPreferences.getInstance(getActivity()).addToStore("email", "");
							launcherActivity(PublicDomains.class);
							getActivity().finish();
							bsecure.showToast(R.string.pvt_session);
						}
					} else {
						// A reply without endtimestamp is ignored entirely and leaves timeStamp
						// unchanged.
						Object timeStamps = item.get("endtimestamp");

						if (timeStamps == null) {

						} else {

							if ((timeStamps != null)
									&& (timeStamps.toString().length() > 0)) {
								timeStamp = timeStamps.toString().trim();
							}

							Vector<Item> items = (Vector<Item>) item.get("mail_detail");

							if ((items != null) && (items.size() > 0)) {

								// The new page goes after the rows already shown, so shown [a, b]
								// and page [c] become [a, b, c].
								Vector<Item> vecItems = adapter.getItems();
								vecItems.addAll(items);
								adapter.setItems(vecItems);

								adapter.notifyDataSetChanged();
							}
						}
					}
				}

				break;
			case 3:
				Utils.dismissProgress();
				// The parser reads comid before it is cleared below.
				parseMoveToTrashResponse(output);
				comid = "";
				break;
			case 4:

				if (output != null) {

					JSONObject orig = new JSONObject(output.toString());

					// Suggestions are filled only when status is "0" and emails_det has entries.
					// Blank useremails are skipped, so entries "a@x", "" and "b@y" give two rows.
					if ((orig.has("status"))
							&& (orig.optString("status").equalsIgnoreCase("0"))) {

						JSONArray jArray = orig.getJSONArray("emails_det");

						if (jArray != null && jArray.length() > 0) {

							ArrayList<String> tempVal = new ArrayList<String>();

							for (int ic = 0; ic < jArray.length(); ic++) {
								String emails = jArray.getJSONObject(ic)
										.optString("useremails").trim();

								if (emails.length() > 0) {
									tempVal.add(emails);
								}
							}

							MatrixCursor cursor = convertToCursor(tempVal);

							mSearchViewAdapter.changeCursor(cursor);
							mSearchViewAdapter.notifyDataSetChanged();
							autoCompleteTextView.showDropDown();
						}
					}
				}

				break;
			case 5:
				Utils.dismissProgress();
				parseRestrictResponse(output);
				comid = "";
				// After a restrict or allow reply, the list is reloaded as request 1.
				getSecure(1, "0");
				break;
			case 6:
				Utils.dismissProgress();
				parseToFolderMove(output);
				comid = "";
				// After a folder move, the list is reloaded as request 1.
				getSecure(1, "0");
				adapter.notifyDataSetChanged();
				break;
			case 2000:

				Utils.dismissProgress();

				if (output != null) {
					JSONObject jobj = new JSONObject(output.toString());

					// Status "0" means the server removed the account, so the local data is
					// deleted.
					if (jobj.optString("status").equalsIgnoreCase("0")) {
						Utils.deleteAppData(getActivity());
					}
				}
				break;
			case 9:
				// Handled like request 1, but timestamps and the sync flag are left alone.
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setEnabled(true);

				layout.findViewById(R.id.process_bar).setVisibility(View.GONE);
				layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);

				if (output != null) {
					Item item = (Item) output;

					if (item.get("status").toString().equalsIgnoreCase("-1")) {

						if (bsecure.getFromStore("email").equalsIgnoreCase("emailprimary")) {

							getDeleteAccount();

						} else {
							Utils.deleteAppData(getActivity());

							AppPreferences.getInstance(getActivity()).saveInSp("sentsyncMail", false);

							AppPreferences.getInstance(getActivity()).addToStore("authpin", "");
							AppPreferences.getInstance(getActivity()).addToStore("email", "");
							launcherActivity(PublicDomains.class);
							getActivity().finish();
							bsecure.showToast(R.string.pvt_session);
						}
					} else {
						Vector<Item> items = (Vector<Item>) item.get("mail_detail");

						if ((items != null) && (items.size() > 0)) {
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
						} else {
							adapter.clear();
							adapter.notifyDataSetChanged();

							layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
						}
					}
				} else {
					adapter.clear();
					adapter.notifyDataSetChanged();

					layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
				}
				break;

			// Appends like request 2, but needs no endtimestamp and does not change timeStamp.
			case 15:
				swipeRefreshLayout.setRefreshing(false);
				swipeRefreshLayout.setEnabled(true);

				layout.findViewById(R.id.process_bar).setVisibility(View.GONE);
				layout.findViewById(R.id.process_bar_middile).setVisibility(View.GONE);

				if (output != null) {
					Item item = (Item) output;

					if (item.get("status").toString().equalsIgnoreCase("-1")) {

						if (bsecure.getFromStore("email").equalsIgnoreCase("emailprimary")) {

							getDeleteAccount();

						} else {
							Utils.deleteAppData(getActivity());

							AppPreferences.getInstance(getActivity()).saveInSp("sentsyncMail", false);

							AppPreferences.getInstance(getActivity()).addToStore("authpin", "");
							AppPreferences.getInstance(getActivity()).addToStore("email", "");
							launcherActivity(PublicDomains.class);
							getActivity().finish();
							bsecure.showToast(R.string.pvt_session);
						}
					} else {
						Vector<Item> items = (Vector<Item>) item.get("mail_detail");

						if ((items != null) && (items.size() > 0)) {

							Vector<Item> vecItems = adapter.getItems();
							vecItems.addAll(items);
							adapter.setItems(vecItems);

							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				break;
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		}

	}

	/**
	 * Handles the response of moving mails to a folder.
	 * 
	 * @param output
	 * @throws JSONException
	 */
	private void parseToFolderMove(final Object output) throws JSONException {
		if (output != null) {
			JSONObject jobj = new JSONObject(output.toString());

			if (jobj.has("status")
					&& (jobj.optString("status").equalsIgnoreCase("0"))) {
				// comid "7,9" splits into "7" and "9", and each row is removed. The
				// notifyDataSetChanged for this comes afterwards in onFinish case 6.
				String[] attr = comid.split(",");

				for (int i = 0; i < attr.length; i++) {
					String str = attr[i];

					adapter.removeItem(str);
				}

			} else if (jobj.has("status")
					&& (jobj.optString("status").equalsIgnoreCase("1"))) {
				// Status "1" closes the dialog.
				dialog.cancel();
			}
		}
	}

	/**
	 * parseRestrictResponse(Object output);
	 */
	private void parseRestrictResponse(final Object output) throws JSONException {
		if (output != null) {
			JSONObject jobj = new JSONObject(output.toString());

			if (jobj.optString("status").equalsIgnoreCase("0")) {
				// Each id in comid goes to adapter.clearValue, where the trash path calls
				// removeItem instead.
				final String[] mailIds = comid.split(",");

				for (int i = 0; i < mailIds.length; i++) {
					String id = mailIds[i];
					adapter.clearValue(id);
				}

				adapter.notifyDataSetChanged();
			}

			// The server's statusdescription is shown whether or not the status was "0".
			Snackbar snackbar = Snackbar.make(coordinatorLayout,
					jobj.optString("statusdescription"), Snackbar.LENGTH_LONG);
			((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
					.setTextColor(Color.WHITE);
			snackbar.show();
		}
	}

	/**
	 * Handles the response of moving mails to trash.
	 *
	 * @param output
	 * @throws JSONException
	 */
	private void parseMoveToTrashResponse(final Object output) throws JSONException {
		if (output != null) {
			JSONObject jobj = new JSONObject(output.toString());

			// Only status "0" removes the rows; the snackbar appears for any reply that parses.
			if (jobj.optString("status").equalsIgnoreCase("0")) {
				final String[] mailIds = comid.split(",");

				for (int i = 0; i < mailIds.length; i++) {
					String id = mailIds[i];
					adapter.removeItem(id);
				}

				adapter.notifyDataSetChanged();
			}

			Snackbar snackbar = Snackbar.make(coordinatorLayout,
					jobj.optString("statusdescription"), Snackbar.LENGTH_LONG);
			((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
					.setTextColor(Color.WHITE);
			snackbar.show();
		}
	}

	@Override
	public void onHiddenChanged(final boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onIconClicked(final int position) {

		// The action mode starts on the first selection, because toggleSelection needs actionMode
		// to be non-null.
		if (actionMode == null)
			actionMode = bsecure.startSupportActionMode(actionModeCallback);

		toggleSelection(position);
	}

	@Override
	public void onMessageRowClicked(final int position) {
		// while items are selected, a click toggles the row's selection
		if (adapter.getSelectedItemCount() > 0) {
			enableActionMode(position);
		} else {
			// The item is marked as coming from the server's THREADS table before it opens in the
			// sent message view.
			Item item = (Item) adapter.getItems().get(position);
			item.setAttribute("tablename", "THREADS");
			item.setAttribute("server", "Yes");

			bsecure.showSentViewMessagePagePage(item);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean handled = true;
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			startActivity(new Intent(getActivity(), Settings.class));
		} else if (id == R.id.action_search) {
			// The search screen gets sec_tag as the mail type to search.
			Item inbxItem = new Item("");
			inbxItem.setAttribute("type", sec_tag);
			bsecure.showSearchViewSent(inbxItem);
		} else {
			// Other items fall back to the parent's handling and return its result.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onRefresh() {

		// Reloads page one as request 1; the inner refresh listener set in onCreateView is the one
		// wired to the swipe layout.
		getSecure(1, "0");

	}

	@Override
	public void swipeToDelete(final int position) {
		// The position is not used. Every row whose checked attribute is "y" goes to trash, and
		// nothing is sent when none is checked.
		moveMailToTrash();
	}

	@Override
	public void onRowLongClicked(final int position) {

		// long press is performed, enable action mode
		enableActionMode(position);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		// This can run before the view exists, so the view work below happens only when getView is
		// non-null.
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {

			if (getView() != null) {

				// Refresh stays off until the reply to request 1 or onError turns it back on.
				swipeRefreshLayout.setEnabled(false);

				getView().findViewById(R.id.process_bar).setVisibility(View.GONE);
				getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
				getView().findViewById(R.id.sync_mail).setVisibility(View.GONE);

				if (bsecure.checkNetworkAvailability()) {
					getSecure(1, "0");
				} else {
					layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
					((TextView) layout.findViewById(R.id.mail_no)).setText(R.string.notwork);

					Snackbar snackbar = Snackbar.make(coordinatorLayout,
							getString(R.string.notwork), Snackbar.LENGTH_LONG);

					((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
							.setTextColor(Color.WHITE);

					snackbar.show();
				}

			}
		}
	}

	/**
	 * Enabling action mode
	 *
	 * @param position
	 */
	private void enableActionMode(final int position) {
		// Needed before toggleSelection, which calls methods on actionMode.
		if (actionMode == null) {
			actionMode = bsecure.startSupportActionMode(actionModeCallback);
		}
		toggleSelection(position);
	}

	/**
	 * Toggle the selection state of an item.
	 * <p/>
	 * If the item was the last one in the selection and is unselected, the
	 * selection is stopped. Note that the selection must already be started
	 * (actionMode must not be null).
	 *
	 * @param position Position of the item to toggle the selection state
	 */
	private void toggleSelection(final int position) {
		adapter.toggleSelection(position);
		int count = adapter.getSelectedItemCount();

		// Finishing the mode at zero selections triggers onDestroyActionMode, which clears
		// selections and turns refresh back on.
		if (count == 0) {
			layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
			actionMode.finish();
		} else {
			layout.findViewById(R.id.fab).setVisibility(View.GONE);
			// The title is the selection count, so three selected rows show "3".
			actionMode.setTitle(String.valueOf(count));
			actionMode.invalidate();
		}
	}

	@Override
	public String getFragmentName() {
		return "Sent";
	}

	/**
	 * Requests contacts matching the given text.
	 */
	private void getSearchContacts(final String name) {
		try {

			// The reply comes back as request 4 and fills the suggestion dropdown.
			String url = AppSettings.getInstance(getActivity()).getPropertyValue("searchContacts");

			JSONObject obj = new JSONObject();
			obj.put("email", bsecure.getFromStore("email"));
			obj.put("searchdata", name);

			HTTPostJson jsonPost = new HTTPostJson(this, getActivity(),
					obj.toString(), 4);
			jsonPost.setContentType("application/json");

			jsonPost.execute(url, "");
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Searches the sent secure mails by email address and page.
	 */
	private void searchContent(final int reqId, final String searchEmail, final int pageno) {
		// The middle spinner turns on before the request; the reply's handler hides it.
		getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);

		try {

			if (adapter == null) {
				adapter = new SentmailAdapter(getActivity(), this);
				recyclerView.setAdapter(adapter);
			}

			String url = AppSettings.getInstance(getActivity()).getPropertyValue("sent_sec_search");

			JSONObject obj = new JSONObject();
			obj.put("email", bsecure.getFromStore("email"));
			obj.put("searchemail", searchEmail.trim());
			// pageno is sent as a string, so 2 becomes "2".
			obj.put("pageno", pageno + "");

			HTTPPostTask jsonPost = new HTTPPostTask(getActivity(), this);
			jsonPost.disableProgress();
			// The reply comes back to onFinish under reqId, and exceptions while building the
			// request are dropped silently.
			jsonPost.userRequest("", reqId, url, obj.toString(), 1);
		} catch (Exception exp) {
		}
	}

	/**
	 * Asks the server to fetch new mails for the given auth id.
	 */
	private void sentTest(final String authid) {
		// Sends an empty JSON body; the auth id travels in the X-AUTHID header.
		String url = AppSettings.getInstance(getActivity()).getPropertyValue("newmailrecevie");

		JSONObject command = new JSONObject();

		Item item = new Item("");
		item.setAttribute("X-AUTHID", authid);

		HTTPostJson jsonPost = new HTTPostJson(this, getActivity(),
				command.toString(), 1008);
		jsonPost.setContentType("application/json");
		jsonPost.setHeaders(item);

		jsonPost.execute(url, "");

	}

	/**
	 * Asks the server to fetch Gmail mails for the given auth id.
	 */
	private void gmailinboxTest(final String authid) {
		// Like sentTest, with an empty body and X-AUTHID header; reply id 1007 has no case in
		// onFinish.
		String url2 = AppSettings.getInstance(getActivity()).getPropertyValue("fetchgmailmails");

		JSONObject command = new JSONObject();
		Item item = new Item("");
		item.setAttribute("X-AUTHID", authid);

		HTTPostJson jsonPost2 = new HTTPostJson(this, getActivity(),
				command.toString(), 1007);
		jsonPost2.setContentType("application/json");
		jsonPost2.setHeaders(item);

		jsonPost2.execute(url2, "");

	}

	/**
	 * Moves the checked mails to trash.
	 */
	private void moveMailToTrash() {

		try {

			// Request for the checked rows goes out as id 3; parseMoveToTrashResponse removes them
			// once the reply arrives.
			adapter.resetAnimationIndex();

			int i = 0;

			int tsize = adapter.getItems().size();

			for (i = 0; i < tsize; i++) {

				Item items = (Item) adapter.getItems().get(i);

				if (items.getAttribute("checked").equalsIgnoreCase("y")) {
					// Every checked row adds a leading comma plus its composeid, so two checked
					// ids 7 and 9 give ",7,9". The substring below turns that into "7,9". comid is
					// only reset to "" after the response or error for request 3, 5 or 6 arrives.
					comid = comid + "," + items.getAttribute("composeid");

				}
			}

			// An empty comid means no row was checked, so no request is sent and no progress
			// dialog opens.
			if (comid.trim().length() != 0) {
				comid = comid.substring(1);

				String url = AppSettings.getInstance(getActivity()).getPropertyValue("sentTotrash");

				JSONObject command = new JSONObject();
				Item item = new Item("");
				// The ids travel in the X-BSECURE-IDS header, and the JSON body stays empty.
				item.setAttribute("X-BSECURE-IDS", comid);

				HTTPostJson jsonPost = new HTTPostJson(this, getActivity(),
						command.toString(), 3);
				jsonPost.setContentType("application/json");
				jsonPost.setHeaders(item);

				jsonPost.execute(url, "");

				Utils.showProgress(getString(R.string.pwait), getActivity());
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Gathers checked composeids into comid the same way as moveMailToTrash and posts them to
	 * restrict_mail as request 5. parseRestrictResponse handles the reply, and the list is then
	 * reloaded.
	 */
	private void restrictMails() {

		try {

			adapter.resetAnimationIndex();

			int i = 0;

			int tsize = adapter.getItems().size();

			for (i = 0; i < tsize; i++) {

				Item items = (Item) adapter.getItems().get(i);

				if (items.getAttribute("checked").equalsIgnoreCase("y")) {
					comid = comid + "," + items.getAttribute("composeid");
					// Each checked row overwrites condition, so only the last one's server value
					// is kept.
					condition = items.getAttribute("server");
				}
			}

			if (comid.trim().length() != 0) {
				comid = comid.substring(1);

				String url = AppSettings.getInstance(getActivity()).getPropertyValue("restrict_mail");

				JSONObject command = new JSONObject();
				Item item = new Item("");
				item.setAttribute("X-BSECURE-IDS", comid);

				HTTPostJson jsonPost = new HTTPostJson(this, getActivity(),
						command.toString(), 5);
				jsonPost.setContentType("application/json");
				jsonPost.setHeaders(item);

				jsonPost.execute(url, "");

				Utils.showProgress(getString(R.string.pwait), getActivity());
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Same as restrictMails but posts to allow_mail. It shares request id 5, so onFinish handles
	 * both replies the same way.
	 */
	private void allowViewMails() {
		try {

			adapter.resetAnimationIndex();

			int i = 0;

			int tsize = adapter.getItems().size();

			for (i = 0; i < tsize; i++) {

				Item items = (Item) adapter.getItems().get(i);

				if (items.getAttribute("checked").equalsIgnoreCase("y")) {
					comid = comid + "," + items.getAttribute("composeid");
					condition = items.getAttribute("server");
				}
			}

			if (comid.trim().length() != 0) {
				comid = comid.substring(1);

				String url = AppSettings.getInstance(getActivity()).getPropertyValue("allow_mail");

				JSONObject command = new JSONObject();
				Item item = new Item("");
				item.setAttribute("X-BSECURE-IDS", comid);

				HTTPostJson jsonPost = new HTTPostJson(this, getActivity(),
						command.toString(), 5);
				jsonPost.setContentType("application/json");
				jsonPost.setHeaders(item);

				jsonPost.execute(url, "");

				Utils.showProgress(getString(R.string.pwait), getActivity());
			}

		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Requests sent secure mails newer than the given timestamp.
	 */
	private void getSecure(final int reqId, final String secure) {
		try {
			// The middle spinner and hidden empty-state view stay that way until onFinish or
			// onError updates them.
			getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.no_data_found).setVisibility(View.GONE);

			if (adapter == null) {
				adapter = new SentmailAdapter(getActivity(), this);
				recyclerView.setAdapter(adapter);
			}

			String url = AppSettings.getInstance(getActivity()).getPropertyValue("getSentsecure");

			JSONObject obj = new JSONObject();
			// The timestamp goes in the body and X-LIST-TYPE "new" in a header; getDataNewSecure
			// differs only by sending "old".
			obj.put("timestamp", secure);

			Item items = new Item("");
			items.setAttribute("X-LIST-TYPE", "new");

			HTTPPostTask jsonPost = new HTTPPostTask(getActivity(), this);
			// Progress is shown by the spinners here instead of the task's own dialog.
			jsonPost.disableProgress();
			jsonPost.setHeaders(items);
			jsonPost.userRequest("", reqId, url, obj.toString(), 1);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Requests sent secure mails older than the given timestamp.
	 */
	private void getDataNewSecure(final int reqId, final String secure) {

		try {

			getView().findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);

			if (adapter == null) {
				adapter = new SentmailAdapter(getActivity(), this);
				recyclerView.setAdapter(adapter);
			}

			String url = AppSettings.getInstance(getActivity()).getPropertyValue("getSentsecure");

			JSONObject obj = new JSONObject();
			obj.put("timestamp", secure);

			Item items = new Item("");
			// "old" asks for the page before the given timestamp; onFinish appends that reply as
			// request 2.
			items.setAttribute("X-LIST-TYPE", "old");

			HTTPPostTask jsonPost = new HTTPPostTask(getActivity(), this);
			jsonPost.disableProgress();
			jsonPost.setHeaders(items);
			jsonPost.userRequest("", reqId, url, obj.toString(), 1);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * ActionModeCallback class which a ActionMode.Callback
	 */
	private class ActionModeCallback implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			mode.getMenuInflater().inflate(R.menu.menu_action_mode_sent, menu);
			// Pull-to-refresh is off while rows are being selected.
			swipeRefreshLayout.setEnabled(false);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			switch (item.getItemId()) {
			case R.id.action_delete:
				// comid is built from the checked rows before the mode finishes, because
				// onDestroyActionMode clears the selections.
				moveMailToTrash();
				mode.finish();
				return true;
			case R.id.action_deny:
				restrictMails();
				actionMode.finish();
				return true;
			case R.id.action_allow:
				allowViewMails();
				actionMode.finish();
				return true;
			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			// Runs however the mode ends, including when toggleSelection reaches zero selections.
			adapter.clearSelections();
			layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
			swipeRefreshLayout.setEnabled(true);
			// Setting the field to null lets the next long press or icon click start a new mode.
			actionMode = null;
			recyclerView.post(new Runnable() {
				@Override
				public void run() {
					adapter.resetAnimationIndex();
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Builds a cursor with one numbered row per entry of the list.
	 *
	 * @param location
	 * @return
	 */
	private MatrixCursor convertToCursor(ArrayList<String> location) {
		// Rows are numbered from 1, so ["a@x", "b@y"] gives rows (1, a@x) and (2, b@y).
		MatrixCursor cursor = new MatrixCursor(columns);
		int id = 0;

		for (int index = 0; index < location.size(); index++) {
			id += 1;
			String[] values = new String[] { Integer.toString(id),
					location.get(index) };
			cursor.addRow(values);
		}

		return cursor;
	}

	/**
	 * private App_Table getTableObject();
	 */
	private App_Table getTableObject() {
		// Created on first use and cached in table for later calls.
		if (table == null) {
			table = new App_Table(bsecure);
		}

		return table;
	}

	public static SentSecureListingFragment newInstance() {
        SentSecureListingFragment fragment = new SentSecureListingFragment();
		return fragment;
	}

}
