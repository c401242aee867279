package game.entity;

import app.protocol2.CommandSender;
import app.ui.Bounds;
import app.ui.LightningEffect;
import app.ui.SaveData;
import app.ui.TileData;
import app.util.Image;
import app.util.MathUtil;
import app.util.ObjectList;
import java.io.DataInputStream;

/**
 * Holds monster definitions read from a binary stream, plus fixed per-kind byte tables. loadAll
 * reads one record after another, builds an instance for each and publishes the whole list to
 * GameCharacter.allInfo. If there is no stream, it asks the server for data set 4 instead. The
 * constructor parses the comma-separated stats text, of which only the first value is kept as the
 * rank. The static helpers group kind codes from 0 to 8.
 */
public class MonsterInfo {
   public static final byte TYPE_ZERO = 0;
   public static final byte TYPE_ONE = 1;
   public static final byte TYPE_TWO = 2;
   public static final byte KIND_ZERO = 0;
   public static final byte KIND_ONE = 1;
   public static final byte KIND_TWO = 2;
   public static final byte KIND_THREE = 3;
   public static final byte KIND_FOUR = 4;
   public static final byte KIND_FIVE = 5;
   public static final byte KIND_SIX = 6;
   public static final byte KIND_SEVEN = 7;
   public static final byte KIND_EIGHT = 8;
   /**
    * One count per kind from 0 to 8, indexed by kind.
    */
   public static final int[] slotCounts = new int[]{4, 4, 4, 6, 3, 7, 5, 8, 4};
   public static byte[][] tableForFour = new byte[][]{{0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}, {2, 2, 2, 2}, {2, 2}, {0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}, {0, 1}};
   public static byte[][] tableDefault = new byte[][]{{0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}, {0, 0, 2, 2, 2, 2}, {3, 3, 3, 3}, {3, 3}, {0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}, {0, 1}};
   public static byte[][] tableForSix = new byte[][]{{0, 0, 0, 1, 1, 1}, {2, 2, 2, 1, 1, 1}, {0, 0, 3, 3, 3, 3}, {4, 4, 4, 4}, {4, 4}, {2, 2, 2, 1, 1, 1}, {2, 2, 2, 1, 1, 1}, {2, 1}};
   public static byte[][] tableForThree = new byte[][]{{0, 0, 0, 1, 1, 1}, {2, 2, 1, 1, 3, 3}, {2, 2, 4, 4, 3, 3}, {5, 5, 5, 5}, {5, 5}, {0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}, {0, 1}};
   public static byte[][] tableForFive = new byte[][]{{1, 1, 1, 3, 3, 3}, {0, 0, 1, 1, 2, 2, 3, 3}, {4, 4, 5, 5, 5}, {6, 6, 6, 6}, {6, 6}, {0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}, {0, 1}};
   public static byte[][] tableForSeven = new byte[][]{{0, 0, 0, 1, 1, 1}, {1, 1, 2, 2, 3, 3, 4, 4}, {5, 5, 6, 6, 6}, {7, 7, 7, 7}, {7, 7}, {2, 2, 2, 4, 4, 4}, {2, 2, 2, 4, 4, 4}, {2, 4}};
   public static byte[][] tableForEight = new byte[][]{{0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}, {2, 2, 2, 2}, {2, 2, 2, 2}, {3, 3}, {0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}, {0, 0, 0, 1, 1, 1}};
   public short rank;
   public Image[] items;
   public Bounds[] frames;
   public TileData[] effects;
   public ObjectList entries = new ObjectList();
   public int serial;
   public String name;
   public byte group;
   public String statsText;
   public byte category;
   public byte variant;
   public int value;
   public short cost;

   /**
    * Kinds 0, 1 and 2 share the default table, and any code outside 0 to 8 falls back to it as
    * well.
    */
   public static byte[][] tableFor(byte kind) {
      switch(kind) {
         case 0:
         case 1:
         case 2:
            return tableDefault;
         case 3:
            return tableForThree;
         case 4:
            return tableForFour;
         case 5:
            return tableForFive;
         case 6:
            return tableForSix;
         case 7:
            return tableForSeven;
         case 8:
            return tableForEight;
         default:
            return tableDefault;
      }
   }

