/*
 * Loads typefaces from the assets "font/" folder and keeps them in a static map keyed by file
 * name, so each font file is created once per process.
 */
package com.mail.sendsafe.fontsettings;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class MyUtils {
    public static final String ATTRIBUTE_TTF_KEY = "ttf_name";
    public static final String ATTRIBUTE_SCHEMA = "http://schemas.android.com/apk/lib/com.mail.sendsafe.fontsettings";

    private static final String PREFERENCES_FILE = "materialsample_settings";

    private static String CURRENT_TAG = null;

    private static Map<String, Typeface> TYPEFACE = new HashMap<String, Typeface>();

    public static Typeface getFonts(Context mContext, String strFontTTF) {
        Typeface myTypeface = TYPEFACE.get(strFontTTF);
        if (myTypeface == null) {
            // For example, "a.ttf" is read from "font/a.ttf" in the assets; a missing file makes
            // createFromAsset fail instead of caching anything.
            String path = "font/" + strFontTTF;
            myTypeface = Typeface.createFromAsset(mContext.getAssets(), path);
            TYPEFACE.put(strFontTTF, myTypeface);
        }
        return myTypeface;
    }
}
