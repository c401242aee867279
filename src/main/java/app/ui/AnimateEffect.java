/*
 * Runs ambient scene animation, weather particles and background creatures alike, as one
 * BattleEffect whose byte type code selects a branch in every method. layoutRing loads the shared
 * sprite sheets, and the constructor sizes a population from screen area and zone level, places
 * each LightningEffect item and finishes it with initCreate. Each tick lets layoutOrbit re-pick
 * the wind when its interval runs out, has recycleOffscreen and respawn return stray items to the
 * camera edges, then updates motion and frames per type. onDrawLayer draws the items whose layer
 * matches the request. Leaf fall, snow and rain also keep short-lived copies in extraItems.
 */
package app.ui;

import app.battle.GameScreen;
import app.game.GameManager;
import app.mapitem.SceneBackground;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import com.team.sttt.GameMidlet;
import game.effect.BattleEffect;
import game.entity.GameCharacter;

/**
 * Ambient overlay effects: rain, snow, falling leaves and flowers, and background animals such as
 * bats, birds, deer and turtles.
 */
public class AnimateEffect extends BattleEffect {
    /**
     * Type codes 16 to 21 extend the list declared below. Every method here switches on the stored
     * type with no default case. A new code therefore only behaves once it has a case in the
     * constructor, initCreate, tick, onDrawLayer, recycleOffscreen and respawn, plus layoutOrbit
     * if it should follow the wind. A switch with no case for a code simply does nothing for it.
     */
    public static final byte typePteranodonA = 16,
            typePteranodonB = 17,
            typeDolphin = 18,
            typeTurtleB = 19,
            typeTurtleA = 20,
            typeBirdSmallB = 21;
    /**
     * Static sheets shared by every instance. The constructor, respawn and initCreate copy or read
     * them, so layoutRing must run before any AnimateEffect is built. A sheet that is still null
     * makes initCreate's frameCount reads throw, which its catch only logs, and makes onDrawLayer
     * fail for that type.
     */
    public static SpriteSheet leafJungleSprite, butterflySpriteA, butterflySpriteB, leafSprite, snowSprite, flowerSpriteA, flowerSpriteB,
            rainSprite, birdBigSprite, birdSmallSprite, birdSmallAltSprite, batSpriteA, batSpriteB, squirrelSprite, ghostSprite,
            leafBlueSprite, darkLeafSprite, leafVioletSpriteA, leafVioletSpriteB, bullSprite, deerSprite, pteranodonSpriteA,
            pteranodonSpriteB, dolphinSprite, turtleSpriteB, turtleSpriteA, spareSprite;
    /**
     * Codes 0 to 6 take their population from screen area. Sparkle and every creature code get
     * fixed counts per zone level in the constructor.
     */
    public static final byte typeLeafFall = 0,
            typeSnow = 1,
            typeFlower = 2,
            typeRain = 3,
            typeLeafJungle = 4,
            typeLeafBlue = 5,
            typeLeafViolet = 6,
            typeSparkle = 7,
            typeBat = 8,
            typeSquirrel = 9,
            typeGhost = 10,
            typeButterfly = 11,
            typeBirdBig = 12,
            typeBull = 13,
            typeDeer = 14,
            typeBirdSmall = 15;
    /**
     * Frame sequences, read as sequenceDefs[sequence][(age + frameIndex) % sequenceLength], where
     * sequenceLength must equal the length of the chosen row. Row 0 has 20 entries holding frames
     * 0, 1, 2 and 1 for five steps each, a back-and-forth sway. Row 1 has 16 entries stepping
     * through 0 to 7, two steps each. Values past a sheet's last frame are clamped at each use, so
     * a 3-frame sheet shows frame 2 for every row-1 value of 2 or more.
     */
    public static byte[][] sequenceDefs = {{0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1}, {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7}};

    /**
     * Wind picked by layoutOrbit. Items take windY as velX and windX as velY, so windY is the sideways
     * drift and windX the vertical one. Negative windY carries falling items toward the left edge,
     * where recycleOffscreen picks them up.
     */
    int windX, windY;
    /**
     * How far beyond the screen edges items may spawn and drift before recycleOffscreen acts on
     * them. It is 30 by default, and the constructor raises it to 100 for the big-bird, pteranodon
     * and both small-bird types.
     */
    int margin;
    /**
     * Clock value, on the GameManager.lastTimeMillis scale, at which the next rain blink burst may
     * start. Only throttleSpawn reads and writes it.
     */
    long nextWaveTime;
    /**
     * frameCounter counts ticks since layoutOrbit last ran. Once it exceeds resetInterval (50 to
     * 150), tick re-picks the wind and pushes it into the items of the types that follow it.
     */
    int frameCounter, resetInterval;
    /**
     * Number of calls spent in the current blink burst; throttleSpawn toggles the background on
     * every even count.
     */
    short waveCount;
    /**
     * Burst size for throttleSpawn. -1 means not yet chosen; once chosen it is at least 3, and a
     * burst ends after cooldown * 2 counts.
     */
    short cooldown = -1;
    /**
     * spawnBase is 5, or 6 when zoneType is 3 or more. Rain uses it as its fall speed and as the
     * upper bound of each streak's length. type is set only in the constructor.
     */
    byte spawnDelay, type, spawnBase;
    int frameCounter2;

    /**
     * Live particles or creatures. Each is a LightningEffect that respawn reuses in place rather
     * than replacing, so the list size stays fixed after construction.
     */
    ObjectList items = new ObjectList();
    /**
     * Ground copies left by leaf fall and snow, and splashes left by rain. They are aged, marked
     * done and removed by ageSecondary or by rain's own loop in tick; every other type leaves this
     * list empty.
     */
    ObjectList extraItems = new ObjectList();

