/* Stand-in mail server (see MailServer): the status replies that the app's callers test. */
package mailserver;

import org.json.JSONException;
import org.json.JSONObject;

public final class Reply {

	public static JSONObject ok() {
		return status("0", "Success");
	}

	public static JSONObject ok(String description) {
		return status("0", description);
	}

	public static JSONObject error(String description) {
		return status("1", description);
	}

	public static JSONObject expired() {
		return status("-1", "Session expired");
	}

	private static JSONObject status(String status, String description) {
		try {
			return new JSONObject().put("status", status).put("statusdescription", description);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
