/*
 * Each instance fixes its size and colour in its own Paint, so measuring (stringWidth, getHeight)
 * and drawing agree for that instance. Every draw brackets its canvas work with Graphics.begin and
 * end, so text picks up the zoom, clip and translation of the Graphics it is given. wrap relies on
 * split and stringWidth to break text for multi-line layouts. The outline, shadow and tagged draws
 * combine two fonts: one for the text, and one for the colour around it.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * One text colour at one size, drawn with an Android Paint through Graphics, in logical pixels.
 * The fonts are the shared static instances built by init(); nothing else creates them. They
 * come in three families of nine colours (the families and colour indices HudOverlay.fontFor
 * chooses from): a plain 10 px family, a bold 10 px family and a bold 11 px family, each in
 * white, yellow, green, orange, red, blue, grey, black and pink. The other names are the same
 * instances under the names the screens use; the black ones serve as shadow and border fonts.
 * Alignment: 0 starts the text at x, 1 ends it at x, 2 centres it on x. y is the top of the
 * line.
 */
public class Font {
	/**
	 * These fields hold the same few instances under many names, so changing the size or colour of
	 * a slot in init changes every name bound to it.
	 */
	public static Font FontMetrics, fontTiny, fontSmall, fontMedium, fontLarge, fontBold, fontItalic, TextWrap, fontOutline;
	public static Font fontAltBase, fontAltTiny, fontAltSmall, fontAltMedium, fontAltLarge, fontAltHuge, fontAltBold, fontAltItalic, fontAltWide;
	public static Font TextRenderer, fontCaption, fontHeading, fontLabel, fontValue, fontTitle, fontNote, fontShadow, fontHeavy;
	public static Font PLAIN, BOLD, ITALIC, OUTLINE, SHADOW, SMALL, LARGE, HIGHLIGHT;
	public static Font defaultFont, body, metrics, normal, normalFont, regular, renderer, secondaryFont, small, smallFont,
			textFont, tiny, tinyFont, plainFont, infoFont, mainFont, measureFont, labelFont, primary, percentFont, statusFont;
	public static Font titleFont, accentFont, boldFont, counterFont, keyFont, numberFont, timerFont, valueFont, leftNameFont,
			secondary, outlined;
	public static Font shadowFont, borderFont, outlineFont, labelStyle;
	/** Backdrop image drawn behind character names. */
	public static Image nameBackground;

	/** White, yellow, green, orange, red, blue, grey, black, pink. */
	private static final int[] COLORS = {0xFFFFFF, 0xFFFF40, 0x60FF60, 0xFFA030, 0xFF4040, 0x60C0FF, 0xB0B0B0, 0x000000, 0xFF80FF};

	private Paint paint;
	private int size;

	private Font(int color, int size, boolean bold) {
		this.size = size;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Forcing the top byte makes every font opaque, whatever COLORS holds.
		paint.setColor(0xFF000000 | color);
		paint.setTextSize(size);
		paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}

	/**
	 * Builds one instance per COLORS entry, in COLORS order, so index 6 of each family is grey and
	 * index 7 black.
	 */
	private static Font[] family(int size, boolean bold) {
		Font[] fonts = new Font[COLORS.length];
		for (int i = 0; i < fonts.length; i++) {
			fonts[i] = new Font(COLORS[i], size, bold);
		}
		return fonts;
	}

	static {
		// Runs init when the class is first loaded, so the fields are filled before any screen
		// reads them.
		init();
	}

