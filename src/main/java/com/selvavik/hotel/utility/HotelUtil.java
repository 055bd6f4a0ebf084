/*
 * Filters, sorts, trims and measures lists of Hotel objects for a hotel list and its AMap map
 * view. funnelHotels passes each hotel through the filter groups in matchFunnel, and sort orders a
 * copy by a sort label, always placing higher-status hotels first. The caculateHotelDistance
 * overloads write distances into each hotel; the "距离优先" sort and hotelSort later read those
 * distances back, so distances must be computed first. The remaining helpers pick which hotels
 * appear on the map and build the LatLngBounds the camera should show, either from hotel
 * coordinates or from screen positions through a Projection.
 */
package com.selvavik.hotel.utility;

import android.graphics.Point;
import android.text.TextUtils;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationUtils;
import com.selvavik.hotel.model.FunnelForm;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.tinker.util.InnmallAppContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HotelUtil {

    /**
     * 漏斗筛选,过滤酒店列表,并返回过滤后的列表
     * param  hotels:要过滤的酒店列表 funnels:漏斗列表
     */
    public static ArrayList<Hotel> funnelHotels(ArrayList<Hotel> hotels, HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> funnels){
        // A null or empty input gives a fresh empty list. With no filter groups, the caller's own
        // list instance is returned. Otherwise a new list is built, and the input list is never
        // changed.
        if (hotels == null || (hotels != null && hotels.size() <= 0)){
            return new ArrayList<Hotel>(0);
        }else if(funnels == null || (funnels != null && funnels.size() <= 0)){
            return hotels;
        }
        ArrayList<Hotel> resultHotels = new ArrayList<Hotel>();
        for (Hotel hotel : hotels){
            if (matchFunnel(hotel, funnels)){
                resultHotels.add(hotel);
            }
        }
        return resultHotels;
    }
    /**
     * A hotel is kept only if it passes every group in the map (AND across groups); the map keys
     * are not read. A null hotel or an empty map counts as a match.
     */
    private static boolean matchFunnel(Hotel hotel, HashMap<Integer, ArrayList<FunnelForm.FunnelItem>> funnels){
        if (hotel == null || funnels == null || funnels.size() <= 0){
            return true;
        }
        boolean isMatch = true;
        for (ArrayList<FunnelForm.FunnelItem> value : funnels.values()){
            if (!matchFunnel(hotel, value)){
                isMatch = false;
                break;
            }
        }
        return isMatch;
    }
    /**
     * Within one group the item types behave differently. A type 0 or type 2 item rejects the
     * hotel on a mismatch and otherwise moves on to the next item. Type 1, 3 and 5 items accept
     * the hotel on the first match (OR within the group) and reject it only when the last item
     * also fails. Any other type rejects the hotel outright. Any exception, such as a malformed
     * key, makes the hotel pass.
     */
    private static boolean matchFunnel(Hotel hotel, ArrayList<FunnelForm.FunnelItem> funnels){
        if (hotel == null || funnels == null || funnels.size() <= 0){
            return true;
        }
        try {
            int len = funnels.size();
            FunnelForm.FunnelItem funnelItem = null;
            for (int i = 0; i < len; i++){
                funnelItem = funnels.get(i);
                int type = funnelItem.getType();
                switch (type){
                    // The key has the form "min-max" and both bounds are inclusive. With
                    // "200-400", hotels at 200 and at 400 both pass. getMinPrice has any "￥" and
                    // "起" removed before parsing; other non-digit text makes parsing throw, and the
                    // hotel is then kept.
                    case 0: String[] priceString = funnelItem.getKey().split("-");
                        int minPrice = Integer.parseInt(priceString[0]);
                        int maxPrice = Integer.parseInt(priceString[1]);
                        int hotelMinPrice = Integer.parseInt(hotel.getMinPrice().replace("￥", "").replace("起", ""));
                        boolean needBreak = false;
                        if (hotelMinPrice < minPrice || hotelMinPrice > maxPrice){
                            needBreak = true;
                        }
                        if (needBreak){
                            return false;
                        }
                        break;
                    // The key is matched as a substring of the hotel's rt text. If no item
                    // matches, only the check at i == len - 1 rejects the hotel, so an unmatched
                    // type 1 item that is not last lets the loop continue.
                    case 1:  String leaveTime = funnelItem.getKey();
                        String checkinTime = hotel.getRt();
                        if (TextUtils.isEmpty(checkinTime)){
                            return false;
                        }else if (!TextUtils.isEmpty(leaveTime) && checkinTime.contains(leaveTime)){
                            return true;
                        }else{
                            if (i == len - 1){
                                return false;
                            }
                        }
                        break;
                    // Only the keys "wf", "sw" and "pk" are checked against the hotel's sv text.
                    // Any other key passes, but a hotel whose sv is empty is rejected whatever the
                    // key.
                    case 2:  String servers = funnelItem.getKey();
                        String hotelServers = hotel.getSv();
                        if (TextUtils.isEmpty(hotelServers)){
                            return false;
                        }else if(TextUtils.equals(servers, "wf")){
                            if (!hotelServers.contains("wf")){
                                return false;
                            }
                        }else if(TextUtils.equals(servers, "sw")){
                            if (!hotelServers.contains("sw")){
                                return false;
                            }
                        }else if(TextUtils.equals(servers, "pk")){
                            if (!hotelServers.contains("pk")){
                                return false;
                            }
                        }
                        break;
                    // The direction is reversed from case 1. Here the hotel's brand must appear
                    // inside the funnel key, not the key inside the hotel field.
                    case 3:  String brand = hotel.getBrand();
                        if (TextUtils.isEmpty(brand)){
                            return false;
                        }else if (!TextUtils.isEmpty(funnelItem.getKey()) && funnelItem.getKey().contains(brand)){
                            return true;
                        }else{
                            if (i == len - 1){
                                return false;
                            }
                        }
                        break;
                    case 5:  String typeKey = funnelItem.getKey();
                        String hTypeKey = hotel.getPt();
                        if (TextUtils.isEmpty(hTypeKey)){
                            return false;
                        }else if (!TextUtils.isEmpty(typeKey) && hTypeKey.contains(typeKey)){
                            return true;
                        }else{
                            if (i == len - 1){
                                return false;
                            }
                        }
                        break;
                    // A group holding an item of an unlisted type, such as 4, rejects every hotel
                    // that reaches that item.
                    default:
                        return false;
                }
            }
        } catch (Exception e) {
        }
        // This is reached when the loop ends without returning, for example when every item was
        // type 0 or type 2 and all passed, or when an exception was swallowed.
        return true;
    }
    /**
     * 根据不同的排序关键字 对酒店列表进行排序
     */
    public static ArrayList<Hotel> sort(String key, ArrayList<Hotel> hotels){
        // Only the four labels below reorder hotels. The sort runs on a copy, so if a comparator
        // throws (for example on a price that is not a number), the untouched original list is
        // returned.
        if (hotels == null || (hotels != null && hotels.size() == 0)){
            return new ArrayList<Hotel>(0);
        }else if(TextUtils.isEmpty(key)){
            return hotels;
        }
        try {
            ArrayList<Hotel> resultHotels = new ArrayList<Hotel>(hotels.size());
            if (TextUtils.equals(key, "低价优先")){
                resultHotels.addAll(hotels);
                Collections.sort(resultHotels, new Comparator<Hotel>() {
                    @Override
                    public int compare(Hotel lhs, Hotel rhs) {
                        // Status dominates every sort. A higher getStatus value sorts earlier, so
                        // available hotels stay ahead of the rest whatever the price.
                        int status = lhs.getStatus() - rhs.getStatus();
                        if (status > 0){
                            return -1;
                        }else if (status < 0){
                            return 1;
                        }
                        String lPrice = lhs.getMinPrice();
                        String rPrice = rhs.getMinPrice();
                        // A hotel with an empty price goes after one with a price, and two empty
                        // prices tie.
                        if (TextUtils.isEmpty(lPrice)){
                            if (TextUtils.isEmpty(rPrice)){
                                return 0;
                            }else{
                                return 1;
                            }
                        }else{
                            if (TextUtils.isEmpty(rPrice)){
                                if (TextUtils.isEmpty(lPrice)){
                                    return 0;
                                }else{
                                    return -1;
                                }
                            }else{
                                lPrice = lPrice.replace("￥", "");
                                lPrice = lPrice.replace("起", "");
                                rPrice = rPrice.replace("￥", "");
                                rPrice = rPrice.replace("起", "");
                                int lLowPrice = Integer.parseInt(lPrice);
                                int rLowPrice = Integer.parseInt(rPrice);
                                // Prices are compared as integers in ascending order. For example,
                                // "￥150起" becomes 150, and against 300 it returns -150, so it
                                // sorts first.
                                return lLowPrice - rLowPrice;
                            }
                        }
                    }
                });
            }else if(TextUtils.equals(key, "高价优先")){
                resultHotels.addAll(hotels);
                Collections.sort(resultHotels, new Comparator<Hotel>() {
                    @Override
                    public int compare(Hotel lhs, Hotel rhs) {
                        int status = lhs.getStatus() - rhs.getStatus();
                        if (status > 0){
                            return -1;
                        }else if (status < 0){
                            return 1;
                        }
                        // This uses the same empty-price rule as the ascending comparator. Empty
                        // prices still go last, not first.
                        String lPrice = lhs.getMinPrice();
                        String rPrice = rhs.getMinPrice();
                        if (TextUtils.isEmpty(lPrice)){
                            if (TextUtils.isEmpty(rPrice)){
                                return 0;
                            }else{
                                return 1;
                            }
                        }else{
                            if (TextUtils.isEmpty(rPrice)){
                                if (TextUtils.isEmpty(lPrice)){
                                    return 0;
                                }else{
                                    return -1;
                                }
                            }else{
                                lPrice = lPrice.replace("￥", "");
                                lPrice = lPrice.replace("起", "");
                                rPrice = rPrice.replace("￥", "");
                                rPrice = rPrice.replace("起", "");
                                int lLowPrice = Integer.parseInt(lPrice);
                                int rLowPrice = Integer.parseInt(rPrice);
                                // The operands are swapped to give descending order. With 300 and
                                // 150 this returns -150, so 300 sorts first.
                                return rLowPrice - lLowPrice;
                            }
                        }
                    }
                });
            }else if(TextUtils.equals(key, "距离优先")){
                resultHotels.addAll(hotels);
                Collections.sort(resultHotels, new Comparator<Hotel>() {
                    @Override
                    public int compare(Hotel lhs, Hotel rhs) {
                        int status = lhs.getStatus() - rhs.getStatus();
                        if (status > 0){
                            return -1;
                        }else if (status < 0){
                            return 1;
                        }
                        // The distance difference is cast to int after subtraction, so distances
                        // less than 1 apart compare as equal. For example, 2.3 and 2.9 give
                        // (int)(-0.6) = 0.
                        return (int)(lhs.getDistance() - rhs.getDistance());
                    }
                });
            }else if(TextUtils.equals(key, "好评优先")){
                resultHotels.addAll(hotels);
                Collections.sort(resultHotels, new Comparator<Hotel>() {
                    @Override
                    public int compare(Hotel lhs, Hotel rhs) {
                        int status = lhs.getStatus() - rhs.getStatus();
                        if (status > 0){
                            return -1;
                        }else if (status < 0){
                            return 1;
                        }
                        // The score strings are compared lexicographically, in descending order,
                        // without being parsed. "4.8" sorts before "4.5". A hotel with an empty
                        // score sorts last.
                        String lScore = lhs.getScore();
                        String rScore = rhs.getScore();
                        if (TextUtils.isEmpty(rScore)){
                            if (TextUtils.isEmpty(lScore)){
                                return 0;
                            }else{
                                return -1;
                            }
                        }else if (TextUtils.isEmpty(lScore)){
                            if (TextUtils.isEmpty(rScore)){
                                return 0;
                            }else{
                                return 1;
                            }
                        }else{
                            return rScore.compareTo(lScore);
                        }
                    }
                });
            }else{
                //智能排序及其他关键字以服务器返回的顺序为准
                return hotels;
            }
            return resultHotels;
        } catch (Exception e) {
            return hotels;
        }
    }

    /**
     * 计算与指定城市或定位城市的距离
     */
    public static void caculateHotelDistance(List<Hotel> hotels, double compareLat, double compareLnt, String preSelectCity){
        // Two values are set per hotel. distance is always measured to the given comparison point.
        // distanceFromMe is measured to the device location only when a preselected city is given
        // and the location has a city and positive coordinates; otherwise it is set to 0.
        // distanceType is 0 only when the preselected city equals the location's city, and 1 in
        // every other case.
        if (hotels != null && hotels.size() > 0){
            for (Hotel hotel : hotels){
                InnLocation location = InnmallAppContext.locationProvider.getLocation();
                if (TextUtils.isEmpty(preSelectCity) || location == null || TextUtils.isEmpty(location.getCity()) ||
                        location.getLatitude() <= 0 || location.getLongitude() <= 0){
                    hotel.setDistanceFromMe(0);
                    hotel.setDistanceType(1);
                }else{
                    hotel.setDistanceFromMe(LocationUtils.distance(hotel.getLat(), hotel.getLnt(), location.getLatitude(), location.getLongitude()));
                    hotel.setDistanceType(TextUtils.equals(preSelectCity, location.getCity()) ? 0 : 1);
                }
                hotel.setDistance(LocationUtils.distance(hotel.getLat(), hotel.getLnt(), compareLat, compareLnt));
            }
        }
    }
    /**
     * This overload updates only distance, which is what the distance sorts read. It leaves
     * distanceFromMe and distanceType as they were.
     */
    public static void caculateHotelDistance(List<Hotel> hotels, double compareLat, double compareLnt){
        if (hotels != null && hotels.size() > 0){
            for (Hotel hotel : hotels){
                hotel.setDistance(LocationUtils.distance(hotel.getLat(), hotel.getLnt(), compareLat, compareLnt));
            }
        }
    }

    /**
     * 地图最多显示前10个酒店
     */
    public static ArrayList<Hotel> getMapHotels(ArrayList<Hotel> hotels) {
        // A list of 10 or fewer is returned as the same instance. A longer list yields a new list
        // holding its first 10 entries in list order, not the 10 nearest.
        if (hotels != null && hotels.size() > 10) {
            ArrayList<Hotel> mapHotels = new ArrayList<>(10);
            int i = 0;
            while (i < 10) {
                mapHotels.add(hotels.get(i));
                i++;
            }
            hotels = mapHotels;
        }
    return hotels;
}
    /**
     * 拷贝Hotel
     */
    public static ArrayList<Hotel> copyHotels(ArrayList<Hotel> hotels){
        // The result is a new list holding the same Hotel references, so changes to a hotel are
        // seen through both lists. A null input gives null, not an empty list.
        ArrayList<Hotel> tempHotels = null;
        if (hotels != null){
            tempHotels = new ArrayList<Hotel>();
            for (Hotel hotel : hotels){
                tempHotels.add(hotel);
            }
        }
        return tempHotels;
    }

    /**
     * A screen pixel offset, used in Point.offset, that pads the map bounds around a lone hotel so
     * the camera does not zoom in onto a single point.
     */
    public static final int MAP_MARKER_RADIO=200;
    /**
     * 移除距离定位点超过指定公里数的酒店
     */
    public static ArrayList<Hotel> killOutOfBounds(InnLocation mLocation, ArrayList<Hotel> mHotels, float distance) {
        // The caller's list is changed in place through its iterator and then returned. The
        // LocationUtils.distance result is divided by 1000 before comparison: 3500 becomes 3.5,
        // which exceeds a distance of 3, so that hotel is removed. Hotels with no positive
        // coordinates, and null entries, are kept. An invalid location or a distance of 0 or less
        // leaves the list unchanged.
        if (Util.getListSize(mHotels) > 0 && mLocation != null && mLocation.getLatitude() > 0
                && mLocation.getLongitude() > 0 && distance > 0) {
            Iterator<Hotel> iterator = mHotels.iterator();
            while (iterator.hasNext()) {
                Hotel hotel = iterator.next();
                if (hotel != null && hotel.getLat() > 0 && hotel.getLnt() > 0) {
                    float jlValue = LocationUtils.distance(mLocation.getLatitude(), mLocation.getLongitude(),
                            hotel.getLat(), hotel.getLnt()) / 1000;

                    if (jlValue > distance) {
                        iterator.remove();
                    }
                }
            }
        }
        return mHotels;
    }
    /**
     * 设置地图显示可见范围
     */
    public static LatLngBounds getHotelsLatLngBounds(ArrayList<Hotel> hotels, Projection projection){
        // Only the first 10 hotels, the same set that getMapHotels would give, shape the bounds.
        // Hotels without positive coordinates add no point, and an empty input returns null.
        if (hotels != null && hotels.size() > 0){
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            //地图最多显示前10个酒店
            if (hotels.size() > 10){
               ArrayList<Hotel> mapHotels = new ArrayList<Hotel>(10);
                for (int i = 0; i < 10; i++){
                    mapHotels.add(hotels.get(i));
                }
                hotels = mapHotels;
            }
            for (Hotel hotel : hotels){
                if (hotel.getLat() > 0 && hotel.getLnt() > 0){
                    builder.include(new LatLng(hotel.getLat(), hotel.getLnt()));
                }
            }
            // When at most two hotels remain, the bounds are widened around the first hotel only.
            // Screen y grows downward, so topPoint moves 200 px left and down and bottomPoint
            // moves 200 px right and up. Together they add a square about 400 px across, centred
            // on that hotel, at the current zoom.
            if (projection != null && hotels.size() <= 2){
                Hotel hotel = hotels.get(0);
                if (hotel != null && hotel.getLat() > 0 && hotel.getLnt() > 0){
                    Point topPoint = projection.toScreenLocation(new LatLng(hotel.getLat(), hotel.getLnt()));
                    Point bottomPoint = projection.toScreenLocation(new LatLng(hotel.getLat(), hotel.getLnt()));
                    topPoint.offset(-MAP_MARKER_RADIO, MAP_MARKER_RADIO);
                    bottomPoint.offset(MAP_MARKER_RADIO, -MAP_MARKER_RADIO);
                    builder.include(projection.fromScreenLocation(topPoint));
                    builder.include(projection.fromScreenLocation(bottomPoint));
                }
            }
            return builder.build();
        }else{
            return null;
        }
    }

    /**
     * This works the same way as the overload above, but it also adds the user's position, so the
     * camera frames both the nearby hotels and the user.
     */
    public static LatLngBounds getHotelsLatLngBounds(ArrayList<Hotel> hotels, InnLocation currentLocation, Projection projection){
        if (hotels != null && hotels.size() > 0){
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            //地图最多显示前10个酒店
            if (hotels.size() > 10){
                ArrayList<Hotel> mapHotels = new ArrayList<Hotel>(10);
                for (int i = 0; i < 10; i++){
                    mapHotels.add(hotels.get(i));
                }
                hotels = mapHotels;
            }
            for (Hotel hotel : hotels){
                if (hotel.getLat() > 0 && hotel.getLnt() > 0){
                    builder.include(new LatLng(hotel.getLat(), hotel.getLnt()));
                }
            }
            if (projection != null && hotels.size() <= 2){
                Hotel hotel = hotels.get(0);
                if (hotel != null && hotel.getLat() > 0 && hotel.getLnt() > 0){
                    Point topPoint = projection.toScreenLocation(new LatLng(hotel.getLat(), hotel.getLnt()));
                    Point bottomPoint = projection.toScreenLocation(new LatLng(hotel.getLat(), hotel.getLnt()));
                    topPoint.offset(-MAP_MARKER_RADIO, MAP_MARKER_RADIO);
                    bottomPoint.offset(MAP_MARKER_RADIO, -MAP_MARKER_RADIO);
                    builder.include(projection.fromScreenLocation(topPoint));
                    builder.include(projection.fromScreenLocation(bottomPoint));
                }
            }
            if (currentLocation != null) {
                // The location's coordinates are included as given. Unlike the hotel points, they
                // are not checked for being positive.
                builder.include(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            }
            return builder.build();
        }else{
            return null;
        }
    }

    /**
     * 按距离从近到远排序酒店
     */
    public static void hotelSort(ArrayList<Hotel> hotels){
        // The caller's list is sorted in place by the distance field, nearest first. The same int
        // truncation applies as in the "距离优先" comparator, so distances within 1 of each other keep
        // their relative order, since Collections.sort is stable.
        Collections.sort(hotels, new Comparator<Hotel>() {
            @Override
            public int compare(Hotel lhs, Hotel rhs) {
                return (int)(lhs.getDistance() - rhs.getDistance());
            }
        });
    }
    public static String getGroupId(Hotel hotel){
        // The result is the first three characters of the hotel's hid, and only when hid is longer
        // than 3. "123456" gives "123", while a hid of exactly three characters gives null.
        if (hotel != null && !TextUtils.isEmpty(hotel.getHid())){
            String hid = hotel.getHid();
            if (hid.length() > 3){
                return hid.substring(0, 3);
            }
        }
        return null;
    }
    /**
     * This follows the same rule, applied to a bare hid string.
     */
    public static String getGroupId(String hid){
        if (!TextUtils.isEmpty(hid) && hid.length() > 3){
            return hid.substring(0, 3);
        }
        return null;
    }
    public static boolean isDirectlyRegion(String hcity){
        // Returns true only for these six exact code strings; any other value, including null,
        // gives false.
        return TextUtils.equals(hcity, "010") || TextUtils.equals(hcity, "021") || TextUtils.equals(hcity, "022")
                || TextUtils.equals(hcity, "023") || TextUtils.equals(hcity, "1852") || TextUtils.equals(hcity, "1853");
    }
    /**
     * 用详情中的房型组状态与最低价更新列表中的酒店，价格为空或不大于0时标记为满房
     */
    public static void hoteldetailFillHotelList(Hotel tempHotel, Hotel hotel){
        // The detail result's room group from hotel is copied onto tempHotel as a status and a
        // price description. tempHotel is left untouched when either hotel is null or when there
        // is no room group.
        if (tempHotel != null && hotel != null){
            HotelDetailResult.RoomGroup roomGroup = hotel.getRoomGroup();
            if (roomGroup != null){
                int status = roomGroup.getStatus();
                String minPrice = roomGroup.getMpd();
                try {
                    if (!TextUtils.isEmpty(minPrice)){
                        float fMinPrice = -1;
                        int start = -1;
                        int end = -1;
                        // The number is cut out between a leading "￥" and a trailing "起". "￥268起"
                        // gives substring(1, 4) = "268", and "￥268" gives substring(1, 4) as well.
                        // Text without a leading "￥" keeps start at -1, so substring throws and
                        // the room group's own status and price text are used unchanged.
                        if (minPrice.charAt(0) == '￥'){
                            start = 1;
                        }
                        if (minPrice.charAt(minPrice.length() - 1) == '起'){
                            end = minPrice.length() - 1;
                        }
                        if (start > 0 && end < 0){
                            end = minPrice.length();
                        }
                        fMinPrice = Float.parseFloat(minPrice.substring(start, end));
                        // A parsed price of 0 or below, like an empty price, marks the hotel as
                        // full: status 0 and the "满房" text.
                        if (fMinPrice <= 0){
                            status = 0;
                            minPrice = "满房";
                        }
                    }else{
                        status = 0;
                        minPrice = "满房";
                    }
                } catch (Exception e) {
                }
                tempHotel.setStatus(status);
                tempHotel.setMinPriceDesc(minPrice);
            }
        }
    }
  /**
   * 根据与用户当前位置的距离筛选酒店：
   * 1.2公里以内的酒店不少于3家时返回这些酒店；
   * 否则2.8公里以内的酒店不少于3家时返回这些酒店；
   * 否则4.5公里以内的酒店不少于3家时返回这些酒店；
   * 都不满足时返回原列表。
   * @param hotels
   * @param currentLocation
   * @return
   */
  public static ArrayList<Hotel> getHotelsForDistance(ArrayList<Hotel> hotels, InnLocation currentLocation){
      // The three lists are nested, since a hotel within 1200 m is also counted at 2800 m and 4500
      // m. The smallest radius holding at least 3 hotels wins. For example, hotels at 1.0, 2.0,
      // 2.5 and 3.0 km give counts of 1, 3 and 4, so the three within 2800 m are returned. A null
      // list or location, or fewer than 3 hotels within 4500 m, returns the input list itself.
      if (hotels != null && currentLocation != null) {
          ArrayList<Hotel> tempHotels1 = new ArrayList<Hotel>();
          ArrayList<Hotel> tempHotels2 = new ArrayList<Hotel>();
          ArrayList<Hotel> tempHotels3 = new ArrayList<Hotel>();
          int count1=0;
          int count2=0;
          int count3=0;

          for (Hotel hotel : hotels) {
        	  if (isHotelsNeedZoom(hotel,currentLocation,1200)){
                      tempHotels1.add(hotel);
                      count1++;
              }
        	  if (isHotelsNeedZoom(hotel,currentLocation,2800)) {
                  tempHotels2.add(hotel);
                  count2++;
          }
        	  if (isHotelsNeedZoom(hotel,currentLocation,4500)) {
                  tempHotels3.add(hotel);
                  count3++;
          }
          }

          if (count1>=3)
          {
        	  return tempHotels1;

          }
          if (count2>=3)
          {

        	  return tempHotels2;
          }
          if (count3>=3)
          {
        	  return tempHotels3;

          }

      }

      return hotels;
  }
  /**
   * 取出距离用户当前位置15公里以内的酒店（最多10个）；没有时返回原列表。
   * 
   * @param hotels
   * @param currentLocation
   * @return
   */
  public static ArrayList<Hotel>getExpandHotelDistance(ArrayList<Hotel> hotels, InnLocation currentLocation){
      // If at least one hotel lies within 15000 m, the result is the first 10 of those in list
      // order, through getMapHotels. If none qualifies, the input list instance is returned
      // unchanged.
      if (hotels != null && currentLocation != null) {
          ArrayList<Hotel> tempHotels = new ArrayList<Hotel>();
          int count=0;
          for (Hotel hotel : hotels) {
      		    if (isHotelsNeedZoom(hotel,currentLocation,15000)) {
                    tempHotels.add(hotel);
                    count++;
            }
          }
          if (count>=1)
        	  
        	hotels= getMapHotels(tempHotels);

      }

      return hotels;
  }
  public static boolean isHotelsNeedZoom( Hotel hotel, InnLocation currentLocation,int ranges){
         // The distance comes from AMapUtils.calculateLineDistance, a straight-line distance in
         // metres, and the limit is inclusive: exactly ranges metres counts. A hotel or location
         // without positive coordinates never qualifies.
         if (hotel.getLat() > 0 && hotel.getLnt() > 0 && currentLocation.getLatitude() > 0 && currentLocation.getLongitude() > 0 ){
             float distance = AMapUtils.calculateLineDistance(new LatLng(hotel.getLat(), hotel.getLnt()), new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
             if (distance <= ranges){
                 return true;
             }
         }
         return false;
 }
  /**
   * 以用户位置为中心，按最后一个酒店的屏幕偏移对称构造可见范围
   * 
   */
  public static LatLngBounds getHotelsCenterLatLngBounds(ArrayList<Hotel> hotels, InnLocation currentLocation,Projection projection){
	   // The box is centred on the user's screen point, with half-widths equal to the pixel
	   // offsets to the last hotel in the list. If the user is at (500, 800) and the hotel is at
	   // (650, 700), the offsets are 150 and 100. The southwest corner is then screen (350, 900),
	   // left and below because screen y grows downward, and the northeast corner is (650, 700).
	   // The result is null when any input is missing.
	   if (hotels != null && hotels.size() > 0 && currentLocation!=null && projection!=null) {
		   Hotel hotel = hotels.get(hotels.size() - 1);
		   Point dhPoint = projection.toScreenLocation(new LatLng(hotel.getLat(),hotel.getLnt()));
		   int dxHotelX=dhPoint.x;
	       int dyHotelY=dhPoint.y;
	       Point userPoint = projection.toScreenLocation(new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude()));
		   int dxUserX=userPoint.x;
		   int dyUserY=userPoint.y;
		   
	       int offsetx=Math.abs(dxUserX-dxHotelX);
	       int offsety=Math.abs(dyUserY-dyHotelY);
	     
	       LatLng southwest=projection.fromScreenLocation(new Point(dxUserX-offsetx,dyUserY+offsety));
	       LatLng northeast=projection.fromScreenLocation(new Point(dxUserX+offsetx,dyUserY-offsety));
		   LatLngBounds bounds=new LatLngBounds(southwest, northeast);
		
		 return bounds;
	  }
	    return null;
 
  }
}
