/*
 * Shows a modal message box with one of several layouts, chosen by the inherited selectedIndex: a
 * command list (0), a text or waiting indicator (1), a sell prompt (2), a vertical menu (3) and a
 * timed notice (5). Each setup method wraps the text, works out the box geometry in the inherited
 * margin and item fields, and places Widget buttons through layoutCommands or
 * layoutCommandsVertical. Only the setup methods fill labels, so one of them must run before
 * paint. Each tick, update handles touches, then keys, then the waiting timeout and the notice
 * expiry, then effects. Button ids come back through onPointerDown and onPointerDrag, which end by
 * calling releaseDialog.
 */
package app.dialog;

import app.util.Font;
import app.util.Graphics;
import app.util.ObjectList;
import app.util.MathUtil;
import app.ui.HudOverlay;
import app.ui.ImageBank;
import app.ui.Interpolator;
import app.ui.SlotSet;
import app.ui.SpriteSheet;
import app.ui.Strings;
import app.game.GameManager;
import app.battle.GameScreen;
import app.packet.Account;
import app.protocol2.CommandSender;
import game.effect.BattleEffect;
import game.effect.SpellEffect;
import game.entity.GameItem2;

public class MsgDialog extends ScrollSettings {
	public static final byte STATE_NONE = -1;

	public static final byte ALIGN_LEFT = 0;

	public static final byte KEY_UP_FLAG = 1;

	public static final byte ALIGN_CENTER = 1;

	public static final byte TYPE_INFO = 0;

	public static final byte ALIGN_RIGHT = 1;

	public static final byte TYPE_MENU = 2;

	public static final byte TYPE_SELL = 3;

	public static final byte TYPE_UPDATE = 4;

	public static final byte TYPE_CONFIRM = 5;

	String emptyText = "";

	/**
	 * Counts update ticks while in mode 1. It drives the waiting timeout and, when arrows are
	 * disabled, the tile strip frame.
	 */
	int animTicks = 0;

	boolean hasCloseKey = false;

	boolean confirmPending = false;

	Interpolator commandRenderer;

	int dialogFlags;

	/**
	 * Holds the buttons in display order. Layout writes their positions, and selectedIndex2
	 * indexes into it for key focus.
	 */
	ObjectList commandList;

	/**
	 * Activated by key 13 in handleKeys. Without an added OK button it can be the list's last
	 * widget, or stay the constructor's default.
	 */
	Widget okCommand;

	Widget cancelCommand;

	/**
	 * In mode 5, this widget is activated on expiry instead of releasing the dialog.
	 */
	Widget closeListener;

	/**
	 * Clock value taken in setupWithCommands. Both the expiry test and the countdown text measure
	 * from it.
	 */
	long openTime;

	byte menuType;

	int focusIndex = 0;

	int selectionStart;

	int selectionEnd;

	int rowCount = 0;

	Font fontRenderer;

	public static int instanceCount;

	public int boxX;

	public int boxY;

	public int itemWidth2;

	public int itemHeight2;

	public int itemGap;

	/**
	 * Interval from setupWithCommands, in seconds, since update compares openTime plus
	 * interval*1000 with millisecond time. With 0 or less no countdown line is drawn, and the
	 * notice closes as soon as the clock passes openTime.
	 */
	int sellTimer;

	/**
	 * Created only when setupWithCommands or setupWithList gets more than three buttons. paint,
	 * update and updatePanels use it whenever there are more than three buttons outside mode 3.
	 */
	public ScrollController scrollPane;

	byte sellKind;

	public ScrollController listScroll;

	public ObjectList effectList;

	/**
	 * Index of the key-focused button. handleKeys moves it and clamps it to the command list.
	 */
	public int selectedIndex2;

	GameItem2 sellItem;

	int textOffset;

	/**
	 * Static, so one value is shared by all instances. Every setup sets it to 10.
	 */
	public static int padding;

	int textX;

	int textY;

	int heroX;

	public static SpriteSheet sharedImage;

	int arrowLeft;

	int arrowRight;

	/**
	 * Distance each arrow is pushed from centre. updateAnimation keeps it in 0..10.
	 */
	int arrowOffset;

	int arrowTicks;

