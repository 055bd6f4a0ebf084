/*
 * Shows a single-day check-in picker and turns the tapped day into a one-night stay. The launch
 * overloads put dates, a search option and a city into the intent, and onHandlerIntent reads them
 * into beginDate, endDate, searchOption, city and the mode flag from. initDaypicker scrolls the
 * month list to the month of beginDate. initData starts a background ad request only in
 * hotel-detail mode and fills a pager with the returned images. onDayOfMonthSelected then returns
 * the dates to the caller, relaunches hotel search or opens an ad page, and an OrderCreateEvent
 * with success set closes the screen.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.AdwordsBizBean;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.order.OrderCreateEvent;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CalendarListView.DatePickerController;
import com.selvavik.hotel.widget.CalendarListView.DayPickerView;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter;
import com.selvavik.hotel.widget.HackyViewPager;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 酒店日历选择
 */
public class CalendarSingleActivity extends AbstractCalendarActivity implements DatePickerController {

    /**
     * No endDate extra is written, so onHandlerIntent reads null for it unless a search option
     * supplies one; picking a day returns the dates to the caller's onActivityResult under this
     * request code.
     */
    public static void launch(Activity activity, int request, String from) {
        Intent intent = new Intent(activity, CalendarSingleActivity.class);
        intent.putExtra("beginDate", from);
        intent.putExtra("from", FROM_SEARCHCONFITION);
        activity.startActivityForResult(intent, request);
        ActivityAnimate.showActivity(activity);
    }

    /**
     * Started through the fragment, so the result is delivered to that fragment's onActivityResult
     * rather than the activity's.
     */
    public static void launch(Fragment fragment, int request, String from,String to) {
        Intent intent = new Intent(fragment.getActivity(), CalendarSingleActivity.class);
        intent.putExtra("beginDate", from);
        intent.putExtra("endDate", to);
        intent.putExtra("from", FROM_SEARCHCONFITION);
        fragment.startActivityForResult(intent, request);
        ActivityAnimate.showActivity(fragment.getActivity());
    }
    public static void launch(Activity activity, int request, String from,String to) {
        Intent intent = new Intent(activity, CalendarSingleActivity.class);
        intent.putExtra("beginDate", from);
        intent.putExtra("endDate", to);
        intent.putExtra("from", FROM_SEARCHCONFITION);
        activity.startActivityForResult(intent, request);
        ActivityAnimate.showActivity(activity);
    }

    /**
     * Started with startActivity, so no result comes back; with no "from" extra, onHandlerIntent
     * falls back to FROM_SEARCHCONFITION unless the option's scene is non-empty.
     */
    public static final void launch(Context context, HotelSearchActivity.SearchOption searchOption, City cityItem) {
        Intent intent = new Intent(context, CalendarSingleActivity.class);
        intent.putExtra("searchOption", searchOption);
        intent.putExtra("city", cityItem);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    /**
     * Replaced with a fresh instance at the start of onHandlerIntent and then by the serialized
     * one if present, so it stays null only when the intent was null.
     */
    HotelSearchActivity.SearchOption searchOption;
    City city;
    /**
     * Mode flag: FROM_HOTELDETAIL enables the ad request and the scene-based branches on
     * selection; FROM_SEARCHCONFITION makes selection return a result.
     */
    int from;

    @ViewInject(id = R.id.daypicker)
    DayPickerView daypicker;

    @ViewInject(id = R.id.layout_pager)
    FrameLayout layout_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //提示
        MyToast.makeText(getSelfContext(),"请选入住日期",600).show();
        // Registration lets onEventMainThread receive OrderCreateEvent posts.
        EventBus.getDefault().register(this);
    }

