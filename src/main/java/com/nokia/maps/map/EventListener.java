package com.nokia.maps.map;

/**
 * Key and pointer events of a map component. Each returns true when it handled the event.
 */
public interface EventListener {

    boolean keyPressed(int keyCode, int gameAction);

    boolean keyReleased(int keyCode, int gameAction);

    boolean keyRepeated(int keyCode, int gameAction, int repeatCount);

    boolean pointerDragged(int x, int y);

    boolean pointerPressed(int x, int y);

    boolean pointerReleased(int x, int y);
}
