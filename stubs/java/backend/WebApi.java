/* Part of the backend replacement for the app's server: what is not JSON (images, the update file,
 * web pages, the coupons and points pages), and the hotel groups'
 * member web sites that webhacker/HttpTask signs in to, with the rules it runs for them
 * (/webcfg/v1/getconfig), the saved sign-in (/webcfg/v1/querypasswd) and /webfunc/v1/savepasswd. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static backend.Backend.o;

/**
 * The update file served under /download is a zip holding only a text manifest, so Android's
 * package installer cannot install it, whereas a real APK needs a binary AndroidManifest.xml and a
 * signature.
 */
class WebApi {

    /** Version of the rules for the hotel groups' sites. */
    static final String CFG_VERSION = "1";
    static final String LOGINTYPE = "member";

    static void register(final Backend b) {
        final State s = b.state;

        b.route("/img/*", r -> {
            byte[] f = s.files.get(r.path);
            if (f != null) {
                return new Backend.Raw(200, "image/jpeg", f);
            }
            boolean big = r.path.contains("hotel_") || r.path.contains("room_") || r.path.contains("banner") || r.path.contains("splash")
                    || r.path.contains("floor_") || r.path.contains("bg");
            return new Backend.Raw(200, "image/png", png(big ? 320 : 64, big ? 200 : 64, r.path.hashCode()));
        });

        // the update file
        b.route("/download/*", r -> {
            String name = r.path.substring(r.path.lastIndexOf('/') + 1);
            String file = s.version.getString("file");
            if (!name.equals(file.substring(file.lastIndexOf('/') + 1))) {
                return new Backend.Raw(404, "text/plain; charset=utf-8", Backend.utf8("no such file"));
            }
            b.log("DOWNLOAD " + name);
            return new Backend.Raw(200, "application/vnd.android.package-archive", zip(name));
        });

        b.route("/page/*", r -> page(s, r));

        b.route("/userhome/v1/coupons", r -> {
            State.User u = r.optUser();
            StringBuilder sb = new StringBuilder();
            if (u == null) {
                sb.append("<p>请先登录</p>");
            } else if (u.coupons.isEmpty()) {
                sb.append("<p>暂无优惠券</p>");
            } else {
                sb.append("<ul>");
                for (JSONObject c : u.coupons) {
                    sb.append("<li>").append(c.getString("title")).append(" 满").append(c.getIntValue("min")).append("可用，有效期至")
                            .append(c.getString("expire")).append(c.getIntValue("used") == 1 ? "（已使用）" : "").append("</li>");
                }
                sb.append("</ul>");
            }
            return Backend.Raw.html(html("我的优惠券", sb.toString()));
        });

        b.route("/userhome/v1/points", r -> {
            State.User u = r.optUser();
            StringBuilder sb = new StringBuilder();
            if (u == null) {
                sb.append("<p>请先登录</p>");
            } else {
                sb.append("<p>当前积分：").append(u.points).append("</p><ul>");
                for (JSONObject p : u.pointBills) {
                    sb.append("<li>").append(p.getString("time").substring(0, 10)).append(" ").append(p.getString("title")).append(" ")
                            .append(p.getIntValue("amount") >= 0 ? "+" : "").append(p.getIntValue("amount")).append("</li>");
                }
                sb.append("</ul>");
            }
            return Backend.Raw.html(html("我的积分", sb.toString()));
        });

        // ---------------------------------------------------------------- hotel groups' sites

        // /site/<brandType>/login (form, and its answer), /member, /logout
        b.route("/site/*", r -> {
            String[] parts = r.path.split("/");
            if (parts.length < 4 || HotelApi.chain(s, parts[2]) == null) {
                return new Backend.Raw(404, "text/plain; charset=utf-8", Backend.utf8("no such site"));
            }
            String bt = parts[2];
            JSONObject chain = HotelApi.chain(s, bt);
            String what = parts[3];
            boolean json = "json".equals(r.p("format"));
            if ("login".equals(what)) {
                if (!"POST".equalsIgnoreCase(r.method)) {
                    return Backend.Raw.html(html(chain.getString("name") + "会员登录",
                            "<form method=\"post\" action=\"/site/" + bt + "/login\">"
                                    + "<p><input name=\"username\" placeholder=\"会员账号/手机号\"/></p>"
                                    + "<p><input name=\"password\" type=\"password\" placeholder=\"密码\"/></p>"
                                    + "<p><button type=\"submit\">登录</button></p></form>"));
                }
                JSONObject m = member(s, bt, r.p("username"));
                if (m == null || !m.getString("password").equals(r.p("password"))) {
                    b.log("SITE " + bt + " login failed " + r.p("username"));
                    if (json) {
                        return new Backend.Raw(200, "application/json; charset=utf-8", Backend.utf8(o("error", "账号或密码错误").toJSONString()));
                    }
                    return Backend.Raw.html(html(chain.getString("name") + "会员登录", "<p>账号或密码错误</p><p><a href=\"/site/" + bt + "/login\">重新登录</a></p>"));
                }
                String sid = Long.toHexString(s.random.nextLong() & Long.MAX_VALUE);
                s.siteSessions.put(sid, new String[]{bt, m.getString("username")});
                b.log("SITE " + bt + " login " + m.getString("username"));
                String cookie = "SID" + bt + "=" + sid + "; Path=/site/" + bt;
                if (json) {
                    return new Backend.Raw(200, "application/json; charset=utf-8", Backend.utf8(memberJson(m).toJSONString())).header("Set-Cookie", cookie);
                }
                // a browser (the app's web view) is sent back to the app with the sign-in
                String back = "innmall://localgetparam?localparam=" + URLEncoder.encode("username:" + m.getString("username")
                        + ",passwd:" + r.p("password") + ",logintype:" + LOGINTYPE, "UTF-8");
                return new Backend.Raw(302, "text/html; charset=utf-8", new byte[0]).header("Location", back).header("Set-Cookie", cookie);
            }
            String[] sess = siteSession(s, r, bt);
            if ("logout".equals(what)) {
                if (sess != null) {
                    s.siteSessions.values().remove(sess);
                }
                return new Backend.Raw(200, "application/json; charset=utf-8", Backend.utf8("{}"));
            }
            if ("member".equals(what)) {
                if (sess == null) {
                    return new Backend.Raw(200, "application/json; charset=utf-8", Backend.utf8(o("error", "login").toJSONString()));
                }
                return new Backend.Raw(200, "application/json; charset=utf-8", Backend.utf8(memberJson(member(s, bt, sess[1])).toJSONString()));
            }
            return new Backend.Raw(404, "text/plain; charset=utf-8", Backend.utf8("no such page"));
        });

        // the rules HttpTask runs for a hotel group, when newer than the version the app holds
        b.route("/webcfg/v1/getconfig", r -> {
            String bt = r.p("channel");
            if (HotelApi.chain(s, bt) == null) {
                throw new Backend.Fail(Backend.FAILED, "没有该酒店集团的配置");
            }
            if (CFG_VERSION.equals(r.p("cfg_version"))) {
                return o("cfg_version", CFG_VERSION);
            }
            return o("cfg_version", CFG_VERSION, "config", config(s, bt));
        });

        // the sign-in type, and the sign-in the app saved for the user, of a hotel group
        b.route("/webcfg/v1/querypasswd", r -> {
            String bt = r.p("brandType");
            JSONArray params = new JSONArray();
            params.add(o("name", "logintype", "value", LOGINTYPE));
            State.User u = r.optUser();
            String[] saved = u == null ? null : s.savedLogins.get(u.uid + "/" + bt);
            if (saved != null) {
                params.add(o("name", "username", "value", saved[0]));
                params.add(o("name", "passwd", "value", saved[1]));
            }
            return o("brandType", bt, "params", params);
        });

        // functions the rules call: savepasswd keeps a hotel group sign-in for the user
        b.route("/webfunc/v1/*", r -> {
            String func = r.path.substring(r.path.lastIndexOf('/') + 1);
            if ("savepasswd".equals(func)) {
                State.User u = r.user();
                String bt = r.p("brandType");
                JSONObject m = member(s, bt, r.p("username"));
                if (m == null || !m.getString("password").equals(r.p("passwd"))) {
                    throw new Backend.Fail(Backend.FAILED, "账号或密码错误");
                }
                s.savedLogins.put(u.uid + "/" + bt, new String[]{r.p("username"), r.p("passwd")});
                return o("saved", "1");
            }
            throw new Backend.Fail(Backend.FAILED, "unknown function " + func);
        });
    }

