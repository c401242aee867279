/*
 * Draws the HUD's panel chrome and text. It positions up to three Widget panels (left, right,
 * bottom) at screen anchors and routes key and touch input to them. A set of static painters
 * builds framed panels, boxes, tab and button frames, tick rows, animated strips and a scrolling
 * label bubble out of sprite slots and fixed colors. The constructor must run first, because it
 * writes the static anchors that paint, drawPanels and updatePanels read. drawLabelBubble records
 * how far its label overflows, and update then feeds that into trackLabelWidth once per tick to
 * move the scroll offset the next bubble draw uses.
 */
package app.ui;

import app.dialog.ContextMenu;
import app.dialog.Widget;
import app.game.GameManager;
import app.util.Font;
import app.util.Graphics;
import app.util.Image;
import app.util.Log;

/**
 * Instances hold only the panel references, while anchors, sprites and scroll state are static, so
 * every instance shares them and constructing another instance overwrites the anchors.
 */
public class HudOverlay {
    // ===== Color Constants =====
    public static final int colorTanLight       = -6998324;
    public static final int colorBrownDark      = -12953632;
    public static final int colorYellowPale     = -1546729;
    public static final int colorRedPale        = -2982612;
    public static final int colorGreenDeep      = -13990400;
    public static final int colorPurpleGrey     = -8329666;
    public static final int colorOrangeDeep     = -1127168;
    public static final int colorSlate          = -4616367;
    public static final int colorSepia          = -3756155;
    public static final int colorTealDark       = -8300224;
    public static final int colorBlueSlate      = -10928849;
    public static final int colorNavy           = -13359589;
    public static final int colorCream          = -1400237;
    public static final int colorOliveGrey      = -3308998;
    public static final int colorStone          = -9944034;
    public static final int colorKhaki          = -789515;
    public static final int colorGreenOlive     = -10755328;
    public static final int colorMauve          = -6597485;
    public static final int colorBronze         = -3898817;
    public static final int colorIndigo         = -12025137;
    public static final int colorRust           = -5790905;
    public static final int colorGoldPale       = -2537914;
    public static final int colorInk            = -14737890;
    public static final int colorKhakiLight     = -789515;
    public static final int colorGreenOliveAlt  = -10755328;
    public static final int colorSlateDeep      = -4881665;

    public static final byte styleNone    = 0;
    public static final byte styleSmall   = 1;
    public static final byte styleMedium  = 2;
    public static final byte styleLarge   = 3;
    public static final byte styleWide    = 4;
    public static final byte styleTall    = 5;
    public static final byte styleCompact = 6;
    public static final byte styleFull    = 7;
    public static final byte styleMax     = 8;

    /**
     * Several of these equal literals used by the painters: colorNight is the dark outline,
     * colorSlateGrey the panel fill and fallback color, colorCharcoal, colorGraphite, colorTaupe
     * and colorPewter the bevel layers, colorClayRed and colorAmber the shade lines.
     */
    public static final int colorNight      = -14671840;
    public static final int colorSteelBlue  = -12698050;
    public static final int colorKhakiDeep  = -789515;
    public static final int colorMidnight   = -12502207;
    public static final int colorSlateGrey  = -11646386;
    public static final int colorDustBlue   = -8948105;
    public static final int colorClayRed    = -12311500;
    public static final int colorPeach      = -1685698;
    public static final int colorWheat      = -1392637;
    public static final int colorAmber      = -2436002;
    public static final int colorTaupe      = -5281755;
    public static final int colorIvory      = -805042;
    public static final int colorPewter     = -6924746;
    public static final int colorCharcoal   = -8041424;
    public static final int colorGraphite   = -11063742;

    // ===== Sprite / UI Asset Slots =====
    public static Image spriteFrameLeft;
    public static Image spriteFrameRight;
    public static Image spriteButtonOn;
    public static Image spriteButtonOff;
    public static Image spriteCornerMarker;     // drawn by drawCornerMarks
    public static Image spriteArrowLeft;
    public static Image spriteArrowRight;
    public static SpriteSheet tabSprite;
    public static SpriteSheet tabSpriteAlt;
    /**
     * Frames 0 to 3 are drawn at the top-left, top-right, bottom-right and bottom-left corners
     * respectively.
     */
    public static SpriteSheet buttonFrame;      // corner frames for drawButtonFrame
    /**
     * Frames are counted backward through drawFromEnd; a negative frame index makes drawTileStrip
     * cycle through all of them.
     */
    public static SpriteSheet tileStrip;        // animated strip for drawTileStrip
    public static SpriteSheet tabFrameLeft;     // corner frames for drawTabFrame, align 0
    public static SpriteSheet tabFrameRight;    // corner frames for drawTabFrame, other aligns
    public static SpriteSheet iconFrame;        // icon for drawIconText
    public static SpriteSheet questIcons;

    public static SpriteSheet badgeSprite;

    public static SpriteSheet chipSprite;

    public static SpriteSheet gaugeSprite;

    public static SpriteSheet targetBar;

    public static SpriteSheet targetBarOverlay;

    public static SpriteSheet bannerSprite;

    public static SpriteSheet rowSprite;

    public static SpriteSheet medalSprite;

    public static SpriteSheet scrollSprite;

    public static SpriteSheet markerSprite;

    public static SpriteSheet trophySprite;

    public static final int colorPanelDark   = -1535687;
    public static final int colorPanelMid    = -10771969;
    public static final int colorPanelLight  = -1844169;
    public static final int colorPanelRed    = -42149;
    public static final int colorPanelTeal   = -14079960;
    public static final int colorPanelGold   = -11919604;
    public static final int colorPanelBlue   = -16399358;
    public static final int colorPanelViolet = -12002232;
    public static final int colorPanelOlive  = -10298782;
    public static final int colorPanelSilver = -7675510;
    public static final int colorPanelBrown  = -4592711;
    public static final int colorPanelWhite  = -65794;

    public static int hudCounter;

    public static Image iconImage;
    public static Image arrowImage;
    public static Image cursorImage;
    public static Image bannerImage;
    public static Image panelImage;

    public static SpriteSheet ribbonSprite;
    public static SpriteSheet flagSprite;
    public static SpriteSheet starSprite;
    public static Image cursorSprite;
    public static SpriteSheet glowSprite;
    public static SpriteSheet arrowSprite;
    public static SpriteSheet dotSprite;
    public static SpriteSheet sparkSprite;
    public static SpriteSheet coinSprite;

    // Loaded by ImageLoader
    public static SpriteSheet cellSprite;
    public static SpriteSheet counterSprite;
    public static SpriteSheet barTrackSprite;
    public static SpriteSheet barFillSprite;
    public static SpriteSheet leftPanelSprite;
    public static SpriteSheet rightPanelSprite;
    public static SpriteSheet highlightSprite;
    public static SpriteSheet iconSprite;
    public static SpriteSheet trackSprite;
    public static Image thumbTop;
    public static Image thumbBottom;
    public static Image thumbRight;
    public static Image thumbCenter;

    /** Three frames per flag; the player picks one of frameCount / 3 flags. */
    public static SpriteSheet flagIcons;
    /** Drawn under the rank icon above a character. */
    public static Image rankFrame;

    public static final int colorPanelSea = -9930353;

    // Label scrolling state used by drawLabelBubble and trackLabelWidth
    public static int scrollOffset;
    /**
     * Pixels by which the last label drawn by drawLabelBubble is wider than the bubble body
     * allows; a positive value means the text must scroll, zero or below means it fits.
     */
    public static int labelWidth;
    /**
     * The labelWidth seen at the previous trackLabelWidth call; when the two differ a new label is
     * assumed and scrolling restarts from zero.
     */
    public static int lastLabelWidth;
    /**
     * Calls spent parked at the end of a scroll; once it passes 50 the scroll restarts.
     */
    public static int idleTicks;
    /**
     * Scrolling stays paused until GameManager.lastTimeMillis passes this value; resetScroll sets
     * it 1500 ahead of the current time.
     */
    public static long flashDeadline;

