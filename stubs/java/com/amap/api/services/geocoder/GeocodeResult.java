// Stand-in for AMap's GeocodeResult (search SDK not served): the result type of a forward
// geocode; the app runs none, so it carries nothing.
package com.amap.api.services.geocoder;

public class GeocodeResult {
    GeocodeResult() {
    }
}
