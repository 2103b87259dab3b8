package com.nokia.maps.map;

/**
 * Receives the result of an asynchronous request for the available base maps.
 */
public interface MapSchemeListener {

    void mapSchemesAvailable(MapProvider[] providers);

    void onMapSchemesError(Throwable error);
}
