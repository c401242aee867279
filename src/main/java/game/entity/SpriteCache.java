/*
 * Caches sprite images in per-group tables keyed by id or name, loading each one from the device's
 * record store when allowed and otherwise asking the server for it. offsetSpriteId combines a byte
 * type and a short id into one range used for record names, and putSprite splits such a combined
 * id back into its group and local key. Each lookup stamps its entry with the time in seconds, and
 * release drops entries from one table that have gone unused too long. Missing images stay cached
 * as empty entries and are requested again every 200 lookups.
 */
package game.entity;

import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.ImageFrame;
import app.util.Image;
import app.util.ImageData;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import java.util.Enumeration;

public class SpriteCache {
   // Id offsets that map an image type into one shared id range
   public static final short OFFSET_ZERO = 0;
   public static final short OFFSET_1000 = 1000;
   public static final short OFFSET_2000 = 2000;
   public static final short OFFSET_3000 = 3000;
   public static final short OFFSET_4000 = 4000;
   public static final short OFFSET_4500 = 4500;
   public static final short OFFSET_5000 = 5000;
   public static final short OFFSET_7000 = 7000;
   public static final short OFFSET_9000 = 9000;
   public static final short OFFSET_10000 = 10000;
   public static final short OFFSET_13000 = 13000;

   public static final byte TYPE_0 = 0;
   public static final byte TYPE_1 = 1; // also looked up as /mon/mon_<id>.png
   public static final byte TYPE_2 = 2;
   public static final byte TYPE_3 = 3;
   public static final byte TYPE_4 = 4;
   public static final byte TYPE_5 = 5;
   public static final byte TYPE_6 = 6;
   public static final byte TYPE_7 = 7;
   public static final byte TYPE_8 = 8;
   public static final byte TYPE_9 = 9;
   
   public static final byte TYPE_10 = 10;
   
   public static final byte TYPE_11 = 11;
   public static final byte TYPE_12 = 12;
   public static final byte TYPE_13 = 13;

   /**
    * Each table maps an id within its group, as a decimal string, to an ImageFrame; putSprite
    * chooses the table from a combined id.
    */
   public static ImageData cacheGroup0 = new ImageData();
   public static ImageData cacheGroup1000 = new ImageData();
   public static ImageData cacheGroup2000 = new ImageData();
   public static ImageData cacheGroup3000 = new ImageData();
   public static ImageData cacheGroup4000 = new ImageData();
   public static ImageData cacheGroup4500 = new ImageData();
   public static ImageData cacheGroup5000 = new ImageData();
   public static ImageData cacheGroup7000 = new ImageData();
   /**
    * No id range in putSprite leads here. putNamedSprite stores every named image whose type is
    * neither 11 nor 12 in this one table, so those names share one key space.
    */
   public static ImageData cacheGroup8000 = new ImageData();
   
   public static ImageData cacheGroup9000 = new ImageData();
   
   public static ImageData cacheGroup10000 = new ImageData();
   
   public static ImageData cacheGroup13000 = new ImageData();
   
   public static ImageData cacheGroupSound = new ImageData(); // type 11
   public static ImageData cacheGroupChat = new ImageData(); // type 12

   /**
    * The first lookup stores an entry even if loading fails, so the load is never retried here.
    * While the image stays null, every 200th call re-requests it and resets the counter. lastTick
    * is refreshed on every call, in seconds, for release.
    */
   public static ImageFrame getSpriteEntry(final byte byte0, final short n, final ImageData imageData) {
      ImageFrame imageFrame = (ImageFrame)imageData.get(n + "");
      if (imageFrame == null) {
         imageFrame = new ImageFrame();
         imageData.put(n + "", imageFrame);
         // Type 1 tries the image at that resource path first and falls back to the stored or
         // requested copy only if that load returns null.
         if (byte0 == 1) {
            final Image c = Image.load("/mon/mon_" + n + ".png");
            if (c == null) {
               imageFrame.image = loadSprite(byte0, n);
            }
            else {
               imageFrame.image = c;
            }
         }
         else {
            imageFrame.image = loadSprite(byte0, n);
         }
      }
      imageFrame.lastTick = GameManager.lastTimeMillis / 1000L;
      if (imageFrame.image == null) {
         final ImageFrame imageFrame2 = imageFrame;
         imageFrame2.frame += 1;
         if (imageFrame.frame >= 200) {
            CommandSender.getInstance().sendNotifyShort(byte0, n);
            imageFrame.frame = 0;
         }
      }
      return imageFrame;
   }

   public static ImageFrame getSpriteEntryByName(final byte b, final String str, final ImageData imageData) {
      ImageFrame imageFrame = (ImageFrame)imageData.get("" + str);
      if (imageFrame == null) {
         imageFrame = new ImageFrame();
         imageData.put("" + str, imageFrame);
         imageFrame.image = loadSpriteByName(b, str);
      }
      imageFrame.lastTick = GameManager.lastTimeMillis / 1000L;
      if (imageFrame.image == null) {
         final ImageFrame imageFrame2 = imageFrame;
         imageFrame2.frame += 1;
         if (imageFrame.frame >= 200) {
            CommandSender.getInstance().sendLoadImage(b, str);
            imageFrame.frame = 0;
         }
      }
      return imageFrame;
   }

