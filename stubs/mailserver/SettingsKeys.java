/* Stand-in mail server (see MailServer): settings, wallets, invites, groups and the profile. */
package mailserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class SettingsKeys {

	/** Credits a user earns when an address they invited signs up. */
	static final int CREDITS_PER_SIGNUP = 10;

	static void register(MailServer s) {
		Store st = s.store;
		s.on("queries", r -> {
			if (r.str("userName").trim().isEmpty() || r.str("userMsg").trim().isEmpty()) {
				return Reply.error("Name and message are required");
			}
			Map<String, String> q = new HashMap<>();
			for (String k : new String[]{"userName", "userEmail", "userPhone", "userMsg"}) {
				q.put(k, r.str(k));
			}
			st.queries.add(q);
			return Reply.ok("Thank you, we have received your message");
		});
		s.on("getWallet", r -> {
			int credits = earned(st, r.user) - r.user.redeemed;
			return Reply.ok().put("email", r.user.email).put("redeem", credits > 0 ? "Yes" : "No")
					.put("credits", String.valueOf(credits)).put("refsgnup", String.valueOf(signups(st, r.user).length()))
					.put("refusers", String.valueOf(r.user.invites.size())).put("phone", phone(r.user));
		});
		s.on("get_business_wallet", r -> Reply.ok().put("email", r.user.email)
				.put("credits_gained", String.valueOf(earned(st, r.user)))
				.put("credits_remain", String.valueOf(earned(st, r.user) - r.user.redeemedBusiness))
				.put("phone", phone(r.user)));
		s.on("get_business_wallet_user", r -> Reply.ok().put("refusers", signups(st, r.user)));
		s.on("setRedeem", r -> redeem(r, earned(st, r.user) - r.user.redeemed, false));
		s.on("setRedeem_bus", r -> redeem(r, earned(st, r.user) - r.user.redeemedBusiness, true));
		s.on("invite_list", r -> {
			JSONArray rows = new JSONArray();
			boolean all = true;
			for (Store.Contact c : st.contacts) {
				if (c.owner.equalsIgnoreCase(r.user.email)) {
					String id = r.user.invites.get(c.emailid.toLowerCase());
					all &= id != null;
					rows.put(new JSONObject().put("email", c.emailid).put("inviteid", id == null ? "" : id));
				}
			}
			if (rows.length() == 0) {
				return Reply.error("No contacts found");
			}
			return Reply.ok().put("allinvited", all ? "Yes" : "No").put("invite_list", rows);
		});
		s.on("invitemail_send", r -> {
			String[] list = r.str("iemail").split(",");
			for (String a : list) {
				if (!a.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return Reply.error(a.trim() + " is not a valid email address");
				}
			}
			for (String a : list) {
				invite(st, r.user, a);
			}
			return Reply.ok("Invitation has been sent");
		});
		s.on("invitemail_sendall", r -> {
			int before = r.user.invites.size();
			for (Store.Contact c : st.contacts) {
				if (c.owner.equalsIgnoreCase(r.user.email)) {
					invite(st, r.user, c.emailid);
				}
			}
			return r.user.invites.size() == before ? Reply.error("All contacts are already invited") : Reply.ok("Invitation has been sent");
		});
		s.on("view_groups", r -> {
			JSONArray rows = new JSONArray();
			for (Store.Group g : st.groups) {
				if (g.owner.equalsIgnoreCase(r.user.email)) {
					rows.put(new JSONObject().put("gid", g.gid).put("groupname", g.groupname).put("emailids", g.emailids));
				}
			}
			return Reply.ok().put("group_list", rows);
		});
		s.on("add_group", r -> saveGroup(st, r, null));
		s.on("edit_groups", r -> {
			for (Store.Group g : st.groups) {
				if (g.owner.equalsIgnoreCase(r.user.email) && g.gid.equals(r.str("gid"))) {
					return saveGroup(st, r, g);
				}
			}
			return Reply.error("Group not found");
		});
		s.on("change_password", r -> {
			if (!r.str("oldpassword").equals(r.user.password)) {
				return Reply.error("Current password is wrong");
			}
			if (r.str("newpassword").length() < 6) {
				return Reply.error("New password must have at least 6 characters");
			}
			r.user.password = r.str("newpassword");
			return Reply.ok("Password changed");
		});
		s.on("get_profile", r -> Reply.ok().put("email", r.user.email).put("name", r.user.name).put("phone", phone(r.user)));
		s.on("update_profile", r -> {
			if (r.str("name").trim().isEmpty()) {
				return Reply.error("Name is required");
			}
			r.user.name = r.str("name").trim();
			r.user.fields.put("contact", r.str("phone").trim());
			return Reply.ok("Profile updated");
		});
	}

	private static String phone(Store.Account a) {
		String p = a.fields.get("contact");
		return p == null ? "" : p;
	}

	/** The invited addresses that have an account here now, each with the credits it earned. */
	private static JSONArray signups(Store st, Store.Account user) throws Exception {
		JSONArray out = new JSONArray();
		for (String a : user.invites.keySet()) {
			if (st.account(a) != null) {
				out.put(new JSONObject().put("email", a).put("credits", String.valueOf(CREDITS_PER_SIGNUP)));
			}
		}
		return out;
	}

	private static int earned(Store st, Store.Account user) throws Exception {
		return signups(st, user).length() * CREDITS_PER_SIGNUP;
	}

	private static void invite(Store st, Store.Account user, String address) {
		String a = address.trim().toLowerCase();
		if (!a.isEmpty() && !a.equalsIgnoreCase(user.email) && !user.invites.containsKey(a)) {
			user.invites.put(a, String.valueOf(st.newId()));
		}
	}

	private static JSONObject redeem(Request r, int balance, boolean business) {
		int wanted;
		try {
			wanted = Integer.parseInt(r.str("credits").trim());
		} catch (NumberFormatException e) {
			return Reply.error("Invalid credits");
		}
		if (!r.str("phone").matches("\\d{10}")) {
			return Reply.error("Invalid mobile number");
		}
		if (balance <= 0 || wanted <= 0) {
			return Reply.error("No credits to redeem");
		}
		int amount = Math.min(wanted, balance);
		if (business) {
			r.user.redeemedBusiness += amount;
		} else {
			r.user.redeemed += amount;
		}
		return Reply.ok(amount + " credits redeemed to " + r.str("phone"));
	}

	private static JSONObject saveGroup(Store st, Request r, Store.Group group) {
		String name = r.str("groupname").trim();
		StringBuilder members = new StringBuilder();
		for (String a : r.str("emailids").split(",")) {
			if (!a.trim().isEmpty()) {
				members.append(members.length() == 0 ? "" : ",").append(a.trim());
			}
		}
		if (name.isEmpty() || members.length() == 0) {
			return Reply.error("Group name and members are required");
		}
		for (Store.Group g : st.groups) {
			if (g != group && g.owner.equalsIgnoreCase(r.user.email) && g.groupname.equalsIgnoreCase(name)) {
				return Reply.error("A group named " + name + " already exists");
			}
		}
		if (group == null) {
			group = new Store.Group();
			group.gid = String.valueOf(st.newId());
			group.owner = r.user.email;
			st.groups.add(group);
		}
		group.groupname = name;
		group.emailids = members.toString();
		return Reply.ok(r.key.equals("add_group") ? "Group added" : "Group updated");
	}
}
