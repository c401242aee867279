/*
 * Plays one cast of a skill as a frame-by-frame animation for a caster and its targets. The
 * constructor turns the caster toward the first target and, for melee-type skills, makes monsters
 * among the targets follow the caster. It then maps the skill's linked id through setAction to a
 * row of frameTable and a frame count. While running, each advance call steps one frame: frame 0
 * spawns the start effects, hitFrame posts an effect code, frame 1 plays the sound and frame
 * totalFrames spawns the item and charges the player. It returns the row's value, or -1 once the
 * row is used up. pushAside and keepDistance shift characters along x while keeping off blocked
 * tiles.
 */
package app.skill;

import app.battle.GameScreen;
import app.game.GameManager;
import app.util.MathUtil;
import app.util.ObjectList;
import game.effect.SkillEffect;
import game.effect.SpellEffect2;
import game.entity.ActorState;
import game.entity.GameCharacter;
import game.entity.Monster;
import game.entity.MonsterInfo;
import game.entity.Player;

public class SkillRunner {
	public static final byte ACTION_12 = 12;
	public static final short ACTION_13 = 13;
	public static final short ACTION_14 = 14;
	public static final short ACTION_15 = 15;
	public static final short ACTION_16 = 16;
	public static final short ACTION_17 = 17;
	public static final short ACTION_18 = 18;
	public static final short ACTION_19 = 19;
	public static final short ACTION_20 = 20;
	public static final short ACTION_21 = 21;
	public static final short ACTION_22 = 22;
	public static final short ACTION_0 = 0;
	public static final short ACTION_1 = 1;
	public static final short ACTION_2 = 2;
	public static final short ACTION_3 = 3;
	public static final short ACTION_4 = 4;
	public static final short ACTION_5 = 5;
	public static final short ACTION_6 = 6;
	public static final short ACTION_7 = 7;
	public static final short ACTION_8 = 8;
	public static final short ACTION_9 = 9;
	public static final short ACTION_10 = 10;
	public static final short ACTION_11 = 11;
	/**
	 * One row per action id, read by frame index; a row's length sets how many frames the run
	 * lasts. Row 0 has 10 entries and row 22 holds a single 0.
	 */
	public static short[][] frameTable = new short[][]{{3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, {5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, {3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, {3, 3, 3, 3, 3, 3, 5, 5, 6, 6}, {3, 3, 4, 4, 5, 5, 6, 6, 6, 6}, {3, 3, 4, 4, 6, 6, 3, 4, 6, 6, 5, 5}, {4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6, 5, 5}, {5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, {5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, {5, 5, 5, 5, 6, 6, 6, 6, 6, 6}, {5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 6, 6, 6}, {3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, {3, 3, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 5, 5, 6, 6}, {3, 3, 3, 5, 5, 5, 5, 5, 5, 6, 6, 6, 6}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 6, 6, 6, 6, 6, 6}, {3, 3, 4, 4, 5, 5, 6, 6, 4, 4, 5, 5, 6, 6, 4, 4, 5, 5, 6, 6}, {3, 3, 3, 3, 4, 4, 6, 6, 6, 6}, {4, 4, 4, 4, 4, 4, 4, 4, 4, 4}, {3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 6, 6, 6, 6, 6, 6}, new short[1]};
	SpellEffect2 owner;
	public short actionId;
	public int totalFrames;
	Skill skill;
	ObjectList targets;
	GameCharacter unit;
	boolean running;
	long startTime;
	GameCharacter target;
	/**
	 * Distance used by pushAside; it is public and stays 0 after construction.
	 */
	public int moveStep;
	/**
	 * Frame on which advance posts effectCode; only a few ids in setAction set it, others leave 0.
	 */
	public int hitFrame;
	public int effectCode;
	/**
	 * Index into the action's frameTable row; -1 until the first advance.
	 */
	public int frame;
	public int frameCount;

	public SkillRunner(Skill data, GameCharacter caster, ObjectList targetList) {
		this.skill = data;
		this.targets = targetList;
		this.unit = caster;
		this.running = true;
		// A castTime of 0 means the run starts now; any other value is taken as the start, which
		// advance uses for its 30-second timeout.
		if (data.castTime == 0L) {
			this.startTime = GameManager.lastTimeMillis;
		} else {
			this.startTime = data.castTime;
		}

		// Only the first target is resolved. If it cannot be found the constructor returns here,
		// leaving actionId, totalFrames and frameCount at 0, so the first advance moves frame to 1
		// and returns -1.
		if (targetList != null && targetList.size() > 0) {
			ActorState state = (ActorState) this.targets.get(0);
			GameCharacter victim = GameCharacter.findActor(state.id, state.type);
			if (victim == null) {
				return;
			}

			this.target = victim;
			// A caster targeting itself is not turned.
			if (this.unit != this.target) {
				GameCharacter.face(this.target, this.unit);
			}
		}

		if (SkillEffect.isMeleeType(data.linkedId)) {
			int k = SkillEffect.meleeOffset(data.linkedId);
			this.flagProjectiles(k, this.targets);
		}

		this.moveStep = 0;
		this.hitFrame = 0;
		this.effectCode = 0;
		// setAction may set hitFrame and effectCode, so both are zeroed first. An id setAction
		// does not list leaves actionId and totalFrames at 0.
		this.setAction(data.linkedId);
		// Starting at -1 makes the first advance land on frame 0, which triggers applyHit.
		this.frame = -1;
		// The run lasts as many frames as the action's row; action 0 gives 10.
		this.frameCount = frameTable[this.actionId].length;
		if (caster != null) {
			// The caster is given a pause from MathUtil.randomSignedInRange(2, 4); advance sets it
			// back to 0 when the run ends.
			caster.pauseTime = MathUtil.randomSignedInRange(2, 4);
		}

	}

	/**
	 * Most ids come as a base id plus two higher ids sharing one action, e.g. 2, 62 and 63 all
	 * give action 2 with totalFrames 5. Ids 11 to 13, 17, 21 and 1001 to 1003 also set hitFrame
	 * and effectCode. Id 18 maps to action 19 and id 19 to action 18. Unlisted ids change nothing.
	 */
	public void setAction(short linkedId) {
		switch (linkedId) {
			case 0:
			case 83:
			case 84:
				this.actionId = ACTION_0;
				this.totalFrames = 5;
				break;
			case 1:
			case 52:
			case 53:
				this.actionId = ACTION_1;
				this.totalFrames = 1;
				break;
			case 2:
			case 62:
			case 63:
				this.actionId = ACTION_2;
				this.totalFrames = 5;
				break;
			case 3:
			case 73:
			case 74:
				this.actionId = ACTION_3;
				this.totalFrames = 6;
				break;
			case 4:
			case 87:
			case 88:
			case 93:
				this.actionId = ACTION_4;
				this.totalFrames = 5;
				break;
			case 5:
				this.actionId = ACTION_5;
				this.totalFrames = 1;
				break;
			case 6:
				this.actionId = ACTION_6;
				this.totalFrames = 7;
				break;
			case 7:
			case 54:
			case 55:
				this.actionId = ACTION_7;
				this.totalFrames = 1;
				break;
			case 8:
			case 56:
			case 57:
				this.actionId = ACTION_8;
				this.totalFrames = 1;
				break;
			case 9:
			case 58:
			case 59:
				this.actionId = ACTION_9;
				this.totalFrames = 1;
				break;
			case 10:
			case 60:
			case 61:
				this.actionId = ACTION_10;
				this.totalFrames = 1;
				break;
			case 11:
			case 85:
			case 86:
				this.actionId = ACTION_11;
				this.totalFrames = 5;
				this.hitFrame = 5;
				this.effectCode = 105;
				break;
			case 12:
			case 89:
			case 90:
				this.actionId = ACTION_12;
				this.totalFrames = 3;
				this.hitFrame = 2;
				this.effectCode = 110;
				break;
			case 13:
			case 91:
			case 92:
				this.actionId = ACTION_13;
				this.totalFrames = 1;
				this.hitFrame = 15;
				this.effectCode = 110;
				break;
			case 14:
			case 75:
			case 76:
				this.actionId = ACTION_14;
				this.totalFrames = 10;
				break;
			case 15:
			case 77:
			case 78:
				this.actionId = ACTION_15;
				this.totalFrames = 4;
				break;
			case 16:
			case 79:
			case 80:
				this.actionId = ACTION_16;
				this.totalFrames = 7;
				break;
			case 17:
			case 81:
			case 82:
				this.actionId = ACTION_17;
				this.totalFrames = 1;
				this.hitFrame = 21;
				this.effectCode = 105;
				break;
			case 18:
			case 64:
			case 65:
				this.actionId = ACTION_19;
				this.totalFrames = 2;
				break;
			case 19:
			case 66:
			case 67:
				this.actionId = ACTION_18;
				this.totalFrames = 7;
				break;
			case 20:
			case 68:
			case 69:
				this.actionId = ACTION_20;
				this.totalFrames = 1;
				break;
			case 21:
			case 70:
			case 72:
				this.actionId = ACTION_21;
				this.totalFrames = 1;
				this.hitFrame = 14;
				this.effectCode = 110;
				break;
			case 98:
				this.actionId = ACTION_22;
				this.totalFrames = 1;
				break;
			case 1001:
				this.actionId = ACTION_16;
				this.totalFrames = 7;
				break;
			case 1002:
				this.actionId = ACTION_11;
				this.totalFrames = 5;
				this.hitFrame = 5;
				this.effectCode = 105;
				break;
			case 1003:
				this.actionId = ACTION_11;
				this.totalFrames = 5;
				this.hitFrame = 5;
				this.effectCode = 105;
		}

	}

	/**
	 * Spawns effects at the caster in its facing direction; the 17 and 21 groups spawn two each.
	 * The grouping differs from setAction: 5 and 19 spawn what 2 does, and 6 what 3 does. Ids not
	 * listed, such as 1, 12, 18 and 98, spawn nothing.
	 */
	public void applyHit(short linkedId) {
		switch (linkedId) {
			case 0:
			case 11:
			case 83:
			case 84:
			case 85:
			case 86:
				GameScreen.spawnAt(6, this.unit, 1, this.unit.direction);
				break;
			case 2:
			case 5:
			case 19:
			case 62:
			case 63:
			case 66:
			case 67:
				GameScreen.spawnAt(7, this.unit, 1, this.unit.direction);
				break;
			case 3:
			case 6:
			case 73:
			case 74:
				GameScreen.spawnAt(9, this.unit, 0, this.unit.direction);
				break;
			case 4:
			case 87:
			case 88:
			case 93:
				GameScreen.spawnAt(8, this.unit, 1, this.unit.direction);
				break;
			case 7:
			case 54:
			case 55:
				GameScreen.spawnAt(11, this.unit, 0, this.unit.direction);
				break;
			case 8:
			case 56:
			case 57:
				GameScreen.spawnAt(12, this.unit, 0, this.unit.direction);
				break;
			case 9:
			case 58:
			case 59:
				GameScreen.spawnAt(24, this.unit, 0, this.unit.direction);
				break;
			case 10:
			case 60:
			case 61:
				GameScreen.spawnAt(25, this.unit, 0, this.unit.direction);
				break;
			case 13:
			case 91:
			case 92:
				GameScreen.spawnAt(36, this.unit, 1, this.unit.direction);
				break;
			case 14:
			case 75:
			case 76:
				GameScreen.spawnAt(10, this.unit, 0, this.unit.direction);
				break;
			case 15:
			case 77:
			case 78:
				GameScreen.spawnAt(50, this.unit, 0, this.unit.direction);
				break;
			case 16:
			case 79:
			case 80:
				GameScreen.spawnAt(50, this.unit, 0, this.unit.direction);
				break;
			case 17:
			case 81:
			case 82:
				GameScreen.spawnAt(49, this.unit, 0, this.unit.direction);
				GameScreen.spawnAt(43, this.unit, 0, this.unit.direction);
				break;
			case 20:
			case 68:
			case 69:
				GameScreen.spawnAt(60, this.unit, 0, this.unit.direction);
				break;
			case 21:
			case 70:
			case 72:
				GameScreen.spawnAt(62, this.unit, 0, this.unit.direction);
				GameScreen.spawnAt(63, this.unit, 1, this.unit.direction);
				break;
			default:
		}

	}

	// Returns the next animation frame, or -1 once the run has ended or timed out.
	public int advance() {
		short result = -1;
		// Only when frameCounter is a multiple of 25, the run is dropped if the whole seconds
		// since startTime exceed 30. 30999 ms gives 30 and carries on, while 31000 ms gives 31 and
		// returns -1 without stepping.
		if (GameManager.frameCounter % 25 == 0 && (GameManager.lastTimeMillis - this.startTime) / 1000L > 30L) {
			return result;
		} else {
			if (this.running) {
				++this.frame;
				// Past the row's end the caster's pause is cleared and -1 is returned. Later calls
				// while running keep stepping past the end and keep returning -1.
				if (this.frame >= this.frameCount) {
					if (this.unit != null) {
						this.unit.pauseTime = 0;
					}

					return result;
				}

				// Actions that leave hitFrame at 0 post effect code 0 on the first frame.
				if (this.frame == this.hitFrame) {
					GameManager.bounds.pendingEffect = this.effectCode;
				}

				// Single-frame actions, with totalFrames 1, never play the sound here.
				if (this.totalFrames > 1 && this.frame == 1) {
					SkillEffect.playSkillSound(this.unit, this.skill.linkedId);
				}

				// For the player's own cast, bar 1 is set to mp minus skill.cooldown and the
				// skill's buff starts. With totalFrames 0 this branch wins on frame 0, so applyHit
				// does not run.
				if (this.frame == this.totalFrames) {
					GameScreen.spawnItem(this.skill, this.unit, this.targets);
					if (GameScreen.player != null && !GameScreen.player.removed && this.unit == GameScreen.player) {
						GameScreen.player.setBar((byte) 1, GameScreen.player.mp - this.skill.cooldown);
						Player.startBuff(this.skill.skillId, this.skill.level);
					}
				} else if (this.frame == 0) {
					this.applyHit(this.skill.linkedId);
				}

				result = frameTable[this.actionId][this.frame];
			} else {
				result = frameTable[this.actionId][this.frame];
			}

			return result;
		}
	}

	public void setRunning(boolean value) {
		this.running = value;
	}

	public void setFrame(int value) {
		this.frame = value;
	}

	/**
	 * First, if the spot moveStep ahead in the facing direction is blocked (direction 0 counts as
	 * +x), the unit moves back by moveStep. Then, if it still stands on a blocked tile, it scans
	 * up to moveStep units out from its edge on the facing side, one row below, and shifts to the
	 * first solid point. With moveStep 0, as after construction, neither step moves it.
	 */
	public void pushAside(GameCharacter unit) {
		int x;
		if (unit.tileMap.isBlocked(unit.direction == 0 ? unit.posX + this.moveStep : unit.posX - this.moveStep, unit.posY, (byte) 0)) {
			if (unit.direction == 0) {
				unit.posX -= this.moveStep;
			} else {
				unit.posX += this.moveStep;
			}
		}

		if (unit.tileMap.isBlocked(unit.posX, unit.posY, (byte) 0)) {
			if (unit.direction == 0) {
				for (x = 0; x < this.moveStep; ++x) {
					if (unit.tileMap.isSolidAt(unit.posX + unit.width / 2 + x, unit.posY + 1)) {
						unit.posX += x;
						break;
					}
				}
			} else {
				for (x = this.moveStep; x > 0; --x) {
					if (unit.tileMap.isSolidAt(unit.posX - unit.width / 2 - x, unit.posY + 1)) {
						unit.posX -= x;
						break;
					}
				}
			}
		}

	}

	/**
	 * If mover is nearer than gap to anchor along x, it is placed exactly gap away: on anchor's +x
	 * side when mover faces direction 2, otherwise on the -x side. The move is skipped if that
	 * spot is blocked. Anchor at 100 with gap 20 and direction 2 gives x 120.
	 */
	public void keepDistance(int gap, GameCharacter mover, GameCharacter anchor) {
		if (MathUtil.abs(mover.posX - anchor.posX) < gap) {
			int direction;
			if (mover.direction == 2) {
				direction = 1;
			} else {
				direction = -1;
			}

			int x = anchor.posX + direction * gap;
			if (!mover.tileMap.isBlocked(x, mover.posY, (byte) 0)) {
				mover.posX = x;
			}
		}

	}

	/**
	 * Entries are read from this.targets while the loop bound comes from targetList; the
	 * constructor passes this.targets for both. Only type-1 entries that resolve to a Monster are
	 * handled.
	 */
	public void flagProjectiles(int verticalGap, ObjectList targetList) {
		if (targetList != null && targetList.size() >= 0) {
			for (int i = 0; i < targetList.size(); ++i) {
				ActorState as = (ActorState) this.targets.get(i);
				if (as.type == 1) {
					Monster mob = (Monster) GameCharacter.findActor(as.id, as.type);
					if (mob != null) {
						if (MonsterInfo.isPassive(mob.moveType)) {
							// Passive monsters not in state 4 get a home at their own x and the
							// caster's y plus verticalGap, follow the caster and stop wandering.
							if (mob.state != 4 && (mob.posY > this.unit.posY || mob.posY < this.unit.posY + verticalGap)) {
								mob.agitated = true;
								mob.homeX = mob.posX;
								mob.homeY = this.unit.posY + verticalGap;
								mob.followTarget = this.unit;
								mob.stopWander();
							}
						} else if (mob.state != 4) {
							mob.followTarget = this.unit;
						}
					}
				}
			}
		}

	}
}
