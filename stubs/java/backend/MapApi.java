/* Part of the backend replacement: the map vendor's web service that the app asks by its own host
 * (restapi.amap.com, reached through this server as the HTTP proxy): the place search
 * /v3/place/text (task/SearchByMapTask) and the reverse geocoder /v3/geocode/regeo
 * (location/LocationUtils.poi2Address), answered from the seed's places and hotels with the fields
 * that MapAdWord and poi2Address read. */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static backend.Backend.o;

class MapApi {

    static void register(final Backend b) {
        final State s = b.state;

        // places and hotels of the city whose name holds the keyword, at most "offset" of them
        b.route("/v3/place/text", r -> {
            String kw = r.p("keywords");
            JSONObject city = s.city(r.p("city"));
            JSONArray pois = new JSONArray();
            if (city != null && kw.length() > 0) {
                String cn = city.getString("cityName");
                for (Object x : s.arr("places")) {
                    JSONObject p = (JSONObject) x;
                    if (p.getString("city").equals(cn) && p.getString("name").contains(kw)) {
                        pois.add(poi(city, p.getString("name"), p.getString("type"), p.getString("address"), p.getString("district"),
                                p.getDoubleValue("lat"), p.getDoubleValue("lnt")));
                    }
                }
                for (JSONObject h : s.hotels) {
                    if (h.getString("city").equals(cn) && h.getString("name").contains(kw)) {
                        pois.add(poi(city, h.getString("name"), "住宿服务;宾馆酒店;酒店", h.getString("address"), "",
                                h.getDoubleValue("lat"), h.getDoubleValue("lnt")));
                    }
                }
            }
            // Only "offset" limits the result here and "page" is never read, so every call returns
            // the first matches, whereas the AMap place search pages through its results by
            // "page".
            int max = r.i("offset", 10);
            while (pois.size() > max) {
                pois.remove(pois.size() - 1);
            }
            b.log("MAP place " + kw + " in " + r.p("city") + ": " + pois.size());
            return new Backend.Envelope(o("status", "1", "info", "OK", "infocode", "10000", "count", String.valueOf(pois.size()),
                    "pois", pois));
        });

        // the address, district and city of the seed place nearest to "lng,lat"
        b.route("/v3/geocode/regeo", r -> {
            String[] ll = r.p("location").split(",");
            double lng = Double.parseDouble(ll[0]);
            double lat = Double.parseDouble(ll[1]);
            JSONObject near = null;
            double best = Double.MAX_VALUE;
            for (Object x : s.arr("places")) {
                JSONObject p = (JSONObject) x;
                double d = Math.pow(p.getDoubleValue("lat") - lat, 2) + Math.pow(p.getDoubleValue("lnt") - lng, 2);
                if (d < best) {
                    best = d;
                    near = p;
                }
            }
            JSONObject city = s.city(near.getString("city"));
            b.log("MAP regeo " + lat + "," + lng + ": " + near.getString("address"));
            // Both "citycode" and "adcode" get the seed city's geocode here, whereas AMap gives
            // the telephone area code as citycode and the administrative division code as adcode.
            return new Backend.Envelope(o("status", "1", "info", "OK", "infocode", "10000",
                    "regeocode", o("formatted_address", near.getString("address"),
                            "addressComponent", o("city", near.getString("city") + "市",
                                    "district", near.getString("district"), "township", near.getString("district"),
                                    "citycode", city.getString("geocode"), "adcode", city.getString("geocode")))));
        });
    }

    private static JSONObject poi(JSONObject city, String name, String type, String address, String district, double lat, double lnt) {
        return o("id", Integer.toHexString((name + lat).hashCode()), "name", name, "type", type, "address", address,
                "location", lnt + "," + lat, "cityname", city.getString("cityName") + "市", "adname", district);
    }
}
