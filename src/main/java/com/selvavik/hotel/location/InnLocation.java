/*
 * A serializable value object holding coordinates, fix details and address parts that are set and
 * read one field at a time. Two instances count as equal when their latitude and longitude match,
 * whatever their address, city or type, and hashCode is built from the same two numbers.
 */
package com.selvavik.hotel.location;

import java.io.Serializable;

/**
 * A position with the address parts the app shows. type: 1 located (GPS_TYPE), 2 a chosen city,
 * 3 a chosen place.
 */
public class InnLocation implements Serializable {

	/**
	 * A fixed serial version keeps data serialized earlier readable after the class changes shape.
	 */
	private static final long serialVersionUID = 1L;

	private double latitude;
	private double longitude;
	private float accuracy;
	private double altitude;
	private long time;
	private String city;
	private String address;
	private String shortAddress;
	private String cityCode;
	private String adCode;
	private int type;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public double getAltitude() {
		return altitude;
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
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

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShortAddress() {
		return shortAddress;
	}

	public void setShortAddress(String shortAddress) {
		this.shortAddress = shortAddress;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Leaves out accuracy, altitude, time and the two codes.
		return "InnLocation[lat=" + latitude + ", lng=" + longitude + ", city=" + city
				+ ", address=" + address + ", shortAddress=" + shortAddress + ", type=" + type + "]";
	}

	/** The same position: a geocoded answer matches the location it was asked for by its coordinates. */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof InnLocation)) {
			return false;
		}
		InnLocation other = (InnLocation) o;
		// Compared with ==, so NaN never equals itself, while 0.0 and -0.0 count as equal. Two
		// places with the same coordinates but different addresses are equal.
		return latitude == other.latitude && longitude == other.longitude;
	}

	@Override
	public int hashCode() {
		// Combines the hashes of both boxed coordinates as lat * 31 + lng, so swapping the two
		// values usually gives a different hash.
		return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode();
	}
}
