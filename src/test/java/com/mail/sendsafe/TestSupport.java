package com.mail.sendsafe;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helpers: they give the stand-in server input only through the keys the app uses. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Posts body to the settings' URL of key as the user of authid (null: none); gives the JSON reply. */
	public static JSONObject post(String key, String authid, String body, String... headers) throws Exception {
		mailserver.MailServer.shared();
		String url = AppSettings.getInstance(RuntimeEnvironment.getApplication()).getPropertyValue(key);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		if (authid != null) {
			c.setRequestProperty("X-AUTHID", authid);
		}
		for (int i = 0; i + 1 < headers.length; i += 2) {
			c.setRequestProperty(headers[i], headers[i + 1]);
		}
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(in.useDelimiter("\\A").next());
		}
	}

	/** Sends a mail from the account of authid to the address to, as the outbox posts it to its sendurl. */
	public static JSONObject sendMail(String authid, String to, String subject, boolean secure) throws Exception {
		String url = AppSettings.getInstance(RuntimeEnvironment.getApplication()).getPropertyValue("otherssend");
		JSONObject mail = new JSONObject().put("to", to).put("subject", subject).put("message", "<p>" + subject + "</p>")
				.put("secure", secure ? "Yes" : "No").put("sendurl", url);
		return post("otherssend", authid, mail.toString());
	}

	/** Signs up a new account through the app's sign-up key with WebRegister's body and stores it as WebRegister does. */
	public static String signIn() throws Exception {
		return signIn("user" + System.nanoTime() + "@mail.example");
	}

	/** The same, for the address email. */
	public static String signIn(String email) throws Exception {
		JSONObject body = new JSONObject().put("uname", "Test").put("lname", "User").put("email", email)
				.put("altemail", "").put("password", "secret1").put("incoming", "").put("incomingport", "")
				.put("incomingsecure", "").put("ip", "").put("contact", "").put("regid", "");
		JSONObject reply = post("new_accountsetup", null, body.toString());
		AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
		prefs.addToStore("email", email);
		prefs.addToStore("emailprimary", email);
		prefs.addToStore("authid", reply.getString("authid"));
		return email;
	}

	/** Starts the main screen. */
	public static Bsecure mainScreen() {
		return Robolectric.buildActivity(Bsecure.class).setup().get();
	}

	/** The signed-in account's authid, as the app stores it. */
	public static String authid() {
		return AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getFromStore("authid");
	}

	/** The first fragment of type in fm or, depth first, in its fragments' child managers. */
	public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
		for (Fragment f : fm.getFragments()) {
			if (type.isInstance(f))
				return type.cast(f);
			T inner = find(f.getChildFragmentManager(), type);
			if (inner != null)
				return inner;
		}
		return null;
	}

	public static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
		return find(a.getSupportFragmentManager(), type);
	}

	/** The fragment's list, laid out so that its rows exist and it can scroll. */
	public static RecyclerView list(Fragment f) {
		return lay((RecyclerView) f.getView().findViewById(R.id.recycler_view));
	}

	public static RecyclerView lay(RecyclerView rv) {
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 600);
		return rv;
	}

	/** The view id of row pos of rv, scrolled to and laid out. */
	public static View row(RecyclerView rv, int pos, int id) {
		rv.scrollToPosition(pos);
		return lay(rv).findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
	}

	/** Runs the main looper until done holds (background work posts back to it); fails after 10 s. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
