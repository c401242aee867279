/*
 * Shows an equipment tab: a grid of slotCount cells holding the player's equipped items, a side
 * area with a character preview and one value label per slotIds entry, and a scrollable list of
 * Player.shopItems. Focus is kept in the shared handler state. In state 1, keys and touches move
 * scrollOffset3 across the grid, and state 2 drives the list through selectedRow and scrollView.
 * Each change of cell goes through refresh, which runs getSelectedCmds and then onDetach, so
 * selectedItem, selectedCmds and the command widgets in cmdList always come from the same cell.
 * The constructor needs the inherited layout values and the static slotIds and slotCount to be set
 * before it runs.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.ObjectList;
import game.entity.GameItem2;
import game.entity.ItemDef;
import game.entity.Player;

/**
 * Tab built on ContextMenu, which supplies the layout values used here unqualified (anchorX,
 * contentWidth, iconPadding, rows and others) and the left, right and bottom command panels.
 */
public class UnitLimits extends ContextMenu {
    /**
     * Index into Player.shopItems of the highlighted list row. Key handling clamps it to the list
     * size, and a touch drag sets it from the touched row.
     */
    byte selectedRow;
    /**
     * Equipped item whose slotIndex equals scrollOffset3, as found by getSelectedCmds. It is null
     * when that cell is empty, and updatePanels also clears it when the touch moves to the list.
     */
    public GameItem2 selectedItem;
    /**
     * Info lines built by GameItem2.buildInfo for selectedItem and handed to drawItemPanel in
     * paint.
     */
    public ObjectList selectedCmds;
    /**
     * Command widgets on screen. paint renders each one and updatePanels calls checkClick on each.
     * onDetach either refills this list or points it at the caller's list.
     */
    public ObjectList cmdList;
    /**
     * Item ids for the side labels. reloadItems makes one placeholder per entry, and the length
     * sets the size of itemPos.
     */
    public static byte[] slotIds;
    /**
     * Top-left corner of each grid cell, indexed by slot, with x in column 0 and y in column 1.
     * The field is static, so every constructor call rebuilds it for all instances.
     */
    public static int[][] cellPos = null;
    public static int[][] itemPos = null;
    /**
     * Number of grid cells. It is set apart from slotIds, so the grid and the labels can differ in
     * count.
     */
    static byte slotCount;
    /**
     * Raised by list navigation. update counts scrollTimer up each frame while it is set and
     * clears both once hideDelay is reached.
     */
    boolean scrolling;
    public byte scrollTimer;
    /**
     * Cell side in pixels, taken from the height of the frame sprite uiSprites[4].
     */
    int iconSize;
    int highlightX;
    int highlightY;
    /**
     * Grid rows, copied from the inherited rows; colCount is derived from it in the constructor.
     */
    byte rowCount;
    byte colCount;
    public Widget widget;
    public ScrollController scrollView;
    /**
     * Pixel width of the grid block. Touch hit-tests use it to split the grid from the side area
     * on its right.
     */
    int gridWidth;
    int sideWidth;
    int itemStartY;
    int centerX;
    /**
     * Baseline for the character preview: five pixels above the labels, but never lower than the
     * vertical middle of the content area.
     */
    int listBottom;

