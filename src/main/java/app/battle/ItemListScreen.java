/*
 * Shows a panel that lists GameItem2 entries (or a single source item) with a detail box for the
 * selected entry. init lays out the panel for the given layoutType, builds the command widgets and
 * two ScrollControllers (one for the rows, one for the detail text), then shows the screen, so it
 * must run before update, updatePanels or paint, which dereference those controllers. handleKeys
 * and updatePanels move selectedRow and call updateSelection, which scrolls the row into view,
 * sets selectedItem and resizes the detail scroll range. Each frame, update advances the
 * scrollers, three marquee offsets and the effect list. onPointerDrag turns widget command ids
 * into menu, screen or enchant-stone actions.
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
import app.util.MathUtil;
import app.util.ObjectList;
import game.effect.BattleEffect;
import game.effect.SpellEffect;
import game.entity.GameItem2;
import game.entity.TextEntry;

public class ItemListScreen extends GameScreen2 {

	/**
	 * MODE_FIRST and MODE_SECOND carry the values 0 and 1 that init, buildCommands and paint
	 * branch on for layoutType.
	 */
	public static final byte	MODE_NONE		= -1;
	public static final byte	MODE_FIRST		= 0;
	public static final byte	MODE_SECOND		= 1;
	/**
	 * 0 draws a scrollable list with the detail box to its right; 1 draws the source item in the
	 * header with the detail box stacked below and turns row selection off.
	 */
	public byte					layoutType;
	// 针对layoutType = 0和1
	GameItem2					sourceItem;
	/**
	 * May be null, in which case only sourceItem is shown; refresh can swap it for the source
	 * item's merge candidates.
	 */
	ObjectList					items			= new ObjectList("vecItem msg");
	/**
	 * The item whose details fill the detail box; it becomes sourceItem when selectedRow is -1.
	 */
	GameItem2					selectedItem;
	/**
	 * -1 means the header (source item) is selected, otherwise an index into items; handleKeys
	 * keeps it within -1 to items.size() - 1.
	 */
	private int					selectedRow;
	/**
	 * rowHeight + rowGap is the row pitch used for every row position, hit test and scroll range;
	 * lineHeight is the icon size taken from the width of uiSprites[4].
	 */
	private int					rowHeight, lineHeight, rowGap;
	private int					headerHeight;
	private int					panelWidth, panelHeight;
	private int					panelX, panelY;
	private int					innerWidth, innerHeight;
	private int					innerX, innerY;
	String						title			= "";
	Widget						softKey			= new Widget(Strings.emptyText, -1, this);
	/**
	 * When true, setInnerScroll reserves one extra text line in the detail scroll range.
	 */
	boolean						selectable		= true;
	/**
	 * Command widgets produced by buildCommands; in touch mode they are drawn and clicked from
	 * this list, otherwise they are moved into the base soft-key slots.
	 */
	ObjectList					buttons			= new ObjectList("ItemListScr cmdList");
	public ObjectList			effects			= new ObjectList();
	public ScrollController		itemScroll;
	public ScrollController		innerScroll;
	public Widget				scrollButton;
	/**
	 * Marquee state in three groups: leftOverflow* drives checkOverflow, rightOverflow* drives
	 * scrollValueText for the selected row, and textOffset/overflowCount/overflowTime drive
	 * scrollSelectedText for the detail header. Offsets only decrease, by 1 per frame, and
	 * resetOverflow restores them.
	 */
	public int					leftOverflow;
	public int					leftOverflowCount;
	public int					rightOverflowCount;
	public int					rightOverflowOffset;
	public int					overflowCount;
	public int					textOffset;
	public long					leftOverflowTime;
	public long					rightOverflowTime;
	public long					overflowTime;

	@Override
	public void show(GameScreen2 lastScreen) {
		GameScreen.player.resetMotion();
		super.show(lastScreen);
	}

	/**
	 * Geometry is computed first because rebuildButtons, the soft key and both scroll controllers
	 * read panelX, panelY and the sizes; show(last) comes last so the screen appears fully set up.
	 */
	public void init(GameScreen2 last, byte layoutType, GameItem2 item, String title, ObjectList items) {
		this.layoutType = layoutType;
		this.sourceItem = item;
		this.items = items;
		this.title = title;
		if (this.layoutType == 1) {
			selectable = false;
		}
		// Defaults shared by all layouts; headerHeight is raised to 45 for layout 1.
		rowHeight = 23;
		lineHeight = Image.widthOf(uiSprites[4].data);
		rowGap = 0;
		headerHeight = 35;
		panelWidth = ContextMenu.contentWidth;
		panelHeight = ContextMenu.contentHeight;
		// Centered placement, kept for any layoutType other than 0 or 1; e.g. halfWidth 240 and
		// panelWidth 200 give panelX 140.
		panelX = GameManager.halfWidth - panelWidth / 2;
		panelY = GameManager.halfHeight - panelHeight / 2 + 12;
		if (layoutType == 0) {
			panelWidth = ContextMenu.contentWidth;
			panelHeight = ContextMenu.contentHeight;
			// The list's right edge lands 2 px right of screen center and the detail box starts 12
			// px beyond it; with halfWidth 240 and panelWidth 200, panelX is 42 and innerX is 254.
			panelX = GameManager.halfWidth - panelWidth + 2;
			innerWidth = panelWidth;
			innerHeight = panelHeight;
			innerX = panelX + panelWidth + 12;
			innerY = GameManager.halfHeight - panelHeight / 2 + 12;
			panelY = innerY;
		} else if (layoutType == 1) {
			// The detail box sits directly under the taller header and loses the header's height,
			// so the whole layout keeps the panel's footprint.
			headerHeight = 45;
			panelWidth = ContextMenu.contentWidth;
			panelHeight = ContextMenu.contentHeight;
			innerHeight = panelHeight - headerHeight;
			innerWidth = panelWidth;
			panelX = GameManager.halfWidth - panelWidth / 2;
			panelY = GameManager.halfHeight - panelHeight / 2 + 12;
			innerX = panelX;
			innerY = panelY + headerHeight;
		}
		rebuildButtons();
		softKey = new Widget(Strings.emptyText, -1, this);
		// Puts the soft key at the panel's top-right corner, just above the panel by the icon
		// height plus 6 px.
		int softkeyX = panelX + panelWidth + 5 - ContextMenu.iconSheet.frameWidth;
		int softkeyY = panelY - (5 + ContextMenu.iconSheet.frameHeight) - 1;
		// In touch or low-power mode the soft key is a drawn icon; otherwise it becomes the base
		// screen's right soft key.
		if (GameManager.touchMode || GameManager.isLowPower()) {
			softKey.configureSpriteWithText(softkeyX, softkeyY, Strings.emptyText, ContextMenu.iconSheet, 2, 0);
		} else {
			this.rightPanel = softKey;
		}
		if (items != null) {
			selectedRow = 0;
			selectedItem = (GameItem2) items.get(selectedRow);
			// Content height minus the visible row area; e.g. 10 rows at pitch 23 with panelHeight
			// 200 and header 35 gives 230 - 165 = 65. It goes negative when all rows fit.
			int maxScroll = items.size() * (rowHeight + rowGap) - panelHeight + headerHeight;
			itemScroll = new ScrollController(panelX, panelY + headerHeight, panelWidth, panelHeight
					- headerHeight, 0, 0, maxScroll, true);
			// The detail scroll area starts one text line plus 5 px below innerY, leaving room for
			// the star row that paintItemBox draws; 35 is a provisional maximum that
			// setInnerScroll replaces.
			innerScroll = new ScrollController(innerX, innerY + GameManager.lineHeight + 5, innerWidth, panelHeight - (GameManager.lineHeight + 5), 0, 0, 35, true);
			if (selectedItem != null) {
				setInnerScroll(selectedItem.listHeight, innerHeight, 1);
			}
		} else {
			// Without a list the header is selected and the range is computed as if one row
			// existed.
			selectedRow = -1;
			selectedItem = item;
			int maxScroll = 1 * (rowHeight + rowGap) - panelHeight + headerHeight;
			itemScroll = new ScrollController(panelX, panelY + headerHeight, panelWidth, innerHeight, 0, 0, maxScroll, true);
			innerScroll = new ScrollController(innerX, innerY + GameManager.lineHeight + 5, innerWidth, panelHeight - (GameManager.lineHeight + 5), 0, 0, 35, true);
			if (selectedItem != null) {
				setInnerScroll(selectedItem.listHeight, innerHeight, 0);
			}
		}
		show(last);
	}

	/**
	 * Maximum = listHeight + lineHeight * extra + 5 - innerHeight; e.g. 120 + 16 * 1 + 5 - 100 =
	 * 41. The target is reset after the range changes.
	 */
	public void setInnerScroll(int listHeight, int innerHeight, int extra) {
		if (innerScroll != null) {
			int maxScroll = listHeight + GameManager.lineHeight * extra + 5 - innerHeight;
			innerScroll.setMaxPosition(maxScroll);
			innerScroll.resetTarget();
		}
	}

	/**
	 * Plays effect 155 over the selected row's icon, then reloads the source item's merge
	 * candidates; when there are none the soft key is activated instead of rebuilding.
	 */
	public void refresh() {
		boolean refresh = false;
		if (selectedItem != null) {
			int scrolly = itemScroll != null ? itemScroll.position : 0;
			// The list scroll position is subtracted so the effect lands on the row as currently
			// seen, centred on its icon.
			addEffect(155, 2, panelX + 2 + lineHeight / 2, panelY + headerHeight + 3 + selectedRow * (rowHeight + rowGap) + lineHeight / 2 - scrolly, 0, 0);
		}
		if (sourceItem != null) {
			int size = items != null ? items.size() : 0;
			// The template found by type and id is preferred as the source of merge candidates;
			// the item itself is used when no template exists.
			GameItem2 si = GameScreen.findTemplate(sourceItem.type, sourceItem.id);
			ObjectList mitems = new ObjectList();
			if (si != null) {
				mitems = si.getMergeCandidates();
			} else {
				mitems = sourceItem.getMergeCandidates();
			}
			if (mitems.size() > 0) {
				refresh = true;
				sourceItem = si;
				items = mitems;
				selectedItem = (GameItem2) items.get(selectedRow);
				int maxScroll = items.size() * (rowHeight + rowGap) - panelHeight + headerHeight;
				// A changed row count gets a new controller, which starts from its initial
				// position; an unchanged count keeps the current position and only updates the
				// limit.
				if (size != items.size()) {
					itemScroll = new ScrollController(panelX, panelY + headerHeight, panelWidth, panelHeight - headerHeight, 0, 0, maxScroll, true);
				} else {
					if (itemScroll != null) {
						itemScroll.setMaxPosition(maxScroll);
					}
				}
				updateSelection(true);
				rebuildButtons();
			}
		}
		if (!refresh) {
			softKey.activate();
		}
	}

	/**
	 * Moves detail text to the top; mode 0 falls into resetOverflow's final branch, which restarts
	 * all three marquees.
	 */
	public void resetScroll2() {
		if (innerScroll != null) {
			innerScroll.position = 0;
		}
		resetOverflow(0);
	}

	/**
	 * Runs after every selection change: resets detail scroll and marquees, scrolls the list if
	 * the row is out of view, picks selectedItem and recomputes the detail range.
	 */
	public void updateSelection(boolean move) {
		resetScroll2();
		int selectedY = headerHeight + selectedRow * (rowHeight + rowGap);
		// The row is visible when its content top (selectedRow * pitch) is at or below the scroll
		// position and its panel-relative top leaves a full row before panelHeight. With pitch 23,
		// header 35, panelHeight 200 and position 0, row 6 (y 173 ≤ 177) is visible and row 7 (y
		// 196) sets the target to 161.
		boolean rowInView = selectedY <= panelHeight + itemScroll.position - (rowHeight + rowGap) && selectedY - headerHeight >= itemScroll.position;
		if (!rowInView) {
			itemScroll.setTargetPosition(selectedRow * (rowHeight + rowGap));
		}
		// The header row has no list entry, so the source item is shown when one exists.
		if (selectedRow < 0) {
			if (sourceItem != null) {
				selectedItem = sourceItem;
			}
		} else {
			selectedItem = (GameItem2) items.get(selectedRow);
		}
		if (selectedItem != null) {
			int extra = selectable ? 1 : 0;
			setInnerScroll(selectedItem.listHeight, innerHeight, extra);
		}
	}

	/**
	 * Layout 1 yields a use widget (id 3) and layout 0 a sell widget (id 2), each only when there
	 * is a source item; the ids match the cases in onPointerDrag.
	 */
	private ObjectList buildCommands() {
		ObjectList items = new ObjectList();
		switch (layoutType) {
		case 1:
	        Widget useButton = new Widget(Strings.useLabel, 3, this);
	        if (sourceItem != null) {
	            items.add(useButton);
	        }
			break;
		case 0:
			Widget sellButton = new Widget(Strings.sellLabel, 2, this);
			if (sourceItem != null) {
				items.add(sellButton);
			}
			break;
		default:
			break;
		}
		return items;
	}

	/**
	 * Clears the base soft-key slots before refilling them so widgets from an earlier layout or
	 * list do not linger.
	 */
	public void rebuildButtons() {
		leftPanel = null;
		bottomPanel = null;
		buttons.clear();
		buttons = buildCommands();
		if (buttons.size() > 2) {
			// More than two commands collapse into a single scroll button rather than individual
			// slots.
			if (GameManager.touchMode) {
				scrollButton = ContextMenu.placeButton(panelX - 5,
						panelY + 5, panelWidth + 10, panelHeight, -2, scrollButton, 1, 2, 1);
				buttons.add(scrollButton);
			} else {
				bottomPanel = scrollButton;
			}
		} else {
			for (int i = 0; i < buttons.size(); i++) {
				Widget w = (Widget) buttons.get(i);
				// The first widget is placed with style 0 and later ones with style 2.
				int type = 0;
				if (i > 0) {
					type = 2;
				}
				if (GameManager.touchMode) {
					ContextMenu.placeButton(panelX - 5,
							panelY + 5, panelWidth + 10, panelHeight, -2, w, type, 2, buttons.size());
				} else {
					if (i == 0) {
						leftPanel = w;
					}
					if (i == 1) {
						bottomPanel = w;
					}
					if (i == 2) {
						rightPanel = w;
					}
				}
			}
		}
	}

	/**
	 * Order matters: the background cache and base screen update first, then both scrollers, then
	 * the marquees, which need the selected item, and finally effect ticking and removal.
	 */
	@Override
	public void update() {
		GameManager.gameCache.update();
		super.update();
		int itemPosition = itemScroll.position;
		itemScroll.update();
		innerScroll.update();
		if (itemScroll.position == itemPosition && !itemScroll.dragging) {
		}
		if (selectedItem != null) {
			scrollValueText(selectedItem);
			scrollSelectedText(selectedItem);
			checkOverflow(selectedItem.listHeight, 25);
		}
		removeDeadEffects();
	}

	/**
	 * Direction 1 moves up and 3 moves down; clearing the key after use limits each press to one
	 * step, and the row is clamped between the header (-1) and the last entry.
	 */
	@Override
	public void handleKeys() {
		super.handleKeys();
		boolean changed = false;
		if (items != null) {
			if (GameManager.isDirectionPressed(1)) {
				selectedRow -= 1;
				if (selectedRow < -1) {
					selectedRow = -1;
				}
				GameManager.clearDirectionKey(1);
				changed = true;
			} else if (GameManager.isDirectionPressed(3)) {
				selectedRow += 1;
				if (selectedRow > items.size() - 1) {
					selectedRow = items.size() - 1;
				}
				GameManager.clearDirectionKey(3);
				changed = true;
			}
		}
		if (changed) {
			updateSelection(true);
		}
	}

	/**
	 * Drags anywhere in the list or detail column scroll that column; a held touch in the row area
	 * picks a row, and one in the header picks the source item.
	 */
	@Override
	public void updatePanels() {
		super.updatePanels();
		if (items != null) {
			if (GameManager.isPointInRect(panelX, 0, panelWidth,
					GameManager.screenHeight, 0)) {
				itemScroll.handleVerticalDrag();
			}
			if (GameManager.isTouchHeld(panelX, panelY + headerHeight, panelWidth,
					panelHeight - headerHeight, 0)) {
				// Converts screen y to a row index in content space; e.g. touchY 120, panelY 40,
				// header 35, scroll 23 and pitch 23 give (120 - 40 - 35 + 23) / 23 = 2.
				int row = (GameManager.touchY[0] - panelY - headerHeight + itemScroll.position)
						/ (rowHeight + rowGap);
				int size = items.size();
				if (row >= 0 && row < size) {
					if (row != selectedRow) {
						selectedRow = row;
					}
					updateSelection(false);
				}
			}
		}
		if (GameManager.isPointInRect(innerX, 0, innerWidth, GameManager.screenHeight,
				0)) {
			innerScroll.handleVerticalDrag();
		}
		if (GameManager.isTouchHeld(panelX, panelY, panelWidth, headerHeight, 0)) {
			selectedRow = -1;
			updateSelection(false);
		}
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				((Widget) buttons.get(i)).checkClick();
			}
		}
		softKey.checkClick();
	}

	// marquee for the detail box header text
	public void scrollSelectedText(GameItem2 item) {
		// Text width is one gauge frame (less 1 px) per slot plus the label width in the item's
		// font plus 5 px.
		int panelSecondTextLength = item.slotCount
				* (HudOverlay.gaugeSprite.frameWidth - 1)
				+ HudOverlay
						.fontFor(item.imageIndex, 1).stringWidth(
								item.labelText) + 5;
		// When too wide, the offset drops 1 px per frame after the delay until it has shifted by
		// the overflow, then holds for 40 frames and resetOverflow(3) restarts it after a new 2000
		// ms pause.
		if (panelSecondTextLength > innerWidth) {
			int diff = panelSecondTextLength - innerWidth;
			if (MathUtil.abs(textOffset) < diff) {
				long now = GameManager.lastTimeMillis;
				if (overflowTime - now < 0) {
					textOffset--;
				}
			} else {
				overflowCount++;
				if (overflowCount > 40) {
					resetOverflow(3);
				}
			}
		}

	}

	// marquee for the selected list row
	public void scrollValueText(GameItem2 item) {
		int panelSecondTextLength = item.slotCount
				* (HudOverlay.gaugeSprite.frameWidth - 1)
				+ HudOverlay
						.fontFor(item.imageIndex, 1).stringWidth(
								item.labelText) + 5;
		// Row text starts after the icon, so the available width is the panel width minus the icon
		// size.
		if (panelSecondTextLength > panelWidth - lineHeight) {
			int diff = panelSecondTextLength - (panelWidth - lineHeight);
			if (MathUtil.abs(rightOverflowOffset) < diff) {
				long now = GameManager.lastTimeMillis;
				if (rightOverflowTime - now < 0) {
					rightOverflowOffset--;
				}
			} else {
				rightOverflowCount++;
				if (rightOverflowCount > 40) {
					resetOverflow(2);
				}
			}
		}

	}

	/**
	 * Same marquee pattern for a supplied length and limit, holding 50 frames at the end; update
	 * passes the item's listHeight and 25.
	 */
	public void checkOverflow(int panelValueTextLength, int widthLimit) {
		if (panelValueTextLength > widthLimit) {
			if (MathUtil.abs(leftOverflow) < panelValueTextLength - widthLimit) {
				long now = GameManager.lastTimeMillis;
				if (leftOverflowTime - now < 0) {
					leftOverflow--;
				}
			} else {
				leftOverflowCount++;
				if (leftOverflowCount > 50) {
					resetOverflow(1);
				}
			}
		}
	}

	/**
	 * Modes 1, 2 and 3 restart one marquee each; any other value restarts all three. Every restart
	 * delays movement 2000 ms past lastTimeMillis.
	 */
	public void resetOverflow(int mode) {
		if (mode == 3) {
			textOffset = 0;
			overflowCount = 0;
			overflowTime = GameManager.lastTimeMillis + 2000;
		} else if (mode == 1) {
			leftOverflow = 0;
			leftOverflowCount = 0;
			leftOverflowTime = GameManager.lastTimeMillis + 2000;
		} else if (mode == 2) {
			rightOverflowOffset = 0;
			rightOverflowCount = 0;
			rightOverflowTime = GameManager.lastTimeMillis + 2000;
		} else {
			leftOverflow = 0;
			rightOverflowOffset = 0;
			textOffset = 0;
			leftOverflowCount = 0;
			rightOverflowCount = 0;
			overflowCount = 0;
			leftOverflowTime = GameManager.lastTimeMillis + 2000;
			rightOverflowTime = GameManager.lastTimeMillis + 2000;
			overflowTime = GameManager.lastTimeMillis + 2000;
		}
	}

	/**
	 * Layers from back to front: cached game scene, panel frame, title bubble, layout body,
	 * effects, then in touch mode the command widgets, then the base screen.
	 */
	@Override
	public void paint(Graphics g) {
		GameManager.gameCache.paint(g);
		HudOverlay.drawSlotFrame(g, panelX, panelY, panelWidth, panelHeight, (byte) 0, 5, 25, true);
		HudOverlay.drawLabelBubble(
				g, this.panelX - 5, this.panelY - 5, panelWidth + 10, title, 0);
		softKey.drawSpriteFrame(g, softKey.posX, softKey.posY, 1);
		if (layoutType == 0) {
			paintListLayout(g);
		} else if (layoutType == 1) {
			paintDetailLayout(g);
		}
		paintEffects(g, 0);
		GameManager.applyCameraClip(g);
		if (GameManager.touchMode) {
			if (buttons != null) {
				for (int i = 0; i < buttons.size(); i++) {
					Widget w = (Widget) buttons.get(i);
					w.render(g, w.posX, w.posY);
				}
			}
			softKey.drawSpriteFrame(g, softKey.posX, softKey.posY, 1);
		}
		super.paint(g);
	}

	/**
	 * Draws the source item and its bonus text centered in the header, a separator at the header's
	 * bottom edge, the frame overlay when the header is selected, and a plain detail box below.
	 */
	public void paintDetailLayout(Graphics g) {
		int imageX = panelX + panelWidth / 2 - lineHeight / 2;
		int imageY = panelY + 2;
		if (sourceItem != null) {
			sourceItem.drawStars(g, imageX + lineHeight / 2, imageY + lineHeight, 2);
			sourceItem.drawItem(g, imageX, imageY, lineHeight, true, true);
			int valueTextY = lineHeight + imageY + 10;
			HudOverlay.drawIconText(g, (sourceItem.bonus + ""), imageX, valueTextY, 0, false);
		}
		g.drawRegion(uiSprites[4], 0, 0,
				Image.widthOf(uiSprites[4].data),
				Image.heightOf(uiSprites[4].data),
				0, imageX, imageY, 0);

		g.setColor(-11063742);
		g.fillRect(panelX + 1, panelY + headerHeight - 2, panelWidth, 2);
		if (selectedRow == -1) {
			g.drawImage(this.spriteFrameLeft, imageX, imageY, 0);
		}
		paintItemBox(g, sourceItem, null, innerX, innerY, innerWidth,
				innerHeight, false);
	}

	/**
	 * Draws the header icon, then the rows clipped to the list area and shifted by the list
	 * scroll, then the framed detail box beside the list.
	 */
	public void paintListLayout(Graphics g) {
		int imageX = panelX + panelWidth / 2 - lineHeight / 2;
		int imageY = panelY + 2;
		if (sourceItem != null) {
			sourceItem.drawStars(g, imageX + lineHeight / 2, imageY + lineHeight, 2);
			sourceItem.drawItem(g, imageX, imageY, lineHeight, true, true);
		}
		g.drawRegion(uiSprites[4], 0, 0,
				Image.widthOf(uiSprites[4].data),
				Image.heightOf(uiSprites[4].data), 0,
				imageX, imageY, 0);

		g.setColor(-11063742);
		g.fillRect(panelX + 1, panelY + headerHeight - 2, panelWidth - 2, 2);
		if (selectedRow == -1) {
			g.drawImage(this.spriteFrameLeft, imageX, imageY, 0);
		}
		int y2 = panelY + headerHeight;
		// After the clip and translate, rows are drawn in content coordinates: row i sits at y2 +
		// 3 + pitch * i.
		g.clipRect(panelX, y2, panelWidth, panelHeight - headerHeight);
		g.translate(0, -itemScroll.position);
		if (selectedRow >= 0) {
			g.setColor(-12502207);
			g.fillRect(panelX + 1, y2 + selectedRow * (rowHeight + rowGap),
					panelWidth, rowHeight);
		}
		for (int i = 0; i < items.size(); i++) {
			GameItem2 item = (GameItem2) items.get(i);
			if (item != null) {
				int x = panelX + 2;
				int y = y2 + 3
						+ (rowHeight + rowGap) * i;
				int offsetx = 0;
				if (i == selectedRow) {
					// Only the selected row's text follows the marquee offset; other rows stay
					// fixed.
					offsetx = this.rightOverflowOffset;
				}
				item.drawStars(g, x + lineHeight + offsetx, y, 0);
				g.drawRegion(uiSprites[4], 0, 0,
						Image.widthOf(uiSprites[4].data),
						Image.heightOf(uiSprites[4].data),
						0, x, y, 0);
				item.drawItem(g, x, y, lineHeight, true, true);
				// Experience appears only for items with a positive maximum, in the highlight font
				// once current reaches the maximum.
				if (item.maxExp > 0) {
					Font expFont = Font.SMALL;
					if (item.currentExp >= item.maxExp) {
						expFont = Font.HIGHLIGHT;
					}
					expFont.drawString(g, item.currentExp + "/"
							+ item.maxExp, x + lineHeight, y + lineHeight - Font.SMALL.getHeight(), 0);
				}
				if (selectedRow == i) {
					g.drawImage(spriteFrameLeft, x, y, 0);
				}
			}
		}
		paintItemBox(g, selectedItem, null, innerX, innerY, innerWidth,
				panelHeight, true);
	}

	public void paintBox(Graphics g, int x, int y, int w, int h) {
		g.setColor(-11646386);
		g.fillRect(x, y, w, h);
	}

	// w——宽
	// h——高
	public void paintItemBox(Graphics g, GameItem2 item, ObjectList parts,
			int x, int y, int w, int h, boolean clipBottom) {
		// Starts from the camera clip rather than any clip left by the caller.
		GameManager.applyCameraClip(g);
		if (!clipBottom) {
			paintBox(g, x, y, w, h);
		} else {
			drawSlotFrame(g, x, y, w, h, (byte) 1, panelHeight / lineHeight, lineHeight + rowGap, true);
		}
		if (item != null) {
			g.clipRect(x, y, w, h);
			int h0 = 0;
			if (layoutType != 1) {
				item.drawStars(g, x + 2 + textOffset, y + 2, 0);
				h0 = GameManager.lineHeight + 5;
			}
			y += h0;
			g.clipRect(x, y, w, h - h0);
			g.translate(0, -innerScroll.position);
			for (int i = 0; i < item.infoList.size(); i++) {
				TextEntry info = (TextEntry) item.infoList.get(i);
				if (info.type == 1) {
					int _x = x + 0;
					// Align 1 anchors at the right edge and 2 at the centre; other values draw
					// from the left edge.
					if (info.align == 1) {
						_x = x + w;
					} else if (info.align == 2) {
						_x = x + w / 2;
					}
					info.drawWithIcon(g, _x, y + 0);
					int h1 = GameManager.lineHeight;
					y += h1 < info.icon.frameHeight ? info.icon.frameHeight : h1;
				} else {
					int _x = x + 2;
					if (info.align == 1) {
						_x = x + w;
					}
					info.drawText(g, _x, y + 0, w);
					y += GameManager.lineHeight;
				}
			}
			GameManager.applyCameraClip(g);
		}
	}

	public void addEffect(int id, int type, int x, int y, int index, int tick) {
		SpellEffect effect = new SpellEffect(id, type, x, y, index, tick);
		effects.add(effect);
	}

	/**
	 * Only effects whose holdTicks equals paintType are drawn; paint passes 0.
	 */
	public void paintEffects(Graphics g, int paintType) {
		for (int i = 0; i < effects.size(); i++) {
			BattleEffect _e = (BattleEffect) effects.get(i);
			if (_e.holdTicks == paintType) {
				_e.onDraw(g);
			}
		}
	}

	/**
	 * Ticks each effect once per frame and drops finished ones; i is stepped back after a removal
	 * so the entry shifted into that slot is not skipped.
	 */
	public void removeDeadEffects() {
		for (int i = 0; i < effects.size(); i++) {
			BattleEffect _e = (BattleEffect) effects.get(i);
			_e.tick();
			if (_e.finished) {
				effects.remove(_e);
				i--;
			}
		}
	}

	/**
	 * Dispatches widget command ids: -1 shows the current handler's next screen, 1 opens the
	 * command list as a menu, and 2 and 3 send the source and selected item subIds as an
	 * enchant-stone command. The base handler always runs afterwards.
	 */
	@Override
	public void onPointerDrag(int command, int commandType) {
		switch (command) {
		case -1:
			GameManager.currentHandler.nextScreen.show(GameManager.currentHandler.nextScreen);
			break;
		case 1:
            ObjectList itemList = buildCommands();
            if (itemList != null) {
                GameManager.menuScreen.openMenu(itemList, 2, Strings.listTitle, true);
            }
			break;
		case 2:
			if (selectedItem != null && sourceItem != null) {
				CommandSender.getInstance().sendEnchantStone(sourceItem.subId, selectedItem.subId);
			}
			break;
		case 3:
			if (selectedItem != null) {
				CommandSender.getInstance().sendEnchantStone(sourceItem.subId, selectedItem.subId);
			}
			break;
		default:
			break;
		}
		super.onPointerDrag(command, commandType);
	}

}
