/*
 * Checks the URLs built by SharingManager against the home URL. Map and location URLs encode a
 * position as twelve characters from a 64-character alphabet, followed by two scales written as
 * mantissa and exponent. POI and place URLs use plain query parameters, with t naming the map
 * scheme. The second map URL is derived from the display's own viewport, so the expected scale
 * follows the view size.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.MapDisplayState;
import com.nokia.maps.search.Location;
import com.nokia.maps.search.Place;
import com.nokia.maps.sharing.SharingManager;

import org.junit.Test;

public class SharingTest {

    private final String home = ServiceUrls.getHomeUrl();
    private final SharingManager sharing = SharingManager.getInstance();

    @Test
    public void mapUrlEncodesTheCenterAndTheViewRange() {
        Emulator.display();
        // A fresh 240 x 320 display at zoom 0 centred at (0, 0), which encodes as twelve 'A's
        // (alphabet index 0).
        MapDisplay display = new ObjectMapFactory(MapDisplay.MAP_RESOLUTION_AUTO, 240, 320).createMapDisplay();
        // Zoom 0 has a fixed range of 20666330 m: mantissa 20, exponent 6 ("MU"); the second scale
        // is 0, written as 100e-2 ("dk").
        assertEquals(home + "HAAAAAAAAAAAMUdk", sharing.getMapUrl(display));

        display.setState(new MapDisplayState(new GeoCoordinate(0, 0, 0), 12));
        GeoBoundingBox box = ((TileMapDisplay) display).viewport.getBoundingBox();
        GeoCoordinate bottomLeft = new GeoCoordinate(box.getBottomRight().getLatitude(), box.getTopLeft().getLongitude(), 0);
        GeoCoordinate topRight = new GeoCoordinate(box.getTopLeft().getLatitude(), box.getBottomRight().getLongitude(), 0);
        // Range is half the shorter of the bottom and right edges of the visible box.
        double range = Math.min(bottomLeft.distanceTo(box.getBottomRight()), topRight.distanceTo(box.getBottomRight())) / 2;
        // The range of a 240 x 320 view at zoom 12 lies between 1270 and 12700 m: exponent 2.
        assertTrue(range > 1270 && range < 12700);
        // With exponent 2, the mantissa counts 100 m steps.
        int mantissa = (int) (range / 100);
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        // The first character holds the exponent shifted left one bit, plus bit 6 of the mantissa;
        // the second holds the low six bits. For example, 1000 m is mantissa 100 = 64 + 36: 'D' is
        // index 1 << 1 | 1 = 3 and 'k' is index 36.
        String scale = "" + alphabet.charAt(4 | mantissa >> 6) + alphabet.charAt(mantissa & 0x3F);
        assertEquals(home + "HAAAAAAAAAAA" + scale + "dk", sharing.getMapUrl(display));
    }

    @Test
    public void poiPlaceAndLocationUrls() {
        // Coordinates are listed as latitude,longitude pairs joined by commas, and the scheme
        // constant becomes the t parameter.
        assertEquals(home + "poi?poi=1.5,2.5,-3.0,4.0&t=1",
                sharing.getPoiUrl(new GeoCoordinate[] {new GeoCoordinate(1.5, 2.5, 0), new GeoCoordinate(-3, 4, 0)}, SharingManager.HYBRID_DAY));
        Place place = new Place();
        place.setPid("p001");
        assertEquals(home + "p?pid=p001&t=2", sharing.getPlaceUrl(place, SharingManager.TERRAIN_DAY, 0));

        Location location = new Location();
        // 45 degrees north is 0x16800000 in 2^23 steps a degree: bits 26.. give 'F', 20.. give 'o'.
        location.setDisplayPosition(new GeoCoordinate(45, 0, 0));
        // 1000 m is mantissa 100, exponent 1: "Dk".
        assertEquals(home + "HFoAAAAAAAAA" + "Dk" + "dk&t=0", sharing.getLocationUrl(location, SharingManager.NORMAL_DAY, 1000));
        // The extra true argument appends "&i=1" to the same URL.
        assertEquals(home + "HFoAAAAAAAAA" + "Dk" + "dk&t=0&i=1", sharing.getLocationUrl(location, SharingManager.NORMAL_DAY, 1000, true));
    }
}
