/*
 * Holds a permission name string constant for push-message receiving.
 */
package com.selvavik.hotel.view;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.jyinns.hotel.view.permission.MIPUSH_RECEIVE";
    }
}
