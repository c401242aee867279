/*
 * Runs the login screen: a random map scene in which scripted NPCs fight, chat and animate, with
 * login controls drawn over it in one of three states (0 main buttons, 1 credentials panel, 2
 * server grid). activate rebuilds the scene only once loggingIn is set; otherwise it hands off to
 * the battle screen's loading path. Each frame, update advances the NPCs, the fade, the button
 * blink and the event animations, and paint draws the world back to front before the UI. Keys and
 * clicks reach the widgets, which report numbered actions to onPointerDrag. That method either
 * sets screenState and calls switchState to rebind the soft keys, or calls doLogin with typed or
 * saved credentials. The static fields (saved credentials, loginType, selectedIndex, the NPC
 * references) are shared across instances and across activations.
 */
package app.battle;

import app.dialog.InputDialog;
import app.dialog.Widget;
import app.game.GameManager;
import app.mapitem.MapObject;
import app.mapitem.SceneBackground;
import app.packet.Account;
import app.protocol2.CommandSender;
import app.skill.Skill;
import app.ui.HudOverlay;
import app.ui.SpriteSheet;
import app.ui.Strings;
import app.util.Dialog;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.SoundManager;
import app.data.GameData;
import game.effect.TeleportGroup;
import game.entity.GameCharacter;
import game.entity.NpcCharacter;
import game.entity.PlayerHero;

import com.team.sttt.GameMidlet;

/**
 * Static fields outlive any one instance and are reused on every activation. Instance fields hold
 * the widgets and layout that the constructor builds through initLayout.
 */
public class LoginScreen extends GameScreen2 {
  /**
   * The four fixed NPCs are created by initNpcs and added to GameScreen.players. updateNpcs and
   * isLoginNpc refer to them by identity, and updateNpcs reads npcOne's position for the camera.
   */
  public static NpcCharacter npcOne;
  public static NpcCharacter npcTwo;
  public static NpcCharacter npcThree;
  public static NpcCharacter npcFour;
  /**
   * Holds four heroes only when initNpcs takes the non-event branch; in the event branch all four
   * slots stay null. isLoginNpc only compares references, so null slots match nothing.
   */
  public static PlayerHero[] guardNpcs;
  public static final byte MODE_MAIN = 0;
  public static MapObject currentSprite;
  public static final byte MODE_EVENT = 1;
  public static final byte MODE_SERVER = 2;
  public static final byte TYPE_NORMAL = 0;
  public static final byte TYPE_SPECIAL = 1;
  public static Image backgroundImage;
  public static Image overlayImage;
  public static String pendingText;
  public static boolean active = true;
  /**
   * Gate read by activate: while false, activate ends the retry dialog and shows the battle screen
   * instead of building this scene.
   */
  public static boolean loggingIn = false;
  public static byte touchMode = 0;
  /**
   * Stored credentials used when the fields are empty. Action 1 falls back to them, doLogin wipes
   * both when given an empty name, and a non-empty savedUsername makes switchState offer the
   * username button.
   */
  public static String savedUsername = "";
  public static String savedPassword = "";
  public static String savedServer = "";
  /**
   * Rises by 4 per update up to a cap of 20, so 0, 4, 8, 12, 16, 20 takes five frames. switchState
   * resets it to 0 on entering the credentials panel.
   */
  public static int fadeStep = 0;
  /**
   * Keyboard cursor in state 0: 0 bottomPanel, 1 account, 2 help, 3 server button. handleKeys
   * clamps it to 0..maxSelection, so with maxSelection at 1 the keys move it between 0 and 1 only.
   */
  public static byte selectedIndex = 0;
  /**
   * Sent with sendLogin. switchState sets it to 1 when the username field has text, and doLogin
   * resets it to 0 for an empty name. Action 0 asks for confirmation only while it is 0 and some
   * username is known.
   */
  public static byte loginType = 0;
  public static byte maxSelection = 1;
  public static String statusText = null;
  public static int frameCounter = 0;
  public static int randomSeed = MathUtil.randomInt(15);
  /**
   * Chooses doLogin's branch: false sends only a notify ack and shows the connecting text, while
   * true sends the real login command with loginType and the credentials.
   */
  public static boolean serverLoginEnabled = false;
  /**
   * Sentinel for paintNpcs. Its posY is set to 10000 there so that, once map layer 3 is used up,
   * every remaining actor sorts ahead of it.
   */
  public static MapObject placeholderSprite = new MapObject();
  /**
   * Gates both showMenu and paintOverlay.
   */
  public static boolean eventsEnabled = false;
  /**
   * Panel size and the row step are set in initLayout. panelHeight fits two input fields plus 15
   * px.
   */
  int panelWidth;
  int panelHeight;
  int rowHeight;
  public Widget primaryButton;
  public Widget usernameButton;
  public Widget accountButton;
  public Widget infoButton;
  public Widget serverLevelButton;
  public Widget backButton;
  public Widget confirmButton;
  public Widget secondaryButton;
  public Widget skipButton;
  public Widget helpButton;
  public Widget exitButton;
  /**
   * Sprite ids from CreateCharScreen.pickSpriteIds. The four guards read indices 0 to 3, so the
   * array needs at least four entries.
   */
  short[] npcPositions;
  /**
   * Parallel with eventFrames: row i of eventFrames holds x, y and a frame counter for
   * eventImages[i]. updateEvents advances the counter and paintEvents turns it into a frame
   * number.
   */
  SpriteSheet[] eventImages;
  int[][] eventFrames;
  /**
   * Merge cursors for paintNpcs: npcIndex walks GameScreen.players and guardIndex walks map layer
   * 3.
   */
  int npcIndex;
  int guardIndex;
  GameCharacter currentActor;
  public Dialog usernameField;
  public Dialog passwordField;
  InputDialog commandMenu;
  int panelX;
  int panelY;
  /**
   * Values are 0 main buttons, 1 credentials panel, 2 server grid. After assigning it, call
   * switchState so that bottomPanel, leftPanel and rightPanel match the new state.
   */
  public int screenState = 0;
  ObjectList serverList = new ObjectList();
  /**
   * Column count of the server grid, shared by buildServerList's layout and handleKeys'
   * navigation; both must agree on 2.
   */
  int columns = 2;
  /**
   * Read through isEventReady. initNpcs uses it to choose between the four guard heroes and the
   * three animated event sprites, and it gates paintEvents.
   */
  boolean eventsReady = false;
  int centerX = 0;
  /**
   * A value of 0 means a new speech line is due. Otherwise it is the deadline after which
   * updateNpcs resets it to 0.
   */
  long nextNpcTime = 0L;
  /**
   * Sentinel actor for paintNpcs. With posY 10000, once the player list is used up every remaining
   * layer-3 object draws before it.
   */
  GameCharacter placeholderActor = new GameCharacter();
  private boolean drawBackground = true;

