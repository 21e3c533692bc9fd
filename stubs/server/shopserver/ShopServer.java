/*
 * Stand-in for the shop's back-end server, which cannot be had here: a small HTTP server bound to
 * 127.0.0.1 that holds its state in memory, seeded from shop-data.json, and does each call's work
 * on that state. Replies are {"ResultCode", "Message", "Data"}; "1000" is success.
 * Start: java shopserver.ShopServer [port]   (port 8080 when none is given)
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopServer {

	/** One call: works on the state with the form parameters and answers the reply. */
	interface Call {
		Object run(Map<String, String> p) throws Exception;
	}

	/** A refusal, answered as {"ResultCode": code, "Message": message}. */
	static class Refused extends Exception {
		final String code;

		Refused(String message) {
			this("1001", message);
		}

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The in-memory state, seeded from shop-data.json. */
	public final JSONObject data;
	/** Pictures by path ("images/<name>"): the seed's and each upload's (its reply names the path); a GET of that path answers them. */
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final HttpServer http;

	public ShopServer(int port) throws Exception {
		data = new JSONObject(new String(readAll(ShopServer.class.getResourceAsStream("shop-data.json")), "UTF-8"));
		// the seed's placeholder pictures, one each for logos, backgrounds, goods and adverts
		for (String picture : new String[] { "store_logo.png", "store_bg.png", "goods.png", "advert.png" }) {
			images.put("images/" + picture, readAll(ShopServer.class.getResourceAsStream(picture)));
		}
		AccountCalls.register(this);
		ProductCalls.register(this);
		FinanceCalls.register(this);
		MyInfoCalls.register(this);
		ShopCalls.register(this);
		PayCalls.register(this);
		ProfileCalls.register(this);
		OrderCalls.register(this);
		RecommendCalls.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	void on(String path, Call call) {
		calls.put(path, call);
	}

	private synchronized void serve(HttpExchange ex) throws java.io.IOException {
		Call call = calls.get(ex.getRequestURI().getPath());
		byte[] image = images.get(ex.getRequestURI().getPath().substring(1));
		byte[] body;
		int status = 200;
		try {
			// the form parameters, and "_base": this server's address as the caller reached it
			Map<String, String> p = form(new String(readAll(ex.getRequestBody()), "UTF-8"));
			p.put("_base", "http://" + ex.getRequestHeaders().getFirst("Host"));
			body = image != null ? image : call == null ? null : answer(call, p);
		} catch (Exception e) {
			e.printStackTrace();
			body = null;
			status = 500;
		}
		if (body == null) {
			status = status == 200 ? 404 : status;
			body = ("no answer for " + ex.getRequestURI().getPath()).getBytes("UTF-8");
		}
		ex.getResponseHeaders().set("Content-Type", image != null ? URLConnection.guessContentTypeFromName(ex.getRequestURI().getPath())
				: "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] answer(Call call, Map<String, String> p) throws Exception {
		Object reply;
		try {
			reply = call.run(p);
		} catch (Refused r) {
			reply = new JSONObject().put("ResultCode", r.code).put("Message", r.getMessage());
		}
		return reply.toString().getBytes("UTF-8");
	}

	static Map<String, String> form(String body) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	static JSONObject ok(String message, Object payload) throws Exception {
		return new JSONObject().put("ResultCode", "1000").put("Message", message).put("Data", payload);
	}

	/** A path on this server as the caller reached it; an empty or already absolute address stays. */
	static String url(Map<String, String> p, String path) {
		return path.isEmpty() || path.startsWith("http") ? path : p.get("_base") + (path.startsWith("/") ? "" : "/") + path;
	}

	/** The picture fields of a goods row. */
	static final String[] GOODS_PICTURES = { "productImage", "productImage_300_300" };

	/** A copy of a seeded row with the paths under these keys as addresses on this server. */
	static JSONObject addresses(JSONObject row, Map<String, String> p, String... keys) throws Exception {
		JSONObject copy = new JSONObject(row.toString());
		for (String key : keys) {
			if (copy.has(key)) {
				copy.put(key, url(p, copy.getString(key)));
			}
		}
		return copy;
	}

	/** The signed-in account named by the session's "username", or a refusal. */
	JSONObject account(Map<String, String> p) throws Exception {
		JSONObject account = data.getJSONObject("account");
		if (!account.getString("username").equals(p.get("username"))) {
			throw new Refused("请先登录");
		}
		return account;
	}

	static List<JSONObject> list(JSONArray array) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			rows.add(array.getJSONObject(i));
		}
		return rows;
	}

	/** Sorts by a field, numerically when both values are numbers; a stable sort keeps ties in order. */
	static void sort(List<JSONObject> rows, final String key, boolean ascending) {
		Comparator<JSONObject> byKey = new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				String x = a.optString(key), y = b.optString(key);
				try {
					return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
				} catch (NumberFormatException e) {
					return x.compareTo(y);
				}
			}
		};
		Collections.sort(rows, ascending ? byKey : Collections.reverseOrder(byKey));
	}

	/** Page pageindex (from 1) of size rows; a page past the end is empty. */
	static JSONArray page(List<JSONObject> rows, String pageindex, int size) {
		int from = (Integer.parseInt(pageindex == null ? "1" : pageindex) - 1) * size;
		JSONArray page = new JSONArray();
		for (int i = Math.max(from, 0); i < rows.size() && i < from + size; i++) {
			page.put(rows.get(i));
		}
		return page;
	}

	public static void main(String[] args) throws Exception {
		ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in shop server on http://127.0.0.1:" + server.port());
	}
}
