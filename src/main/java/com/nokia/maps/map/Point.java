/*
 * A mutable integer pixel position. The copy constructor gives an independent Point, and translate
 * shifts it in place with int arithmetic that wraps on overflow.
 */
package com.nokia.maps.map;

/**
 * A pixel position.
 */
public class Point {

    private int x;
    private int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point p) {
        this(p.x, p.y);
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }
}
