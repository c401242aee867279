/*
 * Holds one public canvas that drawing code reads; each subclass decides how it gets set.
 */
package app.util;

import android.graphics.Canvas;

/**
 * A draw target handed to GameManager.render. Graphics draws on its canvas.
 */
public abstract class Surface {
	public Canvas canvas;
}
