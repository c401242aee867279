/*
 * Draws a thin vertical scrollbar: an outlined track in one colour with a solid thumb. setBounds
 * fixes the track and its travel, setScroll turns a scroll position into the thumb's place, and
 * draw renders the result, so setScroll must run before draw for the thumb to move. Positions past
 * either end pin the thumb and shorten it instead.
 */
package app.dialog;

import app.util.Graphics;
import app.util.MathUtil;

public class ScrollBar
{
    public static int defaultHeight = 24;
    public static int defaultWidth = 24;
    int color;
    int height;
    int offset = 0;
    int travel;
    int thumbY;
    int x;
    int y;

	public void setBounds(int x, int y, int height, int color) {
		this.x = x;
		this.y = y;
		this.height = height;
		this.color = color;
		defaultHeight = defaultWidth;
		this.travel = this.height - defaultWidth;
	}
    
    public void draw(Graphics g) {
        g.setColor(this.color);
        g.fillRect(this.x - 2, this.y - 1, 3, 1);
        g.fillRect(this.x - 3, this.y, 1, this.height - 1);
        g.fillRect(this.x + 1, this.y, 1, this.height - 1);
        g.fillRect(this.x - 2, (this.y + this.height) - 1, 3, 1);
        // A negative offset keeps the thumb's top edge fixed and shortens it; a positive one moves
        // the top edge down by the same amount, so the bottom edge stays fixed.
        if (this.offset <= 0) {
            //thumb Y
            g.fillRect(this.x - 2, this.y + this.thumbY, 3, defaultHeight - MathUtil.abs(this.offset));
        } else {
            //thumb Y
            g.fillRect(this.x - 2, (this.y + this.thumbY) + MathUtil.abs(this.offset), 3, defaultHeight - MathUtil.abs(this.offset));
        }
    }

    //an out-of-range position shrinks the thumb instead of moving it further
    public void setScroll(int position, int maxPosition) {
        // A non-positive maximum leaves the thumb where it was.
        if (maxPosition > 0) {
            // Example: travel 76, position 50 of 100 gives thumbY 38; position 130 gives 98, which
            // is 22 past travel, so offset becomes 22 / 18 = 1 and the thumb pins at the bottom, 1
            // px shorter.
            this.thumbY = (this.travel * position) / maxPosition;
            if (this.thumbY >= 0 && this.thumbY <= this.travel) {
                this.offset = 0;
            } else {
                if (this.thumbY > this.travel) {
                    this.offset = (this.thumbY - this.travel) / 18;
                    this.thumbY = this.travel;
                }
                if (this.thumbY < 0) {
                    this.offset = this.thumbY / 18;
                    this.thumbY = 0;
                }
                clampOffset();
            }
        }
    }

    /**
     * Limits the shrink to 12 px either way, so an overscrolled thumb always keeps part of its
     * length.
     */
    public void clampOffset() {
        if (this.offset > 12) {
            this.offset = 12;
        } else if (this.offset < -12) {
            this.offset = -12;
        }
    }
}
