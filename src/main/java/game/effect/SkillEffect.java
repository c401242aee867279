/*
 * Runs the per-skill battle effects and applies their hits, all keyed by the numeric skill id kept
 * in counter. The constructor calls setup, which places the effect at the caster plus a per-skill
 * offset, resolves the target from the first ActorState in sourcePoints, and then calls
 * startWithTarget or startWithoutTarget. Each tick call raises tickCount from -1 and runs the
 * matching switch, and onDraw draws through a parallel switch. An effect ends in onComplete, which
 * clears its particles, deals the damage still owed unless damageApplied is set, reaps the hit
 * actors and marks it finished. The inherited fields (lifeTicks, startTick, pulseTimer, particles
 * and others) mean different things for different ids, so a start case and its tick and draw cases
 * must be changed together.
 */
package game.effect;

import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.SoundManager;

import app.ui.LightningEffect;
import app.ui.SpriteSheet;

import app.battle.CreateCharScreen;
import app.battle.GameScreen;
import app.data.GameData;
import app.game.GameManager;
import app.mapitem.SceneBackground;
import app.skill.Skill2;

import game.entity.ActorState;
import game.entity.ChaseMonster;
import game.entity.GameCharacter;
import game.entity.MonsterInfo;

import com.team.sttt.GameMidlet;

/**
 * Visual effect of a skill: sets it up, updates and draws it, and applies its
 * damage to the targets.
 */
public class SkillEffect extends BattleEffect {

	/**
	 * Named ids for the values held in counter. The switch statements below match the literal
	 * numbers, not these constants, so renaming or renumbering a constant changes no dispatch.
	 * Many ids share one case group and therefore one behaviour.
	 */
	public static final short SKILL_CODE_86 = 86;
	public static final short SKILL_CODE_87 = 87;
	public static final short SKILL_CODE_88 = 88;
	public static final short SKILL_CODE_89 = 89;
	public static final short SKILL_CODE_90 = 90;
	public static final short SKILL_CODE_91 = 91;
	public static final short SKILL_CODE_92 = 92;

	public static final short SKILL_CODE_3 = 3;
	public static final short SKILL_CODE_14 = 14;
	public static final short SKILL_CODE_15 = 15;
	public static final short SKILL_CODE_16 = 16;
	public static final short SKILL_CODE_17 = 17;
	public static final short SKILL_CODE_73 = 73;
	public static final short SKILL_CODE_74 = 74;
	public static final short SKILL_CODE_75 = 75;
	public static final short SKILL_CODE_76 = 76;
	public static final short SKILL_CODE_77 = 77;
	public static final short SKILL_CODE_78 = 78;
	public static final short SKILL_CODE_79 = 79;
	public static final short SKILL_CODE_80 = 80;
	public static final short SKILL_CODE_81 = 81;
	public static final short SKILL_CODE_82 = 82;

	public static final short SKILL_CODE_2 = 2;
	public static final short SKILL_CODE_19 = 19;
	public static final short SKILL_CODE_18 = 18;
	public static final short SKILL_CODE_20 = 20;

	public static final short SKILL_CODE_5 = 5;
	public static final short SKILL_CODE_36 = 36;
	public static final short SKILL_CODE_37 = 37;
	public static final short SKILL_CODE_38 = 38;
	public static final short SKILL_CODE_39 = 39;
	public static final short SKILL_CODE_40 = 40;
	public static final short SKILL_CODE_41 = 41;
	public static final short SKILL_CODE_42 = 42;
	public static final short SKILL_CODE_43 = 43;
	public static final short SKILL_CODE_44 = 44;
	public static final short SKILL_CODE_45 = 45;
	public static final short SKILL_CODE_46 = 46;
	public static final short SKILL_CODE_47 = 47;
	public static final short SKILL_CODE_48 = 48;
	public static final short SKILL_CODE_49 = 49;
	public static final short SKILL_CODE_50 = 50;
	public static final short SKILL_CODE_51 = 51;
	public static final short SKILL_CODE_94 = 94;
	public static final short SKILL_CODE_95 = 95;
	public static final short SKILL_CODE_96 = 96;
	public static final short SKILL_CODE_97 = 97;
	public static final short SKILL_CODE_98 = 98;
	public static final short SKILL_CODE_100 = 100;
	public static final short SKILL_CODE_101 = 101;
	public static final short SKILL_CODE_102 = 102;
	public static final short SKILL_CODE_103 = 103;
	public static final short SKILL_CODE_104 = 104;

	public static final short SKILL_CODE_21 = 21;
	public static final short SKILL_CODE_62 = 62;
	public static final short SKILL_CODE_63 = 63;
	public static final short SKILL_CODE_64 = 64;
	public static final short SKILL_CODE_65 = 65;
	public static final short SKILL_CODE_66 = 66;
	public static final short SKILL_CODE_67 = 67;
	public static final short SKILL_CODE_68 = 68;
	public static final short SKILL_CODE_69 = 69;
	public static final short SKILL_CODE_70 = 70;
	public static final short SKILL_CODE_72 = 72;

	public static final short SKILL_CODE_22 = 22;
	public static final short SKILL_CODE_23 = 23;
	public static final short SKILL_CODE_24 = 24;
	public static final short SKILL_CODE_24_ALT = 24;
	public static final short SKILL_CODE_25 = 25;
	public static final short SKILL_CODE_26 = 26;
	public static final short SKILL_CODE_27 = 27;
	public static final short SKILL_CODE_28 = 28;
	public static final short SKILL_CODE_29 = 29;
	public static final short SKILL_CODE_30 = 30;
	public static final short SKILL_CODE_31 = 31;
	public static final short SKILL_CODE_32 = 32;
	public static final short SKILL_CODE_33 = 33;

	public static final short SKILL_CODE_34 = 34;
	public static final short SKILL_CODE_35 = 35;

	public static final short SKILL_CODE_6 = 6;
	public static final short SKILL_CODE_1002 = 1002;
	public static final short SKILL_CODE_1003 = 1003;

	public static final short SKILL_CODE_105 = 105;
	public static final short SKILL_CODE_106 = 106;
	public static final short SKILL_CODE_107 = 107;
	public static final short SKILL_CODE_108 = 108;
	public static final short SKILL_CODE_109 = 109;
	public static final short SKILL_CODE_110 = 110;
	public static final short SKILL_CODE_111 = 111;
	public static final short SKILL_CODE_112 = 112;
	public static final short SKILL_CODE_113 = 113;
	public static final short SKILL_CODE_114 = 114;
	public static final short SKILL_CODE_115 = 115;
	public static final short SKILL_CODE_116 = 116;
	public static final short SKILL_CODE_117 = 117;
	public static final short SKILL_CODE_118 = 118;
	public static final short SKILL_CODE_119 = 119;
	public static final short SKILL_CODE_120 = 120;
	public static final short SKILL_CODE_121 = 121;
	public static final short SKILL_CODE_122 = 122;
	public static final short SKILL_CODE_123 = 123;
	public static final short SKILL_CODE_124 = 124;
	public static final short SKILL_CODE_125 = 125;
	public static final short SKILL_CODE_126 = 126;
	public static final short SKILL_CODE_127 = 127;
	public static final short SKILL_CODE_128 = 128;
	public static final short SKILL_CODE_129 = 129;
	public static final short SKILL_CODE_1001 = 1001;

	public static final short SKILL_CODE_4 = 4;
	public static final short SKILL_CODE_1 = 1;
	public static final short SKILL_CODE_7 = 7;
	public static final short SKILL_CODE_8 = 8;
	public static final short SKILL_CODE_9 = 9;
	public static final short SKILL_CODE_10 = 10;
	public static final short SKILL_CODE_52 = 52;
	public static final short SKILL_CODE_53 = 53;
	public static final short SKILL_CODE_54 = 54;
	public static final short SKILL_CODE_55 = 55;
	public static final short SKILL_CODE_56 = 56;
	public static final short SKILL_CODE_57 = 57;
	public static final short SKILL_CODE_58 = 58;
	public static final short SKILL_CODE_59 = 59;
	public static final short SKILL_CODE_60 = 60;
	public static final short SKILL_CODE_61 = 61;
	public static final short SKILL_CODE_0 = 0;
	public static final short SKILL_CODE_93 = 93;
	public static final short SKILL_CODE_11 = 11;
	public static final short SKILL_CODE_12 = 12;
	public static final short SKILL_CODE_13 = 13;
	public static final short SKILL_CODE_83 = 83;
	public static final short SKILL_CODE_84 = 84;
	public static final short SKILL_CODE_85 = 85;
	public static short[][] SKILL_DATA = {new short[0], { 50, 36, 5 }, { 22, 22, 4 }, { 14, 14, 4 }, { 29, 27, 4 }, { 15, 14, 4 }, { 26, 26, 4 }, { 17, 17, 3 }, { 13, 13, 4 }, { 28, 24, 6 }, { 17, 17, 3 }, { 13, 13, 4 }, { 28, 24, 6 }, { 26, 26, 4 }, { 50, 36, 5 }, { 26, 26, 4 }, { 19, 19, 6 }, { 13, 13, 4 }, { 27, 27, 6 }, { 19, 19, 6 }, { 13, 13, 4 }, { 26, 26, 4 }, { 27, 27, 6 }, { 32, 32, 8 }, { 8, 8, 6 }, { 25, 25, 5 }, { 11, 11, 6 }, { 11, 11, 6 }, { 27, 27, 5 }, { 27, 27, 5 }, { 22, 22, 5 }, { 26, 26, 4 }, { 25, 25, 5 }, { 32, 32, 10 }, { 32, 32, 3 }, { 32, 32, 8 }, { 30, 30, 3 }, { 38, 49, 2 }, { 36, 39, 2 }, { 64, 11, 4 }, { 45, 45, 3 }, { 27, 55, 2 }, { 10, 10, 4 }, { 24, 22, 5 }, { 32, 42, 3 }, { 34, 34, 4 }, { 17, 17, 3 }, { 17, 17, 3 }, { 17, 17, 1 }, { 8, 8, 6 }, { 16, 16, 5 }, { 15, 15, 4 }, { 12, 12, 8 }, { 20, 77, 1 }, { 25, 14, 2 }, { 42, 30, 5 }, { 45, 45, 6 }, { 9, 9, 8 }, { 9, 9, 8 }, { 9, 9, 8 }, { 9, 9, 8 }, { 9, 9, 8 }, { 9, 9, 8 }, { 9, 9, 8 }, { 9, 9, 8 }, { 9, 9, 8 }, { 9, 9, 8 }, { 9, 9, 8 }, { 11, 14, 8 }, { 9, 11, 8 }, { 20, 20, 3 }, { 32, 23, 2 }, { 12, 12, 3 }, { 16, 16, 4 }, { 31, 28, 4 }, { 40, 30, 6 }, { 32, 29, 6 }, { 16, 20, 6 }, { 36, 28, 5 }, { 58, 15, 1 }, { 74, 18, 1 }, { 23, 15, 1 }, { 76, 15, 1 }, { 87, 18, 1 }, { 25, 25, 5 }, { 19, 19, 6 }, { 19, 19, 6 }, { 19, 19, 6 }, { 19, 19, 6 }, { 16, 16, 4 }, { 16, 16, 4 }, { 17, 23, 4 }, { 17, 23, 4 }, { 19, 16, 4 }, { 19, 16, 4 }, { 23, 35, 3 }, { 34, 17, 2 }, { 25, 24, 2 }, { 36, 24, 3 }, { 18, 28, 3 }, { 24, 38, 6 }, { 7, 7, 2 }, { 7, 7, 4 }, { 7, 7, 4 }, { 32, 28, 4 }, { 13, 13, 4 }, { 16, 32, 5 }, { 16, 32, 4 }, { 16, 32, 4 }, { 32, 32, 2 }, { 32, 32, 4 }, { 32, 32, 5 }, { 32, 32, 2 }, { 32, 32, 2 }, { 13, 13, 4 }, { 26, 21, 3 }, { 34, 28, 4 }, { 17, 17, 3 }, { 23, 37, 4 }, { 22, 26, 5 }, { 22, 19, 4 }, { 40, 40, 4 }, { 42, 51, 5 }, { 13, 13, 4 }, { 8, 7, 6 }, { 8, 7, 6 }, { 8, 7, 6 }, { 24, 31, 9 }, { 22, 16, 6 }, { 23, 35, 6 }, { 12, 27, 4 }, { 27, 27, 3 }, { 33, 33, 2 }, { 42, 30, 5 }, { 13, 13, 4 }, { 13, 13, 4 }, { 13, 13, 4 }, { 13, 13, 4 }, { 22, 22, 9 }, { 22, 22, 9 }, { 27, 27, 4 }, { 18, 15, 3 }, { 18, 15, 3 }, { 15, 32, 4 }, { 14, 14, 4 }, { 34, 34, 4 }, { 29, 29, 8 }, { 34, 34, 4 }, { 17, 17, 6 }, { 45, 32, 5 }, { 45, 45, 4 }, { 52, 33, 7 }, { 46, 54, 4 }, { 14, 26, 4 }, { 16, 26, 4 }, { 21, 21, 4 }, { 24, 10, 2 }, { 3, 16, 5 }, { 3, 15, 3 }, { 12, 16, 4 }, { 26, 30, 1 }, { 4, 18, 2 }, { 24, 15, 4 }, { 30, 25, 3 }, { 21, 16, 4 }, { 26, 13, 4 }, { 26, 15, 4 }, { 20, 10, 4 }, { 25, 16, 4 }, { 10, 30, 1 }, { 4, 6, 2 }, { 20, 25, 4 }, { 20, 25, 4 }, { 40, 40, 4 }, { 40, 40, 4 }, { 40, 40, 4 }, { 35, 35, 2 }, { 35, 35, 2 }, { 25, 25, 2 }, { 25, 25, 2 }, { 13, 16, 6 }, { 9, 9, 5 }, { 9, 9, 5 }, { 9, 9, 5 }, { 16, 16, 2 }, { 20, 19, 2 }, { 8, 8, 6 }, { 26, 19, 6 }, { 20, 20, 4 }, { 20, 20, 2 }, { 12, 12, 5 }, { 20, 77, 1 }, { 19, 12, 2 }, { 25, 25, 2 }, { 12, 12, 2 }, { 16, 12, 5 }, { 21, 34, 8 }, { 65, 19, 1 }, { 11, 11, 4 }, { 11, 15, 3 }, { 17, 5, 2 }, { 106, 30, 1 }, { 77, 28, 1 }, { 38, 24, 1 }, { 71, 28, 1 }, { 24, 10, 2 }, { 12, 27, 4 }, { 19, 19, 6 }, { 19, 19, 6 }, { 12, 12, 6 }, { 19, 18, 2 }, { 25, 28, 1 } };
	
	/**
	 * Shared cursor into bounceOffsets. showHitEffects resets it to 0 at the start of each call
	 * and wraps it after the last row, so the extra hit effects of one state walk the five offsets
	 * in order, the fifth being (0, 0).
	 */
	public static int bounceIndex = 0;
	/**
	 * Offsets from the target's top centre (posX, posY - height) for extra hit effects. With two
	 * entries in a state's pathX, the first lands at (-10, -15) from that point and the second at
	 * (+10, -5).
	 */
	public static int[][] bounceOffsets = { { -10, -15 }, { 10, -5 }, { -10, -5 }, { 10, -10 }, new int[2] };
	/**
	 * Ticks per animation frame: the draw code picks frame tickCount / frameStep % frameCount, so
	 * with frameStep 3 and 8 frames the frame changes every 3 ticks and wraps after 24. setup
	 * starts it at 1; skill 116 also uses it as the length of each of its three opening poses.
	 */
	int frameStep;
	int frameStepAlt;
	int hitCount2;
	/**
	 * The actor the skill is cast at: the given target, or the actor of the first source.
	 */
	GameCharacter objBeFire;
	/**
	 * Set when the hits were already dealt, so onComplete does not deal them again.
	 */
	boolean damageApplied;
	/**
	 * When false, applyDamage leaves the hp bar and markHit alone, but it still pushes the target,
	 * shows hit effects, prints the number and checks for death. The constructor sets it to true
	 * before setup runs.
	 */
	boolean damageEnabled;
	/**
	 * Set by setup when the target or the source list is missing. onComplete then deals no damage
	 * and reaps nobody, which is why the no-target start cases can call onComplete straight away.
	 */
	boolean noTarget;
	boolean summoned;
	/**
	 * Width in pixels that setupRiser and setupSwarm split into sprite-wide pieces; setup stores
	 * any value at or below zero as 0.
	 */
	int range;
	/**
	 * Multi-purpose slot whose meaning depends on counter. It can be a tick mark (falling
	 * projectiles, skill 13), the count of landed drops (51), or the effect id spawned on impact
	 * (46, 47, 50, 118, 126, 128). It can also be the index of the current target (15, 77, 78),
	 * the segment width (121) or a tick counter after ended is set (122, 125). Check every use for
	 * a skill before reusing it.
	 */
	int lifeTicksCopy;
	/**
	 * Arc state for skill 100: pathIndex is the gravity added per tick, pathIndex2 the current
	 * vertical speed, and arcSteps the number of rising steps used to size the arc; setupArc fills
	 * them and updateChain consumes them.
	 */
	int pathIndex;
	int pathIndex2;
	int arcSteps;
	int frameOffset;

	/**
	 * Launch offset relative to the caster, chosen by setHorizontalOffset from counter and facing
	 * and added to the start position in setup. Skills 46, 47 and 116 also add it to the position
	 * on every tick before startTick, so it doubles as an opening drift speed. The seek setups and
	 * setupBeamSpark add offsetY3 to the target's y when aiming.
	 */
	int offsetX3;
	int offsetY3;
	/**
	 * Deadline in milliseconds on the GameManager.lastTimeMillis clock for skill 119. It is held
	 * 500 ms ahead while the effect is paused; afterwards the time left chooses between shaking,
	 * the final pose and finishing.
	 */
	long expireTime;
	/**
	 * ChaseMonster created by skill 119; this effect updates it, moves it and paints it.
	 */
	GameCharacter monster;
	boolean started = false;
	/**
	 * Frame sequence indexed by age. setupRisingMonster replaces it with four entries and
	 * setupRiser with seventeen; drawRiser holds the last entry once a particle outlives the
	 * table.
	 */
	public byte[] animPattern = new byte[10];
	/**
	 * Screen y of the ground under the target for skills 21, 70 and 72, or -1 until setupOrbitRing
	 * finds a blocked pixel. If none is found it stays -1, the ring starts at y 49, and the draw
	 * clip uses -1 as the ground.
	 */
	int groundY = -1;

	/**
	 * While set, onComplete does not end the effect: it resets tickCount to 0 and clears this
	 * flag, so the effect runs another round and the next onComplete really finishes it. Only the
	 * setups of skills 119, 127 and 128 set it.
	 */
	boolean paused = false;

	/**
	 * Builds and starts an effect in one step. The state flags are reset before setup because
	 * setup may already call onComplete, for the instant no-target skills or when the caster is
	 * far from the player. An exception from setup is logged with the id, position and range. The
	 * object is still returned with whatever setup had set by then.
	 */
	public SkillEffect(int sequence, int counter, int steps, GameCharacter attacker, GameCharacter target, ObjectList sources, int x, int y, int range) {
	
		this.finished = false;
		this.stageFlag = false;
		this.damageEnabled = true;
		this.paused = false;
		try {
			this.sequence = sequence;
			setup(counter, steps, attacker, target, sources, x, y, range);
		} catch (Exception e) {
			Log.log(" create Effect_Skill: set_New_Effect:" + e.toString());
			Log.log(" create Effect_Skill: set_New_Effect: " + counter + ": " + x + ":" + y + ":" + range);
			if(attacker == null) {
				Log.log(" create Effect_Skill: set_New_Effect: objFire nul" );
			}
			if(target == null) {
				Log.log(" create Effect_Skill:  obj be fire nullllllll" );
			}
		}
	}

