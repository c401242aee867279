/*
 * Draws a grid of eight item slots under a preview of the player, gold and gem counters, and a
 * detail panel for the item in the focused slot. The focused slot index lives in scrollOffset3.
 * Arrow keys move it by column and row, and touches in handler state 1 set it directly. Each
 * change calls refreshInfo, whose getSelectedInfo call finds the equipList item with that
 * slotIndex, fills unitInfo and returns the item's commands for onDetach to lay out. The static
 * slotPositions table, filled in the constructor, is shared by painting, touch hit tests and the
 * cursor. update drives the scroll animation and the flash timer, and it drops the commands
 * whenever the handler leaves state 1.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.ui.HudOverlay;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.ObjectList;
import game.entity.GameItem2;
import game.entity.Player;

public class EquipTab
        extends ContextMenu {
    /**
     * Static [slot][x, y] pixel positions; every new EquipTab rewrites the whole table with its
     * own anchor and layout.
     */
    public static int[][] slotPositions;
    static byte slotCount = 8;
    byte slotType;
    public GameItem2 selectedUnit;
    int slotX;
    int slotY;
    /**
     * Replaced by GameItem2.buildInfo whenever getSelectedInfo finds an item; drawItemPanel reads
     * it.
     */
    public ObjectList unitInfo = new ObjectList("Tab_Equip vecInfoSS");
    public ObjectList commandList = new ObjectList("Tab_Equip vecCmd");
    /**
     * While flashing is set, update raises flashTimer by one per call until it reaches hideDelay,
     * then clears both.
     */
    boolean flashing = false;
    public byte flashTimer = (byte) 0;
    /**
     * The cell size is taken from the width of sprite 4, the frame drawn over each slot.
     */
    int slotSize;
    byte columns;
    byte rows;
    public ScrollController scrollBar;
    int gridHeight;

    int infoX;

    int centerX;

    int infoY;


    public EquipTab(String title) {
        this.touchMode = 6;
        this.title = title;
        this.tabId = 1;
        this.slotSize = Image.width(this.uiSprites[4].data);
        this.scrollOffset3 = 0;
        this.columns = ContextMenu.columns;

        // Ceiling division: 8 slots in 3 columns give 3 rows, and in 4 columns give 2 rows.
        this.rows = (byte) (slotCount % this.columns == 0 ?
                slotCount / this.columns :
                slotCount / this.columns + 1);
        slotPositions = Log.createGrid(
                slotCount, 2);

        for (int i = 0; i < this.slotPositions.length; i++) {
            // x = anchorX + padding + column * (slotSize + padding); with slotSize 30, padding 4
            // and 4 columns, slot 5 (column 1) sits at anchorX + 38.
            this.slotPositions[i][0] = this.anchorX + this.iconPadding + i % this.columns * (this.slotSize + this.iconPadding);

            // The grid is bottom-aligned in the content area. With contentHeight 300, 2 rows,
            // slotSize 30 and padding 4, row 0 starts at anchorY + 300 - 68 + 4 = anchorY + 236
            // and row 1 at anchorY + 270.
            this.slotPositions[i][1] = this.anchorY + this.contentHeight - this.rows * (this.slotSize + this.iconPadding) + this.iconPadding + i / this.columns * (this.slotSize + this.iconPadding);
        }
        // The scroll range comes from the length of shopItems at one lineHeight per line, plus
        // iconPadding.
        int totalHeight = Player.shopItems.size() * GameManager.lineHeight - this.contentHeight + this.iconPadding;

        this.scrollBar = new ScrollController(this.posX, this.posY,
                this.contentWidth,
                this.contentHeight,
                0, 0, totalHeight, true);

        // Despite its role here, this is a horizontal extent; updatePanels uses it as the width of
        // the touchable grid area.
        this.gridHeight = this.columns * (this.slotSize + 3);
        this.infoX = this.contentWidth - this.gridHeight;

        this.centerX = this.anchorX + this.contentWidth / 2;
        // The preview sits 10 pixels above the grid and is clamped to the content midline. With a
        // grid top at anchorY + 236 and contentHeight 300, 226 > 150 gives anchorY + 150.
        this.infoY = this.slotPositions[0][1] - 10;
        if (this.infoY > this.anchorY + this.contentHeight / 2) {
            this.infoY = this.anchorY + this.contentHeight / 2;
        }
    }


    public void scrollTo(int index) {
        // Same formula as the constructor's range, so a later change in the length of shopItems
        // can be applied; unlike the clan tab, the current position is not snapped.
        int _targetScroll = GameManager.lineHeight * index - this.contentHeight + this.iconPadding;


        this.scrollBar.setMaxPosition(_targetScroll);
    }


    @Override
    public void update() {
        int scrollPos = this.scrollBar.position;

        this.scrollBar.updateAnimation();
        // tickHide advances only on frames where the scroll position did not change and no drag is
        // in progress, so the hide timer pauses while the panel scrolls.
        if (this.scrollBar.position == scrollPos) {

            if (!this.scrollBar.dragging) {

                if (this.selectedUnit != null) {

                    this.tickHide();
                }
            }
        }


        // Leaving state 1 clears the command panels on every frame, so no stale commands stay
        // clickable.
        if (!GameManager.currentHandler.isState((byte) 1)) {
            this.onDetach(null);
        }
        if (this.flashing) {
            this.flashTimer = (byte) (this.flashTimer + 1);
            if (this.flashTimer >= hideDelay) {
                this.flashing = false;
                this.flashTimer = (byte) 0;
            }
        }

        if (this.selectedUnit != null && GameManager.currentHandler.isState((byte) 1)) {


            // The selected item's list height is scrolled within the visible panel height, which
            // is menuHeight minus one line and 5 pixels.
            this.scrollHover(this.selectedUnit.listHeight, this.menuHeight - GameManager.lineHeight - 5);


            this.updateItemScroll(this.selectedUnit);
        }
        super.update();
    }


    @Override
    public void handleKeys() {
        boolean handled = true;
        // Column and row of the focused slot, which decide whether a move stays inside the grid.
        int leftX = this.scrollOffset3 % this.columns;
        int topY = this.scrollOffset3 / this.columns;

        if (GameManager.isDirectionPressed(2)) {
            // Left at column 0 leaves the grid by setting handler state 0 instead of moving.
            if (leftX > 0) {
                this.scrollOffset3--;
            } else {
                GameManager.currentHandler.setState((byte) 0);
            }
            GameManager.clearDirectionKey(2);
        } else if (GameManager.isDirectionPressed(0)) {
            if (leftX < this.columns - 1) {
                this.scrollOffset3++;
            }
            GameManager.clearDirectionKey(0);
        } else if (GameManager.isDirectionPressed(1)) {
            if (topY > 0) {
                this.scrollOffset3 -= this.columns;
            }
            GameManager.clearDirectionKey(1);
        } else if (GameManager.isDirectionPressed(3)) {
            if (topY < this.rows - 1) {
                this.scrollOffset3 += this.columns;
            }
            GameManager.clearDirectionKey(3);
        } else {
            handled = false;
        }

        // Moves can pass the last slot in a partly filled row. With 8 slots in 3 columns, down
        // from slot 5 gives 8, which is clamped to 7.
        if (this.scrollOffset3 > slotCount - 1) {
            this.scrollOffset3 = slotCount - 1;
        }
        if (handled) {
            // Info is rebuilt only when a direction key was consumed; other keys fall through to
            // the superclass unchanged.
            refreshInfo();
        }


        super.handleKeys();
    }


    @Override
    public void updatePanels() {
        int j = 0;
        // Touch selection needs handler state 1, a drag flag on touch 0, and a hold inside the
        // grid area of width gridHeight.
        if (GameManager.currentHandler.isState((byte) 1)
                && GameManager.isTouchHeld(this.anchorX, this.anchorY, this.gridHeight, this.contentHeight, 0)
                && GameManager.touchDragged[0]) {
            for (int slot = 0; slot < this.slotPositions.length; slot++) {

                // Each slot is hit-tested as an itemWidth square at its stored position; the loop
                // continues after a match.
                if (GameManager.isTouchHeld(this.slotPositions[slot][0], this.slotPositions[slot][1], this.itemWidth, this.itemWidth, 0)
                        && slot >= 0 && slot < slotCount) {
                    if (slot != this.scrollOffset3) {

                        this.scrollOffset3 = slot;
                    }

                    if (!GameManager.currentHandler.isState((byte) 1)) {

                        GameManager.currentHandler.setState((byte) 1);


                        ObjectList infoData = getSelectedInfo();
                        this.onDetach(infoData);
                    }

                    // The info is rebuilt on each frame that a slot is touched.
                    refreshInfo();
                }
            }
        }


        if (this.commandList != null) {
            for (; j < this.commandList.size(); j++) {
                ((Widget) this.commandList.get(j)).checkClick();
            }
        }

        super.updatePanels();
    }


    public void drawGrid(Graphics g, int offsetX, int offsetY, int itemGridW, int itemGridH) {
        // The cells are drawn in three passes: backgrounds from sprite 6, then the items, then the
        // sprite 4 frames on top so that the frames cover the item edges.
        for (int row = 0; row < itemGridH; row++) {
            for (int col = 0; col < itemGridW; col++) {
                if (row * itemGridW + col < UnitLimits.slotCount) {
                    int deltaX = this.iconPadding + offsetX + (this.slotSize + this.iconPadding) * col;


                    int deltaY = this.iconPadding + offsetY + (this.slotSize + this.iconPadding) * row;


                    // Sprite 6 is a vertical strip cut into UnitLimits.slotCount equal frames, one
                    // per cell, drawn centred on the cell. A 160 px strip with 8 slots gives 20 px
                    // frames, and cell 5 reads from y 100.
                    g.drawImage(this.uiSprites[6], 0, (row * itemGridW + col) * (

                            Image.height(this.uiSprites[6].data) / UnitLimits.slotCount), Image.width(this.uiSprites[6].data), Image.height(this.uiSprites[6].data) / UnitLimits.slotCount, 0, this.slotSize / 2 + deltaX, deltaY + this.slotSize / 2, 3);
                }
            }
        }


        // equipList is read for indices 0 to slotPositions.length - 1, so it must hold at least
        // that many entries, though nulls are allowed. Each item is drawn at its own slotIndex,
        // not at the loop index.
        for (int i = 0; i < this.slotPositions.length; i++) {
            // equipList is indexed by position here, but each item is placed by its own slotIndex.
            GameItem2 item = (GameItem2) Player.equipList.get(i);

            if (item != null) {
                item.drawItem(g, this.slotPositions[item.slotIndex][0], this.slotPositions[item.slotIndex][1], this.slotSize, true, true);
            }
        }
        // The cell geometry matches the first pass, so each frame lines up with its background.
        for (int row = 0; row < itemGridH; row++) {
            for (int col = 0; col < itemGridW; col++) {
                if (row * itemGridW + col < UnitLimits.slotCount) {
                    int deltaX = this.iconPadding + offsetX + (this.slotSize + this.iconPadding) * col;


                    int deltaY = this.iconPadding + offsetY + (this.slotSize + this.iconPadding) * row;


                    g.drawImage(this.uiSprites[4], 0, 0, Image.width(this.uiSprites[4].data), Image.height(this.uiSprites[4].data), 0, deltaX, deltaY, 0);
                }
            }
        }
    }

    public void drawItem(Graphics g, int i, int itemGridW, int itemGridH) {
        // The cursor is clipped to the content area and the camera clip is restored afterwards.
        g.setClip(this.anchorX, this.anchorY, this.contentWidth, this.contentHeight);


        // The cursor position is kept in slotX and slotY, which onHide later uses to place its
        // popup.
        this.slotX = this.slotPositions[i][0];
        this.slotY = this.slotPositions[i][1];

        g.drawImage(this.spriteFrameLeft, this.slotX, this.slotY, 0);
        this.drawScrollMarker(g, i, this.slotX, this.slotY, this.anchorY, this.contentHeight, this.slotSize, 0);


        GameManager.applyCameraClip(g);
    }


    @Override
    public void paint(Graphics g) {
        super.paint(g);


        // Values are cast to int before display, which drops any fraction.
        String goldText = "" + (int) Player.gold;
        int goldX = this.anchorX + this.contentWidth - 2;


        HudOverlay.drawIconLabel(g, goldText, Font.FontMetrics, HudOverlay.trackSprite, 1, 0,
                goldX, this.anchorY + 2, 1, false);
        String gemText = "" + (int) Player.gem;
        // Labels are laid out from right to left: the gem label ends left of the gold text, its
        // icon and a 10-pixel gap. goldX 300, gold text 40 wide and an icon 16 wide give 234.
        int gemX = goldX - Font.FontMetrics.stringWidth(goldText) - trackSprite.frameWidth - 10;

        HudOverlay.drawIconLabel(g, gemText, Font.FontMetrics, HudOverlay.iconSprite, 1, 0,
                gemX, this.anchorY + 2, 1, false);

        if (GameManager.touchMode
                && this.commandList != null
                && GameManager.getShowCmd()) {
            for (int i = 0; i < this.commandList.size(); i++) {
                Widget c = (Widget) this.commandList.get(i);
                c.render(g, c.posX, c.posY);
            }
        }
        if (HudOverlay.highlightSprite != null) {
            g.setClip(this.anchorX, this.anchorY, this.contentWidth, this.contentHeight);


            HudOverlay.highlightSprite.drawFrame(0, this.centerX, this.infoY - 10, 0, 3, g);
            GameManager.applyCameraClip(g);
        }
        // The grid origin is 2 pixels up and left of slot 0, and drawGrid adds iconPadding back
        // for each cell.
        drawGrid(g, this.slotPositions[0][0] - 2, this.slotPositions[0][1] - 2, this.columns, this.rows);


        // The preview is drawn after the grid, so it can overlap the grid's top edge.
        GameScreen.player.paintPreview(g, this.centerX, this.infoY, 0, true);

        if (GameManager.currentHandler.isState((byte) 1)) {

            // The cursor is drawn only while the handler is in state 1, which is also when the
            // detail panel is shown.
            drawItem(g, this.scrollOffset3, this.columns, this.rows);
        }
        // The detail panel is clipped 2 pixels inside the posX/posY rectangle and shifted by the
        // scroll position.
        g.setClip(this.posX + 2, this.posY + 2, this.contentWidth - 4, this.contentHeight - 4);


        g.translate(0, -this.scrollBar.position);

        if (this.selectedUnit != null) {
            if (GameManager.currentHandler.isState((byte) 1)) {
                drawItemPanel(g, this.selectedUnit, this.unitInfo, this.posX, this.posY);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Old commands are dropped before the range is recomputed and the panel is reset.
        this.commandList.clear();


        scrollTo(Player.shopItems.size());


        reset();

        if (GameManager.canShowMenu()) {

            // When the menu can show, focus starts at slot 0, but commands are laid out only if
            // equipList has entries.
            this.scrollOffset3 = 0;
            if (Player.equipList.size() > 0) {
                ObjectList infoData = getSelectedInfo();

                this.onDetach(infoData);
            }
        } else {

            // -1 marks no focused slot, and the selected item and its commands are cleared.
            this.scrollOffset3 = -1;

            this.onDetach(null);
            this.selectedUnit = null;
        }
    }


    /**
     * Selects the item whose slotIndex equals scrollOffset3, fills unitInfo and returns the item's
     * commands. Returns null when the handler is missing or not focused, or when no item sits in
     * that slot. In the last case selectedUnit is cleared; in the first two it is kept.
     */
    public ObjectList getSelectedInfo() {
        GameItem2 item = null;
        ObjectList itemCmdList = null;
        if (GameManager.currentHandler != null) {

            if (GameManager.currentHandler.isState((byte) 1)) {

                if (Player.equipList.size() <= 0) {
                    this.selectedUnit = null;
                }
                // The first entry whose slotIndex matches wins and returns at once. For [item at
                // slot 0, null, item at slot 2] with scrollOffset3 2, entries 0 and 1 clear the
                // selection and entry 2 is chosen.
                int size = Player.equipList.size();

                for (int i = 0; i < size; i++) {
                    item = (GameItem2) Player.equipList.get(i);
                    if (item != null) {
                        if (item.slotIndex == this.scrollOffset3) {
                            this.selectedUnit = item;

                            // The item's list height is applied before its commands are fetched.
                            placeAt(this.selectedUnit.listHeight, 2);

                            // Commands come from the item's own subType, so items of different
                            // kinds offer different commands.
                            itemCmdList = this.selectedUnit.getInfoForIndex((int) this.selectedUnit.subType);

                            this.unitInfo = GameItem2.buildInfo(this.selectedUnit);
                            return itemCmdList;
                        }
                        this.selectedUnit = null;

                        continue;
                    }
                    this.selectedUnit = null;
                }
            }
        }

        return itemCmdList;
    }


    public void refreshInfo() {
        // reset runs before reselecting, so every selection change starts from the reset state;
        // keys, touches and onUpdate all go through this method.
        reset();

        ObjectList infoData = getSelectedInfo();
        this.onDetach(infoData);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // The slot index is clamped to the last slot, so 9 becomes 7; negative values are left
        // unchanged.
        if (this.scrollOffset3 >= this.slotPositions.length) {
            this.scrollOffset3 = this.slotPositions.length - 1;
        }
        refreshInfo();
    }


    @Override
    public void onDetach(ObjectList list) {
        // Only the left and right panels are cleared here; bottomPanel keeps its value until a
        // later list reassigns it.
        this.leftPanel = null;
        this.rightPanel = null;

        this.commandList.clear();
        if (list == null)
            return;
        // Unlike the clan tab, all kind slots are usable before the more command (subPopup) replaces
        // the list, and each widget's index is its placement offset.
        if (list.size() > kind) {
            // too many commands: only the more command is shown
            if (GameManager.touchMode) {


                this.subPopup = ContextMenu.placeButton(
                        this.menuLeft,
                        this.menuTop,
                        this.menuWidth,
                        this.menuFullHeight,
                        this.popupWidth,
                        this.subPopup, 1, kind, 1);

                this.commandList.add(this.subPopup);
            } else {
                this.rightPanel = this.subPopup;
            }
        } else {
            this.commandList = list;
            for (int i = 0; i < this.commandList.size(); i++) {

                Widget wid = (Widget) this.commandList.get(i);

                if (GameManager.touchMode) {


                    // Each widget's loop index is its placement offset, and popupWidth is passed
                    // where the clan tab uses -12.
                    ContextMenu.placeButton(this.menuLeft, this.menuTop, this.menuWidth, this.menuFullHeight, this.popupWidth, wid, i, kind, this.commandList.size());

                } else {

                    // Without touch mode only the first three commands get a panel.
                    if (i == 0) {
                        this.leftPanel = wid;
                    }
                    if (i == 1) {
                        this.rightPanel = wid;
                    }
                    if (i == 2) {
                        this.bottomPanel = wid;
                    }
                }
            }
        }
    }


    @Override
    public void onHide() {
        super.onHide();

        if (this.selectedUnit != null) {
            // The selected item's list height is reapplied as the panel hides.
            placeAt(
                    this.selectedUnit.listHeight,
                    2);
        }
        // The point is 1.5 item widths right of the last cursor position, and below the cursor
        // sprite by the same amount; itemWidth 20 with slotX 100 gives x 130.
        clampPosition(this.slotX + this.itemWidth + this.itemWidth / 2, this.slotY + Image.height(this.spriteFrameLeft.data) + this.itemWidth + this.itemWidth / 2);
    }
}
