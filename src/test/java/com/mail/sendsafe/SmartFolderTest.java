/*
 * Tests smart folders, saved searches over mail, under Robolectric: creating them through the
 * SmartFolder form, checking that form's refusals, listing them online and offline, opening one to
 * see matching mail in normal and secure tabs, editing, deleting, moving mail and searching. Setup
 * makes a separate sender account through the backend, then signs in the test user and starts the
 * main screen. Forms are built from the intent main started and submitted by fill(); results are
 * checked through view_smartfolders and view_singlesmartfolder, toasts, the local SMARTFOLDERS
 * table and the lists on screen. The list helpers wait for laid-out children because the rows are
 * read through getChildAt.
 */
package com.mail.sendsafe;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.database.Database;
import com.mail.sendsafe.frgments.NewOldersGroup;
import com.mail.sendsafe.frgments.SmartFolderNormal;
import com.mail.sendsafe.frgments.SmartFolderSecure;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Smart folders (drawer "Smart folders"), from the main screen signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SmartFolderTest {

	/**
	 * Rebuilt for each test by the setup.
	 */
	private Bsecure main;
	private String auth;
	/**
	 * The authid of the account that sends mail to the signed-in user.
	 */
	private String sender;

	@Before
	public void signIn() throws Exception {
		// A unique address per run keeps this signup from clashing with earlier accounts.
		sender = TestSupport.post("new_accountsetup", null, "{\"email\":\"boss" + System.nanoTime() + "@x.com\",\"password\":\"pw\"}").getString("authid");
		TestSupport.signIn();
		auth = TestSupport.authid();
		main = TestSupport.mainScreen();
	}

	private RecyclerView openSmartFolders(int rows) throws Exception {
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_smartfolders, 0);
		// The list belongs to the smart folder fragment in R.id.container.
		return rows(main.findViewById(R.id.container), rows);
	}

	private static RecyclerView rows(View screen, int rows) throws Exception {
		RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
		// Besides the count, a non-empty list must have a laid-out child, since callers read rows
		// with getChildAt right away; an empty list needs none.
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows && (rows == 0 || list.getChildCount() > 0));
		return list;
	}

	private JSONObject folder(int i) throws Exception {
		// Index i follows the backend's folder order; the tests rely on it matching creation
		// order.
		String sfid = TestSupport.post("view_smartfolders", auth, "").getJSONArray("folder_details").getJSONObject(i).getString("sfid");
		// The single-folder call returns its details as a one-element array.
		return TestSupport.post("view_singlesmartfolder", auth, "{\"sfid\":\"" + sfid + "\"}").getJSONArray("folder_details").getJSONObject(0);
	}

	private SmartFolder newForm() {
		shadowOf(main).clickMenuItem(R.id.action_folder);
		// The click only records the intent; building the activity from it makes the form live.
		return Robolectric.buildActivity(SmartFolder.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static void fill(android.app.Activity form, Object... idsAndTexts) {
		// Arguments come in id/value pairs. A CompoundButton is only ever checked, never
		// unchecked, and its value is ignored, so tests pass null there. Fields not named keep
		// what they already hold.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			View v = form.findViewById((Integer) idsAndTexts[i]);
			if (v instanceof CompoundButton) {
				((CompoundButton) v).setChecked(true);
			} else {
				((TextView) v).setText((String) idsAndTexts[i + 1]);
			}
		}
		// Done is pressed even with no pairs, so fill(form) submits the form as it stands.
		shadowOf(form).clickMenuItem(R.id.action_done);
	}

	private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		// Depth-first: the root itself wins if it matches, then each child subtree in order;
		// returns null if nothing matches.
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Fragment top() {
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private View tab(Class<? extends Fragment> type) throws Exception {
		// A one-element array because the lambda cannot assign a local; the last matching child
		// fragment that has a view wins.
		Fragment[] found = new Fragment[1];
		TestSupport.idleUntil(() -> {
			for (Fragment f : top().getChildFragmentManager().getFragments()) {
				found[0] = type.isInstance(f) && f.getView() != null ? f : found[0];
			}
			return found[0] != null;
		});
		return found[0].getView();
	}

	private static String subject(RecyclerView list, int row) {
		// Reads the laid-out row view, so the row must be on screen.
		return ((TextView) list.getChildAt(row).findViewById(R.id.txt_primary)).getText().toString();
	}

	@Test
	public void createSmartFoldersFromCriteria() throws Exception {
		openSmartFolders(0);
		SmartFolder form = newForm();
		// The first folder uses a sender, a subject, a one-day date range, and the sent and trash
		// boxes; entries with null are checkboxes.
		fill(form, R.id.smt_fr_name, "Boss", R.id.smt_fr_from, null, R.id.smt_fr_froms, "boss@x.com", R.id.smt_fr_surg, null,
				R.id.smt_fr_subject, "report", R.id.date_range, null, R.id.start_date, "01-03-2026", R.id.end_date, "01-03-2026",
				R.id.sent_smt, null, R.id.trash_smt, null);
		// The form finishes only after the backend accepts it.
		TestSupport.idleUntil(form::isFinishing);
		form = newForm();
		fill(form, R.id.smt_fr_name, "Mine", R.id.smt_fr_name_to, null, R.id.smt_fr_respe, "me@x.com", R.id.smt_fr_name_today, null);
		TestSupport.idleUntil(form::isFinishing);
		assertEquals("Smart folder created", ShadowToast.getTextOfLatestToast());

		JSONObject boss = folder(0);
		// The stored code list must match exactly the criteria checked on the form.
		assertEquals("7,3,4,5,6", boss.getString("searchfields"));
		assertEquals("boss@x.com report", boss.getString("fromemail") + " " + boss.getString("subject"));
		// Start and end on the same day give 86400 − 1 = 86399 seconds, so the range covers the
		// whole day up to its last second.
		assertEquals(86399, boss.getLong("enddate") - boss.getLong("startdate"));
		assertEquals("1,2 me@x.com", folder(1).getString("searchfields") + " " + folder(1).getString("toemail"));
		RecyclerView list = openSmartFolders(2);
		// Folders are listed in creation order, so the second row is the second folder.
		assertEquals("Mine", ((TextView) list.getChildAt(1).findViewById(R.id.tokenName)).getText().toString());
		form = newForm();
		fill(form, R.id.smt_fr_name, "Range", R.id.date_range, null, R.id.start_date, "01-03-2026", R.id.end_date, "02-03-2026");
		TestSupport.idleUntil(form::isFinishing);
		// Two days give 2 × 86400 − 1 = 172799 seconds.
		assertEquals(2 * 86400 - 1, folder(2).getLong("enddate") - folder(2).getLong("startdate"));
	}

	@Test
	public void eachFormCheckRefusesWithItsMessage() throws Exception {
		openSmartFolders(0);
		SmartFolder form = newForm();
		// An empty form is refused first for its missing name.
		fill(form);
		assertEquals("Enter Smart Folder Name", ShadowToast.getTextOfLatestToast());
		// An address with no dot after the at sign is refused.
		fill(form, R.id.smt_fr_name, "Boss", R.id.smt_fr_name_to, null, R.id.smt_fr_respe, "boss@x");
		assertEquals("Enter Valid Email Address", ShadowToast.getTextOfLatestToast());
		// The name entered earlier stays in the field; only the end date falling before the start
		// date is wrong now.
		fill(form, R.id.smt_fr_respe, "boss@x.com", R.id.date_range, null, R.id.start_date, "02-03-2026", R.id.end_date, "01-03-2026");
		assertEquals("Date Range Selection Worng", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		// No refused form may reach the backend.
		assertEquals(0, TestSupport.post("view_smartfolders", auth, "").getJSONArray("folder_details").length());
	}

	@Test
	public void listSmartFoldersOnlineThenOfflineFromLocalTable() throws Exception {
		TestSupport.post("add_smartfolder", auth, "{\"foldername\":\"Alpha\",\"searchfields\":\"1\"}");
		TestSupport.post("add_smartfolder", auth, "{\"foldername\":\"Beta\",\"searchfields\":\"3\",\"subject\":\"b\"}");
		openSmartFolders(2);
		// Opening the list online copies the folders into the local SMARTFOLDERS table; the cursor
		// is closed on every poll.
		TestSupport.idleUntil(() -> {
			Cursor c = new Database(main).getReadableDatabase().rawQuery("SELECT foldername FROM SMARTFOLDERS", null);
			int n = c.getCount();
			c.close();
			return n == 2;
		});
		// With no active network the app must list folders from that local table, keeping their
		// order.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		RecyclerView offline = openSmartFolders(2);
		assertEquals("Beta", ((TextView) offline.getChildAt(1).findViewById(R.id.tokenName)).getText().toString());
	}

	@Test
	public void openSmartFolderListsMatchingMailsPagesAndOpensOne() throws Exception {
		String me = AppPreferences.getInstance(main).getFromStore("email");
		for (int i = 0; i < 21; i++) {
			// 21 matching mails and one that does not match, so the normal tab pages to exactly
			// 21, while the secure tab holds just the secure match.
			TestSupport.sendMail(sender, me, "invoice " + i, false);
		}
		TestSupport.sendMail(sender, me, "hello", false);
		TestSupport.sendMail(sender, me, "secure invoice", true);
		TestSupport.post("add_smartfolder", auth, "{\"foldername\":\"Invoices\",\"searchfields\":\"3\",\"subject\":\"invoice\"}");
		openSmartFolders(1).getChildAt(0).findViewById(R.id.message_container).performClick();
		assertEquals("secure invoice", subject(rows(tab(SmartFolderSecure.class), 1), 0));
		RecyclerView normal = rows(tab(SmartFolderNormal.class), 20);
		// Newest first, so the last of the 21 is on top.
		assertEquals("invoice 20", subject(normal, 0));
		normal.scrollBy(0, 5000);
		TestSupport.idleUntil(() -> normal.getAdapter().getItemCount() == 21);
		// Scrolling back and draining the main looper lays out row 0 again before its click.
		normal.scrollToPosition(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		normal.getChildAt(0).findViewById(R.id.mail_content).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Opening a mail from a smart folder shows it in NewOldersGroup.
		assertTrue(top() instanceof NewOldersGroup);
	}

	@Test
	public void editSmartFolderThenDeleteBySwipe() throws Exception {
		TestSupport.post("add_smartfolder", auth, "{\"foldername\":\"Old\",\"searchfields\":\"1,3\",\"subject\":\"x\"}");
		// The update button starts UpdateSmartFolders, which is built from the recorded intent.
		openSmartFolders(1).getChildAt(0).findViewById(R.id.view_list_repo_action_update).performClick();
		UpdateSmartFolders form = Robolectric.buildActivity(UpdateSmartFolders.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TextView name = (TextView) form.findViewById(R.id.smt_fr_name);
		// The form loads the folder asynchronously, so it is polled until the stored name shows.
		TestSupport.idleUntil(() -> name.getText().toString().equals("Old"));
		// The stored codes and subject must come back as a checked box and a filled subject field.
		assertTrue(((CompoundButton) form.findViewById(R.id.smt_fr_name_today)).isChecked());
		assertEquals("x", ((TextView) form.findViewById(R.id.smt_fr_subject)).getText().toString());
		fill(form, R.id.smt_fr_name, "New");
		TestSupport.idleUntil(form::isFinishing);
		// Renaming must leave the stored codes and subject unchanged.
		assertEquals("New 1,3 x", folder(0).getString("foldername") + " " + folder(0).getString("searchfields") + " " + folder(0).getString("subject"));
		openSmartFolders(1).getChildAt(0).findViewById(R.id.view_list_repo_action_update).performClick();
		UpdateSmartFolders range = Robolectric.buildActivity(UpdateSmartFolders.class, shadowOf(main).getNextStartedActivity()).setup().get();
		TestSupport.idleUntil(() -> ((TextView) range.findViewById(R.id.smt_fr_name)).getText().toString().equals("New"));
		fill(range, R.id.date_range, null, R.id.start_date, "01-03-2026", R.id.end_date, "02-03-2026");
		TestSupport.idleUntil(range::isFinishing);
		// Adding a two-day range on edit stores 172799 seconds, as at creation.
		assertEquals(2 * 86400 - 1, folder(0).getLong("enddate") - folder(0).getLong("startdate"));

		RecyclerView list = openSmartFolders(1);
		list.getChildAt(0).findViewById(R.id.view_list_repo_action_delete).performClick();
		// Deleting asks for confirmation; the folder goes only after the positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idleUntil(() -> "Smart folder deleted".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getItemCount() == 0);
		assertEquals(0, TestSupport.post("view_smartfolders", auth, "").getJSONArray("folder_details").length());
	}

	private void act(RecyclerView list, int row, int action) throws Exception {
		// Clicking the row's icon selects it; draining the looper lays out the menu the selection
		// shows, so find() can reach the action button in the window's view tree.
		list.getChildAt(row).findViewById(R.id.icon_profile).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		find(main.getWindow().getDecorView(), ActionMenuItemView.class, v -> v.getItemData().getItemId() == action).performClick();
	}

	private String inbox() throws Exception {
		JSONArray rows = TestSupport.post("getnoninboxlist", auth, "{\"timestamp\":0}", "X-LIST-TYPE", "new").getJSONArray("mail_detail");
		// Empty string when the normal inbox has no mail, otherwise the newest subject.
		return rows.length() == 0 ? "" : rows.getJSONObject(0).getString("subject");
	}

	@Test
	public void moveMailsToTrashAndBackToInbox() throws Exception {
		String me = AppPreferences.getInstance(main).getFromStore("email");
		TestSupport.sendMail(sender, me, "invoice A", false);
		String b = TestSupport.sendMail(sender, me, "invoice B", false).getString("composeid");
		TestSupport.post("folder_cr", auth, "{\"foldername\":\"Work\"}");
		// Mail B is moved from the inbox into folder Work, so the inbox holds only A, and the
		// smart folder lists both.
		TestSupport.post("InboxTofolder", auth, "{\"foldername\":\"Work\"}", "X-BSECURE-IDS", b);
		TestSupport.post("add_smartfolder", auth, "{\"foldername\":\"Invoices\",\"searchfields\":\"3,6\",\"subject\":\"invoice\"}");
		openSmartFolders(1).getChildAt(0).findViewById(R.id.message_container).performClick();
		View tab = tab(SmartFolderNormal.class);
		RecyclerView list = rows(tab, 2);
		// Row order is not assumed: the row whose subject is invoice A is chosen.
		act(list, subject(list, 0).equals("invoice A") ? 0 : 1, R.id.action_delete);
		TestSupport.idleUntil(() -> "1 mail moved to Trash".equals(ShadowToast.getTextOfLatestToast()));
		list = rows(tab, 2);
		// A is in Trash and B in Work, so the inbox is empty, yet the folder still lists both.
		assertEquals("", inbox());
		// Row 0 is selected by its icon here, and act() adds row 1, so both mails move.
		list.getChildAt(0).findViewById(R.id.icon_profile).performClick();
		act(list, 1, R.id.action_folder_move);
		TestSupport.idleUntil(() -> "2 mails moved to Inbox".equals(ShadowToast.getTextOfLatestToast()));
		// B was sent after A, so it comes first in the newest-first inbox.
		assertEquals("invoice B", inbox());
	}

	@Test
	public void searchInSmartFolder() throws Exception {
		String me = AppPreferences.getInstance(main).getFromStore("email");
		TestSupport.sendMail(sender, me, "invoice A", false);
		TestSupport.sendMail(sender, me, "invoice B", false);
		TestSupport.post("add_smartfolder", auth, "{\"foldername\":\"Invoices\",\"searchfields\":\"3\",\"subject\":\"invoice\"}");
		openSmartFolders(1).getChildAt(0).findViewById(R.id.message_container).performClick();
		rows(tab(SmartFolderNormal.class), 2);
		shadowOf(main).clickMenuItem(R.id.action_search);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The first shown SearchView in the window receives the query; submitting replaces the top
		// fragment with results holding one row.
		find(main.getWindow().getDecorView(), SearchView.class, v -> v.isShown()).setQuery("invoice B", true);
		assertEquals("invoice B", subject(rows(top().getView(), 1), 0));
	}
}
