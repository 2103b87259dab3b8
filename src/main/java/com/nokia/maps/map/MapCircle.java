/*
 * Keeps a radius in meters, a fixed centre reference and a colour for a circle object, with no
 * checks on the radius.
 */
package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

/**
 * A filled circle of a radius in meters, in a colour 0xAARRGGBB.
 */
public abstract class MapCircle extends MapObject {

    private double radius;
    private final GeoCoordinate center;
    /**
     * Defaults to blue with alpha 0x80, so the fill is half transparent.
     */
    private int color = 0x800000FF;

    public MapCircle(double radius, GeoCoordinate center) {
        this.radius = radius;
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public GeoCoordinate getCenter() {
        return center;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
