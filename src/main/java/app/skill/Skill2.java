/*
 * Holds skill definitions decoded from the server's binary skill data and prepares them for the
 * skill screens and tooltips. The load methods either ask the server for data when given no
 * stream, or parse groups into the shared static activeSkills and passiveSkills lists, where a new
 * skill replaces any entry with the same id. refreshSkills then rebuilds the four paint lists from
 * those templates and the player's own skills, and each painted skill works out whether it can be
 * used. Tooltip code writes rows into the inherited info list: first the skill's own values, then,
 * for an enabled skill, the values that change at the next star level. Kind 5 and 6 skills hang
 * off a parent group and take the parent's value for any cost that is zero. Every method shares
 * the static lists, so refreshSkills must run after loading before the paint lists show new data.
 */
package app.skill;

import app.battle.GameScreen;
import app.battle.TabScreen;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.ImageFrame;
import app.ui.SaveData;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.ImageData;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.GameItem2;
import game.entity.ItemDef;
import game.entity.Player;
import game.entity.ShopItem;
import game.entity.SpriteCache;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A skill template or a player-owned skill. Its id, rarity, star level, names and label are fields
 * assigned here but not declared here, and this class adds costs, kind, group links and the static
 * lists that index all skills.
 */
public class Skill2 extends GameItem2 {

    /**
     * Category code read from the stream. Kinds 3 and 4 are looked up among passive skills. Kinds
     * 5 and 6 are sub-skills tied to a parent group and drawn on the left and right. Only kind 2
     * can get a nonzero link type.
     */
    public byte kind;
    /**
     * Shared by every star level of one skill. findChildSkill pairs a skill with its next level by
     * equal groupId and a starLevel one higher, and sub-skills name their parent by this value
     * through parentId.
     */
    public short groupId;
    /**
     * ItemDef pairs of type and value, filled only by the detailed readers. The tooltip prints
     * them with addLine and compares them by type between levels.
     */
    public ObjectList attributes;
    public byte detailLevel;
    /**
     * ShopItem triples of effect id, min and max, in the order they were read from the stream.
     */
    public ObjectList effects2;
    public short costGold;
    /**
     * Stays 0 unless getLinkType or isLinkedToActive sets it; see getLinkType for the values.
     */
    public byte linkType;
    /**
     * Held in tenths of a second: drawSkillInfo prints 25 as 2,5s and 30 as 3s.
     */
    public short costTime;
    public short costMana;
    public byte rank;
    public byte maxCount;
    public short maxLevel;
    /**
     * Set by setActive. refreshSkills clears it on every template and sets it on the skills the
     * player owns, and only an enabled skill shows its next level in the tooltip.
     */
    public boolean enabled;
    /**
     * True only for skills built by the detailed readers, which carry names, levels and effects.
     * updateLinkedSkills copies data only from such skills.
     */
    public boolean fromSave;
    public short iconKey;
    /**
     * Set once a template request has been sent for this object, so findSkillById and
     * findChildSkill ask the server at most once per skill object.
     */
    public boolean notified;
    /**
     * Result of updateAvailability. It decides the lock overlay in drawIcon and the commands
     * returned by getInfoList.
     */
    public boolean available;
    /**
     * Skills whose full data may still be missing. updateLinkedSkills fills each one from the
     * active or passive list and drops it from here once a match with full data exists.
     */
    public static ObjectList allSkills = new ObjectList("Skill_Info.vecSkillDonotData");
    /**
     * Templates of active skills. Every reader in this class removes or skips a skill with the
     * same id before adding, so ids stay unique while only these methods add to it.
     */
    public static ObjectList activeSkills = new ObjectList("vec_Active_Skill");
    public static ObjectList passiveSkills = new ObjectList("vec_Passive_Skill");
    /**
     * Rebuilt by refreshSkills. The main active list holds star-one skills of kinds other than 5
     * and 6, each being either a template or the player's own skill of the same group. The left
     * and right lists hold kind 5 and kind 6 sub-skills whose parent group is in the main list.
     */
    public static ObjectList activePaintList = new ObjectList("vecPaint_Active_Sk");
    public static ObjectList activePaintLeft = new ObjectList("vecPaint_Active_Sk_Left");
    public static ObjectList activePaintRight = new ObjectList("vecPaint_Active_Sk_Right");
    /**
     * Rebuilt by refreshSkills in the same way for passive skills, but with no parent filter.
     */
    public static ObjectList passivePaintList = new ObjectList("vecPaint_Passive_Sk");
    /**
     * For kind 5 and 6 skills, the groupId of the parent skill that supplies fallback values and
     * whose star level gates availability.
     */
    public short parentId;
    public static final byte KIND_NONE = 0;
    public static final byte KIND_SELF = 1;
    public static final byte KIND_PARTY = 2;
    public static final byte KIND_ALLY = 3;
    public static final byte KIND_ENEMY = 6;
    public static final byte SLOT_MAIN = 0;
    public static final byte SLOT_SUB = 1;
    public static final byte SLOT_EXTRA = 2;
    public static final byte STATE_NONE = 0;
    public static final byte STATE_ONE = 1;
    public static final byte STATE_TWO = 2;
    public static final byte STATE_THREE = 3;
    public static final byte STATE_FOUR = 4;
    public static final byte STATE_FIVE = 5;
    /**
     * Rows 1 to 4 each hold five group ids that mapIconByKind tests for the matching detail level;
     * mapIconByKind reads only those rows. The isFamily tests also read single cells directly.
     */
    public static short[][] slotTable = {
        {101, 201, 301, 401, 101}, {101, 104, 107, 110, 113}, {201, 204, 207, 210, 213}, {301, 304, 307, 310, 313}, {401, 404, 407, 410, 413}
    };
    /**
     * Ten more group ids per row, read in the same way as slotTable. Row 0 repeats row 1.
     */
    public static short[][] slotTableExtra = {
        {102, 103, 105, 106, 108, 109, 111, 112, 114, 115}, {102, 103, 105, 106, 108, 109, 111, 112, 114, 115}, {202, 203, 205, 206, 208, 209, 211, 212, 214, 215}, {302, 303, 305, 306, 308, 309, 311, 312, 314, 315}, {402, 403, 405, 406, 408, 409, 411, 412, 414, 415}
    };
    public static short[][] iconTable = {
        {1000, 2000, 3000, 4000, 1000}, {1000, 1025, 1050, 1075, 1100}, {2000, 2025, 2050, 2075, 2100}, {3000, 3025, 3050, 3075, 3100}, {4000, 4025, 4050, 4075, 4100}
    };

