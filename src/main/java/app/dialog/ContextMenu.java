/*
 * Lays out and draws a side panel beside a grid of item cells. The constructor sizes the grid from
 * the spare screen space and sets the shared static positions, which the static drawing helpers
 * and every instance then read. Instances act as tabs: drawEntries lists them down the left edge
 * of the grid, and the selected one draws either quest rewards or item info text in the panel,
 * scrolled by entryPanel. Two timed auto-scrolls, vertical for the content and horizontal for the
 * item title, advance one pixel per call and are reset by setMode. In floating layout the panel
 * starts hidden, clampPosition places it, and tickHide shows it again after hideDelay calls.
 */
package app.dialog;

import app.ui.HudOverlay;
import app.ui.Quest;
import app.ui.SpriteSheet;
import app.ui.Strings;
import app.game.GameManager;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.GameItem2;
import game.entity.TextEntry;

// Floating side panel: scrollable quest/item info, an entry list on its left and a close button
public class ContextMenu extends HudOverlay {

    private static final int MENU_TOP_OFFSET = 5;
    private static final int INNER_PADDING = 1;
    /**
     * Layout fields are static and shared by every instance, so each constructor call overwrites
     * the values computed by the one before.
     */
    public static int menuLeft, menuTop;
    public static int menuWidth, menuHeight;
    public static int menuFullHeight;

    // Singleton
    public static ContextMenu instance;

    public byte touchMode;
    public byte hideCounter = 0;
    /**
     * Counts extra calls after the content has scrolled fully; once past 50, scrollHover snaps the
     * content back through setMode(1).
     */
    public int hoverScrollCount; // ticks spent at the end of the content scroll
    public int scrollOffset3;
    public static final byte MODE_OFF = 0;
    public static final byte MODE_HIDDEN = 0;
    public static final byte MODE_SHOWN = 1;
    public static final byte MODE_HOVER = 2;


    public int hoverScrollY;       // vertical offset of the content
    public int subScrollX;         // horizontal offset of the item title
    public int hoverFrames;        // ticks spent at the end of the title scroll
    public long hoverDeadline;     // time before the content may scroll again
    public long subDeadline;       // time before the title may scroll again
    public static Widget closeButton;
    public ScrollController entryPanel;  // scrollable container

    /**
     * Created lazily on first call; resetAll and tickHide act on this instance rather than on the
     * one they are called on.
     */
    public static ContextMenu getInstance() {
        if (instance == null) instance = new ContextMenu();
        return instance;
    }

    public boolean ready = false;
    public static byte columns, rows, iconPadding;

    // label of the selected entry in the list
    public static String selectedLabel = "";

    /**
     * True docks the panel at the right of the grid and keeps it visible; false (small screens)
     * makes it float, positioned by clampPosition and hidden by reset.
     */
    public boolean fixedLayout = true;

    public static int popupWidth;

    public int selectedIndex = 0;
    // Row of uiSprites[5] drawn as this tab's icon in the tab strip.
    public byte tabId = 0;
    public int focusIndex = -1;

    public static int anchorX;
    public static int anchorY;
    public static int contentWidth;
    public static int contentHeight;
    public static int itemWidth;
    public static int spareLayoutValue;
    public static int spareLayoutValue2;
    public static int minLeftMargin = 16;    // left list margin
    public static int borderSize;
    public static int posX;
    public static int posY;
    public boolean visible = true;
    public static byte hideDelay = 0;

    public String title = "";
    public boolean hasIcon = false;
    public static SpriteSheet iconSheet;
    public Widget subPopup;

    public static final byte STATE_IDLE = 1;
    public static final byte STATE_ACTIVE = 2;
    public static final byte STATE_FADE = 3;
    public static final byte STATE_CLOSE = 4;
    public static final byte STATE_OPEN = 5;
    public static final byte STATE_LOCK = 6;
    public static final byte STATE_DONE = 7;
    /**
     * Evaluated once when the class loads: 3 on a large touch screen, otherwise 2.
     */
    public static int kind = !GameManager.smallScreen && GameManager.touchMode ? 3 : 2;

