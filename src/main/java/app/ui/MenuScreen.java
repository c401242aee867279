/*
 * Runs a box in two modes: a vertical menu of cloned widgets, or a text panel with a typewriter
 * body and buttons for paged dialogue, option lists and server popups. Each opener calls reset,
 * then fills items and geometry, sets selectedIndex and ready, calls resetInput and registers this
 * as the touch handler (openMenu does all this only for a non-empty list). handleInput moves the
 * selection and closes on an outside touch; tick drives text, clicks, scrolling and sliding;
 * paint2 draws by mode. Chosen widgets go through activate, and onPointerDrag maps action codes to
 * closing, paging and server commands.
 */
package app.ui;

import app.battle.GameHud;
import app.battle.GameScreen;
import app.dialog.ScrollController;
import app.dialog.TypewriterText;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.util.Font;
import app.util.Graphics;
import app.util.ObjectList;
import app.util.SoundManager;
import game.entity.GameCharacter;
import game.entity.Player;

public class MenuScreen extends HudOverlay {
    /**
     * Static, so every instance shares it; it picks the branch that handleInput, tick and paint2
     * take.
     */
    public static byte mode;
    public static final byte MODE_MENU = 0;
    public static final byte MODE_TEXT = 1;
    /**
     * Static copy of the id given to the text-mode openers, set together with menuId.
     */
    public static int currentId;
    /**
     * Action type 1, which reaches onPointerDrag case 1 and closes the box; reset rebuilds it
     * before every open.
     */
    public Widget cancelItem;
    /**
     * Action type 2, which reaches onPointerDrag case 2; reset rebuilds it too.
     */
    public Widget confirmItem;
    public int width;
    public int left;
    public int top;
    public int lineHeight;
    public ObjectList items = new ObjectList("menuItems");
    /**
     * -1 means nothing is selected; every index read is guarded by a range check.
     */
    public int selectedIndex;
    public int rowHeight;
    int lastSelected;
    String title = "";
    public int menuId;
    public short code;
    byte itemType;
    /**
     * Counted down by one on each handleInput call that gets past the input checks; tick sets it
     * to 5 after a delayed activation.
     */
    public byte cooldown = 0;
    public int spacing;
    public int scrollX;
    /**
     * Created only when overflow is positive, and every use in this class sits behind an overflow
     * > 0 test.
     */
    public ScrollController scroller;
    /**
     * Pixels by which content exceeds the visible area: vertical in menu mode, horizontal in
     * openPopup, 0 in the other text openers.
     */
    public int overflow;
    public int contentLeft;
    public int contentTop;
    int lastRow;
    public int itemHeight;
    public int contentWidth;
    public int itemGap;
    int rowCount;
    /**
     * openMenu stores here how many rows fit on screen, openPopup how many buttons fit across, and
     * the other text openers 0.
     */
    public int columns;
    /**
     * Pages cut from openTextPage's text at each '>'; pageIndex points into it and turnPage moves
     * it.
     */
    public String[] pages = null;
    public TypewriterText textBox;
    /**
     * Grows or shrinks by height per tick while swipeState is non-zero, bounded by 0 and width.
     */
    int slideOffset;
    public int height;
    /**
     * Top edge the box is drawn at; tick eases it towards top when it is below.
     */
    public int baseTop;
    public int cursorTop;
    public int cursorLeft;
    public int scrollLimit;
    public int rowOffset;
    int extra;
    /**
     * Anchor read by layoutByAnchor; -1 also switches menu-mode navigation to keys 2 and 0.
     */
    public int alignment;
    private int holdTicks;
    private int repeatTicks;
    private boolean repeating;
    private boolean pressed;
    private int closeDelay;
    private int idleTicks5;
    /**
     * While false, handleInput returns at once; close clears it for the active menu screen.
     */
    public boolean acceptingInput;
    byte swipeState = 0;
    public static boolean busy = false;
    public static final byte ACTION_ITEM = 100;
    int pageIndex = 0;
    private int[] keyStates = new int[3];
    int defaultColumns = 2;
    int margin = 10;
    public static boolean enabled = true;
    public static boolean ready = true;
    public static GameCharacter owner = null;
    /**
     * Title wrapped to the box width; the openers use only its line count, to size the box.
     */
    String[] wrappedLines;

