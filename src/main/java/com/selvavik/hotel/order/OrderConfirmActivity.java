/*
 * Drives the order-filling screen of a hotel booking: it reads the order, hotel, verification info
 * and request parameters from the launching intent, builds the form, service, price, membership
 * and VIP-upgrade views, and submits the order. Every user change (room count, a choice option, a
 * service card, a VIP code) goes through verifyOrder, and on success the verified order replaces
 * the current one and setOrderView redraws everything. Two paths are chosen by
 * order.getBookingType(): type 0 works through a WebSession with HotelWebOrderVerify and the
 * HttpTask actions "create_order" then "query_order", while other types use VerifyOrderTask and
 * CreateOrderTask. editItems and choiceItems are rebuilt on every redraw and are what createOrder
 * and buildChoiceData read back. currentVerifyItem and choiceOldValue hold a pending choice change
 * so it can be rolled back when non-web verification fails.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jyinns.hotel.view.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.OrderListUpdateEvent;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.ActionParam;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.KeyValueModel;
import com.selvavik.hotel.model.Notice;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.model.OrderFormItem;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.model.UploadOrderResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.task.UploadOrderErrorReport;
import com.selvavik.hotel.theme.reflect.ThemeUtility;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.RegexVerify;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.BottomPopupView;
import com.selvavik.hotel.view.HoteldetailActivityTagPopupView;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.view.adapters.HotelDetailSloganAdapter;
import com.selvavik.hotel.webhacker.ErrorToastHandler;
import com.selvavik.hotel.webhacker.HttpTask;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.UIUtils;
import com.selvavik.hotel.webhacker.WebSession;
import com.selvavik.hotel.webhacker.database.OrderDBHelper;
import com.selvavik.hotel.widget.ColorAnimation;
import com.selvavik.hotel.widget.CustomAlertDialog;
import com.selvavik.hotel.widget.HackyViewPager;
import com.selvavik.hotel.widget.HuoliInputItem;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.NoticeLayout;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements View.OnClickListener itself so that ll_price and fullcontentshadow, which register
 * "this", are handled by the switch in onClick.
 */
public class OrderConfirmActivity extends OrderBaseActivity implements View.OnClickListener {

    @ViewInject(id = R.id.basicinfo_view)
    View               basicinfo_view;
    @ViewInject(id = R.id.hotelimgview)
    HackyViewPager     hotelimgview;
    @ViewInject(id = R.id.order_info_form)
    ViewGroup          order_info_form;
    /**
     * The form "choice" item whose value was changed just before a verification request, set only
     * from the generic choice branch of itemClickListener. verifyOrderCompleter clears it on
     * success, or restores choiceOldValue into it on any other outcome.
     */
    OrderFormItem      currentVerifyItem;
    /**
     * Text the choice row showed before the user picked a new option; paired with
     * currentVerifyItem for the rollback in verifyOrderCompleter.
     */
    String             choiceOldValue;
    @ViewInject(id = R.id.ll_servicesContainer)
    View               ll_servicesContainer;
    @ViewInject(id = R.id.serve_info_form)
    ViewGroup          serve_info_form;
    @ViewInject(id = R.id.orderBtnView)
    View               orderBtnView;

    @ViewInject(id = R.id.member_ship_form)
    LinearLayout       member_ship_form;
    @ViewInject(id = R.id.ll_memberShip)
    View               ll_memberShip;
    @ViewInject(id = R.id.tv_memberShipTitle)
    TextView           tv_memberShipTitle;
    @ViewInject(id = R.id.tv_memberShipDesc)
    TextView           tv_memberShipDesc;

    @ViewInject(id = R.id.lay_attention)
    NoticeLayout       lay_attention;
    @ViewInject(id = R.id.lay_attention1)
    NoticeLayout       lay_attention1;

    @ViewInject(id = R.id.detail_popupview)
    FrameLayout        detail_popupview;

    @ViewInject(id = R.id.btmprice_tv)
    TextView           btmprice_tv;
    @ViewInject(id = R.id.ll_price)
    View               ll_price;

    @ViewInject(id = R.id.begintime_date)
    TextView           tv_begintime_date;
    @ViewInject(id = R.id.begintime_date_desc)
    TextView           tv_begintime_date_desc;
    @ViewInject(id = R.id.endtime_date)
    TextView           tv_endtime_date;
    @ViewInject(id = R.id.endtime_date_desc)
    TextView           tv_endtime_date_desc;

    @ViewInject(id = R.id.tv_roomAdd)
    TextView           tv_roomAdd;
    @ViewInject(id = R.id.tv_roomNum)
    TextView           tv_roomNum;
    @ViewInject(id = R.id.tv_roomReduce)
    TextView           tv_roomReduce;

    /**
     * Current order model; each successful verification replaces it, so listeners that read
     * OrderConfirmActivity.this.order always see the latest verified copy.
     */
    Order              order;
    Hotel              hotel;
    /**
     * Verification response that drives the price, membership, point exchange, booking dates and
     * VIP panels; only the non-web path replaces it after launch.
     */
    OrderVerifyInfo    mOrderVerifyInfo;
    /**
     * Extra booking parameters; the coupon choice writes "selectCoupon" into it, and it is passed
     * to HotelWebOrderVerify on each web verification.
     */
    ActionParam        bookParams;
    /**
     * Parameter map for web bookings (type 0). Keys read here include "tradedetail",
     * "canmodityname", "logintype", "price_list" and "coupon_list"; its whole content is also sent
     * with "create_order" and merged into the order's web info after creation.
     */
    private HashMap<String, Object> queryParam;
    /**
     * Copy of order.getRoomNum() taken in fillAddRoomDisplay; the plus and minus buttons compute
     * the requested count from it.
     */
    private int        roomNum                                                                 = 0;

    /**
     * Form items of type "edit" plus one synthetic item per extra guest row. Each is the tag of
     * its HuoliInputItem inside order_info_form, which is how fillFormView and createOrder find
     * the typed text with findViewWithTag.
     */
    ArrayList<OrderFormItem>
                       editItems                                                               = new ArrayList<OrderFormItem>(6);
    /**
     * Form items of type "choice" and every service item. fillFormView clears it and
     * fillServeFormView adds to it afterwards, so setOrderView must keep that call order or
     * service choices would be dropped from buildChoiceData.
     */
    ArrayList<OrderFormItem>
                       choiceItems                                                             = new ArrayList<OrderFormItem>(3);

    @ViewInject(id = R.id.lay_point_exchange)
    View               lay_pointExchange;
    @ViewInject(id = R.id.tv_point_exchange_title)
    TextView           tv_pointExchangeTitle;
    @ViewInject(id = R.id.tv_point_exchange_content)
    TextView           tv_pointExchangeContent;

    @ViewInject(id = R.id.fullcontentshadow)
    View               fullcontentshadow;

    @ViewInject(id = R.id.ll_vipRecommend)
    View               ll_vipRecommend;

    @ViewInject(id = R.id.tv_vipRecommendArrow)
    View               tv_vipRecommendArrow;

    @ViewInject(id = R.id.tv_vipRecommendTitle)
    TextView           tv_vipRecommendTitle;
    @ViewInject(id = R.id.tv_vipRecommendDesc)
    TextView           tv_vipRecommendDesc;
    @ViewInject(id = R.id.tv_vipRecommendClose)
    View               tv_vipRecommendClose;

    @ViewInject(id = R.id.ll_vipRecommendExpand)
    View               ll_vipRecommendExpand;

    @ViewInject(id = R.id.tv_vipRecommendExpandTitle)
    TextView           tv_vipRecommendExpandTitle;
    @ViewInject(id = R.id.tv_vipRecommendExpandArrow)
    View               tv_vipRecommendExpandArrow;
    @ViewInject(id = R.id.tv_vipRecommendExpandDesc)
    TextView           tv_vipRecommendExpandDesc;
    @ViewInject(id = R.id.ll_vipRecommendExpandItems)
    LinearLayout       ll_vipRecommendExpandItems;                       // 秒升勾选条目容器

    @ViewInject(id = R.id.cb_vipRecommend)
    CheckBox           cb_vipRecommend;

    /**
     * VIP upgrade code the user has selected; null while the checkbox is unchecked.
     * buildChoiceData sends it as the "upgradeVipCode" entry.
     */
    OrderVerifyInfo.VipUpgradeCode choiceVipCode                                               = null;
    /**
     * 展示用的秒升信息，主要为了多次弹出秒升信息时 显示不变
     */
    OrderVerifyInfo.VipUpgradeCode displayVipCode                                              = null;

