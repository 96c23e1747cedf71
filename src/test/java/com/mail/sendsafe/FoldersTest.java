/*
 * Robolectric tests of the folder screens, driven through the main Bsecure screen against the
 * server. They cover the folder grid, the normal and secure tabs inside a folder, and folder
 * search. Setup signs in twice: the first session's authid becomes other, and the second session
 * gives me and email. Mail can then be sent from other and moved into my folders with server posts
 * before the UI is opened. Selection tests click a row view, which starts contextual action mode,
 * then trigger an action on the menu of the fragment's private actionMode field.
 */
package com.mail.sendsafe;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.EditText;

import com.mail.sendsafe.database.App_Table;
import com.mail.sendsafe.frgments.FolderNormalListing;
import com.mail.sendsafe.frgments.FolderSecureListingFragment;
import com.mail.sendsafe.frgments.FoldersFragments;
import com.mail.sendsafe.frgments.NewOldersGroup;
import com.mail.sendsafe.frgments.OlderGrop;
import com.mail.sendsafe.frgments.ParentFragment;
import com.mail.sendsafe.searchviews.FolderSearchView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.mail.sendsafe.TestSupport.find;
import static com.mail.sendsafe.TestSupport.list;
import static com.mail.sendsafe.TestSupport.row;
import static com.mail.sendsafe.TestSupport.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoldersTest {

	private String other, me, email;

	@Before
	public void signIn() throws Exception {
		TestSupport.signIn();
		other = TestSupport.authid();
		email = TestSupport.signIn();
		me = TestSupport.authid();
	}

	/** Mails from "other" to me, moved into my folder; gives their composeids. */
	private String inFolder(String folder, boolean secure, String... subjects) throws Exception {
		// Each composeid is added with a leading comma, and substring(1) drops the first one. For
		// example, two mails give ",12,13" and then "12,13". At least one subject is needed, or
		// substring(1) on the empty string throws.
		String ids = "";
		for (String s : subjects)
			ids += "," + TestSupport.sendMail(other, email, s, secure).getString("composeid");
		// The comma-separated ids go in the X-BSECURE-IDS header, and the body names the target
		// folder.
		TestSupport.post("InboxTofolder", me, new JSONObject().put("foldername", folder).toString(), "X-BSECURE-IDS", ids.substring(1));
		return ids.substring(1);
	}

	private void folder(String name) throws Exception {
		TestSupport.post("folder_cr", me, new JSONObject().put("foldername", name).toString());
	}

	/**
	 * Returns only once the grid adapter holds at least one folder, so callers create a folder on
	 * the server beforehand.
	 */
	private static FoldersFragments openFolders(Bsecure b) throws Exception {
		b.onDrawerItem(R.id.nav_folders);
		FoldersFragments g = find(b, FoldersFragments.class);
		TestSupport.idleUntil(() -> list(g).getAdapter().getItemCount() > 0);
		return g;
	}

	/**
	 * Clicks the first grid cell, waits until the secure tab fragment exists, then returns the
	 * normal tab that is shown alongside it.
	 */
	static FolderNormalListing openFolder(Bsecure b) throws Exception {
		SentTest.row(list(openFolders(b)), 0).performClick();
		TestSupport.idleUntil(() -> find(b, FolderSecureListingFragment.class) != null);
		return find(b, FolderNormalListing.class);
	}

	/**
	 * Fires the create-folder menu action, types the name into the newest dialog and presses
	 * create. The dialog is returned so the caller can see whether it closed.
	 */
	private static Dialog createDialog(Bsecure b, String name) throws Exception {
		find(b, FoldersFragments.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_folder));
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.cr_folder)).setText(name);
		d.findViewById(R.id.fl_create).performClick();
		return d;
	}

	/**
	 * Clicking the given view of the row at pos (for example its avatar) starts selection, and the
	 * action id is then run from the action mode's menu.
	 */
	static void act(ParentFragment f, int pos, int view, int action) {
		row(list(f), pos, view).performClick();
		((ActionMode) ReflectionHelpers.getField(f, "actionMode")).getMenu().performIdentifierAction(action, 0);
	}

	@Test
	public void gridListsFoldersOnlineThenOfflineFromTheTable() throws Exception {
		folder("Work");
		folder("Home");
		Bsecure b = mainScreen();
		FoldersFragments g = openFolders(b);
		// Also waits for the "Home" row in App_Table, so both folders are cached locally before
		// the network is cut.
		TestSupport.idleUntil(() -> list(g).getAdapter().getItemCount() == 2 && new App_Table(b).folderId("FOLDERS", "Home") != null);
		// A null active network makes the next screen count as offline, so its grid must be filled
		// from the FOLDERS table.
		shadowOf((ConnectivityManager) b.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		FoldersFragments offline = openFolders(mainScreen());
		TestSupport.idleUntil(() -> list(offline).getAdapter().getItemCount() == 2);
	}

	@Test
	public void offlineGridReadsTheFoldersOfAnAddressWithAnApostrophe() throws Exception {
		// A unique address containing an apostrophe. Setting me again makes the folder below
		// belong to this user.
		TestSupport.signIn("o'brien" + System.nanoTime() + "@mail.example");
		me = TestSupport.authid();
		folder("Work");
		Bsecure b = mainScreen();
		openFolders(b);
		TestSupport.idleUntil(() -> new App_Table(b).folderId("FOLDERS", "Work") != null);
		shadowOf((ConnectivityManager) b.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Offline, the grid must still list the one folder stored for this address.
		assertEquals(1, list(openFolders(mainScreen())).getAdapter().getItemCount());
	}

	@Test
	public void createFolderThenDeleteSelected() throws Exception {
		folder("Old");
		Bsecure b = mainScreen();
		FoldersFragments g = openFolders(b);
		Dialog d = createDialog(b, "Work");
		// Waits until both the grid shows 2 folders (Old and Work) and the dialog has closed.
		TestSupport.idleUntil(() -> list(g).getAdapter().getItemCount() == 2 && !d.isShowing());
		assertEquals("Folder Work created", ShadowToast.getTextOfLatestToast());
		// A long click starts selection on row 0, the click adds row 1, and delete then removes
		// both. This leaves nothing in the grid and nothing in the server's view_folder list.
		SentTest.row(list(g), 0).performLongClick();
		SentTest.row(list(g), 1).performClick();
		((ActionMode) ReflectionHelpers.getField(g, "actionMode")).getMenu().performIdentifierAction(R.id.action_delete, 0);
		TestSupport.idleUntil(() -> list(g).getAdapter().getItemCount() == 0);
		assertEquals(0, TestSupport.post("view_folder", me, "").getJSONArray("folder_detail").length());
	}

	@Test
	public void emptyFolderNameIsRefused() throws Exception {
		folder("Old");
		Bsecure b = mainScreen();
		openFolders(b);
		// A name of only spaces leaves the dialog open, shows the refusal toast, and the server
		// still has just the one folder.
		assertTrue(createDialog(b, "   ").isShowing());
		assertEquals("Please enter a folder name", ShadowToast.getTextOfLatestToast());
		assertEquals(1, TestSupport.post("view_folder", me, "").getJSONArray("folder_detail").length());
	}

	@Test
	public void folderTabsListMovedMailPageAndRefresh() throws Exception {
		folder("Work");
		// 21 plain mails, one more than the 20 the first page shows, so scrolling must load a
		// second page.
		String[] many = new String[21];
		for (int i = 0; i < 21; i++)
			many[i] = "n" + i;
		inFolder("Work", false, many);
		inFolder("Work", true, "s");
		Bsecure b = mainScreen();
		FolderNormalListing n = openFolder(b);
		FolderSecureListingFragment s = find(b, FolderSecureListingFragment.class);
		// The secure mail appears only in the secure tab, which holds 1, while the normal tab
		// shows its first page of 20.
		TestSupport.idleUntil(() -> list(n).getAdapter().getItemCount() == 20 && list(s).getAdapter().getItemCount() == 1);
		list(n).scrollBy(0, 5000);
		TestSupport.idleUntil(() -> list(n).getAdapter().getItemCount() == 21);
		inFolder("Work", false, "late");
		((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(n.getView().findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
		TestSupport.idleUntil(() -> list(n).getAdapter().getItemCount() == 22);
		assertEquals("late", ((com.mail.sendsafe.adapter.MailListingAdapter) list(n).getAdapter()).getItems().get(0).getAttribute("subject"));
		// With no network, refreshing either tab must still turn the refresh indicator off.
		shadowOf((ConnectivityManager) b.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (ParentFragment tab : new ParentFragment[]{n, s}) {
			android.support.v4.widget.SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipe_refresh_layout);
			swipe.setRefreshing(true);
			((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
			assertFalse(swipe.isRefreshing());
		}
	}

	@Test
	public void moveSelectedToTrashOrBackToInbox() throws Exception {
		folder("Work");
		inFolder("Work", false, "to inbox", "to trash");
		Bsecure b = mainScreen();
		FolderNormalListing n = openFolder(b);
		TestSupport.idleUntil(() -> list(n).getAdapter().getItemCount() == 2);
		// Row 0 is the newer mail, "to trash", so deleting it sends it to the server's trash list.
		act(n, 0, R.id.icon_profile, R.id.action_delete);
		TestSupport.idleUntil(() -> list(n).getAdapter().getItemCount() == 1);
		// The remaining mail, "to inbox", is moved out of the folder and must show up in the
		// server's non-inbox list.
		act(n, 0, R.id.icon_profile, R.id.action_folder_move);
		TestSupport.idleUntil(() -> list(n).getAdapter().getItemCount() == 0);
		assertEquals("to trash", TestSupport.post("gettrashmaillist", me, "{\"pageno\":0}").getJSONArray("mail_detail").getJSONObject(0).getString("subject"));
		assertEquals("to inbox", TestSupport.post("getnoninboxlist", me, "{\"timestamp\":0}").getJSONArray("mail_detail").getJSONObject(0).getString("subject"));
	}

	@Test
	public void searchFolderAndOpenResult() throws Exception {
		folder("Work");
		inFolder("Work", false, "memo", "other");
		inFolder("Work", true, "secret memo");
		Bsecure b = mainScreen();
		openFolder(b);
		// The same steps run once for each tab. "memo" matches exactly one mail in each: "memo" in
		// the normal tab and "secret memo" in the secure one.
		for (Class<? extends ParentFragment> tab : new Class[]{FolderNormalListing.class, FolderSecureListingFragment.class}) {
			find(b, tab).onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
			TestSupport.idleUntil(() -> ((Toolbar) b.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search) != null
					&& find(b, FolderSearchView.class) != null);
			((SearchView) ((Toolbar) b.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("memo", true);
			FolderSearchView v = find(b, FolderSearchView.class);
			TestSupport.idleUntil(() -> list(v).getAdapter().getItemCount() == 1);
			row(list(v), 0, R.id.mail_content).performClick();
			// A normal result opens NewOldersGroup and a secure one opens OlderGrop.
			Class<?> view = tab == FolderNormalListing.class ? NewOldersGroup.class : OlderGrop.class;
			TestSupport.idleUntil(() -> view.isInstance(b.getSupportFragmentManager().findFragmentById(R.id.container)));
			// Two back presses, then a wait until the back stack holds one entry, so the next tab
			// starts from the folder view.
			b.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			b.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			TestSupport.idleUntil(() -> b.getSupportFragmentManager().getBackStackEntryCount() == 1);
		}
	}
}
