/*
 * Base layer whose reset, render and tile-index hooks all do nothing.
 */
package app.ui;

import app.util.Graphics;

public class Layer {
    public void reset() {
    }

    public void render(Graphics graphics, int offsetX, int offsetY) {
    }

    public void setIndex(int tileIndex) {
    }
}
