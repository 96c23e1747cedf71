/*
 * A single shared wrapper over the app's private preference file. It stores strings, booleans and
 * integers, each written synchronously with commit. Missing keys read back as "", false or 0.
 */
package com.mail.sendsafe.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings. getInstance(null) gives the instance made earlier with a context.
 */
public class AppPreferences {

	private static final String PREFS = "sendsafe_prefs";
	private static AppPreferences instance = null;
	private final Context appContext;
	private final SharedPreferences prefs;

	private AppPreferences(Context context) {
		// Keeps the application context rather than an activity, so the singleton does not hold a
		// screen.
		appContext = context.getApplicationContext();
		prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized AppPreferences getInstance(Context context) {
		// Rebuilds the instance when the application context changes. With a null context it
		// returns whatever instance exists, which is null until some call has passed a context.
		if (context != null && (instance == null || instance.appContext != context.getApplicationContext()))
			instance = new AppPreferences(context);
		return instance;
	}

	public void addToStore(String key, String value) {
		// commit writes before returning, so a read right after sees the new value.
		prefs.edit().putString(key, value).commit();
	}

	public String getFromStore(String key) {
		return prefs.getString(key, "");
	}

	public void saveInSp(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public boolean getFromSP(String key) {
		return prefs.getBoolean(key, false);
	}

	public void addToStoreInteger(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public int getFromStoreInteger(String key) {
		return prefs.getInt(key, 0);
	}
}
