/*
 * Draws and drives the in-game heads-up display: the player's HP, MP and energy gauges, the hotbar
 * and touch buttons, the target bars, the currency panel, a two-sided jar-event gauge and three
 * text overlays (a scrolling alert strip, a centred chat line and a top-right bubble). Each frame,
 * update advances the animated state (eased currency, target slide, overlay queues, side-button
 * visibility), and paint then draws from that state. Layout is built once by initLayout into
 * mostly static coordinates and ActionButton objects, which the touch handlers and painters share.
 * Touch input enters through updatePanelsCall, and widget commands come back as numeric ids
 * through onPointerDrag.
 */
package app.battle;

import app.dialog.CursorTracker;
import app.dialog.MainMenu;
import app.dialog.ScrollBar;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.skill.Skill2;
import app.ui.ActionButton;
import app.ui.BuffBar;
import app.ui.HudOverlay;
import app.ui.ItemInfo;
import app.ui.JarManager;
import app.ui.LightningEffect;
import app.ui.QuickMenu;
import app.ui.SpriteSheet;
import app.ui.Strings;
import app.util.Log;
import app.util.Dialog;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.BuffTimer;
import game.entity.ChatMessage;
import game.entity.GameCharacter;
import game.entity.InventoryManager;
import game.entity.Monster;
import game.entity.MonsterInfo;
import game.entity.Player;

/**
 * Almost all layout and mode state is static, so every instance reads and writes the same buttons,
 * coordinates and flags; only the overlay animation, chat panel and target-slide fields belong to
 * an instance.
 */
public class GameHud extends HudOverlay {
    /**
     * Portrait y of skillButtonMain, copied from buttonPositions[0][1] by initLayout; in landscape
     * it keeps whatever value it already held.
     */
    public static int slotY;
    /**
     * Portrait position of skillButtonA, two button widths to the right of slotX on the same row.
     */
    public static int secondSkillX;
    public static int secondSkillY;
    /**
     * Position of sideButton; initLayout places it two button widths left of hotbar slot 0, and
     * initRightButton recomputes the x in landscape.
     */
    public static int sideX;
    public static int sideY;
    /**
     * Position of the chat panel's toggle button, set by initSidePanel just right of the chat
     * input; only the landscape layout calls it.
     */
    public static int chatToggleX;
    public static int chatToggleY;
    /**
     * Hotbar button size from initLayout (29 by 27 or 21 by 21); handleTouchPress sets the width
     * to 10 in landscape on every call, which narrows every hit box computed from it afterwards.
     */
    public static int buttonWidth;
    public static int buttonHeight;
    public static Widget btnSkillB;
    public static Widget btnAttack;
    public static Widget btnSkillA;
    public static Widget btnMain;
    public static Widget btnItem;
    public static int reservedX;
    public static int reservedY;
    /**
     * Deadline for the temporary target tab: setTarget puts it 4000 ms ahead, and
     * smoothUpdateTarget clears target once lastTimeMillis passes it.
     */
    public static long targetExpireTime;
    /**
     * Size of the centred panel; initLayout derives panelX and panelY from these, so they must be
     * set before it runs.
     */
    public static int panelWidth;
    public static int panelHeight;
    public static int panelX;
    public static int panelY;
    public static Widget btnMenu;
    public static Widget btnAuto;
    /**
     * Touch buttons created in initLayout; their ids and positions depend on layoutMode and
     * cornerButtonOn, and each is repainted and pressed by the portrait handlers.
     */
    public static ActionButton skillButtonMain;
    public static ActionButton skillButtonA;
    public static ActionButton skillButtonB;
    public static ActionButton skillButtonC;
    /**
     * Button that replaces hotbar slot 0 while skillAEnabled is set; pressing it starts an attack
     * rather than firing a hotkey.
     */
    public static ActionButton attackButton;
    /**
     * Toggles pickMode when pressed; rebuilt by updateCornerButton, so its pressed state is lost
     * every time that method runs.
     */
    public static ActionButton autoButton;
    public static ActionButton sideButton;
    public static ActionButton chatToggleButton;
    /**
     * One button per row of buttonPositions (seven), rebuilt by initTouchBounds; indexes match
     * Player.skillSlots and useHotKey slot numbers.
     */
    public static ActionButton[] touchButtons;
    /**
     * Six buttons (maxSlots) that replace the whole hotbar while captchaActive or luckyDrawActive
     * is set; each fires useCaptchaSlot with its index.
     */
    public static ActionButton[] specialButtons;
    /**
     * Source of the jar-event gauge; mode 1 together with an active bounds event makes
     * isTargetVisible true, which hides the HP bar, top panel and buffs in favour of the gauge.
     */
    public static JarManager jarManager;
    /**
     * Set by setChatBubbleText and cleared by drawChatBubble once bubbleEndTime has passed, so it
     * only turns off on a frame that actually paints.
     */
    static boolean bubbleVisible;
    /**
     * Earliest time updateAutoSaveTimer may send again; each send pushes it 2000 ms ahead.
     */
    public static long autoSaveTime;
    /**
     * When set, updateAutoSaveTimer waits until no dialog is open before sending.
     */
    public static boolean autoSaveFlag;
    /**
     * Icon sheet and info object for the current target; update refreshes targetInfo each frame
     * when it is present.
     */
    public static SpriteSheet hudTarget;
    public static ItemInfo targetInfo;
    /**
     * Admin menu entries created by createAdminMenu; each carries action 50 and an argument from 0
     * to 3 that onPointerDrag switches on.
     */
    public static Widget btnShowUi;
    public static Widget btnTestSkill;
    public static Widget btnSysout;
    public static Widget btnShowId;
    /**
     * Position of autoButton, rewritten by updateCornerButton according to cornerButtonOn.
     */
    public static int autoX;
    public static int autoY;
    /**
     * Portrait positions of skill B and C; both come from buttonPositions[5], so they overlap and
     * the layout flags decide which one is drawn and hit.
     */
    public static int skillBX;
    public static int skillBY;
    public static int skillCX;
    public static int skillCY;
    /**
     * Portrait position of attackButton, the same spot as hotbar slot 0.
     */
    public static int attackX;
    public static int attackY;
    public static int slotX;
    public static int[] slotOffsets = {1, 3, 7, 9};
    public static int[] slotSteps = {1, 3, 5, 7, 9};
    /**
     * Slot highlighted in key mode by drawSkillButtons and drawSkillSlots, and the one the action
     * key fires through handleKeyPress outside logic state.
     */
    public static int selectedSlot = 0;

    /** When set, the whole HUD is skipped while painting. */
    public static boolean adminMode = false;

    // Set by FollowerMonster: locked from 2000 ms after the latest follower was built.
    public static boolean hudLocked = false;

    // Set by JarManager while the player stands at a running jar box.
    public static boolean jarMode = false;

    /**
     * Drawn in place of skillButtonMain and skillButtonA while cornerButtonOn is set; its circle
     * (startX, startY, radius) is excluded from map taps.
     */
    private static CursorTracker touchPad = new CursorTracker();

    /**
     * Only indexes 1 and 2 are loaded by initLayout, because its loop starts at 1; index 0 stays
     * null, and every button here uses 1 or 2.
     */
    public static SpriteSheet[] skillIcons = new SpriteSheet[3];

    /**
     * Focused versions of skillIcons, loaded in the same loop, so index 0 is likewise null.
     */
    public static SpriteSheet[] focusIcons = new SpriteSheet[3];

    /**
     * Together with skillBEnabled and pickMode this chooses layoutMode in updateCornerButtonCall,
     * which then writes both flags back, so they behave as part of the layout state rather than
     * independent switches.
     */
    public static boolean skillAEnabled = true;

    /**
     * In layoutMode 0, chooses skillButtonB (true) or skillButtonC (false) as the button that
     * opens the captcha menu.
     */
    public static boolean skillBEnabled = true;

    /**
     * Whether autoButton is drawn and reacts; false whenever the hotbar is off, there are three or
     * fewer inventory slots, or layoutMode is 2.
     */
    public static boolean autoVisible = true;

    /**
     * Flipped on every handleTouchPress pass in which a pointer is down or dragged inside
     * autoButton; while set, and unless both skill flags are on, layoutMode becomes 1.
     */
    public static boolean pickMode = false;

    /**
     * Chooses the touch pad over the two portrait skill buttons and moves autoButton next to the
     * side button; updateCornerButton must run after it changes for the new placement to take
     * effect.
     */
    public static boolean cornerButtonOn = false;

    /**
     * Gates drawing of the hotbar and HUD buttons and the whole handleTouchPress; update clears it
     * when the player is dead, and of the code here only setMenusEnabled sets it again.
     */
    public static boolean hudEnabled = true;

    /**
     * When false, updateCornerButtonCall hides autoButton and the touch and paint methods skip
     * every hotbar branch, including the special slots.
     */
    public static boolean hotbarEnabled = true;

    /**
     * Copied from the negation of HudConfig.hideMainButton at the start of each update; gates
     * btnMain and btnMenu drawing and clicks.
     */
    public static boolean mainVisible = true;

    public static boolean buttonsEnabled = true;

    /**
     * Recomputed by update outside the battle and arena screens; gates the side button's drawing,
     * hit testing and hotkey 10.
     */
    public static boolean sideButtonVisible = false;

    /** Button grid: [slot][0]=x, [slot][1]=y. */
    public static int[][] buttonPositions = Log.newGrid(7, 2);

    /**
     * 0 shows up to three hotbar slots plus skill B or C, 1 shows slots from index 3 onwards, 2
     * shows only the attack button and skill B; recomputed on every updatePanelsCall.
     */
    public static byte layoutMode = 0;

    /**
     * Recomputed by updateAutoMode each update; makes paint draw an animated badge beside btnMain.
     */
    public static boolean showBadge = false;

    /**
     * Upper bound on visible hotbar slots: updateCornerButtonCall caps visibleSkillCount with it,
     * and the portrait loops use the smaller of it and 3; zero shows no slots.
     */
    public static int skillLimit = 0;

    /**
     * Count of special slots, set to 6 by initTouchBounds; it sizes specialButtons and
     * Player.specialHotkeys and bounds their loops.
     */
    public static int maxSlots = 0;

    /** Key labels shown on the slots when there is no pointer. */
    public static String[] slotLabels = {"5", "1", "3", "9", "7", "*", "#"};

    /**
     * Character shown in the temporary top-right tab; static, so every instance shares it, and it
     * is cleared by smoothUpdateTarget on expiry.
     */
    public static GameCharacter target = null;

    public static String emptyText = "";

    /**
     * 1 while the landscape chat panel is open; toggleTouchState flips it between 0 and 1, and the
     * slider update, drawing and map-tap exclusion all check for 1.
     */
    public byte sideMode;

    public int targetOffset;

    /**
     * Current right edge of the target tab, which eases towards targetDestX; setTarget may start
     * it further right so the tab slides in.
     */
    public int targetX;

    public int targetDestX;

    public int menuX;

    public int menuY;

    /**
     * True while the alert strip has text to scroll or is still moving into place; processPending
     * and drawOverlays only touch the strip while it is set.
     */
    boolean alertActive;

    boolean alertPaused;

    int alertX;

    /**
     * x of the alert text, which starts 5 px past the right edge and moves left.
     */
    int alertTextX;

    /**
     * Pixel width of alertText in alertFont, measured once when the text is taken from the queue.
     */
    int alertTextWidth;

    int alertIndex;

    /**
     * y the alert strip moves towards: just above the bottom edge while messages remain, and 5 px
     * below the screen once the queue is empty.
     */
    int alertDestY;

    /**
     * Time until which a fully scrolled-in alert stays still; it is refreshed on every step of the
     * entry, so the 1000 ms pause counts from arrival.
     */
    long alertHoldTime;

    /**
     * Top-right menu button geometry from initButtons; handleMapTouch also uses menuButtonSize to
     * exclude the top strip from map taps.
     */
    int menuButtonX;

    int menuButtonY;

    int menuButtonSize;

    int menuButtonGap;

    /**
     * Pointer index that last pressed a left-side button (skillButtonMain, skillButtonA or
     * autoButton); only that pointer's movement or release unpresses them.
     */
    int leftTouchId;

    /**
     * Pointer index that last pressed a right-side button (side, special or hotbar); a release
     * only fires a hotkey in handleTouchPress when it comes from this pointer.
     */
    int rightTouchId;

    /**
     * Chat input line; initLayout creates a blank one and, in landscape, initSidePanel replaces it
     * with the configured chat field.
     */
    public Dialog dialog;

    /**
     * Lines of the top-right bubble, split to half the screen width; null when no bubble is shown.
     */
    public String[] bubbleLines;

    int bubbleX;

    int bubbleY;

    /**
     * Text anchor passed to drawText: 0 when the bubble wraps to several lines, 1 for a single
     * line.
     */
    int bubbleAlign;

    long bubbleEndTime;

    /**
     * Centre x and resting y of the chat line; the drawn y is chatLineY plus chatLineOffset.
     */
    int chatLineX;

    int chatLineY;

    /**
     * Vertical offset added to chatLineY; each message starts at minus chatLineY, which puts it at
     * y 0, and springs to 0.
     */
    int chatLineOffset;

    /**
     * Per-frame change of chatLineOffset; it grows while the line drops in and goes negative after
     * the hold, so the line accelerates upwards.
     */
    int chatLineSpeed;

    boolean chatLineActive;

    long chatLineHoldTime;

    /**
     * Height of the part of the chat track not yet covered by its background; it halves each frame
     * while the panel is open, and messages are drawn only once it reaches 0.
     */
    int trackCurH;

    int trackX;

    int trackY;

    public int trackWidth;

    int trackHeight;

    /**
     * statusText stays up until this time, 2000 ms after setTextMessage; statusSlide is its
     * remaining slide-in offset in pixels.
     */
    long statusEndTime;

    byte statusSlide;

    int[] slotKeyOrder = {2, 0, 3, 1};

    int[] arrowKeys = {4, 6, 2, 8};

    String statusText = "";

    /**
     * Pointer index that last pressed skillButtonC in layoutMode 0.
     */
    public byte skillTouchId = -1;

    public byte lastTouchId = -1;

    /**
     * Gap between landscape hotbar buttons: 0 in portrait, set to 14 by initTouchBounds in
     * landscape, and also used by initRightButton.
     */
    int rowGap = 0;