    /**
     * Lays out the grid, the label slots and the list scroller from the inherited layout values.
     * rows must be nonzero, or the column division fails.
     */
    public UnitLimits(String title) {
        this.selectedCmds = new ObjectList("Tab_MyInfo vecInfoSS");
        this.cmdList = new ObjectList("Tab_MyInfo vecCmd");
        this.scrolling = false;
        this.scrollTimer = 0;
        touchMode = 2;
        this.title = title;
        tabId = 1;
        // This must be read before the cells are placed, since every cell offset uses iconSize.
        this.iconSize = Image.getHeight(uiSprites[4].data);
        scrollOffset3 = 0;
        this.rowCount = rows;
        // Column count is slotCount divided by rowCount, rounded up, so a partial last column
        // still gets a cell. For example, 8 slots in 3 rows give 3 columns and 8 slots in 4 rows
        // give 2. rows must be nonzero here.
        this.colCount = (byte)(slotCount % this.rowCount == 0 ? slotCount / this.rowCount : slotCount / this.rowCount + 1);
        cellPos = Log.newTable((short)slotCount, (short)2);

        for(int slot = 0; slot < cellPos.length; ++slot) {
            // Cells are filled row by row. With 3 columns, slot 5 is column 2 and row 1, at
            // anchorX + iconPadding + 2 * (iconSize + iconPadding).
            cellPos[slot][0] = anchorX + iconPadding + slot % this.colCount * (this.iconSize + iconPadding);
            cellPos[slot][1] = anchorY + iconPadding + slot / this.colCount * (this.iconSize + iconPadding);
        }

        // The scroll limit is the full list height minus the visible height, plus padding. It
        // comes out negative when the list fits on screen, and is passed on unchanged.
        int maxScroll = Player.shopItems.size() * GameManager.lineHeight - contentHeight + iconPadding;
        // On large screens the list sits in the popup at posX, posY. On small screens it takes the
        // content area itself, which has no grid.
        if (!GameManager.smallScreen) {
            this.scrollView = new ScrollController(posX, posY, contentWidth, contentHeight, 0, 0, maxScroll, true);
        } else {
            this.scrollView = new ScrollController(anchorX, anchorY, contentWidth, contentHeight, 0, 0, maxScroll, true);
        }

        this.gridWidth = this.colCount * (this.iconSize + 3);
        this.sideWidth = contentWidth - this.gridWidth;
        itemPos = Log.newTable((short)((byte)slotIds.length), (short)2);
        // This local shadows the inherited rows and counts label rows at two per row, rounded up,
        // so 4 ids give 2 rows and 5 would give 3.
        byte rows = (byte)(slotIds.length % 2 == 0 ? slotIds.length / 2 : slotIds.length / 2 + 1);
        // The label block is anchored to the bottom of the content area, so more labels push it
        // upward.
        this.itemStartY = anchorY + contentHeight - rows * GameManager.lineHeight;
        this.centerX = anchorX + this.gridWidth + this.sideWidth / 2;
        this.listBottom = this.itemStartY - 5;
        if (this.listBottom > anchorY + contentHeight / 2) {
            this.listBottom = anchorY + contentHeight / 2;
        }

        // two item labels per row in the side area
        for(int i = 0; i < itemPos.length; ++i) {
            // Even labels sit a quarter width left of centerX and odd ones a quarter width right
            // of it, each shifted 3 px left. Label i goes on row i / 2.
            itemPos[i][0] = this.centerX - this.sideWidth / 4 + i % 2 * (this.sideWidth / 2) - 3;
            itemPos[i][1] = this.itemStartY + i / 2 * GameManager.lineHeight;
        }

    }

    /**
     * Sets the scroll limit for a list of lineCount rows. For example, 10 rows of 15 px with
     * contentHeight 100 and iconPadding 4 give 54. show calls it with the size of
     * Player.shopItems.
     */
    public void scrollTo(int lineCount) {
        int maxPosition = GameManager.lineHeight * lineCount - contentHeight + iconPadding;
        this.scrollView.setMaxPosition(maxPosition);
    }

    static {
        // Four label ids but eight grid cells, so the label layout and the grid are sized on their
        // own.
        slotIds = new byte[]{15, 16, 17, 18};
        slotCount = 8;
    }

