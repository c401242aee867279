/*
 * Shows a one-line HUD bar with a title on the left and a row of button widgets on the right,
 * slides it sideways by offset, and turns button actions into server commands. One of the three
 * setup methods lays out the bar. update then runs phase 0 (ease in, poll buttons, scroll an
 * overlong title, wait) and phase 1 (speed up out, set done, fire activeButton). paint draws
 * everything shifted by offset. updateAll, drawAll and confirmFirst touch only the head of the
 * static entries or queue list, so the menus in a list run one at a time.
 */
package game.entity;

import app.battle.GameHud;
import app.dialog.ContextMenu;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.ObjectList;

public class CommandMenu extends HudOverlay {
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_OPEN = 1;
    public static final byte STATE_CLOSING = 2;
    public static final byte STATE_DONE = 3;
    public Widget statusButton;
    public Widget detailButton;
    public Widget moreButton;
    public Widget tertiaryButton;
    public Widget tertiaryAltButton;
    /**
     * Deadline in GameManager.lastTimeMillis units; -1 means not started, and it is set on the
     * first frame the bar comes to rest.
     */
    long timer;
    GameItem2 data;
    /**
     * Horizontal shift added to every drawn x: 0 is fully shown, and maxOffset is the whole bar
     * width, which shifts the bar right by its own full width.
     */
    int offset;
    int maxOffset;
    /**
     * Set when the slide-out passes maxOffset or a button action finishes; updateAll then removes
     * the menu from its list.
     */
    boolean done;
    int idleFrames;
    int scrollFrames;
    /**
     * Completed title scroll cycles; update starts the slide-out only after this exceeds 3 and the
     * timer has run out.
     */
    int cycleCount;
    int speed;
    public short itemId;
    public byte mode;
    public byte kind;
    public String title;
    Font font;
    public int width;
    public int itemHeight;
    public int originX;
    public int originY;
    public int textWidth;
    /**
     * Pixels the title is shifted left inside the text area while it scrolls.
     */
    public int scrollOffset2;
    public Widget primaryButton;
    public Widget primaryAltButton;
    public Widget secondaryButton;
    public Widget secondaryAltButton;
    /**
     * Widget activated automatically when the slide-out finishes; null after the mode 2 setups and
     * for modes other than 0, 1 and 3.
     */
    public Widget activeButton;
    public Widget closeButton;
    public Widget helpButton;
    public Widget infoButton;
    ObjectList items = new ObjectList("vecCmd PVPrequest");
    /**
     * Shared by all instances; closeMatching and onPointerDrag case 4 remove menus from it
     * directly.
     */
    public static ObjectList entries = new ObjectList("vecRequest_sellItem");
    public static ObjectList queue = new ObjectList("vecRequest_mics");
    /**
     * 0 while sliding in or resting, 1 while sliding out; see update.
     */
    int phase = 0;

    /**
     * setupSingle and setupByType copy label and action type from these template buttons, so they
     * must exist before either is called.
     */
    public CommandMenu() {
        this.initButtons();
    }

