/*
 * Runs a scripted scene of one hero and eight chase monsters while the game loads and connects,
 * then hands control to the next screen. show() counts the load, flips phase flags by its parity
 * and rebuilds the scene through initView and setupBattle; update() then runs once per frame to
 * send server acks, count idle frames and decide when to leave. With a pending screen the monsters
 * march slot by slot toward the hero and are attacked in range. Without one a percentage gauge
 * eases toward goal until it reaches 100. paint draws one of three scenes chosen by battleOver and
 * showingPlayer, which other code can read through the static fields.
 */
package app.battle;

import app.data.GameData;
import game.effect.TeleportEntity;
import game.effect.TeleportGroup;
import game.entity.ChaseMonster;
import game.entity.GameCharacter;
import game.entity.Monster;
import game.entity.PlayerHero;
import app.game.GameManager;
import app.packet.Account;
import app.protocol2.CommandSender;
import app.protocol2.ServerMessageHandler;
import app.skill.Skill;
import app.ui.DataLoader;
import app.ui.ImageBank;
import app.ui.Interpolator;
import app.ui.SaveQueueWorker;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.MathUtil;
import app.util.SoundManager;

public class BattleScreen extends GameScreen2 {
    /**
     * Separate from GameScreen.player; setupBattle builds it fresh on each show and copies that
     * player's appearance, job skill and dead flag when one exists.
     */
    public static PlayerHero player;
    public static Monster[] monsters = new Monster[8];
    /**
     * One row per monster slot: x in column 0 and y in column 1, filled by layoutMonsterSlots from
     * the hero's position.
     */
    public static int[][] monsterSlots = Log.newIntTable(8, 2);
    public static boolean timedOut;
    public static boolean showingPlayer;
    public static byte stage;
    public static byte loadCount = 0;
    /**
     * While logged in, a notify ack is sent once and this turns false; logging out sets it back so
     * the next login sends it again.
     */
    public static boolean ackPending = true;
    public static boolean ackReceived = false;
    public static boolean ended = true;
    public static boolean battleOver = false;
    /**
     * Eased toward goal by updateGauge, and drawn as a percentage only while goal is above zero.
     */
    public static int gauge;
    public static int goal;
    /**
     * The screen passed to show; when it is non-null, update treats the battle as running and
     * leaves once the timeout conditions hold.
     */
    private GameScreen2 pendingScreen;
    int idleCount;
    long startTime;
    int headerX;
    /**
     * The hero gets this id and monster m gets baseId + m, so the ids run from -999 to -992.
     */
    int baseId = -999;
    /**
     * slotIndex[m] is the slot whose x monster m walks toward; slotCooldown[m] counts frames until
     * it steps one slot lower.
     */
    int[] slotIndex = new int[8];
    int[] slotCooldown = new int[8];
    /**
     * Frames before leaving is allowed; half of it (22) is the interval between slot steps.
     */
    int idleLimit = 44;
    int attackCounter;
    int comboCounter = 0;
    int attackState;
    int offsetY;
    int attackRoll;
    int titleX;
    int titleY;


    public BattleScreen() {
        // A failed image or data load is only printed, and construction goes on with the camera
        // and battle map.
        try {
            ImageBank.loadBigImages();
            DataLoader.load();
        } catch (Exception err) {
            err.printStackTrace();
        }
        camera = new Interpolator();
        GameManager.battleMap.load(0, -1);
        titleX = GameManager.halfWidth;
        titleY = GameManager.screenHeight - 30;
    }

