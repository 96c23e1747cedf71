package com.mail.sendsafe.setupMailothers;

import com.mail.sendsafe.OutlookPage;

/**
 * Links an Outlook account to the signed-in user (from the add-account screen).
 */
public class AddoutLook extends OutlookPage {

	@Override
	protected String firstRun() {
		return "0";
	}
}