  /**
   * Every widget and field is built here, because paint, switchState and the input handlers use
   * them straight away.
   */
  public LoginScreen() {
    initLayout();
  }

  /**
   * Places four scripted NPCs in two pairs at tile columns 63 and 65 (rows 13 and 16), then adds
   * either four guard heroes flanking the lower pair or three animated event sprites. Any
   * exception is only logged, so NPCs after the failing step are not created.
   */
  public void initNpcs() {
    try {
      // Centre of tile column 63: with tileSize 24 this is 24*63 + 12 = 1524. npcX3 and npcX4
      // repeat npcX1 and npcX2, so the lower pair stands directly under the upper pair.
      int npcX1 = GameData.tileSize * 63 + GameData.tileSize / 2;
      int npcX2 = GameData.tileSize * 65 + GameData.tileSize / 2;
      int npcX3 = GameData.tileSize * 63 + GameData.tileSize / 2;
      int npcX4 = GameData.tileSize * 65 + GameData.tileSize / 2;
      // The y of 13 tiles puts the upper pair three rows above the lower pair at 16 tiles.
      npcOne = new NpcCharacter(0, -10002, (byte) 1, (byte) 0, (short) 0, "", (byte) -1, "", null, "", null, npcX1, GameData.tileSize * 13,
          false);
      npcOne.setDirection(0);
      npcOne.setParts((short) 0, (short) 20, (short) 33, (short) 21, (short) 19, (short) 18);
      npcOne.canInteract = false;
      npcOne.skill = new Skill((short) 0, 20);
      GameScreen.players.add(npcOne);
      npcTwo = new NpcCharacter(12, -10001, (byte) 2, (byte) 0, (short) 0, "", (byte) -1, "12,3", null, "", null, npcX2,
          GameData.tileSize * 13, false);
      npcTwo.talkText = "";
      npcTwo.setDirection(2);
      GameScreen.players.add(npcTwo);
      npcThree = new NpcCharacter(2, -10004, (byte) 1, (byte) 0, (short) 0, "", (byte) -1, "", null, "", null, npcX3,
          GameData.tileSize * 16, false);
      npcThree.setDirection(0);
      npcThree.setParts((short) 322, (short) 32, (short) 33, (short) 35, (short) 31, (short) 30);
      npcThree.skill = new Skill((short) 0, 50);
      GameScreen.players.add(npcThree);
      npcFour = new NpcCharacter(3, -10005, (byte) 1, (byte) 0, (short) 0, "", (byte) -1, "", null, "", null, npcX4,
          GameData.tileSize * 16, false);
      npcFour.setDirection(2);
      npcFour.setParts((short) 323, (short) 38, (short) 39, (short) 41, (short) 37, (short) 36);
      // npcThree and npcFour are given skills here because updateNpcs makes them attack each other
      // every frame.
      npcFour.skill = new Skill((short) 2, 50);
      GameScreen.players.add(npcFour);
      guardNpcs = new PlayerHero[4];
      if (!isEventReady()) {
        npcPositions = CreateCharScreen.pickSpriteIds();
        // Guards stand 48 and 78 px outside the lower pair on each side. Each one faces the same
        // direction as the NPC nearest to it (0 on the left, 2 on the right).
        guardNpcs[0] = new PlayerHero(-10007, "", (byte) 2, (byte) 0, npcX3 - 48, GameData.tileSize * 16);
        guardNpcs[0].setParts((short) 0, (short) 57, (short) -1, (short) 52, (short) -1, npcPositions[0]);
        guardNpcs[0].setDirection(0);
        guardNpcs[0].skill = new Skill((short) 1, 100);
        GameScreen.players.add(guardNpcs[0]);
        guardNpcs[1] = new PlayerHero(-10006, "", (byte) 1, (byte) 0, npcX3 - 78, GameData.tileSize * 16);
        guardNpcs[1].setParts((short) 0, (short) 57, (short) -1, (short) 50, (short) -1, npcPositions[1]);
        guardNpcs[1].setDirection(0);
        guardNpcs[1].skill = new Skill((short) 0, 20);
        GameScreen.players.add(guardNpcs[1]);
        guardNpcs[2] = new PlayerHero(-10008, "", (byte) 3, (byte) 0, npcX4 + 78, GameData.tileSize * 16);
        guardNpcs[2].setParts((short) 0, (short) 183, (short) -1, (short) 59, (short) -1, npcPositions[2]);
        guardNpcs[2].setDirection(2);
        guardNpcs[2].skill = new Skill((short) 2, 20);
        GameScreen.players.add(guardNpcs[2]);
        guardNpcs[3] = new PlayerHero(-10009, "", (byte) 4, (byte) 0, npcX4 + 48, GameData.tileSize * 16);
        guardNpcs[3].setParts((short) 0, (short) 183, (short) -1, (short) 61, (short) -1, npcPositions[3]);
        guardNpcs[3].setDirection(2);
        guardNpcs[3].skill = new Skill((short) 3, 100);
        GameScreen.players.add(guardNpcs[3]);
      } else {
        eventImages = new SpriteSheet[3];
        eventImages[0] = new SpriteSheet(Image.loadImage("/eventlogin/tet_1.png"), 55, 35);
        eventImages[1] = new SpriteSheet(Image.loadImage("/eventlogin/tet_2.png"), 58, 38);
        eventImages[2] = new SpriteSheet(Image.loadImage("/eventlogin/tet_3.png"), 40, 68);
        // Each row is x, y and a random starting counter, so the three animations begin on
        // different frames.
        eventFrames = new int[][] { { npcX3 - 48, GameData.tileSize * 16, MathUtil.randomInt(10) },
            { npcX4 + 48, GameData.tileSize * 16, MathUtil.randomInt(10) },
            { npcX2 + 20, GameData.tileSize * 13, MathUtil.randomInt(10) } };
      }
    } catch (Exception e) {
      Log.error("---err chua co data npc loginscr");
    }
  }