    // Six shades per row, lightest first
    public static final int[][] colorShades = {{-1, -1776411, -3289393, -5066061, -7105388, -8882056},
            {-16715264, -16718592, -16724992, -16731392, -16738048, -16744448},
            {-3276545, -4718363, -6094644, -7405389, -8781671, -10092416},
            {-33024, -1740032, -3381760, -5023488, -6730752, -8372224},
            {-16740097, -16743707, -16749108, -16752717, -16756071, -16759680},
            {-1024, -1714176, -4142080, -5000960, -6713344, -8486912},
            {-65511, -1769449, -3407852, -5046254, -6750193, -8388595}};
    public static Image[] tabImages = new Image[3];
    /**
     * Indices read here: 1 frame corner, 2 edge strip, 3 tick mark, 8 and 9 bubble end and middle
     * pieces, 10 touch-mode bubble cap, 12 inner corner cap, 14 and 15 rounded-box corner sheets
     * (filled and unfilled).
     */
    public static Image[] uiSprites = new Image[16];
    /**
     * Indices used by drawFramePanel: 0 top tile, 4 bottom tile, 1 side tile, 2 top corner, 3
     * bottom corner.
     */
    public static Image[] frameSprites = new Image[5];

    // ===== Panel Entries =====
    public Widget leftPanel;
    public Widget rightPanel;
    public Widget bottomPanel;
    /**
     * Activated only by handleSecondaryKey; drawPanels does not render it and it has no anchor.
     */
    public Widget actionPanel;

    int animFrame = 0;

    /**
     * Anchors are computed once from the screen size at construction, so a later change in screen
     * size is not picked up until a new instance is made.
     */
    public HudOverlay() {
        anchorXLeft = 1;
        // All three panels sit on one row, 1 px above the bottom edge; with screenHeight 320 and
        // defaultHeight 40 the row's top is at y 279.
        anchorYLeft = GameManager.screenHeight - Widget.defaultHeight - 1;
        // Right panel flush to the right edge minus 1 px; with screenWidth 240 and defaultWidth 60
        // it starts at x 179.
        anchorXRight = GameManager.screenWidth - Widget.defaultWidth - 1;
        anchorYRight = GameManager.screenHeight - Widget.defaultHeight - 1;
        // Bottom panel centred horizontally; with halfWidth 120 and defaultWidth 60 it starts at x
        // 90.
        anchorXBottom = GameManager.halfWidth - Widget.defaultWidth / 2;
        anchorYBottom = GameManager.screenHeight - Widget.defaultHeight - 1;
    }

    /**
     * The camera clip is applied before the early return, so it is set even on frames where no
     * panels are drawn because a dialog is open or the menu screen is busy.
     */
    public void paint(Graphics g) {
        GameManager.applyCameraClip(g);
        if (GameManager.currentDialog != null || GameManager.menuScreen.busy) return;
        drawPanels(g);
    }

    /**
     * Draws four copies of the marker, one per corner, each with a different transform value so a
     * single sprite serves every corner. Each copy is pushed outward by a pulse of 1 or 2 px so
     * the marks throb. The isFilled argument has no effect on the drawing.
     */
    public static void drawCornerMarks(Graphics g, int x, int y, int width, int height, boolean isFilled) {
        if (spriteCornerMarker == null) return;
        // frameCounter % 20 in 11..19 gives pulse 2, 0..10 gives pulse 1; at frame 15 the top-left
        // mark is drawn at (x - 2, y - 2).
        int pulse = ((GameManager.frameCounter % 20) > 10) ? 2 : 1;
        // The sprite's width is used as both sides of the source region, so the marker art is read
        // as a square w by w.
        int w = spriteCornerMarker.getWidth();
        g.drawRegion(
            spriteCornerMarker,
            0,
            0,
            w,
            w,
            0,
            x - pulse,
            y - pulse,
            0
        );
        // With x 10, width 50, w 8 and pulse 1 the top-right mark starts at x 54, overhanging the
        // right edge by pulse + 1 px.
        g.drawRegion(
            spriteCornerMarker,
            0,
            0,
            w,
            w,
            2,
            x + width - w + pulse + 1,
            y - pulse,
            0
        );
        g.drawRegion(
            spriteCornerMarker,
            0,
            0,
            w,
            w,
            3,
            x + width - w + pulse + 1,
            y + height - w + pulse,
            0
        );
        g.drawRegion(
            spriteCornerMarker,
            0,
            0,
            w,
            w,
            6,
            x - pulse,
            y + height - w + pulse,
            0
        );
    };

    /**
     * A frame index of 0 or more draws that fixed frame; a negative index animates, stepping one
     * frame every two ticks and wrapping on frameCount.
     */
    public static void drawTileStrip(Graphics g, int frameIndex, int x, int y) {
        if (frameIndex >= 0) {
            tileStrip.drawFromEnd(frameIndex, x, y, 0, 3, g);
        } else {
            // With frameCounter 13 and frameCount 4 the frame is (13 / 2) % 4 = 2.
            int cyclingFrame = (GameManager.frameCounter / 2) % tileStrip.frameCount;
            tileStrip.drawFromEnd(cyclingFrame, x, y, 0, 3, g);
        }
    }

    /**
     * Passes the last overflow measured by drawLabelBubble, so the scroll only advances while the
     * most recently drawn label is wider than its bubble.
     */
    public void update() {
        trackLabelWidth(labelWidth);
    }

    public void onEvent(int eventType) {
    }

    /**
     * Panels are drawn in left, right, bottom order, so where their rectangles overlap the later
     * one is on top.
     */
    public void drawPanels(Graphics g) {
        if (leftPanel != null)
            leftPanel.render(g, anchorXLeft, anchorYLeft);
        if (rightPanel != null)
            rightPanel.render(g, anchorXRight, anchorYRight);
        if (bottomPanel != null)
            bottomPanel.render(g, anchorXBottom, anchorYBottom);
    }

    /**
     * Unlike paint, the dialog check comes before the clip is applied. In key mode each label gets
     * a drop shadow, sits 30 px in from its edge or at the centre, and is raised 4 px from the
     * row's middle; with screenHeight 320 and defaultHeight 40 the text centre is y 296. Touch
     * mode uses drawIndicators instead.
     */
    public void drawHud(Graphics g) {
        if (GameManager.currentDialog != null) return;
        GameManager.applyCameraClip(g);
        if (!GameManager.touchMode) {
            if (leftPanel != null)
                drawShadowText(g, leftPanel.label, 30, (GameManager.screenHeight - Widget.defaultHeight / 2) - 4, 2);
            if (rightPanel != null)
                drawShadowText(g, rightPanel.label, GameManager.screenWidth - 30, (GameManager.screenHeight - Widget.defaultHeight / 2) - 4, 2);
            if (bottomPanel != null)
                drawShadowText(g, bottomPanel.label, GameManager.halfWidth, (GameManager.screenHeight - Widget.defaultHeight / 2) - 4, 2);
        } else {
            drawIndicators(g);
        }
    }

    /**
     * Touch-mode labels use Font.FontMetrics without a shadow, sit 27 px in from each edge, and
     * are placed 1 px below the row's middle (y 301 for screenHeight 320, defaultHeight 40), not
     * above it as in key mode.
     */
    public void drawIndicators(Graphics g) {
        if (leftPanel != null)
            Font.FontMetrics.drawString(g, leftPanel.label, 27, (GameManager.screenHeight - Widget.defaultHeight / 2) + 1, 2);
        if (rightPanel != null)
            Font.FontMetrics.drawString(g, rightPanel.label, GameManager.screenWidth - 27, (GameManager.screenHeight - Widget.defaultHeight / 2) + 1, 2);
        if (bottomPanel != null)
            Font.FontMetrics.drawString(g, bottomPanel.label, GameManager.halfWidth, (GameManager.screenHeight - Widget.defaultHeight / 2) + 1, 2);
    }

    public void onPointerDown(int x, int y) {
    }

