/*
 * Pairs a centre and a zoom level for setState and getState. Both fields are final, but the centre
 * is a mutable GeoCoordinate held by reference, so changing that object changes the state.
 */
package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

/**
 * The centre and zoom level of a map display.
 */
public class MapDisplayState {

    private final GeoCoordinate center;
    private final double zoomLevel;

    public MapDisplayState(GeoCoordinate center, double zoomLevel) {
        this.center = center;
        this.zoomLevel = zoomLevel;
    }

    public GeoCoordinate getCenter() {
        return center;
    }

    public double getZoomLevel() {
        return zoomLevel;
    }
}
