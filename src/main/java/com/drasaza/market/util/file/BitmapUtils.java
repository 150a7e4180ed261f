/*
 * Stateless Bitmap helpers built on BitmapFactory, Matrix and Canvas.
 */
package com.drasaza.market.util.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers for the image loader: sampled decoding, rotation, rounded copies and scaling.
 */
public class BitmapUtils {

	/**
	 * Decodes the file at a power-of-two sample size, the largest one that still keeps the image at
	 * least width x height. Returns null if the file cannot be decoded.
	 */
	public static Bitmap decodeThumbnail(String path, float width, float height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, so no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// With no positive target the file is decoded at full size.
		if (width > 0 && height > 0) {
			// Doubles while the next halving still covers the target, e.g. 4000x3000 for 1000x700
			// stops at 4, about 1000x750.
			while (options.outWidth / (sampleSize * 2) >= width
					&& options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Returns a new bitmap turned by the given degrees (negative is counter-clockwise).
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Filtering smooths the turned pixels; angles that are not multiples of 90 give a larger
		// bitmap that holds the turned corners.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Returns a copy with rounded corners. The corner radius is angle times the shorter side, capped
	 * at half of it, so 0.04 gives slightly rounded corners and 0.5 or more a circle-like shape.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, float angle) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float side = Math.min(width, height);
		// E.g. 200x100 with 0.04 gives a 4 px radius; with 0.5 it gives 50.
		float radius = Math.min(side * angle, side / 2f);
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps the source only where the rounded shape was drawn, so the corners stay
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * Scales to the given width, keeping the aspect ratio.
	 */
	public static Bitmap scaleToWidth(Bitmap bitmap, int width) {
		// E.g. 400x300 scaled to 200 gives 150; very flat images still get at least 1 px of
		// height.
		int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
