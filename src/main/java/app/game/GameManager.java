/*
 * Acts as the game's central surface and shared state: init builds the screens, tab sets and data
 * holders once, and each frame then runs update (network flush, command queue, input routing,
 * per-frame touch reset) followed by render (handler, dialogs, overlays, log lines). Raw key and
 * pointer events arrive through onKeyDown, onKeyUp, onKeyTyped and the pointer callbacks, which
 * write into static arrays indexed by a key slot or a pointer id. Screens read those arrays
 * through the isKey and isTouch helpers until update clears the one-frame flags. Dialogs appear by
 * assigning the static currentDialog or pendingDialog, and each frame the first present of
 * currentDialog, an input-accepting menuScreen, secondaryDialog, the paused main menu and
 * currentHandler receives input. loadServerList and connectServer share serverTable, serverPorts,
 * serverFlags and serverIndex to pick the server.
 */
package app.game;

import app.battle.BattleScreen;
import app.battle.ClanChatTab;
import app.battle.ClanHistoryTab;
import app.battle.ClanHomeTab;
import app.battle.ClanMemberTab;
import app.battle.CreateCharScreen;
import app.battle.EquipTab;
import app.battle.GameHud;
import app.battle.GameScreen;
import app.battle.GameScreen2;
import app.battle.InventoryPanel;
import app.battle.ItemListScreen;
import app.battle.LoginScreen;
import app.battle.PlayerListScreen;
import app.battle.QuestTab;
import app.battle.SelectCharScreen;
import app.battle.ShopPanel;
import app.battle.SkillPanel;
import app.battle.TabScreen;
import app.battle.UnitLimits;
import app.battle.WeddingScreen;
import app.battle.WorldMap;
import app.data.GameData;
import app.dialog.ContextMenu;
import app.dialog.InputDialog;
import app.dialog.MainMenu;
import app.dialog.MsgDialog;
import app.dialog.ScrollSettings;
import app.dialog.SettingsScreen;
import app.dialog.Widget;
import app.mapitem.SceneBackground;
import app.packet.Account;
import app.protocol2.CommandDispatcher;
import app.protocol2.CommandSender;
import app.protocol2.ServerMessageHandler;
import app.skill.Skill2;
import app.ui.ChatBubble;
import app.ui.Interpolator;
import app.ui.LocaleStrings;
import app.ui.MenuScreen;
import app.ui.MovingPoint;
import app.ui.QuickMenu;
import app.ui.SaveData;
import app.ui.SaveQueueWorker;
import app.ui.Strings;
import app.util.Dialog;
import app.util.Font;
import app.util.Graphics;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.SoundManager;
import app.util.Surface;

import android.content.Context;

import com.team.sttt.GameSurface;
import com.team.sttt.MessageListener;

import game.entity.BuffTimer;
import game.entity.CommandMenu;
import game.entity.GameCharacter;
import game.entity.GameItem2;
import game.entity.Player;

import game.screen.ArenaScreen;

/**
 * Both constructors run init, which stores the new object in the static instance field, so the
 * most recently constructed manager is the one reached through GameManager.instance.
 */
public class GameManager extends GameSurface implements MessageListener {
    public GameManager() {
    super();
    init();
  }

  public GameManager(Context context) {
    super(context);
    init();
  }
  
  public void init() {
    initialized = true;
    instance = this;
    loadState = 1;
    deviceModel = Log.getDeviceModel();
    osVersion = Log.getDeviceOs();
    deviceId = Log.getDeviceId();
    Dialog.init(0);
    touchMode = isReady();
    Font.init();
    pendingDialog = new CommandMenu();
    // With the 240-pixel design width, a 220-pixel-wide screen gives 220 - 240 < 0 and sets
    // smallScreen; a screen 240 or wider leaves it false.
    if (screenWidth - designWidth < 0) {
      smallScreen = true;
    }
    // listPoint is created only in touch mode and stays null otherwise.
    if (touchMode) {
      listPoint = new ObjectList("GameCanvas listPoint");
    }
    MathUtil.initTables();
    SoundManager.init();
    ImageLoader.loadImages();
    GameScreen2.camera = new Interpolator();
    GameScreen2.secondCamera = new Interpolator();
    dataReceiver = new ServerMessageHandler();
    gameCache = new GameScreen();
    uiHandler = new LoginScreen();
    bounds = new GameData();
    arenaMap = new GameData();
    battleMap = new GameData();
    createCharScreen = new CreateCharScreen();
    session = new GameScreen();
    mainTabs = new TabScreen();
    subTabs = new TabScreen();
    extraTabs = new TabScreen();
    worldMap = new WorldMap();
    battleScreen = new BattleScreen();
    playerListScreen = new PlayerListScreen();
    itemListScreen = new ItemListScreen();
    weddingScreen = new WeddingScreen();
    arenaScreen = new ArenaScreen();
    // addMainTabs also creates clanInventoryPanel and chestPanel, and addClanTab later adds
    // clanInventoryPanel to its tab list, so it needs this call to have run first.
    GameManager.addMainTabs();
    saveData = new SaveData();
    saveData.loadAll();
    InputDialog.initButtons();
    battleScreen.show(null);
    SettingsScreen.updateAnimation();
  }

  // Each comma-separated entry is name:host:port:flag; the last part is not a server entry.
  public static void loadServerList(String servers, boolean saveToStore) {
    // Null or empty input returns before anything is saved, so both the stored list and the
    // current tables stay unchanged.
    if (servers == null || servers.length() == 0) {
      return;
    }
    // The raw string is saved before parsing, so a list that fails to parse further down has still
    // been stored.
    saveData.saveListServer(servers);
    String[] entries = Font.split(servers.trim(), ",");
    // At least one server entry plus the trailing part is required; an input with no comma, such
    // as one lone entry, returns here after saving and keeps the old tables.
    if (entries.length < 2) {
      return;
    }
    // The previous tables are replaced, not merged, and each is sized to the entry count minus the
    // trailing part.
    serverTable = new String[entries.length - 1][2];
    serverPorts = new int[entries.length - 1];
    serverFlags = new int[entries.length - 1];
    if (saveToStore) {
      // For "A:h1:1:0,B:h2:2:1,x" there are 3 parts, so saveToStore selects index 1, the last real
      // server.
      serverIndex = (byte) (entries.length - 2);
    }
    for (int i = 0; i < entries.length - 1; i++) {
      String[] parts = Font.split(entries[i].trim(), ":");
      serverTable[i][0] = parts[0];
      serverTable[i][1] = parts[1];
      // The port is parsed as an int (ports go up to 65535) and the flag as a byte. An entry
      // with fewer than four ':' parts throws ArrayIndexOutOfBoundsException.
      serverPorts[i] = Integer.parseInt(parts[2]);
      serverFlags[i] = Byte.parseByte(parts[3].trim());
    }
    // Without saveToStore, a serverIndex left over from a longer list is clamped to the last real
    // entry; with two servers, an index of 4 becomes 1.
    if (serverIndex > entries.length - 2) {
      serverIndex = (byte) (entries.length - 2);
    }
    // defaultHost is true only when the selected entry's flag is 0; in the example above, index 1
    // has flag 1, so it becomes false.
    defaultHost = serverFlags[serverIndex] == 0;
  }