  private boolean isEventReady() {
    return eventsReady;
  }

  @Override
  public void activate() {
    // State 0 is applied before the NPCs are created. initNpcs runs after startIntro has loaded
    // the scene.
    // Until the loading screen has had every data set (a failed start's Retry comes here first,
    // and its dialog goes), it gets them, as on a normal start, and then comes back here.
    if (!loggingIn) {
      GameManager.endDialog("retry");
      GameManager.battleScreen.show(null);
      return;
    }
    try {
      GameManager.gameCache.resetGame();
      screenState = 0;
      switchState();
      startIntro();
      SoundManager.play(12, SoundManager.volume, true);
      initNpcs();
      super.activate();
    } catch (Exception e) {
      Log.error("---err login show:" + e.toString());
    }
  }

  /**
   * One random value picks both the bounds map index and the scene background, so the two stay
   * matched. The camera starts at (860, 120) until updateNpcs takes over with follow.
   */
  public void startIntro() {
    int randomValue = MathUtil.randomInt(15);
    randomSeed = 0;
    int mapIndex = GameData.toMapIndex(randomValue);
    GameManager.bounds.load(29, mapIndex);
    SceneBackground.loadScene(randomValue, 80);
    camera.setPosition(860, 120);
  }

  /**
   * Connects, reports the device, then sends either a bare notify ack or the full login depending
   * on serverLoginEnabled, and shows the matching text dialog. name must not be null, since equals
   * is called on it.
   */
  public void doLogin(boolean showReward, String name, String password) {
    GameManager.connectServer();
    Log.info(">>>Login name:" + name);
    CommandSender.getInstance().sendDeviceInfo();
    // An empty name is treated as a fresh start: stored credentials, both fields and loginType are
    // wiped before anything is sent.
    if (name.equals("")) {
      savedUsername = "";
      savedPassword = "";
      usernameField.setText("");
      passwordField.setText("");
      loginType = 0;
    }
    if (showReward) {
      showDailyReward();
    }
    if (!serverLoginEnabled) {
      CommandSender.getInstance().sendNotifyAck();
      GameManager.showTextDialog(Strings.connectingText, false);
    } else {
      CommandSender.getInstance().sendLogin(loginType, name, password);
      GameManager.showTextDialog(Strings.loggingInText, false);
    }
  }

  /**
   * Back to the login screen (state 0) from a dropped or abandoned session: the lost-connection
   * dialog's "Close" and the character list's "Back". The session is cleared first, as the game
   * screen's "Exit" does.
   */
  public void close() {
    Account.getInstance().clear();
    // activate still checks loggingIn, so while it is false this leads to the loading hand-off
    // rather than straight to state 0.
    activate();
  }

  public void showDailyReward() {
    // Reward data is requested only while lastRewardTime is still 0, so later logins skip the
    // request once a time is recorded.
    if (GameManager.lastRewardTime == 0L) {
      CommandSender.getInstance().sendGetData((byte) 21);
    }
  }