    public void setupBattle() {
        // Tile (25, 16) is the fixed spot; the copy branch below puts the hero back there after
        // copyAppearance.
        player = new PlayerHero(baseId, "pl:" + baseId, (byte) 0, (byte) 0, GameData.tileSize * 25, GameData.tileSize * 16);
        player.setParts((short) 0, (short) 4, (short) 5, (short) 6, (short) 3, (short) 1);
        player.skill = new Skill((short) 0, 25);
        GameScreen.addActor(player);
        if (GameScreen.player != null) {
            GameCharacter.copyAppearance("", player, GameScreen.player);
            player.stop();
            player.posX = GameData.tileSize * 25;
            player.posY = GameData.tileSize * 16;
            player.targetX = player.posX;
            player.targetY = player.posY;
            // Skill by job: 4 gives (3, 100), 3 gives (2, 25), 2 gives (1, 100), any other gives
            // (0, 25).
            if (GameScreen.player.job == 4) {
                player.skill = new Skill((short) 3, 100);
            } else if (GameScreen.player.job == 3) {
                player.skill = new Skill((short) 2, 25);
            } else if (GameScreen.player.job == 2) {
                player.skill = new Skill((short) 1, 100);
            } else {
                player.skill = new Skill((short) 0, 25);
            }
            player.dead = GameScreen.player.dead;
        }
        player.forceDraw = true;
        // Must come after the hero's position is final, since every slot x is derived from
        // player.posX.
        layoutMonsterSlots();
        for (short m = 0; m < monsters.length; m++) {
            // Monster 6 uses skin 10 and type 6, monsters 4 and 7 use their own index as skin with
            // type 6, and the rest use skin m with type 1.
            byte type = 1;
            short skin = m;
            if (m == 6) {
                skin = 10;
                type = 6;
            }
            if (m == 4 || m == 7) {
                type = 6;
            }
            monsters[m] = new ChaseMonster(skin, (short) (baseId + m), (byte) 0, type, "mon:" + (baseId + m),
                monsterSlots[m][0], monsterSlots[m][1],
                10, 10, (short) 5, (short) 1);
            monsters[m].setState((byte) 2);
            monsters[m].moveMode = 4;
            monsters[m].maxHp = 10;
            monsters[m].hp = 10;
            GameScreen.addActor(monsters[m]);
            slotIndex[m] = m;
            monsters[m].forceDraw = true;
        }
    }

    private void layoutMonsterSlots() {
        int spacing = GameManager.screenWidth;
        for (int i = 0; i < monsterSlots.length; i++) {
            // With a 480-pixel screen, i * 480 / 8 = 60i, so slot 3 sits at player.posX + 196; the
            // multiply comes before the divide to keep precision.
            monsterSlots[i][0] = player.posX + 16 + i * spacing / monsterSlots.length;
            monsterSlots[i][1] = player.posY;
        }
    }

    @Override
    public void show(GameScreen2 next) {
        // The parity of this count alternates the phase flags: odd loads set phases 1 and 3 true,
        // even loads set phases 2 and 4 true.
        loadCount = (byte) (loadCount + 1);
        GameManager.addLog("LoadingScreen Show");
        super.show(next);
        SoundManager.stopAll();
        GameScreen.setPhase(1, loadCount % 2 == 1);
        startTime = GameManager.lastTimeMillis;
        GameManager.battleScreen.activate();
        TeleportGroup.removeAllGroups();
        pendingScreen = next;
        // With no next screen, leaving goes to uiHandler and a server connection is started here.
        if (next == null) {
            nextScreen = GameManager.uiHandler;
            GameManager.connectServer();
        }
        initView();
        // A hidden player starts the hero-only scene with combos reset and no timeout; a visible
        // one resets the hero's state and allows leaving as soon as idle frames run out.
        if (GameScreen.player != null) {
            if (GameScreen.player.hidden) {
                comboCounter = 0;
                showingPlayer = true;
                timedOut = false;
            } else {
                showingPlayer = false;
                timedOut = true;
                player.setState((byte) 0);
            }
        } else {
            timedOut = true;
        }
        idleCount = 0;
        GameScreen.setPhase(2, loadCount % 2 == 0);
    }

    private void initView() {
        idleCount = 0;
        ended = false;
        setupBattle();
        // Centres the camera halfway between the hero and slot 1. For a hero at x=400 and slot 1
        // at 476, this is 438 - halfWidth.
        headerX = player.posX + MathUtil.abs(player.posX - monsterSlots[1][0]) / 2 - GameManager.halfWidth;
        camera.setRange(GameManager.battleMap.right, GameManager.screenHeight, headerX, player.posY - GameManager.halfHeight);
    }

    /**
     * nextScreen must be set, either by GameScreen2.show or by show() above; reaching gameCache
     * also resets GameData.
     */
    public void leaveBattle() {
        releaseSprites();
        nextScreen.activate();
        if (nextScreen == GameManager.gameCache) {
            GameData.reset();
        }
        idleCount = 0;
    }

    public static void releaseSprites() {
        TeleportGroup.removeAllGroups();
        GameScreen.removeActor(player);
        for (short m = 0; m < monsters.length; m = (short) (m + 1)) {
            if (monsters[m] != null) {
                GameScreen.removeActor(monsters[m]);
            }
        }
    }

