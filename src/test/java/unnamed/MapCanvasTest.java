package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapDisplayState;
import com.nokia.maps.map.MapUrlProvider;
import com.nokia.maps.map.Point;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapCanvasTest {

    static final GeoCoordinate BERLIN = new GeoCoordinate(52.516275, 13.377704, 0);

    /** The stub's normal.day tile colours, plain and darker. */
    static boolean isNormalTile(int rgb) {
        return rgb == 0xF0EDE5 || rgb == 0xA8A5A0;
    }

    static Emulator.Canvas show(GeoCoordinate center, int zoom) {
        Emulator.Canvas canvas = new Emulator.Canvas();
        canvas.map.setState(new MapDisplayState(center, zoom));
        Emulator.display().setCurrent(canvas);
        Emulator.await(() -> isNormalTile(Emulator.pixel(canvas.snapshot(), 20, 20)));
        return canvas;
    }

    static String copyright(Emulator.Canvas canvas) {
        return CopyrightManager.getInstance().getCopyrightText(((TileMapDisplay) canvas.map).viewport);
    }

    @Test
    public void showsTheTilesAndTheCopyrightOfThePlace() {
        Emulator.Canvas canvas = show(BERLIN, 10);
        // Berlin at zoom 10 is expected to list both notices; Tokyo, and Berlin at zoom 4, only
        // the world notice.
        Emulator.await(() -> copyright(canvas).equals("(c) Stub normal World, (c) Stub normal Europe"));
        assertTrue(TrafficCounter.getInstance().getTotalBytes() > 0);
        canvas.map.setCenter(new GeoCoordinate(35.66, 139.74, 0));
        assertEquals("(c) Stub normal World", copyright(canvas));
        canvas.map.setZoomLevel(4, 0, 0);
        canvas.map.setCenter(BERLIN);
        assertEquals("(c) Stub normal World", copyright(canvas));
        assertNull(canvas.error);
    }

    @Test
    public void aTileServiceErrorReachesTheMapListener() throws InterruptedException {
        Emulator.Canvas canvas = show(BERLIN, 10);
        // An overlay of a scheme the stub does not serve; a tile error mentioning 404 is expected
        // to reach mapUpdateError.
        MapUrlProvider unknown = new MapUrlProvider(canvas.map.getResolution(), 0) {
            public String getTileUrl(int zoom, int x, int y) {
                return "http://tiles.example/maptiler/v2/maptile/newest/unknown.day/" + zoom + "/" + x + "/" + y + "/128/png8";
            }

            public String getName() {
                return "unknown";
            }

            public boolean isTileSupported(int zoom, int x, int y) {
                return true;
            }

            public Image decode(byte[] data) {
                return Image.createImage(data, 0, data.length);
            }
        };
        canvas.map.addMapOverlay(unknown);
        Emulator.await(() -> canvas.error != null);
        assertTrue(canvas.error.getMessage().indexOf("404") > 0);

        // Tiles load again on the next move, once the overlay's last requests have failed too.
        Thread.sleep(500);
        canvas.map.removeMapOverlay(unknown);
        // The pan after removing the overlay is what starts the reload that the await below
        // checks.
        canvas.map.pan(new Point(0, 0), new Point(300, 0));
        Emulator.await(() -> isNormalTile(Emulator.pixel(canvas.snapshot(), 20, 20)));
    }

    @Test(timeout = 30000)
    public void keysPanAndZoomAndAHeldKeyRepeatsWithAGrowingStep() throws InterruptedException {
        Emulator.Canvas canvas = show(BERLIN, 10);
        // The device's key code for the RIGHT game action, which varies between devices.
        int right = canvas.getKeyCode(Canvas.RIGHT);
        // '*' and '#' are expected to zoom in and out by one level each.
        canvas.key('*', 0);
        assertEquals(11, canvas.map.getZoomLevel());
        canvas.key('#', 0);
        assertEquals(10, canvas.map.getZoomLevel());

        Point before = canvas.map.geoToPixel(BERLIN);
        canvas.key(right, 0);
        Point after = canvas.map.geoToPixel(BERLIN);
        // A single press moves the map one pixel, so Berlin's x drops by one.
        assertEquals(before.getX() - 1, after.getX());
        canvas.key(right, 600);
        Point held = canvas.map.geoToPixel(BERLIN);
        // Five repeats at least, each one pixel longer than the last up to width / 32.
        assertTrue(after.getX() - held.getX() > 1 + 2 + 3 + 4 + 5);
        assertEquals(before.getY(), held.getY());

        // The key is let go while the next repeat waits for the handler: the repeats stop.
        KeyRepeatHandler keys = new KeyRepeatHandler(canvas, new TaskScheduler(null), ((TileMapDisplay) canvas.map).components);
        keys.startRepeat(right, Canvas.RIGHT);
        // The release is sent while this thread holds the handler's monitor, so a repeat step that
        // needs that monitor is held back until after the release.
        synchronized (keys) {
            Thread.sleep(300);
            keys.keyReleased(right, Canvas.RIGHT);
        }
        Thread.sleep(100);
        // x is sampled 100 ms after the release and again 300 ms later; equal values mean no
        // repeat ran after the release.
        int stopped = canvas.map.geoToPixel(BERLIN).getX();
        Thread.sleep(300);
        assertEquals(stopped, canvas.map.geoToPixel(BERLIN).getX());
    }

    @Test
    public void touchDragsDoubleTapsAndZoomButtons() throws InterruptedException {
        Emulator.Canvas canvas = show(BERLIN, 10);
        Point start = canvas.map.geoToPixel(BERLIN);
        canvas.pointer(new int[][] {{100, 100}, {80, 90}, {60, 80}});
        Point dragged = canvas.map.geoToPixel(BERLIN);
        // Dragging from (100,100) to (60,80) moves Berlin by -40 and -20 pixels, within one pixel.
        assertEquals(start.getX() - 40, dragged.getX(), 1);
        assertEquals(start.getY() - 20, dragged.getY(), 1);

        // Taken before the taps, so the test can check that this point becomes the centre at zoom
        // 11.
        GeoCoordinate tapped = canvas.map.pixelToGeo(new Point(50, 60));
        canvas.tap(50, 60);
        canvas.tap(50, 60);
        Emulator.await(() -> canvas.map.getZoomLevel() == 11);
        Point centre = canvas.map.geoToPixel(tapped);
        assertEquals(canvas.getWidth() / 2, centre.getX(), 2);
        assertEquals(canvas.getHeight() / 2, centre.getY(), 2);

        // Ten pixels from the right edge and 14 above or below the middle land on the buttons
        // ButtonPanel places beside the middle of that edge.
        int x = canvas.getWidth() - 10;
        canvas.tap(x, canvas.getHeight() / 2 - 14);
        Emulator.await(() -> canvas.map.getZoomLevel() == 12);
        canvas.tap(x, canvas.getHeight() / 2 + 14);
        Emulator.await(() -> canvas.map.getZoomLevel() == 11);

        // A drag that begins on a zoom button moves nothing.
        Point before = canvas.map.geoToPixel(BERLIN);
        // The drag starts on the zoom-in button and ends away from it; neither a zoom nor a map
        // move is expected.
        canvas.pointer(new int[][] {{x, canvas.getHeight() / 2 - 14}, {x - 30, 60}, {x - 60, 140}});
        assertEquals(11, canvas.map.getZoomLevel());
        assertEquals(before.getX(), canvas.map.geoToPixel(BERLIN).getX());
        assertEquals(before.getY(), canvas.map.geoToPixel(BERLIN).getY());
    }

    @Test
    public void componentsAreAddedFoundRemovedAndPainted() {
        Emulator.Canvas canvas = show(BERLIN, 10);
        CursorComponent cursor = new CursorComponent();
        DownloadIndicatorComponent indicator = new DownloadIndicatorComponent();
        canvas.map.addMapComponent(cursor);
        canvas.map.addMapComponent(indicator);
        // A new String instance, so the lookup must match the name by equals, not by identity.
        assertSame(cursor, canvas.map.getMapComponent(new String("DefaultCursor")));
        Image image = canvas.snapshot();
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // The cursor's inner ring is black; the indicator writes the traffic in white at the top right.
        assertEquals(0, Emulator.pixel(image, w / 2 - 3, h / 2));
        // Scans a 30 by 10 strip at the top right for any white pixel of the indicator's text.
        boolean white = false;
        for (int x = w - 30; x < w; x++) {
            for (int y = 0; y < 10; y++) {
                white |= Emulator.pixel(image, x, y) == 0xFFFFFF;
            }
        }
        assertTrue(white);
        canvas.map.removeMapComponent(cursor);
        // Removing one component leaves the other findable by its name.
        assertNull(canvas.map.getMapComponent("DefaultCursor"));
        assertNotNull(canvas.map.getMapComponent("DownloadIndicator"));
        assertTrue(Emulator.pixel(canvas.snapshot(), w / 2 - 3, h / 2) != 0);
    }
}
