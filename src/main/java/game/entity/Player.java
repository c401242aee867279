/*
 * Models the controlled character and the account's session state. The static fields hold account
 * data shared by every screen. Each frame, update counts ticks and cooldowns, runs updateControl
 * for walks, queued skills and the auto attack, drinks automatic potions, animates and reports the
 * position. Input from keys, HUD buttons and touches on other characters ends in castSkill or
 * setMoveTarget, which set flags or start a SkillRunner that the following frames act on.
 * resetData empties the static state on logout.
 */
package game.entity;

import java.util.Enumeration;
import java.util.Hashtable;

import app.battle.GameHud;
import app.battle.GameScreen;
import app.battle.LoginScreen;
import app.data.GameData;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.skill.Skill;
import app.skill.Skill2;
import app.skill.SkillRunner;
import app.ui.BuffBar;
import app.ui.ChatBubble;
import app.ui.JarManager;
import app.ui.Quest;
import app.ui.SaveData;
import app.ui.Strings;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.SoundManager;
import game.effect.BattleEffect;

/**
 * The local player: the character the user controls, built like PlayerHero, and the session data
 * of the account kept in statics (bags, skills, quick-bar slots, currencies, quests, clan rank,
 * auto potions). The actions the HUD and screens call on it (walking, attacking, skills, potions)
 * are sent through CommandSender. Other players' characters can be Player objects too; only the
 * one in GameScreen.player is controlled and reported to the server.
 */
public class Player extends GameCharacter {
	// ---- bags
	public static ObjectList inventoryList = new ObjectList("Char vecItemInventory");
	public static ObjectList equipList = new ObjectList("Char vecItemEquip");
	public static ObjectList chestList = new ObjectList("Char vecItemChest");
	public static ObjectList clanInventoryList = new ObjectList("Char vecItemClan");
	/**
	 * Number of cells of the bag and of the chest.
	 */
	public static int baseHp;
	public static int baseMp;
	/**
	 * Stat rows of the character (ItemDef), and the equipment bonus rows of the unit panel.
	 */
	public static ObjectList shopItems = new ObjectList("Char vecInfoChar");
	public static ObjectList infoItems = new ObjectList("Char vecInfoItem");

	// ---- skills and quick bar
	public static ObjectList activeSkillList = new ObjectList("Char vecSkillActive");
	public static ObjectList passiveSkillList = new ObjectList("Char vecSkillPassive");
	/**
	 * Quick-bar slots, index for index with GameHud.touchButtons; GameHud sizes them to its
	 * buttons (initTouchBounds).
	 */
	public static InventoryManager[] skillSlots = new InventoryManager[0];
	public static InventoryManager[] specialHotkeys = new InventoryManager[0];
	public static short hotKeyIndex;
	/**
	 * Cooldown of each skill or item by id (DamageNumber.getOrCreate): value is the time left in
	 * milliseconds, maxValue the whole cooldown.
	 */
	public static Hashtable effectMap = new Hashtable();
	public static ObjectList buffIcons = new ObjectList("Char vecBuffIcon");
	/**
	 * Frames the local player has run; a widget given a lifetime stays disabled until it is
	 * reached.
	 */
	public static long currentTick;

	// ---- currencies; the shown values ease toward the real ones (GameHud.smoothScrollValues)
	public static int gold;
	public static int gem;
	public static int coins;
	public static int money;
	public static int shownMoney;
	public static int shownPoints;
	public static int arenaMoney;
	public static int shownArenaMoney;
	public static int arenaPoints;
	public static int shownArenaPoints;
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
	public static int hotKeyPage = 3;
	public static int playerMode;
	/**
	 * Look of part 5 shown in a shop preview while no item is chosen; -1 shows none.
	 */
	public static int defaultStats = -1;
	/**
	 * Potions used by themselves when HP or MP falls to half.
	 */
	public static GameItem2 autoHpPotion;
	public static GameItem2 autoMpPotion;

	/**
	 * A position is reported to the server at most this often, in milliseconds.
	 */
	public static final int MOVE_REPORT_INTERVAL = 200;

