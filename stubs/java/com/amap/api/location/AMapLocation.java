// Stand-in for AMap's AMapLocation (location SDK not served): an android.location.Location with
// the extra facts the app reads: error code (0 = a fix), city, address, street, area and city codes
// (filled from android.location.Geocoder when it knows them).
package com.amap.api.location;

import android.location.Location;

/**
 * getAdCode and getCityCode always return null in this stub, since nothing sets them, while AMap's
 * SDK fills both from each location result.
 */
public class AMapLocation extends Location {
    private int errorCode;
    private String city;
    private String address;
    private String street;
    private String adCode;
    private String cityCode;

    public AMapLocation(String provider) {
        super(provider);
    }

    AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }

    public String getStreet() {
        return street;
    }

    void setStreet(String street) {
        this.street = street;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    @Override
    public String toString() {
        return "AMapLocation[errorCode=" + errorCode + ", city=" + city + ", address=" + address + ", " + super.toString() + "]";
    }
}
