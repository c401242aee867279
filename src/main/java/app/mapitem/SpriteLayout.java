/*
 * Draws a small formation of copies of one or two images around a drifting origin, shifted by a
 * fraction of the camera position, and moves that origin one step on every draw call. The
 * constructor picks a random horizontal step, a random signed vertical step and, from that step's
 * sign and the direction argument, one of four patterns. In draw, mode picks which images are used
 * and how many copies are placed. Pattern picks the transform passed to drawRegion, the side of
 * the origin the copies extend to, and the horizontal direction of travel. After drawing, the
 * origin is stepped and wrapped: x within 0 to GameManager.bounds.right, and y within 0 to
 * GameManager.bounds.bottom plus the screen height. Outside state is only read: the camera from
 * GameScreen, and the bounds and screen height from GameManager.
 */
package app.mapitem;

import app.battle.GameScreen;
import app.game.GameManager;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;

/**
 * Each instance keeps its own origin, steps, mode and pattern, so several layouts can drift
 * independently; only the constants are static.
 */
public class SpriteLayout {
    public static final byte ANGLE_0 = 0;

    public static final byte ANGLE_90 = 1;

    public static final byte ANGLE_180 = 2;

    public static final byte FLAG_ON = 1;

    public static final byte FLAG_OFF = 0;

    public boolean visible;

    /**
     * Signed vertical offset from the origin to the last copy placed by the latest draw call. It
     * is positive when the copies run downward from the origin, negative when they run upward, and
     * it stays 0 until draw has run with an image set.
     */
    private int extentY;

    /**
     * Second image: mode 1 draws only this one, and mode 2 interleaves it with frontImage and uses
     * its width and height in the spacing, so it must be non-null for those modes.
     */
    private Image backImage;

    /**
     * Image drawn by modes 0 and 2; draw reads its width and height without a null check, so it
     * must be set whenever mode is 0 or 2.
     */
    private Image frontImage;

    private Image extraImage;

    /**
     * Screen x of the first copy before the camera term is added; changed by stepX on each draw
     * and wrapped into the range 0 to GameManager.bounds.right.
     */
    private int originX;

    /**
     * Screen y of the first copy before the camera term is subtracted; changed by stepY on each
     * draw and wrapped into the range 0 to GameManager.bounds.bottom plus screenHeight.
     */
    private int originY;

    /**
     * Layout selector read by draw: 0 places five frontImage copies, 1 four backImage copies, and
     * 2 fifteen copies (ten front, five back). Any other value draws nothing, but the origin still
     * moves.
     */
    private int mode;

    /**
     * Right shift applied to camera x before it is added to every copy's x. At 4, the group shifts
     * one pixel per 16 of camera x, so camera x 160 adds 10. A value of 0 removes the camera term
     * entirely rather than adding the full camera x.
     */
    private int scaleShift;

    /**
     * Right shift applied to the clamped camera y before it is subtracted from every copy's y. At
     * 1, camera y 300 moves the whole group 150 pixels toward smaller y. As with scaleShift, 0
     * drops the term.
     */
    private int gapShift;

    /**
     * Magnitude of horizontal movement per draw; it is never negative here, because the direction
     * of travel comes from pattern.
     */
    private int stepX;

    /**
     * Signed vertical movement per draw, added to originY after the wrap test; its sign also
     * decides pattern in the constructor.
     */
    private int stepY;

    /**
     * Value from 0 to 3, set only in the constructor. It is passed as the transform argument of
     * every drawRegion call and selects both the side the copies are placed on and the horizontal
     * direction of movement.
     */
    private int pattern;

    /**
     * x and y become the first copy's origin, and mode is stored without a range check. Only
     * whether direction is zero or nonzero matters.
     */
    public SpriteLayout(int x, int y, int mode, int direction) {
        this.originX = x;
        this.originY = y;
        this.mode = mode;
        this.scaleShift = 4;
        this.gapShift = 1;
        // A fresh random step per instance, so layouts created together drift at different speeds.
        this.stepX = MathUtil.randomInRange(1, 4);
        int speed = MathUtil.randomInRange(1, 4);
        // A parity test on a random int picks the sign: an even result gives a negative step (y
        // decreasing each draw), an odd result a positive one, with magnitude speed.
        this.stepY = (MathUtil.randomInt(10) % 2 == 0 ? -1 : 1) * speed;
        // The pattern is chosen so the extra copies trail the first copy horizontally. With
        // direction 0, a step of zero or less gives pattern 0, which moves left with its copies to
        // the right; a positive step gives pattern 3, which moves right with its copies to the
        // left. A nonzero direction gives pattern 2 (moving right) for a step of zero or less and
        // pattern 1 (moving left) for a positive step.
        if (direction == 0) {
            // The comparison is less-or-equal, so a zero step is grouped with the negative case.
            if (this.stepY <= 0) {
                this.pattern = 0;
            } else {
                this.pattern = 3;
            }
        } else {
            if (this.stepY <= 0) {
                this.pattern = 2;
            } else {
                this.pattern = 1;
            }
        }

    }

