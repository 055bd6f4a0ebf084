/* Part of the backend replacement for the app's server: the user (profile, level cards, user
 * centre, "more" page, favourites, invites, member rights). */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.o;

class UserApi {

    static final String LEVEL_COLOR = "#B8860B";
    static final String BAR_COLOR = "#F3E3B5";
    /** Invite cards each user can send. */
    static final int INVITES = 3;

    static void register(final Backend b) {
        final State s = b.state;

        // user centre: the user, the entries, the level cards and the ads
        b.route("/userhome/v1/homeinfo", r -> {
            State.User u = r.optUser();
            JSONObject res = new JSONObject(true);
            if (u != null) {
                res.put("user", userJson(s, u));
                JSONArray cards = new JSONArray();
                for (JSONObject c : cards(s, u)) {
                    cards.add(userJson(s, u, c));
                }
                res.put("cards", cards);
                res.put("signUrl", s.url("/page/sign"));
            }
            JSONArray items = new JSONArray();
            for (Object x : s.arr("userCenterItems")) {
                JSONObject it = (JSONObject) x;
                items.add(o("type", it.getString("type"), "itemtype", it.getString("itemtype"), "name", it.getString("name"),
                        "logo", s.url("/img/uc_" + it.getString("type") + ".png"), "url", s.url(it.getString("url")), "phone", it.getString("phone")));
            }
            res.put("items", items);
            JSONArray ads = new JSONArray();
            for (Object x : s.arr("banners")) {
                JSONObject a = (JSONObject) x;
                ads.add(o("imageUrl", s.url(a.getString("picUrl")), "redirectUrl", s.url(a.getString("url")), "needLogin", 0));
            }
            res.put("ads", ads);
            res.put("isShowWxLogin", "1");
            return res;
        });

        // the "more" page groups
        b.route("/userhome/v1/userabout", r -> {
            JSONArray groups = new JSONArray();
            JSONArray g1 = new JSONArray();
            g1.add(o("name", "推荐给好友", "type", "share", "weixin", o("data", "出门住酒店，用这个就够了", "title", "推荐一个订酒店的应用", "url", s.url("/page/app")),
                    "sms", "推荐一个订酒店的应用：" + s.url("/page/app"), "weibo", "推荐一个订酒店的应用：" + s.url("/page/app")));
            g1.add(o("name", "给我们评分", "type", "review"));
            g1.add(o("name", "意见反馈", "type", "feedback"));
            groups.add(g1);
            JSONArray g2 = new JSONArray();
            g2.add(o("name", "用户协议", "type", "link", "param", s.url("/page/agreement")));
            g2.add(o("name", "关于我们", "type", "link", "param", s.url("/page/about")));
            groups.add(g2);
            return new Backend.Envelope(Backend.envelope(Backend.OK, "", o("items", groups)));
        });

        // favourite hotels grouped by city
        b.route("/userhome/v1/myfavorites", r -> {
            State.User u = r.user();
            Map<String, JSONArray> byCity = new LinkedHashMap<String, JSONArray>();
            for (String hid : u.favourites) {
                JSONObject h = s.hotelById.get(hid);
                if (h == null) {
                    continue;
                }
                if (!byCity.containsKey(h.getString("city"))) {
                    byCity.put(h.getString("city"), new JSONArray());
                }
                byCity.get(h.getString("city")).add(o("hid", hid, "name", h.getString("name"), "address", h.getString("address"),
                        "logo", s.url("/img/hotel_" + hid + "_0.png"), "sv", "", "score", h.getString("score")));
            }
            JSONArray groups = new JSONArray();
            for (Map.Entry<String, JSONArray> e : byCity.entrySet()) {
                groups.add(o("group", e.getKey(), "hotels", e.getValue()));
            }
            return groups;
        });

        // profile edit: nick, name, e-mail, id card, company code (the phone changes elsewhere)
        b.route("/user/union/modify", r -> {
            State.User u = r.user();
            if (r.params.containsKey("phone") && r.p("phone").length() > 0 && !r.p("phone").equals(u.phone)) {
                throw new Backend.Fail(Backend.FAILED, "修改手机号请使用更换手机号功能");
            }
            if (r.p("email").length() > 0 && !r.p("email").contains("@")) {
                throw new Backend.Fail(Backend.FAILED, "邮箱格式不正确");
            }
            if (r.p("idcard").length() > 0 && !r.p("idcard").matches("\\d{17}[\\dXx]")) {
                throw new Backend.Fail(Backend.FAILED, "身份证号格式不正确");
            }
            if (r.params.containsKey("hotel_code") && r.p("hotel_code").length() > 0 && u.hotelCode.length() > 0
                    && !r.p("hotel_code").equals(u.hotelCode)) {
                throw new Backend.Fail(Backend.FAILED, "企业编号设置后不能修改");
            }
            // the profile's name field comes as "nick": it is the user's name
            if (r.params.containsKey("nick") && r.p("nick").length() > 0) {
                u.nick = r.p("nick");
                u.name = r.p("nick");
            }
            if (r.params.containsKey("email")) {
                u.email = r.p("email");
            }
            if (r.params.containsKey("idcard")) {
                u.idcard = r.p("idcard");
            }
            if (r.params.containsKey("hotel_code") && r.p("hotel_code").length() > 0) {
                u.hotelCode = r.p("hotel_code");
            }
            return new JSONObject();
        });

        // invite cards: one per invite the user may send; a sent one is used and names its friend
        b.route("/innmallOrder/order/v1/getInviteInfo", r -> {
            State.User u = r.user();
            JSONArray cards = new JSONArray();
            for (int i = 0; i < INVITES; i++) {
                JSONObject inv = i < u.invites.size() ? u.invites.get(i) : null;
                String remarks = inv == null ? "邀请好友注册，您得" + AccountApi.INVITE_POINTS + "积分"
                        : "已邀请 " + inv.getString("mobile") + (s.userByPhone(inv.getString("mobile")) != null ? "，好友已注册" : "");
                cards.add(o("cardUrl", s.url("/img/invite_card.png"), "typeUrl", s.url("/img/invite_type.png"), "stampUrl", s.url("/img/invite_stamp.png"),
                        "cardno", cards(s, u).isEmpty() ? u.cardno : current(s, u).getString("cardno"), "typedes", "好友邀请卡", "type", "invite",
                        "num", inv == null ? "1" : "0", "totalnum", "1",
                        "remarks", remarks, "remarksColor", "#FF7A00", "invite_code", u.inviteCode,
                        "accept_begin", State.today(), "accept_end", State.plusDays(State.today(), 90), "canInvite", inv == null ? "1" : "0"));
            }
            JSONArray descs = new JSONArray();
            descs.add("每位会员可邀请" + INVITES + "位好友");
            descs.add("好友用邀请码注册后，您获得" + AccountApi.INVITE_POINTS + "积分");
            return o("cards", cards, "descriptions", descs);
        });

        b.route("/innmallOrder/order/v1/invite", r -> {
            State.User u = r.user();
            String mobile = r.p("mobile");
            if (!mobile.matches("1\\d{10}")) {
                throw new Backend.Fail(Backend.FAILED, "请输入正确的手机号");
            }
            if (!r.p("invite_code").isEmpty() && !r.p("invite_code").equals(u.inviteCode)) {
                throw new Backend.Fail(Backend.FAILED, "邀请码不正确");
            }
            if (mobile.equals(u.phone) || s.userByPhone(mobile) != null) {
                throw new Backend.Fail(Backend.FAILED, "该手机号已注册");
            }
            for (JSONObject inv : u.invites) {
                if (inv.getString("mobile").equals(mobile)) {
                    throw new Backend.Fail(Backend.FAILED, "已邀请过该手机号");
                }
            }
            if (u.invites.size() >= INVITES) {
                throw new Backend.Fail(Backend.FAILED, "邀请卡已用完");
            }
            u.invites.add(o("mobile", mobile, "time", State.now()));
            b.log("SMS " + mobile + " invite " + u.inviteCode + " from " + u.phone);
            return new JSONObject();
        });

        // member rights: the levels as goods, with the user's current one
        b.route("/userhome/v1/member/rights", r -> {
            State.User u = r.optUser();
            JSONArray levels = s.arr("levels");
            int cur = u == null ? 0 : current(s, u).getIntValue("level");
            JSONArray goods = new JSONArray();
            for (int i = 0; i < levels.size(); i++) {
                JSONObject l = levels.getJSONObject(i);
                JSONArray rights = new JSONArray();
                JSONArray shortDesc = new JSONArray();
                for (Object x : l.getJSONArray("rights")) {
                    JSONObject rt = (JSONObject) x;
                    rights.add(o("desc", rt.getString("subTitle"), "gray", i > cur ? "1" : "0", "icon", s.url("/img/right_" + Math.abs(rt.getString("title").hashCode() % 10) + ".png"),
                            "name", rt.getString("title"), "subTitle", rt.getString("subTitle"), "title", rt.getString("title")));
                    shortDesc.add(rt.getString("title"));
                }
                goods.add(o("logo", s.url(l.getString("icon")), "goodsId", "L" + i, "isSale", l.getIntValue("price") > 0 ? "1" : "0",
                        "price", String.valueOf(l.getIntValue("price")), "salePrice", String.valueOf(l.getIntValue("price")),
                        "canUpgrade", i > cur && l.getIntValue("price") > 0 ? "1" : "0", "vipCode", "L" + i, "vipLevel", String.valueOf(i),
                        "goodsName", l.getString("name"), "rights", rights, "rightName", l.getString("name") + "权益", "rightShortDesc", shortDesc));
            }
            return o("currentVipLevel", String.valueOf(cur), "currentVipCode", "L" + cur, "currentVipName", levels.getJSONObject(cur).getString("name"),
                    "canUpgrade", cur < levels.size() - 1 ? "1" : "0", "showIndex", String.valueOf(cur), "title", "会员权益", "goods", goods);
        });

        // the level cards of the user, and switching between them
        b.route("/user/union/cardDetail", r -> {
            State.User u = r.user();
            JSONArray cards = new JSONArray();
            JSONObject cur = current(s, u);
            for (JSONObject c : cards(s, u)) {
                JSONObject l = s.arr("levels").getJSONObject(c.getIntValue("level"));
                cards.add(o("id", c.getString("id"), "vipName", l.getString("name"), "cardno", c.getString("cardno"),
                        "logo", s.url(l.getString("icon")), "status", c == cur && u.currentCardId != null ? "1" : "0"));
            }
            JSONArray tips = new JSONArray();
            tips.add(o("notice", "选择本次使用的会员卡，预订时按所选等级享受权益", "bold", "", "color", "#999999"));
            return o("title", "选择会员卡", "cards", cards, "tips", tips);
        });

        b.route("/user/union/cutCard", r -> {
            State.User u = r.user();
            for (JSONObject c : cards(s, u)) {
                if (c.getString("id").equals(r.p("id"))) {
                    u.currentCardId = c.getString("id");
                    return new JSONObject();
                }
            }
            throw new Backend.Fail(Backend.FAILED, "会员卡不存在");
        });
    }

