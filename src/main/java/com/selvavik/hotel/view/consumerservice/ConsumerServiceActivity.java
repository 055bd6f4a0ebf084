/*
 * Shows a chat-style customer service conversation. Stored messages are read from a local database
 * on a worker thread, one page at a time, and the oldest pages are prepended to the list adapter
 * as the user scrolls up. While the activity is in the foreground it polls a server on mHandler,
 * starting the next poll 10 seconds after each one ends. User text comes from the input's send
 * action, a launch extra or a broadcast, and pictures come from an album picker or the camera.
 * Each becomes a model with a random id, is tracked in mUploadingMsgIds, added to the adapter,
 * stored in the database and handed to the adapter. Polled messages are stored and shown, then
 * acknowledged before the next poll. The server's timeline value is kept in preferences and sent
 * with each poll.
 */
package com.selvavik.hotel.view.consumerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvavik.hotel.app.photo.PhotoAlbumSelectionActivity;
import com.selvavik.hotel.data.ConsumerServiceDBUtil;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.ConsumerServiceMsgList;
import com.selvavik.hotel.model.ConsumerServiceMsgModel;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ActivityAnimate;
import com.selvavik.hotel.utility.Preferences;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.view.InnActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.ImgPasteableEditText;
import com.selvavik.hotel.widget.MyToast;
import com.selvavik.hotel.widget.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 客服与反馈
 *
 */
public class ConsumerServiceActivity extends InnActivity {

    /**
     * Bundle key for the pending camera output path; the one below holds the ids of messages still
     * uploading, both kept across activity recreation.
     */
    private static final String BUNDLE_CAMERA_FILE = "BUNDLE_CAMERA_FILE";
    private static final String BUNDLE_UPLOADING_MSG_IDS = "BUNDLE_UPLOADING_MSG_IDS";

    private static final String IMAGE_TYPE = "image/*";
    /**
     * 选择系统图片
     */
    private static final int ACTIVITY_RESULT_ALBUM_CODE = 0;
    /**
     * Request code for camera capture, told apart from ACTIVITY_RESULT_ALBUM_CODE in
     * onActivityResult.
     */
    private static final int ACTIVITY_RESULT_CAREMA_CODE = 1;

    /**
     * Action that sendMsgReceiver listens for; the "msg" extra of such a broadcast is sent as user
     * text.
     */
    public static final String SEND_MSG_ACTION = "com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity.sendmsg";
    /**
     * Below TIRAMISU the receiver requires this permission of senders; from TIRAMISU on it is
     * registered as not exported instead.
     */
    public static final String SEND_MSG_PERMISSION = "com.jyinns.hotel.view.permission.SEND_MSG";

    /**
     * Delay in milliseconds (10 000) between the end of one poll and the posting of the next on
     * mHandler.
     */
    private static final long REQUEST_TIME_INTERVAL = 10 * 1000;
    public static final String INTENT_IS_LAUNCHED_FROM_PERSONAL_CENTER = "INTENT_IS_LAUNCHED_FROM_PERSONAL_CENTER";

    private TitleBar titlebar;
    private ListView mListView;
    private ConsumerServiceCenterAdapter mServiceCenterAdapter;
    private ImgPasteableEditText mEditText;
    private View mLoadingProgress;
    private View addview;
    private View selphoto;
    private View addCamera;

    //将会取消请求，用于Activity进入后台时候结束请求
    private boolean mIsRequestCanceled = false;
    /**
     * Created on the main thread when the activity is built, so the worker thread in
     * loadDataFromDB uses it to run adapter and list changes on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Absolute path the camera was told to write to; set just before capture starts and cleared
     * once the result is used, and saved in the bundle because the activity may be recreated while
     * the camera is open.
     */
    private String mCameraFile;
    /**
     * Adapter position that mUpdateScrollPositon scrolls to.
     */
    private int mCurrentSelection = 0;
    /**
     * Paging cursor passed to the DB query; starts at Integer.MAX_VALUE before anything is loaded
     * and is overwritten by each loaded model's _id.
     */
    private int mTopId = Integer.MAX_VALUE;
    /**
     * Keeps at most one DB load thread running; set in loadDataFromDB and cleared at the end of
     * its worker thread.
     */
    private boolean mIsLoadingDB = false;
    /**
     * Timeline sent with each poll; read from preference FIELD_TIMELINE and replaced when a poll
     * returns a different non-empty value.
     */
    private String mTimeLine;

