package com.nokia.maps.map;

/**
 * Told when the map content changed and when loading it failed.
 */
public interface MapListener {

    void mapContentUpdated();

    void mapUpdateError(String description, Throwable error, boolean critical);
}
