/*
 * Shows the player's quests as a scrolling list in two sections: quests in mode 1 or 2 on top, and
 * untimed mode-0 quests below a header, with a detail panel for the chosen one. rebuildQuests
 * fills and sorts both lists and sizes the scroller. selectedRow indexes both lists as one
 * sequence, and receiveStartIndex marks where the second list begins. Keys, touches and onUpdate
 * all change selectedRow and then call refreshSelection, which resolves the quest, builds its
 * widgets through getSelectedCommands and onDetach, and sets detailY for the highlight box that
 * paint draws.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.ui.HudOverlay;
import app.ui.Quest;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.MathUtil;
import app.util.ObjectList;
import game.entity.Player;

public class QuestTab extends ContextMenu
{
	/**
	 * Quests whose mode is 1 or 2, drawn first and sorted by type.
	 */
	public ObjectList mainQuests = new ObjectList("vecMain");;
	/**
	 * Untimed quests in mode 0, drawn under a header after mainQuests.
	 */
	public ObjectList receivableQuests = new ObjectList("vecCanReceive");;
	/**
	 * Widgets for the selected quest; onDetach may replace this reference with the list from
	 * Quest.createPanel, so a later clear() empties that list as well.
	 */
	public ObjectList commandList = new ObjectList("vecCmd");
	public static Widget questCommand;
	public static boolean isActive = false;
	/**
	 * Unscrolled y of the first receivable cell; rebuildQuests only updates it when
	 * receivableQuests is non-empty, and it is only read in that case.
	 */
	int receiveSectionY;
	/**
	 * Combined row index of the first receivable quest, equal to mainQuests.size().
	 */
	int receiveStartIndex;
	Quest selectedQuest;
	/**
	 * Position of the selected cell in unscrolled list coordinates, used for the highlight box and
	 * by onHide.
	 */
	int detailX;
	int detailY;
	public ScrollController scroller;
	/**
	 * Sum of both list sizes; selectedRow is kept below it.
	 */
	int totalCount;
	// Row of the selected quest, counting main quests first, then the receivable ones.
	byte selectedRow;
	/**
	 * Set by key navigation so refreshSelection scrolls the row into view; touch selection clears
	 * it so the list does not move under the finger.
	 */
	boolean needsScrollUpdate;
	
	Font font ; 
	int cellHeight;
	int listWidth;
	int listLeft;
	int padding;
	// The tab's own cell padding; the shared ContextMenu.iconPadding (grid spacing) is left as it is.
	int iconPadding;
	int listTop;
	int cellGap;
	
	public QuestTab(String name)
	{
		touchMode = 5;
		title = name;
		scroller = new ScrollController();
		tabId = 3 + 1;
		font = HudOverlay.fontFor(0, 2); 
		// iconPadding must be set before cellHeight adds it to two line heights, e.g. 15-pixel
		// lines give a 40-pixel cell.
		iconPadding = 10;
		cellHeight = GameManager.lineHeight * 2 + iconPadding;
		listWidth = contentWidth - 10;
		createCommand();
		listLeft = anchorX + 5;
		// padding is assigned before listTop adds it to anchorY; swapping these lines would leave
		// listTop equal to anchorY.
		padding = 5;
		listTop = anchorY + padding;
		cellGap = 5;
	}
	
	@Override
	public void show()
	{
		// Each time the tab opens, the widgets are dropped and both lists are rebuilt from
		// Player.questList, so the selection restarts at row 0.
		super.show();
		commandList.clear();
		reset();
		rebuildQuests();
	}
	
	private void createCommand()
	{
		questCommand = new Widget(Strings.questCommandLabel, 2, this);
	}
	
	@Override
	public void update()
	{
		super.update();
		int old = scroller.position;
		scroller.updateAnimation();
		// Comparing with the position from before the animation step detects scrolling in this
		// frame.
		if(scroller.position != old || scroller.dragging == true)
		{
			reset();
		}else{
			tickHide();
		}
		if(selectedQuest != null)
		{
			// Detail height is the reward lines times the line height plus the quest's list height
			// at popupWidth, against a limit of menuHeight - 5.
			scrollHover(selectedQuest.rewardLines.length * GameManager.lineHeight + selectedQuest.getListHeight(popupWidth, true), menuHeight-5);
		}

	}
	
	@Override
	public void handleKeys()
	{
		super.handleKeys();
		// Arrow navigation works only while the handler is in state 1, which touch selection also
		// enters.
		if(GameManager.currentHandler.isState((byte) 1))
		{
			boolean needsHover = false;
			if(GameManager.isDirectionPressed(1))
			{
				GameManager.clearDirectionKey(1);
				selectedRow--;
				if(selectedRow < 0)
				{
					selectedRow = 0;
				}
				needsHover = true;
			}
			else if(GameManager.isDirectionPressed(3))
			{
				GameManager.clearDirectionKey(3);
				selectedRow++;
				// With totalCount 0 this clamp sets the row to -1, which refreshSelection treats
				// as no selection.
				if(selectedRow > totalCount - 1)
				{
					selectedRow = (byte)(totalCount - 1);
				}
				needsHover = true;
			}
			if(GameManager.isDirectionPressed(2))
			{
				// Direction 2 leaves state 1 but still refreshes the current selection.
				GameManager.currentHandler.setState((byte) 0);	
				GameManager.clearDirectionKey(2);
				needsHover = true;
			}
			if(needsHover)
			{
				needsScrollUpdate = true;
				refreshSelection();
			}
		}
	}
	
	@Override
	public void updatePanels()
	{
		super.updatePanels();
		if(GameManager.isPointInRect(anchorX, anchorY, contentWidth, contentHeight, 0))
		{
			scroller.handleVerticalDrag();
		}
		// Widget clicks are ignored while a dialog is queued.
		if (commandList != null && GameManager.pendingDialog.queue.size() <= 0) {
			for (int i = 0; i < commandList.size(); i++) {
				((Widget) commandList.get(i)).checkClick();
			}
		}
		if (GameManager.isTouchHeld(listLeft, anchorY, contentWidth, contentHeight, 0))
		{
			// The lower section is tested first; touchY is in screen space, so both section tops
			// are shifted by the scroll position.
			if (receivableQuests.size() > 0 && GameManager.touchY[0] > receiveSectionY - scroller.position)
			{
				selectQuestAt(receiveSectionY - scroller.position, receivableQuests, receiveStartIndex);
			} else if (mainQuests.size() > 0 && GameManager.touchY[0] > listTop - scroller.position) {
				selectQuestAt(listTop - scroller.position, mainQuests, 0);
			}
		}
	}
	
	private void selectQuestAt(int top, ObjectList list, int startIndex)
	{
		// With a stride of 45 (cell 40, gap 5), a touch 100 pixels below top gives row 2 plus
		// startIndex; the bound is the combined totalCount, not the size of the list passed in.
		int index = (GameManager.touchY[0] - top) / (cellHeight + cellGap) + startIndex;
		int count = totalCount;
		if(index >= 0 && index < count)
		{
			if(index != selectedRow)
			{
				selectedRow = (byte)index;
			}
			if(!GameManager.currentHandler.isState((byte) 1))
			{
				GameManager.currentHandler.setState((byte) 1);
			}
			// Touch selection doesn't trigger the scroll-into-view step.
			needsScrollUpdate = false;
			refreshSelection();
		}
	}
	
	// Orders quests by type: type 1 first, then type 0, then type 2, any other type last.
	public static ObjectList sortQuests(ObjectList questVec)
	{
		int size = questVec.size();
		int[] typeOrder = new int[3];
		// typeOrder is {1, 0, 2}, because slot 1 keeps its default 0; a type's rank is its slot
		// index.
		typeOrder[0] = (1);
		typeOrder[2] = (2);
		// Selection sort in place: each pass scans from the end for the best-ranked quest and
		// moves it to position i, e.g. types [2, 0, 1] become [1, 0, 2].
		for(int i = 0; i < size - 1; i++)
		{
			int minIndex = i;
			for(int j = size - 1; j > i; j--)
			{
				// qJ is the current best candidate and qMax the one being tested; indexJ holds the
				// best's rank and indexMin the tested one's.
				Quest qJ = (Quest)questVec.get(minIndex);
				Quest qMax = (Quest)questVec.get(j);
				if(qJ == null || qMax == null)
				{
					// Null entries are never compared, so they are not moved by a comparison.
					continue;
				}
				// Types outside typeOrder keep rank 4, after every listed type.
				int indexJ = typeOrder.length + 1, indexMin = typeOrder.length + 1;  
				for(int k = 0; k < typeOrder.length; k++)
				{
					if(qJ.type ==  typeOrder[k])
					{
						indexJ = k;
					}
					if(qMax.type ==  typeOrder[k])
					{
						indexMin = k;
					}
				}
				// Only a strictly better rank moves minIndex, so among equal ranks the one nearest
				// the end wins and the order within a type is not kept.
				if(indexMin < indexJ)
				{
					minIndex = j;
				}
			}
			if(minIndex != i)
			{
				MathUtil.exchange(questVec, i, minIndex);
			}
		}
		return questVec;
	}
	
	public void rebuildQuests()
	{
		selectedRow = 0;
		mainQuests.clear();
		receivableQuests.clear();
		for(int i = 0; i < Player.questList.size(); i++)
		{
			Quest quest = (Quest)Player.questList.get(i);
			if(quest != null)
			{
				// Quests in any other mode, and timed mode-0 quests, go into neither list.
				if(quest.mode == 1 || quest.mode == 2)
				{
					mainQuests.add(quest);
				}else if(!quest.isTimed() && quest.mode == 0)
				{
					receivableQuests.add(quest);
				}
			}
		}
		
		needsScrollUpdate = false;
		sortQuests(mainQuests);
		sortQuests(receivableQuests);
		
		totalCount = mainQuests.size() + receivableQuests.size();
		int attr = 1;
		// attr counts header-height gaps (font height plus 2) in the scroll range: 1 without
		// receivable quests, 2 with them.
		if(receivableQuests.size() > 0)
		{
			attr = 2;
			// With listTop 105, three main quests, a stride of 45 and font height 14, this gives
			// 105 + 135 + 16 = 256.
			receiveSectionY = listTop + mainQuests.size() * (cellHeight + cellGap) + (font.getHeight() + 2);
		}
		// Scroll range is the content height minus the visible height plus padding.
		int scrollHeight = totalCount * (cellHeight + cellGap) + attr * (font.getHeight() + 2) - (contentHeight + padding);
		scroller = new ScrollController(anchorX, anchorY, contentWidth, contentHeight, 0, 0, scrollHeight, true);
		receiveStartIndex = mainQuests.size();
		// The selection reads the counts and the section start set above.
		refreshSelection();
	}
	
	private void drawQuestList(Graphics g, ObjectList questList, int listX, int listY, int startIndex)
	{
		for(int index = 0; index < questList.size(); index++)
		{
			int y = listY + (cellHeight + cellGap) * index;
			Quest quest = (Quest)questList.get(index);
			// The selected cell gets no plain box or icon here; paint has already drawn its
			// highlight box at detailY, and its text is still drawn on top.
			if(index != selectedRow - startIndex)
			{
				drawBox(g, listX, y, listWidth, cellHeight, 0, false, 0);
			
 				if (quest.type == 1 || quest.type == 5)
				{
					g.drawImage(HudOverlay.spriteArrowLeft, listX + listWidth - HudOverlay.spriteArrowLeft.getWidth(), 
							y + cellHeight - HudOverlay.spriteArrowLeft.getHeight() - 1, 0);
				}else{
					HudOverlay.barTrackSprite.drawFrame(quest.iconIndex, (listX + listWidth - HudOverlay.barTrackSprite.frameWidth),
							(y + cellHeight - HudOverlay.barTrackSprite.frameHeight - 1), 0, g);
				}
			}
			// Several lines start one font height above the cell's middle, so two lines straddle
			// it; hintLines needs at least one entry, since index 0 is read otherwise.
			if(quest.hintLines.length > 1)
			{
				for(int i = 0; i < quest.hintLines.length; i++)
				{
					font.drawString(g, quest.hintLines[i], listX + 5, y + cellHeight/2 + i*font.getHeight() - font.getHeight(), 0);
				}
			}else{
				font.drawString(g, quest.hintLines[0], listX + 5, y + cellHeight/2 - font.getHeight()/2, 0);
			}
		}
		
	}
	
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		// Clipping to the content area and shifting up by the scroll position lets the list draw
		// in unscrolled coordinates.
		g.setClip(anchorX, anchorY + 2, contentWidth, contentHeight - 2);
		g.translate(0, -scroller.position);
		
		if(selectedQuest != null)
		{
			drawBox(g, listLeft, detailY, listWidth, cellHeight, 0, true, 0);
		}
		drawQuestList(g, mainQuests, listLeft, listTop, 0);
		
		if(receivableQuests.size() > 0)
		{
			// Header is centered in the content width, just above receiveSectionY.
			font.drawString(g, Strings.receivableHeaderStart + " " + Strings.receivableHeaderEnd + ":", anchorX + contentWidth/2, receiveSectionY - font.getHeight() - 2, 2, ContextMenu.fontFor(7, 2));
			drawQuestList(g, receivableQuests, listLeft, receiveSectionY, receiveStartIndex);
		}
		GameManager.applyCameraClip(g);
		drawQuestPanel(g, selectedQuest, posX, posY);
		GameManager.applyCameraClip(g);
		// Widgets are drawn only in touch mode, when commands are shown and no dialog is queued.
		if (GameManager.touchMode && commandList != null && GameManager.getShowCmd() && GameManager.pendingDialog.queue.size() <= 0) {
			for (int i = 0; i < commandList.size(); i++) {
				Widget wd = (Widget) commandList.get(i);
				wd.render(g, wd.posX, wd.posY);
			}
		}
	}
	
	@Override
	public void onUpdate()
	{
		super.onUpdate();
		// Pulls the row back onto the last quest after the lists shrank; empty lists leave it at
		// -1.
		if(selectedRow >= totalCount)
		{
			selectedRow = (byte)(totalCount - 1);
		}
		refreshSelection();
	}
	
	public void refreshSelection()
	{
		reset();
		commandList.clear();
		// Because selectedQuest is cleared here, the check below always passes, and the widgets
		// are rebuilt on every call that resolves a quest.
		selectedQuest = null;
		if(selectedRow >= 0 && selectedRow < totalCount)
		{
			setMode(0);
			Quest temp;
			if(selectedRow >= receiveStartIndex)
			{
				temp = (Quest)receivableQuests.get(selectedRow - receiveStartIndex);
			}else{
				temp = (Quest)mainQuests.get(selectedRow);
			}
			if(selectedQuest == null || (!(selectedQuest == temp)))
			{
				selectedQuest = temp;
				if(selectedQuest != null)
				{
					onDetach(getSelectedCommands());
				}
			}
			int multi = (selectedRow >= receiveStartIndex) ? 1 : 0;
			// The target puts the row near the bottom of the view: row 5, stride 45, gap 5,
			// contentHeight 200 and padding 5 give 225 + 5 - 150 = 80.
			if(needsScrollUpdate)
			{
				// keep the selected row inside the visible area
				scroller.setTargetPosition(selectedRow * (cellHeight + cellGap) + (font.getHeight() + 2) * multi + cellGap - (contentHeight - padding - (cellHeight + cellGap)));
				needsScrollUpdate = false;
			}
			 detailX = listLeft + contentWidth;
			 // Receivable rows sit one header lower, so detailY matches the y that drawQuestList
			 // uses for the same row.
			 detailY = listTop + selectedRow * (cellHeight + cellGap) + multi * (font.getHeight() + 2);
			if(selectedQuest != null)
			{
				placeAt(selectedQuest.rewardLines.length * GameManager.lineHeight + selectedQuest.getListHeight(popupWidth, true), 0);
			}
		}
	}
	
	/**
	 * Requires selectedRow in 0..totalCount-1, since both get calls are unchecked; it also sets
	 * selectedQuest and places the detail popup.
	 */
	public ObjectList getSelectedCommands()
	{
		Quest temp;
		if(selectedRow >= receiveStartIndex)
		{
			temp = (Quest)receivableQuests.get(selectedRow - receiveStartIndex);
		}else{
			temp = (Quest)mainQuests.get(selectedRow);
		}
		if (temp != null) {
				selectedQuest = temp;
				placeAt(selectedQuest.rewardLines.length * GameManager.lineHeight + selectedQuest.getListHeight(popupWidth, true), 0);
			} else {
				selectedQuest = null;
			}
			ObjectList skillList = null;
			if (selectedQuest != null) {
				skillList = selectedQuest.createPanel();
				entryPanel.resetTarget();
			}
			return skillList;
	}
	
	@Override
	public void onHide()
	{
		super.onHide();
		if(selectedQuest != null)
		{
			placeAt(selectedQuest.rewardLines.length * GameManager.lineHeight + selectedQuest.getListHeight(popupWidth, true), 0);
		}
		// Clamps to one and a half cells right of detailX, and below detailY plus the frame
		// sprite's height.
		clampPosition(detailX + cellHeight + cellHeight / 2,
				detailY + Image.heightOf(spriteFrameLeft.data)
				+ cellHeight + cellHeight / 2);
	}
	
	@Override
    public void onPointerDrag(int command, int index)
    {
		super.onPointerDrag(command, index);
		switch(command)
		{
		// Command 2 is the id given to questCommand.
		case 2:
			GameManager.showTextDialog(Strings.loadingText, false);
			// openQuestDialog reads selectedQuest.questId, so a quest must be selected.
			openQuestDialog();
			GameManager.addLog("Tab_Quest commandPointer 2");
			GameManager.showTextDialog(Strings.loadingText, false);
			break;

		case 1:
			// Rebuilds the quest's widgets and shows them as a menu only when a quest is selected.
			ObjectList more = getSelectedCommands();
			if(more != null)
			{
				GameManager.menuScreen.openMenu(more, 2, Strings.moreOptionsTitle, true);
			}
			break;
		}
    }
	
	private void openQuestDialog()
	{
	    ObjectList commands2 = new ObjectList();
	    commands2.add(GameManager.pendingDialog.moreButton);
				GameManager.openDialog(Strings.questDialogTitle,
						null, selectedQuest.questId, commands2);
	}
	
	@Override
	public void onDetach(ObjectList panelList)
	{
		// Starts with no left or right panel and no widgets.
		leftPanel = (rightPanel = null);
		commandList.clear();
		if(panelList != null)
		{
			// When the quest has more widgets than kind, only subPopup is used: as a touch button
			// in slot 1, or as the right panel.
			if(panelList.size() > kind)
			{
				if(GameManager.touchMode)
				{
					subPopup = ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, 
							popupWidth, subPopup, 1, kind, 1);
					commandList.add(subPopup);
				}else{
					rightPanel = subPopup;
				}
			}
			else
			{
				// Otherwise the quest's own list becomes commandList; touch mode lays out every
				// widget by index, while key mode maps the first three to left, right and bottom
				// panels.
				commandList = panelList;
				for(int i = 0; i < commandList.size(); i++)
				{
					Widget panelCommand = (Widget)commandList.get(i);
					if(GameManager.touchMode)
					{
						ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, popupWidth, 
								panelCommand, i, kind, commandList.size());
					}else{
						if(i == 0)
						{
							leftPanel = panelCommand;
						}
						if(i == 1)
						{
							rightPanel = (panelCommand);
						}
						if(i == 2)
						{
							bottomPanel = (panelCommand);
						}
					}
				}
			}
		}
	}
}
