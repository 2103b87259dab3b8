/*
 * A map marker that projects its coordinate to a screen rectangle through the shared MapViewport.
 * It uses that rectangle for hit tests, for its clustering center and for its geographic bounding
 * box. Getting a parent enters it into the shared LatitudeSortedList, and losing one removes it.
 * It is painted by render, while draw does nothing.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapMarker;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MarkerItem extends MapMarker implements MapOverlay, GeoObject {

    private ChangeListener repaintListener;
    private LatitudeSortedList sortedMarkers;
    private MapViewport projection;

    public MarkerItem(GeoCoordinate geoCoordinate, Image pushpinImage, MapViewport projection,
                      LatitudeSortedList sortedMarkers, ChangeListener repaintListener) {
        this.image = pushpinImage;
        this.coordinate = geoCoordinate;
        this.projection = projection;
        this.sortedMarkers = sortedMarkers;
        this.repaintListener = repaintListener;
    }
    /**
     * Cluster flag set by the container's update, kept apart from the visibility that setVisible
     * controls.
     */
    private boolean visible = true;
    private Rect screenRect = new Rect();

    public final void update() {
        // screenRect stays empty until update runs, which happens when the marker is added to a
        // container or moved.
        Point point = this.projection.project(coordinate);


        screenRect.left = point.getX();
        screenRect.top = point.getY();
        screenRect.setExtent(image.getWidth(), image.getHeight(), this.projection.worldSize);
        // The bounding box is rebuilt from the rectangle's corners, so it follows every projection
        // refresh.
        boundingBox = new GeoBoundingBox(this.projection.pixelToGeo(screenRect.left, screenRect.top),
                this.projection.pixelToGeo(screenRect.right, screenRect.bottom));
    }

    public final void setCoordinate(GeoCoordinate coordinate) // moves the marker and refreshes its screen position
    {
        super.setCoordinate(coordinate);
        // The refresh must follow the move so that screenRect and boundingBox match the new
        // coordinate.
        update();
        repaintListener.changed();
    }

    public final void setVisible(boolean v) {
        super.setVisible(v);
        repaintListener.changed();
    }

    public final Point getCenterPoint() {
        // Midpoint by integer division: left 10 and right 31 give x = 20.
        return new Point((screenRect.right + screenRect.left) / 2, (screenRect.bottom + screenRect.top) / 2);
    }

    public final void setParent(ClusteringMapContainer container) {
        parent = container;
        // A null parent takes the marker out of the render list; any container puts it back in
        // latitude order.
        if(parent == null)
        {
            sortedMarkers.removeElement(this);
        } else
        {
            sortedMarkers.addSorted(this);
        }
    }

    public final void setClusterVisible(boolean n) { this.visible = n; }

    public final boolean isClusterVisible() { return visible; }

    public final void collectHits(Rect rectangle, Vector vector) {
        if(rectangle.intersects(screenRect))
            vector.addElement(this);
    }

    public final void draw(RenderSurface surface) {}

    public final void render(RenderSurface surface) {

        Point point = new Point(screenRect.left, screenRect.top);

        // Starts from the rectangle's top-left corner, adjusts it for wrap, moves it into view
        // coordinates by the projection offset minus the surface's view position, then shifts it
        // by the anchor.
        projection.adjustPointForWrap(point);
        point.translate(projection.offsetX - surface.getViewX(), projection.offsetY - surface.getViewY());

        point.translate(anchor.getX(), anchor.getY());
        surface.drawImage(image, point.getX(), point.getY());
    }

    /**
     * The z-index serves as the tie-breaker between equal latitudes in LatitudeSortedList.
     */
    public final int getZOrder() { return getzIndex(); }

    public final GeoCoordinate getGeoCoordinate() { return coordinate; }

};