  public static void addMainTabs() {
    // Each call builds a new TabScreen and new panels, discarding the previous ones together with
    // any state they held.
    mainTabs = new TabScreen();
    ObjectList tabList = new ObjectList("addTabStart");
    // The resulting tab order is inventory, equip (small screens only), unit limits, active
    // skills, passive skills, then quest.
    inventoryPanel = new InventoryPanel(Strings.tabInventory, Player.inventoryList, (byte) 0);
    inventoryPanel.createButtons();
    tabList.addElement(inventoryPanel);
    // Both branches add the unit-limits tab, so the equip tab is the only difference between them.
    if (smallScreen) {
      equipTab = new EquipTab(Strings.tabEquip);
      tabList.addElement(equipTab);
      unitLimits = new UnitLimits(Strings.tabUnitLimits);
      unitLimits.initItems();
      tabList.addElement(unitLimits);
    } else {
      unitLimits = new UnitLimits(Strings.tabUnitLimits);
      unitLimits.initItems();
      tabList.addElement(unitLimits);
    }
    // The active-skill panel gets the paint list plus its left and right lists and type 0; the
    // passive panel has no side lists and uses type 1.
    skillPanel = new SkillPanel(Strings.tabActiveSkills, Skill2.activePaintList, Skill2.activePaintLeft, Skill2.activePaintRight, (byte) 0);
    tabList.addElement(skillPanel);
    skillPanelAlt = new SkillPanel(Strings.tabPassiveSkills, Skill2.passivePaintList, null, null, (byte) 1);
    tabList.addElement(skillPanelAlt);
    questTab = new QuestTab(Strings.tabQuest);
    tabList.addElement(questTab);
    mainTabs.setTabs(tabList);
    // The clan bag and chest panels are built here but are not added to mainTabs; only the clan
    // bag is later placed in extraTabs by addClanTab.
    clanInventoryPanel = new InventoryPanel(Strings.tabClanInventory, Player.clanInventoryList, (byte) 1);
    clanInventoryPanel.createButtons();
    chestPanel = new InventoryPanel(Strings.tabChest, Player.chestList, (byte) 4);
    chestPanel.createButtons();
  }

  /**
   * Does nothing when there is no player. Otherwise it replaces extraTabs' tab list with the four
   * clan tabs and the clan bag.
   */
  public static void addClanTab() {
    // The list is created even when there is no player; in that case it is dropped and extraTabs
    // keeps its old tabs.
    ObjectList tabList = new ObjectList("addTab_Clan");
    if (GameScreen.player != null) {
      clanHomeTab = new ClanHomeTab(GameScreen.player.guildInfo);
      clanHomeTab.createButtons();
      tabList.addElement(clanHomeTab);
      clanMemberTab = new ClanMemberTab(Strings.tabClanMembers, GameScreen.player.guildInfo.entries);
      clanMemberTab.createCommands();
      tabList.addElement(clanMemberTab);
      clanChatTab = new ClanChatTab(Strings.tabClanChat, GameScreen.player.guildInfo.chatList);
      tabList.addElement(clanChatTab);
      clanHistoryTab = new ClanHistoryTab(Strings.tabClanHistory, GameScreen.player.guildInfo.historyList);
      clanHistoryTab.createMenuItemsWidgets();
      tabList.addElement(clanHistoryTab);
      // The clan bag (built with the main tabs) is shown with the clan's tabs.
      tabList.addElement(clanInventoryPanel);
      extraTabs.setTabs(tabList);
    }
  }

  public static void addEventTab() {
    // Leaves the tabs unchanged below level 10, or when the own stall holds no takings and no
    // goods.
    if (GameScreen.player.level < 10 || (Player.coins <= 0 && (GameScreen.player == null || GameScreen.player.chatSells.size() <= 0))) {
      return;
    }
    // tabList is the same object as mainTabs.tabs, so the removals below also show in tabList, and
    // setTabs receives that same modified list.
    ObjectList tabList = mainTabs.tabs;
    for (int i = 0; i < mainTabs.tabs.size(); i++) {
      ContextMenu menu = (ContextMenu) mainTabs.tabs.elementAt(i);
      // Any tab whose touchMode is 7 is removed before a new shop panel is appended.
      if (menu != null && menu.touchMode == 7) {
        mainTabs.tabs.removeElement(menu);
      }
    }
    // -1 stands in for the player id when there is no player.
    int playerId = GameScreen.player != null ? GameScreen.player.id : -1;
    shopPanel = new ShopPanel(Strings.tabShop, playerId);
    shopPanel.createButtons();
    tabList.addElement(shopPanel);
    mainTabs.setTabs(tabList);
  }

  public void render(Surface g) {
    // currentHandler is painted first and any secondaryDialog above it, so dialogs overlay the
    // game screen.
    try {
      graphics.surface = g;
      currentHandler.paint(graphics);
      if (secondaryDialog != null) {
        secondaryDialog.paint(graphics);
      }
      if (currentDialog != null) {
        currentDialog.paint(graphics);
      } else if (menuScreen.acceptingInput) {
        menuScreen.paint2(graphics);
      } else if (MainMenu.paused) {
        MainMenu.getInstance().paint(graphics);
      }
      touchEffects.paint(graphics);
      // The translation and clip are reset here so that the shake overlay and log lines use plain
      // screen coordinates, whatever the painters above left behind.
      GameManager.applyCameraClip(graphics);
      // The full-screen fill lasts while shakeTimer is positive; update lowers the timer each
      // frame.
      if (shakeTimer > 0) {
        graphics.setColor(-14671840);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
      }
      for (int i = 0; i < logLines.size(); i++) {
        String s = (String) logLines.elementAt(i);
        Font.shadowFont.drawString(graphics, s, screenWidth, screenHeight - lineHeight - lineHeight * i, 1);
        Font.mainFont.drawString(graphics, s, screenWidth - 1, screenHeight - lineHeight - lineHeight * i - 1, 1);
      }
    } catch (Exception e) {}
  }

