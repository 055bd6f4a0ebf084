/*
 * Runs the web booking flow for one hotel order. It fetches order parameters with OrderParamTask
 * and copies values from the returned parameter map into the Order. Unless a caller-supplied
 * OnWebOrderParamTaskFinish takes over, it then checks the hotel group's WebSession login state. A
 * logged-in user goes straight to a "verify_order" HttpTask; otherwise LoginHelper runs first, and
 * verification follows only if the session then reports a login. The verify response is merged
 * over the request parameters and fills price, guest and coupon data on the shared Order before
 * OnVerifyFinish receives it. The Order, the Hotel and one progress dialog are shared and mutated
 * across all of these asynchronous callbacks.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.text.TextUtils;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.Coupon;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.OrderParamTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.webhacker.ErrorToastHandler;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.LoginHelper;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 处理网络参数协议与网络验证的流程
 *
 */
public class HotelWebOrderVerify {
    ////    传入
    Activity activity;
    /**
     * Mutated in place by both the parameter step and the verify step, so callers holding this
     * Order see every field these callbacks write.
     */
    Order order;
    Hotel hotel;
    HotelDetailResult.Room room;
    ////    过程
    OnWebOrderParamTaskFinish mOnWebOrderParamTaskFinish;


    /**
     * A non-null callback replaces the built-in login and verify steps once parameters have
     * loaded.
     */
    public HotelWebOrderVerify(Activity activity, Order order, Hotel hotel, HotelDetailResult.Room room, OnWebOrderParamTaskFinish mOnWebOrderParamTaskFinish) {
        this.hotel = hotel;
        this.order = order;
        this.activity = activity;
        this.mOnWebOrderParamTaskFinish = mOnWebOrderParamTaskFinish;
    }


