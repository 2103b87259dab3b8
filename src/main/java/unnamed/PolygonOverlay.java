/*
 * Draws a filled polygon on the map and hit-tests it against projected vertices. A PolylineOverlay
 * projects the vertices, and this class reads them through the same array. update refreshes them,
 * and draw fills them by ear clipping, then again shifted by a world width when the view overflows
 * horizontally. Cluster visibility is fixed, and there is no center point.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapPolygon;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PolygonOverlay extends MapPolygon implements MapOverlay
{
    private MapViewport viewport;
    private Point[] vertices;
    private PolylineOverlay overlay;
    private ChangeListener renderer;

    public PolygonOverlay(GeoCoordinate[] points, MapViewport viewport, ChangeListener renderer)
    {
        super(points);

        this.viewport = viewport;
        this.renderer = renderer;
        overlay = new PolylineOverlay(points, viewport, renderer);
        overlay.wrapping = true;
        // This is the same array object the helper holds, so changes the helper makes inside it
        // are seen here.
        vertices = overlay.vertices;
    }

    public final void update()
    {
        overlay.update();
    }

    public final void setParent(ClusteringMapContainer parent)
    {
        this.parent = parent;
    }

    /**
     * Visibility is fixed: the setter does nothing and isClusterVisible always returns true.
     */
    public final void setClusterVisible(boolean v)
    {
    }

    public final Point getCenterPoint()
    {
        return null;
    }

    public final boolean isClusterVisible()
    {
        return true;
    }

    /**
     * Even-odd rule: the result flips once for each edge that a rightward ray from the test point
     * crosses. The half-open y test counts a vertex on the ray once and skips horizontal edges,
     * which also keeps the divisor non-zero. For the square (0,0),(10,0),(10,10),(0,10) and the
     * point (5,5), only the edge at x=10 lies to the right, so the result is true.
     */
    private boolean containsPoint(Point test)
    {
        boolean inside = false;
        int j = vertices.length - 1;
        for (int i = 0; i < vertices.length; j = i++)
        {
            int x = test.getX();
            int y = test.getY();
            int xp = vertices[i].getX();
            int yp = vertices[i].getY();
            int xpj = vertices[j].getX();
            int ypj = vertices[j].getY();

            if (((yp <= y && y < ypj) || (ypj <= y && y < yp))
                && (x < ((xpj - xp) * (y - yp) / (ypj - yp) + xp)))
            {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Ear clipping on a Vector copy, so removing clipped corners leaves the shared array intact.
     * Each triangle is drawn at x - offset + ox, so ox moves the whole fill.
     */
    private void fillPolygon(Graphics g, int ox, int offset, int oy)
    {
        Vector v = new Vector();
        int i = 0;
        int j = 0;
        int k = 0;
        // The sign of the shoelace area gives the winding, which tells convex corners from reflex
        // ones.
        long area = 0;
        for (i = 0; i < vertices.length; i++)
        {
            v.addElement(vertices[i]);
            Point next = vertices[(i + 1) % vertices.length];
            area += (long) vertices[i].getX() * next.getY() - (long) next.getX() * vertices[i].getY();
        }

        i = 0;
        // Stops when fewer than three vertices remain or after k consecutive vertices fail to
        // yield an ear. j goes round the remaining vertices.
        for (k = v.size(); k > 2 && i < k; j %= k)
        {
            int j1 = (j + 1) % k;
            // (j - 1) % k is -1 when j is 0, hence the wrap to k - 1.
            int j2 = (j - 1) % k;
            if (j2 < 0)
                j2 = k - 1;

            int p0x = ((Point) v.elementAt(j)).getX();
            int p0y = ((Point) v.elementAt(j)).getY();
            int p1x = ((Point) v.elementAt(j1)).getX();
            int p1y = ((Point) v.elementAt(j1)).getY();
            int p2x = ((Point) v.elementAt(j2)).getX();
            int p2y = ((Point) v.elementAt(j2)).getY();

            // skip collinear and reflex vertices: only a convex corner is an ear
            int cross = ((p1x - p0x) * (p2y - p0y)) - ((p1y - p0y) * (p2x - p0x));
            // A corner is convex when its cross product has the same sign as the area. The square
            // (0,0),(10,0),(10,10),(0,10) has area 200, and at j=0 the cross is 100, so (0,0) is a
            // candidate ear.
            if (cross == 0 || (cross > 0) != (area > 0))
            {
                j++;
                i++;
                continue;
            }

            int l = 0;
            for (l = 0; l < k; l++)
            {
                if (l == j || l == j1 || l == j2)
                {
                    continue;
                }
                Point p = (Point) v.elementAt(j2);
                Point p1 = (Point) v.elementAt(j);
                Point p2 = (Point) v.elementAt(j1);
                Point pt = (Point) v.elementAt(l);
                // A bounding-box check comes first; only vertices inside the box get the exact
                // test.
                boolean found = pt.getX() >= Math.min(p.getX(), Math.min(p1.getX(),
                    p2.getX()))
                    && pt.getX() <= Math.max(p.getX(), Math.max(p1.getX(), p2
                        .getX()))
                    && pt.getY() >= Math.min(p.getY(), Math.min(p1.getY(),
                        p2.getY()))
                    && pt.getY() <= Math.max(p.getY(), Math.max(p1.getY(), p2
                        .getY()));

                if (!found)
                    continue;

                int d0 = (p2.getX() - p1.getX()) * (pt.getY() - p1.getY()) - (p2.getY() - p1.getY())
                    * (pt.getX() - p1.getX());
                int d1 = (p.getX() - p2.getX()) * (pt.getY() - p2.getY()) - (p.getY() - p2.getY())
                    * (pt.getX() - p2.getX());
                int d2 = (p1.getX() - p.getX()) * (pt.getY() - p.getY()) - (p1.getY() - p.getY())
                    * (pt.getX() - p.getX());

                // A vertex is strictly inside when all three edge tests share a sign; a vertex on
                // an edge does not block the ear. In the square, (10,10) gives d0=100 and d1=-100,
                // so (0,0) is clipped.
                found = (d0 > 0 && d1 > 0 && d2 > 0) || (d0 < 0 && d1 < 0 && d2 < 0);
                if (found)
                {
                    break;
                }
            }

            if (l == k)
            {
                // no other vertex inside: cut off this ear
                g.fillTriangle(p0x - offset + ox, p0y - oy, p1x - offset + ox, p1y - oy,
                    p2x - offset + ox, p2y - oy);
                v.removeElementAt(j);
                k--;
                // Resetting i after each cut gives every remaining vertex a fresh try.
                i = 0;
            }
            else
            {
                // The ear is blocked: move on and count one more failure.
                i++;
                j++;
            }
        }
    }

    /**
     * A hit needs a vertex inside the zone or a zone corner inside the polygon.
     */
    public final void collectHits(Rect zone, Vector objects)
    {
        for (int i = 0; i < vertices.length; i++)
        {
            if (zone.containsPoint(vertices[i]))
            {
                objects.addElement(this);
                return;
            }
        }

        if (containsPoint(new Point(zone.left, zone.top))
            || containsPoint(new Point(zone.right, zone.bottom))
            || containsPoint(new Point(zone.right, zone.top))
            || containsPoint(new Point(zone.left, zone.bottom)))
        {
            objects.addElement(this);
            return;
        }
    }

    public final void draw(RenderSurface surface)
    {
        surface.setColor(getColor());
        surface.clearBuffer();

        Graphics g = surface.getGraphics();

        int ox = surface.getViewX();
        int oy = surface.getViewY();
        int offset = ox;

        g.setColor(getColor());
        // Fills once at the view position, then again shifted by worldSize times the overflow
        // direction.
        fillPolygon(g, 0, offset, oy);
        if (viewport.isHorizontallyOutside())
        {
            fillPolygon(g, viewport.horizontalOverflowDirection() * viewport.worldSize, offset, oy);
        }

        surface.render();
    }

    public final void setColor(int color)
    {
        super.setColor(color);
        renderer.changed();
    }

    public final void setVisible(boolean visible)
    {
        super.setVisible(visible);
        renderer.changed();
    }

}
