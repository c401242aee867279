/*
 * Cuts frames of one size out of a single image and draws them with drawRegion. The effect-id
 * constructor takes its sizes from SkillEffect.SKILL_DATA and loads its image through
 * BattleEffect; the two image constructors work out the frames from the image size. Every draw
 * method except the six-argument drawFrame loads a missing image on its first call, draws nothing
 * that time, and resets frameCount from the height when the load succeeds. Those methods take
 * frames from a single column at x 0, from top to bottom.
 */
package app.ui;

import app.util.Graphics;
import app.util.Image;
import app.util.ImageData;
import game.effect.BattleEffect;
import game.effect.SkillEffect;

public class SpriteSheet {

    public Image image;
    /**
     * The image constructors leave this at -1, so if their image is null the lazy load asks
     * BattleEffect for id -1.
     */
    public int imageId = -1;
    public int frameWidth;
    public int frameHeight;
    public int frameCount;
    public int columns;
    public int rows;
    public static ImageData cache = new ImageData();


    public SpriteSheet(int spriteId) {
        this.imageId = spriteId;
        Image img = BattleEffect.loadEffectImage(this.imageId);
        // A null load leaves image null, and the draw methods retry the load on each call.
        if(img != null) {
           this.image = img;
        }

        this.frameWidth = SkillEffect.SKILL_DATA[spriteId][0];
        this.frameHeight = SkillEffect.SKILL_DATA[spriteId][1];
        this.frameCount = SkillEffect.SKILL_DATA[spriteId][2];
        // Setting rows equal to frameCount makes the six-argument drawFrame read every frame from
        // the first column.
        this.rows = this.frameCount;
    }

    public SpriteSheet(Image imgIn, int frameWidthIn, int frameHeightIn) {
        if(imgIn != null) {
           this.image = imgIn;
           this.frameWidth = frameWidthIn;
           this.frameHeight = frameHeightIn;
           // Integer division drops any partial frame: a 100-pixel-high image with 32-pixel frames
           // gives 3 frames.
           this.frameCount = this.image.getHeight() / frameHeightIn;
           this.rows = this.frameCount;
        }

    }

    public SpriteSheet(Image imgIn, int columnsIn, int rowsIn, int frameCountIn) {
        if(imgIn != null) {
           this.image = imgIn;
           this.columns = columnsIn;
           this.rows = rowsIn;
           this.frameWidth = this.image.getWidth() / columnsIn;
           this.frameHeight = this.image.getHeight() / rowsIn;
           // The last argument is subtracted from the cell count: 4 columns, 2 rows and 1 give 7
           // frames.
           this.frameCount = columnsIn * rowsIn - frameCountIn;
        }

    }

    public void drawFrame(int frameIndex, int x, int y, int flip, int anchor, Graphics g) {
        if(frameIndex >= 0 && frameIndex < this.frameCount) {
           try {
              int rowOffset = this.frameHeight * frameIndex;
              // Frames run down each column before moving to the next: with 2 rows and 16-pixel
              // frames, frame 3 comes from (16, 16). Out-of-range indices draw nothing, and errors
              // from drawRegion are ignored.
              int srcX = frameIndex / this.rows * this.frameWidth;
              int srcY = frameIndex % this.rows * this.frameHeight;
              g.drawRegion(this.image, srcX, srcY, this.frameWidth, this.frameHeight, flip, x, y, anchor);
           } catch (Exception e) {
              ;
           }

        }
    }

    /**
     * transform and anchor are passed to drawRegion.
     */
    public void drawFromStart(int state, int x, int y, int transform, int anchor, Graphics g) {
        // Runs on the first call when the image is missing; an effect sheet then takes frameCount
        // from the image height instead of from SKILL_DATA.
        if(this.image == null) {
           this.image = BattleEffect.loadEffectImage(this.imageId);
           if(this.image != null && this.image.data != null) {
              this.frameCount = this.image.getHeight() / this.frameHeight;
           }
        } else {
           if(state < 0 || state >= this.frameCount) {
              return;
           }

           if(state > this.frameCount) {
              state = this.frameCount;
           }

           int fx = this.frameHeight * state;
           if(fx > this.frameHeight * (this.frameCount - 1) || fx < 0) {
              fx = this.frameHeight * (this.frameCount - 1);
           }

           // Frame state is read at y = frameHeight × state in the single column.
           g.drawRegion(this.image, 0, fx, this.frameWidth, this.frameHeight, transform, x, y, anchor);
        }

    }

    /**
     * Draws the same frame, counted from the top of the strip, as drawFromStart does; ActionButton
     * uses it for the icon of an unbound button.
     */
    public void drawFromEnd(int frame, int x, int y, int transform, int anchor, Graphics g) {
        if(this.image == null) {
           this.image = BattleEffect.loadEffectImage(this.imageId);
           if(this.image != null && this.image.data != null) {
              this.frameCount = this.image.getHeight() / this.frameHeight;
           }
        } else {
           if(frame < 0 || frame >= this.frameCount) {
              return;
           }

           if(frame > this.frameCount) {
              frame = this.frameCount;
           }

           int idx = this.frameHeight * frame;
           if(idx > this.frameHeight * (this.frameCount - 1) || idx < 0) {
              idx = this.frameHeight * (this.frameCount - 1);
           }

           g.drawRegion(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, transform, x, y, anchor);
        }

    }

    /**
     * The anchor is always 0.
     */
    public void drawFrame(int index, int posX, int posY, int transform, Graphics g) {
        if(this.image == null) {
           this.image = BattleEffect.loadEffectImage(this.imageId);
           if(this.image != null && this.image.data != null) {
              this.frameCount = this.image.getHeight() / this.frameHeight;
           }
        } else {
           if(index < 0 || index >= this.frameCount) {
              return;
           }

           if(index > this.frameCount) {
              index = this.frameCount;
           }

           int limit = this.frameHeight * (this.frameCount - 1);
           int yStart = this.frameHeight * index;
           if(yStart > limit || yStart < 0) {
              yStart = this.frameHeight * (this.frameCount - 1);
           }

           g.drawRegion(this.image, 0, index * this.frameHeight, this.frameWidth, this.frameHeight, transform, posX, posY, 0);
        }

    }

    /**
     * clipW and clipH are cut from the right and bottom of the frame.
     */
    public void drawShifted(int frameIndex, int x, int y, int clipW, int clipH, int transform, int anchor, Graphics graphics) {
        if(this.image == null) {
           this.image = BattleEffect.loadEffectImage(this.imageId);
           if(this.image != null && this.image.data != null) {
              this.frameCount = this.image.getHeight() / this.frameHeight;
           }
        } else if(frameIndex >= 0 && frameIndex < this.frameCount) {
           if(frameIndex > this.frameCount) {
              frameIndex = this.frameCount;
           }

           int y2 = this.frameHeight * frameIndex;
           if(y2 > this.frameHeight * (this.frameCount - 1) || y2 < 0) {
              y2 = this.frameHeight * (this.frameCount - 1);
           }

           // The region keeps the frame's top-left corner: a 32-pixel-wide frame with clipW 8
           // draws its left 24 pixels.
           graphics.drawRegion(this.image, 0, frameIndex * this.frameHeight, this.frameWidth - clipW, this.frameHeight - clipH, transform, x, y, anchor);
        }

    }
}
