/*
 * Attaches sprite arrows to game characters, with one Arrow instance acting as a container whose
 * list holds other Arrow instances as the individual arrows. spawn adds an arrow anchored at a
 * fixed offset from its host. update, called once per tick, trims the list to its two newest
 * entries, moves each arrow with its host, expires it after its random lifetime, and mirrors its
 * variant and horizontal offset when the host turns. render then draws each listed arrow through
 * per-variant lookup tables.
 */
package game.effect;

import app.ui.SpriteSheet;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.GameCharacter;

public class Arrow
{
    /**
     * Indexed by variant (0 to 23): picks which group of fw cells in the sheet the variant uses.
     */
    private byte[] spacingTable;
    /**
     * Indexed by variant; passed to drawRegion as the argument that follows the cell size.
     */
    private byte[] rowTable;
    /**
     * Maps an angle slot j, standing for 15*j degrees, to a variant; each entry is (12 - j) mod
     * 24, so slot 0 is variant 12 and slot 12 is variant 0.
     */
    private byte[] angleTable;
    ObjectList arrows;
    GameCharacter host;
    int originX;
    int originY;
    /**
     * Horizontal offset added to originX at draw time, not accumulated per tick; negated when the
     * host turns.
     */
    int velocityX;
    int velocityY;
    int variant;
    SpriteSheet sprite;
    int hostOffsetX;
    int hostOffsetY;
    /**
     * Age limit in update ticks, compared against frameCount.
     */
    long lifetime;
    /**
     * On the container, ticks since the list was last empty; on a listed arrow, its age in ticks.
     */
    int frameCount;
    int lastFacing;
    
    /**
     * Container constructor: on this instance only the list and the tables are used.
     */
    public Arrow() {
        this.arrows = new ObjectList("ArrowInTheBody vec_arrow");
        this.spacingTable = new byte[] { 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2 };
        this.rowTable = new byte[] { 2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2 };
        this.angleTable = new byte[] { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13 };
        this.host = null;
        this.originX = 0;
        this.originY = 0;
        this.velocityX = 0;
        this.velocityY = 0;
        this.variant = 0;
        this.sprite = null;
        this.hostOffsetX = 0;
        this.hostOffsetY = 0;
        this.lifetime = 0L;
        this.lastFacing = 0;
    }
    
    public Arrow(final GameCharacter host, final int originX, final int originY, final int variant, final SpriteSheet sprite) {
        this.arrows = new ObjectList("ArrowInTheBody vec_arrow");
        this.spacingTable = new byte[] { 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 1, 2 };
        this.rowTable = new byte[] { 2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 6, 6, 6, 2 };
        this.angleTable = new byte[] { 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13 };
        this.host = host;
        this.originX = originX;
        this.originY = originY;
        // Random offset within half the host width, to the left of the origin when host.direction
        // is 2 and to the right otherwise.
        this.velocityX = ((host.direction == 2) ? MathUtil.randomInRange(-host.width / 2, 0) : MathUtil.randomInRange(0, host.width / 2));
        this.velocityY = 0;
        this.variant = variant;
        this.sprite = sprite;
        // Kept so that update can hold the arrow at the same spot relative to the host as the host
        // moves.
        this.hostOffsetX = host.posX - originX;
        this.hostOffsetY = host.posY - originY;
        this.lifetime = MathUtil.randomInRange(50, 100);
        this.lastFacing = host.direction;
    }
    
    public void render(final Graphics g) {
        for (int i = 0; i < this.arrows.size(); ++i) {
            final Arrow arrow = (Arrow)this.arrows.get(i);
            // With 3 cells, fw is 1 and col is 0, so the drawn frame is the spacingTable value
            // itself.
            final int fw = arrow.sprite.frameCount / 3;
            int col;
            if (arrow.sprite.frameCount > 3) {
                // Sheets with more than 3 cells alternate between columns 0 and 3 on odd and even
                // ticks.
                col = ((arrow.frameCount % 2 == 0) ? 0 : 3);
            }
            else {
                col = arrow.frameCount % fw;
            }
            this.drawFrame(fw * this.spacingTable[arrow.variant] + col, arrow.originX + arrow.velocityX, arrow.originY + arrow.velocityY, this.rowTable[arrow.variant], 3, arrow.sprite, g);
        }
    }
    
