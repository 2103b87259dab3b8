/*
 * Touch state after a press: a release within the near threshold starts DragState's wait for a
 * second tap, and any other release returns to the default state, which pans.
 */
package unnamed;

import com.nokia.maps.map.Point;

final class PressState extends TouchState {

    final private TouchBehavior behavior;

    PressState(TouchBehavior behavior) {
        super(behavior);
        this.behavior = behavior;
    }
    
    public void onRelease(Point pt) {
        if (TouchBehavior.isNear(this.behavior, pt, this.behavior.lastPoint)) {
            this.behavior.dragState.beginDrag(pt);
            return;
        }
        this.behavior.state = this.behavior.defaultState;
        this.behavior.state.onRelease(pt);
    }
}
