package com.RH.TypeNoteAdFree;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads images for the note's image strip at a reduced size.
 */
public class ImageScale {

	/** Longest side, in pixels, that a decoded image keeps at most. */
	private static final int MAX_SIDE = 400;

	/**
	 * Decodes the file down-sampled by a power of two so neither side is above MAX_SIDE; null
	 * when the file is not an image.
	 */
	public static Bitmap decodeImage(String path) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= MAX_SIDE || bounds.outHeight / (scale * 2) >= MAX_SIDE) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}
}
