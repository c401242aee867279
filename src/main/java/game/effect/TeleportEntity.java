package game.effect;

import app.battle.GameScreen;
import app.game.GameManager;
import app.protocol2.CommandDispatcher;
import app.ui.SpriteSheet;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.GameCharacter;
import game.entity.PlayerHero;
import game.entity.QuestMonster;

// Teleport effect: a carrier sprite flies to a character and carries a stand-in
// copy of it away (mode 0), or brings the stand-in in and sets it down (mode 1).
// Kinds 0 and 1 use a PlayerHero stand-in, kind 2 a QuestMonster stand-in kept in its own list.
public class TeleportEntity {
    public static final byte POS_LEFT = 0;
    public static final byte POS_RIGHT = 1;
    /**
     * Mode values read by the constructor and update(): STATE_IDLE (0) carries the character away,
     * STATE_WALK (1) brings it in and sets it down at its recorded position.
     */
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_WALK = 1;
    public static final byte STATE_RUN = 2;
    public static final byte STATE_FALL = 3;
    public static final byte KIND_NONE = 0;
    public static final byte KIND_ONE = 1;
    public static final byte KIND_TWO = 2;
    /**
     * Sprite sheets shared by every effect; update() returns early while the sheet for the
     * effect's kind is null, so an effect does not move until its sheet is loaded.
     */
    public static SpriteSheet fallSprite;
    public static SpriteSheet glowSprite;
    public static SpriteSheet walkSprite;
    public static SpriteSheet flySprite;
    public static Image world;
    /**
     * Effects of kinds 0 and 1; the constructor first removes any earlier entry for the same owner
     * id from here.
     */
    public static ObjectList teleports = new ObjectList("vTeleport");
    /**
     * Kind 2 effects; once this list holds more than 10 entries, new kind 2 carriers get speed 9
     * instead of 7.
     */
    public static ObjectList teleportsGodbird = new ObjectList("vTeleport_GODBIRD");


