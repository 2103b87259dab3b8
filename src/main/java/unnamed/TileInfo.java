/*
 * Describes one map tile: its address (tileX, tileY, zoom), a position, a next-layer value and an
 * image. sameKey compares only the address. The static closeQuietly helpers close a stream or
 * connection, skipping null and swallowing IOException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

public class TileInfo {
    int x;
    int y;
    public int tileX;
    public int tileY;
    int zoom;
    int nextLayer;
    Image tileImage;

    public TileInfo(int x, int y, int tileX, int tileY, int zoom) {
        this.x = x;
        this.y = y;
        this.tileX = tileX;
        this.tileY = tileY;
        this.zoom = zoom;
    }

    /**
     * Matches on the tile address only; the screen position and the next layer are ignored.
     */
    public final boolean sameKey(TileInfo other) {
        if (other.tileX != tileX) return false;
        if (other.tileY != tileY) return false;
        if (other.zoom != zoom) return false;
        return true;
    }

    /**
     * Leaves every number at zero and the image null.
     */
    public TileInfo() {}

    /**
     * Because failures are swallowed, these helpers can run in finally blocks without replacing an
     * exception already thrown.
     */
    public static void closeQuietly(InputStream input) {
        try {
            if (input != null)
                input.close();
        }
        catch (IOException ioe) {
        }
    }

    public static void closeQuietly(OutputStream output) {
        try {
            if (output != null)
                output.close();
        }
        catch (IOException ioe) {
        }
    }

    public static void closeQuietly(StreamConnection sc) {
        try {
            if (sc != null)
                sc.close();
        }
        catch (IOException ioe) {
        }
    }
}