	/**
	 * Initialises the effect for id sk_id in this order: offsets, start position, range, the
	 * pre-dealt damage flag, target and facing, the per-skill start routine, and culling of
	 * effects far from the player. Nothing at all is set when sequence is -1 and there is no
	 * attacker. steps is the horizontal reach that several seek setups fill from the owner's skill
	 * when it is zero or less.
	 */
	private void setup(int sk_id, int steps, GameCharacter attacker, GameCharacter target, ObjectList sources, int x, int y, int range) {
	
		this.counter = sk_id;
		this.owner = attacker;
		this.sourcePoints = sources;

		if (this.sequence != -1 || this.owner != null) {
			if (attacker != null) {
				// Offsets depend on counter, so counter must already be stored, and they must
				// exist before the start position is computed below.
				setHorizontalOffset((byte) attacker.direction);
			}
			// -1 means not started: onDraw draws nothing until tick raises it to 0, and onComplete
			// sets it back to -1.
			this.tickCount = -1;
			this.frameStep = 1;
			this.holdTicks = 0;
			this.steps = steps;
			// an explicit position replaces the attacker by a hidden stand-in
			if (x != 0) {
				this.lastTarget = new GameCharacter();
				this.lastTarget.posX = x;
				this.lastTarget.posY = y;
				attacker = this.lastTarget;
				this.lastTarget.visible = false;
			}
			
			if (x == 0) {
				this.posX = attacker.posX + this.offsetX3;
			} else {
				this.posX = this.offsetX3 + x;
			}
			if (y == 0) {
				this.posY = attacker.posY + this.offsetY3;
			} else {
				this.posY = this.offsetY3 + y;
			}
			if (range <= 0) {
				this.range = 0;
			} else {
				this.range = range;
			}
			
			this.startTick = 0;
			this.fadeTime = 1;
			if (attacker != null) {
				if (attacker == GameScreen.player) {
					if (GameManager.currentHandler == GameManager.gameCache) {
						this.damageApplied = true;
					} else {
						this.damageApplied = false;
					}
				} else {
					this.damageApplied = false;
				}
			}
			// Only the first source can become the target. If its actor is not found, objBeFire
			// stays null even when later sources resolve, and the effect then ticks and draws
			// through the no-target switches.
			if (target == null) {
				if (this.sourcePoints != null && this.sourcePoints.size() != 0) {
					for (int i = 0; i < this.sourcePoints.size(); i++) {
						ActorState source = (ActorState) this.sourcePoints.get(i);
						GameCharacter c = GameCharacter.findActor(source.id, source.type);
						if (c != null && i == 0) {
							this.objBeFire = c;
						}
					}
				}
			} else {
				this.objBeFire = target;
			}
			// BattleEffect's moves (moveToward, homing) end on their target.
			this.target = this.objBeFire;
			// facingA is 2 when the attacker faces direction 0 and 0 otherwise; with an explicit
			// position it is chosen from the target instead, 2 when the effect starts at or left
			// of it. facingB is always the other value, so attacker direction 0 gives facingA 2
			// and facingB 0, and the no-target starts then add 15 to x.
			if (x == 0) {
				if (attacker != null) {
					this.facingA = attacker.direction == 0 ? 2 : 0;
				}
			} else if (this.objBeFire != null) {
				this.facingA = this.posX <= this.objBeFire.posX ? 2 : 0;
			} else if (attacker != null) {
				this.facingA = attacker.direction == 0 ? 2 : 0;
			}
			this.facingB = this.facingA == 0 ? 2 : 0;
			// The with-target start needs both a target and at least one source. A target with an
			// empty source list goes through startWithoutTarget, yet tick and onDraw test
			// objBeFire, so such an effect still ticks and draws through the with-target switches.
			if (this.objBeFire != null && this.sourcePoints != null && this.sourcePoints.size() != 0) {
				this.noTarget = false;
				this.startWithTarget();
			} else {
				this.noTarget = true;
				this.startWithoutTarget();
			}
			// effects of actors far from the player are dropped at once
			if (!isFlyingType(this.counter)) {
				// Culling: the effect ends at once if the caster lies outside the area near the
				// player, unless the caster is the player or has forceDraw set, or if an explicit
				// point with both x and y non-zero does. The caster's box is (posX - width/2, posY
				// - height, width, height) and the point's box is 20 by 20. Ids from isFlyingType
				// skip this test.
				boolean flag = true;
				if (attacker != null) {
					GameCharacter actor = GameScreen.findActorOfType(attacker.id, attacker.type);
					if (actor != null && GameScreen.player != null && actor != GameScreen.player
							&& !GameScreen.isNearPlayer(actor.posX - actor.width / 2, actor.posY - actor.height, actor.width, actor.height) && !actor.forceDraw) {
						flag = false;
					}
				}
				if (x != 0 && y != 0 && !GameScreen.isNearPlayer(this.posX - 10, this.posY - 10, 20, 20)) {
					flag = false;
				}
				if (!flag) {
					onComplete();
				}
			}
		}
	}

	/**
	 * Start routine used when there is no target or no source. Most groups shift x by 15 toward
	 * facingB and end at once; as noTarget is set, onComplete deals no damage. The falling
	 * projectile group gets a sprite and a random throw. Id 35 and ids 119 to 129 except 126 reuse
	 * their with-target setups.
	 */
	private void startWithoutTarget() {
		switch (this.counter) {
		case 0:
		case 4:
		case 11:
		case 13:
		case 83:
		case 84:
		case 85:
		case 86:
		case 87:
		case 88:
		case 91:
		case 92:
		case 93:
			this.posX = this.facingB == 0 ? this.posX + 15 : this.posX - 15;
			onComplete();
			break;
		case 1:
		case 7:
		case 8:
		case 10:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 60:
		case 61:
			// The default sprite is set first and the later tests override it, so id 54 ends with
			// sheet 47 and id 55 with sheet 10.
			this.frameSetA = new SpriteSheet(7);
			if (this.counter == 7 || this.counter == 54) {
				this.frameSetA = new SpriteSheet(47);
			}
			if (this.counter == 8 || this.counter == 53 || this.counter == 55) {
				this.frameSetA = new SpriteSheet(10);
			}
			if (this.counter == 10) {
				this.frameSetA = new SpriteSheet(46);
			}
			if (this.counter == 56) {
				this.frameSetA = new SpriteSheet(141);
			}
			if (this.counter == 57) {
				this.frameSetA = new SpriteSheet(142);
			}
			// For the first four ticks the shot only points along direction 0 or 180. It is then
			// thrown with velX 2..4 toward facingB's side and velY -3..-7, and tickWithoutTarget
			// adds the gravity. baseAngle is the pose used once it falls or lands.
			this.startTick = 4;
			if (this.facingB == 0) {
				this.angleIndex = toDirectionIndex(0);
				this.baseAngle = toDirectionIndex(45);
				this.velX = MathUtil.randomInRange(2, 4);
			} else {
				this.angleIndex = toDirectionIndex(180);
				this.baseAngle = toDirectionIndex(130);
				this.velX = -MathUtil.randomInRange(2, 4);
			}
			this.velY = -MathUtil.randomInRange(3, 7);
			break;
		case 2:
		case 18:
		case 19:
		case 21:
		case 62:
		case 63:
		case 64:
		case 65:
		case 70:
		case 72:
			this.posX = this.facingB == 0 ? this.posX + 15 : this.posX - 15;
			onComplete();
			break;
		case 3:
		case 14:
		case 15:
		case 17:
		case 73:
		case 74:
		case 75:
		case 76:
		case 77:
		case 78:
		case 81:
		case 82:
			this.posX = this.facingB == 0 ? this.posX + 15 : this.posX - 15;
			onComplete();
			break;
		case 35:
			setEndpoints(this.posX + this.offsetX3, this.posY + this.offsetY3, this.posX - this.offsetX3, this.posY - this.offsetY3);
			break;
		case 119:
			setupRisingMonster();
			break;
		case 120:
			setupRiser();
			break;
		case 121:
			setupBridge();
			break;
		case 122:
			setupFrameAt();
			break;
		case 123:
			setupSpin();
			break;
		case 124:
			setupBurst();
			break;
		case 125:
			setupTrail();
			break;
		case 127:
			setupSwarm();
			break;
		case 128:
			setupGlow();
			break;
		case 129:
			setupSpread();
			break;
		default:
			break;
		}
	}

	/**
	 * Start routine used when both a target and sources exist. Each case loads sprites and sets
	 * the timing fields that the matching case of tickWithTarget reads: lifeTicks, startTick,
	 * frameStep and the multi-use slots. Several cases spawn a one-shot effect straight away, and
	 * id 98 ends at once, dealing its damage through onComplete.
	 */
	private void startWithTarget() {
		switch (this.counter) {
		case 0:
		case 2:
		case 62:
		case 63:
		case 83:
		case 84:
			// Ends on the first tick where tickCount passes 6, which is the eighth call of tick,
			// since the first call raises tickCount from -1 to 0. The hit effect is spawned now at
			// the target's mid-height.
			this.lifeTicks = 6;
			GameScreen.spawnEffect(150, this.objBeFire.posX, this.objBeFire.posY - this.objBeFire.height / 2, 0, this.facingA);
			break;
		case 1:
		case 52:
		case 53:
			if (this.counter == 53) {
				this.shortVal = 23;
				this.frameSetA = new SpriteSheet(10);
			} else {
				this.shortVal = 150;
				this.frameSetA = new SpriteSheet(7);
			}
			// shortVal and startTick are handed to moveToward on every tick; id 53 differs from 1
			// and 52 only in sprite and shortVal.
			this.setupTarget(15, this.objBeFire);
			this.startTick = 4;
			break;
		case 3:
		case 73:
		case 74:
			this.setupFlyingEffect();
			break;
		case 4:
			this.spriteId = this.owner.partImageId(2, 3);
			this.frameSet = new SpriteSheet(4);
			this.setupSelfTarget(15, this.owner);
			this.frameStepAlt = 2;
			this.phase = 0;
			break;
		case 5:
			this.frameSetA = new SpriteSheet(16);
			this.frameSet = new SpriteSheet(17);
			this.setupTarget(15, this.objBeFire);
			this.startTick = 8;
			break;
		// Bolt: the end point (pulseTimer, burstCount) is computed from the angle and distance to
		// the target, with the cos and sin results divided by 1000, and setupPath builds the bolt
		// from the effect to that point. Here pulseTimer and burstCount are coordinates, not
		// counters; drawBolt draws the path until the tick limit ends the effect.
		case 6: {
			this.targetX = this.objBeFire.posX;
			this.targetY = this.objBeFire.posY;
			int dir = MathUtil.angleOf(this.targetX - this.posX, this.targetY - this.posY);
			int dist = MathUtil.abs(GameCharacter.distance(this.posX, this.posY, this.targetX, this.targetY));
			this.pulseTimer = this.posX + MathUtil.cos(dir) * dist / 1000;
			this.burstCount = MathUtil.sin(dir) * dist / 1000 + this.posY;
			this.lifeTicks = 10;
			setupPath(this.posX, this.posY, this.pulseTimer, this.burstCount, true, 40);
			GameScreen.spawnEffect(3, this.pulseTimer, this.burstCount, 0, this.facingA);
			break;
		}
		case 7:
		case 54:
		case 55:
			this.targetIndex = 0;
			if (this.counter == 55) {
				this.shortVal = 23;
				this.frameSetA = new SpriteSheet(10);
			} else {
				this.shortVal = 21;
				this.frameSetA = new SpriteSheet(47);
			}
			this.advanceTarget(15);
			this.startTick = 7;
			break;
		case 8:
		case 56:
		case 57:
			this.setupBlastSeek();
			break;
		// Only startTick is set. After five ticks, tickWithTarget may hand off to a SpellEffect2
		// with id 9 and then ends, dealing its damage through onComplete.
		case 9:
		case 58:
		case 59:
			this.startTick = 5;
			break;
		case 10:
		case 60:
		case 61:
			this.frameSetA = new SpriteSheet(46);
			this.setupTarget(15, this.objBeFire);
			GameScreen.spawnActorEffect(27, 0, this.posX, this.posY, this.objBeFire, 0, this.facingA, 0);
			this.startTick = 16;
			break;
		case 11:
		case 85:
		case 86:
			this.setupBeamSpark();
			break;
		case 12:
		case 89:
		case 90:
			this.lifeTicks = 10;
			break;
		case 13:
		case 91:
		case 92:
			// lifeTicksCopy starts at 30 and is overwritten with the landing tick. Until then, the
			// draw test tickCount - lifeTicksCopy < 40 keeps frame 0 showing. The projectile
			// starts 35 px below the camera top, straight above the target.
			this.lifeTicks = 30;
			this.lifeTicksCopy = this.lifeTicks;
			this.startTick = 10;
			this.frameSetA = new SpriteSheet(38);
			this.posX = this.objBeFire.posX;
			this.posY = GameScreen.camera.y + 35;
			this.targetX = this.objBeFire.posX;
			// ground below the target, snapped to the tile grid
			for (int index = 0; index < GameManager.bounds.bottom; index += GameData.tileSize) {
				if (GameManager.bounds.isBlocked(this.objBeFire.posX, this.objBeFire.posY + index)) {
					// Scans down from the target in tile steps and snaps to the top of the blocked
					// tile. With a 16 px tile, a target at y 100 and a blocked tile found at index
					// 32 give (132 / 16) * 16 = 128. If nothing within bounds.bottom is blocked,
					// targetY keeps its earlier value.
					this.targetY = (this.objBeFire.posY + index) / GameData.tileSize * GameData.tileSize;
					break;
				}
			}
			this.setVelocityTo(7, this.targetX, this.targetY);
			break;
		case 14:
		case 75:
		case 76:
			this.setupChainBurst();
			break;
		case 15:
		case 77:
		case 78:
			this.setupChainLaser();
			break;
		case 16:
		case 79:
		case 80:
			this.lifeTicks = 5;
			break;
		case 17:
		case 81:
		case 82:
			this.frameSetA = new SpriteSheet(53);
			// The glow starts at tick 18 and the effect ends a random 15..20 ticks later, so
			// lifeTicks is 33..38.
			this.startTick = 18;
			this.lifeTicks = MathUtil.randomInRange(15, 20) + this.startTick;
			break;
		case 18:
		case 64:
		case 65:
			this.setupSeekTarget();
			break;
		case 19:
		case 67:
			this.setupTripleShot();
			break;
		case 20:
		case 68:
		case 69:
			this.startTick = 5;
			break;
		case 21:
		case 70:
		case 72:
			this.setupOrbitRing();
			break;
		case 22:
			this.lifeTicks = 21;
			GameScreen.spawnEffect(99, this.owner.posX, this.owner.posY, 0, this.facingA);
			break;
		case 23:
			this.frameSetA = new SpriteSheet(72);
			this.frameSet = new SpriteSheet(73);
			this.lifeTicks = 70;
			this.startTick = 10;
			break;
		case 24:
		case 25:
		case 26:
		case 27:
			// Homing shots: lifeTicks 60 caps the homing steps, maxDist 30 and setInitialAngle
			// prepare the inherited homing, and angleIndex turns the start angle into a sprite
			// direction.
			this.lifeTicks = 60;
			if (this.counter == 24) {
				this.frameSetA = new SpriteSheet(85);
				GameScreen.spawnEffect(113, this.posX, this.posY, 0, this.facingA);
			} else if (this.counter == 25) {
				this.frameSetA = new SpriteSheet(86);
			} else if (this.counter == 26) {
				this.frameSetA = new SpriteSheet(87);
			} else if (this.counter == 27) {
				this.frameSetA = new SpriteSheet(88);
			}
			this.maxDist = 30;
			this.setInitialAngle(false, this.owner);
			this.angleIndex = this.toDirectionIndex(this.angle);
			break;
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 37:
		case 39:
		case 44:
		case 45:
		case 48:
		case 49:
		case 113:
		case 114:
		case 117:
			if (this.counter == 117) {
				this.frameSetA = new SpriteSheet(112);
			} else if (this.counter == 28) {
				this.frameSetA = new SpriteSheet(89);
			} else if (this.counter == 29) {
				this.frameSetA = new SpriteSheet(90);
			} else if (this.counter == 30) {
				this.frameSetA = new SpriteSheet(91);
			} else if (this.counter == 31) {
				this.frameSetA = new SpriteSheet(92);
			} else if (this.counter == 32) {
				this.frameSetA = new SpriteSheet(93);
			} else if (this.counter == 37) {
				this.frameSetA = new SpriteSheet(97);
			} else if (this.counter == 39) {
				this.frameSetA = new SpriteSheet(99);
			} else if (this.counter == 45) {
				this.frameSetA = new SpriteSheet(94);
			} else if (this.counter == 44) {
				this.frameSetA = new SpriteSheet(104);
			} else if (this.counter == 48) {
				this.frameSetA = new SpriteSheet(109);
			} else if (this.counter == 49) {
				this.frameSetA = new SpriteSheet(115);
			} else if (this.counter == 113) {
				this.frameSetA = new SpriteSheet(118);
			} else if (this.counter == 114) {
				this.frameSetA = new SpriteSheet(119);
			}
			// One pass through the animation. With 8 frames and frameStep 3, lifeTicks and
			// startTick are 24, and tickWithTarget ends the effect at tick 24, just after the last
			// frame has shown on ticks 21 to 23. These ids draw at posX, posY with facingB.
			this.frameStep = 3;
			this.lifeTicks = this.frameSetA.frameCount * this.frameStep;
			this.lifeTicksCopy = 150;
			this.startTick = this.lifeTicks;
			break;
		case 33:
			// Two copies sit 10 px ahead in headDir, which is -1 unless facingB is 2, at y - 10
			// and y - 3. Each lives two ticks per frame, and the effect ends when the last one's
			// age reaches that life.
			this.lifeTicks = 15;
			this.frameSetA = new SpriteSheet(93);
			this.frameSet = new SpriteSheet(93);
			this.headDir = this.facingB != 2 ? -1 : 1;
			for (int i = 0; i < 2; i++) {
				LightningEffect e = new LightningEffect();
				if (i == 0) {
					e.x = this.posX + this.headDir * 10;
					e.y = this.posY - 10;
				} else {
					e.x = this.posX + this.headDir * 10;
					e.y = this.posY - 3;
				}
				e.lifeTime = this.frameSetA.frameCount * 2;
				this.particles.add(e);
			}
			break;
		case 34:
			// Three particles start at the last point of the line to the target, in slots 0, 4 and
			// 7 of the orbit built by initOrbit. Every tick they step one line point and one slot
			// back, and the first to pass point 0 ends the effect. fadeTime 3 makes applyDamage
			// show a third of the damage.
			this.fadeTime = 3;
			this.targetX = this.objBeFire.posX;
			this.targetY = this.objBeFire.posY;
			this.frameSetA = new SpriteSheet(102);
			this.initLine(this.posX, this.posY, this.targetX, this.targetY);
			this.headDir = this.facingB == 2 ? -1 : 1;
			for (int i = 0; i < 3; i++) {
				LightningEffect e = new LightningEffect();
				e.age = i;
				e.pointIndex = this.pointsX.length - 1;
				this.initOrbit(20, this.pointsX[e.pointIndex], this.pointsY[e.pointIndex], 3, 0);
				if (i == 1) {
					e.subIndex = 4;
				} else if (i == 2) {
					e.subIndex = 7;
				} else {
					e.subIndex = 0;
				}
				e.x = this.pointsX2[e.subIndex];
				e.y = this.pointsY2[e.subIndex];
				e.lifeTime = this.maxDist * 3;
				this.particles.add(e);
			}
			break;
		case 35:
			this.setEndpoints(this.posX + this.offsetX3, this.posY + this.offsetY3, this.posX - this.offsetX3, this.posY - this.offsetY3);
			break;
		case 36:
		case 38:
			if (this.counter == 36) {
				this.frameSetA = new SpriteSheet(96);
			} else if (this.counter == 38) {
				this.frameSetA = new SpriteSheet(98);
			}
			this.frameStep = 2;
			this.lifeTicks = this.frameSetA.frameCount * 4;
			break;
		case 40:
		case 41:
		case 42:
		case 43:
			if (this.counter == 40) {
				this.frameSetA = new SpriteSheet(124);
			} else if (this.counter == 42) {
				this.frameSetA = new SpriteSheet(49);
			} else if (this.counter == 41) {
				this.frameSetA = new SpriteSheet(125);
			} else if (this.counter == 43) {
				this.frameSetA = new SpriteSheet(126);
			}
			this.lifeTicks = 30;
			this.startTick = this.frameSetA.frameCount;
			this.spawnChain(5, 180, 5);
			break;
		case 46:
		case 47:
			if (this.counter == 46) {
				this.frameSetA = new SpriteSheet(101);
				this.lifeTicksCopy = 23;
			} else if (this.counter == 47) {
				this.frameSetA = new SpriteSheet(103);
				this.lifeTicksCopy = 118;
			}
			this.lifeTicks = 60;
			this.maxDist = 40;
			this.setInitialAngle(false, this.owner);
			this.angleIndex = 0;
			this.startTick = 1;
			this.frameStep = 4;
			break;
		case 50:
		case 118:
			// Single-particle form of skill 34 with a five-unit orbit. lifeTicksCopy holds the
			// effect id spawned at the target when the particle passes the first line point.
			this.targetX = this.objBeFire.posX;
			this.targetY = this.objBeFire.posY;
			if (this.counter == 50) {
				this.frameSetA = new SpriteSheet(102);
				this.lifeTicksCopy = 3;
			} else {
				this.frameSetA = new SpriteSheet(114);
				this.lifeTicksCopy = 119;
			}
			this.initLine(this.posX, this.posY, this.targetX, this.targetY);
			this.headDir = this.facingB == 2 ? -1 : 1;
			for (int i = 0; i < 1; i++) {
				LightningEffect e = new LightningEffect();
				e.age = i;
				e.pointIndex = this.pointsX.length - 1;
				this.initOrbit(5, this.pointsX[e.pointIndex], this.pointsY[e.pointIndex], 3, 0);
				if (i == 1) {
					e.subIndex = 4;
				} else if (i == 2) {
					e.subIndex = 7;
				} else {
					e.subIndex = 0;
				}
				e.x = this.pointsX2[e.subIndex];
				e.y = this.pointsY2[e.subIndex];
				e.lifeTime = this.maxDist * 4;
				this.particles.add(e);
			}
			break;
		case 51:
			// Five drops around the target. lifeTicksCopy is briefly 2, the middle index, so i - 2
			// runs from -2 to 2: drop 0 starts two sprite widths plus random gaps left of the
			// target, drop 2 above it. The middle drop starts 10 px below the camera top, the
			// others higher by 10 plus a random amount per step. lifeTicksCopy is reset to 0
			// afterwards to count landings.
			this.startTick = 10;
			this.frameSetA = new SpriteSheet(169);
			this.lifeTicksCopy = 2;
			this.maxDist = 15;
			for (int i = 0; i < 5; i++) {
				LightningEffect e = new LightningEffect();
				e.x = this.objBeFire.posX + (i - this.lifeTicksCopy) * (this.frameSetA.frameWidth + MathUtil.randomInt(10));
				if (i < this.lifeTicksCopy) {
					e.y = GameScreen.camera.y + 10 + (i - this.lifeTicksCopy) * (MathUtil.randomInt(10) + 10);
				} else {
					e.y = GameScreen.camera.y + 10 - (i - this.lifeTicksCopy) * (MathUtil.randomInt(10) + 10);
				}
				e.lifeTime = 30;
				// Each drop lands at the target x plus a whole number of sprite widths, without
				// the random gap used for its start x, and on the first blocked tile found below
				// the target's y at that x.
				e.targetX = this.objBeFire.posX + (i - this.lifeTicksCopy) * this.frameSetA.frameWidth;
				for (int k = 0; k < GameManager.bounds.bottom; k += GameData.tileSize) {
					if (GameManager.bounds.isBlocked(e.x, this.objBeFire.posY + k)) {
						// targetY snaps to the tile grid. If no blocked tile lies under a drop,
						// targetY keeps its initial value.
						e.targetY = (k + this.objBeFire.posY) / GameData.tileSize * GameData.tileSize;
						break;
					}
				}
				e.velY = 10;
				e.active = true;
				this.particles.add(e);
			}
			this.lifeTicksCopy = 0;
			break;
		case 66:
			this.setupSideShots();
			break;
		case 87:
		case 88:
		case 93:
			this.setupBurstHit();
			break;
		case 94:
			if (this.counter == 94) {
				this.frameSetA = new SpriteSheet(78);
				this.startTick = 4;
			}
			this.frameStep = 3;
			this.lifeTicks = this.frameSetA.frameCount * this.frameStep;
			this.lifeTicksCopy = 150;
			break;
		case 95: {
			this.lifeTicks = 100;
			LightningEffect w = new LightningEffect(this.objBeFire.posX, this.objBeFire.posY);
			this.particles.add(w);
			GameScreen.spawnEffect(107, w.x, w.y, 0, this.facingA);
			break;
		}
		case 96:
			this.frameSetA = new SpriteSheet(50);
			this.lifeTicks = 50;
			this.spawnBurst(this.owner);
			break;
		case 97:
			this.frameSetA = new SpriteSheet(78);
			this.lifeTicks = 10;
			break;
		case 98:
			GameScreen.spawnEffect(103, this.owner.posX, this.owner.posY, 0, this.facingA);
			this.onComplete();
			break;
		case 100:
			this.holdTicks = 1;
			this.setupArc();
			break;
		case 101:
		case 102:
		case 103:
		case 104:
			this.lifeTicks = 60;
			if (this.counter == 101) {
				this.frameSetA = new SpriteSheet(134);
			} else if (this.counter == 102) {
				this.frameSetA = new SpriteSheet(135);
			} else if (this.counter == 103) {
				this.frameSetA = new SpriteSheet(136);
			} else if (this.counter == 104) {
				this.frameSetA = new SpriteSheet(137);
			}
			this.maxDist = 30;
			this.setInitialAngle(false, this.owner);
			this.angleIndex = this.toDirectionIndex(this.angle);
			break;
		case 105:
		case 106:
			if (this.counter == 105) {
				this.frameSetA = new SpriteSheet(107);
			} else if (this.counter == 106) {
				this.frameSetA = new SpriteSheet(108);
			}
			this.frameStep = 3;
			this.lifeTicks = this.frameSetA.frameCount * this.frameStep;
			break;
		case 107:
		case 108:
		case 109:
		case 110:
			if (this.counter == 107) {
				this.frameSetA = new SpriteSheet(24);
			} else if (this.counter == 108) {
				this.frameSetA = new SpriteSheet(124);
			} else if (this.counter == 109) {
				this.frameSetA = new SpriteSheet(125);
			} else if (this.counter == 110) {
				this.frameSetA = new SpriteSheet(126);
			}
			// Ten sparks from the cast point drift away at 2..4 px per tick toward facingB's side
			// (negative x when facingB is 2) with a small upward speed. showAt ends as i * 2, so
			// spark i starts after tick 2i, and each spark lives one animation pass.
			this.frameStep = 3;
			for (int i = 0; i < 10; i++) {
				LightningEffect spark = new LightningEffect();
				int sl = MathUtil.randomInRange(2, 4);
				spark.velX = (this.facingB == 2 ? -1 : 1) * sl;
				spark.velY = -MathUtil.randomInt(3);
				spark.x = this.posX;
				spark.y = this.posY;
				spark.showAt = MathUtil.randomInt(10);
				spark.showAt = i * 2;
				spark.lifeTime = this.frameSetA.frameCount * this.frameStep;
				this.particles.add(spark);
			}
			break;
		case 111:
			// Three stacked sprites, started 4 ticks apart. sparkX is the draw transform: 0 or 1
			// when the owner faces direction 0 and 2 or 3 otherwise, the odd value for the middle
			// layer. fadeTime 3 is both the layer count and the divisor applyDamage uses, so each
			// layer shows a third of the damage.
			this.fadeTime = 3;
			this.frameStep = 3;
			for (int j = 0; j < this.fadeTime; j++) {
				LightningEffect r = new LightningEffect();
				if (j == 0) {
					r.sprite = new SpriteSheet(94);
				} else {
					r.sprite = new SpriteSheet(93);
				}
				r.x = this.posX;
				r.y = this.posY;
				r.lifeTime = r.sprite.frameCount;
				if (this.owner.direction == 0) {
					if (j == 1) {
						r.sparkX = 1;
					} else {
						r.sparkX = 0;
					}
				} else if (j == 1) {
					r.sparkX = 3;
				} else {
					r.sparkX = 2;
				}
				r.delay = j * 4;
				this.particles.add(r);
			}
			break;
		case 112: {
			// Beam to the map edge: pulseTimer is the distance to the right edge when facingA is 2
			// and to x 0 otherwise, and segments of width frameWidth - 11 fill it. Example:
			// facingA 0, x 100 and a segment width of 20 give 5 segments. Each waits 4 ticks,
			// slides at 20 px per tick and lives 16 ticks; the draw case uses pulseTimer as the
			// clip width.
			this.stageFlag = false;
			this.frameStep = 3;
			this.fadeTime = 4;
			this.frameSetA = new SpriteSheet(71);
			this.frameSet = new SpriteSheet(70);
			int sw = this.frameSetA.frameWidth - 11;
			this.pulseTimer = this.facingA == 2 ? GameManager.bounds.right - this.posX : this.posX;
			int num = this.pulseTimer / sw;
			for (int k = 0; k < num; k++) {
				LightningEffect es = new LightningEffect();
				if (this.facingA == 0) {
					es.velX = -20;
					es.x = this.posX + k * sw;
				} else {
					es.velX = 20;
					es.x = this.posX - this.frameSetA.frameWidth - k * sw;
				}
				es.y = this.posY;
				es.delay = 4;
				es.lifeTime = 16;
				es.sprite = this.frameSetA;
				this.particles.add(es);
			}
			break;
		}
		case 115:
			this.frameSetA = new SpriteSheet(127);
			this.shortVal = 21;
			this.setupTarget(5, this.objBeFire);
			this.startTick = 4;
			break;
		case 116:
			// Like 46 and 47 but with a 15-tick opening drift; the tick case switches through
			// three opening poses, then homes until tick 60.
			this.lifeTicks = 60;
			this.frameSetA = new SpriteSheet(120);
			this.maxDist = 30;
			this.setInitialAngle(false, this.owner);
			this.angleIndex = 0;
			this.startTick = 15;
			this.frameStep = 4;
			break;
		case 119:
			setupRisingMonster();
			break;
		case 120:
			setupRiser();
			break;
		case 121:
			setupBridge();
			break;
		case 122:
			setupFrameAt();
			break;
		case 123:
			setupSpin();
			break;
		case 124:
			setupBurst();
			break;
		case 125:
			setupTrail();
			break;
		case 126:
			setupPlainFrame();
			break;
		case 127:
			setupSwarm();
			break;
		case 128:
			setupGlow();
			break;
		case 129:
			setupSpread();
			break;
		case 1001:
			setupBlink();
			break;
		case 1002:
		case 1003:
			this.lifeTicks = 5;
			break;
		default:
			break;
		}
	}

