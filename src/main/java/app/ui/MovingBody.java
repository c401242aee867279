/*
 * Holds two points, (x1,y1) and (x2,y2), that shift together by (dx,dy) on each step or move call.
 * step also adds one to ticks, so ticks counts the steps taken, while move leaves it unchanged.
 */
package app.ui;

public class MovingBody {
    public int x1;
    public int y1;
    public int x2;
    public int y2;
    public int dx;
    public int dy;
    public int ticks;
    public int tileIndex;
    public int frameIndex;
    public int level;
    public SpriteSheet sprite;
    public int[] pixels;
    public boolean active = false;

    public void init(int x1, int y1, int x2, int y2, int dx, int dy, boolean active) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.dx = dx;
        this.dy = dy;
        this.active = active;
    }

    public void step() {
        x1 += dx;
        x2 += dx;
        y1 += dy;
        y2 += dy;
        ticks++;
    }

    public void move() {
        x1 += dx;
        x2 += dx;
        y1 += dy;
        y2 += dy;
    }
}
