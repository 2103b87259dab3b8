package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.mid.s40.sapi.io.maps.OfflineMapsConnection;

import java.io.IOException;

import javax.microedition.lcdui.Image;

final class RenderThread extends Thread
{

    private String copyright;
    private Image image;
    private final Object lock;
    private boolean running;
    private boolean pending;
    private boolean waiting;
    private OfflineMapsConnection mapConnection;
    private GeoCoordinate lastCenter;
    private GeoCoordinate requestCenter;
    private int lastScale;
    private int scale;
    private int tileRow;
    private int tileColumn;
    private int width;
    private int height;
    private int failureCount;
    private final OfflineTileLoader owner;
    /**
     * Indexed by zoom level and cast to int for setZoomScale; a level past the end of the array
     * throws.
     */
    private static final double zoomScales[] = {
        -1D, -1D, -1D, 3907018, 1953509, 976755, 488377, 244189 ,
        122094, 61047, 30523, 15261, 7630, 3815, 1908, 954, 477, 
        238, 119, 59, 30
    };

    RenderThread(OfflineTileLoader loader)
            throws IOException
    {
        super("MRThread");
        owner = loader;
        pending = false;
        image = null;
        copyright = null;
        lastCenter = null;
        scale = -1;
        lastScale = -1;
        lock = new Object();
        mapConnection = OfflineMapsConnection.getInstance();
    }

    /**
     * Each call overwrites any request not yet taken, so only the newest one is rendered.
     */
    public final void requestRender(final GeoCoordinate geoCoordinate, final int column, final int row, final int width, final int height, final int zoomLevel) {
        synchronized(lock) 	{
            requestCenter = geoCoordinate;
            scale = (int)zoomScales[zoomLevel];
            this.width = width;
            this.height = height;
            tileColumn = column;
            tileRow = row;
            pending = true;
            if(waiting)
                lock.notify();
        }
    }

    public final void run()
    {
    	running = true;

    	failureCount = 0;
    	while(running) {
    		boolean sameAndCenter = true;
    		int width, height, tileColumn, tileRow;
    		synchronized(lock) {
    			// Waits on lock until requestRender notifies; the waiting flag tells requestRender
    			// whether a notify is needed.
    			if(!pending) 
    				try {
    					waiting = true;
    					MarkerIcon.waitForNotify(lock);    	 
    				}
    				finally {
    					waiting = false;
    				}
    			
    			pending = false;
    			boolean sameCenter;
    			// Coordinates are compared by exact equality of latitude and longitude.
    			if(lastCenter != null && requestCenter != null && 
    					lastCenter.getLatitude() == requestCenter.getLatitude() && 
    					lastCenter.getLongitude() == requestCenter.getLongitude())
    				sameCenter = true;
    			else
    				sameCenter = false;
    			if(!sameCenter)
    			{
    				sameAndCenter = false;
    				lastCenter = requestCenter;
    			}
    			if(lastScale != scale)
    			{
    				sameAndCenter = false;
    				lastScale = scale;
    			}
    			// The request is copied under the lock, so a newer one cannot mix into this render.
    			width = this.width;
    			height = this.height;
    			tileColumn = this.tileColumn;
    			tileRow = this.tileRow;
    		}
    		if(!sameAndCenter || image == null || image.getHeight() != height || image.getWidth() != width)        	
    		{
    			try
    			{
    				// Counted before the attempt and reset only on success. Failures 1 to 3 retry,
    				// and the fourth flushes the loader's pending tiles.
    				failureCount++;
    				image = Image.createImage(width, height);
    				mapConnection.setMapSize(width, height);
    				mapConnection.setMapCenter(MapCache.toGeoPoint(lastCenter));
    				mapConnection.setZoomScale(lastScale);
    				mapConnection.render(image.getGraphics());
    				
    				//callback
    				copyright = mapConnection.getCopyright();
    				owner.renderTiles(copyright, image, tileColumn, tileRow); 

    				failureCount = 0;
    			}
    			catch(Throwable e) { // retry up to three times, then skip the pending tiles
    				// Clearing the image forces a fresh render on retry, even though lastCenter
    				// and lastScale already match.
    				image = null;
    				if (3 >= failureCount)
    				{
    					// This makes the next loop skip waiting and retry with whatever request is
    					// stored then.
    					pending = true;
    					continue;                  
    				}
    				owner.flushPending();
    			}
    		}
    		else
    			owner.renderTiles(copyright, image, tileColumn, tileRow);
    	}
    }
}