    public ContextMenu() {
        // Extra width above 20 pixels buys a sixth column.
        if (GameManager.screenWidth - GameManager.designWidth > 20) {
            columns = 6;
        } else {
            columns = 5;
        }


        // Each 20 pixels of extra height beyond the first 45 adds a row, capped at 8 below; for
        // example 100 extra pixels gives 4 + 5 = 9, clamped to 8, while 60 gives 7.
        if (GameManager.screenHeight - GameManager.designHeight > 45) {
            rows = (byte) (4 + (GameManager.screenHeight - GameManager.designHeight) / 20);
        } else {
            rows = 4;
        }

        if (rows > 8) {
            rows = 8;
        }

        iconPadding = 2; // spacing between icons
        itemWidth = Image.getWidth(uiSprites[4].data);
        ready = true;
        // Cells are square, so both sizes use the width of sprite 4; with 5 columns, padding 2 and
        // a 24-pixel icon the width is 6 * 2 + 5 * 24 = 132.
        contentWidth = (columns + 1) * iconPadding + columns * Image.getWidth(uiSprites[4].data);
        contentHeight = (rows + 1) * iconPadding + rows * Image.getWidth(uiSprites[4].data);

        borderSize = Image.getHeight(uiSprites[10].data) + Image.getHeight(uiSprites[3].data);
        if (!GameManager.smallScreen) {
            // The panel takes the extra width plus 65 pixels but never exceeds the grid width; 40
            // extra pixels give a width of 105.
            ContextMenu.popupWidth = GameManager.screenWidth - GameManager.designWidth - 20 + 85;

            if (ContextMenu.popupWidth > contentWidth) {
                ContextMenu.popupWidth = contentWidth;
            }
        } else {
            fixedLayout = false;
        }
        ContextMenu.menuHeight = contentHeight;

        // Shifting the grid left by half the docked panel width centres grid and panel together; a
        // floating panel does not shift it.
        int jv = fixedLayout ? popupWidth / 2 : 0;

        ContextMenu.anchorX = GameManager.halfWidth - contentWidth / 2 - jv + 2;
        ContextMenu.anchorY = GameManager.halfHeight - contentHeight / 2 + borderSize / 2;

        // Keeps the grid top inside the screen when the grid is taller than the screen.
        if (ContextMenu.anchorY <= 0) {
            ContextMenu.anchorY = Image.getHeight(uiSprites[2].data);
        }

        // The outer menu rectangle is the grid widened on every side by the height of sprite 2.
        ContextMenu.menuLeft = ContextMenu.anchorX - Image.getHeight(uiSprites[2].data);
        ContextMenu.menuTop = ContextMenu.anchorY - Image.getHeight(uiSprites[2].data);
        ContextMenu.menuWidth = contentWidth + Image.getHeight(uiSprites[2].data) * 2;
        ContextMenu.menuFullHeight = contentHeight + Image.getHeight(uiSprites[2].data) * 2;

        // If the menu would overlap the strip of default widget height at the bottom, it moves up
        // by the overlap plus 5; a bottom edge of 310 against a limit of 290 moves it up 25.
        if (ContextMenu.menuTop + ContextMenu.menuFullHeight > GameManager.screenHeight - Widget.defaultHeight) {
            ContextMenu.anchorY -= ContextMenu.menuTop + ContextMenu.menuFullHeight - (GameManager.screenHeight - Widget.defaultHeight) + 5;
            ContextMenu.menuTop = ContextMenu.anchorY - Image.getHeight(uiSprites[2].data);
        }

        if (fixedLayout) {
            // Both layouts start the panel just right of the menu frame; only the floating one
            // then takes the grid height as its width.
            ContextMenu.posX = ContextMenu.anchorX + contentWidth + 2 * Image.getHeight(uiSprites[2].data) + Image.getHeight(uiSprites[3].data);
            ContextMenu.posY = ContextMenu.anchorY;
        } else {
            ContextMenu.posX = ContextMenu.anchorX + contentWidth + 2 * Image.getHeight(uiSprites[2].data) + Image.getHeight(uiSprites[3].data);
            ContextMenu.posY = ContextMenu.anchorY;
            ContextMenu.popupWidth = contentHeight;
        }

        // Number of tickHide calls a hidden panel waits before it is shown again.
        ContextMenu.hideDelay = 40;

        // The scrollable area starts one text line plus MENU_TOP_OFFSET below the panel top,
        // leaving room for the title row drawn by drawItemBody.
        this.entryPanel = new ScrollController(ContextMenu.posX, ContextMenu.posY + GameManager.lineHeight + MENU_TOP_OFFSET, ContextMenu.popupWidth, menuHeight - (GameManager.lineHeight + MENU_TOP_OFFSET), 0, 0, 35, true);

        closeButton = new Widget(Strings.closeLabel, MODE_HIDDEN, this);

        // On touch screens the close button is a sprite placed just above the top-right corner of
        // the menu; otherwise it becomes the right-hand panel so it can be reached by keys.
        if (GameManager.touchMode) {
            int bx = menuLeft + menuWidth - iconSheet.frameWidth;
            int by = menuTop - iconSheet.frameHeight - 1;
            closeButton.configureSpriteWithText(bx, by, Strings.closeLabel, iconSheet, 2, 0);
        } else {
            rightPanel = closeButton;
        }

        subPopup = new Widget(Strings.actionLabel, MODE_SHOWN, this);


        // The margin is clamped in this order, and the final two bounds win, so it always ends
        // between 20 and 32 even when that leaves less than 5 pixels left of menuLeft.
        if (menuLeft > 16) {
            minLeftMargin = menuLeft;
        }

        if (menuLeft - minLeftMargin < 5) {
            minLeftMargin = menuLeft - 5;
        }

        if (minLeftMargin > 32) {
            minLeftMargin = 32;
        }


        if (minLeftMargin < 20) {
            minLeftMargin = 20;
        }

    }

