package game.entity;

import app.battle.GameScreen;
import app.game.GameManager;
import app.skill.Skill;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;

/**
 * Monster whose idle movement depends on MonsterInfo flags for its variant. A cast engages it into
 * an attack.
 */
public class ChaseMonster extends Monster {
    public ChaseMonster(short serial, int instanceId, byte kind, byte variant, String name,
            int mapX, int mapY, int maxHp, int hp, short speed, short level) {
        super(instanceId, mapX, mapY);
        this.serial = serial;
        this.kind = kind;
        this.variant = variant;
        this.name = name;
        this.level = level;
        pathing = false;
        frameTable = MonsterInfo.tableFor(variant);
        slotCount = MonsterInfo.slotCounts[variant];
        setMode(0);
        height = -1;
        width = -1;
        moveSpeed = getKind();
        this.maxHp = maxHp;
        this.hp = hp;
        this.speed = speed;
        if (this.hp > 0) {
            dead = false;
        } else {
            dead = true;
        }
        falling = false;
        climbing = false;
        jumping = false;
        engaged = false;
        moveMode = -1;
        // Gives each instance its own turning period, so idle monsters do not turn around in step.
        moveJitter = MathUtil.randomInRange(50, 150);
    }

    /**
     * Java runs the field initializer before the constructor body, so the random value set there
     * is kept.
     */
    int moveJitter = 0;

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }

    @Override
    public void update() {
        super.update();
        if (!dead) {
            followFocusTarget();
        }
    }

    private void followFocusTarget() {
        int mode = 0;
        // Marked variants never chase; they are pinned to spawnX instead.
        if (!MonsterInfo.isMarked(this.variant) && followTarget != null) {
            chase(followTarget, this);
        }
        if (!engaged && !stuck) {
            if (MonsterInfo.isActive(this.variant)) {
                walkToward(spawnX, speed);
                clampToBounds(posX, posY, width, height);
            } else if (MonsterInfo.isZero(this.variant)) {
                // It walks back from 10 px away and stops within 2 px. Between those it keeps its
                // current velX, which avoids jitter near spawn.
                if (MathUtil.abs(posX - spawnX) >= 10) {
                    walkToward(spawnX, moveSpeed);
                } else if (MathUtil.abs(posX - spawnX) <= 2) {
                    velX = 0;
                }
                if (followTarget == null && !isBusy() && GameManager.frameCounter % moveJitter == 0) {
                    setMode(direction != 2 ? 2 : mode);
                }
            } else if (MonsterInfo.isMarked(this.variant)) {
                posX = spawnX;
            }
            updateAnimation();
            if (state == 6) {
                resetFrames();
            }
        } else {
            updateChatCounters();
        }
        // Physics runs every tick, whether or not the monster is engaged.
        updatePhysics();
    }

    @Override
    public void onOverlayDone(Skill skill, ObjectList targetList) {
        onIdle();
    }

    @Override
    public void onIdle() {
        if (pendingCast != null && pendingCast.data != null
                && pendingCast.target != null) {
            frame = 0;
            target = pendingCast.target;
            beginCast(pendingCast.kind, pendingCast.data);
            pendingCast = null;
            engaged = true;
            moving = true;
            destX = posX;
            destY = posY;
        }
    }

    private void updateChatCounters() {
        if (moveMode == 0) {
            moveToTarget();
        } else if (moveMode == 1) {
            idleOrReturn();
        }
    }

    private void moveToTarget() {
        int dx = 0;
        if (moving) {
            velX = 0;
            velY = 0;
            if (followTarget != null) {
                dx = followTarget.posX - posX;
            }
            if (!arrived) {
                arrived = true;
                destX = posX;
                destY = posY;
            }
            if (state != 2) {
                // Only horizontal distance is checked, and the hit test uses the monster's own y.
                if (followTarget != null && (MathUtil.abs(dx) < 10 || !checkHit(followTarget.posX, posY, followTarget.width, followTarget.height, 100, 100, followTarget.moveSpeed + 2, 5, true))) {
                    velX = 0;
                    velY = 0;
                    setAnimation(2, 99);
                    frame = 0;
                }
            } else if (frame >= 3) {
                GameScreen.spawnItem(skill, this, target);
                moving = false;
                arrived = false;
            }
        } else {
            if (frame >= frameTable[state].length - 1) {
                setAnimation(1, 100);
                arrived = true;
            }
            dx = destX - posX;
            if (arrived && (MathUtil.abs(dx) < 10 || !checkHit(destX, destY, 1, 1, 100, 100, moveSpeed, 8, true))) {
                posX = destX;
                posY = destY;
                arrived = false;
                setAnimation(0, 101);
                reset();
            }
        }

    }

    private void idleOrReturn() {
        if (moving) {
            velX = 0;
            velY = 0;
            if (state != 2) {
                setAnimation(2, 102);
                destX = posX;
                destY = posY;
            }
            if (frame > 1) {
                GameScreen.spawnItem(skill, this, target);
                moving = false;
            }
        } else {
            if (frame >= frameTable[state].length - 1) {
                setAnimation(0, 103);
                reset();
            }

        }
    }
}