    /**
     * Number of hotbar slots drawn and tested by the landscape code and handleTouchRelease: all
     * inventory slots in landscape, 3 in portrait, never above skillLimit.
     */
    int visibleSkillCount = 3;

    /**
     * Pending alert strings; setChatBubble drops the oldest when more than ten are queued, so it
     * holds at most eleven.
     */
    ObjectList alertQueue = new ObjectList("vec_svAlert");

    /**
     * Current top of the alert strip; it starts 5 px below the screen so the strip slides up into
     * view.
     */
    int alertY = GameManager.screenHeight + 5;

    Font alertFont = Font.infoFont;

    String alertText = "";

    public String chatLineText = "";

    Font chatLineFont = Font.smallFont;

    ObjectList chatLineQueue = new ObjectList("vec_Notify");

    /**
     * Scroll state of the chat panel; initSidePanel replaces it with one bounded to the track.
     */
    ScrollController scroller = new ScrollController();

    /**
     * True when the chat panel is scrolled more than half a track above its end; it freezes
     * maxPosition in updateSideSlider and shows the blinking icon in drawSlider.
     */
    public boolean popupVisible = false;

    /**
     * Scroll indicator next to the chat track; initSidePanel sets its bounds and updateSlider
     * feeds it the scroll position.
     */
    ScrollBar scrollBar = new ScrollBar();

    @Override
    public void update() {
        // The base overlay updates before any of the HUD's own per-frame state.
        super.update();

        processPending();

        // hideMainButton takes precedence; a dead player clears hudEnabled only when the main
        // button is shown, and nothing in update sets it back.
        if (HudConfig.hideMainButton) {
            mainVisible = false;
        } else {
            mainVisible = true;

            if ((GameScreen.player != null) && (GameScreen.player.dead)) {
                hudEnabled = false;
            }
        }

        // Sends the periodic acknowledgement while the player is dead; see updateAutoSaveTimer for
        // the gating.
        updateAutoSaveTimer();

        // Pending dialogs and buff timers only advance while no lucky draw is running, so they
        // pause during one.
        if ((GameScreen.player != null) && (!GameScreen.player.luckyDrawActive)) {
            GameManager.pendingDialog.updateAll(GameManager.pendingDialog.queue);

            BuffTimer.updateAll();
        }

        // The eased currency and the target tab slide move one step per update, so their speed is
        // tied to the frame rate.
        smoothScrollValues();

        smoothUpdateTarget();

        // updateSlider recomputes popupVisible even while the chat panel is closed.
        updateSlider();

        updateAutoMode();

        // Outside the loading and alternate battle states, the side button shows only for a
        // non-friendly focused actor while no captcha or lucky draw is active. In those states it
        // keeps its last value.
        if ((GameManager.currentHandler != GameManager.battleScreen) && (GameManager.currentHandler != GameManager.arenaScreen) && (GameScreen.player != null)) {
            // The side button needs a focused actor that is not friendly and no captcha or lucky
            // draw; in any other case inside this branch it is hidden.
            if ((!GameScreen.player.captchaActive) && (!GameScreen.player.luckyDrawActive) && (GameScreen.focusActor != null) && (!GameScreen.player.isFriendly(GameScreen.focusActor))) {
                sideButtonVisible = true;
            } else {
                sideButtonVisible = false;
            }
        }

        if (targetInfo != null) {
            targetInfo.refresh();
        }

        // The highlight is only decided while an event is running and jarManager.mode is 1;
        // otherwise highlighted keeps its last value.
        if ((GameScreen.player != null) && (GameScreen.player.eventInfo != null) && (GameScreen.player.eventInfo.isRunning()) && (jarManager.mode == 1)) {
            // A strict box check: a player at posX 600 or posY 330 counts as outside, and only
            // points with x from 601 to 979 and y from 111 to 329 set the highlight.
            if ((GameScreen.player.posX > 600) && (GameScreen.player.posX < 980) && (GameScreen.player.posY > 110) && (GameScreen.player.posY < 330)) {
                GameScreen.player.highlighted = true;
            } else {
                GameScreen.player.highlighted = false;
            }
        }
    }

    public void processPending() {
        // Each overlay advances only while its flag is set; the flags are cleared inside
        // scrollAlert and updateChatLine once their queues run dry.
        if (alertActive) {
            scrollAlert();
        }

        if (chatLineActive) {
            updateChatLine();
        }
    }

    @Override
    public void handleKeys() {
        // Only on gameCache in logic state with a chat dialog: a focused dialog takes the keys,
        // and otherwise a held-left check opens or closes the chat panel.
        if ((GameManager.isInLogicState()) && (GameManager.currentHandler == GameManager.gameCache) && (dialog != null)) {
            if (dialog.isFocused()) {
                dialog.handleKeys();
            } else if (GameManager.isKeyHeldStateLeft()) {
                toggleTouchState();

                // Input is cleared after the toggle and before super.handleKeys runs, so the base
                // class does not see the same key state.
                GameManager.resetAllInput();
            }
        }

        super.handleKeys();
    }

    /**
     * Handles touch input once per frame, and only while touchMode is on and the player's UI is
     * not locked; the hotbar layout is recomputed first so the hit tests use the current
     * layoutMode.
     */
    public void updatePanelsCall() {
        super.updatePanels();

        if (!GameScreen.player.uiLocked) {
            updateCornerButtonCall();

            if (GameManager.touchMode) {
                // Outside logic state the full hotbar handler runs, and only while hudEnabled; in
                // logic state on gameCache or battleScreen the chat dialog gets the pointer first.
                if (!GameManager.isInLogicState()) {
                    if (hudEnabled) {
                        handleTouchPress();
                    }
                } else if ((GameManager.currentHandler == GameManager.gameCache) || (GameManager.currentHandler == GameManager.battleScreen)) {
                    if (dialog != null) {
                        dialog.update();

                        dialog.updatePointer();

                        // While the chat dialog holds focus, hotbar touches are ignored, but the
                        // slider and toggle button still update.
                        if (!dialog.isFocused()) {
                            handleTouchRelease();
                        }

                        updateSliderRelease();
                    } else {
                        handleTouchRelease();
                    }
                }

                if (mainVisible) {
                    btnMain.checkClick();
                    btnMenu.checkClick();
                }

                // btnAuto only reacts once storedEnergy has reached maxEnergy.
                if (GameScreen.player.storedEnergy >= GameScreen.player.maxEnergy) {
                    btnAuto.checkClick();
                }
            }
        }
    }

    /**
     * Builds a four-entry menu whose widgets all carry action 50 with arguments 0 to 3;
     * onPointerDrag handles them under case 50.
     */
    public static void createAdminMenu() {
        ObjectList q1 = new ObjectList();

        btnShowUi = new Widget("Show UI", 50, 0, GameScreen.dialogs);

        q1.add(btnShowUi);

        btnTestSkill = new Widget("Test Skill", 50, 1, GameScreen.dialogs);

        q1.add(btnTestSkill);

        btnSysout = new Widget("Sysout", 50, 2, GameScreen.dialogs);

        q1.add(btnSysout);

        btnShowId = new Widget("Show ID", 50, 3, GameScreen.dialogs);

        q1.add(btnShowId);

        GameManager.menuScreen.openMenu(q1, 2, "Admin Cheat", true);
    }

    /** Opens the admin menu when the chat command matches the cheat code. */
    public static boolean handleCheatCommand(String s1) {
        boolean b1;

        // compareTo returns 0 only for an exact, case-sensitive match with no surrounding spaces;
        // a null command throws before any comparison.
        if (s1.compareTo("/cheat_code_placeholder") == 0) {
            createAdminMenu();

            b1 = true;
        } else {
            b1 = false;
        }

        return b1;
    }

    @Override
    public void paint(Graphics j1) {
        // The order here sets what covers what: gauges first, then buttons and slots, then the top
        // panel, then the base overlay, and the text overlays last on top of everything.
        if (!adminMode) {
            GameManager.applyCameraClip(j1);

            if (!GameScreen.player.uiLocked) {
                int x2;

                // While MainMenu is paused, the HUD shifts right so it starts at the menu panel's
                // right edge.
                if (MainMenu.paused) {
                    x2 = MainMenu.getInstance().menu.x + MainMenu.getInstance().menu.width;
                } else {
                    x2 = GameManager.getIPdx();
                }

                // The player bar is hidden while the jar gauge is shown, and when buttonsEnabled
                // is off.
                if ((!isTargetVisible()) && (buttonsEnabled)) {
                    drawHpBarFull(j1, x2, GameManager.getIPdx(), Font.statusFont);
                }

                // Requested jar gauge width; drawHpBarExtra raises it to at least the counter plus
                // four cells when it is narrower.
                int gaugeWidth = GameManager.smallScreen ? 100 : 250;

                drawHpBarExtra(j1, GameManager.screenWidth / 2 + x2, GameManager.getIPdx(), gaugeWidth);

                // drawSkillSlots is outside this check because it handles the captcha and
                // lucky-draw slots itself and must draw them even when hudEnabled is off.
                if ((canShowMenu()) && (hudEnabled)) {
                    drawSkillButtons(j1);

                    drawMainButtons(j1);

                    if (sideButtonVisible) {
                        sideButton.paint(j1);

                        // The key hint sits 22 px below the button's top in landscape and 8 px
                        // above it in portrait.
                        int offsetY = GameManager.isLandscape() ? 22 : -8;

                        if (!GameManager.touchMode) {
                            Font.keyFont.drawText(j1, "0", sideButton.x + sideButton.imgWidth / 2, sideButton.y + offsetY, 2);
                        }
                    }
                }

                drawSkillSlots(j1);

                if ((canShowMenu()) && (mainVisible)) {
                    btnMain.drawSpriteFrame(j1, btnMain.posX, btnMain.posY, 1);
                    btnMenu.drawIcon(j1, btnMenu.posX, btnMenu.posY, true, 2);

                    // The badge frame advances every 6 frames and wraps at the sprite's frame
                    // count.
                    if (showBadge) {
                        HudOverlay.rightPanelSprite.drawFromEnd(GameManager.frameCounter / 6 % HudOverlay.rightPanelSprite.frameCount, btnMain.posX + QuickMenu.arrowIcon.frameWidth - 2, btnMain.posY + QuickMenu.arrowIcon.frameHeight / 2, 0, 17, j1);
                    }
                }

                // The top panel and buff row share the space the jar gauge uses, so they are
                // skipped while it is shown.
                if (!isTargetVisible()) {
                    drawTopPanel(j1);

                    BuffBar.drawBuffs(j1, HudOverlay.thumbRight.getWidth() + 3 + x2, GameManager.getIPdx());
                }

                super.paint(j1);

                drawOverlays(j1);
            }
        }
    }

    public void updateAutoMode() {
        // showBadge is true whenever equipTab is flashing; otherwise it needs both touch sides to
        // exist and at least one of them to have an icon.
        boolean flag = (GameManager.touchDownSide != null) && (GameManager.touchReleasedSide != null) && ((GameManager.touchDownSide.hasIcon) || (GameManager.touchReleasedSide.hasIcon));

        showBadge = ((GameManager.equipTab != null) && (GameManager.equipTab.flashing)) ? true : flag;
    }

    public void drawOverlays(Graphics j1) {
        if (bubbleVisible) {
            drawChatBubble(j1);
        }

        if (alertActive) {
            drawMessage(j1);
        }

        if (chatLineActive) {
            drawChatLine(j1);
        }
    }

    public void setTextMessage(String text) {
        // The message shows for 2000 ms and slides in from 10 px to the right, one pixel per call
        // of drawTargetInfo.
        statusText = text;

        statusEndTime = GameManager.lastTimeMillis + 2000L;

        statusSlide = 10;
    }

    public void drawTargetInfo(Graphics g, int x, int y, Font font) {
        // While the status message is live it replaces the medals; after it expires the medals
        // blink instead.
        if (GameManager.lastTimeMillis - statusEndTime <= 0L) {
            if (statusSlide > 0) {
                statusSlide--;
            } else {
                statusSlide = 0;
            }

            font.drawText(g, statusText, x + statusSlide, y, 0);
        } else {
            int badgeY = y - 1;

            if (Player.leftBadge > 0) {
                // frameCounter % 17 is 11 to 16 on six frames out of seventeen, which pick one
                // frame and the other eleven pick the other, giving a blink.
                int badgeFrame = GameManager.frameCounter % 17 > 10 ? 0 : 1;

                HudOverlay.medalSprite.drawFrame(badgeFrame, x, badgeY, 0, g);
            }

            if (Player.rightBadge > 0) {
                int badgeFrame = GameManager.frameCounter % 17 > 10 ? 2 : 3;

                HudOverlay.medalSprite.drawFrame(badgeFrame, x + 11, badgeY, 0, g);
            }
        }
    }

