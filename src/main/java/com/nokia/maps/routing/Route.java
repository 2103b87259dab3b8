/*
 * Pairs a route's summary with its shape as a path of coordinates. Both are final references, and
 * the shape array is returned as stored, not copied.
 */
package com.nokia.maps.routing;

import com.nokia.maps.common.GeoCoordinate;

/**
 * One calculated route: its summary and its shape.
 */
public class Route {

    private final RouteSummary summary;
    private final GeoCoordinate[] shape;

    public Route(RouteSummary summary, GeoCoordinate[] shape) {
        this.summary = summary;
        this.shape = shape;
    }

    public RouteSummary getSummary() {
        return summary;
    }

    public GeoCoordinate[] getShape() {
        return shape;
    }
}
