package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

public class TileInfo {
    int col;
    int row;
    public int zoom;
    public int square;
    int scale;
    int lang;
    Image tileImage;

    public TileInfo(int col, int row, int zoom, int square, int scale) {
        this.col = col;
        this.row = row;
        this.zoom = zoom;
        this.square = square;
        this.scale = scale;
    }

    /**
     * Matches on zoom, square and scale only; col, row and lang are ignored.
     */
    public final boolean sameKey(TileInfo other) {
        if (other.zoom != zoom) return false;
        if (other.square != square) return false;
        if (other.scale != scale) return false;
        return true;
    }

    public TileInfo() {}

    /**
     * Null is ignored and an IOException from close is swallowed, so these can run in cleanup code
     * without throwing.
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
