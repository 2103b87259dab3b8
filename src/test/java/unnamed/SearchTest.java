/*
 * Exercises the shared SearchManager: geocoding by address and free text, reverse geocoding, place
 * searches by text, category and area, and the listener path. The listener path covers
 * asynchronous delivery, capping, clearing and errors. With no listener set, calls return with
 * results ready or throw to the caller; with a Recorder set, results and errors arrive on another
 * thread and the test polls the recorder. Each test also covers refusals of invalid input, an
 * invalid app ID, or a second search while one is running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.nokia.maps.common.Address;
import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoArea;
import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.common.ServiceError;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;
import com.nokia.maps.search.SearchListener;
import com.nokia.maps.search.SearchManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SearchTest {

    /**
     * Box given as top-left (52.6, 13.2) and bottom-right (52.4, 13.5).
     */
    static final GeoBoundingBox BERLIN = new GeoBoundingBox(new GeoCoordinate(52.6, 13.2, 0), new GeoCoordinate(52.4, 13.5, 0));

    /**
     * JUnit 4 creates a new instance for each test, so manager() runs once per test on the shared
     * singleton.
     */
    final SearchManager search = manager();

    static SearchManager manager() {
        Emulator.display();
        SearchManager manager = SearchManager.getInstance();
        // Reset because the singleton keeps the listener and cap set by an earlier test; with no
        // listener, results can be read right after each call.
        manager.setListener(null);
        // No practical cap, so result counts depend only on the matching data.
        manager.setMaxResults(Integer.MAX_VALUE);
        return manager;
    }

    static List<String> labels(Location[] locations) {
        List<String> labels = new ArrayList<String>();
        for (Location location : locations) {
            labels.add(location.getLabel());
        }
        return labels;
    }

    static List<String> names(Place[] places) {
        List<String> names = new ArrayList<String>();
        for (Place place : places) {
            names.add(place.getName());
        }
        return names;
    }

    /** A listener that records what it hears and on which thread. */
    static class Recorder implements SearchListener {
        /**
         * Written last in each callback, so a poller that sees it also sees the thread or error
         * written before it through volatile ordering.
         */
        volatile String heard;
        volatile Thread thread;
        volatile Throwable error;

        public void searchRequestFinished(SearchManager manager) {
            thread = Thread.currentThread();
            heard = "finished";
        }

        public void searchRequestError(SearchManager manager, Throwable t) {
            error = t;
            heard = "error";
        }

        public void searchResponseCleared(SearchManager manager) {
            // The clear test asserts this value with no await, so the notification is delivered
            // before clear returns.
            heard = "cleared";
        }
    }

    @Test
    public void geocodesAnAddressAndAFreeText() {
        Address address = new Address();
        address.setCountryCode("FRA");
        address.setCity("Paris");
        address.setStreet("Rue de Rivoli");
        address.setHouseNumber("99");
        search.geocode(address, null);
        Location[] found = search.getLocations();
        assertEquals(1, found.length);
        assertEquals("Louvre Museum, Paris", found[0].getLabel());
        assertEquals("75001", found[0].getAddress().getPostalCode());
        assertEquals("Ile-de-France", found[0].getAddress().getState());
        assertEquals(48.860611, found[0].getDisplayPosition().getLatitude(), 1e-9);
        assertEquals(2.337644, found[0].getDisplayPosition().getLongitude(), 1e-9);

        search.geocode("tower", null);
        // Three matches worldwide; the box from (60, -10) to (40, 10) keeps only the Paris and
        // London ones, in that order.
        assertEquals(3, search.getLocations().length);
        GeoBoundingBox europe = new GeoBoundingBox(new GeoCoordinate(60, -10, 0), new GeoCoordinate(40, 10, 0));
        search.geocode("tower", europe);
        assertEquals(List.of("Eiffel Tower, Paris", "Tower Bridge, London"), labels(search.getLocations()));
    }

    @Test
    public void reverseGeocodesToTheNearestPlace() {
        search.reverseGeocode(new GeoCoordinate(60.1702, 24.9521, 0));
        Location[] found = search.getLocations();
        assertEquals(1, found.length);
        assertEquals("Unioninkatu", found[0].getAddress().getStreet());
        assertEquals("29", found[0].getAddress().getHouseNumber());
        assertEquals("FIN", found[0].getAddress().getCountryCode());
    }

    @Test
    public void placeSearchesMatchTextCategoriesAndArea() {
        search.placeSearch(new String[] {"coffee"}, BERLIN);
        assertEquals(List.of("Kreuzberg Coffee"), names(search.getPlaces()));
        // The place has category restaurant but not hotel, so a match on any one requested
        // category is enough.
        search.placeSearch("pizza", new String[] {"restaurant", "hotel"}, BERLIN);
        Place pizza = search.getPlaces()[0];
        assertEquals(1, search.getPlaces().length);
        assertEquals("p005", pizza.getPid());
        assertEquals("+49 30 100005", pizza.getContact().getPhone());
        assertEquals("http://pizza.example.org", pizza.getContact().getUrl());
        assertEquals(List.of("eat-drink", "restaurant"), List.of(pizza.getCategories()));
        assertEquals("Oranienburger Strasse", pizza.getLocations()[0].getAddress().getStreet());
        assertEquals(52.5244, pizza.getLocations()[0].getDisplayPosition().getLatitude(), 1e-9);
        // The text matches but no category does, so nothing is returned: text and category must
        // both match.
        search.placeSearch("pizza", new String[] {"coffee"}, BERLIN);
        assertEquals(0, search.getPlaces().length);
        // Nearest to the centre of the area first.
        search.search(BERLIN, "museum");
        assertEquals(List.of("Brandenburg Gate", "Museum Island"), names(search.getPlaces()));
    }

    @Test
    public void resultsArriveOnAnotherThreadAreCappedAndCleared() {
        Recorder recorder = new Recorder();
        search.setListener(recorder);
        // Cap of 2 on a query that otherwise returns more, checked after the listener reports
        // finished.
        search.setMaxResults(2);
        search.geocode("Berlin", null);
        Emulator.await(() -> recorder.heard != null);
        assertEquals("finished", recorder.heard);
        // Delivery happens on another thread, so the caller must poll rather than read results
        // right after geocode.
        assertNotSame(Thread.currentThread(), recorder.thread);
        assertEquals(2, search.getLocations().length);
        search.clear();
        assertEquals("cleared", recorder.heard);
        assertEquals(0, search.getLocations().length);
        try {
            search.setMaxResults(0);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void badCallsAreRefused() {
        // A GeoArea that claims to be valid but is not a bounding box; geocode must refuse it.
        GeoArea notABox = new GeoArea() {
            public boolean isValid() {
                return true;
            }
        };
        // Top-left latitude 1 lies south of bottom-right latitude 2, so the box is upside down.
        GeoBoundingBox upsideDown = new GeoBoundingBox(new GeoCoordinate(1, 0, 0), new GeoCoordinate(2, 1, 0));
        Runnable[] calls = {
            () -> search.geocode((Address) null, null),
            () -> search.geocode((String) null, null),
            () -> search.geocode("Berlin", upsideDown),
            () -> search.geocode("Berlin", notABox),
            () -> search.search(null, "museum"),
        };
        for (Runnable call : calls) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        ApplicationContext context = ApplicationContext.getInstance();
        // An invalid app ID makes getInstance throw; the finally block restores the ID the other
        // tests use.
        context.setAppID("bad");
        try {
            SearchManager.getInstance();
            fail();
        } catch (RuntimeException expected) {
        } finally {
            context.setAppID("testApp1");
        }
    }

    @Test
    public void failuresReachTheCallerOrTheListener() throws Exception {
        ApplicationContext context = ApplicationContext.getInstance();
        String host = context.getAdditionalData("X-Online-Host");
        context.setAdditionalData("X-Online-Host", host + "/down");
        try {
            // No listener is set, so the unreachable host surfaces as a ServiceError thrown to the
            // caller, expected to carry code 2.
            search.geocode("Berlin", null);
            fail();
        } catch (ServiceError expected) {
            assertEquals(2, expected.getCode());
        }
        Recorder recorder = new Recorder();
        search.setListener(recorder);
        // Port 0 takes any free port; the socket accepts connections but never answers, so the
        // geocode stays in flight.
        ServerSocket silent = new ServerSocket(0);
        context.setAdditionalData("X-Online-Host", "127.0.0.1:" + silent.getLocalPort());
        search.geocode("Berlin", null);
        try {
            // A second request while the first is pending is refused with IllegalStateException.
            search.reverseGeocode(new GeoCoordinate(0, 0, 0));
            fail("a second search while one runs is refused");
        } catch (IllegalStateException expected) {
        }
        // Closing the socket ends the pending request, which reaches the recorder as a
        // ServiceError.
        silent.close();
        Emulator.await(() -> recorder.heard != null);
        assertEquals("error", recorder.heard);
        assertSame(ServiceError.class, recorder.error.getClass());
        context.setAdditionalData("X-Online-Host", host);
    }
}
