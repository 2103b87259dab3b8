package unnamed;

/**
 * Entry stored in the FileCache.
 */
public class CacheEntry {
    long expiry;
    String name;
    int width;
    int scale;
    int height;
    byte[] data;
    int hits;
    boolean persisted;


    /**
     * Fields are filled crosswise: width holds ppi, height holds type and scale holds width.
     * matches and FileCache.writeEntry rely on this order.
     */
    public CacheEntry(long expiryTime, String name, int ppi, int type, int width, byte[] data) {
        this.expiry = expiryTime;
        this.name = name;
        this.width = ppi;
        this.scale = width;
        this.height = type;
        this.data = data;
        // Starts at 1 so the creation counts as the first hit.
        this.hits = 1;
        this.persisted = false;
    }

    public final void recordHit() {
        ++this.hits;
    }

    public final boolean isFreshAt(long timestamp) {
        // Still fresh at the exact expiry instant; only strictly later timestamps are stale.
        return !(this.expiry < timestamp);
    }

    public final boolean matches(String id, int ppi, int type, int width) {
        if (this.width != ppi) {
            return false;
        } else if (this.scale != width) {
            return false;
        } else if (this.height != type) {
            return false;
        } else {
            // Case-insensitive, consistent with FileCache storing names in lower case.
            return this.name.equalsIgnoreCase(id);
        }
    }

    private CacheEntry() {
    }
}
