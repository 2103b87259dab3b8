package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.map.MapProvider;
import com.nokia.maps.map.MapSchemeListener;

import org.junit.Test;

/** The map info service failing; in a JVM of its own, since the copyrights load once. */
public class SchemeErrorTest {

    @Test
    public void aFailingInfoServiceReachesEveryWaiter() {
        Emulator.display();
        // Host and port of the local stub with "/down" appended, so the info request cannot
        // succeed.
        ApplicationContext.getInstance().setAdditionalData("X-Online-Host", "127.0.0.1:" + Emulator.stub.getPort() + "/down");
        Emulator.Canvas canvas = new Emulator.Canvas();
        // A one-element array lets the anonymous listener store the error it hears.
        final Throwable[] heard = new Throwable[1];
        canvas.map.getAvailableBaseMap(new MapSchemeListener() {
            public void mapSchemesAvailable(MapProvider[] providers) {
            }

            public void onMapSchemesError(Throwable error) {
                heard[0] = error;
            }
        });
        // Both receivers must be notified, which is why the await checks both.
        Emulator.await(() -> heard[0] != null && canvas.error != null);
        try {
            canvas.map.getAvailableBaseMap();
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Copyrights not available."));
        }
        assertNotNull(canvas.error);
    }
}
