package game.entity;

import app.battle.GameScreen;
import app.skill.Skill;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;

/**
 * Monster that wanders around its spawn or home until a cast engages it, then attacks and settles
 * back.
 */
public class PatrolMonster extends Monster {
    public PatrolMonster(short serial, int instanceId, byte kind, byte variant, String name,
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
        this.speed =speed;
        // A monster built with hp 0 or less starts out dead.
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
    }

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
        if (followTarget != null) {
            chase(followTarget, this);
        }
        if (!engaged) {
            startWalk(speed);
            if (stuck) {
                // no movement while stuck
            } else if (!hasHome) {
                // Within 30 px on both axes it steps straight to spawn. Farther away it uses
                // moveTo and also makes spawn the target.
                if (MathUtil.abs(posX - spawnX) <= 30 && MathUtil.abs(posY - spawnY) <= 30) {
                    moveToward(spawnX, spawnY, speed);
                } else {
                    moveTo(spawnX, spawnY, 3, 100, 100, 5);
                    targetX = spawnX;
                    targetY = spawnY;
                }
            } else if (posY != homeY) {
                moveTo(homeX, homeY, 3, 100, 15, 7);
            } else {
                moveToward(homeX, homeY, 10);
            }
            updateAnimation();
        } else {
            updateChatCounters();
        }
    }

    @Override
    public void onOverlayDone(Skill skill, ObjectList targetList) {
        onIdle();
    }

    @Override
    public void onIdle() {
        if (pendingCast != null && pendingCast.data != null && pendingCast.target != null) {
            target = pendingCast.target;
            beginCast(pendingCast.kind, pendingCast.data);
            pendingCast = null;
            engaged = true;
            moving = true;
            // Storing the current position makes the monster return to where it stood when the
            // cast began.
            destX = posX;
            destY = posY;
        }
    }

    private void updateChatCounters() {
        // Only moveMode 0 or 1 do anything while engaged; any other value leaves it idle.
        if (moveMode == 0) {
            walkPatrol();
        } else if (moveMode == 1) {
            idleOrReturn();
        }
    }

    private void walkPatrol() {
        int dx = 0;
        int dy = 0;
        if (!moving) {
            // Enters state 1 once the current animation finishes. It snaps to dest when within 10
            // px or when checkHit returns false.
            if (frame >= frameTable[state].length - 1) {
                setAnimation(1, 95);
                arrived = true;
            }
            dx = destX - posX;
            dy = destY - posY;
            if (arrived && (MathUtil.abs(dx) < 10 && MathUtil.abs(dy) < 10 || !checkHit(destX, destY, 1, 1, 100, 100, moveSpeed, 8, false))) {
                posX = destX;
                posY = destY;
                arrived = false;
                setAnimation(0, 96);
                reset();
            }
        } else {
            velX = 0;
            velY = 0;
            if (followTarget != null) {
                dx = followTarget.posX - posX;
                dy = followTarget.posY - posY;
            }
            // The arrived flag makes this record the start position only on the first moving tick.
            if (!arrived) {
                arrived = true;
                destX = posX;
                destY = posY;
            }
            if (state != 2) {
                // The attack animation starts only when near the target or when checkHit returns
                // false. The skill fires from frame 1 of state 2.
                if (followTarget != null && (MathUtil.abs(dx) < 10 && MathUtil.abs(dy) < 10 || !checkHit(followTarget.posX, followTarget.posY, followTarget.width, followTarget.height, 100, 100, followTarget.moveSpeed + 2, 5, false))) {
                    velX = 0;
                    velY = 0;
                    setAnimation(2, 94);
                    frame = 0;
                }

            } else if (frame >= 1) {
                GameScreen.spawnItem(skill, this, target);
                moving = false;
                arrived = false;
            }
        }
    }

    private void idleOrReturn() {
        if (!moving) {
            if (frame >= frameTable[state].length - 1) {
                setAnimation(0, 98);
                reset();
            }
        } else {
            velX = 0;
            velY = 0;
            if (state != 2) {
                setAnimation(2, 97);
                destX = spawnX;
                destY = spawnY;
            }
            // The skill goes out at frame 2 of the attack animation, after dest has been reset to
            // spawn.
            if (frame > 1) {
                GameScreen.spawnItem(skill, this, target);
                moving = false;
            }
        }
    }
}
