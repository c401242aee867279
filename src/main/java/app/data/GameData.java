package app.data;

import java.io.DataInputStream;
import java.io.IOException;

import app.mapitem.AnimatedMapItem;
import app.mapitem.SceneBackground;
import app.ui.SpriteSheet;
import app.ui.Strings;
import app.util.MathUtil;
import app.util.ObjectList;
import app.util.SoundManager;

/**
 * The tile map. The static part is shared: the tile size, the map objects of the current map in
 * five drawing layers, map names, the current map's music, and the tables of the misc data set
 * (CommandSender.loadData) and of the map table (data set 8, loadTableMap). An instance is one
 * loaded map: its tile grid, pixel size, zone flags and the tile and collision queries.
 * GameManager keeps three instances, gameDataA/B/C.
 *
 * Every grid cell holds a tile kind: 0 empty, 1 platform (landed on from above), 2 block (wall and
 * floor), 3 water, 4 ladder, 5 ceiling (stops a rise and a run, but is not a wall to be pushed out
 * of).
 */
public class GameData {
	public static int tileSize = 24;
	/**
	 * Experience base of the bosses whose exp BossMonster sets itself; the same 10 Monster.create
	 * passes in that place.
	 */
	public static final int EXP_BASE = 10;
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

	public int mapId = -1;
	public int zone;
	public int scene = -1;
	public int music = -1;
	public int npcIdOffset;
	public int columns;
	public int rows;
	public byte[] tiles;
	public int pixelWidth;
	public int pixelHeight;
	public boolean safeZone;
	public boolean maskZone;
	public boolean bossMap;
	public boolean namesHidden;
	/**
	 * One short[] {layer, id, spriteId, x, y, type} per map object of a template.
	 */
	ObjectList objects = new ObjectList("GameData objects");
	/**
	 * Both are true while a map is being loaded; load(int, int) clears them.
	 */
	public boolean loading;
	public boolean locked;

	static {
		layers = new ObjectList[LAYER_COUNT];
		for (int i = 0; i < LAYER_COUNT; i++) {
			layers[i] = new ObjectList("GameData layer " + i);
		}
	}