    // ------------------------------------------------------------------ levels and cards

    /** Nights of the stays the user finished. */
    static int nights(State s, State.User u) {
        int n = 0;
        for (State.Order o : s.ordersOf(u)) {
            if (o.status == 3) {
                n += State.nights(o.checkIn, o.checkOut) * o.roomNum;
            }
        }
        return n;
    }

    /** The level cards of the user: one per level reached by nights or bought; the lowest always. */
    static List<JSONObject> cards(State s, State.User u) {
        JSONArray levels = s.arr("levels");
        int nights = nights(s, u);
        for (int i = 0; i < levels.size(); i++) {
            if (nights >= levels.getJSONObject(i).getIntValue("nights") && card(u, i) == null) {
                addCard(u, i);
            }
        }
        return u.cards;
    }

    static JSONObject card(State.User u, int level) {
        for (JSONObject c : u.cards) {
            if (c.getIntValue("level") == level) {
                return c;
            }
        }
        return null;
    }

    static JSONObject addCard(State.User u, int level) {
        JSONObject c = o("id", u.uid + "-" + level, "level", level, "cardno", u.cardno + level);
        u.cards.add(c);
        return c;
    }

    /** The card in use: the one the user chose, else the highest. */
    static JSONObject current(State s, State.User u) {
        JSONObject best = null;
        for (JSONObject c : cards(s, u)) {
            if (c.getString("id").equals(u.currentCardId)) {
                return c;
            }
            if (best == null || c.getIntValue("level") > best.getIntValue("level")) {
                best = c;
            }
        }
        return best;
    }