   public static Image loadSprite(final byte key, final short id) {
      Image a = null;
      final short offsetSpriteId = offsetSpriteId(key, id);
      byte[] loadBytes = null;
      // The record name uses the combined id, so type 3, id 25 reads SUB_image3025. If local
      // storage is off or the record is missing, the server is asked for the image and null is
      // returned.
      if (canUseRms(id)) {
         loadBytes = MathUtil.loadBytes("SUB_image" + (int)offsetSpriteId);
      }
      if (loadBytes == null) {
         CommandSender.getInstance().sendNotifyShort(key, id);
      }
      else {
         // A record that fails to decode is handled like a missing one: a request is sent and null
         // is returned, which leaves the cache entry empty for the retry counter.
         try {
            a = Image.decode(loadBytes, 0, loadBytes.length);
         }
         catch (Exception ex) {
            CommandSender.getInstance().sendNotifyShort(key, id);
         }
      }
      return a;
   }

   public static Image loadSpriteByName(final byte b, final String s) {
      Image a = null;
      byte[] loadBytes = null;
      // Named images use the name itself in the record name, with no offset.
      if (canUseRms((short)0)) {
         loadBytes = MathUtil.loadBytes("SUB_image" + s);
      }
      if (loadBytes == null) {
         CommandSender.getInstance().sendLoadImage(b, s);
      }
      else {
         try {
            a = Image.decode(loadBytes, 0, loadBytes.length);
         }
         catch (Exception ex) {
            CommandSender.getInstance().sendLoadImage(b, s);
         }
      }
      return a;
   }

   public static boolean canUseRms(final short n) {
      // The id plays no part here; local storage is used only when the device is neither a tablet
      // nor in landscape.
      return !GameManager.isTablet() && !GameManager.isLandscape();
   }

   public static void saveSprite(final byte[] byteArray, final short n) {
      // n is used as given, so loadSprite finds the record again only if n is the combined id from
      // offsetSpriteId. Failures are printed, not thrown.
      try {
         MathUtil.saveBytes("SUB_image" + n, byteArray);
         Log.debug("-----save rms:SUB_image" + n);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static void saveSpriteByName(final byte[] byteArray, final String str) {
      try {
         MathUtil.saveBytes("SUB_image" + str, byteArray);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   public static void release(final ImageData imageData, final int n, final boolean b) {
      // Stale keys are gathered first and removed after the enumeration ends, so the table is not
      // altered while it is being walked. n is in minutes: with n = 5, entries idle for more than
      // 300 seconds are dropped.
      final ObjectList list = new ObjectList("checkDelHash");
      final Enumeration c = imageData.keys();
      while (c.hasMoreElements()) {
         final String s = (String)c.nextElement();
         if (GameManager.lastTimeMillis / 1000L - ((ImageFrame)imageData.get(s)).lastTick > n * 60) {
            list.add(s);
         }
      }
      for (int i = 0; i < list.size(); ++i) {
         imageData.remove((String)list.get(i));
      }
   }

   public static void putNamedSprite(final byte b, final Image image, final String s) {
      if (b == 12) {
         cacheGroupChat.put("" + s, new ImageFrame(image));
      }
      else if (b == 11) {
         cacheGroupSound.put("" + s, new ImageFrame(image));
      }
      else {
         cacheGroup8000.put("" + s, new ImageFrame(image));
      }
   }

   /**
    * Undoes offsetSpriteId for most ids, so 3025 lands in cacheGroup3000 under key 25. Ranges are
    * checked from the top down and each id goes to the first group whose base it reaches; anything
    * below 1000, including negative ids, goes to cacheGroup0.
    */
   public static void putSprite(final Image image, final short n) {
      if (n >= 13000) {
         cacheGroup13000.put("" + (n - 13000), new ImageFrame(image));
      }
      else if (n >= 10000) {
         cacheGroup10000.put("" + (n - 10000), new ImageFrame(image));
      }
      else if (n >= 9000) {
         cacheGroup9000.put("" + (n - 9000), new ImageFrame(image));
      }
      else if (n >= 7000) {
         cacheGroup7000.put("" + (n - 7000), new ImageFrame(image));
      }
      else if (n >= 5000) {
         cacheGroup5000.put("" + (n - 5000), new ImageFrame(image));
      }
      else if (n >= 4500) {
         cacheGroup4500.put("" + (n - 4500), new ImageFrame(image));
      }
      else if (n >= 4000) {
         cacheGroup4000.put("" + (n - 4000), new ImageFrame(image));
      }
      else if (n >= 3000) {
         cacheGroup3000.put("" + (n - 3000), new ImageFrame(image));
      }
      else if (n >= 2000) {
         cacheGroup2000.put("" + (n - 2000), new ImageFrame(image));
      }
      else if (n >= 1000) {
         cacheGroup1000.put("" + (n - 1000), new ImageFrame(image));
      }
      else {
         cacheGroup0.put("" + n, new ImageFrame(image));
      }
   }

   /**
    * Types 0, 8, 11, 12 and any other unlisted type keep the id unchanged; type 6 uses the 5000
    * base and type 5 the 4500 base. The sum is done in short, so a result past 32767 wraps to a
    * negative value.
    */
   public static short offsetSpriteId(final byte b, short n) {
      if (b == 13) {
         n += 13000;
      }
      else if (b == 10) {
         n += 10000;
      }
      else if (b == 9) {
         n += 9000;
      }
      else if (b == 7) {
         n += 7000;
      }
      else if (b == 6) {
         n += 5000;
      }
      else if (b == 5) {
         n += 4500;
      }
      else if (b == 4) {
         n += 4000;
      }
      else if (b == 3) {
         n += 3000;
      }
      else if (b == 2) {
         n += 2000;
      }
      else if (b == 1) {
         n += 1000;
      }
      return n;
   }
}