	/**
	 * Builds the shared fonts. The class builds them when it is first used, since some are read
	 * before GameManager.init calls this (the locale's input font); later calls keep the
	 * instances already handed out.
	 */
	public static void init() {
		if (FontMetrics != null) {
			return;
		}
		// Three families of nine make twenty-seven Paint objects in all; every named field below
		// only picks among them.
		Font[] plain = family(10, false);
		Font[] bold = family(10, true);
		Font[] large = family(11, true);
		FontMetrics = plain[0];
		fontTiny = plain[1];
		fontSmall = plain[2];
		fontMedium = plain[3];
		fontLarge = plain[4];
		fontBold = plain[5];
		fontItalic = plain[6];
		TextWrap = plain[7];
		fontOutline = plain[8];
		fontAltBase = bold[0];
		fontAltTiny = bold[1];
		fontAltSmall = bold[2];
		fontAltMedium = bold[3];
		fontAltLarge = bold[4];
		fontAltHuge = bold[5];
		fontAltBold = bold[6];
		fontAltItalic = bold[7];
		fontAltWide = bold[8];
		TextRenderer = large[0];
		fontCaption = large[1];
		fontHeading = large[2];
		fontLabel = large[3];
		fontValue = large[4];
		fontTitle = large[5];
		fontNote = large[6];
		fontShadow = large[7];
		fontHeavy = large[8];
		// Floating texts: styles 1 to 5
		PLAIN = bold[0];
		BOLD = bold[1];
		ITALIC = bold[2];
		OUTLINE = bold[4];
		SHADOW = bold[5];
		SMALL = plain[0];
		LARGE = large[1];
		HIGHLIGHT = bold[1];
		// White text
		defaultFont = plain[0];
		body = plain[0];
		metrics = plain[0];
		normal = plain[0];
		normalFont = plain[0];
		regular = plain[0];
		renderer = plain[0];
		secondaryFont = plain[0];
		small = plain[0];
		smallFont = plain[0];
		textFont = plain[0];
		tiny = plain[0];
		tinyFont = plain[0];
		plainFont = plain[0];
		infoFont = plain[0];
		mainFont = plain[0];
		measureFont = plain[0];
		labelFont = plain[0];
		primary = plain[0];
		percentFont = plain[0];
		statusFont = plain[0];
		outlined = bold[0];
		// Yellow text: titles, counters, values
		titleFont = bold[1];
		accentFont = bold[1];
		boldFont = bold[1];
		counterFont = bold[1];
		keyFont = bold[1];
		numberFont = bold[1];
		timerFont = bold[1];
		valueFont = bold[1];
		leftNameFont = bold[1];
		secondary = bold[1];
		// Black: shadows and borders
		shadowFont = plain[7];
		borderFont = plain[7];
		outlineFont = plain[7];
		labelStyle = bold[7];
	}

	/** Splits s at every occurrence of delimiter; a trailing empty part is kept. */
	public static String[] split(String s, String delimiter) {
		return MathUtil.splitString(s, delimiter, 0);
	}

	/** Line height: the text size plus two pixels of spacing. */
	public int getHeight() {
		return size + 2;
	}

	public int height() {
		return getHeight();
	}

	public int stringWidth(String s) {
		// Rounded up so a width never comes out smaller than the drawn text; 23.2 becomes 24.
		return (int) Math.ceil(paint.measureText(s));
	}

	public int width(String s) {
		return stringWidth(s);
	}

	public int measure(String s) {
		return stringWidth(s);
	}