    /**
     * An EventBus subscriber method, delivered on the main thread. It restarts parameter
     * preparation only when the login succeeded and Constants.haveAccount() is true. It
     * unregisters in every case, so one registration handles exactly one login event.
     */
    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
        if (event.success && Constants.haveAccount()) {
            orderParamsPrepare();
        }
        //取消注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * 主流程1：先要判断是否已经登录。
     */
    public void orderParamsPrepare() {
        //创建获取下单参数的请求
        OrderParamTask task = new OrderParamTask(activity, order);
        // Keeps the dialog open so that the same dialog can be handed on to the login and verify
        // steps below, which dismiss it on their error paths.
        task.setNeedDissmissDialog(false);
        // Acts only on a stat of 1. It records a channel binding rule and seeds the group's
        // WebSession before the finish listener reads the parameters.
        task.addOnTaskLoadingListener(new InnmallTask.OnTaskLoadingListener<ActionParam>() {
            @Override
            public void onTaskLoading(ActionParam actionParam, InnmallTask task, Exception e) {
                if (actionParam == null || actionParam.getStat() != 1)
                    return;

                if (actionParam == null) return;
                /**
                 * 判断是否需要绑定渠道
                 */
                if (!TextUtils.isEmpty(actionParam.getRule()) && !TextUtils.equals(actionParam.getRule(), hotel.getGroupId())) {
                    Preferences.saveString(activity, "bindchannel_" + hotel.getGroupId(), actionParam.getRule());
                }
                // The session type is derived from the group of the hotel's hid and selects which
                // WebSession instance receives the data.
                int type = TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(hotel.getHid()));
                if (actionParam.getParams() == null) return;
                //只写入第一个有值的 session. 参数
                for (KeyValueModel m : actionParam.getParams()) {
                    // Only the first "session." key with a non-null value is written, and the loop
                    // then stops. For params [session.a=null, session.b=x, session.c=y], only
                    // session.b is stored.
                    if (m.getKey().startsWith("session.") && null != m.getValue()) {
                        WebSession.getInstance(InnmallAppContext.context, type).addSessionData(m.getKey(), m.getValue().toString());
                        break;
                    }
                }

            }
        });
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<ActionParam>() {
            @Override
            public void onTaskFinish(final ActionParam actionParam, InnmallTask task, Exception e) {
                // There are three outcomes. A null result shows an exception toast, a stat other
                // than 1 shows the server message, and a stat of 1 continues the booking.
                if (actionParam != null) {
                    if (actionParam.getStat() == 1) {
                        order.setWeborderForms(actionParam.getWeborderForms());
                        String loginType = "";
                        if (actionParam.getParams() != null) {
                            HashMap<String, Object> paramMap = actionParam.getParamMap();
                            if (paramMap != null) {
                                // loginType stays "" when the map has no logintype. That empty
                                // value is later passed to isLogin and decides the fallback error
                                // text.
                                if (paramMap.containsKey("logintype")) {
                                    loginType = paramMap.get("logintype").toString();
                                }
                                // The lowercase key wins. A camelCase-only value is also written
                                // back under "hotelid", so the map carries the lowercase key as
                                // well.
                                if (paramMap.containsKey("hotelid")) {
                                    order.setWebHotelId(paramMap.get("hotelid").toString());
                                } else if (paramMap.containsKey("hotelId")) {
                                    order.setWebHotelId(paramMap.get("hotelId").toString());
                                    paramMap.put("hotelid", order.getWebHotelId());
                                }
                                // Same rule as the hotel id: "roomtype" is preferred, and a
                                // "roomId"-only value is copied under "roomtype".
                                if (paramMap.containsKey("roomtype")) {
                                    order.setRoomType(paramMap.get("roomtype").toString());
                                } else if (paramMap.containsKey("roomId")) {
                                    order.setRoomType(paramMap.get("roomId").toString());
                                    paramMap.put("roomtype", order.getRoomType());
                                }
                                if (paramMap.containsKey("price_total")) {
                                    order.setTotalPrice(paramMap.get("price_total").toString());
                                }
                                // A value that does not parse is ignored, and the order keeps its
                                // previous room maximum.
                                if (paramMap.containsKey("roomNum")) {
                                    try {
                                        Integer num = Integer.parseInt(paramMap.get("roomNum").toString());
                                        order.setRoomMaxNum(num.intValue());
                                    } catch (Exception e1) {
                                    }
                                }
                                // A non-numeric ifCustomer is ignored in the same way.
                                if (paramMap.containsKey("ifCustomer")) {
                                    try {
                                        Integer b = Integer.parseInt(paramMap.get("ifCustomer").toString());
                                        order.setIfCustomer(b.intValue());
                                    } catch (Exception e1) {
                                    }
                                }
                            }
                        }
                        // An external callback short-circuits the flow: no login check or verify
                        // runs here, and the callback receives the still-open dialog.
                        if (mOnWebOrderParamTaskFinish != null) {
                            mOnWebOrderParamTaskFinish.onFinish(actionParam, order, hotel, task.getDialog());
                            return;
                        }
                        // Copied into a final local so the anonymous login callback below can read
                        // it.
                        final String finalLogintype = loginType;
                        if (WebSession.getInstance(activity, TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(hotel))).isLogin(loginType)) {
                            MA.onEvent("ordervalidation", MA.createMap("bindWhether", "已登录"));
                            verifyOrder(actionParam, task.getDialog());
                        } else { //login task
                            // The same dialog is handed to LoginHelper so that it stays visible
                            // through the login.
                            CustomProgressDialog dialog = task.getDialog();
                            HashMap<String, Object> paramMap = actionParam.getParamMap();
                            // Tags the login request as coming from an order before the map is
                            // given to LoginHelper.
                            if (paramMap != null)
                                paramMap.put("from", "order");

                            //先要登录或注册
                            new LoginHelper(activity, TypeUtils.hotelGroupTotype(hotel.getGroupId()),
                                    paramMap, true, null).login(actionParam.getParamMap(), new LoginHelper.OnLoginFinish() {
                                @Override
                                public void onLoginFinish(InnmallTask task, Map<String, Object> data, boolean result, String err) {
                                    // Success is judged by the session's login state for the same
                                    // login type, not by the result flag LoginHelper passes in.
                                    if (WebSession.getInstance(activity, TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(hotel))).isLogin(finalLogintype)) {
                                        verifyOrder(actionParam, task.getDialog());
                                        try {
                                            // A client_newregister value of 1 selects one
                                            // analytics label and any other value selects the
                                            // other. A parse failure skips only the analytics
                                            // call, because verifyOrder has already started.
                                            if (data != null && data.containsKey("client_newregister") && Integer.parseInt(data.get("client_newregister").toString()) == 1) {
                                                //从预订跳到登录成功下单
                                                MA.onEvent("ordervalidation", MA.createMap("bindWhether", "点预订后登录"));
                                            } else {
                                                //注册登录
                                                MA.onEvent("ordervalidation", MA.createMap("bindWhether", "注册登录"));
                                            }
                                        } catch (Exception e1) {
                                        }
                                    } else {
                                        // When neither an error text nor a login type is
                                        // available, a message is supplied. Debug builds say the
                                        // login type was not returned, and other builds show a
                                        // generic login-failure text.
                                        if (TextUtils.isEmpty(err) && TextUtils.isEmpty(finalLogintype)) {
                                            if (Constants.DEBUG) {
                                                err = "翻译接口没返回logintype~";
                                            } else {
                                                err = "登录失败，您可以尝试其他房型或稍候重试~";
                                            }
                                        }
                                        if (!TextUtils.isEmpty(err)) {
                                            MyToast.makeText(activity, err, MyToast.LENGTH_SHORT).show();
                                        }
                                        // Verification will not run on this path, so the dialog is
                                        // closed here.
                                        if (task.getDialog() != null) {
                                            task.getDialog().dismiss();
                                        }
                                    }
                                }
                            }, dialog);

                        }
                    } else {
                        // A stat other than 1 dismisses the dialog and shows the server's message.
                        if (task.getDialog() != null) {
                            task.getDialog().dismiss();
                        }
                        String mesg = actionParam.getMsg();
                        MyToast.showLoadFailText(activity, mesg);
                    }
                } else {
                    if (task.getDialog() != null) {
                        task.getDialog().dismiss();
                    }
                    // With no result, the exception is turned into a toast, falling back to the
                    // unknown-exception string resource.
                    ExceptionHandler.MyToastException(activity, e, R.string.unknow_exception);
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }


