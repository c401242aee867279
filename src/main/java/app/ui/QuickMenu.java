/*
 * A slide-in side menu of up to nine actions. loadResources loads the images and builds one Widget
 * per action id, and must run before init. init chooses the rows for the current screen, login
 * type and guild state, sets up scrolling and takes touch input from the menu that held it. Each
 * tick slides the panel in or out and refreshes alert badges; updatePanels and handleInput turn
 * touches and keys into a highlighted or activated row, and onPointerDrag carries out the action
 * for an id. paint2 draws the panel, arrow, rows and badges at the current slide offset.
 */
package app.ui;

import app.battle.GameScreen;
import app.battle.LoginScreen;
import app.dialog.InputDialog;
import app.dialog.ScrollController;
import app.dialog.SettingsScreen;
import app.dialog.Widget;
import app.game.GameManager;
import app.util.Dialog;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.ObjectList;

public class QuickMenu extends MenuScreen {
   /**
    * These ids index itemAlerts and menuIcons and are passed to each Widget. They match the
    * branches in onPointerDrag. ITEM_COUNT is 9.
    */
   public static final byte ITEM_0 = 0;
   public static final byte ITEM_1 = ITEM_0 + 1;
   public static final byte ITEM_2 = ITEM_1 + 1;
   public static final byte ITEM_3 = ITEM_2 + 1;
   public static final byte ITEM_4 = ITEM_3 + 1;
   public static final byte ITEM_5 = ITEM_4 + 1;
   public static final byte ITEM_6 = ITEM_5 + 1;
   public static final byte ITEM_7 = ITEM_6 + 1;
   public static final byte ITEM_8 = ITEM_7 + 1;
   /**
    * A nonzero entry makes paint2 draw an animated badge beside the row whose Widget carries that
    * id; tick keeps entries 1 and 8 up to date.
    */
   public static int[] itemAlerts = new int[ITEM_8 + 1];
   static int ITEM_COUNT = ITEM_8 + 1;


   /**
    * Loaded from quick_0 to quick_8 in id order, so menuIcons[id] is the icon for that action.
    */
   public static SpriteSheet[] menuIcons;

   public static SpriteSheet arrowIcon;
   public static Image menuFrame;

   public Widget firstItem;
   public Widget settingsItem;
   public Widget secondItem;
   public Widget thirdItem;
   public Widget fourthItem;
   public Widget fifthItem;

   public Widget sixthItem;
   public Widget logoutItem;
   public Widget extraItem;

   public QuickMenu() {
   }

   public boolean closing = false;
   public ObjectList valueCommand = new ObjectList("mValueCmd");

   public void loadResources() {
      menuFrame = Image.createImage("/interface/i_nenmenu.png");
      arrowIcon = new SpriteSheet(Image.createImage("/interface/quickmenu/quick_tamgiac.png"), 13, 20);
      menuIcons = new SpriteSheet[ITEM_COUNT];
      for (int i = 0; i < QuickMenu.menuIcons.length; i++) {
         QuickMenu.menuIcons[i] = new SpriteSheet(Image.createImage("/interface/quickmenu/quick_" + i + ".png"), 20, 20);
      }

      // Each Widget gets the label from turnPage with the same index as its id, so label, icon and
      // action stay aligned; logoutItem carries id 6 and settingsItem id 7, matching the branches
      // in onPointerDrag.
      firstItem = new Widget(QuickMenu.turnPage(0), ITEM_0, this);
      firstItem.configureSprite(QuickMenu.menuIcons[ITEM_0], 2, 0, 2, 0, 0, true);
      secondItem = new Widget(QuickMenu.turnPage(1), ITEM_1, this);
      secondItem.configureSprite(QuickMenu.menuIcons[ITEM_1], 2, 0, 2, 0, 0, true);
      thirdItem = new Widget(QuickMenu.turnPage(2), ITEM_2, this);
      thirdItem.configureSprite(QuickMenu.menuIcons[ITEM_2], 2, 0, 2, 0, 0, true);
      fourthItem = new Widget(QuickMenu.turnPage(3), ITEM_3, this);
      fourthItem.configureSprite(QuickMenu.menuIcons[ITEM_3], 2, 0, 2, 0, 0, true);
      fifthItem = new Widget(QuickMenu.turnPage(4), ITEM_4, this);
      fifthItem.configureSprite(QuickMenu.menuIcons[ITEM_4], 2, 0, 2, 0, 0, true);
      sixthItem = new Widget(QuickMenu.turnPage(5), ITEM_5, this);
      sixthItem.configureSprite(QuickMenu.menuIcons[ITEM_5], 2, 0, 2, 0, 0, true);
      logoutItem = new Widget(QuickMenu.turnPage(6), ITEM_6, this);
      logoutItem.configureSprite(QuickMenu.menuIcons[ITEM_6], 2, 0, 2, 0, 0, true);
      settingsItem = new Widget(QuickMenu.turnPage(7), ITEM_7, this);
      settingsItem.configureSprite(QuickMenu.menuIcons[ITEM_7], 2, 0, 2, 0, 0, true);
      extraItem = new Widget(QuickMenu.turnPage(8), ITEM_8, this);
      extraItem.configureSprite(QuickMenu.menuIcons[ITEM_8], 2, 0, 2, 0, 0, true);
   }

