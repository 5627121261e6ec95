// Stand-in for the program's server at R.string.ServerUrl: a loopback HTTP server whose answers are
// computed from the request and its folder (release/ for updates, ad/ for the startup ad).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ops are found by path and {@code op} ({@link #route}); other paths serve the folder's files, and
 * anything else is 404. A new op is one more {@code route(...)} line in the constructor.
 */
public class AppBackend {

    /** The reply body of an op, computed from the request. */
    public interface Op {
        String answer(Request request) throws IOException, JSONException;
    }

    /** A request: its query parameters and the server's own base URL (ending with '/'). */
    public static final class Request {
        public final Map<String, String> params;
        public final String base;

        Request(Map<String, String> params, String base) {
            this.params = params;
            this.base = base;
        }

        public String param(String name) {
            return params.get(name);
        }
    }

    private static final Pattern WWW_ZIP = Pattern.compile("www-(\\d+)\\.zip");
    private static final Pattern APK = Pattern.compile("app-(\\d+)\\.apk");

    /** The folder: release/ (www-n.zip, app-code.apk + app-code.txt) and ad/ (package.properties + images). */
    public final File dir;
    /** Every request as path?query, in order of arrival. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The operation records received. */
    public final List<JSONObject> records = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Op> ops = new HashMap<>();
    private final HttpServer server;

    private AppBackend(File dir, int port) throws IOException {
        this.dir = dir;
        route("/version/action/VersionPersonalityManagerActionC.jspx", "checkUpdateDetails", this::checkUpdate);
        route("/advert/action/StartupAdActionC.jspx", "getStartupAdInfo", this::startupAd);
        route("/monitor/action/OperationRecordActionC.jspx", "saveMonitorRecords", this::saveRecords);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1:port over the given folder. */
    public static AppBackend start(File dir, int port) throws IOException {
        return new AppBackend(dir, port);
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, String op, Op answer) {
        ops.put(path + "?op=" + op, answer);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> params = parse(query);
        Op op = ops.get(path + "?op=" + params.get("op"));
        try {
            if (op != null) {
                String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
                reply(exchange, 200, "application/json;charset=UTF-8",
                        op.answer(new Request(params, base)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(dir, path).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                params.put(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The newest release against the client's apkVersion and jsVersion. */
    private String checkUpdate(Request r) throws IOException, JSONException {
        int apkVersion;
        int jsVersion;
        try {
            apkVersion = Integer.parseInt(r.param("apkVersion"));
            jsVersion = Integer.parseInt(r.param("jsVersion"));
        } catch (NumberFormatException e) {
            return "{\"success\":false}";
        }
        File release = new File(dir, "release");
        int newestJs = newest(release, WWW_ZIP);
        int newestApk = newest(release, APK);
        JSONObject data = new JSONObject();
        data.put("jsState", newestJs > jsVersion ? 1 : 0);
        data.put("jsVersion", Math.max(newestJs, jsVersion));
        data.put("jsDownUrl", newestJs > jsVersion ? r.base + "release/www-" + newestJs + ".zip" : "");
        data.put("shellState", newestApk > apkVersion ? 1 : 0);
        String name = "";
        String notes = "";
        String url = "";
        if (newestApk > apkVersion) {
            File text = new File(release, "app-" + newestApk + ".txt");
            String[] lines = text.isFile() ? read(text).split("\n", 2) : new String[]{String.valueOf(newestApk)};
            name = lines[0].trim();
            notes = lines.length > 1 ? lines[1].trim() : "";
            url = r.base + "release/app-" + newestApk + ".apk";
        }
        data.put("shellNewVersionName", name);
        data.put("shellUpdateInfo", notes);
        data.put("shellDownUrl", url);
        return new JSONObject().put("success", true).put("data", data).toString();
    }

    private static int newest(File folder, Pattern name) {
        int newest = 0;
        String[] names = folder.list();
        for (String n : names == null ? new String[0] : names) {
            Matcher m = name.matcher(n);
            if (m.matches()) {
                newest = Math.max(newest, Integer.parseInt(m.group(1)));
            }
        }
        return newest;
    }

    /**
     * The ad of ad/(packageName).properties: show (1/0), image (or image.(imgType) for that density),
     * detailUrl, detailUrlArgs, detailUrlType, showDur, startTime, endTime.
     */
    private String startupAd(Request r) throws IOException, JSONException {
        String pkg = r.param("packageName");
        File settings = new File(dir, "ad/" + pkg + ".properties");
        if (pkg == null || pkg.contains("/") || !settings.isFile()) {
            return "{\"isShowStartupAd\":0}";
        }
        Properties ad = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(settings), StandardCharsets.UTF_8)) {
            ad.load(in);
        }
        String image = ad.getProperty("image." + r.param("imgType"), ad.getProperty("image", ""));
        if (!"1".equals(ad.getProperty("show")) || !new File(dir, "ad/" + image).isFile()) {
            return "{\"isShowStartupAd\":0}";
        }
        return new JSONObject().put("isShowStartupAd", 1)
                .put("imgUrl", r.base + "ad/" + image)
                .put("detailUrl", ad.getProperty("detailUrl", ""))
                .put("detailUrlArgs", ad.getProperty("detailUrlArgs", ""))
                .put("detailUrlType", Integer.parseInt(ad.getProperty("detailUrlType", "0")))
                .put("showDur", Integer.parseInt(ad.getProperty("showDur", "3")))
                .put("startTime", ad.getProperty("startTime", ""))
                .put("endTime", ad.getProperty("endTime", "")).toString();
    }

    private String saveRecords(Request r) throws JSONException {
        String monitorRecords = r.param("monitorRecords");
        if (monitorRecords == null) {
            return "{\"success\":false}";
        }
        JSONArray list = new JSONArray(monitorRecords);
        for (int i = 0; i < list.length(); i++) {
            records.add(list.getJSONObject(i));
        }
        return "{\"success\":true}";
    }

    private static String read(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