    /**
     * Lays out a mode 2 bar with one button copied from infoButton (action 4) whose argument is n,
     * and replaces any previous items; onPointerDrag case 4 sends that argument as the sell count.
     * The bar's total width is fixed at menuWidth + popupWidth + 12, and each button takes
     * defaultWidth + 2 of it away from the title area.
     */
    public void setupSingle(String string, GameItem2 menuItem, int n, byte by) {
        this.mode = 2;
        this.font = Font.FontMetrics;
        this.title = string;
        this.data = menuItem;
        this.itemId = this.data.id;
        this.kind = by;
        this.activeButton = null;
        this.items = new ObjectList("msgdialog set_SellIem_info");
        this.items.add(new Widget(this.infoButton.label, this.infoButton.actionType, n, this));
        int n2 = Widget.defaultWidth;
        int n3 = Widget.defaultHeight;
        // Example: a total of 200 and a 30-pixel button give width 168 and put the button at
        // originX + 170, so the title area plus the button slot add up to 200.
        this.width = ContextMenu.menuWidth + ContextMenu.popupWidth + 12 - this.items.size() * (n2 + 2);
        this.textWidth = this.width;
        this.itemHeight = n3;
        this.originX = ContextMenu.menuLeft;
        // Anchored directly below the context menu.
        this.originY = ContextMenu.menuTop + ContextMenu.menuFullHeight;
        int n4 = this.items.size() - 1;
        while (n4 >= 0) {
            Widget widget = (Widget) this.items.get(n4);
            widget.configureText(this.originX + this.width + 2 + (n2 + 2) * n4, this.originY, n2, this.itemHeight, widget.label);
            --n4;
        }
        this.timer = -1L;
        this.phase = 0;
        // maxOffset becomes the full bar width, but offset is then reset to 0, so this bar appears
        // already at rest with no slide-in; maxOffset only bounds the slide-out.
        this.offset = this.width + this.items.size() * (n2 + 2);
        this.maxOffset = this.offset;
        this.offset = 0;
        this.speed = 0;
    }

    /**
     * Same layout as setupSingle, but the buttons are fresh copies of the given widgets, keeping
     * each one's action type and argument and binding them to this menu. itemId comes from s, not
     * from the item. A null list gives a bar with no buttons whose title area spans the whole
     * width.
     */
    public void setupFromList(String string, GameItem2 menuItem, short s, ObjectList objectList) {
        this.mode = 2;
        this.font = Font.FontMetrics;
        this.title = string;
        this.data = menuItem;
        this.itemId = s;
        this.activeButton = null;
        this.items = new ObjectList();
        if (objectList != null) {
            for (int i = 0; i < objectList.size(); ++i) {
                Widget menuItem2 = (Widget) objectList.get(i);
                this.items.add(new Widget(menuItem2.label, menuItem2.actionType, menuItem2.actionArg, this));
            }
        }
        int n = Widget.defaultWidth;
        int n2 = Widget.defaultHeight;
        this.width = ContextMenu.menuWidth + ContextMenu.popupWidth + 12 - this.items.size() * (n + 2);
        this.textWidth = this.width;
        this.itemHeight = n2;
        this.originX = ContextMenu.menuLeft;
        this.originY = ContextMenu.menuTop + ContextMenu.menuFullHeight;
        int n3 = this.items.size() - 1;
        while (n3 >= 0) {
            Widget widget = (Widget) this.items.get(n3);
            widget.configureText(this.originX + this.width + 2 + (n + 2) * n3, this.originY, n, this.itemHeight, widget.label);
            --n3;
        }
        this.timer = -1L;
        this.phase = 0;
        this.offset = this.width + this.items.size() * (n + 2);
        this.maxOffset = this.offset;
        this.offset = 0;
        this.speed = 0;
    }