	// ---- state of the local player
	/**
	 * Skills waiting for the player to come into range of the target; cleared with the map.
	 */
	public ObjectList actionQueue = new ObjectList("Char vecAction");
	/**
	 * The quick-bar slots show the captcha answers while captchaActive, the lucky-jar choices
	 * while luckyDrawActive.
	 */
	public boolean captchaActive;
	public boolean luckyDrawActive;
	/**
	 * The captcha follower trailing the player.
	 */
	public FollowerMonster summon;
	public GameCharacter currentActor;
	public BattleEffect attachedEffect;
	/**
	 * Name given to copies of this character in scenes.
	 */
	public String appearance;
	public byte marriageStatus;
	public boolean canUseExp;
	/**
	 * Frames since the last skill was cast.
	 */
	public int cooldownTimer;
	/**
	 * Whole percent of the level's experience, and its hundredths (expSuffix).
	 */
	public int levelBonus;
	public int expDisplayMode;
	public int mpDelay;
	public int energy;
	public int maxEnergy = 100;
	public int storedEnergy;
	public boolean energyActive;
	public int energyDuration;
	public long energyEndTime;
	public JarManager eventInfo;
	public int flagId = -1;
	public boolean showInfo;
	public boolean testSkill;
	public boolean soundOn = true;
	public boolean uiLocked;
	public boolean waitingRevive;
	public boolean filterCharacters;
	public boolean highlighted;
	public boolean locked;
	public String lastChatText = "";
	public ChatBubble worldChat;
	/**
	 * While set, the player keeps attacking its focus.
	 */
	boolean autoAttack;
	/**
	 * The tutorial fight (beginFight): the focus is hit locally every FIGHT_INTERVAL frames.
	 */
	boolean fighting;
	static final int FIGHT_INTERVAL = 15;
	static final int FIGHT_DAMAGE = 30;
	/**
	 * A walk to targetX, targetY asked for by setMoveTarget.
	 */
	public boolean autoMove;
	/**
	 * Position and time of the last report. Starting at -1 means the first check finds a move
	 * unless the player stands at -1, -1.
	 */
	int lastSentX = -1;
	int lastSentY = -1;
	long lastSentTime;
	/**
	 * Stall takings and goods count seen by the last reloadTab call, kept so that a change can be
	 * noticed.
	 */
	int lastCoins;
	int lastGoods;

	public Player(int id, String name, byte job, byte gender, int x, int y) {
		super(id, (byte) 0, name, job, gender, x, y, 10, 16);
		// appearance starts as the character's name.
		this.appearance = name;
		// Walking pace, as PlayerHero's.
		this.speed = 10;
	}

	/**
	 * The body from its parts with the name, then what GameCharacter draws over it. A player
	 * hidden while a teleport carries its stand-in is not drawn.
	 */
	@Override
	public void paint(Graphics g) {
		// hidden skips only the body; super.paint still draws what GameCharacter adds on top.
		if (!hidden) {
			paintCharacter(g, 0);
		}
		super.paint(g);
	}

	/**
	 * Another player touched a second time: its menu when it may not be attacked, otherwise the
	 * focus goes (as PlayerHero).
	 */
	@Override
	public void onEnter() {
		// The controlled player touching itself does nothing.
		if (this == GameScreen.player) {
			return;
		}
		// setFocus has already focused the other player. A true result means it may not be
		// attacked, so its menu opens instead.
		if (GameScreen.player.setFocus(this)) {
			GameManager.touchDragged[0] = false;
			GameScreen.player.confirmFocus();
		} else {
			GameScreen.player.cancelFocus();
		}
	}

	/**
	 * Another player's attack reported by the server plays at once.
	 */
	@Override
	public void pushEvent(Skill usedSkill, ObjectList targets) {
		onOverlayDone(usedSkill, targets);
	}

	/**
	 * Casts the skill on the targets (its hits come with them), as PlayerHero does.
	 */
	@Override
	public void onOverlayDone(Skill usedSkill, ObjectList targets) {
		// Unlike castSkill, this skips the range, mana and cooldown checks, because the server
		// reported the cast.
		skillRunner = new SkillRunner(usedSkill, this, targets);
		resetMotion();
		setState(2, 105);
		attacking = true;
	}

	// ---- session data

	/**
	 * True when items of the given class (1 to 4) are meant for the local player's job.
	 */
	public static boolean isSameJob(byte rarity) {
		// Returns false before a player exists. The item class is compared directly with the job
		// number.
		return GameScreen.player != null && GameScreen.player.job == rarity;
	}

	/**
	 * How much a touched character is worth targeting; 0 or less is never picked. Monsters come
	 * first, then players that may be attacked, then NPCs and other players, then items.
	 */
	public static int targetPriority(GameCharacter c) {
		// Dead, removed, spawning and state-4 characters score 0, and autoTarget only takes scores
		// above 0, so they are never picked.
		if (c == null || c.dead || c.state == 4 || c.removed || c.spawning) {
			return 0;
		}
		if (c.type == 1) {
			return 4;
		}
		if (c.type == 0) {
			return GameScreen.player != null && GameScreen.player.canAttack(c) ? 3 : 2;
		}
		if (c.type == 2) {
			return 2;
		}
		if (c.isItem()) {
			return 1;
		}
		return 0;
	}

