/*
 * A mutable search result that bundles a label, an address, a display coordinate, a bounding box
 * for viewing it and an array of navigation coordinates. Nothing is validated or derived, so every
 * getter returns exactly what was last set, which is null by default.
 */
package com.nokia.maps.search;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

/**
 * A search result: a labelled position with its address.
 */
public class Location {

    /**
     * Separate from the address's own label; neither is filled from the other.
     */
    private String label;
    private Address address;
    private GeoCoordinate displayPosition;
    private GeoBoundingBox mapView;
    /**
     * The array is stored and returned by reference, not copied.
     */
    private GeoCoordinate[] navigationPositions;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public GeoCoordinate getDisplayPosition() {
        return displayPosition;
    }

    public void setDisplayPosition(GeoCoordinate displayPosition) {
        this.displayPosition = displayPosition;
    }

    public GeoBoundingBox getMapView() {
        return mapView;
    }

    public void setMapView(GeoBoundingBox mapView) {
        this.mapView = mapView;
    }

    public GeoCoordinate[] getNavigationPositions() {
        return navigationPositions;
    }

    public void setNavigationPositions(GeoCoordinate[] navigationPositions) {
        this.navigationPositions = navigationPositions;
    }
}