    public byte facing = 0;
    public byte kind = 0;
    public boolean finished = false;
    public boolean playerControlled = false;
    /**
     * Deadline 5000 ms after creation; each phase method compares GameManager.lastTimeMillis
     * against it to end or hand back control even if the carrier never arrives.
     */
    long startTime;
    public int ownerId;
    /**
     * With a null target only kind, facing, mode and the deadline are set. Otherwise the target's
     * id becomes ownerId and the target is hidden and replaced on screen by actor.
     */
    public TeleportEntity(byte kind, byte facing, GameCharacter target, byte mode) {
        this.kind = kind;
        startTime = GameManager.lastTimeMillis + 5000;
        this.facing = facing;
        this.mode = mode;
        if (target != null) {
            this.ownerId = target.id;
            int entityType = kind;
            if (entityType == KIND_TWO) {
                // Clears any earlier effect for this owner from the list matching the kind, so at
                // most one entry per owner stays in that list.
                removeGodbirdByOwner(ownerId);
            } else {
                removeByOwner(ownerId);
            }
            target.hidden = true;
            if (target.isMainPlayer) {
                playerControlled = true;
            }
            sourceActor = target;
            if (entityType == KIND_TWO) {
                actor = QuestMonster.create(target.id, target.serverid, target.posX, target.posY);
            } else {
                actor = new PlayerHero(target.id, target.name, target.job, target.gender, target.posX, target.posY);
                GameCharacter.copyAppearance(actor.name, actor, target);
            }
            actor.dead = sourceActor.dead;
            actor.pkType = -1;
            actor.noCollision = false;
            if (actor.dead) {
                actor.frozen = true;
                int death = (actor.direction == 0) ? POS_LEFT : POS_RIGHT;
                this.facing = (byte) death;
                facing = (byte) death;
            }
            if (mode == STATE_WALK) {
                startX = sourceActor.posX;
                startY = sourceActor.posY;
            }
            // The carrier enters from just off the top of the view: at the camera's left edge when
            // facing left, or 10 px past the right edge, e.g. camera.x 200 and designWidth 240
            // give 450.
            posX = (facing == POS_LEFT) ? GameScreen.camera.x : (GameScreen.camera.x + GameManager.designWidth + 10);
            posY = GameScreen.camera.y - 10;
            speed = 5;
            if (entityType == KIND_TWO) {
                // Kind 2 starts beside the character instead, 40 px to the left when facing left,
                // else 40 px to the right, and flies faster.
                posX = (facing == POS_LEFT) ? (sourceActor.posX - 40) : (sourceActor.posX + 40);
                speed = 7;
                if (teleportsGodbird.size() > 10) {
                    speed = 9;
                }
            }
            // draw transform: 0 when facing left, 2 when facing right
            direction = (facing == POS_LEFT) ? 0 : 2;
            if (kind == KIND_NONE) {
                if (actor.dead) {
                    offsetX = 0;
                    offsetY = 15;
                } else {
                    offsetX = (facing == POS_LEFT) ? 6 : -6;
                    offsetY = Image.heightOf(world.data) - 4;
                }
                if (mode == STATE_IDLE) {
                    targetY = actor.posY;
                    if (!actor.dead) {
                        // Searches for a placement 20–30 px from the actor, on the left when
                        // direction is 2, else on the right. It counts the distance down until the
                        // bounds report a free spot; if none is found the last try is 0, the
                        // actor's own x. E.g. posX 100, direction 2, 25 steps tries 75, 76, and so
                        // on.
                        for (int blockSteps = MathUtil.randomInRange(20, 30); blockSteps >= 0; blockSteps--) {
                            targetX = actor.posX + ((direction == 2) ? -1 : 1) * blockSteps;
                            if (GameManager.bounds.isFree(targetX, targetY)) {
                                break;
                            }
                        }
                        // Keeps the placement inside the map: below 16 becomes 16, past
                        // bounds.right becomes right minus 16.
                        if (targetX < 16) {
                            targetX = 16;
                        }
                        if (targetX > GameManager.bounds.right) {
                            targetX = GameManager.bounds.right - 16;
                        }
                    } else {
                        targetX = actor.posX;
                    }
                    goalX = targetX - offsetX;
                    goalY = targetY - offsetY;
                    returning = false;
                } else if (mode == STATE_WALK) {
                    returning = true;
                    targetX = posX - offsetX;
                    targetY = posY + offsetY + 3;
                    actor.posX = targetX;
                    actor.posY = targetY - 5;
                    if (!actor.dead) {
                        for (int blockSteps = MathUtil.randomInRange(20, 30); blockSteps >= 0; blockSteps--) {
                            // goalX is startX plus offsetX, moved 20–30 px to the right when
                            // direction is 2, else to the left, with the step count lowered while
                            // the free check fails.
                            goalX = startX + offsetX + ((direction == 2) ? 1 : -1) * blockSteps;
                            if (GameManager.bounds.isFree(targetX, targetY)) {
                                break;
                            }
                        }
                    } else {
                        goalX = startX;
                    }
                    goalY = startY - offsetY;
                }
            } else if (kind == KIND_ONE) {
                offsetX = 12;
                offsetY = 25;
                if (mode == STATE_IDLE) {
                    if (actor.dead) {
                        goalX = actor.posX + 10 * ((direction == 2) ? 1 : -1);
                        targetX = actor.posX;
                    } else {
                        goalX = actor.posX + 15 * ((direction == 2) ? -1 : 1);
                        targetX = goalX + offsetX * ((direction == 2) ? -1 : 1);
                    }
                    // Kind 1 carriers stop 30 px below the actor's y; targetY is the actor's own
                    // y.
                    goalY = actor.posY + 30;
                    targetY = actor.posY;
                    returning = false;
                } else if (mode == STATE_WALK) {
                    returning = true;
                    actor.posX = posX + offsetX * ((direction == 2) ? -1 : 1);
                    actor.posY = posY - offsetY + getVerticalOffset();
                    goalX = startX;
                    goalY = startY + 30;
                }
            } else if (kind == KIND_TWO) {
                offsetX = 0;
                offsetY = 0;
                if (mode == STATE_IDLE) {
                    goalX = actor.posX;
                    targetX = actor.posX;
                    goalY = actor.posY - actor.height;
                    targetY = actor.posY;
                    returning = false;
                } else if (mode == STATE_WALK) {
                    returning = true;
                    actor.posX = posX + offsetX * ((direction == 2) ? -1 : 1);
                    actor.posY = posY - offsetY + getVerticalOffset();
                    goalX = startX;
                    goalY = startY - actor.height;
                }
            }
            // Initial velocity toward the first goal at the speed chosen above (5, or 7 or 9 for
            // kind 2).
            setVelocityTo(posX, posY, goalX, goalY, speed);
            // Nothing is animated for a character that is not the main player, not on screen and
            // not forced to draw: the effect ends at once and the real character is restored.
            boolean nearPlayer = target.isMainPlayer || GameScreen.isNearPlayer(target.posX - target.width / 2, target.posY - target.height, target.width, target.height) || target.forceDraw;
            if (!nearPlayer) {
                finishTeleport();
            }
        }
    }

