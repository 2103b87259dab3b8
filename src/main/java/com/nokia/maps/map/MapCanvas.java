package com.nokia.maps.map;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.ButtonPanel;
import unnamed.KeyRepeatHandler;
import unnamed.MapBehaviorComponent;
import unnamed.ObjectMapFactory;
import unnamed.TaskScheduler;
import unnamed.TileMapDisplay;
import unnamed.TouchBehavior;
import unnamed.TouchDispatcher;

/**
 * The canvas a MIDlet shows: it draws the map display and its components, and moves the map with
 * keys and, where the device has a pointer, touch and zoom buttons. The subclass gets the factory
 * and the display, and hears load errors through mapUpdateError.
 */
public abstract class MapCanvas extends Canvas implements MapListener {

    protected final MapFactory mapFactory;
    protected final MapDisplay mapDisplay;
    private final KeyRepeatHandler keys;
    private final TouchDispatcher touch;

    public MapCanvas(Display display) {
        mapFactory = new ObjectMapFactory(MapDisplay.MAP_RESOLUTION_AUTO, getWidth(), getHeight());
        mapDisplay = mapFactory.createMapDisplay();
        mapDisplay.setMapListener(this);
        Vector components = ((TileMapDisplay) mapDisplay).components;
        TaskScheduler scheduler = new TaskScheduler(display);
        keys = new KeyRepeatHandler(this, scheduler, components);
        touch = new TouchDispatcher(this, scheduler, components);
        mapDisplay.addMapComponent(new MapBehaviorComponent());
        if (hasPointerEvents()) {
            mapDisplay.addMapComponent(new TouchBehavior(this));
            mapDisplay.addMapComponent(new ButtonPanel());
        }
    }

    /**
     * Loads the tiles of the current view.
     */
    protected void showNotify() {
        mapDisplay.setCenter(mapDisplay.getCenter());
    }

    protected void paint(Graphics g) {
        mapDisplay.renderMap(g);
        MapComponent[] components = mapDisplay.getAllMapComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].paint(g);
        }
    }

    public void mapContentUpdated() {
        repaint();
    }

    protected void keyPressed(int keyCode) {
        keys.keyPressed(keyCode, getGameAction(keyCode));
    }

    protected void keyRepeated(int keyCode) {
        keys.startRepeat(keyCode, getGameAction(keyCode));
    }

    protected void keyReleased(int keyCode) {
        keys.keyReleased(keyCode, getGameAction(keyCode));
    }

    protected void pointerPressed(int x, int y) {
        touch.pressAt(x, y);
    }

    protected void pointerDragged(int x, int y) {
        touch.dragAt(x, y);
    }

    protected void pointerReleased(int x, int y) {
        touch.releaseAt(x, y);
    }
}
