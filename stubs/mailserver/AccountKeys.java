/*
 * Stand-in mail server (see MailServer): sign-up, sign-in, the user's details, linked Gmail and
 * Outlook accounts (mailboxes of this same server, linked through the sign-in service's redirect
 * page) and the import status of each account.
 */
package mailserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class AccountKeys {

	/** Mails the import takes in per status request. */
	static final int BATCH = 10;
	private static final String[] FORM = {"uname", "lname", "altemail", "contact", "incoming", "incomingport",
			"incomingsecure", "ip", "regid"};

	static void register(MailServer s) {
		Store st = s.store;
		// sign-in service hand-offs not yet redeemed: token -> primary email ("" on a first run)
		Map<String, String> pending = new HashMap<>();
		s.on("new_accountsetup", (MailServer.OpenHandler) r -> {
			String email = r.str("email").trim();
			if (!email.contains("@") || r.str("password").isEmpty()) {
				return Reply.error("Enter a valid email address and password");
			}
			if (st.account(email) != null) {
				return Reply.error("An account with " + email + " already exists");
			}
			Store.Account a = st.addAccount(email, r.str("password"));
			a.name = (r.str("uname") + " " + r.str("lname")).trim();
			for (String f : FORM) {
				a.fields.put(f, r.str(f));
			}
			return Reply.ok("Your account <b>" + email + "</b> is created").put("authid", a.authid)
					.put("newuser", "New User");
		});
		s.on("login", (MailServer.OpenHandler) r -> {
			Store.Account a = st.account(r.str("email").trim());
			if (a == null || !a.password.equals(r.str("password"))) {
				return Reply.error("Invalid email or password");
			}
			JSONObject reply = incomingOk(a) ? Reply.ok("Signed in")
					: status("2", "The incoming server " + a.fields.get("incoming") + " failed");
			return reply.put("authid", a.authid).put("email", a.email);
		});
		s.on("revover", r -> {
			if (r.str("altemail").equalsIgnoreCase(r.user.email)) {
				return Reply.error("Recovery mail must differ from the account's");
			}
			for (String f : new String[]{"altemail", "contact", "ip", "regid"}) {
				r.user.fields.put(f, r.str(f));
			}
			return Reply.ok("Recovery mail saved");
		});
		s.on("get_userdetails", r -> Reply.ok().put("password", r.user.password)
				.put("incoming", field(r.user, "incoming")).put("incomingport", field(r.user, "incomingport"))
				.put("incomingsecure", field(r.user, "incomingsecure")));
		s.on("update_userdetails", r -> {
			if (!r.str("password").isEmpty()) {
				r.user.password = r.str("password");
			}
			for (String f : new String[]{"incoming", "incomingport", "incomingsecure"}) {
				r.user.fields.put(f, r.str(f));
			}
			return incomingOk(r.user) ? Reply.ok("Incoming server settings saved")
					: Reply.error("Settings saved, but the incoming server " + r.str("incoming") + " cannot be reached");
		});
		s.on("get_accounts", r -> {
			JSONArray rows = new JSONArray();
			for (Store.Account a : group(st, primary(st, r.user))) {
				rows.put(new JSONObject().put("email", a.email).put("authid", a.authid));
			}
			return Reply.ok().put("authid_details", rows);
		});
		s.on("remove_account", r -> {
			Store.Account main = primary(st, r.user);
			Store.Account gone = st.account(r.str("accountemail"));
			if (gone == null || !group(st, main).contains(gone)) {
				return Reply.error("No such account");
			}
			if (gone == main) {
				st.accounts.removeAll(group(st, main));
				return Reply.ok("All accounts removed");
			}
			gone.fields.remove("primary");
			gone.authid = UUID.randomUUID().toString();
			return Reply.ok(gone.email + " removed").put("authid", main.authid);
		});
		s.on("removeaccountdeviceid", r -> {
			r.user.fields.remove("regid");
			return Reply.ok();
		});
		s.on("fetchFolders", r -> {
			JSONArray rows = new JSONArray();
			for (Store.Folder f : st.folders) {
				if (f.owner.equalsIgnoreCase(r.user.email)) {
					rows.put(new JSONObject().put("fid", f.fid).put("foldername", f.name));
				}
			}
			return Reply.ok().put("folder_detail", rows);
		});
		for (String p : new String[]{"gmail", "outlook"}) {
			s.on(p + "_setup", (MailServer.OpenHandler) r -> {
				String token = UUID.randomUUID().toString();
				pending.put(token, r.user == null ? "" : primary(st, r.user).email);
				return status("1", "Sign in").put("authurl", "http://127.0.0.1:" + MailServer.PORT + "/signin/" + p + "/" + token);
			});
			// the redirect page of the sign-in service: rest is the hand-off token, body names who signed in
			s.on("inbox" + p, (MailServer.OpenHandler) r -> {
				String main = pending.remove(r.rest);
				String email = r.str("email").trim();
				if (main == null || !email.contains("@")) {
					return status("1", "Sign-in cancelled");
				}
				Store.Account a = st.account(email);
				boolean known = a != null && (main.isEmpty() || main.equalsIgnoreCase(field(a, "primary")));
				if (a == null) {
					a = st.addAccount(email, UUID.randomUUID().toString());
				}
				if (!known) {
					a.fields.put("folders", "0");
					if (!main.isEmpty() && !main.equalsIgnoreCase(email)) {
						a.fields.put("primary", main);
					}
				}
				return status(known ? "0" : "2", "").put("authid", a.authid).put("email", a.email);
			});
			s.on("get_" + p + "folders", r -> {
				r.user.fields.put("folders", "1");
				r.user.fields.put("regid", r.str("regid"));
				return Reply.ok("Folders ready");
			});
			s.on("setcheck" + p + "state", r -> {
				r.user.fields.put("regid", r.str("regid"));
				return Reply.ok();
			});
		}
		for (String k : new String[]{"gmailmailscount", "outlookdownloadcount"}) {
			s.on(k, r -> "0".equals(field(r.user, "folders")) ? status("0", "Configuring") : Reply.error("Configured"));
		}
		for (String k : new String[]{"gmailmailsdownloadcount", "outlookmailsdownloadcount", "othersmailsdownloadcount"}) {
			s.on(k, r -> progress(st, r.user, "downloaded"));
		}
		for (String k : new String[]{"gmailmailsupdatecount", "outlookmailsupdatecount"}) {
			s.on(k, r -> progress(st, r.user, "updated"));
		}
		s.on("all_check_status", r -> !"0".equals(field(r.user, "folders"))
				&& count(field(r.user, "downloaded")) >= total(st, r.user) ? Reply.error("Mails loaded") : status("0", "Loading"));
	}

	/** Status "0" with the import's count while it runs, taking in one more batch; done: "1". */
	private static JSONObject progress(Store st, Store.Account a, String field) throws Exception {
		int total = total(st, a);
		int done = count(field(a, field));
		if (done >= total) {
			return Reply.error("Mails loaded");
		}
		a.fields.put(field, String.valueOf(Math.min(total, done + BATCH)));
		return status("0", "Loading").put("dowloaded_mails", String.valueOf(done)).put("totalmails", String.valueOf(total));
	}

	private static int total(Store st, Store.Account a) {
		int n = 0;
		for (Store.Mail m : st.mails) {
			if (m.owner.equalsIgnoreCase(a.email)) {
				n++;
			}
		}
		return n;
	}

	private static int count(String v) {
		return v.isEmpty() ? 0 : Integer.parseInt(v);
	}

	/** This server reads only its own mailboxes: an incoming server elsewhere cannot be reached. */
	private static boolean incomingOk(Store.Account a) {
		String host = field(a, "incoming");
		return host.isEmpty() || host.equals("127.0.0.1") || host.equalsIgnoreCase("localhost");
	}

	private static Store.Account primary(Store st, Store.Account a) {
		Store.Account main = st.account(field(a, "primary"));
		return main == null ? a : main;
	}

	/** The primary account and the accounts linked to it. */
	private static java.util.List<Store.Account> group(Store st, Store.Account main) {
		java.util.List<Store.Account> out = new java.util.ArrayList<>();
		for (Store.Account a : st.accounts) {
			if (a == main || main.email.equalsIgnoreCase(field(a, "primary"))) {
				out.add(a);
			}
		}
		return out;
	}

	private static String field(Store.Account a, String name) {
		String v = a.fields.get(name);
		return v == null ? "" : v;
	}

	private static JSONObject status(String status, String description) throws Exception {
		return Reply.ok(description).put("status", status);
	}
}
