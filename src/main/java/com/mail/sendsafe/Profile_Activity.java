package com.mail.sendsafe;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPNewPost;

import org.json.JSONObject;

/** The signed-in user's profile: address shown, name and mobile number editable. */
public class Profile_Activity extends AppCompatActivity implements View.OnClickListener, IItemHandler {

	private EditText name, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.profile);
		toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		name = (EditText) findViewById(R.id.pf_name);
		phone = (EditText) findViewById(R.id.pf_phone);
		findViewById(R.id.pf_save).setOnClickListener(this);
		post("get_profile", new JSONObject(), 1);
	}

	private void post(String key, JSONObject body, int requestId) {
		new HTTPNewPost(this, this).userRequest(getString(R.string.pwait), requestId,
				AppSettings.getInstance(this).getPropertyValue(key), body.toString(), 1);
	}

	@Override
	public void onClick(View v) {
		String n = name.getText().toString().trim();
		String p = phone.getText().toString().trim();
		if (n.length() == 0) {
			showToast(getString(R.string.peu));
		} else if (p.length() != 0 && !p.matches("\\d{10}")) {
			showToast(getString(R.string.pf_bad_phone));
		} else {
			try {
				post("update_profile", new JSONObject().put("name", n).put("phone", p), 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFinish(Object result, int requestId) {
		try {
			JSONObject obj = new JSONObject(result.toString());
			if (requestId == 1) {
				((TextView) findViewById(R.id.pf_email)).setText(obj.optString("email"));
				name.setText(obj.optString("name"));
				phone.setText(obj.optString("phone"));
			} else {
				showToast(obj.optString("statusdescription"));
				if (obj.optString("status").equals("0"))
					finish();
			}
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