	/**
	 * Flash frame counter. -1 means no flash is drawn this tick.
	 */
	int scrollStartY;

	/**
	 * flashBase falls by 1 and flashStep rises by 2 each tick, so their sum, scrollStartY, rises
	 * by 1. Example: captured at offset 6 as 6 and -6, giving 0, then 5 and -4 giving 1, and so
	 * on.
	 */
	int flashBase;

	int flashStep;

	boolean scrollUp;

	/**
	 * Latch so the flash start is captured only once per inward phase.
	 */
	boolean scrollDone;

	int scrollStep;

	/**
	 * Set when initAnimation throws. paintArrows then draws the tile strip, and setupText leaves
	 * out the extra 15 px of width.
	 */
	boolean animationsDisabled;

	SpriteSheet animationFrames;

	public int cursorIndex;

	MsgDialog parentDialog;

	String title;

	String body;

	int lineCount;

	/**
	 * Starts with an empty command list, so that setupText's clearCommands has a list to clear.
	 */
	public MsgDialog() {
		commandList = new ObjectList("MsgChat cmdList");
		okCommand = new Widget(Strings.OK, -1, this);
		cancelCommand = new Widget(Strings.CANCEL, 10, this);

		commandRenderer = new Interpolator();
		dialogFlags = 0;
		focusIndex = 0;
		rowCount = 0;
		fontRenderer = Font.FontMetrics;
		effectList = new ObjectList();
	}

	@Override
	public void onPointerDown(int actionType, int actionArg) {
		GameManager.resetKeyHeld();
		GameManager.resetTouchAll();

		// Id 0 also closes the UI handler. Any other id only releases the dialog.
		switch (actionType) {
		case 0:
			GameManager.uiHandler.close();
			releaseDialog();
			break;

		default:
			releaseDialog();
			break;
		}
	}

	/**
	 * Timed notice (mode 5). Example: screenWidth 240 gives 210, capped to 200; lineHeight 14, two
	 * lines, a timer and OK give marginTop 14*3+20+30 = 92.
	 */
	public void setupWithCommands(String text, int interval, Widget callback,
			boolean hasOk) {
		selectedIndex = 5;
		openTime = GameManager.lastTimeMillis;
		sellTimer = interval;
		closeListener = callback;
		commandList = new ObjectList("msgdialog setinfo");

		// Only when hasOk is set does the list get a button.
		if (hasOk) {
			okCommand = new Widget(Strings.OK, -1, this);
			commandList.add(okCommand);
			bottomPanel = okCommand;
		}

		marginLeft = GameManager.screenWidth - 30;
		if (marginLeft > 200) {
			marginLeft = 200;
		}
		itemGap = 10;
		itemWidth2 = 60;
		itemHeight2 = 30;
		padding = 10;
		int buttonCount = commandList.size();

		// Text wraps 10 px inside each side of the box.
		labels = fontRenderer.wrapText(text, marginLeft - 20);
		// The extra line for a positive interval is the row where paint shows the countdown.
		marginTop = GameManager.lineHeight
				* (labels.length + (sellTimer > 0 ? 1 : 0)) + padding * 2
				+ (commandList.size() > 0 ? itemHeight2 : 0);

		// Centres the box horizontally. With halfWidth 120 and width 200 the left edge is 20.
		itemWidth = GameManager.halfWidth - marginLeft / 2;
		itemHeight = GameManager.halfHeight
				- (Widget.defaultHeight + marginTop) / 2 - 5;

		// Centres the button row. With left edge 20, one button gives 20+100+5-35 = 90, so 90..150
		// around x 120. Two give 55, so the pair spans 55..185.
		boxX = itemWidth + marginLeft / 2 + itemGap / 2
				- commandList.size() * ((itemWidth2 + itemGap) / 2);

		if (commandList.size() <= 3) {
			boxX = itemWidth + marginLeft / 2 + itemGap / 2
					- commandList.size() * ((itemWidth2 + itemGap) / 2);
		} else {
			// More than three buttons start at the inner left edge and scroll. With 5 buttons the
			// range is 5*70-180 = 170 px.
			boxX = itemWidth + 10;
			int limit = commandList.size() * (itemWidth2 + itemGap)
					- (marginLeft - 20);
			scrollPane = new ScrollController(itemWidth + 10, itemHeight,
					marginLeft - 20, marginTop, 0, 0, limit, true);
		}

		// Puts the row inside the box's bottom edge, half the padding above it.
		boxY = itemHeight + marginTop - itemHeight2 - padding / 2;
		layoutCommands(itemWidth2, itemHeight2);
	}

