/*
 * Touch state entered through beginDrag after a short tap, waiting for a second tap near the first
 * one. A quick nearby press is swallowed so this state stays active, and the following release
 * acts on the saved panOffset. Anything else is handed on to PressState; lastPoint and the display
 * are shared with the other states through TouchBehavior.
 */
package unnamed;

import com.nokia.maps.map.Point;

final class DragState extends TouchState {

    final private TouchBehavior behavior;
    
    private Point panOffset = new Point(0, 0);
    private Point origin = new Point(0, 0);

    DragState(TouchBehavior behavior) {
        super(behavior);
        this.behavior = behavior;
    }
    
    public void onRelease(Point pt) {
        // a second tap near the first one centers the map there and zooms in
        if (TouchBehavior.isNear(behavior, pt, behavior.lastPoint)) {
            int zoomLevel = this.behavior.display.getZoomLevel();
            // At the maximum level it only pans, so the zoom never goes past getMaxZoomLevel.
            if (zoomLevel < this.behavior.display.getMaxZoomLevel()) {
                this.behavior.display.pan(origin, panOffset);
                this.behavior.canvas.repaint();
                this.behavior.display.setZoomLevel(zoomLevel + 1, 0, 0);
            } else
                this.behavior.display.pan(origin, panOffset);
            this.behavior.state = this.behavior.defaultState;
        } else {
            // A release away from the first tap is handled like a release after a plain press.
            this.behavior.pressState.onRelease(pt);
        }
    }

    public void onPress(Point pt) {
        // elapsedSinceLast also resets the behavior's clock, so the 250 ms window is measured from
        // the previous press. Example: a press 180 ms later and within 16 pixels returns here and
        // leaves this state active for the release.
        boolean pan = TouchBehavior.isNear(behavior, behavior.lastPoint, pt);
        long elapsed = TouchBehavior.elapsedSinceLast(behavior);
        if (elapsed < 250 && pan)
            return;
        this.behavior.pressState.onPress(pt);
    }

    public void beginDrag(Point pt) {
        this.behavior.state = this.behavior.dragState;
        // Stores the tap's offset from the display centre; for example, a 240x320 display and a
        // tap at (200, 100) give (80, -60).
        this.panOffset.setX(pt.getX() - this.behavior.display.getWidth()/2);
        this.panOffset.setY(pt.getY() - this.behavior.display.getHeight()/2);
        this.origin.setX(0);
        this.origin.setY(0);
    }
}
