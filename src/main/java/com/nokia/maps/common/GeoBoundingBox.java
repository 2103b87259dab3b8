/*
 * Describes a latitude/longitude box by two mutable corner references and answers centre, point
 * and overlap queries. A west edge east of the east edge is treated as a box that crosses the 180°
 * meridian. Every query except isValid reads both corners without null checks.
 */
package com.nokia.maps.common;

/**
 * A box given by its north-west and south-east corners.
 */
public class GeoBoundingBox implements GeoArea {

    private GeoCoordinate topLeft;
    private GeoCoordinate bottomRight;

    public GeoBoundingBox() {
    }

    public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        this.topLeft = topLeft;
        this.bottomRight = bottomRight;
    }

    public GeoCoordinate getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(GeoCoordinate topLeft) {
        this.topLeft = topLeft;
    }

    public GeoCoordinate getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(GeoCoordinate bottomRight) {
        this.bottomRight = bottomRight;
    }

    /**
     * Valid when both corners are set and the top is not south of the bottom.
     */
    public boolean isValid() {
        // Longitude order is not checked, because containsLongitude treats a west edge greater
        // than the east edge as a box across the date line.
        return topLeft != null && bottomRight != null && topLeft.getLatitude() >= bottomRight.getLatitude();
    }

    public GeoCoordinate getCenter() {
        double east = bottomRight.getLongitude();
        // A box crossing the date line has its east edge west of its west edge.
        if (east < topLeft.getLongitude()) {
            east += 360;
        }
        // Example: west 160 and east -140 make east 220, a mean of 190, shifted to -170. West 170
        // and east -170 give 180, which is kept as it is.
        double lon = (topLeft.getLongitude() + east) / 2;
        return new GeoCoordinate((topLeft.getLatitude() + bottomRight.getLatitude()) / 2, lon > 180 ? lon - 360 : lon, 0);
    }

    public boolean contains(GeoCoordinate c) {
        return c.getLatitude() <= topLeft.getLatitude() && c.getLatitude() >= bottomRight.getLatitude()
                && containsLongitude(c.getLongitude());
    }

    public boolean intersects(GeoBoundingBox other) {
        return other.bottomRight.getLatitude() <= topLeft.getLatitude()
                && other.topLeft.getLatitude() >= bottomRight.getLatitude()
                && (containsLongitude(other.topLeft.getLongitude()) || containsLongitude(other.bottomRight.getLongitude())
                    || other.containsLongitude(topLeft.getLongitude()));
    }

    /**
     * Example for a wrapped box with west 170 and east -170: 175 and -175 are inside, 0 is not.
     * Both edges are inclusive.
     */
    private boolean containsLongitude(double lon) {
        double west = topLeft.getLongitude();
        double east = bottomRight.getLongitude();
        return west <= east ? lon >= west && lon <= east : lon >= west || lon <= east;
    }
}
