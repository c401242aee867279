/*
 * Loads maps from the data set 8 table into live map instances and answers tile queries on them.
 * loadTableMap parses the stream into template GameData objects. load(int, int) copies one
 * template's flags and tiles into this instance, rebuilds the shared object layers, marks it
 * current and loads its scene. Every tile query goes through tileAt, which turns a pixel into a
 * grid cell, and the paint methods draw from the same grid. The static layers and current belong
 * to whichever instance loaded last, so instances that load in turn replace each other's objects
 * there.
 */
package app.data;

import java.io.DataInputStream;
import java.io.IOException;

import app.battle.GameScreen2;
import app.game.GameManager;
import app.mapitem.AnimatedMapItem;
import app.mapitem.SceneBackground;
import app.ui.SpriteSheet;
import app.ui.Strings;
import app.util.Graphics;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.SoundManager;

/**
 * The tile map. The static part is shared: the tile size, the map objects of the current map in
 * five drawing layers, map names, the current map's music, and the tables of the misc data set
 * (CommandSender.loadData) and of the map table (data set 8, loadTableMap). An instance is one
 * loaded map: its tile grid, pixel size, zone flags and the tile and collision queries.
 * GameManager keeps three instances: bounds (the map in play), battleMap and arenaMap.
 *
 * Every grid cell holds a tile kind: 0 empty, 1 platform (landed on from above), 2 block (wall and
 * floor), 3 water, 4 ladder, 5 ceiling (stops a rise and a run, but is not a wall to be pushed out
 * of).
 */
public class GameData {
	/**
	 * Pixels per side of a cell. Every pixel-to-cell conversion divides by it, so changing it
	 * changes right, bottom and limit for maps loaded afterwards.
	 */
	public static int tileSize = 24;
	/**
	 * Experience base of the bosses whose exp BossMonster sets itself; the same 10 Monster.create
	 * passes in that place.
	 */
	public static final int EXP_BASE = 10;
	/**
	 * A template object whose layer byte falls outside 0 to LAYER_COUNT - 1 is skipped by load.
	 */
	public static final int LAYER_COUNT = 5;
	/**
	 * Map objects (AnimatedMapItem) of the current map by drawing layer. Layer 4 is drawn merged
	 * with the characters by y.
	 */
	public static ObjectList[] layers;
	/**
	 * Added to a layer-4 object's posY when it is ordered against a character's posY.
	 */
	public static int depthOffset = 0;
	public static byte[] musicBytes;
	public static byte[] sfxBytes;
	public static SpriteSheet portalSprite;
	/**
	 * Misc data set (14), filled by CommandSender.loadData.
	 */
	public static String[] stringTable;
	public static short[] shortTable1;
	public static short[] shortTable2;
	/**
	 * Map table (data set 8): one template GameData per map, filled by loadTableMap.
	 */
	public static ObjectList mapTable = new ObjectList("GameData mapTable");
	/**
	 * Map last loaded by load(int, int); startMusic plays its music.
	 */
	public static GameData current;

	/**
	 * Id of the map (its node on the world map) and the zone it was entered in; zoneName is the
	 * map's name.
	 */
	public int nodeId = -1;
	public int zoneNumber;
	public String zoneName = "";
	/**
	 * -1 means no background scene: load then skips SceneBackground.loadScene and hideBackground
	 * is true.
	 */
	public int scene = -1;
	/**
	 * -1 means no music, so startMusic plays nothing for this map.
	 */
	public int music = -1;
	/**
	 * Kind of the map; 7 gives the second liquid splash (SpellEffect.layoutOrbit).
	 */
	public int mode;
	public int npcIdOffset;
	/**
	 * Grid size in cells. The tiles array holds columns * rows kinds row by row, so cell (column,
	 * row) is at row * columns + column.
	 */
	public int columns;
	public int rows;
	public byte[] tiles;
	/**
	 * Right and bottom edge of the map in pixels: its width and height.
	 */
	public int right;
	public int bottom;
	/**
	 * Most light sprites a scene spreads over the map, one per 100 px of width.
	 */
	public int limit;
	public boolean safeZone;
	public boolean maskZone;
	public boolean bossMap;
	public boolean namesHidden;
	public boolean eventMap;
	public boolean targetBar;
	/**
	 * One short[] {layer, id, spriteId, x, y, type} per map object of a template.
	 */
	ObjectList objects = new ObjectList("GameData objects");
	/**
	 * True while a map is being loaded or changed; load(int, int) clears them.
	 */
	public boolean loading;
	public boolean locked;
	public boolean running;
	/**
	 * Screen shake set by effects: the game screen shakes while it counts down (over 100 only
	 * vertically).
	 */
	public int shake;
	public int timerValue;
	public int pendingEffect;
	/**
	 * Number shown over the map's counter NPC (server id 48).
	 */
	public int count;
	/**
	 * Frames since the map was loaded; the water line moves with it.
	 */
	int frame;

