package com.nokia.maps.map;

import javax.microedition.lcdui.Graphics;

/**
 * A part added to a map display: it is painted over the map and may handle input events.
 */
public interface MapComponent {

    void attach(MapDisplay display);

    void detach(MapDisplay display);

    String getId();

    String getVersion();

    /**
     * @return the listener for key and pointer events, or null
     */
    EventListener getEventListener();

    void mapUpdated(boolean mapTransformation);

    void paint(Graphics g);
}
