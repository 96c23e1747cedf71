/*
 * Drives the Sent section of the main screen under Robolectric: each test seeds mail through
 * TestSupport backend calls, opens Sent from the drawer and polls with TestSupport.idleUntil until
 * the normal list (child tab 0) or secure list (child tab 1) holds an exact row count. It then
 * clicks rows, menus and links, and checks the views, the activities started and the backend's
 * answers. The setup signs in two accounts: the first receives mail and the second, left as the
 * app's session, sends it. Every view helper reads through the fragment in R.id.container, so it
 * only works after open() or thread() has built the main screen.
 */
package com.mail.sendsafe;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mail.sendsafe.adapter.SentmailAdapter;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.frgments.OlderGrop;
import com.mail.sendsafe.frgments.SentMailsNewOlders;
import com.mail.sendsafe.searchviews.SentSearchView;
import com.mail.sendsafe.web.AllWebtypes;
import com.mail.sendsafe.web.UserGuide;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Sent screens, from the main screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SentTest {

	/**
	 * Robolectric's application, used for preferences, settings and activity checks.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * bob is what the first signIn returns and is used as the recipient address; bobAuth and
	 * myAuth are the authids read after each sign-in.
	 */
	private String bob, bobAuth, myAuth;
	/**
	 * Built by open(); null until a test opens the Sent screen.
	 */
	private Bsecure main;

	@Before
	public void start() throws Exception {
		// The recipient's authid must be read here, before the second signIn leaves its own authid
		// under the same "authid" key.
		bob = TestSupport.signIn();
		bobAuth = AppPreferences.getInstance(app).getFromStore("authid");
		// Its return value is dropped: only its stored authid is needed, as the sending session.
		TestSupport.signIn();
		myAuth = AppPreferences.getInstance(app).getFromStore("authid");
	}

	private void open() {
		main = TestSupport.mainScreen();
		// Picks the Sent drawer item, which puts the tabbed Sent fragment into R.id.container.
		main.onDrawerItem(R.id.nav_sent);
	}

	/** The list of Sent tab 0 (normal) or 1 (secure) once it holds rows rows. */
	private RecyclerView tab(int index, int rows) throws Exception {
		// The count must match exactly, so tab(0, 0) waits for the list to become empty, and a
		// page still loading keeps the poll going.
		TestSupport.idleUntil(() -> tabList(index) != null && tabList(index).getAdapter().getItemCount() == rows);
		return tabList(index);
	}

	private RecyclerView tabList(int index) {
		// The tabs are the child fragments of the container fragment, in tab order.
		List<Fragment> tabs = main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments();
		// Returns null while the tab fragment is missing or has no view yet, so the poll keeps
		// going instead of throwing.
		return tabs.size() <= index || tabs.get(index).getView() == null ? null
				: (RecyclerView) tabs.get(index).getView().findViewById(R.id.recycler_view);
	}

	/** A row's view once the list has laid it out. */
	static View row(RecyclerView list, int position) throws Exception {
		// A view holder exists only once the row is laid out, hence the wait before reading
		// itemView.
		TestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String subject(RecyclerView list, int position) {
		// Reads the subject from the adapter's items, not the view, so it works for rows scrolled
		// off screen.
		return ((SentmailAdapter) list.getAdapter()).getItems().get(position).getAttribute("subject");
	}

	private SearchView searchView() {
		android.view.MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
		// Null while the toolbar menu has no search item or its action view is not yet a
		// SearchView, so it can serve as a poll condition.
		return item != null && item.getActionView() instanceof SearchView ? (SearchView) item.getActionView() : null;
	}

	private Fragment top() {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private JSONObject bobsThread(String key) throws Exception {
		// Takes the recipient's newest secure inbox entry (list type "new", timestamp 0) and its
		// composeid.
		String id = TestSupport.post("getSecureinbox", bobAuth, "{\"timestamp\":0}", "X-LIST-TYPE", "new")
				.getJSONArray("mail_detail").getJSONObject(0).getString("composeid");
		// Asks endpoint key, as the recipient, about that thread; the result is the recipient's
		// view of it.
		return TestSupport.post(key, bobAuth, "{\"composeid\":\"" + id + "\"}");
	}

	/** Opens the newest normal sent thread and waits for its messages. */
	private RecyclerView thread() throws Exception {
		// Assumes exactly one normal sent mail, and that its thread shows one message.
		open();
		row(tab(0, 1), 0).findViewById(R.id.message_container).performClick();
		// Waits both for the thread fragment to replace the list and for its own list to load one
		// message.
		TestSupport.idleUntil(() -> top() instanceof SentMailsNewOlders && top().getView() != null
				&& ((RecyclerView) top().getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
		return (RecyclerView) top().getView().findViewById(R.id.recycler_view);
	}

	@Test
	public void tabsListSentMailNewestFirstPageAndRefresh() throws Exception {
		// 21 normal mails and one secure one: the first page shows 20 rows, so the 21st appears
		// only when the list pages.
		for (int i = 1; i <= 21; i++)
			TestSupport.sendMail(myAuth, bob, "Normal " + i, false);
		TestSupport.sendMail(myAuth, bob, "Secret", true);
		open();
		// Newest first, so row 0 is the last mail sent.
		RecyclerView normal = tab(0, 20);
		assertEquals("Normal 21", subject(normal, 0));
		assertEquals("Secret", subject(tab(1, 1), 0));
		// Scrolling far past the end loads the next page; the oldest mail then lands at position
		// 20 of 21.
		normal.scrollBy(0, 100000);
		assertEquals("Normal 1", subject(tab(0, 21), 20));
		TestSupport.sendMail(myAuth, bob, "Normal 22", false);
		// The list's parent is the SwipeRefreshLayout; calling its private listener directly does
		// what a pull-to-refresh gesture would, and the reloaded list must then show the new mail
		// on top.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(normal.getParent())).onRefresh();
		assertEquals("Normal 22", subject(tab(0, 22), 0));
	}

	@Test
	public void threadShowsRecipientsReadersAndAttachmentsAndRepliesFromIt() throws Exception {
		// Uploads a small file as a multipart POST under field photo_file, so that the stored name
		// 1_a.txt exists when the mail refers to it.
		HttpURLConnection upload = (HttpURLConnection) new URL(AppSettings.getInstance(app).getPropertyValue("upload_file")).openConnection();
		upload.setDoOutput(true);
		upload.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
		upload.getOutputStream().write("--*****\r\nContent-Disposition: form-data; name=photo_file;filename=1_a.txt\r\n\r\nhi\r\n--*****--\r\n".getBytes("UTF-8"));
		assertEquals(200, upload.getResponseCode());
		// attachorgname is the name shown in the thread; attachname is the stored upload.
		JSONObject mail = new JSONObject().put("to", bob).put("subject", "Thread").put("message", "<p>Body</p>")
				.put("attachments", new JSONArray().put(new JSONObject().put("attachorgname", "a.txt").put("attachname", "1_a.txt")));
		String id = TestSupport.post("otherssend", myAuth, mail.toString()).getString("composeid");
		// Reading the mail as the recipient makes that account appear in the readers dialog
		// checked below.
		TestSupport.post("inner_read", bobAuth, "{}", "X-COMPOSEID", id);
		View card = row(thread(), 0);
		assertTrue(((TextView) card.findViewById(R.id.tv_to)).getText().toString().contains(bob));
		// the body's HTML reaches the WebView whole: loadData would read it as a URL, cut at the style's '#'
		WebView body = (WebView) ((LinearLayout) card.findViewById(R.id.message_inline_layout)).getChildAt(0);
		assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>Body</p>"));
		assertEquals("a.txt", ((TextView) card.findViewById(R.id.tv_attachmentName)).getText().toString());
		// Opens the readers dialog, whose readmailsview text must name the recipient.
		card.findViewById(R.id.read_actions).performClick();
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.readmailsview)).getText().toString().contains(bob));
		// Each button starts the compose screen; ComposeTest builds it from the captured intent,
		// and the test checks the address, the "Re: " subject or the "Fwd: " subject.
		top().getView().findViewById(R.id.tv_reply_txt).performClick();
		assertEquals(bob, ComposeTest.text(ComposeTest.compose(shadowOf(main).getNextStartedActivity(), null, null), R.id.compose_to));
		top().getView().findViewById(R.id.tv_rep_txt).performClick();
		assertEquals("Re: Thread", ComposeTest.text(ComposeTest.compose(shadowOf(main).getNextStartedActivity(), null, null), R.id.compose_subject));
		top().getView().findViewById(R.id.tv_Forward_txt).performClick();
		assertEquals("Fwd: Thread", ComposeTest.text(ComposeTest.compose(shadowOf(main).getNextStartedActivity(), null, null), R.id.compose_subject));
	}

	@Test
	public void trashesSwipedAndSelectedSentMail() throws Exception {
		TestSupport.sendMail(myAuth, bob, "Swiped", false);
		TestSupport.sendMail(myAuth, bob, "Selected", true);
		open();
		RecyclerView normal = tab(0, 1);
		// Trashes the normal mail through its row's swipe-menu delete button.
		row(normal, 0).findViewById(R.id.view_list_repo_action_delete).performClick();
		RecyclerView secure = tab(1, 1);
		// The secure list is fetched before waiting for the normal list to empty, so both lists
		// are known to be loaded before the second delete.
		tab(0, 0);
		// Deletes the secure mail with ComposeTest.rowAction, passing the secure tab fragment, row
		// 0 and the delete action.
		ComposeTest.rowAction(main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().get(1), secure, 0, R.id.action_delete);
		tab(1, 0);
		// Confirms on the backend that the normal sent list is empty too.
		assertEquals(0, TestSupport.post("getSentnonsecure", myAuth, "{\"timestamp\":0}", "X-LIST-TYPE", "new").getJSONArray("mail_detail").length());
	}

	@Test
	public void restrictsAndAllowsASecureSentMail() throws Exception {
		TestSupport.sendMail(myAuth, bob, "Guarded", true);
		open();
		tab(1, 1);
		Fragment secure = main.getSupportFragmentManager().findFragmentById(R.id.container).getChildFragmentManager().getFragments().get(1);
		// Pass 0 denies and expects forwardprotected "Yes" on the recipient's side; pass 1 allows
		// and expects "No".
		int[] actions = {R.id.action_deny, R.id.action_allow};
		for (int i = 0; i < 2; i++) {
			String guarded = i == 0 ? "Yes" : "No";
			// Fetching the tab again waits until the secure list shows its row before acting on
			// it.
			ComposeTest.rowAction(secure, tab(1, 1), 0, actions[i]);
			TestSupport.idleUntil(() -> {
				try {
					// Any error in the backend call counts as "not yet", so the poll retries
					// rather than failing at once.
					return bobsThread("innerthreds_secure").getString("forwardprotected").equals(guarded);
				} catch (Exception e) {
					return false;
				}
			});
		}
	}

	@Test
	public void searchesSentMailPagesAndOpensAResult() throws Exception {
		// 21 matching mails and one that never matches, so the results page to exactly 21.
		for (int i = 1; i <= 21; i++)
			TestSupport.sendMail(myAuth, bob, "Report " + i, false);
		TestSupport.sendMail(myAuth, bob, "Other", false);
		open();
		tab(0, 20);
		shadowOf(main).clickMenuItem(R.id.action_search);
		// The SearchView is created only once the menu item has been handled, hence the poll.
		TestSupport.idleUntil(() -> searchView() != null);
		// Passing true submits the query.
		searchView().setQuery("Report", true);
		TestSupport.idleUntil(() -> ((RecyclerView) top().getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 20);
		RecyclerView results = (RecyclerView) top().getView().findViewById(R.id.recycler_view);
		results.scrollBy(0, 100000);
		TestSupport.idleUntil(() -> results.getAdapter().getItemCount() == 21);
		// Scrolls back so that row 0 is laid out before it is clicked.
		results.scrollToPosition(0);
		row(results, 0).findViewById(R.id.message_container).performClick();
		TestSupport.idleUntil(() -> top() instanceof SentMailsNewOlders);
		TestSupport.sendMail(myAuth, bob, "Report secure", true);
		// An item with type "Yes" makes showSearchViewSent open the secure search; only the secure
		// mail matches, so one row appears, and it opens in OlderGrop.
		Item secure = new Item("");
		secure.setAttribute("type", "Yes");
		main.showSearchViewSent(secure);
		TestSupport.idleUntil(() -> top() instanceof SentSearchView && searchView() != null);
		searchView().setQuery("Report", true);
		TestSupport.idleUntil(() -> ((RecyclerView) top().getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
		row((RecyclerView) top().getView().findViewById(R.id.recycler_view), 0).findViewById(R.id.message_container).performClick();
		TestSupport.idleUntil(() -> top() instanceof OlderGrop);
	}

	@Test
	public void linksInAMessageOpenTheirScreens() throws Exception {
		TestSupport.sendMail(myAuth, bob, "Links", false);
		WebView body = (WebView) ((LinearLayout) row(thread(), 0).findViewById(R.id.message_inline_layout)).getChildAt(0);
		// Each entry pairs a link with the activity class it should start: a mailto link, an
		// ordinary web page, and a page whose path leads to the user guide.
		String[][] links = {{"mailto:carol@mail.test?subject=Hi", ComposeAcivity.class.getName()},
				{"https://example.test/page", AllWebtypes.class.getName()},
				{"https://portal.example/Developerv2/message_bsecYLY2/userguide", UserGuide.class.getName()}};
		for (String[] link : links) {
			// Calls the WebView client as a tapped link would, then reads the activity it started.
			shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, link[0]);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(link[1], next.getComponent().getClassName());
			// Only a link that carries a mailto extra has its address checked in the compose
			// screen's To field.
			if (next.hasExtra("mailto"))
				assertEquals("carol@mail.test", ComposeTest.text(ComposeTest.compose(next, null, null), R.id.compose_to));
		}
		// a link that no app on the phone opens is left alone
		shadowOf(app).checkActivities(true);
		// There is no assertion: the test passes as long as handling this link throws nothing.
		shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "ftp://example.test/file");
	}
}