	/**
	 * Starts the cooldown of a skill or item: time is in tenths of a second.
	 */
	public static void startBuff(int id, int time) {
		DamageNumber cooldown = DamageNumber.getOrCreate(id);
		// Converts tenths to milliseconds: time 15 gives 1500 ms, counted from the current frame
		// time.
		cooldown.maxValue = time * 100;
		cooldown.value = cooldown.maxValue;
		cooldown.startTime = GameManager.lastTimeMillis;
	}

	/**
	 * Starts the short cooldown of a drunk potion: time tenths of a second, half a second at least.
	 */
	public static void startShortBuff(int id, int time) {
		// time 2 is raised to 5, half a second; time 8 stays 8.
		startBuff(id, Math.max(time, 5));
	}

	/**
	 * Counts every cooldown down. One that has run out keeps counting to -150, the short flash
	 * DamageNumber draws when a slot is ready again.
	 */
	static void updateCooldowns() {
		Enumeration all = effectMap.elements();
		while (all.hasMoreElements()) {
			DamageNumber cooldown = (DamageNumber) all.nextElement();
			// maxValue 0 means the cooldown was never started, so it is skipped. Entries at -150
			// are no longer touched.
			if (cooldown.maxValue > 0 && cooldown.value > -150) {
				// Worked out from the start time, not reduced by a step, so slow frames do not
				// stretch a cooldown. A 1500 ms cooldown started 1600 ms ago gives -100, which is
				// still in the flash. At 1700 ms it would give -200, which is held at -150.
				cooldown.value = cooldown.maxValue - (int) (GameManager.lastTimeMillis - cooldown.startTime);
				if (cooldown.value < -150) {
					cooldown.value = -150;
				}
			}
		}
	}

	/**
	 * Puts an item or a skill into quick-bar slot index. Filling the slot after the last used one
	 * moves InventoryManager.slotCount on.
	 */
	public static void setSkill(int index, Skill skill, GameItem2 item) {
		// An index outside the slots is ignored.
		if (index < 0 || index >= skillSlots.length) {
			return;
		}
		if (item != null) {
			// When both an item and a skill are given, the item wins.
			skillSlots[index].setEntity(item);
			item.inQuickBar = true;
		} else if (skill != null) {
			skillSlots[index].setSlot(skill, skill.skillId);
		} else {
			skillSlots[index].clear();
		}
		// Only raises slotCount: filling slot 5 while it is 3 makes it 6, and clearing a slot
		// leaves it unchanged. refreshHotkeys sets it to the number of filled slots.
		if (index >= InventoryManager.slotCount && (item != null || skill != null)) {
			InventoryManager.slotCount = index + 1;
		}
		// touchButtons can be null, or shorter than the slots, before the HUD has set them up.
		if (GameHud.touchButtons != null && index < GameHud.touchButtons.length) {
			if (item != null || skill != null) {
				GameHud.touchButtons[index].bindSource(skillSlots[index]);
			} else {
				GameHud.touchButtons[index].clearTarget();
			}
		}
	}

	/**
	 * Empties every quick-bar slot; InventoryManager reloads the saved potions afterwards.
	 */
	public static void clearActiveSkills() {
		for (int i = 0; i < skillSlots.length; i++) {
			// Clears the item's quick-bar mark so that it does not outlast the slot.
			if (skillSlots[i].entity != null) {
				skillSlots[i].entity.inQuickBar = false;
			}
			skillSlots[i].clear();
			if (GameHud.touchButtons != null && i < GameHud.touchButtons.length) {
				GameHud.touchButtons[i].clearTarget();
			}
		}
	}

	/**
	 * Makes a potion the automatic HP or MP potion, by its kind, and shows it in the buff bar.
	 */
	public static void setAutoPotion(GameItem2 item) {
		if (item == null) {
			return;
		}
		// The previous potion of the same kind is released first, so at most one HP and one MP
		// potion are automatic at a time.
		if (Potion.isTypeHp(item.category)) {
			if (autoHpPotion != null) {
				resetAutoPotion(autoHpPotion);
			}
			autoHpPotion = item;
		} else if (Potion.isTypeMp(item.category)) {
			if (autoMpPotion != null) {
				resetAutoPotion(autoMpPotion);
			}
			autoMpPotion = item;
		} else {
			// A potion of any other kind changes nothing and saves nothing.
			return;
		}
		item.hasCharge = true;
		BuffBar.addBuff(item.id, item, GameManager.lastTimeMillis, -1);
		SaveData.savePlayerAutoHpmp();
	}

	public static void unsetAutoPotion(GameItem2 item) {
		resetAutoPotion(item);
		SaveData.savePlayerAutoHpmp();
	}

