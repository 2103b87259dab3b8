/*
 * Tests the TileMapDisplay API through a canvas, covering pixel and geo conversion, panning, the
 * zoom range and snapshots, and saving and restoring state. It also covers zoomTo, base map
 * switching, overlays, drawing and redrawing map objects, clustering, and hit tests. Most checks
 * paint a snapshot and compare one pixel's colour, polling with awaitColor because tiles and
 * objects appear only after loading. at() turns screen points into coordinates so objects can be
 * placed at known pixels of the current view.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.maps.common.GeoBoundingBox;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapCircle;
import com.nokia.maps.map.MapContainer;
import com.nokia.maps.map.MapDisplayState;
import com.nokia.maps.map.MapMarker;
import com.nokia.maps.map.MapObject;
import com.nokia.maps.map.MapPolygon;
import com.nokia.maps.map.MapPolyline;
import com.nokia.maps.map.MapProvider;
import com.nokia.maps.map.MapRectangle;
import com.nokia.maps.map.MapSchemeListener;
import com.nokia.maps.map.MapShapeType;
import com.nokia.maps.map.MapStandardMarker;
import com.nokia.maps.map.MapUrlProvider;
import com.nokia.maps.map.Point;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapDisplayTest {

    static final GeoCoordinate BERLIN = MapCanvasTest.BERLIN;
    static final int RED = 0xD02020;
    static final int BLUE = 0x2020D0;

    /**
     * Repaints a snapshot on every poll until the pixel equals rgb exactly, failing after
     * Emulator's timeout.
     */
    static void awaitColor(Emulator.Canvas canvas, int x, int y, int rgb) {
        Emulator.await(() -> Emulator.pixel(canvas.snapshot(), x, y) == rgb);
    }

    /**
     * The coordinate is fixed, so after a pan or zoom it lies at a different pixel.
     */
    static GeoCoordinate at(Emulator.Canvas canvas, int x, int y) {
        return canvas.map.pixelToGeo(new Point(x, y));
    }

    /** An overlay of the stub's tiles of the given scheme. */
    static MapUrlProvider overlay(final String scheme, int resolution) {
        // The resolution given here is read back with getResolution for the tile size in the URL;
        // tiles are decoded as plain images.
        return new MapUrlProvider(resolution, 0) {
            public String getTileUrl(int zoom, int x, int y) {
                return "http://tiles.example/maptiler/v2/maptile/newest/" + scheme + "/" + zoom + "/" + x + "/" + y + "/" + getResolution() + "/png8";
            }

            public String getName() {
                return scheme;
            }

            public boolean isTileSupported(int zoom, int x, int y) {
                return true;
            }

            public Image decode(byte[] data) {
                return Image.createImage(data, 0, data.length);
            }
        };
    }

    @Test
    public void viewMovesZoomsAndKeepsItsState() {
        Emulator.Canvas canvas = MapCanvasTest.show(BERLIN, 10);
        TileMapDisplay display = (TileMapDisplay) canvas.map;
        // Levels above this maximum of 20 are expected to be ignored further down.
        assertEquals(0, canvas.map.getMinZoomLevel(), 0);
        assertEquals(20, canvas.map.getMaxZoomLevel(), 0);

        GeoCoordinate g = at(canvas, 30, 40);
        Point back = canvas.map.geoToPixel(g);
        // pixelToGeo and geoToPixel are expected to round-trip exactly at this pixel.
        assertEquals(30, back.getX());
        assertEquals(40, back.getY());

        // The point moves opposite to the pan vector: (30,40) minus (10,-20) gives (20,60).
        canvas.map.pan(new Point(0, 0), new Point(10, -20));
        Point moved = canvas.map.geoToPixel(g);
        assertEquals(20, moved.getX());
        assertEquals(60, moved.getY());

        canvas.map.setZoomLevel(11, 0, 0);
        assertEquals(11, canvas.map.getZoomLevel());
        assertNotNull("one step keeps a scaled snapshot", display.snapshotImage);
        canvas.map.setZoomLevel(13, 0, 0);
        assertNull("two steps keep none", display.snapshotImage);
        canvas.map.setZoomLevel(11, 0, 0);
        // An out-of-range level changes nothing, not even the centre.
        GeoCoordinate centre = canvas.map.getCenter();
        int x = canvas.map.geoToPixel(g).getX();
        // Level 21 and a state at level 30 both exceed the maximum. Each call is expected to leave
        // the level, the centre object and the pixels unchanged.
        canvas.map.setZoomLevel(21, 30, 40);
        canvas.map.setState(new MapDisplayState(new GeoCoordinate(35.66, 139.74, 0), 30));
        assertEquals(11, canvas.map.getZoomLevel());
        assertSame(centre, canvas.map.getCenter());
        assertEquals(x, canvas.map.geoToPixel(g).getX());

        MapDisplayState state = canvas.map.getState();
        canvas.map.setState(new MapDisplayState(new GeoCoordinate(0, 0, 0), 3));
        // Restoring a saved state is expected to reuse its centre object as is, which assertSame
        // checks.
        canvas.map.setState(state);
        assertEquals(11, canvas.map.getZoomLevel());
        assertSame(state.getCenter(), canvas.map.getCenter());
    }

    @Test
    public void zoomToPicksTheClosestLevelThatHoldsTheBox() {
        Emulator.Canvas canvas = MapCanvasTest.show(BERLIN, 3);
        // A box 0.4 degrees tall and 0.6 wide, whose latitude midpoint (49.0 + 48.6) / 2 = 48.8
        // becomes the centre. Level 9 is expected from a start at level 3 and from one at level
        // 14.
        GeoBoundingBox box = new GeoBoundingBox(new GeoCoordinate(49.0, 2.0, 0), new GeoCoordinate(48.6, 2.6, 0));
        canvas.map.zoomTo(box, false);
        assertEquals(9, canvas.map.getZoomLevel());
        assertEquals(48.8, canvas.map.getCenter().getLatitude(), 1e-9);
        canvas.map.setZoomLevel(14, 0, 0);
        canvas.map.zoomTo(box, false);
        assertEquals(9, canvas.map.getZoomLevel());

        // To fit, the box must lie on screen around the current centre.
        canvas.map.setState(new MapDisplayState(BERLIN, 14));
        // At level 14 the box spans x -100 to 100, so its left part is off screen. With true as
        // the second argument, the centre is expected to stay the same Berlin object. The level
        // should drop to 12, which brings the box's left edge to x >= 0.
        box = new GeoBoundingBox(at(canvas, -100, 60), at(canvas, 100, 120));
        canvas.map.zoomTo(box, true);
        assertEquals(12, canvas.map.getZoomLevel());
        assertSame(BERLIN, canvas.map.getCenter());
        assertTrue(canvas.map.geoToPixel(box.getTopLeft()).getX() >= 0);
    }

    @Test
    public void baseMapsAreListedAndSwitchTilesAndCopyrights() throws Exception {
        Emulator.Canvas canvas = MapCanvasTest.show(BERLIN, 10);
        MapProvider[] providers = canvas.map.getAvailableBaseMap();
        // The stub is expected to offer exactly these three schemes in this order.
        assertEquals(Arrays.asList("normal.day", "terrain.day", "hybrid.day"), names(providers));
        final MapProvider[][] heard = new MapProvider[1][];
        canvas.map.getAvailableBaseMap(new MapSchemeListener() {
            public void mapSchemesAvailable(MapProvider[] list) {
                heard[0] = list;
            }

            public void onMapSchemesError(Throwable error) {
            }
        });
        // The listener form is expected to hand back the same array as the direct call.
        assertSame(providers, heard[0]);

        canvas.map.setBaseMapType(providers[1]);
        assertSame(providers[1], canvas.map.getBaseMap());
        // Either of two terrain colours is accepted, plain or darker, as isNormalTile does for
        // normal tiles.
        Emulator.await(() -> Emulator.pixel(canvas.snapshot(), 20, 20) == 0xC8DCB4 || Emulator.pixel(canvas.snapshot(), 20, 20) == 0x8C9A7D);
        assertEquals("(c) Stub terrain World, (c) Stub terrain Europe", MapCanvasTest.copyright(canvas));
        try {
            // A provider outside the available list is expected to be refused as a base map.
            canvas.map.setBaseMapType(overlay("normal.night", 128));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    static List<String> names(MapProvider[] providers) {
        String[] names = new String[providers.length];
        for (int i = 0; i < names.length; i++) {
            // Collects the names so the whole order can be compared in one assertion.
            names[i] = providers[i].getName();
        }
        return Arrays.asList(names);
    }

    @Test
    public void overlaysBlendOverTheBaseMap() {
        Emulator.Canvas canvas = MapCanvasTest.show(BERLIN, 10);
        MapProvider hybrid = overlay("hybrid.day", canvas.map.getResolution());
        canvas.map.addMapOverlay(hybrid);
        // One of two hybrid colours is expected at (20,20) where the normal colour was.
        Emulator.await(() -> Emulator.pixel(canvas.snapshot(), 20, 20) == 0x405060 || Emulator.pixel(canvas.snapshot(), 20, 20) == 0x2C3843);
        assertEquals(Arrays.asList(hybrid), Arrays.asList(canvas.map.getAllMapOverlays()));
        try {
            // Adding the same overlay twice is expected to throw, and so is removing one that is
            // no longer there.
            canvas.map.addMapOverlay(hybrid);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        canvas.map.removeMapOverlay(hybrid);
        assertEquals(0, canvas.map.getAllMapOverlays().length);
        Emulator.await(() -> MapCanvasTest.isNormalTile(Emulator.pixel(canvas.snapshot(), 20, 20)));
        try {
            canvas.map.removeMapOverlay(hybrid);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void mapObjectsShowAtTheirPlaceInTheirColour() {
        Emulator.Canvas canvas = MapCanvasTest.show(BERLIN, 14);
        // An 8 by 8 solid blue icon, so any pixel of the marker reads BLUE.
        Image icon = Image.createImage(8, 8);
        Graphics g = icon.getGraphics();
        g.setColor(BLUE);
        g.fillRect(0, 0, 8, 8);
        MapMarker marker = canvas.factory.createMapMarker(at(canvas, 20, 20), icon);
        // Colours carry a full alpha byte; Emulator.pixel strips it, so the expected values are
        // the plain RGB constants.
        MapStandardMarker balloon = canvas.factory.createStandardMarker(at(canvas, 60, 60), 0xFF000000 | RED, "A", MapShapeType.balloon);
        MapStandardMarker star = canvas.factory.createStandardMarker(at(canvas, 120, 30), 0xFF000000 | BLUE, null, MapShapeType.star);
        MapCircle circle = canvas.factory.createMapCircle(200, at(canvas, 130, 120));
        circle.setColor(0xFF000000 | RED);
        MapPolyline line = canvas.factory.createMapPolyline(new GeoCoordinate[] {at(canvas, 10, 140), at(canvas, 100, 140)});
        line.setColor(0xFFFFFFFF);
        // The optimised polyline keeps its default colour; pure blue 0x0000FF is expected on it at
        // (40,100).
        MapPolyline optimised = canvas.factory.createOptMapPolyline(new GeoCoordinate[] {at(canvas, 10, 100), at(canvas, 70, 100)});
        // A U: two arms below a bar, with a notch between them.
        MapPolygon polygon = canvas.factory.createMapPolygon(new GeoCoordinate[] {at(canvas, 70, 105), at(canvas, 106, 105),
            at(canvas, 106, 135), at(canvas, 94, 135), at(canvas, 94, 117), at(canvas, 82, 117), at(canvas, 82, 135), at(canvas, 70, 135)});
        polygon.setColor(0xFF000000 | BLUE);
        MapRectangle rectangle = canvas.factory.createMapRectangle(new GeoBoundingBox(at(canvas, 140, 140), at(canvas, 170, 150)));
        rectangle.setColor(0xFF000000 | RED);
        MapObject[] all = {marker, balloon, star, circle, line, optimised, polygon, rectangle};
        for (int i = 0; i < all.length; i++) {
            canvas.map.addMapObject(all[i]);
        }
        // Each await checks a pixel inside one object. In order these are the icon, the balloon
        // above its anchor, the star, the circle's centre, both lines, and the polygon's bar and
        // two arms.
        awaitColor(canvas, 22, 22, BLUE);
        awaitColor(canvas, 60, 50, RED);
        awaitColor(canvas, 120, 30, BLUE);
        awaitColor(canvas, 130, 120, RED);
        awaitColor(canvas, 50, 141, 0xFFFFFF);
        awaitColor(canvas, 40, 100, 0x0000FF);
        awaitColor(canvas, 88, 110, BLUE);
        awaitColor(canvas, 76, 130, BLUE);
        awaitColor(canvas, 100, 130, BLUE);
        // (88,128) lies in the notch, between x 82 and 94 and below y 117, so the polygon must
        // leave it unfilled.
        assertTrue(Emulator.pixel(canvas.snapshot(), 88, 128) != BLUE);
        awaitColor(canvas, 155, 145, RED);
        assertEquals(all.length, canvas.map.getAllMapObjects().length);

        balloon.setColor(0xFF000000 | BLUE);
        awaitColor(canvas, 60, 50, BLUE);
        // Changing a colour or coordinate is expected to redraw the object without adding it
        // again.
        star.setCoordinate(at(canvas, 30, 130));
        awaitColor(canvas, 30, 130, BLUE);
        // Tripling the radius from 200 to 600 is expected to reach (130,100), 20 pixels above the
        // centre.
        circle.setRadius(600);
        awaitColor(canvas, 130, 100, RED);
        canvas.map.removeMapObject(circle);
        Emulator.await(() -> Emulator.pixel(canvas.snapshot(), 130, 120) != RED);
        canvas.map.removeAllMapObjects();
        Emulator.await(() -> Emulator.pixel(canvas.snapshot(), 22, 22) != BLUE);
        assertEquals(0, canvas.map.getAllMapObjects().length);
        // Removing an object that is no longer on the map is expected not to throw.
        canvas.map.removeMapObject(circle);
        Image wide = Image.createImage(600, 600);
        g = wide.getGraphics();
        g.setColor(BLUE);
        g.fillRect(0, 0, 600, 600);
        // A 600 by 600 icon anchored off screen at (-100,-100) still covers the view, so its
        // on-screen part must be drawn.
        canvas.map.addMapObject(canvas.factory.createMapMarker(at(canvas, -100, -100), wide));
        awaitColor(canvas, 170, 170, BLUE);
        awaitColor(canvas, 2, 2, BLUE);

        try {
            canvas.map.addMapObject(new MapMarker() {
            });
            fail("an object of another factory is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void changedHiddenAndRemovedObjectsAreRedrawn() {
        Emulator.Canvas canvas = MapCanvasTest.show(BERLIN, 14);
        MapStandardMarker shape = canvas.factory.createStandardMarker(at(canvas, 40, 40), 0xFF000000 | RED, null, MapShapeType.rectangle);
        MapRectangle rectangle = canvas.factory.createMapRectangle(new GeoBoundingBox(at(canvas, 60, 30), at(canvas, 80, 50)));
        rectangle.setColor(0xFF000000 | RED);
        MapContainer container = canvas.factory.createMapContainer(false);
        MapStandardMarker inside = canvas.factory.createStandardMarker(at(canvas, 120, 40), 0xFF000000 | BLUE, null, MapShapeType.rectangle);
        container.addMapObject(inside);
        canvas.map.addMapObject(shape);
        canvas.map.addMapObject(rectangle);
        canvas.map.addMapObject(container);
        awaitColor(canvas, 32, 48, RED);
        awaitColor(canvas, 70, 40, RED);
        awaitColor(canvas, 120, 40, BLUE);

        // A triangle leaves the rectangle's lower corners.
        shape.setShapeType(MapShapeType.triangle);
        Emulator.await(() -> Emulator.pixel(canvas.snapshot(), 32, 48) != RED);
        // Each setVisible(false) is expected to drop its object from the next paint, a whole
        // container with its marker included.
        shape.setVisible(false);
        Emulator.await(() -> Emulator.pixel(canvas.snapshot(), 40, 35) != RED);
        rectangle.setVisible(false);
        Emulator.await(() -> Emulator.pixel(canvas.snapshot(), 70, 40) != RED);
        container.setVisible(false);
        Emulator.await(() -> Emulator.pixel(canvas.snapshot(), 120, 40) != BLUE);

        // Markers of a removed container are not drawn again with a new marker at their place.
        container.setVisible(true);
        awaitColor(canvas, 120, 40, BLUE);
        // The new red marker sits where the container's blue one was; red at (120,40) shows that
        // the old marker is not painted over it.
        canvas.map.removeAllMapObjects();
        canvas.map.addMapObject(canvas.factory.createStandardMarker(at(canvas, 120, 40), 0xFF000000 | RED, null, MapShapeType.rectangle));
        awaitColor(canvas, 120, 40, RED);
    }

    @Test
    public void clusteringHidesMarkersCloserThanTenPixels() {
        Emulator.Canvas canvas = MapCanvasTest.show(BERLIN, 14);
        MapContainer container = canvas.factory.createMapContainer(true);
        // near is 6 pixels from first, under the ten-pixel limit, while far is 70 pixels away.
        MapStandardMarker first = canvas.factory.createStandardMarker(at(canvas, 50, 80), 0xFF000000 | RED, null, MapShapeType.square);
        MapStandardMarker near = canvas.factory.createStandardMarker(at(canvas, 56, 80), 0xFF000000 | BLUE, null, MapShapeType.square);
        MapStandardMarker far = canvas.factory.createStandardMarker(at(canvas, 120, 80), 0xFF000000 | BLUE, null, MapShapeType.square);
        container.addMapObject(first);
        container.addMapObject(near);
        container.addMapObject(far);
        canvas.map.addMapObject(container);
        awaitColor(canvas, 120, 80, BLUE);
        awaitColor(canvas, 50, 80, RED);
        assertTrue(Emulator.pixel(canvas.snapshot(), 63, 80) != BLUE);
        // The query is expected to skip the hidden clustered marker and keep insertion order.
        assertEquals(Arrays.asList(first, far), Arrays.asList(canvas.map.getObjectsWithin(new Point(0, 0), new Point(175, 175))));
        // Hidden while the map zooms in, then shown: the two are 12 pixels apart now.
        container.setVisible(false);
        // The zoom centres on (53,80), between first and near, so both stay inside the 175-pixel
        // query box at level 15.
        canvas.map.setZoomLevel(15, 53, 80);
        container.setVisible(true);
        assertTrue(Arrays.asList(canvas.map.getObjectsWithin(new Point(0, 0), new Point(175, 175))).contains(near));
    }

    @Test
    public void hitTestsFindTheObjectsUnderAPointOrInABox() {
        Emulator.Canvas canvas = MapCanvasTest.show(BERLIN, 14);
        MapStandardMarker square = canvas.factory.createStandardMarker(at(canvas, 40, 40), 0xFF000000 | RED, null, MapShapeType.square);
        MapCircle circle = canvas.factory.createMapCircle(300, at(canvas, 120, 40));
        MapPolyline line = canvas.factory.createMapPolyline(new GeoCoordinate[] {at(canvas, 10, 150), at(canvas, 160, 150)});
        MapPolyline optimised = canvas.factory.createOptMapPolyline(new GeoCoordinate[] {at(canvas, 10, 120), at(canvas, 160, 120)});
        canvas.map.addMapObject(square);
        canvas.map.addMapObject(circle);
        canvas.map.addMapObject(line);
        canvas.map.addMapObject(optimised);
        // (42,38) lies inside the square drawn around (40,40).
        assertSame(square, canvas.map.getObjectAt(new Point(42, 38)));
        assertSame(circle, canvas.map.getObjectAt(new Point(120, 40)));
        // Inside the circle's box, outside its radius of about 26 pixels.
        assertNull(canvas.map.getObjectAt(new Point(140, 60)));
        // (80,120) lies on the optimised line and (80,150) on the plain line, while (80,100) and
        // (10,100) hit nothing.
        assertSame(optimised, canvas.map.getObjectAt(new Point(80, 120)));
        assertEquals(Arrays.asList(optimised), Arrays.asList(canvas.map.getObjectsWithin(new Point(70, 110), new Point(90, 130))));
        assertSame(line, canvas.map.getObjectAt(new Point(80, 150)));
        assertNull(canvas.map.getObjectAt(new Point(80, 100)));
        assertNull(canvas.map.getObjectAt(new Point(10, 100)));
        assertEquals(Arrays.asList(square, circle), Arrays.asList(canvas.map.getObjectsWithin(new Point(0, 0), new Point(175, 90))));
        // Nothing is expected at (170,100), and getObjectsAt returns an empty array there rather
        // than null.
        assertEquals(0, canvas.map.getObjectsAt(new Point(170, 100)).length);
        MapPolyline vertical = canvas.factory.createMapPolyline(new GeoCoordinate[] {at(canvas, 30, 10), at(canvas, 30, 170)});
        MapPolyline verticalOptimised = canvas.factory.createOptMapPolyline(new GeoCoordinate[] {at(canvas, 50, 10), at(canvas, 50, 170)});
        canvas.map.addMapObject(vertical);
        canvas.map.addMapObject(verticalOptimised);
        // The box from (20,70) to (60,80) crosses both vertical lines at x 30 and 50 but holds
        // none of their vertices. Both lines are still expected in the result.
        assertEquals(Arrays.asList(vertical, verticalOptimised), Arrays.asList(canvas.map.getObjectsWithin(new Point(20, 70), new Point(60, 80))));
    }
}
