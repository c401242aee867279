/*
 * Models a small pickup on the map that is launched with its own velocity, falls and settles, and
 * is collected when the player stands on it. Each update expires it after 60 seconds, then either
 * settles it under gravity or, while hunting with a followTarget, homes it onto that target and
 * removes it on arrival. When it rests on the player, update sends one pickup request through
 * CommandSender and then waits out a cooldown. paint picks the image by type: an animated
 * SpriteSheet for type 5, cached single images for types 4, 6 and some type 3, and the static
 * spriteSheet for other type 3.
 */
package game.entity;

import app.battle.GameScreen;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.ImageFrame;
import app.ui.SpriteSheet;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;
import app.util.SoundManager;

public class Creature extends GameCharacter {
   public SpriteSheet sprite2;
   public Image icon;
   /**
    * True from construction until the vertical speed has climbed back to zero in moveTowardTarget;
    * until then homing does not start.
    */
   boolean spawning2;
   public boolean hunting;
   /**
    * Shared by every instance; it is read in paint but not assigned in this class.
    */
   public static SpriteSheet spriteSheet;
   int idleTicks3 = 0;
   int lastStep = -1;
   /**
    * Counts updates since the pickup request went out; reset to 0 together with attacked.
    */
   int cooldown;
   byte variant;
   byte level2;
   /**
    * Absolute deadline on the GameManager.lastTimeMillis clock; update removes the object once
    * that clock passes it.
    */
   long expireTime;
   /**
    * Countdown used only while hunting with no followTarget; it drives the blinking before
    * removal.
    */
   int lifeTicks;
   byte subType;
   byte layer;
   // Set when the pickup request has gone out; blocks another one for 41 updates.
   boolean attacked;

   public Creature(byte type, short id, String name, int x, int y, int velX, int velY, short templateId, byte subType, byte variant, byte level2, byte extra) {
      this.type = type;
      this.id = id;
      this.name = name;
      this.variant = variant;
      this.level2 = level2;
      this.setPosition(x, y);
      this.height = 25;
      this.width = 25;
      this.templateId = templateId;
      this.subType = subType;
      // A negative velocity means no launch speed was given, so a random sideways speed and an
      // upward speed of 5 to 7 are chosen instead.
      if (velX < 0) {
         this.velX = MathUtil.randomSignedInRange(1, 3);
      } else {
         this.velX = velX;
      }

      if (velY < 0) {
         this.velY = -MathUtil.randomInRange(5, 7);
      } else {
         this.velY = velY;
      }

      this.speed = 16;
      // Sets the lifetime to 60 seconds from the last frame time, not from the system clock.
      this.expireTime = GameManager.lastTimeMillis + 60000L;
      this.hunting = false;
      this.lifeTicks = 20;
      this.frame = 0;
      this.spawning2 = true;
      // Type 5 is larger and animates from a sheet chosen by its templateId; every other type
      // loads sheet 129, which paint uses as the water overlay for type 3.
      if (type == 5) {
         this.height = 30;
         this.width = 30;
         this.sprite2 = new SpriteSheet(this.templateId);
      } else {
         this.sprite2 = new SpriteSheet(129);
      }

      this.icon = null;
      this.layer = 3;
   }

   /**
    * Clamps the spawn point to a 48-pixel margin inside the map, then adds a random horizontal
    * offset and lifts it 10 pixels. With x = 10 and a right edge of 500, x becomes 48 before the
    * offset.
    */
   public void setPosition(int x, int y) {
      if (x < 48) {
         x = 48;
      }

      if (x > GameManager.bounds.right - 48) {
         x = GameManager.bounds.right - 48;
      }

      if (y < 48) {
         y = 48;
      }

      if (y > GameManager.bounds.bottom - 48) {
         y = GameManager.bounds.bottom - 48;
      }

      this.posX = x + MathUtil.nonZeroRandom(5);
      this.posY = y - 10;
   }

   public void setIcon(Image icon) {
      this.icon = icon;
   }

