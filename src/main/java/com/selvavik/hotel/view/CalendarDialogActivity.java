/*
 * Works as a bottom-sheet style date range picker that shows the chosen check-in and check-out
 * dates as weekday, month and day labels, refreshed as the user taps. It reads its starting dates
 * from the intent, and each tap mirrors the selected date into searchOption.in and
 * searchOption.out, which initData reads to redraw the labels. When the second day is tapped, or
 * confirm is pressed with both dates set, both dates are returned with RESULT_OK. Cancel finishes
 * without a result.
 */
package com.selvavik.hotel.view;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.City;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.widget.CalendarListView.DatePickerController;
import com.selvavik.hotel.widget.CalendarListView.DayPickerView;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter;
import com.selvavik.hotel.widget.MyToast;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 对话框式样的日历
 */

public class CalendarDialogActivity extends AbstractCalendarActivity implements
        DatePickerController, View.OnClickListener {

    /**
     * Calendar widget; it reports taps to onDayOfMonthSelected because initDaypicker registers
     * this activity as its controller.
     */
    @ViewInject(id = R.id.daypicker)
    DayPickerView daypicker;

    /**
     * Each date has three labels, filled by initData: weekday, month with "月", and day of month.
     */
    @ViewInject(id = R.id.inDate_tv)
    TextView inDate_tv;
    @ViewInject(id = R.id.inDate_Month_tv)
    TextView inDate_Month_tv;
    @ViewInject(id = R.id.inDate_day_tv)
    TextView inDate_day_tv;

    @ViewInject(id = R.id.inn_text_cancel)
    TextView inn_text_cancel;

    @ViewInject(id = R.id.outDate_tv)
    TextView outDate_tv;
    @ViewInject(id = R.id.outDate_Month_tv)
    TextView outDate_Month_tv;
    @ViewInject(id = R.id.outDate_day_tv)
    TextView outDate_day_tv;


    /**
     * Used here only to build searchOption.loc from its coordinates and name.
     */
    City city;
    HotelSearchActivity.SearchOption searchOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyToast.makeText(getSelfContext(), "请选入住日期",
                600).show();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onHandlerIntent(Intent intent) {
        if (intent == null)
            return;
        try {
            // Replaced by the intent's option when one is present; initData relies on this being
            // non-null.
            searchOption = new HotelSearchActivity.SearchOption();
            Serializable option = intent.getSerializableExtra("searchOption");
            Serializable city = intent.getSerializableExtra("city");
            beginDate = intent.getStringExtra("beginDate");
            endDate = intent.getStringExtra("endDate");

            if (option != null) {
                searchOption = (HotelSearchActivity.SearchOption) option;
                String scene = searchOption.scene;
                // Only the "appointment" scene resets the range to TimeUtil's check-in day and the
                // next day; every other scene keeps the incoming dates.
                if (!TextUtils.isEmpty(scene)
                        && scene.equals("appointment")) {
                    String current = TimeUtil
                            .getCheckinStr("yyyy-MM-dd");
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
                // mFinish does not return, so an empty coordinate then fails to parse, the catch
                // ends handling, and loc stays unset.
                if (TextUtils.isEmpty(this.city.latitude) || TextUtils
                        .isEmpty(this.city.longitude)) {
                    this.mFinish();
                }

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
        setContentView(R.layout.calendar_dialog_activity);
        setBackgroundColor(Color.WHITE);
        setTitle("选择入住离店日期");
        setLeftClick(null);

        // Confirm does nothing without a check-in date, asks for check-out when only check-in is
        // set, and otherwise returns the current pair.
        setRightBtn("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(beginDate))
                    return;
                if (TextUtils.isEmpty(endDate)) {
                    MyToast.makeText(CalendarDialogActivity.this, "请选择离店日期",
                            600).show();
                } else {
                    skipFinishStep(beginDate, endDate);
                }
            }
        });
        inn_text_cancel.setOnClickListener(this);

    }

    @Override
    public void initDaypicker() {
        // Scrolls to the month of beginDate by matching year and zero-based month in the adapter's
        // position-keyed map.
        daypicker.setmController(this, beginDate, endDate);
        try {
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
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        // If either date is missing, both are replaced with today and tomorrow, so a lone check-in
        // date is not kept.
        if (TextUtils.isEmpty(searchOption.in) || TextUtils.isEmpty(searchOption.out)) {
            searchOption.in = TimeUtil.getTodayStr("yyyy-MM-dd");
            searchOption.out = TimeUtil.getTomorowStr("yyyy-MM-dd");
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeUtil.parseString2Date(searchOption.in, "yyyy-MM-dd"));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so WEEK_CHS is indexed on
        // that 1 to 7 scale.
        inDate_tv.setText(TimeUtil.WEEK_CHS[calendar.get(Calendar.DAY_OF_WEEK)]);
        // Calendar.MONTH counts from 0, so January shows as 1月.
        inDate_Month_tv.setText(Util.linkString(calendar.get(Calendar.MONTH) + 1, "月"));
        inDate_day_tv.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

        // The same Calendar instance is reused for the check-out date.
        calendar.setTime(TimeUtil.parseString2Date(searchOption.out, "yyyy-MM-dd"));
        outDate_tv.setText(Util.linkString(TimeUtil.WEEK_CHS[calendar.get(Calendar.DAY_OF_WEEK)]));
        outDate_Month_tv.setText(Util.linkString(calendar.get(Calendar.MONTH) + 1, "月"));
        outDate_day_tv.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        daypicker.updateSelectedDaysEmpty();
    }


    /**
     * Starts without a request code, so the result set in skipFinishStep has no receiver. Every
     * launcher slides the screen up from the bottom.
     */
    public static final void launch(Context context, HotelSearchActivity.SearchOption option, City city) {
        Intent intent = new Intent(context, CalendarDialogActivity.class);
        intent.putExtra("searchOption", option);
        intent.putExtra("city", city);
        context.startActivity(intent);
        ActivityAnimate.applyAnimate(context, R.anim.activity_bottom2top, R.anim.activity_nochange);
    }

    public static void launch(Fragment fragment, int requestCode, HotelSearchActivity.SearchOption option) {
        Intent intent = new Intent(fragment.getActivity(), CalendarDialogActivity.class);
        intent.putExtra("searchOption", option);
        fragment.startActivityForResult(intent, requestCode);
        ActivityAnimate.applyAnimate(fragment.getActivity(), R.anim.activity_bottom2top, R.anim.activity_nochange);
    }

    public static void launch(Activity actv, int requestCode, HotelSearchActivity.SearchOption option) {
        Intent intent = new Intent(actv, CalendarDialogActivity.class);
        intent.putExtra("searchOption", option);
        actv.startActivityForResult(intent, requestCode);
        ActivityAnimate.applyAnimate(actv, R.anim.activity_bottom2top, R.anim.activity_nochange);
    }


    @Override
    public int getMaxYear() {
        return 0;
    }

    @Override
    public void onDayOfMonthSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        beginDate = caculateDate(selectedDays.getFirst());
        endDate = caculateDate(selectedDays.getLast());
        // The first tap stores check-in, redraws the labels and prompts for check-out.
        if (selectedDays.getFirst() != null && selectedDays.getLast() == null) {
            searchOption.in = beginDate;
            initData();
            MyToast.makeText(this, "请选择离店日期",
                    600).show();
        } else if (selectedDays.getFirst() != null && selectedDays.getLast() != null) {
            searchOption.out = endDate;
            initData();
            skipNextStep(selectedDays);
        }
    }

    /**
     * Recomputes both strings from the selection instead of reading the fields; the values match
     * what onDayOfMonthSelected just stored.
     */
    private void skipNextStep(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        String inDate = caculateDate(selectedDays.getFirst());
        String outDate = caculateDate(selectedDays.getLast());
        skipFinishStep(inDate, outDate);
    }

    /**
     * Returns the dates under the same "contentValues" key and beginDate/endDate names that
     * CalendarActivity uses, so one caller can read either activity's result.
     */
    private void skipFinishStep(String beginDate, String endDate) {
        ContentValues values = new ContentValues();
        values.put("beginDate", beginDate);
        values.put("endDate", endDate);
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, new Intent().putExtra("contentValues", values));//返回
        mFinish();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel label is handled; it finishes without setting a result.
        if (v == inn_text_cancel) {
            mFinish();
        }

    }
}
