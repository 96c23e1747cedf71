/*
 * Stand-in mail server (see MailServer): inbox, sent and trash lists, threads, reads, moves between
 * boxes, sending mail and attachment uploads. A list row is one thread of a box (the newest mail of
 * the owner's copies that share box, folder, secure flag and groupid); moves act on whole rows.
 */
package mailserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

final class MailKeys {

	static final int PAGE = 20;
	private static final SimpleDateFormat DATE = new SimpleDateFormat("dd MMM yyyy hh:mm a", Locale.US);

	static void register(MailServer s) {
		Store st = s.store;
		s.on("getnoninboxlist", r -> byTime(st, r, view(st, r, "inbox", "", false)));
		s.on("getSecureinbox", r -> byTime(st, r, view(st, r, "inbox", "", true)));
		s.on("getSentnonsecure", r -> byTime(st, r, view(st, r, "sent", "", false)));
		s.on("getSentsecure", r -> byTime(st, r, view(st, r, "sent", "", true)));
		s.on("gettrashmaillist", r -> byPage(st, r, view(st, r, "trash", "", false)));
		s.on("trash_secure_list", r -> byPage(st, r, view(st, r, "trash", "", true)));
		s.on("inbox_nonsec_search", r -> byPage(st, r, search(r, view(st, r, "inbox", "", false))));
		s.on("inbox_sec_search", r -> byPage(st, r, search(r, view(st, r, "inbox", "", true))));
		s.on("sent_nonsec_search", r -> byPage(st, r, search(r, view(st, r, "sent", "", false))));
		s.on("sent_sec_search", r -> byPage(st, r, search(r, view(st, r, "sent", "", true))));
		s.on("trash_nonsec_search", r -> byPage(st, r, search(r, view(st, r, "trash", "", false))));
		s.on("trash_sec_search", r -> byPage(st, r, search(r, view(st, r, "trash", "", true))));
		s.on("searchInTrash", r -> byPage(st, r, search(r, st.list(r.user.email, "trash", ""))));
		s.on("innerthreds_nonsecure", r -> thread(st, r));
		s.on("innerthreds_secure", r -> thread(st, r));
		s.on("inner_read", r -> read(st, st.byIds(r.user.email, r.header("X-COMPOSEID"), null)));
		s.on("readview", r -> {
			List<Store.Mail> t = new ArrayList<>(st.thread(r.user.email, r.str("groupid")));
			t.removeIf(m -> "trash".equals(m.box));
			return read(st, t);
		});
		s.on("inboxTotrash", r -> move(st, r, m -> "inbox".equals(m.box), "trash", null, "inboxtotrash", "moved to Trash"));
		s.on("sentTotrash", r -> move(st, r, m -> "sent".equals(m.box), "trash", null, "inboxtotrash", "moved to Trash"));
		s.on("moveMailFromTrash", r -> move(st, r, m -> "trash".equals(m.box), null, null, "trashtoinbox", "restored"));
		s.on("removeMailFromTrash", r -> move(st, r, m -> "trash".equals(m.box), "", null, "removetrash", "deleted for good"));
		s.on("restrict_mail", r -> restrict(st, r, true));
		s.on("allow_mail", r -> restrict(st, r, false));
		s.on("sync_mail", r -> sync(st, r));
		for (String k : new String[]{"newmailrecevie", "folderFetchmails", "folderFetchNewmails", "folderFetchOutlookmails",
				"folderFetchOutlookNewmails", "sentFetchmails", "fetchgmailmails"}) {
			s.on(k, r -> fetched(st, r));
		}
		s.on("otherssend", r -> send(st, r));
		s.on("sendmail_gmailbox", r -> send(st, r));
		s.on("upload_file", (MailServer.OpenHandler) r -> upload(st, r));
	}

	/** The user's mails of a box (and folder), secure or not, newest first. */
	static List<Store.Mail> view(Store st, Request r, String box, String folder, boolean secure) {
		List<Store.Mail> out = st.list(r.user.email, box, folder);
		out.removeIf(m -> m.secure != secure);
		return out;
	}