    /**
     * Clears scroll and visibility state, returns the list to its start and asks pendingDialog to
     * close dialogs of type 2.
     */
    public void resetAll() {
        reset();
        entryPanel.resetTarget();
        getInstance().setMode(MODE_OFF);
        GameManager.pendingDialog.closeByType((byte) 2);
    }

    public void prepare() {
    }

    /**
     * The scroll limit is touchY lines plus touchX and 5 pixels, less the grid height; with
     * 12-pixel lines, touchY 10, touchX 20 and height 100 the limit is 45.
     */
    public void placeAt(int touchX, int touchY) {
        int jt = GameManager.lineHeight * touchY + touchX + 5 - contentHeight;
        entryPanel.setMaxPosition(jt);
        entryPanel.resetTarget();
    }

    @Override
    public void onEvent(int user) {

    }

    /**
     * Visibility follows the layout, so a floating panel stays hidden until tickHide shows it;
     * both auto-scrolls restart with a two-second pause before onOpen runs.
     */
    public void reset() {
        if (this.fixedLayout) {
            visible = true;
        } else {
            visible = false;
        }

        hideCounter = 0;
        entryPanel.position = 0;
        setMode(MODE_OFF);
        onOpen();
    }

    // While hidden, counts ticks and shows the panel again after hideDelay ticks.
    public void tickHide() {
        if (!visible) {
            hideCounter++;
            if (hideCounter >= ContextMenu.hideDelay) {
                visible = true;
                onHide();
            }

            // Pushing the content deadline forward on every hidden tick means scrolling waits two
            // seconds after the panel reappears.
            getInstance().hoverDeadline = GameManager.lastTimeMillis + 2000L;
        } else {
            hideCounter = 0;
        }
    }

    /**
     * Only the floating panel moves. The right bound is applied before the left one, so on a
     * screen narrower than the panel plus 16 it ends at x = 8; the bottom bound is applied last
     * and overrides the top one.
     */
    public void clampPosition(int touchX, int touchY) {
        if (!this.fixedLayout) {
            ContextMenu.posX = touchX;
            if (ContextMenu.posX + ContextMenu.popupWidth > GameManager.screenWidth - 8) {
                ContextMenu.posX = GameManager.screenWidth - ContextMenu.popupWidth - 8;
            }

            if (ContextMenu.posX < 8) {
                ContextMenu.posX = 8;
            }

            ContextMenu.posY = touchY;
            if (ContextMenu.posY < GameManager.pageHeight) {
                ContextMenu.posY = GameManager.pageHeight;
            }

            if (ContextMenu.posY + menuHeight > GameManager.screenHeight - GameManager.pageHeight - 20) {
                ContextMenu.posY = GameManager.screenHeight - GameManager.pageHeight - 20 - menuHeight;
            }
        }
    }