    /**
     * Each launch overload supplies only some extras: the first gives "ovi", the second gives
     * "queryParam" and "bookParams", so the fields the caller did not supply stay null and every
     * consumer below checks for that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.order = (Order) this.getIntent().getSerializableExtra("order");
        this.hotel = (Hotel) this.getIntent().getSerializableExtra("hotel");
        this.mOrderVerifyInfo = (OrderVerifyInfo) this.getIntent().getSerializableExtra("ovi");
        this.queryParam = (HashMap<String, Object>) this.getIntent().getSerializableExtra("queryParam");
        this.bookParams = (ActionParam) this.getIntent().getSerializableExtra("bookParams");
        // ensureUI runs before the notice layouts are filled because it sets the content view
        // those layouts belong to.
        this.ensureUI();

        // Both notice layouts are shown only when newTips is non-empty; cancelTips is passed as
        // is, even when it is null or empty.
        if (this.mOrderVerifyInfo != null && this.mOrderVerifyInfo.getNewTips() != null
                && !this.mOrderVerifyInfo.getNewTips().isEmpty()) {
            this.initAttention(this.mOrderVerifyInfo.getNewTips(), true);
            this.initAttention1(this.mOrderVerifyInfo.getCancelTips(), true);
        }

    }

    /**
     * Sets the layout first because every fill method called from setOrderView writes into its
     * views; hotel is dereferenced without a null check below, so the intent must carry one.
     */
    private void ensureUI() {

        this.setContentView(R.layout.order_confirm_activity);
        this.setOrderView();

        this.initVipRecommend();

        // The bottom button starts order creation through nextStepClick.
        this.orderBtnView.setOnClickListener(new nextStepClick());

        this.titlebar.setTitle("订单填写");
        this.titlebar.leftReturnButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderConfirmActivity.this.mFinish();
            }
        });

        // hotel tu
        if (this.hotel.getHotelImg() != null && this.hotel.getHotelImg().getHotelImgs() != null
                && !this.hotel.getHotelImg().getHotelImgs().isEmpty()) {
            this.hotelimgview.setVisibility(View.VISIBLE);
            HotelDetailSloganAdapter hsAdapter = new HotelDetailSloganAdapter(this.getActivity(), this.hotel);
            this.hotelimgview.setAdapter(hsAdapter);
        } else {
            this.hotelimgview.setVisibility(View.GONE);
        }
        ImmersionBar.with(this).statusBarDarkFont(true).fitsSystemWindows(true).statusBarColor("#ffffff")
                .navigationBarColor("#ffffff").fullScreen(false).init();
    }

    /**
     * Reflects the order's room count in the stepper. At one room or fewer the minus button loses
     * its listener and turns gray, so the count can never be reduced below one from here; for
     * example at 2 rooms minus calls setRoomNum(1) and, after a successful verification, the
     * redraw disables it.
     */
    private void fillAddRoomDisplay() {
        this.roomNum = this.order.getRoomNum();
        this.tv_roomNum.setText(String.format("%d间", this.roomNum));

        if (this.roomNum <= 1) {
            this.tv_roomReduce.setOnClickListener(null);
            this.tv_roomReduce.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_gray_radius_2));
        } else {
            this.tv_roomReduce.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_black_radius_2));
            this.tv_roomReduce.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    OrderConfirmActivity.this.setRoomNum(OrderConfirmActivity.this.roomNum - 1);
                }
            });
        }
        // Plus always asks for roomNum + 1; the new count only sticks if verification of the
        // cloned order succeeds.
        this.tv_roomAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderConfirmActivity.this.setRoomNum(OrderConfirmActivity.this.roomNum + 1);
            }
        });
    }

    /**
     * Redraws the whole screen from order and mOrderVerifyInfo; it is called once at start and
     * again after every successful verification.
     */
    private void setOrderView() {

        // 订单基本信息
        if (this.hotel != null && this.order != null) {
            fillOrderBasicView(this.basicinfo_view, this.order, this.hotel);
        }
        if (this.order != null) {
            // fillFormView must run before fillServeFormView because it clears choiceItems, which
            // fillServeFormView then refills with the service items.
            this.fillFormView();
            this.fillPointView(); // 积分不够，可使用现金是部分兑换加的积分面板
            this.fillServeFormView();
            this.fillAddRoomDisplay();

            // 底部价格展示
            String proce = "";
            // Price selection order: a non-empty integralPrice from the verification info wins;
            // otherwise the order's total price is used, prefixed with "￥" unless it already
            // contains that sign (for example "320" becomes "￥320", "￥320" is kept); for web
            // bookings a "tradedetail" value in queryParam replaces that total.
            if (this.mOrderVerifyInfo != null && this.mOrderVerifyInfo.getOrderInfo() != null
                    && !TextUtils.isEmpty(this.mOrderVerifyInfo.getOrderInfo().integralPrice)) {
                proce = this.mOrderVerifyInfo.getOrderInfo().integralPrice;
            }
            if (TextUtils.isEmpty(proce)) {
                if (!TextUtils.isEmpty(this.order.getTotalPrice()) && !this.order.getTotalPrice().contains("￥")) {
                    proce = "￥" + this.order.getTotalPrice();
                } else {
                    proce = this.order.getTotalPrice();
                }
                if (this.order.getBookingType() == 0 && this.queryParam != null
                        && this.queryParam.containsKey("tradedetail")) {
                    proce = this.queryParam.get("tradedetail").toString();
                }
            }
            UIUtils.setPriceWithSymbol(this.btmprice_tv, proce,
                    ThemeUtility.getColorStateList(this.getActivity(), R.color.v5_gold),
                    UIUtils.dip2px(this.getActivity(), 12), UIUtils.dip2px(this.getActivity(), 22));
            // Tapping the price bar opens the price detail view in onClick.
            this.ll_price.setOnClickListener(this);
        }

        // 会员信息
        if (this.mOrderVerifyInfo != null && this.mOrderVerifyInfo.getOrderInfo() != null) {
            this.fillMemberShipView(this.mOrderVerifyInfo.getOrderInfo().memberShip);
        }

    }

    /**
     * Lays out the membership texts in rows of three equal-width cells inside member_ship_form,
     * hiding the whole section when there is nothing to show.
     */
    private void fillMemberShipView(OrderVerifyInfo.MemberShip ms) {
        if (ms == null || ms.text == null || ms.text.isEmpty()) {
            this.ll_memberShip.setVisibility(View.GONE);
            return;
        } else {
            this.ll_memberShip.setVisibility(View.VISIBLE);
        }
        // Old rows are removed first, because this runs again on every redraw.
        this.member_ship_form.removeAllViews();

        this.tv_memberShipTitle.setText(ms.title);
        this.tv_memberShipDesc.setText(ms.tips);

        View itemView;
        int size;
        LinearLayout llChild = null, llParent;
        int maxSize = 3;
        size = 0;
        for (OrderVerifyInfo.MemberShipText msts : ms.text) {
            // A new horizontal row starts at every third item (size 0, 3, 6, ...), and llChild
            // always points at the row being filled.
            if (size % maxSize == 0) {
                llChild = new LinearLayout(this.getSelfContext());
                llParent = llChild;
                llParent.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                this.member_ship_form.addView(llParent);
            }
            itemView = this.getLayoutInflater().inflate(R.layout.member_ship_item_template, null);
            TextView title = (TextView) itemView.findViewById(R.id.title);
            title.setText(msts.middle);
            // Width 0 with weight 1 makes every cell in a row the same width.
            llChild.addView(itemView, new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1l));
            size++;
        }
        // Pads an incomplete last row so its cells keep the width of full rows. Example: 5 texts
        // give 5 % 3 = 2 cells in the last row, so one filler of weight 1 is added; with 6 texts
        // the remainder is 0 and no filler is added.
        int sizeTmp = ms.text.size();
        if (sizeTmp % maxSize > 0) { // 不足下一行
            int missingSlots = maxSize - sizeTmp % maxSize;
            if (missingSlots > 0 && missingSlots < maxSize) {
                View filler = new View(this.getSelfContext());
                llChild.addView(filler, new LinearLayout.LayoutParams(0,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT, missingSlots));
            }
        }

    }

    /**
     * Sets up the collapsed VIP upgrade bar. It is hidden when the verification info has no
     * vipCodes or when none of them is marked for default display.
     */
    private void initVipRecommend() {

        if (this.mOrderVerifyInfo == null || this.mOrderVerifyInfo.getVipInfo() == null
                || this.mOrderVerifyInfo.getVipInfo().vipCodes == null) {
            this.ll_vipRecommend.setVisibility(View.GONE);
            return;
        }
        this.ll_vipRecommend.setVisibility(View.VISIBLE);
        // Tapping the shadow runs onClick, which dismisses both the price detail view and the
        // expanded VIP panel.
        this.fullcontentshadow.setOnClickListener(this);

        OrderVerifyInfo.VipUpgradeInfo vipInfo = this.mOrderVerifyInfo.getVipInfo();
        // displayVipCode is chosen only once, as the first code whose defaultShow is "1"; after
        // that it changes only when the user picks a code in the expanded list.
        if (this.displayVipCode == null && vipInfo.vipCodes != null) {
            for (OrderVerifyInfo.VipUpgradeCode vupc : vipInfo.vipCodes) {
                if ("1".equals(vupc.defaultShow)) {
                    this.displayVipCode = vupc;
                    break;
                }
            }
        }
        if (this.displayVipCode == null) {
            this.ll_vipRecommend.setVisibility(View.GONE);
            return;
        }

        // Title and tip are HTML strings and are rendered through Html.fromHtml.
        this.tv_vipRecommendTitle.setText(Html.fromHtml(this.displayVipCode.title));
        this.tv_vipRecommendDesc.setText(Html.fromHtml(this.displayVipCode.tip));

        this.tv_vipRecommendClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderConfirmActivity.this.ll_vipRecommend.setVisibility(View.GONE);
            }
        });
        // Opens the expanded list: it is filled first, then slides up from its own height while it
        // and the shadow fade in over 200 ms, and the collapsed bar is hidden.
        this.tv_vipRecommendArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderConfirmActivity.this.initVipRecommendExpand();

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(OrderConfirmActivity.this.ll_vipRecommendExpand, "translationY",
                                ViewUtility.getViewHeight(OrderConfirmActivity.this.ll_vipRecommendExpand), 0),
                        ObjectAnimator.ofFloat(OrderConfirmActivity.this.ll_vipRecommendExpand, "alpha", 0, 1),
                        ObjectAnimator.ofFloat(OrderConfirmActivity.this.fullcontentshadow, "alpha", 0, 1));
                animatorSet.setDuration(200).start();
                OrderConfirmActivity.this.ll_vipRecommend.setVisibility(View.GONE);
                OrderConfirmActivity.this.ll_vipRecommendExpand.setVisibility(View.VISIBLE);
                OrderConfirmActivity.this.fullcontentshadow.setVisibility(View.VISIBLE);
            }
        });
        // Checking adopts the displayed code as the selection and unchecking clears it; both cases
        // trigger a fresh verification so the server recomputes the price with or without the
        // upgrade.
        this.cb_vipRecommend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    if (vipInfo.vipCodes != null && vipInfo.vipCodes.size() > 0) {
                        OrderConfirmActivity.this.choiceVipCode = OrderConfirmActivity.this.displayVipCode;
                        List<KeyValueModel> kvs = new ArrayList<KeyValueModel>();
                        kvs.add(new KeyValueModel("upgradeVipCode", OrderConfirmActivity.this.choiceVipCode.code));
                    }
                } else {
                    OrderConfirmActivity.this.choiceVipCode = null;
                }

                OrderConfirmActivity.this.verifyOrder(OrderConfirmActivity.this.order);
            }
        });

    }

    /**
     * Fills the expanded VIP panel with one row per upgrade code. It reads
     * mOrderVerifyInfo.getVipInfo() without null checks, which holds because it is only reached
     * from the arrow that initVipRecommend sets up after checking them.
     */
    private void initVipRecommendExpand() {
        OrderVerifyInfo.VipUpgradeInfo vipInfo = this.mOrderVerifyInfo.getVipInfo();
        this.tv_vipRecommendExpandTitle.setText(vipInfo.interiorTitle);
        this.tv_vipRecommendExpandDesc.setText(vipInfo.detail);
        this.tv_vipRecommendExpandArrow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderConfirmActivity.this.dismissVipExpandWindow();
            }
        });

        View itemView;
        // Rows are removed and rebuilt on every opening, so the check icons reflect the current
        // choiceVipCode.
        this.ll_vipRecommendExpandItems.removeAllViews();
        if (vipInfo.vipCodes != null) {
            for (int i = 0; i < vipInfo.vipCodes.size(); i++) {
                OrderVerifyInfo.VipUpgradeCode vupc = vipInfo.vipCodes.get(i);
                // A divider goes between rows, never before the first one.
                if (i > 0) {
                    this.ll_vipRecommendExpandItems.addView(UIUtils.generateDivider(this.getSelfContext(), 2));
                }
                itemView = this.getLayoutInflater().inflate(R.layout.vip_recommend_expand_item_template, null);
                // The row's tag carries its code so the shared click handler below knows which one
                // was tapped.
                itemView.setTag(vupc);

                ((TextView) itemView.findViewById(R.id.title)).setText(Html.fromHtml(vupc.middle));
                ((TextView) itemView.findViewById(R.id.desc)).setText(Html.fromHtml(vupc.below));
                ((TextView) itemView.findViewById(R.id.price)).setText(Html.fromHtml(vupc.priceStr));

                ImageView icon = (ImageView) itemView.findViewById(R.id.icon);
                // Codes are compared by their code string rather than by object, so a matching
                // code from a newer response still shows as checked.
                if (this.choiceVipCode != null && TextUtils.equals(this.choiceVipCode.code, vupc.code)) {
                    icon.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_check));
                } else {
                    icon.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_uncheck));
                }

                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Selecting a row makes it both the chosen and the displayed code, so the
                        // collapsed bar redrawn by initVipRecommend shows the user's pick.
                        if (v.getTag() != null) {
                            OrderConfirmActivity.this.choiceVipCode = (OrderVerifyInfo.VipUpgradeCode) v.getTag();
                        }
                        OrderConfirmActivity.this.displayVipCode = OrderConfirmActivity.this.choiceVipCode;
                        // If the box was unchecked this fires the checkbox listener, which also
                        // calls verifyOrder, before the explicit call below; if it was already
                        // checked no listener runs.
                        OrderConfirmActivity.this.cb_vipRecommend.setChecked(true);
                        OrderConfirmActivity.this.dismissVipExpandWindow();
                        OrderConfirmActivity.this.initVipRecommend();
                        OrderConfirmActivity.this.verifyOrder(OrderConfirmActivity.this.order);
                    }
                });
                this.ll_vipRecommendExpandItems.addView(itemView);
            }
        }

    }

    /**
     * Fills check-in and check-out dates, the stay length and the room type from the verification
     * book info; with no book info nothing here changes.
     */
    private void fillOrderBasicView(View basicinfo_view, Order order, Hotel hotel) {
        if (basicinfo_view == null || order == null) {
            return;
        }
        if (this.mOrderVerifyInfo != null && this.mOrderVerifyInfo.getBookinfo() != null) {
            OrderVerifyInfo.BookInfo bookinfo = this.mOrderVerifyInfo.getBookinfo();

            if (!TextUtils.isEmpty(bookinfo.booking.text)) {
                // Split with limit -1 keeps trailing empty parts. Example: "A-B" gives two parts
                // and both dates are shown; "A" gives one part and the end date views are hidden;
                // three or more parts leave the date views unchanged.
                String sts[] = bookinfo.booking.text.split("-", -1);
                if (sts != null) {
                    if (sts.length == 2) {
                        this.tv_begintime_date.setText(sts[0]);

                        this.tv_endtime_date_desc.setVisibility(View.VISIBLE);
                        this.tv_endtime_date.setVisibility(View.VISIBLE);
                        this.tv_endtime_date.setText(sts[1]);
                    } else if (sts.length == 1) {
                        this.tv_begintime_date.setText(sts[0]);

                        this.tv_endtime_date_desc.setVisibility(View.GONE);
                        this.tv_endtime_date.setVisibility(View.GONE);
                    }
                }
            }

            ((TextView) basicinfo_view.findViewById(R.id.days_tv)).setText("共" + this.mOrderVerifyInfo.getBookinfo().booking.desc);
            ((TextView) basicinfo_view.findViewById(R.id.roomType_tv)).setText(this.mOrderVerifyInfo.getBookinfo().room.text);
        }
    }

    /**
     * Shows the point exchange panel only when the exchange result has a non-empty detail text.
     */
    private void fillPointView() {
        if (this.mOrderVerifyInfo == null || this.mOrderVerifyInfo.getExchangeIntegralResult() == null
                || TextUtils.isEmpty(this.mOrderVerifyInfo.getExchangeIntegralResult().detail)) { // 换算的详情面板信息不为空，才显示面板描述
            this.lay_pointExchange.setVisibility(View.GONE);
        } else {
            this.lay_pointExchange.setVisibility(View.VISIBLE);
            final OrderVerifyInfo.ExchangeIntegralResult exchangeInfo = this.mOrderVerifyInfo.getExchangeIntegralResult();
            this.tv_pointExchangeTitle.setText(exchangeInfo.tip);
            // The description is a template: "${integral}" becomes the point amount and "${price}"
            // becomes the price wrapped in a red font tag, which Html.fromHtml renders. Example:
            // "use ${integral} points and pay ${price}" with 500 and 20 renders as "use 500 points
            // and pay  20 " with 20 in red.
            String mustPayPriceTipStr = exchangeInfo.desc.replace("${integral}", exchangeInfo.integral).replace("${price}",
                    "<font color='#D61720'> " + exchangeInfo.price + " </font>");
            this.tv_pointExchangeContent.setText(Html.fromHtml(mustPayPriceTipStr));
            this.lay_pointExchange.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tap opens a bottom popup with the full detail text that gated the
                    // panel's visibility above.
                    BottomPopupView.create(OrderConfirmActivity.this, exchangeInfo.interiorTitle, exchangeInfo.detail).show();

                }
            });
        }

    }

    /**
     * Renders the optional service groups as rows of up to four cards; each card is a choice item
     * handled by itemClickListener.
     */
    private void fillServeFormView() {

        if (Util.getListSize(this.order.getServeFormItemGroups()) <= 0) {
            this.ll_servicesContainer.setVisibility(View.GONE);
        } else {
            // Old views are cleared before redrawing; choiceItems was already cleared by
            // fillFormView in setOrderView.
            this.serve_info_form.removeAllViews();
            this.ll_servicesContainer.setVisibility(View.VISIBLE);
            for (OrderFormItem.OrderFormItemGroup item : this.order.getServeFormItemGroups()) {
                if (item == null || item.getItems() == null || item.getItems().size() <= 0) {
                    continue;
                }
                LinearLayout infoLayout = new LinearLayout(this);
                infoLayout.setOrientation(LinearLayout.VERTICAL);
                this.serve_info_form.addView(infoLayout);
                ArrayList<OrderFormItem> infos = item.getItems();
                if (infos == null) {
                    continue;
                }
                int size = infos.size();
                if (size <= 0) {
                    continue;
                }
                View itemView;
                int i;
                LinearLayout llChild = null, llParent;
                int maxSize = 4;
                for (i = 0; i < size; i++) {

                    // A new row starts at every fourth item (i = 0, 4, 8, ...).
                    if (i % maxSize == 0) {
                        llChild = new LinearLayout(this.getSelfContext());
                        llParent = llChild;
                        llParent.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                        infoLayout.addView(llParent);
                    }
                    final OrderFormItem itemTmp = infos.get(i);
                    // Business 1 marks this as a service item, which tells the choice dialog to
                    // update the value and verify directly instead of editing a form row.
                    this.choiceItems.add(itemTmp);
                    itemTmp.setBusiness(1);

                    // A card is highlighted when the choice_data entry whose key equals the item's
                    // current value has value "1". Example: value "Yes" with entries {Yes:1, No:0}
                    // is highlighted; value "No" is not; a value with no matching key is not.
                    boolean servechioce = false;
                    if (itemTmp.getChoice_data() != null) {
                        for (KeyValueModel kvm : itemTmp.getChoice_data()) {
                            if (TextUtils.equals(itemTmp.getValue(), kvm.getKey())) {
                                if ("1".equals(kvm.getValue())) {
                                    servechioce = true;
                                }
                                break;
                            }
                        }
                    }

                    itemView = this.getLayoutInflater().inflate(R.layout.verify_serve_item_template, null);
                    TextView title = (TextView) itemView.findViewById(R.id.title);
                    View root = itemView.findViewById(R.id.root);
                    TextView desc = (TextView) itemView.findViewById(R.id.desc);
                    RemoteImageView icon = (RemoteImageView) itemView.findViewById(R.id.icon);
                    View indicator = itemView.findViewById(R.id.indicator);

                    root.setBackgroundDrawable(this.getResources().getDrawable(servechioce ? R.drawable.bg_theme_border_radius_8
                            : R.drawable.bg_gray_border_radius_8));
                    title.setTextColor(this.getResources().getColor(servechioce ? R.color.v5_theme : R.color.v5_txt_gray));
                    desc.setTextColor(this.getResources().getColor(servechioce ? R.color.v5_theme : R.color.v5_txt_gray));
                    indicator.setVisibility(servechioce ? View.VISIBLE : View.GONE);

                    title.setText(itemTmp.getKey());
                    desc.setText(itemTmp.getValue());
                    icon.setImageUrl(itemTmp.getIcon());
                    // On the first tap the tag and itemClickListener are attached to the card,
                    // then the tap is forwarded, so later taps go straight to itemClickListener.
                    root.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            v.setTag(itemTmp);
                            v.setOnClickListener(OrderConfirmActivity.this.itemClickListener);
                            OrderConfirmActivity.this.itemClickListener.onClick(v);
                        }
                    });

                    // A 10 dp spacer precedes every card except the first in its row.
                    if (i % maxSize != 0) {// 条目间隔
                        View spacer = new View(this.getActivity());
                        llChild.addView(spacer, new RelativeLayout.LayoutParams(UIUtils.dip2px(this.getActivity(), 10), 0));

                    }

                    /** 增加容器View， 作为权重为1 的View */
                    llChild.addView(itemView, new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1l));
                }
                int sizeTmp = size;
                // Pads the last row so its cards keep the full-row width. Example: 6 items leave 2
                // cards in the second row, so one filler of weight 2 takes the place of the two
                // absent cards.
                if (sizeTmp % maxSize > 0) { // 不足下一行
                    int missingSlots = maxSize - sizeTmp % maxSize;
                    if (missingSlots > 0 && missingSlots < maxSize) {
                        View filler = new View(this.getSelfContext());
                        llChild.addView(filler, new LinearLayout.LayoutParams(0,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, missingSlots));
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the order form. It first harvests the guest names and phones typed into the current
     * form, then clears editItems, choiceItems and the form, and builds new HuoliInputItem rows,
     * refilling the harvested text so a redraw after verification does not erase what the user
     * typed.
     */
    private void fillFormView() {
        LinkedList<String> names = null;
        LinkedList<String> phones = null;
        // editItems is empty on the first build, so names and phones stay null then and the server
        // values are kept.
        if (this.editItems != null && this.editItems.size() > 0) {

            names = new LinkedList<String>();
            phones = new LinkedList<String>();

            // Names and phones are collected in form order, so the n-th guest row of the new form
            // gets the n-th typed name.
            for (OrderFormItem item : this.editItems) {
                if (TextUtils.equals(item.getId(), "guestname")) {
                    View temp = this.order_info_form.findViewWithTag(item);
                    if (temp != null) {
                        HuoliInputItem inputItem = (HuoliInputItem) temp;
                        if (!TextUtils.isEmpty(inputItem.getText())) {
                            names.add(inputItem.getText());
                        }
                    }
                } else if (TextUtils.equals(item.getId(), "contactphone")) {
                    View temp = this.order_info_form.findViewWithTag(item);
                    if (temp != null) {
                        HuoliInputItem inputItem = (HuoliInputItem) temp;
                        if (!TextUtils.isEmpty(inputItem.getText())) {
                            phones.add(inputItem.getText());
                        }
                    }
                }
            }
        }

        this.editItems.clear();
        this.choiceItems.clear();
        this.order_info_form.removeAllViews();
        if (Util.getListSize(this.order.getOrderFormItemGroups()) > 0) {
            for (OrderFormItem.OrderFormItemGroup item : this.order.getOrderFormItemGroups()) {
                if (item == null || item.getItems() == null || item.getItems().size() <= 0) {
                    continue;
                }
                LinearLayout infoLayout = new LinearLayout(this);
                infoLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

                ArrayList<OrderFormItem> infos = item.getItems();
                if (infos == null) {
                    continue;
                }
                int size = infos.size();
                if (size <= 0) {
                    continue;
                }
                OrderFormItem itemTmp;
                HuoliInputItem inputItem;

                for (int i = 0; i < size; i++) {
                    itemTmp = infos.get(i);
                    // Business 2 marks a form row, so the choice dialog updates the matching
                    // HuoliInputItem instead of treating it as a service card.
                    itemTmp.setBusiness(2);
                    inputItem = new HuoliInputItem(this);
                    inputItem.setLabelText(itemTmp.getKey());
                    inputItem.setEnableShowDel(false);

                    // A colour string that Color.parseColor cannot read is ignored and the default
                    // right text colour stays.
                    if (!TextUtils.isEmpty(itemTmp.getRightcolor())) {
                        try {
                            inputItem.setRightTextColor(Color.parseColor(itemTmp.getRightcolor()));
                        } catch (Exception e) {
                        }
                    }
                    inputItem.setRightText(itemTmp.getRighttext());

                    // Rows that are not "edit" are read-only and show the server value; "choice"
                    // rows are also collected into choiceItems for buildChoiceData.
                    if (!TextUtils.equals(itemTmp.getType(), "edit")) {
                        inputItem.setInputAble(false);
                        inputItem.setText(itemTmp.getValue());

                        if (TextUtils.equals(itemTmp.getType(), "choice")) {
                            this.choiceItems.add(itemTmp);
                        }
                    } else {
                        this.editItems.add(itemTmp);
                        inputItem.setInputAble(true);
                        inputItem.setHint("填写" + itemTmp.getKey());
                        inputItem.setText(itemTmp.getValue());
                    }
                    // setItemClick tags the row with its item, which findViewWithTag relies on,
                    // and attaches the click handler where the type needs one.
                    this.setItemClick(inputItem, itemTmp);
                    infoLayout.addView(inputItem, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

                    if (TextUtils.equals("guestname", itemTmp.getId())) {
                        // With a non-empty guest name and "canmodityname" equal to "0", the main
                        // guest row is disabled so the preset name cannot be changed.
                        if (!TextUtils.isEmpty(itemTmp.getValue()) && this.queryParam != null
                                && this.queryParam.containsKey("canmodityname")
                                && TextUtils.equals(this.queryParam.get("canmodityname").toString(), "0")) {
                            inputItem.setEnabled(false);
                        }

                        // When a previous form existed, the first harvested name replaces the
                        // value set above, whatever that harvested value is.
                        if (names != null) {
                            String nameFromPre = names.poll();
                            inputItem.setText(nameFromPre);
                        }

                        // Extra guest rows are added only for more than one room and only when an
                        // "addRoom" item exists with ifCustomer equal to 1. Example: 3 rooms give
                        // 2 extra rows after the main one, filled with the second and third
                        // harvested names when present.
                        if (this.order.getRoomNum() > 1) {// 多间房
                            OrderFormItem oldAddRoomItem = OrderUtil.getFormItem(this.order, "addRoom");
                            if (oldAddRoomItem != null && oldAddRoomItem.getIfCustomer() == 1) {// 有添加房间项并且填单

                                String hint = itemTmp.getHint();

                                for (int x = 1; x < this.order.getRoomNum(); x++) {

                                    OrderFormItem inRu = new OrderFormItem();
                                    inRu.setType("edit");
                                    inRu.setKey("入住人");
                                    inRu.setName("guestname");

                                    HuoliInputItem rz = new HuoliInputItem(this);
                                    rz.setLabelText(itemTmp.getKey());
                                    rz.setInputAble(true);
                                    rz.setHint(TextUtils.isEmpty(hint) ? "填写入住人" : hint);
                                    if (names != null) {
                                        String nameFromPre = names.poll();
                                        if (!TextUtils.isEmpty(nameFromPre)) {
                                            rz.setText(nameFromPre);
                                        }
                                    }
                                    rz.setRightImg(R.drawable.order_input_item_edit);

                                    // The extra row is tagged with a fresh item and joins
                                    // editItems, so createOrder looks it up and reads its text
                                    // like the main row.
                                    rz.setTag(inRu);
                                    this.editItems.add(inRu);

                                    infoLayout.addView(rz, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

                                }

                            }
                        }

                    } else if (TextUtils.equals("contactphone", itemTmp.getId())) {
                        if (phones != null) {
                            inputItem.setText(phones.poll());
                        }
                    }

                }
                // The group is added after all its rows, followed by its optional footer text.
                this.order_info_form.addView(infoLayout, layoutParams);

                if (!TextUtils.isEmpty(item.getExtraText())) {// 底部说明
                    TextView xplnTV = new TextView(this);
                    xplnTV.setTextSize(12);
                    xplnTV.setPadding(this.getResources()
                            .getDimensionPixelSize(R.dimen.form_padding_left), ViewUtility.dip2pixel(this, 3), 0, 0);
                    xplnTV.setText(item.getExtraText());
                    xplnTV.setTextColor(this.getResources().getColor(R.color.greytext));
                    this.order_info_form.addView(xplnTV, ViewUtility.fillwidth_wrapheight_param());

                }
            }
        }
    }

    /**
     * Tags the row with its item and attaches itemClickListener only for types that react to taps.
     */
    private void setItemClick(HuoliInputItem item, OrderFormItem orderItemTmp) {
        if (item == null || orderItemTmp == null) {
            return;
        }
        item.setTag(orderItemTmp);
        // "basic", "edit" and "hold" rows get no listener; they are either plain display or typed
        // into directly.
        if (TextUtils.equals(orderItemTmp.getType(), "basic") || TextUtils.equals(orderItemTmp.getType(), "edit")
                || TextUtils.equals(orderItemTmp.getType(), "hold")) {
            return;
        }
        // An "addRoom" row with a maximum of one room or less gets no listener, so no room picker
        // can open.
        if (TextUtils.equals(orderItemTmp.getType(), "addRoom") && orderItemTmp.getRoomMaxNum() <= 1) {
            // 无法预定房间
            return;
        }
        item.setOnClickListener(this.itemClickListener);
    }
    /**
     * Shared tap handler for form rows and service cards; it reads the OrderFormItem from the
     * view's tag and acts by its type.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    final OrderFormItem item = (OrderFormItem) v.getTag();
                                                    if (item != null) {
                                                        if (TextUtils.equals(item.getType(), "url")) {
                                                            WebViewActivity.launch(OrderConfirmActivity.this, item.getUrl());
                                                        } else if (TextUtils.equals(item.getType(), "tel")) {
                                                            ViewUtility.goTelView(OrderConfirmActivity.this.getSelfContext(),
                                                                    item.getTel());
                                                        } else if (TextUtils.equals(item.getType(), "window")) {
                                                            CustomAlertDialog alertDialog = new CustomAlertDialog(OrderConfirmActivity.this.getSelfContext());
                                                            alertDialog.setMessage(item.getWindow_detail());
                                                            alertDialog.show();
                                                        } else if (TextUtils.equals(item.getType(), "hold")) {

                                                        } else if (TextUtils.equals(item.getType(), "addRoom")) {

                                                            MA.onEvent("orderConfirm.roomNum");
                                                            CustomAlertDialog alertDialog = new CustomAlertDialog(OrderConfirmActivity.this.getSelfContext());
                                                            // The room picker lists 1..roomMaxNum rooms, and
                                                            // choosing index which requests which + 1 rooms.
                                                            // Example: a maximum of 3 shows three entries, and
                                                            // tapping the second calls setRoomNum(2).
                                                            String[] items = new String[item.getRoomMaxNum()];
                                                            for (int i = 0; i < items.length; i++) {
                                                                items[i] = (i + 1) + "间";
                                                            }
                                                            alertDialog.setItems(items, new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                                    int which) {
                                                                    dialog.dismiss();
                                                                    OrderConfirmActivity.this.setRoomNum(which + 1);
                                                                }
                                                            });
                                                            alertDialog.show();
                                                        } else if (TextUtils.equals(item.getType(), "choice")) {
                                                            if (item.getChoice_data() != null && item.getChoice_data().size() > 0) {
                                                                CustomAlertDialog alertDialog = new CustomAlertDialog(OrderConfirmActivity.this.getSelfContext());
                                                                // The dialog entries are the choice_data keys in
                                                                // list order, so the tapped index maps back to
                                                                // items[which].
                                                                final String[] items = new String[item.getChoice_data().size()];
                                                                int i = 0;
                                                                for (KeyValueModel kvm : item.getChoice_data()) {
                                                                    items[i] = kvm.getKey();
                                                                    i++;
                                                                }

                                                                alertDialog.setItems(items, new DialogInterface.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(DialogInterface dialog,
                                                                                        int which) {
                                                                        dialog.dismiss();
                                                                        // Service items (business 1) just take the new value
                                                                        // and re-verify; their card is redrawn by the
                                                                        // following setOrderView.
                                                                        if (1 == item.getBusiness()) {

                                                                            item.setValue(items[which]);
                                                                            OrderConfirmActivity.this.verifyOrder(OrderConfirmActivity.this.order);
                                                                        } else {
                                                                            HuoliInputItem inputItem = (HuoliInputItem) OrderConfirmActivity.this.order_info_form.findViewWithTag(item);
                                                                            // A coupon choice also writes the coupon id into
                                                                            // bookParams under "selectCoupon", using "1" when no
                                                                            // id is found for the chosen label.
                                                                            if (TextUtils.equals(item.getId(), "selectCoupon")) {
                                                                                MA.onEvent("orderConfirm.coupon");
                                                                                item.setValue(items[which]);
                                                                                inputItem.setText(item.getValue());
                                                                                String cpid = Util.getValueByKey(item.getValue(),
                                                                                        item.getChoice_data());
                                                                                if (TextUtils.isEmpty(cpid)) {
                                                                                    cpid = "1";
                                                                                }
                                                                                if (OrderConfirmActivity.this.bookParams != null) {
                                                                                    OrderConfirmActivity.this.bookParams.put("selectCoupon",
                                                                                            cpid);
                                                                                }
                                                                                OrderConfirmActivity.this.verifyOrder(OrderConfirmActivity.this.order);
                                                                            } else {
                                                                                // The previous text is remembered before the change,
                                                                                // so verifyOrderCompleter can put it back if
                                                                                // verification does not succeed.
                                                                                OrderConfirmActivity.this.currentVerifyItem = item;
                                                                                OrderConfirmActivity.this.choiceOldValue = inputItem.getText();

                                                                                item.setValue(items[which]);
                                                                                inputItem.setText(item.getValue());
                                                                                OrderConfirmActivity.this.verifyOrder(OrderConfirmActivity.this.order);
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                                alertDialog.show();
                                                            }
                                                        } else if (TextUtils.equals(item.getType(), "act")) {
                                                            MA.onEvent("orderConfirm.ActivityTags", MA.createMap("orderconfirmActivityTagsName", "订单确认活动标签: "
                                                                    + item.getValue()));
                                                            HoteldetailActivityTagPopupView.create(OrderConfirmActivity.this.getActivity(), item.getActTags(),
                                                                    item.getKey()).show();
                                                        }

                                                    }
                                                }
                                            };

    /**
     * Click handler for the bottom order button; it starts createOrder.
     */
    class nextStepClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MA.onEvent("orderConfirm.create");
            OrderConfirmActivity.this.createOrder();
        }

    }

    /**
     * Verifies a clone with the new room count, so this.order keeps the old count unless
     * verification succeeds and replaces it.
     */
    private void setRoomNum(int roomNum) {
        Order order = this.order.clone();
        order.setRoomNum(roomNum);
        this.verifyOrder(order);
    }

    /**
     * Re-verifies an order after any change. buildChoiceData first writes the current choices into
     * this.order; web bookings (type 0) then check the session and go through HotelWebOrderVerify,
     * and other types run a VerifyOrderTask whose result verifyOrderCompleter handles.
     */
    private void verifyOrder(Order order) {
        this.buildChoiceData();
        if (order.getBookingType() == 0) {
            // When queryParam names a login type and the session is no longer logged in for it,
            // the user is told the request expired and the order screens are closed, with no
            // request sent.
            if (this.queryParam != null && this.queryParam.containsKey("logintype")
                    && !WebSession.getInstance(InnmallAppContext.context, TypeUtils.hotelGroupTotype(this.hotel.getGroupId())).isLogin(this.queryParam.get("logintype").toString())) {
                MyToast.makeText(this, "长时间未操作，请求已过期，请重新预订~", MyToast.LENGTH_LONG).show();
                this.clearOrderActivitys();
                return;
            }
            new HotelWebOrderVerify(this, order, this.hotel, null, null).verifyOrder(this.bookParams, null,
                    new HotelWebOrderVerify.OnVerifyFinish() {

                        @Override
                        public void onVerifyFinish(Order verifiedOrder, Hotel verifiedHotel, HashMap<String, Object> params,
                                                   boolean success) {
                            // A response with ErrorAction "Login" means the session expired: the
                            // session is logged out and the order screens are closed.
                            if (params != null && params.containsKey("ErrorAction")
                                    && TextUtils.equals("Login", params.get("ErrorAction").toString())) {
                                MyToast.makeText(OrderConfirmActivity.this, "长时间未操作，请求已过期，请重新预订~", MyToast.LENGTH_LONG).show();
                                WebSession.getInstance(InnmallAppContext.context, TypeUtils.hotelGroupTotype(verifiedHotel.getGroupId()))
                                        .logout(false);
                                OrderConfirmActivity.this.clearOrderActivitys();
                                return;
                            }
                            // On success the verified order and its new parameter map replace the
                            // current ones before the redraw; on failure the screen is left as it
                            // was.
                            if (success) {
                                OrderConfirmActivity.this.order = verifiedOrder;
                                OrderConfirmActivity.this.queryParam = params;
                                OrderConfirmActivity.this.setOrderView();
                            }
                        }
                    });
        } else {
            VerifyOrderTask task = new VerifyOrderTask(this.getSelfContext(),
                    this.getSelfContext().getString(R.string.verifyOrderWaiting), order);
            task.addOnTaskFinishedListener(new verifyOrderCompleter(order));
            TaskManager.getInstance().executeTask(task);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handles the result of a non-web verification for the order it was created with, which may be
     * a clone carrying a new room count.
     */
    class verifyOrderCompleter implements InnmallTask.OnTaskFinishedListener<OrderVerifyInfo> {

        public verifyOrderCompleter(Order order) {
            this.od = order;
        }

        private final Order od;

        @Override
        public void onTaskFinish(OrderVerifyInfo result, InnmallTask task, Exception E) {
            if (result != null) {
                // Stat 1 accepts the verified order: the rollback state is cleared, the sent
                // choice data is dropped, the verify info is merged into the order and the screen
                // is redrawn. The early return skips the rollback below.
                if (result.getStat() == 1) {
                    OrderConfirmActivity.this.currentVerifyItem = null;
                    OrderConfirmActivity.this.choiceOldValue = null;
                    OrderConfirmActivity.this.order = this.od;
                    OrderConfirmActivity.this.order.setChoiceData(null);
                    OrderConfirmActivity.this.mOrderVerifyInfo = result;
                    OrderUtil.fillVerifyInfo(OrderConfirmActivity.this.order, result);
                    OrderConfirmActivity.this.setOrderView();
                    return;
                } else if (result.getStat() == 3) {
                    String msga = result.getMsg();
                    if (TextUtils.isEmpty(msga)) {
                        msga = "房型不可预订，为您获取最新房态";
                    }
                    MyToast.makeText(OrderConfirmActivity.this.getSelfContext(), msga, MyToast.LENGTH_LONG).show();
                } else {
                    String msgb = result.getMsg();
                    if (TextUtils.isEmpty(msgb)) {
                        msgb = "验证订单失败~";
                    }
                    MyToast.makeText(OrderConfirmActivity.this.getSelfContext(), msgb, MyToast.LENGTH_LONG).show();
                }
            } else {
                ExceptionHandler.MyToastException(OrderConfirmActivity.this.getSelfContext(), E, R.string.unknow_exception);

            }

            // Any outcome other than stat 1 restores the choice the user just changed, both in the
            // item and in its visible row, and then clears the rollback state.
            if (OrderConfirmActivity.this.currentVerifyItem != null && OrderConfirmActivity.this.choiceOldValue != null) {
                OrderConfirmActivity.this.currentVerifyItem.setValue(OrderConfirmActivity.this.choiceOldValue);
                HuoliInputItem inputItem = (HuoliInputItem) OrderConfirmActivity.this.order_info_form.findViewWithTag(OrderConfirmActivity.this.currentVerifyItem);
                if (inputItem != null) {
                    inputItem.setText(OrderConfirmActivity.this.choiceOldValue);
                }
                OrderConfirmActivity.this.currentVerifyItem = null;
                OrderConfirmActivity.this.choiceOldValue = null;
            }
        }
    }

    /**
     * Builds a 13 sp dark TextView with the small form padding above and below.
     */
    private TextView createTv() {
        TextView tv = new TextView(this);
        int tvPadding = this.getResources().getDimensionPixelSize(R.dimen.form_smallpadding_top);
        tv.setPadding(0, tvPadding, 0, tvPadding);
        tv.setTextSize(13);
        tv.setTextColor(this.getResources().getColor(R.color.blacktext));
        return tv;
    }

    /**
     * Adapter for the price detail list; each entry is a String[] cut from one row of the price
     * list text.
     */
    static class PriceItemAdapter extends BaseAdapter {

        Context                  context;
        private ArrayList<String[]> kvs;

        public PriceItemAdapter(Context context, ArrayList<String[]> kvs) {
            this.context = context;
            this.kvs = kvs;
        }

        @Override
        public int getCount() {
            // Util.getListSize is used for the count, and getItem indexes kvs directly.
            return Util.getListSize(this.kvs);
        }

        @Override
        public Object getItem(int position) {
            return this.kvs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.order_price_summery_item, parent, false);
                holder = new ViewHolder();
                InjectHelper.inject(holder, convertView, 1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each entry holds up to three parts: left, middle and right text. Missing parts show
            // as empty text.
            String[] pair = (String[]) this.getItem(position);
            if (pair != null) {
                holder.left_tv.setText(pair.length > 0 ? pair[0] : "");
                holder.middle_tv.setText(pair.length > 1 ? pair[1] : "");
                holder.right_tv.setText(pair.length > 2 ? pair[2] : "");
            }

            // Every row except the last shows a bottom border line.
            if (position < this.getCount() - 1) {
                holder.borderline.setVisibility(View.VISIBLE);
            } else {
                holder.borderline.setVisibility(View.GONE);
            }

            return convertView;
        }

        class ViewHolder {
            @ViewInject(id = R.id.left_tv, injectType = 1)
            TextView left_tv;
            @ViewInject(id = R.id.middle_tv, injectType = 1)
            TextView middle_tv;
            @ViewInject(id = R.id.right_tv, injectType = 1)
            TextView right_tv;

            @ViewInject(id = R.id.borderline, injectType = 1)
            View     borderline;
        }

    }

    /**
     * Finishes a successful creation by opening the pay screen when payment is needed, otherwise
     * the success screen, and then disables the order button so the same order cannot be submitted
     * twice.
     */
    private void showOrderSuccess(OrderCreateInfo oci, boolean differSuccess) {
        if (this.order.getPayInfo() != null) {
            // The pay countdown is set to -1 before either screen is opened.
            this.order.getPayInfo().setPayCountDown(-1);
        }
        if (this.order.getPayInfo() != null && this.order.getPayInfo().getNeedPay() != 0) {
            OrderPayActivity.launch(this, this.order, 1);
        } else {
            OrderSuccessActivity.launch(this.getSelfContext(), this.order, this.hotel, oci);
        }
        this.orderBtnView.setEnabled(false);
    }

    /**
     * Handles the result of a non-web CreateOrderTask and posts an OrderCreateEvent carrying the
     * hotel id and success flag.
     */
    class CreateOrderTaskCompleted implements InnmallTask.OnTaskFinishedListener<OrderCreateInfo> {
        @Override
        public void onTaskFinish(OrderCreateInfo ordCreateInfo, InnmallTask task, Exception E) {
            OrderCreateEvent event = new OrderCreateEvent();
            event.hotelid = OrderConfirmActivity.this.order.getHid();
            if (ordCreateInfo != null) {
                // Stat 1 fills the success info, opens the next screen and posts both the list
                // update and the success event.
                if (ordCreateInfo.getStat() == 1) {
                    OrderUtil.fillSuccessInfo(OrderConfirmActivity.this.order, ordCreateInfo);
                    OrderConfirmActivity.this.showOrderSuccess(ordCreateInfo, false);
                    EventBus.getDefault().post(new OrderListUpdateEvent());
                    event.success = true;
                    EventBus.getDefault().post(event);
                } else if (ordCreateInfo.getStat() == 15) { // 重新验证订单
                    OrderConfirmActivity.this.verifyOrder(OrderConfirmActivity.this.order);
                } else {
                    event.success = false;
                    EventBus.getDefault().post(event);
                    // Any other stat posts a failure event and shows the server message, or a
                    // default text when it is empty.
                    String msga = ordCreateInfo.getMsg();
                    if (TextUtils.isEmpty(msga)) {
                        msga = "创建订单失败~";
                    }

                    if (!TextUtils.isEmpty(ordCreateInfo.getMsg())) {
                        // 获取返回的错误信息

                        MyToast.makeText(OrderConfirmActivity.this, msga, MyToast.LENGTH_SHORT).show();
                    } else {
                        MyToast.makeText(OrderConfirmActivity.this, msga, MyToast.LENGTH_SHORT).show();
                    }

                }
            } else {
                event.success = false;
                EventBus.getDefault().post(event);
                ExceptionHandler.MyToastException(OrderConfirmActivity.this, E, R.string.unknow_exception);

            }

        }
    }

    /**
     * <b>创建订单</b><br>
     */
    private class webOrderFinish implements HttpTask.OnFinishedListener {
        /**
         * Handles the "create_order" response for web bookings. The same dialog stays up because
         * createOrder disabled its automatic dismissal, so each branch here either passes it on to
         * "query_order" or dismisses it itself.
         */
        @Override
        public void onFininshed(Map<String, Object> result, InnmallTask task, int statu, final String errorMsg) {
            final OrderCreateEvent event = new OrderCreateEvent();
            event.hotelid = OrderConfirmActivity.this.order.getHid();
            Map<String, String> map = MA.createMap("classification", OrderConfirmActivity.this.hotel.getBrand());
            // Days between today and check-in, parsed as yyyy-MM-dd, go into the event map; a
            // parse failure just leaves the "advancedays" key out.
            try {
                map.put("advancedays", TimeUtil.daysBetween(new Date(), new SimpleDateFormat("yyyy-MM-dd").parse(OrderConfirmActivity.this.order.getCheckIn()))
                        + "天");
            } catch (Exception e1) {
            }

            // An expired login logs the session out, closes the order screens, posts a failure
            // event and dismisses the dialog.
            if (result != null && result.containsKey("ErrorAction") && TextUtils.equals("Login", result.get("ErrorAction").toString())) {
                MyToast.makeText(OrderConfirmActivity.this, "长时间未操作，请求已过期，请重新预订~", MyToast.LENGTH_LONG).show();

                WebSession.getInstance(InnmallAppContext.context, TypeUtils.hotelGroupTotype(OrderConfirmActivity.this.hotel.getGroupId()))
                        .logout(false);
                OrderConfirmActivity.this.clearOrderActivitys();
                event.success = false;
                EventBus.getDefault().post(event);
                map.put("reason", "登录失效");
                MA.onEvent("orderfailure", map);
                if (task.getDialog().isShowing()) {
                    task.getDialog().dismiss();
                }
                return;
            }

            // A status of 1 with a non-empty "order_id" counts as created; the id itself was
            // already stored on the order by the loading listener in createOrder.
            if (statu == 1 && result != null) {
                String orderOutId;
                if (result == null) {
                    orderOutId = "";
                }
                else {
                    orderOutId = result.containsKey("order_id") ? result.get("order_id").toString() : "";
                }
                if (!TextUtils.isEmpty(orderOutId)) {
                    MA.onEvent("ordersuccess", map);
                    // A follow-up "query_order" request is sent with the order's web info, reusing
                    // the creation dialog and keeping it non-cancelable.
                    HttpTask hotel_task = HttpTask.createInstance(OrderConfirmActivity.this.getSelfContext(),
                            "query_order", TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(OrderConfirmActivity.this.order.getHid())));
                    hotel_task.setDialog(task.getDialog());
                    hotel_task.setDialogCancelable(false);

                    hotel_task.putAllParameter(OrderConfirmActivity.this.order.getWebOrderInfo());
                    hotel_task.setmOnLoadingListener(new HttpTask.OnLoadingListener() {

                        @Override
                        public void onLoading(Map<String, Object> resp, HttpTask task, int statu, String description) {

                            // Stamps the client creation time and the hotel group rule into the
                            // web info, then merges the query response when its status is 1 and
                            // updates the pay countdown from it.
                            OrderConfirmActivity.this.order.getWebOrderInfo()
                                    .put("client_ordercreatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                            OrderConfirmActivity.this.order.getWebOrderInfo().put(
                                    "rule",
                                    TypeUtils.typeToHotelGroup(TypeUtils.hotelGroupTotype(HotelUtil.getGroupId(OrderConfirmActivity.this.order.getHid()))));
                            if (resp != null && statu == 1) {
                                OrderConfirmActivity.this.order.getWebOrderInfo().putAll(resp);
                                OrderUtil.handlPayCountDown(OrderConfirmActivity.this.order);
                            }

                            // The order is uploaded with a direct call. On stat 1 the returned
                            // inner id becomes the order id; otherwise the order is flagged local,
                            // saved to the local order database and an error report task is
                            // started.
                            UploadOrderResult ouploadOrderResult = UploadOrderTask.upload(OrderConfirmActivity.this.order);
                            if (ouploadOrderResult != null && ouploadOrderResult.getStat() == 1) {
                                OrderConfirmActivity.this.order.setOrderId(ouploadOrderResult.getInnerId());
                            } else { // 上传失败
                                OrderConfirmActivity.this.order.setLocalOrder(true);
                                OrderDBHelper.getInstance(InnmallAppContext.context).saveOrder(OrderConfirmActivity.this.order);
                                // 提交错误报告
                                TaskManager.getInstance().executeTask(
                                        new UploadOrderErrorReport(OrderConfirmActivity.this.getActivity(), OrderConfirmActivity.this.order, ouploadOrderResult));
                            }
                            OrderUIItemCreator.setOrderDetailUIForm(OrderConfirmActivity.this.order);
                        }
                    });

                    hotel_task.setOnFinishedListener(new HttpTask.OnFinishedListener() {

                        @Override
                        public void onFininshed(Map<String, Object> result, InnmallTask task, int statu, String errorMsg) {
                            // Success is posted and the next screen opened whatever status the
                            // query returned, since creation itself already succeeded.
                            event.success = true;
                            EventBus.getDefault().post(event);
                            OrderCreateInfo oci = new OrderCreateInfo();
                            oci.setStatus(0);

                            OrderConfirmActivity.this.showOrderSuccess(oci, true);

                        }
                    });
                    TaskManager.getInstance().executeTask(hotel_task);
                } else {
                    // No order id means the creation cannot be confirmed: a message is shown (with
                    // extra text in debug builds), a failure event is posted and the dialog is
                    // dismissed.
                    String errormsg = "订单出错了，请尝试重新预订~";
                    if (Constants.DEBUG) {
                        errormsg += "没取到orderid，配置文件没有设置ErrorMsg,请检查是否预订成功";
                    }
                    MyToast.makeText(OrderConfirmActivity.this, errormsg, MyToast.LENGTH_LONG).show();

                    event.success = false;
                    EventBus.getDefault().post(event);
                    map.put("reason", "没有获取到orderid");
                    MA.onEvent("orderfailure", map);
                    if (task.getDialog().isShowing()) {
                        task.getDialog().dismiss();
                    }
                }

            } else {
                event.success = false;
                EventBus.getDefault().post(event);
                // Failures are counted; from the fifth one on, the order screens are closed
                // instead of showing the error from ErrorToastHandler.
                OrderConfirmActivity.this.webOrderFailCount++;
                if (task.getDialog().isShowing()) {
                    task.getDialog().dismiss();
                }

                if (OrderConfirmActivity.this.webOrderFailCount >= 5) {
                    MyToast.makeText(OrderConfirmActivity.this, "订单出错了，请尝试重新预订~", MyToast.LENGTH_LONG).show();
                    OrderConfirmActivity.this.clearOrderActivitys();

                } else {
                    ErrorToastHandler.toastError(OrderConfirmActivity.this, errorMsg, result);
                    map.put("reason", errorMsg);
                    MA.onEvent("orderfailure", map);

                }

            }
        }
    }

    /**
     * Count of failed web creation attempts; it is only incremented, so failures add up over the
     * life of this activity.
     */
    int webOrderFailCount = 0;

    /**
     * Validates the typed guest names and contact phone, stores them on the order, then creates
     * the order through the web path for booking type 0 or CreateOrderTask for other types.
     */
    private void createOrder() {
        MA.onEvent("orderCreate", MA.createMap("classification", this.hotel.getBrand()));
        this.order.setLat(this.hotel.getLat());
        this.order.setLnt(this.hotel.getLnt());

        // 验证入住人费空
        if (this.editItems != null && this.editItems.size() > 0) {
            StringBuilder checkedNames = new StringBuilder();
            String checkPhone = "";
            // Each edit row is found by its item tag; the first invalid row shakes with a
            // ColorAnimation and stops the submit.
            for (OrderFormItem item : this.editItems) {
                HuoliInputItem inputItem = (HuoliInputItem) this.order_info_form.findViewWithTag(item);
                String curRowValue = inputItem.getText();
                if (TextUtils.equals(item.getId(), "guestname")) {
                    if (TextUtils.isEmpty(curRowValue)) {
                        MyToast.makeText(this.getSelfContext(), "请填写完整入住人姓名~", MyToast.LENGTH_SHORT).show();
                        inputItem.startAnimation(new ColorAnimation(inputItem));
                        return;
                    }
                    // 各房间入住人姓名不可重复
                    if (checkedNames.length() > 0) {
                        String matchName = checkedNames.toString();
                        Pattern wholeNamePattern = Pattern.compile("(^|,)" + Pattern.quote(curRowValue) + "($|,)");
                        Matcher nameMatcher = wholeNamePattern.matcher(matchName);
                        if (nameMatcher.find()) {
                            MyToast.makeText(this.getSelfContext(), "每间房应填写不同的姓名~", MyToast.LENGTH_SHORT).show();
                            inputItem.startAnimation(new ColorAnimation(inputItem));
                            return;
                        }
                    }

                    if (checkedNames.length() > 0) {
                        checkedNames.append(",");
                    }
                    // Accepted names are joined with commas, for example "Li,Wang", and the joined
                    // text becomes the order's real check-in name.
                    checkedNames.append(curRowValue);
                }
                if (TextUtils.equals(item.getId(), "contactphone")) {
                    // The contact phone must pass RegexVerify.checkMobile; the last phone row
                    // checked becomes the order's real contact phone.
                    if (!RegexVerify.checkMobile(curRowValue)) {
                        MyToast.makeText(this.getSelfContext(), "请填写正确的联系电话~", MyToast.LENGTH_SHORT).show();
                        inputItem.startAnimation(new ColorAnimation(inputItem));
                        return;
                    }
                    checkPhone = curRowValue;
                }

            }
            this.order.setRealCheckName(checkedNames.toString());
            this.order.setRealCheckPhone(checkPhone);
        }

        if (this.order.getBookingType() == 0) {
            // Same session check as in verifyOrder: an expired login closes the order screens
            // before any request is sent.
            if (this.queryParam != null && this.queryParam.containsKey("logintype")
                    && !WebSession.getInstance(InnmallAppContext.context, TypeUtils.hotelGroupTotype(this.hotel.getGroupId())).isLogin(this.queryParam.get("logintype").toString())) {
                MyToast.makeText(this, "长时间未操作，请求已过期，请重新预订~", MyToast.LENGTH_LONG).show();
                this.clearOrderActivitys();
                return;
            }

            HttpTask hotel_task = HttpTask.createInstance(this, "create_order",
                    TypeUtils.hotelGroupTotype(this.hotel.getGroupId()));
            hotel_task.putAllParameter(this.queryParam);
            // The typed name and phone are sent when present, otherwise the order's stored guest
            // name and phone.
            hotel_task.putParameter("guestname", (TextUtils.isEmpty(this.order.getRealCheckName()) ? this.order.getGuestName()
                    : this.order.getRealCheckName()));
            hotel_task.putParameter("contactphone", (TextUtils.isEmpty(this.order.getRealCheckPhone()) ? this.order.getGuestPhone()
                    : this.order.getRealCheckPhone()));
            // 更新电话和联系人

            hotel_task.setOnFinishedListener(new webOrderFinish());
            hotel_task.setmOnLoadingListener(new HttpTask.OnLoadingListener() {

                @Override
                public void onLoading(Map<String, Object> result, HttpTask httptask, int statu, String errorMsg) {
                    // Runs on a status of 1 with a response; a login error is left for
                    // webOrderFinish to handle.
                    if (statu == 1 && result != null) {
                        if (result.containsKey("ErrorAction") && TextUtils.equals("Login", result.get("ErrorAction").toString())) {
                            return; // 登录失效
                        }
                        String orderOutId;
                        if (result == null) {
                            orderOutId = "";
                        }
                        else {
                            orderOutId = result.containsKey("order_id") ? result.get("order_id").toString() : "";
                        }
                        // Without an "order_id" the task is given status 100 and an error message
                        // through setResult, and the order is left unchanged.
                        if (TextUtils.isEmpty(orderOutId)) {
                            String errormsg = "预订失败，请稍后重试~";
                            if (Constants.DEBUG) {
                                errormsg += "没取到orderid，配置文件没有设置ErrorMsg,请检查是否预订成功";
                            }
                            httptask.setResult(100, errormsg);
                            return;
                        }

                        // The user rank comes from the response, or from the session's
                        // "session.userrank" when the response has none.
                        if (result.containsKey("session.userrank")) {
                            String rank = result.get("session.userrank").toString();
                            OrderConfirmActivity.this.order.setUserRank(rank);
                        }
                        if (TextUtils.isEmpty(OrderConfirmActivity.this.order.getUserRank())) {
                            OrderConfirmActivity.this.order.setUserRank(WebSession.getInstance(InnmallAppContext.context,
                                    TypeUtils.hotelGroupTotype(OrderConfirmActivity.this.hotel.getGroupId())).getValue("session.userrank"));
                        }
                        // hotel_tel
                        if (result.containsKey("tel400")) {
                            String tel400 = result.get("tel400").toString();
                            OrderConfirmActivity.this.order.setTel400(tel400);
                        }

                        if (result.containsKey("roomcount")) {
                            String countStr = result.get("roomcount").toString();
                            // A "roomcount" that is not a number is ignored and the current room
                            // count is kept.
                            try {
                                OrderConfirmActivity.this.order.setRoomNum(Integer.parseInt(countStr));
                            } catch (Exception e) {
                            }
                        }

                        OrderConfirmActivity.this.order.setStatusDesc("预订成功");
                        OrderConfirmActivity.this.order.setStatus(0);
                        // Remotely created orders carry no local order id here; the remote id is
                        // kept as the out id instead.
                        OrderConfirmActivity.this.order.setOrderId(""); // 远程创建的订单，没有订单id
                        OrderConfirmActivity.this.order.setOutOid(orderOutId);
                        OrderConfirmActivity.this.order.setTips("");

                        if (result.containsKey("price_total")) {
                            String priceTotal = result.get("price_total").toString();
                            OrderConfirmActivity.this.order.setTotalPrice(priceTotal);
                        }

                        // The web info combines the response and queryParam; queryParam is added
                        // last, so its value wins when both have the same key.
                        HashMap<String, Object> feedObjs = new HashMap<String, Object>(result.size()
                                + (OrderConfirmActivity.this.queryParam != null ? OrderConfirmActivity.this.queryParam.size() : 0));
                        if (result != null) {
                            feedObjs.putAll(result);
                        }
                        if (OrderConfirmActivity.this.queryParam != null) {
                            feedObjs.putAll(OrderConfirmActivity.this.queryParam);
                        }

                        OrderConfirmActivity.this.order.setWebOrderInfo(feedObjs);

                    }
                }

            });

            hotel_task.setDialogCancelable(false);
            // The dialog is not dismissed automatically, so webOrderFinish can hand it to the
            // follow-up "query_order" request.
            hotel_task.setNeedDissmissDialog(false);
            TaskManager.getInstance().executeTask(hotel_task);
        } else {
            // The non-web path sends the current choices and empty tips with the order in a
            // non-cancelable CreateOrderTask.
            this.buildChoiceData();
            this.order.setTips("");
            CreateOrderTask task = new CreateOrderTask(this, "正在为您创建订单", this.order);
            task.setDialogCancelable(false);
            task.addOnTaskFinishedListener(new CreateOrderTaskCompleted());
            TaskManager.getInstance().executeTask(task);
        }

    }

    /**
     * Rebuilds the order's choice data from scratch: one entry per choice item with a non-empty
     * value, keyed by the item id and valued with what Util.getValueByKey returns for the
     * displayed value, plus an "upgradeVipCode" entry when a VIP code is chosen.
     */
    private void buildChoiceData() {
        ArrayList<KeyValueModel> choiceData = new ArrayList<KeyValueModel>();
        if (this.choiceItems != null && this.choiceItems.size() > 0) {
            for (OrderFormItem item : this.choiceItems) {
                if (item == null || TextUtils.isEmpty(item.getValue())) {
                    continue;
                }
                String dv = Util.getValueByKey(item.getValue(), item.getChoice_data());
                KeyValueModel kmv = new KeyValueModel(item.getId(), dv);
                choiceData.add(kmv);
            }
        }

        // 秒升信息
        if (this.choiceVipCode != null) {
            KeyValueModel kmv = new KeyValueModel("upgradeVipCode", this.choiceVipCode.code);
            choiceData.add(kmv);
        }
        this.order.setChoiceData(choiceData);
    }

    @Override
    protected void mFinish() {
        this.finish();
        ActivityAnimate.finishActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Launches with verification info for the non-web path; queryParam and bookParams stay null in
     * the new activity.
     */
    public static final void launch(Activity activity, Order order, Hotel hotel, OrderVerifyInfo ovi) {
        Intent i = new Intent(activity, OrderConfirmActivity.class);
        i.putExtra("order", order);
        i.putExtra("hotel", hotel);
        i.putExtra("ovi", ovi);
        i.putExtra("orderSuccess", true);
        activity.startActivity(i);
        ActivityAnimate.showActivity(activity);
    }

    /**
     * Launches for the web path with its query and booking parameters; mOrderVerifyInfo stays
     * null, so the VIP and membership panels stay hidden.
     */
    public static final void launch(Activity activity, Order order, Hotel hotel, HashMap<String, Object> queryParam, ActionParam bookParams) {
        Intent i = new Intent(activity, OrderConfirmActivity.class);
        i.putExtra("order", order);
        i.putExtra("hotel", hotel);
        i.putExtra("queryParam", queryParam);
        i.putExtra("bookParams", bookParams);
        activity.startActivity(i);
        ActivityAnimate.showActivity(activity);
    }

    /**
     * Toggles the price detail popup: when hidden it is filled and slid in, otherwise it is
     * dismissed.
     */
    private void showPriceDetailWindow(Order order, String priceListStr, String couponListStr) {

        if (this.detail_popupview.getVisibility() == View.GONE) {

            this.fullcontentshadow.setOnClickListener(this);
            this.detail_popupview.removeAllViews();
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = LayoutInflater.from(this.getActivity()).inflate(R.layout.detail_popupview_layout, null);

            ListView price_list = (ListView) view.findViewById(R.id.price_list);

            ArrayList<String[]> kvs = new ArrayList<String[]>(5);
            if (!TextUtils.isEmpty(priceListStr)) {
                // Rows are separated by "###" and columns by "`"; rows without a "`" are skipped.
                // Example: "Room`1`320###Tax`10###note" gives the rows [Room, 1, 320] and [Tax,
                // 10].
                String[] rows = priceListStr.split("###");
                for (String row : rows) {
                    if (TextUtils.isEmpty(row) || !row.contains("`")) {
                        continue;
                    }
                    String[] columns = row.split("`");
                    kvs.add(columns);
                }
            }

            price_list.setAdapter(new PriceItemAdapter(this.getActivity(), kvs));

            this.detail_popupview.addView(view, layoutparams);

            // Slides up from its own height while it and the shadow fade in over 300 ms.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(this.detail_popupview, "translationY",
                    ViewUtility.getViewHeight(this.detail_popupview), 0),
                    ObjectAnimator.ofFloat(this.detail_popupview, "alpha", 0, 1), ObjectAnimator.ofFloat(this.fullcontentshadow, "alpha", 0, 1));
            animatorSet.setDuration(300).start();
            this.detail_popupview.setVisibility(View.VISIBLE);
            this.fullcontentshadow.setVisibility(View.VISIBLE);
        } else {
            this.dismissPriceDetailWindow();
        }
    }

    /**
     * Slides the price popup down and fades it and the shadow out; both become GONE only when the
     * animation ends, so they stay visible while fading.
     */
    private void dismissPriceDetailWindow() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(this.detail_popupview, "translationY", 0,
                ViewUtility.getViewHeight(this.detail_popupview)), ObjectAnimator.ofFloat(this.detail_popupview, "alpha", 1, 0),
                ObjectAnimator.ofFloat(this.fullcontentshadow, "alpha", 1, 0));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                OrderConfirmActivity.this.fullcontentshadow.setVisibility(View.GONE);
                OrderConfirmActivity.this.detail_popupview.setVisibility(View.GONE);
            }
        });
        animatorSet.setDuration(300).start();
    }

    /**
     * Slides the expanded VIP panel down and fades it and the shadow out over 200 ms, then decides
     * whether the collapsed bar comes back.
     */
    private void dismissVipExpandWindow() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ObjectAnimator.ofFloat(this.ll_vipRecommendExpand, "translationY", 0,
                ViewUtility.getViewHeight(this.ll_vipRecommendExpand)), ObjectAnimator.ofFloat(this.ll_vipRecommendExpand, "alpha", 1, 0),
                ObjectAnimator.ofFloat(this.fullcontentshadow, "alpha", 1, 0));
        animatorSet.addListener(new AnimatorListenerAdapter() {

            boolean isall = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If both the expanded panel and the collapsed bar were already hidden, for
                // example when the shadow was tapped while only the price popup was open, the
                // collapsed bar stays hidden.
                if (OrderConfirmActivity.this.ll_vipRecommendExpand.getVisibility() == View.GONE
                        && OrderConfirmActivity.this.ll_vipRecommend.getVisibility() == View.GONE) {
                    this.isall = true;
                }
                OrderConfirmActivity.this.fullcontentshadow.setVisibility(View.GONE);
                OrderConfirmActivity.this.ll_vipRecommendExpand.setVisibility(View.GONE);
                // Otherwise the collapsed bar is shown again when the verification info still has
                // VIP codes.
                if (!this.isall && OrderConfirmActivity.this.mOrderVerifyInfo != null
                        && OrderConfirmActivity.this.mOrderVerifyInfo.getVipInfo() != null
                        && OrderConfirmActivity.this.mOrderVerifyInfo.getVipInfo().vipCodes != null) {
                    OrderConfirmActivity.this.ll_vipRecommend.setVisibility(View.VISIBLE);
                }

            }
        });
        animatorSet.setDuration(200).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_price:
                // Web bookings show the price window built from queryParam's "price_list" and
                // "coupon_list"; other bookings use the local popup only when the verification
                // info has a price detail.
                if (this.order.getBookingType() == 0) {
                    OrderPriceDetailWindowCreator.show(this.ll_price, false, this.getSelfContext(), this.order,
                            Util.getStrInMap(this.queryParam, "price_list"), Util.getStrInMap(this.queryParam, "coupon_list"));
                } else if (this.mOrderVerifyInfo != null && this.mOrderVerifyInfo.getOrderInfo() != null
                        && this.mOrderVerifyInfo.getOrderInfo().priceDetail != null) {
                    MA.onEvent("orderConfirm.detail");
                    this.showPriceDetailWindow(this.order, this.mOrderVerifyInfo.getOrderInfo().priceDetail.toString(), "");
                }
                break;
            // The shadow is shared by both popups, so a tap on it dismisses both.
            case R.id.fullcontentshadow:
                this.dismissPriceDetailWindow();
                this.dismissVipExpandWindow();
                break;
        }
    }

    /**
     * Pay countdown: each UPDATE_PAY_TIME message fills the mustpayTip template with the time left
     * until payDate, colours that part red and schedules the next tick.
     */
    Handler mHandler = new Handler() {
                         @Override
                         public void handleMessage(Message msg) {
                             switch (msg.what) {
                                 case UPDATE_PAY_TIME:
                                     // With no template or no target view the countdown stops
                                     // without rescheduling.
                                     if (TextUtils.isEmpty(OrderConfirmActivity.this.mustpayTip)
                                             || OrderConfirmActivity.this.mustpay_tip == null) {
                                         return;
                                     }

                                     String has = TimeUtil.timesBetween(new Date(), OrderConfirmActivity.this.payDate);

                                     if (TextUtils.isEmpty(has)) {
                                         OrderConfirmActivity.this.mustpay_tip.setText("订单已失效");
                                     } else {
                                         String curContent = OrderConfirmActivity.this.mustpayTip;
                                         // The template must contain "${time}": the red span
                                         // starts where the placeholder was and covers the
                                         // inserted text. Example: "Pay within ${time}" with
                                         // "09:59" gives start 11 and colours characters 11 to 16.
                                         int start = curContent.indexOf("${time}");
                                         String mustpayTip2Str = curContent.replace("${time}", has);
                                         SpannableString mustPayTip2 = new SpannableString(mustpayTip2Str);
                                         mustPayTip2.setSpan(new ForegroundColorSpan(0xffff0000), start, start + has.length(),
                                                 Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                         OrderConfirmActivity.this.mustpay_tip.setText(mustPayTip2);

                                         // Posts UPDATE_PAY_TIME again each second. The loop stops
                                         // once the countdown is empty and "订单已失效" is shown.
                                         this.sendEmptyMessageDelayed(UPDATE_PAY_TIME, 1000);
                                     }
                                     break;
                             }
                         }
                     };
    /**
     * Message code of the countdown tick handled by mHandler.
     */
    private static final int UPDATE_PAY_TIME     = 1;

    /**
     * Countdown template containing "${time}", the view it is written to, and the deadline it
     * counts down to.
     */
    String mustpayTip;
    TextView mustpay_tip;
    Date payDate;

    @Override
    protected String getPageName() {
        return "confirmorder";
    }

    /**
     * A true flag shows the layout and sets its notices; false makes it invisible while it keeps
     * its space.
     */
    public void initAttention(List<Notice> notices, boolean isGone) {
        if (isGone) {
            this.lay_attention.setVisibility(View.VISIBLE);
            this.lay_attention.setNotice(notices);
        } else {
            this.lay_attention.setVisibility(View.INVISIBLE);
        }
    }

    public void initAttention1(List<Notice> notices, boolean isGone) {
        if (isGone) {
            this.lay_attention1.setVisibility(View.VISIBLE);
            this.lay_attention1.setNotice(notices);
        } else {
            this.lay_attention1.setVisibility(View.INVISIBLE);
        }
    }

    String attentionContent = "";

}