   /**
    * Runs only while hunting; before homing it first lets the launch arc finish.
    */
   public void moveTowardTarget() {
      if (!this.spawning2) {
         this.targetX = this.followTarget.posX;
         this.targetY = this.followTarget.posY - this.followTarget.height + 10;
         // dy holds the horizontal gap and dx the vertical one; each is nudged from 0 to 1 so the
         // step on that axis is at least one pixel.
         int dy = this.targetX - this.posX;
         int dx = this.targetY - this.posY;
         if (dx == 0) {
            dx = 1;
         }

         if (dy == 0) {
            dy = 1;
         }

         // distance is the number of steps at speed 16, at least 1. For a gap of 40 across and -30
         // down with a length of 50, distance is 3 and the step is 13 and -10.
         int distance = GameCharacter.length(dy, dx) / this.speed;
         if (distance == 0) {
            distance = 1;
         }

         this.velX = dy / distance;
         this.velY = dx / distance;
         // The step is clipped to the remaining gap so the final step lands exactly on the target.
         if (MathUtil.abs(this.velX) > MathUtil.abs(dy)) {
            this.velX = dy;
         }

         if (MathUtil.abs(this.velY) > MathUtil.abs(dx)) {
            this.velY = dx;
         }

         // A step equal to the whole gap means this move arrives, so the object is removed; type 5
         // also plays a sound for the main player and shows its name with its sprite above the
         // target.
         if (this.velX == dy && this.velY == dx) {
            this.removed = true;
            if (this.type == 5) {
               if (this.followTarget.isMainPlayer) {
                  SoundManager.playSound(-1, -1, 40, SoundManager.currentSound);
               }

               GameScreen.addMessageWithIcon(this.name + "", this.followTarget.posX, this.followTarget.posY - this.followTarget.height, (byte)4, this.sprite2, 1);
            }
         }
      } else {
         // Counts the upward launch speed back up by one per update; spawning ends only when it
         // reaches exactly zero.
         this.velY++;
         if (this.velY == 0) {
            this.spawning2 = false;
         }
      }
   }

   @Override
   public void onEvent(int event) {
   }

   @Override
   public void update() {
      if (!this.removed) {
         if (GameManager.lastTimeMillis - this.expireTime > 0L) {
            this.removed = true;
         }

         this.clampToMap();
         // Refreshes the cached map and camera references in case the screen swapped them since
         // the last update.
         if (this.tileMap != GameManager.bounds) {
            this.tileMap = GameManager.bounds;
         }

         if (this.camera != GameScreen.camera) {
            this.camera = GameScreen.camera;
         }

         this.frame++;
         if (this.hunting) {
            if (this.followTarget != null) {
               this.moveTowardTarget();
            } else {
               // With lifeTicks starting at 20 and decremented first, temp is always 1, so
               // visibility flips every update until removal after 20 updates.
               this.lifeTicks--;
               if (this.lifeTicks <= 0) {
                  this.removed = true;
               } else {
                  int temp = this.lifeTicks / 10;
                  if (temp < 1) {
                     temp = 1;
                  }

                  if (GameManager.frameCounter % temp == 0) {
                     this.visible = !this.visible;
                  }
               }
            }
         } else {
            // Horizontal drift stops on a blocked or water tile.
            if (GameManager.bounds.isBlocked(this.posX, this.posY) || GameManager.bounds.isLiquidAt(this.posX, this.posY)) {
               this.velX = 0;
            }

            this.checkGround();
            // Gravity acts only while it falls: applyGravity lands it on the row below, so at
            // rest on the ground it would sink a row each update.
            if (this.falling) {
               this.applyGravity(this.posX, this.posY, this.width, this.height);
            }
            this.checkWater();
         }

         // Faces direction 0 when still or moving right, 2 when moving left.
         if (this.velX >= 0) {
            this.setDirection(0);
         } else {
            this.setDirection(2);
         }

         // A request is sent only when it is at rest, not already waiting, still present, under
         // the player and no captcha or lucky draw is open.
         if (this.velX == 0 && this.velY == 0 && !this.attacked && !this.removed && this.overlaps(GameScreen.player) && !GameScreen.player.captchaActive && !GameScreen.player.luckyDrawActive) {
            // During an initialized screen, a type 3 with level2 of -1 sends nothing but still
            // enters the cooldown.
            if (GameScreen.initialized && this.type == 3) {
               if (this.level2 != -1) {
                  CommandSender.getInstance().sendDropItem((short)this.id);
               }
            } else {
               CommandSender.getInstance().sendDropItem((short)this.id);
            }

            this.attacked = true;
         }

         // Moves after the pickup check, so the check sees the position from before this update's
         // move.
         this.moveBy(this.velX, this.velY);
         if (this.attacked) {
            this.cooldown++;
            if (this.cooldown > 40) {
               this.attacked = false;
               this.cooldown = 0;
            }
         }
      }
   }

