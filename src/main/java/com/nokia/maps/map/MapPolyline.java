package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

/**
 * A line through a path of coordinates, in a colour 0xAARRGGBB.
 */
public abstract class MapPolyline extends MapObject {

    protected GeoCoordinate[] path;
    private int color = 0xFF0000FF;

    public MapPolyline(GeoCoordinate[] path) {
        this.path = path;
    }

    public GeoCoordinate[] getPath() {
        return path;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
