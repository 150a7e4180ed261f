/*
 * Blurs a bitmap with a two-pass box filter built on running sums, so each pass costs the same
 * whatever the radius. blur reads the pixels into an int array, runs boxPass along rows into a
 * second array, then along columns back into the first, and writes the result into the bitmap.
 * Each ARGB channel is summed and divided on its own, and samples past an edge repeat the edge
 * pixel.
 */
package com.drasaza.market.util.ui;

import android.graphics.Bitmap;

/**
 * A box blur: every pixel becomes the average of the (2 * radius + 1)-pixel square around it, done
 * as one horizontal and one vertical pass.
 */
public class FastBlur {

	/**
	 * Blurs the bitmap. With canReuseInBitmap the pixels are written back into sentBitmap (which
	 * must be mutable); otherwise a copy is blurred. A radius below 1 returns null.
	 */
	public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
		if (radius < 1) {
			return null;
		}
		Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		boxPass(pix, tmp, w, h, radius, true);
		// The two arrays swap roles: the row pass writes tmp, and the column pass reads tmp and
		// ends in pix, which is written back.
		boxPass(tmp, pix, w, h, radius, false);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each pixel with its neighbours along rows (horizontal) or columns, clamping at the
	 * edges.
	 */
	private static void boxPass(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
		int lines = horizontal ? h : w;
		int length = horizontal ? w : h;
		int div = radius * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, r = 0, g = 0, b = 0;
			// Fills the window for position 0. With radius 2 it sums samples -2 to 2, which clamp
			// to 0, 0, 0, 1 and 2, so the edge pixel counts three times.
			for (int i = -radius; i <= radius; i++) {
				int p = src[index(line, clamp(i, length), w, horizontal)];
				// The unsigned shift makes alpha 255 read as 255 instead of a negative number.
				a += (p >>> 24);
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				dst[index(line, i, w, horizontal)] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
				// Moves the window one step by dropping the sample at i - radius and adding the
				// one at i + radius + 1. Each output pixel then costs a fixed number of adds per
				// channel.
				int out = src[index(line, clamp(i - radius, length), w, horizontal)];
				int in = src[index(line, clamp(i + radius + 1, length), w, horizontal)];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		return horizontal ? line * w + i : i * w + line;
	}
}