	/**
	 * Command list (mode 0). When hasOk is set, the OK widget is appended to the caller's own
	 * list, not to a copy.
	 */
	public void setupWithList(String text, ObjectList commands, boolean hasOk) {
		selectedIndex = 0;
		if (commands != null) {
			commandList = commands;
		} else {
			commandList = new ObjectList("msgdialog setinfo");
		}
		if (hasOk) {
			okCommand = new Widget(Strings.OK, -1, this);
			commandList.add(okCommand);
			bottomPanel = okCommand;
		} else if (commandList.size() > 0) {
			// The connection dialogs have no OK: the back key does their last control.
			okCommand = (Widget) commandList.elementAt(commandList.size() - 1);
		}

		// With no buttons it only logs. Geometry and labels are left as they were.
		if (commandList.size() == 0) {
			GameManager.addLog("MsgDialog setinfo");

		} else {
			marginLeft = GameManager.screenWidth - 30;
			if (marginLeft > 200) {
				marginLeft = 200;
			}
			itemGap = 10;
			itemWidth2 = 60;
			itemHeight2 = 30;
			padding = 10;
			int buttonCount = commandList.size();

			labels = fontRenderer.wrapText(text, marginLeft - 20);
			marginTop = GameManager.lineHeight * labels.length + padding * 2
					+ itemHeight2;

			// Anchors the box to the bottom of the screen, above one widget height and a 5 px gap.
			itemWidth = GameManager.halfWidth - marginLeft / 2;
			itemHeight = GameManager.screenHeight - Widget.defaultHeight
					- marginTop - 5;

			boxX = itemWidth + marginLeft / 2 + itemGap / 2
					- commandList.size() * ((itemWidth2 + itemGap) / 2);

			if (commandList.size() <= 3) {
				boxX = itemWidth + marginLeft / 2 + itemGap / 2
						- commandList.size() * ((itemWidth2 + itemGap) / 2);
			} else {
				boxX = itemWidth + 10;
				int limit = commandList.size() * (itemWidth2 + itemGap)
						- (marginLeft - 20);
				scrollPane = new ScrollController(itemWidth + 10, itemHeight,
						marginLeft - 20, marginTop, 0, 0, limit, true);
			}

			boxY = itemHeight + marginTop - itemHeight2 - padding / 2;
			layoutCommands(itemWidth2, itemHeight2);

		}

	}

	/**
	 * Vertical menu (mode 3). The OK button is added only while input is not locked.
	 */
	public void setupMenu(String text, ObjectList commands) {
		selectedIndex = 3;
		if (commands != null) {
			commandList = commands;
		} else {
			commandList = new ObjectList("msgdialog setinfo_menu");
		}

		if (!GameManager.inputLocked) {
			okCommand = new Widget(Strings.OK, -1, this);
			commandList.add(okCommand);
			bottomPanel = okCommand;
		}

		int buttonCount = commandList.size();

		if (buttonCount == 0) {
			GameManager.addLog("MsgDialog setinfo_menu");

		} else {

			// marginLeft is only ever raised here, so a width left by an earlier setup on this
			// instance acts as a floor. The widths that follow are each text width plus 35, at
			// least 120.
			if (marginLeft < Font.FontMetrics.stringWidth(text) + 35) {
				marginLeft = Font.FontMetrics.stringWidth(text) + 35;
			}

			int maxWidth = 120;

			for (int i2 = 0; i2 < commandList.size(); i2++) {
				Widget box = (Widget) commandList.get(i2);
				int w2 = Font.FontMetrics.stringWidth(box.label) + 35;
				if (w2 > maxWidth)
					maxWidth = w2;
			}

			if (marginLeft < maxWidth) {
				marginLeft = maxWidth;
			}

			// Capped at the screen width after all the raises.
			if (marginLeft > GameManager.screenWidth) {
				marginLeft = GameManager.screenWidth;
			}

			itemGap = 5;
			// Buttons fill the box width minus 5 px on each side, in a column spaced by 5.
			itemWidth2 = marginLeft - 10;
			itemHeight2 = Widget.defaultHeight;
			padding = 10;

			labels = fontRenderer.wrapText(text, marginLeft - 20);
			// Reserves one text line plus one row per button. Example: lineHeight 14,
			// defaultHeight 20, three buttons gives 19+75 = 94.
			marginTop = GameManager.lineHeight + 5 + commandList.size()
					* (itemHeight2 + itemGap);

			itemWidth = GameManager.halfWidth - marginLeft / 2;
			itemHeight = GameManager.halfHeight - marginTop / 2 - 5;

			boxX = itemWidth + marginLeft / 2 - itemWidth2 / 2;

			boxY = itemHeight + GameManager.lineHeight + 5;

			layoutCommandsVertical(itemWidth2, itemHeight2);

		}
	}

