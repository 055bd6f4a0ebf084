/*
 * Base view contract that takes its presenter of type T through setPresenter.
 */
package com.selvavik.hotel.mvp;

/**
 * Parent View准则
 */

public interface UnionView<T> {
    void setPresenter(T presenter);
}
