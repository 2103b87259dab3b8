/*
 * Draws map objects into tiles locally instead of downloading them. get() and packRequest() encode
 * zoom, tileX and tileY as 12 bytes, and those bytes flow through the tile loading path as the
 * tile's data. decode() unpacks them in rasterize(), draws the container's objects and the
 * painters into a tile-sized PixelOverlay, and wraps the pixels as an RGB image with alpha.
 * isTileSupported() skips tiles that contain no objects.
 */
package unnamed;

import com.nokia.maps.map.MapProvider;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ObjectTileProvider extends MapProvider
{
  private final ClusteringMapContainer objectSource;
  private final LatitudeSortedList   painters;

  public ObjectTileProvider(ClusteringMapContainer source, LatitudeSortedList list, int dim)
  {
    super(dim, -1);
    this.objectSource = source;
    this.painters = list;
  }

  /**
   * Paints tile content to an array of integers
   */
  public final int[] rasterize(byte[] input)
  {
    // The request holds three big-endian ints: zoom at offset 0, tileX at 4 and tileY at 8, the
    // order packRequest() writes. Input shorter than 12 bytes throws
    // ArrayIndexOutOfBoundsException.
    int zoom  = readInt(input,  0);
    int tileX = readInt(input,  4);
    int tileY = readInt(input,  8);
    int res = getResolution();
    PixelOverlay ts = new PixelOverlay();
    ts.createBuffer(res, res);
    // The view origin is the tile's top-left corner in world pixels; tile (3, 5) at resolution 256
    // starts at (768, 1280).
    ts.setView(tileX * res, tileY * res, zoom);

    // The container's objects are drawn first, then the painters, so painters end up on top.
    objectSource.draw(ts);
    painters.render(ts);
    return ts.pixels;
  }

  public final Image decode(byte[] bytes)
  {
    int resolution = getResolution();
    return Image.createRGBImage(rasterize(bytes), resolution, resolution, true);
  }

  public final boolean isTileSupported(int zoom, int tileX, int tileY)
  {
    // With no visible objects and no painters, no tile is needed.
    boolean supported = objectSource.getVisibleCount() != 0
            || painters.size() != 0;
    if (supported)
    {
      // the tile is only needed when some object lies inside its pixel area
      int resolution = getResolution();
      Rect bounds = new Rect();
      bounds.left   = tileX * resolution;
      bounds.top    = tileY * resolution;
      bounds.right  = bounds.left + resolution;
      bounds.bottom = bounds.top + resolution;
      Vector found = new Vector();
      // Only container hits inside the tile's pixel rectangle count here; painters matter only for
      // the first check.
      objectSource.collectHits(bounds, found);
      supported = found.size() != 0;
    }
    return supported;
  }

  public final String getName()
  {
    return "MapObjectProvider";
  }

  private static int readInt(byte[] input, int index)
  {
    // Big-endian read; masking with 0xFF stops sign extension, so bytes 00 00 01 02 give 258.
    int result = (input[index++] & 0xFF) << 24;
    result |= (input[index++] & 0xFF) << 16;
    result |= (input[index++] & 0xFF) << 8;
    result |= input[index] & 0xFF;
    return result;
  }

  private static void writeInt(byte[] output, int index, int value)
  {
    // The byte cast keeps only the low eight bits, so >>> and >> give the same byte here.
    output[index++] = (byte) (value >>> 24);
    output[index++] = (byte) (value >> 16);
    output[index++] = (byte) (value >> 8);
    output[index]   = (byte) value;
  }

  /**
   * Makes no request; it returns the packed coordinates, which decode() later turns into a
   * rendered image.
   */
  public final byte[] get(int zoom, int tileX, int tileY) throws IOException, InterruptedException
  {
    return packRequest(zoom, tileX, tileY);
  }

  public final byte[] packRequest(int zoom, int tileX, int tileY)
  {
    byte[] result = new byte[12];
    writeInt(result, 0, zoom);
    writeInt(result, 4, tileX);
    writeInt(result, 8, tileY);
    return result;
  }
}