    public void onPointerUp(int x, int y) {
    }

    public void onPointerDrag(int x, int y) {
    }

    // Panel anchor positions
    public static int anchorXLeft;
    public static int anchorYLeft;
    public static int anchorXRight;
    public static int anchorYRight;
    public static int anchorXBottom;
    public static int anchorYBottom;

    /**
     * Tiles a border around a dark fill: top and bottom strips across the width, the right side
     * down the height, corners at the right end. With isFilled the left side and left corners are
     * added as mirrored copies of the right-hand sprites. frameSprites must be loaded.
     */
    public static void drawFramePanel(Graphics g, int x, int y, int width, int height, boolean isFilled) {
        
        // Width and height are raised to at least one tile so the slice counts below are at least
        // 1.
        if (width < frameSprites[0].getWidth()) width = frameSprites[0].getWidth();
        if (height < frameSprites[1].getHeight()) height = frameSprites[1].getHeight();

        // Rounds up: width 50 with a 16 px tile gives 3 full tiles plus 1 for the remainder, 4
        // slices.
        int horizSlices = width / frameSprites[0].getWidth() + (width % frameSprites[0].getWidth() == 0 ? 0 : 1);
        int vertSlices = height / frameSprites[1].getHeight() + (height % frameSprites[1].getHeight() == 0 ? 0 : 1);

        // The fill is drawn first so the border tiles cover its edges.
        g.setColor(-11646386);
        g.fillRect(x, y, width - 1, height - 1);

        for (int i = 0; i < horizSlices; i++) {
            // The last slice is placed flush against the right edge instead of continuing the
            // step, so with width 50 and 16 px tiles it starts at x + 34 and overlaps the third
            // tile rather than spilling past the frame.
            if (i == horizSlices - 1) {
                g.drawImage(frameSprites[0], (x + width) - frameSprites[0].getWidth(), y, 0);
                g.drawImage(frameSprites[4], (x + width) - frameSprites[4].getWidth(), (y + height) - frameSprites[4].getHeight(), 0);
            } else {
                g.drawImage(frameSprites[0], (frameSprites[0].getWidth() * i) + x, y, 0);
                g.drawImage(frameSprites[4], (frameSprites[4].getWidth() * i) + x, (y + height) - frameSprites[4].getHeight(), 0);
            }
        }

        // Vertical slices follow the same rule, the last one flush with the bottom edge.
        for (int i = 0; i < vertSlices; i++) {
            int sideWidth = frameSprites[1].getWidth();
            int sideHeight = frameSprites[1].getHeight();
            int rightEdgeX = (x + width) - sideWidth;
            if (i == vertSlices - 1) {
                g.drawImage(frameSprites[1], rightEdgeX, (y + height) - sideHeight, 0);
                // The left side is a mirrored copy of the right-side tile, drawn only when
                // isFilled.
                if (isFilled) {
                    g.drawRegion(frameSprites[1], 0, 0, frameSprites[1].getWidth(), frameSprites[1].getHeight(), 2, x, (y + height) - sideHeight, 0);
                }
            } else {
                g.drawImage(frameSprites[1], rightEdgeX, (sideHeight * i) + y, 0);
                if (isFilled) {
                    g.drawRegion(frameSprites[1], 0, 0, frameSprites[1].getWidth(), frameSprites[1].getHeight(), 2, x, y + (sideHeight * i), 0);
                }
            }
        }

        // Corners go on last so they cover the ends of the edge tiles.
        g.drawImage(frameSprites[2], (x + width) - frameSprites[2].getWidth(), y, 0);
        g.drawImage(frameSprites[3], (x + width) - frameSprites[3].getWidth(), (y + height) - frameSprites[3].getHeight(), 0);
        if (isFilled) {
            g.drawRegion(frameSprites[2], 0, 0, frameSprites[2].getWidth(), frameSprites[2].getHeight(), 2, x, y, 0);
            g.drawRegion(frameSprites[3], 0, 0, frameSprites[3].getWidth(), frameSprites[3].getHeight(), 2, x, (y + height) - frameSprites[3].getHeight(), 0);
        }
    }

    /**
     * Draws a beveled box with an optional bar. isFilled switches to the second palette and adds
     * pulsing corner marks. A positive fillWidth draws a 1 px divider at that offset and limits
     * the bar to it; zero or less makes the bar span the full width. colorType 1 or 2 picks the
     * bar color, and other values draw no bar.
     */
    public static void drawBox(Graphics g, int x, int y, int width, int height, int fillWidth, boolean isFilled, int colorType) {
        int[] colors = new int[] { -10928849, -8300224, -13359589 };
        if (isFilled)
            colors = new int[] { -3308998, -1400237, -9944034 };

        g.setColor(colors[0]);
        g.fillRect(x + 2, y + 1, width - 3, height - 3);
        g.setColor(colors[2]);
        g.drawRect(x, y, width, height - 1);
        g.setColor(colors[1]);
        g.drawRect(x + 1, y, width - 2, height - 2);
        if (fillWidth > 0) {
            // The divider uses the current color, colors[1], which is why it comes before the
            // bar's setColor. With x 10 and fillWidth 20 it lands at x 31 and the bar runs from x
            // 12, 19 px wide.
            g.fillRect((x + 1) + fillWidth, y, 1, height - 2);
        } else {
            fillWidth = width;
        }
        if (colorType == 1) {
            g.setColor(-5790905);
            g.fillRect(x + 2, y + 1, fillWidth - 1, height - 3);
        } else if (colorType == 2) {
            g.setColor(-2537914);
            g.fillRect(x + 2, y + 1, fillWidth - 1, height - 3);
        }

        if (isFilled) {
            // The marks are placed on a rectangle 1 px larger on each side, so they frame the
            // box's outline rather than its interior.
            drawCornerMarks(g, x - 1, y - 1, width + 1, height + 2, true);
        }
    }

    /**
     * The corner sheet stacks four cornerSize squares vertically in top-left, top-right,
     * bottom-right, bottom-left order, so it must be at least four corners tall. The body is four
     * layered cross-shaped fills, each two rectangles that leave the corner squares for the
     * sprites. Each layer is inset a little more so the edges show as bevel lines.
     */
    public static void drawRoundedBox(Graphics g, int x, int y, int width, int height, boolean isFilled) {
        Image cornerImage;
        if (isFilled) {
            cornerImage = uiSprites[14];
        } else {
            cornerImage = uiSprites[15];
        }
        // The corner size is the sheet's width; with cornerSize 4 and width 40 the horizontal band
        // runs from x + 4, 32 px wide.
        int cornerSize = Image.imageWidth(cornerImage.data);
        g.setColor(isFilled ? -14671840 : -789515);

        g.fillRect(x + cornerSize, y, (width - cornerSize) - cornerSize, height);
        g.fillRect(x, y + cornerSize, width, (height - cornerSize) - cornerSize);

        // Second layer, inset 1 px on top and bottom.
        g.setColor(-11063742);
        g.fillRect(x + cornerSize, y + 1, (width - cornerSize) - cornerSize, height - 2);
        g.fillRect(x + 1, y + cornerSize, width - 2, (height - cornerSize) - cornerSize);

        // Third layer, inset 1 px on top and left but 2 px on bottom and right, leaving the
        // previous color as a lower-right edge line.
        g.setColor(-5281755);
        g.fillRect(x + cornerSize, y + 1, (width - cornerSize) - cornerSize, height - 3);
        g.fillRect(x + 1, y + cornerSize, width - 3, (height - cornerSize) - cornerSize);

        // Innermost layer, inset 2 px all round.
        g.setColor(-8041424);
        g.fillRect(x + cornerSize, y + 2, (width - cornerSize) - cornerSize, height - 4);
        g.fillRect(x + 2, y + cornerSize, width - 4, (height - cornerSize) - cornerSize);

        // The source y offset picks which stacked corner is copied, 0 to 3 times cornerSize.
        g.drawRegion(cornerImage, 0, 0, cornerSize, cornerSize, 0, x, y, 0);
        g.drawRegion(cornerImage, 0, cornerSize, cornerSize, cornerSize, 0, (x + width) - cornerSize, y, 0);
        g.drawRegion(cornerImage, 0, cornerSize * 2, cornerSize, cornerSize, 0, (x + width) - cornerSize, (y + height) - cornerSize, 0);
        g.drawRegion(cornerImage, 0, cornerSize * 3, cornerSize, cornerSize, 0, x, (y + height) - cornerSize, 0);
    }