	/** Mails (newest first) grouped into list rows; each row's first mail is its newest. */
	static List<List<Store.Mail>> rows(List<Store.Mail> mails) {
		LinkedHashMap<String, List<Store.Mail>> g = new LinkedHashMap<>();
		for (Store.Mail m : mails) {
			g.computeIfAbsent(m.box + "/" + m.folder + "/" + m.secure + "/" + m.groupid, k -> new ArrayList<>()).add(m);
		}
		return new ArrayList<>(g.values());
	}

	/** X-LIST-TYPE new: rows newer than timestamp (0: the newest page); old: the page older than it. */
	static JSONObject byTime(Store st, Request r, List<Store.Mail> mails) throws JSONException {
		long t = r.body.optLong("timestamp");
		boolean old = "old".equalsIgnoreCase(r.header("X-LIST-TYPE"));
		List<List<Store.Mail>> page = new ArrayList<>();
		for (List<Store.Mail> row : rows(mails)) {
			if (old ? row.get(0).messagedate < t : row.get(0).messagedate > t) {
				page.add(row);
			}
		}
		if (old || t == 0) {
			page = page.subList(0, Math.min(PAGE, page.size()));
		}
		int unread = 0;
		for (Store.Mail m : mails) {
			unread += m.read ? 0 : 1;
		}
		JSONObject reply = Reply.ok().put("mail_detail", json(st, page)).put("icount", String.valueOf(unread));
		return reply.put("starttimestamp", page.isEmpty() ? "" : String.valueOf(page.get(0).get(0).messagedate))
				.put("endtimestamp", page.isEmpty() ? "" : String.valueOf(page.get(page.size() - 1).get(0).messagedate));
	}

	/** Page pageno (or pagno), counting from 0, with nextpage "Yes" while more rows follow. */
	static JSONObject byPage(Store st, Request r, List<Store.Mail> mails) throws JSONException {
		int from = r.body.optInt("pageno", r.body.optInt("pagno")) * PAGE;
		List<List<Store.Mail>> all = rows(mails);
		List<List<Store.Mail>> page = all.subList(Math.min(from, all.size()), Math.min(from + PAGE, all.size()));
		return Reply.ok().put("mail_detail", json(st, page)).put("nextpage", from + PAGE < all.size() ? "Yes" : "No");
	}

	/** The mails whose addresses, subject or text hold searchemail (case ignored). */
	static List<Store.Mail> search(Request r, List<Store.Mail> mails) {
		String q = r.str("searchemail").trim().toLowerCase(Locale.ROOT);
		mails.removeIf(m -> !(m.from + " " + m.to + " " + m.cc + " " + m.subject + " " + m.message)
				.toLowerCase(Locale.ROOT).contains(q));
		return mails;
	}

	static JSONArray json(Store st, List<List<Store.Mail>> rows) throws JSONException {
		JSONArray out = new JSONArray();
		for (List<Store.Mail> row : rows) {
			boolean read = true;
			for (Store.Mail m : row) {
				read &= m.read;
			}
			String n = String.valueOf(row.size());
			out.put(item(st, row.get(0)).put("flag", read ? "read" : "unread").put("mailcount", n).put("threads", n));
		}
		return out;
	}

	/** The fields of one mail that rows and threads share. */
	static JSONObject item(Store st, Store.Mail m) throws JSONException {
		String date = String.valueOf(m.messagedate);
		String yes = m.attachments.isEmpty() ? "No" : "Yes";
		return new JSONObject().put("composeid", m.composeid).put("groupid", m.groupid).put("messageid", String.valueOf(m.id))
				.put("subject", m.subject).put("from", m.from).put("uname", m.uname).put("to", m.to).put("cc", m.cc)
				.put("bcc", m.bcc).put("address", "sent".equals(m.box) || "sent".equals(m.boxBeforeTrash) && "trash".equals(m.box) ? m.to : m.from).put("datetime", DATE.format(new Date(m.messagedate * 1000)))
				.put("messagedate", date).put("receiveddate", date).put("timestamp", date).put("attachment", yes)
				.put("attachments", yes).put("flag", m.read ? "read" : "unread").put("msgread", msgread(st, m))
				.put("server", m.secure ? "Yes" : "No").put("foldername", m.folder);
	}