	/**
	 * Text or waiting box (mode 1). The arrow animation starts fresh on each call.
	 */
	public void setupText(String text, boolean hasButton) {
		// Also clears the panel links and resets the player state.
		clearCommands();
		selectedIndex = 1;
		initAnimation();

		if (hasButton) {
			okCommand = new Widget(Strings.OK, -1, this);
			commandList.add(okCommand);
			bottomPanel = okCommand;

			marginLeft = GameManager.screenWidth - 30;
			if (marginLeft > 200) {
				marginLeft = 200;
			}
			itemGap = 10;
			itemWidth2 = 60;
			itemHeight2 = 30;
			padding = 10;

			labels = fontRenderer.wrapText(text, marginLeft - 20);
			marginTop = (commandList.size() > 0 ? itemHeight2 : 0)
					+ (GameManager.lineHeight * labels.length + padding * 2)
					+ HudOverlay.tileStrip.frameHeight;
			itemWidth = GameManager.halfWidth - marginLeft / 2;
			itemHeight = GameManager.screenHeight - Widget.defaultHeight
					* 2 - marginTop - 5;

			boxX = itemWidth + marginLeft / 2 + itemGap / 2
					- commandList.size() * ((itemWidth2 + itemGap) / 2);
			boxY = itemHeight + marginTop - itemHeight2 - padding / 2;
			layoutCommands(itemWidth2, itemHeight2);
		} else {
			// Without a button the box is a compact strip sized to a single text line plus one
			// tile frame.
			marginLeft = Font.FontMetrics.stringWidth(text)
					+ HudOverlay.tileStrip.frameWidth + 10;
			if (!animationsDisabled) {
				marginLeft += 15;
			}
			marginTop = HudOverlay.tileStrip.frameHeight;
			// Places the strip at the top right, inset by getIPdx.
			itemWidth = GameManager.screenWidth - marginLeft - 5
					- GameManager.getIPdx();
			itemHeight = GameManager.getIPdx() + 5;

			labels = fontRenderer.wrapText(text, marginLeft);
		}

	}

	/**
	 * Sell prompt (mode 2) with Cancel (id -1) and Sell (id 1, carrying option).
	 */
	public void setupSellItem(String text, GameItem2 item, int option,
			byte settings) {
		selectedIndex = 2;
		sellKind = settings;

		commandList = new ObjectList("msgdialog set_SellIem_info");

		// This local widget replaces the field's Cancel in the list, and the field itself is left
		// unused here.
		Widget cancelCommand = new Widget(Strings.CANCEL, -1, this);
		commandList.add(cancelCommand);

		Widget sellCommand = new Widget(Strings.SELL, 1, option, this);
		commandList.add(sellCommand);
		sellItem = item;

		marginLeft = GameManager.screenWidth - 30;
		if (marginLeft > 200) {
			marginLeft = 200;
		}
		itemGap = 10;
		itemWidth2 = 60;
		itemHeight2 = 30;
		padding = 10;
		int buttonCount = commandList.size();

		labels = fontRenderer.wrapText(text, marginLeft - 20);
		marginTop = GameManager.lineHeight * labels.length + padding * 2;
		// Reserves one button row per pair, rounded up. Two buttons give ((2-1)/2+1) = 1 row.
		marginTop += ((buttonCount - 1) / 2 + 1) * itemHeight2;

		itemWidth = GameManager.halfWidth - marginLeft / 2;
		itemHeight = GameManager.screenHeight - Widget.defaultHeight * 2
				- marginTop - 5;

		boxX = itemWidth + marginLeft / 2 + itemGap / 2
				- commandList.size() * ((itemWidth2 + itemGap) / 2);
		boxY = itemHeight + marginTop - itemHeight2 - padding / 2;
		layoutCommands(itemWidth2, itemHeight2);
	}

