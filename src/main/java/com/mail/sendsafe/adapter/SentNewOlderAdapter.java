/*
 * Shows the messages of one sent-mail thread as RecyclerView rows, each with a letter avatar,
 * sender, date, To/Cc/Bcc headers, an HTML body in a WebView and an attachment strip.
 * onCreateViewHolder builds the avatar builder and the holder, whose constructor creates the
 * WebView and wires the row's own clicks; onBindViewHolder then fills a row from the Item at its
 * position. Replies, forwarding, printing, contact lookups, attachments and page metrics are all
 * handed to a MessageAdapterListener supplied by the host. Links tapped in a message body go
 * through linkClient, which opens an activity for the link instead of loading it in place.
 */
package com.mail.sendsafe.adapter;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mail.sendsafe.ComposeAcivity;
import com.mail.sendsafe.R;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.controls.ColorGenerator;
import com.mail.sendsafe.controls.TextDrawable;
import com.mail.sendsafe.utils.Utils;
import com.mail.sendsafe.web.AllWebtypes;
import com.mail.sendsafe.web.UserGuide;

import java.util.Vector;

public class SentNewOlderAdapter extends RecyclerView.Adapter<SentNewOlderAdapter.MyViewHolder> {
    /**
     * Backing list for the rows; setItems swaps in the caller's Vector by reference, so getItems
     * and the caller see the same object.
     */
    Vector<Item> itemList = new Vector<>();
    /**
     * Only read by getSelectedItemCount in this class.
     */
    private SparseBooleanArray selectedItems;
    private SparseBooleanArray animationItemsIndex;
    /**
     * Static, so the value is shared by every adapter instance rather than kept per list.
     */
    private static int currentSelectedIndex = -1;
    /**
     * Left null until onCreateViewHolder runs, which RecyclerView always calls before the first
     * onBindViewHolder that uses it.
     */
    private TextDrawable.IBuilder builder = null;
    private ColorGenerator generator = ColorGenerator.MATERIAL;
    private MessageAdapterListener listener;
    private boolean reverseAllAnimations = false;
    private boolean isChecked = false;
    private Context mContext;
    /**
     * Holds the Item bound most recently by onBindViewHolder and is overwritten on every bind.
     */
    private Item item;

    public SentNewOlderAdapter(Context context, MessageAdapterListener listener) {
        this.mContext = context;
        this.listener = listener;
        selectedItems = new SparseBooleanArray();
        animationItemsIndex = new SparseBooleanArray();
    }

    private void addExpand(int pos) {
        itemList.add(item);
    }

