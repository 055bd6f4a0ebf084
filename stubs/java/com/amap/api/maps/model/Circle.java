// Stand-in for AMap's Circle (maps SDK not served): a circle kept in the AMap's list with the
// options it was added with.
package com.amap.api.maps.model;

/**
 * Nothing is drawn for it, unlike an AMap Circle.
 */
public final class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }
}
