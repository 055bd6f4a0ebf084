/* Part of the backend replacement for the app's server: start-up endpoints (open-app report,
 * device sign-in, city list, splash image, version check, pulled notices, copywriting, home page,
 * promotions and the 优惠 page, the signed-in user, activity lists). */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static backend.Backend.o;

class StartApi {

    static void register(final Backend b) {
        final State s = b.state;

        // open-app report; a client older than a forced update is sent to the update page
        b.route("/system/v1/iamcoming", r -> {
            String dev = deviceId(r);
            b.log("OPEN device " + dev + " version " + r.clientVersion());
            JSONObject v = s.version;
            if ("1".equals(v.getString("force")) && compareVersion(v.getString("server_version"), r.clientVersion()) > 0) {
                return o("syscode", -1, "itemtype", "wap", "itemvalue", s.url("/page/upgrade"));
            }
            return o("syscode", 0, "itemtype", "", "itemvalue", "");
        });

        // device sign-in: a device token (starting with "device"), reused for the same device
        b.route("/user/union/authdevice", r -> {
            String dev = deviceId(r);
            State.Session sess = null;
            for (State.Session x : s.sessions.values()) {
                if (x.userId == null && x.token.startsWith("device") && dev.equals(x.deviceId)) {
                    sess = x;
                }
            }
            if (sess == null) {
                sess = s.newSession(dev, null);
            }
            sess.pushToken = r.p("pushToken");
            return o("token", sess.token, "uid", "");
        });

        // city list grouped by initial; stat 2 when the client's list is as new as ours
        b.route("/city/list", r -> {
            String have = r.p("versionDate");
            String current = "";
            for (JSONObject c : s.cities) {
                if (c.getString("version").compareTo(current) > 0) {
                    current = c.getString("version");
                }
            }
            boolean newer = have.length() == 0 || have.compareTo(current) < 0;
            b.log("CITYLIST versionDate " + have + " current " + current + (newer ? " (list)" : " (up to date)"));
            if (!newer) {
                throw new Backend.Fail(2, "城市列表已是最新");
            }
            JSONObject res = new JSONObject(true);
            res.put("versionDate", current);
            JSONArray hot = new JSONArray();
            Map<String, JSONArray> groups = new java.util.TreeMap<String, JSONArray>();
            for (JSONObject c : s.cities) {
                JSONObject item = o("cityName", c.getString("cityName"), "cityNamePY", c.getString("cityNamePY"),
                        "isProvCapital", c.getIntValue("isProvCapital"), "geocode", c.getString("geocode"),
                        "local", c.getString("local"));
                if (c.getIntValue("hot") == 1) {
                    hot.add(item);
                }
                String head = c.getString("cityNamePY").substring(0, 1).toUpperCase();
                if (!groups.containsKey(head)) {
                    groups.put(head, new JSONArray());
                }
                groups.get(head).add(item);
            }
            res.put("热点城市", hot);
            res.putAll(groups);
            return res;
        });

        // splash image: the one offered, none when it is cleared
        b.route("/node/v1/biz/startimg", r -> o("imgUrl", s.splashImage == null ? "" : s.url(s.splashImage)));

        // version check: the client's version (common parameters) against the one offered
        b.route("/system/v1/checkversion", r -> {
            JSONObject v = s.version;
            String client = r.clientVersion();
            boolean newer = compareVersion(v.getString("server_version"), client) > 0;
            b.log("CHECKVERSION client " + client + " offered " + v.getString("server_version") + (newer ? " (update)" : ""));
            return o("server_version", v.getString("server_version"), "client_version", client,
                    "force", v.getString("force"), "force_desc", v.getString("force_desc"),
                    "desc", v.getString("desc"), "url", newer ? s.url(v.getString("file")) : "");
        });

        // notices pulled every 30 s: activities not seen yet (the 优惠 tab's dot), unread service
        // messages, unused coupons
        b.route("/system/v1/getpulllist", r -> {
            JSONArray items = new JSONArray();
            int unseen = 0;
            for (Object x : s.arr("activities")) {
                if (!s.seenActivities(viewer(r)).contains(((JSONObject) x).getString("id"))) {
                    unseen++;
                }
            }
            if (unseen > 0) {
                items.add(o("subject", "activity", "count", unseen, "hint", "您有" + unseen + "个新活动"));
            }
            State.User u = r.optUser();
            if (u != null) {
                int unread = 0;
                for (JSONObject m : u.messages) {
                    if (m.getIntValue("fromService") == 1 && m.getIntValue("read") == 0) {
                        unread++;
                    }
                }
                if (unread > 0) {
                    items.add(o("subject", "customservice", "count", unread, "hint", "您有" + unread + "条新消息"));
                }
                int coupons = 0;
                for (JSONObject c : u.coupons) {
                    if (c.getIntValue("used") == 0) {
                        coupons++;
                    }
                }
                if (coupons > 0) {
                    items.add(o("subject", "coupon", "count", coupons, "hint", "您有" + coupons + "张优惠券"));
                }
            }
            return o("items", items);
        });

        // copywriting by type
        b.route("/hotel/union/copywritingRelated", r -> {
            JSONObject all = s.seed.getJSONObject("copywriting");
            JSONObject c = all == null ? null : all.getJSONObject(r.p("type"));
            return c == null ? new JSONObject() : c;
        });

        // home page: banners, brands row, activities, the next stay of the signed-in user
        b.route("/home/union/homepage", r -> home(s, r));

        b.route("/home/union/preferentialArea", r -> {
            JSONArray list = new JSONArray();
            for (Object x : s.arr("preferentials")) {
                JSONObject p = (JSONObject) x;
                JSONArray sched = new JSONArray();
                for (Object y : p.getJSONArray("schedule")) {
                    JSONObject sc = (JSONObject) y;
                    sched.add(o("time", sc.getString("time"), "logoURL", s.url(sc.getString("logoURL")), "url", s.url(sc.getString("url"))));
                }
                list.add(o("title", p.getString("title"), "logoURL", s.url(p.getString("logoURL")),
                        "inAdvanceDay", p.getString("inAdvanceDay"), "param", p.getString("param"), "schedule", sched));
            }
            return o("preferentials", list, "shadow", "0", "radius", "8", "separator", "1");
        });

        b.route("/user/union/show", r -> UserApi.userJson(s, r.user()));

        // activity pop-up list: the seed activities, and an upgrade item when a newer version is offered
        b.route("/user/union/getActivityList", r -> {
            JSONArray items = new JSONArray();
            for (Object x : s.arr("activities")) {
                JSONObject a = (JSONObject) x;
                items.add(o("id", a.getString("id"), "text", a.getString("text"), "desc", a.getString("desc"),
                        "url", s.url(a.getString("url")), "intro_img", s.url(a.getString("intro_img")),
                        "type", a.getString("type"), "homePageText", a.getString("homePageText"), "dialogMode", 0));
            }
            if (compareVersion(s.version.getString("server_version"), r.clientVersion()) > 0) {
                items.add(o("id", "upgrade", "text", "新版本 " + s.version.getString("server_version"),
                        "desc", s.version.getString("desc"), "url", s.url(s.version.getString("file")),
                        "intro_img", s.url("/img/upgrade.png"), "type", "upgrade",
                        "server_version", s.version.getString("server_version"), "dialogMode", 0));
            }
            return o("popUpCount", "1", "item", items);
        });

        // WeChat red packet activity: the alert shown on the profile screen
        b.route("/user/union/getWeixinStatus", r -> {
            State.User u = r.user();
            boolean bound = u.wxOpenId != null;
            return o("isAlertMsg", bound ? 0 : 1, "btnText", "去关注", "weixinId", "hotel_service",
                    "alertMsg", bound ? "" : "关注公众号并绑定微信，领取微信红包");
        });

        // the 优惠 tab's page: the seed's activities, which count as seen once shown
        b.route("/home/union/promotion", r -> {
            StringBuilder body = new StringBuilder();
            for (Object x : s.arr("activities")) {
                JSONObject a = (JSONObject) x;
                body.append("<p><a href=\"").append(s.url(a.getString("url"))).append("\">").append(a.getString("text"))
                        .append("</a>：").append(a.getString("desc")).append("</p>");
                s.seenActivities(viewer(r)).add(a.getString("id"));
            }
            return Backend.Raw.html(WebApi.html("优惠活动", body.toString()));
        });
    }

