// Stand-in for the program's server at R.string.ServerUrl: a loopback HTTP server over a folder (release/, ad/).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ops are found by path and {@code op} ({@link #route}); other paths serve the folder's files, and
 * anything else is 404. A new op is one more {@code route(...)} line in the constructor.
 */
public class AppBackend {

    /** The reply body of an op, computed from the request. */
    private interface Op {
        String answer(Request request) throws IOException, JSONException;
    }

    /** A request: its query parameters and the server's own base URL (ending with '/'). */
    private static final class Request {
        final Map<String, String> params;
        final String base;

        Request(Map<String, String> params, String base) {
            this.params = params;
            this.base = base;
        }

        String param(String name) {
            return params.get(name);
        }
    }

    private static final Pattern WWW_ZIP = Pattern.compile("www-(\\d+)\\.zip");
    private static final Pattern APK = Pattern.compile("app-(\\d+)\\.apk");

    /** The folder: release/ (www-n.zip, app-code.apk + app-code.txt) and ad/ (package.properties + images). */
    private final File dir;
    /** Every request as path?query, in order of arrival. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The payment orders by out_trade_no: the request's parameters and the order's tn. Nothing is ever paid. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** The operation records received. */
    public final List<JSONObject> records = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Op> ops = new HashMap<>();
    private final ServerSocket server;
    private final Thread accept;

