/*
 * Draws and tracks one on-screen button: a shared background image (normal, focus or cooldown)
 * with an icon on top, chosen by what is bound to it. With nothing bound it shows a frame of its
 * own sprite; bindSource binds an inventory item or a skill, which then takes over the icon and,
 * for skills, the disabled state. loadImages must run before the first paint, because paint reads
 * the static images' data to size the button. On each frame updateState sets pressed from touch 0,
 * and paint then draws the pressed look one pixel down and right.
 */
package app.ui;

import app.battle.GameScreen;
import app.skill.Skill;
import app.skill.Skill2;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import game.entity.DamageNumber;
import game.entity.GameItem2;
import game.entity.InventoryManager;
import app.game.GameManager;

public class ActionButton {

    /**
     * The three backgrounds are static, so every button shares one set and loadImages replaces
     * them for all of them.
     */
    public static Image normalImage;
    public static Image focusImage;
    public static Image cooldownImage;
    public SpriteSheet sprite;
    public SpriteSheet altSprite;
    public byte frame;
    public int x;
    public int y;
    public int imgWidth;
    public int imgHeight;
    public boolean pressed;
    public boolean disabled;
    public Skill skill;
    public GameItem2 item;
    public boolean busyHighlight;

    public static void loadImages() {
          String folder = "btn_icon";
          // Only a screen wider than tall, not a tablet, and where canShowMenu is false gets the
          // btn_icon_hd set; every other case keeps btn_icon.
          if(GameManager.screenWidth > GameManager.screenHeight && !GameManager.isTablet() && !GameManager.canShowMenu()) {
             folder = "btn_icon_hd";
          }

          normalImage = Image.load("/interface/" + folder + "/btn_0.png");
          focusImage = Image.load("/interface/" + folder + "/btn_focus_0.png");
          cooldownImage = Image.load("/interface/" + folder + "/btn_cooldown_0.png");

    }

    /**
     * setSprites takes the first hit size from the sprite frame; the first paint that draws
     * something replaces it with the background size.
     */
    public ActionButton(int xIn, int yIn, byte frameIn, SpriteSheet spriteIn, SpriteSheet altSpriteIn, boolean busyHighlightIn) {
       this.x = xIn;
       this.y = yIn;
       this.setSprites(frameIn, spriteIn, altSpriteIn);
       this.pressed = false;
       this.setDisabled(false);
       this.busyHighlight = busyHighlightIn;
       this.skill = null;
       this.item = null;
    }

    public void updateState() {
        // pressed holds only while touch 0 is down inside the rectangle; lifting the touch or
        // moving it out clears it on the next call.
        if(GameManager.isPointInRect(this.x, this.y, this.imgWidth, this.imgHeight, 0) && GameManager.touchDown[0]) {
           if(GameManager.touchDown[0]) {
              this.setPressed(true);
           }
        } else {
           this.setPressed(false);
        }
    }

    public void setLocation(int xIn, int yIn) {
        this.x = xIn;
        this.y = yIn;
    }

    public void clearTarget() {
        this.item = null;
        this.skill = null;
    }

    public void setSprites(byte frameIn, SpriteSheet spriteIn, SpriteSheet altSpriteIn) {
        this.frame = frameIn;
        this.sprite = spriteIn;
        this.altSprite = altSpriteIn;
        if(spriteIn != null) {
           this.imgWidth = spriteIn.frameWidth;
           this.imgHeight = spriteIn.frameHeight;
        }

    }

    /**
     * Both checks can run: when slot and entity are both set the item wins, since its branch runs
     * second and clears skill; when both are null the old binding stays.
     */
    public void bindSource(InventoryManager inv) {
        if(inv.slot != null) {
           this.skill = inv.slot;
           this.item = null;
        }

        if(inv.entity != null) {
           this.item = inv.entity;
           this.skill = null;
        }

    }

    public void setPressed(boolean flag) {
       this.pressed = flag;
    }

    public void setDisabled(boolean flag) {
       this.disabled = flag;
    }

