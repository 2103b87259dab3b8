/*
 * A map overlay that renders itself and has a z-order and a geographic coordinate.
 */
package unnamed;

import com.nokia.maps.common.GeoCoordinate;

public interface GeoObject extends MapOverlay{

    void render(RenderSurface surface);

    int getZOrder();

    GeoCoordinate getGeoCoordinate();
}
