/*
 * Declares the operations of a map view: position and zoom, base map and overlays, pixel and
 * coordinate conversion, map objects and components, and a tile cache. MapCanvas gets one from its
 * factory and registers itself as the listener. In its paint, MapCanvas calls renderMap and then
 * paints each component, so components appear above the map.
 */
package com.nokia.maps.map;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A map view: its position and zoom, base map and overlays, map objects, components and tile
 * cache. A MapFactory creates it.
 */
public abstract class MapDisplay {

    /**
     * MapCanvas passes this value when it creates its factory.
     */
    public static final int MAP_RESOLUTION_AUTO = -1;
    public static final int MAP_RESOLUTION_128_x_128 = 128;
    public static final int MAP_RESOLUTION_256_x_256 = 256;

    public abstract double getMinZoomLevel();

    public abstract double getMaxZoomLevel();

    /**
     * MapCanvas registers itself here. A mapContentUpdated call then triggers a repaint, and load
     * errors reach the subclass's mapUpdateError.
     */
    public abstract void setMapListener(MapListener callback);

    public abstract void renderMap(Graphics g);

    public abstract void drag(Point startPos, Point endPos);

    public abstract void pan(Point startPos, Point endPos);

    public abstract void setZoomLevel(double newLevel, int zoomX, int zoomY);

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract GeoCoordinate getCenter();

    public abstract void zoomTo(GeoBoundingBox bbox, boolean shouldFit);

    public abstract Point geoToPixel(GeoCoordinate coords);

    public abstract MapProvider[] getAvailableBaseMap();

    public abstract void getAvailableBaseMap(MapSchemeListener listener);

    public abstract void setBaseMapType(MapProvider provider);

    /**
     * Returns an int, while setZoomLevel, the zoom limits and MapDisplayState use doubles, so a
     * level read back here is a whole number.
     */
    public abstract int getZoomLevel();

    public abstract GeoCoordinate pixelToGeo(Point pos);

    /**
     * MapCanvas.showNotify passes the current centre back in to load the tiles of the view. An
     * implementation that ignored an unchanged centre would leave a newly shown canvas without
     * tiles.
     */
    public abstract void setCenter(GeoCoordinate coord);

    public abstract void addMapObject(MapObject mo) throws IllegalArgumentException;

    public abstract MapObject[] getAllMapObjects();

    public abstract void removeAllMapObjects();

    public abstract void removeMapObject(MapObject obj);

    public abstract MapDisplayState getState();

    public abstract void setState(MapDisplayState mapState);

    public abstract void addMapOverlay(MapProvider provider);

    public abstract MapProvider[] getAllMapOverlays();

    public abstract MapProvider[] getAvailableMapOverlays();

    public abstract MapProvider getBaseMap();

    public abstract void removeMapOverlay(MapProvider provider);

    /**
     * MapCanvas adds its behaviour component here, plus touch and button components on pointer
     * devices, before a subclass adds its own.
     */
    public abstract void addMapComponent(MapComponent mapComp);

    public abstract void removeMapComponent(MapComponent mapComp);

    public abstract MapComponent[] getAllMapComponents();

    public abstract MapComponent getMapComponent(String id);

    public abstract MapObject getObjectAt(Point pos);

    public abstract MapObject[] getObjectsAt(Point pos);

    public abstract MapObject[] getObjectsWithin(Point start, Point end);

    public abstract void setCache(String path, int pathCacheSizeLimitKBs, int imageCacheProportionalSizeLimitPercentage) throws IOException;

    public abstract void clearCache();

    public abstract int getNumberOfCachedObjects();

    public abstract int getCurrentFreePercentage();

    public abstract void resetCache(int cacheSizeLimit, int tileLimit);

    public abstract void disableCache();

    public abstract int getResolution();
}
