package mapstub;

import java.awt.Graphics2D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.DeviceDisplay;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Stand-in device for MicroEmulator 2.0.4, the Java ME host. Its image graphics leave
 * Graphics.getDisplayColor unimplemented (a stack trace and -1); this device's mutable images
 * answer it as the emulated 24-bit display shows the colour. Start MicroEmulator with
 * {@code --device mapstub.TrueColorDevice}.
 */
public class TrueColorDevice extends J2SEDevice {

    private DeviceDisplay display;

    public DeviceDisplay getDeviceDisplay() {
        if (display == null) {
            display = new J2SEDeviceDisplay(getEmulatorContext()) {
                public Image createImage(int width, int height) {
                    if (width <= 0 || height <= 0) {
                        throw new IllegalArgumentException();
                    }
                    return new J2SEMutableImage(width, height) {
                        public Graphics getGraphics() {
                            Graphics2D g = (Graphics2D) getImage().getGraphics();
                            g.setClip(0, 0, getWidth(), getHeight());
                            Graphics graphics = new J2SEDisplayGraphics(g, this) {
                                public int getDisplayColor(int color) {
                                    return color & 0xFFFFFF;
                                }
                            };
                            graphics.setColor(0);
                            return graphics;
                        }
                    };
                }
            };
        }
        return display;
    }
}
