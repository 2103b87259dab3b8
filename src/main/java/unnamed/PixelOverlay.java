/*
 * Keeps an ARGB layer over RenderSurface drawing. setView clears the layer, render turns the
 * surface buffer into a single-colour mask and blends it in, and drawImage blends clipped images
 * straight into the layer.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PixelOverlay extends RenderSurface {

	/**
	 * One ARGB value per buffer pixel in row-major order; createBuffer must run before setView,
	 * render or drawImage touch it.
	 */
	int[] pixels;

	public PixelOverlay() {
	}

	public final void createBuffer(int width, int height) {
		super.createBuffer(width, height);
		pixels = new int[width*height];
	}

	public final void setView(int x, int y, int zoom) {
		super.setView(x, y, zoom);
		// Zeroes every layer pixel; blendPixel returns the overlay unchanged for zero alpha, so
		// the new view starts transparent.
		for (int i = 0; i < pixels.length; i++) {
			pixels[i]=0;
		}
		this.setColor(0xffffffff);
		this.clearBuffer();
	}

	public final void render() {
		int[] tempPixels=new int[pixels.length];
		buffer.getRGB(tempPixels, 0, buffer.getWidth(), 0, 0, buffer.getWidth(), buffer.getHeight());
		for (int i = 0; i < tempPixels.length; i++) {
			// Pixels still equal to backgroundColor become transparent and all others take color,
			// so only drawn shapes reach the layer.
			if(tempPixels[i]==backgroundColor)
				tempPixels[i]=0;
			else
				tempPixels[i]=color;
		}
        ImageUtils.blendPixelArrays(pixels, tempPixels);
	}

	public final void drawImage(Image img, int x, int y) {
    	int width=img.getWidth();
    	int height=img.getHeight();

        int offx=0;
        // Clipping example: x=-10, image 50 wide, buffer 100 wide gives offx=10 and width=40, and
        // writing starts at column 0.
        if(x<0) {
        	if((offx=-x)>img.getWidth())
        		return;
        	width-=offx;
        }
        if(Math.max(x,0)+width>buffer.getWidth()) {
        	width=buffer.getWidth()-Math.max(x,0);
        }

        int offy=0;
        if(y<0) {
        	offy=-y;
        	height-=offy;
        	if(offy>img.getHeight())
        		return;
        }
        if(Math.max(y,0)+height>buffer.getHeight()) {
        	height=buffer.getHeight()-Math.max(y,0);
        }

        if(width<=0 || height<=0) {
            //out of range
            return;
        }
        
        int[] imgPixels=new int[width*height];
        img.getRGB(imgPixels, 0, width, offx, offy, width, height);
        
        int di=Math.max(y,0)*buffer.getWidth()+Math.max(x,0);
        int off=0;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
            	pixels[di]=ImageUtils.blendPixel(pixels[di],imgPixels[off]);
            	di++;
            	off++;
            }
    		// Skips the rest of the buffer row to reach the same start column on the next row.
    		di+=buffer.getWidth()-width;
        }
    }

}
