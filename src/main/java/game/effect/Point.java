/*
 * A plain position record used as a path point and as a target node. PathWalker uses pathIndex as
 * the link to another point and state -1 as the unclaimed or thick-stroke mark.
 */
package game.effect;

public class Point {
   public int tileId = -1;
   public int tileIndex = -1;
   public int cost;
   public byte flags;
   public int posX;
   public int posY;
   public byte pathIndex;
   public byte animFrame = 0;
   public short state = -1;

   public Point() {
   }

   public Point(int posX, int posY) {
      this.posX = posX;
      this.posY = posY;
   }

   public Point(int posX, int posY, int pathIndex) {
      this.posX = posX;
      this.posY = posY;
      this.pathIndex = (byte)pathIndex;
   }
}
