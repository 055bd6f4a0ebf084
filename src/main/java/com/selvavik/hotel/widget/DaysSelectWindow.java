/*
 * Lets the user pick a stay of one to seven nights after a start date, shown as a full-screen
 * dialog. create inflates the layout, and the constructor parses both dates, builds the list and
 * wires the back button. DaysAdapter derives each row's check-out date from todayCalendar and the
 * row index and stores it in the row's tag. onItemClick reads that tag, records the choice in
 * selCalendar, reports it through OnDaysSelect and closes the dialog. selCalendar is shared by
 * both and decides which row shows the selected icon.
 */
package com.selvavik.hotel.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.Util;

import java.util.Calendar;

public class DaysSelectWindow extends Dialog implements AdapterView.OnItemClickListener {


    public static DaysSelectWindow create(Context context, String beginDate, String outDate, OnDaysSelect onDaysSelect) {
        View view = LayoutInflater.from(context).inflate(R.layout.days_select_window, null);
        return new DaysSelectWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, beginDate, outDate, onDaysSelect);
    }

    public interface OnDaysSelect {
        void onDays(int days, Calendar outDate);
    }

    OnDaysSelect mOnDaysSelect;

    /**
     * Both dates are parsed with the yyyy-MM-dd pattern. beginDate is always parsed, while outDate
     * is parsed only when it is non-empty; otherwise selCalendar stays null.
     */
    public DaysSelectWindow(View view, int width, int height, String beginDate, String outDate, OnDaysSelect onDaysSelect) {
        super(view.getContext(), R.style.fullscreenDialog);
        this.mOnDaysSelect = onDaysSelect;
        this.beginDate = beginDate;
        this.outDate = outDate;
        if (!TextUtils.isEmpty(outDate)) {
            selCalendar = Calendar.getInstance();
            selCalendar.setTime(TimeUtil.parseString2Date(outDate, "yyyy-MM-dd"));
        }
        todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(TimeUtil.parseString2Date(beginDate, "yyyy-MM-dd"));

        content = view.findViewById(R.id.content);
        ListView listView = (ListView) view.findViewById(R.id.dayslist);
        listView.setOnItemClickListener(this);

        mDaysAdapter = new DaysAdapter();
        listView.setAdapter(mDaysAdapter);

        view.findViewById(R.id.backpage).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);

        // Touches outside the content do not close the dialog; the back-page view dismisses it
        // instead.
        setCanceledOnTouchOutside(false);
    }

    View content;

    String beginDate;

    String outDate;

    Calendar selCalendar;

    Calendar todayCalendar;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The nights count is position + 1, so the first row reports 1 night and the last row 7,
        // together with that row's check-out calendar. selCalendar changes only when a listener is
        // set.
        if (mOnDaysSelect != null) {
            DaysAdapter.TagObj tag = (DaysAdapter.TagObj) view.getTag();
            selCalendar = tag.calendar;
            mOnDaysSelect.onDays(tag.position + 1, tag.calendar);
        }
        mDaysAdapter.notifyDataSetChanged();
        // The refresh redraws the icons with the new selection. The close is posted 60 ms later,
        // so the list can redraw before the dialog goes away.
        InnmallAppContext.getInstance().postDelay(new Runnable() {

            @Override
            public void run() {
                dismiss();
            }
        }, 60);
    }

    DaysAdapter mDaysAdapter;

    class DaysAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // There are always seven rows. Row data is computed from the position in getView, so
            // getItem and getItemId carry nothing.
            return 7;
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.main_days_item, null);
            }
            TextView text = (TextView) convertView.findViewById(R.id.radio);
            ImageView icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
            Calendar calendar = Calendar.getInstance();
            // Row p is p + 1 whole days after the start: with p = 0 the check-out is one DAY_MILLS
            // after todayCalendar, and with p = 6 it is seven.
            calendar.setTimeInMillis(todayCalendar.getTimeInMillis() + TimeUtil.DAY_MILLS * (position + 1));

            // WEEK_CHS is indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for
            // Saturday.
            text.setText(Util.linkString(position + 1, "晚", "   ", (calendar.get(Calendar.MONTH) + 1), "月", calendar.get(Calendar.DAY_OF_MONTH), "日(", TimeUtil.WEEK_CHS[calendar.get(Calendar.DAY_OF_WEEK)],
                    ") 离店"));
            // With a null outDate, the first row (one night) is marked as chosen. Otherwise the
            // row that falls on the same day as selCalendar is marked.
            if (outDate == null && position == 0) {
                icon.setImageResource(R.drawable.main_days_sel);
            } else if (TimeUtil.isSameDay(selCalendar, calendar)) {
                icon.setImageResource(R.drawable.main_days_sel);
            } else {
                icon.setImageResource(R.drawable.main_days_nor);
            }

            // A new tag is made on every bind, so a recycled row always carries its current date
            // and index for onItemClick.
            TagObj obj = new TagObj();
            obj.calendar = calendar;
            obj.position = position;
            convertView.setTag(obj);

            return convertView;
        }

        public boolean isEnabled(int position) {
            return true;
        }

        public class TagObj {
            public Calendar calendar;

            int position;
        }
    }

}
