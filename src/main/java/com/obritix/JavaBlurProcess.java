package com.obritix;

import android.graphics.Bitmap;

/**
 * Pure-Java blur: a box blur of the given radius, run once along the rows and once along the
 * columns, on an ARGB_8888 copy of the original (the original is left as it is).
 */
class JavaBlurProcess implements BlurProcess {

	@Override
	public Bitmap blur(Bitmap original, float radius) {
		Bitmap result = original.copy(Bitmap.Config.ARGB_8888, true);
		int r = (int) radius;
		int w = result.getWidth();
		int h = result.getHeight();
		int[] pixels = new int[w * h];
		result.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] line = new int[Math.max(w, h)];
		for (int y = 0; y < h; y++) {
			blurLine(pixels, y * w, 1, w, r, line);
		}
		for (int x = 0; x < w; x++) {
			blurLine(pixels, x, w, h, r, line);
		}
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Replaces each of the n pixels at start, start + step, ... by the mean of the pixels within r
	 * of it; pixels beyond the ends count as copies of the end pixels.
	 */
	private static void blurLine(int[] pixels, int start, int step, int n, int r, int[] line) {
		for (int i = 0; i < n; i++) {
			line[i] = pixels[start + i * step];
		}
		int window = 2 * r + 1;
		long a = 0, red = 0, g = 0, b = 0;
		for (int i = -r; i <= r; i++) {
			int c = line[Math.min(Math.max(i, 0), n - 1)];
			a += c >>> 24;
			red += (c >> 16) & 0xff;
			g += (c >> 8) & 0xff;
			b += c & 0xff;
		}
		for (int i = 0; i < n; i++) {
			pixels[start + i * step] = (int) (a / window) << 24 | (int) (red / window) << 16
					| (int) (g / window) << 8 | (int) (b / window);
			int out = line[Math.max(i - r, 0)];
			int in = line[Math.min(i + r + 1, n - 1)];
			a += (in >>> 24) - (out >>> 24);
			red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
			g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
			b += (in & 0xff) - (out & 0xff);
		}
	}
}
