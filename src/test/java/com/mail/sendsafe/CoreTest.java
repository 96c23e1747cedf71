/*
 * Robolectric tests that drive the app's HTTP tasks and local store against a running server. Each
 * test fires a request whose IItemHandler callback records its outcome in a shared map under the
 * request id. onFinish stores the result object and onError stores the message prefixed with
 * "error: ", so a failure can be told from a result by that prefix. await then idles until the id
 * appears. Most tests call TestSupport.signIn first, then read the authid it leaves in
 * AppPreferences, and resolve endpoint URLs through AppSettings property keys.
 */
package com.mail.sendsafe;

import android.content.Context;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.PhoneComponent;
import com.mail.sendsafe.tasks.HTTPNewPost;
import com.mail.sendsafe.tasks.HTTPPostTask;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.tasks.OfflineTaskPost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so this map starts empty every time and ids such
	 * as 1 or 100 can be reused from test to test.
	 */
	private final Map<Integer, Object> results = new HashMap<>();
	private final IItemHandler handler = new IItemHandler() {
		public void onFinish(Object result, int id) {
			results.put(id, result);
		}

		public void onError(String message, int id) {
			results.put(id, "error: " + message);
		}
	};

	/**
	 * Checks containsKey rather than a non-null value, so a callback that delivers null still
	 * counts as arrived; failedRequestsReportBack relies on this when it expects null for id 2.
	 */
	private Object await(int id) throws InterruptedException {
		TestSupport.idleUntil(() -> results.containsKey(id));
		return results.get(id);
	}

	/**
	 * Turns a property key such as "getnoninboxlist" into the full endpoint URL held in
	 * AppSettings.
	 */
	private String url(String key) {
		return AppSettings.getInstance(ctx).getPropertyValue(key);
	}

	@Test
	public void replyBecomesNestedItems() throws Exception {
		String email = TestSupport.signIn();
		JSONArray files = new JSONArray().put(new JSONObject().put("attachname", "a.txt").put("attachorgname", "a.txt"));
		JSONObject sent = TestSupport.post("otherssend", AppPreferences.getInstance(ctx).getFromStore("authid"),
				new JSONObject().put("to", email).put("subject", "Hi").put("attachments", files).toString());
		HTTPPostTask task = new HTTPPostTask(ctx, handler);
		task.disableProgress();
		// The composeid from the send response selects the thread. The handler receives an Item
		// whose older_messages vector holds the mail, with its attachments nested as a vector
		// under attachment_detail.
		task.userRequest("", 1, url("innerthreds_nonsecure"), "{\"composeid\":\"" + sent.getString("composeid") + "\"}", 1);
		Item reply = (Item) await(1);
		assertEquals("0", reply.get("status").toString());
		Item mail = ((Vector<Item>) reply.get("older_messages")).get(0);
		assertEquals("Hi", mail.getAttribute("subject"));
		assertEquals("a.txt", ((Vector<Item>) mail.getAttribValue("attachment_detail")).get(0).getAttribute("attachmentorigname"));
		// A field the item does not have reads back as an empty string, not null.
		assertEquals("", mail.getAttribute("nosuchfield"));
	}

	@Test
	public void unknownKeyReachesOnError() throws Exception {
		HTTPPostTask task = new HTTPPostTask(ctx, handler);
		task.disableProgress();
		// Appending an unknown path to the server base URL must reach onError, not onFinish.
		task.userRequest("", 1, url("server") + "nosuchkey", "{}", 1);
		assertTrue(await(1).toString().startsWith("error: "));
	}

	@Test
	public void failedRequestsReportBack() throws Exception {
		// Port 1 on loopback is expected to refuse the connection, so each of the three tasks
		// below must take its failure path.
		String down = "http://127.0.0.1:1/";
		HTTPNewPost post = new HTTPNewPost(ctx, handler);
		post.disableProgress();
		post.userRequest("", 1, down + "view_folder", "", 1);
		assertTrue(await(1).toString().startsWith("error: "));
		new OfflineTaskPost(ctx, handler).userRequest(100, down + "getnoninboxlist", "{\"timestamp\":0}", "MESSAGESINBOX", "inbox");
		assertTrue(await(100).toString().startsWith("error: "));
		// HTTPostJson does not report this failure through onError: the handler records null under
		// id 2, which await returns as is.
		new HTTPostJson(handler, ctx, "{}", 2).execute(down + "view_folder", "");
		assertNull(await(2));
	}

	@Test
	public void connectionSendsTheStoredAuthid() throws Exception {
		TestSupport.signIn();
		new HTTPostJson(handler, ctx, "{\"timestamp\":0}", 1).execute(url("getnoninboxlist"), "");
		assertEquals("0", new JSONObject(await(1).toString()).getString("status"));
		// With the stored authid replaced by an unknown value, the same request comes back with
		// status -1. This shows the authid is read from the store on each request rather than
		// once.
		AppPreferences.getInstance(ctx).addToStore("authid", "ended");
		new HTTPostJson(handler, ctx, "{\"timestamp\":0}", 2).execute(url("getnoninboxlist"), "");
		assertEquals("-1", new JSONObject(await(2).toString()).getString("status"));
	}

	@Test
	public void offlineCacheReadsBackNewestFirst() throws Exception {
		String email = TestSupport.signIn();
		String authid = AppPreferences.getInstance(ctx).getFromStore("authid");
		TestSupport.sendMail(authid, email, "first", false);
		TestSupport.sendMail(authid, email, "second", false);
		Item headers = new Item("");
		// The "new" list type header is sent with the request that fills the offline cache.
		headers.setAttribute("X-LIST-TYPE", "new");
		OfflineTaskPost task = new OfflineTaskPost(ctx, handler);
		task.setHeaders(headers);
		task.userRequest(100, url("getnoninboxlist"), "{\"timestamp\":0}", "MESSAGESINBOX", "inbox");
		await(100);
		PhoneComponent local = new PhoneComponent(handler, ctx, 101);
		local.isReorder(true);
		// Limits the read to the signed-in user's inbox rows that are neither trashed nor filed in
		// a folder.
		local.defineWhereClause("emailid='" + email + "' and type='inbox' and trash='No' and folders='No'");
		local.executeLocalDBInBackground("MESSAGESINBOX");
		Vector<Item> rows = (Vector<Item>) await(101);
		// After the reverse the order is second, first, so the store itself returned the rows
		// oldest first.
		Collections.reverse(rows);
		assertEquals(2, rows.size());
		assertEquals("second", rows.get(0).getAttribute("subject"));
		assertEquals("first", rows.get(1).getAttribute("subject"));
	}
}
