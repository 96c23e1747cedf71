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
	}

	public final List<Account> accounts = new ArrayList<>();
	private final Map<String, byte[]> files = new HashMap<>();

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

	public void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	public byte[] file(String name) {
		return files.get(name);
	}
}