    /**
     * Removes every entry with this owner id; the index steps back after each removal because the
     * next entry shifts into the removed slot.
     */
    public static void removeByOwner(int ownerId) {
        for (int i = 0; i < teleports.size(); i++) {
            TeleportEntity fx = (TeleportEntity) teleports.get(i);
            if (fx != null && fx.ownerId == ownerId) {
                teleports.remove(fx);
                i--;
            }
        }
    }

    public static void removeGodbirdByOwner(int ownerId) {
        for (int i = 0; i < teleportsGodbird.size(); i++) {
            TeleportEntity fx = (TeleportEntity) teleportsGodbird.get(i);
            if (fx != null && fx.ownerId == ownerId) {
                teleportsGodbird.remove(fx);
                i--;
            }
        }
    }

    public static void addTeleport(TeleportEntity entity) {
        teleports.add(entity);
    }

    public static void addGodbirdTeleport(TeleportEntity entity) {
        teleportsGodbird.add(entity);
    }

    public byte mode;

    public int getVerticalOffset() {
        int result = 0;
        if (kind == KIND_NONE || kind == KIND_TWO) {
            if (returning) {
                if (animFrame == 1) {
                    result = -2;
                } else if (animFrame == 2) {
                    result = -2;
                }
            }
        } else if (kind == KIND_ONE) {
            result = -4;
        }
        return result;
    }

    public int frameCount;
    public void render(Graphics g) {
        if (kind == KIND_NONE) {
            fallSprite.drawFromEnd(animFrame, posX, posY + drawOffsetY, direction, 33, g);
            if (actor != null && sourceActor.hidden) {
                actor.paint(g);
                if (!actor.dead) {
                    g.drawImage(world, targetX, targetY, 33);
                }
            }
            // The glow overlay appears only on the last animation frame, the one advanceFrame maps
            // to a 14 px drop.
            if (animFrame == 2) {
                glowSprite.drawFromEnd(0, posX, posY + drawOffsetY, direction, 33, g);
            }
        } else if (kind == KIND_ONE) {
            // Kind 1 cycles its walk sheet from frameCount, one frame per 3 ticks, e.g. frameCount
            // 10 with 4 frames shows frame 3.
            walkSprite.drawFromEnd(frameCount / 3 % walkSprite.frameCount, posX, posY, direction, 33, g);
            if (actor != null && sourceActor.hidden) {
                actor.paint(g);
            }
        } else if (kind == KIND_TWO) {
            flySprite.drawFromEnd(animFrame, posX, posY, direction, 33, g);
            if (actor != null && sourceActor.hidden) {
                actor.paint(g);
            }
        }
    }

    /**
     * Returns 1 when GameManager.bounds exists and reports itself active, else 0.
     */
    public static byte boundsLoaded() {
        return (GameManager.bounds != null && GameManager.bounds.isActive()) ? (byte) 1 : (byte) 0;
    }


    /**
     * Ticks since the current frame sequence started; advanceFrame divides it by 3 to get
     * animFrame.
     */
    int animTick;
    public int animFrame;
    public int reserved;
    public int direction;
    public int posX;
    public int posY;

    // offset between the carrier and the character
    public int offsetX;
    public int offsetY;
    // where the character is placed
    public int targetX;
    public int targetY;

    // carrier movement target
    public int goalX;
    public int goalY;

    // source character's position, set in mode 1
    public int startX;
    public int startY;

