package com.nokia.maps.map;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * A source of map tiles of one resolution. A positive validity period, in milliseconds, lets the
 * tiles be cached.
 */
public abstract class MapProvider {

    private final int resolution;
    private final long validityPeriod;

    public MapProvider(int resolution, long validityPeriod) {
        this.resolution = resolution;
        this.validityPeriod = validityPeriod;
    }

    public int getResolution() {
        return resolution;
    }

    public long getValidityPeriod() {
        return validityPeriod;
    }

    public abstract String getName();

    public abstract boolean isTileSupported(int zoom, int tileX, int tileY);

    public abstract byte[] get(int zoom, int tileX, int tileY) throws IOException, InterruptedException;

    public abstract Image decode(byte[] data);
}
