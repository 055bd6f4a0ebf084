/*
 * Base presenter contract with a start call and a destory call.
 */
package com.selvavik.hotel.mvp;

/**
 * Parent Presenter准则
 */

public interface UnionPresenter {
    void start();
    void destory();
}
