/*
 * Contract for a location source as LocationProviderProxy drives it: start, request, poll
 * getLocation, then stop. The byte constants tag the coordinate system of a location.
 */
package com.selvavik.hotel.location;

public interface HuoliLocationProvider {
	public void start();

	public void stop();

	public void destroy();

	public InnLocation getLastLocation();

	public InnLocation getLocation();

	public void onPrepareRequest();

	public void onRequestSuccess();

	public void requestLocation();

	public boolean isRequestSuccess();

	public final static String TYPE_KEY = "type";

	public final static byte GPS_TYPE = 1;

	public final static byte GCJ_TYPE = 2;
}