    /**
     * One corner sprite, given four transform values, makes all four corners, and one strip tiles
     * all edges. Vertical edges use the rotating transforms, so the strip's width becomes the
     * vertical step. End pieces are drawn flush against the far corners so any remainder left by
     * integer division is covered. The fill is painted afterward, and isFaded adds inner corner
     * caps.
     */
    public static void drawBorderedFrame(Graphics g, int x, int y, int width, int height, boolean isFaded) {
        // Top-left corner
        g.drawRegion(
            uiSprites[1],
            0,
            0,
            Image.imageWidth(uiSprites[1].data),
            Image.imageHeight(uiSprites[1].data),
            0,
            x,
            y,
            0
        );
        // Top-right corner
        g.drawRegion(
            uiSprites[1],
            0,
            0,
            Image.imageWidth(uiSprites[1].data),
            Image.imageHeight(uiSprites[1].data),
            2,
            x + width - Image.imageWidth(uiSprites[1].data),
            y,
            0
        );
        // Bottom-right corner
        g.drawRegion(
            uiSprites[1],
            0,
            0,
            Image.imageWidth(uiSprites[1].data),
            Image.imageHeight(uiSprites[1].data),
            3,
            x + width - Image.imageWidth(uiSprites[1].data),
            y + height - Image.imageHeight(uiSprites[1].data),
            0
        );
        // Bottom-left corner
        g.drawRegion(
            uiSprites[1],
            0,
            0,
            Image.imageWidth(uiSprites[1].data),
            Image.imageHeight(uiSprites[1].data),
            1,
            x,
            y + height - Image.imageHeight(uiSprites[1].data),
            0
        );
        // Geometry
        int innerWidth  = width  - Image.imageWidth(uiSprites[1].data)  * 2;  // frame width minus both corner pieces
        int innerHeight = height - Image.imageHeight(uiSprites[1].data) * 2;  // frame height minus both corner pieces
        int horizPieces = innerWidth  / Image.imageWidth(uiSprites[2].data);  // number of border-strip segments fit horizontally
        int vertPieces  = innerHeight / Image.imageWidth(uiSprites[2].data);  // number of border-strip segments fit vertically
        // Top edge end piece
        g.drawRegion(
            uiSprites[2],
            0,
            0,
            Image.imageWidth(uiSprites[2].data),
            Image.imageHeight(uiSprites[2].data),
            0,
            (x + width) - Image.imageWidth(uiSprites[2].data) - Image.imageWidth(uiSprites[1].data),
            y,
            0
        );
        // Bottom edge end piece
        g.drawRegion(
            uiSprites[2],
            0,
            0,
            Image.imageWidth(uiSprites[2].data),
            Image.imageHeight(uiSprites[2].data),
            0,
            (x + width) - Image.imageWidth(uiSprites[2].data) - Image.imageWidth(uiSprites[1].data),
            (y + height) - Image.imageHeight(uiSprites[2].data),
            0
        );
        // Left edge end piece
        g.drawRegion(
            uiSprites[2],
            0,
            0,
            Image.imageWidth(uiSprites[2].data),
            Image.imageHeight(uiSprites[2].data),
            4,
            x,
            (y + height) - Image.imageWidth(uiSprites[2].data) - Image.imageWidth(uiSprites[1].data),
            0
        );
        // Right edge end piece
        g.drawRegion(
            uiSprites[2],
            0,
            0,
            Image.imageWidth(uiSprites[2].data),
            Image.imageHeight(uiSprites[2].data),
            5,
            (x + width) - Image.imageHeight(uiSprites[2].data),
            (y + height) - Image.imageWidth(uiSprites[2].data) - Image.imageWidth(uiSprites[1].data),
            0
        );
        // Horizontal borders — top and bottom
        for (int segment = 0; segment < horizPieces; segment++) {
            // With a corner 8 px wide, a strip 12 px wide and width 106, innerWidth is 90 and 7
            // segments cover x + 8 to x + 92; the end piece at x + 86 fills on to x + 98.
            int segX = Image.imageWidth(uiSprites[1].data) + x + Image.imageWidth(uiSprites[2].data) * segment;
            // Top border
            g.drawRegion(
                uiSprites[2],
                0,
                0,
                Image.imageWidth(uiSprites[2].data),
                Image.imageHeight(uiSprites[2].data),
                0,
                segX,
                y,
                0
            );
            // Bottom border
            g.drawRegion(
                uiSprites[2],
                0,
                0,
                Image.imageWidth(uiSprites[2].data),
                Image.imageHeight(uiSprites[2].data),
                0,
                segX,
                (y + height) - Image.imageHeight(uiSprites[2].data),
                0
            );
        }
        // Vertical borders — left and right
        for (int segment = 0; segment < vertPieces; segment++) {
            // Starts below the top corner and steps by the strip's width, because the rotated
            // strip's width runs along the vertical edge.
            int segY = Image.imageHeight(uiSprites[1].data) + y + Image.imageWidth(uiSprites[2].data) * segment;
            // Left border
            g.drawRegion(
                uiSprites[2],
                0,
                0,
                Image.imageWidth(uiSprites[2].data),
                Image.imageHeight(uiSprites[2].data),
                4,
                x,
                segY,
                0
            );
            // Right border
            g.drawRegion(
                uiSprites[2],
                0,
                0,
                Image.imageWidth(uiSprites[2].data),
                Image.imageHeight(uiSprites[2].data),
                5,
                (x + width) - Image.imageHeight(uiSprites[2].data),
                segY,
                0
            );
        }
        // Interior fill
        g.setColor(-2982612);
        // The fill goes on after the edges and covers anything they draw more than 3 px inside the
        // frame.
        g.fillRect(x + 3, y + 3, width - 6, height - 6);
        // Inner corner caps
        if (isFaded) {
            g.drawRegion(
                uiSprites[12],
                0,
                0,
                Image.imageWidth(uiSprites[12].data),
                Image.imageHeight(uiSprites[12].data),
                0,
                x + 2,
                y + 2,
                0
            );
            g.drawRegion(
                uiSprites[12],
                0,
                0,
                Image.imageWidth(uiSprites[12].data),
                Image.imageHeight(uiSprites[12].data),
                2,
                (x + width) - 2 - Image.imageWidth(uiSprites[12].data),
                y + 2,
                0
            );
            g.drawRegion(
                uiSprites[12],
                0,
                0,
                Image.imageWidth(uiSprites[12].data),
                Image.imageHeight(uiSprites[12].data),
                3,
                (x + width) - 2 - Image.imageWidth(uiSprites[12].data),
                (y + height) - 2 - Image.imageHeight(uiSprites[12].data),
                0
            );
            g.drawRegion(
                uiSprites[12],
                0,
                0,
                Image.imageWidth(uiSprites[12].data),
                Image.imageHeight(uiSprites[12].data),
                1,
                x + 2,
                (y + height) - 2 - Image.imageHeight(uiSprites[12].data),
                0
            );
        }
    }

