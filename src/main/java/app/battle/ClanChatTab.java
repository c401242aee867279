/*
 * Shows a scrolling list of clan chat messages above a bottom bar that holds a text input, a send
 * button and an unread counter. Messages come from the pages list passed in. updateLayout
 * recomputes the scroll range from their summed heights, then either follows the newest message or
 * counts it as unread. update and updateScrollState keep the scroll bar, the unread count and the
 * atBottom flag in step on each frame. Keys either drive the open input or move the selection,
 * while touch selects the message under the finger or hits the two regions beside the input.
 * Sending goes through CommandSender and then empties the input.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.ScrollBar;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.ActionButton;
import app.ui.Strings;
import app.util.Dialog;
import app.util.Font;
import app.util.Graphics;
import app.util.ObjectList;
import game.entity.ChatMessage;

public class ClanChatTab extends ContextMenu
{
  ObjectList pages = new ObjectList();
  public ScrollBar background = new ScrollBar();
  ObjectList commandList = new ObjectList("Tab_Clan_Chat cmdList");
  /**
   * Unread counter drawn in the bottom bar; setHasNewMessages adds one for each true call and
   * resets it to zero on a false call.
   */
  int newMessageCount = 0;
  int bottomBarHeight;
  int inputHeight;
  ScrollController scrollBar;
  int inputX;
  int inputY;
  public Dialog chatInput;
  ActionButton sendButton;
  /**
   * Set by updateScrollState: true only while the scroll position is at most maxPosition minus
   * half the visible height, that is, when the reader has scrolled back from the end; while it is
   * true, new messages are counted instead of followed.
   */
  public boolean atBottom;
  public boolean hasNewMessages;
  
  /**
   * The input sits at the left of the bottom bar, narrowed by inputHeight to leave room for
   * sendButton at its right, and the scroll area takes the rest of the content height. E.g.
   * contentWidth 200 gives an input width of 200 - 4 - 30 = 166, so inputX = anchorX + 2 + 166 +
   * 2.
   */
  public ClanChatTab(String title, ObjectList pages)
  {
    tabId = 8;
    this.title = title;
    this.pages = pages;
    bottomBarHeight = Dialog.getBarHeight();
    inputHeight = 30;
    initInput(anchorX + 2, anchorY + (contentHeight - bottomBarHeight), contentWidth - 4 - inputHeight);
    scrollBar = new ScrollController(anchorX, anchorY, contentWidth, contentHeight - bottomBarHeight, 0, 0, 0, true);
    background.setBounds(anchorX + contentWidth, anchorY, contentHeight - bottomBarHeight, -8948105);
    
    inputX = (anchorX + 2 + chatInput.width + 2);
    inputY = (anchorY + (contentHeight - bottomBarHeight));
    
    sendButton = new ActionButton(inputX, inputY, (byte)1, Strings.buttonNormal[1], Strings.buttonPressed[1], false);
    atBottom = false;
    // Passing false zeroes newMessageCount as well as the flag.
    setHasNewMessages(false);
  }
  
  public void show()
  {
    super.show();
    // Re-evaluates the scroll flags immediately, so atBottom and the unread count match the
    // current position as soon as the tab is shown rather than at the next update.
    updateScrollState();
  }
  
  private void initInput(int x, int y, int width)
  {
    chatInput = new Dialog();
    chatInput.font = Strings.inputFont;
    chatInput.visible = false;
    chatInput.setOpen(false);
    chatInput.width = width;
    chatInput.x = x;
    chatInput.y = y;
    chatInput.setMaxLength(70);
    chatInput.setFont(Strings.inputFont);
  }
  
  public void updateLayout()
  {
    // Total height of all messages. Subtracting the visible height gives the scroll range, which
    // is zero or negative when everything fits; e.g. 150 px of messages in a 170 px area gives
    // -20.
    int i = ChatMessage.sumHeights(pages.size(), pages);
    int j = i - (contentHeight - bottomBarHeight);
    scrollBar.setMaxPosition(j);
    // Uses atBottom from the last updateScrollState to choose between jumping to the newest
    // message and bumping the unread count.
    autoScroll();
    if (GameManager.canShowMenu())
    {
      // Mirrors the same content height into the game screen's dialog scroller, using that track's
      // height as the visible size.
      int k = i - GameScreen.dialogs.trackHeight;
      GameScreen.dialogs.scroller.setMaxPosition(k);
      GameScreen.dialogs.updateSideSlider();
    }
  }
  
  public void update()
  {
    super.update();
    scrollBar.updateAnimation();
    // Keeps the drawn scroll bar in step with the animated position.
    background.setScroll(scrollBar.position, scrollBar.maxPosition);
    updateScrollState();
    // Being within 5 px of the end counts as reaching the bottom, which clears the inherited
    // hasIcon flag.
    if ((scrollBar.position > scrollBar.maxPosition - 5) && (hasIcon)) {
      hasIcon = false;
    }
  }
  
  public void updateScrollState()
  {
    if (scrollBar.position > scrollBar.maxPosition - 5) {
      setHasNewMessages(false);
    }
    // E.g. with a visible height of 170 and maxPosition 300 the threshold is 215: position 250
    // gives atBottom false (follow new messages), while position 100 gives true (count them).
    if (scrollBar.position > scrollBar.maxPosition - (contentHeight - bottomBarHeight) / 2) {
      atBottom = false;
    } else {
      atBottom = true;
    }
  }
  
  public void paint(Graphics paramGraphics)
  {
    super.paint(paramGraphics);
    paramGraphics.fillRect(anchorX, anchorY, contentWidth, contentHeight - bottomBarHeight);
    
    if (scrollBar.maxPosition > 0) {
      background.draw(paramGraphics);
    }
    // From here drawing is in content coordinates, so message posY values are used unshifted and
    // the visible window below is offset by the same position.
    paramGraphics.translate(0, -scrollBar.position);
    if (selectedIndex >= 0)
    {
      // The highlight takes its top from the message's posY and its height from sumHeightsFrom for
      // the selected index.
      int i = ChatMessage.sumHeightsFrom(selectedIndex, pages);
      ChatMessage localChatMessage = ChatMessage.getAt(pages, selectedIndex);
      if (localChatMessage != null)
      {
        paramGraphics.setColor(-8948105);
        paramGraphics.highlight(anchorX + 1, localChatMessage.posY, contentWidth - 4, i);
      }
    }
    // The last two arguments bound the visible window in content space; e.g. position 40 and
    // anchorY 20 give a window starting at 60 and ending at 40 plus the bottom of the scroll area.
    ChatMessage.drawAll(paramGraphics, pages, anchorX + 5, ContextMenu.anchorY, contentWidth - 10, scrollBar.position + ContextMenu.anchorY, scrollBar.position + (anchorY + (contentHeight - bottomBarHeight)));
    
    GameManager.applyCameraClip(paramGraphics);
    sendButton.paint(paramGraphics);
    if (newMessageCount > 0) {
      Font.renderer.drawAligned(paramGraphics, "" + newMessageCount, contentWidth + anchorX, anchorY + (contentHeight - bottomBarHeight) + 5, 1);
    }
    if (chatInput != null) {
      chatInput.draw(paramGraphics);
    }
    // Command widgets are drawn only in touch mode with the command display switched on.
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
    // While the input is open it sees each event first; super.onEvent still runs afterwards.
    if ((chatInput != null) && (chatInput.isOpen())) {
      chatInput.onEvent(paramInt);
    }
    super.onEvent(paramInt);
  }
  
  public void handleKeys()
  {
    // Set when up or down moved the selection, so setPage scrolls to it once.
    int i = 0;
    // Direction 0 opens the input and sets handler state 1; a press while it is already open only
    // consumes the key.
    if (GameManager.isDirectionPressed(0))
    {
      if (!chatInput.isOpen())
      {
        chatInput.setOpen(true);
        GameManager.currentHandler.setState((byte)1);
      }
      GameManager.clearDirectionKey(0);
    }
    else if (GameManager.isDirectionPressed(2))
    {
      // Direction 2 closes an open input first and keeps state 1; only a press with the input
      // already closed sets state 0.
      if (chatInput.isOpen())
      {
        chatInput.setOpen(false);
        GameManager.currentHandler.setState((byte)1);
      }
      else
      {
        GameManager.currentHandler.setState((byte)0);
      }
      GameManager.clearDirectionKey(2);
    }
    // An open input takes all remaining keys, so super.handleKeys and selection movement are
    // skipped while typing.
    if ((chatInput != null) && (chatInput.isOpen()))
    {
      chatInput.handleKeys();
    }
    else
    {
      super.handleKeys();
      if (GameManager.isDirectionPressed(1))
      {
        // Direction 1 passes mode 1 and direction 3 passes mode 0 to findVisible, starting from
        // the current selection.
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
      if (i != 0) {
        setPage(true);
      }
    }
    // The action key calls sendMessage whether or not the input is open; empty text sends nothing.
    if (GameManager.isActionKeyHeld())
    {
      sendMessage();
      GameManager.clearActionKey();
    }
  }
  
  public void updatePanels()
  {
    super.updatePanels();
    scrollBar.handleVerticalDrag();
    if (GameManager.isTouchHeld(anchorX, anchorY, contentWidth, contentHeight - bottomBarHeight, 0))
    {
      // walk back from the last message to the one under the touch point
      int i = pages.size();
      while (true)
      {
        if (i < 0) {
          i = 0;
          break;
        }
        // Converts the touch to content space, e.g. touchY 130, anchorY 100 and position 15 give
        // 45; if sumHeights yields 0, 20, 40, 60 for i = 0..3, the loop stops at i = 2.
        if (GameManager.touchY[0] - anchorY + scrollBar.position >= ChatMessage.sumHeights(i, pages)) {
          break;
        }
        i--;
      }
      
      int k = pages.size();
      // i stays at pages.size() only when the touch is at or past the total height, and then
      // nothing is selected.
      if ((i >= 0) && (i < k))
      {
        selectedIndex = ChatMessage.findVisible(2, pages, i);
        // A touch only changes selectedIndex; setPage(false) does not scroll here.
        setPage(false);
      }
    }
    if (commandList != null)
    {
      for (int m = 0; m < commandList.size(); m++)
      {
        Widget localWidget = (Widget)commandList.get(m);
        localWidget.checkClick();
      }
    }
    if (chatInput != null)
    {
      chatInput.update();
      chatInput.layout();
      if (chatInput.isOpen()) {
        GameManager.currentHandler.setState((byte)1);
      }
    }
    sendButton.updateState();
    // Pressing the send button's area sends the input text.
    if ((GameManager.isPointInRect(inputX, inputY, sendButton.imgWidth, sendButton.imgHeight, 0)) && (GameManager.touchDragged[0])) {
      sendMessage();
    }
    // An area the size of the send button, 2 px to its right, jumps to the newest message.
    if ((GameManager.isPointInRect(inputX + 2 + sendButton.imgWidth, inputY, sendButton.imgWidth, sendButton.imgHeight, 0)) && (GameManager.touchDragged[0])) {
      jumpToLatest();
    }
  }
  
  public void setPage(boolean paramBoolean)
  {
    // Only a true argument has an effect: it resets the mode, scrolls to the selected message's
    // offset and rebuilds the commands from a fresh list from createList.
    if (paramBoolean)
    {
      setMode(0);
      scrollBar.setTargetPosition(ChatMessage.sumHeights(selectedIndex, pages));
      onDetach(createList());
    }
  }
  
  public void onDetach(ObjectList paramObjectList)
  {
    leftPanel = null;
    rightPanel = null;
    commandList.clear();
    if (paramObjectList != null)
    {
      // A list longer than kind - 1 entries is not laid out item by item: touch mode shows only
      // the inherited subPopup, and key mode puts subPopup in the right panel.
      if (paramObjectList.size() > kind - 1)
      {
        if (GameManager.touchMode)
        {
          subPopup = ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, popupWidth, subPopup, 1, 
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
        // commandList now refers to the caller's list object, so the next onDetach's clear() acts
        // on that same object.
        commandList = paramObjectList;
        for (int i = 0; i < commandList.size(); i++)
        {
          Widget localWidget = (Widget)commandList.get(i);
          // The first widget gets placement argument 0 and the rest get 2.
          int j = 0;
          if (i > 0) {
            j = 2;
          }
          if (GameManager.touchMode)
          {
            ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, popupWidth, localWidget, j, 
              kind - 1, commandList.size());
          }
          else
          {
            // In key mode only the first three widgets get a panel; any further ones stay in
            // commandList without one.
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
  
  private ObjectList createList()
  {
    return new ObjectList();
  }
  
  private void sendMessage()
  {
    if (chatInput.getText().length() > 0)
    {
      // Clearing the text after sending leaves the input ready for the next message.
      CommandSender.getInstance().sendClanCommand((byte) 17, chatInput.getText(), 0, (byte) 0);
      chatInput.setText("");
    }
  }
  
  private void jumpToLatest()
  {
    // Acts only when scrolled back (atBottom true): selecting the last index and calling
    // setPage(true) scrolls to it, and the counter is zeroed.
    if (atBottom)
    {
      setHasNewMessages(false);
      selectedIndex = pages.size() - 1;
      setPage(true);
    }
  }
  
  private void autoScroll()
  {
    // When the reader is near the end (atBottom false) the view follows the newest message;
    // otherwise each updateLayout call adds one to the unread count.
    if (!atBottom)
    {
      setHasNewMessages(false);
      selectedIndex = pages.size() - 1;
      setPage(true);
    }
    else
    {
      setHasNewMessages(true);
    }
  }
  
  private void setHasNewMessages(boolean paramBoolean)
  {
    hasNewMessages = paramBoolean;
    if (hasNewMessages) {
      newMessageCount += 1;
    } else {
      newMessageCount = 0;
    }
  }
  
  public void onPointerDrag(int actionType, int actionArg)
  {
    super.onPointerDrag(actionType, actionArg);
  }
}