   public void init() {
      reset();

      closing = false;

      // A new cancel Widget with id -1 is made on each init; onPointerDrag treats -1 as a request
      // to slide the menu closed.
      cancelItem = new Widget(Strings.cancel, -1, this);
      // When canShowMenu is false no row starts highlighted, and a later touch or key press sets
      // one.
      if (GameManager.canShowMenu()) {
         this.selectedIndex = 0;
      } else {
         this.selectedIndex = -1;
      }

      // Rows are rebuilt on every init, top to bottom: ids 1 to 4, id 5 except on small screens,
      // id 8 only with guild info, id 0 only for login type 0, then settings and logout. A small
      // screen with no guild and another login type gives six rows.
      items = new ObjectList("fraQuickMenu");
      items.addElement(secondItem);
      items.addElement(thirdItem);
      items.addElement(fourthItem);
      items.addElement(fifthItem);
      if (!GameManager.isSmallScreen()) {
         items.addElement(sixthItem);
      }

      if (GameScreen.player != null && GameScreen.player.guildInfo != null) {
         items.addElement(extraItem);
      }
      if (LoginScreen.loginType == 0) {
         items.addElement(firstItem);
      }

      items.addElement(settingsItem);
      items.addElement(logoutItem);
      // The panel starts 40 px left of its resting place, and tick slides it in by slideSpeed, so
      // with 10 it is fully open after four ticks.
      width = 70;
      this.scrollOffset5 = -40;
      this.rowHeight = 40;
      this.left = 0;
      this.top = 0;
      // The last numeric argument is rows × 42 minus the screen height: eight rows on a 320 px
      // screen give 16, and it goes negative when every row fits.
      this.scrollBar = new ScrollController(this.left, this.top + 4, this.rowHeight + 30, GameManager.screenHeight - 8, 0, 0,
         items.size() * (this.rowHeight + 2) - GameManager.screenHeight, true);

      resetInput();
      this.acceptingInput = true;

      // The menu it takes over from gets the input back when this one is left, so menus opened
      // later through GameManager.menuScreen are not built inside the quick menu.
      if (GameManager.menuScreen != this) {
         previousMenu = GameManager.menuScreen;
      }
      GameManager.setTouchHandler(GameManager.quickMenu);
      // Cancel always sits on the right panel, and also on the left when input is by keys rather
      // than touch.
      rightPanel = cancelItem;

      if (!GameManager.touchMode) {
         leftPanel = cancelItem;
      }

   }

   /**
    * Out-of-range indexes fall back to Strings.emptyLabel instead of throwing.
    */
   public static String turnPage(int pageIndex) {
      if (pageIndex >= 0 && pageIndex < Strings.quickMenuLabels.length) {
         return Strings.quickMenuLabels[pageIndex];
      } else {
         return Strings.emptyLabel;
      }
   }

   public int slideSpeed = 10;