	/**
	 * Lays the buttons out left to right. Spacing uses itemWidth2 plus itemGap, not the width
	 * argument, so callers pass itemWidth2.
	 */
	public void layoutCommands(int width, int height) {
		int count = this.commandList.size();
		for (int i = 0; i < count; i++) {
			Widget cmd = (Widget) commandList.get(i);
			cmd.configureText(boxX + (itemWidth2 + itemGap) * i,
					boxY, width,
					height, cmd.label);
			if (GameManager.canShowMenu()) {
				if (i == 0) {
					cmd.hovered = true;
				}
			}

		}

	}

	/**
	 * Stacks the buttons downward, one height plus itemGap apart.
	 */
	public void layoutCommandsVertical(int width, int height) {
		int count = this.commandList.size();
		for (int i = 0; i < count; i++) {
			Widget cmd = (Widget) commandList.get(i);
			cmd.configureText(boxX, boxY + (itemGap + height) * i,
					width, height, cmd.label);
			if (GameManager.canShowMenu()) {
				if (i == 0) {
					cmd.hovered = true;
				}
			}
		}

	}

	/**
	 * Nulls the inherited panel links so none of them points at a widget that is being removed.
	 */
	public void clearCommands() {
		leftPanel = null;
		rightPanel = null;
		bottomPanel = null;
		commandList.clear();

		if (GameScreen.player != null) {
			GameScreen.player.resetState();
		}
	}

	/**
	 * The mode picks the frame and where the text sits. Mode 4 and others draw only the buttons
	 * and effects.
	 */
	@Override
	public void paint(Graphics g) {
		GameManager.applyCameraClip(g);
		switch (selectedIndex) {
		case 0:
			HudOverlay.drawSlotFrame(g, itemWidth, itemHeight, marginLeft, marginTop,
					(byte) -1, 0, 0, true);
			for (int i = 0; i < labels.length; i++) {

				fontRenderer.drawAligned(g,
						labels[i],
						GameManager.screenWidth / 2,
						itemHeight
								+ padding / 2
								+ GameManager.lineHeight * i,
						2);
			}

			break;
		case 1:
			HudOverlay.drawSlotFrame(g, itemWidth, itemHeight, marginLeft, marginTop,
					(byte) -1, 0, 0, true);
			if (commandList.size() > 0) {
				for (int i = 0; i < labels.length; i++) {
					fontRenderer.drawAligned(g,
							labels[i],
							GameManager.screenWidth / 2,
							itemHeight
									+ padding / 2
									+ GameManager.lineHeight * i,
							2);
				}
				// The arrows go just below the last text line, at screen centre.
				paintArrows(g, GameManager.halfWidth,
						itemHeight + 20 + labels.length * GameManager.lineHeight);
				break;
			}
			// In the compact strip the text starts at the left edge, and the arrows sit near the
			// right end.
			for (int i = 0; i < labels.length; i++) {
				fontRenderer.drawAligned(g,
						labels[i],
						itemWidth + 2,
						itemHeight + 3 + GameManager.lineHeight * i,
						0);
			}
			paintArrows(g, itemWidth + marginLeft
					- HudOverlay.tileStrip.frameWidth + 7, itemHeight + 8);
			break;
		case 2:
			HudOverlay.drawSlotFrame(g, itemWidth, itemHeight, marginLeft, marginTop,
					(byte) -1, 0, 0, true);
			for (int i = 0; i < labels.length; i++) {
				fontRenderer.drawAligned(g,
						labels[i],
						GameManager.screenWidth / 2,
						itemHeight
								+ padding / 2
								+ GameManager.lineHeight * i,
						2);
			}
			break;
		case 3:
			HudOverlay.drawFramePanel(g, itemWidth, itemHeight, marginLeft, marginTop,
					false);
			for (int i = 0; i < labels.length; i++) {
				fontRenderer.drawAligned(g,
						labels[i],
						itemWidth + marginLeft / 2,
						itemHeight + 2 + GameManager.lineHeight * i,
						2);
			}
			break;
		case 5:
			HudOverlay.drawSlotFrame(g, itemWidth, itemHeight, marginLeft, marginTop,
					(byte) -1, 0, 0, true);
			for (int i = 0; i < labels.length; i++) {
				fontRenderer.drawAligned(g,
						labels[i],
						GameManager.screenWidth / 2,
						itemHeight
								+ padding / 2
								+ GameManager.lineHeight * i,
						2);
			}
			// Remaining time below the text
			if (sellTimer > 0) {
				// Drawn in the extra row that setupWithCommands reserved below the text.
				String remaining = MathUtil.formatTimeLeft(openTime,
						sellTimer, false);
				fontRenderer.drawAligned(g,
						remaining,
						GameManager.screenWidth / 2,
						itemHeight
								+ padding / 2
								+ labels.length * GameManager.lineHeight,
						2);
			}
			break;
		default:
			break;
		}

		GameManager.applyCameraClip(g);
		// A scrolling row is clipped to the inner box and shifted left by the scroll position.
		if (commandList.size() <= 3 || selectedIndex == 3) {

		} else {
			g.clipRect(itemWidth + 10,
					itemHeight,
					marginLeft - 20,
					marginTop);
			g.translate(-scrollPane.position, 0);
		}
		if (commandList != null) {
			for (int i2 = 0; i2 < commandList.size(); i2++) {

				Widget box = (Widget) commandList.get(i2);

				box.render(g,
						box.posX,
						box.posY
				);
			}
		}
		// Only effects whose holdTicks is 0 are drawn here.
		paintEffects(g, 0);

	}