    /**
     * 主流程2.1：验价进行下单
     */
    public void verifyOrder(final ActionParam bookParams, final CustomProgressDialog dialog) {
        // Marks the order's booking type as 0 before verification; the success path sets it again.
        order.setBookingType(0);
        // The default handler opens OrderConfirmActivity only on a successful verify and ignores
        // failures.
        verifyOrder(bookParams, dialog, new OnVerifyFinish() {
            @Override
            public void onVerifyFinish(Order order, Hotel hotel, HashMap<String, Object> result, boolean success) {
                if (success)
                    OrderConfirmActivity.launch(activity, order, hotel, result, bookParams);
            }
        });
    }

    /**
     * 主流程2.3：共用的
     */
    public void verifyOrder(final ActionParam actionParam, final CustomProgressDialog dialog, final OnVerifyFinish onVerifyFinish) {

        // The verify request is bound to the hotel group's session type and reuses the caller's
        // dialog.
        HttpTask task = HttpTask.createInstance(activity, "verify_order", TypeUtils.hotelGroupTotype(hotel.getGroupId()));
        task.setDialog(dialog);
        // The base query comes from the order, and the parameter map is put over it afterwards. If
        // the order holds hotelid "H1" and the map holds "H2", then "H2" is sent.
        final HashMap<String, Object> queryParams = new HashMap<>();
        queryParams.put("hotelid", order.getWebHotelId());
        queryParams.put("checkin", order.getCheckIn());
        queryParams.put("checkout", order.getCheckOut());
        queryParams.put("roomcount", String.valueOf(order.getRoomNum()));
        queryParams.put("hotelname", order.getHotelName());
        queryParams.put("roomtypename", order.getRoomTypeName());
        if (actionParam != null && actionParam.getParams() != null) {
            queryParams.putAll(actionParam.getParamMap());
        }
        // When the parameters do not choose, the coupon is selected by default. The value is
        // written both to the query and to actionParam.
        if (!queryParams.containsKey("selectCoupon")) {
            queryParams.put("selectCoupon", "1");
            if (actionParam != null) {
                actionParam.put("selectCoupon", "1");
            }
        }

        task.addTaskQuery(queryParams);
        task.setmOnLoadingListener(new HttpTask.OnLoadingListener() {
            @Override
            public void onLoading(Map<String, Object> data, HttpTask task, int stat, String msg) {
                // On a stat of 1, the user rank comes from the response, or else from the session.
                // Any exception here is swallowed so that loading continues.
                if (stat == 1) {
                    try {
                        if (data.containsKey("session.userrank")) {
                            order.setUserRank(data.get("session.userrank").toString());
                        }
                        if (TextUtils.isEmpty(order.getUserRank())) {
                            order.setUserRank(WebSession.getInstance(InnmallAppContext.context, TypeUtils.hotelGroupTotype(hotel.getGroupId())).getValue("session.userrank"));
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });
        task.setOnFinishedListener(new HttpTask.OnFinishedListener() {
            @Override
            public void onFininshed(Map<String, Object> data, InnmallTask t, int stat, String msg) {
                // Success requires a stat of 1 and a non-null data map; everything else takes the
                // error branch.
                if (stat == 1 && data != null) {
                    // A response without a price counts as a failure. The raw data is passed on
                    // with false, and the dialog is left to the caller.
                    if (!data.containsKey("price_total")) {
                        MyToast.makeText(activity, "获取价格失败，请稍后重试~", MyToast.LENGTH_SHORT).show();
                        if (onVerifyFinish != null)
                            onVerifyFinish.onVerifyFinish(order, hotel, (HashMap<String, Object>) data, false);
                        return;
                    }
                    //成功 填入数据
                    HashMap<String, Object> result = new HashMap(15);
                    result.putAll(queryParams);//先放入请求参数，再由返回数据覆盖
                    result.putAll(data);
                    if (data.containsKey("price_total")) {
                        // The original price is captured here, before any coupon deduction or
                        // currency prefix is applied.
                        order.setTotalPrice(data.get("price_total").toString());
                        order.setOriTotalPrice(order.getTotalPrice());
                    }
                    if (data.containsKey("session.guestname")) {
                        order.setGuestName((String) data.get("session.guestname"));
                    }
                    if (data.containsKey("session.mobile")) {
                        order.setGuestPhone(data.get("session.mobile").toString());
                    }
                    // The guest name falls back from the response to the session's "session.name".
                    // Only when Constants.haveAccount() is true does it fall back further, to the
                    // stored "name" preference.
                    if (TextUtils.isEmpty(order.getGuestName())) {
                        order.setGuestName(WebSession.getInstance(InnmallAppContext.context, TypeUtils.hotelGroupTotype(hotel.getGroupId())).getValue("session.name"));
                    }
                    if (TextUtils.isEmpty(order.getGuestName()) && Constants.haveAccount()) {
                        order.setGuestName(Preferences.getString(InnmallAppContext.context, "name", ""));
                    }
                    // The phone falls back from the response to the session, and then to the
                    // "mobile" preference, with no account check.
                    if (TextUtils.isEmpty(order.getGuestPhone())) {
                        order.setGuestPhone(WebSession.getInstance(InnmallAppContext.context, TypeUtils.hotelGroupTotype(hotel.getGroupId())).getValue("session.mobile"));
                    }
                    if (TextUtils.isEmpty(order.getGuestPhone())) {
                        order.setGuestPhone(Preferences.getString(InnmallAppContext.context, "mobile", ""));
                    }
                    if (data.containsKey("session.userrank")) {
                        order.setUserRank(data.get("session.userrank").toString());
                    }
                    if (TextUtils.isEmpty(order.getUserRank())) {
                        order.setUserRank(WebSession.getInstance(InnmallAppContext.context, TypeUtils.hotelGroupTotype(hotel.getGroupId())).getValue("session.userrank"));
                    }
                    // The real check-in name and phone default to the guest's values only when
                    // they are still empty.
                    if (TextUtils.isEmpty(order.getRealCheckName())) {
                        order.setRealCheckName(order.getGuestName());
                    }
                    if (TextUtils.isEmpty(order.getRealCheckPhone())) {
                        order.setRealCheckPhone(order.getGuestPhone());
                    }
                    // The server's room count replaces the count the user asked for, unless the
                    // value does not parse.
                    if (data.containsKey("roomcount")) {//以它的房间量为准
                        try {
                            order.setRoomNum(Integer.parseInt(data.get("roomcount").toString()));
                        } catch (Exception e) {
                        }
                    }
                    if (data.containsKey("roomNum")) {
                        try {
                            order.setRoomMaxNum(Integer.parseInt(data.get("roomNum").toString()));
                        } catch (Exception e) {
                        }
                    }
                    if (data.containsKey("ifCustomer")) {
                        try {
                            order.setIfCustomer(Integer.parseInt(data.get("ifCustomer").toString()));
                        } catch (Exception e) {
                        }
                    }
                    // Cleared on every verify so that a coupon from an earlier response cannot
                    // carry over.
                    order.setCouponEngine(null);

                    if (data.containsKey("canUseCoupon")) {
                        String useCoupon = data.get("canUseCoupon").toString();
                        // Only "true" or "1" builds a Coupon from the optional hint, cashAmount,
                        // couponType and hint_abbr fields. Any other value leaves the coupon null.
                        if (TextUtils.equals(useCoupon, "true") || TextUtils.equals("1", useCoupon)) {
                            Coupon coupon = new Coupon();
                            if (data.containsKey("hint"))
                                coupon.setHint(data.get("hint").toString());
                            if (data.containsKey("cashAmount"))
                                coupon.setCashAmount(data.get("cashAmount").toString());
                            if (data.containsKey("couponType"))
                                coupon.setConponType(data.get("couponType").toString());
                            if (data.containsKey("hint_abbr"))
                                coupon.setHint_abbr(data.get("hint_abbr").toString());
                            order.setCouponEngine(coupon);
                        }
                    } else {
                        // Without a canUseCoupon field, the result is handed on with no
                        // selectCoupon entry.
                        result.remove("selectCoupon");
                    }
                    if (order.getCouponEngine() != null) {
                        //返现卷的类型是返现。优惠券类型默认是抵扣。
                        String conponType = order.getCouponEngine().getConponType();
                        //计算相应的价格
                        if (TextUtils.equals("1", result.containsKey("selectCoupon") ? result.get("selectCoupon").toString() : "1") && !TextUtils.isEmpty(order.getCouponEngine().getCashAmount())) {
                            // Cash-back coupons leave the price unchanged; every other type is
                            // deducted from the total.
                            if (!TextUtils.equals(conponType, "返现劵")) {//非返现劵的处理
                                try {
                                    // The difference is truncated to an int. For example, total
                                    // "300" and cash "20.5" give 279.5, which becomes "279". A
                                    // result of zero or less keeps the old total: total 20 with
                                    // cash 30 gives -10, so "20" stays. A non-numeric total or
                                    // amount throws, and the price is left as it is.
                                    int price = (int) (Float.parseFloat(order.getTotalPrice()) - Float.parseFloat(order.getCouponEngine().getCashAmount()));
                                    if (price > 0) {
                                        order.setTotalPrice(price + "");
                                    }
                                } catch (Exception e) {
                                }
                            }

                        }
                    }
                    // The ￥ prefix is added at most once. For example, "279" becomes "￥279", while
                    // "￥279" is left unchanged.
                    if (!TextUtils.isEmpty(order.getTotalPrice()) && !order.getTotalPrice().contains("￥")) {
                        order.setTotalPrice("￥" + order.getTotalPrice());
                    }
                    order.setChannelDesc(hotel.getBrand());
                    // The order and the merged result are passed to OrderUIItemCreator.setUIForm
                    // before the caller is notified.
                    OrderUIItemCreator.setUIForm(order, result);
                    order.setBookingType(0);
                    if (onVerifyFinish != null)
                        onVerifyFinish.onVerifyFinish(order, hotel, result, true);
                } else {
                    ErrorToastHandler.toastError(activity, msg, data);
                    if (onVerifyFinish != null)
                        onVerifyFinish.onVerifyFinish(order, hotel, null, false);
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

    /**
     * When this is supplied, it receives the loaded parameters and the open dialog in place of the
     * built-in login and verify steps.
     */
    public interface OnWebOrderParamTaskFinish {
        /**
         * 可以在创建单操作时应用
         *
         * @param result
         * @param order
         * @param hotel
         * @param dialog
         */
        public void onFinish(ActionParam result, Order order, Hotel hotel, CustomProgressDialog dialog);
    }

    /**
     * 验价完成监听
     */
    public interface OnVerifyFinish {
        /**
         * 验价完成，交给调动方处理好这些数据~
         *
         * @param order
         * @param hotel
         * @param result
         * @param verifySuccess 是否验价成功(不是code为1)
         */
        public void onVerifyFinish(Order order, Hotel hotel, HashMap<String, Object> result, boolean verifySuccess);
    }


}
