/*
 * Shows one message of a thread from the Item in its "item" argument, which
 * ViewPagerAdapter.addFragData supplies. Field values come from the server's key names first, then
 * the stored row's, through first. It adds one row per attachment, taken from either a Vector of
 * Items or JSON text. The host activity, cast to Bsecure in onAttach, handles every click. Each
 * attachment button and each reply, reply-all and forward button carries its Item as the view tag,
 * so the host knows what to act on.
 */
package com.mail.sendsafe.frgments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.common.Item;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Vector;

/**
 * One message of a thread (args "item"): from, to, date, subject, body and its attachments, with
 * the reply bar. Server rows name the fields from/to/datetime, stored rows mfrom/mto/messagedate.
 */
public class MessageViewFragment extends ParentFragment {

	private Bsecure bsecure = null;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must be a Bsecure; it is used below as the click listener for every button in
		// the view.
		bsecure = (Bsecure) context;
	}

	@Override
	public String getFragmentName() {
		return "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must hold "item"; without it this line fails.
		Item item = (Item) getArguments().getSerializable("item");
		View layout = inflater.inflate(R.layout.message_view_page, container, false);
		((TextView) layout.findViewById(R.id.tv_subject)).setText(Html.fromHtml(item.getAttribute("subject")));
		((TextView) layout.findViewById(R.id.tv_from)).setText(getString(R.string.c1_from, first(item, "from", "mfrom", "froms")));
		((TextView) layout.findViewById(R.id.tv_to)).setText(getString(R.string.c1_to, first(item, "to", "mto", "")));
		((TextView) layout.findViewById(R.id.tv_date)).setText(first(item, "datetime", "messagedate", ""));
		((TextView) layout.findViewById(R.id.tv_body)).setText(Html.fromHtml(item.getAttribute("message")));
		LinearLayout holder = (LinearLayout) layout.findViewById(R.id.ll_attachments_layout);
		for (Item attachment : attachments(item.get("attachment_detail"))) {
			// Each attachment gets the message's date, so the click handler can use it along with
			// the attachment.
			attachment.setAttribute("messagedate", item.getAttribute("messagedate"));
			View row = inflater.inflate(R.layout.template_attachments_view_layout, holder, false);
			((TextView) row.findViewById(R.id.tv_attachmentName)).setText(attachment.getAttribute("attachmentname"));
			// Picks the icon from the original file name, not the display name.
			row.findViewById(R.id.attch_icon).setBackgroundResource(icon(attachment.getAttribute("attachmentorigname")));
			for (int id : new int[]{R.id.tv_attachmentView, R.id.tv_attachmentViewnDwn}) {
				// The view and view-and-download buttons share the same Item and listener; the
				// host tells them apart by view id.
				row.findViewById(id).setTag(attachment);
				row.findViewById(id).setOnClickListener(bsecure);
			}
			holder.addView(row);
		}
		for (int id : new int[]{R.id.tv_reply_txt, R.id.tv_rep_txt, R.id.tv_Forward_txt}) {
			// Reply, reply-all and forward get the whole message Item.
			layout.findViewById(id).setTag(item);
			layout.findViewById(id).setOnClickListener(bsecure);
		}
		return layout;
	}

	private static String first(Item item, String a, String b, String c) {
		String v = item.getAttribute(a);
		if (v.length() == 0)
			v = item.getAttribute(b);
		return v.length() == 0 ? item.getAttribute(c) : v;
	}

	/** The icon that the thread rows show for a file of this name, picked by its extension. */
	private static int icon(String name) {
		// A name with no dot uses the whole name as its extension; "Report.PDF" gives "pdf".
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		if (ext.matches("mp3|mp4|mov"))
			return R.mipmap.ic_action_musicf;
		if (ext.equals("pdf"))
			return R.mipmap.ic_act_pdf;
		if (ext.matches("docx?"))
			return R.mipmap.ic_action_doc;
		if (ext.equals("apk"))
			return R.mipmap.ic_action_andriod;
		// Any extension not matched above gets the image icon.
		return ext.matches("zip|rar") ? R.mipmap.ic_action_zip : R.mipmap.ic_action_img;
	}

	/** attachment_detail is a Vector of Items from the server, or JSON text from the database. */
	private static Vector<Item> attachments(Object detail) {
		Vector<Item> list = new Vector<>();
		if (detail instanceof Vector) {
			// Server rows already hold parsed Items and are copied as they are.
			for (Object o : (Vector) detail)
				list.add((Item) o);
		} else if (detail != null && detail.toString().trim().startsWith("[")) {
			try {
				JSONArray array = new JSONArray(detail.toString());
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					Item a = new Item("");
					// Only these five keys are copied; a missing key becomes an empty string
					// through optString.
					for (String key : new String[]{"aid", "attachmentname", "attachmentorigname", "attachmentlevel", "library"})
						a.setAttribute(key, o.optString(key));
					list.add(a);
				}
			} catch (Exception e) {
				// If parsing fails partway, the attachments read so far are still returned. Input
				// that is neither a Vector nor JSON array text gives an empty list.
				e.printStackTrace();
			}
		}
		return list;
	}
}
