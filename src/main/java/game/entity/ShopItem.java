/*
 * Plain record for a shop entry, built with either a name, kind and level or a price range, plus a
 * lookup into GameItem2.effectTypes.
 */
package game.entity;

public class ShopItem {
   public short id;
   public short min;
   public short max;
   public String name;
   public byte kind;
   public byte level;

   public ShopItem(short id, String name, byte kind, byte level) {
      this.id = id;
      this.name = name;
      this.kind = kind;
      this.level = level;
   }

   public ShopItem(short id, short lowPrice, short highPrice) {
      this.id = id;
      this.min = lowPrice;
      this.max = highPrice;
   }

   /**
    * Linear scan that returns the first position whose id matches, or -1 when none does.
    */
   public static int indexOfType(int id) {
      int index = -1;

      for (int i = 0; i < GameItem2.effectTypes.length; i++) {
         if (GameItem2.effectTypes[i].id == id) {
            return i;
         }
      }

      return index;
   }
}
