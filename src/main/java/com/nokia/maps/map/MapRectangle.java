/*
 * Stores its box in the inherited boundingBox field, so getBoundingBox returns the box passed in.
 * The colour defaults to half-transparent blue.
 */
package com.nokia.maps.map;

import com.nokia.maps.common.GeoBoundingBox;

/**
 * A filled box, in a colour 0xAARRGGBB.
 */
public abstract class MapRectangle extends MapObject {

    private int color = 0x800000FF;

    public MapRectangle(GeoBoundingBox box) {
        this.boundingBox = box;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
