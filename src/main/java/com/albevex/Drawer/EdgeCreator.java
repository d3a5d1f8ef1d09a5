package com.albevex.Drawer;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Finds the edges of a photo with the Sobel operator on its brightness. edgesImg has the photo's
 * size: edge pixels are opaque black and the rest transparent, so it lies over the board as a
 * tracing pattern. The one-pixel border is never an edge.
 */
public class EdgeCreator {
	/** Gradient magnitude, on 0-255 brightness, from which a pixel counts as an edge. */
	private static final int THRESHOLD = 100;
	private Bitmap sourceImg;
	public Bitmap edgesImg;

	public void setSourceImg(Bitmap sourceImg) {
		this.sourceImg = sourceImg;
	}

	public void process() {
		int w = sourceImg.getWidth();
		int h = sourceImg.getHeight();
		int[] pixels = new int[w * h];
		sourceImg.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] lum = new int[w * h];
		for (int i = 0; i < pixels.length; i++) {
			// The weights add to 1000, so pure white gives 255; pure red gives 299 * 255 / 1000 =
			// 76, because integer division truncates.
			lum[i] = (299 * Color.red(pixels[i]) + 587 * Color.green(pixels[i]) + 114 * Color.blue(pixels[i])) / 1000;
		}
		int[] edges = new int[w * h];
		// The outer ring is skipped, so those pixels stay 0 (transparent). A photo narrower or
		// shorter than 3 px gives no edges at all.
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				int i = y * w + x;
				int gx = lum[i - w + 1] + 2 * lum[i + 1] + lum[i + w + 1] - lum[i - w - 1] - 2 * lum[i - 1] - lum[i + w - 1];
				int gy = lum[i + w - 1] + 2 * lum[i + w] + lum[i + w + 1] - lum[i - w - 1] - 2 * lum[i - w] - lum[i - w + 1];
				// Squares are compared to avoid a square root. The test is strict: gx 80 and gy 60
				// give exactly 10000, which is not an edge.
				if (gx * gx + gy * gy > THRESHOLD * THRESHOLD) edges[i] = Color.BLACK;
			}
		}
		// Each int is ARGB, so the untouched 0 entries come out fully transparent.
		edgesImg = Bitmap.createBitmap(edges, w, h, Bitmap.Config.ARGB_8888);
	}
}
