/*
 * Paints the total byte count from TrafficCounter in the top-right corner as a short number plus
 * unit, with a dark blue shadow under white text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DownloadIndicatorComponent extends BaseMapComponent {
  private final static String[] UNITS = {"X", "KB", "MB", "GB", "TB"};
  public DownloadIndicatorComponent() {
    super("DownloadIndicator", "1.0");
  }

  public final void paint(Graphics graphics) {
    double left = TrafficCounter.getInstance().getTotalBytes();
    int index = 0;
    // The do-while divides at least once, so the unit starts at KB; for example, 2500000 bytes
    // becomes 2500 and then 2.5 with index 2, which shows "2.5MB".
    do {
      left /= 1000;
      index++;
    } while (left > 1000);
    String amount = String.valueOf(left);
    int p = amount.indexOf(".");
    int maxLength = 3;
    // The length cap keeps three characters when there is no point or the point sits at position 3
    // ("123.4" becomes "123"), otherwise four ("12.345" becomes "12.3").
    if (-1 != p && p != 3) {
      maxLength = 4;
    }
    if (amount.length() > maxLength) {
      amount = amount.substring(0, maxLength);
    }
    final StringBuffer sb = new StringBuffer();
    sb.append(amount);
    sb.append(UNITS[index]);
    final String toDisplay = sb.toString();
    final Font f = graphics.getFont();
    graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
    graphics.setColor(0x124191);
    graphics.drawString(toDisplay, display.getWidth(), 1, Graphics.RIGHT | Graphics.TOP);
    graphics.setColor(0xFFFFFF);
    graphics.drawString(toDisplay, display.getWidth() - 1, 0, Graphics.RIGHT | Graphics.TOP);
    graphics.setFont(f);
  }
}