    /** A member of a hotel group's site (seed "chainMembers"), by user name or mobile. */
    static JSONObject member(State s, String brandType, String username) {
        if (username == null || username.isEmpty()) {
            return null;
        }
        for (Object x : s.arr("chainMembers")) {
            JSONObject m = (JSONObject) x;
            if (m.getString("brandType").equals(brandType) && (username.equals(m.getString("username")) || username.equals(m.getString("mobile")))) {
                return m;
            }
        }
        return null;
    }

    static JSONObject memberJson(JSONObject m) {
        return o("username", m.getString("username"), "name", m.getString("name"), "mobile", m.getString("mobile"),
                "cardNo", m.getString("cardNo"), "level", m.getString("level"), "points", m.getString("points"),
                "logintype", LOGINTYPE, "timeout", "1800");
    }

    static String[] siteSession(State s, Backend.Req r, String bt) {
        String cookie = r.headers.get("cookie");
        if (cookie == null) {
            return null;
        }
        for (String c : cookie.split(";")) {
            c = c.trim();
            if (c.startsWith("SID" + bt + "=")) {
                String[] sess = s.siteSessions.get(c.substring(4 + bt.length()));
                if (sess != null && sess[0].equals(bt)) {
                    return sess;
                }
            }
        }
        return null;
    }

