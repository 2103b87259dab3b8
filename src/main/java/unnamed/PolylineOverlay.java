/*
 * Projects a geographic polyline onto screen pixels, then draws it, hit-tests it and triggers
 * repaints for it as a map overlay. The constructor that takes a MapViewport creates one PathPoint
 * per path coordinate. update must run before draw or collectHits, because it fills in each
 * vertex's projected position, wrap direction, nextIndex and segmentLength. draw calls
 * drawWrapped, which walks the kept vertices by their nextIndex jumps and passes each segment to
 * drawSegment; drawSegment fills it as two triangles and uses a shared previous array to join it
 * to the segment before. collectHits tests every pair of adjacent vertices against a query
 * rectangle, either as a point or through crossesBounds.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapPolyline;
import com.nokia.maps.map.Point;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PolylineOverlay extends MapPolyline
        implements MapOverlay {
    /**
     * Supplies projectInto, worldSize and the view size; update, drawing and hit-testing all read
     * it.
     */
    private MapViewport projection;

    /**
     * One PathPoint per path coordinate, at the same index as in path; update rewrites them in
     * place rather than making new ones.
     */
    PathPoint[] vertices;

    /*
     * Leave this false unless you know you must have it working with long
     * polylines that need to state at one side of the map and end up or
     * pass over another, such as those joining Taipei and Tokyo.
     * Obviously you probably need more features to really handle wrapped
     * polyline rendering, such as internal point clicking, accurate bounds
     * detection for taps near wrap boundaries, etc.
     */
    boolean wrapping = false;

    /**
     * Length in pixels of the normal offset that drawSegment applies on each side of a segment, so
     * a filled segment is about twice this wide; values below 2 fall back to drawLine.
     */
    private int lineWidth = 3;

    /**
     * Told to repaint after a colour or visibility change.
     */
    private ChangeListener repainter;

    public PolylineOverlay(GeoCoordinate[] ends, MapViewport proj,
                           ChangeListener rep) {
        super(ends);
        projection = proj;
	repainter = rep;
        // The vertices stay at the origin until update projects them, so update must run before
        // anything reads their coordinates.
        vertices = new PathPoint[path.length];
	vertices[0] = new PathPoint(this);
	for (int ix = 1; ix < path.length; ix++) {
	    vertices[ix] = new PathPoint(this);
	}
    }

    /**
     * This form leaves projection and vertices unset; TiledPolylineOverlay uses it and keeps its
     * own viewport and point array.
     */
    public PolylineOverlay(GeoCoordinate[] ends, ChangeListener rep) {
        super(ends);
	repainter = rep;
    }

    /**
     * Projects every coordinate and decides which vertices are kept for drawing. refIndex is the
     * last kept vertex; a later vertex is kept once it lies more than 10 pixels from it, or when
     * it is the final vertex. A kept vertex stores the offset to the next kept vertex in nextIndex
     * and the pixel length of that jump in segmentLength; a skipped vertex gets Integer.MIN_VALUE
     * in both. Example: projected x values 0, 4 and 15 with equal y give vertex 0 nextIndex 2 and
     * segmentLength 15, and vertex 1 MIN_VALUE.
     */
    public void update() {
	int wrapBase = 0;
	int refIndex = 0;
        projection.projectInto(path[0], vertices[0]);
	// Vertex 0 starts out marked as skipped; with two or more vertices the final one is always
	// kept, so vertex 0 is overwritten at the first kept vertex.
	vertices[0].nextIndex = Integer.MIN_VALUE;
	vertices[0].segmentLength = Integer.MIN_VALUE;
	double wrapDifference = 0;
	for (int ix = 1; ix < vertices.length; ix++) {
	    projection.projectInto(path[ix], vertices[ix]);

            // A longitude jump of more than half the world between the last kept vertex and this
            // one counts as crossing the date line; for example 170 to -170 gives a difference of
            // 340 and wrapDirection 1.
            final double wrapEpsilon = 180;
	    wrapDifference = path[refIndex].getLongitude()
                           - path[ix].getLongitude();
	    if (wrapDifference > wrapEpsilon) {
		vertices[refIndex].wrapDirection = 1;
            } else if (wrapDifference < -wrapEpsilon) {
		vertices[refIndex].wrapDirection = -1;
            } else {
		vertices[refIndex].wrapDirection = 0;
            }

            // wrapOffset adds whole world widths across crossings, so with wrapping on, later
            // vertices are shifted to continue past the map edge instead of jumping back across
            // the map.
            int wrapOffset = wrapBase + vertices[refIndex].wrapDirection
                      * projection.worldSize;
            if (wrapping) {
                vertices[ix].translate(wrapOffset, 0);
            }

            int differenceX = vertices[ix].getX()
                            - vertices[refIndex].getX();
            // Across a crossing, the raw x difference spans nearly the whole world, so the short
            // way round (worldSize minus that distance) is used for the length.
            if (vertices[refIndex].wrapDirection != 0) {
                differenceX = projection.worldSize
                            - Math.abs(differenceX);
            }
            int differenceY = vertices[ix].getY()
                            - vertices[refIndex].getY();
            double segmentLength = Math.sqrt(
                differenceX * differenceX + differenceY * differenceY);

            /*
             * This measure of minimum pixel distance has nothing
             * scientific or rational behind it. Experiment with it.
             * We assume the endpoints of the path are of interest
             * and, thus, should be taken into account even if the
             * previous polyline is shorter than the limit.
             */
	    if (segmentLength > 10 || ix == vertices.length - 1) {
		// The accumulated shift advances only at kept vertices, matching the reference vertex the
		// next differences are measured from.
		wrapBase = wrapOffset;
		vertices[refIndex].nextIndex = ix - refIndex;
		vertices[refIndex].segmentLength = segmentLength;
		refIndex = ix;
	    } else {
		vertices[ix].nextIndex = Integer.MIN_VALUE;
		vertices[ix].segmentLength = Integer.MIN_VALUE;
	    }
	}
    }

    public Point getCenterPoint() {
        return null;
    }

    /**
     * Cluster visibility is ignored here, and isClusterVisible always reports true, so clustering
     * never hides the polyline.
     */
    public void setClusterVisible(boolean visible) {
    }

    public void setParent(ClusteringMapContainer p) {
	parent = p;
    }

    public boolean isClusterVisible() {
        return true;
    }

    /**
     * Returns the vertex coordinate nearest to the
     * argument point.
     */
    public GeoCoordinate getNearest(GeoCoordinate pt) {
        return path[getNearestIndex(pt)];
    }

    /**
     * Scans every path coordinate with distanceTo and keeps the first index with the strictly
     * smallest distance, so ties go to the earlier vertex; an empty path returns 0.
     */
    public int getNearestIndex(GeoCoordinate pt) {
	double closestDistance = java.lang.Double.MAX_VALUE;
	double distance = 0;
	int result = 0;
	for (int i1 = 0; i1 < path.length; ++i1) {
	    if ((distance = path[i1].distanceTo(pt)) < closestDistance) {
		closestDistance = distance;
		result = i1;
	    }
	}
	return result;
    }

    /**
     * The base setter runs first, so the listener repaints with the new state.
     */
    public void setColor(int c) {
        super.setColor(c);
	repainter.changed();
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
	repainter.changed();
    }

    /**
     * Starts at vertex 0 and jumps by each kept vertex's nextIndex. Each segment is shifted by
     * modification pixels horizontally and by the view offset. A segment with no wrap direction is
     * joined to the previous one through mustTurn. A segment that crosses the date line is drawn
     * twice: first with its end moved one world in the wrap direction, then with both ends moved
     * back the other way. Neither copy gets a joint, and the segment after it starts without one.
     */
    private void drawWrapped(Graphics g, int modification, int offsetX,
                             int offsetY) {
	// End point and normal offset of the previously drawn segment
	int[] previous = new int[4];
	// True only after drawSegment has filled the previous segment and stored its end in previous.
	boolean mustTurn = false;
        for (int vertexIndex = 0; vertexIndex < vertices.length - 1;
                vertexIndex += vertices[vertexIndex].nextIndex) {
	    PathPoint startPoint = vertices[vertexIndex];
	    Point endPoint = vertices[vertexIndex + vertices[vertexIndex].nextIndex];
	    int startX = startPoint.getX() + modification - offsetX;
	    int startY = startPoint.getY() - offsetY;
	    int endX = endPoint.getX() + modification - offsetX;
	    int endY = endPoint.getY() - offsetY;

            if (vertices[vertexIndex].wrapDirection == 0) {
                mustTurn = drawSegment(g, startX, startY, endX, endY,
                                       previous, mustTurn,
                                       startPoint.segmentLength);
            } else {
                // A segment crossing the date line is drawn from both sides
                endX += vertices[vertexIndex].wrapDirection * projection.worldSize;
                drawSegment(g, startX, startY, endX, endY,
                            previous, false,
                            startPoint.segmentLength);

                // The second copy shifts both ends by one world the other way, so the part beyond
                // the opposite edge also appears.
                startX -= vertices[vertexIndex].wrapDirection * projection.worldSize;
                endX -= vertices[vertexIndex].wrapDirection * projection.worldSize;
                drawSegment(g, startX, startY, endX, endY,
                            previous, false,
                            startPoint.segmentLength);
                mustTurn = false;
            }
	}
    }

    /**
     * Returns true only when it has filled the segment with triangles and stored its end and
     * offset in previous, so the caller can join the next segment to it. Culled segments,
     * zero-length ones and thin lines return false.
     */
    private boolean drawSegment(Graphics g, int startX, int startY,
                                int endX, int endY, int[] previous,
                                boolean mustTurn,
                                double approximateSegmentLength) {

        /*
         * Don't draw anything if the segment would remain entirely
         * outside of the display area.
         */
        if (startX < 0 && endX < 0
                || startY < 0 && endY < 0
                || startX > projection.viewWidth
                    && endX > projection.viewWidth
                || startY > projection.viewHeight
                    && endY > projection.viewHeight ||
                    approximateSegmentLength == 0) {
            return false;
        }

        // A plain line needs no joint, so previous is left as it is and false is returned.
        if (lineWidth < 2) {
            g.drawLine(startX, startY, endX, endY);
            return false;
        }

        int ex = endX - startX;
        /*
         * The segment is drawn as two triangles offset along its normal;
         * the normal vector's components are rounded to the nearest
         * pixel instead of being floored.
         */

        double offsetX = -(lineWidth
                      / approximateSegmentLength) * (endY - startY);
        double offsetY = (lineWidth
                     / approximateSegmentLength) * ex;
        // Example: with lineWidth 3 and a horizontal segment from (0,0) to (10,0) of length 10,
        // offsetX is 0 and offsetY is 3, so the band spans y from -3 to 3.
        int truncatedOffsetX = (int) (offsetX < 0
                             ? offsetX - 0.5 : offsetX + 0.5);
        int truncatedOffsetY = (int) (offsetY < 0
                              ? offsetY - 0.5 : offsetY + 0.5);

        // The two triangles split the quadrilateral whose corners are each endpoint plus and minus
        // the offset.
        g.fillTriangle(startX + truncatedOffsetX, startY + truncatedOffsetY,
                startX - truncatedOffsetX, startY - truncatedOffsetY,
                endX + truncatedOffsetX, endY + truncatedOffsetY);
        g.fillTriangle(endX + truncatedOffsetX, endY + truncatedOffsetY,
                endX - truncatedOffsetX, endY - truncatedOffsetY,
                startX - truncatedOffsetX, startY - truncatedOffsetY);
        // Fills the two wedges between the previous segment's end corners and this segment's start
        // corners, meeting at the start point, to close the gap at a bend.
        if (mustTurn) {
            g.fillTriangle(previous[0] + previous[1],
                    previous[2] + previous[3],
                    startX + truncatedOffsetX, startY + truncatedOffsetY,
                    startX, startY);
            g.fillTriangle(previous[0] - previous[1],
                    previous[2] - previous[3],
                    startX - truncatedOffsetX, startY - truncatedOffsetY,
                    startX, startY);
        }

        // previous holds end x, offset x, end y and offset y in that order, matching the reads in
        // the joint code above.
        previous[0] = endX;
        previous[1] = truncatedOffsetX;
        previous[2] = endY;
        previous[3] = truncatedOffsetY;

        return true;
    }

    /**
     * A simpler form of the drawWrapped walk: one drawLine per kept segment, with no width and no
     * wrap handling.
     */
    public final void drawPath(Graphics g, int modification, int offsetX,
                               int offsetY) {
        for (int vertexIndex = 0; vertexIndex < vertices.length - 1;
                vertexIndex += vertices[vertexIndex].nextIndex) {
	    Point endPoint = vertices[vertexIndex + vertices[vertexIndex].nextIndex];
            g.drawLine(vertices[vertexIndex].getX() + modification - offsetX,
                    vertices[vertexIndex].getY() - offsetY,
                    endPoint.getX() + modification - offsetX,
                    endPoint.getY() - offsetY);
        }
    }

    /**
     * Treats the segment as the line y = a*x + b. It reports a crossing when the point where that
     * line meets any edge of buffer lies inside both buffer and the segment's box seg. For
     * example, with buffer from 0 to 10 on both axes and a = 1, b = -5, the right edge gives (10,
     * 5), which is inside buffer, so the result depends on whether seg contains it.
     */
    public boolean crossesBounds(Rect buffer, Rect seg, double a, double b) {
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
     * Tests every adjacent pair of vertices, whether update kept them or not, and adds this
     * overlay to bucket once for each segment that hits, so the same polyline can appear more than
     * once.
     */
    public void collectHits(Rect rectIn, Vector bucket) {
	int len = vertices.length;
	for (int i = 0; i < len - 1; i++) {
	    Point[] vertex = new Point[2];
	    vertex[0] = vertices[i];
	    vertex[1] = vertices[i + 1];
	    Rect seg = new Rect(vertices[i], vertices[i + 1], projection.worldSize);

            /*
             * A degenerate rectangle is tested as a single point.
             */
            if ((rectIn.left == rectIn.right)
                    && (rectIn.top == rectIn.bottom)) {
                Point testPoint = new Point(rectIn.left, rectIn.top);
                boolean passedTest = true;
                // A point outside the segment's box, widened by one pixel, misses it.
                if (testPoint.getX() < seg.left - 1 || testPoint.getX() > seg.right + 1
                        || testPoint.getY() < seg.top - 1 || testPoint.getY() > seg.bottom + 1) {
                    passedTest = false;
                } else {
                    int x1 = testPoint.getX();
                    int y1 = testPoint.getY();
                    int x2 = vertex[0].getX();
                    int y2 = vertex[0].getY();
                    int x3 = vertex[1].getX();
                    int y3 = vertex[1].getY();
                    // For a non-vertical segment, y1 is compared with the line's y at x1. Example:
                    // for the segment (0,0)-(10,10), a tap at (5,6) gives |6 - 5| = 1, which is a
                    // hit.
                    if (x3 - x2 != 0) {
                        // A hit lies within one pixel of the line, measured vertically.
                        if (Math.abs(y1 - (x1 - x2)
                                      * ((double) (y3 - y2) / (x3 - x2)) - y2)
                                        <= 1) {
                            passedTest = true;
                        } else {
                            passedTest = false;
                        }
                    } else {
                        // For a vertical segment the box check has already bounded x to within a
                        // pixel, so a hit only needs y strictly between the endpoints.
                        if (y1 < y2 && y1 > y3 || y1 > y2 && y1 < y3) {
                            passedTest = true;
                        } else {
                            passedTest = false;
                        }
                    }
                }

                if (passedTest) {
                    bucket.addElement(this);
                }
            } else if (rectIn.containsPoint(vertex[0])
                    || rectIn.containsPoint(vertex[1])) {
                // A rectangle that holds either endpoint is a hit without further testing.
                bucket.addElement(this);
            } else {
                // Otherwise the segment's line y = a*x + b is intersected with the rectangle's
                // edges; a vertical segment gives an infinite a, which crossesBounds handles
                // separately.
                double a =
                        (double) (vertex[1].getY() - vertex[0].getY())
                                / (vertex[1].getX() - vertex[0].getX());
                double b = vertex[0].getY() - a * vertex[0].getX();

                boolean noCorners = crossesBounds(rectIn, seg, a, b);
                if (noCorners) {
                    bucket.addElement(this);
                }
            }
	}
    }

    /**
     * Sets the colour and clears the buffer, then draws the path at its projected place. When the
     * viewport extends past the world's horizontal edge, it draws the path again one world width
     * over in the overflow direction, and then renders.
     */
    public void draw(RenderSurface surface) {
	surface.setColor(getColor());
	surface.clearBuffer();
	Graphics g = surface.getGraphics();
	int viewX = surface.getViewX();
	int viewY = surface.getViewY();

        drawWrapped(g, 0, viewX, viewY);
	if (projection.isHorizontallyOutside()) {
	    drawWrapped(g, projection.horizontalOverflowDirection()
                    * projection.worldSize, viewX, viewY);
	}

	surface.render();
    }
}