    public void update() {
        ++this.frameCount;
        if (this.arrows.size() != 0) {
            // Removes the oldest entries first, keeping the two newest.
            while (this.arrows.size() > 2) {
                this.arrows.removeAt(0);
            }
            for (int i = 0; i < this.arrows.size(); ++i) {
                final Arrow arrow = (Arrow)this.arrows.get(i);
                arrow.originX = arrow.host.posX - arrow.hostOffsetX;
                arrow.originY = arrow.host.posY - arrow.hostOffsetY;
                ++arrow.frameCount;
                // Removing at i shifts later entries down, so i is decremented to revisit this
                // index.
                if (arrow.frameCount >= arrow.lifetime) {
                    this.arrows.removeAt(i);
                    --i;
                }
                if (arrow.host.direction != arrow.lastFacing) {
                    // find the angle slot of the current variant; falls back to slot 0
                    int j = 0;
                    while (true) {
                        if (j >= this.angleTable.length) {
                            j = 0;
                            break;
                        }
                        if (this.angleTable[j] == arrow.variant) {
                            break;
                        }
                        ++j;
                    }
                    // Slot j becomes 15*j degrees and is reflected, e.g. variant 8 is slot 4 (60
                    // degrees), which mirrors to 120 and maps back to variant 4.
                    final int s = this.frameToAngle(j);
                    final int h = this.mirrorAngle(s);
                    arrow.variant = this.angleToFrame(h);
                    arrow.velocityX = -arrow.velocityX;
                    arrow.lastFacing = arrow.host.direction;
                }
            }
        }
        else {
            this.frameCount = 0;
        }
    }
    
    public void spawn(final GameCharacter host, final int originX, final int originY, final int variant, final SpriteSheet sprite) {
        this.arrows.add(new Arrow(host, originX, originY, variant, sprite));
    }
    
    private void drawFrame(final int frame, final int x, final int y, final int row, final int anchor, final SpriteSheet sprite, final Graphics g) {
        // Frame is capped at frameCount here, and the offset is clamped to the last cell below,
        // e.g. 6 cells of height 10 and frame 7 give 60, clamped to 50.
        final int cellCount = (frame > sprite.frameCount) ? sprite.frameCount : frame;
        final Image image = BattleEffect.loadEffectImage(sprite.imageId);
        // Drawing is skipped when the effect image has not been loaded.
        if (image == null || image.data == null) {
            return;
        }
        int srcX = cellCount * sprite.frameHeight;
        if (srcX > sprite.frameHeight * (sprite.frameCount - 1) || srcX < 0) {
            srcX = sprite.frameHeight * (sprite.frameCount - 1);
        }
        g.drawRegion(image, 0, srcX, sprite.frameWidth, sprite.frameHeight, row, x, y, anchor);
    }
    
    /**
     * Equals 15*frame: slot 0 is 0 degrees and slot 12 is 180.
     */
    private int frameToAngle(final int frame) {
        return 15 + 15 * (frame - 1);
    }
    
    /**
     * Works out to 180 - angle for 0 to 180 and 540 - angle otherwise, so 60 becomes 120 and 0
     * becomes 180.
     */
    private int mirrorAngle(final int angle) {
        int newAngle = 0;
        if (angle <= 180 && angle >= 0) {
            newAngle = (90 - angle) * 2 + angle;
        }
        else {
            newAngle = (270 - angle) * 2 + angle;
        }
        return newAngle;
    }
    
    /**
     * Angles of 15 or less, or above 345, give variant 12; others use slot angle/15, e.g. 120
     * gives slot 8 (variant 4) and 180 gives slot 12 (variant 0).
     */
    private int angleToFrame(int angle) {
        int index = 12;
        if (angle > 15 && angle <= 345) {
            angle -= 15;
            final int i = angle / 15 + 1;
            index = ((i > 24) ? 24 : i);
            index = this.angleTable[index];
        }
        return index;
    }
}