    /** The HttpTask rules of a hotel group's site: login (saved or through the login page), member info. */
    static JSONObject config(State s, String bt) {
        String site = s.url("/site/" + bt);
        JSONObject settings = o("input_fields", o("login_web", o("type", "web", "link", site + "/login")));
        JSONArray commError = new JSONArray();
        commError.add(o("command", "stream_to_json", "in", "_receiveData", "out", "tmp_error_json"));
        commError.add(o("command", "json_get_string", "in", "tmp_error_json", "item", "error", "out", "Error"));
        JSONArray memberRules = new JSONArray();
        memberRules.add(o("command", "stream_to_json", "in", "_receiveData", "out", "tmp_member"));
        String[][] fields = {{"cardNo", "session.cardno"}, {"level", "session.userrank"}, {"name", "session.name"},
                {"mobile", "session.mobile"}, {"points", "session.userpoint"}, {"timeout", "session.timeout"}};
        for (String[] f : fields) {
            memberRules.add(o("command", "json_get_string", "in", "tmp_member", "item", f[0], "out", f[1]));
        }
        JSONArray loginRules = new JSONArray(memberRules);
        loginRules.add(o("command", "json_get_string", "in", "tmp_member", "item", "logintype", "out", "logintype"));
        JSONArray loginParams = new JSONArray();
        loginParams.add(o("httpKey", "username", "localKey", "username"));
        loginParams.add(o("httpKey", "password", "localKey", "passwd"));
        loginParams.add(o("httpKey", "format", "localKey", "@json"));
        JSONArray doLogin = new JSONArray();
        doLogin.add(o("url", site + "/login", "HttpMethod", "Post", "params", loginParams, "result_parserules", loginRules));
        // keep the sign-in on the app's server for the next automatic login
        doLogin.add(o("command", "string_to_json", "in", "@{\"brandType\":\"" + bt + "\"}", "out", "tmp_cred"));
        doLogin.add(o("command", "json_append", "in", "tmp_cred", "key", "@username", "value", "username"));
        doLogin.add(o("command", "json_append", "in", "tmp_cred", "key", "@passwd", "value", "passwd"));
        doLogin.add(o("command", "webfunc", "in", "tmp_cred", "func", "savepasswd", "out", "tmp_saved"));
        JSONArray userinfo = new JSONArray();
        userinfo.add(o("url", site + "/member", "HttpMethod", "Get", "result_parserules", memberRules));
        JSONArray login = new JSONArray();
        login.add(o("command", "execute", "function", "do_login", "autologin", "true"));
        JSONArray loginWithUi = new JSONArray();
        loginWithUi.add(o("command", "execute", "ui", "login_web", "function", "do_login"));
        JSONArray getUserinfo = new JSONArray();
        getUserinfo.add(o("command", "execute", "needlogin", "true", "logintype", LOGINTYPE, "function", "userinfo"));
        return o("cfg_version", CFG_VERSION, "settings", settings, "commRules", o("comm_error", commError),
                "actions", o("login", login, "loginwithui", loginWithUi, "get_userinfo", getUserinfo),
                "functions", o("do_login", doLogin, "userinfo", userinfo));
    }

    // -------------------------------------------------------------------- pages

    static Object page(State s, Backend.Req r) throws Exception {
        String name = r.path.substring("/page/".length());
        if ("hotel".equals(name)) {
            JSONObject h = s.hotelById.get(r.p("hid"));
            if (h == null) {
                return new Backend.Raw(404, "text/html; charset=utf-8", Backend.utf8(html("酒店不存在", "")));
            }
            String in = State.today();
            int p = s.minPrice(h, in, State.plusDays(in, 1));
            return Backend.Raw.html(html(h.getString("name"), "<p>" + h.getString("address") + "</p><p>电话：" + h.getString("phone")
                    + "</p><p>评分：" + h.getString("score") + "</p><p>" + (p > 0 ? "今晚￥" + p + "起" : "今晚满房") + "</p>"));
        }
        JSONObject pages = s.seed.getJSONObject("pages");
        JSONObject pg = pages == null ? null : pages.getJSONObject(name);
        if (pg == null) {
            return new Backend.Raw(404, "text/html; charset=utf-8", Backend.utf8(html("页面不存在", "")));
        }
        return Backend.Raw.html(html(pg.getString("title"), pg.getString("body")));
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    // -------------------------------------------------------------------- files

    /** A small zip (an APK is one) naming the file it stands for. */
    static byte[] zip(String name) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream z = new ZipOutputStream(bos);
        z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        z.write(Backend.utf8("Manifest-Version: 1.0\nName: " + name + "\n"));
        z.closeEntry();
        z.close();
        return bos.toByteArray();
    }

    /** A PNG of a plain colour from the seed number. */
    static byte[] png(int w, int h, int seed) throws Exception {
        int rgb = 0x808080 | (seed & 0x7F7F7F);
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int y = 0; y < h; y++) {
            raw[y * (w * 3 + 1)] = 0;
            for (int x = 0; x < w; x++) {
                int p = y * (w * 3 + 1) + 1 + x * 3;
                raw[p] = (byte) (rgb >> 16);
                raw[p + 1] = (byte) (rgb >> 8);
                raw[p + 2] = (byte) rgb;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(idat);
        d.write(raw);
        d.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        int32(out, data.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int32(out, (int) crc.getValue());
    }

    static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
