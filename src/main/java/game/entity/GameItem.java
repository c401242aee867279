/*
 * Holds item templates in GameItem2.itemCache, keyed by the id's decimal string, and builds the
 * action menus an item offers in each screen. getItem returns the cached entry or caches a bare
 * placeholder and asks the server for its template. loadAll and loadOne parse template records
 * from a stream into the cache as new dirty objects. refreshAll then copies those dirty templates
 * into the items held in itemList and drops each updated item from that list.
 */
package game.entity;

import app.battle.GameScreen;
import app.battle.ShopPanel;
import app.battle.ShopTab;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.ImageFrame;
import app.ui.SaveData;
import app.util.Graphics;
import app.util.Log;
import app.util.ObjectList;
import java.io.DataInputStream;

public class GameItem extends GameItem2 {

    public static final byte CAT_NONE = 0;
    public static final byte CAT_WEAPON = 1;
    public static final byte CAT_ARMOR = 2;
    public static final byte CAT_HELMET = 3;
    public static final byte CAT_BOOTS = 4;
    public static final byte CAT_SHIELD = 5;
    public static final byte CAT_RING = 6;
    public static final byte CAT_POTION = 7;
    public static ObjectList itemList = new ObjectList("Item.vecItemDonotData");

    

    public GameItem(byte type, short id, short value) {
        super(type, id, value);
    }

    public GameItem(short id) {
        this.id = id;
    }

    /**
     * Only the first miss sends a template request, because the placeholder is cached at once;
     * later calls return that placeholder until a load puts a new object under the same key.
     */
    public static GameItem getItem(short id) {
        GameItem item = (GameItem) GameItem2.itemCache.get("" + id);
        if (item == null) {
            item = new GameItem(id);
            itemCache.put("" + id, item);
            CommandSender.getInstance().sendGetTemplate((byte) 0, id);
        }
        return item;
    }

    public void setBasicInfo(short variant, String name, String desc, short level, short starLevel, byte rarity, byte imageIndex, short baseStat, byte subType) {
        this.variant = variant;
        this.nameText = name;
        this.descText = desc;
        this.level = level;
        this.starLevel = starLevel;
        this.rarity = rarity;
        this.imageIndex = imageIndex;
        this.baseStat = baseStat;
        this.subType = subType;
        // Example: name "Sword" with starLevel 3 gives label "Sword +3"; starLevel 0 leaves just
        // "Sword".
        this.labelText = name + ((starLevel > 0) ? (" +" + starLevel) : "");
    }

    public void setStats(int minStat, int maxStat, int bonus, byte slotCount, short currentExp, short maxExp, byte tier) {
        this.minStat = minStat;
        this.maxStat = maxStat;
        this.bonus = bonus;
        this.slotCount = slotCount;
        this.currentExp = currentExp;
        this.maxExp = maxExp;
        this.tier = tier;
        // Only tier 0 sets hidden, and hidden is one of the conditions getInfoList checks before
        // offering the upgrade action.
        if (tier == 0) {
            this.hidden = true;
        } else {
            this.hidden = false;
        }
    }

    public static GameItem create(byte type, short id, String name, short variant,
            String desc, short level, short starLevel,
            byte rarity, byte imageIndex, short baseStat, byte subType) {
        // The value field always starts at 0 here; starLevel comes from the caller, and both
        // loaders pass 0.
        GameItem item = new GameItem(type, id, (short) 0);
        item.setBasicInfo(variant, name, desc, level, starLevel, rarity, imageIndex, baseStat, subType);
        return item;
    }

