/*
 * Pairs an image with an index and records the image's size once, at construction. Width and
 * height are read only when both the image and its data are present, and otherwise stay 0. Offsets
 * start at 0, and update and draw have empty bodies.
 */
package app.ui;

import app.util.Graphics;
import app.util.Image;

public class SpriteFrame
{
    public Image image;
    public int index;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;

    public SpriteFrame(Image image, int index)
    {
        this.image = image;
        this.index = index;
        offsetX = 0;
        offsetY = 0;

        if ((this.image != null) && (image.data != null))
        {
            width = image.getWidth();
            height = image.getHeight();
        }
    }

    public void update()
    {
    }

    public void draw(Graphics graphics, int flags, int y, int x, int index)
    {
    }
}
