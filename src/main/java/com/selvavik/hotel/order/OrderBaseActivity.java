/*
 * Tracks every live order page in one static list, which each page joins in onCreate and leaves in
 * onDestroy, so clearOrderActivitys can finish all the other pages at once.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.os.Bundle;

import com.selvavik.hotel.view.InnBaseActivity;

import java.util.ArrayList;

/**
 * 订单流程（填写、支付、成功、详情）页面的基类：记下打开着的订单页，流程走完时一起关掉。
 */
public abstract class OrderBaseActivity extends InnBaseActivity {

    /**
     * Static, so one list is shared by every subclass; a page stays referenced here until its
     * onDestroy runs.
     */
    private static final ArrayList<Activity> orderActivitys = new ArrayList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderActivitys.add(this);
    }

    @Override
    protected void onDestroy() {
        orderActivitys.remove(this);
        super.onDestroy();
    }

    /**
     * 关闭其他打开着的订单页。
     */
    protected void clearOrderActivitys() {
        // Loops over a copy because each finished page later removes itself in onDestroy; pages
        // already finishing are skipped.
        for (Activity activity : new ArrayList<Activity>(orderActivitys)) {
            if (activity != this && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    protected String getPageName() {
        return getClass().getSimpleName();
    }
}
