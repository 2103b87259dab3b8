/*
 * Sends key events to the event listeners of the components in the shared vector, in vector order,
 * and while a key is held re-sends it as repeat events every 100 ms through the TaskScheduler.
 * Press and release stop at the first listener that handles them and cancel any pending repeat;
 * repeats go to every listener. startRepeat starts the chain, run reschedules itself, and
 * keyPressed or keyReleased ends it. Every entry point synchronizes on this handler, the same lock
 * CancellableTask takes before calling run, so a cancel cannot interleave with a scheduled run.
 */
package unnamed;

import com.nokia.maps.map.MapComponent;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class KeyRepeatHandler implements Runnable {

  /** Keycode in repeat event. */
  private int keyCode = -1;
  /** Game action in repeat event. */
  private int gameAction = -1;
  /** repeat count. */
  private int repeatCount = 0;
  private TaskScheduler scheduler;
  private CancellableTask repeatTask;
  private Canvas canvas;
  private Vector components;
  public KeyRepeatHandler(Canvas canvas, TaskScheduler scheduler, Vector components) {
    this.canvas = canvas;
    this.scheduler = scheduler;
    this.components = components;
  }

  /**
   * The count rises before dispatch, so the first repeat carries 1. Rescheduling leaves repeatTask
   * set, which keeps startRepeat from opening a second chain.
   */
  public final synchronized void run() {
    repeatCount++;
    for (int i = 0; i < components.size(); i++) {
      final MapComponent component = (MapComponent) components.elementAt(i);
      if (null != component.getEventListener()) {
        if (component.getEventListener().keyRepeated(keyCode, gameAction, repeatCount)) {
          canvas.repaint();
        }
      }
    }
    repeatTask = scheduler.schedule(this, 100);
  }
  /**
   * Resetting to 0 makes the next chain start again at a count of 1.
   */
  private synchronized void cancelRepeat() {
    repeatCount = 0;
    if (null != repeatTask) {
      repeatTask.cancel();
      repeatTask = null;
    }
  }

  public final synchronized boolean keyReleased(int keyCode, int gameAction) {
    cancelRepeat();
    this.keyCode = keyCode;
    this.gameAction = gameAction;
    boolean eventHandled = false;
    // Stops at the first listener that reports the key handled, so later components never see it.
    for (int i = 0; i < components.size() && !eventHandled; i++) {
      final MapComponent component = (MapComponent) components.elementAt(i);
      if (null != component.getEventListener()) {
        eventHandled = component.getEventListener().keyReleased(keyCode, gameAction);
      }
    }
    if (eventHandled) {
      canvas.repaint();
    }
    return eventHandled;
  }

  public final synchronized void startRepeat(int keyCode, int gameAction) {
    this.keyCode = keyCode;
    this.gameAction = gameAction;
    // A new chain starts only when none is pending, and the first repeat runs at once on the
    // caller's thread; otherwise only the key codes of the running chain change.
    if (null == repeatTask) {
      run();
    }
  }

  public final synchronized boolean keyPressed(int keyCode, int gameAction) {
    cancelRepeat();
    this.keyCode = keyCode;
    this.gameAction = gameAction;
    boolean eventHandled = false;
    for (int i = 0; i < components.size() && !eventHandled; i++) {
      final MapComponent component = (MapComponent) components.elementAt(i);
      if (null != component.getEventListener()) {
        eventHandled = component.getEventListener().keyPressed(keyCode, gameAction);
      }
    }
    if (eventHandled) {
      canvas.repaint();
    }
    return eventHandled;
  }
}
