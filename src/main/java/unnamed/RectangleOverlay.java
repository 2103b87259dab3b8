/*
 * Shows a geographic bounding box as a filled rectangle on the map. update must run before draw,
 * collectHits or getCenterPoint, because it projects the box's corners and center into the pixel
 * points those methods read. Setters for colour, visibility and cluster visibility each notify the
 * ChangeListener so the map repaints.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.map.MapRectangle;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Displays a rectangular region on the map.
 */
public final class RectangleOverlay extends MapRectangle implements MapOverlay {
    private MapViewport projection;
    private Point center;
    private Point topLeft;
    private Point bottomRight;
    /**
     * Cluster visibility, kept apart from the base class's setVisible state.
     */
    private boolean visible = true;
    private ChangeListener repainter;

    public RectangleOverlay(GeoBoundingBox bounds, MapViewport proj,
			    ChangeListener rep) {
        super(bounds);
        projection = proj;
	repainter = rep;
    }

    public final void update() {
        topLeft = projection.project(boundingBox.getTopLeft());
        bottomRight = projection.project(boundingBox.getBottomRight());
        center = projection.project(boundingBox.getCenter());
    }

    public final Point getCenterPoint() {
        return center;
    }

    public final void setParent(ClusteringMapContainer p) {
	parent = p;
    }

    public final boolean isClusterVisible() {
        return visible;
    }

    public final void setClusterVisible(boolean v) {
        visible = v;
	repainter.changed();
    }

    public final void collectHits(Rect rectIn, Vector bucket) {
        // A hit needs only the query rectangle to meet the box between the projected corners.
        if (rectIn.intersects(topLeft, bottomRight)) {
            bucket.addElement(this);
        }
    }

    /**
     * Primitive and rudimentary rectangle drawer.
     */
    public final void draw(RenderSurface surface) {
        surface.setColor(getColor());
        surface.clearBuffer();
        Graphics g = surface.getGraphics();
        int viewX = surface.getViewX();
        int viewY = surface.getViewY();
        // A negative width or height means the corners lie on opposite sides of the world edge, so
        // worldSize is added to get the wrapped extent. Example: with worldSize 512, topLeft x 500
        // and bottomRight x 20, w is -480 and the drawn width is 20 + 512 - 500 = 32.
        final int w = bottomRight.getX() - topLeft.getX();
        final int line = bottomRight.getY() - topLeft.getY();
	/*
	 * A rectangle crossing the world edge is drawn a second time,
	 * one world size back.
	 */
        g.fillRect(topLeft.getX() - viewX,
                topLeft.getY() - viewY,
		w < 0 ?
		    bottomRight.getX() + projection.worldSize
		        - topLeft.getX()
		    : w,
		line < 0 ?
		    bottomRight.getY() + projection.worldSize
		        - topLeft.getY()
		    : line);
	if (w < 0 || line < 0) {
	    g.fillRect(w < 0 ? topLeft.getX() - viewX
			 - projection.worldSize
		       : topLeft.getX() - viewX,
		       line < 0 ? topLeft.getY() - viewY
			 - projection.worldSize
		       : topLeft.getY() - viewY,
		       w < 0 ?
		           bottomRight.getX() + projection.worldSize
			       - topLeft.getX()
		           : w,
		       line < 0 ?
			   bottomRight.getY() + projection.worldSize
			       - topLeft.getY()
			   : line);
	}

        surface.render();
    }

    public final void setColor(int c) {
        super.setColor(c);
	repainter.changed();
    }

    public final void setVisible(boolean v) {
        super.setVisible(v);
	repainter.changed();
    }
}
