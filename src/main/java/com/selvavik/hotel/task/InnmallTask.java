/*
 * Wraps BaseTask so that a subclass only supplies onTaskLoading, while this class shows and
 * dismisses a CustomProgressDialog around the work and passes the result to listeners.
 * onPreExecute shows the dialog and then calls onTaskPrepare. doInBackground runs onTaskLoading,
 * stores any thrown exception in mException, notifies the loading listeners and holds the dialog
 * up for a minimum time. onPostExecute then dismisses the dialog, calls onTaskCompleted and
 * notifies the finished listeners; onCancelled runs instead if the task is cancelled. Both exit
 * paths clear the context and dialog references, and the flags are read when these callbacks run,
 * so set them before executing.
 */
package com.selvavik.hotel.task;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.webhacker.ErrorPost;
import com.selvavik.hotel.widget.CustomProgressDialog;

import java.util.Iterator;
import java.util.LinkedList;

/**封装一层是为了添加线程loading和 progressDialog使用,
 * 如果需要自己创建线程，则不需要使用这个，而直接使用BaseTask
 */
public abstract class InnmallTask<Result> extends BaseTask<Result> {
    /**
     * When false, onPreExecute neither creates nor shows a dialog and doInBackground skips the
     * minimum-display sleep; updateCustomMessage sets it back to true.
     */
    boolean showDialog = true;
    /**
     * When false, onPostExecute leaves the dialog showing so other work can keep using it, and
     * doInBackground skips the minimum-display sleep.
     */
    boolean needDissmissDialog = true;
    /**
     * When true and the context is an Activity, onPostExecute does nothing if that activity is
     * destroyed (finishing, below API 17) or has no window.
     */
    boolean careActivityDestroy = true;
    boolean dialogCancelable = true;
    String msg;
    protected Context context;
    /**
     * Set only when onTaskLoading throws; the result is then null, and both kinds of listener
     * receive this exception alongside it.
     */
    protected Exception mException;
    CustomProgressDialog dialog;

    public InnmallTask(Context context) {
        this(context, context.getString(R.string.wait_content), true);
    }

    public InnmallTask(Context context, String msg) {
        this(context, msg, true);
    }

    /**
     * The delegated constructor always passes true for cancelable; showDialog is applied after it
     * returns.
     */
    public InnmallTask(Context context, boolean showDialog) {
        this(context, context.getString(R.string.wait_content), true);
        this.showDialog = showDialog;
    }

    public InnmallTask(Context context, boolean showDialog, boolean careActivityDestroy) {
        this(context, context.getString(R.string.wait_content), true);
        this.showDialog = showDialog;
        this.careActivityDestroy = careActivityDestroy;
    }

    public InnmallTask(Context context, String msg, boolean dialogCancelable) {
        this.context = context;
        this.msg = msg;
        this.dialogCancelable = dialogCancelable;
    }

    /**用于其他地方使用同一个进度条*/
    public InnmallTask(Context context, CustomProgressDialog dialog, boolean needDissmissDialog) {
        this.context = context;
        this.dialog = dialog;
        this.needDissmissDialog = needDissmissDialog;
    }

    public InnmallTask(Context context, String msg, boolean dialogCancelable, CustomProgressDialog dialog) {
        this.context = context;
        this.msg = msg;
        this.dialogCancelable = dialogCancelable;
        this.dialog = dialog;
    }

    public InnmallTask(Context context, String msg, boolean dialogCancelable, boolean needDissmissDialog) {
        this(context, msg, dialogCancelable);
        this.needDissmissDialog = needDissmissDialog;
    }

    public interface OnTaskLoadingListener<T> {
        public void onTaskLoading(T result, InnmallTask task, Exception exception);
    }

    public interface OnTaskFinishedListener<T> {
        public void onTaskFinish(T result, InnmallTask task, Exception exception);
    }

    /**
     * Each list is created on its first add, so null means no listener was ever added; listeners
     * are removed as they are called, so each fires at most once.
     */
    private LinkedList<OnTaskFinishedListener<Result>> mOnTaskFinishedListeners;

    private LinkedList<OnTaskLoadingListener<Result>> mOnTaskLoadingListeners;

    public void addOnTaskFinishedListener(OnTaskFinishedListener<Result> onTaskFinishedListener) {
        if (mOnTaskFinishedListeners == null) {
            mOnTaskFinishedListeners = new LinkedList<OnTaskFinishedListener<Result>>();
        }

        mOnTaskFinishedListeners.add(onTaskFinishedListener);
    }

    public void addOnTaskLoadingListener(OnTaskLoadingListener<Result> onTaskLoadingListener) {
        if (mOnTaskLoadingListeners == null) {
            mOnTaskLoadingListeners = new LinkedList<OnTaskLoadingListener<Result>>();
        }

        mOnTaskLoadingListeners.add(onTaskLoadingListener);
    }

    protected void onTaskPrepare() {
    }

    protected abstract Result onTaskLoading() throws Exception;

    protected void onTaskCompleted(Result result) {
    }

    public void setNeedDissmissDialog(boolean needDissmissDialog) {
        this.needDissmissDialog = needDissmissDialog;
    }

