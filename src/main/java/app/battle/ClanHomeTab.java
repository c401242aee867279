/*
 * Shows one clan's summary page: a five-row header with the name, a member, durability, slots over
 * price and a level bar, followed by a rounded box with the wrapped description, all scrolling
 * together. setInfoText wraps the text and sets the scroll range so that the box fills at least
 * the space below the header. Commands come from static widgets that createButtons must build
 * first. getHomeMenuList chooses which of them appear, and onPointerDrag maps their codes to a
 * donate submenu, join and create dialogs, or a clan command sent through CommandSender.
 */
package app.battle;

import app.dialog.ContextMenu;
import app.dialog.InputDialog;
import app.dialog.ScrollController;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.ObjectList;
import game.entity.GameItem2;
import game.entity.Inventory;
import game.entity.Player;

public class ClanHomeTab extends ContextMenu
{
  Inventory clan;
  /**
   * Number of header rows above the description box, used both for textY and for the scroll
   * arithmetic.
   */
  int lineCount;
  public ScrollController scrollBar;
  ObjectList commandList = new ObjectList("Tab_Clan_Home cmdList");
  int textX;
  int textY;
  int panelWidth;
  String[] infoLines;
  int infoHeight;
  public GameItem2 clanLevelInfo;
  public static Widget donateItem;
  public static Widget donateSecondItem;
  public static Widget donateCoinsItem;
  public static Widget leaveItem;
  
  public ClanHomeTab(Inventory clan)
  {
    tabId = 7;
    this.clan = clan;
    title = Strings.clanHomeTitle;
    lineCount = 5;
    textX = (anchorX + 3);
    // The box starts below a 2 px top margin, five header rows and a 3 px gap.
    textY = (anchorY + 2 + lineCount * GameManager.lineHeight + 3);
    panelWidth = (contentWidth - 6);
    scrollBar = new ScrollController(anchorX, anchorY, contentWidth, contentHeight, 0, 0, 10, true);
    setInfoText(clan.label);
  }
  
  public void setInfoText(String text)
  {
    // Lines wrap 6 px narrower than the box, matching the 3 px inset used when drawing them.
    infoLines = Font.metrics.wrap(text, panelWidth - 6);
    infoHeight = (infoLines.length * GameManager.lineHeight);
    // Short text is padded so the box reaches the bottom of the content area. E.g. contentHeight
    // 200 and lineHeight 15 leave 200 - 75 - 7 = 118, so three lines (45 px) are raised to 118.
    if (infoHeight < contentHeight - lineCount * GameManager.lineHeight - 7) {
      infoHeight = (contentHeight - lineCount * GameManager.lineHeight - 7);
    }
    // Ten lines (150 px) in the same setup give 75 + 7 + 150 - 200 = 32 px of scroll, and fully
    // scrolled the box ends 2 px above the content's bottom; when the text is padded the range is
    // 0.
    int i = lineCount * GameManager.lineHeight + 7 + infoHeight - contentHeight;
    scrollBar.setMaxPosition(i);
  }
  
  public void update()
  {
    super.update();
    scrollBar.updateAnimation();
  }
  
  public void show()
  {
    super.show();
    commandList.clear();
    // Commands are rebuilt on each show, so a change to Player.hotKeyPage is picked up.
    onDetach(getHomeMenuList());
    reset();
  }
  
