/*
 * Holds quest item templates, which offer no actions and show a quantity on their slot. loadAll
 * parses template records into effectPool with type 6, and getSprite takes images from sprite
 * group 9 unless an owner frame is set. The value shown as the quantity is kept in upgradeLevel.
 */
package game.entity;

import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.ImageFrame;
import app.ui.SaveData;
import app.util.Font;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;
import java.io.DataInputStream;

public class QuestItem extends GameItem2 {
    public short stackCount = 0;

    public QuestItem(byte type, short id, short subId) {
        super(type, id, subId);
    }

    public void init(short variant, String name, short upgrade, String extra,
                     String rank, byte category, short flag, int hp, int mp) {
        this.variant = variant;
        this.nameText = name;
        this.starLevel = upgrade;
        this.extraText = extra;
        this.descText = rank;
        this.category = category;
        // The flag argument becomes upgradeLevel, which drawItem shows as the quantity.
        this.upgradeLevel = flag;
        this.hpValue = hp;
        this.mpValue = mp;
        this.labelText = name + (upgrade > 0 ? " +" + upgrade : "");
        this.hidden = false;
    }

    public static QuestItem create(byte type, short id, short variant, String name,
                                   short upgrade, String extra, String rank, byte category) {
        QuestItem item = new QuestItem(type, id, (short) 0);
        // Templates start with flag, hp and mp all at 0.
        item.init(variant, name, upgrade, extra, rank, category, (short) 0, 0, 0);
        return item;
    }

    @Override
    public ObjectList getInfoList(byte source) {
        // Inventory, shop and chest action lists are always empty, so quest items offer no
        // actions.
        return new ObjectList("questitem getActionInven");
    }

    @Override
    public ObjectList getDetailList(byte source) {
        return new ObjectList("questitem getActionShop");
    }

    public ObjectList getChestActions() {
        return new ObjectList("questitem getActionChest");
    }

    @Override
    public void drawItem(Graphics graphics, int x, int y, int size, boolean selected, boolean showCount) {
        super.drawItem(graphics, x, y, size, selected, showCount);
        // The quantity is drawn only when showCount is set and the value is above 1, formatted
        // with thousands grouping and anchored 2 px inside the slot's right edge near its bottom.
        if (showCount && upgradeLevel > 1) {
            Font font = Font.SMALL;
            font.drawString(graphics, "" + MathUtil.formatThousands(upgradeLevel), (x + size) - 2, y + size - GameManager.lineHeight + 4, 1);
        }

    }

    @Override
    public ImageFrame getSprite() {
        ImageFrame img;
        try {
            // Without an owner, the image comes from sprite group 9 by variant; an exception
            // yields null.
            if (owner == null)
                img = SpriteCache.getSpriteEntry((byte) 9, variant, SpriteCache.cacheGroup9000);
            else
                img = new ImageFrame(owner);
        } catch (Exception e) {
            e.printStackTrace();
            img = null;
        }

        return img;
    }

    public static void loadAll(DataInputStream dis, boolean saveVersion) {
        if (dis == null) {
            // A null stream requests the quest item data set (data type 6) from the server.
            CommandSender.getInstance().sendGetData((byte) 6);
        } else {
            try {
                // Layout is a short count, then per record: short id, UTF name, extra and rank, a
                // short, and a byte category.
                short count = dis.readShort();
                for (int i = 0; i < count; i++) {
                    short id = dis.readShort();
                    String name = dis.readUTF();
                    String extra = dis.readUTF();
                    String rank = dis.readUTF();
                    short upgrade = dis.readShort();
                    byte category = dis.readByte();
                    // The short read after the strings is passed as the variant, and the upgrade
                    // level is always 0.
                    QuestItem item = create((byte) 6, id, upgrade, name, (short) 0, extra, rank, category);
                    // Quest items are stored in effectPool, keyed by id as a decimal string.
                    effectPool.put("" + id, item);
                }
                // The loaded flag is set only after every record parses; an exception is swallowed
                // and leaves it unset.
                CommandSender.getInstance().loadedFlags[6] = true;
                if (saveVersion)
                    SaveData.saveShortValue(CommandSender.VERSION_KEY_QUEST, "verdataQuestItem");
            } catch (Exception e) {
            }
        }
    }

    public void reset() {
    }
}