    int nextTimeout;
    int waitFrames;
    public int velX;
    public int velY;
    public int speed;
    public int drawOffsetY;
    public GameCharacter actor;
    public GameCharacter sourceActor;
    boolean returning;
    public void update() {
        if (kind == KIND_NONE) {
            if (fallSprite == null) {
                return;
            }
            frameCount++;
            posX += velX;
            posY += velY;
            if (actor != null && sourceActor.hidden && actor.dead) {
                actor.frame = 9;
            }
            switch (mode) {
                case STATE_IDLE:
                    updateApproach();
                    break;
                case STATE_WALK:
                    updateReturn();
                    break;
            }
        } else if (kind == KIND_ONE) {
            if (walkSprite == null) {
                return;
            }
            frameCount++;
            posX += velX;
            posY += velY;
            if (actor != null && sourceActor.hidden) {
                if (!returning) {
                    actor.update();
                }
                if (actor.dead) {
                    actor.frame = 9;
                }
            }
            switch (mode) {
                case STATE_IDLE:
                    updateSlide();
                    break;
                case STATE_WALK:
                    updateHover();
                    break;
            }
        } else if (kind == KIND_TWO) {
            if (flySprite == null) {
                return;
            }
            frameCount++;
            posX += velX;
            posY += velY;
            if (actor != null && sourceActor.hidden) {
                if (!returning) {
                    actor.update();
                }
                if (actor.dead) {
                    actor.frame = 9;
                }
            }
            switch (mode) {
                case STATE_IDLE:
                    updateDescend();
                    break;
                case STATE_WALK:
                    updateAscend();
                    break;
            }
        }
    }

    private void finishTeleport() {
        finished = true;
        velX = 0;
        velY = 0;
        sourceActor.setDirection(actor.direction);
        sourceActor.hidden = false;
        sourceActor.frozen = false;
        if (playerControlled) {
            CommandDispatcher.queueMessages = false;
            GameScreen.followPlayer = true;
        }
    }

    private void updateApproach() {
        if (GameManager.lastTimeMillis - startTime > 0) {
            velX = 0;
            velY = 0;
            finished = true;
            if (playerControlled) {
                CommandDispatcher.queueMessages = false;
                GameScreen.followPlayer = true;
            }
        }
        // For the main player, camera follow stays off until the effect is finished, and the map
        // is pinned to the camera every tick.
        if (playerControlled && !finished) {
            GameScreen.followPlayer = false;
        }
        GameScreen.mapX = GameScreen.camera.x;
        GameScreen.mapY = GameScreen.camera.y;
        if (!actor.dead) {
            actor.setDirection(direction);
        }
        if (!returning) {
            moveToward(goalX, goalY);
            if (MathUtil.abs(posX - goalX) <= 5 && MathUtil.abs(posY - goalY) <= 5) {
                velX = 0;
                velY = 0;
                returning = true;
                // Facing right leaves via the left edge, facing left via the right edge.
                goalX = (facing == POS_RIGHT) ? GameScreen.camera.x : (GameScreen.camera.x + GameManager.designWidth);
                goalY = GameScreen.camera.y - 30;
                setVelocityTo(posX, posY, goalX, goalY, speed);
            }
            updateTimer();
            if (!actor.dead) {
                if (MathUtil.abs(actor.posX - targetX) > 5) {
                    actor.targetX = targetX;
                    actor.moveToTarget();
                    actor.setMoveTarget(actor.targetX, actor.targetY);
                } else {
                    actor.posX = targetX;
                    actor.posY = targetY - 5;
                }
            } else {
                actor.posX = targetX;
                actor.posY = targetY;
            }
        } else {
            moveToward(goalX, goalY);
            // Only the vertical distance ends the exit, so the carrier may still be moving
            // sideways when finished is set.
            if (MathUtil.abs(posY - goalY) <= 5) {
                velX = 0;
                velY = 0;
                finished = true;
                if (playerControlled) {
                    CommandDispatcher.queueMessages = false;
                    GameScreen.followPlayer = true;
                }
            } else {
                updateTimerClamped();
                targetX = posX + offsetX;
                targetY = posY + offsetY + getVerticalOffset();
                actor.posX = targetX;
                actor.posY = targetY - 5;
            }
        }
    }

