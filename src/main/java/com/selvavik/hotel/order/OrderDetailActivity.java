/*
 * Shows one hotel order and lets the user pay, cancel, delete, rebook, choose a room or leave a
 * comment. The order comes in one of two ways: as a serialized extra, which is drawn at once, or
 * as an id that OrderDetailTask fetches. Orders with booking type 0 are first synced through an
 * HttpTask "query_order" request, and its success starts the server fetch. Each successful fetch
 * replaces the order field and redraws the screen through setOrderView, which can also start a
 * once-per-second payment countdown on mHandler. Cancel and delete actions go through dialogs and
 * tasks whose listeners update the order, post EventBus events and refresh again. mFinish then
 * closes the screen according to the launch mode.
 */
package com.selvavik.hotel.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.gyf.immersionbar.ImmersionBar;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.CommentCommitEvent;
import com.selvavik.hotel.event.OderDetailRefreshEvent;
import com.selvavik.hotel.event.OrderCancelEvent;
import com.selvavik.hotel.event.OrderListUpdateEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderComment;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.model.Share;
import com.selvavik.hotel.model.UploadOrderResult;
import com.selvavik.hotel.mvp.Comment.RatingComment.RatingCommentActivity;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.ShareHelper;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.ChooseRoomActivity;
import com.selvavik.hotel.view.HotelDetailActivity;
import com.selvavik.hotel.view.HotelRouteActivity;
import com.selvavik.hotel.view.HoteldetailActivityTagPopupView;
import com.selvavik.hotel.view.SplashActivity;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.HttpTaskConfigManager;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.database.OrderDBHelper;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.HuoliInputItem;
import com.selvavik.hotel.widget.InnScrollView;
import com.selvavik.hotel.widget.InnTextView;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NetBaseContainer;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshBase;
import com.selvavik.hotel.widget.PullToRefresh.PullToRefreshScrollView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is also the click listener for the comment, choose-room, address-route and phone
 * views, and it dispatches on the view id in onClick.
 */
public class OrderDetailActivity extends OrderBaseActivity implements OnClickListener {
    /**
     * Request codes passed to startActivityForResult. onActivityResult either refreshes the order
     * or opens payment, depending on which code comes back.
     */
    public static final int ACTIVITY_PAY_CODE = 1;
    public static final int ACTIVITY_TUJIA_CODE = 2;
    public static final int ACTIVITY_CHOOSE_ROOM_CODE = 3;
    /**
     * Launch modes stored in the "mode" extra. mFinish and the delete paths use them to decide
     * whether to return a result, clear the order screens or restart from SplashActivity.
     */
    public static final int ORDER_LIST = 0;// launch type
    public static final int ORDER_SUCCESS = 1;
    public static final int ORDER_PUSH = 2;
    /**
     * Message what value of the payment countdown, which mHandler reposts every second.
     */
    private static final int UPDATE_PAY_TIME = 1;
    @ViewInject(id = R.id.iv_title)
    ImageView iv_title;
    @ViewInject(id = R.id.tv_title)
    TextView tv_title;

    @ViewInject(id = R.id.content)
    View content;
    @ViewInject(id = R.id.NetBaseContainerView)
    NetBaseContainer mNetBaseContainer;
    @ViewInject(id = R.id.ll_tags)
    ViewGroup ll_tags;
    @ViewInject(id = R.id.tv_attention)
    TextView tv_attention;
    @ViewInject(id = R.id.ll_title)
    View ll_title;
    @ViewInject(id = R.id.confirmTipTV)
    ViewGroup confirmTipTV;
    @ViewInject(id = R.id.order_info_form)
    ViewGroup order_info_form;

    @ViewInject(id = R.id.hotelNum_tv)
    TextView hotelNum_tv;
    @ViewInject(id = R.id.days_tv)
    TextView days_tv;
    @ViewInject(id = R.id.price_tv)
    TextView price_tv;


    @ViewInject(id = R.id.roomType_tv)
    TextView roomType_tv;

    @ViewInject(id = R.id.discountRate_tv)
    TextView discountRate_tv;
    @ViewInject(id = R.id.begintime_date)
    TextView begintime_date;
    @ViewInject(id = R.id.endtime_date)
    TextView endtime_date;
    @ViewInject(id = R.id.hotelName_tv)
    TextView hotelName_tv;
    @ViewInject(id = R.id.hotelAddress_tv)
    InnTextView hotelAddress_tv;
    @ViewInject(id = R.id.hotelAddressNavi_tv)
    TextView hotelAddressNavi_tv;
    @ViewInject(id = R.id.tel_tv)
    TextView tel_tv;
    @ViewInject(id = R.id.telNav_tv)
    TextView telNav_tv;
    @ViewInject(id = R.id.orderStatus_tv)
    TextView orderStatus_tv;
    @ViewInject(id = R.id.orderStatus_tip_tv)
    TextView orderStatus_tip_tv;
    /**
     * Target view of the countdown text and its template containing ${time}. fillTipView or
     * setOrderView sets them, and mHandler reads both on every tick.
     */
    TextView mustpay_tip;
    String mustpayTip;
    @ViewInject(id = R.id.orderdetail_content_view)
    PullToRefreshScrollView orderdetail_content_view;

    @ViewInject(id = R.id.next_btn)
    TextView next_btn;
    @ViewInject(id = R.id.orderDeal_btn)
    TextView orderDeal_btn;
    @ViewInject(id = R.id.btn_chooseRoom)
    TextView btn_chooseRoom;
    @ViewInject(id = R.id.btn_comment)
    TextView btn_comment;

    @ViewInject(id = R.id.tv_chooseRoom)
    TextView tv_chooseRoom;
    @ViewInject(id = R.id.tv_chooseRoomTitle)
    TextView tv_chooseRoomTitle;

    @ViewInject(id = R.id.ll_chooseRoom)
    View ll_chooseRoom;
    @ViewInject(id = R.id.ll_comment)
    View ll_comment;
    @ViewInject(id = R.id.tv_comment)
    TextView tv_comment;
    @ViewInject(id = R.id.tv_commentTitle)
    TextView tv_commentTitle;


    /**
     * oid is set only when the screen is launched by id. RetryClick reuses it, and for orderType 1
     * it also becomes the outOid of fetched orders.
     */
    String oid;
    /**
     * Order being shown. Each successful OrderDetailTask replaces it outright, while the web query
     * and cancel listeners change it in place.
     */
    Order order;
    /**
     * Both flags reach the caller through mFinish. deleteOrder tells it the order is gone, and
     * orderStatusChange makes mFinish attach the updated order.
     */
    boolean deleteOrder = false;
    boolean orderStatusChange = false;
    /**
     * Payment deadline parsed from payBeforeTime. mHandler compares it with the current time on
     * every tick.
     */
    Date payDate;

