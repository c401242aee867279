/*
 * Runs a scripted scene with two stage layouts. enterStage saves the current map, scene id and
 * audio data, then activate resets the dialog and buildStage loads a fixed map, background, music
 * and a cast of NPC and player sprites into the sprites list. Each update ticks and sorts the
 * sprites, points the camera, and runs the current stage's script; the first stage's dialog calls
 * exitStage after its last line, which restores the saved map and shows the battle screen. paint
 * draws the background layers, then interleaves characters with layer 4 map objects by y, then
 * draws speech bubbles in a second pass in the same order.
 */
package app.battle;

import app.data.GameData;
import app.game.GameManager;
import app.mapitem.MapObject;
import app.mapitem.SceneBackground;
import app.protocol2.ServerMessageHandler;
import app.skill.Skill;
import app.ui.LightningEffect;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.SoundManager;
import game.effect.SpellEffect2;
import game.effect.TeleportGroup;
import game.entity.ActorState;
import game.entity.GameCharacter;
import game.entity.NpcCharacter;
import game.entity.Player;

public class WeddingScreen extends GameScreen2 {
    int extraIndex;
    int stageHeight;
    int stageWidth;
    public static ServerMessageHandler effectManager;
    /**
     * Stage numbers that buildStage and dispatchStage switch on; only MODE_FIRST has a dialog
     * script that ends the scene.
     */
    public static final int MODE_FIRST = 0, // cảnh đám cưới
    MODE_SECOND = 1;
    /**
     * Position in the first stage's dialog script, from 0 to 7; activate resets it to 0, and from
     * 6 on the camera follows brideSprite instead of a fixed point.
     */
    int dialogStep = 0;
    /**
     * Placeholder object that paint gives posY 10000 once layer 4 is used up, so the y comparison
     * then picks the remaining characters that stand above that y.
     */
    public static MapObject sentinelEntry;
    public GameCharacter activeSprite;
    /**
     * Character counterpart of sentinelEntry: with posY 10000 it lets the remaining layer 4
     * objects win the comparison once the sprites list is used up; it is never added to sprites.
     */
    GameCharacter sentinelPlayer;
    /**
     * Scratch reference shared by paintLayer and both paint loops for the map object being looked
     * at.
     */
    public static MapObject currentSprite;
    public static Player hostSprite;
    public static Player brideSprite;
    public static NpcCharacter suitorSprite;
    public static NpcCharacter secondCharacter;
    public static NpcCharacter firstCharacter;
    public static NpcCharacter fourthCharacter;
    public static NpcCharacter fifthCharacter;
    public static NpcCharacter thirdCharacter;
    public static NpcCharacter[] guestSprites;
    public static Player spareSprite;
    public static int spawnCount;
    public static int timerTicks;
    int drawIndex;
    ObjectList sprites;
    ObjectList particleList;
    /**
     * When true, update calls camera.follow; when false, it calls camera.setPosition with the same
     * target.
     */
    public static boolean cameraCentered = true;
    public String statusText = "";
    /**
     * World point the camera is centred on; update subtracts half the screen size to get the
     * camera's top-left corner.
     */
    public static int cameraX, cameraY;
    /**
     * musicId holds the SceneBackground.sceneId saved by enterStage, which exitStage passes back
     * to loadScene; currentStage is -1 while no stage is running.
     */
    public static int musicId, currentStage;
    /** The map the player was on when the scene started; exitStage builds it again. */
    static int previousMap, previousZone;
    /**
     * GameData's arrays as they were at enterStage, written back by exitStage and then set to
     * null.
     */
    public static byte[] musicBytes, sfxBytes;
    /**
     * While true, paint shows only statusText on the cleared screen and hides touchEffects;
     * exitStage sets it before rebuilding the old map.
     */
    public static boolean isLoading = false;
    /**
     * Set by buildStage when the player's marriageStatus is 1 or 2; it decides where brideSprite
     * starts, whether it speaks and whether it walks.
     */
    public static boolean isMarriedMode;

    /**
     * The sprites list holds every character of the scene and is the list that update sorts and
     * paint merges with layer 4.
     */
    public WeddingScreen() {
        sprites = new ObjectList("vecplayers");
        sentinelPlayer = new GameCharacter();
        particleList = new ObjectList();
    }

