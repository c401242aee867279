/*
 * Shows shopItems as a scrollable grid of cells, with a cursor, a scroll marker, an info panel and
 * command buttons for the selected item. Cells are cellSize wide with iconPadding between them,
 * placed row-major in columnCount columns inside a clip shifted by scrollBar.position. Key and
 * touch input change selectedIndex and then call refreshSelection, which closes type-2 pending
 * dialogs, resets and rebuilds the commands through onDetach(getSubItems()). onDetach either maps
 * up to three commands to the left, bottom and right panels or, in touch mode, positions them as
 * buttons in commands, which paint draws and updatePanels clicks. applyStats and applyStatsArray
 * copy the player's six slots into the shared hudSprite preview before changing them.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.ScrollBar;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Graphics;
import app.util.Image;
import app.util.ObjectList;
import game.entity.GameCharacter;
import game.entity.GameItem2;
import game.entity.Player;

public class ShopScreen extends ContextMenu {
    public static final byte STATE_IDLE = 0;

    public static final byte STATE_SELECT = 1;

    public static final byte STATE_MOVE = 2;

    public static final byte STATE_ATTACK = 3;

    public static final byte STATE_USE = 4;

    public static final byte STATE_CANCEL = 5;

    public static GameCharacter hudSprite = new GameCharacter();
    public ObjectList shopItems = new ObjectList("vecShop");
    public ObjectList infoItems = new ObjectList("vecInfoSS");
    public ObjectList commands = new ObjectList("vecCmd");
    public ScrollController scrollBar;
    public GameItem2 selectedItem;
    public byte gridMode = 0;
    public byte overlayMode = 0;
    public short npcId = 0;
    public ScrollBar listView = new ScrollBar();
    public int gridColumns;
    public int gridRows;
    public int columnCount;
    public int rowCount;
    public int cursorX;
    public int cursorY;
    public int cellSize;
    public int pendingIndex;
    public int lastIndex;
    public byte dirty;
    int scrollPad = 0;

    /**
     * count is raised to at least columns * rows, so the grid always shows that many frames
     * even with fewer items. For example, columns 5 and rows 4 give 20 cells for a 7-item
     * list.
     */
    public ShopScreen(String title, ObjectList items, int count, byte mode) {
        this.title = title;
        shopItems = items;
        selectedIndex = 0;
        // The cell size comes from the width of uiSprites[4], the same image drawn as each cell
        // frame.
        cellSize = Image.getWidth(uiSprites[4].data);
        dirty = 0;
        if (count < columns * rows) {
            count = columns * rows;
        }

        gridColumns = columns;
        // Ceiling division, so columns must be non-zero. For example, 12 cells over 5 columns
        // give 3 rows.
        gridRows = (count % gridColumns != 0) ? (count / gridColumns + 1) : (count / gridColumns);
        // show lays the grid out from shopItems.size(), so the scroll range follows the real item
        // count while gridRows follows the padded count.
        show();
    }

    /**
     * Rebuilds the scroll controller from the item count; rowCount is a ceiling division kept at
     * least 1, and scrollMax is the grid height minus the visible height contentHeight - scrollY.
     * For example 7 items in 5 columns give 2 rows; with cellSize 20, iconPadding 4, contentHeight
     * 40 and scrollY 0 that is 48 - 40 = 8.
     */
    public void layoutGrid(int count, int scrollY) {
        columnCount = gridColumns;
        rowCount = (count % columnCount != 0) ? (count / columnCount + 1) : (count / columnCount);
        rowCount = rowCount < 1 ? 1 : rowCount;
        int scrollMax = rowCount * (cellSize + iconPadding) - contentHeight + scrollY;
        scrollBar = new ScrollController(anchorX, anchorY, contentWidth, contentHeight - scrollY, 0, 0, scrollMax, true);
    }

    @Override
    public void show() {
        super.show();
        // Clears last time's buttons before the selection is rebuilt.
        commands.removeAllElements();
        reset();
        // When the menu may not be shown, selection drops to -1 and no commands or selected item
        // remain.
        if (GameManager.canShowMenu()) {
            selectedIndex = 0;
            if (shopItems.size() > 0) {
                onDetach(getSubItems());
            }
        } else {
            selectedIndex = -1;
            onDetach(null);
            selectedItem = null;
        }
        layoutGrid(shopItems.size(), scrollPad);
    }

    /**
     * Items are placed from anchorX and anchorY with cols columns; the frames are placed from x
     * and y over the padded gridRows by gridColumns, so the two line up only when paint passes the
     * anchors.
     */
    public void drawItems(Graphics g, int x, int y, int cols, int rows) {
        for (int i = 0; i < shopItems.size(); i++) {
            GameItem2 item = (GameItem2) shopItems.elementAt(i);
            if (item != null) {
                int col = i % cols;
                int row = i / cols;
                int drawX = anchorX + iconPadding + col * (cellSize + iconPadding);
                int drawY = anchorY + iconPadding + row * (cellSize + iconPadding);
                item.drawItem(g, drawX, drawY, cellSize, true, true);
            }
        }

        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridColumns; c++) {
                int cellX = x + iconPadding + c * (cellSize + iconPadding);
                int cellY = y + iconPadding + r * (cellSize + iconPadding);
                // Frames are drawn after the items, so each frame lies over its icon.
                g.drawRegion(uiSprites[4], 0, 0, cellSize, cellSize, 0, cellX, cellY, 0);
                if (touchMode == 1) {
                    int itemCount;
                    if (gridMode == 4) {
                        itemCount = Player.baseMp;
                    } else {
                        itemCount = Player.baseHp;
                    }

                    // In touchMode 1 each cell whose row-major index reaches the limit gets two
                    // extra sprites centred on it; with limit 12 and 5 columns, row 2 column 2 is
                    // index 12 and is marked.
                    if (gridColumns * r + c >= itemCount) {
                        g.drawRegion(HudOverlay.spriteFrameRight, 0, 0, 16, 16, 0, cellX + cellSize / 2, cellY + cellSize / 2, 3);
                        g.drawImage(HudOverlay.spriteButtonOn, cellX + cellSize / 2, cellY + cellSize / 2, 3);
                    }
                }
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        // The clip keeps grid drawing inside the list area, and the translate makes the content
        // follow the scroll position.
        g.setClip(anchorX, anchorY, contentWidth, contentHeight - scrollPad);
        g.translate(0, -scrollBar.position);
        drawItems(g, anchorX, anchorY, columnCount, rowCount);
        // The cursor and scroll marker appear only while the handler is in state 1, the
        // grid-focused state used by handleKeys.
        if (GameManager.currentHandler.isState((byte) 1)) {
            drawCursor(g, selectedIndex, columnCount, rowCount);
        }

        drawItemPanel(g, selectedItem, infoItems, posX, posY);
        GameManager.applyCameraClip(g);
        if (GameManager.currentHandler.isState((byte) 1)) {
            // Uses cursorX and cursorY recorded by drawCursor earlier in this same paint, so that
            // call must come first.
            drawScrollMarker(g, selectedIndex, cursorX, cursorY, anchorY, contentHeight - scrollPad, cellSize, scrollBar.position);
        }

        // Overlay mode 4 previews hudSprite centred at the bottom of the content area.
        if (overlayMode == 4) {
            GameCharacter sprite = hudSprite;
            int centerX = contentWidth / 2 + anchorX;
            int bottomY = anchorY + contentHeight - 5;
            sprite.paintPreview(g, centerX, bottomY, 0, true);
        }

        super.paint(g);
        // Touch command buttons are hidden while any pending dialog entry exists, matching the
        // click check in updatePanels.
        if (commands != null && GameManager.touchMode && GameManager.getShowCmd() && GameManager.pendingDialog.entries.size() <= 0) {
            for (int i = 0; i < commands.size(); i++) {
                Widget cmd = (Widget) commands.elementAt(i);
                cmd.render(g, cmd.posX, cmd.posY);
            }
        }
    }

    public void drawCursor(Graphics g, int index, int cols, int rows) {
        // -1 means no selection, and cursorX and cursorY then keep their last values.
        if (index < 0) {
            return;
        }

        int c = index % cols;
        int r = index / cols;
        int drawX = anchorX + iconPadding + c * (cellSize + iconPadding);
        int drawY = anchorY + iconPadding + r * (cellSize + iconPadding);
        // Stored for drawScrollMarker and onHide.
        cursorX = drawX;
        cursorY = drawY;
        g.drawImage(cursorSprite, cursorX, cursorY, 0);
    }

    @Override
    public void update() {
        super.update();
        int oldScroll = scrollBar.position;
        scrollBar.update();
        // Only while the list is still and not being dragged does the item popup keep counting;
        // any scroll movement resets it.
        if (scrollBar.position == oldScroll && !scrollBar.dragging) {
            if (selectedItem != null) {
                tickHide();
            }
        }

        else {
            reset();
        }

        // Scrolls the selected item's info text within the menu height less one line and a 5-pixel
        // margin.
        if (selectedItem != null) {
            scrollHover(selectedItem.listHeight, menuHeight - GameManager.lineHeight - 5);
            updateItemScroll(selectedItem);
        }
    }

    @Override
    public void handleKeys() {
        // The local flag shadows the field of the same name; the field is not changed here.
        boolean dirty = false;
        super.handleKeys();
        if (GameManager.currentHandler.isState((byte) 1)) {
            // For selectedIndex 7 in 5 columns, col is 2 and row is 1.
            int col = selectedIndex % columnCount;
            int row = selectedIndex / columnCount;
            if (GameManager.isDirectionPressed(2)) {
                if (col > 0) {
                    --selectedIndex;
                } else {
                    // Left from the first column hands focus out of the grid by setting state 0.
                    GameManager.currentHandler.setState((byte) 0);
                }

                GameManager.clearDirectionKey(2);
                dirty = true;
            } else if (GameManager.isDirectionPressed(0)) {
                // Right and down check only grid bounds, not the item count, so the cursor can
                // reach empty padding cells.
                if (col < columnCount - 1) {
                    ++selectedIndex;
                }

                GameManager.clearDirectionKey(0);
                dirty = true;
            } else if (GameManager.isDirectionPressed(1)) {
                if (row > 0) {
                    selectedIndex -= columnCount;
                }

                GameManager.clearDirectionKey(1);
                dirty = true;
            } else if (GameManager.isDirectionPressed(3)) {
                // Down from no selection selects the first cell.
                if (selectedIndex == -1) {
                    selectedIndex = 0;
                } else if (row < rowCount - 1) {
                    selectedIndex += columnCount;
                }

                GameManager.clearDirectionKey(3);
                dirty = true;
            }

            if (dirty) {
                // Key moves also scroll so the selected row stays in view.
                refreshSelection(true);
            }
        }

    }

    @Override
    public void updatePanels() {
        // A drag anywhere in the list's vertical band scrolls the grid.
        if (GameManager.isPointInRect(anchorX, 0, contentWidth, GameManager.screenHeight, 0)) {
            scrollBar.handleVerticalDrag();
        }

        if (GameManager.isTouchHeld(anchorX, anchorY, contentWidth, contentHeight - scrollPad, 0)) {
            // Maps the touch to a cell, adding the scroll offset to y; with cell 20, padding 4, a
            // touch at anchorX + 50 and anchorY + 10 and position 30 gives col 2, row 40 / 24 = 1,
            // index 7 in 5 columns.
            int col = (GameManager.touchX[0] - anchorX) / (cellSize + iconPadding);
            int row = (GameManager.touchY[0] - anchorY + scrollBar.position) / (cellSize + iconPadding);
            int index = col + row * columnCount;
            int itemCount = shopItems.size();
            // Only touches on real items change selection and give the grid focus.
            if (index >= 0 && index < itemCount) {
                if (index != selectedIndex) {
                    selectedIndex = index;
                }

                if (!GameManager.currentHandler.isState((byte) 1)) {
                    GameManager.currentHandler.setState((byte) 1);
                }

                // No auto-scroll, since the touched cell is already visible.
                refreshSelection(false);
            }
        }

        if (GameManager.pendingDialog.entries.size() <= 0 && commands != null) {
            for (int i = 0; i < commands.size(); i++) {
                ((Widget) commands.elementAt(i)).checkClick();
            }
        }

        super.updatePanels();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Places the item popup from the selected item's text height, then clamps it beside and
        // below the cursor cell recorded by the last drawCursor.
        if (selectedItem != null) {
            placeAt(selectedItem.listHeight, 2);
        }

        clampPosition(cursorX + itemWidth + itemWidth / 2, cursorY + Image.getHeight(cursorSprite.data) - 5 + Image.getWidth(uiSprites[4].data) + cellSize / 2);
    }

    public ObjectList getSubItems() {
        // Returning null makes onDetach clear the panels and build no commands.
        return null;
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Keeps the selection on a real item after the list changes; an empty list gives -1, and
        // refreshSelection then builds nothing.
        if (selectedIndex >= shopItems.size()) {
            selectedIndex = shopItems.size() - 1;
        }

        refreshSelection(true);
    }

    public void refreshSelection(boolean scrollToSelection) {
        GameManager.pendingDialog.closeByType((byte) 2);
        reset();
        onDetach(null);
        if (scrollToSelection) {
            // Targets the selected row at the bottom edge of the visible area: row times the row
            // pitch minus the visible height less one row. Index 12 in 5 columns is row 2; with
            // itemWidth 20, padding 4 and visible height 60 this is 48 - 36 = 12.
            scrollBar.setTargetPosition(selectedIndex / columnCount * (itemWidth + iconPadding) - (contentHeight - scrollPad - (itemWidth + iconPadding)));
        }

        if (selectedIndex >= 0) {
            onDetach(getSubItems());
        }

    }

    @Override
    public void onDetach(ObjectList list) {
        // All panels and buttons are cleared first, so a null list leaves no commands at all.
        leftPanel = null;
        bottomPanel = null;
        rightPanel = null;
        commands.removeAllElements();
        if (list == null) {
            return;
        }

        // With more entries than kind, a single subPopup stands in for the list: as a touch button
        // or as the bottom panel.
        if (list.size() > kind) {
            if (GameManager.touchMode) {
                subPopup = ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, popupWidth, subPopup, 1, kind, 1);
                commands.addElement(subPopup);
            } else {
                bottomPanel = subPopup;
            }
        } else {
            // commands becomes the same list object passed in, not a copy.
            commands = list;
            for (int i = 0; i < commands.size(); i++) {
                Widget btn = (Widget) commands.elementAt(i);
                if (GameManager.touchMode) {
                    ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, popupWidth, btn, i, kind, commands.size());
                } else {
                    // Without touch, entries 0, 1 and 2 map to the left, bottom and right panels;
                    // further entries get no panel.
                    if (i == 0) {
                        leftPanel = btn;
                    }

                    if (i == 1) {
                        bottomPanel = btn;
                    }

                    if (i == 2) {
                        rightPanel = btn;
                    }
                }
            }
        }

    }

    public void applyStats(int stat, int value) {
        // The preview starts as a copy of the player's six slots, so only the changed slot
        // differs.
        if (GameScreen.player != null) {
            hudSprite.slot0 = GameScreen.player.slot0;
            hudSprite.slot1 = GameScreen.player.slot1;
            hudSprite.slot2 = GameScreen.player.slot2;
            hudSprite.slot3 = GameScreen.player.slot3;
            hudSprite.slot4 = GameScreen.player.slot4;
            hudSprite.slot5 = GameScreen.player.slot5;
        }

        // Only stats 5 and 0 override a slot; other values leave the plain copy, cast to short.
        if (stat == 5) {
            hudSprite.slot5 = (short) value;
        } else if (stat == 0) {
            hudSprite.slot0 = (short) value;
        }
    }

    public void applyStatsArray(int stat, short[] values) {
        if (GameScreen.player != null) {
            hudSprite.slot0 = GameScreen.player.slot0;
            hudSprite.slot1 = GameScreen.player.slot1;
            hudSprite.slot2 = GameScreen.player.slot2;
            hudSprite.slot3 = GameScreen.player.slot3;
            hudSprite.slot4 = GameScreen.player.slot4;
            hudSprite.slot5 = GameScreen.player.slot5;
        }

        // Stat -1 keeps the plain copy and ignores values.
        if (stat != -1) {
            hudSprite.setPartsArray(values);
        }
    }

    @Override
    public void onPointerDrag(int action, int y) {
        super.onPointerDrag(action, y);
        switch (action) {
            case 0:
            case 2:
            default:
                break;
            // Action 1 opens the selected item's commands as a menu; other actions only reach
            // super.
            case 1:
                ObjectList subItems = getSubItems();
                if (subItems != null) {
                    GameManager.menuScreen.openMenu(subItems, 2, Strings.select, true);
                }
                break;
        }

    }
}
