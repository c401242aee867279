/*
 * Flying companion that trails the player, drives the HUD lock and a portrait bubble, and swoops
 * onto a target when a skill request arrives. Each update first sets GameHud.hudLocked from the
 * shared cooldownEnd, adopts GameScreen.player as followTarget and rebuilds a missing bubble from
 * image2. It then follows the player, flies to creatures held in children, runs moveToAttack when
 * engaged, or, once dead, flies off toward the camera origin. Children are updated and painted
 * through this monster and are dropped once removed. setSpeech turns a damage amount into a
 * single-entry skill sent for a player.
 */
package game.entity;

import app.battle.GameHud;
import app.battle.GameScreen;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.skill.Skill;
import app.ui.Strings;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;
import app.util.ObjectList;

public class FollowerMonster extends Monster {
    /**
     * Value passed to findTemplate to choose the template this monster copies.
     */
    short spawnDelay = 21;
    public ObjectList children = new ObjectList();
    public Image image2;
    public String[] names;
    public String[] lines;
    int savedIndex = 0;
    /**
     * Shared by all instances: each constructor sets it 2000 ms past GameManager.lastTimeMillis,
     * and update locks the HUD once that moment has passed.
     */
    public static long cooldownEnd;

    /**
     * Serial, variant, name and hp come from the template, and the rank is fixed at 2. A non-null
     * portrait gets a bubble in mode 5, and followFocusTarget then empties children and the
     * player's buff icons.
     */
    public FollowerMonster(int instanceId, int mapX, int mapY, Image portrait) {
        super(instanceId, mapX, mapY);
        this.image2 = portrait;
        MonsterInfo template = findTemplate(spawnDelay);
        templateId = (short) template.serial;
        monsterRank = 2;
        moveType = template.variant;
        name = template.name;
        moving = false;
        frameTable = MonsterInfo.tableFor(moveType);
        slotCount = MonsterInfo.slotCounts[moveType];
        setDirection(0);
        height = -1;
        width = -1;
        speed = getKind();
        hp = template.value;
        maxHp = hp;
        speed = 10;
        dead = false;
        falling = false;
        climbing = false;
        jumping = false;
        engaged = false;
        moveMode = -1;
        if (portrait != null) {
            setInfo(Strings.EMPTY_TEXT, portrait, 5);
        }
        followFocusTarget();
        cooldownEnd = GameManager.lastTimeMillis + 2000L;
    }

    /**
     * Saves the bubble's line index so that the rebuilt bubble resumes on the same line. A null
     * image changes nothing beyond saving that index.
     */
    public void setImage(Image newImg) {
        if (bubble != null) {
            savedIndex = bubble.lineIndex;
        }
        if (newImg != null) {
            followFocusTarget();
            image2 = newImg;
            setInfo(Strings.EMPTY_TEXT, image2, 3);
            if (bubble != null) {
                bubble.setLine(savedIndex);
            }
        }
    }