	/**
	 * Stops a potion being an automatic one (it left the bag, or the user switched it off).
	 */
	public static void resetAutoPotion(GameItem2 item) {
		if (item == null) {
			return;
		}
		// Matched by id, not by identity, so another object of the same potion also clears the
		// setting.
		if (autoHpPotion != null && autoHpPotion.id == item.id) {
			autoHpPotion.hasCharge = false;
			BuffBar.setHidden(autoHpPotion.id, true);
			autoHpPotion = null;
		}
		if (autoMpPotion != null && autoMpPotion.id == item.id) {
			autoMpPotion.hasCharge = false;
			BuffBar.setHidden(autoMpPotion.id, true);
			autoMpPotion = null;
		}
		// The given item's charge is cleared even when it was not the automatic one.
		item.hasCharge = false;
	}

	/**
	 * Uses the bag's stack of an automatic potion once its bar is at half or less.
	 */
	void useAutoPotions() {
		// Example: with maxHp 1000, a drink happens at 500 or below. With maxHp 0, hp 0 passes the
		// half test, but hp < maxHp stops the drink. This runs every frame, so only the cooldown
		// check stops a second drink.
		if (autoHpPotion != null && hp <= maxHp / 2 && hp < maxHp) {
			useAutoPotion(autoHpPotion);
		}
		if (autoMpPotion != null && mp <= maxMp / 2 && mp < maxMp) {
			useAutoPotion(autoMpPotion);
		}
	}

	void useAutoPotion(GameItem2 potion) {
		// Looks the stack up in the bag by id, so a potion that was used up or moved out is not
		// drunk.
		GameItem2 owned = GameItem2.findItem((byte) 4, potion.id, inventoryList);
		// An empty cooldown is required, so the potion is used at most once per cooldown.
		// resetMode(0) is the same call a quick-bar item tap makes.
		if (owned != null && DamageNumber.getOrCreate(owned.id).isEmpty()) {
			owned.resetMode((byte) 0);
		}
	}

	/**
	 * Logging out: the account's session data goes.
	 */
	public void resetData() {
		inventoryList.removeAllElements();
		equipList.removeAllElements();
		chestList.removeAllElements();
		clanInventoryList.removeAllElements();
		shopItems.removeAllElements();
		infoItems.removeAllElements();
		activeSkillList.removeAllElements();
		passiveSkillList.removeAllElements();
		questList.removeAllElements();
		buffIcons.removeAllElements();
		effectMap.clear();
		// Runs before slotCount is set to zero. It clears the quick-bar marks of items the slots
		// still refer to.
		clearActiveSkills();
		InventoryManager.slotCount = 0;
		autoHpPotion = null;
		autoMpPotion = null;
		skillEffect = null;
		gold = gem = coins = money = shownMoney = shownPoints = 0;
		arenaMoney = shownArenaMoney = arenaPoints = shownArenaPoints = 0;
		gridModePoints = splitModePoints = joinTokens = leaveTokens = 0;
		leftBadge = rightBadge = 0;
		// Back to 3, the value hotKeyPage starts with.
		hotKeyPage = 3;
		actionQueue.removeAllElements();
		chatSells.removeAllElements();
		autoAttack = false;
		autoMove = false;
		captchaActive = false;
		luckyDrawActive = false;
		summon = null;
		currentActor = null;
	}

	/**
	 * Puts the own stall's tab in the main tabs once the stall's takings or goods appear or change;
	 * not while the sub tabs are shown, as the new tab takes the stall's shared buttons from the
	 * stall shown there (and its selection).
	 */
	public void reloadTab() {
		// Example: if coins go from 100 to 150 while the game screen shows, the tab is added once
		// and the new values are recorded. While subTabs is shown, nothing is recorded, so the
		// change is picked up by a later call.
		if (GameManager.currentHandler != GameManager.subTabs && (coins != lastCoins || chatSells.size() != lastGoods)) {
			lastCoins = coins;
			lastGoods = chatSells.size();
			GameManager.addEventTab();
		}
	}

	/**
	 * The HUD menu button: a menu of Strings.menuCommands. "Đăng ký", "Chat" and "Thoát" are the
	 * quick menu's register (guests only), chat and log-out entries; "Chọn cờ" is the HUD's flag
	 * menu. "Rương" is left out: only the server opens the chest.
	 */
	public void reloadMenu() {
		ObjectList menu = new ObjectList("menuCmd");
		// The register entry is added only when loginType is 0. The menu uses entries 0, 2, 3 and
		// 4 of Strings.menuCommands.
		if (LoginScreen.loginType == 0) {
			menu.add(new Widget(Strings.menuCommands[0], 0, GameManager.quickMenu));
		}
		menu.add(new Widget(Strings.menuCommands[2], 6, GameScreen.dialogs));
		menu.add(new Widget(Strings.menuCommands[3], 5, GameManager.quickMenu));
		menu.add(new Widget(Strings.menuCommands[4], 6, GameManager.quickMenu));
		GameManager.menuScreen.openMenu(menu, 2, Strings.menuLabel, true);
	}

