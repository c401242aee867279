/*
 * Shows a scrollable world map built from minimap image tiles, with numbered nodes drawn over it,
 * a cursor and an information panel for the node under the cursor. The constructor and activate
 * size the map from the first tile, then place the tiles and nodes relative to originX/originY.
 * Each frame, update calls handleInput, which moves the cursor and the viewport's scroll target;
 * updatePanels adds touch dragging and tapping. Both snap the cursor through selectNearest, which
 * rebuilds the panel text and buttons only when the selection changes. A travel action sends the
 * selected node through CommandSender, and close or back hands control to GameManager.gameCache.
 */
package app.battle;

import app.data.GameData;
import app.dialog.TypewriterText;
import app.dialog.Widget;
import app.game.GameManager;
import app.protocol2.CommandSender;
import app.ui.HudOverlay;
import app.ui.Interpolator;
import app.ui.SpriteSheet;
import app.ui.Strings;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import core.SystemEvents;
import game.entity.GameCharacter;
import game.entity.NpcCharacter;
import game.entity.Player;
import game.entity.SpriteCache;

public class WorldMap extends GameScreen2
{
  /**
   * Finger position and viewport position captured on the first moved frame of a drag; later
   * frames scroll by the finger's offset from these.
   */
  int dragStartX;
  int dragStartY;
  int dragOriginX;
  int dragOriginY;
  boolean dragging;
  private TypewriterText infoLabel;
  private String infoText;
  private GameCharacter infoPanel;
  /**
   * Index into nodePositions of the node the cursor last snapped to; lastSelected stops
   * selectNearest from rebuilding the panel on every idle frame.
   */
  public short selected;
  public short lastSelected;
  /**
   * Panel geometry, recomputed by openInfo from the text width and screen size.
   */
  int panelX;
  int panelY;
  int panelWidth;
  int panelHeight;
  /**
   * Sent unchanged as the second argument of sendListMap in onPointerDrag.
   */
  public byte pendingAction = -1;

  public static SpriteSheet mapSprites;

  /**
   * Replaced in the constructor with 8 slots when playerMode is 2 and 4 otherwise; minimapOffsets
   * gives each slot's position.
   */
  public static Image[] minimaps = new Image[4];

  public static byte minimapMode = 0;

  /**
   * Margins around the tiles, used for the map size and origin and for the cursor's vertical
   * limit.
   */
  public int marginX = 20;

  public int marginY = 60;

  /**
   * Offset of each minimap tile from originX/originY, indexed like minimaps.
   */
  int[][] minimapOffsets;

  /**
   * Node coordinates relative to originX/originY; {-1, -1} entries are placeholders that are not
   * drawn and cannot be selected. initNodes replaces this array.
   */
  int[][] nodePositions = { { 24, 24 }, { 62, 39 }, { 43, 62 }, { 33, 90 }, { 42, 134 }, { 216, 226 }, { 220, 201 }, { 183, 213 }, { 137, 225 }, { 126, 197 }, { 63, 186 }, { 94, 165 }, { 94, 141 }, { 129, 131 }, { 102, 87 }, { 148, 105 }, { 203, 92 }, { 192, 124 }, { 223, 154 }, { 228, 74 }, { 223, 52 }, { 206, 31 }, { 226, 26 }, { 183, 44 }, { 149, 48 }, { 132, 31 }, { 144, 20 }, { -1, -1 }, { 26, 181 }, { -1, -1 }, { -1, -1 }, { -1, -1 }, { -1, -1 } };

  /**
   * Holds the scroll position x/y, the target it glides toward in updateClamped, and the clamp
   * limits maxX/maxY.
   */
  Interpolator viewport = new Interpolator();

  /**
   * Buttons shown in the info panel, drawn in order by drawInfo and polled by update.
   */
  ObjectList markers = new ObjectList();

  /**
   * Limits how many nodes paint draws; set by initNodes.
   */
  int nodeCount = 0;
  public static short[] lockedNodes = { 0, 5, 9 };

  /**
   * Only index 0 exists, so levelScore reports 0 for every other node.
   */
  public static int[] nodeScores = new int[1];
  public int mapWidth;
  public int mapHeight;
  public int scrollLimitX;
  public int scrollLimitY;
  public int originX;
  public int originY;

  public int cursorX;

  public int cursorY;

