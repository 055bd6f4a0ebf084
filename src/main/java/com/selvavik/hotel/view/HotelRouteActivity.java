/*
 * Shows a hotel on an AMap map together with the user's current position, and shows its address in
 * a text bar. The Hotel arrives as the serializable "hotel" extra set by launch; without it the
 * activity finishes before any layout is set. initUI fills the views and registers this activity
 * as the map's loaded listener, info-window adapter and info-window click listener. The activity's
 * lifecycle calls are forwarded to the map view. Once the map has loaded, markers are placed and
 * the camera is moved; tapping the hotel's info window opens the route view.
 */
package com.selvavik.hotel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.map.HuoliMapView;
import com.selvavik.hotel.map.MapController;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.ViewInject;

/**
 * 酒店路线
 */
public class HotelRouteActivity extends InnBaseActivity implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener{
	
    @ViewInject(id=R.id.mapview)
	HuoliMapView mapview;
    @ViewInject(id=R.id.address_tv)
    TextView address_tv;
    @ViewInject(id=R.id.shadowview)
    View shadowview;
    
    Hotel hotel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The return matters: initUI and the map callbacks all read hotel without null checks.
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		if(hotel == null){
		    finish();
		    return;
		}
		
		initUI(savedInstanceState);
	}

    private void initUI(Bundle savedInstanceState) {
        setContentView(R.layout.hotelroute_activity);

        setTitle("酒店位置");
        setLeftClick(null);
        
        //初始化 地址
        if(!TextUtils.isEmpty(hotel.getAddress())){
            address_tv.setText("酒店地址：" + hotel.getAddress());
        }else{
            // With no address, both the text and its shadow are hidden, so no empty bar is left.
            shadowview.setVisibility(View.GONE);
            address_tv.setVisibility(View.GONE);
        }
        
        //设置地图
        mapview.onCreate(savedInstanceState);
        // AMap's MapView must get onCreate with the saved bundle before its map is used, so that
        // call comes before getMap.
        MapController.setMapUI(mapview);
        
        AMap map = mapview.getMap();
        map.setOnMapLoadedListener(HotelRouteActivity.this);
        map.setInfoWindowAdapter(this);
        map.setOnInfoWindowClickListener(this);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mapview can still be null here, because when the hotel is missing initUI never runs, yet
        // the lifecycle callbacks still fire.
        if(mapview != null){
            mapview.onSaveInstanceState(outState);
        }
    }
	
	 @Override
	 public void onResume() {
        super.onResume();
        if(mapview != null)
        mapview.onResume();
        
    }
	 
    @Override
    public void onPause() {
        super.onPause();
        if(mapview != null)
        mapview.onPause();
    }
	
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mapview != null)
        mapview.onDestroy();
    }
    
    public final static void launch(Context context, Hotel hotel){
        Intent intent = new Intent(context, HotelRouteActivity.class);
        intent.putExtra("hotel", hotel);
        context.startActivity(intent);
    }

    @Override
    public void onMapLoaded() {
        // The marker and camera work runs 100 ms after the map reports loaded, posted through the
        // app context.
        InnmallAppContext.getInstance().postDelay(new Runnable() {
			@Override
			public void run() {
				AMap map = mapview.getMap();
				//地图移动,将数据传递那个图
                InnLocation locCam = new InnLocation();
                // The camera target is built as an InnLocation from the hotel's coordinates,
                // because MapController takes that type rather than a LatLng.
                locCam.setLatitude(hotel.getLat());
                locCam.setLongitude(hotel.getLnt());
                MarkerOptions options = new MarkerOptions()
                .position(new LatLng(hotel.getLat(),hotel.getLnt()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.maproute_hotel));
                Marker marker = map.addMarker(options);
                // Only the hotel marker gets a title and an opened info window; the user's marker
                // below is added without either.
                marker.setTitle("hotel");
                marker.showInfoWindow();
                
                // The user marker is added only when the location provider has a fix; the camera
                // still centres on the hotel, at zoom 13.
                InnLocation myloc = InnmallAppContext.locationProvider.getLocation();
                if(myloc != null){
                    options = new MarkerOptions()
                    .position(new LatLng(myloc.getLatitude(),myloc.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.maproute_my));
                    map.addMarker(options);
                }
        
                MapController.moveMapZoom(mapview, locCam, 13.0f, false);
			}
		}, 100);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return false;
    }

    /**
     * Both this method and getInfoContents inflate the same popup and fill it with the hotel's
     * name, whatever marker is passed.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = LayoutInflater.from(this).inflate(R.layout.hotelroute_popup_view, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView)view.findViewById(R.id.hotelName_tv)).setText(hotel.getName());
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View view = LayoutInflater.from(this).inflate(R.layout.hotelroute_popup_view, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView)view.findViewById(R.id.hotelName_tv)).setText(hotel.getName());
        return view;
    }

    @Override
    protected String getPageName() {
        return "hotellocation";
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Tapping the popup hands this activity and the hotel to ViewUtility.goToHotelrouteView.
        ViewUtility.goToHotelrouteView(HotelRouteActivity.this, hotel);
    }

}