	/**
	 * Per tick: touches before keys, then the scroll animation, the mode 1 timeout, the mode 5
	 * expiry and the effects.
	 */
	@Override
	public void update() {

		updatePanels();

		handleKeys();

		if (commandList.size() <= 3 || selectedIndex == 3) {

		} else {
			scrollPane.updateAnimation();
		}

		if (selectedIndex == 1) {
			animTicks++;

			// The waiting message times out after 1200 ticks
			if (animTicks > 1200) {
				MsgDialog.releaseDialog();

				// Releasing first matters because releaseDialog nulls whatever dialog is current.
				// Logged in outside the UI handler, a timeout message follows; otherwise a menu
				// with Exit follows, plus Retry when outside the UI handler.
				if (Account.getInstance().isLoggedIn()
						&& GameManager.currentHandler != GameManager.uiHandler) {
					GameManager.showMessage(Strings.TIMEOUT_DIALOG, false);
				} else {
					ObjectList menuItems = new ObjectList("msgdialog update");

					if (GameManager.currentHandler != GameManager.uiHandler) {
						menuItems.add(GameManager.gameCache.commandRetry);
					}

					menuItems.add(GameManager.gameCache.commandExit);
					GameManager.showListDialog(Strings.MENU_DIALOG,
							menuItems, false, false);
				}
			}

			updateAnimation();
		}
		// Expires once the clock is past openTime plus the interval in milliseconds.
		if (selectedIndex == 5) {
			if (GameManager.lastTimeMillis - (openTime + sellTimer * 1000) > 0) {
				if (closeListener != null) {
					closeListener.activate();
				} else {
					releaseDialog();
				}
			}
		}
		updateEffects();

	}

