/*
 * Stand-in for the phone's offline map API: a position.
 */
package com.nokia.mid.s40.sapi.io.maps.data;

public class GeoPoint {

    public double latitude;
    public double longitude;
    public float altitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