    /**
     * Linear scan of slotIds. It returns true on the first match and false for any id not listed.
     */
    public boolean containsSlot(int slotId) {
        boolean found = false;

        for(int i = 0; i < slotIds.length; ++i) {
            if (slotId == slotIds[i]) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Rebuilds Player.infoItems with one zero-valued ItemDef per slotIds entry, in array order.
     * Each one is a placeholder that replaceItem later swaps for real data.
     */
    public void reloadItems() {
        Player.infoItems.clear();

        for(int i = 0; i < slotIds.length; ++i) {
            ItemDef item = new ItemDef(slotIds[i], (short)0, (short)0, (short)0);
            Player.infoItems.add(item);
        }

    }

    /**
     * Swaps in the entry with the same id by removing the old one and appending the new one at the
     * end, which changes list order. sortItems restores id order. If no id matches, nothing is
     * added.
     */
    public void replaceItem(ItemDef newItem) {
        for(int i = 0; i < Player.infoItems.size(); ++i) {
            ItemDef current = (ItemDef)Player.infoItems.get(i);
            if (newItem.id == current.id) {
                Player.infoItems.remove(current);
                Player.infoItems.add(newItem);
            }
        }

    }

    /**
     * In-place selection sort of Player.infoItems by ascending id. drawItems places label i by
     * position, so order decides which slot each value shows in.
     */
    public void sortItems() {
        int count = Player.infoItems.size();

        for(int i = 0; i < count - 1; ++i) {
            int minIndex = i;

            for(int j = i + 1; j < count; ++j) {
                ItemDef candidate = (ItemDef)Player.infoItems.get(j);
                ItemDef currentMin = (ItemDef)Player.infoItems.get(minIndex);
                // With a strict comparison, the first of several equal ids stays the minimum.
                minIndex = candidate.id < currentMin.id ? j : minIndex;
            }

            if (minIndex != i) {
                swap(Player.infoItems, i, minIndex);
            }
        }

    }

    /**
     * Exchanges two entries. The second value is saved first so it survives being overwritten; set
     * takes the value first and the index second.
     */
    private static void swap(ObjectList list, int first, int second) {
        Object temp = list.get(second);
        list.set(list.get(first), second);
        list.set(temp, first);
    }

    @Override
    public void update() {
        // A position saved before the animation step shows whether the list moved this frame.
        int lastPosition = this.scrollView.position;
        this.scrollView.updateAnimation();
        // tickHide runs only while the list is still, not dragged, and an item is selected, so
        // motion holds it off.
        if (this.scrollView.position == lastPosition && !this.scrollView.dragging && this.selectedItem != null) {
            this.tickHide();
        }

        // While the grid lacks focus, the commands are cleared every frame, so grid commands never
        // stay on screen for the list.
        if (!GameManager.currentHandler.isState((byte)1)) {
            this.onDetach((ObjectList)null);
        }

        if (this.scrolling) {
            ++this.scrollTimer;
            if (this.scrollTimer >= hideDelay) {
                this.scrolling = false;
                this.scrollTimer = 0;
            }
        }

        // While the grid has focus, the selected item's info scrolls and its title marquee runs,
        // as in the other tabs.
        if (this.selectedItem != null && GameManager.currentHandler.isState((byte)1)) {
            this.scrollHover(this.selectedItem.listHeight, menuHeight - GameManager.lineHeight - 5);
            this.updateItemScroll(this.selectedItem);
        }

        // Base update runs last, after this tab's scroll and focus state is settled.
        super.update();
    }

    /**
     * Moves focus and selection on direction keys. Each handled key is cleared so it acts once per
     * press. On large screens grid moves call refresh, and list moves retarget scrollView.
     */
    @Override
    public void handleKeys() {
        boolean moved = true;
        if (!GameManager.smallScreen) {
            if (GameManager.currentHandler.isState((byte)1)) {
                // The slot index splits into column and row. With colCount 3, slot 5 is column 2,
                // row 1.
                int column = scrollOffset3 % this.colCount;
                int row = scrollOffset3 / this.colCount;
                if (GameManager.isDirectionPressed(2)) {
                    // Direction 2 at column 0 leaves the grid for state 0 instead of wrapping.
                    if (column > 0) {
                        --scrollOffset3;
                    } else {
                        GameManager.currentHandler.setState((byte)0);
                    }

                    GameManager.clearDirectionKey(2);
                } else if (GameManager.isDirectionPressed(0)) {
                    // Direction 0 at the last column hands focus to the list (state 2). With 3
                    // columns, slot 5 does this.
                    if (column < this.colCount - 1) {
                        ++scrollOffset3;
                    } else {
                        GameManager.currentHandler.setState((byte)2);
                    }

                    GameManager.clearDirectionKey(0);
                } else if (GameManager.isDirectionPressed(1)) {
                    // Vertical moves step by a whole row and simply stop at the edges, with no
                    // focus change.
                    if (row > 0) {
                        scrollOffset3 -= this.colCount;
                    }

                    GameManager.clearDirectionKey(1);
                } else if (GameManager.isDirectionPressed(3)) {
                    if (row < this.rowCount - 1) {
                        scrollOffset3 += this.colCount;
                    }

                    GameManager.clearDirectionKey(3);
                } else {
                    moved = false;
                }

                // A cell change needs new item info and commands, so refresh rebuilds them.
                if (moved) {
                    this.refresh();
                }
            } else if (GameManager.currentHandler.isState((byte)2)) {
                if (GameManager.isDirectionPressed(2)) {
                    GameManager.currentHandler.setState((byte)1);
                    GameManager.clearDirectionKey(2);
                }

                if (GameManager.isDirectionPressed(1)) {
                    --this.selectedRow;
                    if (this.selectedRow < 0) {
                        this.selectedRow = 0;
                    }

                    // Targets the selected row at half the panel height above it. For example, row
                    // 6 with 15 px lines and contentHeight 100 gives 40.
                    this.scrollView.setTargetPosition(this.selectedRow * GameManager.lineHeight - contentHeight / 2);
                    this.scrolling = true;
                    GameManager.clearDirectionKey(1);
                } else if (GameManager.isDirectionPressed(3)) {
                    ++this.selectedRow;
                    if (this.selectedRow > Player.shopItems.size() - 1) {
                        this.selectedRow = (byte)(Player.shopItems.size() - 1);
                    }

                    this.scrollView.setTargetPosition(this.selectedRow * GameManager.lineHeight - contentHeight / 2);
                    this.scrolling = true;
                    GameManager.clearDirectionKey(3);
                }
            }
        } else {
            // On small screens there is no grid: direction 2 goes straight to state 0, and up and
            // down only move the list.
            if (GameManager.isDirectionPressed(2)) {
                GameManager.currentHandler.setState((byte)0);
                GameManager.clearDirectionKey(2);
            }

            if (GameManager.isDirectionPressed(1)) {
                --this.selectedRow;
                if (this.selectedRow < 0) {
                    this.selectedRow = 0;
                }

                this.scrollView.setTargetPosition(this.selectedRow * GameManager.lineHeight - contentHeight / 2);
                this.scrolling = true;
                GameManager.clearDirectionKey(1);
            } else if (GameManager.isDirectionPressed(3)) {
                ++this.selectedRow;
                if (this.selectedRow > Player.shopItems.size() - 1) {
                    this.selectedRow = (byte)(Player.shopItems.size() - 1);
                }

                this.scrollView.setTargetPosition(this.selectedRow * GameManager.lineHeight - contentHeight / 2);
                this.scrolling = true;
                GameManager.clearDirectionKey(3);
            }
        }

        super.handleKeys();
    }

    /**
     * Handles touch: picks grid cells, moves focus to the list, picks rows by drag, passes drag to
     * the scroller and lets each command widget check for clicks.
     */
    @Override
    public void updatePanels() {
        if (!GameManager.smallScreen) {
            // Grid picking needs grid focus and a drag inside the grid's width. Each cell is then
            // hit-tested as an itemWidth square at its cellPos corner.
            if (GameManager.currentHandler.isState((byte)1) && GameManager.isTouchHeld(anchorX, anchorY, this.gridWidth, contentHeight, 0) && GameManager.touchDragged[0]) {
                for(int slot = 0; slot < cellPos.length; ++slot) {
                    if (GameManager.isTouchHeld(cellPos[slot][0], cellPos[slot][1], itemWidth, itemWidth, 0) && slot >= 0 && slot < slotCount) {
                        if (slot != scrollOffset3) {
                            scrollOffset3 = slot;
                        }

                        if (!GameManager.currentHandler.isState((byte)1)) {
                            GameManager.currentHandler.setState((byte)1);
                            this.onDetach(this.getSelectedCmds());
                        }

                        // Runs for each cell the touch hits, so commands follow the touched cell.
                        this.refresh();
                    }
                }
            }

            // A drag or move in the side area switches focus to the list and drops the selected
            // item. The next check can then pick a row in the same frame.
            if (GameManager.isTouchInside(anchorX + this.gridWidth, anchorY, contentWidth - this.gridWidth, contentHeight, 0) && (GameManager.touchDragged[0] || GameManager.touchMoved[0]) && !GameManager.currentHandler.isState((byte)2)) {
                GameManager.currentHandler.setState((byte)2);
                this.selectedItem = null;
            }

            if (this.selectedItem == null && GameManager.isTouchInside(posX, posY, contentWidth, contentHeight, 0) && (GameManager.touchDragged[0] || GameManager.touchMoved[0])) {
                if (!GameManager.currentHandler.isState((byte)2)) {
                    GameManager.currentHandler.setState((byte)2);
                }

                if (GameManager.touchDragged[0]) {
                    // The touched row is the touch's offset into the scrolled list divided by line
                    // height. For example, touchY 130, posY 100, position 45 and 15 px lines give
                    // row 5.
                    int row = (GameManager.touchY[0] - posY + this.scrollView.position) / GameManager.lineHeight;
                    int count = Player.shopItems.size();
                    if (row >= 0 && row < count && this.selectedRow != row) {
                        this.selectedRow = (byte)row;
                    }
                }

                // Marks scrolling so update's timer restarts its count.
                this.scrolling = true;
            }

            // Drag scrolling is passed to the controller only while the list has focus.
            if (GameManager.currentHandler.isState((byte)2)) {
                this.scrollView.handleVerticalDrag();
            }
        } else {
            if (GameManager.isTouchInside(anchorX, anchorY, contentWidth, contentHeight, 0) && (GameManager.touchDragged[0] || GameManager.touchMoved[0])) {
                if (!GameManager.currentHandler.isState((byte)2)) {
                    GameManager.currentHandler.setState((byte)2);
                }

                if (GameManager.touchDragged[0]) {
                    int row = (GameManager.touchY[0] - anchorY + this.scrollView.position) / GameManager.lineHeight;
                    int count = Player.shopItems.size();
                    if (row >= 0 && row < count && this.selectedRow != row) {
                        this.selectedRow = (byte)row;
                    }
                }

                this.scrolling = true;
            }

            if (GameManager.currentHandler.isState((byte)2)) {
                this.scrollView.handleVerticalDrag();
            }
        }

        if (this.cmdList != null) {
            for(int i = 0; i < this.cmdList.size(); ++i) {
                ((Widget)this.cmdList.get(i)).checkClick();
            }
        }

        super.updatePanels();
    }

    /**
     * Draws the grid in three passes: slot backgrounds, then equipped items, then frames, so each
     * frame lies over its item icon.
     */
    public void drawGrid(Graphics g, int x, int y, int cols, int rows) {
        // slot backgrounds
        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                // Cells past slotCount in a partial last row are skipped.
                if (row * cols + col < slotCount) {
                    int cellX = iconPadding + x + (this.iconSize + iconPadding) * col;
                    int cellY = iconPadding + y + (this.iconSize + iconPadding) * row;
                    // uiSprites[6] is split into slotCount equal-height frames, one per slot, as
                    // EquipPanel cuts it, each drawn centred in its cell.
                    g.drawRegion(uiSprites[6], 0, (row * cols + col) * (Image.getHeight(uiSprites[6].data) / slotCount), Image.getWidth(uiSprites[6].data), Image.getHeight(uiSprites[6].data) / slotCount, 0, cellX + this.iconSize / 2, cellY + this.iconSize / 2, 3);
                }
            }
        }

        // Entries are read by index, but each item is drawn at the cell of its own slotIndex, so
        // list order does not decide placement.
        for(int i = 0; i < cellPos.length; ++i) {
            GameItem2 item = (GameItem2)Player.equipList.get(i);
            if (item != null) {
                item.drawItem(g, cellPos[item.slotIndex][0], cellPos[item.slotIndex][1], this.iconSize, true, true);
            }
        }

        // slot frames
        for(int row = 0; row < rows; ++row) {
            for(int col = 0; col < cols; ++col) {
                if (row * cols + col < slotCount) {
                    int cellX = iconPadding + x + (this.iconSize + iconPadding) * col;
                    int cellY = iconPadding + y + (this.iconSize + iconPadding) * row;
                    g.drawRegion(uiSprites[4], 0, 0, Image.getHeight(uiSprites[4].data), Image.getWidth(uiSprites[4].data), 0, cellX, cellY, 0);
                }
            }
        }

    }

