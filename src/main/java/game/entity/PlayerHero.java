/*
 * A character actor that can be touched or selected: a touch either confirms it as the player's
 * focus or tries to open a menu for it. Incoming skill events are queued as TargetChaser objects.
 * update takes them one at a time and strikes with the current one each frame until it reports
 * finished, and onOverlayDone starts a SkillRunner in an attack pose. pushEvent snaps any pending
 * walk to its end before queueing, so the actor stands at its final spot when the chase begins.
 */
package game.entity;

import app.battle.GameScreen;
import app.game.GameManager;
import app.skill.Skill;
import app.skill.SkillRunner;
import app.skill.TargetChaser;
import app.ui.Slot2;
import app.util.Graphics;
import app.util.ObjectList;

public class PlayerHero extends GameCharacter {
   // Touch box around the feet anchor: left and top offsets, width and height.
   public int[] hitBox;
   // Name colour passed to paintCharacter.
   public int heightOffset;
   // Cleared to keep the actor from being attacked or opened.
   public boolean selectable = true;

   public PlayerHero(final int id, final String name, final byte job, final byte gender, final int posX, final int posY) {
      super(id, (byte)0, name, job, gender, posX, posY, 10, 16);
      this.hitBox = this.createHitBox();
      this.setDirection(0);
      this.drawOffsetX = 0;
      this.drawOffsetY = 0;
      this.falling = false;
      this.stopped = false;
      this.jumping = false;
      this.attacking = false;
      this.isMainPlayer = false;
      this.setState(0, 104);
      this.moveQueue.clear();
      this.hp = 10;
      this.maxHp = 10;
      this.homeX = posX;
      this.setParts((short)0, (short)4, (short)5, (short)6, (short)3, (short)1);
      this.speed = 10;
      this.heightOffset = 0;
   }
   
   @Override
   public void update() {
      super.update();
      this.processMoveQueue(false, false);
      this.updateAction();
      
      // Dead actors take no queued chase. When none is active the next one is taken from the
      // queue, and it strikes in the same frame it was taken.
      if (!dead) {
    	  if (chaser == null) {
    		  checkAutoAttack();
    	  }
   	   
    	  if (chaser != null) {
    		  // A finished chaser is dropped here, and the next queued one starts on the following
    		  // frame.
    		  if (chaser.finished) {
    			  chaser = null;
    		  } else {
    			  chaser.strike();
    		  }
    	  }
      }
   }
   
   @Override
   public void paint(final Graphics graphics) {
	  this.paintCharacter(graphics, heightOffset);
	  super.paint(graphics);
   }

   @Override
   public void onEnter() {
      // When setFocus accepts this actor, the drag flag for touch 0 is cleared before the focus is
      // confirmed; otherwise the touch acts as an attack request.
      if (GameScreen.player.setFocus(this)) {
         GameManager.touchDragged[0] = false;
         GameScreen.player.confirmFocus();
      }
      else {
         this.tryAttack();
         GameManager.touchDragged[0] = false;
      }
   }

   @Override
   public void pushEvent(final Skill skill, final ObjectList list) {
      // A pending path is cut short: the actor jumps to the last step and the rest of the path
      // is discarded.
      if (this.moveQueue.size() > 0) {
         this.moveStep = (Slot2) this.moveQueue.get(this.moveQueue.size() - 1);
         this.posX = this.moveStep.column;
         this.posY = this.moveStep.row;
         if (!this.falling && !this.jumping) {
            this.setState(0, 45);
         }
         this.drawOffsetX = 0;
         this.drawOffsetY = 0;
         this.moving = false;
         this.requeueMove = true;
         this.frozen = false;
         this.moveQueue.clear();
      }
      if (this.chaser != null) {
         this.chaser.strike();
      }
      this.chaseQueue.add(new TargetChaser(this, list, skill));
   }

   @Override
   public void handleInput(final int n) {
      // On an actor that setFocus rejects, key code 10 acts as tryAttack and any other key cancels
      // the focus.
      if (GameScreen.player.setFocus(this)) {
         GameScreen.player.handleFocusKey(n);
      }
      else if (n == 10) {
         this.tryAttack();
      }
      else {
         GameScreen.player.cancelFocus();
      }
   }

   @Override
   public void tryAttack() {
      // Nothing opens while the menu screen is accepting input or busy, or when selectable is
      // cleared; type 2 gets the talk menu and every other type gets the player menu.
      if (this.selectable && !GameManager.menuScreen.acceptingInput && !GameManager.menuScreen.busy) {
         if (this.type == 2) {
            this.openTalkMenu();
         }
         else {
            this.openPlayerMenu();
         }
      }
   }

   @Override
   public void onOverlayDone(final Skill skill, final ObjectList list) {
      this.skillRunner = new SkillRunner(skill, this, list);
      this.resetMotion();
      this.setState(2, 105);
      this.attacking = true;
   }

   public int[] createHitBox() {
      // The box is centred on x and extends upward from the anchor: width 10 and height 16 give
      // {-5, -16, 10, 16}.
      return new int[]{-this.width / 2, -this.height, this.width, this.height};
   }

   public void checkAutoAttack() {
      // The queue is first-in first-out: index 0 is taken, then removed.
      if (this.chaseQueue.size() > 0) {
         this.chaser = (TargetChaser) this.chaseQueue.get(0);
         this.resetMotion();
         this.chaseQueue.remove(0);
      }
   }
}
