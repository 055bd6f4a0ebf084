/* Part of the backend replacement for the app's server: search (keyword suggestions, areas,
 * sights, brands, filters), the hotel list (paging, sort, filter, map radius), star-hotel
 * corporate lists, hotel detail, favourites, share report and hotel comments. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.o;

/**
 * Registers the search, hotel list, hotel detail, favourite, share report, hotel comment and
 * corporate-rate routes, all built from the seed data and the live orders in State. search narrows
 * the city's hotels by keyword, by brand parameter and by the filter panel; a keyword that matches
 * no hotel is then dropped, so it filters nothing. A map search keeps only hotels within 5 km and
 * is then sorted by distance, and every list is paged by sinceId. Prices come from rate plans: the
 * standard rate; an extra 40 per night with breakfast for rooms that lack it; and, at hotels of 4
 * stars or more whose brand the user has bound, corporate rates at 90% of the standard price. A
 * hotel's reviews are those users wrote on their orders, newest first, followed by the seed ones.
 */
class HotelApi {

    /** Radius of a map search, km. */
    static final double MAP_RADIUS_KM = 5;

    static void register(final Backend b) {
        final State s = b.state;
        registerDetail(b);

        // ---------------------------------------------------------------- search page

        // groups of places to search around: business areas, sights, stations, metro
        b.route("/hotelsearch/v2/initsearch", r -> {
            JSONObject city = cityOf(s, r.p("city"), r.p("geoCode"), 0, 0);
            String[][] kinds = {{"biz", "商圈"}, {"viewp", "景点"}, {"station", "机场车站"}, {"metro", "地铁站"}};
            JSONArray items = new JSONArray();
            for (String[] k : kinds) {
                JSONArray sub = new JSONArray();
                for (JSONObject a : s.areas(city.getString("cityName"))) {
                    if (a.getString("type").equals(k[0])) {
                        sub.add(o("lat", a.getString("lat"), "lnt", a.getString("lnt"), "title", a.getString("name")));
                    }
                }
                if (!sub.isEmpty()) {
                    items.add(o("title", k[1], "icon", s.url("/img/search_" + k[0] + ".png"), "id", k[0], "items", sub));
                }
            }
            // brands with hotels in the city; the app returns a picked brand by its name
            JSONArray brands = new JSONArray();
            for (Object x : brandSection(s, city.getString("cityName")).getJSONArray("condition")) {
                brands.add(o("title", ((JSONObject) x).getString("value")));
            }
            if (!brands.isEmpty()) {
                items.add(o("title", "品牌", "icon", s.url("/img/search_brand.png"), "id", "brand", "items", brands));
            }
            return o("items", items);
        });

        // suggestions for a keyword: hotels, brands and places of the city whose names hold it
        b.route("/hotelsearch/v1/autocomplete", r -> {
            JSONObject city = cityOf(s, r.p("city"), "", 0, 0);
            String kw = r.p("keyword").toLowerCase();
            JSONArray out = new JSONArray();
            if (kw.length() == 0) {
                return out;
            }
            String cn = city.getString("cityName");
            for (JSONObject a : s.areas(cn)) {
                if (a.getString("name").toLowerCase().contains(kw)) {
                    out.add(o("type", 1, "icon", s.url("/img/search_" + a.getString("type") + ".png"), "sitename", a.getString("name"),
                            "tag", areaTag(a.getString("type")), "location", a.getString("lat") + "," + a.getString("lnt"), "title", a.getString("name")));
                }
            }
            for (JSONObject h : s.hotelsIn(cn)) {
                JSONObject br = s.brand(h.getString("brand"));
                if (h.getString("name").toLowerCase().contains(kw) || br.getString("name").toLowerCase().contains(kw)
                        || h.getString("address").toLowerCase().contains(kw)) {
                    out.add(o("type", 2, "icon", s.url("/img/search_hotel.png"), "sitename", h.getString("name"), "tag", "酒店",
                            "hid", h.getString("hid"), "location", h.getString("lat") + "," + h.getString("lnt"), "title", h.getString("name")));
                }
                if (out.size() >= 20) {
                    break;
                }
            }
            return out;
        });

        // recommendations: what others picked most in this city, then the best rated hotels
        b.route("/hotelsearch/v1/recommend", r -> {
            JSONObject city = cityOf(s, r.p("city"), "", 0, 0);
            String cn = city.getString("cityName");
            JSONArray rcms = new JSONArray();
            Map<String, Integer> m = s.picks.get(cn);
            if (m != null) {
                List<Map.Entry<String, Integer>> es = new ArrayList<Map.Entry<String, Integer>>(m.entrySet());
                Collections.sort(es, (x, y) -> y.getValue() - x.getValue());
                for (Map.Entry<String, Integer> e : es) {
                    JSONObject item = placeOrHotel(s, cn, e.getKey());
                    if (item != null && rcms.size() < 5) {
                        rcms.add(item);
                    }
                }
            }
            List<JSONObject> hs = s.hotelsIn(cn);
            Collections.sort(hs, (x, y) -> Double.compare(y.getDoubleValue("score"), x.getDoubleValue("score")));
            for (JSONObject h : hs) {
                if (rcms.size() >= 8) {
                    break;
                }
                boolean dup = false;
                for (Object x : rcms) {
                    dup |= h.getString("hid").equals(((JSONObject) x).getString("hid"));
                }
                if (!dup) {
                    rcms.add(hotelSuggestion(s, h));
                }
            }
            return o("rcms", rcms);
        });

        // what the user picked after a keyword search; feeds the recommendations
        b.route("/hotelsearch/v1/feedback", r -> {
            String cn = cityOf(s, r.p("city"), "", 0, 0).getString("cityName");
            JSONObject result = r.json("result");
            String site = result.getString("sitename");
            if (site == null || site.length() == 0) {
                site = r.p("keyword");
            }
            if (site.length() > 0) {
                Map<String, Integer> m = s.picks.get(cn);
                if (m == null) {
                    s.picks.put(cn, m = new LinkedHashMap<String, Integer>());
                }
                m.put(site, (m.containsKey(site) ? m.get(site) : 0) + 1);
            }
            return new JSONObject();
        });

        // the filter panel: price, room type, service, brand
        b.route("/hotel/union/screening", r -> {
            JSONObject city = cityOf(s, r.p("city"), r.p("geocode"), r.d("lat", 0), r.d("lnt", 0));
            JSONObject res = new JSONObject(true);
            res.put("price", section(s, "价格", "prices", "price"));
            res.put("roomType", section(s, "房型", "roomTypes", "roomType"));
            res.put("service", section(s, "设施服务", "services", "service"));
            res.put("brand", brandSection(s, city.getString("cityName")));
            return res;
        });

        // ---------------------------------------------------------------- hotel list

        b.route("/hotel/union/speedsearchv2", r -> search(s, r));

        // corporate rates of star hotels: the user's bound sets per brand
        b.route("/highlevel/v1/corplist", r -> corpList(s, r.user(), r.p("brand_type")));
        b.route("/highlevel/v1/update_corplist", r -> {
            State.User u = r.user();
            String bt = r.p("brand_type");
            JSONObject chain = chain(s, bt);
            if (chain == null) {
                throw new Backend.Fail(Backend.FAILED, "不支持的酒店集团");
            }
            List<String> codes = new ArrayList<String>();
            for (Object x : r.arr("binding")) {
                String code = String.valueOf(x);
                boolean known = false;
                for (Object c : chain.getJSONArray("corps")) {
                    known |= ((JSONObject) c).getString("set_code").equals(code);
                }
                if (!known) {
                    throw new Backend.Fail(Backend.FAILED, "协议客户不存在");
                }
                if (!codes.contains(code)) {
                    codes.add(code);
                }
            }
            if (codes.size() > chain.getIntValue("bindingMax")) {
                throw new Backend.Fail(Backend.FAILED, "最多绑定" + chain.getIntValue("bindingMax") + "个协议客户");
            }
            u.corps.put(bt, codes);
            return corpList(s, u, bt);
        });
    }

