/*
 * Stand-in for the app's mail backend (the real one can't be had here). It listens on 127.0.0.1
 * only, keeps its state in memory (Store) and serves each key that the app's code posts to: the
 * path of a request is the key, as the app's settings file (assets/settings.properties) maps it.
 * Each group of keys lives in its own *Keys class and registers itself in register() below.
 * Run on its own: java -cp ... mailserver.MailServer (on PORT, the settings file's port)
 */
package mailserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class MailServer {

	/** The port that the app's settings file names. */
	public static final int PORT = 8089;

	/** One key's work: the reply is built from the request and the store. */
	public interface Handler {
		JSONObject handle(Request request) throws Exception;
	}

	/** A key that needs no signed-in user (sign-up, sign-in, ...). */
	public interface OpenHandler extends Handler {
	}

	private static MailServer shared;

	private final HttpServer http;
	private final Map<String, Handler> handlers = new HashMap<>();
	public final Store store = new Store();

	private MailServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		register();
		http.start();
	}

	/** Starts the server once in this JVM on the settings' port, or gives the running one. */
	public static synchronized MailServer shared() {
		if (shared == null) {
			try {
				shared = new MailServer(PORT);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return shared;
	}

	public static void main(String[] args) {
		shared();
		System.out.println("mail server on http://127.0.0.1:" + PORT + "/");
	}

	private void register() {
		// each group of keys adds its line here
		AccountKeys.register(this);
		SmartFolderKeys.register(this);
		ContactKeys.register(this);
		SettingsKeys.register(this);
		MailKeys.register(this);
		FolderKeys.register(this);
	}

	public void on(String key, Handler handler) {
		handlers.put(key, handler);
	}

	private void serve(HttpExchange ex) throws IOException {
		byte[] raw = readAll(ex.getRequestBody());
		String path = ex.getRequestURI().getPath();
		String key = path.substring(1);
		int slash = key.indexOf('/');
		String rest = "";
		if (slash >= 0) {
			rest = key.substring(slash + 1);
			key = key.substring(0, slash);
		}
		if ("files".equals(key)) {
			byte[] file = store.file(rest);
			send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
			return;
		}
		if ("watch_videos".equals(key)) {
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			send(ex, 200, "<html><body><h1>Videos</h1><p>No videos yet.</p></body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Handler handler = handlers.get(key);
		if (handler == null) {
			send(ex, 404, ("no key " + key).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Request request = new Request(key, rest, ex.getRequestHeaders(), raw);
		JSONObject reply;
		try {
			synchronized (store) {
				request.user = store.byAuthid(request.header("X-AUTHID"));
				if (request.user == null && !(handler instanceof OpenHandler)) {
					reply = Reply.expired();
				} else {
					reply = handler.handle(request);
				}
			}
		} catch (Exception e) {
			reply = Reply.error(String.valueOf(e.getMessage()));
		}
		send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
