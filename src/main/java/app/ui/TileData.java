/*
 * Holds three arrays, flags and x and y offsets, with no code tying their lengths together.
 */
package app.ui;

public class TileData {

   public byte[] flags;
   public short[] xOffsets;
   public short[] yOffsets;
}
