/*
 * Flying monster that hovers around its spawn point and, when handed a skill request, runs an
 * attack sequence and then returns. update calls followFocusTarget for living monsters. While not
 * engaged, followFocusTarget bobs and drifts back to spawn, or, when agitated, heads for
 * homeX/homeY; once engaged it hands over to updateChatCounters. onIdle, also reached from
 * onOverlayDone, takes the chaser request, starts the cast and records the current position as
 * home. moveMode 0 flies to the target, strikes and flies back, while moveMode 1 strikes in place.
 */
package game.entity;

import app.battle.GameScreen;
import app.skill.Skill;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;

public class PatrolMonster extends Monster {
    /**
     * Variant must index MonsterInfo.slotCounts. An hp of 0 or less starts the monster dead, and
     * the speed argument replaces the getKind value.
     */
    public PatrolMonster(short serial, int instanceId, byte kind, byte variant, String name,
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
        this.speed = getKind();
        this.maxHp = maxHp;
        this.hp = hp;
        this.speed =speed;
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

    /**
     * Faces the follow target whenever one is set, even while engaged. The ground check runs only
     * on the unengaged path.
     */
    private void followFocusTarget() {
        if (followTarget != null) {
            face(followTarget, this);
        }
        if (!engaged) {
            bob(speed);
            if (stopped) {
                // no movement while stuck
            } else if (!agitated) {
                // Within 30 px on both axes it steps straight to spawn. Farther away it uses
                // moveSmooth and also makes spawn the target.
                if (MathUtil.abs(posX - initX) <= 30 && MathUtil.abs(posY - initY) <= 30) {
                    flyWander(initX, initY, speed);
                } else {
                    moveSmooth(initX, initY, 3, 100, 100, 5);
                    targetX = initX;
                    targetY = initY;
                }
            } else if (posY != homeY) {
                moveSmooth(homeX, homeY, 3, 100, 15, 7);
            } else {
                flyWander(homeX, homeY, 10);
            }
            checkGround();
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
        // Only a full request with a skill and a target list is taken. Clearing chaser makes each
        // request run once, and home is the spot where the cast began.
        if (chaser != null && chaser.skill != null && chaser.targetList != null) {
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
            walkPatrol();
        } else if (moveMode == 1) {
            idleOrReturn();
        }
    }

    /**
     * Both axes count here, unlike a row-bound chase. A gap of dx 8, dy 12 is not yet close, so
     * the monster keeps flying toward the target's full position.
     */
    private void walkPatrol() {
        int dx = 0;
        int dy = 0;
        if (!moving) {
            // Enters state 1 once the current animation finishes. It snaps to dest when within 10
            // px or when walkTowards returns false.
            if (frame >= frameTable[state].length - 1) {
                setState(1, 95);
                isHurt = true;
            }
            dx = homeX - posX;
            dy = homeY - posY;
            if (isHurt && (MathUtil.abs(dx) < 10 && MathUtil.abs(dy) < 10 || !walkTowards(homeX, homeY, 1, 1, 100, 100, speed, 8, false))) {
                posX = homeX;
                posY = homeY;
                isHurt = false;
                setState(0, 96);
                reset();
            }
        } else {
            velX = 0;
            velY = 0;
            if (followTarget != null) {
                dx = followTarget.posX - posX;
                dy = followTarget.posY - posY;
            }
            // The isHurt flag makes this record the start position only on the first moving tick.
            if (!isHurt) {
                isHurt = true;
                homeX = posX;
                homeY = posY;
            }
            if (state != 2) {
                // The attack animation starts only when near the target or when walkTowards returns
                // false. The skill fires from frame 1 of state 2.
                if (followTarget != null && (MathUtil.abs(dx) < 10 && MathUtil.abs(dy) < 10 || !walkTowards(followTarget.posX, followTarget.posY, followTarget.width, followTarget.height, 100, 100, followTarget.speed + 2, 5, false))) {
                    velX = 0;
                    velY = 0;
                    setState(2, 94);
                    frame = 0;
                }

            } else if (frame >= 1) {
                GameScreen.spawnItem(skill, this, fireList);
                moving = false;
                isHurt = false;
            }
        }
    }

    /**
     * Strike-in-place path: entering state 2 sets home to the spawn point, and the skill fires
     * once frame passes 1. After that, the last frame of the animation returns it to state 0 and
     * reset.
     */
    private void idleOrReturn() {
        if (!moving) {
            if (frame >= frameTable[state].length - 1) {
                setState(0, 98);
                reset();
            }
        } else {
            velX = 0;
            velY = 0;
            if (state != 2) {
                setState(2, 97);
                homeX = initX;
                homeY = initY;
            }
            if (frame > 1) {
                GameScreen.spawnItem(skill, this, fireList);
                moving = false;
            }
        }
    }
}