    @Override
    public void handleKeys() {
        super.handleKeys();
        // The action key leaves only once ended is true, but it is cleared either way so a held
        // press does not carry over.
        if (GameManager.isActionKeyHeld()) {
            if (ended) {
                leaveBattle();
            }
            GameManager.clearActionKey();
        }
    }

    @Override
    public void updatePanels() {
        super.updatePanels();
        // A drag inside the 30-pixel strip centred on the caption leaves once the battle has
        // ended.
        if (GameManager.isTouchHeld(0, titleY - 15, GameManager.screenWidth, 30, 0)
            && GameManager.touchDragged[0] && ended) {
            leaveBattle();
        }
    }

    @Override
    public void update() {
        super.update();
        if (Account.getInstance().isLoggedIn()) {
            if (ackPending) {
                CommandSender.getInstance().sendNotifyAck();
                ackPending = false;
            }
            // ackReceived is only cleared here, so load progress goes out every frame while it is
            // true and the account is logged in.
            if (ackReceived) {
                CommandSender.getInstance().updateLoadProgress();
            }
        } else {
            ackPending = true;
            ackReceived = false;
        }
        // Clamped so the idleCount >= idleLimit checks stay true once reached without the counter
        // growing.
        idleCount++;
        if (idleCount > idleLimit) {
            idleCount = idleLimit;
        }
        if (pendingScreen != null) {
            battleOver = true;
            if (timedOut && !GameManager.bounds.locked && idleCount >= idleLimit) {
                leaveBattle();
                if (GameScreen.player != null && GameScreen.player.hidden) {
                    ServerMessageHandler.playEffect(GameScreen.player.id, stage, (byte) 1);
                }
            }
            // Phases 3 and 4 advance once at most 20 images are queued for saving, or after more
            // than 15 seconds since show.
            if (SaveQueueWorker.saveImageQueue.size() <= 20
                || (GameManager.lastTimeMillis - startTime) / 1000L > 15L) {
                GameScreen.setPhase(3, loadCount % 2 == 1);
                GameScreen.setPhase(4, loadCount % 2 == 0);
            }
        } else if (LoginScreen.loggingIn && idleCount >= idleLimit) {
            leaveBattle();
            battleOver = true;
            ended = battleOver;
        } else {
            // Keeping battleOver false routes the next frames to updateGauge and the gauge drawing
            // in paint.
            battleOver = false;
            ended = battleOver;
        }
        if (!showingPlayer) {
            if (player != null) {
                player.update();
            }
            if (battleOver) {
                for (byte m = 0; m < monsters.length; m = (byte) (m + 1)) {
                    if (monsters[m] == null) {
                        continue;
                    }
                    // Every 22 frames a monster's slot drops by one, clamped at 0, and it skips
                    // its update that frame, so the group walks down toward slot 0.
                    slotCooldown[m]++;
                    if (slotCooldown[m] >= idleLimit / 2) {
                        slotIndex[m] = slotIndex[m] - 1;
                        if (slotIndex[m] < 0) {
                            slotIndex[m] = 0;
                        }
                        slotCooldown[m] = 0;
                        continue;
                    }
                    if (slotIndex[m] != -1) {
                        monsters[m].targetX = monsterSlots[slotIndex[m]][0];
                    }
                    monsters[m].update();
                    // Within the skill range the hero attacks a live monster and stops; a dead one
                    // still stops him.
                    if (MathUtil.abs(player.posX - monsters[m].posX) <= player.skill.range) {
                        if (!monsters[m].dead) {
                            player.attack(monsters[m], 0, 20, true);
                        }
                        player.stop();
                    }
                    if (monsters[m].visible) {
                        continue;
                    }
                    // A monster that is no longer visible goes to the last slot, 50 px left of the
                    // camera's right edge and 10 px above the slot, and takes 10 damage. Setting
                    // every other cooldown to 22 makes each of them step a slot on its next pass.
                    slotIndex[m] = slotIndex.length - 1;
                    monsters[m].posX = camera.x + GameManager.screenWidth - 50;
                    monsters[m].posY = monsterSlots[slotIndex[m]][1] - 10;
                    monsters[m].targetX = monsterSlots[slotIndex[m]][0];
                    monsters[m].onDamaged(10);
                    for (byte s = 0; s < monsters.length; s = (byte) (s + 1)) {
                        if (s != m) {
                            slotCooldown[s] = idleLimit / 2;
                        }
                    }
                }
            } else {
                updateGauge();
            }
        }
        updateCombo();
        idleMonsters();
        camera.follow(headerX, player.posY - GameManager.halfHeight);
        camera.updateClamped();
        TeleportGroup.updateGroups();
    }