    /**
     * Returns to a blank menu before every open: fresh cancel and confirm widgets, no text box or
     * right panel, no scroll, no items. ready goes false here and is set true only when an opener
     * finishes, so tick and paint2 skip a half-built box.
     */
    public void reset() {
        if (GameScreen.player != null) {
            GameScreen.player.resetMotion();
        }
        this.cancelItem = new Widget(Strings.CLOSE, 1, this);
        this.confirmItem = new Widget(Strings.OK, 2, this);
        ready = false;
        this.closeDelay = 0;
        this.textBox = null;
        this.rightPanel = null;
        this.scrollX = 0;
        busy = false;
        // Start on the first item when GameManager.canShowMenu returns true, otherwise with no
        // selection (-1); each opener repeats this choice after building its items.
        if (GameManager.canShowMenu()) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = -1;
        }
        this.items.clear();
    }

    /**
     * Fills items with new widgets copied from the given ones, so later layout writes go to the
     * copies rather than to the caller's widgets. With a null or empty list only reset runs, so
     * ready stays false and no touch handler is set.
     */
    public void openMenu(ObjectList itemList, int anchor, String title, boolean drawFrames) {
        this.reset();
        mode = MODE_MENU;
        this.title = title;
        this.alignment = anchor;
        if (itemList != null && itemList.size() != 0) {
            // Width starts at a third of the screen width and grows to the widest source widget;
            // itemHeight likewise starts at the line height and grows to the tallest.
            this.width = GameManager.screenWidth / 3;
            this.itemHeight = GameManager.lineHeight;
            for (int i = 0; i < itemList.size(); i++) {
                Widget src = (Widget) itemList.get(i);
                Widget clone = new Widget(src.label, src.actionType, src.actionArg, src.dispatcher);
                if (src.sprite != null) {
                    clone.configureSprite(src.sprite, src.frameCount, src.baseFrame, src.alignment, src.padding, src.iconMode, src.plainIcon);
                }
                if (this.width < src.width) {
                    this.width = src.width;
                }
                if (this.itemHeight < src.height) {
                    this.itemHeight = src.height;
                }
                this.items.add(clone);
            }
            // Adds 50 px of side padding, which contentWidth takes back off later.
            this.width += 50;
            Widget closed = null;
            // On small screens the close widget stays out of items and is later drawn as an icon
            // in rightPanel, so keys cannot move onto it; otherwise it becomes the last row.
            if (GameManager.smallScreen) {
                closed = this.cancelItem;
            } else {
                this.items.add(this.cancelItem);
            }
            this.acceptingInput = true;
            this.itemGap = 5;
            this.rowHeight = GameManager.lineHeight;
            // Rows that fit in three quarters of the screen, minus one: a 320 px screen with 20 px
            // lines gives 240 / 20 - 1 = 11.
            this.columns = (GameManager.screenHeight / 4 * 3) / this.rowHeight - 1;
            this.lineHeight = GameManager.lineHeight;
            // maxWidth starts at the screen width and rises to any label width plus 50, so width
            // is cut only when it is wider than both; the floor of 150 is applied after the cut.
            int maxWidth = GameManager.screenWidth;
            for (int i = 0; i < this.items.size(); i++) {
                Widget w = (Widget) this.items.get(i);
                int needed = Font.FontMetrics.stringWidth(w.label) + 50;
                if (needed > maxWidth) {
                    maxWidth = needed;
                }
            }
            if (this.width > maxWidth) {
                this.width = maxWidth;
            }
            if (this.width < 150) {
                this.width = 150;
            }
            // The content column is 50 px narrower than the box and centred in it: width 200 gives
            // contentWidth 150 and contentLeft = left + 100 - 75 = left + 25.
            this.contentWidth = this.width - 50;
            // With 15 items, 11 visible rows, 20 px items and 5 px gaps: height = 11 * 25 + 25 + 2
            // = 302 and overflow = 4 * 25 = 100 px of vertical scroll.
            if (this.items.size() > this.columns) {
                this.height = this.columns * (this.itemHeight + this.itemGap) + (GameManager.lineHeight + 5) + 2;
                this.overflow = (this.items.size() - this.columns) * (this.itemHeight + this.itemGap);
            } else {
                this.height = GameManager.lineHeight + 5 + this.items.size() * (this.itemHeight + this.itemGap) + 2;
                this.overflow = 0;
            }
            // left and top come from alignment; baseTop starts equal to top, so tick does not
            // slide this box.
            this.layoutByAnchor();
            this.baseTop = this.top;
            if (this.overflow > 0) {
                // The scroll area starts below the title bar (lineHeight + 5) and spans the rest
                // of the box.
                this.scroller = new ScrollController(this.left, this.baseTop + (GameManager.lineHeight + 5), this.width, this.height - (GameManager.lineHeight + 5) - 2, 0, 0, this.overflow, true);
            }
            if (closed != null) {
                // Puts the close icon near the top-right corner of the box, inside the title band.
                closed.configureSpriteWithText(this.left + this.width - 11, this.top - this.lineHeight + GameManager.lineHeight / 2 + 1 + 3, "", GameHud.hudTarget, 2, 0);
                this.rightPanel = closed;
            }
            this.contentLeft = this.left + this.width / 2 - this.contentWidth / 2;
            this.contentTop = this.baseTop + GameManager.lineHeight + 7;
            // Runs after contentLeft and contentTop are set, since layoutItems places rows from
            // them.
            this.layoutItems(this.contentWidth, this.itemHeight, drawFrames);
            if (GameManager.canShowMenu()) {
                this.selectedIndex = 0;
            } else {
                this.selectedIndex = -1;
            }
            ready = true;
            this.resetInput();
            // Runs last, once layout and selection are ready.
            GameManager.setTouchHandler(GameManager.menuScreen);
        }
    }

    /**
     * Stacks the rows downwards from contentTop, one itemGap + height apart: with 20 px rows and 5
     * px gaps row 2 starts 50 px below row 0. The first row is marked hovered only when
     * GameManager.canShowMenu returns true.
     */
    private void layoutItems(int width, int height, boolean drawFrames) {
        int count = this.items.size();
        for (int i = 0; i < count; i++) {
            Widget item = (Widget) this.items.get(i);
            item.configureText(this.contentLeft, this.contentTop + (this.itemGap + height) * i, width, height, item.label);
            item.setFramed(drawFrames);
            if (GameManager.canShowMenu() && i == 0) {
                item.hovered = true;
            }
        }
    }

    /**
     * Opens paged dialogue: the text is cut at '>' into pages, the first page becomes the title,
     * and a TypewriterText plays it inside the box.
     */
    public void openTextPage(String text, int generalId, byte npcType, int align) {
        this.reset();
        mode = MODE_TEXT;
        this.pages = Font.split(text, ">");
        this.pageIndex = 0;
        this.title = this.pages[this.pageIndex];
        this.menuId = generalId;
        currentId = generalId;
        this.itemType = npcType;
        this.extra = align;
        this.acceptingInput = true;
        this.rowHeight = GameManager.lineHeight;
        if (GameManager.smallScreen) {
            this.rowHeight = 32;
        }
        this.columns = 0;
        // Box width is the screen width less 10, capped at 300; text wraps 20 px narrower to leave
        // a 10 px margin on each side.
        this.width = GameManager.screenWidth - 10;
        if (this.width > 300) {
            this.width = 300;
        }
        this.wrappedLines = Font.FontMetrics.wrapText(this.title, this.width - 20);
        this.lineHeight = GameManager.lineHeight;
        int rows = this.wrappedLines.length;
        // At least two text rows, plus two more: 3 wrapped lines, 20 px lines and 30 px buttons
        // give (3 + 2) * 20 + 30 + 10 = 140 px.
        if (rows < 2) {
            rows = 2;
        }
        int rows2 = rows + 2;
        this.height = rows2 * GameManager.lineHeight + Widget.defaultHeight +  10;
        this.overflow = 0;
        this.left = GameManager.halfWidth - this.width / 2;
        // Sits 10 px above the bottom of the screen, centred across.
        this.top = GameManager.screenHeight - this.height - 10;
        this.baseTop = this.top;
        this.textBox = new TypewriterText();
        this.textBox.start(this.title, 0, this.left + 10, this.top + 10 + GameManager.lineHeight, this.width - 20, Font.FontMetrics);
        // Action type 4 sends a press to onPointerDrag case 4, which calls turnPage(1); the button
        // sits 10 px inside the bottom-right corner.
        Widget nextBtn = new Widget(Strings.NEXT + " >>", 4, this);
        nextBtn.configureText(this.left + this.width - Widget.defaultWidth - 10, this.top + this.height - Widget.defaultHeight - 10, Widget.defaultWidth, Widget.defaultHeight, nextBtn.label);
        nextBtn.setBlinking(true);
        this.items.add(nextBtn);
        if (GameManager.canShowMenu()) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = -1;
        }
        ready = true;
        this.resetInput();
        GameManager.setTouchHandler(GameManager.menuScreen);
    }

    /**
     * Direction 1 goes forward and any other value goes back. Going forward past the last page
     * closes the box without a rebuild; going back from page 0 stays on page 0 and changes
     * nothing. Otherwise items is rebuilt from scratch and the typewriter restarts on the new
     * page.
     */
    private void turnPage(int direction) {
        if (direction == 1) {
            ++this.pageIndex;
            if (this.pageIndex > this.pages.length - 1) {
                this.close();
                return;
            }
        } else {
            --this.pageIndex;
            if (this.pageIndex < 0) {
                this.pageIndex = 0;
                return;
            }
        }
        this.title = this.pages[this.pageIndex];
        this.items = new ObjectList();
        String nextLabel = Strings.NEXT + " >>";
        // On the last page the forward button reads as close but keeps action 4, so pressing it
        // moves past the end and closes the box.
        if (this.pageIndex == this.pages.length - 1) {
            nextLabel = Strings.CLOSE;
        }
        Widget nextBtn = new Widget(nextLabel, 4, this);
        nextBtn.configureText(this.left + this.width - Widget.defaultWidth - 10, this.top + this.height - Widget.defaultHeight - 10, Widget.defaultWidth, Widget.defaultHeight, nextBtn.label);
        nextBtn.setBlinking(true);
        this.items.add(nextBtn);
        // From the second page on, a back button (action 5) sits one button width plus 10 px to
        // the left of the forward button.
        if (this.pageIndex > 0) {
            Widget prevBtn = new Widget("<<" + Strings.PREV, 5, this);
            prevBtn.configureText(this.left + this.width - (Widget.defaultWidth + 10) * 2, this.top + this.height - Widget.defaultHeight - 10, Widget.defaultWidth, Widget.defaultHeight, prevBtn.label);
            prevBtn.setBlinking(true);
            this.items.add(prevBtn);
        }
        this.textBox = new TypewriterText();
        this.textBox.start(this.title, 0, this.left + 10, this.top + 10 + GameManager.lineHeight, this.width - 20, Font.FontMetrics);
    }

    /**
     * Opens a text box whose buttons are the given widgets. The caller's list object itself
     * becomes items, so the layout below writes onto the caller's widgets and any cancel item is
     * added to that same list.
     */
    public void openList(ObjectList options, String title, int id, byte npcType, boolean showCancel, int alignment) {
        this.reset();
        mode = MODE_TEXT;
        this.title = title;
        this.menuId = id;
        currentId = id;
        this.itemType = npcType;
        this.extra = alignment;
        if (options == null || options.size() == 0) {
            this.items = new ObjectList("menuItems");
        } else {
            this.items = options;
        }
        this.acceptingInput = true;
        this.rowHeight = GameManager.lineHeight;
        if (GameManager.smallScreen) {
            this.rowHeight = 32;
        }
        this.columns = 0;
        this.width = GameManager.screenWidth - 10;
        if (this.width > 300) {
            this.width = 300;
        }
        this.wrappedLines = Font.FontMetrics.wrapText(this.title, this.width - 20);
        this.lineHeight = GameManager.lineHeight;
        int rows = this.wrappedLines.length;
        // The cancel item is added only when showCancel is false; rows is raised to at least 2
        // only when it is true.
        if (!showCancel) {
            this.items.add(this.cancelItem);
        } else if (rows < 2) {
            rows = 2;
        }
        int rows2 = rows + 2;
        this.height = rows2 * GameManager.lineHeight + Widget.defaultHeight + 10;
        this.overflow = 0;
        this.left = GameManager.halfWidth - this.width / 2;
        this.top = GameManager.screenHeight - this.height - 10;
        this.baseTop = this.top;
        this.textBox = new TypewriterText();
        this.textBox.start(this.title, 0, this.left + 10, this.top + 10 + GameManager.lineHeight, this.width - 20, Font.FontMetrics);
        // Every button gets the same bottom-right rectangle and blinks.
        for (int i = 0; i < this.items.size(); ++i) {
            Widget item = (Widget) this.items.get(i);
            item.configureText(this.left + this.width - Widget.defaultWidth - 10, this.top + this.height - Widget.defaultHeight - 10, Widget.defaultWidth, Widget.defaultHeight, item.label);
            item.setBlinking(true);
        }
        if (GameManager.canShowMenu()) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = -1;
        }
        ready = true;
        this.resetInput();
        GameManager.setTouchHandler(GameManager.menuScreen);
    }

    /**
     * Opens a popup with a row of buttons along its bottom edge. As in openList, the caller's list
     * becomes items and the cancel item is added to it. With useServerItems each button gets
     * action 3 and this as dispatcher, so a press reaches onPointerDrag case 3 and sends objectId
     * with that button's actionArg to the server.
     */
    public void openPopup(ObjectList options, String text, short objectId, int id, byte npcType, int alignment, boolean useServerItems, boolean showCancel) {
        this.reset();
        mode = MODE_TEXT;
        this.title = text;
        this.code = objectId;
        this.menuId = id;
        currentId = id;
        this.itemType = npcType;
        this.extra = alignment;
        if (options == null || options.size() == 0) {
            this.items = new ObjectList("menuItems");
        } else {
            this.items = options;
        }
        for (int i = 0; i < this.items.size(); ++i) {
            Widget item = (Widget) this.items.get(i);
            if (useServerItems) {
                item.actionType = 3;
                item.dispatcher = this;
            }
            // The first button starts hovered except on small screens.
            if (i == 0 && !GameManager.smallScreen) {
                item.hovered = true;
            }
        }
        this.acceptingInput = true;
        this.rowHeight = 30;
        this.columns = 0;
        // Width is the screen width less 5, capped at 240; lineHeight is fixed at 10 here and only
        // places the button row.
        this.width = GameManager.screenWidth - 5;
        if (this.width > 240) {
            this.width = 240;
        }
        this.wrappedLines = Font.FontMetrics.wrapText(text, this.width - 10);
        this.lineHeight = 10;
        int rows = this.wrappedLines.length;
        if (showCancel) {
            this.items.add(this.cancelItem);
        }
        int rows2 = rows + 2;
        // 4 wrapped lines at 20 px with 30 px buttons give (4 + 2) * 20 + 30 + 20 = 170 px; the
        // box then sits flush with the screen bottom.
        this.height = rows2 * GameManager.lineHeight + Widget.defaultHeight + 20;
        this.left = GameManager.halfWidth - this.width / 2;
        if (this.left < 1) {
            this.left = 1;
        }
        this.top = GameManager.screenHeight - this.height;
        this.contentWidth = 60;
        this.itemHeight = 30;
        this.itemGap = 10;
        // Buttons are 60 px wide with 10 px gaps, so a 240 px box fits 240 / 70 = 3 across.
        this.columns = this.width / (this.contentWidth + this.itemGap);
        if (this.items.size() <= this.columns) {
            // Centres the row: 2 buttons give contentLeft = left + 120 + 5 - 2 * 35 = left + 55,
            // and the 130 px row ends at left + 185, centred on left + 120.
            this.contentLeft = this.left + this.width / 2 + this.itemGap / 2 - this.items.size() * ((this.contentWidth + this.itemGap) / 2);
            this.overflow = 0;
        } else {
            this.contentLeft = this.left + 10;
            // 5 buttons need 5 * 70 = 350 px against 220 visible, so overflow is 130 px of
            // horizontal scroll, starting 10 px inside the left edge.
            this.overflow = this.items.size() * (this.contentWidth + this.itemGap) - (this.width - 20);
            this.scroller = new ScrollController(this.left + 10, this.top, this.width - 20, this.height, 0, 0, this.overflow, true);
        }
        // The button row sits itemHeight + lineHeight (40 px) above the bottom of the box.
        this.contentTop = this.top + this.height - this.itemHeight - this.lineHeight;
        this.baseTop = this.top;
        this.textBox = new TypewriterText();
        this.textBox.start(this.title, 0, this.left + 5, this.top + 5 + GameManager.lineHeight, this.width - 10, Font.FontMetrics);
        this.layoutRow(this.contentWidth, this.itemHeight);
        if (GameManager.canShowMenu()) {
            this.selectedIndex = 0;
        } else {
            this.selectedIndex = -1;
        }
        ready = true;
        this.resetInput();
        GameManager.setTouchHandler(GameManager.menuScreen);
    }

    /**
     * Clears key state, hold and repeat counters, the close delay and the swipe state; each opener
     * calls it last, once the box is built.
     */
    public void resetInput() {
        int j = 0;
        while (j < this.keyStates.length) {
            this.keyStates[j] = 0;
            ++j;
        }
        this.holdTicks = 0;
        this.repeatTicks = 0;
        this.repeating = false;
        this.pressed = false;
        this.closeDelay = 0;
        this.idleTicks5 = 0;
        this.swipeState = 0;
        // The tap that opened this menu (a row of the menu before it) is not a tap outside it.
        GameManager.touchClicked[0] = false;
        if (GameScreen.player != null) {
            GameScreen.player.resetMotion();
        }
    }

    /**
     * Lays the buttons out left to right, contentWidth + itemGap apart (70 px with openPopup's
     * values), all at contentTop.
     */
    public void layoutRow(int width, int height) {
        int count = this.items.size();
        for (int i = 0; i < count; ++i) {
            Widget item = (Widget) this.items.get(i);
            item.configureText(this.contentLeft + (this.contentWidth + this.itemGap) * i, this.contentTop, width, height, item.label);
            if (GameManager.canShowMenu() && i == 0) {
                item.hovered = true;
            }
        }
    }

    /**
     * 0 is bottom-left, 1 bottom-right, 2 and 4 centred, 3 top-left at (2, 2). The bottom anchors
     * leave a line of space below the box, which small screens give back. Any other value, such as
     * -1, leaves left and top unchanged.
     */
    public void layoutByAnchor() {
        switch (this.alignment) {
            case 0: {
                this.left = 2;
                this.top = GameManager.screenHeight - GameManager.lineHeight - this.height - 2;
                if (GameManager.smallScreen) {
                    this.top += GameManager.lineHeight;
                    break;
                }
                break;
            }
            case 1: {
                this.left = GameManager.screenWidth - this.width - 2;
                this.top = GameManager.screenHeight - GameManager.lineHeight - this.height - 2;
                if (GameManager.smallScreen) {
                    this.top += GameManager.lineHeight;
                    break;
                }
                break;
            }
            case 2:
            case 4: {
                this.left = GameManager.halfWidth - this.width / 2;
                // With a 320 px screen, a 140 px box and 20 px rows and lines: 160 - 70 - 2 + 10 +
                // 6 - 10 = 94.
                this.top = GameManager.screenHeight / 2 - this.height / 2 - 2 + this.rowHeight / 2 + 6 - GameManager.lineHeight / 2;
                break;
            }
            case 3: {
                this.left = 2;
                this.top = 2;
                break;
            }
        }
    }

    @Override
    public void onPointerDrag(int touchType, int x) {
        switch (touchType) {
            case 0: {
                this.acceptingInput = false;
                // Stops input before acting, so the selection cannot move while the action runs.
                this.activate((Widget) this.items.get(this.selectedIndex));
                break;
            }
            case 1: {
                this.close();
                break;
            }
            case 2: {
                this.close();
                ObjectList list = new ObjectList("menuItems");
                for (int i = 0; i < Player.questList.size(); ++i) {
                    Quest q = (Quest) Player.questList.get(i);
                    if (q.targetId != this.menuId && q.secondaryId != this.menuId) continue;
                    list.add(q);
                }
                break;
            }
            case 3: {
                // The byte cast keeps only the low 8 bits of x, so option indexes from 128 up
                // arrive negative.
                CommandSender.getInstance().sendNpcOption(this.code, (byte) x, (byte) 1);
                this.acceptingInput = false;
                GameManager.touchClicked[0] = false;
                break;
            }
            case 4: {
                this.turnPage(1);
                break;
            }
            case 5: {
                this.turnPage(0);
                break;
            }
            case 100: {
                // code is likewise cut to a byte before sending, and the box closes after the
                // request.
                CommandSender.getInstance().sendListGlobalPlayerDialog((byte) this.code, (byte) x);
                this.close();
            }
        }
        super.onPointerDrag(touchType, x);
    }

    /**
     * Does nothing while the menu is globally disabled or this box no longer takes input.
     */
    public void handleInput() {
        if (!enabled) {
            return;
        }
        if (!this.acceptingInput) {
            return;
        }
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        if (mode == MODE_TEXT) {
            // In text mode keys 2 and 1 step back and keys 0 and 3 step forward, held at the first
            // and last item rather than wrapping; the action key activates the selection only when
            // it is in range.
            if (GameManager.isDirectionPressed(2) || GameManager.isDirectionPressed(1)) {
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = 0;
                }
                GameManager.clearDirectionKey(2);
                GameManager.clearDirectionKey(1);
            } else if (GameManager.isDirectionPressed(0) || GameManager.isDirectionPressed(3)) {
                ++this.selectedIndex;
                if (this.selectedIndex > this.items.size() - 1) {
                    this.selectedIndex = this.items.size() - 1;
                }
                GameManager.clearDirectionKey(0);
                GameManager.clearDirectionKey(3);
            } else if (GameManager.isActionKeyHeld()) {
                if (this.selectedIndex < this.items.size() && this.selectedIndex >= 0) {
                    ((Widget) this.items.get(this.selectedIndex)).activate();
                }
                GameManager.clearActionKey();
            }
            // Horizontal dragging moves the scroller, and every button is shifted by its position.
            if (this.overflow > 0) {
                this.scroller.handleHorizontalDrag();
                for (int i = 0; i < this.items.size(); ++i) {
                    ((Widget) this.items.get(i)).setOffsetX(this.scroller.position);
                }
            }
            this.selectedIndex = clampIndex(this.selectedIndex, this.items.size() - 1, false);
        } else if (mode == MODE_MENU) {
            // In menu mode stepping wraps around: forward from the last item goes to 0 and back
            // from 0 goes to the last. Anchor -1 uses keys 2 and 0, other anchors keys 1 and 3.
            if (this.alignment == -1) {
                if (GameManager.isDirectionPressed(2)) {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.items.size() - 1;
                    }
                    GameManager.clearDirectionKey(2);
                } else if (GameManager.isDirectionPressed(0)) {
                    ++this.selectedIndex;
                    if (this.selectedIndex > this.items.size() - 1) {
                        this.selectedIndex = 0;
                    }
                    GameManager.clearDirectionKey(0);
                } else if (GameManager.isActionKeyHeld()) {
                    if (this.selectedIndex < this.items.size() && this.selectedIndex >= 0) {
                        ((Widget) this.items.get(this.selectedIndex)).activate();
                    }
                    GameManager.clearActionKey();
                }
            } else {
                if (GameManager.isDirectionPressed(1)) {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.items.size() - 1;
                    }
                    GameManager.clearDirectionKey(1);
                } else if (GameManager.isDirectionPressed(3)) {
                    ++this.selectedIndex;
                    if (this.selectedIndex > this.items.size() - 1) {
                        this.selectedIndex = 0;
                    }
                    GameManager.clearDirectionKey(3);
                } else if (GameManager.isActionKeyHeld()) {
                    if (this.selectedIndex < this.items.size() && this.selectedIndex >= 0) {
                        ((Widget) this.items.get(this.selectedIndex)).activate();
                    }
                    GameManager.clearActionKey();
                }
                // Vertical dragging scrolls the rows, and each row is shifted by the scroller
                // position.
                if (this.overflow > 0) {
                    this.scroller.handleVerticalDrag();
                    for (int i = 0; i < this.items.size(); ++i) {
                        ((Widget) this.items.get(i)).setOffsetY(this.scroller.position);
                    }
                }
            }
        }
        // a touch outside the menu box closes it
        if (mode == MODE_MENU && GameManager.touchClicked[0] && GameManager.menuScreen == this && !GameManager.isPointInRect(this.left - 5, this.baseTop - 5 - this.lineHeight, this.width + 10, this.height + 10 + this.lineHeight, 0)) {
            this.close();
        }
        // Marks the selection hovered again on each call, except on small screens.
        if (!GameManager.smallScreen && this.selectedIndex < this.items.size() && this.selectedIndex >= 0) {
            ((Widget) this.items.get(this.selectedIndex)).hovered = true;
        }
        super.handleKeys();
    }

    /**
     * Draws nothing but the camera clip until an opener has set ready.
     */
    public void paint2(Graphics g) {
        int i = 0;
        GameManager.applyCameraClip(g);
        if (!ready) {
            return;
        }
        if (mode == MODE_TEXT) {
            this.paintContent(g);
        } else if (mode == MODE_MENU) {
            // Draws the frame, the centred title and a one-pixel divider 16 px below the top. When
            // rows overflow, drawing is clipped to the area below the title and shifted up by the
            // scroll position.
            this.drawRoundedBox(g, this.left, this.baseTop, this.width, this.height, false);
            Font.TextRenderer.drawString(g, this.title, this.left + this.width / 2, this.baseTop + 4, 2);
            g.setColor(-789515);
            g.fillRect(this.left, this.baseTop + 16, this.width - 1, 1);
            if (this.overflow > 0) {
                g.clipRect(this.left, this.baseTop + (GameManager.lineHeight + 5), this.width, this.height - (GameManager.lineHeight + 5) - 2);
                g.translate(0, -this.scroller.position);
            }
            while (i < this.items.size()) {
                Widget item = (Widget) this.items.get(i);
                if (this.selectedIndex == i) {
                }
                item.render(g, item.posX, item.posY);
                ++i;
            }
            GameManager.applyCameraClip(g);
        }
    }

    /**
     * Draws the frame, then looks up the speaker by menuId and itemType; when no speaker is found
     * it stops there, so neither the text nor the buttons are drawn.
     */
    private void paintContent(Graphics g) {
        int x = this.left + 5;
        int y = this.top + GameManager.lineHeight;
        this.drawRoundedBox(g, this.left, this.top, this.width, this.height, true);
        GameCharacter info = GameCharacter.findActor(this.menuId, this.itemType);
        if (info == null) {
            return;
        }
        info.paintOverlay(g, this.left + 5, this.top);
        this.drawShadowText(g, info.name, x, y, 0);
        if (this.textBox != null) {
            // extra holds the alignment value passed to the opener.
            this.textBox.drawAligned(g, this.extra);
        }
        GameManager.applyCameraClip(g);
        // The button row is clipped to the box less 10 px on each side and shifted left by the
        // scroll position.
        if (this.overflow > 0) {
            g.clipRect(this.left + 10, this.top, this.width - 20, this.height);
            g.translate(-this.scroller.position, 0);
        }
        int i = 0;
        while (i < this.items.size()) {
            Widget item = (Widget) this.items.get(i);
            item.render(g, item.posX, item.posY);
            ++i;
        }
    }

    /**
     * Stops input only when this is the active menu screen; the touch flags are cleared in every
     * case. ready and mode stay as they are.
     */
    public void close() {
        if (this == GameManager.menuScreen) {
            this.acceptingInput = false;
        }
        GameManager.touchClicked[0] = false;
        GameManager.touchDragged[0] = false;
    }

    public void tick() {
        // A positive swipeState slides slideOffset up by height per tick until it reaches width; a
        // negative one slides it down to 0 and then closes the box.
        if (this.swipeState > 0) {
            ++this.swipeState;
            if (this.slideOffset < this.width) {
                this.slideOffset += this.height;
                if (this.slideOffset >= this.width) {
                    this.slideOffset = this.width;
                    this.swipeState = 0;
                }
            }
        } else if (this.swipeState < 0) {
            --this.swipeState;
            if (this.slideOffset > 0) {
                this.slideOffset -= this.height;
                if (this.slideOffset <= 0) {
                    this.slideOffset = 0;
                    this.swipeState = 0;
                    this.close();
                }
            }
        }
        if (!ready) {
            return;
        }
        // Text mode advances the typewriter before checking buttons for clicks.
        if (mode == MODE_TEXT) {
            if (this.textBox != null) {
                this.textBox.tick();
            }
            for (int i = 0; i < this.items.size(); ++i) {
                ((Widget) this.items.get(i)).checkClick();
            }
            if (this.overflow > 0) {
                this.scroller.updateAnimation();
            }
        } else if (mode == MODE_MENU) {
            for (int i = 0; i < this.items.size(); ++i) {
                ((Widget) this.items.get(i)).checkClick();
            }
            if (this.overflow > 0) {
                this.scroller.updateAnimation();
            }
        }
        // slide the box up towards its target position
        if (this.baseTop > this.top) {
            // Closes half the gap each tick, at least 1 px: a 40 px gap moves 20, 10, 5, 2, 1, 1,
            // 1 and ends at 0.
            int diff = this.baseTop - this.top >> 1;
            if (diff < 1) {
                diff = 1;
            }
            this.baseTop -= diff;
        }
        // When a positive closeDelay counts down to zero, input stops and the selected item is
        // activated.
        if (this.closeDelay > 0 && --this.closeDelay == 0) {
            if (this == GameManager.menuScreen) {
                this.acceptingInput = false;
            } else {
                this.close();
            }
            // Afterwards the 5-tick cooldown and the key and touch resets keep the same press from
            // being read again.
            if (this.selectedIndex >= 0) {
                this.activate((Widget) this.items.get(this.selectedIndex));
                this.cooldown = 5;
                GameManager.resetKeyHeld();
                GameManager.resetTouchAll();
                GameManager.touchClicked[0] = false;
            }
        }
        super.updatePanels();
    }

    /**
     * A handler on the widget wins, then a dispatcher, then the game's current handler; a null
     * widget does nothing. Any activation clears the touch click and plays sound 39.
     */
    public void activate(Widget widget) {
        if (widget != null) {
            if (widget.handler != null) {
                widget.handler.run();
            } else if (widget.dispatcher != null) {
                widget.dispatcher.onPointerDrag(widget.actionType, widget.actionArg);
            } else {
                GameManager.currentHandler.onPointerUp(widget.actionType, widget.actionArg);
            }
            GameManager.touchClicked[0] = false;
            SoundManager.play(-1, -1, 39, SoundManager.defaultMode);
        }
    }

}
