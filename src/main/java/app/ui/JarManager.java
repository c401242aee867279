/*
 * Runs a row of jars hanging over a lane. A released jar falls faster and faster after its own
 * random delay, and a runner creature placed under it starts chasing a target once it has stood
 * still on the landed jar. assignRunner and releaseJar attach creatures and drop jars. update
 * moves the falls and runners and keeps GameHud.jarMode and the special slots in step, where jar i
 * matches GameHud.specialButtons[i]. Once every jar has landed empty for more than 20 updates,
 * stop restores the HUD and clears GameHud.jarManager. draw paints the frame, banner and jars,
 * loading its static images the first time it finds them missing.
 */
package app.ui;

import app.battle.GameHud;
import app.battle.GameScreen;
import app.game.GameManager;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.SoundManager;
import game.entity.Creature;
import game.entity.GameCharacter;

public class JarManager {
    /**
     * Static, so every instance shares it. The constructor sets it to 1.5 s past the current time,
     * and after that moment update lets jarMode switch on.
     */
    public static long spawnTime;
    /**
     * These images are static caches. The first draw that finds one null loads it and skips that
     * piece until the next call.
     */
    public static Image jarImage;
    public static Image bannerImage;
    public static Image imageOdd;
    public static Image imageEven;
    public static SpriteSheet slotIcon;
    public static byte sfxId = (byte) 57;
    int y;
    int count;
    /**
     * Horizontal distance between jar centres, 40 pixels; width is count cells plus 5.
     */
    int cellHeight;
    int width;
    int left;
    /**
     * Drop from the top edge to the landing line; top + laneHeight equals the y passed to the
     * constructor.
     */
    int laneHeight;
    int top;
    /**
     * Holds LightningEffect entries in slot order, so index i is also the special slot and label
     * index.
     */
    ObjectList jars;
    /**
     * Set by releaseJar. While it is true, jarMode stays off, and a runner that leaves its jar
     * drops every jar still hanging.
     */
    boolean forceStop;
    /**
     * Counts the updates in which all jars are landed with no runner; stop() runs once it passes
     * 20.
     */
    int idleTicks;

    // Two-sided event gauge drawn by GameHud while mode is 1: each side fills by its value
    // scaled by maxValue, and the counter shows the seconds left of startTime seconds counted
    // from the moment endTime.
    public byte mode;
    public int leftValue;
    public int rightValue;
    public int maxValue;
    public String leftName;
    public String rightName;
    public long endTime;
    public int startTime;

    public JarManager(int x, int y, int count) {
        // The special slots (jar i is slot i) start enabled; update() greys each one once its jar
        // is emptied.
        for (int i = 0; i < GameHud.specialButtons.length; i++) {
            GameHud.specialButtons[i].setDisabled(false);
        }
        this.count = count;
        this.cellHeight = 40;
        // Example: x=200 and count=3 give width 125 and left 138, so the row is centred on x.
        this.width = (this.count * this.cellHeight) + 5;
        this.left = x - (this.width / 2);
        this.laneHeight = 100;
        this.top = y - this.laneHeight;
        this.jars = new ObjectList("vecJar");
        for (int i = 0; i < this.count; i++) {
            LightningEffect jar = new LightningEffect();
            // The parity of the variant picks the hanging height (41 below top for even, 33 for
            // odd) and, in draw, which label image is shown.
            jar.variant = MathUtil.randomInt(5);
            if (jar.variant % 2 == 0) {
                jar.y = this.top + 41;
            } else {
                jar.y = this.top + 33;
            }
            // The jar centre works out to left + 15 + 40*i - 3 + 10 = left + 22 + 40*i. In the
            // example above the jars sit at 160, 200 and 240.
            jar.x = (this.left + ((this.cellHeight - 10) / 2)) + (this.cellHeight * i);
            jar.x -= 3;
            jar.x += 10;
            jar.done = false;
            jar.landed = false;
            // Number of updates to wait after release before the jar starts to fall, which spreads
            // out jars released together.
            jar.fallDelay = MathUtil.randomInt(15);
            // -1 means the runner has not yet been seen standing still.
            jar.pauseStart = -1;
            this.jars.add(jar);
        }
        this.forceStop = false;
        // jarMode can switch on only 1.5 s from now; see update.
        spawnTime = GameManager.lastTimeMillis + 1500;
        this.idleTicks = 0;
    }

    /**
     * Puts the runner on the landing line under the jar and stores the target it will later chase.
     * Nothing happens for a missing or already released jar, so runners can only be attached
     * before the drop.
     */
    public void assignRunner(short jarIndex, Creature runner, GameCharacter target) {
        LightningEffect jar = (LightningEffect) this.jars.get(jarIndex);
        if (jar != null && !jar.done) {
            runner.setPosition(jar.x, this.top + this.laneHeight);
            jar.runner = runner;
            jar.followTarget = target;
        }
    }

