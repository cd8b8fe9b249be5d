package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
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
 * sign-ins; each keeps its own camera list. A device code (getcidbycode) is looked up among the
 * relay stand-in's cameras. Beside it: the find server (/alarm/v2/restapi/..., plain JSON; and
 * the shared files, /share_pic/..., with byte ranges) and the violation-report service
 * (/illegalreport/restapi/..., Blowfish).
 */
public final class StandInServer {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** An account of the user server, with its cameras (CID to user, password). */
	public static final class Account {
		public final String key;
		public String password;
		public String nickname;
		public final Map<String, String[]> cameras = new LinkedHashMap<String, String[]>();
		/** The list's timestamp; it changes with every change of the list. */
		public String ts = "1";
		public int cameraLimit = 8;
		public boolean proUser = false;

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
			server.createContext("/alarm/v2/restapi/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					String verb = exchange.getRequestURI().getPath().substring("/alarm/v2/restapi/".length());
					reply(exchange, findVerb(verb, new String(body(exchange), UTF8).trim()).getBytes(UTF8));
				}
			});
			server.createContext("/illegalreport/restapi/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					String verb = exchange.getRequestURI().getPath().substring("/illegalreport/restapi/".length());
					String request = new String(ShadowNativeBlowfish.crypt(false, body(exchange)), UTF8).trim();
					reply(exchange, ShadowNativeBlowfish.crypt(true, pad(reportVerb(verb, request))));
				}
			});
			server.createContext("/share_pic/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					serveFile(exchange);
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

	/** A post of the find server: what the app sent, and its comments. */
	public static final class Post {
		public final String id;
		public final JSONObject info;
		public final List<JSONObject> comments = new ArrayList<JSONObject>();

		public Post(String id, JSONObject info) {
			this.id = id;
			this.info = info;
		}
	}

	/** The find server's posts by alarm id. */
	public static final Map<String, Post> posts = new LinkedHashMap<String, Post>();
	/** The violation-report service: a camera's owner (CID to the details it was bound with). */
	public static final Map<String, JSONObject> bindings = new HashMap<String, JSONObject>();
	/** A user's points (by the uid the app sends), each {pointtype, point, leftpoint, gentime}, newest first. */
	public static final Map<String, List<JSONObject>> points = new HashMap<String, List<JSONObject>>();
	/** Requests for a byte range of a file, as "name bytes=from-to". */
	public static final List<String> ranges = new ArrayList<String>();
	/** Whether the file host answers a byte range; a host without ranges sends the whole file. */
	public static boolean servesRanges = true;
	/** Body bytes after which the file host's line drops, closing the connection; -1 for none. */
	public static int breaksAfter = -1;

	/** Forgets every account, session and record. */
	public static synchronized void reset() {
		posts.clear();
		bindings.clear();
		points.clear();
		ranges.clear();
		servesRanges = true;
		breaksAfter = -1;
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
			} else if (verb.equals("getcidbycode")) {
				Relay.Camera camera = Relay.cameraByCode(req.getString("licensecode"));
				return camera == null ? code(1004)
						: new JSONObject().put("code", 1000).put("desc", new JSONObject().put("cid", String.valueOf(camera.cid))).toString();
			} else if (verb.equals("synccid") || verb.equals("cid_add") || verb.equals("updatecid")
					|| verb.equals("cid_del") || verb.equals("isprouser")) {
				String key = sessions.get(req.getString("sessionid"));
				return key == null ? code(1003) : cameraVerb(verb, accounts.get(key), req);
			} else if (verb.equals("postUserPhoto")) {
				photos.add(req.getString("uid"));
				return code(1000);
			}
			return code(1001);
		} catch (JSONException e) {
			return code(1001);
		}
	}

	/** The find server (plain JSON): a post of a shared clip, and comments on it. */
	static synchronized String findVerb(String verb, String request) {
		try {
			JSONObject req = new JSONObject(request);
			if (verb.equals("postAlarmInfo")) {
				Post post = new Post(String.valueOf(posts.size() + 1), req);
				posts.put(post.id, post);
				return new JSONObject().put("code", "1000").put("alarmid", post.id).toString();
			} else if (verb.equals("postComment")) {
				Post post = posts.get(req.getString("alarm_id"));
				if (post == null || req.getString("comment").trim().isEmpty()) {
					return "{\"code\":\"1002\"}";
				}
				post.comments.add(req);
				return "{\"code\":\"1000\"}";
			}
			return "{\"code\":\"1001\"}";
		} catch (JSONException e) {
			return "{\"code\":\"1001\"}";
		}
	}

	/**
	 * The violation-report service: a camera's bind state for a user (0 unbound, 1 bound to this
	 * user, 2 to another), binding with the owner's details, unbinding with the ID card number it
	 * was bound with, and a user's points 20 at a time.
	 */
	static synchronized String reportVerb(String verb, String request) {
		try {
			JSONObject req = new JSONObject(request);
			JSONObject bound = bindings.get(req.optString("cid"));
			if (verb.equals("checkCidBindState")) {
				String state = bound == null ? "0" : bound.getString("uid").equals(req.getString("uid")) ? "1" : "2";
				return new JSONObject().put("bindresult", state).toString();
			} else if (verb.equals("cidbinduser")) {
				if (bound != null) {
					return "{\"result\":\"0\"}";
				}
				bindings.put(req.getString("cid"), req);
				return "{\"result\":\"2\"}";
			} else if (verb.equals("cidunbinduser")) {
				if (bound == null) {
					return "{\"result\":\"0\"}";
				} else if (!bound.getString("uid").equals(req.getString("uid"))) {
					return "{\"result\":\"1\"}";
				} else if (!bound.getString("identityno").equals(req.getString("identityno"))) {
					return "{\"result\":\"3\"}";
				}
				bindings.remove(req.getString("cid"));
				return "{\"result\":\"4\"}";
			} else if (verb.equals("getPointsDetails")) {
				List<JSONObject> all = points.containsKey(req.getString("uid")) ? points.get(req.getString("uid"))
						: new ArrayList<JSONObject>();
				int size = Integer.parseInt(req.getString("number"));
				int page = Integer.parseInt(req.getString("page_number"));
				JSONArray list = new JSONArray();
				for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
					list.put(all.get(i));
				}
				int pages = Math.max(1, (all.size() + size - 1) / size);
				return new JSONObject().put("total", String.valueOf(pages)).put("point_list", list).toString();
			}
			return "{}";
		} catch (JSONException e) {
			return "{}";
		}
	}

	/**
	 * Serves a shared file (the S3 stand-in's bucket example-bucket) with its exact length, and a
	 * byte range (206) when one is asked for and servesRanges is on; breaksAfter cuts the body short.
	 */
	static void serveFile(HttpExchange exchange) throws IOException {
		String key = exchange.getRequestURI().getPath().substring(1);
		File file = new File(System.getProperty("s3.standin.root", new File(System.getProperty("java.io.tmpdir"), "s3-standin").getPath()),
				"cn-north-1/example-bucket/" + key);
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String range = servesRanges ? exchange.getRequestHeaders().getFirst("Range") : null;
		int from = 0;
		int to = data.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			synchronized (StandInServer.class) {
				ranges.add(file.getName() + " " + range);
			}
			String[] bounds = range.substring(6).split("-", -1);
			from = Integer.parseInt(bounds[0]);
			if (bounds.length > 1 && !bounds[1].isEmpty()) {
				to = Math.min(to, Integer.parseInt(bounds[1]));
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
		}
		exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
		exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
		OutputStream out = exchange.getResponseBody();
		if (breaksAfter >= 0 && breaksAfter < to - from + 1) {
			out.write(data, from, breaksAfter);
			exchange.close();
			return;
		}
		out.write(data, from, to - from + 1);
		out.close();
	}

	/** The verbs on a signed-in account's camera list. */
	private static String cameraVerb(String verb, Account account, JSONObject req) throws JSONException {
		JSONObject desc = new JSONObject();
		if (verb.equals("isprouser")) {
			return new JSONObject().put("code", 1000).put("desc", desc.put("prouser", account.proUser ? 1 : 0)).toString();
		} else if (verb.equals("synccid")) {
			if (account.ts.equals(req.optString("ts"))) {
				return code(1009);
			}
			JSONArray list = new JSONArray();
			for (String cid : account.cameras.keySet()) {
				list.put(camera(account, cid));
			}
			return new JSONObject().put("code", 1000).put("desc", desc.put("ts", account.ts).put("cidlist", list)).toString();
		}
		String cid = req.getString("cid");
		if (verb.equals("cid_add")) {
			if (!account.cameras.containsKey(cid) && account.cameras.size() >= account.cameraLimit) {
				return code(1050);
			}
			account.cameras.put(cid, new String[] { req.getString("cuser"), req.getString("cpasswd") });
			desc.put("cidobj", camera(account, cid));
		} else if (!account.cameras.containsKey(cid)) {
			return code(1004);
		} else if (verb.equals("updatecid")) {
			account.cameras.put(cid, new String[] { req.getString("cuser"), req.getString("cpasswd") });
		} else {
			account.cameras.remove(cid);
		}
		account.ts = String.valueOf(Long.parseLong(account.ts) + 1);
		return new JSONObject().put("code", 1000).put("desc", desc.put("ts", account.ts)).toString();
	}

	/**
	 * A camera of the account's list, with its bind state on the violation-report service, which
	 * knows a user by the hex of the UTF-8 uid: the e-mail, or a third-party account's own id.
	 */
	private static JSONObject camera(Account account, String cid) throws JSONException {
		String[] login = account.cameras.get(cid);
		JSONObject bound = bindings.get(cid);
		StringBuilder uid = new StringBuilder();
		for (byte b : account.key.substring(account.key.indexOf(':') + 1).getBytes(UTF8)) {
			uid.append(String.format("%02x", b & 0xff));
		}
		return new JSONObject().put("cid", cid).put("cuser", login[0]).put("cpasswd", login[1]).put("bind", new JSONObject()
				.put("bindFlag", bound == null ? 0 : 1).put("bindBySelf", bound != null && bound.getString("uid").equals(uid.toString())));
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
