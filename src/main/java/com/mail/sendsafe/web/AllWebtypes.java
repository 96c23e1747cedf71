/*
 * Displays the page named by the url extra in a web view, with the app name as the toolbar title
 * and an up button that closes the screen.
 */
package com.mail.sendsafe.web;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mail.sendsafe.R;

/**
 * Shows the web page given in the "url" extra.
 */
public class AllWebtypes extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.app_name);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		WebView page = (WebView) findViewById(R.id.wv_page_disply);
		page.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this view rather than handing them to
		// a browser.
		page.setWebViewClient(new WebViewClient());
		page.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow finishes the screen and returns to the one that opened it.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