    /**
     * Each sprite frame is held for three calls. With a frameCount of 4, calls 1 to 11 stay active
     * and call 12 returns false; the y offset is 0, 5 or 14 for states 0, 1 and higher.
     */
    private boolean rollAttackPhase() {
        boolean active = false;
        attackCounter++;
        if (attackCounter / 3 < TeleportEntity.fallSprite.frameCount) {
            attackState = attackCounter / 3 % TeleportEntity.fallSprite.frameCount;
            if (attackState == 0) {
                offsetY = 0;
            } else if (attackState == 1) {
                offsetY = 5;
            } else {
                offsetY = 14;
            }
            active = true;
        }
        return active;
    }

    private void resetAttack() {
        offsetY = (byte) (attackState = 0);
    }

    private void advanceAttack() {
        // attackRoll starts at 0, so the first combo tick starts an attack at once. When an attack
        // ends, a new wait of randomInRange(5, 10) combo ticks is drawn and both counters restart.
        if (attackRoll > 10) {
            attackRoll = MathUtil.randomInRange(5, 10);
        }
        if (comboCounter >= attackRoll) {
            if (!rollAttackPhase()) {
                attackRoll = MathUtil.randomInRange(5, 10);
                attackCounter = 0;
                comboCounter = 0;
            }
        } else {
            resetAttack();
        }
    }

    public int getOffsetX() {
        // Returns -2 in states 1 and 2, otherwise 0; paint adds it to the hero's y in the fall
        // scene.
        if (attackState == 1 || attackState == 2) {
            return -2;
        }
        return 0;
    }

    public int getOffsetYValue() {
        int offset = -1;
        // States 1 and 3 give -1, state 2 gives -2, and any other state gives 0.
        if (attackState == 1) {
            offset = -1;
        } else if (attackState == 2) {
            offset = -2;
        } else if (attackState == 3) {
            offset = -1;
        } else {
            offset = 0;
        }
        return offset;
    }

