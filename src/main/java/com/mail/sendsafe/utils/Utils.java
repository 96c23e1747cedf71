/*
 * Static helpers used across screens: a single shared progress dialog, wiping local mail data,
 * text decoding, contact lookup, the device id, and date and resource reading. The progress dialog
 * lives in one static field, so showProgress replaces whatever is showing and any caller's
 * dismissProgress closes it.
 */
package com.mail.sendsafe.utils;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mail.sendsafe.R;
import com.mail.sendsafe.common.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private static Dialog progress = null;

	public static void showProgress(String message, Context context) {
		// Closing the old dialog first means at most one progress dialog is tracked.
		dismissProgress();
		try {
			progress = new Dialog(context);
			progress.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progress.setCancelable(false);
			View view = View.inflate(context, R.layout.processing, null);
			((TextView) view.findViewById(R.id.progrtxt)).setText(message);
			progress.setContentView(view);
			progress.show();
		} catch (Exception e) {
			// If building or showing fails, no dialog is recorded, so a later dismiss does
			// nothing.
			progress = null;
		}
	}

	public static void dismissProgress() {
		try {
			if (progress != null)
				progress.dismiss();
		} catch (Exception e) {
		}
		progress = null;
	}

	/** Wipes the mail kept on the device (the offline tables and cached files). */
	public static void deleteAppData(Context context) {
		context.deleteDatabase("sendsafe.db");
		// The cache directory itself stays; only its contents are deleted.
		File[] files = context.getCacheDir().listFiles();
		if (files != null)
			for (File f : files)
				deleteRecursive(f);
	}

	private static void deleteRecursive(File f) {
		// Children are removed first because File.delete fails on a non-empty directory; for a
		// plain file listFiles gives null, which ends the recursion.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteRecursive(c);
		f.delete();
	}

	/** Turns \\uXXXX escapes (emoji sent as surrogate pairs) into characters; the rest is made HTML-safe. */
	public static String getEmojiFromString(String text) {
		if (text == null)
			return "";
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find())
			m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		m.appendTail(out);
		return TextUtils.htmlEncode(out.toString());
	}

	/** The phone's contacts that have an email: {"contacts":[{"name":..,"email":..}]}. */
	public static JSONObject getContacts(Context context) {
		JSONObject result = new JSONObject();
		JSONArray list = new JSONArray();
		Cursor c = null;
		try {
			c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS},
					null, null, null);
			while (c != null && c.moveToNext()) {
				JSONObject contact = new JSONObject();
				// Each email row is one entry, so a contact with two addresses appears twice; a
				// missing name becomes "".
				contact.put("name", c.getString(0) == null ? "" : c.getString(0));
				contact.put("email", c.getString(1));
				list.put(contact);
			}
			// If the query fails, the returned object has no contacts key at all.
			result.put("contacts", list);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return result;
	}

	public static int convertDpToPixelSize(float dp, Context context) {
		// The result is truncated: 10.3 dp at density 2 gives 20.6, returned as 20.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** This install's id: the device's ANDROID_ID, or one made once and kept. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0)
			return id;
		AppPreferences prefs = AppPreferences.getInstance(context);
		id = prefs.getFromStore("deviceid");
		// Relies on getFromStore returning a non-null string that is empty when unset; the new
		// UUID is stored so later calls return the same id.
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			prefs.addToStore("deviceid", id);
		}
		return id;
	}

	/** Epoch seconds (or milliseconds) as a full date; "" for an empty or unreadable value. */
	public static String fullDate(String timestamp) {
		try {
			long time = Long.parseLong(timestamp.trim());
			// Values below 100000000000 are read as seconds, so "1500000000" becomes 1500000000000
			// ms; the date is formatted in the default time zone.
			if (time < 100000000000L)
				time *= 1000;
			return new SimpleDateFormat("EEE, MMM d, yyyy hh:mm a", Locale.US).format(new Date(time));
		} catch (Exception e) {
			return "";
		}
	}

	public static String readTxt(Context context, int resId) {
		try {
			InputStream in = context.getResources().openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
