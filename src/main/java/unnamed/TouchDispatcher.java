/*
 * Queues pointer input from the canvas and delivers it to map components on a TaskScheduler
 * thread. pressAt and releaseAt record the event and schedule an immediate poll, while dragAt
 * records the newest position and starts polling every 100 ms while the pointer stays down. Each
 * poll hands the recorded phase and position to the components' listeners in order until one
 * handles it, then repaints if one did. A run of idle polls ends a drag with a timed release. All
 * methods synchronize on the dispatcher, so the recording calls and the polls never interleave.
 */
package unnamed;

import com.nokia.maps.map.MapComponent;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class TouchDispatcher
    implements Runnable {

    private Canvas canvas;
 
    private TaskScheduler timer;

    /**
     * Holds MapComponent objects in delivery order; the first listener that returns true stops
     * delivery.
     */
    private Vector components;

    /**
     * Counts consecutive idle polls while the pointer is pressed.
     */
    private int tickCount = 0;
    /**
     * True while a drag is in progress and polling continues.
     */
    private boolean pressed = false;
    /**
     * Set by dragAt so that the next poll sends the new position instead of counting an idle
     * tick.
     */
    private boolean busy = false;

    private PointerState pointerState = new PointerState(this);

    /**
     * The last scheduled poll, kept so that a new press, release or first drag can cancel it.
     */
    private CancellableTask pendingTask;

    public TouchDispatcher(Canvas canvas, TaskScheduler timer, Vector components) {
        this.canvas = canvas;
        this.timer = timer;
        this.components = components;
    }

    private synchronized boolean processEvents() {
        boolean eventHandled = false;
        
        // while held, keep polling as a drag; after five idle polls send a release
        if (!this.busy && this.pressed) {
            this.tickCount++;
            final long DRAG_DELAY = 5;
            // Idle polls 1 to 4 only reschedule and return true, so run repaints without
            // delivering anything. The fifth becomes a release at the last known position, roughly
            // 500 ms after the drag stopped.
            if(this.tickCount < DRAG_DELAY) {
                this.pointerState.phase = PointerState.DRAG;
                this.pendingTask = this.timer.schedule(this, 100);
                return true;
            }
            this.busy = true;
            this.tickCount = 0;
            this.pointerState.phase = PointerState.TIMED_RELEASE;
        }

        // Components without a listener are skipped; with phase 0 no case matches and nothing is
        // delivered.
        for (int i=0; i < components.size() && !eventHandled; ++i) {
            MapComponent component = (MapComponent)components.elementAt(i);
            if (component.getEventListener() != null) {
                switch (this.pointerState.phase) {
                case PointerState.PRESS:
                    this.pressed = false;
                    eventHandled = component.getEventListener().pointerPressed(
                                this.pointerState.position.getX(),
                                this.pointerState.position.getY()
                                );
                    break;
                case PointerState.DRAG:
                    // Delivering a drag keeps pressed set, so the poll below is scheduled again.
                    this.pressed = true;
                    eventHandled = component.getEventListener().pointerDragged(
                                this.pointerState.position.getX(),
                                this.pointerState.position.getY()
                                );
                    break;
                case PointerState.RELEASE:
                case PointerState.TIMED_RELEASE:
                    this.pressed = false;
                    this.tickCount = 0;
                    eventHandled = component.getEventListener().pointerReleased(
                                this.pointerState.position.getX(),
                                this.pointerState.position.getY()
                                );
                    break;
                default:
                    break;
                }
            }
        }

        // Cleared after every poll, so the next poll counts as idle unless dragAt runs in between.
        this.busy = false;

        // Only drags keep polling; press and release deliveries clear pressed and end the cycle.
        if (this.pressed)
            this.pendingTask = this.timer.schedule(this, 100);

        return eventHandled;
    }

    public synchronized void run() {
        if(processEvents())
            this.canvas.repaint();
    }

    private synchronized void cancelTimer() {
        if (this.pendingTask != null) {
            this.pendingTask.cancel();
            this.pendingTask = null;
        }
    }

    public synchronized void dragAt(int x, int y) {
        this.busy = true;
        this.tickCount = 0;
        // The first drag after a press or release starts the 100 ms poll cycle; later drags only
        // update the position, which each poll sends as a drag.
        if(!this.pressed) {
            cancelTimer();
            long DRAG_POLLING_INTERVAL = 100;
            this.pendingTask = this.timer.schedule(this, DRAG_POLLING_INTERVAL);            
            this.pressed = true;
            this.pointerState.phase = PointerState.DRAG;
        }
        this.pointerState.setX(x);
        this.pointerState.setY(y);
    }

    public synchronized void pressAt(int x, int y) {
        // Cancelling the pending poll and clearing pressed lets a press interrupt any drag cycle
        // and be delivered at once.
        cancelTimer();
        this.tickCount = 0;
        this.pressed = false;
        this.pointerState.phase = PointerState.PRESS;
        this.pointerState.setX(x);
        this.pointerState.setY(y);
        this.pendingTask = this.timer.schedule(this, 0);
    }

    public synchronized void releaseAt(int x, int y) {
        cancelTimer();
        this.tickCount = 0;
        this.pressed = false;
        // An explicit release replaces any pending drag poll or timed release.
        this.pointerState.phase = PointerState.RELEASE;
        this.pointerState.setX(x);
        this.pointerState.setY(y);
        this.pendingTask = this.timer.schedule(this, 0);
    }
}
