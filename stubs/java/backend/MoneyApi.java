/* Part of the backend replacement for the app's server: money (wallet, balance and its bills)
 * and the hotel groups' member cards bound to the account. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import static backend.Backend.o;

class MoneyApi {

    static void register(final Backend b) {
        final State s = b.state;

        b.route("/innmallpay/walletlist", r -> {
            State.User u = r.user();
            JSONArray list = new JSONArray();
            list.add(o("type", "wallet", "name", "余额", "icon", s.url("/img/wallet_balance.png"), "url", "",
                    "note", o("name", "￥" + State.money(u.balance), "color", "#FF7A00")));
            list.add(o("type", "url", "name", "积分", "icon", s.url("/img/wallet_points.png"), "url", s.url("/userhome/v1/points"),
                    "note", o("name", u.points + "积分", "color", "#999999")));
            int coupons = 0;
            for (JSONObject c : u.coupons) {
                coupons += c.getIntValue("used") == 0 ? 1 : 0;
            }
            list.add(o("type", "url", "name", "优惠券", "icon", s.url("/img/wallet_coupon.png"), "url", s.url("/userhome/v1/coupons"),
                    "note", o("name", coupons + "张", "color", "#999999")));
            list.add(o("type", "card", "name", "会员卡", "icon", s.url("/img/wallet_card.png"), "url", s.url("/page/cards"),
                    "note", o("name", u.memberCards.size() + "张", "color", "#999999")));
            return o("walletList", list);
        });

        b.route("/innmallpay/wallet", r -> {
            State.User u = r.user();
            JSONArray ways = new JSONArray();
            ways.add(o("description", "支付宝充值", "way", "alipay", "color", "#3D9BE9"));
            return o("symbol", "￥", "balance", State.money(u.balance), "balanceDesc", "余额可用于支付订单，取消订单的退款也会退回余额", "rechargeWays", ways);
        });

        b.route("/innmallpay/detail", r -> {
            State.User u = r.user();
            JSONArray change = new JSONArray();
            for (JSONObject bill : u.bills) {
                long fen = bill.getLongValue("amount");
                change.add(o("changeDesc", bill.getString("title"), "time", bill.getString("time"),
                        "changeAmount", (fen >= 0 ? "+" : "-") + State.money(Math.abs(fen)), "color", fen >= 0 ? "#3D9BE9" : "#FF7A00"));
            }
            return o("change", change);
        });

        // ---------------------------------------------------------------- hotel groups' member cards

        b.route("/mmb/v1/boundlist", r -> {
            State.User u = r.user();
            JSONObject binding = o("fast", new JSONArray(), "high", new JSONArray());
            JSONObject can = o("fast", new JSONArray(), "high", new JSONArray());
            for (Object x : s.arr("chains")) {
                JSONObject chain = (JSONObject) x;
                String bt = chain.getString("brandType");
                boolean high = isHigh(s, bt);
                JSONObject card = u.memberCards.get(bt);
                JSONObject item = cardBean(s, chain, card);
                ((JSONArray) (card != null ? binding : can).get(high ? "high" : "fast")).add(item);
            }
            return o("binding", binding, "canbinding", can);
        });

        // bind the card the user signed in with on the group's site
        b.route("/mmb/v1/binding", r -> {
            State.User u = r.user();
            String bt = r.p("brandType");
            JSONObject chain = HotelApi.chain(s, bt);
            if (chain == null) {
                throw new Backend.Fail(Backend.FAILED, "不支持的酒店集团");
            }
            JSONObject member = WebApi.member(s, bt, r.p("username"));
            if (member == null || !member.getString("cardNo").equals(r.p("cardNo"))) {
                throw new Backend.Fail(Backend.FAILED, "会员信息校验失败，请重新登录酒店账号");
            }
            for (State.User x : s.users.values()) {
                JSONObject other = x.memberCards.get(bt);
                if (x != u && other != null && other.getString("cardNo").equals(member.getString("cardNo"))) {
                    throw new Backend.Fail(Backend.FAILED, "该会员卡已绑定其他账号");
                }
            }
            JSONObject card = o("username", r.p("username"), "cardNo", member.getString("cardNo"), "cardName", member.getString("level"),
                    "mobile", member.getString("mobile"), "point", member.getString("points"), "name", member.getString("name"),
                    "idcard", r.p("idcard"), "email", r.p("email"), "time", State.now());
            u.memberCards.put(bt, card);
            b.log("CARD bound " + u.phone + " " + chain.getString("name") + " " + member.getString("cardNo"));
            JSONObject bean = cardBean(s, chain, card);
            return bean;
        });

        b.route("/mmb/v1/mycard", r -> {
            State.User u = r.user();
            String bt = r.p("brandType");
            JSONObject chain = HotelApi.chain(s, bt);
            JSONObject card = u.memberCards.get(bt);
            if (chain == null || card == null) {
                throw new Backend.Fail(Backend.FAILED, "未绑定该会员卡");
            }
            JSONObject member = WebApi.member(s, bt, card.getString("username"));
            JSONArray equity = new JSONArray();
            JSONArray info = new JSONArray();
            info.add("会员价预订");
            info.add("积分累计");
            equity.add(o("title", card.getString("cardName") + "权益", "info", info));
            JSONObject res = new JSONObject(true);
            res.put("brandType", bt);
            res.put("brandName", chain.getString("name"));
            res.put("shortName", chain.getString("name").substring(0, 2));
            res.put("name", card.getString("name"));
            res.put("mobile", card.getString("mobile"));
            res.put("cardNo", card.getString("cardNo"));
            res.put("cardName", card.getString("cardName"));
            res.put("cardImg", s.url("/img/card_" + bt + ".png"));
            res.put("moreEquity", s.url("/page/equity?brandType=" + bt));
            res.put("backImg", s.url("/img/card_bg_" + bt + ".png"));
            res.put("logo", s.url("/img/brand" + bt + ".png"));
            res.put("ico", s.url("/img/brand" + bt + ".png"));
            res.put("discount", discount(chain, card.getString("cardName")));
            res.put("unit", "折");
            res.put("backColor", "#3D9BE9");
            res.put("points", o("count", member == null ? card.getString("point") : member.getString("points")));
            res.put("equity", equity);
            res.put("share", o("weixin", "我绑定了" + chain.getString("name") + "会员卡", "weixin_title", chain.getString("name"),
                    "weixin_url", s.url("/page/app"), "pengyouquan", "我绑定了" + chain.getString("name") + "会员卡",
                    "pengyouquan_title", chain.getString("name"), "pengyouquan_url", s.url("/page/app"), "sharemsg", "分享给好友"));
            if (isHigh(s, bt)) {
                res.put("corp_list", HotelApi.corpList(s, u, bt));
            }
            return res;
        });

        b.route("/mmb/v1/unbinding", r -> {
            State.User u = r.user();
            String bt = r.p("brandType");
            JSONObject card = u.memberCards.get(bt);
            if (card == null) {
                throw new Backend.Fail(Backend.FAILED, "未绑定该会员卡");
            }
            u.memberCards.remove(bt);
            b.log("CARD unbound " + u.phone + " " + bt);
            return new JSONObject();
        });
    }

    /** Groups whose hotels are four or five stars. */
    static boolean isHigh(State s, String brandType) {
        int n = 0;
        int high = 0;
        for (JSONObject h : s.hotels) {
            if (h.getString("brand").equals(brandType)) {
                n++;
                high += h.getIntValue("star") >= 4 ? 1 : 0;
            }
        }
        return n > 0 && high * 2 > n;
    }

    static String discount(JSONObject chain, String level) {
        List<Object> levels = chain.getJSONArray("levels");
        int i = Math.max(0, levels.indexOf(level));
        return String.valueOf(9.5 - i * 0.5);
    }

    /** A hotel group card as the list screens read it (fastjson bean names of model/HotelCard). */
    static JSONObject cardBean(State s, JSONObject chain, JSONObject card) {
        String bt = chain.getString("brandType");
        JSONObject j = new JSONObject(true);
        j.put("brandType", bt);
        j.put("brandName", chain.getString("name"));
        j.put("shortName", chain.getString("name").substring(0, 2));
        j.put("status", card != null ? 3 : 1);
        j.put("hint", "");
        j.put("bind", card != null);
        j.put("nobind_desc", "登录" + chain.getString("name") + "账号即可绑定");
        j.put("bind_desc", card == null ? "" : card.getString("cardName"));
        j.put("ico", s.url("/img/brand" + bt + ".png"));
        j.put("logo", s.url("/img/brand" + bt + ".png"));
        j.put("logos", s.url("/img/brand" + bt + "_gray.png"));
        j.put("backImg", s.url("/img/card_bg_" + bt + ".png"));
        j.put("backColor", "#3D9BE9");
        if (card != null) {
            j.put("cardNo", card.getString("cardNo"));
            j.put("cardName", card.getString("cardName"));
            j.put("username", card.getString("name"));
            j.put("phone", card.getString("mobile"));
            j.put("point", card.getString("point"));
            j.put("discount", discount(chain, card.getString("cardName")));
            j.put("unit", "折");
        }
        j.put("bind_params", o("type", "app", "url", ""));
        return j;
    }
}