	/**
	 * Counts the filled quick-bar slots and binds the HUD buttons to them.
	 */
	public void refreshHotkeys() {
		int filled = 0;
		for (int i = 0; i < skillSlots.length; i++) {
			// A slot counts as filled when it holds either an item or a skill.
			boolean empty = skillSlots[i].entity == null && skillSlots[i].slot == null;
			if (!empty) {
				filled++;
			}
			if (GameHud.touchButtons != null && i < GameHud.touchButtons.length) {
				if (empty) {
					GameHud.touchButtons[i].clearTarget();
				} else {
					GameHud.touchButtons[i].bindSource(skillSlots[i]);
				}
			}
		}
		// Counts slots rather than taking the highest filled index: with slots 0 and 5 filled,
		// slotCount becomes 2.
		InventoryManager.slotCount = filled;
	}

	/**
	 * Percent decimals shown after levelBonus: hundredths as ".05"; nothing for 0.
	 */
	public String expSuffix(int hundredths) {
		if (hundredths <= 0) {
			return "";
		}
		// 5 gives ".05" and 42 gives ".42". Values of 100 or more are shown in full, so 123 gives
		// ".123".
		return hundredths < 10 ? ".0" + hundredths : "." + hundredths;
	}

	// ---- control

	@Override
	public void update() {
		super.update();
		if (this == GameScreen.player) {
			// Only the controlled player advances the static tick and the cooldowns, so other
			// Player objects do not count them again.
			currentTick++;
			cooldownTimer++;
			updateCooldowns();
			if (!dead && !spawning && !removed) {
				updateControl();
				useAutoPotions();
				if (fighting && GameScreen.focusActor != null) {
					attack(GameScreen.focusActor, FIGHT_INTERVAL, FIGHT_DAMAGE, true);
					// The scene stands the player idle every frame, so the strike's frames are
					// stepped here.
					if (skillRunner != null && state != STATE_ATTACK) {
						animateAttack();
					}
				}
			}
		}
		// With tiles, updateAction handles movement, falling and animation.
		if (tileMap != null && !tileMap.isEmpty()) {
			updateAction();
		} else {
			// Without tiles there is no ground to stand on or fall through: only the attack, run
			// and stand frames play, and the velocity moves the character.
			if (state == STATE_ATTACK) {
				animateAttack();
			} else if (state == STATE_RUN) {
				animateRun();
			} else {
				animateStand();
			}
			moveBy(velX, velY);
			if (state != STATE_ATTACK) {
				attacking = false;
			}
		}
		// Moves are reported only while the game screen's handler runs, so scenes and menus send
		// none.
		if (this == GameScreen.player && !dead && GameManager.currentHandler == GameManager.gameCache) {
			reportMove();
		}
	}

	/**
	 * Walking to a point, queued skills and the auto attack.
	 */
	void updateControl() {
		// A walk asked for during a cast waits for its end: the cast's frames step only while the
		// player stands in the attack state.
		if (autoMove && skillRunner == null) {
			// Arrival is decided by x alone: the walk ends when posX equals targetX exactly, or
			// when climbing starts.
			if (posX == targetX || climbing) {
				autoMove = false;
			} else {
				moveToTarget();
			}
		}
		GameCharacter focus = GameScreen.focusActor;
		// A queued skill waits until the current strike ends and is cast only once in range. The
		// whole queue is dropped when the focus dies, disappears or may no longer be attacked.
		if (!attacking && skillRunner == null && actionQueue.size() > 0) {
			Skill next = (Skill) actionQueue.elementAt(0);
			if (focus == null || focus.dead || !canAttack(focus)) {
				actionQueue.removeAllElements();
			} else if (inRange(next, focus)) {
				actionQueue.removeElementAt(0);
				castSkill(next, focus);
			}
		}
		// The auto attack waits behind queued skills. When the focus is out of reach, castSkill
		// walks toward it and queues the basic attack, which the branch above casts when the
		// player arrives.
		if (autoAttack && !attacking && skillRunner == null && actionQueue.size() == 0) {
			if (focus == null || focus.dead || !canAttack(focus)) {
				autoAttack = false;
			} else {
				castSkill(mainSkill(), focus);
			}
		}
	}

