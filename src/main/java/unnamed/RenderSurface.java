/*
 * Abstract drawing target made of an offscreen Image and its Graphics, a current color with a
 * derived background, and a view origin and zoom. Subclasses supply render() and drawImage().
 * createBuffer() must run before clearBuffer(), setColor() or getGraphics(), because graphics is
 * null until then.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class RenderSurface
{
  protected Image    buffer;
  private Graphics  graphics;
  protected int      color = 0x000000;
  protected int      backgroundColor;

  private int        viewX;
  private int        viewY;
  private int        viewZoom;


  public void createBuffer(int width, int height)
  {
    buffer = Image.createImage(width, height);
    graphics = buffer.getGraphics();
  }

  public void setView(int x, int y, int zoom)
  {
    viewX    = x;
    viewY    = y;
    viewZoom = zoom;
  }

  public final void clearBuffer()
  {
    graphics.setColor(backgroundColor);
    graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
    // Restores the drawing color after filling with the background.
    graphics.setColor(0xff000000 | color);
  }

  public final void setColor(int color)
  {
    this.color = color;
    // The background is the device's display match for the bitwise complement of color, made
    // opaque; for black, the complement is white.
    this.backgroundColor = 0xff000000 | graphics.getDisplayColor(~color);
    graphics.setColor(0xff000000 | color);
  }

  public final Graphics getGraphics()
  {
    return graphics;
  }

  public final Image getBuffer()
  {
    return buffer;
  }

  public abstract void render();
  public abstract void drawImage(Image image, int x, int y);

  public final int getViewX()
  {
    return viewX;
  }

  public final int getViewY()
  {
    return viewY;
  }

  public final int getViewZoom()
  {
    return viewZoom;
  }
}
