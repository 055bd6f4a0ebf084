/* Part of the backend replacement for the app's server: customer-service messages (stored, with
 * the service's reply) and the web-login report. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

import static backend.Backend.o;

class MiscApi {

    /** Replies of the service desk by keyword; the last is the default. */
    static final String[][] REPLIES = {
            {"退款", "取消已支付的订单后，款项会原路退回到您的钱包余额，可在钱包明细中查看。"},
            {"发票", "发票请在离店时向酒店前台索取。"},
            {"取消", "入住前一天18:00前可免费取消订单，之后取消将扣除首晚房费。"},
            {"积分", "每消费1元可得1积分，100积分可抵1元。"},
            {"", "您好，客服已收到您的消息，会尽快为您处理。"}};

    static void register(final Backend b) {
        final State s = b.state;

        // messages from the service newer than the timeline (milliseconds) the client holds
        b.route("/usermsg/v1/getNewMessages", r -> {
            State.User u = r.user();
            long since = 0;
            try {
                since = Long.parseLong(r.p("timeline"));
            } catch (Exception ignored) {
            }
            JSONArray msgs = new JSONArray();
            long last = since;
            for (JSONObject m : u.messages) {
                if (m.getIntValue("fromService") == 1 && m.getLongValue("at") > since) {
                    msgs.add(msgJson(s, m));
                    last = Math.max(last, m.getLongValue("at"));
                }
            }
            return o("timeline", String.valueOf(last), "msgs", msgs);
        });

        // optype 0: read
        b.route("/usermsg/v1/updateMessages", r -> {
            State.User u = r.user();
            int n = 0;
            for (String id : r.p("msgids").split(",")) {
                for (JSONObject m : u.messages) {
                    if (m.getString("msgid").equals(id.trim()) && r.i("optype", 0) == 0) {
                        m.put("read", 1);
                        n++;
                    }
                }
            }
            return o("count", n);
        });

        // the user's message (text or picture, multipart); the service answers it
        b.route("/usermsg/v1/uploadMessage", r -> {
            State.User u = r.user();
            String type = r.p("msgtype", "text");
            String text = r.p("text");
            Backend.Part image = r.files.get("image");
            JSONObject m = o("msgid", r.p("msgguid", UUID.randomUUID().toString()), "msgtype", "image".equals(type) ? "user_image" : "user_text",
                    "text", text, "fromService", 0, "read", 1, "at", System.currentTimeMillis(), "time", State.now());
            if (image != null && image.data.length > 0) {
                String path = "/img/msg/" + m.getString("msgid") + ".jpg";
                s.files.put(path, image.data);
                m.put("imgurl", path);
            } else if (text.trim().isEmpty()) {
                throw new Backend.Fail(Backend.FAILED, "消息内容不能为空");
            }
            u.messages.add(m);
            b.log("MESSAGE " + u.phone + " " + (image != null ? "[图片] " : "") + text);
            String reply = REPLIES[REPLIES.length - 1][1];
            for (String[] rp : REPLIES) {
                if (!rp[0].isEmpty() && text.contains(rp[0])) {
                    reply = rp[1];
                    break;
                }
            }
            JSONObject answer = o("msgid", UUID.randomUUID().toString(), "msgtype", "text", "text", reply, "fromService", 1, "read", 0,
                    "at", System.currentTimeMillis() + 1, "time", State.now(), "autoreply", 1);
            u.messages.add(answer);
            // the client reads this answer as the message model itself, not inside "result"
            JSONObject body = Backend.envelope(Backend.OK, "", msgJson(s, m));
            body.putAll(msgJson(s, m));
            return new Backend.Envelope(body);
        });

        // how a hotel group's web login went
        b.route("/webcfg/v1/webreport", r -> {
            b.log("WEBREPORT " + r.p("channel_id") + " " + r.p("action") + "/" + r.p("function") + " " + r.p("result")
                    + (r.p("errmsg").isEmpty() ? "" : " " + r.p("errmsg")) + " user " + r.p("loginname") + " data " + r.p("data"));
            return new JSONObject();
        });
    }

    static JSONObject msgJson(State s, JSONObject m) {
        return o("msgid", m.getString("msgid"), "msgtype", m.getString("msgtype"), "text", m.getString("text"),
                "link", "", "thumb", m.containsKey("imgurl") ? s.url(m.getString("imgurl")) : "",
                "imgurl", m.containsKey("imgurl") ? s.url(m.getString("imgurl")) : "", "autoreply", m.getIntValue("autoreply"),
                "title", "", "isSended", 1, "isReaded", m.getIntValue("read"), "sendTime", m.getString("time"));
    }
}