    static void registerDetail(final Backend b) {
        final State s = b.state;

        // hotel detail: type 1 the hotel, type 2 its rooms with prices for the dates
        b.route("/hotel/union/hoteldetail", r -> {
            JSONObject h = s.hotelById.get(r.p("hid"));
            if (h == null) {
                throw new Backend.Fail(Backend.FAILED, "酒店不存在");
            }
            State.User u = r.optUser();
            JSONObject res = new JSONObject(true);
            res.put("uiType", "");
            if ("2".equals(r.p("type"))) {
                String in = State.checkIn(r.p("checkIn"));
                String out = State.checkOut(in, r.p("checkOut"));
                res.put("roomGroup", roomGroup(s, h, in, out, u));
            } else {
                res.put("detail", hotelInfo(s, h, u));
                res.put("shareInfo", o("base", o("log", s.url("/img/hotel_" + h.getString("hid") + "_0.png"),
                        "title", h.getString("name"), "desc", h.getString("address") + "，" + s.brand(h.getString("brand")).getString("name"),
                        "link", s.url("/page/hotel?hid=" + h.getString("hid")), "catelog", "hotel", "bizType", "hoteldetail")));
            }
            return res;
        });

        b.route("/hotel/union/addfavorite", r -> {
            State.User u = r.user();
            if (!s.hotelById.containsKey(r.p("hid"))) {
                throw new Backend.Fail(Backend.FAILED, "酒店不存在");
            }
            u.favourites.add(r.p("hid"));
            return new JSONObject();
        });

        b.route("/hotel/union/cancelfavorite", r -> {
            State.User u = r.user();
            if (!u.favourites.remove(r.p("hid"))) {
                throw new Backend.Fail(Backend.FAILED, "该酒店不在收藏中");
            }
            return new JSONObject();
        });

        // share result report
        b.route("/system/v1/sharereport", r -> {
            JSONObject report = r.json("report");
            JSONObject share = r.json("shareinfo");
            State.User u = r.optUser();
            b.log("SHARE " + (u == null ? "-" : u.phone) + " " + report.getString("catelog") + "/" + report.getString("biztype")
                    + " " + report.getString("result") + (share.containsKey("link") ? " " + share.getString("link") : ""));
            return new JSONObject();
        });

        // reviews of stays at the hotel (seed reviews and the ones users wrote), paged by sinceId
        b.route("/order/v1/hotelcomments", r -> {
            String hid = r.p("hid");
            JSONObject h = s.hotelById.get(hid);
            if (h == null) {
                throw new Backend.Fail(Backend.FAILED, "酒店不存在");
            }
            List<JSONObject> all = reviews(s, hid);
            int good = 0;
            int mid = 0;
            int bad = 0;
            for (JSONObject c : all) {
                int sc = c.getIntValue("score");
                if (sc >= 4) {
                    good++;
                } else if (sc == 3) {
                    mid++;
                } else {
                    bad++;
                }
            }
            int start = Math.max(0, r.i("sinceId", 0));
            int size = Math.max(1, r.i("pagesize", 10));
            int end = Math.min(all.size(), start + size);
            JSONArray comms = new JSONArray();
            for (JSONObject c : all.subList(Math.min(start, end), end)) {
                JSONObject item = o("nickname", c.getString("nickname"), "icon", s.url("/img/head_" + Math.abs(c.getString("nickname").hashCode() % 8) + ".png"),
                        "content", c.getString("content"), "aver_score", c.getString("score"), "check_time", c.getString("date"),
                        "creat_time", c.getString("date"), "userflag", c.getIntValue("userflag"));
                if (c.containsKey("reply")) {
                    item.put("recomms", o("reply_content", c.getString("reply"), "reply_time", c.getString("date")));
                }
                comms.add(item);
            }
            JSONArray tags = new JSONArray();
            for (Object x : s.arr("commentTags")) {
                JSONObject t = (JSONObject) x;
                int n = 0;
                for (JSONObject c : all) {
                    JSONArray ct = c.getJSONArray("tags");
                    if (ct != null && ct.contains(t.getString("id"))) {
                        n++;
                    }
                }
                if (n > 0) {
                    tags.add(o("id", t.getString("id"), "key", t.getString("name"), "value", String.valueOf(n)));
                }
            }
            // the shares of good, middling and bad reviews, in percent
            int total = Math.max(1, all.size());
            return o("bgurl", s.url("/img/hotel_" + hid + "_0.png"), "good", String.valueOf(good * 100 / total), "midd", String.valueOf(mid * 100 / total),
                    "diff", String.valueOf(bad * 100 / total), "sinceId", end < all.size() ? String.valueOf(end) : "0", "tags", tags, "comms", comms);
        });
    }

