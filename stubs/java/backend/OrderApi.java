/* Part of the backend replacement for the app's server: booking (translate, activity, verify,
 * create, upload of web orders), paying (pay options, coupons, wallet balance, Alipay, WeChat Pay,
 * UnionPay, pay-channel notification), and orders (list, detail, cancel, delete, room choice). */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.o;

class OrderApi {

    /** Minutes an unpaid order is held. */
    static final int PAY_MINUTES = 30;
    /** Most rooms of one order. */
    static final int MAX_ROOMS = 5;
    static final String[][] ARRIVALS = {{"18:00前", "18:00"}, {"20:00前", "20:00"}, {"23:59前", "23:59"}};


    static void register(final Backend b) {
        final State s = b.state;

        // check a booking and give the form and the price
        b.route("/order/v1/verify", r -> {
            State.User u = r.user();
            Stay st = stay(s, r, u);
            if (st.left < st.rooms) {
                throw new Backend.Fail(3, st.left == 0 ? "该房型已满房，请选择其他房型" : "该房型仅剩" + st.left + "间");
            }
            return verifyResult(s, st, u, r);
        });

        // create the order from the checked booking; stat 15 asks the client to verify again
        b.route("/order/v1/create", r -> {
            State.User u = r.user();
            Stay st = stay(s, r, u);
            st.rooms = Math.max(1, Math.min(MAX_ROOMS, r.i("roomcount", 1)));
            if (st.left < st.rooms) {
                throw new Backend.Fail(15, "房态已变化，请重新确认");
            }
            JSONObject coupon = coupon(u, r.json("choiced").getString("selectCoupon"));
            int upgrade = upgradeLevel(s, st, u, r.json("choiced"));
            int total = st.total() - (coupon == null ? 0 : coupon.getIntValue("value")) + levelPrice(s, upgrade);
            String clientTotal = r.p("price_total").replace("￥", "");
            if (!clientTotal.isEmpty() && !clientTotal.equals(String.valueOf(total))) {
                throw new Backend.Fail(15, "价格已变化，请重新确认");
            }
            String names = r.p("guestname");
            String phone = r.p("contactphone");
            if (names.isEmpty()) {
                throw new Backend.Fail(Backend.FAILED, "请填写入住人姓名");
            }
            if (!phone.matches("1\\d{10}")) {
                throw new Backend.Fail(Backend.FAILED, "请填写正确的联系电话");
            }
            State.Order ord = new State.Order();
            ord.innerId = s.nextId("9");
            ord.outId = "H" + State.today().replace("-", "") + ord.innerId;
            ord.userId = u.uid;
            ord.hid = st.hotel.getString("hid");
            ord.roomId = st.room.getString("id");
            ord.ratePlanId = st.plan.id;
            ord.checkIn = st.in;
            ord.checkOut = st.out;
            ord.roomNum = st.rooms;
            ord.guestName = names;
            ord.contactPhone = phone;
            ord.total = total;
            ord.status = 0;
            ord.arrival = r.json("choiced").getString("arrivalTime");
            ord.atHotel = "hotel".equals(st.room.getString("payment"));
            ord.upgradeLevel = upgrade;
            if (coupon != null) {
                coupon.put("used", 1);
                ord.couponCode = coupon.getString("code");
                ord.couponValue = coupon.getIntValue("value");
            }
            s.orders.put(ord.innerId, ord);
            b.log("ORDER " + ord.innerId + " created " + u.phone + " " + st.hotel.getString("name") + " " + st.room.getString("name")
                    + " " + st.in + "~" + st.out + " x" + st.rooms + " ￥" + total);
            return o("outId", ord.outId, "innerId", ord.innerId, "status", ord.status, "statusDesc", statusDesc(ord),
                    "payInfo", payInfo(ord), "basicInfo", o("order_id", ord.outId, "price_total", String.valueOf(ord.total),
                            "userrank", levelName(s, u), "booking", booking(ord), "comment", null));
        });

        // an order booked on a hotel group's web site, stored so it shows in the list
        b.route("/order/v1/upload", r -> {
            State.User u = r.user();
            JSONObject h = s.hotelById.get(r.p("hid"));
            if (h == null) {
                throw new Backend.Fail(Backend.FAILED, "酒店不存在");
            }
            String inner = r.p("innerId");
            State.Order ord = inner.isEmpty() ? null : s.orders.get(inner);
            if (ord == null) {
                ord = new State.Order();
                ord.innerId = s.nextId("9");
                ord.userId = u.uid;
                s.orders.put(ord.innerId, ord);
            }
            ord.source = "web";
            ord.outId = r.p("order_id");
            ord.hid = h.getString("hid");
            JSONObject room = s.room(h, r.p("roomtype"));
            ord.roomId = room != null ? room.getString("id") : ((JSONObject) h.getJSONArray("rooms").get(0)).getString("id");
            ord.ratePlanId = "std";
            ord.checkIn = State.checkIn(r.p("checkin"));
            ord.checkOut = State.checkOut(ord.checkIn, r.p("checkout"));
            ord.roomNum = Math.max(1, r.i("roomcount", 1));
            ord.guestName = r.p("guestname", r.p("name"));
            ord.contactPhone = r.p("contactphone", r.p("mobile"));
            ord.total = (int) r.d("price_total", 0);
            ord.status = r.i("order_status", 0);
            b.log("ORDER " + ord.innerId + " uploaded " + u.phone + " " + h.getString("name") + " web order " + ord.outId);
            return o("innerId", ord.innerId);
        });

        // ---------------------------------------------------------------- paying

        b.route("/order/v1/payVerify", r -> {
            State.User u = r.user();
            State.Order ord = payable(s, own(s, u, r.p("innerId")));
            return payOptions(s, u, ord);
        });

        // pay: wholly from the wallet balance, or a signed Alipay request for what the balance does not cover
        b.route("/innmallpay/pay/impay/select", r -> {
            State.User u = r.user();
            State.Order ord = own(s, u, r.p("id"));
            if (ord.status != 0 || ord.payStatus != 0) {
                throw new Backend.Fail(Backend.FAILED, ord.payStatus == 1 ? "订单已支付" : "订单当前状态不能支付");
            }
            int due = due(ord);
            String method = r.p("payMethod");
            if ("balance".equals(method)) {
                if (u.balance < due * 100L) {
                    throw new Backend.Fail(Backend.FAILED, "余额不足");
                }
                s.bill(u, -due * 100L, "订单支付 " + s.hotelById.get(ord.hid).getString("name"), ord.innerId);
                paid(s, ord, "balance");
                return new Backend.Envelope(Backend.envelope(Backend.OK, "success", o("content", "", "sign", "")));
            }
            if (!"alipay".equals(method)) {
                throw new Backend.Fail(Backend.FAILED, "不支持的支付方式");
            }
            long useBalance = Math.min(u.balance, Math.max(0, (long) (r.d("cashPrice", 0) * 100)));
            long rest = due * 100L - useBalance;
            ord.pendingBalance = useBalance;
            ord.pendingChannel = "alipay";
            String content = "partner=\"hotelapp\"&out_trade_no=\"" + ord.innerId + "\"&subject=\"" + s.hotelById.get(ord.hid).getString("name")
                    + "\"&total_fee=\"" + State.money(rest) + "\"&notify_url=\"" + s.url("/pay/v1/notify") + "\"";
            b.log("PAY " + ord.innerId + " alipay " + State.money(rest) + (useBalance > 0 ? " + balance " + State.money(useBalance) : "") + " waiting");
            return o("content", content, "sign", sign(content));
        });

        // a signed Alipay request for a wallet recharge or other amount
        b.route("/innmallpay/alipay/trade/sign", r -> {
            State.User u = r.user();
            double fee = r.d("total_fee", 0);
            if (fee <= 0) {
                throw new Backend.Fail(Backend.FAILED, "金额不正确");
            }
            String no = s.nextId("R");
            u.pendingRecharges.put(no, Math.round(fee * 100));
            String content = "partner=\"hotelapp\"&out_trade_no=\"" + no + "\"&subject=\"钱包充值\"&total_fee=\"" + String.format("%.2f", fee)
                    + "\"&notify_url=\"" + s.url("/pay/v1/notify") + "\"";
            b.log("PAY " + no + " recharge " + u.phone + " alipay " + String.format("%.2f", fee) + " waiting");
            return o("content", content, "sign", sign(content));
        });

        b.route("/wxpay/pay/v1/unifiedOrder", r -> {
            State.User u = r.user();
            State.Order ord = own(s, u, r.p("order_id"));
            if (ord.status != 0 || ord.payStatus != 0) {
                throw new Backend.Fail(Backend.FAILED, "订单当前状态不能支付");
            }
            ord.pendingChannel = "wxpay";
            ord.pendingBalance = 0;
            String prepay = "wx" + ord.innerId + Long.toHexString(System.currentTimeMillis());
            String nonce = Long.toHexString(s.random.nextLong() & Long.MAX_VALUE);
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            b.log("PAY " + ord.innerId + " wxpay " + due(ord) + " waiting");
            // The appid and partnerid are fixed, and the sign is an MD5 of the prepay id, nonce
            // and timestamp followed by Backend.key(), unlike WeChat Pay, which signs the sorted
            // key=value pairs of appid, noncestr, package, partnerid, prepayid and timestamp with
            // the merchant key.
            return o("appid", "wx0000000000000000", "partnerid", "1000000000", "prepayid", prepay, "noncestr", nonce,
                    "timestamp", ts, "package", "Sign=WXPay", "sign", sign(prepay + nonce + ts));
        });

        b.route("/innmallpay/ylspay/make", r -> {
            State.User u = r.user();
            State.Order ord = own(s, u, r.p("innerId"));
            if (ord.status != 0 || ord.payStatus != 0) {
                throw new Backend.Fail(Backend.FAILED, "订单当前状态不能支付");
            }
            ord.pendingChannel = "unionpay";
            ord.pendingBalance = 0;
            b.log("PAY " + ord.innerId + " unionpay " + due(ord) + " waiting");
            return o("tn", "TN" + ord.innerId + System.currentTimeMillis() % 100000);
        });

        // the UnionPay client's result: the order counts as paid once the channel has told us
        b.route("/innmallpay/ylspay/payback", r -> {
            State.User u = r.user();
            State.Order ord = own(s, u, r.p("innerId"));
            if (ord.payStatus != 1) {
                throw new Backend.Fail(Backend.FAILED, "支付结果确认中，请稍后查看订单");
            }
            return o("tn", "");
        });

        b.route("/innmallpay/csesteel/trade/sign", r -> {
            State.User u = r.user();
            State.Order ord = payable(s, own(s, u, r.p("id")));
            ord.pendingChannel = "ctpay";
            ord.pendingBalance = 0;
            return o("link", s.url("/page/ctpay?innerId=" + ord.innerId + "&amount=" + due(ord)));
        });

        // the pay channel's notification: the money arrived (called by the channel, a test or a person)
        b.route("/pay/v1/notify", r -> {
            String no = r.p("out_trade_no", r.p("innerId"));
            State.Order ord = s.orders.get(no);
            State.Order credit = no.startsWith("ALIX") ? s.orders.get(no.substring(4)) : null;
            if (credit != null && "alix".equals(credit.pendingChannel)) {
                credit.alix = true;
                credit.status = 5;
                credit.pendingChannel = null;
                b.log("PAY " + credit.innerId + " alix credit granted");
                return new JSONObject();
            }
            if (ord != null) {
                if (ord.payStatus == 1) {
                    return new JSONObject();
                }
                State.User u = s.users.get(ord.userId);
                if (ord.pendingBalance > 0) {
                    if (u.balance < ord.pendingBalance) {
                        throw new Backend.Fail(Backend.FAILED, "余额不足");
                    }
                    s.bill(u, -ord.pendingBalance, "订单支付 " + s.hotelById.get(ord.hid).getString("name"), ord.innerId);
                }
                paid(s, ord, ord.pendingChannel == null ? r.p("channel", "alipay") : ord.pendingChannel);
                return new JSONObject();
            }
            for (State.User u : s.users.values()) {
                Long fen = u.pendingRecharges.remove(no);
                if (fen != null) {
                    s.bill(u, fen, "钱包充值", no);
                    return new JSONObject();
                }
            }
            throw new Backend.Fail(Backend.FAILED, "交易不存在");
        });

        // pay first (deposit) or in full, with points: the amount to pay now
        b.route("/order/v1/payFirstInfo", r -> {
            State.User u = r.user();
            State.Order ord = own(s, u, r.p("innerId"));
            int points = Math.max(0, r.i("points", 0));
            if (points > u.points) {
                throw new Backend.Fail(5001, "积分不足");
            }
            int yuan = points / 100;
            ord.pointsUsed = yuan * 100;
            return o("paynum", String.valueOf(Math.max(0, due(ord))), "pay_first", r.i("pay_first", 0));
        });

        // "stay first, pay later" credit: the page where the user authorises it
        b.route("/order/v1/selectAlix", r -> {
            State.User u = r.user();
            State.Order ord = own(s, u, r.p("innerId", r.p("id")));
            if (ord.status != 0 || ord.payStatus != 0 || ord.atHotel) {
                throw new Backend.Fail(Backend.FAILED, "订单当前状态不能使用先住后付");
            }
            if (r.p("username").trim().isEmpty() || !r.p("idcard").matches("\\d{17}[\\dXx]")) {
                throw new Backend.Fail(Backend.FAILED, "身份证号格式不正确");
            }
            ord.pendingChannel = "alix";
            ord.pendingBalance = 0;
            String uuid = "ALIX" + ord.innerId;
            b.log("PAY " + ord.innerId + " alix " + r.p("username") + " waiting");
            return o("uuid", uuid, "transfer_url", s.url("/page/alix?innerId=" + ord.innerId + "&uuid=" + uuid));
        });

        // the credit channel's page (a stand-in: it grants nothing itself); its links hand the result back to the app
        b.route("/page/alix", r -> {
            String back = "innmall://alipay_credit_id?uuid=" + r.p("uuid");
            return Backend.Raw.html(WebApi.html("先住后付", "<p>授权后可先入住后付款。</p><a href=\"" + back + "&isSuccess=true&decrease=0\">授权</a>"
                    + " <a href=\"" + back + "&isSuccess=false&errorCode=USER_CANCEL\">取消</a>"));
        });

        b.route("/order/v1/payResult", r -> {
            State.User u = r.user();
            State.Order ord = own(s, u, r.p("innerId"));
            // the credit counts once the channel has told us (its notify), not on the client's word
            if (!"true".equals(r.p("isSuccess")) || !ord.alix) {
                throw new Backend.Fail(Backend.FAILED, "授权未完成");
            }
            return new JSONObject();
        });

        // ---------------------------------------------------------------- orders

        b.route("/order/v1/list", r -> {
            State.User u = r.user();
            String status = r.p("status");
            List<State.Order> list = new ArrayList<State.Order>();
            for (State.Order ord : s.ordersOf(u)) {
                if (expired(ord)) {
                    cancel(s, ord, "超时未支付");
                }
                if (status.isEmpty()
                        || ("wait_paid".equals(status) && ord.status == 0 && ord.payStatus == 0 && !ord.atHotel)
                        || ("wait_evaluate".equals(status) && ord.status == 3 && ord.review == null)
                        || ("refund".equals(status) && ord.payStatus == 2)) {
                    list.add(ord);
                }
            }
            int start = Math.max(0, r.i("sinceId", 0));
            int size = Math.max(1, r.i("pageSize", 10));
            int end = Math.min(list.size(), start + size);
            JSONArray orders = new JSONArray();
            for (int i = Math.min(start, end); i < end; i++) {
                orders.add(listItem(s, list.get(i)));
            }
            return o("sinceId", end < list.size() ? String.valueOf(end) : "0", "orders", orders);
        });

        b.route("/order/v1/detail", r -> {
            State.User u = r.user();
            State.Order ord = null;
            if (!r.p("innerId").isEmpty()) {
                ord = own(s, u, r.p("innerId"));
            } else {
                for (State.Order x : s.ordersOf(u)) {
                    if (x.outId != null && x.outId.equals(r.p("orderId"))) {
                        ord = x;
                    }
                }
                if (ord == null) {
                    throw new Backend.Fail(Backend.FAILED, "订单不存在");
                }
            }
            if (expired(ord)) {
                cancel(s, ord, "超时未支付");
            }
            return detail(s, ord, u);
        });

        b.route("/order/v1/cancel", r -> {
            State.User u = r.user();
            State.Order ord = own(s, u, r.p("innerId"));
            if (ord.status != 0 && ord.status != 5) {
                throw new Backend.Fail(Backend.FAILED, "订单当前状态不能取消");
            }
            cancel(s, ord, "用户取消");
            return new JSONObject();
        });

        b.route("/order/v1/delete", r -> {
            State.User u = r.user();
            State.Order ord = own(s, u, r.p("innerId"));
            if (ord.status == 0 || ord.status == 5 || ord.status == 4) {
                throw new Backend.Fail(Backend.FAILED, "进行中的订单不能删除");
            }
            ord.deleted = true;
            return new JSONObject();
        });

        // room numbers of the hotel floor by floor, with those taken on the dates marked
        b.route("/order/v1/hotelRoomRest", r -> {
            State.User u = r.user();
            State.Order ord = own(s, u, r.p("innerId"));
            return roomLayout(s, ord, r.p("floor"), r.p("feature"));
        });

        b.route("/order/v1/chooseMasterRoom", r -> {
            State.User u = r.user();
            State.Order ord = own(s, u, r.p("orderId"));
            if (ord.status != 0 && ord.status != 5) {
                throw new Backend.Fail(Backend.FAILED, "订单当前状态不能选房");
            }
            JSONArray nos = r.arr("roomNos");
            if (nos.size() != ord.roomNum) {
                throw new Backend.Fail(Backend.FAILED, "请选择" + ord.roomNum + "间房");
            }
            List<String> free = freeRooms(s, ord);
            List<String> chosen = new ArrayList<String>();
            for (Object x : nos) {
                String no = String.valueOf(x);
                if (!free.contains(no) || chosen.contains(no)) {
                    throw new Backend.Fail(Backend.FAILED, "房间" + no + "已被选择，请重新选择");
                }
                chosen.add(no);
            }
            ord.roomNos = chosen;
            b.log("ROOMS " + ord.innerId + " " + chosen);
            return roomLayout(s, ord, "", "");
        });
    }