    private void updateReturn() {
        if (GameManager.lastTimeMillis - startTime > 0) {
            sourceActor.setDirection(actor.direction);
            actor.hidden = true;
            sourceActor.hidden = false;
            sourceActor.frozen = false;
        }
        if (returning) {
            actor.setDirection(direction);
            updateTimer();
            moveToward(goalX, goalY);
            targetX = posX + offsetX;
            targetY = posY + offsetY + getVerticalOffset();
            actor.posX = targetX;
            actor.posY = targetY - 5;
            if (MathUtil.abs(posX - goalX) <= 5 && MathUtil.abs(posY - goalY) <= 5) {
                velX = 0;
                velY = 0;
                returning = false;
                goalX = (facing == POS_RIGHT) ? GameScreen.camera.x : (GameScreen.camera.x + GameManager.designWidth);
                goalY = GameScreen.camera.y - 30;
                setVelocityTo(posX, posY, goalX, goalY, speed);
                targetY = startY;
                actor.posY = startY;
                waitFrames = 0;
            }
        } else {
            moveToward(goalX, goalY);
            if (MathUtil.abs(posY - goalY) <= 5) {
                velX = 0;
                velY = 0;
                if (playerControlled) {
                    GameScreen.followPlayer = true;
                }
                // The effect only finishes once the real character has been shown; if it is still
                // hidden the hand-back below keeps running each tick.
                if (!sourceActor.hidden) {
                    finished = true;
                    return;
                }
            }
            updateTimerClamped();
            if (sourceActor.hidden) {
                if (!actor.dead) {
                    if (MathUtil.abs(actor.posX - startX) > 5) {
                        actor.targetX = startX;
                        actor.moveToTarget();
                        actor.setMoveTarget(actor.targetX, actor.targetY);
                    } else {
                        sourceActor.setDirection(actor.direction);
                        actor.hidden = true;
                        sourceActor.hidden = false;
                        sourceActor.frozen = false;
                    }
                } else {
                    waitFrames++;
                    if (waitFrames > 20) {
                        sourceActor.setDirection(actor.direction);
                        actor.hidden = true;
                        sourceActor.hidden = false;
                        sourceActor.frozen = false;
                    }
                }
            }
        }
    }

    private void updateSlide() {
        if (GameManager.lastTimeMillis - startTime > 0) {
            velX = 0;
            velY = 0;
            finished = true;
            if (playerControlled) {
                CommandDispatcher.queueMessages = false;
                GameScreen.followPlayer = true;
            }
        }
        if (playerControlled && !finished) {
            GameScreen.followPlayer = false;
        }
        GameScreen.mapX = GameScreen.camera.x;
        GameScreen.mapY = GameScreen.camera.y;
        if (actor.dead) {
            actor.setDirection(direction);
        }
        if (!returning) {
            moveToward(goalX, goalY);
            if (MathUtil.abs(posX - goalX) <= 5 && MathUtil.abs(posY - goalY) <= 5) {
                boolean readyToLeave = true;
                if (!actor.dead) {
                    if (actor.posX != targetX) {
                        if (MathUtil.abs(actor.posX - targetX) > 5) {
                            actor.targetX = targetX;
                            actor.moveToTarget();
                            actor.setMoveTarget(actor.targetX, actor.targetY);
                            readyToLeave = false;
                        } else {
                            velX = 0;
                            velY = 0;
                            actor.posX = targetX;
                            actor.posY = targetY;
                        }
                    }
                }
                if (readyToLeave) {
                    velX = 0;
                    velY = 0;
                    actor.posX = targetX;
                    actor.posY = targetY;
                    returning = true;
                    goalX = (facing == POS_RIGHT) ? GameScreen.camera.x : (GameScreen.camera.x + GameManager.designWidth);
                    goalY = GameScreen.camera.y - 30;
                    setVelocityTo(posX, posY, goalX, goalY, speed);
                }
            }
        } else {
            moveToward(goalX, goalY);
            if (MathUtil.abs(posY - goalY) <= 5) {
                velX = 0;
                velY = 0;
                finished = true;
                if (playerControlled) {
                    CommandDispatcher.queueMessages = false;
                    GameScreen.followPlayer = true;
                }
            } else {
                actor.posX = posX + offsetX * ((direction == 2) ? -1 : 1);
                actor.posY = posY - offsetY + getVerticalOffset();
            }
        }
    }

