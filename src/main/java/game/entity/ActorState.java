package game.entity;

import app.util.ObjectList;
import game.effect.SpellEffect2;

/**
 * Position, facing and path arrays of one actor, identified by id and type together.
 */
public class ActorState
{
   public int id;
   public byte type;
   public int posX;
   public int posY;
   public boolean hidden;
   public boolean locked;
   public boolean triggered;
   public byte direction;
   public int[]         pathX;
   public int[]         pathY;
   public int[]         costs;
   public SpellEffect2[] items;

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

   public void setPosition(final int posX, final int posY) {
      this.posX = posX;
      this.posY = posY;
   }

   /**
    * Only n == 1 with a positive posX sets triggered. Nothing here clears it.
    */
   public void trigger(final int n) {
      if (n == 1 && this.posX > 0) {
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
         return GameCharacter.find(actorState.id, actorState.type);
      }
      return null;
   }
}
