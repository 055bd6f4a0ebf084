/*
 * Fills a home-screen banner with one of several layouts, chosen by the showContent code of a
 * MainNotice: a default slogan, an animated count of orders or nearby hotels, or the state of one
 * order. setNoice swaps the data and rebuilds the children, and a Handler counts the number up in
 * steps every 50 ms. onClick opens order screens or a hotel search, and sends the user to log in
 * first when there is no account. EventBus events received while the view is attached refresh a
 * cancelled order and replay an action that was waiting on login.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.event.OrderCancelEvent;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.order.OrderDetailActivity;
import com.selvavik.hotel.order.OrderListActivity;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.HotelSearchActivity;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;

import de.greenrobot.event.EventBus;

/**
 * 首页slogen
 */
public class MainNoticeView extends RelativeLayout implements View.OnClickListener{
    /**
     * The what value of the messages that drive the count animation. setNoice removes any pending
     * ones so an old animation cannot write into a new notice.
     */
    private static final int MSG_HOTELCOUNT = 1;
    MainNotice notice;
    /**
     * Amount added to the shown count on each tick, set from the target count before each
     * animation starts.
     */
    int step = 1;
    /**
     * Remembers which screen to open once login finishes: "order" for one order, "orders" for the
     * list, or empty when nothing is waiting.
     */
    String loginAction;

    public MainNoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainNoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainNoticeView(Context context) {
        super(context);
    }

    private void initContentView(){
        if(notice==null || notice.show == null) {
            removeAllViews();
            LayoutInflater.from(getContext()).inflate(R.layout.main_notice_slogen_view,this,true);
            return;
        }
        int type = notice.show.showContent;
        // Codes 1 to 3 also make the whole banner clickable; a code outside 0 to 3 leaves the
        // current children untouched.
        switch (type){
            case 0://默认
                removeAllViews();
                LayoutInflater.from(getContext()).inflate(R.layout.main_notice_slogen_view,this,true);
                break;
            case 1://多次普及酒店
                removeAllViews();
                initCountView(notice.show.manyOrder);
                setOnClickListener(this);
                break;
            case 2://订单
                removeAllViews();
                initOrderView();
                setOnClickListener(this);
                break;
            case 3://轻松住、全城联网附近酒店个数
                removeAllViews();
                initCountView(notice.show.hotelCount);
                setOnClickListener(this);
                break;
        }

    }

