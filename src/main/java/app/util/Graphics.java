/*
 * Drawing state (translation, clip, colour) lives in plain fields and is applied only inside
 * begin, which saves the canvas, then scales, clips and translates it; end restores the canvas, so
 * nothing carries over between calls. Each primitive, and every Font draw, is one begin/end pair
 * on the same surface canvas, so surface must be set before the first call. Paint, Matrix and Rect
 * objects are kept per Graphics and reused, so a draw call allocates little.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * J2ME-style drawing context. Callers draw in logical pixels; every call is scaled by zoomLevel
 * onto the canvas of the current surface (GameManager.render sets surface each frame).
 * Translation and clip are kept here in logical pixels: translate adds to the origin, setClip
 * replaces the clip and clipRect narrows it, both given in translated coordinates.
 * Anchors are the J2ME bits (1 HCENTER, 2 VCENTER, 4 LEFT, 8 RIGHT, 16 TOP, 32 BOTTOM; 0 is top
 * left) and region transforms the eight J2ME Sprite transforms 0..7.
 */
public class Graphics {
	/**
	 * Shared by every Graphics instance and read by begin on each call, so a change takes effect
	 * from the next draw.
	 */
	public static int zoomLevel = 1;
	public static int platform;
	public Surface surface;

	private int translateX;
	private int translateY;
	private boolean clipSet;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;
	// No filtering or anti-aliasing: zoomed pixels stay sharp and a sprite region takes no colour
	// from its neighbours in the sheet.
	private Paint fillPaint = new Paint(0);
	private Paint linePaint = new Paint(0);
	private Paint imagePaint = new Paint(0);
	private Paint tintPaint = new Paint(0);
	private Matrix matrix = new Matrix();
	private float[] matrixValues = new float[9];
	private Rect srcRect = new Rect();
	private Rect dstRect = new Rect();
	private RectF roundRect = new RectF();

	public Graphics() {
		fillPaint.setStyle(Paint.Style.FILL);
		// Black until setColor runs, for fills and outlines alike.
		fillPaint.setColor(0xFF000000);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(1);
		linePaint.setStrokeCap(Paint.Cap.SQUARE);
		linePaint.setColor(0xFF000000);
		// Gets its colour on each call of the six-argument fillRect, so setColor never touches it.
		tintPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Opens the canvas for drawing in logical, translated coordinates inside the clip. Every
	 * begin() is closed by end().
	 */
	public Canvas begin() {
		Canvas canvas = surface.canvas;
		canvas.save();
		canvas.scale(zoomLevel, zoomLevel);
		if (clipSet) {
			// The clip is applied after scaling but before the translation, so it is held in
			// untranslated logical pixels; setClip and clipRect add the translation when they
			// store it.
			canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
		}
		canvas.translate(translateX, translateY);
		return canvas;
	}

	public void end() {
		surface.canvas.restore();
	}

	/** The top byte is ignored: colours are opaque. */
	public void setColor(int argb) {
		fillPaint.setColor(0xFF000000 | argb);
		// Both paints take the colour, so one setColor serves fills, outlines and lines.
		linePaint.setColor(0xFF000000 | argb);
	}

	public void fillRect(int x, int y, int w, int h) {
		// Empty or negative sizes draw nothing.
		if (w <= 0 || h <= 0) {
			return;
		}
		Canvas canvas = begin();
		canvas.drawRect(x, y, x + w, y + h, fillPaint);
		end();
	}

	/**
	 * Fills with an explicit colour; alpha is the transparency, 0 opaque to 255 invisible (the one
	 * caller passes 0 for a flash that fills the camera view).
	 */
	public void fillRect(int x, int y, int w, int h, int rgb, int alpha) {
		if (w <= 0 || h <= 0) {
			return;
		}
		// Example: alpha 0 gives opacity 0xFF, alpha 128 gives 127, and alpha 255 draws nothing
		// visible.
		tintPaint.setColor(((255 - alpha) << 24) | (rgb & 0xFFFFFF));
		Canvas canvas = begin();
		canvas.drawRect(x, y, x + w, y + h, tintPaint);
		end();
	}

	/** The outline covers w + 1 by h + 1 pixels. */
	public void drawRect(int x, int y, int w, int h) {
		// Unlike fillRect, a zero width or height is allowed and draws a line.
		if (w < 0 || h < 0) {
			return;
		}
		Canvas canvas = begin();
		// The half-pixel offset centres the one-pixel stroke in the pixels, so both the row at y
		// and the row at y + h are covered.
		canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, linePaint);
		end();
	}

