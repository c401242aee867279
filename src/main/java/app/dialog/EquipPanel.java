/*
 * Shows a character's equipment as an 8-slot grid on a panel, with an info card to its right for
 * the item in the selected slot. Keys (handleKeys) or touch (updatePanels) change the selected
 * index, and each change calls initAnimation, which finds the item whose slotIndex matches and
 * resets the scroll timers through updateAnimation and startHold. Each frame, update moves two
 * timed scroll offsets: rightOffset slides a long item name sideways and leftHoldFrames counts
 * through tall info text. paint draws the frame, grid, player gauge, cursor, commands and card,
 * all placed from the static slotPositions table the constructor fills.
 */
package app.dialog;

import app.game.GameManager;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.GameCharacter;
import game.entity.GameItem2;
import game.entity.TextEntry;

public class EquipPanel extends MsgDialog  {
	int slotX; //selected slot x
	int slotY; //selected slot y
	int left; //panel position and size
	int top;
	int width;
	int height;
	int slotWidth; //slot cell size, the width of uiSprites[4]
	int selected; //selected slot

	GameItem2 selectedUnit;
	ObjectList messageList = new ObjectList("vecEquip msg");
	int hudTop; //width of the info card
	int tooltipX;
	int tooltipY;
	/**
	 * Number of slot columns that fit across the panel width.
	 */
	int columns2;
	/**
	 * Number of rows needed to hold maxSlots slots at columns2 per row.
	 */
	int rows2;
	public int leftHoldFrames; //info text scroll offset
	public int leftHoldCount;  //frames spent at the end of the info text scroll
	public int rightHoldCount;  //frames spent at the end of the name scroll
	public int rightOffset;  //name scroll offset
	public long leftHoldUntil;
	public long rightHoldUntil;
	GameCharacter player;
	/**
	 * Top-left corner of each slot, indexed by slot number; static, so every new panel rewrites it
	 * for all users.
	 */
	static public int[][] slotPositions;

	/**
	 * Total slot count; bounds the selection, the grid drawing and the slotPositions table.
	 */
	static byte maxSlots = 8;

	public EquipPanel(GameCharacter currentPlayer, ObjectList textList) {
		super();
		this.padding = 4;
		// No MsgDialog text layout: the panel draws its own content (mode 0 would draw the text
		// lines, which this panel never sets).
		selectedIndex = -1;
		enabled = false;
		// The info card uses the same width as the panel.
		hudTop = width = ContextMenu.contentWidth;
		height = 90;
		// Placing the left edge a full width left of centre puts the panel on the left half and
		// the card, 12 px past its right edge, on the right half.
		left = GameManager.halfWidth - width + 2;
		tooltipX = this.left + width + 12;
		top = GameManager.halfHeight - height / 2 + 12;
		tooltipY = this.top;

		slotWidth = Image.width(uiSprites[4].data);
		columns2 = width / slotWidth;
		// Ceiling of maxSlots / columns2, e.g. 4 columns give 2 rows and 3 columns give 3 rows (8
		// % 3 = 2, so 1 + 2). columns2 must be at least 1, or the modulo divides by zero.
		rows2 = (byte)(maxSlots  % columns2 != 0? 1+ maxSlots  / columns2 : maxSlots  / columns2);
		itemGap = 2;

		messageList = textList;
		player = currentPlayer;

		if(player != null) {  body = (player.clan != null? "["+ player.clan.tag  +"] ": "")
					+	player.name;
		}
		// listScroll does not exist yet at this point, which is why updateAnimation checks it for
		// null.
		initAnimation();
		slotPositions = Log.newGrid(maxSlots, 2);
		for (int i = 0; i < slotPositions.length; i++) {
			// Slots fill row by row; the grid is anchored to the panel's bottom edge, so with 24
			// px slots, a 2 px gap and 2 rows the first row starts at top + 90 - 52 + 2 = top +
			// 40.
			slotPositions[i][0] = left  + itemGap + i % columns2 * (slotWidth + itemGap);
			slotPositions[i][1] = top  + height - rows2 * (slotWidth + itemGap) + itemGap + i / columns2 * (slotWidth + itemGap);
		} 
		selected = 0;

		// ok button: sprite on touch or low-power devices, text otherwise
		int cmdX = left + width + 5 - ContextMenu.iconSheet.frameWidth;
		int cmdY = top - 5- ContextMenu.iconSheet.frameHeight - 1; 		
		if(GameManager.touchMode || GameManager.isLowPower()) { 
			okCommand.configureSpriteWithText(cmdX, cmdY, Strings.okLabel, ContextMenu.iconSheet, 2, 0); 
		} else { 
			okCommand.configureText(GameManager.screenWidth - Widget.defaultWidth - 1, GameManager.screenHeight - Widget.defaultHeight - 1, Widget.defaultWidth, Widget.defaultHeight, Strings.okLabel); 
		}	
		// The card's scroll area starts below the name line, so its height loses that line plus 5
		// px.
		listScroll = new ScrollController(tooltipX,tooltipY + GameManager.lineHeight + 5, hudTop, height - (GameManager.lineHeight + 5) , 0,0, 35,true);
		// selectedUnit here was set by the initAnimation call above, so the pointer range fits its
		// info height.
		if(selectedUnit != null) {
			setPointerOffset(selectedUnit.listHeight, height, 1);
		} 
	}
 