   @Override
   public void onPointerDrag(int actionId, int data) {
      // -1 only flags closing; tick then slides the panel out and hands input back.
      if (actionId == -1) {
         this.closing = true;
      }

      else if (actionId == 0) {
         // Actions 0, 5 and 6 close the current menu screen before opening what follows; the tab
         // and settings actions do not.
         GameManager.menuScreen.close();
         GameManager.secondaryDialog = GameManager.showMultiInput(new Dialog[]{
               new Dialog(Strings.accountOptionPrimary, 0),
               new Dialog(Strings.accountOptionSecondary, 2),
               new Dialog(Strings.accountOptionTertiary, 2)}, Strings.accountDialogText, InputDialog.registerButton,
            Strings.accountDialogCaption);
      }
      else if (actionId == 1)
      {
         GameManager.mainTabs.setState((byte) 0);
         GameManager.mainTabs.tabIndex = 0;
         GameManager.mainTabs.show(GameManager.gameCache);
      }
      else if (actionId == 2)
      {
         GameManager.mainTabs.setState((byte) 0);
         // On small screens tabs 2 to 4 shift by one, so action 2 opens tab 3 there and tab 2
         // elsewhere; action 1 always opens tab 0.
         GameManager.mainTabs.tabIndex =
            (GameManager.smallScreen ?
               1 : 0) + 2;
         GameManager.mainTabs.show(GameManager.gameCache);
      }
      else if (actionId == 3)
      {
         GameManager.mainTabs.setState((byte) 0);
         GameManager.mainTabs.tabIndex =
            (GameManager.smallScreen ?
               1 : 0) + 3;
         GameManager.mainTabs.show(GameManager.gameCache);
      }
      else if (actionId == 4)
      {
         GameManager.mainTabs.setState((byte) 0);
         GameManager.mainTabs.tabIndex =
            (GameManager.smallScreen ?
               1 : 0) + 4;
         GameManager.mainTabs.show(GameManager.gameCache);
      }
      else if (actionId == 5)
      {
         GameManager.menuScreen.close();
         GameScreen.getInstance().commandCancel.activate();
      } else if (actionId == 6) {
         GameManager.menuScreen.close();
         ObjectList logoutList = new ObjectList("quick_logout");
         logoutList.addElement(GameManager.gameCache.commandExit);
         GameManager.showListDialog(Strings.logoutConfirm, logoutList, true, false);
      }
      else if (actionId == 7) {
         SettingsScreen settings = new SettingsScreen();
         settings.initAnimation();
         GameManager.showScreen(settings);
      }
      else if (actionId == 8)
      {
         GameManager.extraTabs.tabIndex = 0;
         GameManager.extraTabs.show(GameManager.gameCache);
      }
   }

   @Override
   public void paint2(Graphics g) {
      // modx adds the slide offset to every x, so the whole panel moves with the slide; mody picks
      // arrow frame 0 only when fully open.
      GameManager.applyCameraClip(g);
      int modx = this.left + this.scrollOffset5;
      int mody = this.scrollOffset5 == 0 ? 0 : 1;
      HudOverlay.drawFramePanel(g, modx, 0, this.width, GameManager.screenHeight, false);
      if (GameManager.touchMode) {
         QuickMenu.arrowIcon.drawFrame(mody, modx + this.width + 2, GameManager.halfHeight - QuickMenu.arrowIcon.frameHeight / 2, 2, g);
      }

      // Rows are clipped to the list area and shifted up by the scroll position; row i is centred
      // at top + 20 + 40 × i.
      g.setClip(this.left, this.top + 5, this.rowHeight + 30, GameManager.screenHeight - 10);
      g.translate(0, -this.scrollBar.position);
      for (int i = 0; i < items.size(); i++) {
         Widget item = (Widget) items.elementAt(i);
         if (this.selectedIndex == i) {
            HudOverlay.drawCornerMarks(g, modx + this.width / 2 - 13, this.top + this.rowHeight / 2 + this.rowHeight * i - 13, 26, 26, true);
         }

         item.drawSprite(g, modx + this.width / 2, this.top + this.rowHeight / 2 + this.rowHeight * i, 3, (byte) 0);
         Font.FontMetrics.drawString(g, item.label, modx + this.width / 2, this.top + this.rowHeight / 2 + 12 + this.rowHeight * i, 2);
         // The badge frame advances every six frames and wraps at the sprite's frame count:
         // frameCounter 25 with four frames gives frame 0.
         if (QuickMenu.itemAlerts[item.actionType] != 0) {
            SpriteSheet tmp = HudOverlay.rightPanelSprite;
            int tmpPos = GameManager.frameCounter / 6 % HudOverlay.rightPanelSprite.frameCount;
            int tmpPos2 = modx + this.width / 2 + item.spriteWidth / 2 + 1;
            int tmpPos3 = this.top + this.rowHeight / 2 + this.rowHeight * i;
            tmp.drawFromEnd(tmpPos, tmpPos2, tmpPos3, 0, 17, g);
         }
      }

      super.drawPanels(g);
   }

