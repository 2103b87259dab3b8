/*
 * Draws a black cursor of two nested circles at the display centre, placed once when attached.
 */
package unnamed;

import com.nokia.maps.map.MapDisplay;

import javax.microedition.lcdui.Graphics;

public final class CursorComponent extends BaseMapComponent {
  private int centerX;
  private int centerY;

  public CursorComponent() {
    super("DefaultCursor", "1.0");
  }

  public final void attach(MapDisplay display) {
    super.attach(display);
    // Subtracting 3 centres the 6-pixel circle; width 240 gives x 117, and the outer circle starts
    // 2 pixels further up-left.
    centerX = (display.getWidth() / 2 - 3);
    centerY = (display.getHeight() / 2 - 3);
  }
  public final void paint(Graphics g) {
    g.setColor(0);
    g.drawRoundRect(centerX, centerY, 6, 6, 6, 6);
    g.drawRoundRect(centerX - 2, centerY - 2, 10, 10, 10, 10);
  }
}
