/*
 * Gives every map object a z-index, a visibility flag, a bounding box and a parent container, all
 * kept in protected fields that subclasses fill in.
 */
package com.nokia.maps.map;

import com.nokia.maps.common.GeoBoundingBox;

/**
 * Base of everything that can be added to a map display.
 */
public abstract class MapObject {

    protected int zIndex;
    protected boolean visible = true;
    /**
     * Null unless a subclass sets it; MapRectangle stores its box here.
     */
    protected GeoBoundingBox boundingBox;
    /**
     * Has no setter here, so it stays null until code with access to the field assigns it.
     */
    protected MapContainer parent;

    public int getzIndex() {
        return zIndex;
    }

    public void setzIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public GeoBoundingBox getBoundingBox() {
        return boundingBox;
    }

    public MapContainer getParent() {
        return parent;
    }
}