    /** The reviews of a hotel, newest first: those users wrote on their orders, then the seed ones. */
    static List<JSONObject> reviews(State s, String hid) {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (State.Order o : s.orders.values()) {
            if (o.hid.equals(hid) && o.review != null) {
                State.User u = s.users.get(o.userId);
                JSONObject c = o("nickname", u.nick, "score", o.review.getIntValue("score"), "content", o.review.getString("content"),
                        "date", o.review.getString("date"), "tags", o.review.getJSONArray("tags"), "userflag", 1);
                all.add(0, c);
            }
        }
        for (Object x : s.arr("comments")) {
            JSONObject c = (JSONObject) x;
            if (c.getString("hid").equals(hid)) {
                all.add(c);
            }
        }
        return all;
    }

    static JSONObject hotelInfo(State s, JSONObject h, State.User u) {
        JSONObject br = s.brand(h.getString("brand"));
        JSONArray logos = new JSONArray();
        JSONArray imgs = new JSONArray();
        String[] kinds = {"外观", "大堂", "客房"};
        for (int i = 0; i < h.getIntValue("pics"); i++) {
            String url = s.url("/img/hotel_" + h.getString("hid") + "_" + i + ".png");
            logos.add(url);
            imgs.add(o("type", kinds[i % kinds.length], "name", h.getString("name") + kinds[i % kinds.length], "url", url));
        }
        JSONArray services = new JSONArray();
        StringBuilder names = new StringBuilder();
        for (Object sv : h.getJSONArray("services")) {
            String name = serviceName(s, String.valueOf(sv));
            services.add(o("icon", s.url("/img/service_" + sv + ".png"), "value", name));
            names.append(names.length() > 0 ? "、" : "").append(name);
        }
        List<JSONObject> rv = reviews(s, h.getString("hid"));
        JSONObject info = new JSONObject(true);
        info.put("hid", h.getString("hid"));
        info.put("fullName", h.getString("name"));
        info.put("shortName", h.getString("name").replace(br.getString("name"), "").replace("(", "").replace(")", ""));
        info.put("lat", h.getDoubleValue("lat"));
        info.put("lnt", h.getDoubleValue("lnt"));
        info.put("address", h.getString("address"));
        info.put("region", h.getString("city"));
        info.put("phone", h.getString("phone"));
        info.put("group", h.getString("brand"));
        info.put("hotelGroupName", br.getString("name"));
        info.put("specialVouchers", "");
        info.put("buildTime", h.getString("opened") + "年开业");
        info.put("service", names.toString());
        info.put("isFavorite", u != null && u.favourites.contains(h.getString("hid")) ? 1 : 0);
        info.put("detailChangeTime", State.time(s.started));
        info.put("hotelImg", o("hotelImgs", imgs));
        info.put("commentDetail", o("score", h.getString("score"), "cnt_total", String.valueOf(rv.size()), "status", rv.isEmpty() ? "0" : "1"));
        info.put("hotelLogos", logos);
        info.put("services", services);
        return info;
    }

