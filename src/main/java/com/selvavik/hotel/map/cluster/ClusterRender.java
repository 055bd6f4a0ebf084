/*
 * Supplies a Drawable for a cluster from an int clusterNum.
 */
package com.selvavik.hotel.map.cluster;

import android.graphics.drawable.Drawable;

public interface ClusterRender {
    Drawable getDrawAble(int clusterNum);
}