    // Scrolls the content up while it is taller than the visible area, then restarts after a pause.
    public void scrollHover(int totalHeight, int bottomY) {
        if (this.visible) {
            // A docked panel on a touch screen is scrolled by dragging instead, so auto-scroll is
            // skipped.
            if (GameManager.touchMode && fixedLayout) {
                return;
            }

            if (totalHeight > bottomY) {
                // Scrolls one pixel up per call once the deadline has passed; content 150 tall in
                // a 100-pixel area moves 50 steps, then waits 50 calls before snapping back.
                int scrollable = MathUtil.abs(totalHeight - bottomY);
                if (MathUtil.abs(hoverScrollY) < scrollable) {
                    if (hoverDeadline - GameManager.lastTimeMillis < 0L) {
                        hoverScrollY--;
                    }
                } else {
                    hoverScrollCount++;
                    if (hoverScrollCount > 50) {
                        setMode(1);
                    }
                }
            }
        }
    }

    // Scrolls an item title sideways while it is wider than the panel, then restarts after a pause.
    public void updateItemScroll(GameItem2 item) {
        if (this.visible) {
            // Title width is one gauge frame, less a pixel, per slot, plus the label text and 5
            // pixels; 3 slots of a 10-pixel frame and an 80-pixel label give 27 + 80 + 5 = 112.
            int entryHeight = item.slotCount * (HudOverlay.gaugeSprite.frameWidth - 1) + HudOverlay.fontFor(item.imageIndex, 1).stringWidth(item.labelText) + 5;
            if (entryHeight > ContextMenu.popupWidth) {
                // A 112-pixel title in a 100-pixel panel slides left 12 pixels, then waits 40
                // calls before setMode(2) resets it.
                int scrollable = MathUtil.abs(entryHeight - ContextMenu.popupWidth);
                if (MathUtil.abs(subScrollX) < scrollable) {
                    if (subDeadline - GameManager.lastTimeMillis < 0L) {
                        subScrollX--;
                    }
                } else {
                    hoverFrames++;
                    if (hoverFrames > 40) {
                        setMode(MODE_HOVER);
                    }
                }
            }
        }
    }

    /**
     * Resets scroll state: 1 = content scroll, 2 = title scroll, anything else = both.
     * Scrolling resumes after two seconds.
     */
    public void setMode(int mode) {
        if (mode == 1) {
            hoverScrollY = 0;
            hoverScrollCount = 0;
            hoverDeadline = GameManager.lastTimeMillis + 2000L;
        } else if (mode == 2) {
            subScrollX = 0;
            hoverFrames = 0;
            subDeadline = GameManager.lastTimeMillis + 2000L;
        } else {
            hoverScrollY = 0;
            subScrollX = 0;
            hoverScrollCount = 0;
            hoverFrames = 0;
            subDeadline = hoverDeadline = GameManager.lastTimeMillis + 2000L;
        }
    }

    public void onHide() {

    }

    public void onOpen() {
    }

    /** Called by TabScreen when this tab becomes the active one. */
    public void show() {
    }

    /** Called by TabScreen when the tab's data changed (TabScreen.dirtyTabs). */
    public void onUpdate() {
    }

    /** Called by TabScreen.show once the tab screen is up. */
    public void onClose() {
    }

    /** A key code handed on by TabScreen.onSelect. */
    public void selectEntry(int keyCode) {
    }

