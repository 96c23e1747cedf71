/*
 * Shows the secure inbox fetched from a server and lets the user page through it, refresh it,
 * select rows, and move the selected mail to trash or to a folder. Requests are started by
 * getSecure (first page, header "new"), getDataNewSecure (older page, header "old") and the move,
 * folder and account helpers. Every reply returns through onFinish, which chooses a branch by
 * request code and updates the adapter, the progress views and the no-data panel. Shared fields
 * carry state between a request and its reply: comid holds the selected compose ids, timeStamp
 * holds the cursor for older pages, and dialog holds the folder picker. The code relies on
 * Android's order of onAttach (sets bsecure), then onCreateView (inflates layout and views), then
 * onActivityCreated (builds the list and starts the first load).
 */
package com.mail.sendsafe.frgments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.BaseColumns;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.PublicDomains;
import com.mail.sendsafe.R;
import com.mail.sendsafe.Settings;
import com.mail.sendsafe.adapter.FolderListAdapter;
import com.mail.sendsafe.adapter.MailListingAdapter;
import com.mail.sendsafe.adapter.SearchFeedResultsAdaptor;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.broadcasts.AutoDeleteReceiver;
import com.mail.sendsafe.broadcasts.MessageReadReceiver;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.model.Folder;
import com.mail.sendsafe.swipeviews.ItemTouchHelperCallback;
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
 * Implements the activity's offline callbacks, the adapter's row callbacks and IItemHandler, whose
 * onFinish and onError receive the HTTP results for every request this fragment starts.
 */