    /**
     * The given rectangle is the interior; the border is drawn outside it as 5 px bands, edge
     * strips and corners that overlap the interior by 2 px. isFaded fills the interior in two
     * tones, otherwise one. orientation 0 adds a tick row above the top edge, 1 a row left of the
     * left edge, and other values draw no ticks.
     */
    public static void drawSlotFrame(Graphics g, int x, int y, int width, int height, byte orientation, int slotCount, int slotSpacing, boolean isFaded) {
        g.setColor(-14671840);
        // Each band sits the strip's height outside the interior edge; the 3 px lighter band below
        // is drawn 1 px in from the dark one so a dark line shows on both sides.
        g.fillRect(x, y - Image.imageHeight(uiSprites[2].data), width, 5);
        g.fillRect(x, y + height, width, 5);
        g.fillRect(x - Image.imageHeight(uiSprites[2].data), y, 5, height);
        g.fillRect(x + width, y, 5, height);

        g.setColor(-2982612);
        g.fillRect(x, (y - Image.imageHeight(uiSprites[2].data)) + 1, width, 3);
        g.fillRect(x, y + height + 1, width, 3);
        g.fillRect((x - Image.imageHeight(uiSprites[2].data)) + 1, y, 3, height);
        g.fillRect(x + width + 1, y, 3, height);

        if (isFaded) {
            g.setColor(-12311500);
            g.fillRect(x, y, width, height);
            // The second tone starts 1 px in at top and left only, leaving the darker tone as a
            // top-left edge line.
            g.setColor(-11646386);
            g.fillRect(x + 1, y + 1, width - 1, height - 1);
        } else {
            g.setColor(-2982612);
            g.fillRect(x, y, width, height);
        }

        g.drawRegion(
            uiSprites[1],
            0,
            0,
            Image.imageWidth(uiSprites[1].data),
            Image.imageHeight(uiSprites[1].data),
            0,
            (x - Image.imageWidth(uiSprites[1].data)) + 2,
            (y - Image.imageHeight(uiSprites[1].data)) + 2,
            0
        );
        g.drawRegion(
            uiSprites[1],
            0,
            0,
            Image.imageWidth(uiSprites[1].data),
            Image.imageHeight(uiSprites[1].data),
            2,
            (x + width) - 2,
            (y - Image.imageHeight(uiSprites[1].data)) + 2,
            0
        );
        g.drawRegion(
            uiSprites[1],
            0,
            0,
            Image.imageWidth(uiSprites[1].data),
            Image.imageHeight(uiSprites[1].data),
            3,
            (x + width) - 2,
            (y + height) - 2,
            0
        );
        g.drawRegion(
            uiSprites[1],
            0,
            0,
            Image.imageWidth(uiSprites[1].data),
            Image.imageHeight(uiSprites[1].data),
            1,
            (x - Image.imageWidth(uiSprites[1].data)) + 2,
            (y + height) - 2,
            0
        );

        // Four px are taken off for the 2 px overlap of the corners at each end; with width 100
        // and a 10 px strip that gives 9 slices from x + 2 to x + 92, and the end piece at x + 90
        // finishes the run.
        int horizSlices = (width  - 4) / Image.imageWidth(uiSprites[2].data);
        int vertSlices  = (height - 4) / Image.imageWidth(uiSprites[2].data);

        g.drawRegion(
            uiSprites[2],
            0,
            0,
            Image.imageWidth(uiSprites[2].data),
            Image.imageHeight(uiSprites[2].data),
            0,
            (x + width) - Image.imageWidth(uiSprites[2].data),
            y - Image.imageHeight(uiSprites[2].data),
            0
        );
        g.drawRegion(
            uiSprites[2],
            0,
            0,
            Image.imageWidth(uiSprites[2].data),
            Image.imageHeight(uiSprites[2].data),
            1,
            (x + width) - Image.imageWidth(uiSprites[2].data),
            y + height,
            0
        );
        g.drawRegion(
            uiSprites[2],
            0,
            0,
            Image.imageWidth(uiSprites[2].data),
            Image.imageHeight(uiSprites[2].data),
            4,
            x - Image.imageHeight(uiSprites[2].data),
            (y + height) - Image.imageWidth(uiSprites[2].data),
            0
        );
        g.drawRegion(
            uiSprites[2],
            0,
            0,
            Image.imageWidth(uiSprites[2].data),
            Image.imageHeight(uiSprites[2].data),
            5,
            x + width,
            (y + height) - Image.imageWidth(uiSprites[2].data),
            0
        );


        for (int i = 0; i < horizSlices; i++) {
            int lineX = x + 2 + Image.imageWidth(uiSprites[2].data) * i;
            g.drawRegion(
                uiSprites[2],
                0,
                0,
                Image.imageWidth(uiSprites[2].data),
                Image.imageHeight(uiSprites[2].data),
                0,
                lineX,
                y - Image.imageHeight(uiSprites[2].data),
                0
            );
            g.drawRegion(
                uiSprites[2],
                0,
                0,
                Image.imageWidth(uiSprites[2].data),
                Image.imageHeight(uiSprites[2].data),
                1,
                lineX,
                y + height,
                0
            );
        };

        for (int i = 0; i < vertSlices; i++) {
            int lineY = y + 2 + Image.imageWidth(uiSprites[2].data) * i;
            g.drawRegion(
                uiSprites[2],
                0,
                0,
                Image.imageWidth(uiSprites[2].data),
                Image.imageHeight(uiSprites[2].data),
                4,
                x - Image.imageHeight(uiSprites[2].data),
                lineY,
                0
            );
            g.drawRegion(
                uiSprites[2],
                0,
                0,
                Image.imageWidth(uiSprites[2].data),
                Image.imageHeight(uiSprites[2].data),
                5,
                x + width,
                lineY,
                0
            );
        };

        // Ticks start at half a spacing minus 1 so they sit between slot boundaries; with
        // slotSpacing 20 the first tick is at x + 9, the next at x + 29.
        if (orientation == 0) {
            // Ticks above the top edge
            drawTickRow(g, (slotSpacing / 2 + x) - 1,
                (y - Image.imageHeight(uiSprites[2].data)) - Image.imageHeight(uiSprites[3].data),
                slotSpacing, orientation, slotCount);
        } else if (orientation == 1) {
            // Ticks left of the left edge
            drawTickRow(g,
                (x - Image.imageHeight(uiSprites[2].data)) - Image.imageHeight(uiSprites[3].data),
                (slotSpacing / 2 + y) - 1,
                slotSpacing, orientation, slotCount);
        };
    }

