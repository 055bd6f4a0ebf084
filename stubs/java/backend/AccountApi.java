/* Part of the backend replacement for the app's server: accounts (SMS codes, password and SMS
 * login, merging the accounts of a phone, registration, password change and recovery, phone change,
 * logout, WeChat sign-in and binding). Every SMS it would send is written to the log. */
package backend;

import com.alibaba.fastjson.JSONObject;


import static backend.Backend.o;

class AccountApi {

    /** Points the inviter gets when the invited friend registers. */
    static final int INVITE_POINTS = 200;
    /** Value of the coupon a new user gets, yuan. */
    static final int WELCOME_COUPON = 50;

    static void register(final Backend b) {
        final State s = b.state;

        // send an SMS code; act 5 is for login (any phone), none for registering or changing a phone
        b.route("/user/union/sendpwdmsg", r -> {
            String phone = r.p("phone");
            if (!phone.matches("1\\d{10}")) {
                throw new Backend.Fail(Backend.FAILED, "请输入正确的手机号");
            }
            s.sendSms(phone, "5".equals(r.p("act")) ? "login" : "9".equals(r.p("act")) ? "merge" : "verify");
            return new JSONObject();
        });

        // login by password (phone or card number) or by SMS code; an unknown phone with a right code
        // registers; a phone whose accounts are to be merged (seed) is answered 9, and merged (type 9)
        // with the code sent with act 9, the name and the new password
        b.route("/user/union/authphone", r -> {
            String username = r.p("username");
            String secret = r.p("password");
            String authtype = r.p("authtype", "password");
            JSONObject merge = s.merges.get(username);
            State.User u;
            if ("9".equals(r.p("type"))) {
                if (merge == null) {
                    throw new Backend.Fail(Backend.FAILED, "该手机号无需合并账号");
                }
                if (!s.checkSms(username, r.p("code"))) {
                    throw new Backend.Fail(Backend.FAILED, "验证码错误");
                }
                s.merges.remove(username);
                u = s.userByPhone(username);
                if (u == null) {
                    u = newUser(s, username, null);
                }
                u.name = r.p("gstname");
                u.password = secret;
                b.log("MERGE " + username + " " + merge.getJSONArray("cards"));
            } else if ("authcode".equals(authtype)) {
                if (!s.checkSms(username, secret)) {
                    throw new Backend.Fail(Backend.FAILED, "验证码错误");
                }
                if (merge != null) {
                    return mergeFirst();
                }
                u = s.userByPhone(username);
                if (u == null) {
                    u = newUser(s, username, null);
                    b.log("REGISTER " + username + " by SMS login");
                }
            } else if (merge != null && secret.equals(merge.getString("password"))) {
                return mergeFirst();
            } else {
                u = byLogin(s, username);
                if (u == null || u.password == null || !u.password.equals(secret)) {
                    throw new Backend.Fail(Backend.FAILED, "账号或密码错误");
                }
            }
            if (!r.p("openId").isEmpty()) {
                u.wxOpenId = r.p("openId");
            }
            return signedIn(s, r, u);
        });

        b.route("/user/union/register", r -> {
            String phone = r.p("phone");
            String code = r.p("phoneVerifyCode");
            if (!phone.matches("1\\d{10}")) {
                throw new Backend.Fail(Backend.FAILED, "请输入正确的手机号");
            }
            if (s.userByPhone(phone) != null) {
                throw new Backend.Fail(3, "该手机号已注册，请直接登录");
            }
            if (r.p("password").length() < 6) {
                throw new Backend.Fail(Backend.FAILED, "密码至少6位");
            }
            if (!s.checkSms(phone, code)) {
                throw new Backend.Fail(Backend.FAILED, "验证码错误");
            }
            State.User u = newUser(s, phone, r.p("inviteCode"));
            u.password = r.p("password");
            // the registration form's name field: the user's name, shown as the nick too
            u.nick = r.p("nick", u.nick);
            u.name = r.p("nick");
            u.idcard = r.p("idcard");
            b.log("REGISTER " + phone + " card " + u.cardno);
            return o("cardno", u.cardno, "password", u.password);
        });

        // change the password: the old one must match
        b.route("/user/union/modifypwd", r -> {
            State.User u = r.user();
            if (!r.p("cardno").isEmpty() && byLogin(s, r.p("cardno")) != u) {
                throw new Backend.Fail(Backend.FAILED, "会员卡号不正确");
            }
            // signed in already: a wrong old password is told, not treated as a lost login
            if (u.password == null || !u.password.equals(r.p("oldpwd"))) {
                throw new Backend.Fail(Backend.FAILED, "原密码错误");
            }
            if (r.p("newpwd").length() < 6) {
                throw new Backend.Fail(Backend.FAILED, "新密码至少6位");
            }
            u.password = r.p("newpwd");
            return new JSONObject();
        });

        // forgotten password: with the registered name a new password is sent by SMS
        b.route("/user/union/modifyforgetmsg", r -> {
            String phone = r.p("phone");
            State.User u = s.userByPhone(phone);
            if (u == null) {
                throw new Backend.Fail(Backend.FAILED, "该手机号未注册");
            }
            if (!r.p("name").equals(u.name)) {
                throw new Backend.Fail(Backend.FAILED, "姓名与注册信息不符");
            }
            u.password = String.format("%06d", s.random.nextInt(1000000));
            b.log("SMS " + phone + " new password " + u.password);
            return new JSONObject();
        });

        b.route("/user/union/basephonemsg", r -> {
            State.User u = r.user();
            return o("oldPhone", u.phone, "tip_msg", "更换手机号需验证原手机号和新手机号", "tip_phone", mask(u.phone));
        });

        // change the phone: codes sent to the old and the new phone
        b.route("/user/union/userchgphone", r -> {
            State.User u = r.user();
            String oldPhone = r.p("oldPhone");
            String newPhone = r.p("newPhone");
            if (!oldPhone.equals(u.phone)) {
                throw new Backend.Fail(Backend.FAILED, "原手机号不正确");
            }
            if (!newPhone.matches("1\\d{10}")) {
                throw new Backend.Fail(Backend.FAILED, "请输入正确的新手机号");
            }
            if (s.userByPhone(newPhone) != null) {
                throw new Backend.Fail(Backend.FAILED, "新手机号已被使用");
            }
            if (!s.checkSms(oldPhone, r.p("oldVerifyCode")) || !s.checkSms(newPhone, r.p("newVerifyCode"))) {
                throw new Backend.Fail(Backend.FAILED, "验证码错误");
            }
            u.phone = newPhone;
            b.log("PHONE " + oldPhone + " -> " + newPhone);
            return new JSONObject();
        });

        // logout: the user token ends; the app goes on with its device token
        b.route("/user/union/logout", r -> {
            State.Session sess = r.session();
            if (sess != null && sess.userId != null) {
                // the token no longer stands for the user; a request still carrying it is asked to log in,
                // and device sign-in never hands it out again as the device's token
                sess.userId = null;
                sess.deviceId = null;
            }
            return new Backend.Envelope(Backend.envelope(Backend.OK, "success", new JSONObject()));
        });

        // WeChat sign-in: the code stands for a WeChat account; unbound accounts must bind a phone (10001)
        b.route("/wxpay/v1/authweixin", r -> {
            String openId = wxOpenId(r.p("code"));
            State.User u = null;
            for (State.User x : s.users.values()) {
                if (openId.equals(x.wxOpenId)) {
                    u = x;
                }
            }
            if (u == null) {
                return new Backend.Envelope(Backend.envelope(10001, "请绑定手机号", o("openId", openId)));
            }
            return signedIn(s, r, u);
        });

        // bind WeChat to the signed-in user
        b.route("/user/v1/authwx", r -> {
            State.User u = r.user();
            String openId = wxOpenId(r.p("code"));
            for (State.User x : s.users.values()) {
                if (x != u && openId.equals(x.wxOpenId)) {
                    throw new Backend.Fail(Backend.FAILED, "该微信已绑定其他账号");
                }
            }
            u.wxOpenId = openId;
            return o("token", r.token, "uid", u.uid, "openId", openId);
        });
    }

