/* Part of the backend replacement for the app's server: reviews of stays (the rating form, the
 * review committed per order and shown again). */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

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
