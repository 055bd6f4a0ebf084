/* Part of the backend replacement for the app's server: the HTTP server, request decoding (form,
 * plain/encrypted/gzip-encrypted "data", multipart), the routing table, the answer envelope and
 * token -> user. */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selvavik.hotel.utility.AESCoder;
import com.selvavik.hotel.utility.Base64Coder;
import com.selvavik.hotel.utility.EncryptUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Backend {

    /** Stats the app reads: 1 ok, 0 failed (msg shown), 13 login needed, 14 device unknown. */
    public static final int OK = 1;
    public static final int FAILED = 0;
    public static final int NEED_LOGIN = 13;
    public static final int NO_DEVICE = 14;

    public interface Handler {
        /** Returns the "result" object (JSONObject, JSONArray or null), a full envelope (Envelope) or a Raw answer. */
        Object handle(Req r) throws Exception;
    }

    /** An error answer: {"stat":stat,"msg":msg}. */
    public static class Fail extends Exception {
        public final int stat;

        public Fail(int stat, String msg) {
            super(msg);
            this.stat = stat;
        }
    }

    /** A complete answer object sent as it is (for the few answers that are not in "result"). */
    public static class Envelope {
        final JSONObject body;

        public Envelope(JSONObject body) {
            this.body = body;
        }
    }

    /** A non-JSON answer: a page, a file, an image. */
    public static class Raw {
        final byte[] body;
        final String type;
        final int code;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Raw(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Raw html(String html) {
            return new Raw(200, "text/html; charset=utf-8", utf8(html));
        }

        public Raw header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** One uploaded file of a multipart request. */
    public static class Part {
        public String name;
        public String filename;
        public String type;
        public byte[] data;
    }

    /** A decoded request. */
    public class Req {
        public String path;
        public String method;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final Map<String, String> headers = new HashMap<String, String>();
        public final Map<String, Part> files = new HashMap<String, Part>();
        /** The common parameters ("PP") the app sends with every BaseProtocol request. */
        public JSONObject pp = new JSONObject();
        public String token;
        /** The request's data was encrypted; the answer goes back the same way. */
        boolean encrypted;
        public String body = "";

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        public String p(String name, String def) {
            String v = p(name);
            return v.length() == 0 || "null".equals(v) ? def : v;
        }

        public int i(String name, int def) {
            try {
                return Integer.parseInt(p(name));
            } catch (Exception e) {
                return def;
            }
        }

        public double d(String name, double def) {
            try {
                return Double.parseDouble(p(name));
            } catch (Exception e) {
                return def;
            }
        }

        public JSONObject json(String name) {
            String v = p(name);
            if (!v.startsWith("{")) {
                return new JSONObject();
            }
            try {
                return JSON.parseObject(v);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        public JSONArray arr(String name) {
            String v = p(name);
            if (!v.startsWith("[")) {
                return new JSONArray();
            }
            try {
                return JSON.parseArray(v);
            } catch (Exception e) {
                return new JSONArray();
            }
        }

        /** The session of the token, or null (no token, or one this server never issued). */
        public State.Session session() {
            return token == null ? null : state.sessions.get(token);
        }

        /** The signed-in user, or null (device token or none). */
        public State.User optUser() {
            State.Session s = session();
            return s == null || s.userId == null ? null : state.users.get(s.userId);
        }

        /** The signed-in user; stat 14 for an unknown token, 13 when nobody is signed in. */
        public State.User user() throws Fail {
            State.Session s = session();
            if (s == null) {
                throw new Fail(NO_DEVICE, "设备未注册");
            }
            State.User u = optUser();
            if (u == null) {
                throw new Fail(NEED_LOGIN, "请先登录");
            }
            return u;
        }

        /** The client's version from the common parameters. */
        public String clientVersion() {
            String v = pp.getString("version");
            return v == null ? "" : v;
        }
    }

    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    private ExecutorService executor;
    final State state;
    private String url;

    /**
     * A host that WebViewFragment trusts with the sign-in: the app and its web pages are pointed at
     * it, and this server answers it as the machine's HTTP proxy (an absolute request line is served
     * by its path), as it answers the other hosts the code names.
     */
    public static final String HOST = "http://app.hotelapp.example";

    private Backend(State state) {
        this.state = state;
    }

    public static Backend start(int port) {
        try {
            String seed = System.getProperty("backend.seed", "stubs/data/seed.json");
            Backend b = new Backend(new State(new File(seed)));
            b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            b.url = HOST;
            b.state.baseUrl = b.url;
            b.state.backend = b;
            StartApi.register(b);
            HotelApi.register(b);
            OrderApi.register(b);
            AccountApi.register(b);
            UserApi.register(b);
            MoneyApi.register(b);
            ReviewApi.register(b);
            MiscApi.register(b);
            WebApi.register(b);
            MapApi.register(b);
            b.executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend");
                    t.setDaemon(true);
                    return t;
                }
            });
            b.server.setExecutor(b.executor);
            b.server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
                @Override
                public void handle(HttpExchange ex) {
                    b.serve(ex);
                }
            });
            b.server.start();
            return b;
        } catch (Exception e) {
            throw new RuntimeException("backend could not start: " + e, e);
        }
    }

    /** The address the app is pointed at (debugHost): this server, reached as the HTTP proxy. */
    public String url() {
        return url;
    }

    /** The port this server listens on, on 127.0.0.1, as the app's server and as the HTTP proxy. */
    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The lines logged so far (SMS codes sent, payments, ...). */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    /** The in-memory state, for a test that sets something up (e.g. a user's balance). */
    public State state() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = start(port);
        System.out.println("HTTP proxy 127.0.0.1:" + b.port() + ", debugHost " + b.url());
        Thread.currentThread().join();
    }

    void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    // ------------------------------------------------------------------ serving

    private void serve(HttpExchange ex) {
        try {
            Req r = decode(ex);
            Handler h = routes.get(r.path);
            if (h == null) {
                h = routes.get(prefixOf(r.path));
            }
            if (h == null) {
                send(ex, new Raw(404, "text/plain; charset=utf-8", utf8("not found: " + r.path)));
                return;
            }
            Object out;
            JSONObject env;
            try {
                synchronized (state) {
                    out = h.handle(r);
                }
                if (out instanceof Raw) {
                    send(ex, (Raw) out);
                    return;
                }
                env = out instanceof Envelope ? ((Envelope) out).body : envelope(OK, "", out);
            } catch (Fail f) {
                env = envelope(f.stat, f.getMessage(), null);
            }
            String json = JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect);
            if (r.encrypted) {
                send(ex, new Raw(200, "text/plain; charset=utf-8", utf8(encrypt(json))));
            } else {
                send(ex, new Raw(200, "application/json; charset=utf-8", utf8(json)));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, new Raw(500, "text/plain; charset=utf-8", utf8(String.valueOf(t))));
            } catch (Exception ignored) {
            }
        }
    }

    /** Routes ending in "/*" take every path below them. */
    private String prefixOf(String path) {
        int i = path.lastIndexOf('/');
        while (i > 0) {
            String p = path.substring(0, i) + "/*";
            if (routes.containsKey(p)) {
                return p;
            }
            i = path.lastIndexOf('/', i - 1);
        }
        return path;
    }

    static JSONObject envelope(int stat, String msg, Object result) {
        JSONObject o = new JSONObject(true);
        o.put("stat", stat);
        o.put("msg", msg == null ? "" : msg);
        if (result != null) {
            o.put("result", result);
        }
        return o;
    }

    private void send(HttpExchange ex, Raw raw) throws Exception {
        ex.getResponseHeaders().set("Content-Type", raw.type);
        for (Map.Entry<String, String> h : raw.headers.entrySet()) {
            ex.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        byte[] body = raw.body == null ? new byte[0] : raw.body;
        ex.sendResponseHeaders(raw.code, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private Req decode(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        path = path.trim().replaceAll("/+", "/");
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        r.path = path;
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
            if (!e.getValue().isEmpty()) {
                r.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        r.token = r.headers.get("authorization");
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, r.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String ctype = r.headers.get("content-type");
        if (ctype != null && ctype.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, ctype, r);
        } else if (body.length > 0) {
            r.body = new String(body, "UTF-8");
            Map<String, String> outer = new LinkedHashMap<String, String>();
            parseForm(r.body, outer);
            if (outer.containsKey("sign") && outer.containsKey("time")) {
                // Caller.wrapEncrypt: time, sign, data and mode
                String mode = outer.get("mode");
                String data = outer.get("data");
                r.encrypted = !"plain".equals(mode);
                if (data != null && data.length() > 0) {
                    String inner;
                    if ("plain".equals(mode)) {
                        inner = data;
                    } else {
                        byte[] plain = AESCoder.decryptByte(Base64Coder.decode(data), key());
                        if ("gzip_encrypt".equals(mode)) {
                            plain = readAll(new GZIPInputStream(new ByteArrayInputStream(plain)));
                        }
                        inner = new String(plain, "UTF-8");
                    }
                    r.body = inner;
                    if (inner.trim().startsWith("{")) {
                        JSONObject o = JSON.parseObject(inner);
                        for (String k : o.keySet()) {
                            r.params.put(k, o.getString(k));
                        }
                    } else {
                        parseForm(inner, r.params);
                    }
                }
            } else {
                r.params.putAll(outer);
            }
        }
        String pp = r.params.get("PP");
        if (pp != null && pp.startsWith("{")) {
            try {
                r.pp = JSON.parseObject(pp);
            } catch (Exception ignored) {
            }
        }
        return r;
    }

    static String key() {
        return EncryptUtil.getKey();
    }

    /** As Caller.decryptHttpRes reads it: Base64 of AES of gzip of the text. */
    static String encrypt(String text) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(bos);
        gz.write(utf8(text));
        gz.close();
        return new String(Base64Coder.encode(AESCoder.encryptTobyte(bos.toByteArray(), key())), "UTF-8");
    }

    static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String ctype, Req r) throws Exception {
        int bi = ctype.indexOf("boundary=");
        if (bi < 0) {
            return;
        }
        String boundary = ctype.substring(bi + 9).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = utf8("--" + boundary);
        List<Integer> marks = new ArrayList<Integer>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) {
            marks.add(i);
        }
        for (int m = 0; m + 1 < marks.size(); m++) {
            int start = marks.get(m) + delim.length;
            int end = marks.get(m + 1);
            // skip the line break after the delimiter, drop the one before the next
            if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
                start += 2;
            }
            if (end - 2 >= start && body[end - 2] == '\r' && body[end - 1] == '\n') {
                end -= 2;
            }
            int headEnd = indexOf(body, utf8("\r\n\r\n"), start);
            if (headEnd < 0 || headEnd > end) {
                continue;
            }
            String head = new String(body, start, headEnd - start, "UTF-8");
            byte[] data = new byte[end - headEnd - 4];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name == null) {
                continue;
            }
            if (filename != null) {
                Part p = new Part();
                p.name = name;
                p.filename = filename;
                p.data = data;
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        p.type = line.substring(13).trim();
                    }
                }
                r.files.put(name, p);
            } else {
                r.params.put(name, new String(data, "UTF-8"));
            }
        }
    }

    private static String attr(String head, String name) {
        int i = head.indexOf(name + "=\"");
        while (i > 0 && Character.isLetter(head.charAt(i - 1))) {
            i = head.indexOf(name + "=\"", i + 1);
        }
        if (i < 0) {
            return null;
        }
        int s = i + name.length() + 2;
        int e = head.indexOf('"', s);
        return e < 0 ? null : head.substring(s, e);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }

    /** An ordered JSON object from key, value pairs. */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return o;
    }

    static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