    private void updateHover() {
        if (GameManager.lastTimeMillis - startTime > 0) {
            sourceActor.setDirection(actor.direction);
            actor.hidden = true;
            sourceActor.hidden = false;
            sourceActor.frozen = false;
        }
        if (returning) {
            actor.setDirection(direction);
            moveToward(goalX, goalY);
            actor.posX = posX + offsetX * ((direction == 2) ? -1 : 1);
            actor.posY = posY - offsetY + getVerticalOffset();
            if (MathUtil.abs(posX - goalX) <= 5 && MathUtil.abs(posY - goalY) <= 5) {
                velX = 0;
                velY = 0;
                returning = false;
                goalX = (facing == POS_RIGHT) ? GameScreen.camera.x : (GameScreen.camera.x + GameManager.designWidth);
                goalY = GameScreen.camera.y - 30;
                setVelocityTo(posX, posY, goalX, goalY, speed);
                actor.posY = startY;
                waitFrames = 0;
            }
        } else {
            moveToward(goalX, goalY);
            if (MathUtil.abs(posY - goalY) <= 5) {
                velX = 0;
                velY = 0;
                if (playerControlled) {
                    GameScreen.followPlayer = true;
                }
                if (!sourceActor.hidden) {
                    finished = true;
                    return;
                }
            }
            if (sourceActor.hidden) {
                if (!actor.dead) {
                    sourceActor.setDirection(actor.direction);
                    actor.hidden = true;
                    sourceActor.hidden = false;
                    sourceActor.frozen = false;
                } else {
                    waitFrames++;
                    if (waitFrames > 20) {
                        sourceActor.setDirection(actor.direction);
                        actor.hidden = true;
                        sourceActor.hidden = false;
                        sourceActor.frozen = false;
                    }
                }
            }
        }
    }

    private void updateDescend() {
        if (GameManager.lastTimeMillis - startTime > 0) {
            velX = 0;
            velY = 0;
            finished = true;
            if (playerControlled) {
                CommandDispatcher.queueMessages = false;
                GameScreen.followPlayer = true;
            }
        }
        if (playerControlled && !finished) {
            GameScreen.followPlayer = false;
        }
        GameScreen.mapX = GameScreen.camera.x;
        GameScreen.mapY = GameScreen.camera.y;
        if (actor.dead) {
            actor.setDirection(direction);
        }
        if (!returning) {
            moveToward(goalX, goalY);
            updateTimer();
            if (MathUtil.abs(posX - goalX) <= 5 && MathUtil.abs(posY - goalY) <= 5) {
                velX = 0;
                velY = 0;
                actor.posX = targetX;
                actor.posY = targetY;
                returning = true;
                // Facing right ends 40 px to the left of the character, facing left 40 px to its
                // right.
                goalX = (facing == POS_RIGHT) ? (sourceActor.posX - 40) : (sourceActor.posX + 40);
                goalY = GameScreen.camera.y - 30;
                setVelocityTo(posX, posY, goalX, goalY, speed);
            }
        } else {
            moveToward(goalX, goalY);
            if (MathUtil.abs(posY - goalY) <= 5) {
                velX = 0;
                velY = 0;
                finished = true;
                if (playerControlled) {
                    CommandDispatcher.queueMessages = false;
                    GameScreen.followPlayer = true;
                }
            } else {
                updateTimerClamped();
                actor.posX = posX + offsetX * ((direction == 2) ? -1 : 1);
                actor.posY = posY - offsetY + getVerticalOffset() + actor.height;
            }
        }
    }

    private void updateAscend() {
        if (GameManager.lastTimeMillis - startTime > 0) {
            sourceActor.setDirection(actor.direction);
            actor.hidden = true;
            sourceActor.hidden = false;
            sourceActor.frozen = false;
        }
        if (returning) {
            actor.setDirection(direction);
            updateTimer();
            moveToward(goalX, goalY);
            actor.posX = posX + offsetX * ((direction == 2) ? -1 : 1);
            actor.posY = posY - offsetY + getVerticalOffset() + actor.height;
            if (MathUtil.abs(posX - goalX) <= 5 && MathUtil.abs(posY - goalY) <= 5) {
                velX = 0;
                velY = 0;
                returning = false;
                goalX = (facing == POS_RIGHT) ? (sourceActor.posX - 40) : (sourceActor.posX + 40);
                goalY = GameScreen.camera.y - 30;
                setVelocityTo(posX, posY, goalX, goalY, speed);
                actor.posY = startY;
                waitFrames = 0;
            }
        } else {
            moveToward(goalX, goalY);
            if (MathUtil.abs(posY - goalY) <= 5) {
                velX = 0;
                velY = 0;
                if (playerControlled) {
                    GameScreen.followPlayer = true;
                }
                if (!sourceActor.hidden) {
                    finished = true;
                    return;
                }
            }
            updateTimerClamped();
            if (sourceActor.hidden) {
                if (!actor.dead) {
                    sourceActor.setDirection(actor.direction);
                    actor.hidden = true;
                    sourceActor.hidden = false;
                    sourceActor.frozen = false;
                } else {
                    waitFrames++;
                    if (waitFrames > 20) {
                        sourceActor.setDirection(actor.direction);
                        actor.hidden = true;
                        sourceActor.hidden = false;
                        sourceActor.frozen = false;
                    }
                }
            }
        }
    }

