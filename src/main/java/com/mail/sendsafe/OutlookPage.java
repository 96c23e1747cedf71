package com.mail.sendsafe;

import com.mail.sendsafe.setupMailothers.OutLookRecovery;

/**
 * First-run sign-up with an Outlook account: the same sign-in flow as Gmail's, with Outlook's
 * keys and recovery screen.
 */
public class OutlookPage extends GmailSetup {

	@Override
	protected String provider() {
		return "outlook";
	}

	@Override
	protected Class<?> recoveryScreen() {
		return OutLookRecovery.class;
	}

	@Override
	protected int title() {
		return R.string.addoutlook;
	}
}