	@Override
	public void update() {
		super.update();
		listScroll.updateAnimation();
		// Both scrolls run only while an item sits in the selected slot; 25 is the visible info
		// height the text must exceed before it scrolls.
		if(selectedUnit != null) {
			updateRightHold(selectedUnit);
			updateLeftHold(selectedUnit.listHeight, 25);
		}
	}

	//selects the item placed in the cursor slot
	public void initAnimation() {
		// Resetting first makes every newly selected item start with its name and text at their
		// start.
		updateAnimation();
		if (messageList != null) {
			// An empty list leaves no item selected.
			if (messageList.size() <= 0) {
				selectedUnit = null;
			}
			int n = messageList.size();
			// The search returns at the first item whose slotIndex equals selected; a non-matching
			// or null entry clears selectedUnit, so finding no match leaves it null.
			for (int i = 0; i < n; i++) {
				GameItem2 unit =
					(GameItem2)
					messageList.get(i);
				if (unit != null) {

					if (unit.slotIndex == selected) {
						selectedUnit = unit;
						setPointerOffset(selectedUnit.listHeight, height, 1);
						return;
					} else {
						selectedUnit = null;
					}
				} else {
					selectedUnit = null;
				}
			}
		}
	}

	//resets the scroll position and the hold timers
	public void updateAnimation() { 
		if(listScroll != null) {
			listScroll.position = 0;
		}
		startHold(0);
	}

	/**
	 * Direction codes are 0 right, 1 up, 2 left, 3 down; the else-if chain handles at most one
	 * direction per call, and moves stop at the grid edges instead of wrapping.
	 */
	@Override
	public void handleKeys() {
		boolean moved = false;
		super.handleKeys();
		int cc = selected % columns2;
		int rc = selected / columns2;

		if ( GameManager.isDirectionPressed(2)) {//left
			if (cc > 0)
				selected--;
			// The key state is cleared after it is read, so one press moves the selection by at
			// most one cell.
			GameManager.clearDirectionKey(2);
			moved = true;
		} else

		if ( GameManager.isDirectionPressed(0)) {//right
			if (cc < columns2 - 1) {
				selected++;
			}
			GameManager.clearDirectionKey(0);
			moved = true;
		} else

		if ( GameManager.isDirectionPressed(1)) {//up 
			if (rc > 0) {
				selected -= columns2;
			}
			GameManager.clearDirectionKey(1);
			moved = true;
		} else

		if ( GameManager.isDirectionPressed(3)) {//down
			if (rc < rows2 - 1) {
				selected += columns2;
			}
			GameManager.clearDirectionKey(3);
			moved = true;
		}
 
		// Moving down into a partial last row can step past the last slot, e.g. with 3 columns,
		// slot 5 + 3 = 8, which is pulled back to 7.
		if(selected > maxSlots - 1) {
			selected = maxSlots - 1;
		} 
 
		// moved is set even when an edge blocks the step, so the card's scrolls still restart.
		if(moved)
		initAnimation();
	}

