package app.battle;

import app.game.GameManager;
import app.ui.HudOverlay;
import app.ui.Interpolator;
import app.util.Graphics;

public class GameScreen2 extends HudOverlay {
   public static Interpolator secondCamera;
   public static Interpolator thirdCamera;
   public static Interpolator camera;
   GameScreen2 prevScreen;
   public GameScreen2 nextScreen;
   public String text = "";
   public byte mode = 0;

   public void activate() {
      GameManager.resetAllInput();
      GameManager.currentHandler = this;
      GameManager.addLog("MainScreen Show 0");
      this.resetScrollOffsets();
   }

   public void show(GameScreen2 nextScreen) {
      if (nextScreen != null) {
         this.nextScreen = nextScreen;
         // The next screen's panels are cleared before it is reused. With a null argument, the
         // current next screen stays as it is.
         this.nextScreen.rightPanel = null;
         this.nextScreen.bottomPanel = null;
         this.nextScreen.leftPanel = null;
      }

      GameManager.resetTouchAll();
      GameManager.currentHandler = this;
      // activate assigns the handler again and also resets all input and scroll offsets.
      GameManager.currentHandler.activate();
      GameManager.addLog("MainScreen Show 1");
      this.resetScrollOffsets();
   }

   public void resetScrollOffsets() {
      // Each panel may be null, so each is checked on its own.
      if (this.leftPanel != null) {
         this.leftPanel.offsetX = 0;
      }

      if (this.rightPanel != null) {
         this.rightPanel.offsetX = 0;
      }

      if (this.bottomPanel != null) {
         this.bottomPanel.offsetX = 0;
      }
   }

   @Override
   public void update() {
   }

   @Override
   public void paint(Graphics g) {
      super.paint(g);
   }

   public void onSelect(int selection) {
   }

   /**
    * The platform back key, called from the UI thread. It is handed to the frame thread as the
    * right soft key (key 13), which handleKeys turns into the right panel's command.
    */
   public void onBackKey() {
      GameManager.keyHeldState[13] = true;
      GameManager.keyPressedState[13] = true;
   }

   public void onHide() {
   }

   public void setMode(byte mode) {
      this.mode = mode;
   }

   public void setState(byte tabState) {
      // Only whichever of the three tab screens is current gets the value. For any other handler
      // nothing changes.
      if (GameManager.currentHandler == GameManager.mainTabs) {
         GameManager.mainTabs.tabState = tabState;
      }

      if (GameManager.currentHandler == GameManager.subTabs) {
         GameManager.subTabs.tabState = tabState;
      }

      if (GameManager.currentHandler == GameManager.extraTabs) {
         GameManager.extraTabs.tabState = tabState;
      }

   }

   public boolean isState(byte tabState) {
      // This is false whenever the current handler is none of the three tab screens.
      boolean result =
         GameManager.currentHandler == GameManager.mainTabs && GameManager.mainTabs.tabState == tabState ||
            GameManager.currentHandler == GameManager.subTabs && GameManager.subTabs.tabState == tabState ||
            GameManager.currentHandler == GameManager.extraTabs && GameManager.extraTabs.tabState == tabState;
      return result;
   }
}
