/*
 * Shows a scrollable panel of Skill2 entries in one of two layouts: three linked columns (a center
 * list with a left and a right list beside it) or a grid over a single list. show() builds the
 * ScrollController through layoutScroll, so it has to run before update, paint or any input
 * handler reads scroll. Key and touch handlers move the shared index scrollOffset3, and in the
 * column layout also sideIndex, then call updateSelection, which picks the entry from
 * currentList(), resolves its info list and passes it to onDetach to become command widgets. paint
 * draws the icons in scrolled content space, then the highlight, level badges, item panel and
 * touch command buttons. onPointerDrag runs command 1 (open the entry's menu) or command 2 (send
 * an upgrade).
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.skill.Skill2;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.ObjectList;
import game.entity.Player;

public class SkillPanel extends ContextMenu
{
	/**
	 * Badge image drawn behind every level number in drawLabel; its width and height decide where
	 * the badge sits.
	 */
	public static Image font;
	public static final byte MODE_SPLIT = 0;
	public static final byte MODE_GRID = 1;
	/**
	 * Grid layout values, written only by layoutScroll in grid mode: cells per row, rounded-up row
	 * count, and the spacing used both between cells and at the left edge.
	 */
	int columns;
	int rows;
	int gap;
	/**
	 * Created by layoutScroll, so it stays null until show() has run.
	 */
	public ScrollController scroll;
	public int baseOffset;
	/**
	 * Column the column layout is on: 0 left, 1 center, 2 right; currentList and drawHighlight
	 * both branch on it.
	 */
	byte sideIndex;
	Skill2 selectedItem;
	/**
	 * Takes the current selection whenever any key is pressed while an entry is selected.
	 */
	Skill2 lastItem;
	public Widget command;
	public Widget secondaryTab;
	public Widget closeTab;

	public Widget spareTab;
	public Widget extraTab;
	/**
	 * Top-left corner of the last highlight frame; drawScrollMarker and onHide reuse it.
	 */
	int highlightX;
	int highlightY;
	public ObjectList infoVector = new ObjectList("vecInfoSS");
	public ObjectList skillVector = new ObjectList("vecSkill");
	public ObjectList leftSkillVector = new ObjectList("vecSkill_Left");
	public ObjectList rightSkillVector = new ObjectList("vecSkill_Right");
	public ObjectList cmdVector = new ObjectList("vecCmd");
	/**
	 * Replaced by the constructor argument; a value other than MODE_SPLIT or MODE_GRID leaves
	 * layoutScroll without creating scroll.
	 */
	public byte mode = 3;
	int cellPadding;		// padding between skills
	int headerHeight;
	int cellSize;
	int centerX;
	int contentY;
	int sideGap;
	int leftX;
	int rightX;

	public SkillPanel(String title, ObjectList skillVector, ObjectList leftSkillVector, ObjectList rightSkillVector, byte mode)
	{
		this.mode = mode;
		if (this.mode == MODE_SPLIT)
		{
			tabId = 2;
		}
		else
		{
			tabId = 3;
		}
		this.title = title;
		this.skillVector = skillVector;
		this.leftSkillVector = leftSkillVector;
		this.rightSkillVector = rightSkillVector;

		createTabs();

		cellPadding = 5;
		headerHeight = 20;
		cellSize = 20;

		// Reads the inherited anchorX, anchorY and contentWidth, so they must already hold their
		// values here. With contentWidth 120 and cellSize 20, centerX is anchorX + 50.
		centerX = anchorX + contentWidth / 2 - cellSize / 2;
		contentY = anchorY + headerHeight;
		sideGap = (contentWidth / 2 - cellSize - cellSize / 2) / 2; // gap between the three columns
		// Side columns sit one cell plus sideGap from the center. With contentWidth 120: sideGap
		// (60 - 30) / 2 = 15, leftX anchorX + 15, rightX anchorX + 85, leaving 15 px at each edge.
		leftX = centerX - cellSize - sideGap;
		rightX = centerX + cellSize + sideGap;
	}

	/**
	 * Sizes the scroll range for count entries; the column layout counts only one column, the grid
	 * counts rows of columns.
	 */
	public void layoutScroll(int count)
	{
		if (mode == MODE_SPLIT)
		{
			// Calculate max scroll offset for single-column list
			int maxOffset = (cellSize + cellPadding) * count
							- (contentHeight - headerHeight);
			// With 10 entries, a step of 25 and a visible height of 100, maxOffset is 250 - 100 =
			// 150.
			scroll = new ScrollController(anchorX, contentY, contentWidth,
										  contentHeight - headerHeight, 0, 0, maxOffset, true);
		}
		else if (mode == MODE_GRID)
		{
			columns = 3;

			// The column count is capped one below the inherited grid column count.
			if (columns >= ContextMenu.columns)
			{
				columns = ContextMenu.columns - 1;
			}

			// number of rows needed for the list
			rows = (byte)(count % columns == 0
								? count / columns
								: count / columns + 1);
			// With contentWidth 120 and 3 columns, gap is (120 - 60) / 4 = 15, so the 4 gaps and 3
			// cells fill the width.
			gap = (contentWidth - columns * cellSize) / (columns + 1); // calculate gap

			// Rows round up: 7 entries over 3 columns give 3 rows; with gap 15 and visible height
			// 100, maxOffset is 3 * 35 - 100 = 5.
			int maxOffset = rows * (cellSize + gap)
							- (contentHeight - headerHeight);
			scroll = new ScrollController(anchorX, contentY, contentWidth,
										  contentHeight - headerHeight, 0, 0, maxOffset, true);
		}
	}

	@Override
	public void show()
	{
		super.show();
		cmdVector.removeAllElements();
		// The scroll range is rebuilt from skillVector's size on every show.
		layoutScroll(skillVector.size());
		scroll.resetTarget();
		reset();
		// Each show starts on the center column.
		sideIndex = 1;

		if (!GameManager.canShowMenu())
		{
			// Without the menu, the first entry is selected at once and its commands are built.
			scrollOffset3 = 0;

			if (skillVector.size() > 0)
			{
				onDetach(resolveSelectedList());
			}
		}
		else
		{
			// Index -1 means no entry: updateSelection's range check and drawHighlight both skip
			// it.
			scrollOffset3 = -1;
			onDetach((ObjectList)null);
			selectedItem = null;
		}
	}

	private void createTabs()
	{
		command = new Widget(Strings.primaryTabText,
							 2,
							 this);
		secondaryTab = new Widget(Strings.secondaryTabText,
							   3,
							   this);
		closeTab = new Widget(Strings.closeTabText,
							  4,
							  this);
	}

	/**
	 * Clears the selection and commands, optionally scrolls so the index is visible, then
	 * reselects the entry at scrollOffset3 in the current list.
	 */
	public void updateSelection(boolean scrollToSelection)
	{
		reset();
		selectedItem = null;
		cmdVector.removeAllElements();

		if (scrollToSelection)
		{
			if (mode == MODE_SPLIT)
			{
				// Puts the selected row at the bottom of the view: index 8, step 25, visible 100
				// gives 200 - 75 = 125.
				scroll.setTargetPosition(scrollOffset3 * (cellSize + cellPadding) - (contentHeight - headerHeight - (cellSize + cellPadding)));
			}
			else
			{
				// Same as the column case but by row: index 7 over 3 columns is row 2.
				scroll.setTargetPosition((scrollOffset3 / columns) * (cellSize + gap) - (contentHeight - headerHeight - (cellSize + gap)));
			}
		}
		// The range check below covers index -1 and an index past the end of a shorter side
		// column; both leave nothing selected.
		ObjectList currentList = currentList();
		// update selected skill and command vector
		if (scrollOffset3 >= 0 && scrollOffset3 < currentList.size())
		{
			setMode(0);
			Skill2 skill = (Skill2)currentList.elementAt(scrollOffset3);

			// Entries with id -1 are kept in the list but cannot be selected.
			if (skill.id == -1)
			{
				selectedItem = null;
			}
			// update selected item only if skill has changed
			else if (selectedItem == null || selectedItem != skill)
			{
				// selectedItem was cleared at the top, so every selectable entry reaches here and
				// rebuilds its tooltip and commands.
				selectedItem = skill;
				if (selectedItem != null)
				{
					selectedItem.showTooltip2(popupWidth);
					onDetach(resolveSelectedList());
				}
			}
		}
	}
	
	/**
	 * Needs scrollOffset3 to be a valid index into currentList(). Also sets selectedItem, and
	 * returns the entry's info list for the current mode, or null for an id -1 entry.
	 */
	public ObjectList resolveSelectedList()
	{
		ObjectList targetVector = null;
		Skill2 skill = (Skill2)currentList().elementAt(scrollOffset3);
		if (skill.id == -1)
		{
			selectedItem = null;
		}
		else
		{
			if (skill != null)
			{
				selectedItem = skill;
			}
			else
			{
				selectedItem = null;
			}

			if (selectedItem != null)
			{
				// Positions the item panel from the entry's listHeight before its info list is
				// fetched.
				placeAt(selectedItem.listHeight, 2);
				targetVector = selectedItem.getInfoList(mode);
				entryPanel.resetTarget();
			}
			else
			{
				targetVector = null;
			}
		}
		return targetVector;
	}

	/**
	 * Rebuilds the command widgets from list; a null or empty list only clears them.
	 */
	@Override
	public void onDetach(ObjectList list)
	{
		leftPanel = null;
		bottomPanel = null;
		cmdVector.removeAllElements();

		if (list == null || list.size() == 0)
		{
			return;
		}
		// With no points for the current mode, no commands are offered; other mode values skip
		// this check.
		if (mode == MODE_SPLIT ? Player.splitModePoints <= 0 : mode == MODE_GRID ? Player.gridModePoints <= 0 : false)
		{
			return;
		}
		else if (list.size() > kind)
		{
			// More entries than kind are folded into the single subPopup button.
			if (GameManager.touchMode)
			{
				subPopup = ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, popupWidth, subPopup, 1, kind, 1);
				cmdVector.addElement(subPopup);
			}
			else
			{
				bottomPanel = subPopup;
			}
		}
		else
		{
			// cmdVector now refers to the passed list object itself.
			cmdVector = list;
			for (int i = 0; i < cmdVector.size(); i++)
			{
				Widget widget = (Widget)cmdVector.elementAt(i);
				if (GameManager.touchMode)
				{
					ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, popupWidth, widget, i, kind, cmdVector.size());
				}
				else
				{
					// Without touch, only the first three entries are mapped, to leftPanel,
					// bottomPanel and rightPanel.
					if (i == 0)
					{
						leftPanel = widget;
					}
					if (i == 1)
					{
						bottomPanel = widget;
					}
					if (i == 2)
					{
						rightPanel = widget;
					}
				}
			}
		}
	}

	@Override
	public void update()
	{
		super.update();
		// Comparing the position before and after update tells whether the list is still moving.
		int oldPosition = scroll.position;
		scroll.update();
		if (scroll.position == oldPosition && !scroll.dragging)
		{
			// tickHide runs only while the list is still and not dragged; any motion calls reset()
			// instead.
			tickHide();
		}
		else
		{
			reset();
		}

		if (selectedItem != null)
		{
			scrollHover(selectedItem.listHeight, menuHeight - GameManager.lineHeight - 5);
			updateItemScroll(selectedItem);
		}
	}

	@Override
	public void handleKeys()
	{
		super.handleKeys();

		// State 1 means this panel holds input focus; without it the selection is dropped and keys
		// are ignored.
		if (!GameManager.currentHandler.isState((byte) 1))
		{
			selectedItem = null;
			return;
		}
		if (selectedItem != null && GameManager.isAnyKeyPressed())
		{
			lastItem = selectedItem;
		}
		if (mode == MODE_SPLIT)
		{
			handleListKeys();
		}
		else if (mode == MODE_GRID)
		{
			handleGridKeys();
		}
	}

	private void handleListKeys()
	{
		boolean handledInput = false;
		// Key 2 lowers sideIndex, toward the left column.
		if (GameManager.isKeyPressed(2))
		{
			handledInput = true;
			sideIndex--;
			if (sideIndex < 0)
			{
				sideIndex = 0;
				// Stepping left past the left column hands focus back by setting state 0.
				GameManager.currentHandler.setState((byte) 0);
			}
			GameManager.clearDirectionKey(2);
		}
		if (GameManager.isKeyPressed(0))
		{
			handledInput = true;
			sideIndex++;
			if (sideIndex > 2)
			{
				sideIndex = 2;
			}
			GameManager.clearDirectionKey(0);
		}
		// Read after the column change, so up and down clamp against the newly chosen column.
		ObjectList currentList = currentList();
		if (GameManager.isKeyPressed(1))
		{
			handledInput = true;
			scrollOffset3--;
			if (scrollOffset3 < 0)
			{
				scrollOffset3 = 0;
			}
			GameManager.clearDirectionKey(1);
		}
		else if (GameManager.isKeyPressed(3))
		{
			handledInput = true;
			scrollOffset3++;
			if (scrollOffset3 > currentList.size() - 1)
			{
				// On an empty list this gives -1, so nothing ends up selected.
				scrollOffset3 = (byte)(currentList.size() - 1);
			}
			GameManager.clearDirectionKey(3);
		}
		if (handledInput)
		{
			updateSelection(true);
		}
	}

	/**
	 * In the column layout sideIndex picks left, right or center; the grid always uses
	 * skillVector.
	 */
	private ObjectList currentList()
	{
		ObjectList currentList = new ObjectList("set_vecSkill");
		currentList = mode == MODE_SPLIT ? (sideIndex == 0 ? leftSkillVector : (sideIndex == 2 ? rightSkillVector : skillVector)) : skillVector;
		return currentList;
	}

	private void handleGridKeys()
	{
		boolean handledInput = false;
		// With index -1, column is -1 and row 0, so key 2 returns focus and keys 0 or 3 move to 0.
		int column = scrollOffset3 % columns;
		int row = scrollOffset3 / columns;
		if (GameManager.isKeyPressed(2))
		{
			handledInput = true;
			if (column > 0)
			{
				scrollOffset3--;
			}
			else
			{
				GameManager.currentHandler.setState((byte) 0);
			}
			GameManager.clearDirectionKey(2);
		}
		else if (GameManager.isKeyPressed(0))
		{
			handledInput = true;
			// Moves are bounded by columns and rows, not list size; a cell past the last entry
			// leaves the selection empty through updateSelection's range check.
			if (column < columns - 1)
			{
				scrollOffset3++;
			}
			GameManager.clearDirectionKey(0);
		}
		else if (GameManager.isKeyPressed(1))
		{
			handledInput = true;
			if (row > 0)
			{
				scrollOffset3 -= columns;
			}
			GameManager.clearDirectionKey(1);
		}
		else if (GameManager.isKeyPressed(3))
		{
			handledInput = true;
			if (scrollOffset3 == -1)
			{
				scrollOffset3 = 0;
			}
			else if (row < rows - 1)
			{
				scrollOffset3 += columns;
			}
			GameManager.clearDirectionKey(3);
		}
		if (handledInput)
		{
			updateSelection(true);
		}
	}

	@Override
	public void updatePanels()
	{
		super.updatePanels();

		// A touch anywhere in the panel's horizontal span, at any height, calls stopScroll.
		if (GameManager.isTouchInside(anchorX, 0,
						  contentWidth, GameManager.screenHeight, 0))
		{
			scroll.stopScroll();
		}
		if (mode == MODE_SPLIT)
		{
			handleListClick();
		}
		else if (mode == MODE_GRID)
		{
			handleGridClick();
		}
		// Every command widget is tested for a click after the list itself has handled the touch.
		if (cmdVector != null)
		{
			for (int i = 0; i < cmdVector.size(); i++)
			{
				((Widget)cmdVector.elementAt(i)).checkClick();
			}
		}
	}

	private void handleListClick()
	{
		if (GameManager.isTouchHeld(anchorX, anchorY,
						  contentWidth, contentHeight, 0))
		{
			// Touch at contentY + 60 with scroll 40 gives (60 + 40) / 25 = row 4.
			int tappedIndex = (GameManager.touchY[0] - contentY +
							   scroll.position) / (cellSize + cellPadding);
			// Hit zones reach 5 px left and 10 px right of a side cell; anything outside both is
			// the center.
			if (GameManager.touchX[0] > leftX - 5 &&
					 GameManager.touchX[0] < leftX + cellSize + 10)
			{
				sideIndex = 0;
			}

			else if (GameManager.touchX[0] > rightX - 5 &&
					 GameManager.touchX[0] < rightX + cellSize + 10)
			{
				sideIndex = 2;
			}
			else
			{
				sideIndex = 1;
			}
			ObjectList currentList = currentList();
			int listSize = currentList.size();
			if (tappedIndex >= 0 && tappedIndex < listSize)
			{
				if (tappedIndex != scrollOffset3)
				{
					scrollOffset3 = (byte)tappedIndex;
				}
				// A tap also gives the panel focus, so handleKeys and paint treat it as active.
				if (!GameManager.currentHandler.isState((byte) 1))
				{
					GameManager.currentHandler.setState((byte) 1);
				}
				// No auto-scroll, since the tapped cell is already visible.
				updateSelection(false);
			}
		}
	}

	private void handleGridClick()
	{
		if (GameManager.isTouchHeld(anchorX, anchorY,
						  contentWidth, contentHeight, 0))
		{
			// Each cell owns the gap after it. With gap 15: touch at anchorX + 50 is column 35 /
			// 35 = 1, at contentY + 40 unscrolled is row 1, index 1 + 3 = 4.
			int tappedIndex = (GameManager.touchX[0] - (anchorX + gap)) /
							  (cellSize + gap) +
							  (GameManager.touchY[0] - contentY + scroll.position) / (cellSize + gap) *
							  columns;
			int listSize = skillVector.size();
			if (tappedIndex >= 0 && tappedIndex < listSize)
			{
				if (tappedIndex != scrollOffset3)
				{
					scrollOffset3 = (byte)tappedIndex;
				}
				if (!GameManager.currentHandler.isState((byte) 1))
				{
					GameManager.currentHandler.setState((byte) 1);
				}
				updateSelection(false);
			}
		}
	}

	@Override
	public void onUpdate()
	{
		super.onUpdate();

		// Rescrolls to and reselects the current entry on every onUpdate.
		updateSelection(true); 
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);

		// Counter and medal sit at the top-right, aligned with the right column's edge.
		int cornerX = rightX + cellSize - HudOverlay.medalSprite.frameWidth - 2;
		int cornerY = anchorY + 2;
		String counterText;

		if (mode == MODE_SPLIT)
		{
			counterText = "" + Player.splitModePoints;
			Font.counterFont.drawString(g, counterText, cornerX, cornerY, 1);
			int imageX = rightX + cellSize - HudOverlay.medalSprite.frameWidth;
			HudOverlay.medalSprite.drawFrame(0, imageX, cornerY + 1, 0, g);
			// Clips to the area under the header, one pixel higher so highlight and border lines
			// at y - 1 show.
			g.setClip(anchorX, anchorY + headerHeight - 1,
							contentWidth, contentHeight - headerHeight + 1);
			// Later drawing uses unscrolled content coordinates.
			g.translate(0, -scroll.position);
			// The center column is drawn last so its icons cover the connectors ending at centerX.
			drawColumn(g, leftSkillVector, leftX, contentY, 1, false);
			drawColumn(g, rightSkillVector, rightX, contentY, 2, false);
			drawColumn(g, skillVector, centerX, contentY, 0, true);
		}
		else if (mode == MODE_GRID)
		{
			counterText = "" + Player.gridModePoints;
			Font.counterFont.drawString(g, counterText, cornerX, cornerY, 1);
			int imageX = rightX + cellSize - HudOverlay.medalSprite.frameWidth;
			HudOverlay.medalSprite.drawFrame(2, imageX, cornerY + 1, 0, g);
			g.setClip(anchorX, anchorY + headerHeight - 1,
							contentWidth, contentHeight - headerHeight + 1);
			g.translate(0, -scroll.position); 
			drawGrid(g, anchorX, contentY);
		}

		if (GameManager.currentHandler.isState((byte) 1))
		{
			drawHighlight(g, scrollOffset3);
		}

		if (mode == MODE_SPLIT)
		{
			drawSelectedItems(g, leftSkillVector, leftX, contentY);
			drawSelectedItems(g, rightSkillVector, rightX, contentY);
			drawSelectedItems(g, skillVector, centerX, contentY);
		}
		else if (mode == MODE_GRID)
		{
			drawSelectedItems(g, skillVector, anchorX, contentY);
		}

		// Draws the item panel for the current selection.
		drawItemPanel(g, selectedItem, infoVector,
					  posX, posY);

		if (GameManager.currentHandler.isState((byte) 1))
		{
			drawScrollMarker(g, scrollOffset3, highlightX, highlightY, contentY, contentHeight - headerHeight,
							 cellSize, scroll.position - 2);
		}

		// Command buttons are painted only in touch mode; key mode uses the mapped panels.
		if (GameManager.touchMode && cmdVector != null && GameManager.getShowCmd())
		{
			for (int i = 0; i < cmdVector.size(); i++)
			{
				Widget w = (Widget)cmdVector.elementAt(i);
				w.render(g,
									  w.posX,
									  w.posY);
			}
		}
	}

	/**
	 * Draws the focus frame at index counter and stores its corner in highlightX and highlightY.
	 */
	public void drawHighlight(Graphics g,
							  int counter)
	{
		if (counter >= 0)
		{
			if (mode == MODE_SPLIT)
			{
				if (sideIndex == 0)
				{
					highlightX = leftX - 1;
				}
				else if (sideIndex == 2)
				{
					highlightX = rightX - 1;
				}
				else
				{
					highlightX = centerX - 1;
				}
				// The frame sits 1 px outside the cell: index 2 is at contentY + 49.
				highlightY = contentY + (cellSize + cellPadding) * counter - 1;
			}
			else if (mode == MODE_GRID)
			{
				int xIndex = counter % columns;
				int yIndex = counter / columns;
				int gridX = anchorX + gap;
				// Index 4 over 3 columns with gap 15 gives column 1, so highlightX is anchorX + 15
				// + 35 - 1.
				highlightX = xIndex * (cellSize + gap) + gridX - 1;
				highlightY = contentY + yIndex * (cellSize + gap) - 1;
			}
			g.setColor(0xfff3f3f5); // highlighted icon border
			g.drawRect(highlightX, highlightY,
								cellSize + 1, cellSize + 1);
		}
	}

	/**
	 * Draws one column of icons; side 1 or 2 also draws a connector to the center cell of the same
	 * row.
	 */
	private void drawColumn(Graphics g,
							ObjectList vector,
							int x,
							int y,
							int side,
							boolean extraFrame)
	{
		for (int i = 0; i < vector.size(); i++)
		{
			Skill2 skill = (Skill2)vector.elementAt(i);
			if (skill != null)
			{
				if (side != 0)
				{
					// A bar sideGap wide from the left cell's right edge ends at centerX, and from
					// the center's right edge ends at rightX.
					int fromX = (side == 1 ? leftX : centerX);
					// Bar is 2 px thick around the cell's middle: with cellSize 20 it covers
					// offsets 9 and 10.
					int lineY = contentY + (cellSize + cellPadding) *
								i + cellSize / 2 - 1;
					// Grey only when the skill is unavailable and below level 2; otherwise the bar
					// is yellow.
					boolean unavailable = false;
					// connector is greyed out for unavailable skills below level 2
					if (!skill.available && skill.level < 2)
					{
						unavailable = true;
					}
					if (unavailable)
					{
						g.setColor(0xff777677);
					}
					else
					{
						g.setColor(0xffdad45e);
					}
					g.fillRect(fromX + cellSize,
										lineY,
										sideGap,
										2);
				}

				// Only the center column gets a filled background, orange when enabled, grey
				// otherwise.
				if (extraFrame)
				{
					if (skill.enabled)
					{
						g.setColor(0xffd27d2c); // orange
					}
					else
					{
						g.setColor(0xff777677); // dark grey
					}
					g.fillRect(x,
										y + (cellSize + cellPadding) * i,
										cellSize, cellSize);
				}

				skill.drawIcon(g,
							   (byte)4,
							   x,
							   y +
							   (cellSize + cellPadding) * i,
							   cellSize);
				// icon border
				if (!skill.enabled && !skill.available)
				{
					// Grey takes priority; kinds 5 and 6 get green, all others gold.
					g.setColor(0xff777677); // dark grey // disabled
				}
				else if (skill.kind == 5 ||
						 skill.kind == 6)
				{
					g.setColor(0xff2a8600); // green
				}
				else
				{
					g.setColor(0xffeac003); // gold
				}

				g.drawRect(x - 1,
									y + (cellSize + cellPadding) * i -
									1,
									cellSize + 1, cellSize + 1);
			}
		}
	}

	/**
	 * Cell i is at column i % columns and row i / columns: with gap 15, index 4 is drawn at x +
	 * 50, y + 35.
	 */
	public void drawGrid(Graphics g,
						 int x,
						 int y)
	{
		for (int i = 0; i < skillVector.size(); i++)
		{
			Skill2 object = (Skill2)skillVector.elementAt(i);
			if (object != null)
			{
				int gridX = x + gap;
				object.drawIcon(g,
							(byte)6,
							gridX + i % columns *
							(cellSize + gap), y + i /
							columns * (cellSize + gap),
							cellSize);
				g.setColor(0xff2a8600); // green border
				g.drawRect(i % columns * (cellSize + gap) +
								   gridX - 1, i /
								   columns *
								   (cellSize + gap) + y -
								   1, cellSize + 1,
								   cellSize + 1);
			}
		}
	}

	/**
	 * Draws level badges on enabled skills only, at each cell's center.
	 */
	public void drawSelectedItems(Graphics g,
										 ObjectList vector, int x, int y)
	{
		if (mode == MODE_SPLIT)
		{
			for (int i = 0; i < vector.size(); i++)
			{
				Skill2 skill = (Skill2)vector.elementAt(i);
				if (skill != null && skill.enabled)
				{
					drawLabel(g,
						  skill.level,
						  (byte)0,
						  x + cellSize / 2,
						  y +
						  (cellSize + cellPadding) * i +
						  cellSize / 2);
				}
			}
		}
		else if (mode == MODE_GRID)
		{
			for (int i = 0; i < vector.size(); i++)
			{
				Skill2 skill = (Skill2)vector.elementAt(i);
				if (skill != null && skill.enabled)
				{
					// Same cell placement as drawGrid, moved to the cell center.
					int iconX = gap + x;
					drawLabel(g,
						  skill.level,
						  (byte)0,
						  iconX +
						  cellSize / 2 +
						  i %
						  columns *
						  (cellSize + gap),
						  y + i /
						  columns *
						  (cellSize + gap) +
						  cellSize / 2);
				}
			}
		}
	}

	/**
	 * flag is the number drawn; negative values draw nothing, and type 1 selects the accent font.
	 */
	public void drawLabel(Graphics g,
									 int flag,
									 byte type,
									 int x,
									 int y)
	{
		if (flag >= 0)
		{
			Font targetFont = type == 1 ? Font.accentFont : Font.labelFont;
			int imageWidth = Image.getWidth(font.data);
			int imageHeight = Image.getHeight(font.data);
			// x and y are the cell center, so the badge ends 2 px past the cell's right and bottom
			// edges: center 110, cellSize 20, gives drawX 122 - width.
			int drawX = cellSize / 2 + x - imageWidth + 2;
			int drawY = cellSize / 2 + y - imageHeight + 2;
			g.drawImage(font, drawX, drawY, 0);
			// The number is centered on the badge, one pixel left of its middle.
			targetFont.drawString(g,
								   "" + flag,
								   imageWidth / 2 + drawX - 1, drawY + 1,
								   2);
		}
	}

	@Override
	public void onHide()
	{
		super.onHide();

		if (selectedItem != null)
		{
			placeAt(selectedItem.listHeight, 2);
		}

		// Places the popup a cell and a half right and below the highlight, further down by the
		// frame image height: cellSize 20 adds 30.
		clampPosition(highlightX +
													 cellSize +
													 cellSize / 2,
													 highlightY +
													 Image.getHeight(spriteFrameLeft.data) +
													 cellSize +
													 cellSize / 2);
	}

	@Override
	public void onPointerDrag(int actionType, int actionArg)
	{
		super.onPointerDrag(actionType, actionArg);

		// actionType carries a command id here, not a coordinate.
		switch (actionType)
		{
			case 1:	// open the command menu of the selected skill
			{
				// Refreshes selectedItem and the item panel as a side effect; needs a valid
				// scrollOffset3.
				ObjectList targetVector = resolveSelectedList();
				if (targetVector != null)
				{
					GameManager.menuScreen.openMenu(targetVector, 2,
												Strings.commandMenuTitle,
												true);
				}
				break;
			}
			case 2:	// upgrade skill
				if (selectedItem != null)
				{
					// Sends the mode with the id so the upgrade applies to this panel's skill set.
					CommandSender.getInstance().sendUpgradeSkill(mode,
														  selectedItem.id);
				}
				break;
			default:
				break;
		}
	}
}