	@Override
	public void updatePanels() {

		super.updatePanels();
		if (this.commandList != null)
		for (int i = 0; i < this.commandList.size(); i++) {
			Widget c = (Widget) this.commandList.get(i);
			c.checkClick();
		}

		//info card scroll
		if(GameManager.isPointInRect(tooltipX, 0,  
				hudTop, GameManager.screenHeight, 0)) {
			listScroll.handleVerticalDrag();
		}
		//slot picked by touch
		if(GameManager.isTouchHeld(this.left, this.top, this.width, this.height, 0)
		&& GameManager.touchDragged[0]) {
			for(int i = 0; i < slotPositions.length; i++) {
				if(GameManager.isTouchHeld(slotPositions[i][0], slotPositions[i][1],
				slotWidth, slotWidth, 0)
				&& i >= 0 && i < maxSlots ) {
					if(i != this.selected) {
						this.selected = i;
					}
					// initAnimation runs on every frame the touch rests on a slot, so the card's
					// scroll stays at its start while the finger is there.
					initAnimation();
				}
			}
		}
		okCommand.checkClick();
	}

	//scrolls a name wider than the card, pausing at its end
	public void updateRightHold(GameItem2 itemChar) {
		// Name width is slotCount gauge icons, each one pixel narrower than its frame, plus the
		// label measured in the font chosen by imageIndex.
		int nameW = itemChar.slotCount * (HudOverlay.gaugeSprite.frameWidth - 1) + HudOverlay.fontFor(itemChar.imageIndex, 1).stringWidth(itemChar.labelText);
		if (nameW  
			+ 5 > hudTop
		) {
			// After rightHoldUntil passes, the offset moves one pixel left per frame until the
			// overflow is shown; e.g. a 130 px name in a 100 px card scrolls 35 px, then waits 41
			// frames and startHold(3) snaps it back with a new 2 s pause.
			if (MathUtil.abs ( rightOffset) < nameW  
			+ 5 - hudTop
			) {
				if (rightHoldUntil - GameManager.lastTimeMillis< 0) {
					rightOffset--;
				}
			} else {
				rightHoldCount++;
				if(rightHoldCount > 40) {
					startHold(3);
				}
			}
		}
	}

	//scrolls an info text taller than the card, pausing at its end
	public void updateLeftHold(int stringH, int _height) {
		// Same pattern as the name scroll, but downward over the info text and with a 50-frame
		// pause at the end before startHold(1) resets it.
		if (stringH > _height) {
			if (MathUtil.abs(leftHoldFrames) < stringH - _height) {
				if (leftHoldUntil - GameManager.lastTimeMillis< 0) {
					leftHoldFrames--;
				}
			} else { 
				leftHoldCount++;
				if(leftHoldCount > 50) {
					startHold(1);
				}
			} 
		}
	}

	//3 resets the name scroll, 1 the info text scroll, anything else both
	public void startHold(int directed) {
		// Each reset also sets the matching hold time 2000 ms after lastTimeMillis, so scrolling
		// starts only after a two-second pause.
		if(directed == 3) {
			rightOffset = 0;
			rightHoldCount = 0;
			rightHoldUntil = (GameManager.lastTimeMillis + (2*1000));
		} else
		
		if(directed == 1) {
			leftHoldFrames = 0;
			leftHoldCount = 0;
			leftHoldUntil = (GameManager.lastTimeMillis + (2*1000));
		} else {
			leftHoldFrames = 0;
			rightOffset = 0;
			leftHoldCount= 0;
			rightHoldCount = 0;
			rightHoldUntil = leftHoldUntil = (GameManager.lastTimeMillis + (2*1000));
		}
	}



