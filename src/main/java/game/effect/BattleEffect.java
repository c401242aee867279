/*
 * Runs the per-frame motion and drawing of battle effects: straight shots, homing projectiles,
 * chained hops between targets, lightning bolts, particle bursts and ring layouts. A setup call
 * (setupTarget, computeVelocity, initDirection, initLine and the like) fills velX/velY, lifeTicks,
 * angles and facing, and a matching step method then reads and updates them once per frame
 * alongside tickCount. Particle-style effects keep their pieces in the particles and trailPoints
 * lists, and chained effects walk sourcePoints, whose ActorState id/type pairs are resolved to
 * characters through GameCharacter.findActor. The empty hooks (onDraw, onComplete, onStop, the
 * damage hooks) are where subclasses plug in; onComplete is raised by the step methods once their
 * movement ends.
 */
package game.effect;

import app.battle.GameScreen;
import game.entity.ActorState;
import game.entity.GameCharacter;
import game.entity.SpriteCache;
import app.game.GameManager;
import app.mapitem.SceneBackground;
import app.ui.ImageBank;
import app.ui.LightningEffect;
import app.ui.SpriteSheet;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;
import app.util.ObjectList;

public class BattleEffect {
	public int posX;
	public int posY;
	public int spawnX;
	public int targetX;
	public int targetY;
	public int facingA;
	public int facingB;
	/**
	 * Frame counter of this effect, raised by tick(); the step methods compare it with startTick,
	 * lifeTicks and their own delay arguments.
	 */
	public int frame;
	public int tickCount;
	/**
	 * Direction frame index from toDirectionIndex, always a value of angleTable (0..23) or 12.
	 */
	public int angleIndex;
	/**
	 * Direction index saved by setupTarget/initSpread so the moving steps can restore it after the
	 * idle pose has been shown.
	 */
	public int baseAngle;
	public int idleAngle;
	public int velX;
	public int velY;
	public int speed;
	public int maxDist;
	public int startDelay;
	public int fadeTime;
	public int shotCount;
	public int lastHit;
	public int pulseTimer;
	public int burstCount;
	public int stepX;
	public int stepY;
	public int angle;
	public int halfDist;
	/**
	 * Step count set by computeVelocity or computeVelocityAt; homeStep and homeToward also treat
	 * it as the largest number of steps before the effect stops.
	 */
	public int lifeTicks;
	/**
	 * Tick before which spawnTrail, addTrailPoint and moveClamped do nothing.
	 */
	public int startTick;
	public int dirAngle;
	/**
	 * Current speed in 1/1024 pixel units; stepX/stepY are scale times cos/sin shifted down by 10.
	 */
	public int scale;
	public int steps;
	// Draw layer: 0 puts the effect in the godbird group (GameScreen.addItem); dialogs draw only
	// the effects whose holdTicks matches the layer they paint.
	public int holdTicks;
	/**
	 * ImageBank frame id; -1 stops drawSelfEffect from drawing the body and its particles.
	 */
	int spriteId;
	int spriteAlt;
	int offsetX;
	int offsetY;
	int drawDx;
	int drawDy;
	int mirror;
	int anchorX;
	int anchorY;
	GameCharacter pathA;
	GameCharacter pathB;
	int startXRef;
	int startYRef;
	int originX;
	public int rotSpeed;
	public GameCharacter owner;
	public GameCharacter prevTarget;
	public GameCharacter target;
	public GameCharacter lastTarget;
	public boolean finished;
	public boolean inactive;
	public boolean stageFlag;
	public boolean ended;
	public boolean modeFlag;
	public SpriteSheet frameSetA;
	public SpriteSheet frameSet;
	public SpriteSheet frameSetB;
	public SpriteSheet frameSetC;
	public short shortVal;
	int baseX;
	int curX;
	int widthOff;
	int aliveCount;
	int tickMod;
	int targetIndex;

	/**
	 * Type-code constants available to subclasses.
	 */
	public static final byte KIND_NONE = -1;
	public static final byte KIND_FIRST = 0;
	public static final byte KIND_SECOND = 1;

	public BattleEffect() {
		seqIndex = 0;
		phase = 0;
		// Facing values cycled by seqIndex while the owner faces direction 0; each value appears
		// twice so the facing changes every second step. Every entry is 0..7, which keeps it
		// inside offsetTable's eight rows.
		dirTableA = (new byte[] {
			0, 0, 5, 5, 3, 3, 6, 6
		});
		// Same cycle for any other owner direction.
		dirTableB = (new byte[] {
			2, 2, 4, 4, 1, 1, 7, 7
		});
		// Pixel offset (x, y) for each facing value 0..7, added to the position in drawSelfEffect
		// so the rotating sprite stays centred.
		offsetTable = (new byte[][] {
			{
				0, 0
			}, {
				0, 7
			}, {
				-12, 0
			}, {
				-12, 7
			}, {
				-7, 7
			}, {
				0, 7
			}, {
				-7, -5
			}, {
				0, -5
			}
		});
		cycle = 0;
		// -1 marks that no index has been recorded yet.
		lastIndex = -1;
		holdFlag = false;
		extraCount = 0;
	}

	/**
	 * Looks for /eff/e_<i>.png first and, when that load gives null, takes the image of the entry
	 * named e_<i> in sprite group 12 of the chat cache. A negative id returns null at once.
	 */
	public static Image loadEffectImage(int i) {
		Image effImg = null;
		if (i >= 0) {
			String s = "e_" + i;
			effImg = Image.load("/eff/" + s + ".png");
			if (effImg == null) {
				effImg = SpriteCache.getSpriteEntryByName((byte) 12, s, SpriteCache.cacheGroupChat).image;
			}
		}
		return effImg;
	}

	public void onDraw(Graphics g) {
	}

	public void onDrawLayer(Graphics g, byte byte0) {
	}

	/**
	 * Default lifetime test; subclasses that end on their own override it.
	 */
	public boolean isAlive() {
		return true;
	}

	/**
	 * Draws every trail point with frameSet; age/2 mod frameCount moves the animation on every
	 * second tick, so a point of age 7 on a 3-frame sheet shows frame 0 (7/2 = 3, 3 mod 3 = 0).
	 */
	public void drawTail(Graphics g) {
		if (frameSet == null) {
			return;
		} else {
			for (int i = 0; i < trailPoints.size(); i++) {
				LightningEffect vecEff = (LightningEffect) trailPoints.get(i);
				frameSet.drawFromStart(vecEff.age / 2 % frameSet.frameCount, vecEff.x, vecEff.y, 0, 3, g);
			}

			return;
		}
	}

	/**
	 * holdTicks and facing are passed straight to GameScreen.spawnEffect, so the effect spawned
	 * here draws on that layer.
	 */
	public void spawnTrail(int effectId, int x, int y, int interval, int holdTicks, int facing) {
		if (tickCount < startTick) {
			return;
		}
		// Effects spawn only from startTick on, once every interval frames. interval must be non-zero.
		if (GameManager.frameCounter % interval == 0) {
			GameScreen.spawnEffect(effectId, x, y, holdTicks, facing);
		}
	}

	/**
	 * Adds the point (i, j) only on frames divisible by l, then ages every stored point and drops
	 * those whose age/2 exceeds k. A new point starts at -1 so the same pass brings it to 0; with
	 * k = 3 a point is removed at age 8, after eight calls.
	 */
	public void addTrailPoint(int i, int j, int k, int l) {
		if (tickCount < startTick) {
			return;
		}
		LightningEffect vecEffSub = new LightningEffect();
		vecEffSub.x = i;
		vecEffSub.y = j;
		vecEffSub.y = j;
		vecEffSub.age = -1;
		if (GameManager.frameCounter % l == 0) {
			trailPoints.add(vecEffSub);
		}
		for (int i1 = 0; i1 < trailPoints.size(); i1++) {
			LightningEffect vecEffSub2 = (LightningEffect) trailPoints.get(i1);
			vecEffSub2.age++;
			if (vecEffSub2.age / 2 > k) {
				trailPoints.remove(vecEffSub2);
				// Steps back so the element that moved into the freed slot is not skipped.
				i1--;
			}
		}

	}

	/**
	 * One plain linear step: counts the tick and moves by the current velocity.
	 */
	public void tick() {
		tickCount++;
		posX += velX;
		posY += velY;
	}

	public void setOriginAndTarget(int i, int j, int k, int l) {
		posX = i;
		posY = j;
		targetX = k;
		targetY = l;
	}

