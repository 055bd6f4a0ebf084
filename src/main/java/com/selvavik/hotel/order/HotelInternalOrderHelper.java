/*
 * Drives the in-app booking check for one room. verifyOrder copies the room type and activity tags
 * onto the shared order, then either sends the user to the login screen or fills in guest details
 * and starts verification. When login is needed, the helper registers on the EventBus and resumes
 * verifyOrder from the login finish event, unregistering afterwards. internalVerify runs a
 * verification task whose listener stores the returned cookies on the order and, on status 1,
 * opens the confirmation screen.
 */
package com.selvavik.hotel.order;

import android.app.Activity;
import android.text.TextUtils;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.model.User;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.view.PhoneLoginCommitActivity;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class HotelInternalOrderHelper {

    Activity activity;
    Order order;
    Hotel hotel;
    HotelDetailResult.Room room;

    public HotelInternalOrderHelper(Activity activity, Order order, Hotel hotel, HotelDetailResult.Room room) {
        this.hotel = hotel;
        this.order = order;
        this.room = room;
        this.activity = activity;
    }

    /**
     * Receives the login finish event posted through the EventBus by the login screen.
     * 
     * @param event
     */
    public void onEventMainThread(PhoneLoginCommitActivity.LoginFinishEvent event) {
        // Verification resumes only when login succeeded and an account is now present; otherwise
        // nothing further happens.
        if (event.success && Constants.haveAccount()) {
            verifyOrder();
        }
        // Unregistering after either outcome means one login attempt resumes verification at most
        // once; a later verifyOrder call registers again if the user is still logged out.
        EventBus.getDefault().unregister(this);
    }

    public void verifyOrder() {
        if (room == null || room.getBooking() == null)// error check
            return;

        HotelDetailResult.RoomBooking book = room.getBooking();
        final String roomType = book.getRoomId();
        final ArrayList<HotelDetailResult.ActivityTag> actTagList = book.getActivityTags();

        // 此处临时存储这个参数供生成订单时使用
        order.setRoomType(roomType);
        order.setActivityTags(actTagList);

        if (!Constants.haveAccount()) {// Check if you have logged in
            // Registration happens before the login screen opens, so the finish event reaches
            // onEventMainThread.
            EventBus.getDefault().register(this);// start listen login finish
            PhoneLoginCommitActivity.launch(activity);
            return;
        } else {
            User user = Preferences.getUser();
            // Guest name and phone are prefilled only when a stored user exists; otherwise the
            // order keeps its current values.
            if (user != null) {
                order.setGuestName(user.getName());
                order.setGuestPhone(user.getPhone());
            }
            // No existing progress dialog is handed over from this path.
            internalVerify(null);// Validation order
        }
    }

    /**
     * Internal verification method
     * 
     * @param dialog
     */
    public void internalVerify(CustomProgressDialog dialog) {
        VerifyOrderTask verifyOrderTask = new VerifyOrderTask(activity, "正在验证订单", order);
        verifyOrderTask.setDialog(dialog);
        verifyOrderTask.addOnTaskFinishedListener(new verifyOrderCompleter());
        TaskManager.getInstance().executeTask(verifyOrderTask);
    }

    /**
     * Inner verification finished listening
     */
    class verifyOrderCompleter implements InnmallTask.OnTaskFinishedListener<OrderVerifyInfo> {

        @Override
        public void onTaskFinish(OrderVerifyInfo info, InnmallTask task, Exception e) {
            if (info != null) {
                // Cookies are stored on every non-null result, whatever its status.
                order.setImCookies(info.getImcookies());
                // Status 1 means the order passed: verify data is merged into the order before the
                // confirmation screen opens. Status 3 shows nothing; any other status shows the
                // server message, or a default one when it is empty.
                if (info.getStat() == 1) {
                    OrderUtil.fillVerifyInfo(order, info);
                    OrderConfirmActivity.launch(activity, order, hotel, info);
                } else if (info.getStat() != 3) {
                    String msg = info.getMsg();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "验证订单失败~";
                    }
                    MyToast.makeText(activity, msg, MyToast.LENGTH_LONG).show();
                }
            } else {
                // A null result counts as failure: the exception is logged and shown, with a
                // string resource as fallback text.
                Debug.error("verifyOrderCompleter", "" + e);
                ExceptionHandler.MyToastException(activity, e, R.string.unknow_exception);
            }
        }
    }
}
