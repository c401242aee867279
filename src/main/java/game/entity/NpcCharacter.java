/*
 * Non-player character that idles, wanders, speaks random lines and opens a talk menu when the
 * player interacts with it. npcType selects both look and movement: type 1 takes six body-part ids
 * from the config string and is drawn by paintCharacter. Type 2 takes a sprite id and frame count
 * and is drawn by paintNpc from a sheet sliced into frameCount rows. Each update looks for a
 * nearby character, lets chooseTalk roll a talk mode on a timer that decides between standing and
 * wandering, and queues a random dialog line every few seconds. onEnter and handleInput route
 * input to tryAttack.
 */
package game.entity;

import app.battle.GameScreen;
import app.data.GameData;
import app.game.GameManager;
import app.ui.ImageFrame;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;

public class NpcCharacter extends GameCharacter {
    /**
     * One list shared by every NPC, created once when the class loads.
     */
    public static ObjectList npcList;

    static {
        ObjectList temp = new ObjectList("MainMonster VecCatalogyNPC");
        NpcCharacter.npcList = temp;
    }

    public short templateId;
    public short headId;
    public boolean talking = false;
    public boolean chatEnabled;
    /**
     * Rerolled by chooseTalk: 0 stands still, while 1 and 2 wander or act according to the type
     * and variant.
     */
    byte talkMode = 0;
    // 1 is boxed and drawn from body parts, 2 is sprite-animated.
    public byte npcType;
    // Walking behaviour of a sprite NPC, and the frame table it uses.
    public byte variant;
    public byte speechMode;
    // Lines the NPC says at random.
    public String[] dialogLines;
    // Name colour passed to paintName and paintCharacter.
    public int bubbleTime;
    public boolean engaged;
    public int extraLevel;
    public boolean canInteract = true;
    // Scripted-scene state: standing still on the ground, turned round, a path, and a countdown
    // between strikes.
    public boolean onGround;
    public boolean turned;
    public ObjectList path;
    public int attackCooldown;
    /**
     * Rows in a type 2 sprite sheet; the image height is divided by it. parseConfig sets 1 when
     * only a template id is given.
     */
    public int frameCount;
    /**
     * Time after which chooseTalk may reroll talkMode.
     */
    long nextChatTime;
    /**
     * Earliest lastTimeMillis at which the next random dialog line may be queued.
     */
    long nextSpeakTime;

    /**
     * Builds a type 2 character with 100 hp and parses config for its looks. The timers are
     * staggered so that NPCs don't act together: the first talk roll comes randomInt(14) hundred
     * ms after creation, and the first line comes 5 to 8 s after it.
     */
    public NpcCharacter(int serverId, int instanceId, byte npcType, byte variant,
            short headId, String name, byte speechMode, String config,
            String[] dialogLines, String initialMessage, String[] idleTexts,
            int mapX, int mapY, boolean chatEnabled) {
        super(instanceId, (byte) 2, name, (byte) 0, (byte) 0, mapX, mapY, 3, 0x10);
        this.serverid = serverId;
        this.npcType = npcType;
        this.variant = variant;
        this.headId = headId;
        this.dialogLines = dialogLines;
        this.talkText = initialMessage;
        this.speechMode = speechMode;
        this.menuLabels = idleTexts;
        setDirection(0);
        velX = 0;
        velY = 0;
        falling = false;
        climbing = false;
        jumping = false;
        engaged = false;
        state = 0;
        maxHp = 100;
        hp = 100;
        level = 0;
        extraLevel = 0;
        speed = getKind();
        parseConfig(config);
        bubbleTime = 5;
        nextChatTime = GameManager.lastTimeMillis + MathUtil.randomInt(14) * 100;
        this.chatEnabled = chatEnabled;
        nextSpeakTime = GameManager.lastTimeMillis + MathUtil.randomInRange(5000, 8000);
    }

    @Override
    public void parseConfig(String data) {
        if (data == null || data.equals("")) {
            return;
        }
        String[] parts = MathUtil.splitString(data, ",", 0);
        if (npcType == 1) {
            short[] config = new short[parts.length];
            int i = 0;
            while (i < parts.length) {
                if (!parts[i].equals("")) {
                    config[i] = Short.parseShort(parts[i]);
                }
                i++;
            }
            if (config.length >= 6) {
                setParts(config[0], config[1], config[2], config[3], config[4], config[5]);
            }
        } else {
            int[] config = new int[parts.length];
            int i = 0;
            while (i < parts.length) {
                if (!parts[i].equals("")) {
                    config[i] = Integer.parseInt(parts[i]);
                }
                i++;
            }
            if (config.length >= 2) {
                templateId = (short) config[0];
                frameCount = config[1];
            } else {
                templateId = (short) config[0];
                frameCount = 1;
            }
            height = 30;
            width = 30;
            frameTable = SpriteTable.tableFor(variant);
            baseOffsetY = -5;
        }
    }

