/*
 * Runs a background task that polls a HuoliLocationProvider until it reports a usable fix. The
 * task then fills in missing address fields by reverse geocoding and delivers the result to each
 * registered listener. The finished location is kept in lastLocation for getLocation, and its city
 * also goes into Constants.city. Listeners sit in a synchronized list and are removed once
 * notified, so each registration gets one result.
 */
package com.selvavik.hotel.location;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;

import java.util.Iterator;
import java.util.LinkedList;

public class LocationProviderProxy {

    HuoliLocationProvider provider;
    private InnLocation lastLocation;
    /**
     * Every access synchronizes on this list itself.
     */
    private LinkedList<OnLocationFindListener> mOnLocationFindListeners = new LinkedList<OnLocationFindListener>();
    AnimateTask mAnimateTask;

    public LocationProviderProxy(HuoliLocationProvider provider) {
        this.provider = provider;
    }

    public void addOnLocationFindListener(OnLocationFindListener listener) {
        if (listener == null)
            return;
        synchronized (mOnLocationFindListeners) {
            mOnLocationFindListeners.add(listener);
        }
    }

    public void removeLocationFindListener(
            final OnLocationFindListener listener) {
        synchronized (mOnLocationFindListeners) {
            mOnLocationFindListeners.remove(listener);
        }
    }

    public void startLocationTask() {
        // A new task is built only when none exists or the current one reports status 2; otherwise
        // the call does nothing and no second task is started.
        if (mAnimateTask != null && mAnimateTask.getStatus() != 2) {
            return;
        }
        mAnimateTask = new AnimateTask(InnmallAppContext.context);
        TaskManager.getInstance().executeTask(mAnimateTask);
    }

    public InnLocation getLocation() {
        return lastLocation;
    }

    public void destroy() {
        provider.destroy();
    }

    class AnimateTask extends InnmallTask<Void> {

        private static final String TAG = "AnimateTask";
        boolean activityShow;
        boolean taskFinished = true;

        public boolean isTaskFinished() {
            return taskFinished;
        }

        public void setActivityShow(boolean activityShow) {
            this.activityShow = activityShow;
        }

        private InnLocation location;

        /**
         * Polling budget of 30 attempts 500 ms apart, about 15 seconds of waiting at most before
         * the fallback.
         */
        private int attempt = 30;
        private long wait = 500;

        public AnimateTask(Context context) {
            super(context, true);
        }

        @Override
        protected void onTaskPrepare() {
            taskFinished = false;
            provider.start();
        }

        @Override
        protected Void onTaskLoading() {
            taskFinished = false;
            provider.onPrepareRequest();
            if (isCancelled()) {
                taskFinished = true;
                return null;
            }
            provider.requestLocation();
            // location starts null, so the loop runs at least once; attempt drops only after a
            // full sleep.
            while (LocationUtils.inValidLocation(location) && attempt > 0) {
                try {
                    Thread.sleep(wait);
                    attempt--;
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException");
                    taskFinished = true;
                    return null;
                }
                location = provider.getLocation();
                if (!LocationUtils.inValidLocation(location)) {
                    break;
                }
                if (isCancelled()) {
                    taskFinished = true;
                    return null;
                }
                // The request is sent again only when the provider reports failure;
                // AmapLocationProvider always reports success.
                if (!provider.isRequestSuccess()) {
                    provider.requestLocation();
                }
            }
            if (LocationUtils.inValidLocation(location)) { // 回退到上次的位置
                location = provider.getLastLocation();
            }
            // A fix missing its city, address or short address is replaced by the reverse-geocoded
            // result. That result holds only coordinates and geocoded fields, so provider details
            // such as accuracy and time are lost. If geocoding fails, the original fix is kept.
            if (location != null
                    && (TextUtils.isEmpty(location.getCity())
                    || TextUtils.isEmpty(location.getAddress()) || TextUtils
                    .isEmpty(location.getShortAddress()))) {
                try {
                    location = LocationUtils.poi2Address(location.getLatitude(),
                            location.getLongitude());
                } catch (Exception e) {
                    Debug.error(TAG, "====经纬度反查位置失败====");
                }
            }
            if (location != null) {
                // Each delivered location is tagged GPS_TYPE, and fitCityName strips a trailing 市
                // from its city.
                location.setType(HuoliLocationProvider.GPS_TYPE);
                location.setCity(LocationUtils.fitCityName(location.getCity()));
            }
            // A null result also overwrites the previous lastLocation.
            lastLocation = location;
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            taskFinished = true;
            if (InnmallAppContext.locationProvider != null) {
                provider.stop();
            }
        }

        @Override
        protected void onTaskCompleted(Void result) {
            // The provider is stopped after each completed run, so onTaskPrepare starts it again
            // for the next task.
            taskFinished = true;
            if (provider != null) {
                provider.onRequestSuccess();
            }
            if (provider != null) {
                provider.stop();
            }
            // A cancelled task notifies no listener.
            if (isCancelled()) {
                return;
            }
            Debug.log(TAG, "location result:" + location);
            noticeListener(location);
        }

        private void noticeListener(InnLocation location) {
            if (mOnLocationFindListeners != null) {
                synchronized (mOnLocationFindListeners) {
                    Iterator<OnLocationFindListener> it = mOnLocationFindListeners
                            .iterator();
                    while (it.hasNext()) {
                        // Callbacks run while the list is locked and being iterated, so a callback
                        // must not add or remove listeners.
                        it.next().onLocationFind(location);
                        // 设置全局的city
                        if (location != null
                                && !TextUtils.isEmpty(location.getCity())) {
                            Constants.city = location
                                    .getCity();
                        }
                        // Removing through the iterator makes each registration receive only one
                        // result.
                        it.remove();
                    }
                }
            }
        }
    }

    public static interface OnLocationFindListener {
        public void onLocationFind(final InnLocation address);
    }

}