	static {
		// The layers exist before any map loads, so load can always clear them.
		layers = new ObjectList[LAYER_COUNT];
		for (int i = 0; i < LAYER_COUNT; i++) {
			layers[i] = new ObjectList("GameData layer " + i);
		}
	}

	/**
	 * Reads data set 8. Layout: short map count, then per map: short id, byte scene (-1 none),
	 * byte music (-1 none), byte mode, byte flags (1 safe zone, 2 mask zone, 4 boss map, 8 names
	 * hidden, 16 event map, 32 target bar), int npcIdOffset, short columns, short rows,
	 * columns * rows bytes of tile kinds row by row, short object count and per object byte
	 * layer, short id, short spriteId, short x, short y, byte type. The table is replaced only
	 * once every map is read.
	 */
	public static void loadTableMap(DataInputStream dis) throws IOException {
		// Because the new list is assigned to mapTable only at the end, an IOException partway
		// through propagates and leaves the old table in use.
		ObjectList table = new ObjectList("GameData mapTable");
		short count = dis.readShort();
		for (int i = 0; i < count; i++) {
			GameData map = new GameData();
			map.nodeId = dis.readShort();
			map.scene = dis.readByte();
			map.music = dis.readByte();
			map.mode = dis.readByte();
			byte flags = dis.readByte();
			map.safeZone = (flags & 1) != 0;
			map.maskZone = (flags & 2) != 0;
			map.bossMap = (flags & 4) != 0;
			map.namesHidden = (flags & 8) != 0;
			map.eventMap = (flags & 16) != 0;
			map.targetBar = (flags & 32) != 0;
			map.npcIdOffset = dis.readInt();
			// Java evaluates arguments left to right, so the first short read is the column count.
			// setSize allocates tiles at exactly columns * rows bytes, which readFully then fills.
			map.setSize(dis.readShort(), dis.readShort());
			dis.readFully(map.tiles);
			short objectCount = dis.readShort();
			for (int j = 0; j < objectCount; j++) {
				// The array initialiser reads in order, giving layer, id, spriteId, x, y, type;
				// the two bytes widen to short.
				map.objects.addElement(new short[] { dis.readByte(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readByte() });
			}
			table.addElement(map);
		}
		mapTable = table;
	}

	/**
	 * Linear scan that returns the first template with this node id. It returns null when there is
	 * none, which load treats as an empty map.
	 */
	public static GameData findMap(int mapId) {
		for (int i = 0; i < mapTable.size(); i++) {
			GameData map = (GameData) mapTable.elementAt(i);
			if (map.nodeId == mapId) {
				return map;
			}
		}
		return null;
	}

	/**
	 * Builds this map from the map table: tiles, flags, and the map objects into layers. The
	 * background scene is loaded after the grid, because the scene reads the map's size. An id
	 * missing from the table leaves an empty map of no size. Loading ends here.
	 */
	public void load(int mapId, int zone) {
		GameData map = findMap(mapId);
		nodeId = mapId;
		zoneNumber = zone;
		zoneName = getMapName(mapId);
		// The layers are cleared even for an unknown id, so objects of the previous map never stay
		// behind.
		for (int i = 0; i < LAYER_COUNT; i++) {
			layers[i].removeAllElements();
		}
		if (map == null) {
			scene = -1;
			music = -1;
			mode = 0;
			npcIdOffset = 0;
			safeZone = maskZone = bossMap = namesHidden = eventMap = targetBar = false;
			// setSize(0, 0) leaves a zero-length tiles array, so isEmpty is true and tileAt
			// reports open space everywhere.
			setSize(0, 0);
		} else {
			scene = map.scene;
			music = map.music;
			mode = map.mode;
			npcIdOffset = map.npcIdOffset;
			safeZone = map.safeZone;
			maskZone = map.maskZone;
			bossMap = map.bossMap;
			namesHidden = map.namesHidden;
			eventMap = map.eventMap;
			targetBar = map.targetBar;
			setSize(map.columns, map.rows);
			// setSize has just allocated a fresh array, so the template's tiles are copied rather
			// than shared, and changes to this grid do not reach the table.
			System.arraycopy(map.tiles, 0, tiles, 0, tiles.length);
			for (int i = 0; i < map.objects.size(); i++) {
				short[] o = (short[]) map.objects.elementAt(i);
				if (o[0] >= 0 && o[0] < LAYER_COUNT) {
					AnimatedMapItem item = new AnimatedMapItem(o[1], o[2], 0, 0, null, (byte) o[5]);
					item.setPosition(o[3], o[4]);
					// Each placement gets its own AnimatedMapItem at the template's x and y, so
					// two maps never share an item.
					layers[o[0]].addElement(item);
				}
			}
		}
		current = this;
		// Resetting frame puts the water surface line back to its first phase.
		frame = 0;
		shake = 0;
		loading = false;
		locked = false;
		running = false;
		if (scene >= 0) {
			SceneBackground.loadScene(scene, 0);
		}
	}

	/**
	 * Step 0 starts the current map over: it is built again from the map table.
	 */
	public void setStep(byte step) {
		// Any other step value does nothing.
		if (step == 0) {
			load(nodeId, zoneNumber);
		}
	}

	/**
	 * Example: 50 columns and 20 rows at tileSize 24 give right 1200, bottom 480 and limit 12.
	 */
	void setSize(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		tiles = new byte[columns * rows];
		right = columns * tileSize;
		bottom = rows * tileSize;
		limit = right / 100;
	}

	/**
	 * Name of a map, from Strings.mapNames; an empty string for an id without one.
	 */
	public static String getMapName(int mapId) {
		// Guards against both a missing name table and an id outside it, so the result is never
		// null from this path.
		if (Strings.mapNames == null || mapId < 0 || mapId >= Strings.mapNames.length) {
			return "";
		}
		return Strings.mapNames[mapId];
	}

	/**
	 * First map of the map table drawn on the given background scene, or -1 when none is.
	 */
	public static int toMapIndex(int scene) {
		// The loop walks table positions, but the value returned is the match's nodeId, the id
		// load and findMap take.
		for (int i = 0; i < mapTable.size(); i++) {
			GameData map = (GameData) mapTable.elementAt(i);
			if (map.scene == scene) {
				return map.nodeId;
			}
		}
		return -1;
	}

	/**
	 * Plays the music of the map last loaded.
	 */
	public static void startMusic() {
		// Nothing plays before any map has loaded or when the loaded map's music is -1.
		if (current != null && current.music >= 0) {
			SoundManager.play(current.music, SoundManager.volume, true);
		}
	}

	/**
	 * Back on the map after the loading screen, which stops every sound: the map's music starts
	 * again.
	 */
	public static void reset() {
		SoundManager.currentMusic = -1;
		startMusic();
	}

	// ---- state

	/**
	 * A map is in play: it has tiles and is not being changed.
	 */
	public boolean isActive() {
		// An empty map is inactive even when neither flag is set, so a failed lookup in load never
		// counts as a map in play.
		return !isEmpty() && !loading && !locked;
	}

	/**
	 * The map is being changed, so the game waits.
	 */
	public boolean isSuspended() {
		return loading || locked;
	}

	public boolean isEmpty() {
		return tiles == null || tiles.length == 0;
	}

	public boolean isEventActive() {
		return eventMap;
	}

	/**
	 * The selected target's bar is shown at the top of the HUD on this map.
	 */
	public boolean isTargetBarEnabled() {
		return targetBar;
	}

	/**
	 * A map without a background scene draws none.
	 */
	public boolean hideBackground() {
		return scene < 0;
	}

	/**
	 * No attack is allowed in a safe zone.
	 */
	public boolean isSafeZone() {
		return safeZone;
	}

	/**
	 * In a mask zone anyone may attack anyone.
	 */
	public boolean isMaskZone() {
		return maskZone;
	}

	public boolean isBossMap() {
		return bossMap;
	}

	/**
	 * Players' names are not drawn on this map.
	 */
	public boolean hidesNames() {
		return namesHidden;
	}

	public void update() {
		frame++;
	}

	// ---- tiles

	/**
	 * Kinds that hold a character up: platform, block and ceiling.
	 */
	public static boolean isSolidTile(int kind) {
		// Water (3) and ladder (4) are not solid, so characters pass through them.
		return kind == 1 || kind == 2 || kind == 5;
	}

	/**
	 * Integer division truncates toward zero. At tileSize 24, pixels -23 to -1 map to tile 0 just
	 * as pixels 0 to 23 do.
	 */
	public int toTile(int pixel) {
		return pixel / tileSize;
	}

	/**
	 * Kind of the tile under pixel (x, y). Above the map is open (0); beside and below it is block
	 * (2). A map without tiles is open everywhere.
	 */
	public int tileAt(int x, int y) {
		// The y < 0 test comes first, so a point both above and beside the map is open, not block.
		if (isEmpty() || y < 0) {
			return 0;
		}
		if (x < 0 || x >= right || y >= bottom) {
			return 2;
		}
		// Example: at tileSize 24 on a 50-column map, pixel (100, 60) is row 2, column 4, index 2
		// * 50 + 4 = 104.
		return tiles[y / tileSize * columns + x / tileSize];
	}

	public boolean contains(int x, int y, byte kind) {
		return tileAt(x, y) == kind;
	}

	/**
	 * The point is inside ground.
	 */
	public boolean contains(int x, int y) {
		return isSolidAt(x, y);
	}

	/**
	 * The point is on the surface of the ground: open there, ground right below.
	 */
	public boolean isEdge(int x, int y) {
		// Example: a character standing on a block row at y 48 has its foot pixel at y 47; open at
		// 47 and solid at 48 makes that point an edge.
		return !isSolidAt(x, y) && isSolidAt(x, y + 1);
	}

	public boolean isSolidAt(int x, int y) {
		return isSolidTile(tileAt(x, y));
	}

	public boolean isLiquidAt(int x, int y) {
		return tileAt(x, y) == 3;
	}

	/**
	 * A wall: a block tile.
	 */
	public boolean isBlocked(int x, int y) {
		return tileAt(x, y) == 2;
	}

	/**
	 * Mode 0, the one callers pass, tests for a wall as isBlocked(x, y) does.
	 */
	public boolean isBlocked(int x, int y, byte mode) {
		// The mode argument is ignored.
		return isBlocked(x, y);
	}

	/**
	 * There is ground at (x, y) to move over: neither empty nor a ladder, the tiles a character
	 * falls through.
	 */
	public boolean canPass(int x, int y) {
		int kind = tileAt(x, y);
		// Water, platform, block and ceiling all count, and so do points beside or below the map,
		// since tileAt reports block there.
		return kind != 0 && kind != 4;
	}

	/**
	 * A character can be put down with its feet at (x, y): ground under it and no wall just above.
	 */
	public boolean isFree(int x, int y) {
		// Example: feet in a platform cell with an open cell above are free; a block one pixel
		// above the feet makes the point not free.
		return canPass(x, y) && !isBlocked(x, y - 1);
	}

	/**
	 * Whether a tile of the kind lies on the way from (x, y) to (x + dx, y + dy), tested one tile
	 * apart, the end point included.
	 */
	public boolean hasTileOnPath(int x, int y, int dx, int dy, byte kind) {
		// The longer axis of the move sets the distance, so a diagonal is sampled as often as its
		// larger component needs.
		int dist = MathUtil.abs(dx) > MathUtil.abs(dy) ? MathUtil.abs(dx) : MathUtil.abs(dy);
		int steps = dist / tileSize;
		if (steps < 1) {
			steps = 1;
		}
		for (int i = 1; i <= steps; i++) {
			// Example: dx 60, dy 0 at tileSize 24 gives 2 steps, testing x + 30 and x + 60. A move
			// shorter than a tile tests only the end point. The start point is never tested.
			if (tileAt(x + dx * i / steps, y + dy * i / steps) == kind) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Number of grid cells of the kind that the pixel rectangle touches.
	 */
	public int countTiles(int kind, int x, int y, int width, int height) {
		int count = 0;
		// The rectangle covers pixels x to x + width - 1. Example: x 20 and width 10 span pixels
		// 20 to 29, columns 0 and 1.
		int lastColumn = (x + width - 1) / tileSize;
		int lastRow = (y + height - 1) / tileSize;
		for (int row = y / tileSize; row <= lastRow; row++) {
			for (int column = x / tileSize; column <= lastColumn; column++) {
				// Each cell is sampled at its top-left pixel, so cells beyond the sides or bottom
				// count as block and cells above the map count as open.
				if (tileAt(column * tileSize, row * tileSize) == kind) {
					count++;
				}
			}
		}
		return count;
	}

	// ---- painting, in map coordinates (the screens translate by the camera first)

	/**
	 * Ground behind the characters: blocks and ceilings filled, platforms as a top strip, ladders
	 * as two rails with rungs. Only the tiles on screen are drawn unless all is set.
	 */
	public void paintLayer(Graphics g, boolean all) {
		if (isEmpty()) {
			return;
		}
		int firstColumn = 0;
		int lastColumn = columns - 1;
		int firstRow = 0;
		int lastRow = rows - 1;
		if (!all) {
			// A negative camera position starts at cell 0. The last cell is the one under the far
			// screen edge, clamped to the grid. A camera past the map's end leaves the first cell
			// beyond the last, so nothing is drawn.
			firstColumn = GameScreen2.camera.x > 0 ? GameScreen2.camera.x / tileSize : 0;
			lastColumn = (GameScreen2.camera.x + GameManager.screenWidth) / tileSize;
			if (lastColumn > columns - 1) {
				lastColumn = columns - 1;
			}
			firstRow = GameScreen2.camera.y > 0 ? GameScreen2.camera.y / tileSize : 0;
			lastRow = (GameScreen2.camera.y + GameManager.screenHeight) / tileSize;
			if (lastRow > rows - 1) {
				lastRow = rows - 1;
			}
		}
		for (int row = firstRow; row <= lastRow; row++) {
			for (int column = firstColumn; column <= lastColumn; column++) {
				int x = column * tileSize;
				int y = row * tileSize;
				// Kinds 0 and 3 draw nothing here; water is drawn over the characters by
				// paintOverlay.
				switch (tiles[row * columns + column]) {
				case 1:
					g.setColor(0x8C6E4B);
					g.fillRect(x, y, tileSize, tileSize / 4);
					break;
				case 2:
				case 5:
					g.setColor(0x5A4632);
					g.fillRect(x, y, tileSize, tileSize);
					break;
				case 4:
					g.setColor(0xB48C50);
					g.fillRect(x + tileSize / 4, y, 2, tileSize);
					g.fillRect(x + tileSize * 3 / 4 - 2, y, 2, tileSize);
					// A single rung across the middle joins the two rails.
					g.fillRect(x + tileSize / 4, y + tileSize / 2, tileSize / 2, 2);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The edge of each block or ceiling tile that faces open space, drawn over the characters'
	 * feet.
	 */
	public void paintFront(Graphics g) {
		if (isEmpty()) {
			return;
		}
		g.setColor(0x3C2D1E);
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				int kind = tiles[row * columns + column];
				// The top row never gets an edge line. A solid tile directly above (platform,
				// block or ceiling) also hides the edge, so only surfaces facing open space, water
				// or a ladder are drawn.
				if ((kind == 2 || kind == 5) && row > 0 && !isSolidTile(tiles[(row - 1) * columns + column])) {
					g.fillRect(column * tileSize, row * tileSize, tileSize, 2);
				}
			}
		}
	}

	/**
	 * Water over the characters, see-through, with a moving surface line.
	 */
	public void paintOverlay(Graphics g) {
		if (isEmpty()) {
			return;
		}
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				if (tiles[row * columns + column] == 3) {
					int x = column * tileSize;
					int y = row * tileSize;
					g.fillRect(x, y, tileSize, tileSize, 0x3C78C8, 120);
					// Only the topmost water cell of each column, or one on the map's first row,
					// gets the surface line.
					if (row == 0 || tiles[(row - 1) * columns + column] != 3) {
						g.setColor(0xA0C8F0);
						// frame / 4 % 2 moves the line between offset 0 and 1 every four frames:
						// frames 0 to 3 draw it at y, frames 4 to 7 at y + 1.
						g.fillRect(x, y + frame / 4 % 2, tileSize, 1);
					}
				}
			}
		}
	}
}
