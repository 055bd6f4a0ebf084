/*
 * Lets the user pick a check-in and check-out range on a DayPickerView, starting from dates, a
 * search option and a city read from the launching intent. The inherited beginDate and endDate
 * fields are shared by intent handling, picker setup and the selection callback. Once both days
 * are chosen within the configured maximum stay, the from value picks the outcome: return the
 * dates to the caller, or write them into the search option and open the next screen. For the
 * hotel-detail flow it also loads ad images for the city on a background task and shows them in a
 * pager.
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
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.AppConfig;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CalendarListView.DatePickerController;
import com.selvavik.hotel.widget.CalendarListView.DayPickerView;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter;
import com.selvavik.hotel.widget.HackyViewPager;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.RemoteImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
* <p/>
* 日历控件
*/

public class CalendarActivity extends AbstractCalendarActivity implements
        DatePickerController {
    /**
     * Calendar widget; it reports selections to onDayOfMonthSelected because initDaypicker
     * registers this activity as its controller.
     */
    @ViewInject(id = R.id.daypicker)
    DayPickerView daypicker;

    /**
     * Holds the ad pager; initUI hides it, and it is shown only when the ad task returns at least
     * one image.
     */
    @ViewInject(id = R.id.layout_pager)
    FrameLayout layout_pager;

    @ViewInject(id = R.id.inn_adwords_city)
    HackyViewPager inn_adwords_city;

    @ViewInject(id = R.id.inn_text_ad_city)
    TextView inn_text_ad_city;

    /**
     * Ad result kept by the task listener and passed on to Adwords_Biz.launch in the official
     * scene, so it is null until the task has returned a bean.
     */
    AdwordsBizBean bizBean;


    /**
     * Taken from the "city" extra; supplies the name for the ad request and the label, and the
     * coordinates for the search location.
     */
    City city;


    /**
     * Rebuilt as a fresh instance on every onHandlerIntent call, then replaced by the intent's
     * option when one is present.
     */
    HotelSearchActivity.SearchOption searchOption;
    /**
     * Chooses the branch in skipNextStep; it defaults to FROM_SEARCHCONFITION and is forced to
     * FROM_HOTELDETAIL when the option carries a scene.
     */
    int from;//来源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyToast.makeText(getSelfContext(), "请选入住日期",
                600).show();
        makeStatusBarWhite();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onHandlerIntent(Intent intent) {
        // A null intent leaves every field unset.
        if (intent == null)
            return;
        // Any exception here, such as a failed cast or an unparsable coordinate, is swallowed, and
        // the fields assigned before it keep their values.
        try {
            searchOption = new HotelSearchActivity.SearchOption();
            Serializable option = intent.getSerializableExtra("searchOption");
            Serializable city = intent.getSerializableExtra("city");
            beginDate = intent.getStringExtra("beginDate");
            endDate = intent.getStringExtra("endDate");
            // The plain date extras are read first, so a nonempty in or out on the option
            // overrides them.
            from = intent.getIntExtra("from", FROM_SEARCHCONFITION);//来源判断


            if (option != null) {
                searchOption = (HotelSearchActivity.SearchOption) option;
                // A nonempty scene marks entry from hotel detail: the incoming dates are discarded
                // for a one-night stay that starts on TimeUtil's check-in day and ends on the day
                // after.
                if (!TextUtils.isEmpty(searchOption.scene)) {
                    from = FROM_HOTELDETAIL;
                    String current = TimeUtil.getCheckinStr("yyyy-MM-dd");
                    searchOption.in = current;
                    searchOption.out = TimeUtil.nextDay(current);
                }
                if (!TextUtils.isEmpty(searchOption.in)) {
                    beginDate = searchOption.in;
                }
                if (!TextUtils.isEmpty(searchOption.out)) {
                    endDate = searchOption.out;
                }

            }

            if (city != null) {
                this.city = (City) city;
                // mFinish does not return from this method, so an empty coordinate then fails to
                // parse below, the catch ends handling, and loc stays unset.
                if (TextUtils.isEmpty(this.city.latitude) || TextUtils
                        .isEmpty(this.city.longitude)) {
                    this.mFinish();
                }

                // The location built from the city's coordinates and name travels with
                // searchOption to later screens.
                InnLocation innLocation = new InnLocation();
                innLocation.setLatitude(Double.parseDouble(this.city.latitude));
                innLocation.setLongitude(Double.parseDouble(this.city.longitude));
                innLocation.setAddress(this.city.getName());
                searchOption.loc = innLocation;

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void initUI() {
        setContentView(R.layout.calendar_activity);
        setBackgroundColor(Color.WHITE);
        setTitle("选择入住离店日期");
        setLeftClick(null);
        // The pager starts hidden so no empty space shows before ads arrive; the city label is set
        // only when a city extra was given.
        layout_pager.setVisibility(View.GONE);
        if (city != null) {
            inn_text_ad_city.setText(city.cityName);
        }
    }

    @Override
    public void initDaypicker() {
        // The current dates are handed to the picker together with this activity as its
        // controller.
        daypicker.setmController(this, beginDate, endDate);
        try {
            // Scrolls the list to the month of beginDate. The month map is keyed by list position,
            // and each value holds "year" and "month"; the first entry matching the begin date is
            // selected. Because the match compares against Calendar.MONTH, the map's months count
            // from 0, so a March begin date matches month 2.
            if (!TextUtils.isEmpty(beginDate)) {
                Calendar beginCalendar = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date beginDate = df.parse(this.beginDate);
                beginCalendar.setTime(beginDate);
                if (daypicker.getMonthAdapter() != null) {

                    HashMap<Integer, HashMap<String, Integer>> monthMap = daypicker.getMonthAdapter().getSimpleMonthViewHashMap();
                    if (monthMap != null) {
                        for (Integer key : monthMap.keySet()) {
                            HashMap<String, Integer> value = monthMap.get(key);
                            // value.get returns an Integer that is unboxed for the == comparison,
                            // so a missing key throws here and is caught below.
                            if (value != null && value.get("year") == beginCalendar
                                    .get(Calendar.YEAR) && value.get("month") == beginCalendar.get(Calendar.MONTH)) {
                                daypicker.setSelection(key);
                                break;
                            }

                        }
                    }


                }

            }
        } catch (Exception e) {
            // A bad date is only logged, and the picker stays at its default position.
            e.printStackTrace();
        }
    }

    @Override
    public void initData() {
        // Ads are requested only for the hotel-detail entry.
        if (from == FROM_HOTELDETAIL) {
            AdwordsInnTask task = new AdwordsInnTask(this);
            // No progress dialog, so the calendar stays usable while loading.
            task.setShowDialog(false);
            task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinish(Object result, InnmallTask task, Exception exception) {
                    // The error view is dismissed on every completion, including a null result.
                    mNetBaseContainer.dismissErrorView();
                    if (result != null) {

                        bizBean = (AdwordsBizBean) result;
                        // The pager is shown only when there is at least one image; every other
                        // outcome hides it.
                        if (bizBean.result != null && bizBean.result.images != null && bizBean.result.images.size() > 0) {
                            InnViewPagerAdapter inmViewPagerAdapter = new InnViewPagerAdapter(bizBean);
                            inn_adwords_city.setAdapter(inmViewPagerAdapter);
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
            Calendar beginCalendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            Date beginDate = df.parse(this.beginDate);
            beginCalendar.setTime(beginDate);
            if (TextUtils.equals(TimeUtil.getTodayStr("yyyy-MM-dd"),
                    this.beginDate)) {

            } else if (TextUtils.equals(TimeUtil.getTomorowStr("yyyy-MM-dd"),
                    this.beginDate)) {

            } else if (TextUtils.equals(
                    TimeUtil.getDayAfterTommorow("yyyy-MM-dd"), this.beginDate)) {

            }

        } catch (Exception e) {
        }
    }


    /**
     * Loads the ad bean on the task's worker step: InmallProtocol returns JSON, which fastjson
     * maps to AdwordsBizBean. It returns null when there is no city or when loading fails.
     */
    private class AdwordsInnTask extends InnmallTask {

        public AdwordsInnTask(Context context) {
            super(context);
        }

        @Override
        protected Object onTaskLoading() throws Exception {
            if (city != null) {
                try {
                    String scene = null;
                    // "official" maps to "biz" and every other scene to "viewp"; a null scene
                    // throws inside the try and is reported like a network failure.
                    if (searchOption != null) {
                        scene = searchOption.scene.equals("official")
                                ? "biz" : "viewp";
                    }
                    String adwordsForMonitor = InmallProtocol
                            .getBizBean(city.cityName, scene);
                    AdwordsBizBean bizBean = JSON.parseObject(adwordsForMonitor,
                            AdwordsBizBean.class);
                    return bizBean;
                } catch (Exception e) {
                    // Shows the error with a retry click that reruns initData, which starts a new
                    // task; the null return below then makes the listener hide the pager.
                    mNetBaseContainer.showErrorMsg(e.toString(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }
            }
            return null;
        }


    }


    /**
     * Produces one RemoteImageView per image URL of the bean; the count falls to 0 when the bean,
     * its result or its list is missing.
     */
    class InnViewPagerAdapter extends PagerAdapter {
        AdwordsBizBean bizBean;

        public InnViewPagerAdapter(AdwordsBizBean bizBean) {
            super();
            this.bizBean = bizBean;
        }


        @Override
        public int getCount() {
            return (bizBean != null && bizBean.result != null
                    && bizBean.result.images != null) ? bizBean.result.images
                    .size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RemoteImageView imageView = new RemoteImageView(container
                    .getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // An empty URL shows the bundled default image instead of loading a remote one.
            if (TextUtils.isEmpty(bizBean.result.images.get(position))) {
                imageView.setImageResource(R.drawable.hoteldetail_defaultimg);
            } else {
                imageView.setImageUrl(bizBean.result.images.get(position));
            }

            // The view itself is returned as the page key; isViewFromObject compares by identity
            // and destroyItem removes that same view.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        daypicker.updateSelectedDaysEmpty();
    }

    /**
     * The three request-code launchers mark the flow as FROM_SEARCHCONFITION, so the picked dates
     * come back through setResult in skipNextStep.
     */
    public static void launch(Activity aty, int requestCode, String beginDate) {
        Intent intent = new Intent(aty, CalendarActivity.class);
        intent.putExtra("beginDate", beginDate);
        intent.putExtra("from", FROM_SEARCHCONFITION);
        aty.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(aty);
    }


    public static void launch(Fragment fragment, int requestCode, String beginDate, String endDate) {
        Intent intent = new Intent(fragment.getActivity(), CalendarActivity.class);
        intent.putExtra("beginDate", beginDate);
        intent.putExtra("endDate", endDate);
        intent.putExtra("from", FROM_SEARCHCONFITION);
        fragment.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(fragment.getActivity());
    }

    public static void launch(Activity actv, int requestCode, String beginDate, String endDate) {
        Intent intent = new Intent(actv, CalendarActivity.class);
        intent.putExtra("beginDate", beginDate);
        intent.putExtra("endDate", endDate);
        intent.putExtra("from", FROM_SEARCHCONFITION);
        actv.startActivityForResult(intent, requestCode);
        ActivityAnimate.showActivity(actv);
    }

    /**
     * Starts without a request code and sets no from extra, so from stays at its default unless
     * the option carries a scene.
     */
    public static final void launch(Context context, HotelSearchActivity.SearchOption option, City city) {
        Intent intent = new Intent(context, CalendarActivity.class);
        intent.putExtra("searchOption", option);
        intent.putExtra("city", city);
        context.startActivity(intent);
        ActivityAnimate.showActivity(context);
    }

    @Override
    public int getMaxYear() {
        return 0;
    }

    @Override
    public void onDayOfMonthSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        // caculateDate turns each selected day into a date string; the last one is null while only
        // check-in is chosen.
        beginDate = caculateDate(selectedDays.getFirst());
        endDate = caculateDate(selectedDays.getLast());
        if (selectedDays.getFirst() != null && selectedDays.getLast() == null) {
            MyToast.makeText(this, "请选择离店日期", 600).show();
        } else if (selectedDays.getFirst() != null
                && selectedDays.getLast() != null) {
            try {
                // The maximum stay comes from AppConfig "MAX_BOOKINGDAYS", default 45. If
                // daysBetween gives 46 against that default, a toast appears and only the last day
                // is cleared, so the user picks check-out again while check-in stays selected; 45
                // proceeds.
                int maxday = AppConfig.readInt("MAX_BOOKINGDAYS", 45);
                long subday = TimeUtil.daysBetween(beginDate, endDate, "yyyy-MM-dd");
                if (subday > maxday) {
                    MyToast.makeText(this,
                            Util.linkString("预订天数不能超过", maxday, "天"),
                            1).show();
                    selectedDays.setLast(null);
                } else {
                    skipNextStep(from, beginDate, endDate);

                }
            } catch (Exception e) {
                // A date that fails to parse is only logged, and no navigation happens.
                e.printStackTrace();
            }

        }

    }


    private void skipNextStep(int from, String beginDate, String endDate) {
        switch (from) {
            // The normal flow returns both dates in a ContentValues under "contentValues" with
            // RESULT_OK, then finishes.
            case FROM_SEARCHCONFITION://常规流程
            {
                this.beginDate = beginDate;
                this.endDate = endDate;
                ContentValues values = new ContentValues();
                values.put("beginDate", this.beginDate);
                values.put("endDate", this.endDate);
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, new Intent().putExtra("contentValues", values));//返回
                mFinish();
            }
            break;
            // The hotel-detail flow copies the dates into the option. from "1" goes to
            // HotelSearchActivity with the city's coordinates. Otherwise the official scene opens
            // Adwords_Biz with the loaded ad bean and the travel scene opens Adwords_Siz. Any
            // other scene opens nothing, and any other from value leaves the activity open.
            case FROM_HOTELDETAIL://从酒店详情进入时
            {
                searchOption.in = beginDate;
                searchOption.out = endDate;
                if (TextUtils.equals(searchOption.from, "1")) {


                    InnLocation innLocation = new InnLocation();
                    innLocation.setLatitude(Double.valueOf(city.latitude));
                    innLocation.setLongitude(Double.valueOf(city.longitude));

                    HotelSearchActivity.launch(this, searchOption, innLocation);
                } else {
                    if (searchOption.scene
                            .equals("official")) {

                        Adwords_Biz.launch(this, searchOption, city, bizBean);
                    } else if (searchOption.scene
                            .equals("travel")) {
                        Adwords_Siz.launch(this, searchOption, city, null);
                    }
                }

                // Reached in every hotel-detail case, including when no screen was launched.
                mFinish();
            }
        }
    }

}