  public static void addLog(String s) {
    // The prefix is the size before adding, so the first line reads "0-:" plus the text. Once 20
    // lines are held, each new line is numbered 20 and the oldest is removed, which keeps the list
    // at 20.
    logLines.addElement(logLines.size() + "-:" + s);
    if (logLines.size() > 20) {
      logLines.removeElementAt(0);
    }
  }

  public void update() {
    frameCounter++;
    // The counter cycles through 10000 values, a multiple of 5, so the five-frame cadence below
    // holds across the wrap: 9995 refreshes, and so does the 0 that follows 9999.
    if (frameCounter > 9999) {
      frameCounter = 0;
    }
    if (frameCounter % 5 == 0) {
      lastTimeMillis = Log.currentTime();
    }
    if (shakeTimer > 0) {
      // With screenHeight 320 the timer drops by 32 per frame, so 100 goes to 68, 36, 4, then -28
      // and stops. With screenHeight under 10 the step is 0 and the timer does not fall.
      shakeTimer -= screenHeight / 10;
    }
    // wasConnected is true while disconnected, so device info is sent on the first connected frame
    // only, and again after each reconnect.
    if (Account.getInstance().isConnected()) {
      if (wasConnected) {
        CommandSender.getInstance().sendDeviceInfo();
        wasConnected = false;
      }
    } else {
      wasConnected = true;
    }
    // Pending server data and queued commands are handled before input is routed and before the
    // handler updates.
    dataReceiver.flushPending();
    CommandDispatcher.getInstance().processQueue();
    // Only the first present receiver in this order gets keys and panel updates this frame; the
    // others wait until it closes.
    if (currentDialog != null) {
      currentDialog.update();
    } else if (menuScreen.acceptingInput) {
      menuScreen.tick();
      menuScreen.handleInput();
    } else if (secondaryDialog != null) {
      secondaryDialog.update();
    } else if (MainMenu.paused) {
      MainMenu.getInstance().handleKeys();
      MainMenu.getInstance().updatePanels();
    } else {
      currentHandler.handleKeys();
      currentHandler.updatePanels();
    }
    // The current handler keeps updating even while a dialog or menu holds input, so the game
    // keeps running behind it.
    currentHandler.update();
    // GameScreen.mapWidth is used here as a countdown: a value of 3 sets followPlayer on the third
    // frame after it was set.
    if (GameScreen.mapWidth > 0) {
      GameScreen.mapWidth--;
      if (GameScreen.mapWidth == 0) {
        GameScreen.followPlayer = true;
      }
    }
    // touchClicked and touchDragged are set on release and cleared only after every handler has
    // run, so each release is seen by exactly one update.
    for (int i = 0; i < touchClicked.length; i++) {
      touchClicked[i] = false;
    }
    for (int i = 0; i < touchDragged.length; i++) {
      touchDragged[i] = false;
    }
    touchEffects.reset();
    SceneBackground.updateScene();
  }