	/**
	 * Plans the arc for skill 100 with gravity 4 and 6 rising steps, so rise = -(4*1 + ... + 4*6)
	 * = -84 px. If the target is 20 px lower, left = -84 - 20 = -104, and the loop adds 4*i until
	 * left reaches 0 or more: at i = 7 it is +8, so total = 5 + 7 = 12 ticks. The start vertical
	 * speed is -24. When left starts at 0 or above, or the loop runs out, total stays 5, so the
	 * division never sees zero.
	 */
	private void setupArc() {
		int i1 = 1;
		this.pathIndex = 4;
		this.arcSteps = 6;
		int rise = 0;
		for (int i = 1; i <= this.arcSteps; i++) {
			rise -= this.pathIndex * i;
		}
		this.frameSetA = new SpriteSheet(102);
		this.frameSet = new SpriteSheet(102);
		this.frameSetB = new SpriteSheet(102);
		// x is kept in thousandths of a pixel (posX * 1000) so the fractional horizontal step adds
		// up without loss; burstCount keeps y in whole pixels.
		this.pulseTimer = this.posX * 1000;
		this.burstCount = this.posY;
		this.targetX = this.objBeFire.posX;
		this.targetY = this.objBeFire.posY;
		int left = rise - (this.targetY - this.posY);
		int total = this.arcSteps - 1;
		// lengthen the arc until its fall reaches the target height
		if (left < 0) {
			for (; i1 < 60; i1++) {
				left += this.pathIndex * i1;
				if (left >= 0) {
					total += i1;
					break;
				}
			}
		}
		this.pathIndex2 = -(this.pathIndex * this.arcSteps);
		// Horizontal step in thousandths per tick: a 60 px horizontal gap over 12 ticks gives
		// 5000.
		this.stepY = (this.targetX - this.posX) * 1000 / total;
		this.lifeTicks = total;
	}

	@Override
	public void tick() {
		// The switch is chosen by objBeFire, not by noTarget.
		++this.tickCount;
		if (this.objBeFire == null) {
			this.tickWithoutTarget();
		} else {
			this.tickWithTarget();
		}
	}

	/**
	 * Per-tick behaviour when there is no target. The falling projectile group is simulated here;
	 * ids 35 and 119 to 129 call the same helpers as with a target.
	 */
	private void tickWithoutTarget() {
		switch (this.counter) {
		case 1:
		case 7:
		case 8:
		case 10:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 60:
		case 61:
			if (this.tickCount < this.startTick) {
				if (this.facingB == 0) {
					this.angleIndex = this.toDirectionIndex(0);
					break;
				}
				this.angleIndex = this.toDirectionIndex(180);
				break;
			}
			// Landed: the shot stops, takes the baseAngle pose and waits. lifeTicksCopy keeps the
			// last airborne tick, so a shot that is last airborne at tick 19 ends at tick 60, the
			// first tick where the gap exceeds 40.
			if (GameManager.bounds.isBlocked(this.posX, this.posY)) {
				this.angleIndex = this.baseAngle;
				this.velX = 0;
				this.velY = 0;
				if (this.tickCount - this.lifeTicksCopy > 40) {
					this.onComplete();
				}
				break;
			}
			this.lifeTicksCopy = this.tickCount;
			// Gravity: velY grows by 1 each tick before the move. A throw with velY -5 moves up 4,
			// 3, 2 and 1 px, 10 px in all, before falling; the sprite switches to baseAngle once
			// velY is positive.
			if (this.velY > 0) {
				this.angleIndex = this.baseAngle;
			}
			++this.velY;
			this.posX += this.velX;
			this.posY += this.velY;
			break;
		case 35:
			this.tickLine();
			break;
		case 119:
			this.updateRisingMonster();
			break;
		case 120:
			this.updateRiser();
			break;
		case 121:
			this.updateBridge();
			break;
		case 122:
			this.updateFrameAt();
			break;
		case 123:
			this.updateSpin();
			break;
		case 124:
			this.updateBurst();
			break;
		case 125:
			this.updateTrail();
			break;
		case 127:
			this.updateSwarm();
			break;
		case 128:
			this.updateGlow();
			break;
		case 129:
			this.updateSpread();
			break;
		default:
			break;
		}
	}

