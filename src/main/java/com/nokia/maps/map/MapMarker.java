/*
 * Holds an image, a coordinate and an anchor for a marker. The image has no setter here, so only
 * subclasses or code in this package can supply it.
 */
package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

import javax.microedition.lcdui.Image;

/**
 * An image shown at a coordinate, moved by its anchor.
 */
public abstract class MapMarker extends MapObject {

    protected Image image;
    protected GeoCoordinate coordinate;
    /**
     * Defaults to (0,0). setAnchor stores the Point reference, so later changes to that Point
     * affect the marker.
     */
    protected Point anchor = new Point(0, 0);

    public Image getImage() {
        return image;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public Point getAnchor() {
        return anchor;
    }

    public void setAnchor(Point anchor) {
        this.anchor = anchor;
    }
}