    /**
     * Latest silent web query. It is kept so that a newer query, a local delete or a successful
     * cancel can cancel it before its result overwrites newer state.
     */
    HttpTask silenceDetailTask;
    /**
     * Keeps the automatic jump to ChooseRoomActivity in updateRoomNo to at most once per activity
     * instance, even though every refresh calls updateRoomNo again.
     */
    private boolean hasJumpChooseRoom = false;
    int mode=0;//launch mode
    /**
     * Book type passed to OrderDetailTask. When it is 1, the fetched order's outOid is set to oid.
     */
    int orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An order passed by a launch variant that takes an Order is shown immediately. Launches
        // by id leave order null here.
        order = (Order) getIntent().getSerializableExtra("order");
        mode = getIntent().getIntExtra("mode",0);
        orderType = getIntent().getIntExtra("orderType", 0);
        // ensureUI runs before the order checks, so a passed order is drawn without animation
        // before any network result arrives; with no order the content area is hidden instead.
        ensureUI();
        // Subscribes this activity to the onEventMainThread handlers for comment commits and
        // refresh requests.
        EventBus.getDefault().register(this);
        // Launch by id: fetch from the server with no progress dialog, because needDismiss false
        // turns setShowDialog off.
        if (order == null) {
            oid = getIntent().getStringExtra("oid");
            orderType = getIntent().getIntExtra("orderType", 0);
            startOrderdetailTask(oid, false);
        } else {
            // A passed order with booking type 0 is synced silently while the pull-to-refresh
            // indicator shows. Passed orders of other booking types are not refetched here.
            if (order.getBookingType() == 0) {
                startWebOrderDetailTask(true, false);
                orderdetail_content_view.setRefreshing(false, false);
            }
        }
    }

    /**
     * silence suppresses the dialog and the failure toast, and records the task in
     * silenceDetailTask. showDialog only matters when silence is false. Nothing happens unless the
     * order has booking type 0.
     */
    private void startWebOrderDetailTask(boolean silence, boolean showDialog) {
        if (order != null && order.getBookingType() == 0) {
            // status 2 means the task has finished
            if (silenceDetailTask != null && silenceDetailTask.getStatus() != 2)
                silenceDetailTask.cancel();
            // The group id for the request comes from the "rule" entry of the web info when it is
            // present and converts. A missing key or any exception during conversion falls back to
            // the group id of the order's hotel id.
            int hid = -1;
            if (order.getWebOrderInfo() != null && order.getWebOrderInfo().containsKey("rule")) {
                try {
                    hid = TypeUtils.hotelGroupTotype(order.getWebOrderInfo().get("rule").toString());
                } catch (Exception ex) {
                    hid = -1;
                }
            }
            if (hid == -1) {
                hid = TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(order.getHid()));
            }
            // Query task for the "query_order" action of the resolved group. In the silent case
            // the dialog is forced off afterwards, whatever showDialog said.
            HttpTask task = HttpTask.createInstance(getSelfContext(), "正在同步订单状态", "query_order", hid);
            task.setShowDialog(showDialog);
            if (silence) {
                task.setShowDialog(false);
                task.setSilence(true);
                silenceDetailTask = task;
            }
            task.setCareActivityDestroy(true);
            task.setmOnLoadingListener(new HttpTask.OnLoadingListener() {
                @Override
                public void onLoading(Map<String, Object> result, HttpTask httpTask, int resultCode, String resultMsg) {
                    // On a successful load (resultCode 1), the returned map updates the status
                    // text and code, then is merged into the web info. Later queries and the
                    // cancel request therefore send the new values. order_status must be a numeric
                    // string that fits in a short, or parseShort throws.
                    if (resultCode == 1 && result != null) {
                        if (result.containsKey("order_status_desc")) {
                            order.setStatusDesc(result.get("order_status_desc").toString());
                        }
                        if (result.containsKey("order_status")) {
                            order.setStatus(Short.parseShort(result.get("order_status").toString()));
                        }
                        if (order.getWebOrderInfo() != null) {
                            order.getWebOrderInfo().putAll(result);
                        }
                        //保存本次
                        OrderUtil.handlPayCountDown(order);
                        // After the pay countdown helper runs on the merged order, the order is
                        // uploaded. A stat of 1 adopts the returned inner id as the order id, and
                        // the follow-up server fetch in OnWebOrderDetailFinished uses that id.
                        UploadOrderResult rslt = UploadOrderTask.upload(order);
                        if (rslt != null) {
                            if (rslt.getStat() == 1) {
                                order.setOrderId(rslt.getInnerId());
                            }
                        }
                        // Local orders are also written back to the order database, so reopening
                        // them shows the synced status.
                        if (order.isLocalOrder()) {
                            OrderDBHelper.getInstance(getSelfContext()).updateOrder(order);
                        }
                    }
                }
            });
            // Success starts the server fetch by order id. Failure stops the refresh indicator.
            task.setOnFinishedListener(new OnWebOrderDetailFinished(silence));
            // Parameters are the web hotel id, the outer order id and the session's stored
            // credentials for the group. The web info is copied in afterwards, so its keys
            // override any of these with the same name, and "logintype" is always removed last.
            Map<String, Object> param = new HashMap<>(10);
            param.put("hotelid", order.getWebHotelId());
            param.put("order_id", order.getOutOid());
            WebSession session = WebSession.getInstance(getSelfContext(), hid);
            param.put("username", session.getLocalValue("username"));
            String pw = session.getLocalValue("passwd");
            param.put("passwd", pw);
            if (order.getWebOrderInfo() != null) {
                param.putAll(order.getWebOrderInfo());
            }
            param.remove("logintype");
            task.addTaskQuery((HashMap<String, Object>) param);
            TaskManager.getInstance().executeTask(task);
        }
    }

    /**
     * Overload chain. The defaults are a standard dialog text, no reused dialog and showDialog
     * true, and every form ends in the five-argument version.
     */
    private void startOrderdetailTask(String oid) {
        startOrderdetailTask(oid, true);
    }

    private void startOrderdetailTask(String oid, boolean needDisMiss) {
        startOrderdetailTask(oid, "正在查询", needDisMiss);
    }

    private void startOrderdetailTask(String oid, String dialogText, boolean needDismiss) {
        startOrderdetailTask(oid, dialogText, null, needDismiss);
    }

    private void startOrderdetailTask(String oid, String dialogText, CustomProgressDialog dialog) {
        startOrderdetailTask(oid, dialogText, dialog, true);
    }

    /**
     * needDismiss only controls setShowDialog. A passed dialog, such as the one a cancel task
     * leaves open, is reused with the new text, so the user sees one continuous progress dialog.
     */
    private void startOrderdetailTask(String oid, String dialogText, CustomProgressDialog dialog, boolean needDismiss) {
        int bookType = this.orderType;
        OrderDetailTask task = new OrderDetailTask(this, dialogText, oid, bookType);
        task.addOnTaskFinishedListener(new OrderDetailTaskCompleted());
        task.setShowDialog(needDismiss);
        if (dialog != null) {
            dialog.setMessage(dialogText);
            task.setDialog(dialog);
        }
        TaskManager.getInstance().executeTask(task);
    }

    /**
     * Marks the comment as submitted on the local order. The next tap on the comment button then
     * opens RatingCommentActivity in its already-commented mode without a refetch.
     */
    public void onEventMainThread(CommentCommitEvent event) {
        //更新为已评论
        if (order.getComments() != null) {
            order.getComments().setHasComment("1");
        }
    }

    /**
     * Refetches the current order by id, with no progress dialog, whenever a refresh event is
     * posted.
     */
    public void onEventMainThread(OderDetailRefreshEvent event) {
        if (event != null) {
            startOrderdetailTask(order.getOrderId(), false);
        }
    }


    /**
     * Handles only the views that register this activity itself as their listener: the comment and
     * choose-room buttons, the address-route link and the phone link.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Comment button. An order whose comment type is "1" and which has an invoice URL
            // opens that URL. Otherwise the rating screen opens with a flag saying whether a
            // comment already exists. Without comment data the tap does nothing.
            case R.id.btn_comment:
                //发票
                if (order.getComments() != null) {
                    if ("1".equals(order.getComments().getCommentType()) && !TextUtils.isEmpty(order.getComments().getInvoiceUrl())) {
                        WebViewActivity.launch(this, order.getComments().getInvoiceUrl());
                    } else {
                        if ("1".equals(order.getComments().getHasComment())) {
                            RatingCommentActivity.launch(getActivity(), order.getOrderId(), true);
                        } else {
                            RatingCommentActivity.launch(getActivity(), order.getOrderId(), false);
                        }
                    }
                }
                break;
            case R.id.btn_chooseRoom:
                ChooseRoomActivity.launchForResult(this, order, ACTIVITY_CHOOSE_ROOM_CODE);
                break;
            // Builds a minimal Hotel with only position and name for the route screen.
            case R.id.hotelAddressNavi_tv:
                Hotel hotel = new Hotel();
                hotel.setLat(order.getLat());
                hotel.setLnt(order.getLnt());
                hotel.setName(order.getHotelName());
                HotelRouteActivity.launch(this,hotel);
                MA.onEvent("detail_address");
                break;
            // Dials the hotel phone through ViewUtility.goTelView.
            case R.id.telNav_tv:
                ViewUtility.goTelView(OrderDetailActivity.this, order.getHotelTel());
                break;
            default:
                break;
        }
    }


    /**
     * Route listener that passes hid, position, phone and name, and opens the route through
     * ViewUtility.goToHotelrouteView instead of HotelRouteActivity.
     */
    class RouteClick implements OnClickListener {
        @Override
        public void onClick(View v) {

            Hotel sh = new Hotel();
            sh.setHid(order.getHid());
            sh.setLat(order.getLat());
            sh.setLnt(order.getLnt());
            sh.setPhone(order.getHotelTel());
            sh.setName(order.getHotelName());
            ViewUtility.goToHotelrouteView(OrderDetailActivity.this, sh);
        }
    }

    /**
     * Opens the hotel phone through startDialView, whereas onClick uses goTelView.
     */
    class telClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            ViewUtility.startDialView(OrderDetailActivity.this, order.getHotelTel());
        }
    }

    /**
     * Does nothing when the order carries no Share data.
     */
    class ShareClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            Share share = order.getShare();
            if (share != null) {
                ShareHelper sh = new ShareHelper(getActivity());
                sh.initShareParam(share);
                sh.popupChooser(false);
            }
        }

    }


    /**
     * Opens hotel detail for the order's hotel, carrying only name and hid.
     */
    class goHotelDetailActivity implements OnClickListener {
        @Override
        public void onClick(View v) {
            Hotel hotel = new Hotel();
            hotel.setName(order.getHotelName());
            hotel.setHid(order.getHid());
            HotelDetailActivity.launch(OrderDetailActivity.this, hotel);
        }
    }

    /**
     * Retry from the error view. It refetches by oid, so it only works for launches by id and does
     * nothing when oid is empty.
     */
    class RetryClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(oid)) {
                startOrderdetailTask(oid, false);
            }
        }
    }

    /**
     * Null comment data hides the whole comment block. Otherwise note, title and button are each
     * shown only when their text is non-empty, and the button is wired to onClick here.
     */
    private void updateComments(OrderComment oc) {
        if (oc == null) {
            ll_comment.setVisibility(View.GONE);
            return;
        }
        ll_comment.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(oc.getNote())) {
            tv_comment.setVisibility(View.VISIBLE);
            tv_comment.setText(oc.getNote());
            if (!TextUtils.isEmpty(oc.getNotecolor())) {

            }
        } else {
            tv_comment.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(oc.getTitle())) {
            tv_commentTitle.setVisibility(View.VISIBLE);
            tv_commentTitle.setText(oc.getTitle());
        } else {
            tv_commentTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(oc.getButton())) {
            btn_comment.setVisibility(View.VISIBLE);
            btn_comment.setOnClickListener(this);
            btn_comment.setText(oc.getButton());
        } else {
            btn_comment.setVisibility(View.GONE);
        }
    }

    /**
     * 房号
     */
    private void updateRoomNo(OrderComment oc) {
        // The choose-room block depends on the button text. Without it the block stays hidden even
        // when a note or title exists.
        if (oc == null || TextUtils.isEmpty(oc.getButton())) {
            ll_chooseRoom.setVisibility(View.GONE);
        } else {
            ll_chooseRoom.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(oc.getNote())) {
                tv_chooseRoom.setVisibility(View.VISIBLE);
                tv_chooseRoom.setText(oc.getNote());
                if (!TextUtils.isEmpty(oc.getNotecolor())) {

                }
            } else {
                tv_chooseRoom.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(oc.getTitle())) {
                tv_chooseRoomTitle.setVisibility(View.VISIBLE);
                tv_chooseRoomTitle.setText(oc.getTitle());
            } else {
                tv_chooseRoomTitle.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(oc.getButton())) {
                btn_chooseRoom.setVisibility(View.VISIBLE);
                btn_chooseRoom.setOnClickListener(this);
                btn_chooseRoom.setText(oc.getButton());
                // When the order's isFrontChooseRoom is "1", the first render that shows the
                // button also opens ChooseRoomActivity for a result. hasJumpChooseRoom stops later
                // refreshes from opening it again.
                if (!hasJumpChooseRoom && "1".equals(order.getIsFrontChooseRoom())) {
                    ChooseRoomActivity.launchForResult(this, order, ACTIVITY_CHOOSE_ROOM_CODE);
                    hasJumpChooseRoom = true;
                }
            } else {
                btn_chooseRoom.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Handles the single action button. setOrderView labels it cancel for statuses 0 and 5 and
     * delete otherwise. The whole body sits in a try, so any exception ends the tap without
     * feedback.
     */
    class orderDealClick implements OnClickListener {
        @Override
        public void onClick(View v) {
            try{
                // Same group lookup as startWebOrderDetailTask: the "rule" entry of the web info
                // first, then the group of the hotel.
                int hid = -1;
                if (order.getWebOrderInfo() != null && order.getWebOrderInfo().containsKey("rule")) {
                    try {
                        hid = TypeUtils.hotelGroupTotype(order.getWebOrderInfo().get("rule").toString());
                    } catch (Exception ex) {
                        hid = -1;
                    }
                }
                if (hid == -1) {
                    hid = TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(order.getHid()));
                }
                // Orders with booking type 0 cancel through the "cancel_order" HTTP action
                // configured for their group. Other orders use CancelOrderTask and
                // DeleteOrderTask.
                if (order.getBookingType() == 0) {
                    if (order.getStatus() == 0 || order.getStatus() == 5) //已预订 已担保
                    {
                        // A web info value of "0" for pay_support_cancel blocks cancellation with
                        // a toast before any dialog appears.
                        if (order.getWebOrderInfo() != null && TextUtils.equals("0", Util.getStrInMap(order.getWebOrderInfo(), "pay_support_cancel"))) {
                            MyToast.showLoadFailText(getSelfContext(), "该订单现在不能取消~");
                            return;
                        }

                        // The group's HTTP config decides the route. A "cancel_order" action gets
                        // a confirmation dialog; without one, a non-empty Tel400 gets the phone
                        // dialog. A null config or a config with no "actions" key ends the tap
                        // with no feedback.
                        JSONObject cfg = HttpTaskConfigManager.getInstance(InnmallAppContext.context).getHTTPConfig(hid);
                        if (cfg != null && cfg.containsKey("actions")) {
                            JSONObject actions = cfg.getJSONObject("actions");
                            boolean hasAction = actions != null && actions.containsKey("cancel_order");
                            if (hasAction) {
                                CustomAlertDialog dialog = new CustomAlertDialog(OrderDetailActivity.this);
                                dialog.setMessage("确定要取消这个订单吗？");
                                final int finalHid = hid;
                                // Here the confirming choice sits in the negative-button slot and
                                // the keep-booking choice in the positive slot. This is the
                                // reverse of the cancel dialog used for other booking types below.
                                dialog.setNegativeButton("是的", new CustomAlertDialog.MDialogClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // Status and config are checked again because the dialog
                                        // may have stayed open across a refresh that changed them.
                                        if (order.getStatus() == 0 || order.getStatus() == 5) {
                                            try {
                                                JSONObject cfg = HttpTaskConfigManager.getInstance(InnmallAppContext.context).getHTTPConfig(finalHid);
                                                boolean hasAction = cfg != null && cfg.containsKey("actions") && cfg.getJSONObject("actions").containsKey("cancel_order");
                                                if (hasAction) {
                                                    // Parameters are built the same way as in
                                                    // startWebOrderDetailTask: the web info overrides
                                                    // the base values and "logintype" is removed.
                                                    HttpTask task = HttpTask.createInstance(OrderDetailActivity.this, "正在取消订单", "cancel_order", finalHid);
                                                    Map<String, Object> param = new HashMap<>(10);
                                                    param.put("hotelid", order.getWebHotelId());
                                                    param.put("order_id", order.getOutOid());
                                                    WebSession session = WebSession.getInstance(getSelfContext(), finalHid);
                                                    param.put("username", session.getLocalValue("username"));
                                                    String pw = session.getLocalValue("passwd");
                                                    param.put("passwd", pw);
                                                    if (order.getWebOrderInfo() != null) {
                                                        param.putAll(order.getWebOrderInfo());
                                                    }
                                                    param.remove("logintype");
                                                    task.addTaskQuery((HashMap<String, Object>) param);
                                                    // The progress dialog stays open so
                                                    // OnLocalOrderCancelFinished can either dismiss it
                                                    // or hand it to the follow-up refresh.
                                                    task.setNeedDissmissDialog(false);
                                                    task.setOnFinishedListener(new OnLocalOrderCancelFinished());
                                                    task.setmOnLoadingListener(new HttpTask.OnLoadingListener() {
                                                        @Override
                                                        public void onLoading(Map<String, Object> result, HttpTask httpTask, int resultCode, String resultMsg) {
                                                            // On resultCode 1 the order is marked status 1
                                                            // before the finished listener runs. Local orders
                                                            // are saved to the database; others are uploaded.
                                                            if (resultCode == 1) {
                                                                order.setStatus((short) 1);
                                                                order.setStatusDesc("已取消");
                                                                if (order.isLocalOrder()) {
                                                                    OrderDBHelper.getInstance(getSelfContext()).updateOrder(order);
                                                                } else {
                                                                    UploadOrderTask.upload(order);
                                                                }
                                                            }
                                                        }
                                                    });
                                                    TaskManager.getInstance().executeTask(task);
                                                } else if (!TextUtils.isEmpty(order.getTel400())) {
                                                    show400CancelDialog();
                                                }
                                            } catch (JSONException e) {
                                                // getPageName supplies the log tag for a config read
                                                // that throws JSONException.
                                                Debug.error(getPageName(), "cancel localorder fail:" + e);
                                            }
                                        }

                                    }
                                });
                                dialog.setPositiveButton("继续住", new CustomAlertDialog.MDialogClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                            else if (!TextUtils.isEmpty(order.getTel400())) {
                                show400CancelDialog();
                            }
                        }


                    } else {
                        // A local order in any other status is deleted from the database without
                        // confirmation. The screen is updated, the silent query is cancelled so it
                        // cannot write the order back, and the screen closes according to mode.
                        if (order.isLocalOrder()) {
                            OrderDBHelper.getInstance(InnmallAppContext.context).deleteOrder(order);
                            MyToast.makeText(OrderDetailActivity.this, "删除订单成功", MyToast.LENGTH_SHORT).show();
                            orderStatus_tv.setText("已删除订单");
                            orderDeal_btn.setVisibility(View.GONE);
                            deleteOrder = true;
                            if (silenceDetailTask != null && silenceDetailTask.getStatus() != 2) {
                                silenceDetailTask.cancel();
                            }
                            // mode 0 and ORDER_PUSH both go through mFinish. Only ORDER_SUCCESS
                            // calls clearOrderActivitys directly.
                            if (mode == 0) {
                                mFinish();
                            } else if (mode == ORDER_SUCCESS) {
                                clearOrderActivitys();
                            } else {
                                mFinish();
                            }


                        } else {
                            // Non-local orders ask for confirmation first, then run
                            // DeleteOrderTask. The confirm handler does not dismiss this dialog
                            // itself.
                            CustomAlertDialog dialog = new CustomAlertDialog(OrderDetailActivity.this);
                            dialog.setMessage("确定要删除这个订单吗？");
                            dialog.setPositiveButton("是的", new CustomAlertDialog.MDialogClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DeleteOrderTask task = new DeleteOrderTask(OrderDetailActivity.this, "正在删除订单", order);
                                    task.addOnTaskFinishedListener(new deleteOrderTaskCompleted());
                                    TaskManager.getInstance().executeTask(task);
                                }
                            });
                            dialog.setNegativeButton("不删除", new CustomAlertDialog.MDialogClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    }

                } else {
                    // For other booking types, any status except 0 and 5 is deleted at once
                    // without a confirmation dialog.
                    if (order.getStatus() != 0 && order.getStatus() != 5) { //已预订 已担保
                        //删订单
                        MA.onEventLabel("orderDelete.From", "订单详情-删除");
                        DeleteOrderTask task = new DeleteOrderTask(OrderDetailActivity.this, "正在删除订单", order);
                        task.addOnTaskFinishedListener(new deleteOrderTaskCompleted());
                        TaskManager.getInstance().executeTask(task);
                    } else {
                        //取消
                        CustomAlertDialog dialog = new CustomAlertDialog(OrderDetailActivity.this);
                        // Statuses 0 and 5 ask for confirmation before CancelOrderTask. The task
                        // keeps its progress dialog open so CancelOrderTaskCompleted can reuse it
                        // for the refresh.
                        dialog.setMessage("确定要取消这个订单吗？");
                        dialog.setPositiveButton("是的", new CustomAlertDialog.MDialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MA.onEvent("ordercancel");
                                CancelOrderTask task = new CancelOrderTask(OrderDetailActivity.this, "正在取消订单", order);
                                task.addOnTaskFinishedListener(new CancelOrderTaskCompleted());
                                task.setNeedDissmissDialog(false);
                                TaskManager.getInstance().executeTask(task);

                            }
                        });
                        dialog.setNegativeButton("继续住", new CustomAlertDialog.MDialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
            }catch(Exception ex){

            }

        }
    }

    /**
     * On stat 1 the screen updates at once, the order is refetched using the task's still-open
     * dialog, and the order list is told to update. Any other stat, or a null model, closes that
     * dialog and shows the server message or the exception text.
     */
    class CancelOrderTaskCompleted implements InnmallTask.OnTaskFinishedListener<BaseModel> {

        @Override
        public void onTaskFinish(BaseModel model, InnmallTask task, Exception exception) {
            if (model != null) {
                if (model.getStat() == 1) {
                    MyToast.makeText(OrderDetailActivity.this, "订单已取消~", MyToast.LENGTH_SHORT).show();
                    orderStatus_tv.setText("已取消");
                    orderDeal_btn.setText("删除订单");
                    order.setStatus((short) 1);
                    order.setStatusDesc("已取消");
                    next_btn.setVisibility(View.GONE);
                    orderStatusChange = true;
                    // Stops the pending countdown tick so it cannot overwrite the cancelled status
                    // or start its own refresh.
                    mHandler.removeMessages(UPDATE_PAY_TIME);
                    orderStatus_tip_tv.setVisibility(View.GONE);
                    startOrderdetailTask(order.getOrderId(), "正在刷新订单状态", task.getDialog());
                    EventBus.getDefault().post(new OrderListUpdateEvent());

                } else {
                    if (task.getDialog() != null)
                        task.getDialog().dismiss();
                    MyToast.showLoadFailText(getActivity(), model.getMsg());
                }
            } else {
                ExceptionHandler.MyToastException(OrderDetailActivity.this, exception, R.string.unknow_exception);
                if (task.getDialog() != null)
                    task.getDialog().dismiss();
            }
        }
    }

    /**
     * After a successful delete, mode 0 closes through mFinish and ORDER_SUCCESS clears the order
     * screens. With ORDER_PUSH the screen stays open and shows the deleted state. Failure shows
     * the server message, or a generic one when that message is empty.
     */
    class deleteOrderTaskCompleted implements InnmallTask.OnTaskFinishedListener<BaseModel> {

        @Override
        public void onTaskFinish(BaseModel model, InnmallTask task, Exception exception) {
            if (model != null) {
                if (model.getStat() == 1) {
                    MyToast.makeText(OrderDetailActivity.this, "删除订单成功", MyToast.LENGTH_SHORT).show();
                    orderStatus_tv.setText("已删除订单");
                    orderDeal_btn.setVisibility(View.GONE);
                    deleteOrder = true;

                    EventBus.getDefault().post(new OrderListUpdateEvent());

                    if (mode == 0) {
                        mFinish();
                    } else if (mode == ORDER_SUCCESS) {
                        clearOrderActivitys();
                    }
                } else {
                    if (!TextUtils.isEmpty(model.getMsg())) {
                        MyToast.makeText(OrderDetailActivity.this, model.getMsg(), MyToast.LENGTH_LONG).show();
                    } else {
                        MyToast.makeText(OrderDetailActivity.this, "出现错误，请稍后重试", MyToast.LENGTH_SHORT).show();
                    }
                }
            } else {
                ExceptionHandler.MyToastException(OrderDetailActivity.this, exception, R.string.unknow_exception);
            }
        }
    }

    /**
     * 本地订单取消
     */
    class OnLocalOrderCancelFinished implements HttpTask.OnFinishedListener {

        /**
         * Runs after the cancel_order HttpTask ends; a taskstat of 1 means success.
         */
        @Override
        public void onFininshed(Map<String, Object> param, InnmallTask task, int taskstat, String failedCause) {
            if (taskstat == 1) {
                // Cancels a running silent query so its older status cannot overwrite the
                // cancellation.
                if (silenceDetailTask != null && silenceDetailTask.getStatus() != 2) {
                    silenceDetailTask.cancel();
                }
                // Local orders are finished here using the status the loading listener already
                // set. Server orders are refetched, reusing the progress dialog that is still
                // open.
                if (order.isLocalOrder()) {
                    if (task.getDialog() != null) {
                        task.getDialog().dismiss();
                    }
                    orderStatusChange = true;
                    OrderDBHelper.getInstance(InnmallAppContext.context).updateOrder(order);
                    orderStatus_tv.setText("已取消订单");
                    orderDeal_btn.setText("删除订单");
                    setOrderHeaderColor(order);
                } else {
                    startOrderdetailTask(order.getOrderId(), "正在刷新订单状态", task.getDialog());
                }
                // Posts a cancel event carrying the order id and a list update event, so other
                // screens can refresh.
                EventBus.getDefault().post(new OrderCancelEvent(order.getOrderId()));
                EventBus.getDefault().post(new OrderListUpdateEvent());
            } else {
                // On failure, a dialog shows the cause and offers to call Tel400. The progress
                // dialog is closed after that dialog appears.
                CustomAlertDialog dialog = new CustomAlertDialog(OrderDetailActivity.this);
                dialog.setMessage(Util.linkString("取消订单失败:", failedCause, "\n您也可以致电酒店客服取消订单。"));
                dialog.setPositiveButton("立即致电", new CustomAlertDialog.MDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ViewUtility.goTelView(OrderDetailActivity.this, order.getTel400());
                        dialog.dismiss();
                    }
                });
                dialog.setNegativeButton("稍候", new CustomAlertDialog.MDialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                if (task.getDialog() != null) {
                    task.getDialog().dismiss();
                }
            }
        }

    }

    /**
     * Finish listener for the web status query. Success chains into the server fetch by order id,
     * which redraws the screen. Failure shows a toast unless the query was silent and stops the
     * refresh indicator. An empty failure cause is replaced by a default text.
     */
    class OnWebOrderDetailFinished implements HttpTask.OnFinishedListener {
        boolean silence = false;

        public OnWebOrderDetailFinished(boolean silence) {
            this.silence = silence;
        }

        @Override
        public void onFininshed(Map<String, Object> param, InnmallTask task, int taskstat, String failedCause) {
            if (taskstat == 1) {
                startOrderdetailTask(order.getOrderId(), false);
            } else {
                if (TextUtils.isEmpty(failedCause))
                    failedCause = "刷新订单失败，请稍后重试~";
                if (!silence) {
                    MyToast.makeText(getSelfContext(), failedCause, MyToast.LENGTH_LONG).show();
                }
                orderdetail_content_view.onRefreshComplete();
            }
        }
    }

    /**
     * Handles every server fetch. The refresh indicator is stopped first, whatever the outcome.
     */
    class OrderDetailTaskCompleted implements InnmallTask.OnTaskFinishedListener<Order> {

        @Override
        public void onTaskFinish(Order model, InnmallTask task, Exception exception) {

            orderdetail_content_view.onRefreshComplete();
            if (model != null) {
                // The fetched order's booking type is forced to 1 before anything reads it.
                model.setBookingType(1);
                if (model.getStat() == 1) {
                    EventBus.getDefault().post(new OrderListUpdateEvent());

                    // The fetched order replaces the field outright, so values set only on the old
                    // object are lost unless the server returns them. It is marked non-local and
                    // changed, so mFinish will return it.
                    order = model;
                    if (orderType == 1) {
                        order.setOutOid(oid);
                    }
                    order.setLocalOrder(false);
                    orderStatusChange = true;
                    setOrderView();
                    if (silenceDetailTask == null && order.getBookingType() == 0) {
                        startWebOrderDetailTask(true, false);
                        orderdetail_content_view.setRefreshing(false, false);
                    }
                    // Comment and choose-room sections are filled after setOrderView, from the
                    // fetched order's own data.
                    updateComments(model.getComments());
                    updateRoomNo(model.getChooseRoom());
                } else {
                    String msg = model.getMsg();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "查询失败";
                    }
                    MyToast.makeText(OrderDetailActivity.this, msg, MyToast.LENGTH_SHORT).show();
                    // The error view with retry appears only while no order is shown. Otherwise
                    // the toast is the only feedback and the old data stays on screen.
                    if (content.getVisibility() != View.VISIBLE) {
                        mNetBaseContainer.showErrorMsg(msg, new RetryClick());
                    }
                }
            } else {
                // An exception shows the error view only when no order has been shown yet.
                String msg = ExceptionHandler.MyToastException(OrderDetailActivity.this, exception, R.string.unknow_exception);
                if (content.getVisibility() != View.VISIBLE) {
                    mNetBaseContainer.showErrorMsg(msg, new RetryClick());
                }
            }
        }

    }

    /**
     * Sets the layout and makes the status bar transparent with light icons. Then it draws
     * whatever order is present, without animation, and installs the title bar behaviour.
     */
    private void ensureUI() {
        setContentView(R.layout.order_detail_activity, true);
        ImmersionBar.with(this)
                .transparentBar()
                .statusBarDarkFont(false)
                .fitsSystemWindows(false)
                .navigationBarColor("#ffffff")
                .fullScreen(false)
                .init();
        setOrderView(false);
        tv_title.setText("订单详情");
        // The back icon calls mFinish so the result handling that depends on mode runs.
        iv_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFinish();
            }
        });
        final ImmersionBar bar = ImmersionBar.with(this);
        orderdetail_content_view.getRefreshableView().setmOnScrollChangedListener(new InnScrollView.OnScrollChangedListener() {
            @Override
            public void onMyScrollChanged(int xStart, int yStart, int ol, int ot) {
                // The title bar fades in over the first 300 px of scroll: alpha = yStart*255/300,
                // clamped to 0..255, so yStart 150 gives 127. Up to yStart 294 alpha stays below
                // 250 and the icon and text stay white. From 295 the bar is almost opaque and
                // switches to a dark icon, dark text and a dark status bar font.
                int alpha = Math.min(255, Math.max(0, yStart * 255 / 300));
                int c = getResources().getColor(R.color.white);
                ll_title.setBackgroundColor(ViewUtility.alphaColor(c, alpha));
                if (alpha < 250) {
                    iv_title.setImageDrawable(getResources().getDrawable(R.drawable.titlebar_return_img_white_sel));
                    tv_title.setTextColor(getResources().getColor(R.color.white));
                    bar.statusBarDarkFont(false).init();
                } else {
                    iv_title.setImageDrawable(getResources().getDrawable(R.drawable.titlebar_return_img_black_sel));
                    tv_title.setTextColor(getResources().getColor(R.color.v5_txt_black));
                    bar.statusBarDarkFont(true).init();
                }
            }
        });
    }

    /**
     * Redraws with the fade-in animation; fetch results use this form.
     */
    private void setOrderView() {
        setOrderView(true);
    }

    private void setOrderView(boolean ani) {
        // With no order, the content area is hidden but keeps its layout space.
        if (order == null) {
            content.setVisibility(View.INVISIBLE);
            return;
        }
        // Local orders get their detail form built by OrderUIItemCreator before drawing.
        if (order.isLocalOrder())
            OrderUIItemCreator.setOrderDetailUIForm(order);
        mNetBaseContainer.dismissErrorView();
        content.setVisibility(View.VISIBLE);
        orderdetail_content_view.setRefreshingLabel("正在刷新订单状态");
        // Pull-to-refresh repeats the web status query, neither silent nor with a dialog, for
        // booking type 0, and the plain server fetch otherwise. The listener is set again on every
        // render.
        orderdetail_content_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<InnScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<InnScrollView> param) {
                if (order != null) {
                    if (order.getBookingType() == 0) {
                        startWebOrderDetailTask(false, false);
                    } else {
                        startOrderdetailTask(order.getOrderId(), false);
                    }
                }
            }
        });
        hotelName_tv.setOnClickListener(new goHotelDetailActivity());
        // 订单状态
        String orderStatusDesc = order.getStatusDesc();

        // The status text falls back to pay info only when the order has none. For statuses 0 and
        // 5: needPay 2 uses the pay status text, or a default pending-payment text; any other
        // needPay clears the text when payStatus is 0 and keeps the pay status text otherwise. An
        // empty result falls back to getStatusDesc.
        if (TextUtils.isEmpty(orderStatusDesc) && order.getPayInfo() != null) {
            if (order.getStatus() == 0 || order.getStatus() == 5)// 已预订 已担保
            {
                int needPay = order.getPayInfo().getNeedPay();
                orderStatusDesc = order.getPayInfo().getPayStatusDesc();
                if (needPay == 2) {
                    if (TextUtils.isEmpty(orderStatusDesc)) {
                        orderStatusDesc = "待支付";
                    }
                } else {
                    if (order.getPayInfo().getPayStatus() == 0) {
                        orderStatusDesc = "";
                    }
                }
            }
            if (TextUtils.isEmpty(orderStatusDesc)) {
                orderStatusDesc = order.getStatusDesc();
            }
        }
        orderStatus_tv.setText(orderStatusDesc);
        setOrderHeaderColor(order);
        // Statuses 0 and 5 get a cancel button whose visibility then follows refundForbidden. "N"
        // shows it and "Y" hides it. Any other value leaves it shown, and a null value throws
        // inside the try, which also leaves it shown.
        if (order.getStatus() == 0 || order.getStatus() == 5) {

            orderDeal_btn.setVisibility(View.VISIBLE);
            orderDeal_btn.setText("取消订单");
            orderDeal_btn.setOnClickListener(new orderDealClick());

            try {
                if (order.getRefundForbidden().equals("N")) {
                    orderDeal_btn.setVisibility(View.VISIBLE);
                } else if (order.getRefundForbidden().equals("Y")) {
                    orderDeal_btn.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                System.out.println(e.toString());
            }

        } else {
            // Every other status turns the same button into delete. orderDealClick reads the
            // status again at tap time to decide what to do.
            orderDeal_btn.setText("删除订单");
            orderDeal_btn.setVisibility(View.VISIBLE);
            orderDeal_btn.setOnClickListener(new orderDealClick());
        }
        // For local orders with booking type 0, pull-to-refresh overscroll is turned off when the
        // group config has an "actions" entry that is null or lacks "query_order". A config
        // without an "actions" key leaves overscroll on.
        if (order.getBookingType() == 0 && order.isLocalOrder()) {
            int hid = TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(order.getHid()));
            JSONObject cfg = HttpTaskConfigManager.getInstance(this).getHTTPConfig(hid);
            if (cfg != null && cfg.containsKey("actions")) {
                try {
                    JSONObject actions = cfg.getJSONObject("actions");
                    boolean hasAction = actions == null || !actions.containsKey("query_order");
                    if (hasAction) {
                        orderdetail_content_view.setPullToRefreshOverScrollEnabled(false);
                    }
                } catch (Exception ex) {

                }

            }
            setOrderHeaderColor(order);
        }
        // The next button starts hidden, and the code below shows it again only when pay info is
        // present.
        next_btn.setVisibility(View.GONE);

        // fillTipView may start a countdown on a tip line. The pay block below runs later and can
        // then point mustpay_tip at the status tip view instead.
        fillOrderBasicView(order);
        confirmTipTV.removeAllViews();
        fillTipView(order.getTips());
        // 酒店地址和电话
        hotelAddress_tv.setText(order.getHotelAddress());
        hotelAddressNavi_tv.setOnClickListener(this);
        hotelAddress_tv.setLongPressCopy();
        tel_tv.setText(order.getHotelTel());
        telNav_tv.setOnClickListener(this);
        setOrderForm();

        if (order.getPayInfo() != null) {
            int needPay = order.getPayInfo().getNeedPay();
            // Pay button: status 0 or 5, needPay at least 1, and payStatus 0 or 7. Rebook button:
            // statuses 1, 3 and 4. In every other case the button is hidden.
            if ((order.getStatus() == 0 || order.getStatus() == 5)
                    && needPay >= 1
                    && (order.getPayInfo().getPayStatus() == 0 || order.getPayInfo().getPayStatus() == 7)) {
                next_btn.setVisibility(View.VISIBLE);
                String p = "";
                if (!TextUtils.isEmpty(order.getTotalPrice())) {
                    if (!order.getTotalPrice().contains("￥")) {
                        p = getString(R.string.item_unit) + order.getTotalPrice();
                    } else {
                        p = order.getTotalPrice();
                    }
                }
                next_btn.setText(Util.linkString("立即支付"));
                next_btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        payOrder();
                    }
                });
            } else if (order.getStatus() == 1
                    || order.getStatus() == 4
                    || order.getStatus() == 3) {
                next_btn.setVisibility(View.VISIBLE);
                next_btn.setText("再次预订");
                next_btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MA.onEvent("orderAgain");

                        Hotel hotel = new Hotel();
                        hotel.setName(order.getHotelName());
                        hotel.setHid(order.getHid());
                        HotelDetailActivity.launch(OrderDetailActivity.this, hotel);
                    }
                });

            } else {
                next_btn.setVisibility(View.GONE);
            }

            // A countdown runs only for status 0 or 5 with needPay 2, payStatus 0 and a
            // payBeforeTime string, which is parsed as yyyy-MM-dd HH:mm:ss. A parse failure is
            // ignored and leaves payDate at its previous value.
            if ((order.getStatus() == 0 || order.getStatus() == 5) && order.getPayInfo() != null && (order.getPayInfo().getNeedPay() == 2 && order.getPayInfo().getPayStatus() == 0 && !TextUtils.isEmpty(order.getPayInfo().getPayBeforeTime()))) {

                String fromTime = order.getPayInfo().getPayBeforeTime();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    payDate = format.parse(fromTime);
                } catch (ParseException e) {
                }
                // The countdown starts only if the remaining time text is non-empty. The status
                // tip view then becomes the handler's target with its own template. Removing
                // pending messages before sending keeps a single chain of ticks.
                String str = TimeUtil.timesBetweenSimple(new Date(), payDate);
                if (!TextUtils.isEmpty(str)) {
                    mustpay_tip = orderStatus_tip_tv;
                    orderStatus_tip_tv.setVisibility(View.VISIBLE);
                    mustpayTip = "支付剩余时间 ${time}";
                    mHandler.removeMessages(UPDATE_PAY_TIME);
                    mHandler.sendEmptyMessage(UPDATE_PAY_TIME);

                }
            } else {
                // In every other case the tip is hidden and any running countdown stops.
                orderStatus_tip_tv.setVisibility(View.GONE);
                mHandler.removeMessages(UPDATE_PAY_TIME);
            }
        } else {
            next_btn.setVisibility(View.GONE);
            orderStatus_tip_tv.setVisibility(View.GONE);
        }
        // Fades content from half to full opacity over 250 ms.
        if (ani) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
            alphaAnimation.setDuration(250);
            content.startAnimation(alphaAnimation);
        }
    }

    /**
     * Fills hotel, room, stay, price, tags and discount from the given order. A null order changes
     * nothing.
     */
    private void fillOrderBasicView(Order order) {
        if (order == null) {
            return;
        }
        String hotelName = order.getHotelName();
        String hotelAddress = order.getHotelAddress();
        String roomdDesc = order.getRoomTypeName();
        // Room count plus a unit suffix; a count of 2 shows as "2" followed by the suffix.
        String roomNum = order.getRoomNum() + "间";
        String hotelTel = order.getHotelTel();
        hotelName_tv.setText(hotelName);
        hotelAddress_tv.setText(hotelAddress);
        tel_tv.setText(hotelTel);
        roomType_tv.setText(roomdDesc);
        hotelNum_tv.setText(roomNum);
        // The booking description takes priority. Without one, the nights are computed from
        // check-in and check-out read as yyyy-MM-dd, plus a night suffix. Both dates must be
        // non-null because contains is called on them, and a failure inside daysBetween leaves
        // days_tv unchanged.
        if (order.getBooking() != null) {
            days_tv.setText(order.getBooking().getDesc());
        } else {
            StringBuilder sb = new StringBuilder();
            String checkin = order.getCheckIn();
            if (checkin.contains("-"))
                checkin = checkin.replace("-", "/");
            sb.append(checkin).append("-");
            String checkout = order.getCheckOut();
            if (checkout.contains("-"))
                checkout = checkout.replace("-", "/");
            sb.append(checkout);
            try {
                String daysBetween = TimeUtil.daysBetween(order.getCheckIn(), order.getCheckOut(), "yyyy-MM-dd") + "";
                daysBetween += "晚";
                days_tv.setText(daysBetween);
            } catch (Exception exception) {
            }
        }
        // The price uses the theme gold colour and two sizes, 12dp and 22dp, converted to pixels.
        // An empty price hides the view.
        if (!TextUtils.isEmpty(order.getTotalPrice())) {
            price_tv.setVisibility(View.VISIBLE);
            ColorStateList csl = ThemeUtility.getColorStateList(getActivity(), R.color.v5_gold);
            UIUtils.setPriceWithSymbol(price_tv, order.getTotalPrice(), csl,
                    UIUtils.dip2px(getActivity(), 12), UIUtils.dip2px(getActivity(), 22));
        } else {
            price_tv.setVisibility(View.GONE);
        }
        // Tag chips are rebuilt only for a non-empty list. A null or empty list leaves ll_tags as
        // earlier renders left it.
        if (order.getTags() != null && !order.getTags().isEmpty()) {
            ll_tags.setVisibility(View.VISIBLE);
            ll_tags.removeAllViews();
            for (Order.Tag tag : order.getTags()) {
                ll_tags.addView(createTagView(tag));
            }
        }
        if (!TextUtils.isEmpty(order.getDiscountRate())) {
            discountRate_tv.setVisibility(View.VISIBLE);
            discountRate_tv.setText(order.getDiscountRate());
        } else {
            discountRate_tv.setVisibility(View.GONE);
        }
        // Check-in and check-out are reformatted to month-and-day form by TimeUtil.getSimpleDate.
        begintime_date.setText(TimeUtil.getSimpleDate(order.getCheckIn(), "M月d日"));
        endtime_date.setText(TimeUtil.getSimpleDate(order.getCheckOut(), "M月d日"));
    }

    /**
     * Opens payment only when Constants.haveAccount() returns true; otherwise nothing happens. The
     * payment screen comes back under ACTIVITY_PAY_CODE, which refetches the order.
     */
    private void payOrder() {
        if (Constants.haveAccount()) {
            //跳转支付
            OrderPayActivity.launch(getActivity(), order, null, ACTIVITY_PAY_CODE);
        }
    }

    /**
     * Builds the order form only when there is at least one group. With no groups, the old form
     * views and attention text stay as they were.
     */
    private void setOrderForm() {
        if (order != null && order.getOrderFormItemGroups() != null && order.getOrderFormItemGroups().size() > 0) {
            // The attention text is set only when it is non-empty; otherwise tv_attention is left
            // untouched.
            if (order != null && !TextUtils.isEmpty(order.getOrderDetailTips())) {
                this.initAttention(order.getOrderDetailTips(), true);
            }
            // Old rows are removed so each render rebuilds the form from scratch.
            order_info_form.removeAllViews();
            for (OrderFormItem.OrderFormItemGroup itemGroup : order.getOrderFormItemGroups()) {
                // Groups with no items are skipped entirely, including their extra text.
                if (itemGroup != null && itemGroup.getItems() != null && itemGroup.getItems().size() > 0) {
                    LinearLayout group_ll = new LinearLayout(this);
                    group_ll.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams group_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    // getItems must return an ArrayList, or this cast throws.
                    ArrayList<OrderFormItem> items = (ArrayList<OrderFormItem>) itemGroup.getItems();
                    if (items != null) {
                        int size = items.size();
                        if (size > 0) {
                            LinearLayout ll = new LinearLayout(this);
                            ll.setOrientation(LinearLayout.VERTICAL);
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            ll.setLayoutParams(params);

                            for (int i = 0; i < size; i++) {
                                OrderFormItem item = items.get(i);
                                // Each item inflates the row template and shows its key as the
                                // title and its value as the value.
                                View item_view = getLayoutInflater().inflate(R.layout.order_detail_item_template, null);
                                TextView textView = (TextView) item_view.findViewById(R.id.title);
                                textView.setText(item.getKey());

                                TextView textView2 = (TextView) item_view.findViewById(R.id.value);
                                textView2.setText(item.getValue());
                                // The row whose key matches the order-number label copies its
                                // value on long press. The handler casts the row root to
                                // HuoliInputItem, so the template's root view must be of that
                                // type.
                                if (TextUtils.equals("订单编号", item.getKey())) {
                                    item_view.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View view) {
                                            HuoliInputItem v = (HuoliInputItem) view;
                                            MyToast.makeText(getActivity(), "已复制到剪贴板", MyToast.LENGTH_SHORT).show();
                                            Util.copyText(v.getRightTextView().getText());
                                            return true;
                                        }
                                    });
                                }

                                // Attaches the click behaviour for the item's type.
                                setItemClick(item_view, item);

                                ll.addView(item_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            }
                            group_ll.addView(ll);


                        }


                    }
                    order_info_form.addView(group_ll, group_params);
                    // A group's extra text goes below it as a 10sp line.
                    if (!TextUtils.isEmpty(itemGroup.getExtraText())) {
                        TextView tv = new TextView(this);
                        tv.setTextSize(10);
                        tv.setText(itemGroup.getExtraText());
                        ViewGroup.LayoutParams param = ViewUtility.fillwidth_wrapheight_param();
                        order_info_form.addView(tv, param);
                    }


                }
            }
        }
    }

    /**
     * Stores the item in the view tag for the shared itemClickListener. "basic" rows, and "pay"
     * rows without right text, get no click listener. Every other type gets one, including types
     * the listener ignores.
     */
    private void setItemClick(View item_view, OrderFormItem item) {
        if (item_view == null || item == null)
            return;

        item_view.setTag(item);
        if (TextUtils.equals(item.getType(), "basic"))// 基本的
        return;
        if (TextUtils.equals(item.getType(), "pay") && TextUtils.isEmpty(item.getRighttext())) {//支付，点击才有用
            return;
        }
        item_view.setOnClickListener(itemClickListener);
    }

    OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Reads back the item stored by setItemClick and dispatches on its type string.
            OrderFormItem item = (OrderFormItem) v.getTag();
            if (item == null)
                return;
            if (TextUtils.equals(item.getType(), "url")) {//跳链接
                WebViewActivity.launch(OrderDetailActivity.this, item.getUrl());
            } else if (TextUtils.equals(item.getType(), "tel")) {
                ViewUtility.goTelView(getSelfContext(), item.getTel());
            } else if (TextUtils.equals(item.getType(), "backCash")) {//返现说明
            } else if (TextUtils.equals(item.getType(), "window")) {
                // "window" rows show their detail text in a dialog with no buttons set here.
                CustomAlertDialog chooseTypeDialog = new CustomAlertDialog(getSelfContext());
                chooseTypeDialog.setMessage(item.getWindow_detail());
                chooseTypeDialog.show();
            } else if (TextUtils.equals(item.getType(), "priceDetail")) {//价格说明

            } else if (TextUtils.equals(item.getType(), "pay")) {// 支付
                // Repeats the right-text check already made in setItemClick.
                if (!TextUtils.isEmpty(item.getRighttext())) {// 右侧text不为空，则需要有跳转支付

                    // 支付操作
                    payOrder();
                }
            } else if (TextUtils.equals(item.getType(), "act")) {// 活动标签
                MA.onEvent("orderdetail.ActivityTags", MA.createMap("orderdetailActivityTagsName", "订单详情活动标签: " + item.getValue()));
                // "act" rows open a popup of their activity tags, titled with the item key.
                HoteldetailActivityTagPopupView.create(getActivity(), item.getActTags(), item.getKey()).show();
            }
        }
    };

    private TextView createTv() {
        TextView tv = new TextView(this);
        tv.setSingleLine(false);
        tv.setTextSize(12);
        tv.setTextColor(getResources().getColor(R.color.textgray99));
        return tv;
    }

    /**
     * Text colour is the tag colour, or the default black when it is empty. The background uses
     * the same colour with alpha 0x30 by putting "#30" before its hex digits, so "#FF6600" becomes
     * "#30FF6600". An empty colour uses the default black for the background as well.
     */
    private TextView createTagView(Order.Tag tag) {
        int tagColor = TextUtils.isEmpty(tag.color) ? getResources().getColor(R.color.v5_txt_black) : Color.parseColor(tag.color);
        int bgColor = TextUtils.isEmpty(tag.color) ? getResources().getColor(R.color.v5_txt_black) : Color.parseColor(String.format("#30%s", tag.color.replace("#", "")));

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(UIUtils.dip2px(this, 2));//设置圆角
        gradientDrawable.setColor(bgColor);//设置颜色

        TextView textView = new TextView(this);
        textView.setTextColor(tagColor);
        textView.setTextSize(11);
        textView.setText(tag.name);
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundDrawable(gradientDrawable);
        // Horizontal padding is 4 dp (1 dp in pixels times 4, so 12 px at density 3). Vertical
        // padding is a raw 2 px.
        int padding = ViewUtility.dip2pixel(this, 1) * 4;
        textView.setPadding(padding, 2, padding, 2);

        return textView;
    }

    /**
     * Main-thread handler for the payment countdown. Each UPDATE_PAY_TIME tick writes the
     * remaining time into mustpay_tip and posts the next tick 1000 ms later. When the time text
     * comes back empty, the tick shows an expired label and refetches the order with a dialog,
     * which ends the chain.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_PAY_TIME:
                    boolean update = false;
                    // Ticks format the time with timesBetween, while the start checks in
                    // setOrderView and fillTipView use timesBetweenSimple. An empty result from
                    // either is treated as expiry.
                    String str = TimeUtil.timesBetween(new Date(), payDate);
                    if (!TextUtils.isEmpty(str)) {
                        update = true;
                        int timeBeingIndex = mustpayTip.indexOf("${time}");
                        // Every ${time} in the template is replaced by the remaining time.
                        String text = mustpayTip.replace("${time}", str);
                        mustpay_tip.setText(text);
                        this.sendEmptyMessageDelayed(UPDATE_PAY_TIME, 1000);
                    }
                    if (!update) {
                        mustpay_tip.setText("订单已失效");
                        startOrderdetailTask(order.getOrderId(), "正在刷新订单状态", true);
                    }
                    break;
            }
        }
    };

    /**
     * Tips arrive as one string split on "###", and each non-empty part becomes one TextView.
     * Parts containing ${time} join the countdown, parts with an <a> or <c> tag become styled
     * text, and all others show as plain text. An empty string hides the container.
     */
    private void fillTipView(String tip) {
        confirmTipTV.removeAllViews();
        if (!TextUtils.isEmpty(tip)) {
            confirmTipTV.setVisibility(View.VISIBLE);
            String[] tips = tip.split("###");
            Order.PayInfo payInfo = order.getPayInfo();
            for (int i = 0; i < tips.length; i++) {
                String curTip = tips[i];
                if (!TextUtils.isEmpty(curTip)) {
                    // A ${time} line is added only when the payment conditions from setOrderView
                    // hold and time remains; otherwise it is dropped. When added, it becomes the
                    // countdown target and its own text becomes the template.
                    if (curTip.contains("${time}")) {
                        TextView timetv = createTv();
                        timetv.setText(curTip);
                        if ((order.getStatus() == 0 || order.getStatus() == 5)
                                && payInfo != null
                                && (payInfo.getNeedPay() == 2
                                && payInfo.getPayStatus() == 0
                                && !TextUtils.isEmpty(payInfo.getPayBeforeTime()))) {
                            String fromTime = payInfo.getPayBeforeTime();
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                payDate = format.parse(fromTime);
                            } catch (ParseException e) {
                            }
                            String str = TimeUtil.timesBetweenSimple(new Date(), payDate);
                            if (!TextUtils.isEmpty(str)) {
                                confirmTipTV.addView(timetv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                mustpay_tip = timetv;
                                mustpayTip = curTip;
                                mHandler.removeMessages(UPDATE_PAY_TIME);
                                mHandler.sendEmptyMessage(UPDATE_PAY_TIME);
                            }
                        }
                    } else if (curTip.contains("<a")) {
                        TextView tv = createTv();
                        // Only the first link is handled. The URL lies between `<a href="` (9
                        // chars) and the first `">`, and the label between that and `</a>` (4
                        // chars). For `Read <a href="u">rules</a> now` this gives url u, label
                        // rules and the text "Read rules now", with chars 5 to 10 coloured. A tap
                        // anywhere on the line opens the URL, and a line missing any marker is
                        // dropped.
                        int index = curTip.indexOf("<a href=\"");
                        int sIndex2 = curTip.indexOf("\">");
                        int sIndex3 = curTip.indexOf("</a>");
                        if (index != -1 && sIndex2 != -1 && sIndex3 != -1) {
                            final String url = curTip.substring(index + 9, sIndex2);
                            String action = curTip.substring(sIndex2 + 2, sIndex3);
                            String content = curTip.substring(0, index) + action + ((sIndex3 + 4 < curTip.length()) ? curTip.substring(sIndex3 + 4, curTip.length()) : "");

                            SpannableString style = new SpannableString(content);
                            // The span starts at index because the text before the tag is kept
                            // unchanged in content.
                            style.setSpan(new ForegroundColorSpan(0xffffa811), index, index + action.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            tv.setText(style);
                            tv.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    WebViewActivity.launch(OrderDetailActivity.this, url);
                                }
                            });
                            confirmTipTV.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }

                    } else if (curTip.contains("<c")) {
                        TextView tv = createTv();
                        // Same parsing for a colour tag, whose opening `<c color="` is 10 chars. A
                        // colour that fails to parse leaves the label uncoloured, but the line is
                        // still shown.
                        int index = curTip.indexOf("<c color=\"");
                        int sIndex2 = curTip.indexOf("\">");
                        int sIndex3 = curTip.indexOf("</c>");
                        if (index != -1 && sIndex2 != -1 && sIndex3 != -1) {
                            final String colorStr = curTip.substring(index + 10, sIndex2);
                            String action = curTip.substring(sIndex2 + 2, sIndex3);
                            String content = curTip.substring(0, index) + action + ((sIndex3 + 4 < curTip.length()) ? curTip.substring(sIndex3 + 4, curTip.length()) : "");

                            SpannableString style = new SpannableString(content);
                            try {
                                int color = Color.parseColor(colorStr);
                                style.setSpan(new ForegroundColorSpan(color), index, index + action.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } catch (Exception ex) {

                            }
                            tv.setText(style);
                            confirmTipTV.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    } else {
                        // Lines without markers are shown as plain text.
                        TextView tv = createTv();
                        tv.setText(curTip);
                        confirmTipTV.addView(tv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
            }
        } else {
            confirmTipTV.setVisibility(View.GONE);
        }
    }


    /**
     * Offers to dial Tel400; used when the group has no cancel_order action or the cancel request
     * fails.
     */
    private void show400CancelDialog() {
        final CustomAlertDialog dialog = new CustomAlertDialog(OrderDetailActivity.this);
        dialog.setMessage("请致电官方400取消订单");
        dialog.setPositiveButton("立即致电", new CustomAlertDialog.MDialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ViewUtility.goTelView(OrderDetailActivity.this, order.getTel400());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton("稍候", new CustomAlertDialog.MDialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void setOrderHeaderColor(Order order) {
        // 订单状态包括 0 留房中  1 已取消 2 订单不确定 3 已经离开 4 入住 5 已担保
        if (order.getStatus() == 0 || order.getStatus() == 5) // 已保留，已担保
        {
        } else if (order.getStatus() == 1) // 已取消
        {
        } else if (order.getStatus() == 2) // 不确定
        {
        } else if (order.getStatus() == 3) // 已离店
        {
        } else if (order.getStatus() == 4) // 已入住
        {
        }
    }


    /**
     * Only RESULT_OK results are handled. A choose-room result with option "pay" goes straight to
     * payment. Any other choose-room result, and any pay or ACTIVITY_TUJIA_CODE result, refetches
     * the order with a progress dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_CHOOSE_ROOM_CODE:
                    if (data != null && "pay".equals(data.getStringExtra("option"))) {
                        payOrder();
                    } else {
                        startOrderdetailTask(order.getOrderId(), "正在刷新订单状态", true);
                    }
                    break;
                case ACTIVITY_PAY_CODE:
                    if (order != null) {
                        startOrderdetailTask(order.getOrderId(), "正在刷新订单状态", true);
                        // Marks the order as changed so mFinish returns it to the caller.
                        orderStatusChange = true;
                    }
                    break;
                case ACTIVITY_TUJIA_CODE:
                    startOrderdetailTask(order.getOrderId(), "正在刷新订单状态", true);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Removes pending countdown ticks so the handler stops updating views of the destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(UPDATE_PAY_TIME);
    }

    /**
     * Resets orderType, then closes according to mode. ORDER_SUCCESS clears the order screens, and
     * ORDER_PUSH starts SplashActivity before finishing. Any other mode returns RESULT_OK with the
     * deleteOrder flag, plus the order itself only when orderStatusChange is set.
     */
    @Override
    public void mFinish() {
        orderType = 0;
        if (mode == ORDER_SUCCESS) {
            clearOrderActivitys();
        } else if (mode == ORDER_PUSH) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent lInitent = new Intent();
            if (orderStatusChange) {
                lInitent.putExtra("order", order);
            }
            lInitent.putExtra("deleteOrder", deleteOrder);
            setResult(RESULT_OK, lInitent);
            finish();
            ActivityAnimate.finishActivity(this);
        }
    }

    /**
     * Launch variants taking an Order draw it immediately, while those taking an id fetch it.
     * Variants without a type leave mode at 0, the list mode.
     */
    public static void launch(Activity activity, Order order) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("order", order);
        activity.startActivity(intent);
        ActivityAnimate.showActivity(activity);
    }

    /**
     * The caller gets the result intent built by mFinish under its own request code.
     */
    public static void launchForResult(Activity activity, Order order, int code) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("order", order);
        activity.startActivityForResult(intent, code);
        ActivityAnimate.showActivity(activity);
    }

    public static void launch(Activity activity, Order order, int type) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("mode", type);
        activity.startActivity(intent);
        ActivityAnimate.showActivity(activity);
    }

    /**
     * Launch by id with a chosen mode; the order is fetched in onCreate.
     */
    public static void launch(Activity activity, String orderId, int type) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("oid", orderId);
        intent.putExtra("mode", type);
        activity.startActivity(intent);
        ActivityAnimate.showActivity(activity);
    }


    /**
     * Same as the Activity version, for callers that hold only a Context.
     */
    public static void launch(Context context, String orderId, int type) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("oid", orderId);
        intent.putExtra("mode", type);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * A negative requestCode or a non-Activity context starts the screen without waiting for a
     * result.
     */
    public static void launchForResult(Context context, String orderId, int requestCode) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("oid", orderId);
        if (requestCode > -1 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        ActivityAnimate.showActivity(context);
    }

    /**
     * bookType goes into the "orderType" extra.
     */
    public static void launchForResult(Context context, String orderId, int bookType, int requestCode) {
        // Mode is not set, so the screen behaves as if launched from the list. bookType reaches
        // OrderDetailTask through the orderType extra.
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("oid", orderId);
        intent.putExtra("orderType", bookType);
        if (requestCode > -1 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        ActivityAnimate.showActivity(context);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the space stays reserved when there is no text or show
     * is false.
     */
    public void initAttention(String text, boolean show) {
        if (TextUtils.isEmpty(text) || !show) {
            tv_attention.setVisibility(View.INVISIBLE);
        } else {
            tv_attention.setVisibility(View.VISIBLE);
            tv_attention.setText(text);
        }
    }

    /**
     * The page name is also the tag logged when reading the group config throws JSONException
     * during a cancel.
     */
    @Override
    protected String getPageName() {
        String page = "orderdetail";
        return page;
    }

}
