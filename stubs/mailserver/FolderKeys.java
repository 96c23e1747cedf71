/* Stand-in mail server (see MailServer): each user's named folders, their mail, and smart folders' mail. */
package mailserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class FolderKeys {

	static void register(MailServer s) {
		Store st = s.store;
		s.on("view_folder", r -> {
			JSONArray out = new JSONArray();
			for (Store.Folder f : st.folders(r.user.email)) {
				out.put(new JSONObject().put("fid", f.fid).put("foldername", f.name));
			}
			return Reply.ok().put("folder_detail", out);
		});
		s.on("folder_cr", r -> {
			String name = r.str("foldername").trim();
			if (name.isEmpty()) {
				return Reply.error("Enter Folder Name");
			}
			if (st.folder(r.user.email, name) != null) {
				return Reply.error("Folder " + name + " already exists");
			}
			Store.Folder f = new Store.Folder();
			f.fid = String.valueOf(st.newId());
			f.owner = r.user.email;
			f.name = name;
			st.folders.add(f);
			return Reply.ok("Folder " + name + " created");
		});
		s.on("delete_folder", r -> {
			List<String> fids = java.util.Arrays.asList(r.str("fid").replace(" ", "").split(","));
			int n = 0;
			for (Store.Folder f : st.folders(r.user.email)) {
				if (fids.contains(f.fid)) {
					for (Store.Mail m : st.list(f.owner, "folder", f.name)) {
						st.move(m, "inbox", "");
					}
					st.folders.remove(f);
					n++;
				}
			}
			n += st.smartFolders.removeIf(f -> f.owner.equalsIgnoreCase(r.user.email) && fids.contains(f.sfid)) ? 1 : 0;
			return n == 0 ? Reply.error("Folder not found") : Reply.ok("Folder deleted");
		});
		s.on("folder_nonsecure", r -> MailKeys.byTime(st, r, MailKeys.view(st, r, "folder", r.str("foldername"), false)));
		s.on("folder_secure", r -> MailKeys.byTime(st, r, MailKeys.view(st, r, "folder", r.str("foldername"), true)));
		s.on("folder_newnonsecuredetails", r -> {
			long end = r.body.optLong("newtimestamp");
			List<Store.Mail> mails = MailKeys.view(st, r, "folder", r.str("foldername"), false);
			mails.removeIf(m -> m.messagedate <= r.body.optLong("starttimestamp") || end > 0 && m.messagedate > end);
			return Reply.ok().put("mail_detail", MailKeys.json(st, MailKeys.rows(mails)));
		});
		s.on("folder_nonsearch", r -> MailKeys.byPage(st, r, MailKeys.search(r, inFolder(st, r, false))));
		s.on("folder_sce_search", r -> MailKeys.byPage(st, r, MailKeys.search(r, inFolder(st, r, true))));
		s.on("InboxTofolder", r -> {
			String name = r.str("foldername").trim();
			Store.Folder f = st.folder(r.user.email, name);
			return f == null ? Reply.error("Folder " + name + " not found")
					: MailKeys.move(st, r, m -> "inbox".equals(m.box), "folder", f.name, "inboxtofolder", "moved to " + f.name);
		});
		// the smart folder screens send their sfid as foldername: then the mails may be in any box
		s.on("folderToInbox", r -> MailKeys.move(st, r, from(st, r, false), "inbox", "", "foldertoinbox", "moved to Inbox"));
		s.on("foldertotrash", r -> MailKeys.move(st, r, from(st, r, true), "trash", null, "foldertotrash", "moved to Trash"));
		s.on("smartfolder_search", r -> {
			Store.SmartFolder f = SmartFolderKeys.smartFolder(st, r.user.email, r.str("sfid"));
			if (f == null) {
				return Reply.error("Smart folder not found");
			}
			// the Normal tab sends server "Yes", the Secure tab "No"
			return MailKeys.byPage(st, r, smartMails(st, f, "No".equalsIgnoreCase(r.str("server"))));
		});
	}

	/** A folder's mails, or a smart folder's when foldername is its sfid (as the smart folder tabs send it). */
	private static List<Store.Mail> inFolder(Store st, Request r, boolean secure) {
		Store.SmartFolder f = SmartFolderKeys.smartFolder(st, r.user.email, r.str("foldername"));
		return f != null ? smartMails(st, f, secure) : MailKeys.view(st, r, "folder", r.str("foldername"), secure);
	}

	private static List<Store.Mail> smartMails(Store st, Store.SmartFolder f, boolean secure) {
		List<Store.Mail> mails = new ArrayList<>();
		for (Store.Mail m : st.mails) {
			if (m.secure == secure && Store.matches(m, f)) {
				mails.add(m);
			}
		}
		mails.sort((a, b) -> Long.compare(b.messagedate, a.messagedate));
		return mails;
	}

	private static java.util.function.Predicate<Store.Mail> from(Store st, Request r, boolean anyBox) {
		Store.Folder f = st.folder(r.user.email, r.str("foldername"));
		if (f != null) {
			return m -> "folder".equals(m.box) && m.folder.equalsIgnoreCase(f.name);
		}
		return m -> anyBox ? !"trash".equals(m.box) : "folder".equals(m.box) || "trash".equals(m.box);
	}
}
