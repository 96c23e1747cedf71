/*
 * Shows the earlier messages of one sent-mail thread and handles the actions on them. The thread
 * comes from the server, keyed by the argument item's composeid, or from the local database when
 * there is no network. SentNewOlderAdapter lists the messages in a RecyclerView and calls back
 * here for reply, forward, print, contact view and attachment rendering. The lifecycle sets things
 * up in order: onAttach stores the host activity, onCreateView reads the "item" argument, and
 * onActivityCreated builds the list and starts the load. Results come back through onFinish, which
 * branches on the request code: 1 for the server thread, 3 for the read mark, and 101 for local
 * rows.
 */
package com.mail.sendsafe.frgments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.account.ConatctPickerView;
import com.mail.sendsafe.adapter.SentNewOlderAdapter;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.helper.RecyclerOnScrollListener;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.tasks.OfflineTaskPost;
import com.mail.sendsafe.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SentMailsNewOlders extends ParentFragment implements Bsecure.OfflineDataInterface, SentNewOlderAdapter.MessageAdapterListener, IItemHandler {

    private String countValue;
    private String type;
    /**
     * Date of the opened thread, taken from the argument item. It is copied onto each attachment
     * item and each opened row so later screens get the same value.
     */
    private String messagedate;
    private String unread;
    private String flag;
    /**
     * The thread's "positionview" from the argument item. It is sent as "mPostion" in the read
     * broadcast and stored on opened rows.
     */
    private String itemsPosition;
    private View layout = null;
    private Bsecure bsecure = null;
    private Item item = null;
    private SentNewOlderAdapter adapter = null;
    private RecyclerView mRecyclerView = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    private RecyclerOnScrollListener recycScollListener = null;
    /**
     * Set by refresh() while the fragment is hidden; onHiddenChanged reads and clears it so the
     * thread is fetched again once on the next show.
     */
    private boolean isRefresh = false;
    /**
     * Page count that the scroll listener checks before fetching more; while it is "0", no page
     * passes the check.
     */
    private String total_pages = "0";
    private String forwardprotected = "";
    /**
     * Records whether the offline message options should show; hideOfflineOptions and showOptions
     * flip it and then invalidate the options menu.
     */
    private boolean showOptions = true;
    private PhoneComponent phncomp = null;
    private String comId = null;
    private App_Table table;
    /**
     * Copy of the argument item's "server" value, stored by getData. onMessageRowClicked compares
     * it with "Yes" to decide how to tag the row it opens.
     */
    private String secure_tag;
    private String composeid = "";
    private String composeId;
    private String isCount;
    /**
     * Holds the print WebView from the start of a print job until onPageFinished, so the
     * off-screen view stays referenced while its page loads.
     */
    private WebView printWebView;

    @Override
    public String getFragmentName() {
        return "";
    }

    /**
     * Posts the argument item's composeid as JSON to the URL stored under "innerthreds_nonsecure",
     * with the progress display turned off. The response reaches onFinish under requestCode.
     * Before posting, it copies server, messagedate and positionview from the argument item into
     * fields, because row clicks and attachment rendering use them later.
     */
    private void getData(int requestCode, int index) {

        try {
            item.getAttribute("composeid");
            secure_tag = item.getAttribute("server");
            messagedate = item.getAttribute("messagedate");
            itemsPosition = item.getAttribute("positionview");
            String url = AppSettings.getInstance(getActivity()).getPropertyValue("innerthreds_nonsecure");
            JSONObject obj = new JSONObject();
            obj.put("composeid", item.getAttribute("composeid"));

            HTTPPostTask postTask = new HTTPPostTask(getActivity(), this);
            postTask.disableProgress();
            // Any exception while building the JSON or starting the task is printed and swallowed,
            // so on failure the list just stays empty.
            postTask.userRequest("", requestCode, url, obj.toString(), 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server to mark one message read. The JSON body is empty; the message is named only
     * by the X-COMPOSEID header. The 3 passed to HTTPostJson is the same code that the case 3
     * branch of onFinish handles.
     */
    private void getReadInnerMessage(String composId) {
        String url_getfolders = AppSettings.getInstance(bsecure).getPropertyValue("inner_read");
        JSONObject obj = new JSONObject();
        Item item = new Item("");
        item.setAttribute("X-COMPOSEID", composId);

        HTTPostJson post = new HTTPostJson(this, getActivity(), obj.toString(), 3);
        post.setContentType("application/json");
        post.setHeaders(item);
        post.execute(url_getfolders, "");
    }

    /**
     * Queues a thread fetch through OfflineTaskPost under code 104 with the tag "SENTTHREADS" and
     * the given flag. An id that is blank after trimming sends nothing; for example, "  " is
     * skipped, while " 42 " is sent as "42".
     */
    private void getSaveThreads(String composeid, String flage) {
        try {
            if (composeid.trim().length() != 0) {
                String url = AppSettings.getInstance(getActivity()).getPropertyValue("innerthreds_nonsecure");
                JSONObject obj = new JSONObject();
                obj.put("composeid", composeid.trim());
                OfflineTaskPost post = new OfflineTaskPost(getActivity(), this);
                post.setContentType("application/json");
                post.userRequest(104, url, obj.toString(), "SENTTHREADS", flage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the App_Table only once, on first use, and reuses it on later calls.
     */
    private App_Table getTableObject() {
        if (table == null) {
            table = new App_Table(bsecure);
        }
        return table;
    }

    /**
     * Offline version of attachment rendering. The stored attachment data is given as JSON text
     * and parsed with toString(). Each entry becomes an Item, tagged onto both attachment buttons,
     * and bsecure handles their clicks. A parse error stops the loop and is only printed, so
     * entries added before it stay on screen.
     */
    private void showAttachmentsOffline(Object attachmentsVector, LinearLayout attachView) {

        if (attachmentsVector != null) {
            try {

                JSONArray attachmentdetail = new JSONArray(attachmentsVector.toString());
                for (int j = 0; j < attachmentdetail.length(); j++) {

                    String attachlevel;
                    String attachmentName;
                    JSONObject attacmentdetailitem = attachmentdetail.optJSONObject(j);

                    Item item = new Item("");
                    item.setAttribute("attachmentlevel", attacmentdetailitem.optString("attachmentlevel"));
                    item.setAttribute("library", attacmentdetailitem.optString("library"));
                    item.setAttribute("aid", attacmentdetailitem.optString("aid"));
                    item.setAttribute("messagedate", messagedate);
                    item.setAttribute("attachmentname", attacmentdetailitem.optString("attachmentname"));
                    item.setAttribute("attachmentorigname", attacmentdetailitem.optString("attachmentorigname"));

                    attachlevel = attacmentdetailitem.optString("attachmentlevel");
                    attacmentdetailitem.optString("library");

                    View attachment_template_view = View.inflate(bsecure, R.layout.template_attachments_view_layout, null);
                    attachment_template_view.findViewById(R.id.tv_attachmentView).setOnClickListener(bsecure);
                    attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setOnClickListener(bsecure);
                    attachment_template_view.findViewById(R.id.tv_attachmentView).setTag(item);
                    attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setTag(item);
                    ((TextView) attachment_template_view.findViewById(R.id.tv_attachmentName)).setText(attacmentdetailitem.optString("attachmentname"));
                    attachmentName = attacmentdetailitem.optString("attachmentorigname");
                    // Picks the icon only from the original file name, matching case variants one
                    // by one. For example, "scan.JPG" gets the image icon, "a.Pdf" the PDF icon,
                    // and "notes.txt" matches nothing and keeps the layout's default icon.
                    if (attachmentName.contains(".png") || attachmentName.contains(".jpg") || attachmentName.contains(".Png")
                            || attachmentName.contains(".PNG") || attachmentName.contains(".jpeg") || attachmentName.contains(".JPEG") || attachmentName.contains(".Jpeg") || attachmentName.contains(".JPG")) {

                        ImageView img = ((ImageView) attachment_template_view.findViewById(R.id.attch_icon));
                        attachment_template_view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_img));
                    } else if (attachmentName.contains(".mp3") || attachmentName.contains(".mp4") || attachmentName.contains(".mov")) {
                        attachment_template_view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_musicf));
                    } else if (attachmentName.contains(".pdf") || attachmentName.contains(".Pdf") || attachmentName.contains(".PDF")) {
                        attachment_template_view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_act_pdf));
                    } else if (attachmentName.contains(".docx") || attachmentName.contains(".doc")) {
                        attachment_template_view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_doc));
                    } else if (attachmentName.contains(".apk")) {
                        attachment_template_view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_andriod));
                    } else if (attachmentName.contains(".zip") || attachmentName.contains(".rar")) {
                        attachment_template_view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_zip));
                    }

                    // Every branch below makes the same change: it hides the view-only button and
                    // shows the view-and-download button. So an empty level, "View & Download",
                    // "View Only", a single space and the text "null" all look the same, and any
                    // other level keeps the template's defaults.
                    if (attachlevel.length() == 0) {
                        attachment_template_view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                        attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                    }
                    if (attachlevel.equalsIgnoreCase("View & Download")) {
                        attachment_template_view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                        attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                    } else if (attachlevel.equalsIgnoreCase("View Only")) {
                        attachment_template_view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                        attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                    } else if (attachlevel.equalsIgnoreCase(" ")) {
                        attachment_template_view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                        attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                    } else if (attachlevel.equalsIgnoreCase("null")) {
                        attachment_template_view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                        attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                    }
                    attachView.addView(attachment_template_view);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the thread from the local database in the background. Rows match the stored login
     * email and the argument item's groupid, from the table named in the item's "tablename". The
     * rows come back to onFinish under code 101.
     */
    private void showOfflineData() {
        phncomp = new PhoneComponent(this, bsecure, 101);
        final String groupid = item.getAttribute("groupid");
        // single quotes are doubled so the values cannot break out of the SQL literals
        phncomp.defineWhereClause("emailid='" + String.valueOf(bsecure.getFromStore("email")).replace("'", "''")
                + "' and groupid='" + String.valueOf(groupid).replace("'", "''") + "'");
        // Turns on PhoneComponent's reorder option for the query before it runs.
        phncomp.isReorder(true);
        String tablename = item.getAttribute("tablename");
        comId = item.getAttribute("composeid");
        phncomp.executeLocalDBInBackground(tablename);
    }

    /**
     * Opens the contact screen for an address tapped in a message. A null address does nothing,
     * and a failure to start the screen is printed and ignored.
     */
    @Override
    public void ContactView(String emailid) {
        if (emailid != null) {
            try {
                Intent i = new Intent(getActivity(), ConatctPickerView.class);
                i.putExtra("emailview", emailid);
                startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prints one message. It builds an HTML page from a logo image, the bold subject, a header
     * block (From in angle brackets, To set to the stored login email, and Date) and the raw
     * message HTML. It loads this into an off-screen WebView and, once the page has loaded, sends
     * it to the system PrintManager. The position argument plays no part in the output.
     */
    @Override
    public void createWebPrintJob(int pos, Item item) {

        // The job name is the app name plus " Document", and the print queue shows it.
        final String jobName = getString(R.string.app_name) + " Document";
        final PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        // Subject, address, date and body are put into the HTML exactly as stored, so markup
        // already in the message body prints as formatted content.
        String sub = "<b>" + item.getAttribute("subject") + "</b>";
        String from = item.getAttribute("address");
        String to = "<b>To</b>: " + bsecure.getFromStore("email");
        String date = "<b>Date</b>: " + item.getAttribute("datetime");
        String body = item.getAttribute("message");


        String htmltext = "<p><img style='width: 48px; height:48px;' src='https://securemail.example/Developerv1/assets/upload/avatar/1507798058_logo_file.png' /></p><hr>";
        String htmltext1 = "<br/>1 message<hr><a href='https://securemail.example/'>SecureMail Email</a><br/><b>From</b>: &lt;" + from + "&gt;<br/>" + to + "<br/>" + date + "<br/><br/>";
        String htmltextmassage = body;

        WebView wv = new WebView(getActivity());
        printWebView = wv;
        wv.setBackgroundColor(Color.WHITE);
        // Printing has to wait for onPageFinished, because the print adapter made from the WebView
        // renders whatever has loaded at that moment.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintDocumentAdapter printAdapter;
                printAdapter = view.createPrintDocumentAdapter();

                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                // Asks for ISO A5 paper; the user can still change it in the system print dialog.
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);
                printManager.print(jobName, printAdapter, builder.build());
                printWebView = null;
            }
        });
        // A null base URL and no history URL load the page as inline data. The parts are joined in
        // this order: logo, subject, header block, body.
        wv.loadDataWithBaseURL(null, htmltext + sub + htmltext1 + htmltextmassage, "text/html", "UTF-8", null);
    }

    /**
     * Builds and prints the same page as the positional overload; it is used by the popup menu's
     * print action. It also logs the item first.
     */
    @Override
    public void createWebPrintJob(Item item) {
        Log.e("TAG", item.toString());
        final String jobName = getString(R.string.app_name) + " Document";
        final PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        String sub = "<b>" + item.getAttribute("subject") + "</b>";
        String from = item.getAttribute("address");
        String to = "<b>To</b>: " + bsecure.getFromStore("email");
        String date = "<b>Date</b>: " + item.getAttribute("datetime");
        String body = item.getAttribute("message");


        String htmltext = "<p><img style='width: 48px; height:48px;' src='https://securemail.example/Developerv1/assets/upload/avatar/1507798058_logo_file.png' /></p><hr>";
        String htmltext1 = "<br/>1 message<hr><a href='https://securemail.example/'>SecureMail Email</a><br/><b>From</b>: &lt;" + from + "&gt;<br/>" + to + "<br/>" + date + "<br/><br/>";
        String htmltextmassage = body;

        WebView wv = new WebView(getActivity());
        printWebView = wv;
        wv.setBackgroundColor(Color.WHITE);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintDocumentAdapter printAdapter;
                printAdapter = view.createPrintDocumentAdapter();

                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                builder.setMediaSize(PrintAttributes.MediaSize.ISO_A5);
                printManager.print(jobName, printAdapter, builder.build());
                printWebView = null;
            }
        });
        wv.loadDataWithBaseURL(null, htmltext + sub + htmltext1 + htmltextmassage, "text/html", "UTF-8", null);
    }

    /**
     * Clears the options flag and asks the activity to rebuild its options menu.
     */
    @Override
    public void hideOfflineOptions() {
        showOptions = false;
        getActivity().supportInvalidateOptionsMenu();
    }


    @Override
    public void loadActualData() {

    }


    /**
     * Switches the screen to local data: it empties the list, shows the middle progress bar and
     * starts the database query. onFinish hides the bar again when the rows arrive.
     */
    @Override
    public void loadOfflineData() {
        adapter.clear();
        adapter.notifyDataSetChanged();
        layout.findViewById(R.id.process_bar_middile).setVisibility(View.VISIBLE);
        showOfflineData();
    }

    /**
     * Runs after onCreateView, so layout and the argument item are already set. It wires the
     * RecyclerView, adapter and paging listener, then picks the data source from network
     * availability.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(bsecure);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Paging callback from RecyclerOnScrollListener. It fetches a page only when the page
        // number is below total_pages. For example, with total_pages "3", pages 1 and 2 are
        // fetched and page 3 is not.
        recycScollListener = new RecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMoreData(int current_page) {
                if (total_pages.length() > 0) {
                    int pages = Integer.parseInt(total_pages);
                    if (current_page <= pages - 1) {
                        getData(2, current_page);
                    }
                }
            }
        };

        mRecyclerView.addOnScrollListener(recycScollListener);
        adapter = new SentNewOlderAdapter(getActivity(), this);
        mRecyclerView.setAdapter(adapter);

        // With a network, the server thread is requested with code 1. Without one, the subject
        // comes from the argument item and the local rows are loaded instead.
        if (bsecure.checkNetworkAvailability()) {
            getData(1, 0);
        } else {

            // The subject goes through the emoji conversion and is then rendered as HTML, the same
            // way the online path in onFinish renders it.
            showOptions = false;
            ((TextView) layout.findViewById(R.id.tv_subject)).setText((Html.fromHtml(Utils.getEmojiFromString(item.getAttribute("subject")))));
            loadOfflineData();
        }
        // Declares that the fragment has an options menu and rebuilds it, so onCreateOptionsMenu
        // runs for this screen.
        this.setHasOptionsMenu(true);
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Saves the host as Bsecure. The cast throws if the fragment is attached to any other
     * activity. Everything after this uses bsecure, which is safe because onAttach runs before
     * onCreateView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bsecure = (Bsecure) context;
    }

    /**
     * Clears the existing menu only while the drawer is closed, then adds menu_main with search
     * and settings hidden.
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
     * Needs a Serializable "item" in the arguments; without it getArguments or item throws here.
     * The fields read from it last for the fragment's lifetime.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        item = (Item) getArguments().getSerializable("item");
        countValue = item.getAttribute("mailcount");
        type = item.getAttribute("type");
        messagedate = item.getAttribute("messagedate");
        unread = item.getAttribute("msgread");
        flag = item.getAttribute("flag");
        itemsPosition = item.getAttribute("positionview");

        layout = inflater.inflate(R.layout.older_view_messages, container, false);


        // Reply, reply-all and forward clicks go to the activity. It reads the item to act on from
        // each view's tag, which onFinish sets once data arrives.
        layout.findViewById(R.id.tv_reply_txt).setOnClickListener(bsecure);
        layout.findViewById(R.id.tv_rep_txt).setOnClickListener(bsecure);
        layout.findViewById(R.id.tv_Forward_txt).setOnClickListener(bsecure);


        return layout;
    }

    @Override
    public void onDestroy() {
        layout = null;
        super.onDestroy();
    }

    /**
     * Releases and drops the adapter and RecyclerView together with the view. Later callbacks that
     * reach the adapter throw, and the try block in onFinish catches them.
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

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Any failed request stops the swipe-refresh animation if one is set. It also hides the middle
     * progress bar, but only while the view still exists.
     */
    @Override
    public void onError(String message, int requestId) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(true);
        }
        if (getView() != null) {
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
        }
    }

    /**
     * Handles every async result, using requestCode to decide how to read it. The whole body is
     * inside one try, so a bad result or a destroyed view is printed and the result is dropped.
     */
    @Override
    public void onFinish(Object result, int requestCode) {
        try {
            getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
            switch (requestCode) {

                case 1:
                    if (result != null) {
                        Item item = (Item) result;
                        // Code 1 is the server thread. A status of "1" shows the server's
                        // statusdescription as a toast and leaves the screen by simulating Back.
                        String statusStr = item.get("status").toString();
                        if (statusStr.equalsIgnoreCase("1")) {
                            Object obj = item.get("statusdescription");
                            bsecure.showToast(obj.toString());
                            bsecure.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                            return;
                        }
                        // The messages are in "older_messages". The first one gets the argument
                        // item's msgread value and supplies the subject shown in the header. The
                        // whole response item becomes the tag read by the reply and forward
                        // buttons.
                        Vector itemsArray = (Vector) item.get("older_messages");
                        if (itemsArray != null && itemsArray.size() > 0) {
                            String subject = ((Item) itemsArray.get(0)).getAttribute("subject");
                            ((Item) itemsArray.get(0)).setAttribute("msgread", unread);
                            ((TextView) layout.findViewById(R.id.tv_subject)).setText((Html.fromHtml(Utils.getEmojiFromString(subject.toString()))));
                            layout.findViewById(R.id.tv_reply_txt).setTag(item);
                            layout.findViewById(R.id.tv_rep_txt).setTag(item);
                            layout.findViewById(R.id.tv_Forward_txt).setTag(item);
                            adapter.setItems(itemsArray);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    }

                    break;
                // Code 3 is the read-mark reply. On status "0" it broadcasts
                // "com.mail.sendsafe.CUSTOMNTE_INT" with the thread position and the server tag,
                // so a registered receiver can update that row.
                case 3:
                    if (result != null) {
                        JSONObject object = new JSONObject(result.toString());
                        String statusStr = object.optString("status");
                        if (statusStr.equalsIgnoreCase("0")) {
                            Intent intent = new Intent();
                            intent.setAction("com.mail.sendsafe.CUSTOMNTE_INT");
                            intent.putExtra("mPostion", itemsPosition);
                            intent.putExtra("tag", secure_tag);
                            getActivity().sendBroadcast(intent);
                        }
                    }
                    break;
                // Code 101 is the local database rows, given as a Vector of Items.
                case 101:

                    if (result != null) {
                        getView().findViewById(R.id.process_bar_middile).setVisibility(View.GONE);
                        Vector items = (Vector) result;
                        if (items.size() > 0) {

                            Item item = new Item("");

                            Vector mItems = new Vector();
                            // Each row's fields are copied into one shared Item, so after the loop
                            // the tag item holds the values of the last row. For example, with
                            // rows A and B the buttons get B's subject and message.
                            for (int i = 0; items.size() > i; i++) {
                                Item m_item = (Item) items.get(i);
                                item.setAttribute("subject", m_item.getAttribute("subject"));
                                item.setAttribute("mto", m_item.getAttribute("mto"));
                                item.setAttribute("mfrom", m_item.getAttribute("mfrom"));
                                item.setAttribute("messagedate", m_item.getAttribute("messagedate"));
                                item.setAttribute("attachments", m_item.getAttribute("attachments"));
                                item.setAttribute("cc", m_item.getAttribute("cc"));
                                item.setAttribute("bcc", m_item.getAttribute("bcc"));
                                item.setAttribute("message", m_item.getAttribute("message"));
                                item.setAttribute("msgid", m_item.getAttribute("messageid"));
                                item.setAttribute("groupid", m_item.getAttribute("groupid"));
                                item.setAttribute("attachment_detail", m_item.getAttribute("attachment_detail"));

                                mItems.add(item);
                            }

                            layout.findViewById(R.id.tv_reply_txt).setTag(item);
                            layout.findViewById(R.id.tv_rep_txt).setTag(item);
                            layout.findViewById(R.id.tv_Forward_txt).setTag(item);

                            // The adapter gets the raw database rows, not the copied items.
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();

                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onForward(Item item) {
        bsecure.showForwordMessage(item);
    }

    @Override
    public void onFragmentChildClick(View view) {
        super.onFragmentChildClick(view);
    }

    /**
     * When the fragment becomes visible again after refresh() was called, it fetches page 0 once
     * and clears the flag so the next show does not fetch again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isRefresh) {
                isRefresh = false;
                getData(1, 0);
            }
        }
    }

    @Override
    public void onIconClicked(int position) {

    }

    /**
     * Opens a popup on the tapped view with reply all, reply, forward and print for that message.
     * Reply and reply-all exceptions are printed and the click is still consumed, and unknown
     * items return false.
     */
    @Override
    public void onMessageAll(final Item msgItem, View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.messge_reply_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.replayall:
                        try {
                            bsecure.showReplyAllMessage(msgItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;

                    case R.id.reply:
                        try {
                            bsecure.showReplyMessage(msgItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;

                    case R.id.forward:
                        bsecure.showForwordMessage(msgItem);
                        return true;

                    case R.id.print:
                        createWebPrintJob(msgItem);
                        return true;


                    default:
                        return false;
                }

            }
        });
        popup.show();
    }

    /**
     * Opens a tapped message. Online, it asks the server to mark the message read, adds forward
     * protection, type "inbox", the thread date and position, and sets flag "read". Offline, it
     * only forces server to "Yes" before opening.
     */
    @Override
    public void onMessageRowClicked(int position) {
        if (bsecure.checkNetworkAvailability()) {
            Item item = (Item) adapter.getItems().get(position);
            item.setAttribute("forwardprotected", "" + forwardprotected);
            item.setAttribute("server", item.getAttribute("server"));
            item.setAttribute("type", "inbox");
            item.setAttribute("messagedate", messagedate);
            item.setAttribute("mPostion", itemsPosition);
            // The read mark is sent before the viewer opens and does not wait for the reply;
            // onFinish receives the outcome later under code 3.
            getReadInnerMessage(item.getAttribute("composeid"));
            // secure_tag is the server value copied in getData. When it is "Yes" the row keeps its
            // own server value; otherwise the row is set to "Yes" before opening.
            if (secure_tag.equalsIgnoreCase("Yes")) {
                item.setAttribute("flag", "read");
                bsecure.showComposeViewMessagePageView(item);
            } else {
                item.setAttribute("server", "Yes");
                item.setAttribute("flag", "read");
                bsecure.showComposeViewMessagePageView(item);
            }
            adapter.notifyDataSetChanged();
        } else {
            Item item = (Item) adapter.getItems().get(position);
            item.setAttribute("server", "Yes");
            adapter.notifyDataSetChanged();
            bsecure.showComposeViewMessagePageView(item);


        }


    }

    /**
     * The toolbar home button acts as Back through the activity. Every item, home included, is
     * then passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                bsecure.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onReply(Item item) {
        bsecure.showReplyMessage(item);
    }

    @Override
    public void onReplyAll(Item item) {
        bsecure.showReplyAllMessage(item);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onRowLongClicked(int position) {

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fills the given metrics object with the default display's size and density; the caller reads
     * the values from it.
     */
    @Override
    public void pageStyles(DisplayMetrics metrics) {
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    AlertDialog readMailDialog = null;

    /**
     * Shows the given text in a dialog built from the readmails layout. The dialog is kept in
     * readMailDialog, and each call replaces the previous reference.
     */
    @Override
    public void readMailsview(String massage) {

        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View view = inflater.inflate(R.layout.readmails, null);

        // create alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        readMailDialog = builder.create();
        readMailDialog.getWindow().setGravity(Gravity.NO_GRAVITY);

        // Setting Dialog Message

        ((TextView) view.findViewById(R.id.readmailsview)).setText(massage);
        // Showing Alert Message
        readMailDialog.show();

    }

    /**
     * Only marks the thread for reload. The reload itself happens in onHiddenChanged when the
     * fragment is next shown.
     */
    public void refresh() {
        isRefresh = true;
    }

    /**
     * Adds one row per attachment to attachView. Online, the data is a Vector of Items; offline,
     * it is passed as JSON text to showAttachmentsOffline. Each Item gets the thread date and type
     * "inbox" and is tagged on both buttons, which bsecure handles when clicked.
     */
    @Override
    public void showAttachments(Object attachmentsVector, LinearLayout attachView) {
        if (attachmentsVector != null) {
            try {


                if (bsecure.checkNetworkAvailability()) {

                    Vector attachmentdetail1 = (Vector) attachmentsVector;

                    for (int s = 0; s < attachmentdetail1.size(); s++) {
                        Item item = (Item) attachmentdetail1.get(s);
                        String attachlevel;
                        String attachmentOrgName;
                        attachlevel = item.getAttribute("attachmentlevel");
                        item.getAttribute("library");
                        item.getAttribute("aid");
                        item.setAttribute("messagedate", messagedate);
                        item.setAttribute("messtype", "inbox");

                        View attachment_template_view = View.inflate(bsecure, R.layout.template_attachments_view_layout, null);
                        attachment_template_view.findViewById(R.id.tv_attachmentView).setOnClickListener(bsecure);
                        attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setOnClickListener(bsecure);
                        attachment_template_view.findViewById(R.id.tv_attachmentView).setTag(item);
                        attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setTag(item);
                        ((TextView) attachment_template_view.findViewById(R.id.tv_attachmentName)).setText(item.getAttribute("attachmentname"));
                        attachmentOrgName = item.getAttribute("attachmentorigname");

                        // Image thumbnails load through Picasso from the "filedownload" base URL
                        // plus the original file name. The image icon is the placeholder until the
                        // load finishes.
                        String filename = AppSettings.getInstance(getActivity()).getPropertyValue("filedownload") + attachmentOrgName;
                        // Online matching is narrower than offline: only lowercase ".pdf" and
                        // ".docx" match there. So "a.PDF" or "a.doc" keeps the default icon.
                        if (attachmentOrgName.contains(".png") || attachmentOrgName.contains(".jpg") || attachmentOrgName.contains(".Png")
                                || attachmentOrgName.contains(".PNG") || attachmentOrgName.contains(".jpeg") || attachmentOrgName.contains(".JPEG") || attachmentOrgName.contains(".Jpeg") || attachmentOrgName.contains(".JPG")) {

                            ImageView img = ((ImageView) attachment_template_view.findViewById(R.id.attch_icon));
                            Picasso.with(getActivity()).load(filename).placeholder(R.mipmap.ic_action_img).into(img);
                        } else if (attachmentOrgName.contains(".mp3") || attachmentOrgName.contains(".mp4") || attachmentOrgName.contains(".MP4") || attachmentOrgName.contains(".mov")) {
                            attachment_template_view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_musicf));
                        } else if (attachmentOrgName.contains(".pdf")) {
                            attachment_template_view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_act_pdf));
                        } else if (attachmentOrgName.contains(".docx")) {
                            attachment_template_view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_doc));
                        } else if (attachmentOrgName.contains(".apk")) {
                            attachment_template_view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_andriod));
                        } else if (attachmentOrgName.contains(".zip") || attachmentOrgName.contains(".rar")) {
                            attachment_template_view.findViewById(R.id.attch_icon).setBackground(getActivity().getResources().getDrawable(R.mipmap.ic_action_zip));
                        }


                        // As offline, an empty level, "View & Download", "View Only" and the text
                        // "null" all hide the view-only button and show the view-and-download
                        // button.
                        if (attachlevel.length() == 0) {
                            attachment_template_view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                            attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                        }
                        if (attachlevel.equalsIgnoreCase("View & Download")) {
                            attachment_template_view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                            attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                        } else if (attachlevel.equalsIgnoreCase("View Only")) {
                            attachment_template_view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                            attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                        }

                        if (attachlevel.equalsIgnoreCase("null")) {
                            attachment_template_view.findViewById(R.id.tv_attachmentView).setVisibility(View.GONE);
                            attachment_template_view.findViewById(R.id.tv_attachmentViewnDwn).setVisibility(View.VISIBLE);
                        }
                        attachView.addView(attachment_template_view);
                    }
                } else {
                    showAttachmentsOffline(attachmentsVector, attachView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the options flag and rebuilds the menu, reversing hideOfflineOptions.
     */
    @Override
    public void showOptions() {
        showOptions = true;
        getActivity().supportInvalidateOptionsMenu();
    }

}
