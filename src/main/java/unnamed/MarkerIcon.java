/*
 * Builds a colored marker bitmap by combining a mask image and a marker image, both loaded from
 * resources, pixel by pixel with a tint color. Also supplies two static helpers that block the
 * calling thread on an object's monitor until it is notified.
 */
package unnamed;

import com.nokia.maps.map.Point;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public class MarkerIcon
{
    Image markerImage;
    Point anchor;

    public MarkerIcon()
    {

    }

    /**
     * Uses the anchor (-14, -32) with the given tint.
     */
    public MarkerIcon(int color)
    {
        this(color, new Point(-14, -32));
    }

    private MarkerIcon(int color, Point anchor)
    {
        try
        {
            this.anchor = anchor;
            Image mask = Image.createImage("/nma_res/mask.png");
            Image marker = Image.createImage("/nma_res/marker.png");
            int w = mask.getWidth();
            int h = marker.getHeight();

            int[] maskPixels = new int[w * h];
            int[] pixels = new int[w * h];

            mask.getRGB(maskPixels, 0, w, 0, 0, w, h);
            marker.getRGB(pixels, 0, w, 0, 0, w, h);

            // Both pixels set: the mask pixel is tinted, then the marker pixel is blended over it.
            // Only the mask pixel set: it is tinted if the color has non-zero alpha, else cleared.
            // Only the marker pixel set: it is copied. Pixels zero in both images stay zero.
            for (int i = 0; i < w*h; i++)
            {
                if ((maskPixels[i] != 0x00000000))
                {
                    if (pixels[i] != 0x00000000)
                    {
                        maskPixels[i] = ImageUtils.blendPixel(maskPixels[i], color);
                        maskPixels[i] = ImageUtils.blendPixel(maskPixels[i], pixels[i]);
                    }
                    else
                    {
                        if (((color >> 24) & 0xff) != 0)
                        {
                            maskPixels[i] = ImageUtils.blendPixel(maskPixels[i], color);
                        }
                        else
                        {
                            maskPixels[i] = 0x00000000;
                        }
                    }
                }
                else
                {
                    if (pixels[i] != 0x00000000)
                    {
                        maskPixels[i] = pixels[i];
                    }
                }
            }
            markerImage = Image.createRGBImage(maskPixels, w, h, true);
        }
        catch (IOException ioe)
        {
            // If a resource fails to load, markerImage stays null.
            ioe.printStackTrace();
        }
    }

    /**
     * Returns true only when the wait is interrupted; a notify on the same lock returns false.
     */
    public static boolean waitForNotify(Object lock)
    {
        boolean interrupted = false;
        try
        {
            synchronized (lock)
            {
                lock.wait();
            }
        }
        catch (InterruptedException e)
        {
            interrupted = true;
        }
        return interrupted;
    }

    /**
     * A false result covers both a notify and the timeout running out; as with Object.wait, millis
     * of 0 waits with no limit.
     */
    public static boolean waitForNotifyTimeout(Object lock, long millis)
    {
        boolean interrupted = false;
        try
        {
            synchronized (lock)
            {
                lock.wait(millis);
            }
        }
        catch (InterruptedException e)
        {
            interrupted = true;
        }
        return interrupted;
    }

}
