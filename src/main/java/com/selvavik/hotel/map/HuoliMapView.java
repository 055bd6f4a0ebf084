/*
 * Extends the map view with its own gesture recognition. Raw touch events go through
 * mOnTouchEvent, which sorts them into tap, double tap, long press, move or multi-finger zoom and
 * reports each one to an OnMapActionListener. A Handler bound to the constructing thread carries
 * two delayed messages: one fires the long press, and one reports a finished pan after a
 * one-second pause. Later touches remove these messages to cancel them. Copies of the previous
 * down and up events are kept so the next down can be tested for a double tap. The class also
 * reads and sets the camera centre.
 */
package com.selvavik.hotel.map;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.VisibleRegion;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationUtils;
import com.selvavik.hotel.utility.Debug;

public class HuoliMapView extends MapView implements AMap.OnMapTouchListener {
    private static final int CHECK_ZOOMLEVEL_DELAY = 1 * 1000;
    /**
     * Message codes handled by mHandler; each is removed by code to cancel its pending gesture.
     */
    private static final int SEARCH_HOTELS = 100;
    private static final int LONG_PRESS = 0;
    /**
     * Pause in milliseconds after a pan before onMoveDone is sent.
     */
    private static final int COUNTDOWN_TIME = 1 * 1000;
    /**
     * Minimum finger travel in pixels between down and up for a release to count as a pan instead
     * of a tap.
     */
    private static final int DELTA = 20;
    private static final int LONGPRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    Context context;
    OnMapActionListener mOnMapActionListener;
    boolean canCountDown = false;
    Activity activity;
    // 当前手指触摸类型、时间；手指刚按下 和 手指刚抬起 两个动作的时间、
    MotionEvent mCurrentDownEvent;
    /**
     * Copy of the last ACTION_UP, paired with mCurrentDownEvent to test the next down for a double
     * tap.
     */
    MotionEvent mPreviousUpEvent;
    /**
     * Set to PAN on each first finger down and switched to ZOOM when a second finger lands.
     */
    TouchType mTouchType;
    // 手指按下的位置
    float mLastX;
    float mLastY;
    private Vibrator mVibrator;
    /**
     * Squared slops are compared with squared deltas so no square root is needed; for example, a
     * slop of 8 px gives 64, and a move of (6, 6) gives 72, which counts as a move.
     */
    private int mTouchSlopSquare;
    private int mDoubleTapSlopSquare;
    private int lastZoomLevel;

    /**
     * Turns the delayed onMoveDone search after a pan on or off; it only affects countdowns
     * started later.
     */
    public void setNeedMoveSearch(boolean b) {
        moveSearch = b;
    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
        mOnTouchEvent(motionEvent);
    }

    /**
     * Gesture callbacks: onLongPress and onMoveDone arrive later through mHandler, and the others
     * arrive during the touch event itself.
     */
    public interface OnMapActionListener {
        void onMutiPointDown();

        void onLongPress(MotionEvent event);

        void onMove();

        void onMoveDone();

        void onTap();

        void onZoom();

        void onActionUp();

        void onDefault();
    }

    public void setmOnMapActionListener(OnMapActionListener mOnMapActionListener) {
        this.mOnMapActionListener = mOnMapActionListener;
    }

    //用来标记是否处于长按状态
    public boolean mInLongPress = false;
    boolean moveSearch = true;

    /**
     * Runs the delayed gestures. LONG_PRESS sets mInLongPress so the following up is consumed, and
     * SEARCH_HOTELS reports the pan as finished. Because it is created in a field initialiser, it
     * is bound to the looper of the thread that builds the view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    mInLongPress = true;
                    mOnMapActionListener.onLongPress(mCurrentDownEvent);
                    break;
                case SEARCH_HOTELS:
                    mOnMapActionListener.onMoveDone();
                    break;
                default:
                    break;
            }
        }
    };

    public HuoliMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private enum TouchType {
        PAN, ZOOM
    }

    /**
     * Squares the platform slops once; with no context, an unscaled touch slop and a double-tap
     * slop of 10 px are used. The listener starts as a no-op so callbacks need no null check.
     */
    private void init(Context context) {
        this.context = context;
        int touchSlop, doubleTapSlop;
        if (context == null) {
            touchSlop = ViewConfiguration.getTouchSlop();
            doubleTapSlop = 10;
        } else {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
            touchSlop = configuration.getScaledTouchSlop();
        }
        mTouchSlopSquare = touchSlop * touchSlop;
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        mOnMapActionListener = new DefaultMapAction();
    }