    public void paint(Graphics g) {
       byte offset = 0;
       try {
          int i;
          if (this.skill == null && this.item == null) {
             Image background = normalImage;
             SpriteSheet fontOffset = this.sprite;
             // With nothing bound and no sprite, paint draws nothing and leaves the size as it
             // was.
             if (fontOffset != null) {
                // The hit size is taken from the normal image before the background is swapped, so
                // it stays that size even when focus or cooldown is drawn.
                this.imgWidth = Image.widthOf(background.data);
                this.imgHeight = Image.heightOf(background.data);
                if (this.busyHighlight && GameScreen.player.isBusy()) {
                   background = cooldownImage;
                }

                // Disabled shows the cooldown image just as a busy player does, and it also blocks
                // the pressed look below.
                if (this.disabled) {
                   background = cooldownImage;
                }

                if (this.pressed && !this.disabled) {
                   background = focusImage;
                   if (fontOffset != null) {
                      // altSprite must be set for a button that can be pressed, since the icon is
                      // then drawn from it.
                      fontOffset = this.altSprite;
                   }

                   offset = 1;
                }

                // The icon goes at the button centre plus the press offset: for x 10, width 40 and
                // pressed, i is 10 + 20 + 1 = 31.
                i = this.x + this.imgWidth / 2 + offset;
                int centerY = this.y + this.imgHeight / 2 + offset;
                g.drawImage(background, this.x + offset, this.y + offset, 0);
                fontOffset.drawFromEnd(this.frame, i, centerY, 0, 3, g);
             }
          } else {
             Image background;
             if (this.item != null) {
                background = normalImage;
                if (this.busyHighlight && GameScreen.player.isBusy()) {
                   background = cooldownImage;
                }

                // Unlike the skill case, the item case sizes itself after the busy swap, so it
                // uses the cooldown image when the player is busy.
                this.imgWidth = Image.widthOf(background.data);
                this.imgHeight = Image.heightOf(background.data);
                if (this.pressed && !this.disabled) {
                   background = focusImage;
                   offset = 1;
                }

                g.drawImage(background, this.x + offset, this.y + offset, 0);
                this.item.drawItem(g, this.x + offset, this.y + offset, this.imgWidth, false, true);
             } else if (this.skill != null) {
                background = normalImage;
                this.imgWidth = Image.widthOf(background.data);
                this.imgHeight = Image.heightOf(background.data);
                // disabled is recomputed on every paint from whether this skill's state is empty,
                // so a setDisabled call from elsewhere does not last for a skill button.
                DamageNumber skillState = DamageNumber.getOrCreate(this.skill.skillId);
                if (skillState.isEmpty()) {
                   this.setDisabled(false);
                } else {
                   this.setDisabled(true);
                }

                // i picks the icon variant passed to drawIconById: 4 normally, 5 when disabled or
                // pressed.
                i = 4;
                if (this.disabled) {
                   background = cooldownImage;
                   i = 5;
                }

                // && binds tighter than ||, so a busy player gives the cooldown image whatever
                // busyHighlight is, while the cooldown-timer test counts only with busyHighlight.
                if (this.busyHighlight && GameScreen.player.cooldownTimer < this.skill.cooldown || GameScreen.player.isBusy()) {
                   background = cooldownImage;
                }

                if (this.pressed && !this.disabled) {
                   background = focusImage;
                   i = 5;
                   offset = 1;
                }

                // Whenever canCast returns false, the cooldown image is drawn, overriding the focus
                // and normal looks.
                g.drawImage(!GameScreen.player.canCast(this.skill) ? cooldownImage : background, this.x + offset, this.y + offset, 0);
                Skill2.drawIconById(g, (byte)i, this.x + offset, this.y + offset, this.imgWidth, this.skill.range);
                // The skill state is drawn at the unshifted position, so it does not move with the
                // press offset.
                skillState.draw(g, this.x, this.y, this.imgWidth);
             }
          }
       } catch (Exception e) {
          // Any exception while painting is logged and the rest of this button is skipped; the
          // caller's frame goes on.
          Log.log("err paintbutton: " + e.toString());
       }

    }
}
