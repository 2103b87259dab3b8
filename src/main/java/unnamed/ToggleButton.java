package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two-image button drawn right-aligned against its owner's right edge at height y. pressAt shows
 * the pressed image when the pointer lands on the button, and releaseAt reports a click only if
 * the release also lands on it, so a press followed by a release elsewhere does nothing.
 */
final class ToggleButton {
    
    private final ButtonPanel owner;
    Image currentImage;
    private Image normalImage;
    private Image pressedImage;
    int y;

    public ToggleButton(ButtonPanel owner, Image normal, Image pressed) {
        this.owner = owner;
        this.normalImage = normal;
        this.pressedImage = pressed;
        this.currentImage = this.normalImage;
    }

    public void draw(Graphics g) {
        g.drawImage(this.currentImage, this.owner.right, this.y, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * The strict comparisons leave out the edges and use the current image's size: with right at
     * 240 and a 40-pixel-wide image, x from 201 to 239 counts as a hit.
     */
    public boolean isHit(int x, int y) {
        return x < this.owner.right
            && x > this.owner.right - this.currentImage.getWidth()
            && y > this.y
            && y < this.y + this.currentImage.getHeight();
    }

    public boolean pressAt(int x, int y) {
        if (isHit(x, y)) {
            this.currentImage = this.pressedImage;
            return true;
        } else {
            this.currentImage = this.normalImage;
            return false;
        }
    }

    public boolean releaseAt(int x, int y) {
        // Whether the button is pressed is read from which image is shown, and the image is reset
        // whether or not the release hits.
        boolean hit = (this.currentImage == this.pressedImage) && isHit(x, y);
        this.currentImage = this.normalImage;
        return hit;
    }

    public boolean isPressed() {
        if (this.currentImage == this.pressedImage)
            return true;
        else
            return false;
    }
}
