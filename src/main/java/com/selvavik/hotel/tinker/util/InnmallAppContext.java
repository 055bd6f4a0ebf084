/*
 * Keeps the app-wide objects in static fields, and adds a singleton for the work done through
 * them: posting to the main handler, a class-keyed object hand-off between screens, creating the
 * location provider and sending the exit broadcast. post, postDelay, removeCallback and exit use
 * mHandler or context with no null check, so InnmallApp must have set them first.
 */
package com.selvavik.hotel.tinker.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.selvavik.hotel.location.AmapLocationProvider;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.utility.image.FileImgCache;
import com.selvavik.hotel.utility.image.ImageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide state: the Application context, the main-thread handler, the image caches and the
 * location provider. InnmallApp fills the static fields at start.
 */
public class InnmallAppContext {

    /** The broadcast every InnActivity finishes on. */
    private static final String ACTION_EXIT = "com.selvavik.hotel.view.HotelApp.exit";

    /**
     * The Application context, so holding it statically does not keep any screen alive.
     */
    public static Context context;
    /** Created on the main thread by InnmallApp. */
    public static Handler mHandler;
    public static FileImgCache mImageCache;
    public static ImageManager mImageManager;
    /** Keeps its files in the app's private cache dir. */
    public static ImageManager phoneImageManager;
    /** Null until initLocation runs. */
    public static LocationProviderProxy locationProvider;
    /** True between an activity's onResume and its onPause. */
    public static boolean IS_FOREGROUND = false;

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static InnmallAppContext instance;

    /** Classes of the started activities, one entry per activity until it finishes. */
    public List<Class> activitystack = new ArrayList<Class>();

    /**
     * Guarded by its own lock, so screens on any thread may set and read it. Each class key has
     * one slot, and a second set replaces the first.
     */
    private final HashMap<Class, Object> objCache = new HashMap<Class, Object>();

    private InnmallAppContext() {
    }

    public static synchronized InnmallAppContext getInstance() {
        if (instance == null) {
            instance = new InnmallAppContext();
        }
        return instance;
    }

    public void post(Runnable runnable) {
        // Needs mHandler to be set first; otherwise this throws NullPointerException.
        mHandler.post(runnable);
    }

    public void postDelay(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }

    public void removeCallback(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    /**
     * Creates the location provider once; locating starts with its startLocationTask.
     */
    public void initLocation() {
        if (locationProvider == null) {
            // The null check makes later calls do nothing, so the one provider stays for the
            // process.
            locationProvider = new LocationProviderProxy(new AmapLocationProvider(context));
        }
    }

    /**
     * Hands an object to the screen keyed by the given class. It stays until replaced.
     */
    public void setObjCache(Object obj, Class key) {
        synchronized (objCache) {
            objCache.put(key, obj);
        }
    }

    public Object getObjCache(Class key) {
        synchronized (objCache) {
            return objCache.get(key);
        }
    }

    /**
     * After a long stay in the background the position may be stale, so it is looked up again.
     */
    public void doTimeoutWhenBackground() {
        if (locationProvider != null) {
            // Does nothing when initLocation never ran.
            locationProvider.startLocationTask();
        }
    }

    /**
     * Closes every open screen through the exit broadcast.
     */
    public void exit() {
        Intent intent = new Intent(ACTION_EXIT);
        // Goes out as a broadcast, so only receivers registered for ACTION_EXIT react; the process
        // itself keeps running.
        context.sendBroadcast(intent);
    }
}
