/*
 * Runs background hotel searches around a location, stores the results in the local database and
 * announces completion on the default EventBus. fetchHugeHotels starts a Task only when
 * checkFetching finds no queued task with the same check-in date within 23 km. The task searches,
 * fills in distances, inserts the hotels and posts EventHotelCacheCompleted, then removes itself
 * from the shared static task list whether or not it succeeded. Every access to that list
 * synchronizes on the list itself.
 */
package com.selvavik.hotel.data;

import android.text.TextUtils;

import com.selvavik.hotel.location.LocationUtils;
import com.selvavik.hotel.model.Hotels;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.task.BaseTask;
import com.selvavik.hotel.task.TaskManager;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.Debug;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.view.HotelSearchActivity;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;

/**
 * 酒店搜索数据服务
 *
 */
public class HotelCacheService {

    private static final String TAG = "HotelCacheService";

    public static final String RESULTCOUNT = "10";

    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static HotelCacheService mHotelCacheService;

    /**
     * Tasks that have been started and not yet finished. Task removes its own entry in
     * doInBackground, so this list is what checkFetching compares new searches against.
     */
    private static LinkedList<Task> mTasks = new LinkedList<Task>();

    public static HotelCacheService getInstance() {

        if (null == mHotelCacheService) {
            return (mHotelCacheService = new HotelCacheService());
        } else {
            return mHotelCacheService;
        }
    }

    public void fetchHugeHotels(HotelSearchActivity.SearchOption option) {
        // The check and the add share one lock, so two calls with matching options cannot both
        // pass the check. The nested lock in checkFetching re-enters the same monitor.
        synchronized (mTasks) {
            if (checkFetching(option)) {
                Task task = new Task(option);
                mTasks.add(task);
                TaskManager.getInstance().executeTask(task);
                Debug.error(TAG,"start fetchHugeHotels:"+option.loc);
            }
        }
    }

    /**
     * 已有入住日期相同且位置相距23公里以内的任务在执行时返回false
     */
    private boolean checkFetching(HotelSearchActivity.SearchOption option) {
        // A null option yields false, so fetchHugeHotels starts nothing.
        if(option==null){
            return false;
        }
        synchronized (mTasks) {
            for (Task task : mTasks) {

                // For example, a search 10 km from a running one with the same check-in date is
                // refused. At 30 km, or with a different check-in date, it starts.
                if (LocationUtils.distanceBetween(option.loc, task.option.loc) < 23000) {
                    // TextUtils.equals treats two null check-in dates as equal.
                    if (TextUtils.equals(option.in, task.option.in)) {
                        Debug.log(TAG,"fetchhugeHotels is running ----");
                        return false;
                    }
                }
            }
        }

        return true;
    }


    public static class Task extends BaseTask<Void> {
        public HotelSearchActivity.SearchOption option;

        public Task(HotelSearchActivity.SearchOption option) {
            this.option = option;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground() {

            try {
                Hotels hotels = InmallProtocol.searchHotels(option.loc.getCity(),
                        String.valueOf(option.loc.getLatitude()), String.valueOf(option.loc
                                .getLongitude()), option.in, option.out, option.resultcount,
                        option.from);
                // Distances are calculated from the search location before the insert and the
                // post, so both receive the list after this step.
                HotelUtil.caculateHotelDistance(hotels.getHotels(), option.loc.getLatitude(),
                        option.loc.getLongitude(), option.loc.getCity());
                InnmallDB.getInstance(InnmallAppContext.context).insertHotels(hotels);
                // The event carries the option that produced the hotels, so subscribers can tell
                // which search the results belong to. It is posted only when every earlier step
                // succeeded.
                EventBus.getDefault().post(
                        new HotelCacheService.EventHotelCacheCompleted(hotels, option));
            } catch (Exception e) {
                // On any failure, including a null search result, the error is logged and no event
                // is posted.
                Debug.error(TAG,"fetchHugeHotels -- "+e);
            } finally {
                // Removing the task here, on success or failure, lets a later search for the same
                // place and date start again.
                synchronized (mTasks) {
                    mTasks.remove(this);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    public static class EventHotelCacheCompleted {

        public Hotels hotels;

        public HotelSearchActivity.SearchOption option;

        public EventHotelCacheCompleted(Hotels hotels, HotelSearchActivity.SearchOption option) {
            this.hotels = hotels;
            this.option = option;
        }
    }

}
