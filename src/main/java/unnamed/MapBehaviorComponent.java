/*
 * Turns keys into map movement: the '*' and '#' key codes zoom in and out, and the arrow game
 * actions pan, while pointer events are declined. Each key handler tries zoom first and falls back
 * to pan. The repeat argument sets the step size: presses pass -1, releases 0 and repeats the
 * count from KeyRepeatHandler.
 */
package unnamed;

import com.nokia.maps.map.EventListener;
import com.nokia.maps.map.Point;

import javax.microedition.lcdui.Canvas;

public final class MapBehaviorComponent extends BaseMapComponent implements EventListener {
  public MapBehaviorComponent() {
    super("MapBehavior", "1.0");
  }

  public final EventListener getEventListener() {
    return this;
  }
  /**
   * Passing -1 claims the key but skips the display change, because both helpers act only when
   * repeatCount >= 0, so a tap moves the map on release.
   */
  public final boolean keyPressed(int keyCode, int gameAction) {
    return !zoomByKey(keyCode, -1)
        ? panByKey(gameAction, -1)
        : true;
  }

  public final boolean keyReleased(int keyCode, int gameAction) {
    return !zoomByKey(keyCode, 0)
        ? panByKey(gameAction, 0)
        : true;
  }

  public final boolean keyRepeated(int keyCode, int gameAction, int repeatCount) {
    return !zoomByKey(keyCode, repeatCount)
        ? panByKey(gameAction, repeatCount)
        : true;
  }

  public final boolean pointerDragged(int x, int y) {
    return false;
  }

  public final boolean pointerPressed(int x, int y) {
    return false;
  }

  public final boolean pointerReleased(int x, int y) {
    return false;
  }

  /**
   * The step is 1 plus repeatCount, capped at width/32; at width 240 the cap is 7, so repeat 3
   * pans 4 pixels. A press gives step 0 and no pan.
   */
  private synchronized boolean panByKey(int gameAction, int repeatCount) {
    boolean eventHandled = false;
    int pStep = 1;
    pStep += repeatCount;
    int pMax = (display.getWidth() / 32);
    pStep = pStep > pMax
        ? pMax
        : pStep;
    Point location = new Point(0, 0);
    switch (gameAction) {
      case Canvas.RIGHT : {
        location = new Point(pStep, 0);
        eventHandled = true;
        break;
      }
      case Canvas.LEFT : {
        location = new Point(-pStep, 0);
        eventHandled = true;
        break;
      }
      case Canvas.UP : {
        location = new Point(0, -pStep);
        eventHandled = true;
        break;
      }
      case Canvas.DOWN : {
        location = new Point(0, pStep);
        eventHandled = true;
        break;
      }
    }
    // The origin and the signed offset are passed to display.pan.
    if (eventHandled && repeatCount >= 0) {
      display.pan(new Point(0, 0), location);
    }
    return eventHandled;
  }

  private boolean zoomByKey(int keyCode, int repeatCount) {
    boolean eventHandled = false;
    // The step is the repeat count when positive, else 1, and the result is clamped to 0..max; at
    // zoom 10 with max 18, repeat 5 sets 15.
    int zoomStep = repeatCount > 0
        ? repeatCount
        : 1;
    double zoomLevelRate = display.getZoomLevel();
    if (keyCode == '*') {
      double maxZoom = display.getMaxZoomLevel();
      zoomLevelRate = (zoomLevelRate + zoomStep) > maxZoom
          ? maxZoom
          : zoomLevelRate + zoomStep;
      eventHandled = true;
    } else if (keyCode == '#') {
      zoomLevelRate = (zoomLevelRate - zoomStep) < 0
          ? 0
          : zoomLevelRate - zoomStep;
      eventHandled = true;
    }
    if (eventHandled && repeatCount >= 0) {
      display.setZoomLevel(zoomLevelRate, (0), (0));
    }
    return eventHandled;
  }
}
