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
     * Params are parsed only for TYPE_PARAMS, and this happens before tags and reward are set.
     */
    public QuestData(short id, String string, short s, byte by, byte by2, String string2, String[] arrstring, int n) {
        this.id = id;
        this.name = string;
        this.level = s;
        this.kind = by;
        this.mode = by2;
        this.params = string2;
        if (this.mode == 2) {
            this.parseParams(this.params);
        }
        this.tags = arrstring;
        this.reward = n;
    }

    /**
     * A null stream requests data set 9 from the server instead. Field reads must match the record
     * layout exactly: id, name, level, kind, mode, params, tag count and tags, then reward.
     */
    public static void loadAll(DataInputStream readers, boolean writeFile) {
        try {
            if (readers != null) {
                ObjectList vGuild = new ObjectList("LoadDataObjQuest");
                short n = readers.readShort();
                for (int i = 0; i < n; ++i) {
                    short s = readers.readShort();
                    String string = readers.readUTF();
                    short s2 = readers.readShort();
                    byte by = readers.readByte();
                    byte by2 = readers.readByte();
                    String string2 = readers.readUTF();
                    byte by3 = readers.readByte();
                    // A negative tag count throws here. The catch below then leaves QuestMonster.catalog
                    // and loadedFlags[9] unchanged.
                    String[] arrstring = new String[by3];
                    for (int j = 0; j < arrstring.length; ++j) {
                        arrstring[j] = readers.readUTF();
                    }
                    // Reward is stored as a signed short widened to int.
                    int n2 = readers.readShort();
                    vGuild.add(new QuestData(s, string, s2, by, by2, string2, arrstring, n2));
                }
                QuestMonster.catalog = vGuild;
                // Set only after every record parsed, so a partial stream never marks the set
                // loaded.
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
     * "5" gives minLevel 5 and maxCount 1. "5,3" gives minLevel 5 and maxCount 3. Empty parts stay
     * 0, and a non-numeric part throws NumberFormatException.
     */
    public void parseParams(String string) {
        if (string == null || string.equals("")) {
            return;
        }
        String[] arrn = MathUtil.splitString(string, ",", 0);
        int[] arrn2 = new int[arrn.length];
        for (int i = 0; i < arrn.length; ++i) {
            if (arrn[i].equals("")) continue;
            arrn2[i] = Integer.parseInt(arrn[i]);
        }
        if (arrn2.length >= 2) {
            this.minLevel = (short) arrn2[0];
            this.maxCount = arrn2[1];
        } else {
            this.minLevel = (short) arrn2[0];
            this.maxCount = 1;
        }
    }

    public ImageFrame lookup(short s) {
        return SpriteCache.getSpriteEntry((byte) 10, s, SpriteCache.cacheGroup10000);
    }
}
