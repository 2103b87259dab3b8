package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.MapDisplay;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Zoom-in and zoom-out buttons at the right edge of the map. A release on a pressed button zooms
 * the display one level.
 */
public final class ButtonPanel extends BaseMapComponent implements EventListener {

    /** Right edge of the buttons, read by ToggleButton. */
    int right;
    private final ToggleButton zoomIn;
    private final ToggleButton zoomOut;

    public ButtonPanel() {
        super("ButtonPanel", "1.0");
        Image normal;
        Image pressed;
        try {
            normal = Image.createImage("/nma_res/button.png");
            pressed = Image.createImage("/nma_res/button_pressed.png");
        } catch (IOException e) {
            throw new RuntimeException("Button images missing: " + e.getMessage());
        }
        zoomIn = new ToggleButton(this, normal, pressed);
        zoomOut = new ToggleButton(this, normal, pressed);
    }

    /**
     * The buttons stand one above the other around the middle of the right edge.
     */
    public final void attach(MapDisplay display) {
        super.attach(display);
        right = display.getWidth() - 2;
        zoomIn.y = display.getHeight() / 2 - zoomIn.currentImage.getHeight() - 2;
        zoomOut.y = display.getHeight() / 2 + 2;
    }

    public final EventListener getEventListener() {
        return this;
    }

    public final void paint(Graphics g) {
        zoomIn.draw(g);
        zoomOut.draw(g);
    }

    public final boolean keyPressed(int keyCode, int gameAction) {
        return false;
    }

    public final boolean keyReleased(int keyCode, int gameAction) {
        return false;
    }

    public final boolean keyRepeated(int keyCode, int gameAction, int repeatCount) {
        return false;
    }

    /**
     * Both buttons see every press, so a pressed look left from an earlier press is cleared.
     */
    public final boolean pointerPressed(int x, int y) {
        boolean in = zoomIn.pressAt(x, y);
        return zoomOut.pressAt(x, y) || in;
    }

    /**
     * A drag that began on a button does not move the map.
     */
    public final boolean pointerDragged(int x, int y) {
        return zoomIn.isPressed() || zoomOut.isPressed();
    }

    /**
     * A press that began on a button consumes its release, on the button or off it.
     */
    public final boolean pointerReleased(int x, int y) {
        boolean pressed = zoomIn.isPressed() || zoomOut.isPressed();
        boolean in = zoomIn.releaseAt(x, y);
        boolean out = zoomOut.releaseAt(x, y);
        int level = display.getZoomLevel() + (in ? 1 : -1);
        if ((in || out) && level >= display.getMinZoomLevel() && level <= display.getMaxZoomLevel()) {
            display.setZoomLevel(level, 0, 0);
        }
        return pressed;
    }
}
