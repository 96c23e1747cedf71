/* Stand-in mail server (see MailServer): one request, its body parsed as JSON whatever its type. */
package mailserver;

import com.sun.net.httpserver.Headers;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class Request {

	public final String key;
	/** What follows the key in the path, e.g. a file name. */
	public final String rest;
	public final Headers headers;
	public final byte[] raw;
	public final JSONObject body;
	/** The account named by X-AUTHID, or null. */
	public Store.Account user;

	Request(String key, String rest, Headers headers, byte[] raw) {
		this.key = key;
		this.rest = rest;
		this.headers = headers;
		this.raw = raw;
		JSONObject parsed;
		try {
			parsed = new JSONObject(new String(raw, StandardCharsets.UTF_8));
		} catch (Exception e) {
			parsed = new JSONObject();
		}
		this.body = parsed;
	}

	public String header(String name) {
		String value = headers.getFirst(name);
		return value == null ? "" : value;
	}

	public String str(String name) {
		return body.optString(name, "");
	}
}