  Widget startMarker;

  Widget endMarker;

  /**
   * Cleared whenever a direction key moves the cursor this frame; snapping to a node happens only
   * while it stays true.
   */
  public static boolean keyIdle;

  /**
   * Playerskip mode 2 lays the tiles out 4 across and 2 down; other modes use 2 by 2.
   */
  public WorldMap() { if (Player.playerMode == 2) {
      minimaps = new Image[8];
    }
    else {
      minimaps = new Image[4];
    }

    // Only the first tile is loaded here because its size drives the layout; activate loads every
    // slot.
    minimaps[0] = loadMinimap(0);

    if (Player.playerMode == 2) {
      // For a 120 by 130 tile with the default margins, mode 2 gives a width of 40 + 480 = 520 and
      // a height of (60 + 130) * 2 = 380; other modes give a width of (20 + 120) * 2 = 280.
      this.mapWidth = (this.marginX * 2 + minimaps[0].getWidth() * 4);
      this.mapHeight = ((this.marginY + minimaps[0].getHeight()) * 2);
      this.scrollLimitX = (minimaps[0].getWidth() * 4);
      this.scrollLimitY = (minimaps[0].getHeight() * 2);
    } else {
      this.mapWidth = ((this.marginX + minimaps[0].getWidth()) * 2);
      this.mapHeight = ((this.marginY + minimaps[0].getHeight()) * 2);
      this.scrollLimitX = (minimaps[0].getWidth() * 2);
      this.scrollLimitY = (minimaps[0].getHeight() * 2);
    }

    // Centres the map on screen, shifted by the margin, then clamps so the origin never moves left
    // of marginX or above a third of marginY.
    this.originX = (this.marginX + (GameManager.screenWidth - this.mapWidth) / 2);
    this.originY = (this.marginY / 3 + (GameManager.screenHeight - this.mapHeight) / 2);

    if (this.originX < this.marginX) this.originX = this.marginX;
    if (this.originY < this.marginY / 3) this.originY = (this.marginY / 3);


    // The scroll range is how far the map extends past the screen in each direction.
    this.viewport.setRange(this.mapWidth - GameManager.screenWidth, this.mapHeight - GameManager.screenHeight, 0, 0);

    // minimaps[0] must already be loaded because buildMinimapOffsets reads its size.
    initNodes();

    buildMinimapOffsets();

    this.cursorX = this.nodePositions[0][0];
    this.cursorY = this.nodePositions[0][1];

    // Centres the view on the first node, clamps it into [0, max], and sets the target to the same
    // point so the view does not glide on the first frame.
    this.viewport.x = (this.cursorX - GameManager.halfWidth);
    this.viewport.y = (this.cursorY - GameManager.halfHeight);

    if (this.viewport.x < 0) this.viewport.x = 0;
    if (this.viewport.x > this.viewport.maxX) this.viewport.x = this.viewport.maxX;
    if (this.viewport.y < 0) this.viewport.y = 0;
    if (this.viewport.y > this.viewport.maxY) this.viewport.y = this.viewport.maxY;

    this.viewport.targetX = this.viewport.x;
    this.viewport.targetY = this.viewport.y;

    // The numbers 0 and 1 match the two action types handled in onPointerDrag.
    this.startMarker = new Widget(Strings.travelButton, 0, this); this.endMarker = new Widget(Strings.closeButton, 1, this);

    selectNearest();
  }

