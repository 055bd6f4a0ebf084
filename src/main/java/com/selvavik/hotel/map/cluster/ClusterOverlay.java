/*
 * Groups map points into clusters by their on-screen distance, and groups them again when the zoom
 * level changes. The constructor registers the overlay as the map's camera listener and queues a
 * full grouping on a two-thread pool. addClusterItem instead places one new point against the
 * clusters that already exist. Both paths scan the existing clusters in order and either join the
 * first close one or start a new cluster at the point. Every change to the lists holds the
 * overlay's monitor, so adding a single point waits for any full grouping that is running.
 */
package com.selvavik.hotel.map.cluster;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ClusterOverlay implements AMap.OnCameraChangeListener {
	private AMap mAMap;
	private Context mContext;
	private List<ClusterItem> mPoints;//点集合
	private List<Cluster> mClusters;//聚合元素集合
	/**
	 * Holds clusters that have taken a second point; a cluster is added when its first extra point
	 * joins.
	 */
	private List<Cluster> mProClusters;//聚合元素集合
	private Projection mProjection;
	/**
	 * Both limits are in dp and are converted with dp2px. The transverse limit applies to mostly
	 * horizontal offsets and the longitudinal limit to mostly vertical ones.
	 */
	private final int CLUSTER_DISTANCE_TRANSVERSE = 44;
	private final int CLUSTER_DISTANCE_LONGITUDINAL = 40;
	private ExecutorService executor;
	/**
	 * Zoom at the last full grouping. Because it starts at 0, the first finished camera move at
	 * any other zoom groups the points again.
	 */
	private float level = 0.0f;
	private ClusterRender mClusterRender;
	public ClusterOverlay(AMap mAMap, List<ClusterItem> points,Context context) {
		if(points!=null){
			// The caller's list is stored, not copied, so addClusterItem and clearClusterItems
			// change it too.
			this.mPoints = points;
		}else{
			this.mPoints=new ArrayList<>();
		}
		mContext=context;
		mClusters=new ArrayList<Cluster>();
		mProClusters = new ArrayList<>();
		this.mAMap=mAMap;
		this.mAMap.setOnCameraChangeListener(this);
		// This projection is reused by every later grouping to turn positions into screen pixels.
		mProjection=mAMap.getProjection();
		executor = Executors.newFixedThreadPool(2);
		assignClusters();
	}
	
	public ClusterOverlay(AMap amap,Context context) {
		this(amap,null,context);
	}

	public List<Cluster> getProClusters(){
		// Returns the live list, which a background grouping may clear and refill.
		return mProClusters;
	}

	/**
	 * Places only the new point against the current clusters; earlier points are not grouped
	 * again.
	 */
	public synchronized void addClusterItem(ClusterItem clusterItem){
		mPoints.add(clusterItem);
		assignSingleCluster(clusterItem);
	}

	public void setClusterRenderer(ClusterRender mClusterRender) {
		this.mClusterRender = mClusterRender;
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message, whatever it contains, redraws every cluster in mClusters.
			addClusterToMap();
		}
	};

	private synchronized void addClusterToMap(){
		for(Cluster cluster:mClusters){
			addSingleClusterToMap(cluster);
		}
	}
	private void addSingleClusterToMap(Cluster cluster) {
	}
	/**
	 * Old cluster markers are destroyed first; the lists are then cleared and every point regrouped
	 * on the executor under this overlay's lock, so they may still be filling when this returns.
	 */
	private void assignClusters() {
		destroyClusterMarkers();
		executor.submit(new Runnable() {
			@Override
			public void run() {
				// This is the same monitor that addClusterItem and clearClusterItems hold, so they
				// cannot change the lists partway through a grouping.
				synchronized (ClusterOverlay.this) {
					mClusters.clear();
					mProClusters.clear();
					for(ClusterItem clusterItem:mPoints){
						assignSingleCluster(clusterItem);
					}
				}
			}
		});
	}

	private void assignSingleCluster(ClusterItem clusterItem) {
		LatLng position= clusterItem.getPosition();
		Point point = mProjection.toScreenLocation(position);
		// Points with x or y at or below 0 are skipped and belong to no cluster.
		if(point.x>0 &&point.y>0){
			Cluster cluster = getCluster(point);
			if(cluster!=null){
				cluster.addClusterItem(clusterItem);
				updateCluster(cluster);
				// The contains check keeps each cluster in mProClusters once, however many points
				// join it.
				if(!mProClusters.contains(cluster)){
					mProClusters.add(cluster);
				}
			}else{
				cluster=new Cluster(point,position);
				cluster.addClusterItem(clusterItem);
				addSingleClusterToMap(cluster);
				mClusters.add(cluster);
			}
		}
	}


	private void updateCluster(Cluster cluster) {
	}
	private Cluster getCluster(Point point) {
		// The first cluster in range wins, so a point near two clusters joins the one created
		// earlier.
		for(Cluster cluster :mClusters){
			Point centerPoint=cluster.getCenterPoint();
			double distance=getDistanceBetweenTwoPoints(point.x,point.y,
					centerPoint.x,centerPoint.y);
			float dx=point.x-centerPoint.x;
			// Equal x means a purely vertical offset, so it is handled before the slope is divided
			// by dx.
			if(dx==0.0f){
				if(distance<dp2px(mContext,CLUSTER_DISTANCE_LONGITUDINAL)){
					return cluster;
				}
				continue;
			}
			// This is the angle of the offset from horizontal: at 45 degrees or more the 40dp
			// limit applies, and below it the 44dp limit. At density 2 the limits are 80 and 88
			// px. An offset of dx 30 and dy 70 gives a distance of about 76.2 and an angle of
			// about 66.8 degrees, so the point joins.
			double angle=Math.atan(Math.abs((point.y-centerPoint.y)/dx));
			if(angle>=Math.PI/4
					&&distance<dp2px(mContext, CLUSTER_DISTANCE_LONGITUDINAL)){
				return cluster;
			}
			if(angle<Math.PI/4
					&&distance<dp2px(mContext, CLUSTER_DISTANCE_TRANSVERSE)){
				return cluster;
			}
		}
		return null;
	}
	public int dp2px(Context context, float dpVal) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 1.25 is
		// 12.5, plus 0.5 gives 13.
		return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	private double getDistanceBetweenTwoPoints(double x1, double y1, double x2,
											   double y2) {
		return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
	}
	public void destroyClusterMarkers() {
	}

	/**
	 * 清除所有的聚合元素
	 */
	public synchronized void clearClusterItems(){
		// Points, clusters and multi-point clusters are all emptied under the overlay's lock, so a
		// later grouping starts from nothing.
		if(mPoints!=null){
			mPoints.clear();
		}
		destroyClusterMarkers();
		if(mClusters!=null){
			mClusters.clear();
		}
		if(mProClusters != null){
			mProClusters.clear();
		}

	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Zoom is read from the map, not from the argument. Only a change in zoom starts a new
		// grouping, so panning alone keeps the current clusters.
		float zoom = mAMap.getCameraPosition().zoom;
		if(zoom != level) {
			assignClusters();
			// level is updated as soon as the grouping is queued, not when it finishes.
			level = zoom;

		}
	}
}