    /**
     * Creates the instance lazily on the first call and keeps it in GameManager.weddingScreen, so
     * later calls return the same object.
     */
    public static WeddingScreen getInstance() {
        if (GameManager.weddingScreen == null) {
            GameManager.weddingScreen = new WeddingScreen();
        }
        return GameManager.weddingScreen;
    }

    static {
        // effectManager is updated once per frame in update; currentStage starts at -1 so
        // dispatchStage runs no script before enterStage.
        effectManager = new ServerMessageHandler();
        currentStage = -1;
        sentinelEntry = new MapObject();
    }

    /**
     * The scene id, audio arrays and map location must be captured before activate, because
     * buildStage loads the stage's own map and scene over them; for example, entering from node 5
     * zone 2 makes exitStage load (5, 2) again.
     */
    public void enterStage(int stage) {
        currentStage = stage;
        musicId = SceneBackground.sceneId;
        musicBytes = GameData.musicBytes;
        sfxBytes = GameData.sfxBytes;
        previousMap = GameManager.bounds.nodeId;
        previousZone = GameManager.bounds.zoneNumber;
        activate();
    }

    @Override
        public void activate() {
        super.activate();
        // Resetting the step before building makes the dialog start again from the opening message
        // each time the screen is activated.
        dialogStep = 0;
        buildStage(currentStage);
    }

