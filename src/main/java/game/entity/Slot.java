package game.entity;

/**
 * A small position entry with x, y and a layer byte.
 */
public class Slot {
   public short x;
   public short y;
   public byte layer;
}