	/**
	 * Each press moves focus one step, because the held flag is reset after it is read.
	 */
	@Override
	public void handleKeys() {
		int length;
		if (commandList != null) {
			length = commandList.size();

			if ((GameManager.inputLocked == false) && (length > 0)) {
				int formerIdx = selectedIndex2;

				// The menu uses keys 2 and 8 (vertical); the other modes use 4 and 6.
				if (selectedIndex == 3) {
					if (GameManager.keyHeldState[2]) {
						selectedIndex2--;
						GameManager.resetKeyHeldAt(2);
					} else
					if (GameManager.keyHeldState[8]) {
						selectedIndex2++;
						GameManager.resetKeyHeldAt(8);
					}
				} else {
					if (GameManager.keyHeldState[4]) {
						selectedIndex2--;

						GameManager.resetKeyHeldAt(4);
					} else
					if (GameManager.keyHeldState[6]) {
						selectedIndex2++;
						GameManager.resetKeyHeldAt(6);
					}
				}

				// Focus is set hovered here, and the previously focused widget is not cleared in
				// this method.
				selectedIndex2 = clampIndex(selectedIndex2, length - 1, false);

				if (!GameManager.inputLocked
						&& (selectedIndex2 < commandList.size())
						&& (selectedIndex2 >= 0)) {
					Widget item = (Widget) commandList.get(selectedIndex2);
					item.hovered = true;
				}
			}
		}

		// Key 5 activates the focused button even while GameManager.inputLocked, which only stops
		// focus moves.
		if (GameManager.keyHeldState[5]) {
			GameManager.resetKeyHeldAt(5);
			if (commandList != null && selectedIndex2 < commandList.size()) {
				Widget item = (Widget) commandList.get(selectedIndex2);
				item.activate();
			}
		}

		if ((okCommand != null) && (GameManager.keyHeldState[13])) {
			okCommand.activate();
			GameManager.resetKeyHeldAt(13);
		}

		super.handleKeys();
	}

	@Override
	public void onEvent(int option) {
		super.onEvent(option);
	}

	@Override
	public void updatePanels() {

		// Drags scroll the row only when scrollPane was created, and each button gets the scroll
		// offset so its hit area follows.
		if (commandList.size() <= 3 || selectedIndex == 3) {

		} else {
			scrollPane.handleHorizontalDrag();
		}
		if (commandList != null) {
			for (int i2 = 0; i2 < commandList.size(); i2++) {
				Widget box = (Widget) commandList.get(i2);
				box.checkClick();
				if (commandList.size() <= 3 || selectedIndex == 3) {

				} else {
					box.setOffsetX(scrollPane.position);
				}

			}
		}
		// A touch outside the menu closes it
		if (selectedIndex == 3) {
			// The test rectangle is the menu widened by 5 px on each side. With padding 10 it runs
			// from 15 px above the top to 5 px above the bottom.
			int startX = itemWidth - 5;
			int btmY = itemHeight - 5;
			int radius = marginLeft + 10;
			int wide = marginTop + 10;

			if ((GameManager.touchDragged[0])
					&& (!GameManager.isPointInRect(startX,
							btmY - padding,
							radius,
							wide,
							0))) {
				GameManager.addLog("MsgDialog updatePointer");
			}
		}

	}

	/**
	 * Static: it clears whatever dialog is current, not only this instance.
	 */
	public static void releaseDialog() {

		if (GameManager.currentDialog != null) {
			GameManager.currentDialog = null;
		}
	}