	/**
	 * Tells the server where the player stands, with its state, once it has moved.
	 */
	void reportMove() {
		// Both conditions must hold: standing still sends nothing, and moving sends at most once
		// every 200 ms. Moves at 0, 120 and 250 ms send at 0 and 250.
		if ((posX != lastSentX || posY != lastSentY) && GameManager.lastTimeMillis - lastSentTime >= MOVE_REPORT_INTERVAL) {
			lastSentX = posX;
			lastSentY = posY;
			lastSentTime = GameManager.lastTimeMillis;
			// The coordinates are cast to short, so they must fit in -32768 to 32767.
			CommandSender.getInstance().sendObjMove((short) posX, (short) posY, (byte) state);
		}
	}

	/**
	 * The local player's casts on the game screen go to the server (GameScreen.spawnItem calls
	 * this); the tutorial fight stays local.
	 */
	@Override
	public void onSkillCast(Skill usedSkill, ObjectList targets) {
		// Casts made outside the game screen's handler, as in the tutorial fight, send nothing.
		if (GameManager.currentHandler == GameManager.gameCache) {
			sendSkill(usedSkill, targets);
		}
	}

	/**
	 * The job's basic attack, the first skill of its row in Skill2.iconTable.
	 */
	Skill mainSkill() {
		if (skill == null) {
			// A job outside the table falls back to row 0. The copy is kept in skill and reused by
			// later calls.
			int row = job >= 0 && job < Skill2.iconTable.length ? job : 0;
			skill = Skill.copyFrom(Skill2.findSkillById(Skill2.iconTable[row][0], (byte) -1, Skill2.activeSkills));
		}
		return skill;
	}

	/**
	 * Range a skill reaches; never under 15 px, as GameCharacter.attack keeps it.
	 */
	static int reach(Skill s) {
		// Range 10 gives 15, and range 40 stays 40.
		return s.range > 15 ? s.range : 15;
	}

	boolean inRange(Skill s, GameCharacter target) {
		// Only horizontal distance counts, so a target directly above or below is in range.
		return MathUtil.abs(posX - target.posX) <= reach(s);
	}

	/**
	 * Mana is enough for the skill: SkillRunner takes Skill.cooldown from it for the cast (power
	 * is the reach, as TargetChaser and the HUD's tap read it).
	 */
	public boolean canCast(Skill s) {
		return s != null && mp >= s.cooldown;
	}

	/**
	 * Casts a skill on a target (or on nothing). A target out of range is walked to first and the
	 * skill waits in actionQueue. The hit and the report to the server follow from SkillRunner.
	 */
	boolean castSkill(Skill s, GameCharacter target) {
		// A strike cut off before its end (the player was hit or fell) left the attack state with
		// its runner still set; nothing would step it again.
		if (skillRunner != null && state != STATE_ATTACK) {
			skillRunner = null;
		}
		// Fails when there is no skill, or when the player is dead, already attacking, mid-cast or
		// busy.
		if (s == null || dead || attacking || skillRunner != null || isBusy()) {
			return false;
		}
		// A skill still on cooldown, or one costing more mana than the player has, fails without a
		// message.
		if (!DamageNumber.getOrCreate(s.skillId).isEmpty() || !canCast(s)) {
			return false;
		}
		ObjectList targets = new ObjectList("Char castSkill");
		if (target != null) {
			if (!inRange(s, target)) {
				// Walks to a point one step inside the reach. Example: target at 300, reach 40,
				// speed 10, player at 100 gives 300 - 40 + 10 = 270, so the queued skill is in
				// range when the walk ends.
				setMoveTarget(posX < target.posX ? target.posX - reach(s) + speed : target.posX + reach(s) - speed, target.posY);
				// Only this skill waits; anything queued earlier is dropped.
				actionQueue.removeAllElements();
				actionQueue.addElement(s);
				return false;
			}
			setDirection(target.posX < posX ? 2 : 0);
			// The target goes to SkillRunner by id and type, not as the object itself.
			targets.addElement(new ActorState(target.id, target.type));
		}
		autoMove = false;
		stop();
		skillRunner = new SkillRunner(s, this, targets);
		attacking = true;
		setState(2, 60);
		// cooldownTimer counts frames from this cast.
		cooldownTimer = 0;
		return true;
	}

	/**
	 * Attack button: the basic attack on the focus, choosing a target first when there is none.
	 */
	public void startAttack() {
		// autoTarget can still find nothing, in which case the attack is cast with no target.
		if (GameScreen.focusActor == null) {
			autoTarget(false);
		}
		GameCharacter focus = GameScreen.focusActor;
		if (focus != null && canAttack(focus)) {
			castSkill(mainSkill(), focus);
		} else {
			// A focus that may not be attacked, such as a friendly player, gets a cast with no
			// target rather than a hit.
			castSkill(mainSkill(), null);
		}
	}