    @Override
    public byte getKind() {
        return 2;
    }

    @Override
    public void update() {
        boolean hasChaseTarget = false;
        // The nearby lookup (3 tiles, skipping type 2, the type this NPC is built with) runs only
        // outside mainTabs and subTabs. Otherwise the last target found is kept.
        if (GameManager.currentHandler != GameManager.mainTabs && GameManager.currentHandler != GameManager.subTabs) {
            followTarget = findNearby(3, (byte) 2);
        }
        super.update();
        chooseTalk();
        // hasChaseTarget only decides whether the NPC turns toward the player: type 1 always does,
        // and type 2 only when it has more than one frame.
        if (npcType == 1) {
            updateAction();
            hasChaseTarget = true;
        } else if (npcType == 2) {
            checkAutoAttack();
            if (frameCount > 1) {
                hasChaseTarget = true;
            }
        }
        if (followTarget != null && followTarget.isMainPlayer) {
            if (hasChaseTarget) {
                face(followTarget, this);
            }
            // A line is picked only once the timer has passed, with no bubble text showing,
            // nothing queued and at least two lines. The next line then waits 4.5 to 7 s.
            if (GameManager.lastTimeMillis - nextSpeakTime > 0L && dialogLines != null && dialogLines.length > 0 && (bubble == null || bubble.lines == null) && speech == null && dialogLines.length > 1) {
                nextSpeakTime = GameManager.lastTimeMillis + MathUtil.randomInRange(4500, 7000);
                speech = dialogLines[MathUtil.randomInRange(0, dialogLines.length)];
            }
        }
        // A talking NPC speaks on the same timer even with no player near, with a 5 to 8 s gap.
        if (talking && GameManager.lastTimeMillis - nextSpeakTime > 0L && dialogLines != null && dialogLines.length > 0 && (bubble == null || bubble.lines == null) && speech == null && dialogLines.length > 1) {
            nextSpeakTime = GameManager.lastTimeMillis + MathUtil.randomInRange(5000, 8000);
            speech = dialogLines[MathUtil.randomInRange(0, dialogLines.length)];
        }
    }

    /**
     * The first living character other than this one, not of excludedType, within tiles tiles on
     * both axes, or null.
     */
    public GameCharacter findNearby(int tiles, byte excludedType) {
        // The range is tileSize times tiles on each axis; with a 24 px tile, 3 tiles gives 72 px.
        int range = GameData.tileSize * tiles;
        for (int i = 0; i < GameScreen.players.size(); i++) {
            GameCharacter other = (GameCharacter) GameScreen.players.get(i);
            if (other != null && other != this && !other.dead && other.type != excludedType
                    && MathUtil.abs(other.posX - posX) <= range && MathUtil.abs(other.posY - posY) <= range) {
                return other;
            }
        }
        return null;
    }

    /**
     * Queues a random line of lines with a chance of chance in 1000 per call, while no bubble is
     * showing and no line is queued. Null or empty lines say nothing.
     */
    public void chatRandom(String[] lines, int chance) {
        if (lines != null && lines.length > 0 && (bubble == null || bubble.lines == null) && speech == null && MathUtil.randomInt(1000) < chance) {
            speech = lines[MathUtil.randomInt(lines.length)];
        }
    }

    /**
     * Advances the animation frame and applies ground, wall and fall handling before moving by the
     * current velocity. The frame is brought back into range later in paintNpc.
     */
    private void checkAutoAttack() {
        frame++;
        checkGround();
        checkWallCollision(posX, posY, width, height);
        if (state == 6) {
            animateFall();
        }
        moveBy(velX, velY);
    }

    public ImageFrame loadImage(short imageIndex) {
        // Group 7 of SpriteCache serves both the body, via templateId, and the overlay head, via
        // headId.
        return SpriteCache.getSpriteEntry((byte) 7, imageIndex, SpriteCache.cacheGroup7000);
    }

