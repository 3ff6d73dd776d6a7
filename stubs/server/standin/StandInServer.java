// Stand-in for the app's servers, for tests: the business directory API (yma), app control (mac), the
// Keycloak-style token service (/auth), Google reverse geocoding and static maps, the directory's video
// preview image, the midevik middleware and the analytics collector. Port 18080 on 127.0.0.1 answers plain
// HTTP and TLS; 443 and 80 answer for the Google and directory web hosts (the test JVM's hosts file maps
// them to 127.0.0.1). Data: stubs/data/standin.json.
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import static standin.Json.list;
import static standin.Json.num;
import static standin.Json.obj;
import static standin.Json.of;
import static standin.Json.str;

/**
 * Answers HTTP requests on loopback sockets from the parsed data file and from in-memory accounts,
 * token sessions and recorded calls, which tests read back through the public methods. start()
 * binds the listeners once per JVM and parks a map of JDK-only objects in the system properties:
 * the hit, track and reset lists plus reset and stop callbacks. A later start() from another class
 * loader gets a handle that drives the running server through that map. Each accepted socket runs
 * on the daemon pool, where serve() reads the first byte to choose TLS or plain, Request.read
 * parses one request, handle() routes it by method and path, and Response.write sends the reply; a
 * RuntimeException in a handler becomes a 500 JSON reply.
 */
public final class StandInServer {

	public static final int PORT = 18080;
	static final String STORE_PASSWORD = "standin";
	private static final long ACCESS_SECONDS = 300, REFRESH_SECONDS = 1800;
	// State shared by every class loader of the JVM (Robolectric loads test classes once per sandbox):
	// only JDK types are kept there, so a second loader's start() finds the running server's state.
	private static final String SHARED_KEY = "standin.shared";

	private final Map<String, Object> shared;
	private final List<ServerSocket> listeners = new ArrayList<ServerSocket>();
	private ExecutorService pool;
	private SSLSocketFactory tls;
	private Map<String, Object> data;
	private Directory directory;
	private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> midevikUsers = new LinkedHashMap<String, Map<String, Object>>();

	private StandInServer(Map<String, Object> shared) {
		this.shared = shared;
	}

	// ---- Java API for tests ----

