package com.nokia.maps.map;

/**
 * A map object that holds other map objects.
 */
public abstract class MapContainer extends MapObject {

    public abstract void addMapObject(MapObject obj);

    public abstract void removeMapObject(MapObject obj);

    public abstract void removeAllMapObjects();

    public abstract MapObject[] getAllMapObjects();
}
