package com.nokia.maps.common;

/**
 * An area used as the context of a search.
 */
public interface GeoArea {

    boolean isValid();
}