    static JSONObject userJson(State s, State.User u) {
        return userJson(s, u, current(s, u));
    }

    /** The user as model/User reads it, seen through one of the user's cards. */
    static JSONObject userJson(State s, State.User u, JSONObject card) {
        JSONArray levels = s.arr("levels");
        int lv = card.getIntValue("level");
        JSONObject level = levels.getJSONObject(lv);
        JSONArray rights = new JSONArray();
        for (Object x : level.getJSONArray("rights")) {
            JSONObject rt = (JSONObject) x;
            rights.add(o("title", rt.getString("title"), "subTitle", rt.getString("subTitle")));
        }
        int coupons = 0;
        for (JSONObject c : u.coupons) {
            if (c.getIntValue("used") == 0) {
                coupons++;
            }
        }
        JSONObject j = new JSONObject(true);
        j.put("uid", u.uid);
        j.put("userId", u.uid);
        j.put("name", u.name);
        j.put("phone", u.phone);
        j.put("email", u.email);
        j.put("idcard", u.idcard);
        j.put("cardno", card.getString("cardno"));
        j.put("cardId", card.getString("id"));
        j.put("pointTotal", String.valueOf(u.points));
        j.put("point", String.valueOf(u.points));
        j.put("couponsize", String.valueOf(coupons));
        j.put("vipName", level.getString("name"));
        j.put("vipIconUrl", s.url(level.getString("icon")));
        j.put("vipBgUrl", s.url(level.getString("bg")));
        j.put("vipRights", rights);
        j.put("hotel_code", u.hotelCode);
        j.put("canModifyHotel_code", u.hotelCode.length() == 0 ? 1 : 0);
        j.put("is_enterprise", u.hotelCode.length() == 0 ? 0 : 1);
        // a member above the first level holds rights that need the identity on file
        j.put("isUpdateUser", lv > 0 && u.idcard.isEmpty() ? 1 : 0);
        j.put("headImageUrl", s.url("/img/head_" + Math.abs(u.uid.hashCode() % 8) + ".png"));
        j.put("title", u.nick);
        j.put("upLevelDescColor", LEVEL_COLOR);
        j.put("progressbarColor", BAR_COLOR);
        j.put("end_date", State.plusDays(State.today(), 365));
        if (lv + 1 < levels.size()) {
            JSONObject next = levels.getJSONObject(lv + 1);
            int have = nights(s, u);
            int need = next.getIntValue("nights");
            j.put("upLevelDesc", "再住&{nights}晚即可升级为&{next_level_name}");
            j.put("nights", String.valueOf(Math.max(need - have, 0)));
            j.put("precent", (need == 0 ? 100 : Math.min(100, have * 100 / need)) + "%");
            j.put("next_level_name", next.getString("name"));
        } else {
            j.put("upLevelDesc", "");
            j.put("nights", "");
            j.put("precent", "");
            j.put("next_level_name", "");
        }
        return j;
    }
}