  @Override
  public void activate()
  {
    super.activate();

    // Reloads every slot, 4 or 8 depending on the array's size from the constructor.
    for (int i = 0; i < minimaps.length; i++) {
      minimaps[i] = loadMinimap(i);
    }

    this.selected = ((short)GameManager.bounds.nodeId);

    initNodes();
    buildMinimapOffsets();

    // Puts the cursor on the current node; the node id from bounds must index into nodePositions.
    this.cursorX = this.nodePositions[this.selected][0];
    this.cursorY = this.nodePositions[this.selected][1];

    // While infoPanel is still null, as on the first activation, this only sets the left soft key
    // and leaves lastSelected untouched. The panel and buttons are set up just below.
    selectNearest();

    this.viewport.targetX = this.cursorX;
    this.viewport.targetY = this.cursorY;

    // Creating this character switches on the panel branches in selectNearest, openInfo and
    // drawInfo.
    this.infoPanel = new NpcCharacter(36, 0, (byte)2, (byte)0, (short)1005, Strings.npcNames[5], (byte)-1, "6,3", null, "", null, 0, 0, false);
    // Must follow the infoPanel assignment, because openInfo does nothing while it is null.
    openInfo((byte)1);

    this.markers = new ObjectList();

    // The travel button is offered only when the selection differs from the node the player is on.
    if (this.selected != (short)GameManager.bounds.nodeId) this.markers.add(this.startMarker);
    this.markers.add(this.endMarker);

    // Places the two buttons side by side, 5 px either side of the screen centre and 5 px above
    // the panel's bottom edge; this needs the panelY and panelHeight just set by openInfo.
    this.startMarker.configureText(GameManager.halfWidth - Widget.defaultWidth - 5, this.panelY + this.panelHeight - Widget.defaultHeight - 5, Widget.defaultWidth, Widget.defaultHeight, this.startMarker.label);
    this.endMarker.configureText(GameManager.halfWidth + 5, this.panelY + this.panelHeight - Widget.defaultHeight - 5, Widget.defaultWidth, Widget.defaultHeight, this.endMarker.label);
  }

  /**
   * Entries past index 32 are painted only in mode 2, where nodeCount is 45, but selectNearest
   * scans the whole array in every mode.
   */
  public void initNodes()
  {
    if (Player.playerMode == 2) {
      this.nodeCount = 45;
    } else {
      this.nodeCount = 33;
    }

    this.nodePositions = new int[][] { 
      { 24, 24 }, //0
      { 62, 39 }, //1
      { 43, 62 }, //2
      { 33, 90 }, //3
      { 42, 134 }, //4
      { 216, 226 }, //5
      { 220, 201 }, //6
      { 183, 213 }, //7
      { 137, 225 }, //8
      { 126, 197 }, //9
      { 63, 186 }, //10
      { 94, 165 }, //11
      { 94, 141 }, //12
      { 129, 131 }, //13
      { 102, 87 }, //14
      { 148, 105 }, //15
      { 203, 92 }, //16
      { 192, 124 }, //17
      { 223, 154 }, //18
      { 228, 74 }, //19
      { 223, 52 }, //20
      { 206, 31 }, //21
      { 226, 26 }, //22
      { 183, 44 }, //23
      { 149, 48 }, //24
      { 132, 31 }, //25
      { 144, 20 }, //26
      { -1, -1 }, 
      { 26, 181 }, 
      { -1, -1 }, 
      { -1, -1 }, 
      { -1, -1 }, 
      { -1, -1 }, 
      { 270, 12 }, 
      { 336, 26 }, 
      { 393, 17 }, 
      { 466, 30 }, 
      { 478, 89 }, 
      { 475, 189 }, 
      { 392, 169 }, 
      { 401, 235 }, 
      { 296, 193 }, 
      { 282, 128 }, 
      { 296, 81 }, 
      { 377, 88 } };
  }

  public void buildMinimapOffsets() {
    if (Player.playerMode <= 2) {
      // Tile i sits at column i / 2 and row i % 2, in units of the first tile's size, so a 4-tile
      // layout fills only the first two columns.
      this.minimapOffsets = new int[][] { { 0, 0 }, { 0, minimaps[0].getHeight() }, { minimaps[0].getWidth(), 0 }, { minimaps[0].getWidth(), minimaps[0].getHeight() }, { minimaps[0].getWidth() * 2, 0 }, { minimaps[0].getWidth() * 2, minimaps[0].getHeight() }, { minimaps[0].getWidth() * 3, 0 }, { minimaps[0].getWidth() * 3, minimaps[0].getHeight() } };
    }
  }

  /**
   * The panel is at least half the screen wide and widens to fit the text plus 20 px. It is 70 px
   * high, centred horizontally and 5 px above the bottom edge. The text starts one line down so it
   * clears the name drawn by drawInfo.
   */
  private void openInfo(byte type)
  {
    if (this.infoPanel != null) {
      this.infoText = buildInfoText(this.selected, type);
      this.panelWidth = GameManager.halfWidth;
      if (this.panelWidth < Font.body.stringWidth(this.infoText) + 20) {
        this.panelWidth = (Font.body.stringWidth(this.infoText) + 20);
      }

      this.panelHeight = 70;
      this.panelX = (GameManager.halfWidth - this.panelWidth / 2);
      this.panelY = (GameManager.screenHeight - this.panelHeight - 5);

      this.infoLabel = new TypewriterText();
      this.infoLabel.start(this.infoText, 0, this.panelX + 10, this.panelY + 10 + GameManager.lineHeight, this.panelWidth, Font.body);
    }
  }