    @Override
    public void update() {
        int dx;
        int dy;

        // The difference test locks the HUD only after cooldownEnd has passed. With cooldownEnd at
        // 5000, a frame at 5001 locks it and a frame at 5000 unlocks it.
        if (GameManager.lastTimeMillis - FollowerMonster.cooldownEnd > 0L) {
            GameHud.hudLocked = true;
        } else {
            GameHud.hudLocked = false;
        }
        if (GameScreen.player != null) {
            followTarget = GameScreen.player;
        }
        if (bubble == null && image2 != null) {
            setInfo(Strings.EMPTY_TEXT, image2, 3);
            if (bubble != null) {
                bubble.setLine(savedIndex);
            }
        }
        super.update();
        if (!dead) {
            if (!engaged) {
                if (children.size() == 0) {
                    face(GameScreen.player, this);
                    // initX/initY are reused as the follow point: 20 px behind or ahead of the
                    // player by direction, at head height. For example, a player at x 100 with
                    // direction 0 gives 80.
                    initX = GameScreen.player.posX + (direction == 0 ? -20 : 20);
                    initY = GameScreen.player.posY - GameScreen.player.height;
                    // Within 30 px it steps gently onto the follow point. Farther away it keeps a
                    // 30 px gap at one more than the player's speed, so it can catch up.
                    if (MathUtil.abs(posX - GameScreen.player.posX) < 30) {
                        speed = 2;
                        flyWander(initX, initY, speed);
                    } else {
                        flyFollow(GameScreen.player, 30, GameScreen.player.speed + 1);
                    }
                } else {
                    // With creatures in children it flies at speed 5 toward the first one once
                    // that creature has stopped moving. Within 5 px on x of a victim that is not
                    // yet hunting, it halts in state 2 and makes the victim follow it upward at
                    // velY -10. It then marks the victim hunting so the capture is not repeated,
                    // and sends the victim's id, cut to a byte, through sendCaptcha.
                    speed = 5;
                    for (int i = 0; i < children.size(); i++) {
                        Creature victim = (Creature) children.get(0);
                        if (victim.velX == 0 && victim.velY == 0) {
                            targetX = victim.posX;
                            targetY = victim.posY;
                            dx = targetX - posX;
                            dy = targetY - posY;
                            setVelocityTowards(dx, dy, speed);
                            face(victim, this);
                            if (MathUtil.abs(dx) < 5 && !victim.hunting) {
                                setState(2, 90);
                                targetX = posX;
                                targetY = posY;
                                velX = 0;
                                velY = 0;
                                victim.followTarget = this;
                                victim.velY = -10;
                                victim.hunting = true;
                                CommandSender.getInstance().sendCaptcha((byte) victim.id);
                            }
                        }
                    }
                }
            } else {
                moveToAttack();
            }
        } else {
            // When dead it flies at speed 7 to 10 px past the camera origin on each axis, dropping
            // the portrait and hiding the bubble once. Only on exact arrival does it lock the HUD
            // and clear the player's currentActor.
            speed = 7;
            targetX = GameScreen.camera.x + 10;
            targetY = GameScreen.camera.y + 10;
            dx = targetX - posX;
            dy = targetY - posY;
            setDirection(2);
            if (image2 != null) {
                image2 = null;
                setInfo(Strings.HIDE_TEXT, null, 0);
                followFocusTarget();
            }
            if (dx == 0 && dy == 0) {
                GameHud.hudLocked = true;
                GameScreen.player.currentActor = null;
            } else {
                setVelocityTowards(dx, dy, speed);
            }
        }
        // Stepping i back after a removal keeps the next child from being skipped. After death,
        // any child at rest is set hunting.
        for (int i = 0; i < children.size(); i++) {
            Creature child = (Creature) children.get(i);
            if (child.removed) {
                children.remove(child);
                i--;
            } else {
                child.update();
                if (dead && child.velX == 0 && child.velY == 0) {
                    child.hunting = true;
                }
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        if (bubble != null && bubble.lines != null) {
            bubble.paint(g);
        }
        super.paint(g);
        for (int i = 0; i < children.size(); i++) {
            ((Creature) children.get(i)).paint(g);
        }
    }

    @Override
    public void onOverlayDone(Skill skill, ObjectList targetList) {
        onIdle();
    }

    /**
     * Unlike the ground monsters it starts no cast here. It enters state 2 with moveMode 0 and
     * places home at a random signed 10 to 20 px offset from followTarget on each axis, so
     * followTarget must be set. It also clears the buff icons and shows DONE_TEXT.
     */
    @Override
    public void onIdle() {
        if (chaser != null && chaser.skill != null
                && chaser.targetList != null) {
            setState(2, 91);
            fireList = chaser.targetList;
            moveMode = 0;
            chaser = null;
            engaged = true;
            moving = true;
            homeX = followTarget.posX + MathUtil.randomSignedInRange(10, 20);
            homeY = followTarget.posY + MathUtil.randomSignedInRange(10, 20);
            Player.buffIcons.clear();
            setInfo(Strings.DONE_TEXT, null, 0);
        }
    }

    /**
     * While moving it walks toward the follow target, and within 20 px on both axes it fires the
     * skill with linkedId 48 and stops. With no follow target, dx and dy stay 0, so it fires at
     * once. After that, each call sets state 1 and resets.
     */
    private void moveToAttack() {
        if (moving) {
            if (state != 2) {
                setState(2, 92);
            }
            int dx = 0;
            int dy = 0;
            if (followTarget != null) {
                dx = followTarget.posX - posX;
                dy = followTarget.posY - posY;
                walkTowards(followTarget.posX, followTarget.posY, followTarget.width, followTarget.height, 50, 50, followTarget.speed + 3, 5, false);
            }
            if (MathUtil.abs(dx) < 20 && MathUtil.abs(dy) < 20) {
                skill.linkedId = 48;
                GameScreen.spawnItem(skill, this, fireList);
                moving = false;
            }
        } else {
            setState(1, 93);
            int dx = homeX - posX;
            reset();
        }
    }

    /**
     * For a non-null player it marks the hit and sends one ActorState whose remaining value is hp
     * minus amount; 30 damage on 100 hp records 70. The entry goes out under a skill with id 0 and
     * linkedId 48.
     */
    public void setSpeech(Player player, int amount) {
        GameHud.hudLocked = false;
        children.clear();
        if (player != null) {
            ObjectList list = new ObjectList();
            ActorState info = new ActorState(player.id, player.type);
            player.markHit();
            info.setDamage(amount, player.hp - amount);
            list.add(info);
            Skill lg = new Skill((short) 0);
            lg.linkedId = 48;
            sendSkill(lg, list);
        }
    }

    /**
     * Called from the constructor, from setImage and when the portrait is dropped at death; it
     * also clears the shared Player.buffIcons.
     */
    public void followFocusTarget() {
        children.clear();
        Player.buffIcons.clear();
    }
}
