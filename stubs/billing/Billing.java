/*
 * Stand-in for the store's billing service, which can't be had here. Nothing can be bought through
 * it, so it always answers unpaid.
 */
package billing;

import android.content.Context;

public final class Billing {

	private static boolean paid = false;

	public static boolean isPaid(Context context) {
		return paid;
	}

	/** Starts a purchase; the stand-in takes no payment and reports that none was made. */
	public static boolean purchase(Context context) {
		return paid;
	}
}