    /**
     * Lays out a top-right bar. Modes 0, 1 and 3 each append one confirm button and make the
     * matching cancel widget activeButton, so a bar that times out fires the cancel action. Any
     * other mode adds no button and leaves activeButton null. Existing items are kept, so calling
     * this on a menu that already has items appends another button.
     */
    public void setupByType(short s, byte by, String string) {
        this.done = false;
        this.cycleCount = 0;
        this.font = Font.FontMetrics;
        this.itemId = s;
        this.mode = by;
        this.title = string;
        if (this.items == null || this.items.size() == 0) {
            this.items = new ObjectList("vecCmd PVPrequest");
        }
        this.activeButton = null;
        if (this.mode == 0) {
            this.items.add(new Widget(this.primaryButton.label, this.primaryButton.actionType, this));
            this.activeButton = new Widget(this.primaryAltButton.label, this.primaryAltButton.actionType, this);
        } else if (this.mode == 1) {
            this.items.add(new Widget(this.secondaryButton.label, this.secondaryButton.actionType, this));
            this.activeButton = new Widget(this.secondaryAltButton.label, this.secondaryAltButton.actionType, this);
        } else if (this.mode == 3) {
            this.items.add(new Widget(this.tertiaryButton.label, this.tertiaryButton.actionType, this));
            this.activeButton = new Widget(this.tertiaryAltButton.label, this.tertiaryAltButton.actionType, this);
        }
        // Title area is the title's pixel width minus one 26-pixel slot per button, capped at half
        // the screen.
        this.width = Font.FontMetrics.stringWidth(this.title) - this.items.size() * 26;
        if (this.width > GameManager.halfWidth) {
            this.width = GameManager.halfWidth;
        }
        this.textWidth = this.width;
        this.itemHeight = 24;
        // Right-aligns the bar. Example: screenWidth 240, IPdx 0, a 100-pixel title and one button
        // give width 74 and originX 139, so the button starts at 215 and the bar ends at 239.
        this.originX = (GameManager.screenWidth - this.width - this.items.size() * 26 - 1) * 1 - GameManager.getIPdx();
        this.originY = 0 + GameManager.getIPdx();
        int n = this.items.size() - 1;
        while (n >= 0) {
            Widget widget = (Widget) this.items.get(n);
            widget.configureText(this.originX + this.width + 2 + n * 26, this.originY, 24, this.itemHeight, widget.label);
            --n;
        }
        this.timer = -1L;
        this.phase = 0;
        // Unlike the mode 2 setups, offset stays at maxOffset, so update eases the bar in from the
        // right.
        this.offset = this.width + this.items.size() * 26;
        this.maxOffset = this.offset;
        this.speed = 0;
    }

    /**
     * The second argument of each template is the action type that onPointerDrag later dispatches
     * on; no template uses type 7.
     */
    public void initButtons() {
        this.primaryButton = new Widget(Strings.ok, 0, this);
        this.primaryAltButton = new Widget(Strings.cancel, 1, this);
        this.secondaryButton = new Widget(Strings.ok, 2, this);
        this.secondaryAltButton = new Widget(Strings.cancel, 3, this);
        this.infoButton = new Widget(Strings.ok, 4, this);
        this.closeButton = new Widget(Strings.ok, 5, this);
        this.helpButton = new Widget(Strings.help, 6, this);
        this.statusButton = new Widget(Strings.status, 8, this);
        this.detailButton = new Widget(Strings.detail, 9, this);
        this.moreButton = new Widget(Strings.cancel, 10, this);
        this.tertiaryButton = new Widget(Strings.ok, 11, this);
        this.tertiaryAltButton = new Widget(Strings.cancel, 12, this);
    }

    @Override
    public void paint(Graphics graphics) {
        // Publishes the bar's resting rectangle, without offset, in GameHud's static fields.
        GameHud.panelX = this.originX;
        GameHud.panelY = this.originY;
        GameHud.panelWidth = this.width;
        GameHud.panelHeight = this.itemHeight;
        int n = this.originX;
        this.drawTabFrame(graphics, 0, this.offset + n, this.originY, this.width, this.itemHeight);
        // The fill is inset 7 pixels from each side of the text area; the title starts 7 pixels
        // in, moved left by scrollOffset2 and right by offset.
        graphics.fillRect(this.originX + 7 + this.offset, this.originY, this.textWidth - 14, this.itemHeight);
        Font.defaultFont.drawString(graphics, this.title, this.originX + 7 - this.scrollOffset2 + this.offset, this.originY + 4, 0);
        GameManager.applyCameraClip(graphics);
        // Buttons are drawn at their laid-out x plus offset, so they slide together with the
        // frame.
        for (int i = this.items.size() - 1; i >= 0; --i) {
            Widget menuItem = (Widget) this.items.get(i);
            menuItem.drawLabelAligned(graphics, menuItem.posX + this.offset, menuItem.posY, 0, 2);
        }
    }

