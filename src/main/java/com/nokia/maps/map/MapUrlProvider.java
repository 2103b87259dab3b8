package com.nokia.maps.map;

import java.io.IOException;

import unnamed.HttpFetcher;

/**
 * A provider whose tiles are downloaded from the URL that getTileUrl gives.
 */
public abstract class MapUrlProvider extends MapProvider {

    public MapUrlProvider(int resolution, long validityPeriod) {
        super(resolution, validityPeriod);
    }

    public abstract String getTileUrl(int zoom, int tileX, int tileY);

    public byte[] get(int zoom, int tileX, int tileY) throws IOException, InterruptedException {
        return new HttpFetcher().fetchBytes(getTileUrl(zoom, tileX, tileY), null);
    }
}
