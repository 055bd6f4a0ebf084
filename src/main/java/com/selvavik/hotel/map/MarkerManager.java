/*
 * Places and manages hotel, current-location and destination markers on an AMap map, and decides
 * what happens when they are tapped. The constructor registers the instance as the map's
 * marker-click listener, info-window adapter and info-window click listener, so onMarkerClick,
 * getInfoWindow and onInfoWindowClick all read the same shared state: the hotel marker list and
 * map, the selected, location and destination markers, and the clusterHotels list with its
 * showCluster flag. onMarkerClick gathers hotels drawn near the tapped one and sets showCluster
 * before showing the info window; getInfoWindow then builds a list popup from that result, so the
 * click must come first. Hotel markers carry their Hotel as attached object, while location and
 * destination markers carry a one-entry map keyed "Location" or "Destination", which is how the
 * callbacks tell them apart.
 */
package com.selvavik.hotel.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.jyinns.hotel.view.R;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.widget.FixHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarkerManager implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {
    HuoliMapView mapview;
    Context             mContext;
    /**
     * Horizontal cluster threshold in dp, used by isMarkerCluster when the line between two points
     * is flatter than 45 degrees.
     */
    private final int CLUSTER_DISTANCE_TRANSVERSE   = 44;
    /**
     * Vertical cluster threshold in dp, used when the line is 45 degrees or steeper, including
     * points stacked at the same screen x.
     */
    private final int CLUSTER_DISTANCE_LONGITUDINAL = 40;

    /**
     * At most one location, one destination and one selected marker are tracked; the location and
     * destination setters destroy the previous marker before adding a new one.
     */
    private Marker                          locMarker;
    private Marker                          desMarker;
    private Marker                          selMarker;
    /**
     * Kept in step by addHotelMarker and emptied together by clearHotelMarker; the list drives
     * cluster scanning and window hiding, the map lets setSelHotel find the marker drawn for a
     * given Hotel.
     */
    private ArrayList<Marker>               hotelMarkers       = new ArrayList<Marker>(10);
    private HashMap<Hotel, Marker> hotelMarkerMap     = new HashMap<Hotel, Marker>(10);
    private OnHotelMarkerClick              mOnHotelMarkerClick;

    /**
     * Created on the first hotel tap and reused afterwards; showCluster tells getInfoWindow
     * whether to draw this list instead of an empty window.
     */
    private ArrayList<Hotel> clusterHotels     = null;
    private boolean                                  showCluster       = false;

    /**
     * The three registrations replace whatever listeners the map already had; getMap() must return
     * a map here, since each call dereferences it.
     */
    public MarkerManager(HuoliMapView mapview, Context mContext) {
        this.mapview = mapview;
        this.mContext = mContext;
        this.mapview.getMap().setOnMarkerClickListener(this);
        this.mapview.getMap().setInfoWindowAdapter(this);
        this.mapview.getMap().setOnInfoWindowClickListener(this);
    }

    /**
     * Returns the live list rather than a copy, so callers see later additions and clears.
     */
    public ArrayList<Marker> getHotelMarkers() {
        return hotelMarkers;
    }

    public void setOnHotelMarkerClick(OnHotelMarkerClick onHotelMarkerClick) {
        mOnHotelMarkerClick = onHotelMarkerClick;
    }

    /**
     * Old hotel markers are removed first, so a null or empty list just clears the map. A nonzero
     * mode raises the existing destination marker above the new hotel markers; mode 0 places the
     * location marker instead. Any exception is logged and swallowed, which can leave only some of
     * the markers added.
     */
    public void setHotelMarkers(List<Hotel> hotels, boolean zoom, InnLocation location, int mode) {
        
        try {
            clearHotelMarker();
            if (hotels != null && hotels.size() > 0) {
                if (mapview.getMap() == null) {
                    return;
                }
                for (Hotel hotel : hotels) {
                    addHotelMarker(hotel);
                }
                if (zoom) {
                    zoomToSpan(hotels);
                }
                
                if (mode != 0) {
                    if (desMarker != null) {
                        desMarker.setToTop();
                    }
                } else if (location != null) {
                    setLocationMarker(location);
                }
            }
        } catch (Exception e) {
            Log.e("Hotel Marker ",e.toString());
        }
    }

    /**
     * Passing null only deselects. Otherwise the previously selected marker gets its normal icon
     * back before the new one, found by the Hotel key stored in addHotelMarker, gets the
     * highlighted icon; a hotel with no marker leaves nothing selected.
     */
    @SuppressWarnings("unchecked")
    public void setSelHotel(Hotel hotel) {

        if (hotel == null) {
            if (selMarker != null) {
                Hotel mhotel = (Hotel) selMarker.getObject();
                selMarker.setIcon(BitmapDescriptorFactory.fromBitmap(MarkerCreater.createHotelMarker(mapview.getContext(), mhotel, false)));
            }
            selMarker = null;
        } else {
            if (selMarker != null) {
                Hotel mhotel = (Hotel) selMarker.getObject();
                selMarker.setIcon(BitmapDescriptorFactory.fromBitmap(MarkerCreater.createHotelMarker(mapview.getContext(), mhotel, false)));
                selMarker = null;
            }
            selMarker = hotelMarkerMap.get(hotel);
            if (selMarker != null) {
                selMarker.setIcon(BitmapDescriptorFactory.fromBitmap(MarkerCreater.createHotelMarker(mapview.getContext(), hotel, true)));
            }
            mapview.postInvalidate();
        }
    }

    /**
     * The previous location marker is destroyed before the coordinate check, so an invalid
     * location removes it without drawing a new one. The attached "Location" map lets the click
     * and window callbacks recognise this marker, and its info window hides itself after 3.5
     * seconds.
     */
    @SuppressWarnings("unchecked")
    public void setLocationMarker(InnLocation location) {

        if (location == null)
            return;

        try {
            if (locMarker != null)
                locMarker.destroy();
            Marker marker = addMarker(makeHotelMarkerOption(location));
            if (marker != null) {
                locMarker = marker;
                HashMap<String,InnLocation> loc = new HashMap<String,InnLocation>();
                loc.put("Location", location);
                marker.setObject(loc);
                marker.setToTop();
                marker.showInfoWindow();
                markerPointClear(locMarker,3500L);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same flow as setLocationMarker but keyed "Destination" and not raised to the top here;
     * setHotelMarkers raises it in nonzero mode.
     */
    @SuppressWarnings("unchecked")
    public void setDestinationMarker(InnLocation location) {

        if (location == null)
            return;

        try {
            if (desMarker != null)
                desMarker.destroy();
            Marker marker = addMarker(makeDestinationMarkerOption(location));
            if (marker != null) {
                desMarker = marker;
                HashMap<String,InnLocation> loc = new HashMap<String,InnLocation>();
                loc.put("Destination", location);
                marker.setObject(loc);
                marker.showInfoWindow();
                markerPointClear(desMarker,3500L);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Exact double comparison finds a hotel that sits on an already placed one and nudges it once,
     * changing the caller's Hotel object: a second hotel at 31.2, 121.4 is moved to 31.20005,
     * 121.40005. Only the first match shifts it, so a third hotel at the same point lands on the
     * second. A hotel whose options are rejected gets no marker and stays out of both collections.
     */
    @SuppressWarnings("unchecked")
    private void addHotelMarker(Hotel hotel) {
        if (hotel == null)
            return;
        
        // Shift a hotel that shares its position with an existing marker so both stay visible
        if (hotelMarkerMap != null && hotelMarkerMap.size() > 0) {
            for (Hotel mHotel : hotelMarkerMap.keySet()) {
                if (mHotel.getLat() == hotel.getLat() && mHotel.getLnt() == hotel.getLnt()) {
                    hotel.setLat(hotel.getLat() + 0.00005);
                    hotel.setLnt(hotel.getLnt() + 0.00005);
                    break;
                }
            }
        }
        
        Marker marker = addMarker(makeHotelMarkerOption(hotel));
        if (marker != null) {
            marker.setObject(hotel);
            hotelMarkers.add(marker);
            hotelMarkerMap.put(hotel, marker);
        }
    }

    /**
     * A null option, from the builders' coordinate checks, yields no marker instead of a map call.
     */
    private Marker addMarker(MarkerOptions option) {
        if (option == null)
            return null;
        return mapview.getMap().addMarker(option);
    }
    
    private Circle addCircle(CircleOptions option) {
        if (option == null)
            return null;
        return mapview.getMap().addCircle(option);
    }

    /**
     * Zero or negative latitude or longitude is rejected, which also excludes every point south of
     * the equator or west of the prime meridian. The icon is drawn in its unselected state;
     * setSelHotel swaps it later.
     */
    private MarkerOptions makeHotelMarkerOption(Hotel hotel) {
        if (hotel == null)
            return null;

        if (hotel.getLat() <= 0 || hotel.getLnt() <= 0)
            return null;

        LatLng latLng = new LatLng(hotel.getLat(), hotel.getLnt());

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(""); 
        
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkerCreater.createHotelMarker(mapview.getContext(), hotel, false)));
        return markerOptions;
    }
    
    @SuppressWarnings("unused")
    private CircleOptions makeHotelCircleOptions(InnLocation location) {
        if (location == null)
            return null;

        if (location.getLatitude() <= 0 || location.getLongitude() <= 0)
            return null;

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(latLng).radius(1000). 
                strokeColor(Color.argb(100, 0, 128, 246)). 
                fillColor(Color.argb(20, 0, 128, 246)). 
                strokeWidth(4);
        return circleOptions;
    }

    /**
     * The short address becomes the marker title, which getInfoWindow shows in the location popup.
     */
    private MarkerOptions makeHotelMarkerOption(InnLocation location) {
        if (location == null)
            return null;
        if (location.getLatitude() <= 0 || location.getLongitude() <= 0)
            return null;

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(location.getShortAddress());
        
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkerCreater.createLocationMarker(mapview.getContext(),  location)));
        return markerOptions;
    }

    /**
     * The title falls back to the full address when the short address is empty, so the destination
     * popup always has some text to show.
     */
    private MarkerOptions makeDestinationMarkerOption(InnLocation location) {
        if (location == null)
            return null;
        if (location.getLatitude() <= 0 || location.getLongitude() <= 0)
            return null;

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        if(!TextUtils.isEmpty(location.getShortAddress())){
            markerOptions.title(location.getShortAddress());
        }else {
            markerOptions.title(location.getAddress());
        }
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkerCreater.createDestinationMarker(mapview.getContext(), location)));
        return markerOptions;
    }

    @SuppressWarnings("unused")
    private MarkerOptions makeKeywordMarkerOption(InnLocation location) {
        if (location == null)
            return null;
        if (location.getLatitude() <= 0 || location.getLongitude() <= 0)
            return null;

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title(location.getAddress());
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkerCreater.createKeywordMarker(mapview.getContext(), location)));
        return markerOptions;
    }

    /**
     * Each marker is removed from the map before the list is emptied; the lookup map is cleared
     * even when the list was already empty. Exceptions are swallowed.
     */
    public void clearHotelMarker() {
        try {
            if (hotelMarkers != null && hotelMarkers.size() > 0) {
                for (Marker marker : hotelMarkers) {
                    marker.destroy();
                }
                hotelMarkers.clear();
            }
            hotelMarkerMap.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Nulling the field after destroying it makes isDestination report false afterwards.
     */
    public void clearDestinationMarker() {
        if (desMarker != null)
            desMarker.destroy();
        desMarker = null;
    }

    public boolean isDestination() {
        return desMarker != null && desMarker.getPosition() != null;
    }


    /**
     * A single hotel is centred at zoom level 13; two or more are fitted into one bounding box
     * with 10 dp of padding converted to pixels.
     */
    public void zoomToSpan(List<Hotel> hotels) {
        if (hotels != null) {
            
                if (hotels.size() == 1) {
                    MapController.animateCamera(mapview, CameraUpdateFactory.newLatLngZoom(new LatLng(hotels.get(0).getLat(), hotels.get(0).getLnt()), 13));
                    return;
                }
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (Hotel hotel : hotels) {
                    builder.include(new LatLng(hotel.getLat(), hotel.getLnt()));
                }
                MapController.animateCamera(mapview, CameraUpdateFactory.newLatLngBounds(builder.build(), ViewUtility.dip2pixel(mapview.getContext(), 10)));

        }
    }

    /**
     * Hides only windows that are open, leaving the location and destination markers untouched.
     */
    public void hideHotelMarkerWindow() {
        if (hotelMarkers != null && hotelMarkers.size() > 0) {
            for (Marker marker : hotelMarkers) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
        }
    }

    /**
     * Returns true on every path, telling the map the tap was handled so it adds no default
     * behaviour.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean onMarkerClick(final Marker marker) {

        Object obj = marker.getObject();

        if(obj instanceof Hotel){
            final Hotel hotel = (Hotel) marker.getObject();
            // Hiding first means the check before showInfoWindow below is always false, so a
            // cluster tap always opens a freshly built window.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
            if (hotelMarkers != null) {
                if (clusterHotels == null) {
                    clusterHotels = new ArrayList<Hotel>();
                }
                clusterHotels.clear();
                // Every hotel marker is compared, including the tapped one, which is always within
                // range of itself; a size above 1 therefore means at least one neighbour. Each
                // pair is compared in screen pixels, so grouping depends on the current zoom.
                for (Marker mMarker : hotelMarkers) {
                    Object tObj = mMarker.getObject();
                    if (tObj != null) {
                        Hotel tHotel = (Hotel) tObj;
                        Projection projection = mapview.getMap().getProjection();
                        Point hotelPoint = projection.toScreenLocation(new LatLng(hotel.getLat(), hotel.getLnt()));
                        Point otherPoint = projection.toScreenLocation(new LatLng(tHotel.getLat(), tHotel.getLnt()));
                        boolean isMarkerCluster = isMarkerCluster(hotelPoint,otherPoint);
                        if (isMarkerCluster) {
                            clusterHotels.add(tHotel);
                        }
                    }
                }
                if (clusterHotels.size() > 1) {
                    showCluster = true;
                    if (!marker.isInfoWindowShown()) {
                        marker.showInfoWindow();
                    }

                    return true;
                }
            }
            
            // A lone hotel clears the cluster flag and goes straight to the listener; without a
            // listener the tap does nothing more.
            showCluster = false;
            if (mOnHotelMarkerClick != null) {
                mOnHotelMarkerClick.onClick(hotel);
                hideHotelMarkerWindow();
            }
            
        }
        
        else if(obj instanceof HashMap<?, ?>){
            HashMap<String,InnLocation> hashMap = (HashMap<String,InnLocation>)obj;
            if(hashMap.get("Destination") != null){
                if(desMarker != null){
                    if(desMarker.isInfoWindowShown()){
                        desMarker.hideInfoWindow();
                    }else {
                        desMarker.showInfoWindow();
                    }
                    return true;
                }
            }
            
            if(hashMap.get("Location") != null){
                if(locMarker != null){
                locMarker.setToTop();
                if(locMarker.isInfoWindowShown()){
                    locMarker.hideInfoWindow();
                }else {
                    locMarker.showInfoWindow();
                }
                   
                }
            }
        }

        return true;
    }

    /**
     * Reads the shared clusterHotels list itself, so the next hotel tap that refills that list
     * also changes what an open popup holds.
     */
    class ClusterItemAdapter  extends BaseAdapter{
        
        Context mContext;
        ArrayList<Hotel> items;
        
        ClusterItemAdapter(Context context,ArrayList<Hotel> items){
            mContext = context;
            this.items = items;
        }
        
        @Override
        public int getCount() {
            if(items != null){
                return items.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // Inflates a row only when the list offers no recycled view, then refills the name and
            // price each time.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.hotel_cluster_list_item, null);
            }
            ViewGroup itemView = (ViewGroup) convertView;

            Hotel hotel = (Hotel) getItem(position);
            if (hotel != null) {
                TextView nameTv = (TextView) itemView.findViewById(R.id.name_tv);
                TextView priceTv = (TextView) itemView.findViewById(R.id.price_tv);
                nameTv.setText(getPopupShowName(hotel));
                priceTv.setText(getPopupPrice(hotel));
            }
            return convertView;
        }
        
        /**
         * A missing brand shows a single space; a brand longer than five characters is cut to five
         * plus "..", so "ABCDEFGH" becomes "ABCDE..".
         */
        private String getPopupShowName(Hotel hotel) {
            String brand = " ";
            if (hotel != null && !TextUtils.isEmpty(hotel.getBrand()))
                brand = hotel.getBrand();
            if (brand != null && brand.length() > 5)
                brand = brand.substring(0, 5) + "..";
            return brand;
        }
        
        /**
         * An empty price returns a fixed fallback text without styling. Otherwise a leading
         * fullwidth currency sign and a trailing suffix character each get their own text style,
         * and exclusive spans keep those styles from spreading.
         */
        private CharSequence getPopupPrice(Hotel hotel) {
            String priceStr = hotel.getMinPriceDesc();
            if(TextUtils.isEmpty(priceStr)){
                priceStr = "未知";
            }else {
                SpannableString span = new SpannableString(priceStr);
                if(priceStr.charAt(0) == '\uffe5'){
                    span.setSpan(new TextAppearanceSpan(mContext, R.style.mapoverlay_rmb_text), 0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                
                if(priceStr.charAt(priceStr.length()-1) == '起'){
                    span.setSpan(new TextAppearanceSpan(mContext, R.style.mapoverlay_qi_text), priceStr.length()-1, priceStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return span;
            }
            return priceStr;
        }

        /**
         * Every row reports id 0; the click handler uses the position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
    }
    
    /**
     * A hotel marker gets the cluster list only when its hotel is in clusterHotels and showCluster
     * is set; otherwise the flag is reset and the hidden empty view at the end is returned, so a
     * lone hotel shows no window.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View getInfoWindow(final Marker marker) {
        final Object obj = marker.getObject();
        
        if(obj instanceof Hotel){
            final Hotel hotel = (Hotel) marker.getObject();
            if (clusterHotels != null) {
                if (clusterHotels.contains(hotel) && showCluster) {
                
                    final ClusterItemAdapter adapter = new ClusterItemAdapter(mContext,clusterHotels);
                    
                    View contentView = View.inflate(mContext, R.layout.layout_infowindow_clusteroverlay,null);
                    final FixHeightListView listView = (FixHeightListView) contentView.findViewById(R.id.cluster_listview);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            
                            // Picking a row forwards that hotel to the listener and closes the
                            // popup; exceptions are swallowed so a bad row cannot break the map.
                            try {
                                Object item = adapter.getItem(position);
                                if (mOnHotelMarkerClick != null && item != null) {
                                    mOnHotelMarkerClick.onClick((Hotel) item);
                                    if (marker != null && marker.isInfoWindowShown()) {
                                        marker.hideInfoWindow();
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    });
                    return contentView;
                }else {
                    showCluster = false;
                }
            }
        }
        
        else if(obj instanceof HashMap<?, ?>){
            
            final HashMap<String, InnLocation> hashMap = (HashMap<String,InnLocation>)obj;
            
            if (hashMap.get("Destination") != null) {
                if (desMarker != null) {
                    // The title set by the destination option builder fills the popup; an empty
                    // title leaves the layout's own text.
                    View contentView = View.inflate(mContext, R.layout.layout_infowindow_destination,null);
                    TextView title_tv = (TextView) contentView.findViewById(R.id.des_name);
                    if (!TextUtils.isEmpty(marker.getTitle())) {
                        title_tv.setText(marker.getTitle());
                    }
                    return contentView;
                }
            }
            
            if (hashMap.get("Location") != null) {
                if (locMarker != null) {
                    View contentView = View.inflate(mContext, R.layout.layout_infowindow_location,null);
                    TextView title_tv = (TextView) contentView.findViewById(R.id.loc_address);
                    if (!TextUtils.isEmpty(marker.getTitle())) {
                        title_tv.setText(marker.getTitle());
                    }
                    // Each time the location window is built, it is scheduled to hide after 3
                    // seconds.
                    markerPointClear(marker,3000L);
                    return contentView;
                }
            }
        }

        // A non-null but invisible view stops the map from using getInfoContents or its default
        // window.
        View view = new View(mContext);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onInfoWindowClick(Marker marker) {
        Object obj = marker.getObject();
        if(obj instanceof Hotel){
            if (clusterHotels != null) {
                if (marker != null && marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
        }else if(obj instanceof HashMap<?, ?>){
            HashMap<String,InnLocation> hashMap = (HashMap<String,InnLocation>)obj;
            if(hashMap.get("Destination") != null){
                if(desMarker != null){
                    if(desMarker.isInfoWindowShown()){
                        desMarker.hideInfoWindow();
                    }
                    return ;
                }
            }
            
            if(hashMap.get("Location") != null){
                if(locMarker != null){
                    if(locMarker.isInfoWindowShown()){
                        locMarker.hideInfoWindow();
                    }
                    
                }
            }
        }
    
    }

    /**
     * Points with no horizontal gap are checked against the vertical threshold; otherwise the
     * slope angle chooses the threshold. At density 2 the thresholds are 80 px and 88 px: points
     * (0,0) and (60,30) are about 67 px apart at 0.46 radians, under 45 degrees, so 67 < 88
     * clusters them; (0,0) and (30,70) are about 76 px apart at 1.17 radians, so 76 < 80 clusters
     * them too.
     */
    private boolean isMarkerCluster(Point point1, Point point2) {
        double dis = getDistanceBetweenTwoPoints(point1.x, point1.y, point2.x, point2.y);
        float dx   = point1.x - point2.x;
        
        if(dx == 0){
            //经度差为0，即处于一条直线上
            if(dis  < dp2px(mContext, CLUSTER_DISTANCE_LONGITUDINAL))
               return true; 
        }else{
            double angle = Math.atan(Math.abs((point1.y - point2.y) / dx));
            
            if(angle >= Math.PI / 4 && dis < dp2px(mContext, CLUSTER_DISTANCE_LONGITUDINAL)){
                return true;
            }else if(angle < Math.PI / 4 && dis < dp2px(mContext, CLUSTER_DISTANCE_TRANSVERSE)){
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 40 dp at density 2.75 is 110.5,
     * giving 111.
     */
    public int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    
    /**
     * Plain Euclidean distance in screen pixels.
     */
    private double  getDistanceBetweenTwoPoints(double x1, double y1, double x2, double y2){
        return Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
    
    /**
     * A Handler created without a Looper binds to the calling thread's Looper, so this must be
     * called from a thread that has one, normally the UI thread. The delayed task checks the
     * window first and swallows errors from a marker that has since been destroyed.
     */
    public void markerPointClear(final Marker marker,long delayMills){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(marker != null && marker.isInfoWindowShown()){
                        marker.hideInfoWindow();
                    }
                } catch (Exception e) {
                }
            }
        }, delayMills);
    }
    
    /**
     * Starts the marker 100 pixels above the target on screen, converted back to a map position,
     * and moves it toward the target over 1500 ms. A bounce curve shapes the motion, and the task
     * re-posts itself every 25 ms until the curve value reaches 1.
     */
    public void markerPointJump(final Marker marker,final LatLng makeLatLng){
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection projection = mapview.getMap().getProjection();
        Point mMakePoint = projection.toScreenLocation(makeLatLng);
        mMakePoint.offset(0, -100);
        final LatLng startLatLng = projection.fromScreenLocation(mMakePoint);
        final Interpolator interpolator = new BounceInterpolator();
        
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = interpolator.getInterpolation((float)elapsed / 1500);
                // Linear mix of start and target weighted by the curve value: 0 leaves the marker
                // at the start point, 1 puts it on the target.
                double lng = t * makeLatLng.longitude + (1 - t) * startLatLng.longitude;   
                double lat = t * makeLatLng.latitude + (1 - t) * startLatLng.latitude;  
                marker.setPosition(new LatLng(lat, lng));
                
                if (t < 1.0) { 
                    handler.postDelayed(this, 25); 
                } 
            }
        });
        
    }

    /**
     * Receives the hotel chosen by a direct marker tap or by a row in the cluster popup.
     */
    public interface OnHotelMarkerClick {
        public void onClick(Hotel hotel);
    }
}
