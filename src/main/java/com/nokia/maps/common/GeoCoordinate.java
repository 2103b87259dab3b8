/*
 * Holds latitude and longitude in degrees and altitude in meters as mutable fields, with no range
 * checks or wrapping. Distance is delegated to a shared static helper.
 */
package com.nokia.maps.common;

import unnamed.GeoCache;

/**
 * A position in degrees of latitude and longitude, with an altitude in meters.
 */
public class GeoCoordinate {

    private double latitude;
    private double longitude;
    private float altitude;

    /**
     * Leaves all three values at zero.
     */
    public GeoCoordinate() {
    }

    public GeoCoordinate(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * GeoBoundingBox, MapDisplayState and the map objects keep the reference they were given, so
     * changing a coordinate in place also changes what they hold.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    /**
     * Great-circle distance in meters.
     */
    public double distanceTo(GeoCoordinate other) {
        return GeoCache.distance(this, other);
    }
}