    private AppBackend(File dir, int port) throws IOException {
        this.dir = dir;
        route("/version/action/VersionPersonalityManagerActionC.jspx", "checkUpdateDetails", new Op() {
            @Override
            public String answer(Request r) throws IOException, JSONException {
                return checkUpdate(r);
            }
        });
        route("/advert/action/StartupAdActionC.jspx", "getStartupAdInfo", new Op() {
            @Override
            public String answer(Request r) throws IOException, JSONException {
                return startupAd(r);
            }
        });
        route("/monitor/action/OperationRecordActionC.jspx", "saveMonitorRecords", new Op() {
            @Override
            public String answer(Request r) throws JSONException {
                return saveRecords(r);
            }
        });
        String pay = "/payment/action/PaymentActionC.jspx";
        route(pay, "alipayPayment", new OrderOp(new PayInfo() {
            @Override
            public Object of(Map<String, String> o) throws JSONException {
                // Alipay's own order strings also carry fields such as partner, total_fee and a
                // sign. This one holds only out_trade_no, hospitalID and payment_type from the
                // request, and the stub PayTask stores it without parsing it.
                return new JSONObject().put("ANDROID_PAY_INFO", "out_trade_no=\""
                        + o.get("out_trade_no") + "\"&hospitalID=\"" + o.get("hospitalID") + "\"&payment_type=\""
                        + o.get("payment_type") + "\"").toString();
            }
        }));
        route(pay, "wxPayment", new OrderOp(new PayInfo() {
            @Override
            public Object of(Map<String, String> o) throws JSONException {
                return wxPayInfo(o);
            }
        }));
        route(pay, "upmpPayment", new OrderOp(new PayInfo() {
            @Override
            public Object of(Map<String, String> o) throws JSONException {
                // MODE_TYPE 01 selects UnionPay's test environment, where 00 would be production.
                // The tn is the one order() derives, not a number issued by UnionPay's own order
                // call.
                return new JSONObject().put("OUT_TRADE_NO", o.get("tn")).put("MODE_TYPE", "01");
            }
        }));
        route(pay, "qyPay", new OrderOp(new PayInfo() {
            @Override
            public Object of(Map<String, String> o) throws JSONException {
                return new JSONObject().put("out_trade_no", o.get("tn")).put("modeType", "01");
            }
        }));
        route(pay, "singleTradeQuery", new Op() {
            @Override
            public String answer(Request r) {
                return r.param("out_trade_no") == null || !orders.containsKey(r.param("out_trade_no"))
                        ? "{\"success\":false}" : "{\"success\":true,\"data\":\"{\\\"TRADE_STATUS\\\":\\\"0\\\"}\"}";
            }
        });
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        handle(socket);
                    } catch (IOException | RuntimeException e) {
                        // a closed server or a broken connection: the next one is served
                    }
                }
            }
        }, "AppBackend");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the server on 127.0.0.1:port over the given folder. */
    public static AppBackend start(File dir, int port) throws IOException {
        return new AppBackend(dir, port);
    }

    /** Closes the port; returns once the accepting thread has let go of it, so the port can be bound again. */
    public void stop() {
        try {
            server.close();
            accept.join(5000);
        } catch (IOException | InterruptedException e) {
            // already closed
        }
    }

    private void route(String path, String op, Op answer) {
        ops.put(path + "?op=" + op, answer);
    }

    /** One HTTP/1.0 GET: the request line and headers, then the answer, then the connection closes. */
    private void handle(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        String[] line = String.valueOf(in.readLine()).split(" ");
        String host = "127.0.0.1:" + server.getLocalPort();
        for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
            if (h.regionMatches(true, 0, "Host:", 0, 5)) {
                host = h.substring(5).trim();
            }
        }
        OutputStream out = socket.getOutputStream();
        if (line.length < 2) {
            reply(out, 400, "text/plain", new byte[0]);
            return;
        }
        int q = line[1].indexOf('?');
        String path = (q < 0 ? line[1] : line[1].substring(0, q)).replaceAll("/{2,}", "/");
        String query = q < 0 ? null : line[1].substring(q + 1);
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> params = parse(query);
        Op op = ops.get(path + "?op=" + params.get("op"));
        if (op != null) {
            try {
                reply(out, 200, "application/json;charset=UTF-8",
                        op.answer(new Request(params, "http://" + host + "/")).getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                throw new IOException(e);
            }
            return;
        }
        File file = new File(dir, URLDecoder.decode(path, "UTF-8")).getCanonicalFile();
        if (file.isFile() && file.getPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            reply(out, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        } else {
            reply(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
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
            String[] lines = text.isFile() ? new String(Files.readAllBytes(text.toPath()), StandardCharsets.UTF_8).split("\n", 2)
                    : new String[]{String.valueOf(newestApk)};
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

    /** A payment op's answer for an order, as data (content for WeChat Pay); refused without out_trade_no. */
    private interface PayInfo {
        Object of(Map<String, String> order) throws JSONException;
    }

    private String order(Request r, PayInfo info) throws JSONException {
        String no = r.param("out_trade_no");
        if (no == null || no.isEmpty()) {
            return "{\"success\":false}";
        }
        Map<String, String> order = new HashMap<>(r.params);
        // A payment gateway issues its own transaction number. Here it is the absolute hash of
        // out_trade_no padded to 21 digits: out_trade_no "a" hashes to 97 and gives
        // 000000000000000000097. Order numbers that share a hash therefore share a tn.
        order.put("tn", String.format("%021d", Math.abs((long) no.hashCode())));
        orders.put(no, order);
        return new JSONObject().put("success", true).put("wxPayment".equals(r.param("op")) ? "content" : "data",
                info.of(order)).toString();
    }

    /** The op of a payment: {@link #order} with its PayInfo. */
    private final class OrderOp implements Op {
        private final PayInfo info;

        OrderOp(PayInfo info) {
            this.info = info;
        }

        @Override
        public String answer(Request r) throws JSONException {
            return order(r, info);
        }
    }

    /** WeChat Pay's fields for the order, signed with MD5 over the sorted fields and the merchant key. */
    private String wxPayInfo(Map<String, String> order) throws JSONException {
        Map<String, String> f = new TreeMap<>();
        f.put("appid", "wx00000000standin");
        f.put("partnerid", "1900000000");
        // In WeChat Pay the prepay id is returned by its unified-order call. Here it is only "wx"
        // followed by the order's tn.
        f.put("prepayid", "wx" + order.get("tn"));
        f.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
        f.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        f.put("package", "Sign=WXPay");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        try {
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.append("key=standinkey").toString()
                    .getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02X", b));
            }
            f.put("sign", sign.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return new JSONObject(f).toString();
    }
}