    // -------------------------------------------------------------------- a stay being booked

    static class Stay {
        JSONObject hotel;
        JSONObject room;
        HotelApi.Plan plan;
        String in;
        String out;
        int rooms;
        int left;

        int total() {
            return HotelApi.planPrice(room, plan, in, out) * rooms;
        }
    }

    static Stay stay(State s, Backend.Req r, State.User u) throws Backend.Fail {
        Stay st = new Stay();
        st.hotel = s.hotelById.get(r.p("hid"));
        if (st.hotel == null) {
            throw new Backend.Fail(Backend.FAILED, "酒店不存在");
        }
        st.room = s.room(st.hotel, r.p("roomId"));
        if (st.room == null) {
            throw new Backend.Fail(3, "房型不存在");
        }
        st.plan = HotelApi.plan(s, st.hotel, st.room, u, r.p("ratePlanId"));
        if (st.plan == null) {
            throw new Backend.Fail(3, "该价格已不可订");
        }
        st.in = State.checkIn(r.p("checkin", r.p("checkIn")));
        st.out = State.checkOut(st.in, r.p("checkout", r.p("checkOut")));
        st.rooms = Math.max(1, Math.min(MAX_ROOMS, r.i("roomNum", 1)));
        st.left = s.roomsLeft(st.hotel, st.room, st.in, st.out);
        return st;
    }