  /**
   * Centres a 100 px panel horizontally, with its top at the screen's vertical middle, and places
   * the password field one rowHeight below the username field. With halfWidth 120, panelX is 120 -
   * 50 = 70 and both fields start at x 75 with width 90.
   */
  public void initLayout() {
    centerX = GameManager.halfWidth;
    rowHeight = 24;
    panelWidth = 100;
    panelHeight = Dialog.getHeight() * 2 + 15;
    panelX = centerX - panelWidth / 2;
    panelY = GameManager.halfHeight;
    usernameField = new Dialog(Strings.usernameHint, panelX + 5, panelY + 7, panelWidth - 10);
    passwordField = new Dialog(Strings.passwordHint, panelX + 5, panelY + rowHeight + 7, panelWidth - 10, 20);
    usernameField.setHint(Strings.usernameHint);
    passwordField.setHint(Strings.passwordHint);
    passwordField.setInputMode(2);
    // The second argument is the action code handled in onPointerDrag: 0 login, 1 username, 2 back
    // to the main state, 3 the input panel, 4 the server list, 5 confirmed login, 6 server pick, 7
    // the link, 8 help, 10 quit. -1 and 8 have no case there.
    infoButton = new Widget(Strings.serverPrefix + " " + Strings.serverName, -1, this);
    primaryButton = new Widget(Strings.loginText, 0, this);
    secondaryButton = new Widget(Strings.loginText, 0, this);
    usernameButton = new Widget(Strings.usernameText, 1, this);
    backButton = new Widget(Strings.registerText, 2, this);
    accountButton = new Widget(Strings.passwordText, 3, this);
    helpButton = new Widget(Strings.helpText, 8, this);
    exitButton = new Widget(Strings.exitText, 10, this);
    // The label reads serverTable[serverIndex][0], so serverIndex must already be a valid row when
    // the layout is built.
    serverLevelButton = new Widget(Strings.serverText + ": " + GameManager.serverTable[GameManager.serverIndex][0], 4, this);
    confirmButton = new Widget(Strings.registerText, 5, this);
    skipButton = new Widget(Strings.closeText, 7, this);
    // Only when already logged in does the skip button become a framed-off icon at the right end
    // of the password field; otherwise it keeps its plain text look.
    if (Account.getInstance().isLoggedIn()) {
      skipButton.configureText(passwordField.x + passwordField.width - passwordField.iconSize, passwordField.y + 4, 20, 20,
          Strings.closeText);
      skipButton.configureSprite(HudOverlay.tabSpriteAlt, 2, 0, 0, 0, 1, false);
      skipButton.setFramed(false);
    }
    refreshLayout(false);
    buildServerList();
  }

  /**
   * Lays the entries out in two columns: even indices left of centre, odd ones right, with row i/2
   * stepping by one button height plus 5. With default height 20, entry 3 lands right of centre at
   * panelY + 25.
   */
  public void buildServerList() {
    columns = 2;
    serverList = new ObjectList();
    for (int i = 0; i < GameManager.serverTable.length; i++) {
      // Each entry uses action 6 and is given its index i; action 6 stores the code it receives as
      // the new serverIndex.
      Widget entry = new Widget("" + GameManager.serverTable[i][0], 6, i, this);
      int entryWidth = Widget.defaultWidth;
      int entryHeight = Widget.defaultHeight;
      int entryX = centerX + 5;
      int entryY = panelY + i / 2 * (Widget.defaultHeight + 5);
      if (i % 2 == 0) {
        entryX = centerX - entryWidth - 5;
      }
      entry.configureText(entryX, entryY, entryWidth, entryHeight, entry.label);
      serverList.add(entry);
    }
  }

  /**
   * Button width is the wider of the username and server labels plus 15, and at least 80. For
   * example, labels of 50 and 90 px give 65, raised to 80, and then 105. The buttons stack one
   * rowHeight apart from panelY + 6.
   */
  public void layoutButtons() {
    int textWidth = Font.normalFont.stringWidth(usernameButton.label) + 15;
    int buttonWidth = Font.normalFont.stringWidth(serverLevelButton.label) + 15;
    if (textWidth <= 80) {
      textWidth = 80;
    }
    if (buttonWidth <= textWidth) {
      buttonWidth = textWidth;
    }
    int buttonX = centerX - buttonWidth / 2;
    int buttonY = panelY + 6;
    usernameButton.configureText(buttonX, buttonY, buttonWidth, Widget.defaultHeight, usernameButton.label);
    // The username and primary buttons occupy the same slot, since switchState makes only one of
    // them bottomPanel.
    primaryButton.configureText(buttonX, buttonY, buttonWidth, Widget.defaultHeight, primaryButton.label);
    accountButton.configureText(buttonX, buttonY + rowHeight, buttonWidth, Widget.defaultHeight, accountButton.label);
    helpButton.configureText(buttonX, buttonY + rowHeight * 2, buttonWidth, Widget.defaultHeight, helpButton.label);
    serverLevelButton.configureText(buttonX, buttonY + rowHeight * 3, buttonWidth, Widget.defaultHeight, serverLevelButton.label);
    // The back and secondary buttons sit side by side one panelHeight lower, 1 px either side of
    // the panel's centre.
    int buttonRowY = buttonY + panelHeight;
    int panelCenterX = panelX + panelWidth / 2;
    backButton.configureText(panelCenterX + 1, buttonRowY, Widget.defaultWidth, Widget.defaultHeight, backButton.label);
    // secondaryButton takes primaryButton's label, so the left soft key reads the same as the main
    // login button.
    secondaryButton.configureText(panelCenterX - Widget.defaultWidth - 1, buttonRowY, Widget.defaultWidth, Widget.defaultHeight, primaryButton.label);
  }

