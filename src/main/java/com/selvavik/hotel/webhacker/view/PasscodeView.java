/*
 * Shows a server-sent verification image inside an inflated passcode layout. It fetches the image
 * with an HttpTask, showing a progress bar while waiting and then either the decoded image or a
 * prompt. setAction stores the action and optional query, binds the child views and starts the
 * first request; tapping the view or calling update() starts another. The finish listener decodes
 * the "vcodeImage" bytes, reports the "vcode" string to the OnPasscodeListener, and hands the
 * request log it built up to sendLog at each outcome. setAction must run before update(), because
 * the progress, image and prompt fields are only assigned in initUI.
 */
package com.selvavik.hotel.webhacker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jyinns.hotel.view.R;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.webhacker.HttpTask;

import java.util.Map;

/**
 * <p>
 * 类名：PasscodeView.java<br/>
 * </p>
 * <p>
 * 说明：验证码显示处理<br/>
 * 流程：1.控件初始化的时候自动发起一次请求流程.. <br/>
 * 2.用户点击刷新标签时，重新发起一次请求<br/>
 * </p>
 */
public class PasscodeView extends LinearLayout {

    private static final boolean SEND_LOG = false;
    private static final String TAG = "GTGJ_PasscodeView";

    /**
     * Receives true with the response's "vcode" value once the image decodes, or false with null
     * if decoding throws; it is not called when the response has no image or the bitmap is null.
     */
    public static interface OnPasscodeListener {
        public void OnFetchFinish(boolean success, String vcode);
    }

    private String _actionName;
    /**
     * Extra request parameters; startRequest adds them to the task only when the map is non-null
     * and non-empty.
     */
    private Map<String, Object> _query;

    private OnPasscodeListener mOnPasscodeListener;

    private ProgressBar progress;
    private ImageView image;
    private TextView prompt;

    /**
     * Text log for the latest request: startRequest replaces it, and the finish listener appends
     * its outcome before passing it to sendLog.
     */
    private StringBuffer _overflowLog;
    private long _startRequestTime;

    /**
     * Passed unchanged to HttpTask.createInstance, so call setType before setAction for it to
     * affect the first request.
     */
    int type;

    public PasscodeView(Context context) {
        super(context);
        init();
    }

    public PasscodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout is inflated without attaching and then added, so its root becomes this view's
        // child.
        addView(LayoutInflater.from(getContext()).inflate(R.layout.passcode_component, this, false));
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnPasscodeListener(OnPasscodeListener onPasscodeListener) {
        mOnPasscodeListener = onPasscodeListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAction(String actionName) {
        setAction(actionName, null);
    }

    /**
     * Each call binds the child views again, re-registers the click listener and, if the name is
     * non-empty, fires a new request.
     */
    public void setAction(String actionName, Map<String, Object> query) {
        _query = query;
        _actionName = actionName;
        initUI();
    }

    /**
     * Only the spinner and prompt are toggled here; the image keeps its current visibility until
     * the finish listener hides it.
     */
    public void update() {
        progress.setVisibility(View.VISIBLE);
        prompt.setVisibility(View.GONE);
        startRequest();
    }

    private void initUI() {
        prompt = (TextView) findViewById(R.id.prompt);
        progress = (ProgressBar) findViewById(R.id.progress);
        image = (ImageView) findViewById(R.id.image);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                update();
            }
        });

        // With an empty action no request is sent, but the views are already bound, so update()
        // will not fail on null fields.
        if (TextUtils.isEmpty(_actionName)) {
            Log.e(TAG, "action name is null or empty.");
        } else {
            startRequest();
        }
    }

    private void startRequest() {
        _overflowLog = new StringBuffer();
        _overflowLog.append("=== START REQUEST ===\n");
        _overflowLog.append(String.format("ACTION:%s\n", _actionName));
        _startRequestTime = System.currentTimeMillis();
        HttpTask task = HttpTask.createInstance(getContext(), _actionName, type);
        task.setShowDialog(false);
        if (_query != null && _query.size() > 0) {
            task.addTaskQuery(_query);
        }
        // All requests share this one listener and the log and start-time fields, so a refresh
        // before the previous reply arrives overwrites both.
        task.setOnFinishedListener(refreshPasscodeEvent);
        TaskManager.getInstance().executeTask(task);
    }

    private HttpTask.OnFinishedListener refreshPasscodeEvent = new HttpTask.OnFinishedListener() {

        @Override
        public void onFininshed(Map<String, Object> result, InnmallTask task, int error, String result_string) {
            // The image stays hidden unless a bitmap decodes below; the prompt is shown on each
            // failure path.
            progress.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            try {
                // Integer division truncates to whole seconds, e.g. 2,500 ms is logged as 2.
                long _requestTime = (System.currentTimeMillis() - _startRequestTime) / 1000;
                _overflowLog.append("=== END REQUEST ===\n");
                _overflowLog.append(String.format("DURATION:%s\n", String.valueOf(_requestTime)));
                if (result != null && result.containsKey("vcodeImage")) {
                    byte[] bytes = (byte[]) result.get("vcodeImage");
                    // Empty bytes still reach the second block, where decoding yields a null
                    // bitmap, so "bmp is null" is logged as well.
                    if (bytes == null || bytes.length <= 0) {
                        _overflowLog.append("image bytes is null or empyt.");
                        sendLog(_overflowLog.toString());
                        prompt.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (result != null) {
                        for (Map.Entry<String, Object> entry : result.entrySet()) {
                            _overflowLog.append(String.format("KEY:%s\nVALUE:%s", entry.getKey(), entry.getValue()));
                        }
                    }
                    _overflowLog.append("result is null or no passcodeImage response.");
                    sendLog(_overflowLog.toString());
                    prompt.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {}
            // Without the image key the method returns here, and the listener hears nothing.
            if (result == null || !result.containsKey("vcodeImage")) {
                Log.d(TAG, "no passcode source return.");
                return;
            }
            try {
                Object source = result.get("vcodeImage");
                // The instanceof test also rejects null, and a value of any other type skips
                // decoding entirely.
                if (source != null && source instanceof byte[]) {
                    byte[] bytes = (byte[]) source;
                    Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bmp == null) {
                        _overflowLog.append("bmp is null");
                        sendLog(_overflowLog.toString());
                        prompt.setVisibility(View.VISIBLE);
                    } else {
                        // This call has no null check, so a listener must be registered before a
                        // reply with a decodable image arrives.
                        mOnPasscodeListener.OnFetchFinish(true, Util.getStrInMap(result, "vcode"));
                        _overflowLog.append("bmp is not null");
                        sendLog(_overflowLog.toString());
                        image.setVisibility(View.VISIBLE);
                    }
                    // A null bitmap clears any image left from an earlier request.
                    image.setImageBitmap(bmp);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mOnPasscodeListener.OnFetchFinish(false, null);
            }
        }
    };

    private void sendLog(String log) {
    }
}
