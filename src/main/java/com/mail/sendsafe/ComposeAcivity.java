/*
 * Builds one outgoing mail from the intent extras, then either queues it or keeps it as a draft.
 * onCreate prefills the fields by source: a mailto link wins over an item, and the item is read as
 * a draft row, a contact row or a message to answer, as the mode says. Once prefilling ends, the
 * text of every field plus the attachment count is kept in initial, and Back compares against it
 * to decide whether to store a draft. Send checks the addresses, writes the mail JSON to the
 * outbox table, hands the same JSON to DownloadService and closes.
 */
package com.mail.sendsafe;

import android.content.Intent;
import android.database.Cursor;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.services.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes a mail: new, reply, reply all, forward, a draft, to a contact or from a mailto: link
 * (extras "item", "mode", "mailto"). Send queues it in the outbox for DownloadService; Back with
 * changes keeps it as a draft.
 */
public class ComposeAcivity extends AppCompatActivity implements View.OnClickListener {

	/** The address rules of the app's other screens (emailValidation): no "..", a dot in the domain, a 2-24 letter end. */
	private static final Pattern EMAIL = Pattern.compile("(?!.*\\.\\.)[A-Za-z0-9._-]*[A-Za-z0-9_-]@(?!\\.)[^@\\s]+\\.[^@\\s.]{2,24}");

