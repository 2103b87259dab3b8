package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapCircle;
import com.nokia.maps.map.MapContainer;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.MapFactory;
import com.nokia.maps.map.MapMarker;
import com.nokia.maps.map.MapPolygon;
import com.nokia.maps.map.MapPolyline;
import com.nokia.maps.map.MapRectangle;
import com.nokia.maps.map.MapShapeType;
import com.nokia.maps.map.MapStandardMarker;

import javax.microedition.lcdui.Image;

/**
 * Creates a single TileMapDisplay in the constructor, and createMapDisplay() always returns that
 * same instance. Every shape, marker and container built here receives that display, and most also
 * receive its viewport. As a result, all objects made by one factory position themselves against
 * the same view. Markers also receive the display's overlayObjects collection.
 */
public final class ObjectMapFactory extends MapFactory
{
  private final TileMapDisplay renderContext;

  public ObjectMapFactory(int mapResolution, int width, int height)
  {
    renderContext = new TileMapDisplay(mapResolution, width, height);
  }

  /**
   * Repeated calls return the same display, not a new one.
   */
  public final MapDisplay createMapDisplay()
  {
    return renderContext;
  }

  public final MapCircle createMapCircle(double radius, GeoCoordinate center)
  {
    return new CircleOverlay(radius, center, renderContext.viewport, renderContext);
  }

  public final MapPolyline createMapPolyline(GeoCoordinate[] points)
  {
    return new PolylineOverlay(points, renderContext.viewport, renderContext);
  }

  /**
   * Takes the same input as createMapPolyline but builds the tiled polyline variant.
   */
  public final MapPolyline createOptMapPolyline(GeoCoordinate[] points)
  {
    return new TiledPolylineOverlay(points, renderContext.viewport, renderContext);
  }
  
  public final MapRectangle createMapRectangle(GeoBoundingBox points)
  {
    return new RectangleOverlay(points, renderContext.viewport, renderContext);
  }
  
  /**
   * The container gets only the display, with no viewport, plus the clustering flag.
   */
  public final MapContainer createMapContainer(boolean clustering)
  {
    return new ClusteringMapContainer(clustering, renderContext);
  }

  public final MapStandardMarker createStandardMarker(GeoCoordinate position, int color, String text, MapShapeType shape)
  {
    // Standard markers, like image markers, are given overlayObjects in addition to viewport and
    // display.
    return new ShapeMarker(position, color, text, renderContext.viewport, renderContext.overlayObjects, shape, renderContext);
  }

  public final MapPolygon createMapPolygon(GeoCoordinate[] points)
  {
    return new PolygonOverlay(points, renderContext.viewport, renderContext);
  }

  public final MapMarker createMapMarker(GeoCoordinate position, Image icon)
  {
    return new MarkerItem(position, icon, renderContext.viewport, renderContext.overlayObjects, renderContext);
  }
}
