/*
 * Stand-in for Google Play services' security-provider updater: it needs the Play services app,
 * which the host here lacks; the JVM's own security provider is current, so it just returns.
 */
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {

	public static void installIfNeeded(Context context) {
	}
}
