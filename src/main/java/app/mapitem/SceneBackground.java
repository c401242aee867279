/*
 * Builds and paints a layered, scrolling scene backdrop chosen by a scene number. loadScene fills
 * the per-scene tables (layer membership of each image, per-layer parallax shift, start x, base y,
 * band colours, sky colours and sprite spawn data). When the scene number changes, it also loads
 * the images "/bg/b<scene>_<row>_<col>.png" and derives per-image offsets and per-layer repeat
 * spacing from their sizes; it then spawns moving tiles and cloud sprites. Each tick, updateScene
 * advances tickCount, the effect groups and scene 12's flashes. paintSceneBack and paintSceneFront
 * then draw the layers back to front in a fixed per-scene order, reading the camera from
 * GameScreen.camera. All state is static, so loadScene must run before any paint call, and most
 * paint methods log exceptions instead of throwing them.
 */
package app.mapitem;

import app.battle.GameScreen;
import app.data.GameData;
import game.effect.TeleportGroup;
import app.game.GameManager;
import app.ui.AnimateEffect;
import app.ui.LightningEffect;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;
import app.util.MathUtil;
import app.util.ObjectList;
import com.team.sttt.GameMidlet;

/**
 * Tables follow two index schemes. layerImages, layerWidths, layerHeights, layerOffsetX,
 * layerOffsetY and layerIds are indexed by image index. parallaxShifts, layerStartX, layerBaseY
 * and layerSpacingX are indexed by layer id, the value stored in layerIds. The painters take a
 * layer id, and they draw every image whose layerIds entry matches it.
 */
public class SceneBackground {
	/**
	 * False while a scene is being set up; loadScene sets it true at the end. While it is false,
	 * paintSceneBack draws only a flat fill and calls updateBlink, which turns it back on once
	 * more than 5 frames have passed since the last toggle.
	 */
	private static boolean blinkOn;
	/**
	 * Copied from GameMidlet.debugMode on each loadScene. When true, no images, moving tiles or
	 * clouds are created, and both paintSceneBack and paintSceneFront skip all layer drawing.
	 */
	private static boolean staticScene;
	/**
	 * Horizontal parallax per layer id: a layer is shifted left by camera.x >> shift, and a shift
	 * of 0 leaves it fixed on screen. For example, camera.x 320 with shift 3 moves the layer 40
	 * px.
	 */
	private static int[] parallaxShifts;
	/**
	 * Band colours used by paintGroundBand, indexed by band number, not by layer id.
	 */
	private static int[] layerColors;
	/**
	 * Layer id of each image index. Its length bounds every painter's image loop, so images past
	 * its end (such as 20..25 in scene 0) can only be drawn by paintLightLayer, through
	 * cloudTypes.
	 */
	private static byte[] layerIds;
	/**
	 * Image indexes used as heads of light sprites. spawnLightSprites picks one per sprite, and
	 * paintLightLayer draws that image plus the image at the next index as repeated segments.
	 */
	private static byte[] cloudTypes;
	/**
	 * One list of scrolling tiles per entry of movingLayerIds, filled by initMovingLayers and
	 * advanced inside paintMovingLayer.
	 */
	private static ObjectList[] movingLayers;
	/**
	 * Per cloud group, the layer ids that a cloud in that group may show; spawnCloudSprites picks
	 * one at random for each cloud.
	 */
	private static int[][] spriteFrameIds;
	/**
	 * Per cloud group, the x of the first cloud and the base y of the group.
	 */
	private static int[][] spawnPositions;
	/**
	 * Per cloud group, {base x gap, base y jitter}. A gap is drawn at random between base and base
	 * + 50 for each cloud, and likewise for the y jitter.
	 */
	private static int[][] spawnParams;
	private static final byte flagOff = 0;
	private static final byte flagOn = 1;
	private static final byte stateIdle = 0;
	private static final byte stateActive = 1;
	private static final byte phaseStart = 0;
	private static final byte phaseEnd = 1;
	public static byte sceneId;
	/**
	 * Number of file rows loadLayerImages tries; it is 1 except in scene 50, which uses 12.
	 */
	public static byte rowCount;
	/**
	 * Capacity of the image arrays, and therefore the number of images that can be loaded across
	 * all rows.
	 */
	public static byte tilesPerRow;
	public static Image bgImage;
	/**
	 * Reference height from which most layerBaseY and groundY entries are measured; some scenes
	 * recompute it before building those tables.
	 */
	public static int groundLine;
	public static int frameCounter;
	/**
	 * Lower edge used by some scenes as a layer base (scenes 5, 10, 12 and 14 change it from
	 * bounds.bottom).
	 */
	public static int skyEdgeY;
	/**
	 * Frame clock for tiled animations and for the animated-layer trigger; updateScene wraps it to
	 * 0 once it exceeds 2000.
	 */
	static int tickCount;
	public static boolean animating;
	/**
	 * Time, in the units of GameManager.lastTimeMillis, when the next flash burst may start. It
	 * starts at 0, so the first updateFlash call schedules a burst at once.
	 */
	public static long nextEventTime;
	public static short flashFrame;
	/**
	 * frameCounter value at the last toggleBlink, used by updateBlink to wait before re-enabling
	 * the scene.
	 */
	static long lastToggleTick;
	/**
	 * Loaded images by image index, with their sizes cached in layerWidths and layerHeights so
	 * that the offset and spacing tables can be computed from them.
	 */
	private static Image[] layerImages;
	private static int[] layerWidths;
	private static int[] layerHeights;
	/**
	 * Path of the image most recently requested by loadLayerImages.
	 */
	private static String layerPath;
	private static int bgImageX;
	private static int bgImageY;
	/**
	 * Colour used by paintSceneBack to fill the whole view first; a value of -1 skips that fill
	 * and the flash overlay.
	 */
	private static int skyColor;
	/**
	 * Colour painted over the view while a flash is on; scene 12 overrides the default.
	 */
	private static int clearColor;
	/**
	 * Scene whose images are currently loaded. The initial -1 matches no scene, so the first
	 * loadScene always loads images.
	 */
	public static byte lastSceneId = -1;
	/**
	 * These three lists are only cleared, in releaseLayers.
	 */
	private static ObjectList randBgLayer = new ObjectList("vec_randbg");
	private static ObjectList fishLayer = new ObjectList("vec_fish");
	private static ObjectList lightWaterLayer = new ObjectList("vec_lightwater");
	/**
	 * Replaced by arrays of tilesPerRow entries when a new scene's images load; the initial size
	 * of 6 only matters before that.
	 */
	private static int[] layerOffsetX = new int[6];
	private static int[] layerOffsetY = new int[6];
	/**
	 * Per-layer arrays such as this one are replaced by each case of loadScene that sets them; a
	 * scene that does not set one keeps the previous scene's array.
	 */
	private static int[] layerBaseY = new int[6];
	private static int[] layerStartX = new int[6];
	private static int[] layerSpacingX = new int[6];
	private static int[] groundY = new int[6];
	/**
	 * Top limit of each band's upper fill, used only when paintGroundBand is called with fillTop.
	 * Only scenes 1, 11, 12 and 14 set it.
	 */
	private static int[] fillTopY = new int[6];
	private static int horizonY = 0;
	/**
	 * [0] fills the whole view, and [1] fills from the horizon line down; both are drawn by
	 * paintSkyLine.
	 */
	private static int[] skyColors = new int[2];
	public static ObjectList lightLayer = new ObjectList("vecLight");
	/**
	 * Layer ids that scroll on their own. releaseLayers sets this to null, so only scenes 12 and
	 * 16, which assign it, get moving layers.
	 */
	private static int[] movingLayerIds = new int[2];
	/**
	 * Pixels a moving tile steps left each time it moves, one entry per movingLayerIds entry.
	 */
	private static int[] movingLayerSpeeds = new int[2];
	public static ObjectList cloudLayer = new ObjectList("vecCloud_Big");
	public static int animFrame = 0;
	/**
	 * Flashes left in the current burst. The initial -1 makes updateFlash schedule a burst on its
	 * first eligible call.
	 */
	public static short flashRemaining = -1;
	/**
	 * True during the on-frames of a flash; paintSceneBack then covers the view with clearColor.
	 */
	public static boolean flashOn = false;

