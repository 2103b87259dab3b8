/*
 * Draws a filled geographic circle on the map and hit-tests it. The constructor and setRadius
 * derive a geographic bounding box and a 20-point outline, held in a PolylineOverlay, from the
 * center and radius. update then projects the box corners and the center to pixels and refreshes
 * the outline. collectHits and draw read those projected points, so update must run before either.
 * Each setter that changes the circle's look calls renderer.changed() to ask for a redraw.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapCircle;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CircleOverlay extends MapCircle implements MapOverlay
{
    private MapViewport viewport;
    /**
     * Projected box corners and center stay null until update runs; collectHits takes the pixel
     * radius as centerPoint.x minus topLeft.x.
     */
    private Point topLeft;
    private Point bottomRight;
    private Point centerPoint;
    /**
     * Holds the 20-point outline: its vertices feed the triangle fan in draw, and its path is the
     * stroked edge.
     */
    private PolylineOverlay overlay;
    private boolean visible = true;

    private ChangeListener renderer;

    public CircleOverlay(double radius, GeoCoordinate center, 
        MapViewport viewport, ChangeListener renderer)
    {
        super(radius, center);
        this.renderer = renderer;
        this.viewport = viewport;
        computeBounds(radius, center);
    }

    private void computeBounds(double radius, GeoCoordinate center)
    {
        // Takes the points one radius away in directions 0, 90, 180 and 270. The box takes its
        // top-left corner from the top and left points and its bottom-right corner from the bottom
        // and right points.
        GeoCoordinate centerTop = GeoCache.destination(center, radius, 0.0);
        GeoCoordinate centerRight = GeoCache.destination(center, radius, 90.0);
        GeoCoordinate centerBottom = GeoCache.destination(center, radius, 180.0);
        GeoCoordinate centerLeft = GeoCache.destination(center, radius, 270.0);
        this.boundingBox = new GeoBoundingBox(
            new GeoCoordinate(centerTop.getLatitude(), centerLeft.getLongitude(), 0),
            new GeoCoordinate(centerBottom.getLatitude(), centerRight.getLongitude(), 0));
        // The outline is rebuilt on every call, so setRadius gets one that matches the new radius.
        overlay = new PolylineOverlay(GeoCache.circlePolygon(center, radius, 20), viewport, renderer);
        overlay.wrapping = true;
    }


    public final void update()
    {
        topLeft = viewport.project(boundingBox.getTopLeft());
        bottomRight = viewport.project(boundingBox.getBottomRight());
        centerPoint = viewport.project(getCenter());
        
        overlay.update();
    }

    public final Point getCenterPoint()
    {
        return centerPoint;
    }

    public final boolean isClusterVisible()
    {
        return visible;
    }

    public final void setClusterVisible(boolean v)
    {
        visible = v;
        renderer.changed();
    }

    public final void setParent(ClusteringMapContainer parent)
    {
        this.parent = parent;
    }

    public final void collectHits(Rect zone, Vector objects)
    {
        if (zone.intersects(topLeft, bottomRight))
        {
            // A zero-size zone is a tap: inside the box, as tested above, it must lie within the
            // radius by geographic distance. The zone is in world pixels.
            if (zone.left == zone.right && zone.top == zone.bottom)
            {
                if (GeoCache.distance(viewport.pixelToGeo(zone.left, zone.top), getCenter()) <= getRadius())
                {
                    objects.addElement(this);
                }
                return;
            }

            // A zone larger than a point is a hit when the center lies within one pixel radius of
            // it. If the center is 30 px right of the box's left edge, the zone grows by 30 px on
            // every side and the center is tested against the grown zone.
            int distance = centerPoint.getX() - topLeft.getX();
            Rect expandedZone = new Rect(zone);
            expandedZone.left -= distance;
            expandedZone.top -= distance;
            expandedZone.right += distance;
            expandedZone.bottom += distance;
            if (expandedZone.containsPoint(centerPoint))
            {
                objects.addElement(this);
            }
        }
    }

    public final void setRadius(double r)
    {
        super.setRadius(r);
        // Bounds and outline come first, then reprojection so hit-testing sees the new size, then
        // the redraw request.
        computeBounds(r, this.getCenter());
        update();
        renderer.changed();
    }

    public final void setColor(int color)
    {
        super.setColor(color);
        renderer.changed();
    }

    public final void setVisible(boolean v)
    {
        super.setVisible(v);
        renderer.changed();
    }

    public final void draw(RenderSurface surface)
    {
        surface.setColor(getColor());
        surface.clearBuffer();

        Graphics g = surface.getGraphics();

        int ox = surface.getViewX();
        int oy = surface.getViewY();
        int offset = ox;

        int i, l;
        // Fills the disc as a fan of triangles from the projected center to each outline edge; (i
        // + 1) % l closes the fan with the edge from the last vertex back to the first.
        for (i = 0, l = overlay.vertices.length; i < l; i++)
        {
            Point vertexA = overlay.vertices[i % l];
            Point vertexB = overlay.vertices[(i + 1) % l];
            g.fillTriangle(centerPoint.getX() - offset, centerPoint.getY()
                - oy, vertexA.getX() - offset, vertexA.getY() - oy,
                vertexB.getX() - offset, vertexB.getY() - oy);

            if (viewport.isHorizontallyOutside())
            {
                // draw the wrapped copy one world width away
                int wrappedOffset = offset - viewport.horizontalOverflowDirection() * viewport.worldSize;
                g.fillTriangle(centerPoint.getX() - wrappedOffset,
                    centerPoint.getY() - oy, vertexA.getX() - wrappedOffset,
                    vertexA.getY() - oy, vertexB.getX() - wrappedOffset,
                    vertexB.getY() - oy);
            }
        }

        // The outline is stroked after the fill so it stays on top, and it is stroked twice when
        // the view overflows horizontally.
        overlay.drawPath(g, 0, ox, oy);
        if (viewport.isHorizontallyOutside())
        {
            overlay.drawPath(g, viewport.horizontalOverflowDirection() * viewport.worldSize, ox, oy);
        }

        surface.render();
    }
}
