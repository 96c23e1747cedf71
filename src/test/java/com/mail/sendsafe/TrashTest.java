/*
 * Drives the trash screens of Bsecure under Robolectric against the server that TestSupport posts
 * to. Before each test two accounts sign up; the second sign-in leaves the recipient's authid
 * stored, so the app runs as the account receiving mail. Each test seeds the trash through server
 * keys (send, then inboxTotrash), opens the trash from the drawer, and waits on the main looper
 * with idleUntil. It then drives the normal and secure tabs through paging, pull to refresh,
 * restore, delete, opening a thread and its message, search, an unreachable server and no network.
 */
package com.mail.sendsafe;

import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mail.sendsafe.adapter.NewOlderAdapter;
import com.mail.sendsafe.adapter.TrashAdapter;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.frgments.FolderNormalListing;
import com.mail.sendsafe.frgments.MessageViewFragment;
import com.mail.sendsafe.frgments.TrashNormalFrgment;
import com.mail.sendsafe.frgments.TrashOlderNew;
import com.mail.sendsafe.frgments.TrashOlders;
import com.mail.sendsafe.frgments.TrashSecureFragment;
import com.mail.sendsafe.searchviews.TrashSearchView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Properties;

import static com.mail.sendsafe.TestSupport.find;
import static com.mail.sendsafe.TestSupport.lay;
import static com.mail.sendsafe.TestSupport.list;
import static com.mail.sendsafe.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrashTest {

	/**
	 * me and email belong to the account the app shows; other only sends mail, through the server
	 * keys.
	 */
	private String other, me, email;

	@Before
	public void signIn() throws Exception {
		TestSupport.signIn();
		other = TestSupport.authid();
		email = TestSupport.signIn();
		me = TestSupport.authid();
	}

	/** Mails "other" sends to me, which I then trash; gives the composeid. */
	private String trashed(String subject, boolean secure) throws Exception {
		// The composeid from the send reply names the mail; inboxTotrash takes it in the
		// X-BSECURE-IDS header with an empty JSON body and acts on me's inbox.
		String id = TestSupport.sendMail(other, email, subject, secure).getString("composeid");
		TestSupport.post("inboxTotrash", me, "{}", "X-BSECURE-IDS", id);
		return id;
	}

	private Bsecure openTrash() throws Exception {
		return openTrash(TestSupport.mainScreen());
	}

	/**
	 * Static, so it can open the trash on a Bsecure that a test has already moved elsewhere; the
	 * appearance of TrashSecureFragment is taken as the sign that the trash has opened.
	 */
	private static Bsecure openTrash(Bsecure b) throws Exception {
		b.onDrawerItem(R.id.nav_trash);
		TestSupport.idleUntil(() -> find(b, TrashSecureFragment.class) != null);
		return b;
	}

	/**
	 * Counts the rows in a list reply's mail_detail array, to check the server's side after an
	 * action.
	 */
	private static int count(JSONObject reply) throws Exception {
		return reply.getJSONArray("mail_detail").length();
	}

	@Test
	public void tabsListTrashPageAndRefresh() throws Exception {
		// Trashes 21 plain mails and one secure one. The normal tab first holds 20, and the 21st
		// comes only after scrolling to the end asks for the next page; the secure tab holds its
		// 1.
		for (int i = 0; i < 21; i++)
			trashed("n" + i, false);
		trashed("s", true);
		Bsecure b = openTrash();
		TrashNormalFrgment n = find(b, TrashNormalFrgment.class);
		TrashAdapter normal = (TrashAdapter) list(n).getAdapter();
		TrashAdapter secure = (TrashAdapter) list(find(b, TrashSecureFragment.class)).getAdapter();
		TestSupport.idleUntil(() -> normal.getCount() == 20 && secure.getCount() == 1);
		list(n).scrollBy(0, 5000);
		TestSupport.idleUntil(() -> normal.getCount() == 21);
		trashed("late", false);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(n.getView().findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
		// After the refresh, the mail trashed last is row 0 and n20, the last of the first batch,
		// is row 1, so the refreshed list runs newest first.
		TestSupport.idleUntil(() -> normal.getItems().get(0).getAttribute("subject").equals("late"));
		assertEquals("n20", normal.getItems().get(1).getAttribute("subject"));
	}

	/** Selects row pos by its icon, then runs the action of the trash list's contextual bar. */
	private static void act(Fragment f, int pos, int action) {
		// A click on the row's icon selects the row and starts the contextual bar. list(f) then
		// lays the list out again before the fragment's private actionMode field is read and the
		// action is run from its menu.
		row(list(f), pos, R.id.icon_container).performClick();
		list(f);
		((ActionMode) ReflectionHelpers.getField(f, "actionMode")).getMenu().performIdentifierAction(action, 0);
	}

	/** Swipes row pos to the start by touch and lets go; gives how far its content then stays aside. */
	private static float swipe(RecyclerView rv, int pos) {
		// Events go at x 400 (down), 380 and 40 (moves) and 40 (up), all 10 px below the row's
		// top, so the row is dragged 360 px toward the start. A draw after each event lets offsets
		// applied while drawing take effect. A second of main-looper time then lets the release
		// settle before the content's translationX is read.
		View content = row(rv, pos, R.id.view_list_main_content);
		float y = rv.findViewHolderForAdapterPosition(pos).itemView.getTop() + 10;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			rv.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], i < 2 ? 400 - 20 * i : 40, y, 0));
			rv.draw(new Canvas());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return content.getTranslationX();
	}

	@Test
	public void restoreSwipedOrSelectedMailToItsBox() throws Exception {
		// One mail is trashed from the inbox and another from the folder Work, deleted through the
		// folder screen, so restoring has two different boxes to return to.
		trashed("back to inbox", false);
		TestSupport.post("folder_cr", me, "{\"foldername\":\"Work\"}");
		String f = TestSupport.sendMail(other, email, "back to folder", false).getString("composeid");
		TestSupport.post("InboxTofolder", me, "{\"foldername\":\"Work\"}", "X-BSECURE-IDS", f);
		Bsecure b = TestSupport.mainScreen();
		FolderNormalListing w = FoldersTest.openFolder(b);
		TestSupport.idleUntil(() -> list(w).getAdapter().getItemCount() == 1);
		FoldersTest.act(w, 0, R.id.icon_profile, R.id.action_delete);
		TestSupport.idleUntil(() -> list(w).getAdapter().getItemCount() == 0);
		TrashNormalFrgment n = find(openTrash(b), TrashNormalFrgment.class);
		TrashAdapter normal = (TrashAdapter) list(n).getAdapter();
		TestSupport.idleUntil(() -> normal.getCount() == 2);
		// The swipe must leave the row's content moved left by exactly the width of its action
		// container. That row's update button then restores it.
		assertEquals(-row(list(n), 1, R.id.view_list_repo_action_container).getWidth(), swipe(list(n), 1), 0);
		row(list(n), 1, R.id.view_list_repo_action_update).performClick();
		TestSupport.idleUntil(() -> normal.getCount() == 1);
		// The other mail is restored through selection. Afterwards the server's trash is empty,
		// getnoninboxlist from timestamp 0 has the inbox mail first, and the folder has its mail
		// back.
		act(n, 0, R.id.action_undo_mail);
		TestSupport.idleUntil(() -> normal.getCount() == 0);
		assertEquals(0, count(TestSupport.post("gettrashmaillist", me, "{\"pageno\":0}")));
		assertEquals("back to inbox", TestSupport.post("getnoninboxlist", me, "{\"timestamp\":0}").getJSONArray("mail_detail").getJSONObject(0).getString("subject"));
		FolderNormalListing again = FoldersTest.openFolder(b);
		TestSupport.idleUntil(() -> list(again).getAdapter().getItemCount() == 1);
	}

	/** A restore that cannot reach the server lets go of the screen in both tabs. */
	@Test
	public void restoreWithTheServerDownLetsGoOfTheScreen() throws Exception {
		trashed("one", false);
		trashed("two", true);
		// The URL is swapped in AppSettings' private Properties for port 1 on this host, where
		// connecting fails. The original is put back in finally, even when an assertion throws.
		Properties settings = ReflectionHelpers.getField(AppSettings.getInstance(RuntimeEnvironment.getApplication()), "properties");
		String url = settings.getProperty("moveMailFromTrash");
		settings.setProperty("moveMailFromTrash", "http://127.0.0.1:1/moveMailFromTrash");
		try {
			Bsecure b = openTrash();
			// In each tab a restore is run with one mail listed. Once the latest dialog has
			// closed, the mail must still be listed, since nothing was moved.
			for (Class<? extends Fragment> tab : new Class[]{TrashNormalFrgment.class, TrashSecureFragment.class}) {
				Fragment f = find(b, tab);
				TestSupport.idleUntil(() -> list(f).getAdapter().getItemCount() == 1);
				act(f, 0, R.id.action_undo_mail);
				TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
				assertEquals(1, list(f).getAdapter().getItemCount());
			}
		} finally {
			settings.setProperty("moveMailFromTrash", url);
		}
	}

	@Test
	public void deleteForeverSelectedOrSwiped() throws Exception {
		trashed("one", false);
		trashed("two", true);
		Bsecure b = openTrash();
		TrashNormalFrgment n = find(b, TrashNormalFrgment.class);
		TrashSecureFragment s = find(b, TrashSecureFragment.class);
		TestSupport.idleUntil(() -> list(n).getAdapter().getItemCount() == 1 && list(s).getAdapter().getItemCount() == 1);
		// The plain mail goes through the contextual bar's delete and the secure one through its
		// row's delete button; both server trash lists must then be empty.
		act(n, 0, R.id.action_delete);
		row(list(s), 0, R.id.view_list_repo_action_delete).performClick();
		TestSupport.idleUntil(() -> list(n).getAdapter().getItemCount() == 0 && list(s).getAdapter().getItemCount() == 0);
		assertEquals(0, count(TestSupport.post("gettrashmaillist", me, "{\"pageno\":0}")));
		assertEquals(0, count(TestSupport.post("trash_secure_list", me, "{\"pageno\":0}")));
	}

	@Test
	public void openTrashedThreadsMessageReplyForwardPrintAttachments() throws Exception {
		// Posted through otherssend directly so that an attachment can go with it, stored as
		// m_1.pdf and shown as m.pdf. It carries no secure key, and the test expects it in the
		// normal tab.
		JSONObject mail = new JSONObject().put("to", email).put("subject", "memo").put("message", "<p>memo</p>")
				.put("attachments", new org.json.JSONArray().put(new JSONObject().put("attachname", "m_1.pdf").put("attachorgname", "m.pdf")));
		TestSupport.post("inboxTotrash", me, "{}", "X-BSECURE-IDS", TestSupport.post("otherssend", other, mail.toString()).getString("composeid"));
		trashed("hush", true);
		Bsecure b = openTrash();
		TrashNormalFrgment n = find(b, TrashNormalFrgment.class);
		TestSupport.idleUntil(() -> list(n).getAdapter().getItemCount() == 1);
		row(list(n), 0, R.id.message_container).performClick();
		TestSupport.idleUntil(() -> find(b, TrashOlderNew.class) != null);
		TrashOlderNew t = find(b, TrashOlderNew.class);
		TestSupport.idleUntil(() -> list(t).getAdapter().getItemCount() == 1);
		// The thread row shows attachorgname, not the stored attachname.
		assertEquals("m.pdf", ((TextView) row(list(t), 0, R.id.tv_attachmentName)).getText().toString());
		// Each pair holds a button id and an index into the expected modes. Each button must start
		// an activity from b whose mode is reply, replyall or forward.
		for (int[] button : new int[][]{{R.id.tv_reply_txt, 0}, {R.id.tv_rep_txt, 1}, {R.id.tv_Forward_txt, 2}}) {
			t.getView().findViewById(button[0]).performClick();
			assertEquals(new String[]{"reply", "replyall", "forward"}[button[1]], shadowOf(b).getNextStartedActivity().getStringExtra("mode"));
		}
		t.createWebPrintJob((Item) ((NewOlderAdapter) list(t).getAdapter()).getItems().get(0));
		list(t).findViewHolderForAdapterPosition(0).itemView.performClick();
		TestSupport.idleUntil(() -> b.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageViewFragment);
		View icon = b.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.attch_icon);
		// A pdf attachment gets the ic_act_pdf icon, checked through the resource its background
		// was made from.
		assertEquals(R.mipmap.ic_act_pdf, shadowOf(icon.getBackground()).getCreatedFromResId());
		b.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		b.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		TrashSecureFragment s = find(b, TrashSecureFragment.class);
		TestSupport.idleUntil(() -> list(s).getAdapter().getItemCount() == 1);
		// A secure mail opens TrashOlders rather than TrashOlderNew, and its row also opens
		// MessageViewFragment in the container.
		row(list(s), 0, R.id.message_container).performClick();
		TestSupport.idleUntil(() -> find(b, TrashOlders.class) != null);
		TrashOlders o = find(b, TrashOlders.class);
		TestSupport.idleUntil(() -> list(o).getAdapter().getItemCount() == 1);
		list(o).findViewHolderForAdapterPosition(0).itemView.performClick();
		TestSupport.idleUntil(() -> b.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MessageViewFragment);
	}

	@Test
	public void searchTrashPageAndOpenResult() throws Exception {
		for (int i = 0; i < 21; i++)
			trashed("memo " + i, false);
		trashed("secret memo", true);
		Bsecure b = openTrash();
		for (Class<? extends Fragment> tab : new Class[]{TrashNormalFrgment.class, TrashSecureFragment.class}) {
			// Search starts from each tab's own menu item. The query goes in through the toolbar's
			// SearchView once the toolbar menu has the search item, and the true flag submits it
			// at once.
			find(b, tab).onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
			TestSupport.idleUntil(() -> find(b, TrashSearchView.class) != null);
			TrashSearchView v = find(b, TrashSearchView.class);
			TestSupport.idleUntil(() -> ((Toolbar) b.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null);
			((SearchView) ((Toolbar) b.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("memo", true);
			// "memo" matches all 21 plain mails, but in the secure tab only "secret memo". The
			// first page shows min(all, 20), which is 20 or 1, and scrolling brings the rest: 21,
			// or still 1.
			int all = tab == TrashNormalFrgment.class ? 21 : 1;
			TestSupport.idleUntil(() -> list(v).getAdapter().getItemCount() == Math.min(all, 20));
			list(v).scrollBy(0, 5000);
			TestSupport.idleUntil(() -> list(v).getAdapter().getItemCount() == all);
			row(list(v), 0, R.id.message_container).performClick();
			// A result opens the same thread view that its tab uses; two back presses must clear
			// the back stack before the next tab.
			Class<?> view = tab == TrashNormalFrgment.class ? TrashOlderNew.class : TrashOlders.class;
			TestSupport.idleUntil(() -> view.isInstance(b.getSupportFragmentManager().findFragmentById(R.id.container)));
			b.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			b.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			TestSupport.idleUntil(() -> b.getSupportFragmentManager().getBackStackEntryCount() == 0);
		}
	}

	@Test
	public void offlineTrashAsksForTheConnection() throws Exception {
		trashed("one", false);
		// With no active network, the trash tab must show the connection message and list nothing,
		// even though a mail sits in the trash.
		shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TrashNormalFrgment n = find(openTrash(), TrashNormalFrgment.class);
		assertEquals("Check Your Internet Connection...", ((TextView) n.getView().findViewById(R.id.mail_no)).getText().toString());
		assertEquals(0, list(n).getAdapter().getItemCount());
	}
}
