/*
 * Drives the account screens under Robolectric: inviting contacts, creating and editing a group,
 * blocking an address, and adding and blocking a mail's sender from the contact profile. Tests
 * reach a signed-in screen through TestSupport or SettingsTest helpers, seed the address book with
 * addContacts and operate the screens. Where needed they then check results with the contact and
 * view_groups lookups, polling with idleUntil because lists and adapters fill in asynchronously.
 */
package com.mail.sendsafe;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.mail.sendsafe.account.AddGroups;
import com.mail.sendsafe.account.BlockUser;
import com.mail.sendsafe.account.ConatctPickerView;
import com.mail.sendsafe.adapter.InviteAdapter;
import com.mail.sendsafe.frgments.NewOldersGroup;
import com.mail.sendsafe.frgments.NormalMailListing;
import com.mail.sendsafe.tokencomplete.ContactsCompletionView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.mail.sendsafe.TestSupport.authid;
import static com.mail.sendsafe.SettingsTest.tap;
import static com.mail.sendsafe.SettingsTest.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/** Adds the addresses to the signed-in user's address book through the app's add-contact key. */
	private static void addContacts(String... emails) throws Exception {
		for (String e : emails) {
			TestSupport.post("single_cont", authid(), new JSONObject().put("email", "").put("fname", "F").put("lname", "L")
					.put("emailid", e).put("phoneno", "").toString());
		}
	}

	/** The user's address-book entry for email as view_contacts gives it, or an empty one. */
	private static JSONObject contact(String email) {
		// A missing address gives an empty object, so has("emailid") is false and
		// optString("blockflag") is "", which lets polls keep waiting; any request or parse
		// failure fails the test.
		try {
			JSONArray all = TestSupport.post("view_contacts", authid(), "{}").getJSONArray("addressbook_detail");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("emailid").equals(email)) {
					return all.getJSONObject(i);
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return new JSONObject();
	}

	@Test
	public void inviteSelectedContactsThenAll() throws Exception {
		Settings s = SettingsTest.openSettings();
		addContacts("ann@x.com", "bob@x.com", "cid@x.com");
		InviteActivity invite = (InviteActivity) tap(s, R.id.invite_people);
		RecyclerView list = (RecyclerView) invite.findViewById(R.id.recycler_view);
		InviteAdapter rows = (InviteAdapter) list.getAdapter();
		// Waits for exactly the three seeded rows, so the signed-in user must start with no other
		// contacts.
		TestSupport.idleUntil(() -> rows.getItemCount() == 3);
		assertEquals("You have 3 Contacts", SettingsTest.text(invite, R.id.listof_contacts));
		// Tapping the first row's icon selects it, and the count button then reflects one invite.
		row(list, 0).findViewById(R.id.inv_icon).performClick();
		assertEquals("Send 1 Invites", SettingsTest.text(invite, R.id.count_mode));
		invite.findViewById(R.id.count_mode).performClick();
		// After sending, only the selected first row carries an inviteid; the second row's stays
		// empty.
		TestSupport.idleUntil(() -> rows.getItemCount() == 3 && !rows.getItems().get(0).getAttribute("inviteid").isEmpty());
		assertTrue(rows.getItems().get(1).getAttribute("inviteid").isEmpty());
		// Invite all asks for confirmation; clicking the positive button of the newest alert
		// confirms it, which leads to the success toast and the hidden button.
		invite.findViewById(R.id.invite_all).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toastIs("Invitation has been sent Successfully");
		TestSupport.idleUntil(() -> invite.findViewById(R.id.invite_all).getVisibility() == View.GONE);
		// Clearing the active network makes the next open report nipcyns and leave the middle
		// progress bar hidden.
		shadowOf((ConnectivityManager) s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		InviteActivity offline = (InviteActivity) tap(s, R.id.invite_people);
		toastIs(s.getString(R.string.nipcyns));
		assertEquals(View.GONE, offline.findViewById(R.id.process_bar_middile).getVisibility());
	}

	@Test
	public void groupIsAddedFromSuggestionsAndEdited() throws Exception {
		Settings s = SettingsTest.openSettings();
		addContacts("dora@x.com");
		AddGroups add = (AddGroups) tap(tap(s, R.id.groups), R.id.new_group);
		ContactsCompletionView members = (ContactsCompletionView) add.findViewById(R.id.groups_email);
		// Typing waits until the members field has an adapter to match against.
		TestSupport.idleUntil(() -> members.getAdapter() != null);
		((EditText) add.findViewById(R.id.group_name)).setText("Team");
		members.append("do");
		// Waits until "do" yields exactly one suggestion before pressing Done.
		TestSupport.idleUntil(() -> members.getAdapter().getCount() == 1);
		shadowOf(add).clickMenuItem(R.id.action_done);
		toastIs("Group added");
		GroupsViews groups = (GroupsViews) tap(s, R.id.groups);
		ListView list = (ListView) groups.findViewById(R.id.groups_list);
		TestSupport.idleUntil(() -> list.getAdapter() != null && list.getCount() == 1);
		// Clicking the only group row opens it in AddGroups for editing.
		list.performItemClick(null, 0, 0);
		AddGroups edit = (AddGroups) SettingsTest.next(groups);
		assertEquals("[dora@x.com]", ((ContactsCompletionView) edit.findViewById(R.id.groups_email)).getObjects().toString());
		((EditText) edit.findViewById(R.id.group_name)).setText("Team B");
		shadowOf(edit).clickMenuItem(R.id.action_done);
		toastIs("Group updated");
		JSONObject group = TestSupport.post("view_groups", authid(), "{}").getJSONArray("group_list").getJSONObject(0);
		assertEquals("Team B", group.getString("groupname"));
		// The server keeps the group under its new name with the same single member address.
		assertEquals("dora@x.com", group.getString("emailids"));
	}

	@Test
	public void blockFromSuggestionsAndBadAddressRefused() throws Exception {
		TestSupport.signIn();
		addContacts("eve@x.com");
		Bsecure main = TestSupport.mainScreen();
		main.onDrawerItem(R.id.nav_accounts);
		BlockUser block = (BlockUser) tap(SettingsTest.next(main), R.id.blockuser);
		AutoCompleteTextView field = (AutoCompleteTextView) block.findViewById(R.id.cmttxt);
		TestSupport.idleUntil(() -> field.getAdapter() != null);
		// An incomplete address is refused with the peavei toast, and the screen stays open.
		field.setText("eve@x");
		shadowOf(block).clickMenuItem(R.id.action_done);
		assertEquals(block.getString(R.string.peavei), ShadowToast.getTextOfLatestToast());
		assertFalse(block.isFinishing());
		// The first suggestion's text is a full address; Done with it blocks the address and
		// closes the screen.
		field.setText(field.getAdapter().getItem(0).toString());
		shadowOf(block).clickMenuItem(R.id.action_done);
		TestSupport.idleUntil(block::isFinishing);
		// The block shows on the server as blockflag "1" on that contact.
		assertEquals("1", contact("eve@x.com").getString("blockflag"));
	}

	/** The row at pos of the list, laid out first; null while it has none. */
	private static View row(RecyclerView rv, int pos) {
		// Measuring and laying out at a fixed 480 by 2000 px makes the RecyclerView bind rows;
		// without a layout, findViewHolderForAdapterPosition finds none.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 2000);
		RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(pos);
		return row == null ? null : row.itemView;
	}

	/** The first row of the shown list fragment of that type, laid out; null while it has none. */
	private static View firstRow(FragmentManager fm, Class<?> type) {
		// Searches depth first, each fragment before its children; the first matching fragment
		// with a view decides, even when its list has no row yet.
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f) && f.getView() != null) {
				return row((RecyclerView) f.getView().findViewById(R.id.recycler_view), 0);
			}
			View row = firstRow(f.getChildFragmentManager(), type);
			if (row != null) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void contactProfileFromAMailSenderAddsAndBlocks() throws Exception {
		String sender = TestSupport.signIn();
		// authid() is read before the second signIn runs as an argument, so senderAuth belongs to
		// the first account and the mail goes to the address of the second.
		String senderAuth = authid();
		TestSupport.sendMail(senderAuth, TestSupport.signIn(), "hi", false);
		Bsecure main = TestSupport.mainScreen();
		TestSupport.idleUntil(() -> firstRow(main.getSupportFragmentManager(), NormalMailListing.class) != null);
		// Opening the first mail shows its thread; tapping its from field there opens the sender's
		// profile.
		firstRow(main.getSupportFragmentManager(), NormalMailListing.class).findViewById(R.id.mail_content).performClick();
		TestSupport.idleUntil(() -> firstRow(main.getSupportFragmentManager(), NewOldersGroup.class) != null);
		firstRow(main.getSupportFragmentManager(), NewOldersGroup.class).findViewById(R.id.from).performClick();
		ConatctPickerView profile = (ConatctPickerView) SettingsTest.next(main);
		assertEquals(sender, SettingsTest.text(profile, R.id.email));
		profile.findViewById(R.id.addcontact).performClick();
		// Each action is confirmed by polling the server: adding creates the entry, and blocking
		// sets its blockflag to "1".
		TestSupport.idleUntil(() -> contact(sender).has("emailid"));
		profile.findViewById(R.id.block_user).performClick();
		TestSupport.idleUntil(() -> "1".equals(contact(sender).optString("blockflag")));
	}
}
