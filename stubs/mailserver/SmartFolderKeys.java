/* Stand-in mail server (see MailServer): each user's smart folders (saved searches). */
package mailserver;

import org.json.JSONArray;
import org.json.JSONObject;

final class SmartFolderKeys {

	private SmartFolderKeys() {
	}

	static void register(MailServer s) {
		Store st = s.store;
		// folder_details for the list; folder_detail (fid) for the app's offline copy (OfflineNewPost).
		s.on("view_smartfolders", r -> {
			JSONArray out = new JSONArray();
			JSONArray offline = new JSONArray();
			for (Store.SmartFolder f : st.smartFolders) {
				if (f.owner.equalsIgnoreCase(r.user.email)) {
					out.put(new JSONObject().put("sfid", f.sfid).put("foldername", f.foldername));
					offline.put(new JSONObject().put("fid", f.sfid).put("foldername", f.foldername));
				}
			}
			return Reply.ok().put("folder_details", out).put("folder_detail", offline);
		});
		s.on("add_smartfolder", r -> save(st, r.user.email, null, r.body));
		s.on("edit_smartfolder", r -> {
			Store.SmartFolder f = smartFolder(st, r.user.email, r.str("sfid"));
			return f == null ? Reply.error("Smart folder not found") : save(st, r.user.email, f, r.body);
		});
		s.on("view_singlesmartfolder", r -> {
			Store.SmartFolder f = smartFolder(st, r.user.email, r.str("sfid"));
			if (f == null) {
				return Reply.error("Smart folder not found");
			}
			return Reply.ok().put("folder_details", new JSONArray().put(new JSONObject().put("foldername", f.foldername)
					.put("searchfields", f.searchfields).put("subject", f.subject).put("toemail", f.toemail)
					.put("fromemail", f.fromemail).put("startdate", String.valueOf(f.startdate))
					.put("enddate", String.valueOf(f.enddate))));
		});
		s.on("delete_smartfolder", r -> {
			Store.SmartFolder f = smartFolder(st, r.user.email, r.str("sfid"));
			if (f == null) {
				return Reply.error("Smart folder not found");
			}
			st.smartFolders.remove(f);
			return Reply.ok("Smart folder deleted");
		});
	}

	static Store.SmartFolder smartFolder(Store st, String owner, String sfid) {
		for (Store.SmartFolder f : st.smartFolders) {
			if (f.owner.equalsIgnoreCase(owner) && f.sfid.equals(sfid)) {
				return f;
			}
		}
		return null;
	}

	/** Adds a smart folder (f null) or changes f; names are unique per owner. */
	private static JSONObject save(Store st, String owner, Store.SmartFolder f, JSONObject b) throws Exception {
		String name = b.optString("foldername").trim();
		if (name.isEmpty()) {
			return Reply.error("Enter Smart Folder Name");
		}
		for (Store.SmartFolder o : st.smartFolders) {
			if (o != f && o.owner.equalsIgnoreCase(owner) && o.foldername.equalsIgnoreCase(name)) {
				return Reply.error("Smart folder already exists");
			}
		}
		boolean add = f == null;
		if (add) {
			f = new Store.SmartFolder();
			f.sfid = String.valueOf(st.newId());
			f.owner = owner;
			st.smartFolders.add(f);
		}
		f.foldername = name;
		f.searchfields = b.optString("searchfields").trim();
		f.toemail = b.optString("toemail").trim();
		f.fromemail = b.optString("fromemail").trim();
		f.subject = b.optString("subject").trim();
		f.startdate = b.optLong("startdate");
		f.enddate = b.optLong("enddate");
		return Reply.ok(add ? "Smart folder created" : "Smart folder updated");
	}
}
