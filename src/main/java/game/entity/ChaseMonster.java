/*
 * Ground monster that, after the base update, either roams near its spawn column or runs an attack
 * once a skill request arrives. onIdle, also reached through onOverlayDone, consumes the pending
 * chaser request, starts the cast and sets engaged and moving. From then on each update goes
 * through updateChatCounters, where moveMode 0 walks to the target before striking and moveMode 1
 * strikes in place. Both paths spawn the skill through GameScreen.spawnItem during state 2 and
 * then clear moving.
 */
package game.entity;

import app.battle.GameScreen;
import app.game.GameManager;
import app.skill.Skill;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;

public class ChaseMonster extends Monster {
    /**
     * Variant indexes MonsterInfo.slotCounts, so it must be in range. An hp of 0 or less starts
     * the monster dead.
     */
    public ChaseMonster(short serial, int instanceId, byte kind, byte variant, String name,
            int mapX, int mapY, int maxHp, int hp, short speed, short level) {
        super(instanceId, mapX, mapY);
        this.templateId = serial;
        this.monsterRank = kind;
        this.moveType = variant;
        this.name = name;
        this.level = level;
        moving = false;
        frameTable = MonsterInfo.tableFor(variant);
        slotCount = MonsterInfo.slotCounts[variant];
        setDirection(0);
        height = -1;
        width = -1;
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
        moveJitter = MathUtil.randomInRange(50, 150);
    }

    /**
     * Frame period of the random turn for idle zero-type monsters. It is used as a modulus, so it
     * must not be 0.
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

    /**
     * When not engaged and not stopped, the move type picks the behaviour; when engaged, control
     * goes to the attack sequence instead. Water is checked on every call.
     */
    private void followFocusTarget() {
        int mode = 0;
        // Marked variants never chase; they are pinned to initX instead.
        if (!MonsterInfo.isMarked(this.moveType) && followTarget != null) {
            face(followTarget, this);
        }
        if (!engaged && !stopped) {
            if (MonsterInfo.isActive(this.moveType)) {
                wander(initX, speed);
                checkWallCollision(posX, posY, width, height);
            } else if (MonsterInfo.isZero(this.moveType)) {
                // Walks back when 10 px or more from initX and stops within 2 px. Between 3 and 9
                // px the current velocity is left as it is.
                if (MathUtil.abs(posX - initX) >= 10) {
                    wander(initX, speed);
                } else if (MathUtil.abs(posX - initX) <= 2) {
                    velX = 0;
                }
                if (followTarget == null && !isBusy() && GameManager.frameCounter % moveJitter == 0) {
                    // Every moveJitter frames with no target it flips direction: 2 becomes 0 and
                    // anything else becomes 2. With moveJitter 80 this happens at frameCounter 0,
                    // 80 and 160.
                    setDirection(direction != 2 ? 2 : mode);
                }
            } else if (MonsterInfo.isMarked(this.moveType)) {
                posX = initX;
            }
            checkGround();
            if (state == 6) {
                animateFall();
            }
        } else {
            updateChatCounters();
        }
        checkWater();
    }

    @Override
    public void onOverlayDone(Skill skill, ObjectList targetList) {
        onIdle();
    }

    /**
     * Needs both a skill and a target list on chaser. Clearing chaser makes each request start one
     * cast, and home is the spot where the cast began.
     */
    @Override
    public void onIdle() {
        if (chaser != null && chaser.skill != null
                && chaser.targetList != null) {
            frame = 0;
            fireList = chaser.targetList;
            beginCast(chaser.target, chaser.skill);
            chaser = null;
            engaged = true;
            moving = true;
            homeX = posX;
            homeY = posY;
        }
    }

    private void updateChatCounters() {
        if (moveMode == 0) {
            moveToAttack();
        } else if (moveMode == 1) {
            idleOrReturn();
        }
    }

    /**
     * The first moving tick records home, guarded by isHurt. After striking, once the animation
     * ends it enters state 1 and walks home, snapping there within 10 px or when walkTowards
     * returns false; it then goes to state 0 and calls reset.
     */
    private void moveToAttack() {
        int dx = 0;
        if (moving) {
            velX = 0;
            velY = 0;
            if (followTarget != null) {
                dx = followTarget.posX - posX;
            }
            if (!isHurt) {
                isHurt = true;
                homeX = posX;
                homeY = posY;
            }
            if (state != 2) {
                // Only the x distance counts, and the target y passed is the monster's own, so the
                // chase stays on its row. With no followTarget it never reaches state 2.
                if (followTarget != null && (MathUtil.abs(dx) < 10 || !walkTowards(followTarget.posX, posY, followTarget.width, followTarget.height, 100, 100, followTarget.speed + 2, 5, true))) {
                    velX = 0;
                    velY = 0;
                    setState(2, 99);
                    frame = 0;
                }
            } else if (frame >= 3) {
                GameScreen.spawnItem(skill, this, fireList);
                moving = false;
                isHurt = false;
            }
        } else {
            if (frame >= frameTable[state].length - 1) {
                setState(1, 100);
                isHurt = true;
            }
            dx = homeX - posX;
            if (isHurt && (MathUtil.abs(dx) < 10 || !walkTowards(homeX, homeY, 1, 1, 100, 100, speed, 8, true))) {
                posX = homeX;
                posY = homeY;
                isHurt = false;
                setState(0, 101);
                reset();
            }
        }

    }

    /**
     * Strike-in-place path: the first moving tick enters state 2 and records home, and the skill
     * fires once frame passes 1. Later, the last frame of the current animation returns it to
     * state 0 and reset.
     */
    private void idleOrReturn() {
        if (moving) {
            velX = 0;
            velY = 0;
            if (state != 2) {
                setState(2, 102);
                homeX = posX;
                homeY = posY;
            }
            if (frame > 1) {
                GameScreen.spawnItem(skill, this, fireList);
                moving = false;
            }
        } else {
            if (frame >= frameTable[state].length - 1) {
                setState(0, 103);
                reset();
            }

        }
    }
}
