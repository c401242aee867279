package game.entity;

import java.util.Enumeration;
import java.util.Hashtable;

import app.battle.GameScreen;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.skill.Skill;
import app.skill.Skill2;
import app.ui.Quest;
import app.util.ObjectList;

/**
 * The local player: the character the user controls, built like PlayerHero, and the session data
 * of the account kept in statics (bags, skills, quick-bar slots, currencies, quests, clan rank,
 * auto potions). The actions the HUD and screens call on it are sent through CommandSender.
 */
public class Player extends GameCharacter {
	// ---- bags
	public static ObjectList inventoryList = new ObjectList("Char vecItemInventory");
	public static ObjectList equipList = new ObjectList("Char vecItemEquip");
	public static ObjectList chestList = new ObjectList("Char vecItemChest");
	public static ObjectList clanInventoryList = new ObjectList("Char vecItemClan");
	/**
	 * Capacity of the bag and of the chest.
	 */
	public static int baseHp;
	public static int baseMp;
	/**
	 * Stat rows of the character (ItemDef) and the stat placeholders of the unit panel.
	 */
	public static ObjectList shopItems = new ObjectList("Char vecInfoChar");
	public static ObjectList infoItems = new ObjectList("Char vecInfoItem");

	// ---- skills and quick bar
	public static ObjectList activeSkillList = new ObjectList("Char vecSkillActive");
	public static ObjectList passiveSkillList = new ObjectList("Char vecSkillPassive");
	/**
	 * Quick-bar slots, index for index with GameHud.touchButtons; GameHud sizes them to its
	 * buttons.
	 */
	public static InventoryManager[] skillSlots = new InventoryManager[0];
	public static InventoryManager[] specialHotkeys = new InventoryManager[0];
	public static int hotKeyPage;
	public static short hotKeyIndex;
	/**
	 * Cooldown of each skill or item, by id (DamageNumber.getOrCreate).
	 */
	public static Hashtable effectMap = new Hashtable();
	public static ObjectList buffIcons = new ObjectList("Char vecBuffIcon");
	public static long currentTick;

	// ---- currencies; the shown values ease toward the real ones (GameHud.smoothScrollValues)
	public static int gold;
	public static int gem;
	public static int coins;
	public static int money;
	public static int shownMoney;
	public static int points;
	public static int shownPoints;
	public static int arenaMoney;
	public static int shownArenaMoney;
	public static int arenaPoints;
	public static int shownArenaPoints;
	public static int eventPoints;
	public static int gridModePoints;
	public static int splitModePoints;
	public static int joinTokens;
	public static int leaveTokens;
	public static int leftBadge;
	public static int rightBadge;

	// ---- quests, clan, modes
	public static ObjectList questList = new ObjectList("Char vecQuest");
	/**
	 * The quest whose dialog is running.
	 */
	public static Quest skillEffect;
	/**
	 * Rank in the clan: 0 leader, 1 deputy, 2 elder, larger values members.
	 */
	public static int clanRank = 3;
	public static int playerMode;
	/**
	 * Look shown in a shop preview when no item is selected.
	 */
	public static int defaultStats = -1;
	public static GameItem2 autoHpPotion;
	public static GameItem2 autoMpPotion;

	public Player(int id, String name, byte job, byte gender, int x, int y) {
		super(id, (byte) 0, name, job, gender, x, y, 10, 16);
	}
}