  public void paint(Graphics paramGraphics)
  {
    super.paint(paramGraphics);
    paramGraphics.fillRect(anchorX, anchorY, contentWidth, contentHeight);
    paramGraphics.translate(0, -scrollBar.position);
    int i = anchorX + contentWidth / 2;
    int j = anchorY + 2;
    if (clan != null)
    {
      // Header row 0; each following row is one lineHeight lower.
      String str0 = "[" + clan.description + "] " + clan.name;
      Font.metrics.drawAligned(paramGraphics, str0, i, j, 2);
      Font.metrics.drawAligned(paramGraphics, Strings.memberLabel + ": " + clan.findFirstIdle().label, i, j + GameManager.lineHeight * 1, 2);
      
      int rowY = j + 3;
      
      String str1 = "" + clan.durability;
      // Places the bar sprite to the left of the durability text, which ends at i - 3, with a 2 px
      // gap; e.g. i 100, text width 18 and frame width 12 give k = 100 - 3 - 18 - 12 - 2 = 65.
      int k = i - 3 - Font.metrics.width(str1) - barFillSprite.frameWidth - 2;
      Font.metrics.drawAligned(paramGraphics, str1, i - 3, rowY + GameManager.lineHeight * 2, 1);
      barFillSprite.drawFromStart(0, k, j + GameManager.lineHeight * 2, 0, 0, paramGraphics);
      
      String str2 = clan.slot + "/" + clan.price;
      
      int m = i + 3;
      
      // A 14 by 16 icon cut from uiSprites[5] sits to the right of centre, and the slot/price text
      // starts 14 px after it.
      paramGraphics.drawImage(uiSprites[5], 0, 16, 14, 16, 0, m, rowY + GameManager.lineHeight * 2 - 4, 20);
      Font.metrics.drawAligned(paramGraphics, str2, m + 14, rowY + GameManager.lineHeight * 2, 0);
     
      String str3 = Strings.levelLabel + "." + clan.power;
      
      // Centres the level text plus a 5 px gap plus the banner frame on i; e.g. i 100, text 30 and
      // frame 40 give n = 100 - 75 / 2 = 63.
      int n = i - (Font.metrics.width(str3) + 5 + HudOverlay.bannerSprite.frameWidth) / 2;
      Font.metrics.drawAligned(paramGraphics, str3, n, j + GameManager.lineHeight * 3, 0);
      drawHealthBar(paramGraphics, n + Font.metrics.width(str3) + 5, j + GameManager.lineHeight * 3 + 4);
      
      Font.metrics.drawAligned(paramGraphics, Strings.descriptionLabel, i, j + GameManager.lineHeight * 4, 2);
      paramGraphics.setColor(-12698050);
      // infoHeight, not the text height, sets the box size, so the padding from setInfoText is
      // what fills the page.
      paramGraphics.fillRoundRect(textX, textY, panelWidth, infoHeight, 4, 4);
      for (int i1 = 0; i1 < infoLines.length; i1++)
      {
        Font.metrics.drawAligned(paramGraphics, infoLines[i1], textX + 3, textY + GameManager.lineHeight * i1, 0);
      }
    }
    GameManager.applyCameraClip(paramGraphics);
    if ((!GameManager.touchMode) || (commandList == null) || (!GameManager.getShowCmd())) {
      return;
    }
    for (int i1 = 0; i1 < commandList.size(); i1++)
    {
      Widget localWidget = (Widget)commandList.get(i1);
      localWidget.render(paramGraphics, localWidget.posX, localWidget.posY);
    }
  }
  
  private void drawHealthBar(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    // Frame 1 is drawn as the empty bar, then a fill and frame 0 are drawn over it only when stock
    // is positive.
    int i = HudOverlay.bannerSprite.frameWidth;
    int j = HudOverlay.bannerSprite.frameHeight;
    HudOverlay.bannerSprite.drawFromStart(1, paramInt1, paramInt2, 0, 0, paramGraphics);
    if (clan.stock > 0)
    {
      // Fill width is proportional to stock over cooldown, clamped to between 5 and the frame
      // width; e.g. width 40, stock 30 and cooldown 120 give 10 px. cooldown must be nonzero
      // whenever stock is positive, or the integer division throws.
      int k = clan.stock * i / clan.cooldown;
      if (k <= 5) {
        k = 5;
      } else if (k > i) {
        k = i;
      }
      paramGraphics.fillRect(paramInt1, paramInt2, k, j);
      HudOverlay.bannerSprite.drawFromStart(0, paramInt1, paramInt2, 0, 0, paramGraphics);
      GameManager.applyCameraClip(paramGraphics);
    }
  }
  
  public void handleKeys()
  {
    super.handleKeys();
    // Direction 2 sets handler state 0 on every press.
    if (GameManager.isDirectionPressed(2))
    {
      GameManager.currentHandler.setState((byte)0);
      GameManager.clearDirectionKey(2);
    }
  }
  
