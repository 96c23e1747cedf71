/*
 * Robolectric tests of the inbox, driven through the Bsecure main screen against the server. They
 * cover the normal and secure tabs, paging and refresh, threads and the message view, trash with
 * undo, moving mail to folders, search, attachments, offline mode, push notifications, printing
 * and back navigation. Setup signs in twice, and the first user sends mail to the second, which
 * the screen shows. Row helpers measure and lay out each RecyclerView at a fixed 480 by 800 so the
 * holder for a position exists before it is clicked. Every wait polls with TestSupport.idleUntil.
 */
package com.mail.sendsafe;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mail.sendsafe.adapter.MailListingAdapter;
import com.mail.sendsafe.adapter.NewOlderAdapter;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.frgments.MailListingFragment;
import com.mail.sendsafe.frgments.MessageViewFragment;
import com.mail.sendsafe.frgments.NewOldersGroup;
import com.mail.sendsafe.frgments.NormalMailListing;
import com.mail.sendsafe.frgments.OlderGrop;
import com.mail.sendsafe.frgments.SecureMailListing;
import com.mail.sendsafe.searchviews.InboxSearchView;
import com.mail.sendsafe.services.PushIntentService;
import com.mail.sendsafe.services.PushReceiverIntentService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.mail.sendsafe.TestSupport.find;
import static com.mail.sendsafe.TestSupport.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	/**
	 * me is the second user's address returned by signIn, used as the recipient. other is the
	 * first user's authid and otherMail its address. Calls that need my authid use
	 * TestSupport.authid(), which was read after the last signIn.
	 */
	private String me, other, otherMail;

	@Before
	public void signIn() throws Exception {
		otherMail = TestSupport.signIn();
		other = TestSupport.authid();
		me = TestSupport.signIn();
	}

	private static RecyclerView list(Fragment f) {
		return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
	}

	private static MailListingAdapter rows(Fragment f) {
		return (MailListingAdapter) list(f).getAdapter();
	}

	/** The row's view at pos in f's list, laid out first. */
	private static View row(Fragment f, int pos) {
		RecyclerView rv = list(f);
		// Scrolls first so the position falls inside the laid-out area. Without the explicit
		// measure and layout no holders are bound, and findViewHolderForAdapterPosition would find
		// nothing.
		rv.scrollToPosition(pos);
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		return rv.findViewHolderForAdapterPosition(pos).itemView;
	}

	/** Starts the main screen and waits for the normal list to hold n mails. */
	private static Bsecure inbox(int n) throws Exception {
		Bsecure b = mainScreen();
		MailListingAdapter normal = rows(find(b, NormalMailListing.class));
		TestSupport.idleUntil(() -> normal.getCount() == n);
		return b;
	}

	private static <T extends Fragment> T shown(Bsecure b, Class<T> type) throws Exception {
		TestSupport.idleUntil(() -> find(b, type) != null);
		return find(b, type);
	}

	/** Opens the first inbox thread and waits for its messages. */
	private static NewOldersGroup openThread(Bsecure b) throws Exception {
		// A click on the row's content area, not the avatar, opens the thread rather than starting
		// selection.
		row(find(b, NormalMailListing.class), 0).findViewById(R.id.mail_content).performClick();
		NewOldersGroup thread = shown(b, NewOldersGroup.class);
		TestSupport.idleUntil(() -> list(thread).getAdapter().getItemCount() == 1);
		return thread;
	}

	@Test
	public void tabsListTheUsersMailNewestFirst() throws Exception {
		TestSupport.sendMail(other, me, "first", false);
		TestSupport.sendMail(other, me, "second", false);
		TestSupport.sendMail(other, me, "hush", true);
		Bsecure b = mainScreen();
		MailListingAdapter normal = rows(find(b, NormalMailListing.class));
		MailListingAdapter secure = rows(find(b, SecureMailListing.class));
		// Secure mail is counted only in the secure tab. The normal tab lists its 2 mails newest
		// first, so "second" is at the top.
		TestSupport.idleUntil(() -> normal.getCount() == 2 && secure.getCount() == 1);
		assertEquals("second", normal.getItems().get(0).getAttribute("subject"));
		assertEquals("hush", secure.getItems().get(0).getAttribute("subject"));
		// Drawing the row's avatar onto a canvas lets the test read the first text it draws.
		Canvas avatar = new Canvas();
		row(find(b, NormalMailListing.class), 0).findViewById(R.id.icon_profile).draw(avatar);
		assertEquals("U", shadowOf(avatar).getDrawnTextEvent(0).text);
	}

	@Test
	public void emptyInboxShowsNoMail() throws Exception {
		Bsecure b = mainScreen();
		TextView none = (TextView) find(b, NormalMailListing.class).getView().findViewById(R.id.mail_no);
		TestSupport.idleUntil(() -> none.getText().length() > 0);
		assertEquals("No Mails Found", none.getText().toString());
	}

	@Test
	public void scrollPagesAndRefreshPicksUpNewMailAndActivity() throws Exception {
		// 21 mails, one past the 20-item first page shown by inbox(20).
		for (int i = 0; i < 21; i++)
			TestSupport.sendMail(other, me, "m" + i, false);
		Bsecure b = inbox(20);
		NormalMailListing f = find(b, NormalMailListing.class);
		MailListingAdapter list = rows(f);
		// Lays the list out once so the following scroll reaches the end and triggers the next
		// page.
		row(f, 0);
		list(f).scrollBy(0, 4000);
		TestSupport.idleUntil(() -> list.getCount() == 21);
		TestSupport.sendMail(other, me, "fresh", false);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_refresh_layout);
		SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
		// Refresh adds only the new mail, placing it first, for a total of 22.
		refresh.onRefresh();
		TestSupport.idleUntil(() -> list.getCount() == 22);
		assertEquals("fresh", list.getItems().get(0).getAttribute("subject"));
		// Marks the oldest mail, at index 21, read on the server. After the next refresh the
		// unread count cached in App_Table must be 22 - 1 = 21.
		TestSupport.post("inner_read", TestSupport.authid(), "{}", "X-COMPOSEID", list.getItems().get(21).getAttribute("composeid"));
		refresh.onRefresh();
		TestSupport.idleUntil(() -> new App_Table(b).getUnrad() == 21);
	}

	@Test
	public void openThreadAndMessageMarksItRead() throws Exception {
		TestSupport.sendMail(other, me, "hello", false);
		Bsecure b = inbox(1);
		MailListingAdapter list = rows(find(b, NormalMailListing.class));
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(find(b, NormalMailListing.class).getView().findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
		TextView tab = (TextView) find(b, MailListingFragment.class).getView().findViewById(R.id.template_custom_tab);
		TestSupport.idleUntil(() -> tab.getText().toString().equals("Normal (1)"));
		NewOldersGroup thread = openThread(b);
		// Opening the thread marks the mail read. The drawer count is then empty and the tab title
		// loses its "(1)".
		TestSupport.idleUntil(() -> list.getItems().get(0).getAttribute("flag").equals("read"));
		assertEquals("", ((TextView) b.findViewById(R.id.nav_count)).getText().toString());
		assertEquals("Normal", tab.getText().toString());
		row(thread, 0).performClick();
		MessageViewFragment view = shown(b, MessageViewFragment.class);
		assertEquals("From: " + otherMail, ((TextView) view.getView().findViewById(R.id.tv_from)).getText().toString());
		assertEquals("hello", ((TextView) view.getView().findViewById(R.id.tv_subject)).getText().toString());
		// Replying from the message view starts compose, and for a normal mail its secure box must
		// be unchecked.
		view.getView().findViewById(R.id.tv_reply_txt).performClick();
		assertFalse(((CheckBox) ComposeTest.compose(shadowOf(b).getNextStartedActivity(), null, null).findViewById(R.id.compose_secure)).isChecked());
	}

	@Test
	public void openSecureThreadReadsTheMessage() throws Exception {
		TestSupport.sendMail(other, me, "hush", true);
		Bsecure b = mainScreen();
		SecureMailListing f = find(b, SecureMailListing.class);
		MailListingAdapter list = rows(f);
		TestSupport.idleUntil(() -> list.getCount() == 1);
		row(f, 0).findViewById(R.id.mail_content).performClick();
		OlderGrop thread = shown(b, OlderGrop.class);
		TestSupport.idleUntil(() -> list(thread).getAdapter().getItemCount() == 1);
		row(thread, 0).performClick();
		shown(b, MessageViewFragment.class);
		TestSupport.idleUntil(() -> list.getItems().get(0).getAttribute("flag").equals("read"));
	}

	@Test
	public void replyFromThreadOpensComposeWithTheLatestMessage() throws Exception {
		TestSupport.sendMail(other, me, "question", false);
		Bsecure b = inbox(1);
		NewOldersGroup thread = openThread(b);
		View reply = thread.getView().findViewById(R.id.tv_rep_txt);
		// The reply view is tagged once the thread has loaded its latest message, and clicking
		// before that would have nothing to reply to.
		TestSupport.idleUntil(() -> reply.getTag() != null);
		reply.performClick();
		Intent compose = shadowOf(b).getNextStartedActivity();
		assertEquals(ComposeAcivity.class.getName(), compose.getComponent().getClassName());
		assertEquals("replyall", compose.getStringExtra("mode"));
		assertEquals("question", ((Item) compose.getSerializableExtra("item")).getAttribute("subject"));
	}

	@Test
	public void swipeTrashWithUndoAndMoveSelectedOrSwipedToFolder() throws Exception {
		TestSupport.sendMail(other, me, "one", false);
		TestSupport.sendMail(other, me, "two", false);
		TestSupport.sendMail(other, me, "hush", true);
		TestSupport.post("folder_cr", TestSupport.authid(), "{\"foldername\":\"Work\"}");
		Bsecure b = inbox(2);
		NormalMailListing f = find(b, NormalMailListing.class);
		MailListingAdapter list = rows(f);
		// The row's trash button removes the mail at once, and the snackbar's action brings it
		// back, restoring the count to 2.
		row(f, 0).findViewById(R.id.action_trash).performClick();
		TestSupport.idleUntil(() -> list.getCount() == 1);
		b.findViewById(R.id.snackbar_action).performClick();
		TestSupport.idleUntil(() -> list.getCount() == 2);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 is the older mail, "one". Clicking its avatar starts selection, and the move
		// action opens the folder box.
		row(f, 1).findViewById(R.id.icon_profile).performClick();
		ActionMode.Callback mode = ReflectionHelpers.getField(f, "actionModeCallback");
		mode.onActionItemClicked((ActionMode) ReflectionHelpers.getField(f, "actionMode"), new RoboMenuItem(R.id.action_folder_move));
		ListView folders = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.folder_list);
		TestSupport.idleUntil(() -> folders.getAdapter() != null);
		// Picking the first entry, Work, moves "one" out of the inbox, leaving "two" and putting
		// "one" in the server's Work folder.
		folders.performItemClick(null, 0, 0);
		TestSupport.idleUntil(() -> list.getCount() == 1);
		assertEquals("two", list.getItems().get(0).getAttribute("subject"));
		JSONObject work = TestSupport.post("folder_nonsecure", TestSupport.authid(), "{\"foldername\":\"Work\",\"timestamp\":0}", "X-LIST-TYPE", "new");
		assertEquals("one", work.getJSONArray("mail_detail").getJSONObject(0).getString("subject"));
		// In each tab, the row's own folder button moves its single remaining mail into Work,
		// emptying the tab.
		for (Fragment tab : new Fragment[]{f, find(b, SecureMailListing.class)}) {
			TestSupport.idleUntil(() -> rows(tab).getCount() == 1);
			row(tab, 0).findViewById(R.id.action_folder).performClick();
			ListView box = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.folder_list);
			TestSupport.idleUntil(() -> box.getAdapter() != null);
			box.performItemClick(null, 0, 0);
			TestSupport.idleUntil(() -> rows(tab).getCount() == 0);
		}
		TestSupport.sendMail(other, me, "late", false);
		TestSupport.sendMail(other, me, "late", true);
		// The app's notification broadcast, addressed to me, makes both tabs reload and show the
		// two "late" mails.
		Intent push = new Intent("com.mail.sendsafe.BROADCAST_NOTIFICATION").putExtra("NotificationData", new JSONObject().put("to", me).toString());
		b.sendBroadcast(push);
		for (Fragment tab : new Fragment[]{f, find(b, SecureMailListing.class)}) {
			TestSupport.idleUntil(() -> rows(tab).getCount() == 1);
			row(tab, 0).findViewById(R.id.action_folder).performClick();
			ListView box = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.folder_list);
			TestSupport.idleUntil(() -> box.getAdapter() != null);
			Item shown = rows(tab).getItems().get(0);
			b.sendBroadcast(push); // the list reloads while the folder box is open
			// Waits until the reload has replaced the row's Item object. Picking a folder
			// afterwards must still close the box.
			TestSupport.idleUntil(() -> rows(tab).getItems().get(0) != shown);
			box.performItemClick(null, 0, 0);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void searchPagesAndOpensAResult() throws Exception {
		// 21 "alpha" mails fill one page plus one item. "beta" must not match the query, so the
		// results total 21.
		for (int i = 0; i < 21; i++)
			TestSupport.sendMail(other, me, "alpha" + i, false);
		TestSupport.sendMail(other, me, "beta", false);
		Bsecure b = inbox(20);
		find(b, NormalMailListing.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
		InboxSearchView search = shown(b, InboxSearchView.class);
		Toolbar bar = (Toolbar) b.findViewById(R.id.toolbar);
		TestSupport.idleUntil(() -> bar.getMenu().findItem(R.id.action_search) != null);
		((SearchView) bar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("alpha", true);
		MailListingAdapter list = rows(search);
		TestSupport.idleUntil(() -> list.getCount() == 20);
		// Lays out the results so the scroll below can load their second page.
		row(search, 0);
		list(search).scrollBy(0, 4000);
		TestSupport.idleUntil(() -> list.getCount() == 21);
		row(search, 0).findViewById(R.id.mail_content).performClick();
		shown(b, NewOldersGroup.class);
	}

	@Test
	public void attachmentShowsAndDownloads() throws Exception {
		// A multipart upload with boundary B stores note.txt on the server. The mail then names it
		// as its attachment.
		TestSupport.post("upload_file", null, "--B\r\nContent-Disposition: form-data; name=\"file\"; filename=\"note.txt\"\r\n\r\nhello file\r\n--B--\r\n",
				"Content-Type", "multipart/form-data; boundary=B");
		JSONObject mail = new JSONObject().put("to", me).put("subject", "with file").put("message", "see file").put("secure", "No")
				.put("attachments", new JSONArray().put(new JSONObject().put("attachname", "note.txt").put("attachorgname", "note.txt")));
		TestSupport.post("otherssend", other, mail.toString());
		Bsecure b = inbox(1);
		NewOldersGroup thread = openThread(b);
		row(thread, 0).findViewById(R.id.tv_attachmentViewnDwn).performClick();
		File saved = new File(b.getFilesDir(), "note.txt");
		// Waits for the file in the app's files directory. The short sleep lets the download
		// finish writing, since the file can exist before its content is complete.
		TestSupport.idleUntil(saved::exists);
		Thread.sleep(200);
		assertEquals("hello file", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void offlineShowsStoredMailAndANotice() throws Exception {
		TestSupport.sendMail(other, me, "kept", false);
		Bsecure b = inbox(1);
		// Cuts the network and broadcasts the change, which must show the R.string.notwork
		// snackbar.
		shadowOf((ConnectivityManager) b.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		b.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestSupport.idleUntil(() -> b.findViewById(R.id.snackbar_text) != null);
		assertEquals(b.getString(R.string.notwork), ((TextView) b.findViewById(R.id.snackbar_text)).getText().toString());
		// A new main screen opened while offline must still list the stored mail.
		Bsecure again = inbox(1);
		assertEquals("kept", rows(find(again, NormalMailListing.class)).getItems().get(0).getAttribute("subject"));
	}

	/** Runs the next started service of type, as the system would. */
	private static void runStarted(Bsecure b, Class<? extends IntentService> type) {
		// Idling the main looper first lets the delivered broadcast record its service starts.
		// Starts of other service types are skipped. If no matching service was started,
		// getNextStartedService returns null and the loop fails with a NullPointerException.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(b).getNextStartedService();
		while (!started.getComponent().getClassName().equals(type.getName()))
			started = shadowOf(b).getNextStartedService();
		Robolectric.buildIntentService(type, started).create().handleIntent();
	}

	@Test
	public void pushShowsNotificationAndReloadsInbox() throws Exception {
		Bsecure b = inbox(0);
		TestSupport.sendMail(other, me, "pushed", false);
		String message = new JSONObject().put("email", "someone@sendsafe.test").put("to", me).put("subject", "pushed").put("secure", "No").toString();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(b.getPackageName()).setPackage(b.getPackageName()).putExtra("message", message);
		// The ordered broadcast carries the push permission. The receiver starts
		// PushReceiverIntentService, which starts PushIntentService, so the two are run in that
		// order.
		b.sendOrderedBroadcast(gcm, b.getPackageName() + ".permission.C2D_MESSAGE"); // as the push host sends it
		runStarted(b, PushReceiverIntentService.class);
		runStarted(b, PushIntentService.class);
		NotificationManager nm = (NotificationManager) b.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification must open LoginInWithPin.
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(LoginInWithPin.class.getName(), open.getComponent().getClassName());
		// The push also makes the inbox reload, so the new mail appears.
		MailListingAdapter list = rows(find(b, NormalMailListing.class));
		TestSupport.idleUntil(() -> list.getCount() == 1);
	}

	@Test
	public void backWithNoEventPopsTheScreenStack() throws Exception {
		TestSupport.sendMail(other, me, "back", false);
		Bsecure b = inbox(1);
		openThread(b);
		// A back key with a null event must be handled: it pops the thread and returns to the
		// visible normal list without finishing the activity.
		assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, null));
		TestSupport.idleUntil(() -> find(b, NewOldersGroup.class) == null);
		assertTrue(!b.isFinishing() && find(b, NormalMailListing.class).isVisible());
	}

	/** A WebView that can print and finishes loading its page, as the device's can. */
	@Implements(WebView.class)
	public static class PrintableWebView extends ShadowWebView {
		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			// Runs the page-loaded client callbacks before loading, so code waiting for the page
			// to finish goes on.
			performSuccessfulPageLoadClientCallbacks();
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		}

		@Implementation
		protected PrintDocumentAdapter createPrintDocumentAdapter() {
			// Its onLayout and onWrite do nothing, which is enough for a job to be handed to the
			// print manager.
			return new PrintDocumentAdapter() {
				@Override
				public void onLayout(PrintAttributes o, PrintAttributes n, CancellationSignal c, LayoutResultCallback r, Bundle b) {
				}

				@Override
				public void onWrite(PageRange[] p, ParcelFileDescriptor d, CancellationSignal c, WriteResultCallback r) {
				}
			};
		}
	}

	@Test
	@Config(shadows = PrintableWebView.class)
	public void printHandsAJobToThePrintManager() throws Exception {
		TestSupport.sendMail(other, me, "paper", false);
		Bsecure b = inbox(1);
		NewOldersGroup thread = openThread(b);
		List<Object[]> jobs = new ArrayList<>();
		// A proxy for the hidden IPrintManager interface returns null from every method. For print
		// calls it first records the arguments, because jobs.add runs only when the name matches
		// and both branches of the conditional yield null.
		Object service = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Class.forName("android.print.IPrintManager")},
				(proxy, method, args) -> method.getName().equals("print") && jobs.add(args) ? null : null);
		// Replaces the PrintManager's service and context so print calls reach the proxy.
		ReflectionHelpers.setField(b.getSystemService(Context.PRINT_SERVICE), "mService", service);
		ReflectionHelpers.setField(b.getSystemService(Context.PRINT_SERVICE), "mContext", b);
		thread.createWebPrintJob((Item) ((NewOlderAdapter) list(thread).getAdapter()).getItems().get(0));
		shadowOf(Looper.getMainLooper()).idle();
		// The first argument of the print call is the job name, expected to be the app name
		// followed by " Document".
		assertEquals(b.getString(R.string.app_name) + " Document", jobs.get(0)[0]);
	}

	/** Closing the search (collapse, or back) goes back to the inbox, once. */
	@Test
	public void leavingSearchReturnsToTheInbox() throws Exception {
		Bsecure b = inbox(0);
		Toolbar bar = (Toolbar) b.findViewById(R.id.toolbar);
		// The first pass closes search by collapsing the action view and the second by pressing
		// back. Each must remove InboxSearchView and leave the inbox showing.
		for (int i = 0; i < 2; i++) {
			find(b, NormalMailListing.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
			shown(b, InboxSearchView.class);
			TestSupport.idleUntil(() -> bar.getMenu().findItem(R.id.action_search) != null);
			if (i == 0)
				bar.getMenu().findItem(R.id.action_search).collapseActionView();
			else
				b.onBackPressed();
			TestSupport.idleUntil(() -> find(b, InboxSearchView.class) == null);
			assertTrue(!b.isFinishing() && find(b, NormalMailListing.class).isVisible());
		}
	}
}
