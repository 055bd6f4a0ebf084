/*
 * Loads and submits hotel rating reviews: each method builds a task, attaches a finish listener
 * and hands the task to the shared TaskManager, and the listener turns the result into one
 * UnionModel.Callback call. A returned model with stat 1 is a success. Any other stat is a server
 * error carrying its msg, or the unknow_exception string when msg is empty. The two load methods
 * differ only in which task fetches the RatingCommentInfo; the commit method sends the review body
 * and reports failures differently.
 */
package com.selvavik.hotel.mvp.Comment.RatingComment;

import android.content.Context;
import android.text.TextUtils;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.http.exception.ExceptionHandler;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.RatingCommentCommit;
import com.selvavik.hotel.model.RatingCommentInfo;
import com.selvavik.hotel.mvp.UnionModel;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.RatingCommentCommitTask;
import com.selvavik.hotel.task.RatingCommentInfoTask;
import com.selvavik.hotel.task.RatingExistCommentInfoTask;
import com.selvavik.hotel.task.TaskManager;

import java.util.ArrayList;

public class RatingCommentModel implements RatingCommentContract.Model {

    /**
     * Needed both to build the tasks and to resolve the fallback unknow_exception string.
     */
    private final Context context;

    public RatingCommentModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadRatingCommentTask(String innerId, final UnionModel.Callback callback) {
        RatingCommentInfoTask task = new RatingCommentInfoTask(context, innerId);
        // The result type is fixed to RatingCommentInfo, which the presenter casts back from the
        // callback's model.
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<RatingCommentInfo>() {
            @Override
            public void onTaskFinish(RatingCommentInfo model, InnmallTask task, Exception e) {
                if (model != null) {
                    if (model.getStat() == 1) {
                        callback.onSuccess(model);
                    } else {
                        callback.onServerError(TextUtils.isEmpty(model.getMsg()) ? context.getResources().getString(R.string.unknow_exception) : model.getMsg());
                    }
                } else {
                    // No model means the request itself failed, so the exception is passed on
                    // unchanged for the presenter to show.
                    callback.onExceptionError(e);
                }
            }
        });

        TaskManager.getInstance().executeTask(task);
    }

    @Override
    public void commitRatingCommentTask(String innerId, String content, ArrayList<RatingCommentCommit.Scores> scores, ArrayList<String> impress, final UnionModel.Callback callback) {
        RatingCommentCommitTask task = new RatingCommentCommitTask(context, innerId, content, scores, impress);
        // Unlike the loads, the commit asks the task to show a progress dialog with the text set
        // on the next line.
        task.setShowDialog(true);
        task.setMsg("正在提交");
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>() {
            @Override
            public void onTaskFinish(BaseModel model, InnmallTask task, Exception e) {
                if (model != null) {
                    if (model.getStat() == 1) {
                        callback.onSuccess(model);
                    } else {
                        callback.onServerError(TextUtils.isEmpty(model.getMsg()) ? context.getResources().getString(R.string.unknow_exception) : model.getMsg());
                    }
                } else {
                    // A failed commit is reported through onServerError with a message built by
                    // ExceptionHandler, so this listener never calls the presenter's
                    // onExceptionError.
                    callback.onServerError(ExceptionHandler.MyToastException(context, e, R.string.unknow_exception, false));
                }

            }
        });

        TaskManager.getInstance().executeTask(task);
    }

    @Override
    public void loadExistRatingCommentTask(String innerId, final UnionModel.Callback callback) {
        // Fetches the review already posted for the order; results are handled exactly as in
        // loadRatingCommentTask.
        RatingExistCommentInfoTask task = new RatingExistCommentInfoTask(context, innerId);
        task.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<RatingCommentInfo>() {
            @Override
            public void onTaskFinish(RatingCommentInfo model, InnmallTask task, Exception e) {
                if (model != null) {
                    if (model.getStat() == 1) {
                        callback.onSuccess(model);
                    } else {
                        callback.onServerError(TextUtils.isEmpty(model.getMsg()) ? context.getResources().getString(R.string.unknow_exception) : model.getMsg());
                    }
                } else {
                    callback.onExceptionError(e);
                }
            }
        });
        TaskManager.getInstance().executeTask(task);
    }

}