    @Override
    public void update() {
        // phase 0 slides the menu in and scrolls the title, phase 1 slides it out
        if (this.phase == 0) {
            // Ease-in: each frame moves by half of the distance that was left on the previous
            // frame, at least 2. From offset 100 and speed 0 the offsets run 100, 50, 25, 13, 7,
            // 4, 2, 0.
            if (this.offset > 0) {
                this.offset -= this.speed;
                if (this.offset < 0) {
                    this.offset = 0;
                }
            }
            this.speed = this.offset / 2;
            if (this.speed < 2) {
                this.speed = 2;
            }
            if (this.offset == 0) {
                // The 10-second deadline starts on the first frame at rest and is not reset
                // afterwards.
                if (this.timer == -1L) {
                    this.timer = GameManager.lastTimeMillis + 10000L;
                }
                // Buttons take clicks only while the bar is fully shown.
                for (int i = 0; i < this.items.size(); ++i) {
                    Widget menuItem = (Widget) this.items.get(i);
                    menuItem.checkClick();
                }
                // The width check measures the title with the text 10 appended. While that
                // overflows, the title holds for about 20 frames, scrolls one pixel per frame
                // until the end shows, holds about 20 more frames, then jumps back and counts one
                // cycle.
                if (this.font.stringWidth(this.title + 10) > this.textWidth) {
                    if (this.scrollOffset2 < this.font.stringWidth(this.title + 10) - this.textWidth) {
                        ++this.scrollFrames;
                        if (this.scrollFrames > 20) {
                            ++this.scrollOffset2;
                            this.idleFrames = 0;
                        }
                    } else {
                        ++this.idleFrames;
                        if (this.idleFrames > 20) {
                            ++this.cycleCount;
                            this.scrollFrames = 0;
                            this.scrollOffset2 = 0;
                        }
                    }
                }
                // Both conditions are needed: the 10 seconds have passed and more than 3 scroll
                // cycles are done; cycleCount only rises while the title overflows.
                if (GameManager.lastTimeMillis - this.timer >= 0L && this.cycleCount > 3) {
                    this.phase = 1;
                    this.speed = 5;
                }
            }
        }
        // Not an else, so a bar switched to phase 1 above starts moving out in the same frame.
        // Speed grows 5, 7, 9 and so on, so the exit speeds up.
        if (this.phase == 1) {
            this.offset += this.speed;
            this.speed += 2;
            if (this.offset > this.maxOffset) {
                // Once offset passes maxOffset the bar is fully past its resting area; the
                // cancel-type activeButton set by setupByType fires here.
                this.done = true;
                if (this.activeButton != null) {
                    this.activeButton.activate();
                }
            }
        }
        super.update();
    }

    /**
     * Keyboard shortcut: when no dialog is open and the action key is held, activates the first
     * button and clears the key so it does not fire again on the next frame. Needs at least one
     * item.
     */
    public void confirm() {
        boolean bl = false;
        if (GameManager.currentDialog != null) {
            bl = false;
        } else if (this.mode == 2 ? GameManager.isActionKeyHeld() : GameManager.isActionKeyHeld()) {
            bl = true;
        }
        if (bl) {
            ((Widget) this.items.get(0)).activate();
            GameManager.clearActionKey();
        }
    }

    /**
     * Only the head of the list reacts, as in drawAll and updateAll.
     */
    public void confirmFirst(ObjectList objectList) {
        if (objectList.size() > 0) {
            CommandMenu m = (CommandMenu) objectList.get(0);
            m.confirm();
        }
    }

    public void drawAll(Graphics graphics, ObjectList objectList) {
        if (objectList.size() > 0) {
            CommandMenu m = (CommandMenu) objectList.get(0);
            m.paint(graphics);
        }
    }

    /**
     * Advances only the head menu and removes it once done, so the next menu becomes the head on
     * the following call; an empty list is ignored.
     */
    public void updateAll(ObjectList objectList) {
        if (objectList.size() > 0) {
            CommandMenu m = (CommandMenu) objectList.get(0);
            m.update();
            if (m.done) {
                objectList.remove(m);
            }
        }
    }