	/** For the sender's copy: who has read the mail. */
	static String msgread(Store st, Store.Mail m) {
		StringBuilder b = new StringBuilder();
		for (Store.Mail c : st.mails) {
			if ("sent".equals(m.box) && c != m && c.read && !"sent".equals(c.box) && c.composeid.equals(m.composeid)) {
				b.append(b.length() == 0 ? "" : ", ").append(c.owner);
			}
		}
		return b.length() == 0 ? "" : "Read by " + b;
	}

	/** The user's threads of the composeids given (comma list), oldest mail first. */
	static JSONObject thread(Store st, Request r) throws JSONException {
		Set<Store.Mail> mails = new LinkedHashSet<>();
		for (Store.Mail h : st.byIds(r.user.email, r.str("composeid"), null)) {
			for (Store.Mail m : st.thread(r.user.email, h.groupid)) {
				if ("trash".equals(m.box) == "trash".equals(h.box)) {
					mails.add(m);
				}
			}
		}
		if (mails.isEmpty()) {
			return Reply.error("Mail not found");
		}
		List<Store.Mail> list = new ArrayList<>(mails);
		list.sort((a, b) -> Long.compare(a.messagedate, b.messagedate));
		JSONArray out = new JSONArray();
		boolean guarded = false;
		for (Store.Mail m : list) {
			boolean restricted = m.restricted && !m.from.equalsIgnoreCase(r.user.email);
			guarded |= restricted;
			JSONArray files = new JSONArray();
			for (int i = 0; i < m.attachments.size(); i++) {
				files.put(new JSONObject().put("aid", m.id + "_" + i).put("attachmentname", m.attachmentNames.get(i))
						.put("attachmentorigname", m.attachments.get(i)).put("library", "")
						.put("attachmentlevel", restricted ? "View Only" : "View & Download"));
			}
			out.put(item(st, m).put("message", m.message).put("attachment_detail", files)
					.put("forwardprotected", restricted ? "Yes" : "No"));
		}
		return Reply.ok().put("forwardprotected", guarded ? "Yes" : "No").put("older_messages", out);
	}

	/** Marks mails read; the owner's other devices and the sender learn it through sync_mail. */
	static JSONObject read(Store st, List<Store.Mail> mails) {
		for (Store.Mail m : mails) {
			if (!m.read) {
				m.read = true;
				st.log(m.owner, "read", m.composeid, m.folder);
				if (!m.owner.equalsIgnoreCase(m.from)) {
					st.log(m.from, "nonsentread", m.composeid, "");
				}
			}
		}
		return Reply.ok();
	}

	/**
	 * Moves the rows named by X-BSECURE-IDS whose mail passes from: to a box (and folder), back out
	 * of trash (to null) or away for good (to "").
	 */
	static JSONObject move(Store st, Request r, Predicate<Store.Mail> from, String to, String folder, String activity,
			String label) throws JSONException {
		Set<Store.Mail> chosen = new LinkedHashSet<>();
		for (Store.Mail h : st.byIds(r.user.email, r.header("X-BSECURE-IDS"), null)) {
			if (from.test(h)) {
				for (List<Store.Mail> row : rows(st.list(h.owner, h.box, h.folder))) {
					if (row.contains(h)) {
						chosen.addAll(row);
					}
				}
			}
		}
		if (chosen.isEmpty()) {
			return Reply.error("No mails selected");
		}
		for (Store.Mail m : chosen) {
			st.log(m.owner, activity, m.composeid, folder == null ? m.folder : folder);
			if (to == null) {
				st.restore(m);
			} else if (to.isEmpty()) {
				st.mails.remove(m);
			} else {
				st.move(m, to, folder);
			}
		}
		String text = chosen.size() + (chosen.size() == 1 ? " mail " : " mails ") + label;
		return Reply.ok(text).put("currentversion", text);
	}

