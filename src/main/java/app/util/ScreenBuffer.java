/*
 * A Surface whose canvas is replaced from outside before each frame; it keeps only the last canvas
 * it was given.
 */
package app.util;

import android.graphics.Canvas;

/**
 * The surface the draw thread fills each frame: GameSurface.onDraw hands it the locked canvas
 * before rendering.
 */
public class ScreenBuffer extends Surface {

	public ScreenBuffer() {
	}

	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}
}
