/*
 * Collects waypoints in insertion order; duplicates and null are accepted.
 */
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

import java.util.Vector;

/**
 * The waypoints of a route, in order.
 */
public class WaypointParameterList {

    private final Vector coordinates = new Vector();

    public void addCoordinate(GeoCoordinate coordinate) {
        coordinates.addElement(coordinate);
    }

    public GeoCoordinate[] getCoordinates() {
        // Copies into a fresh array, so changing the result does not alter the list. An empty list
        // gives a zero-length array.
        GeoCoordinate[] result = new GeoCoordinate[coordinates.size()];
        coordinates.copyInto(result);
        return result;
    }
}
