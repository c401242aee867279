/*
 * Plain record for an item definition; each constructor fills a different subset of fields, and
 * the ones it skips keep their default zero or null.
 */
package game.entity;

public class ItemDef {
   public short id;
   public String title;
   public String desc;
   public byte type;
   public byte category;
   public byte grade;
   public short value;
   public short cost;
   public short bonus;

   public ItemDef(byte type, short id, short value) {
      this.type = type;
      this.id = id;
      this.value = value;
   }

   public ItemDef(short id, short value) {
      this.id = id;
      this.value = value;
   }

   public ItemDef(short id, short value, short cost, short bonus) {
      this.id = id;
      this.value = value;
      this.cost = cost;
      this.bonus = bonus;
   }

   /**
    * The byte id is widened to short, so ids here lie from -128 to 127.
    */
   public ItemDef(byte id, String name, String desc, byte category, byte grade) {
      this.id = id;
      this.title = name;
      this.desc = desc;
      this.category = category;
      this.grade = grade;
   }
}
