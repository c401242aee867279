/*
 * Drives a boss enemy: the constructor fills the generic monster fields, then followFocusTarget
 * overrides size, animation rows and attack frame ranges for the known boss ids, and a boss-data
 * request goes to the server. The static loadBoss reads that reply into the shared template
 * returned by findTemplate, which paint uses to draw the boss from positioned parts. Each update
 * either runs the per-id wander and attack logic (phase -1) or the skill sequence that
 * startAttack, beginDash and checkCharge step through phases 0, 1 and 2 until resetAction returns
 * to -1. onIdle turns a finished chaser into an attack: it copies the targets into fireList and
 * sets engaged and moving, and the attack methods clear moving once the hit is spawned.
 */
package game.entity;

import app.battle.GameScreen;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.skill.Skill;
import app.skill.TargetChaser;
import app.ui.Bounds;
import app.ui.ImageFrame;
import app.ui.SaveData;
import app.ui.SpriteSheet;
import app.ui.TileData;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import app.data.GameData;
import java.io.DataInputStream;

public class BossMonster
		extends Monster {
	/**
	 * These values equal the boss ids that the switches below handle, though the switches compare
	 * against the literals.
	 */
	public static final short BOSS_TYPE_6 = 6;
	public static final short BOSS_TYPE_13 = 13;
	public static final short BOSS_TYPE_20 = 20;
	public static final short BOSS_TYPE_27 = 27;
	public static final short BOSS_TYPE_34 = 34;
	public static final short BOSS_TYPE_41 = 41;
	public static final short BOSS_TYPE_42 = 42;
	public static final short BOSS_TYPE_43 = 43;
	/**
	 * Used by updateMovePhase in place of startFrame, endFrame and chargeEndFrame when pose is 1;
	 * only boss 34 sets them.
	 */
	int altLoopStart;
	int altLoopEnd;
	int altFrameLimit;
	/**
	 * X position that the skill-123 charge heads for: chargeStep moves toward it, and checkCharge
	 * starts phase 2 once the boss is within 5 px of it.
	 */
	int targetX4;
	/**
	 * Skill in progress: 123 gives boss 34 the second pose and enables chargeStep, 120 adds sparks
	 * in phase 0, and resetAction sets it to -1.
	 */
	short skillId;
	/**
	 * Damage value passed to every spawnItemAt call.
	 */
	short hitPower;
	int spareCounterA;
	/**
	 * In phase 0 the frame loops from endFrame back to startFrame; in phase 1 it jumps back to
	 * endFrame on reaching chargeEndFrame.
	 */
	int startFrame;
	int endFrame;
	int chargeEndFrame;
	/**
	 * drawSingleFrame divides the sprite image height by this to get one frame's height, since the
	 * frames are stacked vertically.
	 */
	private int heightDivisor;
	/**
	 * Period, in game frames, between idle direction flips of boss 6.
	 */
	private int idleTicks4;
	/**
	 * Makes the death effect spawn only once; update clears it on every live tick.
	 */
	boolean summonSent;
	/**
	 * Ticks counted after the death effect; at 50 the boss is hidden.
	 */
	int summonWaitTicks;
	int spareCounterB;
	/**
	 * Ticks spent without a follow target, used by bosses 6 and 13; 200 triggers their rest
	 * behaviour.
	 */
	int idleCounter;
	/**
	 * For bosses 6 and 13, picks which idle rows are used and, for 13, the longer strike delay.
	 */
	private boolean resetPending;
	/**
	 * Set when the strike animation starts, so the trail effects that appear every other frame
	 * stop once the boss reaches its target.
	 */
	boolean attackAborted;
	/**
	 * Boss 34 fixes the target's x here when the attack starts and charges to that point; -1 means
	 * none is fixed yet.
	 */
	int targetPosX;
	/**
	 * Created on first use by drawEffects for boss 27.
	 */
	SpriteSheet effectSprite;
	public TargetChaser pendingEvent;
	/**
	 * True from startAttack until endMove finishes the queued moves.
	 */
	boolean attackActive;
	/**
	 * Speed held while phase 0 runs at speed 10; -1 means nothing is saved.
	 */
	int savedSpeed;
	/**
	 * checkCharge only moves to phase 2 while this is true, and startAttack clears it.
	 */
	public boolean canCharge;
	/**
	 * Selects the attack variant: 0 or 1 (−1 before the first hit), set by applyHitReaction and
	 * setStance.
	 */
	int pose;
	/**
	 * -1 runs the normal per-id AI; 0, 1 and 2 are the skill steps handled by updateMovePhase.
	 */
	int phase = -1;
	int animSpeed;
	boolean noFlip;

	/**
	 * Only id, name, level, hp, maxHp, experience, type and kind are stored; posX, posY and
	 * despawnX go to the superclass.
	 */
	public BossMonster(short id, int despawnX, byte type, byte kind, String name, int posX, int posY, int maxHp, int hp, short exp,
			short rank) {
		super(despawnX, posX, posY);
		this.heightDivisor = 4;
		this.idleTicks4 = 0;
		this.summonSent = false;
		this.summonWaitTicks = 0;
		this.spareCounterB = 0;
		this.idleCounter = 0;
		this.resetPending = true;
		this.attackAborted = false;
		this.targetPosX = -1;
		this.effectSprite = null;
		this.pendingEvent = null;
		this.attackActive = false;
		this.savedSpeed = -1;
		this.canCharge = true;
		this.id = id;
		this.type = type;
		this.moveType = kind;
		this.name = name;
		this.level = rank;
		this.moving = false;
		// Generic rows for the movement kind; followFocusTarget replaces them for the known boss
		// ids.
		this.frameTable = MonsterInfo.tableFor(this.moveType);
		this.heightDivisor = 4;
		this.setDirection(0);
		this.height = -1;
		this.width = -1;
		this.speed = this.getKind();
		this.maxHp = maxHp;
		this.hp = hp;
		this.experience = exp;
		// A boss created with hp 0 or below starts dead, so update goes straight to the death
		// sequence.
		this.dead = hp > 0 ? false : true;
		this.falling = false;
		this.climbing = false;
		this.jumping = false;
		this.engaged = false;
		this.pose = -1;
		// Random period used as a modulus in wanderTypeSix, so boss 6 instances flip direction at
		// different rates.
		this.idleTicks4 = MathUtil.randomInRange(50, 150);
		this.effectSprite = null;
		// Must run after the generic fields above, because it overrides width, height, frameTable,
		// speed and experience for known boss ids.
		this.followFocusTarget();
		// Each new boss asks the server for its part data; the reply reaches loadBoss.
		CommandSender.getInstance().sendGetBossData((short) this.id);
	}

	/**
	 * Looks up a single boss part image by the key "<id>_<itemId>", for example "6_3"; a negative
	 * part index returns null without a lookup.
	 */
	public ImageFrame loadFrameSprite(int id, int itemId) {
		if (itemId < 0) {
			return null;
		}
		return SpriteCache.getSpriteEntryByName((byte) 11, String.valueOf(id) + "_" + itemId, SpriteCache.cacheGroupSound);
	}

	// Reads the boss sprite parts and frame layouts from the data stream.
	private static void loadBossData(DataInputStream dis, int idBoss) {
		// Stream layout: a byte part count, then for each part a byte image index and four shorts;
		// a short frame count, then for each frame a byte entry count and per entry two short
		// offsets and a byte part index; then a short count of shorts and two bytes, all read and
		// discarded.
		try {
			int i;
			// Read as a signed byte, so a count above 127 comes out negative and the array
			// allocation throws into the catch below.
			int count = dis.readByte();
			MonsterInfo infoMonster = BossMonster.findTemplate(idBoss);
			infoMonster.items = new Image[count];
			infoMonster.frames = new Bounds[count];
			for (i = 0; i < infoMonster.items.length; ++i) {
				infoMonster.frames[i] = new Bounds();
				infoMonster.frames[i].smallIndex = dis.readByte();
				infoMonster.frames[i].width = dis.readShort();
				infoMonster.frames[i].height = dis.readShort();
				infoMonster.frames[i].srcX = dis.readShort();
				infoMonster.frames[i].srcY = dis.readShort();
				// The entry is set back to null on the next line, so every part image begins empty
				// and drawBossFrames loads it from the sprite cache on first draw.
				infoMonster.items[i] = Image.loadImage("/mon/boss/" + idBoss + "/" + idBoss + "_small" + infoMonster.frames[i].smallIndex + ".png");
				infoMonster.items[i] = null;
			}
			// Each TileData is one animation frame; its flags entries are part indices into items
			// and frames, and the offsets position each part.
			infoMonster.effects = new TileData[dis.readShort()];
			for (i = 0; i < infoMonster.effects.length; ++i) {
				infoMonster.effects[i] = new TileData();
				count = dis.readByte();
				infoMonster.effects[i].xOffsets = new short[count];
				infoMonster.effects[i].yOffsets = new short[count];
				infoMonster.effects[i].flags = new byte[count];
				for (int j = 0; j < count; ++j) {
					infoMonster.effects[i].xOffsets[j] = dis.readShort();
					infoMonster.effects[i].yOffsets[j] = dis.readShort();
					infoMonster.effects[i].flags[j] = dis.readByte();
				}
			}
			// These trailing fields are consumed only to keep the stream position right; their
			// values are not kept.
			count = dis.readShort();
			i = 0;
			while (i < count) {
				dis.readShort();
				++i;
			}
			dis.readByte();
			dis.readByte();
		}
		catch (Exception exception) {
			// Any read error stops loading, leaving the template with whatever arrays were filled
			// before the failure.
			Log.write("Err load tool boss:" + exception.toString());
		}
	}

	public static void loadBoss(DataInputStream dis, boolean b) {
		// A null stream means there is no cached data, so the data set with code 20 is requested
		// from the server.
		if (dis == null) {
			CommandSender.getInstance().sendGetData((byte) 20);
		} else {
			try {
				int id = dis.readShort();
				BossMonster.loadBossData(dis, id);
				// When the flag is set, the current version data is saved under "verdataboss"
				// after a successful read.
				if (b) {
					SaveData.saveBytes(CommandSender.versionData, "verdataboss");
				}
			} catch (Exception e) {
				Log.write("Err LoadBoss:"+e.toString());
			}
		}
	}

	// Sets size, animation tables and attack frame ranges for each boss type.
	public void followFocusTarget() {
		// Each frameTable row is indexed by state, and its entries are indices into the template's
		// effects frames; a row's length is how many ticks that state's animation lasts before it
		// wraps.
		switch (this.id) {
		case 6: {
			this.width = 70;
			this.height = 85;
			this.frameTable = new byte[][] { { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 },
					{ 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4 },
					{ 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 11, 11, 12, 12, 11, 11,
							10, 10, 9, 9, 8, 8 },
					{ 23, 24, 25, 24, 24, 24, 23, 23, 23, 26, 26, 26, 27, 27 },
					{ 13, 13, 13, 14, 14, 14, 15, 15, 15, 14, 14, 14 }, { 0, 0, 0, 1, 1, 1 }, { 0, 0, 0, 1, 1, 1 },
					{ 0, 1 }, { 0, 1 },
					{ 16, 17, 18, 19, 20, 20, 21, 22, 22, 21, 20, 20, 21, 22, 22, 21, 20, 20, 21, 22, 22, 21, 21, 19,
							19, 18, 18, 17, 17 },
					{ 0, 1 }, { 0, 1 }, { 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 9, 9,
							8, 8 } };
			// In phase 0 frames 8..14 loop; in phase 1 the frame jumps back to 15 whenever it
			// reaches 20.
			this.startFrame = 8;
			this.endFrame = 15;
			this.chargeEndFrame = 20;
			break;
		}
		case 13: {
			this.width = 60;
			this.height = 40;
			this.frameTable = new byte[][] { { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 },
					{ 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4 }, { 6, 6, 6, 4, 4, 4, 10, 10, 11, 11, 10, 10 },
					{ 14, 14, 15, 15, 16, 16, 15 }, { 17, 18, 19, 18 }, { 0, 0, 0, 1, 1, 1 },
					{ 0, 0, 0, 1, 1, 1 }, { 0, 1 }, { 0, 1 }, { 6, 6, 4, 4, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13 }, { 0, 1 },
					{ 0, 1 }, { 6, 6, 4, 4, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 13 } };
			this.startFrame = 4;
			this.endFrame = 11;
			this.chargeEndFrame = 13;
			this.experience = GameData.EXP_BASE * 1;
			this.speed = 1;
			break;
		}
		case 20: {
			this.width = 70;
			this.height = 56;
			this.frameTable = new byte[][] { { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 },
					{ 4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7 },
					{ 0, 0, 0, 11, 11, 10, 9, 9, 10, 11, 11, 12, 12, 13, 13, 13, 12, 12 }, { 23, 23, 24, 24, 25, 25, 24, 24 }, { 23, 23, 26, 26, 23, 23, 27, 27 },
					{ 4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7 }, { 4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7 },
					{ 4, 4, 4, 5, 5, 6, 6, 5, 5, 3, 3, 3, 7, 7, 8, 8, 7, 7 },
					{ 0, 0, 0, 22, 22, 21, 21, 20, 20, 19, 19, 20, 20, 19, 19, 20, 20, 19, 19, 20, 20, 21, 21, 22, 22, 0, 0, 1, 1, 1 }, { 17, 16, 15, 14, 14, 15, 16, 17, 17, 18, 18, 17, 17, 18, 18 },
					{ 0, 1 }, { 0, 1 },
					{ 0, 0, 0, 11, 11, 10, 10, 15, 14, 14, 15, 16, 17, 17, 18, 18, 17, 17, 18, 18, 10, 9, 9, 10, 11, 11, 12, 12, 13, 13, 13, 12, 12 } };
			this.startFrame = 7;
			this.endFrame = 19;
			this.chargeEndFrame = 32;
			this.experience = GameData.EXP_BASE * 1;
			this.speed = 3;
			break;
		}
		case 27: {
			this.width = 70;
			this.height = 55;
			this.frameTable = new byte[][] { { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 }, { 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 },
					{ 7, 7, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8, 9, 9, 8, 8 }, { 14, 14, 21, 22, 23, 24, 23, 22, 23, 24 }, { 22, 23, 24, 23 },
					{ 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 }, { 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 }, { 2, 2, 3, 4, 3, 2, 2, 5, 6, 5 },
					{ 8, 8, 10, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13, 11, 11, 12, 12, 11, 11, 13, 13, 11, 11, 12, 12 }, { 14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 19, 19, 20, 20, 19, 19, 18, 18, 17, 16, 15 },
					{ 0, 1 }, { 0, 1 },
					{ 14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 18, 19, 19, 20, 20, 19, 19, 18, 18, 17, 16, 15 } };
			this.experience = GameData.EXP_BASE * 1;
			this.speed = 2;
			this.startFrame = 5;
			this.endFrame = 13;
			this.chargeEndFrame = 22;
			break;
		}
		case 34: {
			this.width = 70;
			this.height = 55;
			this.frameTable = new byte[][] { { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 },
					{ 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 }, { 0, 0, 0, 12, 13, 14, 15, 13, 12, 16, 16, 17, 17, 0, 0, 0 },
					{ 18, 18, 19, 19, 20, 20, 19, 19 }, { 18, 18, 21, 22, 22, 21 }, { 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 },
					{ 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 }, { 0, 0, 0, 3, 3, 3, 3, 0, 0, 0, 4, 4, 4, 4 },
					{ 0, 0, 0, 12, 13, 14, 14, 14, 15, 15, 15, 13, 13, 12, 0, 0, 0, 0 }, { 5, 5, 6, 6, 7, 7, 8, 8 },
					{ 0, 1 }, { 0, 1 },
					{ 0, 0, 12, 13, 14, 14, 14, 15, 15, 15, 13, 13, 12, 0, 0, 12, 13, 14, 15, 13, 12, 16, 16, 17, 17, 0, 0, 0, 12, 13, 14, 14, 14, 15, 15, 15, 13, 13, 12, 0, 0, 0, 0 },
					{ 9, 9, 9, 9, 10, 10, 10, 10, 11, 11, 11, 11, 10, 10, 10, 10, 11, 11, 11, 11, 10, 10, 10, 5, 5, 6, 6, 7, 7, 8, 8 } };
			this.experience = GameData.EXP_BASE * 1;
			this.speed = 2;
			this.startFrame = 13;
			this.endFrame = 24;
			this.chargeEndFrame = 42;
			// Loop limits for the second pose (skill 123): phase 0 loops 4..21, phase 1 jumps back
			// to 22 on reaching 30.
			this.altLoopStart = 4;
			this.altLoopEnd = 22;
			this.altFrameLimit = 30;
			break;
		}
		case 41: {
			this.animSpeed = 3;
			this.noFlip = true;
			this.width = 50;
			this.height = 180;
			this.frameTable = new byte[][] { { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3 },
					{ 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3 },
					{ 16, 16, 16, 17, 17, 17, 18, 18, 19, 19, 20, 20, 21, 21, 22, 22, 23, 23, 24, 24,
							25, 25, 26, 26, 27, 27, 22, 22, 23, 23, 21, 21, 20, 20, 21, 21 },
					{ 27, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31, 30, 30, 29, 29, 28, 28, 27, 27, 27 },
					{ 37, 37, 38, 38, 39, 39, 40, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 51, 51, 52, 52, 52, 52, 52 },
					{ 0 }, { 0 }, { 0 }, { 0, 1 }, { 0 }, { 0, 1 }, { 0, 1 },
					{ 14, 14, 15, 16, 17, 18, 19, 19, 20, 20, 19, 19, 18, 18, 18, 19, 19, 20, 20, 19, 19, 18, 18, 17, 16, 15 } };
			this.experience = GameData.EXP_BASE * 1;
			this.speed = 2;
			this.startFrame = 5;
			this.endFrame = 13;
			this.chargeEndFrame = 21;
			break;
		}
		// Bosses 42 and 43 share the same tables and ranges.
		case 42:
		case 43: {
			this.animSpeed = 3;
			this.width = 50;
			this.height = 70;
			this.frameTable = new byte[][] { { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3 },
					{ 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 1, 1, 1, 1, 0, 0, 0, 0, 3, 3, 3, 3, 4, 4, 4, 4, 3, 3, 3, 3 },
					{ 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 12, 13, 14, 13, 14, 13, 14, 13, 14, 15 },
					{ 27, 27, 27, 28, 28, 29, 29, 30, 30, 31, 31, 30, 30, 29, 29, 28, 28, 27, 27, 27 },
					{ 28, 28, 29, 29, 30, 30, 31, 31, 32, 32, 33, 33, 34, 34, 35, 35, 36, 36, 35, 35, 34, 34, 33, 33, 32, 32, 33, 33, 34, 34, 35, 35, 36, 36, 35, 35, 34, 34 },
					{ 0 }, { 0 }, { 0 }, { 0, 1 }, { 0 }, { 0, 1 }, { 0, 1 },
					{ 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 9, 9, 10, 10, 10, 10, 11, 12, 13, 14, 13, 14, 13, 14, 13, 14, 15 } };
			this.experience = GameData.EXP_BASE * 1;
			this.speed = 2;
			this.startFrame = 8;
			this.endFrame = 15;
			this.chargeEndFrame = 21;
			break;
		}
		// Other ids keep the size, rows, speed and experience that the constructor set.
		default:
			break;
		}
	}

	@Override
	public void update() {
		// The superclass update runs first, so the per-id logic sees this tick's state and frame.
		super.update();
		if (!this.dead) {
			// Cleared on every live tick, so the death effect plays again if the boss dies once
			// more.
			this.summonWaitTicks = 0;
			this.summonSent = false;
			// While a skill is running, updateMovePhase replaces the normal wander and attack
			// logic entirely.
			if (this.phase == -1) {
				switch (this.id) {
				case 6: {
					this.tickTypeSix();
					break;
				}
				case 13: {
					this.tickTypeThirteen();
					break;
				}
				case 20: {
					this.tickTypeTwenty();
					break;
				}
				case 27: {
					this.tickTypeTwentySeven();
					break;
				}
				case 34: {
					this.tickTypeThirtyFour();
					break;
				}
				case 41: {
					this.tickTypeFortyOne();
					break;
				}
				case 42:
				case 43: {
					this.tickTypeFortyTwo();
					break;
				}
				}
			} else {
				this.updateMovePhase();
			}
		} else {
			// State 4 is the death pose; drawBossFrames keeps boss 41 on its last frame and loops
			// the others.
			this.setState(4, 60);
			if (!this.summonSent) {
				// Bosses 42 and 43 use colour variant 1 for the death effect, all others variant
				// 0.
				int colorId = this.id == 42 || this.id == 43 ? 1 : 0;
				GameScreen.spawnActorEffect(120, 0, this.posX, this.posY, this, 0, colorId, 0);
				this.summonSent = true;
			} else {
				++this.summonWaitTicks;
				// With the effect spawned on the first dead tick, the boss disappears 50 ticks
				// later.
				if (this.summonWaitTicks == 50) {
					this.visible = false;
				}
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		// The hp bar is drawn whenever the boss is visible, but the body, name and effects only
		// when its box is near the player or forceDraw is set.
		if (this.visible) {
			this.paintHpBar(g);
			// The box is centred on posX and extends height pixels above posY, so posY is the
			// feet.
			if (GameScreen.isNearPlayer(this.posX - this.width / 2, this.posY - this.height, this.width, this.height) ||
					this.forceDraw) {
				// The listed ids draw from positioned part images; any other id draws one strip
				// from a single sprite.
				switch (this.id) {
				case 6:
				case 13:
				case 20:
				case 27:
				case 34:
				case 41:
				case 42:
				case 43: {
					this.drawBossFrames(g);
					break;
				}
				default: {
					this.drawSingleFrame(g);
				}
				}
				this.paintName(g, this.drawLayer);
				this.drawEffects(g);
			}
		}
	}

	private void drawBossFrames(Graphics g) {
		// The parts come from the template that loadBossData filled; without its effects array
		// nothing is drawn.
		MonsterInfo infoMonster = BossMonster.findTemplate(this.id);
		TileData ti = null;
		int state = this.state;
		if (infoMonster.effects != null) {
			int xSign = 1;
			int anchor = 20;
			int transform = 0;
			// A state with no row falls back to row 0 for the lookup.
			if (state > this.frameTable.length - 1) {
				state = 0;
				this.frame = 0;
			}
			// When dead, boss 41 holds its final frame while the others keep looping their row.
			if (this.dead) {
				if (this.id == 41) {
					if (this.frame >= this.frameTable[this.state].length - 1) {
						this.frame = this.frameTable[this.state].length - 1;
					}
				} else if (this.frame >= this.frameTable[this.state].length - 1) {
					this.frame = 0;
				}
			} else if (this.frame >= this.frameTable[this.state].length - 1) {
				this.frame = 0;
				if (this.state == 3) {
					this.setState(0, 61);
				}
			}
			// The row entry picks a template frame; each of its entries places one part image at
			// an offset from posX and posY.
			ti = infoMonster.effects[this.frameTable[state][this.frame]];
			for (int i = 0; i < ti.xOffsets.length; ++i) {
				Bounds frame = infoMonster.getFrame(ti.flags[i]);
				xSign = 1;
				anchor = 20;
				transform = 0;
				// When facing direction 2 the part offsets are mirrored on x and drawn with the flipped
				// transform and anchor 24.
				if (this.direction == 2) {
					xSign = -1;
					anchor = 24;
					transform = 2;
				}
				if (infoMonster.items[ti.flags[i]] != null) {
					g.drawRegion(infoMonster.items[ti.flags[i]], 0, 0, frame.srcX, frame.srcY, transform, this.posX + xSign * ti.xOffsets[i] + this.drawOffsetX,
							this.posY + ti.yOffsets[i] + this.drawOffsetY, anchor);
					continue;
				}
				// Part image not loaded yet: fetch it from the sprite cache.
				infoMonster.items[ti.flags[i]] = this.loadFrameSprite(this.id, ti.flags[i]).image;
			}
		} else {
			Log.write("infoMonster.frameBoss =null :" + this.name);
			// While the data is missing, the request is resent once every 300 game frames rather
			// than on every paint.
			if (GameManager.frameCounter % 300 == 0) {
				CommandSender.getInstance().sendGetBossData((short) this.id);
			}
		}
	}

	private void drawSingleFrame(Graphics g) {
		// Without a template the sprite is looked up by the boss id; with one, by the template's
		// rank.
		MonsterInfo infoMonster = BossMonster.findTemplate(this.id);
		if (infoMonster == null) {
			this.sprite3 = SpriteCache.getSpriteEntry((byte) 1, (short) this.id, SpriteCache.cacheGroup1000);
		} else {
			this.sprite3 = SpriteCache.getSpriteEntry((byte) 1, infoMonster.rank, SpriteCache.cacheGroup1000);
		}
		int state = this.state;
		if (state > this.frameTable.length - 1) {
			state = 0;
			this.frame = 0;
		}
		if (this.frame > this.frameTable[this.state].length - 1) {
			this.frame = 0;
		}
		if (this.sprite3.image != null) {
			// Width and height come from the image itself: for example a 60 px wide, 200 px tall
			// image with divisor 4 gives 60 by 50 px frames.
			if (this.width != Image.width(this.sprite3.image.data)) {
				this.width = Image.width(this.sprite3.image.data);
			}
			// Frame height is the image height divided by heightDivisor.
			if (this.height != Image.height(this.sprite3.image.data) / this.heightDivisor) {
				this.height = Image.height(this.sprite3.image.data) / this.heightDivisor;
			}
			this.refresh();
			// The source y is the frame height times the row entry, so entry 2 starts 100 px down
			// in the example above; direction is used as the transform.
			g.drawRegion(this.sprite3.image, 0, this.height * this.frameTable[state][this.frame], this.width, this.height,
					this.direction,
					this.posX + this.drawOffsetX,
					this.posY + this.drawOffsetY, 33);
		}
	}

	/**
	 * Chooses how a boss reacts to its chaser's skill: for bosses 6, 13 and 20, skill 0 selects
	 * state 2 with pose 0 and any other skill selects state 9 with pose 1; for the other bosses
	 * only the pose is set, and the attack method sets the state later.
	 */
	private void applyHitReaction(TargetChaser attack) {
		switch (this.id) {
		case 6: {
			this.frame = 0;
			// Skill id 0 selects the short attack row; any other skill selects the multi-hit row
			// 9.
			if (attack.skill.skillId == 0) {
				this.setState(2, 62);
				this.pose = 0;
				break;
			}
			this.setState(9, 63);
			this.pose = 1;
			break;
		}
		case 27: {
			this.frame = 0;
			this.pose = 0;
			break;
		}
		case 34: {
			this.frame = 0;
			if (attack.skill.skillId == 0) {
				this.pose = 0;
				break;
			}
			this.pose = 1;
			break;
		}
		case 13: {
			this.frame = 0;
			if (attack.skill.skillId == 0) {
				this.setState(2, 64);
				this.pose = 0;
				break;
			}
			this.setState(9, 65);
			this.pose = 1;
			break;
		}
		case 20: {
			this.frame = 0;
			if (attack.skill.skillId == 0) {
				this.setState(2, 66);
				this.pose = 0;
				break;
			}
			this.setState(9, 67);
			this.pose = 1;
			break;
		}
		// Bosses 41, 42 and 43 always use pose 0 and run into the empty default.
		case 41:
		case 42:
		case 43: {
			this.frame = 0;
			this.pose = 0;
		}
		default:
			break;
		}
	}

	@Override
	public void onOverlayDone(Skill skill, ObjectList targets) {
		this.onIdle();
		return;
	}

	@Override
	public void onIdle() {
		// Nothing happens unless a chaser with both a skill and a target list is waiting.
		if (this.chaser != null && this.chaser.skill != null && this.chaser.targetList != null) {
			this.fireList = this.chaser.targetList;
			this.applyHitReaction(this.chaser);
			// The chaser is consumed here, so one hit starts only one attack.
			this.chaser = null;
			// engaged sends the per-id tick to the attack method, and moving keeps that attack
			// running until the hit is spawned.
			this.engaged = true;
			this.moving = true;
			this.attackAborted = false;
		}
	}

	/**
	 * Boss 6 alone skips the water check that the other walking bosses run after their AI.
	 */
	private void tickTypeSix() {
		if (!this.engaged) {
			this.wanderTypeSix();
		} else {
			this.attackTypeSix();
		}
	}

	private void tickTypeThirteen() {
		if (!this.engaged) {
			this.wanderTypeThirteen();
		} else {
			this.attackTypeThirteen();
		}
		// Runs after either branch, so water is checked whether the boss is wandering or
		// attacking.
		this.checkWater();
	}

	private void tickTypeTwenty() {
		if (!this.engaged) {
			this.idleMovesTwenty();
		} else {
			this.chaseAttackTwenty();
		}
		this.checkWater();
	}

	private void tickTypeTwentySeven() {
		if (!this.engaged) {
			this.idleMovesTwentySeven();
		} else {
			this.chaseAttackTwentySeven();
		}
		this.checkWater();
	}

	private void tickTypeThirtyFour() {
		if (!this.engaged) {
			this.idleMovesThirtyFour();
		} else {
			this.chaseAttackThirtyFour();
		}
		this.checkWater();
	}

	/**
	 * The engaged test here always passes, since the tick calls this method only when the boss is
	 * not engaged.
	 */
	private void idleMovesThirtyFour() {
		if (!this.engaged) {
			this.processMoveQueue(false, false);
		}
		this.checkWallCollision(this.posX, this.posY, this.width, this.height);
		this.checkGround();
		if (this.state == 6) {
			this.animateFall();
		}
		// A dead target is dropped; a live one keeps the boss facing it.
		GameCharacter prey = this.followTarget;
		if (prey != null) {
			if (prey.dead) {
				this.followTarget = null;
			} else {
				this.face(prey, this);
			}
		}
	}

	/**
	 * Approach, strike, then return home: while moving the boss charges the latched point and
	 * strikes, and after the hit it walks back to where the attack began.
	 */
	private void chaseAttackThirtyFour() {
		if (this.moving) {
			this.velY = 0;
			this.velX = 0;
			// The target's x is read once per attack, so the charge goes to where the target
			// stood, not where it moves later.
			if (this.followTarget != null && this.targetPosX == -1) {
				this.targetPosX = this.followTarget.posX;
			}
			int distX = 0;
			if (this.targetPosX != -1) {
				distX = this.targetPosX - this.posX;
			}
			// isHurt marks that home is saved; the first attacking tick stores the start position
			// that the return walk goes back to.
			if (!this.isHurt) {
				this.isHurt = true;
				this.homeX = this.posX;
				this.homeY = this.posY;
			}
			if (this.targetPosX != -1) {
				if (this.state != 2) {
					// The strike begins when the target is within 20 px on x or when
					// walkTowards reports false.
					if (this.followTarget != null &&
							(MathUtil.abs(distX) < 20 || !this.walkTowards(this.targetPosX, this.posY, this.followTarget.width, this.followTarget.height,
									100, 100, this.followTarget.speed + 2, 5, true))) {
						this.attackAborted = true;
						this.velX = 0;
						this.velY = 0;
						this.setState(2, 69);
						this.frame = 0;
					}
				} else {
					// The hit spawns 35 px to one side depending on direction and 5 px above posY.
					int effDirX = this.direction == 0 ? 35 : -35;
					int effDirY = -5;
					int dmgX = this.posX + effDirX;
					int dmgY = this.posY + effDirY;
					if (this.followTarget != null) {
						if (this.followTarget.posX < this.posX) {
							this.setDirection(0);
						} else {
							this.setDirection(2);
						}
					}
					// For boss 34 the attack row has 16 entries, so the hit spawns once the frame
					// reaches 12.
					if (this.frame >= this.frameTable[this.state].length - 4) {
						GameScreen.spawnItemAt(-1, this.skill, this, this.fireList, dmgX, dmgY, this.hitPower);
						this.moving = false;
						this.isHurt = false;
					}
				}
			}
			// Trail effects appear on even frames only while approaching, because attackAborted is
			// set when the strike starts.
			if (!this.attackAborted && this.frame % 2 == 0) {
				if (this.direction == 2) {
					GameScreen.spawnEffect(5, this.posX, this.posY, 0, 0);
				} else if (this.direction == 0) {
					GameScreen.spawnEffect(5, this.posX, this.posY, 0, 2);
				}
			}
		} else {
			// After the hit, the strike row plays out to its last frame before the boss switches
			// to state 1 and starts the return.
			this.attackAborted = false;
			if (this.state == 2) {
				if (this.frame >= this.frameTable[this.state].length - 1) {
					this.setState(1, 72);
					this.isHurt = true;
				}
			} else {
				this.isHurt = true;
			}
			// Boss 34 measures the return by drawOffsetX rather than by the distance to home; once
			// close enough it snaps to home and clears the latched target.
			if (this.isHurt && (MathUtil.abs(this.drawOffsetX) < 20 || !this.walkTowards(this.homeX, this.homeY, 1, 1, 100, 100,
					this.followTarget.speed + 2, 5,
					true))) {
				// The return pace is followTarget.speed + 2, so this branch needs a followTarget;
				// on arrival the position is snapped exactly to home.
				this.posX = this.homeX;
				this.posY = this.homeY;
				this.isHurt = false;
				this.targetPosX = -1;
				this.setState(0, 69);
				this.reset();
			}
		}
	}

	private void idleMovesTwentySeven() {
		if (!this.engaged) {
			this.processMoveQueue(false, false);
		}
		this.checkWallCollision(this.posX, this.posY, this.width, this.height);
		this.checkGround();
		if (this.state == 6) {
			this.animateFall();
		}
		GameCharacter prey = this.followTarget;
		if (prey != null) {
			if (prey.dead) {
				this.followTarget = null;
			} else {
				this.face(prey, this);
			}
		}
	}

	/**
	 * Same approach, strike and return as boss 34, but the boss chases the target's current x on
	 * every tick instead of a latched point.
	 */
	private void chaseAttackTwentySeven() {
		if (this.moving) {
			this.velY = 0;
			this.velX = 0;
			int distX = 0;
			if (this.followTarget != null) {
				distX = this.followTarget.posX - this.posX;
			}
			if (!this.isHurt) {
				this.isHurt = true;
				this.homeX = this.posX;
				this.homeY = this.posY;
			}
			if (this.state != 2) {
				if (this.followTarget != null &&
						(MathUtil.abs(distX) < 20 || !walkTowards(this.followTarget.posX, this.posY, this.followTarget.width, this.followTarget.height,
								100, 100, this.followTarget.speed + 2, 5, true))) {
					this.attackAborted = true;
					this.velX = 0;
					this.velY = 0;
					this.setState(2, 71);
					this.frame = 0;
				}
			} else {
				// The hit spawns 35 px to the side and 5 px up, as for boss 34.
				int effDirX = this.direction == 0 ? 35 : -35;
				int effDirY = -5;
				int dmgX = this.posX + effDirX;
				int dmgY = this.posY + effDirY;
				// For boss 27 the attack row has 16 entries, so the hit spawns at frame 12.
				if (this.frame >= this.frameTable[this.state].length - 4) {
					GameScreen.spawnItemAt(-1, this.skill, this, this.fireList, dmgX, dmgY, this.hitPower);
					this.moving = false;
					this.isHurt = false;
				}
			}
			if (!this.attackAborted && this.frame % 2 == 0) {
				if (this.direction == 2) {
					GameScreen.spawnEffect(5, this.posX, this.posY, 0, 0);
				} else if (this.direction == 0) {
					GameScreen.spawnEffect(5, this.posX, this.posY, 0, 2);
				}
			}
		} else {
			this.attackAborted = false;
			// When the current row has played to its end, the boss switches to state 1 and begins
			// walking home.
			if (this.frame >= this.frameTable[this.state].length - 1) {
				this.setState(1, 72);
				this.isHurt = true;
			}
			// The boss counts as home once it is within 20 px on x, or when walkTowards returns
			// false; it is then placed exactly at home.
			int distX = this.homeX - this.posX;
			if (this.isHurt && (MathUtil.abs(distX) < 20 || !walkTowards(this.homeX, this.homeY, 1, 1, 100, 100,
					this.followTarget.speed + 2, 5,
					true))) {
				this.posX = this.homeX;
				this.posY = this.homeY;
				this.isHurt = false;
				this.setState(0, 76);
				this.reset();
			}
		}
	}

	private void idleMovesTwenty() {
		if (!this.engaged) {
			this.processMoveQueue(false, false);
		}
		this.checkWallCollision(this.posX, this.posY, this.width, this.height);
		this.checkGround();
		if (this.state == 6) {
			this.animateFall();
		}
		GameCharacter prey = this.followTarget;
		if (prey != null) {
			if (prey.dead) {
				this.followTarget = null;
			} else {
				this.face(prey, this);
			}
		}
	}

	/**
	 * Same pattern as boss 27, except the hit spawns at the fixed frame 5 instead of relative to
	 * the row length.
	 */
	private void chaseAttackTwenty() {
		if (this.moving) {
			this.velY = 0;
			this.velX = 0;
			int distX = 0;
			if (this.followTarget != null) {
				distX = this.followTarget.posX - this.posX;
			}
			if (!this.isHurt) {
				this.isHurt = true;
				this.homeX = this.posX;
				this.homeY = this.posY;
			}
			if (this.state != 2) {
				if (this.followTarget != null &&
						(MathUtil.abs(distX) < 20 || !walkTowards(this.followTarget.posX, this.posY, this.followTarget.width, this.followTarget.height,
								100, 100, this.followTarget.speed + 2, 5, true))) {
					this.attackAborted = true;
					this.velX = 0;
					this.velY = 0;
					this.setState(2, 74);
					this.frame = 0;
				}
			} else {
				int effDirX = this.direction == 0 ? 35 : -35;
				int effDirY = -5;
				int dmgX = this.posX + effDirX;
				int dmgY = this.posY + effDirY;
				// Frame 5 is reached early in boss 20's 18-entry strike row, so the hit lands
				// early in the animation.
				if (this.frame >= 5) {
					GameScreen.spawnItemAt(-1, this.skill, this, this.fireList, dmgX, dmgY, this.hitPower);
					this.moving = false;
					this.isHurt = false;
				}
			}
			if (!this.attackAborted && this.frame % 2 == 0) {
				if (this.direction == 2) {
					GameScreen.spawnEffect(5, this.posX, this.posY, 0, 0);
				} else if (this.direction == 0) {
					GameScreen.spawnEffect(5, this.posX, this.posY, 0, 2);
				}
			}
		} else {
			this.attackAborted = false;
			// Until the row finishes, the boss stays where it struck; then state 1 and the return
			// walk begin.
			if (this.frame >= this.frameTable[this.state].length - 1) {
				this.setState(1, 75);
				this.isHurt = true;
			}
			int distX = this.homeX - this.posX;
			if (this.isHurt && (MathUtil.abs(distX) < 20 || !walkTowards(this.homeX, this.homeY, 1, 1, 100, 100,
					this.followTarget.speed + 2, 5,
					true))) {
				this.posX = this.homeX;
				this.posY = this.homeY;
				this.isHurt = false;
				this.setState(0, 76);
				this.reset();
			}
		}
	}

	/**
	 * Boss 6 does not walk; it only turns toward a target, flips direction now and then, and swaps
	 * its idle row.
	 */
	private void wanderTypeSix() {
		// resetPending picks the idle row built from parts 0-2; otherwise the row built from parts
		// 3-5 is used.
		if (this.resetPending) {
			this.frameTable[0] = new byte[] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 };
		} else {
			this.frameTable[0] = new byte[] { 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 4, 4, 4, 4, 4 };
		}
		if (this.followTarget != null) {
			this.face(this.followTarget, this);
			this.resetPending = false;
		}
		// Without a target the idle counter runs; at 200 or more the boss calls resetMotion and
		// the parts 0-2 idle row returns on the next tick.
		if (this.followTarget == null) {
			++this.idleCounter;
			if (this.idleCounter >= 200) {
				this.frame = 0;
				this.resetPending = true;
				this.resetMotion();
			} else if (this.idleCounter < 200 && GameManager.frameCounter % this.idleTicks4 == 0) {
				this.setDirection(this.direction == 2 ? 0 : 2);
			}
		} else {
			this.face(this.followTarget, this);
		}
		this.checkGround();
		if (this.followTarget != null && this.followTarget.dead) {
			this.followTarget = null;
		}
	}

	/**
	 * Pose 0 spawns one hit after frame 3; pose 1 plays row 9 and hits three times, at frames 4,
	 * 10 and 16.
	 */
	private void attackTypeSix() {
		if (this.moving) {
			this.resetPending = false;
			this.velY = 0;
			this.velX = 0;
			// The state is set only if it differs, so the frame counter is not restarted on every
			// tick.
			if (this.pose == 0) {
				if (this.state != 2) {
					this.setState(2, 77);
				}
				if (this.frame > 3) {
					GameScreen.spawnItem(this.skill, this, this.fireList);
					this.moving = false;
				}
			} else {
				if (this.state != 9) {
					this.setState(9, 78);
				}
				if (this.frame == 4) {
					GameScreen.spawnItem(this.skill, this, this.fireList);
				}
				if (this.frame == 10) {
					GameScreen.spawnItem(this.skill, this, this.fireList);
				}
				if (this.frame == 16) {
					GameScreen.spawnItem(this.skill, this, this.fireList);
					// The third hit ends the attack; the remaining frames of row 9 play before the
					// reset below.
					this.moving = false;
				}
			}
		} else if (this.frame >= this.frameTable[this.state].length - 1) {
			this.setState(0, 79);
			this.reset();
		}
	}

	/**
	 * Boss 13 has a rest posture: after 200 ticks without a target it plays a 12-entry transition
	 * and then rests on part 9, and rows 0, 2, 3 and 9 are replaced with versions that start from
	 * that posture.
	 */
	private void wanderTypeThirteen() {
		this.processMoveQueue(false, false);
		this.checkWallCollision(this.posX, this.posY, this.width, this.height);
		this.checkGround();
		if (this.state == 6) {
			this.animateFall();
		}
		// While resting with no target, the rows are rebuilt each tick so an attack from rest
		// first rises out of the rest posture.
		if (this.resetPending && this.followTarget == null) {
			this.frameTable[0] = new byte[] { 9 };
			this.frameTable[3] = new byte[] { 9 };
			this.frameTable[2] = new byte[] { 9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 4, 4, 4, 5, 5, 5, 10, 10, 11, 11, 10, 10 };
			this.frameTable[9] = new byte[] { 9, 9, 8, 8, 7, 7, 7, 6, 6, 6, 4, 4, 4, 5, 5, 5, 10, 10, 11, 11, 12, 12, 11, 11, 10, 10, 11, 11, 12, 12, 11, 11, 13, 13,
					13 };
		}
		// Any state other than 0 ends the rest: the counter is cleared and the walking idle row
		// returns.
		if (this.state != 0) {
			this.resetPending = false;
			this.idleCounter = 0;
			this.frameTable[0] = new byte[] { 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 };
		}
		if (this.followTarget != null) {
			if (this.followTarget.dead) {
				this.followTarget = null;
			} else {
				this.face(this.followTarget, this);
			}
		} else {
			// The counter keeps rising past 200, so the transition row is installed only on the
			// tick it equals 200.
			++this.idleCounter;
			if (this.idleCounter >= 200) {
				if (this.idleCounter == 200) {
					this.frame = 0;
					this.frameTable[0] = new byte[] { 4, 4, 6, 6, 6, 7, 7, 7, 8, 8, 9, 9 };
				}
				// When the transition reaches its last frame, row 0 becomes the single rest frame
				// and resetPending marks the rest.
				if (this.frame >= this.frameTable[0].length - 1) {
					this.frameTable[0] = new byte[] { 9 };
					this.resetPending = true;
					this.resetMotion();
				}
			}
		}
	}

	/**
	 * The strike delay depends on the rows in use: the normal rows hit after frame 8 (pose 0) or 6
	 * (pose 1), the rest rows after frame 18; for example the 22-entry rest row 2 hits at frame
	 * 19.
	 */
	private void attackTypeThirteen() {
		if (this.moving) {
			// The longer rows (part 9 first) stand only once wanderTypeThirteen has swapped them in.
			if (this.frameTable[2][0] != 9) {
				this.resetPending = false;
			}
			this.velY = 0;
			this.velX = 0;
			if (this.pose == 0) {
				if (this.state != 2) {
					this.setState(2, 80);
				}
				int f = !this.resetPending ? 8 : 18;
				if (this.frame > f) {
					GameScreen.spawnItem(this.skill, this, this.fireList);
					this.moving = false;
				}
			} else {
				if (this.state != 9) {
					this.setState(9, 81);
				}
				int f = !this.resetPending ? 6 : 18;
				if (this.frame > f) {
					GameScreen.spawnItem(this.skill, this, this.fireList);
					this.moving = false;
				}
			}
		} else if (this.frame >= this.frameTable[this.state].length - 1) {
			this.setState(0, 82);
			this.reset();
			// Leaving an attack that began from rest reruns followFocusTarget, which restores boss
			// 13's normal rows along with its size, speed and experience.
			if (this.resetPending) {
				this.resetPending = false;
				this.followFocusTarget();
			}
		}
	}

	/**
	 * Only boss 27 draws an extra effect, and only while isLockedState holds.
	 */
	public void drawEffects(Graphics g) {
		if (this.isLockedState()) {
			switch (this.id) {
			case 27: {
				// The sheet is created on the first tick and nothing is drawn that tick.
				if (this.effectSprite == null) {
					this.effectSprite = new SpriteSheet(70);
					break;
				}
				// The effect sits 35 px to the side, using the negative offset when direction is
				// 2.
				int posX = this.posX + 35;
				if (this.direction == 2) {
					posX = this.posX - 35;
				}
				int posY = this.posY - this.height / 2 + this.drawOffsetY + 2;
				// Image 1 shows for frame values 0-2 modulo 6 and image 2 for 3-5, so the two
				// alternate every three frames.
				this.effectSprite.drawFromStart(this.frame % 6 <= 2 ? 1 : 2, posX, posY, 0, 3, g);
				break;
			}
			default: {
				break;
			}
			}
		}
	}

	/**
	 * Pose 0 unless the boss is 34 and the stance is 123.
	 */
	public void setStance(short stance) {
		this.pose = 0;
		switch (this.id) {
		case 34: {
			if (stance != 123)
				break;
			this.pose = 1;
			break;
		}
		}
	}

	/**
	 * Puts the boss into its skill animation when it is not locked: state 12 for pose 0 or state
	 * 13 for pose 1.
	 */
	public void updateChatCounters() {
		if (!this.isLockedState()) {
			this.setStance(this.skillId);
			if (this.pose == 0) {
				this.setState(12, 83);
			} else if (this.pose == 1) {
				this.setState(13, 84);
			}
		}
	}

	/**
	 * Entry point of the skill sequence: resetAction clears any earlier skill, and phase 0 then
	 * follows the move queue; with nothing queued, endMove runs at once.
	 */
	public void startAttack(short skillId, int targetX4, short hitPower) {
		this.resetPending = false;
		this.canCharge = false;
		this.resetAction();
		this.attackActive = true;
		this.skillId = skillId;
		this.setStance(skillId);
		this.targetX4 = targetX4;
		this.hitPower = hitPower;
		this.phase = 0;
		// An empty queue means no walk is needed, so the skill animation starts immediately.
		if (this.moveQueue.size() <= 0) {
			this.endMove();
		}
	}

	/**
	 * Ends the walk part of a skill: the boss stops, turns toward the first active projectile's
	 * origin (not for bosses 42 and 43), and, unless locked, enters its skill state and gets its
	 * saved speed back.
	 */
	private void endMove() {
		this.velX = 0;
		this.velY = 0;
		// The facing test relies on Projectile.active having an entry at index 0; a null entry
		// skips the turn.
		Projectile eff = (Projectile) Projectile.active.get(0);
		if (this.id != 42 && this.id != 43 && eff != null) {
			if (this.posX > eff.originX) {
				this.setDirection(2);
			} else if (this.posX < eff.originX) {
				this.setDirection(0);
			}
		}
		// While locked, attackActive stays true and the saved speed stays in place.
		if (!this.isLockedState()) {
			this.updateChatCounters();
			this.attackActive = false;
			if (this.savedSpeed > 0) {
				this.speed = this.savedSpeed;
			}
			this.savedSpeed = -1;
		}
	}

	/**
	 * Moves from the walk and loop of phase 0 to the charge loop of phase 1.
	 */
	public void beginDash() {
		this.endMove();
		this.phase = 1;
	}

	/**
	 * Has no effect while canCharge is false.
	 */
	public void checkCharge() {
		if (this.canCharge) {
			// Skill 123 must first finish its charge to within 5 px of targetX4; every other skill
			// goes straight to phase 2.
			if (this.skillId == 123) {
				if (MathUtil.abs(this.targetX4 - this.posX) <= 5) {
					this.phase = 2;
				}
			} else {
				this.phase = 2;
			}
		}
	}

	/**
	 * Phase 0 walks the queued moves at speed 10 and then loops the ready frames; phase 1 loops
	 * the charge frames and lets checkCharge decide when to finish; phase 2 plays out the finish
	 * and calls resetAction.
	 */
	public void updateMovePhase() {
		if (this.phase == 0) {
			// The original speed is saved only once, on the first walk tick, so repeated ticks do
			// not overwrite it with 10.
			if (this.attackActive) {
				this.processMoveQueue(false, false);
				if (this.savedSpeed == -1) {
					this.savedSpeed = this.speed;
				}
				this.speed = 10;
				if (this.moveQueue.size() <= 0) {
					this.endMove();
				}
			} else {
				// Once the walk is over, the skill state is reapplied each tick and the frame
				// loops; for boss 6 frame 15 jumps back to 8.
				this.updateChatCounters();
				int end = this.endFrame;
				int start = this.startFrame;
				if (this.pose == 1) {
					end = this.altLoopEnd;
					start = this.altLoopStart;
				}
				// With pose 1 on boss 34 the loop runs 4..21 instead of 13..23.
				if (this.frame >= end) {
					this.frame = start;
				}
			}
			// Skill 120 spawns sparks in front of the boss throughout phase 0.
			if (this.skillId == 120) {
				this.spawnSparks();
			}
		} else if (this.phase == 1) {
			// For boss 34 with pose 1, reaching frame 30 jumps back to 22; with pose 0, reaching
			// 42 jumps back to 24.
			this.updateChatCounters();
			int chargeEnd = this.chargeEndFrame;
			int end = this.endFrame;
			if (this.pose == 1) {
				chargeEnd = this.altFrameLimit;
				end = this.altLoopEnd;
			}
			if (this.frame >= chargeEnd) {
				this.frame = end;
			}
			// The charge check runs before chargeStep, so the distance it tests is the one left
			// after the previous tick's step.
			this.checkCharge();
			if (this.skillId == 123) {
				this.chargeStep();
			}
		} else if (this.phase == 2) {
			// Three frames before the row ends, bosses 42 and 43 set the shared timer to 130 and
			// spawn three effects 10 px apart, and the sequence is reset.
			if (this.frame >= this.frameTable[this.state].length - 3) {
				if (this.id == 43 || this.id == 42) {
					GameManager.bounds.timerValue = 130;
					GameScreen.spawnEffect(52, this.posX - 10, this.posY, 0, 0);
					GameScreen.spawnEffect(52, this.posX, this.posY, 0, 0);
					GameScreen.spawnEffect(52, this.posX + 10, this.posY, 0, 0);
				}
				this.resetAction();
			}
			// The check at the row's last frame also resets the sequence.
			if (this.frame >= this.frameTable[this.state].length - 1) {
				this.resetAction();
			}
		}
	}

	/**
	 * Hands control back to the normal per-id AI with the skill cleared and the boss in state 0.
	 */
	public void resetAction() {
		this.phase = -1;
		this.skillId = -1;
		this.setState(0, 85);
		this.reset();
	}

	/**
	 * Every 12th frame two effects are spawned 20 px apart ahead of the boss, e.g. at posX - 30
	 * and posX - 10 when direction is 2, or at posX + 10 and posX + 30 otherwise.
	 */
	private void spawnSparks() {
		// Two spark effects spawn on every twelfth frame; the first uses transform 2 and the
		// second transform 0.
		if (this.frame % 12 == 0) {
			int offset = this.posX;
			if (this.direction == 2) {
				offset -= 20;
			} else {
				offset += 20;
			}
			GameScreen.spawnEffect(5, offset - 10, this.posY, 0, 2);
			offset += 10;
			GameScreen.spawnEffect(5, offset, this.posY, 0, 0);
		}
	}

	/**
	 * One tick of the skill-123 charge: trail effects on even frames, a smooth step toward
	 * targetX4, and a final turn toward the target once close.
	 */
	private void chargeStep() {
		this.velY = 0;
		this.velX = 0;
		// The distance is taken before moveSmooth moves the boss, so the facing correction uses
		// the position from the start of this tick.
		int distX = this.targetX4 - this.posX;
		if (this.frame % 2 == 0) {
			if (this.direction == 2) {
				GameScreen.spawnEffect(5, this.posX, this.posY, 0, 0);
			} else if (this.direction == 0) {
				GameScreen.spawnEffect(5, this.posX, this.posY, 0, 2);
			}
		}
		// Moves toward targetX4 at the boss's current speed, with the step size controlled by the
		// 5, 50, 50 arguments.
		this.moveSmooth(this.targetX4, this.posY, 5, 50, 50, this.speed);
		// Within 5 px the boss stops and faces targetX4; for example targetX4 300 and posX 303
		// gives direction 2.
		if (MathUtil.abs(distX) < 5) {
			this.velY = 0;
			this.velX = 0;
			if (this.targetX4 < this.posX) {
				this.setDirection(2);
			} else {
				this.setDirection(0);
			}
		}
	}

	/**
	 * Boss 41 does not wander; it only stays on the ground until it is engaged.
	 */
	private void tickTypeFortyOne() {
		if (!this.engaged) {
			this.idleNoop();
		} else {
			this.attackTypeFortyOne();
		}
	}

	/**
	 * Applies ground handling only, with no movement of its own.
	 */
	private void idleNoop() {
		this.checkGround();
	}

	/**
	 * Boss 41 fires at its targets one at a time: from frame 9 on, each tick with an even frame
	 * takes the first target from fireList, hits it alone and removes it, and the attack ends once
	 * the list is empty.
	 */
	private void attackTypeFortyOne() {
		if (this.moving) {
			this.velY = 0;
			this.velX = 0;
			if (this.state != 2) {
				this.setState(2, 86);
			}
			if (this.frame > 8) {
				// Fire at one target every other frame until the list is empty.
				if (this.frame % 2 == 0) {
					ObjectList singleFire = new ObjectList();
					// fireList must have an entry here; the size check below ends the attack when
					// the last entry is removed.
					singleFire.add((ActorState) this.fireList.get(0));
					// Shots start at posY - height + 90, which for the 180 px tall boss 41 is 90
					// px above its feet.
					GameScreen.spawnItemAt(-1, this.skill, this, singleFire, this.posX, this.posY - this.height + 90, this.hitPower);
					this.fireList.removeAt(0);
				}
				if (this.fireList.size() <= 0) {
					this.moving = false;
				}
			}
		} else if (this.frame >= this.frameTable[this.state].length - 1) {
			// Once every target has been hit, the row plays to its last frame and the boss returns
			// to state 0.
			this.setState(0, 87);
			this.reset();
		}
	}

	private void tickTypeFortyTwo() {
		if (!this.engaged) {
			this.idleNoop();
		} else {
			this.attackTypeFortyTwo();
		}
	}

	/**
	 * Bosses 42 and 43 hit the whole target list at once after frame 10, then wait for the row to
	 * finish before returning to state 0.
	 */
	private void attackTypeFortyTwo() {
		if (this.moving) {
			this.velY = 0;
			this.velX = 0;
			if (this.state != 2) {
				this.setState(2, 88);
			}
			if (this.frame > 10) {
				// The same timer value of 130 is set at the end of their phase-2 finish.
				GameManager.bounds.timerValue = 130;
				// With height 70 the hit spawns at posY + 20, which is 20 px below posY.
				GameScreen.spawnItemAt(-1, this.skill, this, this.fireList, this.posX, this.posY - this.height + 90, this.hitPower);
				GameScreen.spawnEffect(52, this.posX - 10, this.posY, 0, 0);
				GameScreen.spawnEffect(52, this.posX, this.posY, 0, 0);
				GameScreen.spawnEffect(52, this.posX + 10, this.posY, 0, 0);
				this.moving = false;
			}
		} else if (this.frame >= this.frameTable[this.state].length - 1) {
			this.setState(0, 89);
			this.reset();
		}
	}

}