	/** The sender forbids (or allows again) forwarding and downloading of the mails named. */
	static JSONObject restrict(Store st, Request r, boolean on) {
		List<Store.Mail> sent = st.byIds(r.user.email, r.header("X-BSECURE-IDS"), null);
		sent.removeIf(m -> !m.from.equalsIgnoreCase(r.user.email));
		if (sent.isEmpty()) {
			return Reply.error("No mails selected");
		}
		for (Store.Mail s : sent) {
			for (Store.Mail m : st.mails) {
				if (m.composeid.equals(s.composeid)) {
					m.restricted = on;
				}
			}
		}
		return Reply.ok(on ? "Mail restricted" : "Mail allowed");
	}

	/** The user's changes after X-TIMESTAMP (none on a first call) and the stamp to ask from next. */
	static JSONObject sync(Store st, Request r) throws JSONException {
		String since = r.header("X-TIMESTAMP").trim();
		since = since.matches("\\d+") ? since : "";
		JSONArray online = new JSONArray();
		for (Store.Activity a : st.activities) {
			if (!since.isEmpty() && a.seq > Long.parseLong(since) && a.owner.equalsIgnoreCase(r.user.email)) {
				String msgread = "";
				for (Store.Mail m : st.byIds(a.owner, a.composeid, "sent")) {
					msgread = msgread(st, m);
				}
				online.put(new JSONObject().put("activitytype", a.type).put("composeid", a.composeid)
						.put("foldername", a.folder).put("msgread", msgread));
			}
		}
		return Reply.ok().put("timestamp", String.valueOf(st.newId())).put("online", online);
	}

	/** A fetch trigger: nothing comes from outside, so it tells what the named box already holds. */
	static JSONObject fetched(Store st, Request r) throws JSONException {
		String f = r.header("X-FOLDER").replaceFirst("(?i)^INBOX\\.?", "");
		String box = f.isEmpty() ? "inbox" : f.toLowerCase(Locale.ROOT).contains("sent") || r.key.startsWith("sent") ? "sent"
				: f.toLowerCase(Locale.ROOT).contains("trash") ? "trash" : "folder";
		return Reply.ok(st.list(r.user.email, box, f).size() + " mails");
	}

	static String addresses(Object v) throws JSONException {
		String s = v instanceof JSONArray ? ((JSONArray) v).join(",").replace("\"", "") : v == null ? "" : v.toString();
		List<String> out = new ArrayList<>();
		for (String a : s.split("[,;\\s]+")) {
			if (!a.isEmpty()) {
				out.add(a);
			}
		}
		return String.join(",", out);
	}

