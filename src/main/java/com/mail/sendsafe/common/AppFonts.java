/*
 * Loads the app font from assets once per process and shares it. If loading fails, it falls back
 * to the default typeface.
 */
package com.mail.sendsafe.common;

import android.content.Context;
import android.graphics.Typeface;

public class AppFonts {

	private static AppFonts instance = null;
	private Typeface futureStdBook = null;

	private AppFonts(Context context) {
		try {
			futureStdBook = Typeface.createFromAsset(context.getAssets(), "FutureStdBook.ttf");
		} catch (Exception e) {
			futureStdBook = Typeface.DEFAULT;
		}
	}

	/**
	 * Only the first call's context is used to load the font.
	 */
	public static synchronized AppFonts getInstance(Context context) {
		if (instance == null)
			instance = new AppFonts(context);
		return instance;
	}

	public Typeface getFutureStdBookFont() {
		return futureStdBook;
	}
}
