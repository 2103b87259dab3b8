/*
 * Gives the map tests a Display, canvases that record errors and replay key and pointer input, and
 * helpers that poll a condition and read a pixel. display() is the entry point. Its first call
 * starts the emulator and waits until TestMidlet's constructor has stored itself. It then starts
 * the stub and sets the credentials and host, and later calls only return the Display.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.map.MapCanvas;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.MapFactory;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import mapstub.MapServiceStub;

/**
 * Boots MicroEmulator headless once per JVM, starts the stub map services and points the library
 * at them.
 */
public final class Emulator {

    /**
     * Set in TestMidlet's constructor and polled by display(); volatile makes the store visible to
     * that poll even from another thread.
     */
    static volatile MIDlet midlet;
    static MapServiceStub stub;

    public static class TestMidlet extends MIDlet {
        public TestMidlet() {
            midlet = this;
        }

        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    /** A canvas that records the map errors it hears. */
    static class Canvas extends MapCanvas {
        /**
         * Field initializers run after the MapCanvas constructor, so these read the display and
         * factory it set up.
         */
        final MapDisplay map = mapDisplay;
        final MapFactory factory = mapFactory;
        volatile Throwable error;

        Canvas() {
            super(display());
        }

        /**
         * Only the last error is kept, and the description and critical flag are dropped. Tests
         * assert that it stays null or wait for it to become non-null.
         */
        public void mapUpdateError(String description, Throwable t, boolean critical) {
            error = t;
        }

        /** Presses and releases a key, or holds it for the given time with repeat events. */
        void key(int keyCode, long holdMillis) throws InterruptedException {
            keyPressed(keyCode);
            if (holdMillis > 0) {
                // Only one keyRepeated call is made here; any further steps during the sleep have
                // to come from the canvas itself.
                keyRepeated(keyCode);
                Thread.sleep(holdMillis);
            }
            keyReleased(keyCode);
        }

        /** Presses the pointer at the first point, drags it through the others and releases it. */
        void pointer(int[][] points) throws InterruptedException {
            pointerPressed(points[0][0], points[0][1]);
            for (int i = 1; i < points.length; i++) {
                // Events are spaced 150 ms apart; a points array of one entry gives a press and a
                // release at the same place.
                Thread.sleep(150);
                pointerDragged(points[i][0], points[i][1]);
            }
            Thread.sleep(150);
            int[] last = points[points.length - 1];
            pointerReleased(last[0], last[1]);
            Thread.sleep(150);
        }

        /** A short tap. */
        void tap(int x, int y) throws InterruptedException {
            // MapCanvasTest expects two of these taps in a row to zoom in one level, so these
            // pauses set the double-tap timing.
            pointerPressed(x, y);
            Thread.sleep(40);
            pointerReleased(x, y);
            Thread.sleep(40);
        }

        /** Paints the canvas as the device would. */
        Image snapshot() {
            // Calls paint directly on an off-screen image, so the result does not wait for the
            // emulator to repaint.
            Image image = Image.createImage(getWidth(), getHeight());
            paint(image.getGraphics());
            return image;
        }
    }

    static synchronized Display display() {
        if (midlet == null) {
            try {
                org.microemu.app.Headless.main(new String[] {"--device", "mapstub.TrueColorDevice", "--rms", "memory", "--appclassloader", "system",
                    "--impl", "org.microemu.cldc.file.FileSystem", TestMidlet.class.getName()});
                await(() -> midlet != null);
                stub = new MapServiceStub(0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            ApplicationContext context = ApplicationContext.getInstance();
            context.setAppID("testApp1");
            context.setToken("testToken1");
            context.setAdditionalData("X-Online-Host", "127.0.0.1:" + stub.getPort());
        }
        return Display.getDisplay(midlet);
    }

    static void await(BooleanSupplier condition) {
        // Polls every 20 ms and fails with "timed out" after 15 seconds; the condition is checked
        // before each time check.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte, so results compare directly with 0xRRGGBB constants.
        return rgb[0] & 0xFFFFFF;
    }
}