	@Override
	public void paint(
	Graphics g) {

		// Drawing order sets layering: frame and name bubble first, then grid, player info,
		// cursor, commands and the OK button; the card comes last because it narrows the clip and
		// shifts the translation.
		drawSlotFrame(g, left, top, width, height, (byte)0, 5, 25, true);
		drawLabelBubble(g, left - 5, top - 5, width + 10, 
		body, 0);

		drawGrid(g, slotPositions[0][0] -2, slotPositions[0][1] -2, columns2, rows2);
		if(player != null) {
			drawPlayerInfo(g);
			player.paintPreview(g, left + 20, 
			slotPositions[0][1]
			- 15, 0, true);
		}

		//cursor selected
		drawSlot(g, selected,  columns2, rows2);
		if (commandList != null)
		for(int i = 0; i < commandList.size(); i++) { 
			Widget c = (Widget) commandList.get(i);
			c.render(g, c.posX, c.posY);
		}
	
		if(GameManager.touchMode || GameManager.isLowPower()) {
			okCommand.drawSpriteFrame(g, okCommand.posX, okCommand.posY, 1);
		}else {
			okCommand.render(g, okCommand.posX, okCommand.posY);
		}
			drawUnitCard(g, selectedUnit,
			null,tooltipX, tooltipY, hudTop, height);

		// Restores the full clip after the card's narrowed clip, before the base dialog paints.
		GameManager.applyCameraClip(g);

		super.paint(g);
	}

	//hp gauge and level of the player
	public void drawPlayerInfo(Graphics g) {
		// The gauge is right-aligned in the panel, one banner frame wide; frame 1 is the empty bar
		// and frame 0 the filled part.
		int pixPerHp = bannerSprite.frameWidth;
		int green =   ((left + width) - pixPerHp - 2);
		int greenY = top + bannerSprite.frameHeight - 3;
		bannerSprite.drawFrame(1, green, greenY, 0, 0, g);
		// The maxHp guard avoids dividing by zero; the level line below is drawn either way.
		if (player.maxHp > 0) {	
			// Filled width is proportional to hp, e.g. 30 of 100 hp on a 40 px frame gives 12 px;
			// it never drops below 5 px and never exceeds the frame.
			int greenW = player.hp * pixPerHp / player.maxHp;
			if (greenW <= 5) {//critical
				greenW = 5;
			} else {
				if (greenW > pixPerHp) {
					greenW = pixPerHp;
				}
			}
			int barL = player.hp * 100 / player.maxHp;
			// Clipping to the rightmost greenW pixels makes the bar empty from its left side.
			g.clipRect(green + pixPerHp - greenW, greenY, greenW, bannerSprite.frameHeight);
			//blinks below 30%
			boolean g_blink = barL < 30 ? GameManager.frameCounter % (15 + 2) < (10) : true;
			if(g_blink
)
				bannerSprite.drawFrame(0, green, greenY, 0, 0, g);

			GameManager.applyCameraClip(g);
			Font.FontMetrics.drawText(g, 
					player.hp+"/"+player.maxHp
					, left + width - 2
					, top + 10, 1);
		}
		Font.FontMetrics.drawText(g, Strings.levelLabel + "."
		+player.level
		, left + width - 2
		, top + 20, 1);
	}




	/**
	 * Draws the card frame, then, if an item is given, its name shifted by rightOffset, then its
	 * infoList rows shifted up by listScroll.position inside a clip below the name line. Icon rows
	 * (type 1) advance by the larger of lineHeight and icon height, text rows by lineHeight; align
	 * 1 anchors at the right edge, 2 centres icon rows, anything else anchors at the left.
	 */
	public void drawUnitCard(Graphics g, GameItem2 unit,
			ObjectList textList, int x, int y
			, int width
			, int height
			) {
		GameManager.applyCameraClip(g);
		drawSlotFrame(g, x, y, width
			, height
			, (byte)1
			, this.height / slotWidth - 1, slotWidth + itemGap
			, true
			);
		if(unit != null) {
			g.clipRect(x, y, 
			width
 				, height
			);
			unit.drawStars(g, x + 2 + rightOffset, y + 2, 0);
			int lineY = GameManager.lineHeight + y + 5;

			g.clipRect(x, lineY, width, height - GameManager.lineHeight - 5);
			g.translate(0, -listScroll.position);

		for(int i = 0; i < unit.infoList.size(); i++) {
			TextEntry item = ((TextEntry) unit.infoList.get(i));
			if(item.type == 1) {
				item.drawWithIcon(g, item.align == 1? x + width: item.align == 2?
				width/2 + x : x
				, lineY + 0);
				lineY += GameManager.lineHeight < item.icon.frameHeight? item.icon.frameHeight : GameManager.lineHeight;
			} else {
				item.drawText(g, item.align == 1? x + width : x + 2,  lineY + 0, width);
				lineY +=  GameManager.lineHeight;
			}
	}


			GameManager.applyCameraClip(g);
		} 
	}

