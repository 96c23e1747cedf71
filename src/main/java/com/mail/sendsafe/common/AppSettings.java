package com.mail.sendsafe.common;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * The backend addresses, read from assets/settings.properties: "server" is the base address and
 * every other key maps to a path under it (or to a full URL).
 */
public class AppSettings {

	private static AppSettings instance = null;
	private final Properties properties = new Properties();

	private AppSettings(Context context) {
		try {
			InputStream in = context.getAssets().open("settings.properties");
			properties.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized AppSettings getInstance(Context context) {
		if (instance == null || instance.properties.isEmpty())
			instance = new AppSettings(context);
		return instance;
	}

	public String getPropertyValue(String key) {
		String value = properties.getProperty(key);
		if (value == null)
			return "";
		if (value.startsWith("http://") || value.startsWith("https://"))
			return value;
		return properties.getProperty("server", "") + value;
	}
}