    /**
     * Marks one jar as released so that update starts its fall. force is stored even when the jar
     * is missing or already released.
     */
    public void releaseJar(int jarIndex, boolean force) {
        LightningEffect jar = (LightningEffect) this.jars.get(jarIndex);
        if (jar != null && !jar.done) {
            jar.done = true;
        }
        this.forceStop = force;
    }

    /**
     * True until every jar has landed with no runner left on it, the state in which update()
     * stops the game.
     */
    public boolean isRunning() {
        for (int i = 0; i < this.jars.size(); i++) {
            LightningEffect jar = (LightningEffect) this.jars.get(i);
            if (jar != null && (!jar.landed || jar.runner != null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases every jar still hanging; each one still waits out its own fallDelay.
     */
    public void releaseAll() {
        for (int i = 0; i < this.jars.size(); i++) {
            LightningEffect jar = (LightningEffect) this.jars.get(i);
            if (jar != null && !jar.done) {
                jar.done = true;
            }
        }
    }

    /**
     * Frees the player from autoMove, sets jarMode, clears GameHud.jarManager and re-enables every
     * special slot. The loop in update carries on after calling this.
     */
    public void stop() {
        GameScreen.player.autoMove = false;
        GameHud.jarMode = true;
        if (GameHud.jarManager != null) {
            GameHud.jarManager = null;
        }
        for (int i = 0; i < GameHud.specialButtons.length; i++) {
            GameHud.specialButtons[i].setDisabled(false);
        }
    }

    public void update() {
        // jarMode is worked out again on each call. It is on once spawnTime has passed, but off
        // while the player is more than 20 pixels beyond either end of the row or forceStop is
        // set.
        if (spawnTime != -1) {
            if (GameManager.lastTimeMillis - spawnTime > 0) {
                GameHud.jarMode = true;
            } else {
                GameHud.jarMode = false;
            }
            if (GameScreen.player.posX < this.left - 20 || GameScreen.player.posX > (this.left + this.width) + 20
                    || this.forceStop) {
                GameHud.jarMode = false;
            }
        }
        int doneCount = 0;
        for (int i = 0; i < this.jars.size(); i++) {
            LightningEffect jar = (LightningEffect) this.jars.get(i);
            if (jar != null) {
                // A released jar ages by one each call. After fallDelay calls its velocity rises
                // by 1 per call, so it drops 1, 2, 3 ... pixels (6 in total after three calls)
                // until it is clamped to the landing line.
                if (jar.done) {
                    jar.age++;
                    if (jar.age > jar.fallDelay) {
                        jar.velocity++;
                        jar.y += jar.velocity;
                        if (jar.y >= this.top + this.laneHeight) {
                            jar.y = this.top + this.laneHeight;
                            // The landed flag makes the sound play once per jar, not on every call
                            // that clamps it.
                            if (!jar.landed) {
                                jar.landed = true;
                                SoundManager.play(-1, -1, 43, SoundManager.fxGroup);
                            }
                        }
                    }
                }
                if (jar.landed) {
                    if (jar.runner != null) {
                        jar.runner.update();
                        if (jar.runner.velX == 0) {
                            if (jar.runner.velY == 0) {
                                // pauseStart is set only once, so the 20-call wait counts from the
                                // runner's first full stop. Hunting begins on any later call where
                                // the runner is still again and more than 20 calls have passed.
                                if (jar.pauseStart == -1) {
                                    jar.pauseStart = jar.age;
                                } else if (jar.age - jar.pauseStart > 20 && !jar.runner.hunting) {
                                    if (jar.followTarget != null) {
                                        jar.runner.followTarget = jar.followTarget;
                                        // -10 kicks the runner upward as it starts following the
                                        // target; with no target it only switches to hunting.
                                        jar.runner.velY = -10;
                                    }
                                    jar.runner.hunting = true;
                                }
                            }
                        }
                        // A removed runner frees its jar. Under forceStop this also drops every
                        // jar still hanging.
                        if (jar.runner.removed) {
                            jar.runner = null;
                            if (this.forceStop) {
                                releaseAll();
                            }
                        }
                    }
                    // specialButtons is indexed by jar index, so it needs at least as many entries
                    // as there are jars.
                    if (jar.runner == null) {
                        doneCount++;
                        GameHud.specialButtons[i].setDisabled(true);
                    }
                    // doneCount counts the landed empty jars seen so far in this pass, so it can
                    // reach jars.size() only at the last jar when all of them are empty. stop()
                    // then runs on the 21st such call.
                    if (doneCount >= this.jars.size()) {
                        this.idleTicks++;
                        if (this.idleTicks > 20) {
                            stop();
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the frame from 15x15 tiles of jarImage, then the banner centred over the row, then
     * each jar with its label or, after landing, its runner.
     */
    public void draw(Graphics g) {
        if (jarImage != null) {
            g.drawRegion(jarImage, 0, 0, 15, 15, 0, this.left, this.top, 0);
            // The right-hand corner uses the same source tile with transform 2.
            g.drawRegion(jarImage, 0, 0, 15, 15, 2, (this.left + this.width) - 15, this.top, 0);
            // The top edge needs ceil((width-30)/15) tiles between the corners, and the last one
            // is pinned against the right corner. Example: width 125 gives 95/15 = 6 remainder 5,
            // so 7 tiles, the last at left+95 covering 10 pixels of the one at left+90.
            int topCount = (this.width - 30) / 15;
            if ((this.width - 30) % 15 != 0) {
                topCount++;
            }
            for (int i = 0; i < topCount; i++) {
                if (i == topCount - 1) {
                    g.drawRegion(jarImage, 0, 30, 15, 15, 0, (this.left + this.width) - 30, this.top, 0);
                } else {
                    g.drawRegion(jarImage, 0, 30, 15, 15, 0, ((i + 1) * 15) + this.left, this.top, 0);
                }
            }
            // For laneHeight 100 each side needs ceil(85/15) = 6 tiles below the corner; the last
            // is pinned so it ends at the landing line, top+85.
            int sideCount = (this.laneHeight - 15) / 15;
            if ((this.laneHeight - 15) % 15 != 0) {
                sideCount++;
            }
            for (int row = 0; row < sideCount; row++) {
                if (row == sideCount - 1) {
                    g.drawRegion(jarImage, 0, 15, 15, 15, 0, this.left, (this.top + this.laneHeight) - 15, 0);
                    g.drawRegion(jarImage, 0, 15, 15, 15, 2, (this.left + this.width) - 15, (this.top + this.laneHeight) - 15, 0);
                } else {
                    g.drawRegion(jarImage, 0, 15, 15, 15, 0, this.left, ((row + 1) * 15) + this.top, 0);
                    g.drawRegion(jarImage, 0, 15, 15, 15, 2, (this.left + this.width) - 15, ((row + 1) * 15) + this.top, 0);
                }
            }
        } else {
            jarImage = Image.load("/interface/dapnieu_0.png");
        }
        if (bannerImage != null) {
            int bannerWidth = bannerImage.getWidth();
            int bannerHeight = bannerImage.getHeight();
            g.drawRegion(bannerImage, 0, 0, bannerWidth, bannerHeight, 0, (this.width / 2) + this.left, this.top + 4, 33);
        } else {
            bannerImage = Image.load("/interface/dapnieu_1.png");
        }
        if (slotIcon != null) {
            for (int i = 0; i < this.jars.size(); i++) {
                LightningEffect jar = (LightningEffect) this.jars.get(i);
                if (jar != null) {
                    int slotMode = 0;
                    // Sprite frame 0 is a hanging jar, frame 1 a landed one.
                    if (jar.landed) {
                        slotMode = 1;
                    }
                    slotIcon.drawFromEnd(slotMode, jar.x, jar.y, 0, 33, g);
                    // A hanging jar shows its label image and slot label; a landed jar shows its
                    // runner instead.
                    if (!jar.landed) {
                        Image jarLabel = null;
                        if (jar.variant % 2 == 0) {
                            if (imageEven != null) {
                                jarLabel = imageEven;
                            } else {
                                imageEven = Image.load("/interface/dapnieu_4.png");
                            }
                        } else if (imageOdd != null) {
                            jarLabel = imageOdd;
                        } else {
                            imageOdd = Image.load("/interface/dapnieu_3.png");
                        }
                        if (jarLabel != null) {
                            g.drawRegion(jarLabel, 0, 0, jarLabel.getWidth(), jarLabel.getHeight(), 0, jar.x, jar.y - 8, 33);
                        }
                        Font labelFont = Font.SMALL;
                        // Defaults to the 1-based jar number, as the special slots are labelled on
                        // touch; the keypad label and the large font apply only with keys.
                        String labelText = new StringBuilder(String.valueOf(i + 1)).toString();
                        if (!GameManager.touchMode) {
                            if (i < GameHud.slotLabels.length) {
                                labelText = GameHud.slotLabels[i];
                            }
                            if (this.jars.size() > 5) {
                                labelFont = Font.LARGE;
                            }
                        }
                        labelFont.draw(g, labelText, jar.x, jar.y - 7, 2);
                    } else if (jar.runner != null) {
                        jar.runner.paint(g);
                    }
                }
            }
            // Returning here means the loader below runs only while slotIcon is still missing.
            return;
        }
        if (slotIcon == null) {
            slotIcon = new SpriteSheet(Image.load("/interface/dapnieu_2.png"), 21, 11);
        }
    }
}
