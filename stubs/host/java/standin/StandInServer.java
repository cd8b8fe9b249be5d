package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the vendor's servers, which can't be had here: one HTTP server on 127.0.0.1 and a
 * free port, its state in memory. It serves the user server, /user/{verb}: requests and replies are
 * JSON ciphered with the same Blowfish as ShadowNativeBlowfish, padded with spaces to 8 bytes as
 * the app pads its requests. Accounts are keyed by e-mail, or by "platform:user id" for third-party
 * sign-ins.
 */
public final class StandInServer {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** An account of the user server. */
	public static final class Account {
		public final String key;
		public String password;
		public String nickname;

		Account(String key, String password, String nickname) {
			this.key = key;
			this.password = password;
			this.nickname = nickname;
		}
	}

	private static HttpServer server;
	private static String base;
	static final Map<String, Account> accounts = new HashMap<String, Account>();
	/** Session id to account key. */
	static final Map<String, String> sessions = new HashMap<String, String>();
	/** Accounts a password-reset mail went to. */
	public static final List<String> resetMails = new ArrayList<String>();
	/** Photo names reported by postUserPhoto. */
	public static final List<String> photos = new ArrayList<String>();
	private static int nextSession = 1;

	private StandInServer() {
	}

	/**
	 * Starts the server once.
	 *
	 * @return its base address, http://127.0.0.1:PORT
	 */
	public static synchronized String start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/user/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					String verb = exchange.getRequestURI().getPath().substring("/user/".length());
					String request = new String(ShadowNativeBlowfish.crypt(false, body(exchange)), UTF8).trim();
					reply(exchange, ShadowNativeBlowfish.crypt(true, pad(userVerb(verb, request))));
				}
			});
			server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "stand-in server");
					thread.setDaemon(true);
					return thread;
				}
			}));
			server.start();
			base = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		return base;
	}

	/** Forgets every account, session and record. */
	public static synchronized void reset() {
		accounts.clear();
		sessions.clear();
		resetMails.clear();
		photos.clear();
	}

	public static synchronized Account addAccount(String key, String password, String nickname) {
		Account account = new Account(key, password, nickname);
		accounts.put(key, account);
		return account;
	}

	public static synchronized Account account(String key) {
		return accounts.get(key);
	}

	/** @return the account key of the session, null when it has none */
	public static synchronized String sessionAccount(String sessionId) {
		return sessions.get(sessionId);
	}

	static synchronized String userVerb(String verb, String request) {
		try {
			JSONObject req = new JSONObject(request);
			if (verb.equals("reg")) {
				String email = req.getString("account");
				if (accounts.containsKey(email)) {
					return code(1006);
				}
				addAccount(email, req.getString("password"), req.getString("nickname"));
				return code(1000);
			} else if (verb.equals("login")) {
				Account account = accounts.get(req.getString("account"));
				if (account == null) {
					return code(1020);
				}
				return account.password.equals(req.getString("password")) ? signIn(account) : code(1005);
			} else if (verb.equals("loginthird")) {
				String key = req.getString("third_symbol") + ":" + req.getString("account");
				Account account = accounts.get(key);
				if (account == null) {
					account = addAccount(key, null, req.getString("nickname"));
				}
				return signIn(account);
			} else if (verb.equals("logout")) {
				sessions.remove(req.getString("sessionid"));
				return code(1000);
			} else if (verb.equals("retrieve")) {
				String email = req.getString("account");
				if (!accounts.containsKey(email)) {
					return code(1020);
				}
				resetMails.add(email);
				return code(1000);
			} else if (verb.equals("updatememberexinfo")) {
				String key = sessions.get(req.getString("sessionid"));
				if (key == null) {
					return code(1003);
				}
				accounts.get(key).nickname = req.getString("nickname");
				return code(1000);
			} else if (verb.equals("postUserPhoto")) {
				photos.add(req.getString("uid"));
				return code(1000);
			}
			return code(1001);
		} catch (JSONException e) {
			return code(1001);
		}
	}

	private static String signIn(Account account) throws JSONException {
		String sessionId = "session" + (nextSession++);
		sessions.put(sessionId, account.key);
		return new JSONObject().put("code", 1000)
				.put("desc", new JSONObject().put("sessionid", sessionId).put("nickname", account.nickname)).toString();
	}

	static String code(int code) {
		return "{\"code\":" + code + "}";
	}

	/** The text in UTF-8, padded with spaces to whole 8-byte blocks. */
	static byte[] pad(String text) {
		StringBuilder padded = new StringBuilder(text);
		while (padded.toString().getBytes(UTF8).length % 8 != 0) {
			padded.append(' ');
		}
		return padded.toString().getBytes(UTF8);
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void reply(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