   /**
    * A set icon always wins; otherwise types 4, 6 and type 3 with level2 of -1 fetch from their
    * SpriteCache groups, and every other case returns null.
    */
   public ImageFrame getSprite() {
      return (this.icon == null
         ? (
            this.type == 4
               ? SpriteCache.getSpriteEntry((byte)2, (short)this.templateId, SpriteCache.cacheGroup2000)
               : (
                  this.type == 6
                     ? SpriteCache.getSpriteEntry((byte)9, (short)this.templateId, SpriteCache.cacheGroup9000)
                     : (this.type == 3 && this.level2 == -1 ? SpriteCache.getSpriteEntry((byte)3, (short)this.templateId, SpriteCache.cacheGroup3000) : null)
               )
         )
         : new ImageFrame(this.icon));
   }

   @Override
   public void paint(Graphics g) {
      // Draws only when visible and either near the player or forced.
      if (this.visible && (GameScreen.isNearPlayer(this.posX - this.width / 2, this.posY - this.height, this.width, this.height) || this.forceDraw)) {
         if (this.type == 5) {
            this.sprite2.drawFromStart(this.frame / 2 % this.sprite2.frameCount, this.posX + this.drawOffsetX, this.posY + this.drawOffsetY, 0, 33, g);
         }

         if (this.type == 4 || this.type == 6) {
            ImageFrame sprite = this.getSprite();
            if (sprite.image != null) {
               // Adopts the image's size as the hitbox once it is known, so overlaps in update
               // matches the drawn image.
               if (this.height != Image.getHeight(sprite.image.data)) {
                  this.width = Image.getWidth(sprite.image.data);
                  this.height = Image.getHeight(sprite.image.data);
               }

               g.drawImage(sprite.image, this.posX + this.drawOffsetX, this.posY + this.drawOffsetY + 2, 33);
            }
         }

         if (this.type == 3) {
            if (this.level2 == -1) {
               ImageFrame sprite = this.getSprite();
               if (sprite.image != null) {
                  if (this.height != Image.getHeight(sprite.image.data)) {
                     this.width = Image.getWidth(sprite.image.data);
                     this.height = Image.getHeight(sprite.image.data);
                  }

                  g.drawImage(sprite.image, this.posX + this.drawOffsetX, this.posY + this.drawOffsetY + 2, 33);
               }
            } else {
               int movement = this.variant == 3 ? 0 : 4;
               // The frame index is movement plus half of (frame / 2 modulo frameCount); with
               // frameCount 4 and frame 10 that is 4 + 1 / 2 = 4.
               spriteSheet.drawFromEnd(movement + this.frame / 2 % spriteSheet.frameCount / 2, this.posX + this.drawOffsetX, this.posY + this.drawOffsetY, 0, 33, g);
               // On a blocked or water tile, an overlay alternates frames level2*2 and level2*2+1
               // every 3 updates.
               if ((GameManager.bounds.isBlocked(this.posX, this.posY) || GameManager.bounds.isLiquidAt(this.posX, this.posY)) && this.sprite2 != null) {
                  int tmpFrames = this.level2 * 2;
                  this.sprite2.drawFromStart(tmpFrames + this.frame / 3 % 2, this.posX + this.drawOffsetX - 1, this.posY + this.drawOffsetY, 0, 33, g);
               }
            }
         }
      }
   }

   @Override
   public void resetMotion() {
      super.resetMotion();
   }
}
