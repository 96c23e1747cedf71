/*
 * Shows the thread of older messages for one conversation group and lets the user open, reply to,
 * forward, print or download attachments from them. onAttach stores the host Bsecure activity,
 * onCreateView reads the tapped Item from the arguments and inflates the layout, and
 * onActivityCreated builds the list, so this call order must hold. When the network is up, getData
 * posts the compose id (request code 1); otherwise showOfflineData queries the local database
 * (code 101). Both results come back through onFinish, which switches on the request code to fill
 * the adapter, tag the reply and forward buttons, and broadcast the group's updated count. The
 * same switch also handles the contact import, wallet dialog and redeem results.
 */
package com.mail.sendsafe.frgments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.adapter.NewOlderAdapter;
import com.mail.sendsafe.animations.DividerItemDecoration;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.controls.ColorGenerator;
import com.mail.sendsafe.controls.TextDrawable;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.OfflineTaskPost;
import com.mail.sendsafe.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the network result callback (onFinish and onError, keyed by request code), the
 * adapter's row and attachment listener, and the host's online/offline switch, all at once.
 */
public class NewOldersGroup extends ParentFragment implements Bsecure.OfflineDataInterface, NewOlderAdapter.MessageAdapterListener, IItemHandler {
    /**
     * Root view from onCreateView; the reply and forward buttons inside it carry the Item that the
     * host's click handler reads from their tags, and it is nulled when the view is destroyed.
     */
    private View layout = null;
    /**
     * Host activity, set in onAttach; it serves as context, toast source, click listener for
     * buttons and attachment rows, and navigator to the compose, reply and forward screens.
     */
    private Bsecure bsecure = null;
    /**
     * Message group passed in the arguments under "item"; nearly every request and stamp in this
     * class reads its attributes.
     */
    private Item item = null;
    private NewOlderAdapter adapter = null;
    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerOnScrollListener recycScollListener = null;
    private boolean isRefresh = false;
    /**
     * composeId and messagedate are copied from item in getData and written back onto the response
     * in onFinish case 1, so the result carries them even when the server omits them.
     */
    private String composeId = null, total_pages = "0", messagedate = null;
    /**
     * Only ever assigned the empty string here; it is copied onto every row opened in
     * onMessageRowClicked.
     */
    private String forwardprotected = "";
    private ProgressBar mMiddleProces = null;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Local table helper, created lazily by getTableObject and used only to read the unread count
     * for groupId.
     */
    private App_Table table = null;
    /**
     * Wallet dialog built in onFinish case 5 and dismissed in case 6, so a redeem result needs the
     * dialog to exist first.
     */
    private Dialog mWalletDialog = null;
    private WebView printWebView = null;
    private boolean showOptions = true;
    private String secure_tag = null;
    private PhoneComponent phncomp = null;
    private String comId = null, flag = null, countValue, isCount, type, groupId, itemsPosition;
    private String composeid = "";
    /**
     * Round, upper-case, white-text avatar builder, created once in onCreateView and kept across
     * view recreations because the field outlives the view.
     */
    private TextDrawable.IBuilder builder = null;
    private ColorGenerator generator = ColorGenerator.MATERIAL;

    /**
     * Public no-argument constructor, which Android needs to recreate the fragment; all input
     * arrives through getArguments instead.
     */
    public NewOldersGroup() {

    }

    @Override
    public String getFragmentName() {
        return "";
    }

