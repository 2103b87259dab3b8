/*
 * Runs the file cache through one flow. Cache calls fail until setCache, and a first display fills
 * the cache with its visible tiles. resetCache and disableCache then check their limits, and a
 * second display on the same folder shows tiles while the host value is altered. The host value is
 * put back at the end.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.map.MapDisplay;

import org.junit.Test;

public class CacheTest {

    /**
     * Runs the call and fails the test unless it throws a RuntimeException; an Error or other
     * Throwable escapes unchanged.
     */
    static void refused(Runnable call) {
        try {
            call.run();
            fail();
        } catch (RuntimeException expected) {
        }
    }

    /** A folder of its own for every run, so no earlier run's cache is met. */
    static final String FOLDER = "file:///e/tiles" + System.currentTimeMillis();

    static void open(MapDisplay map) {
        try {
            // The IOException is rethrown unchecked so callers need no throws clause.
            map.setCache(FOLDER, 300, 10);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void tilesAreKeptInTheFileCacheForTheNextDisplay() {
        Emulator.display();
        Emulator.Canvas first = new Emulator.Canvas();
        MapDisplay map = first.map;
        // Before setCache, every cache query and command is expected to throw.
        refused(() -> map.getNumberOfCachedObjects());
        refused(() -> map.clearCache());
        refused(() -> map.disableCache());
        open(map);
        int free = map.getCurrentFreePercentage();
        assertTrue(free > 0 && free <= 100);

        first.map.setState(new com.nokia.maps.map.MapDisplayState(MapCanvasTest.BERLIN, 12));
        Emulator.display().setCurrent(first);
        java.util.Vector tiles = new java.util.Vector();
        ((TileMapDisplay) map).viewport.fillVisibleObjects(tiles);
        // Once loading ends, the cache is expected to hold exactly one entry per visible tile of
        // the viewport.
        Emulator.await(() -> map.getNumberOfCachedObjects() == tiles.size());
        Emulator.await(() -> MapCanvasTest.isNormalTile(Emulator.pixel(first.snapshot(), first.getWidth() - 1, first.getHeight() - 1)));
        map.resetCache(300, 10);
        // Values below the 300 and 10 given to setCache are expected to be refused.
        refused(() -> map.resetCache(100, 10));
        refused(() -> map.resetCache(300, 5));
        map.disableCache();
        refused(() -> map.getCurrentFreePercentage());

        ApplicationContext context = ApplicationContext.getInstance();
        String host = context.getAdditionalData("X-Online-Host");
        // Appends a path to the X-Online-Host value that Emulator set. A second display on the
        // same FOLDER is still expected to show normal tiles with no error.
        context.setAdditionalData("X-Online-Host", host + "/down");
        Emulator.Canvas second = new Emulator.Canvas();
        open(second.map);
        second.map.setState(new com.nokia.maps.map.MapDisplayState(MapCanvasTest.BERLIN, 12));
        Emulator.display().setCurrent(second);
        Emulator.await(() -> MapCanvasTest.isNormalTile(Emulator.pixel(second.snapshot(), 20, 20)));
        assertNull(second.error);
        second.map.clearCache();
        Emulator.await(() -> second.map.getNumberOfCachedObjects() == 0);
        context.setAdditionalData("X-Online-Host", host);
    }
}
