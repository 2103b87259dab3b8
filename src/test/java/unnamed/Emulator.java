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
        final MapDisplay map = mapDisplay;
        final MapFactory factory = mapFactory;
        volatile Throwable error;

        Canvas() {
            super(display());
        }

        public void mapUpdateError(String description, Throwable t, boolean critical) {
            error = t;
        }

        /** Paints the canvas as the device would. */
        Image snapshot() {
            Image image = Image.createImage(getWidth(), getHeight());
            paint(image.getGraphics());
            return image;
        }
    }

    static synchronized Display display() {
        if (midlet == null) {
            try {
                org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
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
        return rgb[0] & 0xFFFFFF;
    }
}
