/*
 * Eases a point (x, y) toward a target point by a fraction of the distance on each call of an
 * update method. The setters differ in what they move: setRange sets the bounds and jumps both
 * point and target to a start cropped into them, setLimits sets the bounds and the target only,
 * setPosition jumps without clamping, clampPosition jumps after clamping, and follow moves only
 * the target. instance is a single static reference.
 */
package app.ui;

public class Interpolator {

    public static Interpolator instance;
    public int targetX;
    public int targetY;
    public int maxX;
    public int maxY;
    public int x;
    public int y;
    int accelX;
    int velX;
    int accelY;
    int velY;
    public long timestamp;


    public void setRange(int maxXIn, int maxYIn, int xIn, int yIn) {
        this.maxX = maxXIn;
        this.maxY = maxYIn;
        if(this.maxY < 0) {
           this.maxY = 0;
        }
        if(this.maxX < 0) {
           this.maxX = 0;
        }
        // The start is the requested point limited to the maximum and to 0: setRange(300, 50, 400,
        // -10) puts x at 300 and y at 0.
        int croppedMaxX = maxXIn > xIn?xIn:maxXIn;
        int croppedMaxY = maxYIn > yIn?yIn:maxYIn;
        if(croppedMaxX < 0) {
           croppedMaxX = 0;
        }
        if(croppedMaxY < 0) {
           croppedMaxY = 0;
        }
        this.x = croppedMaxX;
        this.y = croppedMaxY;
        this.targetX = croppedMaxX;
        this.targetY = croppedMaxY;
    }

    /**
     * The target is stored unclamped; among the update methods only updateClamped, and
     * updateUnclamped for y, apply the bounds.
     */
    public void setLimits(int maxXIn, int maxYIn, int xIn, int yIn) {
        this.maxX = maxXIn;
        this.maxY = maxYIn;
        
        if(this.maxY < 0) {
           this.maxY = 0;
        }
        if(this.maxX < 0) {
           this.maxX = 0;
        }
        this.targetX = xIn;
        this.targetY = yIn;
    }

    public void setPosition(int xIn, int yIn) {
        this.x = xIn;
        this.y = yIn;
        this.targetX = xIn;
        this.targetY = yIn;
    }

    public void clampPosition(int xIn, int yIn) {
        if(xIn < 0) {
           xIn = 0;
        }
        if(xIn > this.maxX) {
           xIn = this.maxX;
        }
        if(yIn < 0) {
           yIn = 0;
        }
        if(yIn > this.maxY) {
           yIn = this.maxY;
        }
        this.x = xIn;
        this.y = yIn;
        this.targetX = xIn;
        this.targetY = yIn;
    }

    /** Sets the point to ease toward; update() or the update methods below move there. */
    public void follow(int xIn, int yIn) {
        this.targetX = xIn;
        this.targetY = yIn;
    }

    /**
     * One easing step per axis, the same step as updateClamped, with no bounds: the screens that
     * call it (game, login, character creation and selection, wedding) set no range.
     */
    public void update() {
        if(this.x != this.targetX) {
           // Subtraction binds before the shift, so delta is twice the distance. velX keeps its
           // low four bits as a fraction, which gives about an eighth of the distance per call:
           // from 0 toward 100, x goes to 12 and then 23, with velX left at 8 after each step.
           int deltaX = this.targetX - this.x << 1;
           this.accelX = deltaX;
           this.velX += deltaX;
           this.x += this.velX >> 4;
           // & 15 leaves 0 to 15 even for negative sums, so a step never passes the target and the
           // point comes to rest exactly on it.
           this.velX &= 15;
        }

        if(this.y != this.targetY) {
           int deltaY = this.targetY - this.y << 1;
           this.accelY = deltaY;
           this.velY += deltaY;
           this.y += this.velY >> 4;
           this.velY &= 15;
        }

    }

    public void updateClamped() {
        if(this.x != this.targetX) {
           int deltaX = this.targetX - this.x << 1;
           this.accelX = deltaX;
           this.velX += deltaX;
           this.x += this.velX >> 4;
           this.velX &= 15;
           // Bounds apply only on an axis that is still moving, so a point already sitting on an
           // out-of-range target is left there.
           if(this.x < 0) {
              this.x = 0;
           }

           if(this.x > this.maxX) {
              this.x = this.maxX;
           }
        }

        if(this.y != this.targetY) {
           int deltaY = this.targetY - this.y << 1;
           this.accelY = deltaY;
           this.velY += deltaY;
           this.y += this.velY >> 4;
           this.velY &= 15;
           if(this.y < 0) {
              this.y = 0;
           }

           if(this.y > this.maxY) {
              this.y = this.maxY;
           }
        }

    }

    /**
     * Works like updateClamped but clamps y only; x moves without bounds.
     */
    public void updateUnclamped() {
        if(this.x != this.targetX) {
           int deltaX = this.targetX - this.x << 1;
           this.accelX = deltaX;
           this.velX += deltaX;
           this.x += this.velX >> 4;
           this.velX &= 15;
        }

        if(this.y != this.targetY) {
           int deltaY = this.targetY - this.y << 1;
           this.accelY = deltaY;
           this.velY += deltaY;
           this.y += this.velY >> 4;
           this.velY &= 15;
           if(this.y < 0) {
              this.y = 0;
           }

           if(this.y > this.maxY) {
              this.y = this.maxY;
           }
        }

    }
}