  public void updatePanels()
  {
    super.updatePanels();
    scrollBar.handleVerticalDrag();
    if (commandList != null) {
      for (int i = 0; i < commandList.size(); i++)
      {
        Widget localWidget = (Widget)commandList.get(i);
        localWidget.checkClick();
      }
    }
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
            ContextMenu.placeButton(menuLeft, menuTop, menuWidth, menuFullHeight, -12, localWidget, j, 
              kind - 1, commandList.size());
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
  
  private ObjectList getHomeMenuList()
  {
    ObjectList localObjectList = new ObjectList();
    // leaveItem is offered only when Player.hotKeyPage is 0 or 1; donateItem is always added,
    // last.
    if ((Player.hotKeyPage == 0) || (Player.hotKeyPage == 1)) {
      localObjectList.add(leaveItem);
    }
    localObjectList.add(donateItem);

    return localObjectList;
  }
  
  private void showDonateDialog()
  {
    // The donate submenu lists donateSecondItem and then donateCoinsItem, under the donate label
    // as title.
    ObjectList localObjectList = new ObjectList("setMenuDonate");
    localObjectList.add(donateSecondItem);
    localObjectList.add(donateCoinsItem);
    GameManager.menuScreen.openMenu(localObjectList, 2, Strings.donateLabel, true);
  }
  
  /**
   * The widgets are static, so every ClanHomeTab shares them, and each call rebuilds them with
   * this tab passed in. They stay null until the first call.
   */
  public void createButtons()
  {
    donateItem = new Widget(Strings.donateLabel, 2, this);
    donateSecondItem = new Widget(Strings.donateSecondLabel, 3, this);
    donateCoinsItem = new Widget("1 " + Strings.coinsLabel, 4, this);
    leaveItem = new Widget(Strings.descriptionLabel, 5, this);
  }
  
  /**
   * Codes follow the ids given in createButtons; super.onPointerDrag runs for every code.
   */
  public void onPointerDrag(int actionType, int actionArg)
  {
    switch (actionType)
    {
    case 2: 
      showDonateDialog();
      break;
    case 3: 
      // The submenu is closed before any dialog or message appears.
      GameManager.menuScreen.close();
      // The join dialog needs Player.gold above zero; otherwise a notice is shown.
      if (Player.gold > 0) {
        showJoinDialog();
      } else {
        GameManager.touchEffects.show(Strings.noJoinTokensText, null, false);
      }
      break;
    case 4: 
      GameManager.menuScreen.close();
      if (Player.leaveTokens > 0)
      {
        // Sent only when Player.leaveTokens is positive, with empty text, argument 0 and mode byte
        // 2.
        CommandSender.getInstance().sendClanCommand((byte) 22, "", 0, (byte) 2);
      }
      else
      {
        GameManager.touchEffects.show(Strings.noLeaveTokensText, null, false);
      }
      break;
    case 5: 
      showCreateClanDialog();
      break;
    case 1:
      ObjectList localObjectList = getHomeMenuList();
      if (localObjectList != null) {
        GameManager.menuScreen.openMenu(localObjectList, 2, Strings.optionsTitle, true);
      }
      break;
    }
    super.onPointerDrag(actionType, actionArg);
  }
  
  private void showCreateClanDialog()
  {
    // Copies only the label and action type of InputDialog.changeSloganButton into a new widget;
    // the resulting dialog is stored in GameManager.secondaryDialog.
    Widget localWidget = new Widget(InputDialog.changeSloganButton.label, InputDialog.changeSloganButton.actionType);
    
    GameManager.secondaryDialog = GameManager.showDialog(Strings.createClanTitle, localWidget, false, Strings.descriptionLabel, 200);
  }
  
  private void showJoinDialog()
  {
    Widget localWidget = new Widget(InputDialog.donateButton.label, InputDialog.donateButton.actionType);
    
    // Same pattern using InputDialog.donateButton, with the join title, the true flag and the
    // value 4.
    GameManager.secondaryDialog = GameManager.showDialog(Strings.joinTitle, localWidget, true, Strings.donateLabel, 4);
  }
}
