/*
 * Builds SpalshNew under Robolectric and checks where it leads. On a first launch it waits for
 * registration to store sp_call and regID, then offers two buttons: one opens AllWebtypes on a
 * watch_videos URL the server answers, the other goes to PublicDomains. With a stored email it
 * goes to GeneratePin, or to LoginInWithPin once authpin is also stored.
 */
package com.mail.sendsafe;

import android.app.Activity;
import android.content.Intent;

import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.web.AllWebtypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: the splash, its registration and where a stored session sends it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

	/**
	 * Gives the class of the next activity a started that has not been read yet, or null when
	 * there is none; getNextStartedActivity also takes that intent off Robolectric's queue.
	 */
	private Class<?> next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : shadowOf(i).getIntentClass();
	}

	@Test
	public void firstLaunchRegistersAndStaysWithBothButtons() throws Exception {
		SpalshNew splash = Robolectric.buildActivity(SpalshNew.class).setup().get();
		// Registration runs off the main thread, so the looper is run until it writes sp_call "1";
		// only then is regID checked.
		TestSupport.idleUntil(() -> prefs.getFromStore("sp_call").equals("1"));
		assertTrue(prefs.getFromStore("regID").length() > 0);
		assertFalse(splash.isFinishing());
		splash.findViewById(R.id.watch_videos).performClick();
		Intent videos = shadowOf(splash).getNextStartedActivity();
		assertEquals(AllWebtypes.class.getName(), videos.getComponent().getClassName());
		assertTrue(videos.getStringExtra("url").endsWith("/watch_videos"));
		mailserver.MailServer.shared();
		// The request goes to the very URL the button put in the intent, so a 200 shows the server
		// serves that page.
		assertEquals(200, ((HttpURLConnection) new URL(videos.getStringExtra("url")).openConnection()).getResponseCode());
		splash.findViewById(R.id.get_start).performClick();
		assertEquals(PublicDomains.class, next(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedSessionGoesToThePinScreens() {
		prefs.addToStore("sp_call", "1");
		prefs.addToStore("email", "ann@x.com");
		// Each call builds a new splash, so the intent read is the one that launch chose from the
		// values stored just before it.
		assertEquals(GeneratePin.class, next(Robolectric.buildActivity(SpalshNew.class).setup().get()));
		prefs.addToStore("authpin", "1234");
		assertEquals(LoginInWithPin.class, next(Robolectric.buildActivity(SpalshNew.class).setup().get()));
	}
}
