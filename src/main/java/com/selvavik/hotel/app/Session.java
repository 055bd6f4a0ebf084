/*
 * Keeps one lazily built instance per process: getSession creates it on the first call and returns
 * that same object on every later call.
 */
package com.selvavik.hotel.app;

import android.content.Context;

/**
 * One per process, made from the Application context when the app starts its services.
 */
public class Session {

    private static Session session;

    private final Context context;

    private Session(Context context) {
        // Stores the application context, not the caller's.
        this.context = context.getApplicationContext();
    }

    public static synchronized Session getSession(Context context) {
        if (session == null) {
            session = new Session(context);
        }
        return session;
    }
}
