/*
 * Calculates routes through three waypoints and inspects the results: one route per routing mode,
 * distances, base and traffic times, link flags, and shape points. The errors tests check that
 * invalid input and an unreachable host reach the listener rather than the caller, and that they
 * leave no routes. Every request goes through calculate, which installs a listener on the shared
 * RouteManager and blocks until that listener writes outcome.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.routing.Route;
import com.nokia.maps.routing.RouteListener;
import com.nokia.maps.routing.RouteManager;
import com.nokia.maps.routing.RouteSummary;
import com.nokia.maps.routing.RoutingMode;
import com.nokia.maps.routing.WaypointParameterList;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;

public class RoutingTest {

    /**
     * Waypoints in Berlin, London and Paris, so the expected distance is the sum of two
     * straight-line legs.
     */
    static final GeoCoordinate[] STOPS = {
        new GeoCoordinate(52.516275, 13.377704, 0), new GeoCoordinate(51.505456, -0.075356, 0), new GeoCoordinate(48.85837, 2.294481, 0)
    };

    final RouteManager routing = RouteManager.getInstance();
    /**
     * Volatile so that a write made on whichever thread calls the listener is seen by the polling
     * await loop.
     */
    volatile Object outcome;

    /** Calculates and waits for the listener; gives "finished" or the error. */
    Object calculate(GeoCoordinate[] stops, RoutingMode[] modes) {
        Emulator.display();
        // Cleared first, because a value left over from an earlier call would end the await
        // immediately.
        outcome = null;
        routing.setListener(new RouteListener() {
            public void routeRequestFinished(RouteManager manager) {
                outcome = "finished";
            }

            public void routeRequestError(RouteManager manager, Throwable error) {
                outcome = error;
            }
        });
        WaypointParameterList waypoints = new WaypointParameterList();
        for (GeoCoordinate stop : stops) {
            waypoints.addCoordinate(stop);
        }
        // With null modes, a single route is produced, as the first assertion of the first test
        // shows.
        routing.calculateRoute(waypoints, modes);
        Emulator.await(() -> outcome != null);
        return outcome;
    }

    static RoutingMode mode(int transport, int traffic, String... options) {
        RoutingMode mode = new RoutingMode();
        mode.setTransportModes(new int[] {transport});
        mode.setTrafficMode(traffic);
        mode.setRoutingOptions(options);
        return mode;
    }

    @Test
    public void oneRoutePerModeThroughTheWaypoints() throws java.io.IOException {
        assertEquals("finished", calculate(STOPS, null));
        assertEquals(1, routing.getRoutes().length);

        assertEquals("finished", calculate(STOPS, new RoutingMode[] {mode(1, 1), mode(2, 2, "avoidTollroad", "avoidTunnel")}));
        Route[] routes = routing.getRoutes();
        assertEquals(2, routes.length);
        // Expected route length is the sum of the great-circle legs; each summary must be within 2
        // m of it.
        double legs = STOPS[0].distanceTo(STOPS[1]) + STOPS[1].distanceTo(STOPS[2]);
        RouteSummary car = routes[0].getSummary();
        RouteSummary walk = routes[1].getSummary();
        assertEquals(legs, car.getDistance(), 2);
        assertEquals(legs, walk.getDistance(), 2);
        // 60 km/h by car, 5 km/h on foot; traffic mode 1 adds nothing, mode 2 half.
        assertEquals(legs / (60 / 3.6), car.getBaseTime(), 2);
        assertEquals(car.getBaseTime(), car.getTrafficTime());
        assertEquals(legs / (5 / 3.6), walk.getBaseTime(), 2);
        assertEquals(walk.getBaseTime() * 3 / 2, walk.getTrafficTime(), 1);
        assertEquals(List.of("tollroad", "railFerry", "tunnel", "motorway"), List.of(car.getLinkFlags()));
        assertEquals(List.of("railFerry"), List.of(walk.getLinkFlags()));

        GeoCoordinate[] shape = routes[0].getShape();
        // Nine points for three stops: each stop sits at index 4 * i (0, 4, 8), with three
        // intermediate points per leg.
        assertEquals(9, shape.length);
        for (int i = 0; i < STOPS.length; i++) {
            assertEquals(STOPS[i].getLatitude(), shape[4 * i].getLatitude(), 1e-4);
            assertEquals(STOPS[i].getLongitude(), shape[4 * i].getLongitude(), 1e-4);
        }
        routing.clearRoute();
        assertEquals(0, routing.getRoutes().length);
        // Hex text is read as four bytes with the first byte least significant, so the trailing FF
        // becomes the top byte, 0xFF000000, returned as a positive long.
        assertEquals(0xFF000000L, new HexInputReader(new ByteArrayInputStream("000000FF".getBytes())).readUnsignedInt());
    }

    @Test
    public void errorsReachTheListenerAndLeaveNoRoutes() {
        // Produces a route first, so that the final length check shows the failed requests removed
        // it.
        calculate(STOPS, null);
        RoutingMode badType = new RoutingMode();
        badType.setRoutingType(9);
        // Three invalid requests: a single waypoint, transport mode 9, and routing type 9.
        Object[] outcomes = {
            calculate(new GeoCoordinate[] {STOPS[0]}, null),
            calculate(STOPS, new RoutingMode[] {mode(1, 0), mode(9, 0)}),
            calculate(STOPS, new RoutingMode[] {badType}),
        };
        for (Object outcome : outcomes) {
            // assertSame on the class requires exactly IllegalArgumentException, not a subclass,
            // and the error must come through the listener instead of being thrown.
            assertSame(IllegalArgumentException.class, outcome.getClass());
        }
        assertEquals(0, routing.getRoutes().length);

        ApplicationContext context = ApplicationContext.getInstance();
        String host = context.getAdditionalData("X-Online-Host");
        // Appending "/down" makes the service unreachable; the finally block restores the host so
        // later tests use the working service.
        context.setAdditionalData("X-Online-Host", host + "/down");
        try {
            assertTrue(calculate(STOPS, null) instanceof ServiceError);
            assertEquals(0, routing.getRoutes().length);
        } finally {
            context.setAdditionalData("X-Online-Host", host);
        }
    }
}