	/**
	 * True when (x, y) lies inside the camera view widened by padX and padY on each side, edges
	 * included; with camera.x 100, screen width 240 and padX 20, x may run from 80 to 360.
	 */
	public static boolean isInRange(int x, int y, int padX, int padY) {
		if (x < GameScreen.camera.x - padX) {
			return false;
		}
		if (x > GameScreen.camera.x + GameManager.screenWidth + padX) {
			return false;
		}
		if (y < GameScreen.camera.y - padY) {
			return false;
		}
		return y <= GameScreen.camera.y + GameManager.screenHeight + padY;
	}

	// Copies position and path data from the given records into the matching records of sourcePoints.
	public void copyFrames(ObjectList objectList) {
		for (int i = 0; i < objectList.size(); i++) {
			ActorState source = (ActorState) objectList.get(i);
			// Pairs the record with its character; records are matched across the two lists by
			// character id, and only the first match in sourcePoints is updated.
			GameCharacter theChar = ActorState.findRecord(objectList, i);
			if (theChar != null && source != null) {
				int j = 0;
				while (j < sourcePoints.size()) {
					ActorState dest = (ActorState) sourcePoints.get(j);
					GameCharacter theChar2 = ActorState.findRecord(sourcePoints, j);
					if (theChar2 == null || dest == null || theChar.id != theChar2.id) {
						j++;
						continue;
					}
					dest.damage = source.damage;
					dest.hpAfter = source.hpAfter;
					// Fresh arrays with the source's lengths keep the destination from sharing
					// arrays with the source; the copy loop runs over pathX's length, so
					// source.items must be at least that long.
					dest.pathX = new int[source.pathX.length];
					dest.items = new SpellEffect2[source.items.length];
					for (int k = 0; k < dest.pathX.length; k++) {
						dest.pathX[k] = source.pathX[k];
						dest.items[k] = source.items[k];
					}

					break;
				}
			}
		}
	}

	/**
	 * Turns a pixel delta (j, k) and a speed i into per-step velocity: steps = length / i (at
	 * least 1), each axis = delta / steps, and no axis step may exceed its whole delta. If
	 * length(30, 40) is 50 and i is 10, that is 5 steps of (6, 8). The result goes into vecEff
	 * when given, otherwise into this effect's own fields, and vecEff is returned either way. i
	 * must be non-zero.
	 */
	public LightningEffect computeVelocity(int i, int j, int k, LightningEffect vecEff) {
		// A zero delta on either axis is treated as 1.
		if (k == 0) {
			k = 1;
		}
		if (j == 0) {
			j = 1;
		}
		int steps = GameCharacter.length(j, k) / i;
		if (steps == 0) {
			steps = 1;
		}
		int dxStep = j / steps;
		int dyStep = k / steps;
		if (MathUtil.abs(dxStep) > MathUtil.abs(j)) {
			dxStep = j;
		}
		if (MathUtil.abs(dyStep) > MathUtil.abs(k)) {
			dyStep = k;
		}
		if (vecEff != null) {
			vecEff.velX = dxStep;
			vecEff.velY = dyStep;
			vecEff.lifeTime = steps;
			vecEff.decay = i;
		} else {
			lifeTicks = steps;
			velX = dxStep;
			velY = dyStep;
		}
		return vecEff;
	}

	/**
	 * Same step calculation with the stored speed as divisor; for a particle it also sets the
	 * start point (k, l) and target (i1, j1). speed must be non-zero.
	 */
	public LightningEffect computeVelocityAt(int i, int j, LightningEffect vecEff, int k, int l, int i1, int j1) {
		if (j == 0) {
			j = 1;
		}
		if (i == 0) {
			i = 1;
		}
		int l1 = GameCharacter.length(i, j) / speed;
		if (l1 == 0) {
			l1 = 1;
		}
		int i2 = i / l1;
		int j2 = j / l1;
		if (MathUtil.abs(i2) > MathUtil.abs(i)) {
			i2 = i;
		}
		if (MathUtil.abs(j2) > MathUtil.abs(j)) {
			j2 = j;
		}
		if (vecEff != null) {
			vecEff.x = k;
			vecEff.y = l;
			vecEff.velX = i2;
			vecEff.velY = j2;
			vecEff.targetX = i1;
			vecEff.targetY = j1;
			vecEff.lifeTime = l1;
		} else {
			lifeTicks = l1;
			velX = i2;
			velY = j2;
		}
		return vecEff;
	}

	/**
	 * Maps character directions 0..3 to headings 0, 270, 180 and 90 degrees; a null character
	 * faces 0 and any other direction value keeps the previous heading. It then resets the homing
	 * state that homeToward reads: scale 4096, zero velocity and hitCount 0.
	 */
	public void initDirection(GameCharacter billChar) {
		if (billChar == null) {
			dirAngle = 0;
		} else
			switch (billChar.direction) {
			case 0:
				dirAngle = 0;
				break;

			case 1:
				dirAngle = 270;
				break;

			case 2:
				dirAngle = 180;
				break;

			case 3:
				dirAngle = 90;
				break;
			}
		scale = 4096;
		velX = 0;
		velY = 0;
		hitCount = 0;
		stepX = (scale * MathUtil.cos(dirAngle)) >> 10;
		stepY = (scale * MathUtil.sin(dirAngle)) >> 10;
	}

	/**
	 * Same reset as initDirection, but the heading is always 270 whatever character is passed.
	 */
	public void resetDirection(GameCharacter billChar) {
		dirAngle = 270;
		scale = 4096;
		velX = 0;
		velY = 0;
		hitCount = 0;
		stepX = (scale * MathUtil.cos(dirAngle)) >> 10;
		stepY = (scale * MathUtil.sin(dirAngle)) >> 10;
	}

	// Steers toward the target in 15 degree turns; positions move in 1/1024 fixed-point steps.
	public boolean homeToward(GameCharacter target, int yOff) {
		// Without a target the effect stops at once and reports true.
		if (target == null) {
			onStop();
			return true;
		}
		int dx = target.posX - posX;
		// Aims at the target's mid-height, raised further by yOff.
		int dy = (target.posY - (target.height >> 1) - yOff) - posY;
		hitCount++;
		// Stops when both offsets are under speed/1000 pixels (speed 8000 means within 8 pixels)
		// or when more than lifeTicks steps have been taken.
		if ((MathUtil.abs(dx) < speed / 1000 && MathUtil.abs(dy) < speed / 1000)
				|| hitCount > lifeTicks) {
			onStop();
			return true;
		}
		int i1 = MathUtil.angleOf(dx, dy);
		// Turns only when the target is less than 90 degrees off the heading or farther than 64
		// pixels (64 squared is 4096); a close target behind the effect does not make it turn.
		if (Math.abs(i1 - dirAngle) < 90 || dx * dx + dy * dy > 4096) {
			// Within 15 degrees the heading snaps onto the target; otherwise it turns 15 degrees
			// toward the shorter side. From heading 350 toward 10 the difference is -340, below
			// -180, so the heading goes up by 15.
			if (Math.abs(i1 - dirAngle) < 15) {
				dirAngle = i1;
			} else if (i1 - dirAngle >= 0 && i1 - dirAngle < 180 || i1 - dirAngle < -180) {
				dirAngle = MathUtil.normalizeAngle(dirAngle + 15);
			} else {
				dirAngle = MathUtil.normalizeAngle(dirAngle - 15);
			}
		}
		// Speeds up by 2048 per call until scale reaches speed; the last step can pass speed by up
		// to 2047.
		if (scale < speed) {
			scale += 2048;
		}
		stepX = (scale * MathUtil.cos(dirAngle)) >> 10;
		stepY = (scale * MathUtil.sin(dirAngle)) >> 10;
		// The move adds the remaining offset to the scaled step before shifting down by 10.
		int j1 = stepX + dx;
		posX += j1 >> 10;
		j1 &= 0x3ff;
		int k1 = stepY + dy;
		posY += k1 >> 10;
		k1 &= 0x3ff;
		return false;
	}

	/**
	 * Raised by moveToward, seekStep, updateSelfEffect, moveTowardTarget and updateCooldown when
	 * their movement is done.
	 */
	public void onComplete() {
	}

	public void onReset() {
	}

	/**
	 * Raised by homeToward when homing ends.
	 */
	public void onStop() {
	}

	/**
	 * Turns an angle in degrees into a direction index. Angles from 16 to 345 fall into 15 degree
	 * sectors mapped through angleTable, and anything else gives 12. For example, 90 gives
	 * (75/15)+1 = 6, so angleTable[6] = 6, and 180 gives sector 12, so index 0.
	 */
	public int toDirectionIndex(int i) {
		byte byte0;
		int j = 24;
		if (i > 15 && i <= 345) {
			int k = (i - 15) / 15 + 1;
			if (k <= 24) {
				j = k;
			}
			byte0 = angleTable[j];
		} else {
			byte0 = 12;
		}
		return byte0;
	}

