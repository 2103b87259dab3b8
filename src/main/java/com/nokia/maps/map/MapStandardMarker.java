/*
 * Holds the coordinate, colour, text, text colour, shape and size of a marker drawn from a
 * predefined shape. The constructor stores its arguments without checks, and only the text and the
 * size lack setters here.
 */
package com.nokia.maps.map;

import com.nokia.maps.common.GeoCoordinate;

/**
 * A marker drawn by the library: a balloon or a shape of the given colour (0xAARRGGBB), with an
 * optional text, black unless setTextColor says otherwise.
 */
public abstract class MapStandardMarker extends MapObject {

    protected GeoCoordinate coordinate;
    protected int color;
    protected String text;
    /**
     * Opaque black, with alpha 0xFF.
     */
    protected int textColor = 0xFF000000;
    protected MapShapeType shape;
    /**
     * Defaults to 20 and has no accessor here, so only subclasses or code in this package can
     * change it.
     */
    protected int size = 20;

    public MapStandardMarker(GeoCoordinate coordinate, int color, String text, MapShapeType shape) {
        this.coordinate = coordinate;
        this.color = color;
        this.text = text;
        this.shape = shape;
    }

    public GeoCoordinate getCoordinate() {
        return coordinate;
    }

    public void setCoordinate(GeoCoordinate coordinate) {
        this.coordinate = coordinate;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public MapShapeType getShapeType() {
        return shape;
    }

    public void setShapeType(MapShapeType shape) {
        this.shape = shape;
    }
}