    /**
     * greenrobot EventBus calls onEventMainThread methods on the main thread, so finish() runs
     * there; a failed order leaves the picker open.
     */
    public void onEventMainThread(OrderCreateEvent event){
        if(event.success){
           finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onHandlerIntent(Intent intent) {
        if (intent != null) {
            // Any exception below is swallowed, so fields keep whatever was assigned before the
            // failing step.
            try {
                searchOption = new HotelSearchActivity.SearchOption();
                Serializable serializable=intent.getSerializableExtra("searchOption");
                Serializable serializableCity=intent.getSerializableExtra("city");
                beginDate = intent.getStringExtra("beginDate");
                endDate = intent.getStringExtra("endDate");
                from = intent.getIntExtra("from", FROM_SEARCHCONFITION);
                if (serializable != null){
                    searchOption = (HotelSearchActivity.SearchOption) serializable;
                    // A non-empty scene forces hotel-detail mode and discards any passed dates:
                    // check-in becomes the check-in day from TimeUtil and check-out the following
                    // day, and these then override the beginDate and endDate extras.
                    if (!TextUtils.isEmpty(searchOption.scene)){
                        from=FROM_HOTELDETAIL;
                        searchOption.in= TimeUtil.getCheckinStr("yyyy-MM-dd");
                        searchOption.out=TimeUtil.nextDay(searchOption.in);
                    }
                    if (!TextUtils.isEmpty(searchOption.in)){
                        beginDate=searchOption.in;
                    }
                    if (!TextUtils.isEmpty(searchOption.out)){
                        endDate=searchOption.out;
                    }
                }
                if (serializableCity!=null){
                    city= (City) serializableCity;
                    // mFinish() does not stop this method; with an empty or null coordinate,
                    // Double.parseDouble throws, the outer catch swallows it, and searchOption.loc
                    // is left unset.
                    if (TextUtils.isEmpty(city.latitude) || TextUtils.isEmpty(city.longitude)){
                        mFinish();
                    }
                    InnLocation location=new InnLocation();
                    location.setLatitude(Double.parseDouble(city.latitude));
                    location.setLongitude(Double.parseDouble(city.longitude));
                    location.setAddress(city.getName());
                    searchOption.loc=location;
                }
            } catch (Exception e) {
            }
        }
    }

    @ViewInject(id = R.id.inn_adwords_city)
    HackyViewPager inn_adwords_city;
    @ViewInject(id = R.id.inn_text_ad_city)
    TextView inn_text_ad_city;
    AdwordsBizBean bizBean;

    @Override
    public void initUI() {
        setContentView(R.layout.calendar_single_activity);
        setBackgroundColor(Color.WHITE);
        setTitle("选择入住离店日期");
        setLeftClick(null);
        // The ad pager starts hidden and is shown only by the initData listener once images
        // arrive.
        layout_pager.setVisibility(View.GONE);
        if (city != null) {
            inn_text_ad_city.setText(city.cityName);
        }
    }

    @Override
    public void initDaypicker() {
        daypicker.setmController(this, "", "");
        try {
            // Searches the month adapter's position map for the entry whose "year" and "month"
            // equal beginDate's; Calendar.MONTH is zero-based, so a March date matches a stored
            // month of 2.
            if (!TextUtils.isEmpty(beginDate)) {
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                calendar.setTime(dateformat.parse(beginDate));
                if (daypicker.getMonthAdapter() != null) {
                    HashMap<Integer, HashMap<String, Integer>> monthhashmap = daypicker.getMonthAdapter().getSimpleMonthViewHashMap();
                    if (monthhashmap != null) {
                        Iterator<Integer> it = monthhashmap.keySet().iterator();
                        while (it.hasNext()) {
                            int position = it.next();
                            HashMap<String, Integer> map = monthhashmap.get(position);
                            if (map == null)
                                continue;
                            // The Integer values unbox for the comparison, so a map without "year"
                            // or "month" throws NullPointerException, which the catch below
                            // prints.
                            if ((map.get("year") == calendar.get(Calendar.YEAR)) && (map.get("month") == calendar.get(Calendar.MONTH))) {
                                daypicker.setSelection(position);
                                // Stops at the first matching position; if none matches, the list
                                // keeps its default scroll position.
                                return;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        //加载官网广告，scene 不为空时为官网页面
        if (from == FROM_HOTELDETAIL) {
            // No progress dialog is shown; the listener decides pager visibility from the parsed
            // result.
            AdwordsInnTask task = new AdwordsInnTask(this);
            task.setShowDialog(false);
            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinish(Object result, InnmallTask task, Exception error) {
                    // The error view is dismissed on every completion, before the result is
                    // checked.
                    mNetBaseContainer.dismissErrorView();
                    if (result != null) {
                        bizBean = (AdwordsBizBean) result;
                        // The pager is shown only when the response carries at least one image
                        // entry; a null result or an empty list keeps it hidden.
                        if (bizBean.result.images != null && bizBean.result.images.size() > 0) {
                            InnViewPagerAdapter adapter = new InnViewPagerAdapter(bizBean);
                            inn_adwords_city.setAdapter(adapter);
                            layout_pager.setVisibility(View.VISIBLE);
                        } else {
                            layout_pager.setVisibility(View.GONE);
                        }
                    } else {
                        layout_pager.setVisibility(View.GONE);
                    }
                }
            });
            TaskManager.getInstance().executeTask(task);
        }
    }

    private void setDateView() {
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            calendar.setTime(dateformat.parse(beginDate));
            if (TextUtils.equals(TimeUtil.getTodayStr("yyyy-MM-dd"), beginDate)) {

            } else if (TextUtils.equals(TimeUtil.getTomorowStr("yyyy-MM-dd"), beginDate)) {

            } else if (TextUtils.equals(TimeUtil.getDayAfterTommorow("yyyy-MM-dd"), beginDate)) {

            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        daypicker.updateSelectedDaysEmpty();
    }

    /**
     * 广告数据请求
     */
    private class AdwordsInnTask extends InnmallTask {
        public AdwordsInnTask(Context context) {
            super(context);
        }

        /**
         * Returns null when city is null or the request fails, which the listener treats as "no
         * ads". A null searchOption sends a null scene, "official" maps to "biz" and any other
         * scene to "viewp"; a null scene throws inside the try and takes the error path.
         */
        @Override
        protected Object onTaskLoading() throws Exception {
            // 这里是后台线程, 可以做比较耗时的操作
            Object tag = null;
            if (city != null) {
                try {
                    String scene = null;
                    if (searchOption != null) {
                        if (searchOption.scene.equals("official"))
                            scene = "biz";
                        else
                            scene = "viewp";
                    }
                    // fastjson maps the protocol's response text straight onto AdwordsBizBean.
                    tag = JSON.parseObject(InmallProtocol.getBizBean(city.cityName, scene), AdwordsBizBean.class);
                } catch (final Exception e) {
                    // On failure an error view with a retry is shown on the main thread; retrying
                    // calls initData again, which starts a new task.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mNetBaseContainer.showErrorMsg(e.toString(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    initData();
                                }
                            });
                        }
                    });
                }
            }
            return tag;
        }
    }

    /**
     * Makes one full-size image page per entry in bizBean.result.images.
     */
    class InnViewPagerAdapter extends PagerAdapter {
        AdwordsBizBean bizBean;

        public InnViewPagerAdapter(AdwordsBizBean bizBean) {
            this.bizBean = bizBean;
        }

        @Override
        public int getCount() {
            // 返回共有几页
            int count = 0;
            // Each level is null-checked, so a partial response gives zero pages instead of
            // throwing.
            if (bizBean != null) {
                if (bizBean.result != null) {
                    if (bizBean.result.images != null) {
                        count = bizBean.result.images.size();
                    }
                }
            }
            return count;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // object is the view returned by instantiateItem, so the cast holds.
            container.removeView((View) object);
        }

        /**
         * 在该方法中, 需要将给定位置的View添加到ViewPager中, 然后返回一个和该View有映射关系的key对象, 该对象不需要是View
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RemoteImageView imageView = new RemoteImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // An empty URL entry still gets a page, showing the default hotel image.
            if (TextUtils.isEmpty(bizBean.result.images.get(position))) {
                imageView.setImageResource(R.drawable.hoteldetail_defaultimg);
            } else {
                imageView.setImageUrl(bizBean.result.images.get(position));
            }
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the image fills the pager for both
            // width and height.
            container.addView(imageView, -1, -1);
            return imageView;
        }


        /**
         * 判断 instantiateItem 返回的 key 是否对应该页面视图
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }
    }

    @Override
    public void onDayOfMonthSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        // The stay is always one night: picking a day D gives in = D and out = D + 1, both written
        // into searchOption so every branch below sees them.
        beginDate = caculateDate(selectedDays.getFirst());
        endDate = TimeUtil.nextDay(beginDate);
        searchOption.in = beginDate;
        searchOption.out = endDate;

        // from "1" goes back to hotel search with the city's coordinates; a screen started for
        // a result returns the dates; otherwise the scene picks the page. bizBean is null if the
        // ads have not loaded.
        if (TextUtils.equals(searchOption.from, "1")){
            InnLocation location=new InnLocation();
            location.setLatitude(Double.valueOf(city.latitude));
            location.setLongitude(Double.valueOf(city.longitude));
            HotelSearchActivity.launch(this,searchOption,location);
        }
        else if (from == FROM_SEARCHCONFITION){
            ContentValues values = new ContentValues();
            values.put("beginDate", beginDate);
            values.put("endDate", endDate);
            // The caller reads a ContentValues stored under "contentValues", which holds the keys
            // "beginDate" and "endDate" as strings.
            setResult(Activity.RESULT_OK, new Intent().putExtra("contentValues", values));//返回
            mFinish();
        }
        else if (searchOption.scene.equals("official")){
            Adwords_Biz.launch(this, searchOption, city, bizBean);
        }
        else if (searchOption.scene.equals("travel")){
            Adwords_Siz.launch(this,searchOption, city,null);
        }
    }

    @Override
    public int getMaxYear() {
        return 0;
    }
}