  private int levelScore(int levelId)
  {
    // Ids outside nodeScores score 0 instead of throwing.
    return levelId < nodeScores.length ? nodeScores[levelId] : 0;
  }

  /**
   * Type 2 and type 1 build statements around the map name. Any other type builds a question that
   * includes levelScore and the score unit.
   */
  private String buildInfoText(int id, byte type)
  {
    String str;
    if (type == 2) {
      str = new StringBuilder(String.valueOf(Strings.worldMapMessages[0])).append(" ").append(GameData.getMapName(id)).append(". ").append(Strings.worldMapMessages[1]).append(".").toString();
    } else if (type == 1) {
      str = new StringBuilder(String.valueOf(Strings.worldMapMessages[2])).append(", ").append(GameData.getMapName(id)).append(".").toString();
    }
    else {
      str = new StringBuilder(String.valueOf(Strings.worldMapMessages[3])).append(" ").append(GameData.getMapName(id)).append(" ").append(Strings.worldMapMessages[4]).append(" ").append(levelScore(id)).append(" ").append(Strings.scoreUnit).append("?").toString();
    }

    return str;
  }

  /**
   * Takes the first node in array order whose coordinates are both within 9 px of the cursor, and
   * snaps the cursor to it. For example, a cursor at (30, 28) snaps to node 0 at (24, 24). A
   * placeholder at (-1, -1) ends the scan without changing selected.
   */
  private void selectNearest()
  {
    for (int i = 0; i < this.nodePositions.length; i++)
      if ((MathUtil.abs(this.cursorX - this.nodePositions[i][0]) < 10) && (MathUtil.abs(this.cursorY - this.nodePositions[i][1]) < 10)) {
        this.cursorX = this.nodePositions[i][0];
        this.cursorY = this.nodePositions[i][1];

        if ((this.cursorX <= 0) || (this.cursorY <= 0)) break;
        this.selected = ((short)i);

        // Nodes for which isLocked is true get the question text and a travel button, except for
        // the current node. Other nodes get only the close button.
        if (isLocked(this.selected)) {
          if (this.infoPanel != null) {
            if (this.selected != this.lastSelected) {
              openInfo((byte)0);
              this.markers = new ObjectList();
              if (this.selected != (short)GameManager.bounds.nodeId) this.markers.add(this.startMarker);
              this.markers.add(this.endMarker);
              this.lastSelected = this.selected;
            }
          } else if (this.selected != (short)GameManager.bounds.nodeId) this.leftPanel = this.startMarker;
        }
        else if (this.infoPanel != null) {
          if (this.selected != this.lastSelected) {
            if (GameManager.bounds.nodeId != i) openInfo((byte)2); else
              openInfo((byte)1);
            this.markers = new ObjectList();
            this.markers.add(this.endMarker);
            this.lastSelected = this.selected;
          }
        } else
          this.leftPanel = null;
        break;
      }
  }

  /**
   * Looks for a bundled PNG first and falls back to the sprite cache entry of the same name. A
   * negative mode returns null.
   */
  public static Image loadMinimap(int mode)
  {
    if (mode < 0) {
      return null;
    }
    String minimapName = "minimap_" + mode;
    Image minimap = Image.load("/minimap/" + minimapName + ".png");
    if (minimap != null) {
      return minimap;
    }
    return SpriteCache.getSpriteEntryByName((byte)8, minimapName, SpriteCache.cacheGroup8000).image;
  }

  private void drawMinimaps(Graphics g)
  {
    for (int i = 0; i < minimaps.length; i++) {
      if (minimaps[i] != null) {
        g.drawImage(minimaps[i], this.originX + this.minimapOffsets[i][0], this.originY + this.minimapOffsets[i][1], 0);
      } else {
        // A missing tile is loaded instead of drawn, so it appears from the next frame.
        minimaps[i] = loadMinimap(i);
      }
    }
  }