    @Override
    public ImageFrame getSprite() {
        ImageFrame sprite = null;
        try {
            // With no owner the sprite comes from the type-3 sprite cache by variant; otherwise it
            // is built from the owner. Any exception is printed and null is returned.
            if (this.owner == null) {
                sprite = SpriteCache.getSpriteEntry((byte)3, this.variant, SpriteCache.cacheGroup3000);
            } else {
                sprite = new ImageFrame(this.owner);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sprite;
    }

    @Override
    public ObjectList getInfoList(byte iconType) {
        ObjectList list = new ObjectList("item getActionInven");
        // iconType selects the menu: 0 inventory, 1 clan bag, 2 move only, 3 shop info, 4 storage, 5
        // give. Upgrade needs player level 10 or more, a hidden item and an unlocked player.
        if (iconType == 0) {
            list.add(GameManager.inventoryPanel.useCommand);
            if (GameScreen.player.level >= 10 && this.hidden && !GameScreen.player.locked) {
                list.add(GameManager.inventoryPanel.ACTION_USE);
            }
            list.add(GameManager.inventoryPanel.ACTION_DROP);
        } else if (iconType == 2) {
            list.add(GameManager.inventoryPanel.moveCommand);
        } else if (iconType == 1) {
            list.add(GameManager.clanInventoryPanel.useCommand);
        } else if (iconType == 3) {
            list.add(ShopPanel.infoButton);
        } else if (iconType == 4) {
            list.add(GameManager.chestPanel.takeCommand);
        } else if (iconType == 5) {
            list.add(GameManager.inventoryPanel.ACTION_INFO);
        }
        return list;
    }

    @Override
    public ObjectList getInfoForIndex(int category) {
        ObjectList actions = new ObjectList("item getActionEquip");
        // Categories 2 and 3 get an empty list; every other category gets the single widget.
        if (category != 3 && category != 2) {
            actions.add(GameManager.unitLimits.widget);
        }
        return actions;
    }

    @Override
    public ObjectList getDetailList(byte iconType) {
        ObjectList list = new ObjectList("item getActionShop");
        // The checks run in order, so rarity 5 or more wins even when iconType is 3; subType 2
        // only matters for items below rarity 5 outside iconType 3.
        if (this.rarity >= 5) {
            list.add(ShopTab.tertiaryCommand);
        } else if (iconType == 3) {
            list.add(ShopPanel.backButton);
        } else if (this.subType == 2) {
            list.add(ShopTab.quaternaryCommand);
        } else {
            list.add(ShopTab.primaryCommand);
        }
        return list;
    }

    @Override
    public void drawItem(Graphics g, int x, int y, int iconType,
            boolean showName,
            boolean showDesc) {

        super.drawItem(g, x, y, iconType, showName, showDesc);

    }

    public static void loadAll(DataInputStream inputReader, boolean cacheToDisk) {
        // A null stream means no local data: the item table is requested from the server and
        // nothing is parsed.
        if (inputReader == null) {
            CommandSender.getInstance().sendGetData((byte) 0);
            return;
        }
        try {
            // Each record is read in a fixed order: id, name, variant, rarity, imageIndex,
            // baseStat, subType, desc, level. A short count caps the table at 32767 records.
            short limit = inputReader.readShort();
            for (int i = 0; i < limit; i++) {
                short id = inputReader.readShort();
                String name = inputReader.readUTF();
                short variant = inputReader.readShort();
                byte rarity = inputReader.readByte();
                byte imageIndex = inputReader.readByte();
                short baseStat = inputReader.readShort();
                byte subType = inputReader.readByte();
                String desc = inputReader.readUTF();
                short level = inputReader.readShort();
                GameItem item = GameItem.create((byte) 3, id, name, variant, desc, level, (short) 0, rarity, 
                        imageIndex, baseStat, subType);
                item.dirty = true;
                GameItem2.itemCache.put("" + id, item);
            }
            // The loaded flag and the disk save happen only after every record parsed; if reading
            // fails midway, records already read stay cached but the flag is not set.
            CommandSender.getInstance().loadedFlags[0] = true;
            if (cacheToDisk) {
                SaveData.saveBytes(CommandSender.dataVersion, "verdataItem");
            }

        } catch (Exception e) {
            Log.error("err LoadDataItem:");
            e.printStackTrace();
        }
    }

    public static void refreshAll() {
        for (int i = 0; i < GameItem.itemList.size(); i++) {
            GameItem item = (GameItem) GameItem.itemList.get(i);
            GameItem cached = (GameItem) GameItem2.itemCache.get("" + item.id);
            // Items whose cached template is not yet dirty stay in itemList, so a later call can
            // update them.
            if (cached.dirty) {
                item.setBasicInfo(cached.variant,
                        cached.nameText,
                        cached.descText,
                        cached.level,
                        cached.starLevel,
                        cached.rarity,
                        cached.imageIndex,
                        cached.baseStat,
                        cached.subType);
                item.setBasicInfo(cached.variant, cached.nameText, cached.descText, cached.level, cached.starLevel, cached.rarity, 
                        cached.imageIndex, cached.baseStat, cached.subType);
                item.buildSimpleDetail(item.primaryStats, item.effects, item.secondaryStats);
                GameItem.itemList.removeAt(i);
                // Stepping back after removeAt makes the loop look next at the element that
                // shifted into this index.
                i--;
            }
        }
    }

    /**
     * Reads one record in the same layout as loadAll, then closes the stream itself, so the caller
     * must not read from it afterwards.
     */
    public static void loadOne(DataInputStream inputReader) {
        try {
            short id = inputReader.readShort();
            String name = inputReader.readUTF();
            short variant = inputReader.readShort();
            byte rarity = inputReader.readByte();
            byte imageIndex = inputReader.readByte();
            short baseStat = inputReader.readShort();
            byte subType = inputReader.readByte();
            String desc = inputReader.readUTF();
            short level = inputReader.readShort();

            GameItem item = GameItem.create((byte) 3, id, name, variant, desc, level, (short) 0, rarity, 
                    imageIndex, baseStat, subType);
            item.dirty = true;
            GameItem2.itemCache.put("" + id, item);
            inputReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
