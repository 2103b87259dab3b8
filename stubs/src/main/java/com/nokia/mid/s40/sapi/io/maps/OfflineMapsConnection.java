/*
 * Stand-in for the phone's offline map API, so that the library's offline rendering and reverse
 * geocoding run here. It is not the phone's renderer: it draws a plain picture.
 */
package com.nokia.mid.s40.sapi.io.maps;

import com.nokia.mid.s40.sapi.io.maps.data.Address;
import com.nokia.mid.s40.sapi.io.maps.data.GeoLocation;
import com.nokia.mid.s40.sapi.io.maps.data.GeoPoint;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class OfflineMapsConnection {

    /** The finest scale the stand-in's map data holds; closer scales fail to render. */
    public static final int FINEST_SCALE = 477;

    private static OfflineMapsConnection instance;

    private int width;
    private int height;
    private GeoPoint center;
    private int scale;

    public static synchronized OfflineMapsConnection getInstance() throws IOException {
        if (instance == null) {
            instance = new OfflineMapsConnection();
        }
        return instance;
    }

    public void setMapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setMapCenter(GeoPoint center) {
        this.center = center;
    }

    public void setZoomScale(int scale) {
        this.scale = scale;
    }

    /**
     * Draws a plain land colour with a grid and the centre and scale as text.
     */
    public void render(Graphics g) throws IOException {
        if (center == null || scale < FINEST_SCALE) {
            throw new IOException("No offline map data at scale " + scale);
        }
        g.setColor(0xE8E0C8);
        g.fillRect(0, 0, width, height);
        g.setColor(0xB0A890);
        for (int x = 0; x < width; x += 32) {
            g.drawLine(x, 0, x, height);
        }
        for (int y = 0; y < height; y += 32) {
            g.drawLine(0, y, width, y);
        }
        g.setColor(0x404040);
        g.drawString("offline " + center.latitude + "," + center.longitude + " 1:" + scale, 2, 2, Graphics.TOP | Graphics.LEFT);
    }

    public String getCopyright() {
        return "Offline map stand-in";
    }

    /**
     * One location at the given point, its address made of the point's rounded coordinates.
     */
    public GeoLocation[] addressFromPosition(GeoPoint point) throws IOException {
        Address address = new Address();
        address.street = "Offline street " + Math.round(point.latitude * 100) + "/" + Math.round(point.longitude * 100);
        address.city = "Offline city";
        address.country = "OFF";
        return new GeoLocation[] {new GeoLocation(new GeoPoint(point.latitude, point.longitude), address)};
    }
}
