/*
 * Gives subclasses a toolbar screen with a title and a back arrow. After setUpScreen installs it
 * as the action bar, a tap on the arrow arrives as android.R.id.home and finishes the activity.
 */
package com.mail.sendsafe;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/** A screen whose toolbar has a back arrow that closes it. */
public abstract class BackActivity extends AppCompatActivity {

	/**
	 * Call once from onCreate; it sets the content view before looking up R.id.toolbar.
	 */
	protected void setUpScreen(int layout, CharSequence title) {
		setContentView(layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title);
		toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}
}
