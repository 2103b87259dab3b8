package unnamed;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.routing.Route;
import com.nokia.maps.routing.RouteListener;
import com.nokia.maps.routing.RouteManager;
import com.nokia.maps.routing.RouteSummary;
import com.nokia.maps.routing.RoutingMode;
import com.nokia.maps.routing.WaypointParameterList;

import java.io.IOException;
import java.util.Vector;

/**
 * The routing client. calculateRoute sends one request per routing mode on a thread of its own
 * and reads each answer into a Route.
 *
 * The request is RoutingRequest's, with each waypoint written as an entry tagged 2 by
 * HexOutputWriter.writeTaggedCoordinate before the mode's entries.
 *
 * The answer is hex text, two characters a byte, of tagged entries: a tag byte, a little-endian
 * short length and that many bytes of value, ended by a tag 0 with no length.
 * 1: distance in meters (int). 2: base time in seconds (int). 3: traffic time in seconds (int).
 * 4: a link flag, UTF-16LE ended by two zero bytes that the length counts. 5: a point of the
 * route's shape, as writeTaggedCoordinate writes it (latitude + 90 and longitude + 180, each as
 * an int of 2^32 steps a full turn). Other tags are skipped.
 */
public final class DefaultRouteManager extends RouteManager {

    private static final byte WAYPOINT_TAG = 2;

    private RouteListener listener;
    private Route[] routes = new Route[0];

    /**
     * Without routing modes one default RoutingMode is used. Every failure, including too few
     * waypoints and an unsupported mode, goes to the listener and leaves no routes.
     */
    public final void calculateRoute(WaypointParameterList waypoints, RoutingMode[] routingModes) {
        final GeoCoordinate[] points = waypoints.getCoordinates();
        final RoutingMode[] modes = (routingModes == null || routingModes.length == 0)
                ? new RoutingMode[] {new RoutingMode()}
                : routingModes;
        new Thread() {
            public void run() {
                calculate(points, modes);
            }
        }.start();
    }

    private void calculate(GeoCoordinate[] points, RoutingMode[] modes) {
        RouteListener routeListener = listener;
        try {
            if (points.length < 2) {
                throw new IllegalArgumentException("At least two waypoints are needed.");
            }
            Route[] result = new Route[modes.length];
            for (int i = 0; i < modes.length; i++) {
                RoutingRequest request = new RoutingRequest(ServiceUrls.getProvider().getRouteUrl(), ApplicationContext.getInstance());
                for (int j = 0; j < points.length; j++) {
                    request.buffer.writeTaggedCoordinate(WAYPOINT_TAG, points[j]);
                }
                request.applyMode(modes[i]);
                result[i] = fetchRoute(request.toString());
            }
            routes = result;
            if (routeListener != null) {
                routeListener.routeRequestFinished(this);
            }
        } catch (Throwable t) {
            routes = new Route[0];
            if (routeListener != null) {
                routeListener.routeRequestError(this, t);
            }
        }
    }

    private static Route fetchRoute(String url) throws IOException {
        HttpResource resource = new HttpResource();
        try {
            resource.open(url);
            HexInputReader in = new HexInputReader(resource.openStream());
            RouteSummary summary = new RouteSummary();
            Vector flags = new Vector();
            Vector shape = new Vector();
            int tag;
            while ((tag = in.readByte()) != 0) {
                int length = in.readShort();
                switch (tag) {
                    case 1:
                        summary.setDistance(in.readInt());
                        break;
                    case 2:
                        summary.setBaseTime(in.readInt());
                        break;
                    case 3:
                        summary.setTrafficTime(in.readInt());
                        break;
                    case 4:
                        flags.addElement(in.readString(length));
                        break;
                    case 5:
                        double latitude = toDegrees(in.readInt()) - 90;
                        shape.addElement(new GeoCoordinate(latitude, toDegrees(in.readInt()) - 180, 0));
                        break;
                    default:
                        in.skip(length);
                }
            }
            String[] linkFlags = new String[flags.size()];
            flags.copyInto(linkFlags);
            summary.setLinkFlags(linkFlags);
            GeoCoordinate[] points = new GeoCoordinate[shape.size()];
            shape.copyInto(points);
            return new Route(summary, points);
        } finally {
            resource.close();
        }
    }

    private static double toDegrees(int fixedAngle) {
        return (fixedAngle & 0xFFFFFFFFL) * 360.0 / 4294967296.0;
    }

    public final Route[] getRoutes() {
        return routes;
    }

    public final void clearRoute() {
        routes = new Route[0];
    }

    public final void setListener(RouteListener routeListener) {
        listener = routeListener;
    }
}