  /**
   * Edge detector for connecting: true while the account is offline, false once device info has
   * been sent.
   */
  boolean wasConnected = true;
  /**
   * Stays within 0..9999; update wraps it.
   */
  public static int frameCounter = 0;
  public static boolean debugFlag = false;
  public static boolean initialized;
  public static GameManager instance;
  public static GameScreen2 currentHandler;
  public static GameScreen gameCache;
  public static LoginScreen uiHandler;
  public static CreateCharScreen createCharScreen;
  public static GameScreen session;
  public static BattleScreen battleScreen;
  public static SaveData saveData;
  public static String statusText;
  /**
   * One wrapper is reused every frame; render points it at that frame's surface before painting.
   */
  public Graphics graphics = new Graphics();
  /**
   * While positive, render covers the screen with a solid colour; update lowers it by a tenth of
   * the screen height per frame.
   */
  public static int shakeTimer = 0;
  public static int pageHeight = 21;
  /**
   * Compared with screenWidth in init to decide smallScreen.
   */
  public static int designWidth = 240;
  public static int designHeight = 160;
  /**
   * The vertical spacing between the log lines drawn by render.
   */
  public static int lineHeight = 12;
  public static boolean smallScreen = false;
  public static boolean defaultHost = true;
  public static byte loadState = 0;
  public static String deviceModel = "";
  public static String osVersion = "";
  public static int deviceId = 0;
  public static byte deviceClass = 0;
  public static byte serverOverride = -1;
  /**
   * Position in serverTable, serverPorts and serverFlags; loadServerList and connectServer clamp
   * it to the table length.
   */
  public static byte serverIndex = 0;
  /**
   * Default server list, used until loadServerList replaces it; column 1 is the host connectServer
   * connects to.
   */
  public static String[][] serverTable = { {"STPT", "203.0.113.77"}, {"STPT", "server.example"}, {"STPT", "192.168.1.123"} };
  public static int[] serverPorts = {25555, 25555, 19140};
  /**
   * The flags start at all zero, so defaultHost holds until a loaded list flags the chosen entry.
   */
  public static int[] serverFlags = new int[3];
  public static String homeUrl = "http://portal.example";
  /**
   * While set, it receives keys and updates before anything else, and endDialog clears it unless
   * keepOpen is set.
   */
  public static ScrollSettings currentDialog;
  public static ScrollSettings secondaryDialog;
  public static ServerMessageHandler dataReceiver;
  public static CommandMenu pendingDialog;
  /**
   * The touch arrays hold two entries, so only pointer ids 0 and 1 are valid; any other id throws
   * ArrayIndexOutOfBoundsException in the pointer callbacks.
   */
  public static int[] touchX = new int[2];
  public static int[] touchY = new int[2];
  public static int[] touchStartX = new int[2];
  public static int[] touchStartY = new int[2];
  public static int[] lastTouchX = new int[2];
  public static int[] lastTouchY = new int[2];
  /**
   * Ring of the last four drag points, written by pointerDragged at touchIndex.
   */
  public static MovingPoint[] touchHistory = new MovingPoint[4];
  public static final int DEFAULT_LIMIT = 10;
  /**
   * Refreshed every fifth frame by update.
   */
  public static long lastTimeMillis = 0L;
  public static long startTimeMillis = 0L;
  /**
   * 55 key slots; onKeyDown writes only slots 2 to 31, and held and pressed are set and cleared
   * together.
   */
  public static boolean[] keyPressedState = new boolean[55];
  /**
   * In this class the latch slots are only cleared, by clearKeyStates.
   */
  public static boolean[] keyLatchState = new boolean[55];
  public static boolean[] keyHeldState = new boolean[55];
  public static boolean[] touchDown = new boolean[2];
  public static boolean[] touchReleased = new boolean[2];
  public static boolean[] touchDragged = new boolean[2];
  public static boolean[] touchMoved = new boolean[2];
  public static boolean[] touchClicked = new boolean[2];
  /**
   * The last typed character accepted by onKeyTyped with a hardware keyboard; onKeyReleased resets
   * it to 0.
   */
  public static int lastKeyCode;
  /**
   * Replaceable through setTouchHandler; while its acceptingInput is set, it takes input ahead of
   * secondaryDialog and the current handler.
   */
  public static MenuScreen menuScreen = new MenuScreen();
  public static MenuScreen menuScreenAlt = new MenuScreen();
  public static QuickMenu quickMenu = new QuickMenu();
  public static Strings strings = new LocaleStrings();
  public static ChatBubble touchEffects = new ChatBubble();
  public static SaveQueueWorker saveQueueWorker = new SaveQueueWorker();
  public static String pendingMessage = "";
  public static ObjectList listPoint;
  public static final byte PACKET_12 = 12;
  public static final byte PACKET_13 = 13;
  public static final byte PACKET_40 = 40;
  public static final byte PACKET_41 = 41;
  public static final byte PACKET_5 = 5;
  /**
   * Holds at most 20 lines, kept by addLog and drawn by render.
   */
  public static ObjectList logLines = new ObjectList();
  public static GameData bounds;
  public static GameData battleMap;
  public static GameData arenaMap;
  public static PlayerListScreen playerListScreen;
  public static ItemListScreen itemListScreen;
  public static WeddingScreen weddingScreen;
  public static ArenaScreen arenaScreen;
  /**
   * The character picker, once the character list has been shown.
   */
  public static SelectCharScreen selectScreen;
  public static TabScreen mainTabs;
  public static TabScreen subTabs;
  public static TabScreen extraTabs;
  public static InventoryPanel inventoryPanel;
  public static InventoryPanel clanInventoryPanel;
  public static InventoryPanel chestPanel;
  public static UnitLimits unitLimits;
  public static EquipTab equipTab;
  public static SkillPanel skillPanel;
  public static SkillPanel skillPanelAlt;
  public static QuestTab questTab;
  public static ShopPanel shopPanel;
  public static ClanHomeTab clanHomeTab;
  public static ClanMemberTab clanMemberTab;
  public static ClanChatTab clanChatTab;
  public static ClanHistoryTab clanHistoryTab;
  public static WorldMap worldMap;
  public static int pendingTab = 0;
  public static int retryCount = 0;
  public static int lastError = 0;
  public static boolean touchMode = false;
  public static String lastAddress = "";
  public static boolean debugMode = false;
  /**
   * When set, onKeyTyped drops every typed key before it reaches onKeyDown.
   */
  public static boolean inputLocked = false;
  /**
   * Set when the daily reward has been received, so it is not requested again.
   */
  public static long lastRewardTime = 0L;
  public static int hudOffsetY = 0;
  public static int topInset = 0;
  public static boolean simpleUi = false;
  /**
   * Tabs whose flashing marks the quick-menu button; null while no tab asks for it.
   */
  public static ContextMenu touchDownSide;
  public static ContextMenu touchReleasedSide;
  /**
   * Index of the newest touchHistory entry, cycling 0..3.
   */
  public static int touchIndex = 0;

  public static void touchDownIndex(int pointerId) {
    // A negative id means no pointer and changes nothing; touchDragged and the coordinates are
    // left as they are.
    if (pointerId >= 0) {
      touchReleased[pointerId] = false;
      touchDown[pointerId] = false;
      touchMoved[pointerId] = false;
      touchClicked[pointerId] = false;
    }
  }

  /**
   * This and the reset methods that follow all clear touchDown and touchReleased for both
   * pointers, then clear their own key array or slot.
   */
  public static void resetTouchAll() {
    for (int i = 0; i < touchReleased.length; i++) {
      touchReleased[i] = false;
      touchDown[i] = false;
    }
    for (int i = 0; i < keyPressedState.length; i++) {
      keyPressedState[i] = false;
    }
  }

  public static void resetKeyHeld() {
    for (int i = 0; i < touchReleased.length; i++) {
      touchReleased[i] = false;
      touchDown[i] = false;
    }
    for (int i = 0; i < keyHeldState.length; i++) {
      keyHeldState[i] = false;
    }
  }

  /**
   * keyIndex is a slot in 0..54, not a raw key code.
   */
  public static void resetKeyPressed(int keyIndex) {
    for (int i = 0; i < touchReleased.length; i++) {
      touchReleased[i] = false;
      touchDown[i] = false;
    }
    keyPressedState[keyIndex] = false;
  }

  public static void clearKeyStates() {
    for (int i = 0; i < touchReleased.length; i++) {
      touchReleased[i] = false;
      touchDown[i] = false;
    }
    for (int i = 0; i < keyLatchState.length; i++) {
      keyLatchState[i] = false;
    }
  }

  public static void resetKeyHeldAt(int keyIndex) {
    for (int i = 0; i < touchReleased.length; i++) {
      touchReleased[i] = false;
      touchDown[i] = false;
    }
    keyHeldState[keyIndex] = false;
  }

  /**
   * Clears all three key arrays and every pointer flag, but keeps the touch coordinates.
   */
  public static void resetAllInput() {
    GameManager.resetKeyHeld();
    GameManager.resetTouchAll();
    GameManager.clearKeyStates();
    for (int i = 0; i < touchReleased.length; i++) {
      touchDown[i] = false;
      touchDragged[i] = false;
      touchMoved[i] = false;
      touchClicked[i] = false;
    }
  }

