/*
 * Tests the Settings screen and the screens, dialogs and backend calls behind its rows under
 * Robolectric. Navigation follows one pattern: a click starts an activity, Robolectric only
 * records the intent, and next() builds that activity from it with setup(), so tap() and
 * openSettings() chain clicks into live screens. dialogWith and toastIs poll with
 * TestSupport.idleUntil where the result follows a backend reply, while validation messages are
 * asserted right after the click. Backend state such as credits, password, profile and payment is
 * checked through TestSupport.post or by reopening the screen.
 */
package com.mail.sendsafe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.mail.sendsafe.account.BusinessUsers;
import com.mail.sendsafe.web.AboutUs;
import com.mail.sendsafe.web.AllWebtypes;
import com.mail.sendsafe.web.UserGuide;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.mail.sendsafe.TestSupport.authid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Signs in, starts the main screen and opens Settings from its drawer. */
	static Settings openSettings() throws Exception {
		// Sign-in must come first so that the main screen starts with a session.
		TestSupport.signIn();
		Bsecure main = TestSupport.mainScreen();
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
		return (Settings) next(main);
	}

	/** Starts the screen that from asked for. */
	static Activity next(Activity from) throws Exception {
		// Assumes from started an activity; the recorded intent is passed on, so its extras reach
		// the new screen.
		Intent i = shadowOf(from).getNextStartedActivity();
		// setup() runs the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	static Activity tap(Activity screen, int id) throws Exception {
		// Clicks the view, then builds whatever activity that click started.
		screen.findViewById(id).performClick();
		return next(screen);
	}

	/** Waits for a dialog other than old that shows the view id. */
	static Dialog dialogWith(Dialog old, int id) throws Exception {
		// Passing null as old accepts any dialog; the id check also tells apart dialogs that are
		// showing at the same time.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	static String text(Object screen, int id) {
		// screen must be a Dialog or an Activity; the view must be a TextView.
		View v = screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	static void toastIs(String expected) throws Exception {
		// Polls because these toasts follow a backend reply rather than the click itself.
		TestSupport.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void switchesKeepStateAndRowsOpenTheirScreens() throws Exception {
		TestSupport.signIn();
		Bsecure main = TestSupport.mainScreen();
		// A new compose screen starts with the secure box checked.
		assertTrue(((CheckBox) tap(main, R.id.fab).findViewById(R.id.compose_secure)).isChecked());
		((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
		Settings s = (Settings) next(main);
		assertEquals("Version (1.0)", text(s, R.id.version_code));
		((Switch) s.findViewById(R.id.notification_onoff)).performClick();
		assertTrue(((Switch) s.findViewById(R.id.secure_onoff)).isChecked());
		((Switch) s.findViewById(R.id.secure_onoff)).performClick();
		s.onBackPressed();
		assertFalse(((CheckBox) tap(main, R.id.fab).findViewById(R.id.compose_secure)).isChecked());
		// A fresh Settings instance must read both switch states back from storage.
		s = Robolectric.buildActivity(Settings.class).setup().get();
		assertTrue(((Switch) s.findViewById(R.id.notification_onoff)).isChecked());
		assertFalse(((Switch) s.findViewById(R.id.secure_onoff)).isChecked());
		// Paired by index with screens below, so both arrays must keep the same length and order.
		int[] rows = {R.id.change_password, R.id.profile, R.id.signature, R.id.groups, R.id.invite_people, R.id.about_us,
				R.id.userguid, R.id.video_app, R.id.app_payment};
		Class<?>[] screens = {ChangePassword.class, Profile_Activity.class, Signatures.class, GroupsViews.class,
				InviteActivity.class, AboutUs.class, UserGuide.class, AllWebtypes.class, MPayment.class};
		for (int i = 0; i < rows.length; i++) {
			s.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		}
		s.findViewById(R.id.share_app).performClick();
		Intent share = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Sharing goes through a chooser whose wrapped intent carries the referral text.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith("Refer Link:"));
		s.findViewById(R.id.rateapp).performClick();
		// Rating opens a market details URI for the app's package.
		assertEquals("market://details?id=com.mail.sendsafe", shadowOf(s).getNextStartedActivity().getDataString());
		s.findViewById(R.id.sc_pop).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void feedbackIsSentAndEmptyFieldsAreRefused() throws Exception {
		Settings s = openSettings();
		s.findViewById(R.id.help_set).performClick();
		Dialog form = dialogWith(null, R.id.cont_uname);
		// An empty form is refused with the peu message, a name alone with cn_msg; these toasts
		// are asserted at once because no backend call is made.
		form.findViewById(R.id.submit).performClick();
		assertEquals(s.getString(R.string.peu), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.cont_uname)).setText("anna");
		form.findViewById(R.id.submit).performClick();
		assertEquals(s.getString(R.string.cn_msg), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.cont_message)).setText("The app is fine");
		form.findViewById(R.id.submit).performClick();
		// With both fields filled, the form is sent, the thank-you toast follows the reply, and
		// the dialog is dismissed.
		toastIs("Thank you, we have received your message");
		assertFalse(form.isShowing());
	}

	@Test
	public void walletsShowCreditsAndRedeem() throws Exception {
		Settings s = openSettings();
		// A unique address per run keeps the invite and the signup from clashing with earlier
		// accounts.
		String friend = "friend" + System.nanoTime() + "@sendsafe.test";
		TestSupport.post("invitemail_send", authid(), new JSONObject().put("iemail", friend).toString());
		// The invited address signs up with no session; the test expects this one signup to show
		// as 10 credits and one signup user.
		TestSupport.post("new_accountsetup", null, new JSONObject().put("email", friend).put("password", "secret1").toString());
		s.findViewById(R.id.wallet_opt).performClick();
		Dialog wallet = dialogWith(null, R.id.redim);
		assertEquals("10", text(wallet, R.id.credits));
		assertEquals("Signup Users : 1", text(wallet, R.id.signup_users));
		((EditText) wallet.findViewById(R.id.r_mobilenumber)).setText("9876543210");
		// Redeeming to the mobile number empties the wallet: reopening it shows 0.
		wallet.findViewById(R.id.redim).performClick();
		toastIs("10 credits redeemed to 9876543210");
		s.findViewById(R.id.wallet_opt).performClick();
		// The old wallet dialog is passed in so the wait skips it and takes the newly opened one.
		assertEquals("0", text(dialogWith(wallet, R.id.redim), R.id.credits));
		s.findViewById(R.id.wallet_opt_business).performClick();
		// Waits for a dialog newer than whatever is on screen when the business wallet is clicked.
		Dialog business = dialogWith(ShadowDialog.getLatestDialog(), R.id.redim);
		assertEquals("10", text(business, R.id.credits));
		// The signup count opens BusinessUsers, whose list must load the one user who signed up.
		business.findViewById(R.id.signup_users).performClick();
		BusinessUsers users = (BusinessUsers) next(s);
		RecyclerView list = (RecyclerView) users.findViewById(R.id.recycler_view);
		TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1);
	}

	@Test
	public void signatureIsSavedAndUpKeepsTheOldOne() throws Exception {
		Settings s = openSettings();
		Signatures sign = (Signatures) tap(s, R.id.signature);
		((EditText) sign.findViewById(R.id.et_signature)).setText("Regards, Ann");
		// Done saves the text and finishes the screen.
		shadowOf(sign).clickMenuItem(R.id.action_done);
		assertTrue(sign.isFinishing());
		sign = (Signatures) tap(s, R.id.signature);
		assertEquals("Regards, Ann", text(sign, R.id.et_signature));
		((EditText) sign.findViewById(R.id.et_signature)).setText("Bye");
		// Leaving by the up button must not save: the next open still shows the saved signature.
		shadowOf(sign).clickMenuItem(android.R.id.home);
		assertEquals("Regards, Ann", text(tap(s, R.id.signature), R.id.et_signature));
	}

	@Test
	public void paymentAnswersUnpaidAndPagesShow() throws Exception {
		Settings s = openSettings();
		MPayment pay = (MPayment) tap(s, R.id.app_payment);
		// With nothing paid, Pay now answers with the failed message and the status reads unpaid.
		pay.findViewById(R.id.pay_now).performClick();
		assertEquals(pay.getString(R.string.pay_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(pay.getString(R.string.unpaid), text(pay, R.id.pay_status));
		// The flag is a static field, hence setBoolean(null, ...); a newly opened payment screen
		// then reads paid.
		java.lang.reflect.Field paid = billing.Billing.class.getDeclaredField("paid");
		paid.setAccessible(true);
		paid.setBoolean(null, true);
		assertEquals(pay.getString(R.string.paid), text(tap(s, R.id.app_payment), R.id.pay_status));
		// Reset before the remaining checks so the flag does not stay set.
		paid.setBoolean(null, false);
		// About us and the user guide each load a page bundled in the app's assets.
		assertEquals("file:///android_asset/about_us.html",
				shadowOf((WebView) tap(s, R.id.about_us).findViewById(R.id.wv_page_disply)).getLastLoadedUrl());
		assertEquals("file:///android_asset/user_guide.html",
				shadowOf((WebView) tap(s, R.id.userguid).findViewById(R.id.wv_page_disply)).getLastLoadedUrl());
	}

	@Test
	public void passwordIsChangedAfterItsChecks() throws Exception {
		ChangePassword cp = (ChangePassword) tap(openSettings(), R.id.change_password);
		((EditText) cp.findViewById(R.id.cp_old)).setText("secret1");
		((EditText) cp.findViewById(R.id.cp_new)).setText("secret2");
		((EditText) cp.findViewById(R.id.cp_confirm)).setText("secret3");
		// A confirmation that differs from the new password is refused before any backend call.
		cp.findViewById(R.id.cp_submit).performClick();
		assertEquals(cp.getString(R.string.cp_mismatch), ShadowToast.getTextOfLatestToast());
		((EditText) cp.findViewById(R.id.cp_confirm)).setText("secret2");
		cp.findViewById(R.id.cp_submit).performClick();
		toastIs("Password changed");
		// Logs in directly with the stored email and the new password; the test expects status
		// "0".
		String email = com.mail.sendsafe.common.AppPreferences.getInstance(cp).getFromStore("email");
		JSONObject login = new JSONObject().put("email", email).put("password", "secret2");
		assertEquals("0", TestSupport.post("login", null, login.toString()).getString("status"));
	}

	@Test
	public void profileKeepsNameAndCheckedMobile() throws Exception {
		Profile_Activity profile = (Profile_Activity) tap(openSettings(), R.id.profile);
		// The name arrives from the backend, so the form is polled until it shows it.
		TestSupport.idleUntil(() -> text(profile, R.id.pf_name).equals("Test User"));
		((EditText) profile.findViewById(R.id.pf_phone)).setText("12");
		// A two-digit number is refused with pf_bad_phone; the ten-digit one is saved and read
		// back from get_profile.
		profile.findViewById(R.id.pf_save).performClick();
		assertEquals(profile.getString(R.string.pf_bad_phone), ShadowToast.getTextOfLatestToast());
		((EditText) profile.findViewById(R.id.pf_phone)).setText("9876543210");
		profile.findViewById(R.id.pf_save).performClick();
		toastIs("Profile updated");
		assertEquals("9876543210", TestSupport.post("get_profile", authid(), "{}").getString("phone"));
	}
}