    /**
     * Draws the player block at x, y: the energy column and HP/MP bars, the level bonus bar, the
     * numbers, the status message or medals, a row of effect icons and, while paused, the zone
     * label panel.
     */
    public void drawHpBarFull(Graphics j1, int i1, int i2, Font i3) {
        drawHpBar(j1, i1, i2);

        int i42 = 48;

        j1.setColor(-13990400);

        j1.fillRect(i1 + 10, i2 + 21, 48, 9);

        if (GameScreen.player.levelBonus > 0) {
            // The bonus bar is 48 px at 100 percent: a bonus of 25 gives 25 * 48 / 100 = 12 px, a
            // bonus of 1 rounds to 0 and is drawn as 1 px, and 150 gives 72, which fails the check
            // below and keeps the full 48.
            int i5 = GameScreen.player.levelBonus * 48 / 100;

            if (i5 <= 0) {
                i42 = 1;
            } else if (i5 <= 48) {
                i42 = i5;
            }

            j1.setColor(-8329666);

            j1.fillRect(i1 + 10, i2 + 21, i42, 9);
        }

        String s1 = GameScreen.player.expSuffix(GameScreen.player.expDisplayMode);

        drawHpBarText(j1, i1, i2);

        i3.drawText(j1, "" + GameScreen.player.hp, i1 + 15, i2 + 2, 2);

        i3.drawText(j1, "" + GameScreen.player.mp, i1 + 15, i2 + 10, 2);

        // The plus sign is added only when levelBonus is not negative; a negative bonus brings its
        // own minus. Level 12 with bonus 25 reads "Lv.12+25", then the exp suffix, then "%".
        i3.drawText(j1, "Lv." + GameScreen.player.level + (GameScreen.player.levelBonus >= 0 ? "+" : "") + GameScreen.player.levelBonus + s1 + "%", i1 + 34, i2 + 22, 2);

        drawTargetInfo(j1, i1 + 65, i2 + 22, i3);

        // One icon per effect, left to right from x + 10, each one frame width plus 1 px apart,
        // with an animated marker drawn on top.
        for (int i6 = 0; i6 < GameScreen.player.effects.size(); i6++) {
            LightningEffect u1 = (LightningEffect) GameScreen.player.effects.get(i6);

            int i7 = (HudOverlay.scrollSprite.frameWidth + 1) * i6 + (i1 + 10);

            int i8 = HudOverlay.scrollSprite.frameHeight + (i2 + 20);

            HudOverlay.scrollSprite.drawFrame(u1.type, i7, i8, 0, j1);

            HudOverlay.markerSprite.drawFrame(GameManager.frameCounter / 4 % HudOverlay.markerSprite.frameCount, i7, i8, 0, j1);
        }

        if (MainMenu.paused) {
            String s2 = GameManager.bounds.zoneName + " - " + Strings.zoneLabel + " " + GameManager.bounds.zoneNumber;

            // An empty or null zone name falls back to just the label and number; a negative zone
            // number with no name leaves the panel text empty.
            if ((GameManager.bounds.zoneName == null) || (GameManager.bounds.zoneName.equals(""))) {
                if (GameManager.bounds.zoneNumber >= 0) {
                    s2 = Strings.zoneLabel + " " + GameManager.bounds.zoneNumber;
                } else {
                    s2 = "";
                }
            }

            if (GameManager.currentDialog == null) {
                int i5 = Font.measureFont.stringWidth(s2) + 4 + 10;

                int i6 = 4 + Font.measureFont.height() + 10;

                // The zone panel sits at the bottom edge and rises above the alert strip, by the
                // alert font height plus 2, while the strip is active.
                int i7 = GameManager.screenHeight - i6 - (alertActive ? alertFont.height() + 2 : 0);

                drawFramePanel(j1, i1, i7, i5, i6, true);

                Font.labelFont.drawText(j1, s2, i1 + i5 / 2, i7 + 8, 2);
            }
        }
    }

    /**
     * Fills a 27 by 17 energy column from the bottom up; the fill height is clamped to 0 to 17.
     */
    public void drawHpBar(Graphics j1, int i1, int i2) {
        int i3 = 0;

        j1.setColor(-2982612);

        j1.fillRect(i1 + 1, i2 + 1, 27, 17);

        int i4;

        if (GameScreen.player.energyActive) {
            j1.setColor(-1685698);

            // While energy is active the column shows remaining seconds scaled by energyDuration /
            // 10: 10 s left with a duration of 300 gives 10 * 17 / 30 = 5 px.
            i4 = MathUtil.abs((int) ((GameScreen.player.energyEndTime - GameManager.lastTimeMillis) / 1000L)) * 17 / (GameScreen.player.energyDuration / 10);

            if (i4 > 0) {
                i3 = i4 > 17 ? 17 : i4;
            }
        } else {
            // At full energy the fill alternates colour, using one colour on 7 of every 15 frames.
            if (GameScreen.player.energy >= GameScreen.player.maxEnergy) {
                if (GameManager.frameCounter % 15 < 7) {
                    j1.setColor(-1685698);
                } else {
                    j1.setColor(-2436002);
                }
            } else {
                j1.setColor(-2436002);
            }

            // Otherwise the fill is proportional to energy: 50 of 100 gives 50 * 17 / 100 = 8 px.
            i4 = GameScreen.player.energy * 17 / GameScreen.player.maxEnergy;

            if (i4 > 0) {
                i3 = i4 > 17 ? 17 : i4;
            }
        }

        // The top of the fill is the column bottom minus its height, so it grows upwards from y +
        // 18.
        j1.fillRect(i1 + 1, 17 + (i2 + 1) - i3, 27, i3);
    }

    /**
     * Draws the HP and MP bars right of the energy column: thumbTop holds the HP strip in its top
     * half and the MP strip in its bottom half, each drawn over a thumbBottom strip that follows
     * the delayed value.
     */
    public void drawHpBarText(Graphics j1, int i1, int i2) {
        int i3 = 0;

        int a1 = Image.getWidth(HudOverlay.thumbTop.data);
        int i4 = Image.getHeight(HudOverlay.thumbTop.data) / 2;

        j1.drawImage(HudOverlay.thumbRight, i1, i2, 0);

        if (GameScreen.player.displayHp > 0) {
            if (GameScreen.player.maxHp > 0) {
                // Bar widths scale to the image width: with a 60 px image, 50 of 200 HP gives 50 *
                // 60 / 200 = 15 px; a width that rounds to 0 is drawn as 1 px, and anything above
                // the image width is cut to it.
                i3 = GameScreen.player.displayHp * a1 / GameScreen.player.maxHp;
            }

            if (i3 <= 0) {
                i3 = 1;
            } else if (i3 > a1) {
                i3 = a1;
            }

            // The delayed displayHp strip is drawn first so the current HP strip covers it and
            // only the lost part shows behind.
            j1.drawRegion(HudOverlay.thumbBottom, 0, 0, i3, i4, 0, i1 + 29, i2 + 3, 0);

            int i5 = GameScreen.player.hp * a1 / GameScreen.player.maxHp;

            if (i5 <= 0) {
                i5 = 1;
            } else if (i5 > a1) {
                i5 = a1;
            }

            j1.drawRegion(HudOverlay.thumbTop, 0, 0, i5, i4, 0, i1 + 29, i2 + 3, 0);
        }

        // The MP row is drawn only while mpDelay is positive, using the lower half of both images,
        // 3 px below the HP row.
        if (GameScreen.player.mpDelay > 0) {
            int i5 = GameScreen.player.mpDelay * a1 / GameScreen.player.maxMp;

            if (i5 <= 0) {
                i5 = 1;
            } else if (i5 > a1) {
                i5 = a1;
            }

            j1.drawRegion(HudOverlay.thumbBottom, 0, i4, i5, i4, 0, i1 + 29, i2 + 3 + 3 + i4, 0);

            int i6 = GameScreen.player.mp * a1 / GameScreen.player.maxMp;

            if (i6 <= 0) {
                i6 = 1;
            } else if (i6 > a1) {
                i6 = a1;
            }

            j1.drawRegion(HudOverlay.thumbTop, 0, i4, i6, i4, 0, i1 + 29, i2 + 3 + 3 + i4, 0);
        }
    }

    /**
     * Order matters here. initTouchBounds must fill buttonPositions before the side and slot
     * coordinates read it. updateCornerButton runs last because it rebuilds autoButton from those
     * coordinates.
     */
    public void initLayout() {
        // Portrait keeps this blank dialog; in landscape initTouchBounds calls initSidePanel,
        // which replaces it with the configured chat field.
        dialog = new Dialog();

        panelX = GameManager.halfWidth - panelWidth / 2;

        panelY = GameManager.halfHeight - panelHeight / 2 - Widget.defaultHeight;

        // The larger 29 by 27 buttons are used only when the screen is wider than tall while
        // neither compact nor landscape layout applies; every other case uses 21 by 21.
        if ((GameManager.screenWidth > GameManager.screenHeight) && (!GameManager.isCompactLayout()) && (!GameManager.isLandscape())) {
            buttonWidth = 29;
            buttonHeight = 27;
        } else {
            buttonWidth = 21;
            buttonHeight = 21;
        }

        // Loads icon pairs 1 and 2 only; each sheet is split into 21 by 21 frames.
        for (int i1 = 1; i1 < skillIcons.length; i1++) {
            skillIcons[i1] = new SpriteSheet(Image.load("/interface/btn_icon/btn_" + i1 + ".png"), 21, 21);

            focusIcons[i1] = new SpriteSheet(Image.load("/interface/btn_icon/btn_focus_" + i1 + ".png"), 21, 21);
        }

        initTouchBounds();

        sideX = buttonPositions[0][0] - buttonWidth * 2;

        sideY = buttonPositions[0][1];

        // In portrait every position is taken from the grid; in landscape the slot, second skill,
        // auto, skill and attack coordinates keep their earlier static values, and initRightButton
        // replaces sideX.
        if (!GameManager.isLandscape()) {
            sideX = buttonPositions[0][0] - buttonWidth * 2;

            sideY = buttonPositions[0][1];
            slotX = buttonWidth;

            slotY = buttonPositions[0][1];

            secondSkillX = slotX + buttonWidth * 2;
            secondSkillY = slotY;
            autoX = slotX + buttonWidth;
            autoY = buttonPositions[1][1];
            // Skill B and skill C both sit at grid slot 5, so only the layout flags decide which
            // one is visible and hit.
            skillCX = buttonPositions[5][0];
            skillCY = buttonPositions[5][1];
            skillBX = skillCX;
            skillBY = skillCY;
            attackX = buttonPositions[0][0];
            attackY = buttonPositions[0][1];
        }

        // All five portrait buttons use icon set 1 and differ only by their byte id and position;
        // attackButton uses icon set 2.
        skillButtonMain = new ActionButton(slotX, slotY, (byte) 0, skillIcons[1], focusIcons[1], true);

        skillButtonA = new ActionButton(secondSkillX, secondSkillY, (byte) 1, skillIcons[1], focusIcons[1], true);

        autoButton = new ActionButton(autoX, autoY, (byte) 2, skillIcons[1], focusIcons[1], true);

        skillButtonB = new ActionButton(skillBX, skillBY, (byte) 3, skillIcons[1], focusIcons[1], true);

        skillButtonC = new ActionButton(skillCX, skillCY, (byte) 4, skillIcons[1], focusIcons[1], true);

        attackButton = new ActionButton(attackX, attackY, (byte) 0, skillIcons[2], focusIcons[2], true);

        initRightButton();

        initButtons();

        updateCornerButton(cornerButtonOn);
    }

    public void initRightButton() {
        if (GameManager.isLandscape()) {
            // The side button sits just left of the landscape hotbar row: with a 320 px screen, 5
            // slots, 21 px buttons and a gap of 14 it lands at 320 - 5 - 5 * 35 - 21 = 119.
            sideX = GameManager.screenWidth - 5 - InventoryManager.slotCount * (buttonWidth + rowGap) - buttonWidth;
            sideButton = new ActionButton(sideX, sideY, (byte) 4, skillIcons[2], focusIcons[2], true);
        } else {
            sideButton = new ActionButton(sideX, sideY, (byte) 4, skillIcons[2], focusIcons[2], true);
        }
    }

    public void initButtons() {
        // Widget ids 4, 5, 12, 11, 15, 13 and 14 are the action types onPointerDrag switches on.
        btnSkillA = new Widget(Strings.respawnLabel, 4, this);

        btnSkillB = new Widget(Strings.respawnAltLabel, 5, this);

        btnAttack = new Widget(Strings.respawnExtraLabel, 12, this);

        btnMain = new Widget(Strings.mainButtonLabel, 11, this);

        btnAuto = new Widget(Strings.overpowerLabel, 15, this);

        btnItem = new Widget(Strings.interactLabel, 13, this);

        btnMenu = new Widget(Strings.menuLabel, 14, this);

        menuButtonSize = 21;

        menuButtonGap = 2;

        // menuButtonX is 23 px from the right edge and the sprite is placed 2 px further right, so
        // a 21 px button ends exactly at the screen edge.
        menuButtonX = GameManager.screenWidth - menuButtonSize - menuButtonGap;

        menuButtonY = 1;

        btnMenu.configureDualSprite(menuButtonX + menuButtonGap, menuButtonY, menuButtonSize, menuButtonSize, skillIcons[1], 2, focusIcons[1], 2, (byte) 1);

        MainMenu.getInstance().layout();

        if (GameManager.touchMode) {
            // In touch mode btnMain goes below the status image, half an arrow icon lower plus 5
            // px.
            int i1 = Image.getHeight(HudOverlay.thumbRight.data) + QuickMenu.arrowIcon.frameHeight / 2 + 5;

            btnMain.configureSpriteWithText(GameManager.getIPdx(), i1, "", QuickMenu.arrowIcon, 2, 0);

            // The top right is the banner's, the focus bar's and the currency panel's, so the menu
            // button sits under btnMain, in the corner that map touches leave alone.
            btnMenu.setPosition(btnMain.posX, btnMain.posY + btnMain.height);

            // btnAuto becomes a 30 by 20 text button at the top left.
            btnAuto.configureText(0, 1, 30, 20, btnAuto.label);
        }
    }

    public void updateCornerButtonCall() {
        // With the hotbar off, autoButton is hidden and the layout flags are left as they were.
        if (!hotbarEnabled) {
            autoVisible = false;
        } else {
            GameScreen.player.refreshHotkeys();

            // Both skill flags on gives layoutMode 2, otherwise pickMode gives 1, otherwise 0.
            if ((skillAEnabled) && (skillBEnabled)) {
                layoutMode = 2;
            } else if (pickMode) {
                layoutMode = 1;
            } else {
                layoutMode = 0;
            }

            // Three or fewer slots force layoutMode 0 and clear pickMode, so autoButton cannot
            // switch layouts.
            if (InventoryManager.slotCount <= 3) {
                autoVisible = false;

                pickMode = false;

                layoutMode = 0;
            } else {
                autoVisible = true;
            }

            // The flags are written back from the chosen layout: mode 1 clears both skill flags so
            // the same mode is picked again while pickMode lasts, and mode 2 keeps both set so it
            // stays. Example: 5 slots, skillAEnabled false, skillBEnabled true, pickMode true
            // gives mode 1, both flags false, autoButton visible.
            if (layoutMode != 0) {
                if (layoutMode == 1) {
                    skillAEnabled = false;

                    skillBEnabled = false;
                } else {
                    skillAEnabled = true;

                    skillBEnabled = true;

                    autoVisible = false;
                }
            }

            // Landscape shows one button per inventory slot and portrait three, and either count
            // is cut to skillLimit.
            if (GameManager.isLandscape()) {
                visibleSkillCount = InventoryManager.slotCount;
            } else {
                visibleSkillCount = 3;
            }

            if (visibleSkillCount > skillLimit) {
                visibleSkillCount = skillLimit;
            }
        }
    }

