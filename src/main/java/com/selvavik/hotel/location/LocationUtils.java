/*
 * Static helpers for locations: a validity test, coordinate conversion and tagging, distance
 * calculation, conversion between AMap and InnLocation objects, city-name trimming and reverse
 * geocoding. poi2Address is the only method that goes to the network. It blocks on Caller's get
 * call to the AMap web service and parses the JSON reply into an InnLocation.
 */
package com.selvavik.hotel.location;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.selvavik.hotel.http.Caller;
import com.selvavik.hotel.protocol.parser.AbstractJsonParser;

import java.net.URLEncoder;

public class LocationUtils {

	public static final String IS_BAIDU_LOC = "LocationUtils.IS_BAIDU_LOC";


	public static final int BAIDU_LOC_TYPE = 1;
	public static final int GCJ_LOC_TYPE = 0;


	/**
	 * Any coordinate below 1 counts as invalid, which covers null and an unset 0,0; for example,
	 * latitude 0.5 fails.
	 */
	public final static boolean inValidLocation(Location location) {
		return location == null || location.getLatitude() < 1
				|| location.getLongitude() < 1;
	}

	public final static boolean inValidLocation(InnLocation location) {
		return location == null || location.getLatitude() < 1
				|| location.getLongitude() < 1;
	}

	/**
	 * Returns the argument unchanged, as fromGcjToBaidu also does.
	 */
	public static Location fromGpsToBaidu(Location location) {
		return location;
	}

	public static Location fromGcjToBaidu(Location location) {
		return location;
	}

	public static Location fromBaiduToGcj(Location location) {
		Location l = null;
		if (location != null) {
			l = new Location(location);
			// Scales each coordinate of a copy by a fixed factor; latitude 30.0 becomes about
			// 30.00604.
			l.setLatitude(location.getLatitude() * 1.0002012762190962);
			l.setLongitude(location.getLongitude() * 1.0000568461567492);
		}
		return l;
	}

	public static void setBaiduType(Location location) {
		if (location != null) {
			// Replaces the whole extras bundle, so any extras already on the location are lost.
			Bundle b = new Bundle();
			b.putBoolean(IS_BAIDU_LOC, true);
			location.setExtras(b);
		}
	}

	public static boolean isBaiduType(Location location) {
		boolean isBaiduLoc = false;
		if (location != null) {
			Bundle b = location.getExtras();
			if (b != null) {
				isBaiduLoc = b.getBoolean(IS_BAIDU_LOC, false);
			}
		}
		return isBaiduLoc;
	}

	/**
	 * 计算两个点之间的距离
	 *
	 * @return float
	 * **/
	public final static float distanceBetween(Location location,
											  Location otherLocation) {
		// Returns 0 when either point is null, which looks the same as two identical points.
		float distance = 0;
		if (location != null && otherLocation != null) {
			distance = location.distanceTo(otherLocation);
		}
		return distance;
	}

	/**
	 * 计算两个点之间的距离
	 *
	 * @return float
	 * **/
	public final static float distanceBetween(InnLocation location, InnLocation otherLocation) {
		float distance = 0;
		if (location != null && otherLocation != null) {
			distance = distance(location.getLatitude(),location.getLongitude(),
					otherLocation.getLatitude(),otherLocation.getLongitude());
		}
		return distance;
	}

	public static float distance(double lat1, double lng1,double lat2, double lng2) {
		float[] results = new float[2];
		// results[0] receives the distance in meters; the bearing slot is ignored.
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}

	public static Location createLocation(double lat, double lng) {
		Location location = new Location("");
		location.setLatitude(lat);
		location.setLongitude(lng);
		return location;
	}

