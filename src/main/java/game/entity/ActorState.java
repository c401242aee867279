package game.entity;

import app.util.ObjectList;
import game.effect.SpellEffect2;

/**
 * One hit on an actor, identified by id and type together: the damage, the hp left after it,
 * its hit effect types (pathX) with any prepared effects (items), and its trigger state.
 */
public class ActorState
{
   public int id;
   public byte type;
   public int damage;
   public int hpAfter;
   public boolean hidden;
   public boolean locked;
   public boolean triggered;
   public byte direction;
   public int[]         pathX;
   public int[]         pathY;
   public int[]         costs;
   public SpellEffect2[] items;
   /**
    * Set when this hit is the one that kills the actor: SkillEffect.removeIfDead then kills it
    * whatever its hp.
    */
   public boolean killed;
   /**
    * Set once SkillEffect.showHitEffects has shown this hit's effect types.
    */
   public boolean effectsShown;

   /**
    * Arrays start empty rather than null. A direction of -1 means no facing has been set.
    */
   public ActorState(final int id, final byte type) {
      this.direction = -1;
      this.pathX = new int[0];
      this.pathY = new int[0];
      this.costs = new int[0];
      this.items = new SpellEffect2[0];
      this.id = id;
      this.type = type;
      this.triggered = false;
   }

   public void setDamage(final int damage, final int hpAfter) {
      this.damage = damage;
      this.hpAfter = hpAfter;
   }

   /**
    * Only n == 1 with a positive damage sets triggered. Nothing here clears it.
    */
   public void trigger(final int n) {
      if (n == 1 && this.damage > 0) {
         this.triggered = true;
      }
   }

   public void setDirection(final byte direction) {
      this.direction = direction;
   }

   /**
    * Both id and type must match. Null entries are skipped, and null is returned when nothing
    * matches.
    */
   public static ActorState findById(final ObjectList list, final int n, final byte b) {
      for (int i = 0; i < list.size(); ++i) {
         final ActorState actorState = (ActorState)list.get(i);
         if (actorState != null && actorState.id == n && actorState.type == b) {
            return actorState;
         }
      }
      return null;
   }

   /**
    * n is a list index, not an actor id.
    */
   public static GameCharacter findRecord(final ObjectList list, final int n) {
      final ActorState actorState = (ActorState)list.get(n);
      if (actorState != null) {
         return GameCharacter.findActor(actorState.id, actorState.type);
      }
      return null;
   }
}
