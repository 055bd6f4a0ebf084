/*
 * Answers the ActionBar question with a constant false on every device.
 */
package com.selvavik.hotel.utility;

public class MeizuUtil {

    /**
     * 是否显示ActionBar
     * @return true：虚拟键显示ActionBar ； false： 虚拟键不显示ActionBar
     */
    public static boolean isShowActionBar() {
        return false;
    }

}