	private void tickWithTarget() {
		switch (this.counter) {
		case 0:
		case 2:
		case 62:
		case 63:
		case 83:
		case 84:
			if (this.tickCount > this.lifeTicks) {
				this.onComplete();
			}
			break;
		case 1:
		case 52:
		case 53:
			this.moveToward(this.targetX, this.targetY, this.startTick, this.shortVal);
			break;
		case 3:
		case 73:
		case 74:
			this.updateSummonLineAlt();
			break;
		case 4:
			this.updateSelfEffect(this.spriteId, (short) 0, true, true);
			break;
		case 5:
			this.moveToward(this.targetX, this.targetY, this.startTick, 2);
			this.spawnTrail(15, this.posX, this.posY, 3, 1, this.facingA);
			break;
		case 6:
			if (this.tickCount >= this.lifeTicks) {
				this.onComplete();
			}
			break;
		case 7:
		case 54:
		case 55:
			this.moveTowardTarget(this.targetX, this.targetY, this.startTick, this.shortVal);
			break;
		case 8:
		case 56:
		case 57:
			this.updateBlastSeek();
			break;
		case 9:
		case 58:
		case 59:
			// After startTick, a SpellEffect2 with id 9 is added to the players group when
			// CreateCharScreen.pendingEnd is set. The effect then ends and deals its damage
			// through onComplete. Cases 16 and 20 follow the same pattern with ids 10 and 4.
			if (this.tickCount > this.startTick) {
				if (CreateCharScreen.pendingEnd) {
					GameScreen.addActorGroup(new SpellEffect2(9, this.owner, this.objBeFire, (short) 50, this.sourcePoints, -1, -1), GameScreen.players);
				}
				this.onComplete();
			}
			break;
		case 10:
		case 60:
		case 61:
			this.moveToward(this.targetX, this.targetY, this.startTick, 21);
			this.spawnTrail(26, this.posX, this.posY, 1, 1, this.facingA);
			break;
		case 11:
		case 85:
		case 86:
			this.updateBeamSpark();
			break;
		case 12:
		case 89:
		case 90:
			this.updateCaster();
			break;
		case 13:
		case 91:
		case 92:
			// Stage one, while stageFlag is false: wait startTick ticks, then fall to the ground
			// point; a passive target is carried down with the projectile. On arrival, landing
			// effects are spawned unless in debug mode, each source still owed a hit is hit with
			// effect 0, and lifeTicksCopy records the landing tick.
			if (!this.stageFlag) {
				if (this.tickCount > this.startTick) {
					this.moveToward(this.targetX, this.targetY, this.startTick, -1);
					if (MonsterInfo.isPassive(this.objBeFire.moveType) && this.posY > this.objBeFire.posY) {
						this.objBeFire.posY = this.posY;
					}
					if (this.posX == this.targetX && this.posY == this.targetY) {
						this.stageFlag = true;
						if (!GameMidlet.debugMode) {
							GameScreen.spawnEffect(29, this.posX - 3, this.posY, 0, 0);
							GameScreen.spawnEffect(29, this.posX + 3, this.posY, 0, 0);
							GameScreen.spawnEffect(52, this.posX - 5, this.posY, 0, 0);
							GameScreen.spawnEffect(52, this.posX + 5, this.posY, 0, 0);
						}
						this.spawnForSources((short) 0);
						this.lifeTicksCopy = this.tickCount;
					}
				}
				break;
			}
			// Stage two: the projectile stays 60 ticks after landing, and during the first 40 it
			// spawns dust on every tenth global frame.
			if (this.tickCount - this.lifeTicksCopy >= 60) {
				this.onComplete();
				break;
			}
			if (!GameMidlet.debugMode && this.tickCount - this.lifeTicksCopy < 40 && GameManager.frameCounter % 10 == 0) {
				GameScreen.spawnEffect(52, this.posX - 5, this.posY, 0, 0);
				GameScreen.spawnEffect(52, this.posX + 5, this.posY, 0, 0);
			}
			break;
		case 14:
		case 75:
		case 76:
			this.updateChainBurst();
			break;
		case 15:
		case 77:
		case 78:
			this.updateChainLaser();
			break;
		case 16:
		case 79:
		case 80:
			if (this.tickCount > this.lifeTicks) {
				if (CreateCharScreen.pendingEnd) {
					GameScreen.addActorGroup(new SpellEffect2(10, this.owner, this.objBeFire, (short) 50, this.sourcePoints, -1, -1), GameScreen.players);
				}
				this.onComplete();
			}
			break;
		case 17:
		case 81:
		case 82:
			if (this.tickCount > this.lifeTicks) {
				this.onComplete();
			}
			// The glow at the target is spawned exactly once, on the tick equal to startTick;
			// drawing it also starts then.
			if (this.tickCount == this.startTick) {
				GameScreen.spawnEffect(47, this.objBeFire.posX, this.objBeFire.posY, 0, this.facingA);
			}
			break;
		case 18:
		case 64:
		case 65:
			this.updateTargetHit();
			break;
		case 19:
		case 67:
			this.updateTripleShot();
			break;
		case 20:
		case 68:
		case 69:
			if (this.tickCount > this.startTick) {
				if (CreateCharScreen.pendingEnd) {
					GameScreen.addActorGroup(new SpellEffect2(4, this.owner, this.objBeFire, (short) 50, this.sourcePoints, -1, -1), GameScreen.players);
				}
				this.onComplete();
			}
			break;
		case 21:
		case 70:
		case 72:
			this.updateOrbitRing();
			break;
		case 22:
		case 97:
			if (this.tickCount > this.lifeTicks) {
				this.onComplete();
			}
			break;
		case 23:
			// From startTick on, spawnAround(owner, 127) is called on every fourth tick that lies
			// between the frame count and lifeTicks. With 8 frames that is ticks 8, 12 and so on
			// up to 68; the sparks keep updating while any remain.
			if (this.tickCount >= this.startTick) {
				if (this.tickCount % 4 == 0 && this.tickCount >= this.frameSetA.frameCount && this.tickCount <= this.lifeTicks) {
					this.spawnAround(this.owner, 127);
				}
				if (this.particles.size() != 0) {
					this.updateSparks();
				}
			}
			break;
		case 24:
		case 25:
		case 26:
		case 27:
			// Homes until lifeTicks, then ends with a hit effect once no particles remain; the hit
			// effect uses the target's x but the shot's own y.
			if (this.tickCount < this.lifeTicks) {
				this.homeStep(this.startTick);
				this.angleIndex = this.toDirectionIndex(this.angle);
			}
			if (this.particles.size() == 0 && this.tickCount > this.lifeTicks) {
				GameScreen.spawnEffect(150, this.objBeFire.posX, this.posY, 0, this.facingA);
				this.onComplete();
			}
			break;
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 36:
		case 37:
		case 38:
		case 39:
		case 44:
		case 45:
		case 48:
		case 49:
		case 94:
		case 113:
		case 114:
		case 117:
			if (this.tickCount >= this.lifeTicks) {
				this.onComplete();
			}
			break;
		case 33:
			// Ends when the last particle's age equals its lifeTime exactly; both copies share
			// that lifeTime and advance together, so they finish on the same tick.
			if (this.tickCount >= 1) {
				for (int i = 0; i < this.particles.size(); i++) {
					LightningEffect e = (LightningEffect) this.particles.get(i);
					e.advance();
					if (e.age == e.lifeTime && i == this.particles.size() - 1) {
						this.onComplete();
					}
				}
			}
			break;
		case 34:
			// Each tick re-centres the orbit on the particle's current line point with radius 10,
			// puts the particle in its slot, then steps the point and the slot back by one, and
			// slots wrap to the end. The first particle to pass point 0 ends the effect;
			// onComplete clears the list, so the loop stops there.
			for (int i = 0; i < this.particles.size(); i++) {
				LightningEffect e = (LightningEffect) this.particles.get(i);
				e.advance();
				this.initOrbit(10, this.pointsX[e.pointIndex], this.pointsY[e.pointIndex], 5, 0);
				e.x = this.pointsX2[e.subIndex];
				e.y = this.pointsY2[e.subIndex];
				e.pointIndex--;
				if (e.pointIndex < 0) {
					e.pointIndex = 0;
					this.onComplete();
					GameScreen.spawnEffect(150, this.objBeFire.posX, this.objBeFire.posY, 0, this.objBeFire.direction);
				}
				e.subIndex--;
				if (e.subIndex < 0) {
					e.subIndex = this.pointsX2.length - 1;
				}
			}
			break;
		case 35:
			this.tickLine();
			break;
		case 40:
		case 41:
		case 42:
		case 43:
			this.updateCooldown();
			break;
		case 46:
		case 47:
			// The animation frame follows the ticks. Before startTick the shot drifts by the
			// launch offset per tick, then homes until lifeTicks; on finishing it spawns the
			// effect id held in lifeTicksCopy at the target's x and its own y.
			this.angleIndex = this.tickCount / this.frameStep % this.frameSetA.frameCount;
			if (this.tickCount < this.startTick) {
				this.posX += this.offsetX3;
				this.posY += this.offsetY3;
			} else if (this.tickCount < this.lifeTicks) {
				this.homeStep(this.startTick);
			}
			if (this.particles.size() == 0 && this.tickCount > this.lifeTicks) {
				GameScreen.spawnEffect(this.lifeTicksCopy, this.objBeFire.posX, this.posY, 0, this.facingA);
				this.onComplete();
			}
			break;
		case 50:
		case 118:
			for (int i = 0; i < this.particles.size(); i++) {
				LightningEffect e = (LightningEffect) this.particles.get(i);
				e.advance();
				this.initOrbit(10, this.pointsX[e.pointIndex], this.pointsY[e.pointIndex], 5, 0);
				e.x = this.pointsX2[e.subIndex];
				e.y = this.pointsY2[e.subIndex];
				e.pointIndex--;
				if (e.pointIndex < 0) {
					e.pointIndex = 0;
					this.onComplete();
					GameScreen.spawnEffect(this.lifeTicksCopy, this.objBeFire.posX, this.objBeFire.posY, 0, this.objBeFire.direction);
				}
				e.subIndex--;
				if (e.subIndex < 0) {
					e.subIndex = this.pointsX2.length - 1;
				}
			}
			break;
		case 51:
			// After startTick each drop speeds up by 1 per tick up to maxDist 15: from velY 10 it
			// reaches 15 on the fifth tick. A passive target is pushed down by a drop below its y.
			// The first time a drop sits on its landing point, it sets bounds.timerValue to 20,
			// spawns its impact and counts in lifeTicksCopy. When the count equals the number of
			// drops, the effect ends.
			if (this.tickCount > this.startTick) {
				for (int i = 0; i < this.particles.size(); i++) {
					LightningEffect e = (LightningEffect) this.particles.get(i);
					e.velY++;
					if (e.velY > this.maxDist) {
						e.velY = this.maxDist;
					}
					e.moveTo(e.targetX, e.targetY);
					if (MonsterInfo.isPassive(this.objBeFire.moveType) && e.y > this.objBeFire.posY) {
						this.objBeFire.posY = e.y;
					}
					if (e.x == e.targetX && e.y == e.targetY) {
						if (e.active) {
							GameManager.bounds.timerValue = 20;
							GameScreen.spawnEffect(117, e.x - 3, e.y, 0, 0);
							GameScreen.spawnEffect(117, e.x + 3, e.y, 0, 0);
							GameScreen.spawnEffect(116, e.x, e.y, 0, 0);
							e.active = false;
							++this.lifeTicksCopy;
						}
						if (this.lifeTicksCopy == this.particles.size()) {
							this.onComplete();
						}
					}
				}
			}
			break;
		case 66:
			this.updateSideShots();
			break;
		case 87:
		case 88:
		case 93:
			this.updateBurstHit();
			break;
		case 95: {
			// Particle 0 only marks the spot. Effect 107 is repeated there every tenth tick, and
			// SceneBackground.toggleBlink runs on every third tick of the last ten. Effect 108
			// ends the show after lifeTicks 100.
			LightningEffect w = (LightningEffect) this.particles.get(0);
			if (this.tickCount > this.lifeTicks) {
				GameScreen.spawnEffect(108, w.x, w.y, 0, this.facingA);
				this.onComplete();
			}
			if (this.tickCount > this.lifeTicks - 10 && this.tickCount % 3 == 0) {
				SceneBackground.toggleBlink();
			}
			if (this.tickCount % 10 == 0) {
				GameScreen.spawnEffect(107, w.x, w.y, 0, this.facingA);
			}
			break;
		}
		case 96:
			// The empty test comes before updateParticles, so the effect ends on the tick after
			// the last particle goes.
			if (this.particles.size() == 0) {
				this.onComplete();
			}
			this.updateParticles();
			break;
		case 100:
			this.updateChain();
			break;
		case 101:
		case 102:
		case 103:
		case 104:
			if (this.tickCount < this.lifeTicks) {
				this.homeStep(this.startTick);
				this.angleIndex = 0;
			}
			if (this.particles.size() == 0 && this.tickCount > this.lifeTicks) {
				GameScreen.spawnEffect(150, this.objBeFire.posX, this.posY, 0, this.facingA);
				this.onComplete();
			}
			break;
		case 105:
		case 106:
			if (this.tickCount >= this.lifeTicks) {
				this.onComplete();
			}
			break;
		case 107:
		case 108:
		case 109:
		case 110:
			// Spark i waits until tickCount passes its showAt (2i), then ages. A spark is removed
			// once its age passes lifeTime, and removing the last one ends the effect.
			for (int i = 0; i < this.particles.size(); i++) {
				LightningEffect e = (LightningEffect) this.particles.get(i);
				if (e != null && this.tickCount > e.showAt) {
					e.advance();
					if (e.age > e.lifeTime) {
						this.particles.remove(e);
						if (this.particles.size() == 0) {
							this.onComplete();
						}
					}
				}
			}
			break;
		case 111:
			// Each layer that runs out while others remain hits the target at once through
			// applyHits and reaps it; the layer that empties the list ends the effect through
			// onComplete instead.
			for (int i = 0; i < this.particles.size(); i++) {
				LightningEffect e = (LightningEffect) this.particles.get(i);
				if (e != null && this.tickCount > e.delay) {
					e.advance();
					if (e.age > e.lifeTime) {
						this.particles.remove(e);
						if (this.particles.size() == 0) {
							this.onComplete();
							GameScreen.spawnEffect(150, this.objBeFire.posX, this.objBeFire.posY, 0, this.objBeFire.direction);
						} else {
							this.applyHits(ActorState.findById(this.sourcePoints, this.objBeFire.id, this.objBeFire.type));
							this.reapDead();
							GameScreen.spawnEffect(150, this.objBeFire.posX, this.objBeFire.posY, 0, this.objBeFire.direction);
						}
					}
				}
			}
			break;
		case 112:
			// Only the head segment, index 0, watches the map edge and deals hits: on head ages 3,
			// 7, 11 and so on, it hits the target, reaps it and spawns effect 0 there. Once the
			// head sets stageFlag, every segment stops; any segment passing its lifeTime ends the
			// effect.
			for (int i = 0; i < this.particles.size(); i++) {
				LightningEffect e = (LightningEffect) this.particles.get(i);
				if (e != null && this.tickCount > e.delay) {
					// the head stops at the map edge
					if (i == 0) {
						if (e.velX > 0) {
							if (e.x + this.frameSetA.frameWidth > GameManager.bounds.right + 20) {
								e.velX = 0;
								this.stageFlag = true;
							}
						} else if (e.velX < -10 && e.x < 0) {
							this.stageFlag = true;
						}
					}
					if (this.stageFlag) {
						e.velX = 0;
					}
					e.advance();
					if (e.age > e.lifeTime) {
						this.onComplete();
					} else if (i == 0 && e.age % 4 == 3) {
						this.applyHits(ActorState.findById(this.sourcePoints, this.objBeFire.id, this.objBeFire.type));
						this.reapDead();
						GameScreen.spawnEffect(0, this.objBeFire.posX, this.objBeFire.posY, 0, this.objBeFire.direction);
					}
				}
			}
			break;
		case 115:
			this.moveToward(this.targetX, this.targetY, this.startTick, this.shortVal);
			break;
		case 116:
			// Drift phase with three poses, each frameStep ticks long: with frameStep 4 it shows
			// pose 0 for ticks 0..4, 1 for 5..8 and 2 for 9..14. Pose 3 follows while homing until
			// tick 60.
			if (this.tickCount < this.startTick) {
				this.posX += this.offsetX3;
				this.posY += this.offsetY3;
				if (this.tickCount > this.frameStep * 2) {
					this.angleIndex = 2;
				} else if (this.tickCount > this.frameStep * 1) {
					this.angleIndex = 1;
				} else {
					this.angleIndex = 0;
				}
			} else if (this.tickCount < this.lifeTicks) {
				this.homeStep(this.startTick);
				this.angleIndex = 3;
			}
			if (this.particles.size() == 0 && this.tickCount > this.lifeTicks) {
				this.onComplete();
			}
			break;
		case 119:
			this.updateRisingMonster();
			break;
		case 120:
			this.updateRiser();
			break;
		case 121:
			this.updateBridge();
			break;
		case 122:
			this.updateFrameAt();
			break;
		case 123:
			this.updateSpin();
			break;
		case 124:
			this.updateBurst();
			break;
		case 125:
			this.updateTrail();
			break;
		case 126:
			this.updatePlainFrame();
			break;
		case 127:
			this.updateSwarm();
			break;
		case 128:
			this.updateGlow();
			break;
		case 129:
			this.updateSpread();
			break;
		case 1001:
			this.updateBlink();
			break;
		case 1002:
			if (this.tickCount > this.lifeTicks) {
				this.onComplete();
			}
			break;
		case 1003:
			// Effect 31 appears twice: on tick 1 and when the effect ends at lifeTicks 5.
			if (this.tickCount >= this.lifeTicks) {
				GameScreen.spawnEffect(31, this.posX, this.posY, 0, this.facingA);
				this.onComplete();
			}
			if (this.tickCount == 1) {
				GameScreen.spawnEffect(31, this.posX, this.posY, 0, this.facingA);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * One step of the skill 100 arc: the speed grows by the gravity, then x moves by stepY
	 * thousandths and y by the speed. With the numbers from setupArc, the first step changes the
	 * speed from -24 to -20 and lifts y by 20.
	 */
	private void updateChain() {
		this.pathIndex2 = this.pathIndex2 + this.pathIndex;
		this.pulseTimer = this.pulseTimer + this.stepY;
		this.burstCount = this.burstCount + this.pathIndex2;

		// On the final step the shot is snapped onto the target, so rounding in stepY and the arc
		// cannot leave it off its mark; the impact effect is spawned 10 px lower.
		if (this.tickCount == this.lifeTicks) {
			this.pulseTimer = this.targetX * 1000;
			this.burstCount = this.targetY;
			GameScreen.spawnEffect(29, this.targetX, this.targetY + 10, 0, this.facingA);
		}

		// One trail piece is added per flying tick. After landing the effect waits until the trail
		// is gone, which takes at most 8 ticks, since every piece is removed at age 8.
		if (this.tickCount >= this.lifeTicks) {
			if (this.particles.size() == 0) {
				this.onComplete();
			}
		} else {
			for (int j = 0; j < 1; j++) {
				LightningEffect z = new LightningEffect();
				z.x = this.pulseTimer / 1000;
				z.y = this.burstCount;
				// Trail pieces take frameSet when randomInt(3) returns 0 and frameSetB otherwise.
				if (MathUtil.randomInt(3) == 0) {
					z.sprite = this.frameSet;
				} else {
					z.sprite = this.frameSetB;
				}
				this.particles.add(z);
			}
		}

		for (int j = 0; j < this.particles.size(); j++) {
			LightningEffect z = (LightningEffect) this.particles.get(j);
			z.age++;
			if (z.age >= 8) {
				this.particles.remove(z);
				// Stepping j back after a removal keeps the next piece from being skipped.
				j--;
			}
		}
	}

	@Override
	public void onDraw(Graphics g) {
		// Nothing is drawn before the first tick (tickCount -1) or after onComplete, which sets
		// finished and tickCount -1.
		if (!this.finished && this.tickCount != -1) {
			if (this.objBeFire == null) {
				this.drawWithoutTarget(g);
			} else {
				this.drawWithTarget(g);
			}
		}
	}

	/**
	 * Draw counterpart of tickWithoutTarget, with the same case groups; ids it does not list draw
	 * nothing.
	 */
	private void drawWithoutTarget(Graphics g) {
		switch (this.counter) {
		case 1:
		case 7:
		case 8:
		case 10:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 60:
		case 61:
			this.drawWithStartTick(g, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
			break;
		case 35:
			this.drawEmptyA(g);
			break;
		case 119:
			drawMonster(g);
			break;
		case 120:
			drawRiser(g);
			break;
		case 121:
			drawBridge(g);
			break;
		case 122:
			drawFrameAt(g);
			break;
		case 123:
			drawSpin(g);
			break;
		case 124:
			drawBurst(g);
			break;
		case 125:
			drawTrail(g);
			break;
		case 127:
			drawSwarm(g);
			break;
		case 128:
			drawGlowAt(g);
			break;
		case 129:
			drawSpread(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Draw counterpart of tickWithTarget; frames are derived from tickCount, particle age or a
	 * stored index, and ids it does not list draw nothing.
	 */
	private void drawWithTarget(Graphics g) {
		switch (this.counter) {
		case 1:
		case 3:
		case 7:
		case 8:
		case 10:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 60:
		case 61:
		case 73:
		case 74:
			this.drawWithStartTick(g, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
			break;
		case 4:
			if (this.tickCount >= this.startTick) {
				this.drawSelfEffect(g);
			}
			break;
		case 5:
			if (this.tickCount >= 4) {
				this.drawTail(g);
				this.drawWithStartTick(g, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
			}
			break;
		case 6:
			this.drawBolt(g, -2560, -1);
			break;
		case 11:
		case 85:
		case 86:
			this.drawBeamSpark(g);
			break;
		case 13:
		case 91:
		case 92:
			// Skill 13 timeline: before startTick - 2 the shot blinks on alternate global frames;
			// then frame 0 shows through the fall and the first 40 ticks after landing; after that
			// it blinks again until the 60-tick stay ends.
			if (this.tickCount < this.startTick - 2) {
				if (GameManager.frameCounter % 2 == 0) {
					this.frameSetA.drawFromEnd(1, this.posX, this.posY, 0, 33, g);
				}
				break;
			}
			if (this.tickCount - this.lifeTicksCopy < 40) {
				this.frameSetA.drawFromEnd(0, this.posX, this.posY, 0, 33, g);
				break;
			}
			if (GameManager.frameCounter % 2 == 0) {
				this.frameSetA.drawFromEnd(1, this.posX, this.posY, 0, 33, g);
			}
			break;
		case 14:
		case 75:
		case 76:
			this.drawChainLinks(g);
			break;
		case 15:
		case 77:
		case 78:
			this.drawLaserBeam(g);
			break;
		case 17:
		case 81:
		case 82:
			if (this.tickCount >= this.startTick) {
				this.drawGlow(g, this.frameSetA, this.objBeFire.posX, this.objBeFire.posY);
			}
			break;
		case 18:
		case 64:
		case 65:
			this.drawSeekTarget(g);
			break;
		case 19:
		case 67:
			this.drawTripleShot(g);
			break;
		case 21:
		case 70:
		case 72:
			this.drawOrbitRing(g);
			break;
		case 23:
			// The owner sprite plays one frame per tick until lifeTicks; the ring from frameSet is
			// drawn on every tick.
			if (this.frameSetA != null && this.tickCount <= this.lifeTicks) {
				this.frameSetA.drawFromStart(this.tickCount % this.frameSetA.frameCount, this.owner.posX, this.owner.posY, this.facingA, 33, g);
			}
			this.drawRingOf(g, this.frameSet);
			break;
		case 24:
		case 25:
		case 26:
		case 27:
		case 101:
		case 102:
		case 103:
		case 104:
			this.drawWithStartTick(g, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
			break;
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 36:
		case 37:
		case 38:
		case 39:
		case 44:
		case 45:
		case 48:
		case 49:
		case 94:
		case 113:
		case 114:
		case 117:
			if (this.frameSetA != null) {
				// Frame example: frameStep 3 and tick 10 give frame 3, wrapped by frameCount.
				this.frameSetA.drawFromStart(this.tickCount / this.frameStep % this.frameSetA.frameCount, this.posX, this.posY, this.facingB, 33, g);
			}
			break;
		case 33:
			if (this.frameSetA != null) {
				this.frameSetA.drawFromStart(this.tickCount / this.frameStep % this.frameSetA.frameCount, this.posX, this.posY, this.facingB, 33, g);
				for (int j = 0; j < this.particles.size(); j++) {
					LightningEffect e = (LightningEffect) this.particles.get(j);
					if (e.age < e.lifeTime) {
						this.frameSetA.drawFromStart(e.age / this.frameStep % this.frameSetA.frameCount, e.x, e.y, this.facingB, 33, g);
					}
				}
			}
			break;
		case 34:
		case 50:
		case 118:
			for (int j = 0; j < this.particles.size(); j++) {
				LightningEffect e = (LightningEffect) this.particles.get(j);
				if (e.age < e.lifeTime) {
					this.frameSetA.drawFromStart(e.age % this.frameSetA.frameCount, e.x, e.y, this.facingA, 33, g);
				}
			}
			break;
		case 35:
			this.drawEmptyA(g);
			break;
		case 40:
		case 41:
		case 42:
		case 43:
			for (int j = 0; j < this.particles.size(); j++) {
				LightningEffect e = (LightningEffect) this.particles.get(j);
				if (this.frameSetA != null) {
					// maxDist above zero selects frame 0 for every particle, otherwise each uses
					// its own frame. The positions are divided by 1000 because these particles are
					// kept in thousandths of a pixel.
					if (this.maxDist > 0) {
						this.frameSetA.drawFromStart(0, e.x / 1000, e.y / 1000, 0, 3, g);
					} else {
						this.frameSetA.drawFromStart(e.frame, e.x / 1000, e.y / 1000, 0, 3, g);
					}
				}
			}
			break;
		case 46:
		case 47:
		case 115:
		case 116:
			this.drawWithStartTick(g, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
			break;
		case 51:
			for (int j = 0; j < this.particles.size(); j++) {
				LightningEffect e = (LightningEffect) this.particles.get(j);
				if (e.active) {
					if (this.tickCount < this.startTick - 2) {
						if (GameManager.frameCounter % 2 == 0) {
							this.frameSetA.drawFromEnd(0, e.x, e.y, 0, 33, g);
						}
					} else {
						this.frameSetA.drawFromEnd(0, e.x, e.y, 0, 33, g);
					}
				}
			}
			break;
		case 66:
			this.drawSideShots(g);
			break;
		case 96:
			this.drawParticlesOf(g, this.frameSetA);
			break;
		case 97:
			if (this.frameSetA != null) {
				// Frame tickCount / 2 with no wrap: lifeTicks 10 means frames up to 5 are drawn
				// before the effect ends on tick 11.
				this.frameSetA.drawFromStart(this.tickCount / 2, this.posX, this.posY, this.facingB, 33, g);
			}
			break;
		case 100:
			// The shot is drawn until it lands, its x converted from thousandths; trail pieces
			// advance one frame every two ages.
			if (this.tickCount <= this.lifeTicks) {
				this.frameSetA.drawFromEnd(1, this.pulseTimer / 1000, this.burstCount, this.facingA, 3, g);
			}
			for (int j = 0; j < this.particles.size(); j++) {
				LightningEffect e = (LightningEffect) this.particles.get(j);
				e.sprite.drawFromEnd(e.age / 2, e.x, e.y, this.facingA, 3, g);
			}
			break;
		case 105:
		case 106:
			if (this.tickCount <= this.lifeTicks) {
				// Two copies side by side, the second one frameWidth to the right with transform
				// 2.
				this.frameSetA.drawFromStart(this.tickCount / this.frameStep % this.frameSetA.frameCount, this.posX, this.posY, 0, 33, g);
				this.frameSetA.drawFromStart(this.tickCount / this.frameStep % this.frameSetA.frameCount, this.posX + this.frameSetA.frameWidth, this.posY, 2, 33, g);
			}
			break;
		case 107:
		case 108:
		case 109:
		case 110:
			for (int j = 0; j < this.particles.size(); j++) {
				LightningEffect e = (LightningEffect) this.particles.get(j);
				if (e != null && this.tickCount > e.showAt && e.age < e.lifeTime) {
					this.frameSetA.drawFromStart(e.age / this.frameStep % this.frameSetA.frameCount, e.x, e.y, 0, 33, g);
				}
			}
			break;
		case 111:
			for (int j = 0; j < this.particles.size(); j++) {
				LightningEffect e = (LightningEffect) this.particles.get(j);
				if (e != null && this.tickCount > e.delay && e.age < e.lifeTime) {
					e.sprite.drawFromStart(e.age / this.frameStep % e.sprite.frameCount, e.x, e.y, e.sparkX, 33, g);
				}
			}
			break;
		case 112: {
			// For the first 6 ticks the start animation of frameSet plays. After that, frameSet
			// alternates frames 1 and 2 every three ticks and the muzzle sprite is drawn 17 px
			// ahead in the facing direction.
			if (this.tickCount < 6) {
				this.frameSet.drawFromStart(this.tickCount / this.frameStep % this.frameSet.frameCount, this.posX, this.posY, this.facingA, 33, g);
				break;
			}
			this.frameSet.drawFromStart(this.tickCount % 6 > 2 ? 2 : 1, this.posX, this.posY, this.facingA, 33, g);
			int x = this.facingA == 2 ? this.posX + 17 : this.posX - 17;
			this.frameSetA.drawFromStart(this.tickCount / this.frameStep % this.frameSetA.frameCount, x, this.posY, this.facingA, 33, g);
			if (this.facingA == 2) {
				// The clip limits the segments to the band between the cast point and the map edge
				// in the facing direction: pulseTimer wide and 50 tall, from 30 px above posY.
				g.setClip(this.posX, this.posY - 30, this.pulseTimer, 50);
			} else {
				g.setClip(0, this.posY - 30, this.pulseTimer, 50);
			}
			for (int j = 0; j < this.particles.size(); j++) {
				LightningEffect e = (LightningEffect) this.particles.get(j);
				if (e != null && this.tickCount > e.delay && e.age < e.lifeTime) {
					e.sprite.drawFromStart(this.tickCount / this.frameStep % e.sprite.frameCount, e.x, e.y, this.facingA, 33, g);
				}
			}
			break;
		}
		case 119:
			drawMonster(g);
			break;
		case 120:
			drawRiser(g);
			break;
		case 121:
			drawBridge(g);
			break;
		case 122:
			drawFrameAt(g);
			break;
		case 123:
			drawSpin(g);
			break;
		case 124:
			drawBurst(g);
			break;
		case 125:
			drawTrail(g);
			break;
		case 126:
			drawPlainFrame(g);
			break;
		case 127:
			drawSwarm(g);
			break;
		case 128:
			drawGlowAt(g);
			break;
		case 129:
			drawSpread(g);
			break;
		case 1001:
			this.drawBlink(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses the launch offset for counter from the caster's direction, direction 0 versus any
	 * other value. Example: id 5 with direction 0 gives (16, -7), otherwise (-17, -7). Id 111
	 * mirrors the usual sign, and ids 18, 64 and 65 set only the y offset. Ids not listed keep the
	 * previous offsets, which are 0 on a new effect.
	 */
	public void setHorizontalOffset(byte direction) {
		switch (this.counter) {
		case 0:
		case 2:
		case 62:
		case 63:
		case 83:
		case 84:
			this.offsetX3 = 0;
			this.offsetY3 = 0;
			break;
		case 1:
		case 7:
		case 52:
		case 53:
		case 54:
		case 55:
			if (direction == 0) {
				this.offsetX3 = 7;
				this.offsetY3 = -7;
				break;
			}
			this.offsetX3 = -8;
			this.offsetY3 = -7;
			break;
		case 3:
		case 14:
		case 73:
		case 74:
		case 75:
		case 76:
			if (direction == 0) {
				this.offsetX3 = 5;
			} else {
				this.offsetX3 = -5;
			}
			this.offsetY3 = -7;
			break;
		case 4:
			if (direction == 0) {
				this.offsetX3 = 10;
				this.offsetY3 = -10;
				break;
			}
			this.offsetX3 = -15;
			this.offsetY3 = -10;
			break;
		case 5:
			if (direction == 0) {
				this.offsetX3 = 16;
				this.offsetY3 = -7;
				break;
			}
			this.offsetX3 = -17;
			this.offsetY3 = -7;
			break;
		case 6:
			if (direction == 0) {
				this.offsetX3 = 20;
				this.offsetY3 = -7;
				break;
			}
			this.offsetX3 = -20;
			this.offsetY3 = -7;
			break;
		case 8:
		case 56:
		case 57:
			if (direction == 0) {
				this.offsetX3 = 8;
				this.offsetY3 = -8;
				break;
			}
			this.offsetX3 = -9;
			this.offsetY3 = -8;
			break;
		case 9:
		case 58:
		case 59:
			this.offsetX3 = 0;
			this.offsetY3 = -7;
			break;
		case 10:
		case 60:
		case 61:
			if (direction == 0) {
				this.offsetX3 = 8;
				this.offsetY3 = -6;
				break;
			}
			this.offsetX3 = -9;
			this.offsetY3 = -6;
			break;
		case 11:
		case 85:
		case 86:
			if (direction == 0) {
				this.offsetX3 = 20;
				this.offsetY3 = -10;
				break;
			}
			this.offsetX3 = -20;
			this.offsetY3 = -10;
			break;
		case 12:
		case 89:
		case 90:
			this.offsetX3 = 0;
			this.offsetY3 = 4;
			break;
		case 18:
		case 64:
		case 65:
			this.offsetY3 = -6;
			break;
		case 19:
		case 66:
		case 67:
			if (direction == 0) {
				this.offsetX3 = 9;
			} else {
				this.offsetX3 = -9;
			}
			this.offsetY3 = -10;
			break;
		case 24:
		case 25:
		case 26:
		case 27:
		case 101:
		case 102:
		case 103:
		case 104:
			if (direction == 0) {
				this.offsetX3 = 5;
				this.offsetY3 = -5;
				break;
			}
			this.offsetX3 = -5;
			this.offsetY3 = -5;
			break;
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 37:
		case 39:
		case 44:
		case 45:
		case 113:
		case 114:
		case 117:
			if (direction == 0) {
				this.offsetX3 = 10;
				this.offsetY3 = 5;
				break;
			}
			this.offsetX3 = -10;
			this.offsetY3 = 5;
			break;
		case 34:
			if (direction == 0) {
				this.offsetX3 = 25;
				this.offsetY3 = -30;
				break;
			}
			this.offsetX3 = -25;
			this.offsetY3 = -30;
			break;
		case 35:
			if (direction == 0) {
				this.offsetX3 = 40;
				this.offsetY3 = -20;
				break;
			}
			this.offsetX3 = -40;
			this.offsetY3 = -20;
			break;
		case 46:
		case 47:
		case 116:
			if (direction == 0) {
				this.offsetX3 = 7;
				this.offsetY3 = -7;
				break;
			}
			this.offsetX3 = -7;
			this.offsetY3 = -7;
			break;
		case 50:
		case 118:
			if (direction == 0) {
				this.offsetX3 = 10;
				this.offsetY3 = -5;
				break;
			}
			this.offsetX3 = -10;
			this.offsetY3 = -5;
			break;
		case 87:
		case 88:
		case 93:
			if (direction == 0) {
				this.offsetX3 = 9;
			} else {
				this.offsetX3 = -9;
			}
			this.offsetY3 = -5;
			break;
		case 111:
			if (direction == 0) {
				this.offsetX3 = -15;
				this.offsetY3 = -15;
				break;
			}
			this.offsetX3 = 15;
			this.offsetY3 = -15;
			break;
		case 115:
			if (direction == 0) {
				this.offsetX3 = 20;
				this.offsetY3 = -5;
				break;
			}
			this.offsetX3 = -20;
			this.offsetY3 = -5;
			break;
		default:
			break;
		}
	}

	/**
	 * Ends the effect in this order: clear particles and trail, deal any damage still owed, reap,
	 * mark finished, set tickCount to -1, stop linked effects, and restore the owner's visibility
	 * for the seek skills. The damage step needs the target and sources chosen in setup, so
	 * no-target effects skip it.
	 */
	@Override
	public void onComplete() {
		if (!this.paused) {
			if (this.particles.size() > 0) {
				this.particles.clear();
			}
			if (this.trailPoints.size() > 0) {
				this.trailPoints.clear();
			}
			if (!this.noTarget) {
				if (!this.damageApplied) {
					applyDamageAll(this.sourcePoints);
				}
				reapDead();
			}
			this.finished = true;
			this.tickCount = -1;
			markLinkedEffects();
			// setupSeekTarget hides the owner; this makes it visible again even when the dash
			// never reached its target.
			if ((this.counter == 18 || this.counter == 65 || this.counter == 64) && this.owner != null && !this.owner.visible) {
				this.owner.visible = true;
			}
		} else {
			// a paused effect restarts once instead of ending
			this.tickCount = 0;
			this.paused = false;
		}
	}

	/**
	 * Kills the actor of a state when the state says so, or when its hp is at or below 0, its
	 * state is not 4 and a kill is pending. Null states, unknown actors and actors already removed
	 * are ignored.
	 */
	public static void removeIfDead(ActorState state) {
		if (state != null) {
			GameCharacter c = GameCharacter.findActor(state.id, state.type);
			if (c != null && !c.removed) {
				if (state.killed) {
					c.die();
				} else if (c.hp <= 0 && c.state != 4 && c.killPending) {
					c.die();
				}
			}
		}
	}

	/**
	 * Stops effects on every source target whose counter equals linkedEffectId. A source that no
	 * longer resolves to an actor is skipped; every entry in an actor's effects list is cast to
	 * SpellEffect2.
	 */
	public void markLinkedEffects() {
		short linked = linkedEffectId();
		if (linked != -1) {
			for (int i = 0; i < this.sourcePoints.size(); i++) {
				GameCharacter c = ActorState.findRecord(this.sourcePoints, i);
				for (int j = 0; c != null && j < c.effects.size(); j++) {
					SpellEffect2 effect = (SpellEffect2) c.effects.get(j);
					if (linked == effect.counter) {
						effect.stopped = true;
					}
				}
			}
		}
	}

	/**
	 * Only id 78 links to another effect, 404; every other id gives -1, which makes
	 * markLinkedEffects do nothing.
	 */
	public short linkedEffectId() {
		int id = -1;
		switch (this.counter) {
		case 78:
			id = 404;
			break;
		default:
			break;
		}
		return (short) id;
	}

	@Override
	public void reapDead() {
		// Multi-target ids react on every source that has not yet been triggered: its actor gets
		// state 3 and the state is triggered with fadeTime. Other ids only set the target's state.
		// The second setState argument differs per call site in this class.
		if (isMultiTarget(this.counter)) {
			for (int i = 0; i < this.sourcePoints.size(); i++) {
				ActorState state = (ActorState) this.sourcePoints.get(i);
				if (!state.triggered) {
					GameCharacter c = GameCharacter.findActor(state.id, state.type);
					if (c != null) {
						c.setState(3, 1);
						state.trigger(this.fadeTime);
					}
				}
			}
			return;
		}
		if (this.objBeFire != null) {
			this.objBeFire.setState(3, 2);
		}
	}

	/**
	 * state must not be null here, because trigger is called on it after applyDamage.
	 */
	@Override
	public void applyHits(ActorState state) {
		applyDamage(state);
		state.trigger(this.fadeTime);
	}

	@Override
	public void applyDamage(ActorState state) {
		// The state is skipped when it is null or already triggered, its actor is not found, or
		// the actor is immune or dodging.
		if (state != null && !state.triggered) {
			GameCharacter c = GameCharacter.findActor(state.id, state.type);
			if (c != null && !c.immune && !c.dodging) {
				if (this.damageEnabled) {
					// In the arena handler, the player's damage is rerolled to 10..20, and hpAfter
					// is computed from the hit actor's hp.
					if (this.owner != null && this.owner.isMainPlayer && GameManager.currentHandler == GameManager.arenaScreen) {
						state.damage = MathUtil.randomInRange(10, 20);
						state.hpAfter = c.hp - state.damage;
					}
					// The bar moves only if hpAfter is below hp. With fadeTime above 1 the damage
					// is split: damage 30, fadeTime 3 and hp 100 set the bar to 90 and print 10.
					// Otherwise the bar goes straight to hpAfter.
					if (state.damage > 0) {
						if (state.hpAfter < c.hp) {
							if (this.fadeTime > 1) {
								c.setBar((byte) 0, c.hp - state.damage / this.fadeTime);
							} else {
								c.setBar((byte) 0, state.hpAfter);
							}
						}
						c.markHit();
					}
				}
				if (state.damage > 0) {
					c.setPush((byte) 1, this.owner);
				}
				// showHitEffects runs before the number is printed and zeroes the damage for its
				// path codes 25 and 26, so those hits print no number.
				showHitEffects(state, c, this.owner);
				if (state.damage > 0) {
					// Colour 5 for the main player, 1 for everyone else.
					int color = c.isMainPlayer ? 5 : 1;
					String text = "" + state.damage;
					String shown = this.fadeTime > 1 ? "" + state.damage / this.fadeTime : text;
					if (state.damage != 0) {
						GameScreen.addText(shown, c.posX, c.posY - c.height, (byte) color);
					}
				}
				removeIfDead(state);
			}
		}
	}

	@Override
	public void applyDamageAll(ObjectList list) {
		if (list != null && list.size() != 0) {
			if (isMultiTarget(this.counter)) {
				for (int i = 0; i < list.size(); i++) {
					applyDamage((ActorState) list.get(i));
				}
			} else if (this.objBeFire != null) {
				applyDamage(ActorState.findById(list, this.objBeFire.id, this.objBeFire.type));
			}
			if (this.damageApplied) {
				this.damageApplied = false;
			}
		}
	}

	public static void showHitEffects(ActorState state, GameCharacter target, GameCharacter attacker) {
		// Runs at most once per state, guarded by effectsShown. Each pathX entry picks an extra
		// effect at the next bounce offset; -1 instead adds the prepared effect stored in items at
		// the same index. The flag is set inside the loop, so a state with an empty pathX is never
		// marked.
		if (state != null && target != null && !state.effectsShown) {
			bounceIndex = 0;
			for (int i = 0; i < state.pathX.length; i++) {
				int ex = target.posX + bounceOffsets[bounceIndex][0];
				int ey = target.posY - target.height + bounceOffsets[bounceIndex][1];
				bounceIndex++;
				if (bounceIndex > bounceOffsets.length - 1) {
					bounceIndex = 0;
				}
				switch (state.pathX[i]) {
				// -1 means the state carries a prepared effect in items at the same index.
				case -1:
					if (state.items[i] != null) {
						GameScreen.addActorGroup(state.items[i], GameScreen.players);
					}
					break;
				case 24:
					GameScreen.spawnEffect(110, ex, ey, 0, 0);
					break;
				case 25: {
					// Effect 66, or for targets of type 1 the effect from
					// SpellEffect.typeToEffect, plays at the target's middle; a timed effect
					// carries the damage, which is zeroed here so no number is printed later.
					int dir = attacker != null ? attacker.direction : 0;
					short effect = 66;
					if (target.type == 1) {
						effect = SpellEffect.typeToEffect(target.templateId);
					}
					GameScreen.spawnEffect(effect, target.posX, target.posY - target.height / 2, 0, dir);
					GameScreen.spawnEffectTimed(109, state.damage, ex, ey, 0, 0);
					state.damage = 0;
					break;
				}
				case 26:
					GameScreen.spawnEffectTimed(112, state.damage, ex, ey, 0, 0);
					state.damage = 0;
					break;
				case 27:
					GameScreen.spawnEffect(114, target.posX, target.posY, 0, 0);
					GameScreen.spawnEffect(111, ex, ey, 0, 0);
					break;
				default:
					break;
				}
				state.effectsShown = true;
			}
		}
	}

	/**
	 * Static variant for lists of states. Entries whose actor is gone are removed, with the index
	 * stepped back so none is skipped. It marks hits and, when asked, shows hit effects and
	 * numbers, but it never changes an hp bar. Numbers appear only if they are non-zero and the
	 * player is attacker or target, or debug mode is off.
	 */
	public static void applyDamageList(ObjectList list, GameCharacter attacker, boolean showEffects) {
		for (int i = 0; i < list.size(); i++) {
			ActorState state = (ActorState) list.get(i);
			if (state != null) {
				GameCharacter c = GameCharacter.findActor(state.id, state.type);
				if (c == null) {
					list.remove(state);
					i--;
				} else {
					if (state.hpAfter < c.hp) {
						c.markHit();
					}
					if (showEffects) {
						showHitEffects(state, c, attacker);
						if (c.hp <= 0) {
							int action = c.state;
						}
						int color = 1;
						if (c.isMainPlayer) {
							color = 5;
						}
						String text = "" + state.damage;
						if ((attacker == GameScreen.player || c == GameScreen.player || !GameMidlet.debugMode) && state.damage != 0) {
							GameScreen.addText(text, c.posX, c.posY - c.height, (byte) color);
						}
					}
				}
			}
		}
	}

	/**
	 * Moves toward the target point. From startTick on it hits every source still owed a hit on
	 * each tick, showing effect 23 on it, and it ends with an effect at the point once it gets
	 * there.
	 */
	public void updateBlastSeek() {
		this.moveToward(this.targetX, this.targetY, this.startTick, -1);
		if (this.tickCount >= this.startTick) {
			this.spawnForSources((short) 23);
		}
		if (this.posX == this.targetX && this.posY == this.targetY) {
			GameScreen.spawnEffect(23, this.posX, this.posY, 0, 0);
			this.onComplete();
		}
	}

	/**
	 * Ids that setup never culls for distance; they are also the ids that the no-target start and
	 * tick hand to helpers, apart from 124.
	 */
	public static boolean isFlyingType(int id) {
		return id == 35 || id == 119 || id == 120 || id == 121 || id == 125 || id == 123 || id == 122 || id == 127
				|| id == 128 || id == 129;
	}

	public static boolean isPersistentType(int id) {
		return id == 119 || id == 127 || id == 128;
	}

	public static boolean isProjectileType(int id) {
		return id == 24 || id == 34 || id == 25 || id == 26 || id == 51 || id == 45 || id == 102 || id == 103
				|| id == 94 || id == 27 || id == 115 || id == 116 || id == 47 || id == 118;
	}

	/**
	 * Ids whose damage and reaping cover every source; for all other ids, only the entry of
	 * objBeFire is touched.
	 */
	public static boolean isMultiTarget(int id) {
		return id == 4 || id == 11 || id == 7 || id == 8 || id == 15 || id == 18 || id == 13 || id == 54 || id == 55
				|| id == 57 || id == 56 || id == 65 || id == 64 || id == 19 || id == 67 || id == 21 || id == 70
				|| id == 72 || id == 14 || id == 75 || id == 76 || id == 77 || id == 78 || id == 79 || id == 80
				|| id == 85 || id == 86 || id == 93 || id == 87 || id == 88 || id == 91 || id == 92;
	}

	public static boolean isMeleeType(int id) {
		return id == 0 || id == 2 || id == 11 || id == 62 || id == 63 || id == 83 || id == 84 || id == 85 || id == 86
				|| id == 93 || id == 87 || id == 88;
	}

	/**
	 * Returns -10 for exactly the ids isMeleeType accepts and 0 for every other id.
	 */
	public static int meleeOffset(int id) {
		return id == 0 || id == 2 || id == 11 || id == 62 || id == 63 || id == 83 || id == 84 || id == 85 || id == 86
				|| id == 93 || id == 87 || id == 88 ? -10 : 0;
	}

	/**
	 * Aims a straight shot: the reach steps comes from the owner's skill in slot 2 when not set.
	 * The vertical drop is |tan(angle to target centre) * steps / 1000|; if tan gave 500 and steps
	 * were 100, the shot would move 50 px toward the target's side vertically. targetX lies steps
	 * past the caster in the facing direction.
	 */
	private void setupBlastSeek() {
		if (this.counter == 56) {
			this.frameSetA = new SpriteSheet(141);
		} else if (this.counter == 57) {
			this.frameSetA = new SpriteSheet(142);
		} else {
			this.frameSetA = new SpriteSheet(10);
		}
		if (this.steps <= 0) {
			this.steps = Skill2.findSkillByGroup(Skill2.slotTable[this.owner.job][2], Skill2.allSkills).getMaxLevel();
		}
		if (this.objBeFire != null) {
			int aimY = this.objBeFire.posY + this.offsetY3;
			int dir = MathUtil.normalizeAngle(MathUtil.angleOf(this.objBeFire.posX - this.posX, aimY - this.objBeFire.height / 2 - this.posY) % 360);
			int rise = MathUtil.abs(MathUtil.tan(dir) * this.steps / 1000);
			if (this.objBeFire != null) {
				if (this.posY > aimY) {
					this.targetY = this.posY - rise;
				} else if (this.posY < aimY) {
					this.targetY = this.posY + rise;
				} else {
					this.targetY = this.posY;
				}
			}
			this.targetX = (this.facingB == 2 ? -this.steps : this.steps) + this.posX;
		}
		this.setupTarget(15, (GameCharacter) null);
		this.startTick = 7;
	}

	/**
	 * Three shots toward a point steps ahead at the caster's height, shown at ticks 0, 5 and 11.
	 * The second and third start with vertical speeds -1 and +1, and sparkX keeps facingB as their
	 * draw transform.
	 */
	private void setupTripleShot() {
		this.lifeTicks = 30;
		this.frameSetA = new SpriteSheet(145);
		if (this.steps <= 0) {
			this.steps = Skill2.findSkillByGroup(Skill2.slotTable[this.owner.job][1], Skill2.allSkills).getMaxLevel();
		}
		for (int i = 0; i < 3; i++) {
			LightningEffect e = new LightningEffect();
			e.x = this.posX;
			e.y = this.posY;
			e.targetX = (this.facingB == 0 ? this.steps : -this.steps) + e.x;
			e.targetY = e.y;
			e.speed = 15;
			this.setTargetForParticle(e.speed, null, true, e);
			if (i == 1) {
				e.showAt = 5;
				e.velY = -1;
			} else if (i == 2) {
				e.showAt = 11;
				e.velY = 1;
			} else {
				e.showAt = 0;
			}
			e.sparkX = this.facingB;
			e.returning = true;
			e.active = true;
			e.delay = 0;
			this.particles.add(e);
		}
	}

	/**
	 * Each shot's delay field serves as its animation frame, raised on every third global frame
	 * and held at frameCount. The lead shot flies with moveParticle and hits every source still
	 * owed a hit on each tick. The side shots move only in x through moveParticleX and drift in y.
	 */
	private void updateTripleShot() {
		for (int i = 0; i < this.particles.size(); i++) {
			LightningEffect e = (LightningEffect) this.particles.get(i);
			e.age++;
			if (e.age >= e.showAt) {
				if (GameManager.frameCounter % 3 == 0) {
					e.delay++;
				}
				if (e.delay >= this.frameSetA.frameCount) {
					e.delay = this.frameSetA.frameCount;
				}
				if (i == 0) {
					this.moveParticle(e.targetX, e.targetY, -1, -1, e);
					this.spawnForSources((short) 2);
				} else {
					this.moveParticleX(e.targetX, e);
					// the side shots spread out a little, then fly straight
					if (e.returning) {
						if (e.velY < 0) {
							e.velY--;
							if (MathUtil.abs(e.velY) > 2) {
								e.velY = -2;
								e.returning = false;
							}
						} else if (e.velY > 0) {
							e.velY++;
							if (MathUtil.abs(e.velY) > 2) {
								e.velY = 2;
								e.returning = false;
							}
						}
					}
					e.y += e.velY;
				}
				// A shot that reaches its target x shows effect 2 there and is removed; the effect
				// ends when none remain or after lifeTicks 30.
				if (e.x == e.targetX) {
					e.velY = 0;
					GameScreen.spawnEffect(2, e.x, e.y, 0, 0);
					this.particles.remove(e);
					i--;
				}
			}
		}
		if (this.particles.size() == 0 || this.tickCount >= this.lifeTicks) {
			this.onComplete();
		}
	}

	private void drawTripleShot(Graphics g) {
		for (int i = 0; i < this.particles.size(); i++) {
			LightningEffect e = (LightningEffect) this.particles.get(i);
			if (e.active && e.age >= e.showAt) {
				this.frameSetA.drawFromStart(e.delay, e.x, e.y, e.sparkX, 3, g);
			}
		}
	}

	/**
	 * Three shots toward a point steps away, on the side opposite to the one setupTripleShot uses
	 * for the same facingB. They are spread 20 px up and down, shown at ages 0, 5 and 11, and
	 * fadeTime 3 splits each shown hit into thirds.
	 */
	private void setupSideShots() {
		this.fadeTime = 3;
		this.lifeTicks = 200;
		this.frameSetA = new SpriteSheet(117);
		if (this.steps <= 0) {
			this.steps = Skill2.findSkillByGroup(Skill2.slotTable[this.owner.job][1], Skill2.allSkills).getMaxLevel();
		}
		for (int i = 0; i < 3; i++) {
			LightningEffect e = new LightningEffect();
			e.x = this.posX;
			e.y = this.posY;
			e.targetX = (this.facingB == 0 ? -this.steps : this.steps) + e.x;
			if (i == 1) {
				e.showAt = 5;
				e.targetY = e.y - 20;
			} else if (i == 2) {
				e.showAt = 11;
				e.targetY = e.y + 20;
			} else {
				e.showAt = 0;
				e.targetY = e.y;
			}
			e.speed = 14;
			this.setTargetForParticle(e.speed, null, true, e);
			e.sparkX = this.facingB;
			e.returning = true;
			e.active = true;
			e.moving = true;
			this.particles.add(e);
		}
	}

	/**
	 * Two phases per shot. While returning, the shot flies out and slows until it stops or reaches
	 * its point. Then it homes on the target for 150 ages and hits it. A trail piece follows each
	 * shot on every tick.
	 */
	public void updateSideShots() {
		for (int i = 0; i < this.particles.size(); i++) {
			LightningEffect e = (LightningEffect) this.particles.get(i);
			e.age++;
			if (e.returning) {
				if (e.age > e.showAt) {
					if (GameManager.frameCounter % 2 == 0) {
						// velX moves one step toward 0 on every second global frame; at 0 the shot
						// counts as stopped.
						if (e.velX < 0) {
							e.velX++;
						} else {
							e.velX--;
						}
					}
					if (e.velX == 0) {
						e.moving = false;
					}
					this.moveParticle(e.targetX, e.targetY, -1, -1, e);
				}
				// once stopped, the shot turns and homes on the target
				if (!e.moving || e.x == e.targetX) {
					e.returning = false;
					e.lifeTime = 150;
					e.scale = 50;
					this.initParticleAngle(false, i, e);
					e.frame = this.toDirectionIndex(e.angle);
				}
			} else {
				if (e.age < e.lifeTime) {
					this.homeParticle(0, this.objBeFire, e);
					e.frame = this.toDirectionIndex(e.angle);
				}
				// A shot that outlives its homing hits the target through applyHits and sets its
				// state 3, so with fadeTime 3 each shot shows a third of the damage.
				if (e.age > e.lifeTime) {
					this.particles.remove(e);
					i--;
					GameScreen.spawnEffect(2, this.objBeFire.posX, e.y, 0, this.facingA);
					this.objBeFire.setState(3, 3);
					this.applyHits(ActorState.findById(this.sourcePoints, this.objBeFire.id, this.objBeFire.type));
				}
				// The last shot sets damageApplied so that onComplete does not deal the damage
				// again. The 200-tick cap below does the same, so shots still flying then deal
				// nothing more.
				if (this.particles.size() == 0) {
					GameScreen.spawnEffect(2, this.objBeFire.posX, e.y, 0, this.facingA);
					this.damageApplied = true;
					this.onComplete();
				}
			}
			this.spawnTrail(15, e.x, e.y, 4, 1, this.facingA);
		}
		if (this.tickCount >= this.lifeTicks) {
			this.damageApplied = true;
			this.onComplete();
		}
	}

	private void drawSideShots(Graphics g) {
		for (int i = 0; i < this.particles.size(); i++) {
			LightningEffect e = (LightningEffect) this.particles.get(i);
			if (e.active && e.age > e.showAt) {
				this.drawWithStartTick(g, this.frameSetA, e.frame, e.x, e.y, 3);
			}
		}
	}

	/**
	 * Dash through the target: the aim matches setupBlastSeek, but targetX lies steps beyond the
	 * target and 3 targetY is raised by half the target's height. The owner is hidden, effect 62
	 * marks where it stood, and it is moved to the reappear point at once.
	 */
	private void setupSeekTarget() {
		this.frameSetA = new SpriteSheet(40);
		if (this.steps <= 0) {
			this.steps = Skill2.findSkillByGroup(Skill2.slotTable[this.owner.job][2], Skill2.allSkills).getMaxLevel();
		}
		if (this.objBeFire != null) {
			int aimY = this.objBeFire.posY + this.offsetY3;
			int dir = MathUtil.normalizeAngle(MathUtil.angleOf(this.objBeFire.posX - this.posX, aimY - this.objBeFire.height / 2 - this.posY) % 360);
			int rise = MathUtil.abs(MathUtil.tan(dir) * this.steps / 1000);
			if (this.objBeFire != null) {
				if (this.posY > aimY) {
					this.targetY = this.posY - rise;
				} else if (this.posY < aimY) {
					this.targetY = this.posY + rise;
				} else {
					this.targetY = this.posY;
				}
			}
			this.targetY -= this.objBeFire.height / 2;
			this.targetX = (this.facingB == 2 ? -this.steps : this.steps) + this.objBeFire.posX;
		}
		this.setupTarget(15, (GameCharacter) null);
		this.startTick = 2;
		// the caster reappears just behind the target
		if (this.facingA == 0) {
			this.pulseTimer = this.objBeFire.posX - this.objBeFire.width;
		} else {
			this.pulseTimer = this.objBeFire.posX + this.objBeFire.width + 5;
		}
		// For targets of type 1 the reappear height comes from initY rather than the current y. If
		// the chosen point is blocked, the owner reappears at the target's x.
		this.burstCount = this.objBeFire.posY - 2;
		if (this.objBeFire.type == 1) {
			this.burstCount = this.objBeFire.initY - 2;
		}
		if (GameManager.bounds.isBlocked(this.pulseTimer, this.burstCount)) {
			this.pulseTimer = this.objBeFire.posX;
		}
		this.owner.visible = false;
		GameScreen.spawnEffect(62, this.posX, this.posY - 6, 0, this.facingA);
		this.owner.posX = this.pulseTimer;
		this.owner.posY = this.burstCount;
	}

	/**
	 * From startTick on, the dash moves toward its end point. On the first overlap of its 20 by 20
	 * box with the target while the state is untriggered, the owner reappears, its skill is set
	 * active, the target gets state 3 and the hit is dealt. Reaching the end point also shows the
	 * owner and ends the effect.
	 */
	private void updateTargetHit() {
		if (this.tickCount >= this.startTick) {
			this.moveToward(this.targetX, this.targetY, -1, -1);
			ActorState state = ActorState.findById(this.sourcePoints, this.objBeFire.id, this.objBeFire.type);
			if (state != null && !state.triggered && MathUtil.rectsOverlapCentered(this.posX, this.posY, 20, 20, this.objBeFire.posX, this.objBeFire.posY, this.objBeFire.width, this.objBeFire.height)) {
				if (this.counter == 64) {
					GameScreen.spawnEffect(124, this.objBeFire.posX, this.objBeFire.posY - this.objBeFire.height / 2, 0, 0);
				}
				if (this.owner != null) {
					GameScreen.spawnEffect(60, this.owner.posX, this.owner.posY, 0, 0);
					this.owner.visible = true;
					if (this.owner.skill != null) {
						this.owner.skill.setActive(true);
					}
				}
				this.objBeFire.setState(3, 4);
				if (state != null) {
					this.applyHits(state);
				}
			}
		}
		if (this.posX == this.targetX && this.posY == this.targetY) {
			if (this.owner != null) {
				this.owner.visible = true;
				if (this.owner.isMainPlayer) {
					GameScreen.player.setDirection((byte) 0);
				}
			}
			GameScreen.spawnEffect(56, this.posX, this.posY, 0, 0);
			this.onComplete();
		}
	}

	private void drawSeekTarget(Graphics g) {
		this.drawWithStartTick(g, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
	}

	/**
	 * Homing shot for ids 3, 73 and 74: 60 ticks of homing from the owner's angle with maxDist 30.
	 */
	private void setupFlyingEffect() {
		this.lifeTicks = 60;
		this.frameSetA = new SpriteSheet(19);
		this.frameSet = new SpriteSheet(20);
		this.maxDist = 30;
		this.setInitialAngle(false, this.owner);
		this.angleIndex = this.toDirectionIndex(this.angle);
	}

	/**
	 * Homes until lifeTicks and ends with a hit effect once no particles remain; a trail piece is
	 * spawned on every tick.
	 */
	public void updateSummonLineAlt() {
		if (this.tickCount < this.lifeTicks) {
			this.homeStep(this.startTick);
			this.angleIndex = this.toDirectionIndex(this.angle);
		}
		if (this.particles.size() == 0 && this.tickCount > this.lifeTicks) {
			GameScreen.spawnEffect(150, this.objBeFire.posX, this.posY, 0, this.facingA);
			this.onComplete();
		}
		this.spawnTrail(16, this.posX, this.posY, 4, 1, this.facingA);
	}

	/**
	 * Two homing bolts, or three for id 75, starting at random spots within 15 px of the cast
	 * point. Targets are shared round robin: three bolts over two sources go to 0, 1, 0. The
	 * source list must not be empty, because its size is the divisor. Id 76 uses sheets 207 and
	 * 208 instead of 19.
	 */
	private void setupChainBurst() {
		int count = 2;
		if (this.counter == 75) {
			count = 3;
		}
		this.frameSet = new SpriteSheet(20);
		this.frameSetA = new SpriteSheet(19);
		this.frameSetB = new SpriteSheet(207);
		this.frameSetC = new SpriteSheet(208);
		for (int i = 0; i < count; i++) {
			LightningEffect e = new LightningEffect();
			e.x = this.posX + MathUtil.randomInt(15);
			e.y = this.posY + MathUtil.randomInt(15);
			e.scale = 30;
			e.lifeTime = 60;
			this.initParticleAngle(true, 0, e);
			e.frame = this.toDirectionIndex(e.angle);
			e.target = ActorState.findRecord(this.sourcePoints, i % this.sourcePoints.size());
			e.sprite = new SpriteSheet(19);
			if (this.counter == 76) {
				if (i == 0) {
					e.sprite = new SpriteSheet(207);
				} else {
					e.sprite = new SpriteSheet(208);
				}
			}
			this.particles.add(e);
		}
	}

	/**
	 * Each bolt homes on its own target for 60 ages, then hits that target, with state 3 and
	 * applyHits, and is removed. When the last bolt goes, damageApplied is set so onComplete does
	 * not deal the damage twice.
	 */
	public void updateChainBurst() {
		for (int i = 0; i < this.particles.size(); i++) {
			LightningEffect e = (LightningEffect) this.particles.get(i);
			e.age++;
			if (e.age < e.lifeTime) {
				this.homeParticle(0, e.target, e);
				e.frame = this.toDirectionIndex(e.angle);
			}
			if (e.age > e.lifeTime) {
				this.particles.remove(e);
				i--;
				GameScreen.spawnEffect(150, e.target.posX, e.y, 0, this.facingA);
				e.target.setState(3, 5);
				this.applyHits(ActorState.findById(this.sourcePoints, e.target.id, e.target.type));
			}
			if (this.particles.size() == 0) {
				GameScreen.spawnEffect(150, e.target.posX, e.y, 0, this.facingA);
				this.damageApplied = true;
				this.onComplete();
			}
			this.spawnTrail(16, e.x, e.y, 4, 1, this.facingA);
		}
	}

	/**
	 * Each bolt is drawn three times: at (-5, +3), (0, 0) and (-5, -3) from its position. The
	 * drawing stops at the first bolt without a sprite.
	 */
	private void drawChainLinks(Graphics g) {
		for (int i = 0; i < this.particles.size(); i++) {
			LightningEffect e = (LightningEffect) this.particles.get(i);
			if (e.sprite == null) {
				break;
			}
			if (e.age < e.lifeTime) {
				int perDirection = e.sprite.frameCount / 3;
				// frameMap and frameRows turn the direction index into a sprite block and
				// transform. With 6 frames, perDirection is 2 and the frame alternates between 0
				// and 3 by age parity; sheets with 3 or fewer frames cycle age % perDirection
				// instead.
				int frame = e.sprite.frameCount > 3 ? e.age % 2 == 0 ? 0 : 3 : e.age % perDirection;
				// three copies around the particle
				for (int k = 0; k < 3; k++) {
					int dx = k % 2 == 0 ? -5 : 0;
					int dy = k % 2 == 0 ? k == 0 ? 3 : -3 : 0;
					e.sprite.drawFromStart(this.frameMap[e.frame] * perDirection + frame, dx + e.x, dy + e.y, this.frameRows[e.frame], 3, g);
				}
			}
		}
	}

	/**
	 * Sets up the beam source above the target group; fadeTime 3 divides each shown hit, and
	 * stageFlag true lets updateChainLaser start working its way through the sources.
	 */
	private void setupChainLaser() {
		this.frameSetA = new SpriteSheet(45);
		if (this.counter == 77) {
			this.frameSetA = new SpriteSheet(147);
		}
		this.frameSet = new SpriteSheet(39);
		this.lifeTicks = 100;
		this.startTick = 7;
		this.lifeTicksCopy = 0;
		this.baseAngle = 0;
		this.fadeTime = 3;
		this.posX = this.objBeFire.posX;
		this.posY = this.objBeFire.posY - this.objBeFire.height - this.frameSetA.frameHeight;
		// the source floats above the highest target
		for (int i = 0; i < this.sourcePoints.size(); i++) {
			ActorState state = (ActorState) this.sourcePoints.get(i);
			GameCharacter c = GameCharacter.findActor(state.id, state.type);
			// The source floats above the highest target: with target tops at 60 and 40 it sits at
			// 40. Every source must resolve to an actor here, since the result is read without a
			// check.
			int top = c.posY - c.height - this.frameSetA.frameHeight;
			if (this.posY > top) {
				this.posY = top;
			}
		}
		GameScreen.spawnEffect(40, this.posX, this.posY, 0, this.facingA);
		GameScreen.spawnEffect(128, this.objBeFire.posX, this.objBeFire.posY, 0, this.facingA);
		this.stageFlag = true;
	}

	/**
	 * Visits the sources in order, with lifeTicksCopy as the index and baseAngle as a beat
	 * counter. While a source is untriggered, a bolt path is rebuilt from the source to it on each
	 * tick. On every third global frame it is hit; after the third hit it is marked triggered. One
	 * more beat moves on to the next source.
	 */
	public void updateChainLaser() {
		if (this.particles.size() != 0) {
			this.particles.clear();
		}
		if (this.trailPoints.size() != 0) {
			this.trailPoints.clear();
		}
		if (this.tickCount > this.startTick && this.stageFlag) {
			ActorState state = (ActorState) this.sourcePoints.get(this.lifeTicksCopy);
			GameCharacter c = GameCharacter.findActor(state.id, state.type);
			if (c != null) {
				if (!state.triggered) {
					int dir = MathUtil.angleOf(c.posX - this.posX, c.posY - this.posY);
					int dist = MathUtil.abs(GameCharacter.distance(this.posX, this.posY, c.posX, c.posY));
					this.pulseTimer = MathUtil.cos(dir) * dist / 1000 + this.posX;
					this.burstCount = MathUtil.sin(dir) * dist / 1000 + this.posY;
					this.setupPath(this.posX, this.posY, this.pulseTimer, this.burstCount, true, 40);
					// Three hits per target, each showing a third of the damage because fadeTime
					// is 3.
					if (GameManager.frameCounter % 3 == 0) {
						this.baseAngle++;
						c.setState(3, 6);
						this.applyHits(state);
					}
					if (this.baseAngle == 1) {
						if (this.counter != 77) {
							GameScreen.spawnEffect(126, c.posX, c.posY - 5, 0, 0);
						} else {
							GameScreen.spawnEffect(131, c.posX, c.posY - 5, 0, 0);
						}
					}
					if (this.baseAngle == 3) {
						state.triggered = true;
					}
				} else {
					if (GameManager.frameCounter % 3 == 0) {
						this.baseAngle++;
					}
					// move on to the next target
					if (this.baseAngle == 4) {
						this.lifeTicksCopy++;
						this.baseAngle = 0;
						// After the last source the clock jumps to lifeTicks - 10, so the effect
						// ends about 11 ticks later, with a closing effect except for id 78.
						if (this.lifeTicksCopy > this.sourcePoints.size() - 1) {
							this.tickCount = this.lifeTicks - 10;
							this.stageFlag = false;
						}
					}
				}
			}
		}
		if (this.tickCount > this.lifeTicks) {
			if (this.counter != 78) {
				GameScreen.spawnEffect(40, this.posX, this.posY, 0, this.facingA);
			}
			this.onComplete();
		}
	}

	public void drawLaserBeam(Graphics g) {
		// The bolt colour for id 77 differs from the one used by the other ids.
		int color = this.counter == 77 ? -296096 : -2560;
		if (this.tickCount >= this.startTick) {
			if (this.frameSetA != null) {
				this.frameSetA.drawFromStart(this.tickCount / 2 % this.frameSetA.frameCount, this.posX, this.posY, 5, 3, g);
			}
			this.drawBolt(g, color, -1);
		}
	}

	/**
	 * Three sparks 10 px apart in the facing direction, at the target's height plus offsetY3
	 * unless the target is passive. lifeTicks = (3 + 1) * 2 + 5 = 13.
	 */
	public void setupBeamSpark() {
		if (!MonsterInfo.isPassive(this.objBeFire.moveType)) {
			this.posY = this.objBeFire.posY + this.offsetY3;
		}
		this.frameSetA = new SpriteSheet(43);
		this.headDir = this.facingA == 2 ? 1 : -1;
		for (int i = 0; i < 3; i++) {
			LightningEffect e = new LightningEffect();
			e.x = this.posX + i * 10 * this.headDir;
			e.y = this.posY;
			e.lifeTime = this.frameSetA.frameCount * 2;
			this.particles.add(e);
		}
		this.lifeTicks = (this.particles.size() + 1) * 2 + 5;
	}

	/**
	 * Sparks run in a chain: each starts once the one before it is older than 2. The first spark,
	 * on reaching its lifeTime, shows a hit effect on every source; later sparks older than 2 hit
	 * the sources still owed one. The last spark reaching its lifeTime ends the effect.
	 */
	public void updateBeamSpark() {
		for (int i = 0; i < this.particles.size(); i++) {
			LightningEffect e = (LightningEffect) this.particles.get(i);
			if (i > 0) {
				// each spark starts once the one before it has run
				if (((LightningEffect) this.particles.get(i - 1)).age > 2) {
					e.advance();
					if (e.age > 2) {
						this.spawnForSources((short) 150);
					}
					if (e.age == e.lifeTime && i == this.particles.size() - 1) {
						this.onComplete();
					}
				}
			} else {
				e.advance();
				if (e.age == e.lifeTime) {
					for (int j = 0; j < this.sourcePoints.size(); j++) {
						ActorState state = (ActorState) this.sourcePoints.get(j);
						GameCharacter c = GameCharacter.findActor(state.id, state.type);
						if (c != null) {
							GameScreen.spawnEffect(150, c.posX, c.posY - c.height / 2, 0, this.facingA);
						}
					}
				}
			}
		}
	}

	public void drawBeamSpark(Graphics g) {
		if (this.frameSetA != null) {
			for (int i = 0; i < this.particles.size(); i++) {
				LightningEffect e = (LightningEffect) this.particles.get(i);
				if (i > 0) {
					if (((LightningEffect) this.particles.get(i - 1)).age > 2 && e.age < e.lifeTime) {
						this.frameSetA.drawFromStart(e.age / 2 % this.frameSetA.frameCount, e.x, e.y, this.facingA, 3, g);
					}
				} else if (e.age < e.lifeTime) {
					this.frameSetA.drawFromStart(e.age / 2 % this.frameSetA.frameCount, e.x, e.y, this.facingA, 3, g);
				}
			}
		}
	}

	/**
	 * Plays the burst at once; updateBurstHit waits 7 ticks, shows effect 0 on every source it can
	 * find and ends, and the damage then comes from onComplete.
	 */
	public void setupBurstHit() {
		this.lifeTicks = 7;
		GameScreen.spawnEffect(135, this.posX, this.posY, 0, this.facingA);
	}

	public void updateBurstHit() {
		if (this.tickCount > this.lifeTicks) {
			for (int i = 0; i < this.sourcePoints.size(); i++) {
				GameCharacter c = ActorState.findRecord(this.sourcePoints, i);
				if (c != null) {
					GameScreen.spawnEffect(0, c.posX, c.posY - c.height / 2, 0, this.facingA);
				}
			}
			this.onComplete();
		}
	}

	/**
	 * Effect 31 is spawned on tick 1 and again at the end after lifeTicks. Before ending, a
	 * SpellEffect2 with id 7 is added when CreateCharScreen.pendingEnd is set.
	 */
	public void updateCaster() {
		if (this.tickCount >= this.lifeTicks) {
			if (CreateCharScreen.pendingEnd) {
				GameScreen.addActorGroup(new SpellEffect2(7, this.owner, this.objBeFire, (short) 500, this.sourcePoints, -1, -1), GameScreen.players);
			}
			GameScreen.spawnEffect(31, this.posX, this.posY, 0, this.facingA);
			this.onComplete();
		}
		if (this.tickCount == 1) {
			GameScreen.spawnEffect(31, this.posX, this.posY, 0, this.facingA);
		}
	}

	/**
	 * The ring rises from 50 px below the ground under the target to targetY, the target's top
	 * plus the sprite height minus 20; maxDist starts as its rising speed of 5.
	 */
	public void setupOrbitRing() {
		this.frameSetA = new SpriteSheet(41);
		this.lifeTicks = 40;
		this.startTick = 5;
		this.posX = this.objBeFire.posX;
		// ground below the target
		for (int i = 0; i < GameManager.bounds.bottom; i++) {
			if (GameManager.bounds.isBlocked(this.objBeFire.posX, this.objBeFire.posY + i)) {
				this.groundY = i + this.objBeFire.posY;
				break;
			}
		}
		this.posY = this.groundY + 50;
		this.targetY = this.objBeFire.posY - this.objBeFire.height + this.frameSetA.frameHeight - 20;
		this.maxDist = 5;
		this.stageFlag = true;
	}

	/**
	 * Hits each source that has positive damage, is not yet triggered and still has an actor;
	 * effectId -1 means no visual. A null source list does nothing.
	 */
	public void spawnForSources(short effectId) {
		if (this.sourcePoints != null) {
			for (int i = 0; i < this.sourcePoints.size(); i++) {
				ActorState state = (ActorState) this.sourcePoints.get(i);
				if (state.damage > 0 && !state.triggered) {
					GameCharacter c = GameCharacter.findActor(state.id, state.type);
					if (c != null) {
						if (effectId != -1) {
							GameScreen.spawnEffect(effectId, c.posX, c.posY - c.height / 2, 0, 0);
						}
						this.applyHits(state);
					}
				}
			}
		}
	}

	/**
	 * Lifts each resolvable source by 25 to 35 px, only once per actor thanks to knockedUp, and
	 * optionally shows effectId on it; it deals no damage itself.
	 */
	public void updateCooldownStatus(short effectId) {
		if (this.sourcePoints != null) {
			for (int i = 0; i < this.sourcePoints.size(); i++) {
				ActorState state = (ActorState) this.sourcePoints.get(i);
				GameCharacter c = GameCharacter.findActor(state.id, state.type);
				if (c != null) {
					// knock the target up once
					if (!c.knockedUp) {
						c.liftY = -MathUtil.randomInRange(25, 35);
						c.posY += c.liftY;
						c.knockedUp = true;
					}
					if (effectId != -1) {
						GameScreen.spawnEffect(effectId, c.posX, c.posY - c.height / 2, 0, 0);
					}
				}
			}
		}
	}

	/**
	 * The rising speed grows by 2 per tick: 7, then 9, then 11 px, until the ring is clamped at
	 * targetY. While there, it hits the sources still owed a hit. Ground effects are spawned at
	 * startTick 5, the ring shakes by 2 px in its last 5 ticks, and it ends after lifeTicks 40.
	 */
	public void updateOrbitRing() {
		int shake = 2;
		this.maxDist += 2;
		if (this.posY > this.targetY) {
			this.posY -= this.maxDist;
			if (this.posY < this.targetY) {
				this.posY = this.targetY;
			}
		}
		if (this.posY == this.targetY) {
			this.spawnForSources((short) 2);
		}
		if (this.tickCount == this.startTick) {
			GameScreen.spawnEffect(53, this.posX + 10, this.groundY, 0, this.facingA);
			GameScreen.spawnEffect(53, this.posX - 10, this.groundY, 0, this.facingA);
			GameScreen.spawnEffect(65, this.posX, this.groundY, 0, this.facingA);
		}
		if (this.tickCount == this.lifeTicks - 5) {
			GameScreen.spawnEffect(65, this.posX, this.posY, 0, this.facingA);
		}
		if (this.tickCount > this.lifeTicks - 5) {
			this.posX = (this.tickCount % 2 != 0 ? -2 : shake) + this.posX;
		}
		if (this.tickCount > this.lifeTicks) {
			this.onComplete();
			GameScreen.spawnEffect(30, this.posX, this.posY, 0, this.facingA);
		}
	}

	public void drawOrbitRing(Graphics g) {
		int frame = 1;
		// only the part above the ground is drawn
		g.setClip(GameScreen.camera.x, GameScreen.camera.y, GameManager.bounds.right, this.groundY - GameScreen.camera.y);
		if (this.tickCount >= this.lifeTicks - 5) {
			this.frameSetA.drawFromEnd(GameManager.frameCounter % 2 != 0 ? 0 : frame, this.posX, this.posY, 0, 33, g);
		} else if (this.tickCount > 5) {
			this.frameSetA.drawFromEnd(0, this.posX, this.posY, 0, 33, g);
		} else if (GameManager.frameCounter % 2 == 0) {
			this.frameSetA.drawFromEnd(1, this.posX, this.posY, 0, 33, g);
		}
		GameManager.applyCameraClipWithOffset(g);
	}

	/**
	 * Line effect for id 35: stores both ends and arms stageFlag so tickLine fires its opening
	 * effect once; ended is cleared so the effect runs until something sets it.
	 */
	private void setEndpoints(int x1, int y1, int x2, int y2) {
		this.posX = x1;
		this.posY = y1;
		this.targetX = x2;
		this.targetY = y2;
		this.lifeTicksCopy = 0;
		this.headDir = this.facingB == 2 ? -1 : 1;
		this.stageFlag = true;
		this.ended = false;
	}

	/**
	 * The first tick sets bounds.timerValue to 30 and spawns effect 115 at the far end. The effect
	 * then ends once ended is set; this class only ever clears that field.
	 */
	private void tickLine() {
		if (this.stageFlag) {
			GameManager.bounds.timerValue = 30;
			GameScreen.spawnEffect(115, this.targetX, this.targetY, 0, 0);
			this.stageFlag = false;
		}
		if (this.ended) {
			if (this.noTarget) {
				this.onComplete();
			} else if (this.sourcePoints != null) {
				this.onComplete();
			}
		}
	}

	private void drawEmptyA(Graphics g) {
	}

	/**
	 * Skill 119: a ChaseMonster created 10 px below the effect point rises out of the ground.
	 * paused keeps the first onComplete from ending the effect. The monster is flagged as a
	 * summon, and effect 29 marks the spot.
	 */
	private void setupRisingMonster() {
		this.paused = true;
		this.holdTicks = 1;
		Object cache = SpriteSheet.cache;
		Image image = Image.createImage("/mon/mon_9.png");
		this.frameSetA = new SpriteSheet(image, 30, 20);
		byte[] array = new byte[4];
		array[2] = 1;
		array[3] = 1;
		this.animPattern = array;
		this.expireTime = GameManager.lastTimeMillis + 3000L;
		this.offsetY3 = 10;
		this.monster = new ChaseMonster((short) 9, 0, (byte) 0, (byte) 6, "", this.posX, this.offsetY3 + this.posY, 10, 10, (short) 5, (short) 1);
		this.monster.spawnMode = 1;
		this.frameOffset = 0;
		this.summoned = true;
		this.monster.isSummon = true;
		GameScreen.spawnEffect(29, this.posX, this.posY, 0, 0);
	}

	/**
	 * While paused, the monster climbs 2 px per tick, taking 5 ticks from 10 px below, then
	 * updates itself, and the deadline stays 500 ms ahead. Once an onComplete call clears paused,
	 * it shakes for the first 200 ms, holds state 2 for the next 300 ms, then spawns effect 118
	 * and really ends.
	 */
	private void updateRisingMonster() {
		if (this.paused) {
			// the monster rises out of the ground first
			if (this.monster != null) {
				if (this.monster.posY > this.posY) {
					this.monster.posY -= 2;
					if (this.monster.posY < this.posY) {
						this.monster.posY = this.posY;
					}
				} else {
					this.monster.update();
				}
			}
			this.expireTime = GameManager.lastTimeMillis + 500L;
		} else if (GameManager.lastTimeMillis - this.expireTime < -300L) {
			this.posX = (this.tickCount % 2 == 0 ? 2 : -2) + this.posX;
			if (this.monster != null) {
				this.monster.posX = this.posX;
				this.monster.setState(3, 7);
				this.monster.frame = 2;
			}
		} else if (GameManager.lastTimeMillis - this.expireTime < 0L) {
			if (this.monster != null) {
				this.monster.setState(2, 8);
				this.monster.frame = 2;
			}
		} else {
			GameScreen.spawnEffect(118, this.posX, this.posY - 10, 0, 0);
			this.onComplete();
		}
	}

	/**
	 * While the monster is still below the effect point, the clip hides everything but a 40 by 30
	 * box above it. After the deadline, it is painted only on even ticks.
	 */
	private void drawMonster(Graphics g) {
		if (this.monster != null) {
			if (this.monster.posY > this.posY) {
				g.setClip(this.posX - 20, this.posY - 30, 40, 30);
			}
			if (GameManager.lastTimeMillis - this.expireTime <= 0L) {
				this.monster.paint(g);
			} else if (this.tickCount % 2 == 0) {
				this.monster.paint(g);
			}
			if (this.monster.posY > this.posY) {
				GameManager.applyCameraClipWithOffset(g);
			}
		}
	}

	/**
	 * Row of rising pieces across range: the anim table plays frames 0 to 3 four ages each and
	 * then 4. Each piece lives 17 + 12 = 29 ages after a random delay of 10 to 20 ticks.
	 */
	private void setupRiser() {
		this.frameSetA = new SpriteSheet(149);
		this.lifeTicks = 60;
		byte[] array = new byte[17];
		array[4] = 1;
		array[5] = 1;
		array[6] = 1;
		array[7] = 1;
		array[8] = 2;
		array[9] = 2;
		array[10] = 2;
		array[11] = 2;
		array[12] = 3;
		array[13] = 3;
		array[14] = 3;
		array[15] = 3;
		array[16] = 4;
		this.animPattern = array;
		this.particles = new ObjectList();
		int frameAdvance = this.frameSetA.frameWidth - 7;
		int num = this.range / frameAdvance;
		// Example: range 100 and a frame width of 27 give a step of 20 and num 5; 5 % 20 is not 0,
		// so 6 pieces are made. The last one is placed at posX + range / 2.
		if (num % frameAdvance != 0) {
			num++;
		}
		for (int i = 0; i < num; i++) {
			LightningEffect z = new LightningEffect();
			z.delay = MathUtil.randomInRange(10, 20);
			if (i != num - 1) {
				z.x = this.posX - this.range / 2 + i * frameAdvance;
			} else {
				z.x = this.posX + this.range / 2;
			}
			z.y = this.posY;
			z.age = 0;
			z.lifeTime = this.animPattern.length + 12;
			this.particles.add(z);
		}
	}

	/**
	 * Until ended is set, tickCount is held at 0, so the pieces' delays count from that moment,
	 * and dust with timerValue 110 appears every tenth global frame. After that, sources are hit
	 * from tick 6 on. Each piece spawns dust when it starts, and the effect ends when the pieces
	 * run out or after tick 60.
	 */
	private void updateRiser() {
		if (!this.ended) {
			this.tickCount = 0;
			if (GameManager.frameCounter % 10 == 0) {
				GameManager.bounds.timerValue = 110;
				GameScreen.spawnEffect(29, this.posX + MathUtil.nonZeroRandom(30), this.posY, 0, 0);
			}
		} else {
			if (this.tickCount > 5) {
				this.spawnForSources((short) -1);
			}
			for (int i = 0; i < this.particles.size(); i++) {
				LightningEffect z = (LightningEffect) this.particles.get(i);
				if (this.tickCount > z.delay) {
					if (z.age == 0) {
						GameScreen.spawnEffect(29, z.x, z.y, 0, 0);
					}
					z.advance();
					if (z.age > z.lifeTime) {
						this.particles.remove(z);
					}
					if (this.particles.size() <= 0 || this.tickCount > this.lifeTicks) {
						this.onComplete();
					}
				}
			}
		}
	}

	/**
	 * Once a piece outlives the anim table, it holds the last frame and jitters 1 px on alternate
	 * global frames.
	 */
	private void drawRiser(Graphics g) {
		for (int i = 0; i < this.particles.size(); i++) {
			LightningEffect z = (LightningEffect) this.particles.get(i);
			if (this.tickCount > z.delay) {
				if (z.age > this.animPattern.length - 1) {
					byte last = this.animPattern[this.animPattern.length - 1];
					this.frameSetA.drawFromEnd(last, (GameManager.frameCounter % 2 == 0 ? 0 : 1) + z.x, z.y, 0, 33, g);
				} else {
					this.frameSetA.drawFromEnd(this.animPattern[z.age], z.x, z.y, 0, 33, g);
				}
			}
		}
	}

	/**
	 * Two end pieces start 35 px in front of the owner, a segment width apart; edgeX is the map
	 * edge the far end slides toward.
	 */
	private void setupBridge() {
		this.stageFlag = false;
		this.frameStep = 3;
		this.fadeTime = 4;
		this.frameSetA = new SpriteSheet(71);
		this.frameSet = new SpriteSheet(70);
		this.facingA = this.owner.direction;
		this.posX = this.owner.posX + 35;
		if (this.facingA == 2) {
			this.posX = this.owner.posX - 35;
		}
		this.posY = this.owner.posY - this.owner.height / 2 + 2;
		this.lifeTicksCopy = this.frameSetA.frameWidth - 5;
		for (int i = 0; i < 2; i++) {
			LightningEffect es = new LightningEffect();
			if (this.facingA == 0) {
				es.x = this.posX + this.lifeTicksCopy * i;
				es.edgeX = GameManager.bounds.right;
			} else {
				es.x = this.posX - this.frameSetA.frameWidth - this.lifeTicksCopy * i;
				es.edgeX = 0;
			}
			es.y = this.posY - this.frameSetA.frameHeight / 2 - 2;
			es.sprite = this.frameSetA;
			this.particles.add(es);
		}
	}

	/**
	 * Until ended is set, the far end halves its distance to the edge every third age: from 130
	 * toward 530 it goes to 330, 430, then 480. Once ended is set the effect finishes.
	 */
	private void updateBridge() {
		if (!this.ended) {
			for (int i = 0; i < this.particles.size(); i++) {
				LightningEffect z = (LightningEffect) this.particles.get(i);
				z.advance();
				if (i != 0 && z.age % 3 == 0) {
					z.x = (z.edgeX + z.x) / 2;
				}
			}
			return;
		}
		this.onComplete();
	}

	/**
	 * Draws both ends and fills the gap with segments. With a 200 px gap and a 30 px segment width
	 * there are 6 whole segments and a 20 px remainder, so 7 are drawn. Facing 0, they sit at
	 * first.x + 15, + 45 and so on, the last at second.x - 15. The particle list must hold at
	 * least two pieces.
	 */
	private void drawBridge(Graphics g) {
		int extra = 1;
		this.frameSet.drawFromStart(this.tickCount % 6 > 2 ? 2 : 1, this.posX, this.posY, 0, 3, g);
		for (int i = 0; i < this.particles.size(); i++) {
			LightningEffect e = (LightningEffect) this.particles.get(i);
			e.sprite.drawFromStart(this.tickCount / this.frameStep % e.sprite.frameCount, e.x, e.y, this.facingA, 0, g);
		}
		LightningEffect first = (LightningEffect) this.particles.get(0);
		LightningEffect second = (LightningEffect) this.particles.get(1);
		// fill the gap between both ends with segments
		int whole = MathUtil.abs(first.x - second.x) / this.lifeTicksCopy;
		int segments = (MathUtil.abs(first.x - second.x) % this.lifeTicksCopy == 0 ? 0 : extra) + whole;
		for (int k = 0; k < segments; k++) {
			int sx = first.x + this.lifeTicksCopy / 2 + this.lifeTicksCopy * k;
			if (k == segments - 1) {
				sx = second.x - this.lifeTicksCopy / 2;
			}
			if (this.facingA == 2) {
				sx = first.x - this.lifeTicksCopy - this.lifeTicksCopy * k;
				if (k == segments - 1) {
					sx = second.x + this.lifeTicksCopy;
				}
			}
			this.frameSetA.drawFromStart(this.tickCount / this.frameStep % this.frameSetA.frameCount, sx, second.y, this.facingA, 0, g);
		}
	}

	/**
	 * Random timing: the visual starts at tick 1 to 20 and lifeTicks adds 5 to 10 more; lifeTicks
	 * is only compared after ended is set.
	 */
	private void setupTrail() {
		this.frameSetA = new SpriteSheet(121);
		this.startTick = MathUtil.randomInRange(1, 20);
		this.lifeTicks = MathUtil.randomInRange(5, 10) + this.startTick;
		this.frameStep = 3;
	}

	/**
	 * At startTick it lifts and hits every source. After ended is set, it counts up to lifeTicks
	 * and ends; with sequence -1 it ends after tick 10 regardless.
	 */
	private void updateTrail() {
		if (this.tickCount == this.startTick) {
			GameScreen.spawnEffect(29, this.posX, this.posY, 0, this.facingA);
			this.updateCooldownStatus((short) -1);
			this.spawnForSources((short) -1);
		}
		if (this.ended) {
			this.lifeTicksCopy++;
			if (this.lifeTicksCopy > this.lifeTicks) {
				this.onComplete();
			}
		}
		if (this.sequence == -1 && this.tickCount > 10) {
			this.onComplete();
		}
	}

	private void drawTrail(Graphics g) {
		if (this.tickCount >= this.startTick) {
			this.frameSetA.drawFromStart(this.tickCount / this.frameStep % this.frameSetA.frameCount, this.posX, this.posY, this.facingA, 33, g);
		}
	}

	/**
	 * Segments every frame width between the owner and the effect point; a 100 px gap with 25 px
	 * frames makes 4 segments at owner.posX + 0, 25, 50 and 75, mirrored when the owner faces
	 * direction 2. The first segment starts at once.
	 */
	private void setupSpin() {
		this.frameSetA = new SpriteSheet(121);
		this.lifeTicks = 40;
		this.frameStep = 2;
		int w = this.frameSetA.frameWidth;
		int num = MathUtil.abs(this.posX - this.owner.posX) / w;
		for (int i = 0; i < num; i++) {
			LightningEffect ee = new LightningEffect();
			ee.y = this.posY;
			ee.x = this.owner.posX + i * w;
			if (this.owner.direction == 2) {
				ee.x = this.owner.posX - i * w;
			}
			ee.lifeTime = 10;
			ee.returning = false;
			if (i == 0) {
				ee.returning = true;
			}
			this.particles.add(ee);
		}
	}

	/**
	 * A segment starts once the owner has moved past it and is removed 10 ages later. The effect
	 * lifts and hits the sources, then ends, when the owner is within 5 px of the effect point,
	 * ended is set and no segments remain. It does the same at once if the owner is gone or
	 * disabled.
	 */
	private void updateSpin() {
		if (this.owner != null && !this.owner.isDisabled()) {
			for (int i = 0; i < this.particles.size(); i++) {
				LightningEffect e = (LightningEffect) this.particles.get(i);
				// a segment starts once the owner has passed it
				if (this.owner.direction == 2) {
					if (e.x > this.owner.posX) {
						e.returning = true;
					}
				} else if (e.x < this.owner.posX) {
					e.returning = true;
				}
				if (e.returning) {
					e.advance();
					if (e.age == 2) {
						GameScreen.spawnEffect(29, e.x, e.y, 0, this.facingA);
					}
				}
				if (e.age > e.lifeTime) {
					this.particles.remove(e);
				}
			}
			if (MathUtil.abs(this.posX - this.owner.posX) <= 5 && this.ended && this.particles.size() <= 0) {
				this.updateCooldownStatus((short) -1);
				this.spawnForSources((short) -1);
				this.onComplete();
			}
			return;
		}
		this.updateCooldownStatus((short) -1);
		this.spawnForSources((short) -1);
		this.onComplete();
	}

	private void drawSpin(Graphics g) {
		for (int i = 0; i < this.particles.size(); i++) {
			LightningEffect e = (LightningEffect) this.particles.get(i);
			if (e.age > 1) {
				this.frameSetA.drawFromStart(e.age / this.frameStep % this.frameSetA.frameCount, e.x, e.y, this.facingA, 33, g);
			}
		}
	}

	/**
	 * Random timing: effect 149 at tick 1 to 10; lifeTicks is counted only after ended is set.
	 */
	private void setupFrameAt() {
		this.frameSetA = new SpriteSheet(191);
		this.startTick = MathUtil.randomInRange(1, 10);
		this.lifeTicks = MathUtil.randomInRange(3, 7) + this.startTick;
	}

	private void updateFrameAt() {
		if (this.tickCount == this.startTick) {
			GameScreen.spawnEffect(149, this.posX, this.posY, 0, this.facingA);
		}
		if (this.ended) {
			this.lifeTicksCopy++;
			if (this.lifeTicksCopy > this.lifeTicks) {
				this.onComplete();
			}
		}
		// Hard cap: the effect ends after tick 100 even if ended is never set.
		if (this.tickCount > 100) {
			this.onComplete();
		}
	}

	private void drawFrameAt(Graphics g) {
		if (this.tickCount >= this.startTick) {
			this.drawGlow(g, this.frameSetA, this.posX, this.posY);
		}
	}

	private void setupBurst() {
		this.lifeTicks = 2;
		GameScreen.spawnEffect(151, this.posX, this.posY, 0, this.facingB);
	}

	/**
	 * Ends on the fourth tick, when tickCount passes 2, with a hit effect at the target's middle.
	 */
	private void updateBurst() {
		if (this.tickCount > this.lifeTicks) {
			GameScreen.spawnEffect(150, this.objBeFire.posX, this.objBeFire.posY - this.objBeFire.height / 2, 0, this.facingA);
			this.onComplete();
		}
	}

	private void drawBurst(Graphics g) {
	}

	/**
	 * Charge-then-home variant: for startTick - 2 ticks frameSet plays and effect 122 is spawned
	 * every third global frame. After that it homes like 46 and 47 and spawns effect 118 from
	 * lifeTicksCopy on arrival.
	 */
	private void setupPlainFrame() {
		this.frameSetA = new SpriteSheet(113);
		this.frameSet = new SpriteSheet(73);
		this.lifeTicksCopy = 118;
		this.lifeTicks = 60;
		this.maxDist = 65;
		this.setInitialAngle(false, this.owner);
		this.angleIndex = 0;
		this.startTick = 14;
		this.frameStep = 4;
	}

	private void updatePlainFrame() {
		if (this.tickCount < this.startTick - 2) {
			if (GameManager.frameCounter % 3 == 0) {
				GameScreen.spawnEffect(122, this.posX, this.posY, 1, 0);
			}
		} else {
			this.angleIndex = this.tickCount / this.frameStep % this.frameSetA.frameCount;
			if (this.tickCount < this.lifeTicks) {
				this.homeStep(this.startTick);
			}
			if (this.particles.size() == 0 && this.tickCount > this.lifeTicks) {
				GameScreen.spawnEffect(this.lifeTicksCopy, this.objBeFire.posX, this.posY, 0, this.facingA);
				this.onComplete();
			}
		}
	}

	private void drawPlainFrame(Graphics g) {
		if (this.tickCount < this.startTick - 2) {
			this.frameSet.drawFromStart(this.tickCount / this.frameStep % this.frameSet.frameCount, this.posX, this.posY, this.facingA, 3, g);
		} else {
			this.drawWithStartTick(g, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
		}
	}

	/**
	 * One walker per frame width across range, rounded up and at least one: range 50 with 16 px
	 * frames gives 3 remainder 2, so 4 walkers. They are centred on posX at -24, -8, +8 and +24.
	 * Each starts at a random age and begins walking after age 15 to 20.
	 */
	private void setupSwarm() {
		int count = 1;
		this.paused = true;
		this.frameSetA = new SpriteSheet(143);
		this.frameStep = 3;
		int num = this.range / this.frameSetA.frameWidth;
		if (this.range % this.frameSetA.frameWidth != 0) {
			++num;
		}
		if (num > 0) {
			count = num;
		}
		for (int i = 0; i < count; i++) {
			LightningEffect rw = new LightningEffect();
			rw.x = this.posX - (count - 1) * this.frameSetA.frameWidth / 2 + this.frameSetA.frameWidth * i;
			rw.y = this.posY + 5;
			rw.age = MathUtil.randomInt(14);
			rw.delay = MathUtil.randomInRange(15, 20);
			this.particles.add(rw);
		}
	}

	/**
	 * The effect runs while paused is set; the first onComplete clears it, and the next tick ends
	 * the effect. Walking walkers spawn effect 152 near themselves when randomInt(10) is below 3.
	 */
	private void updateSwarm() {
		if (!this.paused) {
			this.onComplete();
		} else {
			for (int i = 0; i < this.particles.size(); i++) {
				LightningEffect rw = (LightningEffect) this.particles.get(i);
				++rw.age;
				if (rw.age > rw.delay) {
					rw.move();
					if (MathUtil.randomInt(10) < 3) {
						GameScreen.spawnEffect(152, rw.x + MathUtil.nonZeroRandom(10), rw.y - 10 + MathUtil.nonZeroRandom(10), 0, this.facingB);
					}
				}
			}
		}
	}

	private void drawSwarm(Graphics g) {
		for (int i = 0; i < this.particles.size(); i++) {
			LightningEffect rw = (LightningEffect) this.particles.get(i);
			if (rw.age > rw.delay) {
				this.frameSetA.drawFromStart(rw.age / this.frameStep % this.frameSetA.frameCount, rw.x, rw.y, this.facingA, 33, g);
			}
		}
	}

	/**
	 * Repeating shots from 90 px below the owner's top toward random points within 10 px of the
	 * cast point. The origin is kept in pulseTimer and burstCount, and spawnX keeps the cast x.
	 * Each shot has a random speed of 10 to 15 in maxDist.
	 */
	private void setupGlow() {
		this.paused = true;
		this.frameSetA = new SpriteSheet(113);
		this.frameSet = new SpriteSheet(73);
		this.lifeTicksCopy = 118;
		this.lifeTicks = 60;
		this.maxDist = MathUtil.randomInRange(10, 15);
		this.spawnX = this.posX;
		this.targetX = this.posX + MathUtil.nonZeroRandom(10);
		this.targetY = this.posY;
		this.posX = this.owner.posX;
		this.pulseTimer = this.posX;
		this.posY = this.owner.posY - this.owner.height + 90;
		this.burstCount = this.posY;
		this.setupTarget(this.maxDist, (GameCharacter) null);
		this.angleIndex = 0;
		this.startTick = 5;
		this.frameStep = 4;
	}

	/**
	 * When a shot comes within maxDist of its point on both axes, effect 118 is spawned there. If
	 * paused is still set, a new shot starts from the origin with a new random delay, speed and
	 * point; otherwise the effect ends.
	 */
	private void updateGlow() {
		this.moveToward(this.targetX, this.targetY, this.startTick, -1);
		if (MathUtil.abs(this.posX - this.targetX) < MathUtil.abs(this.maxDist) && MathUtil.abs(this.posY - this.targetY) < MathUtil.abs(this.maxDist)) {
			GameScreen.spawnEffect(this.lifeTicksCopy, this.targetX, this.targetY, 0, 0);
			if (!this.paused) {
				this.onComplete();
			} else {
				// start another shot from the same origin
				this.tickCount = 0;
				this.startTick = MathUtil.randomInt(5);
				this.maxDist = MathUtil.randomInRange(10, 15);
				this.posX = this.pulseTimer;
				this.posY = this.burstCount;
				this.targetX = this.spawnX + MathUtil.nonZeroRandom(10);
				this.setupTarget(this.maxDist, (GameCharacter) null);
			}
		}
	}

	private void drawGlowAt(Graphics g) {
		this.drawWithStartTick(g, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
	}

	/**
	 * 1 to 4 drops fall from 10..40 px above the view toward posY. Drops with frame 0 get the
	 * larger 12..14 step; the others get 9..11.
	 */
	private void setupSpread() {
		this.lifeTicks = 60;
		this.frameSetA = new SpriteSheet(196);
		int num = MathUtil.randomInRange(1, 4);
		for (int i = 0; i < num; ++i) {
			LightningEffect fw = new LightningEffect();
			int h = MathUtil.randomInt(10);
			fw.x = this.posX + h;
			fw.y = GameScreen.camera.y - MathUtil.randomInRange(10, 40);
			fw.frame = MathUtil.randomInRange(0, 3);
			fw.scale = MathUtil.randomInRange(9, 11);
			if (fw.frame == 0) {
				fw.scale = MathUtil.randomInRange(12, 14);
			}
			fw.targetX = h + this.posX;
			fw.targetY = this.posY;
			// scale is both the speed handed to setTargetForParticle and, in updateSpread, the
			// distance at which a drop counts as arrived.
			this.setTargetForParticle(fw.scale, null, false, fw);
			fw.lifeTime = this.lifeTicks;
			this.particles.add(fw);
		}
		GameManager.bounds.timerValue = 130;
	}

	/**
	 * A drop lands early when it is within 20 px of its goal and its next step is blocked: y snaps
	 * to the tile and it is removed with effect 134 for frame 0 or 133 for other frames. Otherwise
	 * it arrives within scale of the goal or times out and spawns its effect at the goal height.
	 * The effect ends when no drops remain or after lifeTicks 60.
	 */
	private void updateSpread() {
		for (int i = 0; i < this.particles.size(); ++i) {
			LightningEffect fw = (LightningEffect) this.particles.get(i);
			if (fw != null) {
				boolean inFlight;
				// landing on the ground near the goal
				if (MathUtil.abs(fw.x - fw.targetX) < 20 && MathUtil.abs(fw.y - fw.targetY) < 20
						&& GameManager.bounds.isBlocked(fw.x + fw.velX, fw.y + fw.velY)) {
					fw.y = (fw.y + fw.velY) / GameData.tileSize * GameData.tileSize;
					fw.velY = 0;
					fw.age = fw.lifeTime;
					int sk = fw.frame == 0 ? 134 : 133;
					GameScreen.spawnEffect(sk, fw.x, fw.y, 0, 0);
					this.particles.remove(fw);
					--i;
					inFlight = false;
				} else {
					inFlight = true;
				}
				fw.advance();
				if (MathUtil.abs(fw.x - fw.targetX) < MathUtil.abs(fw.scale) && MathUtil.abs(fw.y - fw.targetY) < MathUtil.abs(fw.scale) || fw.age > fw.lifeTime) {
					int sk = fw.frame == 0 ? 134 : 133;
					int effectY = inFlight ? fw.targetY : fw.y;
					GameScreen.spawnEffect(sk, fw.x, effectY, 0, 0);
					this.particles.remove(fw);
					--i;
				}
			}
		}
		if (this.particles.size() == 0 || this.tickCount > this.lifeTicks) {
			this.onComplete();
		}
	}

	private void drawSpread(Graphics g) {
		if (this.tickCount < this.lifeTicks) {
			for (int i = 0; i < this.particles.size(); i++) {
				LightningEffect fw = (LightningEffect) this.particles.get(i);
				// The frame alternates between frame and frame + 4 every 2 ages: frame 1 shows 1,
				// 1, 5, 5, 1 and so on.
				this.frameSetA.drawFromEnd(fw.frame + fw.age / 2 % 2 * 4, fw.x, fw.y, fw.sparkX, 3, g);
			}
		}
	}

	/**
	 * Same aim and reappear point as setupSeekTarget, with sheet 211 and no departure effect; the
	 * owner is hidden and moved at once.
	 */
	private void setupBlink() {
		this.frameSetA = new SpriteSheet(211);
		if (this.steps <= 0) {
			this.steps = Skill2.findSkillByGroup(Skill2.slotTable[this.owner.job][2], Skill2.allSkills).getMaxLevel();
		}
		if (this.objBeFire != null) {
			int aimY = this.objBeFire.posY + this.offsetY3;
			int dir = MathUtil.normalizeAngle(MathUtil.angleOf(this.objBeFire.posX - this.posX, aimY - this.objBeFire.height / 2 - this.posY) % 360);
			int rise = MathUtil.abs(MathUtil.tan(dir) * this.steps / 1000);
			if (this.objBeFire != null) {
				if (this.posY > aimY) {
					this.targetY = this.posY - rise;
				} else if (this.posY < aimY) {
					this.targetY = this.posY + rise;
				} else {
					this.targetY = this.posY;
				}
			}
			this.targetY -= this.objBeFire.height / 2;
			this.targetX = (this.facingB == 2 ? -this.steps : this.steps) + this.objBeFire.posX;
		}
		this.setupTarget(15, (GameCharacter) null);
		this.startTick = 2;
		if (this.facingA == 0) {
			this.pulseTimer = this.objBeFire.posX - this.objBeFire.width;
		} else {
			this.pulseTimer = this.objBeFire.posX + this.objBeFire.width + 5;
		}
		this.burstCount = this.objBeFire.posY - 2;
		if (this.objBeFire.type == 1) {
			this.burstCount = this.objBeFire.initY - 2;
		}
		if (GameManager.bounds.isBlocked(this.pulseTimer, this.burstCount)) {
			this.pulseTimer = this.objBeFire.posX;
		}
		this.owner.visible = false;
		this.owner.posX = this.pulseTimer;
		this.owner.posY = this.burstCount;
	}

	/**
	 * On the first overlap with the untriggered target, the owner reappears with effect 79,
	 * damageApplied is set and the effect ends. The target state and the hit follow through
	 * applyHits, so onComplete deals no damage of its own. If there is no owner, the hit lands but
	 * the effect runs on until its end point.
	 */
	private void updateBlink() {
		if (this.tickCount >= this.startTick) {
			this.moveToward(this.targetX, this.targetY, -1, -1);
			ActorState state = ActorState.findById(this.sourcePoints, this.objBeFire.id, this.objBeFire.type);
			if (state != null && !state.triggered && MathUtil.rectsOverlapCentered(this.posX, this.posY, 20, 20, this.objBeFire.posX, this.objBeFire.posY, this.objBeFire.width, this.objBeFire.height)) {
				if (this.owner != null) {
					GameScreen.spawnEffect(79, this.owner.posX, this.owner.posY, 0, 0);
					this.owner.visible = true;
					if (this.owner.skill != null) {
						this.owner.skill.setActive(true);
					}
					this.damageApplied = true;
					this.onComplete();
				}
				this.objBeFire.setState(3, 4);
				if (state != null) {
					this.applyHits(state);
				}
			}
		}
		if (this.posX == this.targetX && this.posY == this.targetY) {
			if (this.owner != null) {
				this.owner.visible = true;
				if (this.owner.isMainPlayer) {
					GameScreen.player.setDirection((byte) 0);
				}
			}
			GameScreen.spawnEffect(56, this.posX, this.posY, 0, 0);
			this.onComplete();
		}
	}

	private void drawBlink(Graphics g) {
		if (GameManager.frameCounter % 2 == 0) {
			this.drawWithStartTick(g, this.frameSetA, this.angleIndex, this.posX, this.posY, 3);
		}
	}

	private void setupEmpty() {
	}

	private void updateEmpty() {
	}

	private void drawEmpty(Graphics g) {
	}

	/**
	 * Plays the sound for a skill id at the actor's position, or at (-1, -1) without an actor. Ids
	 * not listed pass sound -1 to SoundManager.play, and any exception is logged with the id.
	 */
	public static void playSkillSound(GameCharacter ac, int skillId) {
		int soundId = -1;
		try {
			int x;
			int y;
			if (ac != null) {
				x = ac.posX;
				y = ac.posY;
			} else {
				y = -1;
				x = -1;
			}
			int s = MathUtil.randomInt(10) % 2;
			switch (skillId) {
			case 0:
			case 83:
			case 84:
				soundId = 0;
				break;
			case 1:
			case 52:
			case 53:
				soundId = 2;
				break;
			case 2:
			case 62:
			case 63:
				soundId = 5;
				break;
			case 3:
			case 73:
			case 74:
				soundId = 6;
				break;
			case 7:
			case 54:
			case 55:
				soundId = 3;
				break;
			case 8:
			case 56:
			case 57:
				soundId = 2;
				break;
			case 9:
			case 58:
			case 59:
				soundId = 3;
				break;
			case 10:
			case 60:
			case 61:
				soundId = 23;
				break;
			case 11:
			case 85:
			case 86:
				soundId = 13;
				break;
			case 12:
			case 89:
			case 90:
				soundId = 8;
				break;
			case 13:
			case 91:
			case 92:
				soundId = 21;
				break;
			case 14:
			case 75:
			case 76:
				soundId = 7;
				break;
			case 15:
			case 77:
			case 78:
				soundId = 7;
				break;
			case 16:
			case 79:
			case 80:
				soundId = 26;
				break;
			case 17:
			case 81:
			case 82:
				soundId = 6;
				break;
			case 18:
			case 64:
			case 65:
				soundId = 4;
				break;
			case 19:
			case 66:
			case 67:
				soundId = 4;
				break;
			case 20:
			case 68:
			case 69:
				soundId = 4;
				break;
			case 21:
			case 70:
			case 72:
				soundId = 9;
				break;
			case 87:
			case 88:
			case 93:
				soundId = 1;
				break;
			default:
				break;
			}
			SoundManager.play(x, y, soundId, SoundManager.defaultChannel);
		} catch (Exception e) {
			Log.log("err PlaySkill: " + skillId);
		}
	}
}
