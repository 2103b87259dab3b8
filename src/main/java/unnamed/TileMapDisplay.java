package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapComponent;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.MapDisplayState;
import com.nokia.maps.map.MapListener;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.MapProvider;
import com.nokia.maps.map.MapSchemeListener;
import com.nokia.maps.map.Point;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapDisplay extends MapDisplay implements ChangeListener, TileListener, ResponseListener, CopyrightCallback {

    /**
     * Single monitor shared with the viewport and the offline loader; every change to tiles,
     * providers or viewport offsets happens while holding it.
     */
    public final Object lock = new Object();
    public final MapViewport viewport;
    public GeoCoordinate center;
    public Vector components;
    /**
     * Scaled copy of the previous view drawn under the tiles so gaps show old content while new
     * tiles load; any move or layer change sets it to null.
     */
    public Image snapshotImage;
    /**
     * Markers kept sorted by latitude for the object overlay; removal of containers must also
     * clear their children from here.
     */
    LatitudeSortedList overlayObjects;
    /**
     * Layer order used by every tile: index 0 is the base map, then added overlays, and
     * objectOverlay is kept last.
     */
    private final Vector providers = new Vector();
    /**
     * Currently visible TileInfo entries; each entry's nextLayer is an index into providers, and
     * nextLayer equal to providers.size() means every layer is done.
     */
    private final Vector tiles = new Vector();
    private final TileLoader tileLoader;
    private final int initialZoom = 0;
    private MapProvider[] baseMaps;
    private ObjectTileProvider objectOverlay;
    private MapProvider[] availableOverlays;
    private MapCache tileCache;
    /**
     * schemeRequested stops repeated registration with the scheme manager; schemesReady turns true
     * only in onComplete, and the tile loader is started only after that.
     */
    private boolean schemesReady, schemeRequested;
    private CopyrightManager schemeManager;
    private MapSchemeListener schemeListener;
    private MapListener mapListener;
    private ClusteringMapContainer objectLayer;
    private TextBubbleRenderer overlayRenderer = new TextBubbleRenderer();
    private String schemeName;
    private OfflineTileLoader offlineLoader;

    /**
     * MAP_RESOLUTION_AUTO picks 256-pixel tiles only for a view of at least 256 by 256 pixels on a
     * device judged to have enough memory; any other constant throws.
     */
    public TileMapDisplay(int mapResolution, int width, int height) {
        int resolution;
        switch (mapResolution) {
            case MAP_RESOLUTION_256_x_256:
            case MAP_RESOLUTION_128_x_128:
                resolution = mapResolution;
                break;
            case MAP_RESOLUTION_AUTO:
                // By Java precedence this reads hasFreeMemoryInfo() || (!offline && totalMemory >
                // 3670016), where 3670016 bytes is 3.5 MiB.
                boolean hiRes = TileRequest.hasFreeMemoryInfo() || !TileRequest.isOfflineMapsAvailable()
                && Runtime.getRuntime().totalMemory() > (3 * 1024 * 1024 + 512 * 1024);
                if (!hiRes || width * height < 256 * 256) {
                    resolution = 128;
                } else {
                    resolution = 256;
                }
                break;
            default:
                throw new IllegalArgumentException("Resolution. Must be one of MapDisplay.MAP_RESOLUTION_AUTO, MAP_RESOLUTION_128_x_128 or MapDisplay.MAP_RESOLUTION_256_x_256");
        }
        viewport = new ScrollTileMap(lock, initialZoom, 20, resolution);
        viewport.setViewSize(width, height);

        // Tiles needed per axis, counting partial tiles at both edges. Example with 128-pixel
        // tiles and a 240 by 320 view: 240/128 + 1 = 2, remainder 112 adds one for 3; 320/128 + 1
        // = 3, remainder 64 adds one for 4; 12 tiles in all.
        int tilesX = width / viewport.baseSize + 1;
        if (width % viewport.baseSize > 1) {
            tilesX++;
        }
        int tilesY = height / viewport.baseSize + 1;
        if (height % viewport.baseSize > 1) {
            tilesY++;
        }
        int nrOfTiles = tilesY * tilesX;
        int tileFactor;
        if (TileRequest.hasFreeMemoryInfo()) {
            tileFactor = 16;
        } else if (256 == viewport.baseSize) {
            tileFactor = 6;
        } else {
            tileFactor = 3;
        }
        // The cache size is a multiple of the visible tile count; in the 12-tile example without
        // free-memory info, factor 3 gives 36.
        tileCache = new MapCache(tileFactor * nrOfTiles, nrOfTiles);
        center = new GeoCoordinate(0.0, 0.0, 0.0F);
        UrlBuilder builder = new UrlBuilder(ApplicationContext.getInstance());
        String meta = builder.getQuery();
        baseMaps = new MapProvider[1];
        // Until schemes load, the only base map is a "normal.day" provider; onComplete later
        // replaces the array.
        baseMaps[0] = new TileUrlProvider("normal.day", viewport.baseSize, meta);
        availableOverlays = new MapProvider[0];

        TileRequest.getFreeMemory();
        int threads = TileRequest.hasFreeMemoryInfo() ? 4 : 2;
        providers.insertElementAt(baseMaps[0], 0);
        objectLayer = new ClusteringMapContainer(false, this);
        overlayObjects = new LatitudeSortedList();
        components = new Vector();
        schemesReady = false;
        schemeRequested = false;
        schemeManager = CopyrightManager.getInstance();

        // When the offline loader can't be built the field stays null, and updateView and changed
        // fall back to network fetches.
        if (TileRequest.isOfflineMapsAvailable()) {
            try {
                offlineLoader = new OfflineTileLoader(lock, this);
            } catch (IOException io) {
                // Cannot use offline maps
            }
        }

        objectOverlay = new ObjectTileProvider(objectLayer, overlayObjects, viewport.baseSize);
        providers.addElement(objectOverlay);
        tileLoader = new TileLoader(this, tileCache, threads);
    }

    public final double getMinZoomLevel() {
        return viewport.minZoom;
    }

    public final double getMaxZoomLevel() {
        return viewport.maxZoom;
    }

    public final void setMapListener(MapListener callback) {
        mapListener = callback;
    }

    public final void renderMap(Graphics g) {
        int oldColor = g.getColor();
        drawSnapshot(g);
        drawTiles(g);
        g.setColor(0);

        Rect wrapped = viewport.getWrappedRect();
        int width = viewport.viewWidth;
        int height = viewport.viewHeight;
        // Each bar spans the full width or height, so corner areas may be filled twice; that only
        // repaints the same black.
        if (wrapped.top > 0) {
            g.fillRect(0, 0, width, wrapped.top);
        }
        if (wrapped.bottom < height) {
            g.fillRect(0, wrapped.bottom, width, height - wrapped.bottom);
        }
        if (wrapped.left > 0) {
            g.fillRect(0, 0, wrapped.left, height);
        }
        if (wrapped.right < width) {
            g.fillRect(wrapped.right, 0, width - wrapped.right, height);
        }
        overlayRenderer.drawWrappedText(g, viewport.viewHeight, schemeName);
        
        g.setColor(oldColor);
    }

    /**
     * Copies the image and layer state of matching old tiles into the new
     * tile set.
     */
    private void reuseTiles(Vector v) {
        for (int i = 0; i < v.size(); i++) {
            TileInfo key = (TileInfo) v.elementAt(i);
            for (int j = 0; j < tiles.size(); j++) {
                TileInfo old = (TileInfo) tiles.elementAt(j);
                if (old.sameKey(key)) {
                    key.tileImage = old.tileImage;
                    key.nextLayer = old.nextLayer;
                    break;
                }
            }
        }
    }

    private void drawSnapshot(Graphics g) {
        if (snapshotImage != null) {
            g.drawImage(snapshotImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawTiles(Graphics g) {
        synchronized (lock) {
            for (int i = 0; i < tiles.size(); i++) {
                TileInfo old = (TileInfo) tiles.elementAt(i);
                Image img = old.tileImage;
                // A tile with no image yet shows a scratch image of the tile size, so the slot is
                // never left undrawn.
                if (img == null) {
                    img = ImageUtils.getScratchImage(getResolution());
                }
                g.drawImage(img, old.x, old.y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * The pixel delta is end minus start, and the centre is recomputed afterwards from the middle
     * of the view so later zooms and getCenter follow the move.
     */
    private void shiftViewport(Point startPos, Point endPos) {
        snapshotImage = null;
        synchronized (lock) {
            int xActual = endPos.getX() - startPos.getX();
            int yActual = endPos.getY() - startPos.getY();
            viewport.shiftVertically(xActual, yActual);
        }
        center = viewport.screenToGeo(viewport.viewWidth / 2, viewport.viewHeight / 2);
    }

    /**
     * Passing notify false rebuilds the tile set without queuing fetches, keeping dragging cheap.
     */
    public final void drag(Point startPos, Point endPos) {
        shiftViewport(startPos, endPos);
        // Only update visible set during drag.
        updateView(false, false);
    }

    public final void pan(Point startPos, Point endPos) {
        // Recenter and get all related tiles for new location.
        shiftViewport(startPos, endPos);
        updateView(true, false);
    }

    /**
     * The level is truncated to an int, so 3.9 becomes 3.
     */
    public final void setZoomLevel(double _newLevel, int zoomX, int zoomY) {
        final int newLevel = (int) _newLevel;
        final int deltaZoom = newLevel - viewport.zoomLevel;
        // An out-of-range level is ignored, centre included.
        if (newLevel > viewport.maxZoom || newLevel < viewport.minZoom) {
            return;
        }

        // Interrupt any ongoing render
        tileLoader.interruptWorkers();
        // Immediately free up memory
        tileCache.trim();

        // Zoom on current location if set
        synchronized (lock) {
            // A zoom point of (0, 0) is treated as no point, so the centre is kept.
            if (zoomX != 0 || zoomY != 0) {
                center = viewport.screenToGeo(zoomX, zoomY);
            }
        }
        // Keep a scaled copy of the old view if the map is small enough and the zoom changed by one step
        if (ImageUtils.estimateBytes(viewport.viewWidth, viewport.viewHeight) < TileRequest.getFreeMemory() ) {
            if (1 == deltaZoom) { // one step in
                Image bg = Image.createImage(viewport.viewWidth, viewport.viewHeight);
                Graphics g = bg.getGraphics();
                drawSnapshot(g);
                drawTiles(g);
                snapshotImage = ImageUtils.createUpscaled(bg);
            } else if (-1 == deltaZoom) { // one step out
                Image bg = Image.createImage(viewport.viewWidth, viewport.viewHeight);
                Graphics g = bg.getGraphics();
                drawSnapshot(g);
                drawTiles(g);
                snapshotImage = ImageUtils.createDownscaled(bg);
            } else { // the old snapshot is of another level
                snapshotImage = null;
            }
        } else {
            snapshotImage = null;
        }

        // The tile list is cleared by updateView with layoutChanged true, so no old tile image
        // survives a level change; only the snapshot bridges the gap.
        applyZoomLevel(newLevel);
        updateView(true, true);
    }

    public final int getWidth() {
        return viewport.viewWidth;
    }

    public final int getHeight() {
        return viewport.viewHeight;
    }

    public final GeoCoordinate getCenter() {
        return center;
    }

    /**
     * Works out the level by projecting both corners at the highest level and halving the pixel
     * extent until it fits; without shouldFit the map is first centred on the box.
     */
    public final void zoomTo(GeoBoundingBox bbox, boolean shouldFit) {
        boolean needUpdate;
        synchronized (lock) {
            int oldLevel = viewport.zoomLevel;
            GeoCoordinate topLeft = bbox.getTopLeft();
            GeoCoordinate bottomRight = bbox.getBottomRight();

            if (!shouldFit) {
                centerOn(bbox.getCenter());
            }
            applyZoomLevel(viewport.maxZoom);
            Point topLeftScreen = viewport.projectToScreen(topLeft);
            Point bottomRightScreen = viewport.projectToScreen(bottomRight);
            int pixelDiffX = bottomRightScreen.getX() - topLeftScreen.getX() - 1;
            int pixelDiffY = bottomRightScreen.getY() - topLeftScreen.getY() - 1;

            if (shouldFit) {
                // Both corners must fit around the current center.
                int demandedWidth_br = Math.abs(bottomRightScreen.getX() - viewport.viewWidth / 2) * 2 - 1;
                int demandedWidth_tl = Math.abs(topLeftScreen.getX() - viewport.viewWidth / 2) * 2 - 1;
                pixelDiffX = Math.max(demandedWidth_br, demandedWidth_tl);
                int demandedHeight_br = Math.abs(bottomRightScreen.getY() - viewport.viewHeight / 2) * 2 - 1;
                int demandedHeight_tl = Math.abs(topLeftScreen.getY() - viewport.viewHeight / 2) * 2 - 1;
                pixelDiffY = Math.max(demandedHeight_br, demandedHeight_tl);
            }

            int delta = 0;
            // Measured at the highest level, each halving stands for one level out. Example: a
            // 1000-pixel extent in a 240-pixel view halves to 500, 250 and 125, giving delta -3.
            // An extent exactly equal to the view passes the outer test, but the loop does not run.
            if (pixelDiffX >= viewport.viewWidth || pixelDiffY >= viewport.viewHeight) {
                // Zoom out one level per halving until the extent fits the view.
                while (pixelDiffX > viewport.viewWidth || pixelDiffY > viewport.viewHeight) {
                    pixelDiffX /= 2;
                    pixelDiffY /= 2;
                    delta--;
                }
            }
            // Example: delta -3 with a highest level of 20 applies level 17; a result below
            // minZoom is clamped to minZoom.
            applyZoomLevel(Math.max(viewport.minZoom, viewport.maxZoom + delta));
            needUpdate = (viewport.zoomLevel != oldLevel);
        }
        // The first call clears the tile list only when the level changed; the snapshot is then
        // dropped and the view rebuilt again with notify on.
        updateView(true, needUpdate);
        snapshotImage = null;
        updateView(true, false);
    }

    public final Point geoToPixel(GeoCoordinate coords) {
        return viewport.projectToScreen(coords);
    }

    /**
     * Blocking variant: when schemes aren't ready it installs a waiter as the scheme listener and
     * sleeps until onComplete or onError signals it; a failed load rethrows the waiter's message.
     */
    public final MapProvider[] getAvailableBaseMap() {
        MapSchemeWaiter waiter = null;
        synchronized (lock) {
            if (schemeListener != null) {
                throw new RuntimeException("MapSchemeListener registered. Cannot have multiple requests.");
            }
            if (!schemesReady) {
                if (!schemeRequested) {
                    schemeRequested = true;
                    schemeManager.register(this);
                }
                schemeListener = waiter = new MapSchemeWaiter();
            }
        }
        // The wait is skipped when the waiter already finished, which avoids sleeping past a
        // signal that came before this thread took the waiter's lock.
        if (waiter != null) {
            synchronized (waiter.lock) {
                if (!waiter.finished) {
                    MarkerIcon.waitForNotify(waiter.lock);
                }
            }
        }
        schemeListener = null;
        if (waiter != null && !waiter.succeeded) {
            throw new RuntimeException(waiter.errorMessage);
        }
        return baseMaps;
    }

    /**
     * Non-blocking variant: the listener is called at once when schemes are ready, otherwise by
     * onComplete or onError. Only one listener may be pending; a second request throws.
     */
    public final void getAvailableBaseMap(MapSchemeListener listener) {
        synchronized (lock) {
            if (schemeListener != null) {
                throw new RuntimeException("MapSchemeListener registered. Cannot have multiple requests.");
            }
            schemeListener = listener;
        }
        if (schemesReady) {
            notifySchemesAvailable();
        } else {
            if (!schemeRequested) {
                schemeRequested = true;
                schemeManager.register(this);
            }
        }
    }

    /**
     * The provider must match a known base map by name, not by identity, and then replaces index 0
     * of providers.
     */
    public final void setBaseMapType(MapProvider provider) {
        if (provider == null || !(provider instanceof MapProvider)) {
            throw new IllegalArgumentException("Cannot set null base Provider.");
        }
        synchronized (lock) {
            boolean contained = false;
            for (int i = 0; i < baseMaps.length; i++) {
                if (baseMaps[i].getName().equals(provider.getName())) {
                    contained = true;
                    break;
                }
            }
            if (!contained) {
                throw new IllegalArgumentException("Provider not in base providers");
            }
            schemeManager.selectCopyrights(provider.getName());
            // Clearing tiles and stopping the workers first means no response for the old base can
            // be blended into the new tile set.
            tiles.removeAllElements();
            tileLoader.interruptWorkers();
            providers.removeElementAt(0);
            providers.insertElementAt(provider, 0);
            snapshotImage = null;
        }
        updateView(true, false);
    }

    public final int getZoomLevel() {
        return viewport.zoomLevel;
    }

    public final GeoCoordinate pixelToGeo(Point pos) {
        return viewport.screenToGeo(pos.getX(), pos.getY());
    }

    /**
     * Set new center for viewport.
     */
    public final void setCenter(GeoCoordinate coord) {
        synchronized (lock) {
            centerOn(coord);
            snapshotImage = null;
        }
        updateView(true, false);
    }

    public final void addMapObject(MapObject mo) throws IllegalArgumentException {
        objectLayer.addMapObject(mo);
    }

    public final MapObject[] getAllMapObjects() {
        return objectLayer.getAllMapObjects();
    }

    /**
     * The sorted list is emptied first because removeAllMapObjects on the layer does not touch it
     * in the shown code.
     */
    public final void removeAllMapObjects() {
        // The markers of containers leave the latitude-sorted list too.
        overlayObjects.removeAllElements();
        objectLayer.removeAllMapObjects();
    }

    public final void removeMapObject(MapObject obj) {
        // A container's children are taken out of the latitude-sorted list one by one before the
        // container itself is removed from the layer.
        if (obj instanceof ClusteringMapContainer) {
            MapObject[] all = ((ClusteringMapContainer) obj).getAllMapObjects();
            for (int i = 0; i < all.length; i++) {
                overlayObjects.removeElement(all[i]);
            }
        }
        objectLayer.removeMapObject(obj);
    }

    public final MapDisplayState getState() {
        return new MapDisplayState(center, getZoomLevel());
    }

    /**
     * The saved centre is set before applyZoomLevel, which recentres on it at the new level.
     */
    public final void setState(MapDisplayState mapState) {
        // The zoom is truncated to an int. A state with an out-of-range level is ignored.
        int level = (int) mapState.getZoomLevel();
        if (level > viewport.maxZoom || level < viewport.minZoom) {
            return;
        }
        synchronized (lock) {
            center = mapState.getCenter();
            applyZoomLevel(level);
            snapshotImage = null;
        }
        updateView(true, false);
    }

    /**
     * Rejects duplicates, then takes objectOverlay out and re-appends it after the new provider so
     * the object layer is always drawn on top.
     */
    public final void addMapOverlay(MapProvider provider) {
        if (provider == null || !(provider instanceof MapProvider)) {
            throw new IllegalArgumentException("Provider must implement the MapProvider interface");
        }
        synchronized (lock) {
            if (providers.contains(provider)) {
                throw new IllegalArgumentException("Cannot add same provider twice");
            }

            if (objectOverlay != null) {
                providers.removeElement(objectOverlay);
            }
            // Emptying tiles makes the next updateView build every tile again from the base layer,
            // so the new overlay is blended in order.
            tiles.removeAllElements();
            tileLoader.interruptWorkers();
            providers.addElement(provider);
            if (objectOverlay != null) {
                providers.addElement(objectOverlay);
            }
            snapshotImage = null;
        }
        updateView(true, false);
    }

    /**
     * Counts overlays as the list size minus the base and the object overlay. Example: [base, A,
     * B, objects] gives size 4, so 2 entries, copied from indices 1 and 2.
     */
    public final MapProvider[] getAllMapOverlays() {
        int res = providers.size() - 1;
        if (null != objectOverlay) {
            --res;
        }
        if (res <= 0) {
            return new MapProvider[0];
        }
        MapProvider[] o = new MapProvider[res];
        for (int i = 1; i < providers.size() - 1; i++) {
            o[i - 1] = (MapProvider) providers.elementAt(i);
        }
        return o;
    }

    public final MapProvider[] getAvailableMapOverlays() {
        return availableOverlays;
    }

    public final MapProvider getBaseMap() {
        return (MapProvider) providers.elementAt(0);
    }

    /**
     * After removal objectOverlay is taken out and appended again so it stays last; it is also put
     * back when it was the provider passed in.
     */
    public final void removeMapOverlay(MapProvider provider) {
        synchronized (lock) {
            if (!providers.removeElement(provider)) {
                throw new IllegalArgumentException("Cannot remove non present overlay");
            }
            tiles.removeAllElements();
            tileLoader.interruptWorkers();
            snapshotImage = null;
            if (objectOverlay != null) {
                providers.removeElement(objectOverlay);
                providers.addElement(objectOverlay);
            }
        }
        updateView(true, false);
    }

    /**
     * New components go to the front, so notifyComponents calls the most recently added first.
     */
    public final void addMapComponent(MapComponent mapComp) {
        components.insertElementAt(mapComp, 0);
        mapComp.attach(this);
    }

    public final void removeMapComponent(MapComponent mapComp) {
        components.removeElement(mapComp);
        mapComp.detach(this);
    }

    public final MapComponent[] getAllMapComponents() {
        MapComponent[] compObjects = new MapComponent[components.size()];
        components.copyInto(compObjects);
        return compObjects;
    }

    public final MapComponent getMapComponent(String id) {
        Enumeration cEnum = components.elements();
        while (cEnum.hasMoreElements()) {
            MapComponent comp = (MapComponent) cEnum.nextElement();
            if (id.equals(comp.getId())) {
                return comp;
            }
        }
        return null;
    }

    public final MapObject getObjectAt(Point pos) {
        MapObject[] objects = getObjectsAt(pos);
        return objects.length > 0 ? objects[0] : null;
    }

    public final MapObject[] getObjectsAt(Point pos) {
        return getObjectsWithin(pos, pos);
    }

    /**
     * Both corners are wrapped into the world's pixel range before the hit test; getObjectsAt
     * passes one point as both corners.
     */
    public final MapObject[] getObjectsWithin(Point start, Point end) {
        Vector v = new Vector();
        Rect area = new Rect(viewport.wrapPoint(start), viewport.wrapPoint(end));
        objectLayer.collectHits(area, v);
        MapObject[] mapObjects = new MapObject[v.size()];
        v.copyInto(mapObjects);
        return mapObjects;
    }

    public final void setCache(String path, int pathCacheSizeLimitKBs, int imageCacheProportionalSizeLimitPercentage) throws IOException {
        tileCache.openFileCache(path, pathCacheSizeLimitKBs, imageCacheProportionalSizeLimitPercentage);
    }

    public final void clearCache() {
        tileCache.clearCache();
    }

    public final int getNumberOfCachedObjects() {
        return tileCache.getCount();
    }

    public final int getCurrentFreePercentage() {
        return tileCache.getFreePercent();
    }

    public final void resetCache(int cacheSizeLimit, int tileLimit) {
        tileCache.setLimits(cacheSizeLimit, tileLimit);
    }

    public final void disableCache() {
        tileCache.closeFileCache();
    }

    public final void onTileError(Throwable error) {
        if (mapListener != null) {
            mapListener.mapUpdateError("Provider error", error, false);
        }
    }

    /**
     * Object overlay content is rasterized to pixels and handled by onTilePixels; other providers
     * decode an image. Responses for tiles no longer in the list are dropped, but onBatchDone
     * still fires.
     */
    public final void onResponse(final TileRequest req, byte[] content) {
        if (objectOverlay == req.provider) {
            final ObjectTileProvider rasterTile = (ObjectTileProvider) req.provider;
            final int[] data = rasterTile.rasterize(content);
            onTilePixels(req, data);
        } else {
            Image img = req.provider.decode(content);
            final TileInfo info = findTile(req);
            if (info != null) {
                int stage = info.nextLayer; // index of the next layer expected for this tile

                final Image oldImage = info.tileImage;

                // The base layer is used as is; later layers are blended on top.
                if (stage == providers.indexOf(req.provider)) {
                    if (stage == 0) {
                        info.tileImage = img;
                        schemeName = schemeManager.getCopyrightText(viewport);
                        stage = 1;
                    } else {
                        info.tileImage = ImageUtils.blendImages(oldImage, img);
                        stage++;
                    }
                    advanceTile(info, stage, req);
                } else if (stage < providers.size()) {
                    advanceTile(info, stage, req);
                }
            }
        }
        onBatchDone();
    }

    public final void onBatchDone() {
        if (null != mapListener) {
            mapListener.mapContentUpdated();
        }
    }

    /**
     * Matches by tile coordinates and zoom only, not by provider, so any layer's response finds
     * the same entry.
     */
    private TileInfo findTile(TileRequest req) {
        synchronized (lock) {
            for (int i = 0; i < tiles.size(); i++) {
                TileInfo info = (TileInfo) tiles.elementAt(i);
                if (req.tileX == info.tileX && req.tileY == info.tileY && req.zoom == info.zoom) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * An image rendered elsewhere with its scheme replaces the base layer, and loading resumes at
     * layer 1; advanceTile overwrites the nextLayer of 0 set here.
     */
    public final void onTileRendered(String scheme, TileRequest request, Image image) {
        final TileInfo info = findTile(request);
        if (info == null) {
            return;
        }
        info.tileImage = image;
        info.nextLayer = 0;
        schemeName = scheme;
        advanceTile(info, 1, request);
    }

    /**
     * Requests the next missing layer of each incomplete tile at the front of the queue, so
     * visible work jumps ahead of older requests.
     */
    private void refetchTiles() {
        synchronized (lock) {
            for (int i = 0; i < tiles.size(); i++) {
                final TileInfo info = (TileInfo) tiles.elementAt(i);
                if (providers.size() > info.nextLayer) {
                    MapProvider p = (MapProvider) providers.elementAt(info.nextLayer);
                    fetchTile(new TileRequest(p, info.zoom, info.tileX, info.tileY), false);
                }
            }
        }
    }

    /**
     * Called only after updateView proved both lists have the same size and the same keys, which
     * keeps tiles.elementAt(i) within range.
     */
    private void copyTileImages(Vector tileData) {
        synchronized (lock) {
            for (int i = 0; i < tileData.size(); i++) {
                TileInfo source = (TileInfo) tiles.elementAt(i);
                for (int j = 0; j < tileData.size(); j++) {
                    TileInfo target = (TileInfo) tileData.elementAt(j);
                    if (source.sameKey(target)) {
                        target.tileImage = source.tileImage;
                        target.nextLayer = source.nextLayer;
                    }
                }
            }
        }
    }

    /**
     * Same stage rules as onResponse, but a stage-0 tile is built from raw RGB pixels of tile size
     * without alpha, and a later stage blends the pixels over the existing image.
     */
    private void onTilePixels(TileRequest req, int[] pixels) {
        TileInfo info = findTile(req);
        if (info == null) {
            return;
        }
        int stage = info.nextLayer; // index of the next layer expected for this tile
        final Image oldImage = info.tileImage;

        // The base layer is used as is; later layers are blended on top.
        if (stage == providers.indexOf(req.provider)) {
            if (stage == 0) {
                info.tileImage = Image.createRGBImage(pixels, viewport.baseSize, viewport.baseSize, false);
                stage++;
            } else {
                info.tileImage = ImageUtils.blendWithOverlay(oldImage, pixels);
                stage++;
            }
        } else if (stage >= providers.size()) {
            return;
        }
        advanceTile(info, stage, req);
    }

    /**
     * Sets the tile's next expected layer, then walks forward past providers that don't support
     * this tile and requests the first one that does, at the back of the queue. If none does,
     * nextLayer ends at providers.size(), which marks the tile complete. The object overlay
     * rasterizes inline, so this call can re-enter through onTilePixels while holding lock; Java
     * monitors are reentrant.
     */
    private void advanceTile(final TileInfo info, int currentLayer, TileRequest req) {
        synchronized (lock) {
            info.nextLayer = currentLayer;
            for (int i = currentLayer; providers.size() > i; i++) {
                MapProvider p = (MapProvider) providers.elementAt(i);
                TileRequest request = new TileRequest(p, req.zoom, req.tileX, req.tileY);
                // Unsupported providers are skipped by advancing nextLayer, so one tile may end
                // complete without every layer.
                if (p.isTileSupported(req.zoom, req.tileX, req.tileY)) {
                    fetchTile(request, true);
                    break;
                }
                info.nextLayer++;
            }
            // Update any duplicate tiles with the same key.
            for (int i = 0; i < tiles.size(); i++) {
                TileInfo older = (TileInfo) tiles.elementAt(i);
                if (older != info && older.sameKey(info)) {
                    older.tileImage = info.tileImage;
                    older.nextLayer = info.nextLayer;
                }
            }
        }
    }

    /**
     * Applies a zoom level within the allowed range and re-centers the view.
     */
    private void applyZoomLevel(int newLevel) {
        if (newLevel > viewport.maxZoom
                || newLevel < viewport.minZoom) {
            return;
        }
        synchronized (lock) {
            viewport.setZoomLevel(newLevel);
            centerOn(center);
            objectLayer.update();
        }
    }

    private void notifyComponents(boolean resize) {
        for (int i = 0; i < components.size(); i++) {
            MapComponent updated = (MapComponent) components.elementAt(i);
            updated.mapUpdated(resize);
        }
    }

    private void replaceTiles(Vector newTiles) {
        synchronized (lock) {
            tiles.setSize(0);
            for (int i = 0; i < newTiles.size(); i++) {
                tiles.addElement(newTiles.elementAt(i));
            }
        }
    }

    /**
     * The object overlay is rasterized on the calling thread; others go to the loader, at the back
     * of the queue when enqueue is true and at the front otherwise.
     */
    private void fetchTile(final TileRequest req, boolean enqueue) {
        final MapProvider prov = req.provider;
        if (objectOverlay == prov) {
            final ObjectTileProvider rasterTile = (ObjectTileProvider) req.provider;
            final int[] data = rasterTile.rasterize(rasterTile.packRequest(req.zoom, req.tileX, req.tileY));
            onTilePixels(req, data);
        } else {
            // If we have a scheme not yet available, request it.
            if (!schemesReady && !schemeRequested && "normal.day".equalsIgnoreCase(prov.getName())) {
                schemeRequested = true;
                schemeManager.register(this);
            }
            if (enqueue) {
                tileLoader.enqueue(req);
            } else {
                tileLoader.enqueueFirst(req);
            }
        }
    }

    /**
     * Set new Vector of tiles for view.
     */
    public void updateView(boolean notify, boolean layoutChanged) {
        // With layoutChanged true the old list is emptied first, so no tile image is carried
        // across.
        if (layoutChanged) {
            tiles.setSize(0);
        }

        final Vector newSet = new Vector();
        synchronized (lock) {
            viewport.fillVisibleObjects(newSet);

            // Only reuse tiles if moving within the same set (i.e. good match)
            boolean allFound = (newSet.size() == tiles.size());
            if (allFound) {
                for (int i = 0; i < newSet.size(); i++) {
                    TileInfo target = (TileInfo) newSet.elementAt(i);
                    boolean found = false;
                    for (int j = 0; j < tiles.size(); j++) {
                        TileInfo old = (TileInfo) tiles.elementAt(j);
                        if (old.sameKey(target)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        allFound = false;
                        break;
                    }
                }
            }
            if (allFound) {
                // Only update images if same tiles
                copyTileImages(newSet);
                replaceTiles(newSet);
            } else {
                // Update just missing image parts
                reuseTiles(newSet);
                replaceTiles(newSet);
            }
        }
        if (notify && tiles.size() > 0) {
            // A tile error stops the loader; the next fetch starts it again.
            if (schemesReady) {
                // The loader only runs once schemes are ready; before that requests are just
                // queued.
                tileLoader.start();
            }
            MapProvider p = (MapProvider) providers.elementAt(0);
            // Use the offline loader for the default scheme from zoom level 3
            if (null != offlineLoader && viewport.zoomLevel >= 3
                    && "normal.day".equalsIgnoreCase(p.getName())) {
                offlineLoader.enqueueTiles(viewport, p);
            } else {
                refetchTiles();
            }
        }
        notifyComponents(layoutChanged);
    }

    /**
     * Converts the coordinate to world pixels and subtracts half the view so the point lands in
     * the middle. Example with longitude 90: scaleX = (0.5 + 1) / 2 = 0.75; if worldSize were 1024
     * and the view 240 wide, offsetX = 768 - 120 = 648.
     */
    public void centerOn(GeoCoordinate coord) {
        center = coord;
        double scaleX = (coord.getLongitude() / 180.0 + 1) / 2;
        double latSin = GeoCache.latToMercatorY(coord.getLatitude());
        // A Mercator value of 1 maps to the top edge (offsetY 0) and -1 to the bottom, because Y
        // is flipped with 1 - scaleY.
        double scaleY = (latSin + 1) / 2;
        int offsetX = (int) (scaleX * viewport.worldSize);
        int offsetY = (int) ((1 - scaleY) * viewport.worldSize);
        offsetX -= viewport.viewWidth / 2;
        viewport.setOffsetX(offsetX);
        offsetY -= viewport.viewHeight / 2;
        viewport.offsetY = offsetY;
    }

    /**
     * Restarts tiles that got past the object overlay from the base layer. Example with [base,
     * objects]: objectOverlay at index 1 gives mainLayer 2, so only complete tiles restart.
     */
    public final void changed() {
        synchronized (lock) {
            final Vector secondBatch = new Vector();
            // Tiles past the object overlay restart from the base layer.
            final int mainLayer = 1 + providers.indexOf(objectOverlay);
            final MapProvider mainProv = (MapProvider) providers.elementAt(0);
            for (int i = 0; i < tiles.size(); i++) {
                final TileInfo info = (TileInfo) tiles.elementAt(i);
                if (mainProv.isTileSupported(info.zoom, info.tileX, info.tileY)) {
                    if (info.nextLayer >= mainLayer) {
                        info.nextLayer = 0;
                        secondBatch.addElement(new TileRequest(mainProv, info.zoom, info.tileX, info.tileY));
                    }
                }
            }
            // Use the offline loader for the default scheme from zoom level 3, otherwise re-queue.
            if (null != offlineLoader && viewport.zoomLevel >= 3
                    && "normal.day".equalsIgnoreCase(mainProv.getName())) {
                offlineLoader.enqueueTiles(viewport, mainProv);
            } else {
                for (int i = 0; i < secondBatch.size(); i++) {
                    fetchTile((TileRequest) secondBatch.elementAt(i), true);
                }
            }
        }
    }

    /**
     * A skipped request is put back at the front of the queue.
     */
    public final void onTileSkipped(TileRequest req) {
        fetchTile(req, false);
    }

    /**
     * One-shot: the listener is cleared after the call, so a later request must register again.
     */
    private void notifySchemesAvailable() {
        if (schemeListener != null) {
            schemeListener.mapSchemesAvailable(baseMaps);
            schemeListener = null;
        }
    }

    public final void onComplete() {
        UrlBuilder builder = new UrlBuilder(ApplicationContext.getInstance());
        String meta = builder.getQuery();
        MapProvider prev = baseMaps[0];
        synchronized (lock) {
            baseMaps = new MapProvider[schemeManager.getSchemeCount()];
            for (int i = 0; i < baseMaps.length; i++) {
                // Keep the current default provider at index 0.
                if ("normal.day".equals(schemeManager.getSchemeId(i))) {
                    baseMaps[i] = baseMaps[0];
                    baseMaps[0] = prev;
                } else {
                    baseMaps[i] = new TileUrlProvider(schemeManager.getSchemeId(i), viewport.baseSize, meta);
                }
            }
        }
        schemeManager.selectCopyrights(prev.getName());
        schemeName = schemeManager.getCopyrightText(viewport);
        schemesReady = true;
        tileLoader.start();
        notifySchemesAvailable();
        onBatchDone();
    }

    /**
     * Clearing schemeRequested lets the next "normal.day" fetch or base map request ask again; the
     * listener is taken under lock but called outside it.
     */
    public final void onError(Throwable t) {
        MapSchemeListener callback = null;
        synchronized (lock) {
            schemeRequested = false;
            callback = schemeListener;
            schemeListener = null;
        }
        if (mapListener != null) {
            mapListener.mapUpdateError("Provider error", t, false);
        }
        if (null != callback) {
            callback.onMapSchemesError(t);
        }
    }

    public final int getResolution() {
        return viewport.baseSize;
    }
}