   /**
    * The stats text is parsed here, so a non-numeric field makes the constructor throw
    * NumberFormatException, which the catch in loadAll then reports.
    */
   public MonsterInfo(short serial, String name, byte group, String statsText, byte category, byte variant, int value, short cost, ObjectList entries) {
      this.serial = serial;
      this.name = name;
      this.group = group;
      this.statsText = statsText;
      this.category = category;
      this.variant = variant;
      this.value = value;
      this.cost = cost;
      this.entries = entries;
      this.parseStats(this.statsText);
   }

   public Bounds getFrame(byte index) {
      return this.frames[index];
   }

   /**
    * Together with isActive, isZero and isMarked, this covers each kind from 0 to 8 exactly once.
    */
   public static boolean isPassive(byte kind) {
      return kind == 2 || kind == 4;
   }

   public static boolean isActive(byte kind) {
      return kind == 1 || kind == 3 || kind == 5 || kind == 6 || kind == 7;
   }

   public static boolean isZero(byte kind) {
      return kind == 0;
   }

   public static boolean isMarked(byte kind) {
      return kind == 8;
   }

   /**
    * Each record is read in this order: short serial, UTF name, byte group, UTF stats, byte
    * category, byte variant, int value, short cost, and then four flag bytes. A flag above zero
    * adds an effect of type 0, 1, 2 or 3, in that order. If reading fails midway, the exception is
    * only printed: allInfo is left unchanged and the loaded flag is not set.
    */
   public static void loadAll(DataInputStream stream, boolean save) {
      try {
         if (stream != null) {
            ObjectList list = new ObjectList("LoadDataMon");
            short count = stream.readShort();

            for(int i = 0; i < count; ++i) {
               short serial = stream.readShort();
               String name = stream.readUTF();
               byte group = stream.readByte();
               String statsText = stream.readUTF();
               byte category = stream.readByte();
               byte variant = stream.readByte();
               int value = stream.readInt();
               short cost = stream.readShort();
               ObjectList entries = new ObjectList();
               byte hasType0 = stream.readByte();
               byte hasType1 = stream.readByte();
               byte hasType2 = stream.readByte();
               byte hasType3 = stream.readByte();
               if (hasType0 > 0) {
                  LightningEffect effect = new LightningEffect();
                  effect.type = 0;
                  entries.add(effect);
               }

               if (hasType1 > 0) {
                  LightningEffect effect = new LightningEffect();
                  effect.type = 1;
                  entries.add(effect);
               }

               if (hasType2 > 0) {
                  LightningEffect effect = new LightningEffect();
                  effect.type = 2;
                  entries.add(effect);
               }

               if (hasType3 > 0) {
                  LightningEffect effect = new LightningEffect();
                  effect.type = 3;
                  entries.add(effect);
               }

               list.add(new MonsterInfo(serial, name, group, statsText, category, variant, value, cost, entries));
            }

            GameCharacter.allInfo = list;
            CommandSender.getInstance().loadedFlags[4] = true;
            if (save) {
               // The raw received bytes are saved under the verdataMon key only when the caller
               // asks for it.
               SaveData.saveBytes(CommandSender.receivedData, "verdataMon");
            }

            return;
         }

         CommandSender.getInstance().sendGetData((byte)4);
         return;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public void parseStats(String text) {
      // Empty fields stay 0. For example, "12,,5" gives {12, 0, 5}, and the rank becomes 12.
      if (text != null && !text.equals("")) {
         String[] parts = MathUtil.splitString(text, ",", 0);
         int[] values = new int[parts.length];

         for(int i = 0; i < parts.length; ++i) {
            if (!parts[i].equals("")) {
               values[i] = Integer.parseInt(parts[i]);
            }
         }

         this.rank = (short)values[0];
      }

   }
}
