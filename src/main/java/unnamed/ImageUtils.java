/*
 * Pixel helpers for MIDP Images: zooming an image's centre in or out by two, alpha-blending ARGB
 * pixel arrays, and a cached gray scratch image. The blend routines work on int arrays read with
 * getRGB and rebuild results with createRGBImage without alpha processing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageUtils {

	private static Image imageBuffer = null;
	
    public static long estimateBytes(int width, int height) {
    	// Sixteen bytes per pixel, e.g. 256 by 256 gives 1,048,576.
    	long bytes=16L*width*height;
    	return bytes;
    }

    
	public static Image createDownscaled(Image src) {
		if(src==null) return null;
        int w=src.getWidth();
        int h=src.getHeight();
        int[] pixels0=new int[w*h];
        int[] pixels1=new int[w*h];
        Image img1;
        Graphics g1=(img1=Image.createImage(w, h)).getGraphics();
        g1.setColor(0xb0b0b0);
        g1.fillRect(0, 0, w, h);
        img1.getRGB(pixels1, 0, w, 0, 0, w, h);

        src.getRGB(pixels0, 0, w, 0, 0, w, h);
        // Writes every second source pixel into the central part of a gray canvas; for w=256, x
        // runs 64 to 190 while j runs 0 to 252.
        for (int y = h/4, i=0; y < h-h/4-1; y++,i+=2) {
            for (int x = w/4, j=0; x < w-w/4-1; x++,j+=2) {
                pixels1[w*y+x]=pixels0[w*i+j];
            }
		}
        Image result=Image.createRGBImage(pixels1, w, h, false);
		return result;
	}
	
	
	public static Image createUpscaled(Image src) {
		if(src==null) return null;
        int w=src.getWidth();
        int h=src.getHeight();
        int[] pixels0=new int[w*h];
        int[] pixels1=new int[w*h];
        src.getRGB(pixels0, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
				// Each output pixel samples the central half at half speed; for 256 by 256, (0,0)
				// reads (64,64) and (255,255) reads (191,191).
				int va=h/4+y/2;
				int ha=w/4+x/2;
				pixels1[w*y+x]=pixels0[w*va+ha];
			}
		}
        Image result=Image.createRGBImage(pixels1, w, h, false);
		return result;
	}

	
    public static Image blendWithOverlay(Image img0, int[] img1Pixels) {
        // Uses the height for both sides, so the image and the overlay array are treated as
        // size-by-size squares.
        int size=img0.getHeight();
        int[] img0Pixels = new int[size*size];
        img0.getRGB(img0Pixels, 0, size, 0, 0, size, size);
        ImageUtils.alphaBlendInto(img0Pixels, img1Pixels);
        Image result=Image.createRGBImage(img0Pixels, size, size, false);
        return result;
    }
    public static Image blendImages(Image img0, Image img1) {
        int size=img0.getHeight();
        int[] img1Pixels = new int[size*size];
        int[] img0Pixels = new int[size*size];
        img1.getRGB(img1Pixels, 0, size, 0, 0, size, size);
        img0.getRGB(img0Pixels, 0, size, 0, 0, size, size);
        ImageUtils.alphaBlendInto(img0Pixels, img1Pixels);
        Image result=Image.createRGBImage(img0Pixels, size, size, false);
        return result;
    }
    
    /**
     * Writes the blended colour back into p0; partially transparent overlay pixels produce a zero
     * alpha byte, which createRGBImage ignores when alpha processing is off.
     */
    private static void alphaBlendInto(int[] p0, int[] p1) {
    	for (int i = 0; i < p0.length; i++) {
			int a1=(p1[i]>>>24);
			if(a1==0) //invisible
				continue;
			if(a1==255) { //opaque
				p0[i]=p1[i];
				continue;
			}
    		int r1=(p1[i]>>16)&0xff;
    		int g1=(p1[i]>>8 )&0xff;
    		int b1=(p1[i]    )&0xff;
    		int r0=(p0[i]>>16)&0xff;
    		int g0=(p0[i]>>8 )&0xff;
    		int b0=(p0[i]    )&0xff;
    		// Each channel moves from p0 toward p1 by a1/256 of the difference: b0=100, b1=200,
    		// a1=128 gives 150; the green and red products are already scaled into place and
    		// masked.
    		int pixel
        		= (((b1-b0)*a1>>8) + b0     &0x000000ff)
        		| (((g1-g0)*a1   ) +(g0<< 8)&0x0000ff00)
        		| (((r1-r0)*a1<<8) +(r0<<16)&0x00ff0000);
    		p0[i]=pixel;
		}
	}

	public static void blendPixelArrays(int[] p0, int[] p1) {
		for (int i = 0; i < p0.length; i++) {
			p0[i]=blendPixel(p0[i], p1[i]);
		}
	}

	/**
	 * Same blend as alphaBlendInto, but the alpha byte is mixed the same way, so the result keeps
	 * an alpha value.
	 */
	public static int blendPixel(int p0i, int p1i) {
		final int a1=(p1i>>>24);
		if(a1==0) //invisible
			return p0i;
		if(a1==255) //opaque
			return p1i;
		final int r1=(p1i>>16)&0xff;
		final int g1=(p1i>>8 )&0xff;
		final int b1=(p1i    )&0xff;
		final int a0=(p0i>>>24);
		final int r0=(p0i>>16)&0xff;
		final int g0=(p0i>>8 )&0xff;
		final int b0=(p0i    )&0xff;
		final int pixel
    		= (((b1-b0)*a1>>8)+b0&0x000000ff)
    		| (((g1-g0)*a1   )+(g0<< 8)&0x0000ff00)
    		| (((r1-r0)*a1<<8)+(r0<<16)&0x00ff0000)
    		| (((a1-a0)*a1<<16)+(a0<<24)&0xff000000);
    	return pixel;
	}

	/**
	 * Returns one shared image that is recreated and filled gray only when the size changes;
	 * otherwise the caller gets whatever was last drawn on it.
	 */
	public static Image getScratchImage(int size) {
		if(imageBuffer==null || imageBuffer.getHeight()!=size || imageBuffer.getWidth()!=size) {
			imageBuffer=Image.createImage(size, size);
			Graphics bufferGraphics=imageBuffer.getGraphics();
			bufferGraphics.setColor(0xb0b0b0);
			bufferGraphics.fillRect(0,0,size,size);
		}
		return imageBuffer;
	}

}
