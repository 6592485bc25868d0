package com.midp.compat.ui;

import java.awt.Canvas;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Stand-in for the device's MIDP display: keeps the current canvas and, when this machine has a display, shows it
 * in a 320x480 window.
 */
public class Display {

    private static final Display DISPLAY = new Display();
    private volatile BaseCanvas current;
    private Canvas view;

    /**
     * The owner is ignored and every caller gets the same shared Display, whereas MIDP keeps one
     * Display per MIDlet.
     */
    public static Display getDisplay(Object owner) {
        return DISPLAY;
    }

    public BaseCanvas getCurrent() {
        return current;
    }

    public synchronized void setCurrent(BaseCanvas canvas) {
        current = canvas;
        if (view == null && !GraphicsEnvironment.isHeadless()) {
            view = new Canvas() {
                public void paint(java.awt.Graphics g) {
                    g.drawImage(current.screen, 0, 0, null);
                }

                public void update(java.awt.Graphics g) {
                    paint(g);
                }
            };
            view.setSize(320, 480);
            Frame frame = new Frame("Program");
            frame.add(view);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });
            frame.pack();
            frame.setVisible(true);
        }
        painted(canvas);
    }

    static void painted(BaseCanvas canvas) {
        if (DISPLAY.view != null && DISPLAY.current == canvas) {
            DISPLAY.view.repaint();
        }
    }
}
