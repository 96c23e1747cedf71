/* Stand-in mail server (see MailServer): the address book and blocked addresses of each user. */
package mailserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

final class ContactKeys {

	private ContactKeys() {
	}

	static void register(MailServer s) {
		Store st = s.store;
		s.on("view_contacts", r -> list(st, r.user.email, "addressbook_detail", null));
		s.on("drop_contacts", r -> list(st, r.user.email, "addressbook_detail", null));
		s.on("block_user_list", r -> list(st, r.user.email, "addressbook_detail", blocked(st, r.user.email)));
		s.on("single_cont", r -> save(st, r.user.email, null, r.body));
		s.on("edit_contact", r -> save(st, r.user.email, contact(st, r.user.email, r.str("abid")), r.body));
		s.on("view_singlecontact", r -> {
			Store.Contact c = contact(st, r.user.email, r.str("abid"));
			return c == null ? msg(Reply.error("Contact not found")) : Reply.ok().put("contact_detail", new JSONArray().put(row(st, c)));
		});
		s.on("contact_delete", r -> {
			Store.Contact c = contact(st, r.user.email, r.str("abid"));
			if (c == null) {
				return msg(Reply.error("Contact not found"));
			}
			st.contacts.remove(c);
			return msg(Reply.ok("Contact deleted"));
		});
		s.on("unsubUser", r -> block(st, r.user.email, r.str("unsubscribeemail"), true));
		s.on("unblockUser", r -> block(st, r.user.email, r.str("unblockemail"), false));
		s.on("searchContacts", r -> {
			String q = r.str("searchdata").toLowerCase();
			JSONArray out = new JSONArray();
			for (Store.Contact c : st.contacts) {
				if (c.owner.equalsIgnoreCase(r.user.email) && !q.isEmpty()
						&& (c.emailid + " " + c.fname + " " + c.lname).toLowerCase().contains(q)) {
					out.put(new JSONObject().put("useremails", c.emailid));
				}
			}
			return Reply.ok().put("emails_det", out);
		});
		s.on("import_contacts", r -> {
			JSONArray list = r.body.optJSONArray("contacts");
			int added = 0;
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject c = list.getJSONObject(i);
				String email = c.optString("email").trim();
				if (byEmail(st, r.user.email, email) == null && save(st, r.user.email, null,
						new JSONObject().put("emailid", email).put("fname", c.optString("name"))).optString("status").equals("0")) {
					added++;
				}
			}
			return Reply.ok(added + " contacts synced");
		});
	}

	static Set<String> blocked(Store st, String owner) {
		return st.blocked.computeIfAbsent(owner.toLowerCase(), k -> new HashSet<>());
	}

	private static JSONObject msg(JSONObject reply) throws Exception {
		return reply.put("msg", reply.optString("statusdescription"));
	}

	private static Store.Contact contact(Store st, String owner, String abid) {
		for (Store.Contact c : st.contacts) {
			if (c.owner.equalsIgnoreCase(owner) && c.abid.equals(abid)) {
				return c;
			}
		}
		return null;
	}

	private static Store.Contact byEmail(Store st, String owner, String email) {
		for (Store.Contact c : st.contacts) {
			if (c.owner.equalsIgnoreCase(owner) && c.emailid.equalsIgnoreCase(email)) {
				return c;
			}
		}
		return null;
	}

	private static JSONObject row(Store st, Store.Contact c) throws Exception {
		return new JSONObject().put("abid", c.abid).put("emailid", c.emailid).put("fname", c.fname)
				.put("lname", c.lname).put("phoneno", c.phoneno)
				.put("blockflag", blocked(st, c.owner).contains(c.emailid.toLowerCase()) ? "1" : "0");
	}

	/** The owner's contacts, leaving out the addresses in skip. */
	private static JSONObject list(Store st, String owner, String key, Set<String> skip) throws Exception {
		JSONArray out = new JSONArray();
		for (Store.Contact c : st.contacts) {
			if (c.owner.equalsIgnoreCase(owner) && (skip == null || !skip.contains(c.emailid.toLowerCase()))) {
				out.put(row(st, c));
			}
		}
		return Reply.ok().put(key, out);
	}

	/** Adds a contact (c null) or changes c; an address is one contact per owner. */
	private static JSONObject save(Store st, String owner, Store.Contact c, JSONObject b) throws Exception {
		String email = b.optString("emailid").trim();
		if (email.isEmpty() || !email.contains("@")) {
			return msg(Reply.error("Enter a valid email address"));
		}
		Store.Contact same = byEmail(st, owner, email);
		if (same != null && same != c) {
			return msg(Reply.error("Contact already exists"));
		}
		boolean add = c == null;
		if (add) {
			c = new Store.Contact();
			c.abid = String.valueOf(st.newId());
			c.owner = owner;
			st.contacts.add(c);
		}
		c.emailid = email;
		c.fname = b.optString("fname").trim();
		c.lname = b.optString("lname").trim();
		c.phoneno = b.optString("phoneno").trim();
		return msg(Reply.ok(add ? "Contact added" : "Contact updated"));
	}

	private static JSONObject block(Store st, String owner, String email, boolean block) throws Exception {
		email = email.trim().toLowerCase();
		if (email.isEmpty()) {
			return Reply.error("Enter email address");
		}
		Set<String> set = blocked(st, owner);
		if (block ? !set.add(email) : !set.remove(email)) {
			return Reply.error(block ? "User already blocked" : "User is not blocked");
		}
		return Reply.ok(block ? "User blocked" : "User unblocked");
	}
}
