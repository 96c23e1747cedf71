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

/** Changes the signed-in account's password: the current one, then the new one twice. */
public class ChangePassword extends AppCompatActivity implements View.OnClickListener, IItemHandler {

	private EditText oldPassword, newPassword, confirmPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.change_password);
		toolbar.setNavigationIcon(R.mipmap.ic_action_back_btn);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		oldPassword = (EditText) findViewById(R.id.cp_old);
		newPassword = (EditText) findViewById(R.id.cp_new);
		confirmPassword = (EditText) findViewById(R.id.cp_confirm);
		findViewById(R.id.cp_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String old = oldPassword.getText().toString();
		String pass = newPassword.getText().toString();
		if (old.length() == 0) {
			showToast(getString(R.string.cp_enter_old));
		} else if (pass.length() < 6) {
			showToast(getString(R.string.cp_short));
		} else if (!pass.equals(confirmPassword.getText().toString())) {
			showToast(getString(R.string.cp_mismatch));
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("oldpassword", old);
				json.put("newpassword", pass);
				new HTTPNewPost(this, this).userRequest(getString(R.string.pwait), 1,
						AppSettings.getInstance(this).getPropertyValue("change_password"), json.toString(), 1);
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