    /**
     * Outlines the selected cell and stores its corner in highlightX and highlightY. A negative
     * slot, which show sets when no menu can be shown, draws nothing.
     */
    public void drawSelection(Graphics g, int slot, int cols, int rows) {
        if (slot >= 0) {
            // Clips to the content area for the outline and marker, then restores the camera clip
            // for later drawing.
            g.setClip(anchorX, anchorY, contentWidth, contentHeight);
            this.highlightX = cellPos[slot][0];
            this.highlightY = cellPos[slot][1];
            g.drawImage(spriteFrameLeft, this.highlightX, this.highlightY, 0);
            this.drawScrollMarker(g, slot, this.highlightX, this.highlightY, anchorY, contentHeight, this.iconSize, 0);
            GameManager.applyCameraClip(g);
        }

    }

    /**
     * Draws in layers: base, currencies, touch commands, then on large screens the highlight
     * sprite, grid, frame, preview, labels, selection and scrolled list. Small screens draw only
     * the list.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (!GameManager.smallScreen) {
            String goldText = "" + (int)Player.gold;
            int goldX = anchorX + contentWidth - 2;
            HudOverlay.drawIconLabel(g, goldText, Font.FontMetrics, HudOverlay.trackSprite, 1, 0, goldX, anchorY + 2, 1, false);
            String gemsText = "" + (int)Player.gem;
            // The gem label sits left of the gold text, with room for the gold icon's frame width
            // and a 10 px gap.
            int gemsX = goldX - Font.FontMetrics.stringWidth(goldText) - HudOverlay.trackSprite.frameWidth - 10;
            HudOverlay.drawIconLabel(g, gemsText, Font.FontMetrics, HudOverlay.iconSprite, 1, 0, gemsX, anchorY + 2, 1, false);
        }

        // Command widgets are drawn only in touch mode and when getShowCmd allows it; otherwise
        // they go through the soft-key panels set in onDetach.
        if (GameManager.touchMode && this.cmdList != null && GameManager.getShowCmd()) {
            for(int i = 0; i < this.cmdList.size(); ++i) {
                Widget cmd = (Widget)this.cmdList.get(i);
                cmd.render(g, cmd.posX, cmd.posY);
            }
        }

        if (!GameManager.smallScreen) {
            if (HudOverlay.highlightSprite != null) {
                g.setClip(anchorX, anchorY, contentWidth, contentHeight);
                HudOverlay.highlightSprite.drawFrame(0, this.centerX, this.listBottom - 10, 0, 3, g);
                GameManager.applyCameraClip(g);
            }

            this.drawGrid(g, cellPos[0][0] - 2, cellPos[0][1] - 2, this.colCount, this.rowCount);
            drawSlotFrame(g, posX, posY, popupWidth, menuHeight, (byte)1, rows, iconPadding + itemWidth, true);
            // The preview stands at centerX on listBottom, so it sits above the labels.
            GameScreen.player.paintPreview(g, this.centerX, this.listBottom, 0, true);
            g.setClip(anchorX, anchorY + 2, contentWidth, contentHeight - 2);
            this.drawItems(g);
            GameManager.applyCameraClip(g);
            if (GameManager.currentHandler.isState((byte)1)) {
                this.drawSelection(g, scrollOffset3, this.colCount, this.rowCount);
            }

            g.setClip(posX, posY + 2, popupWidth, contentHeight - 2);
            // Shifting by the scroll position lets list rows be drawn at fixed offsets from the
            // list's top.
            g.translate(0, -this.scrollView.position);
            this.drawInfoPanel(g, posX + 2, posY + 2, popupWidth - 1);
            // The item panel shows only while the grid has focus, so it and the list's tooltip
            // never show together.
            if (this.selectedItem != null && GameManager.currentHandler.isState((byte)1)) {
                drawItemPanel(g, this.selectedItem, this.selectedCmds, posX, posY);
            }

            if (GameManager.currentHandler.isState((byte)2)) {
                GameManager.applyCameraClip(g);
                this.drawTooltip(g, posX + popupWidth / 2 - 10, posY + 2 - this.scrollView.position, GameManager.lineHeight + 10, 0);
            }
        } else {
            g.setClip(anchorX + 1, anchorY + 2, contentWidth - 2, contentHeight - 4);
            g.translate(0, -this.scrollView.position);
            this.drawInfoPanel(g, anchorX + 2, anchorY + 2, contentWidth - 1);
            GameManager.applyCameraClip(g);
            this.drawTooltip(g, anchorX + contentWidth / 2 - 10, anchorY + 2 - this.scrollView.position, GameManager.lineHeight + 10, 0);
        }

    }

    /**
     * Draws each infoItems entry at itemPos[i], with sprite frame i as its icon. It needs no more
     * entries than slotIds has, since itemPos is sized from slotIds.
     */
    private void drawItems(Graphics g) {
        int count = Player.infoItems.size();

        for(int i = 0; i < count; ++i) {
            ItemDef item = (ItemDef)Player.infoItems.get(i);
            int x = itemPos[i][0];
            int y = itemPos[i][1];
            HudOverlay.scrollSprite.drawFrame(i, x - 10, y + 2, 0, g);
            int category = item.category;
            // The font is chosen by item category, so the value's colour follows its kind.
            Font font = HudOverlay.fontFor(0, category);
            font.drawString(g, GameItem2.formatValue(item.value, GameItem2.itemTypes[item.id].grade), x + 2, y, 0);
        }

    }

