package com.midp.compat.ui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Stand-in for the device's MIDP canvas: repaint() paints at once into the canvas's own 320x480 image.
 */
public abstract class BaseCanvas {

    final BufferedImage screen = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);

    public abstract void paint(Graphics g);

    public synchronized void repaint() {
        Graphics2D g = screen.createGraphics();
        try {
            paint(new Graphics(g));
        } finally {
            g.dispose();
        }
        Display.painted(this);
    }

    public void serviceRepaints() {
    }
}