    public void setDialogCancelable(boolean dialogCancelable) {
        this.dialogCancelable = dialogCancelable;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * A null argument is ignored; a previously held dialog that is showing is dismissed, with
     * errors swallowed, before the new one is linked back to this task through setTask.
     */
    public void setDialog(CustomProgressDialog dialog) {
        if (dialog == null) {
            return;
        }
        if (this.dialog != null && this.dialog.isShowing()) {
            try {
                this.dialog.dismiss();
            } catch (Exception e) {
            }
        }
        this.dialog = dialog;
        this.dialog.setTask(this);
    }

    public CustomProgressDialog getDialog() {
        return this.dialog;
    }

    /**
     * Sets showDialog to true and posts the dialog work through InnmallAppContext instead of
     * running it directly; a dialog is created here if none exists yet, so this can change the
     * text while loading.
     */
    public void updateCustomMessage(final String msg) {
        showDialog = true;
        InnmallAppContext.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (showDialog) {
                    if (dialog == null) {
                        dialog = new CustomProgressDialog(context, msg, InnmallTask.this);
                    }
                    dialog.setMessage(msg);
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Both this and tempShowDialog do nothing when no dialog exists yet; the null check runs on
     * the caller's thread and the dialog call runs inside the posted runnable.
     */
    public void tempDismissDialog() {
        if (dialog != null) {
            InnmallAppContext.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dialog.tempDismiss();
                }
            });
        }
    }

    public void tempShowDialog() {
        if (dialog != null) {
            InnmallAppContext.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dialog.tempShow();
                }
            });
        }
    }

    @Override
    protected void onPreExecute() {
        if (showDialog) {
            if (dialog == null) {
                dialog = new CustomProgressDialog(this.context, msg, this);
            }
            try {
                dialog.setCancelable(dialogCancelable);
                if (!TextUtils.isEmpty(msg)) {
                    dialog.setMessage(msg);
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            } catch (Exception e) {

            }
        }
        onTaskPrepare();
    }

    @Override
    protected void onPostExecute(Result result) {
        // A cancelled task skips all completion work, as does one whose context was already
        // cleared by an earlier finish or cancel.
        if (isCancelled())
            return;
        if (context == null)
            return;
        if (careActivityDestroy && context instanceof Activity) {
            // Activity Destroy 时，dialog 界面任务 会出现windowManagerLeak
            boolean isDestroyed;
            Activity act = (Activity) context;
            if (Build.VERSION.SDK_INT >= 17)
                isDestroyed = act.isDestroyed();
            else
                isDestroyed = act.isFinishing();
            if (act == null || isDestroyed || act.getWindow() == null) {
                return;
            }
        }

        // An exception from dismissing, from onTaskCompleted or from a listener is logged, with
        // the full stack in debug builds, and stops the remaining listeners; the finally block
        // still clears both references.
        try {

            if (needDissmissDialog && dialog != null && dialog.isShowing())
                dialog.dismiss();

            onTaskCompleted(result);

            if (mOnTaskFinishedListeners != null) {
                for (Iterator<OnTaskFinishedListener<Result>> iterator = mOnTaskFinishedListeners.iterator(); iterator.hasNext(); ) {
                    OnTaskFinishedListener<Result> onTaskFinishedListener = iterator.next();
                    onTaskFinishedListener.onTaskFinish(result, this, mException);
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            if (Constants.DEBUG)
                Debug.error("AsyncDialog", ErrorPost.getExceptionStack(e));
            else
                Debug.error("AsyncDialog", e.toString());
        } finally {
            dialog = null;
            context = null;
        }
    }

    @Override
    protected void onCancelled() {
        // Drops the references without dismissing the dialog; finished listeners are not called on
        // cancellation.
        super.onCancelled();
        dialog = null;
        context = null;
    }

    @Override
    protected Result doInBackground() {
        long startTime = System.currentTimeMillis();
        Result result = null;
        try {
            result = onTaskLoading();
        } catch (Exception e) {
            mException = e;
            Debug.error("InnmallTask", "======doInBackground error====\n" + ErrorPost.getExceptionStack(e));
        }

        if (mOnTaskLoadingListeners != null) {
            for (Iterator<OnTaskLoadingListener<Result>> iterator = mOnTaskLoadingListeners.iterator(); iterator.hasNext(); ) {
                OnTaskLoadingListener<Result> onTaskLoadingListener = iterator.next();
                onTaskLoadingListener.onTaskLoading(result, this, mException);
                iterator.remove();
            }
        }

        long endTime = System.currentTimeMillis();
        // Keeps a shown dialog visible for about 1.3 s at least. If loading took 200 ms, the sleep
        // is 1200 - 200 + 100 = 1100 ms, so 1300 ms in total; loads of 1200 ms or longer do not
        // sleep.
        if (showDialog && needDissmissDialog && dialog != null && endTime - startTime < 1200) {
            try {
                Thread.sleep(1200 - (endTime - startTime) + 100);
            } catch (Exception e) {

            }
        }

        return result;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setCareActivityDestroy(boolean careActivityDestroy) {
        this.careActivityDestroy = careActivityDestroy;
    }

}
