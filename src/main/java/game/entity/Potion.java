/*
 * Holds consumable item templates and handles using them. Templates live in slotPool under their
 * id as a decimal string. getById creates a placeholder and asks the server for the missing
 * template, and loadOne or loadAll parse template records into the pool with dirty set. refresh
 * then copies each loaded template into the potions waiting in pendingPotions. resetMode performs
 * a use: special categories open a target picker, while other categories are checked against
 * player state and then sent to the server.
 */
package game.entity;

import app.battle.GameScreen;
import app.battle.ShopPanel;
import app.battle.ShopTab;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.ImageFrame;
import app.ui.SaveData;
import app.ui.Strings;
import app.util.Graphics;
import app.util.ObjectList;
import app.util.SoundManager;
import java.io.DataInputStream;

public class Potion extends GameItem2 {
    public static final byte TYPE_EXTRA = 14;
    public static final byte TYPE_NONE = 0;
    public static final byte TYPE_HP = 1;
    public static final byte TYPE_MP = 2;
    public static final byte TYPE_FOOD = 5;
    public static final byte TYPE_ELIXIR = 6;
    public static final byte TYPE_RUNE = 11;
    public static final byte TYPE_SCROLL = 12;
    public static final byte TYPE_GEM = 13;

    /**
     * Potions waiting for template data; refresh fills each one in once its pooled template is
     * dirty, then removes it.
     */
    public static ObjectList pendingPotions = new ObjectList("Potion.vecPotionDonotData");
    public short stackCount = 0;
    boolean marked;

    public Potion(byte type, short id, short subId) {
        super(type, id, subId);
        // With no owner, getSprite takes the image from the sprite cache by variant.
        this.owner = null;
    }

    public Potion(byte type, short id, short subId, boolean marked) {
        this.type = type;
        this.id = id;
        this.subId = subId;
        this.marked = marked;
    }

    public Potion(short id) {
        this.id = id;
    }

    public void initDetails(short variant, String name, short level, String hint, String detail,
                            byte category, int timeout, short mpLimit, int duration) {
        this.variant = variant;
        this.nameText = name;
        this.starLevel = level;
        this.extraText = hint;
        this.descText = detail;
        this.category = category;
        this.refValue = timeout;
        this.mpLimit = mpLimit;
        this.duration = duration;
        // For example, name "Tonic" with level 3 gives "Tonic +3"; a level of 0 leaves only the
        // name.
        this.labelText = name + (level > 0 ? " +" + level : "");

        // HP-type categories use image 6 and MP-type categories use image 4; any other category
        // keeps its current imageIndex.
        if (isTypeHp(category))
            this.imageIndex = 6;
        else if (isTypeMp(category))
            this.imageIndex = 4;
    }

    public void setStats(short level, int hp, int mp, int extraBonus) {
        upgradeLevel = level;
        hpValue = hp;
        mpValue = mp;
        bonus = extraBonus;
        // hidden depends only on tier: it is set when tier is 0 and cleared otherwise.
        if (tier == 0) hidden = true;
        else hidden = false;
    }

    public static Potion create(byte type, short id, short variant, String name,
                                short level, String hint, String detail, byte category,
                                int timeout, short mpLimit, int duration) {
        // Templates always have subId 0.
        Potion potion = new Potion(type, id, (short) 0);
        potion.initDetails(variant, name, level, hint, detail, category, timeout, mpLimit, duration);
        return potion;
    }

    public static Potion getById(short id) {
        // For example, id 12 is looked up as "12". A miss stores a placeholder before requesting
        // the template, so later lookups of the same id reuse it instead of sending another
        // request.
        Potion potion = (Potion) slotPool.get("" + id);
        if (potion == null) {
            potion = new Potion(id);
            slotPool.put("" + id, potion);
            CommandSender.getInstance().sendGetTemplate((byte) 1, id);
        }
        return potion;
    }

