/*
 * Tests writing and sending mail from the main screen: delivery, duplicate sends, attachments,
 * reply and forward, the offline outbox, drafts and address checks. The setup signs in two
 * accounts, keeping the first as recipient Bob with his authid while the second stays the sender,
 * opens the main screen bound to a hand-made DownloadService, and switches Settings' Secure switch
 * off. Robolectric only records started services, so handOver feeds each recorded intent that has
 * an action to service.onStartCommand, and deliver waits until App_Table's outbox count reads "0".
 * Delivery is checked on the server through TestSupport.post with Bob's authid, and in the app's
 * lists through show(); compose, text, show and rowAction are static helpers.
 */
package com.mail.sendsafe;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.services.DownloadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Iterator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Write and send mail, drafts and the outbox, from the main screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppPreferences prefs = AppPreferences.getInstance(app);
	/**
	 * Recipient's address and authid, taken from the first signIn before the second one makes
	 * another account current.
	 */
	private String bob, bobAuth;
	/**
	 * Created by hand and fed intents in handOver; open() replaces it when the app is reopened.
	 */
	private DownloadService service;
	private Bsecure main;

	@Before
	public void start() throws Exception {
		bob = TestSupport.signIn();
		bobAuth = prefs.getFromStore("authid");
		// The second signIn overwrites the stored authid, so the signed-in sender differs from
		// Bob.
		TestSupport.signIn();
		open();
		// these tests send normal mail: the user turns Settings' Secure switch off
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
		((Switch) SettingsTest.next(main).findViewById(R.id.secure_onoff)).performClick();
	}

	/** The app opens: the main screen binds to the outbox sender, which the system makes for it. */
	private void open() {
		// Robolectric does not bind real services; registering this instance's binder for the
		// DownloadService component makes the main screen's bindService connect to it.
		service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
		main = TestSupport.mainScreen();
	}

	/**
	 * A null recipient or subject leaves the field as the intent filled it, which reply, forward
	 * and draft checks rely on.
	 */
	static ComposeAcivity compose(Intent intent, String to, String subject) {
		ComposeAcivity c = Robolectric.buildActivity(ComposeAcivity.class, intent).setup().get();
		if (to != null)
			((EditText) c.findViewById(R.id.compose_to)).setText(to);
		if (subject != null)
			((EditText) c.findViewById(R.id.compose_subject)).setText(subject);
		return c;
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * The compose intent started by the floating button, taken off the started-activity queue.
	 */
	private Intent fab() {
		main.findViewById(R.id.fab).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Hands the service the intents the app started, as the system would. */
	private void handOver() {
		// Idling first lets posted work start its services before the queue is drained.
		shadowOf(Looper.getMainLooper()).idle();
		// Drains every recorded start; only intents with an action go to onStartCommand, with
		// flags 0 and start id 1.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			if (i.getAction() != null)
				service.onStartCommand(i, 0, 1);
	}

	private void deliver() throws Exception {
		handOver();
		// The outbox count is returned as a string, so the empty state is "0".
		TestSupport.idleUntil(() -> "0".equals(new App_Table(app).getOutBoxCount()));
	}

	private JSONObject newest(String authid) throws Exception {
		// Lists mail with a timestamp of 0 and X-LIST-TYPE "new"; the first entry of mail_detail
		// is taken as the newest.
		return TestSupport.post("getnoninboxlist", authid, "{\"timestamp\":0}", "X-LIST-TYPE", "new")
				.getJSONArray("mail_detail").getJSONObject(0);
	}

	/** Opens a drawer entry and waits for its list to show rows. */
	static RecyclerView show(Bsecure main, int drawerItem, int rows) throws Exception {
		main.onDrawerItem(drawerItem);
		// The list fragment's recycler view can be replaced, so it is looked up again each poll
		// and returned only when it has exactly the expected row count.
		TestSupport.idleUntil(() -> main.findViewById(R.id.recycler_view) != null
				&& ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == rows);
		return (RecyclerView) main.findViewById(R.id.recycler_view);
	}

	/** Selects a row by its icon and runs an action of the list's action mode (delete, deny, allow). */
	static void rowAction(Fragment list, RecyclerView rows, int position, int action) throws Exception {
		// Clicking a row's icon selects it and starts the fragment's action mode, whose menu is
		// reached through its private actionMode field.
		SentTest.row(rows, position).findViewById(R.id.icon_container).performClick();
		Field mode = list.getClass().getDeclaredField("actionMode");
		mode.setAccessible(true);
		((ActionMode) mode.get(list)).getMenu().performIdentifierAction(action, 0);
	}

	@Test
	public void sendsToAnotherAccount() throws Exception {
		ComposeAcivity c = compose(fab(), bob, "Hello Bob");
		c.findViewById(R.id.compose_send).performClick();
		// The compose screen closes on send; delivery happens later through the service.
		assertTrue(c.isFinishing());
		deliver();
		assertEquals("Hello Bob", newest(bobAuth).getString("subject"));
		RecyclerView sent = show(main, R.id.nav_sent, 1);
		assertEquals("Hello Bob", ((com.mail.sendsafe.adapter.SentmailAdapter) sent.getAdapter()).getItems().get(0).getAttribute("subject"));
	}

	@Test
	public void twoMailsSentTogetherGoOnceEach() throws Exception {
		compose(fab(), bob, "One").findViewById(R.id.compose_send).performClick();
		compose(fab(), bob, "Two").findViewById(R.id.compose_send).performClick();
		deliver();
		// The pause and extra idle give a repeated send time to arrive before the inbox is counted
		// as exactly 2.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, mailserver.MailServer.shared().store.list(bob, "inbox", "").size());
	}

	@Test
	public void sendsAnAttachmentTheRecipientDownloads() throws Exception {
		File file = new File(app.getCacheDir(), "notes.txt");
		byte[] bytes = "attached bytes".getBytes("UTF-8");
		Files.write(file.toPath(), bytes);
		ComposeAcivity c = compose(fab(), bob, "With file");
		c.findViewById(R.id.compose_attach).performClick();
		// Answers the file picker the attach button started with the file's URI.
		shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		c.findViewById(R.id.compose_send).performClick();
		deliver();
		String id = newest(bobAuth).getString("composeid");
		JSONObject attachment = TestSupport.post("innerthreds_nonsecure", bobAuth, "{\"composeid\":\"" + id + "\"}")
				.getJSONArray("older_messages").getJSONObject(0).getJSONArray("attachment_detail").getJSONObject(0);
		assertEquals("notes.txt", attachment.getString("attachmentname"));
		// The download URL is the filedownload setting followed by the stored attachmentorigname;
		// its bytes must equal those written.
		String url = AppSettings.getInstance(app).getPropertyValue("filedownload") + attachment.getString("attachmentorigname");
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}

	@Test
	public void replyReplyAllAndForwardFillFromTheMessageAndTheReplyJoinsItsThread() throws Exception {
		String me = prefs.getFromStore("email");
		// Bob writes to the sender and to Carol, giving reply-all a third address to keep.
		TestSupport.sendMail(bobAuth, me + ",carol@mail.test", "Topic", false);
		String id = newest(prefs.getFromStore("authid")).getString("composeid");
		JSONObject json = TestSupport.post("innerthreds_nonsecure", prefs.getFromStore("authid"), "{\"composeid\":\"" + id + "\"}")
				.getJSONArray("older_messages").getJSONObject(0);
		Item message = new Item("");
		// Copies each JSON key into an Item as a string, as the message screen would pass it.
		for (Iterator<String> k = json.keys(); k.hasNext(); ) {
			String key = k.next();
			message.setAttribute(key, json.optString(key));
		}
		main.showReplyAllMessage(message);
		// Reply-all addresses Bob and Carol, leaving the sender out.
		assertEquals(bob + ",carol@mail.test", text(compose(shadowOf(main).getNextStartedActivity(), null, null), R.id.compose_to));
		main.showForwordMessage(message);
		ComposeAcivity forward = compose(shadowOf(main).getNextStartedActivity(), null, null);
		assertEquals("Fwd: Topic", text(forward, R.id.compose_subject));
		assertEquals("", text(forward, R.id.compose_to));
		main.showReplyMessage(message);
		ComposeAcivity reply = compose(shadowOf(main).getNextStartedActivity(), null, null);
		assertEquals(bob, text(reply, R.id.compose_to));
		assertEquals("Re: Topic", text(reply, R.id.compose_subject));
		// The reply's body ends with a quote line naming Bob followed by the original text.
		assertTrue(text(reply, R.id.compose_message).endsWith(bob + " wrote:\nTopic"));
		reply.findViewById(R.id.compose_send).performClick();
		deliver();
		// The reply carries the composeid, so the thread Bob sees holds two messages.
		assertEquals(2, TestSupport.post("innerthreds_nonsecure", bobAuth, "{\"composeid\":\"" + id + "\"}")
				.getJSONArray("older_messages").length());
	}

	@Test
	public void offlineMailWaitsInTheOutboxAndGoesWhenTheNetworkReturns() throws Exception {
		ShadowConnectivityManager net = shadowOf(app.getSystemService(ConnectivityManager.class));
		// A null active network plus the connectivity broadcast makes the app treat the device as
		// offline.
		net.setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		compose(fab(), bob, "Later").findViewById(R.id.compose_send).performClick();
		handOver();
		RecyclerView outbox = show(main, R.id.nav_outbox, 1);
		TextView count = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_outbox)
				.getActionView().findViewById(R.id.nav_count);
		assertEquals("1", count.getText().toString());
		net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Reporting a connected Wi-Fi network is what triggers sending the queued mail.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		deliver();
		TestSupport.idleUntil(() -> outbox.getAdapter().getItemCount() == 0);
		// With the outbox empty, the badge shows nothing rather than "0".
		assertEquals("", count.getText().toString());
		assertEquals("Later", newest(bobAuth).getString("subject"));
	}

	@Test
	public void mailLeftInTheOutboxGoesWhenTheAppOpensAgainOnline() throws Exception {
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// Saved so the online state can be restored after the app closes.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		compose(fab(), bob, "Waiting").findViewById(R.id.compose_send).performClick();
		handOver();
		// Destroying the service stands for the app being closed with mail still queued.
		service.onDestroy();
		shadowOf(cm).setActiveNetworkInfo(online);
		// the system keeps its last connectivity report for each new listener
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// A new service and main screen, as on a fresh app start.
		open();
		deliver();
		assertEquals("Waiting", newest(bobAuth).getString("subject"));
	}

	@Test
	public void leavingAStartedMailKeepsADraftThatOpensSendsAndDeletes() throws Exception {
		// Leaving a started mail saves it as a draft and shows R.string.compose_draft_saved.
		compose(fab(), bob, "Draft one").onBackPressed();
		assertEquals(app.getString(R.string.compose_draft_saved), ShadowToast.getTextOfLatestToast());
		compose(fab(), null, "Draft two").onBackPressed();
		RecyclerView drafts = show(main, R.id.nav_drafts, 2);
		// As the checks show, position 1 holds "Draft one".
		drafts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.message_container).performClick();
		ComposeAcivity opened = compose(shadowOf(main).getNextStartedActivity(), null, null);
		assertEquals(bob, text(opened, R.id.compose_to));
		assertEquals("Draft one", text(opened, R.id.compose_subject));
		opened.findViewById(R.id.compose_send).performClick();
		// Sending an opened draft removes it, leaving one draft.
		assertEquals("1", new App_Table(app).getDraftCount());
		rowAction(main.getSupportFragmentManager().findFragmentById(R.id.container), drafts, 0, R.id.action_delete);
		TestSupport.idleUntil(() -> drafts.getAdapter().getItemCount() == 0);
		assertEquals("0", new App_Table(app).getDraftCount());
	}

	@Test
	public void deletingAQueuedMailRemovesItForGood() throws Exception {
		// Offline, so the mail stays queued until it is deleted.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		compose(fab(), bob, "Never").findViewById(R.id.compose_send).performClick();
		RecyclerView outbox = show(main, R.id.nav_outbox, 1);
		rowAction(main.getSupportFragmentManager().findFragmentById(R.id.container), outbox, 0, R.id.action_delete);
		TestSupport.idleUntil(() -> outbox.getAdapter().getItemCount() == 0);
		// Deleting from the outbox removes the row from the local table as well, so nothing is
		// left to send.
		assertNull(new App_Table(app).getOutboxMail());
	}

	@Test
	public void emptyOrMalformedAddressesAreRefusedAndNothingIsQueued() throws Exception {
		ComposeAcivity c = compose(fab(), "", "Nobody");
		// Each case is recipient, cc and expected toast: an empty recipient gives R.string.peei;
		// "bob@mail" with no dot in its domain, or a cc with a double dot, gives R.string.peavei.
		String[][] cases = {{"", "", app.getString(R.string.peei)}, {"bob@mail", "", app.getString(R.string.peavei)},
				{"bob@mail.test", "a..b@mail.test", app.getString(R.string.peavei)}};
		for (String[] to : cases) {
			((EditText) c.findViewById(R.id.compose_to)).setText(to[0]);
			((EditText) c.findViewById(R.id.compose_cc)).setText(to[1]);
			c.findViewById(R.id.compose_send).performClick();
			assertEquals(to[2], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(c.isFinishing());
		assertEquals("0", new App_Table(app).getOutBoxCount());
	}
}
