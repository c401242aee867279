package game.effect;

import game.entity.Slot;

/**
 * A holder for an array of Slot position entries.
 */
public class Sprites {
   public Slot[] sprites;
}
