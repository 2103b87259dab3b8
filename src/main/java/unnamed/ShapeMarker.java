/*
 * Map marker that projects its geographic point into world pixels and draws itself as a
 * colour-keyed balloon image or a filled shape. It keeps a clamped pixel rectangle and a matching
 * GeoBoundingBox for hit tests. update recomputes the position and bounds and must run after any
 * change to coordinate, shape or projection; the setters call it and then notify the
 * ChangeListener so the map redraws. setParent ties the marker to its container and to the
 * latitude-sorted layer. render converts the stored world position to surface coordinates before
 * drawing.
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapShapeType;
import com.nokia.maps.map.MapStandardMarker;
import com.nokia.maps.map.Point;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ShapeMarker extends MapStandardMarker
    implements MapOverlay, GeoObject
{

    private Point position;
    private MapViewport mapView;
    private boolean visible;
    private LatitudeSortedList layer;
    private Rect bounds;
    private MarkerIcon balloonIcon;
    /**
     * Balloon icons shared by colour through weak references. Markers of one colour reuse an icon,
     * and the icon can still be reclaimed once no marker holds it.
     */
    private static final Hashtable balloonCache = new Hashtable();
    private ChangeListener listener;
    private MapShapeType shapeTypes[];

    public ShapeMarker(GeoCoordinate coordinate, 
                       int color, String text,  
                       MapViewport mapViewport, 
                       LatitudeSortedList latitudeSortedList, 
                       MapShapeType mapShapeType,
                       ChangeListener changeListener)
    {
        super(coordinate, color, text, mapShapeType);	
        visible = true;
        bounds = new Rect();
        // The shapes this marker can draw; setShapeType maps anything else to balloon.
        shapeTypes = new MapShapeType[] {
            MapShapeType.balloon, MapShapeType.rectangle, MapShapeType.triangle, 
            MapShapeType.star, MapShapeType.square, MapShapeType.octagon, 
            MapShapeType.hexagon, MapShapeType.pentagon
        };
        mapView = mapViewport;
        layer = latitudeSortedList;
        // Must follow the mapView and shapeTypes assignments, because it calls update, which
        // projects through mapView.
        setShapeType(mapShapeType);
        listener = changeListener;
    }

    // update bounding box + position
    public final void update()
    {
        // Non-balloon bounds are a size-wide square centred on position: size 20 at (100,100)
        // gives (90,90)-(110,110).
        position = mapView.project(coordinate);
        Point point = new Point(position);
        if(shape != MapShapeType.balloon)		
        {
            point.translate(-size / 2, -size / 2);
            Point point1 = new Point(point);
            point1.translate(size, size);
            bounds = new Rect(point, point1);
        } else
        {
            // The balloon image is centred horizontally with its bottom edge on position.
            // balloonIcon is loaded by setShapeType or setColor before this runs.
            point.translate(-balloonIcon.markerImage.getWidth() / 2, -balloonIcon.markerImage.getHeight());
            bounds = new Rect(point, new Point(point.getX() + balloonIcon.markerImage.getWidth(), position.getY()));
        }
        // Clamped to the world pixel range 0..worldSize before the corners are converted back to
        // coordinates.
        bounds.left = Math.max(bounds.left, 0);
        bounds.top = Math.max(bounds.top, 0);
        bounds.right = Math.min(bounds.right, mapView.worldSize);
        bounds.bottom = Math.min(bounds.bottom, mapView.worldSize);
        boundingBox = new GeoBoundingBox(mapView.pixelToGeo(bounds.left, bounds.top), 
                                         mapView.pixelToGeo(bounds.right, bounds.bottom));
    }

    public final void setCoordinate(GeoCoordinate geocoordinate)
    {
        super.setCoordinate(geocoordinate);
        update();
        listener.changed();
    }

    // unsupported shape types fall back to a balloon
    public final void setShapeType(MapShapeType mapShapeType)
    {
        MapShapeType mapShapeType1 = MapShapeType.balloon;
        for(int i = 0; i < shapeTypes.length; i++)
            if(mapShapeType == shapeTypes[i])
            {
                mapShapeType1 = mapShapeType;
                break;
            }

        // The icon is loaded before update, which measures it to compute balloon bounds.
        if(mapShapeType1 == MapShapeType.balloon)
            loadBalloonIcon(color);
        // The chosen type, not the argument, is what reaches the superclass.
        super.setShapeType(mapShapeType1);
        update();
        // The listener is null while the constructor runs, before the marker can be on a map.
        if (listener != null)
            listener.changed();
    }

    public final Point getCenterPoint()
    {
        return position;
    }

    public final void setClusterVisible(boolean flag)
    {
        visible = flag;
    }


    /**
     * null removes the marker from the latitude-sorted layer; any container adds it in sorted
     * order.
     */
    public final void setParent(ClusteringMapContainer clusteringMapContainer)
    {
        parent = clusteringMapContainer;
        if(clusteringMapContainer == null)
            layer.removeElement(this);
        else
            layer.addSorted(this);
    }

    public final boolean isClusterVisible()
    {
        return visible;
    }

    /**
     * Uses the bounds from the last update.
     */
    public final void collectHits(Rect rect, Vector vector)
    {
        if(rect.intersects(bounds))
            vector.addElement(this);
    }

    /**
     * Fills a regular i-sided polygon of radius d around p as i triangles fanned from the centre.
     * 6.283... is 2π, so vertex j sits at angle j·2π/i, and each offset has 0.5 added before
     * truncation. For i = 4 and d = 10 the first slice reaches (10,0) and (0,10), so the square
     * stands on a corner.
     */
    private static void drawPolygon(Graphics g, Point p, int i, double d)
    {
        double d1 = 6.2831853071795862D / i;
        for(int j = 0; j < i; j++)
        {
            double d2 = j * d1;
            int x1 = (int)(d * Math.cos(d2) + 0.5D);
            int y1 = (int)(d * Math.sin(d2) + 0.5D);
            double d3 = d2 + d1;
            int x2 = (int)(d * Math.cos(d3) + 0.5D);
            int y2 = (int)(d * Math.sin(d3) + 0.5D);
            g.fillTriangle(p.getX(), p.getY(), p.getX() + x1, p.getY() + y1, 
                           p.getX() + x2, p.getY() + y2);
        }

    }

    public final int getZOrder()
    {
        return getzIndex();
    }

    public final void setColor(int i)
    {
        super.setColor(i);
        if(shape == MapShapeType.balloon)
            loadBalloonIcon(color);
        listener.changed();
    }

    public final void setTextColor(int i)
    {
        super.setTextColor(i);
        listener.changed();
    }

    public final void setVisible(boolean flag)
    {
        super.setVisible(flag);
        listener.changed();
    }

    /**
     * Reuses the cached icon for colour i when its weak reference still holds one, and drops the
     * entry when the reference has cleared. Otherwise it makes and caches a new MarkerIcon.
     */
    private void loadBalloonIcon(int i)
    {
        Integer integer = new Integer(i);
        balloonIcon = null;
        if(balloonCache.containsKey(integer))
        {
            WeakReference weakreference;
            if((weakreference = (WeakReference)balloonCache.get(integer)).get() == null)
            {
                balloonCache.remove(integer);
            } else
            {
                // If the icon is reclaimed after the check above, this yields null, and the block
                // below creates a new icon.
                balloonIcon = (MarkerIcon)weakreference.get();
            }
        }
        if(balloonIcon == null)
        {
            balloonIcon = new MarkerIcon(i);
            balloonCache.put(integer, new WeakReference(balloonIcon));
        }
    }

    public final GeoCoordinate getGeoCoordinate()
    {
        return coordinate;
    }
    public final void draw(RenderSurface renderSurface)
    {
        render(renderSurface);
    }

    public final void render(RenderSurface renderSurface)
    {
        // World position, adjusted for wrap, then moved by the map offset minus the surface's view
        // origin to give surface coordinates.
        Point point = new Point(position);
        mapView.adjustPointForWrap(point);
        point.translate(mapView.offsetX - renderSurface.getViewX(), mapView.offsetY - renderSurface.getViewY());
        if(shape == MapShapeType.balloon)
        {
            Graphics graphics = renderSurface.getGraphics();
            if(balloonIcon != null)
                renderSurface.drawImage(balloonIcon.markerImage, point.getX() + balloonIcon.anchor.getX(), 
                                        point.getY() + balloonIcon.anchor.getY());
            if(text != null)
            {
                // The small bold monospace font is set only for the label, and the previous font
                // is restored afterwards.
                Font font = graphics.getFont();
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
                renderSurface.setColor(textColor);
                renderSurface.clearBuffer();
                // The label is centred on the point, with its bottom half the icon height plus one
                // pixel above it.
                graphics.drawString(text, point.getX(), point.getY() - balloonIcon.markerImage.getHeight() / 2 - 1, Graphics.HCENTER | Graphics.BOTTOM);
                renderSurface.render();
                graphics.setFont(font);
            }
        } else
        {
            renderSurface.setColor(color);
            renderSurface.clearBuffer();
            Graphics graphics = renderSurface.getGraphics();
            if(isVisible())
            {
                Point corner = new Point(point);
                corner.translate(-size / 2, -size / 2);
                // corner is the top-left of the size-wide square. The triangle has its base on the
                // top edge and its apex at the bottom centre.
                if(shape == MapShapeType.rectangle)
                    graphics.fillRect(corner.getX(), corner.getY(), size, size);
                else
                if(shape == MapShapeType.triangle)
                    graphics.fillTriangle(corner.getX(), corner.getY(), corner.getX() + size, corner.getY(), 
                                          corner.getX() + size / 2, corner.getY() + size);
                else
                if(shape == MapShapeType.star)
                {
                    // The star is built from two overlapping triangles. With size 20, i is 5: one
                    // triangle points down from a base 5 below the top, the other points up from a
                    // base 15 below the top, and each is 15 pixels tall.
                    int i = size / 4;
                    corner.translate(0, i);
                    graphics.fillTriangle(corner.getX(), corner.getY(), corner.getX() + size, corner.getY(), 
                                          corner.getX() + size / 2, corner.getY() + i * 3);
                    corner.translate(0, i << 1);
                    graphics.fillTriangle(corner.getX(), corner.getY(), corner.getX() + size, corner.getY(), 
                                          corner.getX() + size / 2, corner.getY() - i * 3);
                } else
                if(shape == MapShapeType.square)
                    drawPolygon(graphics, point, 4, size / 2);
                else
                if(shape == MapShapeType.octagon)
                    drawPolygon(graphics, point, 8, size / 2);
                else
                if(shape == MapShapeType.hexagon)
                    drawPolygon(graphics, point, 6, size / 2);
                else
                if(shape == MapShapeType.pentagon)
                    drawPolygon(graphics, point, 5, size / 2);
                // The label's top-left corner is placed at the shape's centre; MIDP treats anchor
                // 0 as TOP|LEFT.
                if(text != null)
                {
                    graphics.drawString(text, corner.getX() + size / 2, point.getY(), 0);
                }
            }
            renderSurface.render();
        }
    }

}