    static JSONObject verifyResult(State s, Stay st, State.User u, Backend.Req r) {
        int nights = State.nights(st.in, st.out);
        JSONObject choiced = r.json("choiced");
        JSONObject coupon = coupon(u, choiced.getString("selectCoupon"));
        int upgrade = upgradeLevel(s, st, u, choiced);
        int total = st.total() - (coupon == null ? 0 : coupon.getIntValue("value")) + levelPrice(s, upgrade);

        JSONArray rows = new JSONArray();
        rows.add(row("basic", "入住日期", md(st.in) + "-" + md(st.out) + " 共" + nights + "晚", null, null));
        rows.add(row("addRoom", "房间数", st.rooms + "间", null, o("maxNum", Math.min(MAX_ROOMS, st.left), "ifCustomer", 1)));
        rows.add(row("edit", "入住人", u.name, "guestname", null));
        rows.add(row("edit", "联系手机", u.phone, "contactphone", null));
        String arrival = choiced.getString("arrivalTime");
        JSONArray arrivals = new JSONArray();
        String arrivalShown = ARRIVALS[0][0];
        for (String[] a : ARRIVALS) {
            arrivals.add(o("key", a[0], "value", a[1]));
            if (a[1].equals(arrival)) {
                arrivalShown = a[0];
            }
        }
        rows.add(row("choice", "到店时间", arrivalShown, "arrivalTime", o("choice", arrivals, "tips", "房间将为您保留至到店时间")));
        JSONArray couponChoice = new JSONArray();
        couponChoice.add(o("key", "不使用优惠券", "value", "0"));
        for (JSONObject c : u.coupons) {
            if (c.getIntValue("used") == 0 && st.total() >= c.getIntValue("min")) {
                couponChoice.add(o("key", c.getString("title"), "value", c.getString("code")));
            }
        }
        if (couponChoice.size() > 1) {
            rows.add(row("choice", "优惠券", coupon == null ? "不使用优惠券" : coupon.getString("title"), "selectCoupon", o("choice", couponChoice)));
        }
        JSONArray priceRows = new JSONArray();
        JSONArray text = new JSONArray();
        String d = st.in;
        for (int i = 0; i < nights; i++) {
            int p = HotelApi.planPrice(st.room, st.plan, d, State.plusDays(d, 1));
            text.add(o("left", md(d), "middle", st.rooms + "间", "right", "￥" + p * st.rooms, "color", "#333333"));
            d = State.plusDays(d, 1);
        }
        if (coupon != null) {
            text.add(o("left", "优惠券", "middle", "", "right", "-￥" + coupon.getIntValue("value"), "color", "#FF7A00"));
        }
        if (upgrade > 0) {
            text.add(o("left", "会员升级", "middle", levelName(s, upgrade), "right", "￥" + levelPrice(s, upgrade), "color", "#333333"));
        }
        int rack = st.room.getIntValue("rack") * nights * st.rooms;
        JSONObject priceDetail = o("title", "房费明细", "text", text, "saveMoney", rack > total ? "已优惠￥" + (rack - total) : "", "tips", "");
        priceRows.add(row("priceDetail", "房费", "￥" + total, null, priceDetail));
        priceRows.add(row("window", "取消规则", "入住前一天18:00前免费取消", null,
                o("title", "取消规则", "detail", "入住前一天18:00前可免费取消；之后取消将扣除首晚房费，其余退回。")));
        JSONArray groups = new JSONArray();
        groups.add(o("name", "入住信息", "color", "#333333", "icon", "", "rows", rows));
        groups.add(o("name", "费用", "color", "#333333", "icon", "", "rows", priceRows));

        // notices: the first line is the title, bold "1" marks a bold line
        JSONArray cancelNotice = new JSONArray();
        cancelNotice.add(o("bold", "1", "notice", "取消规则", "color", "#333333"));
        cancelNotice.add(o("bold", "", "notice", "入住前一天18:00前可免费取消，之后取消扣除首晚房费", "color", "#999999"));
        JSONArray tipsNew = new JSONArray();
        tipsNew.add(o("bold", "1", "notice", "温馨提示", "color", "#333333"));
        tipsNew.add(o("bold", "", "notice", "请在" + PAY_MINUTES + "分钟内完成支付，超时订单将自动取消", "color", "#FF7A00"));
        JSONObject res = new JSONObject(true);
        res.put("tips", "");
        res.put("tips_new", tipsNew);
        res.put("cancel_notice", cancelNotice);
        res.put("orderInfo", o("priceDetail", priceDetail, "priceTip", "", "totalPrice", String.valueOf(total), "userRank", levelName(s, u),
                "memberShip", null, "channelName", s.brand(st.hotel.getString("brand")).getString("name"), "fnPrice", "", "integralPrice", ""));
        res.put("groups", groups);
        res.put("coupons", couponChoice.size() > 1 ? couponChoice : null);
        res.put("bookinfo", o("booking", o("caption", "入住", "text", cn(st.in) + "-" + cn(st.out), "desc", nights + "晚"),
                "room", o("caption", "房型", "text", st.room.getString("name") + (st.plan.id.equals("std") ? "" : " " + st.plan.name), "desc", st.room.getString("bed"))));
        res.put("upgradeVipCodeResult", "hotel".equals(st.room.getString("payment")) ? null : vipCodes(s, u));
        res.put("imcookies", o("hid", st.hotel.getString("hid"), "roomId", st.room.getString("id"), "ratePlanId", st.plan.id, "in", st.in, "out", st.out));
        return res;
    }