    /**
     * Renders the formation and then advances the origin once, so movement is tied to call count:
     * two calls per frame double the speed, and skipping calls freezes the group. All offsets are
     * integer pixel sums recomputed each call from the current image sizes and camera position.
     */
    public void draw(Graphics graphics) {
        // With neither image set, the method neither draws nor moves. The test passes when just
        // one image is set, but each mode reads its own images (mode 0 frontImage, mode 1
        // backImage, mode 2 both), so the image that mode needs must be non-null.
        if (this.backImage != null || this.frontImage != null) {
            int cameraX = GameScreen.camera.x;
            int cameraY = GameScreen.camera.y;
            // Camera y is capped at the screen height before shifting, so the vertical camera term
            // never exceeds screenHeight >> gapShift; for example, a height of 480 caps it at 240.
            // Camera x has no cap.
            if (cameraY > GameManager.screenHeight) {
                cameraY = GameManager.screenHeight;
            }
            Image img;
            int img_x;
            int img_y;
            int backWidth;
            int backHeight;
            // Every mode and pattern case draws its first copy at the origin itself and places the
            // rest by fixed pixel gaps plus multiples of the image sizes. Patterns 0 and 1 add the
            // horizontal offsets and patterns 2 and 3 subtract them, so the copies sit on the side
            // opposite to the horizontal movement applied below.
            switch (this.mode) {
                // Five frontImage copies staggered across two image heights plus six pixels.
                case 0:
                    // In this mode, patterns 0 and 2 place the copies at larger y than the origin
                    // and patterns 1 and 3 at smaller y, which matches the sign written to extentY
                    // at the end of each case.
                    switch (this.pattern) {
                        case 0:
                            img = this.frontImage;
                            img_x = img.width();
                            img_y = img.height();
                            // Worked example with a 20x20 image, origin (100, 200) and camera
                            // (160, 300): this copy lands at (100 + 10, 200 - 150) = (110, 50),
                            // and the next one at (100 + 10 + 10, 200 + 22 - 150) = (120, 72).
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 2 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x / 2 + img_x + 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 5 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 2 + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x * 2 + 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 2 + 6 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            // Offset of the fifth and farthest copy; for a 20-pixel-high image
                            // this is 2*20 + 6 = 46.
                            this.extentY = img_y * 2 + 6;
                            break;
                        // Same horizontal spacing as pattern 0, with every vertical offset negated
                        // so the copies stack toward smaller y.
                        case 1:
                            img = this.frontImage;
                            img_x = img.width();
                            img_y = img.height();
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - 2 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x / 2 + img_x + 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - 5 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 2 - 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x * 2 + 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 2 - 6 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            // Negative because this pattern places its copies above the origin in
                            // screen y, for example -46 for a 20-pixel image.
                            this.extentY = -img_y * 2 - 6;
                            break;
                        // Horizontal offsets are pattern 0's offsets negated, so the copies extend
                        // toward smaller x while the group moves toward larger x.
                        case 2:
                            img = this.frontImage;
                            img_x = img.width();
                            img_y = img.height();
                            this.frontImage.data.getHeight();
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 2 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x / 2 - img_x - 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 2 + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x * 2 - 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 2 + 6 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            this.extentY = img_y * 2 + 6;
                            break;
                        // Copies extend toward both smaller x and smaller y, trailing a group that
                        // moves right and toward larger y.
                        case 3:
                            img = this.frontImage;
                            img_x = img.width();
                            img_y = img.height();
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - 2 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x / 2 - img_x - 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 2 - 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x * 2 - 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 2 - 6 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            this.extentY = -img_y * 2 - 6;
                    }
                    break;
                // Four backImage copies: two on the origin's row ten pixels apart, a third shifted
                // three pixels vertically, and a fourth one image height plus three pixels away.
                case 1:
                    switch (this.pattern) {
                        case 0:
                            img = this.backImage;
                            img_x = img.width();
                            img_y = img.height();
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 0, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 0, this.originX + img_x + 10 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 0, this.originX + img_x + 10 + img_x + 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 0, this.originX + img_x + 10 + img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            // Holds h + 3, for example 23 for a 20-pixel-high image, the vertical
                            // offset of the fourth copy.
                            this.extentY = img_y + 3;
                            break;
                        // Same horizontal spacing as pattern 0, with the vertical offsets of the
                        // third and fourth copies negated.
                        case 1:
                            img = this.backImage;
                            img_x = img.width();
                            img_y = img.height();
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 1, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 1, this.originX + img_x + 10 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 1, this.originX + img_x + 10 + img_x + 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 1, this.originX + img_x + 10 + img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            // Negative counterpart of pattern 0's extent, for example -23 for a
                            // 20-pixel image.
                            this.extentY = -img_y - 3;
                            break;
                        // Horizontal offsets are pattern 0's offsets negated, so the copies extend
                        // toward smaller x.
                        case 2:
                            img = this.backImage;
                            img_x = img.width();
                            img_y = img.height();
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 2, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 2, this.originX - img_x - 10 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 2, this.originX - img_x - 10 - img_x - 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 2, this.originX - img_x - 10 - img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            this.extentY = img_y + 3;
                            break;
                        // Horizontal offsets match pattern 2; the vertical offsets and extentY
                        // here are positive, as in patterns 0 and 2.
                        case 3:
                            img = this.backImage;
                            img_x = img.width();
                            img_y = img.height();
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 3, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 3, this.originX - img_x - 10 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 3, this.originX - img_x - 10 - img_x - 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, img_x, img_y, 3, this.originX - img_x - 10 - img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            this.extentY = img_y + 3;
                    }
                    break;
                // Fifteen copies, ten of frontImage and five of backImage, spaced using both
                // images' sizes. A change to either image's dimensions therefore moves every later
                // copy.
                case 2:
                    switch (this.pattern) {
                        case 0:
                            img = this.frontImage;
                            img_x = img.width();
                            img_y = img.height();
                            // The back image's size is read once per call and reused in every
                            // offset of this case.
                            backWidth = this.backImage.width();
                            backHeight = this.backImage.height();
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            // The first backImage copy sits diagonally from the first front copy,
                            // one front width and height plus five pixels away on each axis.
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 0, this.originX + img_x + 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 5 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x + backWidth + 10 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 5 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 0, this.originX + img_x * 2 + backWidth + 10 + 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 5 - 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x + 10 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x + backWidth + 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 0, this.originX + img_x * 2 + backWidth + 15 + 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x * 2 + backWidth + 20 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 2 + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x * 2 + backWidth + 15 - img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 3 + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x * 3 + backWidth + 20 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 4 + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x * 2 + backWidth * 2 + 20 + 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 4 + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 0, this.originX + img_x * 2 + backWidth + 20 + img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 5 + backHeight + 10 + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x * 2 + backWidth * 2 + 25 + img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 5 + backHeight + 10 + 3 + backHeight / 2 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 0, this.originX + img_x * 3 + backWidth * 2 + 25 + img_x / 2 + 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 5 + backHeight * 2 + 10 + 6 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 0, this.originX + img_x * 3 + backWidth * 3 + 25 + img_x / 2 + 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 5 + backHeight * 3 + 10 + 9 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            // For a front height of 20 and a back height of 10: 5*20 + 3*10 + 19 =
                            // 149, the vertical offset of the last copy.
                            this.extentY = img_y * 5 + backHeight * 3 + 10 + 9;
                            break;
                        // Same horizontal offsets as pattern 0, with the copies placed toward
                        // smaller y.
                        case 1:
                            img = this.frontImage;
                            img_x = img.width();
                            img_y = img.height();
                            backWidth = this.backImage.width();
                            backHeight = this.backImage.height();
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 1, this.originX + img_x + 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - 5 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x + backWidth + 10 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - 5 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 1, this.originX + img_x * 2 + backWidth + 10 + 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - 5 + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x + 10 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x + backWidth + 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 1, this.originX + img_x * 2 + backWidth + 15 + 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x * 2 + backWidth + 20 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 2 - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x * 2 + backWidth + 15 - img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 3 - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x * 3 + backWidth + 20 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 4 - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x * 2 + backWidth * 2 + 20 + 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 4 - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 1, this.originX + img_x * 2 + backWidth + 20 + img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 5 - backHeight - 10 - 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x * 2 + backWidth * 2 + 25 + img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 5 - backHeight - 10 - 3 - backHeight / 2 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 1, this.originX + img_x * 3 + backWidth * 2 + 25 + img_x / 2 + 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 5 - backHeight * 2 - 10 - 6 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 1, this.originX + img_x * 3 + backWidth * 3 + 25 + img_x / 2 + 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 5 - backHeight * 3 - 10 - 9 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            // Negative extent, so for the same 20 and 10 pixel heights this is
                            // -149.
                            this.extentY = -img_y * 5 - backHeight * 3 - 10 - 9;
                            break;
                        // Copies extend toward smaller x and larger y, trailing a group that moves
                        // toward larger x and smaller y.
                        case 2:
                            img = this.frontImage;
                            img_x = img.width();
                            img_y = img.height();
                            backWidth = this.backImage.width();
                            backHeight = this.backImage.height();
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 2, this.originX - img_x - 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 5 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x - backWidth - 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 5 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 2, this.originX - img_x * 2 - backWidth - 10 - 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + 5 - 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x - 10 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x - backWidth - 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 2, this.originX - img_x * 2 - backWidth - 15 - 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x * 2 - backWidth - 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 2 + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x * 2 - backWidth - 15 + img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 3 + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x * 3 - backWidth - 20 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 4 + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x * 2 - backWidth * 2 - 20 - 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 4 + backHeight + 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 2, this.originX - img_x * 2 - backWidth - 20 - img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 5 + backHeight + 10 + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x * 2 - backWidth * 2 - img_x / 2 - 25 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 5 + backHeight + 10 + 3 + backHeight / 2 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 2, this.originX - img_x * 3 - backWidth * 2 - img_x / 2 - 25 - 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 5 + backHeight * 2 + 10 + 6 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 2, this.originX - img_x * 3 - backWidth * 3 - img_x / 2 - 25 - 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY + img_y * 5 + backHeight * 3 + 10 + 9 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            // Same magnitude and sign as pattern 0's extent, since both place
                            // their copies toward larger y.
                            this.extentY = img_y * 5 + backHeight * 3 + 10 + 9;
                            break;
                        // Copies extend toward smaller x and smaller y, the opposite corner from
                        // pattern 0's layout.
                        case 3:
                            img = this.frontImage;
                            img_x = img.width();
                            img_y = img.height();
                            backWidth = this.backImage.width();
                            backHeight = this.backImage.height();
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 3, this.originX - img_x - 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - 5 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x - backWidth - 5 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - 5 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 3, this.originX - img_x * 2 - backWidth - 10 - 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - 5 + 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x - 10 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x - backWidth - 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 3, this.originX - img_x * 2 - backWidth - 15 - 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x * 2 - backWidth - 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 2 - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x * 2 - backWidth - 15 + img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 3 - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x * 3 - backWidth - 20 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 4 - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x * 2 - backWidth * 2 - 20 - 15 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 4 - backHeight - 10 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 3, this.originX - img_x * 2 - backWidth - 20 - img_x / 2 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 5 - backHeight - 10 - 3 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x * 2 - backWidth * 2 - img_x / 2 - 25 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 5 - backHeight - 10 - 3 - backHeight / 2 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.backImage, 0, 0, backWidth, backHeight, 3, this.originX - img_x * 3 - backWidth * 2 - img_x / 2 - 25 - 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 5 - backHeight * 2 - 10 - 6 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            graphics.drawRegion(this.frontImage, 0, 0, img_x, img_y, 3, this.originX - img_x * 3 - backWidth * 3 - img_x / 2 - 25 - 3 + (this.scaleShift > 0 ? cameraX >> this.scaleShift : 0), this.originY - img_y * 5 - backHeight * 3 - 10 - 9 - (this.gapShift > 0 ? cameraY >> this.gapShift : 0), 0);
                            // Negative extent, since the copies are placed toward smaller y.
                            this.extentY = -img_y * 5 - backHeight * 3 - 10 - 9;
                    }
            }

            // Patterns 2 and 3 move toward larger x and patterns 0 and 1 toward smaller x,
            // opposite to the side their copies occupy, so the first copy leads horizontally.
            if (this.pattern != 0 && this.pattern != 1) {
                this.originX += this.stepX;
            } else {
                this.originX -= this.stepX;
            }

            // Y is tested before this call's step is added, so a group leaving the range is drawn
            // once more past the edge before it jumps. For example, originY 2 with stepY -4
            // becomes -2 at the end of this call, is drawn at -2 on the next call, and only then
            // wraps.
            if (this.originY <= 0) {
                // The vertical range reaches a full screen height beyond bounds.bottom; leaving
                // through 0 re-enters at that far limit, and leaving at the far limit re-enters at
                // 0.
                this.originY = GameManager.bounds.bottom + GameManager.screenHeight;
            } else if (this.originY >= GameManager.bounds.bottom + GameManager.screenHeight) {
                this.originY = 0;
            }

            // X has already been stepped above, so it is wrapped before the next call draws with
            // it. Reaching 0 jumps to bounds.right and reaching bounds.right jumps to 0; unlike y,
            // there is no extra screen-width margin.
            if (this.originX <= 0) {
                this.originX = GameManager.bounds.right;
            } else if (this.originX >= GameManager.bounds.right) {
                this.originX = 0;
            }

            // Applied after the wrap test, so the next draw call is the first to use this new y.
            this.originY += this.stepY;
        }
    }

    private void release() {
    }
}
