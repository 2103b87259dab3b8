/*
 * Default touch state and base class of PressState and DragState, holding the steps they share. A
 * release pans the display from lastPoint to the release point, a press records the point and time
 * and moves to PressState, and a drag moves the display and returns to the default state.
 */
package unnamed;

import com.nokia.maps.map.Point;

class TouchState {
    
    private final TouchBehavior behavior;
    
    TouchState(TouchBehavior behavior) {
        this.behavior = behavior;
    }
    
    public void onRelease(Point pt) {
        this.behavior.state = this.behavior.defaultState;
        this.behavior.display.pan(pt, this.behavior.lastPoint);
    }
    
    public void onPress(Point pt) {
        this.behavior.lastPoint.setX(pt.getX());
        this.behavior.lastPoint.setY(pt.getY());
        TouchBehavior.elapsedSinceLast(behavior);
        this.behavior.state = this.behavior.pressState;
    }
    
    public final void onDrag(Point pt) {
        this.behavior.display.drag(pt, this.behavior.lastPoint);
        // lastPoint now refers to the drag event's own Point, so the next drag moves from here.
        this.behavior.lastPoint = pt;
        this.behavior.state = this.behavior.defaultState;
    }

}