  /**
   * Does nothing while connected. An out-of-range serverIndex is clamped first: index 5 with three
   * servers becomes 2.
   */
  public static void connectServer() {
    if (!Account.getInstance().isConnected()) {
      if (serverIndex > serverTable.length - 1) {
        serverIndex = (byte) (serverTable.length - 1);
      }
      String serverName = serverTable[serverIndex][1];
      int serverPort = serverPorts[serverIndex];
      Account.getInstance().connect(serverName, serverPort);
      // The pending message is dropped on each connect attempt, so showGlobalDialog falls back to
      // its default text until a new one is set.
      pendingMessage = "";
    }
  }

  /**
   * Whole seconds from Log.currentTime, narrowed to int.
   */
  public static int getSecond() {
    return (int) (Log.currentTime() / 1000L);
  }

  /**
   * True while the pointer is down or after its release until the next press, and only if the
   * current point lies inside the rectangle.
   */
  public static boolean isTouchInside(int x, int y, int width, int height, int pointerId) {
    if (!touchDown[pointerId] && !touchReleased[pointerId]) {
      return false;
    }
    return isPointInRect(x, y, width, height, pointerId);
  }

  public static boolean isTouchHeld(int x, int y, int width, int height, int pointerId) {
    // pointerReleased sets touchDragged only when the pointer never moved 15 pixels, and update
    // clears it, so this reports for one frame a tap whose final point is inside.
    if (!touchDragged[pointerId]) {
      return false;
    }
    return isPointInRect(x, y, width, height, pointerId);
  }