    /** A rate plan: the standard rate, the rate with breakfast, or a corporate rate of a set the user bound. */
    static class Plan {
        String id;
        String name;
        int perNight;
        String desc;
    }

    /** The plans of a room for the user; the first is the standard rate. */
    static List<Plan> plans(State s, JSONObject h, JSONObject room, State.User u) {
        List<Plan> out = new ArrayList<Plan>();
        Plan std = new Plan();
        std.id = "std";
        std.name = room.getIntValue("breakfast") == 1 ? "标准价(含早)" : "标准价";
        std.desc = room.getIntValue("breakfast") == 1 ? "含双早" : "无早";
        out.add(std);
        if (room.getIntValue("breakfast") == 0) {
            Plan bf = new Plan();
            bf.id = "bf";
            bf.name = "含早套餐";
            bf.perNight = 40;
            bf.desc = "含双早";
            out.add(bf);
        }
        if (u != null && h.getIntValue("star") >= 4 && u.corps.containsKey(h.getString("brand"))) {
            JSONObject chain = chain(s, h.getString("brand"));
            for (String code : u.corps.get(h.getString("brand"))) {
                for (Object x : chain.getJSONArray("corps")) {
                    JSONObject c = (JSONObject) x;
                    if (c.getString("set_code").equals(code)) {
                        Plan p = new Plan();
                        p.id = "corp:" + code;
                        p.name = c.getString("set_name") + "协议价";
                        p.perNight = -1;
                        p.desc = std.desc;
                        out.add(p);
                    }
                }
            }
        }
        return out;
    }

    static Plan plan(State s, JSONObject h, JSONObject room, State.User u, String planId) {
        for (Plan p : plans(s, h, room, u)) {
            if (p.id.equals(planId == null || planId.isEmpty() ? "std" : planId)) {
                return p;
            }
        }
        return null;
    }

    /** Price of one room of this plan for the stay, yuan: corporate rates are 10% off the standard rate. */
    static int planPrice(JSONObject room, Plan p, String in, String out) {
        int std = State.stayPrice(room, in, out);
        if (p.perNight < 0) {
            return (int) Math.round(std * 0.9);
        }
        return std + p.perNight * State.nights(in, out);
    }

    static JSONObject roomGroup(State s, JSONObject h, String in, String out, State.User u) {
        boolean star = h.getIntValue("star") >= 4;
        int nights = State.nights(in, out);
        JSONArray rooms = new JSONArray();
        int min = -1;
        for (Object x : h.getJSONArray("rooms")) {
            JSONObject room = (JSONObject) x;
            int left = s.roomsLeft(h, room, in, out);
            List<Plan> plans = plans(s, h, room, u);
            JSONArray rows = new JSONArray();
            JSONArray corpRows = new JSONArray();
            int roomMin = -1;
            for (Plan p : plans) {
                int avg = planPrice(room, p, in, out) / nights;
                if (left > 0 && (roomMin < 0 || avg < roomMin)) {
                    roomMin = avg;
                }
                JSONObject row = roomRow(s, h, room, p, left, in, out);
                (p.id.startsWith("corp:") ? corpRows : rows).add(row);
            }
            if (roomMin > 0 && (min < 0 || roomMin < min)) {
                min = roomMin;
            }
            JSONObject r = new JSONObject(true);
            r.put("roomName", room.getString("name"));
            r.put("favRoomName", room.getString("name"));
            r.put("roomImg", s.url("/img/room_" + h.getString("hid") + "_" + room.getString("id") + ".png"));
            JSONArray imgs = new JSONArray();
            imgs.add(r.getString("roomImg"));
            r.put("roomImgs", imgs);
            r.put("folding", "0");
            int std = State.stayPrice(room, in, out) / nights;
            r.put("roomDesc", o("preffix", "￥", "middle", String.valueOf(roomMin > 0 ? roomMin : std), "suffix", left > 0 ? "起" : " 满房"));
            r.put("minPrice", price(roomMin > 0 ? roomMin : std, room.getIntValue("rack"), nights, true));
            if (star) {
                r.put("favorableRooms", rows);
                r.put("companyRooms", corpRows);
            } else {
                JSONObject main = rows.getJSONObject(0);
                r.put("booking", main.get("booking"));
                r.put("description", main.get("description"));
                rows.remove(0);
                rows.addAll(corpRows);
                r.put("favorableRooms", rows);
            }
            rooms.add(r);
        }
        JSONObject g = new JSONObject(true);
        g.put("checkIn", in);
        g.put("checkOut", out);
        g.put("checkInDesc", in.substring(5) + "入住 " + out.substring(5) + "离店 共" + nights + "晚");
        g.put("roomStatusChangeTime", State.now());
        g.put("dataStatus", 1);
        g.put("status", min > 0 ? 1 : 0);
        g.put("mpd", min > 0 ? "￥" + min + "起" : "");
        g.put("prompt", min > 0 ? "" : "所选日期已满房，换个日期试试");
        g.put(star ? "starHdRooms" : "hdRooms", rooms);
        // the seed's activity tags of the hotel's brand; roomTag: room id -> the tag types that apply to it
        JSONArray acts = new JSONArray();
        JSONObject roomTag = new JSONObject(true);
        for (Object x : s.arr("activityTags")) {
            JSONObject t = (JSONObject) x;
            if (t.getString("brand").equals(h.getString("brand"))) {
                acts.add(o("tagid", t.getString("tagid"), "tagType", t.getString("tagType"), "tag", t.getString("tag"), "title", t.getString("title"),
                        "theme", t.getString("theme"), "status", "1", "onlineStr", t.getString("onlineStr"), "offlineStr", t.getString("offlineStr"),
                        "activityLogo", s.url("/img/tag_" + t.getString("tagid") + ".png")));
                for (Object rid : t.getJSONArray("rooms")) {
                    String prev = roomTag.getString(String.valueOf(rid));
                    roomTag.put(String.valueOf(rid), prev == null ? t.getString("tagType") : prev + "," + t.getString("tagType"));
                }
            }
        }
        g.put("activityTag", acts);
        g.put("roomTag", roomTag);
        JSONArray special = new JSONArray();
        for (Object sv : h.getJSONArray("services")) {
            if ("pickup".equals(sv) || "breakfast".equals(sv)) {
                special.add(o("title", serviceName(s, String.valueOf(sv)), "theme", "本店提供" + serviceName(s, String.valueOf(sv)) + "，入住时向前台咨询", "activityLogo", s.url("/img/service_" + sv + ".png")));
            }
        }
        g.put("specialList", special);
        return g;
    }