    //程序退回后台的标识
    private boolean mIsFromPause = false;
    private boolean mIsLaunchedFromPersonalCenter = false;
    //用于记录正在上传的消息id
    private ArrayList<String> mUploadingMsgIds = new ArrayList<String>();

    /**
     * Text passed through launch(Context, String); sent once, shortly after creation.
     */
    String textToSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the layout is set up, so a broadcast arriving early still reaches
        // addUserText.
        IntentFilter intentFilter = new IntentFilter(SEND_MSG_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(sendMsgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sendMsgReceiver, intentFilter, SEND_MSG_PERMISSION, null);
        }

        // Same extra key as the one written by launch(Context, String).
        textToSend = getIntent().getStringExtra("textToSend");

        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.consumer_service_center_activity);
        initViews();
        // Read before loadDataFromDB(true), whose worker thread starts the first poll that sends
        // mTimeLine.
        mTimeLine = Preferences.getString(this, "FIELD_TIMELINE", "");

        // true means scroll to the bottom and start polling once the first page is in.
        loadDataFromDB(true);
        //如果是从PersonalCenter界面进入到此界面时候为true，否则为false;
        mIsLaunchedFromPersonalCenter = getIntent().getBooleanExtra(INTENT_IS_LAUNCHED_FROM_PERSONAL_CENTER, false);

        if(!TextUtils.isEmpty(textToSend)) {
            // Sent 500 ms later through the app-wide poster rather than at once; addUserText then
            // handles it like typed text.
            InnmallAppContext.getInstance().postDelay(new Runnable() {
                @Override
                public void run() {
                    addUserText(textToSend);
                }
            }, 500);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores what onSaveInstanceState stored; loadDataFromDB checks these ids before setting
        // an unsent row's isSended to 2.
        this.mCameraFile = savedInstanceState.getString(BUNDLE_CAMERA_FILE);
        this.mUploadingMsgIds = savedInstanceState.getStringArrayList(BUNDLE_UPLOADING_MSG_IDS);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_CAMERA_FILE, this.mCameraFile);
        outState.putStringArrayList(BUNDLE_UPLOADING_MSG_IDS, mUploadingMsgIds);
        super.onSaveInstanceState(outState);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titlebar = (TitleBar) this.findViewById(R.id.titlebar);
        titlebar.setTitle("客服与反馈");
        // Back goes through mFinish so the keyboard is hidden and the exit animation plays.
        titlebar.leftReturnButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFinish();
            }
        });

        mListView = (ListView) this.findViewById(R.id.lv_service_center);
        mEditText = (ImgPasteableEditText) findViewById(R.id.edt_service_center_input);
        addview = findViewById(R.id.addview);
        selphoto = findViewById(R.id.selphoto);
        addCamera = findViewById(R.id.addCamera);

        selphoto.setOnClickListener(mOnClickListener);
        addCamera.setOnClickListener(mOnClickListener);
        findViewById(R.id.btn_service_center_extra).setOnClickListener(mOnClickListener);
        mEditText.setOnClickListener(mOnClickListener);
        // Only the IME send action is handled. Empty text still consumes the action without
        // sending anything, and other actions return false so default handling applies.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    String text = mEditText.getText().toString();
                    if (TextUtils.isEmpty(text) == false) {
                        addUserText(text);
                        // Clears the input only after the message has been queued.
                        mEditText.setText(null);
                    }
                    return true;
                }
                return false;
            }
        });

        mServiceCenterAdapter = new ConsumerServiceCenterAdapter(this, R.layout.consumer_service_center_item, new ArrayList<ConsumerServiceMsgModel>(), mListView);
        mLoadingProgress = LayoutInflater.from(this).inflate(R.layout.consumerservice_progressbar, null);
        // The progress view sits at list position 0 as a load-more header and is removed once the
        // database has no further full page.
        mListView.addHeaderView(mLoadingProgress);

        mListView.setAdapter(mServiceCenterAdapter);
        // Scrolling to the top while idle loads the next older page.
        mListView.setOnScrollListener(mOnScrollListener);
        // Any touch hides the keyboard and the add panel; returning false lets the list still
        // scroll.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInputFromWindow();
                addview.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * 加载数据库数据
     *
     * @param isScrollToBottom 数据加载完成后是否滚至底部
     */
    private synchronized void loadDataFromDB(final boolean isScrollToBottom) {
        // Detaches the scroll listener even when a load is already running; it is reattached only
        // after a full page of 20, so idle-at-top events can't start overlapping loads.
        mListView.setOnScrollListener(null);
        if (mIsLoadingDB == true) {
            return;
        }
        // The synchronized method guards only this check and set; the flag is cleared later from
        // the worker thread.
        mIsLoadingDB = true;
        new Thread() {

            @Override
            public void run() {
                final List<ConsumerServiceMsgModel> list = ConsumerServiceDBUtil.queryLast20MsgById(mTopId);
                boolean hasData = false;
                if (list != null && list.isEmpty() == false) {
                    // A full page of 20 may mean older rows remain; fewer than 20 means this was
                    // the last page.
                    hasData = list.size() < 20 ? false : true;
                    // Adapter and list changes are posted to the main thread through mHandler.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            int increasePosition = 0;
                            for (ConsumerServiceMsgModel model : list) {
                                if (model == null) {
                                    continue;
                                }
                                // Rows not marked sent (isSended != 1) whose ids are not in
                                // mUploadingMsgIds are set to 2; rows still uploading keep their
                                // state.
                                if (model.getIsSended() != 1) {
                                    boolean isUploading = false;
                                    for (String msgId : mUploadingMsgIds) {
                                        if (msgId != null && msgId.equals(model.getMsgid())) {
                                            isUploading = true;
                                            break;
                                        }
                                    }
                                    if (!isUploading) {
                                        model.setIsSended(2);
                                    }
                                }
                                increasePosition++;
                                // Only the first model of each page is flagged; since each model
                                // is inserted at 0, that model ends up directly above the rows
                                // loaded before.
                                if (increasePosition == 1) {
                                    model.setNextTimeIgnored(true);
                                }
                                // Inserting each at 0 reverses the page: a list [A, B, C] ends up
                                // as C, B, A above the existing rows.
                                mServiceCenterAdapter.insert(model, 0);
                                mListView.setSelection(mServiceCenterAdapter.getCount() - 1);
                                // After the loop mTopId holds the _id of the last model in the
                                // list, which becomes the cursor for the next page.
                                mTopId = model.get_id();
                            }

                            if (isScrollToBottom) {
                                // Example: a page of 20 rows gives position 19, applied 100 ms
                                // later by setSelectionDelay.
                                mCurrentSelection = list.size() - 1;
                                setSelectionDelay();
                            }
                        }
                    });
                }

                // With no further page, the header and scroll listener are dropped, so reaching
                // the top no longer loads anything.
                if (hasData == false) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mListView.removeHeaderView(mLoadingProgress);
                            mListView.setOnScrollListener(null);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mListView.setOnScrollListener(mOnScrollListener);
                        }
                    });
                }

                // Cleared on the worker thread once the UI updates are posted, not after they have
                // run.
                mIsLoadingDB = false;

                // Only the initial load starts polling; pages loaded by scrolling do not.
                if (isScrollToBottom) {
                    schduleMsgReader();
                }
            }
        }.start();
    }

    /**
     * Copies the list's drawing cache into a new bitmap; returns null when no cache is available
     * or the copy runs out of memory.
     */
    private Bitmap getListViewBitmap() {
        mListView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = mListView.getDrawingCache();
        if (drawingCache == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(drawingCache);
        } catch (OutOfMemoryError err) {

        }
        mListView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * 滚动到位置
     */
    private void setSelectionDelay() {
        // Removing the pending runnable first means rapid calls collapse into one scroll, 100 ms
        // after the last call.
        mHandler.removeCallbacks(mUpdateScrollPositon);
        mHandler.postDelayed(mUpdateScrollPositon, 100);
    }

    @Override
    public void mFinish() {
        // Hides the keyboard before finishing; the exit animation is applied after finish().
        hideSoftInputFromWindow();
        finish();
        ActivityAnimate.finishActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go straight to the superclass.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        boolean isUploadImage = false;
        switch (requestCode) {
            case ACTIVITY_RESULT_ALBUM_CODE:
                if (data == null) {
                    break;
                }
                // The album picker returns a list of paths under "albums"; each path becomes a
                // separate picture message.
                ArrayList<String> files = (ArrayList<String>) data.getSerializableExtra("albums");
                if (files.size() > 0) {
                    for (String file : files) {
                        addUserPic(file);
                    }
                }
                isUploadImage = true;
                break;
            case ACTIVITY_RESULT_CAREMA_CODE:
                // The result intent isn't read; the path saved at launch is used and then cleared.
                // If it is null, a toast is shown instead.
                if (this.mCameraFile != null) {
                    addUserPic(this.mCameraFile);
                    this.mCameraFile = null;
                } else {

                    MyToast.makeText(ConsumerServiceActivity.this, "获取图片失败~", MyToast.LENGTH_LONG).show();
                }
                isUploadImage = true;
                break;
        }
        // Only request codes this activity doesn't handle are passed on to the superclass.
        if (!isUploadImage) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the input field's window token, so it works whichever view triggered it.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    private void addUserPic(String file) {
        // Same as addUserText, except for type "user_image" and a file path as content. The id is
        // registered as uploading before publishItem.
        ConsumerServiceMsgModel model = new ConsumerServiceMsgModel("user_image", file);
        model.setSendTime(TimeUtil.getNowYMDHMSString());
        model.setIsSended(0);
        model.setIsReaded(1);
        model.setMsgid(UUID.randomUUID().toString());
        mUploadingMsgIds.add(model.getMsgid());
        publishItem(model);
    }

    private void addUserText(String text) {
        ConsumerServiceMsgModel model = new ConsumerServiceMsgModel("user_text", text);
        model.setSendTime(TimeUtil.getNowYMDHMSString());
        // New messages start unsent (0) and already read (1), with a random UUID as id so
        // loadDataFromDB can match them in mUploadingMsgIds.
        model.setIsSended(0);
        model.setIsReaded(1);
        model.setMsgid(UUID.randomUUID().toString());
        mUploadingMsgIds.add(model.getMsgid());
        publishItem(model);
    }

    /**
     * 发布
     */
    private void publishItem(ConsumerServiceMsgModel model) {
        // The target is taken from the count before the add. Example: with 10 items it is 9,
        // applied 100 ms later. The model is then shown, stored in the database and handed to the
        // adapter's republishItem, in that order.
        mCurrentSelection = mServiceCenterAdapter.getCount() - 1;
        setSelectionDelay();
        mServiceCenterAdapter.add(model);
        ConsumerServiceDBUtil.insertConsumerServiceMsg(model);
        mServiceCenterAdapter.republishItem(model);
    }

    private Runnable mUpdateScrollPositon = new Runnable() {

        @Override
        public void run() {
            // Runs on mHandler, posted only through setSelectionDelay.
            mListView.setSelection(mCurrentSelection);
        }
    };

    public void schduleMsgReader() {
        // Removing before posting leaves at most one queued run from this path; it is called from
        // the worker thread, which Handler.post allows.
        mHandler.removeCallbacks(mConsumerServiceMsgReader);
        mHandler.post(mConsumerServiceMsgReader);
    }

    @Override
    protected void onResume() {
        // Restarts polling only after a pause; the first start comes from loadDataFromDB through
        // schduleMsgReader.
        if (mIsFromPause) {
            mIsFromPause = false;
            this.mIsRequestCanceled = false;
            mHandler.post(mConsumerServiceMsgReader);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        mIsFromPause = true;
        // Stops finished callbacks from rescheduling and drops any queued poll; a poll already
        // running still completes and its result is handled.
        this.mIsRequestCanceled = true;
        mHandler.removeCallbacks(mConsumerServiceMsgReader);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sendMsgReceiver != null) {
            // Matches the registration in onCreate.
            unregisterReceiver(sendMsgReceiver);
        }
    }

    public static final void launch(Context ctx) {
        Intent intent = new Intent(ctx, ConsumerServiceActivity.class);
        ctx.startActivity(intent);
        ActivityAnimate.showActivity(ctx);
    }

    public static final void launch(Context ctx, String textToSend) {
        Intent intent = new Intent(ctx, ConsumerServiceActivity.class);
        // Picked up in onCreate as textToSend and sent automatically.
        intent.putExtra("textToSend", textToSend);
        ctx.startActivity(intent);
        ActivityAnimate.showActivity(ctx);
    }

    /**
     * 点击按钮监听
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id for the extra button, the input field, the album entry and the
            // camera entry.
            switch (v.getId()) {
                case R.id.btn_service_center_extra:
                    hideSoftInputFromWindow();
                    // Toggles the add panel, hiding the keyboard first.
                    if (addview.getVisibility() == View.VISIBLE) {
                        addview.setVisibility(View.GONE);
                    } else {
                        addview.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.edt_service_center_input:
                    // Tapping the input scrolls to the last item, 100 ms later.
                    mCurrentSelection = mServiceCenterAdapter.getCount() - 1;
                    setSelectionDelay();
                    break;

                case R.id.selphoto:
                    Intent intent = new Intent(ConsumerServiceActivity.this, com.selvavik.hotel.app.photo.PhotoAlbumSelectionActivity.class);
                    // The picker's result comes back under ACTIVITY_RESULT_ALBUM_CODE.
                    startActivityForResult(intent, ACTIVITY_RESULT_ALBUM_CODE);
                    break;

                case R.id.addCamera:
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Example: the output goes to hotelmanager/camera/tmp_img_<millis>.jpg under
                    // external storage, and the folder is created if it is missing.
                    File file = Environment.getExternalStorageDirectory();
                    String filename = "hotelmanager" + File.separator + "camera";
                    File tmp = new File(file, filename);
                    if (!tmp.exists()) {
                        tmp.mkdirs();
                    }
                    filename = "tmp_img_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                    file = new File(tmp, filename);
                    Uri uri = Uri.fromFile(file);
                    // Remembered before launch because onActivityResult reads the path from this
                    // field, not from the result.
                    mCameraFile = file.getPath();
                    if (uri != null) {
                        // EXTRA_OUTPUT asks the camera app to write the full image to that file.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        intent.putExtra("return-data", true);
                        intent.putExtra("orientation", 0);
                    }
                    startActivityForResult(intent, ACTIVITY_RESULT_CAREMA_CODE);
                    break;
            }
        }
    };

    private Runnable mConsumerServiceMsgReader = new Runnable() {

        @Override
        public void run() {
            // Each run builds a new task with the current mTimeLine, no dialog and both listeners,
            // then hands it to TaskManager.
            GetNewMessageTask task = new GetNewMessageTask(getSelfContext(), mTimeLine);
            task.setShowDialog(false);
            task.addOnTaskFinishedListener(mMsgReaderListener);
            task.addOnTaskLoadingListener(mMsgReaderBackgroundListener);
            TaskManager.getInstance().executeTask(task);
        }
    };

    private InnmallTask.OnTaskFinishedListener<ConsumerServiceMsgList> mMsgReaderListener = new InnmallTask.OnTaskFinishedListener<ConsumerServiceMsgList>() {

        @Override
        public void onTaskFinish(ConsumerServiceMsgList result, InnmallTask task, Exception exception) {
            // Every branch reschedules the next poll after REQUEST_TIME_INTERVAL unless paused;
            // when messages arrive, this waits until the acknowledgement task finishes, whatever
            // its result.
            if (result != null) {
                if (result.getStat() == 1) {
                    String timeline = result.getTimeline();
                    // The timeline is stored only when it is non-empty and differs from the
                    // current one.
                    if (TextUtils.isEmpty(timeline) == false && timeline.equals(mTimeLine) == false) {
                        mTimeLine = timeline;
                        Preferences.saveString(getSelfContext(), "FIELD_TIMELINE", mTimeLine);
                    }
                    List<ConsumerServiceMsgModel> list = result.getMsgs();
                    if (list == null || list.isEmpty()) {
                        // The greeting is added only to an empty adapter and is not stored in the
                        // database.
                        if (mServiceCenterAdapter.isEmpty()) {
                            ConsumerServiceMsgModel model = new ConsumerServiceMsgModel("text", "您好，有问题请在这里反馈");
                            model.setSendTime(TimeUtil.getNowYMDHMSString());
                            model.setIsReaded(1);
                            model.setMsgid(UUID.randomUUID().toString());
                            mServiceCenterAdapter.add(model);
                            mCurrentSelection = mServiceCenterAdapter.getCount() - 1;
                            setSelectionDelay();
                        }
                        if (!mIsRequestCanceled) {
                            mHandler.postDelayed(mConsumerServiceMsgReader, REQUEST_TIME_INTERVAL);
                        }
                    } else {
                        // New messages are appended in the order returned, and their ids are
                        // joined with a trailing comma: ids a and b give "a,b,".
                        StringBuilder sb = new StringBuilder();
                        for (ConsumerServiceMsgModel model : list) {
                            mServiceCenterAdapter.add(model);
                            sb.append(model.getMsgid()).append(",");
                        }
                        mCurrentSelection = mServiceCenterAdapter.getCount() - 1;
                        setSelectionDelay();
                        String msgId = sb.toString();
                        if (!"".equals(msgId)) {
                            // Sends the joined id string with 0; the next poll is scheduled from
                            // its finished callback.
                            UpdateMessageTask task2 = new UpdateMessageTask(getSelfContext(), msgId ,0);
                            task2.setShowDialog(false);
                            task2.addOnTaskFinishedListener(new InnmallTask.OnTaskFinishedListener<BaseModel>(){

                                @Override
                                public void onTaskFinish(BaseModel result, InnmallTask task, Exception exception) {
                                    if (!mIsRequestCanceled) {
                                        mHandler.postDelayed(mConsumerServiceMsgReader, REQUEST_TIME_INTERVAL);
                                    }
                                }
                            });
                            TaskManager.getInstance().executeTask(task2);
                        }
                    }
                } else {
                    // A stat other than 1 shows the server's message and keeps polling.
                    MyToast.makeText(getSelfContext(), result.getMsg(), MyToast.LENGTH_LONG).show();
                    if (!mIsRequestCanceled) {
                        mHandler.postDelayed(mConsumerServiceMsgReader, REQUEST_TIME_INTERVAL);
                    }
                }
            } else if (!mIsRequestCanceled) {
                mHandler.postDelayed(mConsumerServiceMsgReader, REQUEST_TIME_INTERVAL);
            }
        }
    };

    private InnmallTask.OnTaskLoadingListener<ConsumerServiceMsgList> mMsgReaderBackgroundListener = new InnmallTask.OnTaskLoadingListener<ConsumerServiceMsgList>() {

        @Override
        public void onTaskLoading(ConsumerServiceMsgList result, InnmallTask task, Exception exception) {
            try {
                List<ConsumerServiceMsgModel> list;
                // Stores polled messages in the database only when stat is 1 and the list is
                // non-null; any exception from the insert is caught and dropped so polling
                // continues.
                if (result != null && result.getStat() == 1 && (list = result.getMsgs()) != null) {
                    ConsumerServiceDBUtil.insertConsumerServiceMsg(list);
                }
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected String getPageName() {
        return "CustomerService";
    }

    BroadcastReceiver sendMsgReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored; otherwise the "msg" extra is sent as user text.
            if (intent == null) {
                return;
            }
            String msg = intent.getStringExtra("msg");
            addUserText(msg);
        }
    };

    AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Loads an older page when scrolling stops with position 0 (the loading header while
            // present) in view.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mListView.getFirstVisiblePosition() == 0) {
                loadDataFromDB(false);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
}