	/**
	 * The compose screen's mail JSON: to, cc, bcc (comma lists or arrays), subject, message, secure
	 * ("Yes"), forwardprotected ("Yes": no forwarding or download), groupid or composeid of the mail
	 * replied to, attachments [{attachorgname, attachname}] uploaded before. The sender keeps it in
	 * sent; each recipient with an account here (who has not blocked the sender) gets it in the inbox.
	 * A body without a mail (the sign-up's call) sends nothing.
	 */
	static JSONObject send(Store st, Request r) throws JSONException {
		JSONObject b = r.body;
		String to = addresses(b.opt("to"));
		String cc = addresses(b.opt("cc"));
		String bcc = addresses(b.opt("bcc"));
		Set<String> rcpts = new LinkedHashSet<>();
		for (String a : (to + "," + cc + "," + bcc).split(",")) {
			if (!a.isEmpty()) {
				rcpts.add(a.toLowerCase(Locale.ROOT));
			}
		}
		JSONObject reply = Reply.ok().put("starttimestamp", String.valueOf(System.currentTimeMillis() / 1000))
				.put("icount", String.valueOf(st.list(r.user.email, "sent", "").size()));
		if (rcpts.isEmpty() && b.optString("subject").isEmpty() && b.optString("message").isEmpty()) {
			return reply;
		}
		if (rcpts.isEmpty()) {
			return Reply.error("Enter a recipient");
		}
		for (String a : rcpts) {
			if (!a.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return Reply.error("Invalid email address " + a);
			}
		}
		String composeid = String.valueOf(st.newId());
		String groupid = b.optString("groupid");
		for (Store.Mail m : st.byIds(r.user.email, groupid.isEmpty() ? b.optString("composeid") : "", null)) {
			groupid = m.groupid;
		}
		long date = st.newDate();
		Store.Mail mine = copy(st, r.user, b, r.user.email, "sent", composeid, groupid.isEmpty() ? composeid : groupid, date);
		mine.read = true;
		mine.to = to;
		mine.cc = cc;
		mine.bcc = bcc;
		for (String a : rcpts) {
			Store.Account acc = st.account(a);
			Set<String> blocked = acc == null ? null : st.blocked.get(acc.email.toLowerCase(Locale.ROOT));
			if (acc != null && (blocked == null || !blocked.contains(r.user.email.toLowerCase(Locale.ROOT)))) {
				Store.Mail m = copy(st, r.user, b, acc.email, "inbox", composeid, mine.groupid, date);
				m.to = to;
				m.cc = cc;
				m.bcc = Store.hasAddress(bcc, a) ? acc.email : "";
			}
		}
		return reply.put("statusdescription", "Mail sent").put("composeid", composeid).put("groupid", mine.groupid);
	}

	private static Store.Mail copy(Store st, Store.Account u, JSONObject b, String owner, String box, String composeid,
			String groupid, long date) {
		Store.Mail m = new Store.Mail();
		m.owner = owner;
		m.box = box;
		m.composeid = composeid;
		m.groupid = groupid;
		m.messagedate = date;
		m.from = u.email;
		m.uname = u.name.isEmpty() ? u.email.split("@")[0] : u.name;
		m.subject = b.optString("subject");
		m.message = b.optString("message");
		m.secure = yes(b.optString("secure"));
		m.restricted = yes(b.optString("forwardprotected"));
		JSONArray files = b.optJSONArray("attachments");
		for (int i = 0; files != null && i < files.length(); i++) {
			JSONObject f = files.optJSONObject(i);
			if (f != null && !f.optString("attachname").isEmpty()) {
				m.attachments.add(f.optString("attachname"));
				m.attachmentNames.add(f.optString("attachorgname", f.optString("attachname")));
			}
		}
		return st.addMail(m);
	}

	private static boolean yes(String v) {
		return v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true") || v.equals("1");
	}

	/** FileUploader's multipart body: one part named photo_file, its filename unquoted. */
	static JSONObject upload(Store st, Request r) throws JSONException {
		String text = new String(r.raw, StandardCharsets.ISO_8859_1);
		int head = text.indexOf("\r\n\r\n");
		java.util.regex.Matcher f = java.util.regex.Pattern.compile("filename=\"?([^\";\r\n]+)").matcher(text);
		String name = head > 0 && f.find() ? f.group(1).trim() : r.header("photo_file").trim();
		name = name.substring(name.lastIndexOf('/') + 1);
		if (head < 0 || name.isEmpty()) {
			return Reply.error("No file");
		}
		int end = text.lastIndexOf("\r\n--" + r.header("Content-Type").replaceFirst(".*boundary=", ""));
		st.putFile(name, Arrays.copyOfRange(r.raw, head + 4, end > head ? end : r.raw.length));
		return Reply.ok("File uploaded").put("filename", name);
	}
}
