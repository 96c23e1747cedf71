/*
 * Tests the address book opened from the drawer: adding, editing and deleting contacts, blocking
 * and unblocking, composing to a contact, refusing bad or known addresses, leaving during an
 * offline load, and uploading phone contacts. Contacts are seeded on the server by posting to
 * single_cont with the signed-in authid. openContacts opens the drawer entry again and waits for
 * the list to reload from the server. A row click shows a dialog, and tap() presses one of its
 * buttons. PhoneContacts is registered under the contacts authority so a sync reads one fixed
 * phone contact.
 */
package com.mail.sendsafe;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mail.sendsafe.account.AddContacts;
import com.mail.sendsafe.account.Contact_Edit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The address book (drawer "Contacts"), from the main screen signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private Bsecure main;
	private String auth;

	@Before
	public void signIn() throws Exception {
		TestSupport.signIn();
		// The signed-in user's authid, needed to seed contacts on the server.
		auth = TestSupport.authid();
		main = TestSupport.mainScreen();
	}

	private RecyclerView openContacts(int rows) throws Exception {
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_contacts, 0);
		// Reopening the entry reloads the list, so the view is looked up from the container each
		// time.
		RecyclerView list = (RecyclerView) main.findViewById(R.id.container).findViewById(R.id.recycler_view);
		// Waits for the adapter count and the laid-out children to both match, so getChildAt works
		// on the result.
		TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
		return list;
	}

	private Dialog tap(RecyclerView list, int row, int action) {
		// A row click opens the contact's dialog; the latest dialog is the one the button is
		// pressed in.
		list.getChildAt(row).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(action).performClick();
		return dialog;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void addEditAndDeleteContacts() throws Exception {
		TestSupport.post("single_cont", auth, "{\"emailid\":\"ann@x.com\",\"fname\":\"Ann\"}");
		// Ann is seeded, so after Bob is added the list has two rows with Bob second.
		openContacts(1);
		shadowOf(main).clickMenuItem(R.id.new_contact);
		AddContacts add = Robolectric.buildActivity(AddContacts.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.ct_fname)).setText("Bob");
		((EditText) add.findViewById(R.id.ct_email)).setText("bob@x.com");
		shadowOf(add).clickMenuItem(R.id.action_done);
		TestSupport.idleUntil(add::isFinishing);
		assertEquals("Contact added", ShadowToast.getTextOfLatestToast());

		RecyclerView list = openContacts(2);
		assertEquals("Bob", text(list.getChildAt(1), R.id.contact_name));
		// Row 0 is Ann; the edit form loads her data after it opens, hence the wait for the name.
		tap(list, 0, R.id.edit_contact);
		Intent edit = shadowOf(main).getNextStartedActivity();
		Contact_Edit form = Robolectric.buildActivity(Contact_Edit.class, edit).setup().get();
		EditText name = (EditText) form.findViewById(R.id.ct_fname);
		TestSupport.idleUntil(() -> name.getText().toString().equals("Ann"));
		name.setText("Anna");
		shadowOf(form).clickMenuItem(R.id.action_done);
		TestSupport.idleUntil(form::isFinishing);

		list = openContacts(2);
		assertEquals("Anna", text(list.getChildAt(0), R.id.contact_name));
		// Row 1 is Bob; deleting needs the confirmation dialog's positive button.
		tap(list, 1, R.id.delete_contact);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		RecyclerView shown = list;
		TestSupport.idleUntil(() -> shown.getAdapter().getItemCount() == 1);
		assertEquals("Contact deleted", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingContactsBeforeAnOfflineLoadFailsKeepsTheAppRunning() throws Exception {
		// With no network, the contacts load fails; switching to Folders before it fails must
		// leave the app running and show the R.string.nipcyns toast.
		shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_contacts, 0);
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_folders, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.nipcyns), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blockUnblockAndComposeToContact() throws Exception {
		TestSupport.post("single_cont", auth, "{\"emailid\":\"spam@x.com\"}");
		RecyclerView list = openContacts(1);
		tap(list, 0, R.id.block_user);
		// Blocking marks the row with the contact_blocked view.
		TestSupport.idleUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.contact_blocked).isShown());
		assertEquals("User blocked", ShadowToast.getTextOfLatestToast());
		Dialog dialog = tap(list, 0, R.id.unblock_user);
		// For a blocked contact the dialog hides the block button and offers unblock.
		assertEquals(View.GONE, dialog.findViewById(R.id.block_user).getVisibility());
		TestSupport.idleUntil(() -> "User unblocked".equals(ShadowToast.getTextOfLatestToast()));

		tap(list, 0, R.id.compose_contact);
		ComposeAcivity compose = Robolectric.buildActivity(ComposeAcivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("spam@x.com", text(compose.getWindow().getDecorView(), R.id.compose_to));
	}

	@Test
	public void addContactRefusesBadAndKnownAddresses() throws Exception {
		TestSupport.post("single_cont", auth, "{\"emailid\":\"ann@x.com\"}");
		AddContacts add = Robolectric.buildActivity(AddContacts.class).setup().get();
		EditText email = (EditText) add.findViewById(R.id.ct_email);
		email.setText("ann@x");
		shadowOf(add).clickMenuItem(R.id.action_done);
		assertEquals(add.getString(R.string.peavei), ShadowToast.getTextOfLatestToast());
		// The same address in other case must be found as existing, and the form stays open.
		email.setText("ANN@x.com");
		shadowOf(add).clickMenuItem(R.id.action_done);
		TestSupport.idleUntil(() -> "Contact already exists".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}

	/** The phone's contacts provider, with one contact that has an address. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Returns the columns the caller asked for with one fixed row; MatrixCursor.addRow
			// throws IllegalArgumentException unless exactly two columns are requested.
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[]{"Carol", "carol@x.com"});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// Nothing in these tests writes to the phone's contacts, so the other operations
			// return null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void uploadPhoneContacts() throws Exception {
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// READ_CONTACTS must be granted or the app cannot read the phone's contacts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		openContacts(0);
		shadowOf(main).clickMenuItem(R.id.sync_contacts);
		// The single row from PhoneContacts is uploaded, and the reopened list shows it.
		TestSupport.idleUntil(() -> "1 contacts synced".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("carol@x.com", text(openContacts(1).getChildAt(0), R.id.contact_email));
	}
}
