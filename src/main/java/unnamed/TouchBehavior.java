/*
 * Map component that turns pointer presses, drags and releases into pans, drags and zoom steps on
 * its MapDisplay through a small state machine. Each event goes to the current TouchState, which
 * acts on the display and switches state. The three states share lastPoint and the press clock
 * held here. Key events are declined, and pointer events are always reported as handled.
 */
package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.MapDisplay;
import com.nokia.maps.map.Point;

import javax.microedition.lcdui.Canvas;

public final class TouchBehavior extends BaseMapComponent implements EventListener {

    /**
     * isNear uses strict less-than on each axis, so a 15-pixel move counts as near and a 16-pixel
     * move does not.
     */
    private static final int PAN_THRESHOLD = 16;
    
    TouchState state;
    TouchState defaultState = new TouchState(this);
    PressState pressState = new PressState(this);
    DragState dragState = new DragState(this);
    
    Point lastPoint = new Point(0, 0);
    /**
     * Press clock read and reset by elapsedSinceLast; starting at Long.MAX_VALUE makes any elapsed
     * value taken before the first reset negative.
     */
    private long lastTime = Long.MAX_VALUE;

    Canvas canvas;
    
    static boolean isNear(TouchBehavior behavior, Point pt, Point last) {
        return Math.abs(pt.getX() - last.getX()) < PAN_THRESHOLD
            && Math.abs(pt.getY() - last.getY()) < PAN_THRESHOLD;
    }
    
    static long elapsedSinceLast(TouchBehavior behavior) {
        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - behavior.lastTime;
        behavior.lastTime = currentTime;
        return elapsed;
    }
    
    public TouchBehavior(Canvas canvas) {
        super("TouchBehavior", "0.1");
        this.canvas = canvas;
        // The field initializers have already built the three states, and events start in the
        // default one.
        this.state = defaultState;
    }

    public EventListener getEventListener() {
        return this;
    }

    public void attach(MapDisplay display) {
        // Sets the inherited display field that the states pan, drag and zoom; the states
        // dereference it, so it must be attached before any pointer event.
        super.display = display;
    }

    public boolean keyPressed(int keyCode, int gameAction) {
        return false;
    }

    public boolean keyReleased(int keyCode, int gameAction) {
        return false;
    }

    public boolean keyRepeated(int keyCode, int gameAction, int repeatCount) {
        return false;
    }

    public boolean pointerDragged(int x, int y) {
        Point current = new Point(x, y);
        this.state.onDrag(current);
        return true;
    }

    public boolean pointerPressed(int x, int y) {
        Point pointer = new Point(x, y);
        this.state.onPress(pointer);
        return true;
    }

    public boolean pointerReleased(int x, int y) {
        Point pointer = new Point(x, y);
        this.state.onRelease(pointer);
        return true;
    }

}