	/**
	 * Chooses the frame from sheet size and time. Sheets over 6 frames add 3 or 6 to frameMap[dir]
	 * once tickCount/3 - startTick passes 4 or 8. Sheets of 4 to 6 frames alternate offset 0 and 3
	 * every 3 ticks, with frameMap scaled by frameCount/3. Smaller sheets step by tickCount mod
	 * frameCount/3. Sheets under 3 frames ignore direction and cycle every 3 ticks. dir is a
	 * direction index 0..23, and frameRows[dir] is passed to drawFromStart with it. For example,
	 * dir 2 on a 9-frame sheet late in the effect gives 2 + 6 = 8.
	 */
	public void drawWithStartTick(Graphics g, SpriteSheet sheet, int dir, int x, int y, int anchor) {
		int frameOffset = 0;
		int frameScale = 1;
		if (sheet != null) {
			int perRow = sheet.frameCount / 3;
			if (perRow < 1) {
				perRow = 1;
			}
			if (sheet.frameCount > 6) {
				if (tickCount / 3 - startTick > 8) {
					frameOffset = 6;
				} else if (tickCount / 3 - startTick > 4) {
					frameOffset = 3;
				}
			} else if (sheet.frameCount > 3) {
				frameOffset = tickCount / 3 % 2 == 0 ? 0 : 3;
				frameScale = perRow;
			} else {
				frameOffset = tickCount % perRow;
				frameScale = perRow;
			}
			int frameIndex = frameMap[dir] * frameScale + frameOffset;
			sheet.drawFromStart(sheet.frameCount < 3 ? tickCount / 3 % sheet.frameCount : frameIndex, x, y, frameRows[dir],
					anchor, g);
		}
	}

	// Builds a jagged bolt (particles, coordinates x1000) from the start to the end point,
	// adding random side branches to trailPoints; a branch ends with a point whose x is -1.
	public void setupPath(int fromX, int fromY, int toX, int toY, boolean toTarget, int spread) {
		// Spreads below 10 degrees are raised to 10.
		if (spread < 10) {
			spread = 10;
		}
		int drift = 0;
		// Segment count grows by one per 15 pixels of distance, plus a random extra.
		int segments = MathUtil.distance(fromX, fromY, toX, toY) / 15 + MathUtil.randomInt(3);
		int parity = MathUtil.randomInt(2);
		int baseDir = MathUtil.angleOf(toX - fromX, toY - fromY);
		for (int n = 0; n < segments; n++) {
			LightningEffect point = new LightningEffect();
			// The first point sits exactly on the start.
			if (n == 0) {
				point.x = fromX * 1000;
				point.y = fromY * 1000;
			} else {
				LightningEffect prev = (LightningEffect) particles.get(n - 1);
				int length = MathUtil.randomInt(10) + 20;
				// When aiming at a target, the bolt closes on the end point once it comes within
				// 25 pixels or reaches its last segment, and then it returns.
				if ((MathUtil.distance(prev.x / 1000, prev.y / 1000, toX, toY) < 25 || n == segments - 1)
						&& toTarget) {
					point.x = toX * 1000;
					point.y = toY * 1000;
					particles.add(point);
					return;
				}
				int dir;
				if (toTarget) {
					// drift holds the summed signed deviation from the straight line; once it
					// passes spread, the next segment is pushed back toward the line. Otherwise
					// the segments swing to alternate sides, starting from the random parity.
					if (MathUtil.abs(drift) > spread) {
						if (drift > 0) {
							dir = baseDir - MathUtil.randomInRange(5, spread);
						} else {
							dir = MathUtil.randomInRange(5, spread) + baseDir;
						}
					} else if (n % 2 == parity) {
						dir = baseDir - MathUtil.randomInRange(5, spread);
					} else {
						dir = MathUtil.randomInRange(5, spread) + baseDir;
					}
				} else if (MathUtil.abs(drift) > spread) {
					if (drift > 0) {
						dir = baseDir - MathUtil.randomInRange(5, spread);
					} else {
						dir = MathUtil.randomInRange(5, spread) + baseDir;
					}
				} else if (n % 2 == parity) {
					// Bolts without a target use a range narrower by 4 degrees.
					dir = baseDir - MathUtil.randomInRange(5, spread - 4);
				} else {
					dir = MathUtil.randomInRange(5, spread - 4) + baseDir;
				}
				drift += dir - baseDir;
				int segAngle = MathUtil.normalizeAngle(dir);
				point.x = prev.x + MathUtil.cos(segAngle) * length;
				point.y = prev.y + MathUtil.sin(segAngle) * length;
				// Most segments, five of the six randomInt(6) outcomes, grow a side branch into
				// trailPoints, starting at the segment's point.
				if (MathUtil.randomInt(6) < 5) {
					trailPoints.add(point);
					new LightningEffect();
					// A branch is 3 to 7 short steps of 5 to 7 units, again alternating sides
					// around the segment's heading.
					int branchCount = MathUtil.randomInRange(3, 7);
					int b = 0;
					LightningEffect tip = point;
					while (b < branchCount) {
						int stepLen = MathUtil.randomInt(3) + 5;
						int branchAngle = MathUtil.normalizeAngle(b % 2 == parity
								? segAngle - MathUtil.randomInRange(5, spread - 4)
								: MathUtil.randomInRange(5, spread - 4) + segAngle);
						LightningEffect next = new LightningEffect();
						next.x = tip.x + MathUtil.cos(branchAngle) * stepLen;
						int tipY = tip.y;
						next.y = MathUtil.sin(branchAngle) * stepLen + tipY;
						trailPoints.add(next);
						b++;
						tip = next;
					}
					// The last branch point gets x = -1; drawBolt draws no line to or from such a
					// point, which keeps one branch from joining the next.
					tip.x = -1;
					trailPoints.add(tip);
				}
			}
			particles.add(point);
		}
	}

	public void drawBolt(Graphics g, int outerColor, int innerColor) {
		// Flickers: the bolt is drawn on ticks where tickCount mod 5 is 0, 1 or 3 and hidden on 2
		// and 4.
		if (tickCount % 5 < 2 || tickCount % 5 == 3) {
			for (int i = 1; i < particles.size(); i++) {
				LightningEffect from = (LightningEffect) particles.get(i - 1);
				LightningEffect to = (LightningEffect) particles.get(i);
				// The main path is four pixels thick: outer colour one pixel above and two below,
				// inner colour on the middle two rows. Positions are divided by 1000 back to
				// pixels.
				g.setColor(outerColor);
				g.drawLine(from.x / 1000, from.y / 1000 - 1, to.x / 1000, to.y / 1000 - 1);
				g.drawLine(from.x / 1000, from.y / 1000 + 2, to.x / 1000, to.y / 1000 + 2);
				g.setColor(innerColor);
				g.drawLine(from.x / 1000, from.y / 1000, to.x / 1000, to.y / 1000);
				g.drawLine(from.x / 1000, from.y / 1000 + 1, to.x / 1000, to.y / 1000 + 1);
			}
			// Branches are two pixels thick in the outer colour only.
			for (int i = 1; i < trailPoints.size(); i++) {
				LightningEffect from = (LightningEffect) trailPoints.get(i - 1);
				LightningEffect to = (LightningEffect) trailPoints.get(i);
				if (to.x != -1 && from.x != -1) {
					g.setColor(outerColor);
					g.drawLine(from.x / 1000, from.y / 1000, to.x / 1000, to.y / 1000);
					g.drawLine(from.x / 1000, from.y / 1000 + 1, to.x / 1000, to.y / 1000 + 1);
				}
			}
		}
	}

	/**
	 * With flag set, picks one of the four axis headings at random; otherwise faces 0 degrees for
	 * character direction 0 and 180 for any other direction. The short cast keeps scale positive
	 * only while speed is at most 127, since 128 * 256 passes 32767.
	 */
	public void setInitialAngle(boolean flag, GameCharacter character) {
		if (flag) {
			switch (MathUtil.randomInt(4)) {
			case 0:
				angle = 90;
				break;

			case 1:
				angle = 270;
				break;

			case 2:
				angle = 180;
				break;

			case 3:
				angle = 0;
				break;
			}
		} else if (character.direction == 0) {
			angle = 0;
		} else {
			angle = 180;
		}
		scale = (short) (speed * 256);
		velX = 0;
		velY = 0;
		hitCount = 0;
		stepX = (scale * MathUtil.cos(angle)) >> 10;
		stepY = (scale * MathUtil.sin(angle)) >> 10;
	}