	/**
	 * Sets up scene i. Steps run in this order: reset lists and effect groups, set default
	 * heights, fill the scene's tables in the switch, load images and derived offsets if the scene
	 * changed, spawn moving tiles and clouds, then enable drawing. tileOffset lowers groundLine in
	 * most scenes; scene 10 ignores it. An exception anywhere is logged and ends the setup early,
	 * so blinkOn stays false and later steps do not run.
	 */
	public static void loadScene(int i, int tileOffset) {
		flashOn = false;
		blinkOn = false;
		// Clears the light and cloud lists and nulls movingLayerIds and spriteFrameIds before the
		// new tables are built, so a scene that sets none of these gets no leftovers.
		releaseLayers();
		tickCount = 0;
		// In debug mode the tables are still filled, but the image and sprite setup below is
		// skipped and painting draws only the flat fills.
		staticScene = GameMidlet.debugMode;
		try {
			// Empties both effect groups so the previous scene's AnimateEffects do not remain;
			// each case adds its own effects again.
			TeleportGroup.uiGroup.removeAll();
			TeleportGroup.debugGroup.removeAll();
			sceneId = (byte) i;
			// Default shift table; most cases replace it with one entry per layer id they paint.
			parallaxShifts = new int[] { 3, 4, 5, 6, 7, 8 };
			// Example: bottom 480, tileSize 24, tileOffset 16 gives 480 − 96 − 16 = 368. Several
			// cases recompute groundLine, and always before they build layerBaseY from it.
			groundLine = GameManager.bounds.bottom - GameData.tileSize * 4 - tileOffset;
			// Default lower edge; scenes 5, 10, 12 and 14 adjust it before using it in layerBaseY
			// or groundY.
			skyEdgeY = GameManager.bounds.bottom;
			// A single row of image files unless the scene says otherwise (scene 50 uses 12).
			rowCount = 1;
			// Default flash colour; the same value is used for the flat fill while blinkOn is
			// false.
			clearColor = -789515;
			// Each case describes one scene. tilesPerRow and layerIds count images.
			// parallaxShifts, layerStartX and layerBaseY need an entry for every layer id passed
			// to a painter, and groundY, layerColors and fillTopY need one for every band painted.
			// Any index outside these arrays throws during painting and is logged there.
			switch (sceneId) {
			default:
				break;
			case 0:
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 21, (byte) MathUtil.randomInt(5), 0));
				tilesPerRow = 26;
				// Images 0..2 form layer 0, 3..5 layer 1, and so on; layer ids 8, 9 and 10 are
				// used only as cloud types through spriteFrameIds.
				layerIds = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 4, 4, 5, 6, 6, 7, 8, 9, 10 };
				parallaxShifts = new int[] { 3, 3, 4, 4, 5, 6, 6, 6 };
				layerStartX = new int[] { 140, 0, 0, 285, 0, 30, 0, 0 };
				// Layer 0 sits 20 px above groundLine; with groundLine 368 that is 348. The last
				// entry, 100 above, matches horizonY.
				layerBaseY = new int[] { groundLine - 20, groundLine, groundLine - 25, groundLine - 35,
						groundLine - 45, groundLine - 73, groundLine - 60, groundLine - 100 };
				layerColors = new int[] { -9588871, -6831470, -4533593, -2892624 };
				groundY = new int[] { groundLine, groundLine - 25, groundLine - 45, groundLine - 60 };
				horizonY = groundLine - 100;
				skyColors = new int[] { -2891349, -1774127 };
				bgImage = Image.loadImage("/bg/b0_sun_0.png");
				bgImageX = GameManager.screenWidth;
				bgImageY = horizonY - 100;
				// Image indexes 20, 22 and 24 are light-sprite heads, and 21, 23 and 25 are their
				// segments, so tilesPerRow must be at least 26 here.
				cloudTypes = new byte[] { 20, 22, 24 };
				// Must come after cloudTypes is set, since spawnLightSprites picks from it; the
				// sprites sit 50 px above the horizon.
				spawnLightSprites(horizonY - 50);
				// Three cloud groups, each using one layer id; with spawnPositions and
				// spawnParams, this array sets the number of groups.
				spriteFrameIds = new int[][] { { 8 }, { 9 }, { 10 } };
				spawnPositions = new int[][] { { 0, horizonY - 190 }, { -20, horizonY - 160 },
						{ -20, horizonY - 130 } };
				spawnParams = new int[][] { { 200, 10 }, { 100, 10 }, { 50, 10 } };
				skyColor = -2891349;
				break;
			case 1:
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 4, (byte) MathUtil.randomInt(5), 0));
				tilesPerRow = 15;
				layerIds = new byte[] { 0, 1, 1, 2, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 6 };
				parallaxShifts = new int[] { 1, 2, 3, 4, 5, 1, 1 };
				layerStartX = new int[] { 0, 0, 0, -80, -46, 0, 20 };
				layerBaseY = new int[] { groundLine, groundLine - 30, groundLine - 70, groundLine - 80,
						groundLine - 90, groundLine - 190, groundLine - 260 };
				layerColors = new int[] { -12433357, -11315136, -10130350, -7696777, -5460077, -11249849 };
				groundY = new int[] { groundLine, groundLine - 30, groundLine - 70, groundLine - 80, groundLine - 90,
						0 };
				fillTopY = new int[] { 0, 0, groundLine - 192, groundLine - 160, groundLine - 160, groundLine - 205 };
				skyColor = -3551818;
				TeleportGroup.debugGroup.add(new AnimateEffect((byte) 14,
						(byte) MathUtil.randomInRange(2, 5), (layerBaseY[4] - 15)));
				break;
			case 2:
				// Example: bottom 480 and tileOffset 16 give 480 − 150 − (16 − 20) = 334, so a
				// larger tileOffset raises the line here too.
				groundLine = GameManager.bounds.bottom - 150 - (tileOffset - 20);
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 20, (byte) MathUtil.randomInt(5), 0));
				tilesPerRow = 16;
				layerIds = new byte[] { 0, 0, 1, 2, 3, 4, 5, 6, 7, 7 };
				parallaxShifts = new int[] { 0, 3, 3, 4, 4, 5, 5, 0 };
				layerStartX = new int[] { 0, 10, 60, 0, 130, 5, 45, 0 };
				layerBaseY = new int[] { groundLine + 15, groundLine - 10, groundLine - 10, groundLine - 35,
						groundLine - 35, groundLine - 40, groundLine - 40, groundLine - 20 };
				groundY = new int[] { groundLine, groundLine, groundLine, groundLine, groundLine, groundLine,
						groundLine, groundLine };
				horizonY = groundLine - 150;
				skyColors = new int[] { -16741732, -16746859 };
				cloudTypes = new byte[] { 10, 12, 14 };
				spawnLightSprites(horizonY + 10);
				skyColor = -16741732;
				break;
			case 3:
				tilesPerRow = 6;
				layerIds = new byte[] { 0, 1, 2, 2, 3, 2 };
				parallaxShifts = new int[] { 1, 1, 1, 1 };
				layerStartX = new int[] { 0, 0, 0, 0 };
				layerBaseY = new int[] { groundLine, groundLine - 20, groundLine - 21, groundLine - 21 };
				skyColor = -13750225;
				break;
			case 4:
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 6, (byte) MathUtil.randomInt(5), 0));
				// Here groundLine is the bottom minus tileOffset only, so every layer in this
				// scene is measured from near the lowest edge.
				groundLine = GameManager.bounds.bottom - tileOffset;
				tilesPerRow = 24;
				layerIds = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 3, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
				parallaxShifts = new int[] { 3, 4, 5, 6, 3, 5, 6, 6, 3 };
				layerStartX = new int[] { 0, 0, 0, 0, 100, 50, 10, 150, 0 };
				layerBaseY = new int[] { groundLine, groundLine - 60, groundLine - 80, groundLine - 100,
						groundLine - 60, groundLine - 100, groundLine - 115, groundLine - 115, groundLine - 180 };
				layerColors = new int[] { -9604945, -7167294, -5782318, -5186341 };
				groundY = new int[] { groundLine, groundLine - 60, groundLine - 80, groundLine - 100 };
				horizonY = groundLine - 180;
				skyColors = new int[] { -5382175, -2954515 };
				bgImage = Image.loadImage("/bg/b4_sun_0.png");
				bgImageX = GameManager.screenWidth * 2;
				bgImageY = horizonY - 100;
				cloudTypes = new byte[] { 18, 20, 22 };
				spawnLightSprites(horizonY - 40);
				spriteFrameIds = new int[][] { { 9 }, { 10 }, { 11 } };
				spawnPositions = new int[][] { { 0, horizonY - 190 }, { -20, horizonY - 150 },
						{ -10, horizonY - 130 } };
				spawnParams = new int[][] { { 200, 30 }, { 120, 30 }, { 120, 30 } };
				skyColor = -5382175;
				break;
			case 5:
				// Example: bottom 480 and tileOffset 16 give 264. Most layers of this scene are
				// placed below this line, at positive offsets.
				groundLine = GameManager.bounds.bottom - 200 - tileOffset;
				// With tileSize 24 this is 72 px above the bottom; layers 0 and 11 are based on
				// it.
				skyEdgeY = GameManager.bounds.bottom - GameData.tileSize * 3;
				tilesPerRow = 16;
				layerIds = new byte[] { 0, 11, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 13, 14, 15 };
				parallaxShifts = new int[] { 3, 4, 4, 4, 5, 5, 6, 6, 6, 3, 3, 3, 3 };
				layerStartX = new int[] { 0, 550, 300, 0, 30, 150, 20, 0, 0, 0, 0, 0, 0 };
				// Layer 11's base, skyEdgeY + 22, is what paintSceneFront subtracts to size its
				// fill.
				layerBaseY = new int[] { skyEdgeY, groundLine + 110, groundLine + 110, groundLine + 115,
						groundLine + 80, groundLine + 85, groundLine + 45, groundLine + 40, groundLine + 35,
						groundLine + 143, groundLine + 143 + 37, skyEdgeY + 22, groundLine + 30 };
				horizonY = groundLine + 30;
				skyColors = new int[] { -403540, -67106 };
				bgImage = Image.loadImage("/bg/b5_sun_0.png");
				bgImageX = GameManager.bounds.right / 2;
				bgImageY = horizonY - 25;
				spriteFrameIds = new int[][] { { 13 }, { 14 }, { 15 } };
				spawnPositions = new int[][] { { 0, horizonY - 200 }, { -20, horizonY - 150 },
						{ -20, horizonY - 100 } };
				spawnParams = new int[][] { { 200, 30 }, { 120, 30 }, { 120, 30 } };

				TeleportGroup.debugGroup.add(new AnimateEffect((byte) 15,
						(byte) MathUtil.randomInt(5), (horizonY - 100)));
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 18, (byte) MathUtil
						.randomInt(5), layerBaseY[8]));

				skyColor = -403540;
				break;
			case 6:
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 10, (byte) 1, 0));
				// Two tiles up instead of the default four, so the scene's layers sit 2·tileSize
				// lower than with the default.
				groundLine = GameManager.bounds.bottom - GameData.tileSize * 2 - tileOffset;
				tilesPerRow = 33;
				layerIds = new byte[] { 0, 1, 2, 2, 2, 2, 2, 3, 3, 3, 4, 5, 5, 5, 5, 6, 6, 6, 7, 8, 8, 9, 9, 9, 10,
						11, 11, 12, 12, 12, 13, 14, 15 };
				parallaxShifts = new int[] { 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 0 };
				layerStartX = new int[] { 0, 0, 225, 146, 0, 170, 45, 0, 22, 130, 0, 60, 15, 0 };
				layerBaseY = new int[] { groundLine, groundLine - 30, groundLine - 20, groundLine - 45,
						groundLine - 50, groundLine - 48, groundLine - 67, groundLine - 75, groundLine - 85,
						groundLine - 93, groundLine - 95, groundLine - 107, groundLine - 112, groundLine - 110 };
				layerColors = new int[] { -15197140, -14210242, -12830390, -11712165, -10922395 };
				groundY = new int[] { groundLine, groundLine - 30, groundLine - 50, groundLine - 75, groundLine - 95 };
				horizonY = groundLine - 110;
				skyColors = new int[] { -10658971, -9409159 };
				bgImage = Image.loadImage("/bg/b6_sun_0.png");
				bgImageX = GameManager.screenWidth;
				bgImageY = horizonY - 170;
				spriteFrameIds = new int[][] { { 14 }, { 15 } };
				spawnPositions = new int[][] { { 0, horizonY - 190 }, { -20, horizonY - 150 } };
				spawnParams = new int[][] { { 200, 30 }, { 120, 30 } };
				skyColor = -10658971;
				break;
			case 7:
				tilesPerRow = 26;
				layerIds = new byte[] { 0, 0, 1, 2, 2, 2, 2, 2, 3, 3, 4, 5, 6, 6, 5, 6, 5, 7, 8, 8, 9, 9, 9, 10, 11,
						12 };
				parallaxShifts = new int[] { 3, 4, 4, 4, 5, 5, 5, 6, 6, 3, 0 };
				layerStartX = new int[] { 0, 0, 0, 0, 0, 20, 20, 0, 50, 0, 0 };
				layerBaseY = new int[] { groundLine, groundLine - 40, groundLine - 43, groundLine - 43,
						groundLine - 52, groundLine - 65, groundLine - 65, groundLine - 65, groundLine - 80, 23,
						groundLine - 108 };
				layerColors = new int[] { -15330542, -13489367, -12043206, -10793654 };
				groundY = new int[] { groundLine, groundLine - 40, groundLine - 52, groundLine - 65 };
				horizonY = groundLine - 150;
				skyColors = new int[] { -10399410, -9150115 };
				bgImage = Image.loadImage("/bg/b7_sun_0.png");
				bgImageX = GameManager.screenWidth * 2;
				bgImageX = GameManager.halfWidth;
				bgImageY = horizonY - 50;
				spriteFrameIds = new int[][] { { 11 }, { 12 } };
				spawnPositions = new int[][] { { 0, horizonY - 50 }, { -20, horizonY - 100 } };
				spawnParams = new int[][] { { 200, 30 }, { 100, 30 } };
				skyColor = -10399410;
				break;
			case 8:
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 5, (byte) MathUtil.randomInt(5), 0));
				groundLine = GameManager.bounds.bottom - tileOffset;
				tilesPerRow = 30;
				layerIds = new byte[] { 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 8, 9, 10 };
				parallaxShifts = new int[] { 3, 3, 4, 4, 5, 5, 6, 3 };
				layerStartX = new int[] { 0, 70, 0, 245, 0, 6, 0, 0 };
				layerBaseY = new int[] { groundLine, groundLine, groundLine - 47, groundLine - 47, groundLine - 63,
						groundLine - 70, groundLine - 80, groundLine - 145 };
				layerColors = new int[] { -9592657, -7159105, -5778751, -5186373 };
				groundY = new int[] { groundLine, groundLine - 47, groundLine - 63, groundLine - 80 };
				horizonY = groundLine - 155;
				skyColors = new int[] { -4329777, -3019301 };
				cloudTypes = new byte[] { 24, 26, 28 };
				spawnLightSprites(horizonY + 10);
				spriteFrameIds = new int[][] { { 8 }, { 9 }, { 10 } };
				spawnPositions = new int[][] { { 0, horizonY - 170 }, { -20, horizonY - 100 }, { 0, horizonY - 60 } };
				spawnParams = new int[][] { { 230, 30 }, { 200, 20 }, { 150, 15 } };
				skyColor = -4329777;
				break;
			case 9:
				tilesPerRow = 16;
				layerIds = new byte[] { 0, 0, 0, 0, 0, 0, 1, 1, 2, 2 };
				parallaxShifts = new int[] { 1, 1, 1 };
				layerStartX = new int[] { 15, 0, 0 };
				layerBaseY = new int[] { groundLine, groundLine - 50, groundLine - 10 };
				groundY = new int[] { groundLine, groundLine, groundLine };
				horizonY = groundLine - 50;
				skyColors = new int[] { -11683931, -12274526 };
				cloudTypes = new byte[] { 10, 12, 14 };
				spawnLightSprites(horizonY + 10);
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 19, (byte) MathUtil.randomInt(5), 0));
				skyColor = -11683931;
				break;
			case 10:
				// This scene uses a fixed 10 px margin instead of tileOffset.
				groundLine = GameManager.bounds.bottom - GameData.tileSize * 4 - 10;
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 2, (byte) MathUtil.randomInt(5), 0));
				// skyEdgeY is still bounds.bottom here, so layer 0 is based 10 px below it.
				skyEdgeY += 10;
				tilesPerRow = 31;
				layerIds = new byte[] { 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 4, 4, 4, 5, 6, 7, 7, 0, 0, 0, 8,
						9, 10, 11, 12, 13 };
				parallaxShifts = new int[] { 3, 4, 4, 5, 6, 7, 7, 8 };
				layerStartX = new int[] { 0, -15, -5, -10, 0, 0, 0, 0 };
				layerBaseY = new int[] { skyEdgeY, groundLine, groundLine - 20, groundLine - 50, groundLine - 60,
						groundLine - 75, groundLine - 75, groundLine - 45 };
				horizonY = groundLine - 220;
				skyColors = new int[] { -3366534, -3368296 };
				spriteFrameIds = new int[][] { { 10 }, { 11 }, { 13 }, { 12 }, { 8 }, { 9 } };
				spawnPositions = new int[][] { { 0, horizonY - 170 }, { -20, horizonY - 100 }, { 0, horizonY - 60 },
						{ -20, horizonY - 20 }, { 10, horizonY + 25 }, { -10, horizonY + 35 } };
				spawnParams = new int[][] { { 230, 30 }, { 200, 30 }, { 250, 15 }, { 200, 15 }, { 30, 10 },
						{ 20, 5 } };
				skyColor = -3368296;
				break;
			case 11:
				tilesPerRow = 23;
				layerIds = new byte[] { 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3 };
				parallaxShifts = new int[] { 3, 4, 5, 6 };
				layerStartX = new int[] { 0, 0, 0, 0 };
				layerBaseY = new int[] { groundLine, groundLine - 35, groundLine - 60, groundLine - 90 };
				horizonY = groundLine;
				layerColors = new int[] { -14537411, -14402236, -14333368, -14003117 };
				groundY = new int[] { groundLine, groundLine - 35, groundLine - 60, groundLine - 90 };
				fillTopY = new int[] { groundLine - 257, groundLine - 230 + 15, groundLine - 215, groundLine - 195 };
				skyColor = -13345457;
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 8, (byte) MathUtil.randomInt(5), 0));
				break;
			case 12:
				clearColor = -9356972;
				// Example: bottom 480 and tileOffset 16 give 484, slightly below the bottom.
				// upperLine below is 290 px above that.
				groundLine = GameManager.bounds.bottom - (tileOffset - 20);
				skyEdgeY -= 15;
				tilesPerRow = 14;
				layerIds = new byte[] { 0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7 };
				// Base for the layers 4..7 that hang from the top of the scene, while layers 0..3
				// rise from groundLine.
				int upperLine = groundLine - 290;
				parallaxShifts = new int[] { 3, 4, 5, 6, 3, 4, 5, 6 };
				layerStartX = new int[] { 0, -20, -15, -30, -5, -10, -25, -10 };
				layerBaseY = new int[] { skyEdgeY, groundLine + 45, groundLine - 5, groundLine - 60, upperLine - 85,
						upperLine - 80, upperLine - 55, upperLine };
				horizonY = groundLine;
				layerColors = new int[] { -5867374, -7379592, -9746334, -10865596, -10075305, -10798263, -11718337,
						-12638415 };
				// A 0 entry tells paintGroundBand not to fill below the band, so bands 4..7 fill
				// only downward from the top via fillTopY.
				groundY = new int[] { skyEdgeY, groundLine + 45, groundLine - 5, groundLine - 60, 0, 0, 0, 0 };
				fillTopY = new int[] { 0, 0, 0, 0, upperLine - 85, upperLine - 80, upperLine - 55, upperLine };
				skyColor = -12705489;
				// All eight layers of this scene scroll on their own at 1 px per step, so
				// paintMovingLayer draws them instead of the static painters.
				movingLayerIds = new int[] { 0, 1, 2, 3, 4, 5, 6, 7 };
				movingLayerSpeeds = new int[] { 1, 1, 1, 1, 1, 1, 1, 1 };
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 7, (byte) MathUtil.randomInRange(2, 5),
						layerBaseY[7]));
				break;
			case 13:
				groundLine = GameManager.bounds.bottom - tileOffset;
				tilesPerRow = 28;
				layerIds = new byte[] { 0, 0, 1, 2, 3, 3, 3, 3, 3, 3, 3, 4, 5, 5, 5, 5, 5, 5, 6, 7, 7, 8, 8, 9, 10, 11,
						12, 13 };
				parallaxShifts = new int[] { 3, 4, 4, 5, 5, 6, 6, 0, 0, 0, 0, 0, 0, 3 };
				layerStartX = new int[] { 0, -10, 0, 30, 0, 155, 20, 0, 0, 0, 0, 0, 0, 0 };
				layerBaseY = new int[] { groundLine + 20, groundLine - 40, groundLine - 90, groundLine - 100,
						groundLine - 120, groundLine - 145, groundLine - 155, groundLine - 190, groundLine, groundLine,
						groundLine, groundLine, groundLine, groundLine - 150 };
				layerColors = new int[] { -14210274, -13420505, -12235723, -11182528, -10458552 };
				groundY = new int[] { groundLine + 20, groundLine - 40, groundLine - 90, groundLine - 120,
						groundLine - 155 };
				horizonY = groundLine - 200;
				skyColors = new int[] { -9867445, -8222115 };
				bgImage = Image.loadImage("/bg/b13_sun_0.png");
				bgImageX = GameManager.screenWidth * 2;
				bgImageX = GameManager.halfWidth;
				bgImageY = horizonY - 120;
				spriteFrameIds = new int[][] { { 7, 8 }, { 9, 10 }, { 11, 12 } };
				spawnPositions = new int[][] { { 0, horizonY - 180 }, { -20, horizonY - 120 },
						{ -30, horizonY - 70 } };
				spawnParams = new int[][] { { 200, 30 }, { 100, 20 }, { 50, 10 } };
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 16, (byte) MathUtil.randomInRange(1, 3),
						horizonY));
				skyColor = -9867445;
				break;
			case 14:
				// With tileSize 24 this is 48 px above the bottom; layer 11 and band 3 are based
				// on it.
				skyEdgeY = GameManager.bounds.bottom - GameData.tileSize * 2;
				tilesPerRow = 28;
				layerIds = new byte[] { 0, 0, 1, 1, 1, 0, 0, 2, 2, 3, 3, 3, 2, 2, 4, 4, 5, 5, 5, 4, 4, 6, 6, 7, 8, 9,
						10, 11 };
				parallaxShifts = new int[] { 3, 3, 4, 4, 5, 5, 0, 5, 5, 5, 5, 3 };
				layerStartX = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				layerBaseY = new int[] { groundLine, groundLine, groundLine - 26, groundLine - 26, groundLine - 40,
						groundLine - 40, groundLine - 62, groundLine - 230, groundLine - 230, groundLine - 230,
						groundLine - 230, skyEdgeY };
				layerColors = new int[] { -12642025, -11130574, -9226710, -563399 };
				groundY = new int[] { groundLine, groundLine - 26, groundLine - 40, skyEdgeY };
				// Only bands 0..2 have top limits, matching the three fillTop bands painted for
				// this scene.
				fillTopY = new int[] { groundLine - 280, groundLine - 249, groundLine - 241 };
				skyColor = -7318974;
				horizonY = groundLine - 130;
				break;
			case 15:
				// Example: bottom 480, tileSize 24 and tileOffset 16 give 344.
				groundLine = GameManager.bounds.bottom - GameData.tileSize * 5 - tileOffset;
				tilesPerRow = 32;
				layerIds = new byte[] { 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 3, 3, 3, 4, 4, 4, 5, 6, 7, 7, 7, 7, 8, 8, 9, 9,
						10, 2, 0, 1, 2, 3 };
				parallaxShifts = new int[] { 3, 3, 3, 3, 3, 4, 5, 6, 3, 3, 3 };
				layerStartX = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
				// Adding tileOffset back cancels its subtraction in groundLine. These four
				// baselines therefore depend only on bounds.bottom and tileSize, e.g. bottom −
				// 5·tileSize + 90.
				layerBaseY = new int[] { groundLine + 90 + tileOffset, groundLine + 85 + tileOffset,
						groundLine + 180 + tileOffset, groundLine + 95 + tileOffset, groundLine + 70, groundLine + 50,
						groundLine + 30, groundLine, groundLine + 100, groundLine + 100, groundLine - 10 };
				horizonY = groundLine - 80;
				layerColors = new int[] { -7881831, -6895961, -5321029, -5911598 };
				groundY = new int[] { groundLine + 70, groundLine + 50, groundLine + 20, groundLine - 10 };
				skyColors = new int[] { -6895624, -4595468 };
				spriteFrameIds = new int[][] { { 8 }, { 9 } };
				spawnPositions = new int[][] { { 0, horizonY - 100 }, { -20, horizonY - 70 } };
				spawnParams = new int[][] { { 200, 10 }, { 100, 10 } };
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 17, (byte) MathUtil.randomInRange(1, 3),
						groundLine));
				skyColor = -6895624;
				break;
			case 16:
				// Seven tiles up: with bottom 480, tileSize 24 and tileOffset 16 this gives 296.
				groundLine = GameManager.bounds.bottom - GameData.tileSize * 7 - tileOffset;
				tilesPerRow = 13;
				layerIds = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
				parallaxShifts = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 3, 3, 3 };
				layerStartX = new int[] { 0, 0, 0, 0, 0, 0, 0, 85, 0, 0, 0, 0, 0 };
				layerBaseY = new int[] { groundLine, groundLine + 4, groundLine, groundLine + 1, groundLine,
						groundLine - 40, groundLine - 76, groundLine - 93, groundLine - 93, groundLine - 93,
						groundLine - 93, groundLine - 93, groundLine - 93 };
				horizonY = groundLine - 100;
				skyColors = new int[] { -4531731, -2822158 };
				movingLayerIds = new int[] { 8, 9, 10, 11, 12 };
				movingLayerSpeeds = new int[] { 1, 1, 1, 1, 1 };
				skyColor = -4531731;
				break;
			case 17:
				groundLine = GameManager.bounds.bottom - tileOffset;
				tilesPerRow = 17;
				layerIds = new byte[] { 0, 1, 2, 3, 5, 4, 4, 4, 4, 4, 4, 4, 4, 6, 7, 8, 9 };
				parallaxShifts = new int[] { 3, 4, 5, 6, 4, 4 };
				layerStartX = new int[] { 0, 0, 0, 0, 50, 50 };
				layerBaseY = new int[] { groundLine, groundLine - 100, groundLine - 70, groundLine - 105,
						groundLine - 45, groundLine - 45 };
				horizonY = groundLine - 200;
				skyColors = new int[] { -16746042, -1247245 };
				layerColors = new int[] { -13470911, -13207482 };
				groundY = new int[] { groundLine, groundLine - 100 };
				bgImage = Image.loadImage("/bg/b17_sun_0.png");
				bgImageX = GameManager.halfWidth;
				bgImageY = horizonY - 100;
				spriteFrameIds = new int[][] { { 6 }, { 7 }, { 8 }, { 9 } };
				spawnPositions = new int[][] { { 0, horizonY - 190 }, { -20, horizonY - 130 },
						{ -20, horizonY - 100 }, { -20, horizonY - 80 } };
				spawnParams = new int[][] { { 200, 30 }, { 100, 25 }, { 70, 10 }, { 50, 10 } };
				TeleportGroup.uiGroup.add(new AnimateEffect((byte) 13, (byte) MathUtil.randomInRange(2, 5),
						(layerBaseY[5] - 30)));
				skyColor = -16746042;
				break;
			case 50:
				// Scene 50 reads images from 12 file rows, up to 24 images in total.
				rowCount = 12;
				tilesPerRow = 24;
				layerIds = new byte[] { 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 4, 4, 4, 5, 5, 5, 6, 7, 8, 8, 9, 10, 11, 11 };
				parallaxShifts = new int[] { 1, 1, 1, 3, 3, 3, 5, 5, 5, 7, 7, 7 };
				layerStartX = new int[] { -10, 0, 270, 180, -30, -95, -50, 100, -10, 30, 80, 0 };
				layerBaseY = new int[] { groundLine - 20, groundLine, groundLine - 20, groundLine - 40,
						groundLine - 40, groundLine - 15, groundLine - 40, groundLine - 40, groundLine - 20,
						groundLine - 50, groundLine - 50, groundLine - 35 };
				layerColors = new int[] { -9588871, -6831470, -4533593, -1774127 };
				groundY = new int[] { groundLine, groundLine - 15, groundLine - 30, groundLine - 45 };
				// The horizon is a third of the screen height instead of being measured from
				// groundLine.
				horizonY = GameManager.screenHeight / 3;
				skyColors = new int[] { -2891349, -1774127 };
				bgImage = Image.loadImage("/bg/b0_sun_0.png");
				bgImageX = GameManager.screenWidth * 2;
				bgImageY = horizonY;
				break;
			}

			if (!staticScene) {
				// Images and their derived offset and spacing tables are rebuilt only when the
				// scene number changes. Reloading the same scene keeps them, while the height
				// tables above are rebuilt each time.
				if (lastSceneId != sceneId) {
					lastSceneId = sceneId;
					layerImages = new Image[tilesPerRow];
					layerWidths = new int[tilesPerRow];
					layerHeights = new int[tilesPerRow];
					layerOffsetX = new int[tilesPerRow];
					layerOffsetY = new int[tilesPerRow];
					layerSpacingX = new int[layerStartX.length];
					// Must run before the offset and spacing steps, which read layerWidths and
					// layerHeights.
					loadLayerImages();
					// setLayerOffsetsX is called before initMovingLayers, which copies these
					// offsets into tile positions.
					setLayerOffsetsX(sceneId);
					setLayerOffsetsY(sceneId, 0);
					// layerSpacingX was just sized to one entry per layer id, matching
					// layerStartX.
					setLayerSpacing(sceneId);
				}
				// Rebuilt on every load, because releaseLayers nulled movingLayerIds and a scene
				// may set it again.
				initMovingLayers();
				spawnCloudSprites();
			}
			// Ends the flat-fill phase started at the top; if an exception skipped this,
			// updateBlink re-enables drawing later.
			if (!blinkOn){
				blinkOn = true;
			}

		} catch (Exception e) {
			// Failures only get logged, so a scene can be left partly set up.
			Log.write("Err mapBg:" + e.toString());
		}

	}

	/**
	 * Adds a random number of light sprites in a row at height y, about 100 px apart, each headed
	 * by an image picked from cloudTypes. Callers must set cloudTypes first.
	 */
	private static void spawnLightSprites(int y) {
		int count = MathUtil.randomInRange(20, 50);
		// Caps the count by bounds.limit: for example, limit 30 and a drawn count of 40 give 15.
		if (count > GameManager.bounds.limit) {
			count = GameManager.bounds.limit / 2;
		}

		for (int n = 0; n < count; ++n) {
			LightningEffect light = new LightningEffect();
			// Sprite n starts at n·100 plus a random 30..200 px, so neighbours can overlap or
			// leave gaps.
			light.x = n * 100 + MathUtil.randomInRange(30, 200);
			light.y = y;
			// The type is an image index, not a layer id; paintLightLayer draws this image and the
			// one after it.
			light.type = cloudTypes[MathUtil.randomInRange(0, cloudTypes.length)];
			lightLayer.add(light);
		}

	}

	/**
	 * Spawns a row of clouds for each group in spriteFrameIds. Scenes that set no groups get none,
	 * because releaseLayers nulled the array.
	 */
	private static void spawnCloudSprites() {
		if (spriteFrameIds != null) {
			int groupCount = spriteFrameIds.length;

			for (int group = 0; group < groupCount; ++group) {
				// The loop is also cut short once a cloud would start past bounds.right.
				int count = MathUtil.randomInRange(20, 30);
				int gapX = spawnParams[group][0];
				int gapY = spawnParams[group][1];

				for (int n = 0; n < count; ++n) {
					LightningEffect cloud = new LightningEffect();
					// The random gap is multiplied by n, so each cloud's distance from the start
					// grows with its number. Example: start 0, gap 200 and a drawn 220 put cloud 3
					// at 660.
					cloud.x = spawnPositions[group][0] + MathUtil.randomInRange(gapX, gapX + 50) * n;
					// Clouds are placed left to right, so the first one beyond bounds.right ends
					// the group.
					if (cloud.x > GameManager.bounds.right) {
						break;
					}

					// Each cloud drops a random gapY..gapY+50 px below its group's base y.
					cloud.y = spawnPositions[group][1] + MathUtil.randomInRange(gapY, gapY + 50);
					cloud.type = spriteFrameIds[group][MathUtil.randomInRange(0, spriteFrameIds[group].length)];
					// paintCloudLayer moves a cloud 1 px left when frameCounter % stepRate is 0.
					// Group 0 therefore moves every frame, group 1 every 16th and group 2 every
					// 31st.
					cloud.stepRate = group * 15 + 1;
					cloudLayer.add(cloud);
				}
			}

		}
	}

	/**
	 * Loads images row by row into consecutive indexes. Within a row it stops at the first missing
	 * file, and the next row continues at the same index. index never reaches tilesPerRow, so
	 * extra files are ignored.
	 */
	private static void loadLayerImages() {
		int index = 0;

		for (int row = 0; row < rowCount; ++row) {
			// Example: scene 5, row 0, column 3 loads "/bg/b5_0_3.png" into the next free index.
			for (int col = 0; col < tilesPerRow && index < tilesPerRow; ++col) {
				layerPath = "/bg/b" + sceneId + "_" + row + "_" + col + ".png";
				layerImages[index] = Image.loadImage(layerPath);
				// A missing file leaves null at this index, and the next row overwrites it; widths
				// and heights for unfilled indexes stay 0.
				if (layerImages[index] == null) {
					break;
				}

				layerWidths[index] = layerImages[index].getWidth();
				layerHeights[index] = layerImages[index].getHeight();
				++index;
			}
		}

	}

	/**
	 * Places each image horizontally relative to its layer's repeat origin. Many entries chain
	 * onto the previous image's width so that pieces line up edge to edge, for example in scene 4:
	 * image 1 at width[0] and image 2 at width[0] + width[1]. Scenes without a case (such as 5)
	 * keep all offsets at 0. An index at or beyond tilesPerRow throws, which ends loadScene's
	 * setup.
	 */
	private static void setLayerOffsetsX(byte scene) {
		// Reset first, because the array is reused and cases set only some entries.
		for (int n = 0; n < layerOffsetX.length; ++n) {
			layerOffsetX[n] = 0;
		}

		switch (scene) {
		case 0:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerOffsetX[0] + 500;
			layerOffsetX[2] = layerOffsetX[1] + 14;
			layerOffsetX[3] = 0;
			// Images 3..5 abut one another; layerSpacingX[1] below is their total width, so the
			// repeats join without gaps.
			layerOffsetX[4] = layerWidths[3];
			layerOffsetX[5] = layerWidths[3] + layerWidths[4];
			layerOffsetX[6] = 0;
			layerOffsetX[7] = layerWidths[6];
			layerOffsetX[8] = layerWidths[6] + layerWidths[7];
			layerOffsetX[9] = 0;
			layerOffsetX[10] = layerOffsetX[9] + 222;
			layerOffsetX[11] = 0;
			layerOffsetX[12] = layerWidths[11];
			layerOffsetX[14] = 0;
			layerOffsetX[14] = layerWidths[15];
			layerOffsetX[20] = 10;
			layerOffsetX[21] = 5;
			layerOffsetX[22] = 10;
			layerOffsetX[23] = 5;
			layerOffsetX[24] = 10;
			layerOffsetX[25] = 5;
			break;
		case 1:
			layerOffsetX[1] = 0;
			layerOffsetX[2] = layerOffsetX[1] + layerWidths[1];
			layerOffsetX[3] = 0;
			layerOffsetX[4] = layerOffsetX[3] + layerWidths[3];
			layerOffsetX[5] = layerOffsetX[4] + layerWidths[4];
			layerOffsetX[6] = 0;
			layerOffsetX[7] = layerOffsetX[6] + layerWidths[6];
			layerOffsetX[8] = 0;
			layerOffsetX[9] = layerOffsetX[8] + layerWidths[8];
			layerOffsetX[10] = 0;
			layerOffsetX[11] = layerOffsetX[10] + layerWidths[10];
			layerOffsetX[12] = 0;
			layerOffsetX[13] = layerOffsetX[12] + 50;
			layerOffsetX[14] = layerOffsetX[12] + 120;
			break;
		case 2:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerWidths[0];
			layerOffsetX[10] = 10;
			layerOffsetX[11] = 5;
			layerOffsetX[12] = 10;
			layerOffsetX[13] = 5;
			layerOffsetX[14] = 10;
			layerOffsetX[15] = 5;
			break;
		case 3:
			layerOffsetX[2] = 0;
			layerOffsetX[3] = layerOffsetX[2] - 55;
			layerOffsetX[4] = layerOffsetX[2] - 39;
			layerOffsetX[5] = layerOffsetX[2] - 27;
			break;
		case 4:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerWidths[0];
			layerOffsetX[2] = layerWidths[0] + layerWidths[1];
			layerOffsetX[3] = 0;
			layerOffsetX[4] = layerWidths[3];
			layerOffsetX[5] = layerWidths[3] + layerWidths[4];
			layerOffsetX[6] = 0;
			layerOffsetX[7] = layerWidths[6];
			layerOffsetX[8] = 0;
			layerOffsetX[9] = layerWidths[8];
			layerOffsetX[18] = 10;
			layerOffsetX[19] = 5;
			layerOffsetX[20] = 10;
			layerOffsetX[21] = 5;
			layerOffsetX[22] = 10;
			layerOffsetX[23] = 5;
			break;
		case 6:
			layerOffsetX[2] = 0;
			layerOffsetX[3] = layerOffsetX[2] - 28;
			layerOffsetX[4] = layerOffsetX[2] + 219;
			layerOffsetX[5] = layerOffsetX[4] - 53;
			layerOffsetX[6] = layerOffsetX[4] + 42;
			layerOffsetX[7] = 0;
			layerOffsetX[8] = layerOffsetX[7] + 192;
			layerOffsetX[9] = layerOffsetX[7] + 298;
			layerOffsetX[11] = 0;
			layerOffsetX[12] = layerOffsetX[11] - 18;
			layerOffsetX[13] = layerOffsetX[11] + 158;
			layerOffsetX[14] = layerOffsetX[13] - 36;
			layerOffsetX[15] = 0;
			layerOffsetX[16] = layerOffsetX[15] + 197;
			layerOffsetX[17] = layerOffsetX[15] + 377;
			layerOffsetX[19] = 0;
			layerOffsetX[20] = layerOffsetX[19] + 124;
			layerOffsetX[21] = 0;
			layerOffsetX[22] = layerOffsetX[21] + 92;
			layerOffsetX[23] = layerOffsetX[21] + 219;
			layerOffsetX[25] = 0;
			layerOffsetX[26] = layerOffsetX[25] - 90;
			layerOffsetX[27] = 0;
			layerOffsetX[28] = layerOffsetX[27] + 110;
			layerOffsetX[29] = layerOffsetX[27] + 197;
			break;
		case 7:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerWidths[0];
			layerOffsetX[3] = 0;
			layerOffsetX[4] = layerOffsetX[3] + 64;
			layerOffsetX[5] = layerOffsetX[3] + 400;
			layerOffsetX[6] = layerOffsetX[3] + 200;
			layerOffsetX[7] = layerOffsetX[3] + 275;
			layerOffsetX[8] = layerOffsetX[3] + 230;
			layerOffsetX[9] = layerOffsetX[3] + 420;
			layerOffsetX[11] = 0;
			layerOffsetX[12] = layerOffsetX[11] + 24;
			layerOffsetX[13] = layerOffsetX[11] + 168;
			layerOffsetX[14] = layerOffsetX[11] + 137;
			layerOffsetX[15] = layerOffsetX[11] + 55;
			layerOffsetX[16] = layerOffsetX[11] + 98;
			layerOffsetX[18] = 0;
			layerOffsetX[19] = layerOffsetX[18] + 145;
			layerOffsetX[20] = 0;
			layerOffsetX[21] = layerOffsetX[20] + layerWidths[20];
			layerOffsetX[22] = layerOffsetX[21] + layerWidths[21];
			break;
		case 8:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerOffsetX[0] + layerWidths[0];
			layerOffsetX[2] = layerOffsetX[0] + layerWidths[0] + layerWidths[1];
			layerOffsetX[3] = 0;
			layerOffsetX[4] = layerOffsetX[3] + 2;
			layerOffsetX[5] = layerOffsetX[3] + 89;
			layerOffsetX[6] = layerOffsetX[3] + 365;
			layerOffsetX[7] = layerOffsetX[6] - 10;
			layerOffsetX[8] = layerOffsetX[7] + layerWidths[7];
			layerOffsetX[9] = 0;
			layerOffsetX[10] = layerOffsetX[9] + layerWidths[10];
			layerOffsetX[11] = layerOffsetX[9] + layerWidths[10] + layerWidths[11];
			layerOffsetX[12] = 0;
			layerOffsetX[13] = layerOffsetX[12] + 363;
			layerOffsetX[14] = 0;
			layerOffsetX[15] = layerOffsetX[14] + layerWidths[14];
			layerOffsetX[16] = 0;
			layerOffsetX[17] = layerOffsetX[16] + 260;
			layerOffsetX[18] = 0;
			layerOffsetX[19] = layerOffsetX[18] + layerWidths[18];
			layerOffsetX[24] = 10;
			layerOffsetX[25] = 5;
			layerOffsetX[26] = 10;
			layerOffsetX[27] = 5;
			layerOffsetX[28] = 10;
			layerOffsetX[29] = 5;
			break;
		case 9:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerOffsetX[0] + 25;
			layerOffsetX[2] = layerOffsetX[0] + 170;
			layerOffsetX[3] = layerOffsetX[0] + 115;
			layerOffsetX[4] = layerOffsetX[0] + 172;
			layerOffsetX[5] = layerOffsetX[0] + 65;
			layerOffsetX[6] = 0;
			layerOffsetX[7] = layerOffsetX[6] + layerWidths[6];
			layerOffsetX[10] = 10;
			layerOffsetX[11] = 5;
			layerOffsetX[12] = 10;
			layerOffsetX[13] = 5;
			layerOffsetX[14] = 10;
			layerOffsetX[15] = 5;
			break;
		case 10:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerOffsetX[0] + 160;
			layerOffsetX[2] = layerOffsetX[0] + 240;
			layerOffsetX[3] = layerOffsetX[0] + 97;
			layerOffsetX[4] = layerOffsetX[0] + 293;
			layerOffsetX[5] = 0;
			layerOffsetX[6] = layerOffsetX[5] - 94;
			layerOffsetX[7] = layerOffsetX[5] + 113;
			layerOffsetX[8] = layerOffsetX[5] + 66;
			layerOffsetX[9] = layerOffsetX[5] - 47;
			layerOffsetX[10] = 0;
			layerOffsetX[11] = layerOffsetX[10] + 58;
			layerOffsetX[12] = layerOffsetX[10] + 87;
			layerOffsetX[13] = layerOffsetX[10] + 127;
			layerOffsetX[14] = layerOffsetX[10] + 121;
			layerOffsetX[15] = 0;
			layerOffsetX[16] = layerOffsetX[15] - 22;
			layerOffsetX[17] = layerOffsetX[15] + 35;
			layerOffsetX[22] = 0;
			layerOffsetX[23] = layerOffsetX[22] + 50;
			layerOffsetX[24] = layerOffsetX[22] - 85;
			break;
		case 11:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerOffsetX[0] + layerWidths[0];
			layerOffsetX[2] = layerOffsetX[1] + layerWidths[1];
			layerOffsetX[3] = layerOffsetX[2] + 20;
			layerOffsetX[4] = layerOffsetX[2] + 1;
			layerOffsetX[6] = layerOffsetX[4] - layerWidths[6];
			// Image 6 is placed before image 5 because image 5 is laid to its left, using image
			// 6's offset.
			layerOffsetX[5] = layerOffsetX[6] - layerWidths[5];
			layerOffsetX[7] = 0;
			layerOffsetX[8] = layerOffsetX[7] + layerWidths[7];
			layerOffsetX[9] = layerOffsetX[8] + layerWidths[8];
			layerOffsetX[10] = layerOffsetX[8] + 26;
			layerOffsetX[11] = layerOffsetX[10] - 38;
			layerOffsetX[12] = layerOffsetX[11] + layerWidths[11] + 20;
			layerOffsetX[13] = 0;
			layerOffsetX[16] = layerOffsetX[13] - layerWidths[16];
			layerOffsetX[15] = layerOffsetX[16] + 16;
			layerOffsetX[14] = layerOffsetX[16] - 16;
			layerOffsetX[17] = layerOffsetX[14] + layerWidths[14];
			layerOffsetX[18] = 0;
			layerOffsetX[21] = layerOffsetX[18] + layerWidths[18];
			layerOffsetX[18] = 0;
			layerOffsetX[21] = layerOffsetX[18] + layerWidths[18];
			layerOffsetX[20] = layerOffsetX[21] + 14;
			layerOffsetX[19] = layerOffsetX[20] - 32;
			layerOffsetX[22] = layerOffsetX[19] - layerWidths[22];
			break;
		case 12:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerOffsetX[0] + layerWidths[0];
			layerOffsetX[2] = 0;
			layerOffsetX[3] = layerOffsetX[2] + layerWidths[2];
			layerOffsetX[4] = 0;
			layerOffsetX[5] = layerOffsetX[4] + layerWidths[4];
			layerOffsetX[7] = 0;
			layerOffsetX[8] = layerOffsetX[7] + layerWidths[7];
			layerOffsetX[9] = 0;
			layerOffsetX[10] = layerOffsetX[9] + layerWidths[9];
			layerOffsetX[11] = 0;
			layerOffsetX[12] = layerOffsetX[11] + layerWidths[11];
			break;
		case 13:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerOffsetX[0] + layerWidths[0];
			layerOffsetX[4] = 0;
			layerOffsetX[5] = layerOffsetX[4] + 86;
			layerOffsetX[6] = layerOffsetX[4] + 144;
			layerOffsetX[7] = layerOffsetX[4] + 229;
			layerOffsetX[8] = layerOffsetX[4] + 274;
			layerOffsetX[9] = layerOffsetX[4] + 428;
			layerOffsetX[10] = layerOffsetX[4] + 500;
			layerOffsetX[12] = 0;
			layerOffsetX[13] = layerOffsetX[12] + 42;
			layerOffsetX[14] = layerOffsetX[12] + 80;
			layerOffsetX[15] = layerOffsetX[12] + 113;
			layerOffsetX[16] = layerOffsetX[12] + 160;
			layerOffsetX[17] = layerOffsetX[12] + 248;
			layerOffsetX[19] = 0;
			layerOffsetX[20] = layerOffsetX[19] + layerWidths[19];
			layerOffsetX[21] = 0;
			layerOffsetX[22] = layerOffsetX[21] + layerWidths[21];
			break;
		case 14:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerOffsetX[0] + layerWidths[0];
			layerOffsetX[5] = layerOffsetX[0];
			layerOffsetX[6] = layerOffsetX[5] + layerWidths[5];
			layerOffsetX[2] = 0;
			layerOffsetX[3] = layerOffsetX[2] + 18;
			layerOffsetX[4] = layerOffsetX[2] + 58;
			layerOffsetX[7] = 0;
			layerOffsetX[8] = layerOffsetX[7] + layerWidths[8];
			layerOffsetX[12] = layerOffsetX[7];
			layerOffsetX[13] = layerOffsetX[12] + layerWidths[12];
			layerOffsetX[9] = 0;
			layerOffsetX[10] = layerOffsetX[9] + 11;
			layerOffsetX[11] = layerOffsetX[9] + 9;
			layerOffsetX[14] = 0;
			layerOffsetX[15] = layerOffsetX[14] + layerWidths[14];
			layerOffsetX[19] = layerOffsetX[14];
			layerOffsetX[20] = layerOffsetX[19] + layerWidths[19];
			layerOffsetX[16] = 0;
			layerOffsetX[17] = layerOffsetX[16] + 11;
			layerOffsetX[18] = layerOffsetX[16] + 5;
			break;
		case 15:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerOffsetX[0] + layerWidths[0];
			layerOffsetX[2] = layerOffsetX[1] + layerWidths[1];
			layerOffsetX[3] = layerOffsetX[2] + 28;
			layerOffsetX[28] = layerOffsetX[3] - 13;
			// These pieces extend leftward from 0: image 6 ends at x 0, image 5 ends where 6
			// begins, and image 4 ends where 5 begins. They must be assigned in this order.
			layerOffsetX[6] = -layerWidths[6];
			layerOffsetX[5] = layerOffsetX[6] - layerWidths[5];
			layerOffsetX[4] = layerOffsetX[5] - layerWidths[4];
			layerOffsetX[7] = layerOffsetX[4] + 9;
			layerOffsetX[29] = layerOffsetX[7] + 5;
			layerOffsetX[8] = layerOffsetX[6] - 250;
			layerOffsetX[9] = layerOffsetX[8] + 14;
			layerOffsetX[27] = layerOffsetX[8] + layerWidths[8];
			layerOffsetX[30] = layerOffsetX[9] + 13;
			layerOffsetX[12] = layerOffsetX[0] + 285;
			// Images 10 and 11 both start where image 12 ends, 285 + width[12].
			layerOffsetX[10] = layerOffsetX[11] = layerOffsetX[12] + layerWidths[12];
			layerOffsetX[31] = layerOffsetX[11];
			layerOffsetX[13] = 0;
			layerOffsetX[14] = layerOffsetX[13] + layerWidths[13];
			layerOffsetX[15] = layerOffsetX[13] + layerWidths[13] + layerWidths[14];
			layerOffsetX[18] = 0;
			layerOffsetX[19] = layerOffsetX[18] + layerWidths[18];
			layerOffsetX[20] = layerOffsetX[18] + layerWidths[18] + layerWidths[19];
			layerOffsetX[21] = layerOffsetX[18] + layerWidths[18] + layerWidths[19] + layerWidths[20];
			break;
		case 16:
			layerOffsetX[2] = 0;
			layerOffsetX[3] = layerOffsetX[2] + layerWidths[2];
			layerOffsetX[4] = layerOffsetX[3] + 11;
			break;
		case 17:
			layerOffsetX[4] = 0;
			layerOffsetX[5] = layerOffsetX[4] - 157;
			layerOffsetX[6] = layerOffsetX[4] - 111;
			layerOffsetX[7] = layerOffsetX[4] - 96;
			layerOffsetX[8] = layerOffsetX[4] - 18;
			layerOffsetX[9] = layerOffsetX[4] - 157;
			layerOffsetX[10] = layerOffsetX[4] - 77;
			layerOffsetX[11] = layerOffsetX[4] - 35;
			layerOffsetX[12] = layerOffsetX[4] + 35;
			break;
		case 50:
			layerOffsetX[0] = 0;
			layerOffsetX[1] = layerWidths[0];
			layerOffsetX[2] = layerWidths[0] + 1;
			layerOffsetX[3] = 0;
			layerOffsetX[4] = layerWidths[3];
			layerOffsetX[5] = layerWidths[3] + layerWidths[4];
			layerOffsetX[6] = 0;
			layerOffsetX[7] = layerWidths[6];
			layerOffsetX[8] = layerWidths[6] - layerWidths[8] - 2;
			layerOffsetX[9] = 0;
			layerOffsetX[10] = 0;
			layerOffsetX[11] = layerWidths[10];
			layerOffsetX[12] = layerWidths[10] - 15;
			layerOffsetX[13] = 0;
			layerOffsetX[14] = layerWidths[13];
			layerOffsetX[15] = layerWidths[13] + layerWidths[14];
			layerOffsetX[16] = 0;
			layerOffsetX[17] = 0;
			layerOffsetX[18] = 0;
			layerOffsetX[19] = layerWidths[18];
			layerOffsetX[20] = 0;
			layerOffsetX[21] = 0;
			layerOffsetX[22] = 0;
			layerOffsetX[23] = layerWidths[22];
		}

	}

	/**
	 * Sets, per layer id, the distance between repeated copies of a layer. It is often the total
	 * width of the layer's images, so copies join, and otherwise a fixed gap. Every repeating
	 * painter adds this value in its loop, so the spacing of any layer they paint must be
	 * positive. An image that failed to load has width 0 and can make a width-based sum 0.
	 */
	private static void setLayerSpacing(byte scene) {
		// Default of 20 for layers a case does not set.
		for (int n = 0; n < layerSpacingX.length; ++n) {
			layerSpacingX[n] = 20;
		}

		switch (scene) {
		case 0:
			layerSpacingX[0] = 960;
			// Layer 1 covers images 3, 4 and 5 placed side by side, so it repeats every width[3] +
			// width[4] + width[5].
			layerSpacingX[1] = layerWidths[3] + layerWidths[4] + layerWidths[5];
			layerSpacingX[2] = layerWidths[6] + layerWidths[7] + layerWidths[8];
			layerSpacingX[3] = 960;
			layerSpacingX[4] = layerWidths[11] + layerWidths[12];
			layerSpacingX[5] = 400;
			layerSpacingX[6] = layerWidths[14] + layerWidths[15];
			layerSpacingX[7] = layerWidths[16];
			break;
		case 1:
			layerSpacingX[0] = layerWidths[0];
			layerSpacingX[1] = layerWidths[1] + layerWidths[2];
			layerSpacingX[2] = layerWidths[3] + layerWidths[4] + layerWidths[5];
			layerSpacingX[3] = layerWidths[6] + layerWidths[7];
			layerSpacingX[4] = layerWidths[8] + layerWidths[9];
			layerSpacingX[5] = layerWidths[10] + layerWidths[11];
			layerSpacingX[6] = 250;
			break;
		case 2:
			layerSpacingX[1] = 350;
			layerSpacingX[2] = 500;
			layerSpacingX[3] = 200;
			layerSpacingX[4] = 150;
			layerSpacingX[5] = 50;
			layerSpacingX[6] = 80;
			layerSpacingX[7] = layerWidths[9];
			break;
		case 3:
			layerSpacingX[0] = layerWidths[0];
			layerSpacingX[1] = layerWidths[1];
			layerSpacingX[2] = 70;
			layerSpacingX[3] = 70;
			break;
		case 4:
			layerSpacingX[0] = layerWidths[0] + layerWidths[1] + layerWidths[2];
			layerSpacingX[1] = layerWidths[3] + layerWidths[4] + layerWidths[5];
			layerSpacingX[2] = layerWidths[6] + layerWidths[7];
			layerSpacingX[3] = layerWidths[8] + layerWidths[9];
			layerSpacingX[4] = 500;
			layerSpacingX[5] = 350;
			layerSpacingX[6] = 200;
			layerSpacingX[7] = 150;
			layerSpacingX[8] = layerWidths[14];
			break;
		case 5:
			layerSpacingX[0] = layerWidths[0];
			layerSpacingX[1] = 500;
			layerSpacingX[2] = 600;
			layerSpacingX[3] = 900;
			layerSpacingX[4] = 350;
			layerSpacingX[5] = 700;
			layerSpacingX[6] = 350;
			layerSpacingX[7] = 200;
			layerSpacingX[8] = 100;
			layerSpacingX[9] = layerWidths[10];
			layerSpacingX[10] = layerWidths[11];
			layerSpacingX[11] = layerWidths[1];
			layerSpacingX[12] = layerWidths[12];
			break;
		case 6:
			layerSpacingX[0] = layerWidths[0];
			layerSpacingX[1] = layerWidths[1];
			layerSpacingX[2] = 420;
			layerSpacingX[3] = 430;
			layerSpacingX[4] = layerWidths[10];
			layerSpacingX[5] = 390;
			layerSpacingX[6] = 450;
			layerSpacingX[7] = layerWidths[18];
			layerSpacingX[8] = 280;
			layerSpacingX[9] = 350;
			layerSpacingX[10] = layerWidths[24];
			layerSpacingX[11] = 380;
			layerSpacingX[12] = 280;
			break;
		case 7:
			layerSpacingX[0] = layerWidths[0] + layerWidths[1];
			layerSpacingX[1] = layerWidths[2];
			layerSpacingX[2] = 624;
			layerSpacingX[3] = 624;
			layerSpacingX[4] = layerWidths[10];
			layerSpacingX[5] = 300;
			layerSpacingX[6] = 300;
			layerSpacingX[7] = layerWidths[17];
			layerSpacingX[8] = 200;
			layerSpacingX[9] = layerWidths[20] + layerWidths[21] + layerWidths[22];
			layerSpacingX[10] = layerWidths[23];
			break;
		case 8:
			layerSpacingX[0] = layerWidths[0] + layerWidths[1] + layerWidths[2];
			layerSpacingX[1] = 720;
			layerSpacingX[2] = layerWidths[9] + layerWidths[10] + layerWidths[11] - 1;
			layerSpacingX[3] = 800;
			layerSpacingX[4] = layerWidths[14] + layerWidths[15];
			layerSpacingX[5] = 550;
			layerSpacingX[6] = layerWidths[18] + layerWidths[19];
			layerSpacingX[7] = layerWidths[20];
			break;
		case 9:
			layerSpacingX[0] = 300;
			layerSpacingX[1] = layerWidths[6] + layerWidths[7];
			layerSpacingX[2] = layerWidths[8];
			break;
		case 10:
			layerSpacingX[0] = 190;
			layerSpacingX[1] = 200;
			layerSpacingX[2] = 160;
			layerSpacingX[3] = 150;
			layerSpacingX[4] = 82;
			layerSpacingX[6] = layerWidths[19];
			layerSpacingX[7] = layerWidths[20];
			break;
		case 11:
			layerSpacingX[0] = layerWidths[4] + layerWidths[5] + layerWidths[6];
			layerSpacingX[1] = layerWidths[7] + layerWidths[8] + layerWidths[9];
			layerSpacingX[2] = layerWidths[13] + layerWidths[16];
			layerSpacingX[3] = layerWidths[18] + layerWidths[21];
			break;
		case 12:
			layerSpacingX[0] = layerWidths[0] + layerWidths[1];
			layerSpacingX[1] = layerWidths[2] + layerWidths[3];
			layerSpacingX[2] = layerWidths[4] + layerWidths[5];
			layerSpacingX[3] = layerWidths[6];
			layerSpacingX[4] = layerWidths[7] + layerWidths[8];
			layerSpacingX[5] = layerWidths[9] + layerWidths[10];
			layerSpacingX[6] = layerWidths[11] + layerWidths[12];
			layerSpacingX[7] = layerWidths[13];
			break;
		case 13:
			layerSpacingX[0] = layerWidths[0] + layerWidths[1];
			layerSpacingX[1] = layerWidths[2];
			layerSpacingX[2] = layerWidths[3];
			layerSpacingX[3] = 700;
			layerSpacingX[4] = layerWidths[11];
			layerSpacingX[5] = 620;
			layerSpacingX[6] = 282;
			layerSpacingX[13] = layerWidths[27];
			break;
		case 14:
			layerSpacingX[0] = layerWidths[0] + layerWidths[1];
			layerSpacingX[1] = 400;
			layerSpacingX[2] = layerWidths[7] + layerWidths[8];
			layerSpacingX[3] = 320;
			layerSpacingX[4] = layerWidths[14] + layerWidths[15];
			layerSpacingX[5] = 300;
			layerSpacingX[6] = layerWidths[21];
			layerSpacingX[7] = 230;
			layerSpacingX[8] = 500;
			layerSpacingX[9] = 300;
			layerSpacingX[10] = 400;
			layerSpacingX[11] = layerWidths[27];
			break;
		case 15:
			layerSpacingX[4] = layerWidths[13] + layerWidths[14] + layerWidths[15];
			layerSpacingX[5] = layerWidths[16];
			layerSpacingX[6] = layerWidths[17];
			layerSpacingX[7] = layerWidths[18] + layerWidths[19] + layerWidths[20] + layerWidths[21];
			layerSpacingX[10] = layerWidths[26];
			break;
		case 16:
			layerSpacingX[2] = layerWidths[2];
			layerSpacingX[3] = 312;
			layerSpacingX[4] = layerSpacingX[3];
			layerSpacingX[5] = layerWidths[5];
			layerSpacingX[6] = layerWidths[6];
			layerSpacingX[7] = 350;
			// Layers 8..12 are each a single image, scrolled by paintMovingLayer, and share image
			// 8's width as their spacing.
			layerSpacingX[8] = layerSpacingX[9] = layerSpacingX[10] = layerSpacingX[11] = layerSpacingX[12] = layerWidths[8];
			break;
		case 17:
			layerSpacingX[0] = layerWidths[0];
			layerSpacingX[1] = layerWidths[1];
			layerSpacingX[2] = layerWidths[2];
			layerSpacingX[3] = layerWidths[3];
			layerSpacingX[4] = 300;
			break;
		case 50:
			layerSpacingX[0] = 550;
			layerSpacingX[1] = layerWidths[3] + layerWidths[4] + layerWidths[5];
			layerSpacingX[2] = 900;
			layerSpacingX[3] = 310;
			layerSpacingX[4] = 300;
			layerSpacingX[5] = layerWidths[13] + layerWidths[14] + layerWidths[15];
			layerSpacingX[6] = 350;
			layerSpacingX[7] = 200;
			layerSpacingX[8] = layerWidths[18] + layerWidths[19];
			layerSpacingX[9] = 100;
			layerSpacingX[10] = 80;
			layerSpacingX[11] = layerWidths[22] + layerWidths[23];
		}

	}

	/**
	 * Sets each image's vertical offset from its layer's base y. Callers pass shift 0. Entries
	 * that subtract another image's height stack that image directly on the other, for example in
	 * scene 2, where image 8 sits one image-9 height above image 9. Entries left alone keep
	 * -shift.
	 */
	private static void setLayerOffsetsY(byte scene, int shift) {
		// Reset, since the array is reused and cases set only some entries.
		for (int n = 0; n < layerOffsetY.length; ++n) {
			layerOffsetY[n] = -shift;
		}

		switch (scene) {
		case 0:
			layerOffsetY[1] = -shift;
			// Image 2 is raised by image 1's height so that it sits on top of image 1.
			layerOffsetY[2] = layerOffsetY[1] - layerHeights[1];
			break;
		case 1:
			layerOffsetY[14] = -shift;
			layerOffsetY[13] = layerOffsetY[14] - 13;
			layerOffsetY[12] = layerOffsetY[14] - 20;
			break;
		case 2:
			layerOffsetY[9] = -shift;
			layerOffsetY[8] = layerOffsetY[9] - layerHeights[9];
			break;
		case 3:
			layerOffsetY[2] = -shift;
			layerOffsetY[3] = layerOffsetY[2];
			layerOffsetY[4] = layerOffsetY[2] - 36;
			layerOffsetY[5] = layerOffsetY[2] - layerHeights[2];
			break;
		case 6:
			layerOffsetY[2] = -shift;
			layerOffsetY[3] = layerOffsetY[2] - layerHeights[2];
			layerOffsetY[4] = layerOffsetY[2] - 21;
			layerOffsetY[5] = layerOffsetY[4] - layerHeights[4];
			layerOffsetY[6] = layerOffsetY[4] - layerHeights[4];
			layerOffsetY[7] = -shift;
			layerOffsetY[8] = layerOffsetY[7] + 4;
			layerOffsetY[9] = layerOffsetY[7];
			layerOffsetY[11] = -shift;
			layerOffsetY[12] = layerOffsetY[11] - layerHeights[11];
			layerOffsetY[13] = layerOffsetY[11] - 14;
			layerOffsetY[14] = layerOffsetY[13] - layerHeights[13];
			layerOffsetY[19] = -shift;
			layerOffsetY[20] = layerOffsetY[19] - 5;
			layerOffsetY[21] = -shift;
			layerOffsetY[22] = layerOffsetY[21] + 1;
			layerOffsetY[23] = layerOffsetY[21] + 1;
			layerOffsetY[25] = -shift;
			layerOffsetY[26] = layerOffsetY[25] - 5;
			layerOffsetY[27] = -shift;
			layerOffsetY[28] = layerOffsetY[27] + 1;
			layerOffsetY[29] = layerOffsetY[27];
			break;
		case 7:
			layerOffsetY[3] = -shift;
			layerOffsetY[4] = layerOffsetY[3] + 11;
			layerOffsetY[5] = layerOffsetY[3] + 17;
			layerOffsetY[6] = layerOffsetY[3] + 2;
			layerOffsetY[7] = layerOffsetY[3] - 3;
			layerOffsetY[8] = layerOffsetY[3] - 2;
			layerOffsetY[9] = layerOffsetY[3] - 7;
			layerOffsetY[11] = -shift;
			layerOffsetY[12] = layerOffsetY[11] + 4;
			layerOffsetY[13] = layerOffsetY[11];
			layerOffsetY[14] = layerOffsetY[11];
			layerOffsetY[15] = layerOffsetY[11];
			layerOffsetY[16] = layerOffsetY[11] - 4;
			layerOffsetY[18] = -shift;
			layerOffsetY[19] = layerOffsetY[18] - 3;
			layerOffsetY[20] = -shift;
			layerOffsetY[21] = layerOffsetY[20] + 9;
			layerOffsetY[22] = layerOffsetY[20] + 12;
			break;
		case 8:
			layerOffsetY[3] = -shift;
			layerOffsetY[4] = layerOffsetY[3] - layerHeights[3] / 2 + 1;
			layerOffsetY[5] = layerOffsetY[3] - layerHeights[3] / 2 + 24;
			layerOffsetY[6] = layerOffsetY[3] - 7;
			layerOffsetY[7] = layerOffsetY[3] - layerHeights[3] / 2;
			layerOffsetY[8] = layerOffsetY[7];
			layerOffsetY[16] = -shift;
			layerOffsetY[17] = layerOffsetY[16] - 5;
			break;
		case 9:
			layerOffsetY[0] = -shift;
			layerOffsetY[1] = layerOffsetY[0] - 26;
			layerOffsetY[2] = layerOffsetY[0] - 30;
			layerOffsetY[3] = layerOffsetY[0] + 7;
			layerOffsetY[4] = layerOffsetY[0] - 11;
			layerOffsetY[5] = layerOffsetY[0] - 28;
			layerOffsetY[9] = -shift;
			layerOffsetY[8] = layerOffsetY[9] - layerHeights[9];
			break;
		case 10:
			layerOffsetY[0] = -shift;
			layerOffsetY[1] = layerOffsetY[0];
			layerOffsetY[2] = layerOffsetY[0] - 15;
			layerOffsetY[3] = layerOffsetY[0];
			layerOffsetY[4] = layerOffsetY[0] - 5;
			layerOffsetY[5] = -shift;
			layerOffsetY[6] = layerOffsetY[5] - 24;
			layerOffsetY[7] = layerOffsetY[5] - 36;
			layerOffsetY[8] = layerOffsetY[5] + 5;
			layerOffsetY[9] = layerOffsetY[5] - 6;
			layerOffsetY[10] = -shift;
			layerOffsetY[11] = layerOffsetY[10];
			layerOffsetY[12] = layerOffsetY[10] + 6;
			layerOffsetY[13] = layerOffsetY[10] + 8;
			layerOffsetY[14] = layerOffsetY[10] - 8;
			layerOffsetY[15] = -shift;
			layerOffsetY[16] = layerOffsetY[15] - 6;
			layerOffsetY[17] = layerOffsetY[15] - 2;
			layerOffsetY[21] = -shift;
			layerOffsetY[20] = layerOffsetY[21] - layerHeights[21];
			layerOffsetY[22] = -shift;
			layerOffsetY[23] = layerOffsetY[22] - 12;
			layerOffsetY[24] = layerOffsetY[22] + 5;
			break;
		case 11:
			layerOffsetY[2] = -shift;
			layerOffsetY[1] = -shift;
			layerOffsetY[0] = -shift;
			layerOffsetY[3] = layerOffsetY[2] - layerHeights[2];
			layerOffsetY[4] = layerOffsetY[3] - layerHeights[3];
			layerOffsetY[5] = layerOffsetY[4] - layerHeights[4] + layerHeights[5];
			layerOffsetY[6] = layerOffsetY[4] - layerHeights[4] + layerHeights[6];
			layerOffsetY[9] = -shift;
			layerOffsetY[8] = -shift;
			layerOffsetY[7] = -shift;
			layerOffsetY[10] = layerOffsetY[8] - layerHeights[8];
			layerOffsetY[11] = layerOffsetY[10] - layerHeights[10];
			layerOffsetY[12] = layerOffsetY[11] - layerHeights[11] + layerHeights[12];
			layerOffsetY[13] = layerOffsetY[16] = -shift;
			layerOffsetY[15] = layerOffsetY[16] - layerHeights[16];
			layerOffsetY[14] = layerOffsetY[15] - layerHeights[15];
			layerOffsetY[17] = layerOffsetY[14] - layerHeights[14] + layerHeights[17];
			layerOffsetY[18] = layerOffsetY[21] = -shift;
			layerOffsetY[20] = layerOffsetY[21] - layerHeights[21];
			layerOffsetY[19] = layerOffsetY[20] - layerHeights[20];
			layerOffsetY[22] = layerOffsetY[19] - layerHeights[19] + layerHeights[22];
			break;
		case 13:
			layerOffsetY[4] = -shift;
			layerOffsetY[5] = layerOffsetY[4] - 2;
			layerOffsetY[6] = layerOffsetY[4] - 14;
			layerOffsetY[7] = layerOffsetY[4] - 14;
			layerOffsetY[8] = layerOffsetY[4] - 8;
			layerOffsetY[9] = layerOffsetY[4] - 11;
			layerOffsetY[10] = layerOffsetY[4] - 8;
			layerOffsetY[12] = -shift;
			layerOffsetY[13] = layerOffsetY[12];
			layerOffsetY[14] = layerOffsetY[12] - 6;
			layerOffsetY[15] = layerOffsetY[12] - 7;
			layerOffsetY[16] = layerOffsetY[12] - 3;
			layerOffsetY[17] = layerOffsetY[12] - 3;
			layerOffsetY[19] = -shift;
			layerOffsetY[20] = layerOffsetY[19] - 12;
			layerOffsetY[21] = -shift;
			layerOffsetY[22] = layerOffsetY[22] - 9;
			break;
		case 14:
			layerOffsetY[0] = layerOffsetY[1] = -shift;
			layerOffsetY[5] = layerOffsetY[0] - 205;
			layerOffsetY[6] = layerOffsetY[5] - layerHeights[5] + layerHeights[6];
			layerOffsetY[2] = -shift;
			layerOffsetY[3] = layerOffsetY[2] - layerHeights[2];
			layerOffsetY[4] = layerOffsetY[3] - layerHeights[3];
			layerOffsetY[7] = layerOffsetY[8] = -shift;
			layerOffsetY[12] = layerOffsetY[7] - 169;
			layerOffsetY[13] = layerOffsetY[12] - layerHeights[12] + layerHeights[13];
			layerOffsetY[9] = -shift;
			layerOffsetY[10] = layerOffsetY[9] - layerHeights[9];
			layerOffsetY[11] = layerOffsetY[10] - layerHeights[10];
			layerOffsetY[14] = layerOffsetY[15] = -shift;
			layerOffsetY[19] = layerOffsetY[14] - 169;
			layerOffsetY[20] = layerOffsetY[19] - layerHeights[19] + layerHeights[20];
			layerOffsetY[16] = -shift;
			layerOffsetY[17] = layerOffsetY[16] - layerHeights[16];
			layerOffsetY[18] = layerOffsetY[17] - layerHeights[17];
			layerOffsetY[22] = -shift;
			layerOffsetY[21] = layerOffsetY[22] - layerHeights[22];
			break;
		case 15:
			layerOffsetY[28] = -shift;
			layerOffsetY[3] = layerOffsetY[28] - layerHeights[28];
			layerOffsetY[2] = layerOffsetY[3] - layerHeights[3];
			layerOffsetY[1] = layerOffsetY[2] - 15;
			layerOffsetY[0] = layerOffsetY[2] - 8;
			layerOffsetY[29] = -shift;
			layerOffsetY[7] = layerOffsetY[29] - layerHeights[29];
			layerOffsetY[4] = layerOffsetY[5] = layerOffsetY[7] - layerHeights[7];
			layerOffsetY[6] = layerOffsetY[5] + 5;
			layerOffsetY[30] = -shift;
			layerOffsetY[9] = layerOffsetY[30] - layerHeights[30];
			layerOffsetY[8] = layerOffsetY[9] - layerHeights[9];
			layerOffsetY[27] = layerOffsetY[9] - 151;
			layerOffsetY[31] = -shift;
			layerOffsetY[11] = layerOffsetY[31] - layerHeights[31];
			layerOffsetY[10] = layerOffsetY[11] - layerHeights[11];
			layerOffsetY[12] = layerOffsetY[11] - 116;
			break;
		case 16:
			layerOffsetY[4] = layerOffsetY[3] - layerHeights[3];
			layerOffsetY[12] = -shift;
			layerOffsetY[11] = layerOffsetY[12] - layerHeights[12];
			layerOffsetY[10] = layerOffsetY[11] - layerHeights[11];
			layerOffsetY[9] = layerOffsetY[10] - layerHeights[10];
			layerOffsetY[8] = layerOffsetY[9] - layerHeights[9];
			break;
		case 17:
			layerOffsetY[4] = -shift;
			layerOffsetY[5] = layerOffsetY[4] - 37;
			layerOffsetY[6] = layerOffsetY[4] - 40;
			layerOffsetY[7] = layerOffsetY[4] - 32;
			layerOffsetY[8] = layerOffsetY[4] - 30;
			layerOffsetY[9] = layerOffsetY[4] - 40;
			layerOffsetY[10] = layerOffsetY[4] - 30;
			layerOffsetY[11] = layerOffsetY[4] - 60;
			layerOffsetY[12] = layerOffsetY[4] - 60;
			break;
		case 50:
			layerOffsetY[2] = -shift;
			layerOffsetY[1] = layerOffsetY[2] - layerHeights[2];
			layerOffsetY[0] = layerOffsetY[1] + 7;
			layerOffsetY[3] = layerOffsetY[4] = layerOffsetY[5] = -shift;
			layerOffsetY[8] = -shift;
			layerOffsetY[7] = layerOffsetY[8] - layerHeights[8] + 22;
			layerOffsetY[6] = layerOffsetY[8] - layerHeights[8];
			layerOffsetY[9] = -shift;
			layerOffsetY[12] = -shift;
			layerOffsetY[11] = layerOffsetY[12] - layerHeights[12] + 10;
			layerOffsetY[10] = layerOffsetY[12] - layerHeights[12];
			layerOffsetY[13] = layerOffsetY[14] = layerOffsetY[15] = -shift;
			layerOffsetY[16] = -shift;
			layerOffsetY[17] = -shift;
			layerOffsetY[18] = layerOffsetY[19] = -shift;
			layerOffsetY[20] = -shift;
			layerOffsetY[21] = -shift;
			layerOffsetY[22] = layerOffsetY[23] = -shift;
		}

	}

	// Draws a layer whose image is a vertical strip of animation frames, advanced by tickCount.
	public static void paintLayerTiled(Graphics g, int layer, int frames, int frameDelay, int parallax, int fixedX, int fixedY,
			boolean fillDown) {
		try {
			int cameraX = GameScreen.camera.x;
			// Vertical parallax for this call, at most 20 px; see computeParallaxOffset.
			int offsetY = computeParallaxOffset(parallax);

			// Images are visited from the highest index down, so within a layer the lower-indexed
			// images are drawn last and end up on top.
			for (int n = layerIds.length - 1; n >= 0; --n) {
				if (layerIds[n] == layer) {
					int x;
					// With fixedX set, a single copy is drawn at fixedX. The local x then holds
					// the y, fixedY minus the vertical parallax, and no horizontal scrolling is
					// applied.
					if (fixedX != 0) {
						x = fixedY - offsetY;
						if (GameScreen.isNearPlayer(fixedX, x, layerImages[n].data.getWidth(), layerImages[n].data.getHeight())) {
							// The source y selects frame (tickCount / frameDelay) % frames of the
							// vertical strip. Example: frames 2, frameDelay 14 and tickCount 15
							// give frame 1, starting at layerHeights / 2.
							g.drawRegion(layerImages[n], 0, tickCount / frameDelay % frames * layerHeights[n] / frames, layerWidths[n],
									layerHeights[n] / frames, 0, fixedX, x, 36);
						}
					} else {
						// Copies start at startX minus the camera parallax and repeat every
						// layerSpacingX until bounds.right. Example: camera.x 320, shift 3, startX
						// 0, spacing 300 and right 960 give copies at -40, 260, 560 and 860.
						for (int baseX =
								 -(parallaxShifts[layer] > 0 ? cameraX >> parallaxShifts[layer] : 0) + layerStartX[layer]; baseX < GameManager.bounds.right; baseX +=
								 layerSpacingX[layer]) {
							x = baseX + layerOffsetX[n];
							int y = layerBaseY[layer] + layerOffsetY[n] - offsetY;
							// A positive fixedY replaces the layer's base y, keeping the image's
							// own offset and the vertical parallax.
							if (fixedY > 0) {
								y = layerOffsetY[n] + fixedY - offsetY;
							}

							if (fillDown) {
								// Enough frame-height rows to reach past the bottom. Example:
								// bottom 480, y 400, height 40 and 2 frames give (480 − 400 + 40)
								// / 20 + 1 = 7 rows.
								int repeats = (GameManager.bounds.bottom - y + layerHeights[n]) / (layerHeights[n] / frames) + 1;
								if (repeats < 1) {
									repeats = 1;
								}

								for (int row = 0; row < repeats; ++row) {
									if (GameScreen.isNearPlayer(x, y, layerImages[n].data.getWidth(), layerImages[n].data.getHeight())) {
										g.drawRegion(layerImages[n], 0, tickCount / frameDelay % frames * layerHeights[n] / frames, layerWidths[n],
												layerHeights[n] / frames, 0, x, y + layerHeights[n] / frames * row, 36);
									}
								}
							} else if (GameScreen.isNearPlayer(x, y, layerImages[n].data.getWidth(), layerImages[n].data.getHeight())) {
								g.drawRegion(layerImages[n], 0, tickCount / frameDelay % frames * layerHeights[n] / frames, layerWidths[n],
										layerHeights[n] / frames, 0, x, y, 36);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.write("Err paintBgLayer_new:" + e.toString());
		}

	}

	// Like paintLayerTiled, but the animation runs once every triggerInterval ticks and then stops.
	public static void paintLayerAnimated(Graphics g, int layer, int frames, int triggerInterval, int frameHold, int parallax,
			int fixedX, int fixedY, int shiftY, boolean fillDown) {
		try {
			// Every triggerInterval ticks the run restarts from frame 0. The animation state is
			// shared by all calls, so each call in a tick advances it.
			if (tickCount % triggerInterval == 0) {
				animating = true;
				animFrame = 0;
			}

			if (animating) {
				++animFrame;
				// The run lasts 4·frameHold·frames − 1 calls, and the frame shown is animFrame / 4
				// % frames. Example: 3 frames and frameHold 10 end at 119, cycling the frames
				// about 10 times.
				if (animFrame >= 4 * frameHold * frames - 1) {
					animFrame = 0;
					animating = false;
				}
			}

			int cameraX = GameScreen.camera.x;
			int offsetY = computeParallaxOffset(parallax);

			for (int n = layerIds.length - 1; n >= 0; --n) {
				if (layerIds[n] == layer) {
					int x;
					if (fixedX != 0) {
						x = fixedY - offsetY;
						if (GameScreen.isNearPlayer(fixedX, x, layerImages[n].data.getWidth(), layerImages[n].data.getHeight())) {
							// While not animating, animFrame is 0, so the first frame of the strip
							// is shown.
							g.drawRegion(layerImages[n], 0, animFrame / 4 % frames * layerHeights[n] / frames, layerWidths[n],
									layerHeights[n] / frames, 0, fixedX, x, 36);
						}
					} else {
						for (int baseX =
								 -(parallaxShifts[layer] > 0 ? cameraX >> parallaxShifts[layer] : 0) + layerStartX[layer]; baseX < GameManager.bounds.right; baseX +=
								 layerSpacingX[layer]) {
							x = baseX + layerOffsetX[n];
							int y = layerBaseY[layer] + layerOffsetY[n] - offsetY - shiftY;
							// A fixedY other than 0 and -1 is made positive and replaces the base
							// y. Because fixedY itself is overwritten, later copies use the same
							// value.
							if (fixedY != -1 && fixedY != 0) {
								fixedY = MathUtil.abs(fixedY);
								y = layerOffsetY[n] + fixedY - offsetY - shiftY;
							}

							if (fillDown) {
								int repeats = (GameManager.bounds.bottom - y + layerHeights[n]) / (layerHeights[n] / frames) + 1;
								if (repeats < 1) {
									repeats = 1;
								}

								for (int row = 0; row < repeats; ++row) {
									if (GameScreen.isNearPlayer(x, y, layerImages[n].data.getWidth(), layerImages[n].data.getHeight())) {
										g.drawRegion(layerImages[n], 0, animFrame / 4 % frames * layerHeights[n] / frames, layerWidths[n],
												layerHeights[n] / frames, 0, x, y + layerHeights[n] / frames * row, 36);
									}
								}
							} else if (GameScreen.isNearPlayer(x, y, layerImages[n].data.getWidth(), layerImages[n].data.getHeight())) {
								g.drawRegion(layerImages[n], 0, animFrame / 4 % frames * layerHeights[n] / frames, layerWidths[n],
										layerHeights[n] / frames, 0, x, y, 36);
							}
						}
					}
				}
			}
			return;
		} catch (Exception e) {
			Log.write("Err paintBgLayer_new:" + e.toString());
		}

	}

	/**
	 * For each moving layer id, creates enough copies of each of its images to span bounds.right
	 * plus one, starting at the layer's start x plus the image offset and spaced by the layer
	 * spacing. Offsets and spacing must already be computed. When movingLayerIds is null,
	 * movingLayers is left as it was.
	 */
	public static void initMovingLayers() {
		// Only scenes 12 and 16 set movingLayerIds after releaseLayers nulls it.
		if (movingLayerIds != null) {
			movingLayers = new ObjectList[movingLayerIds.length];

			for (int n = 0; n < movingLayerIds.length; ++n) {
				movingLayers[n] = new ObjectList();

				for (int index = 0; index < layerIds.length; ++index) {
					if (layerIds[index] == movingLayerIds[n]) {
						// Example: right 960 and spacing 300 give 960 / 300 + 1 = 4 copies with a
						// wrap width of 1200; a spacing of 0 would throw here.
						int count = GameManager.bounds.right / layerSpacingX[movingLayerIds[n]] + 1;
						int wrapWidth = count * layerSpacingX[movingLayerIds[n]];

						for (int copy = 0; copy < count; ++copy) {
							LightningEffect tile = new LightningEffect();
							// Pixels moved per step, taken from movingLayerSpeeds for this layer.
							tile.stepRate = movingLayerSpeeds[n];
							tile.x = layerStartX[movingLayerIds[n]] + layerOffsetX[index]
									+ layerSpacingX[movingLayerIds[n]] * copy;
							tile.y = layerBaseY[movingLayerIds[n]] + layerOffsetY[index];
							tile.type = index;
							// The distance a copy jumps right once it leaves the left edge, which
							// keeps the copies evenly spaced.
							tile.wrapWidth = wrapWidth;
							tile.group = movingLayerIds[n];
							movingLayers[n].add(tile);
						}
					}
				}
			}

		}
	}

	/**
	 * Draws and advances every tile of moving layer id layer. Movement happens here, so tiles move
	 * only while this is called. stepDelay sets how often a tile steps, and anchorMode -1 draws
	 * with anchor 0 instead of 36. movingLayers must have been built by initMovingLayers; a null
	 * array is logged.
	 */
	public static void paintMovingLayer(Graphics g, int layer, int parallax, int anchorMode, int stepDelay) {
		try {
			int cameraX = GameScreen.camera.x;
			int offsetY = computeParallaxOffset(parallax);

			for (int n = 0; n < movingLayers.length; ++n) {
				if (movingLayers[n] != null) {
					for (int index = 0; index < movingLayers[n].size(); ++index) {
						LightningEffect tile = (LightningEffect) movingLayers[n].get(index);
						if (tile.group == layer) {
							// age counts 0..100 and then wraps.
							++tile.age;
							if (tile.age > 100) {
								tile.age = 0;
							}

							// With stepDelay 40, a tile moves on ages 0, 40 and 80, that is 3
							// steps of stepRate px per 101 calls; stepDelay 1 moves it on every
							// call.
							if (tile.age % stepDelay == 0) {
								tile.x -= tile.stepRate;
							}

							// The camera parallax is added to the tile's own x here, whereas the
							// static painters subtract it from their base x.
							int x = tile.x + (parallaxShifts[tile.group] > 0 ? cameraX >> parallaxShifts[tile.group] : 0);
							int y = tile.y - offsetY;
							int anchor = 36;
							// -1 selects anchor 0; any other value keeps 36.
							if (anchorMode == -1) {
								anchor = 0;
							}

							if (GameScreen.isNearPlayer(x, y, layerImages[tile.type].data.getWidth(), layerImages[tile.type].data.getHeight())) {
								g.drawImage(layerImages[tile.type], x, y, anchor);
							}

							// Once the tile's right edge is left of 0, it jumps wrapWidth to the
							// right. Example: 4 copies 300 apart jump 1200 px, landing behind the
							// last copy.
							if (layerWidths[tile.type] + x < 0) {
								tile.x += tile.wrapWidth;
							}
						}
					}
				}
			}

		} catch (Exception e) {
			Log.write("Err paintBgLayer_move:" + e.toString());
		}
	}

	/**
	 * Like paintLayerSimple, but every y is raised by shiftY. Scene 3 uses this to draw the same
	 * layer once per 122 px row.
	 */
	public static void paintLayerLoopY(Graphics g, int layer, int parallax, int fixedY, int shiftY) {
		try {
			int cameraX = GameScreen.camera.x;
			int offsetY = computeParallaxOffset(parallax);

			for (int n = layerIds.length - 1; n >= 0; --n) {
				if (layerIds[n] == layer) {
					for (int baseX =
							 -(parallaxShifts[layer] > 0 ? cameraX >> parallaxShifts[layer] : 0) + layerStartX[layer]; baseX < GameManager.bounds.right; baseX +=
							 layerSpacingX[layer]) {
						int x = baseX + layerOffsetX[n];
						// fixedY 0 or -1 keeps the layer's base y; -1 also switches to anchor 0.
						int y = layerBaseY[layer] + layerOffsetY[n] - offsetY - shiftY;
						if (fixedY != -1 && fixedY != 0) {
							fixedY = MathUtil.abs(fixedY);
							y = layerOffsetY[n] + fixedY - offsetY - shiftY;
						}

						int anchor = 36;
						if (fixedY == -1) {
							anchor = 0;
						}

						if (GameScreen.isNearPlayer(x, y, layerImages[n].data.getWidth(), layerImages[n].data.getHeight())) {
							g.drawImage(layerImages[n], x, y, anchor);
						}
					}
				}
			}
			return;
		} catch (Exception e) {
			Log.write("Err paintBgLayer_loopY:" + e.toString());
		}
	}

	/**
	 * Draws every image of layer id layer as horizontally repeated copies, using the layer's
	 * start, spacing, base y and the image's offsets. fixedY 0 uses the layer base with anchor 36,
	 * -1 uses the layer base with anchor 0, and any other value uses its absolute value as the
	 * base y.
	 */
	public static void paintLayerSimple(Graphics g, int layer, int parallax, int fixedY) {
		try {
			int cameraX = GameScreen.camera.x;
			int offsetY = computeParallaxOffset(parallax);

			// Descending image order, so lower indexes of the same layer are drawn on top.
			for (int n = layerIds.length - 1; n >= 0; --n) {
				if (layerIds[n] == layer) {
					for (int baseX =
							 -(parallaxShifts[layer] > 0 ? cameraX >> parallaxShifts[layer] : 0) + layerStartX[layer]; baseX < GameManager.bounds.right; baseX +=
							 layerSpacingX[layer]) {
						int x = baseX + layerOffsetX[n];
						int y = layerBaseY[layer] + layerOffsetY[n] - offsetY;
						// fixedY is overwritten with its absolute value, so every later copy takes
						// this branch with the same value.
						if (fixedY != -1 && fixedY != 0) {
							fixedY = MathUtil.abs(fixedY);
							y = layerOffsetY[n] + fixedY - offsetY;
						}

						int anchor = 36;
						if (fixedY == -1) {
							anchor = 0;
						}

						if (GameScreen.isNearPlayer(x, y, layerImages[n].data.getWidth(), layerImages[n].data.getHeight())) {
							g.drawImage(layerImages[n], x, y, anchor);
						}
					}
				}
			}

			return;
		} catch (Exception e) {
			Log.write("Err paintBgLayer_new:" + e.toString());
		}
	}

	/**
	 * Like paintLayerSimple, but stacks each copy downward in rows of the image's height until
	 * fillHeight is covered.
	 */
	public static void paintLayerFill(Graphics g, int layer, int parallax, int fixedY, int fillHeight) {
		try {
			int cameraX = GameScreen.camera.x;
			int offsetY = computeParallaxOffset(parallax);

			for (int n = layerIds.length - 1; n >= 0; --n) {
				if (layerIds[n] == layer) {
					// Rounds up. Example: fillHeight 130 and height 40 give 4 rows; a height of 0
					// throws and is logged.
					int rows = fillHeight % layerHeights[n] == 0 ? fillHeight / layerHeights[n] : fillHeight / layerHeights[n] + 1;

					for (int baseX =
							 -(parallaxShifts[layer] > 0 ? cameraX >> parallaxShifts[layer] : 0) + layerStartX[layer]; baseX < GameManager.bounds.right; baseX +=
							 layerSpacingX[layer]) {
						int x = baseX + layerOffsetX[n];
						int y = layerBaseY[layer] + layerOffsetY[n] - offsetY;
						if (fixedY != -1 && fixedY != 0) {
							fixedY = MathUtil.abs(fixedY);
							y = layerOffsetY[n] + fixedY - offsetY;
						}

						int anchor = 36;
						if (fixedY == -1) {
							anchor = 0;
						}

						for (int row = 0; row < rows; ++row) {
							int rowY = layerHeights[n] * row + y;
							if (GameScreen.isNearPlayer(x, rowY, layerImages[n].data.getWidth(), layerImages[n].data.getHeight())) {
								g.drawImage(layerImages[n], x, rowY, anchor);
							}
						}
					}
				}
			}

			return;
		} catch (Exception e) {
			Log.write("Err paintBgLayer_fill:" + e.toString());
		}
	}

	/**
	 * Tiles image index (not a layer id) over a width by height area from (x, y), rounding the
	 * column and row counts up to at least 1 each. Example: width 280 over 64 px images gives 5
	 * columns, and height 10 over 16 px images gives 1 row. anchorMode -1 draws with anchor 0,
	 * otherwise with 36.
	 */
	public static void paintLayerFillImage(Graphics g, int index, int x, int y, int width, int height, int flags, int parallax, int anchorMode) {
		try {
			int cameraX = GameScreen.camera.x;
			int offsetY = computeParallaxOffset(parallax);
			int columns;
			// Image width 0 throws here and is logged.
			if (width % layerWidths[index] == 0) {
				columns = width / layerWidths[index];
			} else {
				columns = width / layerWidths[index] + 1;
			}

			int rows;
			if (height % layerHeights[index] == 0) {
				rows = height / layerHeights[index];
			} else {
				rows = height / layerHeights[index] + 1;
			}

			// A zero or negative area still draws one tile.
			int columnCount = columns < 1 ? 1 : columns;
			int rowCount = rows < 1 ? 1 : rows;
			int anchor = anchorMode == -1 ? 0 : 36;

			for (int row = 0; row < rowCount; ++row) {
				int tileY = layerHeights[index] * row + y - offsetY;

				for (int column = 0; column < columnCount; ++column) {
					int tileX = layerWidths[index] * column + x - offsetY;
					if (GameScreen.isNearPlayer(tileX, tileY, layerWidths[index], layerHeights[index])) {
						g.drawImage(layerImages[index], tileX, tileY, anchor);
					}
				}
			}

			return;
		} catch (Exception e) {
			Log.write("Err paintBgLayer_fill_with_img:" + e.toString());
		}
	}

	/**
	 * Draws each image of layer id layer once at screen x plus its own x offset, with no
	 * horizontal camera scroll, passing transform to drawRegion. Scene 10 draws layer 5 twice this
	 * way, the second copy with transform 2, placed layerWidths[18] further right.
	 */
	public static void paintLayerHardX(Graphics g, int layer, int parallax, int x, int transform) {
		try {
			int offsetY = computeParallaxOffset(parallax);

			for (int n = layerIds.length - 1; n >= 0; --n) {
				if (layerIds[n] == layer) {
					int tileX = x + layerOffsetX[n];
					int tileY = layerBaseY[layer] + layerOffsetY[n] - offsetY;
					if (GameScreen.isNearPlayer(tileX, tileY, layerImages[n].data.getWidth(), layerImages[n].data.getHeight())) {
						// The whole image is drawn as one region with the given transform.
						g.drawRegion(layerImages[n], 0, 0, layerWidths[n], layerHeights[n], transform, tileX, tileY, 36);
					}
				}
			}

		} catch (Exception e) {
			Log.write("Err paintBgLayer_Hard_X:" + e.toString());
		}
	}

	/**
	 * Fills the view with skyColors[0] down to bounds.bottom, then fills with skyColors[1] from
	 * the horizon line down.
	 */
	public static void paintSkyLine(Graphics g, int parallax) {
		try {
			int offsetY = computeParallaxOffset(parallax);
			int cameraX = GameScreen.camera.x;
			// Example: horizonY 268, camera.y 64 and shift 5 give an offset of 2, so the line is
			// at 266.
			int lineY = horizonY - offsetY;
			if (GameScreen.isNearPlayer(cameraX, 0, GameManager.screenWidth, GameManager.bounds.bottom)) {
				g.setColor(skyColors[0]);
				g.fillRect(cameraX, 0, GameManager.screenWidth, GameManager.bounds.bottom);
			}

			if (GameScreen.isNearPlayer(cameraX, lineY, GameManager.screenWidth, GameManager.screenHeight)) {
				g.setColor(skyColors[1]);
				g.fillRect(cameraX, lineY, GameManager.screenWidth, GameManager.screenHeight);
			}

		} catch (Exception e) {
			Log.write("Err paintSkyLine:" + e.toString());
		}
	}

	/**
	 * Draws every light sprite as its head image (light.type) plus a chain of segment images
	 * (light.type + 1). Mode 0 chains downward to bounds.bottom with vertical parallax; mode 1
	 * chains upward toward camera.y without it. light.group is reused to hold the segment count,
	 * and type + 1 must be below tilesPerRow.
	 */
	public static void paintLightLayer(Graphics g, int mode, int parallax) {
		try {
			int offsetY = computeParallaxOffset(parallax);

			for (int n = 0; n < lightLayer.size(); ++n) {
				LightningEffect light = (LightningEffect) lightLayer.get(n);
				// Mode 0: segments run down from under the head.
				if (mode == 0) {
					// Example: y 318, bottom 480 and segment height 40 give 162 / 40 + 1 = 5
					// segments.
					light.group = MathUtil.abs(light.y - GameManager.bounds.bottom) / layerHeights[light.type + 1] + 1;
					if (light.group < 1) {
						light.group = 1;
					}

					for (int step = 0; step < light.group; ++step) {
						// Each step moves layerOffsetX[type + 1] px right. In scene 0 that is 5 px
						// per segment, with the first segment shifted by the head's offset of 10.
						int x = light.x + layerOffsetX[light.type] + layerOffsetX[light.type + 1] * step;
						// Segments start at the head's bottom minus 3 px, so they overlap it
						// slightly, and then stack one segment height apart.
						int y = light.y + layerHeights[light.type] + layerHeights[light.type + 1] * step - 3 - offsetY;
						if (GameScreen.isNearPlayer(x, y, layerImages[light.type + 1].data.getWidth(),
								layerImages[light.type + 1].data.getHeight())) {
							g.drawImage(layerImages[light.type + 1], x, y, 0);
						}
					}

					if (GameScreen.isNearPlayer(light.x, light.y - offsetY, layerImages[light.type].data.getWidth(),
							layerImages[light.type].data.getHeight())) {
						g.drawImage(layerImages[light.type], light.x, light.y - offsetY, 0);
					}
				} else if (mode == 1) {
					light.group = MathUtil.abs(light.y - GameScreen.camera.y) / layerHeights[light.type + 1] + 1;
					if (light.group < 1) {
						light.group = 1;
					}

					for (int step = 0; step < light.group; ++step) {
						// Step 0 is already one offset to the left, unlike mode 0.
						int x = light.x - (step + 1) * layerOffsetX[light.type + 1];
						int y = light.y - layerHeights[light.type + 1] * step;
						if (GameScreen.isNearPlayer(x, y, layerImages[light.type + 1].data.getWidth(),
								layerImages[light.type + 1].data.getHeight())) {
							g.drawImage(layerImages[light.type + 1], x, y, 36);
						}
					}

					if (GameScreen.isNearPlayer(light.x, light.y, layerImages[light.type].data.getWidth(),
							layerImages[light.type].data.getHeight())) {
						g.drawImage(layerImages[light.type], light.x, light.y, 0);
					}
				}
			}

		} catch (Exception e) {
			Log.write("Err paintLight:" + e.toString());
		}
	}

	/**
	 * Moves and draws every cloud. The cloud's type is a layer id, and all images of that layer
	 * are drawn with their own offsets at the cloud's position plus camera.x >> shift. A cloud
	 * that has scrolled off the left is sent back to bounds.right.
	 */
	public static void paintCloudLayer(Graphics g, int layer, int shift, int parallax) {
		try {
			int cameraX = GameScreen.camera.x;
			int offsetY = computeParallaxOffset(parallax);

			for (int n = 0; n < cloudLayer.size(); ++n) {
				LightningEffect cloud = (LightningEffect) cloudLayer.get(n);
				// Uses GameManager.frameCounter, not tickCount, so the cloud speed follows the
				// game's frame clock.
				if (GameManager.frameCounter % cloud.stepRate == 0) {
					--cloud.x;
				}

				// A shift of 0 leaves the cloud unaffected by camera x.
				int x = cloud.x + (shift > 0 ? cameraX >> shift : 0);
				int y = cloud.y - offsetY;

				// Descending index, so the layer's lower-indexed images end up on top.
				for (int index = layerIds.length - 1; index >= 0; --index) {
					if (layerIds[index] == cloud.type && GameScreen.isNearPlayer(x + layerOffsetX[index], y + layerOffsetY[index],
							layerWidths[index], layerHeights[index])) {
						g.drawImage(layerImages[index], x + layerOffsetX[index], y + layerOffsetY[index], 36);
					}
				}

				// The test uses the width stored at the cloud's type index.
				if (layerWidths[cloud.type] + x < 0) {
					cloud.x = GameManager.bounds.right;
				}
			}

		} catch (Exception e) {
			Log.write("Err paintCloud_Layer:");
			e.printStackTrace();
		}
	}

	/**
	 * Layers drawn over the play area, only for scenes that have them, and none in debug mode.
	 * Scene 14 skips them when bounds.nodeId is 25.
	 */
	public static void paintSceneFront(Graphics g) {
		if (!staticScene) {
			switch (sceneId) {
			case 5:
				paintLayerSimple(g, 0, 0, 0);
				// Layer 11's base is skyEdgeY + 22, so the height is bottom − skyEdgeY =
				// 3·tileSize, for example 72 px with tileSize 24.
				paintLayerFill(g, 11, 0, 0, GameManager.bounds.bottom - layerBaseY[11] + 22);
				break;
			case 7:
				paintLayerSimple(g, 9, 1, 0);
				break;
			case 10:
				paintLayerSimple(g, 0, 0, 0);
				break;
			case 12:
				paintGroundBand(g, 0, 5, false);
				paintMovingLayer(g, 0, 5, 0, 1);
				break;
			case 14:
				if (GameManager.bounds.nodeId != 25) {
					paintGroundBand(g, 3, 0, false);
					paintLayerTiled(g, 11, 2, 14, 0, 0, 0, false);
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Advances the per-frame state: tickCount, the effect groups (unless in debug mode) and scene
	 * 12's flashes.
	 */
	public static void updateScene() {
		++tickCount;
		// The wrap makes tiled frames and the animated-layer trigger restart at tick 0, where
		// tickCount % triggerInterval is 0.
		if (tickCount > 2000) {
			tickCount = 0;
		}

		// Effects are not updated in debug mode, matching their not being drawn there.
		if (!staticScene) {
			TeleportGroup.uiGroup.updateAll();
			TeleportGroup.debugGroup.updateAll();
		}

		// Only scene 12 has flashes; falling into the empty default does nothing.
		switch (sceneId) {
		case 12:
			updateFlash(5);
		default:
		}
	}

	/**
	 * Runs flash bursts. After nextEventTime passes, each call plays part of a flash until
	 * flashRemaining reaches 0. The next call then schedules a new burst 2000–5000 ms ahead with
	 * at least 3 flashes. Nothing happens while waiting.
	 */
	public static void updateFlash(int maxFlashes) {
		// True once the current time is past nextEventTime; with the initial 0, the first call
		// goes straight to scheduling.
		if (GameManager.lastTimeMillis - nextEventTime > 0L) {
			// Each flash is on for the calls where flashFrame reaches 1 to 4, ends on the call
			// where it reaches 5, and the next flash starts on the call after.
			if (flashRemaining > 0) {
				++flashFrame;
				if (flashFrame < 5) {
					flashOn = true;
				} else {
					flashOn = false;
					flashFrame = 0;
					--flashRemaining;
				}
			} else {
				// The burst starts only after this delay, because the outer test stays false until
				// then.
				nextEventTime = GameManager.lastTimeMillis + (long) MathUtil.randomInRange(2000, 5000);
				// Counts below 3, including the initial -1 state, are raised to 3.
				flashRemaining = (short) MathUtil.randomInt(maxFlashes);
				if (flashRemaining < 3) {
					flashRemaining = 3;
				}

				flashFrame = 0;
			}

		}
	}

	/**
	 * Covers exactly the visible view, starting at the camera origin.
	 */
	public static void paintSkyFill(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(GameScreen.camera.x, GameScreen.camera.y, GameManager.screenWidth, GameManager.screenHeight);
	}

	/**
	 * Draws everything behind the play area. It first fills skyColor, with a flash overlay when
	 * one is on. Then, if drawing is enabled and not in debug mode, it paints the scene's layers
	 * from farthest to nearest. Each scene calls the painters in its own order, and effect groups
	 * are drawn at chosen depths between them. With drawing disabled, it draws a flat fill and
	 * counts toward re-enabling.
	 */
	public static void paintSceneBack(Graphics g) {
		// Scenes with skyColor -1 get neither the base fill nor the flash overlay.
		if (skyColor != -1) {
			g.setColor(skyColor);
			g.fillRect(GameScreen.camera.x, GameScreen.camera.y, GameManager.screenWidth, GameManager.screenHeight);
			// The flash replaces the sky colour over the whole view; the layers are then drawn on
			// top.
			if (flashOn) {
				paintSkyFill(g, clearColor);
			}
		}

		// Turned off at the start of loadScene and back on at its end.
		if (blinkOn) {
			if (!staticScene) {
				switch (sceneId) {
				// Farther layers use larger vertical shifts (5, then 4, then 3), so the near
				// ground moves more with the camera. Each band fill is drawn before the layers
				// that stand on it.
				case 0:
					paintSkyLine(g, 5);
					paintLayerSimple(g, 7, 5, 0);
					paintSceneImage(g, 5, 0);
					paintLightLayer(g, 0, 2);
					paintCloudLayer(g, 1, 5, 5);
					paintGroundBand(g, 3, 5, false);
					paintLayerSimple(g, 5, 5, 0);
					paintLayerSimple(g, 6, 5, 0);
					// Scene effects are drawn at this depth, behind the nearer bands and layers
					// painted after this call.
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					paintGroundBand(g, 2, 5, false);
					paintLayerSimple(g, 4, 5, 0);
					paintGroundBand(g, 1, 4, false);
					paintLayerSimple(g, 3, 4, 0);
					paintLayerSimple(g, 2, 4, 0);
					paintGroundBand(g, 0, 3, false);
					paintLayerSimple(g, 0, 3, 0);
					paintLayerSimple(g, 1, 3, 0);
					break;
				case 12:
					paintGroundBand(g, 4, 4, true);
					paintMovingLayer(g, 7, 1, -1, 40);
					paintMovingLayer(g, 6, 2, -1, 20);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					paintMovingLayer(g, 5, 3, -1, 2);
					paintMovingLayer(g, 4, 4, -1, 1);
					paintGroundBand(g, 3, 3, false);
					paintMovingLayer(g, 3, 3, 0, 30);
					paintGroundBand(g, 2, 2, false);
					paintMovingLayer(g, 2, 2, 0, 20);
					paintGroundBand(g, 1, 1, false);
					paintMovingLayer(g, 1, 1, 0, 2);
					break;
				case 11:
					paintGroundBand(g, 3, 4, true);
					paintLayerSimple(g, 3, 4, 0);
					paintGroundBand(g, 2, 3, true);
					paintLayerSimple(g, 2, 3, 0);
					paintGroundBand(g, 1, 2, true);
					paintLayerSimple(g, 1, 2, 0);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					paintGroundBand(g, 0, 1, true);
					paintLayerSimple(g, 0, 1, 0);
					break;
				case 10:
					paintSkyLine(g, 5);
					paintLayerSimple(g, 7, 5, 0);
					paintCloudLayer(g, 0, 5, 5);
					paintLayerSimple(g, 6, 0, 0);
					// The second copy starts where image 18 ends and uses transform 2.
					paintLayerHardX(g, 5, 0, 675, 0);
					paintLayerHardX(g, 5, 0, 675 + layerWidths[18], 2);
					paintLayerSimple(g, 4, 0, 0);
					paintLayerSimple(g, 3, 0, 0);
					paintLayerSimple(g, 2, 0, 0);
					paintLayerSimple(g, 1, 0, 0);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					break;
				case 9:
					paintSkyLine(g, 5);
					paintLayerSimple(g, 2, 5, 0);
					paintLightLayer(g, 1, 2);
					paintLayerSimple(g, 1, 5, 0);
					paintLayerSimple(g, 0, 5, 0);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					break;
				case 8:
					paintSkyLine(g, 5);
					paintLayerSimple(g, 7, 5, 0);
					paintCloudLayer(g, 0, 5, 5);
					paintLightLayer(g, 0, 2);
					paintGroundBand(g, 3, 5, false);
					paintGroundBand(g, 2, 4, false);
					paintGroundBand(g, 1, 3, false);
					paintLayerSimple(g, 6, 5, 0);
					paintLayerTiled(g, 5, 2, 17, 4, 0, 0, false);
					paintLayerSimple(g, 4, 4, 0);
					paintLayerTiled(g, 3, 2, 15, 3, 0, 0, false);
					paintLayerSimple(g, 2, 3, 0);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					paintGroundBand(g, 0, 2, false);
					paintLayerTiled(g, 1, 2, 10, 2, 0, 0, false);
					paintLayerSimple(g, 0, 2, 0);
					break;
				case 7:
					paintSkyLine(g, 5);
					paintLayerSimple(g, 10, 4, 0);
					paintSceneImage(g, 2, 5);
					paintCloudLayer(g, 0, 5, 5);
					paintGroundBand(g, 3, 4, false);
					paintLayerTiled(g, 7, 2, 25, 4, 0, 0, false);
					paintLayerTiled(g, 8, 2, 15, 4, 0, 0, false);
					paintGroundBand(g, 2, 3, false);
					paintLayerTiled(g, 4, 2, 20, 3, 0, 0, false);
					paintLayerTiled(g, 5, 2, 13, 3, 0, 0, false);
					paintLayerSimple(g, 6, 3, 0);
					paintGroundBand(g, 1, 2, false);
					paintLayerTiled(g, 1, 2, 15, 2, 0, 0, false);
					paintLayerTiled(g, 3, 2, 10, 2, 0, 0, false);
					paintLayerSimple(g, 2, 2, 0);
					paintGroundBand(g, 0, 1, false);
					paintLayerSimple(g, 0, 1, 0);
					break;
				case 6:
					paintSkyLine(g, 5);
					paintLayerSimple(g, 13, 5, 0);
					paintSceneImage(g, 2, 5);
					paintCloudLayer(g, 0, 5, 5);
					paintGroundBand(g, 4, 4, false);
					paintLayerSimple(g, 12, 4, 0);
					paintLayerSimple(g, 11, 4, 0);
					paintLayerTiled(g, 10, 2, 25, 4, 0, 0, false);
					// uiGroup is rendered twice in this scene, with arguments 1 and 0, once behind
					// band 3 and once behind band 0.
					TeleportGroup.uiGroup.renderLayer(g, (byte) 1);
					paintGroundBand(g, 3, 3, false);
					paintLayerSimple(g, 9, 3, 0);
					paintLayerSimple(g, 8, 3, 0);
					paintGroundBand(g, 2, 2, false);
					paintLayerTiled(g, 7, 2, 20, 3, 0, 0, false);
					paintLayerSimple(g, 6, 2, 0);
					paintLayerSimple(g, 5, 2, 0);
					paintLayerTiled(g, 4, 2, 15, 2, 0, 0, false);
					paintGroundBand(g, 1, 1, false);
					paintLayerSimple(g, 3, 1, 0);
					paintLayerSimple(g, 2, 1, 0);
					paintLayerTiled(g, 1, 2, 10, 1, 0, 0, false);
					// The second uiGroup pass, placed just behind the nearest band.
					TeleportGroup.uiGroup.renderLayer(g, (byte) 0);
					paintGroundBand(g, 0, 1, false);
					paintLayerSimple(g, 0, 1, 0);
					break;
				case 5:
					paintSkyLine(g, 5);
					paintLayerSimple(g, 12, 5, 0);
					TeleportGroup.debugGroup.renderLayer(g, (byte) -1);
					paintCloudLayer(g, 0, 5, 5);
					paintLayerTiled(g, 9, 2, 20, 5, 0, 0, false);
					paintLayerTiled(g, 10, 2, 20, 5, 0, 0, true);
					paintSceneImage(g, 2, 5);
					paintLayerSimple(g, 6, 5, 0);
					paintLayerSimple(g, 7, 5, 0);
					paintLayerSimple(g, 8, 5, 0);
					paintLayerSimple(g, 4, 5, 0);
					paintLayerSimple(g, 5, 5, 0);
					paintLayerSimple(g, 1, 5, 0);
					paintLayerSimple(g, 2, 5, 0);
					paintLayerSimple(g, 3, 5, 0);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					break;
				case 4:
					paintSkyLine(g, 5);
					paintLayerSimple(g, 8, 5, 0);
					paintSceneImage(g, 2, 2);
					paintLightLayer(g, 0, 2);
					paintCloudLayer(g, 0, 5, 5);
					paintGroundBand(g, 3, 5, false);
					paintGroundBand(g, 2, 4, false);
					paintGroundBand(g, 1, 3, false);
					paintLayerSimple(g, 7, 5, 0);
					paintLayerSimple(g, 6, 5, 0);
					paintLayerSimple(g, 3, 5, 0);
					paintLayerSimple(g, 5, 4, 0);
					paintLayerSimple(g, 2, 4, 0);
					paintLayerSimple(g, 1, 3, 0);
					paintLayerSimple(g, 4, 2, 0);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					paintGroundBand(g, 0, 2, false);
					paintLayerSimple(g, 0, 2, 0);
					break;
				case 17:
					paintSkyLine(g, 5);
					paintLayerSimple(g, 3, 2, 0);
					paintSceneImage(g, 2, 1);
					paintCloudLayer(g, 1, 5, 5);
					paintGroundBand(g, 1, 2, false);
					paintLayerSimple(g, 1, 2, 0);
					paintGroundBand(g, 0, 1, false);
					paintLayerSimple(g, 0, 1, 0);
					paintLayerSimple(g, 4, 2, 0);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					break;
				case 16: {
					paintSkyLine(g, 5);
					paintMovingLayer(g, 8, 2, 0, 20);
					paintMovingLayer(g, 9, 2, 0, 5);
					paintMovingLayer(g, 10, 2, 0, 15);
					paintMovingLayer(g, 11, 2, 0, 5);
					paintMovingLayer(g, 12, 2, 0, 10);
					paintLayerFill(g, 0, 2, 0, GameManager.bounds.bottom - layerBaseY[0] + 50);
					paintLayerSimple(g, 7, 2, 0);
					paintLayerSimple(g, 6, 2, 0);
					paintLayerSimple(g, 5, 2, 0);
					paintLayerSimple(g, 2, 2, 0);
					paintLayerSimple(g, 3, 2, 0);
					paintLayerTiled(g, 4, 2, 8, 2, 0, 0, false);
					// Top edge of image 1. Two more copies of the animated layer 4 are drawn there
					// at fixed x 170 and 248, through the fixedX branch of paintLayerTiled.
					int topY = layerBaseY[1] + layerOffsetY[1] - layerHeights[1];
					// With fixedX set, paintLayerTiled draws once at x 170 with y topY minus the
					// parallax.
					paintLayerTiled(g, 4, 2, 8, 2, 170, topY, false);
					paintLayerTiled(g, 4, 2, 8, 2, 248, topY, false);
					paintLayerHardX(g, 1, 2, 160, 0);
					break;
				}
				case 15: {
					paintSkyLine(g, 5);
					paintLayerSimple(g, 10, 2, 0);
					paintGroundBand(g, 3, 3, false);
					paintLayerSimple(g, 7, 3, 0);
					paintGroundBand(g, 2, 3, false);
					paintLayerSimple(g, 6, 3, 0);
					paintCloudLayer(g, 0, 5, 5);
					paintGroundBand(g, 1, 3, false);
					paintLayerSimple(g, 5, 3, 0);
					paintGroundBand(g, 0, 3, false);
					paintLayerSimple(g, 4, 3, 0);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					// Each of the four side pieces is a colour fill followed by an image drawn at
					// a fixed x, with no horizontal scroll. The right-hand pieces are measured
					// from bounds.right.
					int right = GameManager.bounds.right;
					g.setColor(5655107);
					// Each side piece stands on its own backdrop fill, whose top shifts by
					// camera.y >> 4 or >> 5.
					g.fillRect(right - 310, layerBaseY[2] - 290 - (GameScreen.camera.y >> 4), 310, GameManager.bounds.bottom + 5);
					paintLayerFillImage(g, 12, right - 270, layerBaseY[2] - 270, 280, 10, 0, 4, 0);
					paintLayerHardX(g, 2, 4, right, 0);
					g.fillRect(-150, layerBaseY[3] - 200 - (GameScreen.camera.y >> 4), 320, GameManager.bounds.bottom + 5);
					paintLayerFillImage(g, 12, -150, layerBaseY[3] - 185, 280, 10, 0, 4, 0);
					paintLayerHardX(g, 3, 4, -150, 0);
					g.setColor(5391163);
					g.fillRect(-150, layerBaseY[0] - 250 - (GameScreen.camera.y >> 5), 270, GameManager.bounds.bottom + 5);
					paintLayerHardX(g, 0, 5, -150, 0);
					g.fillRect(right - 270, layerBaseY[1] - 240 - (GameScreen.camera.y >> 5), 270, GameManager.bounds.bottom + 5);
					paintLayerHardX(g, 1, 5, right, 0);
					break;
				}
				case 14:
					paintLayerSimple(g, 9, 4, 0);
					paintLayerSimple(g, 6, 4, 0);
					paintLayerTiled(g, 10, 2, 8, 3, 0, 0, true);
					paintLayerTiled(g, 9, 2, 5, 3, 0, 0, true);
					paintGroundBand(g, 2, 3, true);
					paintLayerSimple(g, 4, 3, 0);
					paintLayerSimple(g, 5, 3, 0);
					paintLayerTiled(g, 8, 2, 6, 2, 0, 0, true);
					paintLayerTiled(g, 7, 2, 4, 2, 0, 0, true);
					paintGroundBand(g, 1, 2, true);
					paintLayerSimple(g, 2, 2, 0);
					paintLayerSimple(g, 3, 2, 0);
					paintGroundBand(g, 0, 1, true);
					paintLayerSimple(g, 1, 1, 0);
					paintLayerSimple(g, 0, 1, 0);
					break;
				case 13:
					paintSkyLine(g, 5);
					paintLayerSimple(g, 13, 5, 0);
					paintSceneImage(g, 2, 5);
					paintCloudLayer(g, 1, 5, 5);
					paintGroundBand(g, 4, 5, false);
					paintLayerSimple(g, 6, 5, 0);
					paintGroundBand(g, 3, 4, false);
					paintLayerTiled(g, 4, 2, 20, 4, 0, 0, true);
					paintLayerSimple(g, 5, 4, 0);
					paintGroundBand(g, 2, 3, false);
					paintLayerTiled(g, 2, 2, 15, 3, 0, 0, true);
					paintLayerSimple(g, 3, 3, 0);
					paintGroundBand(g, 1, 2, false);
					paintLayerTiled(g, 1, 2, 10, 2, 0, 0, true);
					paintGroundBand(g, 0, 1, false);
					paintLayerSimple(g, 0, 1, 0);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					break;
				case 3: {
					int rows;
					// Number of 122 px rows needed to cover the bottom, rounded up. Example:
					// bottom 480 gives 480 / 122 = 3 with a remainder, so 4 rows.
					if (GameManager.bounds.bottom % 122 == 0) {
						rows = GameManager.bounds.bottom / 122;
					} else {
						rows = GameManager.bounds.bottom / 122 + 1;
					}

					paintLayerFill(g, 1, 3, 1, GameManager.bounds.bottom);

					// Each row draws layer 2, the animated layer 3 (except in the last row) and
					// layer 0, all raised by row·122 px.
					for (int row = 0; row < rows; ++row) {
						int rowY = row * 122;
						paintLayerLoopY(g, 2, 3, 0, rowY);
						if (row < rows - 1) {
							int baseLine = groundLine;
							// Called once per row, so within one paint the shared animation state
							// advances rows − 1 times, here 3 for a bottom of 480.
							paintLayerAnimated(g, 3, 3, 50, 10, 3, 0, layerHeights[4] + baseLine, rowY, false);
						}

						paintLayerLoopY(g, 0, 3, 0, rowY);
					}

					break;
				}
				case 2:
					paintSkyLine(g, 5);
					paintLayerSimple(g, 7, 5, 0);
					paintLightLayer(g, 1, 5);
					paintLayerSimple(g, 6, 5, 0);
					paintLayerSimple(g, 4, 5, 0);
					paintLayerSimple(g, 3, 5, 0);
					paintLayerSimple(g, 2, 5, 0);
					paintLayerSimple(g, 1, 5, 0);
					paintLayerHardX(g, 0, 5, GameData.tileSize * 20, 0);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					break;
				case 1:
					paintGroundBand(g, 4, 5, true);
					paintLayerSimple(g, 4, 5, 0);
					paintGroundBand(g, 3, 5, true);
					paintLayerSimple(g, 3, 5, 0);
					TeleportGroup.uiGroup.renderLayer(g, (byte) -1);
					TeleportGroup.debugGroup.renderLayer(g, (byte) -1);
					paintGroundBand(g, 2, 4, true);
					paintLayerSimple(g, 2, 4, 0);
					paintGroundBand(g, 5, 2, true);
					paintLayerTiled(g, 5, 2, 20, 2, 0, 0, false);
					paintLayerTiled(g, 6, 2, 14, 2, 0, 0, false);
					paintGroundBand(g, 1, 3, false);
					paintLayerSimple(g, 1, 3, 0);
					paintGroundBand(g, 0, 2, false);
					paintLayerSimple(g, 0, 2, 0);
					break;
				case 50:
					paintSkyLine(g, 5);
					paintSceneImage(g, 2, 5);
					paintLayerSimple(g, 9, 3, 0);
					paintLayerSimple(g, 10, 3, 0);
					paintLayerSimple(g, 11, 3, 0);
					paintGroundBand(g, 3, 3, false);
					paintLayerSimple(g, 6, 3, 0);
					paintLayerSimple(g, 7, 3, 0);
					paintLayerSimple(g, 8, 3, 0);
					paintGroundBand(g, 2, 3, false);
					paintLayerSimple(g, 3, 4, 0);
					paintLayerSimple(g, 4, 4, 0);
					paintLayerSimple(g, 5, 4, 0);
					paintGroundBand(g, 1, 4, false);
					paintLayerSimple(g, 2, 5, 0);
					paintLayerSimple(g, 0, 5, 0);
					paintLayerSimple(g, 1, 5, 0);
					paintGroundBand(g, 0, 5, false);
					break;
				default:
					break;
				}
			}
		} else {
			// Flat fill shown while drawing is off, which is why no layers appear.
			g.setColor(-789515);
			g.fillRect(GameScreen.camera.x, GameScreen.camera.y, GameManager.screenWidth, GameManager.screenHeight);
			updateBlink();
		}
	}

	/**
	 * Draws the scene's single large image, if the scene loaded one, at bgImageX plus camera.x >>
	 * shift. Because the camera term is added, the image drifts right as the camera moves right.
	 */
	public static void paintSceneImage(Graphics g, int shift, int parallax) {
		if (bgImage != null) {
			int cameraX = GameScreen.camera.x;
			int offsetY = computeParallaxOffset(parallax);
			// Anchor 0; bgImageY is raised by the vertical parallax.
			g.drawImage(bgImage, (shift > 0 ? cameraX >> shift : 0) + bgImageX, bgImageY - offsetY, 0);
		}
	}

	/**
	 * Fills the band in its colour. With fillTop, the region from camera.y to fillTopY[band] is
	 * used, but only when that height is positive. A groundY of 0 means no lower region. In scene
	 * 12, bands 4..7 therefore fill only from the top and bands 0..3 only from groundY. band must
	 * index layerColors and groundY, and also fillTopY when fillTop is set.
	 */
	private static void paintGroundBand(Graphics g, int band, int parallax, boolean fillTop) {
		int offsetY = computeParallaxOffset(parallax);
		g.setColor(layerColors[band]);
		if (fillTop) {
			// Example: fillTopY 100 and camera.y 40 give a 60 px fill from the view top; once the
			// camera passes 100, nothing is filled.
			int topHeight = fillTopY[band] - GameScreen.camera.y;
			if (topHeight > 0) {
				g.fillRect(GameScreen.camera.x, GameScreen.camera.y - offsetY, GameManager.screenWidth, topHeight);
			}
		}

		// The lower fill is one screen tall from groundY minus the parallax.
		if (groundY[band] != 0) {
			g.fillRect(GameScreen.camera.x, groundY[band] - offsetY, GameManager.screenWidth, GameManager.screenHeight);
		}

	}

	/**
	 * Records frameCounter so that updateBlink can wait more than 5 frames before the next toggle.
	 */
	public static void toggleBlink() {
		blinkOn = !blinkOn;
		lastToggleTick = GameManager.frameCounter;
	}

	/**
	 * Called only while drawing is off; it re-enables drawing after more than 5 frames. Example: a
	 * toggle at frame 100 turns it back on at frame 106.
	 */
	private static void updateBlink() {
		// The !blinkOn test keeps this from turning drawing off again.
		if (GameManager.frameCounter - lastToggleTick > 5L && !blinkOn) {
			toggleBlink();
		}
	}

	/**
	 * Clears all sprite lists and nulls movingLayerIds and spriteFrameIds, so that only the new
	 * scene's case can enable moving layers and clouds.
	 */
	private static void releaseLayers() {
		fishLayer.clear();
		lightWaterLayer.clear();
		randBgLayer.clear();
		lightLayer.clear();
		cloudLayer.clear();
		// A null here makes initMovingLayers do nothing unless the scene sets new ids.
		movingLayerIds = null;
		spriteFrameIds = null;
	}

	// Vertical parallax offset of the camera for the given shift, capped at 20 pixels.
	private static int computeParallaxOffset(int shift) {
		int max = 20;
		int cameraY = GameScreen.camera.y;
		// Example: camera.y 400 with shift 4 gives 25, capped to 20; shift 0 gives 0, and a
		// negative camera.y gives a negative offset that is not capped.
		int offset = shift > 0 ? cameraY >> shift : 0;
		return offset <= max ? offset : max;
	}
}
