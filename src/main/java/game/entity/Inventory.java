/*
 * Holds one item-like record with stats, a rank and lists of ItemSlot entries, and sorts those
 * entries in place. Its static helpers ignore the instance and instead search or edit the ItemSlot
 * entries of GameScreen.player.guildInfo, returning null or doing nothing when that is absent.
 * describeKind turns the TYPE constants into display strings.
 */
package game.entity;

import app.battle.GameScreen;
import app.ui.Strings;
import app.util.MathUtil;
import app.util.ObjectList;

public class Inventory {
   public static final byte TYPE_NONE = -1;
   public static final byte TYPE_MELEE = 0;
   public static final byte TYPE_RANGED = 1;
   public static final byte TYPE_MAGIC = 2;
   public static final byte TYPE_SUMMON = 3;
   public int typeId;
   public String name;
   public String description;
   public int power;
   public String label = "";
   public int stock;
   public int cooldown;
   public int slot;
   public int price;
   public int durability;
   public int weight;
   public byte tier = -1;
   public byte rank = 1;
   public ObjectList entries = new ObjectList();
   public ObjectList chatList = new ObjectList();
   public ObjectList historyList = new ObjectList();
   /**
    * Only replaced through setBackup; no method here reads it.
    */
   ObjectList backup = new ObjectList();

   public Inventory() {
   }

   public Inventory(int typeId, String name, String description, byte rank) {
      this.typeId = typeId;
      this.name = name;
      this.description = description;
      this.rank = rank;
   }

   public void setStats(String label, short power, int stock, int cooldown, short slot, short price, int durability) {
      this.label = label;
      this.power = power;
      this.stock = stock;
      this.cooldown = cooldown;
      this.slot = slot;
      this.price = price;
      this.durability = durability;
   }

   public void setRank(byte rank) {
      this.rank = rank;
   }

   /**
    * Writes the static Player.hotKeyPage; it has no effect on any Inventory instance.
    */
   public static void setDefaultFlag(byte hotKeyPage) {
      Player.hotKeyPage = hotKeyPage;
   }

   /**
    * Stores the given list itself, so later sorts reorder the caller's list too.
    */
   public void setEntries(ObjectList entries) {
      this.entries = entries;
   }

   public void setBackup(ObjectList backup) {
      this.backup = backup;
   }

   /**
    * Selection sort, highest hp first: each pass scans from the end for the largest hp and swaps
    * it to position i. Entries 3, 9, 5 become 9, 5, 3. A null on either side skips that
    * comparison.
    */
   public void sortByPriority() {
      int count = this.entries.size();

      for (int i = 0; i < count - 1; i++) {
         int maxIndex = i;

         for (int point = count - 1; point > i; point--) {
            ItemSlot left = (ItemSlot)this.entries.get(maxIndex);
            ItemSlot right = (ItemSlot)this.entries.get(point);
            if (left != null && right != null) {
               maxIndex = right.hp > left.hp ? point : maxIndex;
            }
         }

         if (maxIndex != i) {
            MathUtil.exchange(this.entries, i, maxIndex);
         }
      }
   }

   /**
    * Bubble sort by ascending mode; equal modes keep their order because only strictly greater
    * ones swap. Modes 2, 0, 1 become 0, 1, 2.
    */
   public void sortByOrder() {
      int count = this.entries.size();

      for (int i = 0; i < count; i++) {
         for (int j = 1; j < count - i; j++) {
            ItemSlot left = (ItemSlot)this.entries.get(j - 1);
            ItemSlot right = (ItemSlot)this.entries.get(j);
            if (left != null && right != null && left.mode > right.mode) {
               MathUtil.exchange(this.entries, j - 1, j);
            }
         }
      }
   }

   /**
    * Matches on owner, so a typeId of -1 never matches; the first match wins.
    */
   public static ItemSlot findById(int typeId) {
      if (GameScreen.player.guildInfo != null) {
         for (int i = 0; i < GameScreen.player.guildInfo.entries.size(); i++) {
            ItemSlot temp = (ItemSlot)GameScreen.player.guildInfo.entries.get(i);
            if (temp.owner != -1 && temp.owner == typeId) {
               return temp;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Compares the label exactly and returns the first match.
    */
   public static ItemSlot findByName(String type) {
      if (GameScreen.player.guildInfo != null) {
         for (int i = 0; i < GameScreen.player.guildInfo.entries.size(); i++) {
            ItemSlot temp = (ItemSlot)GameScreen.player.guildInfo.entries.get(i);
            if (type.compareTo(temp.label) == 0) {
               return temp;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Removes only the first entry whose label matches; later duplicates stay.
    */
   public static void removeByName(String name) {
      if (GameScreen.player.guildInfo != null) {
         for (int i = 0; i < GameScreen.player.guildInfo.entries.size(); i++) {
            ItemSlot temp = (ItemSlot)GameScreen.player.guildInfo.entries.get(i);
            if (temp.label.compareTo(name) == 0) {
               GameScreen.player.guildInfo.entries.remove(i);
               return;
            }
         }
      }
   }

   /**
    * Returns the first entry with mode 0, the first one that the ascending sortByOrder places at
    * the front.
    */
   public ItemSlot findFirstIdle() {
      for (int i = 0; i < this.entries.size(); i++) {
         ItemSlot temp = (ItemSlot)this.entries.get(i);
         if (temp.mode == 0) {
            return temp;
         }
      }

      return null;
   }

   /**
    * Any kind outside -1 to 3 yields an empty string.
    */
   public static String describeKind(byte kind) {
      return kind == 0
         ? Strings.KIND_MELEE
         : (
            kind == 1
               ? Strings.KIND_RANGED
               : (
                  kind == 2
                     ? Strings.KIND_MAGIC
                     : (kind == -1 ? Strings.KIND_NONE : (kind == 3 ? Strings.KIND_SUMMON : ""))
               )
         );
   }
}