	@Override
	public void onPointerDrag(int actionType, int actionArg) {

		// All input is reset after the superclass handling, so the same press does not act again.
		super.onPointerDrag(actionType, actionArg);

		GameManager.resetAllInput();

		// actionType carries the command id. -1 only releases the dialog (the sell dialog's Cancel
		// uses -1), and 0 also closes the UI handler. For 1, actionArg is sent as the sell count.
		switch (actionType) {

		case -1:
			MsgDialog.releaseDialog();
			break;

		case 0:
			GameManager.uiHandler.close();
			MsgDialog.releaseDialog();
			break;
		case 1: {

			// releaseDialog nulls GameManager.currentDialog whatever it refers to, so the second
			// showTextDialog call is the one that can leave a dialog open.
			GameManager.showTextDialog(Strings.SELL_DIALOG, false);
			if (sellItem != null) {
				CommandSender.getInstance().sendSellItemWithCount(sellKind,
						sellItem.type, sellItem.subId, actionArg);
			}
			MsgDialog.releaseDialog();

			GameManager.addLog("MsgDialog commandPointer CMD_SELL_ITEM");

			GameManager.showTextDialog(Strings.SELL_DIALOG, false);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Any exception from the slot lookup or sprite creation turns the arrows off instead of
	 * failing the setup.
	 */
	private void initAnimation() {
		try {
			arrowLeft = SlotSet.getSlotValue(6, 10, 3);
			arrowRight = SlotSet.getSlotValue(7, 10, 3);
			scrollUp = true;
			scrollDone = false;
			arrowOffset = 0;
			scrollStep = 1;
			animationsDisabled = false;
			animationFrames = new SpriteSheet(6);
			scrollStartY = -1;
		} catch (Exception e) {
			animationsDisabled = true;
		}
	}

	// Arrows move apart up to 10 and back; on the way back a flash frame index counts up.
	private void updateAnimation() {
		// Outward, the offset reaches 11, is set back to 10 and turns. Inward, the flash starts at
		// 6 and counts 0..6 until the offset drops below 0 and the cycle resets.
		if (scrollUp) {
			scrollStep++;
			arrowOffset++;
			if (arrowOffset > 10) {
				arrowOffset = 10;
				scrollStep = 1;
				scrollUp = false;
			}
			scrollStartY = -1;
		} else {
			scrollStep++;
			arrowOffset--;
			if (arrowOffset <= 6 && !scrollDone) {
				if (!scrollDone) {
					scrollDone = true;
					flashBase = arrowOffset;
					flashStep = -arrowOffset;
				}
			}
			if (scrollDone) {
				scrollStartY = flashBase + flashStep;
				flashStep += 2;
				flashBase--;
			}
			if (arrowOffset < 0) {
				arrowOffset = 0;
				scrollStep = 1;
				scrollUp = true;
				scrollDone = false;
				scrollStartY = -1;
			}
		}
	}

	/**
	 * The arrows sit symmetric about x-15 and move apart by arrowOffset.
	 */
	private void paintArrows(Graphics g, int x, int y) {
		if (!animationsDisabled) {

			int left = x - 15;
			int top = y - 5;

			ImageBank.drawFrame(g, arrowLeft, left - arrowOffset,
					top, 0, 0);
			ImageBank.drawFrame(g, arrowRight, left + arrowOffset,
					top, 1, 0);
			if (animationFrames != null) {
				if (scrollStartY == -1) {
					return;
				}
				// Each flash frame shows for two ticks, and drawing stops once the counter reaches
				// twice the last frame index.
				if (scrollStartY < (animationFrames.frameCount - 1) * 2) {
					this.animationFrames.drawFromStart(
							scrollStartY / 2 % this.animationFrames.frameCount,
							left + 7,
							top + 5, 0, 3, g);
				}
			}
		} else {
			// Fallback: the tile strip advances one frame every two ticks and loops.
			HudOverlay.drawTileStrip(g, this.animTicks / 2
							% HudOverlay.tileStrip.frameCount,
					x, y);
		}
	}

	/**
	 * The effect is ticked in updateEffects and drawn in paint.
	 */
	public void addEffect(int x, int y, int width, int height,
			int milliseconds) {
		SpellEffect e = new SpellEffect(x, y, width, height, milliseconds);
		effectList.add(e);
	}

	public void paintEffects(Graphics g, int index) {
		for (int i = 0; i < effectList.size(); i++) {
			BattleEffect e = (BattleEffect) effectList.get(i);
			if (e.holdTicks == index) {
				e.onDraw(g);
			}
		}
	}

	/**
	 * Ticks every effect and drops the finished ones.
	 */
	public void updateEffects() {
		for (int i = 0; i < effectList.size(); i++) {
			BattleEffect e = (BattleEffect) effectList.get(i);
			e.tick();
			if (e.finished) {
				effectList.remove(e);
				// Steps back because removal shifts the next element into slot i. Removing index 2
				// of 5 moves the old 3 to 2.
				i--;
			}
		}
	}

	/**
	 * Does nothing until listScroll is set.
	 */
	public void setPointerOffset(int menuX, int menuY, int currentlyFocused) {
		if (listScroll != null) {
			// Example: lineHeight 14, focus 3, menuX 10, menuY 40 gives 42+10+5-40 = 17.
			int desiredY = GameManager.lineHeight * currentlyFocused
					+ menuX + 5 - menuY;
			listScroll.setMaxPosition(desiredY);
			listScroll.resetTarget();
		}
	}
}
