/*
 * Opens the about page bundled in the app's assets in the web view of the shared web_page layout,
 * titled with the about_us string.
 */
package com.mail.sendsafe.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.mail.sendsafe.BackActivity;
import com.mail.sendsafe.R;

/** The about page, shipped with the app. */
public class AboutUs extends BackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpScreen(R.layout.web_page, getText(R.string.about_us));
		((WebView) findViewById(R.id.wv_page_disply)).loadUrl("file:///android_asset/about_us.html");
	}
}