    /**
     * The menu is cleared only while the drawer is closed; with the drawer open the main menu is
     * inflated on top of whatever is already there. Search and settings are always hidden on this
     * screen.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!bsecure.isDrawerOpen()) {
            menu.clear();
        }
        inflater.inflate(R.menu.menu_main, menu);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_settings).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The toolbar home button is forwarded to the host as a back key press, so it leaves this
     * screen the same way the hardware back button does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                bsecure.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Recreates the adapter if onDestroyView dropped it, caches the item's compose id, server tag,
     * date and list position for onFinish, and posts {"composeid": ...} to the configured thread
     * URL. The reply arrives in onFinish under the code passed as fromRequest; every caller here
     * passes 1, so the case 1 branch handles it. Any exception, such as a JSON or lookup failure,
     * is printed and the request is skipped.
     */
    private void getData(int fromRequest, int offsetValue) {
        try {
            if (adapter == null) {
                adapter = new NewOlderAdapter(bsecure, this);
                mRecyclerView.setAdapter(adapter);
            }
            composeId = item.getAttribute("composeid");
            secure_tag = item.getAttribute("server");
            messagedate = item.getAttribute("messagedate");
            itemsPosition = item.getAttribute("positionview");
            String requsetUrl = AppSettings.getInstance(getActivity()).getPropertyValue("innerthreds_nonsecure");
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("composeid", item.getAttribute("composeid"));
            HTTPPostTask task = new HTTPPostTask(getActivity(), this);
            task.disableProgress();
            task.userRequest("", fromRequest, requsetUrl, jsonParam.toString(), 1);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Asks OfflineTaskPost to fetch and store the thread for offline use under request code 104,
     * which onFinish has no case for, so its result only matters to the task itself. Blank or
     * whitespace-only ids are skipped. The "folders" type picks the FOLDERTHREADS label and
     * anything else, including null, picks THREADS.
     */
    private void getSaveThreads(String data, String offSet) {
        try {
            if (data.trim().length() != 0) {
                String requsetUrl = AppSettings.getInstance(getActivity()).getPropertyValue("innerthreds_nonsecure");
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("composeid", data.trim());
                OfflineTaskPost task = new OfflineTaskPost(getActivity(), this);
                task.setContentType("application/json");
                if ("folders".equals(offSet))
                    task.userRequest(104, requsetUrl, jsonParam.toString(), "FOLDERTHREADS", "inbox");
                else
                    task.userRequest(104, requsetUrl, jsonParam.toString(), "THREADS", "inbox");
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Every network and local-database result lands here, and the request code decides how data is
     * read: an Item for 1, a Vector of rows for 101, and JSON text for 3, 5, 6 and 120.
     */
    @Override
    public void onFinish(Object data, int sourceFunction) {
        switch (sourceFunction) {
            // Online thread result from getData. The response Item is stamped with the cached
            // fields, the offline save request is queued, and then status decides whether to show
            // the thread or leave the screen.
            case 1:
                try {
                    if (data != null) {
                        mMiddleProces.setVisibility(View.GONE);
                        Item latestItem = (Item) data;
                        latestItem.setAttribute("messagedate", messagedate);
                        latestItem.setAttribute("mPostion", itemsPosition);
                        latestItem.setAttribute("composeid", composeId);
                        latestItem.setAttribute("mailcount", countValue);
                        // Marks the response as coming from the non-secure source before it is
                        // tagged onto the reply and forward buttons.
                        latestItem.setAttribute("server", "No");
                        Object status = latestItem.get("status");
                        // The offline save is sent before the status check, so it also runs when
                        // the server reports status "1".
                        getSaveThreads(composeId, type);
                        // Status "1" counts as a failure: the server's description is shown and
                        // the screen closes through a simulated back press.
                        if (status.toString().equalsIgnoreCase("1")) {
                            Object msg = latestItem.get("statusdescription");
                            bsecure.showToast(msg.toString());
                            bsecure.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                            return;
                        }
                        Vector dataList = (Vector) latestItem.get("older_messages");
                        if (dataList != null && dataList.size() > 0) {
                            // The header subject comes from the first older message, which
                            // replaces the provisional subject set in onActivityCreated.
                            Item itemSubject = (Item) dataList.get(0);
                            String getSubject = itemSubject.getAttribute("subject");
                            ((TextView) layout.findViewById(R.id.tv_subject)).setText(Html.fromHtml(Utils.getEmojiFromString(getSubject.toString())));
                            // The whole response Item goes on all three action buttons so the
                            // host's click handler can build the reply or forward from it.
                            layout.findViewById(R.id.tv_reply_txt).setTag(latestItem);
                            layout.findViewById(R.id.tv_rep_txt).setTag(latestItem);
                            layout.findViewById(R.id.tv_Forward_txt).setTag(latestItem);
                            adapter.setItems(dataList);
                            adapter.notifyDataSetChanged();
                            // The unread count is re-read from the local table for this group and
                            // broadcast together with the row position, server tag and compose id,
                            // so a listening list screen can refresh that row. Here the count
                            // travels as a String extra.
                            int countValInte = getTableObject().getCountView(groupId);
                            Intent receiverAction = new Intent();
                            receiverAction.setAction("com.mail.sendsafe.CUSTOMNTE_INT");
                            receiverAction.putExtra("mPostion", itemsPosition);
                            receiverAction.putExtra("tag", secure_tag);
                            receiverAction.putExtra("composeid", composeId);
                            receiverAction.putExtra("mailcount", "" + countValInte);
                            receiverAction.putExtra("groupid", groupId);
                            getActivity().sendBroadcast(receiverAction);
                            return;
                        }
                    }
                    // Reached when data is null or the thread is empty; the list is cleared
                    // instead of keeping stale rows.
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                } catch (Exception err) {
                    err.printStackTrace();
                }
                break;
            // Result of importContacts; only the server's status description is shown.
            case 120:
                //import Contact List
                try {
                    if (data != null) {
                        JSONObject jsonObj = new JSONObject(data.toString());
                        bsecure.showToast(jsonObj.optString("statusdescription"));
                    }

                } catch (Exception err) {
                    err.printStackTrace();
                }
                break;
            // Rows loaded from the local database by showOfflineData. The adapter receives the raw
            // rows as they are. A single Item is overwritten on each pass with the chosen columns
            // (messageid renamed to msgid), so the buttons end up tagged with the last row's
            // values.
            case 101:
                try {
                    if (data != null) {
                        mMiddleProces.setVisibility(View.GONE);
                        Vector dataList = (Vector) data;
                        if (dataList.size() > 0) {
                            Item offlnItem = new Item("");
                            Vector fillItems = new Vector();
                            for (int doi = 0; doi < dataList.size(); doi++) {
                                Item dataItem = (Item) dataList.get(doi);
                                offlnItem.setAttribute("subject", dataItem.getAttribute("subject"));
                                offlnItem.setAttribute("mto", dataItem.getAttribute("mto"));
                                offlnItem.setAttribute("mfrom", dataItem.getAttribute("mfrom"));
                                offlnItem.setAttribute("messagedate", dataItem.getAttribute("messagedate"));
                                offlnItem.setAttribute("attachments", dataItem.getAttribute("attachments"));
                                offlnItem.setAttribute("cc", dataItem.getAttribute("cc"));
                                offlnItem.setAttribute("bcc", dataItem.getAttribute("bcc"));
                                offlnItem.setAttribute("message", dataItem.getAttribute("message"));
                                offlnItem.setAttribute("msgid", dataItem.getAttribute("messageid"));
                                offlnItem.setAttribute("groupid", dataItem.getAttribute("groupid"));
                                offlnItem.setAttribute("attachment_detail", dataItem.getAttribute("attachment_detail"));
                                fillItems.add(offlnItem);
                            }
                            layout.findViewById(R.id.tv_reply_txt).setTag(offlnItem);
                            layout.findViewById(R.id.tv_rep_txt).setTag(offlnItem);
                            layout.findViewById(R.id.tv_Forward_txt).setTag(offlnItem);
                            adapter.setItems(dataList);
                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
                break;
            // On status "0" this broadcasts the group count like case 1, except the count goes as
            // an int extra and no compose id is sent, so a receiver must read the extra by that
            // type.
            case 3:
                try {
                    if (data != null) {
                        JSONObject jsonObj = new JSONObject(data.toString());
                        if (jsonObj.optString("status").equalsIgnoreCase("0")) {
                            int countValInte = getTableObject().getCountView(groupId);
                            Intent receiverAction = new Intent();
                            receiverAction.setAction("com.mail.sendsafe.CUSTOMNTE_INT");
                            receiverAction.putExtra("mPostion", itemsPosition);
                            receiverAction.putExtra("tag", secure_tag);
                            receiverAction.putExtra("mailcount", countValInte);
                            receiverAction.putExtra("groupid", groupId);

                            getActivity().sendBroadcast(receiverAction);
                        }
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
                break;
            // Reply to the redeem request from getUpdateMoblieReedm: the description is shown and
            // the wallet dialog is closed, whatever the status.
            case 6:
                try {
                    if (data != null) {
                        JSONObject jsonObj = new JSONObject(data.toString());
                        if (jsonObj.optString("status").equalsIgnoreCase("0")) {
                            bsecure.showToast(jsonObj.optString("statusdescription"));
                        } else {
                            bsecure.showToast(jsonObj.optString("statusdescription"));
                        }
                        mWalletDialog.dismiss();

                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
                break;
            // Builds the wallet dialog from the JSON reply. The avatar uses the first two
            // characters of the email with a colour chosen by the generator for that email. The
            // redeem section appears only when "redeem" equals "Yes" in any letter case.
            case 5:
                try {
                    if (data != null) {
                        JSONObject jsonObj = new JSONObject(data.toString());
                        String email = jsonObj.optString("email");
                        int color = generator.getColor(email);
                        TextDrawable drawable = builder.build(email.substring(0, 2), color);
                        String viewMobile = jsonObj.optString("redeem");
                        final String credits = jsonObj.optString("credits");
                        mWalletDialog = new Dialog(getActivity());
                        mWalletDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        mWalletDialog.setContentView(R.layout.walletoption);
                        mWalletDialog.setCancelable(true);
                        ((TextView) mWalletDialog.findViewById(R.id.email_address)).setText(email);
                        if (viewMobile.equalsIgnoreCase("Yes")) {
                            mWalletDialog.findViewById(R.id.reedeem_option).setVisibility(View.VISIBLE);
                        }

                        ((TextView) mWalletDialog.findViewById(R.id.signup_users)).setText("Signup Users : " + jsonObj.optString("refsgnup"));
                        ((TextView) mWalletDialog.findViewById(R.id.credits)).setText(jsonObj.optString("credits"));
                        ((TextView) mWalletDialog.findViewById(R.id.refer_user)).setText(jsonObj.optString("refusers"));
                        ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).setText("" + jsonObj.optString("phone"));
                        ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).setOnClickListener(new View.OnClickListener() {
                            // The cursor is shown only after the number field is tapped.
                            @Override
                            public void onClick(View v) {
                                ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).setCursorVisible(true);
                            }
                        });
                        ((ImageView) mWalletDialog.findViewById(R.id.user_image)).setImageDrawable(drawable);
                        // The redeem button checks the number typed at that moment. Empty input
                        // asks for a number, and any length other than 10 is rejected (for example
                        // "98765" gives the invalid message). Only a 10-character entry is sent,
                        // together with the credits captured when the dialog was built.
                        mWalletDialog.findViewById(R.id.redim).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String mobileNumber = ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).getText().toString();
                                if (mobileNumber.length() == 0) {
                                    Toast.makeText(bsecure, "Please Enter Mobile Number", Toast.LENGTH_SHORT).show();
                                    ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).requestFocus();
                                } else if (mobileNumber.length() != 10) {
                                    Toast.makeText(bsecure, "Please Enter Valid Mobile Number", Toast.LENGTH_SHORT).show();
                                    ((EditText) mWalletDialog.findViewById(R.id.r_mobilenumber)).requestFocus();
                                } else {
                                    getUpdateMoblieReedm(mobileNumber, credits);
                                }
                            }
                        });
                        mWalletDialog.show();
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                }
                break;
        }
    }

    /**
     * Creates the table helper on first use and reuses it afterwards.
     */
    private App_Table getTableObject() {
        if (table == null)
            table = new App_Table(bsecure);
        return table;
    }

    /**
     * All failures, whatever the request code, only produce a toast with the message.
     */
    @Override
    public void onError(String errorMsg, int sourceFunction) {
        bsecure.showToast(errorMsg);
    }

    /**
     * The host activity must be a Bsecure, because the cast fails otherwise; every other method
     * depends on this field.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bsecure = (Bsecure) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Runs after onCreateView, so layout and item are already set. It builds the vertical list
     * with dividers and a fresh adapter, then either starts the online fetch or loads cached rows
     * and shows a "no network" snackbar. The subject from the arguments is shown right away so the
     * header isn't empty while results load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(bsecure);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Setting a fixed size lets the list skip re-measuring itself when adapter contents
        // change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        adapter = new NewOlderAdapter(getActivity(), this);
        mRecyclerView.setAdapter(adapter);
        if (bsecure.checkNetworkAvailability()) {
            ((TextView) layout.findViewById(R.id.tv_subject)).setText(Html.fromHtml(Utils.getEmojiFromString(item.getAttribute("subject"))));
            getData(1, 0);
        } else {
            ((TextView) layout.findViewById(R.id.tv_subject)).setText(Html.fromHtml(Utils.getEmojiFromString(item.getAttribute("subject"))));
            loadOfflineData();
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, getString(R.string.notwork), Snackbar.LENGTH_LONG);

            View sbView = snackbar.getView();
            // The snackbar's own text view is found by the support library id so its text can be
            // made white.
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
        // Enabling the options menu and then invalidating it makes onCreateOptionsMenu run for
        // this screen.
        setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Opens the tapped message in the host's message view. Online, the row is stamped with the
     * read flag, the inbox type and the cached date and position. The row keeps its own server
     * tag, which says whether that mail is secure. Offline, the row opens as it is.
     */
    @Override
    public void onMessageRowClicked(int position) {
        if (bsecure.checkNetworkAvailability()) {
            Item singleItem = (Item) adapter.getItems().get(position);
            singleItem.setAttribute("forwardprotected", "" + forwardprotected);
            singleItem.setAttribute("server", singleItem.getAttribute("server"));
            singleItem.setAttribute("type", "inbox");
            singleItem.setAttribute("messagedate", messagedate);
            singleItem.setAttribute("mPostion", itemsPosition);
            if (secure_tag.equalsIgnoreCase("Yes")) {
                singleItem.setAttribute("flag", "read");
                bsecure.showComposeViewMessagePageView(singleItem);
            } else {
                singleItem.setAttribute("flag", "read");
                bsecure.showComposeViewMessagePageView(singleItem);
            }
            // The adapter is told to redraw so that attribute changes on the row are picked up by
            // the list.
            adapter.notifyDataSetChanged();

        } else {
            Item singleItem = (Item) adapter.getItems().get(position);
            adapter.notifyDataSetChanged();
            bsecure.showComposeViewMessagePageView(singleItem);
        }
    }

    @Override
    public void onIconClicked(int position) {
    }

    @Override
    public void onRowLongClicked(int position) {

    }

    /**
     * Fills the caller's DisplayMetrics with the default display's metrics; the object passed in
     * is changed in place.
     */
    @Override
    public void pageStyles(DisplayMetrics dm) {
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    /**
     * Only sets a flag; the reload happens in onHiddenChanged the next time the fragment is shown.
     */
    public void refresh() {
        this.isRefresh = true;
    }

    /**
     * Posts the device contact list from Utils.getContacts to the import URL under request code
     * 120. It is called on a background thread from ContactsImport, so reading the contacts stays
     * off the UI thread.
     */
    private void importContacts() {
        try {
            String requsetUrl = AppSettings.getInstance(getActivity()).getPropertyValue("import_contacts");
            HTTPNewPost task = new HTTPNewPost(getActivity(), this);
            task.disableProgress();
            task.userRequest("Contacts syncing...", 120, requsetUrl, Utils.getContacts(getActivity()).toString(), 1);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Copies the count, type, date, flag, group id and position from the arguments item before the
     * view exists, because onFinish and the broadcasts need them. A missing item leaves them null.
     * The three action buttons use the host as their click listener, so the host acts on whatever
     * Item onFinish later sets as their tag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        item = (Item) getArguments().getSerializable("item");
        if (item != null) {
            countValue = item.getAttribute("mailcount");
            type = item.getAttribute("type");
            messagedate = item.getAttribute("messagedate");
            flag = item.getAttribute("flag");
            groupId = item.getAttribute("groupid");
            itemsPosition = item.getAttribute("positionview");
        }
        layout = inflater.inflate(R.layout.older_view_messages, container, false);
        mMiddleProces = (ProgressBar) layout.findViewById(R.id.process_bar_middile);
        coordinatorLayout = (CoordinatorLayout) layout.findViewById(R.id.coordinator_layout);
        layout.findViewById(R.id.tv_reply_txt).setOnClickListener(bsecure);
        layout.findViewById(R.id.tv_rep_txt).setOnClickListener(bsecure);
        layout.findViewById(R.id.tv_Forward_txt).setOnClickListener(bsecure);

        // The builder is reused if it already exists, since the field survives when the view is
        // recreated.
        if (builder == null) {
            builder = TextDrawable.builder()
                    .beginConfig()
                    .toUpperCase()
                    .textColor(Color.WHITE)
                    .endConfig()
                    .round();
        }

        return layout;
    }

    @Override
    public void onDestroy() {
        layout = null;
        super.onDestroy();
    }

    /**
     * Clears and releases the adapter and drops the list and layout so they aren't kept after the
     * view is gone. onActivityCreated builds new ones when the view comes back.
     */
    @Override
    public void onDestroyView() {
        adapter.clear();
        adapter.release();
        adapter.notifyDataSetChanged();
        adapter = null;
        mRecyclerView.removeAllViews();
        mRecyclerView = null;
        layout = null;
        super.onDestroyView();

    }


    /**
     * A reload requested through refresh() runs only when the fragment becomes visible, and the
     * flag is cleared first so it fires once.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && this.isRefresh) {
            this.isRefresh = false;
            getData(1, 0);
        }
    }

    @Override
    public void onFragmentChildClick(View view) {
        super.onFragmentChildClick(view);
    }

    /**
     * Both option callbacks just rebuild the menu through onCreateOptionsMenu; an exception, for
     * example when the fragment has no activity, is printed and ignored.
     */
    @Override
    public void showOptions() {
        try {

            getActivity().supportInvalidateOptionsMenu();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void hideOfflineOptions() {
        try {
            getActivity().supportInvalidateOptionsMenu();
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called by the host to switch to live data: it shows the middle spinner, which onFinish case
     * 1 hides, and refetches the thread.
     */
    @Override
    public void loadActualData() {
        try {
            layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
            getData(1, 0);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public void loadOfflineData() {
        showOfflineData();
    }

    /**
     * Queries the table named by the item's "tablename" for rows matching the stored email and
     * this group, reordered, in the background; the rows come back to onFinish under code 101, the
     * code given to PhoneComponent. String.valueOf turns a missing value into the text "null", so
     * the query then matches groupid='null'.
     */
    private void showOfflineData() {
        phncomp = new PhoneComponent(this, getActivity(), 101);
        // Quotes are doubled so the values stay inside their SQL string literals
        String storedEmail = String.valueOf(bsecure.getFromStore("email")).replace("'", "''");
        // The same quote doubling as above: a value such as a'b becomes a''b inside the literal.
        String getgrouId = String.valueOf(item.getAttribute("groupid")).replace("'", "''");
        phncomp.defineWhereClause("emailid='" + storedEmail + "' and " + "groupid='" + getgrouId + "'");
        phncomp.isReorder(true);
        String tableStore = item.getAttribute("tablename");
        comId = item.getAttribute("composeid");
        phncomp.executeLocalDBInBackground(tableStore);
    }

    /**
     * Adds one row per attachment to holderView. Online, detail must be a Vector of Items;
     * offline, it is passed as JSON text to showAttachmentsOffline. Each Item is stamped with the
     * date, server "No" and type inbox, then set as the tag of both buttons for the host's click
     * handler.
     */
    @Override
    public void showAttachments(Object detail, LinearLayout holderView) {
        if (detail != null) {
            try {
                if (bsecure.checkNetworkAvailability()) {
                    Vector getAllItems = (Vector) detail;
                    for (int i = 0; i < getAllItems.size(); i++) {
                        Item attachmentItem = (Item) getAllItems.get(i);
                        String attachmentview = attachmentItem.getAttribute("attachmentlevel");
                        String attachmentManyFile = attachmentItem.getAttribute("library");
                        String aid = attachmentItem.getAttribute("aid");
                        attachmentItem.setAttribute("messagedate", messagedate);
                        attachmentItem.setAttribute("server", "No");
                        attachmentItem.setAttribute("messtype", "inbox");
                        View view = View.inflate(bsecure, R.layout.template_attachments_view_layout, null);
                        view.findViewById(R.id.tv_attachmentView).setOnClickListener(bsecure);
                        view.findViewById(R.id.tv_attachmentViewnDwn).setOnClickListener(bsecure);
                        view.findViewById(R.id.tv_attachmentView).setTag(attachmentItem);
                        view.findViewById(R.id.tv_attachmentViewnDwn).setTag(attachmentItem);
                        ((TextView) view.findViewById(R.id.tv_attachmentName)).setText(attachmentItem.getAttribute("attachmentname"));
                        String attachImg = attachmentItem.getAttribute("attachmentorigname");
                        String urlDown = AppSettings.getInstance(getActivity()).getPropertyValue("filedownload") + attachImg;
                        // The icon is picked by the first substring match on the original file
                        // name, for example "report.PDF" gets the PDF icon, and a name such as
                        // "a.png.zip" matches the image test first. Documents, packages, archives
                        // and unknown types also hide the View button.
                        if (attachImg.contains(".png") || attachImg.contains(".jpg") || attachImg.contains(".jpeg") || attachImg.contains(".Png") || attachImg.contains(".PNG") || attachImg.contains(".JPEG") || attachImg.contains(".Jpeg") || attachImg.contains(".JPG")) {
                            ImageView imageView = (ImageView) view.findViewById(R.id.attch_icon);
                            imageView.setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_img));
                        } else if (attachImg.contains(".mp3") || attachImg.contains(".mp4") || attachImg.contains(".MP4") || attachImg.contains(".mov")) {
                            view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_musicf));
                        } else if (attachImg.contains(".pdf") || attachImg.contains(".Pdf") || attachImg.contains(".PDF")) {
                            view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_act_pdf));
                        } else if (attachImg.contains(".docx") || attachImg.contains(".doc")) {
                            view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                            view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_doc));
                        } else if (attachImg.contains(".apk")) {
                            view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                            view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_andriod));
                        } else if (attachImg.contains(".zip") || attachImg.contains(".rar")) {
                            view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                            view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_zip));
                        } else {
                            view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                            view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_img));
                        }
                        // An empty level, "View & Download", "View Only" or the literal text
                        // "null" all show the combined view-and-download button, and "null" also
                        // hides View. Any other level leaves the layout's defaults apart from the
                        // type-based hiding above.
                        if (attachmentview.length() == 0) {
                            view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                        }

                        if (attachmentview.equalsIgnoreCase("View & Download")) {
                            view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                        }
                        if (attachmentview.equalsIgnoreCase("View Only")) {
                            view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                        }
                        if (attachmentview.equalsIgnoreCase("null")) {
                            view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                            view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                        }
                        holderView.addView(view);
                    }
                } else {
                    showAttachmentsOffline(detail, holderView);
                }

            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Reply, reply-all and forward from the adapter go straight to the host's screens with the row
     * Item unchanged.
     */
    @Override
    public void onForward(Item item) {
        bsecure.showForwordMessage(item);
    }

    @Override
    public void onReply(Item item) {
        bsecure.showReplyMessage(item);
    }

    @Override
    public void onReplyAll(Item item) {
        bsecure.showReplyAllMessage(item);
    }

    /**
     * Posts the credits and the 10-character phone number to the redeem URL under request code 6,
     * so onFinish case 6 shows the result and closes the wallet dialog.
     */
    private void getUpdateMoblieReedm(String mobile, String credits) {
        try {
            String requsetUrl = AppSettings.getInstance(getActivity()).getPropertyValue("setRedeem");
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("credits", credits);
            jsonParam.put("phone", mobile);
            new HTTPNewPost(getActivity(), this).userRequest("Please wait...", 6, requsetUrl, jsonParam.toString(), 1);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Offline version of showAttachments. It parses detail's text as a JSON array and builds an
     * Item per entry without the server or type stamps. Unknown file types keep the layout's
     * default icon. Every listed level, including empty, a single space and "null", hides View and
     * shows only view-and-download. A non-object entry throws inside the loop, and the catch stops
     * it after the rows already added.
     */
    private void showAttachmentsOffline(Object detail, LinearLayout lnlayout) {
        if (detail != null) {

            try {
                Item attachments = null;
                JSONArray jsonAttchArray = new JSONArray(detail.toString());
                for (int i = 0; i < jsonAttchArray.length(); i++) {
                    JSONObject jsonAttchRecv = jsonAttchArray.optJSONObject(i);
                    attachments = new Item("");
                    attachments.setAttribute("attachmentlevel", jsonAttchRecv.optString("attachmentlevel"));
                    attachments.setAttribute("library", jsonAttchRecv.optString("library"));
                    attachments.setAttribute("aid", jsonAttchRecv.optString("aid"));
                    attachments.setAttribute("messagedate", messagedate);
                    attachments.setAttribute("attachmentname", jsonAttchRecv.optString("attachmentname"));
                    attachments.setAttribute("attachmentorigname", jsonAttchRecv.optString("attachmentorigname"));
                    String attachView = jsonAttchRecv.optString("attachmentlevel");
                    String attachmentFlag = jsonAttchRecv.optString("library");
                    View view = View.inflate(bsecure, R.layout.template_attachments_view_layout, null);
                    view.findViewById(R.id.tv_attachmentView).setOnClickListener(bsecure);
                    view.findViewById(R.id.tv_attachmentViewnDwn).setOnClickListener(bsecure);
                    view.findViewById(R.id.tv_attachmentView).setTag(attachments);
                    view.findViewById(R.id.tv_attachmentViewnDwn).setTag(attachments);
                    ((TextView) view.findViewById(R.id.tv_attachmentName)).setText(jsonAttchRecv.optString("attachmentname"));
                    String attachImg = jsonAttchRecv.optString("attachmentorigname");
                    if (attachImg.contains(".png") || attachImg.contains(".jpg") || attachImg.contains(".jpeg") || attachImg.contains(".Png") || attachImg.contains(".PNG") || attachImg.contains(".JPEG") || attachImg.contains(".Jpeg") || attachImg.contains(".JPG")) {
                        ImageView imageView = (ImageView) view.findViewById(R.id.attch_icon);
                        view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_img));

                    } else if (attachImg.contains(".mp3") || attachImg.contains(".mp4") || attachImg.contains(".mov")) {
                        view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_musicf));
                    } else if (attachImg.contains(".pdf") || attachImg.contains(".Pdf") || attachImg.contains(".PDF")) {
                        view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_act_pdf));
                    } else if (attachImg.contains(".docx") || attachImg.contains(".doc")) {
                        view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_doc));
                    } else if (attachImg.contains(".apk")) {
                        view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_andriod));
                    } else if (attachImg.contains(".zip") || attachImg.contains(".rar")) {
                        view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_zip));
                    }
                    if (attachView.length() == 0) {
                        view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                        view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                    }

                    if (attachView.equalsIgnoreCase("View & Download")) {
                        view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                        view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                    }
                    if (attachView.equalsIgnoreCase("View Only")) {
                        view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                        view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                    }
                    if (attachView.equalsIgnoreCase(" ")) {
                        view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                        view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                    }
                    if (attachView.equalsIgnoreCase("null")) {
                        view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                        view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                    }

                    lnlayout.addView(view);
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Runs only when the host's permission check for READ_CONTACTS (request code 14) returns 1.
     * The import then runs on a new thread, and its result comes back in onFinish case 120.
     */
    @Override
    public void ContactsImport() {
        if (bsecure.checkPermission(Manifest.permission.READ_CONTACTS, 14) == 1) {
            Toast.makeText(getActivity(), "Please Wait Contacts Syncing Process...", Toast.LENGTH_LONG).show();
            Thread doBackgroundThread = new Thread(new Runnable() {
                public void run() {
                    importContacts();
                }
            });
            doBackgroundThread.start();
        }
    }

    /**
     * Opens the contact picker for the given email; a null email is ignored.
     */
    @Override
    public void ContactView(String item) {
        if (item != null) {
            try {
                Intent intent = new Intent(getActivity(), com.mail.sendsafe.account.ConatctPickerView.class);
                intent.putExtra("emailview", item);
                startActivity(intent);
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Shows a reply, reply-all, forward and print menu for one message. Print is offered only from
     * KitKat on, because WebView print adapters and PrintManager need API 19. Handled items return
     * true, and any other id returns false.
     */
    @Override
    public void onMessageAll(final Item item, View view) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.messge_reply_menu, popup.getMenu());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popup.getMenu().findItem(R.id.print).setVisible(true);
        } else {
            popup.getMenu().findItem(R.id.print).setVisible(false);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item1) {
                switch (item1.getItemId()) {
                    case R.id.replayall:
                        try {
                            bsecure.showReplyAllMessage(item);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        return true;
                    case R.id.forward:
                        bsecure.showForwordMessage(item);
                        return true;
                    case R.id.reply:
                        try {
                            bsecure.showReplyMessage(item);
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                        return true;
                    case R.id.print:
                        createWebPrintJob(item);
                        return true;
                }
                return false;
            }
        });
        popup.show();
    }

    /**
     * Builds a small HTML page with the subject (markup stripped by Html.fromHtml and then
     * escaped), the sender address, the stored user email as recipient, the date and the raw
     * message HTML. It loads the page into an off-screen WebView and sends it to the system print
     * service as an A5 job named after the app. The message body is inserted without escaping so
     * its own markup renders on paper.
     */
    @Override
    public void createWebPrintJob(Item item) {
        String name = item.toString();
        final String jobName = getString(R.string.app_name) + " Document";
        final PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        String logo = "android.resource://" + getActivity().getPackageName() + "/mipmap/" + "twohand";
        // The subject is turned into plain text before escaping, so tags already in it print as
        // formatting-free text and are not shown as literal markup.
        String subject = "<b>" + TextUtils.htmlEncode(Html.fromHtml(String.valueOf(item.getAttribute("subject"))).toString()) + "</b>";
        String email = TextUtils.htmlEncode(String.valueOf(item.getAttribute("address")));
        String to = "<b>To</b>: " + TextUtils.htmlEncode(String.valueOf(bsecure.getFromStore("email")));
        String date = "<b>Date</b>: " + TextUtils.htmlEncode(String.valueOf(item.getAttribute("datetime")));
        String htmlInput = item.getAttribute("message");
        String htmlMail = "<p><img style='width: 48px; height:48px;' src='https://securemail.example/assets/upload/avatar/logo_file.png' /></p><hr>" + subject + "<br/>" + "1 message" + "<hr>" + "<a href='https://securemail.example/'>Secure Email</a><br/>" + "<b>From</b>: " + "&lt;" + email + "&gt;" + "<br/>" + to + "<br/>" + date + "<br/><br/>" + htmlInput;
        WebView myWebView = new WebView(getActivity());
        myWebView.setBackgroundColor(Color.WHITE);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter();
                PrintAttributes.Builder printAttributes = new PrintAttributes.Builder();
                // Only the page size is fixed; the system print dialog picks the other attributes.
                printAttributes.setMediaSize(PrintAttributes.MediaSize.ISO_A5);
                printManager.print(jobName, printAdapter, printAttributes.build());
                printWebView = null;
            }
        });
        printWebView = myWebView;
        // Generate an HTML document on the fly:
        myWebView.loadDataWithBaseURL(null, htmlMail, "text/html", "UTF-8", null);
    }

}
