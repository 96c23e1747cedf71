package com.mail.sendsafe;

import android.os.Looper;

import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;

import org.json.JSONObject;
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
		String email = "user" + System.nanoTime() + "@sendsafe.test";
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
