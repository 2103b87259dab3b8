/*
 * Starts a MIDlet that shows a map centred on one coordinate at zoom level 16, with one balloon
 * marker, a cursor and a download indicator. startApp fills the shared ApplicationContext before
 * it creates the canvas, because the MapCanvas constructor builds the map display. ExampleCanvas
 * then sets the view and adds its marker and components in its own constructor.
 */
package example;

import com.nokia.maps.common.ApplicationContext;
import com.nokia.maps.common.GeoCoordinate;
import com.nokia.maps.map.MapCanvas;
import com.nokia.maps.map.MapDisplayState;
import com.nokia.maps.map.MapShapeType;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.CursorComponent;
import unnamed.DownloadIndicatorComponent;

/**
 * Shows a map at the Brandenburg Gate with a marker. The map services are those at the host the
 * system property mapstub.host names (127.0.0.1:8080 by default).
 */
public class MapExample extends MIDlet {

    protected void startApp() {
        ApplicationContext context = ApplicationContext.getInstance();
        context.setAppID("exampleApp");
        context.setToken("exampleToken");
        // System.getProperty returns the given default when the property is unset, so the value is
        // never null. setAdditionalData therefore stores it instead of removing the key.
        context.setAdditionalData("X-Online-Host", System.getProperty("mapstub.host", "127.0.0.1:8080"));
        Display display = Display.getDisplay(this);
        display.setCurrent(new ExampleCanvas(display));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    static class ExampleCanvas extends MapCanvas {

        ExampleCanvas(Display display) {
            super(display);
            GeoCoordinate gate = new GeoCoordinate(52.516275, 13.377704, 0);
            mapDisplay.setState(new MapDisplayState(gate, 16));
            mapDisplay.addMapObject(mapFactory.createStandardMarker(gate, 0xFFD02020, "Gate", MapShapeType.balloon));
            mapDisplay.addMapComponent(new CursorComponent());
            mapDisplay.addMapComponent(new DownloadIndicatorComponent());
        }

        public void mapUpdateError(String description, Throwable error, boolean critical) {
            // Only logs the failure: the critical flag is ignored, and no retry or repaint is
            // requested.
            System.err.println(description + ": " + error);
        }
    }
}
