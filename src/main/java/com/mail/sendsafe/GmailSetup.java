/*
 * Request 1 asks the server for the sign-in address, and onFinish loads it into the WebView with
 * PageReader registered as HTMLOUT. When a page under the provider's inbox path finishes loading,
 * the view is hidden and script passes its HTML back to PageReader. PageReader hands the page text
 * to signedIn on the UI thread. signedIn stores the account and sends request 4 (folders) or 9
 * (state check), and onFinish picks the next screen from that id. Subclasses change the provider
 * name, recovery screen, title and first-run flag.
 */
package com.mail.sendsafe;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.tasks.HTTPostJson;
import com.mail.sendsafe.utils.Utils;

import org.json.JSONObject;

/**
 * First-run sign-up with a Gmail account: the server hands the sign-in service's page, which the
 * WebView shows; the service's redirect page holds the server's JSON answer (status "2" a newly
 * linked account, "0" a known one, "1" cancelled). A new account gets its folders set up and then
 * the recovery mail screen; a known one goes on to the PIN.
 */
public class GmailSetup extends AppCompatActivity implements IItemHandler {

	private WebView wv_content;
	private String accountEmail;
	/**
	 * True only between a matching page finishing and the next page starting, so HTML reported for
	 * any other page is dropped.
	 */
	private boolean callbackPage;

	/** The provider's name in the server's keys and the redirect page. */
	protected String provider() {
		return "gmail";
	}

	protected Class<?> recoveryScreen() {
		return RecveryMail.class;
	}

	/** "1" on the first run (no account yet); "0" when adding to the signed-in user. */
	protected String firstRun() {
		return "1";
	}

	protected int title() {
		return R.string.addgemail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(title());
		setSupportActionBar(toolbar);
		wv_content = (WebView) findViewById(R.id.wv_page_disply);
		wv_content.getSettings().setJavaScriptEnabled(true);
		wv_content.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				callbackPage = false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.startsWith("https://mailhost.example/Developerv1/inbox" + provider() + "/")) {
					callbackPage = true;
					wv_content.setVisibility(View.INVISIBLE);
					// The page's HTML is handed to the HTMLOUT bridge; Html.fromHtml later strips
					// the markup so only the JSON text remains.
					wv_content.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('html')[0].innerHTML);");
				}
			}
		});
		post(provider() + "_setup", new JSONObject(), 1);
	}

	private void post(String key, JSONObject body, int id) {
		HTTPostJson task = new HTTPostJson(this, this, body.toString(), id);
		task.setContentType("application/json");
		task.execute(AppSettings.getInstance(this).getPropertyValue(key), "");
	}

	public class PageReader {
		@JavascriptInterface
		public void showHTML(final String html) {
			// JavaScript interface calls arrive off the main thread, so the check and any screen
			// change run on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// only the redirect page may answer
					if (callbackPage)
						signedIn(Html.fromHtml(html).toString().trim());
				}
			});
		}
	}

	private void signedIn(String page) {
		try {
			JSONObject json = new JSONObject(page);
			String status = json.optString("status");
			// Status "1", or anything other than "0" or "2", closes the screen without storing
			// anything.
			if (!status.equals("0") && !status.equals("2")) {
				finish();
				return;
			}
			accountEmail = json.optString("email");
			AppPreferences prefs = AppPreferences.getInstance(this);
			prefs.addToStore("authid", json.optString("authid"));
			prefs.addToStore("email", accountEmail);
			// Only the first run makes this account the primary one. When adding an account, the
			// stored primary stays and is sent as primaryemail.
			if (firstRun().equals("1")) {
				prefs.addToStore("emailprimary", accountEmail);
			}
			JSONObject body = new JSONObject();
			body.put("primaryemail", prefs.getFromStore("emailprimary"));
			body.put("accountemail", accountEmail);
			body.put("regid", prefs.getFromStore("regID"));
			Utils.showProgress(getString(R.string.pwait), this);
			if (status.equals("2")) {
				post("get_" + provider() + "folders", body, 4);
			} else {
				body.put("devicetype", "android");
				post("setcheck" + provider() + "state", body, 9);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFinish(Object result, int requestId) {
		Utils.dismissProgress();
		try {
			JSONObject json = new JSONObject(String.valueOf(result));
			if (requestId == 1 && json.optString("status").equals("1")) {
				// Registered before loadUrl, so the bridge is present on the pages that load next.
				wv_content.addJavascriptInterface(new PageReader(), "HTMLOUT");
				wv_content.loadUrl(json.optString("authurl"));
			} else if (requestId == 1) {
				Toast.makeText(this, R.string.tagst, Toast.LENGTH_SHORT).show();
				finish();
			} else if (json.optString("status").equals("0")) {
				Intent next;
				if (requestId == 4) {
					next = new Intent(this, recoveryScreen()).putExtra("emailId", accountEmail)
							.putExtra("add" + provider(), firstRun());
				} else {
					// A first-run sign-in still needs a PIN, while an added account returns to the
					// main screen.
					next = new Intent(this, firstRun().equals("1") ? GeneratePin.class : Bsecure.class);
				}
				startActivity(next);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String error, int requestId) {
	}
}
