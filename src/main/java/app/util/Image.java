/*
 * Wraps Android bitmaps behind J2ME-style factories: assets through GameMidlet.assets, encoded
 * bytes, or ARGB pixel arrays. Every factory builds an Image only around a bitmap it got, and
 * decoding failures return null, so callers check for null. Graphics then draws data directly. The
 * static size helpers let code holding either an Image or a bare Bitmap ask for its size in the
 * same way.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.team.sttt.GameMidlet;

import java.io.InputStream;

/**
 * J2ME-style image: one Android bitmap kept at asset resolution. Its size is the logical size;
 * Graphics scales it by the zoom level when drawing.
 */
public class Image {
	/** The native bitmap; never null in a loaded image. */
	public Bitmap data;

	private Image(Bitmap bitmap) {
		this.data = bitmap;
	}

	/**
	 * Opens an asset such as "/interface/i_logo.png" (the leading '/' is dropped). A missing or
	 * undecodable file gives null.
	 */
	public static Image createImage(String path) {
		if (path.startsWith("/")) {
			// Asset paths are relative to the asset root, so a leading slash has to go.
			path = path.substring(1);
		}
		try {
			InputStream in = GameMidlet.assets.open(path);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					// decodeStream gives null for data it cannot decode; that becomes a null Image
					// rather than one holding a null bitmap.
					return null;
				}
				return new Image(bitmap);
			} finally {
				// The stream is closed on both the success path and the null path; an exception
				// while closing is also turned into null by the catch below.
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Same as createImage: null when the asset is missing. */
	public static Image load(String path) {
		return createImage(path);
	}

	/** Same as createImage: null when the asset is missing. */
	public static Image loadImage(String path) {
		return createImage(path);
	}

	/** Decodes PNG bytes; null when they are not an image. */
	public static Image decode(byte[] bytes, int offset, int length) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, offset, length);
		if (bitmap == null) {
			return null;
		}
		return new Image(bitmap);
	}

	/** With processAlpha false every pixel is made opaque. */
	public static Image createRGBImage(int[] argb, int width, int height, boolean processAlpha) {
		int[] pixels = argb;
		// With processAlpha true, the given array goes straight to createBitmap.
		if (!processAlpha) {
			pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				// Example: 0x00123456 becomes 0xFF123456.
				pixels[i] = argb[i] | 0xFF000000;
			}
		}
		// width * height values are read from the array, row by row.
		return new Image(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
	}

	/** Copies pixels as 0xAARRGGBB, scanLength ints per row of the array. */
	public void getRGB(int[] argb, int offset, int scanLength, int x, int y, int width, int height) {
		// Follows the argument order of Bitmap.getPixels: offset and scanLength describe the
		// destination array, and x, y, width and height the area of the image.
		data.getPixels(argb, offset, scanLength, x, y, width, height);
	}

	public int getWidth() {
		return data.getWidth();
	}

	public int getHeight() {
		return data.getHeight();
	}

	public int width() {
		return data.getWidth();
	}

	public int height() {
		return data.getHeight();
	}

	// Size helpers on the native bitmap (Image.imageWidth(img.data)); getWidth and getHeight
	// also take the Image itself.

	public static int getWidth(Bitmap bitmap) {
		return bitmap.getWidth();
	}

	public static int getWidth(Image img) {
		return img.getWidth();
	}

	public static int getHeight(Bitmap bitmap) {
		return bitmap.getHeight();
	}

	public static int getHeight(Image img) {
		return img.getHeight();
	}

	public static int width(Bitmap bitmap) {
		return bitmap.getWidth();
	}

	public static int height(Bitmap bitmap) {
		return bitmap.getHeight();
	}

	public static int widthOf(Bitmap bitmap) {
		return bitmap.getWidth();
	}

	public static int heightOf(Bitmap bitmap) {
		return bitmap.getHeight();
	}

	public static int imageWidth(Bitmap bitmap) {
		return bitmap.getWidth();
	}

	public static int imageHeight(Bitmap bitmap) {
		return bitmap.getHeight();
	}
}
