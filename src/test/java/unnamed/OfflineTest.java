/*
 * Renders a Berlin map with the OFFLINE additional data set and polls snapshot pixels until
 * offline tiles and a marker appear. It then checks the display's scheme name and zooms past the
 * offline data to see normal tiles arrive with no error recorded. A second test checks that
 * reverse geocoding under the same setting returns the offline label and country code.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.map.MapDisplayState;
import com.nokia.maps.map.MapShapeType;
import com.nokia.maps.search.SearchManager;

import java.lang.reflect.Field;

import org.junit.Test;

/** With the OFFLINE property the phone's offline maps (the stand-in in stubs/) serve the map. */
public class OfflineTest {

    /**
     * RGB value, with no alpha byte, that the test waits for at pixel (20, 20) once offline tiles
     * are drawn.
     */
    static final int OFFLINE_LAND = 0xE8E0C8;

    @Test
    public void offlineTilesCarryTheObjectsAndFallBackOnlineWhereRenderingFails() throws Exception {
        Emulator.display();
        // Set before the canvas is created, so it is already in force when the map first loads
        // tiles.
        ApplicationContext.getInstance().setAdditionalData("OFFLINE", "true");
        Emulator.Canvas canvas = new Emulator.Canvas();
        canvas.map.setState(new MapDisplayState(MapCanvasTest.BERLIN, 10));
        canvas.map.addMapObject(canvas.factory.createStandardMarker(MapCanvasTest.BERLIN, 0xFFD02020, null, MapShapeType.square));
        Emulator.display().setCurrent(canvas);
        Emulator.await(() -> Emulator.pixel(canvas.snapshot(), 20, 20) == OFFLINE_LAND);
        int x = canvas.map.geoToPixel(MapCanvasTest.BERLIN).getX();
        int y = canvas.map.geoToPixel(MapCanvasTest.BERLIN).getY();
        // The marker was created with ARGB 0xFFD02020, while snapshot pixels are compared as RGB,
        // so 0xD02020 is expected at the marker's screen position.
        Emulator.await(() -> Emulator.pixel(canvas.snapshot(), x, y) == 0xD02020);
        // Reads the private schemeName field by reflection, because the test checks which provider
        // the display settled on.
        Field copyright = TileMapDisplay.class.getDeclaredField("schemeName");
        copyright.setAccessible(true);
        assertEquals("Offline map stand-in", copyright.get(canvas.map));

        // The stand-in holds no data for zoom 17 and closer: those tiles come from the tile service.
        canvas.map.setZoomLevel(18, 0, 0);
        Emulator.await(() -> MapCanvasTest.isNormalTile(Emulator.pixel(canvas.snapshot(), 20, 20)));
        // The fallback to online tiles must leave the canvas error empty.
        assertNull(canvas.error);
    }

    @Test
    public void reverseGeocodingAsksTheOfflineMapsFirst() {
        Emulator.display();
        // Set before the first search so that the manager consults the offline data.
        ApplicationContext.getInstance().setAdditionalData("OFFLINE", "true");
        SearchManager search = SearchManager.getInstance();
        search.reverseGeocode(MapCanvasTest.BERLIN);
        assertEquals("Offline street 5252/1338, Offline city, OFF", search.getLocations()[0].getLabel());
        assertEquals("OFF", search.getLocations()[0].getAddress().getCountryCode());
    }
}