	/**
	 * Sets a particle's heading: random when flag is set, otherwise i = 0..3 picks 90, 270, 180 or
	 * 0 degrees, and any other i keeps the old heading. Its speed is its scale times 256, cut to a
	 * short.
	 */
	public void initParticleAngle(boolean flag, int i, LightningEffect vecEff) {
		if (vecEff == null) {
			return;
		}
		if (flag) {
			switch (MathUtil.randomInt(4)) {
			case 0:
				vecEff.angle = 90;
				break;

			case 1:
				vecEff.angle = 270;
				break;

			case 2:
				vecEff.angle = 180;
				break;

			case 3:
				vecEff.angle = 0;
				break;
			}
		} else {
			switch (i) {
			case 0:
				vecEff.angle = 90;
				break;

			case 1:
				vecEff.angle = 270;
				break;

			case 2:
				vecEff.angle = 180;
				break;

			case 3:
				vecEff.angle = 0;
				break;
			}
		}
		vecEff.speedScale = (short) (vecEff.scale * 256);
		vecEff.velX = 0;
		vecEff.velY = 0;
		vecEff.moveCount = 0;
		vecEff.velX = (vecEff.speedScale * MathUtil.cos(vecEff.angle)) >> 10;
		vecEff.velY = (vecEff.speedScale * MathUtil.sin(vecEff.angle)) >> 10;
	}

	/**
	 * Homes this effect on target once tickCount reaches i, using the same 15 degree turn rule as
	 * homeToward. Ending is signalled by setting tickCount to lifeTicks. That happens when the
	 * target is null, dead or inactive, when the lifetime is used up, when the effect is within 10
	 * pixels on both axes, or after more than lifeTicks steps.
	 */
	public void homeStep(int i) {
		if (tickCount < i) {
			return;
		}
		if (target == null || target.dead || tickCount >= lifeTicks
				|| !target.active) {
			tickCount = lifeTicks;
			return;
		}
		int dx = target.posX - posX;
		int dy = (target.posY - target.height / 2) - posY;
		hitCount++;
		if ((MathUtil.abs(dx) < 10 && MathUtil.abs(dy) < 10) || hitCount > lifeTicks) {
			tickCount = lifeTicks;
			return;
		}
		int i1 = MathUtil.angleOf(dx, dy);
		if (Math.abs(i1 - angle) < 90 || dx * dx + dy * dy > 4096) {
			if (Math.abs(i1 - angle) < 15) {
				angle = i1;
			} else if (i1 - angle >= 0 && i1 - angle < 180 || i1 - angle < -180) {
				angle = MathUtil.normalizeAngle(angle + 15);
			} else {
				angle = MathUtil.normalizeAngle(angle - 15);
			}
		}
		// Speeds up by 3096 per call in the last third of the lifetime until scale reaches 8192;
		// with lifeTicks 30 that starts at tick 21.
		if (tickCount > lifeTicks * 2 / 3 && scale < 8192) {
			scale += 3096;
		}
		stepX = (scale * MathUtil.cos(angle)) >> 10;
		stepY = (scale * MathUtil.sin(angle)) >> 10;
		int j1 = dx + stepX;
		posX += j1 >> 10;
		j1 &= 0x3ff;
		int k1 = dy + stepY;
		posY += k1 >> 10;
		k1 &= 0x3ff;
	}

	/**
	 * Particle form of homeStep: the particle's age stands in for tickCount, lifeTime for
	 * lifeTicks, moveCount for hitCount and speedScale for scale, and i is the age at which it
	 * starts to move.
	 */
	public void homeParticle(int i, GameCharacter character, LightningEffect vecEff) {
		if (vecEff == null) {
			return;
		}
		if (vecEff.age < i) {
			return;
		}
		if (character == null || character.dead || vecEff.age >= vecEff.lifeTime
				|| !character.active) {
			// age set to lifeTime marks this particle as done, using the same stop rules as homeStep.
			vecEff.age = vecEff.lifeTime;
			return;
		}
		int dx = character.posX - vecEff.x;
		int dy = (character.posY - character.height / 2) - vecEff.y;
		vecEff.moveCount++;
		if ((MathUtil.abs(dx) < 10 && MathUtil.abs(dy) < 10) || vecEff.moveCount > vecEff.lifeTime) {
			vecEff.age = vecEff.lifeTime;
			return;
		}
		int i1 = MathUtil.angleOf(dx, dy);
		if (Math.abs(i1 - vecEff.angle) < 90 || dx * dx + dy * dy > 4096) {
			if (Math.abs(i1 - vecEff.angle) < 15) {
				vecEff.angle = i1;
			} else if (i1 - vecEff.angle >= 0 && i1 - vecEff.angle < 180 || i1 - vecEff.angle < -180) {
				vecEff.angle = MathUtil.normalizeAngle(vecEff.angle + 15);
			} else {
				vecEff.angle = MathUtil.normalizeAngle(vecEff.angle - 15);
			}
		}
		if (vecEff.age > vecEff.lifeTime * 2 / 3 && vecEff.speedScale < 8192) {
			vecEff.speedScale += 3096;
		}
		vecEff.velX = (vecEff.speedScale * MathUtil.cos(vecEff.angle)) >> 10;
		vecEff.velY = (vecEff.speedScale * MathUtil.sin(vecEff.angle)) >> 10;
		int j1 = dx + vecEff.velX;
		vecEff.x += j1 >> 10;
		j1 &= 0x3ff;
		int k1 = dy + vecEff.velY;
		vecEff.y += k1 >> 10;
		k1 &= 0x3ff;
	}

	/**
	 * Before tick k, the effect shows its idle pose: direction index 12 (angle 0) for an owner
	 * facing 0, else 0 (angle 180). After that, each axis moves by its velocity and snaps onto (i,
	 * j) when less than one step remains. Within speed of the point on both axes and with l >= 0,
	 * effect l is spawned at the target's mid-height followed by onComplete. With no target, it is
	 * spawned once at the effect's own position, only while ended is true, which is then cleared.
	 */
	public void moveToward(int i, int j, int k, int l) {
		if (tickCount < k) {
			if (owner.direction == 0) {
				angleIndex = toDirectionIndex(0);
			} else {
				angleIndex = toDirectionIndex(180);
			}
			return;
		}
		angleIndex = baseAngle;
		if (MathUtil.abs(posX - i) < MathUtil.abs(velX)) {
			posX = i;
			velX = 0;
		} else {
			posX += velX;
		}
		if (MathUtil.abs(posY - j) < MathUtil.abs(velY)) {
			posY = j;
			velY = 0;
		} else {
			posY += velY;
		}
		if (MathUtil.abs(posX - i) < MathUtil.abs(speed) && MathUtil.abs(posY - j) < MathUtil.abs(speed) && l >= 0) {
			if (target != null) {
				GameScreen.spawnEffect(l, target.posX, target.posY - target.height / 2, 0, 0);
				onComplete();
			} else if (ended) {
				ended = false;
				GameScreen.spawnEffect(l, posX, posY, 0, 0);
			}
		}
	}

	/**
	 * Particle form of moveToward: before age k the particle shows the owner's idle direction,
	 * then it moves toward its own targetX/targetY. x snaps to the argument i and y to targetY.
	 * Effect l is spawned at the target while the particle is within its decay value on both axes,
	 * given that l >= 0 and target is set.
	 */
	public void moveParticle(int i, int j, int k, int l, LightningEffect vecEff) {
		if (vecEff == null) {
			return;
		}
		if (vecEff.age < k) {
			if (owner.direction == 0) {
				vecEff.frame = toDirectionIndex(0);
			} else {
				vecEff.frame = toDirectionIndex(180);
			}
		} else {
			vecEff.frame = 0;
			if (MathUtil.abs(vecEff.x - vecEff.targetX) < MathUtil.abs(vecEff.velX)) {
				vecEff.x = i;
				vecEff.velX = 0;
			} else {
				vecEff.x += vecEff.velX;
			}
			if (MathUtil.abs(vecEff.y - vecEff.targetY) < MathUtil.abs(vecEff.velY)) {
				vecEff.y = vecEff.targetY;
				vecEff.velY = 0;
			} else {
				vecEff.y += vecEff.velY;
			}
			if (MathUtil.abs(vecEff.x - vecEff.targetX) < MathUtil.abs(vecEff.decay)
					&& MathUtil.abs(vecEff.y - vecEff.targetY) < MathUtil.abs(vecEff.decay)
					&& l >= 0 && target != null) {
				GameScreen.spawnEffect(l, target.posX, target.posY - target.height / 2, 0, 0);
			}
		}
	}

