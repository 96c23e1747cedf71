/*
 * Gives the current device time in a caller's pattern and the default time zone's ID; both are
 * sent as request headers.
 */
package com.mail.sendsafe.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

	public static String getDeviceDateTime(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}
}
