/*
 * Base screen for picking dates from a calendar. Subclasses supply intent handling, UI, day picker
 * setup and data loading. onCreate calls these in a fixed order and then may add a hint bar at the
 * bottom. Dates are formatted as year-month-day with zero padding. Leaving the screen plays a
 * top-to-bottom exit animation.
 */
package com.selvavik.hotel.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selvavik.hotel.R;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.widget.CalendarListView.SimpleMonthAdapter;
import com.selvavik.hotel.widget.MyToast;

import java.util.Calendar;

/**
 * @desc 日历
 *
 */
public abstract class AbstractCalendarActivity extends InnBaseActivity {
	/**
	 * Caller codes that tell the screen whether it was opened from the search conditions or the
	 * hotel detail.
	 */
	public static final int FROM_SEARCHCONFITION = 1;
	public static final int FROM_HOTELDETAIL = 2;

	int days = 1;
	String beginDate;
	String endDate;
	LinearLayout recSnackebar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent is read first, so initUI, initDaypicker and initData can use the values it
		// sets.
		onHandlerIntent(getIntent());
		initUI();
		initDaypicker();
		initData();

        if (checkShowHint())
		    actionShowHint();
	}

    /**
     * Places the window at the bottom center at full screen width and 70 percent of screen height;
     * a 1920 px display gives a height of 1344.
     */
    protected void setWindowAttrs() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM); //此处可以设置dialog显示的位置
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值

            p.height = (int) (d.getHeight() * 0.7);   //高度设置为屏幕的0.7
        p.width = d.getWidth();    //宽度设置为屏幕
        p.alpha = 1.0f;
        p.dimAmount = 0.6f;
        window.setAttributes(p);     //设置生效
    }

    /**
     * True only between hour 0 and hour 5, when the check-in date equals yesterday's date, both
     * formatted with the same pattern.
     */
    private boolean checkShowHint(){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Hour 5 passes this test and hour 6 returns false.
        if (hour > 5)
            return false;
        String checkin = TimeUtil.getCheckinStr("yyyy-MM-dd");
        String yesToday = TimeUtil.getYestodayStr("yyyy-MM-dd");
        if (TextUtils.equals(checkin,yesToday))
            return true;
        else
            return false;
    }

    /**
     * Inflates the hint bar and pins it at full width to the bottom of contentParent, over the
     * page content.
     */
    private void actionShowHint(){
        recSnackebar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_snackebar_holo,null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        contentParent.addView(recSnackebar, layoutParams);
        recSnackebar.setVisibility(View.VISIBLE);
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides any pending toast so it doesn't stay on top after the user leaves.
		MyToast.cancelCurToast();
	}
	
	@Override
	protected String getPageName() {
		return "selectdate";
	}

	@Override
	protected void mFinish() {
		super.mFinish();
		ActivityAnimate.applyAnimate(this, R.anim.activity_nochange, R.anim.activity_top2bottom);
	}
	
	/**
	 * Calendar months are zero-based, hence the +1; month 2 and day 7 give the "-03-07" part after
	 * the year. A null day yields an empty string.
	 */
	protected String caculateDate(SimpleMonthAdapter.CalendarDay obj) {
		if (obj == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(obj.getYear()).append("-")
				.append(getEnableDate(obj.getMonth() + 1)).append("-")
				.append(getEnableDate(obj.getDay()));
		return sb.toString();
	}

	/**
	 * Pads single digits to two, so 7 becomes "07" and 12 stays "12".
	 */
	private String getEnableDate(int date) {
		StringBuffer sb = new StringBuffer();
		if (date < 10)
			sb.append("0");
		sb.append(date);
		return sb.toString();
	}
	
	abstract protected void onHandlerIntent(Intent intent);
	
	abstract protected void initUI();

	abstract protected void initData();
	
	abstract protected void initDaypicker();

}
