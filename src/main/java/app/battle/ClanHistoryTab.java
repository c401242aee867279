/*
 * Shows a scrollable list of clan entries with no input bar and lets the user select one by keys
 * or touch. Each selection goes through setPage, which stores the entry in selectedClan and
 * rebuilds the command widgets from its getActions list via onDetach. onPointerDrag turns widget
 * codes into clan requests sent through CommandSender, using the selected entry's slot.owner, or
 * into an options menu listing the same actions. createMenuItemsWidgets builds the promote, demote
 * and remove widgets.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.ScrollBar;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.Strings;
import app.util.Graphics;
import app.util.ObjectList;
import game.entity.ChatMessage;

public class ClanHistoryTab extends ContextMenu
{
  ObjectList pages = new ObjectList();
  public ScrollBar background = new ScrollBar();
  ObjectList commandList = new ObjectList("Tab_Clan_History cmdList");
  int bottomBarHeight;
  ScrollController scrollBar;
  public Widget promoteItem;
  public Widget demoteItem;
  public Widget removeItem;
  /**
   * Entry behind selectedIndex, refreshed on every setPage call; its action list fills the command
   * widgets.
   */
  ChatMessage selectedClan;
  
  public ClanHistoryTab(String title, ObjectList pages)
  {
    tabId = 4;
    this.title = title;
    this.pages = pages;
    // With no bottom bar, the list and its scroll range use the whole content height.
    bottomBarHeight = 0;
    scrollBar = new ScrollController(anchorX, anchorY, contentWidth, contentHeight - bottomBarHeight, 0, 0, 0, true);
    background.setBounds(anchorX + contentWidth, anchorY, contentHeight - bottomBarHeight, -8948105);
  }
  
  public void show()
  {
    super.show();
    commandList.clear();
    // Rebuilds the commands from the current selection each time the tab is shown, before reset.
    onDetach(createMenuItems());
    reset();
  }
  
  public void updateLayout()
  {
    // E.g. entries totalling 400 px in a 250 px area allow scrolling up to 150; zero or less means
    // everything fits.
    int i = ChatMessage.sumHeights(pages.size(), pages) - (contentHeight - bottomBarHeight);
    scrollBar.setMaxPosition(i);
  }
  
  public void update()
  {
    super.update();
    scrollBar.updateAnimation();
    background.setScroll(scrollBar.position, scrollBar.maxPosition);
    if ((scrollBar.position > scrollBar.maxPosition - 5) && (hasIcon)) {
      hasIcon = false;
    }
  }
  
  public void paint(Graphics paramGraphics)
  {
    super.paint(paramGraphics);
    paramGraphics.fillRect(anchorX, ContextMenu.anchorY, contentWidth, contentHeight - bottomBarHeight);
    int i = 0;
    
    if (scrollBar.maxPosition > 0)
    {
      // While the scroll bar is drawn, the highlight is made 3 px narrower.
      i = 3;
      background.draw(paramGraphics);
    }
    paramGraphics.translate(0, -scrollBar.position);
    if (selectedIndex >= 0)
    {
      int j = ChatMessage.sumHeightsFrom(selectedIndex, pages);
      // Read with pages.get directly, so selectedIndex must be a valid index into pages here.
      ChatMessage localChatMessage = (ChatMessage)pages.get(selectedIndex);
      if (localChatMessage != null)
      {
        paramGraphics.setColor(-8948105);
        paramGraphics.highlight(anchorX, localChatMessage.posY, contentWidth - i, j);
      }
    }
    ChatMessage.drawAll(paramGraphics, pages, anchorX + 5, ContextMenu.anchorY, contentWidth - 10, scrollBar.position + ContextMenu.anchorY, scrollBar.position + (ContextMenu.anchorY + (contentHeight - bottomBarHeight)));
    
    GameManager.applyCameraClip(paramGraphics);
    if ((!GameManager.touchMode) || (commandList == null) || (!GameManager.getShowCmd())) {
      return;
    }
    for (int k = 0; k < commandList.size(); k++)
    {
      Widget localWidget = (Widget)commandList.get(k);
      localWidget.render(paramGraphics, localWidget.posX, localWidget.posY);
    }
  }
  
  public void onEvent(int paramInt)
  {
    super.onEvent(paramInt);
  }
  
  public void handleKeys()
  {
    int i = 0;
    super.handleKeys();
    // Direction 2 sets handler state 0 on every press, since there is no input to close first.
    if (GameManager.isDirectionPressed(2))
    {
      GameManager.currentHandler.setState((byte)0);
      GameManager.clearDirectionKey(2);
    }
    if (GameManager.isDirectionPressed(1))
    {
      selectedIndex = ChatMessage.findVisible(1, pages, selectedIndex);
      GameManager.clearDirectionKey(1);
      i = 1;
    }
    else if (GameManager.isDirectionPressed(3))
    {
      selectedIndex = ChatMessage.findVisible(0, pages, selectedIndex);
      GameManager.clearDirectionKey(3);
      i = 1;
    }
    // Only key movement scrolls to the new selection; touch selection passes false.
    if (i != 0) {
      setPage(true);
    }
  }
  
  public void updatePanels()
  {
    super.updatePanels();
    scrollBar.handleVerticalDrag();
    if (GameManager.isTouchHeld(anchorX, anchorY, contentWidth, contentHeight - bottomBarHeight, 0))
    {
      // walk back from the last entry to the one under the touch point
      int i = pages.size();
      while (true)
      {
        if (i < 0) {
          i = 0;
          break;
        }
        // E.g. touchY 130, anchorY 100 and position 15 give content y 45; if sumHeights yields 0,
        // 20, 40, 60 for i = 0..3, the loop stops at i = 2. Stopping at i = pages.size() means the
        // touch is past every entry, so nothing is selected.
        if (GameManager.touchY[0] - anchorY + scrollBar.position >= ChatMessage.sumHeights(i, pages)) {
          break;
        }
        i--;
      }
      
      int k = pages.size();
      if ((i >= 0) && (i < k))
      {
        // Even without scrolling, setPage(false) still refreshes selectedClan and the commands.
        selectedIndex = ChatMessage.findVisible(2, pages, i);
        setPage(false);
      }
    }
    if (commandList != null) {
      for (int m = 0; m < commandList.size(); m++)
      {
        Widget localWidget = (Widget)commandList.get(m);
        localWidget.checkClick();
      }
    }
  }
  
  public void setPage(boolean paramBoolean)
  {
    if (paramBoolean)
    {
      setMode(0);
      scrollBar.setTargetPosition(ChatMessage.sumHeights(selectedIndex, pages));
    }
    // Runs for both arguments, so any change of selection swaps the command set.
    selectedClan = ChatMessage.getAt(pages, selectedIndex);
    onDetach(createMenuItems());
  }
  
  public void onDetach(ObjectList paramObjectList)
  {
    leftPanel = null;
    rightPanel = null;
    commandList.clear();
    if (paramObjectList != null)
    {
      if (paramObjectList.size() > kind - 1)
      {
        if (GameManager.touchMode)
        {
          subPopup = ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, -12, subPopup, 1, 
            kind - 1, 1);
          commandList.add(subPopup);
        }
        else
        {
          rightPanel = subPopup;
        }
      }
      else
      {
        // commandList now refers to the object returned by getActions, so the next onDetach's
        // clear() acts on that same object.
        commandList = paramObjectList;
        for (int i = 0; i < commandList.size(); i++)
        {
          Widget localWidget = (Widget)commandList.get(i);
          int j = 0;
          if (i > 0) {
            j = 2;
          }
          if (GameManager.touchMode)
          {
            // Placement follows the chat tab's layout rules, but here -12 is passed where the chat
            // tab passes popupWidth.
            ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, -12, localWidget, j, kind - 1, 
              commandList.size());
          }
          else
          {
            if (i == 0) {
              leftPanel = localWidget;
            }
            if (i == 1) {
              rightPanel = localWidget;
            }
            if (i == 2) {
              bottomPanel = localWidget;
            }
          }
        }
      }
    }
  }
  
  private ObjectList createMenuItems()
  {
    ObjectList localObjectList = new ObjectList();
    // With nothing selected, an empty list is returned and onDetach lays out no per-entry
    // commands.
    if (selectedClan != null) {
      return selectedClan.getActions();
    }
    return localObjectList;
  }
  
  public void createMenuItemsWidgets()
  {
    // New widgets are built on each call and this tab is passed to each one.
    promoteItem = new Widget(Strings.promoteLabel, 2, this);
    demoteItem = new Widget(Strings.demoteLabel, 3, this);
    removeItem = new Widget(Strings.removeLabel, 4, this);
  }
  
  /**
   * Codes 2, 3 and 4 are the ids given to promoteItem, demoteItem and removeItem. Each does
   * nothing without a selected entry that has a member. super.onPointerDrag runs for every code.
   */
  public void onPointerDrag(int actionType, int actionArg)
  {
    switch (actionType)
    {
    case 2: 
      if ((selectedClan != null) && (selectedClan.slot != null))
      {
        // Promote and demote differ only in the command byte, 1 or 2; both send empty text and the
        // entry's slot.owner.
        CommandSender.getInstance().sendClanCommand((byte) 1, "", selectedClan.slot.owner, (byte) 0);
      }
      break;
    case 3: 
      if ((selectedClan != null) && (selectedClan.slot != null))
      {
        CommandSender.getInstance().sendClanCommand((byte) 2, "", selectedClan.slot.owner, (byte) 0);
      }
      break;
    case 4: 
      if ((selectedClan != null) && (selectedClan.slot != null)) {
        // Code 4 sends an info request for the owner instead of a clan command.
        CommandSender.getInstance().sendRequestInfo(selectedClan.slot.owner);
      }
      break;
    case 1:
      // Code 1 opens the options menu with the same actions that the command list shows.
      ObjectList localObjectList = createMenuItems();
      if (localObjectList != null) {
        GameManager.menuScreen.openMenu(localObjectList, 2, Strings.optionsTitle, true);
      }
      break;
    }
    super.onPointerDrag(actionType, actionArg);
  }
}