    public static void drawEntries(Graphics g, ObjectList objectList, int tabIndex, int scrollOffset) {
        // Grid frame first, then a clip limited to the strip left of the menu so list rows
        // scrolled out of view are cut off.
        drawSlotFrame(g, anchorX, anchorY, contentWidth, contentHeight, (byte) 0, columns, itemWidth + iconPadding, true);
        g.setClip(menuLeft - minLeftMargin, anchorY, minLeftMargin + 2, contentHeight);

        g.translate(0, -scrollOffset);

        // Rounds up the number of 5-pixel middle pieces filling the margin left after the 8-pixel
        // left cap and 4 pixels at the right; a margin of 20 gives 8 / 5 rounded up to 2, a margin
        // of 32 gives exactly 4.
        int middlePieces = (minLeftMargin - 8 - 4) % 5 == 0 ? (minLeftMargin - 8 - 4) / 5 : (minLeftMargin - 8 - 4) / 5 + 1;


        for (int i = 0; i < objectList.size(); i++) {
            ContextMenu tab = (ContextMenu) objectList.get(i);
            // The selected row uses the top half of sprite 0 and the others the lower half; rows
            // are 15 pixels apart but 16 tall, so neighbours overlap by one pixel.
            if (tabIndex == i) {
                for (int k = 0; k < middlePieces; k++) {
                    if (k == middlePieces - 1) {
                        // The selected row's last piece is 7 pixels wide and its cap moves 2
                        // pixels right so the tab joins the grid edge.
                        g.drawRegion(uiSprites[0], 8, 0, 7, 16, 0, menuLeft - 4 - 5, menuTop + i * 15 + 5, 0);
                        continue;
                    }
                    g.drawRegion(uiSprites[0], 8, 0, 5, 16, 0, menuLeft - minLeftMargin + 8 + k * 5, menuTop + i * 15 + 5, 0);
                }

                g.drawRegion(uiSprites[0], 0, 0, 8, 16, 0, menuLeft - minLeftMargin, menuTop + i * 15 + 5, 0);
                g.drawRegion(uiSprites[0], 13, 0, 4, 16, 0, menuLeft - 4 + 2, menuTop + i * 15 + 5, 0);

                // selectedLabel is only written while drawing the row that matches tabIndex. If
                // tabIndex matches no row, the bubble below shows whatever label was set earlier.
                selectedLabel = tab.title;

            } else {

                for (int k = 0; k < middlePieces; k++) {
                    if (k == middlePieces - 1) {
                        g.drawRegion(uiSprites[0], 8, 16, 5, 16, 0, menuLeft - 4 - 5, menuTop + i * 15 + 5, 0);
                        continue;
                    }
                    g.drawRegion(uiSprites[0], 8, 16, 5, 16, 0, menuLeft - minLeftMargin + 8 + k * 5, menuTop + i * 15 + 5, 0);
                }

                g.drawRegion(uiSprites[0], 0, 16, 8, 16, 0, menuLeft - minLeftMargin, menuTop + i * 15 + 5, 0);
                g.drawRegion(uiSprites[0], 13, 16, 4, 16, 0, menuLeft - 4, menuTop + i * 15 + 5, 0);

            }

            // Each entry's icon comes from its own 16-pixel row of sprite 5, chosen by
            // tabId.
            g.drawRegion(uiSprites[5], 0, tab.tabId * 16, 14, 16, 0, menuLeft - minLeftMargin / 2 + 1, menuTop + i * 15 + 5, 17);

            if (tab.hasIcon) {
                // The animation advances one frame every 6 game frames and wraps over the sprite's
                // frame count.
                HudOverlay.rightPanelSprite.drawFromEnd(GameManager.frameCounter / 6 % HudOverlay.rightPanelSprite.frameCount, menuLeft - 5, menuTop + i * 15 + 7, 0, 17, g);
            }

        }

        GameManager.applyCameraClip(g);

        // Drawn after the list so the bubble is not cut by the list clip.
        drawLabelBubble(g, menuLeft, menuTop, menuWidth, selectedLabel, 0);

        // Only touch mode draws the close button here; with keys it lives in rightPanel.
        if (GameManager.touchMode) {
            closeButton.drawSpriteFrame(g, closeButton.posX, closeButton.posY, 1);
        }

    }

    public void cleanup() {
    }

    public void drawQuestPanel(Graphics g, Quest quest, int x, int y) {
        if (this.visible) {
            // Both panel methods draw nothing while the panel is hidden and use the shared panel
            // width and grid height.
            this.drawQuestBody(g, quest, x, y, ContextMenu.popupWidth, menuHeight);
        }

    }

    public void drawItemPanel(Graphics g, GameItem2 item, ObjectList objectList, int x, int y) {
        if (this.visible) {
            this.drawItemBody(g, item, objectList, x, y, ContextMenu.popupWidth, menuHeight);
        }

    }

