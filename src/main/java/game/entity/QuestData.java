/*
 * Holds one quest definition and loads the whole set from a binary stream into
 * QuestMonster.catalog. loadAll reads a short count followed by that many records and builds a
 * QuestData from each. The constructor parses params into minLevel and maxCount only for mode
 * TYPE_PARAMS. Without a stream, loadAll requests data set 9 through CommandSender instead.
 */
package game.entity;

import app.protocol2.CommandSender;
import app.ui.ImageFrame;
import app.ui.SaveData;
import app.util.MathUtil;
import app.util.ObjectList;
import java.io.DataInputStream;

public class QuestData {
    public static final byte TYPE_PLAIN = 1;
    public static final byte TYPE_PARAMS = 2;
    public int maxCount;
    public short minLevel;
    public int id;
    public String name;
    public short level;
    public byte kind;
    public byte mode;
    public String params;
    public String[] tags;
    public int reward;

    /**
     * minLevel and maxCount stay 0 unless mode is TYPE_PARAMS; the short id widens into the int
     * field.
     */
    public QuestData(short id, String name, short level, byte kind, byte mode, String params, String[] tags, int reward) {
        this.id = id;
        this.name = name;
        this.level = level;
        this.kind = kind;
        this.mode = mode;
        this.params = params;
        if (this.mode == TYPE_PARAMS) {
            this.parseParams(this.params);
        }
        this.tags = tags;
        this.reward = reward;
    }

    /**
     * Records are read in this order: id, name, level, kind, mode, params, a byte tag count and
     * that many tag strings, then reward as a short. The catalog is replaced only after every
     * record parses. When writeFile is set, CommandSender.graphics is saved under the
     * verdataObjQuest key.
     */
    public static void loadAll(DataInputStream readers, boolean writeFile) {
        try {
            if (readers != null) {
                ObjectList vGuild = new ObjectList("LoadDataObjQuest");
                short n = readers.readShort();
                for (int i = 0; i < n; ++i) {
                    short id = readers.readShort();
                    String name = readers.readUTF();
                    short level = readers.readShort();
                    byte kind = readers.readByte();
                    byte mode = readers.readByte();
                    String params = readers.readUTF();
                    byte tagCount = readers.readByte();
                    // A negative tag count throws here. The catch below then leaves QuestMonster.catalog
                    // and loadedFlags[9] unchanged.
                    String[] tags = new String[tagCount];
                    for (int j = 0; j < tags.length; ++j) {
                        tags[j] = readers.readUTF();
                    }
                    int reward = readers.readShort();
                    vGuild.add(new QuestData(id, name, level, kind, mode, params, tags, reward));
                }
                QuestMonster.catalog = vGuild;
                CommandSender.getInstance().loadedFlags[9] = true;
                if (writeFile) {
                    SaveData.saveBytes(CommandSender.graphics, "verdataObjQuest");
                }
            } else {
                CommandSender.getInstance().sendGetData((byte) 9);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * If the split yields the parts 5 and 3, minLevel becomes 5 and maxCount 3; a single part 5
     * gives maxCount 1. Empty parts stay 0, parts past the second are ignored, and a non-numeric
     * part throws NumberFormatException out of the constructor.
     */
    public void parseParams(String string) {
        if (string == null || string.equals("")) {
            return;
        }
        String[] parts = MathUtil.splitString(string, ",", 0);
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; ++i) {
            if (parts[i].equals("")) continue;
            values[i] = Integer.parseInt(parts[i]);
        }
        if (values.length >= 2) {
            this.minLevel = (short) values[0];
            this.maxCount = values[1];
        } else {
            this.minLevel = (short) values[0];
            this.maxCount = 1;
        }
    }

    /**
     * Fetches sprite s from group 10 of SpriteCache, with cacheGroup10000 as the cache.
     */
    public ImageFrame lookup(short s) {
        return SpriteCache.getSpriteEntry((byte) 10, s, SpriteCache.cacheGroup10000);
    }
}
