/*
 * Pairs an image with a frame index and a tick stamp; the stamp starts at 0 with an image and at
 * -1 without one.
 */
package app.ui;

import app.util.Image;

public class ImageFrame {
    public long lastTick = -1;
    public int frame = 0;
    public Image image;

    public ImageFrame() {
    }

    public ImageFrame(Image image) {
        this.image = image;
        this.lastTick = 0;
    }
}