    static JSONObject row(String type, String key, String value, String name, JSONObject detail) {
        JSONObject r = o("type", type, "key", key, "value", value, "icon", "", "name", name);
        if (detail != null) {
            r.put("detail", detail);
        }
        return r;
    }

    static String md(String day) {
        return day.substring(5);
    }

    static String cn(String day) {
        return Integer.parseInt(day.substring(5, 7)) + "月" + Integer.parseInt(day.substring(8, 10)) + "日";
    }

    static String levelName(State s, State.User u) {
        return levelName(s, UserApi.current(s, u).getIntValue("level"));
    }

    static String levelName(State s, int level) {
        return s.arr("levels").getJSONObject(level).getString("name");
    }

    static int levelPrice(State s, int level) {
        return level > 0 ? s.arr("levels").getJSONObject(level).getIntValue("price") : 0;
    }

    /** Member levels above the user's that can be bought with an order paid online (seed levels[].price), or null at the top. */
    static JSONObject vipCodes(State s, State.User u) {
        int cur = UserApi.current(s, u).getIntValue("level");
        JSONArray codes = new JSONArray();
        JSONArray levels = s.arr("levels");
        for (int i = cur + 1; i < levels.size(); i++) {
            JSONObject l = levels.getJSONObject(i);
            if (l.getIntValue("price") <= 0 || UserApi.card(u, i) != null) {
                continue;
            }
            StringBuilder rights = new StringBuilder();
            for (Object x : l.getJSONArray("rights")) {
                rights.append(rights.length() > 0 ? "、" : "").append(((JSONObject) x).getString("title"));
            }
            codes.add(o("code", "L" + i, "title", "加￥" + l.getIntValue("price") + "升级为" + l.getString("name"), "tip", "本单起享" + rights,
                    "middle", "<b>升级为" + l.getString("name") + "</b>", "below", rights.toString(), "price", String.valueOf(l.getIntValue("price")),
                    "priceStr", "￥" + l.getIntValue("price"), "vipName", l.getString("name"), "defaultShow", codes.isEmpty() ? "1" : "0"));
        }
        return codes.isEmpty() ? null : o("detail", "随订单升级会员等级，支付后即享更多权益", "interiorTitle", "会员升级", "vipCodes", codes);
    }

