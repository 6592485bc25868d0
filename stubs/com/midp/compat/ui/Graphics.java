package com.midp.compat.ui;

import java.awt.Color;

/**
 * Stand-in for the device's MIDP graphics, drawing through java.awt.
 */
public class Graphics {

    private final java.awt.Graphics g;

    Graphics(java.awt.Graphics g) {
        this.g = g;
    }

    public void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public void setColor(int rgb) {
        g.setColor(new Color(rgb));
    }

    public void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    /** Draws the width x height region of image at (sx, sy) with its top left corner at (x, y). */
    public void drawRegion(Image image, int sx, int sy, int width, int height, int x, int y) {
        g.drawImage(image.image, x, y, x + width, y + height, sx, sy, sx + width, sy + height, null);
    }
}