  @Override
  public void paint(Graphics graphics) {
    graphics.setColor(-14671840);
    graphics.fillRect(0, 0, GameManager.screenWidth, GameManager.screenHeight);
    // World layers are painted back to front under the camera's translation, before any UI, so the
    // buttons stay on top of the scene.
    graphics.translate(-camera.x, -camera.y);
    SceneBackground.paintSceneBack(graphics);
    paintLayer(graphics, 0);
    paintLayer(graphics, 1);
    paintLayer(graphics, 2);
    GameManager.bounds.paintLayer(graphics, false);
    TeleportGroup.normalGroup.renderAll(graphics);
    paintEvents(graphics);
    paintNpcs(graphics);
    GameManager.applyCameraClip(graphics);
    if (drawBackground && backgroundImage != null) {
      // With halfHeight 120, a logged-in session centres the image at y 60; otherwise it goes to
      // 120 - 60 - 15 = 45.
      if (Account.getInstance().isLoggedIn()) {
        graphics.drawImage(backgroundImage, centerX,
            GameManager.halfHeight - GameManager.halfHeight / 2, 3);
      } else {
        graphics.drawImage(backgroundImage, centerX, GameManager.halfHeight - 60 - GameManager.halfHeight / 8, 3);
      }
    }
    switch (screenState) {
      case 0:
        accountButton.render(graphics, accountButton.posX, accountButton.posY);
        helpButton.render(graphics, helpButton.posX, helpButton.posY);
        serverLevelButton.render(graphics, serverLevelButton.posX, serverLevelButton.posY);
        break;
      case 1:
        HudOverlay.drawBorderedFrame(graphics, panelX, panelY, panelWidth, panelHeight, true);
        usernameField.paint(graphics);
        passwordField.paint(graphics);
        // The back and secondary buttons are drawn on the panel only when logged in, matching
        // updatePanels, which only checks clicks on them then.
        if (Account.getInstance().isLoggedIn()) {
          backButton.render(graphics, backButton.posX, backButton.posY);
          secondaryButton.render(graphics, secondaryButton.posX, secondaryButton.posY);
        }
        break;
      case 2:
        for (int i = 0; i < serverList.size(); i++) {
          Widget entry = (Widget) serverList.get(i);
          entry.render(graphics, entry.posX, entry.posY);
        }
        break;
      default:
        break;
    }
    GameManager.applyCameraClip(graphics);
    // The version string goes in the top-right corner, inset by getIPdx on both axes.
    Font.smallFont.drawString(graphics, "" + GameMidlet.VERSION, GameManager.screenWidth - 2 - GameManager.getIPdx(), GameManager.getIPdx() + 2, 1);
    paintOverlay(graphics);
    super.paint(graphics);
  }

  /**
   * Each counter wraps to 0 once it passes 1000, so it stays within 0..1000.
   */
  private void updateEvents() {
    try {
      int i = 0;
      if (eventFrames != null) {
        for (i = 0; i < eventFrames.length; i++) {
          eventFrames[i][2]++;
          if (eventFrames[i][2] > 1000) {
            eventFrames[i][2] = 0;
          }
        }
      }
    } catch (Exception e) {
      Log.error("LoginScreen updateArrEvent");
      e.printStackTrace();
    }
  }

  private void paintEvents(Graphics graphics) {
    try {
      if (isEventReady()) {
        if (eventFrames != null) {
          for (int i = 0; i < eventFrames.length; i++) {
            if (eventImages[i] != null) {
              // The counter is divided by 4, so each frame shows for four updates. A counter of 37
              // on a six-frame sheet gives 37/4 = 9, and 9 % 6 = 3.
              eventImages[i].drawFromEnd(eventFrames[i][2] / 4 % eventImages[i].frameCount, eventFrames[i][0], eventFrames[i][1], 0,
                  33, graphics);
            }
          }
        }
      }
    } catch (Exception e) {
      Log.error("LoginScreen paintArrEvent");
      e.printStackTrace();
    }
  }

  public void updateNpcs() {
    try {
      int i = 0;
      // The camera's x is pinned at tile column 60 minus half the screen width, while its y
      // follows npcOne.
      camera.follow(GameData.tileSize * 60 - GameManager.halfWidth, npcOne.posY - GameManager.halfHeight);
      camera.update();
      for (; i < GameScreen.players.size(); i++) {
        GameCharacter actor = (GameCharacter) GameScreen.players.get(i);
        // A dead actor lingers for five updates before being flagged removed. On a later pass it
        // is deleted, and i is stepped back so that the next actor is not skipped.
        if (actor.dead && !actor.removed) {
          actor.deathTicks++;
          if (actor.deathTicks >= 5) {
            actor.removed = true;
          }
        } else if (actor != null && !actor.removed) {
          actor.update();
        } else {
          GameScreen.players.removeAt(i);
          i--;
        }
      }
      // The list is re-sorted every frame, after the updates, before paintNpcs walks it in order.
      MathUtil.quickSort(GameScreen.players);
      TeleportGroup.updateGroups();
      npcThree.attack(npcFour, 0, 15, false);
      npcFour.attack(npcThree, 15, 15, false);
      // When no line is pending, a delay from randomInRange(2, 5) seconds is set. row picks one of
      // the four NPCs and col one of three lines in that row of randomMessages.
      if (nextNpcTime == 0L) {
        nextNpcTime = GameManager.lastTimeMillis + MathUtil.randomInRange(2, 5) * 1000;
        int row = MathUtil.randomInt(4);
        int col = MathUtil.randomInt(3);
        GameCharacter target = new GameCharacter();
        String text = Strings.randomMessages[row][col];
        if (row == 0) {
          target = npcOne;
        } else if (row == 1) {
          target = npcTwo;
        } else if (row == 2) {
          target = npcThree;
        } else if (row == 3) {
          target = npcFour;
        }
        target.speech = text;
      }
      // Once the deadline has passed, zeroing it lets the next frame pick a new line.
      if (GameManager.lastTimeMillis - nextNpcTime > 0L) {
        nextNpcTime = 0L;
      }
    } catch (Exception e) {
      Log.error("LoginScreen updateNPC");
      e.printStackTrace();
    }
  }

