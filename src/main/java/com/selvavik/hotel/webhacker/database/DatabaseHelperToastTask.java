/*
 * A Runnable that, when run, shows a short toast with a fixed message through the application
 * context; the helper passed to the constructor is only stored.
 */
package com.selvavik.hotel.webhacker.database;

import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.widget.MyToast;

class DatabaseHelperToastTask implements Runnable {
    final OrderDBHelper.DatabaseHelper databaseHelper;

    DatabaseHelperToastTask(OrderDBHelper.DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    @Override
    public void run() {
        MyToast.makeText(InnmallAppContext.context, "\u7A0B\u5E8F\u51FA\u73B0\u5F02\u5E38\uFF0C\u5EFA\u8BAE\u60A8\u5378\u8F7D\u91CD\u65B0\u5B89\u88C5~", MyToast.LENGTH_SHORT);
    }
}