    /**
     * Adds the stage's cast to sprites without clearing it first; exitStage is where the list is
     * emptied.
     */
    public void buildStage(int stage) {
        if (GameScreen.player.marriageStatus == 2 || GameScreen.player.marriageStatus == 1) {
            isMarriedMode = true;
        } else {
            isMarriedMode = false;
        }
        if (stage == MODE_FIRST) {
            // The first stage uses map 11, background 10 and music track 7, looped.
            GameManager.bounds.load(11, -1);
            SceneBackground.loadScene(10, 0);
            SoundManager.playMusic(7, SoundManager.defaultVolume, true);

            // Most first-stage positions derive from these two values: secondCharacter stands at
            // 696 - 46 = 650, fifthCharacter at 696 + 274 = 970, and before step 6 the camera
            // centres on (596, 96).
            stageWidth = 696;
            stageHeight = 96;
            // Scene characters get negative ids, each one different within a stage, starting at
            // -1000.
            firstCharacter = new NpcCharacter(2, -1000, (byte) 1, (byte) 0,
                    (short) 0, "", (byte) -1, "", null, "", null, 700,
                    144, false);
            firstCharacter.setParts((short) 0, (short) 101, (short) 33,
                    (short) 21, (short) 100, (short) 18);
            firstCharacter.setDirection(2);
            firstCharacter.showName = false;
            sprites.add(firstCharacter);

            suitorSprite = new NpcCharacter(12, -1001, (byte) 2,
                    (byte) 0, (short) 0, "", (byte) -1, "12,3", null, "", null,
                    stageWidth, stageHeight, false);
            suitorSprite.setDirection(2);
            sprites.add(suitorSprite);

            secondCharacter = new NpcCharacter(2, -1002, (byte) 2,
                    (byte) 2, (short) 0, "", (byte) -1, "2,4", null, "", null, stageWidth - 46,
                    192, false);
            secondCharacter.setDirection(0);
            sprites.add(secondCharacter);

            fourthCharacter = new NpcCharacter(0, -1003, (byte) 1, (byte) 0,
                    (short) 0, "", (byte) -1, "", null, "", null, stageWidth - 16, 144, false);
            fourthCharacter.setDirection(0);
            fourthCharacter.setParts((short) 322, (short) 103, (short) 33,
                    (short) 35, (short) 102, (short) 30);
            fourthCharacter.showName = false;
            fourthCharacter.setDirection(0);
            sprites.add(fourthCharacter);

            fifthCharacter = new NpcCharacter(0, -1004, (byte) 1, (byte) 0,
                    (short) 0, "", (byte) -1, "", null, "", null, stageWidth + 274, 240, false);

            fifthCharacter.setDirection(2);
            fifthCharacter.setParts((short) 323, (short) 38, (short) 39,
                    (short) 41, (short) 37, (short) 36);
            // fifthCharacter starts hidden in state 6 at x 970; dialog step 2 makes it visible
            // when its line comes near.
            fifthCharacter.state = 6;
            fifthCharacter.visible = false;
            sprites.add(fifthCharacter);

            // Eleven guests; entries 2 and 3 are given the str2 lines, which chatRandom uses as
            // their random chatter.
            guestSprites = new NpcCharacter[5 + 6];

            guestSprites[0] = new NpcCharacter(14, -1005, (byte) 2,
                    (byte) 4, (short) 0, "", (byte) -1, "14,5", null, "", null, stageWidth + 34,
                    192, false);
            guestSprites[1] = new NpcCharacter(54, -1006, (byte) 2,
                    (byte) 3, (short) 0, "", (byte) -1, "22,3", null, "", null, stageWidth + 64,
                    192, false);
            String[] str2 = {"Haha..!", "Hihi..!", "Vui quá, vui quá!"};

            guestSprites[2] = new NpcCharacter(33, -1007, (byte) 2,
                    (byte) 3, (short) 0, "", (byte) -1, "15,3", str2, "", null, stageWidth + 70,
                    240, false);
            guestSprites[3] = new NpcCharacter(34, -1008, (byte) 2,
                    (byte) 3, (short) 0, "", (byte) -1, "16,3", str2, "", null, stageWidth + 60,
                    240, false);
            guestSprites[4] = new NpcCharacter(49, -1009, (byte) 2,
                    (byte) 3, (short) 0, "", (byte) -1, "21,3", null, "", null, stageWidth + 30,
                    240, false);

            guestSprites[5] = new NpcCharacter(30, -10010, (byte) 2,
                    (byte) 3, (short) 0, "", (byte) -1, "4,3", null, "", null, 696,
                    240, false);
            guestSprites[6] = new NpcCharacter(31, -10011, (byte) 2,
                    (byte) 3, (short) 0, "", (byte) -1, "5,3", null, "", null, 676,
                    240, false);
            guestSprites[7] = new NpcCharacter(29, -10012, (byte) 2,
                    (byte) 3, (short) 0, "", (byte) -1, "3,3", null, "", null, 656,
                    240, false);
            guestSprites[8] = new NpcCharacter(57, -10013, (byte) 2,
                    (byte) 3, (short) 0, "", (byte) -1, "24,3", null, "", null, 636,
                    240, false);
            guestSprites[9] = new NpcCharacter(53, -10014, (byte) 2,
                    (byte) 3, (short) 0, "", (byte) -1, "23,3", null, "", null, 616,
                    240, false);
            guestSprites[10] = new NpcCharacter(35, -10015, (byte) 2,
                    (byte) 5, (short) 0, "", (byte) -1, "17,5", null, "", null, 596,
                    240, false);

            // Every guest is turned to direction 0 and added to sprites, so all of them are
            // updated, sorted and drawn.
            for (int guestIndex = 0; guestIndex < guestSprites.length; guestIndex++) {
                guestSprites[guestIndex].setDirection(0);
                sprites.add(guestSprites[guestIndex]);
            }
            // The host has all parts set to -1 and serves as the anchor for the opening
            // touchEffects message at step 0.
            hostSprite = new Player(-10016, "", (byte) 0, (byte) 0, 620, 144);
            hostSprite.setParts((short) -1, (short) -1, (short) -1,
                    (short) -1, (short) -1, (short) -1);
            sprites.add(hostSprite);
            // The bride takes the player's appearance; in married mode it stays at stageWidth -
            // halfWidth, y 240, otherwise it is placed at (1000, 144) and only turns to face
            // direction 2.
            brideSprite = new Player(-10017, "", (byte) 0, (byte) 0, this.stageWidth - GameManager.halfWidth, 240);
            brideSprite.showName = false;
            brideSprite.setParts((short) -1, (short) -1, (short) -1,
                    (short) -1, (short) -1, (short) -1);
            if (GameScreen.player != null) {
                GameCharacter.copyAppearance(GameScreen.player.appearance, brideSprite, GameScreen.player);
                if (isMarriedMode) {
                    brideSprite.posX = this.stageWidth - GameManager.halfWidth;
                    brideSprite.posY = 240;
                } else {
                    brideSprite.posX = 1000;
                    brideSprite.posY = 144;
                }

            }
            sprites.add(brideSprite);
        } else if (stage == MODE_SECOND) {
            // The second stage uses map 31, background 0 and music track 3, and places four named
            // characters 30 pixels apart on y 250, from x 100 to 190.
            GameManager.bounds.load(31, -1);
            SceneBackground.loadScene(0, 0);
            SoundManager.playMusic(3, SoundManager.defaultVolume, true);

            secondCharacter = new NpcCharacter(2, -1000, (byte) 2, (byte) 2, (short) 0, Strings.characterNames[1][0], (byte) -1, "2,4", null, "", null, 100, 250, false);

            secondCharacter.setDirection(2);
            sprites.add(secondCharacter);
            thirdCharacter = new NpcCharacter(8, -1001, (byte) 2, (byte) 2, (short) 0, Strings.characterNames[1][1], (byte) -1, "8,4", null, "", null, 130, 250, false);

            thirdCharacter.setDirection(2);
            sprites.add(thirdCharacter);
            fourthCharacter = new NpcCharacter(0, -1002, (byte) 1, (byte) 0, (short) 0, Strings.characterNames[1][2], (byte) -1, "", null, "", null, 160, 250, false);

            fourthCharacter.setDirection(0);
            fourthCharacter.setParts((short) 322, (short) 32, (short) 33, (short) 35, (short) 31, (short) 30);
            // The two last characters of this stage get skills 0 and 2, both with 20, and are put
            // in state 6.
            fourthCharacter.skill = new Skill((short) 0, 20);
            fourthCharacter.state = 6;
            sprites.add(fourthCharacter);
            fifthCharacter = new NpcCharacter(0, -1003, (byte) 1, (byte) 0, (short) 0, Strings.characterNames[1][3], (byte) -1, "", null, "", null, 190, 250, false);
            fifthCharacter.setDirection(2);
            fifthCharacter.setParts((short) 323, (short) 38, (short) 39, (short) 41, (short) 37, (short) 36);
            fifthCharacter.skill = new Skill((short) 2, 20);
            fifthCharacter.state = 6;
            sprites.add(fifthCharacter);
        }
    }