  public static boolean isPointInRect(int x, int y, int width, int height, int pointerId) {
    // Edges are inclusive: x 10 with width 20 accepts 10 through 30, which is 21 pixels.
    if (touchX[pointerId] >= x && touchX[pointerId] <= x + width) {
      if (touchY[pointerId] >= y && touchY[pointerId] <= y + height) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests the point where the press began, so a press that started inside still counts after the
   * finger leaves the rectangle.
   */
  public static boolean isPointerDragging(int x, int y, int width, int height, int pointerId) {
    if (touchStartX[pointerId] >= x && touchStartX[pointerId] <= x + width) {
      if (touchStartY[pointerId] >= y && touchStartY[pointerId] <= y + height) {
        return true;
      }
    }
    return false;
  }

  public static boolean isKeyHeldStateLeft() {
    // Slot 30 is set by key code 113 ('q').
    return keyHeldState[30];
  }

  public static boolean isFireKeyHeld() {
    // Slot 16 is set by key code 8 (backspace).
    return keyHeldState[16];
  }

  public static boolean isActionKeyHeld() {
    // isSmallScreen always returns false, so this is slot 5 (codes 10 or -5) or slot 25 (digit
    // '5').
    return isSmallScreen()
        ? keyHeldState[5] || isFireKeyHeld()
        : keyHeldState[5] || keyHeldState[25];
  }

  public static boolean isDirectionPressed(int direction) {
    // Directions are 0 to 3, and any other value returns false. On the branch used, direction 0 is
    // slot 6 (code -4) or 26 ('6'), 1 is slot 2 (-1) or 22 ('2'), 2 is slot 4 (-3) or 24 ('4'),
    // and 3 is slot 8 (-2) or 28 ('8'). The other branch uses 'd', 'w', 'a' and 's' instead of the
    // digits.
    if (isSmallScreen()) {
      switch (direction) {
        case 0:
          return keyHeldState[6] || keyHeldState[17];
        case 1:
          return keyHeldState[2] || keyHeldState[15];
        case 2:
          return keyHeldState[4] || keyHeldState[18];
        case 3:
          return keyHeldState[8] || keyHeldState[14];
      }
    } else {
      switch (direction) {
        case 0:
          return keyHeldState[6] || keyHeldState[26];
        case 1:
          return keyHeldState[2] || keyHeldState[22];
        case 2:
          return keyHeldState[4] || keyHeldState[24];
        case 3:
          return keyHeldState[8] || keyHeldState[28];
      }
    }
    return false;
  }

  public static void clearLeftKey() {
    keyHeldState[30] = false;
  }

  public static void clearFireKey() {
    keyHeldState[16] = false;
  }

  /**
   * Held slots otherwise stay true until key up, so clearing them lets a caller consume a press
   * without it being read again on the next frame; the slots cleared match those isActionKeyHeld
   * reads.
   */
  public static void clearActionKey() {
    keyHeldState[5] = false;
    if (isSmallScreen()) {
      clearFireKey();
    } else {
      keyHeldState[25] = false;
    }
  }

  /**
   * Clears the same slot pairs that isDirectionPressed reads for each direction.
   */
  public static void clearDirectionKey(int direction) {
    if (isSmallScreen()) {
      switch (direction) {
        case 0:
          keyHeldState[6] = false;
          keyHeldState[17] = false;
          break;
        case 1:
          keyHeldState[2] = false;
          keyHeldState[15] = false;
          break;
        case 2:
          keyHeldState[4] = false;
          keyHeldState[18] = false;
          break;
        case 3:
          keyHeldState[8] = false;
          keyHeldState[14] = false;
          break;
      }
    } else {
      switch (direction) {
        case 0:
          keyHeldState[6] = false;
          keyHeldState[26] = false;
          break;
        case 1:
          keyHeldState[2] = false;
          keyHeldState[22] = false;
          break;
        case 2:
          keyHeldState[4] = false;
          keyHeldState[24] = false;
          break;
        case 3:
          keyHeldState[8] = false;
          keyHeldState[28] = false;
          break;
      }
    }
  }

  public static boolean isKeyHeldAt(int keyCode) {
    boolean pressed = false;
    // The argument is matched against slot indices, so it is a slot (5 after Enter), not a raw key
    // code. An index outside 0..54 returns false instead of throwing.
    for (int i = 0; i < keyHeldState.length; i++) {
      if (i != keyCode || (!keyHeldState[i] && !keyPressedState[i])) {
        continue;
      }
      pressed = true;
      break;
    }
    return pressed;
  }

  /**
   * True if any slot is held or pressed; keyLatchState is not consulted.
   */
  public static boolean isAnyKeyPressed() {
    boolean pressed = false;
    for (int i = 0; i < keyHeldState.length; i++) {
      if (keyHeldState[i] || keyPressedState[i]) {
        pressed = true;
        break;
      }
    }
    return pressed;
  }

  public static String formatDuration(int totalSeconds) {
    // 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second, which yields "1", the day suffix,
    // then "1:1:1". Parts are not zero-padded, so 3725 gives "1:2:5", while zero parts print "00"
    // and 0 gives "00:00:00".
    int days = totalSeconds / 86400;
    int hours = (totalSeconds - days * 60 * 60 * 24) / 3600;
    int minutes = (totalSeconds - days * 60 * 60 * 24 - hours * 60 * 60) / 60;
    int seconds = totalSeconds - days * 60 * 60 * 24 - hours * 60 * 60 - minutes * 60;
    String result = "";
    if (days > 0) {
      result = result + days + Strings.daySuffix;
    }
    if (hours > 0) {
      result = result + hours + ":";
    } else {
      result = result + "00:";
    }
    if (minutes > 0) {
      result = result + minutes + ":";
    } else {
      result = result + "00:";
    }
    if (seconds > 0) {
      result = result + seconds;
    } else {
      result = result + "00";
    }
    return result;
  }

  public static long getTime() {
    return System.currentTimeMillis();
  }

  /**
   * Replaces the static menu screen that update and render consult.
   */
  public static void setTouchHandler(MenuScreen menuScreen) {
    GameManager.menuScreen = menuScreen;
  }

  public void onKeyDown(int keyCode) {
    // The raw code goes first to the topmost receiver (currentDialog, secondaryDialog, the paused
    // main menu, or the current handler); menuScreen is not part of this chain.
    if (currentDialog != null) {
      currentDialog.onEvent(keyCode);
    } else if (secondaryDialog != null) {
      secondaryDialog.onEvent(keyCode);
    } else if (MainMenu.paused) {
      MainMenu.getInstance().setMenuIndex(keyCode);
    } else {
      currentHandler.onSelect(keyCode);
    }
    // Each recognised code sets its held and pressed slot together; codes not listed are only
    // forwarded.
    switch (keyCode) {
      case 35: { // '#'
        keyHeldState[11] = true;
        keyPressedState[11] = true;
        break;
      }
      case 42: { // '*'
        keyHeldState[10] = true;
        keyPressedState[10] = true;
        break;
      }
      case 48:   // '0'
      case 49:   // '1'
      case 50:   // '2'
      case 51:   // '3'
      case 52:   // '4'
      case 53:   // '5'
      case 54:   // '6'
      case 55:   // '7'
      case 56:   // '8'
      case 57: { // '9'
        // Digits map to slots 20 through 29: '0' (48) goes to 20 and '9' (57) to 29.
        keyHeldState[keyCode - 28] = true;
        keyPressedState[keyCode - 28] = true;
        break;
      }
      // The negative codes map as -1 to 2, -2 to 8, -3 to 4, -4 to 6, -5 to 5, -6 to 12, -7 to 13,
      // and -26 to 19.
      case -1: {
        keyHeldState[2] = true;
        keyPressedState[2] = true;
        break;
      }
      case -2: {
        keyHeldState[8] = true;
        keyPressedState[8] = true;
        break;
      }
      case -3: {
        keyHeldState[4] = true;
        keyPressedState[4] = true;
        break;
      }
      case -26: {
        keyHeldState[19] = true;
        keyPressedState[19] = true;
        break;
      }
      case -4: {
        keyHeldState[6] = true;
        keyPressedState[6] = true;
        break;
      }
      // Both 10 (newline) and -5 set slot 5, the slot the action-key helpers read.
      case 10: {
        keyHeldState[5] = true;
        keyPressedState[5] = true;
        break;
      }
      case -5: {
        keyHeldState[5] = true;
        keyPressedState[5] = true;
        break;
      }
      case 8: {
        keyHeldState[16] = true;
        keyPressedState[16] = true;
        break;
      }
      case -6: {
        keyHeldState[12] = true;
        keyPressedState[12] = true;
        break;
      }
      case -7: {
        keyHeldState[13] = true;
        keyPressedState[13] = true;
        break;
      }
      // 'w', 's', 'd' and 'a' fill slots 15, 14, 17 and 18, which the small-screen branch of the
      // direction helpers reads.
      case 119: {
        keyHeldState[15] = true;
        keyPressedState[15] = true;
        break;
      }
      case 115: {
        keyHeldState[14] = true;
        keyPressedState[14] = true;
        break;
      }
      case 100: {
        keyHeldState[17] = true;
        keyPressedState[17] = true;
        break;
      }
      case 97: {
        keyHeldState[18] = true;
        keyPressedState[18] = true;
        break;
      }
      case 32: {
        keyHeldState[21] = true;
        keyPressedState[21] = true;
        break;
      }
      case 45: {
        keyHeldState[31] = true;
        keyPressedState[31] = true;
        break;
      }
      case 113: {
        keyHeldState[30] = true;
        keyPressedState[30] = true;
      }
    }
  }

  public void onKeyUp(int keyCode) {
    // Clears the held and pressed slots for the same codes onKeyDown sets, without forwarding the
    // code to any screen.
    switch (keyCode) {
      case 35: {
        keyHeldState[11] = false;
        keyPressedState[11] = false;
        break;
      }
      case 48:   // '0'
      case 49:   // '1'
      case 50:   // '2'
      case 51:   // '3'
      case 52:   // '4'
      case 53:   // '5'
      case 54:   // '6'
      case 55:   // '7'
      case 56:   // '8'
      case 57: { // '9'
        keyHeldState[keyCode - 28] = false;
        keyPressedState[keyCode - 28] = false;
        break;
      }
      case 42: {
        keyHeldState[10] = false;
        keyPressedState[10] = false;
        break;
      }
      case -1: {
        keyHeldState[2] = false;
        keyPressedState[2] = false;
        break;
      }
      case -2: {
        keyHeldState[8] = false;
        keyPressedState[8] = false;
        break;
      }
      case -3: {
        keyHeldState[4] = false;
        keyPressedState[4] = false;
        break;
      }
      case -26: {
        keyHeldState[19] = false;
        keyPressedState[19] = false;
        break;
      }
      case -4: {
        keyHeldState[6] = false;
        keyPressedState[6] = false;
        break;
      }
      case 10: {
        keyHeldState[5] = false;
        keyPressedState[5] = false;
        break;
      }
      case -5: {
        keyHeldState[5] = false;
        keyPressedState[5] = false;
        break;
      }
      case 8: {
        keyHeldState[16] = false;
        keyPressedState[16] = false;
        break;
      }
      case -6: {
        keyHeldState[12] = false;
        keyPressedState[12] = false;
        break;
      }
      case -7: {
        keyHeldState[13] = false;
        keyPressedState[13] = false;
        break;
      }
      case 113: {
        keyHeldState[30] = false;
        keyPressedState[30] = false;
        break;
      }
      case 115: {
        keyHeldState[14] = false;
        keyPressedState[14] = false;
        break;
      }
      case 119: {
        keyHeldState[15] = false;
        keyPressedState[15] = false;
        break;
      }
      case 97: {
        keyHeldState[18] = false;
        keyPressedState[18] = false;
        break;
      }
      case 100: {
        keyHeldState[17] = false;
        keyPressedState[17] = false;
        break;
      }
      case 32: {
        keyHeldState[21] = false;
        keyPressedState[21] = false;
        break;
      }
      case 45: {
        keyHeldState[31] = false;
        keyPressedState[31] = false;
        break;
      }
    }
  }

  public void onKeyReleased(int keyCode) {
    // With a hardware keyboard the typed character is dropped on release, so lastKeyCode holds a
    // key only while it is down.
    if (Dialog.hasKeyboard) {
      lastKeyCode = 0;
    }
    onKeyUp(keyCode);
  }

  public static boolean isKeyPressed(int keyCode) {
    return keyPressedState[keyCode];
  }

  public void onKeyTyped(int keyCode) {
    if (!inputLocked) {
      // Accepted codes are digits, 65 to 122 (ASCII letters plus the six characters between 'Z'
      // and 'a'), newline, backspace, carriage return and space. Code 13 is stored here but has no
      // slot in onKeyDown. Every unlocked key goes on to onKeyDown whether it is stored or not.
      if (Dialog.hasKeyboard
          && (keyCode >= 48 && keyCode <= 57
              || keyCode >= 65 && keyCode <= 122
              || keyCode == 10
              || keyCode == 8
              || keyCode == 13
              || keyCode == 32)) {
        lastKeyCode = keyCode;
      }
      onKeyDown(keyCode);
    }
  }

  public static void showScreen(ScrollSettings panel) {
    // Replaces any current dialog without running its close path.
    currentDialog = panel;
  }

  public static void selectTarget(GameCharacter sprite) {
    BuffTimer timer = new BuffTimer();
    timer.setItem(sprite);
    // Once the list holds two or more timers, the last one is replaced; from two entries the list
    // stays at two, and from zero or one it grows by one.
    if (BuffTimer.instances.size() > 1) {
      BuffTimer.instances.removeElementAt(BuffTimer.instances.size() - 1);
    }
    BuffTimer.instances.addElement(timer);
  }

  public static void showCommandMenu(short code, byte type, String subtype) {
    CommandMenu menu = new CommandMenu();
    menu.setupByType(code, type, subtype);
    // pendingDialog is reassigned before the append, so the new menu is added to its own queue
    // list.
    pendingDialog = menu;
    pendingDialog.queue.addElement(menu);
  }

  public static void showDialogWithCommands(String message, int dialogType, Widget command, boolean closeable) {
    MsgDialog dlg = new MsgDialog();
    dlg.setupWithCommands(message, dialogType, command, closeable);
    currentDialog = dlg;
  }

  public static void showListDialog(String message, ObjectList items, boolean closeAll, boolean closeable) {
    MsgDialog dlg = new MsgDialog();
    dlg.setupWithList(message, items, closeAll);
    // keepOpen comes from closeable, and endDialog leaves a keepOpen dialog in place.
    dlg.keepOpen = closeable;
    currentDialog = dlg;
  }

  public static void showMessage(String message, boolean closeable) {
    // A list with no commands, closeAll set to true, and the given closeable flag.
    ObjectList empty = new ObjectList("Start_Normal_Only_CmdClose_DiaLog");
    GameManager.showListDialog(message, empty, true, closeable);
  }

  public static void showTextDialog(String message, boolean closeable) {
    MsgDialog dlg = new MsgDialog();
    dlg.setupText(message, closeable);
    currentDialog = dlg;
  }

  public static void showSellDialog(String message, GameItem2 item, int price, byte slot) {
    MsgDialog dlg = new MsgDialog();
    dlg.setupSellItem(message, item, price, slot);
    currentDialog = dlg;
  }

  public static void showItemCommandMenu(String message, GameItem2 item, int itemType, byte subtype) {
    CommandMenu menu = new CommandMenu();
    menu.setupSingle(message, item, itemType, subtype);
    pendingDialog = menu;
    pendingDialog.entries.addElement(menu);
  }

  public static void openDialog(String title, GameItem2 item, short code, ObjectList entries) {
    CommandMenu menu = new CommandMenu();
    menu.setupFromList(title, item, code, entries);
    pendingDialog = menu;
    pendingDialog.entries.addElement(menu);
  }

  public static void showListDialog(String title, ObjectList entries) {
    MsgDialog dlg = new MsgDialog();
    dlg.setupMenu(title, entries);
    currentDialog = dlg;
  }

  /**
   * This method and the three input helpers after it do not assign currentDialog; they return the
   * configured InputDialog to the caller.
   */
  public static InputDialog showDialog(String title, Widget tab, boolean closeAll, String fieldName, int fieldIndex) {
    InputDialog dlg = new InputDialog();
    dlg.showSingleInput(title, tab, closeAll, fieldName, fieldIndex);
    return dlg;
  }

  public static InputDialog showMultiInput(Dialog[] dialogs, String title, Widget tab, String fieldName) {
    InputDialog dlg = new InputDialog();
    dlg.showMultiInput(dialogs, title, tab, fieldName);
    return dlg;
  }

  public static InputDialog createTypedInput(String[] labels, short[] values, byte[] typeDescriptions, String category, short itemType, String fieldName) {
    InputDialog dlg = new InputDialog();
    dlg.showTypedInput(labels, values, typeDescriptions, category, itemType, fieldName);
    return dlg;
  }

  public static InputDialog createPriceInput(String title, Widget tab, boolean closeAll, int fieldIndex, int playerId, String fieldName, String categoryPrefix) {
    InputDialog dlg = new InputDialog();
    dlg.showPriceInput(title, tab, closeAll, fieldIndex, playerId, fieldName, categoryPrefix);
    return dlg;
  }

  public static void endDialog(String s) {
    // While GameHud.autoSaveFlag is set, nothing is closed. Otherwise a keepOpen current dialog
    // survives, and secondaryDialog is always cleared.
    if (GameHud.autoSaveFlag) {
      return;
    }
    Log.debug("--end dialog:  " + s);
    if (GameManager.currentDialog != null && !currentDialog.keepOpen) {
      GameManager.currentDialog = null;
    }
    secondaryDialog = null;
  }

  public static boolean getShowCmd() {
    // True only when no dialog is open and the menu screen is not taking input.
    return !menuScreen.acceptingInput && currentDialog == null && secondaryDialog == null;
  }

  public static void waitWhileDialogOpen() {
    // Blocks the calling thread, polling once a second until CommandDispatcher.queueMessages is
    // false; an interrupt is printed and the wait continues.
    while (CommandDispatcher.queueMessages) {
      try {
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  public static boolean isLowPower() {
    // isSmallScreen returns false, so this depends only on having a hardware keyboard.
    if (Dialog.hasKeyboard) {
      return true;
    }
    return GameManager.isSmallScreen();
  }

  public static boolean canShowMenu() {
    // Menus are allowed without touch mode, or with touch mode when a hardware keyboard is
    // present.
    return !touchMode || isLowPower();
  }

  public static boolean isTablet() {
    return false;
  }

  public static boolean isSmallScreen() {
    return false;
  }

  public static boolean isLandscape() {
    return false;
  }

  /**
   * Both helpers it consults return false, so this returns false.
   */
  public static boolean isCompactLayout() {
    if (GameManager.isSmallScreen()) {
      return true;
    }
    return isLandscape();
  }

  /**
   * False: text fields are drawn in the game (with the native editor laid over them) and their
   * screens show OK/Back soft keys, as CreateCharScreen's name entry needs.
   */
  public static boolean isFullTouch() {
    return false;
  }

  /**
   * True when the current handler is one of the three tab screens; isInLogicStateAlt performs the
   * same test.
   */
  public static boolean isInLogicState() {
    return GameManager.currentHandler == GameManager.mainTabs
        || GameManager.currentHandler == GameManager.subTabs
        || GameManager.currentHandler == GameManager.extraTabs;
  }

  public static boolean isInLogicStateAlt() {
    return GameManager.currentHandler == GameManager.mainTabs
        || GameManager.currentHandler == GameManager.subTabs
        || GameManager.currentHandler == GameManager.extraTabs;
  }

  public static int getIPdx() {
    // isLandscape returns false, so this returns 0; it would return 5 only in landscape at zoom
    // level 6.
    if (!isLandscape() || Graphics.zoomLevel != 6) {
      return 0;
    }
    return 5;
  }

  public static void showGlobalDialog() {
    String message = Strings.defaultGlobalMessage;
    // A pending message is used only if it is longer than 10 characters, and it is cleared once
    // used; a shorter one stays pending while the default text is shown.
    if (pendingMessage != null && pendingMessage.length() > 10) {
      message = pendingMessage;
      pendingMessage = "";
    }
    ObjectList options = new ObjectList("GlobalLogicHandler vec");
    // The exit command is left out on the login screen, where only the close widget appears.
    if (GameManager.currentHandler != GameManager.uiHandler) {
      options.addElement(GameManager.gameCache.commandExit);
    }
    options.addElement(new Widget(Strings.closeText, 0));
    GameManager.showListDialog(message, options, false, false);
  }

  public static void applyCameraClip(Graphics g) {
    // Translating by the negated current offset returns the origin to the screen corner before the
    // full-screen clip is set.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.translate(0, 0);
    g.setClip(0, 0, screenWidth, screenHeight);
  }

  public static void applyCameraClipWithOffset(Graphics g) {
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.translate(0, 0);
    g.setClip(0, 0, screenWidth, screenHeight);
    // Then shifts by the camera so world coordinates land on screen: a point at camera.x is drawn
    // at x 0.
    g.translate(-GameScreen.camera.x, -GameScreen.camera.y);
  }

  @Override
  public void pointerDragged(int x, int y, int pointerId) {
    // A drag cancels any pending tap flag for this pointer.
    touchDragged[pointerId] = false;
    touchX[pointerId] = x;
    touchY[pointerId] = y;
    // Movement counts once either axis is 15 pixels from the start: from (100,100), the point
    // (110,114) is not a move but (100,115) is. The flag then stays set until release.
    if (!touchMoved[pointerId]
        && (MathUtil.abs(touchX[pointerId] - touchStartX[pointerId]) >= 15
            || MathUtil.abs(touchY[pointerId]
                    - touchStartY[pointerId])
                >= 15)) {
      touchMoved[pointerId] = true;
    }
    // The index is advanced before writing, so the first drag after startup fills slot 1, and slot
    // 0 is written on the fourth drag.
    touchIndex++;
    if (touchIndex > 3) {
      touchIndex = 0;
    }
    touchHistory[touchIndex] = new MovingPoint(x, y, pointerId);
  }

  @Override
  public void pointerPressed(int x, int y, int pointerId) {
    // A press seeds the start, last and current points with the same coordinates and clears every
    // flag except touchClicked.
    touchDown[pointerId] = true;
    touchReleased[pointerId] = false;
    touchMoved[pointerId] = false;
    touchDragged[pointerId] = false;
    touchStartX[pointerId] = x;
    touchStartY[pointerId] = y;
    lastTouchX[pointerId] = x;
    lastTouchY[pointerId] = y;
    touchX[pointerId] = x;
    touchY[pointerId] = y;
  }

  @Override
  public void pointerReleased(int x, int y, int pointerId) {
    // Only a release that never reached the 15-pixel move threshold sets touchDragged;
    // touchClicked is set on every release.
    if (!touchMoved[pointerId]) {
      touchDragged[pointerId] = true;
    }
    touchDown[pointerId] = false;
    touchReleased[pointerId] = true;
    touchMoved[pointerId] = false;
    touchClicked[pointerId] = true;
    touchX[pointerId] = x;
    touchY[pointerId] = y;
  }

  @Override
  public void onMessage(int paramInt, Object paramObject) {}
}