    static JSONObject price(int perNight, int rack, int nights, boolean from) {
        return o("symbol", "￥", "price", String.valueOf(perNight), "priceDesc", String.valueOf(perNight),
                "priceSuffix", from ? "起" : nights > 1 ? "均" : "", "priceMarket", rack > perNight ? String.valueOf(rack) : "",
                "member", "", "memberPrices", new JSONArray());
    }

    static JSONObject roomRow(State s, JSONObject h, JSONObject room, Plan p, int left, String in, String out) {
        int nights = State.nights(in, out);
        int avg = planPrice(room, p, in, out) / nights;
        JSONObject row = new JSONObject(true);
        row.put("roomName", room.getString("name"));
        row.put("favRoomName", p.name);
        JSONObject booking = new JSONObject(true);
        booking.put("status", left > 0 ? 1 : 0);
        booking.put("roomId", room.getString("id"));
        booking.put("ratePlanId", p.id);
        booking.put("button", left > 0 ? "预订" : "满房");
        // "payment": "hotel" in the seed: paid at the hotel on arrival, nothing to pay in the app
        String payment = "hotel".equals(room.getString("payment")) ? "到店付" : "在线付";
        booking.put("paymentTypeDesc", left > 0 ? payment : "");
        booking.put("roomPrice", price(avg, room.getIntValue("rack"), nights, false));
        booking.put("tels", new JSONArray());
        booking.put("activityTags", new JSONArray());
        booking.put("imcookies", o("hid", h.getString("hid"), "roomId", room.getString("id"), "ratePlanId", p.id, "in", in, "out", out));
        row.put("booking", booking);
        JSONArray tags = new JSONArray();
        tags.add(o("content", p.desc, "colour", "#999999"));
        if (room.getIntValue("window") == 1) {
            tags.add(o("content", "有窗", "colour", "#999999"));
        }
        JSONArray descs = new JSONArray();
        descs.add(o("key", "面积", "value", room.getString("size") + "㎡"));
        descs.add(o("key", "床型", "value", room.getString("bed")));
        descs.add(o("key", "早餐", "value", p.desc));
        descs.add(o("key", "窗户", "value", room.getIntValue("window") == 1 ? "有窗" : "无窗"));
        row.put("description", o("roomName", p.name, "basicInfo", room.getString("size") + "㎡ " + room.getString("bed"),
                "roomNumDesc", left > 0 && left <= 3 ? "仅剩" + left + "间" : "", "paymentType", payment, "backCash", "",
                "tags", tags, "otherTags", new JSONArray(), "roomDescriptions", descs,
                "postscript", o("image", s.url("/img/help.png"), "content", o("title", "取消规则", "text", "入住前一天18:00前可免费取消，之后取消将扣除首晚房费"))));
        row.put("roomDesc", o("preffix", "￥", "middle", String.valueOf(avg), "suffix", ""));
        row.put("minPrice", price(avg, room.getIntValue("rack"), nights, false));
        return row;
    }

    // -------------------------------------------------------------------- search engine

