/* Part of the backend replacement for the app's server: reviews of stays (the rating form, the
 * review committed per order and shown again, the hotel's review list) and picture comments
 * (tags, upload, the hotel's picture comment list). */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.utility.Base64Coder;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.o;

class ReviewApi {

    /** Points for reviewing a stay. */
    static final int REVIEW_POINTS = 50;
    static final int MIN_WORDS = 5;
    static final int MAX_WORDS = 500;
    /** Rating items: key, name. */
    static final String[][] GRADES = {{"total", "总体评价"}, {"service", "服务"}, {"place", "位置"}, {"health", "卫生"}, {"facility", "设施"}};
    /** Impressions for low scores, offered next to the seed tags (which are for good scores). */
    static final String[][] LOW = {{"101", "房间偏小"}, {"102", "隔音较差"}, {"103", "服务一般"}};

    static void register(final Backend b) {
        final State s = b.state;

        // the rating form for a stay that has ended
        b.route("/hotel/union/comment/baseinfo", r -> {
            State.User u = r.user();
            State.Order ord = OrderApi.own(s, u, r.p("innerId"));
            if (ord.status != 3) {
                throw new Backend.Fail(Backend.FAILED, "离店后才能点评");
            }
            return form(s, ord, null);
        });

        b.route("/hotel/union/comment/commit", r -> {
            State.User u = r.user();
            State.Order ord = OrderApi.own(s, u, r.p("innerId"));
            if (ord.status != 3) {
                throw new Backend.Fail(Backend.FAILED, "离店后才能点评");
            }
            if (ord.review != null) {
                throw new Backend.Fail(Backend.FAILED, "该订单已点评");
            }
            JSONObject scores = r.json("scores");
            int total = scores.getIntValue("total");
            if (total < 1 || total > 5) {
                throw new Backend.Fail(Backend.FAILED, "请为酒店打分");
            }
            String content = r.p("content");
            if (content.length() < MIN_WORDS || content.length() > MAX_WORDS) {
                throw new Backend.Fail(Backend.FAILED, "点评内容需" + MIN_WORDS + "-" + MAX_WORDS + "字");
            }
            JSONArray tags = r.arr("ragsIds");
            ord.review = o("score", total, "scores", scores, "tags", tags, "content", content, "date", State.today(), "time", State.now());
            s.points(u, REVIEW_POINTS, "点评 " + s.hotelById.get(ord.hid).getString("name"));
            b.log("REVIEW " + ord.innerId + " " + total + "分 " + content);
            return new JSONObject();
        });

        // the review the user wrote on the order
        b.route("/order/v1/getmyreview", r -> {
            State.User u = r.user();
            State.Order ord = OrderApi.own(s, u, r.p("innerId"));
            if (ord.review == null) {
                throw new Backend.Fail(Backend.FAILED, "该订单还没有点评");
            }
            return form(s, ord, ord.review);
        });

        // ---------------------------------------------------------------- picture comments

        // tags to place on a picture, and the ones the user placed before
        b.route("/innmall_comments/v1/ragslist", r -> {
            JSONArray groups = new JSONArray();
            for (Object x : s.arr("picTags")) {
                JSONArray g = new JSONArray();
                for (Object y : (JSONArray) x) {
                    JSONObject t = (JSONObject) y;
                    g.add(o("kind", t.getString("kind"), "name", t.getString("name"), "card_id", ""));
                }
                groups.add(g);
            }
            JSONArray used = new JSONArray();
            State.User u = r.optUser();
            if (u != null) {
                for (JSONObject c : s.picComments) {
                    if (c.getString("uid").equals(u.uid)) {
                        for (Object t : c.getJSONArray("tags")) {
                            JSONObject tag = (JSONObject) t;
                            JSONObject tu = o("kind", tag.getString("kind"), "name", tag.getString("name"));
                            if (!used.contains(tu)) {
                                used.add(tu);
                            }
                        }
                    }
                }
            }
            return o("results", groups, "usertags", used);
        });

        // a picture comment on a hotel: the picture is kept and served, and the comment listed
        b.route("/innmall_comments/v1/add", r -> {
            State.User u = r.user();
            JSONObject c = r.json("comment");
            String hid = c.getString("hid");
            if (hid == null || !s.hotelById.containsKey(hid)) {
                throw new Backend.Fail(Backend.FAILED, "酒店不存在");
            }
            String pic = c.getString("pic");
            byte[] data = pic == null || pic.isEmpty() ? new byte[0] : Base64Coder.decode(pic);
            if (data.length == 0) {
                throw new Backend.Fail(Backend.FAILED, "请上传图片");
            }
            String id = s.nextId("pc");
            s.files.put("/img/comment/" + id + ".jpg", data);
            JSONArray tags = c.getJSONArray("tags") == null ? new JSONArray() : c.getJSONArray("tags");
            JSONObject stored = o("id", id, "uid", u.uid, "hid", hid, "content", c.getString("content"), "vated", c.getString("vated"),
                    "created_time", c.getString("created_time") == null ? State.now() : c.getString("created_time"), "chamber", c.getString("chamber"),
                    "order_id", c.getString("order_id"), "share_id", c.getString("share_id"), "pic", "/img/comment/" + id + ".jpg", "tags", tags);
            s.picComments.add(stored);
            b.log("COMMENT " + id + " " + u.phone + " " + hid + " picture " + data.length + " bytes, " + tags.size() + " tags");
            return new JSONObject();
        });

        // a hotel's picture comments (newest first, pages from 0) with the score and the rated items
        b.route("/innmall_comments/v1/hotelist", r -> {
            String hid = r.p("hid");
            JSONObject h = s.hotelById.get(hid);
            if (h == null) {
                throw new Backend.Fail(Backend.FAILED, "酒店不存在");
            }
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject c : s.picComments) {
                if (c.getString("hid").equals(hid)) {
                    mine.add(0, c);
                }
            }
            int page = Math.max(0, r.i("pagesize", 0));
            int size = Math.max(1, r.i("pagemax", 20));
            JSONArray results = new JSONArray();
            for (int i = page * size; i < Math.min(mine.size(), (page + 1) * size); i++) {
                JSONObject c = mine.get(i);
                State.User u = s.users.get(c.getString("uid"));
                JSONArray tags = new JSONArray();
                for (Object t : c.getJSONArray("tags")) {
                    JSONObject tag = (JSONObject) JSON.toJSON(t);
                    JSONObject shown = o("name", tag.getString("name"), "kind", tag.getString("kind"), "align", tag.getString("align"),
                            "x_percent", tag.getString("x_percent"), "y_percent", tag.getString("y_percent"), "card_id", s.url(c.getString("pic")));
                    tags.add(shown);
                }
                if (tags.isEmpty()) {
                    tags.add(o("name", "", "kind", "", "card_id", s.url(c.getString("pic"))));
                }
                results.add(o("content", c.getString("content"), "vated", c.getString("vated"), "created_time", c.getString("created_time"),
                        "chamber", c.getString("chamber"), "hid", hid, "share_id", c.getString("share_id"), "order_id", c.getString("order_id"),
                        "nickname", u == null ? "" : u.nick, "headimgurl", s.url("/img/head_" + Math.abs(c.getString("uid").hashCode() % 8) + ".png"),
                        "tags", tags));
            }
            return o("sorce", h.getString("score"), "usedtags", usedTags(s, hid, h.getDoubleValue("score")), "results", results, "crawler", new JSONArray());
        });
    }

    /** "服务:4.6,位置:4.7,卫生:4.8,设施:4.5": each item's average over the reviews that rated it, else the hotel score. */
    static String usedTags(State s, String hid, double base) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < GRADES.length; i++) {
            double sum = 0;
            int n = 0;
            for (State.Order o : s.orders.values()) {
                if (o.hid.equals(hid) && o.review != null && o.review.getJSONObject("scores").containsKey(GRADES[i][0])) {
                    sum += o.review.getJSONObject("scores").getDoubleValue(GRADES[i][0]);
                    n++;
                }
            }
            double avg = n == 0 ? base : (sum + base * 3) / (n + 3);
            sb.append(sb.length() > 0 ? "," : "").append(GRADES[i][1]).append(":").append(String.format("%.1f", avg));
        }
        return sb.toString();
    }

    static JSONObject form(State s, State.Order ord, JSONObject review) {
        JSONObject h = s.hotelById.get(ord.hid);
        JSONObject room = s.room(h, ord.roomId);
        JSONArray grades = new JSONArray();
        for (String[] g : GRADES) {
            JSONArray impress = new JSONArray();
            if ("total".equals(g[0])) {
                for (Object x : s.arr("commentTags")) {
                    JSONObject t = (JSONObject) x;
                    if (review != null && !review.getJSONArray("tags").contains(t.getString("id"))) {
                        continue; // a posted review shows the impressions picked
                    }
                    impress.add(o("key", t.getString("id"), "content", t.getString("name"), "colour", "#3D9BE9", "score", "4-5", "ragsId", t.getString("id")));
                }
                for (String[] l : LOW) {
                    if (review != null && !review.getJSONArray("tags").contains(l[0])) {
                        continue;
                    }
                    impress.add(o("key", l[0], "content", l[1], "colour", "#999999", "score", "1-3", "ragsId", l[0]));
                }
            }
            String score = review == null ? "0" : review.getJSONObject("scores").getString(g[0]);
            grades.add(o("key", g[0], "name", g[1], "score", score == null ? "0" : score, "commonimpress", impress));
        }
        JSONArray comms = new JSONArray();
        if (review != null) {
            State.User u = s.users.get(ord.userId);
            comms.add(o("icon", s.url("/img/head_" + Math.abs(u.uid.hashCode() % 8) + ".png"), "nickname", u.nick,
                    "aver_score", review.getString("score"), "content", review.getString("content"), "creat_time", review.getString("date"),
                    "check_time", ord.checkIn, "userflag", 1));
        } else {
            for (JSONObject c : HotelApi.reviews(s, ord.hid)) {
                if (comms.size() < 3) {
                    comms.add(o("icon", s.url("/img/head_" + Math.abs(c.getString("nickname").hashCode() % 8) + ".png"), "nickname", c.getString("nickname"),
                            "aver_score", c.getString("score"), "content", c.getString("content"), "creat_time", c.getString("date"),
                            "check_time", c.getString("date"), "userflag", c.getIntValue("userflag")));
                }
            }
        }
        return o("minwords", MIN_WORDS, "maxwords", MAX_WORDS,
                "orderinfo", o("checkin", ord.checkIn, "checkout", ord.checkOut, "hotelname", h.getString("name"), "roomnum", String.valueOf(ord.roomNum),
                        "address", h.getString("address"), "roomtypename", room.getString("name"), "bgurl", s.url("/img/hotel_" + ord.hid + "_0.png")),
                "gradeitems", grades,
                "desc", o("placeholder", "说说这次入住的感受吧（" + MIN_WORDS + "-" + MAX_WORDS + "字）", "maxwordsDesc", "最多" + MAX_WORDS + "字",
                        "nocomment", "请填写点评内容", "noscore", "请为酒店打分", "wordless", "至少写" + MIN_WORDS + "个字"),
                "comms", comms);
    }
}
