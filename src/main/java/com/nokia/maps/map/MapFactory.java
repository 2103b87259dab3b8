/*
 * Declares one creation method for the map display and one for each kind of map object, all
 * returning the abstract types of this package. MapCanvas builds its factory from the canvas size
 * and calls createMapDisplay once in its constructor. Objects made here are then handed to that
 * display's addMapObject, as MapExample does with a standard marker.
 */
package com.nokia.maps.map;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

import javax.microedition.lcdui.Image;

/**
 * Creates a map display and the map objects that can be added to it.
 */
public abstract class MapFactory {

    public abstract MapDisplay createMapDisplay();

    public abstract MapCircle createMapCircle(double radius, GeoCoordinate center);

    public abstract MapPolyline createMapPolyline(GeoCoordinate[] points);

    public abstract MapPolyline createOptMapPolyline(GeoCoordinate[] points);

    public abstract MapRectangle createMapRectangle(GeoBoundingBox box);

    public abstract MapContainer createMapContainer(boolean clustering);

    public abstract MapStandardMarker createStandardMarker(GeoCoordinate position, int color, String text, MapShapeType shape);

    public abstract MapPolygon createMapPolygon(GeoCoordinate[] points);

    public abstract MapMarker createMapMarker(GeoCoordinate position, Image icon);
}
