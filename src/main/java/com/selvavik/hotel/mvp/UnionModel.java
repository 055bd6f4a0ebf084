/*
 * Base model contract whose Callback reports how a request ended: a parsed InnModel on success, a
 * server message, or an exception.
 */
package com.selvavik.hotel.mvp;

import com.selvavik.hotel.model.InnModel;

/**
 * Parent Model准则
 */

public interface UnionModel {

    interface Callback{
        void onSuccess(InnModel bodyModel);
        void onServerError(String infoMsg);
        void onExceptionError(Exception e);
    }
}