    private void initOrderView() {
        if(notice == null ||  notice.show == null)
            return;
        Order order = notice.show.oneOrder;
        if(order == null)
            return;
        LayoutInflater inflate = LayoutInflater.from(getContext());
        // Inflated with a null parent and later added with -1, -1, which is MATCH_PARENT for both
        // width and height.
        View view = inflate.inflate(R.layout.main_notice_order_view,null);
        TextView tvhotel = (TextView) view.findViewById(R.id.hotelname_tv);
        TextView tvDate = (TextView) view.findViewById(R.id.date_tv);
        TextView tvStatus = (TextView) view.findViewById(R.id.status_tv);

        tvhotel.setText(order.getHotelName());
        tvDate.setText(order.getCheckInDesc()+"-"+order.getCheckOutDesc());
        final String statusText = order.getStatusDesc() + " >>";
        SpannableString statusSpan = new SpannableString(statusText);
        // The text ends with " >>"; the first style covers both arrow characters and the second is
        // layered on the last one only.
        statusSpan.setSpan(new TextAppearanceSpan(getContext(),R.style.main_notice_arrow1),statusSpan.length()-2,statusSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        statusSpan.setSpan(new TextAppearanceSpan(getContext(),R.style.main_notice_arrow2),statusSpan.length()-1,statusSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvStatus.setText(statusSpan);
        addView(view,-1,-1);
        view.startAnimation(createViewAnimation());
    }

    private Animation createViewAnimation() {
        AlphaAnimation animation = new AlphaAnimation(0,1);
        animation.setDuration(600);
        return animation;
    }

    private void initCountView(MainNotice.ShowContent content){
        // Null or empty content leaves the banner with no children, because the caller has already
        // removed them.
        if(content == null || TextUtils.isEmpty(content.content)){
            return;
        }

        String text = content.content;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.main_notice_counttext,null);
        TextView tvContent = (TextView) view.findViewById(R.id.content_tv);
        int symbolPos = text.indexOf("${count}");
        if(symbolPos > -1){
            // Example: a count of 1234 gives a step of 24, so the number reaches its target in
            // about 52 ticks, roughly 2.6 seconds; counts under 100 step by 1.
            step = content.count / 50;  //显示退跳到指定数字
            step = Math.max(1,step);
            Message msg = handler.obtainMessage();
            msg.what = MSG_HOTELCOUNT;
            msg.obj = content;
            msg.arg1 = 0;
            // The message is queued rather than handled now, so it runs after addView below has
            // attached the view that holds content_tv.
            handler.sendMessage(msg);//普及酒店数动画
        }else{
            SpannableString span = new SpannableString(text+" >>");
            span.setSpan(new TextAppearanceSpan(getContext(), R.style.main_notice_arrow1),span.length()-2,span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new TextAppearanceSpan(getContext(), R.style.main_notice_arrow2),span.length()-1,span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvContent.setText(span);
        }
        addView(view,-1,-1);
    }

    /**
     * 设置新的数据显示
     * @param notice
     */
    public void setNoice(MainNotice notice) {
        if(this.notice != null && this.notice.equals(notice))
            return;
        handler.removeMessages(MSG_HOTELCOUNT);
        this.notice = notice;
        initContentView();
    }

    /**
     * Each message carries the last shown count in arg1 and the ShowContent in obj, so the loop
     * needs no other state besides step.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(notice == null || notice.show == null)
                return;
            int hotelCount = msg.arg1;
            MainNotice.ShowContent content = (MainNotice.ShowContent) msg.obj;
            String text = content.content;
            hotelCount = hotelCount + (step);
            // Clamping to the target makes the last tick show the exact count even when step does
            // not divide it.
            if(hotelCount >= content.count ){
                hotelCount = content.count;
            }
            int symbolPos = text.indexOf("${count}");
            TextView tvContent = (TextView) findViewById(R.id.content_tv);
            // The banner may have switched to another layout in the meantime; then the chain
            // stops.
            if(tvContent == null){
                return;
            }
            if(symbolPos > -1){
                String hotelCountStr = String.valueOf(hotelCount);
                String change = text.replace("${count}"," "+hotelCountStr+" ");
                SpannableString span = new SpannableString(change+" >>");
                TextAppearanceSpan numSpan = new TextAppearanceSpan(getContext(), R.style.main_notice_num);
                // The replacement puts a space before the number, so the number style starts at
                // symbolPos + 1 and spans the digits.
                span.setSpan(numSpan,symbolPos+1,symbolPos+1+hotelCountStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new TextAppearanceSpan(getContext(), R.style.main_notice_arrow1),span.length()-2,span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new TextAppearanceSpan(getContext(), R.style.main_notice_arrow2),span.length()-1,span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvContent.setText(span);
                if(hotelCount < content.count){
                    Message nmessage = handler.obtainMessage();
                    nmessage.what = MSG_HOTELCOUNT;
                    nmessage.arg1 = hotelCount;
                    nmessage.obj = content;
                    handler.sendMessageDelayed(nmessage,50);
                }
            }else{
                tvContent.setText(text);
            }
        }
    };

    /**
     * greenrobot EventBus delivers methods with this name on the main thread. Only an order banner
     * showing the cancelled order id changes: its status becomes 已取消 and the order view is rebuilt
     * with its fade-in.
     */
    public void onEventMainThread(OrderCancelEvent event){
        if(notice==null || notice.show == null)
            return;
        if(notice.show.showContent == 2 && notice.show.oneOrder!=null
                && TextUtils.equals(notice.show.oneOrder.getOrderId(),event.orderid)){
            notice.show.oneOrder.setStatusDesc("已取消");
            removeAllViews();
            initOrderView();
        }
    }

    @Override
    public void onClick(View v) {
        if(notice==null || notice.show == null){
            return;
        }
        int showContent = notice.show.showContent;
        switch (showContent){
            case 1:
                if(Constants.haveAccount()){
                    goOrderList();
                }else{
                    loginAction = "orders";
                    PhoneLoginCommitActivity.launch(getContext());
                }
                break;
            // Searches for one night from the check-in date given by TimeUtil, at the current
            // location.
            case 3: {//搜索
                String inDateStr = TimeUtil.getCheckinStr("yyyy-MM-dd");
                String outDateStr = TimeUtil.nextDay(inDateStr);
                HotelSearchActivity.SearchOption option = new HotelSearchActivity.SearchOption();
                option.in = inDateStr;
                option.out = outDateStr;
                option.loc = InnmallAppContext.locationProvider.getLocation();
                option.scene = "appointment";
                option.from = "1";
                HotelSearchActivity.launch(getContext(), option);
                MA.onEvent("selectnearby");
                break;
            }
            case 2: {//订单详情
                if (Constants.haveAccount()) {
                    goOrderDetail();
                } else {
                    loginAction = "order";
                    PhoneLoginCommitActivity.launch(getContext());
                }
                break;
            }
        }
    }

    private void goOrderList() {
        OrderListActivity.launch(getContext());
    }

    private void goOrderDetail() {
        if(notice.show.oneOrder!=null){
            OrderDetailActivity.launchForResult(getContext(),notice.show.oneOrder.getOrderId(), -1);
        }
    }

    /**
     * If login succeeded, opens whatever screen onClick stored. The stored action is cleared
     * either way, so a later login does not open it again.
     */
    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event){
        if(event.success){
            if(TextUtils.equals(loginAction,"order")){
                goOrderDetail();
            }else if(TextUtils.equals(loginAction,"orders")){
                goOrderList();
            }
        }
        loginAction = "";
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Registering on attach and unregistering on detach means events are handled only while the
     * banner is attached to a window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }
}