	/**
	 * Main skill button: the first active skill the player owns, else the basic attack.
	 */
	public void startMainSkill() {
		if (activeSkillList.size() == 0) {
			startAttack();
			return;
		}
		if (GameScreen.focusActor == null) {
			autoTarget(false);
		}
		GameCharacter focus = GameScreen.focusActor;
		castSkill(Skill.copyFrom((Skill2) activeSkillList.elementAt(0)), focus != null && canAttack(focus) ? focus : null);
	}

	/**
	 * Right soft key or the target frame: keeps attacking the focus, choosing one first when there
	 * is none.
	 */
	public void checkAutoAttack() {
		// Without force, autoTarget keeps an existing focus. The next updateControl starts
		// attacking, or turns autoAttack off if there is still no focus that may be attacked.
		autoTarget(false);
		autoAttack = true;
	}

	/**
	 * The tutorial fight starts: the player keeps attacking its focus. The scene sets the focus
	 * again every frame (which stops autoAttack) and has no server, so the player fights as the
	 * scene's other fighters do, with local hits (GameCharacter.attack, see update).
	 */
	public void beginFight() {
		autoAttack = true;
		fighting = true;
	}

	/**
	 * Any focus change stops the auto attack; reason is a trace tag as in setState.
	 */
	public void setAttacking(boolean on, int reason) {
		autoAttack = on;
		if (!on) {
			// Turning it off also empties actionQueue, so a skill waiting there does not fire
			// later.
			actionQueue.removeAllElements();
		}
	}

	/**
	 * Quick-bar slot: casts its skill on the focus or uses its item. Slot 10 is the HUD's side
	 * button, which attacks the focus.
	 */
	public void useHotKey(int slot) {
		if (dead) {
			return;
		}
		// Slot 10 is checked before the bounds test because it has no quick-bar slot.
		if (slot == 10) {
			startAttack();
			return;
		}
		if (slot < 0 || slot >= skillSlots.length) {
			return;
		}
		InventoryManager hotkey = skillSlots[slot];
		// A skill in the slot is used before an item. The item is used with resetMode(0), as the
		// automatic potions are.
		if (hotkey.slot != null) {
			GameCharacter focus = GameScreen.focusActor;
			castSkill(hotkey.slot, focus != null && canAttack(focus) ? focus : null);
		} else if (hotkey.entity != null) {
			hotkey.entity.resetMode((byte) 0);
		}
		// The HUD sees a tap's release on every frame until the next touch: one tap, one use.
		GameManager.touchReleased[0] = GameManager.touchReleased[1] = false;
	}

	/**
	 * A special slot picked: the answer to the captcha, or the jar picked in the lucky draw.
	 */
	public void useCaptchaSlot(int slot) {
		if (captchaActive) {
			// The slot index is sent as the answer. The captcha takes a single answer, while
			// luckyDrawActive is not cleared here, so later picks are sent too.
			CommandSender.getInstance().sendCaptcha((byte) slot);
			captchaActive = false;
		} else if (luckyDrawActive) {
			CommandSender.getInstance().sendLuckyJar((byte) slot, (byte) 1);
		}
	}

	/**
	 * Brings up the answer slots while the captcha follower is on the map.
	 */
	public void showCaptchaMenu() {
		if (summon != null && !summon.dead) {
			captchaActive = true;
		}
	}

	/**
	 * Focuses the nearest character the player may attack within half a screen, when there is no
	 * focus, or always with force.
	 */
	public void autoTarget(boolean force) {
		if (GameScreen.focusActor != null && !force) {
			return;
		}
		GameCharacter nearest = null;
		int best = 0;
		// The search radius is half the screen width: 240 px on a 480 px screen.
		int range = GameManager.screenWidth / 2;
		ObjectList near = findNearbyObjects(range);
		for (int i = 0; i < near.size(); i++) {
			GameCharacter c = (GameCharacter) near.elementAt(i);
			int priority = targetPriority(c);
			// Chooses the highest targetPriority, not the closest character. Among equal scores
			// the first in findNearbyObjects order wins, and a monster (4) is chosen over a player
			// that may be attacked (3).
			if (c != null && canAttack(c) && priority > best) {
				best = priority;
				nearest = c;
			}
		}
		if (nearest != null) {
			GameScreen.setFocus(nearest);
		}
	}

	public boolean isFriendly(GameCharacter other) {
		return !canAttack(other);
	}

