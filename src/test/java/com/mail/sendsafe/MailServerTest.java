package com.mail.sendsafe;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the stand-in mail server that the app's lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class MailServerTest {

	private static String signUp(String email) throws Exception {
		return TestSupport.post("new_accountsetup", null, "{\"email\":\"" + email + "\",\"password\":\"pw\"}").getString("authid");
	}

	private static String subjects(JSONObject reply) throws Exception {
		JSONArray rows = reply.getJSONArray("mail_detail");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.length(); i++) {
			b.append(rows.getJSONObject(i).getString("subject")).append(';');
		}
		return b.toString();
	}

	@Test
	public void sentMailReachesInboxAndSentNewestFirst() throws Exception {
		String bob = "bob" + System.nanoTime() + "@x.com";
		String alice = signUp("alice" + System.nanoTime() + "@x.com");
		String bobId = signUp(bob);
		TestSupport.sendMail(alice, bob, "first", false);
		TestSupport.sendMail(alice, bob, "second", false);
		String page = "{\"timestamp\":0}";
		assertEquals("second;first;", subjects(TestSupport.post("getnoninboxlist", bobId, page, "X-LIST-TYPE", "new")));
		assertEquals("second;first;", subjects(TestSupport.post("getSentnonsecure", alice, page, "X-LIST-TYPE", "new")));
		assertEquals("", subjects(TestSupport.post("getSecureinbox", bobId, "{\"timestamp\":\"0\"}", "X-LIST-TYPE", "new")));
	}

	@Test
	public void trashThenRestoreReturnsMailToItsFolder() throws Exception {
		String bob = "bob" + System.nanoTime() + "@x.com";
		String bobId = signUp(bob);
		String id = TestSupport.sendMail(signUp("carol" + System.nanoTime() + "@x.com"), bob, "report", false).getString("composeid");
		String work = "{\"foldername\":\"Work\",\"timestamp\":0}";
		TestSupport.post("folder_cr", bobId, work);
		TestSupport.post("InboxTofolder", bobId, work, "X-BSECURE-IDS", id);
		TestSupport.post("foldertotrash", bobId, work, "X-BSECURE-IDS", id);
		assertEquals("", subjects(TestSupport.post("folder_nonsecure", bobId, work, "X-LIST-TYPE", "new")));
		assertEquals("0", TestSupport.post("moveMailFromTrash", bobId, "{}", "X-BSECURE-IDS", id).getString("status"));
		assertEquals("report;", subjects(TestSupport.post("folder_nonsecure", bobId, work, "X-LIST-TYPE", "new")));
		assertEquals("", subjects(TestSupport.post("getnoninboxlist", bobId, "{\"timestamp\":0}", "X-LIST-TYPE", "new")));
	}
}
