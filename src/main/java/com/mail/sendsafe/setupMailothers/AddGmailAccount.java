/*
 * Links a Gmail account through a login page from the server, shown in a WebView. onCreate posts
 * to the gmail_setup endpoint, and a status "1" reply supplies an authurl that the WebView loads
 * with HTMLOUT bridged to CustomJavaScriptInterface. When a page under the callback prefix
 * finishes loading, its text is read back through showHTML and parsed as JSON, and its status
 * picks the next request. onFinish then opens the recovery screen or Bsecure and closes this
 * activity. The authid and accountEmail fields carry the result between steps and are also written
 * to AppPreferences.
 */
package com.mail.sendsafe.setupMailothers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mail.sendsafe.Bsecure;
import com.mail.sendsafe.R;
import com.mail.sendsafe.RecveryMail;
import com.mail.sendsafe.callbacks.IItemHandler;
import com.mail.sendsafe.common.AppPreferences;
import com.mail.sendsafe.common.AppSettings;
import com.mail.sendsafe.common.Item;
import com.mail.sendsafe.tasks.HTTPostJson;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AddGmailAccount extends AppCompatActivity implements IItemHandler {

	private WebView wv_content = null;
	private WebSettings webSettings = null;
	/**
	 * Set from the callback JSON in showHTML, then sent by the status checks and passed to
	 * RecveryMail.
	 */
	String accountEmail;
	/**
	 * Set from the callback JSON in showHTML and later sent as the X-AUTHID header by getSendMail.
	 */
	private String authid;
	private String setuptype;
	private ProgressDialog progressdialog;
	/**
	 * True only from onPageFinished on the callback prefix until the next onPageStarted, and
	 * showHTML ignores any call made while it is false.
	 */
	private boolean callbackPage;
	/**
	 * A desktop Chrome identity that replaces the WebView's own user agent on API 19 and above.
	 */
	String userAgent = "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36";
	String customUserAgent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.addgemail);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		wv_content = (WebView) findViewById(R.id.wv_page_disply);
		wv_content.getSettings().setSupportZoom(true);
		wv_content.setVerticalScrollBarEnabled(true);

		String stringg = wv_content.getSettings().getUserAgentString();

		if (Build.VERSION.SDK_INT >= 19) {
			// Replacing the whole default string with itself as the target leaves exactly
			// userAgent, and older versions get a short mobile string instead.
			customUserAgent = stringg.replace(stringg, userAgent);
			wv_content.getSettings().setUserAgentString(customUserAgent);
		} else {
			wv_content.getSettings().setUserAgentString("Chrome/56.0.0.0 Mobile");
		}
		// With form saving off, entries typed into the login page are not kept by the WebView for
		// autofill.
		wv_content.getSettings().setSaveFormData(false);
		wv_content.setWebViewClient(new MyWebViewClient());
		wv_content.setWebChromeClient(new MyWebChromeClient());
		webSettings = wv_content.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		try {
			String gmailbinding = AppSettings.getInstance(this).getPropertyValue("gmail_setup");
			JSONObject postData = new JSONObject();
			postData.put("authid", "");
			// The setup request carries an empty authid, and its reply is handled by case 1 of
			// onFinish; a failure while building it is only printed.
			HTTPostJson httpTask = new HTTPostJson(this, this, postData.toString(), 1);
			httpTask.setContentType("application/json");
			httpTask.execute(new String[] { gmailbinding, "" });

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home wipes and drops the WebView before finishing, and the call still falls through to
		// the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			close();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView's history first and leaves the activity only when there
		// is no earlier page.
		if (keyCode == KeyEvent.KEYCODE_BACK && wv_content.canGoBack()) {
			wv_content.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Registered as HTMLOUT once the auth URL is loaded, so script in that page can pass the
	 * callback page's markup to showHTML.
	 */
	public class CustomJavaScriptInterface {

		@JavascriptInterface
		public void showHTML(final String html) {
			// the WebView calls this on a thread of its own, and only the callback page may answer
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Calls that arrive while any other page is shown are dropped.
					if (!callbackPage)
						return;
					try {
						progressdialog = new ProgressDialog(AddGmailAccount.this);
						progressdialog.setMessage("Authentication with Gmail Server....");
						progressdialog.setCancelable(false);
						progressdialog.show();
						// Html.fromHtml strips the markup, so a callback page whose body is JSON
						// text yields that JSON as a plain string.
						Spanned spanned2 = Html.fromHtml(html.toString());

						// An empty page leaves the dialog up with a failure message and makes it
						// cancelable, because no request follows that would dismiss it.
						if (spanned2.length() == 0) {
							progressdialog.setMessage("Authentication Faild....");
							progressdialog.setCancelable(true);
							progressdialog.show();
						} else {
							JSONObject objResposne = new JSONObject(spanned2.toString());

							// Statuses 2 and 0 both save authid and email and differ only in the
							// next request: 2 calls callFoldersGmail (reply in case 4), and 0
							// calls checkStatusMail2 (reply in case 9). Status 1 just finishes,
							// and any other status leaves the dialog showing.
							if (objResposne.optString("status").equalsIgnoreCase("2")) {
								authid = objResposne.optString("authid");
								accountEmail = objResposne.optString("email");
								AppPreferences.getInstance(getApplicationContext()).addToStore("authid", authid);
								AppPreferences.getInstance(getApplicationContext()).addToStore("email", accountEmail);
								callFoldersGmail();
							}
							if (objResposne.optString("status").equalsIgnoreCase("0")) {
								authid = objResposne.optString("authid");
								accountEmail = objResposne.optString("email");
								AppPreferences.getInstance(getApplicationContext()).addToStore("authid", authid);
								AppPreferences.getInstance(getApplicationContext()).addToStore("email", accountEmail);
								checkStatusMail2();
							}
							if (objResposne.optString("status").equalsIgnoreCase("1")) {
								finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	@Override
	public void onFinish(Object object, int httpId) {

		// Each reply is matched by the id of its request, and only ids 1, 4, 5 and 9 have a
		// branch, so replies to the other ids go unhandled here.
		switch (httpId) {

		case 1:
			// A null reply to the setup request does nothing, and the activity stays open with an
			// empty WebView.
			if (object != null) {

				try {
					JSONObject objResposne = new JSONObject(object.toString());
					if (objResposne.optString("status").equalsIgnoreCase("1")) {
						String registerGmailurl = objResposne.optString("authurl");
						wv_content.clearView();
						wv_content.loadUrl(registerGmailurl);
						wv_content.addJavascriptInterface(new CustomJavaScriptInterface(), "HTMLOUT");
						wv_content.requestFocus(View.FOCUS_DOWN);
						// Down and up touches give the WebView focus if it lacks it, and returning
						// false lets the WebView still process the event itself.
						wv_content.setOnTouchListener(new View.OnTouchListener() {
							public boolean onTouch(View v, MotionEvent event) {
								switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
								case MotionEvent.ACTION_UP:
									if (!v.hasFocus()) {

										v.requestFocus();
									}
									break;
								}
								return false;
							}
						});

					} else {
						// Any status other than 1, including a missing one, ends the flow with a
						// short toast.
						showToast("Try Again Some Time");

						finish();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case 4:
			try {
				JSONObject objResposne = new JSONObject(object.toString());
				if (objResposne.optString("status").equalsIgnoreCase("0")) {
					// The dialog dismissed here was created in showHTML, which is the only caller
					// of callFoldersGmail and checkStatusMail2, so it exists by the time replies 4
					// and 9 arrive.
					progressdialog.dismiss();
					// Status 0 hands accountEmail to RecveryMail with addgmail set to "0", then
					// finishes; other statuses leave the activity and the dialog as they are.
					Intent recoveryIntent = new Intent(getApplicationContext(), RecveryMail.class);
					recoveryIntent.putExtra("emailId", accountEmail);
					recoveryIntent.putExtra("addgmail", "0");
					startActivity(recoveryIntent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case 5:
			try {
				JSONObject objResposne = new JSONObject(object.toString());
				if (objResposne.optString("status").equalsIgnoreCase("0")) {
					// getGemailIds is requested before the timestamp is parsed. A missing or
					// non-numeric starttimestamp therefore throws into the catch after that
					// request has already gone out, and nothing is stored.
					getGemailIds();
					String starttimestamp = objResposne.optString("starttimestamp");
					long unixtime = Long.parseLong(starttimestamp);
					AppPreferences.getInstance(this).addToStore("gmailstarttimestamp", String.valueOf(unixtime));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		case 9:
			try {
				JSONObject objResposne = new JSONObject(object.toString());
				// Status 0 opens Bsecure and closes this screen; other statuses leave the dialog
				// up.
				if (objResposne.optString("status").equalsIgnoreCase("0")) {
					progressdialog.dismiss();
					startActivity(new Intent(getApplicationContext(), Bsecure.class));
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}

	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Every link is loaded in this same WebView, so the login pages and the redirect to
			// the callback stay where onPageFinished can see them.
			view.loadUrl(url);

			return true;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A load error only hides the progress bar, and the WebView keeps whatever it shows.
			findViewById(R.id.pb_allpg).setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Cleared on every navigation, so a showHTML call that runs after the user has left
			// the callback page does nothing.
			callbackPage = false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("TAG", "Finished loading URL: " + url);
			setProgressBarIndeterminateVisibility(false);
			// This is a prefix match, so any path or query under the callback address triggers the
			// hand-off.
			if (url.startsWith("https://mailhost.example/Developerv1/inboxgmail/")) {
				// hide the callback page and hand its content to the JavaScript interface
				callbackPage = true;
				wv_content.setVisibility(View.INVISIBLE);
				wv_content.setBackground(getResources().getDrawable(R.drawable.bg_myrect));
				// The javascript: URL runs in the loaded page and sends the inner markup of its
				// html element to showHTML.
				wv_content.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('html')[0].innerHTML);");

			}
		}

	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		public void onProgressChanged(WebView view, int progress) {
			// The bar is shown only when progress reports exactly 5, so a load whose updates skip
			// that value never shows it; at 95 or more it is hidden.
			if (progress == 5)
				findViewById(R.id.pb_allpg).setVisibility(View.VISIBLE);
			if (progress >= 95)
				findViewById(R.id.pb_allpg).setVisibility(View.GONE);

			super.onProgressChanged(view, progress);
		}

	}

	private void close() {
		// Form data, history, cache and SSL choices are cleared before the reference is dropped,
		// so this view's login session is discarded along with it.
		if (wv_content != null) {
			wv_content.stopLoading();
			wv_content.setBackgroundDrawable(null);
			wv_content.clearFormData();
			wv_content.clearHistory();
			wv_content.clearMatches();
			wv_content.clearCache(true);
			wv_content.clearSslPreferences();
			wv_content = null;
		}
		finish();
	}

	/**
	 * Posts an empty JSON body to the callGmailids endpoint under id 6, and onFinish has no branch
	 * for that id.
	 */
	private void getGemailIds() {
		String callgmailids = AppSettings.getInstance(this).getPropertyValue("callGmailids");
		JSONObject postData = new JSONObject();
		HTTPostJson httpTask = new HTTPostJson(this, this, postData.toString(), 6);
		httpTask.setContentType("application/json");
		httpTask.execute(new String[] { callgmailids, "" });
	}

	@Override
	public void onError(String errorMessage, int requestId) {

	}

	/**
	 * Builds the same body as checkStatusMail2 but is tagged 8 rather than 9. If accountEmail is
	 * still null, the accountemail key is left out, because JSONObject.put with a null value
	 * removes the key.
	 */
	private void checkStatusMail() {
		try {
			String mailstatus = AppSettings.getInstance(this).getPropertyValue("setcheckgmailstate");
			JSONObject postData = new JSONObject();
			postData.put("primaryemail", AppPreferences.getInstance(this).getFromStore("emailprimary"));
			postData.put("accountemail", accountEmail);
			postData.put("regid", AppPreferences.getInstance(this).getFromStore("regID"));
			postData.put("devicetype", "android");
			HTTPostJson httpTask = new HTTPostJson(this, this, postData.toString(), 8);
			httpTask.setContentType("application/json");
			httpTask.execute(new String[] { mailstatus, "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkStatusMail2() {
		try {
			String mailstatus = AppSettings.getInstance(this).getPropertyValue("setcheckgmailstate");
			JSONObject postData = new JSONObject();
			postData.put("primaryemail", AppPreferences.getInstance(this).getFromStore("emailprimary"));
			postData.put("accountemail", accountEmail);
			postData.put("regid", AppPreferences.getInstance(this).getFromStore("regID"));
			postData.put("devicetype", "android");
			HTTPostJson httpTask = new HTTPostJson(this, this, postData.toString(), 9);
			httpTask.setContentType("application/json");
			httpTask.execute(new String[] { mailstatus, "" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The int overload shows a string resource for a long time, and the String overload shows
	 * literal text briefly.
	 */
	public void showToast(int res) {
		Toast.makeText(this, res, Toast.LENGTH_LONG).show();
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each fetch helper posts an empty JSON body and names the account in the X-AUTHID header.
	 * sentTest and trashTest also pick a folder with X-FOLDER, and of ids 101, 3, 5 and 6, only
	 * sentTest's 5 has a branch in onFinish.
	 */
	private void folderTest(String accid) {
		String getfolders = AppSettings.getInstance(this).getPropertyValue("fetchFolders");

		JSONObject postData = new JSONObject();
		Item header = new Item("");
		header.setAttribute("X-AUTHID", accid);
		HTTPostJson httpTask = new HTTPostJson(this, this, postData.toString(), 101);
		httpTask.setContentType("application/json");
		httpTask.setHeaders(header);
		httpTask.execute(new String[] { getfolders, "" });
	}

	private void inboxTest(String accid) {
		String inboxmails = AppSettings.getInstance(this).getPropertyValue("fetchgmailmails");
		JSONObject postData = new JSONObject();
		Item header = new Item("");
		header.setAttribute("X-AUTHID", accid);
		HTTPostJson httpTask = new HTTPostJson(this, this, postData.toString(), 3);
		httpTask.setContentType("application/json");
		httpTask.setHeaders(header);
		httpTask.execute(new String[] { inboxmails, "" });
	}

	private void sentTest(String accid) {
		String inboxmails = AppSettings.getInstance(this).getPropertyValue("fetchgmailmails");
		JSONObject postData = new JSONObject();
		Item header = new Item("");
		header.setAttribute("X-AUTHID", accid);
		header.setAttribute("X-FOLDER", "SENT");
		HTTPostJson httpTask = new HTTPostJson(this, this, postData.toString(), 5);
		httpTask.setContentType("application/json");
		httpTask.setHeaders(header);
		httpTask.execute(new String[] { inboxmails, "" });
	}

	private void trashTest(String accid) {
		String trashmail = AppSettings.getInstance(this).getPropertyValue("fetchgmailmails");
		JSONObject postData = new JSONObject();
		Item header = new Item("");
		header.setAttribute("X-AUTHID", accid);
		header.setAttribute("X-FOLDER", "TRASH");
		HTTPostJson httpTask = new HTTPostJson(this, this, postData.toString(), 6);
		httpTask.setContentType("application/json");
		httpTask.setHeaders(header);
		httpTask.execute(new String[] { trashmail, "" });
	}

	/**
	 * Reads the account email that showHTML stored in AppPreferences rather than the field, and
	 * adds this device's first IPv4 address, or an empty string if none is found.
	 */
	private void callFoldersGmail() {
		try {
			String ip = getIPAddress(true);
			String gmailfolders = AppSettings.getInstance(this).getPropertyValue("get_gmailfolders");
			JSONObject postData = new JSONObject();
			postData.put("primaryemail", AppPreferences.getInstance(this).getFromStore("emailprimary"));
			postData.put("accountemail", AppPreferences.getInstance(this).getFromStore("email"));
			postData.put("ip", ip);
			postData.put("regid", AppPreferences.getInstance(this).getFromStore("regID"));
			HTTPostJson httpTask = new HTTPostJson(this, this, postData.toString(), 4);
			httpTask.setContentType("application/json");
			httpTask.execute(new String[] { gmailfolders, "" });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns the first non-loopback address of the requested family across all interfaces, and a
	 * colon marks IPv6. For example, with useIPv4 false, the address fe80::1%wlan0 comes back as
	 * FE80::1. If nothing matches or enumeration throws, the result is an empty string.
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						String sAddr = addr.getHostAddress();
						boolean isIPv4 = sAddr.indexOf(':') < 0;

						if (useIPv4) {
							if (isIPv4)
								return sAddr;
						} else {
							if (!isIPv4) {
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		} // for now eat exceptions
		return "";
	}

	private void getSendMail() {
		String outbox = AppSettings.getInstance(this).getPropertyValue("sendmail_gmailbox");
		JSONObject postData = new JSONObject();
		Item header = new Item("");
		// Uses the authid from showHTML, which is null before a callback has been read. The reply
		// goes to case 5, which requests getGemailIds and stores the start timestamp.
		header.setAttribute("X-AUTHID", authid);
		header.setAttribute("X-DEVICETYPE", "android");
		HTTPostJson httpTask = new HTTPostJson(this, this, postData.toString(), 5);
		httpTask.setContentType("application/json");
		httpTask.setHeaders(header);
		httpTask.execute(new String[] { outbox, "" });
	}
}