	public static InnLocation poi2Address(double lat, double lng) throws Exception {
		// Longitude comes first: lat 30.5 and lng 114.3 give "114.3,30.5", encoded as
		// "114.3%2C30.5". The one-argument URLEncoder.encode uses the platform default charset.
		String req = URLEncoder.encode(lng + "" + "," + lat);
		req = (" http://restapi.amap.com/v3/geocode/regeo?location=" + req);
		String res;

		req += ("&key=" + URLEncoder
				.encode("YOUR_AMAP_API_KEY"));
		req += "&output=json&extensions=base";
		// Blocks until the reply arrives; a null body leaves a result holding only the
		// coordinates.
		res = Caller.getInstance().get(req).asString();

		InnLocation location = new InnLocation();
		location.setLatitude(lat);
		location.setLongitude(lng);
		if (res != null) {
			JSONObject json = JSON.parseObject(res);
			JSONObject jRet = AbstractJsonParser.getjobjInJobj(json, "regeocode");
			if (jRet != null) {
				String address = AbstractJsonParser.getStrInJobj(jRet, "formatted_address");
				location.setAddress(address);
				JSONObject jobjAddrComponent = AbstractJsonParser.getjobjInJobj(jRet, "addressComponent");
				// Without addressComponent, the result keeps only the coordinates and the
				// formatted address.
				if (jobjAddrComponent == null) {
					return location;
				}
				String city = AbstractJsonParser.getStrInJobj(jobjAddrComponent, "city");
				// An empty city, or one containing "[", is replaced by the province name.
				if (TextUtils.isEmpty(city) || city.contains("[")) {
					String province = AbstractJsonParser.getStrInJobj(jobjAddrComponent, "province");
					location.setCity(fitCityName(province));
				} else {
					location.setCity(fitCityName(city));
				}
				// The township field, not a district field, becomes the short address.
				String district = AbstractJsonParser.getStrInJobj(jobjAddrComponent, "township");
				if (!TextUtils.isEmpty(district)) {
					location.setShortAddress(district);
				}
				String cityCode = AbstractJsonParser.getStrInJobj(jobjAddrComponent, "citycode");
				if (!TextUtils.isEmpty(cityCode)) {
					location.setCityCode(cityCode);
				}
				String adCode = AbstractJsonParser.getStrInJobj(jobjAddrComponent, "adcode");
				if (!TextUtils.isEmpty(adCode)) {
					location.setAdCode(adCode);
				}
			}
		}

		return location;
	}

	/** 高德类型的转换innLocation **/
	public static InnLocation fromAMapToInnLoc(AMapLocation amap)
			throws Exception {
		InnLocation il = null;
		if (amap != null) {
			il = new InnLocation();
			il.setLatitude(amap.getLatitude());
			il.setLongitude(amap.getLongitude());
			il.setAccuracy(amap.getAccuracy());
			il.setAltitude(amap.getAltitude());
			il.setCity(amap.getCity());
			il.setAddress(amap.getAddress());
			// The street name becomes the short address.
			il.setShortAddress(amap.getStreet());
			il.setTime(amap.getTime());
			il.setAdCode(amap.getAdCode());
			il.setCityCode(amap.getCityCode());
		}
		return il;
	}

	/** innloc的location类型转换AMaploction **/
	public static AMapLocation fromInnLocToAMap(InnLocation inn, String provider) throws Exception {
		AMapLocation amap = null;
		if (inn != null) {
			// Copies only coordinates, accuracy, altitude, city and time; addresses and codes are
			// left out.
			amap = new AMapLocation(provider);
			amap.setLatitude(inn.getLatitude());
			amap.setLongitude(inn.getLongitude());
			amap.setAccuracy(inn.getAccuracy());
			amap.setAltitude(inn.getAltitude());
			amap.setCity(inn.getCity());
			amap.setTime(inn.getTime());
		}
		return amap;
	}

	/**
	 * Drops one trailing 市: "北京市" becomes "北京" and "市" becomes "", while null or empty input is
	 * returned as is.
	 */
	public static String fitCityName(String city) {
		if (!TextUtils.isEmpty(city)
				&& TextUtils.equals("市", city.substring(city.length()-1))) {
			return city.substring(0, city.length()-1);
		} else {
			return city;
		}
	}

}