  /**
   * Paints the visible objects of one map layer in list order; paint calls it for layers 0, 1 and
   * 2 before the actors.
   */
  public void paintLayer(Graphics graphics, int layer) {
    for (int i = 0; i < GameData.layers[layer].size(); i++) {
      currentSprite = (MapObject) GameData.layers[layer].get(i);
      if (currentSprite.isVisible()) {
        currentSprite.paint(graphics);
      }
    }
  }

  /**
   * Only these eight references count. Other actors in GameScreen.players are still updated by
   * updateNpcs but are never painted by paintNpcs.
   */
  private boolean isLoginNpc(GameCharacter target) {
    boolean found = false;
    if (target == npcOne || target == npcTwo || target == npcThree || target == npcFour) {
      return true;
    }
    for (int i = 0; i < guardNpcs.length; i++) {
      if (target == guardNpcs[i]) {
        return true;
      }
    }
    return found;
  }

  public void paintNpcs(Graphics graphics) {
    try {
      npcIndex = 0;
      guardIndex = 0;
      // The sentinels sit at y 10000 so that whichever list runs out first loses every comparison,
      // and the other list drains in order.
      placeholderActor.posY = 10000;
      placeholderSprite.posY = 10000;
      // Interleave actors and layer-3 map objects by Y so that they overlap correctly
      while (npcIndex < GameScreen.players.size() || guardIndex < GameData.layers[3].size()) {
        currentActor = placeholderActor;
        currentSprite = placeholderSprite;
        if (npcIndex < GameScreen.players.size()) {
          currentActor = (GameCharacter) GameScreen.players.get(npcIndex);
        }
        if (guardIndex < GameData.layers[3].size()) {
          currentSprite = (MapObject) GameData.layers[3].get(guardIndex);
        }
        // A map object is painted first when the actor's y is at least one tile below it. With
        // tileSize 24 and an object at y 300, the object draws before an actor at 324 but after
        // one at 323.
        if (currentSprite != null && currentActor.posY >= currentSprite.posY + GameData.tileSize) {
          if (currentSprite.isVisible()) {
            currentSprite.paint(graphics);
          }
          guardIndex++;
        } else {
          if (isLoginNpc(currentActor) && currentActor.visible) {
            currentActor.paintShadow(graphics);
            currentActor.paint(graphics);
            currentActor.dirty = false;
            if (currentActor.bubble != null && currentActor.bubble.lines != null) {
              currentActor.bubble.paint(graphics);
            }
            currentActor.paintEffects(graphics);
          }
          npcIndex++;
          // A null entry in layer 3 is stepped over here, so the loop cannot stall on it.
          if (currentSprite == null) {
            guardIndex++;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      Log.error("loi loginscr paint npc");
    }
    // godbirdGroup is rendered after every actor and layer-3 object, so it lies above them.
    TeleportGroup.godbirdGroup.renderAll(graphics);
  }

  @Override
  public void update() {
    if (fadeStep < 20) {
      fadeStep += 4;
      if (fadeStep > 20) {
        fadeStep = 20;
      }
    }
    if (screenState == 1) {
      usernameField.update();
      passwordField.update();
    } else if (screenState == 2 && GameManager.serverIndex < serverList.size() && GameManager.serverIndex >= 0) {
      ((Widget) serverList.get(GameManager.serverIndex)).hovered = true;
    }
    updateNpcs();
    updateButtonBlink();
    updateEvents();
  }

  @Override
  public void handleKeys() {
    if (screenState == 1) {
      // Key 2 focuses the username field and key 8 the password field. Each key is cleared so that
      // one press moves focus once.
      if (GameManager.keyHeldState[2]) {
        if (!usernameField.isFocused()) {
          usernameField.setFocused(true);
          passwordField.setFocused(false);
        }
        GameManager.resetKeyHeldAt(2);
      } else if (GameManager.keyHeldState[8]) {
        if (!passwordField.isFocused()) {
          usernameField.setFocused(false);
          passwordField.setFocused(true);
        }
        GameManager.resetKeyHeldAt(8);
      } else if (GameManager.keyHeldState[13]) {
        // The back key (the right soft key, see onBackKey) goes back as the panel's back control.
        onPointerDrag(2, 0);
      }
    } else if (screenState == 2) {
      // Grid position comes from serverIndex: with 2 columns, index 5 is row 2, column 1. Left
      // needs column > 0, right needs a next column and entry, up needs row > 0, and down needs
      // index + columns within the list.
      int col = GameManager.serverIndex % columns;
      int row = GameManager.serverIndex / columns;
      if (GameManager.isDirectionPressed(2)) {
        if (col > 0) {
          GameManager.serverIndex--;
        }
        GameManager.clearDirectionKey(2);
      } else if (GameManager.isDirectionPressed(0)) {
        if (col < columns - 1 && GameManager.serverIndex + 1 < serverList.size()) {
          GameManager.serverIndex++;
        }
        GameManager.clearDirectionKey(0);
      } else if (GameManager.isDirectionPressed(1)) {
        if (row > 0) {
          GameManager.serverIndex -= columns;
        }
        GameManager.clearDirectionKey(1);
      } else if (GameManager.isDirectionPressed(3)) {
        if (GameManager.serverIndex + columns < serverList.size()) {
          GameManager.serverIndex += columns;
        }
        GameManager.clearDirectionKey(3);
      }
    } else if (screenState == 0) {
      if (GameManager.isDirectionPressed(1)) {
        selectedIndex--;
        if (selectedIndex < 0) {
          selectedIndex = 0;
        }
        GameManager.clearDirectionKey(1);
      } else if (GameManager.isDirectionPressed(3)) {
        selectedIndex++;
        if (selectedIndex >= maxSelection) {
          selectedIndex = maxSelection;
        }
        GameManager.clearDirectionKey(3);
      }
      // The action key activates the selected control. For index 0 that is bottomPanel, which
      // switchState sets to either the username or the primary button.
      if (GameManager.isActionKeyHeld()) {
        if (selectedIndex == 0) {
          if (bottomPanel != null) {
            bottomPanel.activate();
          }
        } else if (selectedIndex == 1) {
          accountButton.activate();
        } else if (selectedIndex == 2) {
          helpButton.activate();
        } else if (selectedIndex == 3) {
          serverLevelButton.activate();
        }
        GameManager.clearActionKey();
        GameManager.clearFireKey();
      }
    }
    super.handleKeys();
  }

  private void updateButtonBlink() {
    // Blinking runs only before login. The selected button toggles every 10 frames and the others
    // are cleared. bottomPanel is left alone while a dialog is open.
    if (!Account.getInstance().isLoggedIn()) {
      if (selectedIndex == 0) {
        if (bottomPanel != null && GameManager.currentDialog == null) {
          // frameCounter / 10 % 2 is 0 for frames 0-9 and 1 for frames 10-19. Selection 0 is lit
          // in the even phase, while selections 1 to 3 are lit in the odd phase.
          if (GameManager.frameCounter / 10 % 2 == 0) {
            bottomPanel.hovered = true;
          } else {
            bottomPanel.hovered = false;
          }
        }
        accountButton.hovered = false;
        helpButton.hovered = false;
        serverLevelButton.hovered = false;
      } else if (selectedIndex == 1) {
        if (bottomPanel != null && GameManager.currentDialog == null) {
          bottomPanel.hovered = false;
        }
        if (GameManager.frameCounter / 10 % 2 == 0) {
          accountButton.hovered = false;
        } else {
          accountButton.hovered = true;
        }
        helpButton.hovered = false;
        serverLevelButton.hovered = false;
      } else if (selectedIndex == 2) {
        if (bottomPanel != null && GameManager.currentDialog == null) {
          bottomPanel.hovered = false;
        }
        accountButton.hovered = false;
        if (GameManager.frameCounter / 10 % 2 == 0) {
          helpButton.hovered = false;
        } else {
          helpButton.hovered = true;
        }
        serverLevelButton.hovered = false;
      } else if (selectedIndex == 3) {
        if (bottomPanel != null && GameManager.currentDialog == null) {
          bottomPanel.hovered = false;
        }
        accountButton.hovered = false;
        helpButton.hovered = false;
        if (GameManager.frameCounter / 10 % 2 == 0) {
          serverLevelButton.hovered = false;
        } else {
          serverLevelButton.hovered = true;
        }
      }
    }
  }

  @Override
  public void updatePanels() {
    // The controls checked for clicks in each state mirror what paint draws in that state.
    if (screenState == 0) {
      accountButton.checkClick();
      helpButton.checkClick();
      serverLevelButton.checkClick();
    } else if (screenState == 1) {
      usernameField.layoutPanel();
      passwordField.layoutPanel();
      if (Account.getInstance().isLoggedIn()) {
        backButton.checkClick();
        secondaryButton.checkClick();
      }
    } else if (screenState == 2) {
      for (int i = 0; i < serverList.size(); i++) {
        ((Widget) serverList.get(i)).checkClick();
      }
    }
    super.updatePanels();
  }

  @Override
  public void onSelect(int index) {
    // Key input goes to whichever field has focus. With neither focused, only super receives it.
    if (usernameField.isFocused()) {
      usernameField.handleKey(index);
    } else if (passwordField.isFocused()) {
      passwordField.handleKey(index);
    }
    super.onSelect(index);
  }

  public void switchState() {
    switch (screenState) {
      case 0:
        usernameField.setFocused(false);
        passwordField.setFocused(false);
        // Typed text sets loginType to 1 and offers the username button. A saved name alone also
        // offers that button but leaves loginType as it is. With neither, the primary login button
        // is used.
        if (!usernameField.getText().equals("")) {
          loginType = 1;
          bottomPanel = usernameButton;
        } else if (!savedUsername.equals("")) {
          bottomPanel = usernameButton;
        } else {
          bottomPanel = primaryButton;
        }
        leftPanel = null;
        // The right soft key, which the back key presses, quits from here (action 10).
        rightPanel = exitButton;
        updateLabels();
        serverLevelButton.label = Strings.serverText + ": " + GameManager.serverTable[GameManager.serverIndex][0];
        layoutButtons();
        break;
      case 1:
        usernameField.clear();
        passwordField.setFocused(false);
        // When not logged in, the left soft key is secondaryButton (action 0, login) and
        // bottomPanel is backButton (action 2, back). When logged in, both are dropped and those
        // two buttons are drawn on the panel instead.
        if (!Account.getInstance().isLoggedIn()) {
          leftPanel = secondaryButton;
          bottomPanel = backButton;
        } else {
          leftPanel = null;
          bottomPanel = null;
          layoutButtons();
        }
        rightPanel = skipButton;
        refreshLayout(false);
        fadeStep = 0;
        break;
      case 2:
        // The grid offers only the back button. Action 2 from this state also cancels a pending
        // account login.
        leftPanel = null;
        bottomPanel = backButton;
        rightPanel = null;
        break;
      default:
        break;
    }
  }

  /**
   * Repositions the buttons through layoutButtons.
   */
  public void refreshLayout(boolean previewQuest) {
    layoutButtons();
  }

  @Override
  public void onHide() {
    infoButton.activate();
  }

  @Override
  public void onPointerDrag(int action, int code) {
    switch (action) {
      case 0:
        // Action 0: if any username is known while loginType is 0, a list dialog holding
        // confirmButton (action 5) asks first. Otherwise it logs in with an empty name, which
        // wipes the stored credentials.
        if ((savedUsername.trim().length() > 0 || usernameField.getText().trim().length() > 0) && loginType == 0) {
          ObjectList dialogItems = new ObjectList("login check");
          dialogItems.add(confirmButton);
          GameManager.showListDialog(Strings.loginTitle, dialogItems, true, false);
        } else {
          Log.info("---Login  5");
          doLogin(true, "", "");
        }
        break;
      case 1:
        // Action 1: text in either field takes precedence over the saved credentials.
        if (usernameField.getText().trim().length() > 0 || passwordField.getText().trim().length() > 0) {
          Log.info("---Login  6");
          doLogin(true, usernameField.getText(), passwordField.getText());
        } else {
          Log.info("---Login  7");
          doLogin(true, savedUsername, savedPassword);
        }
        break;
      case 2:
        if (screenState == 2 && Account.getInstance().pendingLogin) {
          Account.getInstance().cancelPending();
        }
        GameManager.resetAllInput();
        screenState = 0;
        switchState();
        break;
      case 3:
        GameManager.resetAllInput();
        screenState = 1;
        switchState();
        break;
      case 4:
        GameManager.resetAllInput();
        // The server grid opens only when there is more than one server to choose from.
        if (serverList.size() > 1) {
          screenState = 2;
          switchState();
        }
        break;
      case 5:
        Log.info("---Login  8");
        doLogin(true, "", "");
        break;
      case 6:
        // The code is narrowed to a byte, so values above 127 wrap (130 becomes -126).
        GameManager.serverIndex = (byte) code;
        GameManager.saveData.saveIndexServer();
        // The session with the server left behind closes quietly and the chosen one is dialled.
        Account.getInstance().clear();
        GameManager.connectServer();
        break;
      case 7:
        GameMidlet.openUrl("http://portal.example/matkhau");
        break;
      case 10:
        GameMidlet.instance.exitGame();
        break;
      default:
        break;
    }
    // super receives every action, including those handled above.
    super.onPointerDrag(action, code);
  }

  /**
   * Label checks use reference comparison (!=), so they only skip reassigning the very same String
   * object.
   */
  private void updateLabels() {
    if (usernameField.getText().length() > 0) {
      if (accountButton.label != Strings.passwordFilledText) {
        accountButton.label = Strings.passwordFilledText;
      }
      String text = usernameField.getText();
      // Names longer than 9 characters are cut to 9 plus "...", so "abcdefghijk" shows as
      // "abcdefghi...".
      String shortText = usernameField.getText().length() > 9 ? usernameField.getText().substring(0, 9) + "..." : text;
      usernameButton.label = shortText;
    } else if (savedUsername.length() > 0) {
      if (accountButton.label != Strings.passwordFilledText) {
        accountButton.label = Strings.passwordFilledText;
      }
      // With loginType 0, a saved name still shows the generic username text; otherwise the saved
      // name itself is shown, shortened the same way.
      if (loginType == 0) {
        if (usernameButton.label != Strings.usernameText) {
          usernameButton.label = Strings.usernameText;
        }
      } else {
        if (accountButton.label != Strings.passwordFilledText) {
          accountButton.label = Strings.passwordFilledText;
        }
        String shortName = savedUsername;
        if (savedUsername.length() > 9) {
          shortName = savedUsername.substring(0, 9) + "...";
        }
        if (usernameButton.label != shortName) {
          usernameButton.label = shortName;
        }
      }
    } else if (accountButton.label != Strings.passwordText) {
      accountButton.label = Strings.passwordText;
    }
  }

  public void onEnter() {}

  public void showMenu() {
    // Opens the seven-field multi-input only when eventsEnabled is set. currentDialog is cleared
    // first, and the new dialog is stored as secondaryDialog.
    if (eventsEnabled) {
      Dialog[] fields = {
          new Dialog(Strings.menuItem1, 0), new Dialog(Strings.menuItem2, 0), new Dialog(Strings.menuItem3, 0),
          new Dialog(Strings.menuItem4, 0), new Dialog(Strings.menuItem5, 0), new Dialog(Strings.menuItem6, 0),
          new Dialog(Strings.menuItem7, 0)
          };
      GameManager.currentDialog = null;
      GameManager.secondaryDialog = GameManager.showMultiInput(fields, Strings.multiInputTitle, InputDialog.approveButton,
          Strings.multiInputButton);
    }
  }

  public void paintOverlay(Graphics graphics) {
    // The overlay is drawn at the screen origin, after the UI, only when eventsEnabled is set and
    // an image is loaded.
    if (eventsEnabled && overlayImage != null) {
      graphics.drawImage(overlayImage, 0, 0, 0);
    }
  }
}
