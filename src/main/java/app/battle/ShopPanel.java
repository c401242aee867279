/*
 * Shows the items sold by the actor whose id is menuId, in scrolled rows under a header with the
 * owner's coins and the shop message, and builds the command menu for the selected row.
 * scrollOffset3 is the selected row, with -1 meaning none; refreshSelection scrolls it into view,
 * re-reads selectedItem and rebuilds the commands through buildMenu and onDetach. The menu differs
 * when focusIndex equals the player's id, the player's own shop, from when it is another's. update
 * drives the scroll bar and two horizontal marquees, and onPointerDrag turns widget actions into
 * CommandSender requests. buildMenu adds the static widgets from createButtons, so those are null
 * until it has run.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.InputDialog;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.GameCharacter;
import game.entity.GameItem2;
import game.entity.Player;

public class ShopPanel extends ContextMenu {
    /**
     * Static, so every panel shares whatever widgets the latest createButtons call assigned.
     */
    public static Widget infoButton;
    public static Widget useButton;
    public static Widget cancelButton;
    public static Widget discardButton;
    public static Widget backButton;
    public static Widget shareButton;
    public ScrollController scrollBar;
    /**
     * scrollWait, scrollOffset6 and scrollResumeTime drive the marquee of the selected row's
     * label: the pixel offset (zero or negative), updates spent at the end, and the time scrolling
     * may start.
     */
    public int scrollWait;
    public int scrollOffset6;
    public long scrollResumeTime;
    /**
     * The same three values for the shop message in the header; nameScroll shifts the drawn text
     * left.
     */
    public int nameWait;
    public int nameScroll;
    public long nameResumeTime;
    public ObjectList items = new ObjectList("vecShop");
    public ObjectList commands = new ObjectList("vecCmd");
    /**
     * Actor whose chatText is shown as the shop message; the constructor replaces this default
     * with the result of GameScreen.findActorOfType.
     */
    public GameCharacter targetCity = new GameCharacter();
    /**
     * Mode passed to getInfoList and getDetailList; the constructor sets it to 3.
     */
    byte sellMode;
    /**
     * rowHeight3 + rowGap is the step used for every row position, hit test and scroll target, 23
     * as set in the constructor.
     */
    int rowHeight3;
    int rowGap;
    int iconWidth;
    int headerHeight;
    public GameItem2 selectedItem;

    public ShopPanel(String title, int menuId) {
        this.touchMode = 7;
        this.sellMode = 3;
        this.title = title;
        this.focusIndex = menuId;
        this.items = this.loadItems(menuId);
        if (this.items == null) {
            this.items = new ObjectList();
        }
        this.targetCity = GameScreen.findActorOfType(menuId, 0);
        // No row is selected at first; paint and refreshSelection skip the highlight and the menu
        // while the index is negative.
        this.scrollOffset3 = -1;
        this.rowHeight3 = 23;
        this.rowGap = 0;
        this.iconWidth = Image.width(uiSprites[4].data);
        this.headerHeight = 20;
        this.selectedItem = (GameItem2) this.items.get(this.scrollOffset3);
        // The scroll bar has to exist before show(), whose refreshSelection reads
        // scrollBar.position.
        this.layoutScrollBar(5);
        this.show();
    }

    /**
     * Null when no actor matches; the constructor then substitutes an empty list.
     */
    public ObjectList loadItems(int menuId) {
        GameCharacter character = GameCharacter.findActor(menuId, (byte) 0);
        return character != null ? character.chatSells : null;
    }

    public void layoutScrollBar(int count) {
        // Range is total row height minus the visible content plus the header: 10 rows of 23 with
        // contentHeight 150 and header 20 give 230 - 150 + 20 = 100. A short list gives a negative
        // value; 3 rows give -61. The controller sits below the header and is replaced on every
        // call.
        int scrollRange = this.items.size() * (this.rowHeight3 + this.rowGap) - this.contentHeight + this.headerHeight;
        this.scrollBar = new ScrollController(this.anchorX, this.anchorY + this.headerHeight, this.contentWidth, this.contentHeight - this.headerHeight, 0, 0, scrollRange, true);
    }

    @Override
    public void show() {
        // Commands are cleared and the selection refreshed, then the menu is rebuilt and the
        // scroll bar laid out again for the current item count.
        super.show();
        this.commands.clear();
        this.reset();
        this.refreshSelection(true);
        this.onDetach(this.buildMenu());
        this.layoutScrollBar(this.items.size());
    }

    public void refreshSelection(boolean animate) {
        this.reset();
        // Clearing the commands first means a negative index leaves the panel with no menu.
        this.onDetach(null);
        // itemY is the row's top measured from the panel top. The row counts as visible when,
        // without the header, it lies between the scroll position and position + contentHeight -
        // step; otherwise the bar targets the row's own offset. Row 8 with step 23 gives itemY
        // 204; at position 0 with contentHeight 150, 204 > 127, so the target becomes 184.
        int itemY = this.headerHeight + this.scrollOffset3 * (this.rowHeight3 + this.rowGap);
        if ((itemY <= this.contentHeight + this.scrollBar.position - (this.rowHeight3 + this.rowGap) && itemY - this.headerHeight >= this.scrollBar.position ? 0 : 1) != 0) {
            this.scrollBar.setTargetPosition(this.scrollOffset3 * (this.rowHeight3 + this.rowGap));
        }

        this.selectedItem = (GameItem2) this.items.get(this.scrollOffset3);
        if (this.scrollOffset3 >= 0) {
            this.onDetach(this.buildMenu());
        }

    }

    @Override
    public void onDetach(ObjectList list) {
        // A list longer than kind collapses into subPopup: on touch it becomes one placed button
        // and the only command, otherwise it goes to bottomPanel. A shorter list becomes commands
        // itself, its entries laid out as buttons on touch or, with keys, the first three taken as
        // left, bottom and right panels. rightPanel is not cleared here, so it changes only when a
        // list has a third entry.
        this.leftPanel = null;
        this.bottomPanel = null;
        this.commands.clear();
        if (list != null) {
            if (list.size() > this.kind) {
                if (GameManager.touchMode) {
                    this.subPopup = ContextMenu.placeButton(this.menuLeft, this.menuTop, this.menuWidth, this.menuFullHeight, this.popupWidth, this.subPopup, 1, this.kind, 1);
                    this.commands.add(this.subPopup);
                } else {
                    this.bottomPanel = this.subPopup;
                }
            } else {
                this.commands = list;

                for (int i = 0; i < this.commands.size(); ++i) {
                    Widget entry = (Widget) list.get(i);
                    if (entry != null) {
                        if (GameManager.touchMode) {
                            ContextMenu.placeButton(this.menuLeft, this.menuTop, this.menuWidth, this.menuFullHeight, this.popupWidth, entry, i, this.kind, this.commands.size());
                        } else {
                            if (i == 0) {
                                this.leftPanel = entry;
                            }

                            if (i == 1) {
                                this.bottomPanel = entry;
                            }

                            if (i == 2) {
                                this.rightPanel = entry;
                            }
                        }
                    }
                }
            }

        }
    }

    public ObjectList buildMenu() {
        ObjectList menu = new ObjectList();
        if (GameManager.currentHandler != null) {
            if (GameScreen.player != null) {
                // While the player is selling, the only command is cancel, whatever row is
                // selected.
                if (GameScreen.player.selling) {
                    menu.add(cancelButton);
                } else {
                    // selectedItem is re-read from the selected row here as well, so the menu
                    // matches that row.
                    GameItem2 item = (GameItem2) this.items.get(this.scrollOffset3);
                    if (item != null) {
                        this.selectedItem = item;
                    } else {
                        this.selectedItem = null;
                    }

                    // Own shop: use only when there are items, the item's command when a row is
                    // selected, collect only with coins above zero, and share in every case.
                    if (this.focusIndex == GameScreen.player.id) {
                        if (this.items.size() > 0) {
                            menu.add(useButton);
                        }

                        if (this.selectedItem != null) {
                            this.placeAt(this.selectedItem.listHeight, 2);
                            // The item's own command (take it back); the list holds it alone.
                            menu.add(this.selectedItem.getInfoList(this.sellMode).get(0));
                        }

                        if (Player.coins > 0) {
                            menu.add(discardButton);
                        }

                        menu.add(shareButton);
                    } else if (this.selectedItem != null) {
                        this.placeAt(this.selectedItem.listHeight, 2);
                        menu = this.selectedItem.getDetailList(this.sellMode);
                    }
                }
            }

            // Runs whenever a handler exists, even when no player is present and the menu is
            // empty.
            this.entryPanel.resetTarget();
        }

        return menu;
    }

    @Override
    public void paint(Graphics g) {
        // textWidth stays 0 for another's shop, so the message clip then reaches the right edge
        // minus 5.
        int textWidth = 0;
        int textY = this.anchorY + 2;
        if (this.focusIndex == GameScreen.player.id) {
            // Coin text is right-aligned 2 px from the edge; its width is the icon frame plus the
            // number's width.
            textWidth = HudOverlay.iconFrame.frameWidth + Font.defaultFont.stringWidth("" + Player.coins);
            int coinX = this.anchorX + this.contentWidth - 2 - textWidth;
            HudOverlay.drawIconText(g, "" + Player.coins, coinX, textY, 0, false);
        }

        if (!this.targetCity.chatText.equals("")) {
            int labelWidth = Font.FontMetrics.stringWidth(new StringBuilder(String.valueOf(Strings.shopMessage)).append(": ").toString());
            Font.FontMetrics.drawText(g, new StringBuilder(String.valueOf(Strings.shopMessage)).append(": ").toString(), this.anchorX + 2, textY, 0);
            // The clip spans from the end of the label to just before the coin text, so a long
            // message moved by nameScroll stays clear of both; applyCameraClip then restores the
            // clip for what follows.
            g.clipRect(this.anchorX + labelWidth, this.anchorY, this.contentWidth - textWidth - 5 - labelWidth, this.headerHeight);
            Font.FontMetrics.drawText(g, this.targetCity.chatText, this.anchorX + 2 + labelWidth + this.nameScroll, textY, 0);
            GameManager.applyCameraClip(g);
        }

        if (this.items.size() <= 0) {
            Font.boldFont.drawText(g, Strings.shopEmpty, this.anchorX + 2, textY + 15, 0);
        }

        // From here rows are drawn at unscrolled positions; the content clip below the header and
        // the translate by the scroll position make the list scroll.
        g.clipRect(this.anchorX, this.anchorY + this.headerHeight, this.contentWidth, this.contentHeight - this.headerHeight);
        g.translate(0, -this.scrollBar.position);
        if (this.scrollOffset3 >= 0 && this.items.size() > 0) {
            g.setColor(-12698050);
            g.fillRect(this.anchorX + 1, this.anchorY + this.headerHeight + this.scrollOffset3 * (this.rowHeight3 + this.rowGap), this.contentWidth, this.rowHeight3);
        }

        for (int i = 0; i < this.items.size(); ++i) {
            GameItem2 item = (GameItem2) this.items.get(i);
            if (item != null) {
                int itemX = this.anchorX + 2;
                // Row y is anchorY + headerHeight + 3 + step × i; row 2 with header 20 and step 23
                // lands at anchorY + 69.
                int itemY = this.anchorY + this.headerHeight + 2 + (this.rowHeight3 + this.rowGap) * i + 1;
                int starOffset = 0;
                // Only the selected row's stars move with the label marquee.
                if (this.scrollOffset3 == i) {
                    starOffset = this.scrollOffset6;
                }

                item.drawStars(g, starOffset + (this.iconWidth + itemX), itemY - 2, 0);
                if (this.scrollOffset3 == i) {
                    // Painting the icon area again after the stars hides label text that the
                    // marquee has shifted left under the icon.
                    g.setColor(-12698050);
                    g.fillRect(this.anchorX + 1, this.anchorY + this.headerHeight + this.scrollOffset3 * (this.rowHeight3 + this.rowGap), this.iconWidth + 2, this.rowHeight3);
                }

                item.drawItem(g, itemX, itemY, this.iconWidth, true, true);
                g.drawImageRegion(uiSprites[4], 0, 0, Image.width(uiSprites[4].data), Image.height(uiSprites[4].data), 0, itemX, itemY, 0);
                int bonusX = itemX + this.iconWidth;
                // The bonus is drawn at the icon's right edge, one font height above the icon's
                // bottom plus 3 px.
                int bonusY = this.iconWidth + itemY - Font.defaultFont.height() + 3;
                HudOverlay.drawIconText(g, "" + item.bonus, bonusX, bonusY, 0, false);
                if (this.scrollOffset3 == i) {
                    g.drawImage(spriteFrameLeft, itemX, itemY, 0);
                }
            }
        }

        this.drawItemPanel(g, this.selectedItem, null, this.posX, this.posY);
        GameManager.applyCameraClip(g);
        super.paint(g);
        // On touch screens the command buttons are drawn on top, and only while getShowCmd allows
        // it.
        if (GameManager.touchMode && this.commands != null && GameManager.getShowCmd()) {
            for (int i = 0; i < this.commands.size(); ++i) {
                Widget w = (Widget) this.commands.get(i);
                w.render(g, w.posX, w.posY);
            }
        }
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        // Keeps the selection inside a list that shrank; an empty list gives -1, which drops the
        // highlight and the menu.
        if (this.scrollOffset3 >= this.items.size()) {
            this.scrollOffset3 = this.items.size() - 1;
        }

        this.refreshSelection(true);
        this.onDetach(this.buildMenu());
    }

    @Override
    public void update() {
        super.update();
        // While the bar moves or is dragged, reset() runs every update; only a still bar lets
        // tickHide advance.
        int lastPosition = this.scrollBar.position;
        this.scrollBar.updateAnimation();
        if (this.scrollBar.position == lastPosition && !this.scrollBar.dragging) {
            if (this.selectedItem != null) {
                this.tickHide();
            }
        } else {
            this.reset();
        }

        if (this.selectedItem != null) {
            // With a selection, the hover text and both item scrolls advance once per update;
            // updateScroll drives the label marquee.
            this.scrollHover(this.selectedItem.listHeight, this.menuHeight - GameManager.lineHeight - 5);
            this.updateItemScroll(this.selectedItem);
            this.updateScroll(this.selectedItem);
        }

        this.updateNameScroll();
        // hasIcon is cleared once the bar comes within 5 px of its maximum.
        if (this.scrollBar.position > this.scrollBar.maxPosition - 5 && this.hasIcon) {
            this.hasIcon = false;
        }

    }

    @Override
    public void handleKeys() {
        int moved = 0;
        super.handleKeys();
        // Keys move the selection only while the handler is in state 1, and direction 2 hands
        // focus back to state 0. One key is handled per call, and each is cleared once used.
        if (GameManager.currentHandler.isState((byte) 1)) {
            if (GameManager.isDirectionPressed(2)) {
                GameManager.currentHandler.setState((byte) 0);
                GameManager.clearDirectionKey(2);
                moved = 1;
            } else if (GameManager.isDirectionPressed(1)) {
                --this.scrollOffset3;
                if (this.scrollOffset3 < 0) {
                    this.scrollOffset3 = 0;
                }

                GameManager.clearDirectionKey(1);
                moved = 1;
            } else if (GameManager.isDirectionPressed(3)) {
                ++this.scrollOffset3;
                // With an empty list this clamp gives -1, so no row is selected.
                if (this.scrollOffset3 > this.items.size() - 1) {
                    this.scrollOffset3 = this.items.size() - 1;
                }

                GameManager.clearDirectionKey(3);
                moved = 1;
            }

            if (moved != 0) {
                this.refreshSelection(true);
            }
        }

    }

    @Override
    public void onOpen() {
        // Restarts the label marquee: offset and wait go back to 0, and scrolling resumes 2000 ms
        // after the last frame time.
        this.scrollOffset6 = 0;
        this.scrollWait = 0;
        this.scrollResumeTime = GameManager.lastTimeMillis + 2000L;
    }

    public void updateScroll(GameItem2 item) {
        // Width the label needs: one gauge frame, less 1 px, per slot, plus the label in the
        // item's font, plus 5 px.
        int contentNeeded = item.slotCount * (HudOverlay.gaugeSprite.frameWidth - 1) + HudOverlay.fontFor(item.imageIndex, 1).stringWidth(item.labelText) + 5;
        // When that exceeds the room beside the icon, the offset drops 1 px per update once the
        // resume time has passed, until its size reaches the overflow; then 41 more updates pass
        // before onOpen restarts it. A need of 180 px against 150 px moves the text 30 px left.
        if (contentNeeded > this.contentWidth - this.iconWidth) {
            int overflow = MathUtil.abs(contentNeeded - (this.contentWidth - this.iconWidth));
            if (MathUtil.abs(this.scrollOffset6) < overflow) {
                if (this.scrollResumeTime - GameManager.lastTimeMillis < 0L) {
                    --this.scrollOffset6;
                }
            } else {
                ++this.scrollWait;
                if (this.scrollWait > 40) {
                    this.onOpen();
                }
            }
        }

    }

    public void updateNameScroll() {
        // The same marquee for the shop message, with the room reduced by the coin text, the
        // prefix width and 7 px; resetNameScroll restarts it.
        if (!this.targetCity.chatText.equals("")) {
            int reserved = HudOverlay.iconFrame.frameWidth + Font.defaultFont.stringWidth("" + Player.coins) + Font.FontMetrics.stringWidth("Rao: ") + 7;
            int nameWidth = Font.FontMetrics.stringWidth(this.targetCity.chatText);
            if (nameWidth > this.contentWidth - reserved) {
                int overflow = MathUtil.abs(nameWidth - (this.contentWidth - reserved));
                if (MathUtil.abs(this.nameScroll) < overflow) {
                    if (this.nameResumeTime - GameManager.lastTimeMillis < 0L) {
                        --this.nameScroll;
                    }
                } else {
                    ++this.nameWait;
                    if (this.nameWait > 40) {
                        this.resetNameScroll();
                    }
                }
            }
        }

    }

    public void resetNameScroll() {
        this.nameScroll = 0;
        this.nameWait = 0;
        // Counterpart of onOpen for the header message, with the same 2000 ms pause.
        this.nameResumeTime = GameManager.lastTimeMillis + 2000L;
    }

    @Override
    public void updatePanels() {
        // A drag anywhere in the panel's column, over the full screen height, scrolls the list.
        if (GameManager.isPointerDragging(this.anchorX, 0, this.contentWidth, GameManager.screenHeight, 0)) {
            this.scrollBar.handleVerticalDrag();
        }

        if (GameManager.isTouchInside(this.anchorX, this.anchorY + this.headerHeight, this.contentWidth, this.contentHeight, 0)) {
            // Row under the pointer, taking the scroll position into account
            int index = (GameManager.touchY[0] - this.anchorY - this.headerHeight + this.scrollBar.position) / (this.rowHeight3 + this.rowGap);
            int count = this.items.size();
            // Touches below the last row select nothing. With step 23, a touch 50 px below the
            // header at scroll position 23 gives (50 + 23) / 23 = 3. A valid touch gives the list
            // focus (state 1) and refreshes without animation.
            if (index >= 0 && index < count) {
                if (index != this.scrollOffset3) {
                    this.scrollOffset3 = index;
                }

                if (!GameManager.currentHandler.isState((byte) 1)) {
                    GameManager.currentHandler.setState((byte) 1);
                }

                this.refreshSelection(false);
            }
        }

        if (this.commands != null) {
            // Every command gets a click check each update; null entries are skipped.
            for (int i = 0; i < this.commands.size(); ++i) {
                Widget entry = (Widget) this.commands.get(i);
                if (entry != null) {
                    entry.checkClick();
                }
            }
        }

        super.updatePanels();
    }

    @Override
    public void onHide() {
        // After the superclass hides, the panel is placed for the selected item and its position
        // clamped near the selected row, using iconWidth + iconPadding as the row step rather than
        // rowHeight3.
        super.onHide();
        if (this.selectedItem != null) {
            this.placeAt(this.selectedItem.listHeight, 2);
        }

        int x = this.anchorX + this.iconPadding + this.iconWidth;
        int y = this.anchorY + this.iconPadding + this.scrollOffset3 * (this.iconWidth + this.iconPadding);
        this.clampPosition(x + this.itemWidth + this.itemWidth / 2, y + Image.height(spriteFrameLeft.data) - 5 + Image.width(uiSprites[4].data) + this.iconWidth / 2);
    }

    public void showConfirmDialog() {
        // The confirm widget copies the label and action type of InputDialog.coinBuyButton; the
        // dialog is kept in GameManager.secondaryDialog.
        Widget confirm = new Widget(InputDialog.coinBuyButton.label, InputDialog.coinBuyButton.actionType);
        GameManager.secondaryDialog = GameManager.showDialog(Strings.shopMessagePrompt, confirm, false, Strings.shopMessage, 50);
    }

    public void doNothing() {
    }

    /**
     * Another player's shop gets only backButton, with action 6, which buys; the owner gets the
     * widgets for actions 2, 3, 4, 5 and 7. With no player, nothing is assigned.
     */
    public void createButtons() {
        if (GameScreen.player != null) {
            if (this.focusIndex != GameScreen.player.id) {
                backButton = new Widget(Strings.shopBuy, 6, this);
            } else {
                infoButton = new Widget(Strings.shopInfo, 2, this);
                useButton = new Widget(Strings.shopOpen, 3, this);
                cancelButton = new Widget(Strings.shopClose, 4, this);
                discardButton = new Widget(Strings.shopCollect, 5, this);
                shareButton = new Widget(Strings.shopMessage, 7, this);
            }
        }

    }

    @Override
    public void onPointerDrag(int action, int value) {
        // Cases that return skip super.onPointerDrag when there is nothing to act on: no selected item
        // for 2 and 6, no coins for 5, and an empty list while already a vendor for 3.
        switch (action) {
            // Action 1 opens the menu from buildMenu in the menu screen.
            case 1: {
                ObjectList menu = this.buildMenu();
                if (menu != null) {
                    GameManager.menuScreen.openMenu(menu, 2, Strings.menuTitle, true);
                }
                break;
            }
            case 2:
                if (this.selectedItem != null) {
                    CommandSender.getInstance().requestShopItem(this.selectedItem.type, this.selectedItem.subId);
                    break;
                }
                return;
            case 3:
                // While already selling with an empty list nothing is sent; otherwise
                // checkSellable decides, and a pass opens the shop with the player's chatText as
                // its message.
                if (this.items.size() <= 0 && GameScreen.player.selling) {
                    return;
                }

                if (this.checkSellable()) {
                    CommandSender.getInstance().openShop(GameScreen.player.chatText);
                }
                break;
            case 4:
                // Close is sent only while the player is selling.
                if (GameScreen.player.selling) {
                    CommandSender.getInstance().closeShop();
                }
                break;
            case 5:
                if (Player.coins > 0) {
                    CommandSender.getInstance().collectShopCoins();
                    break;
                }

                return;
            case 6:
                if (this.selectedItem != null) {
                    // The purchase names the shop owner through focusIndex as well as the item.
                    CommandSender.getInstance().buyShopItem(this.focusIndex, this.selectedItem.type, this.selectedItem.subId);
                    break;
                }

                return;
            case 7:
                this.showConfirmDialog();
                break;
            default:
                break;
        }

        super.onPointerDrag(action, value);
    }

    // Refuses to open the shop while another player or vendor stands within 10 rows.
    private boolean checkSellable() {
        // sellPlayer is the target of the no-items notice; it stays null unless the handler is
        // gameCache.
        boolean result = false;
        Player sellPlayer = null;
        if (GameManager.currentHandler == GameManager.gameCache && GameScreen.player != null) {
            sellPlayer = GameScreen.player;
        }
        if (this.items.size() > 0) {
            ObjectList nearby = GameScreen.player.findNearbyObjects(32);
            for (int i = 0; i < nearby.size(); i++) {
                GameCharacter character = (GameCharacter)nearby.get(i);
                // A character blocks when its slot is not -1 or it is already selling; the panel
                // is shown again and that character speaks a random line from vendorNearbyLines
                // before false is returned.
                if (character != null && (character.slot != -1 || character.selling) && MathUtil.abs(character.posY - GameScreen.player.posY) <= 10) {
                    this.show();
                    character.speech = Strings.vendorNearbyLines[MathUtil.randomInt(Strings.vendorNearbyLines.length)];
                    return result;
                }
            }
            return true;
        }
        // Reached only with an empty list.
        GameManager.touchEffects.show(Strings.shopNoItems, sellPlayer, false);
        return result;
    }
}