	/**
	 * Breaks s into lines no wider than maxWidth: at every '\n', else at the last space that
	 * fits, else inside a word that is wider than maxWidth by itself.
	 */
	public String[] wrap(String s, int maxWidth) {
		ObjectList lines = new ObjectList();
		// Each paragraph from the '\n' split is broken on its own, and an empty paragraph still
		// adds an empty line.
		String[] paragraphs = split(s, "\n");
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			while (stringWidth(rest) > maxWidth) {
				// end becomes the length of the longest prefix that fits, at least 1, so a single
				// character wider than maxWidth still goes out as its own line and each pass
				// shortens rest.
				int end = 1;
				while (end < rest.length() && stringWidth(rest.substring(0, end + 1)) <= maxWidth) {
					end++;
				}
				// Example with "aa bb cc": if five characters fit, end is 5 and the space at index
				// 5 keeps "aa bb"; if four fit, the space at index 2 gives "aa" and leaves "bb
				// cc". A space at index 0 is never used as a break.
				int space = rest.lastIndexOf(' ', end);
				if (space > 0) {
					end = space;
				}
				lines.add(rest.substring(0, end));
				rest = rest.substring(end);
				// Only one leading space is removed; any further spaces stay at the start of the
				// next line.
				if (rest.startsWith(" ")) {
					rest = rest.substring(1);
				}
			}
			lines.add(rest);
		}
		String[] result = new String[lines.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (String) lines.get(i);
		}
		return result;
	}

	public String[] wrapText(String s, int maxWidth) {
		return wrap(s, maxWidth);
	}

	public String[] splitLines(String s, int maxWidth) {
		return wrap(s, maxWidth);
	}

	/**
	 * Shares its name with the static split(String, String): an int argument wraps by width, a
	 * String argument splits at a delimiter.
	 */
	public String[] split(String s, int maxWidth) {
		return wrap(s, maxWidth);
	}

	/** Left edge of s drawn at x with the given alignment. */
	private int left(String s, int x, int align) {
		// Example: a 30 px string at x 100 starts at 70 for align 1 and at 85 for align 2.
		if (align == 1) {
			return x - stringWidth(s);
		}
		if (align == 2) {
			return x - stringWidth(s) / 2;
		}
		return x;
	}

	public void drawString(Graphics g, String s, int x, int y, int align) {
		int left = left(s, x, align);
		Canvas canvas = g.begin();
		// Canvas text is placed by its baseline, so size is added to put the top of the line near
		// y.
		canvas.drawText(s, left, y + size, paint);
		g.end();
	}

	/** Draws s with a one-pixel outline in the border font's colour. */
	public void drawString(Graphics g, String s, int x, int y, int align, Font border) {
		int left = left(s, x, align);
		// A copy of this font's paint keeps the size and typeface and takes only the colour of
		// border.
		Paint outline = new Paint(paint);
		outline.setColor(border.paint.getColor());
		Canvas canvas = g.begin();
		// Eight copies go at every one-pixel offset around the text, and then the text itself on
		// top, so the border shows only at the edges.
		for (int dx = -1; dx <= 1; dx++) {
			for (int dy = -1; dy <= 1; dy++) {
				if (dx != 0 || dy != 0) {
					canvas.drawText(s, left + dx, y + dy + size, outline);
				}
			}
		}
		canvas.drawText(s, left, y + size, paint);
		g.end();
	}

	public void drawText(Graphics g, String s, int x, int y, int align) {
		drawString(g, s, x, y, align);
	}

	public void drawText(Graphics g, String s, int x, int y, int align, Font border) {
		drawString(g, s, x, y, align, border);
	}

	public void draw(Graphics g, String s, int x, int y, int align) {
		drawString(g, s, x, y, align);
	}

	public void draw(Graphics g, String s, int x, int y, int align, Font border) {
		drawString(g, s, x, y, align, border);
	}

	public void drawAligned(Graphics g, String s, int x, int y, int align) {
		drawString(g, s, x, y, align);
	}

	public void drawWrapped(Graphics g, String s, int x, int y, int align, Font border) {
		drawString(g, s, x, y, align, border);
	}

	/** Draws s over a copy in fontShadow one pixel right and down. */
	public void drawShadowText(Graphics g, String s, int x, int y, int align) {
		// The left edge comes from this font's width and both copies are drawn left-aligned, so
		// the shadow sits exactly one pixel right of and below the text.
		int left = left(s, x, align);
		fontShadow.drawString(g, s, left + 1, y + 1, 0);
		drawString(g, s, left, y, 0);
	}

	/**
	 * Draws a clan tag in this font followed by a name in nameFont, both outlined with border,
	 * the pair aligned at x as one text.
	 */
	public void drawTagged(Graphics g, String tag, String name, Font nameFont, int x, int y, int align, Font border) {
		// Both widths go into the alignment, so the tag and the name move as one; the name starts
		// where the tag ends in this font.
		int tagWidth = stringWidth(tag);
		int left = x;
		if (align == 1) {
			left = x - tagWidth - nameFont.stringWidth(name);
		} else if (align == 2) {
			left = x - (tagWidth + nameFont.stringWidth(name)) / 2;
		}
		drawString(g, tag, left, y, 0, border);
		nameFont.drawString(g, name, left + tagWidth, y, 0, border);
	}
}