    /**
     * Draws one line per shop item: the type description on the left and the formatted value
     * right-aligned at x + width - 2.
     */
    public void drawInfoPanel(Graphics g, int x, int y, int width) {
        try {
            // The row marker shows only without touch, where selectedRow is moved by keys.
            if (!GameManager.touchMode) {
                // separator under the selected row
                g.setColor(-8948105);
                g.drawRect(x - 1, (this.selectedRow + 1) * GameManager.lineHeight + y, width - 1, 1);
            }

            int count = Player.shopItems.size();
            for(int i = 0; i < count; ++i) {
                ItemDef item = (ItemDef)Player.shopItems.get(i);
                int category = item.category;
                Font font = HudOverlay.fontFor(0, category);
                font.drawString(g, GameItem2.itemTypes[item.id].desc, x, y + GameManager.lineHeight * i, 0);
                font.drawString(g, GameItem2.formatValue(item.value, GameItem2.itemTypes[item.id].grade), x + width - 2, y + GameManager.lineHeight * i, 1);
            }
        } catch (Exception e) {
            Log.error("err paint info:");
            e.printStackTrace();
        }

    }

    public void drawTooltip(Graphics g, int x, int y, int height, int flags) {
        if (!this.scrolling) {
        }
    }

    /**
     * Resets the tab on opening. It clears old commands, sizes the scroll range to the current
     * list, then, if a menu may be shown, selects cell 0 and builds its commands.
     */
    @Override
    public void show() {
        super.show();
        this.cmdList.clear();
        this.scrollTo(Player.shopItems.size());
        this.reset();
        if (GameManager.canShowMenu()) {
            scrollOffset3 = 0;
            // With nothing equipped, no command lookup is made, and the cell stays selected with
            // no commands.
            if (Player.equipList.size() > 0) {
                this.onDetach(this.getSelectedCmds());
            }
        } else {
            // When no menu may be shown, -1 hides the selection outline, and the commands and item
            // are cleared.
            scrollOffset3 = -1;
            this.onDetach((ObjectList)null);
            this.selectedItem = null;
        }

    }