    public void drawItemBody(Graphics g, GameItem2 item, ObjectList objectList, int x, int y, int width, int height) {

        GameManager.applyCameraClip(g);
        if (!this.fixedLayout) {
            // A floating panel gets the compact frame, widened by the inner padding on each side
            // and 2 pixels above and below; a docked one reuses the slot frame of the grid.
            drawFrame(g, x - INNER_PADDING, y - 2, width + 2 * INNER_PADDING, height + 4);
        } else {
            drawSlotFrame(g, x, y, width, height, (byte) 1, rows, itemWidth + iconPadding, true);
        }

        // Content is skipped while the current handler is in state 0, leaving only the empty
        // frame.
        if (item != null && !GameManager.currentHandler.isState((byte) 0)) {
            g.setClip(x + INNER_PADDING, y, width - 2 * INNER_PADDING, height);
            // The title row moves by subScrollX, so the horizontal scroll stays within its own
            // clip.
            item.drawStars(g, x + INNER_PADDING + 1 + subScrollX, y + 2, 0);
            int curY = y + 5 + GameManager.lineHeight;
            g.setClip(x, curY, width, height - GameManager.lineHeight - 5);
            // Rows below the title follow both the dragged list position and the timed vertical
            // scroll in hoverScrollY.
            g.translate(0, -entryPanel.position);

            for (int i = 0; i < item.infoList.size(); ++i) {
                TextEntry tl = (TextEntry) item.infoList.get(i);

                // Type 1 rows carry an icon; align 1 anchors them at the right edge, 2 at the
                // centre, and anything else at x without the 2-pixel inset used for plain text.
                if (tl.type == 1) {
                    int textX = x;

                    if (tl.align == 1) {
                        textX = x + width - INNER_PADDING;
                    } else if (tl.align == 2) {
                        textX = width / 2 + x;
                    }

                    tl.drawWithIcon(g, textX, hoverScrollY + curY);
                    int rowHeight = GameManager.lineHeight;
                    // A row grows to the icon height when the icon is taller than a text line,
                    // pushing later rows down.
                    if (rowHeight < tl.icon.frameHeight) {
                        rowHeight = tl.icon.frameHeight;
                    }

                    curY += rowHeight;
                } else {
                    int textX = x;

                    if (tl.align == 1) {
                        textX = x + width - INNER_PADDING;
                    } else {
                        textX = x + 2;
                    }

                    tl.drawText(g, textX, hoverScrollY + curY, width);
                    curY += GameManager.lineHeight;
                }
            }
        }
    }

    public void drawQuestBody(Graphics g, Quest quest, int x, int y, int width, int height) {
        GameManager.applyCameraClip(g);

        if (!this.fixedLayout) {
            drawFrame(g, x - INNER_PADDING, y - 2, width + 2 * INNER_PADDING, height + 4);
        } else {
            drawSlotFrame(g, x, y, width, height, (byte) 1, rows, itemWidth + iconPadding, true);
        }

        if (quest != null && !GameManager.currentHandler.isState((byte) 0)) {
            g.setClip(x, y, width, height);
            // Type 1 quests show the left-arrow sprite drawn with transform 1 at the top-right
            // corner; other quests show the bar track frame chosen by their display mode.
            if (quest.type == 1) {
                g.drawRegion(HudOverlay.spriteArrowLeft, 0, 0, HudOverlay.spriteArrowLeft.getWidth(), HudOverlay.spriteArrowLeft.getHeight(), 1, x + width - HudOverlay.spriteArrowLeft.getWidth(), y + 1, 0);
            } else {
                HudOverlay.barTrackSprite.drawFrame(quest.getDisplayMode(), x + width - HudOverlay.barTrackSprite.frameWidth, y + 1, 1, g);
            }

            int curY = y + 2;

            g.setClip(x, curY, width, height - 2);
            g.translate(0, -entryPanel.position);

            // Reward lines are evenly spaced one text line apart from the top.
            for (int i = 0; i < quest.rewardLines.length; ++i) {
                Font qf = HudOverlay.fontFor(0, 0);
                String str = quest.rewardLines[i];
                int lineY = GameManager.lineHeight * i + curY;
                qf.drawString(g, str, x + 2, hoverScrollY + lineY, 0);
            }

            if (quest.items != null && quest.items.size() > 0) {
                // Item cells start 5 pixels below the reward lines; cells are indexed like the
                // list, so null items leave their cell empty.
                int[][] itemCells = quest.layoutItems(x + 2, curY + quest.rewardLines.length * GameManager.lineHeight + 5 + hoverScrollY, width);

                for (int i = 0; i < quest.items.size(); ++i) {
                    GameItem2 item = (GameItem2) quest.items.get(i);
                    if (item != null) {
                        int gX = itemCells[i][0];
                        int gY = itemCells[i][1];
                        item.drawItem(g, gX, gY, Image.getWidth(uiSprites[4].data), true, false);
                        g.drawImage(uiSprites[4], gX, gY, 0);
                    }
                }
            }

            if (quest.maybeItems != null && quest.maybeItems.size() > 0) {
                // The optional items start below the item grid, whose height comes from
                // getListHeight for the shared panel width.
                int maybeItemsY = curY + quest.rewardLines.length * GameManager.lineHeight + 5 + hoverScrollY + quest.getListHeight(ContextMenu.popupWidth, false);

                Font font = HudOverlay.fontFor(0, 0);

                font.drawString(g, Strings.maybeItemsTitle, x + 2, maybeItemsY, 0);

                int[][] maybeItemCells = quest.layoutMaybeItems(x + 2, maybeItemsY + GameManager.lineHeight + 5, width);

                for (int i = 0; i < quest.maybeItems.size(); ++i) {
                    GameItem2 item = (GameItem2) quest.maybeItems.get(i);
                    if (item != null) {
                        int gX = maybeItemCells[i][0];
                        int gY = maybeItemCells[i][1];
                        item.drawItem(g, gX, gY, Image.getWidth(uiSprites[4].data), true, false);
                        g.drawImage(uiSprites[4], gX, gY, 0);
                    }
                }
            }

            // Restores the camera clip after the content clips and translation set above.
            GameManager.applyCameraClip(g);
        }

    }