	/**
	 * Reads data set 8. Layout: short map count, then per map: short id, byte scene (-1 none),
	 * byte music (-1 none), byte flags (1 safe zone, 2 mask zone, 4 boss map, 8 names hidden),
	 * int npcIdOffset, short columns, short rows, columns * rows bytes of tile kinds row by row,
	 * short object count and per object byte layer, short id, short spriteId, short x, short y,
	 * byte type. The table is replaced only once every map is read.
	 */
	public static void loadTableMap(DataInputStream dis) throws IOException {
		ObjectList table = new ObjectList("GameData mapTable");
		short count = dis.readShort();
		for (int i = 0; i < count; i++) {
			GameData map = new GameData();
			map.mapId = dis.readShort();
			map.scene = dis.readByte();
			map.music = dis.readByte();
			byte flags = dis.readByte();
			map.safeZone = (flags & 1) != 0;
			map.maskZone = (flags & 2) != 0;
			map.bossMap = (flags & 4) != 0;
			map.namesHidden = (flags & 8) != 0;
			map.npcIdOffset = dis.readInt();
			map.setSize(dis.readShort(), dis.readShort());
			dis.readFully(map.tiles);
			short objectCount = dis.readShort();
			for (int j = 0; j < objectCount; j++) {
				map.objects.addElement(new short[] { dis.readByte(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readShort(), dis.readByte() });
			}
			table.addElement(map);
		}
		mapTable = table;
	}

	public static GameData findMap(int mapId) {
		for (int i = 0; i < mapTable.size(); i++) {
			GameData map = (GameData) mapTable.elementAt(i);
			if (map.mapId == mapId) {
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
		this.mapId = mapId;
		this.zone = zone;
		for (int i = 0; i < LAYER_COUNT; i++) {
			layers[i].removeAllElements();
		}
		if (map == null) {
			scene = -1;
			music = -1;
			npcIdOffset = 0;
			safeZone = maskZone = bossMap = namesHidden = false;
			setSize(0, 0);
		} else {
			scene = map.scene;
			music = map.music;
			npcIdOffset = map.npcIdOffset;
			safeZone = map.safeZone;
			maskZone = map.maskZone;
			bossMap = map.bossMap;
			namesHidden = map.namesHidden;
			setSize(map.columns, map.rows);
			System.arraycopy(map.tiles, 0, tiles, 0, tiles.length);
			for (int i = 0; i < map.objects.size(); i++) {
				short[] o = (short[]) map.objects.elementAt(i);
				if (o[0] >= 0 && o[0] < LAYER_COUNT) {
					AnimatedMapItem item = new AnimatedMapItem(o[1], o[2], 0, 0, null, (byte) o[5]);
					item.setPosition(o[3], o[4]);
					layers[o[0]].addElement(item);
				}
			}
		}
		current = this;
		loading = false;
		locked = false;
		if (scene >= 0) {
			SceneBackground.loadScene(scene, 0);
		}
	}

	void setSize(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		tiles = new byte[columns * rows];
		pixelWidth = columns * tileSize;
		pixelHeight = rows * tileSize;
	}

	/**
	 * Name of a map, from Strings.mapNames; an empty string for an id without one.
	 */
	public static String getMapName(int mapId) {
		if (Strings.mapNames == null || mapId < 0 || mapId >= Strings.mapNames.length) {
			return "";
		}
		return Strings.mapNames[mapId];
	}

	/**
	 * First map of the map table drawn on the given background scene, or -1 when none is.
	 */
	public static int toMapIndex(int scene) {
		for (int i = 0; i < mapTable.size(); i++) {
			GameData map = (GameData) mapTable.elementAt(i);
			if (map.scene == scene) {
				return map.mapId;
			}
		}
		return -1;
	}

	/**
	 * Plays the music of the map last loaded.
	 */
	public static void startMusic() {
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

	/**
	 * Kinds that hold a character up: platform, block and ceiling.
	 */
	public static boolean isSolidTile(int kind) {
		return kind == 1 || kind == 2 || kind == 5;
	}

	public int toTile(int pixel) {
		return pixel / tileSize;
	}

	/**
	 * Kind of the tile under pixel (x, y). Above the map is open (0); beside and below it is block
	 * (2). A map without tiles is open everywhere.
	 */
	public int tileAt(int x, int y) {
		if (tiles == null || tiles.length == 0) {
			return 0;
		}
		if (y < 0) {
			return 0;
		}
		if (x < 0 || x >= pixelWidth || y >= pixelHeight) {
			return 2;
		}
		return tiles[y / tileSize * columns + x / tileSize];
	}

	public boolean contains(int x, int y, byte kind) {
		return tileAt(x, y) == kind;
	}

	public boolean isSolid(int x, int y) {
		return isSolidTile(tileAt(x, y));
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
		return isBlocked(x, y);
	}

	/**
	 * There is ground at (x, y) to move over: neither empty nor a ladder, the tiles a character
	 * falls through.
	 */
	public boolean canPass(int x, int y) {
		int kind = tileAt(x, y);
		return kind != 0 && kind != 4;
	}

	/**
	 * Whether a tile of the kind lies on the way from (x, y) to (x + dx, y + dy), tested one tile
	 * apart, the end point included.
	 */
	public boolean hasTileOnPath(int x, int y, int dx, int dy, byte kind) {
		int dist = MathUtil.abs(dx) > MathUtil.abs(dy) ? MathUtil.abs(dx) : MathUtil.abs(dy);
		int steps = dist / tileSize;
		if (steps < 1) {
			steps = 1;
		}
		for (int i = 1; i <= steps; i++) {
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
		int lastColumn = (x + width - 1) / tileSize;
		int lastRow = (y + height - 1) / tileSize;
		for (int row = y / tileSize; row <= lastRow; row++) {
			for (int column = x / tileSize; column <= lastColumn; column++) {
				if (tileAt(column * tileSize, row * tileSize) == kind) {
					count++;
				}
			}
		}
		return count;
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

	public boolean isEmpty() {
		return tiles == null || tiles.length == 0;
	}

	public boolean isLoaded() {
		return !isEmpty() && !loading && !locked;
	}
}
