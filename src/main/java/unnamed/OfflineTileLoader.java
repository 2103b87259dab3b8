/*
 * Turns the viewport's visible tiles into a single render request, then cuts the rendered picture
 * into tile images. enqueueTiles records a TileRequest for each visible tile and asks the shared
 * RenderThread for one image covering their column and row range. That thread later calls
 * renderTiles to crop and deliver each pending tile, or flushPending to report them as skipped.
 * The pending list is guarded by the lock passed in, which all three methods take.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapProvider;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class OfflineTileLoader 
{

	final Object lock;
	final TileListener listener;
	final Vector pendingTiles;
	/**
	 * One thread serves all loaders: only the first loader constructed creates it, and the thread
	 * calls back into that loader.
	 */
	static RenderThread renderer;
	int tileSize;

    /**
     * The image starts at tile (tileColumn, tileRow), and each tile's offset from that corner,
     * multiplied by tileSize, gives its crop. Tile (5,8) with corner (3,6) and size 256 crops from
     * (512,512).
     */
    public void renderTiles(String copyright, Image image, int tileColumn, int tileRow)
    {
        synchronized(lock)
        {
            // Listener callbacks below run while the lock is held.
            Vector batch = new Vector();
            while(!pendingTiles.isEmpty())
            {
                batch.addElement(pendingTiles.firstElement());
                pendingTiles.removeElementAt(0);
            }
            while(!batch.isEmpty()) 
            {
                Image tile = Image.createImage(tileSize, tileSize);
                TileRequest tilerequest = (TileRequest)batch.firstElement();
                int x = tilerequest.tileX - tileColumn;
                int y = tilerequest.tileY - tileRow;
                batch.removeElementAt(0);
                tile.getGraphics().drawRegion(image, x 
                                                *  tileSize, y 
                                                * tileSize, tileSize, tileSize, Sprite.TRANS_NONE, 0, 0, Graphics.TOP | Graphics.LEFT);
                listener.onTileRendered(copyright, tilerequest, tile);
            }
            listener.onBatchDone();//callback 
        }
    }


	public void flushPending() 
	{
		// The same lock as renderTiles and enqueueTiles, which also change the list.
		synchronized(lock)
        {
			//callback onSkipped all pendingTiles 
            while(!pendingTiles.isEmpty())
            {
                TileRequest tilerequest = (TileRequest)pendingTiles.firstElement();
                pendingTiles.removeElementAt(0);
                listener.onTileSkipped(tilerequest);
            }
        }
	}

	public OfflineTileLoader(Object lock, TileListener listener) throws IOException
	{
		this.lock = lock;
		this.listener = listener;
		pendingTiles = new Vector();
		if(renderer == null)
		{
			renderer = new RenderThread(this);
			renderer.start();
		}
	}

	public boolean enqueueTiles(MapViewport viewport, MapProvider mapProvider)
    {
        int minX, minY, maxX, maxY;
        minX = minY = Integer.MAX_VALUE;
        maxY = maxX = Integer.MIN_VALUE;
        int zoom;
        Vector tiles;
        synchronized(lock)
        {
            // Earlier requests are dropped here without an onTileSkipped call.
            pendingTiles.setSize(0);
            tiles = new Vector();
            zoom = viewport.zoomLevel;
            viewport.fillVisibleObjects(tiles);
            // With no visible tiles, nothing is queued and no render is requested.
            if(tiles.isEmpty())
                return false;
            for(int i = 0; i < tiles.size(); i++)
            {
                TileInfo tileInfo = (TileInfo)tiles.elementAt(i);
                if(tileInfo.tileY < minY)
                    minY = tileInfo.tileY;
                if(tileInfo.tileY > maxY)
                    maxY = tileInfo.tileY;
                if(tileInfo.tileX < minX)
                    minX = tileInfo.tileX;
                if(tileInfo.tileX > maxX)
                    maxX = tileInfo.tileX;
                pendingTiles.addElement(new TileRequest(mapProvider, zoom, tileInfo.tileX, tileInfo.tileY));
            }

        }
        // tileSize is set outside the lock, after the requests are queued.
        tileSize = viewport.baseSize;
        // Pixel extents of the column and row ranges. Columns 3..5 with tileSize 256 give 768.
        int width = (maxX - minX + 1) * tileSize;
        int height = (maxY - minY + 1) * tileSize;

        // Centre of the range in pixels: columns 3..5 at 256 give (9*256)/2 = 1152, the middle of
        // 768..1536.
        GeoCoordinate coordinate = viewport.pixelToGeo(((maxX + minX + 1) * tileSize) / 2, ((maxY + minY + 1) * tileSize) / 2);
        renderer.requestRender(coordinate, minX, minY, width, height, zoom);
        return true;
    }

}
