package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Image;

public class TileInfo {
    int column;
    int row;
    public int level;
    public int index;
    int variant;
    int unused;
    Image tileImage;

    public TileInfo(int column, int row, int level, int index, int variant) {
        this.column = column;
        this.row = row;
        this.level = level;
        this.index = index;
        this.variant = variant;
    }

    /**
     * Matches on level, index and variant only; column, row and unused are ignored.
     */
    public final boolean sameKey(TileInfo other) {
        if (other.level != level) return false;
        if (other.index != index) return false;
        if (other.variant != variant) return false;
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