    /**
     * isLoading is set first so that paint shows only the status text while the old map is loaded
     * again. The static markers are cleared last so that the next enterStage captures fresh
     * values.
     */
    public void exitStage() {
        isLoading = true;
        GameData.musicBytes = musicBytes;
        GameData.sfxBytes = sfxBytes;
        // buildStage loaded the stage's own map into bounds.
        GameManager.bounds.load(previousMap, previousZone);
        // Restores the scene saved by enterStage, passing 80 as the second argument where
        // buildStage passed 0.
        SceneBackground.loadScene(musicId, 80);
        GameManager.touchEffects.reset();
        // Emptying sprites ends this scene's cast; a later buildStage fills the list again.
        sprites.clear();
        GameManager.battleScreen.show(GameManager.gameCache);
        currentStage = -1;
        musicId = -1;
        musicBytes = null;
        sfxBytes = null;
    }

    @Override
        public void update() {
        try {
            for (int ci = 0; ci < this.sprites.size(); ci++) {
                GameCharacter cha = (GameCharacter) this.sprites.get(ci);
                // A dead character is not updated; it counts deathTicks and is marked removed on
                // the fifth frame after death, and the next update takes it out of the list.
                if (cha.dead && !cha.removed) {
                    cha.deathTicks += 1;
                    if (cha.deathTicks >= 5) {
                        cha.removed = true;
                    }
                } else if (cha != null && !cha.removed) {
                    cha.update();
                    if (cha == GameScreen.player) {
                        // The player gets posY + 1 as its sort key, so at the same y it sorts
                        // after a non-player character.
                        cha.sortY = (cha.posY + 1);
                    } else {
                        cha.sortY = cha.posY;
                    }
                } else {
                    // Stepping ci back after removeAt keeps the element that slid into this index
                    // from being skipped.
                    this.sprites.removeAt(ci);
                    ci--;
                }
            }
            // paint merges this list with layer 4 by y, so the list is sorted again every frame
            // after positions change.
            MathUtil.quickSort(this.sprites);
            GameManager.touchEffects.reset();
            TeleportGroup.updateGroups();
            effectManager.update();

            if (cameraCentered) {
                // The target comes from cameraX and cameraY as the previous frame's script left
                // them, because dispatchStage sets them only after this call.
                camera.follow(cameraX - GameManager.halfWidth, cameraY - GameManager.halfHeight);
            } else {
                camera.setPosition(cameraX - GameManager.halfWidth, cameraY - GameManager.halfHeight);
            }
            // The stage script runs between setting the camera target and camera.update, and
            // before the map bounds update.
            dispatchStage();
            camera.update();
            GameManager.bounds.update();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the visible objects of GameData.layers[l] in list order, without depth sorting.
     */
    public void paintLayer(Graphics g, int l) {
        for (int i = 0; i < GameData.layers[l].size(); i++) {
            currentSprite = (MapObject) GameData.layers[l].get(i);
            if (currentSprite.isVisible()) {
                currentSprite.paint(g);
            }
        }
    }

    @Override
        public void paint(Graphics g) {
        try {
            // The whole screen is filled with a fixed colour first, so areas the map does not
            // cover are never left with the last frame's pixels.
            g.setColor(-14671840);
            g.fillRect(0, 0, GameManager.screenWidth, GameManager.screenHeight);

            if (WeddingScreen.isLoading) {
                Font.TextRenderer.drawString(g, this.statusText, GameManager.halfWidth, GameManager.halfHeight, 2);
                if (GameManager.touchEffects != null) {
                    GameManager.touchEffects.visible = false;
                }
            } else {
                if (GameManager.touchEffects != null) {
                    GameManager.touchEffects.visible = true;
                }
                // From here on drawing is in world coordinates, offset by the camera, until
                // applyCameraClip and super.paint.
                g.translate(-camera.x, -camera.y);
                SceneBackground.paintSceneBack(g);
                paintLayer(g, 0);
                paintLayer(g, 1);
                paintLayer(g, 2);

                GameManager.bounds.paintLayer(g, false);
                GameManager.bounds.paintFront(g);

                paintLayer(g, 3);
                TeleportGroup.normalGroup.renderAll(g);

                // characters and layer 4 map objects are drawn interleaved by y
                try {
                    drawIndex = 0;
                    this.extraIndex = 0;

                    this.sentinelPlayer.posY = 10000;
                    WeddingScreen.sentinelEntry.posY = 10000;

                    // Merges the sorted characters with the layer 4 objects, like a two-list
                    // merge. A character is drawn when its posY is below the object's posY plus
                    // depthOffset, otherwise the object is drawn. If depthOffset were 20, a
                    // character at y 200 and an object at y 190 give 200 < 210, so the character
                    // is drawn first and the object covers it.
                    while (drawIndex < this.sprites.size() || this.extraIndex < GameData.layers[4].size()) {
                        this.activeSprite = this.sentinelPlayer;
                        WeddingScreen.currentSprite = WeddingScreen.sentinelEntry;
                        if (drawIndex < this.sprites.size()) {
                            this.activeSprite = (GameCharacter) this.sprites.get(drawIndex);
                        }
                        if (this.extraIndex < GameData.layers[4].size()) {
                            WeddingScreen.currentSprite = (MapObject) GameData.layers[4].get(this.extraIndex);
                        }
                        // A null layer entry lets the character be drawn and advances both
                        // indices, so the null entry is skipped and the loop still ends.
                        if ((WeddingScreen.currentSprite == null)
                                || (this.activeSprite.posY < WeddingScreen.currentSprite.posY + GameData.depthOffset)) {
                            if (this.activeSprite.visible) {
                                this.activeSprite.paintShadow(g);
                                this.activeSprite.paint(g);
                                this.activeSprite.paintEffects(g);
                            }
                            this.drawIndex += 1;
                            if (WeddingScreen.currentSprite == null) {
                                this.extraIndex += 1;
                            }
                        } else {
                            if (WeddingScreen.currentSprite.isVisible()) {
                                WeddingScreen.currentSprite.paint(g);
                            } // end if
                            this.extraIndex += 1;
                        }
                    } // end while

                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.print("loi createchar paint Doi tuong");
                }
                TeleportGroup.godbirdGroup.renderAll(g);

                // Second pass with the same merge order but drawing only bubbles, so every bubble
                // lands on top of all characters and objects from the first pass; objects are
                // skipped but still move the index to keep the order the same.
                try {
                    drawIndex = 0;
                    this.extraIndex = 0;

                    this.sentinelPlayer.posY = 10000;
                    WeddingScreen.sentinelEntry.posY = 10000;

                    while (drawIndex < this.sprites.size() || this.extraIndex < GameData.layers[4].size()) {
                        this.activeSprite = this.sentinelPlayer;
                        WeddingScreen.currentSprite = WeddingScreen.sentinelEntry;
                        if (drawIndex < this.sprites.size()) {
                            this.activeSprite = (GameCharacter) this.sprites.get(drawIndex);
                        }
                        if (this.extraIndex < GameData.layers[4].size()) {
                            WeddingScreen.currentSprite = (MapObject) GameData.layers[4].get(this.extraIndex);
                        }
                        if ((WeddingScreen.currentSprite == null)
                                || (this.activeSprite.posY < WeddingScreen.currentSprite.posY + GameData.depthOffset)) {
                            // hideInfo suppresses both the speech bubble and the info bubble of
                            // that character.
                            if (!this.activeSprite.hideInfo) {
                                if (this.activeSprite.bubble != null && this.activeSprite.bubble.lines != null) {
                                    this.activeSprite.bubble.paint(g);
                                }
                                if (this.activeSprite.infoBubble != null
                                        && this.activeSprite.infoBubble.lines != null) {
                                    this.activeSprite.infoBubble.paint(g);
                                }
                            }
                            this.drawIndex += 1;
                            if (WeddingScreen.currentSprite == null) {
                                this.extraIndex += 1;
                            }
                        } else {
                            this.extraIndex += 1;
                        }

                    } // end while
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.print("----------Loi gameScr paint doi tuong");
                }
                GameManager.applyCameraClip(g);
                // The base screen draws after the camera clip is applied, on top of the scene.
                super.paint(g);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For currentStage -1 neither case matches, so after exitStage no script runs.
     */
    private void dispatchStage() {
        switch (currentStage) {
            case MODE_FIRST:
                updateWeddingStage();
                break;
            case MODE_SECOND:
                updateFinalStage();
        }
    }

    /**
     * Per frame: guest chatter, a spell effect on fifthCharacter every 250 frames, a burst of
     * lightning every 50 frames, the camera target, the dialog script and the bride's walk.
     */
    private void updateWeddingStage() {
        for (int guestIndex = 0; guestIndex < guestSprites.length; guestIndex++) {

            if (guestIndex == 2) {
                guestSprites[2].chatRandom(guestSprites[2].dialogLines, 50);
            }
            if (guestIndex == 3) {
                guestSprites[3].chatRandom(guestSprites[3].dialogLines, 50);
            } else {
                guestSprites[guestIndex].chatRandom(guestSprites[guestIndex].dialogLines, 5);
            }
        }

        secondCharacter.chatRandom(secondCharacter.dialogLines, 5);
        suitorSprite.chatRandom(suitorSprite.dialogLines, 5);
        if (GameManager.frameCounter % 250 == 0) {
            // Every 250 frames, for example at frame 500, fifthCharacter gets spell effect 1
            // through addEffect.
            addEffect(fifthCharacter, (short) 1);
        }
        if (GameManager.frameCounter % 50 == 0) {
            // A burst places 2 to 8 effects at points randomly offset from posX - 200 and posY -
            // 50 of the suitor, each waiting a random delay between 0 and 40 frames before it
            // appears.
            int effectCount = MathUtil.randomInRange(2, 8);
            for (int i = 0; i < effectCount; i++) {
                LightningEffect mainEffect = new LightningEffect();
                mainEffect.x = suitorSprite.posX - 200 + MathUtil.randomInt(400);
                mainEffect.y = suitorSprite.posY - 50 + MathUtil.randomInt(100);
                mainEffect.delay = MathUtil.randomInRange(0, 40);
                this.particleList.add(mainEffect);
            }
        }
        if (particleList.size() > 0) {
            for (int effectIndex = 0; effectIndex < particleList.size(); effectIndex++) {
                LightningEffect mainEffect = (LightningEffect) particleList.get(effectIndex);
                // Each effect ages by one per frame; once age passes its delay, timed effect 155
                // is spawned at its point and the entry is dropped from the list.
                mainEffect.age += 1;

                if (mainEffect.age > mainEffect.delay) {
                    GameScreen.spawnEffectTimed(155, 0, mainEffect.x, mainEffect.y, 0, 0);
                    this.particleList.remove(mainEffect);
                }
            }
        }
        if (this.dialogStep < 6) {
            cameraX = this.stageWidth - 100;
            cameraY = this.stageHeight;
        } else {
            cameraX = brideSprite.posX;
            cameraY = brideSprite.posY;
        }
        // Step 0 shows the opening message anchored on hostSprite and moves on at once; step 1
        // waits for it to settle.
        if (this.dialogStep == 0) {
            GameManager.touchEffects
                    .show(
                            "Hôm nay là ngày lành tháng tốt\nmọi người tề tụ bên đây để tham gia lễ cưới của Sơn Tinh và Mỵ Nương.\nChúc mừng Vua Hùng có con rễ hiền.",
                            hostSprite, true);
            this.dialogStep = 1;
        }

        // each step starts once the previous speaker's bubble has closed
        if (this.dialogStep == 1 && GameManager.touchEffects.settled) {
            this.guestSprites[2].talking = true;
            this.guestSprites[3].talking = true;
            // Speech is set again on every frame until the character's bubble exists; only then
            // does the step advance, and the next step waits for that bubble to close.
            firstCharacter.speech = "Ta đã có chồng rồi, ahihi";
            if (firstCharacter.bubble != null) {

                this.dialogStep = 2;
            }
        }
        if (this.dialogStep == 2 && firstCharacter.bubble == null) {
            fourthCharacter.speech = "Ặc ặc!";
            if (fourthCharacter.bubble != null) {
                this.dialogStep = 3;
                // fifthCharacter appears once fourthCharacter's line is showing.
                this.fifthCharacter.visible = true;
            }
        }
        if (this.dialogStep == 3 && fourthCharacter.bubble == null) {
            suitorSprite.speech = "Con rể chuẩn bị tiếp nhận nỗi khổ của ta bấy lâu nay nhé, haha!";
            if (suitorSprite.bubble != null) {

                this.dialogStep = 4;
            }
        }
        if (this.dialogStep == 4 && suitorSprite.bubble == null) {
            secondCharacter.speech = "Sơn Tinh sẽ chịu khổ rồi đây!";
            if (secondCharacter.bubble != null) {
                this.dialogStep = 5;
            }
        }
        // Both guests laugh; the bride laughs only in married mode and otherwise gets empty
        // speech, and the step advances once guest 1's bubble is showing.
        if (this.dialogStep == 5 && secondCharacter.bubble == null) {
            guestSprites[0].speech = "haha!";
            if (guestSprites[0].bubble != null) {
                guestSprites[1].speech = "haha!";
                if (isMarriedMode) {
                    brideSprite.speech = "haha!";
                } else {
                    brideSprite.speech = "";
                }
                if (guestSprites[1].bubble != null) {

                    this.dialogStep = 6;
                }
            }
        }
        // From this step on the camera follows brideSprite, and the next line waits until the
        // bride's bubble has closed.
        if (this.dialogStep == 6 && brideSprite.bubble == null) {
            fifthCharacter.speech = "Hãy đợi đấy!\nTa sẽ trả thù!";
            if (fifthCharacter.bubble != null) {

                this.dialogStep = 7;
            }
        }
        // exitStage sets currentStage to -1, so dispatchStage stops calling this method after the
        // last line closes.
        if (this.dialogStep == 7 && fifthCharacter.bubble == null) {
            exitStage();
        }
        // In married mode the bride walks toward x = 696 + 110 = 806 and turns to direction 2 when
        // she gets there; otherwise she only faces direction 2.
        if (isMarriedMode) {
            brideSprite.targetX = (this.stageWidth + 110);
            brideSprite.moveToTarget();
            if (brideSprite.posX == this.stageWidth + 110) {
                brideSprite.setDirection(2);
            }
        } else {
            brideSprite.setDirection(2);
        }
    }

    /**
     * Wraps gc's id and type in a one-element target list and hands a SpellEffect2 with the given
     * id, gc and 100 to addActorGroup together with this scene's sprites.
     */
    public void addEffect(GameCharacter gc, short id) {
        ObjectList targetGroup = new ObjectList("add_eff_spec");
        targetGroup.add(new ActorState(gc.id, gc.type));
        GameScreen.addActorGroup(
                new SpellEffect2(id, null, gc, (short) 100, targetGroup, -1, -1), this.sprites);
    }

    private void updateFinalStage() {
    }
}