    // Compact frame: filled body, four corner sprites and shaded edge lines.
    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        // Colours are ARGB; the body is filled one pixel inside the frame so the edge lines below
        // stay visible.
        g.setColor(0xFF4E4A4E);
        g.fillRect(x + 1, y + 1, w - 2, h - 2);
        // Sprite 13 holds four equal quarter-height corners stacked vertically, drawn here in the
        // order top-left, top-right, bottom-right, bottom-left.
        g.drawRegion(uiSprites[13], 0, 0, Image.getWidth(uiSprites[13].data), Image.getHeight(uiSprites[13].data) / 4, 0, x, y, 0);
        g.drawRegion(uiSprites[13], 0, Image.getHeight(uiSprites[13].data) * 1 / 4, Image.getWidth(uiSprites[13].data), Image.getHeight(uiSprites[13].data) / 4, 0, x + w - Image.getWidth(uiSprites[13].data), y, 0);
        g.drawRegion(uiSprites[13], 0, Image.getHeight(uiSprites[13].data) * 2 / 4, Image.getWidth(uiSprites[13].data), Image.getHeight(uiSprites[13].data) / 4, 0, x + w - Image.getWidth(uiSprites[13].data), y + h - Image.getHeight(uiSprites[13].data) / 4, 0);
        g.drawRegion(uiSprites[13], 0, Image.getHeight(uiSprites[13].data) * 3 / 4, Image.getWidth(uiSprites[13].data), Image.getHeight(uiSprites[13].data) / 4, 0, x, y + h - Image.getHeight(uiSprites[13].data) / 4, 0);
        g.setColor(0xFF202020);
        // Dark outline lines stop 2 pixels short of each corner so they meet the corner sprites.
        g.fillRect(x + 2, y, w - 4, 1);
        g.fillRect(x + 2, y + h - 1, w - 4, 1);
        g.fillRect(x, y + 2, 1, h - 4);
        g.fillRect(x + w - 1, y + 2, 1, h - 4);
        g.setColor(0xFF777677);
        // Light lines on the inner top and left, then darker ones on the inner bottom and right,
        // give the frame a raised look.
        g.fillRect(x + 4, y + 1, w - 8, 1);
        g.fillRect(x + 1, y + 4, 1, h - 8);
        g.setColor(0xFF442434);
        g.fillRect(x + 4, y + h - 2, w - 8, 1);
        g.fillRect(x + w - 2, y + 4, 1, h - 8);
    }

    // Places a button below the given area by alignment (0 left, 1 centre, 2 right).
    public static Widget placeButton(int left, int top, int width, int height, int extraWidth, Widget button, int align, int act, int index) {
        // Buttons sit directly below the area, at its bottom edge.
        int y = top + height;
        boolean compactMode = GameManager.smallScreen;

        // Values of act from 3 upwards spread the buttons across width + extraWidth + 12. An unknown
        // align leaves the button as it was.
        if (act < 3) {
            if (align == 0) {

                button.configureText(left, y, Widget.defaultWidth, Widget.defaultHeight, button.label);
            } else if (align == 2) {
                int x2 = left + width - Widget.defaultWidth;

                // On small screens any button whose index is not 1 takes a fixed slot instead:
                // centre goes to the second slot and right to the third; with width 40 and left 10
                // they land at 53 and 96.
                x2 = compactMode && index != 1 ? left + (Widget.defaultWidth + 3) * 2 : x2;
                button.configureText(x2, y, Widget.defaultWidth, Widget.defaultHeight, button.label);
            } else if (align == 1) {
                int x2 = (width - Widget.defaultWidth) / 2 + left;

                x2 = compactMode && index != 1 ? Widget.defaultWidth + left + 3 : x2;
                button.configureText(x2, y, Widget.defaultWidth, Widget.defaultHeight, button.label);
            }
        } else if (act >= 3) {
            if (align == 0) {
                button.configureText(left, y, Widget.defaultWidth, Widget.defaultHeight, button.label);
            } else if (align == 2) {
                button.configureText(left + width + extraWidth - Widget.defaultWidth + 12, y, Widget.defaultWidth, Widget.defaultHeight, button.label);
            } else if (align == 1) {
                button.configureText(left + (width + extraWidth - Widget.defaultWidth + 12) / 2, y, Widget.defaultWidth, Widget.defaultHeight, button.label);
            }
        }

        return button;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
    }

    @Override
    public void update() {
        super.update();
        // The list animation advances after the base update on every call.
        entryPanel.updateAnimation();
    }

    @Override
    public void handleKeys() {
        super.handleKeys();
    }

    @Override
    public void updatePanels() {
        super.updatePanels();

        // Vertical drags are handled only while the pointer is inside the full-height column under
        // the panel.
        if (GameManager.isPointInRect(posX, 0, popupWidth, GameManager.screenHeight, 0)) {
            this.entryPanel.handleVerticalDrag();
        }

        // Checked on every call, whether or not a drag was handled.
        closeButton.checkClick();
    }

    @Override
    public void onPointerDrag(int actionType, int actionArg) {
        switch (actionType) {
            // Case 0 (the close button) returns from the open tab screen to the screen it was
            // shown from, and then falls into the empty default.
            // super.onPointerDrag runs for every value.
            case 0:
                if (GameManager.currentHandler == GameManager.mainTabs) {
                    GameManager.mainTabs.nextScreen.show(GameManager.mainTabs.nextScreen);
                }

                if (GameManager.currentHandler == GameManager.extraTabs) {
                    GameManager.extraTabs.nextScreen.show(GameManager.extraTabs.nextScreen);
                }

                if (GameManager.currentHandler == GameManager.subTabs) {
                    GameManager.subTabs.nextScreen.show(GameManager.subTabs.nextScreen);
                }

                GameManager.pendingDialog.closeByType((byte) 2);
            default:
        }

        super.onPointerDrag(actionType, actionArg);
    }

    public void onDetach(ObjectList sender) {
        // Drops the panel links so the base class no longer routes input to them.
        rightPanel = null;
        bottomPanel = null;
        this.leftPanel = null;
    }

    public void drawScrollMarker(Graphics g, int i, int mX, int markerY, int viewTop, int viewHeight, int cellSize, int scrollOffset) {
        // A negative index draws nothing.
        if (i >= 0) {

            GameManager.applyCameraClip(g);
            // The marker is shown only while its scrolled position lies within the visible range,
            // edges included.
            if (markerY - scrollOffset >= viewTop && markerY - scrollOffset <= viewTop + viewHeight) {
                // The inset is 6 on one frame out of every 7 and 5 otherwise, giving a small
                // pulse.
                int inset = GameManager.frameCounter % 7 > 5 ? 1 : 0;
                inset = 5 + inset;
                g.drawImage(thumbCenter, mX - cellSize + inset, markerY - cellSize - scrollOffset + inset, 0);
            }

        }
    }
}