    @Override
    public ObjectList getInfoList(byte source) {
        ObjectList list = new ObjectList("potion getActionInven");
        // Source 0 gets use, toggle and info actions; 1 the clan bag's drop; 2 drop; 4 gets
        // buy; 5 gets split; 3 (own stall) take back. Any other value returns an empty list.
        if (source == 0) {
            // Use is offered only when the DamageNumber entry for this id is empty; resetMode
            // applies the same check before using.
            if (DamageNumber.getOrCreate(this.id).isEmpty())
                list.add(GameManager.inventoryPanel.ACTION_USE);
            // HP and MP potions get two toggles: hasCharge picks enable or disable, and inQuickBar
            // picks auto on or off.
            if (isTypeHp(this.category) || isTypeMp(this.category)) {
                if (!this.hasCharge)
                    list.add(GameManager.inventoryPanel.ACTION_ENABLE);
                else
                    list.add(GameManager.inventoryPanel.ACTION_DISABLE);
                if (!this.inQuickBar)
                    list.add(GameManager.inventoryPanel.ACTION_ENABLE_AUTO);
                else
                    list.add(GameManager.inventoryPanel.ACTION_DISABLE_AUTO);
            } else if (GameScreen.player.level < 10) ;
            else if (this.hidden) {
                if (GameScreen.player.canUseExp) ;
            }
            // Every source-0 list ends with the sell-one button.
            list.add(GameManager.inventoryPanel.sellOneButton);
        } else if (source == 2)
            list.add(GameManager.inventoryPanel.ACTION_DROP);
        else if (source == 3)
            list.add(ShopPanel.infoButton);
        else if (source == 1) {
            list.add(GameManager.clanInventoryPanel.ACTION_DROP);
        } else if (source == 4)
            list.add(ShopPanel.backButton);
        else if (source == 5)
            list.add(GameManager.inventoryPanel.ACTION_INFO);
        return list;
    }

    @Override
    public ObjectList getDetailList(byte source) {
        ObjectList list = new ObjectList("potion getActionShop");
        // The same single command is returned for every source.
        list.add(ShopTab.secondaryCommand);
        return list;
    }

    @Override
    public void drawItem(Graphics graphics, int x, int y, int size, boolean selected, boolean showCount) {
        super.drawItem(graphics, x, y, size, selected, showCount);
        // Charged potions get an upgrade effect drawn 1 px inside the slot border.
        if (hasCharge)
            drawUpgradeEffect(x + 1, y + 1, size - 2, 2, 0, graphics);
    }

    @Override
    public ImageFrame getSprite() {
        ImageFrame img;
        try {
            // Any exception yields null, so callers must handle a missing image.
            if (owner == null)
                img = SpriteCache.getSpriteEntry((byte) 2, variant, SpriteCache.cacheGroup2000);
            else
                img = new ImageFrame(owner);
        } catch (Exception e) {
            e.printStackTrace();
            img = null;
        }

        return img;
    }

    public static void loadOne(DataInputStream dis, boolean saveVersion) {
        // A null stream means no local data, so the template set (data type 1) is requested from
        // the server instead.
        if (dis == null) {
            CommandSender.getInstance().sendGetData((byte) 1);
        } else {
            try {
                // Layout is a short count, then per record: short id, UTF name, hint and detail,
                // short variant, byte category, int timeout, short mpLimit and int duration.
                // loadAll reads the same record layout without the count.
                short count = dis.readShort();
                for (int i = 0; i < count; i++) {
                    short id = dis.readShort();
                    String name = dis.readUTF();
                    String hint = dis.readUTF();
                    String detail = dis.readUTF();
                    short variant = dis.readShort();
                    byte category = dis.readByte();
                    int timeout = dis.readInt();
                    short mpLimit = dis.readShort();
                    int duration = dis.readInt();
                    Potion potion = create((byte) 4, id, variant, name, (short) 0, hint, detail,
                            category, timeout, mpLimit, duration);
                    // dirty marks the template as loaded, which is what refresh checks.
                    potion.dirty = true;
                    slotPool.put("" + id, potion);
                }
                // The loaded flag is set only after every record parses; on an exception the flag
                // stays unset, though records already stored remain in the pool.
                CommandSender.getInstance().loadedFlags[1] = true;
                if (saveVersion)
                    SaveData.saveShortValue(CommandSender.VERSION_KEY_POTION, "verdataPotion");
            } catch (Exception e) {
            }
        }
    }

    public static boolean isTypeHp(byte type) {
        return type == 1 || type == 5;
    }

    public static boolean isTypeMp(byte type) {
        return type == 2 || type == 6;
    }

