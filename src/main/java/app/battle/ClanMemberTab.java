/*
 * Shows a scrollable list of ItemSlot entries, one 45-pixel row each, and lays out command widgets
 * for the selected entry. A touch on a row or an up/down key changes scrollOffset3 and calls
 * refreshSelection. That method scrolls the row into view, stores selectedMember, builds commands
 * with commandMenu and hands them to onDetach for layout. The static widgets made by
 * createCommands carry ids that come back as dragType in onPointerDrag, which opens confirmation
 * dialogs or sends command 14 through CommandSender. The static cooldown blocks touch and key
 * input while it is positive; show resets it and update counts it down.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Graphics;
import app.util.ObjectList;
import game.entity.Inventory;
import game.entity.ItemSlot;
import game.entity.Player;

public class ClanMemberTab extends ContextMenu {
    /**
     * Shared by every instance. show sets it to 0 and update lowers it by one per call; while it
     * is above zero, updatePanels and handleKeys ignore selection input.
     */
    public static int cooldown;
    /**
     * These widgets are static, so all instances share the set made by the latest createCommands
     * call; each widget's id picks its case in onPointerDrag.
     */
    public static Widget commandView;
    public static Widget commandDonateMenu;
    public static Widget commandDonateOne;
    public static Widget commandDonateTwo;
    public static Widget commandKick;
    public static Widget commandPromote;
    public static Widget commandChat;
    /**
     * Entry at scrollOffset3 as of the last refreshSelection; commands aimed at a member use its
     * owner value.
     */
    ItemSlot selectedMember;
    ObjectList members = new ObjectList();
    /**
     * Holds the widgets that are laid out now: either the caller's list passed to onDetach, or
     * only subPopup when that list is too long.
     */
    ObjectList commandList = new ObjectList("Tab_CLan_Member cmdList");
    /**
     * Row pitch in pixels; row i starts at rowPadding + i * 45 in scrolled content coordinates,
     * which paint and the touch hit test both rely on.
     */
    int rowHeight2;
    /**
     * Passed to drawBox; row text starts listWidth + 5 pixels right of the box.
     */
    int listWidth;
    int rowPadding;
    ScrollController scrollBar;

    public ClanMemberTab(String title, ObjectList list) {
        this.tabId = 1;
        this.title = title;
        this.members = list;
        this.rowHeight2 = 45;
        this.listWidth = 40;
        this.rowPadding = 5;
        // Scroll range is the full list height minus the visible height; 10 members with
        // contentHeight 300 give 450 - 300 = 150.
        int totalHeight = this.members.size() * this.rowHeight2 - this.contentHeight;
        this.scrollBar = new ScrollController(this.anchorX, this.anchorY,
                this.contentWidth, this.contentHeight, 0, 0, totalHeight, true);
    }

    @Override
    public void show() {
        super.show();
        // Clearing the cooldown lets input through on the first frame after the tab is shown.
        cooldown = 0;
    }

    /**
     * Takes a row count, not an index. 8 rows with contentHeight 200 give a maximum of 360 - 200 =
     * 160, and snapToBounds then pulls the current position back inside the range if the list has
     * shrunk.
     */
    public void scrollTo(int count) {
        int maxScroll = this.rowHeight2 * count - this.contentHeight;
        this.scrollBar.setMaxPosition(maxScroll);
        this.scrollBar.snapToBounds();
    }

    public void refreshSelection(boolean resetFlag) {
        this.setMode(0);
        // Top of the selected row in content pixels. With row 6, contentHeight 300 and position 0:
        // 270 > 300 + 0 - 45 = 255, so the list scrolls to 270.
        int targetScroll = this.rowHeight2 * this.scrollOffset3;
        // scroll only when the selected row is outside the visible area
        if (targetScroll > this.contentHeight + this.scrollBar.position - this.rowHeight2
                || targetScroll < this.scrollBar.position) {
            this.scrollBar.setTargetPosition(this.scrollOffset3 * this.rowHeight2);
        }
        // scrollOffset3 must index an existing entry here, since the result is read without a
        // range check.
        this.selectedMember = (ItemSlot) this.members.get(this.scrollOffset3);
        // The commands are rebuilt for every selection so that they follow the new entry's mode
        // and flags.
        ObjectList command = this.commandMenu();
        this.onDetach(command);
    }

    @Override
    public void onDetach(ObjectList list) {
        // Panels and the list are cleared first so that widgets from the previous selection can no
        // longer be clicked; a null list only clears them.
        this.leftPanel = null;
        this.rightPanel = null;
        this.commandList.clear();
        if (list == null) {
            return;
        }
        // One slot is held back, so more than kind - 1 commands collapse into the single
        // more command (subPopup).
        if (list.size() > kind - 1) {
            // too many commands: only the scroll arrow is shown
            if (GameManager.touchMode) {
                this.subPopup = ContextMenu.placeButton(this.menuLeft, this.menuTop,
                        this.menuWidth, this.menuFullHeight, -12, this.subPopup, 1,
                        kind - 1, 1);
                this.commandList.add(this.subPopup);
            } else {
                this.rightPanel = this.subPopup;
            }
        } else {
            // The caller's list object is adopted as is, so commandList aliases the fresh list
            // that commandMenu built.
            this.commandList = list;
            for (int i = 0; i < this.commandList.size(); i++) {
                Widget w = (Widget) this.commandList.get(i);
                // The first widget gets placement offset 0 and every later one gets 2; the value
                // goes straight to placeButton.
                int offset = 0;
                if (i > 0) {
                    offset = 2;
                }
                if (GameManager.touchMode) {
                    ContextMenu.placeButton(this.menuLeft, this.menuTop, this.menuWidth,
                            this.menuFullHeight, -12, w, offset,
                            kind - 1, this.commandList.size());
                } else if (i == 0) {
                    // Without touch mode only the first three commands get a panel (left, right,
                    // bottom); any further ones are not placed.
                    this.leftPanel = w;
                } else if (i == 1) {
                    this.rightPanel = w;
                } else if (i == 2) {
                    this.bottomPanel = w;
                }
            }
        }
    }

    @Override
    public void updatePanels() {
        super.updatePanels();
        if (cooldown <= 0) {
            this.scrollBar.handleVerticalDrag();
            if (GameManager.isTouchHeld(this.anchorX, this.anchorY, this.contentWidth, this.contentHeight, 0)) {
                // Converts touch Y into a row index. For touchY 180, anchorY 50, padding 5 and
                // position 90: (180 - 55 + 90) / 45 = 4. Integer division truncates toward zero,
                // so touches up to 44 pixels above the first row still give 0.
                int touchedRow = (GameManager.touchY[0]
                        - (this.anchorY + this.rowPadding) + this.scrollBar.position)
                        / this.rowHeight2;
                int memberCount = this.members.size();
                if (touchedRow >= 0 && touchedRow < memberCount) {
                    if (touchedRow != this.scrollOffset3) {
                        this.scrollOffset3 = touchedRow;
                    }
                    // This runs even when the same row is touched again, so commands are rebuilt
                    // on every accepted touch.
                    this.refreshSelection(false);
                }
            }
            if (this.commandList != null) {
                // Each laid-out widget checks for its own click; input is skipped while cooldown
                // is positive.
                for (int i = 0; i < this.commandList.size(); i++) {
                    Widget w = (Widget) this.commandList.get(i);
                    w.checkClick();
                }
            }
        }
    }

    @Override
    public void update() {
        super.update();
        this.scrollBar.updateAnimation();
        if (cooldown > 0) {
            cooldown--;
        }
        // periodically refresh the selected member and its commands
        if (GameManager.frameCounter % 500 == 0) {
            this.refreshSelection(true);
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Rows are clipped to the content area and shifted up by the scroll position, matching the
        // coordinates used by the touch hit test.
        g.setClip(this.anchorX, this.anchorY, this.contentWidth, this.contentHeight);
        g.translate(0, -this.scrollBar.position);
        int addX = this.anchorX + 5;
        int addY = this.anchorY + this.rowPadding;
        int addW = this.contentWidth - 10;
        // Boxes are 5 pixels shorter than the row pitch, leaving a gap between rows.
        int row = this.rowHeight2 - 5;
        if (this.members.size() > 0 && this.scrollOffset3 >= 0) {
            // The selected row's box is drawn with the true flag before the loop, and the loop
            // skips that row's normal box.
            drawBox(g, addX, addY + this.scrollOffset3 * this.rowHeight2, addW,
                    row, this.listWidth, true, 0);
        }
        for (int i = 0; i < this.members.size(); i++) {
            ItemSlot slot = (ItemSlot) this.members.get(i);
            int rowX = addX + this.listWidth + 5;
            int rowY1 = addY + this.rowHeight2 * i;
            // Three text lines are stacked by lineHeight: label, the text for mode, then "CH: "
            // and hp.
            int rowY2 = rowY1 + GameManager.lineHeight;
            int rowY3 = rowY2 + GameManager.lineHeight;
            if (this.scrollOffset3 != i) {
                drawBox(g, addX, rowY1, addW, row, this.listWidth, false, 0);
            }
            slot.stats.paintPreview(g, addX + 20, rowY1 + row - 5, 0, true);
            ContextMenu.fontFor(0, 2).draw(g, "" + slot.label, rowX, rowY1,
                    0, ContextMenu.fontFor(7, 2));
            HudOverlay.fontFor(HudOverlay.toFrameIndex(slot.mode), 2).draw(g,
                    Inventory.describeKind(slot.mode), rowX, rowY2, 0,
                    ContextMenu.fontFor(7, 2));
            ContextMenu.fontFor(0, 2).draw(g, "CH: " + slot.hp, rowX, rowY3,
                    0, ContextMenu.fontFor(7, 2));
        }
        GameManager.applyCameraClip(g);
        // Command widgets are drawn only in touch mode, after the camera clip is restored, so they
        // are not cut by the list clip.
        if (GameManager.touchMode && this.commandList != null && GameManager.getShowCmd()) {
            for (int i = 0; i < this.commandList.size(); i++) {
                Widget w = (Widget) this.commandList.get(i);
                w.render(g, w.posX, w.posY);
            }
            return;
        }
    }

    @Override
    public void handleKeys() {
        boolean moved = false;
        super.handleKeys();
        if (GameManager.isDirectionPressed(2)) {
            // Direction 2 hands focus back by setting the handler state to 0; it works even during
            // cooldown, and the key is cleared so it acts once.
            GameManager.currentHandler.setState((byte) 0);
            GameManager.clearDirectionKey(2);
        }
        if (cooldown <= 0) {
            if (GameManager.isDirectionPressed(1)) {
                this.scrollOffset3--;
                if (this.scrollOffset3 < 0) {
                    this.scrollOffset3 = 0;
                }
                GameManager.clearDirectionKey(1);
                moved = true;
            } else if (GameManager.isDirectionPressed(3)) {
                this.scrollOffset3++;
                // Clamped to the last row; with 5 entries a down press at index 4 stays at 4.
                if (this.scrollOffset3 > this.members.size() - 1) {
                    this.scrollOffset3 = this.members.size() - 1;
                }
                GameManager.clearDirectionKey(3);
                moved = true;
            }
            if (moved) {
                this.refreshSelection(true);
            }
        }
    }

    @Override
    public void onPointerDrag(int dragType, int value) {
        ObjectList command = null;
        switch (dragType) {
            // Opens the current commands as a menu, for example when they have been collapsed
            // behind subPopup.
            case 1: {
                command = this.commandMenu();
                if (command != null) {
                    GameManager.menuScreen.openMenu(command, 2, Strings.listTitle, true);
                }
                break;
            }
            case 2:
                if (this.selectedMember != null) {
                    // A one-item confirmation dialog whose id 9 widget carries the owner value;
                    // choosing it comes back as case 9 with that value.
                    Widget commandObj = new Widget(Strings.promoteLabel, 9, this.selectedMember.owner, this);
                    command = new ObjectList();
                    command.add(commandObj);
                    GameManager.showListDialog(Strings.donateDialogTitle, command, true, false);
                }
                break;
            case 3:
                this.showDonateMenu();
                break;
            case 4:
                if (this.selectedMember != null) {
                    // Cases 4, 5 and 6 send command 14 for the selected owner with a last byte of
                    // 1, 2 and 3, matching the widget ids of the two donate commands and kick.
                    CommandSender.getInstance().sendClanCommand((byte) 14, "", this.selectedMember.owner, (byte) 1);
                }
                break;
            case 5:
                if (this.selectedMember != null) {
                    CommandSender.getInstance().sendClanCommand((byte) 14, "", this.selectedMember.owner, (byte) 2);
                }
                break;
            case 6:
                if (this.selectedMember != null) {
                    CommandSender.getInstance().sendClanCommand((byte) 14, "", this.selectedMember.owner, (byte) 3);
                }
                break;
            case 7:
                if (this.selectedMember != null) {
                    // Same confirmation pattern as case 2, but the widget has id 8 and the dialog
                    // title is built from the entry's label.
                    Widget commandObj = new Widget(Strings.promoteLabel, 8, this.selectedMember.owner, this);
                    command = new ObjectList();
                    command.add(commandObj);
                    GameManager.showListDialog(Strings.kickConfirmPrefix + " " + this.selectedMember.label + " ?", command, true, false);
                }
                break;
            case 8:
                // Sends value, the owner given to the id 8 widget when its dialog was opened in
                // case 7, rather than the current selection.
                CommandSender.getInstance().sendClanCommand((byte) 14, "", value, (byte) -1);
                GameManager.addLog("Tab_Clan_Member commandPointer 8");
                break;
            case 9:
                CommandSender.getInstance().sendClanCommand((byte) 14, "", value, (byte) 0);
                GameManager.addLog("Tab_Clan_Member commandPointer 9");
                break;
            case 10:
                if (this.selectedMember != null) {
                    // Id 10 is the chat command, and it asks for info on the selected owner.
                    CommandSender.getInstance().sendRequestInfo(this.selectedMember.owner);
                }
                break;
            default:
                break;
        }
        // The superclass is called after every drag type, whether or not it was handled here.
        super.onPointerDrag(dragType, value);
    }

    private ObjectList setMenuDonate() {
        ObjectList list = new ObjectList("setMenuDonate");
        // Both options need hotKeyPage below the entry's mode. hotKeyPage 0 with mode 3 gives
        // both, 0 with mode 2 gives only the first, and 1 with mode 3 gives only the second.
        if (Player.hotKeyPage < this.selectedMember.mode) {
            if (Player.hotKeyPage == 0 && this.selectedMember.mode > 1) {
                list.add(commandDonateOne);
            }
            if (Player.hotKeyPage < 2 && this.selectedMember.mode > 2) {
                list.add(commandDonateTwo);
            }
        }
        return list;
    }

    private void showDonateMenu() {
        ObjectList list = this.setMenuDonate();
        GameManager.menuScreen.openMenu(list, 2, Strings.menuLabel, true);
    }

    private ObjectList commandMenu() {
        ObjectList list = new ObjectList();
        // An empty list, not null, is returned when nothing is selected or the entry's selected
        // flag is set, so onDetach clears every command.
        if (this.selectedMember != null && !this.selectedMember.selected) {
            // Chat is always first, so without touch mode it takes the left panel.
            list.add(commandChat);
            ObjectList ml = this.setMenuDonate();
            if (ml.size() > 0) {
                list.add(commandDonateMenu);
            }
            // The kick command needs hotKeyPage < mode < 3 and the promote command needs mode 3
            // with hotKeyPage below 3, so at most one of the two is added. hotKeyPage 0 with mode
            // 3 yields chat, donate menu and promote.
            if (Player.hotKeyPage < this.selectedMember.mode && this.selectedMember.mode < 3) {
                list.add(commandKick);
            }
            if (Player.hotKeyPage < 3 && this.selectedMember.mode == 3) {
                list.add(commandPromote);
            }
        }
        return list;
    }

    public void createCommands() {
        // Each id here must match its case in onPointerDrag: 2 view, 3 donate menu, 4 and 5
        // donate, 6 kick, 7 promote, 10 chat.
        commandView = new Widget(Strings.viewLabel, 2, this);
        commandDonateMenu = new Widget(Strings.menuLabel, 3, this);
        commandDonateOne = new Widget(Strings.donateOneLabel, 4, this);
        commandDonateTwo = new Widget(Strings.donateTwoLabel, 5, this);
        commandKick = new Widget(Strings.kickLabel, 6, this);
        commandPromote = new Widget(Strings.promoteLabel, 7, this);
        commandChat = new Widget(Strings.chatLabel, 10, this);
    }
}