    /**
     * Builds the light form used by readSkillList. Name, description, kind and level keep their
     * defaults, linkType stays 0 and fromSave is false, so updateLinkedSkills never copies from
     * such a skill.
     */
    public Skill2(short id, short groupId, byte rarity, short iconKey, short costGold, short costTime, short costMana, byte maxCount) {
        this.fromSave = false;
        this.notified = false;
        this.detailLevel = (byte) 10;
        this.attributes = new ObjectList("vecAtt");
        this.effects2 = new ObjectList("vecEff");
        this.id = id;
        this.groupId = groupId;
        this.rarity = rarity;
        this.iconKey = iconKey;
        this.costGold = costGold;
        this.costTime = costTime;
        this.costMana = costMana;
        this.maxCount = maxCount;
        this.enabled = false;
        this.available = false;
    }

    /**
     * Builds a complete skill. starLevel and parentId are set before init because init builds
     * labelText from starLevel. groupId is also set first because init passes it to getLinkType.
     */
    public Skill2(short id, short groupId, String nameText, String descText, short variant,
				  byte kind, short level, byte rarity, short iconKey, short starLevel, short costGold,
				  short costTime, short costMana, byte rank, byte maxCount, short maxLevel, short parentId) {
        this.fromSave = false;
        this.notified = false;
        this.detailLevel = (byte) 10;
        this.attributes = new ObjectList("vecAtt");
        this.effects2 = new ObjectList("vecEff");
        this.id = id;
        this.groupId = groupId;
        this.starLevel = starLevel;
        this.parentId = parentId;

		init(nameText, descText, variant, kind, level, rarity, iconKey, costGold, costTime, costMana, rank, maxCount, maxLevel);
    }

    /**
     * Overwrites every descriptive and cost field and resets enabled and available, so calling it
     * on a skill the player has switched on clears that state until the next refresh. It leaves
     * id, groupId, starLevel and parentId untouched.
     */
    public void init(String nameText, String descText, short variant,
					 byte kind, short level, byte rarity, short iconKey, short costGold, short costTime, short costMana, byte rank, byte maxCount, short maxLevel) {
        this.nameText = nameText;
        this.descText = descText;
        this.variant = variant;
        this.kind = kind;
        this.level = level;
        this.rarity = rarity;
        this.iconKey = iconKey;
        this.costGold = costGold;
        this.costTime = costTime;
        this.costMana = costMana;
        this.rank = rank;
        this.maxCount = maxCount;
        this.maxLevel = maxLevel;
        this.enabled = false;
        this.available = false;
        // A star level of 2 gives the name followed by " +2"; a star level of zero or less leaves
        // the bare name.
        this.labelText = this.nameText + (this.starLevel > 0 ? " +" + this.starLevel : "");
		linkType = getLinkType(kind, groupId, maxCount);
    }

	/**
	 * Only kind 2 gets a link type. Groups 110 and 210 give 1 when maxCount is at most 1 and 2
	 * otherwise, groups 310 and 410 give 3, and every other case gives 0. For example, kind 2,
	 * group 210 and maxCount 3 give 2.
	 */
	private byte getLinkType(byte kind, short groupId, byte maxCount) {
		byte linkType = 0;
		if (kind == 2) {
			if (groupId == 110) {
				return (byte) (maxCount <= 1 ? 1 : 2);
			}
			if (groupId == 210) {
				return (byte) (maxCount <= 1 ? 1 : 2);
			}
			if (groupId == 310) {
				return 3;
			}
			if (groupId == 410) {
				linkType = 3;
			}
		}
		return linkType;
	}

    /**
     * Unlike init, this appends the star level whenever the skill is active, even when starLevel
     * is 0, and drops it when the skill is inactive.
     */
    public void setActive(boolean active) {
        this.enabled = active;
        this.labelText = this.nameText + (active ? " +" + this.starLevel : "");
    }