	// Moves toward the point, snapping onto it when the remaining distance is below one step.
	public void moveClamped(int x, int y) {
		if (tickCount < startTick) {
			return;
		}
		// An axis with zero velocity jumps straight to the given coordinate.
		if (MathUtil.abs(velX) > 0) {
			if (MathUtil.abs(posX - x) < MathUtil.abs(velX)) {
				posX = x;
				velX = 0;
			} else {
				posX += velX;
			}
		} else {
			posX = x;
			velX = 0;
		}
		if (MathUtil.abs(velY) > 0) {
			if (MathUtil.abs(posY - y) < MathUtil.abs(velY)) {
				posY = y;
				velY = 0;
			} else {
				posY += velY;
			}
		} else {
			posY = y;
			velY = 0;
		}
	}

	/**
	 * Moves a particle along x only, once its age reaches its delay, snapping onto targetX when
	 * less than one step remains or when it has no x velocity.
	 */
	public void moveParticleX(int i, LightningEffect vecEff) {
		if (vecEff == null || vecEff.age < vecEff.delay) {
			return;
		}
		if (MathUtil.abs(vecEff.velX) > 0) {
			if (MathUtil.abs(vecEff.x - vecEff.targetX) < MathUtil.abs(vecEff.velX)) {
				vecEff.x = vecEff.targetX;
				vecEff.velX = 0;
			} else {
				vecEff.x += vecEff.velX;
			}
		} else {
			vecEff.x = vecEff.targetX;
			vecEff.velX = 0;
		}
	}

	/**
	 * Aims at the character's mid-height, which is also stored in targetX/targetY, or at the
	 * stored target when the character is null. facingA is 2 when the target lies to the left and
	 * 0 otherwise, with facingB the opposite. i becomes speed and must be non-zero, because
	 * computeDelta divides by it.
	 */
	public void setupTarget(int i, GameCharacter character) {
		speed = i;
		int j;
		int k;
		if (character != null) {
			j = character.posX - posX;
			k = (character.posY - character.height / 2) - posY;
			targetX = character.posX;
			targetY = character.posY - character.height / 2;
		} else {
			j = targetX - posX;
			k = targetY - posY;
		}
		if (posX > targetX) {
			facingA = 2;
			facingB = 0;
		} else {
			facingA = 0;
			facingB = 2;
		}
		angleIndex = toDirectionIndex(MathUtil.angleOf(j, k));
		// Saved so moveToward and moveTowardTarget can restore the travel direction after the idle
		// pose.
		baseAngle = angleIndex;
		computeDelta(j, k);
	}

	/**
	 * Particle form of setupTarget: sets align by which side the target is on, sets the direction
	 * frame only when flag is set, and leaves the velocity to computeVelocity with speed i.
	 */
	public LightningEffect setTargetForParticle(int i, GameCharacter character, boolean flag, LightningEffect vecEff) {
		if (vecEff == null) {
			return vecEff;
		}
		int j;
		int k;
		if (character != null) {
			j = character.posX - vecEff.x;
			k = (character.posY - character.height / 2) - vecEff.y;
			vecEff.targetX = character.posX;
			vecEff.targetY = character.posY - character.height / 2;
		} else {
			j = vecEff.targetX - vecEff.x;
			k = vecEff.targetY - vecEff.y;
		}
		if (vecEff.x > vecEff.targetX) {
			vecEff.align = 2;
		} else {
			vecEff.align = 0;
		}
		if (flag) {
			vecEff.frame = toDirectionIndex(MathUtil.angleOf(j, k));
		}
		vecEff = computeVelocity(i, j, k, vecEff);
		return vecEff;
	}

	/**
	 * Per-step velocity from the delta (i, j) and speed: steps = length / speed (at least 1). When
	 * an axis step truncates to 0 while its delta is smaller than the step count, it becomes ±1 so
	 * that axis still moves. With speed 10, dx 5 and length 100 there are 10 steps, so 5/10 = 0
	 * becomes 1. A zero delta still ends at 0, because the final clamp caps each step at its whole
	 * delta.
	 */
	public void computeDelta(int i, int j) {
		int k = GameCharacter.length(i, j) / speed;
		if (k == 0) {
			k = 1;
		}
		int l = i / k;
		int i1 = j / k;
		if (l == 0 && i < k) {
			if (i < 0) {
				l = -1;
			} else {
				l = 1;
			}
		}
		if (i1 == 0 && j < k) {
			if (j >= 0) {
				i1 = 1;
			} else {
				i1 = -1;
			}
		}
		if (MathUtil.abs(l) > MathUtil.abs(i)) {
			l = i;
		}
		if (MathUtil.abs(i1) > MathUtil.abs(j)) {
			i1 = j;
		}
		velX = l;
		velY = i1;
	}

	/**
	 * Sets velocity toward (j, k) as delta / i per axis, with a zero delta treated as 1 and each
	 * step capped at its delta. velY is then raised to at least 10, so the effect always moves
	 * down by 10 or more per step; from (0, 0) to (50, 20) with i = 5 the result is (10, 10).
	 */
	public void setVelocityTo(int i, int j, int k) {
		int l = 1;
		int i1 = j - posX;
		int j1 = k - posY;
		if (posX > j) {
			facingA = 2;
			facingB = 0;
		} else {
			facingA = 0;
			facingB = 2;
		}
		if (j1 == 0) {
			j1 = 1;
		}
		if (i1 != 0) {
			l = i1;
		}
		int k1 = l / i;
		int l1 = j1 / i;
		if (MathUtil.abs(k1) > MathUtil.abs(l)) {
			k1 = l;
		}
		if (MathUtil.abs(l1) > MathUtil.abs(j1)) {
			l1 = j1;
		}
		if (l1 < 10) {
			l1 = 10;
		}
		velX = k1;
		velY = l1;
	}

	/**
	 * While not ended, draws the body as an ImageBank frame at the offset position and then the
	 * frameSet frame for angleIndex, shifted by drawDx/drawDy. In phase 1 each particle is drawn
	 * the same way with its own offsets, facing, frame and mirror. frameSet must be set whenever
	 * spriteId is not -1.
	 */
	public void drawSelfEffect(Graphics g) {
		if (!ended && spriteId != -1) {
			ImageBank.drawFrame(g, spriteId, posX + offsetX, posY + offsetY, facingA, 0);
			frameSet.drawFrame(angleIndex, posX + drawDx, posY + drawDy, mirror, g);
		}
		if (phase == 1) {
			for (int i = 0; i < particles.size(); i++) {
				LightningEffect vecEff = (LightningEffect) particles.get(i);
				if (spriteId != -1) {
					ImageBank.drawFrame(g, spriteId, vecEff.x + vecEff.dispX, vecEff.y + vecEff.dispY, vecEff.align, 0);
					frameSet.drawFrame(vecEff.frame, vecEff.x + drawDx, vecEff.y + drawDy, vecEff.mirror, g);
				}
			}

		}
	}

	/**
	 * Sprite-cycling effect that flies to targetX/targetY. i is the ImageBank id and word0 is the
	 * effect spawned on arrival. flag makes it fly back to the owner, and flag1 holds the owner
	 * (stopped) until startTick, and again when the flight ends.
	 */
	public void seekStep(int i, short word0, boolean flag, boolean flag1) {
		if (flag1) {
			if (tickCount < startTick) {
				owner.stopped = true;
				return;
			}
			if (flag) {
				owner.stopped = false;
			}
		}
		if (phase == 0) {
			moveClamped(targetX, targetY);
			if (posX == targetX && posY == targetY) {
				GameScreen.spawnEffect(word0, posX, posY, 0, facingA);
				if (flag) {
					// The return target is the owner's position at this moment; later owner
					// movement is not followed.
					setupTarget(15, owner);
				} else {
					ended = true;
					if (flag1) {
						owner.stopped = true;
					}
				}
				particles.clear();
				phase = 1;
			}
		} else if (flag) {
			moveClamped(targetX, targetY);
			if (posX == targetX && posY == targetY) {
				ended = true;
				if (flag1) {
					owner.stopped = true;
				}
			}
		}
		// seqIndex cycles 0..7 through the facing tables, so angleIndex = seqIndex/2 runs 0..3.
		if (seqIndex > dirTableA.length - 1) {
			seqIndex = 0;
		}
		if (owner.direction == 0) {
			facingA = dirTableA[seqIndex];
		} else {
			facingA = dirTableB[seqIndex];
		}
		offsetX = offsetTable[facingA][0];
		offsetY = offsetTable[facingA][1];
		mirror = owner.direction;
		spriteId = i;
		angleIndex = seqIndex / 2;
		drawDx = -14;
		drawDy = -7;
		seqIndex++;
		if (ended && particles.size() == 0) {
			onComplete();
		}
	}

