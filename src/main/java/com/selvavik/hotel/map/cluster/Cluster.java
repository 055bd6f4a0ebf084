/*
 * Groups map items around one screen point and its map position. The constructor fixes both and
 * starts an empty list, and each addClusterItem call appends one item in call order.
 */
package com.selvavik.hotel.map.cluster;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合元素: the items grouped around one screen point, the point of the first item.
 */
public class Cluster {

	private Point mPoint;
	private LatLng mLatLng;
	private List<ClusterItem> mClusterItems;

	public Cluster(Point point, LatLng latLng) {
		mPoint = point;
		mLatLng = latLng;
		mClusterItems = new ArrayList<ClusterItem>();
	}

	public void addClusterItem(ClusterItem clusterItem) {
		mClusterItems.add(clusterItem);
	}

	public Point getCenterPoint() {
		return mPoint;
	}
}