	/** Both end points are drawn. */
	public void drawLine(int x1, int y1, int x2, int y2) {
		Canvas canvas = begin();
		canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, linePaint);
		end();
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		if (w <= 0 || h <= 0) {
			return;
		}
		Canvas canvas = begin();
		roundRect.set(x, y, x + w, y + h);
		// The arcs are given as full ellipse sizes, while Android takes radii, hence the halving.
		canvas.drawRoundRect(roundRect, arcW / 2f, arcH / 2f, fillPaint);
		end();
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		if (w < 0 || h < 0) {
			return;
		}
		Canvas canvas = begin();
		roundRect.set(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f);
		canvas.drawRoundRect(roundRect, arcW / 2f, arcH / 2f, linePaint);
		end();
	}

	/** Marks a row: fills the rectangle with the current colour. */
	public void highlight(int x, int y, int w, int h) {
		fillRect(x, y, w, h);
	}

	public void setClip(int x, int y, int w, int h) {
		clipSet = true;
		// Example: after translate(10, 5), setClip(0, 0, 50, 20) stores a clip at (10, 5).
		clipX = x + translateX;
		clipY = y + translateY;
		clipWidth = w;
		clipHeight = h;
	}

	public void clipRect(int x, int y, int w, int h) {
		if (!clipSet) {
			setClip(x, y, w, h);
			return;
		}
		// Intersects with the current clip. Example: clip (0, 0, 100, 100) narrowed by (80, 80,
		// 50, 50) leaves (80, 80, 20, 20). A rectangle outside the clip leaves a zero size, and
		// nothing is drawn.
		int left = Math.max(clipX, x + translateX);
		int top = Math.max(clipY, y + translateY);
		int right = Math.min(clipX + clipWidth, x + translateX + w);
		int bottom = Math.min(clipY + clipHeight, y + translateY + h);
		clipX = left;
		clipY = top;
		clipWidth = Math.max(0, right - left);
		clipHeight = Math.max(0, bottom - top);
	}

	public void translate(int dx, int dy) {
		// Cumulative: callers undo a translation by translating back by the same amounts.
		translateX += dx;
		translateY += dy;
	}

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

	/** A null image (not loaded yet) draws nothing. */
	public void drawImage(Image img, int x, int y, int anchor) {
		if (img == null) {
			return;
		}
		int w = img.getWidth();
		int h = img.getHeight();
		x = anchorX(x, w, anchor);
		y = anchorY(y, h, anchor);
		Canvas canvas = begin();
		// Drawn at the bitmap's own size, then scaled by zoomLevel through begin.
		canvas.drawBitmap(img.data, x, y, imagePaint);
		end();
	}

	public void drawAt(Image img, int x, int y, int anchor) {
		drawImage(img, x, y, anchor);
	}

	/**
	 * Draws the source rectangle turned by the transform; the anchor applies to the turned size
	 * (transforms 4 to 7 swap width and height).
	 */
	public void drawRegion(Image img, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int anchor) {
		if (img == null) {
			return;
		}
		// Each transform maps a source point (u, v) to (a*u + b*v + c, d*u + e*v + f) inside the
		// destination rectangle.
		int a = 1, b = 0, c = 0, d = 0, e = 1, f = 0;
		int w = srcW;
		int h = srcH;
		// Example for case 5: the values map (u, v) to (srcH - v, u), so the top-left source
		// corner lands at (srcH, 0), the top right of a result srcH wide.
		switch (transform) {
		case 1: // mirror + rot180: flipped upside down
			e = -1; f = srcH;
			break;
		case 2: // mirror: flipped left to right
			a = -1; c = srcW;
			break;
		case 3: // rot180
			a = -1; c = srcW; e = -1; f = srcH;
			break;
		case 4: // mirror + rot270
			a = 0; b = 1; d = 1; e = 0;
			break;
		case 5: // rot90
			a = 0; b = -1; c = srcH; d = 1; e = 0;
			break;
		case 6: // rot270
			a = 0; b = 1; d = -1; e = 0; f = srcW;
			break;
		case 7: // mirror + rot90
			a = 0; b = -1; c = srcH; d = -1; e = 0; f = srcW;
			break;
		}
		if (transform >= 4 && transform <= 7) {
			w = srcH;
			h = srcW;
		}
		x = anchorX(x, w, anchor);
		y = anchorY(y, h, anchor);
		Canvas canvas = begin();
		canvas.translate(x, y);
		// Transform 0, or any value outside 1 to 7, draws the region without a matrix.
		if (transform >= 1 && transform <= 7) {
			matrixValues[0] = a;
			matrixValues[1] = b;
			matrixValues[2] = c;
			matrixValues[3] = d;
			matrixValues[4] = e;
			matrixValues[5] = f;
			matrixValues[6] = 0;
			matrixValues[7] = 0;
			matrixValues[8] = 1;
			matrix.setValues(matrixValues);
			canvas.concat(matrix);
		}
		srcRect.set(srcX, srcY, srcX + srcW, srcY + srcH);
		// The region is drawn at (0, 0) at source size; the translate to the anchored point and
		// the matrix place and turn it.
		dstRect.set(0, 0, srcW, srcH);
		canvas.drawBitmap(img.data, srcRect, dstRect, imagePaint);
		end();
	}

	public void drawImage(Image img, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int anchor) {
		drawRegion(img, srcX, srcY, srcW, srcH, transform, x, y, anchor);
	}

	public void drawImageRegion(Image img, int srcX, int srcY, int srcW, int srcH, int transform, int x, int y, int anchor) {
		drawRegion(img, srcX, srcY, srcW, srcH, transform, x, y, anchor);
	}

	private static int anchorX(int x, int w, int anchor) {
		// HCENTER wins over RIGHT; LEFT or no bit keeps x. Example: a 20 px wide image anchored
		// HCENTER at x 50 starts at 40.
		if ((anchor & 1) != 0) {
			return x - w / 2;
		}
		if ((anchor & 8) != 0) {
			return x - w;
		}
		return x;
	}

	private static int anchorY(int y, int h, int anchor) {
		// VCENTER wins over BOTTOM; TOP or no bit keeps y.
		if ((anchor & 2) != 0) {
			return y - h / 2;
		}
		if ((anchor & 32) != 0) {
			return y - h;
		}
		return y;
	}
}