    /**
     * Returns the commands for the item in the selected cell and, as a side effect, sets
     * selectedItem and selectedCmds and places its info. It returns null when the grid lacks focus
     * or the cell is empty.
     */
    public ObjectList getSelectedCmds() {
        ObjectList cmds = null;
        if (GameManager.currentHandler != null && GameManager.currentHandler.isState((byte)1)) {
            if (Player.equipList.size() <= 0) {
                this.selectedItem = null;
            }

            // Each non-matching entry resets selectedItem, and a match stops the loop. The field
            // ends as the matching item, or null when none matches.
            for(int i = 0; i < Player.equipList.size(); ++i) {
                GameItem2 item = (GameItem2)Player.equipList.get(i);
                if (item != null) {
                    if (item.slotIndex == scrollOffset3) {
                        this.selectedItem = item;
                        this.placeAt(this.selectedItem.listHeight, 2);
                        cmds = this.selectedItem.getInfoForIndex((int)this.selectedItem.subType);
                        this.selectedCmds = GameItem2.buildInfo(this.selectedItem);
                        break;
                    }

                    this.selectedItem = null;
                } else {
                    this.selectedItem = null;
                }
            }
        }

        return cmds;
    }

    /**
     * reset runs before the lookup, so the new cell's info is placed on a cleared state.
     */
    public void refresh() {
        this.reset();
        this.onDetach(this.getSelectedCmds());
    }