    /** Whose activities seen are counted: the signed-in user's, else the device token's. */
    private static String viewer(Backend.Req r) {
        State.User u = r.optUser();
        return u != null ? u.uid : String.valueOf(r.token);
    }

    static String deviceId(Backend.Req r) {
        String d = r.pp.getString("uuid");
        if (d == null || d.length() == 0) {
            d = r.pp.getString("imei");
        }
        return d == null || d.length() == 0 ? "unknown" : d;
    }

    static JSONObject home(State s, Backend.Req r) {
        JSONObject res = new JSONObject(true);
        JSONArray pics = new JSONArray();
        for (Object x : s.arr("banners")) {
            JSONObject a = (JSONObject) x;
            pics.add(o("picUrl", s.url(a.getString("picUrl")), "url", s.url(a.getString("url")),
                    "title", a.getString("title"), "subtitle", a.getString("subtitle"), "action", 0));
        }
        res.put("hpPics", pics);
        res.put("appconfig", o("booking_can_days", "90", "booking_max_days", "30"));
        // first group: the brands row, each opening the hotel list of its brand
        JSONArray brands = new JSONArray();
        for (Object x : s.arr("brands")) {
            JSONObject br = (JSONObject) x;
            int count = 0;
            for (JSONObject h : s.hotels) {
                if (h.getString("brand").equals(br.getString("key"))) {
                    count++;
                }
            }
            brands.add(o("picUrl", s.url(br.getString("logo")), "url", "innmall://hotellist?v=BRAND_" + br.getString("key"),
                    "title", br.getString("name"), "subtitle", count + "家酒店", "action", 0));
        }
        JSONArray act = new JSONArray();
        act.add(o("sortno", 1, "separator", "", "items", brands));
        res.put("actList", act);
        JSONArray activitys = new JSONArray();
        for (Object x : s.arr("activities")) {
            JSONObject a = (JSONObject) x;
            activitys.add(o("title", a.getString("text"), "url", s.url(a.getString("url")),
                    "subtitle", a.getString("desc"), "picUrl", s.url(a.getString("intro_img"))));
        }
        res.put("activitys", activitys);
        res.put("maxRecommendNum", 3);
        JSONArray hit = new JSONArray();
        for (Object x : s.arr("notices")) {
            JSONObject n = (JSONObject) x;
            hit.add(o("picUrl", s.url("/img/notice.png"), "title", n.getString("title"), "url", s.url(n.getString("url")),
                    "subtitle", n.getString("tips")));
        }
        res.put("hitRecommend", hit);
        res.put("backgroundUrl", s.url("/img/home_bg.png"));
        res.put("iconUrl", s.url("/img/home_icon.png"));
        State.User u = r.optUser();
        int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
        String greet = hour < 11 ? "早上好" : hour < 18 ? "下午好" : "晚上好";
        res.put("title", u == null ? greet : greet + "，" + u.nick);
        res.put("tips", "今天想住哪里？");
        int badge = 0;
        if (u != null) {
            State.Order next = null;
            for (State.Order ord : s.ordersOf(u)) {
                if ((ord.status == 0 || ord.status == 5 || ord.status == 4) && (next == null || ord.checkIn.compareTo(next.checkIn) < 0)) {
                    next = ord;
                }
                if (ord.status == 0 && ord.payStatus == 0) {
                    badge++;
                }
            }
            if (next != null) {
                JSONObject h = s.hotelById.get(next.hid);
                res.put("orderDetail", o("checkin", next.checkIn, "checkout", next.checkOut, "order_id", next.outId,
                        "hotelname", h.getString("name"), "address", h.getString("address"), "id", next.innerId,
                        "msg", next.checkIn.equals(State.today()) ? "今天入住" : "即将入住"));
            }
        }
        res.put("orderListBadge", badge);
        return res;
    }

    /** Compares dotted versions part by part as numbers ("5.10" > "5.9"). */
    static int compareVersion(String v1, String v2) {
        String[] a = v1 == null || v1.isEmpty() ? new String[0] : v1.split("\\.");
        String[] c = v2 == null || v2.isEmpty() ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, c.length); i++) {
            int x = i < a.length ? leadingNumber(a[i]) : 0;
            int y = i < c.length ? leadingNumber(c[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int v = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            v = v * 10 + (part.charAt(i) - '0');
        }
        return v;
    }
}