    /**
     * Builds the population for one effect, with zoneType scaling the count. On a 240 by 320
     * screen, area is 76800 / 8000 = 9, so leaf fall gets 2, 4, 9 or 18 items for zone 0, 1, 2 or
     * 3 and up. Snow (divisor 3000) and rain (2000) start from 25 and 38 instead. y becomes
     * centerY, and a positive centerY pins many types to a band tied to it. In debug mode nothing
     * is set up, so items stays empty and nothing is drawn.
     */
    public AnimateEffect(byte type, byte zoneType, int y) {
        if (!GameMidlet.debugMode) {
            this.type = type;
            centerY = y;
            items.clear();
            int areaDiv = 8000;
            spawnBase = 5;
            if (zoneType >= 3) {
                spawnBase = 6;
            }
            switch (this.type) {
                case typeSnow:
                    areaDiv = 3000;
                    break;
                case typeRain:
                    areaDiv = 2000;
                    break;
            }
            int area = (GameManager.screenWidth * GameManager.screenHeight) / areaDiv;
            int spawnCount;
            // A zoneType below 0 also falls into the last branch and doubles the area.
            if (zoneType == 0) {
                spawnCount = area / 4;
            } else if (zoneType == 1) {
                spawnCount = area / 2;
            } else if (zoneType == 2) {
                spawnCount = area / 1;
            } else {
                spawnCount = area * 2;
            }
            // Sparkle and the creature types ignore the area figure and use fixed counts per zone
            // level. A negative zoneType matches none of these ifs, so those types would keep the
            // area-based count.
            switch (this.type) {
                case typeSparkle:
                case typeBull:
                case typeDeer:
                case typePteranodonA:
                case typePteranodonB:
                case typeDolphin:
                    if (zoneType == 0) {
                        spawnCount = 1;
                    }
                    if (zoneType == 1) {
                        spawnCount = 2;
                    }
                    if (zoneType == 2) {
                        spawnCount = 3;
                    }
                    if (zoneType >= 3) {
                        spawnCount = 4;
                    }
                    break;
                case typeBat:
                case typeSquirrel:
                case typeGhost:
                case typeButterfly:
                case typeBirdBig:
                case typeBirdSmall:
                case typeBirdSmallB:
                    if (zoneType == 0) {
                        spawnCount = 1;
                    }
                    if (zoneType == 1) {
                        spawnCount = 5;
                    }
                    if (zoneType == 2) {
                        spawnCount = 15;
                    }
                    if (zoneType >= 3) {
                        spawnCount = 20;
                    }
                    break;
                case typeTurtleB:
                case typeTurtleA:
                    if (zoneType == 0) {
                        spawnCount = 3;
                    }
                    if (zoneType == 1) {
                        spawnCount = 5;
                    }
                    if (zoneType == 2) {
                        spawnCount = 7;
                    }
                    if (zoneType >= 3) {
                        spawnCount = 10;
                    }
                    break;
            }
            // Guards small screens where integer division leaves 0, so every type gets at least
            // one item. For example, 128 by 128 gives 16384 / 8000 = 2, and zone 0 then gives 2 /
            // 4 = 0.
            if (spawnCount <= 0) {
                spawnCount = 1;
            }
            LightningEffect electricEffect;
            // The wind must be picked before the loops below copy windY and windX into each item's
            // velocity. margin is set afterwards and does not affect layoutOrbit. The flying cases
            // raise it before their own loop, so later recycling and respawning for them use 100.
            layoutOrbit();
            margin = 30;
            switch (this.type) {
                case typeLeafFall:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.sprite = leafSprite;
                        // Leaves start horizontally anywhere from margin right of the camera's
                        // left edge to margin past its right edge. Vertically they start from
                        // margin above the top, spread across one screen height.
                        electricEffect.x = GameScreen.camera.x + margin + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y - margin + MathUtil.randomInt(GameManager.screenHeight);
                        electricEffect.velX = windY;
                        electricEffect.velY = windX;
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeSnow:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.sprite = snowSprite;
                        electricEffect.x = GameScreen.camera.x + margin + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y - margin + MathUtil.randomInt(GameManager.screenHeight);
                        // Snow and rain take only the sideways wind here; initCreate supplies
                        // their fall speed, 1 or 2 for snow and spawnBase for rain.
                        electricEffect.velX = windY;
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeFlower:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.sprite = flowerSpriteA;
                        // Each flower picks one of two sheets, and respawn repeats the same choice
                        // when the flower re-enters.
                        if (MathUtil.randomInt(4) < 2) {
                            electricEffect.sprite = flowerSpriteB;
                        }
                        electricEffect.x = GameScreen.camera.x + margin + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y - margin + MathUtil.randomInt(GameManager.screenHeight);
                        electricEffect.velX = windY;
                        electricEffect.velY = windX;
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeRain:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.sprite = rainSprite;
                        electricEffect.x = GameScreen.camera.x + margin + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y - margin + MathUtil.randomInt(GameManager.screenHeight);
                        electricEffect.velX = windY;
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeLeafJungle:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.x = GameScreen.camera.x + margin + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y - margin + MathUtil.randomInt(GameManager.screenHeight);
                        // Leaves given darkLeafSprite get phase 1, which makes tick and
                        // onDrawLayer drive them through sequenceDefs. Phase-0 leaves just loop
                        // their own sheet.
                        int rand = MathUtil.randomInt(4);
                        electricEffect.phase = 0;
                        if (rand < 2) {
                            electricEffect.sprite = leafJungleSprite;
                        } else {
                            electricEffect.sprite = darkLeafSprite;
                            electricEffect.phase = 1;
                        }
                        electricEffect.velX = windY;
                        electricEffect.velY = windX;
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeLeafBlue:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.x = GameScreen.camera.x + margin + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y - margin + MathUtil.randomInt(GameManager.screenHeight);
                        electricEffect.sprite = leafBlueSprite;
                        electricEffect.velX = windY;
                        electricEffect.velY = windX;
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeLeafViolet:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.x = GameScreen.camera.x + margin + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y - margin + MathUtil.randomInt(GameManager.screenHeight);
                        // Same split as the jungle leaves: the second violet sheet goes with phase
                        // 1 and sequence-driven frames.
                        int rand = MathUtil.randomInt(4);
                        electricEffect.phase = 0;
                        if (rand < 2) {
                            electricEffect.sprite = leafVioletSpriteA;
                        } else {
                            electricEffect.sprite = leafVioletSpriteB;
                            electricEffect.phase = 1;
                        }
                        electricEffect.velX = windY;
                        electricEffect.velY = windX;
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeSparkle:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                        // Sparkles skip initCreate, whose sparkle case is empty, and are set up
                        // here and in respawn. Each gets a random x, and the camera top or a
                        // positive centerY as its height. Its first strike comes 2000 to 5000
                        // after the current lastTimeMillis. With active true and endTime -1, tick
                        // neither strikes nor ages it before then.
                        electricEffect.y = GameScreen.camera.y;
                        if (centerY > 0) {
                            electricEffect.y = centerY;
                        }
                        electricEffect.nextTime = GameManager.lastTimeMillis + MathUtil.randomInRange(2000, 5000);//delay time
                        electricEffect.active = true;
                        electricEffect.endTime = -1;
                        items.add(electricEffect);
                    }
                    break;
                case typeBat:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        // Even results of randomInt(10) pick batSpriteA and odd ones batSpriteB.
                        if (MathUtil.randomInt(10) % 2 == 0) {
                            electricEffect.sprite = batSpriteA;
                        } else {
                            electricEffect.sprite = batSpriteB;
                        }
                        electricEffect.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                        if (centerY > 0) {
                            // With a positive centerY the height comes from
                            // MathUtil.randomInt(centerY) with no camera offset, unlike the
                            // camera-relative default above it.
                            electricEffect.y = MathUtil.randomInt(centerY);
                        }
                        electricEffect.sequence = MathUtil.randomInRange(10, 15);
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeSquirrel:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.sprite = squirrelSprite;
                        electricEffect.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                        if (centerY > 0) {
                            electricEffect.y = MathUtil.randomInt(centerY);
                        }
                        // For squirrels, sequence is the period blink uses to toggle between
                        // running and hopping; blink replaces it with 100 to 300 after the first
                        // toggle.
                        electricEffect.sequence = MathUtil.randomInRange(10, 15);
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeGhost:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.sprite = ghostSprite;
                        electricEffect.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                        if (centerY > 0) {
                            electricEffect.y = MathUtil.randomInt(centerY);
                        }
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeButterfly:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        if (MathUtil.randomInt(10) % 2 == 0) {
                            electricEffect.sprite = butterflySpriteA;
                        } else {
                            electricEffect.sprite = butterflySpriteB;
                        }
                        electricEffect.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                        if (centerY > 0) {
                            electricEffect.y = MathUtil.randomInt(centerY);
                        }
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeBirdBig:
                case typePteranodonA:
                case typePteranodonB:
                    margin = 100;
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.sprite = birdBigSprite;
                        if (type == typePteranodonB) {
                            electricEffect.sprite = pteranodonSpriteB;
                        } else if (type == typePteranodonA) {
                            electricEffect.sprite = pteranodonSpriteA;
                        }
                        electricEffect.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                        // Flyers start in the top halfHeight of the view, and respawn later brings
                        // them back from beyond the right edge.
                        electricEffect.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.halfHeight);
                        if (centerY > 0) {
                            electricEffect.y = MathUtil.randomInt(centerY);
                        }
                        // Flying types start with negative velX and velY. tick replaces these with the
                        // wind the next time it is re-picked.
                        electricEffect.velX = -MathUtil.randomInRange(1, 4);
                        electricEffect.velY = -MathUtil.randomInRange(1, 2);
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeBull:
                case typeDeer:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.sprite = deerSprite;
                        // phase here is the number of walk frames tick cycles through while the
                        // animal is active: 1 for deer, 2 for bull.
                        electricEffect.phase = 1;
                        if (type == typeBull) {
                            electricEffect.sprite = bullSprite;
                            electricEffect.phase = 2;
                            electricEffect.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                            if (centerY > 0) {
                                // A bull with a positive centerY lands between centerY and the
                                // camera's bottom edge. A deer stays within a few pixels below
                                // centerY instead.
                                electricEffect.y = MathUtil.randomInRange(centerY, GameScreen.camera.y + GameManager.screenHeight);
                            }
                        } else {
                            electricEffect.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                            if (centerY > 0) {
                                electricEffect.y = centerY + MathUtil.randomInt(5);
                            }
                        }
                        electricEffect.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeBirdSmall:
                case typeBirdSmallB:
                    margin = 100;
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.sprite = birdSmallSprite;
                        if (type == typeBirdSmall) {
                            electricEffect.sprite = birdSmallAltSprite;
                        }
                        electricEffect.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.halfHeight);
                        if (centerY > 0) {
                            electricEffect.y = MathUtil.randomInt(centerY);
                        }
                        electricEffect.velX = -1;
                        // Even results of randomInt(4) give level flight with velY 0; odd ones
                        // give velY -1.
                        electricEffect.velY = MathUtil.randomInt(4) % 2 == 0 ? 0 : -1;
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeDolphin:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.sprite = dolphinSprite;
                        electricEffect.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                        electricEffect.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                        if (centerY > 0) {
                            // With a positive centerY, dolphins appear between it and the bottom
                            // limit of GameManager.bounds.
                            electricEffect.y = MathUtil.randomInRange(centerY, GameManager.bounds.bottom);
                        }
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
                case typeTurtleB:
                case typeTurtleA:
                    for (int i = 0; i < spawnCount; i++) {
                        electricEffect = new LightningEffect();
                        electricEffect.sprite = turtleSpriteA;
                        if (type == typeTurtleB) {
                            electricEffect.sprite = turtleSpriteB;
                        }
                        electricEffect.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                        if (centerY > 0) {
                            electricEffect.y = MathUtil.randomInt(centerY);
                        }
                        // Each turtle picks a side. Even results start it just right of the screen
                        // with velX -1 and sparkX 0; odd results start it just left with velX 1
                        // and sparkX 2. sparkX stays the side marker for tick's speed bursts and
                        // is also passed as drawFromEnd's fourth argument when drawing.
                        int rand = MathUtil.randomInt(4);
                        if (rand % 2 == 0) {
                            electricEffect.sparkX = 0;
                            electricEffect.x = GameScreen.camera.x + GameManager.screenWidth + MathUtil.randomInt(margin);
                            electricEffect.velX = -1;
                        } else {
                            electricEffect.sparkX = 2;
                            electricEffect.x = GameScreen.camera.x - MathUtil.randomInt(margin);
                            electricEffect.velX = 1;
                        }
                        initCreate(electricEffect);
                        items.add(electricEffect);
                    }
                    break;
            }
        }
    }

    /**
     * Loads every animation sheet from the /animate resources, each built from an image and the
     * two sizes given with it. It must run before any constructor call, because items copy these
     * static references. In debug mode nothing is loaded and the fields stay as they were.
     */
    public static void layoutRing() {
        if (!GameMidlet.debugMode) {
            turtleSpriteB = new SpriteSheet(Image.loadImage("/animate/turtle_1.png"), 21, 10);
            turtleSpriteA = new SpriteSheet(Image.loadImage("/animate/turtle_0.png"), 21, 10);
            dolphinSprite = new SpriteSheet(Image.loadImage("/animate/dolphin.png"), 60, 50);
            pteranodonSpriteA = new SpriteSheet(Image.loadImage("/animate/pteranodon_0.png"), 60, 50);
            pteranodonSpriteB = new SpriteSheet(Image.loadImage("/animate/pteranodon_1.png"), 60, 50);
            leafBlueSprite = new SpriteSheet(Image.loadImage("/animate/leaf_blue.png"), 4, 4);
            ghostSprite = new SpriteSheet(Image.loadImage("/animate/ghost.png"), 27, 30);
            squirrelSprite = new SpriteSheet(Image.loadImage("/animate/squirrel.png"), 13, 13);
            batSpriteA = new SpriteSheet(Image.loadImage("/animate/bat_0.png"), 12, 11);
            batSpriteB = new SpriteSheet(Image.loadImage("/animate/bat_1.png"), 10, 9);
            birdBigSprite = new SpriteSheet(Image.loadImage("/animate/bird_big.png"), 14, 18);
            birdSmallSprite = new SpriteSheet(Image.loadImage("/animate/bird_small.png"), 7, 6);
            birdSmallAltSprite = new SpriteSheet(Image.loadImage("/animate/bird_small_0.png"), 7, 6);
            darkLeafSprite = new SpriteSheet(Image.loadImage("/animate/dark_leaf.png"), 11, 11);
            leafJungleSprite = new SpriteSheet(Image.loadImage("/animate/leaf_jung.png"), 11, 11);
            butterflySpriteA = new SpriteSheet(Image.loadImage("/animate/butterfly_0.png"), 10, 9);
            butterflySpriteB = new SpriteSheet(Image.loadImage("/animate/butterfly_1.png"), 10, 9);
            leafSprite = new SpriteSheet(Image.loadImage("/animate/leaf.png"), 11, 11);//leaf
            snowSprite = new SpriteSheet(Image.loadImage("/animate/tuyet.png"), 5, 5);//effect snow
            flowerSpriteA = new SpriteSheet(Image.loadImage("/animate/flower_0.png"), 11, 11);
            flowerSpriteB = new SpriteSheet(Image.loadImage("/animate/flower_1.png"), 11, 11);
            rainSprite = new SpriteSheet(Image.loadImage("/animate/rain.png"), 12, 7);
            leafVioletSpriteA = new SpriteSheet(Image.loadImage("/animate/leaf_violet_0.png"), 11, 11);
            leafVioletSpriteB = new SpriteSheet(Image.loadImage("/animate/leaf_violet_1.png"), 11, 11);
            bullSprite = new SpriteSheet(Image.loadImage("/animate/bull.png"), 28, 19);
            deerSprite = new SpriteSheet(Image.loadImage("/animate/deer.png"), 51, 42);
        }
    }

    /**
     * Draws this effect for one layer pass. Layer -1 draws every item; any other value draws only
     * items whose layer field equals it. initCreate sets layer from randomInt(2) or fixes it at 1.
     * Creature types are also skipped unless GameScreen.isNearPlayer accepts their position and
     * frame size. An exception is logged and ends this pass, so later items go undrawn until the
     * next call.
     */
    @Override
    public void onDrawLayer(Graphics g, byte layer) {
        try {
            boolean isDrawLayer = false;
            if (layer == -1) {
                isDrawLayer = true;
            } else {
                isDrawLayer = false;
            }
            switch (type) {
                case typeLeafFall:
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        isDrawLayer = layer == -1;
                        if (t.layer == layer) {
                            isDrawLayer = true;
                        }
                        if (isDrawLayer) {
                            // Leaves are drawn with angleIndex, the frame tick computes from
                            // sequenceDefs in its leaf loop, rather than a per-item frame field.
                            t.sprite.drawFromEnd(angleIndex, t.x, t.y, 0, 3, g);
                        }
                    }
                    break;
                case typeSnow:
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        isDrawLayer = layer == -1;
                        if (t.layer == layer) {
                            isDrawLayer = true;
                        }
                        if (isDrawLayer) {
                            t.sprite.drawFromEnd(t.frameIndex, t.x, t.y, 0, 3, g);
                        }
                    }
                    // Ground copies are drawn on every pass, whatever the layer argument, until
                    // ageSecondary marks them done. flicker moves them down one pixel on the ticks
                    // where ageSecondary sets it.
                    for (int i = 0; i < extraItems.size(); i++) {
                        LightningEffect t = (LightningEffect) extraItems.get(i);
                        if (!t.done) {
                            t.sprite.drawFromEnd(t.frameIndex, t.x, t.y + t.flicker, 0, 3, g);
                        }
                    }
                    break;
                case typeFlower:
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        isDrawLayer = layer == -1;
                        if (t.layer == layer) {
                            isDrawLayer = true;
                        }
                        if (isDrawLayer) {
                            // The frame is age / frameDuration % frameCount, so with frameDuration
                            // 4 each frame holds for four ticks of age. For example, age 10 on a
                            // 3-frame sheet gives 10 / 4 = 2, then 2 % 3 = 2.
                            t.sprite.drawFromEnd(t.age / t.frameDuration % t.sprite.frameCount, t.x, t.y, 0, 3, g);

                        }
                    }
                    break;
                case typeRain:
                    // Raindrops are plain lines in the colour set here; the rain sheet is used
                    // only for the splashes below.
                    g.setColor(0xfff3f3f5);
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        isDrawLayer = layer == -1;
                        if (t.layer == layer) {
                            isDrawLayer = true;
                        }
                        if (isDrawLayer) {
                            // Each drop is a streak yOffset pixels tall (1 to spawnBase), slanted
                            // one pixel left at its lower end.
                            g.drawLine(t.x, t.y, t.x - 1, t.y + t.yOffset);
                        }
                    }
                    for (int i = 0; i < extraItems.size(); i++) {
                        LightningEffect t = (LightningEffect) extraItems.get(i);
                        if (!t.done) {
                            // A splash's frame is its sequence (0 or 2, set in tick) plus age /
                            // frameDuration wrapped by frameCount. On a 4-frame sheet with
                            // sequence 2 and frameDuration 3, age 4 gives 2 + (4 / 3) % 4 = 3.
                            t.sprite.drawFromEnd(t.sequence + t.age / t.frameDuration % t.sprite.frameCount, t.x, t.y, 0, 3, g);
                        }
                    }
                    break;
                case typeLeafJungle:
                case typeLeafViolet:
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        isDrawLayer = layer == -1;
                        if (t.layer == layer) {
                            isDrawLayer = true;
                        }
                        if (isDrawLayer) {
                            if (t.phase == 1) {
                                // Phase-1 leaves index sequenceDefs with age offset by frameIndex,
                                // so leaves sharing a row sway out of step. The clamp keeps row
                                // values within the sheet.
                                int frame = sequenceDefs[t.sequence][(t.age + t.frameIndex) % t.sequenceLength];
                                if (frame > t.sprite.frameCount - 1) {
                                    frame = t.sprite.frameCount - 1;
                                }
                                t.sprite.drawFromEnd(frame, t.x, t.y, 0, 3, g);
                            } else {
                                t.sprite.drawFromEnd(t.age / t.frameDuration % t.sprite.frameCount, t.x, t.y, 0, 3, g);
                            }
                        }
                    }
                    break;
                case typeLeafBlue:
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        isDrawLayer = layer == -1;
                        if (t.layer == layer) {
                            isDrawLayer = true;
                        }
                        if (isDrawLayer) {
                            t.sprite.drawFromEnd(t.age / t.frameDuration % t.sprite.frameCount, t.x, t.y, 0, 3, g);
                        }
                    }
                    break;
                case typeSparkle:
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        // Sparkles draw their bolt through drawBolt on every pass, with no layer
                        // test.
                        t.drawBolt(g, -2560, -1);
                    }
                    break;
                case typeBat:
                case typeSquirrel:
                case typeButterfly:
                case typeBirdBig:
                case typeBirdSmall:
                case typePteranodonA:
                case typePteranodonB:
                case typeBirdSmallB:
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        isDrawLayer = layer == -1;
                        if (t.layer == layer) {
                            isDrawLayer = true;
                        }
                        // Flying and wandering creatures cycle their sheet by age.
                        if (isDrawLayer && GameScreen.isNearPlayer(t.x, t.y, t.sprite.frameWidth, t.sprite.frameHeight)) {
                            t.sprite.drawFromEnd(t.age / t.frameDuration % t.sprite.frameCount, t.x, t.y, 0, 3, g);
                        }
                    }
                    break;
                case typeGhost:
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        isDrawLayer = layer == -1;
                        if (t.layer == layer) {
                            isDrawLayer = true;
                        }
                        // Ghosts also honour visible, which tick switches off on most ticks of the
                        // fade-in and fade-out windows.
                        if (isDrawLayer && t.visible) {
                            if (GameScreen.isNearPlayer(t.x, t.y, t.sprite.frameWidth, t.sprite.frameHeight)) {
                                t.sprite.drawFromEnd(t.age / t.frameDuration % t.sprite.frameCount, t.x, t.y, 0, 3, g);
                            }
                        }
                    }
                    break;
                case typeBull:
                case typeDeer:
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        isDrawLayer = layer == -1;
                        if (t.layer == layer) {
                            isDrawLayer = true;
                        }
                        if (isDrawLayer) {
                            if (GameScreen.isNearPlayer(t.x, t.y, t.sprite.frameWidth, t.sprite.frameHeight)) {
                                // Bull and deer use frameIndex, which tick sets from the walk
                                // cycle or holds at the last frame while resting.
                                t.sprite.drawFromEnd(t.frameIndex, t.x, t.y, 0, 3, g);
                            }
                        }
                    }
                    break;
                case typeDolphin:
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        isDrawLayer = layer == -1;
                        if (t.layer == layer) {
                            isDrawLayer = true;
                        }
                        if (isDrawLayer && t.visible && GameScreen.isNearPlayer(t.x, t.y, t.sprite.frameWidth, t.sprite.frameHeight)) {
                            // Dolphins are hidden through visible once their leap has played out
                            // in tick.
                            t.sprite.drawFromEnd(t.frameIndex, t.x, t.y, 0, 3, g);
                        }
                    }
                    break;
                case typeTurtleB:
                case typeTurtleA:
                    for (int i = 0; i < items.size(); i++) {
                        LightningEffect t = (LightningEffect) items.get(i);
                        isDrawLayer = layer == -1;
                        if (t.layer == layer) {
                            isDrawLayer = true;
                        }
                        if (isDrawLayer) {
                            if (GameScreen.isNearPlayer(t.x, t.y, t.sprite.frameWidth, t.sprite.frameHeight)) {
                                // Turtles pass sparkX, their side marker, as the fourth
                                // drawFromEnd argument.
                                t.sprite.drawFromEnd(t.frameIndex, t.x, t.y, t.sparkX, 3, g);
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.log("Err paint animate");
            e.printStackTrace();
        }
    }

    /**
     * Re-picks the wind and the length of the next calm, a random 50 to 150 ticks. Leaf fall and
     * the jungle and blue leaves drift left and fall by 1. Flowers and violet leaves drift right
     * and rise by 1 or 2, which is why recycleOffscreen checks them against the right and top
     * edges. Birds drift left with a vertical component of 1, -1 or 0. Types without a case keep
     * their previous wind values.
     */
    public void layoutOrbit() {
        frameCounter = 0;
        resetInterval = MathUtil.randomInRange(50, 150);
        switch (type) {
            case typeLeafFall:
                windX = 1;
                windY = -MathUtil.randomInRange(2, 5);
                break;
            case typeSnow:
                // Snow and rain set only the sideways component. windX keeps whatever it held, and
                // tick never copies it into their items anyway.
                windY = -MathUtil.randomInRange(1, 2);
                break;
            case typeFlower:
            case typeLeafViolet:
                windX = -MathUtil.randomInRange(1, 2);
                windY = MathUtil.randomInRange(1, 2);
                break;
            case typeRain:
                windY = -MathUtil.randomInRange(2, 4);
                break;
            case typeLeafJungle:
                windX = 1;
                windY = -MathUtil.randomInRange(1, 3);
                break;
            case typeLeafBlue:
                windX = 1;
                windY = -MathUtil.randomInRange(1, 3);
                break;
            case typeBirdBig:
            case typeBirdSmall:
            case typePteranodonA:
            case typePteranodonB:
            case typeBirdSmallB:
                windY = -MathUtil.randomInRange(1, 2);
                // randomInt(10) values 0 to 3 give windX 1, 4 gives -1, and the rest give 0.
                int rnd = MathUtil.randomInt(10);
                if (rnd < 4) {
                    windX = 1;
                } else if (rnd == 4) {
                    windX = -1;
                } else {
                    windX = 0;
                }
                break;
        }
    }

    /**
     * Running pose. Frames 2 and 3 alternate every 4 ticks, at a fixed velX of 3 with no vertical
     * motion.
     */
    private void flap(LightningEffect electricEffect) {
        if (electricEffect.age % 4 == 0) {
            electricEffect.frameIndex = electricEffect.frameIndex == 2 ? 3 : 2;
        }
        electricEffect.velX = 3;
        if (electricEffect.velY != 0) {
            electricEffect.velY = 0;
        }
    }

    /**
     * Hop. A squirrel exactly at homeY jumps with velX 3 to 5 and velY -7 to -10. It shows frame 0
     * while rising and frame 1 while falling. Motion stops once it is back at or below homeY on
     * the way down.
     */
    private void bounce(LightningEffect electricEffect) {
        if (electricEffect.y == electricEffect.homeY) {
            electricEffect.velX = MathUtil.randomInRange(3, 5);
            electricEffect.velY = -MathUtil.randomInRange(7, 10);
        }
        electricEffect.frameIndex = electricEffect.velY < 0 ? 0 : 1;
        if (electricEffect.y >= electricEffect.homeY) {
            if (electricEffect.velY > 0) {
                electricEffect.velX = 0;
                electricEffect.velY = 0;
            }
        }
    }

    /**
     * Switches a squirrel between running and hopping. Whenever age is a multiple of sequence, it
     * flips active, picks a new period of 100 to 300 and records the current spot as home, which
     * bounce then treats as the ground. This includes age 0, since 0 % n is 0. sequence must stay
     * positive because it is a modulo divisor.
     */
    private boolean blink(LightningEffect electricEffect) {
        if (electricEffect.age % electricEffect.sequence == 0) {
            electricEffect.active = !electricEffect.active;
            electricEffect.sequence = MathUtil.randomInRange(100, 300);
            electricEffect.homeX = electricEffect.x;
            electricEffect.homeY = electricEffect.y;
        }
        return electricEffect.active;
    }

    /**
     * Only layer-0 items reach the ground. When one is inside GameManager.bounds or on its edge, a
     * copy with the item's current frame and velocity is left in extraItems, and the item itself
     * is respawned. A copy on the edge is made active with sequence 6, so ageSecondary keeps
     * calling move() on it until sequence, reduced by velY each tick, reaches 0. With velY 2 that
     * takes 3 ticks. Every copy lives 60 to 100 ticks.
     */
    private void spawnSplash(LightningEffect t, int index) {
        LightningEffect e;
        if (t.layer == 0) {
            if (GameManager.bounds.contains(t.x, t.y) || GameManager.bounds.isEdge(t.x, t.y)) {
                e = new LightningEffect();
                e.sprite = t.sprite;
                e.frameDuration = t.frameDuration;
                e.x = t.x;
                e.y = t.y;
                e.active = false;
                if (GameManager.bounds.isEdge(t.x, t.y)) {
                    e.x = t.x;
                    e.y = t.y;
                    e.sequence = 6;
                    e.active = true;
                }
                e.frameIndex = index;
                e.velX = t.velX;
                e.velY = t.velY;
                e.endTime = MathUtil.randomInRange(60, 100);
                extraItems.add(e);
                respawn(t);
            }
        }
    }

    /**
     * Ages the leaf-fall and snow copies in extraItems. An active copy keeps moving while sequence
     * is above 0. After that it only flickers: flicker is 1 on frames where
     * GameManager.frameCounter is a multiple of 15, and 0 otherwise. When age reaches endTime the
     * copy is first marked done, which stops onDrawLayer drawing it, and is removed on the next
     * call. i-- keeps the loop from skipping the element that shifts into the removed slot.
     */
    private void ageSecondary() {
        for (int i = 0; i < extraItems.size(); i++) {
            LightningEffect e = (LightningEffect) extraItems.get(i);
            e.age++;
            if (e.active) {
                if (e.sequence > 0) {
                    e.move();
                    e.sequence -= e.velY;
                } else if (GameManager.frameCounter % 15 == 0) {
                    e.flicker = 1;
                } else {
                    e.flicker = 0;
                }
            }
            if (e.age >= e.endTime) {
                if (e.done) {
                    extraItems.remove(e);
                    i--;
                } else {
                    e.done = true;
                }
            }
        }
    }

    /**
     * One update step, where order matters. The wind timer is checked first so isReset can push
     * new wind into items this tick. recycleOffscreen runs before the per-type loops, so an item
     * respawned this tick is updated from its new place at once. Any exception is logged and
     * abandons the rest of this tick.
     */
    @Override
    public void tick() {
        try {
            boolean isReset = false;
            frameCounter++;
            if (frameCounter > resetInterval) {
                layoutOrbit();
                isReset = true;
            }
            recycleOffscreen();
            LightningEffect t;
            switch (type) {
                case typeLeafFall:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        if (isReset) {
                            t.velX = windY;
                            t.velY = windX;
                        }
                        t.advance();
                        // A swaying leaf (sequence 0) switches to the spin row when randomInt(80)
                        // returns 0. A spinning leaf returns only on a tick where age is exactly 7
                        // and randomInt(3) returns 0. sequenceLength is refreshed with each switch
                        // because the rows differ in length (20 and 16); keeping 20 on row 1 would
                        // index past its end.
                        if (t.sequence == 0 && MathUtil.randomInt(80) == 0) {
                            t.sequence = 1;
                            t.sequenceLength = sequenceDefs[t.sequence].length;
                        } else if (t.sequence == 1 && t.age == 7 && MathUtil.randomInt(3) == 0) {
                            t.sequence = 0;
                            t.sequenceLength = sequenceDefs[t.sequence].length;
                        }
                        // Example: sequence 0, age 12 and frameIndex 5 give (12 + 5) % 20 = 17,
                        // and sequenceDefs[0][17] = 1. On row 1, index 9 gives 4, which is clamped
                        // to 2 on a 3-frame sheet.
                        angleIndex = sequenceDefs[t.sequence][(t.age + t.frameIndex) % t.sequenceLength];
                        if (angleIndex > t.sprite.frameCount - 1) {
                            angleIndex = t.sprite.frameCount - 1;
                        }
                        // spawnSplash runs after advance and with the frame just computed, so a
                        // ground copy keeps the pose and velocity the leaf had when it landed.
                        spawnSplash(t, angleIndex);
                    }
                    // ageSecondary runs after the item loop, so copies made this tick are aged in
                    // the same tick.
                    ageSecondary();
                    break;
                case typeSnow:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        if (isReset) {
                            t.velX = windY;
                            // On a wind change a slow flake (velY 1) sometimes speeds up to 2, and a
                            // fast one sometimes drops back to 1. Otherwise the fall speed is
                            // kept.
                            if (t.velY == 1 && MathUtil.randomInt(30) == 0) {
                                t.velY = 2;
                            } else if (MathUtil.randomInt(10) == 0 && t.velY != 1) {
                                t.velY = 1;
                            }
                        }
                        t.advance();
                        spawnSplash(t, t.frameIndex);
                    }
                    ageSecondary();
                    break;
                case typeFlower:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        if (isReset) {
                            t.velX = windY;
                            t.velY = windX;
                        }
                        t.advance();
                    }
                    break;
                case typeRain:
                    // Rain alone drives SceneBackground's blink bursts, through throttleSpawn on
                    // every tick.
                    throttleSpawn(5);
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        if (isReset) {
                            t.velX = windY;
                        }
                        t.advance();
                        // Only layer-0 drops hit the ground. A drop inside or on the edge of
                        // GameManager.bounds leaves a splash and is respawned. The splash sits 5
                        // pixels above the drop, or 2 below it on the edge.
                        if (t.layer == 0) {
                            if (GameManager.bounds.contains(t.x, t.y) || GameManager.bounds.isEdge(t.x, t.y)) {
                                LightningEffect e = new LightningEffect();
                                e.sprite = t.sprite;
                                e.frameDuration = t.frameDuration;
                                e.x = t.x;
                                e.y = t.y - 5;
                                if (GameManager.bounds.isEdge(t.x, t.y)) {
                                    e.y = t.y + 2;
                                }
                                e.frameIndex = 1;
                                // sequence is the splash's starting frame: 2, unless randomInt(4)
                                // returns 0, in which case 0.
                                e.sequence = 2 * (MathUtil.randomInt(4) != 0 ? 1 : 0);
                                extraItems.add(e);
                                respawn(t);
                            }
                        }
                    }
                    // Rain splashes live a fixed time instead of going through ageSecondary. Once
                    // age reaches 6 a splash is marked done, which hides it, and it is removed on
                    // the next tick. i-- avoids skipping the entry that shifts into its place.
                    for (int i = 0; i < extraItems.size(); i++) {
                        t = (LightningEffect) extraItems.get(i);
                        t.age++;
                        if (t.age >= 6) {
                            if (t.done) {
                                extraItems.remove(t);
                                i--;
                            } else {
                                t.done = true;
                            }
                        }
                    }
                    break;
                case typeLeafJungle:
                case typeLeafViolet:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        if (isReset) {
                            t.velX = windY;
                            t.velY = windX;
                        }
                        t.advance();
                        if (t.phase == 1) {
                            // Only phase-1 leaves switch rows, by the same rule as leaf fall;
                            // phase-0 leaves keep looping their sheet.
                            if (t.sequence == 0 && MathUtil.randomInt(80) == 0) {
                                t.sequence = 1;
                                t.sequenceLength = sequenceDefs[t.sequence].length;
                            } else if (t.sequence == 1 && t.age == 7 && MathUtil.randomInt(3) == 0) {
                                t.sequence = 0;
                                t.sequenceLength = sequenceDefs[t.sequence].length;
                            }
                        }
                        int frame = sequenceDefs[t.sequence][(t.age + t.frameIndex) % t.sequenceLength];
                        if (frame > t.sprite.frameCount - 1) {
                            frame = t.sprite.frameCount - 1;
                        }
                    }
                    break;
                case typeLeafBlue:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        if (isReset) {
                            t.velX = windY;
                            t.velY = windX;
                        }
                        t.advance();
                    }
                    break;
                case typeSparkle:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        // A sparkle waits until its nextTime has passed, and the first tick after
                        // that strikes. The source point is 100 to 150 below, and the angle and
                        // distance to it are measured. The target is rebuilt from them with cos
                        // and sin divided by 1000, so those return values scaled by 1000 and the
                        // target lands at the source within rounding. createBolt then builds the
                        // bolt from the sparkle to that target.
                        if (GameManager.lastTimeMillis - t.nextTime > 0) {
                            if (t.active) {
                                t.active = false;
                                t.sourceX = t.x;
                                t.sourceY = t.y + MathUtil.randomInRange(100, 150);
                                int angle = MathUtil.angleOf(t.sourceX - t.x, t.sourceY - t.y);
                                int dist = MathUtil.abs(GameCharacter.distance(t.x, t.y, t.sourceX, t.sourceY));
                                t.targetX = t.x + (MathUtil.cos(angle) * dist) / 1000;
                                t.targetY = t.y + (MathUtil.sin(angle) * dist) / 1000;
                                t.endTime = 10;
                                t.createBolt(t.x, t.y, t.targetX, t.targetY, true, 40);
                            }
                            // endTime 10 keeps the bolt until age counts past 10. respawn then
                            // clears the points and schedules the next strike 2000 to 5000 later.
                            if (t.endTime > 0) {
                                t.age++;
                                if (t.age > t.endTime) {
                                    respawn(t);
                                }
                            }
                        }
                    }
                    break;
                case typeBat:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        t.advance();
                        // sequence is the number of ticks between direction picks (10 to 15). It
                        // is a modulo divisor, so it must stay above 0. On a pick the bat takes a
                        // random step from nonZeroRandom(10). On other ticks velX and velY flip: 1
                        // becomes -1 and any other value becomes 1, so the bat jitters between
                        // darts.
                        if (t.age % t.sequence == 0) {
                            t.velX = MathUtil.nonZeroRandom(10);
                            t.velY = MathUtil.nonZeroRandom(10);
                            t.sequence = MathUtil.randomInRange(10, 15);
                        } else {
                            t.velX = t.velX == 1 ? -1 : 1;
                            t.velY = t.velY == 1 ? -1 : 1;
                        }
                    }
                    break;
                case typeSquirrel:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        t.advance();
                        // blink toggles active every sequence ticks and stores that position as
                        // home. Active squirrels run (flap); inactive ones hop from home, with 1
                        // added to velY each tick as gravity.
                        if (blink(t)) {
                            flap(t);
                        } else {
                            bounce(t);
                            t.velY += 1;
                        }
                    }
                    break;
                case typeGhost:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        t.advance();
                        t.visible = true;
                        // Ghosts are visible by default. While age is below phase (fade-in) or
                        // above endTime (fade-out), they show only on ticks where age is a
                        // multiple of 4, which reads as flicker. With phase 30 and endTime 130, a
                        // ghost flickers below age 30 and from 131 on, and recycleOffscreen
                        // respawns it once age passes 160.
                        if (t.age < t.phase) {
                            if (t.age % 4 == 0) {
                                t.visible = true;
                            } else {
                                t.visible = false;
                            }
                        }
                        if (t.age > t.endTime) {
                            if (t.age % 4 == 0) {
                                t.visible = true;
                            } else {
                                t.visible = false;
                            }
                        }
                        // Either branch gives a new sideways step only when age is a multiple of 4
                        // and sets velX to 0 otherwise, so ghosts drift in short hops.
                        if (t.age < t.phase && t.age > t.endTime) {
                            if (t.age % 4 == 0) {
                                t.velX = MathUtil.nonZeroRandom(10);
                            } else {
                                t.velX = 0;
                            }
                        } else {
                            if (t.age % 4 == 0) {
                                t.velX = MathUtil.nonZeroRandom(4);
                            } else {
                                t.velX = 0;
                            }
                        }
                    }
                    break;
                case typeButterfly:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        t.advance();
                        // Butterflies take fresh random velocities every tick after moving, which
                        // gives an erratic flutter.
                        t.velX = MathUtil.randomInRange(-2, 2);
                        t.velY = MathUtil.randomInRange(-3, 3);
                    }
                    break;
                case typeBirdBig:
                case typeBirdSmall:
                case typePteranodonA:
                case typePteranodonB:
                case typeBirdSmallB:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        t.advance();
                        // Birds follow the wind only when it is re-picked. Between resets they
                        // keep the velocity set at spawn or by the last reset.
                        if (isReset) {
                            t.velX = windY;
                            t.velY = windX;
                        }
                    }
                    break;
                case typeBull:
                case typeDeer:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        t.move();
                        // Active animals walk. frameIndex steps every frameDuration ticks, and age
                        // wraps after phase * frameDuration ticks. A bull (phase 2, duration 4)
                        // shows frames 0,0,0,0,1,1,1,1, while a deer (phase 1) holds frame 0.
                        if (t.active) {
                            t.frameIndex = t.age / t.frameDuration % t.sprite.frameCount;
                            t.age++;
                            if (t.age > (t.phase * t.frameDuration) - 1) {
                                t.age = 0;
                            }
                            // Walking and resting alternate on the clock. Activation sets nextTime
                            // 2 * delay ahead, and the rest that follows lasts one delay. With
                            // delay 1500, an animal walks 3000 and rests 1500, after which a new
                            // delay of 1000 to 3000 is drawn.
                            if (GameManager.lastTimeMillis - t.nextTime > 0) {
                                t.active = false;
                                t.nextTime = GameManager.lastTimeMillis + t.delay;
                            }
                        } else {
                            // A resting animal holds its sheet's last frame.
                            t.frameIndex = t.sprite.frameCount - 1;
                            if (GameManager.lastTimeMillis - t.nextTime > 0) {
                                t.active = true;
                                t.delay = MathUtil.randomInRange(1000, 3000);
                                t.nextTime = GameManager.lastTimeMillis + 2L * t.delay;
                            }
                        }
                        // Marking done here only flags the animal; recycleOffscreen respawns it
                        // once isNearPlayer no longer accepts its position.
                        if (GameScreen.isNearPlayer(t.x, t.y, t.sprite.frameWidth, t.sprite.frameHeight)) {
                            t.done = true;//random and move next tick to reuse;
                        }
                    }
                    break;
                case typeDolphin:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        t.move();
                        if (!t.done) {
                            // A dolphin plays its sheet once. age runs through sequenceLength *
                            // frameDuration ticks while nextTime is pushed one delay ahead each
                            // tick. On a 6-frame sheet with duration 4, ages 0 to 23 animate and
                            // it is hidden from age 24. Once a delay has passed since the last
                            // animated tick, it is marked done for recycleOffscreen to respawn
                            // elsewhere.
                            t.frameIndex = t.age / t.frameDuration % t.sequenceLength;
                            if (t.age > (t.sequenceLength * t.frameDuration) - 1) {
                                t.visible = false;
                                if (GameManager.lastTimeMillis - t.nextTime > 0) {
                                    t.done = true;//random and move next tick to reuse;
                                }
                            } else {
                                t.age++;
                                t.nextTime = GameManager.lastTimeMillis + t.delay;
                            }
                        }
                    }
                    break;
                case typeTurtleB:
                case typeTurtleA:
                    for (int i = 0; i < items.size(); i++) {
                        t = (LightningEffect) items.get(i);
                        t.move();
                        // Turtle cycle. Until nextTime passes, the turtle rests on frame 0 with
                        // phase 0. After that, phase counts ticks: phases 1 to 4 show frame 1, and
                        // from phase 7 on frame 0 returns. Past phase 4, age counts too, and at
                        // age frameDuration + 1 (9) the turtle bursts to a speed of 3 to 6 in its
                        // direction.
                        if (GameManager.lastTimeMillis - t.nextTime > 0) {
                            t.phase++;
                            if (t.phase > 4) {
                                t.age++;
                                if (t.age == (t.frameDuration) + 1) {
                                    int multiplier = MathUtil.randomInRange(3, 6);
                                    if (t.sparkX == 0) {
                                        t.velX = -multiplier;
                                    } else {
                                        t.velX = multiplier;
                                    }
                                    t.active = true;
                                }
                                // Between age 9 and sequenceLength * 8 - 1, the turtle rises one
                                // pixel on every even age. With a 3-frame sheet that covers ages
                                // 10 to 22, 7 pixels in all.
                                if (t.age >= (t.frameDuration) + 1 && t.age <= (t.sequenceLength * t.frameDuration) - 1) {
                                    if (t.age % 2 == 0) {
                                        t.y -= 1;
                                    }
                                }
                                // burst of speed that slows back down to a crawl
                                if (t.active) {
                                    // During a burst, every 10th age moves velX one step toward ±1
                                    // and clamps it there. For example, a leftward burst of 5
                                    // starting at age 9 becomes -4, -3, -2 and -1 at ages 10, 20,
                                    // 30 and 40.
                                    if (MathUtil.abs(t.velX) > 1) {
                                        if (t.age % 10 == 0) {
                                            if (t.sparkX == 0) {
                                                t.velX = t.velX + 1;
                                                if (t.velX > -1) {
                                                    t.velX = -1;
                                                }
                                            } else {
                                                t.velX = t.velX - 1;
                                                if (t.velX < 1) {
                                                    t.velX = 1;
                                                }
                                            }
                                        }
                                    } else {
                                        // Back at a crawl, with |velX| of 1 or less, the burst
                                        // ends. The turtle rests for 200 to 5000 on the clock, age
                                        // restarts and velX returns to 1 toward its side. Because
                                        // nextTime now lies ahead, the next tick also zeroes
                                        // phase.
                                        t.active = false;
                                        t.nextTime = GameManager.lastTimeMillis + MathUtil.randomInRange(200, 5000);
                                        t.age = 0;
                                        if (t.sparkX == 0) {
                                            t.velX = -1;
                                        } else {
                                            t.velX = 1;
                                        }
                                    }
                                }
                                if (t.phase > 6) {
                                    t.frameIndex = 0;
                                }
                            } else {
                                t.frameIndex = 1;
                            }
                        } else {
                            t.frameIndex = 0;
                            t.phase = 0;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.log("Err update animate");
            e.printStackTrace();
        }
    }

    /**
     * Times the background blink bursts that go with rain. While waiting for nextWaveTime, it
     * picks cooldown once as randomInt(cooldownSeconds), raised to at least 3. Once that time
     * passes, each call counts one step and toggles SceneBackground's blink on even counts. After
     * cooldown * 2 steps the burst ends, the next one is scheduled 5000 to 15000 later and the
     * state resets. With cooldown 3, that is six calls, with toggles at counts 2, 4 and 6.
     */
    private void throttleSpawn(int cooldownSeconds) {
        if (GameManager.lastTimeMillis - nextWaveTime > 0) {
            waveCount++;
            if (waveCount % 2 == 0) {
                SceneBackground.toggleBlink();
            }
            // On the very first call with a positive clock, cooldown is still -1, so count 1
            // already meets -2 and the call only schedules the first burst.
            if (waveCount >= cooldown * 2) {
                nextWaveTime = GameManager.lastTimeMillis + MathUtil.randomInRange(5000, 15000);
                waveCount = 0;
                cooldown = -1;
            }
        } else {
            if (cooldown == -1) {
                cooldown = (short) MathUtil.randomInt(cooldownSeconds);
            }
            if (cooldown < 3) {
                cooldown = 3;
            }
        }
    }

    /**
     * Returns stray items to play. Falling and wandering types are respawned once they are more
     * than margin left of the camera or more than margin below its bottom. Past the right edge by
     * over 2 * margin, they are shifted back by screenWidth + margin. With camera x 0, width 240
     * and margin 30, an item at x 301 moves to 31.
     */
    public void recycleOffscreen() {
        LightningEffect t;
        switch (type) {
            case typeLeafFall:
            case typeSnow:
            case typeLeafJungle:
            case typeLeafBlue:
            case typeBat:
            case typeSquirrel:
            case typeButterfly:
            case typeBirdBig:
            case typeBirdSmall:
            case typePteranodonA:
            case typePteranodonB:
            case typeTurtleB:
            case typeTurtleA:
            case typeBirdSmallB:
                for (int i = 0; i < items.size(); i++) {
                    t = (LightningEffect) items.get(i);
                    if (t.x < (GameScreen.camera.x - margin) || t.y > (GameScreen.camera.y + GameManager.screenHeight + margin)) {
                        t = respawn(t);
                    }
                    if (t.x > GameScreen.camera.x + GameManager.screenWidth + (margin * 2)) {
                        t.x -= (GameManager.screenWidth + margin);
                    }
                }
                break;
            case typeFlower:
            case typeLeafViolet:
                for (int i = 0; i < items.size(); i++) {
                    t = (LightningEffect) items.get(i);
                    // Flowers and violet leaves rise and drift right, so they are checked against
                    // the right and top edges; respawn puts them back near the bottom.
                    if (t.x > (GameScreen.camera.x + GameManager.screenWidth + (margin))
                            || t.y < GameScreen.camera.y - margin) {
                        respawn(t);
                    }
                }
                break;
            case typeRain:
                for (int i = 0; i < items.size(); i++) {
                    t = (LightningEffect) items.get(i);
                    // Only drops with frameIndex 0 are checked; initCreate gives every drop that
                    // value.
                    if (t.frameIndex == 0) {
                        if (t.x < (GameScreen.camera.x - margin) || t.y > (GameScreen.camera.y + GameManager.screenHeight + margin)) {
                            t = respawn(t);
                        }
                        if (t.x > GameScreen.camera.x + GameManager.screenWidth + (margin * 2)) {
                            t.x -= (GameManager.screenWidth + margin);
                        }
                    }
                }
                break;
            case typeGhost:
                for (int i = 0; i < items.size(); i++) {
                    t = (LightningEffect) items.get(i);
                    if (t.x < (GameScreen.camera.x - margin) || t.y > (GameScreen.camera.y + GameManager.screenHeight + margin)) {
                        t = respawn(t);
                    }
                    // A ghost is also recycled once age passes endTime + phase, that is, after a
                    // fade-out as long as its fade-in.
                    if (t.age > (t.endTime + t.phase)) {
                        t = respawn(t);
                    }
                    if (t.x > GameScreen.camera.x + GameManager.screenWidth + (margin * 2)) {
                        t.x -= (GameManager.screenWidth + margin);
                    }
                }
                break;
            case typeBull:
            case typeDeer:
                for (int i = 0; i < items.size(); i++) {
                    t = (LightningEffect) items.get(i);
                    // Bulls and deer flagged done are respawned only once isNearPlayer no longer
                    // accepts them. Before that, sparkX records where they are. An x below
                    // camera.x - margin - halfWidth gives 0, an x above camera.x + margin +
                    // halfWidth gives 2, and anything in between keeps the old value.
                    if (!GameScreen.isNearPlayer(t.x, t.y, t.sprite.frameWidth, t.sprite.frameHeight)) {
                        if (t.done) {
                            if (t.x < (GameScreen.camera.x - margin - GameManager.halfWidth)) {
                                t.sparkX = 0;
                            }
                            if (t.x > (GameScreen.camera.x + margin + GameManager.halfWidth)) {
                                t.sparkX = 2;
                            }
                            t = respawn(t);
                        }
                    }
                }
                break;
            case typeDolphin:
                for (int i = 0; i < items.size(); i++) {
                    t = (LightningEffect) items.get(i);
                    // Dolphins are respawned as soon as tick marks their leap done.
                    if (t.done) {
                        t = respawn(t);
                    }
                }
                break;
        }
    }

    /**
     * Moves an item to a fresh spot for its type and resets the state its update needs. It mutates
     * and returns the same object, so callers that reassign t keep the same reference. The leaf,
     * snow, rain and flower types re-run initCreate, re-rolling layer and frames; the other types
     * reset their fields directly.
     */
    public LightningEffect respawn(LightningEffect t) {
        switch (type) {
            case typeLeafFall:
                // Leaf fall re-enters from beyond the right edge when randomInt(3) is not 0, and
                // from just above the top otherwise. Snow, rain and the jungle and blue leaves use
                // the opposite test, so the top is their usual entry.
                if (MathUtil.randomInt(3) != 0) {
                    t.x = GameScreen.camera.x + GameManager.screenWidth + MathUtil.randomInt(margin);
                    t.y = GameScreen.camera.y - margin + MathUtil.randomInt(GameManager.screenHeight);
                } else {
                    t.x = GameScreen.camera.x + margin + MathUtil.randomInt(GameManager.screenWidth);
                    t.y = GameScreen.camera.y - MathUtil.randomInt(margin);
                }
                initCreate(t);
                break;
            case typeSnow:
            case typeRain:
                if (MathUtil.randomInt(3) == 0) {
                    t.x = GameScreen.camera.x + GameManager.screenWidth + MathUtil.randomInt(margin);
                    t.y = GameScreen.camera.y - margin + MathUtil.randomInt(GameManager.screenHeight);
                } else {
                    t.x = GameScreen.camera.x + margin + MathUtil.randomInt(GameManager.screenWidth);
                    t.y = GameScreen.camera.y - MathUtil.randomInt(margin);
                }
                initCreate(t);
                break;
            case typeFlower:
                t.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                // Flowers re-enter margin above the bottom of the view at a random x and re-pick
                // their sheet, as the constructor does.
                t.y = GameScreen.camera.y + GameManager.screenHeight - margin;
                t.sprite = flowerSpriteA;
                if (MathUtil.randomInt(4) < 2) {
                    t.sprite = flowerSpriteB;
                }
                initCreate(t);
                break;
            case typeLeafJungle:
                if (MathUtil.randomInt(3) == 0) {
                    t.x = GameScreen.camera.x + GameManager.screenWidth + MathUtil.randomInt(margin);
                    t.y = GameScreen.camera.y - margin + MathUtil.randomInt(GameManager.screenHeight);
                } else {
                    t.x = GameScreen.camera.x + margin + MathUtil.randomInt(GameManager.screenWidth);
                    t.y = GameScreen.camera.y - MathUtil.randomInt(margin);
                }
                // rand is declared in this case and shares the switch block's scope, so the violet
                // and turtle cases below assign it without redeclaring it. Each of them assigns it
                // before reading.
                int rand = MathUtil.randomInt(4);
                t.phase = 0;
                if (rand < 2) {
                    t.sprite = leafJungleSprite;
                } else {
                    t.sprite = darkLeafSprite;
                    t.phase = 1;
                }
                initCreate(t);
                break;
            case typeLeafBlue:
                if (MathUtil.randomInt(3) == 0) {
                    t.x = GameScreen.camera.x + GameManager.screenWidth + MathUtil.randomInt(margin);
                    t.y = GameScreen.camera.y - margin + MathUtil.randomInt(GameManager.screenHeight);
                } else {
                    t.x = GameScreen.camera.x + margin + MathUtil.randomInt(GameManager.screenWidth);
                    t.y = GameScreen.camera.y - MathUtil.randomInt(margin);
                }
                initCreate(t);
                break;
            case typeLeafViolet:
                t.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                t.y = GameScreen.camera.y + GameManager.screenHeight - margin;
                rand = MathUtil.randomInt(4);
                t.phase = 0;
                if (rand < 2) {
                    t.sprite = leafVioletSpriteA;
                } else {
                    t.sprite = leafVioletSpriteB;
                    t.phase = 1;
                }
                initCreate(t);
                break;
            // Sparkles return to the waiting state: endTime -1 stops aging until the next strike,
            // and clearPoints drops the previous bolt.
            case typeSparkle:
                t.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                t.y = GameScreen.camera.y;
                if (centerY > 0) {
                    t.y = centerY;
                }
                t.nextTime = GameManager.lastTimeMillis + MathUtil.randomInRange(2000, 5000);
                t.active = true;
                t.endTime = -1;
                t.age = 0;
                t.clearPoints();
                break;
            case typeBat:
            case typeSquirrel:
                t.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                t.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                if (centerY > 0) {
                    t.y = MathUtil.randomInt(centerY);
                }
                // Bats and squirrels restart from age 0 with zero velocity until tick gives them
                // new motion. sequence is left untouched, so it stays a valid divisor.
                t.age = 0;
                t.velY = 0;
                t.velX = 0;
                break;
            case typeGhost:
                t.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                t.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                if (centerY > 0) {
                    t.y = MathUtil.randomInt(centerY);
                }
                t.velX = 0;
                // The sign of velY comes from the previous phase, because phase is reassigned just
                // below.
                t.velY = (t.phase % 2 != 0 ? -1 : 1) * MathUtil.randomInt(2);
                t.age = 0;
                t.phase = MathUtil.randomInRange(5, 10); //time to appear
                t.endTime = t.phase + MathUtil.randomInRange(50, 200);//when to disappear
                break;
            case typeButterfly:
                t.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                t.y = GameScreen.camera.y + GameManager.screenHeight + MathUtil.randomInt(margin);
                if (centerY > 0) {
                    t.y = MathUtil.randomInt(centerY);
                }
                t.age = 0;
                t.velY = 0;
                t.velX = 0;
                break;
            case typeBirdBig:
            case typePteranodonA:
            case typePteranodonB:
                // Big birds and pteranodons re-enter from beyond the right edge, up to margin
                // further out, in the top halfHeight of the view, with fresh leftward and upward
                // velocity.
                t.x = GameScreen.camera.x + GameManager.screenWidth + MathUtil.randomInt(margin);
                t.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.halfHeight);
                if (centerY > 0) {
                    t.y = MathUtil.randomInt(centerY);
                }
                t.age = 0;
                t.velX = -MathUtil.randomInRange(1, 4);
                t.velY = -MathUtil.randomInRange(1, 2);
                break;
            case typeBull:
            case typeDeer:
                // sparkX picks the entry side: 0 re-enters up to halfWidth beyond the right edge,
                // and 2 up to halfWidth before the left edge.
                if (t.sparkX == 0) {
                    t.x = GameScreen.camera.x + GameManager.screenWidth + MathUtil.randomInt(GameManager.halfWidth);
                } else {
                    t.x = GameScreen.camera.x - MathUtil.randomInt(GameManager.halfWidth);
                }
                if (type == typeBull) {
                    t.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                    if (centerY > 0) {
                        t.y = MathUtil.randomInRange(centerY, GameScreen.camera.y + GameManager.screenHeight);
                    }
                } else {
                    t.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                    if (centerY > 0) {
                        t.y = centerY + MathUtil.randomInt(5);
                    }
                }
                // age restarts at a random point of the walk cycle and a new delay is drawn, while
                // nextTime is left as it was.
                t.age = MathUtil.randomInt(t.phase);
                t.delay = MathUtil.randomInRange(1000, 3000);
                t.done = false;
                break;
            case typeBirdSmall:
            case typeBirdSmallB:
                t.x = GameScreen.camera.x + GameManager.screenWidth + MathUtil.randomInt(margin);
                t.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.halfHeight);
                if (centerY > 0) {
                    t.y = MathUtil.randomInt(centerY);
                }
                t.age = 0;
                // Small birds keep their last velX, either -1 from spawn or the wind from the last
                // reset.
                t.velY = MathUtil.randomInt(4) % 2 == 0 ? 0 : -1;
                break;
            case typeDolphin:
                t.x = GameScreen.camera.x + MathUtil.randomInt(GameManager.screenWidth);
                t.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                if (centerY > 0) {
                    // Respawn restores visible and clears done, so tick plays a new leap; the next
                    // hide time uses the new delay.
                    t.y = MathUtil.randomInRange(centerY, GameManager.bounds.bottom);
                }
                t.age = 0;
                t.delay = MathUtil.randomInRange(1000, 3000);
                t.done = false;
                t.visible = true;
                break;
            case typeTurtleB:
            case typeTurtleA:
                t.y = GameScreen.camera.y + MathUtil.randomInt(GameManager.screenHeight);
                if (centerY > 0) {
                    t.y = MathUtil.randomInt(centerY);
                }
                rand = MathUtil.randomInt(4);
                // The side is re-rolled, and the left entry spans up to 2 * margin before the
                // camera's left edge. active false and age 0 make the turtle wait for nextTime
                // again, which is left as its last rest set it.
                if (rand % 2 == 0) {
                    t.sparkX = 0;
                    t.x = GameScreen.camera.x + GameManager.screenWidth + MathUtil.randomInt(margin);
                    t.velX = -1;
                } else {
                    t.sparkX = 2;
                    t.x = GameScreen.camera.x - MathUtil.randomInt(margin * 2);
                    t.velX = 1;
                }
                t.age = 0;
                t.active = false;
                break;
        }
        return t;
    }

    /**
     * Fills the per-type fields that tick and onDrawLayer rely on: layer, the frame cycle
     * (sequenceLength, frameIndex or a starting age) and timing. It runs for every new item except
     * sparkles, and again from respawn for the leaf, snow, rain and flower types. An exception is
     * logged, and the item is returned with whatever fields were set before it.
     */
    public LightningEffect initCreate(LightningEffect t) {
        try {
            switch (type) {
                case typeLeafFall:
                    t.layer = MathUtil.randomInt(2);
                    // A leaf starts on the spin row only when randomInt(15) returns 1. frameIndex
                    // becomes a random offset into the row, so leaves start at different points of
                    // their sway.
                    t.sequence = MathUtil.randomInt(15) != 1 ? 0 : 1;
                    t.sequenceLength = sequenceDefs[t.sequence].length;
                    t.frameIndex = MathUtil.randomInt(t.sequenceLength);
                    break;
                case typeSnow:
                    t.layer = MathUtil.randomInt(2);
                    t.sequenceLength = t.sprite.frameCount;
                    t.frameIndex = MathUtil.randomInt(t.sequenceLength);
                    // Flakes fall at velY 2 only when randomInt(10) returns 0 or less; otherwise
                    // they fall at 1.
                    t.velY = MathUtil.randomInt(10) <= 0 ? 2 : 1;
                    break;
                case typeFlower:
                    t.layer = MathUtil.randomInt(2);
                    t.sequenceLength = t.sprite.frameCount;
                    t.frameIndex = MathUtil.randomInt(t.sequenceLength);
                    t.frameDuration = 4;
                    break;
                case typeRain:
                    t.layer = MathUtil.randomInt(2);
                    // Rain's velY is spawnBase and each streak is 1 to spawnBase long, so zone 3
                    // and up (spawnBase 6) gives faster drops and longer possible streaks than
                    // lower zones (5).
                    t.yOffset = MathUtil.randomInRange(1, spawnBase);
                    t.velY = spawnBase;
                    t.frameIndex = 0;
                    t.frameDuration = 3;
                    break;
                case typeLeafJungle:
                case typeLeafViolet:
                    t.layer = MathUtil.randomInt(2);
                    // Phase-1 leaves get a sequenceDefs row and its matching length. Phase-0
                    // leaves cycle their sheet, so their sequenceLength is its frame count.
                    if (t.phase == 1) {
                        t.sequence = MathUtil.randomInt(15) != 1 ? 0 : 1;
                        t.sequenceLength = sequenceDefs[t.sequence].length;
                    } else {
                        t.sequenceLength = t.sprite.frameCount;
                    }
                    t.frameDuration = 4;
                    break;
                case typeLeafBlue:
                    t.layer = MathUtil.randomInt(2);

                    t.sequenceLength = t.sprite.frameCount;
                    t.frameIndex = MathUtil.randomInt(t.sequenceLength);
                    t.frameDuration = 4;
                    break;
                // Sparkles need nothing here; the constructor and respawn set them up.
                case typeSparkle:
                    break;
                case typeBat:
                case typeButterfly:
                case typeBirdBig:
                case typePteranodonA:
                case typePteranodonB:
                    t.layer = MathUtil.randomInt(2);
                    t.sequenceLength = t.sprite.frameCount;
                    // A random starting age puts each creature's animation on a different frame.
                    t.age = MathUtil.randomInt(t.sequenceLength);
                    t.frameDuration = 4;
                    break;
                case typeSquirrel:
                case typeBirdSmall:
                case typeBirdSmallB:
                    // Squirrels and small birds always sit on layer 1.
                    t.layer = 1;
                    t.sequenceLength = t.sprite.frameCount;
                    t.age = MathUtil.randomInt(t.sequenceLength);
                    t.frameDuration = 4;
                    break;
                case typeGhost:
                    t.layer = MathUtil.randomInt(2);
                    // phase is the fade-in length: 20 to 50 ticks here, 5 to 10 after respawn.
                    // endTime is the age at which fade-out starts. velY's sign follows phase
                    // parity, with odd phases giving -1.
                    t.phase = MathUtil.randomInRange(20, 50); //num frames to appear 
                    t.endTime = t.phase + MathUtil.randomInRange(50, 200);
                    t.sequenceLength = t.sprite.frameCount;
                    t.age = MathUtil.randomInt(t.sequenceLength);
                    t.velY = t.phase % 2 != 0 ? -1 : 1;
                    t.frameDuration = 4;
                    break;
                case typeBull:
                case typeDeer:
                    t.layer = MathUtil.randomInt(2);
                    t.sequenceLength = t.sprite.frameCount;
                    // age starts inside the walk cycle of phase frames, and the first rest comes 2
                    // * delay after now.
                    t.age = MathUtil.randomInt(t.phase);
                    t.delay = MathUtil.randomInRange(1000, 3000);
                    t.nextTime = GameManager.lastTimeMillis + 2L * t.delay;
                    t.active = true;
                    t.frameDuration = 4;
                    t.done = false;
                    break;
                case typeDolphin:
                    // Dolphins always sit on layer 1 and start their leap from age 0.
                    t.layer = 1;
                    t.sequenceLength = t.sprite.frameCount;
                    t.age = 0;
                    t.delay = MathUtil.randomInRange(1000, 3000);
                    t.nextTime = GameManager.lastTimeMillis + 2L * t.delay;
                    t.frameDuration = 4;
                    t.done = false;
                    t.visible = true;
                    break;
                case typeTurtleB:
                case typeTurtleA:
                    t.layer = MathUtil.randomInt(2);
                    t.sequenceLength = t.sprite.frameCount;
                    t.age = 0;
                    // Turtles step frames every 8 ticks. This also makes the burst start at age 9
                    // and sets the width of the rise window in tick.
                    t.frameDuration = 8;
                    t.nextTime = GameManager.lastTimeMillis + MathUtil.randomInRange(2000, 5000);//delay time
                    t.active = false;
                    break;
            }
        } catch (Exception e) {
            Log.log("Err AnimateEffect setCreate");
        }
        return t;
    }

}
