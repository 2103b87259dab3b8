/*
 * Holds the latest pointer position and the pending phase, one of the four constants, that
 * TouchDispatcher delivers on its next poll; phase starts at 0, which matches no constant.
 */
package unnamed;

import com.nokia.maps.map.Point;

final class PointerState {

    Point position = new Point(0, 0);

    final static int PRESS = 1;
    final static int RELEASE = 2;
    final static int DRAG = 3;
    final static int TIMED_RELEASE = 4;
    int phase;

    public void setX(int x) {
        this.position.setX(x);
    }

    public void setY(int y) {
        this.position.setY(y);
    }

    /**
     * The dispatcher argument is not stored.
     */
    PointerState(TouchDispatcher dispatcher) {
    }

}
