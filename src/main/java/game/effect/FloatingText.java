/*
 * Draws short-lived damage or status text that jumps up quickly and then drifts upward until its
 * life runs out. A constructor calls setup to pick a position, font and timing, then ends the
 * effect at once if its spot is not near the player. Each tick moves the text and may mark it
 * finished, and onDraw paints it, with an optional sprite beside it. A shared static index rotates
 * through a small table of position offsets, so texts created one after another at the same spot
 * land apart.
 */
package game.effect;

import app.battle.GameScreen;
import app.ui.HudOverlay;
import app.ui.SpriteSheet;
import app.util.Font;
import app.util.Graphics;
import app.util.MathUtil;

public class FloatingText extends BattleEffect {
   public static final byte STYLE_PLAIN = 1;
   public static final byte STYLE_BOLD = 2;
   public static final byte STYLE_ITALIC = 3;
   public static final byte STYLE_OUTLINE = 4;
   public static final byte STYLE_SHADOW = 5;
   /**
    * Shared by every instance: setup advances it before use, so the first text after start uses
    * entry 1, and it wraps back to 0 after entry 4.
    */
   public static int offsetIndex = 0;
   /**
    * Each pair is an x and y nudge added to the requested position; for example, a request at
    * (100, 50) with index 1 is drawn from (90, 45).
    */
   public static int[][] offsets = new int[][]{new int[]{-5, -10}, new int[]{-10, -5}, new int[]{-7, -5}, new int[]{7, 0}, new int[]{0, -7}};
   String text;
   int fontType;
   /**
    * Counts down a pause that holds velY at zero for five ticks in the animated rise.
    */
   int timer;
   Font font;
   Font outlineFont;
   boolean animated = false;

   /**
    * The position (0, 0) always counts as visible. Any other point is tested with a 20 by 20 box
    * whose top left is 10 left of and 20 above the requested point, not the offset one. A text
    * that fails the test is marked finished before its first tick.
    */
   public FloatingText(String text, int posX, int posY, int style) {
      this.finished = false;
      this.setup(text, posX, posY, style);
      int visible;
      if (posX == 0 && posY == 0) {
         visible = 1;
      } else if (GameScreen.isNearPlayer(posX - 10, posY - 20, 20, 20)) {
         visible = 1;
      } else {
         visible = 0;
      }

      if (visible == 0) {
         this.onComplete();
      }

   }

   /**
    * frameSet and angleIndex are stored only when a sheet is given, so a null sheet gives the same
    * effect as the four-argument constructor.
    */
   public FloatingText(String text, int posX, int posY, int style, SpriteSheet frameSet, int angleIndex) {
      this.finished = false;
      if (frameSet != null) {
         this.frameSetA = frameSet;
         this.angleIndex = angleIndex;
      }

      this.setup(text, posX, posY, style);
      int visible;
      if (posX == 0 && posY == 0) {
         visible = 1;
      } else if (GameScreen.isNearPlayer(posX - 10, posY - 20, 20, 20)) {
         visible = 1;
      } else {
         visible = 0;
      }

      if (visible == 0) {
         this.onComplete();
      }

   }

   @Override
   public void onComplete() {
      this.finished = true;
   }

   /**
    * Can be called again to reuse an instance, because it resets the timer, the phase flag and the
    * font. Setting done to true starts the fast rise phase that tick runs first.
    */
   public void setup(String text, int posX, int posY, int style) {
      this.animated = false;
      this.done = true;
      this.timer = 0;
      this.text = text;
      ++offsetIndex;
      if (offsetIndex > offsets.length - 1) {
         offsetIndex = 0;
      }

      this.posX = offsets[offsetIndex][0] + posX;
      this.posY = offsets[offsetIndex][1] + posY;
      this.fontType = style;
      this.font = Font.FontMetrics;
      this.outlineFont = null;
      // A negative style takes its font from the HUD. Non-negative values outside 1 to 5 keep
      // Font.FontMetrics.
      if (this.fontType < 0) {
         this.font = HudOverlay.fontFor(0, 0);
      } else {
         switch (style) {
            case 1:
               this.font = Font.PLAIN;
               break;
            case 2:
               this.font = Font.BOLD;
               break;
            case 3:
               this.font = Font.ITALIC;
               break;
            case 4:
               this.font = Font.OUTLINE;
               break;
            case 5:
               this.font = Font.SHADOW;
         }
      }

      // animated was set to false at the top of this method, so this takes the else branch: velY
      // is -2 and lifeTicks is between 15 and 20.
      if (this.animated) {
         this.velY = -MathUtil.randomInRange(8, 12);
         this.lifeTicks = MathUtil.randomInRange(24, 30);
      } else {
         this.velY = -2;
         this.lifeTicks = MathUtil.randomInRange(15, 20);
      }

   }

   @Override
   public void onDraw(Graphics g) {
      int offsetX;
      // With a sprite, the icon is drawn left of the text's centre, and offsetX moves the text
      // right by half a frame width so the two do not overlap.
      if (this.frameSetA != null) {
         offsetX = this.frameSetA.frameWidth / 2;
         int halfTextWidth = Font.FontMetrics.stringWidth(this.text) / 2;
         this.frameSetA.drawFromEnd(this.angleIndex, this.posX - halfTextWidth - 3, this.posY + 5, 0, 3, g);
      } else {
         offsetX = 0;
      }

      switch (this.fontType) {
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
            // For the numbered styles, a second font is drawn one pixel right and one pixel down
            // first, so the main text sits on top of it.
            if (this.outlineFont != null) {
               this.outlineFont.draw(g, this.text, this.posX + offsetX + 1, this.posY + 1, 2);
            }

            this.font.draw(g, this.text, this.posX + offsetX, this.posY, 2);
            break;
         default:
            this.font.draw(g, this.text, this.posX + offsetX, this.posY, 2);
      }

   }

   @Override
   public void tick() {
      // Whatever the phase, the text ends after 40 ticks.
      ++this.tickCount;
      if (this.tickCount > 40) {
         this.onComplete();
      }

      // Rise phase: with velY at -2, each tick lifts the text 5 pixels. tickCount is already 1 on
      // the first tick, so the phase ends after the fourth tick, for a jump of 20 pixels.
      if (this.done) {
         this.posY -= MathUtil.abs(this.velY) + 3;
         if (this.tickCount > 3) {
            this.done = false;
         }
      } else {
         // Drift phase: the text rises one pixel per tick until tickCount reaches lifeTicks.
         --this.posY;
         if (this.tickCount >= this.lifeTicks) {
            this.onComplete();
         }

         if (this.timer > 0) {
            --this.timer;
         }

         // In the animated case velY climbs by one per tick. When it reaches zero, the five-tick
         // timer holds it there before it keeps growing.
         if (this.animated && this.timer <= 0) {
            ++this.velY;
         }

         if (this.velY == 0 && this.timer == 0) {
            this.timer = 5;
         }
      }

   }
}
