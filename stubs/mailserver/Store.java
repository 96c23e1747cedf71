/* Stand-in mail server (see MailServer): its whole state, in memory while it runs. */
package mailserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {

	/** A user of the server; linked Gmail, Outlook and other accounts are accounts here too. */
	public static class Account {
		public String email;
		public String password;
		public String authid;
		public String name = "";
		/** Field bag for what the app's screens set on an account (pin, recovery mail, ...). */
		public final Map<String, String> fields = new HashMap<>();
		/** Addresses this user invited (lower case) and each invite's id; credits redeemed. */
		public final Map<String, String> invites = new java.util.LinkedHashMap<>();
		public int redeemed, redeemedBusiness;
	}

	/** A mail group of one owner: emailids is the comma list of its members. */
	public static class Group {
		public String gid;
		public String owner;
		public String groupname = "";
		public String emailids = "";
	}

	/** One owner's copy of a mail. box: inbox, sent, trash or folder (then folder names it). */
	public static class Mail {
		public long id;
		public String composeid;
		public String groupid;
		public String owner;
		public String box = "inbox";
		public String folder = "";
		/** The box (and folder) a trashed mail goes back to. */
		public String boxBeforeTrash = "";
		public String folderBeforeTrash = "";
		public String from = "";
		public String uname = "";
		public String to = "";
		public String cc = "";
		public String bcc = "";
		public String subject = "";
		public String message = "";
		/** Epoch seconds, one per mail (all copies of a mail share it). */
		public long messagedate;
		public boolean secure;
		public boolean read;
		public boolean restricted;
		/** Stored file names (GET /files/<name>) and, index for index, the names shown. */
		public final List<String> attachments = new ArrayList<>();
		public final List<String> attachmentNames = new ArrayList<>();
	}

	/** A named folder of one owner. */
	public static class Folder {
		public String fid;
		public String owner;
		public String name;
	}

	/** A change to an owner's mails, replayed by the app's sync_mail. */
	public static class Activity {
		public long seq;
		public String owner;
		public String type;
		public String composeid;
		public String folder;
	}

	/**
	 * A saved search of one owner: searchfields holds the codes the app's SmartFolder form sends.
	 * Its tabs send the sfid as "foldername" to foldertotrash, folderToInbox and the folder searches.
	 */
	public static class SmartFolder {
		public String sfid;
		public String owner;
		public String foldername = "";
		public String searchfields = "";
		public String toemail = "";
		public String fromemail = "";
		public String subject = "";
		/** Epoch seconds; 0 when no range. */
		public long startdate;
		public long enddate;
	}

	/** An address-book entry of one owner. */
	public static class Contact {
		public String abid;
		public String owner;
		public String fname = "";
		public String lname = "";
		public String emailid = "";
		public String phoneno = "";
	}

	public final List<SmartFolder> smartFolders = new ArrayList<>();
	public final List<Contact> contacts = new ArrayList<>();
	public final List<Group> groups = new ArrayList<>();
	/** Feedback sent from the settings screen. */
	public final List<Map<String, String>> queries = new ArrayList<>();
	/** Each owner's blocked addresses (lower case), keyed by owner email (lower case). */
	public final Map<String, java.util.Set<String>> blocked = new HashMap<>();
	public final List<Account> accounts = new ArrayList<>();
	public final List<Mail> mails = new ArrayList<>();
	public final List<Folder> folders = new ArrayList<>();
	public final List<Activity> activities = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private long nextId = 1;
	private long lastDate;

	public Account account(String email) {
		for (Account a : accounts) {
			if (a.email.equalsIgnoreCase(email)) {
				return a;
			}
		}
		return null;
	}

	public Account byAuthid(String authid) {
		if (authid == null || authid.isEmpty()) {
			return null;
		}
		for (Account a : accounts) {
			if (authid.equals(a.authid)) {
				return a;
			}
		}
		return null;
	}

	public Account addAccount(String email, String password) {
		Account a = new Account();
		a.email = email;
		a.password = password;
		a.authid = UUID.randomUUID().toString();
		accounts.add(a);
		return a;
	}

	/** A new mail's id and date: ids count up, dates are epoch seconds and never repeat. */
	public long newId() {
		return nextId++;
	}

	public long newDate() {
		lastDate = Math.max(System.currentTimeMillis() / 1000, lastDate + 1);
		return lastDate;
	}

	/** Stores an owner's copy; the copy gets its own id. */
	public Mail addMail(Mail m) {
		m.id = newId();
		mails.add(m);
		return m;
	}

	/** The owner's mails in a box (folder: the folder's name, else ignored), newest first. */
	public List<Mail> list(String owner, String box, String folder) {
		List<Mail> out = where(mails, m -> m.owner.equalsIgnoreCase(owner) && m.box.equals(box)
				&& (!"folder".equals(box) || m.folder.equalsIgnoreCase(folder)));
		out.sort((a, b) -> Long.compare(b.messagedate, a.messagedate));
		return out;
	}

	/** The owner's copies whose composeid is in the comma list ids, in the box given (null: any box). */
	public List<Mail> byIds(String owner, String ids, String box) {
		List<String> wanted = new ArrayList<>();
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) {
				wanted.add(id.trim());
			}
		}
		return where(mails, m -> m.owner.equalsIgnoreCase(owner) && wanted.contains(m.composeid) && (box == null || m.box.equals(box)));
	}

	/** The owner's copies in one thread, oldest first. */
	public List<Mail> thread(String owner, String groupid) {
		List<Mail> out = where(mails, m -> m.owner.equalsIgnoreCase(owner) && m.groupid.equals(groupid));
		out.sort((a, b) -> Long.compare(a.messagedate, b.messagedate));
		return out;
	}

	/** Moves a copy to box (and folder); to trash it remembers where it was, out of trash it goes back. */
	public void move(Mail m, String box, String folder) {
		if ("trash".equals(box) && !"trash".equals(m.box)) {
			m.boxBeforeTrash = m.box;
			m.folderBeforeTrash = m.folder;
		}
		m.box = box;
		m.folder = folder == null ? "" : folder;
	}

	public void restore(Mail m) {
		boolean gone = m.boxBeforeTrash.isEmpty() || "folder".equals(m.boxBeforeTrash) && folder(m.owner, m.folderBeforeTrash) == null;
		move(m, gone ? "inbox" : m.boxBeforeTrash, gone ? "" : m.folderBeforeTrash);
	}

	/**
	 * Whether a mail of the folder's owner meets a smart folder's criteria. Codes (SmartFolder form):
	 * 1 today, 2 to toemail, 3 subject, 4 startdate..enddate, 5 also sent mail, 6 also trash, 7 from fromemail.
	 * Without 5/6 only received mail (inbox and folders) counts.
	 */
	public static boolean matches(Mail m, SmartFolder f) {
		List<String> codes = java.util.Arrays.asList(f.searchfields.replace(" ", "").split(","));
		if (!m.owner.equalsIgnoreCase(f.owner) || "sent".equals(m.box) && !codes.contains("5")
				|| "trash".equals(m.box) && !codes.contains("6")) {
			return false;
		}
		if (codes.contains("1")) {
			java.time.ZoneId zone = java.time.ZoneId.systemDefault();
			if (!java.time.Instant.ofEpochSecond(m.messagedate).atZone(zone).toLocalDate()
					.equals(java.time.LocalDate.now(zone))) {
				return false;
			}
		}
		return !(codes.contains("2") && !hasAddress(m.to + "," + m.cc + "," + m.bcc, f.toemail)
				|| codes.contains("7") && !hasAddress(m.from, f.fromemail)
				|| codes.contains("3") && !m.subject.toLowerCase().contains(f.subject.toLowerCase())
				|| codes.contains("4") && (m.messagedate < f.startdate || m.messagedate > f.enddate));
	}

	/** Whether a comma list of addresses holds address (case ignored). */
	public static boolean hasAddress(String list, String address) {
		for (String a : list.split(",")) {
			if (!a.trim().isEmpty() && a.trim().equalsIgnoreCase(address.trim())) {
				return true;
			}
		}
		return false;
	}

	public void log(String owner, String type, String composeid, String folder) {
		Activity a = new Activity();
		a.seq = newId();
		a.owner = owner;
		a.type = type;
		a.composeid = composeid;
		a.folder = folder == null ? "" : folder;
		activities.add(a);
	}

	public Folder folder(String owner, String name) {
		for (Folder f : folders) {
			if (f.owner.equalsIgnoreCase(owner) && f.name.equalsIgnoreCase(name.trim())) {
				return f;
			}
		}
		return null;
	}

	public List<Folder> folders(String owner) {
		return where(folders, f -> f.owner.equalsIgnoreCase(owner));
	}

	/** The entries of all that keep holds, in stored order. */
	private static <T> List<T> where(List<T> all, java.util.function.Predicate<T> keep) {
		List<T> out = new ArrayList<>();
		for (T t : all) {
			if (keep.test(t)) {
				out.add(t);
			}
		}
		return out;
	}

	public void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	public byte[] file(String name) {
		return files.get(name);
	}
}
