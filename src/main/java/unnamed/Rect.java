package unnamed;

import com.nokia.maps.map.Point;

/**
 * Represents rectangular regions (or boxes) on the surface on a map.
 */
public class Rect {

	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect(Point topLeft, Point bottomRight) {
		this.left = topLeft.getX();
		this.top = topLeft.getY();
		this.right = bottomRight.getX();
		this.bottom = bottomRight.getY();
	}

	public Rect() {
	}

	public Rect(Point p1, Point p2, int maxSize) {
		int width = p2.getX() - p1.getX();
		left = p1.getX();
		top = p1.getY();
		// Normalises the corners so that width and height are non-negative whatever order p1 and
		// p2 come in.
		if (width < 0) {
			left = p2.getX();
			width = -width;
		}
		int height = p2.getY() - p1.getY();
		if (height < 0) {
			top = p2.getY();
			height = -height;
		}
		setExtent(width, height, maxSize);
	}

	public Rect(final Rect r) {
		this.left = r.left;
		this.top = r.top;
		this.right = r.right;
		this.bottom = r.bottom;
	}

	/**
	 * Crossing maxSize wraps right around. For example, left 500, width 40 and maxSize 512 give
	 * right 28. The bottom is clamped instead of wrapped.
	 */
	public final void setExtent(int width, int height, int maxSize) {
		if ((left + width) > maxSize) {
			// wrapped around
			right = width - (maxSize - left);
		} else {
			right = left + width;
		}
		if ((top + height) > maxSize) {
			// south pole
			bottom = maxSize;
		} else {
			bottom = top + height;
		}
	}

	public final boolean containsCoordinate(double x, double y) {
		final int roundedX = GeoCache.round(x);
		final int roundedY = GeoCache.round(y);
		boolean contains = false;
		// left > right means the range wraps past the world edge, so x matches on either side.
		if (left <= right) {
			if ((roundedX >= left) && (roundedX <= right)) {
				contains = true;
			}
		} else if ((roundedX >= left) || (roundedX <= right)) {
			contains = true;
		}
		if ((roundedY < top) || (roundedY > bottom)) {
			contains = false;
		}
		return contains;
	}

	/**
	 * True when any corner of either rectangle lies inside the other, or, where the two cross with
	 * no corner inside, the left of one at the top of the other lies inside both.
	 */
	public final boolean intersects(final Rect r1) {
		boolean intersects = containsCoordinate(r1.left, r1.top)
				|| containsCoordinate(r1.right, r1.bottom)
				|| containsCoordinate(r1.left, r1.bottom)
				|| containsCoordinate(r1.right, r1.top)
				|| r1.containsCoordinate(left, top)
				|| r1.containsCoordinate(right, bottom)
				|| r1.containsCoordinate(left, bottom)
				|| r1.containsCoordinate(right, top)
				|| containsCoordinate(left, r1.top) && r1.containsCoordinate(left, r1.top)
				|| containsCoordinate(r1.left, top) && r1.containsCoordinate(r1.left, top);
		return intersects;
	}

	/**
	 * Returns true if this rectangle contains the point p
	 */
	public final boolean containsPoint(final Point p) {
		return containsCoordinate(p.getX(), p.getY());
	}

	public final boolean intersects(Point topLeft, Point bottomRight) {
		return intersects(new Rect(topLeft, bottomRight));
	}
}