    static Object search(State s, Backend.Req r) throws Exception {
        double lat = r.d("lat", 0);
        double lnt = r.d("lnt", 0);
        boolean hasPoint = Math.abs(lat) > 0.01 && Math.abs(lnt) > 0.01;
        JSONObject city = cityOf(s, null, r.p("geocode"), lat, lnt);
        String cn = city.getString("cityName");
        if (!hasPoint) {
            lat = State.cityLat(city);
            lnt = State.cityLnt(city);
        }
        String in = State.checkIn(r.p("checkIn"));
        String out = State.checkOut(in, r.p("checkOut"));
        boolean map = "map".equals(r.p("from"));
        String sort = r.p("sort", "0");
        String kw = r.p("keyword");
        String param = r.p("preferentialParam");
        JSONObject filter = r.json("filter");
        State.User u = r.optUser();

        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject h : s.hotelsIn(cn)) {
            if (matches(s, h, kw, filter, param, in, out)) {
                list.add(h);
            }
        }
        // a keyword that names no hotel (a place) filters nothing; it is where the point is
        if (list.isEmpty() && kw.length() > 0) {
            for (JSONObject h : s.hotelsIn(cn)) {
                if (matches(s, h, "", filter, param, in, out)) {
                    list.add(h);
                }
            }
        }
        if (map) {
            List<JSONObject> inside = new ArrayList<JSONObject>();
            for (JSONObject h : list) {
                if (State.distance(lat, lnt, h.getDoubleValue("lat"), h.getDoubleValue("lnt")) <= MAP_RADIUS_KM * 1000) {
                    inside.add(h);
                }
            }
            list = inside;
            sort = "1";
        }
        final double clat = lat;
        final double clnt = lnt;
        final Map<String, Integer> price = new HashMap<String, Integer>();
        for (JSONObject h : list) {
            price.put(h.getString("hid"), s.minPrice(h, in, out));
        }
        Comparator<JSONObject> byDistance = (x, y) -> Double.compare(
                State.distance(clat, clnt, x.getDoubleValue("lat"), x.getDoubleValue("lnt")),
                State.distance(clat, clnt, y.getDoubleValue("lat"), y.getDoubleValue("lnt")));
        Comparator<JSONObject> byPrice = (x, y) -> {
            int px = price.get(x.getString("hid"));
            int py = price.get(y.getString("hid"));
            return Integer.compare(px < 0 ? Integer.MAX_VALUE : px, py < 0 ? Integer.MAX_VALUE : py);
        };
        Comparator<JSONObject> byScore = (x, y) -> Double.compare(y.getDoubleValue("score"), x.getDoubleValue("score"));
        Comparator<JSONObject> full = (x, y) -> Boolean.compare(price.get(x.getString("hid")) < 0, price.get(y.getString("hid")) < 0);
        if ("1".equals(sort)) {
            Collections.sort(list, byDistance);
        } else if ("2".equals(sort)) {
            Collections.sort(list, byPrice);
        } else if ("3".equals(sort)) {
            Collections.sort(list, full.thenComparing(byPrice.reversed()));
        } else if ("4".equals(sort) || "BRAND_RECOMMEND".equals(param)) {
            Collections.sort(list, full.thenComparing(byScore));
        } else {
            // default: bookable first, then near, better rated
            Collections.sort(list, full.thenComparing((x, y) -> Double.compare(
                    State.distance(clat, clnt, x.getDoubleValue("lat"), x.getDoubleValue("lnt")) / 1000 - x.getDoubleValue("score"),
                    State.distance(clat, clnt, y.getDoubleValue("lat"), y.getDoubleValue("lnt")) / 1000 - y.getDoubleValue("score"))));
        }
        int start = Math.max(0, r.i("sinceId", 0));
        int count = Math.max(1, r.i("resultCount", 10));
        int end = Math.min(list.size(), start + count);
        JSONArray hls = new JSONArray();
        for (int i = start; i < end; i++) {
            hls.add(hotelItem(s, list.get(i), in, out, u, price.get(list.get(i).getString("hid"))));
        }
        JSONObject res = new JSONObject(true);
        res.put("mr", String.valueOf(map ? MAP_RADIUS_KM : 10));
        res.put("lat", String.valueOf(lat));
        res.put("lnt", String.valueOf(lnt));
        res.put("in", in);
        res.put("out", out);
        res.put("sh", "");
        res.put("sinceId", end < list.size() ? String.valueOf(end) : "0");
        res.put("total", String.valueOf(list.size()));
        if (map && list.isEmpty()) {
            res.put("mapMsg", "附近" + (int) MAP_RADIUS_KM + "公里内没有符合条件的酒店");
        }
        res.put("city", o("name", cn, "lat", String.valueOf(lat), "lnt", String.valueOf(lnt)));
        res.put("uicontrol", o("title", "", "hint", "搜索酒店名/地名/商圈", "searchbox", "1", "distance", "1"));
        res.put("hls", hls);
        if (list.isEmpty()) {
            return new Backend.Envelope(Backend.envelope(Backend.OK, "没有找到符合条件的酒店，换个条件试试", res));
        }
        return res;
    }

    static boolean matches(State s, JSONObject h, String kw, JSONObject filter, String param, String in, String out) {
        JSONObject br = s.brand(h.getString("brand"));
        if (kw.length() > 0) {
            String k = kw.toLowerCase();
            if (!(h.getString("name").toLowerCase().contains(k) || br.getString("name").toLowerCase().contains(k)
                    || h.getString("address").toLowerCase().contains(k) || h.getString("area").toLowerCase().contains(k))) {
                return false;
            }
        }
        if (param != null && param.startsWith("BRAND_") && !param.equals("BRAND_RECOMMEND")
                && !h.getString("brand").equals(param.substring(6))) {
            return false;
        }
        if ("TONIGHT".equals(param) && s.minPrice(h, State.today(), State.plusDays(State.today(), 1)) < 0) {
            return false;
        }
        // the filter panel sends brand codes, a brand picked on the keyword screen its name
        JSONArray brands = filter.getJSONArray("brand");
        if (brands != null && !brands.isEmpty() && !brands.contains(h.getString("brand")) && !brands.contains(br.getString("name"))) {
            return false;
        }
        JSONArray services = filter.getJSONArray("service");
        if (services != null) {
            for (Object sv : services) {
                if (!h.getJSONArray("services").contains(sv)) {
                    return false;
                }
            }
        }
        JSONArray roomTypes = filter.getJSONArray("roomType");
        if (roomTypes != null && !roomTypes.isEmpty()) {
            boolean any = false;
            for (Object rm : h.getJSONArray("rooms")) {
                for (Object t : roomTypes) {
                    any |= ((JSONObject) rm).getString("name").contains(String.valueOf(t));
                }
            }
            if (!any) {
                return false;
            }
        }
        JSONArray prices = filter.getJSONArray("price");
        if (prices != null && !prices.isEmpty()) {
            int p = s.minPrice(h, in, out);
            boolean any = false;
            for (Object key : prices) {
                for (Object x : s.arr("prices")) {
                    JSONObject range = (JSONObject) x;
                    if (range.getString("key").equals(String.valueOf(key)) && p >= range.getIntValue("min") && p < range.getIntValue("max")) {
                        any = true;
                    }
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    /** One hotel of the list, in the short names HotelsParser reads. */
    static JSONObject hotelItem(State s, JSONObject h, String in, String out, State.User u, int minPrice) {
        JSONObject br = s.brand(h.getString("brand"));
        int comments = commentCount(s, h.getString("hid"));
        JSONObject rack = null;
        for (Object x : h.getJSONArray("rooms")) {
            if (rack == null) {
                rack = (JSONObject) x;
            }
        }
        JSONArray tags = new JSONArray();
        for (Object sv : h.getJSONArray("services")) {
            tags.add(o("colour", "#3D9BE9", "content", serviceName(s, String.valueOf(sv))));
            if (tags.size() >= 3) {
                break;
            }
        }
        JSONArray right = new JSONArray();
        if (u != null && u.favourites.contains(h.getString("hid"))) {
            right.add(o("colour", "#FF7A00", "content", "已收藏"));
        }
        boolean booked = false;
        if (u != null) {
            for (State.Order o : s.orders.values()) {
                booked |= o.userId.equals(u.uid) && o.hid.equals(h.getString("hid")) && o.status != 1;
            }
        }
        JSONObject item = new JSONObject(true);
        item.put("hid", h.getString("hid"));
        item.put("na", h.getString("name"));
        item.put("la", h.getString("lat"));
        item.put("ln", h.getString("lnt"));
        item.put("mpd", minPrice > 0 ? "￥" + minPrice + "起" : "满房");
        item.put("mp", minPrice > 0 ? String.valueOf(minPrice) : "0");
        item.put("lg", s.url("/img/hotel_" + h.getString("hid") + "_0.png"));
        item.put("sv", "");
        item.put("hp", br.getString("name"));
        item.put("pt", "");
        item.put("score", h.getString("score"));
        item.put("nc", h.getString("score") + "分");
        item.put("ncn", comments + "条点评");
        item.put("st", minPrice > 0 ? "1" : "0");
        item.put("rt", "");
        item.put("act", "");
        item.put("star", h.getIntValue("star"));
        item.put("pc", Integer.parseInt(h.getString("opened")) >= 2020 ? "1" : "0");
        item.put("hot", h.getDoubleValue("score") >= 4.8 ? "1" : "0");
        item.put("isCurRsrv", booked ? "1" : "");
        item.put("couponDesc", "");
        item.put("hotelTypeName", starName(h.getIntValue("star")));
        item.put("miniLogoUrl", s.url(br.getString("logo")));
        item.put("displayDesc", booked ? "您预订过该酒店" : "");
        item.put("businessCircle", h.getString("area"));
        item.put("thumbnailUrl", "");
        item.put("gradeDesc", h.getDoubleValue("score") >= 4.7 ? "很好" : h.getDoubleValue("score") >= 4.3 ? "好" : "不错");
        item.put("hotelActivityDesc", "");
        item.put("goodComments", "");
        item.put("discountRate", "");
        item.put("logoSize", "");
        item.put("rack", rack == null ? "" : "￥" + rack.getString("rack"));
        item.put("leftTopIcon", "");
        item.put("tejiaimg_map", "");
        item.put("tags", tags);
        item.put("tagsRight", right);
        item.put("imcookies", o("hid", h.getString("hid"), "in", in, "out", out));
        return item;
    }

    // -------------------------------------------------------------------- helpers

    /** The city of a request: by name, else by geocode, else the one nearest the point, else the first. */
    static JSONObject cityOf(State s, String name, String geocode, double lat, double lnt) {
        JSONObject c = s.city(name);
        if (c == null) {
            c = s.cityByGeocode(geocode);
        }
        if (c == null && Math.abs(lat) > 0.01 && Math.abs(lnt) > 0.01) {
            c = s.nearestCity(lat, lnt);
        }
        return c == null ? s.cities.get(0) : c;
    }

    static String areaTag(String type) {
        return "biz".equals(type) ? "商圈" : "viewp".equals(type) ? "景点" : "station".equals(type) ? "车站" : "地铁";
    }

    static JSONObject placeOrHotel(State s, String city, String name) {
        for (JSONObject a : s.areas(city)) {
            if (a.getString("name").equals(name)) {
                return o("type", 1, "icon", s.url("/img/search_" + a.getString("type") + ".png"), "sitename", name,
                        "tag", areaTag(a.getString("type")), "location", a.getString("lat") + "," + a.getString("lnt"), "title", "大家都在搜");
            }
        }
        for (JSONObject h : s.hotelsIn(city)) {
            if (h.getString("name").equals(name)) {
                return hotelSuggestion(s, h);
            }
        }
        return null;
    }

    static JSONObject hotelSuggestion(State s, JSONObject h) {
        return o("type", 2, "icon", s.url("/img/search_hotel.png"), "sitename", h.getString("name"), "tag", "酒店",
                "hid", h.getString("hid"), "location", h.getString("lat") + "," + h.getString("lnt"), "title", "推荐酒店");
    }

    static JSONObject section(State s, String title, String seedKey, String icon) {
        JSONArray cond = new JSONArray();
        for (Object x : s.arr(seedKey)) {
            JSONObject e = (JSONObject) x;
            cond.add(o("key", e.getString("key"), "value", e.getString("name"), "icon", "", "type", ""));
        }
        return o("title", title, "normalicon", s.url("/img/funnel_" + icon + ".png"), "clickicon", s.url("/img/funnel_" + icon + "_on.png"), "condition", cond);
    }

    static JSONObject brandSection(State s, String city) {
        JSONArray cond = new JSONArray();
        for (Object x : s.arr("brands")) {
            JSONObject br = (JSONObject) x;
            boolean has = false;
            for (JSONObject h : s.hotelsIn(city)) {
                has |= h.getString("brand").equals(br.getString("key"));
            }
            if (has) {
                cond.add(o("key", br.getString("key"), "value", br.getString("name"), "icon", s.url(br.getString("logo")), "type", br.getString("type")));
            }
        }
        return o("title", "品牌", "normalicon", s.url("/img/funnel_brand.png"), "clickicon", s.url("/img/funnel_brand_on.png"), "condition", cond);
    }

    static String serviceName(State s, String key) {
        for (Object x : s.arr("services")) {
            JSONObject e = (JSONObject) x;
            if (e.getString("key").equals(key)) {
                return e.getString("name");
            }
        }
        return key;
    }

    static String starName(int star) {
        return star >= 5 ? "豪华型" : star == 4 ? "高档型" : star == 3 ? "舒适型" : "经济型";
    }

    static int commentCount(State s, String hid) {
        int n = 0;
        for (Object x : s.arr("comments")) {
            if (((JSONObject) x).getString("hid").equals(hid)) {
                n++;
            }
        }
        for (State.Order o : s.orders.values()) {
            if (o.hid.equals(hid) && o.review != null) {
                n++;
            }
        }
        return n;
    }

    static JSONObject chain(State s, String brandType) {
        for (Object x : s.arr("chains")) {
            JSONObject c = (JSONObject) x;
            if (c.getString("brandType").equals(brandType)) {
                return c;
            }
        }
        return null;
    }

    static JSONObject corpList(State s, State.User u, String bt) throws Backend.Fail {
        JSONObject chain = chain(s, bt);
        if (chain == null) {
            throw new Backend.Fail(Backend.FAILED, "不支持的酒店集团");
        }
        List<String> bound = u.corps.containsKey(bt) ? u.corps.get(bt) : new ArrayList<String>();
        JSONArray binding = new JSONArray();
        JSONArray can = new JSONArray();
        for (Object x : chain.getJSONArray("corps")) {
            JSONObject c = (JSONObject) x;
            JSONObject item = o("set_name", c.getString("set_name"), "set_code", c.getString("set_code"));
            (bound.contains(c.getString("set_code")) ? binding : can).add(item);
        }
        return o("brand_type", bt, "binding", binding, "canbinding", can,
                "nobind_desc", "绑定协议客户后可享受协议价", "binding_max", chain.getString("bindingMax"));
    }
}