	/**
	 * Stores the slot's corner in slotX/slotY, then draws the highlight and the cursor arrow,
	 * clipped to the panel.
	 */
	public void drawSlot(Graphics g, int cc_sel, int cols
			, int rows
		) {
		g.clipRect(left, top, width, height);
		slotX = slotPositions[cc_sel] [0];
		slotY = slotPositions[cc_sel] [1];
		g.drawImage(spriteFrameLeft, slotX , slotY, 0);
		drawCursor(g, cc_sel, slotX, slotY, top, height, slotWidth, 0);
		GameManager.applyCameraClip(g);
	}

	//bobbing arrow over the slot, drawn only while inside the given vertical range
	public void drawCursor(Graphics g, int sel, int x, int y
			, int clipTop, int clipHeight
			, int arrowDimension
			, int frameOffset) {
		if(sel >= 0) {
			GameManager.applyCameraClip(g);
			if(y - frameOffset >= clipTop && y - frameOffset <= clipTop + clipHeight) {
				// v cycles through 5 to 10 over six frames and moves the arrow diagonally, so it
				// bobs toward the slot.
				int v = GameManager.frameCounter % 6 + 5;
				g.drawImage(thumbCenter,
					x - arrowDimension + v,
					v + (y - arrowDimension - frameOffset), 0);
			}
		}
	}

	@Override
	public void onPointerDrag(int actionType, int actionArg) { 
		// Every action type goes to the base dialog's handling.
		switch(actionType) {
		default:
			super.onPointerDrag(actionType, actionArg);
		break;
		}
	}

	/**
	 * Draws in three passes so layering holds: slot backgrounds, then items, then slot frames over
	 * the items.
	 */
	public void drawGrid(Graphics g, int x, int y, int columns, int rows) {
		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < columns; i++) {
				if (j * columns + i >= maxSlots)
					break;
				//slot background, one frame per slot
				g.drawRegion(uiSprites[6],
						0,
						(j * columns + i) * (Image.height(uiSprites[6].data) / maxSlots),
						Image.width(uiSprites[6].data),
						Image.height(uiSprites[6].data) / maxSlots,
						0, itemGap + x + (slotWidth + itemGap) * i + slotWidth / 2,
						itemGap + y + (slotWidth + itemGap) * j + slotWidth / 2, 3
				);
			}
		}
		// Each item is drawn at the position of its own slotIndex, not at its index in the list.
		for(int i = 0; i < slotPositions.length; i++) {
			GameItem2 unit = (GameItem2)messageList.get(i);
			if(unit != null) {
				unit.drawItem(g,
				slotPositions[unit.slotIndex][0],
				slotPositions[unit.slotIndex][1]
				,
				slotWidth, true, true
				);
			}
		}
		for (int j = 0; j < rows; j++) {
			for (int i = 0; i < columns; i++) {
				if (j * columns + i >= maxSlots)
					break;
				//slot frame
				g.drawRegion(uiSprites[4]
						, 0, 0, Image.width(uiSprites[4].data),
						Image.height(uiSprites[4].data), 0,
								itemGap + x + (slotWidth + itemGap) * i,
								itemGap + y + (slotWidth + itemGap) * j,
						0

				);
			}
		}
	}

	}