    /**
     * Clamps state and frame to the frame table, forces frame 0 for single-frame sheets and sizes
     * the NPC as one sheet row per frame. A 40 by 120 image with frameCount 4 gives a 40 by 30
     * box. Variant 6 ignores the table and cycles a row every 4 global frames. Direction 2 draws
     * mirrored. An exception is logged, and the base paint still runs.
     */
    private void paintNpc(Graphics g) {
        try {
            int mirror = 2;
            int srcY = 0;
            ImageFrame cacheEntry = loadImage(templateId);
            int animRow = state;
            if (animRow > frameTable.length - 1) {
                frame = 0;
                animRow = 0;
            }
            if (frame > frameTable[animRow].length - 1) {
                frame = 0;
            }
            if (frameCount < 2) {
                frame = 0;
            }
            if (cacheEntry.image != null) {
                if (width != Image.widthOf(cacheEntry.image.data)) {
                    width = Image.widthOf(cacheEntry.image.data);
                }
                if (height != Image.heightOf(cacheEntry.image.data) / frameCount) {
                    height = Image.heightOf(cacheEntry.image.data) / frameCount;
                }
                if (GameScreen.isNearPlayer(posX - width / 2, posY - height, width, height) || forceDraw) {
                    srcY = frameTable[animRow][frame];
                    if (variant == 6) {
                        srcY = GameManager.frameCounter / 4 % frameCount;
                    }
                    g.drawRegion(cacheEntry.image, 0, srcY * height, width, height, direction != 2 ? 0 : mirror, drawOffsetX + posX, drawOffsetY + posY, 33);
                    if (serverid == 48) {
                        Font.SMALL.drawString(g, new StringBuilder(String.valueOf(GameManager.bounds.count)).toString(), posX, posY - height + 7, 2);
                    }
                    paintName(g, bubbleTime);
                }
            }
        } catch (Exception e) {
            Log.write("err paint npc:" + frame + ":" + state);
        }
        super.paint(g);
    }

    @Override
    public void paint(Graphics g) {
        // Draws only near the player or when forceDraw is set; npcType values other than 1 and 2
        // draw nothing.
        if (GameScreen.isNearPlayer(posX - width / 2, posY - height, width, height) || forceDraw) {
            if (npcType == 1) {
                paintCharacter(g, bubbleTime);
            } else if (npcType == 2) {
                paintNpc(g);
            }
        }
    }

    @Override
    public void paintOverlay(Graphics g, int x, int y) {
        super.paintOverlay(g, x, y);
        ImageFrame cacheEntry = loadImage(headId);
        if (cacheEntry.image != null) {
            g.drawAt(cacheEntry.image, x, y, 36);
        }
    }

    @Override
    public void onEnter() {
        // Treats entry as act 10 and also clears the first touch-drag flag.
        handleInput(10);
        GameManager.touchDragged[0] = false;
    }

    @Override
    public void handleInput(int act) {
        // Act 10 interacts with the NPC; any other act calls clearAuto on the player.
        if (act == 10) {
            tryAttack();
        } else {
            GameScreen.player.clearAuto();
        }
    }

    @Override
    public void tryAttack() {
        // Interaction needs canInteract, a non-empty GameManager.bounds and type 2. The NPC turns
        // to face the player before the menu opens.
        if (canInteract && !GameManager.bounds.isEmpty() && type == 2) {
            face(GameScreen.player, this);
            openTalkMenu();
        }
    }

    /**
     * Runs only for chat-enabled NPCs outside mainTabs and uiHandler. When nextChatTime passes,
     * rolls below 5 give mode 0, even rolls from 5 up give 1 and odd ones give 2, so a roll of 7
     * gives 2. The next reroll comes randomInRange(5, 6) hundred ms later.
     */
    private void chooseTalk() {
        if (GameManager.currentHandler != GameManager.mainTabs && GameManager.currentHandler != GameManager.uiHandler && chatEnabled) {
            if (GameManager.lastTimeMillis - nextChatTime > 0L) {
                int i = MathUtil.randomInt(10);
                if (i < 5) {
                    talkMode = 0;
                } else if (i % 2 == 0) {
                    talkMode = 1;
                } else {
                    talkMode = 2;
                }
                nextChatTime = GameManager.lastTimeMillis + MathUtil.randomInRange(5, 6) * 100;
            }
            if (npcType == 1) {
                if (talkMode == 0) {
                    stopWander();
                } else {
                    wander(initX, 5);
                }
            } else if (npcType == 2) {
                if (talkMode == 0) {
                    stopWander();
                } else if (variant == 1) {
                    // variant 1 neither walks nor stops
                } else if (variant == 2) {
                    wander(initX, 5);
                } else if (variant == 4) {
                    if (talkMode == 2) {
                        setState(2, 121);
                    } else {
                        wander(initX, 5);
                    }
                } else if (variant == 5) {
                    // Variant 5 is forced into mode 2 while the main player is near. It then holds
                    // state 2 and speaks from TALK_LINES when its timer passes, and a bubble that
                    // is still showing pushes the timer 5 to 8 s out.
                    if (followTarget != null && followTarget.isMainPlayer) {
                        talkMode = 2;
                    }
                    if (talkMode == 2) {
                        if (bubble != null && bubble.lines != null) {
                            nextSpeakTime = GameManager.lastTimeMillis + MathUtil.randomInRange(5000, 8000);
                        } else if (GameManager.lastTimeMillis - nextSpeakTime > 0L && speech == null) {
                            speech = Strings.TALK_LINES[MathUtil.randomInRange(0, Strings.TALK_LINES.length - 1)];
                        }
                        setState(2, 122);
                    } else {
                        wander(initX, 5);
                    }
                } else if (frameCount >= 2 && variant != 6) {
                    wander(initX, 5);
                } else {
                    stopWander();
                }
            }
        }
    }
}