	/** Starts the server once per JVM (later calls return a handle on the running one). */
	@SuppressWarnings("unchecked")
	public static StandInServer start() {
		synchronized (System.getProperties()) {
			Object running = System.getProperties().get(SHARED_KEY);
			if (running instanceof Map) {
				return new StandInServer((Map<String, Object>) running);
			}
			Map<String, Object> shared = new ConcurrentHashMap<String, Object>();
			shared.put("hits", Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
			shared.put("tracks", Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
			shared.put("resets", Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
			StandInServer server = new StandInServer(shared);
			try {
				server.open();
			} catch (Exception e) {
				server.close();
				throw new IllegalStateException("stand-in server could not start: " + e, e);
			}
			shared.put("reset", (Runnable) server::resetState);
			shared.put("stop", (Runnable) server::close);
			System.getProperties().put(SHARED_KEY, shared);
			return server;
		}
	}

	/** Stops the server and forgets its state. */
	public void stop() {
		synchronized (System.getProperties()) {
			((Runnable) shared.get("stop")).run();
			System.getProperties().remove(SHARED_KEY);
		}
	}

	/** Analytics hits so far: host, path, report_suite, params (decoded query), time. */
	public List<Map<String, Object>> hits() {
		return snapshot("hits");
	}

	/** midevik activity uploads so far, one entry per item: kind, userId, uuidBeacon, idProduct, date. */
	public List<Map<String, Object>> midevikTracks() {
		return snapshot("tracks");
	}

	/** Password resets asked for known emails: email, time. */
	public List<Map<String, Object>> passwordResets() {
		return snapshot("resets");
	}

	/** Back to the data file: reviews, accounts, sessions, midevik users and hits. */
	public void reset() {
		((Runnable) shared.get("reset")).run();
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> snapshot(String key) {
		List<Map<String, Object>> list = (List<Map<String, Object>>) shared.get(key);
		synchronized (list) {
			return new ArrayList<Map<String, Object>>(list);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server on http(s)://127.0.0.1:" + PORT + " (Ctrl-C to stop)");
		Thread.currentThread().join();
	}

	// ---- start, stop, state ----

	private static File home() {
		String configured = System.getProperty("standin.home");
		File dir = new File(configured != null ? configured : ".").getAbsoluteFile();
		while (configured == null && dir != null && !new File(dir, "stubs/data/standin.json").exists()) {
			dir = dir.getParentFile();
		}
		if (dir == null) {
			throw new IllegalStateException("stubs/data/standin.json not found; set -Dstandin.home=<repo>");
		}
		return dir;
	}

	private void open() throws Exception {
		File home = home();
		data = obj(Json.parse(new String(Files.readAllBytes(new File(home, "stubs/data/standin.json").toPath()), StandardCharsets.UTF_8)));
		directory = new Directory(data);
		resetState();
		KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
		try (InputStream in = new FileInputStream(new File(home, "stubs/server/standin-keystore.p12"))) {
			keys.load(in, STORE_PASSWORD.toCharArray());
		}
		// The JDK's own TLS provider: it can take over a socket whose first byte was already read.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
		kmf.init(keys, STORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
		context.init(kmf.getKeyManagers(), null, null);
		tls = context.getSocketFactory();
		pool = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "standin");
			thread.setDaemon(true);
			return thread;
		});
		for (int port : new int[] { PORT, 443, 80 }) {
			ServerSocket listener = new ServerSocket();
			listener.setReuseAddress(true);
			try {
				listener.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 50);
			} catch (IOException e) {
				listener.close();
				if (port == PORT) {
					throw e;
				}
				System.err.println("stand-in server: port " + port + " not bound (" + e.getMessage() + "); Google hosts not served");
				continue;
			}
			listeners.add(listener);
			pool.execute(() -> accept(listener));
		}
	}

	private void close() {
		for (ServerSocket listener : listeners) {
			try {
				listener.close();
			} catch (IOException ignored) {
			}
		}
		listeners.clear();
		if (pool != null) {
			pool.shutdownNow();
		}
	}

	@SuppressWarnings("unchecked")
	private synchronized void resetState() {
		directory.reset();
		users.clear();
		for (Object user : list(data.get("users"))) {
			users.put(str(obj(user).get("id")), new LinkedHashMap<String, Object>(obj(user)));
		}
		sessions.clear();
		midevikUsers.clear();
		for (String key : new String[] { "hits", "tracks", "resets" }) {
			((List<Object>) shared.get(key)).clear();
		}
	}

	// ---- HTTP over plain or TLS sockets ----

	private void accept(ServerSocket listener) {
		while (!listener.isClosed()) {
			Socket socket = null;
			try {
				socket = listener.accept();
				final Socket accepted = socket;
				pool.execute(() -> serve(accepted));
			} catch (IOException | RejectedExecutionException e) {
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (IOException ignored) {
				}
				return;
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket plain = socket) {
			plain.setSoTimeout(30000);
			InputStream raw = plain.getInputStream();
			int first = raw.read();
			if (first < 0) {
				return;
			}
			Socket conn = plain;
			InputStream in;
			if (first == 0x16) {
				// A TLS handshake record: hand the socket, with the byte already read, to the TLS engine.
				conn = tls.createSocket(plain, new ByteArrayInputStream(new byte[] { (byte) first }), true);
				in = conn.getInputStream();
			} else {
				in = new SequenceInputStream(new ByteArrayInputStream(new byte[] { (byte) first }), raw);
			}
			try (Socket open = conn) {
				Request request = Request.read(new BufferedInputStream(in), conn != plain);
				if (request != null) {
					Response response;
					try {
						response = handle(request);
					} catch (RuntimeException e) {
						e.printStackTrace();
						response = json(500, of("error", "standin", "error_description", String.valueOf(e)));
					}
					response.write(open.getOutputStream(), request.header("accept-encoding").contains("gzip"));
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	static final class Request {
		String method, path, rawQuery;
		boolean secure;
		final Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		byte[] body = new byte[0];

		static Request read(InputStream in, boolean secure) throws IOException {
			String line = line(in);
			if (line == null || line.isEmpty()) {
				return null;
			}
			String[] parts = line.split(" ");
			Request r = new Request();
			r.secure = secure;
			r.method = parts[0];
			String target = parts.length > 1 ? parts[1] : "/";
			int q = target.indexOf('?');
			r.path = q < 0 ? target : target.substring(0, q);
			r.rawQuery = q < 0 ? "" : target.substring(q + 1);
			decodePairs(r.rawQuery, r.query);
			for (String header = line(in); header != null && !header.isEmpty(); header = line(in)) {
				int colon = header.indexOf(':');
				if (colon > 0) {
					r.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
				}
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (r.header("transfer-encoding").equalsIgnoreCase("chunked")) {
				for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0; size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
					copy(in, body, size);
					line(in);
				}
			} else {
				copy(in, body, (int) num(r.header("content-length"), 0));
			}
			r.body = body.toByteArray();
			return r;
		}

		private static void copy(InputStream in, ByteArrayOutputStream out, int size) throws IOException {
			byte[] buffer = new byte[size];
			int read = 0;
			while (read < size) {
				int n = in.read(buffer, read, size - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			out.write(buffer, 0, read);
		}

		private static String line(InputStream in) throws IOException {
			StringBuilder sb = new StringBuilder();
			for (int c = in.read(); c != '\n'; c = in.read()) {
				if (c < 0) {
					return sb.length() == 0 ? null : sb.toString();
				}
				if (c != '\r') {
					sb.append((char) c);
				}
			}
			return sb.toString();
		}

		static void decodePairs(String text, Map<String, List<String>> into) {
			for (String pair : text.split("&")) {
				if (!pair.isEmpty()) {
					int eq = pair.indexOf('=');
					String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
					String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
					into.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
				}
			}
		}

		String q(String name) {
			List<String> values = query.get(name);
			return values == null || values.isEmpty() ? "" : values.get(0);
		}

		List<String> qs(String name) {
			List<String> values = query.get(name);
			return values == null ? new ArrayList<String>() : values;
		}

		String header(String name) {
			String value = headers.get(name);
			return value == null ? "" : value;
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		Map<String, String> form() {
			Map<String, List<String>> pairs = new LinkedHashMap<String, List<String>>();
			decodePairs(text().trim(), pairs);
			Map<String, String> form = new LinkedHashMap<String, String>();
			for (Map.Entry<String, List<String>> pair : pairs.entrySet()) {
				form.put(pair.getKey(), pair.getValue().get(0));
			}
			return form;
		}

		Map<String, Object> jsonBody() {
			try {
				return obj(Json.parse(text()));
			} catch (IllegalArgumentException e) {
				return new LinkedHashMap<String, Object>();
			}
		}

		String bearer() {
			String auth = header("authorization");
			return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
		}

		/** user:password of a Basic header, or "" when there is none. */
		String basic() {
			String auth = header("authorization");
			if (!auth.regionMatches(true, 0, "Basic ", 0, 6)) {
				return "";
			}
			try {
				return new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				return "";
			}
		}
	}

	static final class Response {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new LinkedHashMap<String, String>();

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		void write(OutputStream out, boolean gzip) throws IOException {
			byte[] payload = body;
			boolean zipped = gzip && payload.length > 0 && (type.contains("json") || type.contains("html"));
			if (zipped) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				try (GZIPOutputStream zip = new GZIPOutputStream(buffer)) {
					zip.write(payload);
				}
				payload = buffer.toByteArray();
			}
			StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
			// Every reply closes the connection, and serve() reads only one request per socket, so
			// unlike a usual HTTP/1.1 server nothing is kept alive for a second request.
			head.append("Server: standin\r\nConnection: close\r\n");
			if (status != 204) {
				head.append("Content-Type: ").append(type).append("\r\nContent-Length: ").append(payload.length).append("\r\n");
			}
			if (zipped) {
				head.append("Content-Encoding: gzip\r\n");
			}
			for (Map.Entry<String, String> header : headers.entrySet()) {
				head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
			}
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			if (status != 204) {
				out.write(payload);
			}
			out.flush();
		}

		private static String reason(int status) {
			switch (status) {
				case 200: return "OK";
				case 201: return "Created";
				case 204: return "No Content";
				case 400: return "Bad Request";
				case 401: return "Unauthorized";
				case 403: return "Forbidden";
				case 404: return "Not Found";
				case 405: return "Method Not Allowed";
				case 409: return "Conflict";
				default: return "Error";
			}
		}
	}

	private static Response json(int status, Object body) {
		return new Response(status, "application/json; charset=UTF-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
	}

	private static Response html(int status, String body) {
		return new Response(status, "text/html; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static Response png(int width, int height, String colour, String shape) {
		return new Response(200, "image/png", Png.draw(width, height, colour, shape));
	}

	// ---- routing ----

	private Response handle(Request r) {
		String p = r.path;
		boolean get = r.method.equals("GET"), post = r.method.equals("POST");
		if (p.startsWith("/yma/") && r.headers.containsKey("x-assassin-force-block")) {
			return json(403, of("reasoncode", "BLOCKEDBYASSASSIN"));
		}
		// The directory takes its app account's Basic credentials, except on the user's Bearer endpoints
		boolean bearerEndpoint = p.equals("/yma/userService/user") || post && p.equals("/yma/social/reviews");
		if (p.startsWith("/yma/") && !bearerEndpoint && !known(data.get("api_accounts"), "username", "password", r.basic())) {
			return json(401, of("reasoncode", "UNAUTHORIZED"));
		}
		if (get && p.equals("/yma/search")) {
			return json(200, directory.search(r));
		}
		if (get && p.startsWith("/yma/listings/")) {
			Map<String, Object> listing = directory.listingById(p.substring("/yma/listings/".length()));
			return listing == null ? json(404, of("reasoncode", "NOT_FOUND")) : json(200, listing);
		}
		if (get && p.equals("/yma/searchWhitePages")) {
			return json(200, directory.whitePages(r));
		}
		if (get && p.startsWith("/yma/info/")) {
			String page = directory.infoPage(p.substring("/yma/info/".length()));
			return page == null ? html(404, "<html><body><h1>Pagina no encontrada</h1></body></html>") : html(200, page);
		}
		if (p.equals("/yma/social/reviews")) {
			return get ? json(200, directory.reviews(r)) : post ? postReview(r) : json(405, of());
		}
		if (post && p.equals("/yma/social/reviewuserpasswordreset")) {
			return passwordReset(r.q("email"));
		}
		if (p.equals("/yma/userService/user") && (post || r.method.equals("PUT"))) {
			return saveUser(r, post);
		}
		if (get && p.equals("/mac/appcontrol")) {
			return appControl(r);
		}
		if (post && p.equals("/auth/token")) {
			return token(r);
		}
		if (post && p.equals("/auth/logout")) {
			return logout(r);
		}
		if (get && p.equals("/auth/userinfo")) {
			return userInfo(r);
		}
		if (get && p.equals("/maps/api/geocode/json")) {
			return json(200, directory.reverseGeocode(r.q("latlng")));
		}
		if (get && p.equals("/maps/api/staticmap")) {
			// The reply is a solid-colour square, not a map. A missing or unreadable size gives
			// 320 by 240 instead of the error the Google Static Maps API returns, and each side is
			// capped at 640.
			String[] size = r.q("size").split("x");
			return png(clamp(size[0], 320, 640), clamp(size.length > 1 ? size[1] : "", 240, 640), "c8e6c9", "square");
		}
		if (get && p.equals("/view/common/img/preview.png")) {
			return png(320, 240, "424242", "square");
		}
		if (get && p.startsWith("/img/")) {
			String[] parts = p.substring(5).replaceFirst("\\.png$", "").split("/");
			String[] picture = parts.length == 2 ? directory.picture(parts[0], parts[1]) : null;
			if (picture == null) {
				return json(404, of("reasoncode", "NOT_FOUND"));
			}
			String t = r.q("t");
			int width = clamp(t.replaceFirst(".*/w:(\\d+).*", "$1"), 0, 800), height = clamp(t.replaceFirst(".*/h:(\\d+).*", "$1"), 0, 800);
			return png(width > 0 ? width : height > 0 ? height : 120, height > 0 ? height : width > 0 ? width : 120, picture[0], picture[1]);
		}
		if (post && p.startsWith("/middleware/apicommunication/")) {
			return midevik(r, p.substring("/middleware/apicommunication".length()));
		}
		if (get && p.startsWith("/middlewarecache/")) {
			for (Object product : list(data.get("midevik_products"))) {
				if (p.equals("/middlewarecache/" + obj(product).get("image"))) {
					return png(320, 320, str(obj(product).get("color")), str(obj(product).get("shape")));
				}
			}
			return json(404, of("reasoncode", "NOT_FOUND"));
		}
		if (get && p.startsWith("/b/ss/")) {
			return analyticsHit(r);
		}
		return json(404, of("reasoncode", "NOT_FOUND", "path", p));
	}

	private static int clamp(String number, int fallback, int max) {
		return (int) Math.min(max, Math.max(0, num(number, fallback)));
	}

	// ---- accounts and tokens ----

	/** Whether "id:secret" is one of the accounts (objects with the given id and secret fields). */
	private static boolean known(Object accounts, String idField, String secretField, String idAndSecret) {
		for (Object account : list(accounts)) {
			if (idAndSecret.equals(str(obj(account).get(idField)) + ":" + str(obj(account).get(secretField)))) {
				return true;
			}
		}
		return false;
	}

	private boolean clientAuthenticated(Request r, Map<String, String> form) {
		String basic = r.basic();
		return known(data.get("clients"), "client_id", "client_secret", basic.contains(":") ? basic : str(form.get("client_id")) + ":" + str(form.get("client_secret")));
	}

	private synchronized Map<String, Object> userBy(String login) {
		for (Map<String, Object> user : users.values()) {
			if (login.equalsIgnoreCase(str(user.get("username"))) || login.equalsIgnoreCase(str(user.get("email")))) {
				return user;
			}
		}
		return null;
	}

	private Response tokens(String userId) {
		long now = System.currentTimeMillis();
		// These tokens are opaque random strings looked up in the sessions map, not the signed
		// JWTs a Keycloak server issues, so a client cannot read claims from them.
		String access = "at-" + UUID.randomUUID(), refresh = "rt-" + UUID.randomUUID();
		Map<String, Object> session = of("user", userId, "access", access, "refresh", refresh,
				"accessUntil", now + ACCESS_SECONDS * 1000, "refreshUntil", now + REFRESH_SECONDS * 1000);
		sessions.put(access, session);
		sessions.put(refresh, session);
		return json(200, of("access_token", access, "expires_in", ACCESS_SECONDS, "refresh_expires_in", REFRESH_SECONDS,
				"refresh_token", refresh, "token_type", "bearer"));
	}

	/** The live session of a token of the given kind ("access" or "refresh"), or null. */
	private Map<String, Object> session(String token, String kind) {
		Map<String, Object> session = token.isEmpty() ? null : sessions.get(token);
		return session != null && token.equals(session.get(kind)) && (Long) session.get(kind + "Until") > System.currentTimeMillis() ? session : null;
	}

	private void endSession(Map<String, Object> session) {
		sessions.remove(str(session.get("access")));
		sessions.remove(str(session.get("refresh")));
	}

	private Response token(Request r) {
		Map<String, String> form = r.form();
		if (!clientAuthenticated(r, form)) {
			return json(401, of("error", "unauthorized_client", "error_description", "Invalid client credentials"));
		}
		String grant = str(form.get("grant_type"));
		if (grant.equals("password")) {
			Map<String, Object> user = userBy(str(form.get("username")));
			if (user == null || !str(form.get("password")).equals(user.get("password"))) {
				return json(401, of("error", "invalid_grant", "error_description", "Invalid user credentials"));
			}
			return tokens(str(user.get("id")));
		}
		if (grant.equals("client_credentials")) {
			return tokens(null);
		}
		if (grant.equals("refresh_token")) {
			Map<String, Object> session = session(str(form.get("refresh_token")), "refresh");
			if (session == null) {
				return json(400, of("error", "invalid_grant", "error_description", "Invalid refresh token"));
			}
			endSession(session);
			return tokens((String) session.get("user"));
		}
		return json(400, of("error", "unsupported_grant_type", "error_description", "Unsupported grant type: " + grant));
	}

	private Response logout(Request r) {
		Map<String, String> form = r.form();
		if (!clientAuthenticated(r, form)) {
			return json(401, of("error", "unauthorized_client", "error_description", "Invalid client credentials"));
		}
		Map<String, Object> session = session(str(form.get("refresh_token")), "refresh");
		if (session == null) {
			return json(400, of("error", "invalid_grant", "error_description", "Invalid refresh token"));
		}
		endSession(session);
		return new Response(204, "", new byte[0]);
	}

	/** The user of a Bearer user token, or null. */
	private synchronized Map<String, Object> bearerUser(Request r) {
		Map<String, Object> session = session(r.bearer(), "access");
		return session == null || session.get("user") == null ? null : users.get(str(session.get("user")));
	}

	private Response userInfo(Request r) {
		Map<String, Object> user = bearerUser(r);
		if (user == null) {
			return json(401, of("error", "invalid_token", "error_description", "Token verification failed"));
		}
		return json(200, of("sub", user.get("id"), "preferred_username", user.get("username"), "email", user.get("email"),
				"given_name", user.get("firstName"), "family_name", user.get("lastName"), "address", of("locality", str(user.get("locality")), "postal_code", str(user.get("postal_code")))));
	}

	private synchronized Response saveUser(Request r, boolean create) {
		if (session(r.bearer(), "access") == null) {
			return json(401, of("error", "invalid_token", "error_description", "Token verification failed"));
		}
		Map<String, Object> body = r.jsonBody();
		String username = str(body.get("username")).trim(), email = str(body.get("email")).trim();
		if (username.isEmpty() || email.isEmpty() || create && str(body.get("password")).isEmpty()) {
			return json(400, of("errorMessage", "username, email and password are required"));
		}
		String id = create ? UUID.randomUUID().toString() : str(body.get("id"));
		if (!create && !users.containsKey(id)) {
			return json(404, of("errorMessage", "User not found"));
		}
		for (Map<String, Object> other : users.values()) {
			if (!other.get("id").equals(id) && (username.equalsIgnoreCase(str(other.get("username"))) || email.equalsIgnoreCase(str(other.get("email"))))) {
				return json(409, of("errorMessage", "User exists with same " + (username.equalsIgnoreCase(str(other.get("username"))) ? "username" : "email")));
			}
		}
		Map<String, Object> user = create ? of("id", id, "password", str(body.get("password")), "confirmed", true, "locality", "", "postal_code", "") : users.get(id);
		user.put("username", username);
		user.put("email", email);
		user.put("firstName", str(body.get("firstName")));
		user.put("lastName", str(body.get("lastName")));
		if (!str(body.get("password")).isEmpty()) {
			user.put("password", str(body.get("password")));
		}
		users.put(id, user);
		Response response = new Response(create ? 201 : 204, "", new byte[0]);
		response.headers.put("Location", "https://127.0.0.1:" + PORT + "/yma/userService/user/" + id);
		return response;
	}

	@SuppressWarnings("unchecked")
	private Response passwordReset(String email) {
		Map<String, Object> user = email.isEmpty() ? null : userBy(email);
		if (user == null || !email.equalsIgnoreCase(str(user.get("email")))) {
			return json(404, of("message", "NOSUCHUSER"));
		}
		((List<Object>) shared.get("resets")).add(of("email", user.get("email"), "time", System.currentTimeMillis()));
		return json(200, of("message", "Reset mail sent to " + user.get("email")));
	}

	private Response postReview(Request r) {
		Map<String, Object> user = bearerUser(r);
		if (user == null) {
			return json(401, of("code", 401, "message", "UNAUTHORIZED"));
		}
		Object[] result = directory.postReview(user, r.jsonBody());
		return json((Integer) result[0], result[1]);
	}

	// ---- app control ----

	/** The status the data gives the application and version asked about; any other is ok. */
	private Response appControl(Request r) {
		if (r.q("platform").isEmpty() || r.q("version").isEmpty()) {
			return json(400, of("error", "platform and version are required"));
		}
		Map<String, Object> texts = obj(data.get("app_status"));
		String status = "ok";
		for (Object release : list(texts.get("releases"))) {
			if (r.q("application").equals(obj(release).get("application")) && r.q("version").equals(obj(release).get("version"))) {
				status = str(obj(release).get("status"));
			}
		}
		boolean ok = status.equals("ok");
		return json(200, of("version_update", of("update_status", status,
				"message", ok ? "" : str(texts.get(status)) + " (" + r.q("application") + " " + r.q("version") + ")", "url", ok ? "" : str(texts.get("url")))));
	}

	// ---- analytics ----

	@SuppressWarnings("unchecked")
	private Response analyticsHit(Request r) {
		String[] parts = r.path.split("/");
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (Map.Entry<String, List<String>> param : r.query.entrySet()) {
			params.put(param.getKey(), param.getValue().get(0));
		}
		((List<Object>) shared.get("hits")).add(of("host", r.header("host"), "path", r.path, "report_suite", parts.length > 3 ? parts[3] : "", "params", params,
				"time", System.currentTimeMillis()));
		return png(1, 1, "ffffff", "square");
	}

	// ---- midevik middleware ----

	@SuppressWarnings("unchecked")
	private synchronized Response midevik(Request r, String action) {
		if (!known(data.get("midevik_apps"), "app_id", "secret", r.basic())) {
			return json(401, of("success", false, "errorMessage", "Unknown application credentials"));
		}
		Map<String, Object> body;
		try {
			body = obj(Json.parse(new String(Base64.getMimeDecoder().decode(r.text().trim()), StandardCharsets.UTF_8)));
		} catch (IllegalArgumentException e) {
			return json(200, of("success", false, "errorMessage", "Body is not Base64 JSON", "data", null));
		}
		String device = str(body.get("deviceId")).isEmpty() ? str(body.get("identifier")) : str(body.get("deviceId"));
		// The user named by userId when the request names one, else the user of the device
		Map<String, Object> user = body.containsKey("userId") ? midevikUsers.get(str(body.get("userId"))) : null;
		for (Map<String, Object> known : midevikUsers.values()) {
			if (!body.containsKey("userId") && device.equals(known.get("device"))) {
				user = known;
			}
		}
		if (user == null && body.containsKey("userId")) {
			return json(200, of("success", false, "errorMessage", "Unknown user", "data", null));
		}
		switch (action) {
			case "/user/register":
			case "/user/updateUserInformation":
				if (user == null && action.endsWith("updateUserInformation")) {
					return json(200, of("success", false, "errorMessage", "Unknown device", "data", null));
				}
				if (user == null) {
					user = of("id", (long) midevikUsers.size() + 1, "device", device, "name", "", "email", "", "gender", "", "tags", "");
					midevikUsers.put(str(user.get("id")), user);
				}
				for (String field : new String[] { "name", "email", "gender", "birthday" }) {
					if (body.containsKey(field)) {
						user.put(field, str(body.get(field)));
					}
				}
				return json(200, of("success", true, "data", midevikUser(user)));
			case "/user/updateUserPreferences":
				user.put("tags", str(body.get("preferences")));
				return json(200, of("success", true, "data", midevikUser(user)));
			case "/sdk/activity/getProductsByLocation":
				return json(200, of("success", true, "data", productsNear(num(body.get("latitude"), Double.NaN), num(body.get("longitude"), Double.NaN),
						str(body.get("userId")))));
			case "/sdk/activity/track":
				for (String kind : new String[] { "beacon_track", "beacon_recive_track", "beacon_activity", "beacon_user_track" }) {
					for (Object item : list(body.get(kind))) {
						Map<String, Object> track = of("kind", kind, "userId", str(body.get("userId")));
						track.putAll(obj(item));
						((List<Object>) shared.get("tracks")).add(track);
					}
				}
				return json(200, of("success", true, "data", new ArrayList<Object>()));
			default:
				return json(404, of("success", false, "errorMessage", "Unknown action " + action));
		}
	}

	private static Map<String, Object> midevikUser(Map<String, Object> user) {
		return of("id", user.get("id"), "name", user.get("name"), "email", user.get("email"), "gender", user.get("gender"), "tags", user.get("tags"));
	}

	/** Products within 5 km, with how often each was already delivered to this user (all time and today). */
	private List<Object> productsNear(double lat, double lon, String userId) {
		List<Object> out = new ArrayList<Object>();
		for (Object p : list(data.get("midevik_products"))) {
			Map<String, Object> product = obj(p);
			if (Double.isNaN(lat) || Double.isNaN(lon) || Directory.km(lat, lon, num(product.get("lat"), 0), num(product.get("lon"), 0)) > 5) {
				continue;
			}
			int total = 0, day = 0;
			for (Map<String, Object> track : midevikTracks()) {
				if ("beacon_recive_track".equals(track.get("kind")) && userId.equals(track.get("userId")) && str(product.get("idProduct")).equals(str(track.get("idProduct")))) {
					total++;
					day += isToday(str(track.get("date"))) ? 1 : 0;
				}
			}
			String image = product.containsKey("image") ? "/var/www/public_html/middlewarecache/" + product.get("image") : null;
			out.add(of("idProduct", product.get("idProduct"), "beaconsIds", String.join(",", Directory.strings(product.get("beacons"))),
					"productType", product.get("productType"), "title", product.get("title"), "description", product.get("title"),
					"notificationMessage", product.get("notificationMessage"), "imageUrl", image, "imageFullScreenUrl", image,
					"videoFullScreenUrl", product.get("video"), "storeName", product.get("store"), "daysOfWeek", "1,2,3,4,5,6,7",
					"starHourToShow", "00:00", "endHourToShow", "23:59", "frequencyToShow", 1, "limitForUser", 10,
					"totalSendedToUserQuantity", total, "daySendedToUserQuantity", day));
		}
		return out;
	}

	/** A date sent as epoch milliseconds or starting "yyyy-MM-dd" falls on today. */
	private static boolean isToday(String date) {
		double millis = num(date, Double.NaN);
		LocalDate day = !Double.isNaN(millis) ? Instant.ofEpochMilli((long) millis).atZone(ZoneId.systemDefault()).toLocalDate()
				: date.matches("\\d{4}-\\d{2}-\\d{2}.*") ? LocalDate.parse(date.substring(0, 10)) : null;
		return LocalDate.now().equals(day);
	}

	// ---- generated pictures ----

	/** One solid shape (circle or square) on a transparent PNG. */
	static final class Png {
		static byte[] draw(int width, int height, String colour, String shape) {
			int rgb = Integer.parseInt(colour, 16);
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			double cx = (width - 1) / 2.0, cy = (height - 1) / 2.0, radius = Math.min(width, height) / 2.0;
			for (int y = 0; y < height; y++) {
				pixels.write(0);
				for (int x = 0; x < width; x++) {
					boolean inside = !"circle".equals(shape) || (x - cx) * (x - cx) + (y - cy) * (y - cy) <= radius * radius;
					pixels.write(rgb >> 16);
					pixels.write(rgb >> 8 & 0xff);
					pixels.write(rgb & 0xff);
					pixels.write(inside ? 0xff : 0);
				}
			}
			try {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (DeflaterOutputStream deflate = new DeflaterOutputStream(zipped)) {
					deflate.write(pixels.toByteArray());
				}
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
				chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[] { 8, 6, 0, 0, 0 }).array());
				chunk(png, "IDAT", zipped.toByteArray());
				chunk(png, "IEND", new byte[0]);
				return png.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		private static void chunk(ByteArrayOutputStream png, String type, byte[] content) throws IOException {
			CRC32 crc = new CRC32();
			crc.update(type.getBytes(StandardCharsets.ISO_8859_1));
			crc.update(content);
			png.write(ByteBuffer.allocate(4).putInt(content.length).array());
			png.write(type.getBytes(StandardCharsets.ISO_8859_1));
			png.write(content);
			png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
		}
	}
}