    /** The WeChat account a sign-in code stands for: each sign-in hands out a new code, "account-n". */
    static String wxOpenId(String code) throws Backend.Fail {
        if (code == null || code.isEmpty()) {
            throw new Backend.Fail(Backend.FAILED, "微信授权失败");
        }
        return code.lastIndexOf('-') > 0 ? code.substring(0, code.lastIndexOf('-')) : code;
    }

    static String mask(String phone) {
        return phone != null && phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    static State.User byLogin(State s, String username) {
        State.User u = s.userByPhone(username);
        if (u == null) {
            for (State.User x : s.users.values()) {
                if (username.equals(x.cardno)) {
                    u = x;
                }
                for (JSONObject c : x.cards) {
                    if (username.equals(c.getString("cardno"))) {
                        u = x;
                    }
                }
            }
        }
        return u;
    }

    /** A new user with the welcome coupon; a valid invite code credits the inviter. */
    static State.User newUser(State s, String phone, String inviteCode) {
        State.User u = s.newUser(phone);
        u.coupons.add(o("code", "CP" + u.uid, "title", WELCOME_COUPON + "元新人券", "value", WELCOME_COUPON, "min", 100,
                "used", 0, "expire", State.plusDays(State.today(), 30)));
        if (inviteCode != null && !inviteCode.isEmpty()) {
            for (State.User x : s.users.values()) {
                if (x != u && inviteCode.equalsIgnoreCase(x.inviteCode)) {
                    u.invitedBy = x.uid;
                    s.points(x, INVITE_POINTS, "邀请好友 " + mask(phone));
                    s.backend.log("INVITE " + x.phone + " invited " + phone + " +" + INVITE_POINTS + " points");
                }
            }
        }
        return u;
    }

    /** Stat 9: the phone's accounts are to be merged before it signs in. */
    static Object mergeFirst() {
        return new Backend.Envelope(Backend.envelope(9, "该手机号下有多个会员账号，请合并后登录", o("token", "", "uid", "")));
    }

    /** A user token; stat 10 when the user holds several level cards and has not chosen one. */
    static Object signedIn(State s, Backend.Req r, State.User u) {
        State.Session sess = s.newSession(StartApi.deviceId(r), u.uid);
        s.backend.log("LOGIN " + u.phone);
        JSONObject res = o("token", sess.token, "uid", u.uid, "openId", u.wxOpenId == null ? "" : u.wxOpenId);
        if (UserApi.cards(s, u).size() > 1 && u.currentCardId == null) {
            return new Backend.Envelope(Backend.envelope(10, "请选择会员卡", res));
        }
        return res;
    }
}