   @Override
   public void tick() {
      // While open, the slide-in stops once scrollOffset5 is no longer negative.
      if (!this.closing) {
         if (this.scrollOffset5 < 0) {
            this.scrollOffset5 += this.slideSpeed;
         }

         this.scrollBar.updateAnimation();
         this.updatePanels();
         // The clan badge is cleared whenever either clan tab is missing; the inventory badge
         // keeps its last value while inventoryPanel is null.
         if (GameManager.clanChatTab != null && GameManager.clanHistoryTab != null) {
            if (GameManager.clanChatTab.hasIcon || GameManager.clanHistoryTab.hasIcon) {
               QuickMenu.itemAlerts[ITEM_8] = 1;
            } else {
               QuickMenu.itemAlerts[ITEM_8] = 0;
            }
         } else {
            QuickMenu.itemAlerts[ITEM_8] = 0;
         }

         if (GameManager.inventoryPanel != null) {
            if (GameManager.inventoryPanel.hasIcon) {
               QuickMenu.itemAlerts[ITEM_1] = 1;
            } else {
               QuickMenu.itemAlerts[ITEM_1] = 0;
            }
         }
      } else {
         // Closing keeps sliding left every tick; past -width, which is below -70 after eight
         // ticks from 0, input is turned off and touch goes back to previousMenu.
         this.scrollOffset5 -= this.slideSpeed;
         if (this.scrollOffset5 < -this.width) {
            this.acceptingInput = false;
            GameManager.setTouchHandler(previousMenu);
         }
      }

   }

   @Override
   public void updatePanels() {
      // When touchDragged[0] is set, a point outside the panel closes it; inside, the touched row
      // is activated at once and touch returns to previousMenu without the slide-out. Example:
      // scroll 0 and touchY 95 give row 95 / 40 = 2.
      if (GameManager.touchDragged[0]) {
         if (!GameManager.isPointInRect(this.left, this.top, this.width, GameManager.screenHeight, 0)) {
            this.closing = true;
         } else {
            int num = (this.scrollBar.position + GameManager.touchY[0]) / this.rowHeight;
            if (num >= 0 && num < items.size()) {
               ((Widget) items.elementAt(num)).activate();
               this.acceptingInput = false;
               GameManager.setTouchHandler(previousMenu);
            }
         }
      }

      // A press that has not moved only highlights the row; activation comes from the touchDragged
      // branch above.
      if (GameManager.touchDown[0] && !GameManager.touchMoved[0] &&
         GameManager.isPointInRect(this.left, this.top, this.width, GameManager.screenHeight, 0)) {
         int i = (this.scrollBar.position + GameManager.touchY[0]) / this.rowHeight;
         if (i >= 0 && i < items.size()) {
            this.selectedIndex = i;
         }
      }

      this.scrollBar.handleVerticalDrag();
      super.updatePanels();
   }

   @Override
   public void handleInput() {
      super.handleKeys();
      int selection = this.selectedIndex;
      // Keys 1 and 2 move the selection up and keys 0 and 3 move it down; each is reset so one
      // press moves one row.
      if (GameManager.isKeyPressed(2) || GameManager.isKeyPressed(1)) {
         --this.selectedIndex;
         GameManager.resetKeyPressed(2);
         GameManager.resetKeyPressed(1);
      } else if (GameManager.isKeyPressed(0) || GameManager.isKeyPressed(3)) {
         ++this.selectedIndex;
         GameManager.resetKeyPressed(0);
         GameManager.resetKeyPressed(3);
      }

      this.selectedIndex = this.clampIndex(this.selectedIndex, items.size() - 1, false);
      // Key 5 activates the highlighted row and returns input to previousMenu, the same as a drag
      // inside the panel.
      if (GameManager.keyHeldState[5]) {
         GameManager.resetKeyHeldAt(5);
         if (this.selectedIndex < items.size() && this.selectedIndex >= 0) {
            ((Widget) items.elementAt(this.selectedIndex)).activate();
            this.acceptingInput = false;
            GameManager.setTouchHandler(previousMenu);
         }
      }

      // Scrolls so the selected row sits near mid-screen: row 5 on a 320 px screen targets 6 × 40
      // − 160 = 80.
      if (selection != this.selectedIndex && GameManager.canShowMenu()) {
         this.scrollBar.setTargetPosition((this.selectedIndex + 1) * this.rowHeight - GameManager.screenHeight / 2);
      }

      this.handleSecondaryKey();
   }

   ScrollController scrollBar;
   /**
    * Horizontal slide offset of the panel: negative while sliding in or out, 0 when fully shown.
    */
   public int scrollOffset5;
   /**
    * The menu that held touch input before init; it gets input back on activation or after the
    * slide-out.
    */
   MenuScreen previousMenu;
}