	/**
	 * Walks to a point of the map (a tap on it).
	 */
	public void setMoveTarget(int x, int y) {
		// Ignored while dead or busy. updateControl carries out the walk on the frames that
		// follow.
		if (dead || isBusy()) {
			return;
		}
		targetX = x;
		targetY = y;
		autoMove = true;
	}

	/**
	 * Touch pad forward: toward the focus, or to the right without one.
	 */
	public void followFocusTarget() {
		GameCharacter focus = GameScreen.focusActor;
		if (focus != null) {
			// Aims at the focus's exact x, so the walk ends on top of it, unlike castSkill's
			// approach, which stops inside the reach.
			setMoveTarget(focus.posX, focus.posY);
		} else {
			setMoveTarget(posX + GameData.tileSize, posY);
		}
	}

	/**
	 * Touch pad back: away from the focus, or to the left without one.
	 */
	public void moveAway() {
		GameCharacter focus = GameScreen.focusActor;
		// Example with 24 px tiles: focus at x 100 and player at 200 give a step of +24 and a
		// target of 224.
		int step = focus != null && focus.posX < posX ? GameData.tileSize : -GameData.tileSize;
		setMoveTarget(posX + step, posY);
	}

	/**
	 * Keys: left and right run, up jumps, fire attacks the focus.
	 */
	@Override
	public void handleKeys() {
		super.handleKeys();
		updateKeys();
	}

	public void updateKeys() {
		// Keys do nothing while dead, busy or mid-attack.
		if (dead || isBusy() || attacking) {
			return;
		}
		if (GameManager.isDirectionPressed(0) || GameManager.isDirectionPressed(2)) {
			// When both horizontal keys are held, direction 0 wins.
			int dir = GameManager.isDirectionPressed(0) ? 0 : 2;
			// Running by key cancels a walk to a point.
			autoMove = false;
			runStep(posX, posY, width, height, dir);
			if (!falling && !climbing) {
				setState(1, 61);
			}
		} else if (state == 1 && !autoMove) {
			stop();
		}
		if (GameManager.isDirectionPressed(1) && !falling && !climbing) {
			velY = defaultBaseOffset();
			falling = true;
			setState(5, 62);
			// Clearing the key after the jump means one press gives one jump.
			GameManager.clearDirectionKey(1);
		}
		if (GameManager.isFireKeyHeld()) {
			// The fire key is cleared before attacking, so one press gives one attack.
			GameManager.clearFireKey();
			startAttack();
		}
	}

	/**
	 * State to show when idle: climbing, swimming or standing.
	 */
	public int idleState() {
		if (climbing) {
			return STATE_CLIMB;
		}
		return swimming ? 10 : STATE_STAND;
	}

	// ---- focus, called by the characters the player touches

	/**
	 * Focuses another player. True when it may not be attacked, so the caller confirms the focus
	 * instead of attacking.
	 */
	public boolean setFocus(GameCharacter other) {
		// GameScreen.setFocus is called only on a change, so touching the focused character again
		// keeps the same focus.
		if (GameScreen.focusActor != other) {
			GameScreen.setFocus(other);
		}
		return !canAttack(other);
	}

	/**
	 * Opens the menu of the focused player.
	 */
	public void confirmFocus() {
		if (GameScreen.focusActor != null) {
			GameScreen.focusActor.openPlayerMenu();
		}
	}

	public void handleFocusKey(int key) {
		// 10 is the same key code that processKey treats as its attack key.
		if (key == 10) {
			confirmFocus();
		}
	}

	public void cancelFocus() {
		GameScreen.setFocus((GameCharacter) null);
	}

	/**
	 * The focused monster was touched: attack it.
	 */
	public void idleStep() {
		startAttack();
	}

	/**
	 * A key on the focused monster: fire attacks it.
	 */
	public void processKey(int key) {
		if (key == 10) {
			startAttack();
		}
	}

	/**
	 * Stops the auto attack, queued skills and the walk to a point.
	 */
	public void clearAuto() {
		autoAttack = false;
		autoMove = false;
		actionQueue.removeAllElements();
	}

	public void resetState() {
		clearAuto();
		// Clears the automatic actions first, then stops the character's motion.
		stop();
	}

	public void onScreenShown() {
		resetState();
	}

	public void setActive(boolean on) {
		active = on;
	}

	/**
	 * Plays a movement sound (ledge, landing, water, ...) by its number, when the player's sounds
	 * are on.
	 */
	public void playSound(byte sound) {
		if (soundOn) {
			// For the controlled player the distance is 0, so the sound plays at full volume;
			// other Player objects fade with their distance from it.
			SoundManager.play(posX, posY, sound, SoundManager.defaultChannel);
		}
	}
}
