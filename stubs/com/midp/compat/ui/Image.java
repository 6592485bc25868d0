package com.midp.compat.ui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * Stand-in for the device's MIDP image: one read from a classpath resource.
 */
public class Image {

    final BufferedImage image;

    private Image(BufferedImage image) {
        this.image = image;
    }

    public static Image createImage(String name) throws IOException {
        InputStream in = Image.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("no image " + name);
        }
        try {
            // Data that ImageIO cannot decode yields an Image holding null, where MIDP throws
            // IOException.
            return new Image(ImageIO.read(in));
        } finally {
            in.close();
        }
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }
}