    /**
     * Sprite indexes 4, 5 and 6 read from their shared cache groups, and any other index passes a
     * new empty ImageData to SpriteCache. An exception is printed and null is returned, which both
     * draw methods treat as a missing icon.
     */
    public static ImageFrame loadIcon(byte spriteIndex, short spriteId) {
        ImageFrame imageFrame = null;
        try {
            ImageData imageData = new ImageData();
            if (spriteIndex == (byte) 4) {
                imageData = SpriteCache.cacheGroup4000;
            } else if (spriteIndex == (byte) 5) {
                imageData = SpriteCache.cacheGroup4500;
            } else if (spriteIndex == (byte) 6) {
                imageData = SpriteCache.cacheGroup5000;
            }
            imageFrame = SpriteCache.getSpriteEntry(spriteIndex, spriteId, imageData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageFrame;
    }

    /**
     * Reads one group header of group id and rarity, then count entries of an id, three costs and
     * maxCount. Each entry becomes a light skill that replaces any skill with the same id, and the
     * replacement goes to the end of the list. A read error is printed and ends the group, keeping
     * the entries already read.
     */
    public static void readSkillList(DataInputStream dis, ObjectList objectList) {
        try {
            short groupId = dis.readShort();
            byte rarity = dis.readByte();
            byte count = dis.readByte();
            for (int i = 0; i < count; i++) {
                short id = dis.readShort();
                short costGold = dis.readShort();
                short costTime = dis.readShort();
                short costMana = dis.readShort();
                byte maxCount = dis.readByte();
                // Rarity serves as the detail level here. A group in rows 1 to 4 gets a mapped
                // icon key, and any other rarity keeps the group id as the key.
                short iconKey = mapIconByKind(groupId, rarity);
                Skill2 skill = new Skill2(id, groupId, rarity, iconKey, costGold, costTime, costMana, maxCount);
                skill.fromSave = false;
                // Pool -1 only searches the list and sends no template request.
                Skill2 existing = findSkillById(skill.id, (byte) -1, objectList);
                if (existing != null) {
                    objectList.removeElement(existing);
                }
                objectList.addElement(skill);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one group: a shared header, then count skills. Each skill has its own levels and
     * costs, effects of three shorts each, and attributes of a byte and a short each. The field
     * order must match the stream exactly. A read error goes to the caller, so a partial set is
     * not marked loaded.
     */
    public static void readSkillDetail(DataInputStream dis, ObjectList objectList) throws IOException {
        try {
            short groupId = dis.readShort();
            String name = dis.readUTF();
            String desc = dis.readUTF();
            short variant = dis.readShort();
            byte kind = dis.readByte();
            byte rarity = dis.readByte();
            byte rank = dis.readByte();
            short parentId = dis.readShort();
            byte count = dis.readByte();  // Đây là số lượng skills
            for (int i = 0; i < count; i++) {
                short id = dis.readShort();
                short level = dis.readShort();
                short starLevel = dis.readShort();
                short costGold = dis.readShort();
                short costTime = dis.readShort();
                short costMana = dis.readShort();
                byte maxCount = dis.readByte();
                short maxLevel = dis.readShort();
                short iconKey = mapIconByKind(groupId, rarity);
                Skill2 skill = new Skill2(id, groupId, name, desc, variant,
                    kind, level, rarity, iconKey, starLevel, costGold, costTime, costMana, rank, maxCount, maxLevel, parentId);
                // Effects follow the fixed fields of each skill, and attributes follow the
                // effects. Clearing the fresh lists first makes each one hold exactly the entries
                // read for this skill.
                byte effectCount = dis.readByte();
                skill.effects2.removeAllElements();
                for (int i2= 0; i2 < effectCount; i2++) {
                    short effectType = dis.readShort();
                    short gold = dis.readShort();
                    short hp = dis.readShort();
                    ShopItem eff2 = new ShopItem(effectType, gold, hp);
                    skill.effects2.addElement(eff2);
                }
                skill.attributes.removeAllElements();
                byte attrCount = dis.readByte();
                for (int i3 = 0; i3 < attrCount; i3++) {
                    byte attrType = dis.readByte();
                    short attrValue = dis.readShort();
                    ItemDef attr = new ItemDef(attrType, attrValue);
                    skill.attributes.addElement(attr);
                }
                // Marks the skill as carrying full data, which updateLinkedSkills requires before
                // it copies from a skill.
                skill.fromSave = true;
                // Replacing by id keeps at most one skill per id. The newest one moves to the end,
                // so list order follows arrival, not id.
                Skill2 existing = findSkillById(skill.id, (byte) -1, objectList);
                if (existing != null) {
                    objectList.removeElement(existing);
                }
                objectList.addElement(skill);
            }
        } catch (Exception e) {
            throw e;
        }
    }

	/**
	 * Reads one skill with the same fields as an entry of readSkillDetail, but the group header
	 * comes first and there is no count. Unlike readSkillDetail, errors are printed and swallowed,
	 * so the caller cannot tell that a read failed and the stream may be left in the middle of a
	 * record.
	 */
	public static void readSkillDetailV2(DataInputStream dis, ObjectList objectList) {
		try {
			short groupId = dis.readShort();
			String name = dis.readUTF();
			String desc = dis.readUTF();
			short variant = dis.readShort();
			byte kind = dis.readByte();
			byte rarity = dis.readByte();
			byte rank = dis.readByte();
			short parentId = dis.readShort();
			short id = dis.readShort();
			short level = dis.readShort();
			short starLevel = dis.readShort();
			short costGold = dis.readShort();
			short costTime = dis.readShort();
			short costMana = dis.readShort();
			byte maxCount = dis.readByte();
			short maxLevel = dis.readShort();
			short iconKey = mapIconByKind(groupId, rarity);

			Skill2 skill = new Skill2(id, groupId, name, desc, variant,
					kind, level, rarity, iconKey, starLevel, costGold, costTime, costMana, rank, maxCount, maxLevel, parentId);

			byte effectCount = dis.readByte();
			skill.effects2.removeAllElements();
			for (int i2= 0; i2 < effectCount; i2++) {
				short effectType = dis.readShort();
				short gold = dis.readShort();
				short hp = dis.readShort();
				ShopItem eff2 = new ShopItem(effectType, gold, hp);
				skill.effects2.addElement(eff2);
			}
			skill.attributes.removeAllElements();
			byte attrCount = dis.readByte();
			for (int i3 = 0; i3 < attrCount; i3++) {
				byte attrType = dis.readByte();
				short attrValue = dis.readShort();
				ItemDef attr = new ItemDef(attrType, attrValue);
				skill.attributes.addElement(attr);
			}
			skill.fromSave = true;
			Skill2 existing = findSkillById(skill.id, (byte) -1, objectList);
			if (existing != null) {
				objectList.removeElement(existing);
			}
			objectList.addElement(skill);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Reads one default skill and adds it to activeSkills only when no skill with that id exists,
     * so detailed data already loaded is never overwritten. The loop body runs exactly once, so
     * each call reads 11 bytes: two shorts, a byte and three shorts.
     */
    public static void readDefaultSkill(DataInputStream is) {
        try {
            short skillTypeId = is.readShort();
            short kind = is.readShort();
            byte detailLv = is.readByte();
            for (int i = 0; i < 1; i++) {
                short attrId = is.readShort();
                // Drawn between 5 and 20 by MathUtil rather than read from the stream.
                short maxLv = (short) MathUtil.randomInRange(5, 20);
                short requiredCount = is.readShort();
                short baseStat = is.readShort();
                // The byte read as detail level serves both as rarity and as the table row for the
                // icon key.
                short power = mapIconByKind(skillTypeId, detailLv);
                // Arguments are positional. The short read as kind becomes variant and kind itself
                // is 0. The random value fills the costGold slot, requiredCount and baseStat fill
                // costTime and costMana, and level, star level, rank, maxCount and maxLevel are
                // all 1.
                Skill2 skill = new Skill2(attrId, skillTypeId, "", "", kind, (byte) 0, (short) 1, detailLv, power, (short) 1, maxLv, requiredCount, baseStat, (byte) 1, (byte)1, (short) 1, (short) 0);
                Skill2 inList = findSkillById(skill.id, (byte) -1, activeSkills);
                if (inList == null) {
                    activeSkills.addElement(skill);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With no stream it only asks the server for skill data, passing the cached version. Otherwise
     * it reads a version byte and a group count, then reads that many groups into activeSkills
     * through readSkillDetail, and writes the version to save data when saveNeeded is set. A read
     * error is logged, and any groups already read stay in the list.
     */
    public static void loadActiveSkills(DataInputStream is, boolean saveNeeded) {
        if (is == null) {
            CommandSender.getInstance().sendGetSkillData(CommandSender.skillDataVersion);
        } else {
            try {
                byte version = is.readByte();
                short count = is.readShort();
                for (int i = 0; i < count; i++) {
                    readSkillDetail(is, activeSkills);
                }
                // The loaded flag and version are set only after every group is read. An exception
                // in any read leaves both unchanged.
                CommandSender.getInstance().loadedFlags[3] = true;
                CommandSender.skillDataVersion = version;
                if (saveNeeded) {
                    SaveData.saveByteShortValue(CommandSender.skillDataVersion, CommandSender.skillDataSubVersion, "verdataSkill");
                }
            } catch (Exception e1) {
                Log.log("Err LoadDataSkill:" + e1.toString());
            }
        }
    }

    /**
     * Same flow for passive skills, with no version byte: a short group count, loaded flag 12 and
     * a saved version taken from CommandSender rather than from the stream.
     */
    public static void loadPassiveSkills(DataInputStream is, boolean saveNeeded) {
        if (is == null) {
            CommandSender.getInstance().sendGetData((byte) 12);
        } else {
            try {
                short count = is.readShort();
                for (int i = 0; i < count; i++) {
                    readSkillDetail(is, passiveSkills);
                }
                CommandSender.getInstance().loadedFlags[12] = true;
                if (saveNeeded) {
                    SaveData.saveShortValue(CommandSender.passiveSkillVersion, "verdataSkill_passive_fix");
                }
            } catch (Exception e) {
                Log.log("Err LoadDataSkill_Passive:" + e.toString());
            }
        }
    }

    /**
     * Default skills use a byte count and readDefaultSkill. That method prints its own errors
     * instead of throwing, so flag 11 is set even when a record fails to parse.
     */
    public static void loadDefaultSkills(DataInputStream is, boolean saveNeeded) {
        if (is == null) {
            CommandSender.getInstance().sendGetData((byte) 11);
        } else {
            try {
                byte count = is.readByte();
                for (int i = 0; i < count; i++) {
                    readDefaultSkill(is);
                }
                CommandSender.getInstance().loadedFlags[11] = true;
                if (saveNeeded) {
                    SaveData.saveShortValue(CommandSender.defaultSkillVersion, "verdataSkill_default");
                }
            } catch (Exception e) {
                Log.log("Err LoadDataSkill_Default:" + e.toString());
            }
        }
    }

    /**
     * Centers the icon in a square of side size at x,y. An icon that cannot be loaded is replaced
     * by the HUD tile strip drawn at that center. A star-one skill that is not available gets the
     * 20 by 20 overlay region on top, drawn with the same anchor so both share the center.
     */
    public void drawIcon(Graphics g, byte spriteIndex, int x, int y, int size) {
        int centerX = x + size / 2;
        int centerY = y + size / 2;
        // The icon comes from the skill's own variant field, not getVariant, so a sub-skill draws
        // its own sprite id.
        ImageFrame imageFrame = loadIcon(spriteIndex, this.variant);
        if (imageFrame == null || imageFrame.image == null) {
            HudOverlay.drawTileStrip(g, -1, centerX, centerY);
            return;
        }
        g.drawImage(imageFrame.image, centerX, centerY, 3);
        if (!this.available && this.starLevel == 1) {
            g.drawRegion(HudOverlay.spriteFrameRight, 0, 0, 20,  20, 0, centerX, centerY, 3);
        }
    }

    /**
     * Same centering and fallback as drawIcon, for an explicit sprite id and with no lock overlay.
     */
    public static void drawIconById(Graphics g, byte spriteIndex, int x, int y, int size, short spriteId) {
        int centerX = (size / 2) + x;
        int centerY = (size / 2) + y;
        ImageFrame imageFrame = loadIcon(spriteIndex, spriteId);
        if (imageFrame == null || imageFrame.image == null) {
            HudOverlay.drawTileStrip(g, -1, centerX, centerY);
        } else {
            g.drawImage(imageFrame.image, centerX, centerY, 3);
        }
    }

    /**
     * Rebuilds the info rows from scratch. They are the description wrapped to maxWidth minus 2,
     * then the skill's own values, then, for an enabled skill with a next level, a blank row, a
     * next-level heading and the values that change.
     */
    public void showTooltip2(int maxWidth) {
        this.infoList.removeAllElements();
        String[] wrapped = Font.FontMetrics.wrapText(this.descText, maxWidth - 2);
        for (int i = 0; i < wrapped.length; i++) {
            addTextRow(wrapped[i], (byte) 0, 0);
        }
        drawSkillInfo(maxWidth, this);
        if (this.enabled) {
            // Kinds 3 and 4 search the passive list with pool 12, and other kinds the active list
            // with pool 3; the loaders use the same numbers as loaded-flag indexes. A next level
            // found for the first time triggers one template request.
            byte pool = (this.kind == 3 || this.kind == 4) ? (byte) 12 : (byte) 3;
            ObjectList list = (this.kind == 3 || this.kind == 4) ? passiveSkills : activeSkills;
            Skill2 next = findChildSkill(this, pool, list);
            if (next != null) {
                addTextRow(" ", (byte) 4, 0);
                addTextRow("[" + Strings.nextLevelTitle + "]", (byte) 4, 0);
                drawSkillDiff(maxWidth, this, next);
            }
        }
    }

    /**
     * Adds rows in a fixed order: level, attributes, effects, then gold, time, mana, max level and
     * max count. Zero costs are skipped, so a skill with no costs and maxCount 1 shows only its
     * level, attributes and effects. A null skill adds nothing.
     */
    private void drawSkillInfo(int maxWidth, Skill2 skill) {
        if (skill == null) {
            return;
        }
        // Color 6 marks a level the player has not reached yet, and color 0 one the player has
        // reached.
        byte levelColor = (GameScreen.player.level < skill.level) ? (byte) 6 : (byte) 0;
        addTextRow(Strings.levelPrefix + "." + skill.level, levelColor, 0);
        for (int i = 0; i < skill.attributes.size(); i++) {
            ItemDef attr = (ItemDef) skill.attributes.elementAt(i);
            addLine(attr.type, attr.value, 3);
        }
        for (int i = 0; i < skill.effects2.size(); i++) {
            ShopItem eff = (ShopItem) skill.effects2.elementAt(i);
            addEffectLines(eff.id, eff.min, eff.max, maxWidth, 0);
        }
        if (skill.costGold > 0) {
            addRow(skill.costGold, Strings.costGoldLabel, "", (byte) 0, 3);
        }
        String time = new StringBuilder(String.valueOf(skill.costTime / 10)).append("s").toString();
        if (skill.costTime > 0) {
            // A costTime of 25 becomes 2,5s here, while 30 keeps the 3s built above because its
            // remainder is 0. addRow gets -1 as the value and the formatted text instead.
            if (skill.costTime % 10 > 0) {
                time = new StringBuilder(String.valueOf(skill.costTime / 10)).append(",").append(skill.costTime % 10).append("s").toString();
            }
            addRow(-1,  Strings.costTimeLabel, time, (byte) 0, 3);
        }

        if (skill.costMana > 0) {
            addRow(skill.costMana, Strings.costManaLabel, "", (byte) 0, 3);
        }
        // The max level row is hidden when it equals the mana cost, so a skill with mana 5 and max
        // level 5 shows only the mana row.
        if (skill.maxLevel > 0 && skill.costMana != skill.maxLevel) {
            addRow(skill.maxLevel, Strings.maxLevelLabel, "", (byte) 0, 3);
        }
        if (skill.maxCount > 1) {
            addRow(skill.maxCount, Strings.maxCountLabel, "", (byte) 0, 3);
        }
    }

    /**
     * Adds only what changes from current to next. That covers the level when it differs, each
     * attribute or effect of next that matches one of current by type or id but has a different
     * value, and each cost that differs and is positive. Entries found only in next are not shown
     * unless the current entry is null. For kind 3 the method stops after attributes and effects.
     */
    private void drawSkillDiff(int maxWidth, Skill2 current, Skill2 next) {
        if (next == null) {
            return;
        }
        if (current.level != next.level) {
            byte levelColor = (GameScreen.player.level < next.level) ? (byte) 6 : (byte) 0;
            addTextRow(Strings.levelPrefix + "." + next.level, levelColor, 0);
        }
        // Matching is a nested scan by type, so if next holds two entries of one type, both are
        // compared and both may print.
        for (int i = 0; i < current.attributes.size(); i++) {
            ItemDef currAttr = (ItemDef) current.attributes.elementAt(i);
            if (currAttr != null) {
                for (int j = 0; j < next.attributes.size(); j++) {
                    ItemDef nextAttr = (ItemDef) next.attributes.elementAt(j);
                    if (currAttr.type == nextAttr.type && currAttr.value != nextAttr.value) {
                        addLine(nextAttr.type, nextAttr.value, 3);
                    }
                }
            } else {
                for (int j = 0; j < next.attributes.size(); j++) {
                    ItemDef nextAttr = (ItemDef) next.attributes.elementAt(j);
                    addLine(nextAttr.type, nextAttr.value, 3);
                }
            }
        }
        for (int i = 0; i < current.effects2.size(); i++) {
            ShopItem currEff = (ShopItem) current.effects2.elementAt(i);
            if (currEff != null) {
                for (int j = 0; j < next.effects2.size(); j++) {
                    ShopItem nextEff = (ShopItem) next.effects2.elementAt(j);
                    if (currEff.id == nextEff.id && (currEff.min != nextEff.min || currEff.max != nextEff.max)) {
                        addEffectLines(nextEff.id, nextEff.min, nextEff.max, maxWidth, 0);
                    }
                }
            } else {
                for (int j = 0; j < next.effects2.size(); j++) {
                    ShopItem nextEff = (ShopItem) next.effects2.elementAt(j);
                    addEffectLines(nextEff.id, nextEff.min, nextEff.max, maxWidth, 0);
                }
            }
        }
        if (next.kind == 3) {
            return;
        }
        if (current.costGold != next.costGold && next.costGold > 0) {
            addRow(next.costGold, Strings.costGoldLabel, "", (byte) 0, 3);
        }
        // Same tenths formatting as drawSkillInfo: a next costTime of 15 prints 1,5s, and the row
        // appears only if the time changed.
        String timeStr = new StringBuilder(String.valueOf(next.costTime / 10)).append("s").toString();
        if (current.costTime != next.costTime && next.costTime > 0) {
            if (next.costTime % 10 > 0) {
                timeStr = new StringBuilder(String.valueOf(next.costTime / 10)).append(",").append(next.costTime % 10).append("s").toString();
            }
            addRow(-1,  Strings.costTimeLabel, timeStr, (byte) 0, 3);
        }

        if (current.costMana != next.costMana && next.costMana > 0) {
            addRow(next.costMana, Strings.costManaLabel, "", (byte) 0, 3);
        }
        if (current.maxLevel != next.maxLevel && next.maxLevel > 0) {
            addRow(next.maxLevel, Strings.maxLevelLabel, "", (byte) 0, 3);
        }
        if (current.maxCount != next.maxCount && next.maxCount > 1) {
            addRow(next.maxCount, Strings.maxCountLabel, "", (byte) 0, 3);
        }
    }

    /**
     * Linear scan that returns the first skill with this id, or null. A pool other than -1 also
     * sends one template request for that skill the first time it is found. A null list, a null
     * entry or a non-Skill2 entry is logged and gives null.
     */
    public static Skill2 findSkillById(short id, byte pool, ObjectList list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                Skill2 skill = (Skill2) list.elementAt(i);
                if (skill.id == id) {
                    if (pool != -1 && !skill.notified) {
                        CommandSender.getInstance().sendGetTemplate(pool, id);
                        skill.notified = true;
                    }
                    return skill;
                }
            }
        } catch (Exception e) {
            Log.log("-getSkill_idTem err:" + e.toString());
        }
        return null;
    }

    /**
     * Finds the next star level of the same group: for a skill of group 204 at star 2, the first
     * entry of group 204 at star 3. Requests and errors are handled as in findSkillById.
     */
    public static Skill2 findChildSkill(Skill2 skill, byte pool, ObjectList list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                Skill2 candidate = (Skill2) list.elementAt(i);
                if (candidate.groupId == skill.groupId && candidate.starLevel == skill.starLevel + 1) {
                    if (pool != -1 && !candidate.notified) {
                        CommandSender.getInstance().sendGetTemplate(pool, candidate.id);
                        candidate.notified = true;
                    }
                    return candidate;
                }
            }
        } catch (Exception e) {
            Log.log("-getSkill_idParent err:" + e.toString());
        }
        return null;
    }

    /**
     * Returns the first entry of the group whatever its star level, so the result depends on list
     * order. No request is sent.
     */
    public static Skill2 findSkillByGroup(short groupId, ObjectList list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                Skill2 skill = (Skill2) list.elementAt(i);
                if (skill.groupId == groupId) {
                    return skill;
                }
            }
        } catch (Exception e) {
            Log.log("-getSkill_idParent err:" + e.toString());
        }
        return null;
    }

    /**
     * Rebuilds the paint lists for one rarity state; entries of rarity 0 appear in every state.
     * The order matters: the main list must be complete before sub-skills are matched to parents,
     * and the player's skills must replace templates before availability is computed.
     */
    public static void refreshSkills(byte state) {
        activePaintList.removeAllElements();
        for (int i = 0; i < activeSkills.size(); i++) {
            Skill2 skill = (Skill2) activeSkills.elementAt(i);
            // Templates are reset to inactive each time, and only the player's own objects are
            // switched on below.
            skill.setActive(false);
            if (skill.starLevel == 1 && (skill.rarity == state || skill.rarity == 0) && skill.kind != 5 && skill.kind != 6) {
                activePaintList.addElement(skill);
            }
        }
        activePaintLeft.removeAllElements();
        activePaintRight.removeAllElements();
        for (int i = 0; i < activeSkills.size(); i++) {
            Skill2 skill = (Skill2) activeSkills.elementAt(i);
            // A sub-skill is added once for each main-list entry whose group equals its parentId.
            if (skill.starLevel == 1 && (skill.rarity == state || skill.rarity == 0) && (skill.kind == 5 || skill.kind == 6)) {
                for (int j = 0; j < activePaintList.size(); j++) {
                    Skill2 parent = (Skill2) activePaintList.elementAt(j);
                    if (parent.groupId == skill.parentId) {
                        if (skill.kind == 5) {
                            activePaintLeft.addElement(skill);
                        } else if (skill.kind == 6) {
                            activePaintRight.addElement(skill);
                        }
                    }
                }
            }
        }
        // Each owned skill replaces the template of its group in the matching list and is marked
        // active. It is appended to the end of that list.
        for (int i = 0; i < Player.activeSkillList.size(); i++) {
            Skill2 skill = (Skill2) Player.activeSkillList.elementAt(i);
            if (skill.kind == 5) {
                for (int j = 0; j < activePaintLeft.size(); j++) {
                    Skill2 existing = (Skill2) activePaintLeft.elementAt(j);
                    if (skill.groupId == existing.groupId) {
                        activePaintLeft.removeElement(existing);
                        skill.setActive(true);
                        activePaintLeft.addElement(skill);
                    }
                }
            } else if (skill.kind == 6) {
                for (int j = 0; j < activePaintRight.size(); j++) {
                    Skill2 existing = (Skill2) activePaintRight.elementAt(j);
                    if (skill.groupId == existing.groupId) {
                        activePaintRight.removeElement(existing);
                        skill.setActive(true);
                        activePaintRight.addElement(skill);
                    }
                }
            } else {
                for (int j = 0; j < activePaintList.size(); j++) {
                    Skill2 existing = (Skill2) activePaintList.elementAt(j);
                    if (skill.groupId == existing.groupId) {
                        activePaintList.removeElement(existing);
                        skill.setActive(true);
                        activePaintList.addElement(skill);
                    }
                }
            }
        }
        // Availability runs only once all three active lists are final, because the kind 5 and 6
        // checks read the main list and the opposite side list.
        for (int i = 0; i < activePaintList.size(); i++) {
            ((Skill2) activePaintList.elementAt(i)).updateAvailability();
        }
        for (int i = 0; i < activePaintLeft.size(); i++) {
            ((Skill2) activePaintLeft.elementAt(i)).updateAvailability();
        }
        for (int i = 0; i < activePaintRight.size(); i++) {
            ((Skill2) activePaintRight.elementAt(i)).updateAvailability();
        }
        passivePaintList.removeAllElements();
        for (int i = 0; i < passiveSkills.size(); i++) {
            Skill2 skill = (Skill2) passiveSkills.elementAt(i);
            skill.setActive(false);
            if (skill.starLevel == 1 && (skill.rarity == state || skill.rarity == 0)) {
                passivePaintList.addElement(skill);
            }
        }
        for (int i = 0; i < Player.passiveSkillList.size(); i++) {
            Skill2 skill = (Skill2) Player.passiveSkillList.elementAt(i);
            for (int j = 0; j < passivePaintList.size(); j++) {
                Skill2 existing = (Skill2) passivePaintList.elementAt(j);
                if (skill.groupId == existing.groupId) {
                    passivePaintList.removeElement(existing);
                    skill.setActive(true);
                    passivePaintList.addElement(skill);
                }
            }
        }
        for (int i = 0; i < passivePaintList.size(); i++) {
            ((Skill2) passivePaintList.elementAt(i)).updateAvailability();
        }
        // Sorting runs last, after every removal and append above.
        sortById(activePaintList);
        sortById(passivePaintList);
        sortById(activePaintLeft);
        sortById(activePaintRight);
        TabScreen.dirtyTabs = true;
    }

    /**
     * Maps icon keys 0 to 61 to fixed sprite ids, and any other key gives 32, so the starting 30
     * is always replaced. For example, key 2 gives 110 and key 99 gives 32. Several keys share a
     * result: keys 3 and 19 and every unknown key all give 32.
     */
    public static short mapIconId(short iconKey) {
        short result = 30;
        if (iconKey == 0) {
            result = 24;
        } else if (iconKey == 1) {
            result = 30;
        } else if (iconKey == 2) {
            result = 110;
        } else if (iconKey == 3) {
            result = 32;
        } else if (iconKey == 4) {
            result = 50;
        } else if (iconKey == 5) {
            result = 28;
        } else if (iconKey == 6) {
            result = 34;
        } else if (iconKey == 7) {
            result = 36;
        } else if (iconKey == 8) {
            result = 25;
        } else if (iconKey == 9) {
            result = 40;
        } else if (iconKey == 10) {
            result = 37;
        } else if (iconKey == 11) {
            result = 38;
        } else if (iconKey == 12) {
            result = 26;
        } else if (iconKey == 13) {
            result = 51;
        } else if (iconKey == 14) {
            result = 39;
        } else if (iconKey == 15) {
            result = 33;
        } else if (iconKey == 16) {
            result = 45;
        } else if (iconKey == 17) {
            result = 102;
        } else if (iconKey == 18) {
            result = 103;
        } else if (iconKey == 19) {
            result = 32;
        } else if (iconKey == 20) {
            result = 94;
        } else if (iconKey == 21) {
            result = 48;
        } else if (iconKey == 22) {
            result = 109;
        } else if (iconKey == 23) {
            result = 105;
        } else if (iconKey == 24) {
            result = 27;
        } else if (iconKey == 25) {
            result = 106;
        } else if (iconKey == 26) {
            result = 49;
        } else if (iconKey == 27) {
            result = 111;
        } else if (iconKey == 28) {
            result = 29;
        } else if (iconKey == 29) {
            result = 113;
        } else if (iconKey == 30) {
            result = 33;
        } else if (iconKey == 31) {
            result = 114;
        } else if (iconKey == 32) {
            result = 115;
        } else if (iconKey == 33) {
            result = 116;
        } else if (iconKey == 34) {
            result = 124;
        } else if (iconKey == 35) {
            result = 47;
        } else if (iconKey == 36) {
            result = 117;
        } else if (iconKey == 37) {
            result = 31;
        } else if (iconKey == 38) {
            result = 39;
        } else if (iconKey == 39) {
            result = 47;
        } else if (iconKey == 40) {
            result = 118;
        } else if (iconKey == 41) {
            result = 126;
        } else if (iconKey == 42) {
            result = 51;
        } else if (iconKey == 43) {
            result = 51;
        } else if (iconKey == 44) {
            result = 110;
        } else if (iconKey == 45) {
            result = 30;
        } else if (iconKey == 46) {
            result = 45;
        } else if (iconKey == 47) {
            result = 38;
        } else if (iconKey == 48) {
            result = 39;
        } else if (iconKey == 49) {
            result = 49;
        } else if (iconKey == 50) {
            result = 42;
        } else if (iconKey == 51) {
            result = 48;
        } else if (iconKey == 52) {
            result = 27;
        } else if (iconKey == 53) {
            result = 114;
        } else if (iconKey == 54) {
            result = 43;
        } else if (iconKey == 55) {
            result = 39;
        } else if (iconKey == 56) {
            result = 105;
        } else if (iconKey == 57) {
            result = 106;
        } else if (iconKey == 58) {
            result = 36;
        } else if (iconKey == 59) {
            result = 116;
        } else if (iconKey == 60) {
            result = 29;
        } else if (iconKey == 61) {
            result = 30;
        } else {
            result = 32;
        }
        return result;
    }

    /**
     * Detail levels 1 to 4 select a row of slotTable and slotTableExtra. A type id equal to one of
     * the row's five main or ten extra ids maps to a fixed icon key, and an id matching none maps
     * to the row default of 0, 1, 2 or 3. For example, (204, 2) matches slotTable[2][1] and gives
     * 8, and (102, 1) matches slotTableExtra[1][0] and gives 83.
     */
    public static short mapIconByKind(short skillTypeId, byte detailLevel) {
        // Unknown classes keep the incoming id
        short result = skillTypeId;
        if (detailLevel == (byte) 1) {
            if (skillTypeId == slotTable[detailLevel][0]) {
                result = 0;
            } else if (skillTypeId == slotTable[detailLevel][1]) {
                result = (short) 93;
            } else if (skillTypeId == slotTable[detailLevel][2]) {
                result = 11;
            } else if (skillTypeId == slotTable[detailLevel][3]) {
                result = 12;
            } else if (skillTypeId == slotTable[detailLevel][4]) {
                result = (short) 13;
            } else if (skillTypeId == slotTableExtra[detailLevel][0]) {
                result = (short) 83;
            } else if (skillTypeId == slotTableExtra[detailLevel][1]) {
                result = (short) 84;
            } else if (skillTypeId == slotTableExtra[detailLevel][2]) {
                result = (short) 87;
            } else if (skillTypeId == slotTableExtra[detailLevel][3]) {
                result = (short) 88;
            } else if (skillTypeId == slotTableExtra[detailLevel][4]) {
                result = (short) 85;
            } else if (skillTypeId == slotTableExtra[detailLevel][5]) {
                result = (short) 86;
            } else if (skillTypeId == slotTableExtra[detailLevel][6]) {
                result = (short) 89;
            } else if (skillTypeId == slotTableExtra[detailLevel][7]) {
                result = (short) 90;
            } else if (skillTypeId == slotTableExtra[detailLevel][8]) {
                result = (short) 91;
            } else if (skillTypeId == slotTableExtra[detailLevel][9]) {
                result = (short) 92;
            } else {
                result = (short) 0;
            }
        } else if (detailLevel == (byte) 2) {
            if (skillTypeId == slotTable[detailLevel][0]) {
                result = 1;
            } else if (skillTypeId == slotTable[detailLevel][1]) {
                result = 8;
            } else if (skillTypeId == slotTable[detailLevel][2]) {
                result = 7;
            } else if (skillTypeId == slotTable[detailLevel][3]) {
                result = 9;
            } else if (skillTypeId == slotTable[detailLevel][4]) {
                result = 10;
            } else if (skillTypeId == slotTableExtra[detailLevel][0]) {
                result = 52;
            } else if (skillTypeId == slotTableExtra[detailLevel][1]) {
                result = 53;
            } else if (skillTypeId == slotTableExtra[detailLevel][2]) {
                result = (short) 56;
            } else if (skillTypeId == slotTableExtra[detailLevel][3]) {
                result = (short) 57;
            } else if (skillTypeId == slotTableExtra[detailLevel][4]) {
                result = (short) 54;
            } else if (skillTypeId == slotTableExtra[detailLevel][5]) {
                result = (short) 55;
            } else if (skillTypeId == slotTableExtra[detailLevel][6]) {
                result = (short) 58;
            } else if (skillTypeId == slotTableExtra[detailLevel][7]) {
                result = (short) 59;
            } else if (skillTypeId == slotTableExtra[detailLevel][8]) {
                result = (short) 60;
            } else if (skillTypeId == slotTableExtra[detailLevel][9]) {
                result = (short) 61;
            } else {
                result = (short) 1;
            }
        } else if (detailLevel == (byte) 3) {
            if (skillTypeId == slotTable[detailLevel][0]) {
                result = 2;
            } else if (skillTypeId == slotTable[detailLevel][1]) {
                result = (short) 19;
            } else if (skillTypeId == slotTable[detailLevel][2]) {
                result = (short) 18;
            } else if (skillTypeId == slotTable[detailLevel][3]) {
                result = (short) 20;
            } else if (skillTypeId == slotTable[detailLevel][4]) {
                result = (short) 21;
            } else if (skillTypeId == slotTableExtra[detailLevel][0]) {
                result = 62;
            } else if (skillTypeId == slotTableExtra[detailLevel][1]) {
                result = 63;
            } else if (skillTypeId == slotTableExtra[detailLevel][2]) {
                result = (short) 66;
            } else if (skillTypeId == slotTableExtra[detailLevel][3]) {
                result = (short) 67;
            } else if (skillTypeId == slotTableExtra[detailLevel][4]) {
                result = (short) 64;
            } else if (skillTypeId == slotTableExtra[detailLevel][5]) {
                result = (short) 65;
            } else if (skillTypeId == slotTableExtra[detailLevel][6]) {
                result = (short) 68;
            } else if (skillTypeId == slotTableExtra[detailLevel][7]) {
                result = (short) 69;
            } else if (skillTypeId == slotTableExtra[detailLevel][8]) {
                result = (short) 70;
            } else if (skillTypeId == slotTableExtra[detailLevel][9]) {
                result = (short) 72;
            } else {
                result = (short) 2;
            }
        } else if (detailLevel == (byte) 4) {
            if (skillTypeId == slotTable[detailLevel][0]) {
                result = 3;
            } else if (skillTypeId == slotTable[detailLevel][1]) {
                result = (short) 15;
            } else if (skillTypeId == slotTable[detailLevel][2]) {
                result = (short) 14;
            } else if (skillTypeId == slotTable[detailLevel][3]) {
                result = (short) 16;
            } else if (skillTypeId == slotTable[detailLevel][4]) {
                result = (short) 17;
            } else if (skillTypeId == slotTableExtra[detailLevel][0]) {
                result = (short) 73;
            } else if (skillTypeId == slotTableExtra[detailLevel][1]) {
                result = (short) 74;
            } else if (skillTypeId == slotTableExtra[detailLevel][2]) {
                result = (short) 77;
            } else if (skillTypeId == slotTableExtra[detailLevel][3]) {
                result = (short) 78;
            } else if (skillTypeId == slotTableExtra[detailLevel][4]) {
                result = (short) 75;
            } else if (skillTypeId == slotTableExtra[detailLevel][5]) {
                result = (short) 76;
            } else if (skillTypeId == slotTableExtra[detailLevel][6]) {
                result = (short) 79;
            } else if (skillTypeId == slotTableExtra[detailLevel][7]) {
                result = (short) 80;
            } else if (skillTypeId == slotTableExtra[detailLevel][8]) {
                result = (short) 81;
            } else if (skillTypeId == slotTableExtra[detailLevel][9]) {
                result = (short) 81;
            } else {
                result = (short) 3;
            }
        }
        return result;
    }

    /**
     * True for ids 101, 102, 301 and 302, the first main id and first extra id of rows 1 and 3.
     */
    public static boolean isFamilyA(short spriteId) {
        return spriteId == slotTable[1][0] || spriteId == slotTableExtra[1][0] || spriteId == slotTable[3][0] || spriteId == slotTableExtra[3][0];
    }

    /**
     * True for 204, 205 and 206, all taken from row 2.
     */
    public static boolean isFamilyB(short spriteId) {
        return spriteId == slotTable[2][1] || spriteId == slotTableExtra[2][2] || spriteId == slotTableExtra[2][3];
    }

    /**
     * True for 307, 308 and 309, all taken from row 3.
     */
    public static boolean isFamilyC(short spriteId) {
        return spriteId == slotTable[3][2] || spriteId == slotTableExtra[3][4] || spriteId == slotTableExtra[3][5];
    }

    /**
     * True for 304 and 306, both taken from row 3.
     */
    public static boolean isFamilyD(short spriteId) {
        return spriteId == slotTable[3][1] || spriteId == slotTableExtra[3][3];
    }

    /**
     * Returns a new list holding the skill panel's command for resource index 0, or the alternate
     * panel's command for index 1. An unavailable skill or any other index gets an empty list.
     */
    @Override
    public ObjectList getInfoList(byte resourceIndex) {
        ObjectList list = new ObjectList("getActionInven");
        if (this.available) {
            if (resourceIndex == (byte) 0) {
                list.addElement(GameManager.skillPanel.command);
            } else if (resourceIndex == (byte) 1) {
                list.addElement(GameManager.skillPanelAlt.command);
            }
        }
        return list;
    }

    /**
     * Checks the level first: a skill whose level is at or below the player's is available. A kind
     * 5 skill is then checked against each non-null entry of the right list, and a kind 6 skill
     * against the left list. It becomes unavailable when its parent group is missing from the main
     * list, when that parent is below star 5, or when the entry shares its parent and is enabled.
     * With an empty opposite list none of these checks run, so only the level decides.
     */
    public void updateAvailability() {
        if (this.level <= GameScreen.player.level) {
            this.available = true;
        } else {
            this.available = false;
        }
        if (!this.available) {
            return;
        }
        if (this.kind == 5) {
            for (int i = 0; i < activePaintRight.size(); i++) {
                Skill2 other = (Skill2) activePaintRight.elementAt(i);
                if (other == null) {
                    continue;
                }
                Skill2 parent = findSkillByGroup(this.parentId, activePaintList);
                if (parent == null) {
                    this.available = false;
                } else {
                    // && binds tighter than ||, so this means parent.starLevel < 5, or same parent
                    // and other enabled.
                    if (parent.starLevel < 5 || this.parentId == other.parentId && other.enabled) {
                        this.available = false;
                    }
                }
            }
        } else if (this.kind == 6) {
            for (int i = 0; i < activePaintLeft.size(); i++) {
                Skill2 other = (Skill2) activePaintLeft.elementAt(i);
                if (other == null) {
                    continue;
                }
                Skill2 parent = findSkillByGroup(this.parentId, activePaintList);
                if (parent == null) {
                    this.available = false;
                } else {
                    if (parent.starLevel < 5 || this.parentId == other.parentId && other.enabled) {
                        this.available = false;
                    }
                }
            }
        }
    }

    /**
     * For sub-skills a maxCount of 0 means using the parent's value, the parent being the first
     * skill of group parentId in the player's active list. The lookup result is used without a
     * null check, so that parent must be present there. Other kinds return their own maxCount.
     */
    public short getCost() {
        if (this.kind == 5 || this.kind == 6) {
            return this.maxCount != 0 ? (short) this.maxCount : findSkillByGroup(this.parentId, Player.activeSkillList).maxCount;
        } else {
            return (short) this.maxCount;
        }
    }

    /**
     * Same zero fallback to the parent as getCost, for the mana cost.
     */
    public short getCostMana() {
        if (this.kind == 5 || this.kind == 6) {
            return this.costMana != 0 ? this.costMana : findSkillByGroup(this.parentId, Player.activeSkillList).costMana;
        } else {
            return this.costMana;
        }
    }

    /**
     * Same zero fallback to the parent as getCost, for the max level.
     */
    public short getMaxLevel() {
        if (this.kind == 5 || this.kind == 6) {
            return this.maxLevel != 0 ? this.maxLevel : findSkillByGroup(this.parentId, Player.activeSkillList).maxLevel;
        } else {
            return this.maxLevel;
        }
    }

    /**
     * Same zero fallback to the parent as getCost, for the time in tenths.
     */
    public short getCostTime() {
        if (this.kind == 5 || this.kind == 6) {
            return this.costTime != 0 ? this.costTime : findSkillByGroup(this.parentId, Player.activeSkillList).costTime;
        } else {
            return this.costTime;
        }
    }

    /**
     * Same zero fallback to the parent as getCost, for the gold cost.
     */
    public short getCostGold() {
        if (this.kind == 5 || this.kind == 6) {
            return this.costGold != 0 ? this.costGold : findSkillByGroup(this.parentId, Player.activeSkillList).costGold;
        } else {
            return this.costGold;
        }
    }

    /**
     * Sub-skills always take the parent's variant, even when their own is nonzero, and the parent
     * must be present in the same way.
     */
    public short getVariant() {
        if (this.kind == 5 || this.kind == 6) {
            return findSkillByGroup(this.parentId, Player.activeSkillList).variant;
        } else {
            return this.variant;
        }
    }

    /**
     * True only for a sub-skill whose parent in the player's active list has kind 2. When true, it
     * also copies the parent's link type into this skill; otherwise linkType is left as it was.
     */
    public boolean isLinkedToActive() {
        boolean linked = false;
        if (this.kind == 5 || this.kind == 6) {
            Skill2 parent = findSkillByGroup(this.parentId, Player.activeSkillList);
            if (parent != null && parent.kind == 2) {
                linked = true;
                linkType = parent.linkType;
            }
        }
        return linked;
    }

    /**
     * Completes entries of allSkills. Each entry is looked up by id, in the passive list for kinds
     * 3 and 4 and the active list otherwise. If the match carries full data, its values are copied
     * in through init and the entry leaves allSkills. The kind tested is the entry's own, so an
     * entry whose kind is still 0 searches the active list.
     */
    public static void updateLinkedSkills() {
        for (int i = 0; i < allSkills.size(); i++) {
            Skill2 skill = (Skill2) allSkills.elementAt(i);
            ObjectList list = (skill.kind == 3 || skill.kind == 4) ? passiveSkills : activeSkills;
            Skill2 linked = findSkillById(skill.id, (byte) -1, list);
            if (linked != null && linked.fromSave) {
                // init keeps the receiving skill's id, groupId, starLevel and parentId, so
                // linkType and the label are built from those, not from the match.
                skill.init(linked.nameText, linked.descText, linked.variant, linked.kind, linked.level, linked.rarity, linked.iconKey, linked.costGold, linked.costTime, linked.costMana, linked.rank, linked.maxCount, linked.maxLevel);
                allSkills.removeElementAt(i);
                // Stepping back one index after removal keeps the next entry, now moved into slot
                // i, from being skipped.
                i--;
            }
        }
    }
}
