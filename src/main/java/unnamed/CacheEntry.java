/*
 * Holds one cached item, keyed by name, zoom and tile coordinates, with its bytes, expiry time,
 * hit count and whether it has been written to disk.
 */
package unnamed;

/**
 * Entry stored in the FileCache.
 */
public class CacheEntry {
    long expiry;
    String name;
    int zoom;
    int tileY;
    int tileX;
    byte[] data;
    int hits;
    boolean persisted;


    public CacheEntry(long expiryTime, String name, int zoom, int tileX, int tileY, byte[] data) {
        this.expiry = expiryTime;
        this.name = name;
        this.zoom = zoom;
        this.tileY = tileY;
        this.tileX = tileX;
        this.data = data;
        // A new entry starts at one hit, counting the access that created it.
        this.hits = 1;
        this.persisted = false;
    }

    public final void recordHit() {
        ++this.hits;
    }

    public final boolean isFreshAt(long timestamp) {
        // An entry expiring exactly at the timestamp still counts as fresh: expiry 1000 at
        // timestamp 1000 gives true.
        return !(this.expiry < timestamp);
    }

    public final boolean matches(String id, int zoom, int tileX, int tileY) {
        if (this.zoom != zoom) {
            return false;
        } else if (this.tileY != tileY) {
            return false;
        } else if (this.tileX != tileX) {
            return false;
        } else {
            // The name check runs last and ignores case.
            return this.name.equalsIgnoreCase(id);
        }
    }

    private CacheEntry() {
    }
}