	/**
	 * Like seekStep, but arrival also fans out one particle for each sourcePoints entry from index
	 * 1 on. Each particle flies at speed 10 to that actor's mid-height, or, when the actor cannot
	 * be found, to a random height at the screen edge the owner faces. Phase 1 moves these
	 * particles, spawns word0 where each one lands and removes it.
	 */
	public void updateSelfEffect(int i, short word0, boolean flag, boolean flag1) {
		if (flag1) {
			if (tickCount < startTick) {
				owner.stopped = true;
				return;
			}
			if (flag) {
				owner.stopped = false;
			}
		}
		if (phase == 0) {
			moveClamped(targetX, targetY);
			if (posX == targetX && posY == targetY) {
				GameScreen.spawnEffect(word0, posX, posY, 0, facingA);
				if (flag) {
					setupTarget(15, owner);
				} else {
					ended = true;
				}
				particles.clear();
				for (int l = 1; l < sourcePoints.size(); l++) {
					ActorState flEff = (ActorState) sourcePoints.get(l);
					GameCharacter billChar = GameCharacter.findActor(flEff.id, flEff.type);
					LightningEffect vecEff = new LightningEffect();
					vecEff.x = posX;
					vecEff.y = posY;
					if (billChar != null) {
						vecEff = setTargetForParticle(10, billChar, false, vecEff);
					} else {
						if (owner.direction == 0) {
							vecEff.targetX = GameScreen.camera.x + GameManager.screenWidth;
						} else {
							vecEff.targetX = GameScreen.camera.x;
						}
						vecEff.targetY = MathUtil.randomInRange(GameScreen.camera.y, GameScreen.camera.y + GameManager.screenHeight);
						vecEff = setTargetForParticle(10, null, false, vecEff);
					}
					particles.add(vecEff);
				}

				phase = 1;
			}
		} else {
			for (int i1 = 0; i1 < particles.size(); i1++) {
				LightningEffect vecEff1 = (LightningEffect) particles.get(i1);
				vecEff1.moveTo(vecEff1.targetX, vecEff1.targetY);
				if (vecEff1.x == vecEff1.targetX && vecEff1.y == vecEff1.targetY) {
					GameScreen.spawnEffect(word0, vecEff1.x, vecEff1.y, 0, facingA);
					// break ends this frame's particle pass after a removal, so the particles
					// after it wait until the next call.
					particles.removeAt(i1);
					break;
				}
				if (vecEff1.seq > dirTableA.length - 1) {
					vecEff1.seq = 0;
				}
				byte byte0;
				if (owner.direction == 0) {
					byte0 = dirTableA[vecEff1.seq];
				} else {
					byte0 = dirTableB[vecEff1.seq];
				}
				vecEff1.align = byte0;
				vecEff1.dispX = offsetTable[byte0][0];
				vecEff1.dispY = offsetTable[byte0][1];
				vecEff1.mirror = owner.direction;
				vecEff1.frame = vecEff1.seq / 2;
				vecEff1.seq++;
			}

			if (flag) {
				moveClamped(targetX, targetY);
				if (posX == targetX && posY == targetY) {
					// ended is set only by the call that stops the owner.
					if (!owner.stopped) {
						owner.stopped = true;
						ended = true;
					}
				}
			}
		}
		if (seqIndex > dirTableA.length - 1) {
			seqIndex = 0;
		}
		if (owner.direction == 0) {
			facingA = dirTableA[seqIndex];
		} else {
			facingA = dirTableB[seqIndex];
		}
		offsetX = offsetTable[facingA][0];
		offsetY = offsetTable[facingA][1];
		mirror = owner.direction;
		spriteId = i;
		angleIndex = seqIndex / 2;
		drawDx = -14;
		drawDy = -7;
		seqIndex++;
		if (ended && particles.size() == 0) {
			onComplete();
		}
	}

	/**
	 * The first call pins the anchor to (i, j); a coordinate of exactly 0 is re-pinned on each
	 * call. Every third tick a column of frame 0 is stacked upward from the anchor, j /
	 * frameHeight + 1 frames tall. Every seventh tick the scene background blink is toggled, and
	 * on tick 10 effect 29 is spawned at the anchor if it lies within GameManager.bounds.
	 */
	public void drawGlow(Graphics g, SpriteSheet frameSet, int i, int j) {
		if (anchorX == 0 || anchorY == 0) {
			anchorX = i;
			anchorY = j;
		}
		if (tickCount % 3 == 0) {
			for (int l = 0; l < j / frameSet.frameHeight + 1; l++) {
				frameSet.drawFromStart(0, anchorX, anchorY - frameSet.frameHeight / 2
						- frameSet.frameHeight * l, 0, 3, g);
			}

		}
		if (tickCount % 7 == 0) {
			SceneBackground.toggleBlink();
		}
		if (tickCount == 10 && GameManager.bounds.contains(anchorX, anchorY)) {
			GameScreen.spawnEffect(29, anchorX, anchorY, 0, facingA);
		}
	}

	/**
	 * Starts a bar at the character's x, with the top at the camera's y and the left screen edge
	 * at the camera's x.
	 */
	public void initBar(GameCharacter character) {
		startXRef = curX = character.posX;
		startYRef = baseX = GameScreen.camera.y;
		originX = GameScreen.camera.x;
	}

	/**
	 * Widens the bar by screenWidth / i per call: the first call makes it 20 wide around the
	 * start, then it grows leftward while staying centred on the start, and once the left edge
	 * passes the screen's left edge it grows rightward until it reaches the right edge. With width
	 * 240, i = 8, start 150 and camera x 0, it goes 140/20, 110/80, 80/140, 50/200, then 20/260
	 * clipped to -20.
	 */
	public void updateHeight(int i) {
		if (curX == startXRef) {
			curX -= 10;
			widthOff = 20;
		} else if (curX > originX) {
			curX -= GameManager.screenWidth / i;
			widthOff = MathUtil.abs(curX - startXRef) * 2;
			if (curX + widthOff > originX + GameManager.screenWidth) {
				curX -= curX + widthOff - (originX + GameManager.screenWidth);
			}
		} else if (curX + widthOff < originX + GameManager.screenWidth) {
			widthOff += GameManager.screenWidth / i;
		}
	}

	public void drawBar(Graphics g) {
		g.setColor(-789515);
		// Covers from the camera top down by a full screen height below it.
		g.fillRect(curX, startYRef, widthOff, baseX + GameManager.screenHeight);
	}

	/**
	 * Fires particles from the character's position (x1000) with headings of 240..270 degrees, or
	 * 90..120 for direction 0, and decay 10. x uses sin and y uses cos of the heading. The loop
	 * bound is drawn again on every pass, so the count settles within the range one step at a
	 * time.
	 */
	public void spawnBurst(GameCharacter character) {
		for (int i = 0; i < MathUtil.randomInRange(25, 30); i++) {
			LightningEffect vecEff = new LightningEffect();
			vecEff.x = character.posX * 1000;
			vecEff.y = character.posY * 1000;
			vecEff.speed = character.direction != 0 ? MathUtil.randomInRange(240, 270) : MathUtil.randomInRange(90, 120);
			vecEff.decay = 10;
			vecEff.velX = MathUtil.sin(vecEff.speed) * vecEff.decay;
			vecEff.velY = MathUtil.cos(vecEff.speed) * vecEff.decay;
			vecEff.lifeTime = MathUtil.randomInRange(30, 50);
			particles.add(vecEff);
		}

	}

	/**
	 * Moves particles 0..aliveCount only, so the burst is released gradually: aliveCount grows by
	 * one every fifth call as tickMod cycles 0..4. Each particle's decay falls by one per call
	 * down to 0, and its velocity is recomputed from heading and decay every fourth age, which
	 * slows it. Particles older than lifeTime are removed, and aliveCount drops with them.
	 */
	public void updateParticles() {
		int i = 0;
		do {
			if (i >= particles.size()) {
				break;
			}
			LightningEffect vecEff = (LightningEffect) particles.get(i);
			vecEff.advance();
			if (vecEff.decay > 0) {
				vecEff.decay--;
			}
			if (vecEff.age % 4 == 0) {
				vecEff.velX = MathUtil.sin(vecEff.speed) * vecEff.decay;
				vecEff.velY = MathUtil.cos(vecEff.speed) * vecEff.decay;
			}
			if (vecEff.age > vecEff.lifeTime) {
				particles.removeAt(i);
				i--;
				aliveCount--;
			}
			if (i >= aliveCount) {
				if (tickMod == 4) {
					tickMod = 0;
					aliveCount++;
				} else {
					tickMod++;
				}
				break;
			}
			i++;
		} while (true);
	}

	/**
	 * Draws the same released range as updateParticles, with one frame per six ticks of age.
	 */
	public void drawParticlesOf(Graphics g, SpriteSheet frameSet) {
		for (int i = 0; i < particles.size(); i++) {
			LightningEffect vecEff = (LightningEffect) particles.get(i);
			frameSet.drawFromStart(vecEff.age / 6, vecEff.x / 1000, vecEff.y / 1000, 0, 33, g);
			if (i >= aliveCount) {
				break;
			}
		}

	}