  @Override
  public void paint(Graphics g) {
    try {
      g.setColor(-14671840);
      g.fillRect(0, 0, GameManager.screenWidth, GameManager.screenHeight);
      // Shifts drawing so that map coordinates minus the viewport scroll become screen
      // coordinates.
      g.translate(-this.viewport.x, -this.viewport.y);
      drawMinimaps(g);

      for (int i = 0; i < this.nodeCount; i++) {
        int frame = isLocked(i) ? 0 : 2;
        // The current node blinks, showing frame 1 for 12 of every 14 frames.
        if (GameManager.bounds.nodeId == i) frame = GameManager.frameCounter % 14 < 12 ? 1 : 0;

        if (this.nodePositions[i][0] != -1) mapSprites.drawFrame(frame, this.originX + this.nodePositions[i][0], this.originY + this.nodePositions[i][1], 3, g);

      }

      // Bobs the cursor from 5 px above its point down to the point itself, over a 6-frame cycle.
      int cy = GameManager.frameCounter % 6 - 5;

      g.drawImage(this.cursorSprite, this.originX + this.cursorX, cy + (this.originY + this.cursorY), 40);

      if ((this.selected > -1) && (this.nodePositions[this.selected][0] != -1) && (this.nodePositions[this.selected][1] != -1)) {
        int stringX = this.originX + this.nodePositions[this.selected][0];
        int stringY = this.originY + this.nodePositions[this.selected][1] + 3;

        Font.outlined.drawString(g, GameData.getMapName(this.selected), stringX, mapSprites.frameHeight / 2 + stringY, 2, Font.labelStyle);
      }

      super.paint(g);
      // Drawn after super.paint so the panel sits on top.
      drawInfo(g);
    } catch (Exception e) { Log.error("Paint WorldMap."); e.printStackTrace();
    }
  }

  private void drawInfo(Graphics g) {
    if (this.infoPanel != null) {
      GameManager.applyCameraClip(g);

      int px = this.panelX;
      int py = this.panelY;

      HudOverlay.drawRoundedBox(g, px, py, this.panelWidth, this.panelHeight, true);

      this.infoPanel.paintOverlay(g, px, py);

      drawShadowText(g, this.infoPanel.name, px + 5, py + GameManager.lineHeight, 0);
      if (this.infoLabel != null) this.infoLabel.drawAligned(g, 0);

      GameManager.applyCameraClip(g);
      for (int i = 0; i < this.markers.size(); i++) {
        Widget wid = (Widget)this.markers.get(i);

        wid.render(g, wid.posX, wid.posY);
      }
    }
  }

  @Override
  public void update()
  {
    // Input runs before the viewport step, so targets set this frame start gliding at once.
    handleInput();

    this.viewport.updateClamped();

    if (SystemEvents.backPressed) {
      GameManager.gameCache.activate();
    }
    if (this.infoPanel != null) {
      if (this.infoLabel != null) {
        this.infoLabel.tick();
      }
      for (int i = 0; i < this.markers.size(); i++)
        ((Widget)this.markers.get(i)).checkClick();
    }
  }

  public void handleInput()
  {
    keyIdle = true;
    // One direction is handled per frame, checked in this order; each step moves the cursor 5 px
    // and points the view target at it.
    if (GameManager.isDirectionPressed(2))
    {
      if (this.cursorX > 0) this.cursorX -= 5; else {
        this.cursorX = 0;
      }
      this.viewport.targetX = (this.cursorX - GameManager.halfWidth);
      keyIdle = false;
    }
    else if (GameManager.isDirectionPressed(0))
    {
      if (this.cursorX < this.scrollLimitX) this.cursorX += 5; else {
        this.cursorX = this.scrollLimitX;
      }
      this.viewport.targetX = (this.cursorX - GameManager.halfWidth);
      keyIdle = false;
    }
    else if (GameManager.isDirectionPressed(1))
    {
      if (this.cursorY > 0) this.cursorY -= 5; else {
        this.cursorY = 0;
      }
      this.viewport.targetY = (this.cursorY - GameManager.halfHeight + GameManager.topInset);
      keyIdle = false;
    }
    else if (GameManager.isDirectionPressed(3))
    {
      // mapHeight - 2 * marginY equals two tile heights in both layouts, the same limit as
      // scrollLimitY.
      if (this.cursorY < this.mapHeight - this.marginY * 2) this.cursorY += 5; else {
        this.cursorY = (this.mapHeight - this.marginY * 2);
      }
      this.viewport.targetY = (this.cursorY - GameManager.halfHeight + GameManager.topInset);
      keyIdle = false;
    }

    if (keyIdle) selectNearest();

    // Travel fires only when both buttons are present. The keys are reset so that holding one does
    // not fire again.
    if ((GameManager.keyHeldState[12]) || (GameManager.keyHeldState[5])) {
      if (this.markers.size() > 1) this.startMarker.activate();
      GameManager.resetKeyPressed(12); GameManager.resetKeyHeldAt(12);
      GameManager.resetKeyPressed(5); GameManager.resetKeyHeldAt(5);
    } else if (GameManager.keyHeldState[13]) {
      this.endMarker.activate();
      GameManager.resetKeyPressed(13); GameManager.resetKeyHeldAt(13);
    }

    super.handleKeys();
  }