    /**
     * 处理地图触摸事件，识别点击、双击、长按、移动和多点触摸
     *
     * @param ev
     * @return
     */
    public boolean mOnTouchEvent(final MotionEvent ev) {
        // Any exception during classification is caught and ignored, so the event still reaches
        // the base map view below.
        try {
            //触摸点坐标
            float x = ev.getX();
            float y = ev.getY();
            //取动作类型
            final int action = ev.getAction() & MotionEvent.ACTION_MASK;
            // The action was masked to strip the pointer index, so ACTION_POINTER_DOWN is
            // recognised for any extra finger.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Checked before mCurrentDownEvent is replaced, so it compares the previous
                    // tap's down and up with this new down.
                    if (mCurrentDownEvent != null && mPreviousUpEvent != null && isConsideredDoubleTap(mCurrentDownEvent, mPreviousUpEvent, ev)) {
                        // 双击 放大
                        mOnMapActionListener.onZoom();
                    }
                    // 底图事件马上可以获取，但是长按事件需要延时
                    mInLongPress = false;
                    if (mCurrentDownEvent != null) {
                        // The kept copy is recycled before it is replaced, which returns it to the
                        // event pool.
                        mCurrentDownEvent.recycle();
                    }
                    // 保留当前事件
                    mCurrentDownEvent = MotionEvent.obtain(ev);
                    // A new gesture always starts as a pan and is reset from any earlier ZOOM.
                    mTouchType = TouchType.PAN;
                    mLastX = x;
                    mLastY = y;

                    //重新安排长按事件
                    mHandler.removeMessages(LONG_PRESS);
                    // Uses the down time plus the tap and long-press timeouts as an absolute
                    // uptime; for example, with 100 ms and 500 ms the long press fires 600 ms
                    // after the finger lands, unless an up or a move removes it first.
                    mHandler.sendEmptyMessageAtTime(LONG_PRESS, mCurrentDownEvent.getDownTime() + TAP_TIMEOUT + LONGPRESS_TIMEOUT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Distance is measured from the initial down, not the last move, so once past
                    // the slop every further move calls onMove and cancels any pending search and
                    // long press.
                    int deltaX = (int) (x - mCurrentDownEvent.getX());
                    int deltaY = (int) (y - mCurrentDownEvent.getY());
                    if (deltaX * deltaX + deltaY * deltaY > mTouchSlopSquare) {
                        mHandler.removeMessages(SEARCH_HOTELS);
                        mHandler.removeMessages(LONG_PRESS);
                        mOnMapActionListener.onMove();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // A copy is kept because the system reuses the passed event after dispatch.
                    MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                    if (mPreviousUpEvent != null) {
                        mPreviousUpEvent.recycle();
                    }
                    mPreviousUpEvent = currentUpEvent;

                    // Releasing always cancels a pending long press, so one fires only while the
                    // finger stays down.
                    mHandler.removeMessages(LONG_PRESS);
                    mOnMapActionListener.onActionUp();
                    // 判断当前事件
                    if (mTouchType == TouchType.ZOOM) {
                        mOnMapActionListener.onZoom();
                    } else {
                        // After a long press the up is consumed: returning true here skips the
                        // base view's touch handling.
                        if (mInLongPress) {
                            mInLongPress = false;
                            return true;
                        }
                        // Straight-line travel from the down point; for example, a release 15 px
                        // right and 20 px down is 25 px, which is above DELTA, so it is a pan.
                        double space = Math.sqrt((x - mLastX) * (x - mLastX) + (y - mLastY) * (y - mLastY));
                        if (space > DELTA) {
                            canCountDown = true;
                            //可见范围不太大时，延时搜索当前区域
                            Projection projection = getMap().getProjection();
                            float visibleRadius = 180000;// 单位米
                            VisibleRegion visibleRegion = projection.getVisibleRegion();
                            // The search only starts when the distance between the far-left and
                            // far-right visible corners is under 180000 and move search is on;
                            // wider views get no onMoveDone.
                            if (visibleRegion != null) {
                                double moveDistance = LocationUtils.distance(visibleRegion.farLeft.latitude, visibleRegion.farLeft.longitude, visibleRegion.farRight.latitude, visibleRegion.farRight.longitude);
                                if (moveDistance < visibleRadius && canCountDown && moveSearch) {
                                    canCountDown = false;
                                    mHandler.sendEmptyMessageDelayed(SEARCH_HOTELS, COUNTDOWN_TIME);
                                }
                            }
                        } else {
                            //没有移动，视为点击
                            mOnMapActionListener.onTap();
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    //多点触摸按下，视为缩放
                    mTouchType = TouchType.ZOOM;
                    Debug.log("HuoliMapView", "muti point down ---");
                    mOnMapActionListener.onMutiPointDown();
                    break;
                default:
                    // Other actions, such as a second finger lifting or a cancel, go to onDefault.
                    mOnMapActionListener.onDefault();
                    break;
            }
        } catch (Exception e) {

        }
        // Unless a long press was consumed, the event is always passed on so the map still pans
        // and zooms itself.
        return super.onTouchEvent(ev);
    }

    /**
     * Removes a pending onMoveDone so the delayed search after a pan is not reported.
     */
    public void cancleCountDown() {
        mHandler.removeMessages(SEARCH_HOTELS);
    }


    /**
     * 获得地图中心点的经纬度
     */
    public InnLocation getCenterLocation() {
        // Reads the camera target; returns null when the map has no camera position.
        CameraPosition cameraPosition = getMap().getCameraPosition();
        if (cameraPosition == null) {
            Debug.error("cameraPosition is null");
            return null;
        }
        LatLng latLng = cameraPosition.target;
        InnLocation innLocation = new InnLocation();
        innLocation.setLatitude(latLng.latitude);
        innLocation.setLongitude(latLng.longitude);
        return innLocation;
    }

    /**
     * 设定地图的中心点的经纬度
     * 动画
     */
    public void setCenterLocation(InnLocation location, boolean isAnimal) {
        if (null != location) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            // Both branches centre on the location at MapController.MAP_ZOOM_LARGE; a null
            // location leaves the camera unchanged.
            if (isAnimal) {
                // The animated move runs for 500 ms.
                getMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MapController.MAP_ZOOM_LARGE), 500, null);
            } else {
                getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, MapController.MAP_ZOOM_LARGE));
            }
        }
    }

    /**
     * 是否双击判定
     *
     * @param firstDown
     * @param firstUp
     * @param secondDown
     * @return
     */
    private boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        // Three checks, in order: the second down must come within the double-tap timeout after
        // the first up; the first tap must not drift more than 20 px (400 is 20 squared); and the
        // second down must land within the double-tap slop of the first down.
        if ((secondDown.getEventTime() - firstUp.getEventTime()) > DOUBLE_TAP_TIMEOUT)
            return false;

        if (firstDown != null && firstUp != null) {
            int deltaX = (int) firstDown.getX() - (int) firstUp.getX();
            int deltaY = (int) firstDown.getY() - (int) firstUp.getY();
            if (deltaX * deltaX + deltaY * deltaY > 400)
                return false;
        }

        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return (deltaX * deltaX + deltaY * deltaY < mDoubleTapSlopSquare);
    }

    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
    }

    /**
     * No-op listener installed by init so gestures can be reported before a real listener is set.
     */
    static class DefaultMapAction implements OnMapActionListener {

        @Override
        public void onMutiPointDown() {

        }

        @Override
        public void onLongPress(MotionEvent event) {

        }

        @Override
        public void onMove() {

        }

        @Override
        public void onMoveDone() {

        }

        @Override
        public void onTap() {

        }

        @Override
        public void onZoom() {

        }

        @Override
        public void onActionUp() {

        }

        @Override
        public void onDefault() {

        }
    }
}