    private void updateCombo() {
        // Runs only in the hero-only scene of a running battle; with bounds active, attackState
        // simply cycles the walk frames every three ticks.
        if (!battleOver || !showingPlayer) {
            return;
        }
        if (GameManager.bounds.isActive()) {
            attackState = comboCounter / 3 % TeleportEntity.walkSprite.frameCount;
        } else {
            advanceAttack();
        }
        comboCounter++;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Clears the whole screen to dark grey first, so each of the three scenes draws on a blank
        // background.
        g.setColor(0xFF202020);
        g.setClip(0, 0, GameManager.screenWidth, GameManager.screenHeight);
        g.fillRect(0, 0, GameManager.screenWidth, GameManager.screenHeight);
        if (!battleOver) {
            g.translate(-camera.x, -camera.y);
            for (byte m = 0; m < monsters.length; m = (byte) (m + 1)) {
                if (monsters[m] != null && !monsters[m].isDisabled()) {
                    // a monster that left the view on the left comes back in behind the previous one on the right
                    if (monsters[m].posX < camera.x) {
                        // The wrapped monster goes 48 px right of its predecessor if that one is
                        // already at or past the right edge, or else onto the right edge; monster
                        // 0's predecessor is the last monster.
                        if (m != 0) {
                            if (monsters[m - 1].posX + 48 >= camera.x + GameManager.screenWidth) {
                                monsters[m].posX = monsters[m - 1].posX + 48;
                            } else {
                                monsters[m].posX = camera.x + GameManager.screenWidth;
                            }
                        } else if (monsters[monsters.length - 1].posX + 48 >= camera.x + GameManager.screenWidth) {
                            monsters[0].posX = monsters[monsters.length - 1].posX + 48;
                        } else {
                            monsters[0].posX = camera.x + GameManager.screenWidth;
                        }
                    }
                    monsters[m].paint(g);
                }
            }
            GameManager.applyCameraClip(g);
            drawGaugeText(g);
        } else if (!showingPlayer) {
            g.translate(-camera.x, -camera.y);
            TeleportGroup.normalGroup.renderAll(g);
            if (player != null) {
                player.paintCharacter(g, -1);
            }
            for (byte m = 0; m < monsters.length; m = (byte) (m + 1)) {
                if (monsters[m] != null) {
                    monsters[m].paint(g);
                }
            }
            TeleportGroup.godbirdGroup.renderAll(g);
            GameManager.applyCameraClip(g);
        } else if (player != null) {
            // With bounds active, the walk sprite is drawn at attackState and the hero is shifted
            // 12 px to the side given by his direction.
            if (GameManager.bounds.isActive()) {
                if (player.dead) {
                    player.frame = 9;
                    player.posX = GameManager.halfWidth + (player.direction == 0 ? 12 : -12);
                    player.posY = GameManager.halfHeight - 27 + getOffsetYValue();
                } else {
                    player.posX = GameManager.halfWidth + (player.direction == 0 ? 12 : -12);
                    player.posY = GameManager.halfHeight - 27 + getOffsetYValue();
                }
                TeleportEntity.walkSprite.drawFromEnd(attackState, GameManager.halfWidth,
                    GameManager.halfHeight, player.direction, 33, g);
                player.paintCharacter(g, -1);
            } else {
                // Otherwise the fall sprite is drawn lowered by offsetY, the world image goes
                // under a living hero, and state 2 adds the glow sprite.
                if (player.dead) {
                    player.frame = 9;
                    player.posX = GameManager.halfWidth;
                    player.posY = GameManager.halfHeight + getOffsetX() + 10;
                } else {
                    player.posX = GameManager.halfWidth + (player.direction == 0 ? 6 : -6);
                    player.posY = GameManager.halfHeight + Image.heightOf(TeleportEntity.world.data) - 4 + getOffsetX() - 5;
                }
                TeleportEntity.fallSprite.drawFromEnd(attackState, GameManager.halfWidth,
                    GameManager.halfHeight + offsetY, player.direction, 33, g);
                player.paintCharacter(g, -1);
                if (!player.dead) {
                    g.drawImage(TeleportEntity.world, player.posX, player.posY + 5, 33);
                }
                if (attackState == 2) {
                    TeleportEntity.glowSprite.drawFromEnd(0, GameManager.halfWidth,
                        GameManager.halfHeight + offsetY, player.direction, 33, g);
                }
            }
        }
        // The loading text wins while the battle is not running; after that the caption shows
        // ready once ended, else waiting. Skipping every 35th frame makes it blink.
        String caption = ended ? Strings.readyText : Strings.waitingText;
        if (!battleOver) {
            caption = Strings.loadingText;
        }
        if (GameManager.frameCounter % 35 != 0) {
            Font.FontMetrics.drawShadowText(g, caption, titleX, titleY, 2);
        }
        GameManager.applyCameraClip(g);
    }

    private void idleMonsters() {
        // Only before the battle runs: each active monster walks to 10 px left of the camera,
        // where paint wraps it back to the right edge, giving an endless procession.
        if (battleOver) {
            return;
        }
        for (short m = 0; m < monsters.length; m = (short) (m + 1)) {
            if (monsters[m] != null && !monsters[m].isDisabled()) {
                monsters[m].moveMode = 2;
                monsters[m].targetX = camera.x - 10;
                monsters[m].stopWander();
                monsters[m].update();
            }
        }
    }

    private void drawGaugeText(Graphics g) {
        // Drawn 19 px below the screen centre.
        if (goal > 0) {
            Font.FontMetrics.drawShadowText(g, gauge + "%", GameManager.halfWidth, GameManager.halfHeight + 19, 2);
        }
    }

    private void updateGauge() {
        // Halves the distance each call: from 0 toward 100 it goes 50, 75, 87, 93, 96, 98, 99,
        // then snaps to 100 because it is within 2. loggingIn changes only while gauge is below
        // goal.
        if (gauge < goal) {
            gauge = (gauge + goal) / 2;
            if (MathUtil.abs(gauge - goal) < 2) {
                gauge = goal;
            }
            if (gauge >= 100) {
                LoginScreen.loggingIn = true;
            } else {
                LoginScreen.loggingIn = false;
            }
        }
    }
}