    /**
     * Assembles a bubble from end pieces (uiSprites[8], the right one mirrored), middle pieces
     * (uiSprites[9]) and, in touch mode, a right cap (uiSprites[10]) that replaces the last two
     * segments. An extra middle piece covers the gap left when the width is not a whole number of
     * segments. Text is drawn clipped to the inner body, and its overflow is stored in labelWidth
     * for trackLabelWidth.
     */
    public static void drawLabelBubble(Graphics g, int x, int y, int bubbleWidth, String label, int fontId) {
        // With bubbleWidth 100 and a 16 px middle piece this gives 6 segments and a 4 px
        // remainder.
        int segments = bubbleWidth / Image.imageWidth(uiSprites[9].data);
        int remainder = bubbleWidth % Image.imageWidth(uiSprites[9].data);
        int leadCount = GameManager.touchMode ? segments - 3 : segments - 2;
        int bodyX = x + 5;
        int bodyY = (y - Image.imageHeight(uiSprites[8].data)) + 6;
        int bodyH = Image.imageHeight(uiSprites[8].data) - 12;
        int bodyW = 0;
        if (GameManager.touchMode) {
            bodyW = (Image.imageWidth(uiSprites[8].data) - 5)
                + (segments - 3) * Image.imageWidth(uiSprites[9].data)
                + (Image.imageWidth(uiSprites[10].data) - 25)
                + remainder;
        } else {
            // Key-mode body width with 20 px ends, 6 segments and remainder 4: 15 * 2 + 4 * 16 + 4
            // = 98.
            bodyW = (Image.imageWidth(uiSprites[8].data) - 5) * 2
                + (segments - 2) * Image.imageWidth(uiSprites[9].data)
                + remainder;
        }
        // This extra middle piece sits leadCount pieces along, shifted by the remainder, so the
        // strip stays continuous up to the flush-right end piece.
        g.drawRegion(uiSprites[9], 0, 0,
            Image.imageWidth(uiSprites[9].data),
            Image.imageHeight(uiSprites[9].data),
            0,
            x + remainder + leadCount * Image.imageWidth(uiSprites[9].data),
            (y - Image.imageHeight(uiSprites[9].data)) - 1,
            0);
        for (int i = 0; i < segments; i++) {
            Image stripImage;
            if (i != 0 && i != segments - 1) stripImage = uiSprites[9];
            else stripImage = uiSprites[8];
            byte stripFlip = 0;
            if (i == segments - 1) stripFlip = 2;
            if (GameManager.touchMode) {
                // The cap is drawn on every loop pass at the same spot; the continue then skips
                // the last two segments so they don't show under it.
                g.drawRegion(uiSprites[10], 0, 0,
                    Image.imageWidth(uiSprites[10].data),
                    Image.imageHeight(uiSprites[10].data),
                    0,
                    (x + bubbleWidth) - Image.imageWidth(uiSprites[10].data),
                    (y - Image.imageHeight(uiSprites[10].data)) - 1,
                    0);
                if (i == segments - 1 || i == segments - 2) continue;
            }
            int stripX = x + Image.imageWidth(stripImage.data) * i;
            int stripY = (y - Image.imageHeight(stripImage.data)) - 1;
            // With a remainder the right end piece is moved flush to the right edge instead of
            // following the 16 px step.
            if (remainder > 0 && i == segments - 1)
                stripX = (x + bubbleWidth) - Image.imageWidth(stripImage.data);
            g.drawRegion(stripImage, 0, 0,
                Image.imageWidth(stripImage.data),
                Image.imageHeight(stripImage.data),
                stripFlip,
                stripX,
                stripY,
                0);
        }
        Font currentFont = Font.TextRenderer;
        // The font comes from ContextMenu.fontFor with fontId; the first assignment is replaced
        // before use.
        currentFont = ContextMenu.fontFor(fontId, 1);
        // Clip to the bubble body
        g.setClip(bodyX + 1, bodyY, bodyW - 1, bodyH);
        // Draw label text; labels wider than the body are left-aligned and scrolled
        int textAlign = 2;
        int textX = bodyX + bodyW / 2;
        // Overflow is measured against the body width minus 2; with a 120 px label and body 98
        // labelWidth becomes 24, so the text switches to left alignment and can scroll 24 px.
        labelWidth = currentFont.stringWidth(label) - (bodyW - 2);
        if (labelWidth > 0) {
            textAlign = 0;
            textX = bodyX + 1;
        };
        // The null and empty check guards only the draw, so labelWidth is still updated for every
        // call.
        if (label != null && !label.equals(""))
            currentFont.drawString(g, label, textX - scrollOffset, bodyY + bodyH / 2 - GameManager.lineHeight / 2, textAlign);
        // Restores the camera clip after the body clip so later drawing is not confined to the
        // bubble.
        GameManager.applyCameraClip(g);
    }

    /**
     * Each call is one tick of the scroll state machine. A change in labelWidth restarts it. While
     * i is positive, the offset advances 1 px per call once the pause deadline has passed, and on
     * reaching the overflow it waits past 50 idle ticks before restarting. For an overflow of 24
     * that means a pause, 24 ticks of scrolling, then 51 ticks parked at the end.
     */
    public static void trackLabelWidth(int i) {
        if (lastLabelWidth != labelWidth) {
            lastLabelWidth = labelWidth;
            resetScroll();
        }
        // With i at zero or below nothing advances, and the offset keeps its value until
        // labelWidth next changes.
        if (i > 0) {
            if (scrollOffset >= labelWidth) {
                idleTicks++;
                if (idleTicks > 50) {
                    resetScroll();
                }
            } else if (flashDeadline - GameManager.lastTimeMillis < 0L) {
                scrollOffset++;
            }
        }
    }

    /**
     * Puts the text back at its start and pauses for 1500 of GameManager.lastTimeMillis before
     * scrolling resumes.
     */
    public static void resetScroll() {
        scrollOffset = 0;
        idleTicks = 0;
        flashDeadline = GameManager.lastTimeMillis + 1500L;
    }

    /**
     * Draws count tick sprites stepping by spacing along x for orientation 0 or along y otherwise,
     * with transform 0 or 4 to match; a count of 0 or less draws nothing.
     */
    public static void drawTickRow(Graphics g, int originX, int originY, int spacing, byte orientation, int count) {
        g.setColor(-14671840);
        for (int i = 0; i < count; i++) {
            int currentX = (orientation == 0) ? originX + i * spacing : originX;
            int currentY = (orientation == 0) ? originY : originY + i * spacing;
            int frameIndex = orientation == 0 ? 0 : 4;
            g.drawRegion(uiSprites[3], 0, 0,
                Image.imageWidth(uiSprites[3].data),
                Image.imageHeight(uiSprites[3].data),
                frameIndex, currentX, currentY, 0);
        }
    }

    /**
     * Same as drawTabFrame with the align argument moved to the end.
     */
    public static void drawHudBar(Graphics g, int x, int y, int width, int height, int align) {
        drawTabFrame(g, align, x, y, width, height);
    }

    /**
     * align 0 takes the left sheet and one shade pairing; any other value takes the right sheet
     * with the shades swapped. When the width is under two corner widths, the four corners are
     * drawn packed in a 2 by 2 block at their natural size and the size arguments are not used
     * further. Only the width decides which branch runs.
     */
    public static void drawTabFrame(Graphics g, int align, int x, int y, int width, int height) {
        // Select left or right tab frame sprite sheet by alignment
        SpriteSheet tab;
        if (align == 0) {
            tab = tabFrameLeft;
        } else {
            tab = tabFrameRight;
        }

        int innerWidth = width - tab.frameWidth * 2;
        int innerHeight = height - tab.frameHeight * 2;
        if (innerWidth < 0) {
            tab.drawFrame(0, x, y, 0, g);
            tab.drawFrame(1, tab.frameWidth + x, y, 0, g);
            tab.drawFrame(2, tab.frameWidth + x, tab.frameHeight + y, 0, g);
            tab.drawFrame(3, x, y + tab.frameHeight, 0, g);
        } else {
            g.setColor(-14671840);
            // One-px dark outline between the corners; with width 60 and frameWidth 6 the top line
            // runs from x + 6, 48 px long.
            g.fillRect(tab.frameWidth + x, y, innerWidth, 1);
            g.fillRect(x, tab.frameHeight + y, 1, innerHeight);
            g.fillRect((x + width) - 1, tab.frameHeight + y, 1, innerHeight);
            g.fillRect(tab.frameWidth + x, (y + height) - 1, innerWidth, 1);

            g.setColor(-2982612);
            g.fillRect(x + 2, y + 2, width - 4, height - 4);

            if (align == 0) {
                g.setColor(-8041424);
            } else {
                g.setColor(-2982612);
            }
            g.fillRect((x + width) - 2, tab.frameHeight + y, 1, innerHeight);
            g.fillRect(tab.frameWidth + x, (y + height) - 2, innerWidth, 1);

            if (align == 0) {
                g.setColor(-2436002);
            } else {
                g.setColor(-8041424);
            }
            g.fillRect(tab.frameWidth + x, y + 1, innerWidth, 1);
            g.fillRect(x + 1, tab.frameHeight + y, 1, innerHeight);

            // Corners last, at the four extremes, covering the ends of the outline and shade
            // lines.
            tab.drawFrame(0, x, y, 0, g);
            tab.drawFrame(1, (x + width) - tab.frameWidth, y, 0, g);
            tab.drawFrame(2, (x + width) - tab.frameWidth, (y + height) - tab.frameHeight, 0, g);
            tab.drawFrame(3, x, (y + height) - tab.frameHeight, 0, g);
        }
    }

