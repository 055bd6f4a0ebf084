/*
 * Runs a HotelCommentTask for a hotel and comment id and reports its result to the presenter
 * through a UnionModel.Callback. The task result is sorted into three outcomes. A returned object
 * with stat 1 is a success, any other stat is a server error with a message, and no object at all
 * is an exception error. The context given to the constructor is reused to build the task and to
 * read the fallback error string.
 */
package com.selvavik.hotel.mvp.Comment.HotelComment;

import android.content.Context;
import android.text.TextUtils;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.model.HotelComment;
import com.selvavik.hotel.mvp.UnionModel;
import com.selvavik.hotel.task.HotelCommentTask;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;

public class HotelCommentModel implements HotelCommentContract.Model {
    private Context context;

    public HotelCommentModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadHotelCommentTask(String hid,String comment_id, final UnionModel.Callback callback) {
        HotelCommentTask hotelCommentTask = new HotelCommentTask(context, hid, comment_id);
        // The task's own dialog is turned off; the View shows loading through showTaskloading.
        hotelCommentTask.setShowDialog(false);
        hotelCommentTask.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<HotelComment>() {
            @Override
            public void onTaskFinish(HotelComment ele, InnmallTask task, Exception e) {
                if (ele != null) {
                    if (ele.getStat() == 1) {
                        callback.onSuccess(ele);
                    }else{
                        // An empty server message is replaced by the unknown-exception string, so
                        // onServerError always receives text.
                        String msg = TextUtils.isEmpty(ele.getMsg()) ? context.getResources().getString(R.string.unknow_exception) : ele.getMsg();
                        callback.onServerError(msg);
                    }
                }else{
                    // A null result is reported as an exception, passing along whatever exception
                    // the task supplied.
                    callback.onExceptionError(e);
                }
            }
        });
        TaskManager.getInstance().executeTask(hotelCommentTask);
    }
}