    /** The level of the upgrade code chosen on the confirm screen (choiced.upgradeVipCode "L<level>"), 0 for none or one not offered. */
    static int upgradeLevel(State s, Stay st, State.User u, JSONObject choiced) {
        JSONObject offer = "hotel".equals(st.room.getString("payment")) ? null : vipCodes(s, u);
        String code = choiced.getString("upgradeVipCode");
        for (int i = 0; offer != null && code != null && i < offer.getJSONArray("vipCodes").size(); i++) {
            if (code.equals(offer.getJSONArray("vipCodes").getJSONObject(i).getString("code"))) {
                return Integer.parseInt(code.substring(1));
            }
        }
        return 0;
    }

    static JSONObject coupon(State.User u, String code) {
        if (code == null || code.isEmpty() || "0".equals(code)) {
            return null;
        }
        for (JSONObject c : u.coupons) {
            if (c.getString("code").equals(code) && c.getIntValue("used") == 0) {
                return c;
            }
        }
        return null;
    }

    // -------------------------------------------------------------------- money

    /** Yuan still to pay: the total less the points used (100 points a yuan). */
    static int due(State.Order o) {
        return Math.max(0, o.total - o.pointsUsed / 100);
    }

    /** The order if it can be paid online now; a paid, cancelled, pay-at-hotel or timed-out order is refused. */
    static State.Order payable(State s, State.Order ord) throws Backend.Fail {
        if (ord.status != 0 || ord.payStatus != 0 || ord.atHotel) {
            throw new Backend.Fail(Backend.FAILED, ord.payStatus == 1 ? "订单已支付" : ord.atHotel ? "到店付款的订单无需在线支付" : "订单当前状态不能支付");
        }
        if (expired(ord)) {
            cancel(s, ord, "超时未支付");
            throw new Backend.Fail(Backend.FAILED, "订单已超时取消");
        }
        return ord;
    }

    /** An app order, open and unpaid, that is to be paid online (not at the hotel, not on credit). */
    static boolean awaitsPay(State.Order o) {
        return o.status == 0 && o.payStatus == 0 && !o.alix && !o.atHotel && "app".equals(o.source);
    }

    static boolean expired(State.Order o) {
        return awaitsPay(o) && System.currentTimeMillis() > o.created + PAY_MINUTES * 60000L;
    }

    static void paid(State s, State.Order o, String channel) {
        State.User u = s.users.get(o.userId);
        if (o.pointsUsed > 0) {
            s.points(u, -o.pointsUsed, "订单抵扣");
        }
        o.payStatus = 1;
        o.status = 5;
        o.payMethod = channel;
        o.paidAmount = due(o);
        o.pendingChannel = null;
        o.pendingBalance = 0;
        if (o.upgradeLevel > 0 && UserApi.card(u, o.upgradeLevel) == null) {
            u.currentCardId = UserApi.addCard(u, o.upgradeLevel).getString("id");
        }
        s.points(u, o.total, "订单消费 " + s.hotelById.get(o.hid).getString("name"));
        s.backend.log("PAY " + o.innerId + " paid ￥" + o.paidAmount + " by " + channel);
    }