  @Override
  public void updatePanels()
  {
    super.updatePanels();

    // The first moved frame records the start; later frames scroll by the finger delta, clamp, and
    // set the target equal so the glide does not pull back.
    if (GameManager.touchMoved[0]) {
      if (!this.dragging) {
        this.dragStartX = GameManager.touchX[0];
        this.dragStartY = GameManager.touchY[0];
        this.dragOriginX = this.viewport.x;
        this.dragOriginY = this.viewport.y;
        this.dragging = true;
      } else {
        this.viewport.x = (this.dragOriginX - (GameManager.touchX[0] - this.dragStartX));
        this.viewport.y = (this.dragOriginY - (GameManager.touchY[0] - this.dragStartY));

        if (this.viewport.x < 0) this.viewport.x = 0;
        if (this.viewport.x > this.viewport.maxX) this.viewport.x = this.viewport.maxX;
        if (this.viewport.y < 0) this.viewport.y = 0;
        if (this.viewport.y > this.viewport.maxY) this.viewport.y = this.viewport.maxY;

        this.viewport.targetX = this.viewport.x;
        this.viewport.targetY = this.viewport.y;
      }
    }
    if ((GameManager.touchReleased[0]) || (!GameManager.touchMoved[0])) {
      this.dragging = false;
      this.dragStartX = 0;
      this.dragStartY = 0;
    }

    // Converts the touch to map coordinates: a touch at (100, 80) with scroll (40, 0) and origin
    // (20, 20) gives (120, 60). Touches outside the tiles are ignored.
    if (((GameManager.touchDown[0]) || (GameManager.touchMoved[0])) && 
      (inBounds(GameManager.touchX[0] + this.viewport.x - this.originX, GameManager.touchY[0] + this.viewport.y - this.originY))) {
      this.cursorX = (GameManager.touchX[0] + this.viewport.x - this.originX);
      this.cursorY = (GameManager.touchY[0] + this.viewport.y - this.originY);

      selectNearest();
    }
  }

  /**
   * True only for ids in lockedNodes that are not the current node. When the player is on node 5,
   * isLocked(5) is false and isLocked(0) is true.
   */
  private boolean isLocked(int id)
  {
    boolean locked = false;
    for (int i = 0; i < lockedNodes.length; i++) {
      if ((id == lockedNodes[i]) && (GameManager.bounds.nodeId != lockedNodes[i])) {
        locked = true;
        break;
      }
    }

    return locked;
  }

  public boolean inBounds(int x, int y) {
    Log.debug(new StringBuilder("x:").append(x).append(":").append(y).append("    ").append(this.scrollLimitX).append(":").append(this.scrollLimitY).toString());

    // Bounds are exclusive, so points on the edges or at 0 are rejected.
    return (x > 0) && (x < this.scrollLimitX) && (y > 0) && (y < this.scrollLimitY);
  }

  @Override
  public void onPointerDrag(int actionType, int actionArg)
  {
    super.onPointerDrag(actionType, actionArg);
    switch (actionType) {
    // Shows a wait message, then requests the move to the selected node.
    case 0:
      GameManager.showTextDialog(Strings.waitMessage, false);

      CommandSender.getInstance().sendListMap(this.selected, this.pendingAction);

      GameManager.addLog("WorldMap commandPointer 0"); break;
    // Leaves the map the same way the back key does in update.
    case 1:
      GameManager.gameCache.activate();
    }
  }
}