	/**
	 * Adds one particle at the character's position (x1000) with heading i and decay 7.
	 */
	public void spawnAround(GameCharacter character, int i) {
		LightningEffect vecEff = new LightningEffect();
		vecEff.x = character.posX * 1000;
		vecEff.y = character.posY * 1000;
		vecEff.decay = 7;
		vecEff.velX = MathUtil.sin(i) * vecEff.decay;
		vecEff.velY = MathUtil.cos(i) * vecEff.decay;
		vecEff.speed = i;
		particles.add(vecEff);
	}

	/**
	 * Each call lowers decay by one and recomputes only the vertical speed, so the horizontal
	 * speed stays as spawned. A particle is removed, and effect 105 spawned at its pixel position,
	 * once that position lies within GameManager.bounds; finished is set when none are left.
	 */
	public void updateSparks() {
		for (int i = 0; i < particles.size(); i++) {
			LightningEffect vecEff = (LightningEffect) particles.get(i);
			vecEff.advance();
			vecEff.decay--;
			vecEff.velY = MathUtil.cos(vecEff.speed) * vecEff.decay;
			if (GameManager.bounds.contains(vecEff.x / 1000, vecEff.y / 1000)) {
				GameScreen.spawnEffect(105, vecEff.x / 1000, vecEff.y / 1000, 0, facingB);
				particles.removeAt(i);
				i--;
			}
		}

		if (particles.size() == 0) {
			finished = true;
		}
	}

	public void drawRingOf(Graphics g, SpriteSheet frameSet) {
		for (int i = 0; i < particles.size(); i++) {
			LightningEffect vecEff = (LightningEffect) particles.get(i);
			frameSet.drawFromStart(vecEff.age % frameSet.frameCount, vecEff.x / 1000, vecEff.y / 1000, 0, 33, g);
		}

	}

	/**
	 * Aims at the actor of sourcePoints[targetIndex] at speed i and moves the index on;
	 * targetIndex must be below sourcePoints.size(). The idle direction comes from the owner for
	 * the first hop; for later hops it comes from prevTarget as it stood before this call, or from
	 * the owner when that is null. prevTarget then becomes the owner or the actor of the previous
	 * entry.
	 */
	public void advanceTarget(int i) {
		ActorState flEff = (ActorState) sourcePoints.get(targetIndex);
		GameCharacter billChar = GameCharacter.findActor(flEff.id, flEff.type);
		setupTarget(i, billChar);
		if (targetIndex == 0) {
			if (owner.direction == 0) {
				idleAngle = toDirectionIndex(0);
			} else {
				idleAngle = toDirectionIndex(180);
			}
			prevTarget = owner;
		} else {
			if ((prevTarget != null ? prevTarget : owner).direction == 0) {
				idleAngle = toDirectionIndex(0);
			} else {
				idleAngle = toDirectionIndex(180);
			}
			flEff = (ActorState) sourcePoints.get(targetIndex - 1);
			prevTarget = GameCharacter.findActor(flEff.id, flEff.type);
		}
		target = billChar;
		targetIndex++;
	}

	/**
	 * Chain form of moveToward: an axis snaps once it is within speed of the point, and arrival
	 * means reaching (i, j) exactly. On arrival, effect l is spawned at the current target, and
	 * the effect hops to the next sourcePoints entry at the same speed or, after the last one,
	 * calls onComplete.
	 */
	public void moveTowardTarget(int i, int j, int k, int l) {
		if (tickCount < k) {
			angleIndex = idleAngle;
			return;
		}
		angleIndex = baseAngle;
		if (MathUtil.abs(posX - i) < speed) {
			posX = i;
			velX = 0;
		} else {
			posX += velX;
		}
		if (MathUtil.abs(posY - j) < speed) {
			posY = j;
			velY = 0;
		} else {
			posY += velY;
		}
		if (posX == i && posY == j) {
			if (target != null && l >= 0) {
				GameScreen.spawnEffect(l, target.posX, target.posY - target.height / 2, 0, 0);
			}
			if (targetIndex < sourcePoints.size()) {
				advanceTarget(speed);
			} else {
				onComplete();
			}
		}
	}

	public void onSourceAdded(ActorState flEff) {
	}

	public void onLoad(ObjectList objectList) {
	}

	public void onTargetAdded(ActorState flEff) {
	}

	// Damage hooks of SkillEffect, which calls them from onComplete and its update steps.
	public void reapDead() {
	}

	public void applyHits(ActorState flEff) {
	}

	public void applyDamage(ActorState flEff) {
	}

	public void applyDamageAll(ObjectList objectList) {
	}

	/**
	 * Aims at the actor of the first sourcePoints entry, which must exist.
	 */
	public void setupSelfTarget(int i, GameCharacter character) {
		ActorState flEff = (ActorState) sourcePoints.get(0);
		GameCharacter billChar = GameCharacter.findActor(flEff.id, flEff.type);
		setupTarget(i, billChar);
		target = billChar;
	}

	/**
	 * Prepares a half ring between (i, j) and (k, l), centred on their midpoint with radius
	 * halfDist. speed becomes the point count: 15 when halfDist is over 90, 5 when under 40,
	 * otherwise 10. headDir is -1 when the start lies right of the end, else 1. From (0, 0) to
	 * (100, 0), halfDist is 50, giving 10 points around (50, 0).
	 */
	public void initLine(int i, int j, int k, int l) {
		int i1 = k - i;
		int j1 = l - j;
		halfDist = GameCharacter.length(i1, j1) / 2;
		speed = 10;
		if (MathUtil.abs(halfDist) > 90) {
			speed = 15;
		} else if (MathUtil.abs(halfDist) < 40) {
			speed = 5;
		}
		if (i > k) {
			facingA = 2;
			facingB = 0;
			headDir = -1;
		} else {
			facingA = 0;
			facingB = 2;
			headDir = 1;
		}
		int k1 = MathUtil.angleOf(i1, j1);
		angleIndex = toDirectionIndex(k1);
		initRing(i1 / 2 + i, j1 / 2 + j, k1);
	}

	/**
	 * angleStep = 180 / segments spreads the points over half a circle, starting at 360 minus the
	 * line's angle; segments must be non-zero.
	 */
	private void initRing(int i, int j, int k) {
		centerX = i;
		centerY = j;
		segments = speed;
		startAngle = 360 - k;
		angleStep = 180 / segments;
		pointsX = new int[segments];
		pointsY = new int[segments];
		layoutRing();
	}

	/**
	 * Draws each ring point as a 2x2 box with a line to the centre and its index beside it.
	 */
	public void drawRing(Graphics g) {
		g.setColor(-11063742);
		for (int i = 0; i < pointsX.length; i++) {
			g.drawRect(pointsX[i], pointsY[i], 2, 2);
			g.drawLine(pointsX[i], pointsY[i], centerX, centerY);
			Font.primary.drawString(g, i + "", pointsX[i], pointsY[i], 0);
		}

	}

	/**
	 * The offsets are taken as magnitudes and then signed by quadrant, so angles below 180 land
	 * above the centre (smaller y) and angles from 90 to 270 land to its left. Each point advances
	 * the angle by angleStep in the headDir direction.
	 */
	private void layoutRing() {
		for (int i = 0; i < pointsX.length; i++) {
			int j = MathUtil.abs((halfDist * MathUtil.cos(startAngle)) / 1024);
			int k = MathUtil.abs((halfDist * MathUtil.sin(startAngle)) / 1024);
			if (startAngle < 90) {
				pointsX[i] = centerX + j;
				pointsY[i] = centerY - k;
			} else if (startAngle >= 90 && startAngle < 180) {
				pointsX[i] = centerX - j;
				pointsY[i] = centerY - k;
			} else if (startAngle >= 180 && startAngle < 270) {
				pointsX[i] = centerX - j;
				pointsY[i] = centerY + k;
			} else {
				pointsX[i] = centerX + j;
				pointsY[i] = centerY + k;
			}
			startAngle = MathUtil.normalizeAngle(startAngle + angleStep * headDir);
		}

	}

	/**
	 * Lays out count points on a full circle of radius l around (j, k), starting at 360 - i1 and
	 * stepping 360 / count degrees, so count 6 gives 60 degree steps; count must be non-zero.
	 */
	public void initOrbit(int i, int j, int k, int l, int i1) {
		centerX2 = j;
		centerY2 = k;
		count = i;
		radius2 = l;
		startAngle2 = 360 - i1;
		angleStep2 = 360 / count;
		pointsX2 = new int[count];
		pointsY2 = new int[count];
		layoutOrbit();
	}

