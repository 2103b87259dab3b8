package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapProvider;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Collects the visible tiles and asks the shared render thread for one image covering them. It
 * then cuts that image into tile-sized pieces for the listener.
 */
public class OfflineTileLoader 
{

	final Object lock;
	final TileListener listener;
	final Vector pendingTiles;
	/**
	 * One thread for every loader, started by the first. Its owner stays that first loader.
	 */
	static RenderThread renderer;
	int tileSize;

    public void renderTiles(String copyright, Image image, int tileColumn, int tileRow)
    {
        // Runs on the render thread. The lock keeps enqueueTiles from replacing the list
        // mid-batch, and the pending list is drained into a local list first.
        synchronized(lock)
        {
            Vector vector = new Vector();
            while(!pendingTiles.isEmpty())
            {
                vector.addElement(pendingTiles.firstElement());
                pendingTiles.removeElementAt(0);
            }
            while(!vector.isEmpty()) 
            {
                Image image1 = Image.createImage(tileSize, tileSize);
                TileRequest tilerequest;
                // Tile offset inside the rendered image: column 7 with tileColumn 5 and tileSize
                // 128 copies from x=256.
                int i = (tilerequest = (TileRequest)vector.firstElement()).tileY - tileColumn;
                int j = tilerequest.zoom - tileRow;
                vector.removeElementAt(0);
                image1.getGraphics().drawRegion(image, i 
                                                *  tileSize, j 
                                                * tileSize, tileSize, tileSize, 0, 0, 0, 20);
                listener.onTileRendered(//callback
                                        copyright, tilerequest, image1);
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
		new Vector();
		pendingTiles = new Vector();
		if(renderer == null)
		{
			renderer = new RenderThread(this);
			renderer.start();
		}
	}

	public boolean enqueueTiles(MapViewport viewport, MapProvider mapProvider)
    {
        int minx, miny, maxx, maxy;
        miny = minx = 0x7fffffff;
        maxx = maxy = 0x80000000;
        int j;
        Vector vector;
        synchronized(lock)
        {
            int k;
            // Requests still waiting here are dropped without any callback.
            pendingTiles.setSize(0);
            vector = new Vector();
            j = viewport.zoomLevel;
            viewport.fillVisibleObjects(vector);
            // With nothing visible, no render is requested and the result is false.
            if(vector.isEmpty())
                return false;
            for(int i = 0; i < vector.size(); i++)
            {
                TileInfo tileInfo = (TileInfo)vector.elementAt(i);
                if(tileInfo.index < minx)
                    minx = tileInfo.index;
                if(tileInfo.index > maxx)
                    maxx = tileInfo.index;
                if(tileInfo.level < miny)
                    miny = tileInfo.level;
                if(tileInfo.level > maxy)
                    maxy = tileInfo.level;
                k = tileInfo.level;
                pendingTiles.addElement(new TileRequest(mapProvider, j, k, tileInfo.index));
            }

        }
        tileSize = viewport.baseSize;
        // Pixel extents: i1 spans the level range and j1 the index range. Levels 3..5 with
        // tileSize 256 give 768.
        int i1 = (maxy - miny + 1) * tileSize;
        int j1 = (maxx - minx + 1) * tileSize;

        // Centre of the range in pixels: levels 3..5 at 256 give (9*256)/2 = 1152, the middle of
        // 768..1536.
        GeoCoordinate coordinate = viewport.pixelToGeo(((maxy + miny + 1) * tileSize) / 2, ((maxx + minx + 1) * tileSize) / 2);
        renderer.requestRender(coordinate, miny, minx, i1, j1, j);
        return true;
    }

}