    /**
     * Sets the avatar and more-actions listeners on each bind so they capture the Item now shown
     * in the reused holder.
     */
    private void applyClickEvents(MyViewHolder holder, final Item clickedItem) {
        holder.from_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the "address" attribute and falls back to "mto" when it is empty, so
                // ContactView gets a non-empty id whenever either attribute is set.
                String emailId = clickedItem.getAttribute("address");
                if (emailId.length() == 0) {
                    emailId = clickedItem.getAttribute("mto");
                }
                listener.ContactView(emailId);
            }
        });
        // Replaces the listener set in the MyViewHolder constructor, so after a bind the
        // more-actions button calls onMessageAll instead of opening the popup menu.
        holder.more_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMessageAll(clickedItem, holder.more_txt);
            }
        });
    }

    private void registerExpand(int pos) {
        if (itemList.contains(pos))
            removeExpand(pos);
        else
            addExpand(pos);

    }

    private void removeExpand(int pos) {
        itemList.remove(pos);
    }

    private void resetCurrentIndex() {
        currentSelectedIndex = -1;
    }

    public void clear() {
        itemList.clear();
    }

    /**
     * Same value as getItemCount.
     */
    public int getCount() {
        return itemList.size();
    }

    public Object getItem(int location) {
        return location;
    }

    @Override
    public long getItemId(int position) {
        // Offsets the position by one, so position 0 gets id 1.
        return position + 1;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public Vector<Item> getItems() {
        return itemList;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Sender falls back from "from" to "mfrom" and then to "B", so the substring and split
        // below always get at least one character.
        item = itemList.get(position);
        String mSendername = item.getAttribute("from");
        if (mSendername.length() == 0) {
            mSendername = item.getAttribute("mfrom");
        }
        if (mSendername.length() == 0) {
            mSendername = "B";
        }
        // Colour is derived from the full sender string, so the same sender always gets the same
        // avatar colour.
        int color = generator.getColor(mSendername);
        final String userName = mSendername.substring(0, 1).trim();
        TextDrawable drawable = builder.build(userName, color);
        holder.from_img.setImageDrawable(drawable);
        String labelName = mSendername.split("@")[0];
        holder.user_name_view.setText(labelName);
        String hasAttachments = item.getAttribute("attachments");
        if (hasAttachments.equalsIgnoreCase("Yes")) {
            holder.ic_attachments.setVisibility(View.VISIBLE);
        } else {
            holder.ic_attachments.setVisibility(View.GONE);
        }

        // Only the last row, the newest message in the thread, starts with its details open, and
        // its header tap is disabled so it cannot be collapsed; all other rows start collapsed.
        if (position == getItemCount() - 1) {
            holder.message_view_details.setVisibility(View.VISIBLE);
            holder.expandableLayout.setEnabled(false);
        } else {
            holder.message_view_details.setVisibility(View.GONE);
            holder.expandableLayout.setEnabled(true);
        }
        // Formats "timestamp" and falls back to "messagedate" when the formatted result is empty.
        String tym = Utils.fullDate(item.getAttribute("timestamp"));
        if (tym.length() == 0) {
            tym = Utils.fullDate(item.getAttribute("messagedate"));
        }
        String from = item.getAttribute("from");
        if (from.length() == 0) {
            from = item.getAttribute("mfrom");
        }
        holder.title_mail.setText(mSendername);
        holder.timestamp.setText(Html.fromHtml("<b><font color='" + "black" + "'>" + "Date  :" + "</font></b>"
                + tym + ""));
        // When the stored account email sent the message, the row shows the item's "to" list;
        // otherwise it shows the account's own email as the recipient.
        if (from.equalsIgnoreCase(AppPreferences.getInstance(mContext).getFromStore("email"))) {
            String msgRead = item.getAttribute("msgread");
            holder.tv_to.setText(Html.fromHtml("<b><font color='" + "black" + "'>" + "To: " + "</font></b>" + " "
                    + item.getAttribute("to")));
        } else {
            holder.tv_to.setText(Html.fromHtml("<b><font color='" + "black" + "'>" + "To: " + "</font></b>" + " "
                    + AppPreferences.getInstance(mContext).getFromStore("email")));
        }

        // Whenever "bcc" is non-empty the row ends up visible with a bold "Bcc:" label followed by
        // the address, because the later setVisibility and setText calls run after the inner
        // branch.
        if (item.getAttribute("bcc").length() > 0) {
            if (item.getAttribute("bcc").equalsIgnoreCase(AppPreferences.getInstance(mContext).getFromStore("email"))) {
                holder.tv_bcc.setText(item.getAttribute("bcc"));
                holder.tv_bcc.setVisibility(View.GONE);
            }
            holder.tv_bcc.setVisibility(View.VISIBLE);
            String bccMailid = item.getAttribute("bcc");
            holder.tv_bcc.setText(Html.fromHtml("<b><font color='" + "black" + "'>" + "Bcc:" + "</font></b>" + bccMailid));
        } else {
            holder.tv_bcc.setVisibility(View.GONE);
        }
        if (item.getAttribute("cc").length() > 0) {
            holder.tv_cc.setVisibility(View.VISIBLE);
            String ccMailid = item.getAttribute("cc");
            holder.tv_cc.setText(Html.fromHtml("<b><font color='" + "black" + "'>" + "Cc:" + "</font></b>" + ccMailid));
        } else {
            holder.tv_cc.setVisibility(View.GONE);
        }

        // The reader button is shown only for items with a "msgread" value; its click reads the
        // Item again from itemList at the position given to this bind.
        if (item.getAttribute("msgread").length() > 0) {
            holder.title_reader.setVisibility(View.VISIBLE);
            holder.title_reader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.readMailsview(itemList.get(position).getAttribute("msgread"));
                }
            });
        } else {
            holder.title_reader.setVisibility(View.GONE);
        }
        String multiline = item.getAttribute("message");
        // The style sheet from the raw editor resource is placed before the viewport meta tag and
        // the body div in the HTML passed to the WebView.
        String strText = Utils.readTxt(mContext, R.raw.editor);
        DisplayMetrics metrics = new DisplayMetrics();
        // The listener fills the metrics, so the width below depends on what the host writes into
        // them.
        listener.pageStyles(metrics);
        // screen width in dp
        float pageWidth = metrics.widthPixels / metrics.density;
        // Viewport width is 1.5 times the screen width in dp; for 1080 px at density 3.0 this is
        // 360 dp, giving width=540.
        String strMeta = "<meta name=\"viewport\" content=\"width=" + (int) (double) (pageWidth * 1.5F) + "\">\n";
        String font = " <style>" + strText + "</style>";
        // A null base URL and no history URL are used, and the message is wrapped in a div with a
        // 140% font size and dark text colour.
        holder.tv_msg.loadDataWithBaseURL(null, font+strMeta+"<div id='pm-body' class='inbox-body' style=\"font-size:140%;font-weight:400; color:#242424;\">" + multiline + "</div>", "text/html", "utf-8", null);
        // Attachment views are built by the listener inside this row's attachment layout, from the
        // raw "attachment_detail" value.
        listener.showAttachments(item.getAttribValue("attachment_detail"), holder.ll_attachments_layout);
        applyClickEvents(holder, item);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.expndble_olders, parent, false);
        // Rebuilt on every holder creation; the config gives round avatars with white, upper-cased
        // text.
        builder = TextDrawable.builder().beginConfig().toUpperCase().textColor(Color.WHITE).endConfig().round();
        return new MyViewHolder(itemView);
    }

    /**
     * Position comes from getAdapterPosition when the menu is opened and is used to look up the
     * Item when an entry is chosen.
     */
    public void onPopupMenuClick(final int position, View view) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.messge_reply_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.reply:
                        // Exceptions from reply and reply-all are caught and printed, so they do
                        // not escape the menu callback; forward and print are not wrapped.
                        try {
                            listener.onReply(itemList.get(position));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    case R.id.replayall:
                        try {
                            listener.onReplyAll(itemList.get(position));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    case R.id.forward:
                        listener.onForward(itemList.get(position));
                        return true;
                    case R.id.print:
                        // Print uses the two-argument listener method, passing both the position
                        // and the Item.
                        listener.createWebPrintJob(position, itemList.get(position));
                        return true;
                    default:
                }
                return false;
            }
        });

        popup.show();
    }

    /**
     * Clears the list and drops the reference, so setItems must be called before the adapter is
     * used again.
     */
    public void release() {
        itemList.clear();
        itemList = null;
    }

    public void removeData(int position) {
        resetCurrentIndex();
    }

    /**
     * Removes only the first item whose "composeid" matches, ignoring case, then stops;
     * notifyDataSetChanged runs even when nothing matched.
     */
    public void removeItem(String composeid) {
        for (int j = 0; j < itemList.size(); j++) {
            boolean status = false;
            if (itemList.get(j).getAttribute("composeid").equalsIgnoreCase(composeid)) {
                status = true;
                itemList.remove(j);
            }
            if (status) {
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Also clears the reverse-animations flag along with the stored indices.
     */
    public void resetAnimationIndex() {
        reverseAllAnimations = false;
        animationItemsIndex.clear();
    }

    public void setItems(Vector<Item> itemList) {
        this.itemList = itemList;
    }

    // Routes links tapped inside the message body to the matching screen
    WebViewClient linkClient = new WebViewClient() {
        @SuppressLint("MissingPermission")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The user-guide check comes before the generic http/https branch, because that URL
            // would otherwise be opened as an ordinary web page.
            if (url.contains("https://portal.example/Developerv2/message_bsecYLY2/userguide")) {
                Intent i = new Intent(mContext, UserGuide.class);
                mContext.startActivity(i);
            } else if (url.startsWith("mailto:")) {
                Intent i = new Intent(mContext, ComposeAcivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mailto", url);
                i.putExtras(bundle);
                mContext.startActivity(i);
            } else if (url.startsWith("https:") || url.startsWith("http:")) {
                Intent i = new Intent(mContext, AllWebtypes.class);
                i.putExtra("url", url);
                mContext.startActivity(i);
            } else {
                // Any other scheme, such as tel:, is handed to the dialer; if no activity can
                // handle it the exception is caught and printed.
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse(url));
                try {
                    mContext.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Always returns true, so the WebView itself never navigates away from the message
            // body.
            return true;
        }
    };

    public int getSelectedItemCount() {
        return selectedItems.size();
    }


    /**
     * Each holder owns one WebView created in code and attached to the row's inline body layout.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {
        public ImageView from_img;
        public TextView title_mail;
        public TextView tv_to;
        public TextView tv_cc;
        public TextView tv_bcc;
        private ImageButton title_reader;
        public TextView timestamp;
        public TextView user_name_view;
        public LinearLayout message_inlie_body;
        public TextView title_viewdetalis;
        public LinearLayout ll_partview;
        public TextView title_hidedetalis;
        private ImageButton more_txt;
        public ImageView ic_attachments;
        private WebView tv_msg;
        public LinearLayout ll_attachments_layout = null;
        /**
         * Field initialisers run after super(view) returns, so itemView is already set when this
         * lookup runs.
         */
        private LinearLayout expandableLayout = (LinearLayout) itemView.findViewById(R.id.expndll_view);
        public LinearLayout message_view_details;
        public TextView subject, tv_reply, tv_reply_all, tv_forward;
        public ImageView imgProfile, secure;
        public LinearLayout messageContainer;
        public RelativeLayout iconContainer, iconBack, iconFront;
        public ImageView message;
        public RelativeLayout row_message_layout;

        public MyViewHolder(View view) {
            super(view);
            // This listener only does something on rows where onBindViewHolder leaves the layout
            // enabled, which is every row except the last.
            expandableLayout.setOnClickListener(this);
            from_img = (ImageView) view.findViewById(R.id.property_image);
            tv_to = (TextView) view.findViewById(R.id.tv_to);
            tv_cc = (TextView) view.findViewById(R.id.tv_cc);
            tv_bcc = (TextView) view.findViewById(R.id.tv_bcc);
            title_reader = (ImageButton) view.findViewById(R.id.read_actions);
            title_reader.setVisibility(View.VISIBLE);
            timestamp = (TextView) view.findViewById(R.id.tv_date_view);
            user_name_view = (TextView) view.findViewById(R.id.user_name_view);
            message_inlie_body = (LinearLayout) view.findViewById(R.id.message_inline_layout);
            title_viewdetalis = (TextView) view.findViewById(R.id.title_viewdetalis);
            ll_partview = (LinearLayout) view.findViewById(R.id.details);
            title_viewdetalis.setOnClickListener(this);
            title_hidedetalis = (TextView) view.findViewById(R.id.title_hidedetalis);
            title_hidedetalis.setOnClickListener(this);
            more_txt = (ImageButton) view.findViewById(R.id.more_actions);
            ic_attachments = (ImageView) view.findViewById(R.id.tv_attachments);
            ll_attachments_layout = (LinearLayout) view.findViewById(R.id.ll_attachments_layout);
            // This popup-menu listener is replaced by applyClickEvents on every bind.
            more_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onPopupMenuClick(getAdapterPosition(), view);
                }
            });
            message_inlie_body = (LinearLayout) view.findViewById(R.id.message_inline_layout);
            message_view_details = (LinearLayout) view.findViewById(R.id.message_view_details);
            title_mail = (TextView) view.findViewById(R.id.title_mail);
            // Built with the adapter's context and not inflated, so its settings are all applied
            // here.
            tv_msg = new WebView(mContext);
            WebSettings settings = tv_msg.getSettings();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // Height is changed to WRAP_CONTENT after construction so the row grows with the
            // message instead of filling its parent.
            params.height = WebView.LayoutParams.WRAP_CONTENT;
            params.setMargins(0, 0, 0, 0);
            tv_msg.setLayoutParams(params);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            // File access, JavaScript, plugins, geolocation, saved passwords, form data and the
            // app cache are all turned off for message bodies.
            settings.setAllowFileAccess(false);
            settings.setDisplayZoomControls(false);
            settings.setGeolocationEnabled(false);
            settings.setSavePassword(false);
            // Wide viewport together with overview mode makes the viewport width set in
            // onBindViewHolder take effect and fits the page to the screen.
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setJavaScriptEnabled(false);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setPluginState(WebSettings.PluginState.OFF);
            settings.setNeedInitialFocus(false);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAppCacheEnabled(false);
            // Every link tap in the body is routed through linkClient.
            tv_msg.setWebViewClient(linkClient);
            settings.setSaveFormData(false);
            tv_msg.scrollTo(0, 0);
            message_inlie_body.addView(tv_msg);
            // A long press anywhere on the row is reported to the listener with the holder's
            // adapter position.
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The two detail buttons swap with each other; tapping the header toggles the message
            // details.
            switch (view.getId()) {
                case R.id.title_viewdetalis:
                    ll_partview.setVisibility(view.VISIBLE);
                    title_viewdetalis.setVisibility(view.GONE);
                    title_hidedetalis.setVisibility(view.VISIBLE);
                    break;
                case R.id.title_hidedetalis:
                    ll_partview.setVisibility(view.GONE);
                    title_viewdetalis.setVisibility(view.VISIBLE);
                    title_hidedetalis.setVisibility(view.GONE);
                    break;
                case R.id.expndll_view:
                    // isShown is also false when an ancestor is hidden, so in that case the
                    // details are set to VISIBLE.
                    message_view_details.setVisibility(message_view_details.isShown() ? view.GONE
                            : view.VISIBLE);
                    break;
            }
        }

        @Override
        public boolean onLongClick(View view) {
            listener.onRowLongClicked(getAdapterPosition());
            // Haptic feedback is given after the listener has been told about the long press.
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            return true;
        }
    }

    /**
     * Callbacks the host implements; the adapter calls all of them except onMessageRowClicked,
     * onIconClicked and the one-argument createWebPrintJob.
     */
    public interface MessageAdapterListener {
        void onMessageRowClicked(int position);

        void onIconClicked(int position);

        void onRowLongClicked(int position);

        void ContactView(String id);

        void onMessageAll(Item item, View view);

        void readMailsview(String id);

        void showAttachments(Object attachments, LinearLayout layout);

        void onReplyAll(Item items);

        void onForward(Item items);

        void onReply(Item items);

        void createWebPrintJob(Item items);

        void createWebPrintJob(final int itemCount, Item items);

        /**
         * Called on each bind with an empty DisplayMetrics that the host must fill before the
         * viewport width is computed.
         */
        void pageStyles(DisplayMetrics metrics);
    }

}
