/*
 * Shared base for form screens. A subclass calls setUpForm to bind its submit button to its own
 * onClick and sends with post. Each JSON reply arrives through onFinish into onReply, which a
 * subclass may override per request id. Failures show the error text as a toast.
 */
package com.mail.sendsafe;

import android.view.View;
import android.widget.Toast;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPNewPost;

import org.json.JSONObject;

/** A form screen with a back arrow that posts to a settings key and closes when the server answers status "0". */
public abstract class FormActivity extends BackActivity implements View.OnClickListener, IItemHandler {

	protected void setUpForm(int layout, int title, int submit) {
		setUpScreen(layout, getText(title));
		findViewById(submit).setOnClickListener(this);
	}

	protected void post(String key, JSONObject body, int requestId) {
		new HTTPNewPost(this, this).userRequest(getString(R.string.pwait), requestId,
				AppSettings.getInstance(this).getPropertyValue(key), body.toString(), 1);
	}

	protected void onReply(JSONObject obj, int requestId) {
		showToast(obj.optString("statusdescription"));
		if (obj.optString("status").equals("0"))
			finish();
	}

	@Override
	public void onFinish(Object result, int requestId) {
		try {
			// A null or non-JSON reply is only printed to the log, and onReply is not called.
			onReply(new JSONObject(result.toString()), requestId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String error, int requestId) {
		showToast(error);
	}

	protected void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
