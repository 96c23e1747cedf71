/*
 * Holds the app's permission name as a string constant inside a nested permission class.
 */
package com.mail.sendsafe;

public final class Manifest {

	/**
	 * The Class permission.
	 */
	public static final class permission {

		/** The Constant C2D_MESSAGE. */
		public static final String C2D_MESSAGE = "com.mail.sendsafe.permission.C2D_MESSAGE";
	}
}
