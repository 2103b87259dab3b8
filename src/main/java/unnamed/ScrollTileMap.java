package unnamed;

import java.util.Vector;

/**
 * Map viewport laid out as square tiles of baseSize pixels, with horizontal wrap-around once the
 * world is wider than the view.
 */
public final class ScrollTileMap extends MapViewport
{
    public ScrollTileMap(Object lock, int minZoom, int maxZoom, int baseSize)
    {
        super(lock, 0, 20, baseSize);
    }
    
    /**
     * Refills objects with one TileInfo per tile covering the render rectangle, sorted nearest
     * first by the distance of the tile centre from the view centre.
     */
    public final void fillVisibleObjects(Vector objects)
    {
        int z = this.zoomLevel;
        int tileSize = this.baseSize;

        objects.setSize(0);

        Rect screenRect = getVisibleRect();
        Rect renderRect = getWrappedRect();

        int i0 = screenRect.left / tileSize;      // index of the first tile
        int j0 = screenRect.top / tileSize;
        int xs0 = screenRect.left % tileSize;     // pixel offset inside the
        int ys0 = screenRect.top % tileSize;      // first tile
        if (!isWrapEnabled())
        {
            // offset rendering to the bounds of the map if the map is smaller than the viewport
            if (offsetX > 0) xs0 += offsetX;
            if (offsetY > 0) ys0 += offsetY;
        }
        // number of horizontal and vertical tiles for complete screen cover
        int ni = (renderRect.right - renderRect.left + xs0) % tileSize != 0 ? (renderRect.right - renderRect.left + xs0) / tileSize + 1 : (renderRect.right - renderRect.left + xs0) / tileSize;
        int nj = (renderRect.bottom - renderRect.top + ys0) % tileSize != 0 ? (renderRect.bottom - renderRect.top + ys0) / tileSize + 1 : (renderRect.bottom - renderRect.top + ys0) / tileSize;

        // 2^z tiles per row, e.g. z = 3 gives 8.
        int viewTiles = 1 << z;            // tile count per row for this zoom
                                        // level

        // tile distances in ascending order, ended by a sentinel
        Vector distances = new Vector(ni * nj + 1);
        // The sentinel is larger than any real distance, so a tile farther than all earlier ones
        // is inserted just before it, at the end.
        distances.addElement(new Integer(Integer.MAX_VALUE));

        for (int j = 0; j < nj; j++)
        {          // rows
            for (int i = 0; i < ni; i++)
            {         // columns
                int ii = i0 + i;
                // Only one wrap is applied, so i0 + i must stay below 2 * viewTiles. Example:
                // viewTiles 4, ii 5 becomes 1.
                if (ii >= viewTiles) ii -= viewTiles;
                int jj = j0 + j;
                if (jj >= viewTiles) jj -= viewTiles;
                int x = renderRect.left + i * tileSize - xs0;
                int y = renderRect.top + j * tileSize - ys0;
                TileInfo tile = new TileInfo(x, y, ii, jj, z);

                // calculate map center distance for this tile
                int tileCenterX = x + tileSize / 2;
                int tileCenterY = y + tileSize / 2;
                int centerX = (renderRect.right - renderRect.left) / 2;
                int centerY = (renderRect.bottom - renderRect.top) / 2;

                // Squared distance is enough for ordering and avoids a square root.
                Integer distance = new Integer(
                        (tileCenterX - centerX) * (tileCenterX - centerX) + (tileCenterY - centerY) * (tileCenterY - centerY));

                // insert the tile ordered by its distance
                for (int k = 0; k < ni * nj; k++)
                {
                    int d = ((Integer) (distances.elementAt(k))).intValue();
                    // Strict comparison keeps tiles at equal distance in row-major order.
                    if (distance.intValue() < d)
                    {
                        objects.insertElementAt(tile, k);
                        distances.insertElementAt(distance, k);
                        break;
                    }
                }
            }
        }
    }

    public final boolean isWrapEnabled()
    {
        return worldSize > viewWidth;
    }

    /**
     * Moves both offsets, then brings offsetX back into one world span before the base class
     * applies the move.
     */
    public final void shiftVertically(int deltaX, int deltaY)
    {
        setOffsetX(offsetX + deltaX);
        offsetY += deltaY;
        
        // Keep the horizontal offset within the world span
        
        if (worldSize < viewWidth)
        {
            shiftHorizontally(deltaX);
        }
        else
        {
            // Example: worldSize 1024, viewWidth 240, offsetX 950: 950 + 120 > 1024, so offsetX
            // becomes -74.
            if (offsetX + viewWidth/2 > worldSize) setOffsetX(offsetX - worldSize);
            else if (offsetX < -viewWidth/2) setOffsetX(offsetX + worldSize);
        }
        
        super.shiftVertically(deltaX, deltaY);
    }
}
