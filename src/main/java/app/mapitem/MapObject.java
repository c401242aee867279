/*
 * Base map object that stores a sprite id, id, type, frame table and draw offset, with empty
 * update and paint for subclasses to fill. isVisible fills in width and height from the cached
 * sprite the first time it can. It then culls the offset position against the camera rectangle,
 * widened by the object's own size on every side.
 */
package app.mapitem;

import app.battle.GameScreen;
import app.game.GameManager;
import app.ui.ImageFrame;
import app.util.Graphics;
import app.util.Image;
import game.entity.GameCharacter;
import game.entity.SpriteCache;

public class MapObject extends GameCharacter
{
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_ACTIVE = 1;
    public short spriteId;
    public short id2;
    public byte type2;
    public Image sprite4;
    public int[][] frameTable;
    public byte state2;
    // Added to posX and posY wherever the object is drawn or tested on screen.
    public int offsetX;
    public int offsetY;

    public MapObject() {
    }

    /**
     * The x and y arguments are stored as offsetX and offsetY, not as posX and posY.
     */
    public MapObject(short id, short spriteId, int x, int y, int[][] frameTable, byte type)
    {
        id2 = id;
        this.spriteId = spriteId;
        offsetX = x;
        offsetY = y;
        this.frameTable = frameTable;
        type2 = type;
    }

    @Override
    public void update()
    {
    }

    @Override
    public void paint(Graphics graphics)
    {
    }

    public boolean isVisible()
    {
        boolean onScreen = false;

        // The size is fetched only while width or height is still zero. If the cache has no image
        // yet, both stay unchanged and the next call tries again.
        if (((height == 0) || (width == 0)))
        {
            ImageFrame spriteEntry = SpriteCache.getSpriteEntry((byte) 0, spriteId, SpriteCache.cacheGroup0);

            if (spriteEntry.image != null)
            {
                width = spriteEntry.image.getWidth();
                height = spriteEntry.image.getHeight();
            }
        }

        // The object counts as off-screen only when it lies more than its own size past a camera
        // edge. Example: camera.x 100, screen width 240 and width 32 keep drawn x values from 68
        // to 372 visible.
        if ((((((posX + offsetX) + width) < GameScreen.camera.x) || (((posX + offsetX) - width) > (GameScreen.camera.x + GameManager.screenWidth))) || (((posY + offsetY) + height) < GameScreen.camera.y)) || (((posY + offsetY) - height) > (GameScreen.camera.y + GameManager.screenHeight)))
        {
            onScreen = false;
        }
        else
        {
            onScreen = true;
        }

        return onScreen;
    }
}
