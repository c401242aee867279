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
   public PlayerHero(final int n, final String s, final byte b, final byte b2, final int n2, final int n3) {
      // Always created with type 0, which makes the type 2 check in tryAttack false for this
      // class.
      super(n, (byte)0, s, b, b2, n2, n3, 10, 16);
      this.hitBox = this.createHitBox();
      this.setFacing(0);
      this.offsetX = 0;
      this.offsetY = 0;
      this.falling = false;
      this.knockedBack = false;
      this.jumping = false;
      this.attacking = false;
      this.isMainPlayer = false;
      this.setAnimation(0, 104);
      this.movePath.clear();
      this.hp = 10;
      this.maxHp = 10;
      this.look = n2;
      this.setActionFrames((short)0, (short)4, (short)5, (short)6, (short)3, (short)1);
      this.moveSpeed = 10;
      this.heightOffset = 0;
   }
   
   @Override
   public void update() {
      // Base update, movement and tick run before chase handling. Chase handling runs only while
      // alive.
      super.update();
      this.applyMovement(false, false);
      this.tick();
      
      if (!dead) {
    	  // A queued chase is taken only when none is active and strikes in the same update. A
    	  // finished chase is dropped, and the next one starts on a later update.
    	  if (currentChase == null) {
    		  checkAutoAttack();
    	  }
   	   
    	  if (currentChase != null) {
    		  if (currentChase.finished) {
    			  currentChase = null;
    		  } else {
    			  currentChase.strike();
    		  }
    	  }
      }
   }
   
   @Override
   public void paint(final Graphics graphics) {
	  this.drawEffects(graphics, heightOffset);
	  super.paint(graphics);
   }

   @Override
   public void act() {
      // When setFocus returns true the focus is confirmed; otherwise an attack is tried. The first
      // touch's drag flag is cleared either way.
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
   public void startMove(final Skill skill, final ObjectList list) {
      // A pending path is cut short: the actor jumps to the popped step and the rest of the path
      // is discarded.
      if (this.movePath.size() > 0) {
         this.currentStep = (Slot2) this.movePath.pop();
         this.posX = this.currentStep.column;
         this.posY = this.currentStep.row;
         if (!this.falling && !this.jumping) {
            this.setAnimation(0, 45);
         }
         this.offsetX = 0;
         this.offsetY = 0;
         this.pathing = false;
         this.stepping = true;
         this.frozen = false;
         this.movePath.clear();
      }
      if (this.currentChase != null) {
         this.currentChase.strike();
      }
      // The new chaser is only queued. checkAutoAttack starts it once no chase is active.
      this.chaseQueue.add(new TargetChaser(this, list, skill));
   }

   @Override
   public void onKeyEvent(final int n) {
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
      // No attack while a popup is active or blocking.
      if (this.canAttack && !GameManager.menuScreen.isActive() && !GameManager.menuScreen.isBlocking()) {
         if (this.type == 2) {
            this.specialAttack();
         }
         else {
            this.normalAttack();
         }
      }
   }

   @Override
   public void startAttack(final Skill skill, final ObjectList list) {
      this.skillRunner = new SkillRunner(skill, this, list);
      this.resetPathState();
      this.setAnimation(2, 105);
      this.attacking = true;
   }

   /**
    * Takes chasers in FIFO order from the head of chaseQueue.
    */
   public void checkAutoAttack() {
      if (this.chaseQueue.size() > 0) {
         this.currentChase = (TargetChaser) this.chaseQueue.get(0);
         this.resetPathState();
         this.chaseQueue.remove(0);
      }
   }
}
