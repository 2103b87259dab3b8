/*
 * Maps between geographic coordinates and pixels of a square world whose side is baseSize times
 * two to the power of the zoom level, and tracks a view window over it. Coordinates go to world
 * pixels through projectInto and to screen pixels by subtracting the offsets; pixelToGeo and
 * screenToGeo go back the other way. The wrap and rect helpers handle a view that crosses the
 * world's left or right edge. Subclasses decide whether wrapping is on and supply the visible
 * items. The shared lock keeps zoom, offset and bounding-box reads consistent.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.Point;

import java.util.Vector;

public abstract class MapViewport {

	public final int baseSize;
	public int zoomLevel;
	private Object lock;
	/**
	 * Always baseSize << zoomLevel; setZoomLevel keeps it in step with zoomLevel.
	 */
	public int worldSize;
	public int viewWidth;
	public int viewHeight;
	/**
	 * World pixel at the view's top-left corner; it may be negative or beyond worldSize while the
	 * view hangs past an edge.
	 */
	public int offsetX;
	public int offsetY;
	public int minZoom;
	public int maxZoom;

	public MapViewport(Object lock, int minZoom, int maxZoom, int baseSize) {
		this.lock = lock;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.baseSize = baseSize;
		this.zoomLevel = minZoom;
		this.worldSize = baseSize * (1 << zoomLevel);
	}

	public abstract boolean isWrapEnabled();

	public abstract void fillVisibleObjects(Vector mapItems);

	public final void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
		// These two lines center the part of the map we're currently looking
		// at.
		offsetX -= (viewWidth / 2 - worldSize / 2);
		offsetY -= (viewHeight / 2 - worldSize / 2);
	}

	public final Point project(GeoCoordinate coord) {
		Point point = new Point(0, 0);
		projectInto(coord, point);
		return point;
	}

	/**
	 * Projects the coordinate into point, reusing the given point instead of
	 * allocating a new one.
	 */
	public final void projectInto(GeoCoordinate coord, Point point) {
		double longitude = coord.getLongitude();
		// Longitude -180..180 becomes 0..1; for example, 90 gives 0.75, which is x 768 when
		// worldSize is 1024.
		double dLonX = (1.0 + longitude / 180.0) / 2.0;
		double dLatY = (GeoCache.latToMercatorY(coord.getLatitude()) + 1.0) / 2.0;
		point.setX((int) (dLonX * worldSize));
		point.setY((int) ((1.0 - dLatY) * worldSize));
	}

	public final Point projectToScreen(GeoCoordinate coord) {
		Point point = project(coord);
		point.setX(point.getX() - offsetX);
		point.setY(point.getY() - offsetY);
		return point;
	}

	public final GeoBoundingBox getBoundingBox() {
		GeoBoundingBox boundingBox = null;
		// Reads offsets and zoom under the lock so both corners come from the same view state.
		synchronized (lock) {
			final Rect visibleRect = getVisibleRect();
			final GeoCoordinate topLeft = pixelToGeo(visibleRect.left,
					visibleRect.top);
			final GeoCoordinate bottomRight = pixelToGeo(visibleRect.right,
					visibleRect.bottom);
			boundingBox = new GeoBoundingBox(topLeft, bottomRight);
		}
		return boundingBox;
	}

	public final Point wrapPoint(Point curPoint) {
		return new Point(wrapX(curPoint.getX()), clampY(curPoint.getY()));
	}

	private int wrapX(int origX) {
		int ofsX = origX + offsetX;
		// Java's % keeps the sign, so negatives need the add: with worldSize 1024, offsetX 1000
		// and origX 100, the result is 1100 % 1024 = 76.
		ofsX %= worldSize;
		if (ofsX < 0) {
			ofsX += (int) worldSize;
		}
		return ofsX;
	}

	private int clampY(int origY) {
		int ofsY;

		ofsY = origY + offsetY;
		// Y does not wrap; it is held within 0..worldSize.
		if (ofsY < 0) {
			ofsY = 0;
		} else if (ofsY > worldSize) {
			ofsY = worldSize - 1;
		}
		return ofsY;
	}

	public final GeoCoordinate screenToGeo(int x, int y) {
		// Screen pixels become world pixels, wrapped and clamped, before the inverse projection.
		return pixelToGeo(wrapX(x), clampY(y));
	}

	public final GeoCoordinate pixelToGeo(int x, int y) {
		// Convert the fake mercator coordinates into lon/lat
		final double dX = (double) x / worldSize;
		// Latitude comes from 360*atan(exp((2dY-1)π))/π - 90; longitude from x, so x 768 of 1024
		// gives (1.5-1)*180 = 90.
		final double dY = 1.0 - ((double) y / worldSize);
		return new GeoCoordinate(360 * GeoCache
				.atan(GeoCache.exp((2 * dY - 1.0) * Math.PI))
				/ Math.PI - 90, (2 * dX - 1) * 180, 0f);
	}

	public void shiftVertically(int deltaX, int deltaY) {
		// Only undoes deltaY once the view's center is below the world's bottom or above its top.
		if ((offsetY + (viewHeight / 2)) > worldSize) {
			offsetY -= deltaY;
		} else if (offsetY < -(viewHeight / 2)) {
			offsetY -= deltaY;
		}
	}

	protected final void shiftHorizontally(int dx) {
		if ((offsetX + (viewWidth / 2)) > worldSize) {
			setOffsetX(offsetX - dx);
		} else if (offsetX < -(viewWidth / 2)) {
			setOffsetX(offsetX - dx);
		}
	}

	public final boolean isHorizontallyOutside() {
		if (!isWrapEnabled()) {
			return false;
		}
		if (offsetX < 0) {
			return true;
		} else if ((worldSize - offsetX) < viewWidth) {
			return true;
		}
		return false;
	}

	public final int horizontalOverflowDirection() {
		int direction = 0;
		if (offsetX < 0) {
			direction = -1;
		} else if ((worldSize - offsetX) < viewWidth) {
			direction = 1;
		}
		return direction;
	}

	/**
	 * Moves a world point by a whole world width when it lies in the part of the world shown again
	 * across the edge, then converts it to screen coordinates; for example, with worldSize 1024
	 * and offsetX -100, x 1000 exceeds 924 and shifts to -24, so it is drawn at screen x 76. It
	 * returns the shift applied.
	 */
	public final int adjustPointForWrap(Point p) {
		int ofsX = 0;
		if (isHorizontallyOutside()) {
			if (offsetX < 0) {
				final int tmpRight = -offsetX;
				if (p.getX() > (worldSize - tmpRight)) {
					ofsX = -worldSize;
					p.translate(ofsX, 0);
				}
			} else {
				final int tmpLeft = offsetX + viewWidth - worldSize;
				if (p.getX() < tmpLeft) {
					ofsX = worldSize;
					p.translate(ofsX, 0);
				}
			}
		}
		p.translate(-offsetX, -offsetY);
		return ofsX;
	}

	public final Rect getVisibleRect() {
		final Rect rect = new Rect();
		if (isWrapEnabled()) {
			rect.left = offsetX;
			rect.top = offsetY;
			// With wrapping, left is folded into the world and top clamped; setExtent may leave
			// right smaller than left when the view crosses the edge.
			if (rect.left < 0) {
				rect.left += worldSize;
			} else if (rect.left > worldSize) {
				rect.left -= worldSize;
			}
			if (rect.top < 0) {
				rect.top = 0;
			} else if (rect.top > worldSize) {
				rect.top = worldSize;
			}
			rect.setExtent(viewWidth, viewHeight, worldSize);
		} else {
			rect.setExtent(worldSize, worldSize, worldSize);
		}
		return rect;
	}

	public final Rect getWrappedRect() {
		final Rect rect = new Rect();
		// Start as the entire viewport
		rect.right = viewWidth;
		// Without wrapping, the screen columns outside the world are cut off; rows are always cut.
		if (!isWrapEnabled()) {
			if (offsetX < 0) {
				rect.left = -offsetX;
			}
			if ((worldSize - offsetX) < viewWidth) { // We're too far right
				rect.right = worldSize - offsetX;
			}
		}
		rect.bottom = viewHeight;
		if (offsetY < 0) {
			rect.top = -offsetY;
		}
		if ((worldSize - offsetY) < viewHeight) { // We're too far down
			rect.bottom = worldSize - offsetY;
		}
		return rect;
	}

	public final void setZoomLevel(int zoomLevel) {
		int delta;
		synchronized (lock) {
			delta = zoomLevel - this.zoomLevel;
			this.zoomLevel = zoomLevel;
			this.worldSize = baseSize * (1 << this.zoomLevel);
			if (delta < 0) {
				// Offsets scale by the same power of two as the world, so the top-left corner
				// keeps its place on the map: going from zoom 2 to 3 turns 392 into 784.
				offsetX >>= -delta;
				offsetY >>= -delta;
			} else if (delta > 0) {
				offsetX <<= delta;
				offsetY <<= delta;
			}
		}
	}

	public final void setOffsetX(int offsetX) {
		synchronized (lock) {
			this.offsetX = offsetX;
		}
	}
}
