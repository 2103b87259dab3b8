/*
 * Builds sharing links on the provider's home URL. Map and location links pack the coordinate into
 * an 11-character base-64 token followed by two encoded scales. Place and POI links use query
 * parameters. All link types except the map link append the map scheme as "t".
 */
package unnamed;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;
import com.nokia.maps.sharing.SharingManager;

public final class SharingUrlBuilder extends SharingManager {
  public String getMapUrl(MapDisplay mapDisplay) {
    float range = 20666330.0f;
    // At zoom 0 the fixed default range is kept. Otherwise the range is half the shorter viewport
    // side, as measured by distanceTo, and the cast requires a TileMapDisplay.
    if (0 != mapDisplay.getZoomLevel()) {
      GeoBoundingBox bounds = ((TileMapDisplay) mapDisplay).viewport.getBoundingBox();
      GeoCoordinate p1 = bounds.getTopLeft();
      GeoCoordinate p2 = bounds.getBottomRight();
      // p1 is changed in place: its latitude is moved to the bottom to measure width, restored,
      // then its longitude is moved right to measure height.
      double temp = p1.getLatitude();
      p1.setLatitude(p2.getLatitude());
      final double width = p1.distanceTo(p2);
      p1.setLatitude(temp);
      p1.setLongitude(p2.getLongitude());
      final double height = p1.distanceTo(p2);
      range = (float) (Math.min(width, height) / 2);
    }
    return encodeCoordinate(mapDisplay.getCenter(), range).toString();
  }
  public String getPlaceUrl(Place place, int mapScheme, int auxiliaryLayer) {
    final StringBuffer url = new StringBuffer(ServiceUrls.getProvider().getHomeUrl() + "p?pid=");
    url.append(place.getPid());
    appendTime(url, mapScheme);
    return url.toString();
  }
  public String getPoiUrl(GeoCoordinate[] coordinates, int mapScheme) {
    final StringBuffer url = new StringBuffer(ServiceUrls.getProvider().getHomeUrl() + "poi?poi=");
    appendCoordinates(url, coordinates);
    appendTime(url, mapScheme);
    return url.toString();
  }
  public String getLocationUrl(Location location, int mapScheme, int mapZoom) {
    // The int zoom is passed as the float range that appendScale encodes.
    StringBuffer buffer = encodeCoordinate(location.getDisplayPosition(), mapZoom);
    appendTime(buffer, mapScheme);
    return buffer.toString();
  }
  public String getLocationUrl(Location location, int mapScheme, int mapZoom, boolean isLocated) {
    StringBuffer buffer = encodeCoordinate(location.getDisplayPosition(), mapZoom);
    appendTime(buffer, mapScheme);
    buffer.append("&i=");
    buffer.append(isLocated ? 1 : 0);
    return buffer.toString();
  }
  private static StringBuffer encodeCoordinate(GeoCoordinate coordinate, float mapZoom) {
    StringBuffer sb = new StringBuffer(ServiceUrls.getProvider().getHomeUrl());
    final double lat = coordinate.getLatitude();
    final double lon = coordinate.getLongitude();
    // After a fixed leading character, the coordinates are scaled by 2^23 to fixed point; latitude
    // 1.0 becomes 2^23, so only the second character, (2^23>>20)&63 = 8 ('I'), differs from 'A'.
    sb.append(alphabet[7]);
    final int iLat = (int) (lat * (0x02 << 22));
    final int iLon = (int) (lon * (0x02 << 22));
    sb.append(alphabet[(iLat >> 26) & 0x3F]);
    sb.append(alphabet[(iLat >> 20) & 0x3F]);
    sb.append(alphabet[(iLat >> 14) & 0x3F]);
    sb.append(alphabet[(iLat >> 8) & 0x3F]);
    sb.append(alphabet[(iLat >> 2) & 0x3F]);
    // Six bits per character: this one joins latitude's low 2 bits with longitude's top 4, and the
    // last character holds longitude's low 4 bits shifted up.
    sb.append(alphabet[(((iLat << 4) & 0x30) | ((iLon >> 28) & 0x0F)) & 0x3F]);
    sb.append(alphabet[(iLon >> 22) & 0x3F]);
    sb.append(alphabet[(iLon >> 16) & 0x3F]);
    sb.append(alphabet[(iLon >> 10) & 0x3F]);
    sb.append(alphabet[(iLon >> 4) & 0x3F]);
    sb.append(alphabet[((iLon << 2) & 0x3C) & 0x3F]);
    appendScale(sb, mapZoom);
    // The second scale is always 0, which appendScale clamps to 1.
    appendScale(sb, 0);
    return sb;
  }
  private static void appendTime(StringBuffer sb, int mapScheme) {
    sb.append("&t=");
    sb.append(mapScheme);
  }
  private static final char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

  private static void appendScale(StringBuffer sb, float range) {
    // The range is clamped to 1..1.27e9 and then scaled by powers of ten until the mantissa is at
    // most 127, with the exponent kept in -8..7.
    range = range < 1
        ? 1
        : (range > 1270000000
            ? 1270000000
            : range);
    int exp = 0;
    while (range < (127) && exp > -8) {
      range *= 10;
      --exp;
    }
    while (range > (127) && exp < 7) {
      range /= 10;
      ++exp;
    }
    final int mantisa = (int) range;
    // The 4-bit two's-complement exponent and mantissa bit 6 share the first character, and the
    // low 6 bits fill the second; 20666330 gives exponent 6 and mantissa 20, which is "MU".
    sb.append(alphabet[(exp & 0xF) << 1 | (mantisa >> 6) & 0x01]);
    sb.append(alphabet[mantisa & 0x3F]);
  }
  /**
   * Writes "lat,lon" pairs joined by commas into one flat comma list; an empty array appends
   * nothing.
   */
  private static void appendCoordinates(StringBuffer url, GeoCoordinate[] coords) {
    boolean first = true;
    for (int i = 0; i < coords.length; i++) {
      if (first) {
        first = false;
      } else {
        url.append(',');
      }
      final GeoCoordinate coord = coords[i];
      url.append(coord.getLatitude());
      url.append(',');
      url.append(coord.getLongitude());
    }
  }
}
