/*
 * Map decoration that, for sprite ids listed in FRAME_TABLE, draws a frame cut from a vertical
 * strip image instead of its cached sprite. A single static blink timer, advanced by
 * updateSharedBlink, switches animation on and off for every instance at once. While it is on,
 * update picks the strip frame from the global frame counter, and type 1 rows also emit a short
 * burst of effect 157 near the item. paint indexes the static frames array directly, so
 * checkAutoAttack has to fill it before any of these items is painted.
 */
package app.mapitem;

import app.battle.GameScreen;
import app.game.GameManager;
import app.ui.ImageFrame;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;
import game.entity.SpriteCache;

public class AnimatedMapItem extends MapObject
{
    public static final byte MODE_IDLE = 0;
    public static final byte MODE_ACTIVE = 1;
    public static Image[] frames;
    public int counter;
    public static long nextToggleTime;
    public static boolean blinkOn;
    long nextStartTime;
    public int delayMin;
    public int delayMax;
    boolean finished;
    // Frame of the strip to draw, set by update.
    public int sprite;

    /**
     * Strips are split into this many equal-height frames. update uses it as the modulo for the
     * frame number and paint divides the strip height by it.
     */
    public static int FRAME_COUNT = 2;
    // { sprite id, animation type }
    public static int[][] FRAME_TABLE = new int[][]
    {
        new int[] { 0, 0 },
        new int[] { 1, 0 },
        new int[] { 2, 0 },
        new int[] { 12, 1 },
        new int[] { 13, 1 },
        new int[] { 14, 1 },
        new int[] { 15, 1 },
        new int[] { 16, 1 },
        new int[] { 17, 1 }
    };

    public AnimatedMapItem(short id, short spriteId, int x, int y, int[][] frameTable, byte type)
    {
        super(id, spriteId, x, y, frameTable, type);
        // state2 starts at 0, the same value as STATE_IDLE.
        state2 = 0;
        nextStartTime = GameManager.lastTimeMillis + MathUtil.randomInRange(3000, 10000);
        // The burst window is measured in update calls. Effects spawn when counter is past
        // delayMin and a multiple of 10, and stop once counter reaches delayMin + delayMax.
        // Example: delayMin 5 and delayMax 20 spawn at 10 and 20, then set finished at 25.
        delayMin = MathUtil.randomInRange(4, 10);
        delayMax = MathUtil.randomInRange(10, 60);
        finished = false;
    }

    /**
     * sortY is kept equal to posY so the moved item is ordered by its new position.
     */
    public void setPosition(int x, int y)
    {
        this.posX = x;
        this.posY = y;
        sortY = this.posY;
    }

    /**
     * The frames array is built with one slot per FRAME_TABLE row, in table order, so the row
     * index from frameIndexOf also picks the matching strip.
     */
    public static void checkAutoAttack()
    {
        frames = new Image[FRAME_TABLE.length];

        for (int i = 0; i < FRAME_TABLE.length; ++i)
        {
            frames[i] = Image.createImage("/item_map/animate_" + FRAME_TABLE[i][0] + ".png");
        }
    }

    /**
     * Two-phase timer shared by all items. When the on-deadline passes it turns blinking off for
     * 3–5 s; when the off-deadline passes it turns it back on for 1–2 s.
     */
    public static void updateSharedBlink()
    {
        boolean enabled = false;

        if (blinkOn)
        {
            if (((GameManager.lastTimeMillis - nextToggleTime) > 0L))
            {
                nextToggleTime = GameManager.lastTimeMillis + MathUtil.randomInRange(3000, 5000);
                blinkOn = enabled;
            }
        }
        else if (((GameManager.lastTimeMillis - nextToggleTime) > 0L))
        {
            nextToggleTime = GameManager.lastTimeMillis + MathUtil.randomInRange(1000, 2000);
            blinkOn = true;
        }

    }

    @Override
    public void update()
    {
        // Ids missing from FRAME_TABLE are skipped, so their sprite field never changes. Listed
        // ids start each update at frame 0, which is the frame shown while blinking is off.
        if (hasFrame(spriteId))
        {
            sprite = 0;

            if (blinkOn)
            {
                int frameIndex = FRAME_TABLE[frameIndexOf(spriteId)][1];

                switch (frameIndex)
                {
                    case 0:
                    case 1:
                        // The frame changes every 7 ticks. With FRAME_COUNT 2, frameCounter values
                        // 0–6 give frame 0, 7–13 give frame 1, and 14 gives frame 0 again.
                        sprite = ((GameManager.frameCounter / 7) % FRAME_COUNT);

                        // Only type 1 rows, sprite ids 12–17, emit effects, and only once per
                        // on-phase. finished stays true until blinking turns off.
                        if ((frameIndex == 1) && (!finished))
                        {
                            ++counter;

                            if (counter < (delayMax + delayMin))
                            {
                                if ((counter > delayMin) && ((counter % 10) == 0))
                                {
                                    // The effect appears at a random horizontal offset from
                                    // randomInt(30) and between 5 and 10 px above the item.
                                    GameScreen.spawnEffect(157, (this.posX + MathUtil.randomInt(30)), (this.posY - MathUtil.randomInRange(5, 10)), 1, 0);
                                }
                            }
                            else
                            {
                                finished = true;
                            }
                        }

                        break;

                    default:
                        break;
                }
            }
            else
            {
                // Clearing both values while blinking is off lets the next on-phase run a fresh
                // burst.
                finished = false;
                counter = 0;
            }
        }
    }

    private boolean hasFrame(int spriteId)
    {
        boolean result = false;

        for (int i = 0; i < FRAME_TABLE.length; ++i)
        {
            if (spriteId == FRAME_TABLE[i][0])
            {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Linear search that returns the table row for the id, or -1 when the id is not listed.
     */
    private int frameIndexOf(int spriteId)
    {
        int i;

        for (i = 0; i < FRAME_TABLE.length; ++i)
        {
            if (spriteId == FRAME_TABLE[i][0])
            {
                return i;
            }
        }

        i = -1;
        return i;
    }

    @Override
    public void paint(Graphics graphics)
    {
        // Nothing is drawn until the cached sprite has an image, even for items that would draw
        // from the strip.
        ImageFrame spriteEntry = getSprite();

        if (spriteEntry.image != null)
        {
            int frameIndexOf = frameIndexOf(spriteId);

            if (frameIndexOf >= 0)
            {
                if (frames[frameIndexOf(spriteId)] != null)
                {
                    // The source y is the frame number times one frame's height. Example: a 40 px
                    // tall strip on frame 1 copies rows 20–39.
                    int y = (sprite * (Image.heightOf(frames[frameIndexOf(spriteId)].data) / FRAME_COUNT));
                    int width = Image.widthOf(frames[frameIndexOf(spriteId)].data);
                    int height = (Image.heightOf(frames[frameIndexOf(spriteId)].data) / FRAME_COUNT);
                    graphics.drawRegion(frames[frameIndexOf(spriteId)], 0, y, width, height, 0, posX + offsetX, posY + offsetY, 0);
                }
            }
            else
            {
                graphics.drawImage(spriteEntry.image, posX + offsetX, posY + offsetY, 0);
            }
        }
    }

    public ImageFrame getSprite()
    {
        return SpriteCache.getSpriteEntry((byte) 0, spriteId, SpriteCache.cacheGroup0);
    }

}