    /**
     * The equipment changed (TabScreen.dirtyTabs): the selected cell's item and commands are read
     * again.
     */
    @Override
    public void onUpdate() {
        super.onUpdate();
        this.refresh();
    }

    /**
     * Clears both side panels and the command list, then lays out cmds as touch buttons or as
     * soft-key panels. A null argument leaves no commands.
     */
    @Override
    public void onDetach(ObjectList cmds) {
        leftPanel = null;
        rightPanel = null;
        this.cmdList.clear();
        if (cmds != null) {
            // When there are more commands than kind, they collapse into the single subPopup.
            // With touch it is laid out as a widget; without touch it goes on the right soft key.
            if (cmds.size() > kind) {
                // too many commands: show a single "more" command instead
                if (GameManager.touchMode) {
                    subPopup = ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, popupWidth, subPopup, 1, kind, 1);
                    this.cmdList.add(subPopup);
                } else {
                    rightPanel = subPopup;
                }
            } else {
                // This stores the caller's list object itself, not a copy, so later changes to
                // cmdList reach the caller's list too.
                this.cmdList = cmds;

                for(int i = 0; i < this.cmdList.size(); ++i) {
                    Widget cmd = (Widget)this.cmdList.get(i);
                    if (GameManager.touchMode) {
                        ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, popupWidth, cmd, i, kind, this.cmdList.size());
                    } else {
                        // Without touch, the first three commands go to the left, right and bottom
                        // panels, and any more are left unbound.
                        if (i == 0) {
                            leftPanel = cmd;
                        }

                        if (i == 1) {
                            rightPanel = cmd;
                        }

                        if (i == 2) {
                            bottomPanel = cmd;
                        }
                    }
                }
            }
        }

    }

    /**
     * The item's info is placed again with the same arguments getSelectedCmds uses, so it keeps
     * its layout after the base hide.
     */
    @Override
    public void onHide() {
        super.onHide();
        if (this.selectedItem != null) {
            this.placeAt(this.selectedItem.listHeight, 2);
        }

    }

    /**
     * Creates the menu widget labelled Strings.LABEL_MENU, passing 2 and this tab.
     */
    public void initItems() {
        this.widget = new Widget(Strings.LABEL_MENU, 2, this);
    }

    /**
     * Command 1 opens a selection menu with the selected cell's commands, if there are any.
     * Command 2 sends an unequip request for selectedItem's subId, so it needs an item selected.
     * The base handler runs after either.
     */
    @Override
    public void onPointerDrag(int commandId, int arg) {
        switch(commandId) {
        case 1:
            ObjectList cmds = this.getSelectedCmds();
            if (cmds != null) {
                GameManager.menuScreen.openMenu(cmds, 2, Strings.LABEL_SELECT, true);
            }
            break;
        case 2:
            CommandSender.getInstance().sendUnequipItem((byte)this.selectedItem.subId);
            break;
        default:
            break;
        }

        super.onPointerDrag(commandId, arg);
    }
}
