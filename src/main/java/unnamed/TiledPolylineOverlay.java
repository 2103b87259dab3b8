/*
 * Draws a polyline from points projected once at maximum zoom, using a spatial index so that only
 * the part under the view is drawn. The constructor converts each coordinate to Mercator pixels of
 * the max-zoom world and inserts an extra pair of points where the line crosses the date line. It
 * then adds both point indices of every segment to a MinMaxQuadNode along with that segment's box.
 * update chooses the kept points from their length at the current zoom. drawTiles finds the leaf
 * for the view and walks the kept points from that leaf's minValue to its maxValue. collectHits
 * scales the query up to max zoom instead of scaling points down.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TiledPolylineOverlay extends PolylineOverlay {
    /**
     * The superclass constructor used here does not set a viewport, so this class keeps its own.
     */
    private MapViewport projection;
    /**
     * Max-zoom pixel points, including the inserted wrap pairs, so their indices do not match
     * path.
     */
    private PathPoint[] points;
    private GridSpec grid;
    /**
     * drawTiles reads a leaf's minValue and maxValue as the range of point indices to walk.
     */
    private MinMaxQuadNode index;

    public TiledPolylineOverlay(GeoCoordinate[] ends, MapViewport proj,
                                ChangeListener repainter) {
        super(ends, repainter);
        projection = proj;
        Vector procVertices = new Vector(path.length);
        double lonDegree = path[0].getLongitude();
        // Longitude from -180 to 180 maps onto 0 to 1 across the world; 0 degrees gives 0.5.
        double normalMercX = (lonDegree / 180.0 + 1) / 2;
        double latDegree = path[0].getLatitude();
        double normalMercY = (GeoCache.latToMercatorY(latDegree) + 1) / 2;
        // Pixel size of the world at the maximum zoom level
        long worldPixels = (1 << projection.maxZoom) * projection.baseSize;
        // y uses 1 - normalMercY, so a larger Mercator value lands higher on the screen.
        PathPoint prevPoint = new PathPoint(this,
                (int) (normalMercX * worldPixels),
                (int) ((1 - normalMercY) * worldPixels));
        procVertices.addElement(prevPoint);
        for (int pathIndex = 1; pathIndex < path.length; pathIndex++) {
            lonDegree = path[pathIndex].getLongitude();
            normalMercX = (lonDegree / 180.0 + 1) / 2;
            latDegree = path[pathIndex].getLatitude();
            normalMercY = (GeoCache.latToMercatorY(latDegree) + 1) / 2;
            PathPoint point = new PathPoint(this,
                    (int) (normalMercX * worldPixels),
                    (int) ((1 - normalMercY) * worldPixels));
            int wrapDirection = 0;
            double wrapDifference = path[pathIndex - 1].getLongitude()
                              - path[pathIndex].getLongitude();
            if (wrapDifference > 180.0) {
                wrapDirection = 1;
            } else if (wrapDifference < -180.0) {
                wrapDirection = -1;
            }
            // At a crossing, two points are inserted before the real one. The first is the new
            // point moved one world over and marked with wrapDirection, so the segment from the
            // previous point runs past the edge. The second is the previous point moved one world
            // the other way, so the line comes in from beyond the opposite edge. Example: going
            // from 170 to -170 with world width W, the sequence of x values is about 0.972W,
            // 1.028W, -0.028W, 0.028W.
            if (wrapDirection != 0) {
                PathPoint wrappedPoint = new PathPoint(this, point.getX(),
                        point.getY());
                wrappedPoint.translate((int) (wrapDirection * worldPixels),
                                       0);
                wrappedPoint.wrapDirection = wrapDirection;
                procVertices.addElement(wrappedPoint);
                PathPoint wrappableVersion = new PathPoint(this,
                        (int) (prevPoint.getX()
                            - wrapDirection * worldPixels),
                        prevPoint.getY());
                procVertices.addElement(wrappableVersion);
            }
            procVertices.addElement(point);
            prevPoint = point;
        }
        points = new PathPoint[procVertices.size()];
        procVertices.copyInto(points);
        grid = new GridSpec(2, 2 * projection.viewWidth,
                2 * projection.viewHeight);
        index = new MinMaxQuadNode(grid);
        // The index covers the whole max-zoom world, the same space the points are in.
        index.setBounds(0, 0, (int) worldPixels, (int) worldPixels);
        // Both end indices of each segment are added with that segment's box, so a leaf can report
        // the index range of the segments that touch it.
        for (int ix = 0; ix < points.length - 1; ix++) {
            Rect newRect = new Rect(points[ix], points[ix + 1],
                                    Integer.MAX_VALUE);
            index.addValue(newRect, ix);
            index.addValue(newRect, ix + 1);
        }
    }

    /**
     * Uses the same keeping rule as the superclass, but on max-zoom differences shifted right by
     * maxZoom - zoomLevel, and marks skipped points with -1. A point with a wrapDirection is
     * always kept, so the connector across the edge stays its own segment. Example: two zoom
     * levels below max, a difference of 48 pixels becomes 12 and the point is kept.
     */
    public final void update() {
        points[0].nextIndex = -1;
        points[0].segmentLength = -1.0;
        int refIndex = 0;
        for (int ix = 1; ix < points.length; ix++) {
            int shift = projection.maxZoom - projection.zoomLevel;
            long ex = (points[ix].getX() - points[refIndex]
                    .getX()) >> shift;
            long ey = (points[ix].getY() - points[refIndex]
                    .getY()) >> shift;
            double segLen = Math.sqrt(ex * ex + ey * ey);
            if (segLen > 10 || ix == points.length - 1
                    || points[ix].wrapDirection != 0) {
                points[refIndex].nextIndex = ix - refIndex;
                points[refIndex].segmentLength = segLen;
                refIndex = ix;
            } else {
                points[ix].nextIndex = -1;
                points[ix].segmentLength = -1.0;
            }
        }
    }

    /**
     * Scales a copy of buffer to maximum-zoom pixels, so a second pass gets the same rectangle.
     * Then draws only the kept segments whose vertex indices fall in the range of the leaf holding
     * the buffer.
     */
    private void drawTiles(Graphics g, int modification,
                           Rect buffer, int offsetX, int offsetY, int zoom) {
        int shift = projection.maxZoom - zoom;

        boolean mustTurn = false;
        int previousOffsetX = 0;
        int previousOffsetY = 0;
        int previousEndX = 0;
        int previousEndY = 0;
        buffer = new Rect(buffer);
        buffer.left <<= shift;
        buffer.top <<= shift;
        buffer.right <<= shift;
        buffer.bottom <<= shift;
        int vertexIndex = 0;
        PathPoint startPoint;
        PathPoint endPoint;
        // Index leaf holding the range of vertices in the visible area
        MinMaxQuadNode leaf = (MinMaxQuadNode) index.findLeaf(buffer);
        if (leaf == null) {
            return;
        }
        // A minValue of Integer.MAX_VALUE gives no starting index, so nothing is drawn.
        if ((vertexIndex = leaf.minValue) == Integer.MAX_VALUE) {
            return;
        }
        // Steps back to the nearest kept point, because the walk must start on a point whose
        // nextIndex is set.
        while (points[vertexIndex].nextIndex == -1 && vertexIndex >= 0) {
            vertexIndex--;
        }
        // Walks kept points until it passes the leaf's maxValue or reaches the last point.
        while (vertexIndex < points.length - 1
                && vertexIndex <= leaf.maxValue) {
            startPoint = points[vertexIndex];
            endPoint = points[vertexIndex + points[vertexIndex]
                        .nextIndex];

            // Shifting right scales max-zoom pixels down to the surface zoom before the view
            // offset and modification are applied.
            int startX = (startPoint.getX() >> shift)
                       - offsetX + modification;
            int startY = (startPoint.getY() >> shift)
                       - offsetY;
            int endX = (endPoint.getX() >> shift)
                     - offsetX + modification;
            int endY = (endPoint.getY() >> shift)
                     - offsetY;

            long ex = endX - startX;
            long ey = endY - startY;
            double segmLen = Math.sqrt(ex * ex + ey * ey);
            // A fixed offset length of 3 is used here in place of lineWidth, so tiled lines keep
            // the same width at every zoom.
            final int MINIMUM_BASE_WIDTH = 3;
            double offsetX1 = -(MINIMUM_BASE_WIDTH
                          / segmLen) * (endY - startY);
            double offsetY1 = (MINIMUM_BASE_WIDTH
                          / segmLen) * (endX - startX);
            int tweak1x = (int) (offsetX1 < 0 ? offsetX1 - .5 : offsetX1 + .5);
            int tweak1y = (int) (offsetY1 < 0 ? offsetY1 - .5 : offsetY1 + .5);

            g.fillTriangle(startX + tweak1x, startY + tweak1y,
                    startX - tweak1x, startY - tweak1y,
                    endX + tweak1x, endY + tweak1y);
            g.fillTriangle(endX + tweak1x, endY + tweak1y,
                    endX - tweak1x, endY - tweak1y,
                    startX - tweak1x, startY - tweak1y);
            if (mustTurn) {
                g.fillTriangle(previousEndX + previousOffsetX,
                        previousEndY + previousOffsetY,
                        startX + tweak1x, startY + tweak1y,
                        startX, startY);
                g.fillTriangle(previousEndX - previousOffsetX,
                        previousEndY - previousOffsetY,
                        startX - tweak1x, startY - tweak1y,
                        startX, startY);
            }

            previousEndX = endX;
            previousEndY = endY;
            previousOffsetX = tweak1x;
            previousOffsetY = tweak1y;
            mustTurn = true;
            // When the segment ends on an inserted wrapped point, the next jump from that point is
            // the connector across the edge. Adding the end point's own nextIndex as well skips
            // the connector, and clearing mustTurn keeps a joint from being drawn between the two
            // sides.
            if (endPoint.wrapDirection != 0) {
                // Skip the connector across the date line
                vertexIndex += points[vertexIndex].nextIndex;
                mustTurn = false;
                vertexIndex += endPoint.nextIndex;
            } else {
                vertexIndex += points[vertexIndex].nextIndex;
            }
        }
    }

    public final Point getCenterPoint() {
        return null;
    }

    public final void setClusterVisible(boolean visible) {
    }

    public final void setParent(ClusteringMapContainer p) {
        parent = p;
    }

    public final boolean isClusterVisible() {
        return true;
    }

    /**
     * Same edge-crossing test as in PolylineOverlay, applied here to max-zoom coordinates.
     */
    public final boolean crossesBounds(Rect buffer, Rect seg, double a,
                                 double b) {
        if (buffer.containsCoordinate(buffer.left, a * buffer.left + b)
                && seg.containsCoordinate(buffer.left, a * buffer.left + b)
            || buffer.containsCoordinate(buffer.right, a * buffer.right + b)
                && seg.containsCoordinate(buffer.right, a * buffer.right + b)
            || buffer.containsCoordinate((buffer.top - b) / a, buffer.top)
                && seg.containsCoordinate((buffer.top - b) / a, buffer.top)
            || buffer.containsCoordinate((buffer.bottom - b) / a,
                                          buffer.bottom)
                && seg.containsCoordinate((buffer.bottom - b) / a,
                                          buffer.bottom)
            // A vertical line, of infinite slope, meets the top edge at its own x.
            || Double.isInfinite(a) && buffer.containsCoordinate(seg.left, buffer.top)
                && seg.containsCoordinate(seg.left, buffer.top)) {
            return true;
        }
        return false;
    }

    /**
     * Scales a copy of the query up to max-zoom pixels and tests every adjacent point pair,
     * including the inserted wrap points. A contained endpoint adds the overlay and returns at
     * once, but the line tests keep looping, so a polyline can still be added once per segment
     * that hits.
     */
    public final void collectHits(Rect rectIn, Vector bucket) {
        Rect buffer = new Rect(rectIn);
        int shift = projection.maxZoom - projection.zoomLevel;
        buffer.left <<= shift;
        buffer.top <<= shift;
        buffer.right <<= shift;
        buffer.bottom <<= shift;

        for (int ix = 0; ix < points.length - 1; ix++) {
            Point[] vertex = new Point[2];
            vertex[0] = points[ix];
            vertex[1] = points[ix + 1];
            
            if (buffer.containsPoint(vertex[0])
                    || buffer.containsPoint(vertex[1])) {
                bucket.addElement(this);
                return;
            }

            Rect seg = new Rect(vertex[0], vertex[1],
                    Integer.MAX_VALUE);
            double a = (double) (vertex[1].getY()
                         - vertex[0].getY())
                         / (vertex[1].getX()
                         - vertex[0].getX());

            double b = vertex[0].getY() - a * vertex[0].getX();

            // 3 << shift is three current-zoom pixels in max-zoom units; with shift 4 the
            // tolerance is 48.
            if (buffer.left == buffer.right
                    && buffer.top == buffer.bottom) {
                // A single point hits a segment passing close enough to it
                if (Math.abs(a * buffer.left + b - buffer.top)
                        < (3 << shift)
                        && seg.left <= buffer.left
                        && seg.right >= buffer.left) {
                    bucket.addElement(this);
                }
            } else if (crossesBounds(buffer, seg, a, b)) {
                bucket.addElement(this);
            }
        }
    }

    public final void draw(RenderSurface surface) {
        surface.setColor(getColor());
        surface.clearBuffer();
        // The query rectangle covers the surface buffer at the view position, in current-zoom
        // pixels.
        Rect rect = new Rect();
        rect.left = surface.getViewX();
        rect.top = surface.getViewY();
        rect.right = surface.getViewX()
                   + surface.getBuffer().getWidth();
        rect.bottom = surface.getViewY()
                    + surface.getBuffer().getHeight();
        Graphics g = surface.getGraphics();
        int viewX = surface.getViewX();
        int viewY = surface.getViewY();
        int zoom = surface.getViewZoom();
        drawTiles(g, 0, rect, viewX, viewY, zoom);
        if (projection.isHorizontallyOutside()) {
            // newOffset is one world width at the surface zoom, taken in the overflow direction;
            // for example zoom 3 with baseSize 256 gives 2048 pixels.
            int newOffset = projection.horizontalOverflowDirection()
                                        * (1 << zoom)
                                        * projection.baseSize;
            drawTiles(g,
                    newOffset,
                    rect,
                    viewX,
                    viewY,
                    zoom);
        }

        surface.render();
    }
}
