package unnamed;

import com.nokia.maps.map.Point;

import java.util.Vector;

/**
 * Item drawn over the map. update reprojects geometry, draw paints it onto a surface, and
 * collectHits tests it against a screen region.
 */
public interface MapOverlay
{
    public void update();
    public void draw(RenderSurface s);
    public Point getCenterPoint();
    public void setClusterVisible(boolean v);
    public boolean isClusterVisible();
    public void setParent(ClusteringMapContainer parent);

    /**
     * Fills in the visible objects of a layer which intersect a screen region.
     * 
     * @param zone
     *            the region to hit-test
     * @param objects
     *            the found objects
     */
    public void collectHits(Rect zone, Vector objects);
}