    public void initTouchBounds() {
        // Replaces all skill slot holders with fresh ones, one per grid row (seven) plus six
        // special hotkeys, so any earlier hotkey objects are dropped whenever layout runs.
        maxSlots = 6;

        Player.skillSlots = new InventoryManager[buttonPositions.length];

        for (int i1 = 0; i1 < Player.skillSlots.length; i1++) {
            Player.skillSlots[i1] = new InventoryManager();
        }

        Player.specialHotkeys = new InventoryManager[maxSlots];

        for (int i1 = 0; i1 < Player.specialHotkeys.length; i1++) {
            Player.specialHotkeys[i1] = new InventoryManager();
        }

        if (!GameManager.isLandscape()) {
            // Portrait grid of two columns and two rows at the bottom right. With a 240 by 320
            // screen and 21 px buttons: left x 240 - 21 - 63 = 156, right x 198, bottom y 320 - 21
            // - 10 - 5 = 284, upper y 320 - 21 - 42 - 5 = 252.
            int leftColumnX = GameManager.screenWidth - buttonHeight - buttonWidth * 3;
            int bottomRowY = GameManager.screenHeight - buttonHeight - buttonHeight / 2 - 5;
            int rightColumnX = GameManager.screenWidth - buttonHeight - buttonWidth;
            int upperRowY = GameManager.screenHeight - buttonHeight - buttonHeight * 2 - 5;

            // Several rows share a spot (0 and 6, 1 and 3, 2 and 4), so which button shows there
            // depends on the layout mode.
            buttonPositions[0][0] = leftColumnX;
            buttonPositions[0][1] = bottomRowY;

            buttonPositions[1][0] = leftColumnX;
            buttonPositions[1][1] = upperRowY;

            buttonPositions[2][0] = rightColumnX;
            buttonPositions[2][1] = upperRowY;

            buttonPositions[3][0] = leftColumnX;
            buttonPositions[3][1] = upperRowY;

            buttonPositions[4][0] = rightColumnX;
            buttonPositions[4][1] = upperRowY;

            buttonPositions[5][0] = rightColumnX;
            buttonPositions[5][1] = bottomRowY;

            buttonPositions[6][0] = leftColumnX;
            buttonPositions[6][1] = bottomRowY;

            touchButtons = new ActionButton[buttonPositions.length];

            for (int i5 = 0; i5 < touchButtons.length; i5++) {
                touchButtons[i5] = new ActionButton(buttonPositions[i5][0], buttonPositions[i5][1], (byte) 0, null, null, true);
            }

            specialButtons = new ActionButton[maxSlots];

            // Special slots 0 to 2 use their own grid spots, slot 3 takes slot 5's spot, and slots
            // 4 and 5 sit two button widths left of slot 0 on the bottom and upper rows.
            for (int i5 = 0; i5 < specialButtons.length; i5++) {
                int i6 = buttonPositions[0][0] - buttonWidth * 2;

                if (i5 == 5) {
                    specialButtons[i5] = new ActionButton(i6, buttonPositions[1][1], (byte) 0, null, null, true);
                } else if (i5 == 4) {
                    specialButtons[i5] = new ActionButton(i6, buttonPositions[0][1], (byte) 0, null, null, true);
                } else if (i5 == 3) {
                    specialButtons[i5] = new ActionButton(buttonPositions[5][0], buttonPositions[5][1], (byte) 0, null, null, true);
                } else {
                    specialButtons[i5] = new ActionButton(buttonPositions[i5][0], buttonPositions[i5][1], (byte) 0, null, null, true);
                }
            }

            // Portrait returns here, so it never sets rowGap or creates the chat side panel.
            return;
        }

        rowGap = 14;

        int rightX = GameManager.screenWidth - 5;
        int rowY = GameManager.screenHeight - buttonHeight - rowGap;

        touchButtons = new ActionButton[buttonPositions.length];

        for (int i3 = 0; i3 < touchButtons.length; i3++) {
            // Landscape puts every slot on one row running right to left: with a 480 px screen and
            // 21 px buttons, slot 0 is at 475 - 21 = 454 and slot 1 at 475 - 35 - 21 = 419.
            buttonPositions[i3][0] = rightX - (buttonWidth + rowGap) * i3 - buttonWidth;
            buttonPositions[i3][1] = rowY;

            touchButtons[i3] = new ActionButton(buttonPositions[i3][0], buttonPositions[i3][1], (byte) 0, null, null, true);
        }

        specialButtons = new ActionButton[maxSlots];

        // The special buttons reuse the same row positions, rewriting grid rows 0 to 5 with
        // identical values.
        for (int i3 = 0; i3 < specialButtons.length; i3++) {
            buttonPositions[i3][0] = rightX - (buttonWidth + rowGap) * i3 - buttonWidth;
            buttonPositions[i3][1] = rowY;

            specialButtons[i3] = new ActionButton(buttonPositions[i3][0], buttonPositions[i3][1], (byte) 0, null, null, true);
        }

        // The chat panel sits on the hotbar row at the left, and its width is limited to 10 px
        // short of the right margin.
        initSidePanel(rowY, rightX - 10);
    }

    /** Handles a tap on the map, outside of the HUD buttons: picks a target or moves there. */
    public void handleMapTouch(int touchIndex) {
        boolean outsideButtons;

        if (!GameManager.isLandscape()) {
            // Portrait excludes two clusters: the left one is the touch pad circle when
            // cornerButtonOn is set, or a box around the slot and auto buttons otherwise; the
            // right one is a box around the hotbar grid.
            outsideButtons = (cornerButtonOn
                    ? !GameManager.isPointInRect(touchPad.startX - touchPad.radius, touchPad.startY - touchPad.radius, touchPad.radius * 2, touchPad.radius * 2, touchIndex)
                    : !GameManager.isTouchInside(slotX - 30, autoY - 15, buttonWidth * 3 + 60, buttonHeight * 4 + 30 + 20, touchIndex))
                    && !GameManager.isTouchInside(buttonPositions[0][0] - 60 - buttonWidth, buttonPositions[1][1] - 15, buttonWidth * 4 + 60, buttonHeight * 4 + 30, touchIndex);
        } else {
            // Landscape excludes a full-width band around the hotbar row and, while the chat panel
            // is open, its track plus 30 px.
            outsideButtons = !GameManager.isTouchInside(0, buttonPositions[1][1] - 15, GameManager.screenWidth, buttonHeight * 4 + 30, touchIndex)
                    && (sideMode != 1 || !GameManager.isTouchInside(0, trackY, trackWidth, trackHeight + 30, touchIndex));
        }

        // Taps in the top-left strip, the top-left 100 by 30 box and the top band as tall as the
        // menu button plus 5 px are also ignored; only a clicked pointer counts, and never while
        // the player is busy.
        if (outsideButtons && (!GameManager.isTouchInside(0, 0, 20, btnMain.posY + 40, touchIndex))
                && (!GameManager.isTouchInside(0, 0, 100, 30, touchIndex))
                && (!GameManager.isTouchInside(0, 0, GameManager.screenWidth, menuButtonSize + 5, touchIndex))
                && (GameManager.touchClicked[touchIndex])
                && (!GameScreen.player.isBusy())) {
            // Screen coordinates become map coordinates by adding the camera offset.
            int mapX = GameManager.touchX[touchIndex] + GameScreen.camera.x;
            int mapY = GameManager.touchY[touchIndex] + GameScreen.camera.y;

            GameScreen.spawnEffect(146, mapX, mapY, 0, 0);

            GameCharacter hit = findTargetAt(mapX, mapY);

            if (hit != null) {
                int dx = MathUtil.abs(GameScreen.player.posX - hit.posX);
                int dy = MathUtil.abs(GameScreen.player.posY - hit.posY);
                // The value returned by getCostMana for the first icon skill of the player's job
                // serves as both horizontal and vertical reach; both distances must be strictly
                // below it.
                short reach = Skill2.findSkillById(Skill2.iconTable[GameScreen.player.job][0], (byte) 3, Skill2.activeSkills).getCostMana();

                if ((dx < reach) && (dy < reach) && (GameScreen.player != null) && (!GameScreen.player.luckyDrawActive)) {
                    // The first tap on a character in reach focuses it and a second tap on the
                    // same one calls onEnter; a character out of reach makes the player walk to
                    // the tapped point instead.
                    if (GameScreen.focusActor != hit) {
                        GameScreen.setFocus(hit);
                    } else {
                        GameScreen.focusActor.onEnter();
                    }
                } else {
                    GameScreen.player.setMoveTarget(mapX, mapY);
                }
            } else {
                GameScreen.player.setMoveTarget(mapX, mapY);
            }
        }
    }