    public static boolean isTypeSpecial(byte type) {
        // Categories 11 to 14 use the target-selection path in resetMode.
        return type == 14 || type == 11 || type == 12 || type == 13;
    }

    @Override
    public void resetMode(byte source) {
        Player target = null;
        // Special potions open a list of merge candidates to choose from; with no candidates, a
        // message is shown over the player when in the gameCache view.
        if (isTypeSpecial(this.category)) {
            ObjectList candidates = new ObjectList();
            candidates = getMergeCandidates();
            if (candidates.size() > 0)
                GameManager.itemListScreen.init(GameManager.currentHandler, (byte) 0, this, Strings.MSG_SELECT_OPTION, candidates);
            else {
                String message = Strings.MSG_NO_TARGET;
                if (GameManager.currentHandler == GameManager.gameCache && GameScreen.player != null)
                    target = GameScreen.player;
                GameManager.touchEffects.show(message, target, false);
            }
        } else {
            if (GameManager.currentHandler == GameManager.gameCache && GameScreen.player != null)
                target = GameScreen.player;

            // HP/MP potions cannot be used while the player is in state 4
            boolean blocked = (GameScreen.player.state == 4 && (isTypeHp(this.category) || isTypeMp(this.category)) ? true
                    : false);
            // The checks below read GameScreen.player directly, so a player must exist when a
            // non-special potion is used.
            if (!blocked && DamageNumber.getOrCreate(this.id).isEmpty()) {
                // If the matching stat is already full, only a message is shown and nothing is
                // sent.
                if (isTypeHp(this.category) && GameScreen.player.hp == GameScreen.player.maxHp) {
                    GameManager.touchEffects.show(Strings.MSG_HP_FULL, target, false);
                } else if (isTypeMp(this.category) && GameScreen.player.mp == GameScreen.player.maxMp) {
                    GameManager.touchEffects.show(Strings.MSG_MP_FULL, target, false);
                } else {
                    // The use is sent only when upgradeLevel is above 0. The local short buff
                    // starts first with value 10 if charged, otherwise 0, and the command carries
                    // subId.
                    if (this.upgradeLevel > 0) {
                        buffValue = 0;
                        if (this.hasCharge)
                            buffValue = 10;
                        Player.startShortBuff(this.id, this.buffValue);
                        CommandSender.getInstance().sendUsePotion(source, this.subId);
                    }
                }
            }
        }
    }

    public void showHint() {
        // Sound 33 plays for categories 1 and 2 and sound 35 for categories 5 and 6; other
        // categories play nothing.
        if (this.category == 1 || this.category == 2)
            SoundManager.playSound(-1, -1, 33, SoundManager.sfxDefault);
        else if (category == 5 || this.category == 6)
            SoundManager.playSound(-1, -1, 35, SoundManager.sfxDefault);
    }

    public static void refresh() {
        for (int i = 0; i < pendingPotions.size(); i++) {
            Potion pending = (Potion) pendingPotions.get(i);
            // Assumes every pending id already has an entry in slotPool, since dirty is read
            // without a null check.
            Potion loaded = (Potion) slotPool.get("" + pending.id);
            if (loaded.dirty) {
                pending.initDetails(loaded.variant, loaded.nameText, loaded.starLevel, loaded.extraText, loaded.descText, loaded.category, loaded.refValue, loaded.mpLimit, loaded.duration);
                // Rebuilds the detail text from the freshly copied fields.
                pending.buildDetail(pending.descText, pending.primaryStats, pending.effects, pending.secondaryStats);
                pendingPotions.remove(i);
                // Steps back so the element that shifted into slot i after the removal is not
                // skipped.
                i--;
            }
        }
    }

    /**
     * Parses a single template record with no count prefix and closes the stream; a failure only
     * prints the stack trace.
     */
    public static void loadAll(DataInputStream dis) {
        try {
            short id = dis.readShort();
            String name = dis.readUTF();
            String hint = dis.readUTF();
            String detail = dis.readUTF();
            short variant = dis.readShort();
            byte category = dis.readByte();
            int timeout = dis.readInt();
            short mpLimit = dis.readShort();
            int duration = dis.readInt();
            Potion potion = create((byte) 4, id, variant, name, (short) 0, hint, detail, category,
                    timeout, mpLimit, duration);
            potion.dirty = true;
            slotPool.put("" + id, potion);
            dis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
