/*
 * Drives the app's account screens under Robolectric: registration, sign-in, PIN setup and check,
 * recovery mail, adding Gmail and Outlook through the WebView sign-in, a failing incoming server,
 * account management, blocking and folders. Each test opens a screen with open(), types and
 * clicks, then takes the intent that screen started through started() and opens the next screen
 * from it. Results are checked on toasts, on AppPreferences keys and on the account records in
 * MailServer.shared().store. signInService, showHTML and redirectPage replay the web side: the
 * redirect page is fetched over HTTP from the local server and handed to the app's "HTMLOUT"
 * JavaScript interface on a separate thread. New addresses carry System.nanoTime() so they stay
 * distinct from accounts already in the store.
 */
package com.mail.sendsafe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mail.sendsafe.account.BlockUser;
import com.mail.sendsafe.account.UnBlockUser;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.setupMailothers.AddGmailAccount;
import com.mail.sendsafe.setupMailothers.AddoutLook;
import com.mail.sendsafe.setupMailothers.OutLookRecovery;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import mailserver.MailServer;
import mailserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up, sign-in, the PIN and the mail accounts, through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * Prefix of the redirect URLs the app's WebView client reacts to; signInService builds
	 * redirects on it and redirectPage swaps it for the local server's address.
	 */
	private static final String REDIRECT = "https://mailhost.example/Developerv1/";
	/**
	 * The app's preference store, where the screens leave keys such as authid, email, emailprimary
	 * and authpin for the tests to read.
	 */
	private final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

	/**
	 * setup() runs the activity through its lifecycle up to resumed; callers pass a null intent
	 * when the screen needs no extras.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * getNextStartedActivity removes the intent from the shadow's queue, so successive calls
	 * return successive starts; the PIN test relies on this to see Configdatastatus and then
	 * Bsecure.
	 */
	private static Intent started(Activity a) throws Exception {
		TestSupport.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Consumes the next started intent like started() and returns only the class it targets.
	 */
	private static Class<?> startedClass(Activity a) throws Exception {
		return shadowOf(started(a)).getIntentClass();
	}

	/** The screen that an entry of the main screen's drawer opens. */
	private static Intent fromDrawer(int item) throws Exception {
		// Each call opens a fresh main screen; the drawer item only starts an intent, which the
		// caller uses to open the target screen.
		Bsecure main = open(Bsecure.class, null);
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
		return started(main);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick runs the listener at once; anything the listener posts to the looper or to
		// a background task is awaited by callers through toast(), started() or
		// TestSupport.idleUntil.
		a.findViewById(id).performClick();
	}

	/**
	 * Waits for a toast that appears after background work; toasts shown right inside a click are
	 * checked directly with getTextOfLatestToast instead.
	 */
	private static void toast(String text) throws Exception {
		TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Waits until an alert dialog exists, then presses its positive button.
	 */
	private static void okDialog() throws Exception {
		TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Server-side record for the address, used to compare authids and saved fields with what the
	 * app sent.
	 */
	private static Store.Account account(String email) {
		return MailServer.shared().store.account(email);
	}

	/** Plays the sign-in service: email signs in, the WebView client gets the redirect it watches for. */
	private static void signInService(Activity a, String provider, String email) throws Exception {
		// The page-display WebView of the sign-in screen.
		WebView web = (WebView) a.findViewById(R.id.wv_page_disply);
		// The screen loads the provider's sign-in URL on its own; its last path segment is needed
		// to build the redirect.
		TestSupport.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// The redirect is REDIRECT + "inbox" + provider + the loaded URL's last segment including
		// its slash; a loaded URL ending in "/abc" with provider "gmail" gives REDIRECT +
		// "inboxgmail/abc".
		String redirect = REDIRECT + "inbox" + provider + url.substring(url.lastIndexOf('/'));
		// Asks the server what it serves at that redirect for this email, so the page holds what
		// the app expects from the real flow.
		String page = redirectPage(redirect, email);
		// a page reached by a link from the sign-in page is not heard
		showHTML(web, page);
		// Before the client has seen the redirect finish, the page must not have made this email
		// the stored one.
		assertFalse(email.equals(AppPreferences.getInstance(a).getFromStore("email")));
		// Reports the redirect as finished to the app's own WebViewClient; only after this is the
		// same page expected to be acted on.
		shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
		showHTML(web, page);
	}

	/** The WebView calls its JavaScript interface on a thread of its own. */
	private static void showHTML(WebView web, String page) throws Exception {
		// The object the app registered as "HTMLOUT"; showHTML is called by reflection because its
		// class belongs to the app.
		Object reader = shadowOf(web).getJavascriptInterface("HTMLOUT");
		Thread bridge = new Thread(() -> {
			try {
				// Wraps the page in a body element as the page's HTML would reach the interface.
				reader.getClass().getMethod("showHTML", String.class).invoke(reader, "<body>" + page + "</body>");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		bridge.start();
		// join makes sure the call has returned before the main looper is idled; without it, work
		// the interface posts could still be missing.
		bridge.join();
		// Runs on the UI thread whatever the interface posted there, such as starting the next
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The redirect page, served by the app's backend (the stand-in). */
	private static String redirectPage(String redirect, String email) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(redirect.replace(REDIRECT, "http://127.0.0.1:" + MailServer.PORT + "/")).openConnection();
		// setDoOutput turns the request into a POST whose body is the JSON {"email": ...}.
		c.setDoOutput(true);
		c.getOutputStream().write(new JSONObject().put("email", email).toString().getBytes("UTF-8"));
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The "\\A" delimiter makes the whole response one token; an empty body would make
			// next() throw NoSuchElementException.
			return in.useDelimiter("\\A").next();
		}
	}

	/**
	 * Clicks, then waits for the given text view to show the expected text; used to step through
	 * the status screen.
	 */
	private static void tap(Activity a, int id, int textId, String text) throws Exception {
		click(a, id);
		TestSupport.idleUntil(() -> ((TextView) a.findViewById(textId)).getText().toString().equals(text));
	}

	@Test
	public void registerChecksTheFormThenAsksForPin() throws Exception {
		Login login = open(Login.class, null);
		click(login, R.id.tv_register);
		WebRegister form = open(WebRegister.class, started(login));
		click(form, R.id.tv_connect_btn);
		// With every field empty, the first name is the first check.
		assertEquals("Please Enter Your First Name", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_fname, "Ann");
		type(form, R.id.et_lname, "Lee");
		// "ann@x" has no dot in its domain and is refused with the R.string.peavei message.
		type(form, R.id.et_email, "ann@x");
		click(form, R.id.tv_connect_btn);
		assertEquals(form.getString(R.string.peavei), ShadowToast.getTextOfLatestToast());
		String email = "ann" + System.nanoTime() + "@x.com";
		type(form, R.id.et_email, email);
		type(form, R.id.et_password, "pw1");
		// A differing confirmation is refused with R.string.cpmm before anything reaches the
		// server.
		type(form, R.id.et_cahnge_password, "pw2");
		click(form, R.id.tv_connect_btn);
		assertEquals(form.getString(R.string.cpmm), ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_cahnge_password, "pw1");
		click(form, R.id.tv_connect_btn);
		// A successful registration shows a dialog; only after its OK is the PIN screen started,
		// with the server's authid and the email already stored.
		okDialog();
		assertEquals(GeneratePin.class, startedClass(form));
		assertEquals(account(email).authid, prefs.getFromStore("authid"));
		assertEquals(email, prefs.getFromStore("emailprimary"));
	}

	@Test
	public void signInRefusesEmptyAndWrongPassword() throws Exception {
		// TestSupport.signIn returns the new account's email; the password "secret1" used below is
		// the one this account has.
		String email = TestSupport.signIn();
		// Blanked so the assertion after the wrong password proves that a refused sign-in stores
		// no authid.
		prefs.addToStore("authid", "");
		Login login = open(Login.class, null);
		// Entered in upper case; sign-in still succeeds, and the stored email must equal the
		// original form.
		type(login, R.id.et_email, email.toUpperCase());
		click(login, R.id.tv_login);
		// Without a password the R.string.pePswd toast is shown at once, before any request.
		assertEquals(login.getString(R.string.pePswd), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_password, "wrong");
		click(login, R.id.tv_login);
		toast("Invalid email or password");
		assertEquals("", prefs.getFromStore("authid"));
		type(login, R.id.et_password, "secret1");
		click(login, R.id.tv_login);
		assertEquals(GeneratePin.class, startedClass(login));
		assertEquals(account(email).authid, prefs.getFromStore("authid"));
		assertEquals(email, prefs.getFromStore("email"));
	}

	@Test
	public void pinIsSetTwiceThenAskedAndChecked() throws Exception {
		GeneratePin pin = open(GeneratePin.class, null);
		// The first entry sets the PIN and the second confirms it; 1234 then 9999 gives the
		// mismatch toast.
		for (String p : new String[]{"1234", "9999"}) {
			type(pin, R.id.et_pin, p);
			click(pin, R.id.tv_pin_ok);
		}
		assertEquals("The PINs do not match", ShadowToast.getTextOfLatestToast());
		for (String p : new String[]{"1234", "1234"}) {
			type(pin, R.id.et_pin, p);
			click(pin, R.id.tv_pin_ok);
		}
		assertEquals("1234", prefs.getFromStore("authpin"));
		// The two starts are read in order: Configdatastatus first, then Bsecure.
		assertEquals(Configdatastatus.class, startedClass(pin));
		assertEquals(Bsecure.class, startedClass(pin));
		// The PIN screen checks the entry against the stored authpin; a wrong one keeps the screen
		// open.
		LoginInWithPin ask = open(LoginInWithPin.class, null);
		type(ask, R.id.et_pin, "1111");
		click(ask, R.id.tv_pin_ok);
		assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isFinishing());
		type(ask, R.id.et_pin, "1234");
		click(ask, R.id.tv_pin_ok);
		assertEquals(Bsecure.class, startedClass(ask));
	}

	@Test
	public void recoveryMailIsSavedOnServer() throws Exception {
		String email = TestSupport.signIn();
		// Extras name the email being secured and set addgmail to "1".
		RecveryMail rec = open(RecveryMail.class, new Intent().putExtra("emailId", email).putExtra("addgmail", "1"));
		// A recovery address equal to the account's own email is refused.
		type(rec, R.id.recoveryMail, email);
		click(rec, R.id.set_recover);
		assertEquals("Recovery Email And Your Email Same", ShadowToast.getTextOfLatestToast());
		type(rec, R.id.recoveryMail, "back@y.com");
		click(rec, R.id.set_recover);
		assertEquals(GeneratePin.class, startedClass(rec));
		// The recovery address is saved on the server record as altemail.
		assertEquals("back@y.com", account(email).fields.get("altemail"));
	}

	@Test
	public void gmailAndOutlookAreAddedAndTheirMailsLoad() throws Exception {
		String ann = TestSupport.signIn();
		// Ann's authid is kept so mail can be sent from Ann to Bob after the current account
		// changes.
		String annAuth = prefs.getFromStore("authid");
		AddSendSafeAccounts add = open(AddSendSafeAccounts.class, fromDrawer(R.id.nav_add_account));
		click(add, R.id.google_ping);
		AddGmailAccount gmail = open(AddGmailAccount.class, started(add));
		String bob = "bob" + System.nanoTime() + "@gmail.com";
		signInService(gmail, "gmail", bob);
		// After the sign-in page is read, the app starts the recovery screen with the new address
		// as emailId.
		Intent recovery = started(gmail);
		assertEquals(bob, recovery.getStringExtra("emailId"));
		// An empty page after that is expected to leave a cancelable dialog showing.
		showHTML((WebView) gmail.findViewById(R.id.wv_page_disply), "");
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
		RecveryMail rec = open(RecveryMail.class, recovery);
		type(rec, R.id.recoveryMail, "back@y.com");
		click(rec, R.id.set_recover);
		assertEquals(Bsecure.class, startedClass(rec));
		// The server links Bob's account to Ann through its primary field.
		assertEquals(ann, account(bob).fields.get("primary"));
		// Twelve mails give the status screen a known total of 12 to report.
		for (int i = 0; i < 12; i++) {
			TestSupport.sendMail(annAuth, bob, "mail " + i, false);
		}
		Configdatastatus status = open(Configdatastatus.class, null);
		// Waits until the screen's statusl2 panel shows before pressing its buttons.
		TestSupport.idleUntil(() -> status.findViewById(R.id.statusl2).getVisibility() == View.VISIBLE);
		tap(status, R.id.ok_update1, R.id.count12, "10 out of 12 have been downloaded...");
		// The first ok_update12 click starts the update step; the next two taps wait for the
		// update count and then for the success title.
		click(status, R.id.ok_update12);
		tap(status, R.id.ok_update12, R.id.count13, "10 out of 12 have been updated...");
		tap(status, R.id.ok_update12, R.id.titel12, "Mails Loaded Successfully...");
		click(status, R.id.ok_update1);
		// The last OK closes the status screen, after which gmailstatus must read "Yes".
		TestSupport.idleUntil(status::isFinishing);
		assertEquals("Yes", prefs.getFromStore("gmailstatus"));

		AddSendSafeAccounts again = open(AddSendSafeAccounts.class, null);
		click(again, R.id.outlook_ping);
		AddoutLook outlook = open(AddoutLook.class, started(again));
		String carol = "carol" + System.nanoTime() + "@outlook.com";
		signInService(outlook, "outlook", carol);
		OutLookRecovery orec = open(OutLookRecovery.class, started(outlook));
		type(orec, R.id.recoveryMail, "back@y.com");
		click(orec, R.id.set_recover);
		assertEquals(Bsecure.class, startedClass(orec));
		assertEquals(ann, account(carol).fields.get("primary"));
		Configdatastatus ostatus = open(Configdatastatus.class, null);
		// With no mail sent to Carol, the status screen is expected to finish without taps and set
		// outlookstatus.
		TestSupport.idleUntil(ostatus::isFinishing);
		assertEquals("Yes", prefs.getFromStore("outlookstatus"));
	}

	@Test
	public void failedIncomingServerIsShownAndSaved() throws Exception {
		String email = "dan" + System.nanoTime() + "@far.example";
		// Creates the account directly on the server with an IMAP host under far.example, port 993
		// and ssl, so the app's check of that incoming server fails.
		TestSupport.post("new_accountsetup", null, new JSONObject().put("email", email).put("password", "pw")
				.put("incoming", "imap.far.example").put("incomingport", "993").put("incomingsecure", "ssl").toString());
		Login login = open(Login.class, null);
		type(login, R.id.et_email, email);
		type(login, R.id.et_password, "pw");
		click(login, R.id.tv_login);
		toast("The incoming server imap.far.example failed");
		// Two screens are started in order: ConnectionFaild first, then GeneratePin.
		Intent fixing = started(login);
		assertEquals(ConnectionFaild.class, shadowOf(fixing).getIntentClass());
		assertEquals(GeneratePin.class, startedClass(login));
		ConnectionFaild fix = open(ConnectionFaild.class, fixing);
		// The fix screen fills its fields from the account, the host arriving after a load.
		TestSupport.idleUntil(() -> ((EditText) fix.findViewById(R.id.et_icome_server)).getText().toString().equals("imap.far.example"));
		assertEquals("pw", ((EditText) fix.findViewById(R.id.et_password)).getText().toString());
		// Only the host changes; the port and security saved afterwards must still be 993 and ssl.
		type(fix, R.id.et_icome_server, "127.0.0.1");
		click(fix, R.id.tv_connect_btn);
		toast("Incoming server settings saved");
		assertTrue(fix.isFinishing());
		assertEquals("127.0.0.1", account(email).fields.get("incoming"));
		assertEquals("993", account(email).fields.get("incomingport"));
		assertEquals("ssl", account(email).fields.get("incomingsecure"));
	}

	@Test
	public void manageAccountsListsAndRemovesSwitchingBack() throws Exception {
		String ann = TestSupport.signIn();
		String annAuth = prefs.getFromStore("authid");
		// Links a Gmail account without the screens: gmail_setup returns the authurl, and its last
		// segment builds the redirect, as in signInService.
		String url = TestSupport.post("gmail_setup", annAuth, "{\"authid\":\"\"}").getString("authurl");
		String bob = "bob" + System.nanoTime() + "@gmail.com";
		// The redirect page here answers with JSON that carries Bob's authid.
		JSONObject linked = new JSONObject(redirectPage(REDIRECT + "inboxgmail" + url.substring(url.lastIndexOf('/')), bob));
		prefs.addToStore("email", bob);
		// Makes Bob the current account, so removing him must switch back to Ann.
		prefs.addToStore("authid", linked.getString("authid"));
		ManageAccounts manage = open(ManageAccounts.class, fromDrawer(R.id.nav_accounts));
		RecyclerView list = (RecyclerView) manage.findViewById(R.id.accounts_list);
		// Waits for two items and two laid-out children, so getChildAt(1) exists.
		TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
		// Row 1 is Bob's; clicking it asks for confirmation, and OK removes the account.
		list.getChildAt(1).performClick();
		okDialog();
		// After removal the stored authid and email return to Ann's.
		TestSupport.idleUntil(() -> prefs.getFromStore("authid").equals(annAuth));
		assertEquals(ann, prefs.getFromStore("email"));
		TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1);
		click(manage, R.id.foldermanage);
		assertEquals(ManageFolders.class, startedClass(manage));
	}

	@Test
	public void blockThenUnblockAUser() throws Exception {
		String email = TestSupport.signIn();
		BlockUser block = open(BlockUser.class, null);
		AutoCompleteTextView field = (AutoCompleteTextView) block.findViewById(R.id.cmttxt);
		// The suggestion adapter is set after a load; typing before it exists would test nothing.
		TestSupport.idleUntil(() -> field.getAdapter() != null);
		type(block, R.id.cmttxt, "spam@x.com");
		// No suggestion matches an address that is not a contact.
		assertEquals(0, field.getAdapter().getCount());
		shadowOf(block).clickMenuItem(R.id.action_done);
		TestSupport.idleUntil(block::isFinishing);
		// The server keeps blocked addresses under the lower-cased email of the user.
		assertTrue(MailServer.shared().store.blocked.get(email.toLowerCase()).contains("spam@x.com"));
		UnBlockUser unblock = open(UnBlockUser.class, null);
		type(unblock, R.id.cmttxt, "spam@x.com");
		shadowOf(unblock).clickMenuItem(R.id.action_done);
		toast("User unblocked");
		assertTrue(unblock.isFinishing());
		assertFalse(MailServer.shared().store.blocked.get(email.toLowerCase()).contains("spam@x.com"));
	}

	@Test
	public void foldersAreAddedAndDeleted() throws Exception {
		TestSupport.signIn();
		ManageFolders folders = open(ManageFolders.class, null);
		ListView list = (ListView) folders.findViewById(R.id.folder_list);
		type(folders, R.id.et_folder, "Work");
		click(folders, R.id.tv_add_folder);
		TestSupport.idleUntil(() -> list.getCount() == 1);
		assertEquals("Work", list.getItemAtPosition(0));
		// A null view is enough for performItemClick; the click asks for a delete confirmation.
		list.performItemClick(null, 0, 0);
		okDialog();
		TestSupport.idleUntil(() -> list.getCount() == 0);
	}
}