    /**
     * Matching needs both mode and itemId. Mode 2 matches are removed at once, with i stepped back
     * so the element that shifts into slot i is not skipped. Other modes are switched to phase 1
     * so they slide out and updateAll removes them.
     */
    public void closeMatching(ObjectList objectList, byte by, short s) {
        if (objectList.size() > 0) {
            for (int i = 0; i < objectList.size(); ++i) {
                CommandMenu m = (CommandMenu) objectList.get(i);
                if (m.mode != by || m.itemId != s) continue;
                if (by != 2) {
                    m.phase = 1;
                    continue;
                }
                objectList.remove(m);
                --i;
            }
        }
    }

    /**
     * Mode 2 menus live in entries, all others in queue.
     */
    public void closeByType(byte by) {
        // Same removal rules as closeMatching, but matching on mode alone.
        ObjectList vector = queue;
        if (by == 2) {
            vector = entries;
        }
        if (vector.size() > 0) {
            for (int i = 0; i < vector.size(); ++i) {
                CommandMenu m = (CommandMenu) vector.get(i);
                if (m.mode != by) continue;
                if (by != 2) {
                    m.phase = 1;
                    continue;
                }
                vector.remove(m);
                --i;
            }
        }
    }

    /**
     * Dispatches on action type n, with n2 as the widget's argument. Most cases set done so
     * updateAll drops the menu on its next call. Commands that need data are skipped when data is
     * null, but done is still set.
     */
    @Override
    public void onPointerDrag(int n, int n2) {
        switch (n) {
            case 0: {
                CommandSender.getInstance().sendAcceptPvp(this.itemId);
                this.done = true;
                break;
            }
            case 1: {
                CommandSender.getInstance().sendCancelPvp(this.itemId);
                this.done = true;
                break;
            }
            case 2: {
                CommandSender.getInstance().sendClanCommand((byte) 1, "", this.itemId, (byte) 1);
                this.done = true;
                break;
            }
            case 3: {
                CommandSender.getInstance().sendClanCommand((byte) 2, "", this.itemId, (byte) 1);
                this.done = true;
                break;
            }
            // Sends the sale with n2 as the count, then removes every mode 2 menu with this itemId
            // from entries instead of setting done.
            case 4: {
                if (this.data != null) {
                    CommandSender.getInstance().sendSellItemWithCount(this.kind, this.data.category, this.data.id, n2);
                }
                this.closeMatching(entries, (byte) 2, this.itemId);
                break;
            }
            case 5: {
                this.done = true;
                if (this.data != null) {
                    CommandSender.getInstance().sendOpenShop(this.itemId, this.data.id);
                }
                break;
            }
            case 6: {
                this.done = true;
                if (this.data != null) {
                    CommandSender.getInstance().sendOpenShopWithType(this.itemId, this.data.id, (byte) 12);
                }
                break;
            }
            case 7: {
                this.done = true;
                if (this.data != null) {
                    CommandSender.getInstance().sendOpenShopWithType(this.itemId, this.data.id, (byte) 11);
                }
                break;
            }
            case 8: {
                this.done = true;
                if (this.data != null) {
                    // itemId is narrowed to a byte here and in case 9, so values outside -128..127
                    // wrap.
                    byte by = (byte) this.itemId;
                    CommandSender.getInstance().sendRemoveInventoryItem(by, this.data.type, this.data.subId);
                }
                break;
            }
            case 9: {
                this.done = true;
                if (this.data != null) {
                    byte by = (byte) this.itemId;
                    CommandSender.getInstance().sendUseItem(by, this.data.type, this.data.subId);
                }
                break;
            }
            case 10: {
                this.done = true;
                byte by = (byte) 4;
                CommandSender.getInstance().sendQuest(by, this.itemId);
                break;
            }
            case 11: {
                CommandSender.getInstance().sendNotifyMessage((byte) 6, this.itemId, (byte) 0);
                this.done = true;
                break;
            }
            case 12: {
                CommandSender.getInstance().sendNotifyMessage((byte) 6, this.itemId, (byte) 1);
                this.done = true;
            }
        }
        // Runs after every case, including action types that no case matches.
        super.onPointerDrag(n, n2);
    }
}