    /**
     * Full touch handler outside logic state: for each pointer it tries a map tap, presses the
     * buttons under a down or dragged pointer, and fires hotkeys on release for the pointer
     * recorded in leftTouchId or rightTouchId.
     */
    public void handleTouchPress() {
        if (GameManager.isLandscape()) {
            buttonWidth = 10;
        }

        // touchDown.length is the number of tracked pointers; each is handled separately, so two
        // fingers can hold left and right buttons at once.
        for (int touchState = 0; touchState < GameManager.touchDown.length; touchState++) {
            handleMapTouch(touchState);

            if (cornerButtonOn) {
                touchPad.moveTowardUnit(0);
            }

            // Actions tied to presses (startMainSkill, followFocusTarget, startAttack,
            // showCaptchaMenu, pickMode) run on every pass in which the pointer is down or dragged
            // inside, not only on the first contact.
            if (GameManager.touchDown[touchState] || GameManager.touchDragged[touchState]) {
                if (!cornerButtonOn) {
                    // Hit boxes reach 15 px past each side and start 5 px above the button; these
                    // three are 20 px taller downwards. For a 21 px button at 156, 284 the box
                    // spans x 141 to 192 and y 279 to 330.
                    if (GameManager.isTouchInside(slotX - 15, slotY - 5, buttonWidth + 30, buttonHeight + 10 + 20, touchState)) {
                        leftTouchId = touchState;

                        skillButtonMain.setPressed(true);

                        GameScreen.player.startMainSkill();
                    } else if (touchState == leftTouchId) {
                        skillButtonMain.setPressed(false);
                    }

                    if (GameManager.isTouchInside(secondSkillX - 15, secondSkillY - 5, buttonWidth + 30, buttonHeight + 10 + 20, touchState)) {
                        leftTouchId = touchState;

                        skillButtonA.setPressed(true);

                        GameScreen.player.followFocusTarget();
                    } else if (touchState == leftTouchId) {
                        skillButtonA.setPressed(false);
                    }
                }

                if (sideButtonVisible) {
                    if (GameManager.isTouchInside(sideX - 15, sideY - 5, buttonWidth + 30, buttonHeight + 10 + 20, touchState)) {
                        rightTouchId = touchState;

                        sideButton.setPressed(true);
                    } else if (touchState == rightTouchId) {
                        sideButton.setPressed(false);
                    }
                }

                if (autoVisible) {
                    if (GameManager.isTouchInside(autoX - 15, autoY - 5, buttonWidth + 30, buttonHeight + 10, touchState)) {
                        leftTouchId = touchState;

                        // pickMode flips on each such pass, so holding a finger on the button
                        // keeps toggling it.
                        pickMode = !pickMode;

                        GameManager.touchDownIndex(touchState);

                        autoButton.setPressed(true);
                    } else if (touchState == leftTouchId) {
                        autoButton.setPressed(false);
                    }
                }

                if (hotbarEnabled) {
                    if ((GameScreen.player.captchaActive) || (GameScreen.player.luckyDrawActive)) {
                        // While captchaActive or luckyDrawActive is set, the special slots replace the
                        // whole hotbar. Their slot fires on release.
                        for (int slot = 0; slot < maxSlots; slot++) {
                            // Special slots only record the press here; the slot fires on release
                            // in the second half of the loop.
                            if (GameManager.isTouchInside(specialButtons[slot].x - 15, specialButtons[slot].y - 5, buttonWidth + 30, buttonHeight + 10, touchState)) {
                                rightTouchId = touchState;

                                specialButtons[slot].setPressed(true);
                            } else if (touchState == rightTouchId) {
                                specialButtons[slot].setPressed(false);
                            }
                        }
                    } else if (layoutMode == 0) {
                        if (skillBEnabled) {
                            if (GameManager.isTouchInside(skillBX - 15, skillBY - 5, buttonWidth + 30, buttonHeight + 10, touchState)) {
                                rightTouchId = touchState;

                                skillButtonB.setPressed(true);

                                GameScreen.player.showCaptchaMenu();
                            } else if (touchState == rightTouchId) {
                                skillButtonB.setPressed(false);
                            }
                        } else if (GameManager.isTouchInside(skillCX - 15, skillCY - 5, buttonWidth + 30, buttonHeight + 10, touchState)) {
                            rightTouchId = touchState;

                            skillButtonC.setPressed(true);

                            skillTouchId = (byte) touchState;

                            GameScreen.player.showCaptchaMenu();
                        } else if (touchState == rightTouchId) {
                            skillButtonC.setPressed(false);
                        }

                        // Portrait shows at most three hotbar slots, fewer when skillLimit is
                        // smaller.
                        int i1 = skillLimit < 3 ? skillLimit : 3;

                        for (int slot = 0; slot < i1; slot++) {
                            if (GameManager.isTouchInside(buttonPositions[slot][0] - 15, buttonPositions[slot][1] - 5, buttonWidth + 30, buttonHeight + 10, touchState)) {
                                rightTouchId = touchState;

                                // With skillAEnabled, slot 0 is the attack button and starts an
                                // attack on press; otherwise it is an ordinary hotkey slot.
                                if (slot == 0) {
                                    if (skillAEnabled) {
                                        GameScreen.player.startAttack();

                                        attackButton.setPressed(true);
                                    } else {
                                        touchButtons[slot].setPressed(true);
                                    }
                                } else {
                                    touchButtons[slot].setPressed(true);
                                }

                                // With nothing focused, a slot holding a skill that needs a target
                                // picks one automatically before the hotkey fires.
                                if (GameScreen.focusActor == null) {
                                    InventoryManager g1 = Player.skillSlots[slot];

                                    if ((g1.slot != null) && (!g1.slot.noTarget)) {
                                        GameScreen.player.autoTarget(false);
                                    }
                                }
                            } else if (touchState == rightTouchId) {
                                if (slot == 0) {
                                    if (skillAEnabled) {
                                        attackButton.setPressed(false);
                                    } else {
                                        touchButtons[slot].setPressed(false);
                                    }
                                } else {
                                    touchButtons[slot].setPressed(false);
                                }
                            }
                        }
                    } else if (layoutMode == 1) {
                        // Layout 1 covers slots from index 3 to the end of the skill slot array.
                        for (int slot = 3; slot < Player.skillSlots.length; slot++) {
                            if (GameManager.isTouchInside(buttonPositions[slot][0] - 15, buttonPositions[slot][1] - 5, buttonWidth + 30, buttonHeight + 10, touchState)) {
                                rightTouchId = touchState;

                                if (GameScreen.focusActor == null) {
                                    InventoryManager g1 = Player.skillSlots[slot];

                                    if ((g1.slot != null) && (!g1.slot.noTarget)) {
                                        GameScreen.player.autoTarget(false);
                                    }
                                }

                                touchButtons[slot].setPressed(true);
                            } else if (touchState == rightTouchId) {
                                touchButtons[slot].setPressed(false);
                            }
                        }
                    } else if (layoutMode == 2) {
                        if (GameManager.isTouchInside(skillBX - 15, skillBY - 5, buttonWidth + 30, buttonHeight + 10, touchState)) {
                            rightTouchId = touchState;

                            skillButtonB.setPressed(true);

                            GameScreen.player.showCaptchaMenu();
                        } else if (touchState == rightTouchId) {
                            skillButtonB.setPressed(false);
                        }

                        if (GameManager.isTouchInside(attackX - 15, attackY - 5, buttonWidth + 30, buttonHeight + 10, touchState)) {
                            rightTouchId = touchState;

                            attackButton.setPressed(true);

                            GameScreen.player.startAttack();
                        } else if (touchState == rightTouchId) {
                            attackButton.setPressed(false);
                        }
                    }
                }
            }

            // Releases fire only for the pointer recorded as rightTouchId and only when it is
            // still inside the button, so sliding off a button cancels it.
            if (GameManager.touchReleased[touchState]) {
                if (touchState == leftTouchId) {
                    if (!cornerButtonOn) {
                        skillButtonMain.setPressed(false);

                        skillButtonA.setPressed(false);
                    }

                    if (autoVisible) {
                        autoButton.setPressed(false);
                    }
                }

                if ((sideButtonVisible) && (GameManager.isTouchInside(sideButton.x - 15, sideButton.y - 5, buttonWidth + 30, buttonHeight + 10, touchState))
                        && (touchState == rightTouchId)) {
                    // The side button fires hotkey 10.
                    GameScreen.player.useHotKey(10);

                    sideButton.setPressed(false);
                }

                if (hotbarEnabled) {
                    if ((GameScreen.player.captchaActive) || (GameScreen.player.luckyDrawActive)) {
                        for (int slot = 0; slot < maxSlots; slot++) {
                            if ((GameManager.isTouchInside(specialButtons[slot].x - 15, specialButtons[slot].y - 5, buttonWidth + 30, buttonHeight + 10, touchState)) && (touchState == rightTouchId)) {
                                GameScreen.player.useCaptchaSlot(slot);

                                specialButtons[slot].setPressed(false);
                            }
                        }

                        // Captcha and lucky-draw releases end the pass for this pointer, so the
                        // hotbar layouts below are not checked.
                        continue;
                    }

                    if (layoutMode == 0) {
                        if (skillBEnabled) {
                            if (touchState == rightTouchId) {
                                skillButtonB.setPressed(false);
                            }
                        } else if (touchState == rightTouchId) {
                            skillButtonC.setPressed(false);
                        }

                        int i1 = skillLimit < 3 ? skillLimit : 3;

                        for (int slot = 0; slot < i1; slot++) {
                            if (GameManager.isTouchInside(buttonPositions[slot][0] - 15, buttonPositions[slot][1] - 5, buttonWidth + 30, buttonHeight + 10, touchState)) {
                                if (GameScreen.focusActor == null) {
                                    InventoryManager g1 = Player.skillSlots[slot];

                                    if ((g1.slot != null) && (!g1.slot.noTarget)) {
                                        GameScreen.player.autoTarget(false);
                                    }
                                }

                                if (touchState == rightTouchId) {
                                    if (slot == 0) {
                                        // The attack button was already used on press, so its
                                        // release only unpresses it.
                                        if (skillAEnabled) {
                                            attackButton.setPressed(false);
                                        } else {
                                            GameScreen.player.useHotKey(slot);

                                            touchButtons[slot].setPressed(false);
                                        }
                                    } else {
                                        GameScreen.player.useHotKey(slot);

                                        touchButtons[slot].setPressed(false);
                                    }
                                }
                            } else if (touchState == rightTouchId) {
                                if (slot == 0) {
                                    if (skillAEnabled) {
                                        attackButton.setPressed(false);
                                    } else {
                                        touchButtons[slot].setPressed(false);
                                    }
                                } else {
                                    touchButtons[slot].setPressed(false);
                                }
                            }
                        }
                    } else if (layoutMode == 1) {
                        if (touchState == rightTouchId) {
                            for (int slot = 3; slot < Player.skillSlots.length; slot++) {
                                if (GameManager.isTouchInside(buttonPositions[slot][0] - 15, buttonPositions[slot][1] - 5, buttonWidth + 30, buttonHeight + 10, touchState)) {
                                    if (GameScreen.focusActor == null) {
                                        InventoryManager g1 = Player.skillSlots[slot];

                                        if ((g1.slot != null) && (!g1.slot.noTarget)) {
                                            GameScreen.player.autoTarget(false);
                                        }
                                    }

                                    GameScreen.player.useHotKey(slot);

                                    touchButtons[slot].setPressed(false);
                                } else {
                                    touchButtons[slot].setPressed(false);
                                }
                            }
                        }
                    } else if (layoutMode == 2) {
                        if ((GameManager.isTouchInside(skillBX - 15, skillBY - 5, buttonWidth + 30, buttonHeight + 10, touchState)) && (touchState == rightTouchId)) {
                            skillButtonB.setPressed(false);
                        }

                        if ((GameManager.isTouchInside(attackX - 15, attackY - 5, buttonWidth + 30, buttonHeight + 10, touchState)) && (touchState == rightTouchId)) {
                            attackButton.setPressed(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logic-state touch handler: plain hit boxes exactly one button (plus 2 px wide) with no
     * margins, buttons shown pressed while a pointer is over them, and hotkeys fired on release
     * inside, from any pointer since no pointer id is tracked.
     */
    public void handleTouchRelease() {
        for (int touchState = 0; touchState < GameManager.touchDown.length; touchState++) {
            handleMapTouch(touchState);

            if (hotbarEnabled) {
                if ((GameScreen.player.captchaActive) || (GameScreen.player.luckyDrawActive)) {
                    for (int slot = 0; slot < maxSlots; slot++) {
                        if (GameManager.touchDown[touchState] || GameManager.touchDragged[touchState]) {
                            if (GameManager.isTouchInside(specialButtons[slot].x, specialButtons[slot].y, buttonWidth + 2, buttonHeight, touchState)) {
                                specialButtons[slot].setPressed(true);
                            } else {
                                specialButtons[slot].setPressed(false);
                            }
                        }

                        if ((GameManager.touchReleased[touchState]) && (GameManager.isTouchInside(specialButtons[slot].x, specialButtons[slot].y, buttonWidth + 2, buttonHeight, touchState))) {
                            GameScreen.player.useCaptchaSlot(slot);

                            specialButtons[slot].setPressed(false);
                        }
                    }

                    continue;
                }

                // The side button shows pressed while a pointer is over it and fires hotkey 10
                // when released there.
                if ((GameManager.touchDown[touchState] || GameManager.touchDragged[touchState]) && (sideButtonVisible)) {
                    if (GameManager.isTouchInside(sideX, sideY, buttonWidth + 2, buttonHeight, touchState)) {
                        sideButton.setPressed(true);
                    } else {
                        sideButton.setPressed(false);
                    }
                }

                if ((GameManager.touchReleased[touchState]) && (sideButtonVisible) && (GameManager.isTouchInside(sideX, sideY, buttonWidth + 2, buttonHeight, touchState))) {
                    GameScreen.player.useHotKey(10);

                    sideButton.setPressed(false);
                }

                // Slots up to visibleSkillCount are checked, so in landscape every inventory slot
                // up to skillLimit reacts.
                for (int slot = 0; slot < visibleSkillCount; slot++) {
                    if (GameManager.touchDown[touchState] || GameManager.touchDragged[touchState]) {
                        if (GameManager.isTouchInside(touchButtons[slot].x, touchButtons[slot].y, buttonWidth + 2, buttonHeight, touchState)) {
                            touchButtons[slot].setPressed(true);

                            if (GameScreen.focusActor == null) {
                                InventoryManager g1 = Player.skillSlots[slot];

                                if ((g1.slot != null) && (!g1.slot.noTarget)) {
                                    GameScreen.player.autoTarget(false);
                                }
                            }
                        } else {
                            touchButtons[slot].setPressed(false);
                        }
                    }

                    if (GameManager.touchReleased[touchState]) {
                        if (GameManager.isTouchInside(touchButtons[slot].x, touchButtons[slot].y, buttonWidth + 2, buttonHeight, touchState)) {
                            GameScreen.player.useHotKey(slot);

                            touchButtons[slot].setPressed(false);
                        } else {
                            touchButtons[slot].setPressed(false);
                        }
                    }
                }
            }
        }
    }

    public void drawMainButtons(Graphics g) {
        // Landscape draws the chat toggle and, when the panel is open, the chat track, both only
        // when world chat exists, then the chat input; portrait draws the touch pad or the two
        // skill buttons and autoButton.
        if ((GameManager.isLandscape()) && (GameManager.currentHandler == GameManager.gameCache)) {
            if (GameManager.isInLogicState()) {
                if (GameScreen.player.worldChat != null) {
                    chatToggleButton.paint(g);

                    if (sideMode == 1) {
                        drawSlider(g);
                    }
                }

                if (dialog != null) {
                    dialog.paint(g);
                }
            }
        } else if (!GameManager.isLandscape()) {
            if (cornerButtonOn) {
                touchPad.draw(g);
            } else {
                skillButtonMain.paint(g);

                skillButtonA.paint(g);
            }

            // autoButton is hidden in layout 2 and while the special slots are shown.
            if ((layoutMode != 2) && (autoVisible) && (!GameScreen.player.captchaActive) && (!GameScreen.player.luckyDrawActive)) {
                autoButton.paint(g);
            }
        }
    }

    public void drawSkillButtons(Graphics g) {
        // The whole hotbar yields to the special slots while captcha or lucky draw is active.
        if ((hotbarEnabled) && (!GameScreen.player.captchaActive) && (!GameScreen.player.luckyDrawActive)) {
            if (!GameManager.isLandscape()) {
                if (layoutMode == 0) {
                    for (int i1 = 0; i1 < visibleSkillCount; i1++) {
                        if (i1 == 0) {
                            if (skillAEnabled) {
                                attackButton.paint(g);
                            } else {
                                touchButtons[i1].paint(g);
                            }
                        } else {
                            touchButtons[i1].paint(g);
                        }
                    }

                    // Layout 0 ends with either skill B or skill C, matching the button
                    // handleTouchPress tests.
                    if (skillBEnabled) {
                        skillButtonB.paint(g);
                        return;
                    }

                    skillButtonC.paint(g);
                    return;
                }

                if (layoutMode == 1) {
                    // Layout 1 draws slots 3 up to skillLimit minus 1.
                    for (int i2 = 3; i2 < skillLimit; i2++) {
                        touchButtons[i2].paint(g);
                    }
                } else if (layoutMode == 2) {
                    attackButton.paint(g);

                    skillButtonB.paint(g);
                }
            } else {
                for (int i2 = 0; i2 < visibleSkillCount; i2++) {
                    // In key mode the selected slot gets a rectangle 2 px larger on every side,
                    // drawn behind the button.
                    if ((!GameManager.touchMode) && (selectedSlot == i2)) {
                        g.setColor(-789515);

                        g.fillRect(touchButtons[i2].x - 2, touchButtons[i2].y - 2, touchButtons[i2].imgWidth + 4, touchButtons[i2].imgHeight + 4);
                    }

                    touchButtons[i2].paint(g);

                    // Only landscape reaches this branch, so the label sits 22 px below the
                    // button's top.
                    int i3 = GameManager.isLandscape() ? 22 : -8;

                    // Touch mode labels slots 1, 2, 3 and so on; key mode uses slotLabels, so slot
                    // 0 reads "1" under touch and "5" with keys.
                    String s1 = String.valueOf(i2 + 1);

                    Font font = Font.numberFont;

                    if ((!GameManager.touchMode) && (i2 < slotLabels.length)) {
                        s1 = slotLabels[i2];

                        font = Font.keyFont;
                    }

                    font.drawText(g, s1, touchButtons[i2].x + touchButtons[i2].imgWidth / 2, touchButtons[i2].y + i3, 2);
                }
            }
        }
    }

    public void drawSkillSlots(Graphics g) {
        // Draws the six special slots with the same highlight and label rules as the landscape
        // hotbar, except that key mode always switches to keyFont.
        if ((hotbarEnabled) && ((GameScreen.player.captchaActive) || (GameScreen.player.luckyDrawActive))) {
            for (int i1 = 0; i1 < maxSlots; i1++) {
                if ((!GameManager.touchMode) && (selectedSlot == i1)) {
                    g.setColor(-789515);

                    g.fillRect(specialButtons[i1].x - 2, specialButtons[i1].y - 2, specialButtons[i1].imgWidth + 4, specialButtons[i1].imgHeight + 4);
                }

                specialButtons[i1].paint(g);

                int i2 = GameManager.isLandscape() ? 22 : -8;

                String s1 = String.valueOf(i1 + 1);

                Font font = Font.numberFont;

                if (!GameManager.touchMode) {
                    if (i1 < slotLabels.length) {
                        s1 = slotLabels[i1];
                    }

                    font = Font.keyFont;
                }

                font.drawText(g, s1, specialButtons[i1].x + specialButtons[i1].imgWidth / 2, specialButtons[i1].y + i2, 2);
            }
        }
    }

    /**
     * Key input for the special slots; each branch ends the chain, so one call fires at most one
     * slot.
     */
    public void handleKeyPress() {
        if ((hotbarEnabled) && ((GameScreen.player.captchaActive) || (GameScreen.player.luckyDrawActive))) {
            if (GameManager.isInLogicState()) {
                // In logic state, key states 21 to 26 pick slots 0 to 5 in order.
                if (GameManager.keyPressedState[21]) {
                    GameScreen.player.useCaptchaSlot(0);
                } else if (GameManager.keyPressedState[22]) {
                    GameScreen.player.useCaptchaSlot(1);
                } else if (GameManager.keyPressedState[23]) {
                    GameScreen.player.useCaptchaSlot(2);
                } else if (GameManager.keyPressedState[24]) {
                    GameScreen.player.useCaptchaSlot(3);
                } else if (GameManager.keyPressedState[25]) {
                    GameScreen.player.useCaptchaSlot(4);
                } else if (GameManager.keyPressedState[26]) {
                    GameScreen.player.useCaptchaSlot(5);
                }
            } else if (GameManager.isActionKeyHeld()) {
                if (!GameManager.touchMode) {
                    GameScreen.player.useCaptchaSlot(selectedSlot);
                } else {
                    GameScreen.player.useCaptchaSlot(0);
                }
            } else if (GameManager.keyPressedState[21]) {
                GameScreen.player.useCaptchaSlot(1);
            } else if (GameManager.keyPressedState[23]) {
                GameScreen.player.useCaptchaSlot(2);
            } else if (GameManager.keyPressedState[29]) {
                GameScreen.player.useCaptchaSlot(3);
            } else if (GameManager.keyPressedState[27]) {
                GameScreen.player.useCaptchaSlot(4);
            } else if (GameManager.keyPressedState[10]) {
                GameScreen.player.useCaptchaSlot(5);
            }
        }
    }

    /** Eases the displayed currency values towards the real ones. */
    public static void smoothScrollValues() {
        // Each call halves the gap between shown and real values and snaps once it is at most 2.
        // From 0 to 100 the shown value goes 50, 75, 87, 93, 96, then 98 snaps to 100 in the same
        // call; points follow Player.gold.
        Player.shownPoints = (Player.gold + Player.shownPoints) / 2;
        Player.shownMoney = (Player.money + Player.shownMoney) / 2;

        if (MathUtil.abs(Player.shownMoney - Player.money) <= 2) {
            Player.shownMoney = Player.money;
        }

        if (MathUtil.abs(Player.shownPoints - Player.gold) <= 2) {
            Player.shownPoints = Player.gold;
        }

        // The arena values ease the same way; drawTopStatus picks which pair it shows.
        Player.shownArenaPoints = (Player.arenaPoints + Player.shownArenaPoints) / 2;
        Player.shownArenaMoney = (Player.arenaMoney + Player.shownArenaMoney) / 2;

        if (MathUtil.abs(Player.shownArenaMoney - Player.arenaMoney) <= 2) {
            Player.shownArenaMoney = Player.arenaMoney;
        }

        if (MathUtil.abs(Player.shownArenaPoints - Player.arenaPoints) <= 2) {
            Player.shownArenaPoints = Player.arenaPoints;
        }
    }

    public void drawTopPanel(Graphics j1) {
        // Priority order: the bubble, then on gameCache without a lucky draw the pending dialogs,
        // buff timers, the selected-target bar, the temporary target tab, and finally the currency
        // panel.
        if (bubbleVisible) {
            drawChatBubble(j1);
        } else if ((GameManager.currentHandler == GameManager.gameCache) && (GameScreen.player != null) && (!GameScreen.player.luckyDrawActive)) {
            if (GameManager.pendingDialog.queue.size() > 0) {
                GameManager.pendingDialog.drawAll(j1, GameManager.pendingDialog.queue);

                if (GameManager.bounds.isTargetBarEnabled()) {
                    // Pending dialogs or buff timers take the top rows, so the target bar moves 20
                    // px down under them.
                    drawSelectedTarget(j1, 20);
                }
            } else if (BuffTimer.instances.size() > 0) {
                BuffTimer.drawAll(j1);

                if (GameManager.bounds.isTargetBarEnabled()) {
                    drawSelectedTarget(j1, 20);
                }
            } else if (GameManager.bounds.isTargetBarEnabled()) {
                drawSelectedTarget(j1, 0);
            } else if (target != null) {
                drawTarget(j1);
            } else {
                drawTopStatus(j1, Font.statusFont);
            }
        } else {
            drawTopStatus(j1, Font.statusFont);
        }
    }

    /**
     * Draws an HP bar for the character from getMainPlayer at the top right, offset down by the
     * given y; it is skipped for a missing, dead or hidden character and off gameCache.
     */
    public static void drawSelectedTarget(Graphics j1, int i1) {
        GameCharacter q1 = GameCharacter.getMainPlayer();

        if ((q1 != null) && (GameManager.currentHandler == GameManager.gameCache) && (!q1.dead) && (!q1.isHidden())) {
            // The bar is half the screen width, capped at 100 px, and right-aligned 5 px from the
            // edge.
            int barWidth = GameManager.halfWidth;

            if (barWidth > 100) {
                barWidth = 100;
            }

            int barY = i1 + 2 + GameManager.getIPdx();
            int barStartX = GameManager.screenWidth - barWidth - 5 - GameManager.getIPdx();
            int frameHeight = HudOverlay.targetBar.frameHeight;
            int frameWidth = HudOverlay.targetBar.frameWidth;

            HudOverlay.targetBar.drawFromEnd(0, barStartX, barY, 2, 0, j1);
            HudOverlay.targetBar.drawFromEnd(0, barStartX + barWidth - frameWidth, barY, 0, 0, j1);

            // Middle tiles fill the space between the two end caps, rounded up. Example: width 100
            // and 16 px frames give 100 / 16 - 2 = 4 plus 1 for the remainder, so 5 tiles, the
            // last pinned at the right end 32 px from the right edge.
            int i4 = barWidth / frameWidth - 2;

            if (barWidth % HudOverlay.targetBar.frameWidth != 0) {
                i4++;
            }

            for (int i5 = 0; i5 < i4; i5++) {
                int i6 = barStartX + 10 + i5 * frameWidth;

                if (i5 == i4 - 1) {
                    i6 = barStartX + barWidth - frameWidth * 2;
                }

                HudOverlay.targetBar.drawFromEnd(1, i6, barY, 0, 0, j1);
            }

            // The delayed displayHp layer draws first, then the current HP layer over it, so
            // recent damage shows as a second band.
            if (q1.displayHp > 0) {
                // Fill widths are proportional and at least 5 px; the clip keeps the right-hand
                // part, so the bar empties from the left. With 30 of 120 HP on 100 px, 25 px are
                // kept starting 75 px in.
                int i5 = q1.displayHp * barWidth / q1.maxHp;

                if (i5 <= 5) {
                    i5 = 5;
                } else if (i5 > barWidth) {
                    i5 = barWidth;
                }

                int i6 = q1.displayHp * 100 / q1.maxHp;

                j1.setClip(barStartX + barWidth - i5, barY, i5, frameHeight);

                HudOverlay.targetBarOverlay.drawFromEnd(0, barStartX, barY, 2, 0, j1);
                HudOverlay.targetBarOverlay.drawFromEnd(0, barStartX + barWidth - frameWidth, barY, 0, 0, j1);

                for (int i7 = 0; i7 < i4; i7++) {
                    int i8 = barStartX + 10 + i7 * frameWidth;

                    if (i7 == i4 - 1) {
                        i8 = barStartX + barWidth - frameWidth * 2;
                    }

                    HudOverlay.targetBarOverlay.drawFromEnd(1, i8, barY, 0, 0, j1);
                }

                // Each layer resets the clip to the camera clip once it is drawn.
                GameManager.applyCameraClip(j1);
            }

            int i5 = q1.hp * barWidth / q1.maxHp;

            if (i5 <= 5) {
                i5 = 5;
            } else if (i5 > barWidth) {
                i5 = barWidth;
            }

            int i6 = q1.hp * 100 / q1.maxHp;

            j1.setClip(barStartX + barWidth - i5, barY, i5, frameHeight);

            HudOverlay.targetBar.drawFromEnd(2, barStartX, barY, 2, 0, j1);
            HudOverlay.targetBar.drawFromEnd(2, barStartX + barWidth - frameWidth, barY, 0, 0, j1);

            for (int i7 = 0; i7 < i4; i7++) {
                int i8 = barStartX + 10 + i7 * frameWidth;

                if (i7 == i4 - 1) {
                    i8 = barStartX + barWidth - frameWidth * 2;
                }

                HudOverlay.targetBar.drawFromEnd(3, i8, barY, 0, 0, j1);
            }

            GameManager.applyCameraClip(j1);

            // The name is right-aligned under the bar's right end, with the buff row 12 px below
            // it.
            HudOverlay.fontFor(q1.getNameColor(), 0).drawText(j1, q1.name, barStartX + barWidth, barY + frameHeight + 1, 1, Font.borderFont);

            HudOverlay.trackSprite.drawFrame(0, barStartX - HudOverlay.trackSprite.frameWidth + 3, barY - 1, 0, j1);

            Font.statusFont.drawText(j1, q1.hp + "/" + q1.maxHp, barStartX + barWidth - 2, barY + 2, 1);

            drawTargetBuffs(j1, q1, barStartX + barWidth, barY + frameHeight + 12);
        }
    }

    public void setTarget(GameCharacter character) {
        // A target counts as changed when none was set or its templateId differs; character must
        // not be null.
        boolean changed = !(target != null && character.templateId == target.templateId);

        target = character;

        targetExpireTime = GameManager.lastTimeMillis + 4000L;

        targetDestX = GameManager.screenWidth - 10;

        // A new target's tab starts off to the right, by the wider of its frame and the name, and
        // slides in; the same template snaps into place. The 4000 ms timer restarts either way.
        if (changed) {
            if (HudOverlay.fontFor(target.getNameColor(), 0).stringWidth(target.name) < HudOverlay.tabSprite.frameWidth) {
                targetX = targetDestX + HudOverlay.tabSprite.frameWidth;
            } else {
                targetX = targetDestX + HudOverlay.fontFor(target.getNameColor(), 0).stringWidth(target.name);
            }
        } else {
            targetX = targetDestX;
        }
    }

    public void smoothUpdateTarget() {
        if (target != null) {
            // A dead target loses 150 ms of display time per update, so it disappears sooner.
            if (target.dead) {
                targetExpireTime -= 150L;
            }

            if (GameManager.lastTimeMillis - targetExpireTime > 0L) {
                target = null;
            } else {
                // Each update halves the distance to the destination and snaps within 2 px: from
                // 200 towards 150 it goes 175, 162, 156, 153, then 151 snaps to 150.
                targetX = (targetDestX + targetX) / 2;

                if (MathUtil.abs(targetX - targetDestX) < 2) {
                    targetX = targetDestX;
                }
            }
        }
    }

    public void drawTarget(Graphics j1) {
        if ((target != null) && (GameManager.currentHandler == GameManager.gameCache)) {
            int i1 = GameManager.getIPdx() + 2;

            int a1 = HudOverlay.tabSprite.frameWidth;

            // targetX is the tab's right edge, so the tab starts one frame width to its left.
            int i2 = this.targetX - a1 - GameManager.getIPdx();

            int i3 = HudOverlay.tabSprite.frameHeight;

            int i4 = i1 + 8 + i3;

            HudOverlay.tabSprite.drawFromEnd(1, i2, i4, 0, 0, j1);

            if (target.displayHp > 0) {
                int i6 = target.displayHp * a1 / target.maxHp;

                // Like the target bar, the fill is clipped from the right-hand side, with a 5 px
                // minimum.
                if (i6 <= 5) {
                    i6 = 5;
                } else if (i6 > a1) {
                    i6 = a1;
                }

                int i7 = target.displayHp * 100 / target.maxHp;

                j1.setClip(i2 + a1 - i6, i4, i6, i3);

                // Below 30 percent the fill blinks, drawn on 10 of every 17 frames.
                if ((i7 >= 30) || (GameManager.frameCounter % 17 < 10)) {
                    HudOverlay.tabSprite.drawFromEnd(0, i2, i4, 0, 0, j1);
                }

                GameManager.applyCameraClip(j1);
            }

            int i6 = this.targetX;

            int i7;

            // A name narrower than the tab is centred over it; a wider name is right-aligned at
            // targetX.
            if (HudOverlay.fontFor(target.getNameColor(), 0).stringWidth(target.name) < HudOverlay.tabSprite.frameWidth) {
                i6 = i2 + HudOverlay.tabSprite.frameWidth / 2;

                i7 = 2;
            } else {
                i7 = 1;
            }

            HudOverlay.fontFor(target.getNameColor(), 0).drawText(j1, target.name, i6, i1, i7, Font.borderFont);

            drawTargetBuffs(j1, target, this.targetX - 2, i1 + 20);
        }
    }

    /**
     * Draws right to left ending at x: the template's effect icons, then the level text
     * right-aligned 2 px left of them. With three entries and 10 px icons, the icons sit at x -
     * 11, x - 22 and x - 33, and the level ends at x - 35.
     */
    private static void drawTargetBuffs(Graphics g, GameCharacter character, int x, int y) {
        if (character != null) {
            MonsterInfo info = Monster.findTemplate(character.templateId);

            if ((info != null) && (info.entries.size() > 0)) {
                int iconStep = HudOverlay.scrollSprite.frameWidth + 1;

                for (int i4 = info.entries.size() - 1; i4 >= 0; i4--) {
                    LightningEffect effect = (LightningEffect) info.entries.get(i4);

                    HudOverlay.scrollSprite.drawFrame(effect.type, x - (i4 + 1) * iconStep, y + 3, 0, g);
                }

                x = x - info.entries.size() * iconStep - 2;
            }

            if (character.level > 0) {
                HudOverlay.fontFor(character.getNameColor(), 0).drawText(g, Strings.levelPrefix + "." + character.level, x, y, 1, Font.borderFont);
            }
        }
    }

    private boolean isSpecialState() {
        // drawTopStatus already returns on the arena screen, so inside it only a handler in mode 1
        // switches to the arena currency pair.
        return (GameManager.currentHandler == GameManager.arenaScreen) || (GameManager.currentHandler.mode == 1);
    }

    public void drawTopStatus(Graphics g, Font font) {
        if ((GameManager.currentHandler != GameManager.battleScreen) && (GameManager.currentHandler != GameManager.arenaScreen)) {
            int topValue = Player.shownPoints;
            int bottomValue = Player.shownMoney;

            if (isSpecialState()) {
                topValue = Player.shownArenaPoints;
                bottomValue = Player.shownArenaMoney;
            }

            // Panel width is 14 plus the width of a string built from the icon frame width and the
            // value, taking the wider of the two lines.
            int i6 = 14 + font.stringWidth(HudOverlay.iconFrame.frameWidth + " " + topValue + " ");
            int i7 = 14 + font.stringWidth(HudOverlay.iconFrame.frameWidth + " " + bottomValue + " ");

            if (i6 <= i7) {
                i6 = i7;
            }

            // The panel is right-aligned against the offset from getIPdx on both sides.
            menuY = GameManager.getIPdx() + 0;
            menuX = GameManager.screenWidth - i6 - menuY - GameManager.getIPdx();

            // Only screens other than gameCache get a frame behind the values.
            if (GameManager.currentHandler != GameManager.gameCache) {
                drawTabFrame(g, 0, menuX, menuY, i6, 25);
            }

            // The half-width terms cancel, so the top icon sits at menuX + 6 and the bottom icon
            // at menuX + 7, 3 px above the panel's 25 px bottom.
            HudOverlay.iconFrame.drawFrame(0, menuX + 7 + HudOverlay.iconFrame.frameWidth / 2 - HudOverlay.iconFrame.frameWidth / 2 - 1, menuY + 3, 0, g);
            HudOverlay.iconFrame.drawFrame(1, menuX + 7, menuY + 25 - HudOverlay.iconFrame.frameHeight - 3, 0, g);

            int i5 = menuX + 7 + HudOverlay.iconFrame.frameWidth;

            font.drawText(g, "" + topValue, i5, menuY + 1 + 2, 0);
            font.drawText(g, "" + bottomValue, i5, menuY + 12 + 2, 0);
        }
    }

    /**
     * Dispatches widget commands by id in actionType; actionArg carries the item index.
     * super.onPointerDrag always runs afterwards.
     */
    @Override
    public void onPointerDrag(int actionType, int actionArg) {
        switch (actionType) {
            case 0:
                GameScreen.player.showInfo = !GameScreen.player.showInfo ? true : false;

                break;
            case 1:
                // Steps 50 px along the facing direction ten times, sending each position, 500 px
                // in all; direction 0 moves right.
                for (int i = 0; i < 10; i++) {
                    if (GameScreen.player.direction == 0) {
                        GameScreen.player.posX += 50;
                    } else {
                        GameScreen.player.posX -= 50;
                    }

                    CommandSender.getInstance().sendObjMove((short) GameScreen.player.posX, (short) GameScreen.player.posY, (byte) 5);
                }

                break;
            case 2:
                if (GameScreen.player.direction == 0) {
                    GameScreen.player.posX += 200;
                } else {
                    GameScreen.player.posX -= 200;
                }

                CommandSender.getInstance().sendObjMove((short) GameScreen.player.posX, (short) GameScreen.player.posY, (byte) 5);

                break;
            case 3:
                // Resets the bounds step to 0 and shows battleScreen with gameCache.
                GameManager.bounds.setStep((byte) 0);

                GameManager.battleScreen.show(GameManager.gameCache);

                break;
            case 4:
                // Cases 4, 5 and 12 come from btnSkillA, btnSkillB and btnAttack; each shows a
                // waiting dialog and sends a respawn choice of 0, 1 or 2.
                GameManager.showTextDialog(Strings.waitingText, false);

                CommandSender.getInstance().sendNotifyRespawn((byte) 0);

                GameManager.addLog("PaintInfoGameScreen commandPointer 4");

                break;
            case 5:
                GameManager.showTextDialog(Strings.waitingText, false);

                CommandSender.getInstance().sendNotifyRespawn((byte) 1);

                GameManager.addLog("PaintInfoGameScreen commandPointer 5");

                break;
            case 6:
                showMenuPanel();

                break;
            // actionArg is the flag id from showMenuPanel, where -1 means remove.
            case 7:
                CommandSender.getInstance().sendPlayerFlag((byte) actionArg);

                GameManager.menuScreen.acceptingInput = false;

                break;
            case 8:
                // Only stops the menu from taking input; no command is sent.
                GameManager.menuScreen.acceptingInput = false;

                break;
            case 11:
                // Cases 11, 13, 14 and 15 come from btnMain, btnItem, btnMenu and btnAuto.
                openMenuAction();

                break;
            case 12:
                GameManager.showTextDialog(Strings.waitingText, false);

                CommandSender.getInstance().sendNotifyRespawn((byte) 2);

                GameManager.addLog("PaintInfoGameScreen commandPointer 12");

                break;
            case 13:
                if (GameScreen.focusActor != null) {
                    GameScreen.focusActor.onEnter();
                }

                break;
            case 14:
                if (GameScreen.player != null) {
                    GameScreen.player.reloadMenu();
                }

                break;
            case 15:
                CommandSender.getInstance().sendActivateOverpower();

                break;
            case 50:
                // Admin menu toggles: 0 hides the whole HUD through adminMode, 1 flips testSkill,
                // 2 the debug mode, 3 the character debug drawing.
                switch (actionArg) {
                    case 0:
                        adminMode = !adminMode ? true : false;

                        break;
                    case 1:
                        GameScreen.player.testSkill = !GameScreen.player.testSkill ? true : false;

                        break;
                    case 2:
                        GameManager.debugMode = !GameManager.debugMode ? true : false;

                        break;
                    case 3:
                        GameCharacter.debugDraw = !GameCharacter.debugDraw ? true : false;

                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }

        super.onPointerDrag(actionType, actionArg);
    }

    public static void setMenusEnabled(boolean z) {
        // Turns the player bar, HUD buttons and hotbar on or off together; this is the shown way
        // to restore hudEnabled after update clears it.
        buttonsEnabled = z;
        hudEnabled = z;
        hotbarEnabled = z;
    }

    public static boolean canShowMenu() {
        // Any open dialog, menu input, secondary dialog, alternate logic state, character-creation
        // or wedding screen, or the paused main menu hides the buttons.
        boolean flag = true;

        if (GameManager.currentDialog != null) {
            flag = false;
        } else if (GameManager.menuScreen.acceptingInput) {
            flag = false;
        } else if (GameManager.secondaryDialog != null) {
            flag = false;
        }

        flag = GameManager.isInLogicStateAlt() ? false : flag;

        flag = GameManager.currentHandler == GameManager.createCharScreen ? false : flag;

        flag = GameManager.currentHandler == GameManager.weddingScreen ? false : flag;

        return !MainMenu.paused ? flag : false;
    }

    public void showMenuPanel() {
        ObjectList q1 = new ObjectList("setMenuP");

        // The flag sheet holds three frames per flag, so 12 frames give 4 choices; the current
        // flag is left out.
        int i1 = HudOverlay.flagIcons.frameCount / 3;

        for (int i2 = 0; i2 < i1; i2++) {
            if (GameScreen.player.flagId != i2) {
                Widget n1 = new Widget("", 7, i2, this);

                n1.configureSprite(HudOverlay.flagIcons, 3, i2 * 3, 1, 0, 0, true);

                q1.add(n1);
            }
        }

        // A remove entry with argument -1 appears only when a flag is set.
        if (GameScreen.player.flagId != -1) {
            q1.add(new Widget(Strings.removeFlagLabel, 7, -1, this));
        }

        GameManager.menuScreen.openMenu(q1, 2, Strings.flagMenuTitle, true);
    }

    /** Returns the character under the given map point with the highest target priority. */
    public GameCharacter findTargetAt(int i1, int i2) {
        int bestPriority = 0;

        ObjectList validTargets = new ObjectList();

        for (int i = 0; i < GameScreen.players.size(); i++) {
            GameCharacter q2 = (GameCharacter) GameScreen.players.get(i);

            if ((q2 != null) && (!q2.isHiddenFromMe()) && (!q2.isDisabled()) && (q2 != GameScreen.player)) {
                // A character's hit box is 16 px wide around posX and reaches from its feet up by
                // height plus 20, or plus 40 when mounted. At posX 100, posY 200, height 30 it
                // covers x 92 to 108 and y 150 to 200.
                int i3 = q2.height + 20;

                if (q2.mountId > -1) {
                    i3 = q2.height + 40;
                }

                if ((i1 >= q2.posX - 8) && (i1 <= 8 + q2.posX) && (i2 <= q2.posY) && (i2 >= q2.posY - i3)) {
                    validTargets.add(q2);
                }
            }
        }

        if (validTargets.size() > 0) {
            GameCharacter q3 = null;

            for (int i4 = 0; i4 < validTargets.size(); i4++) {
                GameCharacter q2 = (GameCharacter) validTargets.get(i4);

                if (q2 != null) {
                    int i5 = Player.targetPriority(q2);

                    // Only a strictly higher priority replaces the pick, so ties keep the first
                    // hit, and hits whose priority is 0 or below are never returned.
                    if (i5 > bestPriority) {
                        bestPriority = i5;

                        q3 = q2;
                    }
                }
            }

            return q3;
        }

        return null;
    }

    public static void openMenuAction() {
        // btnMain carries the quick menu's arrow; it opens the quick menu (the chat line has its
        // own command, GameScreen action 1).
        GameManager.quickMenu.init();
    }

    public void setChatBubble(String str, int mode) {
        // Queues a message for the bottom alert strip; past ten queued entries the oldest is
        // dropped.
        if (alertQueue.size() > 10) {
            alertQueue.remove(0);
        }

        alertFont = HudOverlay.fontFor(mode, 1);

        // The strip's resting place is just above the bottom edge, for the font chosen by mode.
        alertDestY = GameManager.screenHeight - alertFont.height() - 2 - GameManager.getIPdx();

        alertQueue.add(str);

        alertActive = true;
    }

    /**
     * The strip first moves 1 px per update to alertDestY; once there it takes the next queued
     * text, scrolls it in from the right, holds, then scrolls it out to the left.
     */
    public void scrollAlert() {
        if (alertY > alertDestY) {
            alertY--;

            alertText = "";
        } else if (alertY < alertDestY) {
            alertY++;

            alertText = "";

            alertActive = false;
        } else {
            if ((alertQueue.size() > 0) && (alertText.equals(""))) {
                alertText = (String) alertQueue.get(0);

                alertQueue.remove(0);

                alertTextX = GameManager.screenWidth + 5;

                alertTextWidth = alertFont.stringWidth(alertText);
            }

            if (!alertText.equals("")) {
                int i1 = 10;

                // Text wider than the screen rests right-aligned: 300 px of text on a 240 px
                // screen stops at 240 - 5 - 300 = -65.
                if (alertTextWidth > GameManager.screenWidth - 10) {
                    i1 = GameManager.screenWidth - 5 - alertTextWidth;
                }

                // Entry moves 2 px per update and exit 4 px; the hold timer keeps being refreshed
                // during entry, so the 1000 ms pause starts on arrival.
                if (alertTextX > i1) {
                    alertTextX -= 2;

                    alertHoldTime = GameManager.lastTimeMillis + 1000L;
                } else if ((alertTextX <= i1) && (GameManager.lastTimeMillis - alertHoldTime > 0L)) {
                    if (alertTextX + alertTextWidth > 0) {
                        alertTextX -= 4;
                    } else {
                        alertText = "";

                        // With nothing left to show, the destination moves below the screen, which
                        // ends the strip on the next update.
                        if (alertQueue.size() <= 0) {
                            alertDestY = GameManager.screenHeight + 5;
                        }
                    }
                }
            }
        }
    }

    public void drawMessage(Graphics j1) {
        j1.setColor(-14671840);

        j1.fillRect(alertX, alertY, GameManager.screenWidth, alertFont.height() + 2);

        alertFont.drawText(j1, "" + alertText, alertTextX, alertY + 1, 0);
    }

    public void setChatBubbleText(String text) {
        // Replaces any current bubble; text is wrapped to half the screen width and shown for 2000
        // ms.
        bubbleLines = Font.infoFont.split(text, GameManager.halfWidth);

        if (bubbleLines.length > 1) {
            bubbleX = GameManager.halfWidth - 5 - GameManager.getIPdx();

            bubbleAlign = 0;
        } else {
            bubbleX = GameManager.screenWidth - 5 - GameManager.getIPdx();

            bubbleAlign = 1;
        }

        bubbleY = GameManager.getIPdx() + 2;

        bubbleVisible = true;

        bubbleEndTime = GameManager.lastTimeMillis + 2000L;
    }

    private void drawChatBubble(Graphics j1) {
        // The expiry check runs here, so the bubble is only cleared on a frame in which it is
        // drawn.
        if (GameManager.lastTimeMillis - bubbleEndTime > 0L) {
            bubbleVisible = false;

            bubbleLines = null;
        } else if (bubbleLines != null) {
            for (int i1 = 0; i1 < bubbleLines.length; i1++) {
                Font.infoFont.drawText(j1, bubbleLines[i1], bubbleX, GameManager.lineHeight * i1 + bubbleY, bubbleAlign, Font.borderFont);
            }
        }
    }

    public void addChatLine(String str, int mode) {
        // Queues a message for the centred chat line; past ten queued entries the oldest is
        // dropped.
        if (chatLineQueue.size() > 10) {
            chatLineQueue.remove(0);
        }

        chatLineFont = HudOverlay.fontFor(mode, 1);

        chatLineQueue.add(str);

        chatLineActive = true;
    }

    private void updateChatLine() {
        if ((chatLineQueue.size() > 0) && (chatLineText.equals(""))) {
            chatLineText = (String) chatLineQueue.get(0);

            chatLineQueue.remove(0);

            // Each new line starts at y 0 (offset minus chatLineY) and drops to 50 px above the
            // centre. With halfHeight 160 it rests at y 110.
            chatLineX = GameManager.halfWidth;

            chatLineY = GameManager.halfHeight - 50;

            // Never lets the resting y go above 15, however small halfHeight is.
            if (chatLineY < 15) {
                chatLineY = 15;
            }

            chatLineOffset = -chatLineY;

            chatLineSpeed = 1;

            chatLineHoldTime = GameManager.lastTimeMillis + 2000L;
        }

        if (!chatLineText.equals("")) {
            if (GameManager.lastTimeMillis - chatLineHoldTime > 0L) {
                if (chatLineY + chatLineOffset < -40) {
                    chatLineText = "";

                    if (chatLineQueue.size() <= 0) {
                        chatLineActive = false;
                    }
                } else {
                    // After the hold the speed falls by 1 every second frame and turns negative,
                    // so the line accelerates upwards until its y is above -40.
                    if (GameManager.frameCounter % 2 == 0) {
                        chatLineSpeed--;
                    }

                    chatLineOffset += chatLineSpeed;
                }
            } else {
                // Falling in, the speed grows by 1 every second frame; the hold timer keeps moving
                // 2000 ms ahead until the line lands, so the hold starts on arrival.
                if ((chatLineOffset != 0) && (GameManager.frameCounter % 2 == 0)) {
                    chatLineSpeed++;
                }

                // The line lands when the next step would reach or pass 0.
                if (chatLineOffset + chatLineSpeed >= 0) {
                    chatLineOffset = 0;

                    chatLineSpeed = 0;
                } else {
                    chatLineHoldTime = GameManager.lastTimeMillis + 2000L;

                    chatLineOffset += chatLineSpeed;
                }
            }
        }
    }

    private void drawChatLine(Graphics j1) {
        chatLineFont.drawText(j1, "" + chatLineText, chatLineX, chatLineOffset + chatLineY, 2);
    }

    /**
     * Clears all three overlays and both queues; alertY and alertDestY keep their values.
     */
    public void reset() {
        bubbleLines = null;

        alertText = "";

        chatLineText = "";

        bubbleVisible = false;

        chatLineActive = false;

        alertActive = false;

        chatLineQueue.clear();

        alertQueue.clear();
    }

    private void updateAutoSaveTimer() {
        // Sends an acknowledgement at most every 2000 ms while the player is dead, not UI-locked
        // and not waiting for a revive, off battleScreen and while bounds is not suspended;
        // autoSaveFlag also holds it off while a dialog is open.
        if ((GameManager.currentHandler != GameManager.battleScreen) && (!GameManager.bounds.isSuspended()) && (GameScreen.player != null) && (GameScreen.player.dead) && (!GameScreen.player.uiLocked) && (!GameScreen.player.waitingRevive)
                && ((!autoSaveFlag) || (GameManager.currentDialog == null)) && (GameManager.lastTimeMillis - autoSaveTime > 0L)) {
            CommandSender.getInstance().sendNotifyAck();

            autoSaveTime = GameManager.lastTimeMillis + 2000L;
        }
    }

    private void initSidePanel(int y, int i1) {
        // The chat field is as wide as requested but never wider than designWidth; it starts at x
        // 5 on the hotbar row.
        int i7 = i1 > GameManager.designWidth ? GameManager.designWidth : i1;

        this.dialog = new Dialog();
        this.dialog.title = Strings.chatHint;
        this.dialog.editable = false;
        this.dialog.width = i7;
        this.dialog.x = 5;
        this.dialog.y = y;
        this.dialog.setVisible(false);
        this.dialog.setMaxLength(70);
        this.dialog.setText(Strings.chatHint);
        chatToggleX = this.dialog.x + this.dialog.width + 2;
        chatToggleY = this.dialog.y;
        chatToggleButton = new ActionButton(chatToggleX, chatToggleY, (byte) 2, skillIcons[1], focusIcons[1], false);

        // The chat track sits directly above the field, a third of the screen tall and 2 px
        // narrower on each side: a 320 px screen gives a 106 px track.
        trackWidth = this.dialog.width - 4;

        trackHeight = GameManager.screenHeight / 3;

        trackX = this.dialog.x + 2;

        trackY = this.dialog.y - trackHeight;

        // The track starts fully uncovered; updateSliderRelease halves this each frame once the
        // panel opens.
        trackCurH = trackHeight;

        scroller = new ScrollController(trackX, trackY, trackWidth, trackHeight, 0, 0, 0, true);

        scrollBar.setBounds(trackX + trackWidth, trackY, trackHeight, -8948105);
    }

    private void toggleTouchState() {
        if ((GameScreen.player != null) && (GameScreen.player.worldChat != null)) {
            // Needs world chat to exist; the field's hint text follows the open or closed state.
            sideMode = sideMode == 1 ? (byte) 0 : (byte) 1;

            if (sideMode == 1) {
                dialog.setText(Strings.chatHintOpen);
            } else {
                dialog.setText(Strings.chatHint);
            }
        }
    }

    public void updateSideSlider() {
        if ((GameScreen.player.worldChat != null) && (!popupVisible)) {
            // Maximum scroll is the total message height minus the track height; it is frozen
            // while popupVisible, so new messages do not move a reader who scrolled back.
            scroller.setMaxPosition(ChatMessage.sumHeights(GameScreen.player.worldChat.messages.size(), GameScreen.player.worldChat.messages) - trackHeight);
        }
    }

    private void updateSlider() {
        if (sideMode == 1) {
            scroller.update();

            scrollBar.setScroll(scroller.position, scroller.maxPosition);
        }

        // popupVisible is set whenever the position is more than half a track above the maximum,
        // even while the panel is closed.
        if (scroller.position > scroller.maxPosition - trackHeight / 2) {
            popupVisible = false;
        } else {
            popupVisible = true;
        }
    }

    private void updateSliderRelease() {
        if (sideMode == 1) {
            scroller.handleVerticalDrag();

            // Halving reaches 0 in seven frames from 106: 53, 26, 13, 6, 3, 1, 0; closing the
            // panel resets it to full height.
            if (trackCurH > 0) {
                trackCurH /= 2;

                if (trackCurH <= 0) {
                    trackCurH = 0;
                }
            }
        } else {
            trackCurH = trackHeight;
        }

        if (GameManager.isInLogicState()) {
            // The toggle button reacts only to pointer 0.
            if ((GameManager.isPointInRect(chatToggleButton.x, chatToggleButton.y, chatToggleButton.imgWidth, chatToggleButton.imgHeight, 0)) && (GameManager.touchClicked[0])) {
                toggleTouchState();
            }

            chatToggleButton.updateState();
        }
    }

    private void drawSlider(Graphics j1) {
        j1.setClip(trackX, trackY, trackWidth, trackHeight);

        j1.setColor(-11646386);

        // The background starts trackCurH below the track top, so as trackCurH shrinks it rises
        // into the clipped area.
        j1.fillRect(trackX, trackY + trackCurH, trackWidth, trackHeight);

        if (trackCurH == 0) {
            if (scroller.maxPosition > 0) {
                scrollBar.draw(j1);
            }

            // Messages draw in scrolled coordinates; the last two arguments give the visible y
            // range so only those messages need drawing.
            j1.translate(0, -scroller.position);

            ObjectList t = GameScreen.player.worldChat.messages;
            int i4 = trackX + 5;
            int i6 = trackWidth - 10;

            int i7 = scroller.position + trackY;

            int i8 = scroller.position + trackY + trackHeight;

            ChatMessage.drawAll(j1, t, i4, trackY, i6, i7, i8);
        }

        GameManager.applyCameraClip(j1);

        // The icon blinks, shown on 14 of every 17 frames, while the view is scrolled back from
        // the end.
        if ((popupVisible) && (trackCurH == 0) && (GameManager.frameCounter % 17 < 14)) {
            iconFrame.drawFrame(0, trackX + trackWidth - iconFrame.frameWidth, trackY + trackHeight - iconFrame.frameHeight, 0, j1);
        }
    }

    public static boolean isTargetVisible() {
        return (GameManager.bounds.isEventActive()) && (jarManager.mode == 1);
    }

    /**
     * Draws the jar gauge centred on x: a counter with the time left, a bar on each side filling
     * outwards from the counter, the two names and their values.
     */
    public static void drawHpBarExtra(Graphics j1, int i1, int i2, int i3) {
        if (jarManager != null) {
            if (i3 < HudOverlay.counterSprite.frameWidth + HudOverlay.cellSprite.frameWidth * 4) {
                i3 = HudOverlay.counterSprite.frameWidth + HudOverlay.cellSprite.frameWidth * 4;
            }

            if (isTargetVisible()) {
                int i4 = HudOverlay.counterSprite.frameWidth;

                // Each half is half the gauge minus half the counter: 250 px with a 40 px counter
                // gives 105 px halves.
                int i5 = i3 / 2 - i4 / 2;

                int i6 = HudOverlay.cellSprite.frameHeight;

                int i7 = i1 - i3 / 2;

                int i8 = i1 + i4 / 2;

                int i9 = i2 + 3;

                int i10 = i5 - HudOverlay.cellSprite.frameWidth;

                // Cells fill each half after its end cap, rounded up: with 10 px cells, 95 / 10 =
                // 9 plus 1 for the remainder, so 10 cells, the last pinned to the end.
                int i11 = i10 / HudOverlay.cellSprite.frameWidth;

                if (i10 % HudOverlay.cellSprite.frameWidth > 0) {
                    i11++;
                }

                for (int i12 = 0; i12 < i11; i12++) {
                    if (i12 < i11 - 1) {
                        HudOverlay.cellSprite.drawFrame(1, HudOverlay.cellSprite.frameWidth + i7 + HudOverlay.cellSprite.frameWidth * i12, i9, 0, j1);
                    } else {
                        HudOverlay.cellSprite.drawFrame(1, i7 + i10, i9, 0, j1);
                    }

                    if (i12 < i11 - 1) {
                        HudOverlay.cellSprite.drawFrame(1, HudOverlay.cellSprite.frameWidth * i12 + i8, i9, 0, j1);
                    } else {
                        HudOverlay.cellSprite.drawFrame(1, i8 + i10 - HudOverlay.cellSprite.frameWidth, i9, 0, j1);
                    }
                }

                HudOverlay.cellSprite.drawFrame(0, i7, i9, 0, j1);

                HudOverlay.cellSprite.drawFrame(0, i8 + i10, i9, 2, j1);

                if (jarManager.leftValue > 0) {
                    // The left fill is clipped against the counter side, so it grows leftwards: a
                    // value of 30 out of 100 on a 105 px half gives 31 px.
                    int i12 = jarManager.leftValue * i5 / jarManager.maxValue;

                    if (i12 < 0) {
                        i12 = 0;
                    }

                    if (i12 > i5) {
                        i12 = i5;
                    }

                    j1.setClip(i7 + i5 - i12, i9, i12, i6);

                    for (int i13 = 0; i13 < i11; i13++) {
                        if (i13 < i11 - 1) {
                            HudOverlay.cellSprite.drawFrame(5, HudOverlay.cellSprite.frameWidth + i7 + HudOverlay.cellSprite.frameWidth * i13, i9, 0, j1);
                        } else {
                            HudOverlay.cellSprite.drawFrame(5, i7 + i10, i9, 0, j1);
                        }
                    }

                    HudOverlay.cellSprite.drawFrame(4, i7, i9, 0, j1);

                    GameManager.applyCameraClip(j1);
                }

                if (jarManager.rightValue > 0) {
                    // The right fill starts at the counter and grows rightwards, capped at the
                    // half width.
                    int i12 = jarManager.rightValue * i5 / jarManager.maxValue;

                    if (i12 < 0) {
                        i12 = 0;
                    }

                    j1.setClip(i8, i9, i12 > i5 ? i5 : i12, i6);

                    for (int i13 = 0; i13 < i11; i13++) {
                        if (i13 < i11 - 1) {
                            HudOverlay.cellSprite.drawFrame(3, HudOverlay.cellSprite.frameWidth * i13 + i8, i9, 0, j1);
                        } else {
                            HudOverlay.cellSprite.drawFrame(3, i8 + i10 - HudOverlay.cellSprite.frameWidth, i9, 0, j1);
                        }
                    }

                    HudOverlay.cellSprite.drawFrame(2, i8 + i10, i9, 2, j1);

                    GameManager.applyCameraClip(j1);
                }

                HudOverlay.counterSprite.drawFromEnd(0, i1 - i4 / 2, i2, 0, 0, j1);

                String s1 = MathUtil.formatTimeLeft(jarManager.endTime, jarManager.startTime, true);

                Font.timerFont.drawText(j1, s1, i1 + 1, HudOverlay.counterSprite.frameHeight / 2 + i2 - Font.labelFont.height() / 2, 2);

                int i12 = i2 + i6 + 5;

                Font.leftNameFont.drawText(j1, jarManager.leftName, i1 - HudOverlay.spriteArrowRight.getWidth(), i12, 1, Font.outlineFont);

                Font.smallFont.drawText(j1, jarManager.rightName, i1 + HudOverlay.spriteArrowRight.getWidth(), i12, 0, Font.outlineFont);

                int i13 = i6 / 2 + i2 - 1;

                Font.valueFont.drawText(j1, "" + (int) jarManager.leftValue, i7 + i5 / 2, i13, 2);

                Font.valueFont.drawText(j1, "" + (int) jarManager.rightValue, i8 + i5 / 2, i13, 2);

                j1.drawImage(HudOverlay.spriteArrowRight, i1, HudOverlay.counterSprite.frameHeight + i2 + 2, 3);
            }
        }
    }

    /**
     * Rebuilds autoButton from the current coordinates, so a pressed state is lost; with the flag
     * set it sits two button widths left of the side button, otherwise right of the main skill
     * button on grid row 1.
     */
    public static void updateCornerButton(boolean flag) {
        if (flag) {
            autoX = sideX - buttonWidth * 2;
            autoY = sideY;

            autoButton = new ActionButton(autoX, autoY, (byte) 2, skillIcons[1], focusIcons[1], true);
        } else {
            autoX = slotX + buttonWidth;
            autoY = buttonPositions[1][1];

            autoButton = new ActionButton(autoX, autoY, (byte) 2, skillIcons[1], focusIcons[1], true);
        }
    }
}
