// Stand-in for the call service's REST server on loopback: capability tokens and call stats upload.
package rtc.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

import rtc.sdk.common.RtcConst;

public class CallRestServer {
	private static HttpServer server;
	private static String appId, appKey;
	/** capability token to the appAccountID it was issued for */
	private static final Map<String, String> tokens = new HashMap<>();
	/** Call stats received, oldest first. */
	public static final LinkedBlockingQueue<JSONObject> uploads = new LinkedBlockingQueue<>();

	/**
	 * Serves the application registered with this id and key, on the port RtcConst.SvrAddr_rest
	 * names (the stats upload address names the same one).
	 */
	public static synchronized void start(String applicationId, String key) throws IOException {
		appId = applicationId;
		appKey = key;
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(RtcConst.SvrAddr_rest).getPort()), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					CallRestServer.handle(ex);
				}
			});
			server.start();
		}
	}

	/** The appAccountID a token was issued for, or null. */
	public static synchronized String accountOf(String token) {
		return tokens.get(token);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		JSONObject reply = new JSONObject();
		try {
			JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (path.endsWith("/CapabilityToken")) {
				String[] parts = path.split("/");
				reply = token(parts[parts.length - 2], ex.getRequestHeaders().getFirst("authorization"), body);
			} else if (path.equals("/logservice/log/upload")) {
				uploads.add(body);
				reply.put("code", "0");
			} else {
				status = 404;
			}
		} catch (JSONException e) {
			status = 400;
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/**
	 * Issues a token for appAccountID when the path's application id and the AppServer
	 * authorization name the registered application and its key.
	 */
	private static synchronized JSONObject token(String pathAppId, String auth, JSONObject body) throws JSONException {
		Map<String, String> cred = new HashMap<>();
		for (String item : String.valueOf(auth).split(",")) {
			int eq = item.indexOf('=');
			if (eq > 0) {
				cred.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
			}
		}
		JSONObject reply = new JSONObject();
		if (!appId.equals(pathAppId) || !"AppServer".equals(cred.get("realm"))
				|| !appId.equals(cred.get("ApplicationId")) || !appKey.equals(cred.get("APP_Key"))) {
			return reply.put("code", "401").put("reason", "invalid ApplicationId or APP_Key");
		}
		String token = UUID.randomUUID().toString();
		tokens.put(token, body.getString("appAccountID"));
		return reply.put("code", "0").put("reason", "ok").put("capabilityToken", token);
	}
}
