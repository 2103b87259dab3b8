/*
 * Holds the path array of a filled polygon by reference, without copying it. Its colour defaults
 * to blue with alpha 0x80, so it is half transparent.
 */
package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

/**
 * A filled polygon, in a colour 0xAARRGGBB.
 */
public abstract class MapPolygon extends MapObject {

    private final GeoCoordinate[] path;
    private int color = 0x800000FF;

    public MapPolygon(GeoCoordinate[] path) {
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
