package unnamed;

import com.nokia.maps.map.Point;

/**
 * Represents a vertex in a projected
 * Polyline.
 *
 * While "mutable point" as an interface could be
 * more useful, the pure performance benefit of having all
 * graphical data in one place is a good thing, too.
 */
public final class PathPoint extends Point {
    // This could be a bitfield
    int wrapDirection = 0;

    // Offset to the next vertex that is drawn
    int nextIndex = Integer.MIN_VALUE;

    // Projected length of the segment starting at this vertex
    double segmentLength;

    /**
     * Creates a new PathPoint at the origin.
     */
    public PathPoint(PolylineOverlay par) {
	this(par, 0, 0);
    }

    /**
     * Creates a new PathPoint with the specified coordinates and
     * the 'next segment not drawn' setting.
     */
    public PathPoint(PolylineOverlay par, int x, int y) {
        // The overlay argument is not stored. wrapDirection starts at 0 and nextIndex at
        // Integer.MIN_VALUE, so the point stays unlinked until an update links it.
        super(x, y);
    }
}