public class SecureMailListing extends ParentFragment implements SwipeRefreshLayout.OnRefreshListener,
                                                                 Bsecure.OfflineDataInterface,
                                                                 MailListingAdapter.MessageAdapterListener,
                                                                 IItemHandler {
  /**
   * Columns of the suggestion cursor built by convertToCursor: an _ID column holding a 1-based row
   * number and a TITLE column holding one email address per row.
   */
  public static           String[]                columns                      = { BaseColumns._ID, "TITLE" };
  public                  ItemTouchHelperExtension mItemTouchHelper;
  public                  ItemTouchHelperExtension.Callback
                                                   mCallback;
  private                 MailListingAdapter      adapter                      = null;
  private                 RecyclerOnScrollListener recycScollListener          = null;
  private                 RecyclerView            recyclerView;
  private                 ActionMode              actionMode;
  private                 ActionModeCallback      actionModeCallback;
  private                 String                  total_pages                  = "0";
  /**
   * Comma-joined compose ids of the checked rows. It is built before a trash or folder move
   * request and split again by the reply parser to remove those rows. onFinish cases 3 and 6 reset
   * it to "" so that the next selection starts empty.
   */
  private                 String                  comid                        = "";
  private                 List<Folder>            folderlist;
  private                 Dialog                  dialog;
  private                 String                  foldername;
  private                 FolderListAdapter       cadapter                     = null;
  private                 View                    layout                       = null;
  private                 Bsecure                 bsecure                      = null;
  private                 boolean                 isRefresh                    = false;
  private                 String                  gmailstatus, outlookcon, othersstatus;
                          String                  inboxFolder                  = "inbox";
  private                 CoordinatorLayout       coordinatorLayout;
  private                 ProgressBar             mProgressBar, mbottomProgressBar;
  private                 LinearLayout            nodata_found, syncMailProcess;
  /**
   * timeStamp keeps the endtimestamp of the latest list reply and is sent as the timestamp of the
   * next "old" page request. startTime and sstime keep the latest starttimestamp.
   */
  private                 String                  timeStamp                    = "0", startTime = "0", sstime = "0";
  private                 String                  securetimeStamp              = "0", securestartTime = "0", securesstime = "0", secure_tag = "No";
  private                 SwipeRefreshLayout      swipeRefreshLayout;
  private                 String                  countrow                     = "No";
  private                 App_Table               table;
  private                 PhoneComponent          phncomp                      = null;
  JSONObject pendingJson = null;
  private SearchFeedResultsAdaptor mSearchViewAdapter = null;
  private SearchView searchView = null;
  private SearchView.SearchAutoComplete autoCompleteTextView = null;
  private IntentFilter intentFilter;
  private IntentFilter filter;
  private IntentFilter autodeleteFilter;
  private boolean sysnsecureMailList = false;
  private MailListingFragment mailListingFragment = null;
  private String sec_tag = "Yes";
  /**
   * Registered in onCreateView and unregistered in onDestroyView, so it stays active while the
   * fragment's view exists. It reloads the first page when a notification for the signed-in
   * account arrives.
   */
  private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      try {
        String myMsg = intent.getStringExtra("NotificationData");

        if(myMsg != null) {
          JSONObject json = new JSONObject(myMsg);

          // Reloads only when the payload's "to" field equals the stored email, ignoring case. A
          // payload without "to" yields optString's empty string, so no reload happens. A
          // malformed JSON payload throws and is only printed by the catch below.
          if(bsecure.getFromStore("email").equalsIgnoreCase(json.optString("to")))
            getSecure(1, "0");
        }
      } catch(Exception e) {
        e.printStackTrace();
      }
    }
  };
  /**
   * Marks one row as read when the message view reports it was read. The row index arrives as a
   * string extra and is checked against the current list before it is used.
   */
  private final MessageReadReceiver messageReadReceiver = new MessageReadReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if("com.mail.sendsafe.CUSTOMNTE_INT".equals(intent.getAction())) {
        String postion = intent.getStringExtra("mPostion");
        String statu = intent.getStringExtra("tag");

        if("Yes".equalsIgnoreCase(statu)) {
          bsecure.updateMailCounts();
          // parsePosition turns a missing or non-numeric extra into -1, and the bounds check then
          // skips it, so a stale index after a reload does nothing.
          int index = parsePosition(postion);
          if(adapter != null && adapter.getItems() != null && index >= 0 && index < adapter.getItems().size()) {
            Item items = (Item) adapter.getItems().get(index);
            items.setAttribute("flag", "read");
            adapter.notifyDataSetChanged();
          }
        }
      }
    }
  };
  /**
   * Reloads the first page when an auto-delete broadcast reports "Yes", so removed mail disappears
   * from the list.
   */
  private final AutoDeleteReceiver autoDeleteReceiver = new AutoDeleteReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if("com.mail.sendsafe.ADMESSAGE".equals(intent.getAction())) {
        String status = intent.getStringExtra("admessage");

        if("Yes".equalsIgnoreCase(status)) {
          getSecure(1, "0");
        }
      }
    }
  };

  /**
   * Converts an index string to an int and returns -1 on failure. For example, " 3 " gives 3
   * because of trim, while "abc" or null gives -1.
   */
  private static int parsePosition(String value) {
    if(value == null) {
      return -1;
    }
    try {
      return Integer.parseInt(value.trim());
    } catch(NumberFormatException e) {
      return -1;
    }
  }

  /**
   * Only sets the isRefresh flag. The pull-to-refresh gesture itself runs the anonymous listener
   * registered in onCreateView.
   */
  @Override
  public void onRefresh() {
    isRefresh = true;
  }

  public void refresh() {
    isRefresh = true;
  }

  /**
   * Needs layout from onCreateView and bsecure from onAttach, both of which Android supplies
   * before this callback. It builds the list, its swipe helper and the paging listener, then
   * starts the first load when the network is up.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    LinearLayoutManager layoutManager = new LinearLayoutManager(bsecure);
    recyclerView = layout.findViewById(R.id.recycler_view);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
    recycScollListener = new RecyclerOnScrollListener(layoutManager) {
      @Override
      public void onLoadMoreData(int scollpostion) {

        if(bsecure.checkNetworkAvailability()) {
          // Requests an older page only when the scroll listener reports a value of at least 1, so
          // a report of 0 starts no request.
          if(scollpostion >= 1) {
            // Request code 2 makes onFinish append the older page to the current rows rather than
            // replace them.
            getDataNewSecure(2, timeStamp);
            mbottomProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
          }
        } else {
          mbottomProgressBar.setVisibility(View.GONE);
          mProgressBar.setVisibility(View.GONE);
          syncMailProcess.setVisibility(View.GONE);
          nodata_found.setVisibility(View.VISIBLE);
          ((TextView) layout.findViewById(R.id.mail_no)).setText("Check Your Internet Connection...");

        }

      }
    };
    // The swipe helper must be attached to the same RecyclerView that receives the adapter. Its
    // swipe actions come back as swipeToDelete and swipeToFolder.
    mCallback = new ItemTouchHelperCallback();
    this.mItemTouchHelper = new ItemTouchHelperExtension(mCallback);
    this.mItemTouchHelper.attachToRecyclerView(recyclerView);
    recyclerView.addOnScrollListener(recycScollListener);
    adapter = new MailListingAdapter(getActivity(), this);
    recyclerView.setAdapter(adapter);
    actionModeCallback = new ActionModeCallback();
    // The first page uses request code 1 with timestamp "0". If offline, every status view is
    // hidden and the list stays empty.
    if(bsecure.checkNetworkAvailability()) {
      getSecure(1, "0");
    } else {
      syncMailProcess.setVisibility(View.GONE);
      mbottomProgressBar.setVisibility(View.GONE);
      mProgressBar.setVisibility(View.GONE);
      nodata_found.setVisibility(View.GONE);
    }
    setHasOptionsMenu(true);

    // Rebuilds the toolbar menu now that setHasOptionsMenu is on, so onCreateOptionsMenu runs for
    // this fragment.
    getActivity().supportInvalidateOptionsMenu();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // The main menu is added only while the drawer is closed, so an open drawer shows no settings
    // or search item.
    if(!bsecure.isDrawerOpen()) {
      inflater.inflate(R.menu.menu_main, menu);

      menu.findItem(R.id.action_settings).setVisible(true);

    }
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if(id == R.id.action_settings) {
      Intent in = new Intent(getActivity(), Settings.class);
      startActivity(in);
      return true;
    } else if(id == R.id.action_search) {
      // The search request carries sec_tag ("Yes") as its type, which marks the search as one over
      // secure mail.
      Item item_s = new Item("");
      item_s.setAttribute("type", sec_tag);
      bsecure.showSearchView(item_s);

      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // This local filter, not the field of the same name, is the one registered. Its priority of 1
    // places this receiver among receivers of ordered broadcasts for the same action.
    IntentFilter filter = new IntentFilter("com.mail.sendsafe.BROADCAST_NOTIFICATION");
    filter.setPriority(1);
    // These two filters are stored in fields because onResume registers them again each time the
    // fragment resumes.
    intentFilter = new IntentFilter("com.mail.sendsafe.CUSTOMNTE_INT");
    autodeleteFilter = new IntentFilter("com.mail.sendsafe.ADMESSAGE");
    getActivity().registerReceiver(mBroadcastReceiver, filter);
    layout = inflater.inflate(R.layout.activity_main, container, false);
    // permitAll turns off StrictMode thread checks for the calling thread, so disk or network work
    // on that thread is not flagged.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);

    coordinatorLayout = layout.findViewById(R.id.coordinator_layout);
    nodata_found = layout.findViewById(R.id.no_data_found);
    mProgressBar = layout.findViewById(R.id.process_bar_middile);
    mbottomProgressBar = layout.findViewById(R.id.process_bar);
    syncMailProcess = layout.findViewById(R.id.sync_mail);
    mailListingFragment = new MailListingFragment();

    swipeRefreshLayout = layout.findViewById(R.id.swipe_refresh_layout);
    swipeRefreshLayout.setColorSchemeResources(
        R.color.colorPrimaryDark,
        R.color.colorPrimaryDark,
        R.color.colorPrimaryDark,
        R.color.colorPrimaryDark,
        R.color.colorPrimaryDark);

    swipeRefreshLayout.setEnabled(true);

    // A pull resets the paging listener first, so scrolling after the reload starts paging from
    // the beginning. It then reloads with code 1, whose reply stops the spinner. When offline, the
    // spinner is stopped here directly.
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        recycScollListener.resetValue();
        if(bsecure.checkNetworkAvailability()) {

          getSecure(1, "0");
          mbottomProgressBar.setVisibility(View.GONE);
          mProgressBar.setVisibility(View.GONE);
          nodata_found.setVisibility(View.GONE);
          syncMailProcess.setVisibility(View.GONE);

        } else {
          swipeRefreshLayout.setRefreshing(false);
          bsecure.showToast("No Network Found");
          mbottomProgressBar.setVisibility(View.GONE);
          mProgressBar.setVisibility(View.GONE);
          nodata_found.setVisibility(View.GONE);
          syncMailProcess.setVisibility(View.GONE);
        }
      }
    });
    // The floating button's clicks are handled by the host activity, which is set as its listener.
    layout.findViewById(R.id.fab).setOnClickListener(bsecure);

    bsecure.addObserver(this);
    return layout;
  }

  public static SecureMailListing newInstance() {
    return new SecureMailListing();
  }

  /**
   * Posts {"timestamp": startTime} with X-LIST-TYPE "new". The parameter shadows the field of the
   * same name. The adapter is recreated if onDestroyView cleared it. The reply arrives in onFinish
   * under req_code, and any exception while building the request is only printed.
   */
  private void getSecure(int req_code, String startTime) {
    try {
      nodata_found.setVisibility(View.GONE);
      if(adapter == null) {
        adapter = new MailListingAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
      }
      String url = AppSettings.getInstance(getActivity()).getPropertyValue("getSecureinbox");
      JSONObject jobj = new JSONObject();
      jobj.put("timestamp", startTime);

      Item headers = new Item("");
      headers.setAttribute("X-LIST-TYPE", "new");

      HTTPPostTask task = new HTTPPostTask(getActivity(), this);
      task.disableProgress();
      task.setHeaders(headers);
      task.userRequest("", req_code, url, jobj.toString(), 1);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same request as getSecure, except the header is "old" and the middle progress bar is shown.
   * The caller passes timeStamp, the endtimestamp of the last reply.
   */
  private void getDataNewSecure(int req_code, String startTime) {
    try {
      nodata_found.setVisibility(View.GONE);
      mProgressBar.setVisibility(View.VISIBLE);
      if(adapter == null) {
        adapter = new MailListingAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
      }
      String url = AppSettings.getInstance(getActivity()).getPropertyValue("getSecureinbox");
      JSONObject jobj = new JSONObject();
      jobj.put("timestamp", startTime);

      Item headers = new Item("");
      headers.setAttribute("X-LIST-TYPE", "old");
      HTTPPostTask task = new HTTPPostTask(getActivity(), this);
      task.disableProgress();
      task.setHeaders(headers);
      task.userRequest("", req_code, url, jobj.toString(), 1);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Posts the account email, the search text and the page number, which is sent as a string. An
   * exception here is dropped with nothing printed, so a failure leaves the progress bar showing.
   */
  private void searchContentSecure(int req_code, String searchEmail, int pageNo) {
    nodata_found.setVisibility(View.GONE);
    mProgressBar.setVisibility(View.VISIBLE);
    try {
      if(adapter == null) {
        adapter = new MailListingAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
      }
      String url = AppSettings.getInstance(getActivity()).getPropertyValue("inbox_sec_search");
      JSONObject jobj = new JSONObject();
      jobj.put("email", bsecure.getFromStore("email"));
      jobj.put("searchemail", searchEmail);
      jobj.put("pageno", "" + pageNo);
      HTTPPostTask task = new HTTPPostTask(getActivity(), this);
      task.disableProgress();
      task.userRequest("", req_code, url, jobj.toString(), 1);
    } catch(Exception e) { }
  }

  /**
   * Creates the table helper on first use and returns that same instance afterwards.
   */
  private App_Table getTableObject() {
    if(table == null) {
      table = new App_Table(bsecure);
    }
    return table;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast requires the host activity to be a Bsecure; any other host throws
    // ClassCastException here.
    bsecure = (Bsecure) context;
  }

  /**
   * Registration here pairs with unregistration in onPause, so these two receivers act only while
   * the fragment is resumed.
   */
  @Override
  public void onResume() {
    super.onResume();
    getActivity().registerReceiver(messageReadReceiver, intentFilter);
    getActivity().registerReceiver(autoDeleteReceiver, autodeleteFilter);
  }

  @Override
  public void onPause() {
    getActivity().unregisterReceiver(messageReadReceiver);
    getActivity().unregisterReceiver(autoDeleteReceiver);
    super.onPause();
  }

  @Override
  public void onRowLongClicked(int position) {
    enableActionMode(position);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onDetach() {
    super.onDetach();
  }

  @Override
  public void onError(String message, int requestCode) {
    // After an error, the progress bars are hidden and pull-to-refresh is enabled again unless
    // the action mode is open.
    swipeRefreshLayout.setRefreshing(false);
    // Pull-to-refresh stays off while the action mode is open, matching what onCreateActionMode
    // sets.
    swipeRefreshLayout.setEnabled(actionMode == null);
    mProgressBar.setVisibility(View.GONE);
    mbottomProgressBar.setVisibility(View.GONE);
    syncMailProcess.setVisibility(View.GONE);
  }

  /**
   * Dispatches every HTTP reply by request code: 1 replaces the list, 2 appends an older page, 3
   * and 6 finish trash and folder moves, 4 fills search suggestions, 5 fills the folder picker,
   * 2000 finishes account removal, and 9, 15 and 17 replace, append or prepend rows. Any exception
   * is caught for the whole switch and printed, so a bad reply can leave the views half updated.
   */
  @Override
  public void onFinish(final Object object, int request_code) {
    try {
      // folderlist is replaced on every reply, so only case 5 leaves it filled, and only with the
      // folders from that reply.
      folderlist = new ArrayList<>();
      Utils.dismissProgress();
      switch(request_code) {
        case 1:
          swipeRefreshLayout.setRefreshing(false);
          mProgressBar.setVisibility(View.GONE);
          swipeRefreshLayout.setEnabled(true);
          syncMailProcess.setVisibility(View.GONE);

          if(object != null)
          {
            Item result = (Item) object;

            // Status "-1" ends the session. If the stored email equals the literal text
            // "emailprimary", account removal is requested. Otherwise local data and saved
            // credentials are cleared and the app returns to the PublicDomains screen.
            if(result.get("status").toString().equalsIgnoreCase("-1")) {
              if(bsecure.getFromStore("email").equalsIgnoreCase("emailprimary")) {
                getDeleteAccount();
              } else {
                Utils.deleteAppData(getActivity());
                AppPreferences.getInstance(getActivity()).saveInSp("syncMail", false);
                AppPreferences.getInstance(getActivity()).addToStore("authpin", "");
                AppPreferences.getInstance(getActivity()).addToStore("email", "");
                launcherActivity(PublicDomains.class);
                getActivity().finish();
                bsecure.showToast(R.string.pvt_session);
              }
            }
            else {

              Object icount = (result.get("icount"));
              Object endTime = result.get("endtimestamp");
              bsecure.getInboxCount();

              // A missing endtimestamp resets the paging cursor to "0", while an empty one keeps
              // the previous value. A value of " 12345 " becomes "12345".
              if((endTime == null))
                timeStamp = "0";
              if(endTime != null && endTime.toString().length() > 0)
                timeStamp = endTime.toString().trim();

              Object startStamp = result.get("starttimestamp");

              // Rows change only when starttimestamp is present, so a reply without it leaves the
              // current list as it was.
              if((startStamp != null)) {
                if((startStamp != null && startStamp.toString().length() > 0)) {
                  startTime = startStamp.toString().trim();
                  sstime = startTime;
                }
                Vector v = (Vector) result.get("mail_detail");
                if(v != null && v.size() > 0) {
                  // A non-empty mail_detail replaces all rows. An empty or missing one clears the
                  // list and shows the no-data panel.
                  adapter.setItems(v);
                  adapter.notifyDataSetChanged();
                } else {
                  adapter.clear();
                  adapter.notifyDataSetChanged();
                  nodata_found.setVisibility(View.VISIBLE);
                }
              }
            }
          }
          break;

        // Replaces the rows like case 1 but ignores the timestamps. A null reply also clears the
        // list and shows the no-data panel.
        case 9:
          Utils.dismissProgress();

          swipeRefreshLayout.setRefreshing(false);
          mbottomProgressBar.setVisibility(View.GONE);
          mProgressBar.setVisibility(View.GONE);
          if(object != null) {

            Item result = (Item) object;
            Object status = result.get("status");
            Object secure_icount = (result.get("icount"));
            if(status.toString().equalsIgnoreCase("-1")) {
              if(bsecure.getFromStore("email").equalsIgnoreCase("emailprimary")) {
                getDeleteAccount();
              } else {
                Utils.deleteAppData(getActivity());
                AppPreferences.getInstance(getActivity()).saveInSp("syncMail", false);
                AppPreferences.getInstance(getActivity()).addToStore("authpin", "");
                AppPreferences.getInstance(getActivity()).addToStore("email", "");
                launcherActivity(PublicDomains.class);
                getActivity().finish();
                bsecure.showToast(R.string.pvt_session);
              }
            } else {

              Vector<Item> resultList = (Vector<Item>) result.get("mail_detail");
              if(resultList != null && resultList.size() > 0) {
                adapter.setItems(resultList);
                adapter.notifyDataSetChanged();
              } else {

                adapter.clear();
                adapter.notifyDataSetChanged();
                nodata_found.setVisibility(View.VISIBLE);
              }
            }
          } else {
            adapter.clear();
            adapter.notifyDataSetChanged();
            nodata_found.setVisibility(View.VISIBLE);
          }
          break;

        case 15:
          swipeRefreshLayout.setRefreshing(false);
          mbottomProgressBar.setVisibility(View.GONE);
          mProgressBar.setVisibility(View.GONE);

          if(object != null) {
            Item result = (Item) object;
            if(result.get("status").toString().equalsIgnoreCase("-1")) {
              if(bsecure.getFromStore("email").equalsIgnoreCase("emailprimary")) {
                getDeleteAccount();
              } else {
                Utils.deleteAppData(getActivity());
                AppPreferences.getInstance(getActivity()).saveInSp("syncMail", false);
                AppPreferences.getInstance(getActivity()).addToStore("authpin", "");
                AppPreferences.getInstance(getActivity()).addToStore("email", "");
                launcherActivity(PublicDomains.class);
                getActivity().finish();
                bsecure.showToast(R.string.pvt_session);
              }
            } else {

              Vector<Item> resultList = (Vector<Item>) result.get("mail_detail");
              if(resultList != null && resultList.size() > 0) {
                // Appends in place: the new rows are added to the vector returned by getItems, and
                // that vector is set back on the adapter.
                Vector<Item> oldLists = adapter.getItems();
                oldLists.addAll(resultList);
                adapter.setItems(oldLists);
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;

        case 17:
          swipeRefreshLayout.setRefreshing(false);
          swipeRefreshLayout.setEnabled(true);
          mProgressBar.setVisibility(View.GONE);
          syncMailProcess.setVisibility(View.GONE);
          if(object != null) {
            Item result = (Item) object;
            Object status = result.get("status");
            Object secure_icount = (result.get("icount"));
            if(status.toString().equalsIgnoreCase("-1")) {
              if(bsecure.getFromStore("email").equalsIgnoreCase("emailprimary")) {
                getDeleteAccount();
              } else {
                Utils.deleteAppData(getActivity());
                AppPreferences.getInstance(getActivity()).saveInSp("syncMail", false);
                AppPreferences.getInstance(getActivity()).addToStore("authpin", "");
                AppPreferences.getInstance(getActivity()).addToStore("email", "");
                launcherActivity(PublicDomains.class);
                getActivity().finish();
                bsecure.showToast(R.string.pvt_session);
              }
            } else {

              // Places the new page ahead of the rows already shown. With 2 new rows and 3
              // existing rows the list becomes 5 rows, new rows first. The no-data panel appears
              // only when the reply is empty and the list is still empty.
              Object startStamp = result.get("starttimestamp");
              if((startStamp != null)) {
                if((startStamp != null && startStamp.toString().length() > 0)) {
                  startTime = startStamp.toString().trim();
                  sstime = startTime;
                }

                bsecure.getInboxCount();
                Vector<Item> resultList = (Vector<Item>) result.get("mail_detail");
                if(resultList != null && (resultList.size() > 0)) {
                  Vector<Item> oldLists;
                  if(adapter.getCount() > 0) {
                    oldLists = adapter.getItems();
                    resultList.addAll(oldLists);

                    if(oldLists.contains(resultList)) {
                      // list already present, nothing to update
                    } else {
                      adapter.setItems(resultList);
                      adapter.notifyDataSetChanged();
                    }
                  } else {
                    adapter.setItems(resultList);
                    adapter.notifyDataSetChanged();
                  }
                } else if(request_code == 17) {
                  if(adapter.getCount() == 0) {
                    nodata_found.setVisibility(View.VISIBLE);
                  }
                }
              }
            }
          }

          break;
        // Appends an older page only when the reply has an endtimestamp. timeStamp moves forward
        // only for a non-empty value, so the next scroll continues from this page's end.
        case 2:
          swipeRefreshLayout.setRefreshing(false);
          mbottomProgressBar.setVisibility(View.GONE);
          mProgressBar.setVisibility(View.GONE);
          if(object != null) {
            Item result = (Item) object;
            if(result.get("status").toString().equalsIgnoreCase("-1")) {
              if(bsecure.getFromStore("email").equalsIgnoreCase("emailprimary")) {
                getDeleteAccount();
              } else {
                Utils.deleteAppData(getActivity());
                AppPreferences.getInstance(getActivity()).saveInSp("syncMail", false);
                AppPreferences.getInstance(getActivity()).addToStore("authpin", "");
                AppPreferences.getInstance(getActivity()).addToStore("email", "");
                launcherActivity(PublicDomains.class);
                getActivity().finish();
                bsecure.showToast(R.string.pvt_session);
              }
            } else {

              Object icount = (result.get("icount"));
              Object endTime = result.get("endtimestamp");
              if(endTime != null) {
                if((endTime != null && endTime.toString().length() > 0))
                  timeStamp = endTime.toString().trim();

                Vector<Item> resultList = (Vector<Item>) result.get("mail_detail");
                if(resultList != null && (resultList.size() > 0)) {

                  Vector<Item> oldLists = adapter.getItems();
                  oldLists.addAll(resultList);
                  adapter.setItems(oldLists);
                  adapter.notifyDataSetChanged();
                }
              }
            }
          }
          break;

        // Fills the picker opened by popUpFolders; folderBox opens that dialog before it sends the
        // request. Status "0" lists the folders, and a tap moves the checked mail and cancels the
        // dialog. Status "1" closes the dialog.
        case 5:
          if(object != null) {
            JSONObject folderResults = new JSONObject(object.toString());
            if(folderResults.has("status") && folderResults.optString("status").equalsIgnoreCase("0")) {
              JSONArray folderdetails = folderResults.getJSONArray("folder_detail");
              for(int i = 0; i < folderdetails.length(); i++) {
                JSONObject nameobj = folderdetails.getJSONObject(i);
                Folder mFolder = new Folder();
                mFolder.setFolderName(nameobj.getString("foldername"));
                folderlist.add(mFolder);
              }
              // The click listener needs a final reference; folders points at this reply's list.
              final List<Folder> folders = folderlist;
              ListView lst = dialog.findViewById(R.id.folder_list);
              cadapter = new FolderListAdapter(getActivity(), folderlist);
              lst.setAdapter(cadapter);
              lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                  foldername = folders.get(i).getFolderName();
                  MoveToFolderFromInbox(foldername);
                  dialog.cancel();
                }
              });
            } else if(folderResults.has("status") && folderResults.optString("status").equalsIgnoreCase("1")) {
              dialog.dismiss();
            }
          }
          break;
        // Builds search suggestions from every non-blank useremails value, loads them into the
        // search adapter, and opens the suggestion drop-down.
        case 4:
          if(object != null) {
            JSONObject result = new JSONObject(object.toString());
            if(result.has("status") && result.optString("status").equalsIgnoreCase("0")) {
              JSONArray tasks = result.getJSONArray("emails_det");
              if(tasks != null && tasks.length() > 0) {
                ArrayList<String> c = new ArrayList<String>();
                for(int i = 0; i < tasks.length(); i++) {
                  JSONObject task = tasks.getJSONObject(i);
                  String title = task.optString("useremails").trim();
                  if(title.length() > 0)
                    c.add(title.trim());
                }
                MatrixCursor cur = convertToCursor(c);
                mSearchViewAdapter.changeCursor(cur);
                mSearchViewAdapter.notifyDataSetChanged();
                autoCompleteTextView.showDropDown();
              }
            }
          }
          break;
        // Account removal reply. The progress dialog shown by getDeleteAccount is dismissed, and
        // local app data is deleted only when the status is "0".
        case 2000:
          Utils.dismissProgress();
          if(object != null) {
            JSONObject result = new JSONObject(object.toString());
            String status = result.optString("status");
            if(status.equalsIgnoreCase("0")) {
              Utils.deleteAppData(getActivity());
            }
          }
          break;
        // Trash reply. Selections are cleared before parsing, so no row stays highlighted, and
        // comid is reset after parsing, which still needs the ids.
        case 3:

          adapter.clearSelections();
          adapter.notifyDataSetChanged();
          parseMoveToTrashResponse(object);
          comid = "";
          break;

        // Folder move reply. The action mode left open by the folder action is closed, moved rows
        // are removed, comid is reset, and the first page is reloaded.
        case 6:
          Utils.dismissProgress();
          if(actionMode != null)
            actionMode.finish();
          adapter.clearSelections();
          parseToFolderMove(object);
          comid = "";
          getSecure(1, "0");
          adapter.notifyDataSetChanged();
          break;
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each setFlags call replaces the earlier flags, so the intent starts with NEW_TASK and
   * CLEAR_TASK, which clears the current task before the screen opens.
   */
  private void launcherActivity(Class<?> cls) {
    Intent homeIntent = new Intent(getActivity(), cls);
    homeIntent.setAction(Intent.ACTION_MAIN);
    homeIntent.addCategory(Intent.CATEGORY_HOME);
    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(homeIntent);
    getActivity().finish();
  }

  /**
   * Posts the primary and current account emails with code 2000 and shows a wait dialog, which
   * onFinish case 2000 dismisses.
   */
  private void getDeleteAccount() {
    try {
      String url = AppSettings.getInstance(getActivity()).getPropertyValue("remove_account");
      JSONObject json = new JSONObject();
      json.put("primaryemail", bsecure.getFromStore("emailprimary"));
      json.put("accountemail", bsecure.getFromStore("email"));
      HTTPostJson js = new HTTPostJson(this, getActivity(), json.toString(), 2000);
      js.setContentType("application/json");
      js.execute(url, "");
      Utils.showProgress(getString(R.string.pwait), getActivity());
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * On status "0", removes each id in comid from the adapter: "11,12" removes two rows. It then
   * shows the reply's currentversion text in white. On status "1" it cancels the folder dialog.
   */
  private void parseToFolderMove(Object object) throws JSONException {
    if(object != null) {
      JSONObject result = new JSONObject(object.toString());
      if(result.has("status") && result.optString("status").equalsIgnoreCase("0")) {
        String[] ids = comid.split(",");

        for(int i = 0; i < ids.length; i++) {
          adapter.removeItem(ids[i]);
        }

        Snackbar snackbar = Snackbar
            .make(coordinatorLayout, result.optString("currentversion"), Snackbar.LENGTH_LONG);

        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);

        snackbar.show();
      } else if(result.has("status") && result.optString("status").equalsIgnoreCase("1")) {
        dialog.cancel();
      }
    }
  }

  /**
   * Joins the compose ids of rows whose checked attribute is "y" with a leading comma, then strips
   * it: ids 11 and 12 give ",11,12" and then "11,12". The ids go in the X-BSECURE-IDS header with
   * code 6. If no row is checked, no request is sent.
   */
  private void MoveToFolderFromInbox(String foldername) {

    try {

      int count = adapter.getItems().size();

      for(int i = 0; i < count; i++) {
        Item item = (Item) adapter.getItems().get(i);
        if(item.getAttribute("checked").equalsIgnoreCase("y")) {
          comid = comid + "," + item.getAttribute("composeid");
        }
      }
      if(comid.trim().length() != 0) {
        comid = comid.substring(1);

        String url = AppSettings.getInstance(getActivity()).getPropertyValue("InboxTofolder");

        JSONObject jobj = new JSONObject();
        jobj.put("foldername", foldername);
        Item headers = new Item("");
        headers.setAttribute("X-BSECURE-IDS", comid);

        HTTPostJson js = new HTTPostJson(this, getActivity(), jobj.toString(), 6);
        js.setContentType("application/json");
        js.setHeaders(headers);
        js.execute(url, "");
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Removes the rows named in comid only on status "0". The snackbar shows statusdescription for
   * any status, so failures are reported as well.
   */
  private void parseMoveToTrashResponse(Object object) throws JSONException {
    if(object != null) {
      JSONObject result = new JSONObject(object.toString());
      if(result.optString("status").equalsIgnoreCase("0")) {
        String[] ids = comid.split(",");
        for(int i = 0; i < ids.length; i++) {
          adapter.removeItem(ids[i]);
        }
        adapter.notifyDataSetChanged();
      }

      Snackbar snackbar = Snackbar
          .make(coordinatorLayout, result.optString("statusdescription"), Snackbar.LENGTH_LONG);

      // Changing message text color
      View sbView = snackbar.getView();
      TextView textView = sbView.findViewById(R.id.snackbar_text);
      textView.setTextColor(Color.WHITE);

      snackbar.show();
    }
  }

  /**
   * A tap on a row icon opens the action mode if needed, then flips that row's selection.
   */
  @Override
  public void onIconClicked(int position) {
    if(actionMode == null) {
      actionMode = bsecure.startSupportActionMode(actionModeCallback);
    }
    toggleSelection(position);
  }

  /**
   * Opens a message only while no row is selected, so taps during selection do not navigate. The
   * row is tagged as a server item along with its list position, which the read receiver later
   * uses as mPostion. An exception here, such as a stale position, is dropped.
   */
  @Override
  public void onMessageRowClicked(int position) {
    try {
      if(adapter.getSelectedItemCount() <= 0) {
        Item item = (Item) adapter.getItems().get(position);
        item.setAttribute("server", "Yes");
        item.setAttribute("positionview", String.valueOf(position));
        bsecure.showComposeViewMessagePage(item);
      }
    } catch(Exception e) { }
  }

  private void enableActionMode(int position) {
    if(actionMode == null) {
      actionMode = bsecure.startSupportActionMode(actionModeCallback);
    }
    toggleSelection(position);
  }

  /**
   * Releases and nulls the adapter and views. getSecure and the other loaders recreate the adapter
   * if the view is built again.
   */
  @Override
  public void onDestroyView() {
    adapter.clear();
    adapter.release();
    adapter.notifyDataSetChanged();
    adapter = null;
    recyclerView.removeAllViews();
    recyclerView = null;
    layout = null;
    // The receiver registered in onCreateView is unregistered here; the two registered in
    // onResume are unregistered in onPause.
    getActivity().unregisterReceiver(mBroadcastReceiver);
    super.onDestroyView();
  }

  /**
   * When the page becomes visible after its view exists, pull-to-refresh is disabled until a reply
   * or error re-enables it, and the first page reloads. If offline, the no-data panel and a
   * snackbar report the missing network.
   */
  @Override
  public void setUserVisibleHint(boolean visible) {
    super.setUserVisibleHint(visible);
    if(visible && getView() != null) {
      swipeRefreshLayout.setEnabled(false);
      mbottomProgressBar.setVisibility(View.GONE);
      mProgressBar.setVisibility(View.GONE);
      syncMailProcess.setVisibility(View.GONE);
      if(bsecure.checkNetworkAvailability()) {
        getSecure(1, "0");
      } else {
        layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.mail_no)).setText(R.string.notwork);
        Snackbar snackbar = Snackbar
            .make(coordinatorLayout, getString(R.string.notwork), Snackbar.LENGTH_LONG);

        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
      }
    }
  }

  /**
   * Requires actionMode to be open; both callers start it first. When the count reaches 0, the
   * mode finishes and onDestroyActionMode restores the fab. Otherwise the title shows the number
   * of selected rows.
   */
  private void toggleSelection(int position) {
    adapter.toggleSelection(position);
    int count = adapter.getSelectedItemCount();

    if(count == 0) {
      layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
      actionMode.finish();
    } else {
      layout.findViewById(R.id.fab).setVisibility(View.GONE);
      actionMode.setTitle(String.valueOf(count));
      actionMode.invalidate();
    }
  }
  /**
   * Posts the account email and the typed text with code 4. The suggestions are filled in by
   * onFinish case 4.
   */
  private void getSearchContacts(String searchData) {
    try {
      String url = AppSettings.getInstance(getActivity()).getPropertyValue("searchContacts");
      JSONObject jobj = new JSONObject();
      jobj.put("email", bsecure.getFromStore("email"));
      jobj.put("searchdata", searchData);
      HTTPostJson js = new HTTPostJson(this, getActivity(), jobj.toString(), 4);
      js.setContentType("application/json");
      js.execute(url, "");
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Numbers the rows from 1: two addresses give rows (1, first) and (2, second).
   */
  private MatrixCursor convertToCursor(ArrayList<String> contacts) {
    MatrixCursor cursor = new MatrixCursor(columns);
    for(int i = 0, id = 0; i < contacts.size(); i++) {
      cursor.addRow(new String[] { Integer.toString(++id), contacts.get(i) });
    }

    return cursor;
  }

  /**
   * Opens the dialog before the request so that case 5 has a dialog to fill. The request body is
   * an empty JSON object.
   */
  private void folderBox() {
    try {
      popUpFolders();
      String fodulfelt = AppSettings.getInstance(getActivity()).getPropertyValue("view_folder");
      JSONObject fold = new JSONObject();
      HTTPostJson json1 = new HTTPostJson(this, getActivity(), fold.toString(), 5);
      json1.setContentType("application/json");
      json1.execute(fodulfelt, "");
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Shows the title and hides the toolbar in the shared folder-list layout. A tap outside the
   * dialog cancels it.
   */
  private void popUpFolders() {
    dialog = new Dialog(SecureMailListing.this.getActivity());
    dialog.setContentView(R.layout.fold_listview);
    dialog.findViewById(R.id.textfolder_title).setVisibility(View.VISIBLE);
    dialog.findViewById(R.id.toolbar).setVisibility(View.GONE);
    dialog.findViewById(R.id.textfolder_title).setVisibility(View.VISIBLE);
    ((TextView) dialog.findViewById(R.id.textfolder_title)).setText(R.string.ftomv);
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(true);
    //On click on background of the dialog it will be canceled
    dialog.show();
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        dialog.cancel();
      }
    });
  }

  /**
   * Uses the same id collection as MoveToFolderFromInbox, but sends request code 3 to the trash
   * URL. The animation index is reset first, before rows are removed.
   */
  private void moveMailToTrash() {
    try {
      adapter.resetAnimationIndex();
      int count = adapter.getItems().size();
      for(int i = 0; i < count; i++) {
        Item item = (Item) adapter.getItems().get(i);
        if(item.getAttribute("checked").equalsIgnoreCase("y")) {
          comid = comid + "," + item.getAttribute("composeid");
        }
      }
      if(comid.trim().length() != 0) {
        comid = comid.substring(1);

        String url = AppSettings.getInstance(getActivity()).getPropertyValue("inboxTotrash");

        JSONObject jobj = new JSONObject();
        Item headers = new Item("");
        headers.setAttribute("X-BSECURE-IDS", comid);
        HTTPostJson js = new HTTPostJson(this, getActivity(), jobj.toString(), 3);
        js.setContentType("application/json");
        js.setHeaders(headers);
        js.execute(url, "");
      }
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both offline callbacks only rebuild the options menu.
   */
  @Override
  public void showOptions() {
    try {
      getActivity().supportInvalidateOptionsMenu();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }
  @Override
  public void hideOfflineOptions() {
    try {
      getActivity().supportInvalidateOptionsMenu();
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reloads the first page when online. When offline it shows a snackbar and keeps the current
   * rows.
   */
  @Override
  public void loadActualData() {
    try {


      if(bsecure.checkNetworkAvailability()) {
        getSecure(1, "0");
      } else {
        Snackbar snackbar1 = Snackbar
            .make(coordinatorLayout, getString(R.string.notwork), Snackbar.LENGTH_LONG);

        // Changing message text color
        View sbView1 = snackbar1.getView();
        TextView textView1 = sbView1.findViewById(R.id.snackbar_text);
        textView1.setTextColor(Color.WHITE);
        snackbar1.show();

      }
    } catch(Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Unlike loadActualData, the offline branch empties the list and shows the network message in
   * the no-data panel.
   */
  @Override
  public void loadOfflineData() {
    try {

      if(bsecure.checkNetworkAvailability()) {
        getSecure(1, "0");
      } else {
        adapter.clear();
        adapter.notifyDataSetChanged();
        layout.findViewById(R.id.no_data_found).setVisibility(View.VISIBLE);
        ((TextView) layout.findViewById(R.id.mail_no)).setText(R.string.notwork);
        Snackbar snackbar1 = Snackbar
            .make(coordinatorLayout, getString(R.string.notwork), Snackbar.LENGTH_LONG);

        // Changing message text color
        View sbView1 = snackbar1.getView();
        TextView textView1 = sbView1.findViewById(R.id.snackbar_text);
        textView1.setTextColor(Color.WHITE);
        snackbar1.show();

      }
    } catch(Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * The position is not passed on; the call acts on every row marked checked, the same path as the
   * action-mode delete.
   */
  @Override
  public void swipeToDelete(int position) {
    moveMailToTrash();
  }

  @Override
  public void swipeToFolder(int position) {
    folderBox();
  }

  /**
   * Pull-to-refresh is disabled while selection is active. onPrepareActionMode returns false
   * because the menu never changes after creation.
   */
  private class ActionModeCallback implements ActionMode.Callback {

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
      swipeRefreshLayout.setEnabled(false);
      return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      switch(item.getItemId()) {
        case R.id.action_delete:
          // Delete sends the request and closes the mode at once. Folder move leaves the mode open
          // until onFinish case 6 closes it.
          moveMailToTrash();
          mode.finish();
          return true;

        case R.id.action_folder_move:
          folderBox();
          return true;

        default:
          return false;
      }
    }

    /**
     * Setting actionMode to null lets the next long press or icon tap start a new mode. The
     * refresh of the list is posted so it runs after the mode's own teardown.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
      adapter.clearSelections();

      layout.findViewById(R.id.fab).setVisibility(View.VISIBLE);
      swipeRefreshLayout.setEnabled(true);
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
}