	/**
	 * Any mode other than draft, contact, new or forward is filled as a reply by fillFrom.
	 */
	private String mode = "new";
	/**
	 * -1 means no stored draft. fillDraft or the first Back with changes sets it, and send deletes
	 * that draft after queueing.
	 */
	private int draftId = -1;
	/**
	 * Thread ids copied from a draft or from the message being answered; forwards and new mails
	 * keep them empty.
	 */
	private String composeid = "", groupid = "";
	/**
	 * Entries added here hold attachorgname (the name shown), attachname (the stored file name)
	 * and filepath; the array goes into the mail JSON as it is.
	 */
	private JSONArray attachments = new JSONArray();
	/**
	 * The state() text taken right after prefilling; Back saves a draft only when the current
	 * state differs.
	 */
	private String initial = "";
	private App_Table table = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose_mail);
		findViewById(R.id.compose_send).setOnClickListener(this);
		findViewById(R.id.compose_attach).setOnClickListener(this);
		table = new App_Table(this);
		// a new mail is secure as Settings' Secure switch says (on until it is set); replies and drafts set their own below
		((CheckBox) findViewById(R.id.compose_secure)).setChecked(getSharedPreferences("bsecure", 0).getBoolean("swith_value_secure", true));
		// item may be null, in which case only the signature and any mailto fields fill the
		// screen.
		Item item = (Item) getIntent().getSerializableExtra("item");
		if (getIntent().getStringExtra("mode") != null)
			mode = getIntent().getStringExtra("mode");
		String signature = AppPreferences.getInstance(this).getFromStore("signature");
		// The signature starts the body two lines down, and fillFrom appends the quoted text after
		// it.
		if (signature.length() > 0)
			setText(R.id.compose_message, "\n\n" + signature);
		// A mailto extra takes precedence over item, and MailTo.parse splits it into to, cc,
		// subject and body.
		if (getIntent().getStringExtra("mailto") != null) {
			MailTo mailTo = MailTo.parse(getIntent().getStringExtra("mailto"));
			setText(R.id.compose_to, mailTo.getTo());
			setText(R.id.compose_cc, mailTo.getCc());
			setText(R.id.compose_subject, mailTo.getSubject());
			// A mailto body replaces the whole message, signature included.
			if (mailTo.getBody() != null)
				setText(R.id.compose_message, mailTo.getBody());
		} else if (item != null) {
			if (mode.equals("draft"))
				fillDraft(item);
			else if (mode.equals("contact"))
				setText(R.id.compose_to, item.getAttribute("emailid"));
			else if (!mode.equals("new"))
				fillFrom(item);
		}
		// Taken after every prefill, so a reply or draft that is opened and left untouched saves
		// no draft on Back.
		initial = state();
	}

	/**
	 * draftdata is the JSON that mail() wrote. If draftid does not parse, draftId stays -1; bad
	 * draftdata leaves the fields empty but keeps the parsed draftId.
	 */
	private void fillDraft(Item row) {
		try {
			draftId = Integer.parseInt(row.getAttribute("draftid"));
			JSONObject mail = new JSONObject(row.getAttribute("draftdata"));
			setText(R.id.compose_to, mail.optString("to"));
			setText(R.id.compose_cc, mail.optString("cc"));
			setText(R.id.compose_bcc, mail.optString("bcc"));
			setText(R.id.compose_subject, mail.optString("subject"));
			// mail() stored the body HTML-escaped with <br> line breaks, and Html.fromHtml turns
			// it back into plain text.
			setText(R.id.compose_message, Html.fromHtml(mail.optString("message")).toString());
			((CheckBox) findViewById(R.id.compose_secure)).setChecked(mail.optString("secure").equalsIgnoreCase("Yes"));
			composeid = mail.optString("composeid");
			groupid = mail.optString("groupid");
			if (mail.optJSONArray("attachments") != null)
				attachments = mail.optJSONArray("attachments");
			showAttachments();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Fills a reply, reply all or forward from one message of a thread. */
	private void fillFrom(Item msg) {
		String from = first(msg, "from", "mfrom", "address");
		String to = first(msg, "to", "mto");
		String subject = Html.fromHtml(msg.getAttribute("subject")).toString();
		// Example: "Hi" becomes "Fwd: Hi", "Fwd: Hi" stays as it is, and "Re: Hi" becomes "Fwd:
		// Re: Hi".
		if (mode.equals("forward")) {
			subject = subject.startsWith("Fwd:") ? subject : "Fwd: " + subject;
		} else {
			subject = subject.startsWith("Re:") ? subject : "Re: " + subject;
			// A reply goes to the sender without the user's own address. If that leaves nobody,
			// because the user sent the message, it goes to the sender and the to list instead;
			// reply all always takes both. Example: from me@x to a@y gives a@y.
			String recipients = others(from);
			if (recipients.length() == 0 || mode.equals("replyall"))
				recipients = others(from, to);
			setText(R.id.compose_to, recipients);
			// Only reply all copies the cc list, again without the user.
			if (mode.equals("replyall"))
				setText(R.id.compose_cc, others(msg.getAttribute("cc")));
			composeid = msg.getAttribute("composeid");
			groupid = msg.getAttribute("groupid");
		}
		setText(R.id.compose_subject, subject);
		// The quote is appended after whatever the body already holds, such as the signature.
		setText(R.id.compose_message, text(R.id.compose_message) + "\n\n" + from + " wrote:\n"
				+ Html.fromHtml(msg.getAttribute("message")).toString().trim());
		((CheckBox) findViewById(R.id.compose_secure)).setChecked(msg.getAttribute("server").equalsIgnoreCase("Yes"));
	}

	/**
	 * Gives the value of the first key that is non-empty, else ""; with from empty and mfrom set,
	 * mfrom is used.
	 */
	private static String first(Item item, String... keys) {
		for (String key : keys)
			if (item.getAttribute(key).length() > 0)
				return item.getAttribute(key);
		return "";
	}

	/** The addresses of the given comma lists, once each, without the user's own. */
	private String others(String... lists) {
		String me = AppPreferences.getInstance(this).getFromStore("email");
		LinkedHashSet<String> set = new LinkedHashSet<>();
		for (String list : lists)
			for (String address : list.split("[,;]"))
				if (address.trim().length() > 0 && !address.trim().equalsIgnoreCase(me))
					set.add(address.trim());
		return TextUtils.join(",", set);
	}

	@Override
	public void onClick(View v) {
		// Only the send and attach buttons register this listener, so any other click opens the
		// file picker with request code 1.
		if (v.getId() == R.id.compose_send) {
			send();
		} else {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("*/*");
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(pick, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker results with request code 1 that carry a content URI are handled.
		if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		try {
			Uri uri = data.getData();
			// The URI's last segment is the fallback name when the provider gives no DISPLAY_NAME.
			String name = uri.getLastPathSegment();
			Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst() && cursor.getString(0) != null)
					name = cursor.getString(0);
				cursor.close();
			}
			// the server keeps the file under this unique name; attachorgname is the one shown
			String stored = System.currentTimeMillis() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
			File dir = new File(getFilesDir(), "attachments");
			// mkdirs also returns false when the folder already exists; a real failure shows up
			// when the FileOutputStream opens and ends in the toast below.
			dir.mkdirs();
			File file = new File(dir, stored);
			InputStream in = getContentResolver().openInputStream(uri);
			// The nested finally blocks close the output and then the input, even when a read or
			// write throws.
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; )
						out.write(buffer, 0, n);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			// The entry is added only after the copy has finished; on any exception the toast
			// shows and attachments is left unchanged.
			JSONObject attachment = new JSONObject();
			attachment.put("attachorgname", name);
			attachment.put("attachname", stored);
			attachment.put("filepath", file.getAbsolutePath());
			attachments.put(attachment);
			showAttachments();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.compose_attach_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds the whole list every time, with one TextView per entry showing attachorgname.
	 */
	private void showAttachments() {
		LinearLayout list = (LinearLayout) findViewById(R.id.compose_attachments);
		list.removeAllViews();
		for (int i = 0; i < attachments.length(); i++) {
			TextView name = new TextView(this);
			name.setText(attachments.optJSONObject(i).optString("attachorgname"));
			list.addView(name);
		}
	}

	/** Checks the addresses as the other screens do (peei when none, peavei for a bad one), then queues the mail. */
	private void send() {
		// text() trims, so a To field holding only spaces counts as empty.
		String to = text(R.id.compose_to);
		if (to.length() == 0) {
			Toast.makeText(this, R.string.peei, Toast.LENGTH_SHORT).show();
			return;
		}
		for (String address : (to + "," + text(R.id.compose_cc) + "," + text(R.id.compose_bcc)).split("[,;]")) {
			if (address.trim().length() > 0 && !EMAIL.matcher(address.trim()).matches()) {
				Toast.makeText(this, R.string.peavei, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		try {
			JSONObject mail = mail();
			String email = AppPreferences.getInstance(this).getFromStore("email").toLowerCase();
			mail.put("sendurl", AppSettings.getInstance(this).getPropertyValue(
					email.endsWith("@gmail.com") ? "sendmail_gmailbox" : "otherssend"));
			// Milliseconds mod 10^9 fit in an int: 1700000123456 gives 123456.
			int id = (int) (System.currentTimeMillis() % 1000000000L);
			// The row is written and the draft removed before the broadcast, so the refreshed
			// Outbox list already shows the mail.
			table.insertOutboxData(id, mail.toString());
			if (draftId != -1)
				table.removeDraftData(draftId);
			// The service gets the same id and JSON as the outbox row.
			Intent intent = new Intent(this, DownloadService.class);
			intent.setAction("com.mail.sendsafe.action.addcontent");
			intent.putExtra("requestId", id);
			intent.putExtra("messagedata", mail.toString());
			startService(intent);
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.mail.sendsafe.fragments.outbox.refresh"));
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The mail as DownloadService posts it and drafts keep it. */
	private JSONObject mail() throws JSONException {
		JSONObject mail = new JSONObject();
		mail.put("from", AppPreferences.getInstance(this).getFromStore("email"));
		mail.put("to", text(R.id.compose_to));
		mail.put("cc", text(R.id.compose_cc));
		mail.put("bcc", text(R.id.compose_bcc));
		mail.put("subject", text(R.id.compose_subject));
		// The body is escaped and newlines become <br>, which fillDraft reverses. For example,
		// "a<b" then a newline then "c" becomes a&lt;b<br>c. Unlike the other fields, the body is
		// not trimmed.
		mail.put("message", TextUtils.htmlEncode(((EditText) findViewById(R.id.compose_message)).getText().toString()).replace("\n", "<br>"));
		mail.put("secure", ((CheckBox) findViewById(R.id.compose_secure)).isChecked() ? "Yes" : "No");
		mail.put("composeid", composeid);
		mail.put("groupid", groupid);
		// Seconds since the epoch, as a string.
		mail.put("messagedate", String.valueOf(System.currentTimeMillis() / 1000));
		mail.put("attachments", attachments);
		return mail;
	}

	/**
	 * Attachments count only by number. Fields are trimmed, so edits that only add spaces at
	 * either end do not count as a change.
	 */
	private String state() {
		return text(R.id.compose_to) + "\n" + text(R.id.compose_cc) + "\n" + text(R.id.compose_bcc) + "\n"
				+ text(R.id.compose_subject) + "\n" + text(R.id.compose_message) + "\n" + attachments.length();
	}

	@Override
	public void onBackPressed() {
		// The first save inserts a DRAFT row with an id made like the outbox id; an opened draft,
		// or a later save, updates that row.
		if (!state().equals(initial)) {
			try {
				long now = System.currentTimeMillis();
				if (draftId == -1) {
					draftId = (int) (now % 1000000000L);
					table.insertDraftData(mail().toString(), "DRAFT", draftId, now);
				} else {
					table.updateDraftData(mail().toString(), "DRAFT", draftId, now);
				}
				Toast.makeText(this, R.string.compose_draft_saved, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The activity closes whether or not the save succeeded.
		super.onBackPressed();
	}

	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	/**
	 * null becomes "", since MailTo getters return null for parts the link lacks.
	 */
	private void setText(int id, String value) {
		((EditText) findViewById(id)).setText(value == null ? "" : value);
	}
}