    private void resetAnimation() {
        animFrame = 0;
        drawOffsetY = 0;
    }

    /**
     * Steps the fall sprite sequence for all kinds: each frame lasts 3 ticks and sets drawOffsetY
     * to 0, 5 or 14 for frames 0, 1 and later. With 3 frames, ticks 1–2 give frame 0, 3–5 frame 1,
     * 6–8 frame 2, and tick 9 returns false.
     */
    private boolean advanceFrame() {
        int offset = 0;
        boolean hasNext = false;
        animTick++;
        if (animTick / 3 < fallSprite.frameCount) {
            animFrame = animTick / 3 % fallSprite.frameCount;
            if (animFrame == 0) {
                offset = 0;
            } else if (animFrame == 1) {
                offset = 5;
            } else {
                offset = 14;
            }
            drawOffsetY = offset;
            hasNext = true;
        }
        return hasNext;
    }

    /**
     * While frameCount is below nextTimeout the sprite is held at frame 0 as a pause. Then the
     * sequence plays, and when it ends a new 5–10 tick pause is picked and both counters restart.
     * nextTimeout starts at 0, so the first sequence plays at once.
     */
    private void updateTimer() {
        if (frameCount >= nextTimeout) {
            if (!advanceFrame()) {
                nextTimeout = MathUtil.randomInRange(5, 10);
                animTick = 0;
                frameCount = 0;
            }
        } else {
            resetAnimation();
        }
    }

    private void updateTimerClamped() {
        // Same as updateTimer, but a pause longer than 10 ticks is first replaced by a fresh 5–10
        // tick one.
        if (nextTimeout > 10) {
            nextTimeout = MathUtil.randomInRange(5, 10);
        }
        if (frameCount >= nextTimeout) {
            if (!advanceFrame()) {
                nextTimeout = MathUtil.randomInRange(5, 10);
                animTick = 0;
                frameCount = 0;
            }
        } else {
            resetAnimation();
        }
    }

    /**
     * Velocity so the trip takes about length / speed ticks; steps is at least 1 to avoid dividing
     * by zero. If length gives 100 with dx 100 and speed 5, steps is 20 and velX 5.
     */
    public void setVelocityTo(int startX, int startY, int endX, int endY, int speed) {
        this.speed = speed;
        int dx = endX - startX;
        int dy = endY - startY;
        int steps = GameCharacter.length(dx, dy) / speed;
        if (steps == 0) {
            steps = 1;
        }
        int vx = dx / steps;
        int vy = dy / steps;
        // A component that divides down to 0 is raised to a step of 1 in the direction of travel,
        // so a short axis still moves, e.g. dx 3 over 20 steps gives 1.
        if (vx == 0 && dx < steps) {
            vx = (dx < 0) ? -1 : 1;
        }
        if (vy == 0 && dy < steps) {
            vy = (dy < 0) ? -1 : 1;
        }
        // No step may exceed the whole distance on its axis, so dx 0 turns a raised 1 back into 0.
        velX = (MathUtil.abs(vx) > MathUtil.abs(dx)) ? dx : vx;
        velY = (MathUtil.abs(vy) > MathUtil.abs(dy)) ? dy : vy;
    }

    /**
     * Each axis moves independently: when the carrier is within one step of the goal on an axis it
     * is snapped there and that axis's velocity is zeroed. E.g. posX 98, goal 100, velX 5 lands on
     * 100.
     */
    public void moveToward(int gx, int gy) {
        if (MathUtil.abs(posX - gx) <= MathUtil.abs(velX)) {
            posX = gx;
            velX = 0;
        } else {
            posX += velX;
        }

        if (MathUtil.abs(posY - gy) <= MathUtil.abs(velY)) {
            posY = gy;
            velY = 0;
        } else {
            posY += velY;
        }
    }
}