	/**
	 * Same debug-style drawing as drawRing, for the orbit points.
	 */
	public void drawOrbit(Graphics g) {
		g.setColor(-12311500);
		for (int i = 0; i < pointsX2.length; i++) {
			g.drawRect(pointsX2[i], pointsY2[i], 2, 2);
			g.drawLine(pointsX2[i], pointsY2[i], centerX2, centerY2);
			Font.secondary.drawString(g, i + "", pointsX2[i], pointsY2[i], 0);
		}

	}

	private void layoutOrbit() {
		for (int i = 0; i < pointsX2.length; i++) {
			int j = MathUtil.abs((radius2 * MathUtil.cos(startAngle2)) / 1024);
			int k = MathUtil.abs((radius2 * MathUtil.sin(startAngle2)) / 1024);
			if (startAngle2 < 90) {
				pointsX2[i] = centerX2 + j;
				pointsY2[i] = centerY2 - k;
			} else if (startAngle2 >= 90 && startAngle2 < 180) {
				pointsX2[i] = centerX2 - j;
				pointsY2[i] = centerY2 - k;
			} else if (startAngle2 >= 180 && startAngle2 < 270) {
				pointsX2[i] = centerX2 - j;
				pointsY2[i] = centerY2 + k;
			} else {
				pointsX2[i] = centerX2 + j;
				pointsY2[i] = centerY2 + k;
			}
			// headDir is set by initLine, or by SkillEffect before initOrbit. If it is still 0,
			// every point lands on the start angle.
			startAngle2 = MathUtil.normalizeAngle(startAngle2 + angleStep2 * headDir);
		}

	}

	/**
	 * Aims from (j, k) toward (l, i1) at speed i. Facing compares the start x with the stored
	 * targetX, not with l.
	 */
	public void initSpread(int i, int j, int k, int l, int i1) {
		speed = i;
		int j1 = l - j;
		int k1 = i1 - k;
		if (j > targetX) {
			facingA = 2;
			facingB = 0;
		} else {
			facingA = 0;
			facingB = 2;
		}
		int l1 = MathUtil.angleOf(j1, k1);
		angleIndex = toDirectionIndex(l1);
		baseAngle = angleIndex;
		computeSpread(l1, j1, k1);
	}

	/**
	 * Works out per-step values from the delta, as computeDelta does; velX and velY themselves
	 * come from the angle i and speed. speed must be non-zero.
	 */
	public void computeSpread(int i, int j, int k) {
		int l = GameCharacter.length(j, k) / speed;
		if (l == 0) {
			l = 1;
		}
		int i1 = j / l;
		int j1 = k / l;
		if (i1 == 0 && j < l) {
			if (j < 0) {
				i1 = -1;
			} else {
				i1 = 1;
			}
		}
		if (j1 == 0 && k < l) {
			if (k >= 0) {
				j1 = 1;
			} else {
				j1 = -1;
			}
		}
		if (MathUtil.abs(i1) > MathUtil.abs(j)) {
			i1 = j;
		}
		if (MathUtil.abs(j1) > MathUtil.abs(k)) {
			j1 = k;
		}
		// Horizontal speed follows the given angle, vertical speed a fixed 45 degree climb.
		int l1 = (MathUtil.cos(MathUtil.normalizeAngle(i)) * speed) >> 10;
		int i2 = -((MathUtil.sin(MathUtil.normalizeAngle(45)) * speed) >> 10);
		velX = l1;
		velY = i2;
	}

	/**
	 * Arc step: while x is left of i the y velocity is applied as is (upward when negative), and
	 * from x = i on its magnitude is added, so the path turns downward; with velY -7, y falls 7
	 * per step before i and rises 7 after.
	 */
	public void advanceX(int i) {
		posX += velX;
		if (posX < i) {
			posY += velY;
		} else {
			posY += MathUtil.abs(velY);
		}
	}

	/**
	 * speed is a launch speed that drops by one per call until it reaches 0. While it is positive,
	 * particles whose age has reached startTick - 2 take their heading (their speed field) times
	 * speed as velocity, every particle advances, and idleAngle records the tick. Once speed
	 * reaches 0, particles stop and count frames every two ticks from that recorded tick;
	 * onComplete is called once the frame reaches frameSetA's frame count, so frameSetA must be
	 * set.
	 */
	public void updateCooldown() {
		for (int i = 0; i < particles.size(); i++) {
			LightningEffect vecEff = (LightningEffect) particles.get(i);
			if (vecEff.age >= startTick - 2 && speed != 0) {
				vecEff.velX = MathUtil.cos(vecEff.speed) * speed;
				vecEff.velY = -(MathUtil.sin(vecEff.speed) * speed);
			}
			if (speed != 0) {
				vecEff.advance();
				idleAngle = tickCount;
			} else if (speed == 0) {
				vecEff.frame = (tickCount - idleAngle) / 2;
				vecEff.velX = 0;
				vecEff.velY = 0;
				if (vecEff.frame >= frameSetA.frameCount) {
					onComplete();
				}
			}
		}

		speed--;
		if (speed < 0) {
			speed = 0;
		}
	}

	/**
	 * Emits k particles from the effect's position (x1000) with headings 0, j/(k-1), 2j/(k-1), and
	 * so on, evenly across 0..j degrees, each moving at speed i with y pointing up. j = 180 and k
	 * = 5 give 0, 45, 90, 135 and 180. k = 1 divides by zero after the first particle.
	 */
	public void spawnChain(int i, int j, int k) {
		speed = i;
		int l = 0;
		int i1 = 0;
		do {
			if (i1 >= k) {
				return;
			}
			LightningEffect vecEff = new LightningEffect(posX * 1000, posY * 1000, l);
			vecEff.velX = MathUtil.cos(vecEff.speed) * speed;
			vecEff.velY = -(MathUtil.sin(vecEff.speed) * speed);
			vecEff.lifeTime = lifeTicks;
			vecEff.frame = 0;
			particles.add(vecEff);
			l += j / (k - 1);
			i1++;
		} while (true);
	}

	byte[] dirTableA;
	byte[] dirTableB;
	byte[][] offsetTable;
	int cycle;
	int lastIndex;
	boolean holdFlag;
	int extraCount;
	public int hitCount;
	/**
	 * Step in the 0..7 facing cycle of seekStep/updateSelfEffect.
	 */
	int seqIndex;
	/**
	 * 0 while flying out, 1 after arrival.
	 */
	int phase;
	public int sequence = -1;
	public int counter = 0;
	public int param = 0;
	public int segments;
	public int headDir;
	public int count;
	public boolean done = false;
	public boolean extraFlag;
	public boolean toggleFlag = false;
	/**
	 * Main particles: bolt path points, burst particles or fanned-out projectiles, depending on
	 * which methods the effect uses.
	 */
	public ObjectList particles = new ObjectList("EffectSkill VecEff");
	/**
	 * Trail points for drawTail, or bolt branch points for drawBolt.
	 */
	public ObjectList trailPoints = new ObjectList("EffectSkill VecSubEff");
	/**
	 * ActorState records of the characters the effect acts on; their order is the order
	 * advanceTarget visits them.
	 */
	public ObjectList sourcePoints = new ObjectList("vec_ObjBeFire");
	/**
	 * Direction index for each 15 degree sector used by toDirectionIndex; the indices run downward
	 * as the angle grows.
	 */
	public byte angleTable[] = {
			12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 
			2, 1, 0, 23, 22, 21, 20, 19, 18, 17, 
			16, 15, 14, 13
	};
	/**
	 * Frame group per direction index, scaled and offset in drawWithStartTick.
	 */
	public byte frameMap[] = {
			0, 0, 2, 1, 1, 2, 0, 0, 2, 1, 
			1, 2, 0, 0, 2, 1, 1, 2, 0, 0, 
			2, 1, 1, 2
	};
	/**
	 * Value per direction index passed to drawFromStart as its fourth argument in
	 * drawWithStartTick.
	 */
	public byte frameRows[] = {
			2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 
			5, 1, 0, 0, 0, 0, 0, 7, 6, 6, 
			6, 6, 6, 2
	};
	public int centerX;
	public int centerY;
	public int startAngle;
	public int angleStep;
	/**
	 * Ring points written by layoutRing and drawn by drawRing.
	 */
	public int pointsX[];
	public int pointsY[];
	public int radius2;
	public int centerX2;
	public int centerY2;
	public int startAngle2;
	public int angleStep2;
	/**
	 * Orbit points written by layoutOrbit and drawn by drawOrbit.
	 */
	public int pointsX2[];
	public int pointsY2[];
}
