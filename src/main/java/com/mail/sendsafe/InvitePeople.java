package com.mail.sendsafe;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPNewPost;

import org.json.JSONObject;

/** Invites one person by address, whether or not they are in the address book. */
public class InvitePeople extends AppCompatActivity implements View.OnClickListener, IItemHandler {

	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_people);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.invite_peple);
		toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		email = (EditText) findViewById(R.id.ip_email);
		findViewById(R.id.ip_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String address = email.getText().toString().trim();
		if (address.length() == 0) {
			showToast(getString(R.string.peei));
		} else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(address).matches()) {
			showToast(getString(R.string.peavei));
		} else {
			try {
				new HTTPNewPost(this, this).userRequest(getString(R.string.pwait), 1,
						AppSettings.getInstance(this).getPropertyValue("invitemail_send"),
						new JSONObject().put("iemail", address).toString(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFinish(Object result, int requestId) {
		try {
			JSONObject obj = new JSONObject(result.toString());
			showToast(obj.optString("statusdescription"));
			if (obj.optString("status").equals("0"))
				finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String error, int requestId) {
		showToast(error);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home)
			finish();
		return super.onOptionsItemSelected(item);
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
