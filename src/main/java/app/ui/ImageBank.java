/*
 * Draws numbered frames, either as regions of eight preloaded atlas images or as whole images from
 * SpriteCache group 13. readFrameData parses the table that maps each frame to an atlas index and
 * a source rectangle. loadBigImages loads the atlases once and unloadBigImages drops them; both
 * then call Log.freeMemory. drawFrame uses the atlases only for indices below 1898 while both the
 * table and the atlases are present. Other indices always come from SpriteCache, and low indices
 * do too while the atlases are unloaded.
 */
package app.ui;

import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import game.entity.SpriteCache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class ImageBank
{
    public static int[][] frameTable;
    public static ImageBank instance;
    public static Image[] bigImages;
    public static byte[] rawData;
    public static SpriteFrame[] cache = new SpriteFrame[3000];
    public static Image lastImage = null;

    public static void loadBigImages()
    {
        // The null check makes repeated calls do nothing until unloadBigImages clears the array.
        if (bigImages == null)
        {
            bigImages = new Image[]
            {
                Image.createImage("/imgbig/Big0.png"),
                Image.createImage("/imgbig/Big1.png"),
                Image.createImage("/imgbig/Big2.png"),
                Image.createImage("/imgbig/Big3.png"),
                Image.createImage("/imgbig/Big4.png"),
                Image.createImage("/imgbig/Big5.png"),
                Image.createImage("/imgbig/Big6.png"),
                Image.createImage("/imgbig/Big7.png")
            };
            onImagesLoaded();
            Log.freeMemory();
        }
    }

    public static void unloadBigImages()
    {
        bigImages = null;
        Log.freeMemory();
    }

    public static void onImagesLoaded()
    {
    }

    public static void init()
    {
        instance = null;
        instance = new ImageBank();
    }

    /**
     * Format: a big-endian short count, then for each frame one unsigned byte giving the atlas
     * index (0–7 to match bigImages) and four shorts that drawFrame passes as the source x, y,
     * width and height. The table is allocated before the rows are read, so a truncated stream
     * leaves the later rows null after the exception is printed.
     */
    public static void readFrameData(byte[] data)
    {
        try
        {
            int i = 0;
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            short count = stream.readShort();
            frameTable = new int[count][];

            for (; i < count; ++i)
            {
                frameTable[i] = new int[5];
                frameTable[i][0] = stream.readUnsignedByte();
                frameTable[i][1] = stream.readShort();
                frameTable[i][2] = stream.readShort();
                frameTable[i][3] = stream.readShort();
                frameTable[i][4] = stream.readShort();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return;
        }
    }

    public static void release()
    {
    }

    /**
     * flags and anchor are passed unchanged to drawRegion in every branch.
     */
    public static void drawFrame(Graphics graphics, int frameIndex, int x, int y, int flags, int anchor)
    {
        if (frameIndex < 1898)
        {
            // With no frame table loaded, a low index draws nothing, not even from the cache.
            if (frameTable != null)
            {
                if (bigImages != null)
                {
                    if (bigImages[frameTable[frameIndex][0]] != null)
                    {
                        graphics.drawRegion(bigImages[frameTable[frameIndex][0]], frameTable[frameIndex][1], frameTable[frameIndex][2], frameTable[frameIndex][3], frameTable[frameIndex][4], flags, x, y, anchor);
                    }
                }
                else
                {
                    // With the atlases unloaded, the whole cached image for this index is drawn
                    // instead of a region.
                    ImageFrame spriteEntry = SpriteCache.getSpriteEntry((byte) 0x0D, (short)frameIndex, SpriteCache.cacheGroup13000);

                    if (spriteEntry.image != null)
                    {
                        graphics.drawRegion(spriteEntry.image, 0, 0, spriteEntry.image.getWidth(), spriteEntry.image.getHeight(), flags, x, y, anchor);
                    }
                }
            }
        }
        else
        {
            ImageFrame spriteEntry2 = SpriteCache.getSpriteEntry((byte) 0x0D, (short)frameIndex, SpriteCache.cacheGroup13000);

            if (spriteEntry2.image != null)
            {
                graphics.drawRegion(spriteEntry2.image, 0, 0, spriteEntry2.image.getWidth(), spriteEntry2.image.getHeight(), flags, x, y, anchor);
            }
        }
    }

    public static void refresh()
    {
    }
}