    /** Cancels; a paid order is refunded to the wallet, less the first night after 18:00 the day before check-in. */
    static void cancel(State s, State.Order o, String why) {
        State.User u = s.users.get(o.userId);
        if (o.payStatus == 1) {
            long refund = o.paidAmount * 100L;
            String deadline = State.plusDays(o.checkIn, -1) + " 18:00:00";
            if (State.now().compareTo(deadline) > 0) {
                JSONObject h = s.hotelById.get(o.hid);
                JSONObject room = s.room(h, o.roomId);
                refund = Math.max(0, refund - State.nightPrice(room, o.checkIn) * (long) o.roomNum * 100L);
            }
            if (refund > 0) {
                s.bill(u, refund, "订单退款 " + s.hotelById.get(o.hid).getString("name"), o.innerId);
            }
            o.payStatus = 2;
        }
        if (o.couponCode != null) {
            for (JSONObject c : u.coupons) {
                if (c.getString("code").equals(o.couponCode)) {
                    c.put("used", 0);
                }
            }
        }
        o.status = 1;
        o.roomNos = new ArrayList<String>();
        s.backend.log("ORDER " + o.innerId + " cancelled (" + why + ")");
    }

    static String sign(String content) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] d = md.digest((content + Backend.key()).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static JSONObject payOptions(State s, State.User u, State.Order ord) {
        JSONArray types = new JSONArray();
        // the name tells the whole balance, the value what this order can use of it
        types.add(o("type", "balance", "name", "钱包余额(￥" + State.money(u.balance) + ")", "value", String.valueOf(Math.min(u.balance / 100, due(ord))), "isFold", "0", "count", ""));
        types.add(o("type", "alipay", "name", "支付宝", "value", "", "isFold", "0", "count", ""));
        types.add(o("type", "wxpay", "name", "微信支付", "value", "", "isFold", "0", "count", ""));
        types.add(o("type", "unionpay", "name", "银联支付", "value", "", "isFold", "1", "count", ""));
        types.add(o("type", "alix", "name", "先住后付", "value", "", "isFold", "1", "count", ""));
        JSONObject h = s.hotelById.get(ord.hid);
        // pay channels of the hotel's brand (seed: brands[].payWays), e.g. the ctpay web pay
        JSONObject brand = s.brand(h.getString("brand"));
        JSONArray brandWays = brand == null ? null : brand.getJSONArray("payWays");
        for (int i = 0; brandWays != null && i < brandWays.size(); i++) {
            JSONObject w = brandWays.getJSONObject(i);
            types.add(o("type", w.getString("type"), "name", w.getString("name"), "value", "", "isFold", "1", "count", ""));
        }
        JSONArray rows = new JSONArray();
        rows.add(o("type", "text", "key", "酒店", "value", h.getString("name")));
        rows.add(o("type", "text", "key", "房型", "value", s.room(h, ord.roomId).getString("name") + " " + ord.roomNum + "间"));
        rows.add(o("type", "text", "key", "入离", "value", ord.checkIn + " 至 " + ord.checkOut));
        rows.add(o("type", "price", "key", "应付", "value", "￥" + due(ord)));
        JSONArray pays = new JSONArray();
        pays.add(o("payTypes", types, "paynum", String.valueOf(due(ord)), "pay_first", 0, "title", "在线支付",
                "cancel_notice", "入住前一天18:00前可免费取消", "pay_amount", String.valueOf(due(ord))));
        // stay now, pay later: the identity the credit is asked for, editable while the user has none on file
        JSONObject alix = o("title", "先住后付服务协议", "useRule", "授权支付宝信用，入住时无需付款###离店后按实际房费自动扣款",
                "username", u.name, "idcard", u.idcard, "canModify", u.idcard.isEmpty() ? "1" : "0");
        return o("params", new JSONArray(), "points", String.valueOf(u.points), "ratio", "100", "rows", rows, "alix", alix,
                "innmallPays", pays, "innerId", ord.innerId, "canclePayDesc", "请在" + PAY_MINUTES + "分钟内完成支付",
                "policyPoints", o("title", "积分抵扣", "desc", "100积分抵1元", "hint", "可用" + u.points + "积分"));
    }

    static JSONObject payInfo(State.Order o) {
        String before = State.time(o.created + PAY_MINUTES * 60000L);
        int countDown = (int) Math.max(0, (o.created + PAY_MINUTES * 60000L - System.currentTimeMillis()) / 1000);
        boolean online = !o.atHotel;
        return o("payStatus", o.payStatus == 1 ? 1 : 0, "payStatusDesc", o.payStatus == 1 ? "已支付" : o.payStatus == 2 ? "已退款" : o.status == 1 ? "" : online ? "待支付" : "到店付款",
                "payAmount", String.valueOf(due(o)), "payBeforeTime", o.payStatus == 0 && o.status == 0 && online ? before : "",
                "payCancelTime", before, "payType", online ? 1 : 2, "needPayDesc", online ? "在线支付" : "到店付款",
                "payCountDown", o.status == 0 && o.payStatus == 0 && online ? countDown : -1,
                "needPay", "app".equals(o.source) && !o.alix && online ? 2 : 0);
    }

    static JSONObject booking(State.Order o) {
        return o("caption", "入离日期", "desc", State.nights(o.checkIn, o.checkOut) + "晚", "text", cn(o.checkIn) + "-" + cn(o.checkOut));
    }

    static String statusDesc(State.Order o) {
        switch (o.status) {
            case 0:
                return o.payStatus == 0 && !o.alix && !o.atHotel ? "待支付" : "已预订";
            case 1:
                return "已取消";
            case 3:
                return "已离店";
            case 4:
                return "已入住";
            case 5:
                return o.alix ? "已担保" : "已支付";
            default:
                return "处理中";
        }
    }

    static String statusColor(State.Order o) {
        return o.status == 1 || o.status == 3 ? "#999999" : o.status == 0 ? "#FF7A00" : "#3D9BE9";
    }

    static State.Order own(State s, State.User u, String innerId) throws Backend.Fail {
        State.Order o = s.orders.get(innerId);
        if (o == null || !o.userId.equals(u.uid) || o.deleted) {
            throw new Backend.Fail(Backend.FAILED, "订单不存在");
        }
        if ((o.status == 5 || o.status == 4) && o.checkOut.compareTo(State.checkIn(null)) <= 0) {
            o.status = 3;
        }
        return o;
    }

    static JSONObject commentEntry(State.Order o) {
        if (o.status != 3) {
            return null;
        }
        boolean has = o.review != null;
        return o("type", "comment", "sort", "1", "title", has ? "已点评" : "点评酒店", "note", has ? "感谢您的点评" : "点评可得" + ReviewApi.REVIEW_POINTS + "积分",
                "notecolor", "#999999", "button", has ? "查看点评" : "去点评", "buttoncolor", "#3D9BE9", "borde", "1",
                "commentType", "0", "hasComment", has ? "1" : "0", "invoiceUrl", "");
    }

    static JSONObject listItem(State s, State.Order o) {
        JSONObject h = s.hotelById.get(o.hid);
        JSONObject room = s.room(h, o.roomId);
        JSONArray options = new JSONArray();
        if (o.status == 1 || o.status == 3) {
            options.add(o("type", "reBooking", "sort", "2", "title", "", "note", "", "button", "再次预订", "buttoncolor", "#3D9BE9", "borde", "1"));
        }
        if (o.status == 0 && o.payStatus == 0 && !o.atHotel) {
            options.add(o("type", "pay", "sort", "1", "title", "", "note", "待支付 ￥" + due(o), "notecolor", "#FF7A00", "button", ""));
        }
        JSONObject j = new JSONObject(true);
        j.put("innerId", o.innerId);
        // the outer id only for orders booked on a hotel group's site: the list opens those by it
        j.put("orderId", "web".equals(o.source) ? o.outId : "");
        j.put("hid", o.hid);
        j.put("hotelName", h.getString("name"));
        j.put("roomType", o.roomId);
        j.put("roomTypeDesc", room.getString("name"));
        j.put("checkIn", o.checkIn);
        j.put("checkOut", o.checkOut);
        j.put("checkInDesc", cn(o.checkIn) + "入住");
        j.put("checkOutDesc", cn(o.checkOut) + "离店");
        j.put("totalPrice", String.valueOf(o.total));
        j.put("payMode", o.atHotel ? "到店付" : "在线付");
        j.put("lat", h.getString("lat"));
        j.put("lnt", h.getString("lnt"));
        j.put("canComment", o.status == 3 && o.review == null ? 1 : 0);
        j.put("canCommentDesc", o.status == 3 && o.review == null ? "待点评" : "");
        j.put("comment", commentEntry(o));
        j.put("booking", booking(o));
        j.put("comments", options);
        j.put("status", o.status);
        j.put("roomNum", o.roomNum);
        j.put("refundForbidden", "N");
        j.put("statusDesc", statusDesc(o));
        j.put("statusDescColor", statusColor(o));
        j.put("logo", s.url("/img/hotel_" + o.hid + "_0.png"));
        j.put("createTime", State.time(o.created));
        j.put("canDel", o.status == 1 || o.status == 3 ? 1 : 0);
        j.put("delDesc", o.status == 1 || o.status == 3 ? "" : "进行中的订单不能删除");
        return j;
    }

    static JSONObject detail(State s, State.Order o, State.User u) {
        JSONObject h = s.hotelById.get(o.hid);
        JSONObject room = s.room(h, o.roomId);
        JSONObject br = s.brand(h.getString("brand"));
        // the status's tip, once (orderStatus.tips); only an order that the app can pay is told to pay
        String tips = awaitsPay(o) ? "请在" + State.time(o.created + PAY_MINUTES * 60000L).substring(11, 16) + "前完成支付"
                : o.status == 5 || o.atHotel && o.status == 0 ? "预订成功，请按时入住" : o.status == 1 ? (o.payStatus == 2 ? "订单已取消，款项已退回钱包" : "订单已取消") : "";
        JSONObject basic = new JSONObject(true);
        basic.put("innerId", o.innerId);
        basic.put("outid", o.outId);
        basic.put("hid", o.hid);
        basic.put("hotelPrefix", h.getString("brand"));
        basic.put("isFrontChooseRoom", "0");
        basic.put("hotelName", h.getString("name"));
        basic.put("roomName", room.getString("name"));
        basic.put("hotelAddress", h.getString("address"));
        basic.put("hotelTel", h.getString("phone"));
        basic.put("lat", h.getDoubleValue("lat"));
        basic.put("lnt", h.getDoubleValue("lnt"));
        basic.put("checkIn", o.checkIn);
        basic.put("checkOut", o.checkOut);
        basic.put("totalPrice", String.valueOf(o.total));
        basic.put("payMode", o.atHotel ? "到店付" : "在线付");
        basic.put("roomNum", o.roomNum);
        basic.put("createTime", State.time(o.created));
        basic.put("comment", commentEntry(o));
        if (o.status == 0 || o.status == 5) {
            basic.put("roomNo", o("type", "roomNo", "title", o.roomNos.isEmpty() ? "在线选房" : "已选房间", "note",
                    o.roomNos.isEmpty() ? "提前选择心仪的房间" : String.join(",", o.roomNos), "button", o.roomNos.isEmpty() ? "去选房" : "重新选房"));
        } else if (!o.roomNos.isEmpty()) {
            basic.put("roomNo", o("type", "roomNo", "title", "房间号", "note", String.join(",", o.roomNos), "button", ""));
        }
        basic.put("payInfo", payInfo(o));
        basic.put("userRank", levelName(s, u));
        basic.put("share", o("weixin", "我预订了" + h.getString("name"), "weixin_title", h.getString("name"), "weixin_url", s.url("/page/hotel?hid=" + o.hid),
                "pengyouquan", "我预订了" + h.getString("name"), "pengyouquan_title", h.getString("name"), "pengyouquan_url", s.url("/page/hotel?hid=" + o.hid),
                "sharemsg", "分享给好友"));
        basic.put("booking", booking(o));
        basic.put("discountRate", "");
        JSONArray rows = new JSONArray();
        rows.add(row("basic", "订单号", o.outId, null, null));
        rows.add(row("basic", "入住人", o.guestName, null, null));
        rows.add(row("basic", "联系手机", o.contactPhone, null, null));
        rows.add(row("basic", "房型", room.getString("name") + " " + o.roomNum + "间", null, null));
        if (o.arrival != null) {
            rows.add(row("basic", "到店时间", o.arrival + "前", null, null));
        }
        if (o.couponValue > 0) {
            rows.add(row("basic", "优惠券", "-￥" + o.couponValue, null, null));
        }
        if (o.upgradeLevel > 0) {
            rows.add(row("basic", "会员升级", levelName(s, o.upgradeLevel) + " ￥" + levelPrice(s, o.upgradeLevel), null, null));
        }
        rows.add(row("basic", "订单金额", "￥" + o.total, null, null));
        if (o.payStatus == 1 || o.payStatus == 2) {
            rows.add(row("basic", "支付方式", payName(o.payMethod), null, null));
        }
        JSONArray groups = new JSONArray();
        groups.add(o("name", "订单信息", "color", "#333333", "icon", "", "rows", rows));
        JSONObject res = new JSONObject(true);
        res.put("bookingType", 1);
        res.put("orderStatus", o("status", o.status, "statusDesc", statusDesc(o), "tips", tips, "color", statusColor(o), "refundForbidden", "N"));
        res.put("basicInfo", basic);
        res.put("channelName", br.getString("name"));
        res.put("userRank", levelName(s, u));
        res.put("groups", groups);
        res.put("tags", new JSONArray());
        return res;
    }

    static String payName(String m) {
        return "balance".equals(m) ? "钱包余额" : "alipay".equals(m) ? "支付宝" : "wxpay".equals(m) ? "微信支付" : "unionpay".equals(m) ? "银联" : "在线支付";
    }

    // -------------------------------------------------------------------- room choice

    /** Room numbers of the room type: floors 3 to 8, the type's rooms on every floor. */
    static List<String> roomNumbers(JSONObject h, String roomId) {
        List<String> out = new ArrayList<String>();
        JSONArray rooms = h.getJSONArray("rooms");
        int idx = 0;
        for (int i = 0; i < rooms.size(); i++) {
            if (rooms.getJSONObject(i).getString("id").equals(roomId)) {
                idx = i;
            }
        }
        for (int floor = 3; floor <= 8; floor++) {
            for (int k = 0; k < 4; k++) {
                out.add(String.format("%d%02d", floor, idx * 4 + k + 1));
            }
        }
        return out;
    }

    static List<String> freeRooms(State s, State.Order ord) {
        List<String> free = new ArrayList<String>(roomNumbers(s.hotelById.get(ord.hid), ord.roomId));
        for (State.Order o : s.orders.values()) {
            if (o != ord && o.hid.equals(ord.hid) && o.status != 1 && o.checkIn.compareTo(ord.checkOut) < 0 && o.checkOut.compareTo(ord.checkIn) > 0) {
                free.removeAll(o.roomNos);
            }
        }
        return free;
    }

    static String feature(String no) {
        int floor = Integer.parseInt(no.substring(0, no.length() - 2));
        return floor >= 7 ? "high" : floor <= 3 ? "low" : "normal";
    }

    static JSONObject roomLayout(State s, State.Order ord, String floorSel, String featureSel) {
        JSONObject h = s.hotelById.get(ord.hid);
        List<String> all = roomNumbers(h, ord.roomId);
        List<String> free = freeRooms(s, ord);
        String chosenFloor = floorSel;
        if (chosenFloor == null || chosenFloor.isEmpty()) {
            chosenFloor = ord.roomNos.isEmpty() ? all.get(0).substring(0, all.get(0).length() - 2) : ord.roomNos.get(0).substring(0, ord.roomNos.get(0).length() - 2);
        }
        JSONArray floors = new JSONArray();
        JSONArray rooms = new JSONArray();
        for (int floor = 3; floor <= 8; floor++) {
            String f = String.valueOf(floor);
            JSONArray points = new JSONArray();
            int k = 0;
            for (String no : all) {
                if (!no.substring(0, no.length() - 2).equals(f)) {
                    continue;
                }
                boolean ok = free.contains(no);
                // the room's four corners on the floor plan, "x,y" each
                int x1 = 10 + k * 22;
                int x2 = 30 + k * 22;
                JSONArray pts = new JSONArray();
                pts.add(x1 + ",20");
                pts.add(x2 + ",20");
                pts.add(x2 + ",60");
                pts.add(x1 + ",60");
                points.add(o("points", pts, "isOptional", ok ? "1" : "0", "roomno", no));
                k++;
                if (ok && f.equals(chosenFloor) && (featureSel == null || featureSel.isEmpty() || featureSel.equals(feature(no)))) {
                    rooms.add(o("feature", feature(no), "roomno", no, "descript", f + "层 " + ("high".equals(feature(no)) ? "高楼层" : "low".equals(feature(no)) ? "低楼层" : "中楼层")));
                }
            }
            floors.add(o("floorRoomUrl", s.url("/img/floor_" + h.getString("hid") + "_" + f + ".png"), "isChecked", f.equals(chosenFloor) ? "1" : "0",
                    "type", f, "name", f + "层", "roomPoints", points));
        }
        JSONArray features = new JSONArray();
        features.add(o("name", "高楼层", "type", "high"));
        features.add(o("name", "中楼层", "type", "normal"));
        features.add(o("name", "低楼层", "type", "low"));
        JSONObject room = s.room(h, ord.roomId);
        return o("floorRoomUrl", s.url("/img/floor_" + h.getString("hid") + ".png"),
                "hotelInfo", o("hotelName", h.getString("name"), "roomName", room.getString("name"), "roomNum", String.valueOf(ord.roomNum),
                        "checkIn", ord.checkIn, "checkOut", ord.checkOut),
                "features", features, "floors", floors, "rooms", rooms);
    }
}