    /**
     * Sets the color and fills in one call; Graphics is the last parameter here, unlike the other
     * painters.
     */
    public static void fillRectColor(int x, int y, int width, int height, int color, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    /**
     * Layered cross-shaped fills, each pair leaving the corner squares for buttonFrame frames 0 to
     * 3. Later layers cover earlier ones, so only the strips between them show as bevel lines. The
     * isSelected argument has no effect on the drawing.
     */
    public static void drawButtonFrame(Graphics g, int x, int y, int width, int height, boolean isSelected) {
        g.setColor(-6924746);
        g.fillRect(buttonFrame.frameWidth + x, y, width - buttonFrame.frameWidth * 2, height);
        g.fillRect(x + 2, buttonFrame.frameHeight + y, width - 2, height - buttonFrame.frameHeight * 2);

        g.setColor(-14671840);
        g.fillRect(buttonFrame.frameWidth + x, y, width - buttonFrame.frameWidth * 2, height - 1);
        g.fillRect(x, buttonFrame.frameHeight + y, width - 1, height - buttonFrame.frameHeight * 2);

        g.setColor(-12311500);
        g.fillRect(buttonFrame.frameWidth + x, y + 1, width - buttonFrame.frameWidth * 2, 1);
        g.fillRect(x + 1, buttonFrame.frameHeight + y, width - 3, height - buttonFrame.frameHeight * 2);

        g.setColor(-8041424);
        g.fillRect(buttonFrame.frameWidth + x, y + 2, width - buttonFrame.frameWidth * 2, height - 4);
        g.fillRect(x + 2, buttonFrame.frameHeight + y, width - 4, height - buttonFrame.frameHeight * 2);

        buttonFrame.drawFrame(0, x, y, 0, g);
        buttonFrame.drawFrame(1, (x + width) - buttonFrame.frameWidth, y, 0, g);
        buttonFrame.drawFrame(2, (x + width) - buttonFrame.frameWidth, (y + height) - buttonFrame.frameHeight, 0, g);
        buttonFrame.drawFrame(3, x, (y + height) - buttonFrame.frameHeight, 0, g);
    }

    /**
     * Only one key is handled per call: key 5 is tested first, then 12, then 13. While a pending
     * dialog entry is queued, key 5 confirms the first one instead of reaching the bottom panel,
     * and its key state is left as is. Otherwise the key's pressed and held state is cleared
     * before the panel activates, so the activation consumes the press. A held key 5 with nothing
     * to act on still blocks 12 and 13 for that call.
     */
    public void handleKeys() {
        if (GameManager.keyHeldState[5]) {
            if (GameManager.pendingDialog.queue.size() > 0) {
                GameManager.pendingDialog.confirmFirst(GameManager.pendingDialog.queue);
            } else if (bottomPanel != null) {
                GameManager.resetKeyPressed(5);
                GameManager.resetKeyHeldAt(5);
                bottomPanel.activate();
            }
        } else if (GameManager.keyHeldState[12]) {
            if (leftPanel != null) {
                GameManager.resetKeyPressed(12);
                GameManager.resetKeyHeldAt(12);
                leftPanel.activate();
            }
        } else if (GameManager.keyHeldState[13]) {
            if (rightPanel != null) {
                GameManager.resetKeyPressed(13);
                GameManager.resetKeyHeldAt(13);
                rightPanel.activate();
            }
        }
    }

    /**
     * Triggers on key 41, or on key 13 in touch mode; in both cases only key 41's state is cleared
     * before the action panel activates.
     */
    public void handleSecondaryKey() {
        if (GameManager.isKeyHeldAt(41) || GameManager.touchMode && GameManager.isKeyHeldAt(13)) {
            if (actionPanel != null) {
                GameManager.resetKeyPressed(41);
                GameManager.resetKeyHeldAt(41);
                actionPanel.activate();
            }
        }
    }
    
    public void onAfterDraw() { };

    /**
     * In touch mode each present panel updates its hover state against its anchor rectangle. If it
     * is placed it checks for a click; otherwise a touch held inside that rectangle activates it.
     * All three panels are processed each call, so more than one can act on the same tick. Outside
     * touch mode nothing happens.
     */
    public void updatePanels() {
        if (GameManager.touchMode) {
            if (leftPanel != null) {
                leftPanel.updateHover(anchorXLeft, anchorYLeft, leftPanel.width, leftPanel.height);
                if (leftPanel.isPlaced()) {
                    leftPanel.checkClick();
                } else if (GameManager.isTouchHeld(
                    anchorXLeft,
                    anchorYLeft,
                    leftPanel.width,
                    leftPanel.height,
                    0
                )) {
                    leftPanel.activate();
                }
            }
            if (rightPanel != null) {
                rightPanel.updateHover(anchorXRight, anchorYRight, rightPanel.width, rightPanel.height);
                if (rightPanel.isPlaced()) {
                    rightPanel.checkClick();
                } else if (GameManager.isTouchHeld(
                    anchorXRight,
                    anchorYRight,
                    rightPanel.width,
                    rightPanel.height,
                    0
                )) {
                    rightPanel.activate();
                }
            }
            if (bottomPanel != null) {
                bottomPanel.updateHover(anchorXBottom, anchorYBottom, bottomPanel.width, bottomPanel.height);
                if (bottomPanel.isPlaced()) {
                    bottomPanel.checkClick();
                } else if (GameManager.isTouchHeld(
                    anchorXBottom,
                    anchorYBottom,
                    bottomPanel.width,
                    bottomPanel.height,
                    0
                )) {
                    bottomPanel.activate();
                }
            }
        }
    }

    public static void drawShadowText(Graphics g, String text, int x, int y, int align) {
        // Shadow first at +1, +1, then the text over it; each is raised by half its font's height
        // so y is the text's vertical centre, e.g. a 12 px font is drawn from y - 6.
        Font.fontShadow.drawString(g, text, x + 1, (y + 1) - Font.fontShadow.getHeight() / 2, align);
        Font.TextRenderer.drawString(g, text, x, y - Font.TextRenderer.getHeight() / 2, align);
    }

    /**
     * Like drawShadowText but the foreground font comes from ContextMenu.fontFor; each layer is
     * centred by its own font's height.
     */
    public static void drawTextWithFont(Graphics g, String text, int x, int y, int align, byte fontId) {
        Font.fontShadow.drawString(g, text, x + 1, (y + 1) - Font.fontShadow.getHeight() / 2, align);
        ContextMenu.fontFor(fontId, 0).drawString(g, text, x, y - ContextMenu.fontFor(fontId, 0).getHeight() / 2, align);
    }

    /**
     * Back layer in fontId1 offset by +1, +1, front layer in fontId2; y is passed as given with no
     * vertical centring.
     */
    public static void drawTwoFontText(Graphics g, String text, int x, int y, int align, byte fontId1, byte fontId2) {
        ContextMenu.fontFor(fontId1, 0).drawString(g, text, x + 1, y + 1, align);
        ContextMenu.fontFor(fontId2, 0).drawString(g, text, x, y, align);
    }

    public static void drawOutlinedText(Graphics g, String text, int x, int y, int align, int fontId) {
        // fontId 5 gets a single drop shadow; any other id gets an outline from eight shadow
        // passes, one in each direction, before the foreground is drawn on top.
        if (fontId == 5) {
            Font.fontShadow.drawString(g, text, x + 1, y + 1, align);
        } else {
            Font.fontShadow.drawString(g, text, x - 1, y - 1, align);
            Font.fontShadow.drawString(g, text, x - 1, y + 1, align);
            Font.fontShadow.drawString(g, text, x + 1, y - 1, align);
            Font.fontShadow.drawString(g, text, x + 1, y + 1, align);
            Font.fontShadow.drawString(g, text, x - 1, y, align);
            Font.fontShadow.drawString(g, text, x + 1, y, align);
            Font.fontShadow.drawString(g, text, x, y - 1, align);
            Font.fontShadow.drawString(g, text, x, y + 1, align);
        }
        ContextMenu.fontFor(fontId, 1).drawString(g, text, x, y, align);
    }

    /**
     * Maps -1 to 6, 2 to 1, 1 to 2, 0 to 3; every other state gives 0.
     */
    public static int toFrameIndex(int state) {
        switch (state) {
            case -1:
                return 6;
            case 2:
                return 1;
            case 1:
                return 2;
            case 0:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Types 5, 3, 2 and 1 give the values of colorRust, colorBronze, colorMauve and
     * colorGreenDeep; type 4 and all others fall back to colorSlateGrey.
     */
    public static int colorForType(int type) {
        switch (type) {
            case 5:
                return -5790905;
            case 3:
                return -3898817;
            case 2:
                return -6597485;
            case 1:
                return -13990400;
            default:
                return -11646386;
        }
    }

    /**
     * Groups consecutive codes: 0 to 2 give 0, 3 to 4 give 4, 5 to 6 give 5, 7 to 8 give 2, 9 to
     * 10 give 3, anything else 6; 1 is never returned.
     */
    public static byte toTypeIndex(short ch) {
        switch (ch) {
            case 0: case 1: case 2:
                return 0;
            case 3: case 4:
                return 4;
            case 5: case 6:
                return 5;
            case 7: case 8:
                return 2;
            case 9: case 10:
                return 3;
            default:
                return 6;
        }
    }

    /**
     * Index 2, negatives and anything above 8 fall back to the colorTanLight value.
     */
    public static int colorForIndex(int idx) {
        switch (idx) {
            case 0: return -789515;
            case 1: return -8329666;
            case 3: return -1546729;
            case 4: return -12953632;
            case 5: return -2436002;
            case 6: return -1685698;
            case 7: return -14671840;
            case 8: return -5281755;
            default: return -6998324;
        }
    }

    /**
     * style 0 and style 2 each pick their own family, and any other style uses the third; size 0
     * to 8 picks within the family, and a size outside that range gives the family's size-0 font.
     */
    public static Font fontFor(int size, int style) {
        switch (style) {
            case 2:
                switch (size) {
                    case 0:
                        return Font.fontAltBase;
                    case 1:
                        return Font.fontAltTiny;
                    case 2:
                        return Font.fontAltSmall;
                    case 3:
                        return Font.fontAltMedium;
                    case 4:
                        return Font.fontAltLarge;
                    case 5:
                        return Font.fontAltHuge;
                    case 6:
                        return Font.fontAltBold;
                    case 7:
                        return Font.fontAltItalic;
                    case 8:
                        return Font.fontAltWide;
                    default:
                        return Font.fontAltBase;
                }
            case 0:
                switch (size) {
                    case 0:
                        return Font.FontMetrics;
                    case 1:
                        return Font.fontTiny;
                    case 2:
                        return Font.fontSmall;
                    case 3:
                        return Font.fontMedium;
                    case 4:
                        return Font.fontLarge;
                    case 5:
                        return Font.fontBold;
                    case 6:
                        return Font.fontItalic;
                    case 7:
                        return Font.TextWrap;
                    case 8:
                        return Font.fontOutline;
                    default:
                        return Font.FontMetrics;
                }
            default:
                switch (size) {
                    case 0:
                        return Font.TextRenderer;
                    case 1:
                        return Font.fontCaption;
                    case 2:
                        return Font.fontHeading;
                    case 3:
                        return Font.fontLabel;
                    case 4:
                        return Font.fontValue;
                    case 5:
                        return Font.fontTitle;
                    case 6:
                        return Font.fontNote;
                    case 7:
                        return Font.fontShadow;
                    case 8:
                        return Font.fontHeavy;
                    default:
                        return Font.TextRenderer;
                }
        }
    }

    /**
     * With wrap, stepping below 0 lands on max and above max lands on 0; without it the index is
     * clamped. For max 4, -1 gives 4 or 0 and 5 gives 0 or 4; expects max to be 0 or more.
     */
    public static int clampIndex(int idx, int max, boolean wrap) {
        if (idx < 0) {
            return wrap ? max : 0;
        } else if (idx > max) {
            return wrap ? 0 : max;
        }
        return idx;
    }

    /**
     * Created lazily by drawTileRow; stays null until the first call.
     */
    SpriteSheet cellStripSprite;

    /**
     * Draws an animated strip centred on centerX. The first call only creates the sprite sheet and
     * draws nothing. Every tile shows the same frame, which advances every three ticks. The tile
     * count rounds up, and the last tile is moved flush to the right end so the strip spans
     * exactly width.
     */
    public void drawTileRow(Graphics g, int centerX, int y, int width) {
        if (cellStripSprite == null) {
            cellStripSprite = new SpriteSheet(195);
            return;
        }
        // Width 70 with 16 px frames gives 4 full tiles plus 1, starting at centerX - 35, with the
        // last tile at centerX + 35 - 16.
        int count = width / cellStripSprite.frameWidth;
        if (width % cellStripSprite.frameWidth != 0) {count++;};
        for (int i = 0; i < count; i++) {
            int frame = (GameManager.frameCounter / 3) % cellStripSprite.frameCount;
            int startX = centerX - width / 2;
            int tileX = cellStripSprite.frameWidth * i + startX;
            // Tiles are raised by a third of the frame height above y.
            int tileY = y - (cellStripSprite.frameHeight / 3);
            if (i == (count - 1)) {
                int endX = centerX - width / 2;
                tileX = (endX + width) - cellStripSprite.frameWidth;
            };
            cellStripSprite.drawFrame(frame, tileX, tileY, 0, g);
        }
    }

    /**
     * align 1 treats x as the right end of icon plus text, align 2 as its centre, and other values
     * as its left end. The icon is frame 0 of iconFrame, drawn half a bold-font height below y,
     * with the text wrapped in Font.TextWrap right after it. The showBackground argument has no
     * effect.
     */
    public static void drawIconText(Graphics g, String text, int x, int y, int align, boolean showBackground) {
        if (align == 1) {
            x = x - iconFrame.frameWidth - Font.fontBold.stringWidth(text);
        } else if (align == 2) {
            x = (x - iconFrame.frameWidth / 2) - Font.fontBold.stringWidth(text) / 2;
        };
        int textX = x + iconFrame.frameWidth;
        iconFrame.drawFromEnd(0, x, Font.fontBold.getHeight() / 2 + y + 1, 0, 6, g);
        Font.fontBold.drawWrapped(g, "" + text, textX, y, 0, Font.TextWrap);
    }

    /**
     * A null icon draws nothing. The icon animates from frameBase through frameOffset frames, one
     * step every three ticks, and a 2 px gap separates it from the text. A frameOffset of 0 throws
     * division by zero, which the catch turns into a log line with nothing more drawn.
     */
    public static void drawIconLabel(Graphics g, String text, Font f, SpriteSheet icon, int frameOffset, int frameBase, int x, int y, int align, boolean bold) {
        try {
            if (icon != null) {
                if (align == 1) {
                    // align 1 treats x as the right end and align 2 as the centre of icon, gap and
                    // text together.
                    x = x - (icon.frameWidth + f.stringWidth(text)) - 2;
                } else if (align == 2) {
                    x = (x - ((icon.frameWidth + f.stringWidth(text)) + 2) / 2);
                };
                int textX = (x + icon.frameWidth) + 2;
                icon.drawFromEnd(frameBase + (GameManager.frameCounter / 3) % frameOffset, x, f.getHeight() / 2 + y + 1, 0, 6, g);
                if (bold) {
                    f.drawWrapped(g, "" + text, textX, y, 0, Font.TextWrap);
                } else {
                    f.drawString(g, "" + text, textX, y, 0);
                };
            }
        } catch (Exception e) {
            Log.write("Err paintIconString Avmain");
        };
    }

    /**
     * States 1 to 3 map to 0 to 2; every other state gives 3.
     */
    public static int toSpriteIndex(int state) {
        return (state > 0 && state < 4) ? state - 1 : 3;
    }

    /**
     * Levels 3, 2 and 1 give the values of colorRust, colorMauve and colorGoldPale; all other
     * levels fall back to colorSlateGrey.
     */
    public static int colorForLevel(int level) {
        switch (level) {
            case 3:
                return -5790905;
            case 2:
                return -6597485;
            case 1:
                return -2537914;
            default:
                return -11646386;
        }
    }
}
