/*
 * Provides eight fixed shape constants as a type-safe enumeration. The private constructor
 * prevents any other instances, so shapes are compared by identity and carry no data.
 */
package com.nokia.maps.map;

/**
 * The shapes of a standard marker.
 */
public final class MapShapeType {

    public static final MapShapeType balloon = new MapShapeType();
    public static final MapShapeType rectangle = new MapShapeType();
    public static final MapShapeType triangle = new MapShapeType();
    public static final MapShapeType star = new MapShapeType();
    public static final MapShapeType square = new MapShapeType();
    public static final MapShapeType octagon = new MapShapeType();
    public static final MapShapeType hexagon = new MapShapeType();
    public static final MapShapeType pentagon = new MapShapeType();

    private MapShapeType() {
    }
}
