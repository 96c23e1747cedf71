/*
 * Opens the user guide bundled in the app's assets in the web view of the shared web_page layout,
 * titled with the user_guide string.
 */
package com.mail.sendsafe.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.mail.sendsafe.BackActivity;
import com.mail.sendsafe.R;

/** The user guide, shipped with the app. */
public class UserGuide extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.web_page, getText(R.string.user_guide));
		((WebView) findViewById(R.id.wv_page_disply)).loadUrl("file:///android_asset/user_guide.html");
	}
}
