/*
 * Shows the list of balance changes for the user. onCreate sets the layout and then calls
 * startLoading, which runs a DetailTask against InmallProtocol.userBalanceDetail. On a stat of 1,
 * the result is kept in mUserBalanceDetail and setData attaches a BalanceAdapter. That adapter
 * reads mUserBalanceDetail.change directly on every call, and each row shows a description, a time
 * and an amount coloured by the trade's colour string.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.UserBalanceDetail;
import com.selvavik.hotel.model.UserBalanceTrade;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.utility.ViewHolder;
import com.selvavik.hotel.utility.inject.ViewInject;

/**
 * 用户余额明细
 * UserBalanceDetailActivity
 */
public class UserBalanceDetailActivity extends InnBaseActivity {
    @ViewInject(id = R.id.list_view)
    ListView list_view;
    /**
     * Latest successful detail response; because the adapter reads it live, replacing it changes
     * what later getView calls return.
     */
    UserBalanceDetail mUserBalanceDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        startLoading();
    }

    private void initUI() {
        setContentView(R.layout.userbalance_detail_activity);
        setTitle("余额明细");

        setLeftClick(null);
    }

    private void setData() {
        // An absent or empty change list attaches no adapter, so the list stays blank.
        if (mUserBalanceDetail != null && Util.getListSize(mUserBalanceDetail.change) > 0) {
            BalanceAdapter adapter = new BalanceAdapter();
            list_view.setAdapter(adapter);
        }
    }

    private void startLoading() {
        showLoading();
        DetailTask task = new DetailTask(getActivity());
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<UserBalanceDetail>() {
            @Override
            public void onTaskFinish(UserBalanceDetail result, InnmallTask task, Exception e) {
                // Errors always go to the page fail view: the server message when stat is not 1,
                // otherwise the text from ExceptionHandler for e.
                if (result != null) {
                    if (result.getStat() == 1) {
                        mUserBalanceDetail = result;
                        showLoadSuccess();
                        setData();
                    } else {
                        showLoadFail(result.getMsg());
                    }
                } else {
                    showLoadFail(ExceptionHandler.MyToastException(getActivity(), e, R.string.unknow_exception, false));
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }


    @Override
    protected void mFinish() {
        super.mFinish();
        ActivityAnimate.finishActivity(this);
    }

    public static void launch(Context flightListActivity) {
        Intent intent = new Intent(flightListActivity, UserBalanceDetailActivity.class);
        flightListActivity.startActivity(intent);
        ActivityAnimate.showActivity(flightListActivity);
    }

    @Override
    protected String getPageName() {
        return null;
    }

    static class DetailTask extends InnmallTask<UserBalanceDetail> {
        public DetailTask(Context context) {
            super(context, false);
        }

        @Override
        protected UserBalanceDetail onTaskLoading() throws Exception {
            return InmallProtocol.userBalanceDetail();
        }
    }

    class BalanceAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 before any result is stored.
            if (mUserBalanceDetail == null) {
                return 0;
            }
            return Util.getListSize(mUserBalanceDetail.change);
        }

        @Override
        public Object getItem(int position) {
            // Relies on getCount keeping position below the list size.
            return mUserBalanceDetail.change.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new row is inflated without a parent.
            if (null == convertView) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.balance_detail_item, null);
            }
            ViewHolder holder = ViewHolder.get(convertView);
            UserBalanceTrade trade = (UserBalanceTrade) getItem(position);
            if (trade != null) {
                holder.setText(R.id.trade_tv, trade.changeDesc);
                holder.setText(R.id.time_tv, trade.time);
                TextView money_tv = (TextView) holder.getView(R.id.money_tv);
                if (money_tv != null) {
                    // An empty amount clears the text so a recycled row does not show an old
                    // amount. An unparseable colour leaves the current text colour as it is.
                    if (!TextUtils.isEmpty(trade.changeAmount)) {
                        money_tv.setText(trade.changeAmount);
                        try {
                            money_tv.setTextColor(Color.parseColor(trade.color));
                        } catch (Exception e) {
                        }
                    } else {
                        money_tv.setText("");
                    }
                }
            }
            return convertView;
        }
    }
}
